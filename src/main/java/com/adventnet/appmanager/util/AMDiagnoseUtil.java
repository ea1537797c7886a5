/*
 * Keeps diagnostic figures of the running server for the whole process. Server start time,
 * archiving and clean-up times, the last WebLogic collection and last alert times are static
 * fields that each setter overwrites. The last data collection time of each resource is held in a
 * concurrent map on the single instance, keyed by resource id, or by id and component joined with
 * "_". A concurrent set collects the ids of attributes whose alarm could not be raised.
 */
package com.adventnet.appmanager.util;

import java.util.concurrent.ConcurrentHashMap;

/** Diagnostic figures of the running server: start time, last archiving and clean up, and the last data collection time of each resource. */
public class AMDiagnoseUtil
{
    private static final AMDiagnoseUtil instance = new AMDiagnoseUtil();
    /**
     * Taken when the class loads, so it is the load time unless setServerStartTime overwrites it.
     */
    private static long serverStartTime = System.currentTimeMillis();
    private static long lastArchivedTime;
    private static long lastArchivedTimeTaken;
    private static long lastDataCleanupTime;
    private static long lastDataCleanupTimeTaken;
    private static long lastWLSDataCollectionTime;
    /**
     * A ConcurrentHashMap lets collector threads update their own entries without locking; a null
     * id throws NullPointerException.
     */
    private final ConcurrentHashMap<String, Long> dcTimes = new ConcurrentHashMap<String, Long>();

    public static AMDiagnoseUtil getAMDiagnoseUtil() { return instance; }

    public static long getServerStartTime() { return serverStartTime; }
    public static void setServerStartTime(long time) { serverStartTime = time; }
    public static void setLastArchivedTime(long time) { lastArchivedTime = time; }
    public static void setLastArchivedTimeTaken(long time) { lastArchivedTimeTaken = time; }
    public static void setLastDataCleanupTime(long time) { lastDataCleanupTime = time; }
    public static void setLastDataCleanupTimeTaken(long time) { lastDataCleanupTimeTaken = time; }
    public static void setLastWLSDataCollectionTime(long time) { lastWLSDataCollectionTime = time; }

    public void updateDatacollectionTime(String resourceId, long time) { dcTimes.put(resourceId, Long.valueOf(time)); }
    /**
     * The int overloads convert the id to text, so resource 101 and "101" share one entry.
     */
    public void updateDatacollectionTime(int resourceId, long time) { updateDatacollectionTime(String.valueOf(resourceId), time); }
    public void removeDatacollectionTimeCache(String resourceId) { dcTimes.remove(resourceId); }
    public void removeDatacollectionTimeCache(int resourceId) { removeDatacollectionTimeCache(String.valueOf(resourceId)); }
    /** Forgets the data collection time of one component (e.g. "CAM") of the resource. */
    public void removeDatacollectionTimeCache(String resourceId, String component) { dcTimes.remove(resourceId + "_" + component); }

    private static long lastAlertGeneratedTime;
    /**
     * Built with newKeySet, so threads can add concurrently and an attribute that fails repeatedly
     * is held once.
     */
    private static final java.util.Set<Integer> failedAttributes = ConcurrentHashMap.newKeySet();

    public static void setLastAlertGeneratedTime(long time) { lastAlertGeneratedTime = time; }

    /** Notes an attribute whose alarm could not be raised. */
    public static void populateFailedAttributes(int attributeId) { failedAttributes.add(attributeId); }
}
