/*
 * Holds process-wide settings as static fields, filled in two phases. callFirst loads
 * AMServer.properties into serverProps and copies selected keys into public fields;
 * callAfterMysqlStartUp later rebuilds the monitor type lists from AM_ManagedResourceType. Many
 * getters read serverProps on every call with their own defaults, so they see file values only
 * after callFirst has run. The query helpers run against the shared connection pool and, on
 * failure, log and return null, -1, 0 or an empty collection instead of throwing. Threshold
 * entries live in a ConcurrentHashMap, and logDiagnosticInfo is synchronised so that lines from
 * different threads do not interleave.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Constants and global flags of the product. callFirst reads the server settings
 * (../conf/AMServer.properties); callAfterMysqlStartUp reads what is kept in the database.
 */
public class Constants
{
    /**
     * The path is relative to the working directory, so the server must start from a directory
     * that has ../conf beside it.
     */
    public static final String SERVER_PROPS_FILE = ".." + File.separator + "conf" + File.separator + "AMServer.properties";

    public static boolean NMS_INITIALIZED = false;
    public static boolean isIt360 = false;
    public static boolean sqlManager = false;
    public static boolean ssoEnabled = false;
    public static boolean trackQuery = false;
    public static boolean isDBRefreshEnabled = false;
    public static boolean isConfigAttOnValChange = false;
    /** Set by MonitorsAdder once the conf monitor types are set up; StartData_Collection waits for it. */
    public static boolean confMonitorsSetupOver = false;
    public static boolean isConfMonitorsAddedInResourceType = false;
    public static boolean doConcurrentUserResourceUpdate = false;
    public static boolean isWMIEncoding = false;
    public static boolean isAddHostAlsoEnabled = false;
    public static boolean isAnomalyAllowed = false;
    public static boolean isFirstVisit = false;
    public static boolean queries_inserted = false;

    /**
     * callFirst replaces this with am.log.dir when that key is set; logDiagnosticInfo writes
     * amdiagnostics.txt under it.
     */
    public static String logsDirectory = ".." + File.separator + "logs" + File.separator;
    public static String ADMIN_EMAIL_ADDRESS = null;
    public static String EMAIL_ADDRESS = null;
    public static String APM_KEYSTORE_PATH = ".." + File.separator + "conf" + File.separator + "apmKeystore.jks";
    /** Keys read from the database at start (DBPOLL); used with DBQueryUtil.encode / decode. */
    public static String ENCODEKEY = null;
    public static String EXTPRODENCODEKEY = null;
    public static String encodeKEYADMIN = null;
    public static String RPWD = null;
    public static String RY = null;
    public static String rpwdADMIN = null;
    public static String needTechnicalSupport = "false";
    /**
     * Kept when am.snmp.version is absent from the server settings.
     */
    public static String snmpVersion = "v1";
    public static String mqccsid = "819";
    /**
     * A text flag, default "true"; callFirst may set it from am.mq.deleterow, and
     * setDeleteScriptRow may set it to a trimmed value.
     */
    public static String mqdelrow = "true";
    public static String resendVbScripts = "false";
    public static String pgsql_collect_dbdetails_interval = null;
    public static String serviceDeskPlus = "ServiceDeskPlus";
    public static String header_key = "X-Requested-By";
    public static String header_val = "AppManager";
    /** SQL condition that leaves out the web page defacement monitors. */
    public static String excludeWebpageDefacement = " AND AM_ManagedObject.TYPE <> 'WebpageDefacement'";

    /** SQL lists ("('a','b')") of the monitor types, kept from AM_ManagedResourceType. */
    public static String resourceTypes = "('')";
    public static String sqlManagerresourceTypes = "('')";
    public static String serverTypes = "";
    public static String resourceTypesEUM = "";
    /**
     * The array form of resourceTypeList, rebuilt together with resourceTypes by
     * refreshResourceTypes so the two stay in step.
     */
    public static String[] resourceTypes_array = new String[0];
    public static String[] HARDWARE_ATTRIBUTES = {"Fan", "PowerSupply", "Temperature", "Voltage", "Battery", "Processor", "Memory", "Disk", "Array"};
    public static String[] categoryLink = {"APP", "SYS", "DBS", "URL", "MS", "NWD", "SAN", "VIR", "CLD", "TM"};
    public static String[] categoryTitle = {"am.webclient.category.appservers", "am.webclient.category.servers",
        "am.webclient.category.databases", "am.webclient.category.urls", "am.webclient.category.mailservers",
        "am.webclient.category.network", "am.webclient.category.storage", "am.webclient.category.virtualization",
        "am.webclient.category.cloud", "am.webclient.category.transactions"};
    public static List categoryBasedAttributeIDs = new ArrayList();
    public static Hashtable resourceGroupsandDesc = new Hashtable();
    public static Hashtable userLanguage = new Hashtable();
    /** SQL list of the custom monitor types ("'a','b'"); empty when there are none. */
    public static String custom_types = "";
    /** SQL condition that leaves out the network interfaces. */
    public static String excludeIntf = " and AM_ManagedObject.TYPE not like 'Interface%'";
    /** Monitor types whose hosts can't run PowerShell (the VBScript is used). */
    public static String psnotspported = "";

    /**
     * In seconds; callFirst replaces it from am.socket.timeout.
     */
    public static int socketTimeOut = 30;
    /**
     * In seconds; callFirst replaces it from am.cli.responsetimeout.
     */
    public static int cliResponseTimeout = 30;
    public static long userResourcesUpdateInterval = 5;

    /**
     * Empty until callFirst loads the file, so any getter that reads it earlier returns that
     * getter's default.
     */
    private static Properties serverProps = new Properties();
    private static Hashtable globalObjects = new Hashtable();
    /**
     * Keys have the form "resourceId_attributeId" and every value is Boolean.TRUE; only the
     * presence of a key is ever checked.
     */
    private static ConcurrentHashMap thresholdEntries = new ConcurrentHashMap();
    private static HashMap dcDelayResids = new HashMap();
    /**
     * Type names in insertion order, with no duplicates; the single source for resourceTypes and
     * resourceTypes_array.
     */
    private static Vector resourceTypeList = new Vector();
    private static ArrayList blackListedCommands = new ArrayList();
    /**
     * Set by initAdminEmailID, so sendMonitorErrorMail reads the address only once.
     */
    private static boolean adminEmailInitialized = false;
    private static boolean mssqlConnectionRestart = false;
    private static boolean opmAddedInAdmin = false;
    private static boolean extDeviceConfigured = false;
    private static boolean eventListenerInitialised = false;
    private static boolean mysqlOldVersion = false;
    private static String categorytype = null;
    private static String userType = null;
    private static String mailstatus = null;
    private static String auto_restart = "false";
    private static String telnetLoginPrompt = "login:";
    private static String telnetPasswordPrompt = "Password:";
    private static String fileKey = null;
    private static String fileIV = null;
    private static String syncKey = null;
    private static String globalTrapVersion = "v1";
    private static String globalV1Trap = null;
    private static String globalV2Trap = null;
    /**
     * Stays -1 until its setter runs.
     */
    private static int erpMonitorId = -1;
    private static int momMonitorId = -1;
    private static int scriptMonitorId = -1;
    /**
     * In minutes, default 5.
     */
    private static int extProdPollInt = 5;
    /**
     * Set at class load and set again by callFirst, so once callFirst has run it holds the time
     * the settings were loaded.
     */
    private static long dcStartTime = System.currentTimeMillis();

    /** Reads the server settings file; called once at start. */
    public static void callFirst()
    {
        try
        {
            // A missing or unreadable file is only logged, and the assignments below then keep
            // their defaults.
            InputStream in = new FileInputStream(SERVER_PROPS_FILE);
            try
            {
                serverProps.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants : unable to read " + SERVER_PROPS_FILE + " : " + e.getMessage());
        }
        logsDirectory = serverProps.getProperty("am.log.dir", logsDirectory);
        // Parsing happens outside the try, so a non-numeric value throws NumberFormatException out
        // of callFirst and leaves the keys after it unread.
        socketTimeOut = Integer.parseInt(serverProps.getProperty("am.socket.timeout", String.valueOf(socketTimeOut)).trim());
        cliResponseTimeout = Integer.parseInt(serverProps.getProperty("am.cli.responsetimeout", String.valueOf(cliResponseTimeout)).trim());
        // Boolean.valueOf is true only for "true" in any case; any other text, such as "yes", is
        // false.
        trackQuery = Boolean.valueOf(serverProps.getProperty("am.trackquery", "false")).booleanValue();
        // Only the presence of the key matters here; getWmiEncoding reads its value.
        isWMIEncoding = serverProps.getProperty("am.wmi.encoding") != null;
        mqccsid = serverProps.getProperty("am.mq.ccsid", mqccsid);
        mqdelrow = serverProps.getProperty("am.mq.deleterow", mqdelrow);
        snmpVersion = serverProps.getProperty("am.snmp.version", snmpVersion);
        dcStartTime = System.currentTimeMillis();
    }

    /** Reads the monitor types from the database once it is up. */
    public static void callAfterMysqlStartUp()
    {
        // Cleared first, so a second call rebuilds the list instead of adding every type twice.
        resourceTypeList.clear();
        StringBuffer servers = new StringBuffer();
        StringBuffer eum = new StringBuffer();
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE, RESOURCEGROUP, SUBGROUP from AM_ManagedResourceType");
            try
            {
                while (rs.next())
                {
                    String type = rs.getString(1);
                    resourceTypeList.add(type);
                    // A type can land in both lists; each entry keeps a trailing comma, so types A
                    // and B give "A,B,".
                    if ("SYS".equals(rs.getString(2)))
                    {
                        servers.append(type).append(",");
                    }
                    if ("EUM".equals(rs.getString(3)))
                    {
                        eum.append(type).append(",");
                    }
                }
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants : unable to read the monitor types : " + e.getMessage());
        }
        serverTypes = servers.toString();
        resourceTypesEUM = eum.toString();
        // Runs even after a query failure, publishing whatever was read, possibly nothing, in
        // which case resourceTypes becomes "('')".
        refreshResourceTypes();
    }

    private static void refreshResourceTypes()
    {
        resourceTypes_array = (String[]) resourceTypeList.toArray(new String[resourceTypeList.size()]);
        resourceTypes = toSQLList(resourceTypeList);
    }

    /** Adds a monitor type to the known resource types. */
    public static void setResourceTypes(String type)
    {
        // The linear contains check keeps names unique; only a new name triggers a rebuild of both
        // derived forms.
        if (!resourceTypeList.contains(type))
        {
            resourceTypeList.add(type);
            refreshResourceTypes();
        }
    }

    private static String toSQLList(List values)
    {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0) sb.append(",");
            // Single quotes are doubled for SQL, so it's becomes 'it''s'; an empty list yields
            // "('')", so an IN clause built from it stays valid.
            sb.append("'").append(String.valueOf(values.get(i)).replace("'", "''")).append("'");
        }
        if (values.isEmpty()) sb.append("''");
        return sb.append(")").toString();
    }

    public static void addBlackListedCommands()
    {
        // The default list applies only when the key is absent; clearing first makes a repeated
        // call replace the list rather than extend it.
        String cmds = serverProps.getProperty("am.blacklisted.commands", "rm -rf,format,shutdown,reboot,del /s");
        blackListedCommands.clear();
        blackListedCommands.addAll(convertCSVToArrayList(cmds));
    }

    /** Remembers that the attribute of the resource has a threshold configured. */
    public static void addThresholdEntry(String attributeId, String resourceId)
    {
        // Resource 10 with attribute 7 gives the key "10_7".
        thresholdEntries.put(resourceId + "_" + attributeId, Boolean.TRUE);
    }

    public static void removeThresholdEntry(String attributeId, String resourceId)
    {
        thresholdEntries.remove(resourceId + "_" + attributeId);
    }

    public static boolean isThresholdPresent(String attributeId, String resourceId)
    {
        return thresholdEntries.containsKey(resourceId + "_" + attributeId);
    }

    public static boolean isThresholdConfiguredForGivenResId(String resourceId)
    {
        String prefix = resourceId + "_";
        for (Object key : thresholdEntries.keySet())
        {
            // Matches on the prefix "id_", so resource 1 does not match key "10_7": its prefix is
            // "1_", not "1".
            if (((String) key).startsWith(prefix)) return true;
        }
        return false;
    }

    public static String convertArrayToCSV(String[] values)
    {
        StringBuffer sb = new StringBuffer();
        // A null array yields "" rather than an exception.
        for (int i = 0; values != null && i < values.length; i++)
        {
            if (i > 0) sb.append(",");
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static ArrayList convertCSVToArrayList(String csv)
    {
        ArrayList list = new ArrayList();
        if (csv == null) return list;
        String[] parts = csv.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            // Blank items are dropped and the rest are trimmed, so " a, ,b" gives [a, b].
            if (parts[i].trim().length() > 0) list.add(parts[i].trim());
        }
        return list;
    }

    /** "parent:child1,child2" from the parent id and its children. */
    public static String convertVectorToString(String parent, Vector children)
    {
        // With no children the result is just "parent:".
        StringBuffer sb = new StringBuffer(parent).append(":");
        for (int i = 0; i < children.size(); i++)
        {
            if (i > 0) sb.append(",");
            sb.append(children.get(i));
        }
        return sb.toString();
    }

    /** "column IN (v1,v2,...)", or a condition that is never true for an empty list. */
    public static String getCondition(String column, Vector values)
    {
        // Values are appended as they are, with no quoting or binding, so each one must already be
        // valid SQL, such as a number.
        if (values == null || values.isEmpty()) return column + " IN (-1)";
        StringBuffer sb = new StringBuffer(column).append(" IN (");
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0) sb.append(",");
            sb.append(values.get(i));
        }
        return sb.append(")").toString();
    }

    /** "column NOT IN (v1,v2,...)", or a condition that is always true for an empty list. */
    public static String getNotCondition(String column, Vector values)
    {
        // Builds the same list as getCondition; values are likewise appended unquoted.
        if (values == null || values.isEmpty()) return column + " NOT IN (-1)";
        StringBuffer sb = new StringBuffer(column).append(" NOT IN (");
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0) sb.append(",");
            sb.append(values.get(i));
        }
        return sb.append(")").toString();
    }

    public static void genAS400Status()
    {
        // Each call replaces the stored table with a new empty one, dropping whatever the old
        // table held under that key.
        globalObjects.put("AS400Status", new Hashtable());
    }

    public static void genSQLMirrorProps()
    {
        globalObjects.put("SQLMirrorProps", new Hashtable());
    }

    public static String getAdminApiKey()
    {
        return com.adventnet.appmanager.util.DBUtil.getServerConfigValue("am.admin.apikey");
    }

    /** Time out of the REST API calls, in milliseconds. */
    public static int getApiTimeOut()
    {
        // In milliseconds, default 60000; read from serverProps on each call, and a non-numeric
        // value throws NumberFormatException.
        return Integer.parseInt(serverProps.getProperty("am.api.timeout", "60000").trim());
    }

    public static String getAppHostName()
    {
        String host = serverProps.getProperty("am.appmanager.hostname");
        // A configured name wins; otherwise the local host name is used, and "localhost" when that
        // lookup fails.
        if (host != null && host.trim().length() > 0) return host.trim();
        try
        {
            return java.net.InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            return "localhost";
        }
    }

    public static String getAuto_restart() { return auto_restart; }
    public static void setAuto_restart(String value) { auto_restart = value; }
    public static String getCategorytype() { return categorytype; }
    public static void setCategorytype(String value) { categorytype = value; }
    public static String getUserType() { return userType; }
    public static void setUserType(String value) { userType = value; }
    public static String getMailstatus() { return mailstatus; }
    public static void setMailstatus(String value) { mailstatus = value; }
    public static String getTelnetLoginPrompt() { return telnetLoginPrompt; }
    public static void setTelnetLoginPrompt(String value) { telnetLoginPrompt = value; }
    public static String getTelnetPasswordPrompt() { return telnetPasswordPrompt; }
    public static void setTelnetPasswordPrompt(String value) { telnetPasswordPrompt = value; }
    public static void setFileKey(String value) { fileKey = value; }
    /**
     * Package-private, so only classes in this package can read the file key.
     */
    static String getFileKey() { return fileKey; }
    public static void setGlobalTrapVersion(String value) { globalTrapVersion = value; }
    public static void setGlobalV1Trap(String value) { globalV1Trap = value; }
    public static void setGlobalV2Trap(String value) { globalV2Trap = value; }
    /** "enable" when v1 / v2 traps are forwarded for every alarm. */
    public static String getGlobalV1Trap() { return globalV1Trap == null ? "disable" : globalV1Trap; }
    public static String getGlobalV2Trap() { return globalV2Trap == null ? "disable" : globalV2Trap; }
    /** Whether script monitors delete the rows that vanished ("false" keeps them); the MQ monitors read it as mqdelrow. */
    public static void setDeleteScriptRow(String value) { if (value != null) mqdelrow = value.trim(); }
    public static void setERPMonitorId(int id) { erpMonitorId = id; }
    public static void setMOMMonitorId(int id) { momMonitorId = id; }
    public static void setScriptMonitorId(int id) { scriptMonitorId = id; }
    public static void setExtProdPollInt(int minutes) { extProdPollInt = minutes; }
    public static void setExtDeviceConfigured(boolean value) { extDeviceConfigured = value; }
    public static void setEventListenerIntialised(boolean value) { eventListenerInitialised = value; }
    public static void setMysqlOldVersion(boolean value) { mysqlOldVersion = value; }
    public static void setOPMAddedInAdminCache(boolean value) { opmAddedInAdmin = value; }
    public static boolean isOPMAddedInAdmin() { return opmAddedInAdmin; }
    public static void setmsSQLDbConnectionRestart(boolean value) { mssqlConnectionRestart = value; }
    public static boolean isMsSQLDbConnectionRestart() { return mssqlConnectionRestart; }
    public static long getDcStartTime() { return dcStartTime; }
    public static HashMap getDCDelayResids() { return dcDelayResids; }

    /**
     * Shared tables keyed by name; refreshCacheOnEditionType clears all of them.
     */
    public static Object getGlobalObject(String key) { return globalObjects.get(key); }
    public static void putGlobalObject(String key, Hashtable value) { globalObjects.put(key, value); }

    /** The first-level monitor types (or all of them) from AM_ManagedResourceType. */
    public static ArrayList getAllMonitorLevelResorceTypes(boolean includeSubTypes)
    {
        ArrayList list = new ArrayList();
        // With includeSubTypes false, only rows that have a RESOURCEGROUP are returned.
        String sql = includeSubTypes ? "select RESOURCETYPE from AM_ManagedResourceType"
            : "select RESOURCETYPE from AM_ManagedResourceType where RESOURCEGROUP is not null";
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
            try { while (rs.next()) list.add(rs.getString(1)); } finally { AMConnectionPool.closeStatement(rs); }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.getAllMonitorLevelResorceTypes : " + e.getMessage());
        }
        return list;
    }

    /**
     * Returns the first column of the first row, or null for no row or any error; callers cannot
     * tell the two apart.
     */
    private static String queryOne(String sql, Object value)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                ps.setObject(1, value);
                ResultSet rs = ps.executeQuery();
                String result = rs.next() ? rs.getString(1) : null;
                rs.close();
                return result;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants : query failed " + sql + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * -1 stands both for "no row" and for "query failed".
     */
    private static int queryInt(String sql, int value)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                ps.setInt(1, value);
                ResultSet rs = ps.executeQuery();
                int result = rs.next() ? rs.getInt(1) : -1;
                rs.close();
                return result;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants : query failed " + sql + " : " + e.getMessage());
            return -1;
        }
    }

    /** The availability attribute (AM_ATTRIBUTES.TYPE 1) of the resource. */
    public static int getAvailIDforResourceID(String resourceId)
    {
        // A non-numeric resourceId throws NumberFormatException before the query runs, outside
        // queryInt's catch.
        return queryInt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_ManagedObject where AM_ManagedObject.RESOURCEID=? and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ATTRIBUTES.TYPE=1", Integer.parseInt(resourceId.trim()));
    }

    /** The health attribute (AM_ATTRIBUTES.TYPE 2) of the resource. */
    public static int getHealthIDforResourceID(String resourceId)
    {
        return queryInt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_ManagedObject where AM_ManagedObject.RESOURCEID=? and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ATTRIBUTES.TYPE=2", Integer.parseInt(resourceId.trim()));
    }

    public static String getAvailabilityIDForOS(String osType)
    {
        return queryOne("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE=1", osType);
    }

    public static String getHealthIDForOS(String osType)
    {
        return queryOne("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE=2", osType);
    }

    /** The TYPEID of a monitor type in AM_MONITOR_TYPES. */
    public static String getTypeId(String typeName)
    {
        return queryOne("select TYPEID from AM_MONITOR_TYPES where TYPENAME=?", typeName);
    }

    public static String getResName(String resourceId)
    {
        // A resourceId that is not a number throws NumberFormatException here rather than
        // returning null.
        return queryOne("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", Integer.valueOf(resourceId.trim()));
    }

    public static String getParentHaid(String haid)
    {
        // When a group has several parent rows, only the first one returned is used.
        return queryOne("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=?", Integer.valueOf(haid.trim()));
    }

    public static boolean isSubGroup(String haid)
    {
        // True when any parent row exists; a failed query also reads as false.
        return getParentHaid(haid) != null;
    }

    /** The resources a user may see (AM_USERRESOURCESTABLE). */
    public static Vector getResourceIdentity(String userName)
    {
        Vector ids = new Vector();
        try
        {
            // Joins on USERID by user name; an unknown user or a failed query gives an empty
            // Vector.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_USERRESOURCESTABLE.RESOURCEID from AM_USERRESOURCESTABLE, AM_UserPasswordTable where AM_USERRESOURCESTABLE.USERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=?");
            try
            {
                ps.setString(1, userName);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) ids.add(rs.getString(1));
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.getResourceIdentity : " + e.getMessage());
        }
        return ids;
    }

    /** Comma separated ids of the end user monitoring child monitors, or -1. */
    public static String getEUMChildString()
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select CHILDID from AM_EUM_PARENTCHILD_MAPPING");
            try
            {
                while (rs.next())
                {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(rs.getInt(1));
                }
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.getEUMChildString : " + e.getMessage());
        }
        // "-1" keeps an IN list built from the result non-empty when there are no child monitors.
        return sb.length() == 0 ? "-1" : sb.toString();
    }

    /** Image path of each monitor type of the given resource groups ("'SYS','VIR'"). */
    public static Properties getImagesForServers(String groups)
    {
        Properties p = new Properties();
        try
        {
            String[] names = groups.split(",");
            StringBuffer marks = new StringBuffer();
            // One placeholder per group: "'SYS','VIR'" gives "?,?", and the loop below binds SYS
            // and VIR with their quotes stripped.
            for (int i = 0; i < names.length; i++) marks.append(i == 0 ? "?" : ",?");
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCETYPE, IMAGEPATH from AM_ManagedResourceType where RESOURCEGROUP in (" + marks + ")");
            for (int i = 0; i < names.length; i++) ps.setString(i + 1, names[i].trim().replace("'", ""));
            ResultSet rs = ps.executeQuery();
            try
            {
                while (rs.next())
                {
                    // Types without an image path are left out of the result.
                    if (rs.getString(2) != null) p.setProperty(rs.getString(1), rs.getString(2));
                }
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.getImagesForServers : " + e.getMessage());
        }
        return p;
    }

    /** Configurable monitor types by name (AM_MONITOR_TYPES). */
    public static Hashtable getCustomMonitors()
    {
        Hashtable table = new Hashtable();
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select TYPENAME, TYPEID from AM_MONITOR_TYPES");
            // When a TYPENAME repeats, the last row wins; a null name or id makes Hashtable.put
            // throw, which ends the scan through the catch.
            try { while (rs.next()) table.put(rs.getString(1), rs.getString(2)); } finally { AMConnectionPool.closeStatement(rs); }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.getCustomMonitors : " + e.getMessage());
        }
        return table;
    }

    /** Number of monitors, not counting the product's own native ones (TYPE 'Node' is left out). */
    public static int getNoofMonitors_withoutnatives()
    {
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.TYPE<>'Node'");
            // Counts only objects whose TYPE is a known resource type.
            try { return rs.next() ? rs.getInt(1) : 0; } finally { AMConnectionPool.closeStatement(rs); }
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static int getNoOfSAPMonitors()
    {
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_ManagedObject where TYPE='SAP'");
            try { return rs.next() ? rs.getInt(1) : 0; } finally { AMConnectionPool.closeStatement(rs); }
        }
        catch (Exception e)
        {
            // A failure gives -1 here, while the other count methods give 0.
            return -1;
        }
    }

    public static int getJREMajorVersion()
    {
        String v = System.getProperty("java.specification.version", "1.8");
        if (v.startsWith("1.")) v = v.substring(2);
        int dot = v.indexOf('.');
        // "1.8" becomes 8, "11" stays 11 and "17.0.2" gives 17.
        return Integer.parseInt(dot > 0 ? v.substring(0, dot) : v);
    }

    /** User name and password of an integrated product (AM_INTEGRATEDPRODUCTS). */
    public static Properties getLoginCredentials(String productName)
    {
        Properties p = new Properties();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select *, " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY, " + DBQueryUtil.decode(EXTPRODENCODEKEY, "PASSWORD") + " as PASSWORD from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?");
            try
            {
                ps.setString(1, productName);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    java.sql.ResultSetMetaData md = rs.getMetaData();
                    // APIKEY and PASSWORD are held encrypted: the decrypted copies, the last columns, replace the raw bytes.
                    for (int i = 1; i <= md.getColumnCount(); i++)
                    {
                        String v = rs.getString(i);
                        // Null columns are skipped; columns are walked in order, so a later column
                        // with the same upper-cased name overwrites an earlier one.
                        if (v != null) p.setProperty(md.getColumnName(i).toUpperCase(), v);
                    }
                    // the callers read the user name and password as userName and password
                    if (p.getProperty("USERNAME") != null) p.setProperty("userName", p.getProperty("USERNAME"));
                    // Both the upper-case and the camel-case keys stay in the result.
                    if (p.getProperty("PASSWORD") != null) p.setProperty("password", p.getProperty("PASSWORD"));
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
            AMLog.debug("Constants.getLoginCredentials : " + e.getMessage());
        }
        return p;
    }

    /** The key that managed servers and the admin server exchange (kept in the database, set at start). */
    public static String getSyncKey() { return syncKey; }
    public static void setSyncKey(String key) { syncKey = key; }
    public static String getCLILoginPrefix() { return serverProps.getProperty("am.cli.loginprefix", ""); }
    public static String getCharSet() { return serverProps.getProperty("am.snmp.charset", "UTF-8"); }
    public static String getWmiEncoding() { return serverProps.getProperty("am.wmi.encoding", "UTF-8"); }
    public static String getTransferEncoding() { return serverProps.getProperty("am.mail.transferencoding", "8bit"); }
    public static String getNotSupported() { return serverProps.getProperty("am.notsupported.types", ""); }
    public static String getOffBusinessCleanup() { return serverProps.getProperty("am.offbusiness.cleanup", "false"); }
    /**
     * Read on each call; a non-numeric value throws NumberFormatException.
     */
    public static int getCliBulkResponseTimeout() { return Integer.parseInt(serverProps.getProperty("am.cli.bulkresponsetimeout", "120").trim()); }
    public static int getErrorPollCount() { return Integer.parseInt(serverProps.getProperty("am.error.pollcount", "3").trim()); }
    /**
     * Defaults to true; only "true" in any case gives true.
     */
    public static boolean isCliSessionToBeCached() { return Boolean.valueOf(serverProps.getProperty("am.cli.session.cache", "true")).booleanValue(); }
    public static boolean isCLICommandBulkExecEnabled() { return Boolean.valueOf(serverProps.getProperty("am.cli.bulkexec.enabled", "true")).booleanValue(); }
    public static boolean isMinimizedversion() { return Boolean.valueOf(serverProps.getProperty("am.minimized.version", "false")).booleanValue(); }
    public static List getUnSupportedAsList() { return convertCSVToArrayList(getNotSupported()); }

    /** The initialisation vector of file encryption (kept in the database, set at start); a new one when none is set. */
    public static String getFileIV()
    {
        // Created on first use and reused until setFileIV replaces it.
        if (fileIV == null) fileIV = FileEncryptUtil.generateIV();
        return fileIV;
    }

    public static void setFileIV(String iv) { fileIV = iv; }

    /** The command that ends a script in the given shell. */
    public static String getExitCommand_Script(String shell)
    {
        // The match on "windows" ignores case; every other shell gets "exit".
        return "windows".equalsIgnoreCase(shell) ? "exit /b" : "exit";
    }

    /** The monitor type that a REST API type name stands for (RestAPIVsBulkImport.properties / database). */
    public static String getRestAPIVsMonTypeInBulkImport(String restType)
    {
        Properties p = new Properties();
        try
        {
            // Resolved against the working directory as "conf", not the "../conf" of
            // SERVER_PROPS_FILE; the file is read again on every call.
            InputStream in = new FileInputStream("conf" + File.separator + "RestAPIVsBulkImport.properties"); // as DiscoveryProcess reads it
            try { p.load(in); } finally { in.close(); }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.getRestAPIVsMonTypeInBulkImport : " + e.getMessage());
        }
        // A name missing from the file, or a file that could not be read, maps to itself.
        return p.getProperty(restType, restType);
    }

    public static String getRestAPIVsMonTypeInDB(String restType)
    {
        String type = queryOne("select RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE=?", restType);
        // The query only checks that the type exists; the same name comes back either way.
        return type != null ? type : restType;
    }

    /** The admin e-mail address from the global settings; "" when none is set. */
    public static String initAdminEmailID()
    {
        String mail = com.adventnet.appmanager.util.DBUtil.getGlobalConfigValue("am.admin.emailid");
        // null becomes "", so sendMonitorErrorMail sees "no address" rather than null, while
        // adminEmailInitialized records that the lookup already happened.
        ADMIN_EMAIL_ADDRESS = mail == null ? "" : mail;
        adminEmailInitialized = true;
        return ADMIN_EMAIL_ADDRESS;
    }

    public static boolean isAdminEmailIDInitilized() { return adminEmailInitialized; }

    /** The product licence holds no maintenance subscription, so it counts as expired. */
    public static boolean isAMSExpired()
    {
        return true;
    }

    /** Admin and operator roles of the request's user. */
    public static boolean isPrivilegedUser(HttpServletRequest request)
    {
        // Checks the container roles ADMIN and ENTERPRISEADMIN; a null request gives false.
        return request != null && (request.isUserInRole("ADMIN") || request.isUserInRole("ENTERPRISEADMIN"));
    }

    /** Appends a line to the diagnostics log (logsDirectory/amdiagnostics.txt). */
    public static synchronized void logDiagnosticInfo(String message)
    {
        try
        {
            // Opened in append mode and closed after each line; on failure the message goes to the
            // debug log instead.
            FileWriter w = new FileWriter(logsDirectory + File.separator + "amdiagnostics.txt", true);
            try { w.write(message + System.getProperty("line.separator")); } finally { w.close(); }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.logDiagnosticInfo : " + message);
        }
    }

    /** Mails the admin about a monitor error (the reason is also logged). */
    public static void sendMonitorErrorMail(String subject, int checkId, Object attachments, Object headers, String message)
    {
        AMLog.info("Monitor error mail [" + checkId + "] " + subject + " : " + message);
        // The address is read once; a later change to the global setting is not seen until
        // initAdminEmailID runs again.
        if (!adminEmailInitialized) initAdminEmailID();
        // With no address, only the log line above is produced.
        if (ADMIN_EMAIL_ADDRESS == null || ADMIN_EMAIL_ADDRESS.length() == 0) return;
        try
        {
            SmtpEMailer mailer = new SmtpEMailer(ADMIN_EMAIL_ADDRESS, ADMIN_EMAIL_ADDRESS, "", subject);
            // The admin address is both sender and recipient; a null message sends the subject as
            // the body.
            mailer.sendMessage(message == null ? subject : message, "text/plain", null);
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.sendMonitorErrorMail : " + e.getMessage());
        }
    }

    /** As sendMonitorErrorMail, with the root cause, the action and the managed server in the mail. */
    public static void sendMonitorErrorMail(String subject, int checkId, Object attachments, Object headers, String rootCause, String actionId, String serverId)
    {
        // The extra values are folded into the message text, so "disk full" becomes "disk full
        // (action 3, server 2)".
        sendMonitorErrorMail(subject, checkId, attachments, headers, rootCause + " (action " + actionId + ", server " + serverId + ")");
    }

    /**
     * Records the data collection status of a resource in AM_MONITOR_ERRORS: ERROR_TYPE 1 for
     * "error", 2 for information.
     */
    public static void updateErrors(int resourceId, String type, String message, long lastPolled, long nextPoll, int errorCode, long collectionTime)
    {
        // Any type other than "error" in any case, null included, is stored as 2.
        int errorType = "error".equalsIgnoreCase(type) ? 1 : 2;
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("update AM_MONITOR_ERRORS set ERROR_TYPE=?, ERROR_MESSAGE=?, LAST_POLLED=?, NEXT_POLL=? where RESOURCEID=?");
            try
            {
                ps.setInt(1, errorType);
                ps.setString(2, message);
                ps.setLong(3, lastPolled);
                ps.setLong(4, nextPoll);
                ps.setInt(5, resourceId);
                // Updates first and inserts only when no row matched, so a resource gets a row on
                // its first report and that row is updated afterwards.
                if (ps.executeUpdate() > 0) return;
            }
            finally
            {
                ps.close();
            }
            ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_MONITOR_ERRORS (RESOURCEID, ERROR_TYPE, ERROR_MESSAGE, LAST_POLLED, NEXT_POLL) values (?,?,?,?,?)");
            try
            {
                ps.setInt(1, resourceId);
                ps.setInt(2, errorType);
                ps.setString(3, message);
                ps.setLong(4, lastPolled);
                ps.setLong(5, nextPoll);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("Constants.updateErrors : " + e.getMessage());
        }
    }

    /** On the admin server, adds the monitor types synchronised from a managed server (TYPEID between maxTypeId and the server's range end) to the known resource types. */
    public static void updateResourcetypesAdminServer(int maxTypeId, int masEndResId)
    {
        try
        {
            // Both bounds are exclusive: maxTypeId 100 and masEndResId 200 select TYPEIDs 101 to
            // 199.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select TYPENAME from AM_MONITOR_TYPES where TYPEID>? and TYPEID<?");
            try
            {
                ps.setInt(1, maxTypeId);
                ps.setInt(2, masEndResId);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    // setResourceTypes skips names it already knows, so repeated calls add nothing
                    // new.
                    setResourceTypes(rs.getString(1));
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
            AMLog.debug("Constants.updateResourcetypesAdminServer : " + e.getMessage());
        }
    }

    /** Drops what is cached for the other server edition. */
    public static void refreshCacheOnEditionType(String serverType)
    {
        // After this, isThresholdPresent is false for every pair and getGlobalObject returns null
        // until entries are put back.
        globalObjects.clear();
        thresholdEntries.clear();
    }

    public static String[] convertVectorToArray(Vector values)
    {
        String[] a = new String[values.size()];
        // String.valueOf turns null elements into the text "null".
        for (int i = 0; i < a.length; i++) a[i] = String.valueOf(values.get(i));
        return a;
    }

    /** The number of the product's native (Node) monitors. */
    public static int getCurrentNativeMonitors()
    {
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_ManagedObject where TYPE='Node'");
            try { return rs.next() ? rs.getInt(1) : 0; } finally { AMConnectionPool.closeStatement(rs); }
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /** The id of the resource with that name. */
    public static String getResourceID(String resourceName)
    {
        return queryOne("select RESOURCEID from AM_ManagedObject where RESOURCENAME=?", resourceName);
    }

    /** Reads the managed servers (AM_MAS_SERVER) again on the admin server. */
    public static void updateServiceDetailsOfProbes()
    {
        List servers = new ArrayList();
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select ID, HOST, PORT, SERVERNAME from AM_MAS_SERVER");
            try
            {
                while (rs.next())
                {
                    Properties p = new Properties();
                    // Keys are the upper-cased column names ID, HOST, PORT and SERVERNAME; null
                    // columns are left out.
                    for (int i = 1; i <= 4; i++) if (rs.getString(i) != null) p.setProperty(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getString(i));
                    servers.add(p);
                }
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
        }
        catch (Exception e)
        {
            AMLog.info("Constants.updateServiceDetailsOfProbes : " + e.getMessage());
            // On error the method returns without calling the setter, so the list set earlier
            // stays in place.
            return;
        }
        // Called only after every row has been read, so a partly read table is never published.
        EnterpriseUtil.setListOfManagedServerInfo(servers);
    }
}
