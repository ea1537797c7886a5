/* Per-server caches of the MySQL data collection, keyed by resource name: the server's configuration values and
 * its key cache block size. A deleted monitor's entries are dropped from both. */
package com.adventnet.appmanager.server.mysql.datacollection;

import java.util.Hashtable;

public class MySqlDataCollector {
    public static Hashtable conftable = new Hashtable();
    public static Hashtable cacheblocksize = new Hashtable();
}
