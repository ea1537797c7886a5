package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.appmanager.server.framework.datacollection.ApacheDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.Hashtable;

/**
 * Collector of the Tomcat monitors: requests the manager's status page (http://host:port/manager/status?XML=true)
 * with the monitor's user and password and stores the availability, health and response time of each poll.
 * contexttable: when each Tomcat resource (by resource name) was last scheduled for collection, as
 * System.currentTimeMillis() text, set by ScheduleTomcatDataCollection.
 */
public class TomcatDataCollector implements ApplnDataCollectionInf {
    public static Hashtable contexttable = new Hashtable();

    public ApplnData[] getCollectedData(CollectData data) {
        ResourceConfig res = (ResourceConfig) data;
        int resourceid = res.getresourceID();
        long collectionTime = System.currentTimeMillis();
        String url = "http://" + res.getHostName() + ":" + res.getApplnDiscPort() + "/manager/status?XML=true";
        String auth = null;
        if (res.getUserName() != null && res.getUserName().length() > 0) {
            auth = res.getUserName() + ":" + (res.getPassword() == null ? "" : res.getPassword());
        }
        long start = System.currentTimeMillis();
        String error = ApacheDataCollector.statusError(url, auth);
        ApacheDataCollector.store(resourceid, data.getResourceType(), "Tomcat : " + data.getResourceName(), error, System.currentTimeMillis() - start, collectionTime);
        return null;
    }
}
