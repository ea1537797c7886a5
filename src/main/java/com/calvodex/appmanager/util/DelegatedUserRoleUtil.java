/*
 * Reads and writes what a user owns: configuration ids per configuration type, and resource ids of
 * assigned monitors. Every read goes through ids, which binds integer parameters and returns the
 * first column of each row as text. The insert and delete methods maintain the mapping rows.
 * Database failures are printed and swallowed, so reads return what they have collected (possibly
 * nothing) and writes simply have no effect.
 */
package com.calvodex.appmanager.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

/**
 * What a delegated admin owns: configurations of a type (credentials 4, rules 9, ...) mapped to
 * the user in AM_CONFIGTOUSER_MAPPING (RELATIONSHIPID, USERID, CONFIGID, GROUPID, CONFIGTYPE), and
 * monitors assigned in AM_USERRESOURCESTABLE (USERID, RESOURCEID).
 */
public class DelegatedUserRoleUtil {

    /** Configuration ids of the type the user may view: those mapped to the user. */
    public static Vector getConfigIDsWithViewPerm(int userId, int configType) {
        // View permission is currently the same set as ownership.
        return getConfigIDsOwnedByUser(userId, configType);
    }

    public static Vector getConfigIDsOwnedByUser(int userId, int configType) {
        return ids("SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE USERID=? AND CONFIGTYPE=?", userId, configType);
    }

    public static Vector getResIDsForPrivilegedUser(String userId) {
        // Integer.parseInt runs before ids, so a non-numeric userId throws NumberFormatException
        // to the caller rather than giving an empty vector.
        return ids("SELECT RESOURCEID FROM AM_USERRESOURCESTABLE WHERE USERID=?", Integer.parseInt(userId));
    }

    public static Vector<String> getResIDsForUser(HttpServletRequest request) {
        // When the login user is unknown, the query runs for USERID -1.
        return getResIDsForPrivilegedUser(String.valueOf(getLoginUserid(request)));
    }

    /** USERID of the logged-in user, -1 when unknown. */
    public static int getLoginUserid(HttpServletRequest request) {
        try {
            // Any failure here, such as no remote user, no user info, or a missing or non-numeric
            // USERID, gives -1.
            return Integer.parseInt(DBUtil.getUserInfo(request.getRemoteUser()).getProperty("USERID"));
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isDelegatedAdmin(String userId) {
        return DBUtil.isDelegatedAdmin(DBUtil.getUserName(Integer.parseInt(userId)));
    }

    public static void addEntryToConfigUserTable(int configId, int userId, int groupId, int configType) {
        try {
            Connection con = AMConnectionPool.getConnection();
            // RELATIONSHIPID is computed inside the insert as the current maximum plus one: 1 on
            // an empty table, and 43 when the highest id is 42.
            PreparedStatement ps = con.prepareStatement("INSERT INTO AM_CONFIGTOUSER_MAPPING (RELATIONSHIPID, USERID, CONFIGID, GROUPID, CONFIGTYPE) "
                    + "SELECT COALESCE(MAX(RELATIONSHIPID),0)+1, ?, ?, ?, ? FROM AM_CONFIGTOUSER_MAPPING");
            try {
                ps.setInt(1, userId);
                ps.setInt(2, configId);
                ps.setInt(3, groupId);
                ps.setInt(4, configType);
                ps.executeUpdate();
            } finally {
                // Closing in finally releases the statement even when executeUpdate throws.
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteEntryFromConfigUserTable(int configId, int configType) {
        try {
            // Removes the mappings of the configuration for all users, not only for one user.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGID=? AND CONFIGTYPE=?");
            try {
                ps.setInt(1, configId);
                ps.setInt(2, configType);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Vector ids(String sql, int... params) {
        Vector v = new Vector();
        try {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try {
                for (int i = 0; i < params.length; i++) {
                    // JDBC parameters are 1-based, so params[0] binds the first "?".
                    ps.setInt(i + 1, params[i]);
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    v.add(rs.getString(1));
                }
                rs.close();
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a failure part-way through the result set, the rows read so far are still
        // returned.
        return v;
    }
}
