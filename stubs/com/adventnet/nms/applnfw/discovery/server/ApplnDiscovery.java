// Stand-in for the framework's application discovery settings: the ports to try for each
// resource type (comma separated when several).
package com.adventnet.nms.applnfw.discovery.server;

import java.util.Hashtable;

public class ApplnDiscovery
{
    private static Hashtable discoveryTable = new Hashtable();

    public static void setDiscoveryTable(Hashtable table)
    {
        discoveryTable = table == null ? new Hashtable() : table;
    }
}
