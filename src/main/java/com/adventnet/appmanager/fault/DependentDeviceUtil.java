/*
 * A stateless singleton that works on the AM_DEPENDENTMONITOR rows, where each row makes CHILDID
 * depend on PARENTID. getDependentDeviceInfo looks at each parent's latest event for the child's
 * attribute and reports the first parent whose event is critical.
 * removeDependentDeviceOnMODeletion deletes the rows on both sides of a monitor.
 * getListOfDependentDeviceConfiguredAdminMG lists the children whose managed object type is 'HAI'.
 * Database errors are logged at debug level, and the caller gets an empty result instead of an
 * exception.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dependent devices of monitors (AM_DEPENDENTMONITOR: CHILDID depends on PARENTID): when
 * the device a monitor depends on is down, the monitor's own alarm names the device.
 */
public class DependentDeviceUtil
{
    private static DependentDeviceUtil instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DependentDeviceUtil getInstance()
    {
        if (instance == null)
        {
            instance = new DependentDeviceUtil();
        }
        return instance;
    }

    /** The first dependent device of the resource that is down on the attribute's check: RESOURCEID and DISPLAYNAME; empty if none. */
    public HashMap<String, String> getDependentDeviceInfo(String resourceId, String attributeId)
    {
        HashMap<String, String> info = new HashMap<String, String>();
        try
        {
            // The inner join drops any parent that has no AM_ManagedObject row, so such a parent
            // is never reported.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_DEPENDENTMONITOR.PARENTID, AM_ManagedObject.DISPLAYNAME from AM_DEPENDENTMONITOR, AM_ManagedObject where AM_DEPENDENTMONITOR.CHILDID=? and AM_ManagedObject.RESOURCEID=AM_DEPENDENTMONITOR.PARENTID");
            try
            {
                // A null or non-numeric id throws; the catch logs it, and the method returns an
                // empty map.
                ps.setInt(1, Integer.parseInt(resourceId.trim()));
                ResultSet rs = ps.executeQuery();
                // Stops after the first match. The query has no ORDER BY, so which parent counts
                // as first depends on the database's row order.
                while (rs.next() && info.isEmpty())
                {
                    String parent = rs.getString(1);
                    // The parent is checked on the child's attribute id; for example, parent 10001
                    // with attribute 700 looks up "10001_700".
                    HashMap<String, String> last = FaultUtil.getLatestEvent(parent + "_" + attributeId);
                    // The SEVERITY is compared as text, so it must equal the string form of
                    // CRITICAL exactly.
                    if (String.valueOf(FaultUtil.CRITICAL).equals(last.get("SEVERITY")))
                    {
                        info.put("RESOURCEID", parent);
                        info.put("DISPLAYNAME", rs.getString(2));
                    }
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DependentDeviceUtil.getDependentDeviceInfo : " + e.getMessage());
        }
        return info;
    }

    /** Removes the dependencies of and on a deleted monitor. */
    public void removeDependentDeviceOnMODeletion(String resourceId)
    {
        try
        {
            // A single statement removes the rows where the monitor is the dependent and the rows
            // where it is the device depended on.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("delete from AM_DEPENDENTMONITOR where CHILDID=? or PARENTID=?");
            try
            {
                // The id is parsed once and bound to both placeholders; a bad id is logged and
                // nothing is deleted.
                int id = Integer.parseInt(resourceId.trim());
                ps.setInt(1, id);
                ps.setInt(2, id);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DependentDeviceUtil.removeDependentDeviceOnMODeletion : " + e.getMessage());
        }
    }

    /** The admin server monitor groups that have a dependent device. */
    public ArrayList<String> getListOfDependentDeviceConfiguredAdminMG()
    {
        ArrayList<String> groups = new ArrayList<String>();
        ResultSet rs = null;
        try
        {
            // DISTINCT makes a child with several parents appear only once.
            rs = AMConnectionPool.executeQueryStmt("select distinct AM_DEPENDENTMONITOR.CHILDID from AM_DEPENDENTMONITOR, AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_DEPENDENTMONITOR.CHILDID and AM_ManagedObject.TYPE='HAI'");
            while (rs.next()) groups.add(rs.getString(1));
        }
        catch (Exception e)
        {
            AMLog.debug("DependentDeviceUtil.getListOfDependentDeviceConfiguredAdminMG : " + e.getMessage());
        }
        finally
        {
            // Runs in finally, so the result set is also closed when reading fails partway.
            AMConnectionPool.closeStatement(rs);
        }
        return groups;
    }
}
