package org.evlato.aequo.file;

import java.io.File;

import org.evlato.aequo.DefaultCompareEntry;

/**
 * Compare entry class for a file.
 */
public class FileCompareEntry extends DefaultCompareEntry<File> {

	/** Parent entry. */
	protected FileCompareEntry parentEntry;

	/** Level inside tree (number of parents). Zero for root nodes. */
	protected int level;

	/** Entry children. */
	protected FileCompareEntry[] children;

	/** File sizes for individual sources. */
	protected long[] sizes;

	/** Row index (-1 when not set). */
	protected int index = -1;

	/**
	 * Constructor. Level is calculated from the chain of parents.
	 *
	 * @param parentEntry parent entry.
	 * @param files files to compare.
	 */
	public FileCompareEntry(FileCompareEntry parentEntry, File[] files) {
		super(files);

		this.parentEntry = parentEntry;

		// One size per source, zero until updateEntryStatus fills it.
		sizes = new long[files.length];

		calculateLevel();
	}

	/**
	 * Constructor.
	 *
	 * @param parentEntry parent entry.
	 * @param files files to compare.
	 * @param level tree level.
	 */
	public FileCompareEntry(FileCompareEntry parentEntry, File[] files, int level) {
		super(files);

		this.parentEntry = parentEntry;

		sizes = new long[files.length];

		this.level = level;
	}

	/**
	 * Gets tree level (number of parents).
	 *
	 * @return tree level.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Calculates and sets tree level (number of parents).
	 */
	protected void calculateLevel() {
		// Counts ancestors: a root gives 0 and a grandchild gives 2.
		int i = 0;
		FileCompareEntry entry = parentEntry;
		while (entry != null) {
			i++;
			entry = entry.parentEntry;
		}

		level = i;
	}

	/**
	 * Updates status (entire tree).
	 */
	public void updateEntryStatus() {
		updateEntryStatus(false);
	}

	/**
	 * Updates status (entire tree).
	 *
	 * @param statusChanged indicates whether parent node should be updated (definitive status change).
	 */
	public void updateEntryStatus(boolean statusChanged) {
		// Remember old status
		byte[] oldStatus = new byte[status.length];
		for (int i = 0; i < oldStatus.length; i++) {
			oldStatus[i] = status[i];
		}

		// Directory entries sum their children's sizes per source and merge their children's
		// statuses per column.
		if (children != null) {
			// Update sizes
			long[] newSizes = new long[data.length];
			for (int i = 0; i < data.length; i++) {
				newSizes[i] = 0;
			}
			for (FileCompareEntry e : children) {
				for (int i = 0; i < data.length; i++) {
					newSizes[i] += e.sizes[i];
				}
			}
			for (int i = 0; i < data.length; i++) {
				if (sizes[i] != newSizes[i]) {
					sizes[i] = newSizes[i];
					statusChanged = true;
				}
			}

			// Update status based on child status
			for (int i = 0; i < status.length; i++) {
				// Assumes at least one child; an empty children array fails here.
				status[i] = children[0].status[i];
			}
			if (children.length > 1) {
				for (int j = 1; j < children.length; j++) {
					for (int i = 0; i < status.length; i++) {
						// Merge per column: DIFFERENT absorbs everything, EQUAL leaves the other
						// value, and GREATER mixed with LESS gives DIFFERENT. Children EQUAL,
						// GREATER, EQUAL give GREATER; children GREATER, LESS give DIFFERENT.
						if (status[i] != children[j].status[i]) {
							byte s = status[i];
							byte c = children[j].status[i];
							if (c == DIFFERENT) {
								status[i] = DIFFERENT;
							} else if (c == LESS) {
								if (s == EQUAL) {
									status[i] = c;
								} else {
									status[i] = DIFFERENT;
								}
							} else if (c == GREATER) {
								if ((s != DIFFERENT) && (s != LESS)) {
									status[i] = c;
								} else {
									status[i] = DIFFERENT;
								}
							} else if (c == EQUAL) {
								if (s == DIFFERENT) {
									status[i] = s;
								} else if (s == GREATER) {
									status[i] = s;
								} else {
									status[i] = LESS;
								}
							}
						}
					}
				}
			}
		} else {
			// A leaf called with statusChanged already true skips its own comparison.
			if (!statusChanged) {
				super.updateEntryStatus();
			}
		}

		// Update sizes
		for (int i = 0; i < data.length; i++) {
			// Only regular files report a length; directories keep the child sums from above, and
			// a missing file keeps its previous size.
			if (data[i].isFile()) {
				long size = data[i].length();
				if (sizes[i] != size) {
					statusChanged = true;
					sizes[i] = size;
				}
			}
		}

		// Compare old and new status
		int i = 0;
		// Only the first data.length status slots are compared, so status must be at least that
		// long.
		while ((i < data.length) && (oldStatus[i] == status[i])) {
			i++;
		}
		if (i < data.length) {
			statusChanged = true;
		}

		// Propagate update to parent
		if (statusChanged && (parentEntry != null)) {
			notifyEntryChanged(getIndex());
			parentEntry.updateEntryStatus();
		}
	}

	/**
	 * Sends notification that underlying data changed.
	 */
	public void notifyEntryChanged() {
		notifyEntryChanged(getIndex());
	}

	/**
	 * Sends notification that underlying data changed.
	 * Note that the row index is passed as parameter (because in case of filtered/sorted
	 * views, values have to be converted to view indices before passed to view).
	 *
	 * @param index entry index.
	 */
	protected void notifyEntryChanged(int index) {
		// An index below zero (not yet placed in a model) stops the notification.
		if ((parentEntry != null) && (index >= 0)) {
			parentEntry.notifyEntryChanged(index);
		}
	}

	/**
	 * Sends notification that this entry is beeing processed (compared).
	 */
	protected void notifyEntryBeingProcessed() {
		notifyEntryBeingProcessed(getIndex());
	}

	/**
	 * Sends notification that this entry is beeing processed (compared).
	 * Notification is sent to entire chain of parent entries up to the root of tree.
	 * This way, the root entry can traverse model and show some progress.
	 */
	protected void notifyEntryBeingProcessed(int index) {
		if ((parentEntry != null) && (index >= 0)) {
			parentEntry.notifyEntryBeingProcessed(index);
		}
	}

	/**
	 * Indicates whether this entry has children.
	 *
	 * @return <code>true</code> when children are present.
	 */
	public boolean hasChildren() {
		return children != null;
	}

	/**
	 * Gets list of children entries for this entry.
	 *
	 * @return children array (<code>null</code> when no children exist).
	 */
	public FileCompareEntry[] getChildren() {
		return children;
	}

	/**
	 * Gets index of this entry inside model
	 *
	 * @return row index of this entry.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Get size of file in one of input sources.
	 *
	 * @param column column number.
	 * @return size in bytes.
	 */
	public long getSize(int column) {
		return sizes[column];
	}

	/**
	 * Get sizes of all the inputs.
	 *
	 * @return sizes for all sources.
	 */
	public long[] getSizes() {
		return sizes;
	}

	/**
	 * Gets parent entry.
	 *
	 * @return parent entry.
	 */
	public FileCompareEntry getParent() {
		return parentEntry;
	}

	/**
	 * Compares two files by existence, type, modification time and size.
	 */
	public byte compare(File left, File right) {
		// Checks, in order: identity, existence, directory or file, modification time, length.
		// GREATER means left exists, is the directory, is newer, or is longer. Two directories
		// always give EQUAL. With equal times, 10 bytes against 20 gives LESS.
		if (left == right) {
			return EQUAL;
		} else {
			if (left.exists() == right.exists()) {
				if (left.isDirectory() == right.isDirectory()) {
					if (left.isDirectory()) {
						// Both are directories
						return EQUAL;
					} else {
						// Both are files
						if (left.lastModified() == right.lastModified()) {
							if (left.length() == right.length()) {
								return EQUAL;
							} else if (left.length() > right.length()) {
								return GREATER;
							} else {
								return LESS;
							}
						} else if (left.lastModified() > right.lastModified()) {
							return GREATER;
						} else {
							return LESS;
						}
					}
				} else {
					// One is Directory, other is file
					if (left.isDirectory()) {
						return GREATER;
					} else {
						return LESS;
					}					
				}
			} else {
				// One is there, other is not
				if (left.exists()) {
					return GREATER;
				} else {
					return LESS;
				}
			}
		}
	}

}
