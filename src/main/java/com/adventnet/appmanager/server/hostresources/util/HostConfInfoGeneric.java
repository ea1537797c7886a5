/* Tells restarts of monitored hosts and processes: a host whose boot time (poll time less its uptime) moved on
 * since the last poll, or a process whose elapsed running time went down. */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostConfInfoGeneric {
    /** Boot times that differ by less than this are the same boot (clock and poll jitter). */
    private static final long SAME_BOOT = 5 * 60 * 1000L;
    private static final Hashtable<Integer, Long> bootTimes = new Hashtable<Integer, Long>();

    public static boolean isSystemRestarted(int resourceId, String uptime, long dcTime) {
        long up = uptimeMillis(uptime);
        if (up < 0) {
            return false;
        }
        long boot = dcTime - up;
        Long previous = bootTimes.put(Integer.valueOf(resourceId), Long.valueOf(boot));
        return previous != null && boot - previous.longValue() > SAME_BOOT;
    }

    public static boolean isResourceRestarted(int resourceId, long currentElapsed, long previousElapsed, long dcTime) {
        return previousElapsed > 0 && currentElapsed >= 0 && currentElapsed < previousElapsed;
    }

    /** Milliseconds of an uptime text such as "5 days, 3:22", "2 hrs 10 mins" or "754 secs"; -1 when it has none. */
    static long uptimeMillis(String uptime) {
        if (uptime == null || uptime.trim().length() == 0 || uptime.trim().equals("-")) {
            return -1;
        }
        String text = uptime.toLowerCase();
        long total = 0;
        boolean found = false;
        Matcher clock = Pattern.compile("(\\d+):(\\d{2})(?::(\\d{2}))?").matcher(text);
        if (clock.find()) {
            total += Long.parseLong(clock.group(1)) * 3600000L + Long.parseLong(clock.group(2)) * 60000L
                    + (clock.group(3) == null ? 0 : Long.parseLong(clock.group(3)) * 1000L);
            text = text.substring(0, clock.start()) + text.substring(clock.end());
            found = true;
        }
        Matcher units = Pattern.compile("(\\d+)\\s*(day|hour|hr|min|sec)").matcher(text);
        while (units.find()) {
            long n = Long.parseLong(units.group(1));
            String unit = units.group(2);
            total += n * (unit.equals("day") ? 86400000L : unit.equals("min") ? 60000L : unit.equals("sec") ? 1000L : 3600000L);
            found = true;
        }
        return found ? total : -1;
    }
}
