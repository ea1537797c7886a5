/* .NET / Exchange collection over WMI. WMI is a Windows service that this build cannot reach: the check answers
 * with an ErrorMsg, so the monitor is not added. conftable caches each server's configuration by resource name. */
package com.adventnet.appmanager.server.dotnet.datacollection;

import java.util.Hashtable;
import java.util.Properties;

public class DotNetDataCollector {
    public static Hashtable conftable = new Hashtable();

    public static Properties checkExchange(String host, String user, String password) {
        Properties result = new Properties();
        result.setProperty("ErrorMsg", "WMI is not available to reach " + host + " from this server");
        return result;
    }
}
