/*
 * Opens a new text comparison window for the two files of a file compare entry. Both absolute
 * paths are first stored in the recent list under the "compare.file" key. The window is then
 * built, initialised and shown, in that order. An I/O failure is reported in an error dialog
 * parented to the component that fired the event.
 */
package org.evlato.aequo.text.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.gui.ErrorDialog;
import org.evlato.aequo.text.TextCompareWindow;
import org.evlato.aequo.util.prefs.Recent;

/**
 * Action that opens a text comparison window for two files
 */
public class ShowComparisonAction extends TextBaseAction {

    /**
     * Entry whose data at index 0 and 1 are the two files to compare.
     */
    protected FileCompareEntry entry;
    
    public ShowComparisonAction(FileCompareEntry entry) {
        super();
        setName("Compare");
        this.entry = entry;
    }
    
    @Override
    public void perform(ActionEvent e) {
        try {
            Recent.writeNew(getGlobalContext().getPreferences(), 
                "compare.file", entry.getData(0).getAbsolutePath());
            Recent.writeNew(getGlobalContext().getPreferences(), 
                "compare.file", entry.getData(1).getAbsolutePath());
            TextCompareWindow newTextCompareWindow = new TextCompareWindow(context, entry);
            newTextCompareWindow.initialise();
            newTextCompareWindow.setVisible(true);
        } catch (IOException ex) {
            ErrorDialog.showError((Component) e.getSource(), "Cannot compare files " + entry.getData(0).getName() + " and " + entry.getData(1).getName(), ex);
        }
    }
    
}
