/*
 * Expands the entry at the selection lead through model.expandAll. The action is enabled only when
 * a lead row exists and the model does not report that entry as expanded.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

public class ExpandAllAction extends FileBaseAction {

  public ExpandAllAction() {
    setName("Expand All");
    setMessage("Expand All");
    setDescription("Expand All");
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_MASK));
  }


  public boolean isEnabled() {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    // A value of -1 means there is no lead row, which disables the action.
    int i = selModel.getLeadSelectionIndex();
    if (i >= 0) {
      FileCompareEntry entry = model.get(i);
      return !model.isExpanded(entry);
    } else {
      return false;
    }
  }


  public void perform(ActionEvent e) {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    // Checked again in perform so that a missing lead leaves the model untouched.
    int i = selModel.getLeadSelectionIndex();
    if (i >= 0) {
      FileCompareEntry entry = model.get(i);
      model.expandAll(entry);
    }
  }
}
