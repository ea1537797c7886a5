package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Helpers for integrated external products. */
public class ExtProdUtil
{
    public static Hashtable addAMAttributesTable(String a)
    {
        return null;
    }

    public static Hashtable addAMMO(String a, String b, String c)
    {
        return null;
    }

    public static void addAMManResourcetypeTable(String a, String b, String c)
    {
        
    }

    public static void applyRCAForSite24x7Monitors(int a, int b, long c, String d, String e, String f, int g)
    {
        
    }

    public static Object getResName(String a)
    {
        return null;
    }

    public static String getResType(String a)
    {
        return null;
    }

    public static Object getSelectedExtDevNames(String[] a)
    {
        return null;
    }

    public static Object getServiceUrl(String a)
    {
        return null;
    }

    public static void insertAMAttriDependencyTable(int a)
    {
        
    }

    public static void insertAMMonitorResType(String a, String b, String c)
    {
        
    }

    public static void insertExternalMonitors(int a, String b, String c, String d)
    {
        
    }

    public static boolean isExtDevIdsSelected(String[] a)
    {
        return false;
    }

    public static boolean isProxyConfigured()
    {
        return false;
    }

    public static String removeChar(String a, char b)
    {
        return null;
    }

    public static String sanitizeXmlChars(String a)
    {
        return null;
    }

}
