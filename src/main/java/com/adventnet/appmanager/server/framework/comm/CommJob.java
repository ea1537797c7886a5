/*
 * Runs one synchronization pass for a single managed server row in AM_MAS_SERVER. It refreshes the
 * job's info map with that row's enable flag, license status, counts and alert fields, plus an API
 * key from AM_MAS_SERVER_EXT, and then hands the map to CommDBUtil.doSynchingJob. If that call
 * throws, it reads the paired server row, whose ID is offset by 10000 according to server type,
 * and retries with a map built from that row. Throughout, per-server-name flags in two shared
 * Hashtables from EnterpriseUtil and per-ID entries in AMDistributionProcess.serverStatus are
 * written to mark progress and completion. Two static helpers read one server's API key or a
 * comma-joined list of server IDs.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AbstractJob;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class CommJob extends AbstractJob{

	/**
	 * Row ID used in the AM_MAS_SERVER query, in the paired-ID arithmetic and as the key into
	 * AMDistributionProcess.serverStatus.
	 */
	int ID=-1;
	/**
	 * Mutable map handed to doSynchingJob. run() adds keys such as MSAPIkeys, ugLe and fetchNow
	 * and never removes them, so they persist across repeated runs of one instance.
	 */
	Map jobInfo=null;
	boolean synchReportsTableNow = false;
    boolean newlyAdded = false;
    /**
     * Passed unchanged, as a string, to doSynchingJob.
     */
    String alertsOnly = "false";
    /**
     * Together with quickSynch, this selects the thread-name tag, the status table that is reset,
     * and whether serverStatus is marked ended.
     */
    boolean fetchNow=false;
    boolean quickSynch= false;
	/**
	 * Column names reused as map keys, so doSynchingJob sees them under the same names the table
	 * uses.
	 */
	public static final String CHECKBOX = "CHECKBOX";
	public static final String LASTMAILSENT = "LASTMAILSENT";
	public static final String SERVERSTATUS = "SERVERSTATUS";

	public CommJob(int ID){
		// Loads the server details from the database before delegating.
		this(ID, CommDBUtil.getManagedServerDetails(ID));
	}
	public CommJob(int ID, Map jobInfo){	
		super(ID);	
		this.ID=ID;
		this.jobInfo=jobInfo;
	}
    /**
     * The caller supplies the map here, so no database lookup happens during construction.
     */
    public CommJob (int ID, Map jobInfo, boolean quickSynch) {
    		super(ID);
    		this.ID=ID;
        	this.jobInfo = jobInfo;
            this.quickSynch = quickSynch;
    	}

	public CommJob(int ID, boolean synReportsTable){
		this(ID, CommDBUtil.getManagedServerDetails(ID));
		synchReportsTableNow = synReportsTable;
	}
	
	public CommJob(int ID, boolean synReportsTable, boolean addedNew){
		this(ID, CommDBUtil.getManagedServerDetails(ID));
		synchReportsTableNow = synReportsTable;
        newlyAdded = addedNew;
	}

	
	public CommJob(int ID, boolean synReportsTable, boolean addedNew, String alertsOnly){
		this(ID, CommDBUtil.getManagedServerDetails(ID));
		synchReportsTableNow = synReportsTable;
        newlyAdded = addedNew;
        this.alertsOnly = alertsOnly;
	}
   public CommJob(int ID, boolean synReportsTable, boolean addedNew, String alertsOnly,boolean fetchNow,boolean quickSynch){
            this(ID, CommDBUtil.getManagedServerDetails(ID));
            synchReportsTableNow = synReportsTable;
            newlyAdded = addedNew;
            this.alertsOnly = alertsOnly;
            this.quickSynch= quickSynch;
            this.fetchNow=fetchNow;
    }


	/**
	 * The default entry treats the run as not the first one.
	 */
	public void run() {
		run(false);
	}

	public void run(boolean firstTime){
		
		 // Reused for the thread-name suffix, passed to doSynchingJob and used for the elapsed
		 // time logged at the end.
		 long startTime = System.currentTimeMillis();
		boolean status = false;
		Integer allottedGlobalRangeForMas = null;
                 Integer serverID = null;
		// markedForStopping comes from AbstractJob; a stopped job returns before touching any
		// table or the thread name.
		if(markedForStopping){
			return;	
		}
		String serverName = null;
		try{
                        if(!quickSynch && !fetchNow)
			AMLog.logSyncDebug("CommJob : Normal synch thread started for Manager ID "+jobInfo.get("ID"));

			String query="select ENABLE,ALLOTED_GLOBAL_RANGE, SERVERTYPE, LICENSESTATUS, SERVERNAME,ANOMALYCOUNT,RBMCOUNT,SERVERSTATUS,LASTMAILSENT,CHECKBOX,ACTIONID" +
			" from AM_MAS_SERVER where ID="+ID; 
			ResultSet set = null;
			String enableValue = "";
			String alottedRangeForMas = "";
			String serverType ="";
			int syId=0;
			// jobInfo must hold ALLOTED_GLOBAL_RANGE as a numeric String. Otherwise the exception
			// reaches the Throwable handler with serverName still null, so the finally block
			// leaves the status tables alone.
			allottedGlobalRangeForMas = Integer.parseInt((String) jobInfo.get("ALLOTED_GLOBAL_RANGE"));
                         serverID = EnterpriseUtil.getManagedServerIndex(allottedGlobalRangeForMas.intValue());
                         // getAPIKey returns "firstTime" when no key row is found.
                         jobInfo.put("MSAPIkeys", getAPIKey(serverID));
			try{
				set = AMConnectionPool.executeQueryStmt(query);
				// When no row matches, enableValue stays "", so the synchronization step is
				// skipped but the thread is still renamed and restored.
				if(set.next()){
					enableValue = set.getString(1);
					alottedRangeForMas = set.getString(2);
					serverType = set.getString(3);
					jobInfo.put("alottedRangeForMas", alottedRangeForMas);
					if(set.getString(4).equals("FALSE")){
						jobInfo.put("ugLe", "true");
					}
					serverName = set.getString(5);
					// The anomaly and RBM counts are refreshed only on a first run or when
					// EnterpriseUtil reports a license upgrade or an edited admin server.
					if(firstTime || EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || EnterpriseUtil.isAdminServerEdited()){
						jobInfo.put("ANOMALYCOUNT",set.getString("ANOMALYCOUNT"));
						jobInfo.put("RBMCOUNT",set.getString("RBMCOUNT"));
					}
					jobInfo.put(CHECKBOX, set.getString(CHECKBOX));
					jobInfo.put(LASTMAILSENT, set.getString(LASTMAILSENT));
					jobInfo.put(SERVERSTATUS, set.getString(SERVERSTATUS));
					// getInt yields 0 for a SQL NULL, so ACTIONID is always stored as a number.
					jobInfo.put("ACTIONID", set.getInt("ACTIONID"));

				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(set);
			}


		
	// Derives the paired server's ID. For example, ID 5 of type PY gives 10005, and ID 10005 of
	// type SY gives 5; any other type leaves syId at 0.
	if(serverType!=null && serverType.equals("PY")){
		syId=(ID+10000);
	}else if(serverType!=null && serverType.equals("SY")){
                syId=(ID-10000);
        }
	// Appends "#name#Tag#date" to the thread name. The end of run() restores the name by cutting
	// at the first '#'.
	if(fetchNow){ 
       	 String threadName = Thread.currentThread().getName() + "#" + serverName +"#"+"FetchNow"+"#"+new Date(startTime);
       	 Thread.currentThread().setName(threadName);
     	}
        else if(quickSynch){
	         String threadName = Thread.currentThread().getName() + "#" + serverName +"#"+"QuickSynch"+"#"+new Date(startTime);            
                 Thread.currentThread().setName(threadName);
	}
	else{
		   String threadName = Thread.currentThread().getName()+ "#" +serverName+ "#"+"NormalSynch"+"#"+ new Date(startTime);
		   Thread.currentThread().setName(threadName);
	}
    	// Only rows whose ENABLE value is TRUE, compared without case, are synchronized.
    	if(enableValue.equalsIgnoreCase("TRUE")){
		if(firstTime){
			jobInfo.put("firstTime", "true");
		}
	jobInfo.put("fetchNow", fetchNow+"");
		AMLog.logSyncInfo("Enterprise : Comm Job in commJob class "+ jobInfo);    
                // The fresh Hashtables are replaced at once by the shared ones from
                // EnterpriseUtil, so every later write changes shared state.
                Hashtable statusTable = new Hashtable();
				statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
			Hashtable quickSynchStatusTable = new Hashtable();
				quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
                try { 
    		
		// A first run resets both flags for this server to "false". Hashtable rejects null keys,
		// which is why remove sits in a try block and put is guarded.
		if(firstTime){
			try{
				quickSynchStatusTable.remove(serverName);
			}catch(Exception e){}
			if(serverName!=null){
				quickSynchStatusTable.put(serverName, "false");
			}
			try{
				statusTable.remove(serverName);
			}catch(Exception e){}  
			if(serverName!=null){
				statusTable.put(serverName, "false");
			}
		}
			    AMLog.logSyncInfo("Job Info : " +jobInfo);
				CommDBUtil.doSynchingJob(jobInfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly, quickSynch);
		// Only quick and fetch-now runs are marked ended here; a normal run is never marked in
		// this block.
		if(quickSynch || fetchNow){
			AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
		}
		// After success, only the table matching the run type is reset; the remove-then-put
		// sequence has the same effect as a single put.
		if(serverName!=null){
			if(quickSynch){
				quickSynchStatusTable.remove(serverName);	
				quickSynchStatusTable.put(serverName, "false");
			}else{
				statusTable.remove(serverName);
				statusTable.put(serverName, "false");
			}
		}
		} catch(Exception e) {
			// On failure, the flag is reset first, and then a second attempt is made against the
			// paired server.
			if(serverName!=null){
				if(quickSynch){
                                quickSynchStatusTable.remove(serverName);
                                quickSynchStatusTable.put(serverName, "false");
                         	}else{
				statusTable.remove(serverName);
				statusTable.put(serverName, "false");
                    	  }
                }
			AMLog.logSyncErr("Enterprise : Synching job for MAS failed in CommJob. More Info : "+jobInfo,e);
				// syId is 0 when the type was neither PY nor SY, so this query looks up ID 0.
				String sql = "select * from AM_MAS_SERVER where ID="+syId;
				ResultSet rs1 = null;
				try{
				rs1 = AMConnectionPool.executeQueryStmt(sql);
                        	Map syJobinfo = new HashMap();
				// Recomputed from the primary jobInfo, so the paired attempt uses the primary
				// server's API key.
				allottedGlobalRangeForMas = Integer.parseInt((String) jobInfo.get("ALLOTED_GLOBAL_RANGE"));
                                serverID = EnterpriseUtil.getManagedServerIndex(allottedGlobalRangeForMas.intValue());
                                syJobinfo.put("MSAPIkeys", getAPIKey(serverID));
				if(rs1.next()){ 
					syJobinfo.put("ID", rs1.getString("ID"));
                        	        // serverName now refers to the paired server, so the outer
                        	        // finally block resets that server's flag and not the
                        	        // primary's.
                        	        serverName = rs1.getString("SERVERNAME");
					syJobinfo.put("SERVERNAME",rs1.getString("SERVERNAME"));
					syJobinfo.put("HOST", rs1.getString("HOST"));
					syJobinfo.put("PORT", rs1.getString("PORT"));
					syJobinfo.put("ALLOTED_GLOBAL_RANGE", rs1.getString("ALLOTED_GLOBAL_RANGE"));
					syJobinfo.put("alottedRangeForMas", rs1.getString("ALLOTED_GLOBAL_RANGE"));
					syJobinfo.put("STATE", rs1.getString("STATE"));
					syJobinfo.put("SSLPORT", rs1.getString("SSLPORT"));
					syJobinfo.put("SERVERTYPE", rs1.getString("SERVERTYPE"));
					syJobinfo.put("fetchNow",fetchNow+"");
                                        syJobinfo.put(LASTMAILSENT, rs1.getString(LASTMAILSENT));
                                        syJobinfo.put(CHECKBOX, rs1.getString(CHECKBOX));
                                        syJobinfo.put(SERVERSTATUS, rs1.getString(SERVERSTATUS));
					syJobinfo.put("ACTIONID", rs1.getInt("ACTIONID"));
					if(firstTime || EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || EnterpriseUtil.isAdminServerEdited()){
						syJobinfo.put("ANOMALYCOUNT",rs1.getString("ANOMALYCOUNT"));
						syJobinfo.put("RBMCOUNT",rs1.getString("RBMCOUNT"));
					}
					// Unlike the primary path, ugLe is also set whenever a license upgrade is
					// required for managed servers.
					if(EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || rs1.getString("LICENSESTATUS").equals("FALSE")){
						syJobinfo.put("ugLe", "true");
					}
					try 
					{
					// The paired server is flagged "true" while it synchronizes; the outer finally
					// block sets the flag back to "false".
					if(quickSynch){
						if(serverName!=null){
							quickSynchStatusTable.put(serverName, "true");
							}
					}else{
						if(serverName!=null){
							statusTable.put(serverName, "true");
							}
					}
					// tempTable is built only for the log line that follows.
					Hashtable tempTable = new Hashtable();
					                                if(serverName!=null){
                                                        tempTable.put(serverName, "false");
                                                }
					AMLog.logSyncDebug("5 mins thread is changed for the server "+tempTable);
					AMLog.logSyncDebug("2nd attempt : Synching job started for SY MAS in CommJob. More Info : " + syJobinfo);
					CommDBUtil.doSynchingJob(syJobinfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly, quickSynch);
			      	   // Marks both the paired ID and the primary ID ended; the finally block
			      	   // below repeats this whether or not the retry succeeded.
			      	   if(quickSynch || fetchNow || newlyAdded){
				  Object serverid = syJobinfo.get("ID");
				    AMDistributionProcess.serverStatus.put(String.valueOf(serverid).trim(), "ended");
                                     AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
										}
					AMLog.logSyncDebug("2nd attempt : Synching job ended for SY MAS in CommJob. More Info : " + syJobinfo);
					} catch (Exception e1) {
					AMLog.logSyncErr("Enterprise : Synching job for SY MAS failed in CommJob. More Info : " + syJobinfo ,e1);
					}finally{
					if(quickSynch || fetchNow || newlyAdded){
						Object serverid = syJobinfo.get("ID");
						AMDistributionProcess.serverStatus.put(String.valueOf(serverid).trim(), "ended");
						AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
					}
				   }
				}
				}finally{
					// Closes the statement behind rs1 even if reading the paired row fails.
					AMConnectionPool.closeStatement(rs1);
				}
		     }
		}
		// Removes the suffix added earlier, keeping the text before the first '#'.
		String threadName = Thread.currentThread().getName();
		int idx = threadName.indexOf("#");
		if(idx !=-1){
			threadName = threadName.substring(0, idx);
                	Thread.currentThread().setName(threadName);
		}
		}catch(Throwable th){
			AMLog.logSyncErr(th.getMessage(),th);
			String threadName = Thread.currentThread().getName();
			if(threadName.indexOf("#") != -1){
				Thread.currentThread().setName(threadName.substring(0, threadName.indexOf("#")));
			}
		}finally {
			// Newly added servers are also marked ended here, whatever the outcome.
			if(quickSynch || fetchNow || newlyAdded){
				AMLog.logSyncDebug("SERVER STATUS ID "+ID+" STATUS "+AMDistributionProcess.serverStatus);
				AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
			}
			// The shared tables are fetched again because the earlier locals are out of scope; the
			// flag reset here applies to whichever server name was set last.
			if(serverName!=null){
				Hashtable statusTable = new Hashtable();
					statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
				Hashtable quickSynchStatusTable = new Hashtable();
					quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
				if(quickSynch){
					quickSynchStatusTable.remove(serverName);
					quickSynchStatusTable.put(serverName, "false");
				}else{
					statusTable.remove(serverName);
					statusTable.put(serverName, "false");
				}
			}
			 // Elapsed time is logged only for normal runs.
			 long totalTime = System.currentTimeMillis() - startTime;
                        if(!quickSynch && !fetchNow)
			AMLog.logSyncDebug("Normal synch thread ended for Manager ID "+jobInfo.get("ID")+" Timetaken "+totalTime);
		}
	}

	
	/**
	 * for testing only
	 */
	public static void main(String args[]) throws Exception{

		// Sets up a connection pool, then runs one job for ID 57 on the calling thread.
		AMAutomaticPortChanger.checkwindows();	
		AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:23326/AMDB", "root", "<DB_PASSWORD>","org.gjt.mm.mysql.Driver");
		CommJob camJ=new CommJob(57);
		camJ.run();
	}
	
	/**
	 * Reads the decoded APIKEY for one server ID. If several rows match, the last one wins. A null
	 * key, no row or a query error all yield the string "firstTime".
	 */
	public static String getAPIKey(Integer managedServerID){
		String APIKey =null;
		ResultSet rs = null;
		try{
			String query = "select SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY from AM_MAS_SERVER_EXT WHERE SERVERID="+managedServerID;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				APIKey =rs.getString("APIKEY");
			}
			AMConnectionPool.closeStatement(rs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		if(APIKey == null)
		return "firstTime";
		return APIKey;
	}

	/**
	 * Returns the SERVERID values of AM_MAS_SERVER_EXT, led by "0" and joined by commas. For
	 * example, IDs 3 and 7 give "0,3,7", and an empty table or a failed query gives "0".
	 */
	public static String getAPIKeys(){
        	String query = null;
        	ResultSet rs = null;
		StringBuffer APIKeys = new StringBuffer();
                try{
			APIKeys.append("0,");
                        query = "select SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY from AM_MAS_SERVER_EXT";
                        rs = AMConnectionPool.executeQueryStmt(query);
                        while(rs.next()){
                                APIKeys.append((rs.getString("SERVERID"))).append(",");   
                        }
                        AMConnectionPool.closeStatement(rs);
                }catch(Exception e){
                        e.printStackTrace();
                }finally{
                        AMConnectionPool.closeStatement(rs);
                }
                // Drops the trailing comma; the leading "0," guarantees there is always one to
                // remove.
                return APIKeys.substring(0, APIKeys.length()-1).toString();
    }
 }
