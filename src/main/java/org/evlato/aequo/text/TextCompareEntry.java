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
        // Status per side: 0 equal, 3 equal once whitespace is collapsed, -2 differs, 2 on the
        // side facing a missing line.
        String l = getData(0);
        String r = getData(1);
        // Reference equality also covers both sides being null, which counts as equal.
        if (l == r) {
            status[0] = 0;
            status[1] = 0;
        } else if (l != null && r != null) {
            if (l.equals(r)) {
                status[0] = 0;
                status[1] = 0;
            } else {
                // Only reached when the exact text differs, so status 3 always means a
                // whitespace-only difference.
                l = StringUtils.collapseWhitespace(l);
                r = StringUtils.collapseWhitespace(r);
                if (l.equals(r)) {
                    status[0] = 3;
                    status[1] = 3;
                } else {
                    status[0] = -2;
                    status[1] = -2;
                }
            }
        } else if (l == null) {
            status[0] = 2;
            status[1] = -2;
        } else {
            status[0] = -2;
            status[1] = 2;
        }
    }
}
