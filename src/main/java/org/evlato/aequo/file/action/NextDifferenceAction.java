package org.evlato.aequo.file.action;

import java.awt.Event;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;
import org.evlato.aequo.file.TableFileComparePanel;

/**
 * Goes to the next entry that has difference/different file.
 *
 */
public class NextDifferenceAction extends FileBaseAction {

    /** Panel the entry belong to. */
    protected TableFileComparePanel panel;

    /**
     * Constructs action.
     */
    public NextDifferenceAction() {
        setName("Next difference");
        setMessage("Next difference");
        setDescription("Next difference");
        putValue ( ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, Event.CTRL_MASK));
    }

    /**
     * Sets the file compare panel.
     *
     * @param panel file compare panel
     */
    public void setFileComparePanel(TableFileComparePanel panel) {
        this.panel = panel;
    }

    /**
     * Goes to the next entry that has difference/different file.
     */
    @Override
    public void perform(ActionEvent e) {
        FilesModel model = getFilesModel();
        if (model.hasChildren()) {
            ListSelectionModel selModel = model.getSelectionModel();
            int index = selModel.getLeadSelectionIndex();
            FileCompareEntry entry;
            // Without a lead selection (index -1) the search starts from the model itself, which
            // acts as the root of the tree.
            if (index < 0) {
                entry = model;
            } else {
                entry = model.get(index);
            }

            FileCompareEntry nextEntry = findNextDifference(entry);
            if (nextEntry != null) {
                // A negative index means the entry has no row yet, so makeVisible must run before
                // its row can be selected.
                if (nextEntry.getIndex() < 0) {
                    model.makeVisible( nextEntry );
                }
                // The index is read again because makeVisible can change it from negative to a
                // real row.
                int i = nextEntry.getIndex();
                selModel.setLeadSelectionIndex(i);
                selModel.setSelectionInterval(i,i);
                // The row is scrolled into view in the left table only.
                Rectangle r = panel.getLeftTable().getCellRect(i, 0, false);
                panel.getLeftTable().scrollRectToVisible(r);
            }

        }
    }

    /**
     * Finds next difference entry.
     *
     * @param entry currently selected entry
     * @return found entry or null if not found
     */
    protected FileCompareEntry findNextDifference(FileCompareEntry entry) {
        // Look in subtree
        FileCompareEntry e = findDifference(entry);
        if (e != null) {
            return e;
        }

        // Look in parent
        e = entry.getParent();
        if (e != null) {
            return findNextDifferenceContinue(e,entry);
        }

        // Did not find
        return null;
    }

    /**
     * Finds next difference entry in parent subtree.
     *
     * @param entry parent entry
     * @param cont entry for which children continue
     * @return found entry or null if not found
     */
    protected FileCompareEntry findNextDifferenceContinue(FileCompareEntry entry, FileCompareEntry cont) {
        if (entry.hasChildren()) {
            // Find the position
            int i = 0;
            FileCompareEntry[] children = entry.getChildren();
            // Children are matched by identity. If cont is not found, i ends past the array, so
            // the loop below does nothing.
            while (i < children.length && children[i] != cont) {
                i = i + 1;
            }
            i = i + 1;

            // Continue
            while (i < children.length) {
                FileCompareEntry e = children[i];
                // Only leaves with a status other than EQUAL on side 0 count as differences. Directories
                // are searched into, never returned.
                if (e.getStatus(0) != FileCompareEntry.EQUAL && ( ! e.hasChildren() )) {
                    return e;
                }
                FileCompareEntry r = findDifference(e);
                if (r != null) {
                    return r;
                }
                i = i + 1;
            }
        }

        // Look in parent
        FileCompareEntry e = entry.getParent();
        // Each call climbs one level. The search ends at the root, whose parent is null.
        if (e != null) {
            return findNextDifferenceContinue(e,entry);
        }

        // Did not find
        return null;
    }

    /**
     * Find different file among children.
     *
     * @param entry parent entry
     * @return found entry or null if not found
     */
    protected FileCompareEntry findDifference(FileCompareEntry entry) {
        if (entry.hasChildren()) {
            for (FileCompareEntry e : entry.getChildren()) {
                if (e.getStatus(0) != FileCompareEntry.EQUAL && ( ! e.hasChildren() )) {
                    return e;
                }
                if (e.hasChildren()) {
                    FileCompareEntry r = findDifference(e);
                    if (r != null) {
                        return r;
                    }
                }
            }
        }
        return null;
    }
}
