package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Per-thread values. */
public class MyThreadLocal
{
    public static String getHostName()
    {
        return null;
    }

    public static String getUserLanguage()
    {
        return null;
    }

    public static String getUserName()
    {
        return null;
    }

    public static void setUserLanguage(String a)
    {
        
    }

}
