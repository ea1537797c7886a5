/*
 * Reads the server's settings from two files and caches each in a lazily loaded static Properties:
 * AMServer.properties from home/../conf through server(), and the database URL and login from
 * home/conf/database_params.conf through db(). The AMServer.properties getters fall back to a
 * built-in default when their key is missing or blank. setproperties replaces home and clears both
 * caches, so it has to run before the first getter when home is not the working directory.
 * loadCommonProps and updateDBPort each clear one cache so the next read goes back to the file.
 * isPortOccupied and getNewPort probe ports by binding a ServerSocket.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The server's settings and ports: reads conf/database_params.conf (database host, port, name,
 * user) and ../conf/AMServer.properties (web and SSL ports and the am.* tunables), finds free
 * ports and rewrites the configured database port.
 */
public class AMAutomaticPortChanger {

    public static boolean FIRST_TIME_AM_START = false;
    /**
     * Stays -1 until loadCommonProps reads am.rawdata.retentiontime, and updateDatacleanupEntries
     * writes this value as is, so loadCommonProps has to run first.
     */
    public static int rawDataRetentionTime = -1;
    public static boolean useSecuredConForScheduledReports = false;

    /**
     * Base directory for all three files; setproperties replaces it.
     */
    private static String home = System.getProperty("user.dir");
    /**
     * Computed once at class load from os.name; checkwindows recomputes it.
     */
    private static boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    /**
     * Null means not loaded yet; server() fills it on the next read.
     */
    private static Properties serverProps = null;
    /**
     * Null means not loaded yet; db() fills it, and updateDBPort and setproperties reset it.
     */
    private static Properties dbProps = null;

    public static void setproperties(String nmshome) {
        home = nmshome;
        serverProps = null;
        dbProps = null;
    }

    public static void checkwindows() {
        windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static boolean isWindows() {
        return windows;
    }

    /**
     * A missing or unreadable file is only logged and gives the properties read so far, usually
     * none, so the getters then return their defaults.
     */
    public static Properties loadProperties(String fileName) {
        Properties props = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileName);
            props.load(in);
        } catch (Exception e) {
            AMLog.debug("AMAutomaticPortChanger : cannot read " + fileName + " : " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return props;
    }

    /**
     * One level above home, e.g. home /opt/am/bin gives /opt/am/bin/../conf/AMServer.properties,
     * while database_params.conf is looked up under home itself.
     */
    private static String serverPropsFile() {
        return home + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
    }

    private static String dbParamsFile(String nmshome) {
        return nmshome + File.separator + "conf" + File.separator + "database_params.conf";
    }

    /**
     * Synchronized on the class so that concurrent first reads load the file only once.
     */
    private static synchronized Properties server() {
        if (serverProps == null) {
            serverProps = loadProperties(serverPropsFile());
        }
        return serverProps;
    }

    private static String server(String key, String def) {
        String value = server().getProperty(key);
        // A blank value counts as missing, and values are trimmed, so "am.ssl.port=  " gives the
        // default.
        return value == null || value.trim().length() == 0 ? def : value.trim();
    }

    private static int server(String key, int def) {
        try {
            // A non-numeric value such as "60s" gives the default instead of failing.
            return Integer.parseInt(server(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Host, port and database name of the database URL, with its user and password. */
    private static synchronized Properties db() {
        // A failed read still leaves the (possibly empty) Properties cached, so the failure is not
        // retried until setproperties or updateDBPort clears it.
        if (dbProps == null) {
            dbProps = new Properties();
            try {
                DBParamsParser parser = DBParamsParser.getInstance(new File(dbParamsFile(home)));
                dbProps = parseURL(parser.getURL());
                if (parser.getUserName() != null) {
                    dbProps.setProperty("USER", parser.getUserName());
                }
                if (parser.getPassword() != null) {
                    dbProps.setProperty("PASSWORD", parser.getPassword());
                }
            } catch (Exception e) {
                AMLog.debug("AMAutomaticPortChanger : cannot read database_params.conf : " + e.getMessage());
            }
        }
        return dbProps;
    }

    /**
     * Splits a JDBC URL such as jdbc:postgresql://host:port/db?x=y into HOST, PORT and DBNAME.
     */
    public static Properties parseURL(String url) {
        Properties props = new Properties();
        if (url == null) {
            return props;
        }
        // A URL without "//" gives empty properties, so every db() getter returns null and
        // getDBPort uses its fallback.
        int start = url.indexOf("//");
        if (start == -1) {
            return props;
        }
        String rest = url.substring(start + 2);
        int slash = rest.indexOf('/');
        String hostPort = slash == -1 ? rest : rest.substring(0, slash);
        String db = slash == -1 ? "" : rest.substring(slash + 1);
        int colon = hostPort.lastIndexOf(':');
        props.setProperty("HOST", colon == -1 ? hostPort : hostPort.substring(0, colon));
        if (colon != -1) {
            props.setProperty("PORT", hostPort.substring(colon + 1));
        }
        int q = db.indexOf('?');
        props.setProperty("DBNAME", q == -1 ? db : db.substring(0, q));
        return props;
    }

    public static String getHostName() {
        return db().getProperty("HOST");
    }

    public static String getDBPort() {
        // Port from the URL first, then am.db.port, then 5432.
        return db().getProperty("PORT", server("am.db.port", "5432"));
    }

    public static String getdbport() {
        return getDBPort();
    }

    public static String getDatabaseName() {
        return db().getProperty("DBNAME");
    }

    public static String getUserName() {
        return db().getProperty("USER");
    }

    public static String getPassword() {
        return db().getProperty("PASSWORD");
    }

    public static String getdbcheckstatus() {
        return server("am.dbport.check", "true");
    }

    public static String getwebserverport() {
        return server("am.webserver.port", "9090");
    }

    public static String getsslport() {
        return server("am.ssl.port", "8443");
    }

    public static boolean isSsoEnabled() {
        return "true".equalsIgnoreCase(server("am.sso.enabled", "false"));
    }

    public static String getFileUnit() {
        return server("am.file.unit", "KB");
    }

    public static String getDirUnit() {
        return server("am.directory.unit", "MB");
    }

    public static String getScriptDel() {
        return server("am.script.deletechildren", "false");
    }

    public static String getHostDiskDel() {
        return server("am.host.disk.delete", "false");
    }

    public static String getProcessInstance() {
        return server("am.process.instance.equals", "false");
    }

    public static int getExeActionSize() {
        return server("am.action.execprog.argsize", 8000);
    }

    public static int getAdminPollstryCount() {
        return server("am.adminserver.polls.retry", 1);
    }

    public static int getQueryTimeout() {
        return server("am.query.timeout", 60);
    }

    public static boolean isDeleteMonitorEnabledOnComparingCSV() {
        return "true".equalsIgnoreCase(server("am.csv.deletemonitors", "false"));
    }

    /** Reloads AMServer.properties and the values kept in fields. */
    public static void loadCommonProps() {
        // Clearing the cache makes the server() calls below reread AMServer.properties from disk.
        serverProps = null;
        rawDataRetentionTime = server("am.rawdata.retentiontime", -1);
        useSecuredConForScheduledReports = "true".equalsIgnoreCase(server("am.scheduledreports.securedconnection", "false"));
    }

    /** Hands the am.performance.* settings of AMServer.properties on as system properties. */
    public static void callfirstPerformanceProps() {
        for (Enumeration e = server().propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            // Each key with this prefix is copied with its value trimmed; other keys are ignored.
            if (key.startsWith("am.performance.")) {
                System.setProperty(key, server().getProperty(key).trim());
            }
        }
    }

    /** Publishes the configured ports under the system properties the code reads. */
    public static void updateserverConfigValues() {
        System.setProperty("webserver.port", getwebserverport());
        System.setProperty("ssl.port", getsslport());
    }

    /** Writes the ports in use to conf/LatestPorts.properties. */
    public static void createLatestPortPropertiesFile() throws Exception {
        Properties ports = new Properties();
        ports.setProperty("webserver.port", getwebserverport());
        ports.setProperty("ssl.port", getsslport());
        ports.setProperty("db.port", getDBPort());
        // Written under home/conf, not the ../conf that AMServer.properties comes from. A failure
        // to open the file reaches the caller, and the stream is closed even when store fails.
        FileOutputStream out = new FileOutputStream(home + File.separator + "conf" + File.separator + "LatestPorts.properties");
        try {
            ports.store(out, "Ports in use");
        } finally {
            out.close();
        }
    }

    /**
     * Sets the raw data retention (hours, from am.rawdata.retentiontime) on the scheduled cleanup
     * entries kept in hours up to 30 days; longer history entries keep their own interval.
     */
    public static void updateDatacleanupEntries() {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(
                    "update AM_DataCleanupInfo set SCHEDULE_INTERVAL=? where SCHEDULE=? and SCHEDULE_INTERVAL<=?");
            // Only rows with SCHEDULE 1 and an interval of at most 720 hours (30 days) change.
            // With retention 48, rows of 24 and 720 become 48 while a 1440 row keeps its interval.
            // Errors are only logged.
            ps.setInt(1, rawDataRetentionTime);
            ps.setInt(2, 1);
            ps.setInt(3, 720);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("AMAutomaticPortChanger : cannot update AM_DataCleanupInfo : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static boolean isPortOccupied(int port) {
        ServerSocket socket = null;
        try {
            // Binding on the port is the test: any failure, whether the port is in use or binding
            // is refused, counts as occupied, and the probe socket is closed at once.
            socket = new ServerSocket(port);
            return false;
        } catch (Exception e) {
            return true;
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** The first free port above the given one, trying at most retries ports; -1 if none. */
    public static int getNewPort(int port, int retries) {
        // The given port itself is never tried: getNewPort(9090, 3) checks 9091, 9092 and 9093,
        // and retries of 0 or less give -1 straight away.
        for (int i = 1; i <= retries; i++) {
            if (!isPortOccupied(port + i)) {
                return port + i;
            }
        }
        return -1;
    }

    /**
     * Both database variants rewrite the same url line, because the replacement depends only on
     * the //host:port form.
     */
    public static void updateMySQLPortChanges(String nmshome, String port) {
        updateDBPort(nmshome, port);
    }

    public static void updatePGSQLPortChanges(String nmshome, String port) {
        updateDBPort(nmshome, port);
    }

    /** Rewrites the port of the url line in database_params.conf. */
    private static void updateDBPort(String nmshome, String port) {
        File file = new File(dbParamsFile(nmshome));
        StringBuffer out = new StringBuffer();
        try {
            // The whole file is read into memory before the FileWriter opens it, because opening
            // the writer truncates the file.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().startsWith("url")) {
                        line = line.replaceFirst("(//[^/:]+):\\d+", "$1:" + port);
                    }
                    out.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(out.toString());
            } finally {
                writer.close();
            }
            // Clears the cache so that getDBPort reads the new port on its next call.
            dbProps = null;
        } catch (Exception e) {
            AMLog.debug("AMAutomaticPortChanger : cannot update the port in " + file + " : " + e.getMessage());
        }
    }
}
