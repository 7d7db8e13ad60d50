/*
 * Splits each selected row so that the text in the destination column moves out of the rows that
 * keep the other column's text. Working from the bottom, each row's destColumn value goes into a
 * new row, and rows left with no text in column are removed. The new rows are inserted after the
 * rows that remain, so column's lines come first and the destination's lines follow. The range is
 * then redrawn and added to the selection.
 */
package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.evlato.aequo.text.TextCompareEntry;
import org.evlato.aequo.text.TextModel;

/**
 * Action to split two rows.
 */
public class SplitAction extends TextBaseAction {

    public SplitAction() {
        super();
        setDirectionalAction(true);
        setName("Split");
        setMessage("Split");
        setDescription("Split");
    }

    @Override
    public boolean isEnabled() {
        return column >= 0 && isContinuousSelected();
    }

    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        ListSelectionModel selModel = model.getSelectionModel();
        int min = selModel.getMinSelectionIndex();
        int max = selModel.getMaxSelectionIndex();
        selModel.setValueIsAdjusting(true);
        try {
            // Last index of the result if every row yields two rows: min 3 and max 5 give 8, and
            // each missing value on either side lowers it by one.
            int max2 = max - min + 1 + max;
            // starting line numbers
            int startLineNumber = model.get(min).getLineNumber(destColumn);
            int endLineNumber = model.get(max).getLineNumber(column);

            List<TextCompareEntry> newEntries = new ArrayList<TextCompareEntry>();

            for (int i = max; i >= min; i--) {
                TextCompareEntry entry = model.get(i);
                String[] data = entry.getData();
                String[] newData = new String[2];
                newData[destColumn] = data[destColumn];
                newData[column] = null;
                data[destColumn] = null;
                int[] lineNumbers = entry.getLineNumbers();
                int[] newLineNumbers = new int[2];
                newLineNumbers[destColumn] = lineNumbers[destColumn];
                newLineNumbers[column] = endLineNumber;

                // The row keeping column's text takes the first selected row's destColumn number,
                // while the new row takes column's number from the last selected row.
                lineNumbers[destColumn] = startLineNumber;
                TextCompareEntry newEntry = null;

                if (newData[destColumn] == null) {
                    max2--;
                } else {
                    newEntry = new TextCompareEntry(newData, newLineNumbers);
                    newEntry.updateEntryStatus();
                    newEntries.add(newEntry);
                }
                entry.updateEntryStatus();
                if (data[column] == null) {
                    model.removeImpl(i);
                    max--;
                    max2--;
                }
            }

            int i = max + 1;
            for (TextCompareEntry entry : newEntries) {
                model.addImpl(i, entry);
            }

            model.notifyUpdate(min, max2);

            selModel.addSelectionInterval(max, max2);
        } finally {
            selModel.setValueIsAdjusting(false);
        }
    }

}
