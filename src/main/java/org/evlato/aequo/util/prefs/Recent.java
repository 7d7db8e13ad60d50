package org.evlato.aequo.util.prefs;

import java.util.ArrayList;
import java.util.List;

import org.evlato.aequo.util.Preferences;

/**
 * Recently used strings presistance utility.
 */
public class Recent {
    
    /** Maximum number of recently used files. */
    public static final int MAX_RECENT = 10;
    
    /**
     * List of recently used files based on Preferences and passed key.
     * @param prefs properties file
     */
    public static List<String> allRecent(Preferences prefs, String name)
    {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 1; i <= MAX_RECENT; i++)
        {
          // Slots 1 to MAX_RECENT are read in order; missing slots are skipped, not treated as the
          // end.
          String f = prefs.getProperty(name+"."+i);
          if (f != null)
          {
            result.add(f);
          }
        }
        return result;
    }
    
    /**
     * Registers new filter value in perferences.
     * @param prefs properties file
     */
    public static boolean writeNew(Preferences prefs, String name, String value)
    {
        // try to find if any exists
        for (int i=1; i <= MAX_RECENT; i++) 
        {
            String f = prefs.getProperty(name + "."+i);
            // A value already present in any slot is left where it is and not moved to the top.
            if (value.equals(f))
            {
                return false;
            }
        }
        // shift others
        for (int i=MAX_RECENT; i>1; i--) 
        {
            String f = prefs.getProperty(name + "."+(i-1));
            // An empty slot is not copied, so the slot below it keeps its previous value.
            if (f != null)
            {
                prefs.setProperty(name+"."+i, f);
            }
        }
        prefs.setProperty(name+".1", value);
        return true;
    }
    
}
