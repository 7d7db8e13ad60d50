/*
 * Copies each selected row's item from the action's column to destColumn. Directories become
 * folders on the target side, and files have their bytes copied; both then take on the source's
 * modification time. setColumn picks Ctrl+Right for column 0 and Ctrl+Left otherwise. perform
 * handles rows from getPreselectedEntries in order, so a parent folder is made before the files
 * below it are copied. Selection events are held back during the work, one change notice covers
 * the touched range, and failures are listed in one warning dialog.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

public class CopyToAction extends FileBaseAction {

  public CopyToAction() {
    setConfirmRequired(true);
    setDirectionalAction(true);
    setName("{0} Copy to {1}");
    setMessage("Do you want to copy files/folders to other side?");
    setDescription("Copying files and/or folders");
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
  }

  @Override
  public void setColumn(int column) {
    super.setColumn(column);
    // Column 0 gets Ctrl+Right; every other value, including a negative one, gets Ctrl+Left.
    if (column == 0) {
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK));
    } else {
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK));
    }
  }
  
  public boolean isEnabled() {
    // A negative column means no source side is set, so the action stays disabled.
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
      // Backward scan for the last entry with a non-negative index, as in the other batch actions.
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
              // mkdirs also creates missing parent folders, so a folder row works even when its
              // parent row was not selected.
              if (!toFile.mkdirs()) {
                failed++;
                failedDetails.append("Failed to created folder ").append(toFile.getAbsolutePath());
              } else {
                toFile.setLastModified(fromFile.lastModified());
              }
            } else if (!err) {
              // The target folder already exists, so only its modification time is copied and its
              // contents stay as they are.
              toFile.setLastModified(fromFile.lastModified());
            }
          } else {
            // try to copy the file ...
            if (!copyFile(fromFile, toFile)) {
              failed++;
              failedDetails.append("Failed creating directory ").append(toFile.getAbsolutePath());
            } else {
              // The time is set only after a successful copy, so a failed copy leaves the target's
              // time alone.
              toFile.setLastModified(fromFile.lastModified());
            }
          }
          // Runs for every row whose source exists, whether its step succeeded or failed.
          entry.updateEntryStatus();
        }
        monitor.setProgress(i);
      }
      if (entries.length > 0) {
        model.notifyOfChange(first, last);
      }
    } finally {
      selModel.setValueIsAdjusting(false);
    }
    
    if (failed > 0) {
      JOptionPane.showMessageDialog(null, failedDetails.toString(), "Problem deleting files", JOptionPane.WARNING_MESSAGE, null);
    }
  }


  /**
   * Maps the whole source read-only and writes the mapping through a FileOutputStream, which
   * creates or truncates the target. The target's parent folder must already exist. Channels and
   * streams close in reverse order of opening, and any IOException, including one raised while
   * closing, gives false instead of propagating.
   */
  public static boolean copyFile(File fromFile, File toFile) {
    try {
    	FileInputStream fromInputStream = new FileInputStream(fromFile);
        try {
		    FileOutputStream toOutputStream = new FileOutputStream(toFile);
	        try {
	          FileChannel inChannel = fromInputStream.getChannel();
            try {
  	          FileChannel outChannel = toOutputStream.getChannel();      
  	          try {
  	            // The mapping spans from 0 to the source's size at this moment, so an empty source
  	            // maps zero bytes and leaves an empty target.
  	            MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
  	            outChannel.write(buffer);
  	          } finally {
  	        	outChannel.close();
  	          }
            } finally {
          	  inChannel.close();
            }
	      } finally {
	        toOutputStream.close();
	      }
        } finally {
          fromInputStream.close();
        }
    } catch (IOException exc) {
      return false;
    }
    return true;
  }
}
