package org.evlato.aequo;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Simple adapter between the compare model and the list model.
 * 
 * <p>
 * Can be used for JList as a ListModel that doesn't need to be changed
 * alongside the data.
 *
 */
public class ListModelAdapter implements ListModel, ListDataListener {

	protected final CompareModel<?, ?> model;
	
	protected ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();
	
	public ListModelAdapter(CompareModel<?, ?> compareModel) {
		model = compareModel;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return model.getSize();
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
		// The adapter subscribes to the compare model only while it has at least one listener of
		// its own, so an unused adapter holds no registration there.
		listeners.add(l);
		if (listeners.size() == 1) {
			model.addListDataListener(this);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
		// Removing a listener that was never added still leaves the list empty, which is harmless
		// because removal from the model does nothing if the adapter is not registered.
		if (listeners.size() == 0) {
			model.removeListDataListener(this);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
	 */
	public void contentsChanged(ListDataEvent e) {
		// Model events are passed on unchanged, so their source is the compare model, not this
		// adapter.
		for(ListDataListener listener : listeners) {
			listener.contentsChanged(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
	 */
	public void intervalAdded(ListDataEvent e) {
		for(ListDataListener listener : listeners) {
			listener.intervalAdded(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
	 */
	public void intervalRemoved(ListDataEvent e) {
		for(ListDataListener listener : listeners) {
			listener.intervalRemoved(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return model.getElementAt(index);
	}
	
	
}
