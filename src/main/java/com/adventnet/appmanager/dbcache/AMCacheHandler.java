package com.adventnet.appmanager.dbcache;

import java.util.*;
import java.sql.*;
import java.io.*;
import java.util.concurrent.*;

/** In-memory caches of monitor and resource data read from the database. */
public class AMCacheHandler
{
    public Object cacheAMSProps()
    {
        return null;
    }

    public static HashMap<String,String> getAdaptiveDetailsFromCache(Integer a)
    {
        return null;
    }

    public static Object getDependentDevice(String a)
    {
        return null;
    }

    public static Object getDependentDevice(int a)
    {
        return null;
    }

    public static Object getThresholdConfiguration(String a)
    {
        return null;
    }

    public static void removeThresholdConfiguration(String a)
    {
        
    }

    public static void removeThresholdConfigurationForResourceId(String a)
    {
        
    }

    public static void setThresholdProfileinCache(int a)
    {
        
    }

    public static void setThresholdconfiguration(String a, String b)
    {
        
    }

    public static boolean synchAllConfFilePropsToMAS(String a)
    {
        return false;
    }

    public static void updateOrInsertPropinConfFile(String a, String b, String c, String d, boolean e)
    {
        
    }

    public static ConcurrentHashMap aixCPUMemoryMapping;
    public static ArrayList allServerListCapacityPlanning;
    public static ConcurrentHashMap allServersCPUMemoryMapping;
    public static Properties cpuMemProps;
    public static ArrayList cpuServerListCapacityPlanning;
    public static String cpuStringSequence;
    public static ArrayList diskServerListCapacityPlanning;
    public static List events;
    public static ConcurrentHashMap freeBSDCPUMemoryMapping;
    public static ConcurrentHashMap hpuxCPUMemoryMapping;
    public static boolean isCache;
    public static ConcurrentHashMap linuxCPUMemoryMapping;
    public static ConcurrentHashMap macCPUMemoryMapping;
    public static ArrayList memoryServerListCapacityPlanning;
    public static ConcurrentHashMap novellCPUMemoryMapping;
    public static ConcurrentHashMap sunSolarisCPUMemoryMapping;
    public static Object underMaintenanceList;
    public static ConcurrentHashMap windowsCPUMemoryMapping;
}
