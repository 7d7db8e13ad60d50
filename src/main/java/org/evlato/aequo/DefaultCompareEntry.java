package org.evlato.aequo;

/**
 * A default implementation of a compare entry.
 * 
 * @param <T> the type this entry is referring to
 */
public class DefaultCompareEntry<T> implements CompareEntry<T>{

	/** Array holding all values for comparision, including the origin value. */
	protected T[] data;
	
	/** Status for each value to be compared (again, including the original value). */
	protected byte[] status;
	
	/**
	 * Creates a default compare entry for supplied list of values to compare.
	 * 
	 * @param data list of values to be compared
	 */
	public DefaultCompareEntry(T[] data) {
		// The array is kept, not copied, so later changes by the caller show through; all statuses
		// start at zero, which is EQUAL, until updateEntryStatus runs.
		this.data = data;
		status = new byte[data.length];
	}
	
	/**
	 * Returns supplied data values.
	 * 
	 * @return supplied data values
	 */
	public T[] getData() {
		return data;
	}
	
	/**
	 * Sets new data values.
	 * 
	 * @param data new data values
	 */
	public void setData(T[] data) {
		// The status array is not resized, so the new array must have the same length as the one
		// given to the constructor.
		this.data = data;
		updateEntryStatus();
	}

	/**
	 * Returns a data value at the index.
	 * 
	 * @param index of the value
	 * @return data value
	 */
	public T getData(int index) {
		return data[index];
	}
	
	/**
	 * Sets a data value at the index.
	 * 
	 * @param index of the value
	 * @param newData new data value
	 */
	public void setData(int index, T newData) {
		data[index] = newData;
		updateEntryStatus();
	}
		
	/**
	 * Returns status for the value at index.
	 * 
	 * @param index of the value
	 * @return status for the value
	 */
	public byte getStatus(int index) {
		return status[index];
	}
	
	/**
	 * Sets a status for the value at index.
	 * 
	 * @param index of the value
	 * @param status new status for the value
	 */
	public void setStatus(int index, byte status) {
		this.status[index] = status;
	}

	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o instanceof CompareEntry) {
			@SuppressWarnings("unchecked")
			CompareEntry<T> c = (CompareEntry<T>)o;
			T[] od = c.getData();
			if (od.length != data.length) {
				return false;
			}
			for (int i = 0; i < data.length; i++) {
				// Values are matched by identity, not equals, so two entries holding equal but
				// distinct objects are not equal.
				if (od[i] != data[i]) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		if (data != null) {
			// Built from the values, as equals is, so entries that compare equal hash alike.
			return java.util.Arrays.hashCode(data);
		} else {
			return 0;
		}
	}	
	
	/**
	 * Sets up status of the comparision grid.
	 * 
	 */
	public void updateEntryStatus() {
		// Only two-column entries are handled; any other width throws, so setData fails for such
		// entries.
		if (data.length == 2) {
			byte res = compare(data[0],data[1]);
			// Both columns get the same status, and GREATER and LESS are mirrored, so each column
			// reads relative to the other.
			if (res == EQUAL || res == DIFFERENT) {
				status[0] = res;
				status[1] = res;
			} else if (res == GREATER) {
				status[0] = res;
				status[1] = LESS;
			} else if (res == LESS) {
				status[0] = res;
				status[1] = GREATER;
			} else {
				throw new IllegalStateException("EQUAL, DIFFERENT, LESS or GREATER are only allowed results");
			}
		} else {
			throw new IllegalStateException("Not implemented: Only two arguments can be compared at the moment");
		}
	}
	
	/**
	 * Implementation of the comparision.
	 * 
	 * @param o1 first value
	 * @param o2 second value
	 * @return {@link #EQUAL}, {@link #GREATER}, {@link #LESS} or {@link #DIFFERENT}
	 */
	public byte compare(T o1, T o2) {
		if (o1 == o2) {
			return EQUAL;
		} else if (o1 == null) {
			// A null first value sorts below any non-null value, and a null second value sorts
			// below the first.
			return LESS;
		} else if (o1.equals(o2)) {
			return EQUAL;
		} else if (o2 == null) {
			return GREATER;
		} else if (o1 instanceof Comparable) {
			@SuppressWarnings("unchecked")
			Comparable<T> comp = (Comparable<T>)o1;
			int r = comp.compareTo(o2);
			if (r == 0) {
				return EQUAL;
			} else if (r < 0) {
				return LESS;
			} else {
				return GREATER;
			}
		} else {
			// Unequal values that are not Comparable cannot be ordered.
			return DIFFERENT;
		}
	}
	
}
