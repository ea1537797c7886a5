/* Per-server cache of the MS SQL data collection, keyed by resource name: the server's configuration values.
 * A deleted monitor's entry is dropped from it. */
package com.adventnet.appmanager.server.mssql.datacollection;

import java.util.Hashtable;

public class MsSQLDataCollector {
    public static Hashtable conftable = new Hashtable();
}
