/*
 * Each instance is its own scheduler task. The constructor registers it in urlmonitors by URL id
 * and schedules the first poll, run polls and reschedules itself, and the stopped flag ends that
 * chain. A newer monitor for the same id, or stopMonitoring, sets the flag on the old instance, so
 * its already queued run returns without polling. UrlSequence also uses store.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.util.Hashtable;

/**
 * A scheduled URL monitor: each poll runs UrlDataCollector on its settings, stores the result in
 * AM_URLData and the monitor's availability in AM_ManagedObjectData, then schedules the next
 * poll on the URL monitor scheduler. The running monitors are kept by URL id.
 */
public class UrlMonitor extends UrlConfiguration implements Runnable {

    private static Hashtable urlmonitors = new Hashtable();
    private static Scheduler schedular;

    /**
     * Volatile so that a flag set from another thread is seen by the scheduler thread that runs
     * run.
     */
    private volatile boolean stopped = false;

    /**
     * @param pollInterval poll interval in ms
     * @param pollNow true to run the first poll at once, else after one interval
     */
    public UrlMonitor(int urlid, String url, String userid, String password, String querystring, String method,
            String availabilityString, long pollInterval, boolean pollNow) {
        super(urlid, url, userid, password, querystring, method, availabilityString, (int) pollInterval);
        // Replacing the entry keeps one live monitor per URL id; the old one stops at its next
        // run.
        UrlMonitor old = (UrlMonitor) urlmonitors.put(new Integer(urlid), this);
        if (old != null) {
            old.stopped = true;
        }
        schedule(pollNow ? 0 : pollInterval);
    }

    public static void setSchedular(Scheduler scheduler) {
        schedular = scheduler;
    }

    public static Hashtable getUrlmonitors() {
        return urlmonitors;
    }

    public static void stopMonitoring(int urlid) {
        UrlMonitor monitor = (UrlMonitor) urlmonitors.remove(new Integer(urlid));
        if (monitor != null) {
            monitor.stopped = true;
        }
    }

    private void schedule(long delay) {
        // A scheduler given through setSchedular takes precedence over the one named URLMonitor.
        // If neither exists the task is not queued and the monitor never polls.
        Scheduler s = schedular != null ? schedular : Scheduler.getScheduler("URLMonitor");
        if (s != null) {
            s.scheduleTask(this, System.currentTimeMillis() + delay);
        }
    }

    public void run() {
        if (stopped) {
            return;
        }
        try {
            UrlData data = UrlDataCollector.getUrlData(this);
            if (data != null) {
                store(data);
            }
        } catch (Exception e) {
            AMLog.debug("UrlMonitor : poll of " + getURL() + " failed : " + e.getMessage());
        } finally {
            if (!stopped) {
                schedule(getPollInterval());
            }
        }
    }

    static void store(UrlData data) throws Exception {
        long time = System.currentTimeMillis();
        // The collection time falls back to now when the data's time is missing or not a number.
        try {
            time = Long.parseLong(data.getCollectionTime());
        } catch (Exception e) {
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(
                    "insert into AM_URLData (URLID,COLLECTIONTIME,CONTENTLENGTH) values (?,?,?)");
            ps.setInt(1, data.getUrlid());
            ps.setLong(2, time);
            ps.setLong(3, data.getLength());
            ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Reached only when the insert succeeds, since an insert exception propagates to the
        // caller. Health is 5 when available is 1, else 1.
        AMDataCollectionHandler.getInstance().insertAvailandHealth(data.getUrlid(), data.getAvailable(),
                data.getAvailable() == 1 ? 5 : 1, data.getResponseTime(), time);
    }
}
