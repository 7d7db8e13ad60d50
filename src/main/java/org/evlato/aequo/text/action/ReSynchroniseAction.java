/*
 * Refreshes the selected range of rows: the model's refreshRange handles rows min through max, and
 * the views are then told to redraw that range. Selection events are batched meanwhile and
 * released in a finally block. The action is enabled only when a column is active and the
 * selection has no gaps.
 */
package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.text.TextModel;

/**
 * Action to resynchronise two files
 */
public class ReSynchroniseAction extends TextBaseAction {

    public ReSynchroniseAction() {
        super();
        setName("Re-Sync");
        setMessage("Re-synchronising selection");
        setDescription("Re-synchronising selection");

        putValue(Action.MNEMONIC_KEY, (int) 'R');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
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
            model.refreshRange(min, max);
            model.notifyUpdate(min, max);
        } finally {
            selModel.setValueIsAdjusting(false);
        }
    }

}
