/*
 * Deletes the selected rows' items on the action's column side. A row is dropped from the model
 * once none of its other sides exist. perform walks the rows from getPreselectedEntries backwards,
 * so descendants listed after their parent are deleted before it, which lets File.delete remove
 * folders that have just become empty. Failed file deletes are collected into one warning dialog.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

public class DeleteAction extends FileBaseAction {

  public DeleteAction() {
    setConfirmRequired(true);
    setName("Delete");
    setMessage("Do you want to delete files/folders?");
    setDescription("Deleting files and/or folders");
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_MASK));
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
  }


  public boolean isEnabled() {
    return isSelectionValid();
  }


  public void perform(ActionEvent e, ProgressMonitor monitor) {
    int failed = 0;
    // Created on the first failure only; a non-null value is what triggers the dialog at the end.
    StringWriter failedDetails = null;
    FilesModel model = getFilesModel();
    int first = 0;
    int last = -1;
    FileCompareEntry[] entries = getPreselectedEntries();
    if (entries.length > 0) {
      first = entries[0].getIndex();
      for (int i = entries.length-1; i >= 0 && last < 0; i--) {
        last = entries[i].getIndex();
      }
    }
    monitor.setMaximum(entries.length);
    ListSelectionModel selModel = model.getSelectionModel();
    selModel.setValueIsAdjusting(true);
    try {
      // Because of the backward walk, progress counts down from entries.length - 1 to 0.
      for (int i = entries.length-1; i >= 0; i--) {
        FileCompareEntry entry = entries[i];
        File data[] = entry.getData();
        File file = data[column];
        monitor.setNote(file.getAbsolutePath());
        // File.delete removes only files and empty folders, so a folder fails here until
        // everything below it is gone.
        if (file.delete()) {
          // deleted ... should we delete the entry?
          boolean remove = true;
          // The loop stops at the first other column whose file still exists.
          for (int j = 0; remove && (j < data.length); j++) {
            if (j != column) {
              // If other columns exist we cannot remove the entry.
              remove = !data[j].exists();
            }
          }
          if (remove) {
            model.remove(entry);
          }
        } else if (!file.isDirectory()) {
          // Folders that could not be deleted are not reported
          failed++;
          if (failedDetails == null) {
            failedDetails = new StringWriter();
          }
          failedDetails.append(file.getAbsolutePath()).append('\n');
        }
        // Runs for every row, including one just removed from the model.
        entry.updateEntryStatus();
        monitor.setProgress(i);
      }
      if (entries.length > 0) {
        // The notice uses first and last as captured before any row was removed.
        model.notifyOfRemoved(first, last);
      }
    } finally {
      selModel.setValueIsAdjusting(false);
    }
    if (failedDetails != null) {
      JOptionPane.showMessageDialog(null, failedDetails.toString(), "Problem deleting files", JOptionPane.WARNING_MESSAGE, null);
    }
  }
}
