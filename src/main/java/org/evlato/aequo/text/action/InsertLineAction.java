/*
 * Adds an empty line in one column directly below the lead selected entry, leaving the other
 * columns empty for that row, then renumbers all later lines and marks that column's file changed.
 */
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
 * InsertLineAction. Inserts an empty line to given column after the lead selection.
 * 
 */
public class InsertLineAction extends TextBaseAction {

    public InsertLineAction() {
        setName("Insert line");
        setMessage("Insert line");
        setDescription("Insert line");
        putValue(Action.MNEMONIC_KEY, (int)'I');
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
    }
    
    public boolean isEnabled() {
        // action is enabled a column is set and selection is valid
        TextModel textModel = getTextModel();
        // Only the lead index matters here, so any selection with a lead of 0 or more enables it.
        return column >= 0 && textModel.getSelectionModel().getLeadSelectionIndex() >= 0;
    }
    
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();

        ListSelectionModel selModel = model.getSelectionModel();
        // We call model.notifyUpdate, so we don't want notifications
        selModel.setValueIsAdjusting(true);
        try {
            int i = selModel.getLeadSelectionIndex();

            TextCompareEntry oldEntry = model.get(i);
            String[] oldData = oldEntry.getData();
            // New array slots start as null, so only the chosen column holds text; the empty
            // string counts as a real line.
            String[] newData = new String[oldData.length];
            newData[column] = "";
            int[] oldLineNumbers = oldEntry.getLineNumbers();
            int[] newLineNumbers = new int[oldLineNumbers.length];
            for(int j = 0; j < oldLineNumbers.length; j++) {
                newLineNumbers[j] = oldLineNumbers[j];
            }
            TextCompareEntry newEntry = new TextCompareEntry(newData, newLineNumbers);
            newEntry.updateEntryStatus();

            model.addImpl(i + 1, newEntry);
            model.updateLineNumbers(i + 1, -1);

            model.setFileDirty(column);
            model.notifyUpdate(i, i);
        } finally {
            selModel.setValueIsAdjusting(false);
        }
    }
    
}
