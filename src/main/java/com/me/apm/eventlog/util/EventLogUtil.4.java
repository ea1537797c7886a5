package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Static helpers that keep a rule's generated attributes, its ALERT and EVENT rows, its dependency
 * links and its AM_RCAMAPPER rows in step with rule changes. Every method catches its own
 * exceptions and only prints them, so callers learn of a failure only through a false, "-1" or
 * null result.
 */
public class EventLogUtil
{

    /**
     * Removes a rule's attributes together with the alerts, events, dependency links and RCA rows
     * that refer to them. With deleteothers false, every attribute mapped to the rule goes. With
     * it true, only attributes whose resource type is not listed in assignedmontypes go.
     */
    public static void deleteAllMonitorsState(final HashMap<String, String> logprops, final boolean deleteothers, final String[] assignedmontypes) {
        ResultSet rs = null;
        try {
            final String ruleid = toId(logprops.get("ruleid"));
            final StringBuilder sb = new StringBuilder();
            // Both lists start with -1 so the IN clauses stay valid when the rule has no
            // attributes. The quoted form is used for the CATEGORY columns of ALERT and EVENT, the
            // bare form for the numeric id columns.
            String rulesAttrList = "-1";
            String rulesAttrStrList = "'-1'";
            String attributeqry = "select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + ruleid;
            if (deleteothers) {
                // Only the attributes of resource types that are no longer assigned are removed
                String[] echvalue = new String[2];
                // The '-1' seed keeps the NOT IN list valid when assignedmontypes is empty; every
                // attribute of the rule is then selected.
                sb.append("'-1'");
                for (int jj = 0; jj < assignedmontypes.length; ++jj) {
                    // Only the text before the first '#' names the resource type, so an entry
                    // "A#B" adds 'A'.
                    echvalue = assignedmontypes[jj].split("#");
                    // Single quotes are doubled so the type stays one SQL string literal.
                    sb.append(",'" + echvalue[0].replace("'", "''") + "'");
                }
                final String notrestypes = sb.toString();
                attributeqry = "select att.ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING ae inner join AM_ATTRIBUTES att on ae.ATTRIBUTEID =att.ATTRIBUTEID where RULEID=" + ruleid + " and att.RESOURCETYPE not in (" + notrestypes + ")";
            }
            rs = AMConnectionPool.executeQueryStmt(attributeqry);
            while (rs.next()) {
                rulesAttrList = rulesAttrList + "," + rs.getInt("ATTRIBUTEID");
                rulesAttrStrList = rulesAttrStrList + ",'" + rs.getInt("ATTRIBUTEID") + "'";
            }
            rs.close();
            final String deletequery1 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
            final String deletequery2 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
            final String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + rulesAttrList + ")";
            final String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (" + rulesAttrList + ")";
            final String deletequery5 = "delete from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + ruleid + " and ATTRIBUTEID in (" + rulesAttrList + ")";
            final String deletequery7 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in (" + rulesAttrList + ")";
            // Rows that refer to the attributes are deleted before the rule mapping and the
            // AM_ATTRIBUTES rows themselves. An exception stops the sequence, and nothing here
            // rolls back the statements already run.
            AMConnectionPool.executeUpdateStmt(deletequery1);
            AMConnectionPool.executeUpdateStmt(deletequery2);
            AMConnectionPool.executeUpdateStmt(deletequery3);
            AMConnectionPool.executeUpdateStmt(deletequery4);
            AMConnectionPool.executeUpdateStmt(deletequery5);
            AMConnectionPool.executeUpdateStmt(deletequery7);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
    
    /**
     * For each resource id in the comma-separated list, records the resource against the rule.
     * When the rule status is "1" outside the admin server, it also adds an RCA row with the
     * type's health attribute as parent and the rule attribute as child, both on the same
     * resource. All inserts share one batch run once at the end.
     */
    public static void insertselectedResidinRCAMapper(final String inserresids, final HashMap<String, String> logprops) {
        final String ruleid = logprops.get("ruleid");
        final String status = logprops.get("status");
        String restypehealthid = "";
        try {
            inserresids.split(",");
            final String attributeid = "-1";
            // If the lookup failed, both elements are null and keySet below throws into the outer
            // catch, so nothing is inserted.
            final Object[] mappedrestpes = getAttributeIdForResourceidMapping(inserresids, logprops);
            final HashMap<String, ArrayList<String>> restypematched = (HashMap<String, ArrayList<String>>)mappedrestpes[0];
            final HashMap<String, String> attributeidsmapping = (HashMap<String, String>)mappedrestpes[1];
            final Set<String> keys = restypematched.keySet();
            final Iterator<String> it = keys.iterator();
            ArrayList<String> matchedresids = null;
            String key = "";
            String eachattribute = "";
            final Statement s = AMConnectionPool.getConnection().createStatement();
            while (it.hasNext()) {
                key = it.next();
                matchedresids = restypematched.get(key);
                eachattribute = attributeidsmapping.get(key);
                restypehealthid = String.valueOf(AMAttributesCache.getHealthId(key));
                final Iterator<String> itres = matchedresids.iterator();
                String rcaquery = "";
                String rsmapperyqry = "";
                while (itres.hasNext()) {
                    final String resourcecidindvl = itres.next();
                    // Only the RCA row depends on status and server role; the rule-to-resource row
                    // below is always batched.
                    if ("1".equals(status) && !EnterpriseUtil.isAdminServer()) {
                        rcaquery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourcecidindvl + "," + restypehealthid + "," + resourcecidindvl + "," + eachattribute + ")";
                        s.addBatch(rcaquery);
                    }
                    // resourcecidindvl comes from getInt in the lookup, so it is always a plain
                    // integer.
                    rsmapperyqry = "insert into AM_EVENTLOGRESOURCEIDMAPPER (RULEID,RESOURCEID) values (" + toId(ruleid) + "," + resourcecidindvl + ")";
                    s.addBatch(rsmapperyqry);
                }
            }
            try {
                s.executeBatch();
                s.close();
            }
            catch (final Exception e) {
                e.printStackTrace();
                if (s != null) {
                    s.close();
                }
            }
        }
        catch (final Exception e2) {
            e2.printStackTrace();
        }
    }
    
    /**
     * Returns two maps: [0] from resource type to the listed resource ids, and [1] from resource
     * type to this rule's attribute id for that type. Missing attributes are created on the way.
     * On failure both elements stay null.
     */
    public static Object[] getAttributeIdForResourceidMapping(String resourceids, final HashMap<String, String> logprops) {
        ResultSet rs = null;
        final HashMap<String, ArrayList<String>> restypematched = new HashMap<String, ArrayList<String>>();
        final HashMap<String, String> attributeidsmapping = new HashMap<String, String>();
        final String ruleid = logprops.get("ruleid");
        final Object[] ob = new Object[2];
        try {
            // toIdList throws on an empty element, so empty input becomes "-1".
            if (resourceids.isEmpty()) {
                resourceids = "-1";
            }
            // The left join keeps resources whose type has no attribute for this rule yet; their
            // ATTRIBUTEID column is null.
            final String query = "select mo.RESOURCEID,mo.TYPE,att.ATTRIBUTEID from AM_ManagedObject mo left join AM_ATTRIBUTES att on mo.TYPE=att.RESOURCETYPE and att.ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID =" + toId(ruleid) + " ) where RESOURCEID in (" + toIdList(resourceids) + ")";
            rs = AMConnectionPool.executeQueryStmt(query);
            String resid = "";
            String restype = "";
            String attretype = "";
            while (rs.next()) {
                resid = String.valueOf(rs.getInt("RESOURCEID"));
                restype = rs.getString(2);
                attretype = rs.getString(3);
                // The attribute is taken only from the first row of each type; later resources of
                // that type reuse it.
                if (restypematched.containsKey(restype)) {
                    final ArrayList<String> residlist = restypematched.get(restype);
                    residlist.add(resid);
                }
                else {
                    final ArrayList<String> residlist = new ArrayList<String>();
                    residlist.add(resid);
                    restypematched.put(restype, residlist);
                    String attributeid = rs.getString(3);
                    if (attributeid != null) {
                        attributeidsmapping.put(restype, attributeid);
                    }
                    else {
                        // No rule attribute exists yet for this resource type
                        attributeid = generateAttribute(restype, logprops);
                        attributeidsmapping.put(restype, attributeid);
                    }
                }
            }
            if (rs != null) {
                rs.close();
            }
            ob[0] = restypematched;
            ob[1] = attributeidsmapping;
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return ob;
    }
    
    /**
     * Creates an attribute for the resource type with id max(ATTRIBUTEID) + 1 and maps it to the
     * rule. For example, a maximum of 5000 gives 5001. On an empty table, max yields SQL NULL,
     * getInt reads 0, and the id is 1. Returns "-1" on any failure. A failure after the first
     * insert leaves the attribute row without its mapping.
     */
    public static String generateAttribute(final String resourcetype, final HashMap<String, String> logprops) {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String attributeid = "-1";
        try {
            int tempattributeid = -1;
            rs = AMConnectionPool.executeQueryStmt(" select max(ATTRIBUTEID) from AM_ATTRIBUTES");
            if (rs.next()) {
                tempattributeid = rs.getInt(1);
            }
            ++tempattributeid;
            rs.close();
            final String rulename = logprops.get("displayname");
            final String ruleid = toId(logprops.get("ruleid"));
            final String attributequery = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)";
            final PreparedStatement attributeps = AMConnectionPool.getPreparedStatement(attributequery);
            try {
                attributeps.setInt(1, tempattributeid);
                attributeps.setString(2, resourcetype);
                attributeps.setString(3, "EventLog Rule : " + rulename);
                attributeps.executeUpdate();
            }
            finally {
                // Closed in finally so the statement is released even when executeUpdate throws.
                attributeps.close();
            }
            final String eventlogattributemapping = "insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values(" + tempattributeid + "," + ruleid + ")";
            AMConnectionPool.executeUpdateStmt(eventlogattributemapping);
            attributeid = String.valueOf(tempattributeid);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return attributeid;
    }
    
    /**
     * Deletes each listed rule with everything derived from it: threshold configs and cached
     * profiles, attributes, alerts, events, RCA rows and resource mappings. Returns true once at
     * least one rule has been fully processed, even if a later rule then fails.
     */
    public static boolean deleteEventLogRules(String rules, final String ruletype) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        boolean isdeleted = false;
        try {
            // A trailing comma is cut off before the list is normalised, so "3,7," becomes "3,7".
            rules = ((rules != null && rules.trim().endsWith(",")) ? rules.trim().substring(0, rules.lastIndexOf(",")) : rules);
            rules = toIdList(rules);
            rs1 = AMConnectionPool.executeQueryStmt("select distinct THRESHOLDID from AM_GLOBALEVENTLOGRULES where RULEID in (" + rules + ")");
            final StringBuffer thresholids = new StringBuffer();
            while (rs1.next()) {
                thresholids.append(rs1.getString("THRESHOLDID") + ",");
            }
            rs1.close();
            // When the rules have no threshold rows, the buffer is empty and this substring
            // throws. The method then returns false without deleting anything.
            final String thrids = thresholids.substring(0, thresholids.length() - 1);
            AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where ID in (" + thrids + ")");
            for (final String threshid : thrids.split(",")) {
                AMCacheHandler.deleteThresholdProfile(threshid);
            }
            final String[] rulestodelete = rules.split(",");
            for (int i = 0; i < rulestodelete.length; ++i) {
                String rulesAttrList = "-1";
                String rulesAttrStrList = "'-1'";
                rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + rulestodelete[i]);
                while (rs.next()) {
                    rulesAttrList = rulesAttrList + "," + rs.getInt("ATTRIBUTEID");
                    rulesAttrStrList = rulesAttrStrList + ",'" + rs.getInt("ATTRIBUTEID") + "'";
                }
                rs.close();
                // Only this delete is limited by ruletype; the other tables are cleared by RULEID
                // alone.
                final String deletequery1 = "DELETE FROM AM_GLOBALEVENTLOGRULES WHERE RULEID=" + rulestodelete[i] + " AND RULETYPE=" + toId(ruletype);
                final String deletequery1azure = "DELETE FROM AM_AZURELOGRULES WHERE RULEID=" + rulestodelete[i];
                final String deletequery2 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in (" + rulesAttrList + ")";
                final String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + rulesAttrList + ")";
                final String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (" + rulesAttrList + ")";
                final String deletequery5 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
                final String deletequery6 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
                final String deletequery7 = "delete from AM_EVENTLOGRESOURCEIDMAPPER where RULEID=" + rulestodelete[i];
                final String deletequery8 = "delete from AM_EVENTLOGHAIDMAPPER where RULEID=" + rulestodelete[i];
                final String deletequery10 = "delete from AM_EVENTLOGRESOURCESTATUS where RULEID=" + rulestodelete[i];
                AMConnectionPool.executeUpdateStmt(deletequery1);
                AMConnectionPool.executeUpdateStmt(deletequery2);
                AMConnectionPool.executeUpdateStmt(deletequery3);
                AMConnectionPool.executeUpdateStmt(deletequery4);
                AMConnectionPool.executeUpdateStmt(deletequery5);
                AMConnectionPool.executeUpdateStmt(deletequery6);
                AMConnectionPool.executeUpdateStmt(deletequery1azure);
                AMConnectionPool.executeUpdateStmt(deletequery7);
                AMConnectionPool.executeUpdateStmt(deletequery8);
                AMConnectionPool.executeUpdateStmt(deletequery10);
                // The attribute mapping goes last because the attribute list for this rule was
                // read from it.
                AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid=" + rulestodelete[i]);
                // Entries come from toIdList, so parseInt fails only for values beyond int range.
                DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(Integer.parseInt(rulestodelete[i]), 9);
                isdeleted = true;
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closeStatement(rs1);
        }
        return isdeleted;
    }
    
    /**
     * Sets the status of every listed rule. For type "disable", it clears the alerts, events,
     * dependency links and RCA rows of the rule's attributes. Otherwise it rebuilds the dependency
     * links and RCA rows. Returns true only when every rule was processed; failures inside the
     * rebuild are printed and do not change the result. A missing "type" entry throws and yields
     * false.
     */
    public static boolean changedenabledisable(final HashMap<String, String> props, final String[] rulestosave) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean enabledisabledone = false;
        try {
            for (int i = 0; i < rulestosave.length; ++i) {
                final String ruleid = toId(rulestosave[i]);
                final String update2 = "UPDATE AM_GLOBALEVENTLOGRULES SET STATUS=" + toId(props.get("status")) + " WHERE RULEID=" + ruleid + " AND RULETYPE=" + toId(props.get("ruletype"));
                AMConnectionPool.executeUpdateStmt(update2);
                if (props.get("type").equals("disable")) {
                    String rulesAttrList = "-1";
                    String rulesAttrStrList = "'-1'";
                    rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + ruleid);
                    while (rs.next()) {
                        rulesAttrList = rulesAttrList + "," + rs.getInt("ATTRIBUTEID");
                        rulesAttrStrList = rulesAttrStrList + ",'" + rs.getInt("ATTRIBUTEID") + "'";
                    }
                    rs.close();
                    final String deletequery1 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
                    final String deletequery2 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
                    final String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + rulesAttrList + ")";
                    final String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (" + rulesAttrList + ")";
                    AMConnectionPool.executeUpdateStmt(deletequery1);
                    AMConnectionPool.executeUpdateStmt(deletequery2);
                    AMConnectionPool.executeUpdateStmt(deletequery3);
                    AMConnectionPool.executeUpdateStmt(deletequery4);
                    rs = AMConnectionPool.executeQueryStmt("select AM_HOSTEVENTLOGSTATUS.RESOURCEID,AM_ManagedObject.TYPE from  AM_HOSTEVENTLOGSTATUS,AM_ManagedObject where AM_HOSTEVENTLOGSTATUS.RESOURCEID=AM_ManagedObject.RESOURCEID");
                    while (rs.next()) {
                        rs.getInt("RESOURCEID");
                        rs.getString("TYPE");
                    }
                    rs.close();
                }
                else {
                    String healthattributes = "";
                    final HashMap<String, String> eventAttrbDetails = new HashMap<String, String>();
                    final StringBuffer sb = new StringBuffer();
                    sb.append("-1");
                    try {
                        // Pairs each rule attribute with the TYPE=2 attribute of the same resource
                        // type. The map key is the TYPE=2 id and the value the rule attribute, so
                        // a later row for the same type replaces an earlier one.
                        rs = AMConnectionPool.executeQueryStmt("SELECT attrb1.ATTRIBUTEID AS HEALTHID,attrb.ATTRIBUTEID FROM AM_EVENTLOGATTRIBUTEMAPPING map JOIN AM_ATTRIBUTES attrb ON attrb.ATTRIBUTEID=map.ATTRIBUTEID and map.RULEID=" + ruleid + " JOIN AM_ATTRIBUTES attrb1 ON attrb1.RESOURCETYPE=attrb.RESOURCETYPE and attrb1.TYPE=2");
                        while (rs.next()) {
                            eventAttrbDetails.put(rs.getString(1), rs.getString(2));
                            // Id 7601 is left out of the list used for resource lookup but still
                            // kept in the map.
                            if (rs.getInt(1) != 7601) {
                                sb.append("," + rs.getString(1));
                            }
                        }
                        healthattributes = sb.toString();
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        AMConnectionPool.closeStatement(rs);
                    }
                    // Stays "0" when the rule has no row; with several rows the last one read
                    // wins.
                    String ruleScope = "0";
                    rs = AMConnectionPool.executeQueryStmt("select RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID=" + ruleid);
                    while (rs.next()) {
                        ruleScope = rs.getString(1);
                    }
                    rs.close();
                    if (eventAttrbDetails.size() > 0) {
                        // Insert dependency links between the attributes list; skipped for rule scopes 2 and 3 and on the admin server
                        if (!"2".equals(ruleScope) && !"3".equals(ruleScope) && !EnterpriseUtil.isAdminServer()) {
                            try {
                                final Iterator<String> itr = eventAttrbDetails.keySet().iterator();
                                ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(?,?)");
                                while (itr.hasNext()) {
                                    final String key = itr.next();
                                    ps.setInt(1, Integer.parseInt(key));
                                    ps.setInt(2, Integer.parseInt(eventAttrbDetails.get(key)));
                                    ps.addBatch();
                                }
                                ps.executeBatch();
                            }
                            catch (final Exception ex) {
                                ex.printStackTrace();
                            }
                            finally {
                                try {
                                    if (ps != null) {
                                        ps.close();
                                    }
                                    ps = null;
                                }
                                catch (final Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        Connection con = null;
                        Statement s = null;
                        try {
                            if (!EnterpriseUtil.isAdminServer()) {
                                s = AMConnectionPool.getConnection().createStatement();
                                // Covers every resource whose type has one of the listed
                                // attributes, plus resources in AM_VM_GUESTOSMAPPING whose GUESTOS
                                // contains "Windows".
                                String forresidqry = "(select AM_ManagedObject.RESOURCEID,ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in(" + healthattributes + ")) union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
                                // Scopes 2 and 3 limit the RCA rows to resources mapped to this
                                // rule.
                                if ("2".equals(ruleScope) || "3".equals(ruleScope)) {
                                    forresidqry = "select ae.RESOURCEID,att.ATTRIBUTEID from AM_EVENTLOGRESOURCEIDMAPPER ae inner join  AM_ManagedObject am on am.RESOURCEID=ae.RESOURCEID inner join AM_ATTRIBUTES att on att.RESOURCETYPE=am.TYPE where att.TYPE=2 and ae.RULEID=" + ruleid;
                                }
                                rs = AMConnectionPool.executeQueryStmt(forresidqry);
                                while (rs.next()) {
                                    final int resourceId = rs.getInt("RESOURCEID");
                                    final String healthID = rs.getString("ATTRIBUTEID");
                                    s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceId + "," + healthID + "," + resourceId + "," + eventAttrbDetails.get(healthID) + ")");
                                }
                                s.executeBatch();
                            }
                        }
                        catch (final SQLException e2) {
                            AMLog.debug(e2);
                            SQLException se = e2;
                            while (se.getNextException() != null) {
                                AMLog.debug(se.getNextException());
                                se = se.getNextException();
                            }
                            AMLog.debug("error message" + e2.getMessage());
                        }
                        catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                        finally {
                            try {
                                if (s != null) {
                                    s.close();
                                }
                                s = null;
                            }
                            catch (final Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Reached only when every rule finished without an exception escaping the loop.
            enabledisabledone = true;
        }
        catch (final Exception e3) {
            e3.printStackTrace();
        }
        return enabledisabledone;
    }
    
    /**
     * Parses the value to a long and prints it back, so only an optional minus sign and digits
     * reach the SQL text. For example, " 0042 " becomes "42". Null, empty or non-numeric input
     * throws.
     */
    private static String toId(final String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }
    
    /**
     * Normalises a comma-separated id list: "3, 7" becomes "3,7". split drops trailing empty
     * parts, so "3,7," is accepted, but an inner empty part as in "3,,7" throws.
     */
    private static String toIdList(final String values) {
        final StringBuilder sb = new StringBuilder();
        for (final String value : values.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(toId(value));
        }
        return sb.toString();
    }

}
