/*
 * Checks database reachability and rebuilds the connection pool when a probe query fails, then
 * re-queues itself on the "FatalErrorHandler" scheduler one hour later. It also offers static
 * cleanups that each call one recursive helper with a folder, a name fragment and an age in days.
 * The helper walks subfolders but deletes only files, never the folders themselves.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.sql.ResultSet;

/**
 * Hourly check on the "FatalErrorHandler" scheduler: when the database no longer answers, the
 * connection pool is rebuilt. Also holds the cleanups NetworkWatcher runs on the working folder.
 */
public class RepairFatalErrors implements Runnable {

    /**
     * One day in milliseconds; the long literal keeps the multiplication in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public void run() {
        ResultSet rs = null;
        try {
            // A cheap count query serves as the liveness probe; only a thrown exception counts as
            // failure, not the count itself.
            rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_ManagedObject");
        } catch (Exception e) {
            AMLog.fatal("RepairFatalErrors : database not reachable, refreshing the connection pool", e);
            AMConnectionPool.refreshConnectionPool();
        } finally {
            // Runs on both paths, so the result set is released even when the probe succeeded; on
            // failure rs stays null.
            AMConnectionPool.closeResultSet(rs);
        }
        // Rescheduling comes after the try, so the next check is queued whether or not the probe
        // failed; without the named scheduler the hourly cycle ends here.
        Scheduler scheduler = Scheduler.getScheduler("FatalErrorHandler");
        if (scheduler != null) {
            scheduler.scheduleTask(this, System.currentTimeMillis() + 3600000L);
        }
    }

    /** Deletes the files in dir (and below) whose name contains part and are older than days. */
    static void deleteOlderThan(File dir, String part, int days) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder, a plain file or an I/O error, so those
        // cases delete nothing.
        if (files == null) {
            return;
        }
        // Example: days 7 gives now minus 604800000 ms; int times long is computed as long, so it
        // cannot overflow.
        long limit = System.currentTimeMillis() - days * DAY;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteOlderThan(files[i], part, days);
            } else if ((part == null || files[i].getName().indexOf(part) != -1) && files[i].lastModified() < limit) {
                if (!files[i].delete()) {
                    AMLog.logCleanupInfo("RepairFatalErrors : cannot delete " + files[i]);
                }
            }
        }
    }

    public static void deleteOldFiles() {
        deleteOlderThan(new File("Debug-Info"), null, 7);
    }

    public static void deleteOldHTMLDataFiles() {
        deleteOlderThan(new File("webclient" + File.separator + "temp"), ".htm", 1);
    }

    public static void deleteTomcatLogs() {
        deleteOlderThan(new File(System.getProperty("webcontainer.home", "tomcat") + File.separator + "logs"), null, 7);
    }

    public static void deleteTruststoreBackups() {
        deleteOlderThan(new File("conf"), "_bak_", 30);
    }

    public static void deleteOldImages() {
        deleteOlderThan(new File("webclient" + File.separator + "temp"), ".png", 1);
    }

    public static void deleteOldExtProdSyncFiles() {
        deleteOlderThan(new File("temp"), "ExtProdSync", 1);
    }
}
