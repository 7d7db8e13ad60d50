/*
 * Moves the selection to the first row of the next difference below the lead selected row. It
 * judges rows by the status of column 0. It first walks past the non-equal rows of the difference
 * the lead row sits in, then past equal rows. If either walk reaches the end of the model, it
 * returns silently. The row it finds is selected in the panel's left list, so setTextComparePanel
 * must be called before the action runs.
 */
package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.text.TextComparePanel;
import org.evlato.aequo.text.TextModel;

/**
 * Action that takes you to next difference
 */
public class NextDifferenceAction extends TextBaseAction {

    /**
     * Panel whose left list receives the new selection and the scrolling.
     */
    protected TextComparePanel panel;
    
    public NextDifferenceAction() {
        super();
        setName("Next difference");
        setMessage("Next difference");
        setDescription("Next difference");
        
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK));
    }
    
    public void setTextComparePanel(TextComparePanel panel) {
        this.panel = panel;
    }

    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        ListSelectionModel selModel = model.getSelectionModel();
        int i = selModel.getLeadSelectionIndex();
        
        // A lead index of -1 means nothing is selected, so there is no starting point.
        if (i >= 0) {
            int size = model.getSize();
            // skip the difference we are currently in
            while (i < size) {
                if (model.get(i).getStatus(0) == CompareEntry.EQUAL) {
                    break;
                }
                i++;
            }
            
            if (i == size) {
                return;
            }
    
            // skip unchanged rows up to the next difference
            while (i < size) {
                if (model.get(i).getStatus(0) != CompareEntry.EQUAL) {
                    break;
                }
                i++;
            }
    
            if (i == size) {
                return;
            }

            JList list = (JList) panel.getLeftList();
            list.getSelectionModel().setSelectionInterval(i, i);
            
            // Scrolls ten rows past the hit so the difference shows with context below it; with
            // 100 rows, a hit at 40 scrolls to 50, while a hit at 95 scrolls to the last row, 99.
            if (i > size - 10) {
                i = size - 1;
            } else {
                i += 10;
            }
            list.ensureIndexIsVisible(i);
        }            
    }
    
}
