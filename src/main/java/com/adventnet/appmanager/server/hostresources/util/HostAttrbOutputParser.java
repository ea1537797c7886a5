/* Parses the outputs of the host commands (CLI or WMI) and SNMP values of the host attributes that are kept
 * apart from the host's entities: System_Uptime (the uptime text), CpuCoreUsage (core to busy %),
 * WinPhysDiskStats and DiskIOStatsMoreAttrb (disk to PercentDiskTime and AvgDiskQueueLength). */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;

/**
 * Turns raw host command lines into a map keyed by attribute, core or disk. parse chooses a branch
 * by attribute name and hands the harder formats to uptimeText and parseDiskStats;
 * parseSNMPOutputs builds the same keys from SNMP values. Every method is static and keeps no
 * state.
 */
public class HostAttrbOutputParser {

    /**
     * Never returns null. Null output, or an attribute outside the three branches, gives an empty
     * map; resourceId, osType and mode are not read.
     */
    public static HashMap parse(int resourceId, String osType, String attribute, String mode, Vector output) {
        HashMap result = new HashMap();
        if (output == null) {
            return result;
        }
        if ("System_Uptime".equals(attribute)) {
            // The first line that yields an uptime wins; uptimeText returns null for the others,
            // so they are skipped.
            for (int i = 0; i < output.size(); i++) {
                String uptime = uptimeText(String.valueOf(output.get(i)));
                if (uptime != null) {
                    result.put(attribute, uptime);
                    break;
                }
            }
        } else if ("CpuCoreUsage".equals(attribute)) {
            for (int i = 0; i < output.size(); i++) {
                String[] cols = String.valueOf(output.get(i)).trim().split("\\s+");
                // The first column must be a number, cpu plus a number, or total/_total in any
                // case, and the last column a decimal. "cpu3 12.6" gives cpu3 = 13 after rounding;
                // header lines fail the check and are skipped.
                if (cols.length >= 2 && cols[0].matches("(?i)(cpu)?\\d+|_?total") && cols[cols.length - 1].matches("\\d+(\\.\\d+)?")) {
                    result.put(cols[0], Long.valueOf(Math.round(Double.parseDouble(cols[cols.length - 1]))));
                }
            }
        } else if ("WinPhysDiskStats".equals(attribute) || "DiskIOStatsMoreAttrb".equals(attribute)) {
            parseDiskStats(output, result);
        }
        return result;
    }

    /** The same attributes from SNMP: the uptime in timeticks, and a HostDataCollected per core. */
    public static HashMap parseSNMPOutputs(int resourceId, String osType, String attribute, ArrayList values) {
        HashMap result = new HashMap();
        for (int i = 0; values != null && i < values.size(); i++) {
            HostDataCollected value = (HostDataCollected) values.get(i);
            if ("System_Uptime".equals(attribute)) {
                // Dividing by 100 turns timeticks into whole seconds, for example 754321 gives
                // "7543 secs"; with several values the last one wins.
                result.put(attribute, (value.getCurValue() / 100) + " secs");
            } else {
                String entity = value.getEntity();
                // Only the text after the entity's first colon becomes the key, so "a:b" gives
                // "b".
                result.put(entity.indexOf(':') != -1 ? entity.substring(entity.indexOf(':') + 1) : entity, Long.valueOf(value.getCurValue()));
            }
        }
        return result;
    }

    /** "up 5 days,  3:22,  2 users" gives "5 days,  3:22"; a number of seconds alone gives "N secs". */
    private static String uptimeText(String line) {
        String text = line.trim();
        if (text.matches("\\d+")) {
            return text + " secs";
        }
        // The lazy group stops at the users count, the load average, or the end. "10:01 up 5 days,
        // 3:22,  2 users" gives "5 days,  3:22", because ",  3:22" fails the users alternative at
        // the colon.
        Matcher m = Pattern.compile("up\\s+(.*?)(,\\s*\\d+\\s+users?|,\\s*load average|$)").matcher(text);
        if (m.find() && m.group(1).trim().length() > 0) {
            return m.group(1).trim().replaceAll(",$", "");
        }
        // Falls back to an "Uptime: ..." line, with the prefix in any case; any other line gives
        // null.
        int colon = text.indexOf(':');
        return text.toLowerCase().startsWith("uptime") && colon != -1 ? text.substring(colon + 1).trim() : null;
    }

    /** A header line names the columns (%util or PercentDiskTime, avgqu-sz, aqu-sz or AvgDiskQueueLength); each later line is one disk. */
    private static void parseDiskStats(Vector output, HashMap result) {
        // Both indexes stay -1 until a header is seen, so any lines before the first header are
        // skipped.
        int busy = -1;
        int queue = -1;
        for (int i = 0; i < output.size(); i++) {
            String[] cols = String.valueOf(output.get(i)).trim().split("\\s+");
            List<String> header = java.util.Arrays.asList(cols);
            if (header.contains("%util") || header.contains("PercentDiskTime")) {
                // A later header resets the indexes, so each repeated report block is read with
                // its own header; queue stays -1 when no queue column is named.
                busy = header.indexOf(header.contains("%util") ? "%util" : "PercentDiskTime");
                queue = header.contains("AvgDiskQueueLength") ? header.indexOf("AvgDiskQueueLength")
                        : (header.contains("aqu-sz") ? header.indexOf("aqu-sz") : header.indexOf("avgqu-sz"));
                continue;
            }
            // Rows too short for the needed columns are skipped; with no queue column, Math.max
            // reduces to the busy index.
            if (busy < 0 || cols.length <= Math.max(busy, queue)) {
                continue;
            }
            HashMap disk = new HashMap();
            disk.put("PercentDiskTime", Long.valueOf(Math.round(number(cols[busy]))));
            disk.put("AvgDiskQueueLength", Long.valueOf(queue < 0 ? -1 : Math.round(number(cols[queue]))));
            // The first column names the disk, and a trailing colon is dropped ("sda:" becomes
            // "sda"); a repeated disk overwrites the earlier entry.
            result.put(cols[0].replaceAll(":$", ""), disk);
        }
    }

    private static double number(String text) {
        try {
            // A decimal comma is accepted ("3,5" gives 3.5); unparseable text gives -1, which is
            // stored rounded as -1.
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
