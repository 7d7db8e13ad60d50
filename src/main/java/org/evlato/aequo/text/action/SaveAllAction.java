/*
 * Saves the left file and then the right file, each in its own try block, so a failure on the left
 * still lets the right be saved. Each failure gets its own error dialog.
 */
package org.evlato.aequo.text.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.evlato.aequo.gui.ErrorDialog;
import org.evlato.aequo.text.TextModel;

/**
 * Action to save both files.
 */
public class SaveAllAction extends TextBaseAction {

    public SaveAllAction() {
        super();
        setName("Save All");
        setMessage("Save All");
        setDescription("Save All");

        putValue(Action.MNEMONIC_KEY, (int) 'S');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
    }

    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        String fileName = null;
        try {
            fileName = model.getLeftFile().getAbsolutePath();
            model.saveLeft();
        } catch (IOException ex) {
            ErrorDialog.showError(null, "Error saving file " + fileName, ex);
        }
        try {
            // fileName is reassigned before each save so the message names the file that failed.
            fileName = model.getRightFile().getAbsolutePath();
            model.saveRight();
        } catch (IOException ex) {
            ErrorDialog.showError(null, "Error saving file " + fileName, ex);
        }
    }

}
