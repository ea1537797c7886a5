/*
 * Runs one poll of a WebLogic monitor. It first checks whether the monitor is in maintenance or
 * unmanaged, then either only probes whether the server answers or reads runtime data over JMX.
 * For JMX it takes a cached MBeanServerConnection, or looks one up with the credentials stored in
 * the database. It then walks the monitor's component configurations and sends each one to a
 * collector method, which turns runtime MBean attributes into ApplnData objects. Availability,
 * response time and health go to AMThresholdApplier and AMRCAnalyser, and a row is written to
 * AM_ManagedObjectData. The `server` field is the shared connection: the poll sets it, and every
 * get* method reads it, so it must be set before any of them runs.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.adaptors.clients.jboss.JBossConnectException;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.wlogic.data.EJBCacheData;
import com.adventnet.appmanager.server.wlogic.data.EJBPoolData;
import com.adventnet.appmanager.server.wlogic.data.EJBTxData;
import com.adventnet.appmanager.server.wlogic.data.WLSClusterData;
import com.adventnet.appmanager.server.wlogic.data.WLSJDBCData;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.appmanager.server.wlogic.data.WLSThreadData;
import com.adventnet.appmanager.server.wlogic.data.WLSWebAppData;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;

/**
 * Acts as the framework's collector and also supplies the protected get* methods that list
 * deployed web apps, EJBs, pools, JMS servers and SAF agents, plus the per-component data readers
 * that invoke() dispatches to.
 */
public class WLS12DataCollector extends AMDataCollector implements ApplnDataCollectionInf
{
    /**
     * JMX connection used by every reader method. It stays null until a poll fills it from
     * AMMBeanServerCacheHandler or lookUpMBeanServer; the listing methods return null while it is
     * null.
     */
    private javax.management.MBeanServerConnection server;
    /**
     * Set from the resource config at the start of each poll. Until then it is -1, and every log
     * message and database statement of this instance uses it.
     */
    int resID = -1;
    
    /**
     * Wraps a given connection. The framework poll passes null, because the poll itself fetches
     * the connection from the cache handler or through lookUpMBeanServer.
     */
    public WLS12DataCollector(javax.management.MBeanServerConnection mbeanServer) 
    {
        // Any reference passed here is replaced at the poll's cache lookup, so it only matters for
        // callers that use the reader methods directly.
        server = mbeanServer;
    }        

    /** The collector the framework registers for the WebLogic and JBoss components. */
    public WLS12DataCollector()
    {
    }

    /**
     * The framework's poll: a collector of its own (the MBean server reference and resource id are
     * fields) with the monitor's topology object and its protocol version, as discovery stored it.
     */
    public ApplnData[] getCollectedData(CollectData collectData)
    {
        // Stays null if the topology lookup throws; the overloaded poll then keeps its attribute
        // IDs at -1 unless the probe path resets them to the defaults.
        ManagedObject mobject = null;
        String version = "";
        try
        {
            // Resolves the monitor's ManagedObject through the TopoAPI registered in NmsUtil,
            // keyed by the resource name carried in CollectData.
            mobject = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(collectData.getResourceName());
            String stored = getProtocolVersionforResource(collectData.getResourceName());
            // A missing stored version becomes an empty string. The later finally block only
            // checks that version is non-null, so an empty version still lets the
            // AM_ManagedObjectData row be written.
            version = stored == null ? "" : stored;
        }
        catch (Exception e)
        {
            // Failure here is only logged. The poll still runs with a null ManagedObject and an
            // empty version.
            AMLog.debug("WLS12DataCollector : cannot read the monitor " + collectData.getResourceName() + " : " + e.getMessage()); // No I18N
        }
        // Delegates to a fresh instance, so the server and resID fields written during this poll
        // belong to this call alone and are not shared with the framework's registered instance.
        return new WLS12DataCollector(null).getCollectedData(collectData, mobject, version);
    }
    
    /*
     * @Overriden When this method is called, MBeanServerConnection of the specifed resource of type pointed to 
     * by the CollectData object is obtained and data collection is done.
     * @param CollectData Contains the resourceID,port,host,resourceType,component configuration etc
     * @param mobject ManagedObject of the monitor
     */
    public ApplnData[] getCollectedData(CollectData collectData,ManagedObject mobject,String version)
    {
        // Stays null on every early return (maintenance, unmanaged, probe-only, server down,
        // lookup failure). Only the full JMX path assigns an array here.
        ApplnData[] toReturn = null;
        // This start time is the collection timestamp passed to every threshold call, error update
        // and insert of this poll.
        long dcStartTime=System.currentTimeMillis();
        long dcTime=dcStartTime;
        // Set only for maintenance and unmanaged states. The outer finally then drops the timing
        // cache entry instead of recording how long collection took.
        boolean removeDcTimeCache=false;
        String componentName=collectData.getComponentName();
        // The cast sits outside every try block, so a CollectData that is not an
        // AMAdvancedResourceConfig throws ClassCastException to the caller.
        AMAdvancedResourceConfig obj=(AMAdvancedResourceConfig)collectData;
        long pollinterval_mon=collectData.getPollInterval();
        // Next poll time in milliseconds. For example, a 300 s interval starting at 1,000,000 ms
        // gives 1,000,000 + 300 × 1000 = 1,300,000.
        long nextpoll=dcStartTime+(pollinterval_mon*1000);

        String resourceType=obj.getResourceType();        
        // Fixed availability attribute ID, used only for the maintenance check. It is the same
        // value the default ID sets below assign to availabilityID.
        int temp_availabilityID=217;
        // Written to the instance field so that reader methods invoked later in this poll log and
        // insert under the same resource ID.
        resID=obj.getResourceID();
        String resourceName=collectData.getResourceName();

        //Data Collection not required when resource in maintanence or unmanaged state
        try
        {
        try{
            // In maintenance, the poll records an information message, drops the cached MBean
            // reference so the next poll reconnects, and returns null without collecting.
            if(DataCollectionControllerUtil.underMaintenance(resID,temp_availabilityID,dcStartTime)){
                removeDcTimeCache=true;
                Constants.updateErrors(resID, "information", "am.datacollection.maintenance", dcStartTime, nextpoll, -1, dcStartTime);
                //remove MBeanServer reference, and get new reference for next datacollection
                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                return toReturn;
            }

            // Unmanaged monitors are handled like maintenance: information message, cached
            // reference removed, null returned, and the timing cache cleared in finally.
            if(DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getResourceID()))){
                removeDcTimeCache=true;
                Constants.updateErrors(resID, "information", "am.datacollection.unmanaged", dcStartTime, nextpoll, -1, dcStartTime);
                //remove MBeanServer reference, and get new reference for next datacollection
                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                return toReturn;
            }

            AMLog.debug(resourceType+" DataCollection : Datacollection started for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
            // Hashtable of ComponentConfig objects. Only its values are used, and their order
            // follows the hashtable's key enumeration, not any configured order.
            Hashtable config=obj.getComponentConfigs();
            AMLog.debug(resourceType+" DataCollection : Components to datacollect "+config.size()+" for "+resourceName);
            Vector result=new Vector();
            // Start values for this poll. A health of -1 means RCA has not run yet, and a
            // responseTime of -1 means the server has not been timed yet, which triggers the
            // rediscovery check in the JMX path.
            int health = -1;
            int availability=0;
            long responseTime=-1;
            AMThresholdApplier threshold =new AMThresholdApplier();
            // These IDs stay -1 unless the ManagedObject supplies them or the default set is
            // applied.
            int responseTimeID = -1;
            int healthID = -1;
            int availabilityID = -1;
            
            // Both branches compute the same path: the parent of the AIM root directory. It is
            // used only to build the folder shown in the missing-client-jar message.
            String workingdir=null;
            if(System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")){   // NO I18N
                workingdir=new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
            }

            else {
                workingdir=new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
            }
            // A value of 1 selects the probe-only path, which tests reachability without any JMX
            // reads.
            int configured = obj.getDcStarted();
            try
            {
                try
                {
                    if(mobject != null)
                    {
                        // The attribute IDs come from the ManagedObject's user properties. A
                        // missing or non-numeric value throws, leaving the IDs parsed so far and
                        // the rest at -1, and the catch only logs it.
                        responseTimeID = Integer.parseInt(mobject.getUserProperty("RESPONSETIMEID")); // No I18N
                        healthID = Integer.parseInt(mobject.getUserProperty("HEALTHID")); // No I18N
                        availabilityID = Integer.parseInt(mobject.getUserProperty("AVAILABILITYID")); // No I18N
                        // HEALTHID of -1 marks a monitor without its own IDs. For example, stored
                        // values "-1" give responseTimeID 216, healthID 218, availabilityID 217
                        // regardless of the other two stored values.
                        if(healthID == -1) // use the default attribute IDs
                        {
                            responseTimeID = 216;
                            healthID = 218;
                            availabilityID = 217;
                        }
                            
                    }
                }
                catch (Exception e)
                {
                    AMLog.debug(resourceType+" DataCollection : Error while getting Managed Object properties for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
                }
                // When full data collection is off for this resource, the poll is forced onto the
                // probe-only path, whatever getDcStarted returned.
                if(DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getResourceID()))==false){
                    configured=1;
                    AMLog.debug(resourceType+" DataCollection : Full Data Collection is false for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
                }

                // Probe-only path: it measures reachability through the WebLogic discovery class,
                // applies availability and response time thresholds, runs RCA, writes one row, and
                // returns null without touching JMX.
                if(configured==1)
                {
                    ResourceTypeIfc resTypeIfc = null;
                    DiscoveryInfo discInfo = new DiscoveryInfo();
                    discInfo.setTargetAddress(obj.getHostName());
                    discInfo.setPortNo(obj.getApplnDiscPort());
                    discInfo.setResourceType(obj.getResourceType());
                    // The stored protocol version is passed to discovery as a user property. If
                    // reading it fails, the stack trace is printed and an empty version is sent.
                    String protocolVersion="";
	                try{
	                	protocolVersion=getProtocolVersionforResource(resourceName);
	                }catch(Exception ex){
	                	ex.printStackTrace();
	                }
	                discInfo.setUserProperty("protocolVersion", protocolVersion);
                    boolean resourceTypeMatched = false;
                    long start = System.currentTimeMillis();
                    try
                    {
                    	// This path always uses the default attribute IDs, overriding any IDs read
                    	// from the ManagedObject above.
                    	responseTimeID = 216;
                    	healthID = 218;
                        availabilityID = 217;
                        discInfo.setUserProperty("sslenabled", obj.getUserProperty("sslenabled"));
                        // The discovery class is loaded by name and instantiated reflectively. Any
                        // failure while loading it or running checkResourceType leaves
                        // resourceTypeMatched false, so the monitor is recorded as down.
                        resTypeIfc = (ResourceTypeIfc)Class.forName("com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery").newInstance(); // No I18N
                        resourceTypeMatched = resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);
                    }
                    catch (Exception e)
                    {
                        AMLog.debug(resourceType+" DataCollection : Problem in Data Collection for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()+" due to error : "+e.getMessage());  //No I18N
                        e.printStackTrace();
                    }
                    
                    long end = System.currentTimeMillis();
                    // Response time is the wall-clock duration of the discovery check. For
                    // example, start 5,000 ms and end 5,240 ms give 240 ms.
                    long responsetime = end - start;
                    if(resourceTypeMatched)
                    {
                        //availability or response time
                        threshold.applyThreshold(resID,responseTimeID,responsetime,dcTime);
                        // A match records availability 1 and the measured time under the resolved
                        // attribute IDs, all stamped with dcTime.
                        threshold.applyThreshold(resID,availabilityID,(long)1,dcTime);
                        availability=1;
                    }
                    else
                    {
                        threshold.applyThreshold(resID,availabilityID,(long)0,dcTime);
                        availability=0;
                        // When the probe fails, -1 is stored as the response time in the row
                        // below, and only the availability threshold (0) is applied.
                        responsetime = -1;
                    }
                    // Health is computed only after both threshold calls for this dcTime have run.
                    health=new AMRCAnalyser().applyRCA(resID,healthID,dcTime);
                    try
                    {
                        AMConnectionPool.getInstance();
                        // Values are inserted by position: resource ID, availability, health,
                        // response time, collection time. A failed insert is only printed, and the
                        // success message is still recorded below.
                        AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responsetime+","+dcTime+")"); //NO I18N
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Constants.updateErrors(resID,"information","am.datacollection.success",dcTime,nextpoll,-1,dcTime);
                    // This return happens with configured equal to 1, so the finally block's
                    // insert is skipped and the poll writes exactly one row.
                    return toReturn;
                }

                // Reuses a connection cached from an earlier poll. Maintenance, unmanaged,
                // server-down and failure paths remove it, forcing a new lookup next time.
                server=AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
                if(server==null){
                // No cached connection: the server is first checked for liveness, and only a live
                // server gets the more costly MBean lookup.
                AMLog.debug(resourceType+" DataCollection : Reference for MBean Server is null for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()+". So trying to get new reference for Mbean Server");	//no I18N						
		            // rediscoverWLS with false returns a response time, or -1 when the server does
		            // not answer. A non -1 value here also means the rediscovery check below is
		            // skipped.
		            responseTime = rediscoverWLS(obj,dcTime,false);			// check whether weblogic is running or not
 		            // Server down: availability 0, RCA and a server-down error, then return null.
 		            // The finally block still writes a row with availability 0 and response time
 		            // -1.
 		            if(responseTime==-1){
	                    try
	                    {
	                        AMLog.debug(resourceType+" DataCollection : Weblogic Server is down for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
	                        threshold.applyThreshold(resID,availabilityID,(long)0,dcTime);
	                        health=new AMRCAnalyser().applyRCA(resID,healthID,dcTime);
	                    }
	                    catch(Exception exc)
	                    {
	                        AMLog.debug(resourceType+" DataCollection : Unable to apply threshold for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()+" due to error "+exc.getMessage());      	    
	                    }
                        Constants.updateErrors(resID, "error", FormatUtil.getString("am.serverdown"), dcTime, nextpoll, -1, dcTime);		        
                        return toReturn;
		            }
                // On success the lookup sets the server field and runs the static details
                // collection. On failure it leaves server null and may set errorMessage.
                lookUpMBeanServer(collectData,dcTime,nextpoll);
                // The lookup failed. The user-facing message is built from errorMessage, which
                // lookUpMBeanServer set from the lookup's exception text.
                if(server==null)
                {
                    AMLog.debug(resourceType+" DataCollection : Unable to get MBean Server Reference for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server :  "+obj.getHostName() );	
                    rediscoverWLS(obj,dcTime,true);
                    // Base failure text. The checks below either append to it (authentication) or
                    // replace it (permission denied, unknown host), so the last matching check
                    // decides a replaced message.
                    String jarmsg = FormatUtil.getString("jboss.datacollection.failed.reason.3");
                    if (errorMessage != null && errorMessage.indexOf("Authentication Failure") != -1)
                       jarmsg = jarmsg +""+errorMessage;
                    // Only a connection failure changes availability here: the availability
                    // threshold is set to 0, RCA runs, and the server-down error is recorded.
                    if (errorMessage != null && errorMessage.indexOf("Connection Failure") != -1)
                    {		          	
                         threshold.applyThreshold(resID,availabilityID,(long)0,dcTime);
                         health=new AMRCAnalyser().applyRCA(resID,healthID,dcTime);
                         Constants.updateErrors(resID, "error", FormatUtil.getString("am.serverdown"), dcTime, nextpoll, -1, dcTime);
                         AMLog.debug(resourceType+" DataCollection : resource:"+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server :  "+obj.getHostName()+" errorMessaage:"+errorMessage);		          
                    }      
                    
                    // A permission-denied message replaces the base text entirely, including any
                    // authentication text appended above.
                    if (errorMessage != null && (errorMessage.indexOf("permission denied to deploy agent") != -1))
	            {
                       jarmsg = FormatUtil.getString("am.webclient.weblogic.permission.deniedforuser.text");
	               AMLog.debug(resourceType+" DataCollection : resource:"+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server :  "+obj.getHostName()+" errorMessaage:"+errorMessage+" jarmsg::"+jarmsg);  
	            }
	            if (errorMessage != null && (errorMessage.indexOf("unknown host") != -1))
	            {
                       jarmsg = FormatUtil.getString("am.webclient.weblogic.unknownhost.text");
	               AMLog.debug(resourceType+" DataCollection : resource:"+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server :  "+obj.getHostName()+" errorMessaage:"+errorMessage+" jarmsg::"+jarmsg);
	            }

                    // Single-element argument for the localised jar-missing message; it is
                    // overwritten with the full version12 folder path when a jar is absent.
                    String[] array = new String[1];
                    array[0] = workingdir;
                    String fs = File.separator;
                    // The two client jars are looked up relative to the process's current
                    // directory. If either is absent, a hint naming the absolute version12 folder
                    // under the working directory is appended.
                    if(!new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlclient.jar").exists() || !new File("."+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wljmxclient.jar").exists()){
                        array[0] = workingdir+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version12";   // NO I18N
                        jarmsg = jarmsg +  FormatUtil.getString("weblogicclient10.jar.missing") + FormatUtil.getString("weblogicclient12.jar.missing1",array);
                    }
                    // The accumulated message is recorded as this poll's error, with nextpoll as
                    // the retry time.
                    Constants.updateErrors(resID, "error", jarmsg, dcTime, nextpoll, -1, dcTime);		    
                    
                    return toReturn;
                }
                else{
                    try
                    {
                        AMConnectionPool.getInstance();
                        // Marks the server RUNNING as soon as a fresh connection exists, then
                        // refreshes the list of deployed components through the handler before
                        // data is read.
                        AMConnectionPool.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='RUNNING' where AM_WLS_ServerDetails.RESID="+resID);
                        WLS12DataCollectionHandler handler=new WLS12DataCollectionHandler();
                        handler.checkForWeblogicDeployedComponents(resourceName);
                        AMLog.debug(resourceType+" DataCollection : New Reference for MBean Server obtained for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
                    }
                    catch(Exception exc)
                    {
                        // Failure to refresh components is logged fatally, but collection
                        // continues with the new connection.
                        AMLog.fatal(resourceType+" DataCollection : Unable to get the weblogic components for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
                        exc.printStackTrace();
                    }
                }                    
                }//end new server check
                // Reached with a cached connection or a freshly looked-up one. A null server at
                // this point means an exception earlier sent control to the outer catch.
                if(server!=null)
                {
                    long start = System.currentTimeMillis(); 
                    try
                    {
                        // responseTime is still -1 only when the connection came from the cache. A
                        // fresh lookup already measured it, so the liveness check runs only once
                        // per poll.
                        if(responseTime==-1){
                            responseTime = rediscoverWLS(obj,dcTime,false);		// check whether weblogic is running or not
                            if(responseTime==-1){
                                // Dropping the reference before returning makes the next poll
                                // start with a new lookup instead of a dead connection.
                                AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName); 
                                try{
                                    AMLog.debug(resourceType+" DataCollection : Weblogic Server is down for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
                                    threshold.applyThreshold(resID,availabilityID,(long)0,dcTime);
                                    health=new AMRCAnalyser().applyRCA(resID,healthID,dcTime);
                                    Constants.updateErrors(resID, "error", FormatUtil.getString("am.serverdown"), dcTime, nextpoll, -1, dcTime);
                                } catch(Exception exc){
                                    AMLog.debug(resourceType+" DataCollection : Unable to apply threshold for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()+" due to error "+exc.getMessage());      	    
                                }
                                return toReturn;
                            }
                        }
                    } catch(Exception exc) {
                        exc.printStackTrace();
                    }
                	// Each component is collected in its own try, so one failing component is
                	// logged and the loop moves on to the next.
                	ComponentConfig component = null;
                	Enumeration enumer = config.keys();
                	while (enumer.hasMoreElements())
                    {
                    	try
                        {
                    		component = (ComponentConfig)config.get(enumer.nextElement());
                    		ObjectName objName = null;
                    		try{
                    		   // An unparsable object name leaves objName null. That only affects
                    		   // the getAttributes invoke type, which then fails for this
                    		   // component inside the per-component catch.
                    		   objName = new ObjectName(component.getObjectName());        
                                        }catch(Exception ex){
                    		   ex.printStackTrace();
                     		}
                    		String invokeType = component.getInvokeType();
                                 	// "operation" dispatches to a local reader through invoke().
                                 	// "getAttributes" calls a same-named operation on the remote
                                 	// MBean. Any other invoke type adds nothing but still clears
                                 	// the error.
                                 	if(invokeType.equals("operation"))
                                  	{
                                  		 Properties configProps = new Properties();
                                		 // Every reader expects this shape: "collectionTime" as a
                                		 // decimal string of dcTime, and "param" holding the
                                		 // component's Properties of ID to object name.
                                		 configProps.setProperty("collectionTime",dcTime+"");                                               
                                		 Properties params = component.getMBeanParams();
                            		 	 configProps.put("param",params);
                                		 String methodName = component.getMethodName();
                                		 String comp = component.getComponentName();
                                		 List temp = null;
                                                 String resIDStr = String.valueOf(resID);
                                		 // Components listed in the disable lists for this
                                		 // resource ID string are skipped: temp stays null, so
                                		 // nothing is added for them. The two printStr calls only
                                		 // report the lists.
                                		 if ((comp.equals("WEBAPP") && disablewebapplist.contains(resIDStr)) || ((comp.equals("SERVLET")) && disableServletlist.contains(resIDStr)) || ((comp.equals("EJB")) && disableEjblist.contains(resIDStr)) )
                                   	        {
                                                    StartUtil.printStr("WEBAPP DISABLED FOR "+resID+ " comp "+comp);
                                                    StartUtil.printStr("EJBLIST "+disableEjblist+" WEBAPPLIST="+disablewebapplist+" SERVLETLIST "+disableServletlist);
                                                }else
                                                temp = invoke(methodName,configProps);
                                		 if(temp!=null)
                                		 {
                                			 result.addAll(temp);
                                			 AMLog.debug(resourceType+" DataCollection : Got Data size "+temp.size()+" for Component "+component.getComponentName()+" for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // No I18N
                                                 }
                    		}  
		            		else if(invokeType.equals("getAttributes"))
                                 	{
		            			// The remote operation is called with a single
		            			// java.util.Properties argument, the same config shape the local
		            			// readers receive, and must return a List of ApplnData.
		            			String[] argsType = {"java.util.Properties"}; // NO I18N 
		            			Object[] args = new Object[1];
		            			Properties configProps = new Properties();
		            			configProps.setProperty("collectionTime",dcTime+"");	            			
		            			Properties params = component.getMBeanParams();
		            			configProps.put("param",params);
		            			args[0] = configProps;
		            			String methodName = component.getMethodName();
		            			List temp = (List)server.invoke(objName,methodName,args,argsType);
		               			result.addAll(temp);
		               			AMLog.debug(resourceType+" DataCollection : Got Data size using getattribute "+temp.size()+" for Component "+component.getComponentName()+" for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()); // NO I18N
                        	}
                    		// Called after every component whose invocation did not throw, so the
                    		// stored error clears as soon as any component succeeds.
                    		AMDataCollectionHandler.getInstance().updateError(resID,"Data Collection Successfull");		// to clear the error.
                    	}
                    	catch (Exception exp)
                        {
                    		exp.printStackTrace();
                    		AMLog.debug(resourceType+" DataCollection : Error occured in invoking operation for Component "+component.getComponentName()+" for "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()+" Error Message : "+exp.getMessage()); // No I18N
                    	}
                    }
                    // Availability is 1 once the loop finishes, even if every component failed
                    // inside its own catch.
                    availability = 1;
                    // Results keep the order they were appended in, component by component.
                    toReturn=new ApplnData[result.size()];
                    result.toArray(toReturn);
		    try{
            		// Threshold processing, then JMS and then SAF all share one try, so an
            		// exception in any step skips the steps after it.
            		processForThreshold(toReturn,obj,dcTime);
                        // The JMS result is a two-element list, server names then a
                        // name-to-details Hashtable, or an empty list if the query failed.
                        List temp=getJMSServerData(); 
            		int pollinterval=collectData.getPollInterval();
            		insertAndProcessThresholdforJMS(temp,resID,dcTime,pollinterval);
					//for SAF
				temp = getSAFServerData();
				insertAndProcessThresholdforSAF(temp,resID,dcTime,pollinterval);
		    }
		    catch(ClientRuntimeException exc)
                    {
                        try
                        {
                            Throwable targetExc=exc.getTargetException();
                            String targetExcName=targetExc.getClass().getName();
                            String jmsMsg="javax.management.ReflectionException: The operation with name getJMSServerData could not be found"; // No I18N
                            String errorMsg=exc.getMessage();
                            // A ReflectionException whose message is strictly longer than and
                            // contains the fixed text means the remote operation does not exist,
                            // so JMS is marked not deployed in AM_RESOURCECONFIG instead of
                            // treated as an error.
                            if(targetExcName.equals("javax.management.ReflectionException") && errorMsg!=null && errorMsg.length()>jmsMsg.length() && (errorMsg.indexOf(jmsMsg)!=-1))
                            {
                                //getJMSServerData operation is not available, record JMS as not deployed
								String errMsg="jms.notdeployed.error";
                                AMConnectionPool.getInstance();
                                AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='"+errMsg+"' where AM_RESOURCECONFIG.RESOURCEID="+resID); // No I18N
                            } 
							else
							{
                                exc.printStackTrace();
                            }  
                            
                        }
						catch(Exception excp)
                        {
                            excp.printStackTrace();
                        }
                    }
                    catch(Exception exc)
                    {
                        exc.printStackTrace();
                    }
        		    	// Response time and availability thresholds are applied only after all
        		    	// component data has been processed, and the success message is then
        		    	// recorded.
        		    	threshold.applyThreshold(resID,responseTimeID,responseTime,dcTime);
                    threshold.applyThreshold(resID,availabilityID,(long)1,dcTime);
                    Constants.updateErrors(resID,"information","am.datacollection.success",dcTime,nextpoll,-1,dcTime);
                }
            }
            catch (Exception exp)
            {
                AMLog.debug(resourceType+" DataCollection : Exception occured in datacollection connection for resource "+resourceName+" ( port : "+obj.getApplnDiscPort()+" ) server : "+obj.getHostName()+" due to error : "+exp.getMessage());    
                // Sorts failures into two groups. Any exception that is not a
                // JBossConnectException, and whose message is null or mentions neither a redirect
                // loop nor a SecurityException, marks the server down. The rest keep availability
                // 1 and record an access error.
                if(!(exp instanceof JBossConnectException) && (exp.getMessage() == null ||(exp.getMessage().indexOf("Server redirected too many  times")== -1 && exp.getMessage().indexOf("java.lang.SecurityException")== -1))) // No I18N
                { 
                    Constants.updateErrors(resID,"error","am.datacollection.failure",dcTime,nextpoll,-1,dcTime); // No I18N
                    exp.printStackTrace();
                    // Down path: failure message, availability 0, cached reference removed, and
                    // state set to DOWN in AM_WLS_ServerDetails.
                    threshold.applyThreshold(resID,availabilityID,(long)0,dcTime);
                    availability = 0;
                    //Remove the MBeanServer Reference
                    AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                    try
                    {
                        AMConnectionPool.getInstance();
                        AMConnectionPool.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='DOWN' where AM_WLS_ServerDetails.RESID="+resID);
                    }
                    catch (Exception ex)
                    {
                           ex.printStackTrace();
                        }
                }
                else
                {
                    try{
                        // Access problems mean the server answered, so availability is recorded as
                        // 1 before the cause is classified.
                        threshold.applyThreshold(resID,availabilityID,(long)1,dcTime);
                        if (exp.getMessage() != null && exp.getMessage().indexOf("Server redirected") != -1)
                        {
                            exp.printStackTrace();
                            // Stored as an error only when the message contains "Server
                            // redirected"; the general redirect-loop case is also counted as an
                            // authorisation failure below.
                            Constants.updateErrors(resID,"error","JBoss.access.redirected.withoutlink",dcTime,nextpoll,-1,dcTime); // No I18N
                        }
                        boolean authorisationfailed = false;
                        // Authorisation failure is detected three ways: a RuntimeException whose
                        // text names SecurityException, a SecurityException itself, or a message
                        // with the redirect-loop text or "Failed to authenticate".
                        if (exp instanceof RuntimeException && exp.toString().indexOf("java.lang.SecurityException") != -1)
                        {
                            authorisationfailed = true;
                        }
                        String message = "";
                        if (!authorisationfailed)
                        {
                            if (exp instanceof SecurityException)
                            {
                                authorisationfailed = true;
                            }
                            else if (exp.getMessage() != null)
                            {
                                // The redirect text is matched with its two spaces before "times",
                                // exactly as the check above spells it.
                                authorisationfailed = (exp.getMessage().indexOf("Server redirected too many  times") != -1) ||  (exp.getMessage().indexOf("Failed to authenticate") != -1); // No I18N
                            }
                        }
                        if (exp instanceof JBossConnectException || authorisationfailed)
                        {
                            if (authorisationfailed)
                            {
                                message = "jboss.auth.failed"; // No I18N
                                Constants.updateErrors(resID,"error","JBoss.access.restricted.withoutlink",dcTime,nextpoll,-1,dcTime); // No I18N
                            }
                            else
                            {
                                // The cast holds here because this branch runs only when
                                // authorisationfailed is false, which by the enclosing condition
                                // leaves exp as a JBossConnectException.
                                Throwable e = ((JBossConnectException)exp).getTargetException();
                                message = e.getMessage();
                                if (message == null)
                                {
                                    message = e.toString();
                                }
                                // A connection refusal inside the wrapped cause counts as the
                                // server being down: availability 0, reference removed and state
                                // DOWN. Any other cause text is stored as the error message as it
                                // stands.
                                if (message != null && ((message.indexOf("java.net.ConnectException") != -1) || (message.indexOf("java.rmi.ConnectException") != -1) || (message.indexOf("Connection refused") != -1)))
                                {
                                    Constants.updateErrors(resID,"error","jboss.datacollection.failed.reason.7",dcTime,nextpoll,-1,dcTime); // No I18N
                                    try
                                    {
                                        threshold.applyThreshold(resID,availabilityID,(long)0,dcTime);
                                        availability = 0;
                                        AMMBeanServerCacheHandler.getInstance().removeMBeanReference(resourceName);
                                        AMConnectionPool.getInstance(); 
                                        AMConnectionPool.executeUpdateStmt("update AM_WLS_ServerDetails set STATE='DOWN' where AM_WLS_ServerDetails.RESID="+resID); // No I18N
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                } 
                                else
                                {
                                    Constants.updateErrors(resID,"error",message,dcTime,nextpoll,-1,dcTime);
                                }
                            }
                            // The chosen message (the auth key, the cause text, or empty) is then
                            // written to ERRORMSG of the resource's config row below.
                            AMLog.debug("message"+message);
                            // Outside MSSQL and PostgreSQL a multi-table UPDATE is used; those two
                            // need UPDATE ... FROM. The message is escaped like the resource name
                            // to keep the literal intact.
                            if(!DBQueryUtil.isMssql() && !DBQueryUtil.isPgsql()){
                                AMConnectionPool.getInstance();
                                AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG,AM_ManagedObject set ERRORMSG='"+escapeSqlLiteral(message)+"' where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME='"+escapeSqlLiteral(resourceName)+"'");
                            }else{
                                AMConnectionPool.getInstance();
                                AMConnectionPool.executeUpdateStmt("update AM_RESOURCECONFIG set ERRORMSG='"+escapeSqlLiteral(message)+"' from AM_ManagedObject where AM_RESOURCECONFIG.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME='"+escapeSqlLiteral(resourceName)+"'");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                   }
                }
            }
            finally
            {
				try{
					// Non-probe paths write their row here, whether they succeeded, returned early
					// as down, or failed. For example, a server-down return stores availability 0,
					// fresh RCA health and response time -1. Any exception here is silently
					// dropped.
					if(configured!=1 && version!=null){
						AMConnectionPool.getInstance();
						health=new AMRCAnalyser().applyRCA(resID,healthID,dcTime);
						AMConnectionPool.executeUpdateStmt("insert into AM_ManagedObjectData values("+resID+","+availability+","+health+","+responseTime+","+dcTime+")"); //NO I18N
					}
				}catch(Exception exec){}
            }
            long dcEndTime=System.currentTimeMillis();
            // Records when the last WebLogic collection ended, after both the success and failure
            // paths.
            AMDiagnoseUtil.setLastWLSDataCollectionTime(dcEndTime);
            AMLog.debug("DataCollection : DataCollection for "+resourceName+" --> "+componentName+ " started @ "+FormatUtil.formatDT(""+dcTime)+ " completed @"+FormatUtil.formatDT(""+dcEndTime)+" and took "+(dcEndTime-dcTime)+" ms");
        }
        catch (Exception ex)
        {
            // Catches anything that escaped the inner handling, including errors from the
            // maintenance and unmanaged checks, so the poll never throws past this point except
            // for the cast above.
            ex.printStackTrace();
        }
        }
        finally
        {
            try
            {
                // Maintenance and unmanaged polls clear the timing entry. Every other outcome,
                // including failures, stores the elapsed time since dcTime.
                if(removeDcTimeCache)
                {
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resID);
                }
                else
                {
                    //calculate datacollection time
                    long dcTimeinMilliSecs = System.currentTimeMillis() - dcTime;
                    // For example, dcTime 1,000,000 and a current time of 1,003,500 store 3,500 ms
                    // for this resource.
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resID,dcTimeinMilliSecs);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Returns the collected array only on the JMX path; every other path returns null.
        return toReturn;
    }
    
    /**
     * Builds the lookup properties from the database and asks the cache handler to connect. On
     * success it sets `server` and collects static details. On failure it stores an error text in
     * AM_RESOURCECONFIG and in errorMessage, both of which getCollectedData reads.
     */
    private void lookUpMBeanServer(CollectData configurationData,long dcTime,long nextPoll)
    {
        int id;
        ResultSet set = null;
        String resourceName = configurationData.getResourceName();
        try
        {
            AMDataCollectionHandler ins = AMDataCollectionHandler.getInstance();
            AMConnectionPool.getInstance();
            // Joins the config, InetService and ManagedObject rows by resource name and ID. The
            // password is decoded through DBQueryUtil's expression, and the name is escaped for
            // the quoted literal.
            String query = "select AM_ManagedObject.RESOURCEID,AM_RESOURCECONFIG.USERNAME, "+DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD,InetService.PROTOCOLVERSION , InetService.TARGETNAME, TARGETADDRESS "
                          +" from AM_RESOURCECONFIG,InetService,AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME"
                          +" and AM_ManagedObject.RESOURCENAME='"+escapeSqlLiteral(resourceName)+"'"
                          +" and AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID";
            set = AMConnectionPool.executeQueryStmt(query); // No I18N
            String username = "";
            String password = "";
            String clientType = "";
            String targetName = "";
            String targetAddress = "";
            Properties props = new Properties();
            props.setProperty("resourceName",resourceName);
            props.setProperty("resourceType",configurationData.getResourceType());
            props.setProperty("port",configurationData.getApplnDiscPort()+"");
            // Default client type when no row matches. In that case the props carry no
            // credentials, target or client type, only name, type, port and jar location.
            String type = "WLS_12_0";
            // Stays -1 without a matching row, so the error updates below then target resourceid
            // -1 and touch no monitor's row.
            id = -1;
            String wlserrupdate="";
            if (set.next())
            {
                id = set.getInt("RESOURCEID");
                clientType = set.getString("PROTOCOLVERSION");
                // The stored protocol version decides both the client type passed to the lookup
                // and the thin-jar location chosen below.
                type = clientType;
                props.setProperty("clientType",type);
                username = set.getString("USERNAME");
                props.setProperty("userName",username);
                try
                {
                    // The decoded password bytes become a String in the platform default charset.
                    // Any failure here sends an empty password instead of aborting the lookup.
                    password = new String(set.getBytes("PASSWORD"));
                    props.setProperty("password",password);
                }
                catch (Exception e)
                {
                    props.setProperty("password","");
                    AMLog.debug("Error while getting the password : "+e.getMessage()+".Hence empty password passed.");
                }
                targetName = set.getString("TARGETNAME");
                props.setProperty("targetName",targetName);
                targetAddress = set.getString("TARGETADDRESS");
                props.setProperty("targetAddress",targetAddress);
                // SSL comes from the first column of the first AM_JBOSS_AUTHINFO row for this
                // resource. Without a row, "false" is sent.
                ArrayList sslinfo=ins.getRows("select sslenabled from AM_JBOSS_AUTHINFO where resourceid="+id); //No I18N
                if (sslinfo.size() > 0)
                {
                    sslinfo=(ArrayList)sslinfo.get(0);
                    String sslenabled=(String)sslinfo.get(0);
                    props.setProperty("sslenabled",sslenabled);
                }
                else
                {
                    props.setProperty("sslenabled","false");
                }
            }

            ApplicationConfig app = ins.getApplicationConfig(configurationData.getResourceType());
            MBeanServerLookUp lookupObj = app.getLookUpObject();
            // The application config for the resource type gives the lookup object, which maps the
            // client type to the thin client jar used for the connection.
            props.setProperty("jarLocation",lookupObj.getThinJarLocation(type));
            // The lookup reports failure by putting an "exception" entry into the same props
            // instead of throwing, so the result is read back from props.
            AMMBeanServerCacheHandler.getInstance().lookUp(type,props);
            String exception = props.getProperty("exception");
            StartUtil.printStr("Exception during lookup2==>"+exception);
            if(exception != null)
            {
                // Checks run in order and the first match wins. An exception text matching none of
                // them leaves server null and errorMessage unchanged from its earlier value.
                if(exception.equals("anonymous_user"))
                { 
                	// Anonymous access is the only case that also records an error through
                	// Constants.updateErrors here, with the same dcTime and next poll as the
                	// caller.
                	wlserrupdate="update AM_RESOURCECONFIG set errormsg='Anonymous user permission denied' where resourceid="+id;
                    AMConnectionPool.executeUpdateStmt(wlserrupdate);
					errorMessage = "Anonymous user permission denied";
		    Constants.updateErrors(id, "error", "Anonymous user permission denied", dcTime, nextPoll, -1, dcTime);

                }
                else if(exception.equals("authentication failure"))
				{
				
                	wlserrupdate="update AM_RESOURCECONFIG set errormsg='Authentication Failure' where resourceid="+id;
                    AMConnectionPool.executeUpdateStmt(wlserrupdate);
					// The stored column gets a fixed English text, while errorMessage gets the
					// localised string that getCollectedData shows.
					errorMessage = FormatUtil.getString("am.weblogic.authentication.failed");
				
				}
				else if(exception.indexOf("Unsupported protocol: t3")!=-1){  
                                String errorQuery="update AM_RESOURCECONFIG set errormsg='T3 protocol not enabled in Weblogic' where resourceid="+id;
                               	AMConnectionPool.executeUpdateStmt(errorQuery);
								errorMessage =  FormatUtil.getString("am.webclient.weblogic.t3.unsupported");
			  	}
				else if(exception.indexOf("connection failure") != -1)
				{
				   String errorQuery="update AM_RESOURCECONFIG set errormsg='Connection Failure' where resourceid="+id;
				   AMConnectionPool.executeUpdateStmt(errorQuery);
				   errorMessage =  FormatUtil.getString("am.weblogic.connection.failed");
				}
				else if(exception.indexOf("unknown host") != -1)
                                {
                                       String errorQuery="update AM_RESOURCECONFIG set errormsg='unknown host' where resourceid="+id;
                                       AMConnectionPool.executeUpdateStmt(errorQuery);
									   errorMessage =  "unknown host";
				}
                
            }
            else
            {
                // The handler that performed the lookup is asked again for the connection, and
                // static server details are then collected once with the resolved ID.
                server = AMMBeanServerCacheHandler.getInstance().getMBeanServerForResource(resourceName);
                WLS12DataCollectionHandler.getServerStaticDetails(this,id);//initial data collection
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(set != null)
                {
                    // The statement behind the result set is closed whether the lookup succeeded
                    // or threw.
                    AMConnectionPool.closeStatement(set);
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /*
     * This method will be called from getCollectedData to decide the operation that need to be called on the 
     * MBeanServer.
     */
    private List invoke(String methodName,Properties config)
    {
        // Maps a configured method name to a local reader and returns its Vector. An unknown name
        // returns null, which getCollectedData treats as no data for that component.
        List toReturn = null;
        if("getServerPerformanceData".equals(methodName))                                                                                                                                                                               
        {
            toReturn = getServerPerformanceData(config);                                                                                           
        }
        else if("getWebAppData".equals(methodName))
        {
            toReturn = getWebAppData(config);
        }
        else if("getClusterData".equals(methodName))
        {
            toReturn = getClusterData(config);
        }
        else if("getThreadData".equals(methodName))
        {
            toReturn = getThreadData(config);
        }
        else if("getJDBCData".equals(methodName))
        {
            toReturn = getJDBCData(config);
        }
        else if("getEJBData".equals(methodName))
        {
            toReturn = getEJBData(config);
        }
        else if("getServletData".equals(methodName))
        {
            toReturn = getServletData(config);
        }
        else if("getClusterData".equals(methodName))
        {
            toReturn = getClusterData(config);
        }
        return toReturn;
    }
    
    /*
     * @Overriden Get the webapp configuration 
     */
    protected ArrayList getWebApps()
    {
        // Walks RuntimeService to ServerRuntime to ApplicationRuntimes to ComponentRuntimes and
        // keeps only web app components. Each entry holds the web app name, its unwrapped object
        // name, its servlet list and a parent map with the application name.
        if(server==null)
        {
            return null;
        }
        
        ArrayList global=new ArrayList();
        
        try
        {  
		String [] serverRuntimeAttrs = {"ServerRuntime"};
            String [] appRuntimeAttrs = {"ApplicationRuntimes"};
            String [] componentRuntimeAttrs = {"ComponentRuntimes"};
			String [] servletAttrs = {"Servlets"};
			ObjectName service = null;
				// The RuntimeService MBean is the fixed entry point of WebLogic's runtime tree;
				// each level below is reached by reading an attribute that holds ObjectNames.
				service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
            AttributeList serverRT = server.getAttributes(service, serverRuntimeAttrs);
            for(int i = 0; i < serverRT.size(); i++)
            {
                Object val = ((Attribute)serverRT.get(i)).getValue();
                ObjectName onames = (ObjectName)val;
				
                AttributeList appRT = server.getAttributes(onames, appRuntimeAttrs);
                for(int k = 0; k < appRT.size(); k++)
                {
                    Object appValue = ((Attribute)appRT.get(k)).getValue();
                    ObjectName[] appObjectNames = (ObjectName[])appValue;
                    for(int l = 0; l < appObjectNames.length; l++)
                    {
                        ObjectName appObjectName = appObjectNames[l];
                        AttributeList compRT = server.getAttributes(appObjectName, componentRuntimeAttrs);
                        // The application's Name becomes the parentName of every web app found
                        // under it.
                        String earparentname = (server.getAttribute(appObjectName,"Name")).toString();
              // Failures are caught per application, so one broken application only loses its own
              // web apps. Errors at the outer levels end the walk and return what was gathered so
              // far.
              try {
                        for(int m = 0; m < compRT.size(); m++)	
                        {
                            Object compValue = ((Attribute)compRT.get(m)).getValue();
                            ObjectName[] compObjectNames = (ObjectName[])compValue;
                            for(int n = 0; n < compObjectNames.length; n++)
                            {
                                Properties props = new Properties();
                                Properties earProps = new Properties();
                                ObjectName compObjectName = compObjectNames[n];
                                String componentType = (String)server.getAttribute(compObjectName,"Type");
                                String componentName = (String)server.getAttribute(compObjectName,"Name");
                                props.setProperty("webAppName",componentName);
                                // getObjectName unwraps names that carry a bracketed inner name,
                                // so the stored name is the one later passed to getAttributes.
                                props.setProperty("ObjectName",getObjectName(compObjectName)+""); //NO I18N
                                earProps.setProperty("parentName",earparentname); //NO I18N
                                earProps.setProperty("status","true"); //NO I18N
								earProps.setProperty("components",compRT.size()+""); //NO I18N
                                
                                if(componentType.toString().equals("WebAppComponentRuntime"))
                                {
                                    // Servlet details are gathered right away, so a failure
                                    // reading the Servlets attribute skips this web app and the
                                    // rest of its application.
                                    props.put("Servlets",getServletObjectNames(new ObjectName(compObjectName+"")));
                                    props.put("parent",earProps);//NO I18N
                                    global.add(props);
                                }
                            } 
                        }
              } catch(Exception exc){AMLog.debug("WLSDataCollector12  Error : getWebApps-Object - Resource ID : "+resID+"\n"+exc.getMessage());}
                    } 
                } 
            } 
        }
		catch (Exception ignore)
        {
			
        }
        return global;
    } 
    //end (getWebApps)
        
    
     
    /*
     * @Overriden Get EJB configuration
     */
    protected ArrayList getEJBApps()
    {
        // Collects the four EJB runtime kinds into one list, tagging each entry with its ejbType.
        // Each kind is queried separately, so a failure in one kind does not drop the others.
        if(server==null)
        {
            return null;
        }
        ArrayList global=new ArrayList();
        prepareDataForEJB(global,"ENTITY","EntityEJBRuntime"); //NO I18N
        prepareDataForEJB(global,"STATELESS_SESSION","StatelessEJBRuntime"); //NO I18N
        prepareDataForEJB(global,"STATEFUL_SESSION","StatefulEJBRuntime"); //NO I18N
        prepareDataForEJB(global,"MESSAGE_DRIVEN","MessageDrivenEJBRuntime"); //NO I18N
        return global;
    }    
    
    /*
     * @Overriden Get JDBCPools configuration
     */
    protected ArrayList  getJDBCPools()
    {
        if(server==null)
        {
            return null;
        }
        ArrayList global=new ArrayList();        
        Set set=null;
        try
        {
        	QueryExp eq=null;			
			// First tries MBeans typed JDBCConnectionPoolRuntime. An empty result or a failed
			// query falls through to the data source walk below.
			eq = Query.eq(Query.attr("Type"), Query.value("JDBCConnectionPoolRuntime"));
			set = server.queryNames(null,eq); 
        }
        catch (Exception e)
        {
            AMLog.debug(" WLSDataCollector12 :: getJDBCPools : Error while collecting pools using JDBCConnectionPoolRuntime : - Resource ID : "+resID+"\n"+e.getMessage());
        }
        if(set!=null && !set.isEmpty()){
            ObjectName name=null;
            Iterator iterator=set.iterator();
            
            while(iterator.hasNext()){
                try{
                    Properties props=new Properties();  
                    name=(ObjectName)iterator.next();
                    ObjectName poolObjName=getObjectName(name);
                    // The pool name is the Name key of the unwrapped object name, and the full
                    // unwrapped name is stored for later reads.
                    String poolName=poolObjName.getKeyProperty("Name");
                    props.put("poolName",poolName); //No I18N
                    props.put("poolObjectName",poolObjName.toString());
                    global.add(props);
                }catch(Exception e){}
                
            }
        }else{
            // Fallback: reads JDBCServiceRuntime from each ServerRuntime, then its
            // JDBCDataSourceRuntimeMBeans array, and records one entry per data source.
            String[] serverAttrs = {"ServerRuntime"};
            String[] jdbcRuntime = {"JDBCServiceRuntime"};
            String[] jdbcDataSourceAttrs = {"JDBCDataSourceRuntimeMBeans"};
            try{
                ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
                AttributeList serverRT = server.getAttributes(service, serverAttrs);
                for(int i = 0; i < serverRT.size(); i++)
                {
                    Object val = ((Attribute)serverRT.get(i)).getValue();
                    ObjectName onames = (ObjectName)val;
                    AttributeList jdbcRT = server.getAttributes(onames, jdbcRuntime);
                    for(int j = 0; j < jdbcRT.size(); j++)
                    {
                        Object jdbcValue = ((Attribute)jdbcRT.get(j)).getValue();
                        ObjectName jdbcObjectName = (ObjectName)jdbcValue;
                        ObjectName[] jdbcDS =  (ObjectName[])server.getAttribute(jdbcObjectName,jdbcDataSourceAttrs[0]);
                        for(int k = 0; k < jdbcDS.length; k++)
                        {
                            Properties props=new Properties();  
                            ObjectName poolObjName=getObjectName(jdbcDS[k]);
                            String poolName=poolObjName.getKeyProperty("Name");
                            props.put("poolName",poolName); //No I18N
                            props.put("poolObjectName",poolObjName.toString());
                            global.add(props);
                        }
                    }
                }
            }catch(Exception exc){
                AMLog.debug(" WLSDataCollector12 :: getJDBCPools : Error while collecting pools using RuntimeServiceMBean : Resource ID : "+resID+"\n"+exc.getMessage());
            }
        }
        return global;
    }
	   
    /*
     * @Overriden Get ThreadPools configuration
     */
    protected ArrayList getThreadPools()
    {
        // Lists thread pools as name and object-name pairs. ThreadPoolRuntime MBeans are
        // preferred; ExecuteQueueRuntime is queried only when none exist.
        if(server==null)
        {
            return null;
        }
        ObjectName name=null; 
        Iterator iterator;
        ArrayList global=new ArrayList();        
        boolean IsExecutequeues=false;
        try{
        	QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("ThreadPoolRuntime"));
        	Set set=server.queryNames(null,queryExp); 

                // When no ThreadPoolRuntime MBean exists, the query expression is switched to
                // ExecuteQueueRuntime before the second query runs.
                if(set.isEmpty()){
                    IsExecutequeues=true;
                    queryExp=Query.eq(Query.attr("Type"), Query.value("ExecuteQueueRuntime"));
        	}
                Set targetSet=null;
                if(IsExecutequeues){
                    targetSet=server.queryNames(null,queryExp);
                }else{
                    targetSet=server.queryNames(null,queryExp);
                }
                iterator=targetSet.iterator();
			
                // A failure on one pool is logged and skipped; failure of the query itself ends
                // with an empty list.
                while(iterator.hasNext()){
                    try{
                        Properties props=new Properties();  
                        name=(ObjectName)iterator.next();
                        ObjectName poolObjName=getObjectName(name);
                        String poolName=poolObjName.getKeyProperty("Name");
                        props.put("poolName",poolName);
                        props.put("poolObjectName",poolObjName.toString());
                        global.add(props);
                    }catch(Exception exc){
                        AMLog.debug( "WLSDataCollector12 Error: getThreadPools-Object - Resource ID : "+resID+"\n"+exc.getMessage());					
                    }
                }
        }catch(Exception ex){
            AMLog.debug( "WLSDataCollector12 Error: getThreadPools-Object - Resource ID : "+resID+"\n"+ex.getMessage());					
		}
        return global;
    }
    
    /*
     * @Overriden Get JMSSever configuration
     */
    protected ArrayList getJMSServers(){
        // Returns only the Name attribute of each JMS server runtime, not the runtime object
        // names, in the order the query set yields them.
        if(server==null){
            return null;
        }
        ArrayList global=new ArrayList();        
        try{
        	QueryExp queryExp=Query.eq(Query.attr("Type"), 
                                                          Query.value("JMSServerRuntime")); // NO i18n						
        	Set set=server.queryNames(null,queryExp); 
            String[] param={"Name"}; // NO i18n
            ObjectName name=null;
			Iterator iterator=set.iterator();
            while(iterator.hasNext()){
                try{
                    name=getObjectName((ObjectName)iterator.next());
                    AttributeList attList=server.getAttributes(name, param);
                    Object servername=((Attribute)attList.get(0)).getValue();
                    global.add(servername);
                }catch(Exception exc){
                    AMLog.debug( "WLSDataCollector12 Error: getJMSServers-Object - Resource ID : "+resID+"\n"+exc.getMessage());					
                }
            }
        }catch(Exception exc){
            AMLog.debug( "WLSDataCollector12 Error: getJMSServers-Object - Resource ID : "+resID+"\n"+exc.getMessage());					
        }
        return global;
    }	
	
    /*
     * @Overriden Get SAFAgents configuration
     */
    protected ArrayList getSAFAgents()
	{
        // Same shape as the JMS listing, for SAF agent runtimes: a list of their Name values,
        // skipping any agent whose attributes cannot be read.
        if(server==null)
        {
            return null;
        }
		
        ArrayList global=new ArrayList();    
        try{
            QueryExp queryExp=Query.eq(Query.attr("Type"), 
                                                          Query.value("SAFAgentRuntime")); // NO i18n						
	         Set set=server.queryNames(null,queryExp); 
            String[] param={"Name"}; // NO i18n
            
			Iterator iterator=set.iterator();
            while(iterator.hasNext()){
                ObjectName name=null;
                try{
                    name=getObjectName((ObjectName)iterator.next());
                    AttributeList attList=server.getAttributes(name, param);
                    Object servername=((Attribute)attList.get(0)).getValue();
                    global.add(servername);
                }catch(Exception exc){
                    AMLog.debug( "WLSDataCollector12 Error: getSAFAgents - Resource ID : "+resID+" ObjectName="+name+" "+exc.getMessage());					
                }
            }
        }catch(Exception exc){
            AMLog.debug( "WLSDataCollector12 Error: getSAFAgents - Resource ID : "+resID+"\n"+exc.getMessage());					
        }
        return global;
    }
    
    /*
     * @Overriden Get ServerStaticDetails configuration
     */
    protected Properties getServerStaticDetails()
    { 
        // Reads six attributes of each ServerRuntime MBean into string properties keyed by
        // attribute name. Null attributes or values are left out.
        if(server==null)
        {
            return null;
        }
		
		String[] serverParam={"WeblogicVersion","State","RestartsTotalCount","ListenPort","SSLListenPort","ActivationTime"}; // NO I18N
		
        Properties props = new Properties();
        ObjectName name=null;
        
        try
        {
        	QueryExp queryExp=Query.eq(Query.attr("Type"), 
                                                          Query.value("ServerRuntime")); // NO i18n									
        	
           	Iterator iterator=server.queryNames(null,queryExp).iterator();	
            while(iterator.hasNext()){
                // With more than one ServerRuntime MBean, later servers overwrite the earlier
                // servers' values under the same keys.
                name=getObjectName((ObjectName)iterator.next());
                AttributeList attList = server.getAttributes(name,serverParam);
                int len=attList.size();
                Attribute att=null;
                Object data = null;
                // Each returned value is keyed by its position in serverParam, so the list is read
                // in the order the attributes were requested.
                for(int i=0;i<len;i++)
                {
                    att = (Attribute)attList.get(i);
                    data=null;
                    if(att!=null)
                    {
                        data = att.getValue();
                    }
                    if(data!=null)
                    {
                        props.put(serverParam[i],data.toString());
                    }
                }
            }					
        }
        catch (Exception exp)
        {
            AMLog.debug("WLSDataCollector12 Error: getServerStaticDetails - Resource ID : "+resID+"\n"+exp.getMessage());
        }
        return props;
    }
    
    /**
     * Reads the Servlets attribute of one web app runtime and builds, for each servlet, its
     * unwrapped object name, Name key, context path and servlet name. A failing servlet is logged
     * and skipped.
     */
    private ArrayList getServletObjectNames(ObjectName webapp) throws Exception
	{
        ObjectName servletRuntime=null;
        ObjectName[] dataArray;
        String[] webappParam={"Servlets"}; // NO i18n
        String[] servletParam={"Name"}; // NO i18n
        String contextroot="";                                                                                                                                                                   // NO I18N
        ArrayList toReturn=new ArrayList();
        Properties servletProps;
        AttributeList attList=server.getAttributes(webapp, webappParam);
        Attribute at = (Attribute)attList.get(0);
		
        // A null servlet array gives an empty list rather than an error.
        dataArray = (ObjectName[])at.getValue();
        if(dataArray !=null){
            int servletLen=dataArray.length;
            int k=0;
            for(k=0;k<servletLen;k++)
            {
            	try
				{
                    servletProps =new Properties();
                    servletRuntime=getObjectName(dataArray[k]);
                    servletProps.put("ObjectName",servletRuntime.toString()); //NO I18N
                    servletProps.put("Name",servletRuntime.getKeyProperty("Name")); // NO i18N
                    
                    contextroot= (String)server.getAttribute(servletRuntime,"ContextPath");    // NO I18N
                    String servletname = (String)server.getAttribute(servletRuntime,"ServletName");  // NO I18N
                    servletProps.put("contextroot",contextroot); // NO I18N
                    servletProps.put("servletname",servletname); // NO I18N
                    
                    toReturn.add(servletProps);
				}
				catch(Exception exc)
				{
					AMLog.debug("Agent Error:getServlet - Resource ID : "+resID+"\n"+exc.getMessage());
				}
            }
        }
        return toReturn;
    }
    
    /**
     * Follows each EJB runtime's Parent to its component, the component's EJBComponent to the jar,
     * and the jar's Parent to the application. It records the EJB name, type, object name, and the
     * jar URI and application name.
     */
    private void prepareDataForEJB(ArrayList global,String type,String ejbRuntime)
	{
        try
        {
            String[] ejbParam={"EJBName","Parent"}; // NO i18N
            String[] ejbJarParam={"EJBComponent"}; // NO i18N
          	 QueryExp queryExp=Query.eq(Query.attr("Type"), 
                                                         Query.value(ejbRuntime)); // NO I18N						 
			 
       	   Set set=server.queryNames(null,queryExp); 
            ObjectName name=null;
       	          
        	Iterator iterator=set.iterator();
            
            while(iterator.hasNext()){
                Properties props=new Properties();
                name=getObjectName((ObjectName)iterator.next());
                AttributeList attList = server.getAttributes(name,ejbParam);
                Attribute at = (Attribute)attList.get(0);
                String ejbName = (String)at.getValue();
                props.setProperty("ejbName",ejbName); // NO i18N
                props.setProperty("ejbType",type); // NO i18N
                
                // The second requested attribute, Parent, gives the EJB component whose
                // EJBComponent attribute leads to the jar.
                at = (Attribute)attList.get(1);
                ObjectName ejbComponent = getObjectName((ObjectName)at.getValue());
                props.setProperty("ObjectName",name.toString()); // NO i18N
                
                attList = server.getAttributes(ejbComponent,ejbJarParam);
                at = (Attribute)attList.get(0);
                ObjectName ejbJar = getObjectName((ObjectName)at.getValue());
                
                String[] params = {"URI", "Parent"}; // NO i18N
                // If the jar or application cannot be read, the entry is still added, but without
                // jarName and earName.
                try
                {
                    attList = server.getAttributes(ejbJar,params);
                    at = (Attribute)attList.get(0);
                    String jarName=(String)at.getValue();
                                
                    at = (Attribute)attList.get(1);
                    ObjectName ejbear =getObjectName((ObjectName)at.getValue());
                    String earName=ejbear.getKeyProperty("Name");
                    props.setProperty("jarName",jarName); // NO i18N
                    props.setProperty("earName",earName); // NO i18N
				} 
				catch(Exception exc)
				{
                	AMLog.debug("Agent Error: prepareDataForEJB - Resource ID : "+resID+"  ObjectName="+name+"ErrMsg="+exc.getMessage());
                }
                global.add(props);
            }
        }
        catch (Exception exp)
        {
            AMLog.debug("WLS12DataCollector Error: prepareDataForEJB - Resource ID : "+resID+"\n"+exp.getMessage());
        }
    }
    
    /**
     * Reads seven JMS server attributes by position and returns a two-element list: the list of
     * server names, then a Hashtable from name to details. A failed query returns an empty list.
     */
    private ArrayList getJMSServerData()
	{
        ArrayList toreturn=new ArrayList();        
        try
        {
            QueryExp queryExp=Query.eq(Query.attr("Type"), 
                                                          Query.value("JMSServerRuntime")); // NO i18n									
           	Set set=server.queryNames(null,queryExp); 
            String[] param={"Name","BytesCurrentCount","BytesPendingCount", "BytesReceivedCount", 
            		"MessagesCurrentCount","MessagesPendingCount","MessagesReceivedCount"}; // NO i18n
            
            ObjectName name=null;
            ArrayList servers=new ArrayList();
            Hashtable name_data=new Hashtable();
			Iterator iterator=set.iterator();
			
            while(iterator.hasNext()){
                try
                {
                    Properties details = new Properties();
                    name=getObjectName((ObjectName)iterator.next());
                    AttributeList attList=server.getAttributes(name, param);
                    Object servername=((Attribute)attList.get(0)).getValue();
                    Object BytesCurrentCount=((Attribute)attList.get(1)).getValue();
                    Object BytesPendingCount=((Attribute)attList.get(2)).getValue();
                    Object BytesReceivedCount=((Attribute)attList.get(3)).getValue();
                    Object MessagesCurrentCount=((Attribute)attList.get(4)).getValue();
                    Object MessagesPendingCount=((Attribute)attList.get(5)).getValue();
                    Object MessagesReceivedCount=((Attribute)attList.get(6)).getValue();
                    
                    // The counts are stored as strings through String.valueOf, so a null attribute
                    // value becomes the text "null" rather than being omitted.
                    details.setProperty("servername",(String)servername);
                    details.setProperty("BytesCurrentCount",String.valueOf(BytesCurrentCount));
                    details.setProperty("BytesPendingCount",String.valueOf(BytesPendingCount));
                    details.setProperty("BytesReceivedCount",String.valueOf(BytesReceivedCount));
                    details.setProperty("MessagesCurrentCount",String.valueOf(MessagesCurrentCount));
                    details.setProperty("MessagesPendingCount",String.valueOf(MessagesPendingCount));
                    details.setProperty("MessagesReceivedCount",String.valueOf(MessagesReceivedCount));
                    
                    // Names are kept in a list as well as in the map, so callers get the servers
                    // in query order alongside the per-name details.
                    servers.add(servername);
                    name_data.put(servername,details);
                }
                catch(Exception exc)
                {
                    AMLog.debug( "WLS12DataCollector Error: getJMSServerData - Resource ID : "+resID+"\n"+exc.getMessage());
                }
                
            }
            toreturn.add(servers);
            toreturn.add(name_data);
        }
        catch(Exception exc)
        {
        	AMLog.debug( "WLS12DataCollector Error: getJMSServerData - Resource ID : "+resID+"\n"+exc.getMessage());
        }
        return toreturn;
    }
    
    /**
     * Same two-element shape as the JMS data, built from five SAF agent attributes: agent names,
     * then name to conversation and endpoint counts.
     */
    protected ArrayList getSAFServerData()
    	{
            ArrayList toreturn=new ArrayList();        
            try
            {
                QueryExp queryExp=Query.eq(Query.attr("Type"), Query.value("SAFAgentRuntime")); // NO i18n						
				Set set=server.queryNames(null,queryExp); 
                String[] param={"Name" , "ConversationsCurrentCount" , "ConversationsTotalCount" , "RemoteEndpointsCurrentCount" , "RemoteEndpointsTotalCount"}; // NO i18n
                ObjectName name=null;
                ArrayList servers=new ArrayList();
                Hashtable name_data=new Hashtable();
				Iterator iterator=set.iterator();
                while(iterator.hasNext())
				{
	                try
	                {
	                    Properties details = new Properties();
	                    name=getObjectName((ObjectName)iterator.next());
	                    AttributeList attList=server.getAttributes(name, param);
	                    Object servername=((Attribute)attList.get(0)).getValue();
						Object ConversationsCurrentCount=((Attribute)attList.get(1)).getValue();
                        Object ConversationsTotalCount=((Attribute)attList.get(2)).getValue();
						Object RemoteEndpointsCurrentCount=((Attribute)attList.get(3)).getValue();
                        Object RemoteEndpointsTotalCount=((Attribute)attList.get(4)).getValue();
	                    details.setProperty("servername",(String)servername);
						details.setProperty("ConversationsTotalCount",String.valueOf(ConversationsTotalCount));
                        details.setProperty("ConversationsCurrentCount",String.valueOf(ConversationsCurrentCount));
						details.setProperty("RemoteEndpointsCurrentCount",String.valueOf(RemoteEndpointsCurrentCount));
						details.setProperty("RemoteEndpointsTotalCount",String.valueOf(RemoteEndpointsTotalCount));
                        servers.add(servername);
	                    name_data.put(servername,details);
	                }
	                catch(Exception exc)
	                {
	                    AMLog.debug( "WLS12DataCollector Error: getSAFServerData - Resource ID : "+resID+"\n"+exc.getMessage());
	                }
                
                }
                toreturn.add(servers);
                toreturn.add(name_data);
            }
            catch(Exception exc)
            {
            	AMLog.debug( "WLS12DataCollector Error: getSAFServerData - Resource ID : "+resID+"\n"+exc.getMessage());
            }
            return toreturn;
        }
     
    /*
     * @Overriden Get ServerPerformanceData configuration 
     */
    protected Vector getServerPerformanceData(Properties config)
    {
        Vector global=new Vector();
        long start = System.currentTimeMillis();
        ApplnData jvmData=null;
        
		Properties objectNames = (Properties)config.get("param");
		
		
        String id=null;
        Enumeration enumer=objectNames.keys();
        // Only the first key is used. With an empty map the ID stays null and setProperty throws,
        // so the caller's catch ends this component.
        if(enumer.hasMoreElements())
        {
            id=(String)enumer.nextElement();
        }
        
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        
        String[] jvmParam={"HeapFreeCurrent","HeapSizeCurrent"}; // NO I18N
        
        ObjectName name=null;
		
		try
        {
        	QueryExp queryExp=Query.eq(Query.attr("Type"), 
                                                          Query.value("JVMRuntime")); // NO i18n									
        	Set set=server.queryNames(null,queryExp);

            // When no JVMRuntime MBean is found, the collecting process's own Runtime is reported
            // instead. For example, a total of 512 MB with 200 MB free stores 200 MB free and 312
            // MB used.
            if(set.size() == 0)
            {
                    jvmData=new WLSJVMData();
                    java.lang.Runtime r=java.lang.Runtime.getRuntime();
                    jvmData.setCollectionTime(collectionTime);
                    long free = r.freeMemory();
                    long total = r.totalMemory();
                    long current = total - free;
                    Properties props = new Properties();
                    props.setProperty("id",id);		 //NO I18N
                    props.put(jvmParam[0],String.valueOf(free));
                    props.put(jvmParam[1],String.valueOf(current));
                    jvmData.setProperties(props);
                    global.add(jvmData);
            }

           	Iterator iterator=set.iterator();			
			
            while(iterator.hasNext()){
                jvmData=new WLSJVMData();
                jvmData.setCollectionTime(collectionTime);
                Properties props=new Properties();
                props.setProperty("id",id); //NO I18N
                name=getObjectName((ObjectName)iterator.next());
                
                try{
                    AttributeList attList = server.getAttributes(name,jvmParam);
                    Attribute at = (Attribute)attList.get(0);
                    int len=attList.size();
                    Attribute att=null;
                    // Attribute 0 is HeapFreeCurrent, stored unchanged; its value is reused below
                    // for the subtraction.
                    att = (Attribute)attList.get(0);
                    if(att!=null){
                        Object data = att.getValue();
                        props.put(jvmParam[0],data.toString());
                    }
                    
                    // heap size minus free heap
                    Attribute att1 = (Attribute)attList.get(1);
                    if(att1!=null)
                    {
                        Object data = att.getValue();
                        // Used heap = size − free. For example, a size of 1,073,741,824 and free
                        // of 268,435,456 give 805,306,368, stored under HeapSizeCurrent.
                        long temp = Long.parseLong(String.valueOf(att1.getValue())) - Long.parseLong(String.valueOf(data));
                        String tempStr = String.valueOf(temp);
                        props.put(jvmParam[1],tempStr);
                    }
                    
                    jvmData.setProperties(props);
					global.add(jvmData);
                }catch(Exception exc){
                    AMLog.debug( "WLS12DataCollector Error: getServerPerformanceData - Resource ID : "+resID+"\n"+exc.getMessage());
                    
                }
            } 
        }
        catch(Exception exp)
        {
        	AMLog.debug( "WLS12DataCollector Error: getServerPerformanceData - Resource ID : "+resID+"\n"+exp.getMessage());
        }
        return global;
    }
    
    /*
     * @Overriden Get WebAppData configuration 
     */
    protected Vector getWebAppData(Properties config)
    {
        // The param map holds web app ID to object name. Each readable web app gives one
        // WLSWebAppData holding session counts and its servlet count.
        Properties objectNames = (Properties)config.get("param"); // NO i18N
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        
        long start = System.currentTimeMillis();
        javax.management.MBeanServerConnection server2 = server;
        
        // The last attribute is the Servlets array, stored as its length. For example, three
        // servlet runtimes store "3".
        String[] param={"OpenSessionsCurrentCount","OpenSessionsHighCount","SessionsOpenedTotalCount","Servlets"}; // NO I18N
        Vector global=new Vector();
        ApplnData resultObject=null;
		
		try{
            Enumeration enumer=objectNames.keys();
            String objID=null;
            String objName=null;
            ObjectName name=null;
            AttributeList attList=null;
            while(enumer.hasMoreElements()){	
                objID=(String)enumer.nextElement();
                objName=objectNames.getProperty(objID);
                Hashtable details=new Hashtable();
                name=new ObjectName(objName);
                attList=null;
                try{
                    attList = server2.getAttributes(name,param);
                }catch(InstanceNotFoundException ie)
				{
                    // A web app whose MBean no longer exists is skipped silently, with no entry
                    // added. Other errors end the whole loop through the outer catch.
                    continue;
                }
                resultObject=new WLSWebAppData();
                resultObject.setCollectionTime(collectionTime);
                Properties props = new Properties();
				props.setProperty("WebAppId",objID);  // NO i18N
				
                Attribute at=null;
                Object[] dataArray=null;
                Object data=null;
                
                int len=attList.size();
                for(int i=0;i<len;i++){
                    at = (Attribute)attList.get(i);
    
                    data=null;
                    if(at!=null){
                        // The last returned attribute is taken as the Servlets array, which
                        // matches the request order when all four attributes are returned.
                        if(i==len-1){
                            dataArray = (Object[])at.getValue();
                            if(dataArray!=null){
                                int servletLen=dataArray.length;
                                props.put(param[i],String.valueOf(servletLen));
                            }
                        }else{
                            data = at.getValue();
                            if(data!=null){
                                props.put(param[i],data.toString());
                            }
                        } 
                    }
                }  
                resultObject.setProperties(props);
                global.add(resultObject);
                props=null;
            }
        }
        catch(Exception exp)
        {
        	AMLog.debug( "WLS12DataCollector Error: getWebAppData - Resource ID : "+resID+"\n"+exp.getMessage());
		}
       return global;
    }//end getWebAppData()
    
    /*
     * @Overriden Get ClusterData configuration 
     */
    protected Vector getClusterData(Properties config)
    {
        // Returns one WLSClusterData per ClusterRuntime MBean. Each carries the cluster's Name
        // key, the first param ID and five counters converted to decimal strings.
        Vector global=new Vector();
        Properties objectNames = (Properties)config.get("param");
        
        try
        {
        	
			String id=null;
			Enumeration enumer=objectNames.keys();
        	if(enumer.hasMoreElements())
			{
				// Every cluster entry gets this same ID, taken from the first key of the param
				// map.
				id=(String)enumer.nextElement();
			}
            long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
            
            String[] clusterParam={"ForeignFragmentsDroppedCount","FragmentsReceivedCount","FragmentsSentCount",
                                    "MulticastMessagesLostCount","ResendRequestsCount"}; // NO I18N
            
            ObjectName name=null;
                      
        	QueryExp queryExp=Query.eq(Query.attr("Type"), 
                                                          Query.value("ClusterRuntime")); // NO i18n									
        	
        	Iterator iterator=server.queryNames(null,queryExp).iterator();
          while(iterator.hasNext()){
                name=getObjectName((ObjectName)iterator.next());
                ApplnData clusterData=new WLSClusterData();
                clusterData.setCollectionTime(collectionTime);
                Properties props=new Properties();
                props.setProperty("name",name.getKeyProperty("Name"));   // NO I18N
                props.setProperty("id",id);  // NO I18N
                
                AttributeList attList = server.getAttributes(name,clusterParam);
                Attribute at = (Attribute)attList.get(0);
                // Each counter is cast to Long. A value of another type throws, and the outer
                // catch then ends the loop, keeping only the clusters already added.
                props.setProperty(clusterParam[0],((Long)at.getValue()).longValue()+"");
                
                at = (Attribute)attList.get(1);
                props.setProperty(clusterParam[1],((Long)at.getValue()).longValue()+"");
                
                at = (Attribute)attList.get(2);
                props.setProperty(clusterParam[2],((Long)at.getValue()).longValue()+"");
                
                at = (Attribute)attList.get(3);
                props.setProperty(clusterParam[3],((Long)at.getValue()).longValue()+"");
                
                at = (Attribute)attList.get(4);
                props.setProperty(clusterParam[4],((Long)at.getValue()).longValue()+"");
                
                clusterData.setProperties(props);
                global.add(clusterData);
            }
        }
        catch(Exception exp)
        {
        	AMLog.debug( "WLS12DataCollector Error: getClusterData - Resource ID : "+resID+"\n"+exp.getMessage());
		}
        return global;
    }
    
    /*
     * @Overriden Get ThreadData configuration 
     */
    protected Vector getThreadData(Properties config)
    {
        // For each configured thread pool it reads six attributes. Four go into WLSThreadData
        // under the older key names, and the stuck and standby counts are inserted into
        // AM_WLS_ThreadData_EXT and checked against thresholds.
        Vector global = new Vector();
		
		Properties objectNames = (Properties)config.get("param");
        
		long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        // The keys stored are threadParam, while the values come from threadJMXParam at the same
        // index: idle count, pending requests, name and total thread count, renamed to the
        // threadParam keys.
        String[] threadParam={"ExecuteThreadCurrentIdleCount","PendingRequestCurrentCount","Name","ExecuteThreads"}; // NO I18N
        String[] threadJMXParam={"ExecuteThreadIdleCount","PendingUserRequestCount","Name","ExecuteThreadTotalCount","StuckThreadCount","StandbyThreadCount"}; // NO I18N
		String stuckThreadCount = null;
		String standbyThreadCount = null;

		try
		{
			 	/*
                    Get stuckThreadCount and StandbyThreadCount
				*/
				AMThresholdApplier threshold =new AMThresholdApplier();
				
                String objID=null;
                String objName=null;
				Enumeration enumer=objectNames.keys();
					
                while(enumer.hasMoreElements()){
                        objID=(String)enumer.nextElement();
                        objName=objectNames.getProperty(objID);
                        ApplnData threadData=new WLSThreadData();
                        threadData.setCollectionTime(collectionTime);
                        Properties props=new Properties();
                        props.setProperty("id",objID);   // NO I18N
                        ObjectName name=new ObjectName(objName);
						
                        try{
                            AttributeList attList = server.getAttributes(name,threadJMXParam);
                            Attribute at = (Attribute)attList.get(0);
                            props.setProperty(threadParam[0],((Integer)at.getValue()).intValue()+"");
                            at = (Attribute)attList.get(1);
                            props.setProperty(threadParam[1],((Integer)at.getValue()).intValue()+"");
                            at = (Attribute)attList.get(2);
                            props.setProperty(threadParam[2],(String)at.getValue());

                            at = (Attribute)attList.get(3);
                            props.setProperty(threadParam[3],((Integer)at.getValue()).intValue()+"");
                            threadData.setProperties(props);
                            // The thread data is added before the stuck and standby counts are
                            // read, so a failure there keeps this entry but skips the insert and
                            // the thresholds.
                            global.add(threadData);
							
							at = (Attribute)attList.get(4);
                            stuckThreadCount = ((Integer)at.getValue()).intValue()+"";
							
							at = (Attribute)attList.get(5);
							standbyThreadCount = ((Integer)at.getValue()).intValue()+"";
							
							// The ID and counts are put into the statement without quotes, so the
							// insert needs a numeric pool ID.
							String insertQuery="insert into AM_WLS_ThreadData_EXT values ("+objID+","+collectionTime+","+stuckThreadCount+","+standbyThreadCount+") ";
                            AMConnectionPool.getInstance();
							AMConnectionPool.executeUpdateStmt(insertQuery);
							
							// These thresholds are keyed by the thread pool's ID, not the server's
							// resID, using the fixed attribute IDs 75901 and 75902.
							threshold.applyThreshold(Integer.parseInt(objID),75901,Integer.parseInt(stuckThreadCount),collectionTime);
							threshold.applyThreshold(Integer.parseInt(objID),75902,Integer.parseInt(standbyThreadCount),collectionTime);
                        }
                        catch(Exception exc)
                        {
                            AMLog.debug( "WLS12DataCollector Error: getThreadData - Resource ID : "+resID+"\n"+exc.getMessage());												
                        }
                    }//end threadnames

        }
        catch(Exception exp)
        {
        	AMLog.debug( "WLS12DataCollector Error: getThreadData - Resource ID : "+resID+"\n"+exp.getMessage());												
		}
        return global;
    }
    
    /*
     * @Overriden Get JDBCData configuration 
     */
    protected Vector getJDBCData(Properties config)
	{
    	// For each configured pool it reads five attributes into WLSJDBCData. Three are stored
    	// under different key names, and the other two keep their attribute names.
    	long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        long start = System.currentTimeMillis();
        Vector global=new Vector();
		
		String[] param={"CurrCapacity","LeakedConnectionCount","WaitingForConnectionCurrentCount","ActiveConnectionsCurrentCount","DeploymentState"}; // NO I18N
		
        javax.management.MBeanServerConnection server2 = server;
        ApplnData resultObject=null;
        try
        {
        	Properties objectNames = (Properties)config.get("param"); // NO i18N
			
			String objID=null;
			String objName=null;
        	
             Enumeration enumer=objectNames.keys();
					
            while(enumer.hasMoreElements()){
                objID=(String)enumer.nextElement();
                objName=objectNames.getProperty(objID);
               
                resultObject=new WLSJDBCData();
                resultObject.setCollectionTime(collectionTime);
                Properties props = new Properties();
                props.setProperty("id",objID);   // NO I18N
                ObjectName name=new ObjectName(objName);
				
           	    try{
                    AttributeList attList = server2.getAttributes(name,param);
                    int len=attList.size();
                    for(int i=0;i<len;i++){
                        Attribute at = (Attribute)attList.get(i);
                        
                        Object data = null;
                        if(at!=null)
						{
                            data = at.getValue();
                        }
                        if(data!=null){
                        	// Renames: CurrCapacity becomes ConnectionsTotalCount,
                        	// LeakedConnectionCount becomes ConnectionLeakProfileCount,
                        	// DeploymentState becomes PoolState. The waiting and active counts
                        	// keep their names.
                        	if (param[i].equalsIgnoreCase("CurrCapacity"))
                        	{
                				props.put("ConnectionsTotalCount",data.toString());
                        	}	
                        	else
                        	if (param[i].equalsIgnoreCase("LeakedConnectionCount"))
                        	{
                				props.put("ConnectionLeakProfileCount",data.toString());
                        	}
                        	else
                        	if (param[i].equalsIgnoreCase("DeploymentState"))
                        	{
                				props.put("PoolState",data.toString()); // NO I18N
                        	}
                        	else						
                        	{
                				props.put(param[i],data.toString());
                        	}	
                        }
					}
                    resultObject.setProperties(props);
                    global.add(resultObject);
                    props=null;
                }catch(Exception exc){
                	AMLog.debug( "WLS12DataCollector Error: getJDBCData - Resource ID : "+resID+"\n"+exc.getMessage());							 						 
                }
            }
        } 
        catch(Exception exp)
        {
        	AMLog.debug( "WLS12DataCollector Error: getJDBCData - Resource ID : "+resID+"\n"+exp.getMessage());
        }
        return global;
    }
    
    /*
     * @Overriden Get EJBData configuration 
     */
    protected Vector getEJBData(Properties config)
	{
        // For each configured EJB it reads its cache, pool and transaction sub-runtimes as
        // applicable, producing up to three ApplnData objects tagged with the EJB's ID.
        Vector global=new Vector();
        long start = System.currentTimeMillis();
        
        javax.management.MBeanServerConnection server2 = server;
		
		Properties objectNames = (Properties)config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
		
        String objID=null;
        String objName=null;
        AttributeList attList;
        Properties resultProps;
		
        String[] cache={"CacheRuntime"}; // NO I18N
        String[] pool={"PoolRuntime"}; // NO I18N
        String[] tx={"TransactionRuntime"}; // NO I18N
        
        String[] cacheParam={"CacheAccessCount","CacheHitCount","CachedBeansCurrentCount","ActivationCount","PassivationCount"}; // NO I18N
        String[] poolParam={"WaiterTotalCount","TimeoutTotalCount","BeansInUseCount","IdleBeansCount"}; // NO I18N
        String[] txParam={"TransactionsRolledBackTotalCount","TransactionsTimedOutTotalCount","TransactionsCommittedTotalCount"}; // NO I18N
        
        ObjectName name;
        String type;
				
        Enumeration enumer=objectNames.keys();
        while(enumer.hasMoreElements()){
			
            try{
                objID=(String)enumer.nextElement();
                objName=objectNames.getProperty(objID);
			
                name=new ObjectName(objName);
                // The runtime kind comes from the Type key of the stored object name, and it
                // decides which sub-runtimes are read.
                type=name.getKeyProperty("Type");
                //Cache
                if(type.equals("EntityEJBRuntime") || type.equals("StatefulEJBRuntime"))
				{
                    ApplnData cacheData=new EJBCacheData();
                    cacheData.setCollectionTime(collectionTime);
                    attList = server2.getAttributes(name,cache);
                    Attribute at = (Attribute)attList.get(0);
                    resultProps=populateDataFromAttributeList(at,cacheParam);
                    resultProps.setProperty("ejbID",objID); // NO I18N
                    cacheData.setProperties(resultProps);
                    global.add(cacheData);
                }
                //Pool
                if(type.equals("EntityEJBRuntime") || type.equals("StatelessEJBRuntime") || type.equals("MessageDrivenEJBRuntime"))
				{
                    ApplnData poolData=new EJBPoolData();
                    poolData.setCollectionTime(collectionTime);
                    attList = server2.getAttributes(name,pool);
                    Attribute at = (Attribute)attList.get(0);
                    resultProps=populateDataFromAttributeList(at,poolParam);
                    resultProps.setProperty("ejbID",objID); // NO I18N
                    poolData.setProperties(resultProps);
                    global.add(poolData);
                }
                //transaction
                ApplnData txData=new EJBTxData();
                txData.setCollectionTime(collectionTime);
                attList = server2.getAttributes(name,tx);
                Attribute at = (Attribute)attList.get(0);
                resultProps=populateDataFromAttributeList(at,txParam);
                resultProps.setProperty("ejbID",objID); // NO I18N
                txData.setProperties(resultProps);
              	global.add(txData);
            }catch(Exception exp){
            	AMLog.debug( "WLS12DataCollector Error: getEJBData - Resource ID : "+resID+"\n"+exp.getMessage());                 
			}
        }
     
        return global;
    }
    
    /*
     * @Overriden Get ServletData configuration 
     */
    protected Vector getServletData(Properties config)
    {
        // For each ServletRuntime MBean whose context path and servlet name match a configured
        // servlet, it reads seven attributes into WLSServletData.
        Properties objectNames = (Properties)config.get("param");
        long collectionTime = Long.parseLong(config.getProperty("collectionTime"));
        
        Vector global=new Vector();
        ApplnData resultObject=null;
        
        // Inverts the config's param map in place, so afterwards it maps each stored servlet key
        // to its ID; the caller's map is changed.
        inverseProps(objectNames);
        
        String[] param={"ServletName","InvocationTotalCount","ExecutionTimeTotal","ExecutionTimeHigh","ExecutionTimeLow","ExecutionTimeAverage","URL"}; // NO I18N
		
        try
		{
			// Queries every ServletRuntime MBean across all domains, then keeps only those
			// matching a configured servlet.
			Set s=server.queryMBeans(new ObjectName ("*:Type=ServletRuntime,*"), null); 

			Iterator it = s.iterator();
			while (it.hasNext()) 
			{
				ObjectInstance o=(ObjectInstance)it.next();
				ObjectName name=o.getObjectName();
				
				String servletname = (String)server.getAttribute(o.getObjectName(),"ServletName");  // NO I18N
				String contextpath = (String)server.getAttribute(o.getObjectName(),"ContextPath");  // NO I18N
				
				// Key format is ":" + context path + ":" + servlet name. For example, context
				// "/shop" and servlet "Cart" look up ":/shop:Cart".
				String objID=objectNames.getProperty(":"+contextpath+":"+servletname);
				
				if (objID == null)
				{
					// Servlets not configured for this monitor are skipped before any of their
					// statistics are read.
					continue;
				}
				resultObject=new WLSServletData();                   
				resultObject.setCollectionTime(collectionTime);  
				
				Properties props = new Properties();
				props.setProperty("id",objID);   // NO I18N
				
				AttributeList attList = server.getAttributes(name,param);
				int len=attList.size();
				for(int i=0;i<len;i++){
					Attribute at = (Attribute)attList.get(i);
					Object data = null;
					if(at!=null){
						data = at.getValue();
					}
					if(data!=null){
						props.put(param[i],data.toString());
					}
				}
				resultObject.setProperties(props);
				global.add(resultObject);
				props=null;
				
			}
                }
        catch(Exception exp)
        {
        	AMLog.debug( "WLS12DataCollector Error: getServletData - Resource ID : "+resID+"\n"+exp.getMessage());                 
		}
        return global;
    }
    
    // swaps keys and values of the given properties
    private void inverseProps(Properties props){
        String key;
        Enumeration enumer=props.propertyNames();
        while(enumer.hasMoreElements()){
            key=(String)enumer.nextElement();
            props.setProperty(props.getProperty(key),key);
            props.remove(key);
		}
    }
    
    /**
     * Reads the ObjectName held by a sub-runtime attribute, fetches the given attributes from it,
     * and returns those with non-null values as strings keyed by name. A null attribute or value
     * leaves attList null and makes size() throw to the caller.
     */
    private final Properties populateDataFromAttributeList(Attribute at,String[] param) throws Exception
	{
        ObjectName objectName=null;
        AttributeList attList=null;
        Properties props=new Properties();
		if(at!=null){
        	objectName=(ObjectName)at.getValue();
        }
		if(objectName!=null){
        	attList = server.getAttributes(objectName,param);
        }
        int len=attList.size();
        Attribute att=null; 
		Object data=null;
        // Values are keyed by position in param, following the order in which the attributes were
        // requested.
        for(int i=0;i<len;i++){
            att = (Attribute)attList.get(i);
            data=null;
            if(att!=null){
                 data = att.getValue(); 
            }
            if(data!=null){
                props.put(param[i],data.toString());
            }
        }
        return props;
    }

    // escapes a value for use inside a quoted SQL string literal
    private static String escapeSqlLiteral(String value)
    {
        if(value == null)
        {
            return null;
        }
        String escaped = value;
        if(!DBQueryUtil.isMssql() && !DBQueryUtil.isPgsql())
        {
            escaped = escaped.replace("\\","\\\\");
        }
        return escaped.replace("'","''");
    }

    // returns the ObjectName enclosed in square brackets, if any
    private ObjectName getObjectName( ObjectName objectName)
    {
        try
        {
            String name=objectName.toString();                
            String newName=null;
            if(!name.contains("[") || !name.contains("]"))
            {
                return objectName;
            }
            newName=name.substring(name.indexOf("[")+1, name.indexOf("]"));
            return new ObjectName(newName);
        }catch(Exception ex)
        {
            return objectName;
        }
    }

    
}
