package org.evlato.aequo.util.prefs;

import org.evlato.aequo.util.Preferences;

/**
 * Recent files + filter combination.
 */ 
public class RecentFileEntry {
    
    /** Maximum number of recently used files. */
    public static final int MAX_RECENT = 10;

    /** Left file */
    public String left;
    /** Right file */
    public String right;
    
    /** Filter value (can be <code>null</code> */
    public String filters;
    
    public RecentFileEntry() {
    }
    
    /** Constructor */
    public RecentFileEntry(String left, String right, String filters) {
        this.left = left;
        this.right = right;
        this.filters = filters;
    }

    /**
     * Readas recent file entry for given number of recent file entry.
     */
    public static RecentFileEntry read(Preferences prefs, int no)
    {
        RecentFileEntry entry = new RecentFileEntry();
        entry.left = prefs.getProperty("recent."+no+".left");
        entry.right = prefs.getProperty("recent."+no+".right");
        entry.filters = prefs.getProperty("recent."+no+".filters");
        return entry;
    }
    
    /**
     * Writes a recent file entry for given number of recent file entry.
     */
    public static void write(Preferences prefs, RecentFileEntry entry, int no)
    {
        prefs.setProperty("recent."+no+".left", entry.left);
        prefs.setProperty("recent."+no+".right", entry.right);
        if (entry.filters != null)
        {
            prefs.setProperty("recent."+no+".filters", entry.filters);
        }
        else
        {
            prefs.remove("recent."+no+".filters");
        }
    }
    
    /**
     * Tries to find passed file entry in the list. If found its number is returned, otherwise
     * -1 is returned.
     * @param prefs properties file
     * @param entry
     */
    public static int find(Preferences prefs, RecentFileEntry entry)
    {
        for (int i=1; i <= MAX_RECENT; i++) 
        {
            String l = prefs.getProperty("recent."+i+".left");
            String r = prefs.getProperty("recent."+i+".right");
            // entry.left and entry.right must not be null, or equals throws.
            if (entry.left.equals(l) && entry.right.equals(r))
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Registers new file entry in preferences. If it was already in the list, only its
     * filters are updated. If new, it is put on top of the list.
     * @param prefs properties file
     * @param entry
     */
    public static boolean writeNew(Preferences prefs, RecentFileEntry entry)
    {
        // try to find if any exists
        for (int i=1; i <= MAX_RECENT; i++) 
        {
            String l = prefs.getProperty("recent."+i+".left");
            String r = prefs.getProperty("recent."+i+".right");
            if (entry.left.equals(l) && entry.right.equals(r))
            {
                // found, we update filters
                String f = entry.filters;
                String oldF = prefs.getProperty("recent."+i+".filters");
                // Both null or equal text means nothing changed and false is returned.
                if (f == oldF || (f != null && f.equals(oldF)))
                {
                    return false;
                }
                if (f != null && !f.equals(oldF))
                {
                    prefs.setProperty("recent."+i+".filters", f);
                    return true;
                }
                // Reached only when the new filters are null: an empty string is stored rather
                // than removing the key.
                prefs.setProperty("recent."+i+".filters", "");
                return true;
            }
        }
        // cannot find, shift others
        for (int i=MAX_RECENT; i>1; i--) 
        {
            String l = prefs.getProperty("recent."+(i-1)+".left");
            String r = prefs.getProperty("recent."+(i-1)+".right");
            String f = prefs.getProperty("recent."+(i-1)+".filters");
            // Slots lacking left or right are not copied, leaving the lower slot's old content.
            if (l != null && r != null)
            {
                prefs.setProperty("recent."+i+".left", l);
                prefs.setProperty("recent."+i+".right", r);
                if (f != null)
                {
                    prefs.setProperty("recent."+i+".filters", f);
                }
                else 
                {
                    prefs.remove("recent."+i+".filters");
                }
            }
        }
        prefs.setProperty("recent.1.left", entry.left);
        prefs.setProperty("recent.1.right", entry.right);
        if (entry.filters != null)
        {
            prefs.setProperty("recent.1.filters", entry.filters);
        }
        else
        {
            prefs.remove("recent.1.filters");
        }
        return true;
    }

    public static int getNumberOfRecent(Preferences prefs)
    {
        
        // Scans from the top, so this is the highest filled slot number, not a count of filled
        // slots.
        for (int i=MAX_RECENT; i>0; i--) 
        {
            String l = prefs.getProperty("recent."+i+".left");
            String r = prefs.getProperty("recent."+i+".right");
            if (l != null && r != null)
            {
                return i;
            }
        }
        return 0;
    }
    
}
