package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.as400.datacollection.AS400DataCollector;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputParser;
import com.adventnet.appmanager.server.hostresources.util.HostAttrbOutputProcess;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostHardwareInfoUpdate;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.eventlog.util.EventLogUtil;
import com.me.apm.scheduledtasks.util.ScheduledTasksUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Polls one host per call. It checks availability, then collects categories over WMI, SNMP, Telnet
 * or SSH, applies thresholds and health, and records the outcome.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants {
    
    /**
     * When true, the raw disk command output is printed at the end of each command-based poll.
     */
    public boolean printInvalidDisks=false; 
    private static ApplnDataCollectionAPI  dcApi = null;
    private static HostResourceUtil hrUtil	= null;
    public Vector processvector = new Vector();
    /**
     * Keyed by resource name. Presence means disk rows were already inserted for the host.
     */
    static Hashtable alreadyconfigured = new Hashtable();
    ArrayList ignoreDisks =     FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));
	/**
	 * Maps a resource id string to "1" once the configuration-info thread has started for it.
	 */
	public static ConcurrentHashMap confInfoPolling = new ConcurrentHashMap();

    /**
     * Runs one poll for a host: availability check, thresholds and data collection for its categories.
     */
    public ApplnData[] getCollectedData(CollectData configObj) {

        String error_type = "information";
        String error_message = "am.datacollection.success";
        int resourceid = 0;
        // dcStartTime and nextpoll start at 1 so the finally block always has values, even when
        // the poll fails before timing begins.
        long dcStartTime = 1;
        long nextpoll = 1;
        boolean removeDcTimeCache = false;
        boolean valueStatus = false;
        try {
            boolean dcsuccess = true;
            boolean resetErrCache = true;
            boolean vbScriptTimedout = false;
            ArrayList disks = new ArrayList();
			Hashtable hpuxMemory = new Hashtable();
			StringBuffer hostErrorMsg = new StringBuffer();
			StringBuilder noDataAttributes = new StringBuilder();
            // The ignored-disk list is re-read from the system property on every poll.
            ignoreDisks =   FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));
            try{
                // The API is bound lazily. If it is still unbound, the poll returns null, and
                // finally still records the status.
                if (dcApi == null) {
                    dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                    if (dcApi == null) {//Added if the API is not binded
                       ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Cannot proceed data collection since the data collection API is not binded"),null);
                        return null;
                    }
                }
                HostDetails hostDls1 = (HostDetails) configObj;

                // AS400/iSeries hosts are handed to AS400DataCollector, and none of the steps
                // below run for them.
                if (hostDls1.getResourceType().equals("AS400/iSeries")) {
                    AS400DataCollector as400 = new AS400DataCollector();
                    return as400.getCollectedData(configObj);
                }
                
                HostDetails hostDls =(HostDetails)configObj;
                String osType = hostDls.getResourceType();
                String resourceName = hostDls.getResourceName();
                ResultSet rs 	= null;
                dcStartTime = System.currentTimeMillis(); 
    			// The next poll time is the start time plus the interval in seconds. For example,
    			// a 300 s interval gives dcStartTime + 300000.
    			nextpoll = dcStartTime + (configObj.getPollInterval() * 1000);
                int availability = 1;
                int responseTime = -1;
                Properties resProps = getResourceProperties(resourceName, osType);
                // With no stored properties for the resource, nothing is collected and the poll
                // only logs.
                if(!resProps.isEmpty()){
                	resourceid = Integer.parseInt(resProps.getProperty("RESOURCEID"));
                    AMThresholdApplier app = new AMThresholdApplier(); 
                    // Maintenance: the uptime entry is removed, child resources are added to the
                    // maintenance cache, and the timing cache is removed in finally.
                    if(DataCollectionControllerUtil.underMaintenance(resourceid,getAttributeId("Availability",osType),dcStartTime)){
                        boolean ret = HostUtil.removeUptimeValue(resourceid);
                        if(ret) AMLog.debug("HOSTRESOURCE:"+resourceName+":REMOVE UPTIME Entry for Maintainenance resource: "+resourceid);
                    	removeDcTimeCache = true;
                    	error_type = "information";
                        error_message = "am.datacollection.maintenance";
 	                    addChildResourcesToMaintenanceCache(resourceid);
                        return null;
                    }
                   else if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid))){
                        boolean ret = HostUtil.removeUptimeValue(resourceid);
                        if(ret) AMLog.debug("HOSTRESOURCE:"+resourceName+":REMOVE UPTIME Entry for Unmanaged resource: "+resourceid);
                    	removeDcTimeCache = true;
                    	error_type = "information";
                        error_message = "am.datacollection.unmanaged";
                        HostUtil.resetErrorCache(resProps.getProperty("RESOURCEID"),resourceName,15);
                        return null;
                    }else{
                	// configured == 1 means this poll stops after the availability check (see the
                	// return after it). Full collection runs only when DCSTARTED holds another
                	// value, full data collection is enabled, and the type-15 wait is not in
                	// force.
                	int configured = 1;
                	if(!"".equals(resProps.getProperty("DCSTARTED"))) {
                       configured = Integer.parseInt(resProps.getProperty("DCSTARTED"));
                	}
                    Properties hostProps = hostDls.getProperties();
                    hostProps.setProperty("targetAddress", hostProps.getProperty("resourceName"));        
                    String initCmd = hrUtil.getInitialCommand(osType);
                    if(initCmd!=null)hostProps.setProperty("initialCommand",initCmd);
                    String maxSessions = hrUtil.getMaxSessions(osType);
                    if(maxSessions!=null)hostProps.setProperty("maxSessions",maxSessions);		
                    hostProps.setProperty("HOST", hostDls.getResourceName());
                    boolean unKnownMonitor = true;
                    String mode = null;
                    // Without a MODE, unKnownMonitor stays true, and the success message is then
                    // set whenever the availability severity is 5.
                    if(!"".equals(resProps.getProperty("MODE"))) {
                    	mode = resProps.getProperty("MODE");
                    	hostProps.setProperty("MODE", mode);
                        unKnownMonitor = false;
                    }
                    String dctimeout = resProps.getProperty("TIMEOUT");
                    // The literal text "null" is treated as no timeout.
                    if (dctimeout != null && !dctimeout.trim().equalsIgnoreCase("null")) { //to avoid 'null'
                         hostProps.setProperty("TIMEOUT", dctimeout);
                    }
                    String community = "public";
                    int snmpPort = 161;
                    // SNMP settings are passed on only when a port is stored. v3 copies the user
                    // and security fields. Any other version is sent as v2 with the stored
                    // community, or "public".
                    if(!"".equals(resProps.getProperty("SNMPPORT"))) {
                    	snmpPort = Integer.parseInt(resProps.getProperty("SNMPPORT"));
                    	hostProps.setProperty("SNMPPORT", resProps.getProperty("SNMPPORT"));
                    	String snmpVersion = resProps.getProperty("SNMPVERSION");
                    	if(!"".equals(snmpVersion) && snmpVersion.equalsIgnoreCase("v3")) {
                    		hostProps.setProperty("SNMPVERSION", snmpVersion);
                    		hostProps.setProperty("SNMPUserName", resProps.getProperty("USERNAME"));
                    		hostProps.setProperty("contextName", resProps.getProperty("CONTEXTNAME"));
                    		hostProps.setProperty("securityLevel", resProps.getProperty("SECURITYLEVEL"));
                    		hostProps.setProperty("authProtocol", resProps.getProperty("AUTHPROTOCOL"));
                    		hostProps.setProperty("authPassword", resProps.getProperty("AUTHPASSWORD"));
                    		hostProps.setProperty("privProtocol", resProps.getProperty("PRIVPROTOCOL"));
                    		hostProps.setProperty("privPassword", resProps.getProperty("PRIVPASSWORD"));
                    	}
                    	else {
                    		hostProps.setProperty("SNMPVERSION", "v2");
                        	if(!"".equals(resProps.getProperty("SNMPCOMMUNITY"))) {
                        		community = resProps.getProperty("SNMPCOMMUNITY");
                        	}
                    		hostProps.setProperty("SNMPCOMMUNITY", community);
                    	}
                    }
                    int telnetSshPort = 23;
                    // The Telnet/SSH port defaults to 23, and the same value is set as both
                    // TELNETPORT and port.
                    if(!resProps.getProperty("TELNETPORT").equals("")) telnetSshPort = Integer.parseInt(resProps.getProperty("TELNETPORT"));
                    hostProps.setProperty("TELNETPORT", String.valueOf(telnetSshPort));
                    hostProps.setProperty("port", String.valueOf(telnetSshPort));
                    // In WMI mode, the user name and password are wrapped in double quotes, e.g.
                    // admin becomes "admin".
                    if (mode !=null && mode.equalsIgnoreCase("WMI")) {
                    	hostProps.setProperty("userName", "\""+hostProps.getProperty("userName")+"\"");
                    	hostProps.setProperty("password", "\""+hostProps.getProperty("password")+"\"");
                    }

                    AppManagerPing apm = new AppManagerPing();
                    Properties result = apm.ping(resourceName, PingTestConstants.PING_RETRIES);
                    if (result != null && result.getProperty("result") != null && !result.getProperty("result").equals("true")) {
                        AMLog.debug("HOSTRESOURCE:"+resourceName+":Host Resource Ping result is "+result);//No I18N
                    }
                    boolean up = Boolean.parseBoolean(result.getProperty("result"));
                    // When full data collection is off, only availability is checked this poll.
                    if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(resourceid))){
                    	configured = 1;
                    	AMLog.debug("HOSTRESOURCE:"+resourceName+":Full Data Collection is false");
                    }
                    // Error type 15 is the same code the output-error branch assigns to "call was
                    // canceled by the message filter". After 3 such errors, data collection pauses
                    // until the wait period has passed since the last one. The wait period is a
                    // global setting that defaults to 1800 s. With an error 1000 s ago, only
                    // availability is checked (configured = 1). At 2000 s the error cache is reset
                    // and full collection is tried again.
                    int errorCount = HostUtil.getErrorCount(resourceid, 15);
                    int timeElapsedSinceError = 0;
                    Long errorLoggedTime = HostUtil.getErrorLogTime(resourceid, 15);
                    if (errorLoggedTime != 0) {
                    	Long currTime = System.currentTimeMillis();
                        // The timestamps are in milliseconds and the wait period is in seconds,
                        // hence the division by 1000.
                        timeElapsedSinceError = (int) ((currTime - errorLoggedTime)/1000);
                    }
                    if(errorCount >= 3) {
                    	String globalKeyWaitPeriod = (String) DBUtil.getGlobalConfigValue("am.server.DCattempt.waitperiod");
                    	int waitPeriodinSeconds = ((globalKeyWaitPeriod != null) && !globalKeyWaitPeriod.equals(""))?Integer.parseInt(globalKeyWaitPeriod):1800;
                    	if(timeElapsedSinceError >= waitPeriodinSeconds) {
                    		AMLog.debug("HOSTRESOURCE:"+resourceName+" Time elapsed since last recorded error :: "+timeElapsedSinceError+" seconds. WaitPeriod :: "+waitPeriodinSeconds +" :: Clearing the error cache & attempting to collect data again..");
                    		HostUtil.resetErrorCache(String.valueOf(resourceid), resourceName, 15); //Resetting error cache as waitperiod has elapsed for this host to reattempt data collection
                    	} else {
		        			AMLog.debug("HOSTRESOURCE:"+resourceName+"Datacollection will not proceed further. Error: WMI call is rejected by the target server. ErrorCount ::"+errorCount);
		        			configured = 1;
                    	}

        			}

                    if(up){//Ping Success
                    	String resp = (String)result.getProperty("responseTime");
                    	// A response time of "-1" means none was measured. A parse or threshold
                    	// failure is ignored.
                    	if (resp != null && !resp.equals("-1")) {
                    		try{
	                    		responseTime = Integer.parseInt(resp);
	                            int resAttributeId = getAttributeId("Response Time",osType);
	                            app.applyThreshold(resourceid,resAttributeId,responseTime,dcStartTime);
                    		}catch(Exception ex){
                    			//ignore
                    		}
                        }
                    	// Availability goes in as 1 (up), and the threshold result is a severity;
                    	// 5 leads to the success message here. Availability is then reset to 1
                    	// before later inserts. The port-test branch below keeps the threshold
                    	// result instead.
                    	availability = 1; //Ping is fine
                    	availability = app.applyThreshold(resourceid,getAttributeId("Availability",osType),availability,dcStartTime);
                    	// On availability-only polls, availability and health 5 are stored here.
                    	// Full polls store them after RCA at the end.
                    	if(configured == 1){
                			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, 5, responseTime, dcStartTime);
                			AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                			int resHealthAttrId = getAttributeId("Health",osType);
                			applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                			
            				error_type = "information";
                            error_message = "am.datacollection.success";
                		}
                		if(availability==5){
                        	updateErrorMsg("Data Collection Successful",hostDls); //No I18N
                            if(unKnownMonitor){
                                error_type = "information";
                                error_message = "am.datacollection.success";
                            }
                		}
                		availability = 1;
                    }else{
                    	// Without ping success, up1 comes from a port test. With global port tests
                    	// on, testPorts is used. Otherwise the test follows the mode: the
                    	// Telnet/SSH port, the SNMP agent check, or port 445 for WMI. With no
                    	// mode, usePortTest stays false and the host is reported down.
                    	boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;//No I18N
                    	boolean up1 = false;
                    	if(usePortTest){
                    		result = testPorts(resourceName);
                    		AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port result is =====>"+result);
                    		up1 = new Boolean(result.getProperty("result"));
                    	}else{
                    		if (mode != null && (mode.equals("TELNET") || mode.equals("SSH"))) {
                    			result = testPort(resourceName, telnetSshPort);
                    			AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port "+telnetSshPort+" result is =====>"+result);
                    			up1 = new Boolean(result.getProperty("result"));
                    			usePortTest = true;
                    		} else if (mode != null && mode.equals("SNMP")) {
                    			long start = System.currentTimeMillis();
                    			DiagnosticsUtil diagutil = new DiagnosticsUtil();
                    			HashMap output = diagutil.checkAgentRunningAndGetSystemValues(hostProps);
                    			long end = System.currentTimeMillis();
							    up1 = Boolean.parseBoolean((String)output.get("isRunning"));
                    			AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port "+snmpPort+" result is =====>"+up1);
                    			if (up1) {
	                    			// For SNMP, the response time is the time the agent check
	                    			// took, in milliseconds.
	                    			long responseTime1 = end - start;
	                    			result.setProperty("responseTime", String.valueOf(responseTime1));
                    			}
                    			usePortTest = true;
                    		}  else if (mode != null && mode.equalsIgnoreCase("WMI")) {
                    			int wmiPort = 445;
                    			result = testPort(resourceName, wmiPort);
                    			AMLog.debug("HOSTRESOURCE:"+resourceName+":Testing using port "+wmiPort+" result is =====>"+result);
                    			up1 = Boolean.valueOf(result.getProperty("result")).booleanValue();	
                    			usePortTest = true;
                    		}
                    	}
                		if(usePortTest && up1){
                			//Check for the Port Status
                			String resp = (String)result.getProperty("responseTime");
                			try{
                				responseTime = Integer.parseInt(resp);
                				int resAttributeId = getAttributeId("Response Time",osType);
                				app.applyThreshold(resourceid,resAttributeId,responseTime,dcStartTime);
                			}catch(Exception ex){
                				ex.printStackTrace();
                			}
                			availability = 1; //Ping is fine
                			availability = app.applyThreshold(resourceid,getAttributeId("Availability",osType),availability,dcStartTime);
                			if(configured == 1){
                				AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, 5, responseTime, dcStartTime);
                				AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                				int resHealthAttrId = getAttributeId("Health",osType);
                				applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                				error_type = "information";
                				error_message = "am.datacollection.success";
                			}
                			if(availability==5){
                				updateErrorMsg("Data Collection Successful",hostDls); //No I18N
                				if(unKnownMonitor){
                					error_type = "information";
                					error_message = "am.datacollection.success";
                				}
                			}
                		}else{
                			// Passing 0 marks the host down. A resulting severity of 1 records the
                			// ping-failed message. An RCA health of -1 means none was found and is
                			// stored as 5.
                			availability = app.applyThreshold(resourceid,getAttributeId("Availability",osType),0,dcStartTime);
                			AMLog.debug("HOSTRESOURCE:"+resourceName+":Availability:"+availability);
                			if(availability==1)updateErrorMsg(FormatUtil.getString("am.servermonitor.pingfailed"),hostDls);
                			int health = 5;
                			AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                			int resHealthAttrId = getAttributeId("Health",osType);
                			health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                			if(health==-1){
                				health = 5;
                			}
                			AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, -1, dcStartTime);
                		
                			// Process and Windows service monitors are marked down only when their
                			// global flags are "true".
                			String showProccessStatus = (String) DBUtil.getGlobalConfigValue("am.show.process.down.if.server.down");
                			if (showProccessStatus !=null && showProccessStatus.equalsIgnoreCase("true")) {
                				HostUtil.markAllProcessMonitorsAsDown(resourceid,resourceName,dcStartTime);
                			}
                			
                			showProccessStatus = (String) DBUtil.getGlobalConfigValue("am.show.windows.service.down.if.server.down");
                			if (showProccessStatus !=null && showProccessStatus.equalsIgnoreCase("true")) {
                				HostUtil.markAllWinServiceMonitorsAsDown(resourceid,resourceName,dcStartTime);
                			}
                			error_type = "error";
                			error_message = FormatUtil.getString("am.servermonitor.pingfailed");
                			return null;
                		}
                    }
					AMLog.debug("HOSTRESOURCE:"+resourceName+": Availability check done - configured::::"+ configured );
                    // An availability-only poll ends here, with the success or ping state set
                    // above.
                    if(configured == 1)
                    {
                    	return null;
                    }
                    Hashtable disableTable = EnterpriseUtil.getDisableTable();
                    Properties configProps = configObj.getProperties();
                    configProps.setProperty("dcTime",Long.toString(dcStartTime));
                    configProps.setProperty("mode",mode);
                    //Fetch the CategoryVec List
                    Vector categoryVector = hostDls.getCategorysAsVector();
					
					// adding the configuredprocesses based on monitor configuration for process monitor. symptom/problem manager.
				    Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
					int noOfConfiguredProcess = configuredprocesses.size();
					Vector processesToBeRemoved = new Vector();
					boolean showProcessRestartAlert = HostUtil.showAlertInError("PROCESS_RESTART_ALERT");
					//getting Process managed resource ids
					if(noOfConfiguredProcess > 0){
						for(int i=0; i < noOfConfiguredProcess;i++){
							Vector tempVec = (Vector)configuredprocesses.get(i);
							String processResId = tempVec.get(0).toString();
							boolean isProcessUnderMaintenance = DataCollectionControllerUtil.underMaintenance(processResId);
    		                boolean isProcessUnManaged = DataCollectionControllerUtil.isUnManaged(processResId);
							if(isProcessUnderMaintenance){
								if(showProcessRestartAlert && mode != null && mode.equalsIgnoreCase("WMI")){
									AMAttributesCache.resourcesGoneIntoMaintenance.add(processResId);
								}
								processesToBeRemoved.add(configuredprocesses.get(i));
							}
    		                if(isProcessUnManaged){
								if(showProcessRestartAlert && mode != null && mode.equalsIgnoreCase("WMI")){
									AMAttributesCache.resourcesGoneIntoUnManagedState.add(processResId);
								}
								processesToBeRemoved.add(configuredprocesses.get(i));
							}
							
						}
					}
    		        if(processesToBeRemoved.size() > 0){
    		        	configuredprocesses.removeAll(processesToBeRemoved);
                    }
					// The Process category is polled only if a configured process remains.
					if(configuredprocesses.size() > 0) {
		                    categoryVector.add("Process");//No I18N
					}
                    categoryVector.add("CPU Core Utilization");
                    
                    // The Windows disk IO flag is read from the "Windows#DISK IO STATS" key
                    // regardless of osType. Other OS types use their own key below.
                    String s = "Windows" + "#DISK IO STATS";//No I18N
                    s = (String) disableTable.get(s);
                    if (s != null && Boolean.valueOf(s)) {//DISK IO Stat has to be shown for Windows systems(DataCollection should be done only for Windows)
                        categoryVector.add("Win Physical Disk Stats");
                    }
                    categoryVector.add("Memory Utilization-MB");
                    if(!osType.toLowerCase().startsWith("windows")) {//For all, but Windows
                    	s = osType + "#DISK IO STATS";//No I18N
                    	s = (String) disableTable.get(s);
                    	if (s != null && Boolean.valueOf(s)) {
                    		categoryVector.add("Disk IO Stats");
                    	}
                    }
                    
                    categoryVector.add("System Uptime");
                    categoryVector.add("Network Interface");
                    boolean isNetAdapterEnabled = DBUtil.getServerConfigValueasBoolean("am.server.network.adapter.monitoring");
                    if(isNetAdapterEnabled){
                    	categoryVector.add("Network Adapter");
                    }
                    categoryVector.add("Physical Memory");
                    categoryVector.add("Physical Memory 2");
                    categoryVector.add("Page Size");
                    categoryVector.add("Page SizeKc");
                    categoryVector.add("Page Space");
                    categoryVector.add("LPAR");
                    categoryVector.add("Zone Server Utilization");
                    categoryVector.add("System Uptime");
                    categoryVector.add("ThreadCount");
                    categoryVector.add("LinuxProcessCount");
                    categoryVector.add("LinuxZombieProcessCount");
					Vector configuredservices = getConfiguredServicesForHost(resourceid+"");
					// Services are collected only in WMI mode. Only services under maintenance are
					// removed here.
					if(mode != null && mode.equalsIgnoreCase("WMI")) {
						int noOfConfServices = configuredservices.size();
						Vector servicesToBeRemoved = new Vector();
						//getting resource ids of services under maintenance
						if(noOfConfServices > 0){
							AMLog.debug("HostResourceMonitor-getCollectedData-Configuredservices: "+configuredservices+", size === "+noOfConfServices);
							for(int i=0; i < noOfConfServices;i++){
								Vector tempVec = (Vector)configuredservices.get(i);
								String serviceResId = tempVec.get(0).toString();
								boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(serviceResId);
								if(isServiceUnderMaintenance){
									servicesToBeRemoved.add(configuredservices.get(i));
								}
							}
						}
						if(servicesToBeRemoved.size() >0 ){
							AMLog.debug("HostResourceMonitor-getCollectedData-servicesToBeRemoved: "+servicesToBeRemoved);
		    		        configuredservices.removeAll(servicesToBeRemoved);
		                }
						if(configuredservices.size() > 0) {
		                    categoryVector.add("Services");//No I18N
		                    AMLog.debug("For HOSTRESOURCE :"+resourceName+" services added into categoryVector");
						}
					}
                    Properties catIdVsCmd = getCatIdVsCmdForThisHost(osType, categoryVector);
                    
                    String dcErrors = ApplnMonitorUtil.getString("Data Collection Successful");//No I18N
                    Hashtable cmdVsOutputVec = new Hashtable();
                    String cmdVsArguments = "";
                    //builds the comma separated script list; disk.vbs gets the quoted drive type as its argument
                    if(catIdVsCmd!=null){
                    	Enumeration en	= catIdVsCmd.elements();
	                    while(en.hasMoreElements()){
	                        String scriptName = (String)en.nextElement();
	                        Vector argumentsVec = new Vector();                                        
	                        cmdVsOutputVec.put(scriptName,argumentsVec);
	                        try {
		                        if(scriptName.equals("disk.vbs"))
		                        		{
		                        			String type = (String) DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
		                        			AMLog.debug("(HostResourceMonitor):(getCollectedData):(driveType): "+type);
		                        			// An empty drive type is left unquoted, giving
		                        			// "disk.vbs:".
		                        			if (!"".equals(type)) {
		                        				type = "\""+type+"\"";
		                        			}
			                        		scriptName +=":"+type;
		                        		}
		                        if(!cmdVsArguments.contains(scriptName))cmdVsArguments += scriptName + ",";
	                        } catch (Exception ex) {
	                        	ex.printStackTrace();
	                        }
	                    }
	                    cmdVsArguments = cmdVsArguments.substring(0,cmdVsArguments.length()-1);
                    }
                    String processcmd = catIdVsCmd.getProperty("Process");//No I18N
                    PerformDataCollectionIfc pdcifc = hrUtil.getProtocolClass(osType);
                    // Without a protocol class, attribute 721 gets severity 1 with the message,
                    // RCA is re-run, and the poll ends. Attribute 721 carries the data-collection
                    // status message on every path.
                    if(pdcifc==null) {
                    	//Updating the error_type and error_message
                    	AMThresholdApplier apply = new AMThresholdApplier();
                    	dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
                    	String message = FormatUtil.getString("am.servermonitor.protocolnull", new String[]{osType}) + "<br>";
                    	int attributeId = 721;
						long severity = 1;
						apply.applyThreshold(resourceid, attributeId, severity, dcStartTime, message);
						AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                		int resHealthAttrId = getAttributeId("Health",osType);
						applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                    	updateErrorMsg(dcErrors,hostDls);
                        updateErrorMsg(dcErrors,hostDls);
                        error_type = "error";
                        error_message = FormatUtil.getString("am.servermonitor.protocolnull", new String[]{osType});
                        return null;
                    }
                    Hashtable outputs = null;
                    if (mode != null && mode.equalsIgnoreCase("WMI")) {
                        try{
                            if(!"".equals(cmdVsArguments)){
                                WindowsPerformDataCollectionIfcImpl wpdcifc = (WindowsPerformDataCollectionIfcImpl)pdcifc;
                                outputs = wpdcifc.doAndGetResult(hostProps,cmdVsArguments);
                            }else{
                                AMLog.debug("(HostResourceMonitor):(getCollectedData):no scripts are available to form cmdVsArguments object and hence unable to collect some of the perfomanace info of the host: "+resourceid);
                            }
                        }catch(Exception ex){
                                ex.printStackTrace();
                        }
                    } else if (mode != null && mode.equals("SNMP")) {
                        String strUptimeOutput = null;
                        boolean isServerRestarted = false;
                        HostSnmpDataCollector snmp = new HostSnmpDataCollector();
                        ApplnData[] data = null;
                        try {
                            hostProps.setProperty("dcTime",Long.toString(dcStartTime));
                            hostProps.setProperty("resourceId",Integer.toString(resourceid));
                            data = snmp.getData(hostDls.getResourceName(), hostProps,dcStartTime,hostDls.getResourceType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Vector NetworkInterface = snmp.getNetworkInterfaceList(resourceName, hostProps);
                            if (NetworkInterface != null && NetworkInterface.size() > 0) {
                                getNetworkInterface(NetworkInterface, resourceid, hostProps, hostDls, dcStartTime, hostErrorMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // snmpAgentStatus 1 means the agent is not running, and 2 means the MIB is
                        // not implemented. Any other value keeps the message "NONE". When
                        // applyErrorToHealth is false, the poll is reported as success.
                        if (data == null) {
                            int severity = 1;
                            String error = "NONE";
                            boolean applyErrorToHealth = false;
                            String typeforMonitorErrorTable = "error";
                            if (snmp.snmpAgentStatus == 1) {
                                error = "am.webclient.discovery.snmp.agentnotrunning.text";
                                applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,1,"ERROR_SNMP_AGENT_NOT_RUNNING");
                            } else if (snmp.snmpAgentStatus == 2) {
                                error = "am.webclient.discovery.snmp.nomib.text";
                                applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,2,"HOST_RESOURCE_MIB_NOT_IMPL");
                            }
                            if(!applyErrorToHealth){
                                severity = 5;
                                typeforMonitorErrorTable = "information";
                                error = "am.datacollection.success";
                            }
                            AMThresholdApplier apply = new AMThresholdApplier();
                            int attributeId = 721;
                            apply.applyThreshold(resourceid, attributeId, severity, dcStartTime, FormatUtil.getString(error) + "<br>");
                            AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                            int resHealthAttrId = getAttributeId("Health",osType);
                            int health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                            if (health == -1) {
                                health = 5;
                            }
                            AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                            error_type = typeforMonitorErrorTable;
                            error_message = error;
                            if(applyErrorToHealth){
                                updateErrorMsg(error, hostDls);
                            }
                            // The host is dropped from alreadyconfigured, so disk rows are
                            // inserted again after the next successful poll.
                            alreadyconfigured.remove(hostDls.getResourceName());
                            return null;
                        }
                        HostUtil.removeAllErrorType(resourceid);
                        HashMap attrbAndVals = new HashMap();
                        AMThresholdApplier apply = new AMThresholdApplier();
                        for(int i=0; i<data.length; ++i) {
                        	HostDataCollected hdd = (HostDataCollected) data[i];
                            hdd.setCollectionTime(dcStartTime);
                        	
                        	// to find the attribute name for apply thershold method
                            if(hdd.getCategory().indexOf("CPU Core Utilization") != -1 || hdd.getCategory().indexOf("System Uptime") != -1)
                            {
                            	String attrbName = hdd.getEntity();
    							if ((attrbName != null) && (attrbName.length() > 0)) {
    								int idx = attrbName.indexOf(":");
    								if (idx != -1) {
    									attrbName = attrbName.substring(0, idx);
    								} 
    								ArrayList al = (ArrayList) attrbAndVals.get(attrbName);
                              	   	if (al == null) {
                              		   al = new ArrayList();
                              		   attrbAndVals.put(attrbName, al);
                              	   	}
                              	   	al.add(hdd);
    							}
                            }
                            else
                            {
                            	if(hdd.getCategory().indexOf("Disk Utilization") != -1)
                            	{
                            		// The disk name is everything after the first '-' of the
                            		// entity. For example, "DiskUtilization-C:" gives "C:".
                            		String diskName	        = hdd.getEntity().substring(hdd.getEntity().indexOf("-")+1, hdd.getEntity().length());
									// Once the host is in alreadyconfigured, the disk row is only
									// looked up, not inserted. A lookup result of -1 or -2 still
									// leads to an insert.
									if(!alreadyconfigured.containsKey(hostDls.getResourceName()))
										insertAMMO(hostDls.getResourceName()+":DiskUtilization-"+diskName, resourceid);
                            		int diskid = getresourceID(hostDls.getResourceName()+":DiskUtilization-"+diskName, "Disk", resourceid,true);
									if(diskid == -2 || diskid == -1) diskid = insertAMMO(hostDls.getResourceName()+":DiskUtilization-"+diskName,resourceid);
                    
                        
                            		if(hdd.getCurValue()<0) hdd.setCurValue(0);
                                    // Negative values are floored at 0. Only the percentage
                                    // categories are capped at 100; the MB categories are not.
                                    if ((hdd.getCategory().equals("Disk Utilization") || hdd.getCategory().equals("Free Disk Utilization")) && hdd.getCurValue() > 100) {
									hdd.setCurValue(100);
									}
									String entity = "DiskUtil";
									if(hdd.getCategory().equals("Disk Utilization-MB")){
										entity = "DiskUtilMB";
									}
									if(hdd.getCategory().equals("Free Disk Utilization")){
										entity = "FreeDiskUtil";
									}
									if(hdd.getCategory().equals("Free Disk Utilization-MB")){
										entity = "FreeDiskUtilMB";
									}
									int entityAttributeId = getAttributeId(entity, hostDls.getResourceType());

									apply.applyThreshold(diskid, entityAttributeId, hdd.getCurValue(),dcStartTime);

                                }
								else if((hdd.getEntity().equals("PhysicalMemUtilization") || hdd.getEntity().equals("SwapMemUtilization")) && hdd.getCategory().equals("Memory Utilization")){
									if(hdd.getCurValue()<0) hdd.setCurValue(0);
									if(hdd.getCurValue()>100) hdd.setCurValue(100);
                                    int memAttributeId = 0;
                                    if(hdd.getEntity().equals("PhysicalMemUtilization")){
										memAttributeId = getAttributeId("PhysicalMemUtilization",hostDls.getResourceType());
									}else{
										memAttributeId = getAttributeId("SwapMemUtilization",hostDls.getResourceType());
									}
									// Threshold configuration is keyed "resourceid_attributeid",
									// for example "1001_55". When checkAlert is true, the
									// threshold message also carries process details. The
									// processvector field is used only if processes are
									// configured.
									HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+memAttributeId);
									if(thresholdInfo != null) {
										if(checkAlert(resourceid, memAttributeId, hdd.getCurValue(), thresholdInfo)) {
                                            if(configuredprocesses.size() > 0) {
	                                            apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, processvector, true));
                                            } else {
                                            	apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, null, false));
                                            }
									} else {
                                    		apply.applyThreshold(resourceid, memAttributeId, hdd.getCurValue(),dcStartTime);
									}
									}
                                }
								else if(hdd.getCategory().equals("CPU Utilization")){
                        	
									String cpuEntity = hdd.getEntity();
									int entityAttributeId = getAttributeId(cpuEntity, hostDls.getResourceType());
									HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(resourceid+"_"+entityAttributeId);
									// Interrupts per second may exceed 100, so only the other CPU
									// entities are clamped to 0..100. Thresholds are applied only
									// when a configuration exists.
									if(!cpuEntity.equals("IntrsPerSec")){
										// only "Interrupts /sec" can take > 100
										if(hdd.getCurValue()<0) hdd.setCurValue(0);
										if(hdd.getCurValue()>100) hdd.setCurValue(100);
									}
									if(thresholdInfo != null) {
										if(cpuEntity.equalsIgnoreCase("CPUUtilization")) {
											if(checkAlert(resourceid, entityAttributeId, hdd.getCurValue(), thresholdInfo)) {
	                                            if(configuredprocesses.size() > 0) {
	                                            	apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, processvector, true));
	                                            } else {
	                                            	apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime, getProcess(resourceName, resourceid, null, false));
	                                            }
											} else {
												apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime);
											}
										} else {
											apply.applyThreshold(resourceid, entityAttributeId, hdd.getCurValue(), dcStartTime);
										}
									}
                                } else if(hdd.getCategory().equals("System Load")) {
									if(hdd.getCurValue()<0) hdd.setCurValue(0);
									int attributeId = getAttributeId(hdd.getEntity(), hostDls.getResourceType());
    								apply.applyThreshold(resourceid, attributeId, hdd.getCurValue(), dcStartTime);
                            	}	
                        	}

                    	}

                        Iterator itr = attrbAndVals.keySet().iterator();
	       	           while (itr.hasNext()) {
	    	   				    String attrb = (String) itr.next();
			                    ArrayList alHostDataColl = (ArrayList) attrbAndVals.get(attrb);
			                    HashMap parsedVals = HostAttrbOutputParser.parseSNMPOutputs(resourceid, osType, attrb, alHostDataColl);
			                    if(parsedVals == null || parsedVals.size() == 0 )
			                    {
			                    	continue;
			                    }
			                    if (attrb.equals("System_Uptime")) {
				                    strUptimeOutput = (String) parsedVals.get(attrb);
				                    isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceid, strUptimeOutput, dcStartTime);
									continue;
			                    }
								
                    			if (attrb.equals("CpuCoreUsage")) {
									HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"), attrb, parsedVals, configProps.getProperty("dcTime"));
                    				continue;
                    			}
			
            				}
	                        if (disks.size() != 0) {
	            	    		checkForDisk(resourceid,disks,resourceName,dcStartTime,hostErrorMsg);
        	    			}
                        parseAndInsertIntoHostTablesForSNMP(data, dcStartTime, resourceid, hostDls.getResourceName());
						
                        if(availability==5) {
                        	updateErrorMsg("Data Collection Successful",hostDls); //No I18N
                            error_type = "information";
                            error_message = "am.datacollection.success";
                        }
                        // Marks the host as configured, so later polls look disk rows up instead
                        // of inserting them.
                        alreadyconfigured.put(hostDls.getResourceName(),hostDls.getResourceName());
                        String polled = (String)confInfoPolling.get(Integer.toString(resourceid));
                        // The configuration-info thread starts on the first poll of a resource,
                        // when its entry is "0", or after a detected restart. Setting "1" keeps
                        // later polls from starting it again.
                        if (polled == null || polled.equals("0") || isServerRestarted) {
                            Properties configInfoProps = new Properties();
                            configInfoProps.putAll(hostProps);
                            configInfoProps.setProperty("dcTime",Long.toString(dcStartTime));
                            configInfoProps.setProperty("resourceId",Integer.toString(resourceid));
                            HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
                            cfInfoCollThread.start();
                            confInfoPolling.put(Integer.toString(resourceid), "1");
                        }
                        String messgaeToMail = null;
						// checkAndCorrectUptime returns "downtime#uptime", split at the '#' below.
						// The SNMP path has no script time, so it passes -1.
						boolean showRestartAlert = HostUtil.showAlertInError("RESTART_ALERT");
                        if(showRestartAlert){
							if(strUptimeOutput != null && strUptimeOutput.trim().length() != 0 && !strUptimeOutput.equals("-")) {
                                long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
								messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcStartTime, currUptime, isServerRestarted, configObj.getPollInterval(),-1,resourceName);
                            }
                        }else{
                        	messgaeToMail = null;
                        }
                        // The uptime is stored whether or not the restart alert is enabled.
                        HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
                                                            
						if (showRestartAlert && isServerRestarted && messgaeToMail != null) {
                            int idx = messgaeToMail.indexOf("#");
                            String downtime = messgaeToMail.substring(0,idx);
                            String uptime = messgaeToMail.substring(idx+1,messgaeToMail.length());
                            downtime = FormatUtil.formatDT(downtime);
                            uptime = FormatUtil.formatDT(uptime);
                            messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae",new String[]{downtime,uptime});
                            // The restart message is appended to any earlier host messages, joined
                            // by " , ".
                            if(hostErrorMsg.length() == 0){
                            	hostErrorMsg.append(messgaeToMail);
                            }else{
	                            StringBuffer buff = new StringBuffer();
	                            buff.append(FormatUtil.getString(hostErrorMsg.toString()));
	                            buff.append(" , ");
	                            buff.append(messgaeToMail);
	                            hostErrorMsg.delete(0, hostErrorMsg.length());
	                            hostErrorMsg.append(buff.toString());
	                            buff.delete(0, buff.length());
	                            buff = null;
                            }
                        }

                        // Hardware collection failures are logged only. They do not change the
                        // poll's status or health.
                        try{
                            hostProps.setProperty("resourceId", String.valueOf(resourceid));
                            hostProps.setProperty("dcTime", Long.toString(dcStartTime));
                            HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
                            JSONObject hardwareData =hwDC.collectData();
                            int manufacturer = hwDC.manufacturer;
                            AMLog.info("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData);
                            HostHardwareInfoUpdate hardwareUpdate = new HostHardwareInfoUpdate();
                            hardwareUpdate.update(hostProps,hardwareData,manufacturer);
                        }catch(Exception ex){
                          ex.printStackTrace();
                        }
		
                        // Attribute 721 gets severity 5 with the success text when no host message
                        // accumulated. Otherwise it gets severity 1 with the combined messages.
                        if(hostErrorMsg.length() == 0){
                            apply.applyThreshold(resourceid, 721, 5L , dcStartTime, FormatUtil.getString("am.datacollection.success") + "<br>");
                        }else{
                            apply.applyThreshold(resourceid, 721, 1L , dcStartTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
                        
                        }
                        int health = 5;
                        AMRCAnalyser applyhealth = new AMRCAnalyser(); 
            			int resHealthAttrId = getAttributeId("Health",osType);
                        health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                        if(health==-1){
                                health = 5;
                        }
                        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                        error_type = "information";
                        error_message = "am.datacollection.success";
                        return null;
                    }
                    // Known error texts are mapped to an error type and a localized message. Any
                    // other text keeps type 100 and its raw message. applyErrorToServerHealth
                    // decides whether the error is shown. When it returns false, the poll is
                    // reported as success with severity 5.
                    String errorFromOutput = (String)outputs.get("ErrorMsg");
                    if(errorFromOutput != null) {
                    	AMLog.debug("HOSTRESOURCE:"+resourceName+" mode : "+mode+" Data collection failed and Error is "+errorFromOutput + " output : " +outputs);
                        dcErrors = errorFromOutput;
                        int errorType = 100;
                		AMThresholdApplier apply = new AMThresholdApplier();
                        if(errorFromOutput.trim().equalsIgnoreCase("Unable to connect to Connection refused")){
                        	errorType = 8;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text2");
                        }else if(errorFromOutput.trim().equalsIgnoreCase("Login Parameter incorrectRead timed out") || errorFromOutput.trim().equalsIgnoreCase("Error #  Access is denied.") || errorFromOutput.trim().equalsIgnoreCase("exception during logging in Exception in login")){
                        	errorType = 5;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                            String temp = hostProps != null ? (String)hostProps.getProperty("SNMPCOMMUNITY") : "";
                            if (temp != null && temp.equalsIgnoreCase("keyBasedAuth")) {
                            	dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
                            }
                        }else if(errorFromOutput.toLowerCase().indexOf("failed to negotiate a transport component")!=-1){
                        	errorType = 12;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.failed.negotiate.encryption.text");
						}else if(errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter")!=-1){
                        	errorType = 15;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
						}else if(errorFromOutput.toLowerCase().indexOf("call was canceled by the message filter")!=-1){
                        	errorType = 15;
                            dcErrors = FormatUtil.getString("am.webclient.discovery.host.wmi.call.rejected.text");
                        }else if(errorFromOutput.indexOf("UnknownHostException") != -1){
                        	errorType = 17;
                            dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text",new String[]{resourceName});
                        }else if(errorFromOutput.indexOf("is not supported")!=-1){
                        	errorType = 16;
                            dcErrors = errorFromOutput+"."+ FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
                        }
                        int severity = 1;
                        String typeforMonitorErrorTable = "error";
                        boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,errorType,errorFromOutput);
                        if(!applyErrorToHealth){
                            severity = 5;
                            typeforMonitorErrorTable = "information";
                            dcErrors= "am.datacollection.success";
                        }
                        apply.applyThreshold(resourceid, 721, severity , dcStartTime, dcErrors + "<br>");
                        int health = 5;
                        AMRCAnalyser applyhealth = new AMRCAnalyser(); 
            			int resHealthAttrId = getAttributeId("Health",osType);
                        health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                        if(health==-1){
                                health = 5;
                        }
                        AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                        error_type = typeforMonitorErrorTable;
                        error_message = dcErrors;
                        if(applyErrorToHealth){                         
                            updateErrorMsg(dcErrors,hostDls);
                        }
                        return null;
                    }
					if (mode != null && mode.equalsIgnoreCase("WMI")) {
						// "timedout" is removed from outputs so that only command outputs remain
						// for category parsing.
						vbScriptTimedout = Boolean.valueOf((String)outputs.remove("timedout")).booleanValue();
						AMLog.debug("HOSTRESOURCE:"+resourceName+":\t\tvbScriptTimedout::::"+vbScriptTimedout);

                        try {
                            Vector NetworkInterface = getNetworkInterfaceWMI(outputs);
                            if (NetworkInterface != null && NetworkInterface.size() > 0) {
                                getNetworkInterface(NetworkInterface, resourceid, hostProps, hostDls, dcStartTime, hostErrorMsg);
                            }
                            if(isNetAdapterEnabled){
                            	List<List<String>> networkAdapter = getNetworkAdapterWMI(outputs);
                            	if(networkAdapter != null && networkAdapter.size() > 0){
                            		getNetworkAdapter(networkAdapter, resourceid, hostProps, dcStartTime, hostErrorMsg);
                            	}
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String strUptimeOutput = null;
                    boolean isServerRestarted = false;
                    HashMap diskIOMoreAttrbs = null;
                    Vector outputForDiskIO = null;
                    
                    Vector collectedData = new Vector();
        			Vector tempCollectData = new Vector();
        			Vector dataToInsert = new Vector();
        			Vector removedCmd = new Vector();
    			  //Added the code to parse Process

                    Enumeration en = categoryVector.elements();
                        
                    // Process categories: each search object's command output becomes one
                    // ApplnData. Categories with no process list, or whose first entry is not a
                    // process id, are skipped here and handled in the category loop below.
                    while(en.hasMoreElements()){
                        String catId = (String)en.nextElement();
                        String processId = null;
                        Vector processList = getProcessList(catId);
                        Vector searchObjects = null;
                        ApplnData processApplnData = null;
                        
                        if(processList == null){//For non process categories
                            continue ;
                        }
                        else
                        {
                            processId = (String)processList.elementAt(0);
                            
                            if(hrUtil.isProcessId(processId)){
                                
                                searchObjects = hrUtil.getSearchObjects(osType,processId,processList);
                                Enumeration sobjs = searchObjects.elements();
    							
                                while(sobjs.hasMoreElements()){//Search Objects For Every Process
                                    
                                    SearchObject so = (SearchObject)sobjs.nextElement();
    									String cmd = so.getCommand();
                                    Vector outputForProcess = (Vector)outputs.get(cmd);
                                    removedCmd.add(processId);
                                    
                                    processApplnData = getApplnForProcess(so,outputForProcess, configProps);
                                    if (processApplnData != null) {
                                       int i = 0;
                                       collectedData.add(processApplnData);
                                    }
                                }
                            }
                            else{
                                continue ;
                            }
                        }	
                    }// end While
						
					// Categories whose key starts with a process id already handled above are
					// dropped. This keeps the per-category loop below from parsing them again.
					Enumeration en1 = catIdVsCmd.keys();
					while(en1.hasMoreElements()){
						String cats = (String) en1.nextElement();
						Enumeration enPro = removedCmd.elements();
						while(enPro.hasMoreElements()){
							String id = (String) enPro.nextElement();
							if(cats.startsWith(id)){
								catIdVsCmd.remove(cats);
							}
						}
					}
                    processcmd = catIdVsCmd.getProperty("Process");//No I18N
                    Vector processVector = new Vector();
                    Vector processVectorClone = null;
                    try{
                        // A copy of the raw process output is kept for checkProcessIsRunning at
                        // the end. It stays separate from the vector handed to per-entity parsing.
                        if(processcmd != null  && outputs!= null && outputs.containsKey(processcmd)){
                            processVector = (Vector)outputs.get(processcmd);
                            processVectorClone = (Vector)processVector.clone();
                        }
                    }catch(Exception e){
                    e.printStackTrace();
                    }
					String seviceCmd = catIdVsCmd.getProperty("Services");//No I18N
					if(mode != null && mode.equalsIgnoreCase("WMI") && seviceCmd != null){
					    try{
					        Vector serviceVector = (Vector)outputs.get(seviceCmd);
        					boolean isServicesRunning = true;
        					Vector serviesrunning = new Vector();
        					// The first two lines of the services output are skipped. Each
        					// remaining line must have at least three tab-separated fields, e.g.
        					// "a\tb\tc". Lines with fewer are logged and skipped.
        					for(int i=2;i<serviceVector.size();i++) {
        						Vector v = new Vector();
        						String serviceEntry = (String) serviceVector.elementAt(i);
        						serviceEntry = serviceEntry.trim();
        						try{
									StringTokenizer tok = new StringTokenizer(serviceEntry,"\t");
        							v.add(tok.nextToken());
        							v.add(tok.nextToken());
									v.add(tok.nextToken());
									serviesrunning.add(v);
        						}catch(Exception e){
									e.printStackTrace();
        						}
        					}
							AMLog.debug("HOSTRESOURCE : getCollectedData METHOD : list of servicesrunning vector ====>for the resource id ====>"+resourceid+" ====>"+serviesrunning);
        					try{
        					    // If no service line parsed, the running check is skipped, so no
        					    // service is judged from empty output.
        					    if(serviesrunning.size() == 0){
        					        isServicesRunning = false;
        					    }
        					}catch(Exception ex){
        					    ex.printStackTrace();
        					}
        					if(isServicesRunning) {
								checkServicesIsRunning(resourceid,configuredservices,serviesrunning,dcStartTime);
            					AMLog.debug("HOSTRESOURCE : services.vbs output parsed");
        					}
    					}catch(Exception e){
							e.printStackTrace();
    					}
					}
					// aixCpuUtilFromLpar stays -1 unless AIX lparstat output was read. It is
					// passed to every entity parse below.
					long aixCpuUtilFromLpar = -1;
					try {
					if (osType.equalsIgnoreCase("AIX")) { //No i18n 	
						if (!DBUtil.getGlobalConfigValueasBoolean("am.aix.lparstat.disable")) { //No i18n  
							String lparCmd = catIdVsCmd.getProperty("LPAR");//No I18N
        					Vector lparstatOutput = (Vector)outputs.get(lparCmd);
							aixCpuUtilFromLpar = getAIXCPUUtilization(lparstatOutput, configProps.getProperty("resourceName"));						
						}
						else {
							AMLog.debug("HOSTRESOURCE: Lpar stat command output disabled for "+resourceName);			
						}
					}
    				} catch(Exception ex) {
							AMLog.info("HOSTREOURCE: Exception while getting AIX lparstat command output......");
    				}
				// On SUN, zone data is added to the memory category before parsing.
				if(osType.equalsIgnoreCase("sun")){
					HostUtil.appendZoneDataToMemoryCategory(catIdVsCmd,outputs);
				}
                    Enumeration en2 = catIdVsCmd.keys();
					while(en2.hasMoreElements()){
						String categoryId 	= (String) en2.nextElement(); 
						String cmd 	= (String) catIdVsCmd.get(categoryId);
						Vector outputForCmd = (Vector)outputs.get(cmd);
						
						// The custom-message values are computed once per poll, from the first
						// memory MB command that matches.
						if(!valueStatus && categoryId.equals("Memory Utilization-MB") && (cmd.contains("echo MEMUTIL_CMD_OP") || cmd.contains("memory.vbs"))) {
						    getRealTimeValuesForCustomMessage(outputs, osType, categoryId, resourceid, cmd);
						    valueStatus = true;
						}
						
						boolean isSelfMonitoringEnabled = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
						// With self monitoring on, a category with no output is skipped. For CPU,
						// Memory and Disk Utilization, the first word of the category (e.g. "CPU")
						// is also noted, and this later raises error type 13. With self monitoring
						// off, empty output still goes to the parsers.
						if((outputForCmd == null || outputForCmd.size() == 0) && isSelfMonitoringEnabled){
								if(categoryId.equals("CPU Utilization")||categoryId.equals("Memory Utilization")||categoryId.equals("Disk Utilization") ){
								noDataAttributes.append(categoryId.substring(0,categoryId.indexOf(" "))).append(",");
								}
				                continue;
						}
                	           
                	           if(categoryId.equalsIgnoreCase("Zone Server Utilization")){
                	           	continue;
                	           }
                	           
                        if(categoryId.equalsIgnoreCase("CPU Core Utilization")){
                           HashMap cpuCoreDetails = HostAttrbOutputParser.parse(resourceid, osType, "CpuCoreUsage", mode, outputForCmd);
                           if(cpuCoreDetails != null && cpuCoreDetails.size() != 0){
							   HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"), "CpuCoreUsage", cpuCoreDetails, configProps.getProperty("dcTime")); 
                           }
                           continue;
		           }
                	           
                	           if(categoryId.equalsIgnoreCase("System Uptime")){
				   HashMap uptimeResultMap = HostAttrbOutputParser.parse(resourceid, osType, "System_Uptime", mode, outputForCmd);								
    				   if(uptimeResultMap!= null && uptimeResultMap.size() != 0){
    					   strUptimeOutput = (String)uptimeResultMap.get("System_Uptime");
    					   isServerRestarted = HostConfInfoGeneric.isSystemRestarted(resourceid, strUptimeOutput,dcStartTime);
    				   }
                	           		continue;
                	           }
                	           
			                  	if(categoryId.equalsIgnoreCase("Win Physical Disk Stats")) {
									HashMap winPhysDiskDetails = HostAttrbOutputParser.parse(resourceid, osType, "WinPhysDiskStats", mode, outputForCmd);
									if(winPhysDiskDetails != null && winPhysDiskDetails.size() != 0){
										HostAttrbOutputProcess.update(resourceid, osType, configProps.getProperty("resourceName"), "WinPhysDiskStats", winPhysDiskDetails, configProps.getProperty("dcTime"));
									}
									continue;
								} 
								
								// Solaris memory output is reduced through the zones filter before
								// entity parsing.
								if (osType.equalsIgnoreCase("SUN") && (categoryId.equalsIgnoreCase("Memory Utilization") || categoryId.equalsIgnoreCase("Memory Utilization-MB")))
								{
									outputForCmd = getSolarisZonesOutput(outputForCmd);
								}
								
								boolean diskIOExAttrbsSupportedOS = false;
								diskIOExAttrbsSupportedOS = (osType.equalsIgnoreCase("Linux") || osType.equalsIgnoreCase("SUN") || osType.equalsIgnoreCase("AIX"));
								// Linux, SUN and AIX Disk IO output holds two blocks split by the
								// marker line. With the marker at index 4 of 10 lines, lines 0-3
								// stay as the regular output and lines 5-9 go to the extended
								// parser. If the marker is missing or is the first line, the
								// output is left whole and outputForDiskIO stays null.
								if (diskIOExAttrbsSupportedOS && categoryId.equals("Disk IO Stats")) {
									Vector cloneObj = (Vector) outputForCmd.clone();
									int size = cloneObj.size();
									int fromIndex = 0;
									int endIndex = -1;
									for (int i = 0; i < size; i++) {
										String line = (String) cloneObj.get(i);
										if (line.startsWith("-----DISK_EXTENDED_STATS-----")) {
											endIndex = i;
											break;
										}
									}
									AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  fromIndex=========>"+fromIndex+"     endIndex=======>"+endIndex);
									if (fromIndex < endIndex) {
										outputForCmd = new Vector(cloneObj.subList(fromIndex, endIndex));
										outputForDiskIO = new Vector(cloneObj.subList(endIndex+1, size));
										AMLog.info("HOSTRESOURCES : GetCollectedData Method : DISK EXTENDED STATS : resourcename is ====>"+resourceName+"  outputForDiskIO=========>"+outputForDiskIO);

									}
								}

                	           
                	           Vector entityobjectsList     =	hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId);
	                    		if(entityobjectsList!=null){
	                    
								Enumeration entityList = entityobjectsList.elements();
								while(entityList.hasMoreElements()) {
									EntityObject entityObj = (EntityObject) entityList.nextElement();
									try {
										// These two entities come only from the extended stats
										// added below. Parsing them from the regular output as
										// well would record them twice.
										if (entityObj.getCategory().equals("Disk IO Stats")
											&& (entityObj.getEntityId().equals("PercentDiskTime") || entityObj.getEntityId().equals("AvgDiskQueueLength"))) {
											// PercentDiskTime and AvgDiskQueueLength are added from the extended disk stats below
											continue;
										}

										Vector cData = processOutputAndGetApplnDataForEntity(entityObj,outputForCmd,configProps,resourceid,processVector,hpuxMemory,aixCpuUtilFromLpar);
										// adding the more os specific disk io stats like %DiskTime & AvgDiskQueueLength
										if (diskIOExAttrbsSupportedOS && entityObj.getCategory().equals("Disk IO Stats") && diskIOMoreAttrbs == null) {
											diskIOMoreAttrbs = HostAttrbOutputParser.parse(resourceid, osType, "DiskIOStatsMoreAttrb", mode, outputForDiskIO);
											if (diskIOMoreAttrbs != null && diskIOMoreAttrbs.size() > 0) {
												int size = cData.size();
												for (int i=0; i<size; i++) {
													ApplnData tmpData = (ApplnData) cData.elementAt(i);
													String entity = tmpData.getProperties().getProperty("entity");
													String disk = entity.substring(entity.indexOf("-")+1);
													HashMap hmap = (HashMap) diskIOMoreAttrbs.get(disk);
													if (hmap != null && hmap.size() > 0) {
														String newEntity = "PercentDiskTime";
														long value = -1;
														Long obj = (Long) hmap.get(newEntity);
														value = (obj != null) ? (obj.longValue()):value;
														newEntity = newEntity + "-" + disk;
														HostDataCollected diskIODC = new HostDataCollected();
														diskIODC.setEntity(newEntity);
														diskIODC.setCurValue(value);
														diskIODC.setCategory(entityObj.getCategory());
														diskIODC.setResourceName(resourceName);
														diskIODC.setComponentName(configProps.getProperty("componentName"));
														diskIODC.setCollectionTime(dcStartTime);
														cData.add(diskIODC);
														newEntity = "AvgDiskQueueLength";
														obj = (Long) hmap.get(newEntity);
														value = (obj != null) ? (obj.longValue()):-1;
														newEntity = newEntity + "-" + disk;
														diskIODC = new HostDataCollected();
														diskIODC.setEntity(newEntity);
														diskIODC.setCurValue(value);
														diskIODC.setCategory(entityObj.getCategory());
														diskIODC.setResourceName(resourceName);
														diskIODC.setComponentName(configProps.getProperty("componentName"));
														diskIODC.setCollectionTime(dcStartTime);
														cData.add(diskIODC);
													}
												}
											}
										}
										AMLog.info("HOSTRESOURCES : GetCollectedData Method : The cData Vector from the processOutputAndGetApplnDataForEntity method is ================>For resourcename is ====>"+resourceName+"=========>" +cData);
										for(int i=0; i < cData.size();i++){
    										ApplnData tmpData = (ApplnData)cData.elementAt(i);
    										AMLog.info("HOSTRESOURCES : GetCollectedData Method : The properties in cData Vector  from the processOutputAndGetApplnDataForEntity method is ================>For resourcename is ====>"+resourceName+"=========>" +tmpData.getProperties());

										}

				                    // For HP-UX and HP-TRU64, memory records are also collected in
				                    // tempCollectData, where total memory is derived from them
				                    // below.
				                    if ((configProps.getProperty("resourceType").equals("HP-UX") || configProps.getProperty("resourceType").equals("HP-TRU64"))
										&& (entityObj.getCategory().equals("Memory Utilization")||entityObj.getCategory().equals("Memory Utilization-MB"))){
											for(int i=0; i < cData.size();i++){
												tempCollectData.add(cData.elementAt(i));
											}
                        		}
				                    
										for(int i=0; i < cData.size();i++){
											tempCollectData.add(cData.elementAt(i));
											dataToInsert.add(cData.elementAt(i));
										}

									}catch(Exception e){
										e.printStackTrace();
									}
								}//End While
                    			}//End If
					}// end While 


        diskIOMoreAttrbs = null;
                    outputForDiskIO = null;
                    
        //for scriptExecutionTime on Windows
        long scriptExecutionTime = -1;
        // scriptExecutionTime is present only in Windows script output. It stays -1 otherwise.
        if(outputs.containsKey("scriptExecutionTime"))
             scriptExecutionTime = (Long) outputs.get("scriptExecutionTime");
        
                    String messgaeToMail = null;
					boolean showRestartAlert = HostUtil.showAlertInError("RESTART_ALERT");
                    if(showRestartAlert){
						if(strUptimeOutput != null && strUptimeOutput.trim().length() != 0 && !strUptimeOutput.equals("-")) {
						long currUptime = FormatUtil.convertIntoMilliSecs(strUptimeOutput);
						messgaeToMail = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcStartTime, currUptime, isServerRestarted, configObj.getPollInterval(),scriptExecutionTime,resourceName);
                        }
                    }else{
                        messgaeToMail = null;
                    }
					HostAttrbOutputProcess.updateServerUptime(resourceid, dcStartTime, strUptimeOutput);
					String polled = (String)confInfoPolling.get(Integer.toString(resourceid));
					if (polled == null || polled.equals("0") || isServerRestarted) {
						Properties configInfoProps = new Properties();
						configInfoProps.putAll(hostProps);
						configInfoProps.setProperty("dcTime",Long.toString(dcStartTime));
						configInfoProps.setProperty("resourceId",Integer.toString(resourceid));
						HostConfInfoCollector cfInfoCollThread = new HostConfInfoCollector(configInfoProps);
						cfInfoCollThread.start();
						confInfoPolling.put(Integer.toString(resourceid), "1");
                    }
                    if(mode != null && mode.equalsIgnoreCase("WMI")){
                		boolean performdatacollection = false;
                		long startcollection = System.currentTimeMillis();
                		// Event logs are read only in WMI mode, and only when STATUS is "1".
                		if(!"".equals(resProps.getProperty("STATUS")) && "1".equals(resProps.getProperty("STATUS"))) {
                			performdatacollection = true;
                		}
                		if(performdatacollection){		
		                  //check if the host has been running past 5 mins and get eventlogs	
						ResultSet res = null;

                		AMConnectionPool 
                		.getInstance();
		                // The event-log window is the number of seconds since the last
		                // HostCpuMemDataCollected row for this resource. A row 120000 ms old gives
		                // 120. The window is 300 when no row exists or the query fails.
		                long intervalinsec = 300;
						// The resource id is an int, so it is appended to the query as a number.
						String query = "SELECT MAX(COLLECTIONTIME) FROM HostCpuMemDataCollected WHERE RESOURCEID=" + resourceid;
						long lastcollectiontime = 1;
						long currentTimeinMillis = 1;
						try {
							res = AMConnectionPool.executeQueryStmt(query);
							if (res.first()) {
								lastcollectiontime = res.getLong(1);
								if(lastcollectiontime != 0){
								currentTimeinMillis = System.currentTimeMillis();
								intervalinsec = (currentTimeinMillis - lastcollectiontime)/1000;
								}else{
								intervalinsec = 300; 
								}
							}else {
								intervalinsec = 300;
							}
			            }catch (Exception e) {
							e.printStackTrace();
			            }finally{
							try{
								if(res != null)
									AMConnectionPool.closeStatement(res);
							}catch (Exception e) {
							}
			            }
						List eventlist = null;
		            try {
		                EventLogUtil eventLogUtil = new EventLogUtil();
		            	ArrayList matchedruleprops = AMAttributesCache.getMatchedRulesNew(resourceid,osType);
		                HashMap<String,Integer> matchrulecounts = (HashMap<String,Integer>)matchedruleprops.get(1);
		                HashMap<String, ArrayList> mappedRules = (HashMap<String,ArrayList>)matchedruleprops.get(0);
		                // The last and current collection times are appended after the mapped
		                // rules and rule counts that matchEventLogs receives. Events are fetched
		                // only when at least one rule count exists.
		                matchedruleprops.add(lastcollectiontime);
		                matchedruleprops.add(currentTimeinMillis);
		                if(matchrulecounts.size() > 0){	
							eventlist = eventLogUtil.getEventsAsList(hostProps, intervalinsec, mappedRules);
		                     // reversing the list to get the latest events at the bottom of eventlist.
		                    Collections.reverse(eventlist);
		                    eventLogUtil.matchEventLogs(eventlist,matchedruleprops,resourceid,dcStartTime,osType);
							}  
		                if(eventlist != null){
							AMLog.debug("HOSTRESOURCE: "+resourceName+": Eventlog for host took "+(System.currentTimeMillis()-startcollection)+" Milli Seconds and no. of events are "+eventlist.size());
			          }else{
							AMLog.debug("HOSTRESOURCE: "+resourceName+": Eventlog for host took "+(System.currentTimeMillis()-startcollection)+" Milli Seconds and some problem in getting Events");

			         }
		        } catch (Exception e) {
		        	e.printStackTrace();    
		        }
		         
		     }
		   }
		  // Scheduled tasks are requested for every mode that reaches this point.
		  ScheduledTasksUtil.getScheduledTasks(hostProps, Integer.toString(resourceid), dcStartTime, hostErrorMsg);
		  
                    String resType = configProps.getProperty("resourceType");
		            parseAndInsertIntoHostTables(configProps.getProperty("dcTime"),resourceid, dataToInsert, resourceName, resType, configObj.getPollInterval(), disks);
    				if(printInvalidDisks && catIdVsCmd != null)
                    {
    				    String diskCmd = catIdVsCmd.getProperty("Disk Utilization");
        				StartUtil.printStr("HOSTRESOURCE:"+resourceName+":Invalid disks list::::"+outputs.get(diskCmd));
                    }
                    if(disks.size()!=0){//Checking for the Invalid Disks
    					checkForDisk(resourceid,disks,resourceName,dcStartTime,hostErrorMsg);
    				}
    				alreadyconfigured.put(resourceName,resourceName);
					// The returned array holds only the process ApplnData built above. Other
					// categories are stored through parseAndInsertIntoHostTables. Null entries are
					// left as null slots.
					ApplnData[] data = new ApplnData[collectedData.size()];
                    	double total_memory = 0.0;
                    	double available_memory = 0.0;
                    	double available_memory_percentage = 0.0;
					for (int i=0; i<collectedData.size(); i++) {
						ApplnData tmpData = (ApplnData) collectedData.elementAt(i);
                        	if(tmpData != null){
							data[i] = tmpData;
                        	}
                        }

					// On HP-UX and HP-TRU64 the total is derived from the two
					// PhysicalMemUtilization readings: the MB value and the percentage. For
					// example, 2048 MB at 25 gives 2048*1024*1024*100/25 = 8589934592 bytes. When
					// no MB value was found, total_memory stays 0.0.
					for(int i=0; i < tempCollectData.size();i++){
						ApplnData tmpData = (ApplnData)tempCollectData.elementAt(i);
                        	if(tmpData != null && (osType.equals("HP-UX") || osType.equals("HP-TRU64"))){
                            	if(tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization") && tmpData.getProperties().getProperty("category").equals("Memory Utilization")){
                                	available_memory_percentage = Double.parseDouble((String)tmpData.getProperties().get("curValue"));
                            	}
                            	if(tmpData.getProperties().getProperty("entity").equals("PhysicalMemUtilization") && tmpData.getProperties().getProperty("category").equals("Memory Utilization-MB")){
                                	available_memory = Double.parseDouble((String)tmpData.getProperties().get("curValue"));
                            	}
                        	}
					}
                    	
                    	if(available_memory != 0)
                    	{
                        		total_memory = (available_memory *1024*1024*100)/available_memory_percentage;
                    	}

                    // The process check uses the copy taken before parsing. That copy is null when
                    // no process output was present.
                    if(configuredprocesses.size() > 0) {
                        try {
                        		Vector outputForProcess = processVectorClone;
                            int numOfProcessors = HostUtil.getNumberOfProcessor(osType,outputForProcess);
                    	    	checkProcessIsRunning(configuredprocesses,outputForProcess,dcStartTime,osType,total_memory,resourceid,numOfProcessors,mode,hostErrorMsg,configObj.getPollInterval(),scriptExecutionTime);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }
                    int health = 5;
					if(showRestartAlert && isServerRestarted && messgaeToMail != null) {
						int idx = messgaeToMail.indexOf("#");
						String downtime = messgaeToMail.substring(0,idx);
						String uptime = messgaeToMail.substring(idx+1,messgaeToMail.length());
						downtime = FormatUtil.formatDT(downtime);
						uptime = FormatUtil.formatDT(uptime);
						messgaeToMail = FormatUtil.getString("am.server.restart.alert.messgae",new String[]{downtime,uptime});
                        if(hostErrorMsg.length() == 0){
                        	hostErrorMsg.append(messgaeToMail);
                        }else{
	                        StringBuffer buff = new StringBuffer();
	                        buff.append(FormatUtil.getString(hostErrorMsg.toString()));
	                        buff.append(" , ");
	                        buff.append(messgaeToMail);
	                        hostErrorMsg.delete(0, hostErrorMsg.length());
	                        hostErrorMsg.append(buff.toString());
	                        buff.delete(0, buff.length());
	                        buff = null;
                        }
                    }

                try{
                    hostProps.setProperty("resourceId", String.valueOf(resourceid));
                    hostProps.setProperty("dcTime", Long.toString(dcStartTime));
                    HardwareDataCollector hwDC = new HardwareDataCollector(hostProps);
                    JSONObject hardwareData =hwDC.collectData();
                    int manufacturer = hwDC.manufacturer;
                    AMLog.info("HostResourceMonitor:: Hardware Host : "+resourceName+" :: Hardware Data ::"+hardwareData);
                    HostHardwareInfoUpdate hardwareUpdate = new HostHardwareInfoUpdate();
                    hardwareUpdate.update(hostProps,hardwareData,manufacturer);
                }catch(Exception ex){
                  ex.printStackTrace();
                }
                    // No-data categories (type 13) take precedence over a WMI script timeout (type
                    // 14). The trailing comma is dropped, so "CPU,Memory," becomes "CPU,Memory".
                    // Clearing resetErrCache keeps the recorded error types for this poll.
                    if((noDataAttributes.length() > 0) || vbScriptTimedout){
                    	resetErrCache = false;
                    	int errorType = -1;
                        if(noDataAttributes.length() > 0){
	                        noDataAttributes.deleteCharAt(noDataAttributes.lastIndexOf(","));
	                        errorType = 13;
	                    	error_message =	FormatUtil.getString("am.host.datacollection.no.data.attribute.text",new String[]{noDataAttributes.toString(),mode});
						}else if(vbScriptTimedout){
							errorType = 14;
	                    	error_message =	FormatUtil.getString("am.host.wmi.datacollection.script.running.slow.text");
                    		}
                    	// The error is shown, and success is withheld, only when
                    	// applyErrorToServerHealth returns true.
                    	boolean applyErrorToHealth = HostUtil.applyErrorToServerHealth(resourceName,resourceid,errorType,error_message);
                    	if(applyErrorToHealth) {
                    		dcsuccess = false;
                    		if(hostErrorMsg.length() > 0){
                            hostErrorMsg.append("<BR>");
                    		}
                    		error_type = "error";
                    		hostErrorMsg.append(error_message);
                    	}
                    }
			AMLog.debug("HOSTRESOURCE:"+resourceName+":\t\tdcsuccess::::"+dcsuccess+"\t\tresetErrCache::::"+resetErrCache);
			AMThresholdApplier apply = new AMThresholdApplier();
                    // Error types are cleared only when neither no-data nor a timeout was found
                    // this poll.
                    if(resetErrCache){
                    	HostUtil.removeAllErrorType(resourceid);
                    }
                    // When no error was applied, the poll is reported as success even if host
                    // messages exist. Those messages still set attribute 721 to severity 1.
                    if(dcsuccess) {
						error_type = "information";
						error_message = "am.datacollection.success";
					}
				    if(hostErrorMsg.length() == 0){
                			apply.applyThreshold(resourceid, 721, 5L , dcStartTime, FormatUtil.getString("am.datacollection.success") + "<br>");
		            }else{
                			apply.applyThreshold(resourceid, 721, 1L , dcStartTime, FormatUtil.getString(hostErrorMsg.toString()) + "<br>");
            		}
                		AMRCAnalyser applyhealth = new AMRCAnalyser(); 
                		int resHealthAttrId = getAttributeId("Health",osType);
					    health = applyhealth.applyRCA(resourceid, resHealthAttrId, dcStartTime);
                		if(health==-1){
                        	health = 5;
                		}
					    AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceid, availability, health, responseTime, dcStartTime);
                		// Here availability is 1 after a ping success, or the threshold severity
                		// after a port test.
                		if(availability==5){
                    		updateErrorMsg(dcErrors,hostDls);
						}
		            	long dcEndTime = System.currentTimeMillis();
						AMLog.debug("HOSTRESOURCE:"+resourceName+": of type "+osType+"  DataCollection started @ "+FormatUtil.formatDT(""+dcStartTime)+" completed @"+FormatUtil.formatDT(""+dcEndTime)+" and took "+(dcEndTime-dcStartTime)+" ms");
        		return data;
                }}else{
                	AMLog.debug("No data present for this resource : "+resourceName+" hence DC not done.");
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }finally{
        	try{
        		Constants.updateErrors(resourceid,error_type,error_message,dcStartTime,nextpoll,-1,dcStartTime);
                if(removeDcTimeCache){
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                }else{
                	long dcTimeinMilliSecs = System.currentTimeMillis() - dcStartTime;
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs);
                }
        	}catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

}
