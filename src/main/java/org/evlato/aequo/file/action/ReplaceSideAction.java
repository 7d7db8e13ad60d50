/*
 * Replaces one side of the comparison, the inherited column, with a file or directory the user
 * picks. The chooser opens at that side's current file when one is set. On approval, the chosen
 * item's parent folder is saved to preferences under "path", the side's data is replaced and the
 * model is refreshed. Cancelling changes nothing.
 */
package org.evlato.aequo.file.action;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import org.evlato.aequo.file.FilesModel;

/**
 * Replaces one of the sides of compare panel.
 *
 */
public class ReplaceSideAction extends FileBaseAction {

    /**
     * Constructs action.
     */
    public ReplaceSideAction() {
        setName("Open");
        setMessage("Open");
        setDescription("Open");
        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_O) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void perform(ActionEvent e) {
        FilesModel filesModel = getFilesModel();
        // The side's current data is the chooser's starting location; when it is null the chooser
        // opens at its default directory.
        File path = filesModel.getData( column );
        JFileChooser fileChooser;
        if (path != null) {
            fileChooser = new JFileChooser(path);
        } else {
            fileChooser = new JFileChooser();
        }
        // Directories are allowed, since a side may be a folder as well as a single file.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        // The event source is cast to a Component to parent the dialog.
        int res = fileChooser.showOpenDialog((Component)e.getSource());
        if (res == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // The preference keeps the folder containing the choice, not the chosen item itself.
            path = file.getParentFile();
            context.getPreferences().setProperty("path", path.getAbsolutePath());
            try {
                context.getPreferences().save();
            } catch (IOException ignore) {
            }
            filesModel.setData( column , file );
            // Refresh runs after setData so the comparison is rebuilt against the new side.
            filesModel.refresh();
        }
    }
}
