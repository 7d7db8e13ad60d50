/*
 * Opens a text comparison for a single selected row. It does this by building the text package's
 * action of the same name for that entry, handing it the global context and firing it with the
 * same event. Enabling requires exactly one selected row with at least one side that is a regular
 * file.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

/**
 * Shows comparison of two text items.
 *
 */
public class ShowComparisonAction extends FileBaseAction {

    /**
     * Constructs action.
     */
    public ShowComparisonAction() {
        setName("Show Comparison");
        setMessage("Show Comparison");
        setDescription("Show Comparison");
        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_S) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

    }

    @Override
    public boolean isEnabled() {
        ListSelectionModel selModel = getFilesModel().getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        // Exactly one row is selected when min is non-negative and equals max: rows 3..3 pass,
        // while 3..4 fails, and so does an empty selection, where both are -1.
        if (min >= 0 && min == max) {
            FileCompareEntry entry = filesModel.get(min);
            // Only sides 0 and 1 are checked; one regular file is enough, so a file whose
            // counterpart is missing still enables the action.
            if (entry.getData(0).isFile() || entry.getData(1).isFile() ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void perform(ActionEvent e) {
        FilesModel filesModel = getFilesModel();
        int index = filesModel.getSelectionModel().getMinSelectionIndex();
        // Repeats the single-row test, so nothing happens when the selection is empty or spans
        // several rows.
        if ((index >= 0) && (index == filesModel.getSelectionModel().getMaxSelectionIndex())) {
            FileCompareEntry entry = filesModel.get(index);
            // A new text action is created on each call, bound to the selected entry.
            org.evlato.aequo.text.action.ShowComparisonAction compare = new org.evlato.aequo.text.action.ShowComparisonAction(entry);
            compare.setGlobalContext( getGlobalContext() );
            compare.actionPerformed(e);
        }
    }
}
