/*
 * Sets up two file loggers for a migration run, one for general messages and one for failed
 * tables, and writes every message at SEVERE level with a date prefix. enableLogger must run
 * before any log method, since both loggers stay null until then.
 */
package com.calvodex.appmanager.migration.topgsql;

import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MigrationLogs {

    private static Logger mlog = null;
    private static Logger elog = null;

    public static void enableLogger() {
        try {
            elog = Logger.getLogger(ImportData.class.getName());
            mlog = Logger.getLogger(MigrationLogs.class.getName());
            // The log folder is nms_home cut just before its first working, e.g. /opt/app/working
            // gives /opt/app/logs; nms_home must contain working after its first character, or
            // substring throws an exception this catch does not handle.
            String logHome = MigrationConstants.nms_home.substring(0, MigrationConstants.nms_home.indexOf("working") - 1) + File.separator + "logs";
            File logPath = new File(logHome + File.separator + "Migration");

            if (!logPath.exists()) {
                logPath.mkdirs();
            }
            // Each file rotates at 1,000,000 bytes over 10 generations, and append false makes
            // each call to enableLogger start the files afresh.
            FileHandler fh = new FileHandler(logHome + File.separator + "Migration" + File.separator + "Migrationfailure.log", 1000000, 10, false);
            fh.setFormatter(new SimpleFormatter());
            elog.addHandler(fh);
            elog.setUseParentHandlers(false); // Setting this property to false stops the logs from being written to console

            FileHandler fhandler = new FileHandler(logHome + File.separator + "Migration" + File.separator + "Migration.log", 1000000, 10, false);
            fhandler.setFormatter(new SimpleFormatter());
            mlog.addHandler(fhandler);
            mlog.setUseParentHandlers(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void logException(Exception e) {
        mlog.log(Level.SEVERE, "[" + new Date() + "] ", e);
    }

    public static void log(String message) {
        mlog.log(Level.SEVERE, "[" + new Date() + "] " + message);
    }

    public static void logFailure(String message) {
        elog.log(Level.SEVERE, "[" + new Date() + "] " + message);
    }
}
