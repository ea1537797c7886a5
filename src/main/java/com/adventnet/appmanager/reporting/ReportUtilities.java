package com.adventnet.appmanager.reporting;

import java.util.Vector;

/** Report helpers: durations as text and SQL conditions on lists of ids. */
public class ReportUtilities
{
    /** A duration in milliseconds as "1 hr 5 mins 3 secs". */
    public static String format(long millis)
    {
        long secs = millis / 1000;
        long hrs = secs / 3600;
        long mins = (secs % 3600) / 60;
        secs = secs % 60;
        StringBuffer sb = new StringBuffer();
        if (hrs > 0) sb.append(hrs).append(hrs == 1 ? " hr " : " hrs ");
        if (mins > 0) sb.append(mins).append(mins == 1 ? " min " : " mins ");
        if (secs > 0 || sb.length() == 0) sb.append(secs).append(secs == 1 ? " sec" : " secs");
        return sb.toString().trim();
    }

    public static String getCondition(String column, Vector ids)
    {
        return com.adventnet.appmanager.util.Constants.getCondition(column, ids);
    }
}
