/*
 * Runs enterprise synchronization between an admin server and its managed servers, once at startup
 * and then on a repeating schedule. callMain prepares server-detail tables. On an admin server it
 * also starts this thread's run(), waits until run() has cleared parent-child and RBM data once
 * (or found them already cleared in global config), and then starts the quick and common sync
 * threads. run() and QuickSynchThread each fetch the managed-server list, pass it to
 * initiateAsynchronousSynch, which runs one CommJob per idle server in a pool under a deadline,
 * and then reschedule themselves on the "main" scheduler. A separate version thread records newer
 * releases, and any exception during callMain setup shuts the server down.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.customfields.CustomFieldsSynchThread;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the normal-sync task: callMain starts it once as a thread, and each run() then hands
 * this same object back to the "main" scheduler for its next cycle.
 */
public class AMDistributionProcess extends Thread implements RunProcessInterface  // No I18N
{
 	/**
 	 * Set at the end of callMain whether or not setup succeeded, so it marks that the attempt
 	 * finished, not that it worked.
 	 */
 	private boolean initialized = false;
	
	/**
	 * Read and cleared by run(): on the first normal cycle it adds a two-minute delay, forces a
	 * license push and resets the normal status table.
	 */
	private boolean firstTime = true;
	
	/**
	 * Shared and static; quick sync puts "started" here, keyed by the trimmed manager ID, just
	 * before it submits that server's job.
	 */
	public static HashMap serverStatus = new HashMap();

    /**
     * Set either from global config in callMain or by run() after the one-time delete; volatile so
     * callMain's polling loop sees run()'s write.
     */
    private volatile boolean isParentChildMapperRecreated = false;
	
    private static volatile boolean isRBMAgentDetailsRecreated = false;
	/**
	 *	Prepares the server details and starts the synch threads.
	 */
	public void callMain( String[] args ) // No I18N
    {
		try
		{
			// Makes sure both columns exist before the software-detail calls below run.
			DBUtil.addColumn("SWDetails","BACKUPREQUIRED","VARCHAR","10","",true); //NO I18N
			DBUtil.addColumn("AM_SERVERID_IP","SERVERROLE","VARCHAR","20","",true); //NO I18N
			
            // Admin and standalone servers make sure a row for server ID 2 exists before
            // populating their own software details.
            if(!EnterpriseUtil.isManagedServer()){
                String hostAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from AM_SERVERID_IP where SERVERID=2");
                if(hostAddress == null){
                    SWMgmtUtil.insertServeridIP(2, "SY", null);
                }
                SWMgmtUtil.populateAdminServerSWDetails();
            }
            
            
            if( EnterpriseUtil.isAdminServer() )
            {
            	// Comparing against the literal is null-safe, so a missing config key counts as
            	// not yet recreated and run() will do the cleanup.
            	if("true".equals(DBUtil.getGlobalConfigValue("PARENTCHILDMAPPPER.RECREATED"))){
                    isParentChildMapperRecreated = true;
                }
                if("true".equals(DBUtil.getGlobalConfigValue("RBMAGENTDATA.RECREATED"))){
                    isRBMAgentDetailsRecreated = true;
                }
                
            	SWMgmtUtil.populateMASSWDetails();
            	// Starts run() on its own thread; the wait below depends on run() setting the two
            	// flags.
            	this.start();
            	
            	// Polls once a second with no deadline. run() sets both flags before its
            	// first-cycle 120-second sleep, so that sleep is not part of this wait.
            	while(!isParentChildMapperRecreated || !isRBMAgentDetailsRecreated){
                    Thread.sleep(1000);
                }
            	
            	new QuickSynchThread().start();
            	new CommonSyncThread().start();
            	
            	// IT360 mode is detected either from the constant or from a lock file in the
            	// parent of the webnms.rootdir directory.
            	boolean isIT360 = false;
                File it360ConfLock = new File(System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"IT360Configured.lock");	// No I18N				
				if(it360ConfLock.exists()){
					isIT360 = true;					
				}
                
                if((com.adventnet.appmanager.util.Constants.isIt360 || isIT360) && EnterpriseUtil.isAdminServer() ){ //start synch thread only from one server, assumed here Admin.
                    AMLog.debug("Starting the SynchTask Thread");   // No I18N
                    CommunicationTaskManager taskManager = new CommunicationTaskManager();
                    taskManager.populateTaskDetails();
                    taskManager.start();
                    AMLog.debug("Started#########");
                }
            }
            
            else if( EnterpriseUtil.isManagedServer() )
            {
            	// A managed server only pushes its own software details to the admin server and
            	// starts no sync threads.
            	SWMgmtUtil.updateSWDetailsInMas();
            }
			
			// Keeps the running build number under Upgrade_Notification: it is inserted when
			// absent, and when a different number is stored the change is logged and the stored
			// value is overwritten, e.g. stored A with running B logs A to B and stores B.
			String runningVersion = SWMgmtUtil.getRunningBuildNumber();
			if(!DBUtil.hasGlobalConfigValue("Upgrade_Notification")){
				DBUtil.insertIntoGlobalConfig("Upgrade_Notification", runningVersion);
			}
			else if(!(runningVersion.equals(DBUtil.getGlobalConfigValue("Upgrade_Notification")))) {
				AMLog.debug("AMDistributionProcess : Seems Applications Manager is upgraded from version : "+DBUtil.getGlobalConfigValue("Upgrade_Notification")+" to version : "+runningVersion);
				DBUtil.updateGlobalConfigValue("Upgrade_Notification", runningVersion);
			}
            
            // Only non-managed servers check for newer releases.
            if(!EnterpriseUtil.isManagedServer()){
                new LatestVersionThread().start();
            }
            
		}
		catch (Exception ex)
		{
			// Any setup failure is treated as fatal: it is logged and a full server shutdown is
			// requested; a failure of that shutdown is only logged.
			AMLog.logSyncErr("Enterprise : Fatal Error : Got Error while distribution Process",ex); // No I18N
            try
            {
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            }
            catch(Exception e)
            {
                AMLog.logSyncErr("Enterprise : Error occured when trying to shut down Applications Manager. ",e); //No I18N
                e.printStackTrace();
            }
		} 
		
		// Reached on both the success and the failure path.
		initialized = true;
    }
	
	/**
	 *	Returns whether initialization is over.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}
	
	public void shutDown()
	{
	
	}
    
    /**
     * Checks the website for a newer release, notifies and may start a download, then reschedules
     * itself one day later.
     */
    class LatestVersionThread extends Thread {
        
        LatestVersionThread(){
            AMLog.debug("LatestVersionThread-Thread started"); //NO I18N
        }
        
        public void run(){
            long st = System.currentTimeMillis();
            
            // 86400 seconds is 24 hours; it is used only to compute the next run time.
            int pollInterval = 86400;
            try{
                // The result fetched with true is cached as the compatible version and the result
                // fetched with false as the latest version; the website getters below read these
                // cached values.
                Properties compatibleLatestVersionProps = SWMgmtUtil.populateLatestVersionProps(true);
                SWMgmtUtil.setCompatibleLatestVersionProps(compatibleLatestVersionProps);

                Properties latestVersionProps = SWMgmtUtil.populateLatestVersionProps(false);
                SWMgmtUtil.setLatestVersionProps(latestVersionProps);
                
                AMLog.logUpgradeDebug("[EU] getCompatibleLatestVersionFromWebSite [AMDistribution]"+SWMgmtUtil.getCompatibleLatestVersionFromWebSite()); //NO I18N
                AMLog.logUpgradeDebug("[EU] getLatestVersionFromWebSite [AMDistribution] "+SWMgmtUtil.getLatestVersionFromWebSite()); //NO I18N
                
                String versionInWebSite = SWMgmtUtil.getCompatibleLatestVersionFromWebSite();
                String runningVersion = SWMgmtUtil.getRunningBuildNumber();
                String downloadedVersion = SWMgmtUtil.getDownloadedVersion("2"); //NO I18N

                SWMgmtUtil.masRunningVersion=runningVersion;
                // Acts only when the website version is non-empty, is not "0", and differs from
                // both the running version and the already downloaded version.
                if(!(versionInWebSite.equals(""))
                        &&!(versionInWebSite.equals(runningVersion))
                        &&!(versionInWebSite.equals(downloadedVersion))
                        &&!(versionInWebSite.equals("0"))){ //No I18N
                    int checkId = -10;
                    String reason=FormatUtil.getString("am.latestversion.messages")+ " " +versionInWebSite; 

                    String selectRVQry="select VALUE from AM_GLOBALCONFIG where NAME='SWVersion_Notification'"; //No I18N

                    String versionInDB=DBUtil.getSingleDataFromDB(selectRVQry);

                    // SWVersion_Notification stops repeat mails: with X stored and X on the
                    // website nothing is sent, while a website Y stores Y and sends one mail.
                    if(versionInDB==null){
                        DBUtil.insertIntoGlobalConfig("SWVersion_Notification", versionInWebSite); //No I18N
                        
                        com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason,checkId, null, null,reason);
                    }
                    else if(!versionInDB.equals(versionInWebSite)){
                        DBUtil.updateGlobalConfigValue("SWVersion_Notification", versionInWebSite); //No I18N
                        com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason,checkId, null, null,reason);
                    }
                
                    String downloadStatus="STARTED"; //NO I18N
                    String newVersion = versionInWebSite;
                    String chkSum=SWMgmtUtil.getchkSumFromWebSite();
                    String newPkgname=SWMgmtUtil.getLatestPkgNameFromWebSite();
                    String webSiteLocation=SWMgmtUtil.getPkgLocationWebSite();
                    String synchStatus="DISABLED"; //NO I18N
                    String serverID="2"; //NO I18N

                    // The download check runs only when the easyUpgrade flag is set, and it passes
                    // status STARTED, sync DISABLED and server ID "2".
                    if(DBUtil.getGlobalConfigValueasBoolean("easyUpgrade")){
                        SWMgmtUtil.doSWDownloadCheck(downloadStatus,newVersion,chkSum,newPkgname,webSiteLocation,synchStatus,serverID);
                    }
                }
                
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                     // The finally block always schedules the next check, even when the lookup
                     // threw.
                     long endTime = System.currentTimeMillis();
                     Date d = new Date();
		     // 86400*1000 = 86,400,000 ms, which stays within int range.
		     d = new Date(d.getTime()+(pollInterval*1000));
		     String dcMessage = "Next Latest version check will happen at "+d;
		     AMLog.debug("LatestVersionThread Time taken "+TimeUnit.MILLISECONDS.toSeconds(endTime-st)+" seconds. Message : "+dcMessage); //No I18N
		     
		     //Schedule the next check
		     Scheduler.getScheduler("main").scheduleTask(this,d); //No I18N
            }
        }
    }

	/**
	 * Runs a quick sync for each idle managed server and reschedules itself 30 seconds after each
	 * run ends.
	 */
	class QuickSynchThread extends Thread
	{
		/**
		 * Kept apart from the outer firstTime, so only the quick status table is reset on this
		 * thread's first run.
		 */
		private boolean firstTime = true;

		QuickSynchThread()
		{
			AMLog.logSyncInfo("QuickSynch-Thread started"); // No I18N
		}

		public void run()
		{
			long st = System.currentTimeMillis();

			// The interval is 30 seconds on every path; unlike run(), it is not read from config.
			int pollInterval = 30;
			boolean printLog = true;

			try
			{
				pollInterval = 30;
			} 
			catch (Exception e)
			{
				pollInterval = 30;
			}

			String dcMessage = "No Message"; // No I18N
			List listOfMAS = null;
			int size = 0;

			try
			{
				AMLog.logSyncInfo("%%%%%%%%%%%%%%%%% Quick sync starts %%%%%%%%%%%%%%%%%"); //No I18N

				// Each cycle refreshes the server list and publishes it, so both sync threads keep
				// EnterpriseUtil's copy current.
				listOfMAS = CommDBUtil.getDistributedServers();
				EnterpriseUtil.setListOfManagedServerInfo(listOfMAS);
				size = listOfMAS.size();
				// Blocks until all quick jobs finish or the 10-minute deadline passes, so the next
				// run time is counted from the end of this wait.
				initiateAsynchronousSynch(listOfMAS, true, firstTime);
			} 
			catch (Exception e)
			{
				dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. "; // No I18N
				AMLog.logSyncErr(dcMessage, e);
			} 
			catch (Throwable tw)
			{
				// Non-Exception throwables are only printed, and the log message stays "No
				// Message".
				tw.printStackTrace();
			} 
			finally
			{
				long endTime = System.currentTimeMillis();
				Date d = new Date();
				d = new Date(d.getTime() + (pollInterval * 1000));
				dcMessage = dcMessage + " Next data collection at " + d; // No I18N
				if (printLog)
				{
					AMLog.logSyncDebug("QuickSynch Time taken " + TimeUnit.MILLISECONDS.toSeconds(endTime - st) + " seconds. DC Message : " + dcMessage); // No I18N
				}
				// Cleared in finally, so a failed first run does not reset the status table again.
				firstTime = false;
				Scheduler.getScheduler("main").scheduleTask(this, d);
			}
			AMLog.logSyncInfo("%%%%%%%%%%%%%%%%% Quick sync ends %%%%%%%%%%%%%%%%%"); //No I18N
		}
	}

    /**
	 *	Synchs with the managed servers and schedules the next run.
	 *	The next running time is the current time plus MAS.SYNC.POLLINTERVAL seconds (300 by default).
	 */
	public void run()
	{
        long st = System.currentTimeMillis();
        
		int pollInterval = 300;
		boolean printLog = true;
		
		try
		{
			// For example, a stored "600" spaces normal syncs ten minutes apart.
			pollInterval = Integer.parseInt(DataCollectionDBUtil.getGlobalConfigValue("MAS.SYNC.POLLINTERVAL"));
		}
		catch(Exception e)
		{
			pollInterval = 300;
		}
		
		String dcMessage = "No Message"; //No I18N
        List listOfMAS = null;
        int size = 0;
        
		try
		{
            listOfMAS = CommDBUtil.getDistributedServers();
            size = listOfMAS.size();
            
            AMLog.logSyncInfo("############ Normal sync starts ############"); //No I18N
            // One-time cleanup of relationship IDs strictly between 50,000,000 and 150,000,000.
            // The config entry makes later restarts skip it. If the delete throws, the flag stays
            // false, the cleanup is retried next cycle, and callMain keeps waiting.
            if(!isParentChildMapperRecreated)
            {
                try
                {
                    String parentChildMapperQuery = "delete from AM_PARENTCHILDMAPPER WHERE RELATIONSHIPID > 50000000 and RELATIONSHIPID < 150000000";
                    AMLog.logSyncDebug("Removing parentchildmapper entries on starting query="+parentChildMapperQuery); //NO I18N
                    AMConnectionPool.executeUpdateStmt(parentChildMapperQuery);
                    DBUtil.insertIntoGlobalConfig("PARENTCHILDMAPPPER.RECREATED","true"); //No Ii18N
                    isParentChildMapperRecreated = true;
                    AMLog.logSyncDebug("Parent child mapper Removed Successfully");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Empties AM_RBMDATA and then AM_RBMAGENTDATA, records that in config and releases
            // callMain's wait; on failure the flag stays false and it is retried next cycle.
            if(!isRBMAgentDetailsRecreated)
            {
                try
                {
                    String userAgentEntry = "TRUNCATE TABLE AM_RBMAGENTDATA";
                    String metricEntry = "TRUNCATE TABLE AM_RBMDATA";
                    AMLog.logSyncDebug("Removing both RBMAgentData and RBMData");
                    AMConnectionPool.executeUpdateStmt(metricEntry);
                    AMConnectionPool.executeUpdateStmt(userAgentEntry);
                    DBUtil.insertIntoGlobalConfig("RBMAGENTDATA.RECREATED","true"); //No Ii18N
                    isRBMAgentDetailsRecreated = true;
                    AMLog.logSyncDebug("RBM AGENT DETAILS Removed Successfully");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Thread.sleep is static, so this pauses the current thread for two minutes before the
            // first sync.
            if(firstTime){
                this.sleep(120*1000);
            }
            EnterpriseUtil.setListOfManagedServerInfo(listOfMAS);
            AMLog.logSyncInfo("Enterprise : Normal Sync : List Of MAS in AMDistributionProcess "+listOfMAS); // No I18N
            // The first cycle after a restart forces a license push to every managed server; the
            // flag is cleared after the cycle, so later cycles push only when something else sets
            // it.
            if(firstTime){
                EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers(true);
            }
            if(EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()){
                CommDBUtil.setLicenseStatusInMASServer();
            }
            // Normal sync waits up to 15 minutes for all jobs before continuing.
            initiateAsynchronousSynch(listOfMAS, false, firstTime);
            
            firstTime = false;
            //call for downtime schedule sync thread
            try{
            	DowntimeScheduleSyncThread downtimeScheduleSync = new DowntimeScheduleSyncThread();
            	// run() is called directly, so both syncs execute one after the other on this
            	// thread rather than as new threads.
            	downtimeScheduleSync.run();
            	
            	CustomFieldsSynchThread customFieldsSynchThread = new CustomFieldsSynchThread();
            	customFieldsSynchThread.run();
            }catch(Exception e){
            	e.printStackTrace();
            }
            if(EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()){
                EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers(false);
            }
            
            //Checking the monitors count after completing the synch
            int exact_monitors = CommDBUtil.getTotalMonitorCountInAdminServer();
            // -1 from either count skips the check; for example, 60 monitors against 50 allowed
            // logs the excess and enables URI collector access.
            if(exact_monitors != -1){
                int allowed_count = (FreeEditionDetails.getFreeEditionDetails()).getNumberOfMonitorsPermitted();
                if(allowed_count != -1 && exact_monitors > allowed_count){
                    AMLog.logSyncDebug("Enterprise : Monitors count is "+exact_monitors+" but allowed value is .. "+allowed_count); //No I18N
                    EnterpriseUtil.setUriCollectorAccess(true);
                }	
            }	
			
		}
		catch(Exception e)
		{
			dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. "; //No I18N
			AMLog.logSyncErr(dcMessage,e);
		}
		catch(Throwable tw)
		{
			tw.printStackTrace();
		}
		finally
		{
            // Refreshes device types, health keys and group RCA even after a failed sync;
            // throwables here are only printed, so the reschedule below still happens.
            try{
                EnterpriseUtil.setDeivceConfigured();
                EnterpriseUtil.setExtDeviceTypes();
                EnterpriseUtil.setAvaAndHealthKeys();
                FaultUtil.applyRCAForAdminMonitorGroup();
                }catch(Throwable thr){
                    thr.printStackTrace();
                }
            long endTime = System.currentTimeMillis();
            Date d = new Date();
		    d = new Date(d.getTime()+(pollInterval*1000));
		    dcMessage = dcMessage+" Next Synch will happen at "+d; //No I18N 
		    if(printLog)
	    	{
	    	    AMLog.logSyncDebug("Normal sync ended in "+TimeUnit.MILLISECONDS.toSeconds(endTime-st)+" second. Synch Message : "+dcMessage);
	    	}
		    // The next normal sync is pollInterval seconds after this run ends, not after it
		    // started.
		    Scheduler.getScheduler("main").scheduleTask(this,d); // No I18N
		}
		AMLog.logSyncInfo("############ Normal sync ends ############");
	}

    
	/**
	 * Uses one pool thread per listed server so all jobs can run at once. It returns only after
	 * they finish or the deadline passes, and the pool is always shut down. An empty list submits
	 * nothing and skips the wait.
	 */
	private void initiateAsynchronousSynch( List listOfMAS, boolean quickSynch, boolean firstTimeAfterRestart)
	{
		int size = listOfMAS.size();
		int submittedTask = 0;
		ScheduledThreadPoolExecutor  normalSynchPool = new ScheduledThreadPoolExecutor( size );
		String synchType = ( quickSynch ? "Quick" : "Normal");
		try
		{
			//On the first run after restart every managed server is marked as not synching, so that synching starts for all of them
			if( firstTimeAfterRestart)
			{
                // Servers without a SERVERNAME are left out of the reset table.
                Hashtable tempTable1 = new Hashtable();

                for( int i = 0; i < size; i++ )
                {
                    Map jobInfo = (Map)listOfMAS.get( i );
                    String serverName = (String)jobInfo.get( "SERVERNAME" );

                    if( serverName != null)
                    {
                        tempTable1.put( serverName, "false" );
                    }
                }
                // Quick and normal sync keep separate status tables, and each uses only its own.
                if( quickSynch)
                {
                    EnterpriseUtil.setMasQuickSynchStatusTable( tempTable1 );
                }
                else
                {
                    EnterpriseUtil.setMasDcProgressStatusTable( tempTable1 );
                }
			}
			for( int i = 0; i < size; i++ )
			{
				long st = System.currentTimeMillis();

				Map jobInfo = (Map)listOfMAS.get( i );
				String managerId = (String)jobInfo.get( "ID" );
                // A non-numeric ID throws here, outside the per-server try, so the outer handler
                // catches it and no later servers are submitted in this cycle.
                int id = Integer.parseInt( managerId );
				String tempServerName = (String)jobInfo.get( "SERVERNAME" );
				Hashtable statusTable = new Hashtable();
                
                if( quickSynch)
                {
                    statusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
                }
                else
                {
					// For normal sync the job map is marked with "ugLe" when a license upgrade is
					// required everywhere or this server's LICENSESTATUS is "FALSE"; CommJob
					// receives the same map.
					String licenseStatus = (String)jobInfo.get("LICENSESTATUS");
					if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || licenseStatus.equals("FALSE")){
						 jobInfo.put("ugLe", "true");	
					}
                    statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
                }

				try
				{
                    AMLog.logSyncDebug( synchType + "Synch: AMDistributionProcess.run():" + "statusTable::::" + statusTable + "    tempServerName::::" + tempServerName );
                    // Only names mapped to "false" get a job; other values or absent names are
                    // skipped this cycle, e.g. {mas1=false, mas2=true} submits only mas1.
                    if( statusTable != null && statusTable.get( tempServerName ) != null && statusTable.get( tempServerName ).equals( "false" ) )
                    {
                        if( quickSynch )
                        {
                            serverStatus.put( managerId.trim(), "started" );
                        }
    				    normalSynchPool.execute( new CommJob( id , jobInfo, quickSynch ) );
    				    // Counts only the jobs actually submitted; this count is the target for
    				    // the wait below.
    				    submittedTask++;
                    }
				}
				catch(Exception e)
				{
                    AMLog.logSyncErr("Not able synch the Probe server " + id + " data : ",e); // No I18N
				}
                finally
                {
                    long endTime = System.currentTimeMillis();
                }
			}

			if( size > 0 )
			{
				long currenttime = System.currentTimeMillis();
				long timeout = currenttime + ( 15 * 60 * 1000 );

				if( quickSynch)
				{
					timeout = currenttime + ( 10 * 60 * 1000 );
				}

				// getCompletedTaskCount is documented as approximate, so the loop compares it
				// against the submitted count on every pass.
				long completedTask = normalSynchPool.getCompletedTaskCount();
				AMLog.logSyncDebug( synchType + "Synch: Waiting for the MAS asycnhronus synching to be completed CompletedTask "+ completedTask);

				// Polls once a second until the completed job count reaches the number of
				// submitted jobs or the deadline passes. Normal sync waits up to 15 minutes and
				// quick sync up to 10.
				while( ( completedTask < submittedTask ) && ( currenttime < timeout ) )
				{
					try
					{
						Thread.sleep( 1000 );
						completedTask = normalSynchPool.getCompletedTaskCount();
					}
					catch( Throwable exc )
					{
						exc.printStackTrace();
					}
					finally
					{
						// Refreshed in finally, so the deadline keeps advancing even when the
						// sleep is interrupted.
						currenttime = System.currentTimeMillis();
					}
				}

				// Otherwise the completed count and the normal-sync status table are logged.
				if( completedTask == submittedTask )
				{
					AMLog.logSyncDebug( synchType+ "Synch: Data synched for all MAS ");
				}
				else
				{
					Hashtable activeSynchList = EnterpriseUtil.getMasDcProgressStatusTable();
					AMLog.logSyncDebug( synchType + "Synch Timeout : TaskSize = "+ completedTask +" MASListSize = "+ size +". Synching did not complete on the stipulated timeinterval and hence clearing the scheduler.");
					AMLog.logSyncDebug( synchType + "Synch TimeOut: "+ activeSynchList +" Following MAS are active and have not completed synching with in timelimt");
				}
			}
		}
		catch( Throwable exc )
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				// shutdownNow interrupts any jobs still running after the deadline; each call
				// builds a new pool.
				normalSynchPool.shutdownNow();
			}
			catch( Exception exc )
			{
				AMLog.logSyncDebug( synchType+"Synch: Unable to shutdown the task due to " + exc.getMessage() );
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Standalone entry point: it creates and starts the "main" scheduler that every task
	 * reschedules on, opens a connection pool and runs callMain; a pool failure is only printed,
	 * and startup continues.
	 */
	public static void main( String[] args )throws Exception
	{
		// Start the Scheduler thread.
		Scheduler camSche = Scheduler.createScheduler( "main" );
		
		
		camSche.start();
		
		try
		{
			AMConnectionPool.getNewConnectionPool(	"jdbc:mysql://dbhost.example:13326/RMEDB",
													"root", 
													"",
													"org.gjt.mm.mysql.Driver");
		}
		catch( Exception exp )
		{
			exp.printStackTrace();
		}

		AMDistributionProcess amSyncProcess = new AMDistributionProcess();
		amSyncProcess.callMain(args);
	}
}
