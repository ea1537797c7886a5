/* Helpers of the configurable (conf) monitors: the names of their time-split data tables, the queries that
 * create and alter those tables, and lookups of their arguments and attribute details.
 * A monitor type's data lives in tables named <prefix>_<suffix>: the prefix is AM_<TYPEID> for its scalar
 * attributes and AM_<TYPEID>_<table> for each of its tables (as kept in AM_ATTRIBUTES_ARCHIVAL); the suffix is
 * D<yyyyMMdd> for daily types (periodicity 2) and W<yyyyMMdd> for weekly ones (periodicity 1), the date being the
 * Monday of the week, or the 1st of the month for the part of a week that runs into a new month. */
package com.adventnet.appmanager.server.confmonitor;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

public class ConfMonitorUtil {
    private static ConfMonitorUtil instance = null;
    /** AM_ATTRIBUTES_EXT details by attribute id: DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, COLTIME_VAL. */
    private static HashMap attributeDetails = new HashMap();
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static synchronized ConfMonitorUtil getInstance() {
        if (instance == null) {
            instance = new ConfMonitorUtil();
        }
        return instance;
    }

    /** The quote that keeps attribute names usable as column names. */
    public static String getSpecialCharToAppend() {
        return DBQueryUtil.isMysql() ? "`" : "\"";
    }

    /** Logs the monitor's properties with every password masked. */
    public static void printConfprops(Properties props) {
        if (props == null) {
            return;
        }
        Properties toPrint = new Properties();
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            toPrint.setProperty(key, key.toLowerCase().indexOf("password") != -1 ? "*****" : String.valueOf(props.get(key)));
        }
        AMLog.debug("ConfMonitor properties : " + toPrint);
    }

    // ------------------------------------------------------------------ table names

    public String getScalarTablePrefix(String monType) {
        return "AM_" + DBUtil.getBaseId(monType);
    }

    /** A null table name gives the scalar prefix. */
    public String getTabularTablePrefix(String monType, String tableName) {
        if (tableName == null) {
            return getScalarTablePrefix(monType);
        }
        return getScalarTablePrefix(monType) + "_" + tableName.replaceAll("[^A-Za-z0-9]", "_");
    }

    /** The suffix of the table that holds data of the given time (0 for now) for a periodicity (2 daily, 1 weekly). */
    public String getTableSuffix(long time, int period) {
        Calendar cal = dayStart(time == 0L ? System.currentTimeMillis() : time);
        if (period == 2) {
            return "D" + new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
        }
        int month = cal.get(Calendar.MONTH);
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        if (cal.get(Calendar.MONTH) != month) {
            cal = dayStart(time == 0L ? System.currentTimeMillis() : time);
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        return "W" + new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    public String getCurrentScalarTableName(String monType) {
        return getCurrentScalarTableName(monType, getPeriodicity(monType));
    }

    public String getCurrentScalarTableName(String monType, int period) {
        return getScalarTablePrefix(monType) + "_" + getTableSuffix(0L, period);
    }

    public String getCurrentTabularTableName(String monType, String tableName) {
        return getCurrentTabularTableName(monType, tableName, getPeriodicity(monType));
    }

    public String getCurrentTabularTableName(String monType, String tableName, int period) {
        return getTabularTablePrefix(monType, tableName) + "_" + getTableSuffix(0L, period);
    }

    /** The current table of the monitor type's table (its scalar table for a null name). */
    public ArrayList<String> getCurrentTable(String monType, String tableName) {
        ArrayList<String> tables = new ArrayList<String>();
        tables.add(getCurrentTabularTableName(monType, tableName));
        return tables;
    }

    /** The table of the period timeunit periods from now (day or week). */
    public String getTabularTableName(int timeunit, String monType, String tableName, int periodicity) {
        return getTabularTablePrefix(monType, tableName) + "_" + getTableSuffix(periodStart(timeunit, periodicity), periodicity);
    }

    /** The table of the second part of the week timeunit weeks from now, when that week runs into a new month. */
    public String getTabularTableName(int timeunit, String monType, String tableName) {
        return getTabularTablePrefix(monType, tableName) + "_" + getTableSuffix(periodStart(timeunit, 1) + 6 * DAY, 1);
    }

    /** True when the week timeunit weeks from now starts in one month and ends in the next. */
    public boolean isSplitWeek(int timeunit) {
        Calendar start = dayStart(periodStart(timeunit, 1));
        Calendar end = dayStart(start.getTimeInMillis() + 6 * DAY);
        return start.get(Calendar.MONTH) != end.get(Calendar.MONTH);
    }

    /** True when the weekly tables change on the day of the given time: a Monday or the 1st of a month. */
    public static boolean isWeeklyTableUpdate(long time) {
        ConfMonitorUtil util = getInstance();
        return !util.getTableSuffix(time, 1).equals(util.getTableSuffix(time - DAY, 1));
    }

    /** The next time the current tables change: the coming midnight. */
    public static long getArchivalTableUpdateTime(long time) {
        return dayStart(time).getTimeInMillis() + DAY;
    }

    /**
     * Table names are worked out from the clock on every call, so no cached statement holds an old table: this only
     * records that the tables of the prefix moved on.
     */
    public void updatePrepStmtCache(String tablePrefix) {
        AMLog.debug("ConfMonitorUtil : tables of " + tablePrefix + " now end in " + getTableSuffix(0L, 1) + "/" + getTableSuffix(0L, 2));
    }

    private int getPeriodicity(String monType) {
        ArrayList daily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        return (daily != null && daily.contains(monType)) ? 2 : 1;
    }

    private static Calendar dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** Start of the day (periodicity 2) or of the Monday-based week (1) timeunit periods from now. */
    private long periodStart(int timeunit, int periodicity) {
        Calendar cal = dayStart(System.currentTimeMillis());
        if (periodicity == 2) {
            cal.add(Calendar.DAY_OF_MONTH, timeunit);
        } else {
            cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 7 * timeunit);
        }
        return cal.getTimeInMillis();
    }

    // ------------------------------------------------------------------ table creation and changes

    /** The create statement of a table of the monitor type, with $table standing for the table's name. */
    public static StringBuffer getTabularCreateQuery(String monType, HashMap tabledesc, ArrayList configIds) {
        String quote = getSpecialCharToAppend();
        StringBuffer query = new StringBuffer("CREATE TABLE $table (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL");
        appendColumns(query, quote, (List) tabledesc.get("NUMERICNAMES"), (List) tabledesc.get("NUMERICIDS"), configIds, "DECIMAL(30,4)");
        appendColumns(query, quote, (List) tabledesc.get("STRINGNAMES"), (List) tabledesc.get("STRINGIDS"), configIds, "VARCHAR(500)");
        return query.append(")");
    }

    private static void appendColumns(StringBuffer query, String quote, List names, List ids, ArrayList configIds, String type) {
        for (int i = 0; names != null && i < names.size(); i++) {
            if (configIds != null && ids != null && i < ids.size() && configIds.contains(ids.get(i))) {
                continue;
            }
            query.append(",").append(quote).append(names.get(i)).append(quote).append(" ").append(type);
        }
    }

    /** Runs a create or alter statement; a table that already exists is left as it is. */
    public void executeTableQueries(StringBuffer query) {
        try {
            AMConnectionPool.executeUpdateStmt(query.toString());
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil : " + query + " : " + e.getMessage());
        }
    }

    /** The existing data tables of the monitor type's table (scalar tables for a null name). */
    public static ArrayList<String> getListOfTablesToAlter(String monType, String tableName) {
        String prefix = getInstance().getTabularTablePrefix(monType, tableName).toLowerCase() + "_";
        ArrayList<String> tables = new ArrayList<String>();
        ResultSet rs = null;
        try {
            DatabaseMetaData meta = AMConnectionPool.getConnection().getMetaData();
            rs = meta.getTables(null, null, "%", new String[] {"TABLE"});
            while (rs.next()) {
                String name = rs.getString("TABLE_NAME");
                if (name.toLowerCase().startsWith(prefix) && name.substring(prefix.length()).matches("[WwDd][0-9]{8}")) {
                    tables.add(name);
                }
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil : could not list the tables of " + prefix + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return tables;
    }

    /** Adds columns to every scalar table of the type: list.get(0) holds string attributes, list.get(1) numeric ones. */
    public static void alterDataTables(String monType, ArrayList list) {
        String quote = getSpecialCharToAppend();
        ArrayList<String> tables = getListOfTablesToAlter(monType, null);
        for (String table : tables) {
            for (int kind = 0; kind < 2 && kind < list.size(); kind++) {
                List columns = (List) list.get(kind);
                for (int i = 0; columns != null && i < columns.size(); i++) {
                    getInstance().executeTableQueries(new StringBuffer("ALTER TABLE ").append(table).append(" ADD ").append(quote)
                            .append(columns.get(i)).append(quote).append(kind == 0 ? " VARCHAR(500)" : " DECIMAL(30,4)"));
                }
            }
        }
    }

    /** Drops the named columns from every scalar table of the type. */
    public static void dropColumns(String monType, ArrayList columns) {
        String quote = getSpecialCharToAppend();
        for (String table : getListOfTablesToAlter(monType, null)) {
            for (int i = 0; i < columns.size(); i++) {
                getInstance().executeTableQueries(new StringBuffer("ALTER TABLE ").append(table).append(" DROP COLUMN ").append(quote)
                        .append(columns.get(i)).append(quote));
            }
        }
    }

    /** Query for the names of every conf data table in the database. */
    public String getConfRawdataTablesQuery(String dbName) {
        String db = dbName.replace("'", "''");
        return "SELECT DISTINCT t.TABLE_NAME FROM INFORMATION_SCHEMA.TABLES t, AM_ATTRIBUTES_ARCHIVAL p WHERE (t.TABLE_SCHEMA='" + db
                + "' OR t.TABLE_CATALOG='" + db + "') AND LOWER(t.TABLE_NAME) LIKE LOWER(CONCAT(p.ARCHIVETABLE_PREFIX,'_%'))";
    }

    /** Query for the names of the data tables of the given monitor types. */
    public String getConfRawDataTablesSansScalarAttsQuery(ArrayList<String> monitorTypes) {
        StringBuffer query = new StringBuffer("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE 1=0");
        for (String type : monitorTypes) {
            query.append(" OR LOWER(TABLE_NAME) LIKE '").append(getScalarTablePrefix(type).toLowerCase()).append("\\_%'");
        }
        return query.toString();
    }

    /** The attribute ids kept in the tables of the prefix. */
    public Vector<String> getAttIdsInPrefixTable(String tablePrefix) {
        Vector<String> ids = new Vector<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_ARCHIVAL WHERE ARCHIVETABLE_PREFIX=?");
            ps.setString(1, tablePrefix);
            rs = ps.executeQuery();
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return ids;
    }

    /** Removes AM_CONFIGURATION_INFO rows of attributes that are now kept in the data tables. */
    public static void deleteAttListConvertedFromConfToPerf() {
        try {
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_ARCHIVAL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Turns reports off for the type's attributes that are not archived, since their reports would stay empty. */
    public void hideReports(String monType) {
        hideReports(monType, false);
    }

    public void hideReports(String monType, boolean upgrade) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED=0 WHERE ISARCHIVEING=0 AND ATTRIBUTEID IN "
                    + "(SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? OR RESOURCETYPE LIKE ?)");
            ps.setString(1, monType);
            ps.setString(2, monType + "\\_%");
            int count = ps.executeUpdate();
            AMLog.debug("ConfMonitorUtil : reports hidden for " + count + " attributes of " + monType + (upgrade ? " (upgrade)" : ""));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------ lookups

    /** The conf monitor types: the types defined from their XML descriptions. */
    public List<String> getConfSupportedMonTypes() {
        List<String> types = new ArrayList<String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='YES'");
            while (rs.next()) {
                types.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return types;
    }

    /** The stored name of a conf monitor type, whatever its case; null for any other type. */
    public static String getConfMonitorTypeName(String monType) {
        return single("SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='YES' AND LOWER(TYPENAME)=?", monType == null ? null : monType.toLowerCase());
    }

    /** True when a table of the type makes a monitor of each of its rows, which is how its children are discovered. */
    public boolean isDiscoverySupported(String monType) {
        ArrayList tables = ConfMonitorConfiguration.getInstance().getTablesList(monType);
        for (int i = 0; tables != null && i < tables.size(); i++) {
            String tableName = (String) ((HashMap) tables.get(i)).get("NAME");
            if (ConfMonitorConfiguration.getInstance().createNewMOForRows(monType, tableName)) {
                return true;
            }
        }
        return false;
    }

    /** Attribute name to attribute id of the attributes of the given monitor types and their rows. */
    public HashMap<String, String> generateAttIDCache(ArrayList<String> monTypes) {
        HashMap<String, String> cache = new HashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? OR RESOURCETYPE LIKE ?");
            for (String type : monTypes) {
                ps.setString(1, type);
                ps.setString(2, type + "\\_%");
                rs = ps.executeQuery();
                while (rs.next()) {
                    cache.put(rs.getString(1), rs.getString(2));
                }
                rs.close();
                rs = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return cache;
    }

    /** DATATABLE, RESID_COL, ATTID_COL, VALUE_COL and COLTIME_VAL of the attribute, read once; null when unknown. */
    public static ArrayList<String> getCachedAttributeDetails(String attributeId) {
        synchronized (attributeDetails) {
            ArrayList<String> details = (ArrayList<String>) attributeDetails.get(attributeId);
            if (details != null) {
                return details;
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("SELECT DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=?");
                ps.setInt(1, Integer.parseInt(attributeId));
                rs = ps.executeQuery();
                if (rs.next()) {
                    details = new ArrayList<String>();
                    for (int i = 1; i <= 5; i++) {
                        details.add(rs.getString(i));
                    }
                    attributeDetails.put(attributeId, details);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
            }
            return details;
        }
    }

    /** The value of an argument of a conf monitor, from its type's AM_ARGS table. */
    public String getArgColumnValue(String monType, String column, int resourceId) {
        return single("SELECT " + DBQueryUtil.escapeDBColumn(column) + " FROM AM_ARGS_" + DBUtil.getBaseId(monType) + " WHERE RESOURCEID=?",
                Integer.valueOf(resourceId));
    }

    /** The quoted argument column that holds the host of the type's monitors, or null when it has none. */
    public static String getHostColumnIsAvailable(String monType) {
        String column = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(monType);
        if (column == null || column.length() == 0 || column.equalsIgnoreCase("null")) {
            return null;
        }
        return DBQueryUtil.escapeDBColumn(column);
    }

    /** The host a conf monitor watches, or null. */
    public static String getHostName(String monType, String resourceId) {
        String column = getHostColumnIsAvailable(monType);
        if (column == null) {
            return null;
        }
        return single("SELECT " + column + " FROM AM_ARGS_" + DBUtil.getBaseId(monType) + " WHERE RESOURCEID=?", Integer.valueOf(resourceId));
    }

    /** The last collection time of the resource, 0 when it has none. */
    public long getLastDCTime(String resourceId) {
        String value = single("SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE RESID=?", Integer.valueOf(resourceId));
        return value == null ? 0 : Long.parseLong(value);
    }

    /** Milliseconds of a rate unit (sec, min, hour, day); a second for anything else. */
    public int getRateUnitInterval(String unit) {
        String u = unit.trim().toLowerCase();
        if (u.startsWith("min")) {
            return 60 * 1000;
        } else if (u.startsWith("hour") || u.equals("hr")) {
            return 60 * 60 * 1000;
        } else if (u.startsWith("day")) {
            return 24 * 60 * 60 * 1000;
        }
        return 1000;
    }

    private static String single(String query, Object value) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setObject(1, value);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil : " + query + " : " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
