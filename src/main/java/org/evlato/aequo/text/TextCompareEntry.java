package org.evlato.aequo.text;

import org.evlato.aequo.DefaultCompareEntry;
import org.evlato.aequo.util.StringUtils;

/**
 * Compare entry for text files. It gives some special support for line numbers.
 *  
 *
 */
public class TextCompareEntry extends DefaultCompareEntry<String> {

    /**
     * Line numbers
     */
    protected int[] lineNumbers;

    /**
     * Constructor.
     * 
     * @param data data
     * @param lineNumbers line numbers
     */
    public TextCompareEntry(String[] data, int[] lineNumbers) {
        super(data);
        this.lineNumbers = lineNumbers;
    }

    /**
     * Gets line number.
     * 
     * @param column
     * @return line number in the original file
     */
    public int getLineNumber(int column) {
        // Indexed by column, as for the data. No bounds check, so an out of range column throws.
        return lineNumbers[column];
    }

    /**
     * Gets line numbers;
     * 
     * @return line numbers
     */
    public int[] getLineNumbers() {
        // Returns the internal array; changes made through it alter this entry.
        return lineNumbers;
    }
    
    /**
     * Sets line number.
     * 
     * @param column column number
     * @param lineNumber line number
     */
    public void setLineNumber(int column, int lineNumber) {
         lineNumbers[column] = lineNumber; 
    }

    /**
     * Updates status. Besides default updates,
     * this method performs a collapsed identical test as well.
     */
    @Override
    public void updateEntryStatus() {
        // Status per side: EQUAL, SIMILAR when equal once whitespace is collapsed, DIFFERENT, and
        // EMPTY on the side facing a missing line.
        String l = getData(0);
        String r = getData(1);
        // Reference equality also covers both sides being null, which counts as equal.
        if (l == r) {
            status[0] = EQUAL;
            status[1] = EQUAL;
        } else if (l != null && r != null) {
            if (l.equals(r)) {
                status[0] = EQUAL;
                status[1] = EQUAL;
            } else {
                // Only reached when the exact text differs, so SIMILAR always means a
                // whitespace-only difference.
                l = StringUtils.collapseWhitespace(l);
                r = StringUtils.collapseWhitespace(r);
                if (l.equals(r)) {
                    status[0] = SIMILAR;
                    status[1] = SIMILAR;
                } else {
                    status[0] = DIFFERENT;
                    status[1] = DIFFERENT;
                }
            }
        } else if (l == null) {
            status[0] = EMPTY;
            status[1] = DIFFERENT;
        } else {
            status[0] = DIFFERENT;
            status[1] = EMPTY;
        }
    }
}
