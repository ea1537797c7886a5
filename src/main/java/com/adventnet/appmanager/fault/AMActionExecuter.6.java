package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Static helpers that carry out fault actions: SNMP v2c and v3 traps, and MBean operations whose
 * outcome is mailed.
 */
public class AMActionExecuter {

	/**
	 * Shared by every static method here. Each query's statement is closed through closeStatement.
	 */
	private static AMConnectionPool pool = AMConnectionPool.getInstance();

	/**
	 * Sends the v2c trap configured under actionID. ID -1 sends the global trap built from the
	 * keys in result. Outcome is stored under "success".
	 */
	private static Hashtable sendV2Trap(int actionID, Hashtable result)
			throws SQLException, Exception {
		long upTime = 10000;
		int messageFormat;
		String[] v2arr = null;
		HashMap resultValues;
		ArrayList<String> trapArry;
		boolean status;
		String tagString;
		String oidStr;
		String temp;
		boolean tagBoolean;
		HashMap trapMap;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,"
				+ DBQueryUtil.decodeToString("COMMUNITY") + ","
				+ "SNMPTRAPOID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V2_TRAPACTION where AM_V2_TRAPACTION.ID="
				+ actionID;
		ResultSet res5 = pool.executeQueryStmt(query);

		if (res5.next()) {
			TrapSender trapSender = new TrapSender();
			AMLog.logActionInfo("FAULT --> v2Trap action");
			// Columns are read by position in the query: 1 host, 2 port, 3 community, 4 trap OID,
			// 5 MIB, 6 VARBINDS, 7 OBJECTID, 8 MESSAGEFORMAT.
			String mess = res5.getString(6);
			messageFormat = res5.getInt(8);

			resultValues = (HashMap) result.get("replacevalues");
			trapArry = new ArrayList<String>();
			trapArry.addAll(Arrays.asList(getArray(res5.getString(6))));
			tagString = res5.getString(6);
			oidStr = "";
			String[] tagM = tagString.split(" ");
			int count = 7;

			tagBoolean = false;
			// Only a VARBINDS value that starts with "$" but with none of these built-in tags
			// counts as a custom tag list. Its space-separated tokens then drive both the values
			// and the OIDs through createTrapArray.
			if (tagString != null
					&& tagString.startsWith("$")
					&& !(tagString.startsWith("$MONITORNAME")
							|| tagString.startsWith("$ATTRIBUTE")
							|| tagString.startsWith("$SEVERITYASNUMBER")
							|| tagString.startsWith("$SEVERITY")
							|| tagString.startsWith("$HOSTIP")
							|| tagString.startsWith("$MONITORTYPE")
							|| tagString.startsWith("$OBJECTNAME")
							|| tagString.startsWith("$HOSTNAME")
							|| tagString.startsWith("$PORT")
							|| tagString.startsWith("$DATE")
							|| tagString.startsWith("$OID") || tagString
								.startsWith("$RCAMESSAGE"))) {
				tagBoolean = true;
				count = tagM.length;
			}

			if (result != null && result.get("replacevalues") != null) {
				if (tagBoolean) {
					trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues, true);
					trapArry = (ArrayList) trapMap.get("trapArry");
					oidStr = (String) trapMap.get("oidStr");
				} else {
					// Without custom tags, the fixed OID list starts with a comma so OBJECTID,
					// prepended at send time, becomes the first OID. Its seven OIDs pair in order
					// with the seven values added below.
					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,"
							+ ".1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,"
							+ ".1.3.6.1.4.1.2162.1.1.2.8";

				trapArry
						.add((String) resultValues.get("MONITORNAME") != null ? (String) resultValues
								.get("MONITORNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("MONITORTYPE") != null ? (String) resultValues
								.get("MONITORTYPE")
								: "-");
				trapArry
						.add((String) resultValues.get("HOSTNAME") != null ? (String) resultValues
								.get("HOSTNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("ATTRIBUTE") != null ? (String) resultValues
								.get("ATTRIBUTE")
								: "-");
				trapArry.add((String) resultValues.get("SEVERITY") != null ? (String) resultValues
						.get("SEVERITY") : "-");
				trapArry
						.add((String) resultValues.get("DATE") != null ? (String) resultValues
								.get("DATE")
								: "-");
				trapArry
						.add((String) resultValues.get("RCAMESSAGE") != null ? (String) resultValues
								.get("RCAMESSAGE")
								: "-");
				}
				v2arr = trapArry.toArray(new String[0]);
				// Dollar tags are replaced before HTML is stripped, so markup that comes in
				// through a substituted value is removed as well.
				for (int j = 0; j < v2arr.length; j++) {
					v2arr[j] = FaultUtil.replaceAllDollarTags(v2arr[j],
							(HashMap) result.get("replacevalues"));
					// MESSAGEFORMAT 1 means plain text: each "<br>" becomes a newline and the
					// remaining HTML tags are dropped.
					if (messageFormat == 1) {
						v2arr[j] = FormatUtil.findAndReplaceAll(v2arr[j],
								"<br>", "\n");
						v2arr[j] = FormatUtil.findAndReplaceHTMLTags(v2arr[j]);
					}
				}
			} else {
				if (tagBoolean) {
					trapMap = new HashMap();
					trapMap = createTrapArray(tagM, trapArry, resultValues, false);
					trapArry = (ArrayList) trapMap.get("trapArry");
					oidStr = (String) trapMap.get("oidStr");
				} else {

					oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,"
							+ ".1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,"
							+ ".1.3.6.1.4.1.2162.1.1.2.8";

					// With no replacement values, the seven fixed OIDs still need seven values, so
					// each one is sent as "-".
					for (int i = 0; i < 7; i++) {
						trapArry.add("-");
					}
				}
				v2arr = trapArry.toArray(new String[0]);
			}
			// The global trap reads AM_V2_TRAPACTION with ID -1 too, so it goes out only when a
			// row with that ID exists. It also needs "messageGTrap" in result.
			if (actionID == -1) {
				try {
					temp = (String) result.get("messageGTrap");
					String monitorType = (String) result.get("typeGTrap");
					String hostName = (String) result.get("HOSTNAME");
					// URL monitors report their host under "hostGTrap" rather than "HOSTNAME". A
					// missing host or the literal text "null" is sent as "-".
					if ((monitorType != null)
							&& monitorType.equalsIgnoreCase("UrlMonitor")) {
						hostName = (String) result.get("hostGTrap");
					}
					if (hostName == null || hostName.equalsIgnoreCase("null")) {
						hostName = "-";
					}
					ArrayList<String> globalArry = new ArrayList<String>();
					if ((OEMUtil.getOEMString("isRebranded") != null)
							&& (OEMUtil.getOEMString("isRebranded")
									.equals("true"))) {
						globalArry.add(FormatUtil.getString(
								"am.webclient.mail.trap.default.text",
								new String[] { OEMUtil
										.getOEMString("rebrand.product.name") }));
					} else {
						globalArry.add(FormatUtil.getString(
								"am.webclient.mail.trap.default.text",
								new String[] { OEMUtil
										.getOEMString("product.name") }));
					}
					String s1 = (String) result.get("MONITORNAME");
					if (s1 != null) {
						globalArry.add(s1);
					} else {
						globalArry.add((String) result.get("monNameGTrap"));
					}
					globalArry.add((String) result.get("typeGTrap"));
					globalArry.add(hostName);
					globalArry
							.add((String) result.get("attributedispGTrap"));

					globalArry.add((String) result.get("severityGTrap"));
					globalArry.add((String) result.get("alertTimeGTrap"));
					globalArry.add((String) result.get("messageGTrap"));
					String[] globalStArr = globalArry.toArray(new String[0]);
					if (temp != null) {

						// The global trap uses its own eight fixed OIDs, paired in order with
						// globalStArr: default text, monitor name, type, host, attribute,
						// severity, alert time and message.
						status = trapSender.sendV2CTrap(res5.getString(1),
								res5.getInt(2), res5.getString(3),
								"./mibs/APPLICATION-MANAGER-MIB "
										+ res5.getString(5),
								getArray(".1.3.6.1.4.1.2162.1.1.2.1,.1.3.6.1.4.1.2162.1.1.2.2,"
												+ ".1.3.6.1.4.1.2162.1.1.2.3,.1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7,"
												+ ".1.3.6.1.4.1.2162.1.1.2.8"),
								upTime, res5.getString(4),
								globalStArr);
						AMLog.logActionInfo("GlobalV2cTrap-->success"
								+ globalArry);
						result.put("success", "" + status);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			else if (actionID != -1) {
			// OIDs are OBJECTID followed by oidStr. Values are v2arr. Both are built above so that
			// their order matches.
			status = trapSender.sendV2CTrap(res5.getString(1),
					res5.getInt(2), res5.getString(3),
					"./mibs/APPLICATION-MANAGER-MIB "
					+res5.getString(5), getArray(res5.getString(7)
							+ oidStr), upTime,
					res5.getString(4), v2arr);
			AMLog.logActionInfo("SNMPV2CTrap-->success"
			+ trapArry);
			result.put("success", ""
					+ status);
			}
		}
		AMConnectionPool.closeStatement(res5);
		return result;
	}

	/**
	 * Sends the v3 trap configured under actionID and stores the outcome under "success". No row
	 * means nothing is sent.
	 */
	private static Hashtable sendV3Trap(int actionID, Hashtable result)
			throws SQLException, Exception

	{
		long upTime = 10000;
		int messageFormat;
		String mess;
		String[] v3arr;
		HashMap resultValues;
		ArrayList<String> trapArry;
		boolean status;
		String query = "select DESTINATIONHOST,DESTINATIONPORT,SNMPTRAPOID,USERNAME,"
				+ "ENGINEID,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT,CONTEXTNAME from AM_V3_TRAPACTION where AM_V3_TRAPACTION.ID="
				+ actionID;
		ResultSet res6 = pool.executeQueryStmt(query);

		if (res6.next()) {
			TrapSender trapSender = new TrapSender();
			AMLog.logActionInfo("FAULT --> v3Trap action");
			mess = res6.getString("VARBINDS");
			messageFormat = res6.getInt("MESSAGEFORMAT");
			v3arr = getArray(mess);

			if (result.get("replacevalues") != null) {
				resultValues = (HashMap) result.get("replacevalues");
				trapArry = new ArrayList<String>();
				trapArry.add(res6.getString(6));
				trapArry
						.add((String) resultValues.get("MONITORNAME") != null ? (String) resultValues
								.get("MONITORNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("MONITORTYPE") != null ? (String) resultValues
								.get("MONITORTYPE")
								: "-");
				trapArry
						.add((String) resultValues.get("HOSTNAME") != null ? (String) resultValues
								.get("HOSTNAME")
								: "-");
				trapArry
						.add((String) resultValues.get("ATTRIBUTE") != null ? (String) resultValues
								.get("ATTRIBUTE")
								: "-");
				trapArry.add((String) resultValues.get("SEVERITY") != null ? (String) resultValues
						.get("SEVERITY") : "-");
				trapArry
						.add((String) resultValues.get("DATE") != null ? (String) resultValues
								.get("DATE")
								: "-");
				trapArry
						.add((String) resultValues.get("RCAMESSAGE") != null ? (String) resultValues
								.get("RCAMESSAGE")
								: "-");
				v3arr = trapArry.toArray(new String[0]);
				v3arr = getArray(mess);
				// The values sent are the configured VARBINDS with their dollar tags filled from
				// "replacevalues". When that map is absent, the raw VARBINDS are sent.
				for (int k = 0; k < v3arr.length; k++) {
					v3arr[k] = FaultUtil.replaceAllDollarTags(v3arr[k],
							(HashMap) result.get("replacevalues"));
					if (messageFormat == 1) {
						v3arr[k] = FormatUtil.findAndReplaceAll(v3arr[k],
								"<br>", "\n");
						v3arr[k] = FormatUtil.findAndReplaceHTMLTags(v3arr[k]);
					}
				}
			}

			// Properties rejects null values, so a null column here throws and the trap is not
			// sent.
			Properties trapToSendProperties = new Properties();
			trapToSendProperties.setProperty("hostName", res6
					.getString("DESTINATIONHOST"));
			trapToSendProperties.setProperty("targetPort", res6
					.getInt("DESTINATIONPORT")
					+ "");
			trapToSendProperties.setProperty("userName", res6
					.getString("USERNAME"));
			trapToSendProperties.setProperty("contextName", res6
					.getString("CONTEXTNAME"));
			trapToSendProperties
					.setProperty("engineID", res6.getString("ENGINEID"));
			trapToSendProperties.setProperty("trapOID", res6
					.getString("SNMPTRAPOID"));

			// The v3 OID list is OBJECTID followed by six fixed OIDs, ending at .7 rather than .8
			// as in the v2 list.
			status = trapSender
					.sendV3Trap(
							trapToSendProperties,
							getArray(res6.getString("OBJECTID")
									+ ",.1.3.6.1.4.1.2162.1.1.2.2,.1.3.6.1.4.1.2162.1.1.2.3,"
									+ ".1.3.6.1.4.1.2162.1.1.2.4,.1.3.6.1.4.1.2162.1.1.2.5,.1.3.6.1.4.1.2162.1.1.2.6,.1.3.6.1.4.1.2162.1.1.2.7"),
							upTime, v3arr);
			result.put("success", "" + status);
		}

		AMConnectionPool.closeStatement(res6);
		return result;
	}

	/**
	 * Converts line breaks, then cuts everything from the last "<a" on. For example, "Disk full <a
	 * href='x'>details</a>" becomes "Disk full ". Earlier anchors are kept.
	 */
	public static String removeHTMLTags(String message) {
		message = replaceBr(message);
		if (message.indexOf("<a") != -1) {
			message = message.substring(0, message.lastIndexOf("<a"));
		}
		return message;
	}

	/**
	 * Looks up the action profile name before running the operation. If no profile row matches,
	 * result has no "name" and the operation is still attempted.
	 */
	public static Hashtable executeMBeanOperationAction(int actionID,
			String[] selectedValues) throws SQLException {
		String query = "select NAME,TYPE from AM_ACTIONPROFILE where ID = "
				+ actionID;
		ResultSet nametyperesult = pool.executeQueryStmt(query);
		Hashtable result = new Hashtable();
		if (nametyperesult.next()) {
			String name = nametyperesult.getString(1);
			result.put("name", name);
		}
		AMConnectionPool.closeStatement(nametyperesult);
		return executeMBeanOperationAction(actionID, result, selectedValues);
	}

	/**
	 * Runs the MBean operation, then mails its outcome together with a details table through the
	 * linked email action.
	 */
	private static Hashtable executeMBeanOperationActionMail(int actionID,
			String message, Hashtable result, String htmlmessage,
			String shortMsg, String[] selectedValues, Hashtable additionalInfo)
			throws SQLException {
		String subject = FormatUtil
				.getString("am.fault.executembeanaction.mail.subject");
		StringBuilder htmltable = new StringBuilder();
		String info = "";
		int emailid = 0;
		String query = "select MBEANACTION.NAME,InetService.TARGETNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_MBEANOPERATIONACTION.OPERATIONNAME, "
				+ "ACTION.NAME as ENAME, AM_MBEANOPERATIONACTION.ARGSCOUNT,"
				+ "AM_EMAILACTION.MESSAGE mess, AM_EMAILACTION.ID mailid from "
				+ "AM_MBEANOPERATIONACTION left join AM_ACTIONPROFILE as MBEANACTION on "
				+ "AM_MBEANOPERATIONACTION.ID=MBEANACTION.ID left join AM_CAM_DC_GROUPS on "
				+ "AM_MBEANOPERATIONACTION.GROUPID=AM_CAM_DC_GROUPS.GROUPID left join AM_ManagedObject on  "
				+ "AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID left join InetService on "
				+ "AM_ManagedObject.RESOURCENAME=InetService.NAME and MBEANACTION.TYPE=4 left join AM_ACTIONPROFILE as ACTION on "
				+ "AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID=ACTION.ID left join AM_EMAILACTION on AM_EMAILACTION.ID="
				+ "AM_MBEANOPERATIONACTION.EMAIL_ACTION_ID where AM_MBEANOPERATIONACTION.ID="
				+ actionID;
		ResultSet res = null;
		try {
			String mess = "";
			String targetname = "";
			res = pool.executeQueryStmt(query);
			// With no row, the mail id stays 0 and the mail text stays empty, but the operation
			// still runs and a mail is still attempted.
			if (res.next()) {
				targetname = res.getString(2);
				mess = res.getString(7);
				emailid = res.getInt(8);
			}
			HashMap dollarValues = result != null ? (HashMap) result
					.get("replacevalues") : null;
			String hostname = dollarValues != null ? (String) dollarValues
					.get("HOSTNAME") : "";
			String retVal = mess;
			String execMessage = "";
			String execResult = "true";
			// The result map is replaced by the one returned for the operation, and later keys are
			// read from that map.
			result = executeMBeanOperationAction(actionID, result,
					selectedValues);
			execResult = (String) result.get("success");
			execMessage = (String) result.get("message");
			retVal = (String) result.get("message");
			htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
			htmltable
					.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
					.append(
							FormatUtil
									.getString("am.fault.executembeanaction.mail.details"))
					.append("<b></font></td></tr>");
			htmltable.append("<tr><td>ACTION NAME :" + (String)result.get("name")
					+ "</td></tr>");
			htmltable.append("<tr><td>MBEAN NAME :"
					+ (String) result.get("mBeanName") + "</td></tr>");
			htmltable.append("<tr><td>OPERATION NAME :"
					+ (String) result.get("operationName") + "</td></tr>");
			htmltable.append("<tr><td>ARGS COUNT :"
					+ (String) result.get("argsCount") + "</td></tr>");
			htmltable.append("</table><br/>");

			htmltable.append("<table border='0' cellpadding='5' cellspacing='0' width='100%'> ");
			htmltable
					.append("<tr><td  bgcolor='#AAAAAA'><font face='verdana, helvetica, arial' size='2' color='#FFFFFF'><b>")
					.append(
							FormatUtil
									.getString("am.fault.executembeanaction.mail.result"))
					.append("<b></font></td></tr>");
			htmltable.append("<tr><td>" + retVal + "</td></tr>");
			htmltable.append("</table>");
			info = htmltable.toString();
			if (additionalInfo == null) {
				// Without additionalInfo this is a test run, so the test-email template is filled.
				// ~RESULTS~ holds the configured mail text followed by the details tables.
				String htmlResult = JDK15Util.getTestEmailActionTemplate();
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~TOP_HEADING~",
								FormatUtil
										.getString("am.webclient.managermail.testing.heading.text"));
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~ACTION_NAME_LABEL~",
								FormatUtil
										.getString("am.webclient.common.action.name"));
				htmlResult = FormatUtil.findReplace(htmlResult,
						"~ACTION_NAME_VALUE~", (String) result.get("name"));
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~HEADING_2~",
								FormatUtil
										.getString("am.webclient.common.action.message"));
				htmlResult = FormatUtil.findReplace(htmlResult, "~RESULTS~",
						mess + "<br/><br/>" + info);
				String host;
				host = InetAddress.getLocalHost().getHostName();
				htmlResult = FormatUtil.findReplace(htmlResult, "~host~", host);
				String port;
				port = System.getProperty("webserver.port");
				htmlResult = FormatUtil.findReplace(htmlResult, "~port~", port);
				htmlResult = FormatUtil
						.findReplace(
								htmlResult,
								"~reportby~",
								FormatUtil
										.getString("am.webclient.managermail.reportby.text"));
				htmlResult = FormatUtil.findReplace(htmlResult,
						"~product name~", OEMUtil.getOEMString("product.name"));
				htmlmessage = htmlResult;
			}

			else {
				message = (String) additionalInfo.get("message");
				subject = (String) additionalInfo.get("shortmessage");
				htmlmessage = (String) additionalInfo.get("htmlmessage");
				// The plain message is built from the caller's HTML template, with ~userinfo~ set
				// to the operation's message. The HTML message gets the details tables at
				// ~mytable~.
				message = FormatUtil.findReplace(htmlmessage, "~userinfo~",
						retVal);
				htmlmessage = FormatUtil.findReplace(htmlmessage, "~mytable~",
						info);
			}
			// Tags are replaced after the templates are filled, so dollar tags inside the
			// template, the operation result or the subject are all substituted.
			if (result.get("replacevalues") != null) {
				message = FaultUtil.replaceAllDollarTags(message,
						(HashMap) result.get("replacevalues"));
				htmlmessage = FaultUtil.replaceAllDollarTags(htmlmessage,
						(HashMap) result.get("replacevalues"));
				subject = FaultUtil.replaceAllDollarTags(subject,
						(HashMap) result.get("replacevalues"));
			}
			result = sendEMail(emailid, message, result, htmlmessage, subject,
					null);
			result.put("success", execResult);
			result.put("message", "");
			// "success" reflects the MBean operation, not the mail, and overwrites whatever
			// sendEMail stored. The operation's message is kept only on failure.
			if (execResult.equalsIgnoreCase("false")) {
				result.put("message", execMessage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("success", "false");
			result.put("message", FormatUtil
					.getString("am.webclient.testaction.mbeanexception")
					+ " - " + ex.getMessage());
		} finally {
			try {
				if (res != null) {
					AMConnectionPool.closeStatement(res);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return result;
	}

}
