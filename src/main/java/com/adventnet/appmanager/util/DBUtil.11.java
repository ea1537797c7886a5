package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Database helper methods for looking up tables, columns, host and resource details,
 * and for running batch updates.
 */
public final class DBUtil {

    public static List<String> getAPMTablesFromSchema() {
        ResultSet rs = null;

        String s1 = null;
        List<String> aListTables = null;

        try {
            String dataBaseName = getDatabaseName();
            if (dataBaseName == null || dataBaseName.length() == 0) {
                return aListTables;
            }
            aListTables = new ArrayList<String>();
            String allTablesQuery = "SELECT table_name FROM information_schema.tables";

            if (DBQueryUtil.isPgsql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables " +
                        "where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMysql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables " +
                        "where lower(TABLE_SCHEMA)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMssql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables " +
                        "where lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            }

            rs = AMConnectionPool.executeQueryStmt(allTablesQuery);

            while (rs.next()) {
                s1 = rs.getString(1).trim().toLowerCase();
                aListTables.add(s1);
            }
        } catch (Exception ex) {
            AMLog.debug("DBUti:Error while getting the APM tables from information schema  " + ex.toString());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return aListTables;
    }

    public static void updateType(String monitorType, String tableName, Integer[] resourceIDs) {

        String updateMOQuery = null;
        PreparedStatement updateMO = null;
        String resType = monitorType + "_" + tableName + "_ROW";

        try {
            updateMOQuery = "UPDATE AM_ManagedObject set TYPE=? WHERE RESOURCEID=?";
            updateMO = AMConnectionPool.getConnection().prepareStatement(updateMOQuery);

            for (int resId : resourceIDs) {
                updateMO.setString(1, resType);
                updateMO.setInt(2, resId);
                updateMO.addBatch();
            }
            updateMO.executeBatch();
            updateMO.clearBatch();
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ManagedObject");
        } finally {
            try {
                updateMO.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isTableExists(String tableName) {
        boolean isExist = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = "SELECT TABLE_NAME from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME)=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, tableName.trim().toLowerCase());
            rs = ps.executeQuery();
            if (rs.next()) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception e) {
            isExist = true;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return isExist;
    }

    private static long parseId(String id) {
        return Long.parseLong(String.valueOf(id).trim());
    }

    private static void closePreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getDatabaseName() {
        String dataBaseName = null;
        try {
            dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[0]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return dataBaseName;
    }

    public static Properties getCredentialColumnsForConf(ArrayList<String> args) {
        Properties returnProps = new Properties();
        try {
            for (String eachArg : args) {
                if (eachArg.equalsIgnoreCase("username")) {
                    returnProps.setProperty("USERNAME", eachArg);
                } else if (eachArg.equalsIgnoreCase("password")) {
                    returnProps.setProperty("PASSWORD", eachArg);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return returnProps;
    }

    public static Properties getAMHostInfo(String resourceid) {
        Properties hostProps = new Properties();
        String mode = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String detailsquery = "SELECT *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") + " AS PRIVPASSWORDSTRING FROM AM_HOSTINFO WHERE RESOURCEID=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(detailsquery);
            ps.setLong(1, parseId(resourceid));
            rs = ps.executeQuery();
            if (rs.next()) {
                mode = rs.getString("MODE");
                hostProps.setProperty("MODE", mode);
                hostProps.setProperty("SNMPPORT", String.valueOf(rs.getInt("SNMPPORT")));
                String snmpVersion = rs.getString("SNMPVERSION");
                if (snmpVersion != null && snmpVersion.equalsIgnoreCase("v3")) {
                    hostProps.setProperty("SNMPVERSION", snmpVersion);
                    hostProps.setProperty("SNMPUserName", rs.getString("USERNAME"));
                    hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
                    hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
                    hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
                    hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
                    if (DBQueryUtil.isPgsql()) {
                        if (rs.getBytes("AUTHPASSWORDSTRING") != null) {
                            hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORDSTRING")));
                        }
                        if (rs.getBytes("PRIVPASSWORDSTRING") != null) {
                            hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORDSTRING")));
                        }
                    } else {
                        hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORDSTRING"));
                        hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORDSTRING"));
                    }
                } else {//set as v2 by default.
                    hostProps.setProperty("SNMPVERSION", "v2");
                    hostProps.setProperty("SNMPCOMMUNITY", rs.getString("SNMPCOMMUNITYSTRING"));
                }
                hostProps.setProperty("TELNETPORT", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("port", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("TIMEOUT", rs.getString("TIMEOUT"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            closePreparedStatement(ps);
        }
        return hostProps;
    }

    public static Properties getXenResourcePoolDetailsForHaid(String resourceId) {
        Properties poolProps = null;
        String query;
        ResultSet rs = null;
        PreparedStatement ps = null;
        query = "SELECT RESOURCENAME, DISPLAYNAME, DESCRIPTION, DCSTARTED, GROUPTYPE FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=? AND GROUPTYPE='1013'";

        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setLong(1, parseId(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                poolProps = new Properties();
                poolProps.setProperty("RESOURCENAME", rs.getString(1));
                poolProps.setProperty("DISPLAYNAME", rs.getString(2));
                String description = rs.getString(3);
                poolProps.setProperty("DESCRIPTION", description != null && !description.equals("null") ? description : "");
                poolProps.setProperty("DCSTARTED", rs.getString(4));
                poolProps.setProperty("GROUPTYPE", rs.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            closePreparedStatement(ps);
        }
        return poolProps;
    }

    public static ArrayList getPropertiesList(String query) {
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            String columnNames[] = new String[columncount];
            int columnTypes[] = new int[columncount];
            for (int i = 1; i <= columnNames.length; i++) {
                columnNames[i - 1] = metadata.getColumnName(i);
                columnTypes[i - 1] = metadata.getColumnType(i);
            }

            while (set.next()) {
                Properties row = new Properties();
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    if (name == null) {
                        name = "null";
                    }

                    row.setProperty(columnNames[i - 1], name);

                }

                v.add(row);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                set.close();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return v;
    }

    public static ArrayList<String> getReportEnabledAttributes(ArrayList attributeIds) {
        ArrayList<String> reportsEnabledIds = new ArrayList();
        try {
            Vector ids = new Vector<String>(attributeIds);
            reportsEnabledIds = getRowsForSingleColumn("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where " +
                    getCondition("ATTRIBUTEID", ids) + " and REPORTS_ENABLED=1 and ISARCHIVEING=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportsEnabledIds;
    }

    public static Properties getAnyConditionValueForAttributes(ArrayList attributeIds) {
        Properties props = new Properties();
        try {
            Vector ids = new Vector<String>(attributeIds);
            ArrayList<ArrayList> configuredIds = getRows("select RESOURCEID,ANYCONDITIONVALUE from AM_RCARULESMAPPER where " +
                    getCondition("ATTRIBUTE", ids) + " and ANYCONDITIONVALUE <> 1");
            for (ArrayList<String> configuredId : configuredIds) {
                props.setProperty(configuredId.get(0), configuredId.get(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    public static void updateAnyConditionValueForAttributes(Properties props) {
        try {
            List<String> toUpdate = new ArrayList<String>();
            for (Enumeration enumKeys = props.keys(); enumKeys.hasMoreElements(); ) {
                String key = (String) enumKeys.nextElement();
                toUpdate.add("update AM_RCARULESMAPPER set ANYCONDITIONVALUE = " + props.getProperty(key) + " where RESOURCEID = " + key);
            }
            if (!toUpdate.isEmpty()) {
                AMBatchStmtExecutor.executeBatch(toUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList getAttributesWithActions(Vector configAttributes, int resourceId) {
        ResultSet rs = null;
        ArrayList attWithActions = new ArrayList();
        try {
            String condition = getCondition("ATTRIBUTE", configAttributes);
            String query = "select ACTIONID,ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID=" + resourceId + " and " + condition;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String attributeId = rs.getString("ATTRIBUTE");
                attWithActions.add(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return attWithActions;
    }

    public static Properties getConfArgumentsValuesForID(String resourceType, String resourceId, ArrayList argsList) {
        String query = "";
        Properties argsValues = new Properties();
        String baseid = Constants.getTypeId(resourceType);
        if (baseid == null || baseid.equals("-1") || baseid.trim().equals("") || argsList == null) {
            return argsValues;
        }
        Iterator columns = argsList.iterator();
        String charToAppend = DBQueryUtil.getSpecialCharToAppend();
        StringBuffer qryColumns = new StringBuffer();
        while (columns.hasNext()) {
            if (qryColumns.length() > 0) {
                qryColumns.append(",");
            }
            qryColumns.append(charToAppend + (String) columns.next() + charToAppend);
        }
        query = "select " + qryColumns.toString() + " from AM_ARGS_" + baseid + " where RESOURCEID=?";

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setLong(1, parseId(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                columns = argsList.iterator();
                while (columns.hasNext()) {
                    String columnName = (String) columns.next();
                    argsValues.setProperty(columnName, rs.getString(columnName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            closePreparedStatement(ps);
        }

        return argsValues;
    }

    public static void updateAttributesExt(String residCol, Integer[] attributeIDs) {

        String updateAttributeQuery = null;
        int attId;
        PreparedStatement updateAttributesExt = null;

        try {
            updateAttributeQuery = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=? WHERE ATTRIBUTEID=?";
            updateAttributesExt = AMConnectionPool.getConnection().prepareStatement(updateAttributeQuery);

            for (int integer : attributeIDs) {
                attId = integer;
                updateAttributesExt.setString(1, residCol);
                updateAttributesExt.setInt(2, attId);
                updateAttributesExt.addBatch();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ATTRIBUTES_EXT table");
        } finally {
            try {
                updateAttributesExt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to get the resource name and resourceid for matching Type from AM_ManagedObject table
     *
     * @param resourcetype the monitor type to match
     * @return ResourceId vs ResourceName
     */
    public static Properties getResourceNameAndIdForType(String resourcetype) {
        Properties resourceIdVsName = new Properties();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where type=?");
            ps.setString(1, resourcetype);
            rs = ps.executeQuery();
            while (rs.next()) {
                resourceIdVsName.setProperty(rs.getString("RESOURCEID"), rs.getString("RESOURCENAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return resourceIdVsName;
    }

    public static String getResourceNameFromId(String resourceId) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?");
            ps.setLong(1, parseId(resourceId));
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString("RESOURCENAME");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return null;
    }

    public static boolean isColumnExists(String tableName, String columnName) {
        boolean checkColumnExists = false;
        String dataBaseName = getDatabaseName();
        if (dataBaseName == null || dataBaseName.length() == 0) {
            return checkColumnExists;
        }

        ResultSet rs = null;
        try {
            String query = null;
            if (DBQueryUtil.isPgsql()) {
                query = "SELECT COLUMN_NAME FROM information_schema.columns " +
                        "WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_SCHEMA)='public' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
            } else if (DBQueryUtil.isMysql()) {
                query = "SELECT COLUMN_NAME FROM information_schema.columns " +
                        "WHERE lower(TABLE_SCHEMA )='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
            } else if (DBQueryUtil.isMssql()) {
                query = "SELECT COLUMN_NAME FROM information_schema.columns " +
                        "WHERE lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' AND lower(TABLE_NAME)='" + tableName.toLowerCase() + "'";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String col = rs.getString("COLUMN_NAME");
                if (col.equalsIgnoreCase(columnName)) {
                    checkColumnExists = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("DBUtil.isColumnExists():Error occurred while checking the column " + columnName + "  in table " + tableName);
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return checkColumnExists;
    }

    public static boolean isNumericColumn(int columntype) {
        boolean numericColumn = false;
        numericColumn = (columntype == Types.BIGINT || columntype == Types.DOUBLE || columntype == Types.FLOAT
                || columntype == Types.NUMERIC || columntype == Types.TINYINT || columntype == Types.INTEGER || columntype == Types.SMALLINT);
        return numericColumn;
    }

    public static void addEntriesInRCAMapper(Vector moList, ArrayList attributeList, int healthId) {
        Iterator iterator = attributeList.iterator();
        PreparedStatement updateAttribute = null;
        try {
            updateAttribute = AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER values (?,?,?,?)");
            while (iterator.hasNext()) {
                Object attr = iterator.next();
                int attributeId = (attr instanceof String) ? Integer.parseInt((String) attr) : ((Integer) attr).intValue();
                Iterator ora = moList.iterator();
                while (ora.hasNext()) {
                    int resourceId = Integer.parseInt((String) ora.next());
                    updateAttribute.setInt(1, resourceId);
                    updateAttribute.setInt(2, healthId);
                    updateAttribute.setInt(3, resourceId);
                    updateAttribute.setInt(4, attributeId);
                    updateAttribute.addBatch();
                }
            }
            updateAttribute.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                updateAttribute.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, true);
    }

    public static void addColumn(String tableName, String columnName, String columnType, String columnSize, String columnDefaultCondn, boolean checkColumnExist) {
        addColumn(tableName, columnName, columnType, columnSize, columnDefaultCondn, checkColumnExist, false);
    }
}
