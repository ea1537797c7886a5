/*
 * Decides whether the web server at a discovery target is IIS by making one HTTP(S) request and
 * reading the Server response header. checkResourceType reads the target, port, SSL flag and
 * credentials from the DiscoveryInfo. When the user name or password is missing or empty, it fills
 * them from stored WMI host credentials via getCredentialsMatchingIP. It then builds a key/value
 * configuration with setPropertiesForUrlConnection and hands it to URLDataCollector. Results such
 * as response time, looked-up credentials and an error message are written back onto the
 * DiscoveryInfo as user properties.
 */
package com.adventnet.appmanager.server.discovery;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.Util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class IISDiscovery implements ResourceTypeIfc {

    public IISDiscovery() {
    }

    /**
     * Builds the string map that URLDataCollector.startDatacollection reads. The base URL goes
     * under key "a" and the timeout under both "t" and "sotimeout". Proxy settings, user agent,
     * credentials and the log flag are added depending on global settings and the arguments.
     */
    public Hashtable<String, String> setPropertiesForUrlConnection(String target, int portNo, String userName, String password,
                                                                   int tout, boolean sslEnabled, String resId) throws MalformedURLException {
        String protocol = "http" + (sslEnabled ? "s" : "");
        Hashtable<String, String> config = new Hashtable<String, String>();
        String urlStr = String.format("%s://%s:%d", protocol, Util.getLiteralAddress(target),
                portNo);

        boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");

        // A proxy is configured only when the global "useproxy" setting is on and the trimmed,
        // lower-cased target is not matched by HTTPConnection's non-proxy rules; the proxy host,
        // port and credentials are copied from ProxyUtil's properties.
        if (isProxyRequired && !HTTPConnection.matchNonProxy(target.trim().toLowerCase())) {
            config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            config.put("proxyHost", proxyprop.getProperty("host"));
            config.put("proxyPort", proxyprop.getProperty("port"));
            config.put("proxyUsername", proxyprop.getProperty("username"));
            config.put("proxyPassword", proxyprop.getProperty("password"));
        } else {
            config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
        }

        config.put("a", urlStr);
        config.put("mt", "URL");
        // Without a resource ID, "10000" is sent as the "mid" value.
        config.put("mid", (resId != null ? resId : "10000"));
        config.put("m", "G");
        config.put("t", String.valueOf(tout));
        // The built-in agent string is used unless the USER_AGENT system property is set, in which
        // case that value is sent.
        String ua = System.getProperty("USER_AGENT", "AppManager RPT-HTTPClient/0.3-3E");
        if (System.getProperty("USER_AGENT") != null && (!System.getProperty("USER_AGENT").equals("AppManager RPT-HTTPClient/0.3-3E"))) {
            ua = System.getProperty("USER_AGENT");
        }
        config.put("ua", ua);
        config.put("sendHeaders", String.valueOf(Boolean.TRUE));
        config.put("enabledns", String.valueOf(Boolean.FALSE));
        config.put("sotimeout", String.valueOf(tout));
        config.put("storeHtmlResp", String.valueOf(Boolean.FALSE));
        config.put("userroles", "ENTUSER");

        if ((userName != null) && ((userName.indexOf("\\")) != -1)) {
            String userdomainName[] = userName.split("\\\\");
            String domain = userdomainName[0];
            userName = userdomainName[1];
            config.put("ntlmdomain", domain);
        }

        // Credentials are sent only for a non-empty user name that is not the text "null"; a null
        // password is sent as an empty string.
        if (userName != null && !"null".equalsIgnoreCase(userName) && !"".equals(userName)) {
            config.put("un", userName);
            config.put("ps", password != null ? password : "");
        }

        // Collector logging is switched on only when the log level is exactly 4.
        if (AMLog.getLogLevel() == 4) {
            config.put("log", "1");
        } else {
            config.put("log", "0");
        }

        return config;
    }

    @Override
    public boolean checkResourceType(com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo discInfo, int timeout) {
        // Starts as true. Any exception inside the try, including a missing or non-numeric
        // response code, reports the target as not discovered.
        boolean discoveredOrNot = true;
        String target = discInfo.getTargetAddress();
        int portNo = discInfo.getPortNo();
        // The timeout arrives in seconds and is converted to milliseconds for the collector.
        int tout = timeout * 1000;
        boolean sslenabled = false;
        String userName = null;
        String password = null;
        String mode = "";
        boolean neglectResponseHeaderCheck = false;
        // Both flags become true only for the exact value "true"; any other value, or none, leaves
        // them false.
        if (discInfo.getUserProperty("sslenabled") != null && discInfo.getUserProperty("sslenabled").equals("true")) {
            sslenabled = true;
        }
        if (discInfo.getUserProperty("NeglectResponseHeaderCheck") != null && discInfo.getUserProperty("NeglectResponseHeaderCheck").equals("true")) {
            neglectResponseHeaderCheck = true;
        }
        userName = discInfo.getUserProperty("userName");
        password = discInfo.getUserProperty("password");
        String resourceId = discInfo.getUserProperty("ResourceID");

        // Properties are cloned and the password removed so the debug line below never prints it.
        Properties clonedProps = (Properties) discInfo.getProperties().clone();
        clonedProps.remove("password");
        AMLog.debug("IISDiscovery:::: discInfo:" + clonedProps + "\ttimeout:" + timeout + "\tuserName="+userName+"\tneglectResponseHeaderCheck:"+neglectResponseHeaderCheck);

        // fall back to the stored WMI credentials of a host with this address
        if ("".equals(userName) || "".equals(password) || userName == null || password == null) {
            Properties prop = getCredentialsMatchingIP(target);
            // A match overwrites the local credentials and also stores user name, password and
            // mode on discInfo for later steps; with no match the values stay as they were.
            if (!prop.isEmpty()) {
                userName = prop.getProperty("USERNAME");
                discInfo.setUserProperty("userName", userName);
                password = prop.getProperty("PASSWORD");
                discInfo.setUserProperty("password", password);
                mode = prop.getProperty("MODE");
                discInfo.setUserProperty("mode", mode);
            }
            AMLog.debug("IISDiscovery:::: userName="+userName);
        }

        try {
            Hashtable<String, String> config = setPropertiesForUrlConnection(target, portNo, userName, password,
                    tout, sslenabled, resourceId);

            HashMap<String, Object> hm = new HashMap<String, Object>();
            URLDataCollector urldc = new URLDataCollector();
            long responseCollectionStartTime = System.currentTimeMillis();
            // The collector performs the request and returns its results as strings keyed by name,
            // such as "responsecode", "error_code", "responsetime" and "responseHeaders".
            hm = urldc.startDatacollection(config);
            long responseEndTime = System.currentTimeMillis();
            if(resourceId == null) {
                AMLog.debug("EUM Response :: RESOURCEID ::"+resourceId+" :: "+hm);
            }
            int responseCode = Integer.parseInt((String) hm.get("responsecode"));
            int errorCode = Integer.parseInt((String) hm.get("error_code"));
            int responseTime = -1;
            // A missing or non-numeric response time is not fatal: it stays -1 and is replaced
            // below by the measured elapsed time.
            try {
                responseTime = Integer.parseInt((String) hm.get("responsetime"));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
            discInfo.setUserProperty("responseTime",responseTime+"");
            AMLog.debug("IISDiscovery:: RESOURCEID :: " +resourceId+" :: responseCode="+responseCode+"\terrorCode="+errorCode);
            String responseHeaders = (String) hm.get("responseHeaders");

            AMLog.debug("IISDiscovery:: RESOURCEID :: " +resourceId+ " ::responseHeaders:" + responseHeaders);
            // With headers present the result stays true unless the Server value mentions Apache,
            // so a missing Server header or an unknown server still counts as discovered. For
            // example, "Server : Microsoft-IIS/10.0&lt;br/&gt;" yields "Microsoft-IIS/10.0", which
            // contains "IIS".
            if (responseHeaders != null && !responseHeaders.equals("")) {
                // "Server : " is 9 characters, hence the +9 below. Line breaks in the headers
                // arrive as the escaped text "&lt;br/&gt;".
                int serverStartIndex = responseHeaders.indexOf("Server : ");
                int serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;", serverStartIndex);
                AMLog.info("IISDiscovery:: RESOURCEID :: " +resourceId+ " :: serverStartIndex:" + serverStartIndex + "\tserverEndIndex:" + serverEndIndex);
                if (serverStartIndex != -1 && serverEndIndex != -1) {
                    String server = responseHeaders.substring(serverStartIndex + 9, serverEndIndex);
                    AMLog.debug("IISDiscovery:: RESOURCEID :: " +resourceId+ " :: Server from response header : " + server);
                    if (server != null && server.indexOf("IIS") != -1) {
                        discoveredOrNot = true;
                    } else if (server != null && server.indexOf("Apache") != -1) {
                        discoveredOrNot = false;
                    }
                }

                // This override applies only when headers were received; an empty header set is
                // still reported as not discovered.
                if(neglectResponseHeaderCheck) {
                    discoveredOrNot=true;
                }
            }else {
                // No headers means no usable service: the message joins the localized text for the
                // collector's error code with the "service not running" text carrying the response
                // code.
                discoveredOrNot = false;
                String errorCodeMsg = "eum.dc.errorcode." + errorCode;
                String message = FormatUtil.getString(errorCodeMsg)+" "+ FormatUtil.getString("am.webclient.discovery.iis.servicenotrunning.text", new String[]{responseCode+""});
                discInfo.setUserProperty("error_message",message);
            }

            // The fallback uses wall-clock time around the collector call, so a start of 1000 ms
            // and an end of 1250 ms stores "250".
            if(discoveredOrNot && responseTime == -1){
                responseTime = (int)(responseEndTime - responseCollectionStartTime);
                discInfo.setUserProperty("responseTime",responseTime+"");
            }
        } catch (Exception exp) {
            discoveredOrNot = false;
            exp.printStackTrace();
        }

        AMLog.debug("IISDiscovery :: RESOURCEID :: "+resourceId+" :::: discoveredOrNot=" + discoveredOrNot);

        return discoveredOrNot;
    }

    /**
     * Opens a TCP connection with a timeout in milliseconds and returns "result" (true or false)
     * and "responseTime" in milliseconds. The response time is -1 when the connect fails, and the
     * socket is closed in every case.
     */
    private Properties testPort(String host, int port, int timeout) {
        Properties toReturn = new Properties();
        AMLog.debug("IISDiscovery :: Testing port" + port + " for host " + host + " with timeout as " + timeout + "ms");
        boolean result = false;
        long responseTime = -1;
        Socket soc = null;
        try {
            long start = System.currentTimeMillis();
            soc = new Socket();
            InetSocketAddress isa = new InetSocketAddress(host, port);
            soc.connect(isa, timeout);
            result = soc.isConnected();
            responseTime = System.currentTimeMillis() - start;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (soc != null) {
                try {
                    soc.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        toReturn.setProperty("responseTime", String.valueOf(responseTime));
        toReturn.setProperty("result", String.valueOf(result));
        AMLog.debug("IISDiscovery :: Testing port result for host and port " + host + ":" + port + ":" + result);
        return toReturn;
    }

    /**
     * Looks up stored credentials of a WMI-mode host whose address or name matches host. It
     * returns USERNAME, the decoded PASSWORD and MODE from the first row, turning null columns
     * into empty strings. An empty Properties means no row was found or the query failed.
     */
    public Properties getCredentialsMatchingIP(String host) {
        boolean isValidIP = Util.isValidAddressFormat(host);
        Properties toRet = new Properties();
        ResultSet rs = null;

        String query = "SELECT HostDetails.USERNAME, " + DBQueryUtil.decode("HostDetails.PASSWORD") + " as PASSWORD,AM_HostInfo.MODE FROM HostDetails, " +
                "CollectData, AM_ManagedObject, AM_HostInfo " +
                "WHERE  HostDetails.RESOURCENAME=CollectData.RESOURCENAME and " +
                "AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and " +
                "AM_HostInfo.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HostInfo.MODE='WMI'";

        // quotes doubled so the host cannot break out of the SQL literal
        String safeHost = host != null ? host.replace("'", "''") : null;

        // A valid address literal is matched only against the target address column.
        if (isValidIP) {
            query += " AND  CollectData.TARGETADDRESS='" + safeHost + "'";
        } else {
            // the resource name is the host itself or its fully qualified form
            String hostMatch = "CollectData.RESOURCENAME='" + safeHost + "' " +
                    "OR CollectData.RESOURCENAME LIKE '" + escapeLikePattern(safeHost) + ".%' ESCAPE '!'";
            try {
                // The name is also resolved, and the resolved address is matched against the
                // target address column; if resolution fails, only the name conditions are used.
                String ipaddress = InetAddress.getByName(host).getHostAddress();
                hostMatch += " OR CollectData.TARGETADDRESS='" + ipaddress.replace("'", "''") + "'";
            } catch (Exception e) {
                AMLog.debug("IISDiscovery :: getCredentialsMatchingIP :: Exception in resolving IP Address :: " + e.getMessage());
                e.printStackTrace();
            }
            // The parentheses keep the OR alternatives from escaping the preceding AND conditions.
            query += " AND ( " + hostMatch + ")";
        }


        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            // Only the first returned row is used; no ordering is given, so with several matching
            // hosts any one of them may supply the credentials.
            if (rs.next()) {
                toRet.setProperty("USERNAME", (rs.getString(1) != null ? rs.getString(1) : ""));
                toRet.setProperty("PASSWORD", (rs.getString(2) != null ? rs.getString(2) : ""));
                toRet.setProperty("MODE", (rs.getString(3) != null ? rs.getString(3) : ""));
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        } finally {
            // The statement behind the result set is closed whether the query succeeded or not.
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }

    /**
     * Makes a value match literally in a LIKE pattern that uses '!' as its escape character. '!'
     * is doubled first so the escapes added afterwards are not escaped again; for example, "a_b%"
     * becomes "a!_b!%". It is applied to the value after its quotes have been doubled.
     */
    private static String escapeLikePattern(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("!", "!!").replace("%", "!%").replace("_", "!_");
    }

}
