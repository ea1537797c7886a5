/*
 * Reads single values from the monitor tables through queryOne, which binds one parameter and
 * returns the first column of the first row, with "" or null standing for no row; the clean-up
 * settings come from AM_GLOBALCONFIG instead.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Report data helpers over AM_ATTRIBUTES, AM_ATTRIBUTESDEPENDENCY, AM_ManagedResourceType and the clean-up settings. */
public class ReportDataUtilities
{
    private static String queryOne(String sql, Object value)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                ps.setObject(1, value);
                ResultSet rs = ps.executeQuery();
                // Only the first row counts; any further rows are ignored.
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
            // Every failure ends here as null, so callers cannot tell a database error from a
            // missing row.
            AMLog.debug("ReportDataUtilities : " + e.getMessage());
            return null;
        }
    }

    /**
     * Example: ["3","7"] gives "3,7"; an empty list gives "".
     */
    public static String getCommaSeparatedIds(List<String> ids)
    {
        StringBuffer sb = new StringBuffer();
        for (String id : ids)
        {
            if (sb.length() > 0) sb.append(",");
            sb.append(id);
        }
        return sb.toString();
    }

    /** The image of the monitor type (AM_ManagedResourceType.IMAGEPATH), or "". */
    public static String getImagePath(String type)
    {
        String p = queryOne("select IMAGEPATH from AM_ManagedResourceType where RESOURCETYPE=?", type);
        return p == null ? "" : p;
    }

    /** The units of the attribute, or "". */
    public static String returnUnits(String attributeId)
    {
        // Integer.valueOf runs before queryOne's try block, so a non-numeric id throws
        // NumberFormatException and a null id throws NullPointerException to the caller.
        String u = queryOne("select UNITS from AM_ATTRIBUTES where ATTRIBUTEID=?", Integer.valueOf(attributeId.trim()));
        return u == null ? "" : u;
    }

    /** The attribute that the attribute depends on (AM_ATTRIBUTESDEPENDENCY.PARENTID), or null. */
    public static String getParentAttributeID(String attributeId)
    {
        // Returns null both when no dependency row exists and when the query fails.
        return queryOne("select PARENTID from AM_ATTRIBUTESDEPENDENCY where CHILDID=?", Integer.valueOf(attributeId.trim()));
    }

    /** The data clean-up settings (AM_GLOBALCONFIG names starting with meam.datacleanup). */
    public static Map returnDataForCleanUp()
    {
        Map m = new HashMap();
        ResultSet rs = null;
        try
        {
            // Matches every name beginning with meam.datacleanup; names map to values in the
            // returned map, which stays empty if the query fails.
            rs = AMConnectionPool.executeQueryStmt("select NAME, VALUE from AM_GLOBALCONFIG where NAME like 'meam.datacleanup%'");
            while (rs.next()) m.put(rs.getString(1), rs.getString(2));
        }
        catch (Exception e)
        {
            AMLog.debug("ReportDataUtilities.returnDataForCleanUp : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return m;
    }
}
