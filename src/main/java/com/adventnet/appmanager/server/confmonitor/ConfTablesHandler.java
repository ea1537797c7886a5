/* Runs the creation of the conf monitors' data tables for the coming periods at the stored schedule (at once when
 * none is stored or it has passed), then once a week, on the "main" scheduler. */
package com.adventnet.appmanager.server.confmonitor;

import java.util.List;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

public class ConfTablesHandler implements Runnable {
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    public void scheduleConfTablesCreation() {
        long next = new ConfTablesImpl().getNextConfTableCreationSchedule();
        Scheduler.getScheduler("main").scheduleTask(this, Math.max(next, System.currentTimeMillis()));
    }

    public void run() {
        ConfTablesImpl impl = new ConfTablesImpl();
        try {
            List<String> types = ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
            for (String type : types) {
                ConfTablesImpl.createTables(type, false);
            }
        } catch (Exception e) {
            AMLog.debug("ConfTablesHandler : table creation failed : " + e.getMessage());
        }
        long next = System.currentTimeMillis() + WEEK;
        impl.updateNextConfTableCreationSchedule(next);
        Scheduler.getScheduler("main").scheduleTask(this, next);
    }
}
