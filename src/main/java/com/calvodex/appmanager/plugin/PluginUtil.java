/*
 * Determines once, when the class loads, whether this process runs as a plugin: it checks for a
 * startup file at the current path, then at an older path, and resolves the local canonical host
 * name. firstTimeSync, in plugin mode only, starts a background thread and stores the build number
 * in global config. The thread probes a connection-check servlet, then asks the first host that
 * answers to initiate a sync. It overwrites the shared static pluginHost with that host and stores
 * the sync result. Finally, if RequestUtil still has no opm_apikey, it reads one from the OPM
 * database over JDBC.
 */
package com.calvodex.appmanager.plugin;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.opm.util.OPMDBParamsParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 *
 * This class is should be used for methods related to APM plugin
 *
 */
public class PluginUtil {

    public static String pluginHost = "localhost";
    public static final String FIRST_TIME_SYNC = "FIRST_TIME_SYNC";
    private static String fs = File.separator;
    public static String opmPropsLoc = RequestUtil.OPMAN_STARTUP_FILE;
    /**
     * Field initializers run in text order, so opmPropsLoc is set before this check and before the
     * static block below.
     */
    private static boolean isPlugin = new File(opmPropsLoc).exists();

    static {
        try {
            String hostName = InetAddress.getLocalHost().getCanonicalHostName();
            // Strips a trailing dot from a fully qualified name, so "host.example." becomes
            // "host.example".
            pluginHost = hostName.endsWith(".") ? hostName.substring(0, hostName.length() - 1) : hostName;

            // If the host lookup throws, control jumps to the catch and this older-path check is
            // skipped.
            if (!isPlugin) { //Older file location
                opmPropsLoc = RequestUtil.OLD_OPMAN_STARTUP_FILE;
                isPlugin = new File(opmPropsLoc).exists();
            }
        } catch (Exception e) {
            StartUtil.printErrStr(e.getMessage());
            pluginHost = "localhost";
        }
    }

    public static boolean isPlugin() {
        return isPlugin;
    }
    
    public static String getPluginHost(){
    	return pluginHost;
    }

    /**
     * Returns the first APIKEY mapped to the login named 'admin', or null when no row matches or
     * when reading the params file or querying fails. Errors are printed, never thrown.
     */
    public static String getOPMAPIKeyFromOpManagerDB() {
        String opmAPIKey = null;
        String opmDatabaseparamsconf = RequestUtil.OPM_DB_PARAMS_FILE;
        OPMDBParamsParser dbpOPM = null;
        String query = "select APIKEY from ApiKey left join ApiKeyToUserMap on ApiKey.APIKEYID=ApiKeyToUserMap.APIKEYID left join AaaLogin on AaaLogin.USER_ID=ApiKeyToUserMap.USERID where AaaLogin.NAME='admin'";
        ResultSet rs = null;
        Connection con = null;
        try {
            dbpOPM = OPMDBParamsParser.getInstance(new File(opmDatabaseparamsconf));
            String opmjdbcurl = dbpOPM.getURL();
            String username = dbpOPM.getUserName();
            String password = dbpOPM.getPassword();

            con = DriverManager.getConnection(opmjdbcurl, username, password);
            rs = con.createStatement().executeQuery(query);
            if (rs.next()) {
                opmAPIKey = rs.getString("APIKEY");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The result set and connection are closed separately, so a failure closing one still
            // lets the other close.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (con!=null && !con.isClosed()) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return opmAPIKey;
    }
    
    /**
     * The thread is started before the build number is written, so the write runs alongside the
     * sync attempt.
     */
    public void firstTimeSync(){
        try{
            if(isPlugin()){
                new FirstTimeSyncThread().start();                
                DBUtil.insertOrUpdateGlobalConfigValue("plugin_build", AppManagerUtil.getString("product.build.number"));
            }
        }catch(Exception ex){
        	ex.printStackTrace();
        }

    }
    
    class FirstTimeSyncThread extends Thread{

        @Override
        public void run() {
        	AMLog.debug("PluginUtil : FirstTimeSyncThread has been started");
            Properties props = new Properties();
            boolean sendReqToSyncUsers;
            try {
                sendReqToSyncUsers = false;
                String tempHost = pluginHost;
                for(int i = 0;i < 5;i++){//Connecting Sequence: i <= 2 : plugin host; i == 3 localhost; i == 4 127.0.0.1
                	if(i==3) {
                		tempHost = "localhost";
                	}else if(i==4){
                		tempHost = "127.0.0.1";
                	}
                    
                    props = RequestUtil.getRequestResponse("/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet", tempHost);
                    // A missing respCode defaults to 400 and counts as unreachable. A non-numeric
                    // code throws, which ends the whole run, including the API key fallback.
                    int rspCode = Integer.valueOf(props.getProperty("respCode", "400"));
                    if (rspCode < 300) {
                        // Needs both a code below 300 and a response containing "success" in any
                        // case. For example, 200 with "Connection SUCCESS" passes, while 200 with
                        // "failed" falls through to the retry.
                        if (props.getProperty("response", "failed").toLowerCase().contains("success")) {
                            sendReqToSyncUsers = true;
                            // Overwrites the shared static host, so getPluginHost and the sync
                            // request below use the host that answered.
                            pluginHost = tempHost;
                            AMLog.debug("PluginUtil : Successfully got connection for user syncing using the Host:"+tempHost+"..!! ##########");
                            break;
                        }
                        AMLog.debug("PluginUtil : "+i+ ": Failed to get connection for user syncing using Host:"+tempHost+", Response code:"+props.getProperty("respCode")+", Response:"+props.getProperty("response")+"..!! ##########");

                    } else {
                    	AMLog.debug("PluginUtil : Unable to reach the host:"+tempHost+", Response code:"+props.getProperty("respCode")+", Response:"+props.getProperty("response"));
                    }
                    Thread.sleep(5 * 1000);
                }
                if (sendReqToSyncUsers) {
                    String url = "/AppManagerServlet?action=initiateSync" + "&apm_key=" + RequestUtil.encode(Constants.getAdminApiKey());
                    // Logs a placeholder in place of the real key.
                    AMLog.debug("PluginUtil : Generated URL: FirstTimeSyncThread: /AppManagerServlet?action=initiateSync"+"&apm_key=[APIKey]");
                    
                    props = RequestUtil.getRequestResult(url,pluginHost);
                    // A missing SyncResult is stored as "false".
                    String syncStatus = props.getProperty("SyncResult", "false");
                    AMLog.info("After sync is complete with result :" + syncStatus);
                    DBUtil.insertOrUpdateGlobalConfigValue("OPM_FirstTime_Sync", syncStatus);
                }
                // Queries the database only when no key has been set by this point, such as by
                // earlier requests.
                if(RequestUtil.opm_apikey==null){
                    RequestUtil.opm_apikey=getOPMAPIKeyFromOpManagerDB();
                    AMLog.debug("########### PluginUtil : Getting OPM ApiKey from DB if it is not obtained at this point.. ##########");
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("PluginUtil : Exception in FirstTimeSyncThread : "+e.getMessage());
            }         
        }

    }
}
