package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A real browser monitor (AM_RBMDATA row) on the "RBM_Monitor" scheduler: each run hands the
 * monitor's script and URLs to its agents through AgentUtil, then runs again after the poll
 * interval while it is still registered in rIdVsScheduler.
 */
public class RBMMonitor implements Runnable {

    public static Hashtable rIdVsScheduler = new Hashtable();

    private boolean runNow;
    private int resourceid;
    private Vector urlIds;
    private Vector urls;
    private String script;
    private long pollInterval;
    private long timeout;

    /** @param runNow true when the monitor was just added and its first run is not the startup one */
    public RBMMonitor(boolean runNow) {
        this.runNow = runNow;
    }

    /** @param pollInterval and timeout in ms */
    public void setMonitorDetails(int resourceid, Vector urlIds, Vector urls, String script, long pollInterval, long timeout) {
        this.resourceid = resourceid;
        this.urlIds = urlIds;
        this.urls = urls;
        this.script = script;
        this.pollInterval = pollInterval;
        this.timeout = timeout;
    }

    /** resourceid, scriptname, urls, urlids, and pollinterval and timeout in seconds. */
    public Properties getInputData() {
        Properties p = new Properties();
        p.put("resourceid", String.valueOf(resourceid));
        p.put("scriptname", String.valueOf(script));
        p.put("urls", urls == null ? new Vector() : urls);
        p.put("urlids", urlIds == null ? new Vector() : urlIds);
        p.put("pollinterval", String.valueOf(pollInterval / 1000));
        p.put("timeout", String.valueOf(timeout / 1000));
        p.put("firstrun", String.valueOf(runNow));
        return p;
    }

    public void run() {
        if (rIdVsScheduler.get(String.valueOf(resourceid)) != this) {
            return;
        }
        try {
            AgentUtil.getInstance().scheduleAgentMonitor(getInputData());
            runNow = false;
        } catch (Exception e) {
            AMLog.debug("RBMMonitor : cannot schedule " + resourceid + " on its agents : " + e.getMessage());
        }
        Scheduler scheduler = Scheduler.getScheduler("RBM_Monitor");
        if (scheduler != null) {
            scheduler.scheduleTask(this, System.currentTimeMillis() + (pollInterval > 0 ? pollInterval : 300000L));
        }
    }
}
