/*
 * Keeps event-log rules in the database and matches collected log events against them.
 * addorEditeventLog normalizes form values and addlogRule stores the rule. Helpers such as
 * createandMapAttributes and insertselectedResidinRCAMapper then give the rule one
 * EventLogRuleMatched attribute per resource type, linked through the mapping, dependency and RCA
 * tables; an edit compares the old and new scope. These helpers read the rule from a shared
 * logprops map, so "ruleid", "status" and "rulescope" must be set first. When polling,
 * matchEventLogs, compareEventwithLogrules and applyThresholdForEventLogs count matches, batch
 * matched events and raise or clear alarms, passing state through a per-poll checkForEvents map.
 */
package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.Types;
import java.util.Iterator;
import java.util.Set;
import java.util.HashSet;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import java.sql.Connection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.util.LinkedHashMap;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.WMIUtil;
import java.util.List;
import java.util.Properties;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.adventnet.appmanager.util.GenURLForHTML;
import java.text.ParsePosition;

public class EventLogUtil {

    /**
     * Maps an event type id to its description. It is filled from AM_EVENTTYPE the first time
     * getEventType finds it empty, and this class never clears it afterwards.
     */
    private static HashMap eventypemap = new HashMap();
    /**
     * Time-frame value, read from rule detail index 22, that selects rolling 24-hour tracking.
     * get24HrsRuleList picks these rules regardless of match mode, and compareEventwithLogrules
     * uses the value to choose between the 24-hour path and the daily window path.
     */
    private static final int LAST24HOURSENABLE = 24;
    private static final int INSERTION = 0;
    private static final int UPDATION = 1;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). A 24-hour rule whose stored time is more than
     * this behind the poll start is treated as not matched.
     */
    private static final int MILLISECONDS24HOURS = 86400000;
    /**
     * Index in a rule detail list of an optional Properties element that carries cluster settings.
     * Only lists longer than 23 entries have it, and isClusterRule and getClusterResourceId read
     * it.
     */
    private int ruleDetailSize = 23;

    /**
     * Passes -1 as the type id, so the three-argument form generates one when the description is
     * new.
     */
    public static int[] createRuleType(String category, String logFileName) {
        return createRuleType(category, logFileName, -1);
    }

    /**
     * Finds or creates the AM_RULETYPE row whose DESCRIPTION is the log file name and returns
     * {created, id}. The result is {1, id} after an insert attempt and {0, existing id} when the
     * row was already there. If the lookup fails, the initial {0, 0} is returned. A failed insert
     * is only printed, so the result still reports 1 and the chosen id.
     */
    public static int[] createRuleType(String category, String logFileName, int typeid) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        int[] returnval = new int[2];
        String qry = "select * from AM_RULETYPE where DESCRIPTION=?";
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(qry);
            ps.setString(1, logFileName);
            rs = ps.executeQuery();
            if (!rs.next()) {
                // -1 means the caller gave no id. The admin server draws the next id from the
                // whole table; other servers draw only from ids under 10000, so their generated
                // ids stay in the lower range.
                if (typeid == -1) {
                    if (EnterpriseUtil.isAdminServer()) {
                        typeid = DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE");
                    } else {
                        typeid = DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE", "RULETYPE < 10000");
                    }
                }
                try {
                    // The admin server always uses ids of 10000 or more, and this includes a
                    // caller-given id: a generated or passed 42 becomes 10000.
                    if (EnterpriseUtil.isAdminServer() && typeid < 10000) {
                        typeid = 10000;
                    }
                    // There is no column list, so the values fill AM_RULETYPE in table column
                    // order: id, description, category.
                    PreparedStatement insert = AMConnectionPool.getConnection().prepareStatement("insert into AM_RULETYPE values(?,?,?)");
                    try {
                        insert.setInt(1, typeid);
                        insert.setString(2, logFileName);
                        insert.setString(3, category);
                        insert.executeUpdate();
                    } finally {
                        insert.close();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                returnval[0] = 1;
                returnval[1] = typeid;
            } else {
                returnval[0] = 0;
                // Column 1 of select * is read as the type id; it is the column the insert above
                // fills with the id.
                returnval[1] = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnval;
    }

    /**
     * Takes a comma list of health attribute ids and, for each one, creates a new
     * EventLogRuleMatched attribute on that health attribute's resource type and maps it to the
     * rule in logprops (keys rulename, ruleid, status). Enabled rules also get a dependency row.
     * On non-admin servers, enabled rules also get RCA rows for each managed object of those
     * types. Returns "resourceid,healthid" for each object row read; the list is empty on the
     * admin server or for disabled rules.
     */
    public static ArrayList<String> insertResourceGroups(String inserthealthids, HashMap<String, String> logprops) {
        ResultSet rs = null;
        ArrayList<String> rcaresids = new ArrayList<String>();
        try {
            HashMap winattrmapping = new HashMap();
            // Ids may carry spaces around the commas, because setValues trims each one when
            // binding: "12, 13" binds 12 and 13.
            String[] healthids = inserthealthids.split(",");
            // One row per requested id. The query below fills the rows in result order, each
            // holding the resource type and then the health attribute id.
            String[][] WINHealth = new String[healthids.length][2];
            // TYPE=2 limits the lookup to health attributes. The placeholders keep the ids as
            // bound parameters.
            String healthtypequery = "select RESOURCETYPE,ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID in (" + toPlaceholders(healthids) + ") and TYPE =2";
            PreparedStatement healthps = AMConnectionPool.getConnection().prepareStatement(healthtypequery);
            try {
                setValues(healthps, healthids);
                rs = healthps.executeQuery();
                int ij = 0;
                while (rs.next()) {
                    WINHealth[ij][0] = rs.getString(1);
                    WINHealth[ij][1] = rs.getString(2);
                    ij++;
                }
                rs.close();
            } finally {
                healthps.close();
            }
            int tempattributeid = -1;
            {	//parent resource loop
                for (int i = 0; i < WINHealth.length; i++) {
                    // The new attribute id is the current maximum plus one. It is read again on
                    // every pass so each insert takes the next number: a maximum of 5000 gives
                    // 5001, then 5002.
                    rs = AMConnectionPool.executeQueryStmt(" select max(ATTRIBUTEID) from AM_ATTRIBUTES");
                    if (rs.next()) {
                        tempattributeid = rs.getInt(1);
                    }
                    tempattributeid++;
                    rs.close();
                    // ATTRIBUTE and TYPE are fixed. Only the resource type and the display text
                    // "EventLog Rule : <name>" differ between rule attributes.
                    PreparedStatement attrps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
                    try {
                        attrps.setInt(1, tempattributeid);
                        attrps.setString(2, WINHealth[i][0]);
                        attrps.setString(3, "EventLog Rule : " + logprops.get("rulename"));
                        attrps.executeUpdate();
                    } finally {
                        attrps.close();
                    }
                    // The delete, reset and enable helpers later use this mapping row to find the
                    // rule's attributes by RULEID.
                    PreparedStatement mapps = AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values(?,?)");
                    try {
                        mapps.setInt(1, tempattributeid);
                        mapps.setString(2, logprops.get("ruleid"));
                        mapps.executeUpdate();
                    } finally {
                        mapps.close();
                    }
                    // Only an enabled rule (status "1") gets the dependency row that makes the new
                    // attribute a child of the resource type's health attribute.
                    if ("1".equals(logprops.get("status"))) {
                        String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + WINHealth[i][1] + "," + tempattributeid + ")";
                        AMConnectionPool.executeUpdateStmt(WINquery);
                    }
                    // Maps each health attribute id to its new attribute id; used below to fill
                    // the child side of each RCA row.
                    winattrmapping.put(WINHealth[i][1], tempattributeid);
                }
            }
            // Returns one row per managed object whose TYPE has one of the given health
            // attributes, pairing the object with that health attribute id.
            String queryforrcamapper = "select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in(" + toPlaceholders(healthids) + ")";
            PreparedStatement rcaps = AMConnectionPool.getConnection().prepareStatement(queryforrcamapper);
            setValues(rcaps, healthids);
            rs = rcaps.executeQuery();
            // RCA rows are written only for enabled rules outside the admin server. In any other
            // case the rows are not read and the returned list stays empty.
            if ("1".equals(logprops.get("status")) && !EnterpriseUtil.isAdminServer()) {
                java.sql.Statement s = AMConnectionPool.getConnection().createStatement();
                int resourceid = -1;
                while (rs.next())//client resource Loop
                {
                    resourceid = rs.getInt("RESOURCEID");
                    String healthID = rs.getString("ATTRIBUTEID");
                    if (winattrmapping.get(healthID) != null) {
                        // Parent and child resource are the same object: the health attribute is
                        // the parent attribute and the new rule attribute is the child. Rows whose
                        // health id got no new attribute are skipped.
                        s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceid + "," + healthID + "," + resourceid + "," + winattrmapping.get(healthID) + ")");
                    }
                    // Recorded for every row read, whether or not an RCA insert was queued for it.
                    rcaresids.add(resourceid + "," + healthID);
                }
                try {
                    s.executeBatch();
                    s.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    AMLog.debug(e);
                    SQLException ex = e;
                    // A batch failure can chain several causes; each one is logged before the
                    // statement is closed.
                    while ((ex.getNextException() != null)) {
                        AMLog.debug(ex.getNextException());
                        ex = ex.getNextException();
                    }
                    AMLog.debug("error message" + e.getMessage());
                    if (s != null) {
                        s.close();
                    }
                } catch (Exception e) {
                    if (s != null) {
                        s.close();
                    }
                } finally {
                    if (rs != null) {
                        AMConnectionPool.closeStatement(rs);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return rcaresids;
    }

    /**
     * Builds one "?" per value, joined by commas: three values give "?,?,?" and no values give an
     * empty string. Pair it with setValues on the same array.
     */
    private static String toPlaceholders(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Binds each trimmed value to parameters 1..n in array order, matching the placeholders built
     * by toPlaceholders.
     */
    private static void setValues(PreparedStatement ps, String[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i].trim());
        }
    }

    /**
     * Inserts one AM_GLOBALEVENTLOGRULES row from the positional list logdetails and returns its
     * rule id, or -1 when nothing was stored. A negative ruleid asks for a new id. The rule's
     * threshold profile is created first, and its id is also put into logprops under "thresholdid"
     * for the caller. Index 16 of the list is not read here.
     */
    public static int addlogRule(ArrayList<String> logdetails, int ruleid, HashMap<String, String> logprops) {
        ResultSet rs = null;
        try {
            // A negative ruleid gets a generated id. Outside the admin server the id is taken from
            // those under 10000. The admin server takes the next id overall, but never below
            // 10000: a next id of 37 becomes 10000.
            if (ruleid < 0) {
                if (!EnterpriseUtil.isAdminServer()) {
                    ruleid = DBQueryUtil.getIncrementedID("RULEID", "AM_GLOBALEVENTLOGRULES", "RULEID < 10000");
                } else {
                    ruleid = DBQueryUtil.getIncrementedID("RULEID", "AM_GLOBALEVENTLOGRULES");
                    if (ruleid < 10000) {
                        ruleid = 10000;
                    }
                }
            }
            PreparedStatement ps1 = null;
            String clearpollscount = logdetails.get(13);
            String cleartype = logdetails.get(12);
            String severity = logdetails.get(7);
            String stTime = logdetails.get(21);
            String endTime = logdetails.get(22);
            // A start or end time made only of spaces becomes "00:00"; null is passed on as null.
            stTime = ((stTime != null) && (stTime.trim().length() == 0)) ? "00:00" : stTime;
            endTime = ((endTime != null) && (endTime.trim().length() == 0)) ? "00:00" : endTime;
            // Passing "-1" as the profile id makes thresholdProfileOperations insert a new profile
            // from clear polls (index 13), polls to retry (15), severity (7) and rule name (0).
            // The new profile's id fills THRESHOLDID.
            int thresholdid = thresholdProfileOperations("add", clearpollscount, logdetails.get(15), logdetails.get(7), logdetails.get(0), "-1");
            // Both statements list the same 25 columns. When DBQueryUtil.isPgsql() is true, the
            // two time strings are cast to time in SQL; on other databases they are bound as plain
            // strings.
            if (DBQueryUtil.isPgsql()) {
                ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE,THRESHOLDID,MATCHCOUNT,CLEAREVENT,CLEARTYPE,ISMESSAGEREGEX,MATCHRULES,LOGTIME,LOG_ENDTIME,CLEAREVENTSOURCE,CLEAREVENTCATEGORY,CLEAREVENTUSERNAME,TIMEFRAME) values( ? , ? , ? , ? , ? , ? , ? ," + "? , ? , ? , ? , ? , ? , ? , ? , ? , ? ," + "?, ?, CAST (? AS time), CAST (? AS time)," + "?,?,?,?)");
            } else {
                ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE,THRESHOLDID,MATCHCOUNT,CLEAREVENT,CLEARTYPE,ISMESSAGEREGEX,MATCHRULES,LOGTIME,LOG_ENDTIME,CLEAREVENTSOURCE,CLEAREVENTCATEGORY,CLEAREVENTUSERNAME,TIMEFRAME) values( ? , ? , ? , ? , ? , ? , ? ," + "? , ? , ? , ? , ? , ? , ? , ? , ? , ? ," + "?, ?, ?, ?, ?, ?, ?, ?)");
            }
            // Parameters follow the column list, not the list order. 1 is the id. 2–8 take indexes
            // 0–6 (name, event id, source, category, user, event type, message). 9–11 take
            // severity, rule type and status (7–9). 12 is log category (10), 13 scope (11), 14 the
            // profile id, 15 match count (14), 16 clear event (17), 17 clear type (12), 18 regex
            // flag (18), 19 match rules (19), 20–21 the times, 22–24 clear source, category and
            // user (23–25), and 25 time frame (20).
            ps1.setInt(1, ruleid);
            ps1.setString(2, logdetails.get(0));
            ps1.setString(3, logdetails.get(1));
            ps1.setString(4, logdetails.get(2));
            ps1.setString(5, logdetails.get(3));
            ps1.setString(6, logdetails.get(4));
            ps1.setString(7, logdetails.get(5));
            ps1.setString(8, logdetails.get(6));
            // parseInt throws on a blank or non-numeric value, and the outer catch turns that into
            // -1.
            ps1.setInt(9, Integer.parseInt(logdetails.get(7)));
            ps1.setInt(10, Integer.parseInt(logdetails.get(8)));
            ps1.setInt(11, Integer.parseInt(logdetails.get(9)));
            ps1.setString(12, logdetails.get(10));
            ps1.setInt(13, Integer.parseInt(logdetails.get(11)));
            ps1.setInt(14, thresholdid);
            ps1.setInt(15, Integer.parseInt(logdetails.get(14)));
            // An empty clear event id is stored as -1; any other value must be numeric.
            int clearevnt = ("".equals(logdetails.get(17))) ? -1 : Integer.parseInt(logdetails.get(17));
            ps1.setInt(16, clearevnt);
            ps1.setInt(17, Integer.parseInt(logdetails.get(12)));
            ps1.setInt(18, Integer.parseInt(logdetails.get(18)));
            ps1.setInt(19, Integer.parseInt(logdetails.get(19)));
            ps1.setString(20, stTime);
            ps1.setString(21, endTime);
            ps1.setString(22, logdetails.get(23));
            ps1.setString(23, logdetails.get(24));
            ps1.setString(24, logdetails.get(25));
            ps1.setInt(25, Integer.parseInt(logdetails.get(20)));
            // The caller reads the profile id back from logprops.
            logprops.put("thresholdid", String.valueOf(thresholdid));
            ps1.addBatch();
            // A SQLException from the batch is logged with every chained exception. Any failure
            // here returns -1, since the rule was not stored.
            try {
                if (ps1 != null) {
                    ps1.executeBatch();
                    ps1.clearBatch();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                AMLog.debug(e);
                SQLException ex = e;
                while ((ex.getNextException() != null)) {
                    AMLog.debug(ex.getNextException());
                    ex = ex.getNextException();
                }
                AMLog.debug("error message" + e.getMessage());
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (ps1 != null) {
                    ps1.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return ruleid;
    }

    /**
     * Same as the three-argument form with -1, so a new rule id is generated.
     */
    public static int addlogRule(ArrayList<String> logdetails, HashMap<String, String> logprops) {
        return addlogRule(logdetails, -1, logprops);
    }

    /**
     * Returns true when the name is free, which is only when no AM_GLOBALEVENTLOGRULES row has
     * exactly this RULENAME. A found row or any exception gives false, so createEventLogRules
     * skips the rule in both cases.
     */
    public static boolean checkforRuleName(String rulename) {
        boolean ruleexists = true;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "select RULENAME from AM_GLOBALEVENTLOGRULES where RULENAME=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, rulename);
            rs = ps.executeQuery();
            if (rs.next()) {
                ruleexists = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ruleexists = false;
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
        return ruleexists;
    }

    /**
     * Returns a map for one resource. "latestevents" holds up to five recent non-cluster events
     * (CLUSTERRESOURCEID = -1), each an 8-string list of rule type, source, event id, event type
     * description, user, message, generated time and rule name. "hosteventlogstatus" holds the
     * STATUS of the resource's AM_HOSTEVENTLOGSTATUS row, or "-1". An exception leaves only the
     * keys set so far.
     */
    public static HashMap getEventLogDetails(String resourceId) {
        HashMap logdetails = new HashMap();
        String hosteventlogstatus = "-1";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "select AM_EVENTLOGMONITORDATA.RULETYPE,AM_EVENTLOGMONITORDATA.SOURCE,AM_EVENTLOGMONITORDATA.EVENTID,AM_EVENTTYPE.DESCRIPTION,AM_EVENTLOGMONITORDATA.USERNAME,AM_EVENTLOGMONITORDATA.DESCRIPTIONSTRING,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME,AM_GLOBALEVENTLOGRULES.RULENAME from AM_EVENTLOGMONITORDATA,AM_EVENTTYPE,AM_GLOBALEVENTLOGRULES where (AM_EVENTLOGMONITORDATA.RESOURCEID=?) and (AM_EVENTLOGMONITORDATA.CLUSTERRESOURCEID=-1) and (AM_EVENTLOGMONITORDATA.EVENTTYPE=AM_EVENTTYPE.EVENTTYPE) and (AM_GLOBALEVENTLOGRULES.RULEID=AM_EVENTLOGMONITORDATA.RULEID) order by AM_EVENTLOGMONITORDATA.COLLECTIONTIME desc,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME desc";
            // Rows are ordered with the newest collection first, then the newest generated time.
            // getTopNValues is given "5" as the row count.
            query = DBQueryUtil.getTopNValues(query, "5");
            String hoststatusquery = "select STATUS from AM_HOSTEVENTLOGSTATUS where RESOURCEID=?";
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, resourceId);
            rs = ps.executeQuery();
            ArrayList latestevents = new ArrayList();
            while (rs.next()) {
                ArrayList row = new ArrayList();
                row.add(rs.getString(1));
                row.add(rs.getString(2));
                row.add(rs.getString(3));
                row.add(rs.getString(4));
                row.add(rs.getString(5));
                row.add(rs.getString(6));
                row.add(rs.getString(7));
                row.add(rs.getString(8));
                latestevents.add(row);
            }
            if (rs != null) {
                rs.close();
            }
            ps.close();
            logdetails.put("latestevents", latestevents);
            ps = AMConnectionPool.getConnection().prepareStatement(hoststatusquery);
            ps.setString(1, resourceId);
            rs = ps.executeQuery();
            if (rs.next()) {
                hosteventlogstatus = rs.getString("STATUS");
            } else {
                hosteventlogstatus = "-1";
            }
            logdetails.put("hosteventlogstatus", hosteventlogstatus);
        } catch (Exception ex) {
            ex.printStackTrace();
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
        return logdetails;
    }


	/**
	 * Saves a rule from a map of form values. Blank fields become "-1", monitorchooser is turned
	 * into scope 0–3, and the log category selects the rule type. When savetype is not "new", the
	 * existing row is updated and its mappings are reconciled against prescope. Otherwise the rule
	 * is inserted and mapped for its scope. The result is set true only at the end of the new-rule
	 * path, and an edit that fails before its mapping step returns false.
	 */
	public static boolean addorEditeventLog(
			HashMap<String, String> logprops, HashMap<String, String> restypes,
			String associatedmontypes[], int loginUserId) {
		ResultSet rs = null;
		boolean correctlymapped = false;
		String scope = "0";
		ArrayList<String> logdetails = null;
		HashMap<String, ArrayList<String>> residintype = null;
		String rulename = logprops.get("rulename");
		String eventid = logprops.get("eventid");
		String source = logprops.get("source");
		String category = logprops.get("category");
		String username = logprops.get("username");
		String eventtype = logprops.get("eventtype");
		String message = logprops.get("message");
		String severity = logprops.get("severity");
		String ruletype = logprops.get("ruletype");
		String status = logprops.get("status");
		String resourceids = logprops.get("resourceids");
		String prerulestatus = logprops.get("prerulestatus");
		String logCategoryName = logprops.get("logCategoryName");
		String prescope = logprops.get("prescope");
		String monitorchooser = logprops.get("monitorchooser");
		String haid = logprops.get("haid");
		String cleartype = logprops.get("cleartype");
		String clearpollscount = logprops.get("clearpollscount");
		String matchcount = logprops.get("matchcount");
		String pollstoretry = logprops.get("pollstoretry");
		String thresholdid = logprops.get("thresholdid");
		String clearevent = "".equals(logprops.get("clearevent")) ? "-1"
				: logprops.get("clearevent");
		String ismessageRegex = logprops.get("ismessageRegex");
		String matchRules = logprops.get("matchrules");
		String timeFrame = logprops.get("TimeFrame");
		String log_starttime = logprops.get("log_starttime");
		String log_endtime = logprops.get("log_endtime");
		String cleareventsource = logprops.get("cleareventsource");
		String cleareventcategory = logprops.get("cleareventcategory");
		// for clear rule
		String cleareventusername = logprops.get("cleareventusername");

		// Scope codes, compared ignoring case: allmonitor 0, monitortype 1, monitorlist 2,
		// monitorgroup 3. A null or any other chooser keeps 0.
		if ("allmonitor".equalsIgnoreCase(monitorchooser)) {
			scope = "0";
		} else if ("monitortype".equalsIgnoreCase(monitorchooser)) {
			scope = "1";
		} else if ("monitorlist".equalsIgnoreCase(monitorchooser)) {
			scope = "2";
		} else if ("monitorgroup".equalsIgnoreCase(monitorchooser)) {
			scope = "3";
		}

		// A missing category or the plain "EventLogs" label is stored as WindowsEventLogs, which
		// is the category the mapping code below checks for.
		if (logCategoryName == null || "EventLogs".equals(logCategoryName)) {
			logCategoryName = "WindowsEventLogs";
		}
		// Each blank field becomes "-1". For the filter fields, checkEventWithRule reads "-1" as
		// "match any value".
		if (eventid == null || eventid.trim().equals("")) {
			eventid = "-1";
		}
		if (source == null || source.trim().equals("")) {
			source = "-1";
		}

		if (category == null || category.trim().equals("")) {
			category = "-1";
		}

		if (username == null || username.trim().equals("")) {
			username = "-1";
		}

		if (eventtype == null || eventtype.trim().equals("")) {
			eventtype = "-1";
		}

		if (message == null || message.trim().equals("")) {
			message = "-1";
		}

		if (severity == null || severity.trim().equals("")) {
			severity = "-1";
		}

		if (ruletype == null || ruletype.trim().equals("")) {
			ruletype = "-1";
		}

		if (status == null || status.trim().equals("")) {
			status = "-1";
		}

		// logCategoryName cannot be null by now. A blank one becomes "-1". Otherwise the first
		// AM_RULETYPE row with that CATEGORY overrides the caller's rule type; with no such row,
		// the caller's value stays.
		if (logCategoryName == null || logCategoryName.trim().equals("")) {
			logCategoryName = "-1";
		} else {
			rs = null;
			PreparedStatement ruleTypePs = null;
			String ruleTypeQuery = "SELECT RULETYPE FROM AM_RULETYPE WHERE CATEGORY=?";
			try {
				ruleTypePs = AMConnectionPool.getConnection().prepareStatement(ruleTypeQuery);
				ruleTypePs.setString(1, logCategoryName);
				rs = ruleTypePs.executeQuery();
				if (rs.next()) {
					ruletype = rs.getString(1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// When the query ran, cleanup goes through AMConnectionPool.closeStatement with
				// the result set; otherwise the statement is closed directly.
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				} else if (ruleTypePs != null) {
					try {
						ruleTypePs.close();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		// Any clear type other than "0", including null, forces the clear poll count to 1:
		// cleartype "1" with clearpollscount "3" stores 1.
		if (!"0".equals(cleartype)) {
			clearpollscount = "1";
		}
		
		// A missing time frame defaults to 1. Only 24 (LAST24HOURSENABLE) selects the rolling
		// mode.
		if (timeFrame == null || timeFrame.trim().equals("")) {
			timeFrame = "1";
		}

		// Edit path. ruleid, matchcount, cleartype, ismessageRegex and matchrules are parsed as
		// numbers before the update runs, so a missing or non-numeric value ends the edit with
		// false.
		if (!"new".equalsIgnoreCase(logprops.get("savetype"))) {
			try {
				if (!status.equalsIgnoreCase(prerulestatus)) {	// rule status changed: enable or disable it
					String[] rulestosave = new String[1];
					rulestosave[0] = logprops.get("ruleid");
					String type = "";
					type = logprops.get("savetype");
					// Status 1 enables and 0 disables, which decides whether globalenabledisable
					// rebuilds or removes the rule's dependency and RCA rows. Any other status
					// passes savetype as the type, and globalenabledisable treats that like enable
					// because only "disable" removes rows.
					if (Integer.parseInt(status) == 1) {
						type = "enable";
					} else if (Integer.parseInt(status) == 0) {
						type = "disable";
					}
					globalenabledisable(Integer.parseInt(status), rulestosave,ruletype, type);
				}
				// Updates the existing profile named by thresholdid with the normalized counts and
				// returns that id, which is written back into THRESHOLDID.
				int thrprofileid = thresholdProfileOperations("update",clearpollscount, pollstoretry, severity, rulename, thresholdid);
				PreparedStatement ps2 = null;
				if (DBQueryUtil.isPgsql()) {
					ps2 = AMConnectionPool
							.getConnection()
							.prepareStatement(
									"update AM_GLOBALEVENTLOGRULES set RULENAME=?,"
											+ "EVENTID=?,SOURCE =?,CATEGORY=?,USERNAME=?,EVENTTYPE=?, "
											+ "DESCRIPTIONSTRING=?,ALERTSEVERITY=?,RULETYPE=?,STATUS=?,"
											+ "LOGCATEGORY=?,RULESCOPE=?,THRESHOLDID=?,MATCHCOUNT=?,CLEAREVENT=?,"
											+ "CLEARTYPE=?,ISMESSAGEREGEX=?,"
											+ "MATCHRULES = ?,LOGTIME = CAST (? AS time), LOG_ENDTIME=CAST (? AS time),"
											+ "CLEAREVENTSOURCE=?, CLEAREVENTCATEGORY=?, CLEAREVENTUSERNAME=?,TIMEFRAME = ? where RULEID=?"); // No i18n
				} else {
					ps2 = AMConnectionPool
							.getConnection()
							.prepareStatement(
									"update AM_GLOBALEVENTLOGRULES set RULENAME=?,"
											+ "EVENTID=?,SOURCE =?,CATEGORY=?,USERNAME=?,EVENTTYPE=?, "
											+ "DESCRIPTIONSTRING=?,ALERTSEVERITY=?,RULETYPE=?,STATUS=?,"
											+ "LOGCATEGORY=?,RULESCOPE=?,THRESHOLDID=?,MATCHCOUNT=?,CLEAREVENT=?,"
											+ "CLEARTYPE=?,ISMESSAGEREGEX=?,"
											+ "MATCHRULES = ?,LOGTIME = ?, LOG_ENDTIME=?, "
											+ "CLEAREVENTSOURCE=?, CLEAREVENTCATEGORY=?, CLEAREVENTUSERNAME=?,TIMEFRAME = ? where RULEID=?"); // No i18n
				}
				String ruleid = logprops.get("ruleid");
				ps2.setString(1, rulename);
				ps2.setString(2, eventid);
				ps2.setString(3, source);
				ps2.setString(4, category);
				ps2.setString(5, username);
				ps2.setString(6, eventtype);
				ps2.setString(7, message);
				ps2.setInt(8, Integer.parseInt(severity));
				ps2.setInt(9, Integer.parseInt(ruletype));
				ps2.setInt(10, Integer.parseInt(status));
				ps2.setString(11, logCategoryName);
				ps2.setInt(12, Integer.parseInt(scope));
				ps2.setInt(13, thrprofileid);
				ps2.setInt(14, Integer.parseInt(matchcount));
				ps2.setInt(15, Integer.parseInt(clearevent));
				ps2.setInt(16, Integer.parseInt(cleartype));
				ps2.setInt(17, Integer.parseInt(ismessageRegex));
				ps2.setInt(18, Integer.parseInt(matchRules));
				// A missing start or end time is stored as midnight, "00:00:00".
				if (log_starttime != null && !log_starttime.equals("")) {
					ps2.setString(19, String.valueOf(log_starttime));
				}
				else {
					ps2.setString(19, "00:00:00");
				}
				if (log_endtime != null && !log_endtime.equals("")) {
					ps2.setString(20, String.valueOf(log_endtime));
				}
				else {
					ps2.setString(20, "00:00:00");
				}
				ps2.setString(21, cleareventsource);
				ps2.setString(22, cleareventcategory);
				ps2.setString(23, cleareventusername);
				
				ps2.setInt(24, Integer.parseInt(timeFrame));
				ps2.setInt(25, Integer.parseInt(ruleid));
				ps2.addBatch();
				// Clears the rule's AM_EVENTLOGRESOURCESTATUS rows before the batched update runs,
				// so window and 24-hour tracking start over with the edited settings.
				ruleDeleteWhileEdit(Integer.parseInt(ruleid));
				try {
					if (ps2 != null) {
						ps2.executeBatch();
						ps2.clearBatch();
						ps2.close();
					}
					// Doubles the single quotes in the rule name, wraps it in a quoted 'EventLog
					// Rule :<name>' literal, and passes it with the rule id to the named query
					// am.saveLogRuleConfiguration.updateQuery from DBQueryUtil.getDBQuery.
					String[] param = { "'EventLog Rule :" + quoteLiteral(rulename) + "'", // No i18n
							ruleid };
					String updatequery1 = DBQueryUtil
							.getDBQuery(
									"am.saveLogRuleConfiguration.updateQuery", // No i18n
									param);
					 AMConnectionPool.executeUpdateStmt(updatequery1);
					// Mapping rows are reconciled only for Windows event-log rules.
					if ("WindowsEventLogs".equals(logCategoryName)) {
						// if previous == current
						if (prescope.equals(scope)) {
							// Scope stays 1. Index 0 lists rule attribute ids whose monitor types
							// were deselected; index 1 lists health ids of newly selected types.
							// Each part is acted on only when it is non-blank.
							if ("1".equals(scope)) {
								String[] healthids = getResourcetypetodeleteandinsert(false, logprops, associatedmontypes);
								if (healthids[0] != null && healthids[0].trim().length() > 0) {
									deleteResourceGroups(logprops, healthids[0]);
								}
								if (healthids[1] != null && healthids[1].trim().length() > 0) {
									insertResourceGroups(healthids[1], logprops);
								}
							} else if ("2".equals(scope)) {
								// Scope stays 2. Index 0 holds mapped resources that are no longer
								// selected; index 1 holds selected resources not yet mapped.
								// Attributes are kept (false), so only resource rows change.
								String[] residstodelandinsert = getResourceidstodeleteandinsert(logprops, false);
								if (residstodelandinsert[0] != null && residstodelandinsert[0].trim().length() > 0) {
									deleteResourceidfromRCAMapper(residstodelandinsert[0], false, logprops);
								}
								if (residstodelandinsert[1] != null && residstodelandinsert[1].trim().length() > 0) {
									insertselectedResidinRCAMapper(residstodelandinsert[1], logprops);
								}
							} else if ("3".equalsIgnoreCase(scope)) {
								// Scope stays 3. Resources are compared again only when the stored
								// group differs from the submitted haid; an unchanged or missing
								// haid leaves the mappings as they are.
								String prehaid = "";
								PreparedStatement haidPs = AMConnectionPool.getConnection().prepareStatement("select HAID from AM_EVENTLOGHAIDMAPPER where RULEID=?"); // No i18n
								try {
									haidPs.setInt(1, Integer.parseInt(ruleid));
									rs = haidPs.executeQuery();
									if (rs.next()) {
										prehaid = rs.getString("HAID");
									}
								} finally {
									haidPs.close();
								}
								if (haid != null && !haid.equals(prehaid)) {
									PreparedStatement haidUpdatePs = AMConnectionPool.getConnection().prepareStatement("update AM_EVENTLOGHAIDMAPPER set HAID=? where RULEID=?"); // No i18n
									try {
										setIdOrNull(haidUpdatePs, 1, haid);
										haidUpdatePs.setInt(2, Integer.parseInt(ruleid));
										haidUpdatePs.executeUpdate();
									} finally {
										haidUpdatePs.close();
									}
									String[] residstodelandinsert = getResourceidstodeleteandinsert(logprops, false);
									if (residstodelandinsert[0] != null && residstodelandinsert[0].trim().length() > 0) {
										deleteResourceidfromRCAMapper(residstodelandinsert[0], false, logprops);
									}
									if (residstodelandinsert[1] != null && residstodelandinsert[1].trim().length() > 0) {
										insertselectedResidinRCAMapper(residstodelandinsert[1], logprops);
									}
								}
							}
						} else {
							// Scope changed. resetPreviousState stores the new scope and removes
							// the rows that belonged to the old scope before the new scope's rows
							// are added here.
							resetPreviousState(logprops, prescope, scope, associatedmontypes);
							if ("0".equals(scope)) {		// ALL MONITOR
								// Coming from scope 1, the already mapped types keep their
								// attributes (true excludes them), so only the missing Windows
								// types are added. Coming from 2 or 3, the reset deleted every
								// rule attribute, so all types are created.
								if (prescope.equals("1")) { // monitortype
									applyforAllMonitors(logprops, true);	// previous scope was resource groups
								} else {
									applyforAllMonitors(logprops, false);	// previous scope was monitors or groups
								}
							} else if ("1".equals(scope)) {		// Resource GROUP
								// Coming from 2 or 3, the reset removed every rule attribute, so
								// the comparison returns all selected health ids for insertion.
								// Coming from 0, the reset already kept only the assigned types,
								// so nothing is added here.
								if ("2".equals(prescope) || "3".equals(prescope)) { // when previous scope is resource/group insert resource group
									String[] residstoreset = getResourcetypetodeleteandinsert(false,logprops,associatedmontypes);
									insertResourceGroups(residstoreset[1],logprops);
								}
							} else if ("2".equals(scope) || "3".equals(scope)) {	// MONITOR or GROUP
								// A group rule records its group before its resources are mapped.
								if ("3".equalsIgnoreCase(scope)) {
									PreparedStatement haidInsertPs = AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGHAIDMAPPER(RULEID,HAID) values(?,?)"); // No i18n
									try {
										haidInsertPs.setInt(1, Integer.parseInt(ruleid));
										setIdOrNull(haidInsertPs, 2, logprops.get("haid"));
										haidInsertPs.executeUpdate();
									} finally {
										haidInsertPs.close();
									}
								}
								// All submitted resources are inserted, since the previous scope's
								// rows are already gone.
								String toinsrtids = logprops.get("resourceids");
								insertselectedResidinRCAMapper(toinsrtids,logprops);
							}
						}
					}
					// Compares the raw logprops value rather than the normalized category; the
					// event-log cache is refreshed for every other category.
					if (!"AzureDiagnosticLogs".equals(logprops.get("logCategoryName"))) {
						AMAttributesCache.refreshEventLogCache();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// New-rule path. This order must match the indexes addlogRule reads; the 26 entries
			// put thresholdid at index 16, which addlogRule does not read.
			logdetails = new ArrayList<String>();
			logdetails.add(rulename);
			logdetails.add(eventid);
			logdetails.add(source);
			logdetails.add(category);
			logdetails.add(username);
			logdetails.add(eventtype);
			logdetails.add(message);
			logdetails.add(severity);
			logdetails.add(ruletype);
			logdetails.add(status);
			logdetails.add(logCategoryName);
			logdetails.add(scope);
			logdetails.add(cleartype);
			logdetails.add(clearpollscount);
			logdetails.add(matchcount);
			logdetails.add(pollstoretry);
			logdetails.add(thresholdid);
			logdetails.add(clearevent);
			logdetails.add(ismessageRegex);
			logdetails.add(matchRules);
			logdetails.add(timeFrame);
			logdetails.add(log_starttime);
			logdetails.add(log_endtime);
			logdetails.add(cleareventsource);
			logdetails.add(cleareventcategory);
			logdetails.add(cleareventusername);

			// Normalized values are written back because createandMapAttributes and
			// insertRcaMapping read status and rulescope from logprops, not from these locals.
			logprops.put("eventid", eventid);
			logprops.put("source", source);
			logprops.put("category", category);
			logprops.put("username", username);
			logprops.put("eventtype", eventtype);
			logprops.put("message", message);
			logprops.put("severity", severity);
			logprops.put("ruletype", ruletype);
			logprops.put("status", status);
			logprops.put("rulescope", scope);

			try {
				int ruleid = -1;
				// A non-empty ruleid from the caller is parsed and reused; otherwise addlogRule
				// generates one.
				if (logprops.get("ruleid") != null && logprops.get("ruleid").length() > 0)
				{
					ruleid = addlogRule(logdetails,
							Integer.parseInt(logprops.get("ruleid")), logprops);
				} else {
					ruleid = addlogRule(logdetails, logprops);
				}
				// Stored even when it is -1, so the caller sees the failed id in logprops.
				logprops.put("ruleid", String.valueOf(ruleid));
				if (ruleid < 0) {
					return false;
				}
				HashMap<String, String> mappingdetails = new HashMap<String, String>();

				// Monitor and group scopes. The resource ids are split and each is stored in the
				// resource-id mapper. They are then grouped by resource type, and each type is
				// mapped to its health attribute. Scope 3 first records its group.
				if ("3".equalsIgnoreCase(logprops.get("rulescope"))
						|| "2".equalsIgnoreCase(logprops.get("rulescope"))) {
					if ("3".equalsIgnoreCase(logprops.get("rulescope"))) {
						PreparedStatement haidInsertPs = AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGHAIDMAPPER "
								+ "values(?,?)"); // No i18n
						try {
							haidInsertPs.setInt(1, ruleid);
							setIdOrNull(haidInsertPs, 2, haid);
							haidInsertPs.executeUpdate();
						} finally {
							haidInsertPs.close();
						}
					}
					String[] serverlistarr = null;
					serverlistarr = logprops.get("resourceids").split(",");
					insertinResourceIdMapper(serverlistarr, logprops);
					residintype = getResourcetypeSelcted(serverlistarr);
					mappingdetails = getHealthidfortype(residintype);
				} else if ("2".equals(logprops.get("rulescope"))) { // monitor
					String[] serverlistarr = resourceids.split(",");
					insertinResourceIdMapper(serverlistarr, logprops);
					residintype = getResourcetypeSelcted(serverlistarr);
					mappingdetails = getHealthidfortype(residintype);

				} else if ("1".equals(scope)) {// resource group
					// Monitor-type scope uses the caller's restypes map (resource type to health
					// attribute id) unchanged.
					mappingdetails = restypes;
				} else if ("0".equals(scope)) {
					scope = "0";
					// All-monitor scope takes every health attribute (TYPE=2) of the types in the
					// Windows and VirtualMachine subgroups. A type with several such rows keeps
					// the last one read.
					if ("WindowsEventLogs".equals(logCategoryName)) {
						// win healthattributes
						String healthquery = "select am.RESOURCETYPE,aa.ATTRIBUTEID "
								+ "from AM_ManagedResourceType am "
								+ " inner join AM_ATTRIBUTES aa on am.RESOURCETYPE =aa.RESOURCETYPE "
								+ "where "
								+ " am.SUBGROUP in ('Windows','VirtualMachine') and aa.TYPE=2"; // No i18n
						try {
							rs = AMConnectionPool.executeQueryStmt(healthquery);

							int rowcountis = 0;
							if (rs.last()) {
								rowcountis = rs.getRow();
								rs.beforeFirst();
							}
							while (rs.next()) {
								mappingdetails
										.put(rs.getString(1), rs.getString(2));
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							if (rs != null) {
								AMConnectionPool.closeStatement(rs);
							}
						}

					}
					// based on category
					else {
						// Other categories map two fixed resource types to fixed health attribute
						// ids.
						mappingdetails.put("WindowsAzure", "40101"); // No i18n
						mappingdetails
								.put("AzureRoleInstance", "40201"); // No i18n
					}

				}
				// Delegated user role
				if (loginUserId > 0) {
					DelegatedUserRoleUtil.addEntryToConfigUserTable(ruleid,
							loginUserId, -1, 9);
				}
				// Creates one attribute per mapped type, then the RCA rows. For scopes 2 and 3,
				// residintype supplies the exact resources; for 0 and 1 it stays null and the RCA
				// rows come from the types.
				HashMap<String, String> winattrmapping = createandMapAttributes(
						mappingdetails, logprops);
				insertRcaMapping(mappingdetails, winattrmapping, residintype,
						logprops);
				correctlymapped = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			}

		}
		return correctlymapped;
	}

	/**
	 * Binds SQL NULL as INTEGER when value is null. Otherwise the trimmed text must parse as an
	 * int, or NumberFormatException is thrown to the caller.
	 */
	private static void setIdOrNull(PreparedStatement ps, int index, String value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, Integer.parseInt(value.trim()));
		}
	}

	/*
	 * When reset is true, no monitor types are taken as selected, so every
	 * resource type currently mapped to the rule is returned for deletion and
	 * nothing for insertion.
	 */
	public static String[] getResourcetypetodeleteandinsert(boolean reset,
			HashMap<String, String> logprops, String assignedmontypes[]) {
		ResultSet rs = null;
		PreparedStatement restypePs = null;
		// Result: [0] is the rule's attribute ids whose resource types are no longer selected, and
		// [1] is the health ids selected but not yet mapped; each is "" when empty. On an
		// exception the array is returned as filled so far, so both entries can be null.
		String[] toretrnids = new String[2];
		try {
			String ruleid = logprops.get("ruleid");
			HashMap<String, String> selectedhids = new HashMap<String, String>();
			String todeletehealthids = "";
			String toinserthealthids = "";
			String[] echvalue = null;
			StringBuilder healthids = new StringBuilder();
			String idsselected = "-11"; // default value for healthids when reset
										// is true.
			HashMap<String, String> attributeineventlog = new HashMap<String, String>();
			if (!reset) {
				// Each assigned entry has the form resourcetype#healthid, and only the health id
				// decides selection. An entry without '#', or an empty array, throws and ends in
				// the catch.
				String[][] WINHealth = new String[assignedmontypes.length][2];
				for (int jj = 0; jj < assignedmontypes.length; jj++) {
					echvalue = assignedmontypes[jj].split("#");
					WINHealth[jj][0] = echvalue[0];
					WINHealth[jj][1] = echvalue[1];
					healthids.append(echvalue[1] + ",");
					selectedhids.put(echvalue[1], echvalue[1]);
				}
				idsselected = healthids.toString();
				idsselected = idsselected.substring(0,
						idsselected.length() - 1);
			}
			// Current state: each rule attribute with its resource type, found through
			// AM_EVENTLOGATTRIBUTEMAPPING.
			String qryforrestype = "select RESOURCETYPE,att.ATTRIBUTEID from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING am on att.ATTRIBUTEID=am.ATTRIBUTEID where am.RULEID=?"; // No i18n
			restypePs = AMConnectionPool.getConnection().prepareStatement(qryforrestype);
			restypePs.setInt(1, Integer.parseInt(ruleid.trim()));
			rs = restypePs.executeQuery();
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(rs.getString(1) + ",");
				attributeineventlog.put(rs.getString(1), rs.getString(2));
			}
			if (rs != null) {
				rs.close();
			}
			String restypes = sb.toString();

			if (restypes != null && restypes.trim().length() > 0) {
				restypes = restypes.substring(0, restypes.length() - 1);
			}
			String[] restypearray = restypes.split(",");

			// Maps the health id of each mapped type to that type; the health id is looked up
			// through AMAttributesCache.getHealthId.
			HashMap<String, String> prehealthids = new HashMap<String, String>();
			for (String eachtype : restypearray) {
				prehealthids.put(AMAttributesCache.getHealthId(eachtype),
						eachtype);
			}
			sb = new StringBuilder();
			sb.append("-1");

			// Ids that are both selected and mapped are unchanged. They leave prehealthids here
			// and, through the list that starts with -1, leave selectedhids below.
			Set<String> keyset = selectedhids.keySet();
			Iterator<String> it = keyset.iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (prehealthids.containsKey(key)) {
					prehealthids.remove(key);
					sb.append("," + key); // No i18n
				}
			}
			String unchangedhealthids = sb.toString();
			String[] unchangedarr = unchangedhealthids.split(",");
			for (String eachval : unchangedarr) {
				selectedhids.remove(eachval);
			}

			// What is left in prehealthids was mapped but deselected. It is returned as rule
			// attribute ids (not health ids), since deleteResourceGroups removes by attribute id.
			if (prehealthids.size() > 0) {
				sb = new StringBuilder();
				keyset = prehealthids.keySet();
				it = keyset.iterator();
				while (it.hasNext()) {
					String key = it.next();
					String val = prehealthids.get(key);
					String attributeid = attributeineventlog.get(val);
					sb.append(attributeid + ",");
				}
				todeletehealthids = sb.toString();
				if (todeletehealthids != null && todeletehealthids.length() > 0) {
					todeletehealthids = todeletehealthids.substring(0,
							todeletehealthids.length() - 1);
				}
			}
			// What is left in selectedhids is newly selected health ids, the form
			// insertResourceGroups expects. Example: mapped types with health ids 10 and 20, and a
			// selection of 20 and 30, give [0] = the rule attribute of the type with health id 10
			// and [1] = "30".
			if (selectedhids.size() > 0) {
				sb = new StringBuilder();
				keyset = selectedhids.keySet();
				it = keyset.iterator();
				while (it.hasNext()) {
					String key = it.next();
					sb.append(key + ",");
				}
				toinserthealthids = sb.toString();
				if (toinserthealthids != null && toinserthealthids.length() > 0) {
					toinserthealthids = toinserthealthids.substring(0,
							toinserthealthids.length() - 1);
				}
			}
			toretrnids[0] = todeletehealthids;
			toretrnids[1] = toinserthealthids;
		} catch (Exception e) {
			return toretrnids;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
			if (restypePs != null) {
				try {
					restypePs.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
		return toretrnids;
	}

	/**
	 * Builds resource type to health attribute id from the keys of residintype. Its values, the
	 * resource lists, are not read.
	 */
	public static HashMap<String,String> getHealthidfortype(HashMap residintype) {
		HashMap<String,String> mappingdetails = new HashMap<String,String>();
		try {
			Set keys = residintype.keySet();
			Iterator<String> it = keys.iterator();
			String key = "";
			while (it.hasNext()) {
				key = it.next();
				mappingdetails.put(key, AMAttributesCache.getHealthId(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mappingdetails;
	}

	/**
	 * Adds one (RULEID, RESOURCEID) row per array entry in a single batch. An empty entry is
	 * stored as -1, so splitting an empty string stores one -1 row. Batch errors are logged with
	 * their whole chain and not rethrown.
	 */
	public static void insertinResourceIdMapper(String[] serverlistarr,
			HashMap<String, String> logprops) {
		ResultSet rs = null;
		
		try {
			if ((serverlistarr != null) && (serverlistarr.length > 0)) {
				String insertqry = "insert into AM_EVENTLOGRESOURCEIDMAPPER (RULEID,RESOURCEID) values(?,?) "; 
				PreparedStatement ps3 = AMConnectionPool.getConnection()
					.prepareStatement(insertqry);
				for (String resid : serverlistarr) {
					ps3.setInt(1, Integer.parseInt(logprops.get("ruleid")));
					if("".equals(resid)) {
						resid = "-1";
					}
					ps3.setInt(2, Integer.parseInt(resid));
					ps3.addBatch();
				}
				try {
					if (ps3 != null) {
						ps3.executeBatch();
						ps3.clearBatch();
						ps3.close();
					}
				} catch (SQLException e) {
					SQLException queryException = e;
					AMLog.debug(queryException);
					while (queryException.getNextException() != null) {
						AMLog.debug(queryException.getNextException());
						queryException = queryException.getNextException();
					}
					AMLog.debug("error message" + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ps3.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
	}

    /**
     * Parses each comma-separated item as a long and joins them again: " 12, 7" gives "12,7". An
     * empty or non-numeric item throws NumberFormatException, so the result holds only numbers and
     * commas before callers put it into SQL text.
     */
    private static String toIdList(final String ids) {
        final StringBuilder list = new StringBuilder();
        for (String id : ids.split(",")) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(Long.parseLong(id.trim()));
        }
        return list.toString();
    }

    /**
     * Inserts an EventLogRuleMatched attribute row with the caller's id. The display text is
     * "EventLog Rule : " plus the rule name.
     */
    private static void insertRuleAttribute(final int attributeid, final String resourcetype, final String rulename) throws Exception {
        final PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
        try {
            ps.setInt(1, attributeid);
            ps.setString(2, resourcetype);
            ps.setString(3, "EventLog Rule : " + rulename);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Creates an EventLogRuleMatched attribute for each resource type of the rule and maps it to the given health attribute.
     * @param mappingdetails resource type to health attribute id
     * @param logprops rule properties
     * @return health attribute id to created attribute id
     */
    public static HashMap<String, String>createandMapAttributes(HashMap<String,String> mappingdetails , HashMap<String, String>logprops){
        ResultSet rs = null;
        HashMap<String,String> winattrmapping = new HashMap<String, String>();
        String key = "";
        try{
           final Set<String> keys =  mappingdetails.keySet();
           final Iterator<String> it = keys.iterator();
           int tempattributeid = -1;
           String healthid = "";
           while(it.hasNext()){
               key = it.next();
               healthid = mappingdetails.get(key);
               // Each new attribute takes the current maximum ATTRIBUTEID plus one, read afresh
               // for each type.
               rs = AMConnectionPool.executeQueryStmt(" select max(ATTRIBUTEID) from AM_ATTRIBUTES");
                if (rs.next()) {
                    tempattributeid = rs.getInt(1);
                }
                tempattributeid = tempattributeid + 1;
                 insertRuleAttribute(tempattributeid, key, logprops.get("rulename"));
                // The rule id passes through toIdList so only numbers reach the SQL text. A
                // non-numeric id throws, stops the loop, and returns the pairs created so far.
                AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+toIdList(logprops.get("ruleid"))+")"); 
                // Dependency rows are written only for scopes other than 2 and 3, for enabled
                // rules, and outside the admin server.
                if(!"2".equals(logprops.get("rulescope")) && !"3".equals(logprops.get("rulescope")) && "1".equals(logprops.get("status")) && !EnterpriseUtil.isAdminServer()){//map to corresponding healthattribute table 
                String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + toIdList(healthid) + "," + tempattributeid + ")";
                AMConnectionPool.executeUpdateStmt(WINquery);
                }
                // Keyed by health attribute id; insertRcaMapping uses this to find the child
                // attribute of each RCA row.
                winattrmapping.put(healthid, String.valueOf(tempattributeid));
           }
            

            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return winattrmapping;
    }
    
    /**
     * deleteResourceGroups
     * @param logprops
     * @param deletehealthid
     */
    public static boolean deleteResourceGroups(final HashMap<String,String> logprops,final String deletehealthid){
        ResultSet rs = null;
        boolean resourcedeleted = false;
        try{
           final  StringBuilder builder = new StringBuilder();
           final String ruleid = toIdList(logprops.get("ruleid"));
            String rulesAttrList = "-1";
            String rulesAttrStrList = "'-1'";
            rulesAttrList =  toIdList(deletehealthid);
            String eachval[] = rulesAttrList.split(",");
            for(String eachval1:eachval){
            // CATEGORY is compared as text, so a quoted list is built alongside the numeric one:
            // "7,8" gives "'-1','7','8'". The leading -1 keeps the list non-empty.
            rulesAttrStrList = rulesAttrStrList +",'"+eachval1+"'";    
            }
            final String deletequery2 = "delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+rulesAttrList+")";
            final String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+rulesAttrList+")" ;
            final String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+rulesAttrList+")";
            final String deletequery5 = "delete from ALERT where CATEGORY in ("+rulesAttrStrList+")";
            final String deletequery6 = "delete from EVENT where CATEGORY in ("+rulesAttrStrList+")";
           
            AMConnectionPool.executeUpdateStmt(deletequery2);
             AMConnectionPool.executeUpdateStmt(deletequery3);
             AMConnectionPool.executeUpdateStmt(deletequery4);
             AMConnectionPool.executeUpdateStmt(deletequery5);
             AMConnectionPool.executeUpdateStmt(deletequery6);
             AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid="+ruleid+" and  ATTRIBUTEID in ("+rulesAttrList+")");
            resourcedeleted =  true;
            final String applyRCAresids = "select am.RESOURCEID,am.TYPE from AM_ManagedObject am inner join AM_HOSTEVENTLOGSTATUS ah on am.RESOURCEID=ah.RESOURCEID where am.TYPE in (select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in ("+rulesAttrList+") and TYPE=2) and ah.STATUS=1";
            rs = AMConnectionPool.executeQueryStmt(applyRCAresids);
            while(rs.next()){
                rs.getInt("RESOURCEID");
                rs.getString("TYPE");
           }
            AMConnectionPool.closeStatement(rs);
           
       }catch(Exception e){
       e.printStackTrace();
       }finally{
           if(rs != null){
               AMConnectionPool.closeStatement(rs);
           }
       }
       return  resourcedeleted;
    }
    
    /**
     * deleteResourceidfromRCAMapper
     * @param deleteresid ids to be deleted
     * @param deleteattributes to delete the attributes
     * @param logprops
     */
    public static boolean deleteResourceidfromRCAMapper(final String deleteresid , boolean deleteattributes,final HashMap<String,String>logprops){
        ResultSet rs = null;
        boolean isdeleted = false;
        try{
            final String ruleid = toIdList(logprops.get("ruleid"));
            final String residlist = toIdList(deleteresid);
            StringBuilder attributeidb = new StringBuilder();
            // The list starts with -1 so the IN clauses stay valid when the rule has no
            // attributes.
            attributeidb.append("-1");
            final String qryforattribute = "select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID="+ruleid;
            rs = AMConnectionPool.executeQueryStmt(qryforattribute);
            while(rs.next()){
                attributeidb.append("," + rs.getString(1));
            }

            final String attributeid = attributeidb.toString();
            AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+residlist+") and RULEID="+ruleid);
            final String todeletequery = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attributeid+") and PARENTRESOURCEID in ("+residlist+")";
             AMConnectionPool.executeUpdateStmt(todeletequery);
            if(deleteattributes){
                AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ATTRIBUTEID in ("+attributeid+")") ;
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+attributeid+")");
            }
            final String resids[] = residlist.split(",");
            StringBuilder attributeidsb = new StringBuilder();
            final String atttrarry[] = attributeid.split(",");
            for(String atr : atttrarry) {
                // Quoted form of the same list for the text CATEGORY column: "-1,7" gives
                // "'-1','7'" once the trailing comma is cut.
                attributeidsb.append("'"+atr+"',");
            }
            final String strngattr = attributeidsb.substring(0, attributeidsb.length()-1);
           for(String rsid:resids){
               // Alerts and events are matched per resource through SOURCE, which holds the
               // resource id.
               AMConnectionPool.executeUpdateStmt("delete from ALERT where category in (" +strngattr+ ") and SOURCE ="+rsid);
               AMConnectionPool.executeUpdateStmt( "delete from EVENT where CATEGORY in("+strngattr+") and SOURCE="+rsid);
           }
            isdeleted = true;
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            return isdeleted;
        }
    
    /**
     * getResourceidstodeleteandinsert
     * @param logprops
     * @param typechanged
     * @return
     */
    public static String [] getResourceidstodeleteandinsert(final HashMap<String,String>logprops,boolean typechanged){
        String[] toretrnids = new String[2];
        ResultSet rs = null;
        try{
        String toinsertresid = "";
        String todeleteresid = "";
        String selectedresids = logprops.get("resourceids");
        if(typechanged){
            selectedresids = "-1";
        }
        // An empty selection becomes -1, which keeps the NOT IN and IN lists valid.
        if(selectedresids.isEmpty()){
            selectedresids = "-1";
        }
        selectedresids = toIdList(selectedresids);
        final String ruleid = toIdList(logprops.get("ruleid"));
        StringBuilder builder = new StringBuilder();
        final String todeletequery = "select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID not in ("+selectedresids+") and RULEID="+ruleid;
        rs = AMConnectionPool.executeQueryStmt(todeletequery);
        while(rs.next()){
            builder.append(rs.getString(1) + ",");
        }
        todeleteresid = builder.toString();
        if ((todeleteresid != null) && (todeleteresid.trim().length()>0)) {
            todeleteresid = todeleteresid.substring(0, todeleteresid.length()-1);
        }
        toretrnids[0] = todeleteresid;
        builder = new StringBuilder();
        // Starts from every selected id and drops those already mapped; HashSet order leaves the
        // order of [1] unspecified. With typechanged, [1] is just "-1" unless -1 itself is mapped,
        // and resetPreviousState reads only [0].
        HashSet<String> hs = new HashSet<String>();
        String arr[] = selectedresids.split(",");
        for(String echval:arr){
        hs.add(echval);
        }
        final String toinsertquery = "select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+selectedresids+") and RULEID="+ruleid;
        rs = AMConnectionPool.executeQueryStmt(toinsertquery);
        while(rs.next()){
            hs.remove(rs.getString(1));
        }
    Iterator it = hs.iterator();
    while(it.hasNext()){
        String aa = (String)it.next();
        builder.append(aa + ",");
    }
    toinsertresid = builder.toString();
    if ((toinsertresid != null) && (toinsertresid.trim().length()>0)) {
        toinsertresid = toinsertresid.substring(0, toinsertresid.length()-1);
    }
    toretrnids[1] = toinsertresid;
    return toretrnids;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return null;
    }
    
    /**
     * create rca mapping between resource and healthattributes
     * @param mappingdetails
     * @param winattrmapping
     * @param residintype
     * @param logprops
     */
    public static boolean insertRcaMapping(final HashMap<String,String> mappingdetails,HashMap<String,String> winattrmapping,HashMap<String,ArrayList<String>> residintype , final HashMap<String,String>logprops){
        ResultSet rs = null;
        boolean rcamapped = false;
        try{
        if (!EnterpriseUtil.isAdminServer()) {
            final Statement s = AMConnectionPool.getConnection().createStatement();
            if(!"2".equals(logprops.get("rulescope")) && !"3".equals(logprops.get("rulescope")) && "1".equals(logprops.get("status"))){
                    final StringBuilder healthids = new StringBuilder();
                    Set<String> keys =  mappingdetails.keySet();
                     Iterator<String> it = keys.iterator();
                     int resourceid = -1;
                     String key = "";
                     while(it.hasNext()){
                         key = it.next();
                         // A key equal to "7601" is left out of the health id list.
                         if(!"7601".equals(key)){
                             healthids.append(mappingdetails.get(key) + ",");    
                         }
                         
                     }
                    // If the list ends up empty, the substring call throws and the method returns
                    // false. The union adds, for each Windows guest VM, its type's health
                    // attributes (TYPE=2).
                    final String queryforrcamapper = "select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in("+toIdList(healthids.substring(0, healthids.length()-1))+") union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
                     rs = AMConnectionPool.executeQueryStmt(queryforrcamapper);
                     while (rs.next()) {
                         resourceid = rs.getInt("RESOURCEID");
                         String healthID = rs.getString("ATTRIBUTEID");
                        // Only health ids that received a rule attribute produce a row.
                        if (winattrmapping.get(healthID) != null) {
            s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceid + "," + healthID + "," + resourceid + "," + winattrmapping.get(healthID) + ")");
                        }
                    }
            }
            else if("WindowsEventLogs".equals(logprops.get("logCategoryName")) && "1".equals(logprops.get("status"))){
                    final Set<String> keys =  mappingdetails.keySet();
                    final Iterator<String> it = keys.iterator();
                    String restype = "";
                    String monhealtid="";
                    ArrayList<String> residselected ; 
                    while(it.hasNext()){
                    restype = it.next();
                    monhealtid = mappingdetails.get(restype);
                    // residintype must hold every key of mappingdetails, since each type's
                    // resource list is read here.
                    residselected = residintype.get(restype);
                    Iterator<String> itl = residselected.iterator();
                    while (itl.hasNext()) {
                        String resid1 = itl.next();
                        // The resource and health ids go through toIdList; the child attribute
                        // comes from winattrmapping by health id.
                        s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + toIdList(resid1) + "," + toIdList(monhealtid) + "," + toIdList(resid1) + "," + winattrmapping.get(monhealtid) + ")");
                    }
                    }
                }
            try {
                s.executeBatch();
                s.close();
            }
            catch (Exception e) {
                if (s != null) {
                    s.close();
                }
            }
            rcamapped = true;
        }else{
            rcamapped = true;
        }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return rcamapped;
    }
    
    /**
     * Groups the given resource ids by their resource type.
     * @param resourceids
     * @return resource type to list of resource ids
     */
    public static HashMap getResourcetypeSelcted(final String[] resourceids){
        ResultSet rs = null;
        
        AMConnectionPool.getInstance();
        HashMap<String,ArrayList<String>> residandtype = new HashMap<String, ArrayList<String>>();
        try{
            StringBuilder resids = new StringBuilder();
         
           for(String resid : resourceids){
               resids.append(resid+",");
           }
           if(resids.length()>1){
               final String query = "select RESOURCEID,TYPE from AM_ManagedObject where RESOURCEID in ("+toIdList(resids.substring(0,resids.length()-1))+")";
           
               
               rs = AMConnectionPool.executeQueryStmt(query);
               String restype = "";
               while (rs.next()) {
                   restype = rs.getString(2);
                   if (residandtype.containsKey(restype)) {
                       final ArrayList<String> resid = residandtype.get(restype);
                       resid.add(rs.getString(1));
                   }
                   else{
                       final ArrayList<String> resid = new ArrayList<String>();
                       resid.add(rs.getString(1));
                       residandtype.put(restype, resid);
                   }
               }
               if(rs != null){
                   rs.close();
               }
           }
          
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(rs != null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        return residandtype;
    }
    
    /**
     * applyforAllMonitors
     */
    public static void applyforAllMonitors(final HashMap<String,String>logprops ,boolean forallmonitors){
        ResultSet rs = null;
        final String rulename = logprops.get("displayname");
        final String ruleid = logprops.get("ruleid");
        final String status = logprops.get("status");
        try{
            String WINHealth[][]=null;
            String qury = "";
            
            String restypecondn = "";
            if (forallmonitors) {
        String restype = "";
        // Quoted list of the rule's current resource types, starting with '-1' so it is never
        // empty; used to exclude those types.
        qury = "select RESOURCETYPE from AM_ATTRIBUTES att inner join AM_EVENTLOGATTRIBUTEMAPPING ae on att.ATTRIBUTEID=ae.ATTRIBUTEID where ae.RULEID="+toIdList(ruleid);
        rs = AMConnectionPool.executeQueryStmt(qury);
        StringBuilder builder = new StringBuilder();
        builder.append("'-1'");
        while(rs.next()){
        builder.append(",'"+rs.getString(1)+"'");
        }
        restype = builder.toString();
        restypecondn = " and am.RESOURCETYPE not in ("+restype+")";
            }
            final String healthquery="select am.RESOURCETYPE,aa.ATTRIBUTEID from AM_ManagedResourceType am  inner join AM_ATTRIBUTES aa on am.RESOURCETYPE =aa.RESOURCETYPE where  am.SUBGROUP in ('Windows','VirtualMachine') and aa.TYPE=2"+restypecondn;
            try{
            rs = AMConnectionPool.executeQueryStmt(healthquery);
            int rowcountis =0;
            // last() moves to the final row and getRow() gives its 1-based number, so 12 rows give
            // an array of 12; beforeFirst() then rewinds for the read loop. With no rows the array
            // is empty and nothing is created.
            if (rs.last()) 
            {
                rowcountis = rs.getRow(); 
                rs.beforeFirst(); 
            } 
            int kk=0;
            WINHealth = new String[rowcountis][2];
            while (rs.next()) {
                WINHealth[kk][0]=rs.getString(1);
                WINHealth[kk][1]=rs.getString(2);
                kk++;
            }
                
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                if(rs != null){
                    AMConnectionPool.closeStatement(rs);
                }
            }
            
            HashMap<String,Integer> winattrmapping = new HashMap<String, Integer>();
            int tempattributeid = -1;
            // Same per-type steps as createandMapAttributes: id = maximum + 1, an attribute row, a
            // mapping row, and for status "1" a dependency under the health attribute.
            for(int i =0;i<WINHealth.length;i++){
                rs = AMConnectionPool.executeQueryStmt(" select max(ATTRIBUTEID) from AM_ATTRIBUTES");
                if (rs.next()) {
                    tempattributeid = rs.getInt(1);
                }
                tempattributeid = tempattributeid + 1;
                rs.close();
                insertRuleAttribute(tempattributeid, WINHealth[i][0], rulename);
                AMConnectionPool.executeUpdateStmt("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values("+tempattributeid+","+toIdList(ruleid)+")"); 
                if("1".equals(status)){//map to corresponding healthattribute table 
                String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + WINHealth[i][1] + "," + tempattributeid + ")";
                AMConnectionPool.executeUpdateStmt(WINquery);
                }
                winattrmapping.put(WINHealth[i][1], tempattributeid);
            }
            // RCA rows are written only for enabled rules.
            if("1".equals(status)){
            final StringBuilder healthid = new StringBuilder();
            for(int i =0;i<WINHealth.length;i++){
                // Health id 7601 is left out of the first query. The trailing -1 closes the list:
                // "10,20,-1".
                if(!"7601".equals(WINHealth[i][1])){
                healthid.append(WINHealth[i][1]+",");
                }
               
            }
            healthid.append("-1");
            final String queryforrcamapper = "(select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join "+
                    " AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in("+healthid+"))"+
                    "  union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,"+ 
                    "AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' "+
                    "and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
            rs  = AMConnectionPool.executeQueryStmt(queryforrcamapper);
            int resourceid = -1;
            // On the admin server the query still runs, but no RCA rows are written.
            if (!EnterpriseUtil.isAdminServer()) {
                Statement s = AMConnectionPool.getConnection().createStatement();
                while (rs.next()) {
                    resourceid = rs.getInt("RESOURCEID");
                    String healthID = rs.getString("ATTRIBUTEID");
                    if (winattrmapping.get(healthID) != null) {
                        s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceid + "," + healthID + "," + resourceid + "," + winattrmapping.get(healthID) + ")");
                    }
                }
                try {
                    s.executeBatch();
                    s.close();
                }
                catch (Exception e) {
                    if (s != null) {
                        s.close();
                    }
                }
            }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the current rule scope and clears the mappings left from the previous scope.
     * @param logprops
     * @param prescope , previous scope
     * @param currentscope , now scope
     * @param associatedmontypes
     */
    public static void resetPreviousState(final HashMap<String,String>logprops,String prescope , String currentscope,final String[] associatedmontypes){
      try{
          final String ruleid = toIdList(logprops.get("ruleid"));
          // The new scope is stored before cleanup. ruleid and currentscope go through toIdList,
          // so a non-numeric value throws and nothing changes.
          AMConnectionPool.executeUpdateStmt("update AM_GLOBALEVENTLOGRULES set RULESCOPE="+toIdList(currentscope)+" where RULEID="+ruleid);
          // Moving to scope 2 or 3. From 0, every rule attribute is deleted. From 1, reset=true
          // marks every mapped type's attribute for deletion. From the other of 2 and 3, every
          // mapped resource is removed together with the attributes.
          if ("2".equals(currentscope) || "3".equals(currentscope)) {
              if("0".equals(prescope)){
                  deleteAllMonitorsState(logprops,false,associatedmontypes);
              }else if("1".equals(prescope)){
                  final String [] resids = getResourcetypetodeleteandinsert(true,logprops,associatedmontypes);
                  deleteResourceGroups(logprops,resids[0]);
              }
              if("2".equals(prescope) || "3".equals(prescope)){
                 String[] residstoreset = getResourceidstodeleteandinsert(logprops,true);
                  deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
              }
          }else if("2".equals(prescope) || "3".equals(prescope)){
              final String [] residstoreset = getResourceidstodeleteandinsert(logprops,true);
             
              deleteResourceidfromRCAMapper(residstoreset[0],true,logprops);
              if ("3".equals(prescope)) {
                  AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleid);
              }
          }
          else if("0".equals(prescope) && "1".equals(currentscope)){
              deleteAllMonitorsState(logprops,true,associatedmontypes);
          }
         
       
      }catch(Exception e){
          e.printStackTrace();
      }
    }

    /**
     * Collects the rule's attribute ids, or with deleteothers only those whose resource type is
     * not among assignedmontypes. It then deletes their alerts, events, dependencies, RCA rows,
     * mapping rows and attribute rows. ruleid must be numeric (toId).
     */
    public static void deleteAllMonitorsState(final HashMap<String, String> logprops, final boolean deleteothers, final String[] assignedmontypes) {
        ResultSet rs = null;
        try {
            final String ruleid = toId(logprops.get("ruleid"));
            final StringBuilder sb = new StringBuilder();
            String rulesAttrList = "-1";
            String rulesAttrStrList = "'-1'";
            String attributeqry = "select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + ruleid;
            if (deleteothers) {
                // Only the attributes of resource types that are no longer assigned are removed
                String[] echvalue = new String[2];
                sb.append("'-1'");
                for (int jj = 0; jj < assignedmontypes.length; ++jj) {
                    echvalue = assignedmontypes[jj].split("#");
                    // Each assigned entry is resourcetype#healthid. The type part is quoted with
                    // its quotes doubled and added after a leading '-1'.
                    sb.append(",'" + echvalue[0].replace("'", "''") + "'");
                }
                final String notrestypes = sb.toString();
                attributeqry = "select att.ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING ae inner join AM_ATTRIBUTES att on ae.ATTRIBUTEID =att.ATTRIBUTEID where RULEID=" + ruleid + " and att.RESOURCETYPE not in (" + notrestypes + ")";
            }
            rs = AMConnectionPool.executeQueryStmt(attributeqry);
            while (rs.next()) {
                // Both lists grow together: ids 7 and 8 give "-1,7,8" for numeric columns and
                // "'-1','7','8'" for the text CATEGORY column.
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
            // Alerts, events, dependencies and RCA rows are deleted before the mapping and
            // attribute rows; all use the id lists collected above.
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
     * Maps resources to a rule. For each resource type among them,
     * getAttributeIdForResourceidMapping finds or creates the rule's attribute. Each resource then
     * gets a resource-id mapper row, plus an RCA row (type health attribute as parent, rule
     * attribute as child) when the rule status is "1" outside the admin server. All rows go into
     * one batch, and a batch failure is only printed.
     */
    public static void insertselectedResidinRCAMapper(final String inserresids, final HashMap<String, String> logprops) {
        final String ruleid = logprops.get("ruleid");
        final String status = logprops.get("status");
        String restypehealthid = "";
        try {
            inserresids.split(",");
            final String attributeid = "-1";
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
                // The parent attribute of the RCA rows is the resource type's health attribute
                // from AMAttributesCache.
                restypehealthid = String.valueOf(AMAttributesCache.getHealthId(key));
                final Iterator<String> itres = matchedresids.iterator();
                String rcaquery = "";
                String rsmapperyqry = "";
                while (itres.hasNext()) {
                    final String resourcecidindvl = itres.next();
                    if ("1".equals(status) && !EnterpriseUtil.isAdminServer()) {
                        rcaquery = "insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourcecidindvl + "," + restypehealthid + "," + resourcecidindvl + "," + eachattribute + ")";
                        s.addBatch(rcaquery);
                    }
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
     * Returns {type → resource ids, type → rule attribute id} for the given resources. The left
     * join finds the rule's attribute for each object's type. When the first row of a type has
     * none, generateAttribute creates one. On an exception the array entries may stay null.
     */
    public static Object[] getAttributeIdForResourceidMapping(String resourceids, final HashMap<String, String> logprops) {
        ResultSet rs = null;
        final HashMap<String, ArrayList<String>> restypematched = new HashMap<String, ArrayList<String>>();
        final HashMap<String, String> attributeidsmapping = new HashMap<String, String>();
        final String ruleid = logprops.get("ruleid");
        final Object[] ob = new Object[2];
        try {
            // An empty list becomes -1 so the IN clause stays valid.
            if (resourceids.isEmpty()) {
                resourceids = "-1";
            }
            final String query = "select mo.RESOURCEID,mo.TYPE,att.ATTRIBUTEID from AM_ManagedObject mo left join AM_ATTRIBUTES att on mo.TYPE=att.RESOURCETYPE and att.ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID =" + toId(ruleid) + " ) where RESOURCEID in (" + toIdList(resourceids) + ")";
            rs = AMConnectionPool.executeQueryStmt(query);
            String resid = "";
            String restype = "";
            String attretype = "";
            while (rs.next()) {
                resid = String.valueOf(rs.getInt("RESOURCEID"));
                restype = rs.getString(2);
                attretype = rs.getString(3);
                // Only the first row of each type decides its attribute; later rows of that type
                // only add their resource id.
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
     * Creates one rule attribute for a resource type and maps it to the rule. The id is the
     * maximum ATTRIBUTEID + 1 (9000 gives 9001). The display text comes from logprops
     * "displayname", or from the rule's RULENAME when that is null. Returns the id as text, or
     * "-1" on failure.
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
            String rulename = logprops.get("displayname");
            final String ruleid = toId(logprops.get("ruleid"));
            // Falls back to the stored rule name. An unknown rule leaves the name null, which is
            // stored as "EventLog Rule : null".
            if (rulename == null) {
                final PreparedStatement nameps = AMConnectionPool.getPreparedStatement("select RULENAME from AM_GLOBALEVENTLOGRULES where RULEID=?");
                try {
                    nameps.setLong(1, Long.parseLong(ruleid));
                    final ResultSet namers = nameps.executeQuery();
                    if (namers.next()) {
                        rulename = namers.getString(1);
                    }
                    namers.close();
                }
                finally {
                    nameps.close();
                }
            }
            final String attributequery = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)";
            final PreparedStatement attributeps = AMConnectionPool.getPreparedStatement(attributequery);
            try {
                attributeps.setInt(1, tempattributeid);
                attributeps.setString(2, resourcetype);
                attributeps.setString(3, "EventLog Rule : " + rulename);
                attributeps.executeUpdate();
            }
            finally {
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
     * Deletes rules of one type and every row tied to them. Threshold profiles go first, from both
     * the table and the cache. Then, for each rule, it deletes the rule row (only if its RULETYPE
     * matches), the AM_AZURELOGRULES row, attributes, dependencies, RCA rows, alerts, events,
     * mapper, group and status rows, mapping rows, and the delegated-user entry. Returns true once
     * at least one rule was processed.
     */
    public static boolean deleteEventLogRules(String rules, final String ruletype) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        boolean isdeleted = false;
        try {
            // A trailing comma is dropped ("4,5," gives "4,5") before toIdList checks every id.
            rules = ((rules != null && rules.trim().endsWith(",")) ? rules.trim().substring(0, rules.lastIndexOf(",")) : rules);
            rules = toIdList(rules);
            rs1 = AMConnectionPool.executeQueryStmt("select distinct THRESHOLDID from AM_GLOBALEVENTLOGRULES where RULEID in (" + rules + ")");
            final StringBuffer thresholids = new StringBuffer();
            while (rs1.next()) {
                thresholids.append(rs1.getString("THRESHOLDID") + ",");
            }
            rs1.close();
            // If no rule row matched, the buffer is empty, substring throws, nothing is deleted,
            // and the result is false.
            final String thrids = thresholids.substring(0, thresholids.length() - 1);
            AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where ID in (" + thrids + ")");
            for (final String threshid : thrids.split(",")) {
                AMCacheHandler.deleteThresholdProfile(threshid);
            }
            final String[] rulestodelete = rules.split(",");
            for (int i = 0; i < rulestodelete.length; ++i) {
                String rulesAttrList = "-1";
                String rulesAttrStrList = "'-1'";
                // Attribute ids are read before the AM_EVENTLOGATTRIBUTEMAPPING rows are deleted
                // at the end of the loop, because every list below comes from them.
                rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + rulestodelete[i]);
                while (rs.next()) {
                    rulesAttrList = rulesAttrList + "," + rs.getInt("ATTRIBUTEID");
                    rulesAttrStrList = rulesAttrStrList + ",'" + rs.getInt("ATTRIBUTEID") + "'";
                }
                rs.close();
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
                AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGATTRIBUTEMAPPING where ruleid=" + rulestodelete[i]);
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
     * Sets STATUS for each rule; props needs status, ruletype and type. For type "disable", it
     * removes alerts, events, dependencies and RCA rows of the rule's attributes but keeps the
     * attributes. For any other type, it rebuilds the dependency rows (scopes other than 2 and 3)
     * and the RCA rows, both only outside the admin server. Returns true after the loop, or false
     * on the first exception.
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
                        // Pairs each rule attribute with the health attribute (TYPE=2) of the same
                        // resource type, keyed by health id. 7601 is kept in the map but left out
                        // of the IN list, which starts with -1.
                        rs = AMConnectionPool.executeQueryStmt("SELECT attrb1.ATTRIBUTEID AS HEALTHID,attrb.ATTRIBUTEID FROM AM_EVENTLOGATTRIBUTEMAPPING map JOIN AM_ATTRIBUTES attrb ON attrb.ATTRIBUTEID=map.ATTRIBUTEID and map.RULEID=" + ruleid + " JOIN AM_ATTRIBUTES attrb1 ON attrb1.RESOURCETYPE=attrb.RESOURCETYPE and attrb1.TYPE=2");
                        while (rs.next()) {
                            eventAttrbDetails.put(rs.getString(1), rs.getString(2));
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
                    String ruleScope = "0";
                    // Scope read back from the rule. The last row wins, and "0" is kept when there
                    // is none.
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
                                // Scopes 0 and 1 link every object of the listed health
                                // attributes' types plus Windows guest VMs; scopes 2 and 3 link
                                // only resources in the rule's resource-id mapper.
                                String forresidqry = "(select AM_ManagedObject.RESOURCEID,ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in(" + healthattributes + ")) union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
                                if ("2".equals(ruleScope) || "3".equals(ruleScope)) {
                                    forresidqry = "select ae.RESOURCEID,att.ATTRIBUTEID from AM_EVENTLOGRESOURCEIDMAPPER ae inner join  AM_ManagedObject am on am.RESOURCEID=ae.RESOURCEID inner join AM_ATTRIBUTES att on att.RESOURCETYPE=am.TYPE where att.TYPE=2 and ae.RULEID=" + ruleid;
                                }
                                rs = AMConnectionPool.executeQueryStmt(forresidqry);
                                while (rs.next()) {
                                    final int resourceId = rs.getInt("RESOURCEID");
                                    final String healthID = rs.getString("ATTRIBUTEID");
                                    // The child attribute is the rule attribute paired with this
                                    // health id.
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
            enabledisabledone = true;
        }
        catch (final Exception e3) {
            e3.printStackTrace();
        }
        return enabledisabledone;
    }
    
    /**
     * Parses one trimmed number and prints it back (" 042 " gives "42"). Non-numeric text throws
     * NumberFormatException before the value reaches SQL text.
     */
    private static String toId(final String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Puts "servertypelist" into the request: a LinkedHashMap from "RESOURCETYPE#HEALTHID" to
     * [display name, fourth column] for each selectable server type. By default the types are the
     * Windows-subgroup types except Windows95 and WindowsNT_Server, plus WMI monitor types with
     * LOGSCREATED 'true', and the fourth column is always NULL. Errors are only printed.
     */
    public static void getAllSupportedServerTypes(HttpServletRequest request)  {
		try {
			ResultSet servertypeset = null;
			ResultSet rs = null;
			HashMap<String, ArrayList<String>> servertypemap = new LinkedHashMap<>();
			String wmiMontitorsqry = "select MONTYPE from WMICONFIGDETAILS where LOGSCREATED='true'";
			rs = AMConnectionPool.executeQueryStmt(wmiMontitorsqry);
			StringBuilder wmimon = new StringBuilder();
			// '-1' keeps the IN list non-empty; the trailing comma is cut when the query is built.
			wmimon.append("'-1',");
			while (rs.next()) {
				wmimon.append("'" + rs.getString(1) + "',");
			}
			if (rs != null) {
				rs.close();
			}

			String servertypeqry = "select att.ATTRIBUTEID,ar.RESOURCETYPE,ar.DISPLAYNAME,NULL from  AM_ManagedResourceType ar inner join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE where ((SUBGROUP ='Windows' and ar.RESOURCETYPE not in ('Windows95','WindowsNT_Server')) or ar.RESOURCETYPE in (" + wmimon.substring(0, wmimon.length() - 1) + ")) and att.TYPE=2";
			String ruleid = request.getParameter("ruleid");
			String scope = (String) request.getAttribute("ruleScope");
			// For monitor-type scope, the rule's current types are marked: the fourth column is
			// the health id when it is among the rule's, otherwise NULL. All WMI config types are
			// included.
			if ("1".equalsIgnoreCase(scope)) {
				// ruleid goes into the query text, so it has to be a number
				Long.parseLong(ruleid.trim());
				String attributeqry = "select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID in (select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + ruleid + ")";
				StringBuilder sb1 = new StringBuilder();
				rs = AMConnectionPool.executeQueryStmt(attributeqry);
				while (rs.next()) {
					sb1.append(rs.getString(1) + ",");
				}
				if (rs != null) {
					rs.close();
				}
				String resourcetypes = sb1.toString();
				sb1 = new StringBuilder();
				String healthids = "";
				if (resourcetypes != null && resourcetypes.trim().length() > 0) {
					String[] restypearray = resourcetypes.split(",");
					for (String restype : restypearray) {
						sb1.append(AMAttributesCache.getHealthId(restype) + ",");
					}
				}
				healthids = sb1.toString();
				// Strips the trailing comma when there is one; with no ids, -1 keeps the IN list valid.
				if (healthids != null && healthids.trim().length() > 0) {
					healthids = healthids.substring(0, healthids.length() - 1);
				} else {
					healthids = "-1";
				}
				servertypeqry = "select att.ATTRIBUTEID,ar.RESOURCETYPE,ar.DISPLAYNAME,att1.ATTRIBUTEID from AM_ManagedResourceType ar inner join AM_ATTRIBUTES att on ar.RESOURCETYPE=att.RESOURCETYPE left join AM_ATTRIBUTES att1 on att1.ATTRIBUTEID=att.ATTRIBUTEID  and att1.ATTRIBUTEID in (" + healthids + ") where att.TYPE=2 and ((ar.SUBGROUP ='Windows' and ar.RESOURCETYPE not in ('Windows95','WindowsNT_Server')) or ar.RESOURCETYPE in (select MONTYPE from WMICONFIGDETAILS))";
			}

			try {
				servertypeset = AMConnectionPool.executeQueryStmt(servertypeqry);
				while (servertypeset.next()) {
					ArrayList<String> resourcetypedetails = new ArrayList<>();
					String healthid = servertypeset.getString(1);
					String reourcetype = servertypeset.getString(2);
					String diplayname = servertypeset.getString(3);
					String availrestype = servertypeset.getString(4);
					resourcetypedetails.add(diplayname);
					resourcetypedetails.add(availrestype);
					// Keys use the type#healthid form that getResourcetypetodeleteandinsert and
					// deleteAllMonitorsState split on '#'.
					servertypemap.put(reourcetype + "#" + healthid, resourcetypedetails);
				}
				request.setAttribute("servertypelist", servertypemap);
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				if (servertypeset != null) {
					AMConnectionPool.closeStatement(servertypeset);
				}
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Deletes a log file's rule type. Every rule with that RULETYPE is removed through
     * deleteEventLogRules, then the AM_RULETYPE row is deleted and the event-log cache is
     * refreshed. A non-numeric eventID throws before any SQL runs, and any exception gives false.
     */
    public static boolean deleteLogFilerule(String eventID) {
        ResultSet rs = null;
        boolean isdeleted = false;
        try {
            checkNumber(eventID);
            String selQry = "select RULEID from AM_GLOBALEVENTLOGRULES where RULETYPE=" + eventID;
            rs = AMConnectionPool.executeQueryStmt(selQry);
            StringBuilder ruleIds = new StringBuilder();
            String ruleId = "";
            while (rs.next()) {
                ruleIds.append(rs.getString("RULEID")).append(",");
            }
            if (ruleIds.length() != 0) {
                ruleId = ruleIds.substring(0, ruleIds.length() - 1);
                deleteEventLogRules(ruleId, eventID);
            }
            AMConnectionPool.executeUpdateStmt("delete from AM_RULETYPE where RULETYPE=" + eventID);
            AMAttributesCache.refreshEventLogCache();
            isdeleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return isdeleted;
    }

    /**
     * Renames a rule type. The new description is bound as a parameter, and the id is checked to
     * be numeric before it is concatenated. Returns true after the update.
     */
    public static boolean editLogFileName(String eventname, String eventID) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean isedited = false;
        try {
            checkNumber(eventID);
            String update = "update AM_RULETYPE set DESCRIPTION=? where RULETYPE=" + eventID;
            ps = AMConnectionPool.getPreparedStatement(update);
            ps.setString(1, eventname);
            ps.executeUpdate();
            isedited = true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        return isedited;
    }

    /**
     * Sets STATUS for each listed rule of the given type. "disable" removes alerts, events,
     * dependencies and RCA rows of the rule's attributes. Any other type, when the rule has
     * attributes, rebuilds dependencies (scopes other than 2 and 3) and, outside the admin server,
     * RCA rows, then refreshes the event-log cache. Null, blank, "null" or non-numeric ids are
     * skipped. Returns true when at least one rule was processed.
     */
    public static boolean globalenabledisable(int status, String rulestosave[], String ruletype, String type) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean isdisabled = false;
        try {
            checkNumber(ruletype);
            for (int i = 0; i < rulestosave.length; i++) {
                try {
                    // Entries are validated without trimming, so " 5" fails parseLong, is logged,
                    // and is skipped.
                    if (rulestosave[i] == null || rulestosave[i].trim().equals("") || rulestosave[i].trim().equalsIgnoreCase("null")) {
                        continue;
                    } else {
                        Long.parseLong(rulestosave[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("WinEventLog : globalenabledisable rulestosave parameter: " + rulestosave[i] + " seems incorrect. Error Message: " + e.getMessage());
                    continue;
                }
                String update2 = "UPDATE AM_GLOBALEVENTLOGRULES SET STATUS=" + status + " WHERE RULEID=" + rulestosave[i] + " AND RULETYPE=" + ruletype;
                AMConnectionPool.executeUpdateStmt(update2);
                if (type.equals("disable")) {
                    String rulesAttrList = "-1";
                    String rulesAttrStrList = "'-1'";
                    rs = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_EVENTLOGATTRIBUTEMAPPING where RULEID=" + rulestosave[i]);
                    while (rs.next()) {
                        rulesAttrList = rulesAttrList + "," + rs.getInt("ATTRIBUTEID");
                        rulesAttrStrList = rulesAttrStrList + ",'" + rs.getInt("ATTRIBUTEID") + "'";
                    }
                    rs.close();
                    String deletequery1 = "delete from ALERT where CATEGORY in (" + rulesAttrStrList + ")";
                    String deletequery2 = "delete from EVENT where CATEGORY in (" + rulesAttrStrList + ")";
                    String deletequery3 = "delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + rulesAttrList + ")";
                    String deletequery4 = "delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (" + rulesAttrList + ")";
                    AMConnectionPool.executeUpdateStmt(deletequery1);
                    AMConnectionPool.executeUpdateStmt(deletequery2);
                    AMConnectionPool.executeUpdateStmt(deletequery3);
                    AMConnectionPool.executeUpdateStmt(deletequery4);
                    isdisabled = true;
                } else {
                    String healthattributes = "";
                    HashMap<String, String> eventAttrbDetails = new HashMap<>();
                    StringBuffer sb = new StringBuffer();
                    sb.append("-1");
                    try {
                        // Maps health id to rule attribute id for the rule, as in
                        // changedenabledisable; 7601 is kept in the map but not in the IN list.
                        rs = AMConnectionPool.executeQueryStmt("SELECT attrb1.ATTRIBUTEID AS HEALTHID,attrb.ATTRIBUTEID FROM AM_EVENTLOGATTRIBUTEMAPPING map JOIN AM_ATTRIBUTES attrb ON attrb.ATTRIBUTEID=map.ATTRIBUTEID and map.RULEID=" + rulestosave[i] + " JOIN AM_ATTRIBUTES attrb1 ON attrb1.RESOURCETYPE=attrb.RESOURCETYPE and attrb1.TYPE=2");
                        while (rs.next()) {
                            eventAttrbDetails.put(rs.getString(1), rs.getString(2));
                            if (rs.getInt(1) != 7601) {
                                sb.append("," + rs.getString(1));
                            }
                        }
                        healthattributes = sb.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(rs);
                    }
                    String ruleScope = "0";
                    rs = AMConnectionPool.executeQueryStmt("select RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID=" + rulestosave[i]);
                    while (rs.next()) {
                        ruleScope = rs.getString(1);
                    }
                    rs.close();
                    if (eventAttrbDetails.size() > 0) {
                        // Unlike changedenabledisable, this writes dependency rows on the admin
                        // server too.
                        if (!"2".equals(ruleScope) && !"3".equals(ruleScope)) {
                            try {
                                Iterator<String> itr = eventAttrbDetails.keySet().iterator();
                                String key;
                                ps = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(?,?)");
                                while (itr.hasNext()) {
                                    key = itr.next();
                                    ps.setInt(1, Integer.parseInt(key));
                                    ps.setInt(2, Integer.parseInt(eventAttrbDetails.get(key)));
                                    ps.addBatch();
                                }
                                ps.executeBatch();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                try {
                                    if (ps != null) {
                                        ps.close();
                                    }
                                    ps = null;
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                            }
                        }
                        Connection con = null;
                        Statement s = null;
                        try {
                            if (!EnterpriseUtil.isAdminServer()) {

                                s = AMConnectionPool.getConnection().createStatement();
                                String forresidqry = "(select AM_ManagedObject.RESOURCEID,ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in(" + healthattributes + ")) union (select mo.RESOURCEID as RESOURCEID,att.ATTRIBUTEID as ATTRIBUTEID from  AM_ManagedObject as mo,AM_VM_GUESTOSMAPPING as vmos, AM_ATTRIBUTES as att where  mo.RESOURCEID=vmos.RESID and vmos.GUESTOS like '%Windows%' and mo.TYPE=att.RESOURCETYPE and att.TYPE=2)";
                                if ("2".equals(ruleScope) || "3".equals(ruleScope)) {
                                    forresidqry = "select ae.RESOURCEID,att.ATTRIBUTEID from AM_EVENTLOGRESOURCEIDMAPPER ae inner join  AM_ManagedObject am on am.RESOURCEID=ae.RESOURCEID inner join AM_ATTRIBUTES att on att.RESOURCETYPE=am.TYPE where att.TYPE=2 and ae.RULEID=" + rulestosave[i];
                                }
                                rs = AMConnectionPool.executeQueryStmt(forresidqry);
                                int resourceId = 0;
                                String healthID = null;
                                while (rs.next()) {
                                    resourceId = rs.getInt("RESOURCEID");
                                    healthID = rs.getString("ATTRIBUTEID");
                                    s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceId + "," + healthID + "," + resourceId + "," + eventAttrbDetails.get(healthID) + ")");
                                }
                                s.executeBatch();
                            }
                            AMAttributesCache.refreshEventLogCache();
                        } catch (SQLException e) {
                            AMLog.debug(e);
                            SQLException exception = e;
                            while (exception.getNextException() != null) {
                                AMLog.debug(exception.getNextException());
                                exception = exception.getNextException();
                            }
                            AMLog.debug("error message" + e.getMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (s != null) {
                                    s.close();
                                }
                                s = null;
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    }
                    isdisabled = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return isdisabled;
    }

    /**
     * For "add" or "update", severity "1" puts pollstoretry into the critical count and "4" into
     * the warning count; the other count stays 1. For example, severity "4", pollstoretry "3" and
     * clear "2" store critical 1, warning 3, clear 2. The three counts are checked to be numeric
     * before they enter SQL text. thresholdid "-1" inserts a new profile and any other id updates
     * that one; outside the admin server the profile is also cached. Any other operation deletes
     * the listed ids from the table and cache. Returns the profile id, or -1 when none was chosen.
     */
    public static int thresholdProfileOperations(String operation, String clearpollscount, String pollstoretry, String severity, String rulename, String thresholdid) {
        int thrprofileid = -1;
        PreparedStatement ps = null;
        try {
            String criticalpolls = "1";
            String warningpolls = "1";
            if ("add".equals(operation) || "update".equals(operation)) {
                if ("1".equals(severity)) {
                    criticalpolls = pollstoretry;
                } else if ("4".equals(severity)) {
                    warningpolls = pollstoretry;
                }
                checkNumber(criticalpolls);
                checkNumber(warningpolls);
                checkNumber(clearpollscount);
                if ("-1".equals(thresholdid)) {
                    thrprofileid = DBQueryUtil.getIncrementedID("ID", "AM_THRESHOLDCONFIG");
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_THRESHOLDCONFIG (ID,NAME,CRITICAL_POLLSTOTRY,CLEAR_POLLSTOTRY,WARNING_POLLSTOTRY) values (" + thrprofileid + ",?," + criticalpolls + "," + clearpollscount + "," + warningpolls + ")");
                } else {
                    thrprofileid = Integer.parseInt(thresholdid);
                    ps = AMConnectionPool.getPreparedStatement("update AM_THRESHOLDCONFIG set CRITICAL_POLLSTOTRY=" + criticalpolls + ",CLEAR_POLLSTOTRY=" + clearpollscount + ",WARNING_POLLSTOTRY=" + warningpolls + ",NAME=? where ID=" + thrprofileid);
                }
                ps.setString(1, rulename);
                ps.executeUpdate();
                if (!EnterpriseUtil.isAdminServer()) {
                    AMCacheHandler.setThresholdProfileinCache(thrprofileid);
                }
            } else {
                checkNumberList(thresholdid);
                AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where ID in (" + thresholdid + ")");
                for (String indthreshold : thresholdid.split(",")) {
                    AMCacheHandler.deleteThresholdProfile(indthreshold);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
        }
        return thrprofileid;

    }

    /**
     * Returns the AM_MAS_SERVER ids that are not among masid's keys: keys 1 and 3 with servers 1–4
     * give "2,4". The keys are checked to be numeric first. An empty map makes the substring call
     * throw, and "" is returned.
     */
    public static String getManagedServerIndxtoDelete(HashMap<String, String> masid) {
        ResultSet rs = null;
        String deleteMAS = "";
        try {
            Set<String> keys = masid.keySet();
            Iterator<String> it = keys.iterator();
            StringBuffer globalranges = new StringBuffer();
            String key = "";
            while (it.hasNext()) {
                key = it.next();
                checkNumber(key);
                globalranges.append(key + ",");
            }
            rs = AMConnectionPool.executeQueryStmt("select ID from AM_MAS_SERVER where ID not in (" + globalranges.substring(0, globalranges.length() - 1) + ")");
            while (rs.next()) {
                int globrange = rs.getInt("ID");
                deleteMAS = deleteMAS + globrange + ",";
            }
            if (deleteMAS.length() > 0) {
                deleteMAS = deleteMAS.substring(0, deleteMAS.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return deleteMAS;
    }

    /**
     * Throws NumberFormatException unless the trimmed value is a whole number; null is let through
     * unchecked.
     */
    private static void checkNumber(String value) {
        if (value != null) {
            Long.parseLong(value.trim());
        }
    }

    /**
     * Checks each comma-separated item: "1, 2" passes, while "1,,2" throws on the empty item.
     */
    private static void checkNumberList(String values) {
        if (values != null) {
            for (String value : values.split(",")) {
                Long.parseLong(value.trim());
            }
        }
    }

    /**
     * Replaces every occurrence of find, scanning left to right and never re-scanning inserted
     * text: ("aXbX", "X", "YY") gives "aYYbYY". Any null argument gives null.
     */
    public static String findReplace(String str, String find, String replace) {
        String des = null;
        if (str == null || find == null || replace == null) {
            return null;
        }
        des = new String();
        while (str.indexOf(find) != -1) {
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des = des + str;
        return des;
    }

    /**
     * Returns the resource types of the Windows subgroup followed by WMI monitor types with
     * ENABLED 'YES', in query order. A failure returns what was read so far.
     */
    public static ArrayList<String> getSupportedTypes() {
        ResultSet rs = null;
        ArrayList<String> supportedtypes = new ArrayList<>();
        try {
            rs = AMConnectionPool.executeQueryStmt("select RESOURCETYPE from AM_ManagedResourceType where SUBGROUP in ('Windows')");
            while (rs.next()) {
                supportedtypes.add(rs.getString("RESOURCETYPE"));
            }
            rs.close();
            rs = AMConnectionPool.executeQueryStmt("select MONTYPE from WMICONFIGDETAILS where ENABLED='YES'");
            while (rs.next()) {
                supportedtypes.add(rs.getString("MONTYPE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return supportedtypes;
    }

    /**
     * Sets logprops "resourceids" to a comma list of the monitors of supported types that
     * ParentChildRelationalUtil finds under group haid and its subgroups, or "" when there are
     * none. HashSet order leaves the list order unspecified.
     */
    public static void setResourceIdFromHaid(HashMap<String, String> logprops) {
        try {
            String haid = logprops.get("haid");
            ArrayList<String> supportedTypes = getSupportedTypes();
            
            Vector<String> mappedmonitors = new Vector<>();
            HashSet<String> monitorlist = new HashSet<>();
            ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(haid, monitorlist, supportedTypes);
            Iterator monlistitr = monitorlist.iterator();
            StringBuilder sb = new StringBuilder();
            while (monlistitr.hasNext()) {
                sb.append(monlistitr.next() + ",");
            }
            if (sb.length() > 0) {
            	logprops.put("resourceids", sb.substring(0, sb.length() - 1));
            } else {
            	logprops.put("resourceids", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the group through DBUtil.getFirstParentId and applies its rules to the given
     * resources.
     */
    public static void applyEventLogRules(String resourceids) {
        try {
            String haid = DBUtil.getFirstParentId(resourceids);
            EventLogUtil.applyEventLogRules(haid, resourceids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the array with commas and drops the trailing one ({"5","7"} gives "5,7"). An empty
     * array does nothing.
     */
    public static void applyEventLogRules(String haid, String[] resourceids) {
        if (haid != null && resourceids != null) {
            StringBuffer resids = new StringBuffer();
            for (String indresid : resourceids) {
                resids.append(indresid + ",");
            }
            if (resids.length() > 1) {
                applyEventLogRules(haid, resids.substring(0, resids.length() - 1));
            }
        }
    }

    /**
     * Same joining as the array form, for a Vector.
     */
    public static void applyEventLogRules(String haid, Vector<String> resourceids) {
        try {
            if (resourceids == null || haid == null) {
                return;
            }
            Iterator<String> residitr = resourceids.iterator();
            StringBuilder residsbuf = new StringBuilder();
            while (residitr.hasNext()) {
                residsbuf.append(residitr.next() + ",");
            }
            if (residsbuf.length() > 1) {
                applyEventLogRules(haid, residsbuf.substring(0, residsbuf.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only resources of supported types, then assigns every rule mapped to the group or one
     * of its parent groups. Blank or null arguments return at once.
     */
    public static void applyEventLogRules(String haid, String resourceids)
    {
        try{
            if(haid == null || resourceids == null || "".equals(haid.trim()) || "".equals(resourceids.trim())){
                return;
            }
            resourceids = filterOnlywindowsandWMIMonitors(resourceids);
            if(resourceids != null && resourceids.length() > 1){
                java.util.ArrayList<java.util.HashMap<String,String>> logrules = getMappedLogRules(haid);
                assignLogRulestoMonitor(resourceids, logrules);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects the rules mapped in AM_EVENTLOGHAIDMAPPER to haid or to any parent group found by
     * ParentChildRelationalUtil.getParentMGs. Each rule becomes a map holding "ruleid" and
     * "status", the keys insertselectedResidinRCAMapper reads.
     */
    public static java.util.ArrayList<java.util.HashMap<String, String>> getMappedLogRules(String haid) {
        ResultSet rs = null;
        java.util.ArrayList<java.util.HashMap<String, String>> ruleids = new java.util.ArrayList<java.util.HashMap<String, String>>();
        try{
            StringBuffer parentgroups = new StringBuffer();
            java.util.Vector<String> parentmongroups = new java.util.Vector<String>();
            ParentChildRelationalUtil.getParentMGs(parentmongroups, haid);
            java.util.Iterator<String> itrgroups = parentmongroups.iterator();
            parentgroups.append(haid);
            while(itrgroups.hasNext()){
                parentgroups.append("," + itrgroups.next());
            }
            rs = AMConnectionPool.executeQueryStmt("select ah.RULEID,agr.STATUS from AM_EVENTLOGHAIDMAPPER ah inner join AM_GLOBALEVENTLOGRULES agr on agr.RULEID=ah.RULEID where ah.HAID in ("+ toIdList(parentgroups.toString()) +") ");
            while(rs.next())
            {
                java.util.HashMap<String, String> logprops = new java.util.HashMap<String, String>();
                logprops.put("ruleid", rs.getString("RULEID"));
                logprops.put("status", rs.getString("STATUS"));
                ruleids.add(logprops);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return ruleids;
    }

    /**
     * For each rule map, adds the resources' mapper and RCA rows. On the admin server it then
     * reloads the rule's stored fields into the same map and queues one POST sync task per managed
     * server with that server's resource ids. It also queues a delete task for every managed
     * server that is not among those ids' servers.
     */
    public static void assignLogRulestoMonitor(String resourceids, java.util.ArrayList<java.util.HashMap<String, String>> ruleids)
    {
        ResultSet rs = null;
        try{
            filterOnlywindowsandWMIMonitors(resourceids);
            java.util.Iterator<java.util.HashMap<String, String>> ruleitr = ruleids.iterator();
            java.util.HashMap<String, String> logprops = null;
            while(ruleitr.hasNext()){
                logprops = ruleitr.next();
                insertselectedResidinRCAMapper(resourceids, logprops);
                if(EnterpriseUtil.isAdminServer()){
                    // assignlogvalues overwrites the map with the stored rule, including status
                    // and a null resourceids, which the loop below replaces per server.
                    assignlogvalues(logprops, logprops.get("ruleid"));
                    java.util.HashMap<String,String> mappedservers = EnterpriseUtil.maptoManagedServers(resourceids);
                    java.util.Set<String> masidkeys = mappedservers.keySet();
                    java.util.Iterator<String> masiter = masidkeys.iterator();
                    String manresourceids = "";
                    String apiurl = "/AppManager/xml/logrule";
                    String masIDs = "";
                    logprops.put("fromadmin", "true");
                    logprops.put("action","add");
                    logprops.put("type", "monitorgroup");
                    while(masiter.hasNext()){
                        masIDs = masiter.next();
                        manresourceids = mappedservers.get(masIDs);
                        logprops.put("resourceids", manresourceids);
                        MASSyncUtil.addTasktoSync(logprops, apiurl, masIDs, "POST", 5, 1);
                    }
                    String masIdtodelete = getManagedServerIndxtoDelete(mappedservers);
                    if( masIdtodelete.length() > 0){
                        apiurl = "/AppManager/xml/logrule";
                        HashMap<String,String> delerules = new HashMap<String,String>();
                        delerules.put("ruleids", logprops.get("ruleid"));
                        delerules.put("TO_DELETE", "true");
                        for(String masid :masIdtodelete.split(",")){
                            MASSyncUtil.addTasktoSync(delerules, apiurl, masid, "post", 5, 1);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }

    /**
     * Returns, as a comma list, the ids among resourceids whose object TYPE is a supported type,
     * or "" when none match or on error. An empty type list makes next() throw and also gives "".
     */
    public static String filterOnlywindowsandWMIMonitors(String resourceids)
    {
        ResultSet rs = null;
        String qry = null;
        String filteredresids = "";
        try{
            java.util.ArrayList<String> types = getSupportedTypes();
            java.util.Iterator<String> typesitr = types.iterator();
            StringBuffer typesbuffer = new StringBuffer();
            typesbuffer.append("'" + typesitr.next() + "'");
            while(typesitr.hasNext())
            {
                    typesbuffer.append(",'" + typesitr.next() + "'");
            }    
            qry = "select RESOURCEID from AM_ManagedObject where TYPE in (" + typesbuffer + ") and RESOURCEID in ("+ toIdList(resourceids) +")";
            rs = AMConnectionPool.executeQueryStmt(qry);
            StringBuffer resids = new StringBuffer();
            while(rs.next()){
                resids.append(rs.getString("RESOURCEID") + ",");
            }
            if(resids.length() > 1){
                filteredresids = resids.substring(0, resids.length() - 1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return filteredresids;
    }

    /**
     * Fills logprops from the stored rule: its columns, monitorchooser derived from RULESCOPE (0
     * allmonitor, 1 monitortype, 2 monitorlist, 3 monitorgroup), prerulestatus equal to status,
     * prescope, and for scope 3 the group's haid. resourceids, savetype and displayname are set to
     * null. An unknown rule leaves every field null.
     */
    public static void assignlogvalues(java.util.HashMap logprops, String ruleid)
    {
        ResultSet rs = null;
        String qry = null;
        String rulename = null;
        String eventid=null;
        String source=null;
        String category=null;
        String username=null;
        String eventtype=null;
        String message=null;
        String severity=null;
        String ruletype=null;
        String status=null;
        String resourceids=null;
        String logCategoryName=null;
        String monitorchooser=null;
        String savetype=null;
        String displayname=null;
        String prerulestatus=null;
        String prescope=null;
        try{
            String ruleidlist = toIdList(ruleid);
            qry = "select RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID="+ruleidlist;
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next()){
                rulename = rs.getString("RULENAME");
			    eventid = rs.getString("EVENTID");
			    source = rs.getString("SOURCE");
			    category = rs.getString("CATEGORY");
			    username = rs.getString("USERNAME");
			    eventtype = rs.getString("EVENTTYPE");
			    message = rs.getString("DESCRIPTIONSTRING");
			    severity = rs.getString("ALERTSEVERITY");
			    ruletype = rs.getString("RULETYPE");
			    prerulestatus = rs.getString("STATUS");
			    status = rs.getString("STATUS");
			    logCategoryName = rs.getString("LOGCATEGORY");
                prescope = rs.getString("RULESCOPE");
            }
            if(("0").equals(prescope)){
                monitorchooser = "allmonitor";
            }else if("1".equals(prescope)){
                monitorchooser = "monitortype";
            }else if("2".equals(prescope)){
                monitorchooser = "monitorlist";
            }else if("3".equals(prescope)){
                monitorchooser = "monitorgroup";
            }
            logprops.put("rulename", rulename);
            logprops.put("eventid",eventid);
            logprops.put("source",source);
            logprops.put("category",category);
            logprops.put("username",username);
            logprops.put("eventtype",eventtype);
            logprops.put("message",message);
            logprops.put("severity",severity);
            logprops.put("ruletype",ruletype);
            logprops.put("status",status);
            logprops.put("resourceids",resourceids);
            logprops.put("logCategoryName",logCategoryName);
            logprops.put("monitorchooser",monitorchooser);
            logprops.put("savetype",savetype);
            logprops.put("displayname",displayname);
            logprops.put("prerulestatus",prerulestatus);
            logprops.put("prescope",prescope);
            logprops.put("ruleid",ruleid);
            rs.close();
            if("3".equals(prescope)){
                qry = "select HAID from AM_EVENTLOGHAIDMAPPER where RULEID="+ruleidlist;
                rs = AMConnectionPool.executeQueryStmt(qry);
                if(rs.next()){
                    logprops.put("haid",rs.getString("HAID"));
                }
                rs.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
    
    /**
     * Joins the array with commas and delegates; an empty array does nothing.
     */
    public static void removemonitorFromEventLog(String resourceids[], String haid)
    {
        try{
            StringBuffer residsbuf = new StringBuffer();
            for(String resid : resourceids){
                residsbuf.append(resid+",");
            }
            if(residsbuf.length()>0){
                removemonitorFromEventLog(residsbuf.substring(0,residsbuf.length()-1),haid);
            }
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * For each rule mapped to group haid, finds which of resourceids are mapped to that rule and
     * removes their mapper, RCA, alert and event rows, keeping the attributes. On the admin
     * server, a "remove" sync task is queued per managed server with that server's ids.
     */
    public static void removemonitorFromEventLog(String resourceids, String haid)
    {
        ResultSet rs = null;
        String qry = null;
        String ruleid = null;
        try{
            qry = "select RULEID from AM_EVENTLOGHAIDMAPPER where HAID="+toIdList(haid);
            rs = AMConnectionPool.executeQueryStmt(qry);
            java.util.ArrayList<java.util.HashMap<String, String>> matchedrules = new java.util.ArrayList<java.util.HashMap<String, String>>();
            while(rs.next()){
                java.util.HashMap<String, String> logprops = new java.util.HashMap<String, String>();
                logprops.put("ruleid", rs.getString("RULEID"));
                matchedrules.add(logprops);
            }
            rs.close();
            java.util.Iterator<java.util.HashMap<String, String>> ruleidsitr = matchedrules.iterator();
            while(ruleidsitr.hasNext()){
                java.util.HashMap<String, String> logprops = ruleidsitr.next();
                ruleid = logprops.get("ruleid");                     
                StringBuffer residslst = new StringBuffer();
                rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_EVENTLOGRESOURCEIDMAPPER where RESOURCEID in ("+toIdList(resourceids)+") and RULEID="+toIdList(ruleid));
                while(rs.next()){
                    residslst.append(rs.getString("RESOURCEID")+",");
                }
                rs.close();
                if(residslst.length()>0){
                    String reidstodelete = residslst.substring(0,residslst.length()-1);
                    deleteResourceidfromRCAMapper(reidstodelete, false, logprops);
                    if(EnterpriseUtil.isAdminServer()){
                        HashMap<String, String> manservers = EnterpriseUtil.maptoManagedServers(reidstodelete);
                        java.util.Set<String> keys = manservers.keySet();
                        java.util.Iterator<String> it = keys.iterator();
                        String manresids = null;
                        String masid = "";
                        while(it.hasNext()){
                            masid = it.next();
                            manresids = manservers.get(masid);
                            logprops.put("resourceids", manresids);
                            logprops.put("fromadmin", "true");
                            logprops.put("action", "remove");
                            logprops.put("type", "monitorgroup");
                            qry = "/AppManager/xml/logrule";
                            MASSyncUtil.addTasktoSync(logprops,qry, masid, "post", 5, 1);
                        }
                    }
                }
            }
        }catch(Exception e){e.printStackTrace();
        }finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
    }
    
    /**
     * This method returns the log events as java.util.List, for the given java.util.properties hostProperties
     */
    public List getEventsAsList(Properties hostProps, long intervalinsec, HashMap<String, java.util.ArrayList> mappedRules) 
    {
        List rows = new ArrayList();
        try {
            String username = "";
            String password = "";
            String osType = "";
            Vector colArgs = new Vector();
            String host = hostProps.getProperty("targetAddress");
            String resourcetype = hostProps.getProperty("resourceType");
            WMIDataCollector wdc = new WMIDataCollector();
            
            if (!wdc.isResourceLocalHost(host)) {
                username = hostProps.getProperty("userName");
                password = hostProps.getProperty("password");
            }
            int timeout = 300;
            int numberOfEvents = 500;
            boolean powerShellEnabled = false;
            try {
                timeout = Integer.parseInt(hostProps.getProperty("TIMEOUT"));
            } catch (Exception ee) {

            }
            try {
                numberOfEvents = Integer.parseInt(DBUtil.getGlobalConfigValue("am.windows.eventlogs.count.per.polling"));
            } catch (Exception ee) {

            }
            try {
                powerShellEnabled = DBUtil.getGlobalConfigValueasBoolean("am.windows.eventlogs.enable.powershell");
            } catch (Exception ee) {

            }

            String scriptfile = "event.vbs";
            if (powerShellEnabled) {
                if(!Constants.psnotspported.contains(resourcetype))
                {
                    scriptfile = "event.ps1";
                }
            }
            Vector logfilesVec = new Vector();
            Vector args = new Vector();
            args.add(String.valueOf(intervalinsec));
            Set<String> logfiles = mappedRules.keySet();
            Iterator<String> logfileitr = logfiles.iterator();
            StringBuffer logfilelist = new StringBuffer();
            while (logfileitr.hasNext()) {
                logfilelist.append(logfileitr.next() + ",");
            }
            // The script arguments are the interval in seconds, the quoted comma list of
            // mappedRules keys, and the event count. An empty mappedRules makes this substring
            // throw, so the method returns null.
            args.add("\"" + logfilelist.substring(0, logfilelist.length() - 1) + "\"");
            args.add(String.valueOf(numberOfEvents));
            rows = new WMIUtil().getOutputAsCSV(host, username, password, args, timeout, scriptfile);
            return rows;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Splits one event line on "val:" into log file (trimmed and lower-cased), event id, source,
     * category, user, event type, time and description. The description is "" when there are only
     * seven parts. Fewer than seven parts throw, log a debug line, and give null.
     */
    public Vector toVector(String event) 
    {
        try {
            Vector toreturn = new Vector();
            String arr[] = event.split("val:");
            String logFileName = arr[0].trim();
            logFileName = logFileName.toLowerCase();
            String eventID = arr[1].trim();
            String source = arr[2].trim();
            String category = arr[3].trim();
            String user = arr[4].trim();
            String eventTypeToken = arr[5];
            String eventType = eventTypeToken.trim();
            String collectiontime = arr[6].trim();
            StringBuffer Description = new StringBuffer();
            try {
                if (arr.length > 7) {
                    Description.append(arr[7].trim());
                } else {
                    Description.append("");
                }
            } catch (Exception ex) {
                Description.append(" ");
            }

            toreturn.add(logFileName);
            toreturn.add(eventID);
            toreturn.add(source);
            toreturn.add(category);
            toreturn.add(user);
            toreturn.add(eventType);
            toreturn.add(collectiontime);
            toreturn.add(Description.toString());

            return toreturn;
        } catch (Exception ex) {
            AMLog.debug("Error in converting to vector" + event);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Groups [logtype, eventid] string pairs into logtype → event ids: ("1","10"), ("1","11"),
     * ("2","5") give {1: [10, 11], 2: [5]}. Null or empty input returns null, empty rows are
     * skipped, and a parse error returns the map built so far.
     */
    public static HashMap<Integer, ArrayList<Integer>> groupEventsByLogType(java.util.ArrayList allConfiguredRules) {
        HashMap<Integer, ArrayList<Integer>> events = null;

        if (allConfiguredRules == null || allConfiguredRules.size() == 0) {
            return events;
        }
        try {
            events = new HashMap<>();

            for (int i = 0; i < allConfiguredRules.size(); i++) {
                ArrayList al = (ArrayList) allConfiguredRules.get(i);
                if (al == null || al.size() == 0) {
                    continue;
                }
                int logFileType = Integer.parseInt((String) al.get(0));
                ArrayList<Integer> alist = events.get(logFileType);
                if (alist == null) {
                    alist = new ArrayList<Integer>();
                    events.put(logFileType, alist);
                }
                alist.add(Integer.parseInt((String) al.get(1)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return events;
    }
              
	/**
	 * Reads conf/WMIConfigurations/<wmifile> for montype. It caches each CLASS's details, column
	 * mapping names, value conversions and first condition in AMAttributesCache. When event logs
	 * are wanted, it turns every EVENT under EVENTLOGS into a 26-entry rule record grouped by
	 * LogFile and creates the rules. The four listed monitor types never create event logs. A
	 * missing file does nothing, and all errors, including the validation message built here, are
	 * caught and printed.
	 */
	public static void mapScalarandTabularattributes(String wmifile,String montype,boolean createeventlogs) throws Exception{

		if(montype.equals("LyncServer") || montype.equals("BizTalkServer") || montype.equals("ActiveDirectory") || montype.equals("NetworkPolicyServer")){
			createeventlogs = false;
		}

		HashMap<String,HashMap<String,String>> WMIQueryClassDetails = new HashMap<String,HashMap<String,String>>();
		HashMap<String,HashMap<String,String>> propValueConversion = new HashMap<String,HashMap<String,String>>(); 
		HashMap<String,String> classConds = new HashMap<String,String>();
		HashMap<String,String> namespaceClass = new HashMap<String,String>();
		String classTag 		= "CLASS";
		// The path is relative to the working directory.
		String fileName = "."+File.separator+"conf"+File.separator+"WMIConfigurations"+File.separator+wmifile;
		String servicetable =null;

		HashMap<String,ArrayList> eventlogs = new HashMap<String,ArrayList>();
		HashMap<String,String> eventlogrules = new HashMap<String,String>();
		StringBuffer xmlerror = new StringBuffer();

		HashMap<String,StringBuilder> versionclassmap = new HashMap<String,StringBuilder>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external entities, XInclude and entity expansion for the configuration
			// parser.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = new File(fileName);
			if (file.exists()){
				Document doc = db.parse(file);
				Element rootElement = doc.getDocumentElement();
				// Check NAMESPACE & CLASS Tags
				NodeList nameSpaceList = rootElement.getElementsByTagName("NAMESPACE");
				int nameSpaceLength = nameSpaceList.getLength();

				for (int i = 0; i < nameSpaceLength; i++) { 
					Element currentNamespace = (Element) nameSpaceList.item(i);
					String path = currentNamespace.getAttribute("PATH");
					NodeList classNode = currentNamespace.getElementsByTagName("CLASS");
					for(int j = 0; j < classNode.getLength(); j++){
						Element currentClass = (Element) classNode.item(j);
						String classId = currentClass.getAttribute("ID");
						String className = currentClass.getAttribute("NAME");
						HashMap<String,String> classDetails = new HashMap<String, String>();
						classDetails.put("Namespace", path);
						classDetails.put("Version", currentClass.getAttribute("APPVERSION"));
						classDetails.put("Group", currentClass.getAttribute("GROUP"));
						classDetails.put("ClassId", classId);
						classDetails.put("Classname", className);
						classDetails.put("AltClassname", currentClass.getAttribute("ALTERNATECLASS"));
						NodeList classProperty = currentClass.getElementsByTagName("PROPERTY");

						ArrayList<String> columns  = new ArrayList<String>();
						ArrayList<String> wmiClassProperty = new ArrayList<String>();
						int classPropLength = classProperty.getLength();
						for(int k = 0; k < classPropLength; k++){
							Element childNode = (Element) classProperty.item(k);
							String name = childNode.getAttribute("NAME");
							String mappingName = childNode.getAttribute("MAPPINGNAME");
							columns.add(mappingName);
							wmiClassProperty.add(name);

							NodeList propertyValueConverison = childNode.getElementsByTagName("VALUE");
							if(propertyValueConverison.getLength() > 0 ){								
								HashMap<String,String> actvsdes = new HashMap<String,String>();
								for(int p = 0; p < propertyValueConverison.getLength(); p++){
									Element valueNode = (Element) propertyValueConverison.item(p);
									String actualValue = valueNode.getAttribute("ACTUALVALUE");
									String desiredValue = valueNode.getAttribute("DESIREDVALUE");
									actvsdes.put(actualValue, desiredValue);
								}
								// Conversions are keyed classId_MAPPINGNAME and map each
								// ACTUALVALUE to its DESIREDVALUE; properties without VALUE
								// children get no entry.
								propValueConversion.put(classId+"_"+mappingName, actvsdes);
							}
						}

						NodeList classConditions = currentClass.getElementsByTagName("CONDITION");

						if(classConditions !=null && classConditions.getLength() > 0 ){
							Element condition = (Element)classConditions.item(0);
							String value = condition.getAttribute("VALUE");
							// Only the first CONDITION's VALUE is kept, keyed by class name.
							classConds.put(className,value);
						}
						// Column names for montype_classId, in PROPERTY order.
						AMAttributesCache.setWMIClassAttributes(montype+"_"+classId,columns);
						classDetails.put("Classproperty", wmiClassProperty.toString());
						WMIQueryClassDetails.put(classId, classDetails);
					}              
				} 
				// The three maps are stored only after all NAMESPACE elements are read.
				AMAttributesCache.setWMIQueryClassDetails(montype, WMIQueryClassDetails);
				AMAttributesCache.setWMIPropValueConversion(montype, propValueConversion);
				AMAttributesCache.setWMIClassConditions(montype, classConds);

				rootElement.normalize();
				NodeList classlist = doc.getElementsByTagName(classTag);
				int length = classlist.getLength();

				HashSet<String> scalartables = new HashSet<String>();
				HashSet<String> tabulartables = new HashSet<String>();
				for(int i=0; i<length; i++) {

					Node node = classlist.item(i);
					NamedNodeMap attributes = node.getAttributes();

					Node group = attributes.getNamedItem("GROUP");
					String tableid = attributes.getNamedItem("ID").getNodeValue();

					// VERSION may list several versions, and each version collects class ids with
					// trailing commas: VERSION "1,2" on class 7 adds "7," to both.
					Node version = attributes.getNamedItem("VERSION");
					if(version !=null){
						String[] versionstoapply = version.getNodeValue().split(",");
						for(String vers : versionstoapply){
							if(versionclassmap.containsKey(vers)){
								StringBuilder classids = versionclassmap.get(vers);
								classids.append(tableid+",");
							}
							else{
								StringBuilder classids = new StringBuilder();
								classids.append(tableid+",");
								versionclassmap.put(vers,classids);
							}

						}
					}
					// A class with a GROUP attribute counts as scalar; any other counts as
					// tabular.
					if(group != null) {
						scalartables.add(tableid);
					}
					else {
						tabulartables.add(tableid);
						ArrayList<String> wmiattributes = new ArrayList<String>();

						NodeList propertylist = node.getChildNodes();
						for(int j=0; j<propertylist.getLength(); j++) {
							Node property =  propertylist.item(j);
							if(property!=null && property.toString().trim().length() > 0) {
								NamedNodeMap propattributes = property.getAttributes();
								Node mappingname = propattributes.getNamedItem("MAPPINGNAME");
								if(mappingname != null) {
									String mappedcolumn = mappingname.getNodeValue();
									wmiattributes.add(mappedcolumn);
								}
							}
						}
					}
				}

				NodeList servicelist = rootElement.getElementsByTagName("SERVICES");

				if(servicelist!=null && servicelist.getLength() >0) {
					Node servicenode = servicelist.item(0);
					NamedNodeMap attrs = servicenode.getAttributes();
					servicetable = attrs.getNamedItem("ID").getNodeValue();
				}



				// createeventlogs is already false for the four listed types, so they skip this
				// block.
				if(createeventlogs) {
					HashMap<String,HashMap<String,ArrayList>> metricsVsrules = new HashMap<String,HashMap<String,ArrayList>>();
					NodeList eventLogslist = rootElement.getElementsByTagName("EVENTLOGS");
					int eventlogssize = eventLogslist.getLength();
					// With no EVENTLOGS element, the montype's WMICONFIGDETAILS row is set to
					// ENABLED='NO', and createEventLogRules still runs with an empty map and marks
					// LOGSCREATED.
					if(eventlogssize > 0) {
						for(int i=0; i<eventLogslist.getLength(); i++) {
							Element eventLog = (Element)eventLogslist.item(i);
							// A missing LogFile gives "" plus an error entry. Records still group
							// under the empty name until the error check below stops the run.
							String logfile = eventLog.getAttributes().getNamedItem("LogFile") != null ?eventLog.getAttributes().getNamedItem("LogFile").getNodeValue() :"";

							if(logfile==null || logfile.trim().length() == 0) { xmlerror.append(" logfile Missing in EVENTLOGS Tag |"); }

							if(eventLog != null) {
								NodeList eventlist = eventLog.getElementsByTagName("EVENT");
								for(int k=0; k<eventlist.getLength(); k++) {
									Element eventnode = (Element) eventlist.item(k);
									Hashtable<String, String> eventLogRuleDetails = getEventLogRuleDetails(eventnode);
									if(eventLogRuleDetails==null || eventLogRuleDetails.size() == 0) xmlerror.append(" Event Log Rule Details are missing");

									String rulename = eventLogRuleDetails.get("RULENAME");
									if("-1".equals(rulename) || rulename == null) { xmlerror.append(" RULENAME Tag is missing for an Event |"); }

									String eventid= eventLogRuleDetails.get("EVENTID");
									if("-1".equals(eventid) || eventid == null) { xmlerror.append(" EVENTID Tag is missing for an Event |"); }


									ArrayList<String> logdetails = new ArrayList<String>();

									String source = eventLogRuleDetails.get("SOURCE");
									String category = eventLogRuleDetails.get("CATEGORY");
									String username =eventLogRuleDetails.get("USERNAME");
									String eventtype = eventLogRuleDetails.get("EVENTTYPE");
									String discription = eventLogRuleDetails.get("DISCRIPTION");
									String severity = eventLogRuleDetails.get("SEVERITY");

									// Defaults for unset fields: source, category, user and
									// message "-1", event type "0", severity "1".
									if(!isValid(source)) source = "-1";
									if(!isValid(category)) category = "-1";
									if(!isValid(username)) username = "-1";
									if(!isValid(eventtype)) eventtype = "0";
									if(!isValid(discription)) discription = "-1";
									if(!isValid(severity)) severity = "1";

									String matchcount = eventLogRuleDetails.get("MATCHCOUNT");
									String clearevent = eventLogRuleDetails.get("CLEAREVENT");
									String clearType = eventLogRuleDetails.get("CLEARTYPE");
									String isMsgRegex = eventLogRuleDetails.get("ISMESSAGEREGEX");
									String matchRules = eventLogRuleDetails.get("MATCHRULES");
									String logTime = eventLogRuleDetails.get("LOGTIME");
									String logEndTime = eventLogRuleDetails.get("LOG_ENDTIME");                                        
									String cleareventsource = eventLogRuleDetails.get("CLEAREVENTSOURCE");
									String cleareventcategory = eventLogRuleDetails.get("CLEAREVENTCATEGORY");
									String cleareventusername = eventLogRuleDetails.get("CLEAREVENTUSERNAME");
									String pollstoretry = eventLogRuleDetails.get("ALARMCOUNT");
									String clearpollscount = eventLogRuleDetails.get("CLEARCOUNT");

									if(!isValid(matchcount)) matchcount = "1";
									// Setting both a clear event id and a clear count is reported
									// as an error.
									if(isValid(clearevent) && isValid(clearpollscount)){
										xmlerror.append("| EVENT TAG Attributes cannot contain both CLEAREVENT Attribute and CLEARCOUNT Attribute");
									}
									// Further defaults: clear event -1, clear type 0, regex flag
									// 0, match rules 1, blank times, and 1 for the clear and alarm
									// counts.
									if(!isValid(clearevent)) clearevent = "-1";
									if(!isValid(clearType)) clearType = "0";
									if(!isValid(isMsgRegex)) isMsgRegex = "0";
									if(!isValid(matchRules)) matchRules = "1";
									if(!isValid(logTime)) logTime = "";
									if(!isValid(logEndTime)) logEndTime = "";
									if(!isValid(clearpollscount)) clearpollscount = "1";
									if(!isValid(pollstoretry)) pollstoretry = "1";

									// This is a positional record of 26 entries that addlogRule
									// reads by index, so the order must not change. Index 0 is the
									// rule name, and index 8 is a "-1" placeholder that
									// createEventLogRules replaces with the rule type of the log
									// file.
									logdetails.add(rulename); logdetails.add(eventid); logdetails.add(source); logdetails.add(category);
									logdetails.add(username); logdetails.add(eventtype); logdetails.add(discription); logdetails.add(severity);
									logdetails.add("-1");logdetails.add("1");logdetails.add("WindowsEventLogs");logdetails.add("1");
									logdetails.add(clearType); logdetails.add(clearpollscount); logdetails.add(matchcount); logdetails.add(pollstoretry);
			                                                logdetails.add("-1"); logdetails.add(clearevent); logdetails.add(isMsgRegex); logdetails.add(matchRules);logdetails.add(logTime);
									logdetails.add(logEndTime); logdetails.add(cleareventsource);logdetails.add(cleareventcategory);logdetails.add(cleareventusername);
									// The time frame goes at index 20 with the default of 1.
									logdetails.add(20, "1");

									// Records are grouped by log file, and createEventLogRules
									// makes one rule type per file.
									if(eventlogs.containsKey(logfile)) {
										ArrayList events = eventlogs.get(logfile);
										events.add(logdetails);
									}
									else {
										ArrayList events = new ArrayList();
										events.add(logdetails);
										eventlogs.put(logfile,events);
									}

								}
							}
						}
					}
					else {
						AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set ENABLED='NO' where MONTYPE='"+quoteLiteral(montype)+"'");
					}
					
					// Any collected error stops the run before a rule is created; the exception is
					// caught below and only printed.
					if(xmlerror.toString().length() > 0) {
						throw new Exception("Error while parsing configuration file "+fileName+" :\n Error is " + xmlerror);
					}
					createEventLogRules(montype,eventlogs);

				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the text of the first child of the first Tag element under datanode, or "-1" when
	 * either is missing or on error. For a first child that is not text, the node value can be
	 * null.
	 */
	public static String getTagvalue(Element datanode, String Tag) {
	    try {

	    	NodeList rulename= datanode.getElementsByTagName(Tag);
	    	if (rulename != null && rulename.getLength() > 0) {
	    		NodeList subList= rulename.item(0).getChildNodes();
	    		if (subList != null && subList.getLength() > 0) {
	    			return (subList.item(0)).getNodeValue();
	    		}
	    	}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return "-1";
	}



	/**
	 * For each log file, finds or creates its rule type with category "EventLogs". Each record
	 * whose name is not yet used gets that type at index 8, is stored by addlogRule, and is mapped
	 * as an enabled rule through insertResourceGroups to montype's health attribute. Existing
	 * names and failed inserts are skipped. At the end, LOGSCREATED is set to 'true' for montype.
	 */
	public static void createEventLogRules(String montype,HashMap<String,ArrayList> metricsVsrules) {

		ResultSet rs = null;

		try {
			String healthid = AMAttributesCache.getHealthId(montype);
			Set<String> keys = metricsVsrules.keySet();
			Iterator<String> it = keys.iterator();
			String logFilename="";
			int ruletype = -1;
			while(it.hasNext()) {
				logFilename =it.next();
				int[] returnval = createRuleType("EventLogs",logFilename);
				ruletype = returnval[1];
				ArrayList logs = metricsVsrules.get(logFilename);
				Iterator eventlogit = logs.iterator();					
				while(eventlogit.hasNext()){
					ArrayList<String> logdetails = (ArrayList<String>)eventlogit.next();
					if(checkforRuleName(logdetails.get(0))){
						// Index 8 held "-1" until here.
						logdetails.set(8, String.valueOf(ruletype));
						HashMap<String,String> logprops = new HashMap<String, String>();
						int ruleid = addlogRule(logdetails,logprops);
						if(ruleid < 0) {
							continue;
						}
						logprops.put("ruleid", String.valueOf(ruleid));
						logprops.put("status", "1");
						logprops.put("rulename", logdetails.get(0));
						insertResourceGroups(healthid, logprops);
					}
				}
		
			}
			// Marked even when some rules were skipped, so getAllSupportedServerTypes lists the
			// type afterwards.
			AMConnectionPool.executeUpdateStmt("update WMICONFIGDETAILS set LOGSCREATED='true' where MONTYPE='"+quoteLiteral(montype)+"'");

		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}


	/**
	 * Returns the description of an event type id, loading the cache on first use. An unknown id
	 * gives null and an exception gives "".
	 */
	public static String getEventType(String eventTypeId) {
		try{
			if(eventypemap.size() == 0){
				populateEventTypeCache();
			}
			String eventTypeDisc = (String)eventypemap.get(eventTypeId);
			return eventTypeDisc;	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Loads every AM_EVENTTYPE row into eventypemap, but only when the map is empty.
	 */
	private static void populateEventTypeCache(){

		ResultSet rs = null;
		try{
			if(eventypemap.size() == 0){
				rs = AMConnectionPool.executeQueryStmt("select EVENTTYPE,DESCRIPTION from AM_EVENTTYPE");
				while(rs.next()) {
					String type = rs.getString("EVENTTYPE");
					String tempDescription = rs.getString("DESCRIPTION");
					eventypemap.put(type, tempDescription);
				}
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	/**
	 * Doubles single quotes for use inside an SQL string literal: a'b gives a''b. null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static ArrayList getEventRuleDetails(String ruleId){
		return AMAttributesCache.getEventLogRuleDetails(ruleId);
	}
	public static ArrayList getWindowsClusterRules(int clusterResId){
		return AMAttributesCache.getWindowsClusterRules(clusterResId);
	}


	/**
	 * Returns resource type → list of EventLogRuleMatched attribute ids (as text) for the given
	 * types. The types are joined as 'A','B' with their quotes doubled; an empty list gives an
	 * empty map.
	 */
	public static HashMap getEventLogAttrListForResourceType(ArrayList resourceTypes) {
		ResultSet rs = null;
		HashMap typeVsAttr = new HashMap();
		try {
			if(resourceTypes.size() > 0) {
				StringBuilder typeList = new StringBuilder();
				for(int i=0; i<resourceTypes.size(); i++) {
					if(i > 0) {
						typeList.append("','");
					}
					typeList.append(quoteLiteral(String.valueOf(resourceTypes.get(i))));
				}
				String types = typeList.toString();
				rs = AMConnectionPool.executeQueryStmt(
						"select ATTRIBUTEID,RESOURCETYPE from AM_Attributes where RESOURCETYPE in ('" + types + "') and ATTRIBUTE='EventLogRuleMatched'");	
				while(rs.next()) {
					String type = rs.getString("RESOURCETYPE");
					String attrId = String.valueOf(rs.getInt("ATTRIBUTEID"));
					ArrayList attrList = null;
					if(typeVsAttr.containsKey(type)){
						attrList = (ArrayList)typeVsAttr.get(type);
					}
					else {
						attrList = new ArrayList();
						typeVsAttr.put(type, attrList);
					}
					attrList.add(attrId);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return typeVsAttr;
	}

	/**
	 * Works through each server, grouped by type, and each rule attribute of that type. It deletes
	 * the alerts of entity "resourceid_attributeid", and deletes the server's collected events
	 * unless its type is "Windows Cluster". It then re-runs RCA on the type's health attribute at
	 * the current time. Errors are printed.
	 */
	public static void deleteEventLogAlertForResourceId(String[] servers) {
		try {
			AMLog.info("EventLogUtil : Deleting the Eventlog alert for Servers ids "+ Arrays.toString(servers));
			HashMap<String,ArrayList<String>> typeVsResrcId = getResourcetypeSelcted(servers);
			Set set = typeVsResrcId.keySet();
			set.toString();
			ArrayList resourceTypeKeys = new ArrayList(typeVsResrcId.keySet());
			HashMap typeVsAttrIds = getEventLogAttrListForResourceType(resourceTypeKeys);
			for (Iterator type = typeVsResrcId.keySet().iterator(); type.hasNext();) {
				String resrcType = (String)type.next();
				ArrayList resourceIds = (ArrayList)typeVsResrcId.get(resrcType);
				ArrayList attrIds = (ArrayList)typeVsAttrIds.get(resrcType);
				for(int i=0;i<resourceIds.size();i++) {
					String resourceId = (String)resourceIds.get(i);
					for(int j=0;j<attrIds.size(); j++) {
						String attributeid = (String)attrIds.get(j);
						FaultUtil.deleteAlertsForEntity(resourceId+"_"+attributeid);
						// Event monitor data is kept for Windows Cluster resources
						if(!"Windows Cluster".equals(resrcType)){
							AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGMONITORDATA where RESOURCEID="+Integer.parseInt(resourceId.trim()));
						}
						String healthAttrId = AMAttributesCache.getHealthId(resrcType);
						new AMRCAnalyser().applyRCA(Integer.parseInt(resourceId), Integer.parseInt(healthAttrId), System.currentTimeMillis());
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Processes one poll for a resource. matchedruleprops holds [0] log file → rule detail lists,
	 * [1] rule id → configured match count, [2] the last and [3] the current collection time.
	 * 24-hour rules are checked first. Each event row (a String[]) of a configured log file is
	 * then compared with that file's rules, and matched rows are batched into
	 * AM_EVENTLOGMONITORDATA. Files without events are checked for closed windows, and
	 * applyThresholdForEventLogs raises or clears alarms.
	 */
	public void matchEventLogs(List eventLogs, ArrayList matchedruleprops, int resourceid, long dcStartTime, String osType) {
		PreparedStatement ps1 = null;
		Hashtable<String, Integer> rulecount = new Hashtable<String, Integer>();
		Hashtable<String, StringBuffer> rcaMessages = new Hashtable<String, StringBuffer>(); 
		Object checkMatchedRule = new ArrayList();
		Hashtable rcaRulesAlert = new Hashtable();
		HashMap<String, ArrayList> mappedRules = (HashMap)matchedruleprops.get(0);
		HashMap<String, Integer> configuredrulecounts = (HashMap<String, Integer>)matchedruleprops.get(1);
		HashMap checkForEvents = new HashMap();
		checkForEvents.put("lastDCTime", matchedruleprops.get(2));						//lastDCTime
		checkForEvents.put("currentDCTime", matchedruleprops.get(3));					//currentDCTime
		
		// Runs before matching, so a 24-hour rule past its day can put itself into rca_rules for
		// this poll.
		insertLogResourceStatusAndTriggerAlarmFor24Hrs(resourceid, mappedRules, dcStartTime, checkForEvents);
		
		try {
			ArrayList logFiles = new ArrayList();
			Iterator iterator = mappedRules.keySet().iterator();
			while(iterator.hasNext()){
				logFiles.add(iterator.next());
			}
			if (eventLogs != null && eventLogs.size() > 0) { //no i18n
				// Twelve placeholders in AM_EVENTLOGMONITORDATA column order, filled by
				// addEventToBatch.
				ps1=AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGMONITORDATA values ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)"); 
				if(ps1==null){
					AMLog.debug("Prepared Statement is null"); //No I18N
				}
				Iterator eventsitr = eventLogs.iterator();
				while (eventsitr.hasNext()) {
					String eventdetail[] = (String[])eventsitr.next();

					// The event's log file is lower-cased and trimmed before it is looked up in
					// mappedRules.
					String logfilename = (eventdetail[0].toLowerCase().trim());
					
					// Files that produced an event are removed, so logFiles ends up holding the
					// configured files that had none this poll.
					if(logFiles.contains(logfilename)){
						logFiles.remove(logfilename);
					}
					if(mappedRules.containsKey(logfilename)){
						ArrayList rules = mappedRules.get(logfilename);
						// When exclusion is on, DBUtil.checkandExclude can drop an event before it
						// is compared.
						if(DBUtil.ExcludeEvents){
							boolean toexclude = DBUtil.checkandExclude(eventdetail);
							if(!toexclude){
								compareEventwithLogrules(eventdetail, rules, rulecount,ps1,resourceid,dcStartTime,rcaMessages,configuredrulecounts,checkForEvents);
							}
						}else{
							compareEventwithLogrules(eventdetail, rules, rulecount,ps1,resourceid,dcStartTime,rcaMessages,configuredrulecounts,checkForEvents);
						}
					}
				}
				// compareEventwithLogrules adds an entry, even a zero count, for every rule it
				// compares, so the batch runs whenever any event reached a rule.
				if (rulecount.size() > 0) {
					try {
						if(ps1!=null){
							ps1.executeBatch();
							ps1.clearBatch();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(logFiles.size() > 0){
				getLogRulestoAlert(resourceid,logFiles,mappedRules,checkForEvents);
			}
			
			// Rules whose window passed without a match, and 24-hour rules past a day, get count 1
			// and a "does not match" message that replaces any collected one.
			// applyThresholdForEventLogs then compares that count with the configured one.
			if(checkForEvents.containsKey("rca_rules")){
				HashMap ruleDetails = (HashMap)checkForEvents.get("rca_rules");
				Iterator it = ruleDetails.keySet().iterator();
				while (it.hasNext()) {
					String ruleid = (String)it.next();
					ArrayList eachruleDetail = (ArrayList)ruleDetails.get(ruleid);
					rulecount.put(ruleid,1);
					StringBuffer rcaMessage = new StringBuffer(); 
					String logRuleId =(String)eachruleDetail.get(7);
					String rulename =(String)eachruleDetail.get(8);
					// eventTime is set only by the 24-hour check; the message then names the
					// period from the stored time to this poll's start.
					if(checkForEvents.containsKey("eventTime")){
						long updatedTime = (Long)checkForEvents.get("eventTime");
						SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
						Date updatedtimeinDate = new Date(updatedTime);
						Date dcTimeinDate = new Date(dcStartTime);
						rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[] {FormatUtil.getString(rulename)})+" From ==>"+updatedtimeinDate +" To ==>"+dcTimeinDate);
					}else{
						rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[] {FormatUtil.getString(rulename)}));
					}
					rcaMessages.put(logRuleId, rcaMessage);
				}
			}
			
			applyThresholdForEventLogs(rcaMessages, rulecount, resourceid, matchedruleprops, dcStartTime);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(ps1!=null){
				try{
					ps1.close();
				}catch (Exception e) {
				}
						
			}
		}
	}

	/**
	 * Compares one event with each rule of its log file. Rule detail indexes: 1–6 filters, 7 rule
	 * id, 8 name, 9 alarm status, 11 clear event id, 12 threshold profile, 15 regex flag, 16 match
	 * mode, 17–18 window times, 19–21 clear filters, 22 time frame. Mode "0" tracks whether an
	 * event arrives inside a time window. Other modes count matches, queue RCA text and batch the
	 * event. An event that does not match a rule can still be that rule's clear event.
	 */
	public void compareEventwithLogrules(String eventdetail[], ArrayList logRules,
			Hashtable<String, Integer> rulecount,PreparedStatement ps,int resourceid,long collectiontime,Hashtable<String, StringBuffer> ruleRCAMessages,HashMap<String, Integer> configuredrulecounts,HashMap checkForEvents) {
		boolean ismatched = false;
		ResultSet rs=null;
		try{
		Iterator rulesitr = logRules.iterator();
		int ruleididx = 0;
		HashMap<String,Pattern> ruleIdPatternMap = new HashMap<String,Pattern>();
		
		while (rulesitr.hasNext()) {
			ruleididx++;
			ArrayList eachruleDetail = (ArrayList) rulesitr.next();
			String ruleid = (String) eachruleDetail.get(7);
			// Only checks that index 10 is numeric; a bad value throws to the catch and ends the
			// comparison for this event.
			Integer.parseInt((String) eachruleDetail.get(10));
			String matchRules = String.valueOf(eachruleDetail.get(16));
			int timeFrame =  Integer.parseInt((String)eachruleDetail.get(22));
			// The first time a rule is seen, it gets count 0 in rulecount.
			Integer matchrulecount = 0;
			if(rulecount.containsKey(ruleid))
			{				
				matchrulecount = rulecount.get(ruleid);
			}
			else
			{
				rulecount.put(ruleid,matchrulecount);
			}
			boolean isClusterRule = isClusterRule(eachruleDetail);
			int clusterResId = -1;
			ismatched = false;
			Time log_StartTime=(Time)eachruleDetail.get(17);
			Time log_EndTime=(Time)eachruleDetail.get(18);
			checkForEvents.put("log_StartTime",log_StartTime);
			checkForEvents.put("log_EndTime",log_EndTime);
			long currentTime=(Long)checkForEvents.get("currentDCTime");
			String matchStatus=(String)checkForEvents.get(ruleid);
			// Match mode "0": the rule watches whether any matching event arrives, and a missing
			// one ends up in rca_rules.
			if("0".equals(matchRules))
			{
				// Rolling 24-hour mode: every match records the poll time in
				// AM_EVENTLOGRESOURCESTATUS.
				if(LAST24HOURSENABLE == timeFrame) {
					ismatched = checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
					if(ismatched){
						insertRuleMatched(resourceid,timeFrame,Integer.valueOf(ruleid),currentTime);
					}
				} else if(!"true".equals(matchStatus) && matchEventsTime(checkForEvents, false) && !isRuleAlreadyMatched(resourceid, Integer.valueOf(ruleid))) {
					ismatched = checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
					// end of the rule's time window on the current day
					Calendar rule_EndTime=Calendar.getInstance();
					rule_EndTime.set(Calendar.HOUR_OF_DAY, log_EndTime.getHours());
					rule_EndTime.set(Calendar.MINUTE, log_EndTime.getMinutes());
					rule_EndTime.set(Calendar.SECOND, log_EndTime.getSeconds());
					Calendar presentTime=Calendar.getInstance();
					presentTime.setTimeInMillis(currentTime);
					if(ismatched){
						checkForEvents.put(ruleid, "true"); 
						// A match before the window end records the resource status row.
						if(presentTime.getTime().before(rule_EndTime.getTime())){
							insertRuleMatched(resourceid,timeFrame,Integer.valueOf(ruleid),currentTime);
						}
						// A match takes the rule off the not-matched list gathered earlier in this
						// poll.
						if(checkForEvents.containsKey("rca_rules")){
							HashMap criticalRules = (HashMap)checkForEvents.get("rca_rules");
							criticalRules.remove(ruleid);
						}
					} else {
						// A status row from an earlier poll also counts as matched for the rest of
						// this poll.
						boolean eventGenerated = hasEventGenerated(resourceid, Integer.valueOf(ruleid));
						if(eventGenerated){
							checkForEvents.put(ruleid, "true");
						}
						// Once the window end has passed, any status row is deleted so the next
						// day starts clean, and the rule is put into rca_rules unless it is
						// already there.
						if(presentTime.getTime().after(rule_EndTime.getTime())){
							if(eventGenerated){
								try {
									AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+ " and RULEID ="+ruleid);
								} catch (Exception ex) {
										ex.printStackTrace();
								}
							}
							if(checkForEvents.containsKey("rca_rules")){
								HashMap criticalRules = (HashMap)checkForEvents.get("rca_rules");
								if(!criticalRules.containsKey(ruleid))
									criticalRules.put(ruleid, eachruleDetail);
							}
							else {
								HashMap doesNotMatchRules = new HashMap();
								doesNotMatchRules.put(ruleid, eachruleDetail);
								checkForEvents.put("rca_rules", doesNotMatchRules);
							}
						}
					}
				}
			} else {
			// Other modes: each match raises the count, and a non-cluster rule also adds RCA text
			// and batches the event with cluster id -1.
			ismatched = checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
			
			
			if(ismatched) {
				if(!isClusterRule) {
					matchrulecount = matchrulecount +1;
					rulecount.put(ruleid,matchrulecount);	
					formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
					addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
				} else {
					// Cluster rule: on the cluster resource itself the match is counted with RCA
					// text; on another resource the event is only batched, tagged with the cluster
					// id.
					clusterResId = getClusterResourceId(eachruleDetail);
					if(clusterResId == resourceid) {
						matchrulecount = matchrulecount +1;
						rulecount.put(ruleid,matchrulecount);	
						formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
					} else {
						addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
					}
				}	
			}
		    }
			
			// The event may still clear the rule when its id and the clear filters match
			// (checkClearEventRuleMatched).
			if(!ismatched){
				String hostEventId=eventdetail[1];
				String checkclearid=(String)eachruleDetail.get(11);				
				String checkcleareventsource=eachruleDetail.get(19)!=null?(String)(eachruleDetail.get(19)):"";
				String checkcleareventcategory=eachruleDetail.get(20)!=null?(String)(eachruleDetail.get(20)):"";
				String checkcleareventusername=eachruleDetail.get(21)!=null?(String)(eachruleDetail.get(21)):"";				
				boolean isclearEvent=checkClearEventRuleMatched(eventdetail,checkcleareventsource,checkcleareventcategory,checkcleareventusername,checkclearid);
				if(isclearEvent) {
					// For a cluster rule, the clear event is only batched, tagged with the cluster
					// id, and no clear is applied.
					if(isClusterRule && clusterResId!=resourceid)
					{
						clusterResId = getClusterResourceId(eachruleDetail);
						addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
						continue;
					}
					int attributeid = -1;
					String resourcetype = DBUtil.getResourceType(String.valueOf(resourceid));
					// Finds the rule attribute for this resource's type; -1 is used when there is
					// none.
					rs=AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE='"+resourcetype+ "' and AM_EVENTLOGATTRIBUTEMAPPING.ruleid="+ruleid+" and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID");  
					if(rs.next()){
						attributeid = rs.getInt("ATTRIBUTEID");
					}
					AMConnectionPool.closeStatement(rs);
					AMThresholdApplier app = new AMThresholdApplier();
					// Pending matches for the rule in this poll: when their count is above the
					// configured one, the alarm is raised first with the rule status. The pending
					// text and count are then dropped, so the clear below is the last state
					// applied.
					if(ruleRCAMessages.containsKey(ruleid)){
						if(matchrulecount > configuredrulecounts.get(ruleid) )
						{						
							StringBuffer rcamessage = ruleRCAMessages.get(ruleid);
							int rulestatus =  Integer.parseInt((String) eachruleDetail.get(9));
							app.applyThreshold(resourceid, attributeid, rulestatus, collectiontime, rcamessage.toString());	
						}
						ruleRCAMessages.remove(ruleid);
						rulecount.remove(ruleid);
					}
					String cleareventmsg=getClearEventIDMessage(checkclearid,checkcleareventsource,checkcleareventcategory,checkcleareventusername);
					// Status 5 is applied with a message naming the matched clear fields and the
					// rule name.
					app.applyThreshold(resourceid, attributeid, 5L, collectiontime, FormatUtil.getString("am.eventlog.clearevent.matched",new String[]{cleareventmsg,(String)eachruleDetail.get(8)}));										
					
				}
			}
			ismatched=false;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	finally
	{	
		AMConnectionPool.closeStatement(rs);
	}
}

	/**
	 * Joins localized parts for the clear id (left out when "" or "-1"), source, category and user
	 * with " , ". When any part exists, it prefixes the "matched with" text; with none the result
	 * is "".
	 */
	private  String getClearEventIDMessage(String checkclearid,String checkcleareventsource,String checkcleareventcategory,String checkcleareventusername)
	{
		String 	cleareventmsg="";
		StringBuffer clearEventMsg = new StringBuffer();
		if(!"".equals(checkclearid)&& !"-1".equals(checkclearid) )
		{
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.id.matched",new String[]{checkclearid}));
		}
		if(!"".equals(checkcleareventsource))
		{
			if(clearEventMsg.length() > 0) {
				clearEventMsg.append(" , ");
			}
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.source.matched",new String[]{checkcleareventsource}));
		}
		if(!"".equals(checkcleareventcategory))
		{
			if(clearEventMsg.length() > 0) {
				clearEventMsg.append(" , ");
			}
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.category.matched",new String[]{checkcleareventcategory}));
		}
		if(!"".equals(checkcleareventusername))
		{
			if(clearEventMsg.length() > 0) {
				clearEventMsg.append(" , ");
			}
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.username.matched",new String[]{checkcleareventusername}));
		}
		cleareventmsg=clearEventMsg.toString();
		if(clearEventMsg.length() > 0) {
			cleareventmsg = FormatUtil.getString("am.eventlog.clearevent.matched.with") +clearEventMsg;
		}
		return cleareventmsg;
	}
	/**
	 * True only when the rule has a clear id ("" or "-1" mean none) equal to the event id ignoring
	 * case, and each set clear filter equals the event's source, category or user ignoring case.
	 * Apostrophes in the event user become backslashes before the comparison. An exception gives
	 * false.
	 */
	private boolean checkClearEventRuleMatched(String eventdetail[],String checkcleareventsource,String checkcleareventcategory,String checkcleareventusername,String checkhostEventId)
	{		
		try
		{
			String hostEventId=eventdetail[1];
			String hostEventSource=eventdetail[2];
			String hostEventCategory=eventdetail[3];	
			String hostEventUsername=eventdetail[4];
			if("".equals(checkhostEventId) || "-1".equals(checkhostEventId))
			{
				return false;
			}
			if(!hostEventId.equalsIgnoreCase(checkhostEventId)){
				return false;
			}
			if(!"".equals(checkcleareventsource) && !hostEventSource.equalsIgnoreCase(checkcleareventsource)){
				return false;
			}
			if(!"".equals(checkcleareventcategory) && !hostEventCategory.equalsIgnoreCase(checkcleareventcategory)){
				return false;
			}
			if("".equals(checkcleareventusername))
			{
				return true;
			}
			hostEventUsername=hostEventUsername.replace("'", "\\");
			if(hostEventUsername.equalsIgnoreCase(checkcleareventusername))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			
		return false;
	}

	/**
	 * Adds one HTML event block to the rule's message, creating the message on the first match.
	 * For mode "0" the message starts with the plain "does not match" text; otherwise it starts
	 * with a header holding the rule name and a table of the rule's filters, with unset ones shown
	 * as "any". Each block holds the source, log file, event id and message, HTML-escaped, plus
	 * the formatted generated time.
	 */
	public void formAndAddRCAMessage(String eventdetail[],Hashtable<String, StringBuffer> ruleRCAMessages,ArrayList eachruleDetail) {
		try {
			long timeinLong = 0;
		 	String ruleid = (String) eachruleDetail.get(7);
			String rulename =(String) eachruleDetail.get(8);
			String matchRules = (String)eachruleDetail.get(16);
		 	String hosteventgeneratedtime = eventdetail[6];
		 	timeinLong = getHostEventGeneratedTimeInLong (hosteventgeneratedtime);
			StringBuffer rcaMessage = null;
			if(ruleRCAMessages.containsKey(ruleid)) {
				rcaMessage = ruleRCAMessages.get(ruleid);
			}
			else {				
				rcaMessage = new StringBuffer(); 
				if("0".equals(matchRules)){
				rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[] {FormatUtil.getString(rulename)}));
				}else{
				String RuleDetails = "<table class=\"eventrule\"><tbody><tr><td>"+ FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{escapeHtml(FormatUtil.getString(eventdetail[0])),escapeHtml(FormatUtil.getString(eventdetail[0])),anyIfUnset(eachruleDetail.get(1)),anyIfUnset(eachruleDetail.get(2)),anyIfUnset(eachruleDetail.get(3)),anyIfUnset(eachruleDetail.get(4)),anyIfUnset(eachruleDetail.get(6))}) + "</td></tr></tbody></table><br>";
				rcaMessage.append("<table class=\"eventsheader\"" + "><tbody><tr><td>")
				.append(FormatUtil.getString("am.eventlog.rca.message.txthtml",new String[] {FormatUtil.getString(rulename)})).append("</td></tr></tbody></table>");
				rcaMessage.append(RuleDetails) ;
				}
				ruleRCAMessages.put(ruleid,rcaMessage);
			}			
			rcaMessage.append("<table class=\"eventcontent\"" + "><tbody><tr><td>")
			.append( FormatUtil.getString("am.eventlog.rca.details.txt",new String[]{escapeHtml(eventdetail[2]), escapeHtml(eventdetail[0]),escapeHtml(eventdetail[1]) , escapeHtml(eventdetail[7]), FormatUtil.formatDT(String.valueOf(timeinLong))}))
			.append("</td></tr></tbody></table>").append("<br>");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/** A rule field left as -1 (unrestricted) is shown as the "any" text. */
	public static String anyIfUnset(Object value) {
		// Any other value is cast to String and returned as is; null stays null.
		return "-1".equals(value) ? FormatUtil.getString("am.eventlog.rca.any.txt") : (String) value;
	}

	/**
	 * null is returned as null. Only these five characters change, e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true when the event meets every set filter of the rule, with "-1" meaning any. Rows
	 * with fewer than eight fields are written to the audit log and rejected. Id, source, category
	 * and user are compared ignoring case, with apostrophes in the event user turned into
	 * backslashes.
	 */
	public boolean checkEventWithRule(String eventdetail[],ArrayList eachruleDetail,HashMap<String,Pattern> ruleidPatternMap) {
		try {
			if(eventdetail!=null && eventdetail.length<8){
				StringBuffer sbf = new StringBuffer();
				for(int i =0; i<eventdetail.length; i++){
					sbf.append(eventdetail[i]+",");
				}
				if(sbf!=null && sbf.length() > 0){
					AMLog.audit(sbf.substring(0, sbf.length() - 1));
				}
				return false;
			}
			final String hostLogFile=eventdetail[0];
			 final String hostEventId=eventdetail[1];
			 final String hostSource=eventdetail[2];
			 final String hostCategory=eventdetail[3];
			 String hostUser=eventdetail[4];
			 final String hostEventType=eventdetail[5];
		 	 final String hosteventgeneratedtime=eventdetail[6];
			 final String hostMessage=eventdetail[7];
			 final String checkEventId=(String)eachruleDetail.get(1);
			 final String checkSource=(String)eachruleDetail.get(2);
			 final String checkCategory=(String)eachruleDetail.get(3);
			 String checkUser=(String)eachruleDetail.get(4);
			 final String checkEventType=(String)eachruleDetail.get(5);
			 final String checkMessage=(String)eachruleDetail.get(6);
			 final String ruleid=(String)eachruleDetail.get(7);
			 final String rulename=(String)eachruleDetail.get(8);
			 final String rulestatus=(String)eachruleDetail.get(9);
			 final String isMsgRegex = (String) eachruleDetail.get(15);

		 	if(!checkEventId.equals("-1") && !hostEventId.equalsIgnoreCase(checkEventId)){
				return false;
			}
			if(!checkSource.equals("-1") && !hostSource.equalsIgnoreCase(checkSource)){
				return false;
			}
			if(!checkCategory.equals("-1") && !hostCategory.equalsIgnoreCase(checkCategory)){
				return false;
			}
			if(!checkUser.equals("-1")){
				hostUser=hostUser.replace("'", "\\");
				if(!hostUser.equalsIgnoreCase(checkUser)){
					return false;
				}
			}
			// Regex flag "0" runs a plain substring test ignoring case. Flag "1" requires the
			// rule's pattern, compiled once per rule id in ruleidPatternMap, to be found in the
			// lower-cased message. Any other flag skips the message test.
			if(!checkMessage.equals("-1")){
				if("0".equalsIgnoreCase(isMsgRegex)){
					if(hostMessage.toLowerCase().indexOf(checkMessage.toLowerCase())==-1){
						return false;
					}
				}	
				if (hostMessage != null  && "1".equalsIgnoreCase(isMsgRegex)) {
					
					Pattern p=null;
					if(ruleidPatternMap.containsKey(ruleid)){
						p = ruleidPatternMap.get(ruleid);
					}else{
						 p = Pattern.compile(checkMessage);
						ruleidPatternMap.put(ruleid, p);
					}
					Matcher m = p.matcher(hostMessage.toLowerCase());
					if (!m.find()) {
						return false;
					}
				}
			}
			// Event type "-1" or "0" matches any event. A comma list matches when the event type
			// contains any entry: rule "1,2" with event "2" fails on "1" and succeeds on "2". A
			// single value must be contained in the event type.
			if(checkEventType.equals("-1") || checkEventType.equals("0")){
				return true;
			}else if(checkEventType.contains(",")){
				String[] eventType = checkEventType.split(",");
				int size = eventType.length;
				for(int i=0;i<size;i++){
					if(hostEventType.indexOf(eventType[i])== -1){
						if(i==size-1)
						return false;
					}
					else
						return true;
				}
				return true;
			}else{
				if(hostEventType.indexOf(checkEventType)!=-1){
					return true;
				}
			}
			return false;
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}	
	
	
	
	/**
	 * True when the list has the Properties element at index 23 and its isClusterRule is "true" in
	 * any case; shorter lists are not cluster rules.
	 */
	public boolean isClusterRule(ArrayList matchedRuleDetails) {
		int size = matchedRuleDetails.size();
		boolean isClusterRule= false;
		if(size > ruleDetailSize){
			Properties additionalProps = (Properties)matchedRuleDetails.get(ruleDetailSize);
			isClusterRule = Boolean.valueOf(additionalProps.getProperty("isClusterRule"));
		}
		return isClusterRule;
	}
	/**
	 * Reads clusterResourceId from the same Properties; -1 when the list is short or the value is
	 * missing or not numeric.
	 */
	public int getClusterResourceId(ArrayList eachruleDetail) {
		int size = eachruleDetail.size();
		int clusterResId = -1;
		try{
			if(size > ruleDetailSize){
				Properties additionalProps = (Properties)eachruleDetail.get(ruleDetailSize);
				clusterResId = Integer.parseInt(additionalProps.getProperty("clusterResourceId"));
			}
		}catch(Exception e){
		}
		return clusterResId;
	}
	/**
	 * Binds one AM_EVENTLOGMONITORDATA row in column order: resource, rule, event id, source,
	 * category, user, event type (as int), message, log file, collection time, generated time,
	 * cluster id. A null statement adds nothing; any error is logged and the row is not added.
	 */
	public void addEventToBatch(String []eventdetail, int resourceid, String ruleid ,long collectiontime, int clusterResId,PreparedStatement ps){
		try{
			long timeinLong =  0; 
			String hosteventgeneratedtime=eventdetail[6];
			timeinLong = getHostEventGeneratedTimeInLong(hosteventgeneratedtime);
			if(ps != null)
			{
				ps.setInt(1,resourceid);
				ps.setInt(2,Integer.parseInt(ruleid));
				ps.setString(3,eventdetail[1]);
				ps.setString(4, eventdetail[2]);
				ps.setString(5, eventdetail[3]);
				ps.setString(6, eventdetail[4]);
				ps.setInt(7, Integer.parseInt(eventdetail[5]));
				ps.setString(8, eventdetail[7]);
				ps.setString(9, eventdetail[0]);
				ps.setLong(10, collectiontime);
				ps.setLong(11, timeinLong);
				ps.setInt(12, clusterResId);
				ps.addBatch();
			}
		}catch(Exception ex){
			AMLog.info("EventlogUtil : Exception while adding event to SQL batch",ex);
		}
	}
	/**
	 * Parses "MM/dd/yyyy HH:mm:ss" in the default time zone. parse with a ParsePosition returns
	 * null instead of throwing, so getTime throws for unparseable text and the catch falls back to
	 * the current time.
	 */
	public long getHostEventGeneratedTimeInLong(String eventGenTime){
		long timeinLong=0;
		String hosteventgeneratedtime = eventGenTime;
		try{
			SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);  
			Date tempTime = formatter.parse(hosteventgeneratedtime, pos);
			timeinLong = tempTime.getTime();
		}
		catch(Exception ex){
			AMLog.audit("hosteventgeneratedtime error while parsing"+hosteventgeneratedtime);
			timeinLong=System.currentTimeMillis();
		}
		return timeinLong;
	}
	/**
	 * For every rule of every log file, finds the rule attribute for the resource's type. A count
	 * at or above the configured one raises the rule status with the linked RCA message;
	 * otherwise, rules whose index 14 is not "1" are cleared with status 5. Either change is
	 * applied only when updateAndCheckIfPollsMatched returns true for the configured poll count.
	 */
	public void applyThresholdForEventLogs(Hashtable<String,StringBuffer> rcaMessages,Hashtable<String,Integer> rulecount,int resourceid,ArrayList matchedruleprops, long dcStarttime){
		ResultSet rs = null;
		try{
			HashMap<String,ArrayList> mappedRules =(HashMap) matchedruleprops.get(0);
			HashMap<String,Integer> configuredrulecounts =(HashMap) matchedruleprops.get(1);
			Set<String> logfiletpyes=mappedRules.keySet();
			Iterator<String> logfileitr=logfiletpyes.iterator();
			while(logfileitr.hasNext()){
				String logfilename=logfileitr.next();
				ArrayList logrules=mappedRules.get(logfilename);
				if((logrules!=null) && (logrules.size()>0)){
					for(int i=0;i<logrules.size();i++){

						ArrayList eventlogdetials= (ArrayList)logrules.get(i);
						String ruleid=(String)eventlogdetials.get(7);
						String rulename= (String)eventlogdetials.get(8);

						String resourcetype=DBUtil.getResourceType(String.valueOf(resourceid));

						rs = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING"+//NO I18N 
								"  where AM_ATTRIBUTES.RESOURCETYPE='"+resourcetype+"' and AM_EVENTLOGATTRIBUTEMAPPING.ruleid="+ruleid+//No I18N
								" and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID");//No I18N


						if(rs.next()){
							int attributeid=rs.getInt("ATTRIBUTEID");//No I18N
							int rulestatus=Integer.parseInt((String)eventlogdetials.get(9));
							AMThresholdApplier app=new AMThresholdApplier();
							if(rulecount.containsKey(ruleid) && (rulecount.get(ruleid).intValue()>=configuredrulecounts.get(ruleid).intValue()) ){// action has to be done because of event is found
								if(rcaMessages.get(ruleid)==null){
									AMLog.debug("EventLog :logRule id matched but the RCAMessages is null"+ruleid);//No I18N
								}else{
									String rcaMessage= rcaMessages.get(ruleid).toString();
									String resourceidEventLogRule=resourceid+"_"+ruleid;//No I18N

									// The RCA text gets a link built by
									// GenURLForHTML.genURLforEventLog, with "resourceid_ruleid" as
									// the id.
									rcaMessage=FormatUtil.getString("am.eventlog.rca.matched.txt.msg",new String[]{rulename}) +" "+GenURLForHTML.genURLforEventLog(new StringBuilder(rcaMessage),resourceidEventLogRule,"EventLogs",resourceidEventLogRule+"_","eventlog");//no I18N
									int currentStatus=Integer.parseInt((String)eventlogdetials.get(9));

									// Poll count for the rule's current status, taken from its
									// threshold profile.
									int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials,currentStatus);
									boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, rulestatus, pollsAllowed,resourcetype,dcStarttime);
									if(applythrshold){

										app.applyThreshold(resourceid, attributeid, rulestatus,dcStarttime, rcaMessage);
									}
								}
							}else{ // no event generated 
								//Clear alarm needs to apply only if loganywhere is selected
								if(!"1".equals((String)eventlogdetials.get(14))){
									String RuleDetails=FormatUtil.getString("am.eventlog.rca.ruledetails.txt", new String[]{
											FormatUtil.getString(logfilename),FormatUtil.getString(logfilename),anyIfUnset(eventlogdetials.get(1)),
											anyIfUnset(eventlogdetials.get(2)),anyIfUnset(eventlogdetials.get(3)),anyIfUnset(eventlogdetials.get(4)),anyIfUnset(eventlogdetials.get(6))
									});

									int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials,5);
									boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, 5, pollsAllowed,resourcetype,dcStarttime);
									if(applythrshold){
										app.applyThreshold(resourceid, attributeid, 5L,dcStarttime, FormatUtil.getString("am.eventlog.rca.noevent.txt",new String[]{FormatUtil.getString(rulename),RuleDetails}));//NO I18N	           	      
									}
								}
							}

						}else{
							AMLog.debug("EventLog :EventID for the matched event is missing for resourcetype  "+resourcetype+ " and ruleid  "+ruleid +"   resourceid    "+resourceid);//NO I18N 
						}
						rs.close();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();


		}finally{

			AMConnectionPool.closeStatement(rs);


		}
	}


	/**
	 * Polls to retry for a status, read from the cached profile whose id is at index 12: status 1
	 * reads CRITICAL_POLLSTOTRY, 5 reads CLEAR_POLLSTOTRY, and 4 reads WARNING_POLLSTOTRY. Status
	 * 4 with WARNING_POLLSTOTRY "3" gives 3. Anything else, a negative id, a missing profile or an
	 * error gives 1.
	 */
	public int getPollsRetryConfigured(int attributeID,ArrayList ruledetails,int currentStatus){
          int retries=1;
          try{
          //get threshold ID from rulelist
          String thresholdid=(String)ruledetails.get(12);
          if(Integer.parseInt(thresholdid)>-1)
          {

        	  HashMap<String,String> thresholdInfo=AMCacheHandler.getThresholdProfile(thresholdid);
        	  
        	  if(thresholdInfo!=null){
        		  if((currentStatus==1) && (thresholdInfo.get("CRITICAL_POLLSTOTRY")!=null )){
        			  retries=Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
        			  
        		  }else if((currentStatus==5) && (thresholdInfo.get("CLEAR_POLLSTOTRY")!=null) ){
        			  retries=Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
        		  }else if((currentStatus==4) && (thresholdInfo.get("WARNING_POLLSTOTRY")!=null) ){
        			  retries=Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
        		  }
        	  }else{
        		  AMLog.debug("EventLog:Threshold profile for EventLog is not cached properly:");
        	  }
          }
              }catch(Exception e){
            	  e.printStackTrace();
              }
                                   
          return retries;
          
	}
	/**
	 * For log files with no events this poll, settles each mode "0" rule whose window end passed
	 * since the last poll. A status row means the rule matched earlier, so the row is deleted;
	 * otherwise the rule joins rca_rules.
	 */
	private static void getLogRulestoAlert(int resourceid,ArrayList logFiles,HashMap<String,ArrayList> mappedRules,HashMap checkForEvents) {
		try{
			for(int i =0;i<logFiles.size();i++){
				String fileName =(String)logFiles.get(i);
				ArrayList rules = mappedRules.get(fileName);
				for(int j=0;j<rules.size();j++){
					ArrayList eachruleDetail = (ArrayList)rules.get(j);
					String ruleid = (String)eachruleDetail.get(7);
					String matchRules =String.valueOf(eachruleDetail.get(16));
					if("0".equals(matchRules)){
						Time log_StartTime = (Time) eachruleDetail.get(17);
						Time log_EndTime = (Time) eachruleDetail.get(18);
						checkForEvents.put("log_StartTime", log_StartTime);
						checkForEvents.put("log_EndTime", log_EndTime);
						if(matchEventsTime(checkForEvents,true)){
							if(hasEventGenerated(resourceid,Integer.valueOf(ruleid))){
								try {
									AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+" and RULEID ="+ruleid);
								}catch(Exception ex){
									ex.printStackTrace();
								}
							} else if(checkForEvents.containsKey("rca_rules")){
								HashMap criticalRules = (HashMap)checkForEvents.get("rca_rules");
								criticalRules.put(ruleid, eachruleDetail);
							}else{
								HashMap doesNotMatchRules = new HashMap();
								doesNotMatchRules.put(ruleid, eachruleDetail);
								checkForEvents.put("rca_rules", doesNotMatchRules);
							}	
						}	
					}			
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * A 24-hour rule with an existing status row has its time updated; every other case inserts a
	 * row.
	 */
	private static void insertRuleMatched(int resourceId,int timeFrame,int ruleId,Long currentTime) {
		try{
			long ifEntryExisted= getLogResourceStatus(resourceId,ruleId);
			if(ifEntryExisted != 0 && LAST24HOURSENABLE == timeFrame){
				updateLogResourceStatus(resourceId, ruleId, currentTime.longValue());
			}else{
				insertLogResourceStatus(resourceId, ruleId, currentTime.longValue());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("Exception occurred in insertRuleMatched API for ruleId ==> "+ruleId+" and resourceid =>"+resourceId);
		}
	}
	/**
	 * True only when the rule's status row exists with RULESTATUS 0.
	 */
	private static boolean isRuleAlreadyMatched(int resourceid,int ruleid){
		boolean status = false;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RULESTATUS from AM_EVENTLOGRESOURCESTATUS where RESOURCEID="+resourceid+" and RULEID = "+ruleid);
			if (rs.next()) {
				int value = rs.getInt("RULESTATUS");
				if(value == 0){
					status = true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(rs !=null){
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return status;
	}
	/**
	 * Places the rule's start and end times on the current date and tests the poll times against
	 * them. With generateAlert, the result is true when the end fell between the last and the
	 * current poll; otherwise it is true when the current poll is after the start and the last
	 * poll is before the end. A window of 09:00–17:00 with the last poll at 16:55 and the current
	 * one at 17:05 gives true both ways. Errors give false.
	 */
	private static boolean matchEventsTime(HashMap<String,String>checkForEvents,boolean generateAlert){
		boolean matchTime=false;
		try{
			Time log_StartTime = Time.valueOf(String.valueOf(checkForEvents.get("log_StartTime")));
			Time log_EndTime = Time.valueOf(String.valueOf(checkForEvents.get("log_EndTime")));
	
			Long DCTime = Long.valueOf(String.valueOf(checkForEvents.get("lastDCTime")));
			Long currentTime = Long.valueOf(String.valueOf(checkForEvents.get("currentDCTime")));
			
			Calendar presentTime = Calendar.getInstance();
			presentTime.setTimeInMillis(currentTime);
			
			Calendar lastDCTime = Calendar.getInstance();
			lastDCTime.setTimeInMillis(DCTime);
			
			Calendar rule_StartTime = Calendar.getInstance();
			rule_StartTime.set(Calendar.HOUR_OF_DAY, log_StartTime.getHours());
			rule_StartTime.set(Calendar.MINUTE, log_StartTime.getMinutes());
			rule_StartTime.set(Calendar.SECOND, log_StartTime.getSeconds());

			Calendar rule_EndTime = Calendar.getInstance();
			rule_EndTime.set(Calendar.HOUR_OF_DAY, log_EndTime.getHours());
			rule_EndTime.set(Calendar.MINUTE, log_EndTime.getMinutes());
			rule_EndTime.set(Calendar.SECOND, log_EndTime.getSeconds());
			if(generateAlert){
				if(presentTime.getTime().after(rule_EndTime.getTime()) && (lastDCTime.getTime().before(rule_EndTime.getTime()))){
					matchTime = true;
				}
			}else{
				if(presentTime.getTime().after(rule_StartTime.getTime()) && (lastDCTime.getTime().before(rule_EndTime.getTime()))){
					matchTime = true;
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return matchTime;
	}
	/**
	 * True when any status row exists for the resource and rule.
	 */
	private static boolean hasEventGenerated(int resourceid,int ruleid){
		boolean status = false;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+" and RULEID ="+ruleid);
			if (rs.next()) {
				status = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(rs != null){
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return status;
	}
	/**
	 * True for non-null text with at least one non-space character.
	 */
	private static boolean isValid(String eventAttr){
		if(eventAttr !=null && !"".equals(eventAttr.trim())){
			return true;
		}
		return false;
	}
	/**
	 * Maps each child element name of an EVENT node to the value of its first child. Text children
	 * are skipped by name, elements without children are left out, and a repeated name keeps the
	 * last value.
	 */
	private static Hashtable getEventLogRuleDetails(Node dbNode) throws Exception
	{
		Hashtable<String,String> conn = new Hashtable<String,String>();
		NodeList db=dbNode.getChildNodes();
		int len=db.getLength();
		for (int i=0;i<len;i++) {
			Node params = db.item(i);
			if(params != null && ! "#text".equals(params.getNodeName())){
				String name = params.getNodeName();
				// the value node is missing for an element without content
				Node tempNode = params.getFirstChild();
				if(tempNode != null){

				    String value = tempNode.getNodeValue();
				    conn.put(name,value);

				}
			}
		}
		return conn;
	}

	public static boolean isRuleNameExists(String ruleName) {
		return isRuleNameExists(ruleName,null);
	}

	/**
	 * True when a rule with exactly this name exists other than ruleId, when ruleId is given, so
	 * an edited rule does not clash with itself. Errors give false.
	 */
	public static boolean isRuleNameExists(String ruleName, String ruleId){
		ResultSet rs = null;
		boolean exists = false;
		try{
			// quotes are doubled so the name stays inside the SQL literal
			String safeRuleName = (ruleName == null) ? null : ruleName.replace("'", "''");
			String query = "select RULENAME from AM_GLOBALEVENTLOGRULES where RULENAME='"+safeRuleName+"'";//No I18N
			if(ruleId != null)
				query +=" AND RULEID!="+Integer.parseInt(ruleId.trim());
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				exists = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			exists = false;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return exists;
	}
	
	/**
	 * Collects every rule detail list, across all log files, whose time frame is 24.
	 */
	private List<ArrayList> get24HrsRuleList(HashMap<String,ArrayList> mappedRules){
		List<ArrayList> toRet = new ArrayList<>();
		Set<String> logfileSet = mappedRules.keySet();
		for(String logFile : logfileSet){
			ArrayList ruleList = mappedRules.get(logFile);
			for(Object ruleDetailsObj : ruleList){
				 ArrayList ruleDetails = (ArrayList)ruleDetailsObj;
				 int timeFrame = Integer.parseInt((String) ruleDetails.get(22));
				 if(timeFrame == LAST24HOURSENABLE){
					 toRet.add(ruleDetails);
				 }
			}
		}
		return toRet;
	}
	
	/**
	 * For each 24-hour rule with no status row (time 0), the poll start is stored. When the stored
	 * time is more than a day old, rca_rules is set to a map holding this rule, eventTime gets the
	 * stored time, and the row is reset to the poll start. For example, stored 1000 and poll start
	 * 86401001 (a difference of 86400001) trigger this.
	 */
	private void insertLogResourceStatusAndTriggerAlarmFor24Hrs(int resourceId,HashMap<String,ArrayList> mappedRules,long dcStartTime,HashMap checkForEvents) {
		Integer ruleId = null;
		try {
			List<ArrayList> rulesList = get24HrsRuleList(mappedRules);
			for(ArrayList rules : rulesList){
				String ruleIdStr = (String) rules.get(7);
				ruleId = Integer.parseInt(ruleIdStr);
				long generatedTime = getLogResourceStatus(resourceId, ruleId);
				if(generatedTime == 0){
					insertLogResourceStatus(resourceId,ruleId,dcStartTime);
				}else{
					long diffInTimeinMillis = dcStartTime - generatedTime;
					if(diffInTimeinMillis > MILLISECONDS24HOURS){
						HashMap doesNotMatchRules = new HashMap();
						doesNotMatchRules.put(ruleIdStr, rules);
						checkForEvents.put("rca_rules", doesNotMatchRules);
						checkForEvents.put("eventTime",generatedTime);
						updateLogResourceStatus(resourceId,ruleId,dcStartTime);
					}
				}
			}
		} catch (SQLException sq) {
			sq.printStackTrace();
			AMLog.debug("Error While inserting default entries for following rule and resourceId for resourceId : "+resourceId+" and ruleId :"+ruleId, sq);
		}
	}

	/**
	 * Adds a status row with the given time as GENERATEDTIME.
	 */
	private static void insertLogResourceStatus(int resourceId, Integer ruleId,
			long dcStartTime) throws SQLException {
		AMConnectionPool.executeUpdateStmt("INSERT INTO " + 
				"AM_EVENTLOGRESOURCESTATUS (RESOURCEID,RULEID,GENERATEDTIME) VALUES  (" + 
				resourceId + "," + ruleId + "," + dcStartTime + ")");
	}

	/**
	 * Removes the rule's status rows for every resource.
	 */
	private static void ruleDeleteWhileEdit(int ruleId) throws  SQLException {
		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_EVENTLOGRESOURCESTATUS WHERE RULEID=" + ruleId);
	}
	
	/**
	 * Moves the pair's GENERATEDTIME to the given time.
	 */
	private static void updateLogResourceStatus(int resourceId, Integer ruleId,long dcStartTime) throws SQLException{
		AMConnectionPool.executeUpdateStmt("UPDATE AM_EVENTLOGRESOURCESTATUS SET GENERATEDTIME =" + dcStartTime +
				" WHERE RULEID=" + ruleId  + " AND RESOURCEID = " + resourceId);
	}
	
	/**
	 * Returns the pair's GENERATEDTIME, or 0 when there is no row or the query fails; callers read
	 * 0 as "no row".
	 */
	private static long getLogResourceStatus(int resourceId, Integer ruleId) {
		long updatedTime = 0;
		ResultSet getResult = null;
		try{
			getResult = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_EVENTLOGRESOURCESTATUS WHERE RULEID="+ruleId+" AND RESOURCEID="+resourceId);
			if(getResult.next()){
				updatedTime = getResult.getLong("GENERATEDTIME");
			}
		} catch (SQLException sq) {
			sq.printStackTrace();
			AMLog.debug("Error While getting data from Resource Status Table for resourceId : "+resourceId+" and ruleId :"+ruleId, sq);
		}	
		finally{
			AMConnectionPool.closeResultSet(getResult);
		}

		return updatedTime;
	}
}
