package org.evlato.aequo.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.evlato.aequo.CompareModel;
import org.evlato.aequo.util.filters.Filter;

/**
 * <p>FilesModel maintains both file trees.
 * It is a FileCompareEntry with the two root directories as its data.
 */
public class FilesModel extends FileCompareEntry implements TableModel, CompareModel<File, FileCompareEntry> {

	protected ArrayList<TableModelListener> tableListeners = new ArrayList<TableModelListener>();
	protected ArrayList<ListDataListener> listListeners = new ArrayList<ListDataListener>();
	protected ArrayList<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();
	
	protected List<FileCompareEntry> visibleEntries = new ArrayList<FileCompareEntry>();
	
	/** How many more row insertions or removals may shift the selection in the current event. */
	protected int selectionShifts;

	/**
	 * Both tables share this selection and each shifts it for every inserted or removed row: only
	 * the first shift of an event is made.
	 */
	protected DefaultListSelectionModel selectionModel = new DefaultListSelectionModel() {
		public void insertIndexInterval(int index, int length, boolean before) {
			if (selectionShifts-- > 0) {
				super.insertIndexInterval(index, length, before);
				// New rows come unselected, whatever the row beside them; anchor and lead stay.
				int anchor = getAnchorSelectionIndex();
				int lead = getLeadSelectionIndex();
				int first = before ? index : index + 1;
				removeSelectionInterval(first, first + length - 1);
				setAnchorSelectionIndex(anchor);
				moveLeadSelectionIndex(lead);
			}
		}

		public void removeIndexInterval(int index0, int index1) {
			if (selectionShifts-- > 0) {
				super.removeIndexInterval(index0, index1);
			}
		}
	};

	private final static boolean SLOWDOWN_FOR_DEBUG = false;
	
	protected Filter filter;
	
	protected boolean expandDifferences = true;
	
	public FilesModel(File leftDir, File rightDir) {
		super(null, new File[]{leftDir, rightDir});
		filter = new Filter();
	}
	
	public FilesModel(File leftDir, File rightDir, Filter filter) {
		super(null, new File[]{leftDir, rightDir});
		this.filter = filter;
	}

	public File getLeftFile() {
		return data[0];
	}

	public File getRightFile() {
		return data[1];
	}
	
	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public boolean isExpandDifferences() {
		return expandDifferences;
	}

	public void setExpandDifferences(boolean expandDifferences) {
		this.expandDifferences = expandDifferences;
	}

	/**
	 * Refresh the whole tree
	 */
	public void refresh() {
		int oldSize;
		synchronized (visibleEntries) {
			oldSize = visibleEntries.size();
			visibleEntries.clear();
		}
		// The tree is rebuilt from the two current roots; the old rows go with their selection.
		children = null;
		selectionModel.clearSelection();
		if (oldSize > 0) {
			fireChange(TableModelEvent.DELETE, 0, oldSize - 1);
		}
		// The root's direct children are refreshed without recursion, marked, and expanded before
		// the deeper levels are scanned, so the top level shows first; each child is then
		// refreshed at level 2 recursively.
		refresh(this, 1, false);
		if (children != null) {
			for (FileCompareEntry e : children) {
				e.updateEntryStatus();
			}
			expand(this);
		}
		if (children != null) {
			for (FileCompareEntry e : children) {
				refresh(e, 2, true);
			}
		}
		notifyRefreshListeners(null);
	}
	
	/**
	 * This method refreshes specified entries and its subentries.
	 * It looks for inconsistencies in entries and marks them accordingly 
	 * (set left or right status)
	 * 
	 * @param entry entry to be refreshed
	 * @param level tree level  of entry
	 */
	public void refresh(FileCompareEntry entry, int level, boolean recursively) {
		refreshRecursively(entry, level, recursively);
		// Any entry with a changed child is expanded, so differences are shown without user
		// action.
		if (expandDifferences && entry.hasChildren()) {
			expandChangedRecursively(entry);
		}
		notifyRefreshListeners(null);
	}

	protected void expandChangedRecursively(FileCompareEntry entry) {
		boolean dontExpand = true;
		for (int i = 0; dontExpand && i < entry.children.length; i++) {
			// A status other than EQUAL on side 0 counts as a difference.
			if (entry.children[i].getStatus(0) != EQUAL) {
				dontExpand = false;
			}
		}
		if (!dontExpand) {
			expand(entry);
		}
		for (FileCompareEntry e: entry.children) {
			if (e.hasChildren()) {
				expandChangedRecursively(e);
			}
		}
	}

	protected void refreshRecursively(final FileCompareEntry entry, int level, boolean recursively) {
		boolean hasChanges = false;
		Map<String, FileCompareEntry> entries = new HashMap<String, FileCompareEntry>();
		// first find existing
		if (entry.children != null) {
			for (FileCompareEntry e : entry.children) {
				File[] files = e.getData();
				for (File f : files) {
					if (f != null) {
						entries.put(f.getName(), e);
						break;
					}
				}
			}
		}

		// now list files and find new
		File[] files = entry.getData();
		for (File dir : files) {
			if (dir.exists() && dir.isDirectory()) {
				File[] fs = null;
				if (filter.isEmpty()) {
					fs = dir.listFiles();
				} else {
					fs = dir.listFiles(new FileFilter() {
						// Names matching the filter pattern are excluded from the listing.
						protected Pattern p = filter.getRegExpPattern();
						public boolean accept(File pathname) {
							return !p.matcher(pathname.getName()).matches();
						}
					});
				}
				if (fs != null && fs.length > 0) {
					for (File f : fs) {
						String name = f.getName();
						FileCompareEntry e = entries.get(name);
						// Fallback when the map missed: it compares only the first side's file
						// name, because the map was keyed by the first non-null file and could
						// differ.
						if (e == null && entry.children != null) {
							for (int i = 0; i < entry.children.length && e == null; i++) {
								if (name.equals( entry.children[i].getData(0).getName())) {
									e = entry.children[i];
								}
							}
						}
						if (e == null) {
							// A new entry gets one file per side, all with the same name, even if
							// that file exists on only one side.
							File[] nfs = new File[files.length];
							for (int i = 0; i < nfs.length; i++) nfs[i] = new File(files[i], name);
							e = new FileCompareEntry(entry, nfs, level);
							hasChanges = true;
							entries.put(name, e);
						} else {
							boolean empty = true;
							File[] dfs = e.getData();
							for (int i = 0; empty && i < dfs.length; i++) {
								if (dfs[i].exists()) {
									empty = false;
								}
							}
							// An existing entry whose files are gone on every side is dropped from
							// the map here; the same check runs again below for entries never seen
							// in the listings.
							if (empty) {
								entries.remove(e.getData(0).getName());
								hasChanges = true;
							}
						}
					}
				}
			}
		}
		
		// now, find and remove nonexisting
		Iterator<FileCompareEntry> it = entries.values().iterator();
		while (it.hasNext()) {
			FileCompareEntry e = it.next();
			boolean notExist = true;
			File[] fs = e.getData();
			for (int i = 0; notExist && i < fs.length; i++) {
				if (fs[i].exists()) {
					notExist = false;
				}
			}
			if (notExist) {
				it.remove();
				hasChanges = true;
			}
		}
		// Children are rebuilt only when something was added or removed; if every file vanished
		// the entry is left with no children and no size, as a new scan finds it. Every child is
		// refreshed again when recursive, so files changed in place are compared again.
		if (hasChanges && entries.size() > 0) {
			notifyRefreshListeners(entry);
			entry.children = new FileCompareEntry[entries.size()];
			Set<String> set = entries.keySet();
			String[] names = new String[set.size()];
			names = set.toArray(names);
			// Children are kept sorted by name, which refreshVisible and expand rely on when
			// matching rows to children.
			Arrays.sort(names);
			int i = 0;
			for (String name : names) {
				entry.children[i] = entries.get(name);
				i++;
			}
		} else if (hasChanges) {
			entry.children = null;
			Arrays.fill(entry.sizes, 0);
		}
		if (recursively && entry.children != null) {
			for (FileCompareEntry e : entry.children) {
				refreshRecursively(e, level + 1, true);
			}
		}
		refreshVisible(entry, entries);
		entry.updateEntryStatus();
	}
	
	/**
	 * This method removes files currently matching the filter.
	 */
	public void filterOut() {
		Pattern p = getFilter().getRegExpPattern();
		filterOut(this, p);
	}
	
	protected void filterOut(FileCompareEntry entry, Pattern p) {
		FileCompareEntry[] children = entry.getChildren();
		if (children != null && children.length > 0) {
			int first = Integer.MAX_VALUE;
			int last = -1;
			boolean removed = false;
			ArrayList<FileCompareEntry> newChildren = new ArrayList<FileCompareEntry>(children.length);
			ArrayList<FileCompareEntry> removedChildren = new ArrayList<FileCompareEntry>();
			for (int i = 0; i < children.length; i++) {
				FileCompareEntry c = children[i];
				// The pattern is matched against the first side's file name only.
				if (p.matcher(c.getData(0).getName()).matches()) {
					removed = true;
					// Only visible children (index >= 0) have rows to remove; hidden matches are
					// simply dropped from the children array.
					if (c.index >= 0) {
						removedChildren.add(c);
						if (c.index < first) {
							first = c.index;
						}
					}
				} else {
					newChildren.add(c);
				}
			}
			if (removed) {
				if (removedChildren.size() > 0) {
					FileCompareEntry lastEntry = removedChildren.get(removedChildren.size() - 1);
					// The last visible row in the removed range is the deepest visible descendant
					// of the last removed child.
					last = findMax(lastEntry);
				}
				FileCompareEntry[] nc = new FileCompareEntry[newChildren.size()];
				nc = newChildren.toArray(nc);
				entry.children = nc;
			}
			children = entry.getChildren();
			for (FileCompareEntry c : children) {
				if (c.hasChildren()) {
					filterOut(c, p);
				}
			}
			
			if (removed && last >= 0) {
				synchronized(visibleEntries) {
					// Rows are removed from the highest index down, so the indexes of rows not yet
					// removed are still valid.
					for (int i = removedChildren.size() - 1; i >= 0; i--) {
						FileCompareEntry e = removedChildren.get(i);
						if (e.index >= 0) {
							collapse(e);
							visibleEntries.remove(e.index);
						}
					}
				}
				renumber(entry);
				// A removal is fired only when a visible row was removed.
				fireChange(TableModelEvent.DELETE, first, last);
			}
		}
	}
	
	
	/**
	 * Returns true if given entry is expanded in tree
	 * @param entry entry to check
	 * @return whether entry is expanded
	 */
	public boolean isExpanded(FileCompareEntry entry) {
		// Expansion is inferred from the first child having a row index, so every child of an
		// expanded entry must be visible.
		return entry.hasChildren() && entry.getChildren()[0].getIndex() >=0 ;
	}
	
	/**
	 * Returns true if given entry isn't expanded in tree
	 * @param entry entry to check
	 * @return whether entry is collapsed
	 */
	public boolean isCollapsed(FileCompareEntry entry) {
		return !entry.hasChildren() || 
			entry.hasChildren() && entry.getChildren()[0].getIndex() ==-1 ;
	}
	
	/**
	 * Method called from refresh method of entry to be processed and its existing and new children.
	 * It is used to adjust rows changes in JList and JTable. 
	 * Basically it just scrolls down local part of rows and removes existing children that aren't 
	 * in newEntriesMap and adds new children from newEntriesMap that aren't in list nor table.
	 *  
	 * @param entry parent entry which we are investigating
	 * @param newEntriesMap map of new entries, indexed by name for fast and easy searching.
	 */
	public void refreshVisible(FileCompareEntry entry, Map<String, FileCompareEntry> newEntriesMap) {
		// Only a visible entry or the root (level 0) has rows to adjust; a hidden entry's children
		// have no rows.
		if (entry.getIndex() >=0 || entry.getLevel() == 0) {
			// Rows removed, at their indexes once the earlier removals are done, then rows added,
			// at their final indexes: told in this order, the listeners' rows never pass the model's.
			List<Integer> removedRows = new ArrayList<Integer>();
			List<Integer> addedRows = new ArrayList<Integer>();
			int level = entry.getLevel() + 1;
			FileCompareEntry[] children = entry.getChildren();
			int i = entry.getIndex() + 1;
			int p = 0;
			boolean loop = true;
			synchronized(visibleEntries) {
				while (loop) {
					if (i < visibleEntries.size()) {
						FileCompareEntry e = visibleEntries.get(i);
						if (e.getLevel() == level) {
							// A child row is dropped when it is no longer among the new entries; i
							// stays the same because the following row moves into this slot.
							if (!newEntriesMap.containsValue(e)) {
								// This entry isn't in newEntriesMap list, so delete it,
								// but the next entry will move on its place, so don't change i as we may
								// be adding instead
								visibleEntries.remove(i);
								removedRows.add(i - addedRows.size());
								// The rows of its expanded subtree go with it.
								while (i < visibleEntries.size() && visibleEntries.get(i).getLevel() > level) {
									visibleEntries.remove(i);
									removedRows.add(i - addedRows.size());
								}
							} else {
								// Rows and children are walked in step: if the row at i is not the
								// next child in sorted order, that child is inserted before it,
								// which keeps visible rows in the same order as children.
								FileCompareEntry f = children[p];
								if (e != f) {
									visibleEntries.add(i, f);
									addedRows.add(i);
									i++;
								} else {
									i++;
								}
								p++;
							}
						} else if (e.getLevel() > level) {
							// A row of an expanded child's subtree stays where it is.
							i++;
						} else {
							if (children != null) {
								if (p >= children.length) {
									loop = false;
								} else {
									FileCompareEntry f = children[p];
									visibleEntries.add(i, f);
									addedRows.add(i);
									i++;
									p++;
								}
							} else {
								loop = false;
							}
						}
					} else {
						if (children != null && p < children.length) {
							FileCompareEntry e = children[p];
							visibleEntries.add(e);
							addedRows.add(i);
							p++;
							if (p >= children.length) {
								loop = false;
							}
							i++;
						} else {
							loop = false;
						}
					}
				}
				if (addedRows.size() + removedRows.size() > 0) {
					renumber(entry);
				}
			}
			for (int row : removedRows) {
				fireChange(TableModelEvent.DELETE, row, row);
			}
			for (int row : addedRows) {
				fireChange(TableModelEvent.INSERT, row, row);
			}

		}
	}
	
	/**
	 * The method makes entry visible by expanding all its
	 * parent entries.
	 * 
	 * @param entry entry to be made visible
	 */
	public void makeVisible(FileCompareEntry entry) {
		if (entry.index < 0) {
			FileCompareEntry parent = entry.getParent();
			// Ancestors are expanded from the top down, so each parent already has a row when its
			// children are inserted; the model itself (the root) is never expanded through this
			// path.
			if (parent.index < 0 && parent != this) {
				makeVisible(parent);
			}
			expand(parent);
		}
	}
	
	public void expand(FileCompareEntry entry) {
		if (entry.children != null) {
			int first = -1;
			int inserted = 0;
			synchronized (visibleEntries) {
				int i = entry.index + 1;
				int level = entry.getLevel() + 1;
				for (FileCompareEntry e : entry.children) {
					// A child already at its expected row is left in place; otherwise it is
					// inserted, so calling expand again on an expanded entry adds no duplicate
					// rows.
					if (visibleEntries.size() <= i || visibleEntries.get(i) != e) {
						visibleEntries.add(i, e);
						if (first < 0) {
							first = i;
						}
						inserted++;
					}
					i++;
					// The rows of an expanded child's subtree are passed over.
					while (visibleEntries.size() > i && visibleEntries.get(i).getLevel() > level) {
						i++;
					}
				}
				// Rows at the child level that follow the expanded block are stale and are
				// removed.
				if (visibleEntries.size() > i) {
					FileCompareEntry e = visibleEntries.get(i);
					while (e != null && e.getLevel() == level) {
						visibleEntries.remove(i);
						if (visibleEntries.size() > i) {
							e = visibleEntries.get(i);
						} else {
							e = null;
						}
					}
				}

				renumber(entry);
			}
			if (inserted > 0) {
				fireChange(TableModelEvent.INSERT, first, first + inserted - 1);
			}
		}
	}
	
	public void expandAll(FileCompareEntry entry) {
		if (entry.hasChildren()) {
			expand(entry);
			for (FileCompareEntry e : entry.getChildren()) {
				if (e.hasChildren()) {
					expandAll(e);
				}
			}
		}
	}

	public void collapse(FileCompareEntry entry) {
		if (entry.children != null) {
			int first = entry.index + 1;
			int last = 0;
			boolean notifyChange = false;
			synchronized (visibleEntries) {
				if (first < visibleEntries.size()) {
					int i = first;
					FileCompareEntry e = visibleEntries.get(i);
					// Every deeper row following the entry belongs to its subtree; all of them are
					// marked hidden with index -1 and removed from the end backwards.
					while (e != null && e.level > entry.level) {
						e.index = -1;
						i++;
						if (i < visibleEntries.size()) {
							e = visibleEntries.get(i);
						} else {
							e = null;
						}
					}
					last = i - 1;
					for (i = last; i >= first; i--) {
						visibleEntries.remove(i);
					}
					renumber(entry);
					notifyChange = true;
				}
			}
			if (notifyChange) {
				fireChange(TableModelEvent.DELETE, first, last);
			}
		}
	}
	
	/**
	 * Method removes specified entry from all structures
	 * @param entry entry to be removed
	 */
	public void remove(FileCompareEntry entry) {
		if (entry.index >= 0) {
			// Collapse first so the descendant rows are taken out and renumbered before the
			// entry's own row is removed; entry.index is read only after the collapse.
			collapse(entry);
			int index = entry.index;
			synchronized (visibleEntries) {
				visibleEntries.remove(entry.index);
				FileCompareEntry parent = entry.parentEntry;
				if (parent != null) {
					if (parent.children.length == 1) {
						parent.children = null;
					} else {
						FileCompareEntry[] newChildren = new FileCompareEntry[parent.children.length - 1];
						int j = 0;
						for (int i = 0; i < parent.children.length; i++) {
							if (entry != parent.children[i]) {
								newChildren[j] = parent.children[i];
								j++;
							}
						}
						parent.children = newChildren;
					}
					parent.updateEntryStatus();
				}

				// the entry that moved into the removed slot must be renumbered too
				entry.index = index - 1;
				renumber(entry);
				entry.index = -1;
			}
			fireChange(TableModelEvent.DELETE, index, index);
		}
	}
	
	protected int findMax(FileCompareEntry entry) {
		if (entry.hasChildren()) {
			FileCompareEntry[] children = entry.getChildren();
			for (int i = children.length - 1; i >= 0; i--) {
				if (children[i].index >= 0) {
					return findMax(children[i]);
				}
			}
		}
		return entry.index;
	}
	
	/**
	 * Must be called with the visibleEntries lock held: it rewrites the index of every row after
	 * the entry, so each entry's index matches its position in the list.
	 */
	protected void renumber(FileCompareEntry entry) {
		for (int i = entry.index + 1; i < visibleEntries.size(); i++) {
			visibleEntries.get(i).index = i;
		}
	}

	public void addRefreshListener(RefreshListener refreshListener) {
		refreshListeners.add(refreshListener);
	}

	public void removeRefreshListener(RefreshListener refreshListener) {
		refreshListeners.remove(refreshListener);
	}

	protected void notifyRefreshListeners(FileCompareEntry entry) {
		for (RefreshListener refreshListener : refreshListeners) {
			refreshListener.currentlyProcessing(entry);
		}
	}

	public FileCompareEntry get(int index) {
		synchronized (visibleEntries) {
			return visibleEntries.get(index);
		}
	}

	/* 
	 * ListModel methods
	 */

	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}
	
	public void addListDataListener(ListDataListener l) {
		listListeners.add(l);
	}

	public void removeListDataListener(ListDataListener l) {
		listListeners.remove(l);
	}
	
	public synchronized Object getElementAt(int index) {
		synchronized(visibleEntries) {
			return visibleEntries.get(index);
		}
	}

	public synchronized int getSize() {
		synchronized(visibleEntries) {
			return visibleEntries.size();
		}
	}

	/*
	 * 	TableModel methods
	 */
	
	public void addTableModelListener(TableModelListener l) {
		tableListeners.add(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		tableListeners.remove(l);
	}

	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex < 3) {
			return FileCompareEntry.class;
		} else {
			return null;
		}
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "Name";
		} else if (columnIndex == 1) {
			return "Size";
		} else if (columnIndex == 2) {
			return "Modified";
		} else {
			return null;
		}
	}

	public synchronized int getRowCount() {
		synchronized(visibleEntries) {
			return visibleEntries.size();
		}
	}

	public synchronized Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex < 3) {
			synchronized (visibleEntries) {
				return visibleEntries.get(rowIndex);
			}
		} else {
			return null;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
	}
	
	
	/*
	 * Listener firing stuff
	 */
	
	protected void contentsChanged(FileCompareEntry entry) {
		fireChange(
				TableModelEvent.UPDATE,
				entry.index, entry.index
				);
	}
	
	protected void intervalAdded(FileCompareEntry entry) {
		fireChange(
				TableModelEvent.INSERT,
				entry.index, entry.index
				);
	}
	
	protected void intervalRemoved(FileCompareEntry entry) {
		fireChange(
				TableModelEvent.DELETE,
				entry.index, entry.index
				);
	}
	
	public void notifyOfChange(int start, int end) {
		fireChange(TableModelEvent.UPDATE, start, end);
	}

	public void notifyOfRemoved(int start, int end) {
		fireChange(TableModelEvent.DELETE, start, end);
	}	

	public void notifyOfInserted(int start, int end) {
		fireChange(TableModelEvent.INSERT, start, end);
	}	
	
	/**
	 * Notifies table and list listeners.
	 * @param type TableModelEvent.UPDATE, INSERT or DELETE for changed, inserted or deleted rows
	 */
	protected void fireChange(int type, int start, int end) {
		selectionShifts = 1;
		if (tableListeners.size() > 0) {
			TableModelEvent event = new TableModelEvent(this, start, end, TableModelEvent.ALL_COLUMNS, type);
			for (TableModelListener listener : tableListeners) {
				listener.tableChanged(event);
			}
		}
		if (listListeners.size() > 0) {
			ListDataEvent event = null;
			if (type == TableModelEvent.UPDATE) {
				event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, start, end);
			} else if (type == TableModelEvent.INSERT) {
    			event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, start, end);
			} else if (type == TableModelEvent.DELETE) {
    			event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, start, end);
			}
    		for (ListDataListener listener : listListeners) {
    			if (type == TableModelEvent.UPDATE) {
        			listener.contentsChanged(event);
    			} else if (type == TableModelEvent.INSERT) {
        			listener.intervalAdded(event);
    			} else if (type == TableModelEvent.DELETE) {
        			listener.intervalRemoved(event);
    			}
        	}			
		}
	}	
	
	public interface RefreshListener {
		public void currentlyProcessing(FileCompareEntry entry);
	}

	@Override
	protected void notifyEntryChanged(int index) {
		// Single-row changes go through the background batcher rather than firing right away.
		delayedEventThread.notifyOfChange(index);
	}
	
	/**
	 * Collects changed row indexes and reports them in batches.
	 */
	protected DelayedEventThread delayedEventThread = new DelayedEventThread(); 
	
	protected class DelayedEventThread implements Runnable {
		protected Set<Integer> indexes = new HashSet<Integer>();
		boolean triggered = false;
		protected Thread thread = new Thread(this);

		public DelayedEventThread() {
			thread.setDaemon(true);
			thread.start();
		}
		
		public synchronized void notifyOfChange(int index) {
			indexes.add(index);
			if (!triggered) {
				triggered = true;
				notify();
			}
		}
		
		/**
		 * The whole loop holds this object's monitor; wait() releases it so notifyOfChange can add
		 * indexes meanwhile, which is why the set needs no other lock.
		 */
		public synchronized void run() {
			while (true) {
				if (!triggered) {
					try {
						wait();
					} catch (InterruptedException ignore) {
					}
					continue;
				}
				try {
					// Coalescing window: after the first change is triggered, further indexes that
					// arrive during the next 300 ms are added to the same batch, since wait
					// releases the monitor.
					wait(300);
				} catch (InterruptedException ignore) {
				}
				// Each batch reports every collected index as its own one-row change event, on the
				// Swing event thread.
				final Integer[] batch = indexes.toArray(new Integer[indexes.size()]);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (int index:batch) {
							FilesModel.this.notifyOfChange(index,index);
						}
					}
				});
				indexes.clear();
				triggered = false;
			}
		}
		
	}

}
