/*
 * Keeps one shared, lazily created registry of SNMP data for each monitor type in five concurrent
 * maps keyed by type name. Each setter replaces the whole entry for its type, and each getter
 * returns the stored object or null when that type was never set, so a type's data must be stored
 * before it is read. Scalar OIDs come in as a list and are kept as an array.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** The SNMP settings of the configurable monitor types, as their SNMP files give them: scalar and tabular attributes and their OIDs, by monitor type. */
public class ConfSNMPConfiguration
{
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static ConfSNMPConfiguration instance;
    private final ConcurrentHashMap<String, Properties> scalarAttributes = new ConcurrentHashMap<String, Properties>();
    private final ConcurrentHashMap<String, HashMap> scalarReplaceProps = new ConcurrentHashMap<String, HashMap>();
    private final ConcurrentHashMap<String, SnmpOID[]> scalarOids = new ConcurrentHashMap<String, SnmpOID[]>();
    private final ConcurrentHashMap<String, HashMap> tabularAttributes = new ConcurrentHashMap<String, HashMap>();
    /**
     * Maps a type to a map from table name to a collection of the extension tables of that table.
     */
    private final ConcurrentHashMap<String, HashMap> extensionTables = new ConcurrentHashMap<String, HashMap>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConfSNMPConfiguration getInstance()
    {
        if (instance == null)
        {
            instance = new ConfSNMPConfiguration();
        }
        return instance;
    }

    /**
     * ConcurrentHashMap rejects a null type or value with a NullPointerException, and this holds
     * for every setter here.
     */
    public void setScalarAttributes(String type, Properties attributes) { scalarAttributes.put(type, attributes); }
    public Properties getScalarAttributes(String type) { return scalarAttributes.get(type); }
    public void setScalarAttributesReplaceProps(String type, HashMap props) { scalarReplaceProps.put(type, props); }
    public HashMap getScalarAttributesReplaceProps(String type) { return scalarReplaceProps.get(type); }
    public void setTabularAttributes(String type, HashMap attributes) { tabularAttributes.put(type, attributes); }
    public HashMap getTabularAttributes(String type) { return tabularAttributes.get(type); }
    public void setExtensionTableMapping(String type, HashMap mapping) { extensionTables.put(type, mapping); }

    /** The SnmpOIDs of the type's scalar attributes. */
    public void setScalarOIdsList(String type, ArrayList oids)
    {
        // The sized array gets filled; an element that is not an SnmpOID throws
        // ArrayStoreException, and an empty list stores a zero-length array.
        scalarOids.put(type, (SnmpOID[]) oids.toArray(new SnmpOID[oids.size()]));
    }

    public SnmpOID[] getScalarOidsList(String type)
    {
        return scalarOids.get(type);
    }

    /** The extension tables mapped to a table of the type. */
    public ArrayList getExtensionTableMapping(String type, String table)
    {
        HashMap m = extensionTables.get(type);
        Object o = m == null ? null : m.get(table);
        // Null when the type or the table has no mapping; otherwise a new list, so changing it
        // leaves the stored mapping intact. The stored value must be a Collection.
        return o == null ? null : new ArrayList((java.util.Collection) o);
    }
}
