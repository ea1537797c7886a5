package com.adventnet.appmanager.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** File and directory helpers of the file / directory monitor. */
public class FileDirUtil
{
    private static final Pattern DATE_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");

    public static void deleteRecursive(File f)
    {
        File[] children = f.listFiles();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++) deleteRecursive(children[i]);
        }
        f.delete();
    }

    /**
     * Whether two modification times (milliseconds, as text) differ by more than limitMinutes
     * minutes (0: whether they differ at all).
     */
    public boolean findMODDiff(String first, String second, int limitMinutes)
    {
        long a = Long.parseLong(first.trim());
        long b = Long.parseLong(second.trim());
        if (limitMinutes <= 0) return a != b;
        return Math.abs(a - b) > limitMinutes * 60000L;
    }

    /** Replaces each ${pattern} of the path with today's date in that SimpleDateFormat pattern. */
    public String replaceDateFormatPattern(String path)
    {
        Matcher m = DATE_PATTERN.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            m.appendReplacement(sb, Matcher.quoteReplacement(new SimpleDateFormat(m.group(1)).format(new Date())));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
