/*
 * Opens a new comparison window on the two paths of the selected row. The action is enabled only
 * when exactly one row is selected.
 */
package org.evlato.aequo.file.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.evlato.aequo.file.FileCompareEntry;
import org.evlato.aequo.file.FileCompareWindow;

public class NewSessionAction extends FileBaseAction {

  public NewSessionAction() {
    setName("New Session");
    setMessage("New Session");
    setDescription("New Session");
    putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, KeyEvent.SHIFT_MASK));
  }


  public boolean isEnabled() {
    return isOneSelected();
  }


  public void perform(ActionEvent e) {
    ListSelectionModel selModel = getFilesModel().getSelectionModel();
    // With exactly one row selected, the minimum selection index is that row.
    FileCompareEntry entry = getFilesModel().get(selModel.getMinSelectionIndex());
    // The row's columns 0 and 1 become the two sides of the new window; context is inherited from
    // the base action.
    FileCompareWindow compareWindow = new FileCompareWindow(context, entry.getData(0), entry.getData(1), null);
    compareWindow.initialise();
    compareWindow.setVisible(true);
  }
}
