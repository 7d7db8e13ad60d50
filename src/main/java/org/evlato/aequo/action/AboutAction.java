package org.evlato.aequo.action;

import java.awt.event.ActionEvent;

import org.evlato.aequo.gui.AboutWindow;

/**
 * About action (show about dialog).
 */
public class AboutAction extends BaseAction {
	
	/**
	 * Constructor.
	 */
	public AboutAction() {
		setName ("About");
		setMessage("About");
		setDescription("About");
	}

	/**
	 * Shows the dialog.
	 */
	public void perform(ActionEvent e) {
		// Each invocation creates a new About window; no earlier one is reused or tracked.
		AboutWindow aboutWindow = new AboutWindow();
		aboutWindow.setVisible(true);
	}
	
}
