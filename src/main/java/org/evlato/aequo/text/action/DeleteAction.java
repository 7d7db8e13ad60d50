package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.text.TextCompareEntry;
import org.evlato.aequo.text.TextModel;

/**
 * DeleteAction. Deletes a line.
 * 
 */
public class DeleteAction extends TextBaseAction {

    public DeleteAction() {
        setName("Delete");
        setMessage("Delete");
        setDescription("Delete");
        putValue(Action.MNEMONIC_KEY, (int)'D');
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK));
    }
    
    public boolean isEnabled() {
        // action is enabled a column is set and selection is valid
        return column >= 0 && isSelectionValid();
    }
    
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        
        ListSelectionModel selModel = model.getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();

        // We call model.notifyUpdate, so we don't want updates
        selModel.setValueIsAdjusting(true);
        try {
            // Walks from max down so that removing a row does not shift rows not yet visited.
            for(int i = max; i >= min; i--) {
                TextCompareEntry entry = model.get(i);
                String d = entry.getData(column);
                // A null cell in this column is left alone and does not mark the file dirty.
                if(d != null) {
                    // Check if we need to completely remove this line...
                    int j = 0;
                    Object[] data = entry.getData();
                    // Skips this column and any other column that is already null; reaching the
                    // end means this column holds the only data. Example: (x, null) with column 0
                    // removes the row; (x, y) becomes (null, y).
                    while(j < data.length && (j == column || j != column && data[j] == null)) {
                        j++;
                    }
                    if(j == data.length) {
                        // If there is no data left (only null's) remove it
                        model.removeImpl(i);
                    } else {
                        // Otwherwise just remove it on a column
                        entry.setData(column, null);
                    }
                    model.setFileDirty(column);
                }
            }
            // Removed rows shift everything below, so line numbers are recomputed to the last
            // entry.
            model.updateLineNumbers(min, -1);
            model.notifyUpdate(min, max);
        } finally {
            selModel.setValueIsAdjusting(false);
        }
    }
    
}
