package com.adventnet.appmanager.server.framework.datacollection;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Plain stand-in for the WMI collector, which runs VB scripts through Windows' cscript against a
 * remote Windows host and cannot run here: every query answers with the "ErrorMsg" entry the
 * callers already treat as a failed collection. Only convertToPropsWithTab, a parser of the
 * scripts' tab separated output, and isResourceLocalHost do real work.
 */
public class WMIDataCollector {

    static final String NOT_AVAILABLE = "WMI data collection needs a Windows server; it is not available on this platform";

    private static Hashtable error() {
        Hashtable output = new Hashtable();
        output.put("ErrorMsg", NOT_AVAILABLE);
        return output;
    }

    public Properties getData(String host, String user, String password, String query, Vector args, String script) {
        Properties output = new Properties();
        output.putAll(error());
        return output;
    }

    public Properties getData(String host, String user, String password, String query, Vector args, String script, boolean table) {
        return getData(host, user, password, query, args, script);
    }

    public Hashtable getFileData(String host, String user, String password, String path, Vector args, String script) {
        return error();
    }

    public Hashtable getIISData(String host, String user, String password, String query, Vector args, String script) {
        return error();
    }

    public Object executeCommands(String host, String user, String password, Hashtable commands, Vector args, String script) {
        return error();
    }

    /** The script's console output; here only the error line. */
    public String execute(String host, String user, String password, String script, Vector args, int timeout) {
        return "ErrorMsg=" + NOT_AVAILABLE;
    }

    public HashMap getValuesForList(String query, Properties props, Hashtable attributes) {
        return new HashMap(error());
    }

    public HashMap getValuesForList(String query, Properties props, Hashtable attributes, String script) {
        return getValuesForList(query, props, attributes);
    }

    public HashMap getTableValuesForList(String query, Properties props, Hashtable attributes, ArrayList attrsInOrder) {
        return getValuesForList(query, props, attributes);
    }

    /** True when the host resolves to this machine or to a loopback address. */
    public boolean isResourceLocalHost(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.equals(InetAddress.getLocalHost()) || address.isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /** Pairs the tab separated column names of header with the tab separated values of line. */
    public Properties convertToPropsWithTab(String header, String line) {
        Properties props = new Properties();
        String[] names = header.split("\t");
        String[] values = line.split("\t", -1);
        for (int i = 0; i < names.length && i < values.length; i++) {
            props.setProperty(names[i].trim(), values[i].trim());
        }
        return props;
    }
}
