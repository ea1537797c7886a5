/*
 * Reads the server settings from AMServer.properties once, on first use, and derives from
 * am.server.type whether this server is the admin, managed or normal one. The role getters call
 * getAMServerProperties first, so the flags are set before they are read. Resource ids are split
 * into blocks of RANGE, one per managed server: the index of an id is id / RANGE, and a block
 * starts at index * RANGE. On a managed server, updates and deletions are appended to files under
 * ../working/sync for the admin server. The class also holds static flags and tables that other
 * code sets and reads, lookups on AM_MAS_SERVER and AM_INTEGRATEDPRODUCTS, and HTTP senders that
 * reach other servers.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import com.calvodex.appmanager.comm.HTTPResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

/**
 * Enterprise edition settings: whether this server is the admin server ("AAM"), a managed
 * server ("MAS") or a normal one ("NORM"), the resource id range of each managed server, and
 * the updates a managed server records for the admin server.
 */
public class EnterpriseUtil
{
    public static final String ADMIN_SERVER = "AAM";
    public static final String MANAGED_SERVER = "MAS";
    public static final String NORMAL_SERVER = "NORM";
    /** Number of resource ids each managed server owns: server n owns n*RANGE to (n+1)*RANGE-1. */
    public static final int RANGE = 10000000;
    public static int serverIdRange = RANGE;
    /** Keys of the deletions a managed server records (in deleteDetailsFilePath, as key=id1,id2) for the admin server. */
    public static final String deleteMonitorsKey = "deleteMonitors";
    public static final String deleteBAKey = "deleteBA";
    public static final String deleteUnknowMonitorOrGroup = "deleteUnknownMonitorOrGroup";
    /**
     * The path is relative to the process working directory. recordDeletion reads and rewrites
     * this file as a whole.
     */
    public static String deleteDetailsFilePath = ".." + File.separator + "working" + File.separator + "sync" + File.separator + "DeleteDetails.properties";
    public static boolean isSslEnabled = true;

    /**
     * These public fields are assigned only on the first load in getAMServerProperties. Reading
     * them directly before that load gives false; isAdminServer() and isManagedServer() trigger
     * the load first.
     */
    public static boolean isAdminServer = false;
    public static boolean isManagedServer = false;
    public static boolean isIt360MSPEdition = false;
    public static boolean isIt360MSPAdminServer = false;
    public static String erpMonGroupId = null;
    public static String mailServerGroupId = null;
    public static Map masIdsVsDispNames = new HashMap();

    /**
     * Stays null until the first load and is then never re-read from disk. Later changes go only
     * to this in-memory copy, unless setAMServerProperties also writes them to the file.
     */
    private static Properties serverProps = null;
    private static String serverType = null;
    private static boolean adminServerRunning = false;
    private static boolean masRegistered = false;
    private static boolean licenseUpgradeRequired = false;
    private static boolean dataArchiveInProgress = false;
    private static boolean eventMgrCanStart = false;
    private static boolean synchReportsDataNow = false;
    private static boolean uriCollectorAccess = false;
    private static boolean deviceConfigured = false;
    /**
     * The setters below replace these tables wholesale, and the getters return the same instances,
     * so callers share and can change them.
     */
    private static Hashtable disableTable = new Hashtable();
    private static Hashtable masDcProgressStatusTable = new Hashtable();
    private static Hashtable masQuickSynchStatusTable = new Hashtable();
    private static List listOfManagedServerInfo = new ArrayList();
    private static Hashtable monitorCountCache = new Hashtable();
    private static Hashtable avaAndHealthKeys = new Hashtable();
    private static boolean synchDailyReport = false;
    /**
     * -1 means no count has been set yet.
     */
    private static int adminServerMonitorsCount = -1;

    /** The settings in ../conf/AMServer.properties, read once. */
    public static synchronized Properties getAMServerProperties()
    {
        // The method is synchronized and checks for null, so the file is read at most once.
        // serverProps is assigned before loading, so a missing or unreadable file leaves it empty
        // and is not retried; the type then defaults to NORM and both role flags stay false.
        if (serverProps == null)
        {
            serverProps = new Properties();
            try
            {
                InputStream in = new FileInputStream(Constants.SERVER_PROPS_FILE);
                try { serverProps.load(in); } finally { in.close(); }
            }
            catch (Exception e)
            {
                AMLog.debug("EnterpriseUtil : unable to read AMServer.properties : " + e.getMessage());
            }
            // The value is trimmed, so "MAS " still counts as managed. The comparison is
            // case-sensitive, so "mas" matches neither role and both flags stay false.
            serverType = serverProps.getProperty("am.server.type", NORMAL_SERVER).trim();
            isAdminServer = ADMIN_SERVER.equals(serverType);
            isManagedServer = MANAGED_SERVER.equals(serverType);
        }
        return serverProps;
    }

    public static String getServerType()
    {
        getAMServerProperties();
        return serverType;
    }

    public static boolean isAdminServer()
    {
        getAMServerProperties();
        return isAdminServer;
    }

    public static boolean isManagedServer()
    {
        getAMServerProperties();
        return isManagedServer;
    }

    public static boolean isIt360MSPEdition() { return isIt360MSPEdition; }
    public static boolean isCloudEdition() { return "CLOUD".equals(Constants.getCategorytype()); }
    /**
     * A null category also counts as the professional edition.
     */
    public static boolean isProfEdition() { return "PROF".equals(Constants.getCategorytype()) || Constants.getCategorytype() == null; }
    public static String getEditionType() { return Constants.getCategorytype(); }

    /** Settings of the instant (REST) calls: READ_TIMEOUT in seconds. */
    public static Properties getInstantProperties()
    {
        Properties p = new Properties();
        // The value stays text, "60" when unset; the caller must parse it.
        p.setProperty("READ_TIMEOUT", getAMServerProperties().getProperty("am.instant.readtimeout", "60"));
        return p;
    }

    public static String getAdminServerHost() { return getAMServerProperties().getProperty("am.adminserver.host"); }
    /**
     * Only the port has a default (8443); an unset host yields null.
     */
    public static String getAdminServerPort() { return getAMServerProperties().getProperty("am.adminserver.port", "8443"); }
    public static String getStandbyAdminServerHost() { return getAMServerProperties().getProperty("am.standby.adminserver.host"); }
    public static String getStandbyAdminServerPort() { return getAMServerProperties().getProperty("am.standby.adminserver.port"); }
    public static boolean isAdminServerEdited() { return Boolean.valueOf(getAMServerProperties().getProperty("am.adminserver.edited", "false")).booleanValue(); }
    public static boolean isUpgradeFromVersion6() { return Boolean.valueOf(getAMServerProperties().getProperty("am.upgrade.fromversion6", "false")).booleanValue(); }
    public static boolean canDeleteSQLFileAfterExecution() { return Boolean.valueOf(getAMServerProperties().getProperty("am.sync.deletesqlfile", "true")).booleanValue(); }
    public static boolean isPushUserConfigDetailsEnabled() { return Boolean.valueOf(getAMServerProperties().getProperty("am.sync.pushuserconfig", "true")).booleanValue(); }
    /** The telnet/SSH login timeout in milliseconds (am.telnet.logintimeout, in seconds; 40 when unset). */
    public static int gettelnetLoginTimeout() { return Integer.parseInt(getAMServerProperties().getProperty("am.telnet.logintimeout", "40").trim()) * 1000; }

    /** Properties of the admin server this managed server reports to. */
    public static Properties getCurrentAdminServerProps()
    {
        Properties p = new Properties();
        // HOST is left out when no admin host is configured. PORT is always present because of its
        // default.
        if (getAdminServerHost() != null) p.setProperty("HOST", getAdminServerHost());
        p.setProperty("PORT", getAdminServerPort());
        return p;
    }

    public static String getApmUrl()
    {
        Properties p = getAMServerProperties();
        // The scheme is always https, whatever port is configured.
        return "https://" + Constants.getAppHostName() + ":" + p.getProperty("am.ssl.port", "8443");
    }

    public static void setAdminServerStatus(boolean running) { adminServerRunning = running; }
    public static boolean isAdminServerRunning() { return adminServerRunning; }
    /**
     * True only on a managed server whose am.adminsync.enabled is not "false"; an unset value
     * counts as enabled.
     */
    public static boolean isAdminSyncEnabled() { return isManagedServer() && Boolean.valueOf(getAMServerProperties().getProperty("am.adminsync.enabled", "true")).booleanValue(); }
    public static void setMASRegisteredStatus(boolean registered) { masRegistered = registered; }
    public static boolean isMASRegistered() { return masRegistered; }
    public static void setLicenseUpgradeRequiredForManagedServers(boolean required) { licenseUpgradeRequired = required; }
    public static boolean isLicenseUpgradeRequiredForManagedServers() { return licenseUpgradeRequired; }
    public static void setDataArchiveInProgress(boolean inProgress) { dataArchiveInProgress = inProgress; }
    public static void setEventMgrCanStart(boolean canStart) { eventMgrCanStart = canStart; }
    public static void setSynchReportsDataNow(boolean now) { synchReportsDataNow = now; }
    public static void setUriCollectorAccess(boolean access) { uriCollectorAccess = access; }
    /**
     * A one-way switch: nothing here resets it. setExtDeviceTypes passes it on to Constants.
     */
    public static void setDeivceConfigured() { deviceConfigured = true; }
    public static void setDisableTable(Hashtable table) { disableTable = table; }
    public static Hashtable getDisableTable() { return disableTable; }
    public static void setMasDcProgressStatusTable(Hashtable table) { masDcProgressStatusTable = table; }
    public static Hashtable getMasDcProgressStatusTable() { return masDcProgressStatusTable; }
    public static void setMasQuickSynchStatusTable(Hashtable table) { masQuickSynchStatusTable = table; }
    public static Hashtable getMasQuickSynchStatusTable() { return masQuickSynchStatusTable; }
    public static void setListOfManagedServerInfo(List list) { listOfManagedServerInfo = list; }

    /** The first resource id of this server's range; without one set, RANGE on a standalone server (ids below it stay the types' own), 1 on the admin server. */
    public static String getDistributedStartResourceId()
    {
        // When the key is unset, the admin server starts at "1" and any other server at RANGE,
        // "10000000". The result is trimmed, but it is not checked to be numeric.
        return getAMServerProperties().getProperty("am.server.startresidrange", isAdminServer() ? "1" : String.valueOf(RANGE)).trim();
    }

    public static String getDistributedEndResourceId()
    {
        long start = Long.parseLong(getDistributedStartResourceId());
        // Rounds the start down to its block and adds RANGE - 1. Start 20000005 gives 20000000 +
        // 9999999 = 29999999; start 1 gives 9999999. A non-numeric start throws
        // NumberFormatException.
        return String.valueOf(start - (start % RANGE) + RANGE - 1);
    }

    /** The index of this managed server (its range's number). */
    public static int getManagedServerIndex()
    {
        // The start is parsed as an int, so a start above 2147483647 (index 215 and up) throws
        // NumberFormatException, unlike getDistributedEndResourceId, which parses a long.
        return getManagedServerIndex(Integer.parseInt(getDistributedStartResourceId()));
    }

    /** The index of the managed server that owns the id. */
    public static int getManagedServerIndex(int id)
    {
        // Integer division truncates: 29999999 gives 2, and any id below RANGE gives 0. Negative
        // ids down to -9999999 also give 0.
        return id / RANGE;
    }

    /** The range (first id) of the managed server with the given index, as text. */
    public static String getAllotedRange(String index)
    {
        // Multiplies as a long, so "3" gives "30000000". Surrounding spaces are trimmed, and a
        // non-numeric index throws.
        return String.valueOf(Long.parseLong(index.trim()) * RANGE);
    }

    /** The id of the managed server at host and SSL port (AM_MAS_SERVER), or null. */
    public static String getMasID(String host, int sslPort)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_MAS_SERVER where HOST=? and PORT=?");
            try
            {
                ps.setString(1, host);
                ps.setInt(2, sslPort);
                ResultSet rs = ps.executeQuery();
                // Only the first matching row is used; no row gives null.
                String id = rs.next() ? rs.getString(1) : null;
                rs.close();
                return id;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and read the same as a missing server: null.
            AMLog.debug("EnterpriseUtil.getMasID : " + e.getMessage());
            return null;
        }
    }

    /** The id of an integrated product (AM_INTEGRATEDPRODUCTS), or -1. */
    public static int getProdId(String productName)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME=?");
            try
            {
                ps.setString(1, productName);
                ResultSet rs = ps.executeQuery();
                // Returns the first row's ID, or -1 when no row matches. Query errors also give
                // -1, without logging.
                int id = rs.next() ? rs.getInt(1) : -1;
                rs.close();
                return id;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /** The name of a SQL file received from a managed server. */
    public static String getUniqueFileName(int probeId)
    {
        // Names differ only by probe id and millisecond. Two calls for the same probe within one
        // millisecond return the same name.
        return "mas_" + probeId + "_" + System.currentTimeMillis() + ".sql";
    }

    private static File updateQueryFile()
    {
        File dir = new File(".." + File.separator + "working" + File.separator + "sync");
        // The return value of mkdirs is not checked. If the directory cannot be made, the
        // FileWriter in the caller fails and that failure is logged there.
        dir.mkdirs();
        return new File(dir, "UpdateQueries.sql");
    }

    /** On a managed server, records an update for the admin server (one statement a line). */
    public static synchronized void addUpdateQueryToFile(String query)
    {
        // On admin and normal servers nothing is recorded, and a null query is ignored.
        if (!isManagedServer() || query == null)
        {
            return;
        }
        try
        {
            // Opens in append mode (true), so earlier statements are kept until the file is
            // consumed elsewhere.
            FileWriter w = new FileWriter(updateQueryFile(), true);
            // Newlines become spaces so each statement stays on one line. For example, "update
            // T\nset a=1" is written as "update T set a=1" followed by the platform line
            // separator. Synchronization keeps two appends from this class from interleaving.
            try { w.write(query.replace('\n', ' ') + System.getProperty("line.separator")); } finally { w.close(); }
        }
        catch (Exception e)
        {
            AMLog.debug("EnterpriseUtil.addUpdateQueryToFile : " + e.getMessage());
        }
    }

    /** Adds the ids to the key's list in the deletions file (managed server only). */
    private static synchronized void recordDeletion(String key, String ids)
    {
        // Null or empty id lists, and any server that is not a managed server, leave the file
        // untouched.
        if (!isManagedServer() || ids == null || ids.length() == 0) return;
        try
        {
            File f = new File(deleteDetailsFilePath);
            // The path always has a parent directory, because it is built with separators.
            f.getParentFile().mkdirs();
            Properties p = new Properties();
            if (f.exists())
            {
                InputStream in = new FileInputStream(f);
                try { p.load(in); } finally { in.close(); }
            }
            String old = p.getProperty(key);
            // Appends to the key's existing list: "5,6" plus "7,8" becomes "5,6,7,8". Duplicates
            // are not removed.
            p.setProperty(key, old == null || old.length() == 0 ? ids : old + "," + ids);
            // The whole file is rewritten with every key. Because the read-modify-write runs under
            // the class lock, concurrent recordings in this JVM cannot lose each other's ids.
            java.io.OutputStream out = new java.io.FileOutputStream(f);
            try { p.store(out, null); } finally { out.close(); }
        }
        catch (Exception e)
        {
            AMLog.debug("EnterpriseUtil : unable to record the deletion " + key + "=" + ids + " : " + e.getMessage());
        }
    }

    /** Records the deleted monitors for the admin server. */
    public static void handleDeletionInAAM(String[] resourceIds)
    {
        if (resourceIds != null) recordDeletion(deleteMonitorsKey, Constants.convertArrayToCSV(resourceIds));
    }

    public static void handleDeletionInAAM(ArrayList resourceIds)
    {
        // A null list throws NullPointerException here, unlike the array overload, which ignores
        // null.
        handleDeletionInAAM((String[]) resourceIds.toArray(new String[resourceIds.size()]));
    }

    public static void addBAsForDelete(String haid)
    {
        recordDeletion(deleteBAKey, haid);
    }

    /** Records deleted monitors or groups whose kind is not known here. */
    public static void deleteUnknowMonitorOrGroup(String[] ids)
    {
        if (ids != null) recordDeletion(deleteUnknowMonitorOrGroup, Constants.convertArrayToCSV(ids));
    }

    public static String getCondition(String column, Vector values)
    {
        return Constants.getCondition(column, values);
    }

    public static String modStringForSingleQuote(String value)
    {
        // Doubles each single quote for a SQL literal: O'Neil becomes O''Neil. A null value stays
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    /** The string as a managed server sends it, URL-decoded. */
    public static String decodeString(String value)
    {
        try
        {
            // Decodes as UTF-8: "+" becomes a space and "%2C" becomes ",". A malformed escape
            // throws, and the caught exception returns the input unchanged.
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        }
        catch (Exception e)
        {
            return value;
        }
    }

    public static String convertListToBuffer(List<String> list)
    {
        // An empty list gives "". A null element is appended as the text "null".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            if (i > 0) sb.append(",");
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /** The monitor groups (HAIDs) the request's user may see; null for a user who sees all. */
    public static Vector filterCustSpecificHAIds(HttpServletRequest request)
    {
        // A null request also returns null, which means no filtering, the same as for a privileged
        // user.
        if (request == null || Constants.isPrivilegedUser(request)) return null;
        return Constants.getResourceIdentity(request.getRemoteUser());
    }

    /** The resources the request's user may see; null for a user who sees all. */
    public static Vector filterResourceIds(HttpServletRequest request, boolean includeChildren)
    {
        return filterCustSpecificHAIds(request);
    }

    /** The tables a managed server sends at every normal synchronisation. */
    public static List getNormalSyncTableList()
    {
        // Each call builds a new fixed-size list. Adding to or removing from it throws
        // UnsupportedOperationException.
        return Arrays.asList(new String[] {"AM_ManagedObject", "AM_PARENTCHILDMAPPER", "AM_ATTRIBUTES", "AM_MONITOR_ERRORS"});
    }

    public static List getQuickSyncTableList()
    {
        return Arrays.asList(new String[] {"Alert", "Event"});
    }

    public static List getReportTableList()
    {
        return Arrays.asList(new String[] {"AM_ManagedObjectData", "AM_MinMaxAvgData"});
    }

    public static void initializeMonitorCountCache(ArrayList<HashMap<String, String>> rows)
    {
        // The cache is rebuilt from scratch on each call. Rows without TYPE are skipped, a missing
        // COUNT is stored as "0", and for a repeated TYPE the last row wins.
        monitorCountCache.clear();
        for (HashMap<String, String> row : rows)
        {
            String type = row.get("TYPE");
            if (type != null) monitorCountCache.put(type, row.get("COUNT") == null ? "0" : row.get("COUNT"));
        }
    }

    /** Keeps the availability and health attribute of each monitor type. */
    public static void setAvaAndHealthKeys()
    {
        avaAndHealthKeys.clear();
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE, ATTRIBUTEID, TYPE from AM_ATTRIBUTES where TYPE in (1,2)");
            try
            {
                while (rs.next())
                {
                    // Type 1 attributes are keyed as "<resourcetype>_availability" and type 2 as
                    // "<resourcetype>_health". For example, type "T" with TYPE 1 and attribute 701
                    // gives "T_availability" → "701".
                    avaAndHealthKeys.put(rs.getString(1) + (rs.getInt(3) == 1 ? "_availability" : "_health"), rs.getString(2));
                }
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("EnterpriseUtil.setAvaAndHealthKeys : " + e.getMessage());
        }
        // The table is published even when the query fails, in which case it is empty, since it
        // was cleared first. The same Hashtable instance is published each time, so earlier
        // holders see later reloads.
        Constants.putGlobalObject("avaAndHealthKeys", avaAndHealthKeys);
    }

    public static void setExtDeviceTypes()
    {
        Constants.setExtDeviceConfigured(deviceConfigured);
    }

    public static void sendError(String message)
    {
        AMLog.fatal("Enterprise : " + message);
    }

    /** A monitor group of the admin server, with its monitors, is sent to every managed server. */
    public static void syncAdminMGAssociatedMonitorsInAllMAS(Hashtable<String, JSONArray> monitorsByMas, String haid, int action)
    {
        // One sync task is queued for each managed-server key; an empty table queues nothing. Each
        // task carries the same haid and action, plus that server's monitors as JSON text.
        for (Iterator it = monitorsByMas.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("haid", haid);
            params.put("action", String.valueOf(action));
            params.put("monitors", String.valueOf(e.getValue()));
            MASSyncUtil.addTasktoSync(params, "/AppManager/xml/SyncMGAssociation", String.valueOf(e.getKey()), "Post", 1, 0);
        }
    }

    /** Licences are not taken from the admin server: the managed server keeps its own (no) licence. */
    public static void getMasterLicenseFromAdminServer(String host, String port)
    {
        // This only logs; no request is made.
        AMLog.info("EnterpriseUtil : licence from the admin server " + host + ":" + port + " is not fetched");
    }

    public static void upgradeLicenseFromAdminServer(String host, String port, String buildNumber)
    {
        AMLog.info("EnterpriseUtil : licence upgrade from the admin server " + host + ":" + port + " is not fetched");
    }

    public static void getMasterLicenseFromAdminServer()
    {
        getMasterLicenseFromAdminServer(getAdminServerHost(), getAdminServerPort());
    }

    public static void upgradeLicenseFromAdminServer()
    {
        upgradeLicenseFromAdminServer(getAdminServerHost(), getAdminServerPort(), null);
    }

    /** A login ticket for a user; no single sign-on server is here, so none is issued. */
    public static String getTicket(Object request, Object response, String user, String password, boolean remember)
    {
        // Always null, whatever the arguments.
        return null;
    }

    public static String getLoginUserTicket(boolean remember)
    {
        // Always null.
        return null;
    }

    /**
     * Sends a request ("Post" or "Get") to a URL of another server with the form properties and
     * the header properties; timeout in milliseconds (0: the default). Null if it could not be sent.
     */
    public static HTTPResponse sendAsynchRequestToProbe(String url, String method, Properties form, Properties headers, int timeout)
    {
        try
        {
            URL u = new URL(url);
            // A URL without a port gets the protocol's default port, 443 for https and 80 for
            // http.
            HTTPClient.HTTPConnection con = new HTTPClient.HTTPConnection(u.getProtocol(), u.getHost(), u.getPort() == -1 ? u.getDefaultPort() : u.getPort());
            // Zero or a negative timeout leaves the library's default timeout in place.
            if (timeout > 0) con.setTimeout(timeout);
            HTTPClient.NVPair[] formPairs = toPairs(form);
            HTTPClient.NVPair[] headerPairs = toPairs(headers);
            // getFile includes the query string, so for "/a/b?x=1" both the query and the form
            // pairs are sent.
            String file = u.getFile();
            // "Get" is matched in any case. Any other method, including null, is sent as a POST.
            if ("Get".equalsIgnoreCase(method))
            {
                return new HTTPResponse(con.Get(file, formPairs, headerPairs));
            }
            return new HTTPResponse(con.Post(file, formPairs, headerPairs));
        }
        catch (Exception e)
        {
            // Any failure, including a malformed URL, is logged to the sync log and returns null.
            AMLog.logSyncDebug("EnterpriseUtil.sendAsynchRequestToProbe : " + url + " : " + e.getMessage());
            return null;
        }
    }

    public static HTTPResponse sendAsynchRequestToProbe(String url, String method, Properties form, Properties headers, long timeout)
    {
        // The cast keeps only the low 32 bits, so a timeout of 2147483648 becomes negative and the
        // default timeout is used.
        return sendAsynchRequestToProbe(url, method, form, headers, (int) timeout);
    }

    private static HTTPClient.NVPair[] toPairs(Properties p)
    {
        // A null Properties gives no pairs, so the request is sent without form fields or headers.
        if (p == null) return new HTTPClient.NVPair[0];
        HTTPClient.NVPair[] pairs = new HTTPClient.NVPair[p.size()];
        int i = 0;
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
        {
            String k = (String) e.nextElement();
            pairs[i++] = new HTTPClient.NVPair(k, p.getProperty(k));
        }
        return pairs;
    }

    public static boolean getDataArchiveInProgress() { return dataArchiveInProgress; }
    public static boolean getSynchReportsDataNow() { return synchReportsDataNow; }
    public static boolean getSynchDailyReport() { return synchDailyReport; }
    public static void setSynchDailyReport(boolean daily) { synchDailyReport = daily; }
    public static List getListOfManagedServerInfo() { return listOfManagedServerInfo; }
    public static void setAdminServerMonitorsCountForManagedServerValidation(int count) { adminServerMonitorsCount = count; }
    public static int getAdminServerMonitorsCountForManagedServerValidation() { return adminServerMonitorsCount; }
    /**
     * This changes only the in-memory settings, not AMServer.properties, so the value is lost on
     * restart unless it is also saved with setAMServerProperties.
     */
    public static void setAdminServerHost(String host) { getAMServerProperties().setProperty("am.adminserver.host", host); }
    public static void setAdminServerPort(String port) { getAMServerProperties().setProperty("am.adminserver.port", port); }

    /** Takes the admin server's HOST and PORT. */
    public static void setCurrentAdminServerProps(Properties p)
    {
        // A missing HOST or PORT leaves the current value as it is.
        if (p.getProperty("HOST") != null) setAdminServerHost(p.getProperty("HOST"));
        if (p.getProperty("PORT") != null) setAdminServerPort(p.getProperty("PORT"));
    }

    /** Sets a server setting and writes it into AMServer.properties. */
    public static synchronized void setAMServerProperties(String key, String value)
    {
        // Memory is updated before the file, so the running server uses the new value even if the
        // file write fails. The failure is only logged.
        getAMServerProperties().setProperty(key, value);
        try
        {
            com.adventnet.appmanager.dbcache.AMCacheHandler.updateOrInsertPropinConfFile(Constants.SERVER_PROPS_FILE, key, value, "=", false);
        }
        catch (Exception e)
        {
            AMLog.debug("EnterpriseUtil.setAMServerProperties : " + e.getMessage());
        }
    }

    /** A copy of the properties with the password values hidden, for logs. */
    public static Properties temporaryProperties(Properties p)
    {
        Properties copy = new Properties();
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
        {
            String k = (String) e.nextElement();
            // Any key containing "password" in any case, such as "DBPassword", gets "*****"; other
            // keys such as "passwd" keep their value. Keys inherited from defaults are copied too.
            copy.setProperty(k, k.toLowerCase().indexOf("password") != -1 ? "*****" : p.getProperty(k));
        }
        return copy;
    }

    public static List<String> convertStringToList(String csv)
    {
        return Constants.convertCSVToArrayList(csv);
    }

    /** The managed server's name (AM_MAS_SERVER.SERVERNAME) from the first id of its range. */
    public static String getMangagedServerDisplayName(String rangeStart)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select SERVERNAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE=?");
            try
            {
                ps.setLong(1, Long.parseLong(rangeStart.trim()));
                ResultSet rs = ps.executeQuery();
                // An unmatched range returns the input itself. A non-numeric input throws, is
                // caught below, and also returns the input.
                String name = rs.next() ? rs.getString(1) : rangeStart;
                rs.close();
                return name;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            return rangeStart;
        }
    }

    /** The resource ids (comma separated) grouped by the index of the managed server that owns them. */
    public static HashMap<String, String> maptoManagedServers(String resourceIds)
    {
        HashMap<String, String> byServer = new HashMap<String, String>();
        for (Object o : Constants.convertCSVToArrayList(resourceIds))
        {
            String id = (String) o;
            // Each id is parsed as an int and mapped to its block index. For example,
            // "10000005,20000001,10000009" gives {"1"→"10000005,10000009", "2"→"20000001"},
            // keeping the input order within each server. A non-numeric id throws
            // NumberFormatException to the caller.
            String server = String.valueOf(getManagedServerIndex(Integer.parseInt(id)));
            String old = byServer.get(server);
            byServer.put(server, old == null ? id : old + "," + id);
        }
        return byServer;
    }

    /** Posts the JSON to the URL; "true" when it is answered with 2xx, else "false". */
    public static String sendRequestAndGetResponse(String url, org.json.JSONObject json)
    {
        try
        {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            java.io.OutputStream out = con.getOutputStream();
            try { out.write(json.toString().getBytes("UTF-8")); } finally { out.close(); }
            // getResponseCode reads the status without throwing on 4xx or 5xx.
            int code = con.getResponseCode();
            con.disconnect();
            // Only 200 to 299 give "true"; any other status, or a failure caught below, gives
            // "false".
            return String.valueOf(code >= 200 && code < 300);
        }
        catch (Exception e)
        {
            AMLog.logSyncDebug("EnterpriseUtil.sendRequestAndGetResponse : " + url + " : " + e.getMessage());
            return "false";
        }
    }

    /** Whether the network configuration manager is integrated (AM_INTEGRATEDPRODUCTS "NCM"). */
    public static boolean isNCMInstalled()
    {
        // A lookup error also gives -1, so it reads as not installed.
        return getProdId("NCM") != -1;
    }

    /** A connection to another product's database, from its database_params.conf. */
    public static java.sql.Connection getRemoteDBConnection(String confPath) throws Exception
    {
        com.adventnet.nms.util.DBParamsParser p = com.adventnet.nms.util.DBParamsParser.getInstance(new File(confPath));
        // The driver class is loaded only when the conf names one; otherwise DriverManager must
        // already have a driver for the URL.
        if (p.getDriverName() != null) Class.forName(p.getDriverName());
        return java.sql.DriverManager.getConnection(p.getURL(), p.getUserName(), p.getPassword());
    }

    /** Marks the report tables as sent to the admin server at the time given (the tables go with the next normal synchronisation). */
    public static void synchReportsTablesToAdminServer(String time, List tables)
    {
        AMLog.logSyncDebug("EnterpriseUtil : report tables " + tables + " queued for the admin server at " + time);
        // This only logs and clears the flag, so getSynchReportsDataNow returns false until
        // something sets it again.
        synchReportsDataNow = false;
    }
}
