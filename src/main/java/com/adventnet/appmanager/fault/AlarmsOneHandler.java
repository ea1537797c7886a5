package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;
import org.json.JSONArray;
import org.json.JSONObject;

/** Hands alarms to the AlarmsOne integration. */
public class AlarmsOneHandler
{
    public static void postToAlarmsOne(JSONObject a)
    {
        
    }

    public static void sendBulkAlerts(JSONArray a, Vector<Long> b)
    {
        
    }

    public static void startAlarmsOneAlertTransmitterThread()
    {
        
    }

}
