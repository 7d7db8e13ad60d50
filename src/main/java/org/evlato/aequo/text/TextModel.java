package org.evlato.aequo.text;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.evlato.aequo.CompareEntry;
import org.evlato.aequo.DefaultCompareModel;
import org.evlato.aequo.file.FileCompareEntry;
import org.incava.util.diff.Diff;
import org.incava.util.diff.Difference;

/**
 * TextModel implements the model for full text two way file comparison
 * 
 * @see TextCompareEntry
 */
public class TextModel extends DefaultCompareModel<String,TextCompareEntry> {

    /** The buffer size for reading */
    public static int BUFFER_SIZE = 10240;

    /** Constant for empty string */
    protected static final String EMPTY_STRING = "";

    /** The file for left column */
    protected File fileLeft;
    /** The file for right column */
    protected File fileRight;

    /** The first difference block number. */
    protected int firstDifferenceBlock;
    /** The last difference block number. */
    protected int lastDifferenceBlock;

    /** The propertyChangeSupport */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /** Flag set when left file is dirty */
    protected boolean leftFileDirty;
    /** Flag set when right file is dirty */
    protected boolean rightFileDirty;

    /** Source file compare model entry */
    protected FileCompareEntry fileEntry;
    
    /**
     * Creates model of two given files.
     * @param leftFile file for left column
     * @param rightFile file for right column
     */
    public TextModel(File leftFile, File rightFile) {
        // Two columns: index 0 is the left file, index 1 the right.
        super(2);
        fileLeft = leftFile;
        fileRight = rightFile;
    }

    /**
     * Creates model of two files.
     * @param fileCompareEntry {@link FileCompareEntry}
     */
    public TextModel(FileCompareEntry fileCompareEntry) {
        // Column 0 and 1 data of the file entry become the left and right files. Keeping the entry
        // lets saves and loads push the new equality status back to it.
        this(fileCompareEntry.getData(0), fileCompareEntry.getData(1));
        fileEntry = fileCompareEntry;
    }

    /**
     * Returns the file name for left column.
     * @return file name
     */
    public File getLeftFile() {
        return fileLeft;
    }

    /**
     * Returns the file name for right column.
     * @return file name
     */
    public File getRightFile() {
        return fileRight;
    }

    /**
     * Returns true when column 0 is dirty
     * @return true when dirty, false otherwise
     */
    public boolean isLeftFileDirty() {
        return leftFileDirty;
    }

    /**
     * Sets left column dirty. 
     * @param leftFileDirty set/unset dirty flag
     */
    public void setLeftFileDirty(boolean leftFileDirty) {
        // Events fire only on an actual change, so listeners see each dirty transition once.
        if(this.leftFileDirty != leftFileDirty) {
            boolean oldValue = this.leftFileDirty;
            this.leftFileDirty = leftFileDirty;
            propertyChangeSupport.firePropertyChange("leftFileDirty", oldValue, leftFileDirty);
        }
    }

    /**
     * Returns true when column 1 is dirty
     * @return true when dirty, false otherwise
     */
    public boolean isRightFileDirty() {
        return rightFileDirty;
    }

    /**
     * Sets right column dirty. 
     * @param rightFileDirty set/unset dirty flag
     */
    public void setRightFileDirty(boolean rightFileDirty) {
        if(this.rightFileDirty != rightFileDirty) {
            boolean oldValue = this.rightFileDirty;
            this.rightFileDirty = rightFileDirty;
            propertyChangeSupport.firePropertyChange("rightFileDirty", oldValue, rightFileDirty);
        }
    }

    /**
     * Sets appropriate column dirty
     * @param column set either column 0 or 1 dirty
     */
    public void setFileDirty(int column) {
        // Any column other than 0 or 1 is ignored.
        if(column == 0) {
            setLeftFileDirty(true);
        } else if(column == 1) {
            setRightFileDirty(true);
        }
    }

    /**
     * Refreshes {@link FileCompareEntry} that is parent of this model (if this model was created from this FileCompareEntry.
     */
    protected void refreshFileEntry() {
        // An empty model leaves the file entry untouched, so two empty files never mark it equal
        // here. The loop stops at the first entry that is not equal in both columns.
        if(getSize() > 0) {
        boolean equals = true;
        for(int i = 0; equals && i < getSize(); i++) {
            CompareEntry<String> entry = get(i);
            equals = entry.getStatus(0) == entry.getStatus(1) && entry.getStatus(0) == CompareEntry.EQUAL;
        }
        if(equals) {
            // Status is written only when it changes, which avoids a redundant updateEntryStatus
            // call.
            if(fileEntry.getStatus(0) != CompareEntry.EQUAL || fileEntry.getStatus(1) != CompareEntry.EQUAL) {
                fileEntry.setStatus(0, CompareEntry.EQUAL);
                fileEntry.setStatus(1, CompareEntry.EQUAL);
                fileEntry.updateEntryStatus(true);
            }
        } else {
            // Files are marked different only if at least one side still reads as equal; other
            // statuses are kept as they are.
            if(fileEntry.getStatus(0) == CompareEntry.EQUAL || fileEntry.getStatus(1) == CompareEntry.EQUAL) {
                fileEntry.setStatus(0, CompareEntry.DIFFERENT);
                fileEntry.setStatus(1, CompareEntry.DIFFERENT);
                fileEntry.updateEntryStatus(true);
            }
        }
        }        
    }

    // -----------------
    // --- Listeners ---
    // -----------------

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    // -------------------------------
    // --- File handling utilities ---
    // -------------------------------

    /**
     * Saves the data of this text compare model to its two files.
     * @throws IOException when anything goes wrong during saving
     */
    public void saveAll() throws IOException {
        // Left is saved first; if it throws, the right file is not written and keeps its dirty
        // flag.
        saveLeft();
        saveRight();
    }

    /**
     * Saves data of column 0 to left file.
     * @throws IOException if an error occurs during saving
     */
    public void saveLeft() throws IOException {
        // A missing file is reported as IllegalArgumentException, not IOException, so callers
        // catching only the declared exception won't see it.
        if(fileLeft == null) {
            throw new IllegalArgumentException("File name is not suppliled");
        }
        List<String> dataLeft = getAsList(0);
        saveFile(fileLeft, dataLeft);
        // The dirty flag is cleared only after saveFile returned without an exception.
        setLeftFileDirty(false);
        if(fileEntry != null) {
            refreshFileEntry();        
        }
    }

    /**
     * Saves data of column 1 to right file. 
     * @throws IOException if an error occurs during saving
     */
    public void saveRight() throws IOException {
        if(fileRight == null) {
            throw new IllegalArgumentException("File name is not suppliled");
        }
        List<String> dataRight = getAsList(1);
        saveFile(fileRight, dataRight);
        setRightFileDirty(false);
        if(fileEntry != null) {
            refreshFileEntry();        
        }
    }

    /**
     * Loads the data from files and reinitializes the model.
     * @throws IOException if anything goes wrong during loading from files
     */
    public void load() throws IOException {
        // A file that does not exist or is not a regular file loads as an empty list, so every
        // line of the other side shows up as one-sided.
        List<String> dataLeft = loadFile(fileLeft);
        List<String> dataRight = loadFile(fileRight);
        // If reading throws, the old entries and dirty flags stay in place, because nothing is
        // changed before both files are read.
        refresh(dataLeft, dataRight);
        setLeftFileDirty(false);
        setRightFileDirty(false);
        if(fileEntry != null) {
            refreshFileEntry();        
        }
    }

    /**
     * Refreshes the model with given two lists
     * @param dataLeft left list
     * @param dataRight right list
     */
    public void refresh(final List<String> dataLeft, final List<String> dataRight) {
        // Existing entries are dropped before the diff, so the model is rebuilt from scratch.
        entries.clear();
        Runnable process = new Runnable() {

            // l and r are cursors into dataLeft and dataRight: the next line of each side not yet
            // turned into an entry.
            int ls = 0;
            int rs = 0;
            int le = 0;
            int re = 0;
            int l = 0;
            int r = 0;
            
            public void run() {
                Diff<String> diff = new Diff<String>(dataLeft, dataRight);
                List<Difference> diffs = diff.diff();
                // Each difference first flushes the lines before its start, then the lines up to
                // its end. The ends are inclusive (-1 for a side with no lines), the targets of
                // progressTo exclusive. After the last difference, the lines left in both lists
                // are flushed.
                for (Difference d : diffs) {
                    rs = d.getAddedStart();
                    ls = d.getDeletedStart();
                    progressTo(ls, rs);
                    re = d.getAddedEnd() + 1;
                    le = d.getDeletedEnd() + 1;
                    progressTo(le, re);
                }
                int s1 = dataLeft.size();
                int s2 = dataRight.size();
                progressTo(s1, s2);
            }

            protected void progressTo(int le, int re) {
                TextCompareEntry entry;
                // Emits entries until both cursors reach their targets. While both sides are
                // behind, lines are paired; once one side is done, the rest are one-sided with
                // null in the other column. Example: l=2, r=2, progressTo(4, 3) adds (left 2,
                // right 2) then (left 3, null). A target at or below its cursor adds nothing for
                // that side.
                while(le > l || re > r) {
                    if(le > l && re > r) {
                        // Line numbers count from 1. The missing side of a one-sided entry carries
                        // the number of its next line.
                        entry = new TextCompareEntry(new String[] { dataLeft.get(l), dataRight.get(r) }, new int[] { l + 1, r + 1 });
                        entry.updateEntryStatus();
                        l++;
                        r++;
                    } else if(le > l) {
                        entry = new TextCompareEntry(new String[] { dataLeft.get(l), null }, new int[] { l + 1, r + 1 });
                        entry.updateEntryStatus();
                        l++;
                    } else {
                        entry = new TextCompareEntry(new String[] { null, dataRight.get(r) }, new int[] { l + 1, r + 1 });
                        entry.updateEntryStatus();
                        r++;
                    }
                    addImpl(entry);
                }                
            }
            
        };
        // Runs synchronously on the calling thread.
        process.run();
    }

    /**
     * Recompares the given range of entries and replaces them with the result.
     * @param start the first entry of the range
     * @param end the last entry of the range, inclusive
     */
    public void refreshRange(final int start, final int end) {
        // The range is cut out, diffed again as two small lists and reinserted at the same
        // position; the rest of the model is untouched.
        Runnable process = new Runnable() {

            int ls = 0;
            int rs = 0;
            int le = 0;
            int re = 0;
            int l = 0;
            int r = 0;
            List<String> dataLeft;
            List<String> dataRight;
            
            public void run() {
                // The column data must be copied before the entries are removed below.
                dataLeft = getAsSubList(0, start, end); 
                dataRight = getAsSubList(1, start, end);
                // Removing from the end keeps the indexes still to be removed valid.
                for(int i = end; i >= start; i--) {
                    removeImpl(i);
                }
                int current = start;
                Diff<String> diff = new Diff<String>(dataLeft, dataRight);
                List<Difference> diffs = diff.diff();
                for (Difference d : diffs) {
                    rs = d.getAddedStart();
                    ls = d.getDeletedStart();
                    current = progressTo(current, ls, rs);
                    // Inclusive ends, exclusive targets, as in refresh.
                    re = d.getAddedEnd() + 1;
                    le = d.getDeletedEnd() + 1;
                    current = progressTo(current, le, re);
                }
                int s1 = dataLeft.size();
                int s2 = dataRight.size();
                current = progressTo(current, s1, s2);

                // refresh line numbers of the rebuilt block, which may be shorter or longer than
                // the original range
                updateLineNumbers(start, current - 1);
 
                // The rebuilt entries become the selection; their count may differ from the
                // original range.
                getSelectionModel().setSelectionInterval(start, current - 1);
            }

            protected int progressTo(int current, int le, int re) {
                TextCompareEntry entry;
                while(le > l || re > r) {
                    // Placeholder numbers; the real values are set by updateLineNumbers after
                    // reinsertion.
                    int[] lineNumbers = new int[] { -1, -1 };
                    if(le > l && re > r) {
                        entry = new TextCompareEntry(new String[] { dataLeft.get(l), dataRight.get(r) }, lineNumbers);
                        entry.updateEntryStatus();
                        l++;
                        r++;
                    } else if(le > l) {
                        entry = new TextCompareEntry(new String[] { dataLeft.get(l), null }, lineNumbers);
                        entry.updateEntryStatus();
                        l++;
                    } else {
                        entry = new TextCompareEntry(new String[] { null, dataRight.get(r) }, lineNumbers);
                        entry.updateEntryStatus();
                        r++;
                    }
                    // Entries are inserted at consecutive positions from start, so the rebuilt
                    // block keeps its place.
                    addImpl(current, entry);
                    current++;
                }
                return current;
            }
            
        };
        process.run();
    }

    /**
     * Saves the list into given file
     * @param file the file to create and write into
     * @param data list of strings
     * @throws IOException when something goes wrong during I/O on write
     */
    public static void saveFile(File file, List<String> data) throws IOException {
        // FileWriter uses the platform default encoding and truncates an existing file.
        FileWriter fileWriter = new FileWriter(file);
        try {
            for(String line : data) {
                fileWriter.write(line);
                // Every line, including the last, is followed by '\n', so a saved non-empty list
                // always ends with a newline.
                fileWriter.write('\n');
            }
        } finally {
            fileWriter.close();
        }
    }

    /**
     * Loads given file into String list.
     * @param file the file to load
     * @return List of lines in file. If the file doesn't exist, empty list
     * @throws IOException if anything goes wrong during loading
     */
    public static List<String> loadFile(File file) throws IOException {
        // The returned empty list is immutable.
        if(file.exists() && file.isFile()) {
            FileReader in = new FileReader(file);
            return loadFile(in);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Loads given reader into String list. The reader is closed afterwards.
     * @param in the reader to load from
     * @return List of lines read
     * @throws IOException if anything goes wrong during loading
     */
    public static List<String> loadFile(Reader in) throws IOException {
        // Lines are split on '\n' only, and a '\r' before it stays part of the line. A final '\n'
        // does not add an empty line. Example: "a\n\nb" gives ["a", "", "b"], and empty input
        // gives an empty list.
        ArrayList<String> list = new ArrayList<String>();
        // sb holds the part of a line that ran past the end of a buffer. It is null when no
        // partial line is pending.
        StringBuffer sb = null;
        char[] buf = new char[BUFFER_SIZE];
        try {
            int start = 0;
            // A read returning -1 ends the loop.
            for(int r = in.read(buf); r > 0; r = in.read(buf)) {
                for(int i = 0; i < r; i++) {
                    if(buf[i] == '\n') {
                        // With a pending sb, i == start means the line ended exactly at a buffer
                        // boundary. With no sb, it is an empty line.
                        if(i == start) {
                            if(sb == null) {
                                list.add(EMPTY_STRING);
                            } else {
                                list.add(sb.toString());
                                sb = null;
                            }
                        } else if(sb == null) {
                            list.add(new String(buf, start, i - start));
                        } else {
                            sb.append(buf, start, i - start);
                            list.add(sb.toString());
                            sb = null;
                        }
                        start = i + 1;
                    }
                }
                if(start < r) {
                    if(sb == null) {
                        // Sized to the leftover plus half again, to leave room for the
                        // continuation.
                        sb = new StringBuffer(buf.length - start + (buf.length - start) / 2);
                    } 
                    sb.append(buf, start, r - start);
                }
                // The next read refills buf from index 0.
                start = 0;
            }
            // last line without trailing new line
            if(sb != null) {
                list.add(sb.toString());
            }
        } finally {
            in.close();
        }
        return list; 
    }

    /**
     * Updates the line numbers. 
     * @param start the entry to start from
     * @param end the entry to end on, inclusive; negative for the last entry
     */
    public void updateLineNumbers(int start, int end) {
        // A negative end means renumber through the last entry.
        if(end < 0) {
            end = getSize() - 1;
        }
        int leftLineNumber = 1;
        int rightLineNumber = 1;
        // Numbering continues from the entry before start, which must already hold correct
        // numbers; a side of it with no line already carries the number of the next line.
        if(start > 0) {
            TextCompareEntry entry = get(start - 1);
            leftLineNumber = entry.getLineNumber(0) + (entry.getData(0) != null ? 1 : 0);
            rightLineNumber = entry.getLineNumber(1) + (entry.getData(1) != null ? 1 : 0);
        }

        for(int i = start; i <= end; i++) {
            TextCompareEntry entry = get(i);
            entry.setLineNumber(0, leftLineNumber);
            entry.setLineNumber(1, rightLineNumber);
            // A null side does not advance its counter, so a one-sided entry shows the number of
            // the next line on the missing side. Example: rows (a,b), (c,null), (d,e) get left 1,
            // 2, 3 and right 1, 2, 2.
            if(entry.getData(0) != null) {
                leftLineNumber++;
            }
            if(entry.getData(1) != null) {
                rightLineNumber++;
            }
        }
    }
    
}
