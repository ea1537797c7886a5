/*
 * Collects data for a single role instance and matches its logs against configured rules.
 * Discovery uses the inherited CheckAuthentication. callMain collects through its own role
 * instance agent and then handles three log categories (trace, diagnostic and event). It fetches
 * each category's logs only when that category has rules, and passes them to LogRuleHandler with
 * the resource id and one collection timestamp. Unlike the parent, callMain applies no proxy
 * settings and prunes no child monitors.
 */
package com.calvodex.appmanager.windowsazure.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.calvodex.appmanager.rules.LogRuleHandler;
import com.calvodex.eum.windowsazure.datacollection.WindowsAzureRoleInstanceAgentDC;
import com.calvodex.eum.windowsazure.datacollection.util.WindowsAzureLogAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class WindowsAzureRoleInstanceDataCollector extends WindowsAzureMainDataCollector implements DiscoveryInterface{
	
	/**
	 * Used only by callMain; the inherited dc field still serves discovery.
	 */
	private WindowsAzureRoleInstanceAgentDC roleInstanceDC = new WindowsAzureRoleInstanceAgentDC();
	
	public Properties discover(Properties config){
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}
	
	// Collects role instance data, then matches trace, diagnostic and event logs against configured rules
	public String callMain(Properties connectionProps) {
		AMLog.debug("Azure Discovery info for Role Instances :"+connectionProps);
		setAppManagerKeyStoreProperties(connectionProps);		
		HashMap<String, String> resultMap = roleInstanceDC.startDatacollection(connectionProps);
		// "resourceid" must be an integer string, otherwise NumberFormatException ends the call
		// before any log matching.
		int resourceId = Integer.parseInt(connectionProps.getProperty("resourceid"));
		// One timestamp is shared, so matches from all three categories are recorded with the same
		// collection time.
		long collectionTime = System.currentTimeMillis();
		// The return value is fixed here, so log rule matching below does not change what callMain
		// returns.
		String  toRet = AgentUtil.getInstance().getResultString(resultMap);
		Hashtable<String,ArrayList<ArrayList<String>>> traceRuleInfo = null;
        traceRuleInfo = LogRuleHandler.getInstance().getRulesConfigured("AzureTraceLogs");
        AMLog.debug("Getting rules and check Windows Azure Trace Logs RuleInfo :"+ traceRuleInfo);
		// A non-null rule table is expected to hold a "rules" list; logs are fetched only when
		// that list has entries.
		if(traceRuleInfo != null && !traceRuleInfo.get("rules").isEmpty()){
			Vector<Properties> traceLogData = WindowsAzureLogAccess.getInstance().getTraceLogs(connectionProps);
			if(traceLogData!=null){
			  LogRuleHandler.getInstance().matchWindowsAzureLogsBasedOnCategory("AzureTraceLogs", 
					traceRuleInfo,traceLogData,resourceId,collectionTime);
			}
		 }
		Hashtable<String,ArrayList<ArrayList<String>>> diagnosticRuleInfo = null;
		diagnosticRuleInfo = LogRuleHandler.getInstance().getRulesConfigured("AzureDiagnosticLogs");	
		AMLog.debug("Getting rules and check Windows Azure Diagnostic Logs Diagnostic Rule Info :"+diagnosticRuleInfo);
		if(diagnosticRuleInfo != null && !diagnosticRuleInfo.get("rules").isEmpty()){
			Vector<Properties> diagnosticLogData = WindowsAzureLogAccess.getInstance().getDiagnosticInfraStructureLogs(connectionProps);
				AMLog.debug("Diagnostic Log Data size :"+diagnosticLogData);
				if(diagnosticLogData!=null){
				    LogRuleHandler.getInstance().matchWindowsAzureLogsBasedOnCategory("AzureDiagnosticLogs",
						diagnosticRuleInfo, 
						diagnosticLogData,
						resourceId,collectionTime);
				}
		}
		Hashtable<String, ArrayList<ArrayList<String>>> eventLogRuleInfo = null;
		eventLogRuleInfo = LogRuleHandler.getInstance().getRulesConfigured("WindowsAzureEventLogs");
		AMLog.debug("Getting rules and check Windows Azure Event Logs Event Log rule Info="+ eventLogRuleInfo);
		if(eventLogRuleInfo != null && !eventLogRuleInfo.get("rules").isEmpty()) {
			// Event logs come as rows of strings rather than Properties, so they go through a
			// separate matching method.
			Vector<Vector<String>> eventLogData = WindowsAzureLogAccess.getInstance().getEventLogs(connectionProps);
			if(eventLogData != null){
				LogRuleHandler.getInstance().matchRulesEventLogRules("WindowsAzureEventLogs",
				eventLogRuleInfo, eventLogData, resourceId,collectionTime);
			}
			}

		return toRet;
	}
}
