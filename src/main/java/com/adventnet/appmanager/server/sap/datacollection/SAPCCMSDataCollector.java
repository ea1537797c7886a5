/* The CCMS alert collection of an SAP-CCMS monitor, kept in AMUrlMonitorProcess.instances by resource id and
 * run on the "URLMonitor" scheduler. Stand-in: the SAP system (reached through SAP JCo) is a host this build
 * cannot reach, so a run collects nothing and only says so. */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.logging.AMLog;

public class SAPCCMSDataCollector implements Runnable {
    public void run() {
        AMLog.debug("SAPCCMSDataCollector : no SAP system is reachable from this server, no CCMS alerts collected");
    }
}
