package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Proxy server settings. */
public class ProxyUtil
{
    public static void doByPassProxy(String a)
    {
        
    }

    public static Properties getProxyProps()
    {
        return null;
    }

    public static Properties getProxyProps(boolean a)
    {
        return null;
    }

    public static boolean isProxyRequired(String a)
    {
        return false;
    }

}
