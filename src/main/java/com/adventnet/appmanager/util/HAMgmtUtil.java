/*
 * Answers upgrade and failover questions for a primary/standby server pair by querying the
 * SWDetails and BEFailOver tables and comparing stored roles and versions with the local server.
 * Most checks first derive the peer's server ID with getPeerServerID. They then build a SQL string
 * from that ID and a version cleaned by toVersionNumber, and read one value back through
 * SWMgmtUtil.getSingleDataFromDB. The public static masRunningVersion is shared state that, when
 * non-empty, replaces the local build number in isDownloadRequiredForStandby. Where SQLException
 * is caught here it is only printed, so callers get false or an empty map.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class HAMgmtUtil {

	/**
	 * Running version set from outside this class; null or empty means
	 * isDownloadRequiredForStandby falls back to SWMgmtUtil.getRunningBuildNumber().
	 */
	public static String masRunningVersion="";


	public static void updateSWDetailsInStandbyServer() {
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		String runningVersion=SWMgmtUtil.getRunningBuildNumber();
		// The row is marked finished only once the running build equals the new version, so
		// calling this before the new build is running changes nothing.
		if(runningVersion.equals(SWMgmtUtil.getNewVersion())){
		String updateSWQuery ="update SWDetails set UPGRADESTATUS='COMPLETED',  "
				+ " DOWNLOADSTATUS='COMPLETED', "
				+ "RUNNINGVERSION= "+runningVersion+" WHERE SERVERID ="+SWMgmtUtil.getServerID();
		AMLog.logUpgradeDebug(updateSWQuery);
		SWMgmtUtil.updateSWDetails(updateSWQuery);
		}
	}


	/**
	 * Derives the peer ID arithmetically from the local ID. On a managed server, role "PY" adds
	 * 10000 and "SY" subtracts it, so 5 with "PY" gives 10005. Any other or null role leaves 0.
	 * Otherwise, IDs above 100 subtract 99 and the rest add 99, so 101 gives 2 and 2 gives 101.
	 */
	public static int getPeerServerID(){
		int curentServerID= SWMgmtUtil.getServerID();	
		int peerServerID = 0;
		if(EnterpriseUtil.isManagedServer()){
			String serverType =  SWMgmtUtil.getServerRole();
			if(serverType !=null && serverType.equals("PY")){
				peerServerID=curentServerID+10000;
			}else if(serverType !=null && serverType.equals("SY")){
				peerServerID=curentServerID-10000;
			}
		}else{
			if(curentServerID >100){
				peerServerID=curentServerID-99;
			}else{
				peerServerID=curentServerID+99;
			}
		}
		return peerServerID;
	}

	public static Map<String,String> getActiveServerSWProps(int activeServerId){

		Map<String,String> toRet = new HashMap<String,String>(20);
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		String swSynchPropsQry1="Select NEWVERSION,CHECKSUM,PACKAGENAME,SYNCHSTATUS,BACKUPREQUIRED,SERVERID from SWDetails where SERVERID="+activeServerId;
		// For IDs 10000 and 100 the WHERE clause is dropped, so the first row the database returns
		// from the whole table is used.
		if(activeServerId==10000 || activeServerId ==100){
			swSynchPropsQry1="Select  NEWVERSION,CHECKSUM,PACKAGENAME,SYNCHSTATUS,BACKUPREQUIRED,SERVERID from SWDetails"; 
		}
		AMLog.logUpgradeDebug(swSynchPropsQry1);
		ResultSet rs1 = null;
		try{
			rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);			
			// Only the first row is read; with no rows the map stays empty, so callers must allow
			// for missing keys.
			if(rs1.next()){
				toRet.put("new_version",rs1.getString(1));
				toRet.put("chksum",rs1.getString(2));
				toRet.put("pkgname",rs1.getString(3));
				toRet.put("synchStatus",rs1.getString(4));
				toRet.put("backupRequired",rs1.getString(5));
				toRet.put("server_id",rs1.getString(6));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs1);
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	} 
	
	public static Map<String,String> getActiveHostProps(){

		Map<String,String> toRet = new HashMap<String,String>(20);
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		String activeHostPropsQry1 = "Select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'";
		AMLog.logUpgradeDebug(activeHostPropsQry1);
		ResultSet rs1 = null;
		try{
			rs1 = AMConnectionPool.executeQueryStmt(activeHostPropsQry1);			
			// Only the first PRIMARY row is used; if there is none, host, port and protocol are
			// all absent from the map.
			if(rs1.next()){
				toRet.put("host",rs1.getString(1));
				toRet.put("port",rs1.getString(2));
				toRet.put("protocol",rs1.getString(3));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs1);
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	} 

	public static boolean removeSBYEntries() {
		boolean toRet = false;
		try{
			// Standby rows are reset to LASTCOUNT -1 only when more than one live standby entry
			// exists; true means that update ran without SQLException.
			if(isMultipleStanbyEntriesAvailable()){
				String query = "update BEFailOver set LASTCOUNT=-1 where SERVERROLE='STANDBY'";
				AMConnectionPool.executeUpdateStmt(query);
				
				toRet = true;
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return toRet;
	}

	public static boolean isMultipleStanbyEntriesAvailable() {
		boolean toRet = false;
		String qry="select count(*) as Count from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(qry);
		String count = SWMgmtUtil.getSingleDataFromDB(qry);
		// The count string must be numeric for parseInt. The result is true only for two or more
		// live standby rows, so a single one gives false.
		int cnt = Integer.parseInt(count);
		if( cnt > 1){
			toRet = true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}



	public static boolean isCurrentActive(){
		boolean toRet = false;
		String serverIp="";
		try{
			// If the local host cannot be resolved the address stays empty, and the lookup below
			// only matches a row whose HOSTADDRESS is empty.
			serverIp = InetAddress.getLocalHost().getHostAddress();
		}catch(UnknownHostException e1){
			e1.printStackTrace();
		}
		String serverRoleQry = "select  SERVERROLE  from BEFailOver where HOSTADDRESS='"+serverIp+"'";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(serverRoleQry);
		String serverRole = SWMgmtUtil.getSingleDataFromDB(serverRoleQry);
		// The role match ignores case; an address with no row yields false.
		if(serverRole != null && serverRole.equalsIgnoreCase("PRIMARY"))
		{
			toRet = true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	public static boolean isCurrentStandby(){
		boolean toRet = false;
		String serverIp="";
		try{
			serverIp = InetAddress.getLocalHost().getHostAddress();
		}catch(UnknownHostException e1){
			e1.printStackTrace();
		}
		String serverRoleQry = "select  SERVERROLE  from BEFailOver where HOSTADDRESS='"+serverIp+"'";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(serverRoleQry);
		String serverRole = SWMgmtUtil.getSingleDataFromDB(serverRoleQry);
		// Same lookup as isCurrentActive but matching STANDBY, so a host with no row is neither
		// active nor standby.
		if(serverRole != null && serverRole.equalsIgnoreCase("STANDBY"))
		{
			toRet = true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	
	public static boolean isFailoverServerAlive() {
		boolean toRet = false;
		String failoverQry = "select HOSTADDRESS from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(failoverQry);
		String hostAddress = SWMgmtUtil.getSingleDataFromDB(failoverQry);
		// Any STANDBY row with LASTCOUNT of at least 1 and a non-empty address counts as alive.
		if(hostAddress != null && !hostAddress.equals("")) {
			toRet = true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}
	
	public static boolean isDownloadRequiredForStandby(){
		boolean toRet = false;
		int curentServerID= SWMgmtUtil.getServerID();
		int peerServerID=getPeerServerID();
		String standbyRunningVersion="";
		if(masRunningVersion !=null && !masRunningVersion.equalsIgnoreCase("")){
			standbyRunningVersion=masRunningVersion;
		}else{
			standbyRunningVersion=SWMgmtUtil.getRunningBuildNumber();
		}

		// Normalising to a plain number keeps the SQL comparison numeric; a non-numeric version
		// returns false before any query runs.
		standbyRunningVersion = toVersionNumber(standbyRunningVersion);
		if(standbyRunningVersion == null){
			AMLog.logUpgradeDebug("Returning "+toRet);
			return toRet;
		}

		String downloadStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and NEWVERSION > "+standbyRunningVersion+" and SERVERID ="+peerServerID;
		// Server ID 0 drops the peer filter and counts matching rows across all servers.
		if(curentServerID==0){
			downloadStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and NEWVERSION > "+standbyRunningVersion;
		} 
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(downloadStatusQry);
		String count = SWMgmtUtil.getSingleDataFromDB(downloadStatusQry);
		// Only a count of exactly one gives true; two or more matching rows give false.
		if(count != null  && count.equals("1")) {
			toRet = true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	public static boolean isUpgradeRequiredForStandby(){
		boolean toRet = false;
		int curentServerID= SWMgmtUtil.getServerID();
		getPeerServerID();
		// Unlike the download check, this filters on the local server ID, not the peer's.
		String upgradeStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS = 'STARTED' and SERVERID ="+curentServerID;
		if(curentServerID==0){
			upgradeStatusQry = "select count(*) as Count from SWDetails where DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS = 'STARTED'";
		}
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(upgradeStatusQry);
		String count = SWMgmtUtil.getSingleDataFromDB(upgradeStatusQry);
		if(count != null  && count.equals("1")) {
			toRet = true;
		}
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	public static boolean isStandbyUpgradeInitiated(String version){
		boolean toRet = false;
		int peerServerID=getPeerServerID();
		String versionNumber = toVersionNumber(version);
		if(versionNumber == null){
			AMLog.logUpgradeDebug("Returning "+toRet);
			return toRet;
		}
		// True only when the peer has exactly one row with this new version whose upgrade status
		// is STARTED.
		String upgradeStatusQry = "select count(*) as Count from SWDetails where NEWVERSION = "+versionNumber+" and UPGRADESTATUS='STARTED'  and SERVERID ="+peerServerID;
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(upgradeStatusQry);
		String count = SWMgmtUtil.getSingleDataFromDB(upgradeStatusQry);
		if(count != null  && count.equals("1")) {
			toRet = true;
		}
		AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] isStandbyUpgradeInitiated Returning "+toRet);
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	public static boolean isPeerServerInLowerVersion(){
		boolean toRet = false;
		int peerServerID=getPeerServerID();
		String peerRunningVersionQry = "select RUNNINGVERSION from SWDetails where SERVERID ="+peerServerID;
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(peerRunningVersionQry);
		String peerVersion = SWMgmtUtil.getSingleDataFromDB(peerRunningVersionQry);
		String currentServerRV = SWMgmtUtil.getRunningBuildNumber();
		// Both versions are parsed as integers, so a peer at "120" against a local "130" gives
		// true; a missing peer row gives false.
		if(peerVersion != null && Integer.parseInt(peerVersion) < Integer.parseInt(currentServerRV)) {
			toRet = true;
		}
		AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] isPeerServerInLowerVersion() Returning "+toRet);
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;
	}

	public static boolean isStandbyUpgraded(String version){
		boolean toRet = false;
		int peerServerID=getPeerServerID();
		String versionNumber = toVersionNumber(version);
		if(versionNumber == null){
			AMLog.logUpgradeDebug("Returning "+toRet);
			return toRet;
		}
		// Checks RUNNINGVERSION rather than NEWVERSION, so this confirms the peer is actually
		// running the given version.
		String upgradeStatusQry = "select count(*) as Count from SWDetails where RUNNINGVERSION = "+versionNumber+" and SERVERID ="+peerServerID;
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(upgradeStatusQry);
		String count = SWMgmtUtil.getSingleDataFromDB(upgradeStatusQry);
		if(count != null  && count.equals("1")) {
			toRet = true;
		}
		AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] isStandbyUpgraded() Returning "+toRet);
		AMLog.logUpgradeDebug("Returning "+toRet);
		return toRet;

	}

	/**
	 * Trims the input, parses it as a long and returns the decimal text, so " 0123 " becomes
	 * "123". Null or non-numeric input returns null, which each caller treats as false.
	 */
	private static String toVersionNumber(String version){
		if(version == null){
			return null;
		}
		try{
			return String.valueOf(Long.parseLong(version.trim()));
		}catch(NumberFormatException e){
			AMLog.logUpgradeDebug("Invalid version number "+version);
			return null;
		}
	}

}
