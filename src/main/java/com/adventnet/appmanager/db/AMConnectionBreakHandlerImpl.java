/*
 * Handles a lost database connection in one of two ways: it shuts the server down, or, when
 * ENABLE_DB_RECONNECTION is TRUE, it suspends the schedulers, waits, refreshes the connection pool
 * and prepared statements, and resumes the schedulers. Two static fields are shared across calls.
 * refreshInProgress lets only one run proceed at a time. refreshhung is lowered after each
 * finished step, so MonitorBlockingCP can spot a refresh that stopped advancing and restart the
 * application. After a reconnect, non-Professional editions check this host's failover role.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.ConnectionBreakHandler;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.net.InetAddress;
import java.sql.ResultSet;

public class AMConnectionBreakHandlerImpl implements ConnectionBreakHandler
{
	/**
	 * Milliseconds to sleep before the first refresh. The default is 20 seconds;
	 * DB_RECONNECTION_TIMEOUT overrides it.
	 */
	private int dbreconnection_timeout = 20*1000;
	private String dbreconnection = "false";
	/**
	 * Failed retries allowed before shutdown, read from am.dbreconnection.timeout. It is -1 until
	 * a number is read, and -1 means retry forever.
	 */
	private static int shutdowngrace=-1;
	private static boolean refreshInProgress = false;
	/**
	 * Progress counter: each finished refresh step lowers it, and the finally block resets it to
	 * 100.
	 */
	private static int refreshhung=100;

    /**
     * Invoked when the connection to the database is lost; refreshes the connections
     * or shuts the server down.
    */
    @Override
    public void handleConnectionFail()
	{
		String mess1 = "Connection to the Database is lost. Server is being Shut Down";
		String mess2 = "Please Restart the server";
		String mess3 = "Connection to the Database is lost. Trying to reconnect to the Database";
		String mess4 = "Please Wait ...";
		String mess5 = "Could not reconnect to database. Server is being Shut Down";
		String mess6 = "##########################################################";
		String mess7 = "Reconnected to the database";
		
		// A call made while a run is active returns at once. The flag is cleared in the finally
		// block, so the next failure is handled.
		if(!refreshInProgress){
			refreshInProgress=true;
		}
		else{
			return;
		}
		try
		{
			// Parameters are reread on every call into instance fields. If the timeout is not
			// numeric, parsing throws and the value from an earlier call is kept.
			String dbreconn = NmsUtil.getParameter("ENABLE_DB_RECONNECTION");
			if(dbreconn != null)
			{
                dbreconnection = dbreconn;
			}
			System.out.println(" [ConnectionBreakHandler] Value set for ENABLE_DB_RECONNECTION :: "+dbreconnection );
		

			String dbreconn_timeout = NmsUtil.getParameter("DB_RECONNECTION_TIMEOUT");
			if(dbreconn_timeout != null){
					dbreconnection_timeout = Integer.parseInt(dbreconn_timeout);
			}
			System.out.println( NmsUtil.GetString(" [ConnectionBreakHandler] "+"Value set for DB_RECONNECTION_TIMEOUT :: ")+dbreconnection_timeout);
		}
		catch(Exception e){}
		try
		{
			if(dbreconnection.equalsIgnoreCase("TRUE"))
			{
				 try
		         {
					// This loop always exits after one pass. Any exception from a step jumps to
					// the retry loop in the catch below.
					while(true)
					{
						System.out.println(mess6);
						SystemUtil.cout.println(mess6);
						System.err.println(mess3);
						System.out.println(mess3);
						SystemUtil.cout.println(mess3);
						SystemUtil.cout.println(mess4);
						System.out.println(mess4);
						NmsLogMgr.MISCERR.log(mess6,1);
						NmsLogMgr.MISCERR.log(mess3,1);
		
						  SystemUtil.cout.println("DBReconnection: Monitoring thread to check connection hung is initiated.");
						  SystemUtil.cout.println("DBReconnection: Suspending Modules before refreshing connections");
		
						  // Schedulers are suspended before the sleep, and the backup flags stay
						  // set until checkAndResumeNMS clears them.
						  suspendNMS();
						  Thread.sleep(dbreconnection_timeout);
		
						  String dbConnectionCheckTime = DBUtil.getGlobalConfigValue("am.dbreconnection.timeout");
						  try{
							  shutdowngrace=Integer.valueOf(dbConnectionCheckTime);
						  }
						  catch(NumberFormatException num){num.getStackTrace();}
						  SystemUtil.cout.println("DBReconnection: Entering to refresh the ConnectionPool");
						  ConnectionPool.getInstance().refreshConnectionPool();
						  --refreshhung;
						  AMPreparedStatementHandler.getInstance().refreshAMPreparedStatements();
						  --refreshhung;
		
						  SystemUtil.cout.println("DBReconnection: Connection recreated succesfully. Entering to resume the suspended modules");
		
						  checkAndResumeNMS();
						 --refreshhung;
						 SystemUtil.cout.println("DBReconnection: Modules resumed Successfully");
		
		
						 System.out.println(mess7);
						 Constants.setmsSQLDbConnectionRestart(true);
						 SystemUtil.cout.println("CONNECTIONS REFRESHED SUCCESSFULLY00000"+Constants.isMsSQLDbConnectionRestart());
						 SystemUtil.cout.println(mess7);
		
						  System.out.println(mess6);
						  SystemUtil.cout.println(mess6);
		
						  if(!EnterpriseUtil.isProfEdition())
						  {
							updateBeFailoverTable();
						  }
		
							break;
						}
		
						refreshInProgress=false;
				  	}
		            catch(Exception e)
		            {

				        // Every 20 seconds, retries the pool refresh, statement refresh and
				        // resume. With a limit of 3, shutdowngrace goes 3, 2, 1, 0 over three
				        // failures, and the third failure resumes the schedulers and shuts the
				        // server down. A configured 0 becomes -1 after the first failure, after
				        // which retries never stop.
				        while(true)
						{
						   	 Thread.sleep(20L*1000);
							 try
							 {
								 SystemUtil.cout.println("DBReconnection: Reconnecting to Database. Reconnection Count Down ");	
								 ConnectionPool.getInstance().refreshConnectionPool();
								 --refreshhung;
								 AMPreparedStatementHandler.getInstance().refreshAMPreparedStatements();
		                         --refreshhung;
		                         checkAndResumeNMS();
		                         --refreshhung;
		                         SystemUtil.cout.println("DBReconnection: Connections recreated and modules resumed ");
		                          Constants.setmsSQLDbConnectionRestart(true);
							      SystemUtil.cout.println("Reset "+Constants.isMsSQLDbConnectionRestart());
								 if(!EnterpriseUtil.isProfEdition())
								 {
								 	updateBeFailoverTable();
								 }
								  break;
							 }
							 catch(Exception exc)
							 {
								 exc.printStackTrace();
								 if(shutdowngrace!=-1){
									 --shutdowngrace;
								 } else
									 {

									 continue;
								 	 }

								 if(shutdowngrace==0){
								 	SystemUtil.cout.println(mess5);
									System.out.println(mess5);

									NmsLogMgr.MISCERR.log(mess5,1);
									PureServerUtils.backUpInProcess = false;
									// even if the connections are not refreshed and if the DB is unavailable
									// undo the Suspend operation before shutting down.
									checkAndResumeNMS();
									e.printStackTrace();
									ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
								    break;
								 }
						    }
				       		 finally{
					         	// Runs on success, failure and continue alike, so the counter
					         	// moves on every attempt and the watchdog does not treat a long
					         	// retry loop as hung.
					         	--refreshhung;
				        	 }

						}
					}
			}
			else
			{
				// Reconnection is disabled: the messages are printed and the server is shut down
				// immediately.
				SystemUtil.cout.println("");
				SystemUtil.cout.println(mess6);
				SystemUtil.cout.println(mess1);
				SystemUtil.cout.println(mess2);
				SystemUtil.cout.println(mess6);
				NmsLogMgr.MISCERR.log(mess6,1);
				NmsLogMgr.MISCERR.log(mess1,1);
				NmsLogMgr.MISCERR.log(mess2,1);
				NmsLogMgr.MISCERR.log(mess6,1);
				try
				{
					ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			System.err.println("Exception in Shuting Down the server   "+e);
		}
		finally
		{
			// Resets the shared state after any outcome, so a later connection loss starts with a
			// full counter.
			refreshInProgress=false;
			refreshhung=100;

		}
	}

	/**
	 * Looks up this host's SERVERID by its local IP and, if found, its SERVERROLE in BEFailOver.
	 * Ids above 20000 restart the service when no role row exists. Ids from 10001 to 20000 restart
	 * it unless the role is PRIMARY. For example, 15000 with role SECONDARY triggers
	 * restartService. Ids up to 10000 do nothing.
	 */
	private void updateBeFailoverTable(){
		ResultSet rs=null;
		try
		{
			String serverIp = InetAddress.getLocalHost().getHostAddress();
			//SERVERID of this host
			String sqlQuery = "select SERVERID from AM_SERVERID_IP where HOSTADDRESS='"+serverIp+"'";
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
			int serverid=-1;

			if(rs.next())
			{
				serverid = rs.getInt("SERVERID");
			}
			if(serverid>-1)
			{	//ServerRole
				sqlQuery = "select SERVERROLE from BEFailOver where HOSTADDRESS='"+serverIp+"'";
				// The first result set is closed before rs is reused for the role query.
				AMConnectionPool.closeStatement(rs);
				rs = null;
				rs = AMConnectionPool.executeQueryStmt(sqlQuery);
				String role= null;
				if(rs.next())
				{
					role = rs.getString("SERVERROLE");
				}

				if(serverid>20000)
				{
					if(role==null)
					{
						SWMgmtUtil.restartService();
					}
				}
				else if(serverid>10000)
				{
					if(!"PRIMARY".equalsIgnoreCase(role))
					{
						SWMgmtUtil.restartService();
					}
				}
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		finally
			{
				if(rs!=null)
					AMConnectionPool.closeStatement(rs);
            }
	}

	private void log(String logMsg){
			SystemUtil.cout.println(logMsg);
			NmsLogMgr.MISCERR.log(NmsUtil.GetString(" [ConnectionBreakHandler] :: ")+logMsg,1);
	}

    /**
     * Sets the two PureServerUtils flags around Scheduler.suspendAll. A false return is only
     * logged, and the refresh still proceeds.
     */
    private void suspendNMS(){
    	NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Recreation of Database Connections in Web NMS is started. All the schedulers would be suspende during this operation."),1);
        PureServerUtils.backUpInProcess_Session = true;
		if(!Scheduler.suspendAll()){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" [ConnectionBreakHandler] : Problem in suspending Schedulers"),null);
		}
		PureServerUtils.backUpInProcess = true;

	}

	/**
	 * Returns true when the schedulers were resumed or were not suspended, and false only when
	 * resuming threw. It clears the flags only in the suspended case.
	 */
	public static boolean checkAndResumeNMS()
	{
		if(Scheduler.isSuspended()){
			try{
			    PureServerUtils.backUpInProcess_Session = false;
				PureServerUtils.backUpInProcess = false;
				Scheduler.resumeAll();
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString(" [ConnectionBreakHandler] : Database Connections are recreated in WebNMS. All the schedulers are resumed now."),1);
				return true;
			}catch(Throwable thr){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString(" [ConnectionBreakHandler] : Problem in resuming the schedulers of Web NMS, during Database Connection recreation : "),thr);
					}
		}
		else
		{
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString(" [ConnectionBreakHandler] : Schedulers of Web NMS are not in suspended state"),1);
		    return true;
		}
		return false;
	}
	/**
	 * Watchdog that runs while refreshInProgress is true. Once a minute, it compares refreshhung
	 * with the value seen a minute earlier. Each unchanged minute lowers restartpoll from 20, and
	 * when it drops below zero, after 21 stalled minutes in a row, it restarts the application.
	 * Any change resets the allowance to 20.
	 */
	class MonitorBlockingCP extends Thread{
		@Override
		public void run() {
			long lastRefreshCount = refreshhung;
			long restartpoll =20;
			while(refreshInProgress){
				try{
					Thread.sleep(60*1000);
					if(refreshhung==lastRefreshCount){
						--restartpoll;
						if(restartpoll<0){
							SystemUtil.cout.println("DBReconnection: Detected dbconnections are hung and could not proceed on reconnections.Hence restarting APM");
							AppManagerStartUpUtil.getInstance().restartAM();
						}
					}
					else
					{
						restartpoll =20;
					}
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally{
					// The baseline is taken in finally, so it updates even when the sleep throws.
					lastRefreshCount = refreshhung;
					SystemUtil.cout.println("DBReconnection: LastRefreshCount = "+lastRefreshCount+" CurrentCount= "+refreshhung+ " RefreshInProgress = "+refreshInProgress);
				}
			}
		}

	}
}
