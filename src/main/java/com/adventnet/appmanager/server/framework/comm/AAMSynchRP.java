/*
 * Pulls a batch of SQL statements from a remote server for the resource ID range named in the
 * request, filters and rewrites them line by line, writes the kept lines to a per-range file and
 * runs that file through CommDBUtil.execQueries. postRequest does the work: it retries the HTTP
 * POST up to the configured count, streams the response, and while scanning collects side data
 * (newly inserted ManagedObject rows, newer Alert rows, changed configuration values) that drives
 * actions, rule evaluation and help-desk notifications once the file has run. deleteApplications
 * removes resources and their descendants up to a configured depth and records them in
 * AM_DeletedResourceIDs; postRequest calls it for deletion marker lines. The smaller methods build
 * table name lists and rewrite value lists inside SQL text.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AlarmsOneBuffer;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMPredefinedActionConfiguration;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.extprod.IT360IntegUtil;
import com.adventnet.appmanager.server.framework.extprod.SDPAssetManagementHandler;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.ServiceNowIntegConfig;
import com.adventnet.appmanager.server.framework.ruleManager.Rule;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.nms.alertdb.Alert;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.util.RuleManagerUtil;
import com.calvodex.httpservice.server.HTTPServiceAPI;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.server.audit.AuditUtil;
import com.me.helpdesk.exception.HelpDeskException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.URL;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.joor.Reflect;
import org.json.JSONObject;

/**
 * Request processor whose request and handleRequest steps do nothing; the sync exchange happens in
 * postRequest, which sends its own HTTP request through EnterpriseUtil instead of using the
 * connection argument.
 */
public class AAMSynchRP extends AbstractRequestProcessor
{
    private URL server = null;

    public AAMSynchRP()
    {
    }

    public void preRequest(Communication client) throws CommException, IOException
    {
        super.preRequest(client);
    }

    public HttpURLConnection request(Communication client) throws CommException, IOException
    {
        HttpURLConnection con = null;
        // Returns no connection, so no request is opened at this step.
        return con;
    }

    public void handleRequest(Communication client, HttpURLConnection con) throws CommException, IOException
    {
    }

    public void postRequest(Communication client, HttpURLConnection con) throws CommException, IOException
    {
        // Start of the whole call, used for the elapsed-time message written in the finally block.
        long l = System.currentTimeMillis();
        Properties formProperty = new Properties();
        HTTPResponse responseFromMAS = null;
        ResultSet EntityRs = null;
    	// Probe index used to name the SQL file; it stays 0 when the range parameter is missing or
    	// not a number, and the failure is only printed.
    	int probId = 0;
    	try {
    		// Integer division of the range start by RANGE, so a start of 3 × RANGE gives index 3.
    		probId = Integer.parseInt((String) client.getQueryString().get("alottedRangeForMas"))/EnterpriseUtil.RANGE;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	// Relative path under the working directory; the file name comes from
    	// EnterpriseUtil.getUniqueFileName for this index.
    	File file = new File("pgsql"+File.separator+"mas_sql"+File.separator+EnterpriseUtil.getUniqueFileName(probId));
		// Opened before the try, so a failure to create the file ends postRequest at once, without
		// the cleanup in the finally block.
		PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        try
        {    	
        	Map qryStr = client.getQueryString();
        	String archiveTables = "";
        	// The archiving list is taken out of the map before the copy loop below and set on its
        	// own after the cookies, so it is sent exactly once and as an empty string when
        	// absent.
        	if ( qryStr != null && !qryStr.isEmpty() && qryStr.containsKey("archiving-tables") ) {
        		archiveTables = (String) qryStr.remove("archiving-tables");
        	}
            String servlet = "/servlet/aam_servercmd";
            // TOMAS requests go to a different servlet and also carry the local database type.
            if (client.getRequestType().equals("TOMAS")) {
            	servlet = "/servlet/mas_servercmd";
            }
            // Every remaining query-string entry is copied into the form; a failure on one key is
            // logged and the loop moves on to the next.
            Iterator itr2 = qryStr.keySet().iterator();
            while (itr2.hasNext())
            {
                // append the query string
                try
                {
                    String key = (String) itr2.next();
                    // String.valueOf turns non-string values into text, and a null value into the
                    // text "null".
                    formProperty.setProperty(key, String.valueOf(qryStr.get(key)));
                }
                catch (Exception ex)
                {
                	ex.printStackTrace();
                	AMLog.logSyncDebug("AAMSynchRP.postRequest(): Exception while changing the value from queryString to form property : ErrorMsg :" + ex.getMessage());
                }
            }
            String url = client.getHttpString() + servlet; 

            if(client.getRequestType().equals("TOMAS"))
            {
            	// The database type comes from a JVM system property and is appended with "?" or
            	// "&", depending on whether the URL already has a query part.
            	String dbtype = System.getProperty("am.dbserver.type");
            	if(dbtype != null)
            	{
            		if(url.contains("?"))
            		{
            			url=url+"&dbtype="+dbtype.trim();
            		}
            		else
            		{
            			url=url+"?dbtype="+dbtype.trim();            			
            		}
            	}
            }
            
            // Both flags are handed to execQueries so it knows whether the batch touched
            // alert/event tables during a quick synch, or the unmanaged nodes table.
            boolean updateEventCacheInQuickSynch = false;
            boolean updateUnManagedNodes = false;
            BufferedReader br = null; 
            // A missing or non-numeric range start throws here; the outer catch(Exception) only
            // logs it, so no queries are run. The end is exclusive in the ManagedObject and delete
            // checks: start 20000000 and RANGE 10000000 give the range 20000000 to 19999999 +
            // 10000000.
            int masStartResId = Integer.parseInt((String)qryStr.get("alottedRangeForMas"));
            int masEndResId = masStartResId + EnterpriseUtil.RANGE; 
            getTableList();
            // Delete statements are kept only for tables in this list or with the AM_ARGS_ prefix;
            // deletes on other tables are dropped from the batch.
            List deleteList = getDeleteTableList();
            // Tables whose update statements must carry a where clause; updates without one are
            // skipped rather than written.
            List<String> updateTablesListWithWhereCriteriaManadatory = getUpdateTablesListWithWhereCriteriaManadatory();
        	boolean isAttributesExtUpdate = false;
            long totalTime = 0;
            // At least one retry; the loop runs c from 0 to adminPollstry inclusive, so a
            // configured count of 0 or 1 gives two attempts and a count of 3 gives four.
            int adminPollstry = AMAutomaticPortChanger.getAdminPollstryCount();
            adminPollstry = adminPollstry>=1?adminPollstry:1;
            // Only the last failed attempt throws; earlier failures are logged and retried, and a
            // success sets c to the last value so the loop ends after that pass. totalTime keeps
            // the duration of the final attempt only.
            for(int c = 0; c <= adminPollstry; c++){
            long start = System.currentTimeMillis();
            boolean httpConnectionObtained = true;
            try
            {
                AMLog.logSyncDebug("AAMSynchRP.postRequest(): Before sending "+(c+1)+" HTTP request::::: " + url);
                HTTPServiceAPI.getServiceAPI();
        		// Cookies from the shared HttpClient state are copied into the form so the remote
        		// server receives them as ordinary form fields.
        		HttpClient httpClient= ConcurrentHttpClient.getHttpClient();
        		HttpState params = httpClient.getState();
        		Cookie cook = null;

        		// setProperty overwrites, so a cookie with the same name as a query-string key
        		// replaces that value.
        		Cookie[] cookie = params.getCookies();
        		
        		int size = cookie.length;
        		JSONObject obj = new JSONObject();
        		for(int i=0;i<size;i++)
        		{
        			cook = cookie[i];
        			String name = cook.getName();
        			String value = cook.getValue();
            		if(name != null && value != null){
            			 formProperty.setProperty(name, value);        				
            		}
        			
        		}
                // These fixed fields are set after the cookies, so they win over any cookie or
                // query key of the same name.
                formProperty.setProperty("operation", "dataSynchup");
                formProperty.setProperty("url", url);
                formProperty.setProperty("Content-Type", "text/plain");
                formProperty.setProperty("archiving-tables", archiveTables);
                long startTime = System.currentTimeMillis();
                // The first value is overwritten on the next line: socketTimeOut 30 gives 30 × 4 ×
                // 1000 = 120000 ms, while 15 or less gives a flat 60000 ms.
                long timeout = com.adventnet.appmanager.util.Constants.socketTimeOut*4*1000;
                timeout = com.adventnet.appmanager.util.Constants.socketTimeOut >15 ? com.adventnet.appmanager.util.Constants.socketTimeOut*4*1000: 60*1000; 
                // A null response or any exception in sending ends up in the catch below and
                // counts as a failed attempt.
                responseFromMAS = EnterpriseUtil.sendAsynchRequestToProbe(url,"Post",formProperty,null,timeout);
                
                // Only HTTP 200 yields a reader; any other status is turned into an IOException so
                // it is retried like a connection failure.
                int respCode = responseFromMAS.getStatusCode();
                if(respCode == HttpURLConnection.HTTP_OK)
                {
                    br = new BufferedReader(new InputStreamReader(responseFromMAS.getInputStream()));
                }
                else
                {
                    throw new IOException("Unexpected HTTP status " + respCode + " from " + url);
                }
                long endTime = System.currentTimeMillis();
                AMLog.logSyncDebug(new StringBuilder().append("AAMSynchRP.postRequest():[Synchup]Time taken to get the response from Probe ").
                        append(client.getHttpString()).append(" is ").append((endTime-startTime)).
                        append(" ms").toString());
            }
            catch (Exception es)
            {
            	// Marks the attempt as failed so the loop does not stop early.
            	httpConnectionObtained = false;
            	AMLog.logSyncErr("AAMSynchRP.postRequest():Error in connecting URL " + url, es);
            	if(c == adminPollstry){
            		 throw new CommException("Error in connecting URL" + client, es);
				}
            }
            long end = System.currentTimeMillis();
            totalTime = end - start;
            if(httpConnectionObtained){
            	c = adminPollstry;
            }
            }
            // The duration of the last attempt is compared with the critical and warning
            // thresholds only to pick the log message.
            if(totalTime > Constants.httpRequestCriticalTime) {
        		AMLog.logSyncDebug("AAMSynchRP.postRequest():Critical : Total time taken to complete HTTP Request "+client.getHttpString()+" in secs "+TimeUnit.MILLISECONDS.toSeconds(totalTime));
        	}else if(totalTime > Constants.httpRequestWarningTime) {
        		AMLog.logSyncDebug("AAMSynchRP.postRequest():Warning : Total time taken to complete HTTP Request "+client.getHttpString()+" in secs "+TimeUnit.MILLISECONDS.toSeconds(totalTime));
        	}else{
        		AMLog.logSyncDebug("AAMSynchRP.postRequest(): Total time taken to complete HTTP Request "+client.getHttpString()+" in secs "+TimeUnit.MILLISECONDS.toSeconds(totalTime));
        	}
            
            
            String line = null;
            boolean isRefreshtypesNeeded = false;
            // When set, and not in IT360 mode, the annotation deletes below only remove rows with
            // a MODTIME after this stored value.
            String modTime = DBUtil.getGlobalConfigValue("annotation.first.synch");
            String annotationDeleteCondition = "";
            if(!com.adventnet.appmanager.util.Constants.isIt360 && modTime != null){
            	annotationDeleteCondition = " and MODTIME > "+modTime;
            }
            // Defaults to the range end; it is replaced by the largest stored TYPEID in the range
            // once an AM_MONITOR_TYPES insert is seen.
            int maxtypeid = masEndResId; 
            Map<String, Map<String, String>> alertEntitiesMap = new HashMap<String, Map<String, String>>();

            Vector<String> resIdsList = new Vector<String>();

            ArrayList<HashMap<String, String>> managedObjList = new ArrayList<HashMap<String, String>>();
    
            ArrayList<String> entities = new ArrayList<String>();
            boolean it360LicResTypeAndDescrReload = false;
            
            long latestTimeInDB = -1;
            long latestAlertIDInDB = -1;
        	ResultSet rs = null;
			try {
				// Newest MODTIME and ID already stored for the range; incoming Alert inserts are
				// compared with them to find new alerts. With no rows the SQL MAX is NULL and
				// getLong returns 0; on a query error both stay -1, so every incoming alert counts
				// as new.
				rs = AMConnectionPool.executeQueryStmt("select max(MODTIME), max(ID) from Alert where SOURCE > "+masStartResId+" and SOURCE < "+ masEndResId);				
				if (rs.next()) {
					latestTimeInDB = rs.getLong(1);
					latestAlertIDInDB = rs.getLong(2);
				}
			}
			catch (Exception expt) {
				expt.printStackTrace();
				latestTimeInDB = -1;
				latestAlertIDInDB = -1;
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
			
			Map<String, String> configEntitiesMap = new HashMap<String, String>();
			long latestConfigTimeInDB = -1;
			
			// The newest stored collection time is only needed when config-change actions are
			// enabled; otherwise it stays -1.
			if(com.adventnet.appmanager.util.Constants.isConfigAttOnValChange) {
				try {
					rs = AMConnectionPool.executeQueryStmt("SELECT MAX(COLLECTIONTIME) FROM AM_CONFIGURATION_INFO WHERE LATEST=1 AND RESOURCEID > "+masStartResId+" AND RESOURCEID < "+ masEndResId);				
					if (rs.next()) {
						latestConfigTimeInDB = rs.getLong(1);
					}
				}
				catch (Exception expt) {
					expt.printStackTrace();
				}
				finally {
					AMConnectionPool.closeResultSet(rs);
				}
			}
			// Read once because the map is not changed during the scan; quickSynch only affects
			// the event-cache flag and the extra properties passed to execQueries.
			boolean quickSynch = (qryStr != null) && "true".equalsIgnoreCase((String)qryStr.get("quickSynch"));
            long startTime = System.currentTimeMillis();
            // br is set here, because the retry loop either obtained a 200 response or threw on
            // its last attempt.
            while ((line = br.readLine()) != null) {
            	String tableName = "";
            	boolean isInsert = false;
            	String lineLowerCase = line.toLowerCase();
            	// Matching is on the lower-cased line, so any alert or event insert, replace,
            	// update or delete sets the flag; after the first match the check is skipped.
            	if( quickSynch && ! updateEventCacheInQuickSynch && ( lineLowerCase.indexOf("insert into alert") !=-1 || lineLowerCase.indexOf("insert into event") !=-1 || lineLowerCase.indexOf("replace into alert") !=-1 || lineLowerCase.indexOf("replace into event") !=-1 || lineLowerCase.indexOf("update alert") !=-1 || lineLowerCase.indexOf("update event") !=-1 || lineLowerCase.indexOf("delete from alert") !=-1 || lineLowerCase.indexOf("delete from event") !=-1)) {
            		updateEventCacheInQuickSynch = true;
            	}
            	// Set for inserts into or deletes from AM_UnManagedNodes in any letter case.
            	if ( lineLowerCase.indexOf("insert into am_unmanagednodes") != -1 || lineLowerCase.indexOf("delete from am_unmanagednodes") != -1) {
            		updateUnManagedNodes = true;
            	}
            	
                // These checks are case sensitive, so an upper-case INSERT line does not enter
                // this branch.
                if (line.indexOf("insert into") != -1 || line.indexOf("replace into") != -1) {
                	try{
                		// The table name is the third whitespace-separated token: "insert into
                		// Alert values (...)" gives "Alert".
                		StringTokenizer tableNametokens = new StringTokenizer(line);
                		tableNametokens.nextToken();
                		tableNametokens.nextToken();
                		tableName = tableNametokens.nextToken();
                		tableName = tableName.trim();
                		
                		// The first quoted value after "('" is the entity. Its stored annotations
                		// are deleted right away, before the file runs, the first time the entity
                		// appears in this batch, so the incoming rows replace them; the entities
                		// list stops repeat deletes.
                		if(tableName.equalsIgnoreCase("ANNOTATION")){
                			int index1 = line.indexOf("('")+2;
                			int index2 = line.indexOf('\'',index1);
                			String entity = "'"+line.substring(index1,index2)+"'";
                			if(!entities.contains(entity)) {
                				String sql = "delete from ANNOTATION where ENTITY in ("+entity+")"+annotationDeleteCondition;
                				AMConnectionPool.executeUpdateStmt(sql);
                				entities.add(entity);
                			}
                		}else if(tableName.indexOf("AM_AUDIT_CHANGES_") != -1 || tableName.indexOf("AM_AUDIT_MG_") != -1){
                			// Audit table rows go to AuditUtil and are not written to the SQL
                			// file.
                			AuditUtil.syncAuditInAdmin(tableName,line);
                			continue;
                		} else if("AM_MAS_SERVER_EXT".equals(tableName) && line.contains("ADMIN_SYNC_DELIMITER")) {
                			line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                		}
                	}catch(Exception e){
                		// A line whose name can't be read gets the table name "test", which
                		// matches none of the table-specific checks below.
                		tableName = "test";
                	}
                	// Replace statements are treated as inserts for the checks further down.
                	isInsert = true; // Case: insert into
                }else if (line.indexOf("update") != -1 || line.indexOf("UPDATE") != -1) {
                	// To get the tablename from the string
                	int startIndex = line.indexOf("update");
                	// The name lies between "update " and the space before the first "set":
                	// "update AM_X set A=1 where ..." gives substring(7, 9) = "AM_X".
                	if(startIndex == -1){
                		startIndex = line.indexOf("UPDATE");
                	}
                	int endIndex = line.indexOf("set");
                	if(endIndex == -1){
                		endIndex = line.indexOf("SET");
                	}
                	try
                	{
                		// If the line has no "set", the substring fails and the name becomes
                		// "test".
                		tableName = line.substring(startIndex+7,endIndex-1);
                		tableName = tableName.trim();
                	}
                	catch (Exception e)
                	{
                		tableName = "test";
                	}
                	// For AM_ManagedObject an update without a where clause is dropped instead of
                	// being written to the file.
                	if(updateTablesListWithWhereCriteriaManadatory.contains(tableName)) {
                		int whereIndex = line.toLowerCase().indexOf("where");
                		if(whereIndex < 0) {
                			AMLog.logSyncDebug(new StringBuilder().append("AAMSynchRP.postRequest(): Warning : An update query without where criteria found ...hence skipping :").append(line).toString());
                			continue;
                        }
                	}

					// Updates to AM_MAS_SERVER_EXT get the same placeholder replacement as its
					// inserts.
					if("AM_MAS_SERVER_EXT".equals(tableName) && line.contains("ADMIN_SYNC_DELIMITER")) {
						line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
					}
                }else if (line.indexOf("delete from") != -1 || line.indexOf("DELETE") != -1) {
                	// To get the tablename from the 'delete from...' string line 
                	int startIndex = line.indexOf("where");
                	// Only where or WHERE ends the name; with neither, the substring below throws,
                	// the empty catch swallows it, and the line continues with an empty table name
                	// and is still written to the file.
                	if(startIndex == -1){
                		startIndex = line.indexOf("WHERE");
                	}
                	try
                	{
                		// "delete from " is 12 characters long, so "delete from Event where
                		// X='a_b'" gives "Event".
                		tableName = line.substring(12,startIndex-1);
                		tableName = tableName.trim();
                		// Deletes for tables outside the list and without the AM_ARGS_ prefix skip
                		// the rest of the loop body and are not written.
                		if(deleteList.contains(tableName) || tableName.toUpperCase().startsWith("AM_ARGS_")){
                			// For Event the entity is the text between the first and last single
                			// quote, and it is removed from the event cache only if it contains
                			// "_".
                			if(tableName.equals("Event"))
                			{
                				 int firstIndex = line.indexOf("'");
				                 int lastIndex = line.lastIndexOf("'");
				                 if(firstIndex != -1 && lastIndex != -1){
				                     String entity = line.substring(firstIndex+1,lastIndex);
				                     if(entity.indexOf("_")!= -1)
				                     {
				                     	FaultUtil.deleteEventFromCache(entity);
				                     }
				                 }
                			}
                			else if(tableName.equals("Alert"))
                			{
                				// An Alert delete that filters on MODTIME is turned into a select
                				// of the rows it would delete, so their entities can be removed
                				// from the cache and their annotations deleted now, before the
                				// delete itself runs from the file.
                				if(line.indexOf("MODTIME") != -1) {
                					String tempLine = line;
                					// Only the first "delete" is replaced: "delete from Alert
                					// where MODTIME < 5" becomes "select ENTITY from Alert where
                					// MODTIME < 5".
                					String entityQuery = tempLine.replaceFirst("delete", "select ENTITY");
                					AMConnectionPool.closeStatement(EntityRs);
                					EntityRs = AMConnectionPool.executeQueryStmt(entityQuery);
                					while(EntityRs.next())
                					{
                						String entity = EntityRs.getString("ENTITY");
                						FaultUtil.deleteEventFromCache(entity);
                						// Delete the annotations of the entity
                						String sql = "delete from ANNOTATION where ENTITY  in ('"+entity+"');";
                		                AMConnectionPool.executeUpdateStmt(sql);
                					}
                				}
                				else
                				{
                					 // Without MODTIME the entity is taken from the quoted text,
                					 // as for Event deletes.
                					 int firstIndex = line.indexOf("'");
				                     int lastIndex = line.lastIndexOf("'");
				                     if(firstIndex != -1 && lastIndex != -1){
				                         String entity = line.substring(firstIndex+1,lastIndex);
				                         if(entity.indexOf("_")!= -1)
					                     {
					                     	FaultUtil.deleteEventFromCache(entity);
					                     }
				                     }
                				}
                			}
                		}
                		else{
                			continue;
                		}
                	}
                	catch (Exception e)
                	{
                	}
                } // else if (line.indexOf("delete from")
                else if(line.indexOf("create table") != -1 || line.indexOf("CREATE") != -1){
                	// Any create statement is tagged as a report archive table; that name has no
                	// further checks, so the line is written as is.
                	tableName = "ReportsArchivedTable";
                }
                // The third "_"-separated part is the type ID on the remote side, mapped to the
                // local type ID: "AM_ARGS_700" with a local ID of 701 is rewritten to
                // "AM_ARGS_701", and the line is left alone when both IDs match.
                if(tableName.toUpperCase().startsWith("AM_ARGS_")) {
                	String []splitTablename =  tableName.split("_");
                    String typeIdInMAS = splitTablename[2];
                    String typeIdinAAM = DBUtil.getTypeIdInAdminGivenMASTypeId(typeIdInMAS);
                    line = typeIdInMAS.trim().equals(typeIdinAAM.trim())?line:line.replace("AM_ARGS_"+typeIdInMAS, "AM_ARGS_"+typeIdinAAM); // No I18N
                }
                // Values are found by splitting on commas: token 0 holds "values (<id>", token 2
                // the quoted type and token 3 the quoted display name. "values
                // (20000005,'x','Linux','web1',..." gives ID 20000005, type Linux and name web1.
                if (tableName.equals("AM_ManagedObject")) {
                	try {         
                	        String tokens[] = line.split(",");
                	        // handle insert query and update query
                	        int ammoStartIndex = tokens[0].indexOf("values (");
                	        // fall back to the form without a space between `values` and `(`
                	        if(ammoStartIndex == -1) {
                	        	ammoStartIndex = tokens[0].indexOf("values(");
                	        }
                	        try {
                	        	// When the ID can't be parsed, the exception is swallowed and the
                	        	// line falls through to be written as is.
                	        	String resId = tokens[0].substring(tokens[0].indexOf('(', ammoStartIndex) + 1, tokens[0].length());
                	        	String displayName ="";
	               	         	String type = "";

	               	         	int firstIndex = tokens[3].indexOf("'");
	               	         	int endIndex   = tokens[3].lastIndexOf("'");
               	         	 	if(firstIndex != -1 && endIndex != -1){
	                    	     	displayName = tokens[3].substring(firstIndex+1,endIndex);
	                    	 	}
	                    	 
	                    	 	firstIndex = tokens[2].indexOf("'");
	                            endIndex   = tokens[2].lastIndexOf("'");
	                            if(firstIndex != -1 && endIndex != -1){
	                                type = tokens[2].substring(firstIndex+1,endIndex);
	                            }
                	        	// Only inserts inside this range are recorded for predefined
                	        	// actions, help-desk registration and rule evaluation; in-range
                	        	// updates are written without being recorded.
                	        	if ( Integer.parseInt(resId) >= masStartResId && Integer.parseInt(resId) < masEndResId )
                	        	{
                	        		if(isInsert){
                	        			resIdsList.add(resId);
                	        			HashMap<String, String> map = new HashMap<String, String>();
                	        			map.put("ResourceID", resId);
                	        			map.put("Name", displayName);
                	        			map.put("Type", type);
                	        			managedObjList.add(map);
                	        		}
                	        	}
                	        	else{
                	        		// resource outside this probe's range is skipped
                	        		continue;
                	        	}
                	        } catch (Exception exe) {
                	        }
                	} catch (Exception es) {
                	}
                }
                // Only the first of the four prefixes found in the line is handled, and every
                // occurrence of that prefix is replaced, so the leading value comes from the local
                // group ID fields in EnterpriseUtil.
                if (tableName.equals("AM_RCAMAPPER")) {
                	if(line.indexOf("(7,7070,") != -1){
                		String toReplace = "("+EnterpriseUtil.mailServerGroupId+",7070,";
                		line = findAndReplaceAll(line,"(7,7070,",toReplace); 
                	}else if(line.indexOf("(7,7071,") != -1){
                		String toReplace = "("+EnterpriseUtil.mailServerGroupId+",7071,";
                		line = findAndReplaceAll(line,"(7,7071,",toReplace); 
                	}else if(line.indexOf("(9,3700,") != -1){
                		String toReplace = "("+EnterpriseUtil.erpMonGroupId+",3700,";
                		line = findAndReplaceAll(line,"(9,3700,",toReplace);
                	}else if(line.indexOf("(9,3701,") != -1){
                		String toReplace = "("+EnterpriseUtil.erpMonGroupId+",3701,";
                		line = findAndReplaceAll(line,"(9,3701,",toReplace);
                	}
                }
                // Non-delete lines are rebuilt with an explicit column list: neither MSSQL nor
                // PGSQL gives a seven-column replace without the type ID, while MSSQL and PGSQL
                // give an eight-column insert starting with RESOURCETYPEID.
                if (tableName.equals("AM_ManagedResourceType")) {
                	try {
                		if(!line.startsWith("delete from")) {
                			int resTypeStartIndex = -1;
                			String values = "";
                	        // handle insert query and update query
                			if(!DBQueryUtil.isMssql() && !DBQueryUtil.isPgsql()){
                				// Both spellings are tried, with and without a space before the
                				// parenthesis.
                				resTypeStartIndex = line.indexOf("values (");
                				// fall back to the form without a space between `values` and `(`
                				if(resTypeStartIndex == -1) {
                					resTypeStartIndex = line.indexOf("values(");
                				}
                				int resTypeLastIndex = line.indexOf(",");
                				// Everything after the opening parenthesis is kept, so "values
                				// (a,b,...);" contributes "a,b,...);" to the new replace
                				// statement.
                				values = line.substring(line.indexOf('(', resTypeStartIndex)+1, line.length());
                			}else{
                				resTypeStartIndex = line.indexOf("values (");
                				// fall back to the form without a space between `values` and `(`
                				if(resTypeStartIndex == -1) {
                					resTypeStartIndex = line.indexOf("values(");
                				}
                				int resTypeLastIndex = line.indexOf(",");
                				// Here the kept text starts at the values keyword itself, so it is
                				// appended as "values (...)" after the column list.
                				values = line.substring(resTypeStartIndex, line.length());               
                			}

                			if(!DBQueryUtil.isMssql() && !DBQueryUtil.isPgsql()) {
                				line = "replace into AM_ManagedResourceType (RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) values("+values;
                			} else {
                				line = "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH,SHORTNAME) "+values;
                			}
                		}
     	        	}
                	catch (Exception es) {
                		es.printStackTrace();
                	}
                	// In IT360 mode, any line for this table triggers a reload of the licence
                	// resource types after the file has run.
                	if(com.adventnet.appmanager.util.Constants.isIt360){
                		it360LicResTypeAndDescrReload = true;
                	}
                }
                
                
                /**
                 * to execute the action defined in the Admin(if present),while insert query for Alert table(MODTIME is latest)
                 */
                if(tableName.equalsIgnoreCase("Alert") && isInsert){//For Alert 
                	// Positions in the lower-cased values list are 1 ID, 4 severity, 5 previous
                	// severity, 6 entity, 8 MODTIME and 9 message. Splitting on commas means a
                	// comma inside a quoted value shifts later positions, and the stored message
                	// is only the ninth token, in lower case.
                	try{
                		String linelowercase = line.toLowerCase();
            			int alertStartIndex1 = linelowercase.indexOf("values ("); 
            			if(alertStartIndex1 != -1) { 			
            				linelowercase = linelowercase.substring(alertStartIndex1+8);
            				StringTokenizer alertColumnstokenizer = new StringTokenizer(linelowercase, ",");
            				int i = 1;
            				String tempSeverity = "",prevSeverity ="5",tempEntity = "";
            				String modtime = "-1";
            				int tempID = 0;
            				boolean isNewAlertQuery = false;
            				while(alertColumnstokenizer.hasMoreTokens()) {
            					String currToken = alertColumnstokenizer.nextToken().trim();
            					if(i==1) { tempID = Integer.parseInt(currToken); }
						if(i==4) { tempSeverity = currToken; }
						if(i==5) { prevSeverity = currToken; }
                                                if(i==6) 
                                                {
                                                     tempEntity = ExtProdUtil.removeChar(currToken,'\'');                           
                                                }
                                                // A row is new when its MODTIME is later than the
                                                // stored maximum, or equal with a higher ID: with a
                                                // stored 1000/50, MODTIME 1000 with ID 51 counts,
                                                // while MODTIME 999 does not.
                                                if(i==8 && (Long.parseLong(currToken) > latestTimeInDB || Long.parseLong(currToken) == latestTimeInDB && tempID > latestAlertIDInDB) ) {
                                                        modtime = currToken;
                                                        isNewAlertQuery = true;
                                                }
						if(isNewAlertQuery && i==9) {
                                                        String alertMessage    = ExtProdUtil.removeChar(currToken,'\'');
                                                        Map<String, String> temp = new HashMap<String, String>();
                                                        temp.put("PREVIOUSSEVERITY",prevSeverity);
                                                        temp.put("MODTIME",modtime);
                                                        temp.put("MMESSAGE",alertMessage);
                                                        // Keyed by entity and severity, so a later new row
                                                        // with the same pair replaces the earlier one.
                                                        alertEntitiesMap.put(tempEntity+","+tempSeverity,temp);
                                                        break;
                                                }
            					i++;
            				}
            			}
                	}catch(Exception ex){
            			ex.printStackTrace();
            		}
                }
            	// The position check needs "values(" without a space; the substring is taken from
            	// the original line, so the value keeps its letter case.
            	if(tableName.equalsIgnoreCase("AM_CONFIGURATION_INFO") && isInsert && com.adventnet.appmanager.util.Constants.isConfigAttOnValChange) {//For Config Attribute
                	try{
                		int configStartIndex = line.toLowerCase().indexOf("values(");
            			if(configStartIndex != -1) { 			
            				String linesub = line.substring(configStartIndex+7);
            				StringTokenizer configColumnstokenizer = new StringTokenizer(linesub, ",");
            				String tempConfVal = "";
            				String colltime    = "-1";
            				long   tempResID   = 0;
            				long   tempAttID   = 0;
            				int    tempLatest  = 0;
            				int i = 1;
            				while(configColumnstokenizer.hasMoreTokens()) {
            					String currToken = configColumnstokenizer.nextToken().trim();
            					// One pair of surrounding quotes is removed, including the final
            					// "');": 'x' and 'x'); both become x.
            					currToken = currToken.startsWith("'") && currToken.endsWith("'") ? currToken.substring(1, currToken.length() - 1) : currToken.startsWith("'") && currToken.endsWith("');") ? currToken.substring(1, currToken.length() - 3) : currToken;
            					
            					// Positions are 1 resource ID, 2 attribute ID, 3 value, 4 latest
            					// flag and 6 collection time; position 6 is compared with the
            					// newest stored time, and equal times still count.
            					if(i==1) { tempResID = Long.parseLong(currToken); }
            				    else if(i==2) { tempAttID = Long.parseLong(currToken); }
            				    else if(i==3) { tempConfVal = currToken; }   
            					else if(i==4) { tempLatest = Integer.parseInt(currToken); }
            					else if(i==6 && Long.parseLong(currToken) >= latestConfigTimeInDB) {
            					    colltime = currToken;
                                    // The previous value comes from memory first and falls back to
                                    // the newest stored row for the same resource and attribute.
                                    String inmemConfVal = ""+DBUtil.getConfigurationDetails(""+tempResID, ""+tempAttID);//Get from the admin memory
                                    if("".equals(inmemConfVal)){//Fall back to the latest stored value
                                    	try{
                                    		rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select CONFVALUE from AM_CONFIGURATION_INFO where ATTRIBUTEID = "+tempAttID+" and resourceid="+tempResID+" order by COLLECTIONTIME desc","1"));				
                                   			if (rs.next()) {
                                   				inmemConfVal = rs.getString(1);
                                   			}
                                   		}
                                   		catch (Exception expt) {
                                   			expt.printStackTrace();
                                   		}
                                   		finally {
                                   			AMConnectionPool.closeResultSet(rs);
                                   		}
                                    }
                                    // A change is recorded only if a previous value exists,
                                    // differs from the new value and no threshold is set: "8GB"
                                    // replaced by "16GB" stores a message built from both under
                                    // "resourceId_attributeId".
                                    if(inmemConfVal != null && !"".equals(inmemConfVal.trim()) && !inmemConfVal.equals(tempConfVal) && !com.adventnet.appmanager.util.Constants.isThresholdPresent(""+tempAttID, ""+tempResID)){
                                    	//meaning, config value has been changed
                                    	String actionMessage =  FormatUtil.getString("am.configatt.action.message", new String[]{inmemConfVal,tempConfVal});
                                    	configEntitiesMap.put(tempResID+"_"+tempAttID, actionMessage);//ResourceID_AttributeID
                                    }
            					}
            					i++;
            				}
            			}
                	}catch(Exception ex){
            			ex.printStackTrace();
            		}
                }
                // Expects the whole values list inside the first "(" and the last ")"; the ninth
                // comma-separated value is encoded with EXTPRODENCODEKEY before the line is
                // written.
                if(tableName.equalsIgnoreCase("AM_INTEGRATEDPRODUCTS") && isInsert){
                	int startIndex = line.indexOf("(");
                	int endIndex = line.lastIndexOf(")");
                	String valuesStr = line.substring(startIndex+1, endIndex);
                	String delims = ",";
                	String[] tokens = valuesStr.split(delims);
                	// A list with fewer than nine values throws here, and the exception reaches
                	// the outer catch, which stops processing.
                	String password = tokens[8];
                	String encryptPassword =  DBQueryUtil.encode(password, com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY, null, false);
                	line = replaceAtIndex(line, encryptPassword, 8);//9th Token
                	// for ADMIN_SYNC_DELIMITER
                	line = line.replace("ADMIN_SYNC_DELIMITER", com.adventnet.appmanager.util.Constants.ENCODEKEY);
                }
                // Marker lines carry a comma-separated ID list after the last "=", are acted on
                // right away, and are never written to the file.
                if (line.startsWith(EnterpriseUtil.deleteMonitorsKey))
                {
                    // The array is sized for every ID, so positions holding out-of-range IDs stay
                    // null when passed on.
                    StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ",");
                    String[] delete = new String[st.countTokens()];
                    try{
                    	int i = 0;
                    	while (st.hasMoreTokens()) {
                    		String idToDelete = st.nextToken();
                    		if (Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete) < masEndResId)
                    		{
                    			delete[i] = idToDelete;
                    		}
                    		i++;
                    	}
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
                    deleteApplications(delete);
                }
                else if (line.startsWith(EnterpriseUtil.deleteBAKey))
                {
                    // Unlike the monitor case, this parse has no local catch, so a non-numeric ID
                    // reaches the outer catch.
                    StringTokenizer st = new StringTokenizer(line.substring(line.lastIndexOf("=") + 1), ",");
                    String[] delete = new String[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreTokens())
                    {
                        String idToDelete = st.nextToken();
                        if (Integer.parseInt(idToDelete) >= masStartResId && Integer.parseInt(idToDelete) < masEndResId)
                        {
                            delete[i] = idToDelete;
                        }
                        i++;
                    }
                 	// Business-application deletes use CommDBUtil.deleteApplications, while
                 	// monitor deletes use the local deleteApplications; a result of 1 means
                 	// success.
                 	int result = CommDBUtil.deleteApplications(delete);
                    if (result == 1)
                    {
                        AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the BA(s) with ID : "+Arrays.asList(delete));
                    }
                    else
                    {
                        AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting BA(s) with ID : "+Arrays.asList(delete)+". Result code : "+result);
                    }
                }
                else if (line.startsWith(EnterpriseUtil.deleteUnknowMonitorOrGroup)){
                	// IDs are filtered to this range by the query itself, and then split by type:
                	// HAI entries go to CommDBUtil.deleteApplications, all others to the local
                	// deleteApplications.
                	String resourceId = line.substring(line.lastIndexOf("=") + 1);
                	if(resourceId != null && resourceId.trim().length() >0){
                		String query ="select RESOURCEID,TYPE from AM_ManagedObject where "+
                				"(RESOURCEID >= "+masStartResId+"  AND RESOURCEID < "+masEndResId+") and RESOURCEID in ("+resourceId+")";
                		ResultSet resultSet   =   null;
                		ArrayList<String> groupList = new ArrayList<String>();
                		ArrayList<String> monitorList = new ArrayList<String>();
                		try{
                			resultSet =   AMConnectionPool.executeQueryStmt(query);
                			while(resultSet.next()){
                				if("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))){
                					groupList.add(resultSet.getString("RESOURCEID"));
                				}else{
                					monitorList.add(resultSet.getString("RESOURCEID"));
                				}
                			}
                		}catch(Exception e){
                			e.printStackTrace();
                		}finally{
                			AMConnectionPool.closeStatement(resultSet);
                		}
                		if(groupList.size()>0){
                			AMLog.logSyncDebug("AAMSYNCHRP :: \t" +
                					"Unknown group : "+groupList.toString() +" deletion started at "+System.currentTimeMillis()+" ms");
                			String[] groupArr = groupList.toArray(new String[]{});
                			long t = System.currentTimeMillis();
                			int result = CommDBUtil.deleteApplications(groupArr);
                			if (result == 1)
                			{
                				AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the unknow group(s) with ID : "+
                						groupList.toString()+ " after "+(System.currentTimeMillis()-t)+" ms");
                			}
                			else
                			{
                				AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting unknow group(s) with ID : "+
                						groupList.toString()+". Result code : "+result);
                			}
                		}
                		if(monitorList.size()>0){
                			AMLog.logSyncDebug("AAMSYNCHRP :: \t" +
                					"Unknown monitor : "+monitorList.toString() +" deletion started at "+System.currentTimeMillis()+" ms");
                			String[] monitorArr = monitorList.toArray(new String[]{});
                			long t = System.currentTimeMillis();
                			int result =  deleteApplications(monitorArr);
                			if (result == 1)
                			{
                				AMLog.logSyncDebug("AAMSynchRP.postRequest(): Successfully deleted the unknow monitor(s) with ID : "+
                						monitorList.toString() + " after "+(System.currentTimeMillis()-t)+" ms");
                			}
                			else
                			{
                				AMLog.logSyncDebug("AAMSynchRP.postRequest(): Error occurred while deleting unknow monitors: "+
                						Arrays.asList(monitorArr)+". Result code : "+result);
                			}
                		}
                	}
                }
                else 
                {
                	 StringBuilder strLine = null;
            		String strLine1 = line;
	            	strLine = new StringBuilder(strLine1);
                	// indexOf(0) looks for the character with code 0.
                	if (line.indexOf(0) != -1) {
                		int indx = strLine.length();
                		// Walks from the end so that deleting a character does not shift the
                		// indexes still to be visited.
                		while(indx-- > 0 ) {		
                			if (strLine.charAt(indx) == '\0') {
                				AMLog.logSyncDebug(line + " ==>" + " deleting character at : "+indx);
    				            strLine.deleteCharAt(indx);
				            }
                		}
                	}
                	// Every line that reaches here, apart from the marker lines, is written to the
                	// file after any NUL characters are removed.
                	pw.println(strLine.toString());
                }
                
                // A change to AM_ATTRIBUTES_EXT triggers a reload of attribute details after the
                // file has run.
                if("am_attributes_ext".equalsIgnoreCase(tableName)) {
                	isAttributesExtUpdate = true;
                }
                
                
                // Runs once per batch on the first type insert; the query reads the database
                // before the file runs, so it sees types already stored, not the incoming ones.
                // With none stored, MAX is NULL and getInt returns 0.
                if ("am_monitor_types".equalsIgnoreCase(tableName) && isInsert && !isRefreshtypesNeeded) {
                    String maxtypeidquery = "select max(TYPEID) from AM_MONITOR_TYPES where TYPEID > " + masStartResId + " and TYPEID < " + masEndResId;
                    ResultSet maxtypeidset = AMConnectionPool.executeQueryStmt(maxtypeidquery);
                    if (maxtypeidset.next()) {
                        maxtypeid = maxtypeidset.getInt(1);
                    }
                    isRefreshtypesNeeded = true;
                    AMConnectionPool.closeStatement(maxtypeidset);
                }
            }
            // Closed before execution so all buffered lines are on disk; the second close in the
            // finally block has no further effect.
            pw.close();
            br.close();
            long endTime = System.currentTimeMillis();
            AMLog.logSyncDebug(new StringBuilder().append("AAMSynchRP.postRequest():[Synchup]Time taken to pre process the queries from Probe ")
					.append(client.getHttpString()).append(" is ").append((endTime - startTime)).append("msec i.e -").append(((endTime - startTime)/1000)).append(" sec").toString());
            
            String filePath = file.getAbsolutePath();
            AMLog.logSyncInfo("AAMSynchRP.postRequest():Enterprise : Going into execute sql file  " + filePath);
            Properties prop = new Properties();
            // EventID and AlertModTime must be present for a quick synch, because Properties
            // rejects null values and throws NullPointerException.
            if(qryStr != null && "true".equalsIgnoreCase((String)qryStr.get("quickSynch"))) {
            	prop.setProperty("eventID", (String)qryStr.get("EventID"));
            	prop.setProperty("alertModTime", (String)qryStr.get("AlertModTime"));
            }
            prop.setProperty("masStartResId", (masStartResId+""));
            prop.setProperty("masEndResId", (masEndResId+"")); 
            prop.setProperty("mas_url", client.getHttpString());
            // quickSynch and fetchNow must also be in the query string for the same reason; a
            // missing key ends the run in the outer catch before the file is executed.
            prop.setProperty("quickSynch", (String)qryStr.get("quickSynch"));
            // Headers from the remote server are passed on, with "false" when a header is absent.
            String pushStatus = responseFromMAS.getResponseHeaderValue("MAS_PushModelSyncStatus");
			prop.setProperty("pushStatus",(pushStatus !=null ? pushStatus : "false"));
			String pushModelEnabledStatus = responseFromMAS.getResponseHeaderValue("MAS_PushModelEnabledStatus");
			prop.setProperty("isPushModelEnabledInMAS",(pushModelEnabledStatus !=null ? pushModelEnabledStatus : "false"));
			prop.setProperty("fetchNow", (String)qryStr.get("fetchNow"));
			prop.setProperty("updateEventCacheInQuickSynch", updateEventCacheInQuickSynch+"");
			prop.setProperty("updateUnManagedNodes", updateUnManagedNodes+"");
			 long queryExecutionStartTime = System.currentTimeMillis();
			// An empty file is deleted and no execution is attempted; the property set is then
			// unused.
			if(file.length() > 0){
				CommDBUtil.execQueries(filePath, prop);
			} else {
				AMLog.logSyncDebug("AAMSynchRP.postRequest(): Deleting '"+filePath+"' as it seems to have no queries and is an empty file");
				file.delete();
			}
			
            long totalQueryExecutionTime = System.currentTimeMillis() - queryExecutionStartTime;
            if(totalQueryExecutionTime > Constants.queryExecutionCriticalTime) {
            	AMLog.logSyncDebug("AAMSynchRP.postRequest():Critical : Time taken to execute queries in secs: "+TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime));
            }else if(totalQueryExecutionTime > Constants.queryExecutionWarningTime) {
            	AMLog.logSyncDebug("AAMSynchRP.postRequest():Warning : Time taken to execute queries in secs: "+TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime));
            }else{
            	 AMLog.logSyncDebug("AAMSynchRP.postRequest():Time taken to execute queries in secs: "+TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime));
            }
            
            AMLog.logSyncDebug(new StringBuilder().append("[Synchup]Time taken to execute the queries from Probe ").
        			append(client.getHttpString()).append(" is ").append((totalQueryExecutionTime)).
        			append("msec i.e -").append(TimeUnit.MILLISECONDS.toSeconds(totalQueryExecutionTime)).append(" sec").toString());
            
            startTime = System.currentTimeMillis();
            // The licence class is looked up by name at run time only in IT360 mode; any failure
            // is printed and ignored.
            if(com.adventnet.appmanager.util.Constants.isIt360 && it360LicResTypeAndDescrReload){
            	try {
    			    Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
    			    Method meth = c.getMethod("reloadResourcetypesAndDescr");
    			    meth.invoke(new Object[] {});
    			}
    		    catch (Exception e) {
    			    e.printStackTrace();  
    			}
            }
            // Predefined actions are applied to in-range resources whose insert was seen in this
            // batch.
            if (!resIdsList.isEmpty()) {
  		      try {
      	    	  AMPredefinedActionConfiguration.applyPredefinedActions(resIdsList);	  
  		      }
  		      catch (Exception e) {
  		    	  e.printStackTrace();  
  		      }
            }
            
            // Runs only if new alerts were found and admin-side action triggering is enabled in
            // global config.
            if (!alertEntitiesMap.isEmpty() && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")) {
            	for(Map.Entry<String,Map<String,String>> mapEntry : alertEntitiesMap.entrySet()) {
            		String key  = mapEntry.getKey();
            		// A key such as "20000005_700,1" gives resource 20000005, attribute 700 and
            		// severity 1; an entity without "_" throws, and the outer catch ends the
            		// remaining post-processing.
            		String[] entityAndSeverity = key.split(",");
            		String resId_attrId = entityAndSeverity[0];
            		int severity = Integer.parseInt(entityAndSeverity[1]);
            		String[] temp = resId_attrId.split("_");
                	String resourceID = temp[0];
                	int attributeID  = Integer.parseInt(temp[1]);
            		Map<String,String> h = mapEntry.getValue();
            		String msg = h.get("MMESSAGE");
            		// When AlarmsOne is enabled, each new alert is also queued as an Alert object
            		// with the same message, time and severity.
            		if (AlarmsOneUtil.isAlarmsOneEnabled()) {
            			Alert alert = new Alert();
                		alert.setMessage(msg);
                		alert.setCategory(String.valueOf(attributeID));
                		alert.setModTime(Long.valueOf(h.get("MODTIME")));
                		alert.setSource(resourceID);
                		alert.setSeverity(severity);
            			AlarmsOneBuffer.addAlertToBuffer(alert);
                  	}
                  	try{
                  		// For severity 5, and with SDP or ServiceNow configured, the alert time is
                  		// stored as the last cleared time; errors are printed and the loop goes
                  		// on.
                  		if((SDPIntegConfig.getInstance().isSDPConfigured() || ServiceNowIntegConfig.getInstance().isServiceNowConfigured()) && severity==5){
          					String modtime = h.get("MODTIME");
                      		ExecuteSDPTicketAction.setLastClearedTime(severity+"",Long.parseLong(modtime));	
          				}
                  	}catch(Exception e){
                  		e.printStackTrace();
                  	}
                  	        // executeAction is called at most once, on the first action ID that is
                  	        // not -1, since it takes no action ID itself.
                  	        List actionIDList = (ArrayList) DBUtil.getActionIDList(resourceID, attributeID, severity);
                            for (Iterator iter = actionIDList.iterator(); iter.hasNext();) {
                                int actionID = ((Integer) iter.next()).intValue();
                                if (actionID != -1) {
                                	AMActionExecuter.executeAction(Integer.parseInt(resourceID), attributeID, severity, msg);
                                	break;
                                }
                            }   
                            try
                            {
    	            			// The notification action runs for every new alert, whether or not
    	            			// the action list had an entry.
    	            			AMActionExecuter.executePNSAction(Integer.parseInt(resourceID), attributeID, Integer.parseInt(h.get("PREVIOUSSEVERITY")), severity, msg, Long.parseLong(h.get("MODTIME")));
                            }
                            catch (Exception e)
                            {
                            	e.printStackTrace();
                            }
                  }
            	 }
              try{
            	   // New resources are registered with the help desk only when SDP is configured:
            	   // one addAsCI call per ID with the REST API on, otherwise an "Added"
            	   // notification per resource found by IT360IntegUtil.
            	   if(!resIdsList.isEmpty() && SDPIntegConfig.getInstance().isSDPConfigured()){
            		  if(SDPIntegConfig.getInstance().isRestApiEnabled()){
            		   for(String resourceId : resIdsList  ) {
        				   APMHelpDeskUtil.addAsCI(Integer.parseInt(resourceId));
        			   }
            		}else{
    					HashMap<String, Properties> resourceVsInfo = IT360IntegUtil.getInstance().getResourceInfo(resIdsList);
    					AMLog.debug(" AAMSyncRP resourceVsInfo  "+resourceVsInfo);
    					if(resourceVsInfo != null){
    						HashMap toNotifier = null;
    						Properties tempProps = new Properties();
    						int listLen = resIdsList.size();
    						for(int i=0; i<listLen; i++){
    							if(resourceVsInfo.containsKey(resIdsList.get(i))){
    								tempProps = resourceVsInfo.get(resIdsList.get(i));
    								toNotifier = new HashMap();
    								toNotifier.put("AMMObjectName", tempProps.getProperty("RESOURCENAME"));
    								toNotifier.put("EventType", "Added");
    								toNotifier.put("AMMObjectID", resIdsList.get(i));
    								if(EnterpriseUtil.isIt360MSPEdition){
    									toNotifier.put("AMMObjectCustomerName", tempProps.getProperty("CUSTOMERNAME"));
    									toNotifier.put("AMMObjectSiteName", tempProps.getProperty("SITENAME"));
    								}
    								SDPAssetManagementHandler sdpam = new SDPAssetManagementHandler();
    								sdpam.handle(toNotifier);
    							}
    						}	
    					}
              		}
            	}
        	}
        	  catch(Exception e){
              	  e.printStackTrace();
                }
                              
            // Direct MSSQL sync is on when the global value is "true"; each comma-separated entry
            // of the resid setting is checked for the range start as text.
            if("true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync"))){
            	String directSyncId = DBUtil.getGlobalConfigValue("am.direct.mssql.sync.resid");
            	String lastAmmoId =  (String)qryStr.get("AMMO_RESID");
            	String lastConfigInfo = (String)qryStr.get("AM_CONFIGURATION_INFO");
            	String[] directSyncArr = directSyncId.split(",");
            	for(int i=0;i<directSyncArr.length;i++) {
            		if(!"".equals(directSyncId) && directSyncArr[i].contains(""+masStartResId)) {
                		AMLog.debug("AAMSynchRP ::: directSyncId::"+directSyncId+" lastAmmoId"+lastAmmoId+" lastConfigInfo::"+lastConfigInfo );	
		    	        	// Resources created after the last synced ManagedObject ID are added
		    	        	// to the rule list, excluding HAI groups, even though no insert for
		    	        	// them came through this batch.
		    	        	if(!"".equals(lastAmmoId) && !"null".equals(lastAmmoId)){
		    	        		HashMap resultQueryHash = new HashMap();
		    	        		String queryAmmoId = "SELECT RESOURCEID,TYPE,AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType"+
		    	        				" WHERE TYPE=RESOURCETYPE AND RESOURCEGROUP NOT IN ('HAI') AND RESOURCEID > "+lastAmmoId+" AND RESOURCEID > "+masStartResId +" AND RESOURCEID < "+ masEndResId;	    	        		
		    	        		try{
		    	        			resultQueryHash = DBUtil.getResultInHashMap(queryAmmoId, "RESOURCEID", null, false);
		    	        			if(AMLog.getLogLevel()==4){
		    	        				AMLog.info("AAMSynchRP ::: queryAmmoId::"+queryAmmoId+" resultQueryHash::"+resultQueryHash);
		    	        			}
		    	        			Iterator it = resultQueryHash.values().iterator();
		    	        			while (it.hasNext()) {
		    	        				HashMap resultHash = (HashMap) it.next();
		    	        				HashMap<String, String> map = new HashMap<String, String>();
		        	        			map.put("ResourceID", String.valueOf(resultHash.get("RESOURCEID")));
		        	        			map.put("Name", String.valueOf(resultHash.get("DISPLAYNAME")));
		        	        			map.put("Type", String.valueOf(resultHash.get("TYPE")));
		        	        			managedObjList.add(map);
		    	        			}	    	        			
		    	        			AMLog.debug("AAMSynchRP ::: managedObjList::"+managedObjList);	    	        			
		    	        		}catch(Exception ex){
		    	        			ex.printStackTrace();
		    	        		}	    	        		    	        		
		    	        	}
		    	        	
		    	        	// Values collected after lastConfigInfo are compared with the newest
		    	        	// value at or before it, and changes are recorded the same way as in
		    	        	// the scan.
		    	        	if(!"".equals(lastConfigInfo) && !"null".equals(lastConfigInfo) && com.adventnet.appmanager.util.Constants.isConfigAttOnValChange){
		    	        		String queryConfigInfo = "SELECT RESOURCEID,ATTRIBUTEID,CONFVALUE FROM AM_CONFIGURATION_INFO WHERE COLLECTIONTIME > "+lastConfigInfo+" AND RESOURCEID > "+masStartResId +" AND RESOURCEID < "+ masEndResId;	    	        		
		    	        		ResultSet rsConfigInfo = null;
		    	        		try{
		    	        			rsConfigInfo = AMConnectionPool.executeQueryStmt(queryConfigInfo);
			    	        		while(rsConfigInfo.next()){
			    	        			String tempResID = rsConfigInfo.getString("RESOURCEID");
			    	        			String tempAttID = rsConfigInfo.getString("ATTRIBUTEID");	    	        			
			    	        			try{
			    	        				if(!com.adventnet.appmanager.util.Constants.isThresholdPresent(tempAttID, tempResID)){
			    	        					String tempConfVal = rsConfigInfo.getString("CONFVALUE");
			    	        					String  inmemConfVal = "";
			    	        					rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID = "+tempAttID+" AND RESOURCEID="+tempResID+" AND COLLECTIONTIME<="+lastConfigInfo+" ORDER BY COLLECTIONTIME desc","1"));
			                            		if (rs.next()) {
		                               				inmemConfVal = rs.getString(1);
		                               				if(!"".equals(inmemConfVal) && tempConfVal != null && !inmemConfVal.equals(tempConfVal)) {
		                               					String actionMessage =  FormatUtil.getString("am.configatt.action.message", new String[]{inmemConfVal,tempConfVal});
		            	        						configEntitiesMap.put(tempResID+"_"+tempAttID, actionMessage);            	        						
		                               				}
		                               			}
			    	        				}
			    	        			}catch(Exception expt){
			    	        				expt.printStackTrace();
			    	        			}finally{
			    	        				AMConnectionPool.closeResultSet(rs);
			    	        			}
			    	        		}
			    	        		AMLog.debug("AAMSynchRP ::: configEntitiesMap::"+configEntitiesMap);	    	        			
		    	        		}catch(Exception ex){
		    	        			ex.printStackTrace();
		    	        		}finally{
		    					AMConnectionPool.closeResultSet(rsConfigInfo);
		    				}
		    	        	}
    	        	}
                }
            }
            
            // Runs the actions for each recorded configuration change, only if admin-side action
            // triggering is enabled in global config.
            if (!configEntitiesMap.isEmpty() && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")) {
            	try{
            		Set<String> entityIds = configEntitiesMap.keySet();
            		for(String entityId:entityIds){
            			Vector attWithoutThresholds = new Vector();
            			String[] resIdAttId = entityId.split("_");
            			String resourceId = resIdAttId[0];
            			String attributeId = resIdAttId[1];
            			
            			// The threshold check is repeated so that an attribute given a threshold
            			// since recording gets no action.
            			if(!com.adventnet.appmanager.util.Constants.isThresholdPresent(attributeId, resourceId)){
            				attWithoutThresholds.add(attributeId);
                    	}
            			if(!attWithoutThresholds.isEmpty()){
                        	Set<String> attWithActions = new LinkedHashSet<>(DBUtil.getAttributesWithActions(attWithoutThresholds, Integer.parseInt(resourceId)));
                        	if(!attWithActions.isEmpty()){
                        		for(String attId : attWithActions){
                            		try{
                            			String message = configEntitiesMap.get(entityId);
                                		if(message != null){
                                			// Each attribute with an action gets executeAction
                                			// with severity 1 and the stored change message;
                                			// errors are printed per attribute.
                                			AMActionExecuter.executeAction(Integer.parseInt(resourceId), Integer.parseInt(attId), 1, message);
                                		}
                            		}catch(Exception e){
                            			e.printStackTrace();
                            		}
                            	}
                        	}
                    	}
            		}	
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
	    // Rules apply only to monitor types, so HAI entries are removed first; each remaining map
	    // is bound by its ResourceID, Name and Type keys.
	    ArrayList<HashMap<String, String>> objList = filterMonitorsAlone(managedObjList);
	    AMLog.debug("Monitor List which are to be applied for Rules :" + objList);
	    if(!objList.isEmpty()){
		ArrayList<Properties> ruleList = RuleManagerUtil.getInstance()
				.getMonitorGroupRuleList();
		// One builder collects every monitor group rule, from its CONDITION and MONITORGROUPHAID,
		// before any monitor is evaluated.
		Rule.Builder builder = new Rule.Builder();
		for (Iterator iterator = ruleList.iterator(); iterator.hasNext();) {
			Properties ruleProp = (Properties) iterator.next();
			String expression = ruleProp.getProperty("CONDITION");
			String haid = ruleProp.getProperty("MONITORGROUPHAID");
			builder.buildRules(expression, haid);
		}
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			HashMap<String, String> bindings = (HashMap<String, String>) iterator.next();
			builder.evaluate(bindings);
		}
		
		// New monitors whose type appears in serverTypes are linked to process templates through a
		// reflective call.
		for (Iterator iterator = objList.iterator(); iterator.hasNext();) {
			HashMap<String, String> mapNewlyAddedMonitors = (HashMap<String, String>)iterator.next();
			String resourceId = mapNewlyAddedMonitors.get("ResourceID");
			String resourceType = mapNewlyAddedMonitors.get("Type");
			if (com.adventnet.appmanager.util.Constants.serverTypes.indexOf(resourceType) != -1) {					
				Reflect.on("com.adventnet.appmanager.server.template.AMProcessTemplateManager").call("associateNewServerToTemplate", new Object[]{resourceType,Integer.parseInt(resourceId)});
			}
		}
	   }

	 	try {
            // Reloads run after the file has executed, so they see the new attribute and type
            // rows.
            if (isAttributesExtUpdate){
            	ReportUtil.loadAllAttributeDetails();
            }
            if(isRefreshtypesNeeded) {
            	com.adventnet.appmanager.util.Constants.updateResourcetypesAdminServer(maxtypeid, masEndResId);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
            endTime = System.currentTimeMillis();
           AMLog.logSyncDebug(new StringBuilder().append("[Synchup]Time taken to do tasks post queries execution from Probe ").
        			append(client.getHttpString()).append(" is ").append((endTime - startTime)).
        			append("msec i.e -").append(((endTime - startTime)/1000)).append(" sec").toString());
        } 
        catch (ConnectException ce) {
            // A connection failure is logged and passed on to the caller unchanged.
            ce.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[ConnectException]Error in connecting URL " + client.getHttpString());
            throw ce;
        }
        catch (CommException ce) {
            // A retry failure is wrapped once more and thrown, so the caller sees the
            // CommException.
            ce.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[CommException]Error in connecting URL " + client.getHttpString());
            throw new CommException("Error in connecting URL" + client, ce);
        }
         catch (Exception ex) {
            // Every other exception is logged and swallowed, so the caller sees a normal return
            // even if the file was not executed.
            ex.printStackTrace();
            AMLog.logSyncDebug("AAMSynchRP.postRequest():[Exception]Error in connecting URL " + client.getHttpString());
         }
        finally {
        	// The writer is closed here too, because an early exception may have skipped the close
        	// after the scan.
        	try{
        		pw.close();
        	}
        	catch (Exception e) {
        		e.printStackTrace();
			}
        	try {
        		AMLog.logSyncDebug("AAMSynchRP.postRequest(): Completed after "+(System.currentTimeMillis()-l)+" ms for MAS server "+client.getHttpString() + ". Mas file "+file.getName()
        			+ " and size "+file.length()+" bytes");
        		// The SQL file is kept after execution unless EnterpriseUtil allows deleting it.
        		if(EnterpriseUtil.canDeleteSQLFileAfterExecution()){
        			boolean fileDeleted = file.delete();
        			AMLog.logSyncDebug("AAMSynchRP.postRequest(): File deleted finally "+fileDeleted);
        		}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        	try{
        		// The HTTP connection is released even when reading the response failed.
        		if(responseFromMAS!= null){
        			responseFromMAS.releaseConnection();
        		}
        	}catch (Exception e) {
        		e.printStackTrace();
			}
        	AMConnectionPool.closeStatement(EntityRs);
        }
        // con is the argument, not the local from request(), so the parent postRequest runs only
        // if the caller supplied a connection.
        if (con != null)
        {
            super.postRequest(client, con);
        }
    }
    
    /**
     * Returns only the monitors (no monitor groups) from the given list
     * @param managedObjList resource maps with the keys ResourceID, Name and Type
     * @return the maps whose Type is a monitor type
     */
	private ArrayList<HashMap<String, String>> filterMonitorsAlone(ArrayList<HashMap<String, String>> managedObjList) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		// The list returned for a null group, minus "HAI", decides which entries count as
		// monitors; the input order is kept.
		ArrayList typeList = ReportUtil.getResourcetypeForResourceGroup(null);
		typeList.remove("HAI");
		for (Iterator<HashMap<String, String>> iterator = managedObjList.iterator(); iterator.hasNext();) {
			HashMap<String, String> map = iterator.next();
			String type = map.get("Type");
			if(typeList.contains(type)){
				list.add(map);
			}
		}
		return list;
	}
    
    /**
     * Deletes the given resources and every non-HAI descendant found through AM_PARENTCHILDMAPPER,
     * records them in AM_DeletedResourceIDs and re-runs RCA on the admin groups above them.
     * Returns 1 on success, 0 when none of the IDs is a non-HAI resource, the SQL error code on a
     * database error, and -404 on any other exception.
     */
    public static int deleteApplications(String applications[]) throws Exception
    {
        AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Delete called for resources : " + Arrays.asList(applications));
        long l = System.currentTimeMillis();

    	// The help-desk CIs are removed first; a HelpDeskException is printed and the delete goes
    	// on.
    	List<String> resIDsList = Arrays.asList(applications);

    	try {
    		APMHelpDeskUtil.deleteCIs(resIDsList);
    	}catch(HelpDeskException e1) {
    		e1.printStackTrace();
    	}

        ResultSet resultSet         =   null;
        try
        {
            if (applications != null && applications.length > 0) 
            {
            	// On a non-managed server each ID is reported as "Deleted" to the SDP asset
            	// handler, but only when SDP is configured without the REST API.
            	if(!EnterpriseUtil.isManagedServer) {
                	for (int i = 0; i < applications.length; i++) {
            			HashMap<String, String> toNotifier = new HashMap<String, String>();
            			String id = applications[i];
            			toNotifier.put("AMMObjectName", ExtProdUtil.getResName(id));
                		toNotifier.put("EventType", "Deleted");
                		if(EnterpriseUtil.isIt360MSPEdition){
                			Properties accSiteInfo = IT360IntegUtil.getCustomerSiteInfo(Integer.parseInt(id));	
                			if(accSiteInfo != null){
                				toNotifier.put("AMMObjectCustomerName",accSiteInfo.getProperty("CUSTOMERNAME"));
                				toNotifier.put("AMMObjectSiteName",accSiteInfo.getProperty("SITENAME"));	
                			}
                		}
                		
                		if(SDPIntegConfig.getInstance().isSDPConfigured() && !SDPIntegConfig.getInstance().isRestApiEnabled()){
                			try{
                	    	if(toNotifier != null && !toNotifier.isEmpty()){
                    			SDPAssetManagementHandler sdpam = new SDPAssetManagementHandler();
        	       		    	sdpam.handle(toNotifier);
                    		}
                			}catch(Exception ex){
                				ex.printStackTrace();
                			}
                    	}
                	}
            	}
                String query = null;
                Map<String,String> resIdVsTypeMap = new HashMap<String, String>();
                Map<String,String> childResIdVsType = new HashMap<String, String>(); 
                boolean firstLevel = true;
                boolean flag       = true;
                // To know the ResourceType of the resource
                // but bsgtype should not be included because we need to know what are the bsg involved in the delete
                query = new StringBuilder()
                        .append("select RESOURCEID,TYPE from AM_ManagedObject where type!='HAI' and resourceid in ")
                        .append("(").append(resIDsList.toString().substring(1, resIDsList.toString().length() - 1)).append(")")
                        .toString();
                // List.toString gives "[1, 2]", and stripping the brackets gives the clause "in
                // (1, 2)". HAI entries are left out of the starting set.
                resultSet   =   AMConnectionPool.executeQueryStmt(query);
                while (resultSet.next())
                {
                	resIdVsTypeMap.put(resultSet.getString(1), resultSet.getString(2));
                }
                AMConnectionPool.closeStatement(resultSet);
                
                // Returns 0 here after the help-desk and SDP steps have already run.
                if(resIdVsTypeMap.isEmpty())
        		{
                	return 0;
        		}
                String temp = DBUtil.getGlobalConfigValue("am.synchup.delete.childlevel.count");                
              	// Depth setting, 3 when empty or unset; a non-numeric value throws and the method
              	// returns -404.
              	int childLevelCount = (temp == null || temp.trim().equals(""))?3:Integer.parseInt(temp);
              	int levelCount = 0;
              	// The first pass reads direct children without counting; each later pass queries
              	// every child found so far and counts one level, so a depth of 3 allows up to four
              	// queries. The loop stops early only when the first pass finds no children.
              	while(flag && levelCount < childLevelCount)
        		{
              		query = 
                            new StringBuilder()
                                    .append("select CHILDID,mo.TYPE from AM_PARENTCHILDMAPPER pc join AM_ManagedObject mo on pc.CHILDID=mo.resourceid where mo.type!='HAI' and pc.PARENTID in ")
                                    .toString();
              		if(firstLevel)  {
        				query += new StringBuilder()
        				.append("(").append(resIdVsTypeMap.keySet().toString().substring(1, resIdVsTypeMap.keySet().toString().length() - 1)).append(")")
        				.toString();
        				firstLevel = false;
        			}else{
        				// childResIdVsType only grows, so each pass re-reads the children of all
        				// descendants collected so far.
        				query += new StringBuilder()
        				.append("(").append(childResIdVsType.keySet().toString().substring(1, childResIdVsType.keySet().toString().length() - 1)).append(")")
        				.toString();
        				levelCount++;
        			}
                    resultSet = AMConnectionPool.executeQueryStmt(query);
        			while (resultSet.next())
                    {
                		childResIdVsType.put(resultSet.getString(1), resultSet.getString(2));
                    }
              		AMConnectionPool.closeStatement(resultSet);
              		if(childResIdVsType.isEmpty())
        			{
              			flag = false;
        			}
        		}
        		// The starting IDs and all descendants form the set that is deleted and recorded.
        		resIdVsTypeMap.putAll(childResIdVsType);
                // To know the monitor groups created in the Admin (not customers or sites) that are parents of the resources being deleted
                String query1 = 
                new StringBuilder()
                .append("select DISTINCT(pc.PARENTID) from AM_PARENTCHILDMAPPER pc join AM_ManagedObject mo on pc.PARENTID=mo.RESOURCEID and mo.TYPE='HAI' left join CUSTOMERINFO ci on ci.CUSTOMERID=mo.RESOURCEID left join SITEINFO si on si.SITEID=mo.RESOURCEID where pc.CHILDID in ")
                .append("(").append(resIdVsTypeMap.keySet().toString().substring(1, resIdVsTypeMap.keySet().toString().length() - 1)).append(")")
                .append(" and (ci.CUSTOMERID is null and si.SITEID is null) and mo.RESOURCEID<10000000")
                .toString();
                // Parent HAI groups are read before the delete, since the parent-child rows they
                // are found through may be removed by it.
                List<String> bsgIdCreatedInAdmin = new ArrayList<String>();
                resultSet   =   AMConnectionPool.executeQueryStmt(query1);
                while (resultSet.next())
                {
                    bsgIdCreatedInAdmin.add(resultSet.getString(1));
                }
                AMConnectionPool.closeStatement(resultSet);
                
                
                
                String resIDs=resIdVsTypeMap.keySet().toString();
        		String resIDstobeDeleted=new StringBuilder().append("(").append(resIDs.substring(1, resIDs.length() - 1)).append(")").toString();
                //To remove the "(" and ")" from the resIDstobeDeleted string
                resIDstobeDeleted = resIDstobeDeleted.substring(1, resIDstobeDeleted.length() - 1);
                Vector vec = new Vector();
                vec.addAll(resIdVsTypeMap.keySet());
                // Every collected ID, starting IDs and descendants, is passed to deleteMO
                // together.
                DataCollectionControllerUtil.deleteMO(null,vec,true);
        		
        		if(!resIdVsTypeMap.isEmpty()){
        			// Builds a single multi-row insert: IDs 5 and 6 of types A and B give "insert
        			// into AM_DeletedResourceIDs  VALUES (5,'A'),(6,'B')".
        			String q = new StringBuilder().append("insert into AM_DeletedResourceIDs  VALUES ").toString();
        			boolean  firsttime = true;  
        			for(String resId:resIdVsTypeMap.keySet())
                    {
        				StringBuilder builder = new StringBuilder(q);
        				if(!firsttime)
        				{
        					builder.append(",");
        				}
                		builder.append("(").append(resId).append(",'").append(resIdVsTypeMap.get(resId)).append("')");
                		q=builder.toString();
                		firsttime = false;
                    }
        		PreparedStatement pstmt = null;
        		// The statement is closed in the finally block whether or not execute succeeds.
        		pstmt = AMConnectionPool.getConnection().prepareStatement(q);
        		try {
  		       	pstmt.execute();
        		} finally {
        			pstmt.close();
        		}
  		       	AMLog.logSyncDebug(new StringBuilder().append("AAMSynchRP : insert into AM_DeletedResourceIDs table ...").append(resIdVsTypeMap).toString());

        		}
                // Re-apply RCA for the monitor groups involved in the delete
                for(String bsg:bsgIdCreatedInAdmin)
                {
                	try {
            			// Each collected parent group gets two applyRCA calls with different
            			// arguments; a failure on one group is printed and the loop moves on.
            			new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 17, System.currentTimeMillis(), true,true,1);
            			new AMRCAnalyser().applyRCA(Integer.parseInt(bsg), 18, System.currentTimeMillis(), true,false,2);
            		}
            		catch (Exception e) {
            			e.printStackTrace(); // No I18N
            		}
                }
            }
            AMLog.logSyncDebug("AAMSynchRP : deleteApplications : Delete resources successfully completed for : " + Arrays.asList(applications)+" after "+(System.currentTimeMillis()-l)+" ms");
            return 1;
        }
        catch (BatchUpdateException bex)
        {
            // Caught before SQLException because it is a subclass and would otherwise never be
            // reached.
            bex.printStackTrace();
            int[] updateCounts = bex.getUpdateCounts();
            AMLog.logSyncDebug("AAMSynchRP : deleteApplications - error occurred while deleting : " + Arrays.asList(applications)+". Error message :"+bex.getMessage()+", Update count : "+updateCounts);
            // The driver's error code is returned instead of 1, so callers that test for 1 log a
            // failure.
            return bex.getErrorCode();
        }
        catch (SQLException se)
        {
        	AMLog.logSyncDebug("AAMSynchRP : deleteApplications - error occurred while deleting : " +  Arrays.asList(applications)+". Error message :"+se.getMessage());
        	se.printStackTrace();
            return se.getErrorCode();
        }
        catch (Exception e)
        {
        	AMLog.logSyncDebug("AAMSynchRP : deleteApplications - error occurred while deleting : " +  Arrays.asList(applications)+". Error message :"+e.getMessage());
        	e.printStackTrace();
            // Any failure that is not an SQLException returns -404.
            return -404;
        }
        finally
        {
        	// Closes whichever result set was opened last; the earlier ones are closed right after
        	// their loops.
        	AMConnectionPool.closeStatement(resultSet);
        }
    }

    /**
     * contains is exact and case sensitive, so only an update whose parsed name is exactly
     * AM_ManagedObject must have a where clause.
     */
    private List<String> getUpdateTablesListWithWhereCriteriaManadatory() {
    	List<String> toReturn = new ArrayList<String>();
    	toReturn.add("AM_ManagedObject");
    	return toReturn;
    }
    
    /**
     * Matching is exact and case sensitive on the name parsed from "delete from <name> where";
     * names that appear twice do not change the result.
     */
    private ArrayList getDeleteTableList(){
    	 ArrayList list = new ArrayList();
    	 list.add("AM_GMapCountryResourceRel");
         list.add("AM_GMapCountryCoord");
         list.add("AM_UnManagedNodes");
         list.add("AM_PARENTCHILDMAPPER");
         
         list.add("Alert");
         list.add("Event");
         list.add("AM_AssociatedExtDevices");
         list.add("ExternalDeviceDetails");
         list.add("ExternalDeviceInterfaceDetails");
         list.add("AM_RCAMAPPER");
         list.add("AM_ManagedResourceType");
         list.add("AM_ArchiverCAMConfig");
         list.add("AM_INTEGRATEDPRODUCTS");
         list.add("AM_Script_Resource_Attributes_Mapper");
         list.add("AM_MONITOR_TYPES");
         list.add("AM_ManagedResourceType");
     	
     	 list.add("AM_ATTRIBUTES");
     	 list.add("AM_ArchiverConfig");
     	 list.add("AM_ATTRIBUTES_EXT");
         list.add("AM_HEALTH_ALERTDATA");
         list.add("AM_MO_DowntimeData");
         list.add("AM_ATTRIBUTESDEPENDENCY");

         list.add("AM_EUM_PARENTCHILD_MAPPING");
         list.add("AM_RESOURCE_AGENT_MAPPING");
         list.add("AM_MYFIELDS_LABELDATA");
         list.add("AM_MYFIELDS_ENTITYDATA");
         list.add("AM_MYFIELDS_SYSTEMDATA");
         list.add("AM_MYFIELDS_USERDATA");
         list.add("AM_RBMAGENTDATA");
         list.add("AM_RBMAGENTSCHEDULE");
         list.add("AM_RESOURCE_AGENT_MAPPING");
         list.add("AM_EUMAGENT_DOWNTIMEDATA");
         list.add("AM_EUM_PARENTCHILD_MAPPING");
         
         list.add("AM_PROBE_MODULES");
         list.add("AM_ATTRIBUTETHRESHOLDMAPPER");
         list.add("AM_MG_DEPENDENTGROUPS");
         list.add("ANNOTATION");
         list.add("AM_AssociatedExternalMonitors");
         list.add("AM_RESYNCH_REPORTS_TABLES");
         list.add("AM_ATTRIBUTEACTIONMAPPER");
         list.add("NetflowRouters");
         list.add("NetflowInterfaces");
         
         list.add("AM_MX4J_EXT_INFO");        
         list.add("DIAGNOSTICSEVENT");
         list.add("DIAGNOSTICSALERT");
         list.add("DIAGNOSTICSANNOTATION");
         
         list.add("CollectData");
         
         list.add("HostDetails");
         list.add("ManagedObject");        
         list.add("TopoObject"); 
         list.add("Node");
         list.add("DISCOVERYTOCREDENTIALMAPPING");
         list.add("DISCOVERYSCANDETAILS");
         list.add("DISCOVERYINFO");
         list.add("DISCOVEREDDEVICESINFO");
         list.add("ADMDISCOVERYINFO");
         list.add("AM_RETRIES_CONFIG");
         list.add("AM_OAUTHTORESOURCEMAPPING");
         return list;
    }
    
    
    /**
     * Replaces every non-overlapping match from left to right: "(7,7070,1),(7,7070,2)" with
     * "(3,7070," gives "(3,7070,1),(3,7070,2)". find must not be empty, as an empty match never
     * shortens str and the loop does not end.
     */
    public static String findAndReplaceAll(String str, String find, String replace) {
		StringBuffer des = new StringBuffer("");
		while (str.indexOf(find) != -1) {
			des.append(str.substring(0, str.indexOf(find)));
			des.append(replace);
			str = str.substring(str.indexOf(find) + find.length());
		}
		des.append(str);
		return des.toString();
	}

    /**
     * Replace particular index value of a comman separated value 
     * @param str: String ex:values (4,'OS',1);
     * @param replace: String value to be replaced
     * @param index: Index of the string to be replaced
     * @return a replaced string.
     */
    public static String replaceAtIndex(String str,String replace, int index){
    	StringBuffer des = new StringBuffer("");
    	 // Uses the first "(" and the last ")", so text after the last ")" is dropped and always
    	 // replaced with ");".
    	 int startIndex = str.indexOf("("); 
    	 int endIndex = str.lastIndexOf(")");
    	 des.append(str.substring(0,startIndex+1));
    	 String valuesStr = str.substring(startIndex+1, endIndex);
    	 String delims = ",";
    	 String[] tokens = valuesStr.split(delims);
    	 // index is zero based; an index past the last value throws
    	 // ArrayIndexOutOfBoundsException.
    	 tokens[index] = replace;
    	 // Arrays.toString joins with ", ", so "values (4,'OS',1);" with index 1 set to 'X' gives
    	 // "values (4, 'X', 1);".
    	 valuesStr = Arrays.toString(tokens);
    	 valuesStr = valuesStr.substring(1, valuesStr.length()-1);
    	 des.append(valuesStr);
    	 des.append(");");
		return des.toString();
    }
    
    /**
     * Combines the fixed table names with the archive table names in AM_ATTRIBUTES_EXT and one
     * AM_<TYPEID>_MinMaxAvgData name for each monitor type; if either query fails, it is printed
     * and the other names are still returned.
     */
    private ArrayList getTableList(){
    	ArrayList list = new ArrayList();
    	 list.add("AM_MAS_SERVER");
         list.add("AM_ManagedObject");
         list.add("AM_HOLISTICAPPLICATION");
         list.add("ManagedObject");
         list.add("IpAddress");
         list.add("InetService");
         list.add("SnmpNode");
         list.add("SnmpInterface");
         list.add("TopoObject"); 
         list.add("CollectData");
         list.add("Network");
         list.add("AM_GMapCountryResourceRel");
         list.add("AM_PARENTCHILDMAPPER (PARENTID,CHILDID)");
         list.add("AM_PARENTCHILDMAPPER");
         list.add("AM_RCAMAPPER");
         list.add("AM_ManagedObjectData");      
         list.add("AM_MO_DowntimeData");
         list.add("AM_ManagedObjectHistoryData");
         list.add("AM_EventHistoryData");
         
         list.add("Event");
         list.add("Alert");
         list.add("AM_CAM_DC_ATTRIBUTES");
         list.add("AM_ATTRIBUTES");
         list.add("AM_CAM_DC_GROUPS");
         list.add("AM_CAM_SCREEN");
         list.add("AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
         list.add("AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
         list.add("AM_CAM_TABLE_COLUMN_MAPPER");
         list.add("AM_ArchiverCAMConfig");
         
         list.add("AM_MinMaxAvgData");
         list.add("Node");

         list.add("AM_RCARULESMAPPER");
         list.add("AM_ATTRIBUTEACTIONMAPPER");
         list.add("AM_UnManagedNodes");
         list.add("AM_HOST_PROCESS_INFO");
         
         list.add("AM_MONITOR_TYPES");
         list.add("AM_AssociatedExtDevices");
         list.add("AM_ManagedResourceType");
         list.add("AM_INTEGRATEDPRODUCTS");
         
         list.add("AM_Script_Resource_Attributes_Mapper");
         
         list.add("AM_ArchiverConfig");
         list.add("AM_ATTRIBUTES_EXT");
         list.add("AM_HEALTH_ALERTDATA");
         list.add("test");
         list.add("AM_PROBE_MODULES"); 
         list.add("AM_USERRESOURCESTABLE");
         list.add("AM_HOLISTICAPPLICATION_OWNERS");
    	              
         try {
            String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT";
            ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
            while(rs.next()){
            list.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
            rs.close();
        }catch(Exception e){
        e.printStackTrace();
        }
        
         try {
            String sql = "select TYPEID from AM_MONITOR_TYPES";
            ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
            while(rs.next())
            {
                    String typeId = rs.getString("TYPEID");
            // Type ID 5 gives the table name AM_5_MinMaxAvgData.
            String tableName = "AM_"+typeId+"_MinMaxAvgData";
            list.add(tableName);
            }
            rs.close();
        }catch(Exception e){
        e.printStackTrace();
        }
        
        list.add("ReportsArchivedTable");
        return list;
    }
    
    /**
     * Reads the MinMaxAvgData table names from the catalog of the database in use and returns them
     * lower-cased and joined with commas, followed by the two Amazon detail tables.
     */
    private String getArchivingTables(){
    	String tablelist = "";
    	 ResultSet tableRes = null;
        try{    	        
	        String sql = " " ;
	        // PostgreSQL and the default branch read information_schema, while MSSQL reads
	        // sysobjects; the default branch limits the search to the database name from
	        // AMAutomaticPortChanger.
	        if(DBQueryUtil.isPgsql()){
	        	sql = "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' and table_name ilike '%MinMaxAvgData'"; // NO i18n
	        }
	        else if(DBQueryUtil.isMssql()){
	        	sql = "select * from sysobjects where type='u' and name like '%MinMaxAvgData'";
	        }
	        else {
	        	sql = "SELECT table_name FROM information_schema.tables WHERE table_schema = '"+AMAutomaticPortChanger.getDatabaseName()+"' and lower(table_name) like '%minmaxavgdata'";
	        }
	        tableRes     = AMConnectionPool.executeQueryStmt(sql);    
	        while (tableRes.next()) {
			// Each later name is put in front, so tables a then b give "b,a".
			if(tablelist.length() == 0){
				tablelist = tableRes.getString(1).toLowerCase().trim();
			}else{
				tablelist = tableRes.getString(1).toLowerCase()+","+tablelist.trim();
			}
	        }		
		// Added inside the try, so on a query failure the method returns an empty string without
		// the two Amazon names.
		tablelist = tablelist + "," + "AM_Amazon_InstanceDetails".toLowerCase() + "," + "AM_Amazon_RDSInstanceDetails".toLowerCase();
    	}	catch(Exception exc) {
	        	exc.printStackTrace();
    	} finally {
    		try {
    			if ( tableRes != null ) {
                    tableRes.close();
                }
    		} catch ( Exception exc ){
                        exc.printStackTrace(); 
    		}
    	}
    	return tablelist;
    }


}
