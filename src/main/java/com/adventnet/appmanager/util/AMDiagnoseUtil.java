package com.adventnet.appmanager.util;

import java.util.concurrent.ConcurrentHashMap;

/** Diagnostic figures of the running server: start time, last archiving and clean up, and the last data collection time of each resource. */
public class AMDiagnoseUtil
{
    private static final AMDiagnoseUtil instance = new AMDiagnoseUtil();
    private static long serverStartTime = System.currentTimeMillis();
    private static long lastArchivedTime;
    private static long lastArchivedTimeTaken;
    private static long lastDataCleanupTime;
    private static long lastDataCleanupTimeTaken;
    private static long lastWLSDataCollectionTime;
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
    public void removeDatacollectionTimeCache(String resourceId) { dcTimes.remove(resourceId); }
}
