/*
 * Starts the schedulers behind script-based and related monitors and, on shutdown, destroys the
 * processes those monitors launched. When Constants.sqlManager is false, callMain starts the
 * KeyValue_Monitor, MQSeries and QueryMonitor schedulers, and on a non-admin server it also starts
 * the data-collection and NoSQL rediscovery threads. The CustomMonitor scheduler starts in either
 * case, and initialized becomes true only if no exception escapes these steps.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.NoSQLRediscoveryScheduler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Collection;
import java.util.HashMap;

public class AMScriptProcess implements RunProcessInterface
{
  public static HashMap resid_instance = new HashMap();
  private boolean initialized = false;

  public void callMain(String[] args) 
  {
    try
    {
    	if(!Constants.sqlManager){
    		Scheduler schedular = Scheduler.createScheduler("KeyValue_Monitor");
    	   schedular.start();    		
    		Scheduler schedularMQ = Scheduler.createScheduler("MQSeries");
    		schedularMQ.start();
    		Scheduler schedularQM = Scheduler.createScheduler("QueryMonitor");
    		schedularQM.start();
    		if(!EnterpriseUtil.isAdminServer()){
  		        Thread dcthread = new Thread(new StartData_Collection());
  		        dcthread.start();
  		      Thread t = new Thread(new NoSQLRediscoveryScheduler(),"NOSQLREDISCOVERY");
  	          t.start();
  			}
    	}
       Scheduler camSche = Scheduler.createScheduler("CustomMonitor");
       camSche.start();
       initialized = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isInitialized()
  {
    return this.initialized;
  }

  public void shutDown()
  {
    try {
      // The values of AMScriptDataCollector.process_mem are copied to an array and each is
      // destroyed as a Process; the map itself is not cleared.
      Collection col = AMScriptDataCollector.process_mem.values();
      int n = col.size();
      Object[] ob = col.toArray();
      System.out.println("The size of the process_mem===>"+AMScriptDataCollector.process_mem.size());
      for(int i=0; i<n; i++)
      {
        Process p = (Process)ob[i];
        p.destroy();
      }
    }
    catch(Exception exc) {exc.printStackTrace();}
  }
}
