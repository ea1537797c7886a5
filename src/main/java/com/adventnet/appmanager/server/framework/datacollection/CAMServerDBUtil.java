package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

/**
 * Custom attribute (JMX) screens of application servers: every new JBoss or WebLogic monitor gets
 * an empty default screen (AM_CAM_SCREEN row with the monitor as CAMID) to add MBean attributes to.
 */
public class CAMServerDBUtil {

    public static void createDefaultScreenForResource(int resourceid) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(
                    "insert into AM_CAM_SCREEN (SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE,CAMID) values (?,?,?,?,?)");
            ps.setInt(1, DBQueryUtil.getIncrementedID("SCREENID", "AM_CAM_SCREEN"));
            ps.setString(2, "Default Screen");
            ps.setString(3, "Custom attributes of the server");
            ps.setInt(4, 0);
            ps.setInt(5, resourceid);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("CAMServerDBUtil : cannot add the default screen of " + resourceid + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
