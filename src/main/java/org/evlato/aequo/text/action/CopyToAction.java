/*
 * Overwrites the destination column with the source column for each selected entry, then renumbers
 * lines and calls notifyUpdate for the selected range. It uses column as source and destColumn as
 * target, both held by the base action.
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
 * CopyToAction. Copies one column to other. It's a directional action.
 * 
 */
public class CopyToAction extends TextBaseAction {

    public CopyToAction() {
        setDirectionalAction(true);
        setName("{0} Copy To {1}");
        setMessage("Copy To");
        setDescription("Copy To");
        putValue(Action.MNEMONIC_KEY, (int)'C');
    }

    public boolean isEnabled() {
        // action is enabled when a column is set and seledction is valid
        return column >= 0 && isSelectionValid();
    }

    @Override
    public void setColumn(int column) {
        super.setColumn(column);
        // Copying from the left column gets Ctrl+Right and any other column Ctrl+Left, so the
        // arrow points toward the target.
        if(column == 0) {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK));
        } else {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK));
        }
    }

    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        
        // Update values - in fact, copy column 'column' to 'destColumn'
        ListSelectionModel selModel = model.getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        
        // We call model.notifyUpdate, so we don't want updates
        selModel.setValueIsAdjusting(true);
        try {
            // Entries are walked from last to first; a null source with a non-null target clears
            // the target, while equal texts such as "a" and "a" leave the entry and dirty flags
            // untouched.
            for(int i = max; i >= min; i--) {
                CompareEntry<String> entry = model.get(i);
                String source = entry.getData(column);
                String dest = entry.getData(destColumn);
                if(source != dest && (source == null || !source.equals(dest))) {
                    entry.setData(destColumn, source);
                    model.setFileDirty(destColumn);
                }
            }
            // Giving a side a line or taking one away shifts every later number on that side, so
            // numbering runs from min to the last entry.
            model.updateLineNumbers(min, -1);
            model.notifyUpdate(min, max);
        } finally {
            // Reset in finally so an exception cannot leave the selection model stuck adjusting.
            selModel.setValueIsAdjusting(false);
        }
    }
    
}
