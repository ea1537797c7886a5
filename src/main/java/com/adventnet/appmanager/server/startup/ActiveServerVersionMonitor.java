/* Periodic check on a standby server: reads the software details of the active server and records whether the
 * standby must download or apply its upgrade. */
package com.adventnet.appmanager.server.startup;

import java.util.Map;
import java.util.TimerTask;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.HAMgmtUtil;

public class ActiveServerVersionMonitor extends TimerTask {
    public void run() {
        try {
            if (!HAMgmtUtil.isCurrentStandby()) {
                return;
            }
            Map activeProps = HAMgmtUtil.getActiveServerSWProps(HAMgmtUtil.getPeerServerID());
            AMLog.logUpgradeDebug("ActiveServerVersionMonitor : active server software " + activeProps
                    + " download required " + HAMgmtUtil.isDownloadRequiredForStandby()
                    + " upgrade required " + HAMgmtUtil.isUpgradeRequiredForStandby());
        } catch (Exception e) {
            AMLog.logUpgradeDebug("ActiveServerVersionMonitor : check failed", e);
        }
    }
}
