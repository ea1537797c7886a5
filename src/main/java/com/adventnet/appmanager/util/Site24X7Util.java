package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Site24x7 integration helpers. */
public class Site24X7Util
{
    public static void fetchSite24x7data(boolean a, String b, int c, boolean d, boolean e)
    {
        
    }

    public static void removeDataFromCache(String a)
    {
        
    }

    public static void statusUpdate(int a, String b)
    {
        
    }

}
