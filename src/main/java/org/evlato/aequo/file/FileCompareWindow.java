package org.evlato.aequo.file;

import java.io.File;

import org.evlato.aequo.GlobalContext;
import org.evlato.aequo.gui.InputFolders;
import org.evlato.aequo.util.TaskUtilities;
import org.evlato.aequo.util.filters.Filter;

/**
 * Window comparing two files or folders.
 */
public class FileCompareWindow extends BaseFileCompareWindow {

	/** Table model. */
	protected FilesModel model;

	/**
	 * Constructor.
	 *
	 * @param context context.
	 * @param leftFile left (first) file to compare.
	 * @param rightFile right (second) file to compare.
	 * @param filter filter.
	 */
	public FileCompareWindow(GlobalContext context, File leftFile, File rightFile, Filter filter) {
		super(context);

		// A null filter is replaced by a default Filter.
		if (filter == null) {
			filter = new Filter();
		}

		this.model = new FilesModel(leftFile, rightFile, filter);
	}

	protected String getWindowId() {
		return "window.file";
	}


	/**
	 * Initialises this window.
	 */
	public void initialise() {
		// The session is recorded before super.initialise() builds the Recent Sessions menu from
		// the same preferences.
		InputFolders.addNewSession(context.getPreferences(), model.getData(0), model.getData(1), model.getFilter());
		super.initialise();

		this.model.addRefreshListener(new FilesModel.RefreshListener() {

			public void currentlyProcessing(FileCompareEntry entry) {
				if (entry != null) {
					// The path is built from left-side names up to the root: c under b under a
					// gives "Processing: a/b/c". The cast assumes createComparePanel made a
					// TableFileComparePanel. A null entry shows a single space.
					StringBuffer path = new StringBuffer();
					while (entry != null) {
						if (path.length() > 0) {
							path.insert(0, '/');
						}
						path.insert(0, entry.getData()[0].getName());
						entry = entry.parentEntry;
					}
					path.insert(0, "Processing: ");
					((TableFileComparePanel) comparePanel).bottomStatus.setText(path.toString());
				} else {
					((TableFileComparePanel) comparePanel).bottomStatus.setText(" ");
				}
			}

			});

        Runnable task = new Runnable() {
                public void run() {
                    // Refresh is deferred until after the listener is registered, so its progress
                    // reaches the status bar.
                    Thread.yield();
                    // Start table model data processing.
                    model.refresh();
                }
            };
        TaskUtilities.invokeLater(task);

	}

	/**
	 * Creates compare panel.
	 */
	protected void createComparePanel() {
		comparePanel = new TableFileComparePanel(context, model);
		comparePanel.initialise();
	}

	/* (non-Javadoc)
	 * @see org.evlato.aequo.file.BaseFileCompareWindow#getLeftFileName()
	 */
	protected String getLeftFileName() {
		return model.getLeftFile().getAbsolutePath();
	}

	/* (non-Javadoc)
	 * @see org.evlato.aequo.file.BaseFileCompareWindow#getRightFileName()
	 */
	protected String getRightFileName() {
		return model.getRightFile().getAbsolutePath();
	}

}
