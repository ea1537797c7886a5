package com.calvodex.it360.sp.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import com.adventnet.appmanager.db.AMConnectionPool;

/**
 * Which customers and sites a user of the service-provider edition may see: the CUSTOMERINFO and
 * SITEINFO resources assigned to the user in AM_UserResourcesTable. Admin-group users see all.
 */
public class It360SPUserManagementUtil {

    private static final String USER_RESOURCES = "SELECT ur.RESOURCEID FROM AM_UserResourcesTable ur, AM_UserPasswordTable up WHERE ur.USERID=up.USERID AND up.USERNAME=?";

    public boolean isPrivilegedToAllComponents(String userName) {
        return "ADMIN".equalsIgnoreCase(getGroup(userName));
    }

    /** "admin" for the admin group, "custuser" for a user assigned customers or sites, else the group name in lower case. */
    public String getUserType(String userName) {
        String group = getGroup(userName);
        if ("ADMIN".equalsIgnoreCase(group)) {
            return "admin";
        }
        if (!getPrivilegedCustomersForUser(userName).isEmpty() || !getPrivilegedSitesForUser(userName).isEmpty()) {
            return "custuser";
        }
        return group == null ? null : group.toLowerCase();
    }

    /** CUSTOMERID to CUSTOMERNAME of the customers assigned to the user. */
    public Hashtable getPrivilegedCustomersForUser(String userName) {
        return map("SELECT CUSTOMERID, CUSTOMERNAME FROM CUSTOMERINFO WHERE CUSTOMERID IN (" + USER_RESOURCES + ")", userName, null);
    }

    /** SITEID to SITENAME of the sites assigned to the user. */
    public Hashtable getPrivilegedSitesForUser(String userName) {
        return map("SELECT SITEID, SITENAME FROM SITEINFO WHERE SITEID IN (" + USER_RESOURCES + ")", userName, null);
    }

    /** SITEID to SITENAME of the customer's sites assigned to the user. */
    public Hashtable getPrivilegedSitesOfCustomerForUser(String userName, String customerId) {
        return map("SELECT SITEID, SITENAME FROM SITEINFO WHERE SITEID IN (" + USER_RESOURCES + ") AND CUSTOMERID=?", userName, customerId);
    }

    private static String getGroup(String userName) {
        Hashtable groups = map("SELECT USERNAME, GROUPNAME FROM AM_UserGroupTable WHERE USERNAME=?", userName, null);
        return (String) groups.get(userName);
    }

    private static Hashtable map(String sql, String userName, String customerId) {
        Hashtable result = new Hashtable();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            Connection con = AMConnectionPool.getConnection();
            ps = con.prepareStatement(sql);
            ps.setString(1, userName);
            if (customerId != null) {
                ps.setInt(2, Integer.parseInt(customerId));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                result.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            } catch (Exception e) {
                // already closed
            }
        }
        return result;
    }
}
