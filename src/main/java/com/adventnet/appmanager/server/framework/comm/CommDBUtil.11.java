package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.HotFixMgmtUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.calvodex.appmanager.comm.HTTPResponse;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommDBUtil {

	/**
	 * Updates the specific MAS with the monitors associated to the Admin MGs configured for dependent devices.
	 * @param masInfo
	 */
	private static void send_AdminMG_Associcated_MASMonitors_ForDependency(Map masInfo) throws Exception {

		boolean firstTime = (masInfo.get("firstTime") != null) ? true : false;
		String masHost = (String) masInfo.get("HOST");
		String serverName = (String) masInfo.get("SERVERNAME");
		/**
		 * Needed this check as if server is an IPV6 server address, the Host address will not be of the form [...]. This is needed for sending HTTPS
		 * request.
		 */
		if (IPV6Util.isIPV6Address(masHost)){
			masHost = "[" + masHost + "]";
		}
		String masSSL_Port = (String) masInfo.get("SSLPORT");
		String state = (String) masInfo.get("STATE");
		String allotedRange = (String) masInfo.get("alottedRangeForMas");
		String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(allotedRange)) + "";

		if (firstTime || state.equals("1002") || state.equals("1003") || state.equals("1004") || state.equals("1005"))
		{
			JSONObject jsObj = new JSONObject();

			ArrayList<String> list = DependentDeviceUtil.getInstance().getListOfDependentDeviceConfiguredAdminMG();
			int size = list.size();
			try {
				
				for(int i=0; i<size; i++){
					String monitorGroupID = list.get(i);
					Hashtable<String, JSONArray> mgTable = DBUtil.getMonitorsInAdminMG(monitorGroupID, allotedRange);
					JSONArray resourceList =  mgTable.get(masID);
					jsObj.put(monitorGroupID, resourceList);
				}

			} catch (JSONException jse) {
				jse.printStackTrace();
				return;
			}
			ObjectInputStream in = null;
			HTTPResponse ress = null;
			String servletUrl = "https" + "://" + masHost + ":" + masSSL_Port + "/" + "servlet/SyncMonitorInAdminMG";
			try {
				Properties formProps = new Properties();
				formProps.setProperty("operation", "3");
				formProps.setProperty("resourceList", jsObj.toString());
				ress = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl, "Post", formProps, null, 0);
				ress.getStatusCode();
				in = new ObjectInputStream(ress.getInputStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in response");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in response");
					}
				};
				String resultStr = (String) in.readObject();
				boolean result = Boolean.parseBoolean(resultStr);
				if (!result) {
					AMLog.logSyncDebug("Error while adding Monitors associated to MonitorGroup in managedServer with serverName:" + serverName + " host:" + masHost + " sslPort=" + masSSL_Port);
				}
			} catch (Exception e) {
				AMLog.logSyncDebug("CommDBUtil : " +"send_AdminMG_Associcated_MASMonitors_ForDependency - Error while connecting to " + servletUrl + ". Error message : " + e.getMessage());
				throw e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					AMLog.logSyncErr(e.getMessage(), e);
				}
				if (ress != null) {
					ress.releaseConnection();
				}
			}
		}
	}
	static Map<String,String> getHotfixProps(String masId){
		
		Map<String,String> toRet = new HashMap<String, String>(20); 
		//getting hotfix details timestamp
		String timestampMax = "";
		String hotfixQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXTIMESTAMPDETAILS where masid = "+masId;
		String packageNameComma = "";
		String checksumComma = "";
		String timestampComma = "";
		try
		{
			timestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixQry);
			timestampMax = timestampMax == null ? "0":timestampMax;
			toRet.put("hotfix_maxTimestamp", timestampMax);
			/** If synch table contains no entry, initializing the timestamp as 0 to get entire hotfix details.
			 * Adding entry for current MAS newly added in AM_HOTFIXTIMESTAMPDETAILS while synching hotfix details
			 * 
			 */
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		//getting hotfix details
		String hotfixQry1 = "select * from AM_HOTFIXDETAILS where UPGRADE_TIMESTAMP > "+timestampMax+" and DOWNLOADSTATUS = '"+"COMPLETED"+"' and UPGRADESTATUS = '"+"COMPLETED"+"'";
		ResultSet rs1 = null;
		String packageName= "";
		String checksum= "";
		String timeStampfromDB = "";
		boolean firstInsert = true;
		try
		{
			rs1 = AMConnectionPool.executeQueryStmt(hotfixQry1);
			while(rs1.next())
			{
				packageName = rs1.getString(2);
				checksum = rs1.getString(5);
				timeStampfromDB = rs1.getString(6);
				if(firstInsert)
				{
					packageNameComma = packageName;
					checksumComma = checksum;
					timestampComma = timeStampfromDB;
					firstInsert = false;
				}
				else
				{
					 packageNameComma = packageNameComma + "," +packageName ;
					 checksumComma = checksumComma + "," + checksum;
					 timestampComma = timestampComma + "," + timeStampfromDB;
				}	
			}
			toRet.put("hotfix_packageName", packageNameComma);
			toRet.put("hotfix_checksum", checksumComma);
			toRet.put("hotfix_timestamp", timestampComma);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs1);
		}
		return toRet;
	}
	
	
	public static void synchHotfixDetails(Writer sw, Map algoInfo)
	{
		String serverID = (String) algoInfo.get("serverID");
		String serverType = (String) algoInfo.get("serverType");
		String packageNameComma = (String) algoInfo.get("hotfix_packageName");
		String checksumComma = (String) algoInfo.get("hotfix_checksum");
		String timestampComma = (String) algoInfo.get("hotfix_timestamp");
		String timestampMax = (String) algoInfo.get("hotfix_maxTimestamp");
		String[] packageName = null;
		if(! packageNameComma.equalsIgnoreCase(""))
		{
			packageName = packageNameComma.split(",");
		}
		String[] checksum = null;
		if(! checksumComma.equalsIgnoreCase(""))
		{
			checksum = checksumComma.split(",");
		}
		String[] timestamp = null;
		if(! timestampComma.equalsIgnoreCase(""))
		{
			timestamp = timestampComma.split(",");
		}
		SWMgmtUtil.getRunningBuildNumber();
		if(packageName != null)
		{
			int id = 0;
			try
			{
				id = Integer.parseInt(serverID);
			}
			catch(NumberFormatException num)
			{
				num.printStackTrace();
			}
			for (int i = 0; i < packageName.length; i++) 
			{
				// single quotes are doubled so that the values stay inside their SQL literals
				String hotfixDetailsQuery2 = "select count(*) as COUNT from AM_HOTFIXDETAILS"+
					" where serverID=" + serverID+ " and PACKAGENAME='"+packageName[i].replace("'", "''")+"'";	
				int totalCount = 0;
				ResultSet rs = null;
				try
				{
					rs = AMConnectionPool.executeQueryStmt(hotfixDetailsQuery2);
					if(rs.next())
					{
						totalCount = rs.getInt("COUNT");
					}
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(rs);
				}
				if(totalCount == 0)
				{
					String hotfixDetailsQuery = "";
					String currentPackageName = packageName[i].replace("'", "''");
					String currentChecksum = checksum[i].replace("'", "''");
					String currentTimestamp = timestamp[i];
					hotfixDetailsQuery = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP" +
							") values ('"+serverID+"','"+currentPackageName+"','"+"STARTED"+"','"+"NONE"+"','"+currentChecksum+"',"+currentTimestamp+")";
					HotFixMgmtUtil.updateHotfixDetails(hotfixDetailsQuery);
					SWMgmtUtil.insertServeridIP(id, serverType, null);
				}
			}
		}
		//getting timestamp of last inserted hotfix in admin
		String hotfixlatestTimestampDetailsQuery = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS order by UPGRADE_TIMESTAMP desc";
		String newTimestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixlatestTimestampDetailsQuery);
		
		//updating timstamp details
		if(newTimestampMax != null)
		{
			String hotfixTimestampDetailsQuery = "";
			if(timestampMax.equalsIgnoreCase("0"))
			{
				hotfixTimestampDetailsQuery = "insert into AM_HOTFIXTIMESTAMPDETAILS (MASID, UPGRADE_TIMESTAMP)" +
						" values ('"+serverID+"',"+newTimestampMax+")";
			}
			else
			{
				hotfixTimestampDetailsQuery = "update AM_HOTFIXTIMESTAMPDETAILS set UPGRADE_TIMESTAMP="+newTimestampMax+
						" where MASID = "+serverID;	
			}
			try
			{
				sw.write(hotfixTimestampDetailsQuery+";\n");
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	static Map<String,String> getSWSynchProps(String masId){
		Map<String,String> toRet = new HashMap<String, String>(20); 
		//getting central propertiies
		String swSynchPropsQry1 = "Select RUNNINGVERSION, CHECKSUM, PACKAGENAME from SWDetails where SERVERID=1";
		String swSynchPropsQry2 = "Select DOWNLOADSTATUS,UPGRADESTATUS,SYNCHSTATUS,RUNNINGVERSION,BACKUPREQUIRED from SWDetails where SERVERID=" +masId;
		String currentActiveQry = "select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'";
		
		String version = SWMgmtUtil.getRunningBuildNumber();
		String synchStatus = SWMgmtUtil.getSynchStatus(version) ;
		String centralRunningVerison = "";
		String masRunningVersion = "";
		
		
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		try
		{
			rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
			 if(rs1.next())
			 {
				centralRunningVerison = rs1.getString(1);
				toRet.put( "central_version", centralRunningVerison);
				toRet.put( "central_chksum", rs1.getString(2));
				toRet.put( "central_pkgname", rs1.getString(3));
			 }
			 else
			 {
				 AMLog.logSyncDebug("CommDBUtil.getSWSynchProps : No entry in SWDetails for Admin. Hence sending default admin version : "+version+" to Mas Server ID : "+masId);
				 centralRunningVerison =version;
				 toRet.put( "central_version", version);
				 toRet.put( "central_chksum", "UNKNOWN");
				 toRet.put( "central_pkgname", "");
			 }
			 rs2 = AMConnectionPool.executeQueryStmt(swSynchPropsQry2);
			 if(rs2.next())
			 {
				toRet.put( "downloadStatus", rs2.getString(1));
				toRet.put( "upgradeStatus", rs2.getString(2));
				toRet.put( "synchStatus",  synchStatus);
				toRet.put( "backupRequired", rs2.getString(5));
				masRunningVersion = rs2.getString(4);
				if(centralRunningVerison.equals(masRunningVersion))
				{
					toRet.put( "synchStatus", "ENABLED");
				}
			 }
			 rs3 = AMConnectionPool.executeQueryStmt(currentActiveQry);
			 if(rs3.next())
			{
				toRet.put( "admin_host", com.adventnet.appmanager.util.Constants.getAppHostName());
				toRet.put( "admin_port", rs3.getString(2));
				toRet.put( "admin_protocol", rs3.getString(3));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closeStatement(rs2);
				AMConnectionPool.closeStatement(rs3);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return toRet;
	}

}
