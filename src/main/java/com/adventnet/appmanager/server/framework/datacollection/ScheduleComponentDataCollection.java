/*
 * Base for AMDCInf collectors whose settings live in a CollectData entry, identified by resource
 * name and a component that the subclass derives from the monitor type. CheckAuthentication only
 * proves that a TCP connection to host and port can be opened. ScheduleDataCollection resolves
 * name and type from the props or from the AM_ManagedObject row of id, updates the entry's poll
 * interval and schedules it. deleteDataCollection resolves the same pair from the row and removes
 * the entry before deleting the monitor.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Scheduling of a monitor type collected through its CollectData entry (component named by the
 * subclass): the settings are checked by connecting to host and port, the entry's poll interval
 * is set, the user and password stored and its collection scheduled at once, and deleting removes the entry and the monitor.
 */
abstract class ScheduleComponentDataCollection implements AMDCInf {

    /** The CollectData component of the resource type. */
    protected abstract String component(String resourceType);

    public Properties CheckAuthentication(Properties p) {
        Socket socket = new Socket();
        try {
            // Host comes from host, else HostName, and port from port, else Port. A missing or
            // non-numeric port throws before connecting and is reported as failed, like a refused
            // connection. The connect waits at most 30000 ms.
            socket.connect(new InetSocketAddress(p.getProperty("host", p.getProperty("HostName")),
                    Integer.parseInt(p.getProperty("port", p.getProperty("Port")).trim())), 30000);
            p.setProperty("authentication", "passed");
        } catch (Exception e) {
            p.setProperty("authentication", "failed");
            p.setProperty("error", String.valueOf(e.getMessage()));
        } finally {
            try {
                // The socket is closed on both outcomes; a close failure is ignored since the
                // result is already set.
                socket.close();
            } catch (Exception e) {
            }
        }
        return p;
    }

    public boolean ScheduleDataCollection(Properties p) {
        String name = p.getProperty("name");
        // Without id there is no row, so name and type must come from the props; an id whose row
        // is missing leaves mo null, and the same fallback applies.
        String[] mo = p.getProperty("id") == null ? null : monitor(Integer.parseInt(p.getProperty("id").trim()));
        if (name == null && mo != null) {
            name = mo[0];
        }
        // The row's TYPE wins over the type prop; when neither is present, the component of an
        // empty type is used.
        String component = component(mo != null ? mo[1] : p.getProperty("type", ""));
        CollectData data = ApplnDataCollectionHandler.getInstance().getCollectData(name, component);
        if (data == null) {
            AMLog.debug(getClass().getName() + " : no CollectData for " + name + " / " + component);
            // Nothing is updated, stored or scheduled when the entry is missing.
            return false;
        }
        String poll = p.getProperty("pollinterval");
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        // For example, pollinterval " 300 " is trimmed to 300; without it the entry keeps its
        // current interval.
        handler.updateCollectData(name, component, poll == null ? data.getPollInterval() : Integer.parseInt(poll.trim()), true);
        if (p.getProperty("id") != null) {
            // Marks collection as started (DCSTARTED=2) only for a monitor known by id.
            com.adventnet.appmanager.server.framework.NewMonitorUtil.update("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID=?", Integer.valueOf(p.getProperty("id").trim()));
            // the user and password the collector's MBean server lookup reads
            com.adventnet.appmanager.server.framework.NewMonitorUtil.update("update AM_RESOURCECONFIG set USERNAME=?, PASSWORD=" + DBQueryUtil.encode("?") + " where RESOURCEID=?",
                    p.getProperty("username", ""), p.getProperty("password", ""), Integer.valueOf(p.getProperty("id").trim()));
        }
        // The entry is looked up again after updateCollectData instead of reusing data, then
        // scheduled.
        AMDataCollectionHandler.scheduleDataCollection(ApplnDataCollectionHandler.getInstance().getCollectData(name, component), true);
        return true;
    }

    /** RESOURCENAME and TYPE of the monitor, or null. */
    private String[] monitor(int resourceid) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID=?");
            ps.setInt(1, resourceid);
            rs = ps.executeQuery();
            // Only the first matching row is read; no row gives null, as does any database error.
            return rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null;
        } catch (Exception e) {
            AMLog.debug(getClass().getName() + " : cannot read monitor " + resourceid + " : " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public boolean deleteDataCollection(int resourceid, Properties p) {
        String[] mo = monitor(resourceid);
        if (mo == null) {
            return false;
        }
        ApplnDataCollectionHandler.getInstance().deleteDataCollection(mo[0], component(mo[1]));
        Vector ids = new Vector();
        ids.add(String.valueOf(resourceid));
        // Returns the result of deleteMO for the single id; the CollectData entry has already been
        // removed whatever that result is.
        return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), ids, true);
    }
}
