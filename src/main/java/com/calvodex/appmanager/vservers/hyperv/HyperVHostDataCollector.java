package com.calvodex.appmanager.vservers.hyperv;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;

/** WMI reads of a Hyper-V host, and the count of polls each of its virtual machines has been missing. */
public class HyperVHostDataCollector {

    /** VM resource id to the number of consecutive polls it was not found on its host. */
    public static Hashtable missingVMsHash = new Hashtable();

    /**
     * Runs the WMI query on the host of props (HostName, UserName, Password) and returns each
     * WMI property named in attributes under its mapped name.
     */
    public HashMap getValuesForList(String query, Properties props, Hashtable attributes, String script) {
        HashMap result = new HashMap();
        Vector names = new Vector(attributes.keySet());
        Properties output = new WMIDataCollector().getData(props.getProperty("HostName"), props.getProperty("UserName"),
                props.getProperty("Password"), query, names, script);
        if (output == null) {
            return result;
        }
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object v = output.get(e.getKey());
            if (v != null) {
                result.put(e.getValue(), v);
            }
        }
        if (output.get("ErrorMsg") != null) {
            result.put("ErrorMsg", output.get("ErrorMsg"));
        }
        return result;
    }
}
