/*
 * Reads attribute and threshold ids and rewrites threshold mappings through connections taken from
 * AMConnectionPool. The lookups share the single helper, which binds its parameters in order and
 * reads the first column of the first row as a Long. setThresholdconfiguration replaces a mapping
 * by deleting the monitor's row for the attribute and then inserting the new one.
 */
package com.calvodex.apminsight.server.attributes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.calvodex.apminsight.apm.attribute.APMAttrAndThresholdManager;
import com.calvodex.apminsight.server.dao.ResourceType;

/**
 * Attribute ids (AM_ATTRIBUTES) of the APM insight types and the threshold of a monitor's
 * attribute (AM_ATTRIBUTETHRESHOLDMAPPER, ID "<resourceid>_<attributeid>").
 */
public class AttributeAndThresholdAPI {

    /**
     * Only stored by init; no method here reads it.
     */
    private static APMAttrAndThresholdManager manager = null;

    public static void init(APMAttrAndThresholdManager attrManager) {
        manager = attrManager;
    }

    /** The attribute's id for the type, -1 when it has none. */
    public static Long getAttributeResId(Attribute attr, ResourceType type) throws Exception {
        // single returns null only when no row matches, and that becomes -1 here.
        Long id = (Long) single("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE ATTRIBUTE=? AND RESOURCETYPE=?", attr.getName(), type.getName());
        return id == null ? Long.valueOf(-1) : id;
    }

    /** The threshold configured for the monitor's attribute, null when none. */
    public static Long getThresholdId(String resourceId, String attributeId) throws Exception {
        // Both ids must be numeric strings, otherwise Long.valueOf throws NumberFormatException.
        // Because single reads with getLong, a matching row with a NULL threshold gives 0, not
        // null.
        return (Long) single("SELECT THRESHOLDCONFIGURATIONID FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=? AND ATTRIBUTE=?",
                Long.valueOf(resourceId), Long.valueOf(attributeId));
    }

    /** Maps the entity "<resourceid>_<attributeid>" to the threshold, replacing an earlier mapping. */
    public static void setThresholdconfiguration(String entity, Long thresholdId) throws Exception {
        // An entity "12_34" gives resource 12 and attribute 34; an entity without an underscore
        // fails with ArrayIndexOutOfBoundsException at parts[1].
        String[] parts = entity.split("_");
        Long resourceId = Long.valueOf(parts[0]);
        Long attributeId = Long.valueOf(parts[1]);
        Connection con = AMConnectionPool.getConnection();
        PreparedStatement del = con.prepareStatement("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=? AND ATTRIBUTE=?");
        PreparedStatement ins = con.prepareStatement("INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER (ID, ATTRIBUTE, THRESHOLDCONFIGURATIONID) VALUES (?,?,?)");
        try {
            del.setLong(1, resourceId);
            del.setLong(2, attributeId);
            // The delete runs first so the insert leaves exactly one mapping for the pair, even
            // when one already existed.
            del.executeUpdate();
            ins.setLong(1, resourceId);
            ins.setLong(2, attributeId);
            // The Long is unboxed here, so a null thresholdId throws NullPointerException after
            // the delete has already run.
            ins.setLong(3, thresholdId);
            ins.executeUpdate();
        } finally {
            del.close();
            ins.close();
        }
    }

    static Object single(String sql, Object... params) throws Exception {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            Object v = rs.next() ? Long.valueOf(rs.getLong(1)) : null;
            rs.close();
            return v;
        } finally {
            ps.close();
        }
    }
}
