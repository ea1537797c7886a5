package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CommDBUtil {

	public static boolean syncArgsData = false;
	public static boolean isMODataSynched = false;

	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public static void synchSWDetails(Writer sw, Map algoInfo)
	{
		ResultSet rs1 = null, rs2 = null;
		
		try
		{
			String downloadStatus = (String) algoInfo.get("downloadStatus");
			String upgradeStatus =  (String) algoInfo.get("upgradeStatus");
	    	String centralVersion = (String) algoInfo.get("central_version");
	    	String centralChkSum = (String) algoInfo.get("central_chksum");
	    	String centralPkgName = (String) algoInfo.get("central_pkgname");
			String synchStatus = (String) algoInfo.get("synchStatus");
			String serverID = (String) algoInfo.get("serverID");

			//For ARF 
			String serverType=(String)algoInfo.get("serverType");
                        
                        // For backup status
                        boolean backupRequired = Boolean.parseBoolean((String) algoInfo.get("backupRequired"));
	    	
	    	//Setting the AdminServer properties
			Properties adminConnProps = new Properties();
			try
			{
				adminConnProps.setProperty("admin_host",(String) algoInfo.get("admin_host"));
				adminConnProps.setProperty("admin_port",(String) algoInfo.get("admin_port"));
				adminConnProps.setProperty("admin_protocol",(String) algoInfo.get("admin_protocol"));
				EnterpriseUtil.setCurrentAdminServerProps(adminConnProps);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			if(serverID != null)
			{
				Integer.parseInt(serverID);
			}
						
			//For MSP checking if the running version is same as the one in DB for the ServerId if not delete from db and insert new row
			String runningVerInDB = DBUtil.getSingleDataFromDB("select RUNNINGVERSION from SWDetails where SERVERID="+serverID);
			String runningVersion = SWMgmtUtil.masRunningVersion;
			if(runningVerInDB != null && !runningVerInDB.equals(runningVersion))
			{
				String cleanupSWDetails = "delete from SWDetails where SERVERID="+serverID;
				SWMgmtUtil.updateSWDetails(cleanupSWDetails);
			}
	    	
			
			// For ARF contains functionality for updating swdetails table and cleaning the swdetails of irrelavant serverid's
			if(serverID != null)
			{
				int sID = Integer.parseInt(serverID);
				SWMgmtUtil.insertServeridIP(sID, serverType, null);
			
				//Get data from swdetails table for peer server i.e primary to standby and vice versa
				String peerServerType = "";
				int peerId = 0;
	      
				if(serverType != null && serverType.equals("PY"))
				{
					peerId =  Integer.parseInt(serverID)+10000;
					peerServerType = "SY";
				}
				else if(serverType != null && serverType.equals("SY"))
				{
					peerId =  Integer.parseInt(serverID) -10000;
					peerServerType = "PY";
				}

				//get the standby server ip address for central DB storage
				String standbyIPAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1");
				if(standbyIPAddress != null)
				{
					SWMgmtUtil.insertServeridIP(peerId, peerServerType,standbyIPAddress);
				}

				//For clear the non required rows in swdetails table
	      
				String deleteIrrelavantRows = "delete from SWDetails where SERVERID not in ("+sID+","+peerId+")";
				SWMgmtUtil.updateSWDetails(deleteIrrelavantRows);
				

			}

			
			//=======================================================================
	    	/*
	    	 * For Managed probe server : If the managed probe server setup is performed using the LOCAL setup 
	    	 * no entry would have been made in the swdetails table and hence first we have to insert the data 
	    	 * if not present 
	    	 */
	    	
	    	String newSWVersion = DBUtil.getSingleDataFromDB("select NEWVERSION from SWDetails where SERVERID="+serverID);
	    	if(newSWVersion == null)
	    	{
	    		String dStatus = downloadStatus; 
	    		String uStatus = upgradeStatus; 
              
	    		if(runningVersion.equals(centralVersion))
	    		{
	    			dStatus = "COMPLETED";
	    			uStatus = "COMPLETED";
	    		}
	    		if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(upgradeStatus)) dStatus = "NONE";
	    		if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(downloadStatus)) uStatus = "NONE";
              	    		

	    		String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values ('"+serverID+"','"+SWMgmtUtil.masRunningVersion+"','"+escapeQuotes(centralVersion)+"','UNKNOWN','"+escapeQuotes(dStatus)+"','"+escapeQuotes(uStatus)+"','"+escapeQuotes(centralPkgName)+"','"+escapeQuotes(synchStatus)+"','" +backupRequired + "')";
	    		SWMgmtUtil.updateSWDetails(swDetailsQry);
	    	}


			if(!"NONE".equals(downloadStatus))
			{
				AMLog.logUpgradeDebug("Initiate Download in Thread");
				new Thread()
        		{
        				public void run(){
        				try{
        				SWMgmtUtil.doSWDownloadCheck(downloadStatus,centralVersion, centralChkSum, centralPkgName, "", synchStatus, serverID);
        				}catch(Exception e){
        					int chkId =  -10;
        					String rsn = FormatUtil.getString("am.download.failed.globalconfig.messages");
        					com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(rsn, chkId, null, null, rsn);
        					e.printStackTrace();
        				}
        			}
        		
        		}.start();
				if("STARTED".equals(upgradeStatus) || "IN_PROGRESS".equals(upgradeStatus))
				{
					AMLog.logUpgradeDebug("Initiate Upgrade in Thread");
					// If the running version is latest all tasks related to swmgmt should cease
					if(runningVersion.equals(newSWVersion))
					{
						String updateQry = "update SWDetails set UPGRADESTATUS='COMPLETED', RUNNINGVERSION=NEWVERSION where SERVERID="+serverID;
						SWMgmtUtil.updateSWDetails(updateQry);
					}
					else
					{
						new Thread(){
	              			public void run (){
	    						SWMgmtUtil.doSWUpgradeCheck(upgradeStatus, centralVersion, centralChkSum, centralPkgName,synchStatus,serverID,backupRequired);
	              			}
	              		}.start();
					}
				}
			}
			if(!"COMPLETED".equals(upgradeStatus))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				//update primary server bundle properties into central database
				String swSynchPropsQry1 = "Select SERVERID,RUNNINGVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID="+serverID;
				String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+serverID;;
	       	
	       		String dStatus = downloadStatus; 
	    		String uStatus = upgradeStatus; 
              
	    		if("STARTED".equals(upgradeStatus)) uStatus = "IN_PROGRESS";
	    		if(runningVersion.equals(centralVersion)) uStatus = "COMPLETED";	    		


				String serverid  = serverID, chksum = "";
	    		try
	    		{
					rs1=AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
	    			if(rs1.next())
	    			{
	    				serverid = rs1.getString(1);
						runningVersion = rs1.getString(2);
	    				dStatus = rs1.getString(3);
	    				chksum = rs1.getString(5);
	    			}
	    		}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
	    		
	    		String updateSql = "update SWDetails SET RUNNINGVERSION='"+runningVersion+"',DOWNLOADSTATUS='"+dStatus+"',UPGRADESTATUS='"+uStatus+"',CHECKSUM='"+chksum+"',NEWVERSION='"+centralVersion+"' where SERVERID="+serverid;				
	    		sw.write(updateSql+";\n");
	       
	    		//update secondary serverinformation into central DB if update is invoked from primary
	    		try
	    		{
					rs2=AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
					if(rs2.next())
		        	{
						String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"',UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"',NEWVERSION='"+rs2.getString("NEWVERSION")+"' where SERVERID="+rs2.getString("SERVERID")+"";
						sw.write(updatePeerSWDetails+";\n");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if("COMPLETED".equals(upgradeStatus))
			{
				String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+serverID;;
				rs2=AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
				if(rs2.next())
		    	{
					String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"',UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"',NEWVERSION='"+rs2.getString("NEWVERSION")+"' where SERVERID="+rs2.getString("SERVERID")+" and UPGRADESTATUS <> 'COMPLETED'";	    		
					sw.write(updatePeerSWDetails+";\n");
				}
			}
       
			/*
			 * For 'Managed Probe servers'
			 * Central server might sometimes send a compltetd status to probe 
			 * for upgrade although the VERSION is not the same between the both the servers. 
			 * In the above scenario the updateSql if covered in the next two lines 
			 * 
			 */
	
	 		String getRunningVersion = "select RUNNINGVERSION from SWDetails where SERVERID="+serverID;
 			String probeRunningVersion = DBUtil.getSingleDataFromDB(getRunningVersion);
 			
 			if("COMPLETED".equals(upgradeStatus) && !probeRunningVersion.equals(centralVersion))
 			{
				String updateSql = "update SWDetails SET RUNNINGVERSION="+probeRunningVersion+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+centralVersion+"' where SERVERID="+serverID;				
	    		sw.write(updateSql+";\n");
				AMLog.logUpgradeDebug("Central is showing upgrade status as COMPLETED, But Probe running Version and Central's are different. Hence resetting the Probe values using query "+updateSql);
 			}

     }	
	 catch (Exception ex)
	 {
	    	ex.printStackTrace();
	 }
	 finally
	 {
			AMConnectionPool.closeResultSet(rs1);
	 		AMConnectionPool.closeResultSet(rs2);
	 }
 }
	
	
	public static void doManagedServerAPIKeyCheck(Writer sw, Map algoInfo) throws Exception{

		String managedServerAPIKeyFromAdmin = (String) algoInfo.get("MSAPIkeys");
		int managedServerID = EnterpriseUtil.getManagedServerIndex();

		if(managedServerAPIKeyFromAdmin.equalsIgnoreCase("firstTime")){
			syncManagedAPIKey(sw);
		}else{

			String APIKey = null;
			ResultSet rs = null;
			try{	

				String query = "select "+DBQueryUtil.decodeToString("APIKEY")+ " as APIKEY from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
				rs = AMConnectionPool.executeQueryStmt(query);

				while(rs.next()){
					APIKey =  rs.getString("APIKEY");
				}
				AMConnectionPool.closeStatement(rs);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
	            AMConnectionPool.closeStatement(rs);
			}


			if(APIKey!=null && !APIKey.equalsIgnoreCase("") && !managedServerAPIKeyFromAdmin.equalsIgnoreCase(APIKey)){
				String updateQuery="UPDATE AM_MAS_SERVER_EXT SET APIKEY="+DBQueryUtil.encode(APIKey,"ADMIN_SYNC_DELIMITER")+" WHERE SERVERID="+managedServerID;
				sw.write(updateQuery + ";\n");
			}
		}
	}
	
	public static void synchAMARGS(Writer writer) throws Exception{

		if( !DBUtil.getGlobalConfigValueasBoolean("am.managed.server.am.args.synched") || (syncArgsData && isMODataSynched )){	

			List<String> monList=ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
			for(String monType:monList){
				String colNames=DBQueryUtil.escapeDBColumn("resourceid")+",";
				ArrayList al = NewMonitorUtil.getArgsforConfMon(monType);
				if(al != null){
					ArrayList args_names = (ArrayList)al.get(0);
					if( args_names.size() > 0){
						String typeid=com.adventnet.appmanager.util.Constants.getTypeId(monType);
						if(typeid!=null && !typeid.equals("-1")){
							String qry = "select * from AM_ARGS_"+typeid;
							try{
								List<String> columnList = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
								int len=columnList.size();
								for(int i=0;i<columnList.size();i++){
									if(i<len-1){
										colNames+=(DBQueryUtil.escapeDBColumn(columnList.get(i))+",");
									}else{
										colNames+=DBQueryUtil.escapeDBColumn(columnList.get(i));
									}
								}
								qry = "select "+colNames+" from AM_ARGS_"+typeid;
							}catch(Exception e){
								e.printStackTrace();
							}
							writeSQL(qry, writer, "AM_ARGS_"+typeid);
						}
					}
				}
			}
			writeSQL("select * from AM_MX4J_EXT_INFO", writer, "AM_MX4J_EXT_INFO");
			DBUtil.insertIntoGlobalConfig("am.managed.server.am.args.synched","true");
			syncArgsData = false;
		}
	}

	public static void syncSecServerStatus(Writer out,int secServerID) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select "
					+ "SERVERROLE from  BEFailOver where SERVERROLE = 'STANDBY' AND LASTCOUNT != '-1'");
			if (rs.next()) {
				out.write("update AM_MAS_SERVER set STATE ='1008' where ID ='"
						+ secServerID + "';\n");
			} else {
				out.write("update AM_MAS_SERVER set STATE='1002' where ID ='"
						+ secServerID + "';\n");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
            AMConnectionPool.closeStatement(rs);
		}
	}
	
	
	public static HashMap<String, String> getHealthAvailabilityDetails(String resID, String resType) throws Exception {
		HashMap<String, String> heAvMap = new HashMap<String, String>();
		String healthid = resID+"_"+AMAttributesCache.getHealthId(resType); 
		String availid = resID+"_"+AMAttributesCache.getAvailabilityId(resType); 
		HashMap healthEntitys = FaultUtil.getLatestEvent(healthid);
		HashMap availEntitys = FaultUtil.getLatestEvent(availid);
		String healthstatus="";
		String availstatus="";
		String healthstatusStr = "";
		String availstatusStr = "";
		String healthMsg = ""; 
		String availMsg = "";
		String availModTime = null;
		String healthModTime = null;

		if(healthEntitys!=null){
			healthstatus =(String)healthEntitys.get("SEVERITY")!=null?(String)healthEntitys.get("SEVERITY"):"-";
			if(healthstatus.equals("5")){
				healthstatusStr = "clear";
			}else if(healthstatus.equals("4")){
				healthstatusStr = "warning";
			}else if(healthstatus.equals("1")){
				healthstatusStr = "critical";
			}else{
				healthstatusStr = "UnKnown";
			}
			healthMsg =(String)healthEntitys.get("MESSAGE")!=null?(String)healthEntitys.get("MESSAGE"):"-";
			if(healthEntitys.containsKey("TIME")){
				healthModTime = (String)healthEntitys.get("TIME");
			}
		}else{
			healthstatus="-";
			healthstatusStr = "UnKnown";
			healthMsg = "-";
			healthModTime = "-";
		}

		if(availEntitys!=null){
			availstatus =(String)availEntitys.get("SEVERITY")!=null?(String)availEntitys.get("SEVERITY"):"-";
			if(availstatus.equals("5")){
				availstatusStr = "up";
			}else if(availstatus.equals("1")){
				availstatusStr = "down";
			}else {
				availstatusStr = "UnKnown";
			}
			availMsg =(String)availEntitys.get("MESSAGE")!=null?(String)availEntitys.get("MESSAGE"):"-";
			if(availEntitys.containsKey("TIME")){
				availModTime = (String)availEntitys.get("TIME");
			}

		}else{
			availstatus="-";
			availstatusStr = "UnKnown";
			availMsg = "-";
			availModTime = "-";
		}
		heAvMap.put("HEALTHSEVERITY", healthstatus);
		heAvMap.put("HEALTHSTATUS", healthstatusStr);
		heAvMap.put("HEALTHMESSAGE", healthMsg);
		heAvMap.put("AVAILABILITYSEVERITY", availstatus);
		heAvMap.put("AVAILABILITYSTATUS", availstatusStr);
		heAvMap.put("AVAILABILITYMESSAGE", availMsg);
		heAvMap.put("AVAILABILITYMODTIME", availModTime);
		heAvMap.put("HEALTHMODTIME", healthModTime);
		return heAvMap;
	}


}
