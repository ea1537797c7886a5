package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Regular expression helpers. */
public class AMRegexUtil
{
    public static List<String> getThresholdGroups(String a)
    {
        return null;
    }

    public static List<String> getThresholdGroups(String a, boolean b)
    {
        return null;
    }

    public static boolean matches(String a, String b)
    {
        return false;
    }

}
