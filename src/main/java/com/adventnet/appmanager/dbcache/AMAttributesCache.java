package com.adventnet.appmanager.dbcache;

import java.util.*;
import java.sql.*;
import java.io.*;

/** In-memory cache of the monitor attributes (AM_ATTRIBUTES and related tables). */
public class AMAttributesCache
{
    public Object addToSecondaryLevelAvailAttrCache(int a, String b)
    {
        return null;
    }

    public Object addToSecondaryLevelHealthAttrCache(int a, String b)
    {
        return null;
    }

    public static void clearExchangeRateRawValuesCache(String a)
    {
        
    }

    public static Object getAttributeId(String a, String b)
    {
        return null;
    }

    public static String getAvailabilityId(String a)
    {
        return null;
    }

    public static String getHealthId(String a)
    {
        return null;
    }

    public static ArrayList getMatchedRulesNew(int a, String b)
    {
        return null;
    }

    public static void initialize()
    {
        
    }

    public static boolean isAvailabilityAttribute(int a)
    {
        return false;
    }

    public static boolean isHealthAttribute(int a)
    {
        return false;
    }

    public static boolean isSecondaryLevelAvailAttribute(int a)
    {
        return false;
    }

    public static boolean isSecondaryLevelHealthAttribute(int a)
    {
        return false;
    }

    public static void removeFromProcessMaintenanceCache(String a)
    {
        
    }

    public static void removeFromProcessUnManagedCache(String a)
    {
        
    }

    public static void removeRealTimeAttrValues(int a)
    {
        
    }

}
