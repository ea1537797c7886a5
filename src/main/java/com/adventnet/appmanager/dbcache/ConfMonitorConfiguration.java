package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configuration of the configurable (conf) monitor types. The type descriptions, the
 * attributes and the argument tables are read from the database (AM_MONITOR_TYPES,
 * AM_ATTRIBUTES, AM_ARGS_<typeid>); what the monitor type files add at start (argument lists,
 * attribute name to id caches, large data types, the handling maps of each type) is kept here
 * by the loader and read back by the data collectors.
 */
public class ConfMonitorConfiguration
{
    private static ConfMonitorConfiguration instance;

    /** Comma separated parent monitor types (types that have child monitors). */
    public String parentMonitorTypes = "";
    /** Attributes (by "type_attribute") whose value switches a data collection component on or off. */
    public HashMap attributesCtrlingDC = new HashMap();

    private final ConcurrentHashMap<String, Properties> typeDescriptions = new ConcurrentHashMap<String, Properties>();
    /** Replaced whole at each reload, never changed in place: a reader iterating it is not disturbed by a reload. */
    private volatile List<String> confTypes = new Vector<String>();
    private final Map<String, Object> nameVsId = new ConcurrentHashMap<String, Object>();
    private final Map<String, ArrayList> newMonitorArguments = new ConcurrentHashMap<String, ArrayList>();
    private final Map<String, String> largeDataTypes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> prefixVsAttId = new ConcurrentHashMap<String, String>();
    private final Map<String, Map> perTypeMaps = new ConcurrentHashMap<String, Map>();
    private final Vector<File> pendingFiles = new Vector<File>();
    private final List<String> unmanagedChildren = new Vector<String>();
    private final HashMap snmpFileMap = new HashMap();
    private final Map uncachedAttributes = new ConcurrentHashMap();

    public static synchronized ConfMonitorConfiguration getInstance()
    {
        if (instance == null)
        {
            instance = new ConfMonitorConfiguration();
        }
        return instance;
    }

    /**
     * The AM_MONITOR_TYPES row of the type (column names as keys) with IS-AGENT-ENABLED (NO: no type
     * runs on an agent here), read once; null if the type is unknown.
     */
    public Properties getTypeDescription(String type)
    {
        Properties p = typeDescriptions.get(type);
        if (p != null) return p;
        p = new Properties();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select * from AM_MONITOR_TYPES where TYPENAME=?");
            try
            {
                ps.setString(1, type);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++)
                    {
                        if (rs.getString(i) != null) p.setProperty(md.getColumnName(i).toUpperCase(), rs.getString(i));
                    }
                    p.setProperty("MonitorName", type);
                    p.setProperty("IS-AGENT-ENABLED", "NO");
                    // the names of the type file's TYPEDESCRIPTION, under which CreateNewMo reads them
                    String[][] fileNames = {{"DCCLASS", "DCClass"}, {"DCTYPE", "DCType"}, {"AMCREATED", "amcreated"}};
                    for (int i = 0; i < fileNames.length; i++)
                    {
                        if (p.getProperty(fileNames[i][0]) != null) p.setProperty(fileNames[i][1], p.getProperty(fileNames[i][0]));
                    }
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ConfMonitorConfiguration.getTypeDescription : " + e.getMessage());
        }
        if (p.isEmpty()) return null;
        typeDescriptions.put(type, p);
        return p;
    }

    public boolean isConfMonitor(String type)
    {
        return getConfSupportedMonTypes().contains(type);
    }

    /** The conf monitor types (AM_MONITOR_TYPES), read at the first call or on reload. */
    public List<String> getConfSupportedMonTypes()
    {
        if (confTypes.isEmpty()) getConfSupportedMonTypes(true);
        return confTypes;
    }

    public void getConfSupportedMonTypes(boolean reload)
    {
        if (!reload && !confTypes.isEmpty()) return;
        List<String> types = new ArrayList<String>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select TYPENAME from AM_MONITOR_TYPES");
            while (rs.next()) types.add(rs.getString(1));
        }
        catch (Exception e)
        {
            AMLog.debug("ConfMonitorConfiguration.getConfSupportedMonTypes : " + e.getMessage());
            return;
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        confTypes = types;
        typeDescriptions.clear();
    }

    /** The child monitor type of a parent type (its description's CHILDTYPE), or null. */
    public String getChildType(String type)
    {
        Properties p = getTypeDescription(type);
        return p == null ? null : p.getProperty("CHILDTYPE");
    }

    /** The parent monitor type of a child type, or null. */
    public String getParentType(String childType)
    {
        for (String type : getConfSupportedMonTypes())
        {
            if (childType.equals(getChildType(type))) return type;
        }
        return null;
    }

    /** The name (AM_ATTRIBUTES.ATTRIBUTE) of an attribute of the type or of its rows ("type_table_ROW"). */
    public String getAttributeName(String type, String attributeId)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select ATTRIBUTE from AM_ATTRIBUTES where (RESOURCETYPE=? or RESOURCETYPE like ?) and ATTRIBUTEID=?");
            try
            {
                ps.setString(1, type);
                ps.setString(2, type + "_%_ROW");
                ps.setInt(3, Integer.parseInt(attributeId.trim()));
                ResultSet rs = ps.executeQuery();
                String name = rs.next() ? rs.getString(1) : null;
                rs.close();
                return name;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ConfMonitorConfiguration.getAttributeName : " + e.getMessage());
            return null;
        }
    }

    /** The argument columns (AM_ARGS_<typeid>) of a monitor type, RESOURCEID left out. */
    public ArrayList<String> getArgumentNames(int typeId)
    {
        ArrayList<String> names = new ArrayList<String>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select * from AM_ARGS_" + typeId + " where 1=0");
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++)
            {
                if (!"RESOURCEID".equalsIgnoreCase(md.getColumnName(i))) names.add(md.getColumnName(i));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ConfMonitorConfiguration.getArgumentNames : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return names;
    }

    /** Builds the attribute cache "type#attribute" to id from AM_ATTRIBUTES (only when empty, unless forced). */
    public void createaPrefixAttidCache(boolean force)
    {
        if (!force && !prefixVsAttId.isEmpty()) return;
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE, ATTRIBUTE, ATTRIBUTEID from AM_ATTRIBUTES");
            while (rs.next())
            {
                prefixVsAttId.put(rs.getString(1) + "#" + rs.getString(2), rs.getString(3));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ConfMonitorConfiguration.createaPrefixAttidCache : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public void setNamevsidMap(String type, Object attributeIds) { if (attributeIds != null) nameVsId.put(type, attributeIds); }
    public void setNewMonitorArguments(String type, ArrayList arguments) { newMonitorArguments.put(type, arguments); }
    public void setNewMonitorArguments(int typeId, ArrayList arguments) { newMonitorArguments.put(String.valueOf(typeId), arguments); }

    public ArrayList getNewMonitorArguments(String type)
    {
        ArrayList a = newMonitorArguments.get(type);
        if (a == null) a = newMonitorArguments.get(DBUtil.getBaseId(type)); // MonitorsAdder keeps them under the type id
        return a == null ? new ArrayList() : a;
    }

    public ArrayList<Properties> getNewMonitorArguments(int typeId)
    {
        return getNewMonitorArguments(String.valueOf(typeId));
    }

    /** SetLargeDataType is optional in a type's file: an absent one is not kept. */
    public void setLargeDataType(String type, String largeDataType) { if (largeDataType != null) largeDataTypes.put(type, largeDataType); }

    /** Files whose monitor type waits for another type; they are loaded after the rest. */
    public Vector<File> getPendingConfFiles() { return pendingFiles; }

    /** Whether the file's type must wait (its parent type is not loaded yet); it is then kept as pending. */
    public boolean isLoadlater(File file)
    {
        return pendingFiles.contains(file);
    }

    public void addUnmanagedChildList(String resourceId) { if (!unmanagedChildren.contains(resourceId)) unmanagedChildren.add(resourceId); }
    public void removeUnmanagedChild(String resourceId) { unmanagedChildren.remove(resourceId); }

    private Map typeMap(String kind, String type)
    {
        String key = kind + "#" + type;
        Map m = perTypeMaps.get(key);
        if (m == null)
        {
            m = new LinkedHashMap();
            perTypeMaps.put(key, m);
        }
        return m;
    }

    public HashMap getArgumentsCtrlingDCForType(String type) { return new HashMap(typeMap("argsctrlingdc", type)); }
    public HashMap getDatahandlingMap(String type) { return new HashMap(typeMap("datahandling", type)); }
    public HashMap getRowhandlingMap(String type) { return new HashMap(typeMap("rowhandling", type)); }
    public HashMap getEventAttributesMap(String type) { return new HashMap(typeMap("eventattributes", type)); }
    public HashMap getUIElementsWithCondition(String type) { return new HashMap(typeMap("uiconditions", type)); }
    public HashMap getUITableDetails(String type) { return new HashMap(typeMap("uitables", type)); }
    public HashMap getUniqueParamsVsRestAPIKey(String type) { return new HashMap(typeMap("uniqueparams", type)); }
    /**
     * The type's scalar attribute ids (SCALARNUMERICIDS: TYPE 0, SCALARSTRINGIDS: the others),
     * read from AM_ATTRIBUTES once the type's file has stored them: the type's own attributes (its
     * table columns are of the row type "type_table_ROW") not kept in AM_ManagedObjectData.
     */
    public HashMap getScalarAttributeMap(String type)
    {
        Map m = typeMap("scalar", type);
        if (m.isEmpty())
        {
            ArrayList num = new ArrayList(), str = new ArrayList();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                ps = AMConnectionPool.getConnection().prepareStatement("select a.ATTRIBUTEID, a.TYPE from AM_ATTRIBUTES a, AM_ATTRIBUTES_EXT e"
                        + " where a.ATTRIBUTEID=e.ATTRIBUTEID and a.RESOURCETYPE=? and e.DATATABLE<>'AM_ManagedObjectData' order by a.ATTRIBUTEID");
                ps.setString(1, type);
                rs = ps.executeQuery();
                while (rs.next()) (rs.getInt(2) == 0 ? num : str).add(rs.getString(1));
            }
            catch (Exception e)
            {
                AMLog.debug("ConfMonitorConfiguration.getScalarAttributeMap : " + e.getMessage());
            }
            finally
            {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
            if (!num.isEmpty() || !str.isEmpty())
            {
                m.put("SCALARNUMERICIDS", num);
                m.put("SCALARSTRINGIDS", str);
            }
        }
        return new HashMap(m);
    }
    public LinkedHashMap getPerformanceDataCollectionMap(String type) { return new LinkedHashMap(typeMap("performance", type)); }
    public boolean isUIConditionsAvailableForResourceType(String type) { return !typeMap("uiconditions", type).isEmpty(); }
    /**
     * The types collected by ConfSNMPDataCollector, each with its OID file (named after the type)
     * in conf/application/SNMP, read from AM_MONITOR_TYPES once the types are loaded.
     */
    public HashMap getSNMPFileMap()
    {
        if (snmpFileMap.isEmpty())
        {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                ps = AMConnectionPool.getConnection().prepareStatement("select TYPENAME from AM_MONITOR_TYPES where DCCLASS=?");
                ps.setString(1, "com.adventnet.appmanager.server.framework.datacollection.ConfSNMPDataCollector");
                rs = ps.executeQuery();
                while (rs.next()) snmpFileMap.put(rs.getString(1), rs.getString(1) + ".xml");
            }
            catch (Exception e)
            {
                AMLog.debug("ConfMonitorConfiguration.getSNMPFileMap : " + e.getMessage());
            }
            finally
            {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return snmpFileMap;
    }
    public Map getUncachedAttributes() { return uncachedAttributes; }

    /**
     * The type's tables by name, read from what the type's file stored (AM_SCRIPT_TABLES, and the
     * columns of the row type "type_table_ROW" as getScalarAttributeMap reads the scalars): NAME,
     * NUMERICNAMES and NUMERICIDS (TYPE 0), STRINGNAMES and STRINGIDS (the others), createNewMOForRows.
     */
    private Map tables(String type)
    {
        Map tables = new LinkedHashMap();
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getConnection().prepareStatement("select t.TABLENAME, t.CREATEMO_FOR_ROWS from AM_SCRIPT_TABLES t, AM_MONITOR_TYPES m"
                    + " where t.SCRIPTID=m.TYPEID and m.TYPENAME=? order by t.TABLEID");
            ps.setString(1, type);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                HashMap table = new HashMap();
                table.put("NAME", rs.getString(1));
                table.put("createNewMOForRows", String.valueOf("YES".equalsIgnoreCase(rs.getString(2))));
                String[] lists = {"NUMERICNAMES", "NUMERICIDS", "STRINGNAMES", "STRINGIDS"};
                for (int i = 0; i < lists.length; i++) table.put(lists[i], new ArrayList());
                tables.put(rs.getString(1), table);
            }
            ps.close();
            ps = AMConnectionPool.getConnection().prepareStatement("select a.ATTRIBUTEID, a.ATTRIBUTE, a.TYPE from AM_ATTRIBUTES a, AM_ATTRIBUTES_EXT e"
                    + " where a.ATTRIBUTEID=e.ATTRIBUTEID and a.RESOURCETYPE=? and e.DATATABLE<>'AM_ManagedObjectData' order by a.ATTRIBUTEID");
            for (Object o : tables.values())
            {
                Map table = (Map) o;
                ps.setString(1, type + "_" + table.get("NAME") + "_ROW");
                rs = ps.executeQuery();
                while (rs.next())
                {
                    String kind = rs.getInt(3) == 0 ? "NUMERIC" : "STRING";
                    ((List) table.get(kind + "NAMES")).add(rs.getString(2));
                    ((List) table.get(kind + "IDS")).add(rs.getString(1));
                }
                rs.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ConfMonitorConfiguration.tables : " + e.getMessage());
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return tables;
    }

    /** The tables of the type, each a map of its settings. */
    public ArrayList getTablesList(String type)
    {
        return new ArrayList(tables(type).values());
    }

    /** The config ids (table ids) of the type. */
    public ArrayList getConfigidsList(String type)
    {
        return new ArrayList(tables(type).keySet());
    }

    public ArrayList getObjectsCtrlingUIElements(String type, String element)
    {
        Object o = typeMap("uiobjects", type).get(element);
        return o == null ? new ArrayList() : new ArrayList((List) o);
    }

    public ArrayList getUIElementsReliedOnObjects(String type, String object, String value)
    {
        Object o = typeMap("uirelied", type).get(object + "#" + value);
        return o == null ? new ArrayList() : new ArrayList((List) o);
    }

    /** The type's attributes without unlimited data, by their data table (AM_ATTRIBUTES.ATTRIBUTEID to table). */
    public Properties getAttWithNoUnlimitedDataVsDTable(String type)
    {
        Properties p = new Properties();
        p.putAll(typeMap("nounlimited", type));
        return p;
    }

    /** A data collection component of the type: its settings. */
    public Properties getDCComponentDetails(String type, String component)
    {
        Properties p = new Properties();
        Object o = typeMap("dccomponents", type).get(component);
        if (o instanceof Map) p.putAll((Map) o);
        return p;
    }

    /** The host settings of the type (how its host is found). */
    public Properties getHostDetails(String type)
    {
        Properties p = new Properties();
        p.putAll(typeMap("host", type));
        return p;
    }

    public String getColumnNameUsedForHost(String type)
    {
        return getHostDetails(type).getProperty("COLUMN", "HOST");
    }

    /** The monitor types whose data is kept daily (ArchivalTable "daily"). */
    public ArrayList getMonitorTypesDaily()
    {
        ArrayList types = new ArrayList();
        for (String type : getConfSupportedMonTypes())
        {
            if ("daily".equalsIgnoreCase(getTypeDescription(type).getProperty("ARCHIVALTABLE"))) types.add(type);
        }
        return types;
    }

    /** The archival table of the type's response time; blank when the type names none. */
    public String getResponseTimeArchivalTable(String type)
    {
        return getTypeDescription(type).getProperty("ARCHIVALTABLE", "");
    }

    /** Reads the type's report attributes into its description. */
    public void getReportDetails(String type)
    {
        getTypeDescription(type);
    }

    /** Whether a new monitor is made for each row of the type's table. */
    public boolean createNewMOForRows(String type, String tableId)
    {
        Object o = tables(type).get(tableId);
        return o instanceof Map && "true".equalsIgnoreCase(String.valueOf(((Map) o).get("createNewMOForRows")));
    }

    /** Whether thresholds may be set on the attribute: every attribute but the uncached ones. */
    public boolean isThresholdEnabledForAttribute(String attributeId)
    {
        return !uncachedAttributes.containsKey(attributeId);
    }

    /** The unique (key) columns of the type's rows. */
    public ArrayList getUniqueParams(String type)
    {
        return new ArrayList(typeMap("uniqueparams", type).keySet());
    }

    /** The type's tables by config id. */
    public HashMap getTableidMap(String type)
    {
        return new HashMap(tables(type));
    }

    /** The type's raw (counter) attributes by data table. */
    public HashMap<String, ArrayList> getRawattsintablemap(String type)
    {
        return new HashMap<String, ArrayList>(typeMap("rawatts", type));
    }
}
