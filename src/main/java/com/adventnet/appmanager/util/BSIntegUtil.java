/*
 * Reads and writes the links between monitor groups and business views or interface groups through
 * two private helpers. queryOne binds a single value and returns the first column of the first
 * row, giving null both for no row and for any error. update binds strings in order and rethrows
 * failures as RuntimeException. Lookups therefore treat a failed query as "no link", while writes
 * let the caller see the failure. getPathOfSubGroup reuses queryOne to walk parent links upward
 * and build a display path.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The link between monitor groups and the business views / interface groups of the integrated
 * network products: AM_BSINTEG_INFO (MG_ID, BV_NAME, IG_ID, TYPE "Traffic" or "Networks") and
 * AM_BSINTEG_HIERARCHY (MG_ID, BV_NAMES: the views a group was made from).
 */
public class BSIntegUtil
{
    /**
     * Only the first row is read, so when several rows match, the result depends on the database's
     * row order.
     */
    private static String queryOne(String sql, Object value)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                ps.setObject(1, value);
                ResultSet rs = ps.executeQuery();
                String v = rs.next() ? rs.getString(1) : null;
                rs.close();
                return v;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("BSIntegUtil : " + e.getMessage());
            return null;
        }
    }

    private static void update(String sql, String... values)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                // Values bind by position, so callers must pass them in placeholder order;
                // updateBSIntegInfo passes mgId last because it fills the WHERE clause.
                for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("BSIntegUtil : " + sql + " : " + e.getMessage());
            // The failure is logged, then rethrown with the SQL text and the original exception as
            // its cause.
            throw new RuntimeException("BSIntegUtil : " + sql, e);
        }
    }

    /** The monitor group linked to the view or interface group (column IG_ID or BV_NAME). */
    public static String getBSId(String column, String value)
    {
        // The column name goes into the SQL text itself, so only these two names are accepted; any
        // other name returns null without running a query.
        if (!"IG_ID".equals(column) && !"BV_NAME".equals(column)) return null;
        return queryOne("select MG_ID from AM_BSINTEG_INFO where " + column + "=?", value);
    }

    public static String getBVName(String mgId) { return queryOne("select BV_NAME from AM_BSINTEG_INFO where MG_ID=?", mgId); }
    public static String getIFGroupId(String mgId) { return queryOne("select IG_ID from AM_BSINTEG_INFO where MG_ID=?", mgId); }
    /**
     * True only when a non-null BV_NAME is stored for the group, so a link row with a null BV_NAME
     * counts as not existing.
     */
    public static boolean isBVExists(String mgId) { return getBVName(mgId) != null; }

    public static void insertBSIntegInfo(String mgId, String bvName, String igId, String type)
    {
        update("insert into AM_BSINTEG_INFO (MG_ID,BV_NAME,IG_ID,TYPE) values (?,?,?,?)", mgId, bvName, igId, type);
    }

    public static void updateBSIntegInfo(String mgId, String bvName, String igId, String type)
    {
        update("update AM_BSINTEG_INFO set BV_NAME=?, IG_ID=?, TYPE=? where MG_ID=?", bvName, igId, type, mgId);
    }

    public static void deleteBSIntegInfo(String mgId, String type)
    {
        // A null group id turns the call into a no-op instead of a delete.
        if (mgId != null) update("delete from AM_BSINTEG_INFO where MG_ID=? and TYPE=?", mgId, type);
    }

    /** Records the views (comma separated) a monitor group was made from. */
    public static void insertBSIntegInfoHierarchy(String viewNames, String mgId)
    {
        update("insert into AM_BSINTEG_HIERARCHY (MG_ID,BV_NAMES) values (?,?)", mgId, viewNames);
    }

    /** The names of the groups from the top group down to the sub-group, separated by "/". */
    public static String getPathOfSubGroup(String mgId)
    {
        StringBuffer path = new StringBuffer();
        String id = mgId;
        // Ends at a missing display name, at a group with no parent of type HAI, or after 50
        // levels, which bounds the loop if the mapping ever cycles.
        for (int depth = 0; id != null && depth < 50; depth++)
        {
            String name = queryOne("select DISPLAYNAME from AM_ManagedObject where RESOURCEID=?", Integer.valueOf(id.trim()));
            if (name == null) break;
            // Each parent name goes in front: for group 12 "Web" under group 5 "Prod", the first
            // pass gives "Web" and the second gives "Prod/Web".
            path.insert(0, path.length() == 0 ? name : name + "/");
            // Only parents of type HAI qualify, so the walk stops at the topmost monitor group; a
            // non-numeric id throws NumberFormatException here, outside queryOne's catch.
            id = queryOne("select PARENTID from AM_PARENTCHILDMAPPER, AM_ManagedObject where CHILDID=? and AM_ManagedObject.RESOURCEID=PARENTID and AM_ManagedObject.TYPE='HAI'", Integer.valueOf(id.trim()));
        }
        return path.toString();
    }
}
