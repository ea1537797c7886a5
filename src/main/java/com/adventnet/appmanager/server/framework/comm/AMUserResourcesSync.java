/*
 * Pulls user-to-resource assignments from the admin server's AMUserResourcesSyncServlet by HTTP
 * POST, each request carrying the URL-encoded sync key, and rewrites the local
 * AM_USERRESOURCESTABLE from the reply. With a userId set, syncUserResourcesFromAdmin replaces
 * only that user's rows with one insert per reply line. With no userId it falls through to
 * syncAllUsesrResourcesFromAdmin, which spools the whole reply into a temporary SQL file,
 * truncates the table and replays the file. isRestrictedRole uses the same servlet to ask whether
 * the user's role is restricted. Most failures are printed and swallowed rather than rethrown.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RestrictedUsersViewUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AMUserResourcesSync {

	/**
	 * Target user for the per-user calls. Null selects the full-table sync and makes
	 * isRestrictedRole answer true without contacting the admin.
	 */
	public String userId = null;

	public AMUserResourcesSync()
	{

	}
	public AMUserResourcesSync(String uId)
	{
		userId = uId;
	}

	/**
	 * Answers false only when the admin replies 200 with a body other than "true". A null userId,
	 * any other status or any exception keeps the restricted default of true.
	 */
	public boolean isRestrictedRole()
	{
		boolean isRestricted = true;

		if(userId != null)
		{
			try
			{
				String requestUri = "/servlet/AMUserResourcesSyncServlet";
				Map<String, String> paramMap = new HashMap<String,String>();
				paramMap.put("chkRestrictedRole", "true");
				paramMap.put("userId", userId);
				paramMap.put("SYNCKEY", URLEncoder.encode(com.adventnet.appmanager.util.Constants.getSyncKey(),"UTF-8"));

				HTTPResponse rsp = EnterpriseCommUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
				int statusCode = rsp.getStatusCode();
				if( statusCode == 200 )
				{
					String responseStr = rsp.getText().trim();
					AMLog.debug("[AMUserResourcesSyncThread>::(isRestrictedRole)] responseStr : "+responseStr);
					// The body is trimmed first, so "true" followed by a newline still counts as
					// true. Any other text, including an empty body, means unrestricted.
					if("true".equals(responseStr))
					{
						isRestricted = true;
					}
					else
					{
						isRestricted = false;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			AMLog.debug("[AMUserResourcesSyncThread>::(isRestrictedRole)] userId is invalid");
		}
		return isRestricted;
	}

	/**
	 * Replaces one user's rows with the list the admin returns for that user and the ForMasRange
	 * value.
	 */
	public void syncUserResourcesFromAdmin() throws Exception{

		if(userId != null)
		{
			String masRange = EnterpriseUtil.getDistributedStartResourceId();
			String requestUri = "/servlet/AMUserResourcesSyncServlet";
			BufferedReader br = null;
			try
			{
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("ForMasRange", masRange);
				paramMap.put("userId", userId);
				paramMap.put("SYNCKEY", URLEncoder.encode(com.adventnet.appmanager.util.Constants.getSyncKey(),"UTF-8"));
				HTTPResponse rsp = EnterpriseCommUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
				int statusCode = rsp.getStatusCode();
				AMLog.debug("[<AMUserResourcesSyncThread>:<syncUserResourcesFromAdmin>] statusCode : "+statusCode);
				if(statusCode == 200)
				{
					ArrayList<String> queries = new ArrayList<String>();
					try
					{
						br = new BufferedReader(new InputStreamReader(rsp.getInputStream()));
						String line = "";
						while((line = br.readLine()) != null)
						{
							try
							{
								if(!"".equals(line))
								{
									queries.add("insert into AM_USERRESOURCESTABLE  VALUES ("+userId+","+line+")");
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally{
						if(br!=null)
						{
							try{
								br.close();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						// An empty reply leaves the user's existing rows untouched. Old rows are
						// deleted only when there is something to put back.
						if(!queries.isEmpty())
						{
							try {
								RestrictedUsersViewUtil.deleteFromAMUserResourcesTable(userId);
								AMLog.debug(" AMUserResourceSync:: Resources of userIdd " + userId + " is removed from AM_UserResourcesTable");
							} catch (Exception e) {
								AMLog.debug(" AMUserResourceSync:: Problem in deleting resources of user: " + userId);
								e.printStackTrace();
								// If the delete fails, the inserts are skipped, so new rows are
								// never added on top of the old ones.
								return;
							}

							try
							{
								AMLog.debug("AMUserResourceSync:: Resources of userId " + userId + " are going to be inserted in bulk to AM_UserResourcesTable");

								AMBatchStmtExecutor.executeBatch(queries);
							}
							catch(Exception exp)
							{
								exp.printStackTrace();

								// When the batch fails as a whole, each query is retried alone. A
								// failing row is logged and skipped, so the remaining rows still
								// land.
								AMLog.debug("AMUserResourceSync:::::: batch execution failed due to "+exp.getMessage()+" so going to insert rows individually.");

								for(String qry : queries)
								{
									try
									{
										AMConnectionPool.executeUpdateStmt(qry);
									}
									catch(Exception ex)
									{
										AMLog.debug("AMUserResourceSync:::::: failed qry::: "+qry);

										ex.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else {
			// A null userId means every user's rows are rebuilt.
			syncAllUsesrResourcesFromAdmin();
		}
	}

	/**
	 * Rebuilds the whole table from the admin's reply, which holds one userId,resourceId pair per
	 * line.
	 */
	public void syncAllUsesrResourcesFromAdmin()
	{
		try
		{
			String masRange = EnterpriseUtil.getDistributedStartResourceId();
			String requestUri = "/servlet/AMUserResourcesSyncServlet";

			Map<String,String> paramMap = new HashMap<String, String>();
			paramMap.put("ForMasRange",masRange);
			paramMap.put("SYNCKEY", URLEncoder.encode(com.adventnet.appmanager.util.Constants.getSyncKey(),"UTF-8"));

			// The millisecond timestamp keeps the spool file name distinct per run. The path is
			// relative to the working directory.
			String fileName = "pgsql"+File.separator+"user_resources"+System.currentTimeMillis()+".sql";

			AMLog.debug("synthread filename: "+fileName);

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

									pw.println("INSERT INTO AM_USERRESOURCESTABLE VALUES ("+userIdVsResId[0]+","+userIdVsResId[1]+");");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if(bw!=null)
							{
								// Closing the writer pushes the buffered lines into the file
								// before its length is read below.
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
					}

					// Truncation happens only when at least one byte was written, so an empty
					// reply keeps the current table.
					if( file.length() > 0)
					{
						try 
						{
							AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_USERRESOURCESTABLE");
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						try
						{
							// Replays the spooled statements for the database type named by the
							// am.dbserver.type system property.
							CommDBUtil.execQueries(filePath,null,System.getProperty("am.dbserver.type"));
							file.delete();
						}
						catch(Exception exe)
						{
							exe.printStackTrace();
						}

					}
					else
					{
						file.delete();
					}

					endTime = System.currentTimeMillis();
				}
				else
				{
					// On any status other than 200 the table is not touched and the spool file is
					// discarded.
					AMLog.debug("sycnthread[<AMUserResourcesSyncThread>:<syncAllUsesrResourcesFromAdmin>] problem in getting response. The statuscode thrown is : "+statusCode);
					pw.close();
					file.delete();
				}
			}
			catch(Exception e)
			{
				pw.close();
				file.delete();
				e.printStackTrace();
			}


		}
		catch(Exception exe)
		{
			exe.printStackTrace();
		}
	}
}
