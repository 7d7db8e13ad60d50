/*
 * Opens a comparison window for a left and right path. It picks the text window when both are
 * regular files and the folder window otherwise. Paths and filter are read through protected
 * getters, and the constructors that take only a context leave them null. When loading the two
 * files fails, an error dialog appears over the optional owner window and nothing opens.
 */
package org.evlato.aequo.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.file.BaseFileCompareWindow;
import org.evlato.aequo.file.FileCompareWindow;
import org.evlato.aequo.gui.ErrorDialog;
import org.evlato.aequo.text.TextCompareWindow;
import org.evlato.aequo.util.filters.Filter;

public class CompareFilesAction extends AbstractAction implements ActionListener {

	protected File left;
	protected File right;
	protected Filter filters;
	protected GlobalContext context;
	protected JFrame window;
	
	public CompareFilesAction(GlobalContext context) {
		this(context, null);
	}
	
	public CompareFilesAction(GlobalContext context, JFrame window) {
		this.context = context;
		this.window = window;
	}
	
	public CompareFilesAction(File left, File right, Filter filters, GlobalContext context) {
		this(left, right, filters, context, null);
	}

	public CompareFilesAction(File left, File right, Filter filters, GlobalContext context, JFrame window) {
		this.left = left;
		this.right = right;
		this.filters = filters;
		this.context = context;
		this.window = window;
	}

	public void actionPerformed(ActionEvent e) {
		// Two files are compared line by line in the text window; anything else in the folder window.
		BaseFileCompareWindow compareWindow;
		// isFile is false for folders and for missing paths, so a file paired with a folder, or
		// with a nonexistent path, also goes to the folder window.
		if (getLeft().isFile() && getRight().isFile()) {
			try {
				compareWindow = new TextCompareWindow(context, getLeft(), getRight());
			} catch (IOException ex) {
				ErrorDialog.showError(window, "Cannot compare files " + getLeft().getName() + " and " + getRight().getName(), ex);
				return;
			}
		} else {
			compareWindow = new FileCompareWindow(context, getLeft(), getRight(), getFilters());
		}
		compareWindow.initialise();
		compareWindow.setVisible(true);
		// The owner window, if any, is disposed only after the new window is visible, and it stays
		// open when loading fails.
		if (window != null) {
			window.dispose();
		}
	}

	protected File getLeft() {
		return left;
	}

	protected File getRight() {
		return right;
	}

	protected Filter getFilters() {
		return filters;
	}

}
