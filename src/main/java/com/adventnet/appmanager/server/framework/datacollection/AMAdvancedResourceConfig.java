/*
 * Extends ResourceConfig with what JMX collectors ask of a monitor. It supplies the monitor's id,
 * the component configurations of its resource type as parsed by AMDataCollectionHandler, and one
 * user property, sslenabled, which is read from AM_JBOSS_AUTHINFO on every call.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Settings of a JMX-collected monitor: the ResourceConfig fields, the components of its
 * application in AMDataCollection.xml, and its own properties (sslenabled from AM_JBOSS_AUTHINFO).
 */
public class AMAdvancedResourceConfig extends ResourceConfig {

    public int getResourceID() {
        return getresourceID();
    }

    public Hashtable getComponentConfigs() {
        ApplicationConfig app = AMDataCollectionHandler.getInstance().getApplicationConfig(getResourceType());
        // An unknown type, or a file that was never parsed, gives an empty table, so callers can
        // iterate without a null check.
        return app == null ? new Hashtable() : app.getComponentConfigs();
    }

    public String getUserProperty(String name) {
        if (!"sslenabled".equals(name)) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select SSLENABLED from AM_JBOSS_AUTHINFO where RESOURCEID=?");
            ps.setInt(1, getResourceID());
            rs = ps.executeQuery();
            // If no row exists for the resource, or the query fails in any way, the answer is
            // "false"; any name other than sslenabled returns null.
            return rs.next() ? rs.getString(1) : "false";
        } catch (Exception e) {
            return "false";
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
