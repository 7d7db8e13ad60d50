package org.evlato.aequo;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * A compare model is the base of model to display comparision.
 * 
 * This is simple list model, but additionally to selection model gives access to
 * compare entries that can be used to get and set an actual data.
 * 
 * @param <T> the type of the data this model is referrring to
 * @param <CompareEntryType> a compare entry 
 */
public interface CompareModel<T, CompareEntryType extends CompareEntry<T>>
	extends ListModel {

	
	/**
	 * Returns a selection model used.
	 * 
	 * @return selection model used
	 */
	public ListSelectionModel getSelectionModel();

	/**
	 * Returns a compare entry at the index.
	 * 
	 * @param index of the value
	 * @return compare entry at given index
	 */
	public CompareEntryType get(int index);
	
}
