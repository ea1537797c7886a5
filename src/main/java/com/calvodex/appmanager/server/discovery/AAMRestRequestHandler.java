/*
 * Answers the bulk discovery's questions about an admin server: a reachability check and monitor
 * deletion go over HTTPS to host and port, while the server and monitor lists and the manage or
 * unmanage changes use the local connection pool and controller. Query results are flattened by
 * rows into maps keyed by upper-case column label. Monitor requests take maps keyed ResourceId and
 * Manage.
 */
package com.calvodex.appmanager.server.discovery;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;

/**
 * What the bulk discovery needs from the admin server: whether its web server answers, its
 * managed servers (AM_MAS_SERVER), its monitors (AM_ManagedObject with CollectData target and
 * port), and deleting (REST /AppManager/xml/DeleteMonitor), managing and unmanaging monitors; the server
 * (host, port, admin API key) the monitors are added on.
 */
public class AAMRestRequestHandler {

    private final String host;
    private final int port;
    /**
     * Not final because it can be replaced after construction; deleteMonitor is its only user.
     */
    private String adminAPIKey;

    public AAMRestRequestHandler(String host, int port, String adminAPIKey) {
        this.host = host;
        this.port = port;
        this.adminAPIKey = adminAPIKey;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAdminAPIKey() {
        return adminAPIKey;
    }

    public void setAdminAPIKey(String adminAPIKey) {
        this.adminAPIKey = adminAPIKey;
    }

    /**
     * Uses HTTPS with 10-second connect and read timeouts and returns true only on status 200; any
     * exception, such as a timeout or handshake failure, gives false.
     */
    public boolean checkWebServerConnection() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("https://" + host + ":" + port
                    + "/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet").openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            int code = con.getResponseCode();
            con.disconnect();
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** One map (column name to value) per managed server. */
    public ArrayList<HashMap<String, String>> getManagedServerList() throws Exception {
        // The map holds whatever columns AM_MAS_SERVER has, keyed in upper case by rows.
        return rows("SELECT * FROM AM_MAS_SERVER ORDER BY ID");
    }

    /** Monitors by lower-case type: RESOURCEID, RESOURCENAME, HOSTNAME, HOSTIP, PORT. */
    public HashMap<String, ArrayList<HashMap<String, String>>> getMonitorList() throws Exception {
        HashMap<String, ArrayList<HashMap<String, String>>> byType = new HashMap<String, ArrayList<HashMap<String, String>>>();
        // The LEFT JOIN keeps monitors without a CollectData row, whose HOSTNAME, HOSTIP and PORT
        // are then null; HOSTNAME and HOSTIP both hold the target address.
        for (HashMap<String, String> row : rows("SELECT mo.RESOURCEID, mo.RESOURCENAME, mo.TYPE, cd.TARGETADDRESS AS HOSTNAME, cd.TARGETADDRESS AS HOSTIP, cd.APPLNDISCPORT AS PORT "
                + "FROM AM_ManagedObject mo LEFT JOIN CollectData cd ON cd.RESOURCENAME=mo.RESOURCENAME")) {
            // String.valueOf groups monitors with a null TYPE under the key "null".
            String type = String.valueOf(row.get("TYPE")).toLowerCase();
            if (!byType.containsKey(type)) {
                byType.put(type, new ArrayList<HashMap<String, String>>());
            }
            byType.get(type).add(row);
        }
        return byType;
    }

    public void deleteMonitor(HashMap<String, String> monitorInfo) throws Exception {
        // Both the API key and ResourceId are URL-encoded into the query string.
        HttpURLConnection con = (HttpURLConnection) new URL("https://" + host + ":" + port + "/AppManager/xml/DeleteMonitor?apikey="
                + URLEncoder.encode(adminAPIKey, "UTF-8") + "&resourceid=" + URLEncoder.encode(monitorInfo.get("ResourceId"), "UTF-8")).openConnection();
        int code = con.getResponseCode();
        con.disconnect();
        // Any status other than 200 becomes an exception that names the resource id and the
        // status.
        if (code != 200) {
            throw new Exception("DeleteMonitor of " + monitorInfo.get("ResourceId") + " answered " + code);
        }
    }

    /** Unmanages the monitor ResourceId when Manage is "false", else manages it. */
    public void manageUnmanageMonitor(HashMap<String, String> monitorInfo) throws Exception {
        // The controller methods take an array of ids, so the single id is wrapped.
        String[] ids = {monitorInfo.get("ResourceId")};
        if (ids[0] == null) {
            // A map without ResourceId leaves every monitor unchanged.
            return;
        }
        // Only "false", in any case, unmanages; a missing or other Manage value manages the
        // monitor.
        if ("false".equalsIgnoreCase(monitorInfo.get("Manage"))) {
            DataCollectionControllerUtil.updateUnManageMonitors(ids, null);
        } else {
            DataCollectionControllerUtil.updateManageMonitors(ids, null);
        }
    }

    /**
     * Values come from getString, so SQL NULLs stay null; the statement is closed through
     * closeStatement even when reading fails.
     */
    private static ArrayList<HashMap<String, String>> rows(String sql) throws Exception {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
        try {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Upper-casing the column label makes aliases such as HOSTNAME the map keys
                    // whatever case the driver reports.
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
                }
                list.add(row);
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return list;
    }
}
