package org.evlato.aequo.util.prefs;

import java.util.ArrayList;
import java.util.List;

import org.evlato.aequo.util.Preferences;
import org.evlato.aequo.util.filters.Filter;

/**
 * Filters persistance utility.
 */
public class RecentFilters {
    
    /** Maximum number of recently used files. */
    public static final int MAX_RECENT = 10;
    
    /**
     * List of recently used filters based on Preferences.
     * @param prefs properties file
     */
    public static List<Filter> allRecentFilters(Preferences prefs)
    {
        ArrayList<Filter> result = new ArrayList<Filter>();
        for (int i = 1; i <= MAX_RECENT; i++)
        {
          String f = prefs.getProperty("filter."+i);
          if (f != null)
          {
            Filter filter = new Filter(f);
            result.add(filter);
          }
        }
        return result;
    }
    
    /**
     * Registers new filter value in perferences.
     * @param prefs properties file
     * @param filter
     */
    public static boolean writeNew(Preferences prefs, Filter filter)
    {
        // try to find if any exists
        for (int i=1; i <= MAX_RECENT; i++) 
        {
            String f = prefs.getProperty("filter."+i);
            // Matching uses Filter.equals, so "a,b" and "b, a" count as the same filter.
            if (f != null && filter.equals(f))
            {
                return false;
            }
        }
        // shift others
        for (int i=MAX_RECENT; i>1; i--) 
        {
            String f = prefs.getProperty("filter."+(i-1));
            if (f != null)
            {
                prefs.setProperty("filter."+i, f);
            }
        }
        // toString keeps the "regexp:" prefix so the type survives a read back through new Filter.
        prefs.setProperty("filter.1", filter.toString());
        return true;
    }
    
}
