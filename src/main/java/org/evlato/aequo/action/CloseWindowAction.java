package org.evlato.aequo.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * Close window action.
 */
public class CloseWindowAction extends BaseAction {
	
	/** Window to close. */
	protected JFrame window;
	
	/**
	 * Constructor.
	 */
	public CloseWindowAction() {
		super();
		
		setName ("Close");
		setMessage("Close window");
		setDescription("Close window");
		
		putValue(MNEMONIC_KEY, KeyEvent.VK_ESCAPE);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
	}

	/**
	 * Sets window.
	 * @param window to close.
	 */
	public void setWindow(JFrame window) {
		this.window = window;
	}
	
	/**
	 * Closes the window.
	 */
	public void perform(ActionEvent e) {
		// setWindow must be called before the action fires. dispose releases the frame rather than
		// hiding it.
		window.dispose();
	}
	
}
