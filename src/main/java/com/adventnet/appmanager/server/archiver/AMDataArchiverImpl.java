/* The default archiving: sums up the polled values of every archived attribute (AM_ATTRIBUTES_EXT ISARCHIVEING=1
 * or REPORTS_ENABLED=1) into its ARCHIVEDDATA_TABLENAME, one row per resource and hour (DURATION=1: minimum,
 * maximum, total and count of the hour's values) and one per resource and day (DURATION=2, from the hour rows).
 * The last archived hour and day are kept in AM_GLOBALCONFIG (am.archiver.lasthour, am.archiver.lastday). */
package com.adventnet.appmanager.server.archiver;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * The only state the object keeps is the stop flag; both archive marks live in AM_GLOBALCONFIG, so
 * each run starts from what the previous run stored there.
 */
public class AMDataArchiverImpl implements DataArchiver {
    /**
     * 3,600,000 ms; every hour boundary below is reached by adding or subtracting this to an hour
     * start.
     */
    private static final long HOUR = 60L * 60 * 1000;
    /** At most two days of missed hours are caught up in one run. */
    private static final int MAX_HOURS = 48;
    /**
     * The column order fixes the row indexes the other methods use: 0 attribute id, 1 data table,
     * 2 resource column, 3 attribute id column, 4 value column, 5 time column, 6 archive table.
     */
    private static final String ATTRIBUTES = "SELECT ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ARCHIVEDDATA_TABLENAME"
            + " FROM AM_ATTRIBUTES_EXT WHERE (ISARCHIVEING=1 OR REPORTS_ENABLED=1) AND ARCHIVEDDATA_TABLENAME IS NOT NULL AND DATATABLE IS NOT NULL";
    /**
     * Begins with AND, so it only works appended to ATTRIBUTES, after that query's WHERE clause.
     */
    private static final String CUSTOM = " AND ATTRIBUTEID IN (SELECT AM_ATTRIBUTES.ATTRIBUTEID FROM AM_ATTRIBUTES,AM_MONITOR_TYPES"
            + " WHERE AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME AND AM_MONITOR_TYPES.AMCREATED='YES')";

    /**
     * Volatile so that a shutDown call from another thread is seen by the loops; it is checked
     * between hours and before the day step, so an hour already started still finishes.
     */
    private volatile boolean stopped = false;

    public void archiveData() {
        long lastHour = getMark("am.archiver.lasthour");
        long hour = archiveHours(ATTRIBUTES, lastHour);
        if (hour != lastHour) {
            setMark("am.archiver.lasthour", hour);
        }
        long lastDay = getMark("am.archiver.lastday");
        // The returned hour mark is the end of the last archived hour, so every day before its
        // midnight is complete; with lastHour 23:00 and three hours archived, the mark is 02:00
        // and day is that midnight.
        long day = dayStart(hour);
        // On the first run the day mark is only recorded, and no day rows are built for earlier
        // days.
        if (lastDay < 0) {
            setMark("am.archiver.lastday", day);
        } else if (day > lastDay && !stopped) {
            archiveDays(lastDay, day);
            setMark("am.archiver.lastday", day);
        }
    }

    /** Archives the hours since the last archived one for the conf (custom) monitor types only, leaving the mark. */
    public void archiveCustomTypes() {
        // The hour mark is not advanced here, so the next archiveData run archives these hours
        // again for all attributes; archiveHour deletes an hour's rows before inserting, so they
        // are replaced rather than doubled.
        archiveHours(ATTRIBUTES + CUSTOM, getMark("am.archiver.lasthour"));
    }

    public void shutDown() {
        stopped = true;
    }

    /** Archives each complete hour after lastHour (the previous hour only when there is none) and returns the last one done. */
    private long archiveHours(String attributeQuery, long lastHour) {
        // The current hour is still running, so the loop below stops at its start.
        long current = hourStart(System.currentTimeMillis());
        // With lastHour 10:00 and the clock at 13:25, current is 13:00 and the hours 10–11, 11–12
        // and 12–13 are archived, returning 13:00; a mark older than 48 hours starts 48 hours
        // back, and the hours before that are never archived.
        long from = lastHour < 0 ? current - HOUR : Math.max(lastHour, current - MAX_HOURS * HOUR);
        ArrayList attributes = readAttributes(attributeQuery);
        long done = lastHour;
        for (long start = from; start + HOUR <= current && !stopped; start += HOUR) {
            for (int i = 0; i < attributes.size(); i++) {
                archiveHour((String[]) attributes.get(i), start);
            }
            // Advances even when some attributes failed, because archiveHour logs and swallows its
            // errors.
            done = start + HOUR;
        }
        return done;
    }

    /**
     * Returns an empty list when the query fails, so the callers then archive nothing.
     */
    private ArrayList readAttributes(String query) {
        ArrayList attributes = new ArrayList();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String[] row = new String[7];
                for (int i = 0; i < 7; i++) {
                    row[i] = rs.getString(i + 1);
                    row[i] = row[i] == null ? null : row[i].trim();
                }
                // The resource and value columns must be non-empty and the time column present;
                // the attribute id column may be empty, which archiveHour handles.
                if (row[2] != null && row[4] != null && row[5] != null && row[2].length() > 0 && row[4].length() > 0) {
                    attributes.add(row);
                }
            }
        } catch (Exception e) {
            AMLog.debug("DataArchiver : could not read the archived attributes : " + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return attributes;
    }

    /** One row per resource: the minimum, maximum, total and count of the attribute's values polled in the hour. */
    private void archiveHour(String[] att, long start) {
        // When the data table has an attribute id column, only rows whose value there equals this
        // attribute's id are summed; otherwise every row of the table belongs to the attribute.
        boolean byAttributeColumn = att[3] != null && att[3].length() > 0;
        // Each row is stamped with the hour's end, so 10:00–11:00 is stored at 11:00; values below
        // 0 are left out of the minimum, maximum, total and count.
        String sql = "INSERT INTO " + att[6] + " (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) SELECT ?,"
                + att[2] + ",1,?,MIN(" + att[4] + "),MAX(" + att[4] + "),SUM(" + att[4] + "),COUNT(" + att[4] + ") FROM " + att[1]
                + " WHERE " + att[5] + ">=? AND " + att[5] + "<? AND " + att[4] + ">=0" + (byAttributeColumn ? " AND " + att[3] + "=?" : "")
                + " GROUP BY " + att[2];
        PreparedStatement ps = null;
        PreparedStatement del = null;
        try {
            // Removing the hour's rows first makes rerunning an hour replace its rows instead of
            // adding a second set.
            del = AMConnectionPool.getConnection().prepareStatement("DELETE FROM " + att[6]
                    + " WHERE ARCHIVEDTIME=? AND DURATION=1 AND ATTRIBUTEID=?");
            del.setLong(1, start + HOUR);
            del.setInt(2, Integer.parseInt(att[0]));
            del.executeUpdate();
            ps = AMConnectionPool.getConnection().prepareStatement(sql);
            ps.setLong(1, start + HOUR);
            ps.setInt(2, Integer.parseInt(att[0]));
            ps.setLong(3, start);
            ps.setLong(4, start + HOUR);
            if (byAttributeColumn) {
                ps.setInt(5, Integer.parseInt(att[0]));
            }
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("DataArchiver : attribute " + att[0] + " not archived for the hour " + start + " : " + e.getMessage());
        } finally {
            close(del);
            close(ps);
        }
    }

    /** One row per resource, attribute and day from the hour rows of every archive table. */
    private void archiveDays(long fromDay, long toDay) {
        // Attributes can share an archive table; one insert per table covers all of them, since it
        // groups by resource and attribute.
        HashSet tables = new HashSet();
        ArrayList attributes = readAttributes(ATTRIBUTES);
        for (int i = 0; i < attributes.size(); i++) {
            tables.add(((String[]) attributes.get(i))[6]);
        }
        long from = Math.max(fromDay, toDay - MAX_HOURS * HOUR);
        for (Object table : tables) {
            // Adding 26 hours before truncating lands in the next day even when the day has 23 or
            // 25 hours; from a 25-hour day's midnight, +26 h is 01:00 the next day, whose start is
            // the next midnight.
            for (long day = dayStart(from); day < toDay; day = dayStart(day + 26 * HOUR)) {
                long end = dayStart(day + 26 * HOUR);
                PreparedStatement ps = null;
                try {
                    ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO " + table
                            + " (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) SELECT ?,RESID,2,ATTRIBUTEID,"
                            + "MIN(MINVALUE),MAX(MAXVALUE),SUM(TOTAL),SUM(TOTALCOUNT) FROM " + table
                            + " WHERE DURATION=1 AND ARCHIVEDTIME>? AND ARCHIVEDTIME<=? GROUP BY RESID,ATTRIBUTEID");
                    // Hour rows carry their hour's end, so ARCHIVEDTIME greater than midnight and
                    // at most the next midnight picks 00–01 (stamped 01:00) through 23–24 (stamped
                    // the next midnight); the day row takes that end as its time.
                    ps.setLong(1, end);
                    ps.setLong(2, day);
                    ps.setLong(3, end);
                    ps.executeUpdate();
                } catch (Exception e) {
                    AMLog.debug("DataArchiver : day " + day + " of " + table + " not archived : " + e.getMessage());
                } finally {
                    close(ps);
                }
            }
        }
    }

    /**
     * Any failure reading or parsing the value gives -1, which the callers treat as no mark yet.
     */
    private static long getMark(String key) {
        try {
            return Long.parseLong(DBUtil.getGlobalConfigValue(key).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A failed store is only logged; the next run then starts from the older mark and redoes those
     * hours.
     */
    private static void setMark(String key, long value) {
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(key, String.valueOf(value));
        } catch (Exception e) {
            AMLog.debug("DataArchiver : could not store " + key + " : " + e.getMessage());
        }
    }

    /**
     * Uses the default time zone, so hour and day boundaries follow local time.
     */
    private static long hourStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static long dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(hourStart(time));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Close errors are ignored so that one statement's failure does not stop the other being
     * closed.
     */
    private static void close(PreparedStatement ps) {
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (Exception e) {
            // nothing left to release
        }
    }
}
