/*
 * Adds to the current selection each row whose every side is a regular file, leaving rows with
 * directories or missing files unselected. Rows are checked in model order by index, and the whole
 * row range is reported as changed at the end.
 */
package org.evlato.aequo.file.action;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

/**
 * Select files only (no directories).
 *
 */
public class SelectFilesAction extends FileBaseAction {

    /**
     * Constructs action.
     */
    public SelectFilesAction() {
        setName("Select Files");
        setMessage("Select Visible Files");
        setDescription("Select Visible Files");

        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_F) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK | Event.SHIFT_MASK));
   }

    /**
     * Selects files only (no directories).
     */
    @Override
    public void perform(ActionEvent e) {
        FilesModel model = getFilesModel();
        ListSelectionModel selModel = model.getSelectionModel();
        // The additions happen inside an adjusting period, cleared in the finally block, so
        // listeners can treat them as one change.
        selModel.setValueIsAdjusting(true);
        try {
            for (int i = 0; i < model.getSize(); i++) {
                FileCompareEntry entry = model.get(i);
                File[] files = entry.getData();
                // A row qualifies only if every side passes isFile. For example, a file on one
                // side with a directory, or nothing, on the other fails, because isFile is false
                // for both.
                boolean isFile = true;
                for (int j = 0; j < files.length; j++) {
                    if(! files[j].isFile() ) {
                        isFile = false;
                    }
                }
                if (isFile) {
                    // addSelectionInterval keeps earlier selected rows; nothing is cleared first.
                    selModel.addSelectionInterval(i, i);
                }
            }
            // Notifies from row 0 through getSize, covering every row.
            model.notifyOfChange(0, model.getSize());
        } finally {
            selModel.setValueIsAdjusting(false);
        }
   }

}
