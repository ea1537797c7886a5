/*
 * Keeps an in-memory copy of the AM_MONITOR_DISABLECOLLECTION rows, grouped by resource id, and
 * removes one monitor's rows from both memory and the table. loadComponent rebuilds the whole map
 * from a fresh query. removeComponent drops the memory entry first and then deletes the rows. Any
 * exception inside either try block is logged at debug level and not rethrown.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The data collection components of each monitor whose collection is switched off or polled at
 * its own frequency (AM_MONITOR_DISABLECOLLECTION: RESOURCEID, COMPONENTNAME, STATUS,
 * POLL_FREQUENCY), kept in memory.
 */
public class DataCollectionComponent
{
    /** RESOURCEID to (COMPONENTNAME to "STATUS,POLL_FREQUENCY"). */
    private static final Hashtable<String, Properties> components = new Hashtable<String, Properties>();

    public static void loadComponent()
    {
        // Rows are gathered into a separate table so the shared map is replaced only after the
        // whole query has been read; if reading fails part way, the previous contents stay.
        Hashtable<String, Properties> loaded = new Hashtable<String, Properties>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCEID, COMPONENTNAME, STATUS, POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION");
            while (rs.next())
            {
                Properties p = loaded.get(rs.getString(1));
                if (p == null)
                {
                    p = new Properties();
                    loaded.put(rs.getString(1), p);
                }
                // A later row with the same resource id and component name overwrites the earlier
                // one; for example STATUS 0 and POLL_FREQUENCY 5 are stored as "0,5", and a null
                // column appears as the text "null".
                p.setProperty(rs.getString(2), rs.getString(3) + "," + rs.getString(4));
            }
            // Hashtable calls already lock on the table itself, so holding that lock across clear
            // and putAll keeps other callers from seeing the map empty between the two.
            synchronized (components)
            {
                components.clear();
                components.putAll(loaded);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DataCollectionComponent.loadComponent : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /** Forgets the components of a deleted monitor. */
    public static void removeComponent(String resourceId)
    {
        // A null id makes Hashtable.remove throw here, outside the try block, so the exception
        // reaches the caller.
        components.remove(resourceId);
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("delete from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=?");
            try
            {
                // The id must parse as an int after trimming; otherwise parseInt throws and the
                // rows stay in the table, although the memory entry is already gone.
                ps.setInt(1, Integer.parseInt(resourceId.trim()));
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("DataCollectionComponent.removeComponent : " + e.getMessage());
        }
    }
}
