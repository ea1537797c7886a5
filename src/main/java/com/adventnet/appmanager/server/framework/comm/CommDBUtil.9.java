package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CommDBUtil {
	public static String admindbtype = System.getProperty("am.dbserver.type");
	// Quick Synch time Map
	public static Map<String, String> quickSynchTimeDetailMap = new HashMap<String, String>();
	// Normal Synch time Map
	public static Map<String, String> normalSynchTimeDetailMap = new HashMap<String, String>();

	public static void synchDeletes(Writer mywriter) throws Exception {
		String id = "";
		String act = "";
		File commands = null;
		FileInputStream fis = null;
		boolean error = false;
		try {
			int masStartResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			int idRange = EnterpriseUtil.RANGE;
			int masEndResId = masStartResId + idRange;
			commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			if (commands.exists()) {
				Properties prop = new Properties();
				fis = new FileInputStream(commands);
				prop.load(fis);
				StringBuilder tempId = new StringBuilder();
				if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)) {
					id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey);
					StringTokenizer tokenizeId = new StringTokenizer(id, ",");
					while (tokenizeId.hasMoreTokens()) {
						String idToDelete = tokenizeId.nextToken();
						if((Integer.parseInt(idToDelete) >= masStartResId) && (Integer.parseInt(idToDelete) < masEndResId)) {
							if (tempId.length() == 0) {
								tempId.append(idToDelete);
							} else {
								tempId.append(",");
								tempId.append(idToDelete);							
							}
						}
					}
					AMLog.logSyncDebug("Monitors to be deleted in Admin : "+ tempId);
				}
				StringBuilder tempAct = new StringBuilder();
				if (prop.containsKey(EnterpriseUtil.deleteBAKey)) {
					act = prop.getProperty(EnterpriseUtil.deleteBAKey);
					StringTokenizer tokenizeAct = new StringTokenizer(act, ",");
					while (tokenizeAct.hasMoreTokens()) {
						String MGidToDelete = tokenizeAct.nextToken();
						if((Integer.parseInt(MGidToDelete) >= masStartResId) && (Integer.parseInt(MGidToDelete) < masEndResId)) {
							if (tempAct.length() == 0) {
								tempAct.append(MGidToDelete);
							} else {
								tempAct.append(",");
								tempAct.append(MGidToDelete);							
							}
						}
					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin : "+ tempAct);
				}
				String resId = "";
				StringBuilder resourceId = new StringBuilder();
				if (prop.containsKey(EnterpriseUtil.deleteUnknowMonitorOrGroup)) {
					resId = prop.getProperty(EnterpriseUtil.deleteUnknowMonitorOrGroup);
					StringTokenizer tokenizeAct = new StringTokenizer(resId, ",");
					while (tokenizeAct.hasMoreTokens()) {
						String resIdToDelete = tokenizeAct.nextToken();
						if((Integer.parseInt(resIdToDelete) >= masStartResId) && (Integer.parseInt(resIdToDelete) < masEndResId)) {
							if (resourceId.length() == 0) {
								resourceId.append(resIdToDelete);
							} else {
								resourceId.append(",");
								resourceId.append(resIdToDelete);							
							}
						}
					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin (special delete): "+ resourceId);
				}
				mywriter.write(EnterpriseUtil.deleteMonitorsKey + "=" + tempId.toString() + "\n");
				mywriter.write(EnterpriseUtil.deleteBAKey + "=" + tempAct.toString()+ "\n");
				mywriter.write(EnterpriseUtil.deleteUnknowMonitorOrGroup + "=" + resourceId.toString()+ "\n");
			}
		} catch (Exception e) {
			error = true;
			AMLog.logSyncErr("Exception in synching deletes", e);
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!error) {
				try {
					commands.delete();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public static List getDistributedServers() throws Exception {
		return getDistributedServers(-1, false);
	}

	public static String getManagedServerNameWithPort(String resourceId) {
		String hostName = "Admin Server";
		String displayName = "Admin Server";
		String port = "";
		try {
			if (Integer.parseInt(resourceId) >= Constants.RANGE) {
				Map jobInfo = getDistributedServer(Integer.parseInt(resourceId));
				displayName = (String) jobInfo.get("DISPLAYNAME");
			}
		} catch (Exception e) {
			AMLog.logSyncErr("Exception while querying Manager Server Info", e);
		}
		return displayName;
	}
	
	public static List getDistributedServers(int masID) throws Exception {
		return getDistributedServers(masID, false);
	}

	public static List getDistributedServers(int masID, boolean useAllottedRangeColumn) throws Exception {
		ResultSet rs = null;
		String sql = "select * from AM_MAS_SERVER";
		if (masID != -1 && useAllottedRangeColumn) {
			sql = sql + " where ALLOTED_GLOBAL_RANGE=" + masID;
		} else if (masID != -1) {
			sql = sql + " where ID=" + masID;
		} else if (masID == -1) {
			sql = sql + " where SERVERSTATUS=1";
		}
		String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		HashMap<Integer,String> idApiKeyMap = new HashMap<Integer, String>();
		try {
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while(rs.next()){
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		List list = new ArrayList();
		try {
			rs = AMConnectionPool.executeQueryStmt(sql);
			Map ammon = null;
			while (rs.next()) {
				ammon = new HashMap();
				ammon.put("ID", rs.getString("ID"));
				ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
				ammon.put("HOST", rs.getString("HOST"));
				ammon.put("PORT", rs.getString("PORT"));
				ammon.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				ammon.put("SSLPORT", rs.getString("SSLPORT"));
				ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
				ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				ammon.put("SERVERID", String.valueOf(masId));
				String apiKey= idApiKeyMap.get(masId);
				ammon.put("APIKEY", apiKey !=null?apiKey:"");
				ammon.put("MONITORSCOUNT", rs.getString("MONITORSCOUNT"));
				ammon.put("LOADFACTOR", rs.getString("LOADFACTOR"));
				ammon.put("ENABLE", rs.getString("ENABLE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("SERVERSTATUS", rs.getString("SERVERSTATUS"));
				ammon.put("LASTDC", rs.getString("LASTDC"));
				list.add(ammon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return list;
	}
	
	public static Map getManagedServerDetails(int serverID){
		Map mapToReturn = null;
		try{
			mapToReturn = (Map)getDistributedServers(serverID).get(0);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return mapToReturn;
	}
	
	public static Map getDistributedServer(int resourceID) throws Exception {
		List list = EnterpriseUtil.getListOfManagedServerInfo();
		if (list == null || list.isEmpty()) {
			list = getDistributedServers();
		}
		Map map = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			map = (Map) list.get(i);
			int range = Integer.parseInt((String) map.get("ALLOTED_GLOBAL_RANGE"));
			if (resourceID >= range && resourceID < (range + Constants.RANGE)) {
				return map;
			}
		}
		return null;
	}
	
	public static int getMasIDfromResourceid(int resid){
		int masid = -1;
		try{
			Map serverDetails = CommDBUtil.getDistributedServer(resid);
			masid = Integer.valueOf((String) serverDetails.get("ID"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return masid;
	}
	
	public static void setLicenseStatusInMASServer() {
		try {
			AMConnectionPool.getInstance();
			String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='FALSE' where LICENSESTATUS='TRUE'";
			AMConnectionPool.executeUpdateStmt(updateQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doSynchingJob(Map masInfo, long startTime) throws Exception {
		doSynchingJob(masInfo, startTime, false, false);
	}

	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded) throws Exception {
		doSynchingJob(masInfo, startTime, false, false, "false");
	}

	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly) throws Exception {
		doSynchingJob(masInfo, startTime, false, false, alertsOnly, false);
	}

	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly, boolean quickSynch) throws Exception {
		int checkId = -10;
		String host = (String) masInfo.get("HOST");
		String port = (String) masInfo.get("PORT");
		String sslport = (String) masInfo.get("SSLPORT");
		String serverId = (String) masInfo.get("ID");
		boolean isMailToBeSent = ((String) masInfo.get("CHECKBOX")).equals("TRUE");
		String actionId = String.valueOf(masInfo.get("ACTIONID"));
		int previousErrorCode = Integer.parseInt((String) masInfo.get("STATE"));
		String errorCode = "1000";
		String reason = null;
		String rootCause =null;

		long lastMailSent = Long.parseLong((String) masInfo.get("LASTMAILSENT"));
		long lastSent = 0;
		long timeInterval = 3600 * 1000; 
		String serverName = host + "_" + port;

		if(quickSynch){
			AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
		}

		String serverType = (String) masInfo.get("SERVERTYPE");
		String throwException = (String) masInfo.get("throwException");
		int syServerId = 0;// paired server id of the same range
		if (serverType != null && serverType.equals("PY")) {
			syServerId = Integer.parseInt(serverId) + 10000;
		} else if (serverType != null && serverType.equals("SY")) {
			syServerId = Integer.parseInt(serverId) - 10000;
		}

		try {
			send_AdminMG_Associcated_MASMonitors_ForDependency(masInfo);
			Map<String, String> synchAlgoInfo = (new SynchAlgoInfoProvider(masInfo, newlyAdded, synchReportsTableNow,quickSynch, alertsOnly)).getSynchAlgInfo();
			if (quickSynch) {
				AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
			}
			Communication comm = new Communication("SYNCH_AAM", startTime, host, Integer.parseInt(sslport), "TOMAS");
			Map qryStr = comm.getQueryString();
			qryStr.putAll(synchAlgoInfo);
			Map<String, String> swProps = getSWSynchProps(serverId);
			qryStr.putAll(swProps);
			qryStr.put("alottedRangeForMas", masInfo.get("alottedRangeForMas"));
			qryStr.put("quickSynch", Boolean.toString(quickSynch));
			Map<String, String> hotfixProps = getHotfixProps(serverId);
			qryStr.putAll(hotfixProps);
			AMLog.logSyncDebug("Enterprise : Before sending request to MAS");
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob():Synching job info : for server " + serverName + " is " + qryStr);
			HClient.sendRequest(comm);
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): Enterprise : After making request to MAS and going to update AM_MAS_SERVER table");
			// Update Time in MAP 
			if (quickSynch) {
				quickSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
			} else {
				normalSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
			}
			String insertTime = "update AM_MAS_SERVER SET LASTDC='" + startTime + "'where ID=" + serverId;
			AMConnectionPool.executeUpdateStmt(insertTime);
			
			insertTime = "update AM_MAS_SERVER SET LASTDC='" + startTime + "'where ID=" + syServerId;
			AMConnectionPool.executeUpdateStmt(insertTime);
			
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID=" + serverId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			
			updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='0' where ID=" + syServerId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			lastMailSent = -1;
		} catch (ConnectException ce) {
			AMLog.logSyncErr("Enterprise : Could not connect to Host " + host + " Port " + sslport, ce);
			errorCode = "1002";
			reason = "Connection refused";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether server " + host + ":" + sslport + " is running or not.)";
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID=" + serverId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			String selectQuery = "select * from AM_MAS_SERVER where ID=" + syServerId;
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			boolean hasFailOver = rs.next();
			AMConnectionPool.closeStatement(rs);
			if(hasFailOver && throwException == null){
				throw ce;
			}
			return;
		} catch (NoRouteToHostException ne) {
			errorCode = "1003";
			reason = "No Route to host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether server " + host + ":" + sslport + " is Reachable.)";
			AMLog.logSyncErr("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.", ne);
			return;
		} catch (UnknownHostException ue) {
			errorCode = "1004";
			reason = "Unknown Host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether Host Name " + host + " is correct or not.)";
			AMLog.logSyncErr("ENTERPRISE : Invalid Host Name.", ue);
			return;
		} catch (Exception e) {
			if ("Broken pipe".equals(e.getMessage())) {
				AMLog.logSyncErr("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.", e);
			} else {
				errorCode = "1005";
				reason = "Connection refused";
				rootCause = FormatUtil.getString(errorCode, new String[] { serverName });
				AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down", e);
			}
			return;
		} finally {
			if (errorCode == null) {
				String getErrorCodeQuery = "select STATE AS state from AM_MAS_SERVER where ID =" + serverId;
				ResultSet rs = AMConnectionPool.executeQueryStmt(getErrorCodeQuery);
				if (rs.next()) {
					errorCode = rs.getString("state");
				}
				AMConnectionPool.closeStatement(rs);
				if (errorCode.equals("1001")) {
					// Its a Configuration Problem which means Build Numbers Mismatch
					reason = "Incompatible Build";
					rootCause = FormatUtil.getString(errorCode) + " (Please check whether Admin Server and Managed Server Build number is same.)";
					lastMailSent = 0;
				}
			}

			/*No mail when mail sending is off and no action is configured*/
			if (!isMailToBeSent && (("-1").equals(actionId))) {

			} else {
				int currentErrorCode = Integer.parseInt(errorCode);
				long currentTime = System.currentTimeMillis();
				if ((lastMailSent == -1 && previousErrorCode != currentErrorCode) || (currentTime - lastMailSent > timeInterval && currentErrorCode != 1000)) {

					if (reason == null && currentErrorCode == 1000) {
						reason = "The ManagedServer " + serverName + " is up.";
						rootCause = FormatUtil.getString(errorCode, new String[] { serverName });
						checkId = -11;
						currentTime = -1;
					}
					try {
						boolean isMasDownEmailEnabled = DBUtil.getGlobalConfigValueasBoolean("enableMasDownMailNotification");
						if (checkId == -10 && isMasDownEmailEnabled || checkId != -10) {
							//checkId is -11 when the managed server is back up and -10 for the error codes
							com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, checkId, null, null, rootCause, actionId, serverId);
							String updateMailTimeQuery = "UPDATE AM_MAS_SERVER SET LASTMAILSENT='" + currentTime + "' WHERE ID=" + serverId;
							AMConnectionPool.executeUpdateStmt(updateMailTimeQuery);
						}
					} catch (Exception e) {
						AMLog.logSyncErr("Exception while sending managed server down notification", e);
					}
				}
			}

			if (reason != null) { //mark the child probes down when the managed server is down
				String probesUpdateQuery = "update AM_PROBE_MODULES set IS_UP='false' where HOSTNAME='" + host + "'";
				AMConnectionPool.executeUpdateStmt(probesUpdateQuery);
			}
			String errorCodeUpdateQuery = "update AM_MAS_SERVER set STATE ='" + errorCode + "' where ID =" + serverId;
			AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);
		}
	}

	private static void synchAttributeExtTable(Writer mywriter) {

		try {
			String str = "select * from AM_ATTRIBUTES_EXT where ISARCHIVEING=1";
			CommDBUtil.writeSQL(str, mywriter, true, false, false, 0, "AM_ATTRIBUTES_EXT");

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			String resID = "5";
			System.out.println("java.sql.Types.OTHER 1111");
			System.out.println("java.sql.Types.LONGVARCHAR -1");
			System.out.println("java.sql.Types.CLOB 2005");
			System.out.println("java.sql.Types.BLOB 2004");
			System.out.println("java.sql.Types.STRUCT 2002");
			AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13327/AMDB", "root", "<db-password>", "org.gjt.mm.mysql.Driver");
			StringWriter sw = new StringWriter(1000);
			Map info = new HashMap();
			info.put("AMMO_RESID", "20000");

			String sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME," + " CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS," + " 'conf\\\\application\\\\' AS DCXMLNAME, 'conf\\\\application\\\\' AS DCDTDNAME, CollectData.ACTIVE," + " CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT," + " CollectData.WEBNMS " + " from CollectData, AM_ManagedObject where" + " AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME " + " AND AM_ManagedObject.RESOURCEID>10";
			CommDBUtil.syncCAMData(sw, "10001", "10001", "10001");
			System.out.println(sw);
		} catch (Exception eee) {
			eee.printStackTrace();
		}

	}

	public static boolean execQueries(String fileName, Properties additionalCriteria) throws Exception {
		return execQueries(fileName, additionalCriteria, admindbtype);
	}

}
