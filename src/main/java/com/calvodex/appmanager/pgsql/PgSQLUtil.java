/*
 * getPGSQLData connects through getPGSQLConnection, which records each outcome in this instance's
 * authResults under the key built by key(). On a failed connect, getPGSQLData returns the stored
 * postgresData text; on success it appends the statistics of the current database. In this output
 * script_availability=0 marks a working connection and 1 a failed one.
 */
package com.calvodex.appmanager.pgsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The PostgreSQL database behind a monitor: connects (DBHost, Port, DBname, UserName, Password,
 * SSLEnabled), remembers the outcome per [host]_port_dbname, and reads the database's statistics.
 */
public class PgSQLUtil {

    /**
     * Holds the latest outcome per host_port_dbname key for this instance; every connect
     * overwrites the previous entry.
     */
    private final Hashtable<String, Properties> authResults = new Hashtable<String, Properties>();

    private static String url(Properties dbprops) {
        String host = dbprops.getProperty("DBHost");
        return "jdbc:postgresql://" + (host.indexOf(':') != -1 ? "[" + host + "]" : host) + ":" + dbprops.getProperty("Port") + "/"
                + dbprops.getProperty("DBname") + ("true".equals(dbprops.getProperty("SSLEnabled")) ? "?ssl=true&sslmode=require" : "");
    }

    private static String key(Properties dbprops) {
        String host = dbprops.getProperty("DBHost");
        // Uses the same bracketing as url so callers can rebuild the key; db1, 5432, am gives
        // db1_5432_am.
        return (host.indexOf(':') != -1 ? "[" + host + "]" : host) + "_" + dbprops.getProperty("Port") + "_" + dbprops.getProperty("DBname");
    }

    /** Opens a connection; the result (authentication passed/failed, error, postgresData) is kept for getPGSQLDataAsStringBuilder. */
    public Connection getPGSQLConnection(long resourceId, Properties dbprops) {
        Properties result = new Properties();
        Connection con = null;
        try {
            // No driver class is loaded explicitly, so DriverManager must find the PostgreSQL
            // driver on the class path.
            con = DriverManager.getConnection(url(dbprops), dbprops.getProperty("UserName"), dbprops.getProperty("Password"));
            result.setProperty("authentication", "passed");
        } catch (Exception e) {
            String msg = String.valueOf(e.getMessage());
            result.setProperty("authentication", "failed");
            result.setProperty("error", msg);
            // The ready-made failure text that getPGSQLData returns when no connection was opened.
            result.setProperty("postgresData", "script_availability=1\nscript_message=" + msg.replace('\n', ' ') + "\n");
        }
        // Both success and failure are recorded; a success entry has no postgresData or error.
        authResults.put(key(dbprops), result);
        // Null on failure; otherwise the caller owns the connection and must close it.
        return con;
    }

    /** The outcome of the last connection to [host]_port_dbname. */
    public Properties getPGSQLDataAsStringBuilder(String hostPortDbName) {
        Properties p = authResults.get(hostPortDbName);
        // An unknown key yields an empty Properties, never null.
        return p == null ? new Properties() : p;
    }

    /** key=value lines: script_availability, response_time and the database's pg_stat_database counters. */
    public String getPGSQLData(long resourceId, Properties dbprops) {
        StringBuilder out = new StringBuilder();
        long start = System.currentTimeMillis();
        Connection con = getPGSQLConnection(resourceId, dbprops);
        if (con == null) {
            // The default text applies only to an entry without postgresData, which a failed
            // connect in getPGSQLConnection always sets.
            return getPGSQLDataAsStringBuilder(key(dbprops)).getProperty("postgresData", "script_availability=1\n");
        }
        try {
            // start was taken before the connect, so response_time measures connecting only, not
            // the statistics query.
            out.append("script_availability=0\n").append("response_time=").append(System.currentTimeMillis() - start).append('\n');
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT numbackends, xact_commit, xact_rollback, blks_read, blks_hit, tup_returned, tup_fetched, tup_inserted, tup_updated, tup_deleted, deadlocks, pg_database_size(datname) AS size FROM pg_stat_database WHERE datname = current_database()");
            if (rs.next()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Result column names become keys, e.g. numbackends=3; size is
                    // pg_database_size, in bytes.
                    out.append(md.getColumnName(i)).append('=').append(rs.getString(i)).append('\n');
                }
            }
            rs.close();
            st.close();
        } catch (Exception e) {
            // The availability line is already written, so a failed query still reports 0 along
            // with script_message.
            out.append("script_message=").append(String.valueOf(e.getMessage()).replace('\n', ' ')).append('\n');
        } finally {
            try {
                con.close();
            } catch (Exception e) {
                // already closed
            }
        }
        return out.toString();
    }
}
