/*
 * Records the monitors of integrated external products in the database and reads them back. The
 * three private helpers run one prepared statement on a pooled connection: update and queryOne log
 * a failure and return -1 or null, while lookup lets the exception through. Each add method looks
 * up the row first and inserts only when none is found, taking the new id from
 * DBQueryUtil.getIncrementedID, so a repeated call reuses the stored ids.
 * insertAMAttriDependencyTable finds its rows only after addAMAttributesTable has stored both
 * attributes of the type.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Monitors of integrated external products (AM_INTEGRATEDPRODUCTS; their monitors in
 * AM_ManagedObject, AM_ManagedResourceType, AM_ATTRIBUTES and AM_AssociatedExternalMonitors).
 */
public class ExtProdUtil
{
    /**
     * Binds the values to the parameters in order and returns the affected row count. On any
     * failure it logs and returns -1, so callers test "< 1" to treat both "no row" and "failed" as
     * not inserted.
     */
    private static int update(String sql, Object... values)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                // JDBC parameters are numbered from 1, so value i goes to parameter i + 1.
                for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
                return ps.executeUpdate();
            }
            finally
            {
                // Closing in finally releases the statement even when executeUpdate throws; that
                // exception then reaches the catch below.
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ExtProdUtil : " + sql + " : " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns the first column of the first row as text. It returns null both when no row matches
     * and when the query fails, so callers cannot tell the two apart.
     */
    private static String queryOne(String sql, Object value)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
            try
            {
                ps.setObject(1, value);
                ResultSet rs = ps.executeQuery();
                // Only the first row is read; any further rows are ignored.
                String v = rs.next() ? rs.getString(1) : null;
                rs.close();
                return v;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("ExtProdUtil : " + sql + " : " + e.getMessage());
            return null;
        }
    }

    /**
     * Runs the same query as queryOne but throws on failure. The add methods can then stop on a
     * failed lookup, rather than read it as "no row" and insert.
     */
    private static String lookup(String sql, Object value) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
        try
        {
            ps.setObject(1, value);
            ResultSet rs = ps.executeQuery();
            String v = rs.next() ? rs.getString(1) : null;
            rs.close();
            return v;
        }
        finally
        {
            ps.close();
        }
    }

    /** Adds the monitor of an external product; the table has its RESOURCEID. */
    public static Hashtable addAMMO(String name, String type, String displayName)
    {
        Hashtable t = new Hashtable();
        String id;
        try
        {
            // An existing row with this RESOURCENAME is reused: a second call with the same name
            // returns the stored id and inserts nothing.
            id = lookup("select RESOURCEID from AM_ManagedObject where RESOURCENAME=?", name);
        }
        catch (Exception e)
        {
            AMLog.debug("ExtProdUtil.addAMMO : " + e.getMessage());
            // When the lookup fails the table comes back empty, so callers must check for the
            // RESOURCEID key.
            return t;
        }
        if (id == null)
        {
            // The insert gives DESCRIPTION the display name, with DCSTARTED 0 and ACTIONSTATUS 1.
            int newId = DBQueryUtil.getIncrementedID("RESOURCEID", "AM_ManagedObject");
            if (update("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values (?,?,?,?,?,?,?)",
                Integer.valueOf(newId), name, type, displayName, displayName, Integer.valueOf(0), Integer.valueOf(1)) < 1) return t;
            id = String.valueOf(newId);
        }
        t.put("RESOURCEID", id);
        return t;
    }

    /** Adds the monitor type of an external product's monitors. */
    public static void addAMManResourcetypeTable(String type, String displayName, String group)
    {
        try
        {
            // Nothing is inserted when the type is already stored or when the lookup fails.
            if (lookup("select RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE=?", type) != null) return;
        }
        catch (Exception e)
        {
            AMLog.debug("ExtProdUtil.addAMManResourcetypeTable : " + e.getMessage());
            return;
        }
        // The type also fills SUBGROUP and SHORTNAME, and IMAGEPATH is empty. The insert result is
        // not checked.
        update("insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) values (?,?,?,?,?,?,?,?)",
            Integer.valueOf(DBQueryUtil.getIncrementedID("RESOURCETYPEID", "AM_ManagedResourceType")), type, group, type, displayName, displayName, "", type);
    }

    /** The external monitor type also as a monitor type of the given group. */
    public static void insertAMMonitorResType(String type, String displayName, String group)
    {
        // Constants.setResourceTypes runs even if the insert above failed, since
        // addAMManResourcetypeTable reports nothing.
        addAMManResourcetypeTable(type, displayName, group);
        Constants.setResourceTypes(type);
    }

    /** Adds the availability (TYPE 1) and health (TYPE 2) attributes of the type; the table has them under AVAILABILITY and HEALTH. */
    public static Hashtable addAMAttributesTable(String type)
    {
        Hashtable t = new Hashtable();
        // Each entry holds the TYPE code, the attribute and display name, and the key used in the
        // returned table.
        String[][] kinds = {{"1", "Availability", "AVAILABILITY"}, {"2", "Health", "HEALTH"}};
        for (int i = 0; i < kinds.length; i++)
        {
            String id;
            try
            {
                // The TYPE code comes from the fixed table above; only the resource type is bound
                // as a parameter.
                id = lookup("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE=" + kinds[i][0], type);
            }
            catch (Exception e)
            {
                AMLog.debug("ExtProdUtil.addAMAttributesTable : " + e.getMessage());
                // A failed lookup skips only that kind. If the health lookup fails, for example,
                // the table holds just AVAILABILITY.
                continue;
            }
            if (id == null)
            {
                int newId = DBQueryUtil.getIncrementedID("ATTRIBUTEID", "AM_ATTRIBUTES");
                if (update("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values (?,?,?,?,?)",
                    Integer.valueOf(newId), type, kinds[i][1], Integer.valueOf(kinds[i][0]), kinds[i][1]) < 1) continue;
                id = String.valueOf(newId);
            }
            // Ids are stored as text, and the table may hold 0, 1 or 2 entries.
            t.put(kinds[i][2], id);
        }
        return t;
    }

    /** Makes the health attribute depend on the availability attribute of the same type. */
    public static void insertAMAttriDependencyTable(int availabilityId)
    {
        // Reads the resource type of the given attribute, then that type's TYPE 2 attribute. The
        // row stores the health id as PARENTID and the given id as CHILDID.
        String type = queryOne("select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID=?", Integer.valueOf(availabilityId));
        String health = type == null ? null : queryOne("select ATTRIBUTEID from AM_ATTRIBUTES where TYPE=2 and RESOURCETYPE=?", type);
        // No row is inserted when either query finds nothing or fails.
        if (health != null)
        {
            update("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values (?,?)", Integer.valueOf(health), Integer.valueOf(availabilityId));
        }
    }

    /** Associates the monitor with the external product. */
    public static void insertExternalMonitors(int resourceId, String name, String productId, String reportLink)
    {
        update("insert into AM_AssociatedExternalMonitors (RESID,RESOURCENAME,PRODUCTID,REPORTLINK) values (?,?,?,?)",
            Integer.valueOf(resourceId), name, productId, reportLink);
    }

    public static String getResName(String resourceId)
    {
        // Integer.valueOf runs before the query, so a null or non-numeric id throws to the caller
        // instead of giving null. An unknown id gives null.
        return queryOne("select DISPLAYNAME from AM_ManagedObject where RESOURCEID=?", Integer.valueOf(resourceId.trim()));
    }

    public static String getResType(String resourceId)
    {
        String t = queryOne("select TYPE from AM_ManagedObject where RESOURCEID=?", Integer.valueOf(resourceId.trim()));
        // Gives "" instead of null for an unknown id or a failed query.
        return t == null ? "" : t;
    }

    /** The display names of the selected resources. */
    public static String[] getSelectedExtDevNames(String[] resourceIds)
    {
        // A null array gives an empty array. Entries are null where no name was found.
        String[] names = new String[resourceIds == null ? 0 : resourceIds.length];
        for (int i = 0; i < names.length; i++) names[i] = getResName(resourceIds[i]);
        return names;
    }

    /** Whether any of the resources is an external product's monitor. */
    public static boolean isExtDevIdsSelected(String[] resourceIds)
    {
        // Stops at the first id found in AM_AssociatedExternalMonitors; null or empty input gives
        // false.
        for (int i = 0; resourceIds != null && i < resourceIds.length; i++)
        {
            if (queryOne("select RESID from AM_AssociatedExternalMonitors where RESID=?", Integer.valueOf(resourceIds[i].trim())) != null) return true;
        }
        return false;
    }

    /** The URL of the integrated product (AM_INTEGRATEDPRODUCTS.URL). */
    public static String getServiceUrl(String productName)
    {
        Properties p = Constants.getLoginCredentials(productName);
        // The URL key of the properties from Constants.getLoginCredentials; "" when it is absent.
        return p.getProperty("URL", "");
    }

    /** The integrated product's settings on the managed server. */
    public static Properties getExtProductInfoUsingMasId(String masId, String productName)
    {
        Properties p = new Properties();
        try
        {
            // "select *" makes every column of the matching row a property.
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select * from AM_INTEGRATEDPRODUCTS where MASID=? and PRODUCT_NAME=?");
            try
            {
                // A null or non-numeric masId throws here; the catch below logs it and empty
                // properties are returned.
                ps.setInt(1, Integer.parseInt(masId.trim()));
                ps.setString(2, productName);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    {
                        // Keys are upper-cased column names. Null columns are skipped because
                        // Properties, a Hashtable, does not accept null values.
                        if (rs.getString(i) != null) p.setProperty(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getString(i));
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
            AMLog.debug("ExtProdUtil.getExtProductInfoUsingMasId : " + e.getMessage());
        }
        // Empty when no row matches or any step failed.
        return p;
    }

    public static boolean isProxyConfigured()
    {
        // True whenever a "host" key is present, even with an empty value.
        return ProxyUtil.getProxyProps().getProperty("host") != null;
    }

    public static String removeChar(String s, char c)
    {
        // Removes every occurrence: removeChar("a,b,c", ',') gives "abc".
        return s == null ? null : s.replace(String.valueOf(c), "");
    }

    /** The text with the characters XML does not allow removed and &, <, > escaped. */
    public static String sanitizeXmlChars(String s)
    {
        if (s == null) return null;
        // First drops characters outside tab, LF, CR, U+0020 to U+D7FF and U+E000 to U+FFFD, so
        // characters above U+FFFD are dropped too. Then & is escaped before < and > so their
        // entities are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
        return s.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD]", "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Applies a Site24x7 monitor's status (severity) to its attribute: an event with the message
     * (and the troubleshooting text), then root cause analysis of the monitor.
     */
    public static void applyRCAForSite24x7Monitors(int resourceId, int attributeId, long time, String message, String displayName, String troubleMessage, int severity)
    {
        // A non-null troubleMessage is joined after a space ("Down" and "Check DNS" give "Down
        // Check DNS"); displayName is not passed on.
        new AMRCAnalyser().applyRCA(resourceId, attributeId, time, message + (troubleMessage == null ? "" : " " + troubleMessage), severity);
    }
}
