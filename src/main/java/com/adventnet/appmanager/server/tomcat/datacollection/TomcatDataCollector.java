package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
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
        String error = null;
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(Constants.socketTimeOut * 1000);
            con.setReadTimeout(Constants.socketTimeOut * 1000);
            if (res.getUserName() != null && res.getUserName().length() > 0) {
                String auth = res.getUserName() + ":" + (res.getPassword() == null ? "" : res.getPassword());
                con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
            }
            int code = con.getResponseCode();
            con.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                error = url + " answered " + code;
            }
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        }
        long responseTime = System.currentTimeMillis() - start;
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        if (error == null) {
            handler.insertAvailandHealth(resourceid, 1, 5, responseTime, collectionTime);
            handler.updateError(resourceid, "Data Collection Sucessful");
        } else {
            AMLog.debug("Tomcat : " + data.getResourceName() + " is down : " + error);
            handler.insertAvailandHealth(resourceid, 0, 1, -1, collectionTime);
            handler.updateError(resourceid, error);
        }
        return null;
    }
}
