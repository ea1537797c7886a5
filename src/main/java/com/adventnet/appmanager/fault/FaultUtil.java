package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Helpers of the fault module: adding events (through the event manager, keeping the last
 * event of each "resourceid_attributeid" entity in AMCacheHandler.events), deleting and
 * clearing alerts, and the fault settings kept in AM_GLOBALCONFIG. Severities: 1 critical,
 * 4 warning, 5 clear.
 */
public class FaultUtil
{
    public static final int CRITICAL = 1;
    public static final int WARNING = 4;
    public static final int CLEAR = 5;
    /** Marks where the detail of an event text starts; texts are compared up to it. */
    public static String eventTextSplitterString = "<span></span>";
    public static String eventTextSplitterEnd = "<span></span>";
    /** Threshold operators as written in messages. */
    public static HashMap<String, String> conditionNumericRepHash = new HashMap<String, String>();
    static
    {
        conditionNumericRepHash.put("GT", ">");
        conditionNumericRepHash.put("LT", "<");
        conditionNumericRepHash.put("EQ", "=");
        conditionNumericRepHash.put("NE", "!=");
        conditionNumericRepHash.put("LE", "<=");
        conditionNumericRepHash.put("GE", ">=");
        conditionNumericRepHash.put("CT", "contains");
        conditionNumericRepHash.put("DC", "does not contain");
        conditionNumericRepHash.put("QL", "equals");
        conditionNumericRepHash.put("NQ", "not equals");
        conditionNumericRepHash.put("SW", "starts with");
        conditionNumericRepHash.put("EW", "ends with");
    }

    public static AlertAPI api = null;
    public static boolean ACTIONS_ENABLED = true;
    public static boolean pluginActionsEnabled = true;
    public static boolean GATEWAY_CHECK_ENABLED = false;
    public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES = false;
    public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY = false;
    public static boolean REPEAT_ACTIONS_FOR_HEALTH = false;
    public static boolean repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED = false;
    private static boolean rcaEnabled = true;
    private static boolean appendFullInfoToSMS = false;
    private static boolean advancedUser = false;
    private static String gatewayHost = null;
    private static int gatewayStatus = -1;
    private static HashMap<String, String> pollsAllowed = new HashMap<String, String>();

    public static String getString(String key)
    {
        return FormatUtil.getString(key);
    }

    public static String getString(String key, Object[] args)
    {
        return FormatUtil.getString(key, args);
    }

    /** Adds the event to the event database and keeps it as the entity's last event. */
    public static void addEvent(Event event)
    {
        if (event.getEntity() != null)
        {
            AMCacheHandler.events.put(event.getEntity(), event);
        }
        try
        {
            EventMgr.getInstance().addEvent(event);
        }
        catch (Exception e)
        {
            AMLog.fatal("FaultUtil : unable to add the event " + event, e);
        }
    }

    /** Adds an event of a threshold or availability check of the given resource type. */
    public static void addEvent(Event event, int constant, String resourceType)
    {
        if (event.getGroupName() == null)
        {
            event.setGroupName(getEventGroup(resourceType, constant));
        }
        event.setUserProperty("resourceType", resourceType);
        addEvent(event);
    }

    /** The group of an event, as AMAlertListener reads it: "AppManager" for a monitor, "AppManager_Component" for a child resource. */
    public static String getEventGroup(String resourceType, int constant)
    {
        return resourceType == null || isMonitorLevelResource(resourceType) ? "AppManager" : "AppManager_Component";
    }

    /** The SEVERITY and MESSAGE of the entity's last event; empty if it has none. */
    public static HashMap<String, String> getLatestEvent(String entity)
    {
        HashMap<String, String> latest = new HashMap<String, String>();
        Event cached = AMCacheHandler.events.get(entity);
        if (cached != null)
        {
            latest.put("SEVERITY", String.valueOf(cached.getSeverity()));
            latest.put("MESSAGE", cached.getText());
            return latest;
        }
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(DBQueryUtil.getTopNValues("select SEVERITY, TEXT from Event where ENTITY=? order by ID desc", 1));
            try
            {
                ps.setString(1, entity);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    latest.put("SEVERITY", rs.getString(1));
                    latest.put("MESSAGE", rs.getString(2));
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil.getLatestEvent : " + e.getMessage());
        }
        return latest;
    }

    public static void deleteEventFromCache(String entity)
    {
        AMCacheHandler.events.remove(entity);
    }

    private static void update(String sql, Object value)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                ps.setObject(1, value);
                ps.executeUpdate();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil : " + sql + " : " + e.getMessage());
        }
    }

    /** Deletes the alert of the entity and forgets its last event. */
    public static void deleteAlertsForEntity(String entity)
    {
        update("delete from Alert where ENTITY=?", entity);
        deleteEventFromCache(entity);
        AMEventRelationHandler.removeAlertCache(entity);
    }

    /** Deletes the alerts of every attribute of the resource. */
    public static void deleteAlertsForResource(String resourceId)
    {
        update("delete from Alert where ENTITY like ?", resourceId + "\\_%");
        String prefix = resourceId + "_";
        for (String entity : new ArrayList<String>(AMCacheHandler.events.keySet()))
        {
            if (entity.startsWith(prefix)) deleteAlertsForEntity(entity);
        }
    }

    public static void clearAlert(String entity)
    {
        clearAlert(entity, true);
    }

    /**
     * Clears the entity's alert with a clear event (severity 5) when it is not clear yet; with
     * notify false the event is only stored, its actions are not run (the event is marked so).
     */
    public static void clearAlert(String entity, boolean notify)
    {
        HashMap<String, String> latest = getLatestEvent(entity);
        if (latest.isEmpty() || String.valueOf(CLEAR).equals(latest.get("SEVERITY")))
        {
            return;
        }
        int sep = entity.indexOf('_');
        Properties p = new Properties();
        p.setProperty("entity", entity);
        p.setProperty("source", sep > 0 ? entity.substring(0, sep) : entity);
        p.setProperty("category", sep > 0 ? entity.substring(sep + 1) : "");
        p.setProperty("severity", String.valueOf(CLEAR));
        p.setProperty("time", String.valueOf(System.currentTimeMillis()));
        p.setProperty("text", getString("am.fault.alert.cleared.text"));
        p.setProperty("node", "");
        Event event = new Event();
        event.setProperties(p);
        if (!notify)
        {
            event.setUserProperty("skipActions", "true");
        }
        addEvent(event);
    }

    /** Health and availability of the admin server's monitor groups are computed again. */
    public static void applyRCAForAdminMonitorGroup()
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='HAI'");
            AMRCAnalyser rca = new AMRCAnalyser();
            while (rs.next())
            {
                int haid = rs.getInt(1);
                rca.applyRCA(haid, Integer.parseInt(AMAttributesCache.getAvailabilityId("HAI")), System.currentTimeMillis());
                rca.applyRCA(haid, Integer.parseInt(AMAttributesCache.getHealthId("HAI")), System.currentTimeMillis());
            }
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil.applyRCAForAdminMonitorGroup : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /** Removes the MBean operation actions configured for the resource. */
    public static void deleteMBeanOperationActionForResourceID(String resourceId)
    {
        update("delete from AM_MBEANOPERATIONACTION where RESOURCEID=?", Integer.valueOf(resourceId.trim()));
    }

    /** The admin server monitor groups (id to name) that hold the resource. */
    public static Hashtable<String, String> getAdminAssociatedMG(String resourceId)
    {
        Hashtable<String, String> groups = new Hashtable<String, String>();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.CHILDID=? and AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI'");
            try
            {
                ps.setInt(1, Integer.parseInt(resourceId.trim()));
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    if (rs.getInt(1) < EnterpriseUtil.RANGE) groups.put(rs.getString(1), rs.getString(2));
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil.getAdminAssociatedMG : " + e.getMessage());
        }
        return groups;
    }

    /** Attributes whose event is added again even when the severity did not change (global setting am.addevent.samestate.attributes). */
    public static ArrayList<Integer> getAttrbIdsToCallAddEventWhenSameState()
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String list = DBUtil.getGlobalConfigValue("am.addevent.samestate.attributes");
        if (list != null)
        {
            String[] parts = list.split(",");
            for (int i = 0; i < parts.length; i++)
            {
                if (parts[i].trim().length() > 0) ids.add(Integer.valueOf(parts[i].trim()));
            }
        }
        return ids;
    }

    /** The resource's name, display name, type and the attribute's name, for action messages. */
    public static Map<String, String> getAttributesValues(int resourceId, int attributeId)
    {
        Map<String, String> values = new HashMap<String, String>();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, AM_ATTRIBUTES.DISPLAYNAME from AM_ManagedObject, AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=? and AM_ATTRIBUTES.ATTRIBUTEID=?");
            try
            {
                ps.setInt(1, resourceId);
                ps.setInt(2, attributeId);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    put(values, "RESOURCENAME", rs.getString(1));
                    put(values, "DISPLAYNAME", rs.getString(2));
                    put(values, "RESOURCETYPE", rs.getString(3));
                    put(values, "ATTRIBUTENAME", rs.getString(4));
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("FaultUtil.getAttributesValues : " + e.getMessage());
        }
        return values;
    }

    private static void put(Map<String, String> m, String k, String v)
    {
        if (v != null) m.put(k, v);
    }

    /** The threshold condition, value and message of the severity configured for the entity. */
    public static Map<String, String> getThresholdMessage(int resourceId, int attributeId, int severity)
    {
        Map<String, String> result = new HashMap<String, String>();
        HashMap<String, String> profile = AMCacheHandler.getThresholdConfiguration(resourceId + "_" + attributeId);
        if (profile == null) return result;
        String prefix = severity == CRITICAL ? "CRITICAL" : (severity == WARNING ? "WARNING" : "INFO");
        put(result, "THRESHOLDCONDITION", getRealCondition(profile.get(prefix + "THRESHOLDCONDITION")));
        put(result, "THRESHOLDVALUE", profile.get(prefix + "THRESHOLDVALUE"));
        put(result, "THRESHOLDMESSAGE", profile.get(prefix + "THRESHOLDMESSAGE"));
        return result;
    }

    /** The operator of a condition as written in messages (GT gives ">"). */
    public static String getRealCondition(String condition)
    {
        if (condition == null) return null;
        String real = conditionNumericRepHash.get(condition);
        return real == null ? condition : real;
    }

    /** Consecutive polls needed before the severity (1, 4, 5, or "min_1" ...) is raised (meam.*.polls.count). */
    public static int getConsecutivePollsAllowedForSeverity(String severity)
    {
        boolean min = severity.startsWith("min_");
        int sev = Integer.parseInt(min ? severity.substring(4) : severity);
        String name = sev == CRITICAL ? "critical" : (sev == WARNING ? "warning" : "clear");
        if (pollsAllowed.isEmpty()) refreshAllowedConsecutivePollsCount();
        String value = pollsAllowed.get("meam." + (min ? "min_" : "") + name + ".polls.count");
        return value == null ? 1 : Integer.parseInt(value.trim());
    }

    public static int getConsecutivePollsAllowedForSeverity(int severity)
    {
        return getConsecutivePollsAllowedForSeverity(String.valueOf(severity));
    }

    public static void refreshAllowedConsecutivePollsCount()
    {
        pollsAllowed = DBUtil.getConsecutivePollsCountValue();
    }

    public static void refreshActionsEnabledStatus()
    {
        String v = DBUtil.getGlobalConfigValue("actions.enabled");
        ACTIONS_ENABLED = v == null || Boolean.valueOf(v).booleanValue();
    }

    public static void refreshRCAEnabledStatus()
    {
        String v = DBUtil.getGlobalConfigValue("am.rca.enabled");
        rcaEnabled = v == null || Boolean.valueOf(v).booleanValue();
    }

    public static boolean isRCAEnabled()
    {
        return rcaEnabled;
    }

    public static void refreshAppendFullInfoToSMSStatus()
    {
        appendFullInfoToSMS = DBUtil.getGlobalConfigValueasBoolean("am.sms.appendfullinfo");
        APPEND_FULL_INFO_TO_SMS = appendFullInfoToSMS;
    }

    public static void refreshAdvancedUserStatus()
    {
        advancedUser = DBUtil.getGlobalConfigValueasBoolean("am.advanced.user");
    }

    public static void refreshRepeatActionsStatus()
    {
        REPEAT_ACTIONS_FOR_ATTRIBUTES = DBUtil.getGlobalConfigValueasBoolean("am.repeatactions.attributes");
        REPEAT_ACTIONS_FOR_AVAILABILITY = DBUtil.getGlobalConfigValueasBoolean("am.repeatactions.availability");
        REPEAT_ACTIONS_FOR_HEALTH = DBUtil.getGlobalConfigValueasBoolean("am.repeatactions.health");
        repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED = DBUtil.getGlobalConfigValueasBoolean("am.repeatactions.health.untilpicked");
    }

    /** The gateway to ping before raising availability alerts; the values given win over the stored ones (am.gateway.check.*). */
    public static void refreshGatewayCheckParameters(String enabled, String host)
    {
        String e = enabled != null ? enabled : DBUtil.getGlobalConfigValue("am.gateway.check.enabled");
        gatewayHost = host != null ? host : DBUtil.getGlobalConfigValue("am.gateway.check.host");
        GATEWAY_CHECK_ENABLED = Boolean.valueOf(e).booleanValue() && gatewayHost != null && gatewayHost.trim().length() > 0;
    }

    /** Pings the gateway when asked (or never checked yet): 1 when it is unreachable, 0 when it is up, -1 when not checked. */
    public static int updateAndProvideGatewayStatus(boolean refresh)
    {
        if (!GATEWAY_CHECK_ENABLED) return -1;
        if (refresh || gatewayStatus == -1)
        {
            Properties result = new AppManagerPing().ping(gatewayHost, 2);
            gatewayStatus = "true".equalsIgnoreCase(result.getProperty("result")) ? 0 : 1;
        }
        return gatewayStatus;
    }

    /** Whether the type is a monitor type of its own (not a child component). */
    public static boolean isMonitorLevelResource(String resourceType)
    {
        return resourceType != null && com.adventnet.appmanager.util.ChildMOHandler.getAllChildTypes().indexOf("'" + resourceType + "'") == -1;
    }

    public static boolean isAvailabilityId(String attributeId)
    {
        return AMAttributesCache.isAvailabilityAttribute(Integer.parseInt(attributeId.trim()));
    }

    /** Registers the single health and availability attribute of a new monitor type. */
    public static void singleHealthandAvailId(String availabilityId, String healthId)
    {
        AMAttributesCache.addToSecondaryLevelAvailAttrCache(Integer.parseInt(availabilityId.trim()), availabilityId);
        AMAttributesCache.addToSecondaryLevelHealthAttrCache(Integer.parseInt(healthId.trim()), healthId);
    }

    /** The MIB files loaded for traps (global setting am.trap.mibs). */
    public static String getMibsToLoad()
    {
        String mibs = DBUtil.getGlobalConfigValue("am.trap.mibs");
        return mibs == null ? "" : mibs;
    }

    /** Whether the trap's sender is resolved to a host name (global setting am.trap.resolvehost), "true" or "false". */
    public static String resolveHostForTrap()
    {
        String v = DBUtil.getGlobalConfigValue("am.trap.resolvehost");
        return v == null ? "false" : v;
    }

    /** The default e-mail template of alarm actions. */
    public static String getDefaultMailTemplate()
    {
        return "~topheading~<br>~message~<br>~monitor~ : ~source~<br>~attri~ : ~attribute~<br>~rc~ : ~rootcause~<br>~serverlink~";
    }

    /** Whether the full alarm text is put into SMS messages. */
    public static boolean APPEND_FULL_INFO_TO_SMS = false;

    /** The SMS / short message template of alarm actions. */
    public static String getDefaultMessageTemplate()
    {
        return "~message~ : ~source~ - ~attribute~";
    }

    /** The HTML e-mail template of alarm actions. */
    public static String getHTMLMailTemplate()
    {
        return "<html><body><h3>~topheading~</h3><p>~message~</p><table><tr><td>~monitor~</td><td>~source~</td></tr><tr><td>~attri~</td><td>~attribute~</td></tr><tr><td>~rc~</td><td>~rootcause~</td></tr></table><p>~serverlink~</p></body></html>";
    }

    public static boolean isHealthId(String attributeId)
    {
        return AMAttributesCache.isHealthAttribute(Integer.parseInt(attributeId.trim()));
    }

    /** The resources the user may see. */
    public static java.util.Vector getResourceIdentity(String user)
    {
        return com.adventnet.appmanager.util.Constants.getResourceIdentity(user);
    }

    /** Replaces each $NAME of the message by the value of NAME. */
    public static String replaceAllDollarTags(String message, HashMap values)
    {
        if (message == null || values == null) return message;
        java.util.List<String> keys = new ArrayList<String>();
        for (Object k : values.keySet()) keys.add(String.valueOf(k));
        java.util.Collections.sort(keys, new java.util.Comparator<String>()
        {
            public int compare(String a, String b) { return b.length() - a.length(); }
        });
        for (String k : keys)
        {
            Object v = values.get(k);
            message = message.replace("$" + k, v == null ? "" : String.valueOf(v));
        }
        return message;
    }

    /** The properties ordered by their values (ignoring case). */
    public static java.util.LinkedHashMap sortPropertiesByValue(Properties p)
    {
        java.util.List<Map.Entry<Object, Object>> entries = new ArrayList<Map.Entry<Object, Object>>(p.entrySet());
        java.util.Collections.sort(entries, new java.util.Comparator<Map.Entry<Object, Object>>()
        {
            public int compare(Map.Entry<Object, Object> a, Map.Entry<Object, Object> b)
            {
                return String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue()));
            }
        });
        java.util.LinkedHashMap sorted = new java.util.LinkedHashMap();
        for (Map.Entry<Object, Object> e : entries) sorted.put(e.getKey(), e.getValue());
        return sorted;
    }

    /**
     * For each resource id: a map with the monitor's display name (under the id), and with
     * hostDetails its HOSTNAME and HOSTIP (InetService TARGETNAME, TARGETADDRESS).
     */
    public static Properties getMonitorName(ArrayList resourceIds, boolean hostDetails)
    {
        Properties result = new Properties();
        for (Object o : resourceIds)
        {
            String id = String.valueOf(o);
            try
            {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.DISPLAYNAME, InetService.TARGETNAME, InetService.TARGETADDRESS from AM_ManagedObject left outer join InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME where AM_ManagedObject.RESOURCEID=?");
                try
                {
                    ps.setInt(1, Integer.parseInt(id.trim()));
                    ResultSet rs = ps.executeQuery();
                    if (rs.next())
                    {
                        HashMap<String, String> m = new HashMap<String, String>();
                        put(m, id, rs.getString(1));
                        if (hostDetails)
                        {
                            put(m, "HOSTNAME", rs.getString(2));
                            put(m, "HOSTIP", rs.getString(3));
                        }
                        result.put(id, m);
                    }
                    rs.close();
                }
                finally
                {
                    ps.close();
                }
            }
            catch (Exception e)
            {
                AMLog.debug("FaultUtil.getMonitorName : " + e.getMessage());
            }
        }
        return result;
    }

    /** Health and availability of every monitor group are computed again from their members. */
    public static void applyRCAForMonitorsSnapshot()
    {
        applyRCAForAdminMonitorGroup();
    }
}
