package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Builds URLs for HTML pages. */
public class GenURLForHTML
{
    public static String getServerUrl()
    {
        return null;
    }

    public static String getURLResponse(String a, boolean b, long c, int d, int e)
    {
        return null;
    }

    public static String getURLWebService(String a, String b)
    {
        return null;
    }

}
