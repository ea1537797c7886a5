/*
 * Starts key-value data collection once the server has settled. A run first waits for the cache
 * and monitor setup, then builds one AM_KeyValueDataCollector for each matching managed object and
 * schedules it to start a minute later. Rows come from five queries, run in order: script-style
 * monitor types, monitor types whose base type is Script Monitor, and three group types of
 * holistic applications. Each collector is stored by resource id in the static resid_instance map,
 * which is finally handed to AMScriptProcess. Any exception in the scheduling phase ends that
 * phase, so the later queries are not run.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/** 
 * StartData_Collection makes call to invoke datacollection on starting the
 * AmServer
 */
 class StartData_Collection implements Runnable

{
	/**
	 * Maps resource id strings to their collectors and is shared as static state; at the end of
	 * run it is assigned to AMScriptProcess.resid_instance, so both fields refer to one map. A
	 * repeated resource id replaces only the map entry; the earlier scheduleTask call is not
	 * undone here.
	 */
	public static HashMap resid_instance = new HashMap(); 

    /**
     * Runs in two phases, each in its own try: the waiting phase ends in setMan_UnMan, and the
     * scheduling phase still runs if the first phase was interrupted.
     */
    public void run()

    {
	try
	{
	    // Fixed one-minute delay before any check; an interrupt here skips the remaining waits and
	    // setMan_UnMan, but not the scheduling below.
	    Thread.sleep(60000);

	    int retries = 0;

	    // Polls the cache flag once a minute for at most five retries, so with the first sleep the
	    // wait is at most about six minutes; a sleep that throws still counts as a retry.
	    while ( !AMCacheHandler.isCache && retries != 5 )
	    {
		try
		{
		    Thread.sleep(60000);
		    retries++;
		}
		catch ( Exception e )
		{
		    e.printStackTrace();
		    retries++;
		}
	    }
	    
	    long temp = 0;
	    // Waits in one-second steps until monitor setup and EUM migration are both done, and gives
	    // up once temp passes 600000 ms, after 601 sleeps or about ten minutes; a sleep that
	    // throws skips the increment.
	    while ( ((Constants.confMonitorsSetupOver == false) ) || (!EUMMigration.eumMigrationDone))
	    {
		try
		{
		    Thread.sleep(1000);
		    temp = temp + 1000;
		    if ( temp > 600000 )
                        break;
		}
		catch ( Exception e )
		{
                    continue;
		}
	    }
            // Runs once the waits end, whether their conditions were met or the limits ran out.
            DataCollectionControllerUtil.setMan_UnMan();
	}
	catch ( InterruptedException e )
	{
	}
	       
	try
	{
            System.out.println("Calling startDataColl==1");
	    AMConnectionPool.getInstance();
	    
	    String funit = "";
	    String dunit = "";

	    // First group: managed objects of the listed types get the three-argument collector and
	    // always go to the KeyValue_Monitor scheduler.
	    String query = "select resourceid,resourcename,type from AM_ManagedObject where type ='Script Monitor' or type='QENGINE' or type='Generic WMI' or type='file' or type='directory'";
                        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
			ArrayList rows = handler.getRows(query);
                        System.out.println("the rows:"+rows);
			for(int i=0;i<rows.size();i++)
			{
				ArrayList row = (ArrayList)rows.get(i);
				String resourceid = (String)row.get(0);
				String resourcename =(String) row.get(1);
				String type = (String)row.get(2);
				System.out.println("Calling startDataColl==2");
                                String updateUnit = "";
                                // The unit update is rebuilt and run again for each file or
                                // directory row, so three file monitors run the same UNITS update
                                // three times; each run is also passed to
                                // EnterpriseUtil.addUpdateQueryToFile.
                                if(type.equals("file")){
                                    funit = AMAutomaticPortChanger.getFileUnit();
                                    updateUnit = "update AM_ATTRIBUTES set UNITS='"+funit+"' where ATTRIBUTEID=6010 or ATTRIBUTEID=6012";
                                    // A failed update is only printed, so the collector for this
                                    // row is still created and scheduled.
                                    try{
                                    
                                    AMConnectionPool.executeUpdateStmt(updateUnit);
                                    EnterpriseUtil.addUpdateQueryToFile(updateUnit);
                                    
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }else if(type.equals("directory")){
                                    dunit = AMAutomaticPortChanger.getDirUnit();
                                    updateUnit = "update AM_ATTRIBUTES set UNITS='"+dunit+"' where ATTRIBUTEID=6002 or ATTRIBUTEID=6013";
                                    try{
                                    
                                    AMConnectionPool.executeUpdateStmt(updateUnit);
                                    EnterpriseUtil.addUpdateQueryToFile(updateUnit);
                                    
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
				AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(resourceid,resourcename,type);
				if(amkv != null){
				resid_instance.put(resourceid,amkv);
				// Every task is scheduled to first run 60000 ms after the moment it is scheduled.
				Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, (System.currentTimeMillis() + 60000));
				}
			}
		System.out.println("Calling startDataColl==3");
                  // Second group: joins managed objects to their monitor type, so each row also
                  // carries the base type, the numeric type id and the AMCREATED and DC columns.
                  String qry1 = "select resourceid,resourcename,type,BASETYPE,TYPEID,AMCREATED,DCCLASS,DCTYPE,DCSTARTED from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME";         
		  rows = handler.getRows(qry1);       
                  System.out.println("the rows:"+rows);              
                  for(int i=0;i<rows.size();i++)               
                  {
			ArrayList row = (ArrayList)rows.get(i);

			String resourceid = (String)row.get(0);
			String resourcename =(String) row.get(1);
			String type = (String)row.get(2);
			String basetype = (String)row.get(3);
			// TYPEID must parse as an int; a NumberFormatException jumps to the outer catch and
			// stops all remaining rows and groups.
			int baseid =  Integer.parseInt((String)row.get(4));
			String amcreated =  (String)row.get(5);
			String dcclass =  (String)row.get(6);
			String dctype =  (String)row.get(7);
			String dcStartedStr =  (String)row.get(8);
			// A null DCSTARTED defaults to 1; a value of "0" parses to 0.
			int dcStarted = dcStartedStr!=null ? Integer.parseInt(dcStartedStr): 1;
			System.out.println("Calling startDataColl==4");
			Properties p = new Properties(); 
			System.out.println("The type====>"+type);
			// Loads the attribute properties for this monitor type before the collector is built;
			// the empty Properties created above is replaced.
			p =  DataCollectionControllerUtil.getAttributeProps(type);
			System.out.println("The Properties p====>"+p);
			AM_KeyValueDataCollector amkv = null;
			// An AMCREATED of NO selects the constructor without DC fields; any other value also
			// passes DCCLASS, DCTYPE and dcStarted.
			if(amcreated.equals("NO")){
			amkv = new AM_KeyValueDataCollector(resourceid,resourcename,type,basetype,baseid,p);
			}
			else
			{
			amkv = new AM_KeyValueDataCollector(resourceid,resourcename,type,basetype,baseid,p,amcreated,dcclass,dctype,dcStarted);
			}
                        if(amkv != null){
			resid_instance.put(resourceid,amkv);
			// Chooses the scheduler by type: QueryMonitor and WebsphereMQ each have their own
			// named scheduler, and every other type uses KeyValue_Monitor.
			if(type != null && type.equals("QueryMonitor")){
			    Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv,(System.currentTimeMillis() + 60000));
			}
			else if(type != null && type.equals("WebsphereMQ")){
			    Scheduler.getScheduler("MQSeries").scheduleTask(amkv,(System.currentTimeMillis() + 60000));
			}
			else{
			    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, (System.currentTimeMillis() + 60000));
			}
                    }
			
			}
                    System.out.println("Calling startDataColl :VCENTER");
                    // Call data collection for VMWare
                        String qry2 = "select mo.RESOURCEID, mo.RESOURCENAME from AM_ManagedObject as mo ," +
                                "AM_HOLISTICAPPLICATION as ha where mo.RESOURCEID=ha.HAID and  ha.GROUPTYPE=3";
                        // Third group: resources of holistic applications with GROUPTYPE 3 get
                        // collectors of type vcenter.
                        rows = handler.getRows(qry2);
                        System.out.println("The rows for VCENTER:"+rows);

                        for (int i=0;i<rows.size();i++) {

                             ArrayList row = (ArrayList)rows.get(i);
                             String resourceid = (String)row.get(0);
                             String resourcename =(String) row.get(1);
                            AM_KeyValueDataCollector amkv = null;
                            amkv = new AM_KeyValueDataCollector(resourceid,resourcename,"vcenter");
                            if(amkv != null) {
                                resid_instance.put(resourceid,amkv);
                                Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, (System.currentTimeMillis() + 60000));
                            }
                        }

                    //call data collection for vmwareview
                    String viewQuery = "select mo.RESOURCEID, mo.RESOURCENAME from AM_ManagedObject as mo ,AM_HOLISTICAPPLICATION as ha where mo.RESOURCEID=ha.HAID and  ha.GROUPTYPE=4";
                    // Fourth group, same pattern with GROUPTYPE 4 and the type vmwareview.
                    rows = handler.getRows(viewQuery);
                    for (int i=0;i<rows.size();i++) {

                         ArrayList row = (ArrayList)rows.get(i);
                         String resourceid = (String)row.get(0);
                         String resourcename =(String) row.get(1);
                        AM_KeyValueDataCollector amkv = null;
                        amkv = new AM_KeyValueDataCollector(resourceid,resourcename,"vmwareview");
                        if(amkv != null) {
                            resid_instance.put(resourceid,amkv);
                            Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, (System.currentTimeMillis() + 60000));
                        }
                    }
                    //To perform data collections for resourcepool in citrix xen monitor 
                     AMLog.debug("CALLING DATA COLLECTION FOR RESOURCE POOL IN XENSERVER :");
                     String poolQuery = "SELECT MO.RESOURCEID, MO.RESOURCENAME FROM AM_ManagedObject AS MO ,AM_HOLISTICAPPLICATION AS HA WHERE MO.RESOURCEID=HA.HAID AND HA.GROUPTYPE=1013";  //Resource pool in xenserver

                        // Fifth group: rows with GROUPTYPE 1013 get collectors of type
                        // ResourcePool on the KeyValue_Monitor scheduler.
                        rows = handler.getRows(poolQuery);
                        AMLog.debug("The rows for Resource Pool :"+rows);

                        for (int i=0;i<rows.size();i++) {

                            ArrayList row = (ArrayList)rows.get(i);
                            String resourceId = (String)row.get(0);
                            String resourceName =(String) row.get(1);
                            AM_KeyValueDataCollector amkv = null;
                            amkv = new AM_KeyValueDataCollector(resourceId,resourceName,"ResourcePool");
                            resid_instance.put(resourceId,amkv);
                            Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, (System.currentTimeMillis() + 60000));
                        }
                        // Reached only when all five groups finish without an exception; the map
                        // is assigned, not copied, so later changes through either field are seen
                        // by both.
                        AMScriptProcess.resid_instance = resid_instance;
            }

	catch(Exception exc)
	{
	    // Any failure in the scheduling phase is printed and run returns; collectors already
	    // scheduled are not removed here.
	    exc.printStackTrace();
	}



    }

   


}
