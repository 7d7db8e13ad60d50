/*
 * Replaces the selected rows of the active column with the lines of the clipboard text. It first
 * clears that column from the bottom up and removes any row whose other columns are all null. It
 * then fills the remaining rows with pasted lines from the top of the selection, and inserts rows
 * after it for any lines left over. Finally it updates line numbers from min, marks the column's
 * file dirty and notifies the views of the changed range.
 */
package org.evlato.aequo.text.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.gui.ErrorDialog;
import org.evlato.aequo.text.TextCompareEntry;
import org.evlato.aequo.text.TextModel;

/**
 * Action to paste-over in the view
 */
public class PasteOverAction extends TextBaseAction {

    /**
     * System clipboard, read both to decide whether the action is enabled and to fetch the text.
     */
    protected Clipboard clipboard;
    
    public PasteOverAction() {
        super();
        setName("Paste Over");
        
        putValue(MNEMONIC_KEY, (int) 'P');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    
    @Override
    public boolean isEnabled() {
        // Needs an active column, a selection without gaps and plain text on the clipboard.
        return column >= 0 && isContinuousSelection()
            && clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
            && isContinuousSelection();
    }
    
    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        ListSelectionModel selModel = model.getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        // Batches the selection events raised by the removals and insertions; the outer finally
        // resets the flag even if reading the clipboard fails.
        selModel.setValueIsAdjusting(true);
        try {
            String text = (String) clipboard.getData(DataFlavor.stringFlavor);
            System.out.println("Inserting: " + text);
            List<String> list = TextModel.loadFile(new StringReader(text));
            
            // clearing all data
            for (int i = max; i >= min; i--) {
                // Going from max down keeps the indexes of rows not yet visited valid when a row
                // is removed.
                TextCompareEntry entry = model.get(i);
                String d = entry.getData(column);
                if (d != null) {
                    int j = 0;
                    Object[] data = entry.getData();
                    // Stops at the first other column that holds data; reaching the end means the
                    // row would be empty, so with column 0, ["a", null] is removed but ["a", "b"]
                    // only loses "a".
                    while (j < data.length) {
                        if (j == column || (j != column && data[j] == null)) {
                            j++;
                        } else {
                            break;
                        }
                    }
                    if (j == data.length) {
                        // remove empty row
                        model.remove(i);
                        max--;
                    } else {
                        // just clear value in this column
                        entry.setData(column, null);
                    }
                }
            }
            
            selModel.setValueIsAdjusting(true);
            try {
                
                int i = min;
                int j = 0;
                int[] lineNumbers = null;
                // When every selected row was removed, the row now at min supplies the line
                // numbers, or, past the end of the list, new ones: the rows are renumbered below.
                if (i > max) {
                    lineNumbers = i < model.getSize() ? model.get(i).getLineNumbers() : new int[2];
                } else {
                    // enter line info in under selected rows
                    while (i <= max && j < list.size()) {
                        // Pairs rows and lines one to one until either runs out; lineNumbers keeps
                        // the last filled row's numbers as the base for new rows.
                        TextCompareEntry entry = model.get(i);
                        entry.setData(column, list.get(j));
                        lineNumbers = entry.getLineNumbers();
                        i++;
                        j++;
                    }
                }
                int[] currentLineNumbers = null;
                if (j < list.size()) {
                    // New rows are needed
                    currentLineNumbers = new int[lineNumbers.length];
                    for (i = 0; i < lineNumbers.length; i++) {
                        currentLineNumbers[i] = lineNumbers[i];
                    }
                }
                // Inserting all neccessary lines
                while (j < list.size()) {
                    String[] data = new String[lineNumbers.length];
                    data[column] = list.get(j);

                    int[] nl = new int[lineNumbers.length];
                    for (int k = 0; k < lineNumbers.length; k++) {
                        nl[k] = currentLineNumbers[k];
                    }
                    // In the pasted column each new row gets the next number while the other
                    // columns keep the base, so base [12, 7] with column 0 gives [12, 7] then [13,
                    // 7], which updateLineNumbers later revises.
                    currentLineNumbers[column]++;
                    
                    TextCompareEntry entry = new TextCompareEntry(data, nl);
                    // Inserting at max + 1 and then raising max puts each new row after the
                    // previous one, keeping the pasted order.
                    model.addImpl(max + 1, entry);
                    entry.updateEntryStatus();
                    max++; 
                    j++;
                }
                model.updateLineNumbers(min, -1);
                model.notifyUpdate(min, max);
            } finally {
                selModel.setValueIsAdjusting(false);
            }
            model.setFileDirty(column);
            model.updateLineNumbers(min, -1);
            model.notifyUpdate(min, max);
        } catch (IOException ex) {
            ErrorDialog.showError(null, "Error trying to paste data", ex);
            ex.printStackTrace();
            return;
        } catch (UnsupportedFlavorException ex) {
            ErrorDialog.showError(null, "Error trying to paste data", ex);
            return;
        } finally {
            selModel.setValueIsAdjusting(false);
        }            
    }
    
    /**
     * Checks every index from min through max inclusive.
     */
    protected boolean isContinuousSelection() {
        boolean isContinuous = true;
        TextModel model = getTextModel();
        ListSelectionModel selModel = model.getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        for (int i = min; isContinuous && i <= max; i++) {
            isContinuous = selModel.isSelectedIndex(i);
        }
        return isContinuous;
    }

    
}
