package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Started by AMUrlMonitorProcess: schedules a UrlMonitor for every URL monitor (AM_URL row of an
 * AM_ManagedObject of type UrlMonitor), each polling first after one interval.
 */
public class StartDataCollection implements Runnable {

    public void run() {
        try {
            ArrayList rows = AMDataCollectionHandler.getInstance().getRows(
                    "select AM_URL.URLID from AM_URL, AM_ManagedObject where AM_URL.URLID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='UrlMonitor'");
            List configs = new ArrayList();
            for (int i = 0; i < rows.size(); i++) {
                UrlConfiguration conf = new UrlConfiguration();
                conf.setURLID(Integer.parseInt((String) ((ArrayList) rows.get(i)).get(0)));
                UrlConfigurationDao.getUrlConfigurationDao().load(conf);
                configs.add(conf);
            }
            for (Iterator it = configs.iterator(); it.hasNext();) {
                UrlConfiguration c = (UrlConfiguration) it.next();
                UrlMonitor monitor = new UrlMonitor(c.getURLID(), c.getURL(), c.getUSERID(), c.getPASSWORD(), c.getQUERYSTRING(),
                        c.getMETHOD(), c.getAVAILABILITYSTRING(), c.getPollInterval(), false);
                monitor.setUnAvailabilityString(c.getUnAvailabilityString());
                monitor.setTimeout(c.getTimeout());
                monitor.setVerifyerror(c.getVerifyerror());
                monitor.setCaseSensitive(c.isCaseSensitive());
                monitor.setRegEx(c.isRegEx());
                monitor.setUserAgent(c.getUserAgent());
                monitor.setSslVersion(c.getSslVersion());
                monitor.setClientCertEnabled(c.getClientCertEnabled());
                monitor.setClientCertName(c.getClientCertName());
                monitor.setClientCertPassword(c.getClientCertPassword());
            }
            AMLog.debug("StartDataCollection : scheduled " + configs.size() + " URL monitors");
        } catch (Exception e) {
            AMLog.fatal("StartDataCollection : cannot start the URL monitors", e);
        }
    }
}
