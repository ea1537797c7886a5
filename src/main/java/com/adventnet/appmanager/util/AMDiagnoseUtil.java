package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Diagnostic helpers. */
public class AMDiagnoseUtil
{
    public static Object getAMDiagnoseUtil()
    {
        return null;
    }

    public static String getServerStartTime()
    {
        return null;
    }

    public static void setLastArchivedTime(long a)
    {
        
    }

    public static void setLastArchivedTimeTaken(long a)
    {
        
    }

    public static void setLastDataCleanupTime(long a)
    {
        
    }

    public static void setLastDataCleanupTimeTaken(long a)
    {
        
    }

    public static void setLastWLSDataCollectionTime(long a)
    {
        
    }

    public static void setServerStartTime(long a)
    {
        
    }

}
