package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerPing;

import java.sql.ResultSet;

/**
 * Helpers of the Windows collectors that do not need Windows: reachability of a host and the
 * next free id of a table.
 */
public class WMIDBUtil {

    /** True when the host answers a ping (AppManagerPing, as DiscoveryUtil.pingTest). */
    public boolean pingTest(String host) {
        return Boolean.valueOf(AppManagerPing.getExecPingProps(host, 0, "1").getProperty("result")).booleanValue();
    }

    /** One more than the highest value of the column, 1 for an empty table, -1 on failure. */
    public static int getUniqueID(String table, String column) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select max(" + column + ") from " + table);
            return rs.next() ? rs.getInt(1) + 1 : 1;
        } catch (Exception e) {
            AMLog.debug("WMIDBUtil : cannot read max(" + column + ") of " + table + " : " + e.getMessage());
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
