package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Business service integration helpers. */
public class BSIntegUtil
{
    public static String getBSId(String a, String b)
    {
        return null;
    }

    public static String getBVName(String a)
    {
        return null;
    }

    public static String getIFGroupId(String a)
    {
        return null;
    }

    public static String getPathOfSubGroup(String a)
    {
        return null;
    }

    public static void insertBSIntegInfo(String a, String b, String c, String d)
    {
        
    }

    public static void insertBSIntegInfoHierarchy(String a, String b)
    {
        
    }

    public static boolean isBVExists(String a)
    {
        return false;
    }

}
