package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;

/**
 * Knows the child monitor types: the types whose monitors are always created under a parent
 * monitor (AM_ManagedResourceType rows without a RESOURCEGROUP).
 */
public class ChildMOHandler
{
    private static String childTypes = "''";
    private static volatile boolean initialized = false;

    public static boolean isHandlerInitialized()
    {
        return initialized;
    }

    public static synchronized void initialize()
    {
        StringBuffer sb = new StringBuffer();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE from AM_ManagedResourceType where RESOURCEGROUP is null or RESOURCEGROUP=''");
            while (rs.next())
            {
                if (sb.length() > 0) sb.append(",");
                sb.append("'").append(rs.getString(1).replace("'", "''")).append("'");
            }
            childTypes = sb.length() == 0 ? "''" : sb.toString();
            initialized = true;
        }
        catch (Exception e)
        {
            AMLog.debug("ChildMOHandler.initialize : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /** The child types as a SQL list ("'a','b'"). */
    public static String getAllChildTypes()
    {
        if (!initialized) initialize();
        return childTypes;
    }
}
