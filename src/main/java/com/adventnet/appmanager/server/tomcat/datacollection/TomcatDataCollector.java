package com.adventnet.appmanager.server.tomcat.datacollection;

import java.util.Hashtable;

/**
 * Tomcat data collection state: when each Tomcat resource (by resource name) was last scheduled
 * for collection, as System.currentTimeMillis() text, set by ScheduleTomcatDataCollection.
 */
public class TomcatDataCollector {
    public static Hashtable contexttable = new Hashtable();
}
