/*
 * Loads the configuration of every URL monitor and builds a UrlMonitor from it, then loads the
 * steps of every URL sequence and hands them to UrlSequence.startMonitoring. All monitor
 * configurations are loaded before any UrlMonitor is built. Any exception from a load or parse
 * reaches the single catch, which logs it and ends the run, so one bad row stops every monitor and
 * sequence from starting.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Started by AMUrlMonitorProcess: schedules a UrlMonitor for every URL monitor (AM_URL row of an
 * AM_ManagedObject of type UrlMonitor) and every URL sequence (UrlSeq, its steps in
 * AM_URLSequence), each polling first after one interval.
 */
public class StartDataCollection implements Runnable {

    /**
     * Fills a configuration from the DAO by its id; the id is trimmed and parsed, so a non-numeric
     * id throws NumberFormatException.
     */
    private static UrlConfiguration load(String urlid) throws Exception {
        UrlConfiguration conf = new UrlConfiguration();
        conf.setURLID(Integer.parseInt(urlid.trim()));
        UrlConfigurationDao.getUrlConfigurationDao().load(conf);
        return conf;
    }

    public void run() {
        try {
            ArrayList rows = AMDataCollectionHandler.getInstance().getRows(
                    "select AM_URL.URLID from AM_URL, AM_ManagedObject where AM_URL.URLID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='UrlMonitor'");
            List configs = new ArrayList();
            for (int i = 0; i < rows.size(); i++) {
                configs.add(load((String) ((ArrayList) rows.get(i)).get(0)));
            }
            for (Iterator it = configs.iterator(); it.hasNext();) {
                UrlConfiguration c = (UrlConfiguration) it.next();
                // The monitor is not kept in a variable; the setters below copy the remaining
                // settings from the configuration onto it after construction.
                UrlMonitor monitor = new UrlMonitor(c.getURLID(), c.getURL(), c.getUSERID(), c.getPASSWORD(), c.getQUERYSTRING(),
                        c.getMETHOD(), c.getAVAILABILITYSTRING(), c.getPollInterval(), false);
                monitor.setUnAvailabilityString(c.getUnAvailabilityString());
                monitor.setTimeout(c.getTimeout());
                monitor.setVerifyerror(c.getVerifyerror());
                monitor.setCustomHeaders(c.getCustomHeaders());
                monitor.setCaseSensitive(c.isCaseSensitive());
                monitor.setRegEx(c.isRegEx());
                monitor.setUserAgent(c.getUserAgent());
                monitor.setPayloadType(c.getPayloadType());
                monitor.setSslVersion(c.getSslVersion());
                monitor.setClientCertEnabled(c.getClientCertEnabled());
                monitor.setClientCertName(c.getClientCertName());
                monitor.setClientCertPassword(c.getClientCertPassword());
            }
            ArrayList seqs = AMDataCollectionHandler.getInstance().getRows("select RESOURCEID from AM_ManagedObject where TYPE='UrlSeq'");
            // All steps are read in one query, ordered by URLID, so each sequence's steps are
            // loaded in ascending URLID order.
            ArrayList stepRows = AMDataCollectionHandler.getInstance().getRows("select URLSEQID, URLID from AM_URLSequence order by URLID");
            for (int i = 0; i < seqs.size(); i++) {
                String seqid = (String) ((ArrayList) seqs.get(i)).get(0);
                List steps = new ArrayList();
                for (int j = 0; j < stepRows.size(); j++) {
                    ArrayList step = (ArrayList) stepRows.get(j);
                    // Both ids are trimmed and compared as strings; String.valueOf turns a null
                    // sequence id into "null" rather than throwing.
                    if (seqid.trim().equals(String.valueOf(step.get(0)).trim())) {
                        steps.add(load((String) step.get(1)));
                    }
                }
                // A sequence with no matching step rows is still started, with an empty list.
                UrlSequence.startMonitoring(Integer.parseInt(seqid.trim()), steps);
            }
            AMLog.debug("StartDataCollection : scheduled " + configs.size() + " URL monitors and " + seqs.size() + " URL sequences");
        } catch (Exception e) {
            AMLog.fatal("StartDataCollection : cannot start the URL monitors", e);
        }
    }
}
