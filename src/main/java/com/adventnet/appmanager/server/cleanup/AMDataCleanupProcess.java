/*
 * Runs the periodic data cleanup as a thread that reschedules itself. callMain waits, reads the
 * interval in hours from AM_GLOBALCONFIG (default 2), stamps the startup time through
 * AMDataCleanupUtil, then starts the thread. run performs selfCleanup, cleanup and
 * deleteUnwantedPatches, records timing in AMDiagnoseUtil and SupportZipUtil, and hands itself to
 * the "main" scheduler for the next run. main builds the connection pool from its arguments and
 * creates and starts that scheduler before calling callMain, so the scheduler exists when run
 * reschedules. dataCleanupInterval is written by callMain before start() and then read by run.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

public class AMDataCleanupProcess extends Thread implements RunProcessInterface {

	private boolean initialized = false;
	/**
	 * Hours between runs; callMain replaces it from the database and keeps 2 when the row is
	 * missing or not a number.
	 */
	private int dataCleanupInterval = 2;// 2 hours interval (in hours) by default
	
	/** 
     * Method is used to register this service with the system
     */
    public void callMain( String[] args ){
        initialized = true;
        String orignalName = Thread.currentThread().getName();
        // Tags the calling thread's name with "#DataCleanUpProcess" while it works; the original
        // name is restored before start().
        String threadName = new StringBuilder(orignalName).append("#").append("DataCleanUpProcess").toString();
		Thread.currentThread().setName(threadName);
		//Get the DayDataCleanup interval from the database
		ResultSet set = null;
        try
        {	
      	  	// Waits two minutes (120000 ms) before touching the database, then one more minute
      	  	// before the timestamp below, so the first cleanup starts about three minutes after
      	  	// callMain is called.
      	  	Thread.sleep(2*60*1000L); // 2 minutes
			AMConnectionPool.getInstance();
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='meam.datacleanup.interval'";
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				// A non-numeric or null value raises NumberFormatException, caught below, which
				// leaves the default of 2 in place.
				dataCleanupInterval = Integer.parseInt(set.getString("VALUE"));
			}
			AMLog.logCleanupInfo("DataCleanup : Interval (in hours) : "+dataCleanupInterval);
        }
        catch (NumberFormatException nfe)
        {
      	  AMLog.logCleanupInfo("DataCleanup : The data cleanup interval is not a number. Continuing with the default interval of 2 hours day.");
        }
		catch(Exception ex)
		{
			AMLog.logCleanupInfo("DataCleanup : Exception caught - dataCleanupInterval", ex);
		}
		finally
		{
			AMConnectionPool.closeStatement(set);
		}
		
		// Set TimeStamp when server starts-up 
		try {
		    Thread.sleep(1*60*1000L); // 1 minute
		    AMDataCleanupUtil util = new AMDataCleanupUtil();
		    util.setTimeStamp();            
		   }
		   catch (Exception e) {
			AMLog.logCleanupInfo("DataCleanup : Exception while setting TimeStamp", e);
		   }
		//Data Cleanup thread is now instantiated, so NMS server can be continued to run.
        if(!initialized)
        {
      	    try
            {
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } 
	    	catch (Exception ex) 
		    {
				AMLog.fatal("DataCleanup : Error occured when trying to shut down NMS", ex);
		    }
		}
        Thread.currentThread().setName(orignalName);
        // Thread.start runs run() on a new thread; each later run comes from the scheduler task
        // queued at the end of run.
        start();//No I18N
    }
		
    public boolean isInitialized()
	{
		return initialized;
	}
	

	public void shutDown()
	{
	
	}

	public void run(){
        String orignalName = Thread.currentThread().getName();
        String threadName = new StringBuilder(orignalName).append("#").append("DataCleanUpProcess").toString();
		Thread.currentThread().setName(threadName);
		long timestamp = System.currentTimeMillis(); //in milleseconds
		Date d = new Date(timestamp);
		Calendar cl = Calendar.getInstance();
       	cl.setTime(d);
       	// The next time is fixed from the start of this run, not its end: with an interval of 2
       	// and a start at 10:00, the next run is queued for 12:00 however long cleanup takes.
       	cl.add(Calendar.HOUR_OF_DAY,dataCleanupInterval);//set the next time of cleanup as 'dataCleanupInterval' hours later
		long start = System.currentTimeMillis();
		Date curDate = new Date(start);
		AMLog.logCleanupInfo("DataCleanup :  StartTime : "+(new Date(start)));//No I18N
		try
    	{
             AMDataCleanupUtil util = new AMDataCleanupUtil();            
             	Calendar currentCal = Calendar.getInstance();
             	currentCal.setTime(curDate);
             String offBusinessCleanup = Constants.getOffBusinessCleanup();
             if(offBusinessCleanup.equals("true"))
             {
             	int currenthour=currentCal.get(Calendar.HOUR_OF_DAY);
             	// Off-business mode cleans only from hour 19 through 23 or 0 through 7; a run at
             	// 10:00 does nothing here but is still rescheduled.
             	if(currenthour>18 && currenthour<=23 || currenthour>=0 && currenthour<8){
             		// The start time is recorded before the three cleanup steps, so diagnostics
             		// show the attempt even if a step throws.
             		AMDiagnoseUtil.setLastDataCleanupTime(start);
             		AMLog.logCleanupInfo("Data Cleaning happening"+currenthour);//No I18N
             		util.selfCleanup();
             		util.cleanup();
             		util.deleteUnwantedPatches();
             		AMDiagnoseUtil.setLastDataCleanupTimeTaken(System.currentTimeMillis() - start);
             	}
             }
             else
             {
            	 AMDiagnoseUtil.setLastDataCleanupTime(start);
            	 util.selfCleanup();
            	 util.cleanup();
            	 util.deleteUnwantedPatches();
             		AMDiagnoseUtil.setLastDataCleanupTimeTaken(System.currentTimeMillis() - start);
             }
        }
        catch(AMDataCleanupException ex)
        {
            AMLog.logCleanupInfo("DataCleanup : Exception Message : "+ex.getMessage());//No I18N
        }finally{
        	// Placed in finally so the next run is queued even when cleanup throws
        	// AMDataCleanupException or is skipped outside the off-business hours.
        	Scheduler.getScheduler("main").scheduleTask(this,cl.getTime());//No I18N
        }
       	long end = System.currentTimeMillis();
       	Thread.currentThread().setName(orignalName);
       	// Stores the duration of the whole run, including skipped runs, for the support zip.
       	SupportZipUtil.cleanupTimetaken = end-start;
       	AMLog.logCleanupInfo("DataCleanup : EndTime : "+(new Date(end))+". Total time taken for cleanup = "+(System.currentTimeMillis() - start)+" ms");
		

	}
	
	private static void usage(){
		//No I18N
		AMLog.debug("Usage: java com.adventnet.appmanager.server.cleanup.AMDataCleanupProcess [DataCleanup schedule long interval in Days ] [Database JDBC Url ] [ Database UserName] [Database Pasword] [DatabaseDriver]");
		AMLog.debug("Example: java com.adventnet.appmanager.server.archiver.AMDataCleanupProcess 1 jdbc:mysql://db-server.example/RMEDB root   org.gjt.mm.mysql.Driver");
	}
	
	/**
	 * Sets the fault manager's alert window size from the AlertValue row and, on a managed server,
	 * writes a delete query for old alerts in its resource range to a file instead of running it.
	 */
	private static void checkAlertInfo() {
		ResultSet re = null;
		AMConnectionPool.getInstance();
		try {
			String alquery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='AlertValue'";//No I18N
			re = AMConnectionPool.executeQueryStmt(alquery);
			if (re.next()) {
				String alertvalue = re.getString("VALUE");//No I18N
				try {
					if (alertvalue != null) {
						int alertwls = Integer.parseInt(alertvalue);
						// Polls every 400 ms until the fault manager exists, with no time limit.
						while (EventMgr.getFaultMgr() == null) {
							try {
								Thread.sleep(400);
							} catch (Exception e) {
								AMLog.logCleanupInfo("DataCleanup : Exception while setting Alert value for cleaning up in DB", e);
							}
						}
						// An admin server always gets -1, overriding the stored value.
						if(EnterpriseUtil.isAdminServer()) {
							alertwls = -1;
						}
						EventMgr.getFaultMgr().setAlertWindowSize(alertwls);
					}
				} catch (Exception ee) {
					System.out.println(
							"Exception in checkAlertInfo in AMdatacleanupprocess in fault mode");
					ee.printStackTrace();
				}
			} else {
				// With no AlertValue row, the window is -1 on an admin server and 10000 elsewhere.
				if(EnterpriseUtil.isAdminServer()) {
					EventMgr.getFaultMgr().setAlertWindowSize(-1);
				}else {
					EventMgr.getFaultMgr().setAlertWindowSize(10000); //No I18N
				}
			}

			String cleanupQuery = "delete from Alert where MODTIME <";
			if(EnterpriseUtil.isManagedServer()) {
				String selectQuery = "select MIN(MODTIME) from Alert where SOURCE > "+EnterpriseUtil.getDistributedStartResourceId();
				long minModTime = 0;
				re = AMConnectionPool.executeQueryStmt(selectQuery);
				if(re.next()) {
					minModTime = re.getLong(1);
				}
				// Example: a minimum MODTIME of 5000 and a range of 100 to 200 give "delete from
				// Alert where MODTIME <5000 and SOURCE   > 100 and SOURCE < 200 ".
				cleanupQuery = cleanupQuery + minModTime +" and SOURCE   > "+EnterpriseUtil.getDistributedStartResourceId()+" and SOURCE < "+EnterpriseUtil.getDistributedEndResourceId()+" ";         
				EnterpriseUtil.addUpdateQueryToFile(cleanupQuery);
			}
		} catch (Exception e) {
			System.out.println(
					"Exception in checkAlertInfo in AMdatacleanupprocess");
			// Any failure prints a message and returns; finally still closes the result set.
			return;
		} finally {
			AMConnectionPool.closeStatement(re);
		}
	}  


	/**
	 * The main method that sets up the connection pool and the scheduler and
	 * registers the service to the NMS startup process
	 */
	public static void main(String[] args)
	{ 
		try
		{
			// Per usage(), indexes 1 to 4 hold the URL, user name, password and driver; args[0] is
			// not read here.
			String url = args[1];
			if(url.indexOf("mysql") != -1){
				// For MySQL URLs the password argument is replaced with a blank one, whatever was
				// passed.
				args[3] = ""; //password can be blank for mysql server 
			}
			AMConnectionPool.getNewConnectionPool(args[1],args[2],args[3],args[4]);
		}
		catch ( Exception ex)
		{
			// Too few arguments or a pool failure is logged, usage is printed, and startup carries
			// on with the scheduler and the process.
			AMLog.warning("Exception caught - Datacleanup process start...");
			usage();
		}
		// Created before callMain because run schedules its next execution on the scheduler named
		// "main".
		Scheduler sch = Scheduler.createScheduler("main");//No I18N
		sch.start();
		AMDataCleanupProcess dp = new AMDataCleanupProcess();
		dp.callMain(args);
	}
}
