/* Starts the web service monitors: creates the "WebService_Monitor" scheduler their collectors run on and starts
 * a collector for every monitor in AM_WSM_Config; datacollectorMap holds the running collectors by resource id. */
package com.adventnet.appmanager.server.wsm.datacollection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

public class WSMProcess implements RunProcessInterface {
    public static Hashtable datacollectorMap = new Hashtable();
    private boolean initialized = false;

    public void callMain(String[] args) {
        Scheduler.createScheduler("WebService_Monitor").start();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_WSM_Config");
            while (rs.next()) {
                int resid = rs.getInt(1);
                WSMDataCollector dc = new WSMDataCollector(resid);
                dc.start();
                datacollectorMap.put(resid, dc);
            }
        } catch (Exception e) {
            AMLog.fatal("WSMProcess : could not start the web service monitors", e);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
        for (Iterator it = datacollectorMap.values().iterator(); it.hasNext();) {
            ((WSMDataCollector) it.next()).setEnabled(false);
        }
    }

    /**
     * Gives an operation instance that has no stored SOAP request the plain request of its operation: an envelope
     * whose body holds the operation's element, sent with the operation's name as SOAP action.
     */
    public static void migrateInstance(int resourceid, int instanceid, int operationid, String name) {
        String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><" + name
                + "/></soapenv:Body></soapenv:Envelope>";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("update AM_WSM_Instance set SOAPREQUEST=?,SOAPACTION=? where ID=? and OPERATIONID=?");
            ps.setString(1, request);
            ps.setString(2, name);
            ps.setInt(3, instanceid);
            ps.setInt(4, operationid);
            ps.executeUpdate();
            AMLog.debug("WSMProcess : request of operation " + name + " of monitor " + resourceid + " migrated");
        } catch (Exception e) {
            AMLog.debug("WSMProcess : could not migrate instance " + instanceid + " : " + e.getMessage());
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
                // nothing left to release
            }
        }
    }
}
