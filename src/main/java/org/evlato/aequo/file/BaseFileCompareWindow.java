/*
 * Frame shared by the comparison windows: a subclass supplies the compare panel and the two file
 * names, while this class places the panel, builds the menu bar and keeps the title fitted to the
 * window width. initialise must run after construction and before the window is shown; it creates
 * the panel, builds the menus, then registers the window with the global context.
 */
package org.evlato.aequo.file;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.action.AboutAction;
import org.evlato.aequo.action.BaseAction;
import org.evlato.aequo.action.ExitAction;
import org.evlato.aequo.action.NewSessionAction;
import org.evlato.aequo.action.PreviousSessionAction;
import org.evlato.aequo.gui.AbstractComparePanel;
import org.evlato.aequo.util.Preferences;
import org.evlato.aequo.util.StringUtils;
import org.evlato.aequo.util.prefs.RecentFileEntry;

public abstract class BaseFileCompareWindow extends JFrame {

	/** Global context. */
	protected GlobalContext context;

	/** Compare panel used in this window. */
	protected AbstractComparePanel comparePanel;

	/** Resize listener for the window. */
	protected static ComponentListener resizeListener = new ComponentListener() {

			public void componentHidden(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			// A single static listener serves every window; the cast holds because the shown code
			// adds it only in this constructor.
			public void componentShown(ComponentEvent e) {
				BaseFileCompareWindow window = (BaseFileCompareWindow) e.getComponent();
				window.calculateTitle();
			}

			public void componentResized(ComponentEvent e) {
				BaseFileCompareWindow window = (BaseFileCompareWindow) e.getComponent();
				window.calculateTitle();
			}
			};

	/**
	 * Constructor.
	 *
	 * @param context context.
	 */
	public BaseFileCompareWindow (GlobalContext context) {
		this.context = context;
		this.addComponentListener(resizeListener);
	}

	/**
	 * Initialises the window.
	 */
	public void initialise() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		createComparePanel();
		// createComparePanel must have set comparePanel, since it is placed here and then asked
		// for its menus in setupMenu.
		getContentPane().add(comparePanel, BorderLayout.CENTER);
		setupMenu();
		setPreferredSize(new Dimension(750, 550));
		// The window is registered under getWindowId, which subclasses override, for example
		// "window.file" for the folder window.
		context.addWindow(this, getWindowId());
	}

	/**
	 * Gets window id.
	 *
	 * @return window id.
	 */
	protected String getWindowId() {
		return "window.generic";
	}

	/**
	 * Creates menubar
	 */
	protected void setupMenu() {
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		Preferences prefs = context.getPreferences();

		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);

		NewSessionAction newSessionAction = new NewSessionAction();
		newSessionAction.setGlobalContext(context);
		fileMenu.add(newSessionAction);

		// One action per stored recent session, numbered 1 to recentNum; the context is set before
		// setSessionNo because that method reads preferences through it. With no recent sessions
		// the submenu is left out.
		int recentNum = RecentFileEntry.getNumberOfRecent(prefs);
		if (recentNum > 0) {
			JMenu recentMenu = new JMenu("Recent Sessions");
			recentMenu.setIcon(BaseAction.EMPTY_ICON);
			fileMenu.add(recentMenu);
			for (int i = 1; i <= recentNum; i++) {
				PreviousSessionAction previousSession  = new PreviousSessionAction();
				previousSession.setGlobalContext(context);
				previousSession.setSessionNo(i);
				recentMenu.add(previousSession);
			}
		}

		fileMenu.addSeparator();

		fileMenu.add(new ExitAction());

		JMenu editMenu = new JMenu("Edit");
		menuBar.add(editMenu);

		JMenu viewMenu = new JMenu("View");
		menuBar.add(viewMenu);

		// The panel receives the bar after File, Edit and View exist and before Help is added, so
		// any menu it appends sits ahead of Help.
		comparePanel.createMenu(menuBar);

		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		helpMenu.add(new AboutAction());
	}

	/**
	 * Create compare panel instance.
	 */
	protected abstract void createComparePanel();

	/**
	 * Update window title.
	 */
	protected void calculateTitle() {
		int width = this.getWidth();
		Font titleFont = this.getFont();
		// A window that is not yet displayable has no font; the title is worked out again when it
		// is shown.
		if (titleFont == null) {
			return;
		}
		String title = getTitle();
		// setTitle is called only when the computed text differs, so resize events that keep the
		// same fit change nothing.
		String newTitle = StringUtils.calculateTitle(this, width, getLeftFileName(), getRightFileName(), titleFont);
		if (!newTitle.equals(title)) {
			setTitle(newTitle);
		}
	}

	protected abstract String getLeftFileName();
	protected abstract String getRightFileName();

}
