/* Stores the host attributes parsed apart from the host's entities (HostAttrbOutputParser) as the host's
 * configuration values (AM_HOST_CONFIG_INFO through DBUtil), named <attribute>-<core or disk>[-<value>]; only the
 * names that the configuration attributes define are kept. */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

public class HostAttrbOutputProcess {

    public static void update(int resourceId, String osType, String resourceName, String attribute, HashMap values, String dcTime) {
        HashMap config = new HashMap();
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() instanceof Map) {
                for (Iterator v = ((Map) e.getValue()).entrySet().iterator(); v.hasNext();) {
                    Map.Entry inner = (Map.Entry) v.next();
                    config.put(attribute + "-" + e.getKey() + "-" + inner.getKey(), String.valueOf(inner.getValue()));
                }
            } else {
                config.put(attribute + "-" + e.getKey(), String.valueOf(e.getValue()));
            }
        }
        store(resourceId, config, parseTime(dcTime));
        AMLog.debug("HostAttrbOutputProcess : " + resourceName + " " + attribute + " : " + config);
    }

    /** The uptime text of the poll, as configuration value System_Uptime. */
    public static void updateServerUptime(int resourceId, long dcTime, String uptime) {
        if (uptime == null || uptime.trim().length() == 0) {
            return;
        }
        HashMap config = new HashMap();
        config.put("System_Uptime", uptime.trim());
        store(resourceId, config, dcTime);
    }

    private static void store(int resourceId, HashMap config, long time) {
        HashMap byResource = new HashMap();
        byResource.put(String.valueOf(resourceId), config);
        DBUtil.insertHostConfigurationDetails(byResource, time);
    }

    private static long parseTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
