package org.evlato.aequo;

/**
 * List model adapter that exposes a single column of the compare model.
 * <p>
 * Each element of this list model is the data value at the given column
 * of the corresponding compare entry.
 */
public class ColumnListModelAdapter extends ListModelAdapter {

	/**
	 * Index into each entry's data array; it is not checked here, so a value outside the entry
	 * width fails only when an element is read.
	 */
	protected int column;
	
	/**
	 * Construsts the Model.
	 * @param compareModel Model
	 * @param column index of the column exposed by this model
	 */
	public ColumnListModelAdapter(CompareModel<?, ?> compareModel, int column) {
		super(compareModel);
		this.column = column;
	}


	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.swing.ListModel#getElementAt(int ix)
	 */
	@Override
	public Object getElementAt(int index) {
		return ((CompareEntry<?>)model.getElementAt(index)).getData()[column];
	}


}
