/*
 * Menu action, bound to Ctrl+N with N as its mnemonic, that hands its global context to
 * Start.startNewSession.
 */
package org.evlato.aequo.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.evlato.aequo.gui.Start;

/**
 * Start a new session action.
 */
public class NewSessionAction extends BaseAction {

	public NewSessionAction() {
		super();
		
		setName("New Session...");
		setMessage("New Session");
		setDescription("New Session");
		
		putValue(MNEMONIC_KEY, KeyEvent.VK_N);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
	}

	public void perform(ActionEvent e) {
		// The context is null unless setGlobalContext was called, as the window menu setup does
		// before adding this action.
		Start.startNewSession(getGlobalContext());
	}
	
}
