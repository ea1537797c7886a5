/* WMI collection of the conf (configurable) Windows monitors: runs the monitor type's WMI script on the host
 * through WMIUtil (cscript, so only on a Windows server) and turns its JSON answer into the conf monitors' output
 * format: "name=value" lines for scalar attributes and a <--table NAME starts--> ... ends--> block per table. */
package com.adventnet.appmanager.server.hostresources.util;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.WMIUtil;

public class WMIconfUtil extends WMIUtil {

    /** "Output" holds the script's JSON answer, or "ErrorMsg" why there is none. */
    public HashMap<String, String> collectWMIData(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        Vector args = new Vector();
        args.add(props.getProperty("monitorType", ""));
        String output = execute(props.getProperty("HostName"), props.getProperty("UserName"), props.getProperty("Password"), null, args,
                props.getProperty("wmiScript", "wmiconf.vbs"));
        int start = output == null ? -1 : output.indexOf('{');
        if (start == -1) {
            result.put("ErrorMsg", output == null || output.trim().length() == 0 ? "No output from the WMI script" : output.trim());
        } else {
            result.put("Output", output.substring(start));
        }
        return result;
    }

    /** Reads the host's event log entries newer than the given record number through the eventlog script. */
    public void getEventLogs(Properties props, int fromRecord) {
        Vector args = new Vector();
        args.add(String.valueOf(fromRecord));
        String output = execute(props.getProperty("HostName"), props.getProperty("UserName"), props.getProperty("Password"), null, args, "eventlog.vbs");
        AMLog.debug("WMIconfUtil : event logs of " + props.getProperty("HostName") + " : " + output);
    }

    /** Milliseconds the host takes to answer a reachability check, -1 when it does not answer in 5 seconds. */
    public static long getResponseTimeforHost(String host) {
        try {
            long start = System.currentTimeMillis();
            if (InetAddress.getByName(host).isReachable(5000)) {
                return System.currentTimeMillis() - start;
            }
        } catch (Exception e) {
            AMLog.debug("WMIconfUtil : " + host + " not reachable : " + e.getMessage());
        }
        return -1L;
    }

    /** The conf monitor output of the JSON answer: arrays of objects become tables, the rest name=value lines. */
    public String jsontoConfData(JSONObject json, String monType, Properties props) {
        StringBuffer out = new StringBuffer();
        try {
            for (Iterator it = json.keys(); it.hasNext();) {
                String key = (String) it.next();
                Object value = json.get(key);
                if (value instanceof JSONArray) {
                    appendTable(out, key, (JSONArray) value, getDelimiter(monType, key));
                } else {
                    out.append(key).append("=").append(value).append("\n");
                }
            }
        } catch (Exception e) {
            AMLog.debug("WMIconfUtil : output of " + monType + " not converted : " + e.getMessage());
        }
        return out.toString();
    }

    private static void appendTable(StringBuffer out, String name, JSONArray rows, String delimiter) throws Exception {
        out.append("<--table ").append(name).append(" starts-->\n");
        JSONArray columns = null;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            if (columns == null) {
                columns = row.names();
                for (int c = 0; c < columns.length(); c++) {
                    out.append(c == 0 ? "" : delimiter).append(columns.getString(c));
                }
                out.append("\n");
            }
            for (int c = 0; c < columns.length(); c++) {
                out.append(c == 0 ? "" : delimiter).append(row.optString(columns.getString(c)));
            }
            out.append("\n");
        }
        out.append("<--table ").append(name).append(" ends-->\n");
    }

    /** The column delimiter the type's table is registered with in AM_SCRIPT_TABLES ("t" or none for a tab). */
    private static String getDelimiter(String monType, String table) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? AND TABLENAME=?");
            ps.setInt(1, Integer.parseInt(DBUtil.getBaseId(monType)));
            ps.setString(2, table);
            rs = ps.executeQuery();
            String delimiter = rs.next() ? rs.getString(1) : null;
            return delimiter == null || delimiter.length() == 0 || "t".equals(delimiter) ? "\t" : delimiter;
        } catch (Exception e) {
            return "\t";
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e) {
                // nothing left to release
            }
        }
    }
}
