/*
 * Each getter calls load, which runs two queries. The first joins AM_ManagedObject and CollectData
 * on the resource name to get the id, collection state, target address and port. The second reads
 * the user, decoded password and database name from AM_RESOURCECONFIG with that id. So every
 * getter call costs two database queries and returns the values current at that moment.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The collection settings of one monitor (the CONFIGCLASS of its CollectData row): besides the
 * CollectData fields, its resource id, host, port, credentials and database name, read on each
 * use from AM_ManagedObject, CollectData and AM_RESOURCECONFIG by resource name, as the
 * schedulers set them after the collect data is made.
 */
public class ResourceConfig extends CollectData {

    /**
     * Stays -1 until the join finds a row, and every field keeps its last loaded value when a
     * later query finds no row.
     */
    private int resourceID = -1;
    private int dcStarted = 0;
    private String hostName;
    private int applnDiscPort = -1;
    private String userName;
    private String password;
    private String databaseName;

    /**
     * Synchronized so two loads on one object never run at once. An exception from either query is
     * only logged, leaving each field as the queries had set it up to that point.
     */
    protected synchronized void load() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DCSTARTED,"
                    + " CollectData.TARGETADDRESS, CollectData.APPLNDISCPORT from AM_ManagedObject, CollectData"
                    + " where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME=?");
            ps.setString(1, getResourceName());
            rs = ps.executeQuery();
            if (rs.next()) {
                resourceID = rs.getInt(1);
                dcStarted = rs.getInt(2);
                hostName = rs.getString(3);
                applnDiscPort = rs.getInt(4);
            }
            // The first result set is closed and nulled so the finally block does not close it
            // again. The first statement is closed here because ps is reused for the second query,
            // which the finally block then closes.
            rs.close();
            rs = null;
            ps.close();
            ps = AMConnectionPool.getConnection().prepareStatement("select USERNAME, " + DBQueryUtil.decodeBytes("PASSWORD")
                    + " as PASSWORD, DATABASENAME from AM_RESOURCECONFIG where RESOURCEID=?");
            // When the join found no row this is the previous id, which is -1 on the first load.
            ps.setInt(1, resourceID);
            rs = ps.executeQuery();
            if (rs.next()) {
                userName = rs.getString(1);
                password = rs.getString(2);
                databaseName = rs.getString(3);
            }
        } catch (Exception e) {
            AMLog.debug("ResourceConfig : cannot read the settings of " + getResourceName() + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public int getresourceID() {
        load();
        return resourceID;
    }

    public int getDcStarted() {
        load();
        return dcStarted;
    }

    public String getHostName() {
        load();
        return hostName;
    }

    public int getApplnDiscPort() {
        load();
        return applnDiscPort;
    }

    public String getUserName() {
        load();
        return userName;
    }

    public String getPassword() {
        load();
        return password;
    }

    public String getDatabaseName() {
        load();
        return databaseName;
    }
}
