package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Report data helpers. */
public class ReportDataUtilities
{
    public static String getCommaSeparatedIds(List<String> a)
    {
        return null;
    }

    public static String getImagePath(String a)
    {
        return null;
    }

    public static Map returnDataForCleanUp()
    {
        return null;
    }

    public static String returnUnits(String a)
    {
        return null;
    }

}
