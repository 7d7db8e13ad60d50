/*
 * Menu action that ends the JVM with status 0, bound to Ctrl+Q with X as its mnemonic; no
 * confirmation is asked unless setConfirmRequired(true) is called.
 */
package org.evlato.aequo.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ExitAction extends BaseAction {

	public ExitAction() {
		setName("Exit");
		setDescription("Exit Aequo");
		setMessage("Exit Aequo");
		
		putValue(MNEMONIC_KEY, KeyEvent.VK_X);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
	}
	
	public void perform(ActionEvent e) {
		System.exit(0);
	}

}
