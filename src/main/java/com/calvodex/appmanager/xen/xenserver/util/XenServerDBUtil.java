package com.calvodex.appmanager.xen.xenserver.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.appmanager.db.AMConnectionPool;

/** Database reads of the Xen monitors. */
public class XenServerDBUtil {

    /** Poll interval (seconds) of the resource pool from AM_ScriptArgs, 300 when none is stored. */
    public static String getPollIntervalForResourcePool(String resourceId) {
        try {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("SELECT POLLINTERVAL FROM AM_ScriptArgs WHERE RESOURCEID=?");
            try {
                ps.setInt(1, Integer.parseInt(resourceId));
                ResultSet rs = ps.executeQuery();
                String v = rs.next() ? rs.getString(1) : null;
                rs.close();
                if (v != null) {
                    return v;
                }
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "300";
    }
}
