package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.nms.alertdb.Alert;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings of the AlarmsOne alert service integration (global settings am.alarmsone.url,
 * am.alarmsone.apikey, am.alarmsone.enabled) and the JSON form of the alerts sent to it.
 */
public class AlarmsOneUtil
{
    private static final Map<String, String> details = new ConcurrentHashMap<String, String>();

    /** Reads the integration settings; true when it is enabled. */
    public static boolean addAlarmsOneInfoToMap()
    {
        put("url", DBUtil.getGlobalConfigValue("am.alarmsone.url"));
        put("apikey", DBUtil.getGlobalConfigValue("am.alarmsone.apikey"));
        put("enabled", DBUtil.getGlobalConfigValue("am.alarmsone.enabled"));
        return isAlarmsOneEnabled();
    }

    private static void put(String k, String v)
    {
        if (v == null) details.remove(k);
        else details.put(k, v);
    }

    public static Map<String, String> getAlarmsOneDetailsMap()
    {
        return details;
    }

    public static boolean isAlarmsOneEnabled()
    {
        return "true".equalsIgnoreCase(details.get("enabled")) && details.get("url") != null;
    }

    /** The alert as the AlarmsOne service takes it. */
    public static JSONObject constructAPMAlertDetails(Alert alert)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("ID", alert.getId());
            json.put("ENTITY", alert.getEntity());
            json.put("SOURCE", alert.getSource());
            json.put("CATEGORY", alert.getCategory());
            json.put("SEVERITY", alert.getSeverity());
            json.put("STATUS", alert.getSeverity() == 1 ? "critical" : (alert.getSeverity() == 4 ? "warning" : "clear"));
            json.put("MESSAGE", alert.getMessage());
            json.put("MODTIME", String.valueOf(alert.getModTime()));
        }
        catch (Exception e)
        {
            AMLog.writeToAlarmsOne("AlarmsOneUtil : constructAPMAlertDetails() | " + e.getMessage());
        }
        return json;
    }

    /** Takes every queued alert into one array; their ids go into alertIds. */
    public static JSONArray constructJsonArrayForBulkAlerts(ConcurrentLinkedQueue<JSONObject> queue, Vector<Long> alertIds)
    {
        JSONArray array = new JSONArray();
        JSONObject json;
        while ((json = queue.poll()) != null)
        {
            array.put(json);
            alertIds.add(Long.valueOf(json.optLong("ID")));
        }
        return array;
    }

    /** Tells the managed servers that the integration was added (1) or removed. */
    public static void updateAlarmsOneInAllManagedServers(int status, String serverId)
    {
        HashMap<String, String> params = new HashMap<String, String>(details);
        params.put("status", String.valueOf(status));
        MASSyncUtil.addTasktoSync(params, "/AppManager/xml/SyncAlarmsOne", serverId, "Post", 3, 0);
    }
}
