/*
 * Expands the entry at the selection lead by one step through the model. The action is enabled
 * only when a lead row exists, its entry is not reported as expanded, and the model's
 * hasChildren() is true.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FilesModel;

public class ExpandAction extends FileBaseAction {

  public ExpandAction() {
    setName("Expand");
    setMessage("Expand");
    setDescription("Expand");
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_PLUS));
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0));
  }


  public boolean isEnabled() {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    // A value of -1 means there is no lead row, so the action is disabled.
    int i = selModel.getLeadSelectionIndex();
    if (i >= 0) {
      FileCompareEntry entry = model.get(i);
      return !model.isExpanded(entry) && model.hasChildren();
    } else {
      return false;
    }
  }


  public void perform(ActionEvent e) {
    FilesModel model = getFilesModel();
    ListSelectionModel selModel = model.getSelectionModel();
    // Checked again so that a missing lead does nothing instead of calling model.get(-1).
    int i = selModel.getLeadSelectionIndex();
    if (i >= 0) {
      FileCompareEntry entry = model.get(i);
      model.expand(entry);
    }
  }
}
