package com.adventnet.appmanager.util;

/** Settings of the availability (ping) test, set at start from the settings and the database. */
public class PingTestConstants
{
    public static boolean NATIVEPING_TESTS_ENABLED = false;
    public static boolean PORT_TESTS_ENABLED = false;
    /** Comma separated ports tried when the ping fails. */
    public static String PORTS_TO_TEST = "22,23,80,135,443,445";
    public static int PORTTEST_TIMEOUT_SECONDS = 3;
    public static int PING_RETRIES = 2;
    /** Minutes the web server may take to answer. */
    public static int TOMCAT_TIMEOUT = 5;
}
