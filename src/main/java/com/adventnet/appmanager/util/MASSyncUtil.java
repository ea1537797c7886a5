package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Synchronises data between the admin server and the managed servers. */
public class MASSyncUtil
{
    public static void addTasktoSync(HashMap a, String b, String c, String d, int e, int f)
    {
        
    }

    public static void addTasktoSync(HashMap<String,String> a, String b, String c, String d, int e, int f)
    {
        
    }

    public static Object addTasktoSync(String a, String b, String c, String d, int e, int f)
    {
        return null;
    }

    public static void executeRESTAPI(HashMap<String,String> a, String b, String c, String d, int e, int f)
    {
        
    }

    public void executeTask()
    {
        
    }

    public static boolean pushAllEmailActionToMAS(String a, int b)
    {
        return false;
    }

    public static void pushDomainDetailsToMAS(Map a, String b)
    {
        
    }

    public static void pushDomainDetailsToMAS(Map a, String b, String c)
    {
        
    }

    public static void pushDomainDetailsToMAS(Map<String,String> a, String b)
    {
        
    }

    public static void pushUserDetailsToMAS(Properties a, String b, String c)
    {
        
    }

    public static void pushUserGroupDetailsToMAS(HashMap<String,String> a, String b, String c)
    {
        
    }

}
