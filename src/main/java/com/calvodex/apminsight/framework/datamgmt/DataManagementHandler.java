/*
 * All managers share the single-thread scheduler, so their purges run one at a time and a slow
 * purge delays the others.
 */
package com.calvodex.apminsight.framework.datamgmt;

import java.util.concurrent.TimeUnit;

import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.server.datamgmt.AbstractDataManager;

/** Runs each registered data manager's cleanup every hour, starting an hour after registration. */
public class DataManagementHandler {

    private static final DataManagementHandler instance = new DataManagementHandler();

    public static DataManagementHandler getInstance() {
        return instance;
    }

    public void register(final AbstractDataManager manager) {
        ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // Catching every Throwable keeps the task scheduled, since an exception escaping
                // run would stop all later runs of scheduleWithFixedDelay.
                try {
                    manager.purge();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 1, 1, TimeUnit.HOURS);
    }
}
