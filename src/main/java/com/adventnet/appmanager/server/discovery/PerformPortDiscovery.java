/*
 * Discovers applications on one host of a discovery job from its running processes and listening
 * ports, and queues the follow-up work. run takes one of two paths. For SNMP it reads the running
 * processes, reduces them to distinct process types and schedules remote discovery for the
 * selected ones. Otherwise it parses netstat and ps output from credProps into known and unknown
 * listening ports. Known ports become monitors with data collection, or remote discovery when
 * several ports remain, after checkForDuplicateProcesses folds same-type child processes into
 * their parents. Unknown ports go to remote discovery for every selected type, and all tasks go to
 * the two schedulers taken from the constructor's Properties.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.confparser.PreConfMonitorXMLParser;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles one host of one discovery run and is run as a task; all inputs come from
 * the Properties given to the constructor, and all follow-up work is handed to the two schedulers
 * rather than done inline.
 */
public class PerformPortDiscovery implements Runnable {
    String ipAddress = "";
    String credentialListAsString = "";
    /**
     * -1 marks an id that was never set; resourceID is the host's resource, used to look up
     * monitors already on that host, and discoveryID selects the process types and ports the job
     * asked for.
     */
    long resourceID = -1, discoveryID = -1, credentialID = -1;
    boolean isSNMP = false;
    boolean isADDMVMDiscovery = false;
    
    Properties credProps = null, props = null;
    /**
     * remoteSchedule runs PerformRemoteDiscovery tasks and dcScheduler runs PerformDataCollection
     * tasks; dcScheduler is also passed on to remote discovery under the key
     * performDataCollection.
     */
    Scheduler remoteSchedule, dcScheduler;
    /**
     * Both helpers stay null until run creates them, so the public methods below only work once
     * run has started on this instance.
     */
    ADMUtil admUtil = null;
    DiscoveryUtil discUtil = null;
    
    Discovery disc = null;
    PreConfMonitorXMLParser preConfParser = new PreConfMonitorXMLParser();
    HashMap preConfMap = preConfParser.getPreConfMonitorListSupported();
    /**
     * A shared singleton, so the ADM discovery info written in addKnownPortsAsApplications goes to
     * one table for every instance.
     */
    AddToSynchronizedTable syntable = AddToSynchronizedTable.getInstance();
    
    public PerformPortDiscovery(Properties portDiscoveryProps) {
        this.props = portDiscoveryProps;
        // A missing isSNMP key keeps the field default of false, which selects the netstat path in
        // run.
        this.isSNMP = portDiscoveryProps.getProperty("isSNMP") != null ? Boolean.parseBoolean(portDiscoveryProps.getProperty("isSNMP")) : this.isSNMP;
        this.credProps = (Properties) portDiscoveryProps.get("credProps");
        this.ipAddress = portDiscoveryProps.getProperty("ipAddress");
        this.disc = (Discovery) portDiscoveryProps.get("discInstance");
        // resourceID and discoveryID are required: a missing or non-numeric value makes
        // Long.parseLong throw, and the object is never built.
        this.resourceID = Long.parseLong(portDiscoveryProps.getProperty("resourceID"));
        this.discoveryID = Long.parseLong(portDiscoveryProps.getProperty("discoveryID"));
        this.credentialListAsString = portDiscoveryProps.getProperty("credentialListAsString");
        this.remoteSchedule = (Scheduler) portDiscoveryProps.get("remoteSchedule");
        this.dcScheduler = (Scheduler) portDiscoveryProps.get("dcScheduler");
        // Any value other than a case-insensitive "true", including a missing key, leaves ADDM VM
        // handling off.
        this.isADDMVMDiscovery = Boolean.parseBoolean(props.getProperty("isADDMVMDiscovery", "false"));
    }

    public void run() {
        try {
            admUtil = new ADMUtil();
            discUtil = new DiscoveryUtil();
            // On the SNMP path only process types are known, so the ports are left for remote
            // discovery to probe.
            if (isSNMP) {
                Properties snmpProps = new Properties();
                snmpProps.setProperty("ipAddress", ipAddress);
                snmpProps.setProperty("credentialID", String.valueOf(props.getProperty("credentialID")));
                snmpProps.setProperty("port", props.getProperty("snmpPort"));
                snmpProps.setProperty("HOST", props.getProperty("deviceName"));
                // A null result is treated as failed SNMP credentials; nothing is scheduled in
                // that case and only the failure is logged.
                String resultArray[][] = discUtil.getProcessRunningDetails(snmpProps);
                if (resultArray != null) {
                    List<String> processList = new ArrayList<String>();
                    AMLog.logNetstatPsInfo("discoveryID::" + this.discoveryID + " Running Process Details of the SNMP Device(" + ipAddress + ") ::" + resultArray);
                    Vector processVector = discUtil.convert2DArrayToVector(resultArray);
                    JSONObject allProcess = admUtil.getPScmdAsJsonObject(processVector, ADMUtil.PATTERN_SNMP);
                    JSONObject processTypes = admUtil.findAllProcessTypes(allProcess).getJSONObject("ProcessTypes");
                    AMLog.logDiscoveryInfo("PortDiscovery :: SNMP ProcessTypes==>>" + processTypes);
                    // org.json's getNames returns null for an object with no keys, so an empty
                    // ProcessTypes result makes this loop throw and the outer catch ends the run
                    // without scheduling anything.
                    for (String key : JSONObject.getNames(processTypes)) {
                        JSONObject typeObject = processTypes.getJSONObject(key);
                        String processType = typeObject.get("type").toString();
                        if(!processList.contains(processType)){
                            processList.add(processType); // this is added as ArrayList function contains uses equals to check for unique entry
                        }
                    }
                    AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check SNMP cred==> credID "+String.valueOf(props.getProperty("credentialID"))+" passed");
                    AMLog.logDiscoveryInfo("process types for SNMP device:("+ipAddress+") :" + processList);
                    // Example: processes of types A, A and B give processList [A, B]; if the job
                    // selected only B, one remote discovery task is scheduled, for B.
                    getTypeAndStartRemoteDiscoveryForKnownProcessUnknownPort(ipAddress, processList);
                } else {
                	AMLog.logDiscoveryInfo("##DISCOVERY## IPADDRESS:" + ipAddress + " check SNMP cred==> credID "+String.valueOf(props.getProperty("credentialID"))+" failed");
                }
            } else {
	            String netstat = credProps.getProperty("netstat");
	            Vector pscommand = (Vector) credProps.get("pscommand");
	            JSONArray unknownPorts = new JSONArray();
	            // An empty netstat string means no listening ports could be read, so neither known
	            // nor unknown ports are processed.
	            if (!netstat.isEmpty()) {
	                // Maps port numbers to ids of monitors already on this host;
	                // addKnownPortsAsApplications uses it to reuse an existing monitor rather than
	                // add a second one on the same port.
	                Properties hostapplns = admUtil.getAllPorts(resourceID+"");
	                AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+"Ports Of the Host======<><><><><>" + hostapplns);
	                // Pattern 1 is the default parse format for netstat output; a host reached
	                // over WMI uses the WMI pattern instead.
	                int patternNo = 1;
	                if ("true".equals(credProps.getProperty("isWMIPassed"))) {
	                    patternNo = admUtil.getPatternNoForProtocol("WMI");
	                }
	                JSONObject listeningPorts = new JSONObject();
	                try {
	                    listeningPorts = admUtil.getListeningPorts(netstat, patternNo, pscommand);
	                    AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+"Listening ports " + listeningPorts);
	                    // unknownPorts is assigned before the known ports are handled, so a
	                    // failure inside addKnownPortsAsApplications still leaves the unknown
	                    // ports for the step below; if getListeningPorts itself throws,
	                    // unknownPorts stays empty and that step is skipped.
	                    unknownPorts = listeningPorts.getJSONArray("unknownPorts");
	                    JSONObject knownPorts = listeningPorts.getJSONObject("knownPorts");
	                    JSONObject parentChildProcessesMap = listeningPorts.getJSONObject("parentChildProcessesMap");
	                        AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside startApplicationDiscoveryForHost" + unknownPorts);
	                        addKnownPortsAsApplications(knownPorts, hostapplns, ipAddress, parentChildProcessesMap);
	                    
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                
	                try {
	                    if (unknownPorts.length() > 0) {
	                        getTypeAndStartRemoteDiscovery(ipAddress, unknownPorts);
	                    }
	                    
	                } catch (Exception e) {
	                	e.printStackTrace();
	                }
	            }
            } 
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Turns each known listening process into a monitor or a remote discovery task. Per process it
     * skips types the job did not select, puts user-configured ports first, builds the quoted
     * process id list with siblings and children, then either schedules remote discovery for
     * several ports or reuses or adds a monitor for the single port and schedules data collection.
     * A JSONException ends the loop for all remaining processes.
     */
    public void addKnownPortsAsApplications(JSONObject knownPorts, Properties hostapplns , String ipAddress , JSONObject parentChildProcessesMap) {
        
        String processKey = "", processId="", type;
        JSONObject processDetails = null;
        String id = "-1";
        long discoveredAppId = -1;
        type="";
        try {
            AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:Known port details for "+ipAddress+" is " + knownPorts);
            Properties processTypeSelected = discUtil.getPortsForThisDiscoveryID(String.valueOf(discoveryID));
            // Here first check for Duplicate Process and remove
            JSONObject ppidPidMap = checkForDuplicateProcesses(knownPorts,parentChildProcessesMap);
            
            // Iteration starts only after checkForDuplicateProcesses has removed merged child
            // entries, so the key set does not change while it is walked, and merged ports are
            // already in each parent's port array.
            for (Iterator<?> keys = knownPorts.keys(); keys.hasNext();) {
                AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside addKnownPortsAsApplic");
                processKey = (String) keys.next();
                processDetails = knownPorts.getJSONObject(processKey);
                JSONArray port = processDetails.getJSONArray("port");
                type = processDetails.getString("type");
                // processTypeSelected maps each selected type to the user's port list; a type
                // absent from it gets neither a monitor nor a remote discovery task.
                if(!processTypeSelected.containsKey(type)){
                    AMLog.logDiscoveryInfo("PerformPortDiscovery:addKnownPortsAsApplications:discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Disabled - Type "+type +" port "+port);
                    continue;
                }
                String portsGivenByUser = processTypeSelected.getProperty(type);//assuming that if cursor reaches address then this is included by the user
                port= discUtil.givePriorityToUserConfiguredPorts(portsGivenByUser,port);
                type = discUtil.getResourceTypeAsPerReqFormat(type);
                // processId begins as the quoted key of this process; sibling and child ids are
                // appended below after commas so the full set can be stored with the monitor.
                processId = "'" + processKey + "'";
                AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside addKnownPortsAsApplications" + processId+" type:"+type+ " port "+port);
                // here we have to check the existence ppid in the known ports first
                if (ppidPidMap.has(processKey)) {
                    // Being in ppidPidMap means this process is a child, so the children of the
                    // same parent are added to its id list.
                    String ppid = ppidPidMap.getString(processKey);
                    // get all Children Of ppid also
                    if(parentChildProcessesMap.has(ppid)){
                        processId += ","+admUtil.getQueryString(parentChildProcessesMap.getJSONArray(ppid));
                    }
                }
                AMLog.logDiscoveryInfo("DVA :: processId Of siblings"+processId+"");
                // Children come from the raw parent-child map, so they include children whose
                // entries were merged away from knownPorts.
                if(parentChildProcessesMap.has(processKey)){
                    processId += "," + admUtil.getQueryString(parentChildProcessesMap.getJSONArray(processKey));
                }
                AMLog.logDiscoveryInfo("DVA :: processId : All"+processId+"");
                //for appInfo
                Properties extraProcessDetails = new Properties();
                if (processDetails.has("ExtraProcessDetails")) {
                    JSONObject extraProcessDetailsJson = processDetails.getJSONObject("ExtraProcessDetails");
                    for (Iterator<?> psKeys = extraProcessDetailsJson.keys(); psKeys.hasNext();) {
                        String key = (String) psKeys.next();
                        String value = extraProcessDetailsJson.getString(key);
                        extraProcessDetails.put(key, value);

                        // A port given in the extra details replaces the whole port list with that
                        // single value, so such a process always takes the single-port path below.
                        if (key.equalsIgnoreCase("port")) {
                            port = new JSONArray();
                            port.put(value);
                        }
                    }
                }
                AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside addKnownPortsAsApplications ::: Adding a process" + port);
                // processName is required: getString throws JSONException when the key is missing,
                // which ends the loop for all remaining processes.
                processDetails.getString("processName");
                //Add application in APMServer
                //Perform the following steps if there are multiple ports, which means user was asked while adding
                if (port.length() > 1) {
                    Properties props = new Properties();
                    props.setProperty("IPADDRESS", ipAddress);
                    props.put("PORTCOLLECTION" , port);
                    props.put("PROCESSID" , processId);
                    props.setProperty("TYPE" , type);
                    props.setProperty("discoveryID", String.valueOf(discoveryID));
                    props.setProperty("resourceID", resourceID + "");
                    props.put("discInstance", disc);
                    props.setProperty("credentialListAsString", credentialListAsString);
                    props.setProperty("addedTrough", "knownFromNetstat");
                    // continueAfterAppDiscovery is false here, unlike the unknown-port and SNMP
                    // tasks, and PORTCOLLECTION is the merged, user-prioritised port list.
                    props.put("continueAfterAppDiscovery", Boolean.FALSE);
                    props.put("performDataCollection", dcScheduler);
                    props.put("hostAppList", hostapplns);
                    props.put("ExtraProcessDetails", extraProcessDetails);
                    remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
                    continue;// this is so that the further code is not executed . continue continues to next iteration
                }
                // An empty port array makes getString(0) throw JSONException, ending the loop for
                // all remaining processes.
                String portNumber = port.getString(0);
                
                //Now that all validations are done, begin monitor creation, and then perform data collection for that
                
                id = hostapplns.getProperty(portNumber);
                //if id is null, then the reources doesn't exist i.e it is newly discovered..
                if(id==null){
                    // The flag always goes into the details handed to addMonitorToAPM, while
                    // vmNode is passed through only for ADDM VM discovery.
                    extraProcessDetails.setProperty("isADDMVMDiscovery", isADDMVMDiscovery+"");
                    if(isADDMVMDiscovery) {
                        extraProcessDetails.put("vmNode", this.props.get("vmNode"));
                    }
                    Properties resProps = discUtil.addMonitorToAPM(ipAddress, portNumber, type,extraProcessDetails);
                    
                    // A missing or non-numeric resourceID here throws NumberFormatException, which
                    // this method does not catch, so it reaches the catch in run and skips the
                    // remaining processes.
                    discoveredAppId = Long.parseLong(resProps.getProperty("resourceID"));
                    Properties addServicesInfo=new Properties();
                    addServicesInfo.setProperty("SERVICENAME", type);
                    addServicesInfo.setProperty("SERVICE_RESID", discoveredAppId+"");
                    addServicesInfo.setProperty("ipAddress", ipAddress);
                    addServicesInfo.setProperty("discoveryID", discoveryID+"");
                    disc.addServiceDetailsInDB(addServicesInfo);
                    disc.addValuesTonameVsResID(ipAddress+"_"+portNumber, discoveredAppId);
                    disc.addToLogs(FormatUtil.getString("am.webclient.discovery.devadded.withname.msg", new String[] {type , ipAddress , portNumber}));
                    AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" +this.props.getProperty("discoveryID") +" IPADDRESS:" + ipAddress + " TYPE:" + type + " PORT: " + portNumber + " ApplicationID:" + discoveredAppId);
                }else{
                    discoveredAppId = Long.parseLong(id);
                    AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:" +this.props.getProperty("discoveryID") +" IPADDRESS:" + ipAddress + " TYPE:" + type + " PORT: " + portNumber +" Existing ApplicationID:" + discoveredAppId);
                }
                
                // Reached for both new and existing monitors, so data collection is scheduled for
                // a monitor that already existed as well.
                if (discoveredAppId != -1 ) {
                    try {
                        // A failure here is only printed and does not stop data collection from
                        // being scheduled.
                        syntable.updateADMDiscoveryInfo(ipAddress, port.getInt(0), discoveredAppId, type, processId, discoveryID);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    // Each process gets its own copy of this.props, so keys added here do not
                    // carry over to later iterations.
                    Properties dcProps = new Properties();
                    // Order matters: job properties go in first, then TYPE, PORT and IPADDRESS,
                    // then the extra process details, so a key of the same name in the extra
                    // details overrides the earlier values; credProps copied with the job
                    // properties is dropped after the merge.
                    dcProps.putAll(this.props);
                    dcProps.setProperty("TYPE", type);
                    dcProps.setProperty("PORT", portNumber);
                    dcProps.setProperty("IPADDRESS", ipAddress);
                    dcProps.putAll(extraProcessDetails);
                    dcProps.remove("credProps");
                    dcProps.setProperty("monitorResourceId", String.valueOf(discoveredAppId));
                    Properties dcPropsForAppln = discUtil.getDcPropsForApplications(dcProps, credentialListAsString);
                    AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Calling PerformDataCollection [knownPorts]: dcPropsForAppln ::");
                        dcScheduler.scheduleTask(new PerformDataCollection(dcPropsForAppln), System.currentTimeMillis());
                }
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
    }

    /**
     * Folds child processes of the same type into their parent and records each child's parent.
     * Example: knownPorts {100: type X, ports [8080]; 101: type X, ports [8443]} with
     * parentChildProcessesMap {100: [101, 102]} leaves 100 with ports [8080, 8443], drops 101 and
     * returns {101: 100, 102: 100}. The merge edits knownPorts in place through the parent's port
     * array, and on any exception the map built so far is returned.
     */
    private JSONObject checkForDuplicateProcesses(JSONObject knownPorts , JSONObject parentChildProcessesMap) {
    	
        JSONObject ppidPidMap = new JSONObject();
        Iterator keys  = parentChildProcessesMap.keys();
        try{
            while(keys.hasNext()){
                String parentId = (String) keys.next();
                if(knownPorts.has(parentId)){
                    JSONObject parentDetails = knownPorts.getJSONObject(parentId);
                    String parentType = parentDetails.getString("type");
                    JSONArray parentPorts = parentDetails.getJSONArray("port");
                    JSONArray childIds = parentChildProcessesMap.getJSONArray(parentId);
                    for(int i=0;i<childIds.length();i++){
                        String eachChild = childIds.getString(i);
                        ppidPidMap.put(eachChild, parentId);
                        if(knownPorts.has(eachChild)){
                            JSONObject childDetails = knownPorts.getJSONObject(eachChild);
                            // Children of a different type stay in knownPorts as their own
                            // entries, though their parent is still recorded.
                            if(parentType.equals(childDetails.getString("type"))){
                                JSONArray ports = childDetails.getJSONArray("port");
                                for(int j=0;j<ports.length();j++) {
                                    parentPorts.put(ports.getString(j));
                                }
                                knownPorts.remove(eachChild);
                            }
                        }
                    }
                }else{
                    // A parent with no known port still links its children to it, so those
                    // children are later grouped as siblings.
                    JSONArray childIds = parentChildProcessesMap.getJSONArray(parentId);
                    for(int i=0;i<childIds.length();i++){
                        String eachChild = childIds.getString(i);
                        ppidPidMap.put(eachChild, parentId);
                    }
                }
            }
            AMLog.logDiscoveryInfo("DVA :: checkForDuplicateProcesses..Known ports"+knownPorts+" ppidPidMap ::"+ppidPidMap);
        } catch (Exception ex ) {
            ex.printStackTrace();
        }
        return ppidPidMap;
    }
    
    /**
     * Schedules one remote discovery task per process type the job selected, each probing that
     * type's configured ports and carrying every unknown port as PORTSTOADD. Example: a stored
     * value 8080,8443 is wrapped in brackets and parsed to [8080,8443]. A value that fails to
     * parse skips only that type.
     */
    public void getTypeAndStartRemoteDiscovery(String ip, JSONArray ports) {
        Properties portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(discoveryID));
        Properties hostapplns = admUtil.getAllPorts(resourceID + "");
        AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" Inside getTypeAndStartRemoteDiscovery :: ports::"+ports);
        for (Enumeration e = portDetails.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String val = portDetails.getProperty(key);
            try {
                JSONArray portList = new JSONArray("[" + val + "]");
                AMLog.logDiscoveryInfo("discoveryId :"+discoveryID+" ipAddress :"+ipAddress+" PORTLIST ==========<><>><><><><<><><>>" + portList);
                String type = discUtil.getResourceTypeAsPerReqFormat(key);
                Properties props = new Properties();
                props.setProperty("IPADDRESS", ip);
                props.put("PORTCOLLECTION", portList);
                props.setProperty("TYPE", type);
                props.put("PORTSTOADD", ports);
                props.put("continueAfterAppDiscovery", Boolean.TRUE);
                props.setProperty("discoveryID", String.valueOf(discoveryID));
                props.setProperty("resourceID", resourceID + "");
                props.put("discInstance", disc);
                props.setProperty("credentialListAsString", credentialListAsString);
                props.setProperty("addedTrough", "UnknownFromNetstat");
                props.put("performDataCollection", dcScheduler);
                props.put("hostAppList", hostapplns);
                // Tasks start at the current time; each gets its own Properties, but all share the
                // same ports array and hostapplns objects.
                remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Schedules remote discovery only for process types both running on the SNMP device and
     * selected for the job, using the configured ports as PORTCOLLECTION and no PORTSTOADD. An
     * exception for one type stops the ones after it.
     */
    public void getTypeAndStartRemoteDiscoveryForKnownProcessUnknownPort(String ipAddress, List<String> processList) {
        Properties portDetails = discUtil.getPortsForThisDiscoveryID(String.valueOf(discoveryID));
        Properties hostapplns = admUtil.getAllPorts(resourceID + "");
        String type = "";
        try {
            for (int i = 0; i < processList.size(); i++) {
                String processName = processList.get(i);
                
                if (portDetails.containsKey(processName)) {
                    String ports = portDetails.getProperty(processName);
                    // Same bracket wrapping as the netstat path: a stored list such as 161,8080
                    // becomes a JSON array of those ports.
                    JSONArray portsJsonArray = new JSONArray("[" + ports + "]");
                    type = discUtil.getResourceTypeAsPerReqFormat(processName);
                    Properties props = new Properties();
                    props.setProperty("IPADDRESS", ipAddress);
                    props.put("PORTCOLLECTION", portsJsonArray);
                    props.setProperty("TYPE", type);
                    props.put("discInstance", disc);
                    props.setProperty("discoveryID", String.valueOf(discoveryID));
                    props.setProperty("credentialListAsString", credentialListAsString);
                    props.setProperty("resourceID", resourceID + "");
                    props.put("performDataCollection", dcScheduler);
                    props.setProperty("addedTrough", "SNMPCred");
                    props.put("continueAfterAppDiscovery", Boolean.TRUE);
                    props.put("hostAppList", hostapplns);
                    remoteSchedule.scheduleTask(new PerformRemoteDiscovery(props), System.currentTimeMillis());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
