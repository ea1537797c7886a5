/* Deletes a web service monitor (type "Web Service"): stops its collector, removes its WSM rows and those of its
 * operations (its children in AM_PARENTCHILDMAPPER), then the monitor and its operations through deleteMO. */
package com.adventnet.appmanager.server.wsm.datacollection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.management.scheduler.Scheduler;

public class DeleteWSMMonitor implements AMDCInf {

    /** WSMProcess and the monitor's addition schedule it. */
    public boolean ScheduleDataCollection(Properties p) {
        return true;
    }

    public Properties CheckAuthentication(Properties p) {
        return new Properties();
    }

    public boolean deleteDataCollection(int resourceid, Properties p) {
        WSMDataCollector dc = (WSMDataCollector) WSMProcess.datacollectorMap.remove(resourceid);
        if (dc != null) {
            dc.setEnabled(false); // a poll running now schedules itself again, and that run then does nothing
            Scheduler scheduler = Scheduler.getScheduler("WebService_Monitor");
            if (scheduler != null) {
                scheduler.removeTask(dc);
            }
        }
        Vector ids = new Vector();
        ids.add(String.valueOf(resourceid));
        String operations = "(select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=?)";
        // the first query lists its operations, which deleteMO removes with it; the others delete its WSM rows
        String[] deletes = {"select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=?", "delete from AM_WSM_OperationData where INSTANCEID in " + operations,
                "delete from AM_WSM_Instance where ID in " + operations, "delete from AM_WSM_WebServiceData where RESOURCEID=?",
                "delete from AM_WSM_Config where RESOURCEID=?"};
        for (int i = 0; i < deletes.length; i++) {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement(deletes[i]);
                ps.setInt(1, resourceid);
                if (i == 0) {
                    for (ResultSet rs = ps.executeQuery(); rs.next();) {
                        ids.add(rs.getString(1));
                    }
                } else {
                    ps.executeUpdate();
                }
            } catch (Exception e) {
                AMLog.fatal("DeleteWSMMonitor : " + deletes[i] + " failed for " + resourceid, e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), ids, true);
    }
}
