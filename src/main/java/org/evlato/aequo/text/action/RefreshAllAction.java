/*
 * Reloads both files into the model and notifies the views that every row, from 0 to the new last
 * index, has changed. The size is read after load, so the notified range matches the reloaded
 * content. A read failure is shown in an error dialog, and the selection's adjusting flag is reset
 * in every case.
 */
package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.gui.ErrorDialog;
import org.evlato.aequo.text.TextModel;

/**
 * Action to refresh complete view, and reload both files.
 */
public class RefreshAllAction extends TextBaseAction {

    public RefreshAllAction() {
        super();
        setName("Refresh All");
        setMessage("Refresh All");
        setDescription("Refresh All");

        putValue(Action.MNEMONIC_KEY, (int) 'R');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    }

    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        ListSelectionModel selModel = model.getSelectionModel();
        selModel.setValueIsAdjusting(true);
        try {
            model.load();
            model.notifyUpdate(0, model.getSize() - 1);
        } catch (IOException ex) {
            ErrorDialog.showError(null, "Error loading files", ex);
            return;
        } finally {
            selModel.setValueIsAdjusting(false);
        }            
    }

}
