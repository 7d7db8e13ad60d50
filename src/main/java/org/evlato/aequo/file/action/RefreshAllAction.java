package org.evlato.aequo.file.action;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.evlato.aequo.file.FileCompareEntry;

/**
 * Refreshes all entries.
 *
 */
public class RefreshAllAction extends FileBaseAction {

    /**
     * Constructs action.
     */
    public RefreshAllAction() {
        setName("Refresh");
        setDescription("Refresh");
        setMessage("Refresh");

        putValue ( MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_R) );
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK));
    }

    @Override
    public boolean isEnabled() {
        // Always enabled, because refreshing everything needs no selection.
        return true;
    }

    /**
     * Refreshes root (meaning - all files).
     */
    @Override
    public void perform(ActionEvent e) {
        FileCompareEntry entry = getFilesModel();
        // The level given is the one of the root's children.
        getFilesModel().refresh(entry, entry.getLevel()+1,true);
    }

}
