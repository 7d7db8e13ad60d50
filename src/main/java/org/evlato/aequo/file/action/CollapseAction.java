/*
 * Collapses the entry at the selection lead through the files model. The action is enabled only
 * when a lead row exists and the model does not report that entry as collapsed.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

public class CollapseAction extends FileBaseAction {

  public CollapseAction() {
    setName("Collapse");
    setMessage("Collapse");
    setDescription("Collapse");
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_MINUS));
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0));
  }


  public boolean isEnabled() {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    // getLeadSelectionIndex gives -1 when there is no lead, and that disables the action.
    int i = selModel.getLeadSelectionIndex();
    if (i >= 0) {
      FileCompareEntry entry = model.get(i);
      return !model.isCollapsed(entry);
    } else {
      return false;
    }
  }


  public void perform(ActionEvent e) {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    // The same check in perform means a missing lead does nothing instead of reaching
    // model.get(-1).
    int i = selModel.getLeadSelectionIndex();
    if (i >= 0) {
      FileCompareEntry entry = model.get(i);
      model.collapse(entry);
    }
  }
}
