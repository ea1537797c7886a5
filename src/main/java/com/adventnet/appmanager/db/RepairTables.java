/*
 * Finds MySQL tables that CHECK TABLE reports as not OK and runs REPAIR TABLE on them, and
 * separately reads a host's latest CPU, memory and disk use. getCorruptedTables lists the tables
 * with "show tables" and then checks each one with its own statement; checkAndRepairTables passes
 * each name it returns to RepairTable as a table name. On any other database type the check
 * returns an empty list and the repair does nothing. Every failure is logged at debug level and
 * never thrown to the caller.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Checks and repairs the product's tables on MySQL (CHECK TABLE / REPAIR TABLE; other
 * databases repair themselves), and reads a host's latest CPU, memory and disk use.
 */
public class RepairTables
{
    /** The tables that CHECK TABLE reports as not OK (MySQL only). */
    public static Vector getCorruptedTables()
    {
        Vector corrupted = new Vector();
        // On other database types no query runs at all, so checkAndRepairTables then repairs
        // nothing.
        if (!DBQueryUtil.isMysql()) return corrupted;
        ResultSet tables = null;
        try
        {
            tables = AMConnectionPool.executeQueryStmt("show tables");
            // All names are read first; each table is then checked with its own statement and
            // result set.
            Vector names = new Vector();
            while (tables.next()) names.add(tables.getString(1));
            for (int i = 0; i < names.size(); i++)
            {
                ResultSet rs = null;
                // A failure on one table is logged and the loop moves on, so one unreadable table
                // does not stop the check of the rest.
                try
                {
                    rs = AMConnectionPool.executeQueryStmt("check table " + names.get(i) + " fast quick");
                    while (rs.next())
                    {
                        // Only rows of type "status" count, and any status text other than the two
                        // accepted ones marks the table; the contains test keeps a table listed
                        // once even if it yields several such rows.
                        if ("status".equalsIgnoreCase(rs.getString("Msg_type")) && !"OK".equalsIgnoreCase(rs.getString("Msg_text")) && !"Table is already up to date".equalsIgnoreCase(rs.getString("Msg_text")) && !corrupted.contains(names.get(i)))
                        {
                            corrupted.add(names.get(i));
                        }
                    }
                }
                catch (Exception e)
                {
                    AMLog.debug("RepairTables.getCorruptedTables : " + names.get(i) + " : " + e.getMessage());
                }
                finally
                {
                    AMConnectionPool.closeStatement(rs);
                }
            }
        }
        catch (Exception e)
        {
            AMLog.debug("RepairTables.getCorruptedTables : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(tables);
        }
        return corrupted;
    }

    /**
     * Repairs a table (MySQL only). Without isTableName the text is an error message that names
     * the table file ('.../Table.MYI'), from which the table name is taken.
     */
    public static void RepairTable(String tableOrMessage, boolean isTableName)
    {
        if (!DBQueryUtil.isMysql() || tableOrMessage == null) return;
        String table = tableOrMessage;
        if (!isTableName)
        {
            // The character class stops at '/', '.' and quotes, so from "Can't open file:
            // '.../data/AM_Event.MYI'" group 1 is AM_Event; a message with no such file name
            // returns without repairing.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("([A-Za-z0-9_]+)\\.(MYI|MYD|frm)").matcher(tableOrMessage);
            if (!m.find()) return;
            table = m.group(1);
        }
        // A name given directly must also be only letters, digits and underscores, or no statement
        // runs; it is then put into the statement text as it is.
        if (!table.matches("[A-Za-z0-9_]+")) return;
        try
        {
            AMLog.info("RepairTables : repairing " + table);
            AMConnectionPool.executeUpdateStmt("repair table " + table);
        }
        catch (Exception e)
        {
            AMLog.debug("RepairTables.RepairTable : " + table + " : " + e.getMessage());
        }
    }

    public static void checkAndRepairTables()
    {
        Vector corrupted = getCorruptedTables();
        for (int i = 0; i < corrupted.size(); i++)
        {
            RepairTable((String) corrupted.get(i), true);
        }
    }

    /** The host's latest cpuvalue, memvalue and diskvalue (HostCpuMemDataCollected, per cent). */
    public Properties getValuesForHost(String hostName)
    {
        Properties p = new Properties();
        try
        {
            // getTopNValues limits the newest-first query to one row (TOP 1 on SQL Server, LIMIT 1
            // elsewhere), so the values are those of the resource's latest collection.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(DBQueryUtil.getTopNValues("select HostCpuMemDataCollected.CPUUTIL, HostCpuMemDataCollected.PHYMEMUTIL, HostCpuMemDataCollected.DISKUTIL from HostCpuMemDataCollected, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=? and HostCpuMemDataCollected.RESOURCEID=AM_ManagedObject.RESOURCEID order by HostCpuMemDataCollected.COLLECTIONTIME desc", 1));
            try
            {
                ps.setString(1, hostName);
                ResultSet rs = ps.executeQuery();
                // With no row the Properties stays empty; String.valueOf turns a NULL column into
                // the text "null".
                if (rs.next())
                {
                    p.setProperty("cpuvalue", String.valueOf(rs.getString(1)));
                    p.setProperty("memvalue", String.valueOf(rs.getString(2)));
                    p.setProperty("diskvalue", String.valueOf(rs.getString(3)));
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
            AMLog.debug("RepairTables.getValuesForHost : " + e.getMessage());
        }
        return p;
    }
}
