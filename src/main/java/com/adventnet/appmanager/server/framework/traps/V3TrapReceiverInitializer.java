package com.adventnet.appmanager.server.framework.traps;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * The SNMPv3 engines the trap receiver knows (ENGINETABLE: ENGINEID, HOST, PORT), loaded when it
 * is first asked for; a v3 trap from one of these engines matches a listener of any host.
 */
public class V3TrapReceiverInitializer {
    private static V3TrapReceiverInitializer instance;
    private final Hashtable v3Details = new Hashtable();

    public static synchronized V3TrapReceiverInitializer getInstance() {
        if (instance == null) {
            instance = new V3TrapReceiverInitializer();
            instance.load();
        }
        return instance;
    }

    /** Engine id to "host:port" of each known engine. */
    public Hashtable getV3Details() {
        return v3Details;
    }

    private void load() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select ENGINEID,HOST,PORT from ENGINETABLE");
            rs = ps.executeQuery();
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    v3Details.put(rs.getString(1), rs.getString(2) + ":" + rs.getString(3));
                }
            }
        } catch (Exception e) {
            AMLog.debug("V3TrapReceiverInitializer : cannot read ENGINETABLE : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
