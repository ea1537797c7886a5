package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.querymonitor.QueryUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Database side of the configurable monitor types (conf/CustomMonitors files): the type rows
 * (AM_MONITOR_TYPES, AM_ManagedResourceType), their attributes (AM_ATTRIBUTES, AM_ATTRIBUTES_EXT)
 * and argument tables (AM_ARGS_typeid), the monitors of such types (AM_ManagedObject,
 * AM_PARENTCHILDMAPPER) and their configuration values (AM_CONFIGURATION_INFO).
 */
public class NewMonitorUtil {

    // ---- plain JDBC helpers ----

    public static int update(String sql, Object... values) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            return ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil : " + sql + " failed : " + e.getMessage());
            return -1;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** The rows of the query, each a Properties of column label to value (null values left out). */
    static ArrayList<Properties> rows(String sql, Object... values) {
        ArrayList<Properties> rows = new ArrayList<Properties>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Properties row = new Properties();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    if (value != null) {
                        row.setProperty(md.getColumnLabel(i), value);
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil : " + sql + " failed : " + e.getMessage());
            throw new RuntimeException("NewMonitorUtil : " + sql + " failed", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return rows;
    }

    static String first(String sql, Object... values) {
        ArrayList<Properties> rows = rows(sql, values);
        return rows.isEmpty() || rows.get(0).isEmpty() ? null : (String) rows.get(0).elements().nextElement();
    }

    static int firstInt(String sql, Object... values) {
        String value = first(sql, values);
        return value == null ? -1 : Integer.parseInt(value.trim());
    }

    // ---- monitor types ----

    public static int getBaseId(String type) {
        return Integer.parseInt(DBUtil.getBaseId(type).trim());
    }

    /** amcreated, dcclass, dctype, basetype and typeid of the type. */
    public static Properties getClass(String type) {
        Properties props = new Properties();
        ArrayList<Properties> rows = rows("select TYPEID,BASETYPE,AMCREATED,DCCLASS,DCTYPE from AM_MONITOR_TYPES where TYPENAME=?", type);
        if (!rows.isEmpty()) {
            for (Iterator it = rows.get(0).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                props.setProperty(((String) e.getKey()).toLowerCase(), (String) e.getValue());
            }
        }
        return props;
    }

    /**
     * The type's argument list, as MonitorsAdder keeps it under the type id; for a type loaded
     * at an earlier start, the columns of its AM_ARGS_ table (each a "Name").
     */
    public static ArrayList getArgsforConfMon(String type) {
        int typeid = getBaseId(type);
        ArrayList args = ConfMonitorConfiguration.getInstance().getNewMonitorArguments(typeid);
        if (args.isEmpty() && typeid != -1) {
            for (String name : ConfMonitorConfiguration.getInstance().getArgumentNames(typeid)) {
                Properties arg = new Properties();
                arg.setProperty("Name", name);
                args.add(arg);
            }
        }
        return args;
    }

    public static String getArgsTableName(String type) {
        return "AM_ARGS_" + getBaseId(type);
    }

    /**
     * The argument values of one monitor, by column name; a child monitor also gets the arguments
     * of its parent monitors (AM_PARENTCHILDMAPPER) that it holds empty or not at all.
     */
    public static Properties getArgsasProps(String type, String resourceid) {
        Integer id = Integer.valueOf(resourceid.trim());
        ArrayList<Properties> rows = rows("select * from " + getArgsTableName(type) + " where RESOURCEID=?", id);
        Properties props = rows.isEmpty() ? new Properties() : rows.get(0);
        for (Properties parent : rows("select distinct PARENTID,TYPE from AM_PARENTCHILDMAPPER, AM_ManagedObject, AM_MONITOR_TYPES where CHILDID=? and RESOURCEID=PARENTID and TYPENAME=TYPE", id)) {
            for (Properties parentArgs : rows("select * from " + getArgsTableName(value(parent, "TYPE")) + " where RESOURCEID=?", Integer.valueOf(value(parent, "PARENTID")))) {
                for (String name : parentArgs.stringPropertyNames()) {
                    if (props.getProperty(name, "").length() == 0 && !"RESOURCEID".equalsIgnoreCase(name)) {
                        props.setProperty(name, parentArgs.getProperty(name));
                    }
                }
            }
        }
        return props;
    }

    /** Name of the type's argument that holds the port, or null. */
    public static String getPortNameForConfType(String type) {
        ArrayList args = getArgsforConfMon(type);
        for (int i = 0; args != null && i < args.size(); i++) {
            String name = ((Properties) args.get(i)).getProperty("Name", "");
            if (name.toLowerCase().indexOf("port") != -1) {
                return name;
            }
        }
        return null;
    }

    public static String getDelimiterforType(int typeid) {
        String delimiter = first("select OPDELIMITER from AM_MONITOR_TYPES where TYPEID=?", new Integer(typeid));
        return delimiter == null ? "=" : delimiter;
    }

    /** Quote character of column names on the database in use. */
    public static String getSpecialCharToAppend() {
        return DBQueryUtil.getSpecialCharToAppend();
    }

    /** True when the column of an AM_ARGS_ table holds a password argument (Type 7). */
    public static boolean isPasswordColumn(String tableName, String column) {
        String typeName = first("select TYPENAME from AM_MONITOR_TYPES where TYPEID=?", Integer.valueOf(tableName.substring("AM_ARGS_".length())));
        ArrayList args = typeName == null ? null : getArgsforConfMon(typeName);
        for (int i = 0; args != null && i < args.size(); i++) {
            Properties arg = (Properties) args.get(i);
            if (column.equalsIgnoreCase(arg.getProperty("Name")) && "7".equals(arg.getProperty("Type"))) {
                return true;
            }
        }
        return false;
    }

    /** Adds the type: AM_ManagedResourceType row and AM_MONITOR_TYPES row; returns its TYPEID. */
    public static int createNewType(String type, String resourceGroup, String baseType, String displayName, String parentType,
            String shortName, String description, String image, ArrayList idList, String subGroup) {
        int typeid = getBaseId(type);
        if (typeid != -1) {
            return typeid;
        }
        typeid = getNextTableId("AM_MONITOR_TYPES", "TYPEID");
        // a conf type's resource type id is its type id (the two tables are joined on them)
        update("insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) values (?,?,?,?,?,?,?,?)",
                new Integer(typeid), type, resourceGroup, subGroup, displayName, description, image, shortName);
        if (update("insert into AM_MONITOR_TYPES (TYPEID,TYPENAME,BASETYPE,AMCREATED,PARENTTYPE) values (?,?,?,?,?)",
                new Integer(typeid), type, baseType, "NO", parentType) != 1) {
            return -1;
        }
        return typeid;
    }

    /** Records the base type, group, output delimiter and version of the type. */
    public static void typeMapping(int typeid, String type, String baseType, String resourceGroup, String delimiter, String version) {
        update("update AM_MONITOR_TYPES set BASETYPE=?, OPDELIMITER=?, VERSION=? where TYPEID=?", baseType, delimiter, version, new Integer(typeid));
        update("update AM_ManagedResourceType set RESOURCEGROUP=? where RESOURCETYPE=?", resourceGroup, type);
    }

    public static void updateDataType(String type) {
        String large = ConfMonitorConfiguration.getInstance().getTypeDescription(type).getProperty("SetLargeDataType");
        if ("true".equalsIgnoreCase(large)) {
            update("update AM_ATTRIBUTES set TYPE=? where RESOURCETYPE=? and TYPE=?", new Integer(3), type, new Integer(1));
        }
    }

    /** After an upgrade the argument table gets a column for every argument it lacks. */
    public static void doArgAttrbMappingActionsWhenUpgrade(String type) {
        createDataTables(getBaseId(type), type, null);
    }

    // ---- attributes ----

    public static int getNextTableId(String table, String column) {
        return DBQueryUtil.getIncrementedID(column, table);
    }

    /** The next id below EnterpriseUtil.RANGE: a server's start id marks the ids from it on as reserved ("CAM ATTRIBUTES RESERVED AREA"). */
    public static int getAttributeId() {
        return DBQueryUtil.getIncrementedID("ATTRIBUTEID", "AM_ATTRIBUTES", "ATTRIBUTEID < " + EnterpriseUtil.RANGE);
    }

    /** A default value written as "$Query$select ..." is replaced by the first value that query returns. */
    public static String getQueryValue(String value) {
        if (value != null && value.startsWith("$Query$")) {
            String result = first(value.substring("$Query$".length()));
            return result == null ? "" : result;
        }
        return value;
    }

    /** Adds the attribute under the given id (a new one when blank) unless that id is there; returns its id. */
    private static int insertAttribute(Object givenId, String type, String name, int attType, String displayName, String units, String table, String archival) {
        String given = givenId == null ? "" : String.valueOf(givenId).trim();
        int id = given.length() == 0 ? getAttributeId() : Integer.parseInt(given);
        if (firstInt("select count(*) from AM_ATTRIBUTES where ATTRIBUTEID=?", new Integer(id)) > 0) {
            return id;
        }
        update("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (?,?,?,?,?,?)",
                new Integer(id), type, name, new Integer(attType), displayName == null || displayName.length() == 0 ? name : displayName, units == null ? "" : units);
        if (table != null) {
            boolean moData = "AM_ManagedObjectData".equals(table);
            update("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Integer(id), table, moData ? "RESID" : "RESOURCEID", "-1", moData ? name.toUpperCase() : name, "COLLECTIONTIME", new Integer(1), "", new Integer(0), new Integer(0), archival, name, null);
        }
        return id;
    }

    private static Object at(List list, int i) {
        return list != null && i < list.size() ? list.get(i) : null;
    }

    private static String str(List list, int i) {
        Object o = at(list, i);
        return o == null ? null : String.valueOf(o);
    }

    /**
     * Adds the type's base attributes (idList: availability TYPE 1, health TYPE 2, response time),
     * kept in AM_ManagedObjectData, with the ids of its file, health the parent of availability,
     * and its scalar attributes not yet in nameIdMapper (numeric TYPE 0, string TYPE 3) under
     * their ids (new ones where the file gives none). lists is what MonitorsAdder hands on: string
     * names, numeric names, string display names, numeric display names, numeric units, config
     * ids, string short names, numeric short names. Each name is mapped to its id in
     * nameIdMapper; the health id is returned.
     */
    public static int insertAttributes(int typeid, ArrayList lists, String type, String toAppend, Properties nameIdMapper, String amCreated,
            ArrayList idList, ArrayList numericIds, ArrayList stringIds, String archivalTable) {
        String[] base = {"Availability", "Health", "ResponseTime"};
        int[] baseTypes = {1, 2, 0};
        for (int i = 0; idList != null && i < base.length && i < idList.size(); i++) {
            if (str(idList, i).trim().length() > 0) {
                int id = insertAttribute(idList.get(i), type, base[i], baseTypes[i], base[i], i == 2 ? "ms" : "", "AM_ManagedObjectData", i == 2 ? "AM_RESPONSETIME_MinMaxAvgData" : "");
                nameIdMapper.setProperty(base[i], String.valueOf(id));
            }
        }
        if (nameIdMapper.getProperty("Health") != null && nameIdMapper.getProperty("Availability") != null
                && firstInt("select count(*) from AM_ATTRIBUTESDEPENDENCY where PARENTID=? and CHILDID=?",
                        Integer.valueOf(nameIdMapper.getProperty("Health")), Integer.valueOf(nameIdMapper.getProperty("Availability"))) == 0) {
            update("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values (?,?)",
                    Integer.valueOf(nameIdMapper.getProperty("Health")), Integer.valueOf(nameIdMapper.getProperty("Availability")));
        }
        List strNames = (List) at(lists, 0), numNames = (List) at(lists, 1);
        for (int i = 0; numNames != null && i < numNames.size(); i++) {
            String name = str(numNames, i);
            if (nameIdMapper.getProperty(name) != null) {
                continue;
            }
            nameIdMapper.setProperty(name, String.valueOf(insertAttribute(at(numericIds, i), type, name, 0, str((List) at(lists, 3), i),
                    str((List) at(lists, 4), i), "AM_Script_Numeric_Data_" + typeid, archivalTable)));
        }
        for (int i = 0; strNames != null && i < strNames.size(); i++) {
            String name = str(strNames, i);
            if (nameIdMapper.getProperty(name) != null) {
                continue;
            }
            nameIdMapper.setProperty(name, String.valueOf(insertAttribute(at(stringIds, i), type, name, 3, str((List) at(lists, 2), i),
                    "", "AM_Script_String_Data_" + typeid, archivalTable)));
        }
        String health = nameIdMapper.getProperty("Health");
        return health != null ? Integer.parseInt(health) : -1;
    }

    /** Adds the attributes that are new since the last version of the type. */
    public static void migrateAttributes(int typeid, ArrayList names, String type, String toAppend, Properties nameIdMapper, String amCreated,
            ArrayList idList, ArrayList numericIds, ArrayList stringIds, String archivalTable) {
        for (Iterator it = rows("select ATTRIBUTE,ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=?", type).iterator(); it.hasNext();) {
            Properties row = (Properties) it.next();
            nameIdMapper.setProperty(row.getProperty("ATTRIBUTE", row.getProperty("attribute", "")), row.getProperty("ATTRIBUTEID", row.getProperty("attributeid", "")));
        }
        insertAttributes(typeid, names, type, toAppend, nameIdMapper, amCreated, idList, numericIds, stringIds, archivalTable);
    }

    /** Adds the column attributes (of the row type "type_table_ROW") not yet in nameIdMapper; true when every insert worked. */
    public static boolean insertTableAttributes(ArrayList attributes, String tableName, int typeid, String delimiter, int healthId, String toAppend,
            Properties nameIdMapper, String availabilityId, String healthAttrId, String type, String archivalTable, boolean migrate) {
        boolean ok = true;
        int tableId = getScriptTableID(typeid, tableName);
        if (tableId == -1) {
            tableId = getNextTableId("AM_SCRIPT_TABLES", "TABLEID");
            ok &= update("insert into AM_SCRIPT_TABLES (TABLEID,SCRIPTID,TABLENAME,COL_DELIMITER,PRIMARY_COLUMN) values (?,?,?,?,?)",
                    new Integer(tableId), new Integer(typeid), tableName, delimiter, str((List) at(attributes, 2), 0)) == 1;
        }
        // attributes: string names, numeric names, primary column, string ids, numeric ids, numeric
        // display names, string display names, numeric units, string units (then short names)
        for (int k = 0; k < 2; k++) {
            List names = (List) at(attributes, k == 0 ? 1 : 0);
            for (int i = 0; names != null && i < names.size(); i++) {
                String name = str(names, i);
                if (nameIdMapper.getProperty(name) != null) {
                    continue;
                }
                int id = insertAttribute(at((List) at(attributes, k == 0 ? 4 : 3), i), type + "_" + tableName + "_ROW", name, k == 0 ? 0 : 3, str((List) at(attributes, k == 0 ? 5 : 6), i),
                        str((List) at(attributes, k == 0 ? 7 : 8), i), (k == 0 ? "AM_SCRIPT_TABULAR_NUMERIC_DATA_" : "AM_CAM_COLUMNAR_DATA_") + typeid, archivalTable);
                ok &= id > 0;
                // the columns ConfDataCollector reads for a polled row of this table
                update("insert into AM_CAM_DC_ATTRIBUTES (ATTRIBUTEID,GROUPID,ATTRIBUTENAME,TYPE) values (?,?,?,?)", new Integer(id), new Integer(tableId), name, new Integer(k == 0 ? 0 : 3));
                nameIdMapper.setProperty(name, String.valueOf(id));
            }
        }
        return ok;
    }

    public static void updateTable(HashMap props) {
        Object health = props.get("healthID");
        Object table = props.get("TABLENAME");
        if (health != null && table != null) {
            update("update AM_ATTRIBUTES_EXT set DATATABLE=? where ATTRIBUTEID=?", String.valueOf(table), Integer.valueOf(String.valueOf(health)));
        }
    }

    public static void changeAttributeType(HashMap<String, Properties> attrVsTypeChange, Properties typeChanges, String type) {
        for (Map.Entry<String, Properties> e : attrVsTypeChange.entrySet()) {
            update("update AM_ATTRIBUTES set TYPE=? where ATTRIBUTEID=? and RESOURCETYPE=?",
                    Integer.valueOf(e.getValue().getProperty("TYPECHANGE_TO").trim()), Integer.valueOf(e.getKey().trim()), type);
        }
    }

    /** Attributes whose thresholds are disabled lose their threshold mappings. */
    public static void changeThresholdStatus(ArrayList enableList, ArrayList disableList) {
        for (int i = 0; disableList != null && i < disableList.size(); i++) {
            update("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE=?", Integer.valueOf(String.valueOf(disableList.get(i)).trim()));
        }
    }

    public static void enableReports(ArrayList names, boolean table, Properties nameIdMapper) {
        for (int i = 0; names != null && i < names.size(); i++) {
            String id = nameIdMapper.getProperty(String.valueOf(names.get(i)));
            if (id != null) {
                update("update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=1, ISARCHIVEING=1 where ATTRIBUTEID=?", Integer.valueOf(id.trim()));
            }
        }
    }

    public static void deleteAttribute(String attributeId) {
        Integer id = Integer.valueOf(attributeId.trim());
        update("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID=?", id);
        update("delete from AM_ATTRIBUTES where ATTRIBUTEID=?", id);
    }

    public static int getScriptTableID(int typeid, String tableName) {
        return firstInt("select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME=?", new Integer(typeid), tableName);
    }

    /** The statements that make a table's availability and health depend on the type's own ids. */
    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityId, int healthId, String type, int typeid, int tableId, int monHealthId) {
        ArrayList queries = new ArrayList();
        queries.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values (" + monHealthId + "," + healthId + ")");
        queries.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values (" + healthId + "," + availabilityId + ")");
        return queries;
    }

    private static boolean exists(String table) {
        return !"0".equals(first("select count(*) from information_schema.tables where lower(table_name)=lower(?)", table));
    }

    private static void copyTable(String table, String base) throws Exception {
        if (!exists(table)) {
            AMConnectionPool.executeUpdateStmt("create table " + table + " as select * from " + base + " where 1=0");
        }
    }

    /**
     * Creates what is missing of the type's tables: its data tables shaped like
     * AM_Script_Numeric_Data, AM_Script_String_Data, AM_SCRIPT_TABULAR_NUMERIC_DATA and
     * AM_CAM_COLUMNAR_DATA, its argument table AM_ARGS_typeid (RESOURCEID and one column per
     * argument), and the archival table shaped like AM_MinMaxAvgData when one is named. For a
     * QueryMonitor with an archival table (one per monitor) only that table is made.
     */
    public static boolean createDataTables(int id, String type, String archivalTable) {
        try {
            if (!("QueryMonitor".equals(type) && archivalTable != null)) {
                copyTable("AM_Script_Numeric_Data_" + id, "AM_Script_Numeric_Data");
                copyTable("AM_Script_String_Data_" + id, "AM_Script_String_Data");
                copyTable("AM_SCRIPT_TABULAR_NUMERIC_DATA_" + id, "AM_SCRIPT_TABULAR_NUMERIC_DATA");
                copyTable("AM_CAM_COLUMNAR_DATA_" + id, "AM_CAM_COLUMNAR_DATA");
                String table = "AM_ARGS_" + id;
                ArrayList args = getArgsforConfMon(type);
                String q = getSpecialCharToAppend();
                if (!exists(table)) {
                    StringBuffer sql = new StringBuffer("create table " + table + " (RESOURCEID BIGINT NOT NULL PRIMARY KEY");
                    for (int i = 0; args != null && i < args.size(); i++) {
                        sql.append(", ").append(q).append(((Properties) args.get(i)).getProperty("Name")).append(q).append(" VARCHAR(2000)");
                    }
                    AMConnectionPool.executeUpdateStmt(sql.append(")").toString());
                } else {
                    for (int i = 0; args != null && i < args.size(); i++) {
                        String name = ((Properties) args.get(i)).getProperty("Name");
                        if ("0".equals(first("select count(*) from information_schema.columns where lower(table_name)=lower(?) and lower(column_name)=lower(?)", table, name))) {
                            AMConnectionPool.executeUpdateStmt("alter table " + table + " add " + q + name + q + " VARCHAR(2000)");
                        }
                    }
                }
            }
            if (archivalTable != null) {
                copyTable(archivalTable, "AM_MinMaxAvgData");
            }
            return true;
        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil : cannot create the tables of " + type + " : " + e.getMessage());
            return false;
        }
    }

    // ---- monitors ----

    public static int mocreate(String displayName, String resourceName, String type) {
        return mocreate(displayName, resourceName, type, -1, 0);
    }

    public static int mocreate(String displayName, String resourceName, String type, int parentId) {
        return mocreate(displayName, resourceName, type, parentId, 0);
    }

    /** Adds the monitor and returns its resource id, -1 on failure; the callers link it to parentId (AM_PARENTCHILDMAPPER). */
    public static int mocreate(String displayName, String resourceName, String type, int parentId, int dcStarted) {
        try {
            AMManagedObject mo = new AMManagedObject();
            mo.setRESOURCENAME(resourceName);
            mo.setDISPLAYNAME(displayName);
            mo.setType(type);
            mo.setDESCRIPTION(displayName);
            int id = AMManagedObjectDao.getAMManagedObjectDao().create(mo).getRESOURCEID();
            update("update AM_ManagedObject set DCSTARTED=? where RESOURCEID=?", new Integer(dcStarted), new Integer(id));
            return id;
        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil : cannot add monitor " + resourceName + " : " + e.getMessage());
            return -1;
        }
    }

    private static void insertParentChild(int parentId, int childId) {
        update("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values (?,?,?)",
                new Integer(getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID")), new Integer(parentId), new Integer(childId));
    }

    /** A monitor group, made by MGUtil.createManagedApplication (display name first, then resource name). */
    public static AMManagedObject createManagedApplication(String resourceName, String displayName, String description, String owner,
            String[] resources, String[] j2eeapps, boolean isSubGroup, int groupType) throws Exception {
        return MGUtil.createManagedApplication(displayName, resourceName, description, owner, resources, j2eeapps, isSubGroup, groupType);
    }

    public static int getResourceIdforResourceName(String type, String resourceName) {
        return firstInt("select RESOURCEID from AM_ManagedObject where TYPE=? and RESOURCENAME=?", type, resourceName);
    }

    public static boolean checkIfMonitorAlreadyExists(Properties args, String type) {
        return checkIfMonitorAlreadyExists(args, type, false, false, -1);
    }

    /**
     * True when a monitor of the type (under parentId unless -1) has the same host and port
     * arguments as args.
     */
    public static boolean checkIfMonitorAlreadyExists(Properties args, String type, boolean a, boolean b, int parentId) {
        ArrayList<Properties> existing = rows("select * from " + getArgsTableName(type));
        String portName = getPortNameForConfType(type);
        for (Properties row : existing) {
            boolean same = false;
            for (Iterator it = row.keySet().iterator(); it.hasNext();) {
                String col = (String) it.next();
                if (col.toLowerCase().indexOf("host") != -1 && row.getProperty(col).equalsIgnoreCase(value(args, col))) {
                    same = true;
                }
            }
            if (same && portName != null && value(row, portName) != null && value(args, portName) != null) {
                same = value(row, portName).equals(value(args, portName));
            }
            if (same && (parentId == -1 || firstInt("select count(*) from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?",
                    new Integer(parentId), Integer.valueOf(value(row, "RESOURCEID"))) > 0)) {
                return true;
            }
        }
        return false;
    }

    private static String value(Properties props, String key) {
        for (Iterator it = props.keySet().iterator(); it.hasNext();) {
            String k = (String) it.next();
            if (k.equalsIgnoreCase(key)) {
                return props.getProperty(k);
            }
        }
        return null;
    }

    /** Writes the monitor's argument values to the type's AM_ARGS_ table. */
    public void insertArgumentsforResource(ArrayList args, int resourceid, int typeid, Properties values, boolean isParent) {
        StringBuffer cols = new StringBuffer("RESOURCEID");
        StringBuffer marks = new StringBuffer("?");
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(new Integer(resourceid));
        String q = getSpecialCharToAppend();
        for (int i = 0; args != null && i < args.size(); i++) {
            String name = ((Properties) args.get(i)).getProperty("Name");
            cols.append(',').append(q).append(name).append(q);
            marks.append(",?");
            params.add(values.getProperty(name, ""));
        }
        update("delete from AM_ARGS_" + typeid + " where RESOURCEID=?", new Integer(resourceid));
        update("insert into AM_ARGS_" + typeid + " (" + cols + ") values (" + marks + ")", params.toArray());
    }

    public static void insertChildArgument(int typeid, String childType, int childId, Map<String, String> values) {
        Properties props = new Properties();
        props.putAll(values);
        new NewMonitorUtil().insertArgumentsforResource(getArgsforConfMon(childType), childId, getBaseId(childType), props, false);
    }

    /** Stores the child's attribute values (attribute id to value) as its configuration data. */
    public static void insertChildAttributes(Properties values, String childId) {
        HashMap map = new HashMap();
        for (Iterator it = values.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            map.put(Integer.valueOf(key.trim()), values.getProperty(key));
        }
        insertConfigurationDetails(map, Integer.parseInt(childId.trim()), System.currentTimeMillis(), false);
    }

    /** Links each parent group (key) to its children (the "Name" of each map), names resolved through nameVsResourceID. */
    public static void insertParentChildMapper(Map<String, ArrayList<HashMap<String, String>>> parentVsChildren, Properties nameVsResourceID) {
        for (Map.Entry<String, ArrayList<HashMap<String, String>>> e : parentVsChildren.entrySet()) {
            String parent = nameVsResourceID.getProperty(e.getKey());
            for (HashMap<String, String> child : e.getValue()) {
                String childId = nameVsResourceID.getProperty(child.get("Name"));
                if (parent != null && childId != null) {
                    insertParentChild(Integer.parseInt(parent), Integer.parseInt(childId));
                }
            }
        }
    }

    /** Unlinks each parent group (key, a resource name) from its children (the "Name" of each map). */
    public static void deleteAssociatedMonitorList(Map<String, ArrayList<HashMap<String, String>>> parentVsChildren) {
        for (Map.Entry<String, ArrayList<HashMap<String, String>>> e : parentVsChildren.entrySet()) {
            String parent = Constants.getResourceID(e.getKey());
            for (HashMap<String, String> child : e.getValue()) {
                String childId = Constants.getResourceID(child.get("Name"));
                if (parent != null && childId != null) {
                    update("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?", Integer.valueOf(parent.trim()), Integer.valueOf(childId.trim()));
                }
            }
        }
    }

    /** Removes the monitor groups with their links, alerts and data (CommDBUtil.deleteApplications). */
    public static void deleteApplications(String[] haids) {
        try {
            CommDBUtil.deleteApplications(haids);
        } catch (Exception e) {
            AMLog.debug("NewMonitorUtil : cannot delete the groups : " + e.getMessage());
        }
    }

    /** Display names of the RBM agents in the comma separated id list, by agent id. */
    public static HashMap getAgentsDisplayName(String agentIds) {
        HashMap names = new HashMap();
        for (String id : agentIds.split(",")) {
            if (id.trim().length() > 0) {
                names.put(id.trim(), first("select DISPLAYNAME from AM_RBMAGENTDATA where AGENTID=?", Integer.valueOf(id.trim())));
            }
        }
        return names;
    }

    /** Current health severity of the monitor (its open health alert), "-1" when none. */
    public static String getHealthSeverity(int resourceid, String type) {
        String severity = first("select Alert.SEVERITY from Alert, AM_ATTRIBUTES where Alert.SOURCE=? and Alert.CATEGORY="
                + DBQueryUtil.castasVarchar("AM_ATTRIBUTES.ATTRIBUTEID") + " and AM_ATTRIBUTES.RESOURCETYPE=? and AM_ATTRIBUTES.ATTRIBUTE='Health'",
                String.valueOf(resourceid), type);
        return severity == null ? "-1" : severity;
    }

    public static void closePooledConnection(String resourceid, String type) {
        QueryUtil.closeConnection(resourceid);
    }

    // ---- configuration values ----

    public static void insertConfigurationDetails(HashMap values, int resourceid, long collectionTime, boolean force) {
        insertConfigurationDetails(values, resourceid, collectionTime, force, null, null);
    }

    public static void insertConfigurationDetails(HashMap values, int resourceid, long collectionTime, boolean force, AMThresholdApplier applier) {
        insertConfigurationDetails(values, resourceid, collectionTime, force, applier, null);
    }

    /**
     * Keeps the history of the monitor's configuration values (attribute id to value) in
     * AM_CONFIGURATION_INFO: a value that differs from the latest one (LATEST=1), or any value when
     * force is set, becomes the new latest row.
     */
    public static void insertConfigurationDetails(HashMap values, int resourceid, long collectionTime, boolean force,
            AMThresholdApplier applier, String type) {
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Integer attributeId = Integer.valueOf(String.valueOf(e.getKey()).trim());
            String value = String.valueOf(e.getValue());
            String old = first("select CONFVALUE from AM_CONFIGURATION_INFO where RESOURCEID=? and ATTRIBUTEID=? and LATEST=1", new Integer(resourceid), attributeId);
            if (force || old == null || !old.equals(value)) {
                update("update AM_CONFIGURATION_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and LATEST=1", new Integer(resourceid), attributeId);
                update("insert into AM_CONFIGURATION_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(?,?,?,?,?)",
                        new Integer(resourceid), attributeId, value, new Integer(1), new Long(collectionTime));
            }
        }
    }
}
