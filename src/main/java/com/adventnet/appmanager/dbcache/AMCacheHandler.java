/*
 * Caches threshold data and related lookups. Threshold lookups go from an entity key
 * "resourceid_attributeid" through thresholdOfEntity to a profile id, and from that id through
 * thresholdProfiles to the AM_THRESHOLDCONFIG row, which setThresholdProfileinCache loads on first
 * use. cacheAMSProps fills the associations in bulk and sets isCache; later changes arrive one at
 * a time through the set, remove and delete methods. Other methods drop cached events, take
 * managed servers' alarms into the alarm cache, rewrite a key in a settings file and queue the
 * global configuration for a managed server.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.nms.eventdb.Event;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory caches of data read from the database: the threshold profile of each
 * "resourceid_attributeid" entity (AM_ATTRIBUTETHRESHOLDMAPPER, AM_THRESHOLDCONFIG), the last
 * event of each entity, the monitors under maintenance, the dependent devices of the monitor
 * groups, and the capacity planning lists.
 */
public class AMCacheHandler
{
    /** The last event of each entity. */
    public static ConcurrentHashMap<String, Event> events = new ConcurrentHashMap<String, Event>();
    public static List underMaintenanceList = new Vector();
    /**
     * Set true by cacheAMSProps even when its read fails.
     */
    public static boolean isCache = false;

    public static Properties cpuMemProps = new Properties();
    public static ArrayList allServerListCapacityPlanning = new ArrayList();
    public static ArrayList cpuServerListCapacityPlanning = new ArrayList();
    public static ArrayList memoryServerListCapacityPlanning = new ArrayList();
    public static ArrayList diskServerListCapacityPlanning = new ArrayList();
    public static String cpuStringSequence = "";
    public static ConcurrentHashMap allServersCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap linuxCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap windowsCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap aixCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap freeBSDCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap hpuxCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap macCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap novellCPUMemoryMapping = new ConcurrentHashMap();
    public static ConcurrentHashMap sunSolarisCPUMemoryMapping = new ConcurrentHashMap();

    /** Threshold profile id of each entity. */
    private static ConcurrentHashMap<String, String> thresholdOfEntity = new ConcurrentHashMap<String, String>();
    /** Columns of each threshold profile (AM_THRESHOLDCONFIG row), by profile id. */
    private static ConcurrentHashMap<String, HashMap<String, String>> thresholdProfiles = new ConcurrentHashMap<String, HashMap<String, String>>();
    /**
     * Only holds "cachedAt", the time in milliseconds of the last successful bulk read of
     * associations.
     */
    private static Properties amsProps = new Properties();

    /** The threshold profile columns of the entity ("resourceid_attributeid"), with its ID; null if none is configured. */
    public static HashMap<String, String> getThresholdConfiguration(String entity)
    {
        String id = thresholdOfEntity.get(entity);
        if (id == null)
        {
            // An entity without an association gives null without any database query.
            return null;
        }
        HashMap<String, String> profile = thresholdProfiles.get(id);
        if (profile == null)
        {
            // On a cache miss the profile is loaded; it stays null if AM_THRESHOLDCONFIG has no
            // such row, and a non-numeric id throws NumberFormatException here.
            setThresholdProfileinCache(Integer.parseInt(id));
            profile = thresholdProfiles.get(id);
        }
        return profile;
    }

    /** Associates the entity with a threshold profile. */
    public static void setThresholdconfiguration(String entity, String thresholdId)
    {
        thresholdOfEntity.put(entity, thresholdId);
    }

    public static void removeThresholdConfiguration(String entity)
    {
        thresholdOfEntity.remove(entity);
    }

    /** Drops the threshold associations of every attribute of the resource. */
    public static void removeThresholdConfigurationForResourceId(String resourceId)
    {
        // The "_" keeps resource 12 from also dropping entries such as "123_456"; only keys
        // starting with "12_" go.
        String prefix = resourceId + "_";
        for (Iterator<String> it = thresholdOfEntity.keySet().iterator(); it.hasNext();)
        {
            // Removing through the key set iterator removes the entry from the map, and concurrent
            // updates during the loop do not throw.
            if (it.next().startsWith(prefix)) it.remove();
        }
    }

    /** (Re)reads one threshold profile from AM_THRESHOLDCONFIG. */
    public static void setThresholdProfileinCache(int thresholdId)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select * from AM_THRESHOLDCONFIG where ID=?");
            try
            {
                ps.setInt(1, thresholdId);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    HashMap<String, String> profile = new HashMap<String, String>();
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++)
                    {
                        // Every column is kept under its upper-case name, NULL values included, so
                        // the profile also carries its ID.
                        profile.put(md.getColumnName(i).toUpperCase(), rs.getString(i));
                    }
                    thresholdProfiles.put(String.valueOf(thresholdId), profile);
                }
                else
                {
                    // A profile with no row is removed, so rereading a deleted profile drops its
                    // stale copy.
                    thresholdProfiles.remove(String.valueOf(thresholdId));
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
            AMLog.debug("AMCacheHandler.setThresholdProfileinCache : " + e.getMessage());
        }
    }

    /** "1" when the adaptive profile's thresholds are per cent of the baseline (AM_ADAPTIVE_THRESHOLD.PERCENTAGE), else "0". */
    private static String adaptivePercentage(int thresholdId)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select PERCENTAGE from AM_ADAPTIVE_THRESHOLD where THRESHOLDID=?");
            try
            {
                ps.setInt(1, thresholdId);
                ResultSet rs = ps.executeQuery();
                String p = rs.next() ? rs.getString(1) : null;
                rs.close();
                // A missing row or a NULL PERCENTAGE gives "0", as does any failure below.
                return p == null ? "0" : p;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            return "0";
        }
    }

    /** The critical, warning and info threshold values (and PERCENTAGE) of an adaptive threshold profile. */
    public static HashMap<String, String> getAdaptiveDetailsFromCache(Integer thresholdId)
    {
        HashMap<String, String> profile = thresholdProfiles.get(String.valueOf(thresholdId));
        if (profile == null)
        {
            setThresholdProfileinCache(thresholdId.intValue());
            profile = thresholdProfiles.get(String.valueOf(thresholdId));
        }
        HashMap<String, String> details = new HashMap<String, String>();
        // Without a profile the result carries only PERCENTAGE.
        if (profile != null)
        {
            details.put("critical", profile.get("CRITICALTHRESHOLDVALUE"));
            details.put("warning", profile.get("WARNINGTHRESHOLDVALUE"));
            details.put("info", profile.get("INFOTHRESHOLDVALUE"));
        }
        // PERCENTAGE is not cached; it is queried on every call.
        details.put("PERCENTAGE", adaptivePercentage(thresholdId.intValue()));
        return details;
    }

    /** The monitor that the monitor group depends on (AM_DEPENDENTMONITOR), or null. */
    public static Object getDependentDevice(String groupId)
    {
        return getDependentDevice(Integer.parseInt(groupId.trim()));
    }

    public static Object getDependentDevice(int groupId)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select PARENTID from AM_DEPENDENTMONITOR where CHILDID=?");
            try
            {
                ps.setInt(1, groupId);
                ResultSet rs = ps.executeQuery();
                // The PARENTID of the first matching row, as text, or null when the group has
                // none.
                Object id = rs.next() ? rs.getString(1) : null;
                rs.close();
                return id;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMCacheHandler.getDependentDevice : " + e.getMessage());
            return null;
        }
    }

    /** Reads the threshold associations and the monitors under maintenance, then marks the cache ready. */
    public void cacheAMSProps()
    {
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select ID, ATTRIBUTE, THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER");
            try
            {
                while (rs.next())
                {
                    // ID and ATTRIBUTE form the entity key, so resource 10001 with attribute 708
                    // mapped to profile 3 becomes "10001_708" to "3"; entries already cached but
                    // absent from the table are kept, since nothing is cleared first.
                    thresholdOfEntity.put(rs.getString(1) + "_" + rs.getString(2), rs.getString(3));
                }
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
            amsProps.setProperty("cachedAt", String.valueOf(System.currentTimeMillis()));
        }
        catch (Exception e)
        {
            AMLog.debug("AMCacheHandler.cacheAMSProps : " + e.getMessage());
        }
        isCache = true;
    }

    /**
     * Sets "key<delimiter>value" in a settings file: the line of the key is replaced, or (unless
     * onlyIfPresent) a line is added.
     */
    public static void updateOrInsertPropinConfFile(String filePath, String key, String value, String delimiter, boolean onlyIfPresent) throws IOException
    {
        File file = new File(filePath);
        List<String> lines = new ArrayList<String>();
        boolean found = false;
        if (file.exists())
        {
            BufferedReader r = new BufferedReader(new FileReader(file));
            try
            {
                String line;
                while ((line = r.readLine()) != null)
                {
                    // A line matches when its trimmed text starts with key plus delimiter or is
                    // the key alone: with key "a" and "=", "  a=1" matches but "ab=1" does not.
                    // Every match is replaced and loses its indentation.
                    if (line.trim().startsWith(key + delimiter) || line.trim().equals(key))
                    {
                        line = key + delimiter + value;
                        found = true;
                    }
                    lines.add(line);
                }
            }
            finally
            {
                r.close();
            }
        }
        if (!found)
        {
            // With onlyIfPresent and no match the file is left as it is, and is not created when
            // absent.
            if (onlyIfPresent) return;
            lines.add(key + delimiter + value);
        }
        // The whole file is rewritten from the list in the same order, each line ending with the
        // platform's line separator.
        FileWriter w = new FileWriter(file);
        try
        {
            for (String line : lines)
            {
                w.write(line + System.getProperty("line.separator"));
            }
        }
        finally
        {
            w.close();
        }
    }

    /** Queues the common settings (the global configuration) for the managed server. */
    public static boolean synchAllConfFilePropsToMAS(String serverId)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        try
        {
            ResultSet rs = AMConnectionPool.executeQueryStmt("select NAME, VALUE from AM_GLOBALCONFIG");
            try
            {
                while (rs.next())
                {
                    // A NAME that occurs twice keeps the value of the last row read.
                    params.put(rs.getString(1), rs.getString(2));
                }
            }
            finally
            {
                AMConnectionPool.closeStatement(rs);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMCacheHandler.synchAllConfFilePropsToMAS : " + e.getMessage());
            // On a read failure nothing is queued and false is returned.
            return false;
        }
        MASSyncUtil.addTasktoSync(params, "/AppManager/xml/SyncCommonProps", serverId, "Post", 1, 0);
        return true;
    }

    /** The columns of a threshold profile (AM_THRESHOLDCONFIG), read once. */
    public static HashMap<String, String> getThresholdProfile(String thresholdId)
    {
        // The trimmed id is both the lookup key and the id loaded on a miss; a non-numeric id
        // throws NumberFormatException.
        HashMap<String, String> profile = thresholdProfiles.get(thresholdId.trim());
        if (profile == null)
        {
            setThresholdProfileinCache(Integer.parseInt(thresholdId.trim()));
            profile = thresholdProfiles.get(thresholdId.trim());
        }
        return profile;
    }

    /** Forgets a deleted threshold profile and its associations. */
    public static void deleteThresholdProfile(String thresholdId)
    {
        thresholdProfiles.remove(thresholdId);
        // Every entity mapped to the profile is dropped too; ids are compared as exact strings, so
        // " 3" would not match "3".
        thresholdOfEntity.values().removeIf(thresholdId::equals);
    }

    /** On the admin server, takes the alarms a managed server sent (the query's ENTITY, SEVERITY, PREVIOUSSEVERITY) into the alarm cache. */
    public void refreshAlarmCacheInAdminServer(String alertQuery) throws Exception
    {
        // The query must return ENTITY, SEVERITY and PREVIOUSSEVERITY columns; each row is passed
        // with the previous severity before the current one.
        ResultSet rs = AMConnectionPool.executeQueryStmt(alertQuery);
        try
        {
            while (rs.next())
            {
                com.adventnet.appmanager.fault.AMEventRelationHandler.setAlertCache(rs.getString("ENTITY"), rs.getInt("PREVIOUSSEVERITY"), rs.getInt("SEVERITY"));
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /** Drops the cached last events of the entities the query gives, so they are read from the database again. */
    public void refreshEntityList(String entityQuery) throws Exception
    {
        // The first column of each row is taken as the entity key; a key with no cached event is
        // simply skipped, and query errors propagate to the caller after the statement is closed.
        ResultSet rs = AMConnectionPool.executeQueryStmt(entityQuery);
        try
        {
            while (rs.next())
            {
                events.remove(rs.getString(1));
            }
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }
}
