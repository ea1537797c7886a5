package com.adventnet.appmanager.util;

import java.util.*;
import java.sql.*;
import java.io.*;

/** Constants of the ping test. */
public class PingTestConstants
{
    public static String NATIVEPING_TESTS_ENABLED;
    public static Object PING_RETRIES;
    public static String PORTS_TO_TEST;
    public static int PORTTEST_TIMEOUT_SECONDS;
    public static boolean PORT_TESTS_ENABLED;
    public static Object TOMCAT_TIMEOUT;
}
