/*
 * Removes every selected row from the files model, one entry at a time. It scans only the span
 * between the lowest and highest selected indices, and wraps the removals in an adjusting period
 * on the selection model.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FilesModel;

/**
 * Removes selected elements from view.
 *
 */
public class RemoveFromViewAction extends FileBaseAction {

    /**
     * Constructs action.
     */
    public RemoveFromViewAction() {
        setName("Remove from view");
        setMessage("Removing from view");
        setDescription("Removing from view");

        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_E) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public boolean isEnabled() {
        return isSelectionValid();
    }

    /**
     * Removes selected elements from view.
     */
    @Override
    public void perform(ActionEvent e) {
        FilesModel model = getFilesModel();
        ListSelectionModel selModel = model.getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        // Marks the selection as adjusting so listeners can treat the whole batch as one change;
        // the finally block clears the flag even if a removal throws.
        selModel.setValueIsAdjusting(true);
        try {
            // Walks from the highest index down, so removing a row never shifts rows still to be
            // visited: with rows 2 and 5 selected, 5 goes first and row 2 keeps its index.
            for (int i = max; i >= min; i--) {
                // The span may contain unselected rows when the selection has gaps, so each index
                // is tested.
                if (selModel.isSelectedIndex( i )) {
                    model.remove(model.get(i));
                }
            }
        } finally {
            selModel.setValueIsAdjusting(false);
        }
    }

}
