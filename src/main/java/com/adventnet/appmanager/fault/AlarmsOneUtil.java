package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.*;

/** Settings and helpers of the AlarmsOne integration. */
public class AlarmsOneUtil
{
    public static boolean addAlarmsOneInfoToMap()
    {
        return false;
    }

    public static JSONArray constructJsonArrayForBulkAlerts(ConcurrentLinkedQueue<JSONObject> a, Vector<Long> b)
    {
        return null;
    }

    public static Map<String,String> getAlarmsOneDetailsMap()
    {
        return null;
    }

    public static boolean isAlarmsOneEnabled()
    {
        return false;
    }

    public static void updateAlarmsOneInAllManagedServers(int a, String b)
    {
        
    }

}
