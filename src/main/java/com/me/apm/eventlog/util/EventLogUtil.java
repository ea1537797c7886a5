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

/**
 * Static helpers for storing event log rule types, rules and the monitor attributes they create,
 * and for reading recent event log data.
 */
public class EventLogUtil {

    private static HashMap eventypemap = new HashMap();
    private static final int LAST24HOURSENABLE = 24;
    private static final int INSERTION = 0;
    private static final int UPDATION = 1;
    private static final int MILLISECONDS24HOURS = 86400000;
    private int ruleDetailSize = 23;

    public static int[] createRuleType(String category, String logFileName) {
        return createRuleType(category, logFileName, -1);
    }

    /**
     * Returns a two-element array of {created flag, rule type id}. It stays {0, 0} if the lookup
     * itself fails.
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
            // Rule types are keyed by DESCRIPTION, which holds the log file name. An existing row
            // is returned as {0, existing id} and category is ignored; otherwise the result is {1,
            // typeid}.
            if (!rs.next()) {
                // A typeid of -1 asks for a newly allocated id. Any other value is inserted as
                // given, subject to the admin floor below.
                if (typeid == -1) {
                    if (EnterpriseUtil.isAdminServer()) {
                        typeid = DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE");
                    } else {
                        typeid = DBQueryUtil.getIncrementedID("RULETYPE", "AM_RULETYPE", "RULETYPE < 10000");
                    }
                }
                try {
                    // On the admin server ids are kept at 10000 or above, and this also raises a
                    // caller-supplied typeid. Non-admin servers allocate only from the range below
                    // 10000.
                    if (EnterpriseUtil.isAdminServer() && typeid < 10000) {
                        typeid = 10000;
                    }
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
     * Creates one "EventLogRuleMatched" attribute per listed health attribute of TYPE 2 and maps
     * it to the rule in logprops. Returns "resourceid,healthid" pairs for the RCA mappings.
     */
    public static ArrayList<String> insertResourceGroups(String inserthealthids, HashMap<String, String> logprops) {
        ResultSet rs = null;
        ArrayList<String> rcaresids = new ArrayList<String>();
        try {
            HashMap winattrmapping = new HashMap();
            // Ids are comma-separated and are trimmed before binding, so "1, 2" binds as "1" and
            // "2".
            String[] healthids = inserthealthids.split(",");
            String[][] WINHealth = new String[healthids.length][2];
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
                    // The next attribute id is read again on every pass, so each inserted
                    // attribute gets max+1 after the previous insert.
                    rs = AMConnectionPool.executeQueryStmt(" select max(ATTRIBUTEID) from AM_ATTRIBUTES");
                    if (rs.next()) {
                        tempattributeid = rs.getInt(1);
                    }
                    tempattributeid++;
                    rs.close();
                    PreparedStatement attrps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(?,?,'EventLogRuleMatched',0,?)");
                    try {
                        attrps.setInt(1, tempattributeid);
                        attrps.setString(2, WINHealth[i][0]);
                        attrps.setString(3, "EventLog Rule : " + logprops.get("rulename"));
                        attrps.executeUpdate();
                    } finally {
                        attrps.close();
                    }
                    PreparedStatement mapps = AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) values(?,?)");
                    try {
                        mapps.setInt(1, tempattributeid);
                        mapps.setString(2, logprops.get("ruleid"));
                        mapps.executeUpdate();
                    } finally {
                        mapps.close();
                    }
                    // The parent-to-child dependency is added only when status is "1". The
                    // attribute and rule mapping rows are written regardless.
                    if ("1".equals(logprops.get("status"))) {
                        String WINquery = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(" + WINHealth[i][1] + "," + tempattributeid + ")";
                        AMConnectionPool.executeUpdateStmt(WINquery);
                    }
                    // Keys are health attribute ids as read from AM_ATTRIBUTES. Values are the new
                    // attribute ids created for them.
                    winattrmapping.put(WINHealth[i][1], tempattributeid);
                }
            }
            String queryforrcamapper = "select AM_ManagedObject.RESOURCEID, ATTRIBUTEID from AM_ATTRIBUTES  inner join  AM_ManagedObject on AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE where  AM_ATTRIBUTES.ATTRIBUTEID in(" + toPlaceholders(healthids) + ")";
            PreparedStatement rcaps = AMConnectionPool.getConnection().prepareStatement(queryforrcamapper);
            setValues(rcaps, healthids);
            rs = rcaps.executeQuery();
            // The returned list is filled only on this path. With another status, or on the admin
            // server, it comes back empty.
            if ("1".equals(logprops.get("status")) && !EnterpriseUtil.isAdminServer()) {
                java.sql.Statement s = AMConnectionPool.getConnection().createStatement();
                int resourceid = -1;
                while (rs.next())//client resource Loop
                {
                    resourceid = rs.getInt("RESOURCEID");
                    String healthID = rs.getString("ATTRIBUTEID");
                    // An RCA mapper row is written only for health attributes that received a new
                    // child attribute above. Every resource/health pair is still added to the
                    // result list.
                    if (winattrmapping.get(healthID) != null) {
                        s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceid + "," + healthID + "," + resourceid + "," + winattrmapping.get(healthID) + ")");
                    }
                    rcaresids.add(resourceid + "," + healthID);
                }
                try {
                    s.executeBatch();
                    s.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    AMLog.debug(e);
                    SQLException ex = e;
                    // Batch failures can chain several SQLExceptions, so each one is logged in
                    // turn.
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
     * Builds one bind marker per value; three values give "?,?,?". Must be paired with setValues
     * on the same array so the markers and values line up.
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
     * JDBC parameters are 1-based, so value i binds to marker i+1.
     */
    private static void setValues(PreparedStatement ps, String[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i].trim());
        }
    }

    /**
     * logdetails is a positional list read at indexes 0 through 25. A ruleid below 0 asks for a
     * newly allocated id. logprops is modified.
     */
    public static int addlogRule(ArrayList<String> logdetails, int ruleid, HashMap<String, String> logprops) {
        ResultSet rs = null;
        try {
            if (ruleid < 0) {
                if (!EnterpriseUtil.isAdminServer()) {
                    // Rule ids are split like rule types: non-admin servers allocate below 10000,
                    // while the admin server allocates freely but never below 10000.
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
            // A blank but non-null time becomes "00:00". A null time passes through unchanged.
            stTime = ((stTime != null) && (stTime.trim().length() == 0)) ? "00:00" : stTime;
            endTime = ((endTime != null) && (endTime.trim().length() == 0)) ? "00:00" : endTime;
            int thresholdid = thresholdProfileOperations("add", clearpollscount, logdetails.get(15), logdetails.get(7), logdetails.get(0), "-1");
            // PostgreSQL needs the two time strings cast explicitly to time. Other databases take
            // the plain strings.
            if (DBQueryUtil.isPgsql()) {
                ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE,THRESHOLDID,MATCHCOUNT,CLEAREVENT,CLEARTYPE,ISMESSAGEREGEX,MATCHRULES,LOGTIME,LOG_ENDTIME,CLEAREVENTSOURCE,CLEAREVENTCATEGORY,CLEAREVENTUSERNAME,TIMEFRAME) values( ? , ? , ? , ? , ? , ? , ? ," + "? , ? , ? , ? , ? , ? , ? , ? , ? , ? ," + "?, ?, CAST (? AS time), CAST (? AS time)," + "?,?,?,?)");
            } else {
                ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE,THRESHOLDID,MATCHCOUNT,CLEAREVENT,CLEARTYPE,ISMESSAGEREGEX,MATCHRULES,LOGTIME,LOG_ENDTIME,CLEAREVENTSOURCE,CLEAREVENTCATEGORY,CLEAREVENTUSERNAME,TIMEFRAME) values( ? , ? , ? , ? , ? , ? , ? ," + "? , ? , ? , ? , ? , ? , ? , ? , ? , ? ," + "?, ?, ?, ?, ?, ?, ?, ?)");
            }
            // Parameter order does not follow list order. For example, parameter 16 comes from
            // index 17, parameter 17 from index 12, and parameter 25 from index 20.
            ps1.setInt(1, ruleid);
            ps1.setString(2, logdetails.get(0));
            ps1.setString(3, logdetails.get(1));
            ps1.setString(4, logdetails.get(2));
            ps1.setString(5, logdetails.get(3));
            ps1.setString(6, logdetails.get(4));
            ps1.setString(7, logdetails.get(5));
            ps1.setString(8, logdetails.get(6));
            ps1.setInt(9, Integer.parseInt(logdetails.get(7)));
            ps1.setInt(10, Integer.parseInt(logdetails.get(8)));
            ps1.setInt(11, Integer.parseInt(logdetails.get(9)));
            ps1.setString(12, logdetails.get(10));
            ps1.setInt(13, Integer.parseInt(logdetails.get(11)));
            ps1.setInt(14, thresholdid);
            ps1.setInt(15, Integer.parseInt(logdetails.get(14)));
            // An empty clear-event entry is stored as -1. Any other value must parse as an int.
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
            // The caller's map receives the threshold profile id created for this rule.
            logprops.put("thresholdid", String.valueOf(thresholdid));
            ps1.addBatch();
            // A SQLException from the batch is logged with every chained exception, and the rule
            // id is returned. Any other exception here returns -1.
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
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return ruleid;
    }

    public static int addlogRule(ArrayList<String> logdetails, HashMap<String, String> logprops) {
        return addlogRule(logdetails, -1, logprops);
    }

    /**
     * Returns true only when no rule has this name. A match, or any error during the lookup,
     * yields false.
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
     * Returns "latestevents", the newest five non-cluster events for the resource ordered by
     * collection time and then generation time, each as eight strings in select order. It also
     * returns "hosteventlogstatus", which is "-1" when no status row exists. If an error occurs,
     * either key may be missing.
     */
    public static HashMap getEventLogDetails(String resourceId) {
        HashMap logdetails = new HashMap();
        String hosteventlogstatus = "-1";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "select AM_EVENTLOGMONITORDATA.RULETYPE,AM_EVENTLOGMONITORDATA.SOURCE,AM_EVENTLOGMONITORDATA.EVENTID,AM_EVENTTYPE.DESCRIPTION,AM_EVENTLOGMONITORDATA.USERNAME,AM_EVENTLOGMONITORDATA.DESCRIPTIONSTRING,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME,AM_GLOBALEVENTLOGRULES.RULENAME from AM_EVENTLOGMONITORDATA,AM_EVENTTYPE,AM_GLOBALEVENTLOGRULES where (AM_EVENTLOGMONITORDATA.RESOURCEID=?) and (AM_EVENTLOGMONITORDATA.CLUSTERRESOURCEID=-1) and (AM_EVENTLOGMONITORDATA.EVENTTYPE=AM_EVENTTYPE.EVENTTYPE) and (AM_GLOBALEVENTLOGRULES.RULEID=AM_EVENTLOGMONITORDATA.RULEID) order by AM_EVENTLOGMONITORDATA.COLLECTIONTIME desc,AM_EVENTLOGMONITORDATA.EVENTGENERATEDTIME desc";
            // Limits the query to five rows using the syntax of the current database.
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

}
