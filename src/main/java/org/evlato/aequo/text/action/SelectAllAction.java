/*
 * Selects every row of the model by setting one interval from index 0 to the last index. This
 * replaces any earlier selection, so other actions see a single selection with no gaps.
 */
package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.text.TextModel;

/**
 * Action to select all entries.
 */
public class SelectAllAction extends TextBaseAction {

    public SelectAllAction() {
        super();
        setName("Select All");
        setMessage("Select All");
        setDescription("Select All");

        putValue(Action.MNEMONIC_KEY, (int) 'A');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
    }

    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        ListSelectionModel selModel = model.getSelectionModel();
        selModel.setSelectionInterval(0, model.getSize() - 1);
    }

}
