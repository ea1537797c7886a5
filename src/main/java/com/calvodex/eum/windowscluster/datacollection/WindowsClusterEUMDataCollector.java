package com.calvodex.eum.windowscluster.datacollection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import com.me.apm.server.cluster.windows.datacollection.WinClusterDCExecutor;

/** One poll of a Windows cluster through its executor: availability and, when the executor can't reach the cluster, its reason. */
public class WindowsClusterEUMDataCollector {

    private WinClusterDCExecutor executor;

    public void setDataCollectionExecutor(WinClusterDCExecutor executor) {
        this.executor = executor;
    }

    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        Hashtable check = executor.checkAuthentication(props);
        if (check != null && check.get("ErrorMsg") != null) {
            result.put("script_availability", "1");
            result.put("script_message", String.valueOf(check.get("ErrorMsg")));
        } else {
            result.put("script_availability", executor.isDataCollected() ? "0" : "1");
        }
        return result;
    }
}
