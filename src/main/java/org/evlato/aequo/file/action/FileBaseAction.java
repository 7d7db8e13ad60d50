/*
 * Base for the file list actions: it holds the FilesModel they work on, answers selection checks,
 * and collects the selected rows together with their descendants. updateMessage collects the rows
 * into preselectedEntries and builds a dialog body that lists them relative to the model's path.
 * getPreselectedEntries hands that array out once and then clears it, falling back to a fresh
 * collection. showConfirmDialog clears the array when the answer is not OK.
 */
package org.evlato.aequo.file.action;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import org.evlato.aequo.action.BaseAction;
import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

public abstract class FileBaseAction extends BaseAction {

  /**
   * Must be set through setFilesModel before isEnabled, perform or updateMessage run, since they
   * all call methods on it.
   */
  protected FilesModel filesModel;
  
  /**
   * Rows collected for a confirmation dialog. getPreselectedEntries consumes and clears them, and
   * a non-OK dialog answer also clears them.
   */
  protected FileCompareEntry[] preselectedEntries;
  
  
  public FileBaseAction() {
  }


  public void setFilesModel(FilesModel filesModel) {
    this.filesModel = filesModel;
  }
  
  public FilesModel getFilesModel() {
    return filesModel;
  }

  
  public boolean isOneSelected() {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    int min = selModel.getMinSelectionIndex();
    int max = selModel.getMaxSelectionIndex();
    // min is -1 when nothing is selected, and min equal to max means exactly one row.
    return (min >= 0) && (min == max);
  }

  public boolean isSelectionValid() {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    int min = selModel.getMinSelectionIndex();
    int max = selModel.getMaxSelectionIndex();
    // True for any non-empty selection, whether contiguous or not.
    return (min >= 0) && (min <= max);
  }


  /**
   * Needs at least one selected row, which isEnabled checks through isSelectionValid. When a
   * selected row is no deeper than the previous selected one, the descendants of that previous
   * selected row are inserted first. The same is done for the last selected row, so parents
   * always come before their descendants.
   */
  protected static FileCompareEntry[] collectSelectedEntries(FilesModel model) {
    ArrayList<FileCompareEntry> entries = new ArrayList<FileCompareEntry>();
    ListSelectionModel selModel = model.getSelectionModel();
    int min = selModel.getMinSelectionIndex();
    int max = selModel.getMaxSelectionIndex();
    // Example: rows 2 (level 0), 3 (level 1) and 7 (level 1) are selected. Row 3 is deeper, so
    // nothing extra is added there. At row 7, 1 >= 1, so row 3's descendants are added before row
    // 7. After the loop, row 7's descendants follow.
    int level = 0;
    FileCompareEntry previous = null;
    for (int i = min; i <= max; i++) {
      if (selModel.isSelectedIndex(i)) {
        FileCompareEntry entry = model.get(i);
        if (level >= entry.getLevel()) {
          // Level not deeper than previous one - add children of the previous entry
          collectRecursively(previous, entries);
        }
        entries.add(entry);
        previous = entry;
        level = entry.getLevel();
      }
    }
    // Add children recursively for last one ...
    collectRecursively(entries.get(entries.size() - 1), entries);
    FileCompareEntry[] res = new FileCompareEntry[entries.size()];
    return entries.toArray(res);
  }
  
  
  /**
   * Depth first: each child is added just before its own descendants, so the list keeps tree
   * order.
   */
  protected static void collectRecursively(FileCompareEntry entry, List<FileCompareEntry> list) {
    if (entry.hasChildren()) {
      for (FileCompareEntry e : entry.getChildren()) {
        list.add(e);
        collectRecursively(e, list);
      }
    }
  }
  
  @Override
  protected int showConfirmDialog() {
    // A non-OK answer drops the collected rows, so a later run collects the selection as it stands
    // then.
    int res = super.showConfirmDialog();
    if (res != JOptionPane.OK_OPTION) {
      preselectedEntries = null;
    }
    return res;
  }
  
  public Object updateMessage() {
    // Collected here so that the dialog and the following perform work on the same rows.
    preselectedEntries = collectSelectedEntries(getFilesModel());
    Box box = new Box(BoxLayout.Y_AXIS);
    Component comp = null;
    if (message instanceof String) {
      JLabel l = new JLabel((String)message);
      l.setBorder(new EmptyBorder(0, 0, 10, 0));
      l.setAlignmentX(Component.LEFT_ALIGNMENT);
      comp = l;
    } else if (message instanceof Icon) {
      JLabel l = new JLabel((Icon)message);
      l.setAlignmentX(Component.LEFT_ALIGNMENT);
      l.setBorder(new EmptyBorder(0, 0, 10, 0));
      comp = l;
    } else if (message instanceof Component) {
      comp = (Component)message;
    }
    if (comp != null) {
      box.add(comp);
    }
    // A negative column falls back to column 0.
    int c = column;
    if (c < 0) {
      c = 0;
    }
    // len is the path length of the model's data for that column, and each list item shows only
    // the part after it. Example: a model path /a/b (length 4) with entry /a/b/c.txt shows /c.txt,
    // and a path no longer than len shows /.
    final int len = getFilesModel().getData(c).getAbsolutePath().length();
    JList list = new JList(new AbstractListModel() {
      
      public Object getElementAt(int index) {
        int c = column;
        if (c < 0) {
          c = 0;
        }
        File f = preselectedEntries[index].getData(c);
        String name = f.getAbsolutePath();
        if (name.length() > len) {
          name = name.substring(len);
        } else {
          name = "/";
        }
        return name;
      }
      
      public int getSize() {
        return preselectedEntries.length;
      }
    });
    // Five rows are visible, and further rows scroll.
    list.setVisibleRowCount(5);
    JScrollPane sp = new JScrollPane(list);
    sp.setAlignmentX(Component.LEFT_ALIGNMENT);
    box.add(sp);
    Dimension d = box.getPreferredSize();
    // The width is capped at 450 pixels so that long paths do not widen the dialog; the height is
    // kept.
    if (d.width > 450) {
      box.setPreferredSize(new Dimension(450, d.height));
    }
    return box;
  }

  
  /**
   * Each collected array serves exactly one run, because the field is cleared as it is handed out.
   */
  protected FileCompareEntry[] getPreselectedEntries() {
    if (preselectedEntries != null) {
      FileCompareEntry[] res = preselectedEntries;
      preselectedEntries = null;
      return res;
    }
    return collectSelectedEntries(getFilesModel());
  }
}
