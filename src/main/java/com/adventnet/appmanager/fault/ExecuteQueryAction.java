/*
 * Runs an action's SQL statement on a monitored SQL Server database and starts SQL Server agent
 * jobs there. getDbConnection reads the monitor's login, database, host and port from the
 * configuration tables. It builds jTDS driver properties from them and opens the connection
 * through DBSocketConnection. executeQuery and triggerSqlJobAction both get their connection from
 * it. Each one closes that connection when done and reports or logs failures rather than throwing
 * them.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBSocketConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Actions on monitored databases: runs the SQL query of an action (AM_ACTIONPROFILE row:
 * NAME holds the query, RESOURCEID the database monitor) on the database, and opens the
 * JDBC connection of a SQL Server monitor from its settings (AM_RESOURCECONFIG, InetService).
 */
public class ExecuteQueryAction
{
    /** A connection to the SQL Server monitor's database (dbName, or its own), or null. */
    public static Connection getDbConnection(int resourceId, String dbName)
    {
        try
        {
            // The join finds the monitor's InetService row by matching its NAME to the managed
            // object's RESOURCENAME. The password column is wrapped by DBQueryUtil.decodeBytes and
            // read as column 2.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_RESOURCECONFIG.USERNAME, " + DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD") + ", AM_RESOURCECONFIG.DATABASENAME, InetService.TARGETADDRESS, InetService.PORT from AM_RESOURCECONFIG, AM_ManagedObject, InetService where AM_RESOURCECONFIG.RESOURCEID=? and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and InetService.NAME=AM_ManagedObject.RESOURCENAME");
            try
            {
                ps.setInt(1, resourceId);
                ResultSet rs = ps.executeQuery();
                // No matching row, for an unknown id or a monitor with no InetService entry,
                // yields null, which callers treat as having no connection.
                if (!rs.next())
                {
                    rs.close();
                    return null;
                }
                // An explicit dbName, such as msdb for jobs, overrides the database stored for the
                // monitor.
                String db = dbName != null ? dbName : rs.getString(3);
                Properties p = new Properties();
                p.setProperty("driverName", "net.sourceforge.jtds.jdbc.Driver");
                p.setProperty("url", "jdbc:jtds:sqlserver://" + rs.getString(4) + ":" + rs.getString(5) + (db == null ? "" : "/" + db));
                // Credentials are set only when stored, because Properties, being a Hashtable,
                // rejects null values.
                if (rs.getString(1) != null) p.setProperty("userName", rs.getString(1));
                if (rs.getString(2) != null) p.setProperty("passWord", rs.getString(2));
                rs.close();
                return new DBSocketConnection().connect(p);
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            // Every failure, from the lookup to the connect, is logged at debug level and returns
            // the same null.
            AMLog.debug("ExecuteQueryAction.getDbConnection : " + resourceId + " : " + e.getMessage());
            return null;
        }
    }

    /** Runs the action's query on its database monitor; the result table gets "status" and "message". */
    public static Hashtable executeQuery(int actionId, String message, String htmlMessage, Hashtable result, int resourceId, long alertTime)
    {
        String query = null;
        // The monitor passed in is the fallback. A positive RESOURCEID on the action row replaces
        // it.
        int target = resourceId;
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select NAME, RESOURCEID from AM_ACTIONPROFILE where ID=?");
            try
            {
                ps.setInt(1, actionId);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    query = rs.getString(1);
                    if (rs.getInt(2) > 0) target = rs.getInt(2);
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
            // A failed lookup leaves query null, which is reported below as "No query".
            AMLog.debug("ExecuteQueryAction.executeQuery : " + e.getMessage());
        }
        if (query == null)
        {
            result.put("status", "false");
            result.put("message", "No query for action " + actionId);
            return result;
        }
        Connection con = getDbConnection(target, null);
        if (con == null)
        {
            result.put("status", "false");
            result.put("message", "No connection to the database of monitor " + target);
            return result;
        }
        try
        {
            Statement st = con.createStatement();
            try
            {
                // A true result means the first result is a result set. Its rows are not read.
                // Otherwise the update count is reported, so an UPDATE touching 3 rows gives "Rows
                // updated : 3".
                boolean rows = st.execute(query);
                result.put("status", "true");
                result.put("message", rows ? "Query executed" : "Rows updated : " + st.getUpdateCount());
            }
            finally
            {
                st.close();
            }
        }
        catch (Exception e)
        {
            result.put("status", "false");
            // String.valueOf turns a null exception message into "null", since the Hashtable
            // refuses null values.
            result.put("message", String.valueOf(e.getMessage()));
        }
        finally
        {
            // getDbConnection hands the connection to its caller, so it is closed here. Errors
            // raised by close are ignored.
            try { con.close(); } catch (Exception e) { }
        }
        return result;
    }

    /** Starts the SQL Server agent job named in the action's details (additionalInfo "JOBNAME"). */
    public static void triggerSqlJobAction(int actionId, Hashtable additionalInfo)
    {
        Object job = additionalInfo == null ? null : additionalInfo.get("JOBNAME");
        Object res = additionalInfo == null ? null : additionalInfo.get("RESOURCEID");
        // Without both a job name and a monitor id, nothing runs and nothing is reported.
        if (job == null || res == null) return;
        // RESOURCEID must print as an integer. A NumberFormatException from this line is not
        // caught here and reaches the caller.
        Connection con = getDbConnection(Integer.parseInt(String.valueOf(res)), "msdb");
        if (con == null) return;
        try
        {
            // The job name is bound as a parameter, and the connection is opened on msdb because
            // of the dbName passed above.
            PreparedStatement ps = con.prepareStatement("EXEC msdb.dbo.sp_start_job @job_name=?");
            try
            {
                ps.setString(1, String.valueOf(job));
                ps.execute();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ExecuteQueryAction.triggerSqlJobAction : " + e.getMessage());
        }
        finally
        {
            try { con.close(); } catch (Exception e) { }
        }
    }
}
