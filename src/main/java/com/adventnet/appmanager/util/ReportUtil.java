package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Report helpers. */
public class ReportUtil
{
    public static StringBuffer getAllMonitorsInMG(String a, Object b, String c)
    {
        return null;
    }

    public static void getLastLevelSubGroup(ArrayList a, String b)
    {
        
    }

    public static String getRescategoryType(String a)
    {
        return null;
    }

    public static void getRescategoryTypes()
    {
        
    }

    public static Object getResourcetypeForResourceGroup(Object a)
    {
        return null;
    }

    public static boolean getisInvokedAlready()
    {
        return false;
    }

    public static Hashtable getserversTypes()
    {
        return null;
    }

    public static boolean isAttribsForResTypeSet()
    {
        return false;
    }

    public static void loadAllAttributeDetails()
    {
        
    }

    public static void loadAllReportAttIds()
    {
        
    }

}
