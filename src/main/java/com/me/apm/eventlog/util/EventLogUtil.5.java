package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class EventLogUtil {

    /**
     * Puts "servertypelist" on the request: a map from "RESOURCETYPE#ATTRIBUTEID" to [display
     * name, fourth column]. LinkedHashMap keeps the query's row order. On any failure the
     * attribute is not set.
     */
    public static void getAllSupportedServerTypes(HttpServletRequest request)  {
		try {
			ResultSet servertypeset = null;
			ResultSet rs = null;
			HashMap<String, ArrayList<String>> servertypemap = new LinkedHashMap<>();
			String wmiMontitorsqry = "select MONTYPE from WMICONFIGDETAILS where LOGSCREATED='true'";
			rs = AMConnectionPool.executeQueryStmt(wmiMontitorsqry);
			StringBuilder wmimon = new StringBuilder();
			// Seeded with '-1' so the IN list is never empty. The trailing comma is removed when
			// the query is built, e.g. "'-1','X'," becomes "'-1','X'".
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
			// Rule scope 1 switches to a query whose fourth column is the health attribute id when
			// the type is mapped to the rule, and null otherwise.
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
				// With no mapped types the id list stays empty.
				if (resourcetypes != null && resourcetypes.trim().length() > 0) {
					String[] restypearray = resourcetypes.split(",");
					for (String restype : restypearray) {
						sb1.append(AMAttributesCache.getHealthId(restype) + ",");
					}
				}
				healthids = sb1.toString();
				// Only strips the trailing comma when there is one.
				if (healthids != null && healthids.trim().length() > 0) {
					healthids = healthids.substring(0, healthids.length() - 1);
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
     * Removes all rules of the rule type, then the rule type itself, then refreshes the event log
     * cache. Returns false if the id is not numeric or any step fails.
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
            // Rules are removed only when some exist. The rule type row is deleted regardless.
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

    public static boolean editLogFileName(String eventname, String eventID) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean isedited = false;
        try {
            checkNumber(eventID);
            // eventID is placed in the SQL text, so it must pass checkNumber first. The name is
            // bound as a parameter.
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
     * Writes STATUS for each listed rule of the given rule type. With type "disable" it also
     * removes alerts, events, attribute dependencies and RCA mappings tied to the rule's
     * attributes. Any other type rebuilds the dependencies and mappings. Returns true once any
     * rule is processed, so an empty array gives false.
     */
    public static boolean globalenabledisable(int status, String rulestosave[], String ruletype, String type) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean isdisabled = false;
        try {
            checkNumber(ruletype);
            for (int i = 0; i < rulestosave.length; i++) {
                try {
                    // A non-numeric id is logged and skipped, so one bad entry does not stop the
                    // rest of the batch.
                    if (rulestosave[i] == null || rulestosave[i].trim().equals("") || rulestosave[i].trim().equalsIgnoreCase("null")) {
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
                    // Both lists start with -1 so the IN clauses are never empty. The quoted form
                    // is used for CATEGORY, the plain form for the numeric id columns.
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
                        rs = AMConnectionPool.executeQueryStmt("SELECT attrb1.ATTRIBUTEID AS HEALTHID,attrb.ATTRIBUTEID FROM AM_EVENTLOGATTRIBUTEMAPPING map JOIN AM_ATTRIBUTES attrb ON attrb.ATTRIBUTEID=map.ATTRIBUTEID and map.RULEID=" + rulestosave[i] + " JOIN AM_ATTRIBUTES attrb1 ON attrb1.RESOURCETYPE=attrb.RESOURCETYPE and attrb1.TYPE=2");
                        while (rs.next()) {
                            // Keyed by health attribute. If a rule maps several event attributes
                            // of one resource type, only the last one read is kept.
                            eventAttrbDetails.put(rs.getString(1), rs.getString(2));
                            // Attribute 7601 is kept in the map but left out of the health id list
                            // used by the RCA query below.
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
                    // Stays "0" when the rule has no row, which takes the default, non-scoped
                    // path.
                    String ruleScope = "0";
                    rs = AMConnectionPool.executeQueryStmt("select RULESCOPE from AM_GLOBALEVENTLOGRULES where RULEID=" + rulestosave[i]);
                    while (rs.next()) {
                        ruleScope = rs.getString(1);
                    }
                    rs.close();
                    if (eventAttrbDetails.size() > 0) {
                        // Scopes 2 and 3 get no attribute dependency rows. Their RCA rows come
                        // from the per-rule resource mapping instead.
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
                            // RCA mappings are only written off the admin server. The cache is
                            // refreshed either way.
                            if (!EnterpriseUtil.isAdminServer()) {

                                s = AMConnectionPool.getConnection().createStatement();
                                // The union also covers every monitor whose guest OS name contains
                                // Windows, whatever the rule's resource types.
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
                                    // Parent and child are the same resource: the parent is its
                                    // health attribute, the child the rule's event attribute for
                                    // that health id.
                                    s.addBatch("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(" + resourceId + "," + healthID + "," + resourceId + "," + eventAttrbDetails.get(healthID) + ")");
                                }
                                s.executeBatch();
                            }
                            AMAttributesCache.refreshEventLogCache();
                        } catch (SQLException e) {
                            AMLog.debug(e);
                            SQLException exception = e;
                            // Batch failures chain further SQLExceptions, so each one is logged.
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
     * severity "1" sets the critical poll count, "4" the warning count, and any other value leaves
     * both at 1. thresholdid "-1" inserts a new profile; another id updates it. Any operation
     * other than add or update deletes the comma-separated ids in thresholdid. Returns the profile
     * id, or -1 for a delete.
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
                // These values go into the SQL text, so each must parse as a number. The name is
                // bound as a parameter.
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
                // The profile cache is only updated off the admin server.
                if (!EnterpriseUtil.isAdminServer()) {
                    AMCacheHandler.setThresholdProfileinCache(thrprofileid);
                }
            } else {
                // Every comma-separated id must be numeric. An empty string also fails.
                checkNumberList(thresholdid);
                AMConnectionPool.executeUpdateStmt("delete from AM_THRESHOLDCONFIG where THRESHOLDID in (" + thresholdid + ")");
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
     * Returns the comma-separated AM_MAS_SERVER ids that are not keys of masid, or "" when there
     * are none. An empty map makes the substring throw; the exception is caught and "" is
     * returned.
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
     * null passes without a check. Otherwise the trimmed value must parse as a long or
     * NumberFormatException is thrown.
     */
    private static void checkNumber(String value) {
        if (value != null) {
            Long.parseLong(value.trim());
        }
    }

    /**
     * "1, 2" passes. "" and "1,,2" fail, because an empty item does not parse.
     */
    private static void checkNumberList(String values) {
        if (values != null) {
            for (String value : values.split(",")) {
                Long.parseLong(value.trim());
            }
        }
    }

    /**
     * Replaces every non-overlapping match, left to right. findReplace("a-b-c","-","+") gives
     * "a+b+c", and findReplace("aaa","aa","x") gives "xa". Returns null if any argument is null.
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
     * Windows-subgroup resource types followed by enabled WMI monitor types; a type listed in both
     * appears twice. On error the types read so far are returned.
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
     * Sets "resourceids" to the monitors of the supported types under haid and its subgroups, as a
     * comma list in no fixed order. The value is "" when there are none, and is not set on error.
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

    public static void applyEventLogRules(String resourceids) {
        try {
            // The group is taken from the first parent of the given resources.
            String haid = DBUtil.getFirstParentId(resourceids);
            EventLogUtil.applyEventLogRules(haid, resourceids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyEventLogRules(String haid, String[] resourceids) {
        if (haid != null && resourceids != null) {
            StringBuffer resids = new StringBuffer();
            for (String indresid : resourceids) {
                resids.append(indresid + ",");
            }
            // A length of 1 is just the comma from a single empty id, e.g. {""} gives ",", so
            // nothing is applied.
            if (resids.length() > 1) {
                applyEventLogRules(haid, resids.substring(0, resids.length() - 1));
            }
        }
    }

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
            // Same guard as the array overload: a single empty id gives "," and is skipped.
            if (residsbuf.length() > 1) {
                applyEventLogRules(haid, residsbuf.substring(0, residsbuf.length() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
