package com.calvodex.eum.windowscluster.datacollection;

import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in: a Windows failover cluster is read through WMI, which only a Windows collector can
 * call. Here the poll reports the cluster unavailable with that reason.
 */
public class WindowsClusterEUMDataCollector {

    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("script_availability", "1");
        result.put("script_message", "WMI is not available on this platform");
        return result;
    }
}
