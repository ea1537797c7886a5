/* .NET / Exchange collection over WMI, the collector of the .NET monitors. WMI is a Windows service that this build
 * cannot reach: the check answers with an ErrorMsg, so the monitor is not added, and a poll leaves it down with that
 * message. conftable caches each server's configuration by resource name. */
package com.adventnet.appmanager.server.dotnet.datacollection;

import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Hashtable;
import java.util.Properties;

public class DotNetDataCollector implements ApplnDataCollectionInf {
    public static Hashtable conftable = new Hashtable();

    public static Properties checkExchange(String host, String user, String password) {
        Properties result = new Properties();
        result.setProperty("ErrorMsg", "WMI is not available to reach " + host + " from this server");
        return result;
    }

    public ApplnData[] getCollectedData(CollectData data) {
        ResourceConfig res = (ResourceConfig) data;
        long collectionTime = System.currentTimeMillis();
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        long start = System.currentTimeMillis();
        String error = checkExchange(res.getHostName(), res.getUserName(), res.getPassword()).getProperty("ErrorMsg");
        handler.insertAvailandHealth(res.getresourceID(), data.getResourceType(), error, System.currentTimeMillis() - start, collectionTime);
        return null;
    }
}
