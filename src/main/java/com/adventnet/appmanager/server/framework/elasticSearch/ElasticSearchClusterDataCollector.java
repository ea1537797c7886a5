/*
 * Queries an ElasticSearch cluster's health endpoint over HTTP or HTTPS, optionally with Basic
 * credentials, and turns the JSON reply into the plain key=value text a custom data collector
 * returns. health does the single request. CheckAuthentication calls it to decide passed or
 * failed, and callMain calls it once per poll, so both follow the same URL, timeout and credential
 * rules.
 */
package com.adventnet.appmanager.server.framework.elasticSearch;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;

/**
 * Collector of the ElasticSearchCluster monitor type: reads the cluster health of
 * http(s)://HostName:Port/_cluster/health and returns it as key=value lines (script_availability
 * 0 when the cluster answers). Clusters whose nodes are already discovered are kept in
 * resourcesDontNeedDiscovery.
 */
public class ElasticSearchClusterDataCollector implements CustomDCInf {

    /**
     * Wrapped as a synchronized set so single adds, removes and lookups from different threads are
     * serialized; iterating it still needs a lock on the set.
     */
    public static Set resourcesDontNeedDiscovery = Collections.synchronizedSet(new HashSet());

    static JSONObject health(Properties props) throws Exception {
        // Only SSL equal to true, in any case, selects https.
        String scheme = "true".equalsIgnoreCase(props.getProperty("SSL")) ? "https" : "http";
        URL url = new URL(scheme + "://" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "/_cluster/health");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        String user = props.getProperty("UserName");
        // Credentials are sent only when UserName is non-empty; a missing Password then counts as
        // empty, so user admin sends admin: encoded in Base64.
        if (user != null && user.length() > 0) {
            String auth = user + ":" + props.getProperty("Password", "");
            con.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
        }
        InputStream in = null;
        try {
            in = con.getInputStream();
            // The \A delimiter makes the whole body one token; an empty body makes next throw.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            if (in != null) {
                in.close();
            }
            con.disconnect();
        }
    }

    public Properties CheckAuthentication(Properties props) {
        try {
            health(props);
            props.put("authentication", "passed");
        } catch (Exception e) {
            props.put("authentication", "failed");
            props.put("error", String.valueOf(e.getMessage()));
        }
        return props;
    }

    public String callMain(Properties props) {
        StringBuffer out = new StringBuffer();
        try {
            JSONObject health = health(props);
            // 0 marks the cluster as reachable, and 1 below marks it unavailable. Each top-level
            // key follows in the JSONObject's iteration order, with nested values written as their
            // JSON text.
            out.append("script_availability=0\n");
            for (Iterator it = health.keys(); it.hasNext();) {
                String key = (String) it.next();
                out.append(key).append('=').append(health.get(key)).append('\n');
            }
        } catch (Exception e) {
            out.append("script_availability=1\n");
            // A null exception message is appended as the text null.
            out.append("custom_dc_error_message=").append(e.getMessage()).append('\n');
            out.append("custom_dc_error_code=error\n");
        }
        return out.toString();
    }

    /** True when a monitor of the type already watches host and port (DBUtil.checkIfAlreadyExist). */
    public boolean checkIfAlreadyExist(String host, String port, int typeid) {
        return DBUtil.checkIfAlreadyExist(host, port, typeid);
    }
}
