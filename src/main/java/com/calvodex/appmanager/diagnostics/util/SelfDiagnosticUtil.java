/*
 * Supports self-diagnostics through one shared JDBC connection to the product database, which a
 * lazily created singleton builds from conf/database_params.conf and an hourly timer task keeps
 * alive by querying each connection it opened. Static readers turn AM_DIAGNOSTIC_CONF and
 * AM_DIAG_PROPS rows into Properties and DiagnosticsConf objects. Other helpers build
 * DiagnosticsData results, detect antivirus services through a Windows script, map states to icons
 * and labels, format elapsed times and mail fatal errors using SMTP settings read from the
 * database. getInstance or getConnection must run first: the readers use the static connection
 * directly, and mailing needs settings loaded at first creation.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.Coding;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.tools.AbstractDiagnosticTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.servlet.http.HttpServletRequest;

/**
 * Implements DiagnosticsConstants so that TEST, ERROR, RESULT, ALL_DB_TYPES, ALL_BUILD_TYPES,
 * CLEARED_STATES and DISCARDED_STATES can be used unqualified. Connection and mail state lives in
 * static fields, while the keep-alive timer and the list of opened connections belong to the
 * single instance.
 */
public class SelfDiagnosticUtil implements DiagnosticsConstants {

    private static Logger logger = Logger.getLogger("SelfDiagnosticUtil");

    /**
     * Database settings are parsed by loadDBDetails and read by createConnection; being static,
     * every caller sees the values from the most recent load.
     */
    private static String dbuserName;
    private static String dbPassword;
    private static String dbUrl;
    private static String drivername;
    private static String dataBasePort;
    private static String apmDBName;
    private static String dbType;
    private static String databasename;

    /**
     * Working directory captured at class load; getAVList resolves the antivirus script against
     * its parent folder.
     */
    public static final String USERDIRECTORY = System.getProperty("user.dir");

    /**
     * Replaced by a fresh one-element vector on each constructDiagDataArray call.
     */
    private static Vector<DiagnosticsData> diagnosticDataVector = null;
    private static String separator = File.separator;
    /**
     * Relative path, so it resolves against the process working directory, the same file
     * createConnection reaches through user.dir.
     */
    public static String dbParamsfile = "conf" + separator + "database_params.conf";

    /**
     * Shared connection handed out by getConnection; a null or closed value makes getInstance
     * rebuild both the connection and the keep-alive task.
     */
    private static Connection conn = null;

    /**
     * Every connection opened by createConnection. The same Vector object is handed to the
     * keep-alive task, so connections added later are queried too, and initConnectionRefresher
     * closes and clears them all before a rebuild.
     */
    private Vector<Connection> conVect = new Vector<Connection>();

    /**
     * Timer of the current keep-alive task, cancelled and replaced on each rebuild.
     */
    private Timer refreshTimer = null;

    private static SelfDiagnosticUtil diagUtil = null;

    /**
     * Mail body template, set once when getInstance first creates the singleton; until then it
     * stays an empty string.
     */
    private static String htmlMessage = "";

    /**
     * SMTP settings filled by initMailProps; left empty when no mail server is configured, which
     * reportSelfMonitoringError takes as the signal to skip mailing.
     */
    private static Properties smtpProps = new Properties();
    /**
     * Recipient for fatal-error mail, read from the admin user's row; when that is null,
     * reportSelfMonitoringError fills it from Constants.EMAIL_ADDRESS.
     */
    public static String adminEmailid = null;
    private static String fromAddr = null;

    /**
     * Creates the singleton on the first call only, loading mail settings and the HTML template at
     * that point. On every call it also checks the shared connection, and when it is null, closed
     * or cannot be checked, it rebuilds the connection.
     */
    public static SelfDiagnosticUtil getInstance() {

        if (diagUtil == null) {
            diagUtil = new SelfDiagnosticUtil();
            diagUtil.initMailProps();
            htmlMessage = diagUtil.getHTMLMailTpl();
        }

        // isClosed can itself throw; that case is handled like a closed connection.
        boolean refreshConnection = false;
        try {
            if (conn == null || conn.isClosed()) {
                refreshConnection = true;
            }
        } catch (Exception e) {
            refreshConnection = true;
            e.printStackTrace();
        }

        if (refreshConnection) {

            // Closes the connections already collected, then schedules the keep-alive query
            // hourly on a new Timer.
            diagUtil.initConnectionRefresher();

            // Runs after the refresher, so the connection that createConnection adds lands in the
            // freshly cleared list the new task already holds. A failed load is only printed, and
            // the connect attempt still runs with whatever settings remain from an earlier load.
            try {
                diagUtil.loadDBDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            diagUtil.createConnection();

        }

        return diagUtil;
    }

    public void loadDBDetails() throws Exception {

        Properties props = new Properties();
        try {
            FileInputStream fis = new FileInputStream(dbParamsfile);
            try {
                props.load(fis);
            } finally {
                fis.close();
            }
            drivername = props.getProperty("drivername"); //No I18N
            dbuserName = props.getProperty("username", "root"); //No I18N
            dbPassword = props.getProperty("password","");//No I18N
            // Whenever a url is present, this value is replaced by the URL detection on the
            // following statement.
            databasename = props.getProperty("databasename", "MYSQL");

            dbUrl = props.getProperty("url"); //No I18N
            String tempDBURL = dbUrl;
            String encryptedPassword = props.getProperty("encryptedpassword");//No I18N

            // Detects the database by substring, checked in order: "sqlserver" gives MSSQL, then
            // "postgresql" gives POSTGRES, then "mysql" gives MYSQL, and anything else gives
            // UNKNOWN_DATABASE.
            databasename = dbUrl.indexOf("sqlserver") != -1 ? "MSSQL"
                    : (dbUrl.indexOf("postgresql") != -1 ? "POSTGRES" : (dbUrl.indexOf("mysql") != -1 ? "MYSQL" : "UNKNOWN_DATABASE"));

            dbPassword = dbPassword != null && !dbPassword.trim().equals("")?dbPassword:dbPassword; //No I18N

            try {
                if (dbUrl != null) {
                    // Strips the URL parameters, which MSSQL URLs carry after the first ';' and
                    // the others after the first '?'. Without that character, indexOf gives -1 and
                    // substring throws. The catch below then skips the rest of this block and
                    // leaves tempDBURL as the full URL.
                    if(databasename.equalsIgnoreCase("MSSQL")){
                        tempDBURL = tempDBURL.substring(0,tempDBURL.indexOf(";"));
                    }else{
                        tempDBURL = tempDBURL.substring(0,tempDBURL.indexOf("?")); //No I18N
                    }
                    AMLog.debug("dbUrl : " + dbUrl); //No I18N
                    dbUrl = dbUrl.trim();
                }
                if (dbuserName != null) {
                    // Keeps only the text before the first "AppModules" in the value. If the
                    // marker is absent, substring throws and the remaining cleanup in this block
                    // is skipped.
                    dbuserName = dbuserName.substring(0, dbuserName.indexOf("AppModules")); //No I18N
                    AMLog.debug("dbuserName : " + dbuserName); //No I18N
                    dbuserName = dbuserName.trim();
                }
                if (drivername != null) {
                    drivername = drivername.substring(0, drivername.indexOf("AppModules")); //No I18N
                    AMLog.debug("drivername : " + drivername); //No I18N
                    drivername = drivername.trim();
                }
                if (encryptedPassword != null) {
                    encryptedPassword = encryptedPassword.substring(0, encryptedPassword.indexOf("AppModules")); //No I18N
                    AMLog.debug("encryptedPassword : ****"); //No I18N

                    // A stored encrypted password replaces the plain password property once
                    // Coding.convertFromBase has decoded it.
                    dbPassword = Coding.convertFromBase(encryptedPassword.trim());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tempDBURL.lastIndexOf("/") < tempDBURL.lastIndexOf(":")) {
                dataBasePort = tempDBURL.substring(tempDBURL.lastIndexOf(":") + 1);
                apmDBName = getUrlProperty(dbUrl, "databaseName"); //No I18N
            } else {
                dataBasePort = tempDBURL.substring(tempDBURL.lastIndexOf(":") + 1, tempDBURL.lastIndexOf("/"));
                apmDBName = tempDBURL.substring(tempDBURL.lastIndexOf("/") + 1);
            }
            AMLog.debug("apmDBName : " + apmDBName); //No I18N

            // dbType mirrors the detected label; UNKNOWN_DATABASE is only logged, not rejected.
            if (databasename.equalsIgnoreCase("MYSQL")) {
                dbType = "MYSQL"; //No I18N
            } else if (databasename.equalsIgnoreCase("MSSQL")) {
                dbType = "MSSQL"; //No I18N
            } else if (databasename.equalsIgnoreCase("POSTGRES")) {
                dbType = "POSTGRES"; //No I18N
            } else {
                dbType = "UNKNOWN_DATABASE"; //No I18N
                AMLog.debug("Database Type is parsed as Unknown, no proper database detected from database-params.conf. Please check the connection url given"); //No I18N
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DiagnosticsException("DiagonisticUtil: Exception while accessing/processing file : " + dbParamsfile); //No I18N

        }
    }

    private static String getUrlProperty(String url, String key) {
        for (String part : url.split(";")) {
            int eq = part.indexOf('=');
            if (eq != -1 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /**
     * Database name from the last loadDBDetails; null before any load.
     */
    public static String getApmDBName() {
        return apmDBName;
    }

    /**
     * Returns the shared connection, first going through getInstance to rebuild it when it is
     * null, closed or fails the isClosed check. The result can still be null or closed after a
     * failed rebuild, since createConnection only prints its errors.
     */
    public static Connection getConnection() {

        boolean refreshConnection = false;
        try {
            if (conn == null || conn.isClosed()) {
                refreshConnection = true;
            }
        } catch (Exception e) {
            refreshConnection = true;
            e.printStackTrace();
        }

        if (refreshConnection) {
            getInstance();
        }

        return conn;
    }

    /**
     * Lists the configuration of each diagnostic whose DBTYPES column is 'ALL' or contains the
     * number DiagnosticsAPIUtil gives for the current database. The static conn is read without a
     * null check, so getInstance or getConnection must have run first. Entries whose configuration
     * cannot be built are left out, and an SQL error ends the scan with whatever was collected.
     */
    public static ArrayList<DiagnosticsConf> getAllDiagConfObjects() throws Exception {

        ArrayList<DiagnosticsConf> diagConfList = new ArrayList<DiagnosticsConf>();

        java.sql.Statement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT DIAGONISTICNAME FROM AM_DIAGNOSTIC_CONF WHERE (DBTYPES='ALL' OR DBTYPES like '%").append(DiagnosticsAPIUtil.getIntRepresentationforDB()).append("%')");

            AMLog.debug("[SelfMonitoring]conn isClosed : " + conn.isClosed()); //No I18N
            stmt = conn.createStatement();

            rs = stmt.executeQuery(query.toString());

            while (rs.next()) {
                // Each name triggers a second query through getPropertiesFromDB on the same
                // connection while this result set is still open.
                DiagnosticsConf diagConfObj = getDiagConfObject(rs.getString("DIAGONISTICNAME")); //No I18N
                if (diagConfObj != null) {
                    diagConfList.add(diagConfObj);
                }
            }
            AMConnectionPool.closeStatement(rs);

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return diagConfList;
    }

    /**
     * Any exception from the property lookup or the DiagnosticsConf constructor is printed and
     * null returned; getAllDiagConfObjects drops such nulls.
     */
    public static DiagnosticsConf getDiagConfObject(String diagName) {

        DiagnosticsConf diagConfObj = null;

        try {
            Properties diagProps = getPropertiesFromDB(diagName);
            diagConfObj = new DiagnosticsConf(diagProps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diagConfObj;
    }

    /**
     * Builds one diagnostic's properties from its AM_DIAGNOSTIC_CONF row, keyed by lower-cased
     * column name, and adds its AM_DIAG_PROPS name/value pairs under "diagnosticprops". Returns
     * null when no row has that name. An SQL error is printed, and whatever was built so far is
     * returned.
     */
    public static Properties getPropertiesFromDB(String diagName) {

        Properties diagProps = null;

        java.sql.Statement stmt = null;
        ResultSet rs = null;
        java.sql.Statement stmt1 = null;
        ResultSet rs1 = null;

        try {

            String query = "SELECT * FROM AM_DIAGNOSTIC_CONF WHERE DIAGONISTICNAME=?"; //No I18N
            PreparedStatement pstmt = conn.prepareStatement(query);
            stmt = pstmt;
            pstmt.setString(1, diagName);
            rs = pstmt.executeQuery();

            ResultSetMetaData rsmd = rs.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();

            int diagnosticID = 0;
            if (rs.next()) {
                // With no row, diagnosticID stays 0, which skips the AM_DIAG_PROPS lookup below.
                diagnosticID = rs.getInt("DIAGNOSTICID");

                diagProps = new Properties();

                for (int j = 1; j <= numberOfColumns; j++) {
                    String colName = rsmd.getColumnName(j).toLowerCase();
                    String colType = rsmd.getColumnTypeName(j);
                    String colValue = rs.getString(j);

                    // SERVERTYPES and DBTYPES become Lists: "ALL" expands to the full constant
                    // array, and anything else is split on commas, so "1,3" gives ["1", "3"]. A
                    // value that ValidationUtil.isValid rejects leaves the key out.
                    if ("SERVERTYPES".equalsIgnoreCase(colName)) {
                        if (ValidationUtil.isValid(colValue)) {
                            if (colValue.equalsIgnoreCase("ALL")) {
                                diagProps.put(colName, Arrays.asList(ALL_BUILD_TYPES));
                            } else {
                                String[] buildTypes = colValue.split(",");
                                diagProps.put(colName, Arrays.asList(buildTypes));
                            }
                        }
                    } else if ("DBTYPES".equalsIgnoreCase(colName)) {
                        if (ValidationUtil.isValid(colValue)) {
                            if (colValue.equalsIgnoreCase("ALL")) {
                                diagProps.put(colName, Arrays.asList(ALL_DB_TYPES));
                            } else {
                                String[] dbTypes = colValue.split(",");
                                diagProps.put(colName, Arrays.asList(dbTypes));
                            }
                        }
                    } else {
                        // Other columns keep a loose type. ISMANAGED becomes a Boolean, and any
                        // column whose type name contains "int" (INT, BIGINT, TINYINT, INTEGER)
                        // becomes an Integer. Everything else becomes a String.
                        if (colName.equalsIgnoreCase("ISMANAGED")) {//No I18N
                            diagProps.put(colName.toLowerCase(), rs.getBoolean(j));
                        } else if (colType.toLowerCase().contains("int")) {
                            diagProps.put(colName.toLowerCase(), rs.getInt(j));
                        } else {
                            diagProps.put(colName.toLowerCase(), rs.getString(j));
                        }

                    }
                }
            }

            // The id comes from rs.getInt, so only a number reaches the concatenated query below.
            if (diagnosticID != 0) {
                // Add the diagnostic specific properties to the conf properties
                try {
                    String query1 = "SELECT NAME, VALUE FROM AM_DIAG_PROPS WHERE DIAGNOSTICID=" + diagnosticID;
                    stmt1 = conn.createStatement();
                    rs1 = stmt1.executeQuery(query1);
                    Map<String, String> diagnosticProps = new HashMap<String, String>();

                    while (rs1.next()) {
                        diagnosticProps.put(rs1.getString("NAME"), rs1.getString("VALUE"));
                    }
                    // The map is attached only when it has entries, so callers see no
                    // diagnosticprops key rather than an empty map.
                    if (!diagnosticProps.isEmpty()) {
                        diagProps.put("diagnosticprops", diagnosticProps);
                    }

                    if (rs1 != null) {
                        AMConnectionPool.closeStatement(rs1);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closes each statement and then its result set; these result sets were normally
            // already handed to AMConnectionPool.closeStatement above.
            if (stmt != null) {
                try {
                    stmt.close();
                    if (rs != null) {
                        rs.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (stmt1 != null) {
                try {
                    stmt1.close();
                    if (rs1 != null) {
                        rs1.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return diagProps;
    }

    // Fetches the properties served at the given URL; returns null unless the response is 200
    public static Properties requestFromServer(String url, int timeout) throws Exception {

        AMLog.debug("[SelfMonitoring]APM URL is " + url); //No I18N
        URLConnection connection = null;
        InputStream inputStream = null;
        Properties props = null;
        try {
            URL targetUrl = new URL(url);
            connection = targetUrl.openConnection();
            // A positive timeout, in milliseconds, applies to both connecting and reading; zero or
            // less keeps the connection's defaults.
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            ((HttpURLConnection) connection).setRequestMethod("GET");
            // Asks the server to close the socket after replying. The casts to HttpURLConnection
            // mean only http or https URLs work; other schemes fail with ClassCastException.
            connection.setRequestProperty("Connection", "close");//No I18N
            connection.connect();

            // Any status other than 200 returns null without reading the body.
            if (((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return props;
            }
            inputStream = connection.getInputStream();
            props = new Properties();
            props.load(inputStream);

            // The copy exists only for logging: PASSWORD and USER_PASSWORD are removed from it,
            // while the returned props still hold them.
            Properties clonedProps = (Properties) props.clone();
            if (clonedProps.getProperty("PASSWORD") != null) {//No I18N
                clonedProps.remove("PASSWORD");//No I18N
            }

            if (clonedProps.getProperty("USER_PASSWORD") != null) {//No I18N
                clonedProps.remove("USER_PASSWORD");//No I18N
            }

            logger.log(Level.INFO, "Data downloaded from the server is : " + clonedProps);

        } finally {
            // Close failures are printed and swallowed, so they do not replace the result or an
            // exception already in flight.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (connection != null) {
                try {
                    ((HttpURLConnection) connection).disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return props;
    }

    static HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

    public static String getDBType() {
        return "1";//No I18N
    }

    /**
     * Registers the driver class named in the parameters file. It then connects with the user and
     * password loadDBDetails parsed, but takes the URL from DBParamsParser for the same file,
     * overwriting dbUrl. On success the connection becomes the shared conn and joins conVect for
     * keep-alive; on any failure the error is printed and conn keeps its previous value.
     */
    private void createConnection() {
        try {

            AMLog.debug("dbUrl " + dbUrl); //No I18N
            AMLog.debug("dbuserName " + dbuserName); //No I18N

            Class.forName(drivername);
            String databaseparamasconf = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";// No//i18N
            DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
            dbUrl = dbpp.getURL();
            conn = DriverManager.getConnection(dbUrl, dbuserName, dbPassword);
            conVect.addElement(conn);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds one result record. Spaces are removed from the name but not from the parent, which
     * defaults to the original name: "Disk Usage" gives name DiskUsage and parent "Disk Usage".
     * createdTime is set only when given, and name must not be null.
     */
    public static DiagnosticsData constructDiagData(String name, String msg, String desc, int state, Long createdTime, String parentName, String solution) throws Exception {

        DiagnosticsData diagData = new DiagnosticsData();
        diagData.setDiagnosticName(name.replace(" ", ""));//No I18N
        diagData.setDescription(desc);
        diagData.setMessage(msg);
        diagData.setState(state);
        diagData.setSolution(solution);

        if (parentName != null) {
            diagData.setParentName(parentName);
        } else {
            diagData.setParentName(name);
        }
        if (createdTime != null) {
            diagData.setCreatedTime(createdTime);
        }
        return diagData;
    }

    /**
     * Wraps one record in a new Vector, defaulting the parent to the diagnostic name. It also
     * stores that vector in the static diagnosticDataVector, so each call replaces what the field
     * held.
     */
    public static Vector<DiagnosticsData> constructDiagDataArray(String diagnosticName, String msg, String desc, int state, Long createdTime, String parentName, String solution) throws Exception {
        diagnosticDataVector = new Vector<DiagnosticsData>();
        if (parentName == null) {
            parentName = diagnosticName;
        }
        diagnosticDataVector.add(constructDiagData(diagnosticName, msg, desc, state, createdTime, parentName, solution));
        return diagnosticDataVector;
    }

    /**
     * Looks for Windows services whose display name or description contains any of the
     * comma-separated terms, by running ListAVServices.vbs through cscript from the scripts folder
     * beside the working directory. Returns one record: warning state 4 when any match is reported
     * as running, otherwise clear state 5. Any failure is rethrown as a DiagnosticsException
     * carrying the original message.
     */
    public static Vector<DiagnosticsData> getAVList(String avscanlist, AbstractDiagnosticTool diagnostic) throws Exception {
        Vector<DiagnosticsData> diagData = null;
        String sName = null;
        String comOut = "";//No i18N
        String scriptDir = USERDIRECTORY + separator + ".." + separator + "scripts" + separator + "ListAVServices.vbs";//No i18N
        String command = "cscript " + scriptDir + " localhost ";//No i18N
        String queryString = "Select * from Win32_Service WHERE ";//No i18N
        String dispName = "";//No i18N
        String desc = "";//No i18N
        BufferedReader buff = null;
        Process proc = null;
        try {
            diagnostic.log(TEST, "------ Starting Antivirus Detection for the followings : {0} ------", new Object[]{avscanlist});
            String[] aList = avscanlist.split(",");//No i18N
            // Builds one LIKE clause per term, joined by OR. For "alpha,beta" the argument
            // becomes, spacing aside, Select * from Win32_Service WHERE DisplayName like '%alpha%'
            // OR DisplayName like '%beta%' OR Description like '%alpha%' OR Description like
            // '%beta%', wrapped in double quotes.
            for (int l = 0; l < aList.length; l++) {
                dispName = dispName + " DisplayName like '%" + aList[l] + "%' ";//No i18N
                desc = desc + " Description like '%" + aList[l] + "%' ";//No i18N
                if ((l + 1) != aList.length) {
                    dispName = dispName + " OR ";//No i18N
                    desc = desc + " OR ";//No i18N
                }

            }
            queryString = "\"" + queryString + dispName + " OR " + desc + "\"";//No i18N
            command = command + queryString;
            diagnostic.log(Level.FINE, "anti-virus services query : {0} ", new Object[]{command});
            proc = Runtime.getRuntime().exec(command);
            InputStream ins = proc.getInputStream();

            // Waits three seconds before reading; readLine below still blocks until output arrives
            // or the stream ends.
            Thread.sleep(3000);

            buff = new BufferedReader(new InputStreamReader(ins));
            comOut = buff.readLine();

            while (comOut != null) {

                // Output lines are split at each "serviceName". From each piece, the text from the
                // first ':' up to "True" or "False", trimmed and with colons removed, is taken as
                // the service name. Pieces with True are logged as running and collected into
                // sName; pieces with False are only logged as installed.
                if (comOut.indexOf("serviceName") != -1) {//no i18N
                    comOut = comOut.substring(comOut.indexOf("serviceName"));//No I18N
                    String[] av = comOut.split("serviceName");//No i18N
                    for (int i = 0; i < av.length; i++) {

                        String name = av[i].trim();
                        if (!name.equals("")) {
                            if (name.contains("True")) {//no i18N
                                name = name.substring(name.indexOf(":"), name.indexOf("True")).trim().replace(":", "");//no i18N

                                diagnostic.log(ERROR, "Anti-Virus related software : {0} is running", name);
                                diagnostic.log(RESULT, "Check/Add exception for IT360 installed MySQL folders in {0}", name);

                                if (sName != null) {
                                    sName = sName + "," + name;
                                } else {
                                    sName = name;
                                }

                            } else if (name.contains("False")) {//no i18N
                                name = name.substring(name.indexOf(":"), name.indexOf("False")).trim().replace(":", "");//no i18N
                                diagnostic.log(RESULT, "Anti-Virus related software : {0} is installed", name);
                            }
                        }

                    }
                }
                comOut = buff.readLine();
            }

            // Any running match yields state 4. The fallback below then sees a non-empty vector
            // and keeps it.
            if (sName != null) {
                diagData = constructDiagDataArray(diagnostic.getDiagonisticName(), "console.diagnostics.util.av.status.msg", "console.diagnostics.util.av.status.desc", 4, System.currentTimeMillis(), null, "console.diagnostics.util.av.status.solution");
            }

            // With no running match, the record gets clear state 5 and no solution key.
            if (diagData == null || (diagData != null && diagData.isEmpty())) {
                diagData = constructDiagDataArray(diagnostic.getDiagonisticName(), "console.diagnostics.util.av.statusss.clear.msg", "console.diagnostics.util.av.statuss.clear.msg", 5, System.currentTimeMillis(), null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DiagnosticsException("DiagonisticUtil: the exception while scanning Anti-Virus : " + e.getMessage()); //No I18N
        } finally {
            // Closes the reader and all three process streams, then destroys the script process.
            try {
                if (buff != null) {
                    buff.close();
                }
            } catch (Exception e) {
                buff = null;
            }
            if (proc != null) {
                try {
                    proc.getInputStream().close();
                    proc.getErrorStream().close();
                    proc.getOutputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proc.destroy();
            }
        }
        // Reached only when no exception occurred, since the catch rethrows.
        diagnostic.log(TEST, "------------");
        return diagData;
    }

    /**
     * True only for text that parses as a long above zero; "0", "-5", null and non-numeric text
     * give false, with parse errors printed.
     */
    public static boolean longValidate(String longString) {
        boolean toReturn = false;
        try {
            long longValue = Long.parseLong(longString);
            toReturn = (longValue > 0 ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * True only for integers 1 to 5; other numbers, null or non-numeric text give false.
     */
    public static boolean stateValidate(String state) {
        boolean toReturn = false;
        try {
            int stateValue = Integer.parseInt(state);
            toReturn = (stateValue >= 1 && stateValue <= 5 ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * True for any non-null string containing a non-whitespace character.
     */
    public static boolean stringValidate(String string) {

        return string != null && !string.trim().equals("") ? true : false;//No I18N
    }

    /**
     * True only when the session attribute read below holds exactly "true". getSession creates a
     * session when the request has none; that new session lacks the attribute, so the result is
     * false.
     */
    public static boolean isUserPermitted(HttpServletRequest request) throws Exception {

        boolean toret = true;
        String isIT360Admin = (String) request.getSession().getAttribute("isIT360Admin");//No I18N

        if (isIT360Admin != null && "true".equals(isIT360Admin)) {//No I18N
            toret = true;
        } else {
            toret = false;
        }

        return toret;
    }

    /**
     * A state outside 1 to 5 fails stateValidate and is never reported cleared, whatever
     * CLEARED_STATES holds.
     */
    public static boolean isClearedState(int state) {
        boolean toReturn = false;

        if (stateValidate(Integer.toString(state))) {
            for (int clearedState : CLEARED_STATES) {
                if (state == clearedState) {
                    toReturn = true;
                    break;
                }
            }
        }

        return toReturn;
    }

    /**
     * Same rule as isClearedState, against DISCARDED_STATES: only states 1 to 5 can match.
     */
    public static boolean isDiscardedState(int state) {
        boolean toReturn = false;

        if (stateValidate(Integer.toString(state))) {
            for (int clearedState : DISCARDED_STATES) {
                if (state == clearedState) {
                    toReturn = true;
                    break;
                }
            }
        }

        return toReturn;
    }

    /**
     * Example: "42" gives /DiagAlertAction.do?method=getAlertHistory&ALERT_ID=42, while null,
     * blank, "0" or non-numeric ids give an empty string.
     */
    public static String getAlertDetailUtl(String alertId) {
        String toReturn = "";

        if (stringValidate(alertId) && longValidate(alertId)) {
            toReturn = new StringBuffer("/DiagAlertAction.do?method=getAlertHistory&ALERT_ID=").append(alertId).toString();//No I18N
        }

        return toReturn;
    }

    /**
     * Codes 1, 4, 5 and 8 map to fixed icons before the discard check runs, so a discarded code
     * equal to one of them gets that fixed icon. Any other code gets the unknown icon.
     */
    public static String getStatusImage(int status) {
        String stateImage = "/it360/images/diagnostics/diagno-unknown.png";
        if (status == 1) {
            stateImage = "/it360/images/diagnostics/diagno-critical.png";
        } else if (status == 4) {
            stateImage = "/it360/images/diagnostics/diagno-warning.png";
        } else if (status == 5) {
            stateImage = "/it360/images/diagnostics/diagno-clear.png";
        } else if (status == 8) {
            stateImage = "/it360/images/diagnostics/annotation-icon.png";
        } else if (isDiscardedState(status)) {
            stateImage = "/it360/images/diagnostics/diagno-discard.png";
        }

        return stateImage;
    }

    /**
     * Follows the same order as getStatusImage but returns localized labels from FormatUtil
     * instead of image paths.
     */
    public static String getStatusDescription(int status) {
        String toReturn = FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.unknown");
        if (status == 1) {
            toReturn = FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.error");
        } else if (status == 4) {
            toReturn = FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.warn");
        } else if (status == 5) {
            toReturn = FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.clear");
        } else if (status == 8) {
            toReturn = FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.commented");
        } else if (isDiscardedState(status)) {
            toReturn = FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.discard");
        }

        return toReturn;
    }

    /**
     * Converts milliseconds to a more meaningful format, e.g. 1 day 2 hrs 10 mins ago.
     *
     * @param time elapsed time in milliseconds
     * @param level number of units to show; out-of-range values default to 1
     * @return the formatted text
     */
    public static String viewableFormat(long time, int level) {
        //if no valid level is given , default level is 1.
        if (level < 0 || level > 3) {
            level = 1;
        }
        String format = "";
        // Example: 93,784,000 ms is 93,784 s. That gives 1,563 minutes with 4 s over, then 26
        // hours with 3 minutes over, then 1 day with 2 hours over. At level 2 the result is "1 Day
        // 2 hrs ago", with localized unit words.
        time = time / 1000;
        long totalMins = time / 60;
        long avaSecs = time % 60;
        long totalHours = totalMins / 60;
        long avaMins = totalMins % 60;
        long totalDays = totalHours / 24;
        long avaHours = totalHours % 24;

        // Fewer than two days uses the "Day" key, so both 0 and 1 day read with the singular
        // label.
        if (totalDays < 2) {
            format = totalDays + " " + FormatUtil.getString("Day");
        } else {
            format = totalDays + " " + FormatUtil.getString("am.webclient.sla.label.days.txt");
        }
        if (level > 1) {
            format += (" " + avaHours + " " + FormatUtil.getString("am.webclient.report.hrs"));
            if (level > 2) {
                format += (" " + avaMins + " " + FormatUtil.getString("am.webclient.report.mins"));
                if (level > 3) {
                    format += (" " + avaSecs + " " + FormatUtil.getString("am.webclient.report.secs"));
                }
            }
        }
        /*=========================================
         "totalDays" = 0
         Then truncate the result with less than a day..
         ========================================*/
        if (totalDays == 0) {
            /*=========================================
             "avaHours" = 0
             Then truncate the result with less than a hour..
             ========================================*/
            if (avaHours == 0) {
                format = avaMins + " " + FormatUtil.getString("am.webclient.report.mins");
                if (level > 1) {
                    format += (" " + avaSecs + " " + FormatUtil.getString("am.webclient.report.secs"));
                }
            } else {
                format = avaHours + " " + FormatUtil.getString("am.webclient.report.hrs");
                if (level > 1) {
                    format += (" " + avaMins + " " + FormatUtil.getString("am.webclient.report.mins"));
                    if (level > 2) {
                        format += (" " + avaSecs + " " + FormatUtil.getString("am.webclient.report.secs"));
                    }
                }
            }
        }
        // Under an hour the text is rebuilt once more. 125,000 ms (2 min 5 s) ends as "2 mins 5
        // secs" at level 2 or 3 and as "2 mins" at level 0 or 1. 40,000 ms ends as "40 secs" at
        // any level.
        if (totalHours == 0) {
            if (avaMins == 0) {
                format = avaSecs + " " + FormatUtil.getString("am.webclient.report.secs");
            } else {
                format = avaMins + " " + FormatUtil.getString("am.webclient.report.mins");
                if (level > 1) {
                    format += (" " + avaSecs + " " + FormatUtil.getString("am.webclient.report.secs"));
                }
            }
        }
        // Every result ends with the localized "ago" word.
        format += (" " + FormatUtil.getString("am.webclient.diagnostic.jsp.DiagnosticsAlert.ago"));


        return format;
    }

    /**
     * Reads the HTML template from ./conf/fatalerrmail.html, relative to the working directory,
     * and fills its standard headings. An IOException falls back to the plain-text template, which
     * is used without heading replacement.
     */
    private String getHTMLMailTpl() {
        try {
            String htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");  //NO I18N
            htmlTpl = replaceStdHeaders(htmlTpl);
            return htmlTpl;
        } catch (IOException io) {
            AMLog.fatal("FAULT : Problem encountered when trying to form the HTML Mail template");//NO I18N
        }
        return getDefaultMailTpl();
    }

    /**
     * Plain-text fallback carrying the ~host~, ~port~, ~message~, ~rootcause~ and ~userinfo~
     * placeholders.
     */
    private String getDefaultMailTpl() {
        String defaultInfo = "\n *************************************************\n ";//NO I18N
        defaultInfo += "This alert is generated from Applications Manager running at http://~host~:~port~";//NO I18N
        defaultInfo += "\n   Details of entities that invoked the action \n\n";//NO I18N
        defaultInfo += "     Message               : ~message~ \n";//NO I18N
        defaultInfo += "     Root Cause            : ~rootcause~ \n";//NO I18N
        defaultInfo += "     Additional information: ~userinfo~ \n";//NO I18N
        return defaultInfo;
    }

    /**
     * Replaces each heading placeholder in turn, each step working on the previous step's output.
     * The product name comes from rebrand.product.name when the isRebranded OEM string is "true",
     * and otherwise from product.name.
     */
    private String replaceStdHeaders(String htmlMess) {
        String topheading = null;
        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {  //NO I18N
            topheading = FormatUtil.findReplace(htmlMess, "~topheading~", FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text", new String[]{OEMUtil.getOEMString("rebrand.product.name")}));//NO I18N
        } else {
            topheading = FormatUtil.findReplace(htmlMess, "~topheading~", FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text", new String[]{OEMUtil.getOEMString("product.name")}));//NO I18N
        }
        String reasonHead = FormatUtil.findReplace(topheading, "~reason~", FormatUtil.getString("webclient.fault.customview.reason"));//NO I18N
        String rcHead = FormatUtil.findReplace(reasonHead, "~msg~", FormatUtil.getString("am.webclient.messages"));//NO I18N
        String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));//NO I18N
        String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));//NO I18N
        String myTablehead = FormatUtil.findReplace(reportHead, "~mytable~", " ");
        String productname = null;
        if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {  //NO I18N
            productname = FormatUtil.findReplace(myTablehead, "~product name~", OEMUtil.getOEMString("rebrand.product.name"));//NO I18N
        } else {
            productname = FormatUtil.findReplace(myTablehead, "~product name~", OEMUtil.getOEMString("product.name"));//NO I18N
        }
        return productname;
    }

    /**
     * Runs once, when getInstance first creates the singleton. It returns early, with smtpProps
     * left empty, when the mailserverconfigured setting is missing or not "true"; if that check
     * itself fails, the error is logged and loading continues. It then fills smtpProps from the
     * AM_MAILSETTINGS row with ID 1, the recipient from the admin user's EMAILID, and the sender
     * from GlobalEMailAddress. Failures there are printed and leave the remaining values unset.
     */
    private void initMailProps() {
        String checkMailConfig = "select value from AM_GLOBALCONFIG where NAME='mailserverconfigured'";//No I18N
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(checkMailConfig);

            if (rs.next()) {
                String mailConfigured = rs.getString(1);
                if (!"true".equalsIgnoreCase(mailConfigured)) {//No I18N
                    AMLog.debug("SelfDiagnosticUtil : Mail server is not configured ");//No I18N
                    return;
                }
            } else {
                AMLog.debug("SelfDiagnosticUtil : Mail server is not configured ");//No I18N
                return;
            }

        } catch (Exception exc) {
            AMLog.fatal("SelfDiagnosticUtil : Unable to check mail server configuration", exc);//No I18N
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        // The password column is selected through DBQueryUtil.decodeBytes rather than read raw.
        String query = "select HOST,PORT,USERNAME," + DBQueryUtil.decodeBytes("PASSWORD") + " from AM_MAILSETTINGS where ID=1";//No I18N
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.first()) {
                String serverAddr = rs.getString(1);
                int serverPort = rs.getInt(2);
                String username = rs.getString(3);
                String password = rs.getString(4);

                smtpProps.put("mail.smtp.host", serverAddr);//No I18N
                smtpProps.put("mail.smtp.port", String.valueOf(serverPort));//No I18N
                smtpProps.put("mail.smtp.username", username);//No I18N
                smtpProps.put("mail.smtp.password", password);//No I18N

                // Authentication is switched on only when a non-empty username is stored.
                smtpProps.put("mail.smtp.auth", "false");//NO I18N
                if (username != null && username.length() > 0) {//NO I18N
                    smtpProps.put("mail.smtp.auth", "true");//NO I18N
                }
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        query = "select EMAILID from AM_UserPasswordTable where USERNAME='admin'"; //No I18N
        try {

            rs = AMConnectionPool.executeQueryStmt(query);
            String eMailId = null;
            // A null EMAILID leaves adminEmailid unchanged, so reportSelfMonitoringError later
            // falls back to Constants.EMAIL_ADDRESS.
            if (rs.next() && (eMailId = rs.getString(1)) != null) {
                adminEmailid = eMailId;
            }
            AMConnectionPool.closeStatement(rs);
            String globalMail = "select VALUE from AM_GLOBALCONFIG where NAME like 'GlobalEMailAddress'";//No I18N
            rs = AMConnectionPool.executeQueryStmt(globalMail);
            if (rs.next()) {
                fromAddr = rs.getString(1);
            }


        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.fatal("RepairFatalError : Exception while trying to get admin Emailid " + exc);
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Mails a fatal-error report to the admin address. Nothing is sent when smtpProps is empty,
     * which includes any call before getInstance has run. Nothing is sent either when adminEmailid
     * is null and Constants.EMAIL_ADDRESS is empty. Failures while filling or sending are logged,
     * never thrown.
     */
    public static void reportSelfMonitoringError(String subject, String message, String rootcause) {
        String htmlMess = htmlMessage;
        int mailformat=0;
        try {
            
                //If Mail Server is not configured, return with log
                if (smtpProps == null || smtpProps.size() == 0) {
                    AMLog.debug("reportSelfMonitoringError : Mail server is not configured ");//No I18N
                    return;
                }
                
                // Addresses chosen here are written back to the static fields, so later calls
                // reuse them.
                if(adminEmailid == null){
            if("".equals(Constants.EMAIL_ADDRESS)){
                AMLog.fatal("reportSelfMonitoringError : Failed to get the admin email id  ");//No I18N
                                return;
            }else{
                 adminEmailid = Constants.EMAIL_ADDRESS;
                 }
                }
                
            
            /*
            * The from address is the global e-mail address setting.
            * If not configured, use Constants.EMAIL_ADDRESS, and if that is empty, the admin mail id.
            */
            if(fromAddr == null){
                if(!"".equals(Constants.EMAIL_ADDRESS)){
                                                fromAddr = Constants.EMAIL_ADDRESS;
                                        }else{
                                                fromAddr = adminEmailid;
                                        }
            }
            

            if (htmlMess != null) {
                // A webserver.port of "0" switches the link to https on ssl.port. The property
                // must be set: a missing one makes equals throw, and the outer catch logs it
                // without sending.
                String portNumber = System.getProperty("webserver.port");//no i18N
                String hostName = "localhost";
                String protocol = "http";//No I18N
                if (portNumber.equals("0")) {
                    protocol = "https";//NO I18N
                    portNumber = System.getProperty("ssl.port");//no i18N
                }
                try {
                    hostName = InetAddress.getLocalHost().getHostName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ~rootcause~ receives the message argument and ~userinfo~ the rootcause argument.
                // The host stays "localhost" when the local name cannot be resolved.
                String messagefilled = FormatUtil.findReplace(htmlMess, "~rootcause~", message);//NO I18N
                messagefilled = FormatUtil.findReplace(messagefilled, "~userinfo~", rootcause);//NO I18N
                String hostFilled = FormatUtil.findReplace(messagefilled, "~host~", hostName);//NO I18N
                String protocolFilled = FormatUtil.findReplace(hostFilled, "~protocol~", protocol);//NO I18N
                String portFilled = FormatUtil.findReplace(protocolFilled, "~port~", portNumber);//NO I18N
                htmlMess = portFilled;
            }

            // Recipient is adminEmailid and sender is fromAddr; both the plain message and the
            // filled HTML body go to SmtpEMailer.
            SmtpEMailer mailer = new SmtpEMailer(smtpProps, adminEmailid, fromAddr, subject);
            mailer.sendMessage(message, null, true, htmlMess, mailformat, null);

        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.fatal("reportSelfMonitoringError : Unable to send mail for fatal error ", exc);
        }
    }

    private void initConnectionRefresher() {
        String queryStr = "select id from Event where id = 1"; //No I18N
        Scheduler sch = NmsUtil.scheduler;
        // Cancelling the old timer first stops its task from querying connections that are about
        // to be closed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        for (Connection old : conVect) {
            try {
                old.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        conVect.clear();
        refreshTimer = new Timer();
        APMDiagDBConnectionMaintainer cm = new APMDiagDBConnectionMaintainer(conVect, refreshTimer, queryStr);
        // Running the task directly queries the now-empty list and then schedules the task, so its
        // first timed run comes one hour later.
        cm.run();
    }

    /**
     * Maps an internal diagnostic name to a localized label by the first keyword it contains; null
     * or unmatched names come back unchanged. Order matters: JVMMEMORYUSAGE is tested before
     * MEMORYUSAGE, which it also contains, so a JVM memory name gets the JVM label.
     */
    public static String getDiagnosticName(String diagnosticName) {
        String properDiagName = diagnosticName;
        if (diagnosticName != null && diagnosticName.indexOf("DBSTATUS") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.db.connectivity");
        } else if (diagnosticName != null && diagnosticName.indexOf("DBLOGSIZE") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.db.logsize");
        } else if (diagnosticName != null && diagnosticName.indexOf("DBFILESIZE") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.db.filesize");
        } else if (diagnosticName != null && diagnosticName.indexOf("CPUUSAGE") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.server.cpuusage");
        } else if (diagnosticName != null && diagnosticName.indexOf("DISKIOUSAGE") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.server.diskiousage");
        } else if (diagnosticName != null && diagnosticName.indexOf("DISKUSAGE") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.server.diskusage");
        } else if (diagnosticName != null && diagnosticName.indexOf("JVMMEMORYUSAGE") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.jvm.memoryusage");
        } else if (diagnosticName != null && diagnosticName.indexOf("MEMORYUSAGE") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.server.memoryusage");
        } else if (diagnosticName != null && diagnosticName.indexOf("POLLINGSTOPS") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.apm.pollingstops");
        } else if (diagnosticName != null && diagnosticName.indexOf("POLLINGDELAY") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.apm.pollingdelay");
        } else if (diagnosticName != null && diagnosticName.indexOf("SYNCINGDELAY") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.apm.syncingdelay");
        } else if (diagnosticName != null && diagnosticName.indexOf("JVMTHREADBLOCKED") != -1) {
            properDiagName = FormatUtil.getString("am.webclient.diagnostic.name.jvm.threadblock");
        }
        return properDiagName;
    }

    /**
     * Keep-alive task. Its first direct run queries the shared connection list and schedules the
     * same task on its timer at a fixed hourly rate; later timed runs only query.
     */
    class APMDiagDBConnectionMaintainer extends TimerTask {

        private Vector<Connection> conVect;
        Timer sch = null;
        /**
         * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
         */
        long refreshInterval = 60 * 60 * 1000;
        /**
         * Guards the one-time scheduling, since a TimerTask can be scheduled only once and a
         * second attempt throws IllegalStateException.
         */
        private boolean scheduled = false;

        /**
         * Leaves conVect and the timer null, so run returns at once without scheduling.
         */
        public APMDiagDBConnectionMaintainer() {
        }

        public APMDiagDBConnectionMaintainer(Vector<Connection> conVect, Timer sch, String queryStr) {
            this.conVect = conVect;
            this.sch = sch;
            this.sqlstr = queryStr;
        }

        @Override
        public void run() {
            try {
                // Returning here also skips the scheduling block below.
                if (conVect == null) {
                    return;
                }
                doDummyQuery(conVect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!scheduled) {
                scheduled = true;
                Date d = new Date();
                d = new Date(d.getTime() + refreshInterval);
                sch.scheduleAtFixedRate(this, d, refreshInterval);
            }
        }
        /**
         * Default query, replaced by the queryStr the constructor receives.
         */
        private String sqlstr = "select id from Event where id = 1";//No I18N

        // Runs a trivial query on each connection to keep it alive
        private void doDummyQuery(Vector<Connection> conVect) {
            AMLog.debug("doDummyQuery For Refresh conn" + sqlstr); //No I18N
            Enumeration<Connection> e = conVect.elements();
            Connection con = null;
            while (e.hasMoreElements()) {
                Statement stmt = null;
                con = e.nextElement();
                // An error on one connection is printed and the loop moves on, so one dead
                // connection does not stop the others from being queried; close errors are
                // ignored.
                try {
                    stmt = con.createStatement();
                    stmt.execute(sqlstr);
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                } finally {
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                    } catch (SQLException sqle) {
                    }
                }
            }
        }
    }
}
