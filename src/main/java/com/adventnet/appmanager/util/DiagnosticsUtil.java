/*
 * Collects diagnostic checks used when troubleshooting a monitored host: a raw TCP port probe, an
 * HTTP POST reachability test, several SNMP agent probes, a scan of database tables that mention a
 * host name, and cleanup of cached SNMPv3 engine and USM rows. Each probe returns its outcome as
 * string entries in a Properties or HashMap rather than throwing, so callers read keys such as
 * result, isRunning, errorString or errorReason. Both SNMPv3 probes call clearUSMEntry when
 * credentials are being tested or the agent answers with one of a few error codes, then rebuild
 * the v3 tables and ask once more. getErrorMessage turns those codes into localized text, and
 * getReadableSNMPErrorMessage does the same by matching text.
 */
package com.adventnet.appmanager.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class DiagnosticsUtil
{ 
	/**
	 * Shared connection pool used by getTablesList and clearUSMEntry for their queries and
	 * deletes.
	 */
	private static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Opens a socket to host:port and reads one line. A line that arrives, or end of stream, gives
     * result "true", and the line or an empty string goes under errorMessage. Any failure,
     * including refusal or the read timing out, gives result "false" with the exception message.
     * The socket is closed in every case.
     */
    public static Properties portTest(String host, int port)
	{
		Properties prop = new Properties();
		Socket soc=null;
		try{
			soc = new Socket(host,port);
			InputStream is = soc.getInputStream();
			// 1000*60*3 = 180000 ms, so readLine waits at most three minutes for a banner before a
			// SocketTimeoutException ends up in the catch.
			soc.setSoTimeout(1000*60*3);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			prop.put("errorMessage",line != null ? line : "");
			prop.put("result","true");
			return prop;
		
		}
		catch(Exception e){
			if(e.getMessage()!=null)
			{
			prop.put("errorMessage",e.getMessage());
			}
			else 
			{
			prop.put("errorMessage","");
			}
			prop.put("result","false");
			return prop;
		}
		finally{
			if(soc!=null)
			{
				try{
					soc.close();
				}
				catch(Exception ce){
					// closing failures do not affect the test result
				}
			}
		}
	}//end of port test

	/*
		Function to get the URI of the parsed URL. Used in proxytest.
	 */
	private static String getURI(String url) 
	{
		StringTokenizer tokens = new StringTokenizer(url,"/");
		StringBuffer uri = new StringBuffer();
		int i = 0;
		i = 0;
		while(tokens.hasMoreTokens())
		{
			if(i < 2)
				tokens.nextToken();
			else
			{
				uri.append("/");
				uri.append(tokens.nextToken());
			}
			i++;
		}
		if(uri.length() == 0)
		uri = new StringBuffer("/");
		return uri.toString();
	}

	/*
		Function to get the HOST and PORT of the parsed URL. Used in proxytest.
	 */
	public static String getHostPort(String url)
	{
		StringTokenizer tokens = new StringTokenizer(url,"/");
		String http = tokens.nextToken();
		String hostport = tokens.nextToken();
		return (http+"//"+hostport+"/");
	}

	/*
		This function performs POST request to the test url and gets the corresponding 
		response if proxy configuration is available. 
	 */
	public static Properties testProxy(String url)
	{
		Properties prop = new Properties();
		try
		{
			URI uri = new URI(getHostPort(url));
			HTTPConnection con = new HTTPConnection(uri);
			HTTPResponse rsp = null;
			NVPair[] formelements = null;
			NVPair nvpair= new NVPair("Pragma","no-cache");
			NVPair headers[] = {nvpair};
			rsp = con.Post(getURI(url),formelements,headers);
			prop.put("proxyConfigured","true");
			prop.put("errorReason","Host Available");
			String header = rsp.getHeader("Server");
			if(header != null)
			prop.put("header",header);
			//Ideal case 
			return prop;
		}//Host UnAvailable Case.
		catch(UnknownHostException ee)
		 {
			prop.put("proxyError",ee.getMessage());
			prop.put("errorReason","Host Unavailable");
			return prop;
		 }
		 catch(NoRouteToHostException nre)
		{
			prop.put("proxyError",nre.getMessage());
			prop.put("errorReason","Host Can not be Reached.");
			prop.put("proxyConfigured","false");
			return prop;
		}
		catch(ConnectException ce)
		{
			prop.put("proxyError",ce.getMessage());
			prop.put("errorReason","Unable to connect to "+url+". Check whether ProxyServer settings is needed");
			prop.put("proxyConfigured","false");
			return prop;
		}
		catch(EOFException e)
		{
			// The connection was made but the response was cut short, so proxyConfigured is still
			// reported as "true".
			prop.put("proxyError",e.getMessage());
			prop.put("errorReason","Unable to read the response from "+url);
			prop.put("proxyConfigured","true");
			return prop;
		}
		//Proxy not configured properly...
		catch(Exception e)
		{  
			e.printStackTrace();
			prop.put("proxyError",e.getMessage());
			prop.put("errorReason","Exception while trying to acces the url "+e.toString());
			return prop;
		}
		
	}//end of testProxy
	
	/*
	 * Method is used to check whether the Snmp-Agent is Running or not for the HostName and Port specified in the 
	 * hostProps argument. Else it returns the error.
	 */	
	public static HashMap checkAgentRunningAndGetSystemValues(Properties hostProps) {
		HashMap snmpMap = new HashMap();
		SnmpTarget snmpTarget = new SnmpTarget();
		try
		{
			String snmpVersion = hostProps.getProperty("SNMPVERSION");
			String hostName = hostProps.getProperty("HOST");
			String port = hostProps.getProperty("SNMPPORT");
			
			// With no SNMPPORT the standard agent port 161 is used. The lower-case "timeout" key
			// takes precedence over "TIMEOUT", and a missing or empty value falls back to 5.
			int snmpPort = port !=null ? Integer.parseInt(port) : 161;
			snmpTarget.setTargetHost(hostName);
			snmpTarget.setTargetPort(snmpPort);
			
			String timeOutValue = hostProps.getProperty("timeout");
			timeOutValue = timeOutValue ==null ? hostProps.getProperty("TIMEOUT") : timeOutValue;
			int timeOut = timeOutValue!=null && !timeOutValue.equals("") ? Integer.parseInt(timeOutValue) : 5; 
			snmpTarget.setTimeout(timeOut);
			
			String[] oids = {".1.3.6.1.2.1.1.1.0",".1.3.6.1.2.1.1.2.0",".1.3.6.1.2.1.1.5.0"};
			snmpTarget.setAttemptPartial(true);
			if("V3".equalsIgnoreCase(snmpVersion)){
				// This method checks the key "testCredentials", while isSNMPDeviceRunning checks
				// "isTestCredentials".
				if("true".equalsIgnoreCase(hostProps.getProperty("testCredentials")))
				{
					clearUSMEntry(hostName, snmpPort);
				}
			    snmpTarget.setSnmpVersion(3);
			    String userName =hostProps.getProperty("SNMPUserName");
				String contextName =hostProps.getProperty("contextName");
				snmpTarget.setV3DatabaseFlag(true);
				String securityLevel = hostProps.getProperty("securityLevel","NOAUTHNOPRIV");
				snmpTarget.setPrincipal(userName);
				snmpTarget.setContextName(contextName);
				

				if(securityLevel.equalsIgnoreCase("AUTHPRIV")){
					String privPwd = hostProps.getProperty("privPassword");
				    // An empty password is replaced with "test", but a missing one stays null. The
				    // protocol is mapped by the code itself: "AES" gives 49 and any other value
				    // gives 50.
				    if("".equalsIgnoreCase(privPwd))privPwd = "test";
					snmpTarget.setPrivPassword(privPwd);
					String privProtocol = hostProps.getProperty("privProtocol").equalsIgnoreCase("AES") ? "AES" : "DES";
					snmpTarget.setPrivProtocol("AES".equalsIgnoreCase(privProtocol)?49:50);
				}

				if(securityLevel.equalsIgnoreCase("AUTHNOPRIV") || securityLevel.equalsIgnoreCase("AUTHPRIV")){
					// Any authProtocol other than "MD5" is treated as SHA: MD5 gives 21, SHA gives
					// 22.
					String authProtocol = hostProps.getProperty("authProtocol").equalsIgnoreCase("MD5") ? "MD5" : "SHA";
					String authPwd = hostProps.getProperty("authPassword");
					if("".equalsIgnoreCase(authPwd))authPwd = "test";
					snmpTarget.setAuthProtocol(authProtocol.equalsIgnoreCase("MD5")?21:22);
					snmpTarget.setAuthPassword(authPwd);
					snmpTarget.setSecurityModel(3);
				}
				
				int discoveryResult = snmpTarget.create_v3_tables();
				
				// manage_v3_tables is called only when create_v3_tables returns -3. Other return
				// values are left alone and the request below still goes out.
				if(discoveryResult == -3)
				{
					snmpTarget.manage_v3_tables();
				}
			}
			else{
				String commmunity = hostProps.getProperty("SNMPCOMMUNITY");
				// For v1/v2c the version comes from the global Constants.snmpVersion, not from the
				// SNMPVERSION property: "v2c" gives 1 and anything else gives 0.
				snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c")?1:0);
				snmpTarget.setCommunity(commmunity);
			}
			
			snmpTarget.setObjectIDList(oids);
			SnmpVarBind[] varbinds = snmpTarget.snmpGetVariableBindings();
			if (varbinds == null)
			{
				int respCode = snmpTarget.getErrorCode();
				// stale v3 engine/USM data: clear it and retry once
				if(respCode == 52 || respCode == 49 || respCode == 47 || respCode == 46 )
				{
					clearUSMEntry(hostName, snmpPort);
					snmpTarget.create_v3_tables();
					snmpTarget.setObjectIDList(oids);
					varbinds = snmpTarget.snmpGetVariableBindings();
				}
			
				if(varbinds == null)
				{			
					String errorMessage = getErrorMessage(snmpTarget.getErrorCode(),snmpTarget.getErrorString());
					AMLog.debug("SNMP TargetHost in error ===>"+snmpTarget.getTargetHost()+"    ===>"+hostName+"   version(global) ===>"+Constants.snmpVersion);
					AMLog.debug("ErrorMessage when checking SnmpAgent Running:" + errorMessage);
					AMLog.debug("SNMP Error CODE : "+snmpTarget.getErrorCode());
					snmpMap.put("isRunning","false");
					snmpMap.put("errorString",errorMessage);
					return snmpMap;
			}
		}
	
		// A null result has already returned above, so three varbinds are expected here in OID
		// order. A shorter array would throw into the catch below.
		String sysDescr = (varbinds[0].toString());
		
		String sysOID = (varbinds[1].toString());
		String sysName = (varbinds[2].toString());
		
		AMLog.debug("SNMP TargetHost ===>"+snmpTarget.getTargetHost());
		AMLog.debug("sysDescr in DiagnosticsUtil ==>"+sysDescr);
		AMLog.debug("sysOID in DiagnosticsUtil ==>"+sysOID);
		AMLog.debug("sysName in DiagnosticsUtil ==>"+sysName);
		snmpMap.put("isRunning","true");
		snmpMap.put("sysDescr",sysDescr);
		snmpMap.put("sysOID",sysOID);
		snmpMap.put("sysName",sysName);
		
		/* We are checkin whether host contains system mibs */
		String oid = ".1.3.6.1.2.1.25.1.1.0";
		snmpTarget.setObjectID(oid);
		// The result is stored even when it is null, so hrTestOID can hold null when the host does
		// not answer for this OID.
		String hrTestMibOID = snmpTarget.snmpGet();
		AMLog.debug("hrTestMibOID in DiagnosticsUtil ==>"+hrTestMibOID);
		snmpMap.put("hrTestOID",hrTestMibOID);
		}
		catch(Exception ex) {
			AMLog.fatal("#--# Exception occured in DiagnosticsUtil.checkAgentRunningAndGetSystemValues(): " + ex.getMessage());
		}
		finally{
			snmpTarget.releaseResources();
		}
		return snmpMap;
	}//end of CheckAgentRunning()

/*This Method checks whether the Device is running properly by querying the OID
 * .1.3.6.1.2.1.1.1.0(sysDescr). If the request fails for a non-v3 version, it is retried
 * once with the other of v1/v2c.
 */
	public static HashMap isSNMPDeviceRunning(Properties hostProps) {
		HashMap snmpMap = new HashMap();
		SnmpTarget snmpTarget = new SnmpTarget();
		try{
			String snmpVersion = hostProps.getProperty("SNMPVERSION");
			String hostName = hostProps.getProperty("HOST");
			String port = hostProps.getProperty("SNMPPORT");
			
			// Port and timeout defaults and precedence are the same as in
			// checkAgentRunningAndGetSystemValues.
			int snmpPort = port !=null ? Integer.parseInt(port) : 161;
			snmpTarget.setTargetHost(hostName);
			snmpTarget.setTargetPort(snmpPort);
		
			String oid = ".1.3.6.1.2.1.1.1.0";
			
			String timeOutValue = hostProps.getProperty("timeout");
			timeOutValue = timeOutValue ==null ? hostProps.getProperty("TIMEOUT") : timeOutValue;
			int timeOut = timeOutValue!=null && !timeOutValue.equals("") ? Integer.parseInt(timeOutValue) : 5; 
			snmpTarget.setTimeout(timeOut);
			
			if("V3".equalsIgnoreCase(snmpVersion)){
				if("true".equalsIgnoreCase(hostProps.getProperty("isTestCredentials")))
				{
					clearUSMEntry(hostName, snmpPort);
				}
			    snmpTarget.setSnmpVersion(3);
			    String userName =hostProps.getProperty("SNMPUserName");
				String contextName =hostProps.getProperty("contextName");
				snmpTarget.setV3DatabaseFlag(true);
				String securityLevel = hostProps.getProperty("securityLevel","NOAUTHNOPRIV");
				snmpTarget.setPrincipal(userName);
				snmpTarget.setContextName(contextName);
				

				if(securityLevel.equalsIgnoreCase("AUTHPRIV")){
					String privPwd = hostProps.getProperty("privPassword");
				    if("".equalsIgnoreCase(privPwd))privPwd = "test";
					snmpTarget.setPrivPassword(privPwd);
					String privProtocol = hostProps.getProperty("privProtocol").equalsIgnoreCase("AES") ? "AES" : "DES";
					snmpTarget.setPrivProtocol("AES".equalsIgnoreCase(privProtocol)?49:50);
				}

				if(securityLevel.equalsIgnoreCase("AUTHNOPRIV") || securityLevel.equalsIgnoreCase("AUTHPRIV")){
					String authProtocol = hostProps.getProperty("authProtocol").equalsIgnoreCase("MD5") ? "MD5" : "SHA";
					String authPwd = hostProps.getProperty("authPassword");
					if("".equalsIgnoreCase(authPwd))authPwd = "test";
					snmpTarget.setAuthProtocol(authProtocol.equalsIgnoreCase("MD5")?21:22);
					snmpTarget.setAuthPassword(authPwd);
					snmpTarget.setSecurityModel(3);
				}
				
				int discoveryResult = snmpTarget.create_v3_tables();
				
				if(discoveryResult == -3)
				{
					snmpTarget.manage_v3_tables();
				}
			}
			else{
				String commmunity = hostProps.getProperty("SNMPCOMMUNITY");
				snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c")?1:0);
				snmpTarget.setCommunity(commmunity);
			}
			
			snmpTarget.setObjectID(oid);
			String retValue = snmpTarget.snmpGet();
			int respCode = snmpTarget.getErrorCode();
			
			// stale v3 engine/USM data: clear it and retry once
			if(respCode == 52 || respCode == 49 || respCode == 47  || respCode == 46 || respCode == 45)
			{
				clearUSMEntry(hostName, snmpPort);
				snmpTarget.create_v3_tables();
				retValue = snmpTarget.snmpGet();
				respCode = snmpTarget.getErrorCode();
			}
		
			String errMsg = getErrorMessage(respCode,snmpTarget.getErrorString());
			
			AMLog.info("DiagnosticsUtil :: isSNMPDeviceRunning :: errMsg :: "+errMsg+" respCode :: "+respCode);
			if((respCode != 0) && (respCode != -1))
			{
				AMLog.info("DiagnosticsUtil :: isSNMPDeviceRunning :: SNMP connection failed for version(0 is v1, 1 is v2) : "+snmpTarget.getSnmpVersion());
				snmpMap.put("isRunning","false");
				snmpMap.put("errorString",errMsg);
				//trying to connect with the other snmp version if v3 is not configured.
				if(!"V3".equalsIgnoreCase(snmpVersion)){
					AMLog.info("DiagnosticsUtil :: isSNMPDeviceRunning :: Tring with version (0 is v1, 1 is v2) : "+snmpTarget.getSnmpVersion());
					snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c")?0:1);
					retValue = snmpTarget.snmpGet();
					respCode = snmpTarget.getErrorCode();
					errMsg = getErrorMessage(respCode,snmpTarget.getErrorString());
					AMLog.info("DiagnosticsUtil :: isSNMPDeviceRunning :: errMsg :: "+errMsg+" respCode :: "+respCode);
					if((respCode != 0) && (respCode != -1)){
					
					snmpMap.put("isRunning","false");
					// Unlike the first failure, this stores the raw agent error string rather than
					// the text produced by getErrorMessage.
					snmpMap.put("errorString",snmpTarget.getErrorString());
				}
				else{
					snmpMap.put("isRunning","true");
					snmpMap.put("snmpOriginalVersion",Integer.toString(snmpTarget.getSnmpVersion()));
				}
					
				}
			}
			else
			{
				snmpMap.put("isRunning","true");
			}
			AMLog.debug("CAM: #--#: SNMP response code:"+respCode+" to host:"+hostName+"  for oid .1.3.6.1.2.1.1.1.0"+
				"  result:"+retValue+"  isAgentRunning: "+snmpMap);
		}
		catch(Exception ex) {
			AMLog.fatal("#--# Exception occured in the method: DiagnosticUtil.isSNMPDeviceRunning(): " + ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			snmpTarget.releaseResources();
		}
		return snmpMap;
	}

	/**
	 * Sends a single sysDescr GET with the given community and sets no version or timeout. Any
	 * non-null reply counts as running. A null reply gives result "false" plus a localized "agent
	 * not running" error.
	 */
	public static Properties checkSNMPRunning(String hostName, int port, String community)
	{
		Properties toreturn = new Properties();
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(hostName);
		target.setTargetPort(port);
		target.setCommunity(community);
		target.setObjectID(".1.3.6.1.2.1.1.1.0");
		String result = target.snmpGet();
		// Resources are released before the result is checked, so the target is never used again
		// after this.
		target.releaseResources();
		if(result==null)
		{
			toreturn.setProperty("result","false");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.snmp.agentnotrunning.text"));
			return toreturn;
		}
		else
		{
			toreturn.setProperty("result","true");
			return toreturn;
		}
	}
//Checking IP given in Diagnose option and IP got using SNMP
	public static Properties checkIpBySNMP(String hostIp)
	{
		Properties prop = new Properties();
		TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		
		SnmpPing ping = new SnmpPing();
        ping.host = hostIp;
        String ipfromsnmp = ""; //NO I18N
		Hashtable ift = ping.getInterfaces();
		ping.cleanUp();

		String messages = FormatUtil.getString("am.webclient.discovery.snmpipdifference.text", new String[]{hostIp});
		if(ift == null){
		prop.put("hostIP",hostIp);
		prop.put("ipfromsnmp",hostIp);
		prop.put("message",FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.ipsamemessage"));
		return prop;
		}
		
		// Hashtable enumeration order is unspecified, so which interface is checked first, and
		// which one ends up last, is arbitrary.
		Enumeration e = ift.keys();

		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement(); // Name of interface
			Hashtable v = (Hashtable) ift.get(key);

			ipfromsnmp = (String) v.get("IPAddr");
			messages = FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.diffipsamemessage",new String[]{hostIp,ipfromsnmp});
			// The first interface whose IPAddr equals hostIp ends the search with the "same IP"
			// message.
			if(ipfromsnmp.equals(hostIp))
			{
					prop.put("hostIP",hostIp);
					prop.put("ipfromsnmp",ipfromsnmp);
					prop.put("message",FormatUtil.getString("am.webclient.hostdiscovery.diagnose.snmp.ipsamemessage"));
					return prop;
			}
			
			messages = messages+" "+ipfromsnmp+" ";
			
		}
		// An empty interface table never enters the loop, so the result is the original
		// snmpipdifference text with ipfromsnmp set to "".
		prop.put("hostIP",hostIp);
		prop.put("ipfromsnmp",ipfromsnmp);
		prop.put("message",messages);
		return prop;

	}

	/**
	 * Returns, in the order of the fixed list, the names of the tables that have at least one row
	 * whose name column contains hostName as a substring.
	 */
	public static ArrayList getTablesList(String hostName)
	{
		ArrayList tableList = new ArrayList();
		String tables = "Node,IpAddress,ManagedObject,TopoObject,CollectData,InetService,HostDetails,SnmpNode,SnmpInterface,AM_ManagedObject";
		StringTokenizer token = new StringTokenizer(tables,",");
		String query = "";
		// escape quotes, and match backslashes with the single-character wildcard,
		// so the host name stays inside the SQL literal on every database
		String safeHostName = hostName == null ? null : hostName.replace("\\", "_").replace("'", "''");
		
		while(token.hasMoreTokens())
		{
			String tableName = token.nextToken();
			// Each table is sent to the branch for its name column: NAME, RESOURCENAME or
			// TARGETNAME. All ten listed names are covered, so query is always set before it runs.
			if(tableName.equals("Node") || tableName.equals("IpAddress") || tableName.equals("ManagedObject") || tableName.equals("TopoObject") || tableName.equals("SnmpNode") || tableName.equals("SnmpInterface"))
			{
				query = "select NAME from "+tableName+" where NAME like '%"+safeHostName+"%'";
			}
			else if(tableName.equals("CollectData") || tableName.equals("HostDetails") || tableName.equals("AM_ManagedObject"))
			{
				query =  "select RESOURCENAME from "+tableName+" where RESOURCENAME like '%"+safeHostName+"%'";
			}
			else if(tableName.equals("InetService"))
			{
				query = "select TARGETNAME from "+tableName+" where TARGETNAME like '%"+safeHostName+"%'";
			}
			
			try
			{
			    ResultSet rst = cp.executeQueryStmt(query);
			    if(rst.next())
				{
					tableList.add(tableName);
				}
                            rst.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return tableList;
	}
	/**
	 * Replaces agent text with a localized message when a known phrase appears, matching
	 * case-insensitively. Otherwise the input is returned unchanged. A null snmpVersion or
	 * errorMsgFromAgent throws NullPointerException.
	 */
	public static  String getReadableSNMPErrorMessage(String errorMsgFromAgent,String snmpVersion)
	{
		AMLog.debug("errorMessage ==>"+errorMsgFromAgent);
		String readableSNMPErrorMsg = errorMsgFromAgent;
		
		// For v1/v2c only a "timed out" message is mapped. The v3 checks below are tried in order
		// and the first match returns.
		if(!snmpVersion.equalsIgnoreCase("v3"))
		{
			if(errorMsgFromAgent.toLowerCase().indexOf("timed out")!= -1)
		{
			readableSNMPErrorMsg = NmsUtil.GetString("am.webclient.testCredential.v2TimeOutErrorMsg");
		}
		}
		else
		{
			if(errorMsgFromAgent.toLowerCase().indexOf("discovery failed")!= -1)
		{
			readableSNMPErrorMsg = NmsUtil.GetString("am.webclient.testCredential.v3DiscoveryFailed");
			return readableSNMPErrorMsg;
		}
			if(errorMsgFromAgent.toLowerCase().indexOf("usmuserentry not found")!= -1 || errorMsgFromAgent.toLowerCase().indexOf("timesynchronization failure")!= -1)
		{
			readableSNMPErrorMsg = NmsUtil.GetString("am.webclient.testCredential.usmUserEntryMsg");
			return readableSNMPErrorMsg;
		}
			if(errorMsgFromAgent.toLowerCase().indexOf("authorization failed error")!= -1)
		{
			readableSNMPErrorMsg = NmsUtil.GetString("am.webclient.testCredential.authorizationFailed");
			return readableSNMPErrorMsg;
		}	
		}
		return readableSNMPErrorMsg;
	}
	/**
	 * A null or empty agent message gives "" whatever the code. Otherwise a mapped code replaces
	 * the message, so code 46 with text "x" returns the localized unknown-user text. An unmapped
	 * code such as 45 returns the agent text unchanged.
	 */
	private static String getErrorMessage(int errorCode, String errorMessage){
		if(errorMessage!=null && !"".equalsIgnoreCase(errorMessage)){
			String reason = errorMessage;
			if(errorCode == 51)
				reason = FormatUtil.getString("webclient.admin.devicetype.discoveryfailed");
			else if(errorCode == 52)
				reason = FormatUtil.getString("webclient.admin.devicetype.timesyncfailed");
			else if(errorCode == 48)
				reason = FormatUtil.getString("webclient.admin.devicetype.incorrectauthprotocol");
			else if(errorCode == 49)
				reason = FormatUtil.getString("webclient.admin.devicetype.incorrectprivprotocol");
			else if(errorCode == 47)
				reason = FormatUtil.getString("webclient.admin.devicetype.incorrectengineid");
			else if(errorCode == 46)
				reason = FormatUtil.getString("webclient.admin.devicetype.unknownusername");
			else if(errorCode == 44)
				reason = FormatUtil.getString("webclient.admin.devicetype.incorrectsecuritylevel");
			
			return reason;
			
			  
		}
		else return "";
	}
	/*
	*
	* Method clearUSMEntry
	* Clears the ENGINETABLE and USMTABLE entries for the given host and SNMP port
	*
	*/ 
	
	public static void clearUSMEntry(String host, int port)
	{
		AMLog.debug("DiagnosticsUtil : clearing USM Entry for "+host+":"+port);
		ResultSet rs = null;
		try{
			// HOST is compared with the resolved address, so a host name and its IP select the
			// same rows.
			String ipAddress = InetAddress.getByName(host).getHostAddress();
			AMConnectionPool.getInstance();
			String query = "select ENGINEID from ENGINETABLE where HOST='"+ipAddress+"' and PORT='"+port+"'";
			rs = cp.executeQueryStmt(query);
			while(rs.next()){
				String engineId =  rs.getString(1);
				cp.executeUpdateStmt("delete from ENGINETABLE where ENGINEID='"+engineId+"'");
				cp.executeUpdateStmt("delete from USMTABLE where ENGINEID='"+ engineId +"'");
			}
		}catch(Exception ex){
			AMLog.debug("DiagnosticsUtil : Exception while clearing USM Entry");
			ex.printStackTrace();
		}
		finally{
			cp.closeResultSet(rs);
		}
	}
}//End of class
