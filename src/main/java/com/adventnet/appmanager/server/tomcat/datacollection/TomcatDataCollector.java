package com.adventnet.appmanager.server.tomcat.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ApacheDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Collector of the Tomcat monitors: requests the manager's status page (http(s)://host:port/manager/status?XML=true, with the
 * manager URL and SSL flag of AM_TOMCATINFO)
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
        String manager = "/manager", scheme = "http";
        // the manager URL and SSL flag ScheduleTomcatDataCollection stores
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select URL, SSLENABLED from AM_TOMCATINFO where RESOURCEID=?");
            ps.setInt(1, resourceid);
            rs = ps.executeQuery();
            if (rs.next()) {
                manager = rs.getString("URL") != null && rs.getString("URL").length() > 0 ? rs.getString("URL") : manager;
                scheme = "true".equalsIgnoreCase(rs.getString("SSLENABLED")) ? "https" : scheme;
            }
        } catch (Exception e) {
            AMLog.debug("Tomcat : cannot read the settings of " + resourceid + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        String url = scheme + "://" + res.getHostName() + ":" + res.getApplnDiscPort() + manager + "/status?XML=true";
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
