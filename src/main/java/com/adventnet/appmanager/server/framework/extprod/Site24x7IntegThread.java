/*
 * Runnable that fetches Site24x7 data for the account stored under prodID in
 * DBUtil.site24x7Accounts and can put itself back on the 'site24x7Integration' scheduler for the
 * next poll.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.Site24X7Util;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;
import java.util.HashMap;

public final class Site24x7IntegThread implements Runnable
{
	String prodID = null;
	public String errorMessage = null;
	boolean fullUpdate = false;
	boolean firstTime = true;
	boolean importMonitors = false;

	public Site24x7IntegThread(String prodID,boolean fullUpdate,boolean firstTime,boolean importMonitors)
	{
		this.prodID=prodID;
		this.fullUpdate=fullUpdate;
		this.firstTime=firstTime;
		this.importMonitors=importMonitors;
		
	}

	public void run()
	{
		 long startTime=System.currentTimeMillis();
      try{
        if(DBUtil.site24x7Accounts.containsKey(prodID)){
            HashMap jobInfo = DBUtil.site24x7Accounts.get(prodID);
            String enableStatus = (String) jobInfo.get("STATUS");
            // POLLINTERVAL is in minutes, as the date math below shows; a missing or non-numeric
            // value throws here, the outer catch prints it, and no next run is scheduled.
            int pollInt = Integer.parseInt((String) jobInfo.get("POLLINTERVAL"));

            String userName =(String) jobInfo.get("USERNAME");
            String apiKey =(String) jobInfo.get("URLTOCONTACT");
			String autosyncsts = (String) jobInfo.get("AUTOSYNC");
			boolean autoSync = autosyncsts != null && autosyncsts.equals("true");
						        
            // A disabled account, or an API key that is empty or the text "null", skips both the
            // fetch and the rescheduling, which ends the chain of runs.
            if (enableStatus != null && enableStatus.equals("true") && apiKey != null && !"".equals(apiKey) && !"null".equals(apiKey))
            {
				try
				{
					Site24X7Util.fetchSite24x7data(fullUpdate, apiKey , Integer.parseInt(prodID), autoSync,importMonitors);
					// Reached only when the fetch did not throw, so after a failure the next run
					// repeats the full update or import.
					importMonitors = false;
					fullUpdate = false;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		
                long endTime= System.currentTimeMillis();
			    AMLog.debug("Site24x7 Integration : Fetching Process Initializing EndTime :"+new Date(endTime)+" Time taken "+(endTime-startTime)+" ms.");

				Date date=new Date();
				// For example, pollInt 5 gives now plus 5*60*1000 = 300000 ms.
				date = new Date(date.getTime()+pollInt*60*1000);
				String dcMessage = "Next data collection at "+date;
                AMLog.debug("Integration : ProdIntegThread ended in "+(endTime-startTime)+" ms. DC Message : "+dcMessage);
				try
				{
					if(Scheduler.getScheduler("site24x7Integration") == null){
						Scheduler site24x7Sche = Scheduler.createScheduler("site24x7Integration", 2); //No I18N
						site24x7Sche.start();
					}
					// firstTime is never changed, so an instance built with true reschedules
					// itself after every run, while one built with false runs once.
					if(firstTime)
					Scheduler.getScheduler("site24x7Integration").scheduleTask(this, date);

				}
				catch(Exception ee)
				{
					ee.printStackTrace();
				}
           }
        }
      }catch(Exception ep)
      {
         ep.printStackTrace();
      }
				   
	}
	public static void main(String [] args) throws Exception
	{
	
	}
}
