/*
 * Reads the id and name of each application-type managed object in a single query, keeping the
 * rows in the order the database returns them, and turns any failure into an unchecked exception.
 */
package com.calvodex.apminsight.server.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.apminsight.server.dao.ResourceType;

/** Database reads of the APM insight monitors. */
public class APMInsightDBUtil {

    /** RESOURCEID to RESOURCENAME of every APM insight application (AM_ManagedObject). */
    public static Map<Long, String> getAllApplicationInfo() {
        // LinkedHashMap keeps the result-set order; the query has no ORDER BY.
        Map<Long, String> apps = new LinkedHashMap<Long, String>();
        try {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE=?");
            try {
                // The TYPE filter is the name of ResourceType.APPLICATION.
                ps.setString(1, ResourceType.APPLICATION.getName());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    apps.put(rs.getLong(1), rs.getString(2));
                }
                rs.close();
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            // Catches every Exception, including failures to get a connection, and reports it as
            // an IllegalStateException with the cause kept.
            throw new IllegalStateException("Could not read APM insight applications", e);
        }
        return apps;
    }
}
