/*
 * Sets up, verifies and removes data collection for Oracle database monitors. CheckAuthentication
 * opens a JDBC connection, trying up to three URL forms starting from the one remembered per
 * resource, and uses checkConnectionError to turn failures into messages, an availability value
 * and a retry decision. ScheduleDataCollection waits for the resource's collect-data record, fills
 * in credentials, schedules it and marks the managed object as started. deleteDataCollection
 * collects the resource id and its child ids, purges their rows and passes all the ids to the
 * shared managed-object deletion. main is a command-line check of name resolution, port discovery,
 * JDBC login and a query.
 */
package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.oracle.datacollection.server.model.OracleCollectData;
import com.adventnet.nms.appln.oracle.discovery.server.OracleDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class ScheduleOracleDataCollection implements AMDCInf {
	/**
	 * Monitoring helper shared by the scheduling and deletion paths. ScheduleDataCollection calls
	 * collectData with the resource name, and deleteDataCollection calls deleteData with it.
	 */
	OracleMonitoring handle = new OracleMonitoring();
	/**
	 * Configuration attribute id under which each resource stores the index (0, 1 or 2) of the
	 * connection URL form that last worked. CheckAuthentication reads it and
	 * insertOrUpdateUrlCache writes it.
	 */
	private static int dbConnType_AttId = 75510;
	/**
	 * These protocol names go into the PROTOCOL clause of the descriptor URLs. TCPS is chosen when
	 * SSL is enabled, and that choice also adds the key store and trust store settings.
	 */
	private static String tcpProtocol = "TCP";
	private static String tcpsProtocol = "TCPS";
	/**
	 * The key store and the trust store share this type and the single path below, and both take
	 * the same password from AMSecurityUtil.
	 */
	private static String storeType = "JKS";
	private static String oracleStorePath = Constants.APM_KEYSTORE_PATH;
	/**
	 * This method schedules the DataCollection to be done All the Collect Data
	 * operations are done here
	 */
	public boolean ScheduleDataCollection(Properties p) {
		boolean result = false;
		// This is parsed before the try block, so a missing or non-numeric pollinterval throws
		// NumberFormatException out of the method instead of being logged.
		int poll = Integer.parseInt(p.getProperty("pollinterval"));
		String username = null;
		String password = null;
		username = p.getProperty("username");
		password = p.getProperty("password");
		String instance = p.getProperty("instance");
		String name = p.getProperty("name"); // Name and ResourceName are the same.
		String displayname = p.getProperty("displayname");
		// Properties.setProperty rejects null values. Name, username, password and instance must
		// all be present, or a NullPointerException leaves the method here, also outside the try
		// block.
		Properties userProps = new Properties();
		userProps.setProperty("resourceName", name);
		userProps.setProperty("userName", username);
		userProps.setProperty("password", password);
		userProps.setProperty("instanceName", instance);
		userProps.setProperty("pollInterval", String.valueOf(poll));
		try {
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
			OracleCollectData oracle = null;
			// Polls every 200 ms until a collect-data record of type ORACLE is registered under
			// this name, whether the lookup throws or returns null. There is no upper bound, and
			// an interrupt during the sleep ends up in the outer catch.
			while (oracle == null) {
				try {
					oracle = (OracleCollectData) api.getCollectData(name, "ORACLE");
				} catch (Exception e) {
					AMLog.debug("Collect data is not yet added for " + name);
				}
				Thread.sleep(200);
			}
			// The record is activated, given credentials and marked configured only after
			// collectData returns. If collectData throws, nothing is updated or scheduled.
			handle.collectData(name);
			oracle.setActive(true);
			oracle.setProperties(userProps);
			oracle.setConfigured(true);
			// Overwrites the record's error message with the localized configuration message
			// before the record is stored.
			oracle.setErrorMsg(FormatUtil.getString("am.webclient.oracle.confmessage"));
			// result reflects only this update. An exception thrown later, during scheduling or
			// the SQL below, is logged, but result keeps the value the update returned.
			result = api.updateCollectData(oracle);
			AMDataCollectionHandler amDataCollectionHandler = AMDataCollectionHandler.getInstance();
			// The same record object that was just stored is scheduled, so the scheduler sees the
			// active flag, configured flag and credentials set above.
			amDataCollectionHandler.scheduleDataCollection(oracle, true);			
			AMConnectionPool cp = AMConnectionPool.getInstance();
			String updateQry = "";
			// Both branches set DCSTARTED to 2 on the managed object row, and the display name is
			// rewritten only when one was passed. Values go through quoteLiteral so an apostrophe
			// stays inside the SQL literal: Sales'DB becomes Sales''DB.
			if(displayname!=null)
			{
				updateQry =  "update AM_ManagedObject  set  DCSTARTED=2 , DISPLAYNAME='"+quoteLiteral(displayname)+"' where RESOURCEID='"+quoteLiteral(p.getProperty("id"))+"'";
				cp.executeUpdateStmt(updateQry);
			
				// The exact statement text that was just run locally is also passed to
				// EnterpriseUtil.addUpdateQueryToFile.
				EnterpriseUtil.addUpdateQueryToFile(updateQry);
			}
			else
			{
				updateQry =  "update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+quoteLiteral(p.getProperty("id"))+"'";
				cp.executeUpdateStmt(updateQry);
			
				EnterpriseUtil.addUpdateQueryToFile(updateQry);
			}
			
		} catch (Exception e) {
			
			AMLog.fatal("Oracle : Datacollection scheduling failed for " + name, e);
		}

		// Logged on every path, including after a failure, with the actual outcome appended as
		// result.
		AMLog.debug("Oracle : Datacollection scheduled successfully for " + name + "?? " + result);
		return result;
	}

	/**
	 * Tries to connect to the Oracle server with the given credentials, falling
	 * back to the other connection URL forms on retryable errors.
	 */
	public Properties CheckAuthentication(Properties p) {
		// Every return gives this Properties. It always has authentication (passed or failed) and
		// error set. The normal path adds availability at the end, a success adds connectionTime,
		// and the live Connection is stored under Connection when a resource id was given. The
		// missing-driver return sets only authentication and error.
		Properties toreturn = new Properties();
		String host = p.getProperty("host");
		String port = p.getProperty("port");
		try {
			// Loads the Oracle driver class only to prove it is on the class path; the instance is
			// not used afterwards. A failure returns at once without trying any URL.
			java.sql.Driver driver = (java.sql.Driver) ((Class.forName("oracle.jdbc.driver.OracleDriver")).newInstance());
		} catch (Exception e) {

			AMLog.debug("Oracle : Authentication failed in " + host + " and port :" + port + "Driver not in classpath");
			AMLog.fatal(
					"Oracle : Authentication failed in " + host + " and port :" + port + " as Oracle Driver is not in the classpath of Applications Manager Server.", e);
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.oracle.nodriver.text", new String[] { DBUtil.getHelpLink() }));
			return toreturn;
		}
		String user = p.getProperty("username");
		String pass = p.getProperty("password");
		String instance = p.getProperty("instance");
		// Only the text true, in any letter case, enables SSL. Any other value, or none, means
		// plain TCP.
		boolean isSSLEnabled = "true".equalsIgnoreCase(p.getProperty("SSLEnabled"));
		String protocol = isSSLEnabled ? tcpsProtocol : tcpProtocol;
		Connection con = null;
		DBSocketConnection dbCon = new DBSocketConnection();
		String error = null;
		String exception = null;
		
		String urlList[] = new String[3]; 
		String availability = "0";
		long starttime = System.currentTimeMillis();
		long connectiontime = 0;
		Map<String,String> errorInfo = new HashMap<>();
		// With the default empty resource id, no cached URL form is read or written and the
		// connection is always closed at the end.
		String resourceid = p.getProperty("resourceid","");
		String url = null;
		int posOfURL = 0;
		Properties dbConProp = new Properties();
		
		boolean doConnRetry = false;

		dbConProp.put("userName", user);
		// The literal string NULL stands for an empty password. pass must not be null, since
		// equals is called on it.
		if (pass.equals("NULL")) {
			dbConProp.put("passWord", "");
		} else {
			dbConProp.put("passWord", pass);
		}
		dbConProp.setProperty("driverName", "oracle.jdbc.driver.OracleDriver");
		try {
			try {
				
				// Three URL forms are indexed 0 to 2. Form 0 is host:port:instance, or under SSL a
				// descriptor naming the instance as SERVICE_NAME. Form 1 names it as SID, and form
				// 2 names it as SERVICE_NAME with UR=A. Because the index is what gets cached,
				// reordering this array changes what stored values mean.
				urlList[0] = "jdbc:oracle:thin:@" + host + ":" + port + ":" + instance;
				if (isSSLEnabled) {
					urlList[0] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + tcpsProtocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=" + instance + ")))";
					dbConProp.setProperty("javax.net.ssl.keyStoreType", storeType);
					dbConProp.setProperty("javax.net.ssl.keyStore", oracleStorePath);
					dbConProp.setProperty("javax.net.ssl.keyStorePassword", AMSecurityUtil.getApmKeyStorePassword());
					dbConProp.setProperty("javax.net.ssl.trustStoreType", storeType);
					dbConProp.setProperty("javax.net.ssl.trustStore", oracleStorePath);
					dbConProp.setProperty("javax.net.ssl.trustStorePassword", AMSecurityUtil.getApmKeyStorePassword());
				}
				urlList[1] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+")))(CONNECT_DATA=(SID="+instance+")(SERVER=DEDICATED)))";
				urlList[2] = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+instance+")(UR=A)))";
				url = urlList[0];
				// A stored index chooses the first form to try; without one, form 0 is used. The
				// stored value must be 0, 1 or 2, because it indexes urlList directly.
				if(!"".equals(resourceid)) {
					String dbConnectionType = DBUtil.getConfigurationDetails(resourceid, String.valueOf(dbConnType_AttId));
					if(!"".equals(dbConnectionType)) {
						posOfURL = Integer.parseInt(dbConnectionType);
						url = urlList[posOfURL];
					}
				}
				try {
					dbConProp.setProperty("url", url);
					con = dbCon.connect(dbConProp);
					// Timing starts just before the URLs are built. It therefore includes the
					// cache lookup and, after a retry, the time spent on failed attempts.
					connectiontime = System.currentTimeMillis() - starttime;
				} catch (Exception exp) {
					exp.printStackTrace();
					AMLog.debug("ScheduleOracleDataCollection :: CheckAuthentication :: Connection failed for resourceid:" + resourceid + " and for URL: " + url + " due to this Error: "
							+ exp.getMessage());
					
					// Only this first failure writes into errorInfo directly; retries use their
					// own maps. If every attempt fails with a retryable error, the error reported
					// is the one from this first URL.
					doConnRetry = checkConnectionError(exp,errorInfo,isSSLEnabled);

				}
				
				// Forms are tried in a cycle: the index advances by one and wraps from 2 to 0. A
				// cached 2 gives the order 2, 0, 1, and there are at most three attempts in total.
				if(doConnRetry) {
					//Connection failed try with next connection URL
					Map<String,String> errorInfo2 = new HashMap<>();
					
					try {
						doConnRetry = false;
						posOfURL = posOfURL < 2 ? (posOfURL+1) : 0;
						url = urlList[posOfURL];
						dbConProp.setProperty("url", url);
						con = dbCon.connect(dbConProp);
						// A successful retry clears the first failure, so the errorInfo.isEmpty
						// test below reports a pass.
						errorInfo.clear();
						connectiontime = System.currentTimeMillis() - starttime;
					} catch(Exception exp) {
						AMLog.debug("ScheduleOracleDataCollection :: CheckAuthentication :: Connection failed for resourceid:" + resourceid + " and for URL: " + url + " due to this Error: "
								+ exp.getMessage());
						doConnRetry = checkConnectionError(exp,errorInfo2,isSSLEnabled);
						// On a non-retryable error, this form's index is cached as the starting
						// form for the next check, and its error details overwrite those from the
						// first attempt.
						if(!doConnRetry) {
							insertOrUpdateUrlCache(resourceid, posOfURL);
							errorInfo.putAll(errorInfo2);
						}
					}
					
				}
				
				// Third and last attempt, with the same steps as above. If it also fails with a
				// retryable error, nothing is cached and the first attempt's error stands.
				if(doConnRetry) {
					//Connection failed try with next connection URL
					Map<String,String> errorInfo3 = new HashMap<>();
					
					try {
						doConnRetry = false;
						posOfURL = posOfURL < 2 ? (posOfURL+1) : 0;
						url = urlList[posOfURL];
						dbConProp.setProperty("url", url);
						con = dbCon.connect(dbConProp);
						errorInfo.clear();
						connectiontime = System.currentTimeMillis() - starttime;
					} catch(Exception exp) {
						AMLog.debug("ScheduleOracleDataCollection :: CheckAuthentication :: Connection failed for resourceid:" + resourceid + " and for URL: " + url + " due to this Error: "
								+ exp.getMessage());
						doConnRetry = checkConnectionError(exp,errorInfo3,isSSLEnabled);
						if(!doConnRetry) {
							insertOrUpdateUrlCache(resourceid, posOfURL);
							errorInfo.putAll(errorInfo3);
						}
					}
					
				}
				
				// The map is empty only if some attempt succeeded. Every failure leaves entries
				// behind unless a later success clears them.
				if(errorInfo.isEmpty()) {
					try {
						// If reading the connection metadata throws, a shorter message without the
						// version details is logged instead.
						AMLog.debug("Oracle : Connection succeeded for oracle version - " + con.getMetaData().getDatabaseProductVersion() + " (by using a JDBC driver of version - "
								+ con.getMetaData().getDriverVersion() + ") running in " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user);
					} catch (Exception e) {
						AMLog.debug("Oracle : Connection succeeded for " + host + " at port: " + port + " while using the instance name: " + instance + " for user name: " + user);
					}
					
					toreturn.setProperty("authentication", "passed");
					toreturn.setProperty("error", "Authentication Details are correct");
					
					// Records the index of the form that worked. The database is written only when
					// this index differs from the stored value.
					insertOrUpdateUrlCache(resourceid, posOfURL);
					
					toreturn.setProperty("connectionTime", connectiontime + "");
				}
				else {
					// The driver message is flattened to one line, and the returned error joins
					// the custom explanation with it. Availability comes from
					// checkConnectionError: 1 for network, listener and unclassified errors, and 0
					// for the other cases.
					exception = errorInfo.get("dbError").replaceAll("\n", " ");
					error = errorInfo.get("customError");
					availability = errorInfo.get("availability");
					
					toreturn.setProperty("authentication", "failed");
					toreturn.setProperty("error", error + " , " + FormatUtil.getString("am.webclient.mssql.error.message", new String[] { exception }));
					toreturn.setProperty("exception", exception);
					AMLog.debug("Oracle : Connection failed for " + host + " at port: " + port + " while using the instance name: " + instance + " for user: " + user + " due to this Error: "
							+ error);
					
					
				}
				
				
			} catch (Exception exp) {
				// Reached when URL building, the cache lookup or result handling throws.
				// authentication and error are then left unset, but availability is still added
				// after the finally block.
				AMLog.debug("ScheduleOracleDataCollection :: CheckAuthentication :: Error on trying to make connection for " + host + " at port: " + port + " while using the instance name: "
						+ instance + " for user name: " + user);
				exp.printStackTrace();
			}
		} finally {
			try {
				// The caller takes ownership of a working connection only when a resource id was
				// given; otherwise it is closed here. When no connection exists, the close call
				// throws and the catch absorbs it.
				if (resourceid != null && !"".equals(resourceid) && con != null) {
					toreturn.put("Connection", con);
				} else {
					con.close();
				}
			} catch (Exception e) {
				con = null;
			}
		}
		toreturn.setProperty("availability", availability);
		return toreturn;
	}
	/**
	 * Classifies a connection failure by searching the exception message. It fills errorInfo with
	 * dbError (the raw message), customError (a localized explanation) and availability, and
	 * returns whether the next URL form should be tried. Branches are tested in order and the
	 * first match wins: a message containing both ORA-01017 and Listener refused is a credential
	 * error and is not retried. The message must be non-null, because indexOf is called on it.
	 */
	private boolean checkConnectionError(Exception exp,Map<String,String> errorInfo,boolean isSSLEnabled) {
		boolean doConnRetry = false;
		String exceptionMsg = exp.getMessage();
		String exceptionStr = exp.toString();
		
		if (exceptionMsg.indexOf("ORA-28040: No matching authentication protocol") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.troubleShoot.upgradeDriver"));
			errorInfo.put("availability", "0");
		}
		else if (exceptionMsg.indexOf("7") != -1 && exceptionStr.indexOf("ArrayIndexOutOfBoundsException") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.replace.classes12.zip.file"));
			errorInfo.put("availability", "0");
		}
		else if (exceptionMsg.indexOf("ORA-01017") != -1 || exceptionMsg.indexOf("invalid arguments in call") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
			errorInfo.put("availability", "0");
		}
		else if (exceptionMsg.indexOf("ORA-28000") != -1 || exceptionMsg.indexOf("the account is locked") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userLocked.error"));
			errorInfo.put("availability", "0");
		}
		else if (exceptionMsg.indexOf("ORA-28001") != -1 || exceptionMsg.indexOf("the password has expired") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.userExpired.error"));
			errorInfo.put("availability", "0");
		}
		else if (exceptionMsg.indexOf("invalid") != -1 && exceptionMsg.indexOf("denied") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.discovery.host.authentication.text"));
			errorInfo.put("availability", "0");
		}
		else if (exceptionMsg.indexOf("ORA-00942") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.noPrivileges.error"));
			errorInfo.put("availability", "0");
		} else if (isSSLEnabled
				&& (exceptionMsg.indexOf("Remote host closed connection during handshake") != -1 || exceptionMsg.indexOf("handshake_failure") != -1)) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.handshakeFailed.error"));
			errorInfo.put("availability", "0");
		}
		else if (isSSLEnabled && exceptionMsg.indexOf("Got minus one from a read call") != -1) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.sslConnection.error"));
			errorInfo.put("availability", "0");
		}
		else if (isSSLEnabled && (exceptionMsg.indexOf("PKIX path building failed") != -1 || exceptionMsg.indexOf("unable to find valid certification path") != -1) ) {
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.nocertificate.error"));
			errorInfo.put("availability", "0");
		}
		else if ((exceptionMsg.indexOf("Network") != -1 && exceptionMsg.indexOf("not") != -1 && exceptionMsg.indexOf("establish") != -1 && exceptionMsg.indexOf("connection") != -1)) {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.network.error"));
			errorInfo.put("availability", "1");
		}
		else if ((exceptionMsg.indexOf("ERR=12505") != -1 || exceptionMsg.indexOf("ORA-12505") != -1 || exceptionMsg.indexOf("Listener refused the connection") != -1)) {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.error"));
			errorInfo.put("availability", "1");
		}
		else if (exceptionMsg.indexOf("12518") != -1) {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.instancenotrunning"));
			errorInfo.put("availability", "0");
		}
		else {
			doConnRetry = true;
			errorInfo.put("dbError", exceptionMsg);
			errorInfo.put("customError", FormatUtil.getString("am.webclient.oracle.unknown.error"));
			errorInfo.put("availability", "1");
		}
		
		return doConnRetry;
	}
	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal; ab'c
	 * becomes ab''c. null is returned as null, which string concatenation then writes as the text
	 * null.
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	/**
	 * Writes the URL form index only when nothing is stored yet or the stored value differs, so an
	 * unchanged index causes no write. A null or empty id skips everything; otherwise the id must
	 * be numeric, because it is parsed to an int.
	 */
	private void insertOrUpdateUrlCache(String resourceid, int posOfURL) {
		if(resourceid!=null && !"".equals(resourceid)) {
			String dbConnectionType = DBUtil.getConfigurationDetails(resourceid, String.valueOf(dbConnType_AttId));
			if("".equals(dbConnectionType) || !dbConnectionType.equals(String.valueOf(posOfURL))) {
				Map<Integer,String> confDetails = new HashMap<>();
				confDetails.put(dbConnType_AttId, String.valueOf(posOfURL));
				DBUtil.insertConfigurationDetails(confDetails, Integer.parseInt(resourceid), System.currentTimeMillis(), false);
			}
		}
	}
	/**
	 * This method deletes the Data collection done for the 
	 * Managed Object with the specified resourceid
	 */
	public boolean deleteDataCollection(int resourceid, Properties p) {
		TopoAPI tapi = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE");
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID=" + resourceid;
		// Name and type are looked up only when either one is missing from p. If no managed object
		// row matches, nothing is deleted and false is returned.
		if ((resourcename == null) || (type == null)) {
			try {
				ResultSet rs = cp.executeQueryStmt(resourcedetails);
				if (rs.next()) {
					resourcename = rs.getString("RESOURCENAME");
					type = rs.getString("TYPE");
					if(rs!=null)
						cp.closeStatement(rs);
				} else {
					cp.closeStatement(rs);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		// The monitoring handle is cleared by name before the topology API is fetched, so this
		// step happens even if the later steps fail.
		handle.deleteData(resourcename);
		try {
			tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
		// Direct children of type DataFiles, found through the parent-child mapping, are added to
		// the id list.
		String datafiles = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + resourceid
				+ " and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='DataFiles'";
		// Collects every resource id to remove, starting with the Oracle resource itself. The
		// queries below and the deleteData helpers append child ids, and the full vector goes to
		// deleteMO at the end.
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		try {
			ResultSet rs = cp.executeQueryStmt(datafiles);
			while (rs.next()) {
				v.add(String.valueOf(rs.getInt(1)));
			}
			if(rs!=null)
				cp.closeStatement(rs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		String tablespace = "select  AM_ManagedObject.RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + resourceid
				+ " and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='TableSpace'";
		// Tablespace ids are also gathered as a comma list with a trailing comma, such as 12,15,
		// which is trimmed to 12,15 before the TableSpaceStatusExt delete.
		String tablespaceids = "";
		try {
			ResultSet rs = cp.executeQueryStmt(tablespace);
			while (rs.next()) {
				v.add(String.valueOf(rs.getInt(1)));
				tablespaceids = tablespaceids + String.valueOf(rs.getInt(1)) + ",";
			}
			if(rs!=null)
				cp.closeStatement(rs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Each helper catches its own errors, so one failing child type does not stop the others.
		// Each appends the child ids it finds to v.
		try {
			deleteOracleJobs(resourceid + "", resourcename, v);
			deleteASMDiskDetails(resourceid + "", resourcename, v);
			deleteOracleProcess(resourceid + "", resourcename, v);
			deleteOracleCorruptedBlocks(resourceid + "", resourcename, v);
			deleteOracleObjectsReachingMaxExtents(resourceid + "", resourcename, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (resourcename != null) {
				// Removes the collect-data record registered for this name under the ORACLE type.
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "ORACLE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These tables are cleared by the Oracle resource id itself, not by child ids. A failure
		// in any statement skips the rest of this block, while the tablespace delete has its own
		// catch.
		try {
			cp.executeUpdateStmt("delete from OracleBufferGets where RESOURCEID=" + resourceid);
			cp.executeUpdateStmt("delete from OracleDiskReads where RESOURCEID=" + resourceid);
			cp.executeUpdateStmt("delete from OracleSessionWaits where RESOURCEID=" + resourceid);
			cp.executeUpdateStmt("delete from SessionInfoExt where RESOURCEID=" + resourceid);
			cp.executeUpdateStmt("delete from OracleBlockers where RESOURCEID=" + resourceid);
			cp.executeUpdateStmt("delete from OracleWaiters where RESOURCEID=" + resourceid);
			cp.executeUpdateStmt("delete from OracleLocks where RESOURCEID=" + resourceid);
			cp.executeUpdateStmt("delete from ORACLE_PGA_STATS where RESOURCEID="+resourceid);
			try	{	
				// Runs only when the tablespace loop appended at least one id.
				if(tablespaceids != "")
				{
					tablespaceids=tablespaceids.substring(0,tablespaceids.length()-1);
					cp.executeUpdateStmt("delete from TableSpaceStatusExt where TABLESPACEID in ("+tablespaceids+")");
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}		
		try {
			// The topology object is looked up by resource name. If none is found, this is only
			// logged and deletion carries on.
			InetService mo = (InetService) tapi.getByName(resourcename);
			if (mo != null) {
				try {
					tapi.deleteObject(mo, false, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				AMLog.debug("Oracle : ManagedObject for Oracle not obtained for " + resourcename);
			}

			// The method's result is whatever deleteMO returns for the resource id together with
			// every collected child id.
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Removes scheduled-job and backup-job children: their ids go into v and their rows are
	 * deleted from the matching data tables. Errors are printed so the caller can continue.
	 */
	public static void deleteOracleJobs(String resourceId, String resourcename, Vector v) {
		try {
			deleteData(resourcename, "OracleScheduledJobs", "ORACLESCHEDULEDJOBS", v);
			deleteData(resourcename, "OracleBackUpJobs", "ORACLEBACKUPJOBS", v);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Same pattern for ASM disk group and ASM disk children and their tables.
	 */
	public static void deleteASMDiskDetails(String resourceId, String resourcename, Vector v) {
		try {
			deleteData(resourcename, "OracleDiskGroups", "ORACLE_DISKGROUPS", v);
			deleteData(resourcename, "OracleASMDisks", "ORACLE_ASM_DISKS", v);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Same pattern for OracleProcess children and the ORACLE_PROCESS table.
	 */
	public static void deleteOracleProcess(String resourceId, String resourcename, Vector v) {
		try{
			deleteData(resourcename, "OracleProcess", "ORACLE_PROCESS", v);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Same pattern for block-corruption children and the ORACLE_BLOCK_CORRUPTION table.
	 */
	public static void deleteOracleCorruptedBlocks(String resourceId, String resourcename, Vector v) {
		try{
			deleteData(resourcename, "OracleBlockCorruption", "ORACLE_BLOCK_CORRUPTION", v);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Same pattern for OracleSegments children and the ORACLE_SEGMENTS table.
	 */
	public static void deleteOracleObjectsReachingMaxExtents(String resourceId, String resourcename, Vector v) {
		try{
			deleteData(resourcename, "OracleSegments", "ORACLE_SEGMENTS", v);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Finds children of the given type under every managed object whose name equals resourcename,
	 * appends each id to v, and deletes their rows from dataTableName in one IN statement. With
	 * ids 31 and 32 the statement ends in RESOURCEID in (31,32); with none, no delete is issued.
	 * If the query fails partway, the delete still runs for the ids already read.
	 */
	public static void deleteData(String resourcename, String resourceType, String dataTableName, Vector v) {
		String query = "select AM_ManagedObject.RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME="
				+ "'" + quoteLiteral(resourcename) + "') and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID"+ " and type='"+resourceType+"'";
		ResultSet rs = null;
		StringBuffer resids = new StringBuffer();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				v.add(String.valueOf(rs.getInt(1)));
				if (resids.length() > 0) {
					resids.append(",");
				}
				resids.append(String.valueOf(rs.getInt(1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing happens in finally, so the statement is released whether or not reading
				// the rows failed.
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		try {
			if (resids.length() > 0) {
				AMConnectionPool.executeUpdateStmt("delete from " + dataTableName + " where RESOURCEID in (" + resids.toString() + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the managed objects for the given child resource ids.
	 */
	public static void deleteChildDataCollection(Vector childIdVec) {

		try {
			DataCollectionControllerUtil.deleteMO("000", childIdVec, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Used to test Connection with Oracle
	 */
	public static void main(String args[]) {
		try {
			
			// Needs host, port, user, password and instance. An optional sixth argument equal to
			// TCPS, in any letter case, switches every URL to the TLS descriptor form and adds the
			// key store and trust store settings.
			if (args.length < 5) {
				StartUtil.printStr("\n The correct usage is <Script Name>  Database_Host_Name  Port_Number  Username  Password  Instance_Name\n");
				System.exit(0);
			}
			String hostname = args[0];
			String ip = args[0];
			String portno = args[1];
			String username = args[2];
			String password = args[3];
			String databasename = args[4];
			String protocol = (args.length == 6 && tcpsProtocol.equalsIgnoreCase(args[5] )) ? tcpsProtocol : tcpProtocol;
			Connection con = null;
			Driver driver = null;
			ResultSet rs = null;
			Statement stmt = null;

			boolean method_hostname = false, method_hostip = false;

			DBSocketConnection dbCon = new DBSocketConnection();
			Properties dbConProp = new Properties();
			dbConProp.setProperty("userName", username);
			dbConProp.setProperty("passWord", password);
			dbConProp.setProperty("driverName", "oracle.jdbc.driver.OracleDriver");
			if(tcpsProtocol.equals(protocol)) {
				dbConProp.setProperty("javax.net.ssl.keyStoreType", storeType);
		        dbConProp.setProperty("javax.net.ssl.keyStore", oracleStorePath);
		        dbConProp.setProperty("javax.net.ssl.keyStorePassword", AMSecurityUtil.getApmKeyStorePassword());
		        dbConProp.setProperty("javax.net.ssl.trustStoreType", storeType);
		        dbConProp.setProperty("javax.net.ssl.trustStore", oracleStorePath);
		        dbConProp.setProperty("javax.net.ssl.trustStorePassword", AMSecurityUtil.getApmKeyStorePassword());
		         
			}
			// Getting fully qualified host name and Ip address
			try {
				// The argument is resolved to its canonical name, and that name is then resolved
				// to an address. On failure each value keeps the raw argument, so both checks
				// below may use the same text.
				hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
			} catch (Exception e) {
				System.out.println("\n Problem in getting the fully qualified hostname name for host " + hostname + " \n");
				e.printStackTrace();
			}
			try {
				ip = InetAddress.getByName(hostname).getHostAddress();
			} catch (Exception e) {
				System.out.println("\n Problem in getting ip address for the host " + ip + " \n");
				e.printStackTrace();
			}
			try {
				// Exits if the driver class cannot be loaded; the driver instance itself is not
				// used.
				driver = (Driver) ((Class.forName("oracle.jdbc.driver.OracleDriver")).newInstance());
			} catch (Exception e) {
				System.out.println("\n The class path for Oracle jars are not properly set \n");
				System.exit(0);
			}

			// Plain TCP uses the host:port:instance form, while TCPS replaces both URLs with a
			// SERVICE_NAME descriptor.
			String url_hostname = "jdbc:oracle:thin:" + "@" + hostname + ":" + portno + ":" + databasename;
			String url_ip = "jdbc:oracle:thin:@" + ip + ":" + portno + ":" + databasename;
			if(tcpsProtocol.equals(protocol)) {
				 url_hostname = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostname+")(PORT="+portno+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+databasename+")))";
				 url_ip = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+ip+")(PORT="+portno+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+databasename+")))";
			}

			// Checking for port availability
			DiscoveryInfo discInfo = new DiscoveryInfo();
			// Port discovery runs twice, once by name and once by address, and each run is timed
			// and printed. Its result does not affect the connection attempts that follow.
			discInfo.setTargetAddress(hostname);
			discInfo.setPortNo(Integer.parseInt(portno));

			long start = System.currentTimeMillis();
			OracleDiscovery oracle = new OracleDiscovery();
			if (oracle.checkResourceType(discInfo, Constants.socketTimeOut)) {
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
			} else {
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
			}

			discInfo.setTargetAddress(ip);

			start = System.currentTimeMillis();
			if (oracle.checkResourceType(discInfo, Constants.socketTimeOut)) {
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
			} else {
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
			}

			// Checking JDBC connection while using the host name

			try {
				// Tries up to three URL forms by host name, in order: the form built above, a SID
				// descriptor, then a SERVICE_NAME descriptor. Each later form is tried only if the
				// one before it threw.
				long t1 = System.currentTimeMillis();

				dbConProp.setProperty("url", url_hostname);
				con = dbCon.connect(dbConProp);
				long t2 = System.currentTimeMillis();
				method_hostname = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n");
			} catch (Exception e) {
				System.out.println("\n Unable to connect to oracle server while using the url-> " + url_hostname + " and user " + username + " \n");
				e.printStackTrace();
				try {
					url_hostname = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostname+")(PORT="+portno+")))(CONNECT_DATA=(SID="+databasename+")(SERVER=DEDICATED)))";
					long t1 = System.currentTimeMillis();

					dbConProp.setProperty("url", url_hostname);
					con = dbCon.connect(dbConProp);
					long t2 = System.currentTimeMillis();
					method_hostname = true;
					System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n");
				} catch (Exception exc) {
					exc.printStackTrace();
					try {
					url_hostname = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostname+")(PORT="+portno+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+databasename+")))";
					long t1 = System.currentTimeMillis();

					dbConProp.setProperty("url", url_hostname);
					con = dbCon.connect(dbConProp);
					long t2 = System.currentTimeMillis();
					method_hostname = true;
					} catch(Exception ex) {
						System.out.println("\n Unable to connect to oracle server while using the url-> " + url_hostname + " and user " + username + " \n");
						ex.printStackTrace();
					}
				}
			}

			// Checking JDBC connection while using the ip address

			try {
				// The same three forms are then tried by address. con holds whichever connection
				// succeeded last, so a working address connection is the one queried below.
				long t1 = System.currentTimeMillis();

				dbConProp.setProperty("url", url_ip);
				con = dbCon.connect(dbConProp);
				long t2 = System.currentTimeMillis();
				method_hostip = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n");
			} catch (Exception e) {
				System.out.println("\n Unable to connect to oracle server while using the url-> " + url_ip + " and user " + username + " \n");
				e.printStackTrace();
				try {
					url_ip = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+ip+")(PORT="+portno+")))(CONNECT_DATA=(SID="+databasename+")(SERVER=DEDICATED)))";
					long t1 = System.currentTimeMillis();

					dbConProp.setProperty("url", url_ip);
					con = dbCon.connect(dbConProp);
					long t2 = System.currentTimeMillis();
					method_hostip = true;
					System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n");
				} catch (Exception exc) {
					exc.printStackTrace();
					try {
						url_ip = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+ip+")(PORT="+portno+"))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME="+databasename+")))";
						long t1 = System.currentTimeMillis();

						dbConProp.setProperty("url", url_ip);
						con = dbCon.connect(dbConProp);
						long t2 = System.currentTimeMillis();
						method_hostip = true;
					} catch(Exception ex) {
						System.out.println("\n Unable to connect to oracle server while using the url-> " + url_ip + " and user " + username + " \n");
						ex.printStackTrace();
					}
				}
			}

			// Executing query

			if (method_hostname || method_hostip) {
				try {
					stmt = con.createStatement();
					long t1 = System.currentTimeMillis();
					rs = stmt.executeQuery("select * from v$instance");
					long t2 = System.currentTimeMillis();
					if (rs.next()) {
						System.out.println("\n Query successfully executed after " + (t2 - t1) + " ms \n");
					}
					rs.close();
					stmt.close();
					con.close();
				} catch (Exception e) {
					// On failure the connection is still closed; an exception from that close
					// reaches the outer catch.
					rs = null;
					stmt = null;
					con.close();
					System.out.println("\n Unable to execute query \n");
					e.printStackTrace();
				}
			}
		} catch (Exception exp) {
			System.out.println("\n Error occured while connecting to the database \n");
			exp.printStackTrace();
		}
	}
}
