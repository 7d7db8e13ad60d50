/*
 * Moves the selection to the first row of the difference above the one holding the lead selected
 * row, judging rows by the status of column 0. It backs out of the current difference, skips equal
 * rows, then walks to the top of the difference it reached. It selects that difference's first row
 * in the panel's left list, and returns without change if a walk runs off the top.
 * setTextComparePanel must be called first.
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
 * Action that takes you to previous difference
 */
public class PreviousDifferenceAction extends TextBaseAction {

    protected TextComparePanel panel;
    
    public PreviousDifferenceAction() {
        super();
        setName("Previous difference");
        setMessage("Previous difference");
        setDescription("Previous difference");
        
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK));
    }
    
    public void setTextComparePanel(TextComparePanel panel) {
        this.panel = panel;
    }

    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        ListSelectionModel selModel = model.getSelectionModel();
        int i = selModel.getLeadSelectionIndex();
        
        // Row 0 has nothing above it, and -1 means there is no selection.
        if (i > 0) {
    
            // skip the difference we are currently in
            while (i >= 0) {
                if (model.get(i).getStatus(0) == CompareEntry.EQUAL) {
                    break;
                }
                i--;
            }
            
            if (i < 0) {
                return;
            }
    
            // skip unchanged rows back to the previous difference
            while (i >= 0) {
                if (model.get(i).getStatus(0) != CompareEntry.EQUAL) {
                    break;
                }
                i--;
            }
    
            if (i < 0) {
                return;
            }
            
            // move to the start of that difference
            while (i >= 0) {
                if (model.get(i).getStatus(0) == CompareEntry.EQUAL) {
                    break;
                }
                i--;
            }
            
            // The last walk stops on the equal row above the difference, or at -1, so one is
            // added; with rows 0–4 equal, 5–7 different and the lead at 9, the walks stop at 9, 7
            // and 4, which gives row 5.
            i++;
            JList list = (JList) panel.getLeftList();
            list.getSelectionModel().setSelectionInterval(i, i);
            
            // Scrolls ten rows above the hit, or to the top, so context shows above it.
            if (i < 10) {
                i = 0;
            } else {
                i -= 10;
            }
            list.ensureIndexIsVisible(i);
        }            
    }
    
}
