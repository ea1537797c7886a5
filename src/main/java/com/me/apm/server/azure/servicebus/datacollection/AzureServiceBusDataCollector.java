/*
 * Checks that an Azure Service Bus namespace can be reached and runs its data collection through
 * the AzureServiceBusAgentDC held in dc. discover and CheckAuthentication return a Properties with
 * "authentication" set to passed or failed and, on failure, an "error" message. Each entry point
 * first sets up proxy and keystore through AzureUtil, which also writes keystore entries into the
 * caller's props, and only then calls dc. callMain turns dc's result map into a result string and
 * has AzureUtil add the relay listeners that were stored at the previous poll but are missing now.
 */
package com.me.apm.server.azure.servicebus.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.azure.servicebus.datacollection.AzureServiceBusAgentDC;
import com.calvodex.eum.windowsazure.internal.http.HttpWebResponse;
import com.me.apm.server.azure.util.AzureUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Properties;

public class AzureServiceBusDataCollector implements CustomDCInf, DiscoveryInterface {

	protected AzureServiceBusAgentDC dc = new AzureServiceBusAgentDC();

	/**
	 * Handed to AzureUtil.setSystemProxy before each call; it is not reassigned in this class, so
	 * the system proxy branch is chosen.
	 */
	boolean enableproxy = true;

	@Override
	public Properties discover(Properties config) {
		Properties  toreturn =	CheckAuthentication(config);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		String resourceid = props.getProperty("resourceid");
		String subID = props.getProperty("SubscriptionId");
		String namespace = props.getProperty("Namespace");
		Properties retVal = new Properties();
		Properties toRet = new Properties();
		String authenticate = "failed"; 
		String errorMessage = null;

		try {
			AzureUtil.setSystemProxy(enableproxy);
			AzureUtil.setAppManagerProxyProperties();
			// Must run before dc is called: it adds KeyStoreFile, KeyStorePassword and AliasName
			// to props, which dc then receives.
			AzureUtil.setAppManagerKeyStoreProperties(props);
			HttpWebResponse response = null;
			try {
				response = dc.checkNamespaceAvailability(props);
				authenticate = response.isSuccess() ? "passed" : "failed";
				if(authenticate.equals("failed")) {
					errorMessage = FormatUtil.getString("am.azure.servicebus.namespace.discovery.errorMsg",new String[] {namespace});
				}
			}
		catch(ConnectException ce) {
			// A refused connection gets a proxy-configuration message instead, and because "error"
			// is filled here the check below leaves it in place.
			ce.printStackTrace();
			String msg = FormatUtil.getString("am.azure.servicebus.namespace.discovery.proxyInfo.errorMsg",new String[] {namespace,"/jsp/ProxyConfiguration.jsp"});
			toRet.setProperty("error", msg);
		}
		catch(Exception e) {
			e.printStackTrace();
			errorMessage = FormatUtil.getString("am.azure.servicebus.namespace.discovery.errorMsg",new String[] {namespace})+" : "+e.getMessage();
		}finally {
			if(response != null) {
				response.close();
			}

		}



		// Runs only when no error is stored yet, so the proxy message survives; errorMessage holds
		// the namespace message or, after another exception, that message plus the exception text.
		if (authenticate.equals("failed") && !toRet.containsKey("error")) {
			toRet.setProperty("error", errorMessage);

			AMLog.debug("AzureServiceBus :: CheckAuthentication :: SUBSCRIPTIONID ::" + subID + " NAMESPACE ::" + namespace + " RESOURCEID :: "+ resourceid +":: FAILED :: " + toRet);
		}
		}catch(Exception e) {
			// Reached when the proxy or keystore setup throws; authentication stays failed.
			toRet.setProperty("error", FormatUtil.getString("am.azure.servicebus.namespace.discovery.errorMsg",new String[] {namespace})+" : "+e.getMessage());
			AMLog.debug("AzureServiceBus :: CheckAuthentication :: SUBSCRIPTIONID ::" + subID +" NAMESPACE ::" + namespace + " RESOURCEID :: "+ resourceid +":: FAILED :: "+ e.getMessage());
			e.printStackTrace();
		}
		toRet.setProperty("authentication", authenticate);

		return toRet;
	}

	@Override
	public String callMain(Properties props) {
		AzureUtil.setSystemProxy(enableproxy);
		AzureUtil.setAppManagerProxyProperties();
		AzureUtil.setAppManagerKeyStoreProperties(props);
		String resourceid = props.getProperty("resourceid");
		String subID = props.getProperty("SubscriptionId");
		String namespace = props.getProperty("Namespace");
		AMLog.debug("AzureServiceBus :: DataCollection Started for NAMESPACE :: " +namespace +" :: SUBSCRIPTIONID :: " + subID + " :: RESOURCEID :: " + resourceid);
		HashMap<String, String> resultMap = dc.startDatacollection(props);
		

		String toRet = AgentUtil.getInstance().getResultString(resultMap);
		toRet = AzureUtil.checkAndInsertRelayAvailability(toRet,resourceid);
		return toRet;
	}

}
