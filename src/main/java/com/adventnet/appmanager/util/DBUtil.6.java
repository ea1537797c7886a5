package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class DBUtil {

    private static int preparedStmtForGetBusinessHourNameAndID;
    private static int preparedStmtForInsertTimeForAction;
    private static int preparedStmtForUpdateTimeForAction;
    private static int preparedStmtForDeleteTime;
    private static int preparedStmtForDeleteTimeBasedOnAction;
    private static int preparedStmtForDeleteAction;

    private static java.sql.PreparedStatement stmt;

    private static HashMap unmanaged_nodes;
    private static HashMap managed_nodes;
    public static ConcurrentHashMap<String, HashMap<String, String>> configdetailsCache;

    /**
     * Stores polled configuration values for one resource, appending a new history row only for
     * attributes whose value differs from the cached copy. The cache is keyed by the resource id
     * as a string. The caller's confdetail map is changed: every attribute already in the cache is
     * removed from it. Keys must be numeric attribute ids.
     */
    public static void insertConfigurationDetails(Map confdetail, int resid, long coltime, boolean flag, HashMap configAttsChangedVsActionMsg) {
        Statement toinsert = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        String tablename = null;
        String query = null;
        ArrayList attListToChangeDCComponent = new ArrayList();

        HashMap<String, String> inmemoryconfigMap = null;

        PreparedStatement ps = null;
        try {
            tablename = "AM_CONFIGURATION_INFO";
            ps = AMConnectionPool.getConnection().prepareStatement("insert into " + tablename + " (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values (?,?,?,?,?)");

            toinsert = AMConnectionPool.getConnection().createStatement();

            if (configdetailsCache != null && configdetailsCache.containsKey(resid + "")) {
                String inmemoryValue = null, currentValue = null, key = null;
                inmemoryconfigMap = configdetailsCache.get(resid + "");

                Iterator<Map.Entry<String, String>> iterator = inmemoryconfigMap.entrySet().iterator();

                while (iterator.hasNext()) {
                    key = iterator.next().getKey();

                    if (confdetail.containsKey(key)) {
                        firsttime = false;
                        currentValue = (confdetail.get(key) + "").trim();
                        inmemoryValue = inmemoryconfigMap.get(key);
                        inmemoryValue = inmemoryValue.trim();
                        // Removing the key here leaves only attributes the cache has never seen
                        // for the second loop below.
                        confdetail.remove(key);

                        // Values are compared after trimming, so whitespace-only differences never
                        // produce a history row.
                        if (inmemoryValue != null && inmemoryValue.equals(currentValue)) {
                            continue;
                        } else {
                            // The cache is updated before the batch runs. If the batch later
                            // fails, the cache still holds the new value and the next identical
                            // poll is skipped.
                            inmemoryconfigMap.put(key, currentValue);
                        }

                        int attributeId = Integer.parseInt(key);
                        query = "update " + tablename + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + attributeId + " and LATEST=1";
                        toinsert.addBatch(query);
                        EnterpriseUtil.addUpdateQueryToFile(query);

                        ps.setInt(1, resid);
                        ps.setInt(2, attributeId);
                        ps.setString(3, currentValue);
                        ps.setInt(4, 1);
                        ps.setLong(5, coltime);
                        ps.addBatch();

                        DifferentialPollingUtil.checkToUpdateDCComponent(key, attListToChangeDCComponent, "ATTRIBUTE");

                        // The message carries the old value first and the new value second.
                        String actionMessage = FormatUtil.getString("am.configatt.action.message", new String[]{inmemoryValue, currentValue});

                        // This attribute gets its own message carrying only the new value.
                        if (key.equalsIgnoreCase("7617")) {
                            actionMessage = FormatUtil.getString("am.configatt.vm.boottime.action.message", new String[]{currentValue});
                        }

                        if (configAttsChangedVsActionMsg != null) {
                            configAttsChangedVsActionMsg.put(key, actionMessage);
                        }
                    }
                }
            }

            // This runs when no incoming key matched the cache (first poll for the resource) or
            // when new attributes remain. With an empty confdetail on a first poll, it only stores
            // an empty map in the cache.
            if (firsttime || confdetail.size() > 0) {
                Iterator it = confdetail.entrySet().iterator();
                // An existing cached map is reused, so new attributes are merged into it rather
                // than replacing it.
                HashMap<String, String> confMap = ((configdetailsCache != null && configdetailsCache.containsKey(resid + ""))) ? configdetailsCache.get(resid + "") : new HashMap<String, String>();

                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    // String.valueOf turns a null value into the text "null", which is stored and
                    // cached as is.
                    confvalue = String.valueOf(pairs.getValue());
                    confMap.put(confkey, confvalue);

                    int confAttributeId = Integer.parseInt(confkey);
                    query = "update " + tablename + " set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + confAttributeId + " and LATEST=1";
                    toinsert.addBatch(query);

                    ps.setInt(1, resid);
                    ps.setInt(2, confAttributeId);
                    ps.setString(3, confvalue);
                    ps.setInt(4, 1);
                    ps.setLong(5, coltime);
                    ps.addBatch();

                    if (configAttsChangedVsActionMsg != null) {
                        // A null message marks an attribute that had no earlier value to compare
                        // against.
                        configAttsChangedVsActionMsg.put(confkey, null);
                    }
                    DifferentialPollingUtil.checkToUpdateDCComponent(confkey, attListToChangeDCComponent, "ATTRIBUTE");
                }
                configdetailsCache.put(resid + "", confMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Batches are executed even after an exception, so the rows queued before a failure
            // (for example a non-numeric key hitting parseInt) are still written.
            try {
                // The LATEST=0 updates run before the inserts on purpose. Their WHERE clause
                // matches any LATEST=1 row, so running the inserts first would also clear the flag
                // on the rows just added. This order leaves exactly the new row as latest.
                toinsert.executeBatch();
                toinsert.clearBatch();
                toinsert.close();

                if (ps != null) {
                    ps.executeBatch();
                    ps.clearBatch();
                    ps.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        // Runs after the batches, so data-collection components are updated only once the rows
        // have been attempted.
        if (!attListToChangeDCComponent.isEmpty()) {
            DifferentialPollingUtil.updateDCComponentForResID(resid + "", attListToChangeDCComponent, "ATTRIBUTE");
        }
    }

    /**
     * After removal, the next call to insertConfigurationDetails for this resource treats every
     * attribute as new. It inserts all of them with null action messages.
     */
    public static void removeConfigDataForResIdFromCache(String resourceId) {
        try {
            if (configdetailsCache.containsKey(resourceId)) {
                configdetailsCache.remove(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a single row for attribute 10008 per resource by deleting before inserting. The two
     * steps are separate statements, so a failed insert leaves the resource with no uptime row.
     */
    public static void insertServerUptimeVal(int resourceId, String uptime, long dcTime) {
        try {
            //DELETING THE OLD VALUE
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("DELETE FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID=").append(resourceId).append(" AND ATTRIBUTEID=10008");
            AMConnectionPool.executeUpdateStmt(queryBuff.toString());

            //INSERTING THE NEW VALUE
            PreparedStatement insertPs = null;
            try {
                insertPs = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) VALUES(?,?,?,?,?)");
                insertPs.setInt(1, resourceId);
                insertPs.setInt(2, 10008);
                insertPs.setString(3, uptime);
                insertPs.setInt(4, 1);
                insertPs.setLong(5, dcTime);
                insertPs.executeUpdate();
            } finally {
                if (insertPs != null) {
                    try {
                        insertPs.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static HashMap getUnmanaged_nodes() {
        return unmanaged_nodes;
    }

    public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
        unmanaged_nodes = aUnmanaged_nodes;
    }

    public static HashMap getManaged_nodes() {
        return managed_nodes;
    }

    public static void setManaged_nodes(HashMap aManaged_nodes) {
        managed_nodes = aManaged_nodes;
    }

    /**
     * Requires setUnmanaged_nodes to have been called first. Keys are resource ids as strings.
     */
    public static boolean isUnManaged(String resId) {
        return (unmanaged_nodes.containsKey(resId)) ? true : false;
    }

    /**
     * Returns null when no managed object has this id or the query fails.
     */
    public static String getResourceType(String id) {
        ResultSet set = null;
        PreparedStatement ps = null;
        String query = null;
        String restype = null;
        try {
            query = "SELECT AM_ManagedObject.TYPE FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, id);
            set = ps.executeQuery();
            if (set.next()) {
                restype = set.getString("TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return restype;
    }

    /**
     * Gets the Name and ID of all the business hours available in the database.
     *
     * @return the list containing the business hour name and ID
     */
    public static ArrayList getBusinessHourNameAndID() {
        // The prepared statement belongs to AMPreparedStatementHandler and is looked up by its
        // handle. It is not closed here. Each entry is a Properties object with "name" from column
        // 1 and "id" from column 2. An error yields the rows read so far.
        ArrayList list = new ArrayList();
        ResultSet rs = null;
        try {
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForGetBusinessHourNameAndID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Properties prop = new Properties();
                prop.setProperty("name", rs.getString(1));
                prop.setProperty("id", rs.getString(2));
                list.add(prop);
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the business hour details", e);
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the first mapped business hour id only, or null when the action has no mapping.
     */
    public static String getBusinessHourIDForActionID(String actionID) {
        String toReturn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
            ps.setString(1, actionID);
            rs = ps.executeQuery();
            if (rs.next()) {
                toReturn = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;
    }

    /**
     * True when at least one mapping row exists for the action.
     */
    public static boolean isBusinessHourAssociatedAction(String actionID) {
        boolean toReturn = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT BUSINESSHOURID FROM AM_ACTION_BUSINESSHOURMAPPER WHERE ACTIONID=?");
            ps.setString(1, actionID);
            rs = ps.executeQuery();
            if (rs.next()) {
                toReturn = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return toReturn;
    }

    /**
     * Uses the shared handler statement. Parameters are bound in the order action, business hour,
     * executeDuringBH. Returns false only on SQLException.
     */
    public static boolean insertBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
        java.sql.PreparedStatement stmt;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertTimeForAction);
            stmt.setInt(1, actionID);
            stmt.setInt(2, businessID);
            stmt.setInt(3, executeDuringBH);
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Removes every action mapping for the business hour. A non-numeric id throws
     * NumberFormatException to the caller, because only SQLException is caught.
     */
    public static boolean deleteTimeFromActionTimeMapper(String businessID) {
        java.sql.PreparedStatement stmt = null;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTime);
            stmt.setInt(1, Integer.parseInt(businessID));
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:" + businessID + "from ActionTimeMapper table \n Error Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * The action id binds before the business hour id. A non-numeric id throws
     * NumberFormatException to the caller.
     */
    public static boolean deleteActionAssociatedBusinessHour(String businessID, String actionID) {
        java.sql.PreparedStatement stmt = null;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteTimeBasedOnAction);
            stmt.setInt(1, Integer.parseInt(actionID));
            stmt.setInt(2, Integer.parseInt(businessID));
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting businesshour with businessID:" + businessID + "from ActionTimeMapper table \n Error Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Removes all mappings for the action. A non-numeric id throws NumberFormatException to the
     * caller.
     */
    public static boolean deleteActionFromActionTimeMapper(String actionID) {
        java.sql.PreparedStatement stmt = null;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForDeleteAction);
            stmt.setInt(1, Integer.parseInt(actionID));
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:deleteActionFromActionTimeMapper()] Error while deleting acion with actionID:" + actionID + "from ActionTimeMapper table \n Error Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Unlike the insert, this binds the business hour and executeDuringBH first and the action id
     * last. This matches the placeholder order of the shared update statement.
     */
    public static boolean updateBusinessTimeToActionMapper(int actionID, int businessID, int executeDuringBH) {
        java.sql.PreparedStatement stmt;
        boolean toRet = false;
        try {
            stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateTimeForAction);
            stmt.setInt(1, businessID);
            stmt.setInt(2, executeDuringBH);
            stmt.setInt(3, actionID);
            stmt.executeUpdate();
            toRet = true;
        } catch (SQLException e) {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertBusinessTimeToActionMapper()] Error while inserting BusinessHour to Action Mapper.\nError Message:" + e.getMessage());
        }
        return toRet;
    }

    /**
     * Returns -1 when no business hour has this name or the lookup fails.
     */
    public static int getBusinessHourID(String name) {
        int businessid = -1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "select ID from AM_BUSINESSHOURSDETAILS where name = ?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next()) {
                businessid = rs.getInt("ID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeResultSet(rs);
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return businessid;
    }

    /**
     * When isBusinessHour is true, the parameter is a business hour id rather than an action id,
     * and the mapping table is not joined. Returns null when no row matches or on error. STATUS
     * (column 3) is selected but not copied into the result.
     */
    public static JSONObject getBusinessHoursDetail(String actionID, boolean isBusinessHour) {
        String businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS,TYPE from AM_ACTION_BUSINESSHOURMAPPER,AM_BUSINESSHOURSDETAILS where AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID=AM_BUSINESSHOURSDETAILS.ID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=?";
        if (isBusinessHour) {
            businessHourMappingQuery = "SELECT ID,NAME,STATUS,DESCRIPTION,SUNDAYSTARTTIME,SUNDAYENDTIME,MONDAYSTARTTIME,MONDAYENDTIME,TUESDAYSTARTTIME,TUESDAYENDTIME,WEDNESDAYSTARTTIME,WEDNESDAYENDTIME,THURSDAYSTARTTIME,THURSDAYENDTIME,FRIDAYSTARTTIME,FRIDAYENDTIME,SATURDAYSTARTTIME,SATURDAYENDTIME,SUNDAYSTARTMINUTE,SUNDAYENDMINUTE,MONDAYSTARTMINUTE,MONDAYENDMINUTE,TUESDAYSTARTMINUTE,TUESDAYENDMINUTE,WEDNESDAYSTARTMINUTE,WEDNESDAYENDMINUTE,THURSDAYSTARTMINUTE,THURSDAYENDMINUTE,FRIDAYSTARTMINUTE,FRIDAYENDMINUTE,SATURDAYSTARTMINUTE,SATURDAYENDMINUTE,SELECTEDDAYS from AM_BUSINESSHOURSDETAILS where ID=?";
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        JSONObject list = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(businessHourMappingQuery);
            ps.setString(1, actionID);
            rs = ps.executeQuery();
            if (rs.next()) {
                list = new JSONObject();
                list.put("ID", rs.getString(1));
                list.put("name", rs.getString(2));
                list.put("description", rs.getString(4));
                list.put("sundayStartHour", rs.getString(5));
                list.put("sundayEndHour", rs.getString(6));
                list.put("mondayStartHour", rs.getString(7));
                list.put("mondayEndHour", rs.getString(8));
                list.put("tuesdayStartHour", rs.getString(9));
                list.put("tuesdayEndHour", rs.getString(10));
                list.put("wednesdayStartHour", rs.getString(11));
                list.put("wednesdayEndHour", rs.getString(12));
                list.put("thursdayStartHour", rs.getString(13));
                list.put("thursdayEndHour", rs.getString(14));
                list.put("fridayStartHour", rs.getString(15));
                list.put("fridayEndHour", rs.getString(16));
                list.put("saturdayStartHour", rs.getString(17));
                list.put("saturdayEndHour", rs.getString(18));
                list.put("sundayStartMinute", rs.getString(19));
                list.put("sundayEndMinute", rs.getString(20));
                list.put("mondayStartMinute", rs.getString(21));
                list.put("mondayEndMinute", rs.getString(22));
                list.put("tuesdayStartMinute", rs.getString(23));
                list.put("tuesdayEndMinute", rs.getString(24));
                list.put("wednesdayStartMinute", rs.getString(25));
                list.put("wednesdayEndMinute", rs.getString(26));
                list.put("thursdayStartMinute", rs.getString(27));
                list.put("thursdayEndMinute", rs.getString(28));
                list.put("fridayStartMinute", rs.getString(29));
                list.put("fridayEndMinute", rs.getString(30));
                list.put("saturdayStartMinute", rs.getString(31));
                list.put("saturdayEndMinute", rs.getString(32));
                list.put("selectedDays", rs.getString(33));
                // Column 34 (TYPE) exists only in the mapping query, so reading it for the
                // business hour query would fail.
                if (!isBusinessHour) {
                    list.put("type", rs.getString(34));
                }
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the businesshour details for the actionID" + actionID + "\n Error Message:" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public static JSONObject getBusinessHoursDetail(String actionID) {
        return getBusinessHoursDetail(actionID, false);
    }

    /**
     * Defaults to 1 when no status row exists or the query fails, so callers see a first trigger.
     */
    public static int getActionCountForEntity(int resourceID, int attributeID, int severity) {
        String query = "SELECT ACTIONTRIGGEREDCOUNT FROM AM_ATTRIBUTEACTIONSTATUS where RESOURCEID='" + resourceID + "' and ATTRIBUTEID='" + attributeID + "' and SEVERITY='" + severity + "'";
        ResultSet rs = null;
        int toRet = 1;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                toRet = rs.getInt(1);
            }
        } catch (Exception e) {
            AMLog.debug("Error while getting the count for the action to be executed for the attributeID:" + attributeID + " and resourceID:" + resourceID + " and severity:" + severity + "\n Error Message:" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }

    /**
     * With resetCount true, the count is set for every severity of the attribute, regardless of
     * the actions.enabled setting. Otherwise, only the given severity is updated, and only while
     * actions.enabled is true.
     */
    public static void updateActionCount(int resourceID, int attributeID, int severity, int count, boolean resetCount) {
        boolean isUpdate = true;

        String query = "UPDATE AM_ATTRIBUTEACTIONSTATUS SET ACTIONTRIGGEREDCOUNT='" + count + "' " + "WHERE " + "RESOURCEID='" + resourceID + "' and ATTRIBUTEID='" + attributeID + "'";

        if (!resetCount) {
            isUpdate = getGlobalConfigValueasBoolean("actions.enabled");
            // The previous fragment ends in a quote, so the result reads ...ATTRIBUTEID='5'AND
            // SEVERITY='2'.
            query = query + "AND SEVERITY='" + severity + "'";
        }

        try {
            if (isUpdate) {
                AMConnectionPool.executeUpdateStmt(query);
            } else {
                AMLog.debug("Update Action Count ByePassed : resourceID=" + resourceID + " ,attributeID=" + attributeID + "and severity=" + severity);
            }
        } catch (Exception e) {
            AMLog.debug("Error while updating the count for the resourceID=" + resourceID + " ,attributeID=" + attributeID + "and severity=" + severity);
        }
    }

}
