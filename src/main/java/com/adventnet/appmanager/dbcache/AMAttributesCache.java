/*
 * Keeps monitor attribute data in static maps. initialize reads the TYPE 1 and TYPE 2 attributes
 * once, triggered by the first lookup through init; the secondary maps, filled by callers, widen
 * the availability and health tests to child components. Event log rules read by id stay cached
 * until refreshEventLogCache, while the rule lists per resource, attribute ids and dependencies
 * are queried on every call. Real time values are kept per resource and attribute until removed.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of the monitor attributes (AM_ATTRIBUTES: TYPE 1 availability, TYPE 2
 * health), the attributes that depend on others (AM_ATTRIBUTESDEPENDENCY), the event log rules
 * of the resources (AM_GLOBALEVENTLOGRULES, AM_EVENTLOGRESOURCEIDMAPPER), the latest real time
 * values of attributes, and the resources that just went into maintenance or unmanaged state.
 */
public class AMAttributesCache
{
    /**
     * Hold resource ids; only removal happens here, through the synchronized methods of Vector.
     */
    public static Vector resourcesGoneIntoMaintenance = new Vector();
    public static Vector resourcesGoneIntoUnManagedState = new Vector();

    /**
     * Resource type to attribute id as text; if a type has several rows of one TYPE, the last row
     * read wins.
     */
    private static Map<String, String> availabilityIds = new ConcurrentHashMap<String, String>();
    private static Map<String, String> healthIds = new ConcurrentHashMap<String, String>();
    /**
     * The same ids as integers, for the membership tests of isAvailabilityAttribute and
     * isHealthAttribute.
     */
    private static Set<Integer> availabilityAttributes = ConcurrentHashMap.newKeySet();
    private static Set<Integer> healthAttributes = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by attribute id; the stored value is never read here, only the presence of the key is
     * tested.
     */
    private static Map<Integer, String> secondaryAvailability = new ConcurrentHashMap<Integer, String>();
    private static Map<Integer, String> secondaryHealth = new ConcurrentHashMap<Integer, String>();
    /**
     * Resource id to attribute id to a map with the keys VALUE, DISPLAYNAME and UNIT.
     */
    private static Map<Integer, Map<Integer, HashMap<String, String>>> realTimeValues = new ConcurrentHashMap<Integer, Map<Integer, HashMap<String, String>>>();
    private static Map<String, Object> exchangeRateRawValues = new ConcurrentHashMap<String, Object>();
    private static Map<String, Properties> eventLogRules = new ConcurrentHashMap<String, Properties>();
    private static Map<String, Object> wmiSettings = new ConcurrentHashMap<String, Object>();
    /**
     * Becomes true only after the whole result set is read, so a failed read is tried again by the
     * next lookup.
     */
    private static boolean initialized = false;

    /** Reads the availability and health attributes of every monitor type. */
    public static synchronized void initialize()
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID, RESOURCETYPE, TYPE from AM_ATTRIBUTES where TYPE in (1,2)");
            while (rs.next())
            {
                int id = rs.getInt(1);
                // The query only returns TYPE 1 and 2, so every other row here is a health
                // attribute.
                if (rs.getInt(3) == 1)
                {
                    availabilityAttributes.add(id);
                    availabilityIds.put(rs.getString(2), String.valueOf(id));
                }
                else
                {
                    healthAttributes.add(id);
                    healthIds.put(rs.getString(2), String.valueOf(id));
                }
            }
            // Rows read before an exception stay in the maps; a retry adds them again, which the
            // sets and put calls absorb without duplicates.
            initialized = true;
        }
        catch (Exception e)
        {
            AMLog.debug("AMAttributesCache.initialize : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private static void init()
    {
        // After one successful initialize this check skips the database; until then every lookup
        // tries to load.
        if (!initialized) initialize();
    }

    public static String getAvailabilityId(String resourceType)
    {
        init();
        return availabilityIds.get(resourceType);
    }

    public static String getHealthId(String resourceType)
    {
        init();
        return healthIds.get(resourceType);
    }

    public static boolean isAvailabilityAttribute(int attributeId)
    {
        init();
        return availabilityAttributes.contains(attributeId) || secondaryAvailability.containsKey(attributeId);
    }

    public static boolean isHealthAttribute(int attributeId)
    {
        init();
        return healthAttributes.contains(attributeId) || secondaryHealth.containsKey(attributeId);
    }

    public static boolean isHealthAttribute(String attributeId)
    {
        // The text is trimmed and parsed, so a non-numeric id throws NumberFormatException to the
        // caller.
        return isHealthAttribute(Integer.parseInt(attributeId.trim()));
    }

    /** Availability attributes of child components (not the monitor's own). */
    public static void addToSecondaryLevelAvailAttrCache(int attributeId, String value) { secondaryAvailability.put(attributeId, value); }
    public static void addToSecondaryLevelHealthAttrCache(int attributeId, String value) { secondaryHealth.put(attributeId, value); }
    public static boolean isSecondaryLevelAvailAttribute(int attributeId) { return secondaryAvailability.containsKey(attributeId); }
    public static boolean isSecondaryLevelHealthAttribute(int attributeId) { return secondaryHealth.containsKey(attributeId); }

    /**
     * Returns the first column of the first row, or null when there is no row or anything fails; a
     * null b means the query has one parameter only.
     */
    private static String queryOne(String sql, String a, String b)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                ps.setString(1, a);
                if (b != null) ps.setString(2, b);
                ResultSet rs = ps.executeQuery();
                String v = rs.next() ? rs.getString(1) : null;
                rs.close();
                return v;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMAttributesCache : " + e.getMessage());
            return null;
        }
    }

    /** The id of the attribute of that name of the monitor type. */
    public static String getAttributeId(String attributeName, String resourceType)
    {
        return queryOne("select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTE=? and RESOURCETYPE=?", attributeName, resourceType);
    }

    /** The response time attribute of the monitor type. */
    public static String getResponseTimeId(String resourceType)
    {
        // Parameters follow the placeholders: the type first, then the fixed name "ResponseTime".
        return queryOne("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?", resourceType, "ResponseTime");
    }

    /** The attributes that depend on the attribute (AM_ATTRIBUTESDEPENDENCY). */
    public static ArrayList<Integer> getResourceRealTimeValues(int attributeId)
    {
        // Not cached: each call queries AM_ATTRIBUTESDEPENDENCY, and no children or a failure give
        // an empty list.
        ArrayList<Integer> children = new ArrayList<Integer>();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID=?");
            try
            {
                ps.setInt(1, attributeId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) children.add(rs.getInt(1));
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMAttributesCache.getResourceRealTimeValues : " + e.getMessage());
        }
        return children;
    }

    /** Keeps the latest value of an attribute of a resource, for the custom messages of alarms. */
    public static void setcustomMsgAttrValues(int resourceId, int attributeId, String value, String displayName, String unit)
    {
        // computeIfAbsent creates the inner map once per resource even under concurrent calls;
        // each call then replaces the attribute's whole entry with a new map, so VALUE,
        // DISPLAYNAME and UNIT always come from the same call.
        Map<Integer, HashMap<String, String>> m = realTimeValues.computeIfAbsent(resourceId, k -> new ConcurrentHashMap<Integer, HashMap<String, String>>());
        HashMap<String, String> v = new HashMap<String, String>();
        v.put("VALUE", value);
        v.put("DISPLAYNAME", displayName);
        v.put("UNIT", unit);
        m.put(attributeId, v);
    }

    public static Map<Integer, HashMap<String, String>> getRealTimeAttrValues(int resourceId)
    {
        // Null when nothing was stored for the resource or it was removed.
        return realTimeValues.get(resourceId);
    }

    public static void removeRealTimeAttrValues(int resourceId)
    {
        realTimeValues.remove(resourceId);
    }

    /** Forgets the previous raw values that the rates of an Exchange server are computed from. */
    public static void clearExchangeRateRawValuesCache(String resourceId)
    {
        exchangeRateRawValues.remove(resourceId);
    }

    public static void removeFromProcessMaintenanceCache(String resourceId) { resourcesGoneIntoMaintenance.remove(resourceId); }
    public static void removeFromProcessUnManagedCache(String resourceId) { resourcesGoneIntoUnManagedState.remove(resourceId); }

    /** A rule of AM_GLOBALEVENTLOGRULES (column names as keys) in a list, read once. */
    public static ArrayList getEventLogRuleDetails(String ruleId)
    {
        ArrayList list = new ArrayList();
        // The list always holds exactly one Properties, empty when the rule was not found or could
        // not be read.
        list.add(getEventLogRule(ruleId));
        return list;
    }

    private static Properties getEventLogRule(String ruleId)
    {
        // A cached rule is returned as the same Properties object to every caller.
        Properties p = eventLogRules.get(ruleId);
        if (p != null) return p;
        p = new Properties();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select * from AM_GLOBALEVENTLOGRULES where RULEID=?");
            try
            {
                // A non-numeric id throws here, is caught below, and gives an empty Properties
                // that is not cached.
                ps.setInt(1, Integer.parseInt(ruleId.trim()));
                ResultSet rs = ps.executeQuery();
                if (rs.next()) fill(p, rs);
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMAttributesCache.getEventLogRuleDetails : " + e.getMessage());
            // Failures are not cached, so the next call queries again; a rule with no row, by
            // contrast, is cached as empty until refreshEventLogCache.
            return p;
        }
        eventLogRules.put(ruleId, p);
        return p;
    }

    private static void fill(Properties p, ResultSet rs) throws java.sql.SQLException
    {
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
            // NULL columns are skipped, so getProperty defaults in callers apply, such as the
            // LOGCATEGORY default in getMatchedRulesNew; keys are upper-case column names.
            if (rs.getString(i) != null) p.setProperty(md.getColumnName(i).toUpperCase(), rs.getString(i));
        }
    }

    public static void refreshEventLogCache()
    {
        eventLogRules.clear();
    }

    /**
     * The enabled event log rules of the resource: its own (AM_EVENTLOGRESOURCEIDMAPPER) and those for all monitors
     * or monitor types (RULESCOPE 0 or 1) that have an attribute of its OS type (AM_EVENTLOGATTRIBUTEMAPPING).
     */
    private static List<Properties> rulesOf(int resourceId, String osType)
    {
        List<Properties> rules = new ArrayList<Properties>();
        try
        {
            // A rule that matches both branches is still one row of AM_GLOBALEVENTLOGRULES, so it
            // is listed once.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AM_GLOBALEVENTLOGRULES.* from AM_GLOBALEVENTLOGRULES where AM_GLOBALEVENTLOGRULES.STATUS=1 and (RULEID in (select RULEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID=?)"
                    + " or (RULESCOPE in (0,1) and RULEID in (select ae.RULEID from AM_EVENTLOGATTRIBUTEMAPPING ae, AM_ATTRIBUTES att where ae.ATTRIBUTEID=att.ATTRIBUTEID and att.RESOURCETYPE=?)))");
            try
            {
                ps.setInt(1, resourceId);
                // With a null osType, as getWindowsClusterRules passes, the second branch compares
                // RESOURCETYPE with NULL and matches nothing, so only the rules mapped to the
                // resource itself come back.
                ps.setString(2, osType);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    Properties p = new Properties();
                    fill(p, rs);
                    rules.add(p);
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
            AMLog.debug("AMAttributesCache : event log rules of " + resourceId + " : " + e.getMessage());
        }
        return rules;
    }

    /**
     * The event log rules of the resource: [0] the rules by log (LOGCATEGORY, lower case), [1] a match count
     * (0) by rule id.
     */
    public static ArrayList getMatchedRulesNew(int resourceId, String osType)
    {
        HashMap<String, ArrayList> byLog = new HashMap<String, ArrayList>();
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        for (Properties rule : rulesOf(resourceId, osType))
        {
            // A rule without LOGCATEGORY is filed under "application"; lower-casing and trimming
            // join variants, so "Security " and "security" share one list.
            String log = rule.getProperty("LOGCATEGORY", "Application").toLowerCase().trim();
            ArrayList list = byLog.get(log);
            if (list == null)
            {
                list = new ArrayList();
                byLog.put(log, list);
            }
            list.add(rule);
            // Every count starts at 0, keyed by RULEID; a repeated id just resets its count to 0.
            counts.put(rule.getProperty("RULEID"), Integer.valueOf(0));
        }
        // Callers rely on the positions: index 0 holds the rules by log, index 1 the counts.
        ArrayList result = new ArrayList();
        result.add(byLog);
        result.add(counts);
        return result;
    }

    /** The event log rules of a Windows cluster resource, as getMatchedRulesNew gives them. */
    public static ArrayList getWindowsClusterRules(int clusterResourceId)
    {
        // Same grouping as getMatchedRulesNew, with a null OS type so that only the cluster's own
        // mapped rules are found.
        return getMatchedRulesNew(clusterResourceId, null);
    }

    /** WMI settings of the WMI based monitor types, as their files give them. */
    public static void setWMIClassAttributes(String key, Object columns) { wmiSettings.put("attributes#" + key, columns); }
    /**
     * The prefixes let the four kinds of settings share one map without their keys colliding.
     */
    public static void setWMIQueryClassDetails(String type, Object details) { wmiSettings.put("query#" + type, details); }
    public static void setWMIPropValueConversion(String type, Object conversion) { wmiSettings.put("conversion#" + type, conversion); }
    public static void setWMIClassConditions(String type, Object conditions) { wmiSettings.put("conditions#" + type, conditions); }
}
