/*
 * Copies last-modified times from the source side (column) to the destination side (destColumn)
 * for each preselected entry, reporting progress through the monitor. The constructor marks the
 * action as needing confirmation and as directional. Each entry whose two files both exist gets
 * the new date and has its status recomputed. Failures are collected into one warning dialog,
 * shown after the model has been told which rows changed.
 */
package org.evlato.aequo.file.action;

import java.awt.Event;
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

/**
 * Copies modification date of files from one side to the other.
 *
 */
public class TouchAction extends FileBaseAction {

    /**
     * Constructs action.
     */
    public TouchAction() {
        setConfirmRequired(true);
        setDirectionalAction(true);
        setName("Touch");
        setMessage("Do you want to copy date from other side?");
        setDescription("Copying date");

        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_T) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK));
    }

    @Override
    public boolean isEnabled() {
        // A negative column means no source side is chosen, so the action stays disabled.
        return (column >= 0) && isSelectionValid();
    }

    /**
     * Copies file's mod date.
     */
    @Override
    public void perform(ActionEvent e, ProgressMonitor monitor) {
        int failed = 0;
        StringWriter failedDetails = new StringWriter();
        FilesModel model = getFilesModel();
        // first and last bound the row range reported to the model; they keep 0 and -1 when there
        // are no entries.
        int first = 0;
        int last = -1;
        FileCompareEntry[] entries = getPreselectedEntries();
        if (entries.length > 0) {
            first = entries[0].getIndex();
            int i = entries.length - 1;
            // Scans back from the end for the last entry with a non-negative index. For indices 4,
            // 7, -1, the scan skips the -1 and gives last = 7, while first is always taken from
            // entries[0], here 4.
            while (i >= 0 && last < 0) {
                last = entries[i].getIndex();
                i--;
            }
        }
        // The maximum is the entry count, and progress is set to the 0-based loop index after each
        // entry.
        monitor.setMaximum(entries.length);
        ListSelectionModel selModel = model.getSelectionModel();
        selModel.setValueIsAdjusting(true);
        try {

            for (int i = 0; i < entries.length; i++) {
                FileCompareEntry entry = entries[i];
                File[] data = entry.getData();
                File fromFile = data[column];
                File toFile = data[destColumn];
                monitor.setNote(fromFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
                // Entries where either file is missing are skipped without counting as a failure.
                if (fromFile.exists() && toFile.exists()) {
                    // Copy date
                    if (!toFile.setLastModified(fromFile.lastModified())) {
                        failed++;
                        failedDetails.append("Failed to set the date of ").append(toFile.getAbsolutePath()).append('\n');
                    }
                    // The entry's status is recomputed after the date change.
                    entry.updateEntryStatus();
                }
                monitor.setProgress(i);
            }
            // Change notification is sent only when there were entries, so the default -1 bound is
            // never reported.
            if (entries.length > 0) {
                model.notifyOfChange(first, last);
            }
        } finally {
            selModel.setValueIsAdjusting(false);
        }
        if (failed > 0) {
            // The dialog has no parent component and lists every failed path, one per line.
            JOptionPane.showMessageDialog(null, failedDetails.toString(), "Problem copying dates", JOptionPane.WARNING_MESSAGE, null);
        }

    }

}
