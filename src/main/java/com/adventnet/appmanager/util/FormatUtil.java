package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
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

    /** The contents of a text file, or "" if it can't be read. */
    public static String getContentsAsString(String filePath)
    {
        try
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
        catch (Exception e)
        {
            AMLog.debug("FormatUtil.getContentsAsString : " + filePath + " : " + e.getMessage());
            return "";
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
}
