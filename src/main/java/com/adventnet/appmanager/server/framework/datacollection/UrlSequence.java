package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.server.dao.UrlConfiguration;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * One step of a URL sequence (AM_URLSequence): the URL settings with the sequence id, the
 * collection time shared by all steps of one run, and whether it is the first step. The steps of
 * each running sequence are kept by sequence id.
 */
public class UrlSequence extends UrlConfiguration {

    private static Hashtable sequences = new Hashtable();

    public int seqid;
    public long coltime;
    public boolean isFirstUrl;

    public static Hashtable getSequences() {
        return sequences;
    }

    /** Stops the sequence: its steps are dropped and no further run uses them. */
    public static void stopMonitoringForSequence(int seqid) {
        List steps = (List) sequences.remove(new Integer(seqid));
        if (steps != null) {
            for (Iterator it = steps.iterator(); it.hasNext();) {
                UrlMonitor.stopMonitoring(((UrlConfiguration) it.next()).getURLID());
            }
        }
    }
}
