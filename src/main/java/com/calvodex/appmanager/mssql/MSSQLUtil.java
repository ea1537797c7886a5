/*
 * getMSSQLData builds one connection URL per call, times the connect, reads a fixed set of
 * performance counters and always closes the connection. It returns text in every case: success
 * and failure both produce key=value lines, with availability 1 or 0. The static map of SSL
 * options is filled separately by loadSSLEncryptOptionForSQLMonitors and is shared by every
 * caller.
 */
package com.calvodex.appmanager.mssql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import com.adventnet.appmanager.db.AMConnectionPool;

/**
 * The SQL Server database behind a monitored product: connects with jTDS (HostName/DBHost, Port,
 * DBname, UserName, Password, instance, SSLEnabled) and reports availability, connection time
 * and the server's counters. Also keeps each SQL Server monitor's SSL encryption option
 * (AM_MSSQLDETAILS.SSLENCRYPTION).
 */
public class MSSQLUtil {

    /**
     * Hashtable rejects null values, which is why rows with a null SSLENCRYPTION are skipped while
     * loading.
     */
    public static Map<Integer, String> sslEncryptionVsSQLResID = new Hashtable<Integer, String>();

    /**
     * Entries are added or overwritten but never removed, so a monitor deleted from the table
     * keeps its old entry.
     */
    public static void loadSSLEncryptOptionForSQLMonitors() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, SSLENCRYPTION FROM AM_MSSQLDETAILS");
            while (rs.next()) {
                if (rs.getString(2) != null) {
                    sslEncryptionVsSQLResID.put(rs.getInt(1), rs.getString(2));
                }
            }
        } catch (Exception e) {
            // On a query failure the map keeps whatever rows were read before the error.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /** key=value lines: script_availability, dbconnectiontime, and the counters read. */
    public String getMSSQLData(long resourceId, Properties dbprops) {
        StringBuilder out = new StringBuilder();
        long start = System.currentTimeMillis();
        Connection con = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String url = "jdbc:jtds:sqlserver://" + dbprops.getProperty("DBHost", dbprops.getProperty("HostName")) + ":" + dbprops.getProperty("Port")
                    + "/" + dbprops.getProperty("DBname", "master")
                    + (dbprops.getProperty("instance") != null ? ";instance=" + dbprops.getProperty("instance") : "")
                    + ("true".equals(dbprops.getProperty("SSLEnabled")) ? ";ssl=require" : "");
            con = DriverManager.getConnection(url, dbprops.getProperty("UserName"), dbprops.getProperty("Password"));
            // The time is taken right after the connect, so it covers only opening the connection.
            out.append("dbconnectiontime=").append(System.currentTimeMillis() - start).append('\n');
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT RTRIM(counter_name), cntr_value FROM sys.dm_os_performance_counters WHERE counter_name IN "
                    + "('User Connections','Batch Requests/sec','Page life expectancy','Buffer cache hit ratio','Lock Waits/sec','Transactions/sec') AND instance_name IN ('','_Total')");
            while (rs.next()) {
                // Non-alphanumeric characters are dropped from the counter name, e.g. "Batch
                // Requests/sec" becomes db_BatchRequestssec.
                out.append("db_").append(rs.getString(1).replaceAll("[^A-Za-z0-9]", "")).append('=').append(rs.getLong(2)).append('\n');
            }
            rs.close();
            st.close();
            out.append("dbavailability=1\n");
        } catch (Exception e) {
            // Lines already appended stay in the output; String.valueOf turns a missing message
            // into "null", and newlines are flattened so the value stays on one line.
            out.append("dbavailability=0\n").append("dberror=").append(String.valueOf(e.getMessage()).replace('\n', ' ')).append('\n');
        } finally {
            close(con);
        }
        return out.toString();
    }

    /**
     * Close errors are ignored so that cleanup never replaces the result or the exception being
     * handled.
     */
    static void close(Connection con) {
        if (con != null) {
            try {
                con.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }
}
