/*
 * Collects data for an SDP server. SDPEUMDataCollector probes the server and returns a result map,
 * and when database monitoring is switched on, PostgreSQL or SQL Server metrics from PgSQLUtil or
 * MSSQLUtil are placed ahead of that map's text. callMain stores MonitorPGSQLDB and dbtype in
 * fields before it calls setProperties, which reads those fields to decide whether to fill
 * dbprops, so that order must be kept. CheckAuthentication checks the port and turns discovery
 * errors into localized messages.
 */
package com.adventnet.appmanager.server.framework.SDPMonitor;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import com.calvodex.eum.SDPMonitor.datacollection.SDPEUMDataCollector;

import java.util.HashMap;
import java.util.Properties;

public class SDPDataCollector implements CustomDCInf {

	Properties dbprops = new Properties();
	PgSQLUtil pgSQLUtil = new PgSQLUtil();
	MSSQLUtil msSQLUtil = new MSSQLUtil();
	public String monitorPGSQLDB = "false";
	public String dbtype = "pgsql";

	/**
	 * This method will have the logic to get the data and returns the data as a
	 * String.
	 * 
	 * @param props
	 * @return The data obtained as a String.
	 */
	public String callMain(Properties props) {
		// Holds the response as key=value lines. Each early return writes script_availability=1
		// with an error message, for example when resourceid is "-1".
		StringBuffer SDPData = new StringBuffer();
		String finalDBData = "";
		long collectionTime = System.currentTimeMillis();
		// A missing or non-numeric resourceid makes Long.valueOf throw NumberFormatException out
		// of this method.
		long resourceID = Long.valueOf((String) props.get("resourceid"));
		// These fields must be set before the setProperties call below, because setProperties
		// reads them and not props.
		monitorPGSQLDB = props.getProperty("MonitorPGSQLDB");
		dbtype = props.getProperty("dbtype");
		if (resourceID == -1) {
			SDPData.append("script_availability=1\n");
			SDPData.append("script_message=Resource ID is not available\n");
			SDPData.append("custom_dc_error_message=" + "Resource ID is not available" + "\n");
			SDPData.append("custom_dc_error_code=" + "error" + "\n");
			return SDPData.toString();
		}
		int port = 0;
		try {
			// The lowercase "port" is the SDP server port and is only checked here. The database
			// port comes from DBPort in setProperties.
			port = Integer.parseInt((String) props.get("port"));
		} catch (NumberFormatException ex) {
			AMLog.debug("SDPDataCollector : Invalid port :" + props.get("port"));
			ex.printStackTrace();
			String errmsg = "Port number is wrong";
			SDPData.append("script_availability=1\n");
			SDPData.append("script_message=" + errmsg + "\n");
			SDPData.append("custom_dc_error_message=" + errmsg + "\n");
			SDPData.append("custom_dc_error_code=" + "error" + "\n");
			return SDPData.toString();
		}

		SDPEUMDataCollector sdpEUMDC = new SDPEUMDataCollector();
		HashMap hm = sdpEUMDC.startDatacollection(props);
		setProperties(props);

		// database data is only collected while the server is reachable
		if (!"1".equals(hm.get("script_availability") + "")) {
			// Only "Yes" or "True", in any case, turns on database collection; null or any other
			// value leaves finalDBData empty. Any dbtype other than pgsql, null included, uses
			// MSSQLUtil.
			if ("Yes".equalsIgnoreCase(monitorPGSQLDB) || "True".equalsIgnoreCase(monitorPGSQLDB)) {
				if ("pgsql".equalsIgnoreCase(dbtype)) {
					finalDBData = pgSQLUtil.getPGSQLData(resourceID, dbprops);
				} else {
					finalDBData = msSQLUtil.getMSSQLData(resourceID, dbprops);
				}
			}
			SDPData.append(finalDBData);
		}
		// The time covers the whole call, database query included, and replaces any
		// script_responsetime the SDP collector put in hm.
		long respTime = System.currentTimeMillis() - collectionTime;
		hm.put("script_responsetime", respTime + "");
		String tableData = AgentUtil.getInstance().getResultString(hm);
		// Any database lines come before the server lines in the returned text.
		SDPData.append(tableData);
		AMLog.debug("SDPDataCollector : Datacollection started @ :" + collectionTime + " and completed @ "
				+ System.currentTimeMillis() + ".Time taken for the resourceid : " + resourceID + " is " + respTime);
		return SDPData.toString();
	}

	/**
	 * This method is to check the authentication.
	 * 
	 * @param props
	 * @return A Properties object having authentication status
	 */
	public Properties CheckAuthentication(Properties props) {
		int port = 0;
		long resourceID = -1;
		if (((String) props.get("resourceid")) != null) {
			resourceID = Long.valueOf((String) props.get("resourceid"));
		}

		try {
			// A missing or non-numeric port fails authentication with the port error message
			// before any discovery is tried.
			port = Integer.parseInt((String) props.get("port"));

		} catch (NumberFormatException ex) {
			AMLog.debug("SDPDataCollector : invalid port : " + port);
			ex.printStackTrace();
			props.put("authentication", "failed");
			props.put("error",
					FormatUtil.getString("am.webclient.discovery.porterror.message", new String[] { (String)props.get("port")}));
			return props;
		}

		try {
			SDPEUMDataCollector sdpEUMDC = new SDPEUMDataCollector();
			// From here on, props is the object returned by discover. On failure, its "error"
			// holds a resource key that is turned into a localized message.
			props = sdpEUMDC.discover(props);
			if (props.get("authentication") != null) {
				if (props.get("authentication").equals("failed")) {
					String errorStr = (String) props.get("error");
					// The am.webclient.discovery.sdp.error0 message needs hostname and port filled
					// in, so it is formatted with those values; any other key is formatted as it
					// is. A null error throws here and is handled by the catch below.
					if (!(props.get("error").equals("am.webclient.discovery.sdp.error0"))) {
						props.put("error", FormatUtil.getString(errorStr));
					} else {
						props.put("error", FormatUtil.getString("am.webclient.discovery.sdp.error0",new String[] { (String)props.get("hostname"),(String)props.get("port") }));
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug(
					"SDPDataCollector : There is a connection error while discovering resource in CheckAuthentication()..");
			e.printStackTrace();
			// Any exception during discovery, including one from the message handling above, ends
			// as failed with a generic authentication message.
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.discovery.host.authentication.text2"));
			return props;
		}
		return props;
	}

	/**
	 * This method will set the properties required for the Data Collector.
	 * 
	 */
	public void setProperties(Properties props) {
		// dbprops is filled only when database monitoring is on; otherwise it keeps whatever an
		// earlier call put in it.
		String dbpwd = "";
		if ("Yes".equalsIgnoreCase(monitorPGSQLDB) || "True".equalsIgnoreCase(monitorPGSQLDB)) {
			if ("mssql".equalsIgnoreCase(dbtype)) {
				// instance is set only for a SQL Server named instance, that is when namedInstance
				// is Yes or True.
				if ("Yes".equalsIgnoreCase(props.getProperty("namedInstance"))|| "True".equalsIgnoreCase(props.getProperty("namedInstance"))) {
					dbprops.setProperty("instance", props.getProperty("instance"));
				}
			}
			if (props.containsKey("DCComponents")) {
				Properties DCComponents = (Properties) props.get("DCComponents");
				dbprops.put("DCComponents", DCComponents);
			}
			String isSSLEnabled = "true".equals(props.getProperty("SSLEnabled")) ? "true" : "false";
			dbprops.setProperty("SSLEnabled", isSSLEnabled);
			dbprops.setProperty("HostName", props.getProperty("hostname"));
			dbprops.setProperty("DBHost", props.getProperty("DBHost"));
			dbprops.setProperty("DBname", props.getProperty("DBName"));
			dbprops.setProperty("Port", props.getProperty("DBPort"));
			dbprops.setProperty("UserName", props.getProperty("DBUserName"));
			// A missing DBPassword is stored as an empty string rather than null.
			dbpwd = props.getProperty("DBPassword") != null?props.getProperty("DBPassword"):"";
			dbprops.setProperty("Password", dbpwd);
		}
	}
}
