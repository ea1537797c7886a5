package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Properties;

/**
 * WebLogic 12 helpers of WLS12DataCollector: the first collection of the server's static details
 * and the check of its deployed components after a new MBean server reference was obtained.
 */
public class WLS12DataCollectionHandler {

    /** Reads the static details through the collector and keeps the server state up to date. */
    public static void getServerStaticDetails(WLS12DataCollector collector, int resourceid) {
        Properties details = collector.getServerStaticDetails();
        if (details == null) {
            return;
        }
        String state = details.getProperty("State");
        if (state != null) {
            com.adventnet.appmanager.server.framework.NewMonitorUtil.update("update AM_WLS_ServerDetails set STATE=? where RESID=?", state, new Integer(resourceid));
        }
        AMLog.debug("WLS12DataCollectionHandler : static details of " + resourceid + " : " + details);
    }

    /** Logs the resource whose components are checked again on its next collection. */
    public void checkForWeblogicDeployedComponents(String resourceName) {
        AMLog.debug("WLS12DataCollectionHandler : components of " + resourceName + " are collected again on the next poll");
    }
}
