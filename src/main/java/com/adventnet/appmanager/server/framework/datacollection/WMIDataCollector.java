package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.util.WMIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * WMI queries of the Windows collectors, run through WMIUtil's cscript execution (which answers
 * with "ErrorMsg" when the server is not on Windows). A query's script output is two banner lines,
 * the column header, then one tab separated line per WMI object.
 */
public class WMIDataCollector extends WMIUtil {

    private Hashtable run(String host, String user, String password, String query, Vector args, String script) {
        Hashtable commands = new Hashtable();
        commands.put(query, "");
        return executeCommands(host, user, password, commands, args == null ? new Vector() : args, script);
    }

    /** The objects of the query's output, one Properties of column to value each. */
    private List<Properties> rows(Hashtable output, String query) {
        List<Properties> rows = new ArrayList<Properties>();
        Vector lines = (Vector) output.get(query);
        for (int i = 3; lines != null && i < lines.size(); i++) {
            rows.add(convertToPropsWithTab((String) lines.get(2), (String) lines.get(i)));
        }
        return rows;
    }

    public Properties getData(String host, String user, String password, String query, Vector args, String script) {
        Hashtable output = run(host, user, password, query, args, script);
        Properties result = new Properties();
        if (output.get("ErrorMsg") != null) {
            result.put("ErrorMsg", output.get("ErrorMsg"));
        } else {
            List<Properties> rows = rows(output, query);
            if (!rows.isEmpty()) {
                result.putAll(rows.get(0));
            }
        }
        return result;
    }

    public Properties getData(String host, String user, String password, String query, Vector args, String script, boolean firstRowOnly) {
        return getData(host, user, password, query, args, script);
    }

    /** The key=value lines the file or directory script prints for the path. */
    public Hashtable getFileData(String host, String user, String password, String path, Vector args, String script) {
        Hashtable output = run(host, user, password, path, args, script);
        if (output.get("ErrorMsg") != null) {
            return output;
        }
        Hashtable result = new Hashtable();
        Vector lines = (Vector) output.get(path);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String line = (String) lines.get(i);
            int eq = line.indexOf('=');
            if (eq > 0) {
                result.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return result;
    }

    /** The objects of the query by their Name (web sites, application pools). */
    public Hashtable getIISData(String host, String user, String password, String query, Vector args, String script) {
        Hashtable output = run(host, user, password, query, args, script);
        if (output.get("ErrorMsg") != null) {
            return output;
        }
        Hashtable result = new Hashtable();
        for (Properties row : rows(output, query)) {
            result.put(row.getProperty("Name", String.valueOf(result.size())), row);
        }
        return result;
    }

    /**
     * Runs the query on the host of props (HostName, UserName, Password) and returns "toappend":
     * one "attribute=value" line for each attribute of the first object that attributes names.
     */
    public HashMap getValuesForList(String query, Properties props, Hashtable attributes, String script) {
        Hashtable output = run(props.getProperty("HostName"), props.getProperty("UserName", ""), props.getProperty("Password", ""), query, new Vector(), script);
        HashMap result = new HashMap();
        if (output.get("ErrorMsg") != null) {
            result.put("ErrorMsg", output.get("ErrorMsg"));
            return result;
        }
        List<Properties> rows = rows(output, query);
        StringBuffer toappend = new StringBuffer();
        for (Iterator it = attributes.keySet().iterator(); rows.size() > 0 && it.hasNext();) {
            String attribute = (String) it.next();
            if (rows.get(0).getProperty(attribute) != null) {
                toappend.append(attribute).append('=').append(rows.get(0).getProperty(attribute)).append('\n');
            }
        }
        result.put("toappend", toappend.toString());
        return result;
    }

    public HashMap getValuesForList(String query, Properties props, Hashtable attributes) {
        return getValuesForList(query, props, attributes, "wmiget.vbs");
    }

    /** Like getValuesForList for every object: one line per object with the attributes in order. */
    public HashMap getTableValuesForList(String query, Properties props, Hashtable attributes, ArrayList attrsInOrder) {
        Hashtable output = run(props.getProperty("HostName"), props.getProperty("UserName", ""), props.getProperty("Password", ""), query, new Vector(), "wmiget.vbs");
        HashMap result = new HashMap();
        if (output.get("ErrorMsg") != null) {
            result.put("ErrorMsg", output.get("ErrorMsg"));
            return result;
        }
        StringBuffer toappend = new StringBuffer();
        for (Properties row : rows(output, query)) {
            for (int i = 0; i < attrsInOrder.size(); i++) {
                toappend.append(i == 0 ? "" : "\t").append(row.getProperty((String) attrsInOrder.get(i), "-"));
            }
            toappend.append('\n');
        }
        result.put("toappend", toappend.toString());
        return result;
    }
}
