/*
 * Opens JDBC connections to a monitored database from a URL built out of the database kind, host,
 * port and name. The latest connection per resource id is kept in a shared table until
 * closeConnection or a newer connection replaces it. Stored monitor details are read back through
 * firstRow, which turns the first result row into Properties keyed by column position, so missing
 * rows become empty strings. insertQryAttributes creates one Query child per non-blank line of the
 * Queries text, skipping names that already exist, and maps each new child to its parent monitor.
 */
package com.adventnet.appmanager.server.framework.querymonitor;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Database query monitors: opens the JDBC connection to the monitored database (Database,
 * Host Name or HostName, Port, Database Name, Username, Password), keeps one open connection per
 * monitor, and adds one "Execution Time_query_resourceid" child per query of the monitor.
 */
public class QueryUtil {

    /**
     * Keyed by resource id as a string; holds at most one connection per id, and each entry is
     * closed when it is replaced or removed.
     */
    private static Hashtable<String, Connection> pooled = new Hashtable<String, Connection>();

    static String url(Properties p) {
        String db = p.getProperty("Database", "");
        String host = p.getProperty("Host Name", p.getProperty("HostName"));
        String port = p.getProperty("Port", p.getProperty("port", ""));
        String name = p.getProperty("Database Name", "");
        // An empty port leaves the host alone, so host db1 with port 3306 gives db1:3306, and with
        // no port gives db1.
        String hp = host + (port.length() > 0 ? ":" + port : "");
        if ("MySQL".equalsIgnoreCase(db)) {
            return "jdbc:mysql://" + hp + "/" + name;
        } else if ("PostgreSQL".equalsIgnoreCase(db) || "pgsql".equalsIgnoreCase(db)) {
            return "jdbc:postgresql://" + hp + "/" + name;
        } else if ("MSSQL".equalsIgnoreCase(db)) {
            return "jdbc:jtds:sqlserver://" + hp + "/" + name;
        } else if ("Sybase".equalsIgnoreCase(db)) {
            return "jdbc:jtds:sybase://" + hp + "/" + name;
        } else if ("Oracle".equalsIgnoreCase(db)) {
            // Oracle takes the name after a colon, as in jdbc:oracle:thin:@db1:1521:ORCL.
            return "jdbc:oracle:thin:@" + hp + ":" + name;
        } else if ("DB2".equalsIgnoreCase(db)) {
            return "jdbc:db2://" + hp + "/" + name;
        } else if ("Ingres".equalsIgnoreCase(db)) {
            return "jdbc:ingres://" + hp + "/" + name;
        }
        // Any other Database value, including none, uses the url prop as given.
        return p.getProperty("url");
    }

    /**
     * Tries the connection: "authentication" is "passed" with the open "connection", or "failed"
     * with the "error" message.
     */
    public static Properties getConnection(Properties props) {
        Properties status = new Properties();
        try {
            // The username is passed as found; only the password defaults to empty.
            Connection con = DriverManager.getConnection(url(props), props.getProperty("Username"), props.getProperty("Password", ""));
            status.setProperty("authentication", "passed");
            status.put("connection", con);
            if (props.getProperty("resourceid") != null) {
                // The returned connection and the pooled one are the same object, so a caller that
                // closes it also closes the pooled entry; the connection it replaces is closed
                // right away.
                Connection old = pooled.put(props.getProperty("resourceid"), con);
                close(old);
            }
        } catch (Exception e) {
            status.setProperty("authentication", "failed");
            status.setProperty("error", String.valueOf(e.getMessage()));
        }
        return status;
    }

    public static void closeConnection(String resourceid) {
        // Removing first keeps the id out of the pool even if closing fails; an unknown id does
        // nothing.
        close(pooled.remove(resourceid));
    }

    private static void close(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The connection details of the existing database monitor whose resource id is given:
     * mappedResourceID, HostName, port and username.
     */
    public static Properties getHostdetailsfromString(String resourceId) {
        Properties p = new Properties();
        p.setProperty("mappedResourceID", resourceId.trim());
        // Columns come back as keys 1, 2 and 3 in select order. When no row matches or a column is
        // null, the key is absent and the setters below store empty strings.
        Properties row = firstRow("select CollectData.TARGETADDRESS, CollectData.APPLNDISCPORT, AM_RESOURCECONFIG.USERNAME from AM_ManagedObject, CollectData, AM_RESOURCECONFIG"
                + " where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID=?",
                Long.valueOf(resourceId.trim()));
        p.setProperty("HostName", row.getProperty("1", ""));
        p.setProperty("port", row.getProperty("2", ""));
        p.setProperty("username", row.getProperty("3", ""));
        return p;
    }

    /** The stored password of the database monitor. */
    public static String getPassword(String database, Long resourceId) {
        // Gives an empty string when no row exists, the password is null or the query fails.
        return firstRow("select " + DBQueryUtil.decodeBytes("PASSWORD") + " from AM_RESOURCECONFIG where RESOURCEID=?", resourceId).getProperty("1", "");
    }

    private static Properties firstRow(String sql, Object value) {
        Properties row = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = com.adventnet.appmanager.db.AMConnectionPool.getConnection().prepareStatement(sql);
            ps.setObject(1, value);
            rs = ps.executeQuery();
            if (rs.next()) {
                // Only the first row is read, and null columns are left out so that callers'
                // defaults apply.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    if (rs.getString(i) != null) {
                        row.setProperty(String.valueOf(i), rs.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the row read so far, possibly empty, is still returned.
            AMLog.debug("QueryUtil : " + e.getMessage());
        } finally {
            com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
            com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
        }
        return row;
    }

    /** Adds a child (type Query) "Execution Time_query_resourceid" under the query monitor for each line of Queries. */
    public static void insertQryAttributes(Properties props, int resourceid, int typeid, Connection con) {
        StringTokenizer st = new StringTokenizer(props.getProperty("Queries", ""), "\n");
        while (st.hasMoreTokens()) {
            String query = st.nextToken().trim();
            // trim also removes the carriage return of Windows line ends, and blank lines create
            // nothing.
            if (query.length() == 0) {
                continue;
            }
            String name = "Execution Time_" + query + "_" + resourceid;
            if (name.length() > 255) {
                // Keeps the name within 255 characters while keeping the id suffix. For resourceid
                // 10001 the suffix _10001 has 6 characters, so the first 249 characters are kept
                // and the result is exactly 255 long.
                name = name.substring(0, 255 - ("_" + resourceid).length()) + "_" + resourceid;
            }
            // Looking the name up first means running this again with the same Queries adds no
            // duplicate children.
            if (NewMonitorUtil.getResourceIdforResourceName("Query", name) == -1) {
                int child = NewMonitorUtil.mocreate(query, name, "Query", resourceid, 2);
                // The child is mapped to the monitor only when mocreate did not return -1.
                if (child != -1) {
                    DBUtil.insertParentChildMapper(resourceid, child);
                }
            }
        }
    }
}
