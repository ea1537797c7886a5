/*
 * Runs one scheduled data-collection pass for a single monitored resource and then queues itself
 * again on a named scheduler. run() first builds an argument map from database rows chosen by
 * monitor type, then checks in order whether collection is disabled for the type, under
 * maintenance, or unmanaged. If none applies, it hands the map to a type-specific collector. The
 * next run time lives in the instance fields datacollectiontime, dcTime and scheduleDC; run() sets
 * them and reSchedule() reads them, so reSchedule depends on run() having set scheduleDC first. At
 * the end of each pass the elapsed time is reported to, or removed from, the AMDiagnoseUtil timing
 * cache, and the worker thread's name is restored.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfDataCollector;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMFileDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMMonitorInf;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.AMWMIPerfDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.elasticSearch.ElasticSearchClusterDataCollector;
import com.adventnet.appmanager.server.framework.spark.ApacheSparkMasterDatacollector;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.vservers.vmware.VMWareEventMonitor;
import com.calvodex.appmanager.xen.xenserver.util.XenServerDBUtil;
import com.calvodex.eum.openstack.datacollection.OpenStackEUMDataCollector;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runnable task bound to one resource id, name and type. The scheduler calls run() on this same
 * instance every time, so fields such as datacollectiontime, dcTime and scheduleDC carry over from
 * one pass to the next.
 */
public class AM_KeyValueDataCollector implements Runnable{
    private String resourceid=null;
    private String resourcename=null;
    protected Scheduler schedular=null;
    private String type=null;
    /**
     * Empty by default. run() compares it to "Script Monitor" to route a custom type through
     * script collection and to look up its availability id.
     */
    private String baseType="";
    /**
     * Passed to script collectors as the string "baseid". It stays -1 when one of the shorter
     * constructors is used.
     */
    private int baseid=-1;
    /**
     * Attribute-id properties passed to script collectors under "attids_prop". They are null when
     * the first constructor is used.
     */
    private Properties p=null;
    private String dcclass="";
    /**
     * "YES" selects ConfDataCollector (except for QueryMonitor) and makes getScriptInput load the
     * arguments as Properties instead of a raw string.
     */
    private String amcreated="NO";
    private String dctype="";
    /**
     * Defaults to 1. Together with discovery support for the type, a value of 1 makes
     * getScriptInput set the "discovery" argument to "true". It is also passed on as "dcstarted".
     */
    private int dcStarted = 1;
    /**
     * Next run time in epoch milliseconds. Each instance keeps its own value.
     */
    private long datacollectiontime=0;
    /**
     * Start time of the current script pass. In fixed-interval mode it is moved forward by one
     * polling interval and then used as the exact next run time.
     */
    private long dcTime = 0;
    /**
     * When false, run() neither collects nor reschedules, so the task drops out of the scheduler
     * after its current slot.
     */
    private boolean enabled = true;
    /**
     * Commons-logging logger for the category "DataCollection.script". In this class it only
     * writes the "Executing" info line.
     */
    private static Log log= LogFactory.getLog("DataCollection.script");
    /**
     * Checked by reSchedule only. When false, run() still collects once but the task is not queued
     * again through reSchedule.
     */
    private boolean active=true;
    /**
     * Looked up once in the constructor and never refreshed. When true, the normal collection path
     * skips rescheduling in its finally block.
     */
    private boolean isAgentMon = false;
    /**
     * Set from AM_EUM_PARENTCHILD_MAPPING at construction. When true, dcclass is replaced by
     * eumParentDc and the pass removes, rather than records, its timing cache entry.
     */
    public boolean isEUMParent = false;
    /**
     * Set during a script pass when fixed-interval timing applies. It tells reSchedule to keep
     * datacollectiontime as it is and schedule at dcTime instead.
     */
    private boolean scheduleDC = false;
    /**
     * Collector class name assigned to dcclass for EUM parent resources. It is a public, non-final
     * static field.
     */
    public static String eumParentDc = "com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector";

    /**
     * Shortest form: baseType stays "", baseid -1, p null and amcreated "NO". Two database lookups
     * run during construction (agent mapping and EUM parent mapping), so building an instance
     * requires database access.
     */
    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type)
    {
        this.resourceid=resourceid;
        this.resourcename=resourcename;
        this.type=type;
        this.isAgentMon = getAgentMon(resourceid);
        // The EUM parent check runs after any dcclass has been stored, so a parent resource always
        // ends up with eumParentDc.
        isEUMParent = isEUMParent(resourceid);
        if(isEUMParent){
            this.dcclass = eumParentDc;
        }
    }
    
    /**
     * Adds base type, base id and attribute properties. amcreated stays "NO" and dcclass stays ""
     * unless the resource is an EUM parent.
     */
    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type,String baseType,int baseid,Properties p)
    {
        this.resourceid=resourceid;
        this.resourcename=resourcename;
        this.type=type;
        this.baseType=baseType;
        this.baseid=baseid;
        this.p=p;
        this.isAgentMon = getAgentMon(resourceid);
        isEUMParent = isEUMParent(resourceid);
        if(isEUMParent){
            this.dcclass = eumParentDc;
        }
    }
    
    /**
     * Full form used for script-style monitors. dcclass is stored first and then replaced below if
     * the resource is an EUM parent.
     */
    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type,String baseType,int baseid,Properties p,String amcreated,String dcclass,String dctype)
    {
        this.resourceid=resourceid;
        this.resourcename=resourcename;
        this.type=type;
        this.baseType=baseType;
        this.baseid=baseid;
        this.p=p;
        this.amcreated=amcreated;
        this.dcclass=dcclass;
        this.dctype=dctype;
        this.isAgentMon = getAgentMon(resourceid);
        isEUMParent = isEUMParent(resourceid);
        if(isEUMParent){
            this.dcclass = eumParentDc;
        }
    }

    /**
     * Same as the previous constructor plus an initial dcStarted. The other constructors leave
     * dcStarted at 1.
     */
    public AM_KeyValueDataCollector(String resourceid,String resourcename,String type,String baseType,int baseid,Properties p,String amcreated,String dcclass,String dctype,int dcStarted)
    {
        this.resourceid=resourceid;
        this.resourcename=resourcename;
        this.type=type;
        this.baseType=baseType;
        this.baseid=baseid;
        this.p=p;
        this.amcreated=amcreated;
        this.dcclass=dcclass;
        this.dctype=dctype;
        this.isAgentMon = getAgentMon(resourceid);
        isEUMParent = isEUMParent(resourceid);
        if(isEUMParent){
            this.dcclass = eumParentDc;
        }
        this.dcStarted=dcStarted;
    }

    public static void setSchedular(Scheduler tmpscheduler) {
    }
    
    /**
     * Performs one pass: build arguments, check the disable, maintenance and unmanaged conditions,
     * collect, then requeue. Every exception is printed and swallowed, so the scheduler never sees
     * a failure from this method.
     */
    public void run()
    {
        try {
			// Tags the thread name with the resource id and current time only if it has no '#'
			// yet. For example, "Worker-3" becomes "Worker-3#10000123#" followed by the time. Both
			// restore steps later cut the name at the first '#'.
			if(Thread.currentThread().getName().indexOf("#") == -1) {
				Thread.currentThread().setName(Thread.currentThread().getName() + '#' + resourceid + '#' + Calendar.getInstance().getTime());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
        // A disabled task returns without collecting or rescheduling, and nothing is written to
        // the timing cache.
        if(isEnabled()){
            // Becomes true for maintenance, unmanaged and EUM parent passes. The outer finally
            // block then removes the resource's timing entry instead of recording a duration.
            boolean removeDcTimeCache = false;
            // Start of the pass, used by the outer finally block to compute the elapsed
            // milliseconds.
            long collectionTime = System.currentTimeMillis();
            try
            {
                // Defaults to 2200 and is replaced for each type below. Its only use is the
                // maintenance check.
                int availabilityID = 2200;
                 HashMap arguement=new HashMap();
                Hashtable wmiargument = null;
                Hashtable vcenterArguments = null;
                Hashtable poolArguments = null;
                Hashtable viewArguments=null;
                 // Any exception while building arguments is printed, and the pass continues with
                 // whatever map was built, which may be empty.
                 try
                 {
                     // For "Generic WMI", the nested tables from getWMIInput are copied into the
                     // flat map. Here pollinterval is a String.
                     if(type.equals("Generic WMI"))
                     {
                         // generic WMI update the input from database
                         wmiargument = getWMIInput();
                         Hashtable wmidata = (Hashtable)wmiargument.get("wmidata");
                         Properties hostuserdetails = (Properties)wmiargument.get("hostuserdetails");
                         // KeyValue Based WMI Monitoring
                         arguement.put("hostuserdetails",hostuserdetails);
                         arguement.put("wmidata",wmidata);
                         arguement.put("resourceid",resourceid);
                         arguement.put("pollinterval",(String)wmiargument.get("pollinterval"));
                         availabilityID = 7101;
                     }
                     
                    else if(type.equals("file")||type.equals("directory"))
                    {
                        arguement=getFileInput();
                        if(type.equals("file"))
                        	availabilityID = 6008;
                        if(type.equals("directory"))
                        	availabilityID = 6000;
                    }
                    else if("vcenter".equals(type))
                    {
                        vcenterArguments = getVCenterInput();
                        if(vcenterArguments.get("HOSTNAME") != null)
                        {
                            arguement.put("HOSTNAME", (String)vcenterArguments.get("HOSTNAME"));
                            arguement.put("PORT", (Integer)vcenterArguments.get("PORT"));
                            arguement.put("USERNAME", (String)vcenterArguments.get("USERNAME"));
                            arguement.put("PASSWORD", (String)vcenterArguments.get("PASSWORD"));
                            arguement.put("pollinterval", (Integer)vcenterArguments.get("POLLINGINTERVAL"));
                            arguement.put("VERSION", (String)vcenterArguments.get("VERSION"));
                            // The null check comes before the Integer comparison so that a missing
                            // value gives false instead of an unboxing exception. Only a stored 1
                            // gives true.
                            if(vcenterArguments.get("HOSTDCVIAVC") != null && (Integer)vcenterArguments.get("HOSTDCVIAVC") ==1)
                            {
                              arguement.put("isHostDCviaVC", true);
                            }
                            else
                            {
                              arguement.put("isHostDCviaVC", false);
                            }
                            arguement.put("discoverAndMonitorVM", (Integer)vcenterArguments.get("DISCOVERVM"));
                        }
                        availabilityID = 17;
                    }
                    else if("ResourcePool".equals(type))
                    {
                        // Only the polling interval is needed here. Its Java type comes from
                        // XenServerDBUtil, so later code reads it through String.valueOf.
                        arguement.put("pollinterval", XenServerDBUtil.getPollIntervalForResourcePool(resourceid));
                        availabilityID = 15601;
                    }
                    else if("vmwareview".equals(type))
                    {
                    	// Same pattern as the vcenter type, but the copied keys use mixed-case
                    	// names such as "HostName" and "UserName".
                    	viewArguments= getVMwareViewInput();
                        if(viewArguments.get("HOSTNAME")!= null)
                        {
                            arguement.put("HostName",(String)viewArguments.get("HOSTNAME"));
                            arguement.put("UserName",(String)viewArguments.get("USERNAME"));
                            arguement.put("Password",(String)viewArguments.get("PASSWORD"));
                            arguement.put("pollinterval",(Integer)viewArguments.get("POLLINGINTERVAL"));
                        }
                        availabilityID = 17;
                    }
                    else
                    {
                         // Every other type is treated as script-style and reads AM_ScriptArgs
                         // through getScriptInput.
                         arguement=getScriptInput();
                         // Custom types built on Script Monitor take their availability id from
                         // AMAttributesCache, parsed as an int. QENGINE is then forced to 4300
                         // whatever the base type.
                         if(baseType!=null && !baseType.equals("") && baseType.equals("Script Monitor"))
                        	 availabilityID = Integer.parseInt(AMAttributesCache.getAvailabilityId(type));
                         if(type.equals("QENGINE") ) {
                        	 availabilityID=4300;
                         }
                     }
                     
                     
                    log.info("Executing "+type+" data collection for resourceid "+resourceid);
                    
                  }
                  catch(Exception ex)
                    {
                      ex.printStackTrace();
                    }
                    // Types configured with DisableDataCollection=YES return here without
                    // rescheduling. The outer finally block still runs, records a duration and
                    // restores the thread name.
                    Properties monitorTypeProps=ConfMonitorConfiguration.getInstance().getTypeDescription(type);
                    if (monitorTypeProps!=null && "YES".equalsIgnoreCase(monitorTypeProps.getProperty("DisableDataCollection"))) {
                        AMLog.debug("DataCollection disabled for resourcetype : "+type);
                        return;
                    }
                    // Maintenance path. The next time is now plus pollinterval seconds; for
                    // example, 300 gives 300000 ms. A missing pollinterval becomes the text
                    // "null", parseInt throws, and the catch below calls reSchedule("null"), which
                    // falls back to five minutes.
                    if(DataCollectionControllerUtil.underMaintenance(resourceid,availabilityID,System.currentTimeMillis()))
                    {
                        try
                        {
                            removeDcTimeCache = true;
                            int polling = Integer.parseInt( String.valueOf(arguement.get("pollinterval")) );
                            long dcStartTime = System.currentTimeMillis();
                            datacollectiontime = dcStartTime + polling * 1000;
                            // Per-resource caches are cleared so that the first live pass after
                            // maintenance starts fresh: a token cache, a host time map keyed by
                            // resource name, exchange-rate raw values, discovery-skip sets and a
                            // connection cache. The unmanaged branch below clears the same caches
                            // except the exchange-rate one.
                            if("OpenStack".equals(type)){
                            	OpenStackEUMDataCollector.clearTokenFromCache(resourceid);
                            }
                            if("VMWare ESX/ESXi".equals(type)){
                            	// The resource name is read from the argument map, which only
                            	// getScriptInput fills with "resourcename". Any exception here
                            	// lands in the catch below.
                            	String res_name = arguement.get("resourcename").toString();
                            	if(VMWareEventMonitor.hostVsServerTimeMap.get(res_name) != null)
                            		VMWareEventMonitor.hostVsServerTimeMap.remove(res_name);
                            }
                            if("Exchange-server".equals(type))
                            {
                              AMAttributesCache.clearExchangeRateRawValuesCache(resourceid);
                            }
                            if("ElasticSearchCluster".equals(type)){
                            	ElasticSearchClusterDataCollector.resourcesDontNeedDiscovery.remove(resourceid);
                            }
                            if("ApacheSparkMaster".equals(type)){
                            	ApacheSparkMasterDatacollector.resourcesDontNeedDiscovery.remove(resourceid);
                            }
                            if("WebSphere-server".equalsIgnoreCase(type))
                            {
                            	DataCollectionControllerUtil.removeWASConnectionCache(Integer.parseInt(resourceid));
                            }
                            // Resources of type "WebsphereMQ" use the "MQSeries" scheduler and all
                            // others use "KeyValue_Monitor". reSchedule makes the same choice.
                            if("WebsphereMQ".equals(type)){
			            AMLog.info("Using WebsphereMQ schedular.....: undermaintenance");				
			            schedular=Scheduler.getScheduler("MQSeries");
			            }else{
							schedular=Scheduler.getScheduler("KeyValue_Monitor");
			            }
                            // Scheduled directly, so the 60-second floor and the agent-monitor
                            // check in the normal path do not apply on this branch.
                            schedular.scheduleTask(this, datacollectiontime);
                            // Records an informational "am.datacollection.maintenance" entry
                            // covering the span from now to the next run.
                            Constants.updateErrors(Integer.parseInt(resourceid),"information","am.datacollection.maintenance",dcStartTime,datacollectiontime,-1,dcStartTime);
                            // Returning skips collection. The outer finally block still removes
                            // the timing cache entry and restores the thread name.
                            return;
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                            // scheduleDC is cleared so that reSchedule computes a fresh time from
                            // the interval, with its 60-second floor and 5-minute fallback.
                            scheduleDC = false;
                            reSchedule(String.valueOf(arguement.get("pollinterval")));
                        }
                    }else if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid)))
                    {
                        try{
                            int polling=5;
                            removeDcTimeCache = true;
                            if(arguement.get("pollinterval") !=null && !"".equals(String.valueOf(arguement.get("pollinterval")))){
                             polling = Integer.parseInt( String.valueOf(arguement.get("pollinterval")) );
                            }
                            long dcStartTime = System.currentTimeMillis();
                            datacollectiontime = dcStartTime + polling * 1000;
                            if("OpenStack".equals(type)){
                            	OpenStackEUMDataCollector.clearTokenFromCache(resourceid);
                            }
                            if("ElasticSearchCluster".equals(type)){
                            	ElasticSearchClusterDataCollector.resourcesDontNeedDiscovery.remove(resourceid);
                            }
                            if("ApacheSparkMaster".equals(type)){
                            	ApacheSparkMasterDatacollector.resourcesDontNeedDiscovery.remove(resourceid);
                            }
                            if("VMWare ESX/ESXi".equals(type)){
                            	String res_name = arguement.get("resourcename").toString();
                            	if(VMWareEventMonitor.hostVsServerTimeMap.get(res_name) != null)
                            		VMWareEventMonitor.hostVsServerTimeMap.remove(res_name);
                            	}
                            if("WebSphere-server".equalsIgnoreCase(type))
                            {
                            	DataCollectionControllerUtil.removeWASConnectionCache(Integer.parseInt(resourceid));            
                            }
                                if ("WebsphereMQ".equals(type)) {
                                    AMLog.info("Using WebsphereMQ schedular.....:unmanage");
                                    schedular=Scheduler.getScheduler("MQSeries");
                                } else {
                                    schedular=Scheduler.getScheduler("KeyValue_Monitor");
                                }
                             schedular.scheduleTask(this, datacollectiontime);
                             Constants.updateErrors(Integer.parseInt(resourceid),"information","am.datacollection.unmanaged",dcStartTime,datacollectiontime,-1,dcStartTime);
                        }catch(Exception ex)
                        {
                        ex.printStackTrace();
                        }
                        return;
                    }
                    else
                    {
                        HashMap hm = new HashMap();
                        hm.put("resourceid", resourceid);
                        hm.put("resourcename", resourcename);
                        hm.put("type", type);
                        hm.put("baseType", baseType);
                    AMMonitorInf ami=null;
                    try
                        {
                        // Script-style collection covers Script Monitor, QENGINE and any custom
                        // type whose base type is Script Monitor.
                        if(type.equals("Script Monitor") || type.equals("QENGINE")|| baseType.equals("Script Monitor"))
                        {
                            
                            // Taken before collecting so that fixed-interval mode can measure the
                            // next slot from the start of this pass.
                            dcTime = System.currentTimeMillis();
                            if(amcreated.equals("YES") && !type.equals("QueryMonitor")) {
                            ami=new ConfDataCollector();    
                            }else {
                            ami=new AMScriptDataCollector();
                            }
                            // Constructor state is added to the map for the collector. dcstarted
                            // is an Integer, while baseid is passed as a String.
                            arguement.put("baseid",String.valueOf(baseid));
                            arguement.put("attids_prop",p);
                            arguement.put("amcreated",amcreated);
                            arguement.put("dcclass",dcclass);
                            arguement.put("dctype",dctype);
                            arguement.put("dcstarted",dcStarted);
                            // Uses the "type" key written by getScriptInput, turned into text, so
                            // alias lookup follows the stored type rather than the type field.
                            arguement = getAliasProps(arguement, ""+arguement.get("type"));
                            AMLog.info("###AM_KeyValueDataCollector ::::  Data Collection startes for Monitor type : "+type+ " with Resourceid : "+resourceid +" at : "+dcTime);
                            ami.getData(arguement);
                            // Falls back to 300 seconds when pollinterval is missing or not an
                            // integer.
                            int polling=300;
                            try {
                                polling = Integer.parseInt( String.valueOf(arguement.get("pollinterval")) );
                            }catch(Exception ex) {
                                AMLog.debug("AM_KeyValueDataCollector.run pollinterval error for resourceid : "+resourceid);
                            }
                            scheduleDC = false;
                            // Fixed-interval mode. With polling 300, dcTime 1,000,000 and a 40,000
                            // ms pass, 300000 > 40000 holds, so dcTime becomes 1,300,000 and the
                            // next pass starts 300 s after this one started. If the pass took 320
                            // s, the check fails and the next run is 300 s after it ended.
                            // Intervals below 60 are raised to 300 first.
                            if(DBUtil.getServerConfigValueasBoolean("am.datacollection.fixedTimeInterval")) {
                            //Polling interval greater than 60sec
                                if(polling < 60){
                                       polling = 300;
                                 }
                                if(((polling*1000) > (System.currentTimeMillis()-dcTime)))
                                {
                                 dcTime = (dcTime + (polling * 1000));
                                 scheduleDC = true;
                                 AMLog.debug("###AM_KeyValueDataCollector ::: Monitor with resourceid :  " +resourceid+ " Polling Interval : " +polling+ " Next DC Time :"+dcTime+" Schedule DC : "+scheduleDC);
                                }
                            }    
                                // Without a fixed slot, the next run counts from the end of the
                                // pass.
                                if(!scheduleDC) {
                                    datacollectiontime = System.currentTimeMillis()+polling*1000; 
                                }
                            // EUM parents, whether found by lookup or by a dcclass containing
                            // EUMParentDataCollector after its first character, remove their
                            // timing cache entry instead of recording a duration.
                            if(isEUMParent || (dcclass!=null && dcclass.indexOf("EUMParentDataCollector")>0)){
                            	removeDcTimeCache = true;
                            }
                        }
                    else if(type.equals("Generic WMI"))
                    {
                        ami=new AMWMIPerfDataCollector();
                        // Parses the String interval stored from getWMIInput. The duration is
                        // printed in whole seconds through integer division, so 4500 ms prints as
                        // 4.
                        int polling = Integer.parseInt( String.valueOf(arguement.get("pollinterval")) );
                        long time1 = System.currentTimeMillis();
                        System.out.println("DataCollection started for WMI Monitor "+resourcename);
                        ami.getData(arguement);
                        long time2 = System.currentTimeMillis() - time1;
                        System.out.println("DataCollection completed for WMI Monitor "+resourcename+" and Time taken to monitor is : "+time2/1000L+" seconds");
                        datacollectiontime = System.currentTimeMillis() + polling * 1000;
                    }
                    else if( !type.equals("file") && !type.equals("directory"))
                    {
                        // The vcenter, ResourcePool and vmwareview pollers are loaded by class
                        // name via reflection and cast to MGMoPollerInf. setResID must come before
                        // initiateDC. Types other than these three reach this branch without
                        // running any collector, and the finally block still requeues them.
                        String vCenterDataCollector="com.calvodex.appmanager.vservers.vmware.AMVCenterPoller";
                        if("vcenter".equals(type))
                        {  MGMoPollerInf obj = (MGMoPollerInf)Class.forName(vCenterDataCollector).newInstance();
                            obj.setResID(resourceid);
                           if(arguement!=null)
                            {
                                obj.initiateDC(arguement);
                           }
                             // Here pollinterval is an Integer. If no HOSTNAME was found, the key
                             // is absent, unboxing throws, the exception is printed below, and the
                             // finally block reschedules with "null", which gives five minutes.
                             int poll_int = ((Integer) arguement.get("pollinterval")).intValue();
                            // Multiplying by 1000L keeps the arithmetic in long.
                            datacollectiontime = System.currentTimeMillis() + (poll_int * (1000L));
                        }
                        else if("ResourcePool".equals(type))
                        {
                        	AMLog.debug("[AM_KeyValueDataCollector] Scheduling data collection for Xen Resource Pool for resourceid :"+resourceid+" ::: arguement:"+arguement);
                          	String xenResourcePoolDC = "com.calvodex.appmanager.xen.xenserver.datacollector.AMXenResourcePoolDC";
                            MGMoPollerInf obj = (MGMoPollerInf)Class.forName(xenResourcePoolDC).newInstance();
                            obj.setResID(resourceid);
                            if(arguement!=null)
                            {
                              obj.initiateDC(arguement);
                            }
                              // Read through String.valueOf because the interval's Java type
                              // depends on XenServerDBUtil.
                              int poll_int = Integer.parseInt( String.valueOf(arguement.get("pollinterval")) );
                            datacollectiontime = System.currentTimeMillis() + (poll_int * (1000L));
                        }
                        else if("vmwareview".equals(type))
                        {
                            String viewDataCollector="com.calvodex.appmanager.vdesktops.vmware.VMwareHorizonViewDiscovery";
                            MGMoPollerInf obj = (MGMoPollerInf)Class.forName(viewDataCollector).newInstance();
                            obj.setResID(resourceid);
                            if(arguement!=null)
                            {
                                obj.initiateDC(arguement);
                            }
                              int poll_int = ((Integer) arguement.get("pollinterval")).intValue();
                            datacollectiontime = System.currentTimeMillis() + (poll_int * (1000L));
                        }
                        
                    }
                    else
                    {
                        // Covers file and directory monitors. The interval multiplication uses int
                        // arithmetic here.
                        ami=new AMFileDataCollector();
                        ami.getData(arguement);
                        int poll_int = Integer.parseInt( String.valueOf(arguement.get("pollinterval")) );
                        datacollectiontime = System.currentTimeMillis() + (poll_int * 1000);
                    }
                }
                catch(Exception ex)
                    {
                    ex.printStackTrace();
                    }
                    catch(Error ex1)
                    {
                    Constants.logDiagnosticInfo("AM_KeyValueDataCollector DCError Resource "+resourcename+" ErrorMsg"+ ex1.getMessage());
                    ex1.printStackTrace();
                    }
                    finally
                    {

                    // Only non-agent monitors are requeued on this path. A fixed slot uses dcTime;
                    // otherwise reSchedule derives the time from the interval text. For the
                    // vcenter type an Integer interval becomes text through String.valueOf.
                    if(!isAgentMonitor())
                    {
                         try
                        { if(scheduleDC) {
                            reSchedule(String.valueOf(arguement.get("pollinterval")),dcTime);
                            }else {
                            reSchedule(String.valueOf(arguement.get("pollinterval")));
                            }
                        }
                        catch(Exception e) {
                         // If rescheduling throws, one more attempt is made with a 300-second
                         // interval and the fixed slot cleared.
                         scheduleDC =false;
                         reSchedule("300");    
                        }
                     }
                    }
                 }
                 try
                 {
                	 // Cuts the name at the first '#', or keeps it whole if there is none. For
                	 // example, "Worker-3#10000123#..." becomes "Worker-3".
                	 String threadName = Thread.currentThread().getName();
         			threadName = threadName.substring(0, threadName.indexOf("#") != -1 ? threadName.indexOf("#") : threadName.length());
     			    Thread.currentThread().setName(threadName);
                 }
                 catch(Exception this_exc)
                 {
                	 this_exc.printStackTrace();
                 }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally{
            	try{
            		// Passes that skipped or handed off collection drop their entry. All others
            		// record the milliseconds elapsed since collectionTime.
            		if(removeDcTimeCache)
            			AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
            		else{
            			long dcTimeinMilliSecs = System.currentTimeMillis() - collectionTime;
            			AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid, dcTimeinMilliSecs);
            		}
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
            	try{
            		// Restores the name again here so that early returns, such as the maintenance
            		// and disable returns, also leave the thread untagged.
            		String threadName = Thread.currentThread().getName();
            		if(threadName.indexOf("#") != -1)
            			Thread.currentThread().setName(threadName.substring(0, threadName.indexOf("#")));
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
            }
        }
    }//end of run thread


    /**
     * Schedules by interval only. A dcRescheduleTime of 0 means no fixed slot.
     */
    public void reSchedule(String pollinterval)
    {    
            reSchedule(pollinterval,0);   
    }
    
    /**
     * Does nothing when the task is inactive. Without a fixed slot, intervals below 60 s become
     * 300: "45" gives now + 300000 ms and "120" gives now + 120000 ms. Unparseable text gives five
     * minutes and clears dcRescheduleTime. When scheduleDC is true, datacollectiontime is left
     * unchanged and a positive dcRescheduleTime is used instead.
     */
    public void reSchedule(String pollinterval,long dcRescheduleTime)	
    {
        AMLog.debug(type+" [ AM_KeyValueDataCollector ] [ ReScheduling.........]");
        if(isActive()){
            if("WebsphereMQ".equals(type)){
            	AMLog.info("Using WebsphereMQ schedular.....:reschedule");
	            schedular=Scheduler.getScheduler("MQSeries");
            }else {
	            schedular=Scheduler.getScheduler("KeyValue_Monitor");
            }
            try
            {
                if(!scheduleDC) {
                int polling = Integer.parseInt(pollinterval);
                	if(polling < 60)
                	{
                		polling = 300;
                	}
                datacollectiontime = System.currentTimeMillis() + (polling * 1000);
                }
            }
            catch (Exception exc)
            {
                // Only reachable when scheduleDC is false and the interval text fails to parse.
                // Clearing dcRescheduleTime forces the five-minute time to be used.
                datacollectiontime = System.currentTimeMillis() + 5*60*1000;
                dcRescheduleTime = 0;
            }
            // A positive fixed slot takes precedence over datacollectiontime.
            if(dcRescheduleTime > 0l) {
            AMLog.debug(type+" [ AM_KeyValueDataCollector ] [ ReScheduling inside Fixed polling interval.........] ::: at  "+dcRescheduleTime);
                schedular.scheduleTask(this, dcRescheduleTime);
            }else {
                AMLog.debug(type+" [ AM_KeyValueDataCollector ] [ ReScheduling by default.........] ::: at  "+datacollectiontime);
                schedular.scheduleTask(this, datacollectiontime);   
            }
        }
    }

    /**
     * Returns true when AM_RESOURCE_AGENT_MAPPING has any row for this resource whose agent id
     * differs from EnterpriseUtil.getDistributedStartResourceId(). No row or a failed query gives
     * false, and errors while closing are ignored.
     */
    public boolean getAgentMon(String resid)
    {
        AMConnectionPool.getInstance();
    String query="select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resid+" and AGENTID!="+EnterpriseUtil.getDistributedStartResourceId();
    ResultSet rs=null;
    try
    {
        rs=AMConnectionPool.executeQueryStmt(query);
        if(rs.next())
        {
        System.out.println("[ Resourceid : "+resid+ " - run on AGENT ] [ Going to execute ] ");
        return true;
        }
        else
        {
        return false;
        }
    }
    catch (Exception e)
    {
    e.printStackTrace();
    }
    finally
    {
        try
        {
            rs.close();
        }
        catch(Exception ex)
        {

        }
    }
    return false;
}

/**
 * Returns true when AM_EUM_PARENTCHILD_MAPPING has any row whose PARENTID equals this resource id.
 * No row or a failed query gives false.
 */
public boolean isEUMParent(String resid)
{
    AMConnectionPool.getInstance();
String query="select * from AM_EUM_PARENTCHILD_MAPPING where PARENTID="+resid;
ResultSet rs=null;
try
{
    rs=AMConnectionPool.executeQueryStmt(query);
    if(rs.next())
    {
    System.out.println("[ Resourceid : "+resid+ " - is EUM Parent Monitoring ] ");
    return true;
    }
    else
    {
    return false;
    }
}
catch (Exception e)
{
e.printStackTrace();
}
finally
{
    try
    {
        rs.close();
    }
    catch(Exception ex)
    {

    }
}
return false;
}

    /**
     * Works only when "arguements" is exactly java.util.Properties, matched by class name, so a
     * String argument is left untouched. For each argument definition of the type that has an
     * Alias, the value under Name is copied to the alias key; for example, Name=port, Alias=PORT
     * and port=8080 adds PORT=8080. A missing value makes Properties.put throw, so the remaining
     * aliases are skipped and the map is returned as it stands.
     */
    public HashMap getAliasProps(HashMap arg,String type) {
        try{
            String className = arg.get("arguements")!=null?arg.get("arguements").getClass().getName():"";
            if(arg.get("arguements")!=null && className.equals("java.util.Properties")){
                Properties args = (Properties)arg.get("arguements");
                    ArrayList argumentlist=ConfMonitorConfiguration.getInstance().getNewMonitorArguments(type);
                    if(argumentlist!=null)
                    {
                        for (int i=0; i<argumentlist.size(); i++) 
                        {
                             Properties argsmap = (Properties)argumentlist.get(i);
                             if(argsmap.containsKey("Alias")) {
                                String aKey = (String)argsmap.get("Alias");                                                         
                                String rKey = (String)argsmap.get("Name");
                                String aVal = (String)args.get(rKey);
                                args.put(aKey,aVal);
                            }
                        }
                    }
                    arg.put("arguements",args);
            }
        }catch(Exception e) {
            e.printStackTrace();    
        }
        return arg;    
    }

    /**
     * Returns the value cached at construction. A change to the agent mapping is not seen by an
     * existing instance.
     */
    public boolean isAgentMonitor()
    {
    return isAgentMon;
    }
    
  /**
   * Joins AM_ManagedObject and AM_FILEDIR for this resource. No row or a failed query gives an
   * empty map, so run() later parses "null" for the interval. Here pollinterval is an Integer.
   */
  public HashMap getFileInput()
  {
      AMConnectionPool.getInstance();
    HashMap toreturn=new HashMap();
    String query="select MTYPE,FILE_DIR,POLLINTERVAL,SERVERSITE,CONTENT,TIMEOUT,CONCHECK_MONALERT,CONCHECK_RULETYPE,FILECHECKTYPE,FILEDIRAGE_MONALERT,FILEDIRAGE_FILECHANGESTATUS,FILEDIRAGE_TIMELIMIT,FILEDIRAGE_TIMEUNIT,SUBDIRECTORYCHK,REGEXCHECK,DISPLAYNAME,CONCHECK_FAILURE_ALERT_CONDN,CONCHECK_FAILURE_ALERT_RULETYPE,CONCHECK_FAILURE_ALERT_CONTENT,CONCHECK_FAILURE_ALERT_REGEX,CHECKEMPTY from AM_ManagedObject,AM_FILEDIR where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_FILEDIR.RESOURCEID="+resourceid+" and AM_FILEDIR.RESOURCEID=AM_ManagedObject.RESOURCEID";
    ResultSet rs=null;
    try
    {
        rs=AMConnectionPool.executeQueryStmt(query);
        if(rs.next())
        {
            toreturn.put("resourceid",resourceid);
            toreturn.put("displayname", rs.getString("DISPLAYNAME"));
            toreturn.put("type", type);

            String mtype=rs.getString("MTYPE");
            toreturn.put("mtype", mtype);
            toreturn.put("pollinterval",rs.getInt("POLLINTERVAL"));

            String filepath=rs.getString("FILE_DIR");
            if(mtype.equals("directory"))
            {
                toreturn.put("filename_path", filepath);
            }
            else
            {
                toreturn.put("filename_path", filepath);
            }

            // Content-check keys are added only when CONTENT is non-empty. RuleType is added only
            // when REGEXCHECK is 0, meaning a plain rule rather than a regular expression.
            if(rs.getString("CONTENT")!=null && !rs.getString("CONTENT").equals(""))
            {
                toreturn.put("content",rs.getString("CONTENT"));
                toreturn.put("MonStatus", rs.getInt("CONCHECK_MONALERT"));
                toreturn.put("RegexCheck",rs.getInt("REGEXCHECK"));
                if(rs.getInt("REGEXCHECK") == 0)
                        toreturn.put("RuleType",rs.getString("CONCHECK_RULETYPE"));
                toreturn.put("fCheckType", rs.getInt("FILECHECKTYPE"));
                toreturn.put("checkEmpty", rs.getInt("CHECKEMPTY"));
                toreturn.put("conchk_failure_alert_condn",rs.getInt("CONCHECK_FAILURE_ALERT_CONDN"));
                toreturn.put("conchk_failure_alert_ruletype", rs.getString("CONCHECK_FAILURE_ALERT_RULETYPE"));
                toreturn.put("conchk_failure_alert_content", rs.getString("CONCHECK_FAILURE_ALERT_CONTENT") );
                toreturn.put("conchk_failure_alert_regex", rs.getInt("CONCHECK_FAILURE_ALERT_REGEX"));
            }

            // Age-check keys are skipped when FILEDIRAGE_MONALERT is -1.
            if(rs.getInt("FILEDIRAGE_MONALERT")!=-1)
            {
                toreturn.put("FileDirAge_MonStatus", rs.getInt("FILEDIRAGE_MONALERT"));
                toreturn.put("FileDirAge_ChangeType", rs.getInt("FILEDIRAGE_FILECHANGESTATUS"));
                toreturn.put("FileDirAge_TimeLimit", rs.getInt("FILEDIRAGE_TIMELIMIT"));
                toreturn.put("FileDirAge_TimeUnit", rs.getString("FILEDIRAGE_TIMEUNIT"));
            }
            toreturn.put("SubDirChk",rs.getInt("SUBDIRECTORYCHK"));
            toreturn.put("timeout",rs.getString("TIMEOUT"));
            String serversite=rs.getString("serversite");
            toreturn.put("serversite",serversite);
            // Closed before the host query runs. The second close in the finally block is allowed
            // by JDBC, which ignores close on a closed result set.
            rs.close();
            // Server site "2" means the check runs on a remote host, whose connection details are
            // then added. A null server site throws here and the map is returned without host
            // keys.
            if(serversite.equals("2"))
            {
                String monitoringmode="";
		  String snmpCommunity = "";
                // Unions two sources linked through AM_SCRIPTHOST_MAPPER: a script host record, or
                // a managed host resource with its host info. Passwords are decoded in SQL by
                // DBQueryUtil, and only the first row is used.
                String scripthostquery="select shd.HOSTNAME,shd.USERNAME,"+DBQueryUtil.decode("shd.PASSWORD")+" as PASSWORD,shd.MODE,shd.PROMPT,shd.PORT,shd.USERNAME as SNMPCOMMUNITY from  AM_SCRIPTHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.SCRIPTID="+resourceid+" and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME,"+DBQueryUtil.decode("h.PASSWORD")+" as PASSWORD,inf.MODE,h.PROMPT,inf.TELNETPORT,"+DBQueryUtil.decodeToString("inf.SNMPCOMMUNITY")+" as SNMPCOMMUNITY from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf, AM_SCRIPTHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID and smap.SCRIPTID="+resourceid;
                AMLog.info("scripthostquery :"+scripthostquery);
            ResultSet hostdetails=AMConnectionPool.executeQueryStmt(scripthostquery);
                if(hostdetails.next())
                {
                    toreturn.put("hostname",hostdetails.getString("HOSTNAME"));
                    toreturn.put("username",hostdetails.getString("USERNAME"));
                    toreturn.put("password",hostdetails.getString("PASSWORD"));
                    monitoringmode=hostdetails.getString("MODE");
                    snmpCommunity = hostdetails.getString("SNMPCOMMUNITY");
                    toreturn.put("port",hostdetails.getString("PORT"));
                    toreturn.put("commandprompt",hostdetails.getString("PROMPT"));
                }
                // When the SNMPCOMMUNITY column holds "keyBasedAuth", the mode becomes SSH_KEY.
                // With no host row, the mode is "".
                if("keyBasedAuth".equals(snmpCommunity)) {
                    monitoringmode = "SSH_KEY";
                }
                toreturn.put("monitoringmode",monitoringmode);
                try{hostdetails.close();}catch(Exception exc){exc.printStackTrace();}
            }
        }
    }
    catch (SQLException se)
    {
        se.printStackTrace();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        try
        {
            rs.close();
        }
        catch(Exception ex)
        {
            System.out.println("Exception in getting the Host Info for FSM");
        }
    }

    return toreturn;
}

/**
 * Reads the AM_ScriptArgs row for this resource. No row or a failed query gives an empty map. Here
 * pollinterval is always a String.
 */
public HashMap getScriptInput()
{
    AMConnectionPool.getInstance();
    HashMap toreturn=new HashMap();
String query="select * from AM_ScriptArgs where resourceid="+resourceid;
ResultSet rs=null;
try
{
    rs=AMConnectionPool.executeQueryStmt(query);
    if(rs.next())
    {
        toreturn.put("resourceid",resourceid);
        toreturn.put("type",type);
        toreturn.put("resourcename",resourcename);
        String pollinterval = "300";
        try {
            // Any value that is not a plain integer keeps "300"; for example, "abc" or " 60" (with
            // a leading space) both give "300".
            pollinterval = ""+Integer.parseInt(rs.getString("pollinterval"));
        }catch(Exception e) {
            AMLog.debug("AM_KeyValueDataCollector.getScriptInput pollinterval error for resourceid : "+resourceid);
        }
        toreturn.put("pollinterval",pollinterval);
        toreturn.put("scriptname",rs.getString("scriptname"));
        // Monitors with amcreated "YES" get their arguments as Properties from NewMonitorUtil.
        // Others get the raw string column, which getAliasProps then leaves alone.
        if(amcreated.equals("YES"))
        {
            toreturn.put("arguements",NewMonitorUtil.getArgsasProps(type,resourceid));
        }
        else
        {
        toreturn.put("arguements",rs.getString("arguements"));
        }
        toreturn.put("opfile",rs.getString("opfile"));
        toreturn.put("opdelimiter",rs.getString("opdelimiter"));
        toreturn.put("timeout",rs.getString("timeout"));
        toreturn.put("mode",rs.getString("mode"));
        toreturn.put("displayname",rs.getString("displayname"));
        toreturn.put("exec_dir",rs.getString("executiondirectory"));
        toreturn.put("serverpath",rs.getString("serverpath"));
        String serversite=rs.getString("serversite");
        toreturn.put("serversite",serversite);
        // Same remote-host lookup as getFileInput. The first row supplies the connection keys, and
        // "keyBasedAuth" switches the mode to SSH_KEY.
        if(serversite.equals("2"))
        {
            String monitoringmode="";
                String snmpCommunity = "";
            String scripthostquery="select shd.HOSTNAME,shd.USERNAME,"+DBQueryUtil.decode("shd.PASSWORD")+" as PASSWORD,shd.MODE,shd.PROMPT,shd.PORT,shd.USERNAME as SNMPCOMMUNITY from  AM_SCRIPTHOST_MAPPER smap,AM_SCRIPTHOSTDETAILS shd where  smap.SCRIPTID="+resourceid+" and smap.HOSTID=shd.ID UNION select m.RESOURCENAME,h.USERNAME,"+DBQueryUtil.decode("h.PASSWORD")+" as PASSWORD,inf.MODE,h.PROMPT,inf.TELNETPORT,"+DBQueryUtil.decodeToString("inf.SNMPCOMMUNITY")+" as SNMPCOMMUNITY from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf, AM_SCRIPTHOST_MAPPER smap where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and m.RESOURCEID=smap.HOSTID and smap.SCRIPTID="+resourceid;
            ResultSet hostdetails=AMConnectionPool.executeQueryStmt(scripthostquery);
            if(hostdetails.next())
                {
                    toreturn.put("hostname",hostdetails.getString("HOSTNAME"));
                    toreturn.put("username",hostdetails.getString("USERNAME"));
                    toreturn.put("password",hostdetails.getString("PASSWORD"));
                    monitoringmode=hostdetails.getString("MODE");
                    snmpCommunity = hostdetails.getString("SNMPCOMMUNITY");
                    toreturn.put("port",hostdetails.getString("PORT"));
                    toreturn.put("commandprompt",hostdetails.getString("PROMPT"));
                }
                if("keyBasedAuth".equals(snmpCommunity)) {
                    monitoringmode = "SSH_KEY";
                }
                toreturn.put("monitoringmode",monitoringmode);
                try
                {
                  hostdetails.close();
                }
                catch(Exception e)
                {}
        }
               // The discovery flag is set to "true" only when the type supports discovery and
               // dcStarted is 1. An exception earlier in this block skips setting it.
               if (amcreated.equals("YES")) {
                   Properties ptemp=(Properties)toreturn.get("arguements");
                   boolean isDiscoverySupported=ConfMonitorUtil.getInstance().isDiscoverySupported(type);
                   if (isDiscoverySupported&&dcStarted==1) {
                       ptemp.put("discovery",("true"));
                   } else {
                       ptemp.put("discovery",("false"));
                   }
               }
    }
}
catch (SQLException se)
{
    se.printStackTrace();
}
catch (Exception e)
{
    e.printStackTrace();
}
finally
{
        try
        {
            rs.close();
        }
        catch(Exception ex)
        {

        }
}
 return toreturn;
}


    public static boolean insertAttributes(HashMap arguement)
    {
        for(int i=0;i<arguement.size();i++)
        {

        }
        return true;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Setting false stops requeueing through reSchedule. The maintenance and unmanaged branches
     * schedule directly and do not check this flag.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public int getDCStarted() {
        return dcStarted;
    }

    /**
     * Read by the next getScriptInput call, which decides the discovery flag from it.
     */
    public void setDCStarted(int val) {
        this.dcStarted = val;
    }

    /**
     * Later passes use this name in the script argument map and in log lines.
     */
    public void setResourceName(String resourcename){
    	this.resourcename = resourcename;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setting false makes the next run() return at once and stop requeueing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

/**
 * Groups attribute rows into classes, keyed by group name, then group id, then attribute id to
 * name. healthids and instances are keyed by group id and keep the first row seen. The host
 * details and interval come from a second query. On failure, a partly filled table is returned.
 */
public Hashtable getWMIInput()
{
    AMConnectionPool.getInstance();
    Hashtable toreturn=new Hashtable();
    Hashtable classes=new Hashtable();
    Hashtable conditions=new Hashtable();
    Hashtable attributes=new Hashtable();
    Hashtable healthids=new Hashtable();
    Hashtable instances=new Hashtable();
    Hashtable wmidata=new Hashtable();

    String storehost="";
    String storeclassname="";
    String storefiltercondition="";
    String storeattribute="";
    String storeattributeid="";
    String storehealthid="";
    String storeinstancecondition="";

    Properties hostprops = new Properties();


    boolean classnamestatus=false;
    boolean conditionstatus=false;
    boolean attributestatus=false;
    boolean healthidStatus=false;
    boolean instancestatus=false;
    String pollinterval="5";
    String hostname="";
    String username="guest";
    String password="guest";
    DataCollectionDBUtil dbutil=new DataCollectionDBUtil();
    String query="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID as ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME as ATTRIBUTENAME,AM_CAM_DC_GROUPS.GROUPNAME as CLASSNAME,AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME,AM_CAM_DC_GROUPS.GROUPID,AM_ATTRIBUTES.ATTRIBUTEID as HEALTHID from AM_CAM_DC_GROUPS inner join AM_CAM_GROUP_INSTANCE_MAPPING on AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_CAM_DC_GROUPS.GROUPID inner join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_CAM_DC_GROUPS.GROUPNAME and AM_ATTRIBUTES.TYPE=2 inner join AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER on AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID inner join AM_CAM_DC_ATTRIBUTES on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid;
    ResultSet rs=null;
    ResultSet rs1=null;
    int pollint=300;
    try
    {


    // DataCollectionDBUtil.getRows returns each row as a list in select order: 0 ATTRIBUTEID, 1
    // ATTRIBUTENAME, 2 CLASSNAME, 3 INSTANCENAME, 4 GROUPID, 5 HEALTHID.
    ArrayList list=dbutil.getRows(query);
    if(list.size()>0)
    {
        for(int i=0;i<list.size();i++)
        {
    ArrayList singlerow=(ArrayList)list.get(i);
    String healthid=(String)singlerow.get(5);
    String classinstanceid=(String)singlerow.get(4);
    String condition=(String)singlerow.get(3);
    String classname=(String)singlerow.get(2);
    String attribute=(String)singlerow.get(1);
    String attributeid=(String)singlerow.get(0);
    //health id start
    Enumeration healthidkeys=healthids.keys();
    healthidStatus=false;
    while(healthidkeys.hasMoreElements())
    {
        storehealthid=(String)healthidkeys.nextElement();
        if(storehealthid.equals(classinstanceid))
        {
            healthidStatus=true;
            break;
        }
    }
    if(!healthidStatus)
    {
        healthids.put(classinstanceid,healthid);
    }
    //healthid end
    //start for instance name
    Enumeration instancekeys=instances.keys();
    instancestatus=false;
    while(instancekeys.hasMoreElements())
    {
        storeinstancecondition=(String)instancekeys.nextElement();
        if(storeinstancecondition.equals(classinstanceid))
        {
            instancestatus=true;
            break;
        }
    }
    if(!instancestatus)
    {
        instances.put(classinstanceid,condition);
    }
    //end for instance name



    //start for classnames
    Enumeration classkeys=classes.keys();
    classnamestatus=false;
    while(classkeys.hasMoreElements())
    {
        storeclassname=(String)classkeys.nextElement();
        if(storeclassname.equals(classname))
        {
            classnamestatus=true;
            //start for filter conditions
            conditions=(Hashtable)classes.get(storeclassname);
            Enumeration conditionkeys=conditions.keys();
            conditionstatus=false;
            while(conditionkeys.hasMoreElements())
            {
                storefiltercondition=(String)conditionkeys.nextElement();
                if(storefiltercondition.equals(classinstanceid))
                {
                    conditionstatus=true;
                    //start for attributes
                    attributes=(Hashtable)conditions.get(storefiltercondition);

                    Enumeration attributekeys=attributes.keys();
                    attributestatus=false;
                    while(attributekeys.hasMoreElements())
                    {
                        storeattributeid=(String)attributekeys.nextElement();
                        storeattribute=(String)attributes.get(storeattributeid);
                        // Duplicates are detected by attribute name, not id. Rows (A1, "CPU") and
                        // (A2, "CPU") in one group keep only A1.
                        if(storeattribute.equals(attribute))
                        {
                            attributestatus=true;

                        }
                    }
                    if(!attributestatus)
                    {
                        attributes.put(attributeid,attribute);
                    }
                    // end for attributes
                }
            }
            // A new group id under a known class gets a fresh attribute table.
            if(!conditionstatus)
            {
                attributes=new Hashtable();
                attributes.put(attributeid,attribute);
                conditions.put(classinstanceid,attributes);
            }
            //end for filter conditions
        }
    }
    // The first row for a class creates both nested tables.
    if(!classnamestatus)
    {
        attributes=new Hashtable();
        conditions=new Hashtable();
        attributes.put(attributeid,attribute);
        conditions.put(classinstanceid,attributes);
        classes.put(classname,conditions);
    }
    //end for class names
}
    }
    wmidata.put("classes",classes);
    wmidata.put("healthids",healthids);
    wmidata.put("instances",instances);
    toreturn.put("wmidata",wmidata);
    String detailsQuery = "select AM_CAM_WMI_EXT_INFO.POLLINTERVAL,AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME as USERNAME,"+DBQueryUtil.decode("AM_SCRIPTHOSTDETAILS.PASSWORD")+" as PASSWORD from AM_SCRIPTHOSTDETAILS,AM_CAM_WMI_EXT_INFO where AM_CAM_WMI_EXT_INFO.RESOURCEID="+resourceid+" and AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID";
    rs=AMConnectionPool.executeQueryStmt(detailsQuery);
    // With no host row, hostname stays "" and the credentials stay "guest"/"guest", and only a
    // message is printed.
    if(rs.next())
    {
        hostname=rs.getString("HOSTNAME");
        username=rs.getString("USERNAME");
        password=rs.getString("PASSWORD");
        try
        {
            pollinterval=rs.getString("POLLINTERVAL");
            // The interval is trimmed before parsing, so " 600 " gives 600. Anything unparseable
            // gives 300.
            pollint = Integer.parseInt(pollinterval.trim());
        }
        catch(Exception ex)
        {
                pollint = 300;
        }
    }
    else
    {
        System.out.println("WMI -problem in getting user host details from resource"+resourceid);
    }
    hostprops.setProperty("hostname",hostname);
    hostprops.setProperty("username",username);
    hostprops.setProperty("password",password);
    toreturn.put("hostuserdetails",hostprops);
    // Stored as a String, which matches the cast in run().
    toreturn.put("pollinterval",String.valueOf(pollint));
}
catch(Exception ex)
{
    ex.printStackTrace();
}
return toreturn;
}
public String getResourceName(){
    return resourcename;
}

/**
 * Reads the vcenter connection row. No row gives an empty table, so run() copies nothing.
 * Hashtable rejects null values, so a null column stops filling with the later keys absent. The
 * password bytes become a String in the platform charset.
 */
private Hashtable getVCenterInput()
{
    Hashtable retHash=new Hashtable();
    AMConnectionPool.getInstance();
    ResultSet rs=null;
    String slctqry="select HOSTNAME,PORT,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD,POLLINGINTERVAL,HOSTDCVIAVC,DISCOVERVM,VERSION from AM_VCENTER_ARGS where RESID="+resourceid;
    Hashtable argmentHash=new Hashtable();

    try
    {
    rs = AMConnectionPool.executeQueryStmt(slctqry);
    if(rs.next())
    {
    retHash.put("HOSTNAME", rs.getString("HOSTNAME"));
    retHash.put("PORT", rs.getInt("PORT"));
    retHash.put("USERNAME", rs.getString("USERNAME"));
    retHash.put("PASSWORD", new String(rs.getBytes("PASSWORD")));
    retHash.put("POLLINGINTERVAL", rs.getInt("POLLINGINTERVAL"));
    retHash.put("HOSTDCVIAVC", rs.getInt("HOSTDCVIAVC"));
    retHash.put("DISCOVERVM", rs.getInt("DISCOVERVM"));
    retHash.put("VERSION", rs.getString("VERSION"));
    }
    }
    catch(Exception ex)
    {
    ex.printStackTrace();
    }
    finally
    {
        // Closes the query's statement through the pool helper.
        AMConnectionPool.closeStatement(rs);
    }
    return retHash;
}

/**
 * Same pattern for the vmwareview type: an empty table when no row is found, and a String password
 * made from bytes.
 */
private Hashtable getVMwareViewInput()
{
    Hashtable retHash=new Hashtable();
    AMConnectionPool.getInstance();
    ResultSet rs=null;
    String slctqry="select HOSTNAME,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD,POLLINGINTERVAL from AM_VMHORIZON_ARGS where RESID="+resourceid;
    Hashtable argmentHash=new Hashtable();
    try
    {
    	rs = AMConnectionPool.executeQueryStmt(slctqry);
    if(rs.next())
    {
    retHash.put("HOSTNAME", rs.getString("HOSTNAME"));
    retHash.put("USERNAME", rs.getString("USERNAME"));
    retHash.put("PASSWORD", new String(rs.getBytes("PASSWORD")));
    retHash.put("POLLINGINTERVAL", rs.getInt("POLLINGINTERVAL"));
    }
    }
    catch(Exception ex)
    {
       ex.printStackTrace();
    }
    finally
    {
        AMConnectionPool.closeStatement(rs);
    }
    return retHash;
}
}
