package org.evlato.aequo.util.filters;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Filter definition. Filters that are not regular expressions will match any of listed filter
 * names ('abc, def' will match 'abc' or 'def').
 * When regular expression filter, all fields will be matched stating from begging. Regular expression
 * filters have to be prefixed by <code>regexp:</code> value (e.g. <code>regexp:.*abc</code>).
 * New instance with a non-regular expression can be converted to regular expression by calling
 * {@link #setRegExp(boolean)}.
 */
public class Filter
{
    
    /** Prefix for regular expression filters */
    public static final String REG_EXP_PREFIX = "regexp:";
    
    /** Filter string */
    protected String filters;
    
    /** Flag indicating whether {@link #filters} value contains coma separated list (<code>regexp</code> = false)
     * of regular expression (<code>regexp</code> = true) */
    protected boolean regexp = false;
    
    /**
     * Default constructor.
     */
    public Filter() {
        filters = "";
    }
    
    /**
     * Filter constructor that creates the filter object from a String. Non-null String object is
     * passed to {@link #setFilters(String)}. <code>null</code> String leaves the filter value unset.
     * @param filters
     */
    public Filter(String filters)
    {
        // With null the filters field stays null, so isEmpty, split and getRegExpValue would throw
        // on this instance.
        if (filters != null)
        {
            setFilters(filters);
        }
    }
    
    /**
     * Returns the filter field value that holds a comma spearated filter list 
     * @return the filter
     */
    public String getFilters() {
        return filters;
    }
    
    /**
     * Sets the filter field holding a comma separated list or a regular expression. When passed value
     * has a value starting with {@link #REG_EXP_PREFIX}, the value is used as a regular expression.
     * Otherwise is used as a comma spearated list. NOTE: method doesn't check nor convert other value
     * to regular expression.
     * @param filters the filter to set
     */
    public void setFilters(String filters) {
        if (filters.startsWith(REG_EXP_PREFIX))
        {
            // Only the prefix is stripped; the rest is stored as the pattern text and toString
            // adds the prefix back.
            this.filters = filters.substring(REG_EXP_PREFIX.length());
            regexp = true;
        }
        else 
        {
            this.filters = filters;
            regexp = false;
        }
    }
    
    /**
     * Indicates whether current {@link #filters} is a comma separated list or regular expression.<br>
     * <b>True</b> - regular expression, <b>false</b> - comma separated list.
     */
    public boolean isRegExp()
    {
        return regexp;
    }
    
    /**
     * Marks this filter as a regular expression. 
     */
    public void setRegExp(boolean regexp)
    {
        this.regexp = regexp;
    }
    
    /**
     * @return if no value in the filter
     */
    public boolean isEmpty()
    {
        return filters.length() == 0;
    }
    
    /**
     * When not a regular expression, a regular expression pattern is generated and returned. In case
     * when this is a regular expression filter, {@link #getFilters()} value is returned. Direct use
     * of {@link #getRegExpValue()} may lead to miss-formed filter expression.
     */
    public String getRegExpValue()
    {
        if (regexp)
        {
            return filters;
        }
        // The split set has no order, so the alternatives can come out in any order between calls.
        Set<String> split = split();
        StringBuffer result = new StringBuffer();
        if (split.size() == 0)
        {
            // result is an empty String
        }
        else if (split.size() == 1)
        {
            result.append(toRegExp(split.iterator().next()));
        }
        else
        {
            boolean first = true;
            for (String s : split)
            {
                if (first)
                {
                    first = false;
                }
                else 
                {
                    result.append('|');
                }
                // Each name is grouped so that "a*,b?" becomes "(a.*)|(b.)", the letters quoted.
                result.append('(');
                result.append(toRegExp(s));
                result.append(')');
            }
        }
        return result.toString();
    }
    
    /**
     * Converts simple filter into regular expression filter.
     */
    public static String toRegExp(String s)
    {
        // Only ? and * are translated; every other character is quoted and matches itself, so
        // "*.txt" needs a dot before "txt".
        return Pattern.quote(s)
            .replace("?", "\\E.\\Q")
            .replace("*", "\\E.*\\Q");
    }
    
    /**
     * Method will return a regular expression pattern. it will generate one when not regular expression
     * filter and use current {@link #getFilters()} value of regular expression.
     * @see #getRegExpValue()
     */
    public Pattern getRegExpPattern()
    {
        return Pattern.compile(getRegExpValue());
    }
    
    /**
     * Splits filter into set of filters.
     * @return set of filters.
     */
    public Set<String> split()
    {
        HashSet<String> result = new HashSet<String>();
        // Both comma and space are delimiters, so "abc def" and "abc,def" give the same set;
        // duplicates collapse.
        StringTokenizer tokenizer = new StringTokenizer(this.filters, ", ");
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken().trim();
            if (token.length() > 0)
            {
                result.add(token);
            }
        }
        return result;
    }
    
    /**
     * equals helps in unification. Handles 2 types of objects:<br>
     * <ul>
     * <li>{@link Filter} - compares other {@link #filters} calling {@link #equals(Filter)}
     * <li>{@link String} - coverts into temporary {@link Filter} object and calls {@link #equals(Filter)}
     * </ul>
     */
    public boolean equals(Object o)
    {
        if (o instanceof Filter)
        {
            Filter other = (Filter) o;
            return equals(other);
        }
        else if (o instanceof String)
        {
            // A String is parsed like stored text, so a "regexp:" prefix makes it a regular
            // expression filter.
            Filter other = new Filter((String) o);
            return equals(other);
        }
        return false;
    }
    
    /**
     * Tries to match {@link Filter} objects based on data they contain and its flags. When both not regular expression
     * values are used, the filter names are unified comparing sets of names.
     * @param other
     */
    public boolean equals(Filter other)
    {
        // If either side is a regular expression, both are compared by pattern text, so a list
        // filter equals a regexp only when its generated text matches exactly.
        if (this.regexp || other.regexp)
        {
            Pattern p1 = getRegExpPattern();
            Pattern p2 = other.getRegExpPattern();
            return p1.pattern().equals(p2.pattern());
        }
        else
        {
            // both are non regexp, compare sets
            Set<String> set1 = this.split();
            Set<String> set2 = other.split();
            return set1.equals(set2);
        }
    }
    
    /**
     * Compares 2 filters and checks if the other one has all this filters included
     * @param newFilter
     */
    public boolean hasBeenAdded(Filter newFilter) 
    {
        // true when every name of this filter also appears in newFilter; an empty filter always
        // gives true.
        Set<String> set1 = split();
        Set<String> set2 = newFilter.split();
        Iterator<String> iterator = set1.iterator();
        while (iterator.hasNext())
        {
            String s = iterator.next();
            if (set2.contains(s))
            {
                // Removing from set2 only affects the local copy returned by split.
                set2.remove(s);
            }
            else 
            {
                // this filter is not added
                return false;
            }
        }
        return true;
    }
    
    public String toString()
    {
        if (regexp)
        {
            return REG_EXP_PREFIX + filters;
        }
        else 
        {
            return filters;
        }
    }
    
}
