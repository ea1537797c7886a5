/*
 * Verifies Windows Azure account access for discovery and runs periodic data collection, then
 * removes role-instance monitors that are no longer reported. Both entry points first configure
 * the proxy in HttpRequestor and write keystore entries into the caller's Properties, and only
 * then hand them to the shared agent collector. Discovery checks credentials in two stages: an
 * availability probe, then building a ServiceManagementClient and listing hosted services.
 * Collection turns the result map into the agent result string and parses its AzureRoleInstance
 * section to find stale child monitors. The enableSystemProxy flag chooses between the system
 * proxy and proxy settings read from the database.
 */
package com.calvodex.appmanager.windowsazure.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.calvodex.eum.windowsazure.client.management.ServiceManagementClient;
import com.calvodex.eum.windowsazure.datacollection.WindowsAzureMainAgentDC;
import com.calvodex.eum.windowsazure.exception.ServiceManagementException;
import com.calvodex.eum.windowsazure.internal.http.HttpRequestor;
import com.calvodex.eum.windowsazure.internal.http.HttpWebResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

public class WindowsAzureMainDataCollector  implements CustomDCInf,DiscoveryInterface{
	
	/**
	 * One collector instance serves both discovery and data collection.
	 */
	protected WindowsAzureMainAgentDC dc = new WindowsAzureMainAgentDC();
	/**
	 * Defaults to true, so the system-proxy branch is taken unless setSystemProxy(false) is called
	 * first.
	 */
	private boolean enableSystemProxy = true;
	
	/**
	 * The returned Properties always hold "authentication" as "passed" or "failed", and may also
	 * hold "error".
	 */
	public Properties discover(Properties config){
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}
	
	public Properties CheckAuthentication(Properties props) {
		Properties toRet = new Properties();
		// Starts as "failed", so an exception during the probe leaves it failed and skips the
		// second stage.
		String authenticate="failed";
		String errorMessage=null;
		setAppManagerProxyProperties();
		// The keystore entries must already be in props when checkAvailability and
		// ServiceManagementClient read them.
		setAppManagerKeyStoreProperties(props);
		HttpWebResponse response = null;
		try {
			response = dc.checkAvailability(props);
			authenticate = response.isSuccess()?"passed":"failed";
			if(authenticate.equals("failed")){
				errorMessage=FormatUtil.getString("am.windowsazure.discovery.accountInfo.errorMsg");
			}
		} catch (ConnectException ce) {
			ce.printStackTrace();
			// A connection failure is reported as a proxy problem and points to the proxy
			// configuration page.
			toRet.setProperty("error", FormatUtil.getString("am.windowsazure.discovery.proxyInfo.errorMsg",new String[]{
					"/jsp/ProxyConfiguration.jsp"}));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			toRet.setProperty("error", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			toRet.setProperty("error", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			toRet.setProperty("error", e.getMessage());
		}finally{
			// The response is closed on both the success and the exception paths.
			if(response!=null){
				response.close();
			}
		}
		// The management client is built only after the availability probe succeeds.
		if(authenticate.equals("passed")){
			ServiceManagementClient serviceMgmtClient = null;
			try{
				serviceMgmtClient = new ServiceManagementClient(props);	
			}catch(Exception e){
				authenticate = "failed";
				// A missing keystore file and an uninitialized keystore both produce the same
				// certificate message.
				if(e instanceof FileNotFoundException){
					errorMessage=FormatUtil.getString("am.webclient.windowsazure.discovery.certificate.errorMsg");	
				}else if(e instanceof KeyStoreException && e.getMessage().indexOf("Uninitialized keystore")!=-1){
					errorMessage=FormatUtil.getString("am.webclient.windowsazure.discovery.certificate.errorMsg");
				}else{
					errorMessage=e.getMessage();	
				}
				e.printStackTrace();
			}
			AMLog.debug("Service Management Client :"+serviceMgmtClient);
			// If the constructor threw, the client is null, and authenticate stays "failed" with
			// errorMessage already set.
			if(serviceMgmtClient != null){
				try {
					// The list is discarded; the call serves only as a credential check.
					serviceMgmtClient.getHostedServicsList();
					authenticate = "passed";
				} catch (ServiceManagementException ex) {
					authenticate = "failed";
					errorMessage= ex.getMessage();
				}	
			}
		}
		toRet.setProperty("authentication", authenticate);
		// An error stored by the probe's exception handlers takes precedence, and errorMessage is
		// used only when none was stored.
		if(authenticate.equals("failed") && !toRet.containsKey("error")){
			toRet.setProperty("error", errorMessage);
		}
		AMLog.debug("WINDOWS AZURE CHECK AUTHENTICATION RESPONSE :"+toRet);
		return toRet;
	}
	
	public String callMain(Properties connectionProps) {
		// The cleanup reads the same result string that is returned, so it runs after that string
		// is built.
		setAppManagerKeyStoreProperties(connectionProps);
		setAppManagerProxyProperties();
		HashMap<String, String> resultMap  = dc.startDatacollection(connectionProps);
		String  toRet = AgentUtil.getInstance().getResultString(resultMap);
		checkMoAndDeleteRoleInstances(connectionProps,toRet);
		AMLog.debug("WINDOWS AZURE MAIN RESPONSE :"+ toRet);
		return toRet;
	}
	
	// Deletes role instance monitors that are no longer present in the collected result
	private void checkMoAndDeleteRoleInstances(Properties connectionProps, String resultString){
		Vector parentVec = new Vector();
		parentVec.add(connectionProps.getProperty("resourceid"));
		// Child monitors currently stored under this Azure resource; any left after the loop are
		// treated as stale.
		Vector oldChildVector = DBUtil.getChildMonitors(parentVec);
			String childResStartString = "<--childresource AzureRoleInstance starts-->";
			String childResEndString = "<--childresource AzureRoleInstance ends-->";
			int startIndex = resultString.indexOf(childResStartString);
			int endIndex = resultString.indexOf(childResEndString);
			// The method returns early only when both markers are absent.
			if(startIndex==-1 && endIndex==-1){
				return;
			}
			// The text between the markers is split into lines, one row per role instance.
			String filterStr = resultString.substring(startIndex+childResStartString.length(), endIndex);
			AMLog.debug("String to checkMoAndDelete : "+filterStr);
			String[] childList = filterStr.split("\n");
			for (String tmp : childList) {
				int index = tmp.indexOf("|");
				// Only rows containing a pipe are processed, and the resource name is the text
				// before the first pipe; for example "web_IN_0|Running" yields "web_IN_0".
				if(index != -1 && !tmp.equals("Resource Name")){
					String resourceName = tmp.substring(0,index);
					String resID = DBUtil.getResourceIdForResourceName(resourceName);
					// Removing each reported instance leaves only the monitors missing from this
					// collection.
					oldChildVector.remove(resID);
					AMLog.debug("ResourceName :::"+resourceName+"\tResourceID :::"+resID);
				}
			}
			AMLog.debug("oldChildVector="+oldChildVector);
			if(oldChildVector != null && !oldChildVector.isEmpty()){
				int size = oldChildVector.size();
				String[] resList =new String[size];
				String resStr ="";
				// Joins the IDs with commas, so "101" and "102" become "101,102", which is wrapped
				// in parentheses for the parent lookup.
				for (int i = 0; i < size; i++) {
					resList[i]=(String) oldChildVector.get(i);
					if(i==0){
						resStr=resList[i];
					}else{
						resStr=resStr+","+resList[i];
					}
				}
				
				Properties p= new Properties();
				Hashtable<String, ArrayList<String>> parentMap = ParentChildRelationalUtil.getAllParentMGforChildMG("("+resStr+")", 7);
				AMLog.debug("PARENT CHILD LIST ::::: "+parentMap);
				if(resList.length>0){
					// Deletes the leftover monitors as AzureRoleInstance, passing empty
					// properties.
					DataCollectionDBUtil.deleteMonitor(resList,p,"AzureRoleInstance");
				}
			}
	}
	
	private void setAppManagerProxyProperties(){
		// When true, DB proxy settings are enabled and HttpRequestor uses the system proxy;
		// otherwise the DB proxy map is passed to HttpRequestor explicitly.
		if(enableSystemProxy){
			DBUtil.enableProxySettings();
			HttpRequestor.enableSystemProxy(enableSystemProxy);
		}else{
			Map<String, String> prop=DBUtil.getProxyProperties(null);
			HttpRequestor.setProxyConfig(prop);
			HttpRequestor.enableSystemProxy(enableSystemProxy);
		}
	}
	
	/**
	 * The flag is read each time discover or callMain runs, so it must be set before those calls.
	 */
	public void setSystemProxy(boolean enableProxy){
		this.enableSystemProxy = enableProxy;
	}
	
	public void setAppManagerKeyStoreProperties(Properties props){
		// The Cert directory sits under the working directory and is created if missing; a failure
		// there is only printed.
		String certDir=System.getProperty("user.dir", ".")+File.separator+"Cert";
		try{
			File f = new File(certDir);
			if(!f.exists()){
				f.mkdirs();
			}
		}catch(Exception ioe){
			ioe.printStackTrace();
		}
		
		// The key store and trust store point to the same file.
		String keyStoreFile = certDir+File.separator+"apmAzure.keystore";
		String trustStoreFile = certDir+File.separator+"apmAzure.keystore";
		// The installation's setting am.azure.keystore.password, "appmanager" when unset.
		String keyStorePassword = System.getProperty("am.azure.keystore.password", "appmanager");
		String trustStorePassword = keyStorePassword;
		String aliasName = "appmanager";
		// Writes only the keystore file, password and alias into the caller's Properties object.
		props.setProperty("KeyStoreFile", keyStoreFile);
		props.setProperty("KeyStorePassword", keyStorePassword);
		props.setProperty("AliasName", aliasName);
	}
	
}
