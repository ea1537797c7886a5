/* Drops the conf monitors' data tables whose period ended longer ago than the raw data is kept
 * (AM_SERVERCONFIG am.rawdata.cleanuptime, hours; a week when unset), then runs again each night on "main". */
package com.adventnet.appmanager.server.confmonitor;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

public class ConfTablesCleanup extends Thread {
    private static final long HOUR = 60L * 60 * 1000;

    public void run() {
        long keep = 7 * 24 * HOUR;
        try {
            keep = Long.parseLong(DBUtil.getServerConfigValue("am.rawdata.cleanuptime").trim()) * HOUR;
        } catch (Exception e) {
            // unset or not a number: keep a week
        }
        long now = System.currentTimeMillis();
        for (String table : getOldTables(now - keep)) {
            try {
                AMConnectionPool.executeUpdateStmt("DROP TABLE " + table);
                AMLog.debug("ConfTablesCleanup : dropped " + table);
            } catch (Exception e) {
                AMLog.debug("ConfTablesCleanup : could not drop " + table + " : " + e.getMessage());
            }
        }
        Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getArchivalTableUpdateTime(now) + HOUR);
    }

    /** The data tables of the archival prefixes and of every conf type's scalar prefix whose period (a day, or at most a week) ended before the time. */
    private static ArrayList<String> getOldTables(long before) {
        ArrayList<String> old = new ArrayList<String>();
        HashSet<String> prefixes = new HashSet<String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT ARCHIVETABLE_PREFIX FROM AM_ATTRIBUTES_ARCHIVAL");
            while (rs.next()) {
                prefixes.add(rs.getString(1).toLowerCase());
            }
            AMConnectionPool.closeStatement(rs);
            for (String type : ConfMonitorUtil.getInstance().getConfSupportedMonTypes()) {
                prefixes.add(ConfMonitorUtil.getInstance().getScalarTablePrefix(type).toLowerCase());
            }
            DatabaseMetaData meta = AMConnectionPool.getConnection().getMetaData();
            rs = meta.getTables(null, null, "%", new String[] {"TABLE"});
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            while (rs.next()) {
                String name = rs.getString("TABLE_NAME");
                int cut = name.lastIndexOf('_');
                if (cut < 0 || !prefixes.contains(name.substring(0, cut).toLowerCase()) || !name.substring(cut + 1).matches("[WwDd][0-9]{8}")) {
                    continue;
                }
                String suffix = name.substring(cut + 1);
                long end = format.parse(suffix.substring(1)).getTime() + (Character.toUpperCase(suffix.charAt(0)) == 'D' ? 24 : 7 * 24) * HOUR;
                if (end < before) {
                    old.add(name);
                }
            }
        } catch (Exception e) {
            AMLog.debug("ConfTablesCleanup : could not list the data tables : " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                // nothing left to release
            }
        }
        return old;
    }
}
