/*
 * Saves the file of the active column: column 0 writes the left file and any other value writes
 * the right file. The absolute path is captured before saving, so an I/O failure can be reported
 * in an error dialog that names the file.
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
 * Action to save selected columns.
 */
public class SaveAction extends TextBaseAction {

    public SaveAction() {
        super();
        setName("Save");
        setMessage("Save");
        setDescription("Save");

        putValue(Action.MNEMONIC_KEY, (int) 'S');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));

    }

    @Override
    public void perform(ActionEvent e) {
        TextModel model = getTextModel();
        String fileName = null;
        try {
            // Column 0 is the left side; every other value, including -1, falls through to the
            // right.
            if (column == 0) {
                fileName = model.getLeftFile().getAbsolutePath();
                model.saveLeft();
            } else {
                fileName = model.getRightFile().getAbsolutePath();
                model.saveRight();
            }
        } catch (IOException ex) {
            ErrorDialog.showError(null, "Error saving file " + fileName, ex);
        }
    }

}
