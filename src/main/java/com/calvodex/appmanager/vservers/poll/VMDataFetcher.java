/*
 * Runs process, Windows service and event log collection for one host resource, and can mark that
 * host's process and service monitors as down. The constructor resolves the collection API, loads
 * the host's HostDetails by resource name and reads its MODE from AM_HOSTINFO; the fetch methods
 * reuse those fields. fetchProcessData turns the host's OS type into commands, runs them through
 * the OS's protocol class and hands the output to HostResourceMonitor. fetchServiceData and
 * fetchEventLogData return early unless the host is in WMI mode. handlePerformancePollingConfig
 * uses only its arguments and global config flags.
 */
package com.calvodex.appmanager.vservers.poll;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.eventlog.util.EventLogUtil;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class VMDataFetcher {

    private String resourceID = null;
    private String resourceName = null;
    private ApplnDataCollectionAPI api = null;
    /**
     * One monitor per instance, shared by the fetch methods for command lookup, configured
     * processes and services, and running-status checks.
     */
    private HostResourceMonitor hostresource=new HostResourceMonitor();
    /**
     * Stays null when the collection API has no HOST data for the resource name; each fetch method
     * checks this and returns early.
     */
    private HostDetails host ;
    private String mode;
    /**
     * True only when the MODE column equals WMI, ignoring case; a missing AM_HOSTINFO row leaves
     * it false and mode null.
     */
    private boolean isWMIMode = false;

    public VMDataFetcher(String resID,String resName) throws Exception {
        this.resourceID = resID;
        this.resourceName = resName;
        initialize();
    }

    private void initialize()throws RemoteException, SQLException{
        api = getApplnAPI();
        // The exception is thrown only when all three values are null.
        if(resourceID==null && resourceName == null && api == null){
            throw new IllegalArgumentException();
        }

        // The host is looked up by resource name, while the MODE query below uses the resource ID.
        host =(HostDetails)api.getCollectData(resourceName,"HOST");

        ResultSet rs=null;
        String modeQuery = "select MODE  from AM_HOSTINFO where RESOURCEID="+resourceID;
        try{
            rs = AMConnectionPool.executeQueryStmt(modeQuery);
            // Only the first row is read.
            if(rs.next()) {
                mode= rs.getString(1);
                if("WMI".equalsIgnoreCase(mode)) {
                    isWMIMode= true;
                }
            }
        }
        catch(SQLException e) {
            // Rethrown so the constructor fails; the finally block still closes the statement.
            throw e;
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }

    }

    public ApplnDataCollectionAPI getApplnAPI(){
        return (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
    }

    public void fetchProcessData()
	{
		AMLog.debug("[VMDataFetcher] inside fetchProcessDate()");

        if(host == null) {
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] Host cannot be null. Process details cannot be retrieved.");
            return;
        }

        Properties hostProps = host.getProperties();
        String osType = hostProps.getProperty("resourceType");
        // CLI properties are set before the AM host info is merged, so any matching keys from
        // DBUtil.getAMHostInfo overwrite initialCommand, maxSessions or HOST, because putAll
        // replaces existing keys.
        setCliProperties(hostProps);
        AMLog.debug("[VMDataFetcher : fetchProcessDate()] Property details after setting cli properties :" + hostProps.toString());

		Properties amHostProps	= DBUtil.getAMHostInfo(resourceID);
		if(amHostProps != null) {
			hostProps.putAll(amHostProps);
		}
        Vector<String> categoryVector = new Vector<String>();
        categoryVector.add("Process");
        Properties catIdVsCmd = hostresource.getCatIdVsCmdForThisHost(osType, categoryVector);
        Properties cmdVsCatId = new Properties();

        // Inverts category ID to command; if two categories share one command, the one enumerated
        // last wins.
        if(catIdVsCmd!= null){
            Enumeration<Object> en = catIdVsCmd.keys();
            while(en.hasMoreElements()){
                String catId = (String) en.nextElement();
                cmdVsCatId.setProperty(catIdVsCmd.getProperty(catId),catId);
            }
        }

        // Each distinct command gets one empty Vector keyed by the command text, so duplicate
        // commands collapse into a single entry.
        Hashtable<String,Vector> cmdVsOutputVec = new Hashtable<String,Vector>();
        String processcmd="";
        if(catIdVsCmd != null) {
            Enumeration<Object> en = catIdVsCmd.elements();
            while(en.hasMoreElements()){
                String cmd = (String) en.nextElement();
                cmdVsOutputVec.put(cmd,new Vector());
            }
            // processcmd stays "" when no commands were found, and becomes null when there is no
            // "Process" key.
            processcmd = catIdVsCmd.getProperty("Process");
        }

        AMLog.debug("[VMDataFetcher : fetchProcessDate()] cmdVsOutputVec ====>" + cmdVsOutputVec);
        PerformDataCollectionIfc pdcifc = HostResourceUtil.getInstance().getProtocolClass(osType);
        // Without a protocol class the failure is only logged; no process status is updated.
        if(pdcifc == null) {
            String dcErrors = "Protocol Class For this Object "+osType+" is null. Cannot proceed datacollection.";
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] Error while collecting Proess for the host =====>" + dcErrors);
        }
        else {
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] hostProps ====>" + hostProps);
            Hashtable outputs = pdcifc.doAndGetResult(hostProps,cmdVsOutputVec);

            AMLog.debug("[VMDataFetcher : fetchProcessDate()]  : The output for host :"+resourceName+" is =====>"+outputs);
            Vector processVector = new Vector();
            Vector processVectorClone = null;
            AMLog.debug("[VMDataFetcher : fetchProcessDate()] The process command for host : "+resourceName+" is "+processcmd);

            if(processcmd != null){
                processVector = (Vector)(outputs.get(processcmd));
                if(processVector != null) {
                    // Vector.clone is shallow, so the check gets a new list holding the same
                    // element objects, not the vector stored in outputs.
                    processVectorClone = (Vector)(processVector.clone());
                }
            }
            Vector configuredprocesses = hostresource.getConfiguredProcessForHost(resourceID);
            // Integer.parseInt throws NumberFormatException for a non-numeric resource ID, and
            // nothing in this method catches it.
            hostresource.checkProcessIsRunning(configuredprocesses,processVectorClone,System.currentTimeMillis(),Integer.parseInt(resourceID),host.getPollInterval(),-1L);
        }
	}

    public void fetchServiceData(){
		AMLog.debug("[VMDataFetcher] inside fetchServiceData()");

        if(host == null) {
            AMLog.debug("[VMDataFetcher : fetchServiceData()] Host cannot be null. Service details cannot be retrieved.");
            return;
        }
        if(!isWMIMode) {
			AMLog.debug("[VMDataFetcher : fetchServiceData()] Service details cannot be retrieved for Host not in WMI mode.");
            return;
        }
        long dcStartTime = System.currentTimeMillis();

        Properties hostProps = null;
        hostProps = host.getProperties();
        String osType = hostProps.getProperty("resourceType");

        // Adds the poll interval times 1000, treating it as seconds: a start of 1,000,000 ms with
        // a 300 s interval gives 1,300,000 ms. The value is passed to Constants.updateErrors
        // below.
        long nextpoll = dcStartTime + (host.getPollInterval()*1000);
        AMLog.debug("[VMDataFetcher : fetchServiceData()] next poll interval is at :"+new Date(nextpoll).toString());

        Vector configuredservices = hostresource.getConfiguredServicesForHost(resourceID);

        int noOfConfServices = configuredservices.size();

        Vector servicesToBeRemoved = new Vector();
        AMLog.debug("[VMDataFetcher : fetchServiceData()] configuredservices=" + configuredservices + ", size === " + noOfConfServices);

		// With no configured services, nothing else runs, not even the fetch of running services.
		if(noOfConfServices > 0)
		{
            for(int i=0; i<noOfConfServices; i++)
            {
                Vector tempVec =(Vector) configuredservices.get(i);
                // The first element of each configured-service entry is read as that service's
                // resource ID.
                String serviceResId = tempVec.get(0).toString();
                boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(serviceResId);
                AMLog.debug("[VMDataFetcher : fetchServiceData()] Maintenance Status of service with ResourceID :"+serviceResId+"is :"+isServiceUnderMaintenance);
                if(isServiceUnderMaintenance)
                {
                    // collected here and removed after the loop so indices stay valid
                    servicesToBeRemoved.add(configuredservices.get(i));
                }
            }
            if(servicesToBeRemoved.size()>0)
            {
                AMLog.debug("[VMDataFetcher : fetchServiceData()] servicesToBeRemoved: " + servicesToBeRemoved);
                // removeAll matches by equals, so every entry equal to a removed one is also
                // dropped.
                configuredservices.removeAll(servicesToBeRemoved);
            }

            boolean isServicesRunning=true;

            Vector serviesrunning = hostresource.getAllServicesInHost(host,false);
            AMLog.debug("[VMDataFetcher : fetchServiceData()]  List of Services running for the resource id : "+resourceID+" is ===>"+serviesrunning);

            try
            {
                // A one-entry result may be a status message instead of a service row. If its
                // first field starts with "Error #", the error goes to a threshold, RCA on the
                // Health attribute, the host error message and the errors table. The service check
                // is then skipped. Other text that is not "Data Collection Successful" also skips
                // the check, unless the inner vector has exactly 3 elements.
                if(serviesrunning.size()  == 1)
                {
                    Vector v = (Vector) serviesrunning.get(0);
                    String err = (String)v.get(0);
                    if(err.startsWith("Error #"))
                    {
                        isServicesRunning=false;
                        AMThresholdApplier apply = new AMThresholdApplier();
                        apply.applyThreshold(Integer.parseInt(resourceID), 721, 1L, dcStartTime, err+"<br>");
                        AMRCAnalyser analyser = new AMRCAnalyser();
        				analyser.applyRCA(Integer.parseInt(resourceID), hostresource.getAttributeId("Health",osType), dcStartTime);
                        hostresource.updateErrorMsg(err, host);
                        Constants.updateErrors(Integer.parseInt(resourceID), "error", err , dcStartTime, nextpoll, -1, dcStartTime);
                    }
                    else if(!(err.equalsIgnoreCase("Data Collection Successful"))
                            && v.size() != 3)
                    {
                        isServicesRunning=false;
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            if(isServicesRunning)
            {
                // Gets the configured list with under-maintenance services already removed.
                hostresource.checkServicesIsRunning(Integer.parseInt(resourceID),configuredservices,serviesrunning,dcStartTime);
            }
        }
    }

    public void fetchEventLogData()
	{
		AMLog.debug( "[VMDataFetcher] inside fetchEventLogData()");
		ResultSet rs = null;
		boolean fetchEvent=false;

        // The status is read before the host and WMI checks, so this query runs even when the
        // method returns early. Only status 1 enables fetching; a missing row or an SQLException
        // leaves it disabled.
        String statusQuery = "SELECT STATUS FROM AM_HOSTEVENTLOGSTATUS WHERE RESOURCEID='"+resourceID+"'";

        try{
            rs = AMConnectionPool.executeQueryStmt(statusQuery);
            if(rs.next()){
                int status=rs.getInt(1);
                if(status==1) {
					fetchEvent=true;
				}
			 }
		}
		catch(SQLException sqe){
         sqe.printStackTrace();
			}
        finally{
            AMConnectionPool.closeStatement(rs);
        }

        if(host == null) {
            AMLog.debug("[VMDataFetcher : fetchEventLogData()] Host cannot be null. Service details cannot be retrieved.");
            return;
        }

        if(!isWMIMode) {
			AMLog.debug("[VMDataFetcher : fetchEventLogData()] Event Log details cannot be retrieved for Host not in WMI mode.");
            return;
        }
        if(!fetchEvent) {
			AMLog.debug("[VMDataFetcher : fetchEventLogData()] Status of fetching event log data is disabled.");
            return;
        }
        long dcStartTime = System.currentTimeMillis();
        Properties hostProps = null;
        hostProps = host.getProperties();
        // A fixed 300-second window is passed to getEventsAsList, whatever the host's poll
        // interval.
        long intervalinsec=300;
        String osType = hostProps.getProperty("resourceType");
        setCliProperties(hostProps);
        EventLogUtil eventLogUtil = new EventLogUtil();
        try {
            // Index 0 holds the mapped rules and index 1 the per-rule counts. Events are fetched
            // only when the count map is non-empty.
            ArrayList matchedruleprops = AMAttributesCache.getMatchedRulesNew(Integer.parseInt(resourceID),osType);
            HashMap<String,Integer> matchrulecounts = (HashMap<String,Integer>) matchedruleprops.get(1);
            HashMap<String,ArrayList> mappedRules = (HashMap<String,ArrayList>) matchedruleprops.get(0);
            if(matchrulecounts.size() > 0){
                List eventlist = eventLogUtil.getEventsAsList(hostProps,intervalinsec,mappedRules);
                // A null or empty event list skips matching and logs nothing.
                if(eventlist != null && eventlist.size() > 0)
                {
                    eventLogUtil.matchEventLogs(eventlist,matchedruleprops,Integer.parseInt(resourceID),dcStartTime,osType);
                    AMLog.debug("[VMDataFetcher : fetchEventLogData()] Events from Eventlog for the Host "+resourceName+" took "+(System.currentTimeMillis()-dcStartTime)+" Milli Seconds and no. of events are "+eventlist.size());
                }
            }
            else
            {
                 // This message is logged whenever the count map is empty.
                 AMLog.debug("[VMDataFetcher : fetchEventLogData()] Events from Eventlog for the Host "+resourceName+" took "+(System.currentTimeMillis()-dcStartTime)+" Milli Seconds and some problem in getting Events");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the OS type's initial command and max sessions only when HostResourceUtil returns them.
     * It always sets HOST to the host's resource name, replacing any existing value. It
     * dereferences host, so callers must have checked it for null.
     */
    private void setCliProperties(Properties hostProps)
	{
		String osType = hostProps.getProperty("resourceType");
		String initCmd = HostResourceUtil.getInstance().getInitialCommand(osType);
		if(initCmd!=null)
		{
			hostProps.setProperty("initialCommand", initCmd);
		}
		String maxSessions = HostResourceUtil.getInstance().getMaxSessions(osType);
		if(maxSessions!=null)
		{
			hostProps.setProperty("maxSessions", maxSessions);
		}
		hostProps.setProperty("HOST", host.getResourceName());
	}

    /**
     * One timestamp is used for both mark-down calls. Each flag is checked on its own and must
     * equal "true", ignoring case. An exception in the process step skips the Windows service
     * step.
     */
    public void handlePerformancePollingConfig(int resourceid,String resourceName)
	{
		long dcStartTime = System.currentTimeMillis();
		try
		{
			String configValue=DBUtil.getGlobalConfigValue("am.show.process.down.if.server.down");
			if(configValue!=null && configValue.equalsIgnoreCase("true"))
			{
				HostUtil.markAllProcessMonitorsAsDown(resourceid, resourceName, dcStartTime);
			}
			configValue=DBUtil.getGlobalConfigValue("am.show.windows.service.down.if.server.down");
			if(configValue!=null && configValue.equalsIgnoreCase("true"))
			{
				HostUtil.markAllWinServiceMonitorsAsDown(resourceid, resourceName, dcStartTime);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
}
