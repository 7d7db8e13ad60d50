/*
 * Cuts the selected lines of one column: it copies their text to the system clipboard as
 * CopyAction does, then hands removal to an owned DeleteAction for the same column. The copied
 * string is fixed before the delete runs, and the delete action must share this action's text
 * model, which setTextModel keeps in step.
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
 * CutAction. 
 * 
 */
public class CutAction extends TextBaseAction {

    /**
     * Helper created once in the constructor and reused for every cut.
     */
    protected DeleteAction deleteAction;
    
    public CutAction() {
        setName("Cut");
        setMessage("Cut");
        setDescription("Cut");
        putValue(Action.MNEMONIC_KEY, (int)'C');
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        deleteAction = new DeleteAction();
    }
    
    /**
     * Same rule as the delete it triggers: a chosen column and a valid selection.
     */
    public boolean isEnabled() {
        // we need something to copy...
        return column >= 0 && isSelectionValid();
    }

    @Override
    public void setTextModel(TextModel textModel) {
        // Forwarding the model keeps the delete working on the same rows whose text was just
        // copied; without it the helper would not have this model.
        super.setTextModel(textModel);
        deleteAction.setTextModel(textModel);
    }
    
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        
        final StringBuffer text = new StringBuffer();
        ListSelectionModel selModel = model.getSelectionModel();
        // As in CopyAction, all entries from the lowest to the highest selected index are joined,
        // each line ending in '\n'.
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        for(int i = min; i <= max; i++) {
            CompareEntry<String> entry = model.get(i);
            text.append(entry.getData(column));
            text.append('\n');
        }
        
        final String copyText = text.toString();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Only the string flavor is offered; other flavors throw UnsupportedFlavorException.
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
        
        // The delete runs last, on this column; copyText already holds the lines, so removing
        // them cannot change the clipboard content.
        deleteAction.setColumn(column);
        deleteAction.actionPerformed(e);
    }
    
}
