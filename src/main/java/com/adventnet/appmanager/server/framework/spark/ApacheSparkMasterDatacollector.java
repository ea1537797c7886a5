package com.adventnet.appmanager.server.framework.spark;

import com.adventnet.appmanager.server.framework.CustomDCInf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;

/**
 * Collector of the ApacheSparkMaster monitor type: reads the master's status from
 * http://HostName:Port/json/ (status, workers, cores, memory, applications) as key=value lines.
 * Masters whose workers are already discovered are kept in resourcesDontNeedDiscovery.
 */
public class ApacheSparkMasterDatacollector implements CustomDCInf {

    public static Set resourcesDontNeedDiscovery = Collections.synchronizedSet(new HashSet());

    static JSONObject status(Properties props) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "/json/").openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        InputStream in = con.getInputStream();
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
            con.disconnect();
        }
    }

    /**
     * Marks the props it was given as passed or failed and returns that same object.
     */
    public Properties CheckAuthentication(Properties props) {
        try {
            status(props);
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
            JSONObject s = status(props);
            out.append("script_availability=0\n");
            out.append("status=").append(s.optString("status")).append('\n');
            // Uses the reply's aliveworkers count when present, otherwise the number of entries in
            // the workers array, otherwise 0. For example, no aliveworkers field and three workers
            // give aliveworkers=3.
            out.append("aliveworkers=").append(s.optInt("aliveworkers", s.optJSONArray("workers") == null ? 0 : s.optJSONArray("workers").length())).append('\n');
            // optInt and optLong give 0 for absent fields, so cores, memory and their used amounts
            // print 0 instead of failing.
            out.append("cores=").append(s.optInt("cores")).append('\n');
            out.append("coresused=").append(s.optInt("coresused")).append('\n');
            out.append("memory=").append(s.optLong("memory")).append('\n');
            out.append("memoryused=").append(s.optLong("memoryused")).append('\n');
            // The application fields are arrays, so their lengths are printed as counts, with 0
            // when an array is absent.
            out.append("activeapps=").append(s.optJSONArray("activeapps") == null ? 0 : s.optJSONArray("activeapps").length()).append('\n');
            out.append("completedapps=").append(s.optJSONArray("completedapps") == null ? 0 : s.optJSONArray("completedapps").length()).append('\n');
        } catch (Exception e) {
            out.append("script_availability=1\n");
            out.append("custom_dc_error_message=").append(e.getMessage()).append('\n');
            out.append("custom_dc_error_code=error\n");
        }
        return out.toString();
    }
}
