package org.evlato.aequo;

/**
 * Compare entry encapsulates results from comparision and the data values itself.
 * <p>
 * Each particular value can be individually checked for status relative 
 * to other values. But this class does not help with any undetlying reference list.
 * 
 * @param <T> the type this entry refers to
 */
public interface CompareEntry<T> {
		
	/**
	 * The values are considered equal.
	 */
	public final static byte EQUAL = 0;
	
	/**
	 * Given value is greater than reference.
	 * Use only in the same direction; for different directions use {@link #LESS}.
	 */
	public final static byte GREATER = +1;
	
	/**
	 * Given value is lesser than reference.
	 * Use only in the same direction; for different directions use {@link #GREATER}.
	 */
	public final static byte LESS = -1;
	
	/**
	 * Values are different, but comparation was not possible.
	 */
	public final static byte DIFFERENT = -2;
	
	/**
	 * One of the values is <code>null</code> (or not exists for different reference value)
	 */
	public final static byte EMPTY = 2;
	
	/**
	 * Values are considered similar.
	 * This might be a result of case-insensitive comparison, or spaces
	 * trimming or value "rounding".
	 */
	public final static byte SIMILAR = 3;
	
	/**
	 * Values has been changed, with either one value missing.
	 */
	public final static byte CHANGED = 4;

	/**
	 * Returns all data values.
	 * 
	 * @return all data values
	 */
	public T[] getData();
	
	/**
	 * Returns a data value at index.
	 * @param ix index
	 * @return data value at index
	 */
	public T getData(int ix);
	
	/**
	 * Sets all data values.
	 * 
	 * @param data all data values
	 */
	public void setData(T[] data);

	/**
	 * Sets a data value at index.
	 * 
	 * @param ix index
	 * @param data data value
	 */
	public void setData(int ix, T data);

	/**
	 * Returns a where given value is related to the reference value.
	 * 
	 * @param ix index of the value
	 * @return code (EQUAL, GREATER, LESS, DIFFERENT)
	 */
	public byte getStatus(int ix);
	
}
