/*
 * Runs one discovery of network devices or of a virtual environment, and keeps the progress state
 * that a polling client reads. performDiscoveryForDevices builds the list of targets from an IP
 * range, a CIDR block or a virtual host, and on edit or rediscovery filters that list against the
 * results stored earlier. It then hands the work to four schedulers: host probing through SNMP or
 * non-SNMP handlers, port discovery, remote work and data collection. Results come back into this
 * instance through addObject, addSNMPObject, addNonSnmpObject, the insert and update methods and
 * the VM observer callbacks; the main thread polls the shared counters in one-second sleep loops
 * until the expected replies have arrived. It then records the schedule and scan summary, builds
 * and sends a PDF report, and stops the schedulers. Counters and parentVsChild are written from
 * scheduler threads, so several writers are synchronized on this instance.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends VMObserver so that an ADDMVMDiscovery can drive the overridden callbacks at the bottom.
 * Each instance holds the state of one discovery run, and those fields are reused by the next run
 * on the same instance.
 */
public class Discovery extends VMObserver{
	
	CredentialManagerUtil credUtil =  new CredentialManagerUtil();
	
	/**
	 * Receives this instance, so SNMP replies can be routed back through processSnmp onto
	 * discoverySchedule.
	 */
	SnmpAsyncPing asyncSnmp=new SnmpAsyncPing(this);
	
	/**
	 * Runs the per-host SNMP and non-SNMP handler tasks. It and the three schedulers below are
	 * created anew for each run in performDiscoveryForDevices and stopped at its end.
	 */
	Scheduler discoverySchedule;
		
	Scheduler portsDiscoverySchedule;
	
	Scheduler remoteSchdule;
	
	Scheduler performDataCollection;
	
	/**
	 * Stays -1 until a run sets it. In virtual mode getVMCount overwrites it and getAddedESXHost
	 * resets it to 0 for each new ESX host.
	 */
	int totalDevicesCount=-1;
	
	/**
	 * Compared with totalDevicesCount in the host wait loop. Discovery of that phase is treated as
	 * finished once the two are equal.
	 */
	int noOfRequestsReceived=0;
	
	int noOfaddedDevices=0;
	
	int noOfAddedApplications=0;
	
	/**
	 * Raised by addObject and by port discovery of devices already added. It feeds the final scan
	 * summary.
	 */
	int pingableDevicesCount = 0; // this is to store only the pingable devices
	
	int addedEsxHosts=0;
	
	int esxCount=0;
	
	/**
	 * Compared with esxHostCount in the virtual wait loop. getAddedESXHost raises it, and
	 * getReqReceivedForEsx may overwrite it with the count reported by vmDisc.
	 */
	int reqReceivedCountForEsx= 0;
	
	/**
	 * Running total of VMs added under earlier ESX hosts, kept because noOfaddedDevices is reset
	 * for each new host.
	 */
	int addedVMSCount=0;
	
	/**
	 * Keyed by IP address. It is reloaded from discUtil at the start of every run.
	 */
	Map<String, Map<String, String>> alreadyAddedMonitorDetails = new HashMap<String, Map<String, String>>();
	
	TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	
	HostDiscoveryHandler hostDiscoveryHandler = new HostDiscoveryHandler();
	
	CIDRCalculator cidrCalculator = new CIDRCalculator();
	
	String credentialListAsString = null;
	
	String logMessage="Discovery of devices is about to start ...";	
	
	List <Long> addToRegisterList = new ArrayList<Long>();
	
	long  discoveryID=-1;
	
	String netmask="";
	
	String discoveryType="";
	
	/**
	 * -1 means the ESX host count has not been reported yet. The first virtual wait loop spins
	 * until getEsxHostCount or an added host changes this.
	 */
	int esxHostCount=-1;
	
	/**
	 * Holds the ESX host most recently reported by getAddedESXHost. getVMDetails files each VM's
	 * service record under this name, so VMs are tied to whichever host was reported last.
	 */
	String esxHostName="";
	
	DiscoveryUtil discUtil= new DiscoveryUtil();	
	
	ADMUtil admUtil = new ADMUtil();
	
	/**
	 * True when the os.name system property contains "windows" in any case. It is passed to every
	 * host handler.
	 */
	boolean isAPMRunningInWindowsMachine = System.getProperty("os.name").toLowerCase().indexOf("windows")!=-1;
	
	/**
	 * Replaced in each run by the "portDetails" JSON of the request, then handed to the handlers
	 * and to CLI credential checks.
	 */
	JSONObject portsMap = new JSONObject();
	
	 private static final String NMS_HOME = System.getProperty("webnms.rootdir");
	
	/**
	 * Used instead of parentVsChild when discoveryType is "virtual". It is keyed by ESX host name,
	 * and each value is built by insertEsxIntoVMDiscMap.
	 */
	private Map<String, List> vmDiscMap = new HashMap<String, List>();
	
	private List vmDiscList = new ArrayList();
	
	private Map<String, String> vmIPVsEsxName = new HashMap<String,String>();//key -->vm ipAddress , value -->esxhost name
	
	/**
	 * Keyed by device IP. Each value list starts with image path, display name and the isNew flag,
	 * and service names are appended after those three entries. Scheduler threads write it, hence
	 * the synchronized wrapper.
	 */
	private Map<String, List<String>> parentVsChild = Collections.synchronizedMap(new HashMap<String, List<String>>());
	
	private List<String> servicesList = new ArrayList<String>();
	
	private Map<String, Long> nameVsResID = new HashMap<String, Long>();
	
	/**
	 * Filled only on edit or rediscovery, with the rows already stored for this discovery keyed by
	 * IP. For a fresh run it stays empty.
	 */
	private Map<String, Map<String, String>> discDevDetailsInDB =  new HashMap<String, Map<String, String>>();
	
	/**
	 * Maps a resource type to its icon path. Lookups that miss fall back to the unknown-monitor
	 * image in the insert and update methods.
	 */
	public static Properties hostProps = new Properties();

	static{
		// Quoted and comma-separated, which suggests the string goes into a SQL IN list inside
		// Constants.
		String types = "'SYS','VIR'";
		hostProps = Constants.getImagesForServers(types);
	
	}
	
	ADDMVMDiscovery vmDisc = null;
	
	/**
	 * The id given here becomes the field that all callback methods use for logging and database
	 * rows.
	 */
	public Discovery(long id ,ADDMVMDiscovery vmDisc){
		discoveryID=id;
		this.vmDisc = vmDisc;
		// Registers this instance with vmDisc. The overridden observer methods then pull their
		// data from vmDisc through its getters.
		vmDisc.attach(this);
	}
	
	
	/**
	 * Synchronized because addObject calls it from scheduler threads in its finally block.
	 * setNoOfRequestsReceived also logs the new value on each call.
	 */
	public synchronized void incrementReqReceivedCounter(){
		noOfRequestsReceived++;
		setNoOfRequestsReceived(noOfRequestsReceived);
	}
	
	public synchronized void incrementAddedDeviceCounter(){
		noOfaddedDevices++;		
	}
	
	public synchronized void decrementAddedDeviceCounter(){
		noOfaddedDevices--;		
	}
	
	/**
	 * Returns null for an IP that has no entry, because the freshly created map is replaced by the
	 * lookup result.
	 */
	public Map<String, String> getMonitorDetails(String ipAddress){
				
		Map<String, String> monDetails = new HashMap<String, String>();		
		monDetails = alreadyAddedMonitorDetails.get(ipAddress);		
		return monDetails;
	}
	
	/**
	 * Performs discovery for the devices in the specified IP range, CIDR or virtual environment.
	 * @param discoveryID		: long discoveryID
	 * @param networkProperties	: JSONObject containing all discovery informations
	 */
	public void performDiscoveryForDevices(long discoveryID,JSONObject networkProperties){       
		String discoveryCateg = "";
	    try {
	    	long deviceListStartTime = System.currentTimeMillis();
	    	Map<String, Map<String, String>> portDiscMap = new HashMap<String, Map<String, String>>();
	    	List<String> populateDevList = new ArrayList<String>();
	    	List<String> discDevsList = new ArrayList<String>();
	    	String status = "none";
	    	// getString from org.json throws JSONException when a key is missing. That aborts this
	    	// whole try block, but the summary, scheduling and report steps after it still run
	    	// with whatever counters were reached.
	    	String discoveryName = networkProperties.getString("discoveryName");
	    	List<String> reDiscoveryList = new ArrayList<String>();
	    	AMLog.logDiscoveryInfo("discoveryId :"+discoveryID +" Discovery Started For "+discoveryName);
	    	// Reset here because one instance may run again for a scheduled rediscovery.
	    	pingableDevicesCount=0; //reinitialize for each discovery
			discoveryCateg = networkProperties.getString("discoveryCateg");
			AMLog.logDiscoveryInfo("discoveryId :"+discoveryID +"("+discoveryName+") discoveryCateg in Discovery.java::"+discoveryCateg);
			discUtil.handleDiscoveryScanDetailsTable(discoveryID, discoveryCateg);
			addToLogs(FormatUtil.getString("am.webclient.discovery.started.configured.range"));
			ArrayList snmpCredListWithProperties = new ArrayList();	
			discoveryType = networkProperties.getString("discoveryType");
	    	String imgPath = "";
	    	String devName = "";
	    	List devicesList=new ArrayList();
	    	String displayName="";
	    	String userName="";
	    	String password="";
	    	String esx_host_address="";
	    	String port = "";
	    	String createVCenterHAIEnabled = "true";	 
	    	Map<String, String> vmDiscoveryArgs = new HashMap<String, String>();
	    	/*
	    	 * Calculating the discovery list based on the discovery type
	    	 */
	    	if(discoveryType.equalsIgnoreCase("range")){  
	    		netmask = discUtil.getNetMaskFromDiscoveryID(discoveryID);
	    		String fromAddress =  networkProperties.getString("fromAddress");    
	    		String toAddress =  networkProperties.getString("toAddress");   	    		
	    		CIDRCalculator cidrCalciIP = new CIDRCalculator(fromAddress, toAddress,netmask);
	    		// The returned count is discarded. Only the address list from getDevicesList is
	    		// used.
	    		cidrCalciIP.getTotalNoOfDevices();	    		
	    		devicesList=cidrCalciIP.getDevicesList();
			}
	    	else if(discoveryType.equalsIgnoreCase("cidr")){    		
	    		String maskValue =  networkProperties.getString("cidr");
	    		int maskID = Integer.parseInt(maskValue);
	    		String netWorkAddress =  networkProperties.getString("netWorkAddress");	    		
	    		CIDRCalculator cidrCalciIP = new CIDRCalculator(netWorkAddress, maskID);
	    		// The CIDR form derives the netmask from the prefix length instead of reading it
	    		// from stored discovery data.
	    		netmask = cidrCalciIP.netmaskIP;	    		
	    		cidrCalciIP.getTotalNoOfDevices();	    		
	    		devicesList=cidrCalciIP.getDevicesList();
	    	}
	    	else if("virtual".equalsIgnoreCase(discoveryType)){
	    		// Virtual mode leaves devicesList empty. Its targets come from vmDisc callbacks
	    		// after discoverVMs is called.
	    		netmask = discUtil.getNetMaskFromDiscoveryID(discoveryID);
	    		displayName = networkProperties.getString("discoveryName");
	    		userName =  networkProperties.getString("virtualUserName");
	    		password =  networkProperties.getString("virtualPassword");
	    		esx_host_address =  networkProperties.getString("virtualHost");
	    		port =  networkProperties.getString("virtualPort");
	    		createVCenterHAIEnabled = networkProperties.getString("createMGview");			
				vmDiscoveryArgs.put("esx_host_address", esx_host_address);
				vmDiscoveryArgs.put("port", port);
				vmDiscoveryArgs.put("userName", userName);
				vmDiscoveryArgs.put("password", password);
				vmDiscoveryArgs.put("displayName", displayName);
				vmDiscoveryArgs.put("createVCenterHAIEnabled", createVCenterHAIEnabled);
	    	}
	    	this.alreadyAddedMonitorDetails = discUtil.getAlreadyAddedMonitorDetails();
	    	if("edit".equalsIgnoreCase(discoveryCateg)){
	    		AMLog.logDiscoveryInfo("discoveryId :"+discoveryID +"("+discoveryName+") Removing Old IP's from DiscoveredDevicesinfo which are not in "+devicesList);
	    		// On edit, stored rows whose IP is no longer in the new range are removed before
	    		// new IPs are added.
	    		discUtil.removeOldDiscoveredIPS(discoveryID, devicesList);
			}
	    	
	    	/*
	    	 * On rediscovery or edit only new IPs are populated, and only devices not yet added are discovered again
	    	 */
	    	if(!"rediscovery".equalsIgnoreCase(discoveryCateg) && !"edit".equalsIgnoreCase(discoveryCateg) || "virtual".equalsIgnoreCase(discoveryType)){
	    		if(devicesList.size()>0){
		    		discUtil.populateDiscoveredDevicesInfo(discoveryID, devicesList);
		    	}
	    	}else{
	    		discDevDetailsInDB = discUtil.getDevicesListForDiscoveryId(discoveryID);
	    		
	    		// Sorts each IP by its stored row. An IP with no row is new and is both stored and
	    		// probed. Status "none" is probed again. "Added" goes only to port discovery. Any
	    		// other status, such as unknown or not pingable, is probed again.
	    		for(int i=0;i<devicesList.size();i++){
	    			String ip = (String)devicesList.get(i);	    		
	    			if(!discDevDetailsInDB.containsKey(ip)){
	    				populateDevList.add(ip);
	    				discDevsList.add(ip);
	    			}else{
	    				Map<String, String> devMap = discDevDetailsInDB.get(ip);
	    				status = devMap.get("STATUS");	    				
	    				if("none".equalsIgnoreCase(status)){
	    					reDiscoveryList.add(ip);
	    				}
	    				else if("Added".equalsIgnoreCase(status)){
	    					Map<String,String> detailsMap = null;
	    					devName = devMap.get("DEVICENAME");
	    					imgPath = devMap.get("IMAGEPATH");
	    					detailsMap =  new HashMap<String,String>();
	    					detailsMap.put("DEVICENAME", devName);
	    					detailsMap.put("IMAGEPATH", imgPath);
	    					detailsMap.put("RESOURCEID", devMap.get("RESOURCEID"));
	    					portDiscMap.put(ip,detailsMap);
	    				}
	    				else{
	    					discDevsList.add(ip);
	    				}		    				
	    			}		    			
	    		}	    		
	    		AMLog.logDiscoveryInfo("discoveryId::"+ discoveryID + "("+ discoveryName + ") Received list::" + devicesList);		    		
	    		if(!populateDevList.isEmpty()){
	    			AMLog.logDiscoveryInfo("discoveryId::"+ discoveryID + "(" + discoveryName + ") New Devices for this Discovery::" + populateDevList);
	    			discUtil.populateDiscoveredDevicesInfo(discoveryID, populateDevList);
	    		}
	    		
	    		// devicesList is rebuilt so that it holds only IPs to probe: "none"-status IPs
	    		// first, then new IPs and IPs with other statuses. For example, stored A=Added,
	    		// B=none, C=NotPingable and a new D give [B, C, D], with A handled through
	    		// portDiscMap.
	    		devicesList.clear();
	    		if(!reDiscoveryList.isEmpty()){
	    			AMLog.logDiscoveryInfo("discoveryId::"+ discoveryID + "(" + discoveryName + ") Devices with none status::" + reDiscoveryList);
	    			devicesList.addAll(reDiscoveryList);
	    		}    		
	    		AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + "(" + discoveryName + ") Devices list to discover (Unknown/Not Pingable status & new ips)::" + discDevsList);
	    		devicesList.addAll(discDevsList);
	    	}	    	
	    	long deviceListEndTime = System.currentTimeMillis();
	    	if(!"virtual".equalsIgnoreCase(discoveryType)){
	    		AMLog.logDiscoveryInfo("discoveryId::"+ discoveryID + "(" + discoveryName + ") New List::"+ devicesList + " Port Discovery Devices List::" + portDiscMap);
	    		AMLog.logDiscoveryInfo("discoveryId::"+ discoveryID + "(" + discoveryName + ")" +" Time taken to find discovery Devices List is ::"+(deviceListEndTime-deviceListStartTime) +"msec i.e :"+((deviceListEndTime-deviceListStartTime)/1000)+" sec");
	    	}
	    	// get, unlike optString, throws when "portDetails" is absent, and the cast expects a
	    	// JSONObject.
	    	portsMap =(JSONObject)networkProperties.get("portDetails");
	    	
	    	totalDevicesCount= devicesList.size();
	    	AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + "(" + discoveryName + ") totalDevicesCount::"+totalDevicesCount);
	    	// Cleared before probes start, so that the wait loop below counts only this run's
	    	// replies.
	    	noOfRequestsReceived = 0;
	    	setTotalDevicesCount(totalDevicesCount);
	    	String credentialsSelected = networkProperties.getString("credentialsSelected");
	    	// The "all" selection asks credUtil for every credential. Otherwise toCredentialIdList
	    	// re-emits the comma-separated ids as parsed longs before they are placed into the IN
	    	// clause below.
	    	credentialListAsString = "all".equalsIgnoreCase(credentialsSelected) ? credUtil.getAllCredentials() : toCredentialIdList(credentialsSelected);	    	
			String userQueryForCredentials = "select CM.CREDENTIALID, NAME, TYPE, CREDENTIALVALUES from CREDENTIALMANAGER CM left join CREDENTIALDETAILS CD " +
					"on CM.CREDENTIALID=CD.CREDENTIALID where CM.CREDENTIALID in ("+credentialListAsString+")";	    
	    	// At most 15 host threads, and at least 10 port threads. For 40 devices this gives 15
	    	// and 30; for 4 devices it gives 4 and 10.
	    	int threadSize = Math.min(totalDevicesCount, 15);
	    	int portThreadSize = Math.max(10, 2*threadSize);
	    	discoverySchedule = Scheduler.createScheduler("APMDiscovery_"+System.currentTimeMillis(), threadSize);
			discoverySchedule.start();	    	
			remoteSchdule = Scheduler.createScheduler("RemoteDiscovery_"+System.currentTimeMillis(), portThreadSize);
			remoteSchdule.start();			
			portsDiscoverySchedule=Scheduler.createScheduler("PortsScheduler_"+System.currentTimeMillis(), portThreadSize);
			portsDiscoverySchedule.start();
			performDataCollection = Scheduler.createScheduler("DataCollection_"+System.currentTimeMillis(), portThreadSize);
			performDataCollection.start();
			// Registers the discovery, port and remote schedulers under discoveryID in discUtil.
			// performDataCollection is not in that list.
			setSchedulersForDiscoveryId();
			boolean isSNMP = false;
			long credStartTime = System.currentTimeMillis();
			ArrayList credList = new ArrayList();
			try{
				credList = discUtil.getCredentialDetailsAsListOfProperties(userQueryForCredentials);				
				snmpCredListWithProperties = discUtil.getSnmpCredListWithProperties();
				// SNMP probing is used only when at least one SNMP credential was found. If
				// loading credentials fails, every host goes through the non-SNMP handler.
				isSNMP = snmpCredListWithProperties.size() > 0;
			}catch(Exception ex){
						ex.printStackTrace();
					}			
			long credEndTime = System.currentTimeMillis();
			AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + "(" + discoveryName + ")" + " Time taken to get credential details ::" + (credEndTime-credStartTime) + "msec i.e :" + ((credEndTime-credStartTime)/1000) + " sec");
			
			long startTime=System.currentTimeMillis();
			// Uses portThreadSize as the divisor, which is never below 10, so the division cannot
			// be by zero.
			long timeOutValueInms =  getTimeOutValue(totalDevicesCount, credList, portThreadSize);
			if("virtual".equalsIgnoreCase(discoveryType)){
				// Starts the VM discovery. From here on, progress arrives only through the
				// observer callbacks, which update the counters polled below.
				vmDisc.discoverVMs(vmDiscoveryArgs);
				// -1 marks the request counter as not applicable while the virtual run is in
				// progress.
				setCompletedRequests(-1);
				addToLogs("Performing Application Discovery "+esx_host_address);
				// Exits as soon as either an ESX host has been added or the host count has been
				// reported.
				while(addedEsxHosts == 0 && esxHostCount == -1){
					try{
						Thread.sleep(1000);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// Waits until each reported ESX host has been handled by getAddedESXHost or
				// reported through getReqReceivedForEsx.
				while(esxHostCount > reqReceivedCountForEsx){
					try{
						Thread.sleep(1000);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// Virtual runs wait for all port and remote work with no time bound, because
				// nothing after this point waits for them.
				while(portsDiscoverySchedule.getActiveThreads()>0 || remoteSchdule.getActiveThreads()>0){
					try{
						Thread.sleep(1000);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}else{				
				for(int i=0;i<totalDevicesCount;i++){
					String deviceName = (String)devicesList.get(i);    	    	     
					if(isSNMP) {
						// Each SNMP probe is asynchronous. Replies are turned into
						// SNMPResponseHandler tasks by processSnmp.
						asyncSnmp.getSystemDetails(deviceName, snmpCredListWithProperties, 1);
					}else{
						addNonSnmpTempList(deviceName);					
					}
				}		
				if(!portDiscMap.isEmpty()){
					// Devices already in "Added" state skip host probing. They go straight to a
					// ping check and port discovery.
					startPortDiscoveryForAlreadyAddedDevices(portDiscMap);
				}
				AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + "(" + discoveryName + ") time out value::" + timeOutValueInms);
				// Waits until every probed IP has been counted. addObject counts each device it
				// handles, and other paths can update the counter through
				// incrementReqReceivedCounter or setNoOfRequestsReceived.
				while(totalDevicesCount > noOfRequestsReceived){
					try{
						Thread.sleep(1000);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
			}
			long endTime = System.currentTimeMillis();
			AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + "(" + discoveryName + ")" + " Time taken for host discovery ::" + (endTime - startTime) + "msec i.e :" + ((endTime - startTime)/1000) + " sec");			
			
			try{
	    		// Host probing is over, so the host scheduler is stopped here. stopScheduler at
	    		// the end stops it again.
	    		discoverySchedule.stopThis();
	    		discoverySchedule.cleanUp();	    		
	    	}catch (Exception e) {
	    		e.printStackTrace();
			}
	    	
	    	if (!"virtual".equalsIgnoreCase(discoveryType)) {
	    		long appDiscStartTime = System.currentTimeMillis();
	    		if(pingableDevicesCount > 0){
	    			addToLogs(FormatUtil.getString("am.webclient.discovery.performing.servicediscovery"));
	    		}
	    		// The time limit is measured from startTime, so time spent on host discovery also
	    		// counts against the port discovery limit. For example, 1000 devices with 9
	    		// credentials and 30 threads give (1001*10*5)/30*1000 = 1,668,000 ms.
	    		while ((portsDiscoverySchedule.getActiveThreads() > 0 || remoteSchdule.getActiveThreads() > 0) && ((System.currentTimeMillis() - startTime) < timeOutValueInms)) {
	    			try {
						Thread.sleep(1000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
	    		}
	    		try{
		    		portsDiscoverySchedule.stopThis();
		    		portsDiscoverySchedule.cleanUp();
		    		remoteSchdule.stopThis();
		    		remoteSchdule.cleanUp();		    		
		    	}catch (Exception e) {
		    		e.printStackTrace();
				}		    	
		    	long appDiscEndTime = System.currentTimeMillis();
		    	AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + "(" + discoveryName + ")" + " Time taken for application discovery ::" + (appDiscEndTime - appDiscStartTime) + "msec i.e :" + ((appDiscEndTime - appDiscStartTime)/1000) + " sec");
	    	}
	    	
	    }
		catch(Exception ex){
			ex.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		// These summary lines run even when the main block failed early, and then report the
		// counters as they stand.
		addToLogs(FormatUtil.getString("am.webclient.discovery.ipaddress.scan", new String[] { String.valueOf(totalDevicesCount) }));
		addToLogs(FormatUtil.getString("am.webclient.discovery.pingable.device.count", new String[] { String.valueOf(pingableDevicesCount) }));		
		//If rediscovery needs to be scheduled
		try{
			if(networkProperties.has("scheduleDetails")){
				JSONObject scheduleDetails =(JSONObject)networkProperties.get("scheduleDetails");
				String scheduleType = scheduleDetails.getString("scheduleType");
				if (!"disabled".equalsIgnoreCase(scheduleType)) {
					// getString throws JSONException if TRIGGEREDFROM is missing. The catch below
					// then skips rescheduling.
					if ("Admin Server".equalsIgnoreCase(networkProperties.getString("TRIGGEREDFROM"))) {
						scheduleDetails = discUtil.getScheduleTimeDetailsFromScheduledTime(scheduleDetails);
						AMLog.logDiscoveryInfo("scheduleDetails (TriggeredFrom Admin server) for discoveryID"+discoveryID+" ===> "+scheduleDetails);
					}
					scheduleDetails.put("discoveryID", discoveryID);
					// The next run time is computed from the possibly adjusted schedule, then
					// stored both in the schedule JSON and as the discovery's scheduled time.
					long nextScheduleTime = discUtil.scheduleTimeGeneration(scheduleDetails);
					scheduleDetails.put("scheduledTime", nextScheduleTime);
					discUtil.updateScheduleDetails(discoveryID, scheduleDetails);
					discUtil.updateScheduleDiscoveryTime(discoveryID, nextScheduleTime);
					AMLog.logDiscoveryInfo("Rediscovery Scheduled for discovery "+discoveryID+"("+networkProperties.get("discoveryName")+")");
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}		
		// endTime is taken right after the main block, before rescheduling, app id updates and
		// report building.
		String toInsertInScanTable = "update DISCOVERYSCANDETAILS set endtime='"+endTime+"', scansummary='" + FormatUtil.getString("am.webclient.discovery.completed.pingable.devcount.applications.addedcount", 
				new String[] {String.valueOf(pingableDevicesCount), String.valueOf(noOfAddedApplications)}) + "' where discoveryid="+discoveryID;
		try{
			AMConnectionPool.executeUpdateStmt(toInsertInScanTable);
			EnterpriseUtil.addUpdateQueryToFile(toInsertInScanTable);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		Properties toRet = new Properties();
		try{
			long updateAppIdsStartTime = System.currentTimeMillis();
			AMLog.logDiscoveryInfo("Updation of AppIds starting");
			discUtil.updateDestAppId();
			long updateAppIdsEndTime = System.currentTimeMillis();
			AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + "("  + networkProperties.get("discoveryName") + ")" + " Time taken for updating destinationAppids "+(updateAppIdsEndTime-updateAppIdsStartTime) +"msec i.e :"+((updateAppIdsEndTime-updateAppIdsStartTime)/1000)+" sec");			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			// Expected to return the run's start time keyed by the discovery id. The report step
			// reads that key with the autoboxed long.
			toRet = discUtil.compareConnectionDetails(discoveryID, endTime, networkProperties.getString("discoveryName"));
		}catch(Exception e){
			e.printStackTrace();
		}
		addToLogs(FormatUtil.getString("am.webclient.discovery.completed.config.network"));
		
		try{
			if("virtual".equals(discoveryType)){				
				// VM counts are reset per ESX host in getAddedESXHost. The total added count is
				// therefore restored from addedVMSCount plus the VMs counted since the last reset.
				vmDiscMap = discUtil.getEsxVmServicesMap(vmIPVsEsxName, vmDiscMap, parentVsChild);
				AMLog.logDiscoveryInfo("vmDiscMap in Discovery==>>"+vmDiscMap);
				// Adds the VMs counted before the last ESX reset back to the current count. For
				// example, host1 with 3 new VMs, then a new host2 (addedVMSCount=3 and counter
				// reset), then 2 VMs gives 3+2=5.
				setNoOfaddedDevices(addedVMSCount + getNoOfAddedDevices());
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
		try{			
			AMLog.logDiscoveryInfo("Generating PDF..");
			Map argMap = new HashMap();
			argMap.put("fromUIViewIcon", "false");
			if("virtual".equals(discoveryType)){
				// The report gets a copy, so that later changes to the live maps do not alter the
				// data passed to it.
				Map<String, List> discDeviceMapForPDF = new HashMap<String, List>(vmDiscMap);
				argMap.put("discoveredDevicesMap", discDeviceMapForPDF);	
			}else{				
				Map<String,List<String>> discDeviceMapForPDF = new HashMap<String,List<String>>(parentVsChild);
				argMap.put("discoveredDevicesMap", discDeviceMapForPDF);
			}			
			argMap.put("servicesList", servicesList);
			argMap.put("discoveryCateg",discoveryCateg);
			argMap.put("discoveryType",discoveryType);
			Map toReturnMap = discUtil.getElementsForTableView(argMap);
			Map<String,Long> discTimeMap = new HashMap<String,Long>();
			// If toRet has no entry for this id, toString throws, and the catch below skips the
			// whole report step, mail included.
			discTimeMap.put("STARTTIME", Long.parseLong(toRet.get(discoveryID).toString()));
			discTimeMap.put("ENDTIME", endTime);
			LinkedHashMap masterMap = (LinkedHashMap)toReturnMap.get("tableElements");
			Map<String,String> imgMap = (Map<String,String>)toReturnMap.get("imgMap");
			List<String> tableHeaders = (List<String>)toReturnMap.get("tableHeaders");
			Map devDetails = new HashMap();
			devDetails.put("tableHeaders", tableHeaders);
			devDetails.put("tableElements", masterMap);
			devDetails.put("imgMap",imgMap);
			devDetails.put("fromViewIcon", "false");
			devDetails.put("noOfAddedDevices", noOfaddedDevices);
			devDetails.put("noOfAddedApplications", noOfAddedApplications);
			devDetails.put("discoveryName", networkProperties.getString("discoveryName"));
			devDetails.put("discoveryTimeMap", discTimeMap);
			String filePath = discUtil.generatePDFForRediscovery(devDetails);
			ArrayList files =new ArrayList();
			files.add(filePath);			
			discUtil.sendMailToAdminUser(filePath);			
			// Only scheduled rediscoveries drop their instance and scheduler registrations here.
			if(networkProperties.has("rediscoveryType") && "scheduled".equalsIgnoreCase(networkProperties.getString("rediscoveryType"))){
				AMLog.logDiscoveryInfo("Clearing instancemap for scheduled Discovery:"+discoveryID);
				discUtil.clearIDFromInstanceMap(discoveryID);
				discUtil.clearSchedulersForDiscoveryId(discoveryID);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
		// Every scheduler is stopped again whatever path was taken above. stopScheduler tolerates
		// one that was never created.
		stopScheduler(discoverySchedule);
		stopScheduler(portsDiscoverySchedule);
		stopScheduler(remoteSchdule);
		stopScheduler(performDataCollection);
		addToLogs(FormatUtil.getString("am.webclient.discovery.completed"));
	}
	
	public void setSchedulersForDiscoveryId(){
		Map<Long, List<Scheduler>> scheduleMap = new HashMap<Long, List<Scheduler>>();		
		List<Scheduler> scheduleList = new ArrayList<Scheduler>();
		scheduleList.add(discoverySchedule);
		scheduleList.add(portsDiscoverySchedule);
		scheduleList.add(remoteSchdule);
		scheduleMap.put(discoveryID, scheduleList);
		discUtil.setSchedulersForDiscoveryId(scheduleMap);
	}
	
	/**
	 * Does nothing for null, which happens when the run failed before the schedulers were created.
	 * Exceptions from stopping are printed and ignored.
	 */
	private void stopScheduler(Scheduler scheduler){
		if(scheduler == null){
			return;
		}
		try{
			scheduler.stopThis();
			scheduler.cleanUp();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private synchronized void incrementPingableDevicesCount(){
		pingableDevicesCount++;
	}
	
	/**
	 * Blank entries are skipped and each id is parsed with Long.parseLong, so " 3, ,12" gives
	 * "3,12". A non-numeric id throws NumberFormatException, which the caller's outer catch
	 * absorbs.
	 */
	static String toCredentialIdList(String ids){
		StringBuilder idList = new StringBuilder();
		for(String id : ids.split(",")){
			String value = id.trim();
			if(value.length() == 0){
				continue;
			}
			if(idList.length() > 0){
				idList.append(',');
			}
			idList.append(Long.parseLong(value));
		}
		return idList.toString();
	}
	
	private long getTimeOutValue(int devicesCount,ArrayList credList,int threadSize){
		long returnValueInms = 300000;
		try{
			// The product and division run in int and are widened to long only on assignment, and
			// the division truncates. For example, 100 devices, 3 credentials and 30 threads give
			// 101*4*5=2020, 2020/30=67, and 67000 ms, which the next line raises to the 300000 ms
			// floor.
			long calculatedValueInms = (devicesCount+1)*(credList.size()+1)*5/threadSize*1000;
			returnValueInms = Math.max(calculatedValueInms, returnValueInms);		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return returnValueInms;
	}
	
	/**
	 * Starts port discovery for the devices already recorded with status "Added" for this discovery.
	 * @param portDiscMap
	 */
	private void startPortDiscoveryForAlreadyAddedDevices(Map<String,Map<String,String>> portDiscMap){
		
		String ipAddress = "";
		String deviceName = "";
		String imgPath = "";	
		String type = "";
		long resourceID = -1;
		String credentialID = "";
		String credType = "";
		String port = "";
		boolean wmiPassed = false;
		boolean cliPassed = false;
		boolean isSNMP = false;
		boolean usedCM=false;
		
		Properties existingCredProps = new Properties();
		long portdiscStartTime = System.currentTimeMillis();
		Properties portDiscoveryProps = null;
		// Each entry was stored as "Added" in an earlier run. The flags are reset here so one
		// device's result does not carry over to the next.
		for (Map.Entry<String, Map<String, String>> entry : portDiscMap.entrySet()){	
			portDiscoveryProps = new Properties();
			wmiPassed = false;
			cliPassed = false;
			isSNMP = false;
			//Devices availability is checked and then port discovery is started
			ipAddress = entry.getKey();
			boolean isPingable = discUtil.pingTest(ipAddress);			
			AMLog.logDiscoveryInfo ("discoveryId:"+ discoveryID + " IpAddress Reachability "+ ipAddress + " is " + isPingable);	
			// Unreachable devices are skipped entirely. They are not counted as pingable and get
			// no port discovery.
			if(!isPingable)
				continue;
			
			Map<String, String> detMap = entry.getValue();
			deviceName = detMap.get("DEVICENAME");			
			imgPath = detMap.get("IMAGEPATH");			
			resourceID = Long.parseLong(detMap.get("RESOURCEID"));
			type = discUtil.getResourceTypeForDeviceName(deviceName);			
			
			if (!deviceName.equals("")) {
				String logMsg = deviceName.equals(ipAddress) ? FormatUtil.getString("am.webclient.discovery.performing.appdisc.devname", new String[] { deviceName })
						: FormatUtil.getString("am.webclient.discovery.performing.appdisc.devnamewithIpAdd", new String[] { deviceName, ipAddress });
				addToLogs(logMsg);
			}
			// The count is raised before any credential check, so a reachable device counts as
			// pingable even if every credential later fails.
			incrementPingableDevicesCount();	//since ports discovery is initiated, increasing pingableDevicesCount
			AMLog.logDiscoveryInfo("discoveryId:"+ discoveryID + " Port discovery for already added devices:: IPAddress ::" + ipAddress + " Type::" + type);
			Node addedNode = new Node(deviceName, netmask);	
			addedNode.setType(type);
			addedNode.setIpAddress(ipAddress);	
			// Marks the device as previously added, so the report shows it as existing rather than
			// new.
			addedNode.setUserProperty("isNew", "false");
			try {
				insertParentIntoParentVsChild(addedNode);				
				Map devDetailsMap = discUtil.getDeviceDetails(deviceName, type);
				// resourceID is refreshed from device details, overriding the value read from the
				// stored row above.
				resourceID = Long.parseLong(devDetailsMap.get("resId").toString());
				credType = devDetailsMap.get("credType").toString();
				port = devDetailsMap.get("port").toString();
				existingCredProps = discUtil.getCredentialForResourceID(String.valueOf(resourceID));	
				credentialID = existingCredProps.getProperty("credentialID", "-1");
				// A credentialID of "-1" means no stored credential reference, and the check then
				// uses the raw stored credential properties instead.
				usedCM = !credentialID.equals("-1");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Properties authProps = new Properties();
			Properties argProp = new Properties();			
			argProp.setProperty("ipAddress", ipAddress);
			argProp.setProperty("credListStr", credentialID);			
			argProp.setProperty("deviceType", type);
			
			try {				
				if ("WMI".equalsIgnoreCase(credType)) {	
					AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " credId==>"+credentialID);
					// With a stored credential id, only argProp is passed and the check uses
					// credListStr. Otherwise the stored properties themselves are tried.
					authProps = usedCM ? discUtil.checkWMICredentials(argProp) : discUtil.checkWMICredentials(argProp, existingCredProps);
					wmiPassed = Boolean.valueOf(authProps.getProperty("isWMIPassed", "false"));					
				} else {
					if ("TELNET".equalsIgnoreCase(credType)|| "SSH".equalsIgnoreCase(credType)) {
						AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " credId==>"+credentialID);
						JSONObject portJson = new JSONObject();
						// The CLI check reads the port to try from a JSON keyed by the protocol
						// name, for example {"SSH":"22"}.
						portJson.put(credType, port);
						argProp.put("portsMap", portJson);
						if(usedCM){
							authProps = discUtil.checkCLICredentials(argProp);
						}else{
							existingCredProps.setProperty("deviceType", type);
							existingCredProps.setProperty("ipAddress", ipAddress);
							// The stored MODE is copied into CREDENTIALTYPE for the CLI check.
							existingCredProps.setProperty("CREDENTIALTYPE", existingCredProps.getProperty("MODE"));
							authProps = discUtil.checkCLICredentials(argProp, existingCredProps);
						}	
						cliPassed = Boolean.valueOf(authProps.getProperty("isCLIPassed","false"));
					}else{
						// Any type other than WMI, TELNET or SSH is treated as SNMP. No login
						// check is made, and the SNMP details travel with the port discovery task.
						isSNMP = true;
						Properties snmpProps = new Properties();
						portDiscoveryProps.setProperty("credentialID", credentialID);
						portDiscoveryProps.setProperty("snmpPort", port);
						portDiscoveryProps.setProperty("deviceName", deviceName);	
						portDiscoveryProps.setProperty("isSNMP", String.valueOf(isSNMP));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {			
				// Fallback: when the stored credential fails, the credentials selected for this
				// run are tried. Every non-WMI type is retried through the CLI check.
				if(!wmiPassed && !cliPassed && !isSNMP) {					
					AMLog.logDiscoveryInfo(discoveryID + "Apply Credential For ip==>" + ipAddress + " existing credential failed. Applying selected credentials==>" + credentialListAsString);
					authProps = new Properties();
					argProp.setProperty("credListStr", credentialListAsString);
					if ("WMI".equalsIgnoreCase(credType)) {						
						authProps = discUtil.checkWMICredentials(argProp);
						wmiPassed = Boolean.valueOf(authProps.getProperty("isWMIPassed","false"));											
					} else {
						authProps = discUtil.checkCLICredentials(argProp);						
						cliPassed = Boolean.valueOf(authProps.getProperty("isCLIPassed","false"));						
					}						
				}
				// Port discovery is scheduled to run at once and only after a successful check or
				// for SNMP. The task gets this instance plus the remote and data collection
				// schedulers for later stages.
				if (wmiPassed || cliPassed || isSNMP) {
					authProps.setProperty("discoveryID", discoveryID+"");
					authProps.setProperty("id", resourceID+"");
					authProps.setProperty("ipAddress", ipAddress);
					admUtil.addToADMDiscoveryInfo(authProps);
					portDiscoveryProps.put("ipAddress", ipAddress);
					portDiscoveryProps.put("credProps", authProps);
					portDiscoveryProps.put("discInstance", this);
					portDiscoveryProps.put("remoteSchedule", remoteSchdule);
					portDiscoveryProps.put("dcScheduler", performDataCollection);					
					portDiscoveryProps.setProperty("resourceID", String.valueOf(resourceID));
					portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
					portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
					portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());		
				}
			} catch (Exception ex) {
					ex.printStackTrace();
				}				
		}	
		long portdiscEndTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("discoveryId::" + discoveryID + " Time taken to find Schedule port discovery for already added devices::" + (portdiscEndTime-portdiscStartTime) + "msec i.e :" + ((portdiscEndTime-portdiscStartTime)/1000) + " sec");		
	}
	
	public void getTimeAsPerRqdFormat(long timeDetails) {	
		
	}
	
	/**
	 * Method to display logs in the progress bar 
	 * @param log
	 */
	public void addToLogs(String log) {
		// logMessage holds only the latest line, so a client polling getLogMessage sees the most
		// recent step and may miss earlier ones.
		this.setLogMessage(log);
		AMLog.logDiscoveryInfo("LOG::" + log);
	}
	
	public void addResIDToRegisterList(long resId){
	 addToRegisterList.add(resId);	
	}
		
	/**
	 * Packs the SNMP reply, the credential that answered and this run's shared state into one
	 * Properties object. It then schedules an SNMPResponseHandler on the host scheduler to run at
	 * once.
	 */
	public void processSnmp(String ipAddress, SnmpPDU pdu, Properties credProps){			
		
		Properties snmpProps = new Properties();
		snmpProps.setProperty("discoveryID",String.valueOf(discoveryID));
		snmpProps.setProperty("ipAddress",ipAddress);
		snmpProps.setProperty("netmask",netmask);
		snmpProps.setProperty("credentialListAsString",credentialListAsString);
		snmpProps.put("isAPMRunningInWindowsMachine",isAPMRunningInWindowsMachine);
		snmpProps.put("portSchedule",portsDiscoverySchedule);
		snmpProps.put("remoteSchedule",remoteSchdule);
		snmpProps.put("dcSchedule",performDataCollection);
		snmpProps.put("discInstance",this);
		snmpProps.put("portsMap",portsMap);
		snmpProps.put("credProps", credProps);
		snmpProps.put("pdu", pdu);
		
		discoverySchedule.scheduleTask(new SNMPResponseHandler(snmpProps), new Date(System.currentTimeMillis()));
	}	
	
	/**
	 * The parameter is an IP from devicesList. It is passed as "ipAddress" to a
	 * NonSNMPResponseHandler that runs at once on the host scheduler.
	 */
	public void addNonSnmpTempList(String deviceName){
		
		Properties nonSnmpProps = new Properties();
		nonSnmpProps.setProperty("discoveryID", String.valueOf(discoveryID));
		nonSnmpProps.setProperty("ipAddress", deviceName);
		nonSnmpProps.setProperty("netmask", netmask);
		nonSnmpProps.setProperty("credentialListAsString",credentialListAsString);
		nonSnmpProps.put("discInstance",this);
		nonSnmpProps.put("portsMap",portsMap);
		nonSnmpProps.put("isAPMRunningInWindowsMachine",isAPMRunningInWindowsMachine);
		nonSnmpProps.put("portSchedule",portsDiscoverySchedule);
		nonSnmpProps.put("remoteSchedule",remoteSchdule);
		nonSnmpProps.put("dcSchedule",performDataCollection);
		discoverySchedule.scheduleTask(new NonSNMPResponseHandler(nonSnmpProps), new Date(System.currentTimeMillis()));	
	}	
	
	public void setLogMessage(String logMessage){
		this.logMessage=logMessage;
	}
	
	public String getLogMessage(){
		return logMessage;
	}
	
	public int getTotalDevicesCount() {
		return totalDevicesCount;
	}
	
	public void setTotalDevicesCount(int totalDevicesCount) {
		this.totalDevicesCount = totalDevicesCount;
	}
	
	/**
	 * Unlike setNoOfRequestsReceived, this writes the counter without logging.
	 */
	public void setCompletedRequests(int noOfRequestsReceived) {
		this.noOfRequestsReceived = noOfRequestsReceived;
	}
	
	public int getCompletedRequests() {
		return noOfRequestsReceived;
	}
	
	public void setNoOfaddedDevices(int noOfaddedDevices) {
		this.noOfaddedDevices = noOfaddedDevices;
	}
	
	public int getNoOfAddedDevices() {
		return noOfaddedDevices;
	}
	
	public int getNoOfAddedESXHosts(){
		return addedEsxHosts;
	}
	
	public void setNoOfAddedESXHosts(int addedEsxHosts){
		this.addedEsxHosts=addedEsxHosts;
	}
	
	public int getNoOfAddedApplications(){
		return noOfAddedApplications;
	}
	
	/**
	 * Writes esxHostCount, the value the first virtual wait loop reads, not the esxCount field.
	 */
	public void setESXCount(int esxCount){
		this.esxHostCount=esxCount;
	}
	
	public int getESXCountFromDiscovery(){
		return esxHostCount;
	}
	
	/**
	 * Returns vmDiscMap for virtual runs, so callers get the ESX-keyed layout instead of the
	 * IP-keyed one.
	 */
	public Map getParentVsChild(){
		if("virtual".equalsIgnoreCase(discoveryType)){
			return vmDiscMap;
		}
		return parentVsChild;
	}
	
	public List<String> getServicesList(){
		return servicesList;
	}
	
	public void setParentVsChild(Map <String, List<String>> parentVsChild){
		this.parentVsChild = parentVsChild;
	}
	
	public void setServicesList(List<String> list){
		this.servicesList=list;
	}
	
	public void setReqReceivedCountForEsx(int reqReceivedCountForEsx){
		this.reqReceivedCountForEsx=reqReceivedCountForEsx;
	}
	
	public int getReqReceivedCountForEsx(){
		return reqReceivedCountForEsx;
	}
	
	/**
	 * Logs every change, so each reply during a run adds one log line.
	 */
	public void setNoOfRequestsReceived(int reqReceived){
		this.noOfRequestsReceived=reqReceived;
		AMLog.logDiscoveryInfo("discoveryId :"+discoveryID +" noOfRequestsReceived:" +noOfRequestsReceived);
	}
	
	public int getPingableDevicesCount(){
		return pingableDevicesCount;
	}
		
	/**
	 * This method is called to add the device in the topology
	 * 
	 * @param node
	 *            : com.adventnet.nms.topodb.Node
	 * @return the node as stored in the topology
	 */
	public Node addObject(Node node){
		String isAdded="";
		boolean isObjAdded = false;
		Node addedNode=null;
		String deviceName = node.getName();
		try{	
			// Success is detected by finding the localized "Successfully Added to Database"
			// message in the returned string. Any other text, or null, is treated as the node
			// already existing.
			isAdded = topoAPI.addObject(node, false, false);
			if(isAdded != null) {
				isObjAdded = (isAdded.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1);
			}		
		} catch (Exception ex) {
			// Removes the default interface that addSNMPObject or addNonSnmpObject created before
			// this call, since the node was not added.
			discUtil.deleteDefaultInterface(deviceName);
			ex.printStackTrace();
		}
		try {
			// Short pause before reading the node back from the topology.
			Thread.sleep(100);
			addedNode = topoAPI.getNode(node.getName());		
			if (isObjAdded) {				
				addToLogs(FormatUtil.getString("am.webclient.discovery.device.added.msg", new String[] { node.getName(), node.getType() }));
				AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + node.getIpAddress() + " Device (" + node.getName()
						+ ") of type " + node.getType() + " added successfully - Now initiated for application discovery.");				
				addedNode.setUserProperty("isNew", "true");
			} else {
				AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + node.getIpAddress() + " addedNode.getType()::" + addedNode.getType());
				addToLogs(FormatUtil.getString("am.webclient.discovery.device.already.added.msg", new String[] { node.getName(), node.getType() }));
				AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + node.getIpAddress() + " Device (" + node.getName()
						+ ") of type " + node.getType() + " already added - Now initiated for new application discovery.");
				addedNode.setUserProperty("isNew", "false");				
				// Paired with the increment in finally, so an already-present device leaves the
				// added-device count unchanged while a new one raises it by one.
				decrementAddedDeviceCounter();
			}
			incrementPingableDevicesCount();
		} catch (Exception ex) {
			ex.printStackTrace();
			// When adding failed and no node could be read back, the decrement cancels the
			// increment in finally, giving a net change of zero.
			if (!isObjAdded && addedNode == null) {
				decrementAddedDeviceCounter();
			}
			// The finally block still runs after this return, so the request counter is raised on
			// every path.
			return addedNode;
		} finally {
			// Counting here lets the host wait loop in performDiscoveryForDevices finish even when
			// adding a device throws.
			incrementReqReceivedCounter();
			incrementAddedDeviceCounter();
		}
		return addedNode;
	}
	
	public void addServiceToParentVsChildMap(String parent,String service){		
		// Services are recorded only under a parent IP already present. Otherwise the call is
		// ignored and noOfAddedApplications is not raised.
		if(parentVsChild.get(parent) != null){
			List <String> childList = parentVsChild.get(parent);
			String serviceName = discUtil.getResourceTypeAsPerReqFormat(service);
			childList.add(serviceName);			
			// Not synchronized itself. addServiceDetailsInDB reaches it while holding this
			// instance's lock.
			noOfAddedApplications++;
			setParentVsChild(parentVsChild);
			// servicesList keeps each formatted service name once, while the per-device list keeps
			// every addition.
			if(!servicesList.contains(serviceName)){
				servicesList.add(serviceName);
				setServicesList(servicesList);
			}			
			AMLog.logDiscoveryInfo("discoveryId :" +  discoveryID +" ipAddress :" +  parent + " parentVsChildMap service added. Service Name :: "+serviceName);
		}
	}
	
	public Node addNonSnmpObject(Properties credentialsProps) {		
		
		Node addedNode = null;
		try {
			String deviceName = credentialsProps.getProperty("deviceName");
			String ipAddress = credentialsProps.getProperty("ipAddress");
			String type = credentialsProps.getProperty("type");			
			// Creates the default interface before adding the node. If adding throws, addObject
			// removes it again.
			discUtil.addDefaultInterface(deviceName, ipAddress, netmask);
			Node node = new Node(deviceName, netmask);
			node.setType(type);
			node.setIpAddress(ipAddress);
			try{
				// A null result, as addObject returns on some failures, leaves parentVsChild
				// unchanged.
				addedNode = addObject(node);	//addObject for NonSNMPDevices			
				addParentToParentVsChildMap(addedNode, type);				
			}catch(Exception ex){
				ex.printStackTrace();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addedNode;
	}
		
	public Node addSNMPObject(Properties deviceProps){			
		Node addedNode=null;
		String type = deviceProps.getProperty("type");
		String deviceName = deviceProps.getProperty("name");
		String ipAddress = deviceProps.getProperty("ipAddress");		
		// The node is built from the IP, and the SNMP properties may rename or retype it through
		// setProperties.
		SnmpNode snmpNode=new SnmpNode(ipAddress,netmask);
		snmpNode.setProperties(deviceProps);
		AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress+ " deviceProps in addSNMPObject::"+ deviceProps);		
		discUtil.addDefaultInterface(deviceName, ipAddress, netmask);
			try{
				addedNode=addObject(snmpNode); //addObject for SNMP Devices			
				addParentToParentVsChildMap(addedNode, type);
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return addedNode;
	}
	
	/**
	 * this method analyse and add the particular parent for the childMap.
	 * @param addedNode
	 * @param type
	 */
	public void addParentToParentVsChildMap(Node addedNode, String type){
		try{
			if(addedNode!=null){
				String oldType = addedNode.getType();
				// A device stored with the generic type "node" is reported under a copy carrying
				// the discovered type, so the report picks the right icon without changing the
				// topology node. A null type throws, and the catch ignores it.
				if(!type.equalsIgnoreCase(oldType) && oldType.equalsIgnoreCase("node")){
					//stored as a generic node, so report a copy carrying the discovered type
					Node cloneAddedNode = (Node)addedNode.clone();
					cloneAddedNode.setType(type);
					insertParentIntoParentVsChild(cloneAddedNode);
				}else{
					insertParentIntoParentVsChild(addedNode);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call replaces vmDiscList with a fresh list: image, host name, isNew and an empty
	 * VM-to-services map. Reporting the same host twice replaces its earlier entry.
	 */
	public void insertEsxIntoVMDiscMap(Properties props){
		String esxHostName = props.getProperty("esxHostName");
		String devName = esxHostName;
		String type = props.getProperty("type");
		String imgPath = hostProps.getProperty(type);
		String isNew = props.getProperty("isNew");
		vmDiscList = new ArrayList();
		vmDiscList.add(imgPath);
		vmDiscList.add(devName);
		vmDiscList.add(isNew);
		Map<String,List<String>> vmVsServicesMap = new HashMap<String,List<String>>(); //<vmName,list<monitor type>>
		vmDiscList.add(vmVsServicesMap);
		vmDiscMap.put(esxHostName, vmDiscList); 
	}
	
	/**
	 * Only the first insert for an IP is kept, so a later call cannot change its name, icon or
	 * isNew flag. VirtualMachine nodes are shown by their displayName user property.
	 */
	public synchronized void insertParentIntoParentVsChild(Node node) {
		
		String type = node.getType();
		String imgPath = hostProps.getProperty(type) != null ? hostProps.getProperty(type)
				: "/images/icon_monitors_unknown.gif";
		String ipAddress = node.getIpAddress();
		if (parentVsChild.get(ipAddress) == null) {
			List<String> childMon = new ArrayList<String>();
			childMon.add(imgPath);
			String devName = "VirtualMachine".equalsIgnoreCase(type) ? node
					.getUserProperty("displayName") : node.getName();
			childMon.add(devName);
			childMon.add(node.getUserProperty("isNew"));
			parentVsChild.put(ipAddress, childMon);
			setParentVsChild(parentVsChild);
			AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + node.getIpAddress()
					+ " inserting ipaddress in parentVsChildMap..");
		}
	}
	
	/**
	 * Same layout and first-insert-wins rule as the Node overload, but built from deviceType,
	 * deviceName and isNew properties.
	 */
	public synchronized void insertParentIntoParentVsChild(Properties props) {
		
		String type = props.getProperty("deviceType");
		String imgPath = hostProps.getProperty(type) != null ? hostProps.getProperty(type)
				: "/images/icon_monitors_unknown.gif";
		String ipAddress = props.getProperty("ipAddress");
		String isNew = props.getProperty("isNew");
		String devName = props.getProperty("deviceName");
		if (parentVsChild.get(ipAddress) == null) {
			List<String> childMon = new ArrayList<String>();
			childMon.add(imgPath);			
			childMon.add(devName);
			childMon.add(isNew);
			parentVsChild.put(ipAddress, childMon);
			setParentVsChild(parentVsChild);
			AMLog.logDiscoveryInfo("discoveryId :" + discoveryID + " ipAddress :" + ipAddress+ " inserting ipaddress in parentVsChildMap..");
		}
	}
	
	public synchronized void updateDiscoveredDevicesInfo(Properties props){
		Properties updateProps = new Properties();
		updateProps.setProperty("ipAddress", props.getProperty("ipAddress"));
		updateProps.setProperty("discoveryID", props.getProperty("discoveryID"));
		updateProps.setProperty("status", "Added");
		updateProps.setProperty("devName", props.getProperty("devName"));
		String type=props.getProperty("type");
		String imgPath =  hostProps.getProperty(type) != null ? hostProps.getProperty(type) : "/images/icon_monitors_unknown.gif";
		updateProps.setProperty("imgPath", imgPath);
		updateProps.setProperty("resourceID", props.getProperty("resourceID"));
		// discDevDetailsInDB has rows only on edit or rediscovery. An IP stored as "Added" is left
		// alone, while every other stored status, and any IP not stored, is updated to "Added".
		if(discDevDetailsInDB.containsKey(props.getProperty("ipAddress"))){
			Map<String, String> devDetails = discDevDetailsInDB.get(props.getProperty("ipAddress"));
			if(!devDetails.get("STATUS").equalsIgnoreCase("Added")){
				AMLog.logDiscoveryInfo("discoveryId :" +  discoveryID +" ipAddress :" + props.getProperty("ipAddress") + " Device already discovered [with status added as unknown/not pingable]");
				AMLog.logDiscoveryInfo("discoveryId :" +  discoveryID +" ipAddress :" + props.getProperty("ipAddress") + " Update properties to update status::" + updateProps);						
				discUtil.updateDiscoveredDevicesInfo(updateProps);				
				}
		}else{		
			AMLog.logDiscoveryInfo("discoveryId :" +  discoveryID +" ipAddress :" + props.getProperty("ipAddress") + " Update status from none to Added/added as unknown ::" + updateProps);
			discUtil.updateDiscoveredDevicesInfo(updateProps);
		}
	}
	
	/**
	 * Records the service both in parentVsChild and in the database, under the lock that also
	 * guards the insert methods.
	 */
	public synchronized void addServiceDetailsInDB(Properties props){
		Properties addServicesInfo = new Properties();
		addServicesInfo.put("serviceName", props.getProperty("SERVICENAME"));
		addServicesInfo.setProperty("resourceID", props.getProperty("SERVICE_RESID"));
		addServicesInfo.setProperty("ipAddress", props.getProperty("ipAddress"));
		addServicesInfo.setProperty("discoveryID", props.getProperty("discoveryID"));
		addServiceToParentVsChildMap(props.getProperty("ipAddress"),props.getProperty("SERVICENAME"));
		discUtil.populateDiscoveredServicesInfo(addServicesInfo);
	}
	
//***************************************************************ADDM VM DISCOVERY**********************************************************
	
	public void addValuesTonameVsResID(String name , long resourceID){
		nameVsResID.put(name, resourceID);	
	}
	
	public Map getNameVsResIDMap(){
		return nameVsResID;
	}

	@Override
	public void getVMDetails() {
		// Called once per VM. The VM map must give vmResId as an Integer and isNew as a "true" or
		// "false" string.
		Map vmMap = vmDisc.getVMDetMap();
		
		vmIPVsEsxName.put((String)vmMap.get("ipAddress"), (String)vmMap.get("esxHostName"));
		String isNew = (String)vmMap.get("isNew");
		if(Boolean.parseBoolean(isNew)){
			addToLogs("Discovered Virtual Machine "+vmMap.get("deviceDisplayName")+" of ESX HOST :"+vmMap.get("esxHostName"));
			noOfaddedDevices++;
		}else{
			addToLogs("Virtual Machine "+vmMap.get("deviceDisplayName")+" of ESX HOST :"+vmMap.get("esxHostName")+" is Already Added");
		}		
		// Not synchronized, unlike incrementReqReceivedCounter.
		noOfRequestsReceived++;
		setNoOfRequestsReceived(noOfRequestsReceived);
		
		Properties authProps = new Properties();
		Properties portDiscoveryProps = new Properties();
		boolean wmiPassed = false;
		boolean cliPassed = false;
		String resName = (String)vmMap.get("monitorName");
		String displayName = (String)vmMap.get("deviceDisplayName");
		String deviceType = (String)vmMap.get("deviceType");
		String ipAddress = (String) vmMap.get("ipAddress");
		int resourceID = (Integer)vmMap.get("vmResId");		
		
		Properties props = new Properties();
		props.put("discoveryID",discoveryID);
		props.setProperty("ipAddress",ipAddress);
		props.setProperty("deviceName",displayName);
		props.put("resourceID", resourceID);		
		props.setProperty("status","Added");
		String imgPath = hostProps.getProperty("VirtualMachine");
		props.setProperty("imgPath",imgPath);
		discUtil.insertDiscoveredDevicesInfo(props);
		props = new Properties();
		props.setProperty("discoveryID", String.valueOf(discoveryID));
		props.setProperty("ipAddress", esxHostName);
		props.setProperty("resourceID", String.valueOf(resourceID));
		props.setProperty("serviceName","VirtualMachine");
		// The service row is filed under the field esxHostName, the host most recently reported by
		// getAddedESXHost, with the VM's resource id.
		discUtil.populateDiscoveredServicesInfo(props);		
		Node vmNode = new Node(resName, netmask);
		vmNode.setType("VirtualMachine");
		vmNode.setIpAddress(ipAddress);
		vmNode.setUserProperty("displayName", displayName);
		vmNode.setUserProperty("type", "");
		vmNode.setUserProperty("isNew", isNew);
		insertParentIntoParentVsChild(vmNode);		
		addResIDToRegisterList(resourceID);
		discUtil.addDefaultInterface(resName, ipAddress, netmask);
		
		Properties argProps = new Properties();
		argProps.setProperty("deviceType", deviceType);
		argProps.setProperty("credListStr", credentialListAsString);
		argProps.setProperty("ipAddress", ipAddress);
		try{
			// Any device type containing "windows" gets a WMI check. All others are checked over
			// CLI as "Linux" with the run's ports map.
			if(deviceType.toLowerCase().contains("windows")){
				authProps = discUtil.checkWMICredentials(argProps);
				if(authProps.getProperty("isWMIPassed")!= null){
					wmiPassed = Boolean.valueOf(authProps.getProperty("isWMIPassed"));
					authProps.setProperty("typeForListeners", "WMI");
				}				
			}else{
				argProps.setProperty("deviceType", "Linux");
				argProps.put("portsMap", portsMap);
				authProps = discUtil.checkCLICredentials(argProps);
				if(authProps.getProperty("isCLIPassed")!= null){
					cliPassed = Boolean.valueOf(authProps.getProperty("isCLIPassed"));
					authProps.setProperty("typeForListeners", "CLI");
				}
				AMLog.logDiscoveryInfo("CLI cred Applied for discID"+discoveryID);
			}		
		}catch(Exception e){
			e.printStackTrace();
		}		
		try{
			// The type given to the VM node for port discovery comes from which check passed: WMI
			// means Windows, anything else Linux.
			String devType = wmiPassed ? "Windows" : "Linux";
			// VMs whose credential check failed are still added and counted, but get no port
			// discovery.
			if(wmiPassed || cliPassed ){
				authProps.setProperty("discoveryID", discoveryID+"");
				authProps.setProperty("id", resourceID+"");
				portDiscoveryProps.put("ipAddress", ipAddress);
				portDiscoveryProps.put("credProps", authProps);
				portDiscoveryProps.put("discInstance", this);
				portDiscoveryProps.put("remoteSchedule", remoteSchdule);
				portDiscoveryProps.put("dcScheduler", performDataCollection);				
				portDiscoveryProps.setProperty("resourceID", resourceID+"");
				portDiscoveryProps.setProperty("discoveryID", String.valueOf(discoveryID));
				portDiscoveryProps.setProperty("credentialListAsString", credentialListAsString);
				authProps.setProperty("ipAddress", ipAddress);
				admUtil.addToADMDiscoveryInfo(authProps);	
				portDiscoveryProps.setProperty("isADDMVMDiscovery", "true");
				vmNode.setUserProperty("type", devType);
				portDiscoveryProps.put("vmNode",vmNode);
				AMLog.logDiscoveryInfo("Start port discovery for VM"+vmMap.get("deviceDisplayName"));
				portsDiscoverySchedule.scheduleTask(new PerformPortDiscovery(portDiscoveryProps), System.currentTimeMillis());				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		AMLog.logDiscoveryInfo("vmMap in Discovery===>>"+vmMap);
	}

	@Override
	public void getAddedESXHost() {
		// Must run before the VMs of this host are reported, because getVMDetails files them under
		// the esxHostName set here.
		Map esxDetMap = vmDisc.getESXHost();		
		esxHostName = (String)esxDetMap.get("esxHostName");
		int esxResId = (Integer)esxDetMap.get("esxResId");
		String isNew = (String)esxDetMap.get("isNewHost");
		int reqReceivedCnt = 0;
		Properties esxProps = new Properties();
		esxProps.setProperty("esxHostName", esxHostName);
		esxProps.setProperty("type","VMWare ESX/ESXi");
		esxProps.setProperty("devName",esxHostName);
		esxProps.setProperty("isNew", isNew);
		insertEsxIntoVMDiscMap(esxProps);		
		// A new host folds the VMs counted so far into addedVMSCount, then resets the per-host
		// counters for the VMs that follow.
		if("true".equalsIgnoreCase(isNew)){
			Properties props = new Properties();
			props.put("discoveryID",discoveryID);
			props.setProperty("ipAddress",esxHostName);
			props.setProperty("deviceName",esxHostName);
			props.put("resourceID", esxResId);			
			props.setProperty("status","Added");
			String imgPath = hostProps.getProperty("VMWare ESX/ESXi");
			props.setProperty("imgPath",imgPath);
			discUtil.insertDiscoveredDevicesInfo(props);
			addedEsxHosts++;
			setNoOfAddedESXHosts(addedEsxHosts);
			addedVMSCount += this.getNoOfAddedDevices();
			this.setNoOfaddedDevices(0);
			this.setTotalDevicesCount(0);
			this.setNoOfRequestsReceived(0);
			// Both branches raise the counter the second virtual wait loop compares with
			// esxHostCount.
			reqReceivedCountForEsx++;
			setReqReceivedCountForEsx(reqReceivedCountForEsx);
			addToLogs("Discovered ESXHost "+esxHostName);
		}else{
			reqReceivedCountForEsx++;
			setReqReceivedCountForEsx(reqReceivedCountForEsx);
			addToLogs(" ESXHost "+esxHostName+" is Already Added");
		}			
		AMLog.logDiscoveryInfo("Discovered ESXHost Map==> "+vmDiscMap);	
	}

	@Override
	public void getEsxHostCount() {
		// Replacing the -1 sentinel releases the first virtual wait loop.
		esxHostCount = vmDisc.getEsxHostCount();
		setESXCount(esxHostCount);	
	}
	
	@Override
	public void getReqReceivedForEsx() {
		// The local variable shadows the field. The value reported by vmDisc replaces the count
		// raised by getAddedESXHost.
		int reqReceivedCountForEsx = vmDisc.getReqReceivedForEsx();
		setReqReceivedCountForEsx(reqReceivedCountForEsx);
		
	}

	@Override
	public void getVMCount() {
		int vmCount = vmDisc.getVMCount();
		// Sets the device total that the progress readers see during a virtual run.
		setTotalDevicesCount(vmCount);		
	}
}
