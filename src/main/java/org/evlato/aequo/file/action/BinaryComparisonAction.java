/*
 * Compares the two files of each selected row byte by byte and records EQUAL or DIFFERENT on both
 * sides of that row. perform takes its rows from getPreselectedEntries and skips any row where a
 * side is missing or is not a regular file. For each remaining row it calls same(File, File),
 * which opens both files and passes the streams to same(FileInputStream, FileInputStream); that
 * method reads matching blocks and checks them with equals. Selection events are held back while
 * rows change, the model gets one change notice at the end, and read errors are gathered into one
 * warning dialog.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

/**
 * Compares the files in columns 0 and 1 byte by byte. Both sides get status EQUAL when the
 * contents match and DIFFERENT when they differ.
 */
public class BinaryComparisonAction extends FileBaseAction {

  /**
   * Size in bytes of each of the two read buffers that same allocates, so each read takes up to
   * 10240 bytes per side.
   */
  public static final int DEFAULT_BUFFER_SIZE = 10240;
  
  
  public BinaryComparisonAction() {
    setName("Compare Contents");
    setMessage("Comparing contents");
    setDescription("Comparing contents");
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, KeyEvent.SHIFT_MASK));
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
  }


  public boolean isEnabled() {
    return isSelectionValid();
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
      // Scans backwards and stops at the first entry whose index is not negative, so last becomes
      // the highest such position; if every index is negative, last stays -1.
      for (int i = entries.length-1; i >= 0 && last < 0; i--) {
        last = entries[i].getIndex();
      }
    }
    monitor.setMaximum(entries.length);
    ListSelectionModel selModel = model.getSelectionModel();
    // Selection listeners see one adjusting phase for the whole batch, and the finally block ends
    // it even when an unchecked exception escapes the loop.
    selModel.setValueIsAdjusting(true);
    try {
      for (int i = 0; i < entries.length; i++) {
        FileCompareEntry entry = entries[i];
        File data[] = entry.getData();
        File fromFile = data[0];
        File toFile = data[1];
        monitor.setNote(fromFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
        // Directories and missing sides are passed over with no status change and no error entry,
        // though progress still advances.
        if (fromFile.exists() && toFile.exists() && fromFile.isFile() && toFile.isFile()) {
          try {
            if (same(fromFile, toFile)) {
              // Status and updateEntryStatus are only touched when a side is not yet EQUAL, so
              // rows that are already equal cause no extra update.
              if ((entry.getStatus(0) != FileCompareEntry.EQUAL) || (entry.getStatus(1) != FileCompareEntry.EQUAL)) {
                entry.setStatus(0, FileCompareEntry.EQUAL);
                entry.setStatus(1, FileCompareEntry.EQUAL);
                entry.updateEntryStatus(true);
              }
            } else {
              // Any differing status other than EQUAL on both sides is kept as it is. Only a side
              // still marked equal is turned into DIFFERENT.
              if ( (entry.getStatus(0) == FileCompareEntry.EQUAL) || (entry.getStatus(1) == FileCompareEntry.EQUAL) ) {
                entry.setStatus(0, FileCompareEntry.DIFFERENT);
                entry.setStatus(1, FileCompareEntry.DIFFERENT);
                entry.updateEntryStatus(true);
              }
            }
          } catch (IOException ex) {
            // A read error is counted and described for the final dialog, and the row keeps its
            // old status.
            failed++;
            failedDetails.append("Failed to compare ").append(fromFile.getAbsolutePath()).append(": ").append(ex.getMessage()).append('\n');
          }
        }
        // Progress is set to the zero-based index, so the last row reports entries.length - 1.
        monitor.setProgress(i);
      }
      if (entries.length > 0) {
        // One notice covers positions first through last instead of one notice per row.
        model.notifyOfChange(first, last);
      }
    } finally {
      selModel.setValueIsAdjusting(false);
    }
    
    if (failed > 0) {
      JOptionPane.showMessageDialog(null, failedDetails.toString(), "Problem comparing files", JOptionPane.WARNING_MESSAGE, null);
    }
  }


  
  /**
   * Opens f1 before f2 and closes them in reverse order through nested finally blocks, so f1 is
   * still closed if opening f2 throws.
   */
  public static boolean same(File f1, File f2) throws IOException {
    FileInputStream fis1 = new FileInputStream(f1);
    try {
      FileInputStream fis2 = new FileInputStream(f2);
      try {
        return same(fis1, fis2);
      } finally {
        fis2.close();
      }
    } finally {
      fis1.close();
    }
  }
  
  /**
   * Loops while both reads return the same count, neither count is -1, and the first read1 bytes
   * match. Example, when each read fills the buffer: two 15000-byte files give counts 10240 and
   * then 4760 on both sides, then -1 and -1, and the result is true. Files of 10240 and 10241
   * bytes give -1 against 1 on the second read, so the loop stops and the result is false.
   */
  public static boolean same(FileInputStream fis1, FileInputStream fis2) throws IOException {
    byte[] buf1 = new byte[DEFAULT_BUFFER_SIZE];
    byte[] buf2 = new byte[DEFAULT_BUFFER_SIZE];
    int read1 = fis1.read(buf1);
    int read2 = fis2.read(buf2);
    while ((read1 == read2) && (read1 >= 0) && equals(buf1, buf2, read1)) {
      read1 = fis1.read(buf1);
      read2 = fis2.read(buf2);
    }
    // The result is true only when both streams reach the end on the same call. An unequal count,
    // or a byte mismatch with equal non-negative counts, gives false.
    if ((read1 == read2) && (read1 < 0)) {
      return true;
    }
    return false;
  }
  
  /**
   * Checks the first length bytes of both arrays and returns at the first mismatch. A length of 0
   * gives true, and both arrays must hold at least length bytes.
   */
  public static boolean equals(byte[] byte1, byte[] byte2, int length) {
    for (int i = 0; i < length; i++) {
      if (byte1[i] != byte2[i]) {
        return false;
      }
    }
    return true;
  }
}
