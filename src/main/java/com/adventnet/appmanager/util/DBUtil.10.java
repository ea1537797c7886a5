package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

/**
 * Helpers that read and write monitor, site24x7 link, and host configuration data
 * through the connection pool.
 */
public final class DBUtil {

    /**
     * PRODUCTID to (RESOURCENAME to RESID), filled by loadassoExternalMonitors.
     */
    public static Map<String, HashMap> assoExternalMonitors;
    /**
     * RESID to REPORTLINK, filled by loadassoExternalMonitors and checked before querying the
     * table.
     */
    public static Map<String, String> resNamemapping;

    /**
     * Binds the values in order to JDBC's one-based positions through setObject, so the SQL type
     * follows the value's Java type.
     */
    private static ResultSet executeQuery(String query, Object... params) throws Exception {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    // Function to get the site24x7 link for monitors
    public static String getSite24x7ReportURL(String resourceID) {
        // Returned when there is no row, the stored link is null, or the query fails.
        String reportURL = "http://www.site24x7.com/";
        ResultSet rs = null;
        try {
            if (resourceID != null && resNamemapping.containsKey(resourceID)) {
                reportURL = resNamemapping.get(resourceID);
                return reportURL;
            } else {
                String Query = "select REPORTLINK from AM_AssociatedExternalMonitors where RESID=?";
                rs = executeQuery(Query, resourceID);
                if (rs.next()) {
                    String link = rs.getString("REPORTLINK");
                    if (link != null) {
                        return link;
                    } else {
                        return reportURL;
                    }
                } else {
                    return reportURL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return reportURL;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * <p>Method getsite24x7MonitorsLink
     * params String
     */
    // Function to get the site24x7 monitors urls of a monitor group
    public static HashMap getsite24x7MonitorsLink(String haid) {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            String sql = "select AM_ManagedObject.RESOURCEID, AM_AssociatedExternalMonitors.REPORTLINK from AM_PARENTCHILDMAPPER,AM_AssociatedExternalMonitors,AM_ManagedObject where " + "AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExternalMonitors.RESID and " + "AM_AssociatedExternalMonitors.RESID=AM_ManagedObject.RESOURCEID";
            rs = executeQuery(sql, haid);
            while (rs.next()) {
                // Builds an internal action path from the resource id, not from the stored
                // REPORTLINK. For example, resource 10000012 gives
                // "/extDeviceAction.do?method=site24x7Reports&resourceid=10000012".
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid=" + rs.getString("RESOURCEID");
                map.put(rs.getString("RESOURCEID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    /**
     * <p>Method getAllsite24x7MonitorsLink
     */
    // Function to get all the site24x7 monitors urls
    public static HashMap getAllsite24x7MonitorsLink() {
        HashMap map = new HashMap();
        ResultSet rs = null;
        try {
            String sql = "select RESID,REPORTLINK from  AM_AssociatedExternalMonitors";
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                String reportURL = "/extDeviceAction.do?method=site24x7Reports&resourceid=" + rs.getString("RESID");
                map.put(rs.getString("RESID"), reportURL);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return map;
    }

    /**
     * <p>Method isSite24x7Monitor
     * params String
     */
    //Function for checking the resource id is site24x7 monitor or not
    public static boolean isSite24x7Monitor(String resId) {
        // A cache hit counts as a site24x7 monitor without querying. A miss falls back to the
        // table.
        if (resNamemapping.containsKey(resId)) {
            return true;
        } else {
            boolean site24X7Monitor = false;
            ResultSet rs = null;
            try {
                String Query = "select RESID from AM_AssociatedExternalMonitors where RESID=?";
                rs = executeQuery(Query, resId);
                if (rs.next()) {
                    return true;
                } else {
                    return site24X7Monitor;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return site24X7Monitor;
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * <p>Method loadassoExternalMonitors
     */
    // Function to load the associated external monitors and their report links
    public static void loadassoExternalMonitors() {
        // Fills both static maps from AM_AssociatedExternalMonitors. Entries are only added, and a
        // duplicate resource name within one product keeps the last RESID.
        ResultSet rs = null;
        String Query = "select RESID,RESOURCENAME,PRODUCTID,REPORTLINK from AM_AssociatedExternalMonitors";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> mdetail = new HashMap<String, String>();
                // Reuses the product's existing inner map so that all monitors of one product
                // collect under it.
                if (assoExternalMonitors.containsKey(rs.getString("PRODUCTID"))) {
                    mdetail = assoExternalMonitors.get(rs.getString("PRODUCTID"));
                }
                mdetail.put(rs.getString("RESOURCENAME"), rs.getString("RESID"));  // Holds the monitor name and resourceid
                resNamemapping.put(rs.getString("RESID"), rs.getString("REPORTLINK"));
                assoExternalMonitors.put(rs.getString("PRODUCTID"), mdetail); // Holds the product id and the corresponding resource names and their resourceids
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static HashMap monitorGroupList(boolean toLowerCase) {
        return monitorGroupList(toLowerCase, null);
    }

    public static HashMap monitorGroupList(boolean toLowerCase, HttpServletRequest request) {
        HashMap<String, String> mgList = new HashMap<String, String>();
        ResultSet rs = null;
        String Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo  where mo.resourceid=ha.haid and ha.type=0";
        // Only a privileged user on a given request is limited to the groups whose owner is the
        // remote user. A null request lists every group.
        boolean ownerOnly = request != null && Constants.isPrivilegedUser(request);
        if (ownerOnly) {
            Query = "select RESOURCEID,DISPLAYNAME from AM_HOLISTICAPPLICATION  ha, AM_ManagedObject mo ,AM_HOLISTICAPPLICATION_OWNERS as own, AM_UserPasswordTable as pass where mo.resourceid=ha.haid and ha.haid=own.HAID and own.OWNERID=pass.USERID AND pass.USERNAME=? and ha.type=0";
        }
        try {
            if (ownerOnly) {
                rs = executeQuery(Query, request.getRemoteUser());
            } else {
                rs = AMConnectionPool.executeQueryStmt(Query);
            }
            while (rs.next()) {
                // With lower-casing, names that differ only by case collapse into one key and the
                // last row wins. A null DISPLAYNAME ends the loop through the catch, returning the
                // rows read so far.
                String dispName = toLowerCase ? rs.getString("DISPLAYNAME").toLowerCase() : rs.getString("DISPLAYNAME");
                mgList.put(dispName, rs.getString("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return mgList;
    }

    /**
     * <p>Method urlmonitorGroupList
     */
    public static HashMap urlmonitorGroupList() {
        HashMap<String, HashMap> urlmgList = new HashMap<String, HashMap>();
        ResultSet rs = null;
        // Column 2 is the URL monitor's direct parent group, and column 3 is that group's parent.
        // Column 3 comes from outer joins and can be null.
        String Query = "select Mo.DISPLAYNAME, Mp.PARENTID as MGID,Mp1.PARENTID as MGID1 from AM_ManagedObject Mo join AM_PARENTCHILDMAPPER  Mp on Mo.RESOURCEID=Mp.CHILDID and Mo.TYPE in ('UrlMonitor','UrlSeq') join AM_ManagedObject  M1 on M1.RESOURCEID = PARENTID left outer join AM_PARENTCHILDMAPPER  Mp1 on Mp1.CHILDID=Mp.PARENTID left outer join AM_HOLISTICAPPLICATION HA  on Mp1.PARENTID=HA.HAID and HA.type=0 left outer join AM_ManagedObject  M2 on  M2.RESOURCEID=Mp1.PARENTID";
        try {
            rs = AMConnectionPool.executeQueryStmt(Query);
            while (rs.next()) {
                HashMap<String, String> list = new HashMap<String, String>();
                // MAINGROUP is absent rather than null when the subgroup has no parent.
                if (rs.getString(3) != null) {
                    list.put("MAINGROUP", rs.getString(3));
                }
                list.put("SUBGROUP", rs.getString(2));
                // Keyed by lower-cased display name, so a monitor in several groups keeps only the
                // last row.
                urlmgList.put(rs.getString(1).toLowerCase(), list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return urlmgList;
    }

    /**
     * <p>Method parseResponseTime
     * params String
     */
    //	Returns -1 when the response time cannot be parsed.
    public static int parseResponseTime(String resTime) {
        int responseTime = -1;
        try {
            // Takes the text before the last "ms" and trims it, so "125 ms" gives 125. A missing
            // "ms", a null argument or "12.5ms" all throw and end in -1.
            resTime = resTime.substring(0, resTime.lastIndexOf("ms"));
            responseTime = Integer.parseInt(resTime.trim());
        } catch (NumberFormatException e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        } catch (Exception e) {
            AMLog.debug("parseResponseTime Error " + e.getMessage());
        }
        return responseTime;
    }

    /**
     * <p>Method isAlreadyPresent
     * params String
     */
    public static boolean isAlreadyPresent(String monitorname) {
        // Starts true, so a failed query reports the type as present. LIKE treats % and _ in the
        // name as wildcards.
        boolean present = true;
        AMConnectionPool.getInstance();

        ResultSet rs = null;
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        try {
            rs = executeQuery(qry, monitorname);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();

        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return present;
    }
    
    public static HashMap<String, String> getAmcreatedMap() {
        HashMap<String, String> amcreatedMap = new HashMap<String, String>();
        String amcreatedQuery = "SELECT TYPENAME,AMCREATED FROM AM_MONITOR_TYPES ";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(amcreatedQuery);
            while (rs.next()) {
                amcreatedMap.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            AMLog.debug(e.getMessage());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                AMLog.debug(e.getMessage());
            }
        }
        return amcreatedMap;
    }

    public static Properties getCommonAttributes(String resourcetype) {
        Properties essentialProps = new Properties();
        String availId = AMAttributesCache.getAvailabilityId(resourcetype);
        String healthId = AMAttributesCache.getHealthId(resourcetype);
        String resTimeId = AMAttributesCache.getResponseTimeId(resourcetype);
        // Properties rejects null values, so the type must have availability and health ids. The
        // response time id is optional.
        essentialProps.setProperty("Availability", availId);
        essentialProps.setProperty("Health", healthId);
        if (resTimeId != null) {
            essentialProps.setProperty("ResponseTime", resTimeId);
        }
        return essentialProps;
    }

    public static boolean isCustomMonitor(String monitorType) {
        String query = "SELECT AMCREATED FROM AM_MONITOR_TYPES where TYPENAME=?";
        ResultSet result = null;
        try {
            result = executeQuery(query, monitorType);
            // True only when the type exists and AMCREATED is "no" in any case. Unknown types and
            // errors give false.
            if (result.next() && "no".equalsIgnoreCase(result.getString("AMCREATED"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeStatement(result);
        }
        return false;
    }

    /**
     * <p>Method isCustomMonitor
     * params String, boolean
     */
    public static boolean isCustomMonitor(String resourceid, boolean isChildResource) {
        // A child resource is resolved to its parent id first. A non-numeric resourceid throws
        // here, outside the try, to the caller.
        String resId = isChildResource ? String.valueOf(getParentIdForChildMo(Integer.parseInt(resourceid))) : resourceid;
        // Unlike the one-argument overload, the 'NO' match is made by the database, so its case
        // rules apply.
        String query = "SELECT * FROM AM_ManagedObject,AM_MONITOR_TYPES WHERE resourceid=? and TYPE=TYPENAME AND BASETYPE='Script Monitor' and AMCREATED = 'NO'";
        ResultSet result = null;
        try {
            result = executeQuery(query, resId);
            if (result.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (result != null) {
                AMConnectionPool.closeStatement(result);
            }
        }
        return false;
    }

    /**
     * Checks whether the given id belongs to a customer
     * @param amICustId
     */
    public static boolean isCustId(String amICustId) {
        String isCustIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='CUSTOMER'";
        boolean toRet = false;
        ResultSet rs = null;
        try {
            rs = executeQuery(isCustIdQuery, amICustId);
            // False when no customer row matches or the query fails.
            toRet = rs.next();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }

    /**
     * <p>Method isConfMonitorPresent
     * params String
     */
    public static boolean isConfMonitorPresent(String monitorname) {
        // Starts true, so a failed query reports the monitor as present. % and _ in the name match
        // as LIKE wildcards.
        boolean present = true;
        ResultSet rs = null;
        String qry = "select * from AM_MONITOR_TYPES where TYPENAME like ?";
        try {
            rs = executeQuery(qry, monitorname);
            if (rs.next()) {
                AMLog.debug("monitor is present");
            } else {
                present = false;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return present;
    }

    public static boolean toRefresh(String method) {
        boolean value = true;
        if (method != null) {
            // Only the exact method "viewMaintenanceTask" turns refresh off. A null method
            // refreshes.
            if (method.equals("viewMaintenanceTask")) {
                value = false;
            }
        }
        return value;
    }

    public static int getDCStarted(int resourceid) {
        AMConnectionPool.getInstance();
        String moQuery = "select DCSTARTED from AM_ManagedObject where RESOURCEID=" + resourceid;
        ResultSet rs = null;
        // Stays 0 when no row matches or the query fails, which cannot be told apart from a stored
        // 0.
        int dcStarted = 0;
        try {
            rs = AMConnectionPool.executeQueryStmt(moQuery);
            if (rs.next()) {
                dcStarted = rs.getInt("DCSTARTED");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return dcStarted;
    }

    /**
     * <p>Method uniqueTimeString
     */
    public static String uniqueTimeString() {
        String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        Calendar rightNow = Calendar.getInstance();
        // MONTH is zero-based and indexes Months, and the fields are not zero-padded. Month index
        // 2, day 5, 9:07:03 gives "Mar_5_<year>_9_7_3". Two calls within the same second return
        // equal strings.
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DATE) + "_" + rightNow.get(Calendar.YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_" + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
        return uniqueTimeStr;
    }

    /**
     * <p>Method getConfMonitorDetails
     * params int
     */
    public static Properties getConfMonitorDetails(int resourceid) {
        Properties monitorProps = new Properties();
        ResultSet set = null;
        try {
            // Returns empty Properties when no row matches. A null column throws in setProperty,
            // which leaves only the keys set before it.
            String query = "select mo.RESOURCENAME,mo.TYPE,mo.DISPLAYNAME,mt.TYPEID from AM_ManagedObject mo, AM_MONITOR_TYPES mt where mo.TYPE=mt.TYPENAME and " + " mo.RESOURCEID=" + resourceid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                monitorProps.setProperty("RESOURCENAME", set.getString("RESOURCENAME"));
                monitorProps.setProperty("TYPE", set.getString("TYPE"));
                monitorProps.setProperty("TYPEID", set.getString("TYPEID"));
                monitorProps.setProperty("DISPLAYNAME", set.getString("DISPLAYNAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return monitorProps;
    }

    /**
     * <p>Method getUniqueName
     * params String
     */
    public static String getUniqueName(String objectName) {
        String uniqueName = "";
        try {
            ObjectName obj = new ObjectName(objectName);
            uniqueName = obj.getKeyProperty("name");
            // A missing key property throws inside this block, and the plain "name" value is kept.
            try {
                if (obj.getDomain().equals("jboss.management.local") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    // Appends "_/" and the web module without its last extension. For example,
                    // name=Hello with WebModule=app.war gives "Hello_/app".
                    uniqueName = uniqueName + "_" + "/" + webmodule.substring(0, webmodule.lastIndexOf("."));
                } else if (obj.getDomain().equals("jboss.web") && obj.getKeyProperty("j2eeType").equalsIgnoreCase("servlet")) {
                    String webmodule = obj.getKeyProperty("WebModule");
                    // Appends "_" and the web module from its last "/" onward. For example,
                    // WebModule=//localhost/app gives "Hello_/app".
                    uniqueName = uniqueName + "_" + webmodule.substring(webmodule.lastIndexOf("/"));
                } else if (obj.getDomain().equals("jboss.j2ee") && obj.getKeyProperty("service").equalsIgnoreCase("ejb3")) {
                    String webmodule = obj.getKeyProperty("jar");
                    uniqueName = uniqueName + "_" + webmodule;
                }
            } catch (Exception e) {
                AMLog.debug("Can't get another identifier to add with keyproperty name." + objectName + " Error " + e.getMessage());
            }

            AMLog.info("Got unique name for the objectname " + uniqueName + " " + objectName);

        } catch (Exception e) {
            // A malformed or null object name gives null instead of a name.
            uniqueName = null;
            e.printStackTrace();
        }
        return uniqueName;
    }

    public static HashMap getResourceInfoForMonitorType(String monitorName) {

        // LIKE matching can return several rows. Only the first column of the last row is kept as
        // "baseid", and the map is empty when nothing matches or on error.
        String qry = "select * from AM_ManagedResourceType where RESOURCETYPE like ?";
        HashMap<String, String> moresourceProps = new HashMap<String, String>();
        ResultSet rs = null;

        try {
            rs = executeQuery(qry, monitorName);
            while (rs.next()) {
                moresourceProps.put("baseid", rs.getInt(1) + "");
            }
        } catch (Exception e) {
            AMLog.debug("DBUtil ::Problem with fetching resource information from AM_ManagedResourceType");
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return moresourceProps;
    }
    /**
     * Maps incoming host attribute names to the ATTRIBUTEID values stored in AM_HOST_CONFIG_INFO.
     */
    public static HashMap type3Attributes;

    /**
     * Keys are resource ids as strings, and values must be HashMaps. A key that does not parse as
     * an int throws here and stops the remaining resources.
     */
    public static void insertHostConfigurationDetails(Map confdetails, long coltime) {
        Set set = confdetails.keySet();
        Iterator i = set.iterator();
        int l = 0;
        while (i.hasNext()) {
            String strResId = (String) i.next();
            Map h = (HashMap) confdetails.get(strResId);
            insertHostConfigurationDetails(h, Integer.parseInt(strResId), coltime, true);
        }
    }

    /**
     * With flag true, incoming keys are translated through type3Attributes to attribute ids, and
     * keys it does not know are dropped. With flag false, the keys must already be attribute ids
     * and the map must be a HashMap.
     */
    public static void insertHostConfigurationDetails(Map confdetails, int resid, long coltime, boolean flag) {
        Map confdetail = new HashMap();
        ResultSet rs = null;
        Statement toinsert = null;
        PreparedStatement insertStmt = null;
        String query;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;

        try {
            if (flag) {
                Set set = confdetails.entrySet();
                Iterator i = set.iterator();
                int l = 0;
                while (i.hasNext()) {
                    Map.Entry me = (Map.Entry) i.next();
                    String confkeys = (String) me.getKey();
                    if (type3Attributes.containsKey(confkeys)) {
                        confdetail.put((String) type3Attributes.get(confkeys),
                                (String) confdetails.get(confkeys));
                        l++;
                    }
                }
            } else {
                // A shallow clone, so the removals below do not change the caller's map.
                confdetail = (HashMap) ((HashMap) confdetails).clone();
            }
            toinsert = AMConnectionPool.getConnection().createStatement();
            insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,1,?)");

            query = "select * from AM_HOST_CONFIG_INFO where LATEST=1 and RESOURCEID=" + resid;
            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next()) {
                firsttime = false;
                // A failure on one row is logged, and the remaining rows are still compared.
                try {
                    // An attribute whose value is unchanged (case-insensitive) is dropped from the
                    // pending map, so no new history row is written for it.
                    if (rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID")) && String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE"))) {
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                        continue;
                    }
                    // A changed value demotes the current row and queues an insert of the new
                    // value as the latest one.
                    if (rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))) {
                        query = "update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + rs.getString("ATTRIBUTEID") + " and LATEST=1";
                        toinsert.addBatch(query);
                        EnterpriseUtil.addUpdateQueryToFile(query);

                        // String.valueOf turns a null value into the text "null", and that text is
                        // what gets stored.
                        confvalue = String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
                        confkey = rs.getString("ATTRIBUTEID");

                        insertStmt.setInt(1, resid);
                        insertStmt.setString(2, confkey);
                        insertStmt.setString(3, confvalue);
                        insertStmt.setLong(4, coltime);
                        insertStmt.addBatch();

                        // Removed so the loop for new attributes below does not insert the same
                        // attribute a second time.
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Whatever is still pending has no LATEST=1 row for this resource, so it is inserted
            // as a first latest value.
            if (firsttime || confdetail.size() > 0) {
                Iterator it = confdetail.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    insertStmt.setInt(1, resid);
                    insertStmt.setString(2, confkey);
                    insertStmt.setString(3, confvalue);
                    insertStmt.setLong(4, coltime);
                    insertStmt.addBatch();
                }
            }
        } catch (Exception exec) {
            exec.printStackTrace();
        } finally {
            // The batches run here, so rows queued before an exception in the try are still
            // written. The demoting updates run before the inserts, so older rows are set to
            // LATEST=0 before the new latest rows are added. If statement creation failed, the
            // first call throws and is logged, and neither batch runs.
            try {
                toinsert.executeBatch();
                toinsert.clearBatch();
                toinsert.close();
                if (insertStmt != null) {
                    insertStmt.executeBatch();
                    insertStmt.clearBatch();
                    insertStmt.close();
                }
                AMConnectionPool.closeStatement(rs);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }
}
