package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

/**
 * Collector of the Apache monitors: requests the server's status page (the URL of its AM_APACHE_CONFIG row when
 * ISURL is set, else http://host:port/server-status?auto), with its user and password when AUTHENTICATION is set,
 * and stores the availability, health and response time of each poll.
 */
public class ApacheDataCollector implements ApplnDataCollectionInf {

    public ApplnData[] getCollectedData(CollectData data) {
        ResourceConfig res = (ResourceConfig) data;
        int resourceid = res.getresourceID();
        long collectionTime = System.currentTimeMillis();
        String url = "http://" + res.getHostName() + ":" + res.getApplnDiscPort() + "/server-status?auto";
        String auth = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select URL, ISURL, USERNAME, " + DBQueryUtil.decodeToString("PASSWORD")
                    + " as PASSWORD, AUTHENTICATION from AM_APACHE_CONFIG where RESID=?");
            ps.setInt(1, resourceid);
            rs = ps.executeQuery();
            if (rs.next()) {
                if ("true".equalsIgnoreCase(rs.getString("ISURL")) && rs.getString("URL") != null) {
                    url = rs.getString("URL");
                }
                if ("true".equalsIgnoreCase(rs.getString("AUTHENTICATION"))) {
                    auth = rs.getString("USERNAME") + ":" + rs.getString("PASSWORD");
                }
            }
        } catch (Exception e) {
            AMLog.debug("Apache : cannot read the settings of " + resourceid + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        long start = System.currentTimeMillis();
        String error = statusError(url, auth);
        store(resourceid, data.getResourceType(), "Apache : " + data.getResourceName(), error, System.currentTimeMillis() - start, collectionTime);
        return null;
    }

    /** Requests the status page, with Basic authorization when auth ("user:password") is given; null when it answers 200, else the error. */
    public static String statusError(String url, String auth) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(Constants.socketTimeOut * 1000);
            con.setReadTimeout(Constants.socketTimeOut * 1000);
            if (auth != null) {
                con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
            }
            int code = con.getResponseCode();
            con.disconnect();
            return code == HttpURLConnection.HTTP_OK ? null : url + " answered " + code;
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    /** Stores a poll's availability, health and response time by the thresholds of the monitor's type: up when there is no error, else down with the error. */
    public static void store(int resourceid, String resourceType, String monitor, String error, long responseTime, long collectionTime) {
        if (error != null) {
            AMLog.debug(monitor + " is down : " + error);
        }
        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, resourceType, error, responseTime, collectionTime);
    }
}
