/*
 * Keeps a map of open frames keyed to string ids, restores each frame's position and size from a
 * preferences file loaded once in the constructor, and writes them back when the frame is closed.
 * addWindow registers a frame and attaches the shared window and key listeners; closeWindow,
 * reached from those listeners or called directly, saves geometry, detaches the listeners,
 * disposes the frame and ends the process when no registered frame is left.
 */
package org.evlato.aequo;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.evlato.aequo.util.Preferences;

public class GlobalContext {

	protected Preferences preferences;
	
	/**
	 * Maps each registered frame to the id that prefixes its four preference keys, such as id +
	 * ".x"; its size decides when the process exits.
	 */
	protected Map<JFrame, String> windows = new HashMap<JFrame, String>();

	protected WindowListener windowListener = new WindowListener() {

		public void windowActivated(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
			// This event can follow the dispose done during windowClosing; by then the frame is
			// unregistered, so the lookup finds no id and nothing is saved again.
			closeWindow((JFrame)e.getComponent());
		}

		public void windowClosing(WindowEvent e) {
			closeWindow((JFrame)e.getComponent());
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

	};

	
	protected KeyListener keyListener = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				closeWindow((JFrame)e.getComponent());
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				closeWindow((JFrame)e.getComponent());
			}
		}
	};

	
	public GlobalContext() throws IOException {
		preferences = new Preferences(".aequo.config");
		preferences.load();
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public void addWindow(JFrame window, String id) {
		windows.put(window, id);
		window.addWindowListener(windowListener);
		window.addKeyListener(keyListener);
		Dimension windowSize = window.getPreferredSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Without stored values the frame is centred, e.g. screen width 1920 and preferred width
		// 800 give x = (1920 - 800) / 2 = 560.
		String xs = preferences.getProperty(id + ".x", Integer.toString((screenSize.width - windowSize.width) / 2));
		String ys = preferences.getProperty(id + ".y", Integer.toString((screenSize.height - windowSize.height) / 2));
		String ws = preferences.getProperty(id + ".w", Integer.toString(windowSize.width));
		String hs = preferences.getProperty(id + ".h", Integer.toString(windowSize.height));
		if (xs != null && ys != null && hs != null && ws != null) {
			try {
				int x = Integer.parseInt(xs);
				int y = Integer.parseInt(ys);
				int w = Integer.parseInt(ws);
				int h = Integer.parseInt(hs);
				window.setBounds(x, y, w, h);
			} catch (NumberFormatException ignore) {
				// If any stored value is not an integer, the frame falls back to its packed
				// preferred size.
				window.pack();
			}
		}
	}
	
	public void closeWindow(JFrame window) {
		String id = windows.get(window);
		windows.remove(window);
		// Geometry is saved only for a registered frame that is still visible; a failed save is
		// ignored.
		if (id != null && window.isVisible()) {
			preferences.setProperty(id + ".x", Integer.toString(window.getX()));
			preferences.setProperty(id + ".y", Integer.toString(window.getY()));
			preferences.setProperty(id + ".w", Integer.toString(window.getWidth()));
			preferences.setProperty(id + ".h", Integer.toString(window.getHeight()));
			try {
				preferences.save();
			} catch (IOException ignore) {
			}
		}
		window.removeWindowListener(windowListener);
		window.removeKeyListener(keyListener);
		window.dispose();
		// Exits once no registered frame remains.
		if (windows.size() == 0) {
			System.exit(0);
		}
	}

}
