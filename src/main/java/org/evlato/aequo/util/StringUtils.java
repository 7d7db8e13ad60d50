/*
 * Formats byte counts with binary units, builds a "left vs right" title for two paths that fits a
 * pixel width, and strips or collapses whitespace. calculateTitle first tries the full title, then
 * a self-comparison message, then calculateShortestTitle. That method trims the text the two paths
 * share at the start and end, and extractPath widens the kept middle to whole path elements. Cut
 * parts are marked with "...". All methods are static and share no state.
 */
package org.evlato.aequo.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;

/**
 * String utilities.
 */
public class StringUtils
{
    
    /**
     * Each step divides by 1024 and truncates, so 1536 gives "1kB" and 2047 gives "1kB"; values
     * below 1024 carry no unit.
     */
    public static String normaliseSize(long size)
    {
        if (size < 1024) {
            return Long.toString(size);
        }
        if (size < 1024*1024) {
            return Long.toString(size/1024)+"kB";
        }
        if (size < 1024*1024*1024) {
            return Long.toString(size/(1024*1024))+"MB";
        }
        if (size < 1024L*1024*1024*1024) {
            return Long.toString(size/(1024*1024*1024))+"GB";
        }
        return Long.toString(size/(1024L*1024*1024*1024))+"TB";
    }
    
    public static String calculateTitle(Component parent, int width, File leftFile, File rightFile, Font titleFont)
    {
        String left = leftFile.getAbsolutePath();
        String right = rightFile.getAbsolutePath();
        return calculateTitle(parent, width, left, right, titleFont);
    }

    public static String calculateTitle(Component parent, int width, String left, String right, Font titleFont)
    {
        // The full title is kept only when it is strictly narrower than width, measured with the
        // parent's metrics for titleFont.
        FontMetrics fontMetrics = parent.getFontMetrics(titleFont);
        String newTitle = left+" vs "+right;
        if (width > fontMetrics.stringWidth(newTitle)) {
            return newTitle;
        }
        if (left.equals(right)) {
            return "Comparing with itself: "+left; 
        }
        else {
            return calculateShortestTitle(left, right);
        }
    }
        
    public static String calculateShortestTitle(String left, String right)
    {
        int start = 0;
        // When one path starts with the other, both are cut at the shorter path's last separator;
        // with '/' as the separator, "/a/b/c" and "/a/b" give i=2 and ".../b/c vs .../b".
        if (left.startsWith(right)) {
            char s = File.separatorChar;
            int i = right.lastIndexOf(s);
            if (i >= 0) {
                return "..."+left.substring(i)+" vs ..."+right.substring(i);
            }
            else {
                return left+" vs "+right;
            }
        }
        else if (right.startsWith(left)) {
            char s = File.separatorChar;
            int i = left.lastIndexOf(s);
            if (i >= 0) {
                return "..."+left.substring(i)+" vs ..."+right.substring(i);
            }
            else {
                return left+" vs "+right;
            }
        }
        else {
            while (start < left.length() && start < right.length() && left.charAt(start) == right.charAt(start)) start++;
            // The loop above leaves start as the length of the common prefix. This loop walks both
            // ends back past the common suffix, so that "/x/one/f" vs "/x/two/f" gives start=3 and
            // leftEnd=rightEnd=5, which ends as "...one... vs ...two...".
            int end = 0;
            int leftEnd = left.length()-1;
            int rightEnd = right.length()-1;
            while (leftEnd >= 0  && rightEnd >=0 && left.charAt(leftEnd) == right.charAt(rightEnd)) {
                leftEnd--;
                rightEnd--;
                end++;
            }
            StringBuffer nt = new StringBuffer();
            // A trailing "..." is added only when a common suffix was trimmed from that side.
            if (start > 0) nt.append("...");
            nt.append(extractPath(left, start, leftEnd));
            if (leftEnd < (left.length()-1)) nt.append("...");
            nt.append(" vs ");
            if (start > 0) nt.append("...");
            nt.append(extractPath(right, start, rightEnd));
            if (rightEnd < (right.length()-1)) nt.append("...");
            return nt.toString();
        }
    }
    
    protected static String extractPath(String str, int start, int end) {
        // start moves back to just after a separator and end moves forward onto the next one,
        // which then serves as the exclusive bound of substring.
        char s = File.separatorChar;
        while (start > 0 && str.charAt(start-1) != s) start--;
        while (end >= 0 && end < str.length() && str.charAt(end) != s) end++;
        // An empty string is returned when the widened range is reversed, as it is when end is -1
        // because the whole path is a suffix of the other one.
        if (start <= end) {
            return str.substring(start, end);
        }
        return "";
    }
    
    /**
     * Replaces any whitespace area by one whitespace character
     */
    public static String collapseWhitespace(String s) {
        // Only the first whitespace character of each run is kept, so "a \t b" becomes "a b".
        StringBuffer result = new StringBuffer(s.length());
        int l = s.length();
        boolean whitespace = false;
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                if (!whitespace) {
                    result.append(c);
                    whitespace = true;
                }
            }
            else {
                result.append(c);
                whitespace = false;
            }
        }
        return result.toString();
    }
    
    /**
     * Removes all whitespaces
     */
    public static String removeWhitespace(String s) {
        // Character.isWhitespace covers spaces, tabs and line breaks alike.
        StringBuffer result = new StringBuffer(s.length());
        int l = s.length();
        for (int i = 0; i < l; i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }
    
}
