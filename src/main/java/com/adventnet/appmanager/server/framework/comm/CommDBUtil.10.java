package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommDBUtil
{
	public static String admindbtype = System.getProperty("am.dbserver.type");
	public static boolean isProcessCmdFailed = false;
	
public static boolean execQueries(String fileName, Properties additionalCriteria, String dbType) throws Exception
	{
		String mysqlCmd="";
		String adminHost="localhost";
		String adminUser="root";
		String adminPassword="-p<db-password>";
		String adminDatabase="AMDB";
		String[] psqlCmd=null;
		boolean sendStatusToManagedServer = false;
		if(dbType == null)
		{
			dbType = admindbtype;
		}
		if(dbType.equalsIgnoreCase("mssql"))
		{
			// MSSQL: read the file and run its queries in batches of up to 50 through JDBC
			long l=System.currentTimeMillis();
			BufferedReader bf=new BufferedReader(new FileReader(fileName));
			String query=bf.readLine();
			while(true)//File loop
			{
				ArrayList queries=new ArrayList();
				int i=0;
				while(true)//Batch loop
				{
					if(i>=50||query==null)
					{
						break;
					}
					if(query!=null && !query.trim().startsWith("status=") && !query.trim().startsWith("--status=")){
				// Skip update queries on am_managedobject that have no where criteria
					if(query.trim().toLowerCase().startsWith("update am_managedobject") && query.trim().toLowerCase().indexOf("where")<0)
					{
						Thread.dumpStack();
						AMLog.logSyncDebug("CommDBUtil.execQueries(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :"+query);
					}
					else{queries.add(query);}
					}
					query=bf.readLine();
					i++;
				}
				AMBatchStmtExecutor.executeBatch(queries);
				if(query==null){
					break;
				}
			}
			bf.close();
			sendStatusToManagedServer = true;
			AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Data from SQL file : "+fileName+" processed after "+(System.currentTimeMillis()-l) +" ms");	
		}
		else
		{
			// Other databases: spawn the database command line client to load the file
			if(AMAutomaticPortChanger.getHostName() != null)
			{
				adminHost = AMAutomaticPortChanger.getHostName();
			}

			if(AMAutomaticPortChanger.getUserName() != null)
			{
				adminUser = AMAutomaticPortChanger.getUserName();
			}

			if(AMAutomaticPortChanger.getPassword() != null)
			{
				if(DBQueryUtil.isPgsql())
				{
					adminPassword = AMAutomaticPortChanger.getPassword();
				}
				else
				{	
					adminPassword = "-p"+AMAutomaticPortChanger.getPassword();				
				}
			}
			else
			{
				adminPassword = "";
			}

			if(AMAutomaticPortChanger.getDatabaseName() != null)
			{
				adminDatabase = AMAutomaticPortChanger.getDatabaseName();
			}

			String mysqlPort=AMAutomaticPortChanger.getDBPort();
			boolean isAPMPlugin = false;
			String opmPgsql	= "";	
			String path = System.getProperty("webnms.rootdir");
			if (PluginUtil.isPlugin()) {
				isAPMPlugin = true;
			}

			if (AMAutomaticPortChanger.isWindows())
			{
				if (DBQueryUtil.isPgsql()) {
					if (isAPMPlugin) {
						adminHost = "127.0.0.1";
						path = "\"" + path + File.separator + ".." + File.separator + ".." + File.separator + "pgsql";
						opmPgsql = path.replace("/", "\\");
						mysqlCmd = "cmd /C " + opmPgsql + "\\bin\\psql\"" + " -h " + adminHost + " -U " + adminUser + " -p " + mysqlPort + " -d " + adminDatabase + " < " + "\""+fileName+"\"";
					} else {
						mysqlCmd = "cmd /C bin\\insertbulkqueries.bat "+adminHost+" "+adminUser+" "+adminPassword+" "+mysqlPort+" "+adminDatabase+" \""+fileName+"\"";
					}
				}
				else {
					if (isAPMPlugin) {
						path = "\"" + path + File.separator + ".." + File.separator + ".." + File.separator + "mysql";
						opmPgsql = path.replace("/", "\\");
						adminPassword = "";
						mysqlCmd = "cmd /C  " + opmPgsql + "\\bin\\mysql\"" + " -h " + adminHost + " -P " + mysqlPort + " -u " + adminUser + " " + adminPassword + " " + adminDatabase + " < " + "\""+ fileName  + "\"" + " --default-character-set=utf8 --force";
					} else {
						mysqlCmd = "cmd /C bin\\insertbulkqueries.bat "+adminHost+" "+mysqlPort+" "+adminUser+" "+adminPassword+" "+adminDatabase+" \""+fileName+"\"";
					}
				}
			}
			else
			{
				if(DBQueryUtil.isPgsql())
				{
					if (isAPMPlugin) {
						adminHost = "127.0.0.1";
						opmPgsql = path + File.separator + ".." + File.separator + ".." + File.separator + "pgsql";
						mysqlCmd = opmPgsql + "/bin/psql" + " -h " + adminHost + " -U " + adminUser + " -p " + mysqlPort + " -d " + adminDatabase + " -f " + fileName;
						psqlCmd = new String[] {opmPgsql + "/bin/psql",  "-h",  adminHost,  "-U",  adminUser,  "-p",  mysqlPort,  "-d",  adminDatabase,  "-f",  fileName};
					} else {
						mysqlCmd="sh bin/insertbulkqueries.sh "+adminHost+" "+adminUser+" "+adminPassword+" "+mysqlPort+" "+adminDatabase+" " + fileName;
					}
				}
				else
				{
					if (isAPMPlugin) {
						opmPgsql = path + File.separator + ".." + File.separator + ".." + File.separator + "mysql";
						mysqlCmd= opmPgsql + "/bin/mysql" + " --socket=" + opmPgsql + "/mysql.sock" + " -h " + adminHost + " -P " + mysqlPort + " -u " + adminUser + " " + adminPassword + " " + adminDatabase + " < " + "\""+ fileName + "\"" + " --default-character-set=utf8 --force";
					} else {
						mysqlCmd="sh bin/insertbulkqueries.sh "+adminHost+" "+mysqlPort+" "+adminUser+" "+adminPassword+" "+adminDatabase+" " + fileName;
					}
				}
			}
			// The command line may hold the database password, so it is masked before logging
			String maskedCmd = adminPassword.length() > 0 ? mysqlCmd.replace(adminPassword, "******") : mysqlCmd;
			AMLog.logSyncInfo("CommDBUtil.execQueries(): mysqlCmd is " + maskedCmd +" \n Condnd:::"+(psqlCmd != null && psqlCmd.length > 0)+" isProcessCmdFailed : "+isProcessCmdFailed);
			Process process = null;
			if (AMAutomaticPortChanger.isWindows() && !isProcessCmdFailed) {
				process = Runtime.getRuntime().exec(new String[] {"cmd", "/C", mysqlCmd});
			} else {
				if (psqlCmd != null && psqlCmd.length > 0) {
					process = Runtime.getRuntime().exec(psqlCmd);
				} else {
					process = Runtime.getRuntime().exec(mysqlCmd);
				}
			}
			int noOfWaits = 20;
			int sleepTime = 1000;
			Thread.sleep(sleepTime);
			int exitVal = -11;
			boolean success = false;
			InputStream is = null;
			InputStream es = null;
			try {
				AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Waiting for the process to terminate ... Executing SQL file : "+fileName);
		
				is = process.getInputStream();
				es = process.getErrorStream();
				ReaderThread inpThread = new ReaderThread(is, fileName);
				ReaderThread errThread = new ReaderThread(es, fileName);
				inpThread.start();
				errThread.start();
				process.waitFor();
				AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Process terminated. Exit Value is "+process.exitValue());
				// Give the error stream reader one more wait if it has not finished yet
				while(!errThread.isStreamReadFullyWithoutErrors()){
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
					}
					if(!errThread.isStreamReadFullyWithoutErrors()){
						break;
					}
				}
				if(!errThread.isEventAndAlertSynchFailed()){
					sendStatusToManagedServer = true;
				}
				if (errThread.isCMDFailed && process.exitValue() != 0)
				{
					isProcessCmdFailed = true;
					AMLog.logSyncDebug("Enterprise Admin: isProcessCmdFailed :"+isProcessCmdFailed +" || File Name "+fileName+" process.exitValue() "+process.exitValue());
				}
			}
			catch (Exception exc) {
				AMLog.logSyncDebug("CommDBUtil.execQueries():Enterprise : Could not execute the command : "+maskedCmd + ". Error : "+exc.getMessage());
				exc.printStackTrace();
			}
		}
		if(additionalCriteria==null)
		{
			return true;
		}
		AMLog.logSyncDebug("CommDBUtil.execQueries():additionalCriteria: "+additionalCriteria);
		if(additionalCriteria != null)
		{
			boolean updateEventCacheInQuickSynch = Boolean.valueOf(additionalCriteria.getProperty("updateEventCacheInQuickSynch")).booleanValue();
			if(updateEventCacheInQuickSynch)
			{
				updateEventCache(additionalCriteria);
			}

			boolean updateUnManagedNodes = Boolean.valueOf(additionalCriteria.getProperty("updateUnManagedNodes")).booleanValue();
			if(updateUnManagedNodes)
			{
				DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes());
			}
		}
		boolean pushStatus=Boolean.valueOf(additionalCriteria.getProperty("pushStatus")).booleanValue();
		boolean quickSynch=Boolean.valueOf(additionalCriteria.getProperty("quickSynch")).booleanValue();
		boolean fetchNow=Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
		boolean isPushModelEnabledInMAS=Boolean.valueOf(additionalCriteria.getProperty("isPushModelEnabledInMAS")).booleanValue();
		AMLog.logSyncDebug("CommDBUtil.execQueries():pushStatus="+pushStatus+"\tquickSynch="+quickSynch+"\tisPushModelEnabledInMAS="+isPushModelEnabledInMAS+"    "+additionalCriteria.getProperty("mas_url")+"\tsendStatusToManagedServer:"+sendStatusToManagedServer);
		if(sendStatusToManagedServer && pushStatus==false && quickSynch==true && isPushModelEnabledInMAS==true){

			ResultSet rs = null;
			int latestEventID = -1;
			String masStartID = additionalCriteria.getProperty("masStartResId");
			String masEndID = additionalCriteria.getProperty("masEndResId");

			try {			
				String latestEventQuery = "SELECT MAX(ID) FROM Event WHERE ID > " + numericValue(masStartID) + " AND ID < " + numericValue(masEndID);
				
				rs = AMConnectionPool.executeQueryStmt(latestEventQuery);
				if(rs.next()) {
					
					latestEventID = rs.getInt(1);
				}
				
			} 
			catch (Exception e) {
				
				e.printStackTrace();
			} 
			finally {
				
				AMConnectionPool.closeStatement(rs);
			}
			try
			{
				String httpString = additionalCriteria.getProperty("mas_url");
				String servletUrl = httpString+"/servlet/SyncEventServlet?"+"info="+latestEventID;
				HTTPResponse responseFromMAS=null;
				Properties props = new Properties();
				props.setProperty("operation", "setPushModelStatus");
				props.setProperty("status", "true");
				props.setProperty("EventID", latestEventID+"");

				responseFromMAS = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl, "Post", props, null,0);
				int respCode = responseFromMAS.getStatusCode();
				
				if(respCode == 200)
					AMLog.logSyncDebug("CommDBUtil.execQueries():Push Model enabled successfully............");			
			}
			catch(Exception e){
				AMLog.logSyncErr("Exception in enabling push notification",e);
			}
		}
		return true;
	}

	public static void updateEventCache(Properties additionalCriteria){
		StringBuffer alertQuery = new StringBuffer();
		StringBuffer entityQuery = new StringBuffer();

				String masStartResId = numericValue(additionalCriteria.getProperty("masStartResId"));
				String masEndResId = numericValue(additionalCriteria.getProperty("masEndResId"));
				boolean fetchNow=Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
				alertQuery.append("SELECT ID, GROUPNAME, CREATETIME, SOURCE AS RESOURCE,MMESSAGE AS MESSAGE,SEVERITY,PREVIOUSSEVERITY,CATEGORY,ENTITY,MODTIME AS TIME FROM Alert WHERE SOURCE BETWEEN '");
				alertQuery.append(masStartResId).append("' AND '").append(masEndResId).append("'");

				entityQuery.append("SELECT DISTINCT Entity FROM Event WHERE SOURCE BETWEEN '").append(masStartResId).append("' AND '").append(masEndResId).append("'");

				if(!fetchNow){
						String alertModTime = numericValue(additionalCriteria.getProperty("alertModTime"));
						String eventIDFromAdmin = numericValue(additionalCriteria.getProperty("eventID"));
						if(eventIDFromAdmin!=null){
		        					ResultSet rs = null;
				StringBuilder entitybuffer = new StringBuilder("");
 		      	try
 		      	{
						String alertentitysql = "SELECT DISTINCT ENTITY FROM Event where ID > "+eventIDFromAdmin + " AND SOURCE > " + masStartResId + " AND SOURCE <= "+masEndResId
								+ " AND CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
 		       
	               		 		rs = AMConnectionPool.executeQueryStmt(alertentitysql);
								 while (rs.next()) 
								 {
									if(entitybuffer.length() == 0)
		           					{
		           							entitybuffer.append("'").append(rs.getString(1)).append("'");
		           					}
		           					else
		           					{
		           							entitybuffer.append(",").append("'").append(rs.getString(1)).append("'");
		           					}
		           				}
		           				AMLog.logSyncDebug("Alert Mod Time::::"+new Date(Long.parseLong(alertModTime))+"    additionalCriteria::::"+additionalCriteria);
  		       	 	} catch (Exception ex)
  		       	 	{
  		       			ex.printStackTrace();
    	   			}finally {
            				AMConnectionPool.closeStatement(rs);
        			}
        			if (entitybuffer.length() > 0) 
        			{
						if (DBQueryUtil.isMysql()) {
		            			alertQuery.append(" AND (MODTIME > '").append(alertModTime).append("'").append(" OR ENTITY IN (").append(entitybuffer)
		            					.append(")) and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')");
						} else {
		            			alertQuery.append(" AND (MODTIME > '").append(alertModTime).append("'").append(" OR ENTITY IN (")
		            					.append("SELECT DISTINCT ENTITY FROM Event where ID > "+eventIDFromAdmin + " AND SOURCE > " + masStartResId + " AND SOURCE <= "+masEndResId
		            							+ " AND CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')")
		            					.append(")) and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')");
						}
             			} else {
 		       			alertQuery.append(" AND MODTIME > '").append(alertModTime).append("'");
        			}

						entityQuery.append(" AND ID > ").append(eventIDFromAdmin);
				}
		}
		AMCacheHandler cacheEvents = new AMCacheHandler();
		try
		{
			cacheEvents.refreshAlarmCacheInAdminServer(alertQuery.toString());			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		

		try 
		{
			cacheEvents.refreshEntityList(entityQuery.toString());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private static String numericValue(String value)
	{
		if(value == null)
		{
			return null;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

	private static void execute(ArrayList queries)
	{
		Connection con = null;
		Statement ps = null;
		try
		{
			con=AMConnectionPool.getConnection();
			ps=con.createStatement();
			for(int i=0;i<queries.size();i++)
			{
				ps.addBatch((String)queries.get(i));
			}
			ps.executeBatch();
		}
		catch(BatchUpdateException ex)
		{
			AMLog.logSyncErr("Exception while executing queries",ex);
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			AMLog.logSyncErr("Exception while execute",ex);
		}
		finally
		{
			if(ps!=null)
			{
				try
				{
					ps.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}


	public static HashMap getHostandURI(String url){

		HashMap<String, String> map = new HashMap<String, String>();

		try{

			Pattern pat = Pattern.compile("([https|http]+\\:\\/\\/+[^\\/]*)(.*)" );		

			Matcher match = pat.matcher(url);

			if(match.matches()){

				map.put("hostport", match.group(1));

				map.put("uri", match.group(2));
			}
		}
		catch(Exception ex){ex.printStackTrace();	}

		return map;
	}
	
	/**
	 * Deletes the given applications and their related records from the administrator server.
	 * @param applications
	 * @return 1 on success, the SQL error code or -404 on failure
	 * @throws Exception
	 */
	public static int deleteApplications(String[] applications) throws Exception{
		
		Connection con = null;
		Statement ps = null;
		
		try
		{
			con = AMConnectionPool.getConnection();
			ps = con.createStatement();
			
			for(int i=0;applications != null && i<applications.length;i++){

				ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID ="+applications[i]);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID="+applications[i]);
				ps.addBatch("delete from AM_ManagedObject where RESOURCEID="+applications[i]);
				ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID="+applications[i]);
				ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="+applications[i]);
				ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+applications[i]);
				ps.addBatch("delete from Alert where  SOURCE="+applications[i]);
            		ps.addBatch("delete from Event where SOURCE="+applications[i]);
				
				ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID="+applications[i]);
				if(com.adventnet.appmanager.util.Constants.isIt360)
				{
					ps.addBatch("delete from AM_ManagedObjectData where RESID="+applications[i]);
				}
				ps.addBatch("delete from AM_MO_DowntimeData where RESID="+applications[i]);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID="+applications[i]);

				ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
				if(list != null)
				{
					for(String tableName : list)
					{
						ps.addBatch("delete from "+tableName+" where RESID="+applications[i]);
					}
				}
				FaultUtil.deleteEventFromCache(applications[i]);
			}
			ps.executeBatch();
		}
		catch(SQLException se)
		{
			AMLog.logSyncErr("Exception while delete application",se);
			return se.getErrorCode();
		}
		catch(Exception e)
		{
			AMLog.logSyncErr("Exception while delete application",e);
			return -404;
		}
		finally
		{
			try
			{
				if(ps != null)
				{
					ps.close();
					ps = null;
				}
	
			}
			catch(Exception ee)
			{
				AMLog.logSyncErr("Deletion failed due to below exception",ee);
			}
		}
		
		return 1;
	}
	public static int getTotalMonitorCountInAdminServer()throws Exception{
		int total =-1;
		FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
		String usrtype=free.getUserType();
		
		if(usrtype.equals("R")){
		String query="select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERSTATUS=1";
		ResultSet rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next())
					total = rs.getInt("TOTALMONITORS");
				AMConnectionPool.closeStatement(rs);
		}
		
		return total;
	}
	private static ArrayList getTableList(String tablenames){
		ArrayList tableList = new ArrayList();
			try {
				StringTokenizer tableTokenizer = new StringTokenizer(tablenames,",");
				while (tableTokenizer.hasMoreTokens()) {
					tableList.add(tableTokenizer.nextToken());
				}
			} catch (Exception exc) {
				exc.printStackTrace();
		}
		return tableList;
	} 
}
