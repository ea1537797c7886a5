/*
 * Starts the archiving background work. callMain waits for database setup, reads the schedule
 * interval and the DataArchiver implementation from its arguments, registers an
 * AMAvailabilityEventListener with the event API, records the raw-data setting, and schedules this
 * object on the "Archiving" scheduler. Each run books the next run first, then calls archiveData,
 * bracketed by the archive-in-progress and report-sync flags, and records how long it took. main
 * builds a connection pool from command-line arguments before handing them to callMain.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

public class AMDataArchiverProcess extends Thread implements RunProcessInterface {

	private boolean initialized=false;
	/**
	 * Hours between runs after the first; stays 1 when args[0] is not a number.
	 */
	private int archiverScheduleInterval=1; // schedule Interval in hours
	private DataArchiver da = null;
	/**
	 * Makes the first run align to the clock hour instead of using the interval.
	 */
	private boolean firstTime = true;
	
	public AMDataArchiverProcess() {
		super();
	}

	/**
	 * Expects args[0] to be the interval in hours and args[1] a DataArchiver class name. It first
	 * polls every second until insert queries are in and CONFTABLEMIGRATION is true. It falls back
	 * to AMDataArchiverImpl when scheduler creation or loading the class throws.
	 */
	public void callMain(String[] args){
	    
	    try {		
			while (!DBUtil.isInsertQueriesInserted || !DBUtil.getGlobalConfigValueasBoolean("CONFTABLEMIGRATION")) {
				Thread.sleep(1000);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		try{
			this.archiverScheduleInterval = Integer.parseInt(args[0]);
		}catch (NumberFormatException nfe){
			AMLog.fatal("DataArchiver : The arhiver Scheduling interval "+args[0]+" is not a Number.....Continuing it with the default 1 hour interval.Stop the server and reconfigure the interval in NMSProcessBE.conf");
		}
		catch (Exception exp) {
			exp.printStackTrace();
			initialized = false;
		}
		try {
			Scheduler test =Scheduler.createScheduler("Archiving");
	        test.start();
			da=(DataArchiver)(Class.forName(args[1])).newInstance();
		}catch(Exception ex) {
			AMLog.fatal("DataArchiver : Got Error while registering archiver Implementaion  .Registering default Implementation ",ex);
			initialized = false;
			ex.printStackTrace();
			da=new AMDataArchiverImpl();
		}
		EventAPI eventAPI = null;
		// Retries until the event API is available, sleeping 200 ms after each lookup that
		// returns; a lookup that throws retries at once.
		while (eventAPI == null) {
			try {
				eventAPI = (EventAPI) NmsUtil.getAPI("EventAPI");
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Constructing the listener blocks until default queries have run, because it loads its
		// attribute lists.
		AMAvailabilityEventListener eventListener = new AMAvailabilityEventListener();
		try {
			if (eventAPI.registerForEvents(eventListener)) {
				AMLog.debug("Archiver : Event Listener successfully registered");
			}
		} catch (Exception e) {
			AMLog.fatal("Fatal : Exception while adding Event listener ", e);
			e.printStackTrace();
		}
		initialized = true;
		Constants.setEventListenerIntialised(true);
		if (!initialized) {
		      try {
		        ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		      }
		      catch (Exception ex) {
		    	  AMLog.debug("Error occured when trying to shut down Applications Manager. " + ex.getMessage());
		    	  ex.printStackTrace();
		      }
		}
		try {
			insertValueForRawData();			
		}catch (Exception es) {
			es.printStackTrace();
		}
		// The first run comes one second from now; run() then handles all rescheduling.
		Scheduler.getScheduler("Archiving").scheduleTask(this, System.currentTimeMillis()+1000);
    }

	/**
	 * Books the next run before archiving, so a failing archive still leaves a run booked. The
	 * first follow-up lands 7 minutes past the next hour: at 10:20:30 it adds (60 - 20 + 7) = 47
	 * minutes, giving 11:07:30. Later runs are booked interval hours after the start, at 3600000
	 * ms per hour.
	 */
	public void run() {
		Date d = null;
		if(this.firstTime){
			firstTime = false;
			Calendar cal =Calendar.getInstance();
			d = new Date(cal.getTime().getTime() + ((60 -cal.get(Calendar.MINUTE)+7)*60000));
			Scheduler.getScheduler("Archiving").scheduleTask(this, d);
		}
		else {
			d = new Date();
			d = new Date(d.getTime() + (this.archiverScheduleInterval*3600000));
			Scheduler.getScheduler("Archiving").scheduleTask(this, d);
		}
		long st = System.currentTimeMillis();
		AMLog.debug("DataArchiver : Archival Process StartTime :"+new Date(st));
		boolean dataArchiveInProgress = true;
		boolean synchReportsDataNow = false;
		try{
			EnterpriseUtil.setDataArchiveInProgress(dataArchiveInProgress);
			EnterpriseUtil.setSynchReportsDataNow(synchReportsDataNow);
			da.archiveData();
		}catch(Exception e){
			e.printStackTrace();
		}
		// The flags are flipped back even when archiveData throws, since that exception is caught
		// above.
		dataArchiveInProgress = false;
		synchReportsDataNow = true;
		EnterpriseUtil.setDataArchiveInProgress(dataArchiveInProgress);
		EnterpriseUtil.setSynchReportsDataNow(synchReportsDataNow);
		long endTime = System.currentTimeMillis();
		// Publishes the duration and end time for support bundles and diagnostics.
		SupportZipUtil.archiveTimetaken = endTime-st;
		AMLog.debug("DataArchiver : Archival Process EndTime :"+new Date(endTime)+" Time taken "+(endTime-st)+" ms.");
		AMDiagnoseUtil.setLastArchivedTime(endTime); 
		AMDiagnoseUtil.setLastArchivedTimeTaken(endTime-st);
		AMLog.debug("DataArchiver : Next Archiving scheduled at :"+d);
	}

	/**
	 * Returns a boolean value indicating whether the RunProcessInterface is initialized
	 */
	public boolean isInitialized(){
		return initialized;
	}

	/**
	 * da is set in callMain, so this relies on callMain having run.
	 */
	public void shutDown(){
		da.shutDown();
	}

	/**
	 * Prints the expected argument order and exits the JVM with status 1.
	 */
	private static void usage(){
		System.out.println("Usage: java com.adventnet.appmanager.server.archiver.AMDataArchiverProcess [Archival schedulong interval in Hours ] [Archival implementation class] [Database JDBC Url ] [ Database UserName] [Database Pasword] [DatabaseDriver]");
		System.out.println("Example: java com.adventnet.appmanager.server.archiver.AMDataArchiverProcess 1 com.adventnet.appmanager.server.archiver.AMDataArchiverImpl jdbc:mysql://dbhost.example/RMEDB root   org.gjt.mm.mysql.Driver");
		System.exit(1);
	}
	/**
	 * Copies am.rawdata.enabled into the ISRawValue row of AM_GLOBALCONFIG, updating the row when
	 * present and inserting it otherwise. When the value is "true" in any case, the
	 * HostCpuMemDataCollected cleanup interval is set to 48. Errors are printed and swallowed.
	 */
	private static void insertValueForRawData(){      
        
        try{
        new AMConnectionPool();
        String val = DBUtil.getServerConfigValue("am.rawdata.enabled");  
        int rawdatacleanuptime =-1;
        if(DBUtil.hasServerConfigValue("am.rawdata.cleanuptime")){
        rawdatacleanuptime = Integer.parseInt(DBUtil.getServerConfigValue("am.rawdata.cleanuptime"));
        }
        String updatequery = null;
        String Query="select * from AM_GLOBALCONFIG where NAME='ISRawValue'";
        AMConnectionPool.getInstance();
		ResultSet rs = AMConnectionPool.executeQueryStmt(Query);
        if( rs.next()){
        	 String updateQuery = "update AM_GLOBALCONFIG set VALUE ='"+val+"' where NAME='ISRawValue'";
        	 AMConnectionPool.executeUpdateStmt(updateQuery);
        }
        else{
        String insertQuery1 = "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('ISRawValue','"+val+"')";
        AMConnectionPool.executeUpdateStmt(insertQuery1);
        }
        if(val != null && val.equalsIgnoreCase("true")){
        updatequery= "Update AM_DataCleanupInfo set SCHEDULE_INTERVAL=48 where TABLENAME='HostCpuMemDataCollected'";

         //update the time for removing the polled data(If rawdata=true)           
        AMConnectionPool.executeUpdateStmt(updatequery);

        }
        AMConnectionPool.closeStatement(rs);
       
        }catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	/**
	 * Takes six arguments: interval, archiver class, JDBC URL, user, password and driver; with
	 * fewer, it prints usage and exits.
	 */
	public static void main(String[] args) throws Exception {
		if(args.length < 6) {
			usage();
		}
		Scheduler archive = Scheduler.createScheduler("main");
		archive.start();
		try{
			String url = args[2];
			// For a URL containing "mysql", the password argument is blanked before the pool is
			// created.
			if(url.indexOf("mysql")!=-1){
				args[4] = "";
			}
			AMConnectionPool.getNewConnectionPool(args[2],args[3],args[4],args[5]); // database jdbc_url user password driver;
		}catch(Exception exp){
			exp.printStackTrace();
			usage();
		}
		// callMain receives the whole array but reads only args[0] and args[1].
		new AMDataArchiverProcess().callMain(args);
	}
}
