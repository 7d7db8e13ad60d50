/*
 * Places the selected lines of one column on the system clipboard as plain text. The column and
 * selection come from the base action, and the text is built once when the action runs, so later
 * edits to the model do not change what was copied.
 */
package org.evlato.aequo.text.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.text.TextModel;

/**
 * CopyAction. Copies from column to a clipboard.
 * 
 */
public class CopyAction extends TextBaseAction {

    public CopyAction() {
        setName("Copy");
        setMessage("Copy");
        setDescription("Copy");
        putValue(Action.MNEMONIC_KEY, (int)'C');
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
    }
    
    /**
     * Enabled only with a non-negative column and a selection the base action reports as valid.
     */
    public boolean isEnabled() {
        // action is enabled a column is set and selection is valid
        return column >= 0 && isSelectionValid();
    }
    
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        
        final StringBuffer text = new StringBuffer();
        ListSelectionModel selModel = model.getSelectionModel();
        // Every entry from the lowest to the highest selected index is copied, including any
        // unselected ones in between, each followed by '\n'; two entries "a" and "b" give
        // "a\nb\n".
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        for(int i = min; i <= max; i++) {
            CompareEntry<String> entry = model.get(i);
            text.append(entry.getData(column));
            text.append('\n');
        }
        
        final String copyText = text.toString();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The transferable offers only the string flavor and refuses others with
        // UnsupportedFlavorException; passing null as owner means no lost-ownership callback is
        // registered.
        clipboard.setContents(new Transferable() {
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                if(isDataFlavorSupported(flavor)) {
                    return copyText.toString();
                } else {
                    throw new UnsupportedFlavorException(flavor);
                }
            }

            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.stringFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.stringFlavor.equals(flavor);
            }
            
        }, null);
    }
    
}
