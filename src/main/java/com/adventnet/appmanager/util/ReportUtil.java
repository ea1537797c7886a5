/*
 * Caches the category and server-type tables and the attribute details in static Hashtables,
 * loaded lazily by their getters or eagerly by the load methods; each load builds new tables and
 * swaps them in only after reading all rows. The group helpers query AM_PARENTCHILDMAPPER each
 * time, without caching, and walk nested groups recursively.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Report helpers: the monitor types by category (AM_ManagedResourceType), the attributes that
 * reports show (AM_ATTRIBUTES), and the monitors and sub-groups of a monitor group
 * (AM_PARENTCHILDMAPPER).
 */
public class ReportUtil
{
    /**
     * The cached tables are replaced whole on each load and never changed in place.
     */
    private static Hashtable categoryOfType = new Hashtable();
    private static Hashtable serverTypes = new Hashtable();
    private static Hashtable attributeDetails = new Hashtable();
    /**
     * Set only after a successful read, so a failed load leaves it false and the next getter tries
     * again.
     */
    private static boolean invokedAlready = false;
    private static boolean attribsForResTypeSet = false;

    /** Reads the category (RESOURCEGROUP) and display name of every monitor type. */
    public static synchronized void getRescategoryTypes()
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE, RESOURCEGROUP, DISPLAYNAME from AM_ManagedResourceType");
            Hashtable categories = new Hashtable();
            Hashtable servers = new Hashtable();
            while (rs.next())
            {
                if (rs.getString(2) != null) categories.put(rs.getString(1), rs.getString(2));
                // Only SYS types go into serverTypes, keyed by type, with the type itself standing
                // in when DISPLAYNAME is null.
                if ("SYS".equals(rs.getString(2))) servers.put(rs.getString(1), rs.getString(3) == null ? rs.getString(1) : rs.getString(3));
            }
            // The swap happens after the whole result set is read, so readers never see a
            // half-filled table; on an exception the old tables stay.
            categoryOfType = categories;
            serverTypes = servers;
            invokedAlready = true;
        }
        catch (Exception e)
        {
            AMLog.debug("ReportUtil.getRescategoryTypes : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static boolean getisInvokedAlready() { return invokedAlready; }

    public static String getRescategoryType(String type)
    {
        // Lazy load on first use; an unknown type or a failed load yields "".
        if (!invokedAlready) getRescategoryTypes();
        String c = (String) categoryOfType.get(type);
        return c == null ? "" : c;
    }

    /** Server monitor types and their display names. */
    public static Hashtable getserversTypes()
    {
        if (!invokedAlready) getRescategoryTypes();
        return serverTypes;
    }

    /** The monitor types of the category (all types for null). */
    public static ArrayList getResourcetypeForResourceGroup(String group)
    {
        ArrayList types = new ArrayList();
        try
        {
            // A null group selects every type without binding a parameter; otherwise the group is
            // bound to the single placeholder.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(group == null ? "select RESOURCETYPE from AM_ManagedResourceType" : "select RESOURCETYPE from AM_ManagedResourceType where RESOURCEGROUP=?");
            try
            {
                if (group != null) ps.setString(1, group);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) types.add(rs.getString(1));
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ReportUtil.getResourcetypeForResourceGroup : " + e.getMessage());
        }
        return types;
    }

    /** Reads the display name and units of every attribute for the reports. */
    public static synchronized void loadAllAttributeDetails()
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID, DISPLAYNAME, UNITS, RESOURCETYPE from AM_ATTRIBUTES");
            Hashtable details = new Hashtable();
            while (rs.next())
            {
                Hashtable d = new Hashtable();
                if (rs.getString(2) != null) d.put("DISPLAYNAME", rs.getString(2));
                if (rs.getString(3) != null) d.put("UNITS", rs.getString(3));
                if (rs.getString(4) != null) d.put("RESOURCETYPE", rs.getString(4));
                // Keyed by ATTRIBUTEID as a string; null columns are left out of the inner table
                // because a Hashtable rejects null values.
                details.put(rs.getString(1), d);
            }
            attributeDetails = details;
            attribsForResTypeSet = true;
        }
        catch (Exception e)
        {
            AMLog.debug("ReportUtil.loadAllAttributeDetails : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static boolean isAttribsForResTypeSet() { return attribsForResTypeSet; }

    /** Reads the attributes the reports show (same details as loadAllAttributeDetails). */
    public static void loadAllReportAttIds()
    {
        // Not synchronized itself, but the method it calls is.
        loadAllAttributeDetails();
    }

    /** Adds to the list every sub-group under the group that has no sub-group of its own. */
    public static void getLastLevelSubGroup(ArrayList list, String haid)
    {
        ArrayList subGroups = new ArrayList();
        try
        {
            // Children are restricted to managed objects of TYPE 'HAI', so monitors under the
            // group are not collected.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER, AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=? and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE='HAI'");
            try
            {
                // A non-numeric haid throws inside the try, is logged, and leaves subGroups empty,
                // so the group counts as having no sub-groups.
                ps.setInt(1, Integer.parseInt(haid.trim()));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) subGroups.add(rs.getString(1));
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ReportUtil.getLastLevelSubGroup : " + e.getMessage());
        }
        // Example: group 1 has sub-groups 2 and 3, 2 has 4, and 3 and 4 have none; recursion on 2
        // adds 4, so 2 is skipped, while recursion on 3 adds nothing, so 3 is added, giving [4,
        // 3].
        for (int i = 0; i < subGroups.size(); i++)
        {
            int before = list.size();
            getLastLevelSubGroup(list, (String) subGroups.get(i));
            // A sub-group is added only when recursing into it added nothing, which means it has
            // no sub-groups of its own.
            if (list.size() == before) list.add(subGroups.get(i));
        }
    }

    /** The ids (comma separated) of the monitors of the type anywhere under the group. */
    public static StringBuffer getAllMonitorsInMG(String haid, Object unused, String type)
    {
        StringBuilder tree = new StringBuilder();
        // The filled builder is read as a comma separated list of resource ids; the second
        // parameter is never used.
        com.adventnet.appmanager.jmx.JDK15Util.getAllChildsinTree(tree, haid);
        StringBuffer ids = new StringBuffer();
        String[] all = tree.toString().split(",");
        for (int i = 0; i < all.length; i++)
        {
            // Empty pieces from leading, trailing or doubled commas are skipped.
            if (all[i].length() == 0) continue;
            // Each id is looked up through ExtProdUtil.getResType; a null type throws
            // NullPointerException here.
            if (type.equals(ExtProdUtil.getResType(all[i])))
            {
                if (ids.length() > 0) ids.append(",");
                ids.append(all[i]);
            }
        }
        return ids;
    }
}
