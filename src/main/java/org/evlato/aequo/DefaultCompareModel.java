package org.evlato.aequo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Default implementation of {@link CompareModel}.
 * 
 * @param <T> the type
  * @param <CompareEntryType> compare entry type
 */
public class DefaultCompareModel<T, CompareEntryType extends CompareEntry<T>>
	implements CompareModel<T, CompareEntryType> {

	/**
	 * All entries.
	 */
	protected List<CompareEntryType> entries;
	
	/**
	 * List listeners.
	 */
	protected ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();
	
	/**
	 * Selection model for this model.
	 */
	protected DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();

	/**
	 * Width of the model (for each entry) of possible values for comparision.
	 */
	protected int width;
	
	/**
	 * Creates a model of given width.
	 */
	public DefaultCompareModel(int width) {
		this.width = width;
		entries = new ArrayList<CompareEntryType>();
	}

	/**
	 * Creates a model out of given collection of entries.
	 * 
	 * @param entries collection of entires the model created form
	 * @throws IllegalArgumentException all entries must be of the same width
	 */
	public DefaultCompareModel(List<CompareEntryType> entries) {
		// The list is kept as given, so later adds and removes go straight into the caller's list.
		this.entries = entries;
		if (entries.size() == 0) {
			throw new IllegalArgumentException("Supplied list must not be empty");
		}
		// The first entry sets the width, and every entry, the first included, is checked against
		// it.
		width = entries.get(0).getData().length;
		ensureWidth(entries);
	}
	
	public int getWidth() {
		return width;
	}
	
	/**
	 * Ensures that the entry is of the right value width.
	 * 
	 * @param entry entry to verify
	 * @throws IllegalArgumentException if verifies false
	 */
	protected void ensureWidth(CompareEntryType entry) throws IllegalArgumentException {
		if (entry.getData().length != width) {
			throw new IllegalArgumentException("Not all elements are of the required width; width="+width);
		}
	}


	/**
	 * Ensures that all collection entries are all of the right value width.
	 * @param entries collection of entries to verify
	 * @throws IllegalArgumentException if verification fails
	 */
	protected void ensureWidth(Collection<? extends CompareEntryType> entries) throws IllegalArgumentException {
		for(CompareEntryType entry : entries) {
			if (entry.getData().length != width) {
				throw new IllegalArgumentException("Not all elements are of the required width; width="+width);
			}
		}
	}


	/* (non-Javadoc)
	 * @see org.evlato.aequo.CompareModel#getSelectionModel()
	 */
	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}
	
	public List<CompareEntryType> getAllEntries() {
		return entries;
	}
	
	/**
	 * Any event type other than CONTENTS_CHANGED or INTERVAL_ADDED is sent as a removal.
	 */
	protected static void notifyListeners(Collection<ListDataListener> listeners, ListDataEvent event) {
		if (event.getType() == ListDataEvent.CONTENTS_CHANGED) {
			for(ListDataListener listener : listeners) {
				listener.contentsChanged(event);
			}
		} else if (event.getType() == ListDataEvent.INTERVAL_ADDED) {
			for(ListDataListener listener : listeners) {
				listener.intervalAdded(event);
			}
		} else {
			for(ListDataListener listener : listeners) {
				listener.intervalRemoved(event);
			}
		}
	}
	
	protected void fireContentChangedEvent(int from, int to) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, from, to);
		notifyListeners(listeners, event);
	}

	protected void fireIntervalAddedEvent(int from, int to) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, from, to);
		notifyListeners(listeners, event);
	}

	protected void fireIntervalRemovedEvent(int from, int to) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, from, to);
		notifyListeners(listeners, event);
	}


	/**
	 * This does the same as fireContentChangedEvent but can be called from outside, for example
	 * after an entry's data has been changed in place.
	 */
	public void notifyUpdate(int from, int to) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, from, to);
		notifyListeners(listeners, event);
	}


	/* (non-Javadoc)
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}
	
	
	/**
	 * Returns all entries properties values as a list.
	 * 
	 * @param property to return
	 * @return list of entires listed for the property
	 */
	public List<T> getAsList(int property) {
		// Null values are skipped, so the list can be shorter than the model and its positions
		// need not match entry indexes.
		ArrayList<T> res = new ArrayList<T>();
		for(CompareEntryType entry : entries) {
			T o = entry.getData()[property];
			if (o != null) {
				res.add(o);
			}
		}
		return res;
	}

	/**
	 * Returns subset of entries properties values as a list.
	 * 
	 * @param property to return
	 * @param start first entry to return
	 * @param end last entry to return
	 * @return list of enties listed for the property
	 */
	public List<T> getAsSubList(int property, int start, int end) {
		ArrayList<T> res = new ArrayList<T>();
		// The end index is inclusive: start 2 and end 4 read entries 2, 3 and 4.
		for(int i = start; i <= end; i++) {
			CompareEntryType entry = get(i);
			T o = entry.getData()[property];
			if (o != null) {
				res.add(o);
			}
		}
		return res;
	}

	/**
	 * The addImpl and removeImpl methods change the list without a width check or any event;
	 * listeners are not told.
	 */
	public void addImpl(int index, CompareEntryType entry) {
		entries.add(index, entry);
	}
	
	public boolean addImpl(CompareEntryType entry) {
		return entries.add(entry);
	}
	
	public CompareEntryType removeImpl(int index) {
		return entries.remove(index);
	}
	
	public boolean add(CompareEntryType entry) {
		ensureWidth(entry);
		// The size is read before adding, so it is the index the new entry gets at the end of the
		// list.
		int i = entries.size();
		boolean res = addImpl(entry);
		if (res) {
			fireIntervalAddedEvent(i, i);
		}
		return res; 
	}

	/* (non-Javadoc)
	 * @see org.evlato.aequo.CompareModel#get(int)
	 */
	public CompareEntryType get(int index) {
		return entries.get(index);
	}

	/**
	 * Removes an entry from the model.
	 * 
	 * @return removed entry
	 */
	public CompareEntryType remove(int index) {
		CompareEntryType res = removeImpl(index);
		fireIntervalRemovedEvent(index, index);
		return res;
	}	

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return entries.size();
	}

}
