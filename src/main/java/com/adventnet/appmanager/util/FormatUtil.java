package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Formatting and string helpers, and the product's message strings (through the framework's NmsUtil.GetString). */
public class FormatUtil
{
    /** The message of the key in the user's language; the key itself when there is none. */
    public static String getString(String key)
    {
        if (key == null) return null;
        String value = NmsUtil.GetString(key);
        return value == null ? key : value;
    }

    /** The message of the key with {0}, {1}, ... replaced by the arguments. */
    public static String getString(String key, Object[] args)
    {
        String pattern = getString(key);
        if (args == null || args.length == 0) return pattern;
        try
        {
            return MessageFormat.format(pattern.replace("'", "''"), args);
        }
        catch (IllegalArgumentException e)
        {
            return pattern;
        }
    }

    public static String getString(String key, String[] args)
    {
        return getString(key, (Object[]) args);
    }

    /** The time (milliseconds since 1970, as text) as "MMM d, yyyy h:mm:ss a"; other text is returned as it is. */
    public static String formatDT(String millis)
    {
        try
        {
            return new SimpleDateFormat("MMM d, yyyy h:mm:ss a").format(new Date(Long.parseLong(millis.trim())));
        }
        catch (Exception e)
        {
            return millis;
        }
    }

    /** Replaces every occurrence of find in source. */
    public static String findReplace(String source, String find, String replace)
    {
        if (source == null || find == null || find.length() == 0) return source;
        return source.replace(find, replace == null ? "" : replace);
    }

    /** Replaces the occurrences of find from the index start on. */
    public static String replaceStringBySpecifiedString(String source, String find, String replace, int start)
    {
        if (source == null || start >= source.length()) return source;
        return source.substring(0, start) + findReplace(source.substring(start), find, replace);
    }

    /** Every character that is not a letter, digit, '-' or '_' replaced. */
    public static String replaceSpecialCharactersWith(String source, String replacement)
    {
        return source == null ? null : source.replaceAll("[^A-Za-z0-9_\\-]", replacement);
    }

    /** URL-encoded special characters (%xx) decoded. */
    public static String decodeSplCharacters(String source)
    {
        if (source == null || source.indexOf('%') == -1) return source;
        try
        {
            return URLDecoder.decode(source.replace("+", "%2B"), "UTF-8");
        }
        catch (Exception e)
        {
            return source;
        }
    }

    /** Bytes (as text) in megabytes with two decimals. */
    public static String formatBytesToMB(String bytes)
    {
        try
        {
            return String.format("%.2f", Double.parseDouble(bytes.trim()) / (1024 * 1024));
        }
        catch (Exception e)
        {
            return "0";
        }
    }

    /** The disks named in a comma separated list, in upper case. */
    public static ArrayList getIgnoredDisks(String list)
    {
        ArrayList disks = new ArrayList();
        if (list == null) return disks;
        String[] parts = list.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i].trim().length() > 0) disks.add(parts[i].trim().toUpperCase());
        }
        return disks;
    }

    public static String join(String[] values, String separator)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; values != null && i < values.length; i++)
        {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** The contents of a text file; the callers fall back to their default text on an IOException. */
    public static String getContentsAsString(String filePath) throws IOException
    {
        InputStream in = new FileInputStream(new File(filePath));
        try
        {
            return new String(in.readAllBytes(), "UTF-8");
        }
        finally
        {
            in.close();
        }
    }

    /** Logs a query that a class rewrote for the database in use. */
    public static void printQueryChange(String className, String oldQuery, String newQuery)
    {
        if (oldQuery != null && !oldQuery.equals(newQuery))
        {
            AMLog.debug(className + " : query changed from [" + oldQuery + "] to [" + newQuery + "]");
        }
    }

    /** Replaces every occurrence (as findReplace). */
    public static String findAndReplaceAll(String source, String find, String replace)
    {
        return findReplace(source, find, replace);
    }

    /** The text without its HTML tags; <br> becomes a line break. */
    public static String findAndReplaceHTMLTags(String source)
    {
        if (source == null) return null;
        return source.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
    }

    /** List tags (<ul>, <li>) turned into plain lines. */
    public static String removeListTags(String source)
    {
        if (source == null) return null;
        return source.replaceAll("(?i)<li>", "\n- ").replaceAll("(?i)</?(ul|ol|li)>", "");
    }

    /** The alarm text up to its detail part (eventTextSplitterString). */
    public static String getTruncatedAlertMessage(String message)
    {
        if (message == null) return null;
        int i = message.indexOf(com.adventnet.appmanager.fault.FaultUtil.eventTextSplitterString);
        return i == -1 ? message : message.substring(0, i);
    }

    /** The first length characters of the message (all of it when length is out of range). */
    public static String getTruncatedAlertMessage(String message, int length)
    {
        if (message == null || length < 0 || length >= message.length()) return message;
        return message.substring(0, length);
    }

    /**
     * An uptime text such as "3 days, 4:05:06", "2 days 3 hrs 10 mins" or "12345 secs" in
     * milliseconds.
     */
    public static long convertIntoMilliSecs(String uptime)
    {
        long ms = 0;
        String s = uptime.toLowerCase().trim();
        java.util.regex.Matcher clock = java.util.regex.Pattern.compile("(\\d+):(\\d+)(?::(\\d+))?").matcher(s);
        if (clock.find())
        {
            ms += Long.parseLong(clock.group(1)) * 3600000L + Long.parseLong(clock.group(2)) * 60000L;
            if (clock.group(3) != null) ms += Long.parseLong(clock.group(3)) * 1000L;
            s = s.substring(0, clock.start()) + s.substring(clock.end());
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*(day|hour|hr|min|sec|ms)?").matcher(s);
        while (m.find())
        {
            long n = Long.parseLong(m.group(1));
            String unit = m.group(2) == null ? "sec" : m.group(2);
            if (unit.equals("day")) ms += n * 86400000L;
            else if (unit.equals("hour") || unit.equals("hr")) ms += n * 3600000L;
            else if (unit.equals("min")) ms += n * 60000L;
            else if (unit.equals("ms")) ms += n;
            else ms += n * 1000L;
        }
        return ms;
    }
}
