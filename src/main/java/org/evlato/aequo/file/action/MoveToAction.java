/*
 * Moves each selected row's item from the action's column to destColumn. Directories are created
 * on the target side with the source's modification time, and source folders are left in place.
 * Files are moved with File.renameTo. Rows come from getPreselectedEntries with parents before
 * descendants, so a target folder exists before files are renamed into it. Column 0 uses
 * Ctrl+Shift+Right and other columns use Ctrl+Shift+Left; failures are gathered into one warning
 * dialog.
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

public class MoveToAction extends FileBaseAction {

  public MoveToAction() {
    setConfirmRequired(true);
    setDirectionalAction(true);
    setName("{0} Move to {1}");
    setMessage("Do you want to move files/folders to other side?");
    setDescription("Moving files and/or folders");
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_M));
  }

  @Override
  public void setColumn(int column) {
    super.setColumn(column);
    if (column == 0) {
      // CTRL_MASK plus SHIFT_MASK adds two separate bit flags, which gives the same value as
      // combining them with OR.
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK+KeyEvent.SHIFT_MASK));
    } else {
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK+KeyEvent.SHIFT_MASK));
    }
  }
  
  public boolean isEnabled() {
    // Disabled while no source column is set.
    return (column >= 0) && isSelectionValid();
  }


  public void perform(ActionEvent e, ProgressMonitor monitor) {
    int failed = 0;
    StringWriter failedDetails = new StringWriter();
    FilesModel model = getFilesModel();
    int first = 0;
    int last = -1;
    FileCompareEntry[] entries = getPreselectedEntries();
    if (entries.length > 0) {
      first = entries[0].getIndex();
      // Backward scan for the last entry with a non-negative index.
      for (int i = entries.length-1; i >= 0 && last < 0; i--) {
        last = entries[i].getIndex();
      }
    }
    monitor.setMaximum(entries.length);
    ListSelectionModel selModel = model.getSelectionModel();
    selModel.setValueIsAdjusting(true);
    try {
      for (int i = 0; i < entries.length; i++) {
        FileCompareEntry entry = entries[i];
        File data[] = entry.getData();
        File fromFile = data[column];
        File toFile = data[destColumn];
        monitor.setNote(fromFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
        // A row whose source does not exist is skipped with no report and no status refresh.
        if (fromFile.exists()) {
          if (fromFile.isDirectory()) {
            // Make a directory 
            boolean err = false;
            // check there isn't a file there
            if (toFile.exists() && !toFile.isDirectory()) {
              // delete it first
              if (!toFile.delete()) {
                failed++;
                failedDetails.append("Failed to delete ").append(toFile.getAbsolutePath());
                err = true;
              }
            }
            // and create
            if (!err && !toFile.exists()) {
              // mkdirs also creates any missing parent folders.
              if (!toFile.mkdirs()) {
                failed++;
                failedDetails.append("Failed to created folder ").append(toFile.getAbsolutePath());
              } else {
                toFile.setLastModified(fromFile.lastModified());
              }
            } else if (!err) {
              toFile.setLastModified(fromFile.lastModified());
            }
          } else {
            // try to move the file ...
            if (!fromFile.renameTo(toFile)) {
              failed++;
              failedDetails.append("Failed creating directory ").append(toFile.getAbsolutePath());
            }
          }
          // Runs for every row whose source exists, whether its step succeeded or failed.
          entry.updateEntryStatus();
        }
        monitor.setProgress(i);
      }
      if (entries.length > 0) {
        // One change notice covers the whole range from first to last.
        model.notifyOfChange(first, last);
      }
    } finally {
      selModel.setValueIsAdjusting(false);
    }
    
    if (failed > 0) {
      JOptionPane.showMessageDialog(null, failedDetails.toString(), "Problem deleting files", JOptionPane.WARNING_MESSAGE, null);
    }
  }
}
