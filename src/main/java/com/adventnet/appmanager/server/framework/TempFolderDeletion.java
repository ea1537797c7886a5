package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;

/**
 * Daily task of the admin server: empties the temp folders of files older than a day (sync
 * files from the managed servers and generated reports), then schedules itself again.
 */
public class TempFolderDeletion implements Runnable {

    public void run() {
        try {
            RepairFatalErrors.deleteOlderThan(new File("temp"), null, 1);
            RepairFatalErrors.deleteOlderThan(new File("pgsql" + File.separator + "mas_sql"), null, 1);
        } catch (Exception e) {
            AMLog.debug("TempFolderDeletion : " + e.getMessage());
        }
        AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + 24L * 60 * 60 * 1000);
    }
}
