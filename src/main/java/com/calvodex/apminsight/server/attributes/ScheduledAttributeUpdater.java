package com.calvodex.apminsight.server.attributes;

import java.util.concurrent.TimeUnit;

import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

/**
 * Recomputes the stored attribute values of the APM insight monitors at a fixed interval, with
 * the named statement update.scheduled.attributes of the query files.
 */
public class ScheduledAttributeUpdater {

    /** Interval in milliseconds (default five minutes). */
    public static long attributeScheduledUpdateInterval = 5 * 60 * 1000;
    public static volatile boolean isRunning = false;

    public static synchronized void init() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    SQLQueryAPI.executeUpdate(SQLQueryAPI.getSQLString("update.scheduled.attributes"), SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, attributeScheduledUpdateInterval, attributeScheduledUpdateInterval, TimeUnit.MILLISECONDS);
    }
}
