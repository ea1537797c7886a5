/* Starts the data collection of an application that the discovery added and whose credential passed: through
 * its pre-configured data collection class, or the conf monitors' one. */
package com.adventnet.appmanager.server.discovery;

import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;

public class PerformDataCollection implements Runnable {
    /**
     * Used for every request with isConfMon "true", whatever dcClassName says.
     */
    private static final String CONF_DC_CLASS = "com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection";
    private Properties dcProps;

    public PerformDataCollection(Properties dcProps) {
        this.dcProps = dcProps;
    }

    public void run() {
        String resId = dcProps.getProperty("resID");
        // Both properties are required. addHostMonitor always sets them, but any other caller that
        // leaves them out only gets a log line and no collection.
        if (!"true".equals(dcProps.getProperty("credentialPassed")) || resId == null) {
            AMLog.logDiscoveryInfo("PerformDataCollection : no credential passed for " + dcProps.getProperty("IPADDRESS") + " "
                    + dcProps.getProperty("resourceType") + ", its data collection is not started");
            return;
        }
        // When isConfMon is not "true" and dcClassName is absent, the task ends silently at the
        // next check.
        String dcClass = "true".equals(dcProps.getProperty("isConfMon")) ? CONF_DC_CLASS : dcProps.getProperty("dcClassName");
        if (dcClass == null) {
            return;
        }
        // resID has to be a decimal integer string. addHostMonitor provides it as String.valueOf
        // of the monitor's RESOURCEID.
        boolean scheduled = new CredentialManagerUtil().scheduleDataCollectionAsPerType(dcClass, dcProps, Integer.parseInt(resId));
        AMLog.logDiscoveryInfo("PerformDataCollection : data collection of " + resId + " scheduled : " + scheduled);
    }
}
