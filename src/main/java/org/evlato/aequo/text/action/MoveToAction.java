/*
 * Moves text from the source column into the target column for each selected entry, clearing the
 * source, then renumbers lines and calls notifyUpdate for the selected range. Both columns come
 * from the base action, and the accelerator follows the direction chosen with setColumn.
 */
package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.text.TextModel;

/**
 * MoveToAction. moves one column to other. It's a directional action.
 * 
 */
public class MoveToAction extends TextBaseAction {

    public MoveToAction() {
        setDirectionalAction(true);
        setName("{0} Move To {1}");
        setMessage("Move To");
        setDescription("Move To");
        putValue(Action.MNEMONIC_KEY, (int)'M');
    }

    public boolean isEnabled() {
        // action is enabled when a column is set and seledction is valid
        return column >= 0 && isSelectionValid();
    }

    @Override
    public void setColumn(int column) {
        super.setColumn(column);
        if(column == 0) {
            // Moves from the left column use Ctrl+Shift+Right and others Ctrl+Shift+Left, one
            // modifier more than the copy shortcuts.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        } else {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        }
    }

    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        
        // Update values - in fact, move column 'column' to 'destColumn'
        ListSelectionModel selModel = model.getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        
        // We call model.notifyUpdate, so we don't want updates
        selModel.setValueIsAdjusting(true);
        try {
            for(int i = max; i >= min; i--) {
                CompareEntry<String> entry = model.get(i);
                String source = entry.getData(column);
                String dest = entry.getData(destColumn);
                // The target is written only when the texts differ; for "x" and "x" only the
                // source is cleared, and a null source clears a non-null target.
                if(source != dest && (source == null || !source.equals(dest))) {
                     entry.setData(destColumn, entry.getData(column));
                     model.setFileDirty(destColumn);
                }
                // Both columns can become dirty in one entry: "x" over null sets the target to
                // "x", empties the source and flags both files.
                if(source != null) {
                    entry.setData(column, null);
                    model.setFileDirty(column);
                }
            }
            // Renumbering runs to the end because each moved line shifts later numbers on both
            // sides.
            model.updateLineNumbers(min, -1);
            model.notifyUpdate(min, max);
        } finally {
            selModel.setValueIsAdjusting(false);
        }
        
    }

}
