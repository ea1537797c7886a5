package com.adventnet.appmanager.fault;

import java.util.*;
import java.sql.*;
import java.io.*;
import com.adventnet.nms.eventdb.Event;

/** Helpers of the fault module: events, alarms and their severities. */
public class FaultUtil
{
    public static void addEvent(Event a)
    {
        
    }

    public static void addEvent(Event a, int b, String c)
    {
        
    }

    public static void applyRCAForAdminMonitorGroup()
    {
        
    }

    public static void clearAlert(String a)
    {
        
    }

    public static void clearAlert(String a, boolean b)
    {
        
    }

    public static void deleteAlertsForEntity(String a)
    {
        
    }

    public static void deleteAlertsForResource(String a)
    {
        
    }

    public static void deleteEventFromCache(String a)
    {
        
    }

    public static void deleteMBeanOperationActionForResourceID(String a)
    {
        
    }

    public static Hashtable<String, String> getAdminAssociatedMG(String a)
    {
        return null;
    }

    public static ArrayList<Integer> getAttrbIdsToCallAddEventWhenSameState()
    {
        return null;
    }

    public static Map<String, String> getAttributesValues(int a, int b)
    {
        return null;
    }

    public static int getConsecutivePollsAllowedForSeverity(String a)
    {
        return 0;
    }

    public static int getConsecutivePollsAllowedForSeverity(int a)
    {
        return 0;
    }

    public static Object getDefaultMailTemplate()
    {
        return null;
    }

    public static Object getEventGroup(String a, int b)
    {
        return null;
    }

    public static HashMap<String,String> getLatestEvent(String a)
    {
        return null;
    }

    public static String getMibsToLoad()
    {
        return null;
    }

    public static String getRealCondition(String a)
    {
        return null;
    }

    public static String getString(String a)
    {
        return null;
    }

    public static String getString(String a, Object[] b)
    {
        return null;
    }

    public static Map<String, String> getThresholdMessage(int a, int b, int c)
    {
        return null;
    }

    public static boolean isAvailabilityId(String a)
    {
        return false;
    }

    public static boolean isMonitorLevelResource(String a)
    {
        return false;
    }

    public static boolean isRCAEnabled()
    {
        return false;
    }

    public static void refreshActionsEnabledStatus()
    {
        
    }

    public static void refreshAdvancedUserStatus()
    {
        
    }

    public static void refreshAllowedConsecutivePollsCount()
    {
        
    }

    public static void refreshAppendFullInfoToSMSStatus()
    {
        
    }

    public static void refreshGatewayCheckParameters(Object a, Object b)
    {
        
    }

    public static void refreshRCAEnabledStatus()
    {
        
    }

    public static void refreshRepeatActionsStatus()
    {
        
    }

    public static String resolveHostForTrap()
    {
        return null;
    }

    public static void singleHealthandAvailId(String a, String b)
    {
        
    }

    public static void updateAndProvideGatewayStatus(boolean a)
    {
        
    }

    public static boolean ACTIONS_ENABLED;
    public static boolean GATEWAY_CHECK_ENABLED;
    public static boolean REPEAT_ACTIONS_FOR_ATTRIBUTES;
    public static boolean REPEAT_ACTIONS_FOR_AVAILABILITY;
    public static Object REPEAT_ACTIONS_FOR_HEALTH;
    public static Object api;
    public static Map conditionNumericRepHash;
    public static Object eventTextSplitterEnd;
    public static Object eventTextSplitterString;
    public static boolean pluginActionsEnabled;
    public static boolean repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED;
}
