package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Windows service actions. Starting or stopping a service needs a Windows host (WMI), which
 * can't be reached from here: the action is logged and reported as not run (stand-in).
 * getParentResourceDetails is real: the monitor a child resource belongs to.
 */
public class WinServiceActionUtil
{
    /** {parent resource id, parent type, parent display name} of a child resource, or null. */
    public static String[] getParentResourceDetails(String resourceId, String type)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE, AM_ManagedObject.DISPLAYNAME from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID=? and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_ManagedObject.TYPE<>'HAI'");
            try
            {
                ps.setInt(1, Integer.parseInt(resourceId.trim()));
                ResultSet rs = ps.executeQuery();
                String[] parent = rs.next() ? new String[] {rs.getString(1), rs.getString(2), rs.getString(3)} : null;
                rs.close();
                return parent;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("WinServiceActionUtil.getParentResourceDetails : " + e.getMessage());
            return null;
        }
    }

    public static void triggerWinServiceAction(int actionId, Hashtable info)
    {
        AMLog.info("Windows service action " + actionId + " not run: no Windows host connection (" + info + ")");
        if (info != null) info.put("STATUS", "false");
    }
}
