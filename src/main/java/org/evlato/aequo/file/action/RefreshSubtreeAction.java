/*
 * Refreshes the subtree of one selected row. It is enabled only when the inherited selection check
 * passes; it then reads the lowest selected index from the files model's selection model and asks
 * the files model to refresh that entry recursively.
 */
package org.evlato.aequo.file.action;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;

/**
 * Refreshes current subtree.
 *
 */
public class RefreshSubtreeAction extends FileBaseAction {

    /**
     * Constructs action.
     */
    public RefreshSubtreeAction() {
        setName("Refresh");
        setMessage("Refresh Subtree");
        setDescription("Refresh Subtree");

        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_R) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK));
    }

    @Override
    public boolean isEnabled() {
        return isSelectionValid();
    }

    /**
     * Refreshes current subtree.
     */
    @Override
    public void perform(ActionEvent e) {
        ListSelectionModel selModel = getFilesModel().getSelectionModel();
        // With several rows selected, only the lowest-indexed one is refreshed.
        int index = selModel.getMinSelectionIndex();
        FileCompareEntry entry = getFilesModel().get(index);
        // The level passed is one below the entry's own level, so it is the level of the entry's
        // children, the same way the refresh-all action treats the root.
        getFilesModel().refresh(entry, entry.getLevel() + 1, true);
    }

}
