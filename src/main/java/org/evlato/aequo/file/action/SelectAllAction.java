/*
 * Selects every row of the files model through its shared selection model, replacing any current
 * selection.
 */
package org.evlato.aequo.file.action;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FilesModel;

/**
 * Select all entries in status and files panel.
 *
 */
public class SelectAllAction extends FileBaseAction {

    /**
     * Constructs actions
     */
    public SelectAllAction() {
        setName("Select All");
        setMessage("Select All");
        setDescription("Select All");

        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_A) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
   }

    @Override
    public void perform(ActionEvent e) {
        FilesModel model = getFilesModel();
        ListSelectionModel selModel = model.getSelectionModel();
        // The interval is inclusive at both ends, so the last index is size minus one; with 10
        // rows this selects indices 0 through 9.
        selModel.setSelectionInterval(0, model.getSize()-1);
   }

}
