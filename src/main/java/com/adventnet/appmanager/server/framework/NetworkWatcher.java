/*
 * Periodic housekeeping that compares the number of managed monitors against the edition limit,
 * stops network discovery when that limit is exceeded, and then runs a series of file cleanups
 * through RepairFatalErrors. Each cleanup step has its own try block, so one failure does not stop
 * the rest. The last block reschedules the same instance ten minutes ahead on
 * AMServerFramework.schedular. This keeps the task repeating for as long as that scheduler is set.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This thread will check whether the user has added more devices than the
 * allowed devices and stops the discovery.
 */
class NetworkWatcher implements Runnable {

    /**
     * Both edition values are read once, when the instance is created. Because this same instance
     * reschedules itself, later changes to the edition details are not seen by it.
     */
    int monitors = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
    String type = FreeEditionDetails.getFreeEditionDetails().getUserType();

    public void run() {

        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE "
                + "and AM_ManagedObject.Type in " + Constants.resourceTypes + "";
        // The count stays -1 if the query fails or returns no row. -1 is never above either limit,
        // so discovery is left running.
        int count = -1;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // Trial users ('T') have a fixed limit of 20: a count of 21 stops discovery, a count of 20
        // does not.
        if (type.equals("T")) {
            if (count > 20) {
                stopNetworkDiscovery();
            }
        } else if (type.equals("R")) {
            // For 'R' users, a permitted count of -1 skips the limit check and refreshes the
            // cached AMS properties instead.
            if (monitors != -1) {
                if (count > monitors) {
                    if (OEMUtil.isOEM()) {
                        // On OEM builds, the shared AMServerFramework.checkMonitor flag is set
                        // before discovery is stopped.
                        AMServerFramework.checkMonitor = true;
                    }
                    stopNetworkDiscovery();
                }
            } else {
                try {
                    new AMCacheHandler().cacheAMSProps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            AMLog.logCleanupInfo("NetworkWatcher :: cleanup Debug-Info folder : STARTS");
            RepairFatalErrors.deleteOldFiles();
            AMLog.logCleanupInfo("NetworkWatcher :: cleanup Debug-Info folder : END");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RepairFatalErrors.deleteOldHTMLDataFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // delete saved tomcat logs and truststore backups on weekend evenings
        try {
            Calendar currentCal = Calendar.getInstance();
            int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
            int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
            // Calendar.DAY_OF_WEEK 7 is Saturday and 1 is Sunday, and hour > 20 means 21:00
            // onward. With the ten-minute interval, this fires repeatedly through each weekend
            // evening.
            if ((currentDay == 7 || currentDay == 1) && currenthour > 20) {
                RepairFatalErrors.deleteTomcatLogs();
                RepairFatalErrors.deleteTruststoreBackups();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RepairFatalErrors.deleteOldImages();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // delete old ExtProdSync files from the working/temp folder
        try{
            AMLog.logCleanupInfo("NetworkWatcher :: cleanup working\temp folder - ExtProdSync files: STARTS");
            RepairFatalErrors.deleteOldExtProdSyncFiles();
            AMLog.logCleanupInfo("NetworkWatcher :: cleanup working\temp folder - ExtProdSync files: END");
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Rescheduling sits in finally so that a failing ExtProdSync cleanup still keeps the
            // cycle going. 10 * 60 * 1000 is 600,000 ms.
            if (AMServerFramework.schedular != null) {
                long time = System.currentTimeMillis() + (10 * 60 * 1000);
                AMServerFramework.schedular.scheduleTask(this, time);
                AMLog.logCleanupInfo("NetworkWatcher : The scheduler again scheduled  at : " + FormatUtil.formatDT(Long.valueOf(time).toString()));
            }
        }
    }

    /**
     * Networks whose DISCOVERYSTATUS is 1 or 2 have discovery switched off through TopoAPI; if the
     * API lookup returns null, nothing is stopped. A non-numeric status makes parseInt throw,
     * which ends the loop for the remaining networks.
     */
    public void stopNetworkDiscovery() {
        String query = "select NAME , DISCOVERYSTATUS from Network";
        try {
            TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            ArrayList resultVec = DBUtil.getRows(query);
            for (int i = 0; i < resultVec.size(); i++) {
                ArrayList singleRow = (ArrayList) resultVec.get(i);
                String name = (String) singleRow.get(0);
                int status = Integer.parseInt((String) singleRow.get(1));
                if ((status == 2) || (status == 1)) {
                    if (tapi != null) {
                        tapi.setDiscover(name, false);
                        System.out.println("The Discovery for the network " + name + " is stopped.");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
