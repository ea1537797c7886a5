package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One step of a URL sequence (AM_URLSequence): the URL settings with the sequence id, the
 * collection time shared by all steps of one run, and whether it is the first step. Each running
 * sequence polls its steps in order on the URL monitor scheduler, storing each step's result as a
 * URL monitor does, every poll interval of its slowest step. The steps are kept by sequence id.
 */
public class UrlSequence extends UrlConfiguration {

    private static Hashtable sequences = new Hashtable();

    public int seqid;
    public long coltime;
    public boolean isFirstUrl;

    public static Hashtable getSequences() {
        return sequences;
    }

    /** Starts polling the sequence with the settings of its steps, in order; the first run comes after one interval. */
    public static void startMonitoring(int seqid, List<UrlConfiguration> configs) {
        List<UrlSequence> steps = new ArrayList<UrlSequence>();
        int interval = 0;
        for (UrlConfiguration c : configs) {
            UrlSequence step = new UrlSequence();
            step.seqid = seqid;
            step.isFirstUrl = steps.isEmpty();
            step.setURLID(c.getURLID());
            step.setURL(c.getURL());
            step.setUSERID(c.getUSERID());
            step.setPASSWORD(c.getPASSWORD());
            step.setQUERYSTRING(c.getQUERYSTRING());
            step.setMETHOD(c.getMETHOD());
            step.setAVAILABILITYSTRING(c.getAVAILABILITYSTRING());
            step.setPollInterval(c.getPollInterval());
            step.setUnAvailabilityString(c.getUnAvailabilityString());
            step.setTimeout(c.getTimeout());
            step.setVerifyerror(c.getVerifyerror());
            step.setCustomHeaders(c.getCustomHeaders());
            step.setCaseSensitive(c.isCaseSensitive());
            step.setRegEx(c.isRegEx());
            step.setUserAgent(c.getUserAgent());
            step.setPayloadType(c.getPayloadType());
            step.setSslVersion(c.getSslVersion());
            step.setClientCertEnabled(c.getClientCertEnabled());
            step.setClientCertName(c.getClientCertName());
            step.setClientCertPassword(c.getClientCertPassword());
            interval = Math.max(interval, c.getPollInterval());
            steps.add(step);
        }
        sequences.put(new Integer(seqid), steps);
        long pollInterval = interval > 0 ? interval : 300000L;
        schedule(new SequenceRun(seqid, steps, pollInterval), pollInterval);
    }

    private static class SequenceRun implements Runnable {
        private final int seqid;
        private final List<UrlSequence> steps;
        private final long pollInterval;

        SequenceRun(int seqid, List<UrlSequence> steps, long pollInterval) {
            this.seqid = seqid;
            this.steps = steps;
            this.pollInterval = pollInterval;
        }

        public void run() {
            if (sequences.get(new Integer(seqid)) != steps) {
                return;
            }
            long time = System.currentTimeMillis();
            for (UrlSequence step : steps) {
                step.coltime = time;
                try {
                    UrlData data = UrlDataCollector.getUrlData(step);
                    if (data != null) {
                        UrlMonitor.store(data);
                    }
                } catch (Exception e) {
                    AMLog.debug("UrlSequence : step " + step.getURL() + " of " + seqid + " failed : " + e.getMessage());
                }
            }
            schedule(this, pollInterval);
        }
    }

    private static void schedule(Runnable run, long delay) {
        Scheduler s = Scheduler.getScheduler("URLMonitor");
        if (s != null) {
            s.scheduleTask(run, System.currentTimeMillis() + delay);
        }
    }

    /** Stops the sequence: its steps are dropped and no further run uses them. */
    public static void stopMonitoringForSequence(int seqid) {
        sequences.remove(new Integer(seqid));
    }
}
