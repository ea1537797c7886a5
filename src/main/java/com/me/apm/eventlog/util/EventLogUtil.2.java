package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

// Routines that save event log rules, work out which resources and health ids a rule applies to,
// and map them to the rule.
public class EventLogUtil {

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

		if ("allmonitor".equalsIgnoreCase(monitorchooser)) {
			scope = "0";
		} else if ("monitortype".equalsIgnoreCase(monitorchooser)) {
			scope = "1";
		} else if ("monitorlist".equalsIgnoreCase(monitorchooser)) {
			scope = "2";
		} else if ("monitorgroup".equalsIgnoreCase(monitorchooser)) {
			scope = "3";
		}

		if (logCategoryName == null || "EventLogs".equals(logCategoryName)) {
			logCategoryName = "WindowsEventLogs";
		}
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

		if (!"0".equals(cleartype)) {
			clearpollscount = "1";
		}
		
		if (timeFrame == null || timeFrame.trim().equals("")) {
			timeFrame = "1";
		}

		if (!"new".equalsIgnoreCase(logprops.get("savetype"))) {
			try {
				if (!status.equalsIgnoreCase(prerulestatus)) {	// rule status changed: enable or disable it
					String[] rulestosave = new String[1];
					rulestosave[0] = logprops.get("ruleid");
					String type = "";
					type = logprops.get("savetype");
					if (Integer.parseInt(status) == 1) {
						type = "enable";
					} else if (Integer.parseInt(status) == 0) {
						type = "disable";
					}
					globalenabledisable(Integer.parseInt(status), rulestosave,ruletype, type);
				}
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
				ruleDeleteWhileEdit(Integer.parseInt(ruleid));
				try {
					if (ps2 != null) {
						ps2.executeBatch();
						ps2.clearBatch();
						ps2.close();
					}
					String[] param = { "'EventLog Rule :" + rulename + "'", // No i18n
							ruleid };
					String updatequery1 = DBQueryUtil
							.getDBQuery(
									"am.saveLogRuleConfiguration.updateQuery", // No i18n
									param);
					 AMConnectionPool.executeUpdateStmt(updatequery1);
					if ("WindowsEventLogs".equals(logCategoryName)) {
						// if previous == current
						if (prescope.equals(scope)) {
							if ("1".equals(scope)) {
								String[] healthids = getResourcetypetodeleteandinsert(false, logprops, associatedmontypes);
								if (healthids[0] != null && healthids[0].trim().length() > 0) {
									deleteResourceGroups(logprops, healthids[0]);
								}
								if (healthids[1] != null && healthids[1].trim().length() > 0) {
									insertResourceGroups(healthids[1], logprops);
								}
							} else if ("2".equals(scope)) {
								String[] residstodelandinsert = getResourceidstodeleteandinsert(logprops, false);
								if (residstodelandinsert[0] != null && residstodelandinsert[0].trim().length() > 0) {
									deleteResourceidfromRCAMapper(residstodelandinsert[0], false, logprops);
								}
								if (residstodelandinsert[1] != null && residstodelandinsert[1].trim().length() > 0) {
									insertselectedResidinRCAMapper(residstodelandinsert[1], logprops);
								}
							} else if ("3".equalsIgnoreCase(scope)) {
								String prehaid = "";
								PreparedStatement haidPs = AMConnectionPool.getConnection().prepareStatement("select HAID from AM_EVENTLOGHAIDMAPPER where RULEID=?"); // No i18n
								haidPs.setInt(1, Integer.parseInt(ruleid));
								rs = haidPs.executeQuery();
								if (rs.next()) {
									prehaid = rs.getString("HAID");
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
							resetPreviousState(logprops, prescope, scope, associatedmontypes);
							if ("0".equals(scope)) {		// ALL MONITOR
								if (prescope.equals("1")) { // monitortype
									applyforAllMonitors(logprops, true);	// previous scope was resource groups
								} else {
									applyforAllMonitors(logprops, false);	// previous scope was monitors or groups
								}
							} else if ("1".equals(scope)) {		// Resource GROUP
								if ("2".equals(prescope) || "3".equals(prescope)) { // when previous scope is resource/group insert resource group
									String[] residstoreset = getResourcetypetodeleteandinsert(false,logprops,associatedmontypes);
									insertResourceGroups(residstoreset[1],logprops);
								}
							} else if ("2".equals(scope) || "3".equals(scope)) {	// MONITOR or GROUP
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
								String toinsrtids = logprops.get("resourceids");
								insertselectedResidinRCAMapper(toinsrtids,logprops);
							}
						}
					}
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
				if (logprops.get("ruleid") != null && logprops.get("ruleid").length() > 0)
				{
					ruleid = addlogRule(logdetails,
							Integer.parseInt(logprops.get("ruleid")), logprops);
				} else {
					ruleid = addlogRule(logdetails, logprops);
				}
				logprops.put("ruleid", String.valueOf(ruleid));
				HashMap<String, String> mappingdetails = new HashMap<String, String>();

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
					mappingdetails = restypes;
				} else if ("0".equals(scope)) {
					scope = "0";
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

			HashMap<String, String> prehealthids = new HashMap<String, String>();
			for (String eachtype : restypearray) {
				prehealthids.put(AMAttributesCache.getHealthId(eachtype),
						eachtype);
			}
			sb = new StringBuilder();
			sb.append("-1");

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
}
