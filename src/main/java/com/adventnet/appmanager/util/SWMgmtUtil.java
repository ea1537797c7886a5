/*
 * Keeps one SWDetails row per server that records its running build, the build it is moving to,
 * the package checksum and name, and the download, upgrade and synch states. A remote properties
 * index and a JSON document give the newest builds, which are cached in two static Properties
 * fields. checkForLatestVersion fills that cache first, and the package getters at 294-303 depend
 * on it. doSWDownloadCheck and doSWUpgradeCheck run external scripts, then write their outcome
 * back to SWDetails and send a mail. The current server is found by looking up the local host
 * address in AM_SERVERID_IP, and masRunningVersion caches the running build once it has been read.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SWMgmtUtil {

	/**
	 * Null until setCompatibleLatestVersionProps runs. getCompatibleLatestVersionFromWebSite
	 * checks for null and returns "0", but the three package getters read it directly, so they
	 * need a completed checkForLatestVersion first.
	 */
	private static Properties compatibleLatestVersionProps = null;
	private static Properties latestVersionProps = null;
	/**
	 * Read once, when the class loads, from the process working directory; writeDownMASSWInfo
	 * builds conf/buildInfo.properties under it.
	 */
	private static String home = System.getProperty("user.dir");
	/**
	 * Zero means no download timeout is being timed. The IN_PROGRESS branch of doSWDownloadCheck
	 * sets it, and sets it back to zero once the timeout fires. Because it is static, one timer is
	 * shared by every call, whatever serverID is passed.
	 */
	private static long download_start_time = 0;
	/**
	 * Milliseconds: 15 × 60 × 1000 = 900000.
	 */
	private static long download_timeout = 900000;//15minutes

	public static void setCompatibleLatestVersionProps(Properties props) {
		AMLog.logUpgradeInfo("setCompatibleLatestVersionProps = " + props);
		compatibleLatestVersionProps =  props;
	}
	public static void setLatestVersionProps(Properties props) {
		AMLog.logUpgradeInfo("setLatestVersionProps = " + props);
		latestVersionProps =  props;
	}
	/**
	 * Inserts a row for each MAS id that has no SWDetails row yet. The checksum, package name and
	 * new version come from the admin server's build, the running version is 0 and the download is
	 * STARTED. One Properties object is reused, and only serverId changes between inserts.
	 */
	public static void populateMASSWDetails(){
		ArrayList masIds = getSWDetailsRequiredMasIds();
		// With no argument, this resolves the running build and reads its package details from the
		// patches directory.
		Properties defaultProps = prepareAdminServerSWDetails();
		defaultProps.setProperty("runningVersion", "0");
		defaultProps.setProperty("downloadStatus", "STARTED");
		defaultProps.setProperty("upgradeStatus", "NONE");
		for (Object instanceMasId : masIds) {
			String masID = (String)instanceMasId;
			defaultProps.setProperty("serverId", masID);
			insertSWDetails(defaultProps);
		}
	}

	/**
	 * Does nothing when server 1's row already shows the running build. Otherwise it replaces
	 * server 1's row with fresh details, then resets the download and upgrade states of every row
	 * whose running version is lower.
	 */
	public static void populateAdminServerSWDetails(){
		String version = getRunningBuildNumber();
		if(isAdminServerRunningWith(version)){
			return;
		}
		cleanupAdminServerSWDetails();
		insertSWDetails(prepareAdminServerSWDetails(version));
		String updateSWQuery = "update SWDetails set UPGRADESTATUS='NONE', " +
		"  DOWNLOADSTATUS='STARTED' where RUNNINGVERSION < " + version;
		updateSWDetails(updateSWQuery);
	}

	public static Properties prepareAdminServerSWDetails(){
		return prepareAdminServerSWDetails(null);
	}

	/**
	 * A null version means the current running build. The checksum and package name come from
	 * patches/<version> under webnms.rootdir, and the synch status comes from global config. The
	 * running and new versions are both set to the same value, and serverId is always "1".
	 */
	public static Properties prepareAdminServerSWDetails(String version){
		Properties adminSWDetails = new Properties();
		if(version == null){
			version = getRunningBuildNumber();
		}
		String checkSum = getCheckSum(version);
		String packageName = getPackageName(version);
		String synchStatus = getSynchStatus(version);
		adminSWDetails.setProperty("serverId", "1");
		adminSWDetails.setProperty("runningVersion" , version);
		adminSWDetails.setProperty("newVersion" , version);
		adminSWDetails.setProperty("checkSum", checkSum);
		adminSWDetails.setProperty("downloadStatus", "NONE");
		adminSWDetails.setProperty("upgradeStatus", "NONE");
		adminSWDetails.setProperty("packageName", packageName);
		adminSWDetails.setProperty("synchStatus", synchStatus);
		return adminSWDetails;

	}

	/**
	 * A SQL failure is only printed, so the insert that follows in populateAdminServerSWDetails
	 * still runs.
	 */
	public static void cleanupAdminServerSWDetails(){
		String deleteAdminServerDetailsQry = "delete from SWDetails where SERVERID=1";
		try {
			AMConnectionPool.executeUpdateStmt(deleteAdminServerDetailsQry);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the ids as Strings for insertSWDetails. On any error it returns what it collected so
	 * far, which may be an empty list.
	 */
	public static ArrayList getSWDetailsRequiredMasIds(){
		ResultSet rs = null;
		ArrayList masIds = new ArrayList();
		try{
		String masIDQuery = "select ID from AM_MAS_SERVER where ID not in "+
			"(select SERVERID from SWDetails)";
		rs =  AMConnectionPool.executeQueryStmt(masIDQuery);
			while(rs.next()) {
				Integer masId = rs.getInt(1);
				masIds.add(masId.toString());
			}
		}catch(Exception e){
		e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return masIds;

	}
	/**
	 * Public cache of the running build. Once it is non-empty, getRunningBuildNumber returns it at
	 * once without reading files. updateSWDetailsInMas and checkForLatestVersion write it.
	 */
	public static String masRunningVersion = "";

	/**
	 * Compares the running build with the NEWVERSION stored for this server. If they match, the
	 * upgrade is marked complete with synch ENABLED. If not, or if no row exists (getNewVersion
	 * returns null), only a download still marked IN_PROGRESS is set to FAILED.
	 */
	public static void updateSWDetailsInMas(){
		// Stack element 1 is the current method, so only this method's name is logged.
		AMLog.logUpgradeInfo(Thread.currentThread().getStackTrace()[1].getMethodName());
		// getRunningBuildNumber returns the cache when it is set, so this assignment stores a
		// value only the first time it reads from disk.
		masRunningVersion = getRunningBuildNumber();
		if(masRunningVersion.equals(getNewVersion())){
		String updateSWQuery = "update SWDetails set " +
		"UPGRADESTATUS='COMPLETED', SYNCHSTATUS='ENABLED',  DOWNLOADSTATUS='COMPLETED', RUNNINGVERSION= "+masRunningVersion+" WHERE SERVERID ="+getServerID();
		AMLog.logUpgradeInfo(updateSWQuery);
		updateSWDetails(updateSWQuery);
		}
		else {
		String updateDWSQuery = "update SWDetails set " +
		" DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID ="+getServerID();
		AMLog.logUpgradeInfo(updateDWSQuery);
		updateSWDetails(updateDWSQuery);
		}
	}

	/**
	 * Same check as updateSWDetailsInMas, except that SYNCHSTATUS is left unchanged and
	 * masRunningVersion is not written.
	 */
	public static void updateSWDetailsInStandbyServer(){
		AMLog.logUpgradeInfo(Thread.currentThread().getStackTrace()[1].getMethodName());
		String runningVersion = SWMgmtUtil.getRunningBuildNumber();
		if(runningVersion.equals(getNewVersion())){
			String updateSWQuery = "update SWDetails set UPGRADESTATUS='COMPLETED', " +
			"DOWNLOADSTATUS='COMPLETED', RUNNINGVERSION= "+runningVersion+" WHERE SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateSWQuery);
			updateSWDetails(updateSWQuery);
		}else {
			String updateDWSQuery = "update SWDetails set " +
			" DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateDWSQuery);
			updateSWDetails(updateDWSQuery);
		}
	}

	/**
	 * If the local address cannot be resolved, hostAddress stays "" and the query matches no row.
	 * A missing row gives null, not "".
	 */
	public static String getServerRole(){
		String serverRole = "";
		String hostAddress = "";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		 }

		String serverRoleQry =  "select  SERVERROLE from AM_SERVERID_IP where HOSTADDRESS='"+hostAddress+"'";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(serverRoleQry);

		serverRole = getSingleDataFromDB(serverRoleQry);
		return serverRole;
	}
	/**
	 * Gives 0 when no row matches, or when the value is null or not a number. A server that is not
	 * managed then gets 101 instead, while a managed server keeps 0.
	 */
	public static int getServerID(){
		int serverID = 0;
		String hostAddress = "";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		 }
		String serverIdQry = "select  SERVERID  from AM_SERVERID_IP where HOSTADDRESS='"+hostAddress+"'";
		AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
		AMLog.logUpgradeDebug(serverIdQry);

		try{
		// With no matching row, getSingleDataFromDB returns null. parseInt then throws, and the
		// catch maps this to 0.
		serverID = Integer.parseInt(getSingleDataFromDB(serverIdQry));
		}catch(Exception ex){
			serverID = 0;
		}
		if(serverID == 0){//Could be Admin or PROF Server..Check whether managed
			if(!EnterpriseUtil.isManagedServer()){
				serverID = 101;
				AMLog.logUpgradeDebug("ADMIN or PROF Server which is running as standby and asking for its ID = 101.");
			}
		}


		return serverID;

	}
	/**
	 * For a managed server, role PY adds 10000 and role SY subtracts 10000, so 5 with PY gives
	 * 10005 and 10005 with SY gives 5. Any other role, or none, leaves 0. For other servers, ids
	 * above 100 lose 99 and the rest gain 99, so 101 gives 2 and 2 gives 101.
	 */
	public static int getPeerServerID(){
		int curentServerID  = getServerID();
		int peerServerID = 0;
		if(EnterpriseUtil.isManagedServer()){
		String serverType = SWMgmtUtil.getServerRole();
				if(serverType != null && serverType.equals("PY")){
					peerServerID = curentServerID+10000;
				}else if(serverType != null && serverType.equals("SY")){
					peerServerID = curentServerID-10000;
				}

		}else{

				if(curentServerID > 100){//MAS Running in peer server ..
					peerServerID = curentServerID - 99;
				}else{
					peerServerID = curentServerID + 99;
				}

		}
		return peerServerID;
	}

	/**
	 * Any missing property takes the default shown, and every value is put into the SQL as a
	 * quoted string literal. The SQL text is built only when serverId is present.
	 */
	public static void insertSWDetails(Properties props){
		String serverId = props.getProperty("serverId");
		String swDetailsQry = "";
		if(serverId != null){
			String runningVersion = props.getProperty("runningVersion", "NONE");
			String newVersion = props.getProperty("newVersion" , "NONE");
			String checkSum = props.getProperty("checkSum", "abcdefgh");
			String downloadStatus = props.getProperty("downloadStatus", "NONE");
			String upgradeStatus = props.getProperty("upgradeStatus", "NONE");
			String packageName = props.getProperty("packageName", "NONE");
			String synchStatus = props.getProperty("synchStatus", "ENABLED");
			String backupRequired = props.getProperty("backupRequired","false");
			swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values " +
			"('"+serverId+"','"+runningVersion+"','"+newVersion+"','"+checkSum+"','"+downloadStatus+"','"+upgradeStatus+"','"+packageName+"','"+synchStatus+"','"+backupRequired+"')";
		}
		try {
			AMLog.logUpgradeDebug("SWDetailas insert Query == "+swDetailsQry);
			AMConnectionPool.executeUpdateStmt(swDetailsQry);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when server 1 has a row whose RUNNINGVERSION equals this exact string. Any
	 * non-null column value counts as a match.
	 */
	public static boolean isAdminServerRunningWith(String version){
		boolean toRet = false;
		String selectRVQry = "select RUNNINGVERSION from SWDetails where SERVERID=1 and RUNNINGVERSION='"+version+"'";
		String versionInDB = SWMgmtUtil.getSingleDataFromDB(selectRVQry);
		if(versionInDB != null){
			toRet = true;
		}
		return toRet;
	}

	/**
	 * Uses this host's id from getServerID. The result is null when that id has no row.
	 */
	public static String getNewVersion(){
		String selectRVQry = "select NEWVERSION from SWDetails where SERVERID="+getServerID();
		String versionInDB = SWMgmtUtil.getSingleDataFromDB(selectRVQry);
		return versionInDB;
	}

	/**
	 * Maps a missing row to "NONE" so callers can compare strings without a null check.
	 */
	public static String getDownloadStatus(String serverID){
		String selectRVQry = "select  DOWNLOADSTATUS  from SWDetails where SERVERID="+serverID;
		String downloadStatus = SWMgmtUtil.getSingleDataFromDB(selectRVQry);
		if(downloadStatus == null){
			downloadStatus = "NONE";
		}
		return downloadStatus;
	}

	public static String getDownloadedVersion(String serverID){
		String selectRVQry = "select  NEWVERSION  from SWDetails where SERVERID="+serverID;
		String downloadVersion = SWMgmtUtil.getSingleDataFromDB(selectRVQry);
		return downloadVersion;
	}



	/**
	 * These three getters need compatibleLatestVersionProps to be set first, which
	 * checkForLatestVersion does. They return null for a key the JSON did not contain.
	 */
	public static String getLatestPkgNameFromWebSite(){
		return compatibleLatestVersionProps.getProperty("Package_Name");
	}

	public static String getchkSumFromWebSite(){
		return compatibleLatestVersionProps.getProperty("Checksum_Value");
	}

	public static String getPkgLocationWebSite(){
		return compatibleLatestVersionProps.getProperty("Package_Location");
	}

	/**
	 * Fetches the remote index, replaces the param1 token in each value with the given version,
	 * and reads the compatibleLatestVersion URL from it. It then loads that URL's JSON and
	 * flattens its first member into the returned Properties. Any failure gives back whatever was
	 * collected, usually an empty Properties.
	 */
	public static Properties populateVersionProps(String version) {
		Properties props = new Properties();
		String url = "";
		long lDateTime = new java.util.Date().getTime();
		String urlIntermediate = "https://www.calvodex.com/products/applications_manager/source/easyUpgrade.properties";
		try{
			// The instant properties can override the index URL; if reading them throws, the
			// built-in default is kept.
			urlIntermediate= EnterpriseUtil.getInstantProperties().getProperty("URL_TO_FETCH",urlIntermediate);
		}
		catch (Exception e) {
			AMLog.debug("[TIME_OUT] Exception in reading URL_TO_FETCH VALUE instantParams.properties ");
		}
		// The current time in milliseconds is added as a query parameter, so each fetch uses a
		// different URL.
		urlIntermediate = urlIntermediate + "?timeStamp=" + lDateTime;
		GetMethod method = null;
		Properties responseProps = null;
		try {
        	    method = new GetMethod(urlIntermediate);
		    org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		    // Protocol.registerProtocol replaces the https handler for the whole JVM, so the
		    // reflective socket factory also applies to later commons-httpclient https calls.
		    if (Constants.getJREMajorVersion() < 1.7f) { // [JDK7]-Include the cipher exclusion socket factory only if the jre version is below 1.7
            			try {
                			Class cipherExclusionSocketFactory = Class.forName("HTTPClient.CipherExclusionSocketFactory");
                			Protocol customHttps = new Protocol("https", (SecureProtocolSocketFactory) cipherExclusionSocketFactory.newInstance(), 443);
                			Protocol.registerProtocol("https", customHttps);
            			} catch (Exception ex) {
                			ex.printStackTrace();
            			}
       		    } else {
            			AMLog.logUpgradeDebug("CipherExclusionSocketFactory is not included since current JRE is >= 1.7 JRE");
        	    }
         	    int respCode= client.executeMethod(method);		   
		    if (respCode == 200) {
			InputStream is = method.getResponseBodyAsStream();
			responseProps = new Properties();
			InputStreamReader reader = new InputStreamReader(is);
	        	BufferedReader in = new BufferedReader(reader);
	        	String inputLine;
        		while ((inputLine = in.readLine()) != null) {
           			// A limit of 2 keeps any further '=' in the value, so "a=b=c" gives key "a"
           			// and value "b=c".
           			String[] parts = inputLine.split("=", 2);
           			String key = parts[0];
           			String value = parts[1];
           			// The check looks for the bare token, but the replace needs the token wrapped
           			// in double quotes. So x"+param1+"y with version 14100 becomes x14100y, and a
           			// bare token with no quotes is left as it is.
           			if(value.contains("+param1+")){ 
           			   value = value.replace("\"+param1+\"",version);
           			}
           			responseProps.put(key,value);
           		}
			in.close();
           }
	   // When the index request does not return 200, responseProps is still null here. The
	   // resulting exception goes to the outer catch, which returns the empty props.
	   url = responseProps.getProperty("compatibleLatestVersion");			
	   GetMethod getMethod = new GetMethod(url);
	   try{
	   ConcurrentHttpClient.getHttpClient().executeMethod(getMethod);
           InputStream is=null;
           is = getMethod.getResponseBodyAsStream();
           BufferedReader bufRead = new BufferedReader(new InputStreamReader(is));
           String line = null;
           String jSonStr = "";
           // Each line overwrites jSonStr, so only the last line of the body is parsed; the JSON
           // must fit on that line.
           while ((line = bufRead.readLine()) != null) {
				jSonStr = line;
           }
	   AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] url: "+ url +"  : HTTP Response Code : " +getMethod.getStatusCode());
				JSONObject jsonObj = new JSONObject(jSonStr);
				if (jsonObj.length() > 0) 
				{
        	                    // Only the first name from getNames is used. Removing every square
        	                    // bracket turns a single-element array into its object, so
        	                    // {"k":[{"Current_Build_Number":"14100"}]} gives
        	                    // Current_Build_Number=14100. Brackets inside values are removed
        	                    // as well.
        	                    String[] key = JSONObject.getNames(jsonObj);
        	                	String values = jsonObj.get(key[0]).toString();
        	                	values = values.replace("[", "");
        	                	values = values.replace("]", "");
        	                	JSONObject jsonObjTrimmed = new JSONObject(values);
        	                	for (String key1 : JSONObject.getNames(jsonObjTrimmed)) 
				        {
				          props.setProperty(key1.trim(), jsonObjTrimmed.get(key1).toString());
				        }
				}
	  }catch (Exception ex) {
		ex.printStackTrace();
	  }
	  AMLog.logUpgradeDebug("[EU - OnDemand Request] populateVersionProps [AMDistribution] props:" + props);
		} catch (Exception e) {
			e.printStackTrace();
		}
                return props;
	}

    /**
     * Works like populateVersionProps, but the running build fills param1. Index lines with no '='
     * are skipped, and the flag chooses between the compatible and the absolute latest JSON URL.
     */
    public static Properties populateLatestVersionProps(boolean checkForCompatibility) {
        Properties props = new Properties();
        String runningVersion = SWMgmtUtil.getRunningBuildNumber();
        long lDateTime = new java.util.Date().getTime();
        String urlIntermediate = "https://www.calvodex.com/products/applications_manager/source/easyUpgrade.properties";
        try{
        urlIntermediate= EnterpriseUtil.getInstantProperties().getProperty("URL_TO_FETCH",urlIntermediate);
        }
        catch (Exception e) {
            AMLog.debug("[TIME_OUT] Exception in reading URL_TO_FETCH VALUE instantParams.properties ");
         }
        urlIntermediate = urlIntermediate + "?timeStamp=" + lDateTime;
        GetMethod method = null;
        Properties responseProps = null;
        try {
        	 method = new GetMethod(urlIntermediate);
             org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
             if (Constants.getJREMajorVersion() < 1.7f) { // [JDK7]-Include the cipher exclusion socket factory only if the jre version is below 1.7
                try {
                    Class cipherExclusionSocketFactory = Class.forName("HTTPClient.CipherExclusionSocketFactory");
                    Protocol customHttps = new Protocol("https", (SecureProtocolSocketFactory) cipherExclusionSocketFactory.newInstance(), 443);
                    Protocol.registerProtocol("https", customHttps);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                AMLog.logUpgradeDebug("CipherExclusionSocketFactory is not included since this is >= 1.7 JRE");
            }
            int respCode = client.executeMethod(method);
            if (respCode == 200) {
                InputStream is = method.getResponseBodyAsStream();
                responseProps = new Properties();
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader in = new BufferedReader(reader);
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    String[] parts = inputLine.split("=", 2);
                    // Blank lines and lines without '=' would give a one-element array, so they
                    // are skipped here.
                    if (parts.length < 2) {
                        continue;
                    }
                    String key = parts[0];
                    String value = parts[1];
                    if (value.contains("+param1+")) {
                        value = value.replace("\"+param1+\"", runningVersion);
                    }
                    responseProps.put(key, value);
                }
                in.close();
            }

            String url = "";
            // true selects compatibleLatestVersion, used for what this install can upgrade to;
            // false selects latestVersion, used for display.
            if (checkForCompatibility) {
                url = responseProps.getProperty("compatibleLatestVersion");
            } else {
                url = responseProps.getProperty("latestVersion");
            }
            GetMethod getMethod = new GetMethod(url);
            try {
                ConcurrentHttpClient.getHttpClient().executeMethod(getMethod);
                InputStream is = null;
                is = getMethod.getResponseBodyAsStream();
                BufferedReader bufRead = new BufferedReader(new InputStreamReader(is));
                String line = null;
                String jSonStr = "";
                while ((line = bufRead.readLine()) != null) {
                    jSonStr = line;
                }
                AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] url: "+ url +"  : HTTP Response Code : " +getMethod.getStatusCode());
                JSONObject jsonObj = new JSONObject(jSonStr);
                // new JSONObject throws on an empty string before this check, so a blank body goes
                // to the catch. The length check skips a JSON object with no members.
                if (jsonObj.length() > 0 && !jSonStr.equals("")) {
                    String[] key = JSONObject.getNames(jsonObj);
                    String values = jsonObj.get(key[0]).toString();
                    values = values.replace("[", "");
                    values = values.replace("]", "");
                    // An empty array, as in {"k":[]}, becomes "" once the brackets are removed and
                    // is skipped here, leaving props empty.
                    if (values.length() > 0) {
                        JSONObject jsonObjTrimmed = new JSONObject(values);
                        for (String key1 : JSONObject.getNames(jsonObjTrimmed)) {
                            props.setProperty(key1.trim(), jsonObjTrimmed.get(key1).toString());
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] props:" + props);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

	/**
	 * Refreshes both caches, then compares the compatible build with the running build and with
	 * server 2's downloaded build. A different, non-zero build triggers a mail once per version.
	 * If the server is not managed and easyUpgrade is on, the download for server 2 then starts.
	 * Exceptions are printed and never passed on.
	 */
	public static void checkForLatestVersion() {
		try{
			Properties compatibleLatestVersionProps = SWMgmtUtil.populateLatestVersionProps(true);
			setCompatibleLatestVersionProps(compatibleLatestVersionProps);
			Properties latestVersionProps = SWMgmtUtil.populateLatestVersionProps(false);
			setLatestVersionProps(latestVersionProps);
			AMLog.logUpgradeDebug("[EU - OnDemand Request] getCompatibleLatestVersionFromWebSite [AMDistribution]" + getCompatibleLatestVersionFromWebSite());
			AMLog.logUpgradeDebug("[EU - OnDemand Request] getLatestVersionFromWebSite [AMDistribution] "+SWMgmtUtil.getLatestVersionFromWebSite());
			String versionInWebSite = SWMgmtUtil.getCompatibleLatestVersionFromWebSite();
			String runningVersion =  SWMgmtUtil.getRunningBuildNumber();
			// Null when server 2 has no row; equals(null) is false, so the new-version condition
			// can still hold.
			String downloadedVersion = SWMgmtUtil.getDownloadedVersion("2");
			// Caching the running build here means later getRunningBuildNumber calls skip the file
			// read.
			masRunningVersion = runningVersion;
			if(versionInWebSite != null && !versionInWebSite.equals("") &&
					!versionInWebSite.equals(runningVersion) && !versionInWebSite.equals(downloadedVersion)  && !versionInWebSite.equals("0")){
				int checkId = -10;
				String reason =  FormatUtil.getString("am.latestversion.messages")+ " "+versionInWebSite;
				String selectRVQry = "select VALUE from AM_GLOBALCONFIG where NAME='SWVersion_Notification'";
				String versionInDB = SWMgmtUtil.getSingleDataFromDB(selectRVQry);
				// SWVersion_Notification stores the last version that was mailed. With 14000
				// stored and 14100 on the site, the row is updated and a mail is sent; on the next
				// check the values are equal and no mail is sent.
				if(versionInDB == null){
					//SWVersion_Notification KEY is not present insert into AMCONFIG table ILLUSTRATING THAT MAIL WAS SENT
					String insertNewVersion = "insert into AM_GLOBALCONFIG values('SWVersion_Notification','"+versionInWebSite+"')";
					AMConnectionPool.executeUpdateStmt(insertNewVersion);
					Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
				}else if(!versionInDB.equals(versionInWebSite)){//key is present but value is not same..Send Mail and update the key
					String updateQuery = "update AM_GLOBALCONFIG set value='"+versionInWebSite+"' where NAME='SWVersion_Notification'";
					AMConnectionPool.executeUpdateStmt(updateQuery);
					Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
				}

				// These values become server 2's SWDetails row, through the STARTED branch of
				// doSWDownloadCheck.
				String downloadStatus = "STARTED";
				String newVersion = versionInWebSite;
				String chkSum =  SWMgmtUtil.getchkSumFromWebSite();
				String newPkgname = SWMgmtUtil.getLatestPkgNameFromWebSite();
				String webSiteLocation = SWMgmtUtil.getPkgLocationWebSite();
				String synchStatus = "DISABLED";
				String serverID = "2";

				if(!EnterpriseUtil.isManagedServer()){//This is not a managed server
					if(DBUtil.getGlobalConfigValueasBoolean("easyUpgrade")){//Easy Upgrade is enabled
						SWMgmtUtil.doSWDownloadCheck(downloadStatus, newVersion, chkSum, newPkgname, webSiteLocation, synchStatus, serverID);
					}

				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns "0" until the cache is filled or when the build key is missing; the show* methods
	 * treat 0 as meaning no version is known.
	 */
	public static String getCompatibleLatestVersionFromWebSite(){
		String buildNumber = "0";
		if(compatibleLatestVersionProps != null){
			buildNumber = compatibleLatestVersionProps.getProperty("Current_Build_Number", "0");
		}
		return buildNumber;
	}

	public static String getLatestVersionFromWebSite(){
		String buildNumber = "0";
		if(latestVersionProps != null){
			buildNumber = latestVersionProps.getProperty("Current_Build_Number", "0");
		}
		return buildNumber;
	}
	/**
	 * Order of lookup: the masRunningVersion cache, then productinfo.xml when isIt360 is set, else
	 * conf/About.properties. Any read or parse failure leaves "0". When About.properties lacks
	 * product.build.number, the result is null.
	 */
	public static String getRunningBuildNumber(){
		if(masRunningVersion != null && !"".equals(masRunningVersion)){
			return masRunningVersion;
		}
		String buildNumber = "0";
		String homeDir = System.getProperty("webnms.rootdir");
		if (Constants.isIt360) {
			try{
				String fileName = (homeDir + java.io.File.separator + ".."+java.io.File.separator + ".."+java.io.File.separator + "conf" + java.io.File.separator + "IT360" + java.io.File.separator + "productinfo.xml");
				File prodinfoxml = new File(fileName);
				AMLog.logUpgradeDebug("Trying to get Running Build number from "+fileName);
				// A missing file is only logged; the parse that follows throws and the catch
				// leaves "0".
				if (!prodinfoxml.exists()) {
					AMLog.logUpgradeDebug("Specified File Not Found :: [" +fileName + "]");
				}
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = docBuilder.parse(prodinfoxml);

				Element root = doc.getDocumentElement();
				NodeList rootList = root.getElementsByTagName("ProductInfo");
				rootList.getLength();
				// With no ProductInfo element, item(0) is null, and the attribute read throws into
				// the catch, so "0" is returned.
				Element rootElement = (Element) rootList.item(0);
				String prodId = rootElement.getAttribute("PRODUCT_ID");
				AMLog.logUpgradeDebug("The product name : " +prodId);
				// Only a PRODUCT_ID of Console supplies the build; any other product leaves "0".
				if(prodId.equals("Console")){
					AMLog.logUpgradeDebug("The build number is " +rootElement.getAttribute("BUILDNUMBER"));
					buildNumber = rootElement.getAttribute("BUILDNUMBER");

				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{

			FileInputStream fis = null;
			try{
				// The path is relative to the process working directory, not to webnms.rootdir.
				File aboutpropsFile = new File(".."+File.separator+"conf"+File.separator+"About.properties");
				Properties p = new Properties();
				fis = new FileInputStream(aboutpropsFile);
				p.load(fis);
				buildNumber = p.getProperty("product.build.number");
			}catch(Exception exp){
				 exp.printStackTrace();
			} finally{
				if(fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return buildNumber;
	}

	/**
	 * Checks <root>/patches/<version>/<version>_chksum.txt first and returns its first line. If
	 * that file is missing, it hashes the first entry of the directory listing and saves the
	 * digest to the file, so later calls read it back. It returns "" when the directory is absent
	 * or empty.
	 */
	public static String getCheckSum(String version) {
		String toRet = "";
		String homeDir = System.getProperty("webnms.rootdir");
		String ppmLocation = homeDir + File.separator + "patches" + File.separator + version;
		String checksumFileName = ppmLocation + File.separator + version + "_chksum.txt";
		File chkFile = new File(checksumFileName);
		if (chkFile.exists()) {// Just read the chkSum from the text file and return
			BufferedReader br = null;
			String checkSum;
			try {
				br = new BufferedReader( new InputStreamReader( new FileInputStream(chkFile)));
				checkSum = br.readLine();
				toRet = checkSum;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {//Open the PPM from patches folder and find the checkSum. and store that checksum value in a text file

			File ppmDir = new File(ppmLocation);
			File [] file = null;
			// isDirectory is tested first, so listFiles is called only on a directory and is not
			// null here.
			if ( ppmDir.isDirectory() && (file=ppmDir.listFiles()).length > 0 ) {
				// listFiles gives no order, so this is whichever entry the platform lists first.
				File ppmFile = file[0];
				String chkSum = findMD5Sum(ppmFile);
				BufferedWriter bw = null;
				try{
					bw = new BufferedWriter( new FileWriter(chkFile) );
					bw.write(chkSum);
					toRet = chkSum;
				}catch(IOException ex){
					ex.printStackTrace();
				}finally{
				  
					if(bw != null){
			  		  try{
						 bw.close();
			 		  }catch(IOException ex){
						ex.printStackTrace();
					}
				  }
				}
			}

		}
		return toRet;
	}

	/**
	 * Hashes the file in 1024-byte chunks. If the file cannot be opened or read, it returns "abc",
	 * which can never equal a 32-character hex digest.
	 */
	public static String findMD5Sum(File file){
		String chkSum = "abc";
		FileInputStream fis = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			byte[] dataBytes = new byte[1024];
			int nread = 0;
			while ((nread = fis.read(dataBytes)) != -1) {
			  md.update(dataBytes, 0, nread);
			};

			byte[] mdbytes = md.digest();
			//convert the byte to hex format
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < mdbytes.length; i++) {
				// Adding 0x100 always gives three hex digits, and substring(1) keeps the last two,
				// with any leading zero. The byte 0x0a becomes 266, then "10a", then "0a". So 16
				// digest bytes give 32 characters.
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			chkSum = sb.toString();
    			AMLog.logUpgradeDebug("Digest(in hex format):: " + chkSum);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return chkSum;
	}

	/**
	 * When several names end in .ppm, the last one in listing order wins. It returns "" when the
	 * directory is missing or has no .ppm file.
	 */
	public static String getPackageName(String version) {
		String pkgName = "";
		String homeDir = System.getProperty("webnms.rootdir");
		String ppmLocation = homeDir + File.separator + "patches"+ File.separator + version;
		File ppmDir = new File(ppmLocation);
		if( ppmDir.isDirectory() ) {
			File [] file = ppmDir.listFiles();
			int size = file.length;
			for( int i=0; i<size; i++){
				File ppmFile = file[i];
				String ppmName = ppmFile.getName();
			 	if ( ppmName.endsWith(".ppm") ) {
					pkgName = ppmName;
				}
			}
		}
		AMLog.logUpgradeDebug("[EC_UPGRADE] getPackageName = "+pkgName);
		return pkgName;
	}

	/**
	 * Reads global config key synch_build_<version>, for example synch_build_14100. A null or
	 * empty value, or a failed lookup, gives ENABLED.
	 */
	public static String getSynchStatus(String version) {
		String synchStatus = "ENABLED";
		String globalConfigKey = "synch_build_"+version;
		try{
		String dbStatus = DBUtil.getGlobalConfigValue(globalConfigKey);
		if(dbStatus != null && !dbStatus.equals("")){
			synchStatus = dbStatus;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return synchStatus;
	}


	/**
	 * Works on the given status. STARTED replaces the server's row, runs the download script, and
	 * sets COMPLETED or FAILED by comparing MD5 checksums. IN_PROGRESS marks the download FAILED
	 * after 15 minutes. COMPLETED rewrites the row when its stored new version differs from
	 * centralVersion.
	 */
	public static void doSWDownloadCheck(String status,
															String centralVersion, String centralChkSum, String centralPkgName, String webSiteLocation, String synchStatus, String serverID) {
              String homeDir = System.getProperty("webnms.rootdir");
              // This path is both the target passed to the download script and the file whose MD5
              // is checked afterwards.
              String ppmname_with_location = homeDir + File.separator + "patches" + File.separator + centralVersion + File.separator + centralPkgName;
              if ("STARTED".equals(status) ) {
                String preDownloadStatusQry = "select DOWNLOADSTATUS from SWDetails where SERVERID="+serverID+" and NEWVERSION='"+centralVersion+"'";
                String preDownloadStatus = SWMgmtUtil.getSingleDataFromDB(preDownloadStatusQry);
                // Only a row for this same new version stops the download here; a row for another
                // version falls through and is replaced.
                if(preDownloadStatus != null && !preDownloadStatus.equals("") && preDownloadStatus.equals("IN_PROGRESS")){
                    AMLog.logUpgradeInfo("[DOWNLOAD]Download is already in progress. Check whether synch is happening properly");
                    return;
               }else if(preDownloadStatus != null && !preDownloadStatus.equals("") && preDownloadStatus.equals("COMPLETED")){
                    AMLog.logUpgradeInfo("[DOWNLOAD]Download was already completed for version :"+centralVersion);
                    return;
               }

              // Deleting before inserting leaves one row for this server, with CHECKSUM UNKNOWN
              // until the verification below.
              String cleanupSWDetails = "delete from SWDetails where SERVERID="+serverID;
              SWMgmtUtil.updateSWDetails(cleanupSWDetails);
		String runningVersion = "";
		if(masRunningVersion != null && !masRunningVersion.equalsIgnoreCase("")){
			runningVersion = masRunningVersion;
		}else{
			runningVersion = SWMgmtUtil.getRunningBuildNumber();
		}
       String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, " +
      "NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values " +
     "('"+serverID+"','"+runningVersion+"','"+centralVersion+"','UNKNOWN','IN_PROGRESS','NONE','"+centralPkgName+"','"+synchStatus+"','false')";
      SWMgmtUtil.updateSWDetails(swDetailsQry);
       
      // Records this host's own address for serverID in AM_SERVERID_IP.
      updateServeridIP(Integer.valueOf(serverID),null);
       String ppmLocation = homeDir + File.separator + "patches" + File.separator + centralVersion;
       File pkgDir = new File(ppmLocation);
       // File.delete removes a directory only when it is empty; otherwise it returns false and the
       // old contents stay.
       pkgDir.delete();

	// Without a package location, it is fetched for this exact version, and "NONE" is used when
	// the JSON lacks Package_Location.
	if(webSiteLocation == null || webSiteLocation.equals("")){
		Properties versionProps = populateVersionProps(centralVersion);
		webSiteLocation =  versionProps.getProperty("Package_Location", "NONE");
	}
	String downloadScript = "sh bin/download.sh";
	boolean isWindows = (System.getProperty("os.name").startsWith("Windows")) || (System.getProperty("os.name").startsWith("windows"));
	if( isWindows ) {
		downloadScript = "cmd /C bin\\download.bat";
	}
	String downloadCmd = downloadScript;
	// Later sources win. First come the admin host and port over https, then the current admin
	// props when they are non-empty, and finally the active peer's host, port and protocol when
	// this server is standby.
	String fileServerHost	=	EnterpriseUtil.getAdminServerHost();
	String fileServerPort =	EnterpriseUtil.getAdminServerPort();
	String fileServerProtocol ="https";
	Properties currentAdminProps = EnterpriseUtil.getCurrentAdminServerProps();
	if(!currentAdminProps.isEmpty()){
		fileServerHost	= currentAdminProps.getProperty("admin_host");
		fileServerPort = currentAdminProps.getProperty("admin_port");
		fileServerProtocol = currentAdminProps.getProperty("admin_protocol");
	}
	if(HAMgmtUtil.isCurrentStandby()){//Download should obtain infromation from Active Server
		Map<String,String> swProps = HAMgmtUtil.getActiveHostProps();
		fileServerHost = swProps.get("host");
		fileServerPort = swProps.get("port");
		fileServerProtocol = swProps.get("protocol");

	}

	// downloadArgs is what gets run, and downloadCmd is only built for the log. The argument order
	// is: script tokens, location, host, port, protocol, package path, standby flag, then the
	// optional proxy host, port, user and password. On Unix that gives [sh, bin/download.sh,
	// location, host, port, https, path, false].
	List<String> downloadArgs = new ArrayList<String>(Arrays.asList(downloadScript.split(" ")));
	downloadArgs.add(String.valueOf(webSiteLocation));
	downloadArgs.add(String.valueOf(fileServerHost));
	downloadArgs.add(String.valueOf(fileServerPort));
	downloadArgs.add(String.valueOf(fileServerProtocol));
	if( isWindows ) {
		// On Windows the package path goes in with quote characters included, both in the log
		// string and in the exec argument.
		downloadCmd = downloadCmd + "  " + webSiteLocation + " " +fileServerHost+" "+fileServerPort+" "+fileServerProtocol+ " "+ "\"" + ppmname_with_location +"\" ";
		downloadArgs.add("\"" + ppmname_with_location + "\"");
	}else{
		downloadCmd = downloadCmd + "  " + webSiteLocation + " " +fileServerHost+" "+fileServerPort+" "+fileServerProtocol+ " "+ ppmname_with_location;
		downloadArgs.add(ppmname_with_location);
	}
	boolean isCurrentStandby = HAMgmtUtil.isCurrentStandby();
	if(isCurrentStandby) {
		downloadCmd = downloadCmd + " true";
		downloadArgs.add("true");
	}else {
		downloadCmd = downloadCmd + " false";
		downloadArgs.add("false");
	}

	// If the lookup throws, "false" is kept. A null result also fails "true".equals, so no proxy
	// is used.
	String proxyEnabled = "false";
	try {
		proxyEnabled =  DBUtil.getGlobalConfigValue("useproxy");
	}catch (Exception e) {
		AMLog.logUpgradeErr("[DOWNLOAD] Problem in getting useproxy. Hence proceed with No Proxy. ",e);
	}

	// The logged command never shows the proxy password
	String downloadCmdForLog = downloadCmd;
	// Proxy arguments are added only on a server that is not standby, because a standby fetches
	// from the active server.
	if("true".equals(proxyEnabled) && !HAMgmtUtil.isCurrentStandby() ) {
		Properties props = ProxyUtil.getProxyProps();
		String proxyHost = props.getProperty("host");
		String proxyPort = props.getProperty("port");
		String proxyUserName = props.getProperty("username");
		String proxyPwd = props.getProperty("password");
		downloadCmdForLog = downloadCmd +" "+proxyHost+" "+proxyPort+" "+proxyUserName+" ******";
		downloadCmd = downloadCmd +" "+proxyHost+" "+proxyPort+" "+proxyUserName+" "+proxyPwd;
		downloadArgs.add(String.valueOf(proxyHost));
		downloadArgs.add(String.valueOf(proxyPort));
		downloadArgs.add(String.valueOf(proxyUserName));
		downloadArgs.add(String.valueOf(proxyPwd));
	}
         AMLog.logUpgradeDebug("[DOWNLOAD] Download cmd = "+downloadCmdForLog);
	 Process downloadProcess =  null;
	 try{
		// If exec throws, downloadProcess stays null. The next block's general catch then sends
		// the failure mail, and the checksum comparison below still runs.
		downloadProcess = Runtime.getRuntime().exec(downloadArgs.toArray(new String[downloadArgs.size()]));
	 }catch (IOException e) {
		AMLog.logUpgradeErr("[DOWNLOAD] Problem in executing download.bat script ",e);
	 }
	 try {
          AMLog.logUpgradeDebug("[DOWNLOAD] PROCESS Started");
	  InputStream is = null;
	  InputStream es = null;
	  is = downloadProcess.getInputStream();
	  es = downloadProcess.getErrorStream();
	  // Output and error streams go to separate ReaderThread instances, which start before waitFor
	  // blocks.
	  ReaderThread inpThread = new ReaderThread(is);
    	  ReaderThread errThread = new ReaderThread(es);
          inpThread.start();
          errThread.start();
	  downloadProcess.waitFor();
          AMLog.logUpgradeDebug("[DOWNLOAD] PROCESS Completed");
         }catch (InterruptedException e) {
		AMLog.logUpgradeErr("[DOWNLOAD] Problem in reading download.bat  script output/error ",e);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.messages")+ " "+centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
	  }catch (Exception e) {
                AMLog.logUpgradeErr("[DOWNLOAD] Problem in downloading PPM ", e);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.messages")+ " "+centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
         }


	 String updateSWQuery = "";
	 File ppmFile = new File(ppmname_with_location);
	 String latestChkSum = null;
	 // The outcome depends only on the checksum, not on the script's exit. A missing file hashes
	 // to "abc", so the row becomes FAILED with that value stored as CHECKSUM.
	 latestChkSum = SWMgmtUtil.findMD5Sum(ppmFile);
	 if(centralChkSum.equals(latestChkSum)){
		 updateSWQuery = "update SWDetails set DOWNLOADSTATUS='COMPLETED', CHECKSUM='" + latestChkSum + "' where SERVERID=" + serverID;
		 SWMgmtUtil.updateSWDetails(updateSWQuery);
		AMLog.logUpgradeDebug(FormatUtil.getString("am.download.success.messages")+ " "+centralVersion);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.success.messages")+ " "+centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
	}else{
		updateSWQuery = "update SWDetails set DOWNLOADSTATUS='FAILED', CHECKSUM='" + latestChkSum + "' where SERVERID=" + serverID;
		SWMgmtUtil.updateSWDetails(updateSWQuery);
		AMLog.logUpgradeDebug(FormatUtil.getString("am.download.failed.checksum.message",
							new Object[] {centralVersion, latestChkSum, ppmname_with_location, centralChkSum}));
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.checksum.message",
							new Object[] {centralVersion, latestChkSum, ppmname_with_location, centralChkSum});
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);

	}

}
	// The first IN_PROGRESS call only starts the timer. Calls within the 15 minutes do nothing. A
	// call after it, say at 960000 ms (more than 900000), marks FAILED the row of this host's own
	// id from getServerID, not serverID, and resets the timer.
	if ("IN_PROGRESS".equals(status) ) {
		if(download_start_time == 0){
			download_start_time = System.currentTimeMillis();
		}else if((System.currentTimeMillis() - download_start_time) > download_timeout){//Download is in progress for more than 15 minutes
			String updateDWSQuery = "update SWDetails set " +
			" DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateDWSQuery);
			updateSWDetails(updateDWSQuery);
			download_start_time = 0;
		}
	}

	// Acts only when the row exists and its NEWVERSION differs from centralVersion; no row, or a
	// matching version, leaves the data as it is.
	if ( "COMPLETED".equals(status) ) {
		//Reset the server's details when its stored new version differs from the central version
		String getDownloadedVersion = "select NEWVERSION from SWDetails  where SERVERID="+serverID;
		String downloadedVersion = SWMgmtUtil.getSingleDataFromDB(getDownloadedVersion);
		if(downloadedVersion != null && !downloadedVersion.equals(centralVersion)){
			String cleanupSWDetails = "delete from SWDetails where SERVERID="+serverID;
		    SWMgmtUtil.updateSWDetails(cleanupSWDetails);
			String runningVersion = "";
			if(masRunningVersion != null && !masRunningVersion.equalsIgnoreCase("")){
				runningVersion = masRunningVersion;
			}else{
				runningVersion = SWMgmtUtil.getRunningBuildNumber();
			}
		    String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, " +
		      "NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values " +
		     "('"+serverID+"','"+runningVersion+"','"+centralVersion+"','UNKNOWN','NONE','NONE','"+centralPkgName+"','"+synchStatus+"','false')";
		     SWMgmtUtil.updateSWDetails(swDetailsQry);
			// The same reset is sent to addUpdateQueryToFile besides being applied locally.
			String updateSql = "update SWDetails SET RUNNINGVERSION="+runningVersion+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+centralVersion+"' where SERVERID="+serverID;
			EnterpriseUtil.addUpdateQueryToFile(updateSql);
			AMLog.logUpgradeDebug("Download status in Central is shown as COMPLETED, But Probe New Version and Centrals' running version are different. " +
					"Hence resetting the Probe values using query "+updateSql);
			
		}
	  }
	}
	
	/*
	Updates the host address stored in AM_SERVERID_IP for the given server id; the local host address is used when none is given */
	public static void updateServeridIP(int serverID, String ipAddress){
		// If the local address cannot be resolved, the row gets an empty HOSTADDRESS. When no row
		// has this SERVERID, the update changes nothing.
		try{
			String hostAddress = "";
			if(ipAddress == null){
				try {
					hostAddress = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				 }
			}else{
				hostAddress = ipAddress;
			}
				String query = "update AM_SERVERID_IP set HOSTADDRESS='"+hostAddress+"' where SERVERID="+serverID;
				AMConnectionPool.executeUpdateStmt(query);
		}catch(Exception ex){
		   ex.printStackTrace();
		}
	}
	

	/*
	Replaces the AM_SERVERID_IP entry for the given server id; the local host address is used when none is given */
	public static Integer insertServeridIP(int serverID, String serverRole, String ipAddress){
		PreparedStatement ps = null;
		try{
			String hostAddress = "";
			if(ipAddress == null){
				try {
					hostAddress = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				 }
			}else{
				hostAddress = ipAddress;
			}
				// Deleting first leaves exactly one row for the id when the insert succeeds; if
				// the insert fails, the id has no row. The input id is returned whether or not
				// this worked.
				String cleanupServerIdIP = "delete from AM_SERVERID_IP where SERVERID="+serverID;
				AMConnectionPool.executeUpdateStmt(cleanupServerIdIP);
				String query = "insert into AM_SERVERID_IP (SERVERID,HOSTADDRESS,SERVERROLE) values (?,?,?)";
				ps = AMConnectionPool.getConnection().prepareStatement(query);
				ps.setInt(1,serverID);
				ps.setString(2,hostAddress);
				ps.setString(3,serverRole);
				ps.execute();
		}catch(Exception ex){
		   ex.printStackTrace();
		}finally{
			if(ps != null){
				try{
					ps.close();
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
		}
		return serverID;
	}

	/**
	 * Runs only when the package file exists. An active server whose standby has not upgraded
	 * first marks both rows STARTED and sends a mail. It returns at once while the failover server
	 * is alive; otherwise it carries on. Then the upgrade script runs and is awaited. Without the
	 * package, the row is reset to NONE and a mail is sent.
	 */
	public static void doSWUpgradeCheck(String status, String centralVersion,
										String centralChkSum, String centralPkgName, String synchStatus, String serverID, boolean backupRequired) {
		String homeDir = System.getProperty("webnms.rootdir");
		String ppmname_with_location = homeDir + File.separator + "patches" + File.separator + centralVersion + File.separator + centralPkgName;
		File ppmFile = new File(ppmname_with_location);
		if(ppmFile.exists()){
			// The upgrade is held back only on the active server, and only until the standby has
			// reached centralVersion.
			if(!HAMgmtUtil.isStandbyUpgraded(centralVersion) && HAMgmtUtil.isCurrentActive()){
				int peerServerID = getPeerServerID();
				String runningVersion = "";
				if(masRunningVersion != null && !masRunningVersion.equalsIgnoreCase("")){
					runningVersion = masRunningVersion;
				}else{
					runningVersion = SWMgmtUtil.getRunningBuildNumber();
				}
				// Once the standby's upgrade has started, this returns without touching either
				// row.
				if(HAMgmtUtil.isStandbyUpgradeInitiated(centralVersion)){
					AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] SBY Upgrade already updated as STARTED in DB.. Now SBY might be in the process of upgrading.. So till it upgraded to latest Active just return");
					return;
				}
				// Uses an IN list so this server's row and its peer's row, from getPeerServerID,
				// change together; the query is also sent to addUpdateQueryToFile.
				String updateSql = "update SWDetails SET RUNNINGVERSION="+runningVersion+",UPGRADESTATUS='STARTED',NEWVERSION='"+centralVersion+"' where SERVERID in ("+serverID+","+peerServerID+")";
				SWMgmtUtil.updateSWDetails(updateSql);
				EnterpriseUtil.addUpdateQueryToFile(updateSql);
				AMLog.logUpgradeDebug("[UPGRADE] Since the system is in Failover Mode. Standby Upgradation should happen first. " +
						"Please check why standby Upgrade is not happening for version "+centralVersion);
				int checkId = -10;
				String reason = FormatUtil.getString("am.upgrade.failed.standby.messages");
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
				// A live failover server means the active server waits. Otherwise the active
				// server goes on to run its own upgrade.
				if(HAMgmtUtil.isFailoverServerAlive()){
					AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] Failover is  alive. Hence upgrade will happen for Active server once SBY upgraded to Latest");
					return;
				}else{
					AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] Current Active Server upgrade is starting now");
				}
			}
			String apmEasyUpgradeScript = "sh bin/APMEasyUpgrade.sh";
			String upgradeCmd =  apmEasyUpgradeScript+" "+ppmname_with_location;
			String ppmArg = ppmname_with_location;
			if( (System.getProperty("os.name").startsWith("Windows")) || (System.getProperty("os.name").startsWith("windows")) ) {
				apmEasyUpgradeScript = "cmd /C bin\\APMEasyUpgrade.bat";
				upgradeCmd =  apmEasyUpgradeScript+" \""+ppmname_with_location+"\"";
				ppmArg = "\""+ppmname_with_location+"\"";
			}
			// The argument order is: script tokens, package path (with quotes on Windows), backup
			// flag, standby flag. On Unix, with a backup on the active server, that is [sh,
			// bin/APMEasyUpgrade.sh, path, true, false].
			List<String> upgradeArgs = new ArrayList<String>(Arrays.asList(apmEasyUpgradeScript.split(" ")));
			upgradeArgs.add(ppmArg);
			if(backupRequired){
		    	upgradeCmd = upgradeCmd + " true";
		    	upgradeArgs.add("true");
		    }else{
		    	upgradeCmd = upgradeCmd + " false";
		    	upgradeArgs.add("false");
		    }
			if(HAMgmtUtil.isCurrentStandby()) {
				upgradeCmd	=	upgradeCmd + " true";
				upgradeArgs.add("true");
			}else {
				upgradeCmd	=	upgradeCmd + " false";
				upgradeArgs.add("false");
			}

			AMLog.logUpgradeDebug("[UPGRADE]Upgrade cmd ================ "+upgradeCmd);
			Process upgradeProcess =  null;
			try{
				upgradeProcess = Runtime.getRuntime().exec(upgradeArgs.toArray(new String[upgradeArgs.size()]));
			}catch (IOException e) {
				AMLog.logUpgradeErr("[UPGRADE] Problem in executing Upgrade Process script ",e);
				// If the script cannot start, the method returns and SWDetails is not changed.
				return;
			}
			try {
				AMLog.logUpgradeDebug("[UPGRADE] waitFor Started");
				InputStream is = null;
				InputStream es = null;
				is = upgradeProcess.getInputStream();
				es = upgradeProcess.getErrorStream();
				ReaderThread inpThread = new ReaderThread(is);
				ReaderThread errThread = new ReaderThread(es);
				inpThread.start();
				errThread.start();
				upgradeProcess.waitFor();
				AMLog.logUpgradeDebug("[UPGRADE] waitFor Completed");
			}catch (InterruptedException e) {
				AMLog.logUpgradeErr("[UPGRADE] Problem in reading Upgrade Process output/error ",e);
			}

		}
		else{
			// The package file is missing, so the row is reset to NONE with an unknown checksum,
			// but NEWVERSION keeps centralVersion.
			String runningVersion = "";
			if(masRunningVersion != null && !masRunningVersion.equalsIgnoreCase("")){
				runningVersion = masRunningVersion;
			}else{
				runningVersion = SWMgmtUtil.getRunningBuildNumber();
			}
			String updateSql = "update SWDetails SET RUNNINGVERSION="+runningVersion+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+centralVersion+"' where SERVERID="+serverID;
			SWMgmtUtil.updateSWDetails(updateSql);
			EnterpriseUtil.addUpdateQueryToFile(updateSql);
			AMLog.logUpgradeDebug("[UPGRADE] Following Package is not available in working/patches folder "+ppmname_with_location);
			int checkId = -10;
			String reason = FormatUtil.getString("am.upgrade.failed.ppm.messages");
			Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);

		}

	}

	 /**
	  * SQL errors are printed and not rethrown, so the calls that follow still run after a failed
	  * statement.
	  */
	 public static void updateSWDetails(String query) {
		 try {
		 		AMConnectionPool.executeUpdateStmt(query);
			} catch (SQLException e) {
						 e.printStackTrace();
			  }
	  }


	/**
	 * On Windows it runs the restart batch file and waits for it. Elsewhere it stops the JVM with
	 * exit code 110 when am.dbserver.type is pgsql, and 100 otherwise.
	 */
	public static void restartService() {

		boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");
		if (iswindows) {
			String shutDownCmd = "cmd /C  bin\\APMRestart.bat";
			Process shutDownProcess = null;

			try {
				shutDownProcess = Runtime.getRuntime().exec(shutDownCmd);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			try {
				shutDownProcess.waitFor();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{

			try {
				String dbtype = System.getProperty("am.dbserver.type");
				if ("pgsql".equalsIgnoreCase(dbtype)) {
					// System.exit does not return normally, so the catch below does not handle the
					// shutdown itself.
					System.exit(110);
				} else {
					System.exit(100);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}

		}
	}


	public static boolean showLatestVersion(){
		boolean toRet = false;
		// Both values go through parseInt, so a non-numeric or null build throws
		// NumberFormatException to the caller. A site build of 14100 against a running 14000 gives
		// true, and a site value of "0" gives false.
		int versionInWebSite = Integer.parseInt(SWMgmtUtil.getLatestVersionFromWebSite());
	        int runningVersion = Integer.parseInt(SWMgmtUtil.getRunningBuildNumber());
		if(versionInWebSite != 0 && versionInWebSite > runningVersion){
			toRet = true;
		}
		return toRet;
	}

	public static boolean showCompatibleLatestVersion(){
		boolean toRet = false;
		int versionInWebSite = Integer.parseInt(SWMgmtUtil.getCompatibleLatestVersionFromWebSite());
 	      int runningVersion = Integer.parseInt(SWMgmtUtil.getRunningBuildNumber());
			// Same comparison as showLatestVersion, but it uses the compatible build and also
			// requires a server that is not managed.
			if(!EnterpriseUtil.isManagedServer() && versionInWebSite != 0 && versionInWebSite > runningVersion){
				toRet = true;
			}
		return toRet;
	}
	/**
	 * Writes SERVERID=RUNNINGVERSION for this host's id to home/conf/buildInfo.properties,
	 * replacing the file. If no row is found, the file is still written, with only the header.
	 */
	public static void writeDownMASSWInfo(){
		//Writes this server's SW details into conf/buildInfo.properties
		FileOutputStream fos = null;
		ResultSet rs1 = null;
		try{
			String buildInfoFile = home + File.separator + "conf" + File.separator + "buildInfo.properties";
			String masSWQuery = "Select SERVERID,RUNNINGVERSION from SWDetails where SERVERID="+getServerID();
			Properties swVersionProps = new Properties();
			rs1 = AMConnectionPool.executeQueryStmt(masSWQuery);
			while(rs1.next()){
				String serverid = rs1.getString(1);
				String runningVersion = rs1.getString(2);
				swVersionProps.setProperty(serverid,runningVersion);
			}
			fos = new FileOutputStream(new File(buildInfoFile));
			swVersionProps.store(fos,"SWVersions");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeStatement(rs1);
				if(fos != null){
					fos.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

	}

	public static void sendMailToAdmin(String message){
		int chkId = -10;
		// The message is a resource key that FormatUtil.getString resolves; the mail is sent with
		// check id -10, the same as elsewhere in the file.
		String rsn = FormatUtil.getString(message);
		Constants.sendMonitorErrorMail(rsn, chkId, null, null, rsn);

	}
	/**
	 * Returns the first column of the first row as a String. It gives null when there are no rows
	 * or when SQL fails, and callers across the file read null as absent.
	 */
	public static String getSingleDataFromDB(String query) {
	    String data = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    try {
	      AMConnectionPool.getInstance();
	      stmt = AMConnectionPool.getConnection().createStatement();
	      rs = stmt.executeQuery(query);
	      if (rs.next()){
	        data = rs.getString(1);
	      }
	      // The result set is closed here and again in the finally block, where the statement is
	      // closed first.
	      AMConnectionPool.closeStatement(rs);
	    }
	    catch (SQLException e) {
	      e.printStackTrace();
	    }
	    finally {
				if (stmt != null) {
					try {
						stmt.close();
						if (rs != null) {
							rs.close();
						}
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
    			}
		}
	return data;
	}

	/**
	 * Sets the easyUpgrade global config flag, which checkForLatestVersion reads to decide whether
	 * to start the download.
	 */
	public static void enableorDisableEasyUpgrade(boolean value) {
		AppManagerUtil.enableorDisableGlobalConfigSetting("easyUpgrade",value);
	}

}
