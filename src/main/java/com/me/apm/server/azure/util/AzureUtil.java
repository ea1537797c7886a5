/*
 * Static helpers for the Azure collectors: proxy and keystore setup before requests, and a pass
 * over collector output that keeps listeners seen at the last poll. setSystemProxy stores a flag
 * in the static enableSystemProxy that setAppManagerProxyProperties reads, so they must be called
 * in that order, and every caller shares the flag. checkAndInsertRelayAvailability reads stored
 * listener names through getRelayListenersFromLatestPoll and adds a row for each one missing from
 * the new output.
 */
package com.me.apm.server.azure.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.eum.azure.servicebus.constants.ServiceBusConstants;
import com.calvodex.eum.windowsazure.internal.http.HttpRequestor;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class AzureUtil {

	
	public static boolean enableSystemProxy = true;
	public static void setSystemProxy(boolean enableProxy){
		enableSystemProxy = enableProxy;
	}
	
	public static void setAppManagerProxyProperties(){
		// When true, HttpRequestor uses the system proxy; otherwise the proxy settings from DBUtil
		// are handed to it first.
		if(enableSystemProxy){
			DBUtil.enableProxySettings();
			HttpRequestor.enableSystemProxy(enableSystemProxy);
					
		}else{
			Map<String , String> prop = DBUtil.getProxyProperties(null);
			HttpRequestor.setProxyConfig(prop);
			HttpRequestor.enableSystemProxy(enableSystemProxy);
			
		}
	}
	
	public static void setAppManagerKeyStoreProperties(Properties props){
		String certDir = System.getProperty("user.dir", ".")+File.separator+"Cert";
		try{
			File f = new File(certDir);
			if(!f.exists()){
				f.mkdirs();
			}
		}catch(Exception ioe){
			ioe.printStackTrace();
		}
		// Key store and trust store are the same file under the Cert folder of the working
		// directory; only the key store path, password and alias reach props.
		String keyStoreFile = certDir+File.separator+"apmAzure.keystore";
		String trustStoreFile = certDir+File.separator+"apmAzure.keystore";
		// The installation's setting am.azure.keystore.password, "appmanager" when unset.
		String keyStorePassword = System.getProperty("am.azure.keystore.password", "appmanager");
		String trustStorePassword = keyStorePassword;
		String aliasName = "appmanager";
		 props.setProperty("KeyStoreFile", keyStoreFile);
		 props.setProperty("KeyStorePassword", keyStorePassword);
		 props.setProperty("AliasName", aliasName);
		
	}

	public static Vector<String> getRelayListenersFromLatestPoll(String resourceid){
		Vector<String> relaysList = new Vector<String>();
		ResultSet rs = null;
		try {
			// resourceid is numeric; parsing it keeps foreign SQL out of the query
			String getRelayNamesQuery = "SELECT DISPLAYNAME FROM AM_ManagedObject WHERE TYPE ='AzureServiceBus_Relay Listeners_ROW' AND RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = "+Long.parseLong(resourceid.trim())+")";
			rs = AMConnectionPool.executeQueryStmt(getRelayNamesQuery);
			// Returns every DISPLAYNAME found; on any failure, including a resourceid that is not
			// a number, the list holds whatever rows were read before it, possibly none.
			while(rs.next()){
				relaysList.add(rs.getString("DISPLAYNAME"));
			}
		}catch(Exception e) {
			AMLog.debug("AzureServiceBus :: AzureUtil :: getRelayListenersFromLatestPoll :: RESOURCEID :: "+ resourceid+" EXCEPTION :: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return relaysList;
	}

	public static String checkAndInsertRelayAvailability(String output,String resourceid){
		StringBuffer toReturn = new StringBuffer(output);
		try {
			Vector<String> relaysFromPrevPoll = getRelayListenersFromLatestPoll(resourceid);
			Vector<String> currentRelays = new Vector<String>();
			int relayStartsIndex = output.indexOf("<--table Relay Listeners starts-->");
			int relayEndsIndex = output.indexOf("<--table Relay Listeners ends-->");
			if(relayStartsIndex != -1 && relayEndsIndex != -1){
				// The slice runs from the start marker up to, not including, the end marker, so
				// after the split element 0 is the marker line and element 1 the header row;
				// listener rows start at index 2, and a row's name is its first |-separated field.
				String relayStr = output.substring(relayStartsIndex,relayEndsIndex); 
				String relaysArray[] =  relayStr.split("\n");
				int relaysArrayLen =  relaysArray.length;
				for(int i=2;i<relaysArrayLen;i++){
					String relayName = relaysArray[i].split("\\|")[0];
					currentRelays.add(relayName);
				}
			}
			// What remains are stored names absent from this poll, e.g. stored A and B with output
			// listing only A leaves B.
			relaysFromPrevPoll.removeAll(currentRelays);
			if(relaysFromPrevPoll.size()>0){
				String outputBeforeRelays = "",alldeletedRelays = "";
				for(String deletedRelay : relaysFromPrevPoll){
					// Each missing listener gets a row of its name, a dash, ten -1 values, 0 and
					// an inactive message, e.g. B|-|-1|...|-1|0|The Listener B is inactive.
					alldeletedRelays += deletedRelay+"|-|-1|-1|-1|-1|-1|-1|-1|-1|-1|-1|"+0+"|"+MessageFormat.format("The Listener {0} is inactive",deletedRelay)+"\n";
				}
				if(relayStartsIndex!=-1){
					// Rows are spliced in just before the end marker, keeping everything from the
					// marker on.
					outputBeforeRelays = output.substring(0,relayEndsIndex)+"\n";
					toReturn.setLength(0);
					toReturn.append(outputBeforeRelays+alldeletedRelays+"\n"+output.substring(relayEndsIndex));
				}
				else{
					// Without a listener table in the output, a whole table with the standard
					// headers is appended at its end.
					String headers = StringUtils.join(ServiceBusConstants.LISTENER_HEADERS,'|');
					toReturn.append("<--table Relay Listeners starts-->\n");
					toReturn.append(headers+"\n");
					toReturn.append(alldeletedRelays);
					toReturn.append("<--table Relay Listeners ends-->");
				}
				
			}
		}catch(Exception e) {
			AMLog.debug("AzureServiceBus :: AzureUtil :: checkAndInsertRelayAvailability :: RESOURCEID :: "+resourceid+" EXCEPTION :: "+ e.getMessage());
			e.printStackTrace();
		}
		return toReturn.toString();
	}
}
