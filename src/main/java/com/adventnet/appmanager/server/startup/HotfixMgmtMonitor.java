/* Periodic check of this server's hotfixes: downloads the hotfixes listed for it and applies the downloaded ones
 * that match the running build (HotFixMgmtUtil). */
package com.adventnet.appmanager.server.startup;

import java.util.TimerTask;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.HotFixMgmtUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

public class HotfixMgmtMonitor extends TimerTask {
    public void run() {
        try {
            String runningVersion = SWMgmtUtil.getRunningBuildNumber();
            String serverId = String.valueOf(SWMgmtUtil.getServerID());
            HotFixMgmtUtil.doHotfixDownloadCheck(runningVersion, serverId);
            HotFixMgmtUtil.doHotfixUpgradeCheck(runningVersion, serverId);
        } catch (Exception e) {
            AMLog.logUpgradeDebug("HotfixMgmtMonitor : hotfix check failed", e);
        }
    }
}
