/*
 * Periodically rebuilds restricted users' resource rows and, on managed servers, copies the
 * config-to-user mapping from the admin server. initialize schedules an
 * AMUserResourcesUpdateThread on a single-thread scheduler. Each run first pulls the mapping when
 * this is a managed server. Then, if the static isFullThreadRun flag is set, it drains the shared
 * RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable collection and rebuilds each listed
 * user's rows locally. After a rebuild, the user's live session loses a per-user attribute, and on
 * an SSO-enabled admin server with active sessions a refresh task is queued through MASSyncUtil.
 * The mapping sync spools the admin's reply to a SQL file, replaces the low-id mapping rows and
 * replays the file.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;
import com.adventnet.appmanager.util.UserSessionHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

public class AMUserResourcesUpdater {

	/**
	 * Holds the Runnable wrapper last handed to the scheduler; each initialize call replaces it.
	 */
	private static Thread userResUpdateThread;
	
	/**
	 * Shared by every task instance. The boolean constructor overwrites it, so the most recent
	 * value decides whether the user-list step runs.
	 */
	private static boolean isFullThreadRun = true;
	
	public void initialize(){
		// Reuses the current static flag, so this overload keeps whatever an earlier
		// initialize(boolean) set.
		initialize(isFullThreadRun);
	}
	
	public void initialize(boolean isFullThreadRunNead){
		// This Thread is never started. The scheduler calls its run method, which runs the task on
		// the scheduler's own thread.
		userResUpdateThread = new Thread(new AMUserResourcesUpdateThread(isFullThreadRunNead));
		// Each initialize call creates its own scheduler, so two calls give two independent
		// schedules.
		ScheduledExecutorService scheExeService = Executors.newSingleThreadScheduledExecutor();
		// The first run comes after 180000 ms, which is three minutes. Later runs wait
		// userResourcesUpdateInterval minutes after the previous run ends; for example, 5 gives
		// 5*60*1000 = 300000 ms.
		long initialDelay = 180000;
		long dropTime = (com.adventnet.appmanager.util.Constants.userResourcesUpdateInterval)*60*1000;
		scheExeService.scheduleWithFixedDelay(userResUpdateThread, initialDelay, dropTime, TimeUnit.MILLISECONDS);
		AMLog.debug("[<AMUserResourcesUpdater>:<init>] AMUserResourcesUpdateThread initiated..");
	}
	
	static class AMUserResourcesUpdateThread implements Runnable{

		public AMUserResourcesUpdateThread()
		{	}
		
		public AMUserResourcesUpdateThread(boolean isFullThreadRunNead)
		{
			// Writes the outer static field, not an instance field, so it affects every instance.
			isFullThreadRun = isFullThreadRunNead;
		}		
		
		public void run() {

			if(EnterpriseUtil.isManagedServer()) {
				syncConfigToUserMappingFromAdmin();
			}

			if(isFullThreadRun){
				List<String> usersList=null;
				try{

					// The copy and the clear happen under the collection's lock. Ids added while
					// this round works wait for the next round instead of being lost or handled
					// twice.
					synchronized (RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable) {
						usersList= new ArrayList<String>(RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable);
						RestrictedUsersViewUtil.usersToBeUpdatedInResourcesTable.clear();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

				if(usersList!=null&&!usersList.isEmpty())
				{
					AMLog.debug("AMUserResourcesUpdateThread.run <<<usersList>>>::: "+usersList);
					updateUserResourcesFromAdmin(usersList);
				}
			}
		}

		void updateUserResourcesFromAdmin(List<String> usersList){
			// A single try wraps the loop, so an exception at one user ends the round there. Users
			// already taken off the shared collection are not put back.
			try{
				List<String> addedUsers=new ArrayList<String>();

				UserSessionHandler sessionHandler=UserSessionHandler.getInstance();
				for(String userId : usersList)
				{
					// The list may repeat an id; addedUsers ensures each user is rebuilt once per
					// round.
					if(!addedUsers.contains(userId))
					{
						addedUsers.add(userId);
						// The user's rows are deleted and then rebuilt from
						// insertAllResourcesOfOwner locally rather than fetched over HTTP.
						RestrictedUsersViewUtil.deleteFromAMUserResourcesTable(userId);
						RestrictedUsersViewUtil.insertAllResourcesOfOwner(userId);
						AMLog.debug("AMUserResourcesUpdateThread.updateUserResourcesFromAdmin done for userid: "+userId);
						String userName=DBUtil.getSingleDataFromDB("select USERNAME from AM_UserPasswordTable where USERID="+userId);

						if(userName!=null)
						{
							HttpSession session=sessionHandler.checkSessionForUserId(userName);
							AMLog.debug("AMUserResourcesUpdateThread.updateUserResourcesFromAdmin hs for userName: "+userName+" is : "+session);

							if(session!=null)
							{
								try{
									// Drops the per-user attribute from the user's live session,
									// so later requests in that session find it absent.
									session.removeAttribute(userId+"_IsUserResTableUpdated");
								}catch (Exception exx) {
									exx.printStackTrace();
								}
							}

							if(AMAutomaticPortChanger.isSsoEnabled() && EnterpriseUtil.isAdminServer()){
								// quotes in the user name are doubled so they stay inside the SQL literal
								String userSessionCount = DBUtil.getSingleDataFromDB("select SESSIONCOUNT from AM_ACTIVE_SESSION_USERS where USERNAME='"+userName.replace("'", "''")+"'");
								AMLog.debug("AMUserResourcesUpdateThread.updateUserResourcesFromAdmin userName: "+userName+"; userSessionCount : "+userSessionCount);
								// Only users with a positive active-session count trigger the
								// remote refresh. A missing row yields null and skips it.
								if(userSessionCount != null && Integer.parseInt(userSessionCount) > 0){
									HashMap<String,String> parameters = new HashMap<String,String>();
									try {
										parameters.put("userIds", userId);
										// Queues a POST of the user id to the refreshUserResources
										// path with target "all".
										MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/refreshUserResources", "all", "post", 10, 3);

									} catch(Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sync Config to User Mapping from Admin, only for managed server to sync from 
	 * admin DB to MAS DB.
	 */
	private static void syncConfigToUserMappingFromAdmin() {
		try
		{
			String requestUri = "/servlet/AMUserResourcesSyncServlet";

			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("isSyncConfigtoUserMap", "true");
			paramMap.put("SYNCKEY", URLEncoder.encode(com.adventnet.appmanager.util.Constants.getSyncKey(),"UTF-8"));
			// Creates the pgsql folder under the webnms.rootdir property when it is absent.
			File pgsqlDir = new File(System.getProperty("webnms.rootdir")+File.separator+"pgsql");
			if(!pgsqlDir.exists()){
				pgsqlDir.mkdirs();
			}
			String fileName = "pgsql"+File.separator+"config_user_mapping"+System.currentTimeMillis()+".sql";

			AMLog.logSyncDebug("AMUserResourcesUpdater : syncConfigToUserMappingFromAdmin : synthread filename: "+fileName);

			File file = new File(fileName);
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			PrintWriter pw = new PrintWriter(bw);

			String filePath = file.getAbsolutePath();

			BufferedReader br = null;

			try
			{
				HTTPResponse rsp = EnterpriseCommUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
				int statusCode = rsp.getStatusCode();
				if( statusCode == 200 )
				{
					long stTime = System.currentTimeMillis();
					long endTime = System.currentTimeMillis();

					try
					{
						stTime = System.currentTimeMillis();
						br = new BufferedReader(new InputStreamReader(rsp.getInputStream()));

						String line = "";
						while((line = br.readLine()) != null)
						{
							try
							{
								String[] userIdVsResId = line.split(",");

								// The five comma fields of a line become the five inserted values;
								// for example, a,b,c,d,e gives VALUES (a,b,c,d,e). A line with
								// fewer fields throws and is skipped.
								pw.println("INSERT INTO AM_CONFIGTOUSER_MAPPING VALUES ("+userIdVsResId[0]+","+userIdVsResId[1]+","+userIdVsResId[2]+","+userIdVsResId[3]+","+userIdVsResId[4]+");");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(IOException ioe)
					{
						// A read error ends reading but keeps the lines already written, which are
						// still replayed below.
						AMLog.logSyncInfo("sycnthread[<AMUserResourcesSyncThread>:<syncConfigToUserMappingFromAdmin>] =====>: "+ioe.getMessage());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					// buffered lines must reach the file before its length is checked and it is executed
					pw.flush();

					if( file.length() > 0)
					{
						try 
						{
							// Only rows with RELATIONSHIPID below 50000000 are replaced, and only
							// when the reply produced output. Rows at or above that value stay.
							AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGTOUSER_MAPPING where RELATIONSHIPID < 50000000");//No I18N
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						try
						{
							AMLog.logSyncInfo("sycnthread[<AMUserResourcesSyncThread>:<syncConfigToUserMappingFromAdmin>] filePath=====>: "+filePath);
							// Replays the spooled statements for the database type named by the
							// am.dbserver.type system property.
							CommDBUtil.execQueries(filePath,null,System.getProperty("am.dbserver.type"));
						}
						catch(Exception exe)
						{
							exe.printStackTrace();
						}
					}
					endTime = System.currentTimeMillis();
				}
				else
				{
					AMLog.logSyncInfo("sycnthread[<AMUserResourcesSyncThread>:<syncConfigToUserMappingFromAdmin>] problem in getting response. The statuscode thrown is : "+statusCode);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally {
				try
				{
					if(bw!=null)
					{
						bw.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					if(br!=null)
					{
						br.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					if(pw!=null)
					{
						pw.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// The finally removes the spool file whether or not the request or the replay
				// succeeded.
				if(file.exists()) {
					String deletedPath = file.getAbsolutePath();
					boolean b = file.delete();			
					AMLog.logSyncDebug("AMUserResourcesUpdater : syncConfigToUserMappingFromAdmin : deleting synthread filename: "+deletedPath+". File deleted : "+ b);
				}
			}
		}
		catch(Exception exe)
		{
			exe.printStackTrace();
		}
	}

}
