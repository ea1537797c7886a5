/*
 * Applies a fixed sequence of one-off database and keystore migrations when fixIssues is called:
 * schema changes that branch on isMssql, isPgsql or isMysql, inserts of attribute, threshold and
 * data-collection rows, rewrites of stored credential JSON and password columns, and the move of a
 * keystore file under user.dir/Cert. Many steps first check a global-config or server-config key
 * and write it after their work, so a later call skips them. Others decide from the current schema
 * or table contents, such as whether a column, attribute or row already exists. Most steps catch
 * and log their own exceptions, so one failing migration does not stop the ones after it. Shared
 * static state touched here includes RuleAnalyser.dependentGrpValue, the threshold caches in
 * AMCacheHandler and the keystore password held by AMSecurityUtil.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.certificate.APMKeystore;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AMServicePackFixes14 {

	/**
	 * Runs every migration step in this order on each call; none of the steps returns a value, so
	 * success or failure is seen only through the logged stack traces and the config keys each
	 * step writes.
	 */
	public void fixIssues() {
		alterAMSDeskTableForSDPOD();
		addColumnSuppressAlert();
		checkDependencyAlert();
		updateMSSQLAttrs();
		addResponseTimeAttrforNginx();
		fixingAM_URLCols(); // CLIENTCERTPASSWORD
		updateSNMPV3CredentialLists();
		updateRESTAPIMethod();
		deleteStrayEntries();
		changeWidgetDisplayNameType();
		addColumnsForAdativeThreshold();
		addMaximumLimit_EUMAgent();
		alterInProdAdCountryType();
		insertKeyToRemoveAwsLoadBalancers();
		updateAmazonServicesWithELBService();
		// This call has no try block around it here, so a runtime exception thrown from it would
		// leave fixIssues and skip the steps listed after it.
		Constants.addBlackListedCommands();
		encryptHostInfoPasswordColumns();
		updateMonitorDataCollectionForDBCCCHECKDBComponents();
		enableWidgetForMSSQLAttrs();
		addDbAvailabilityCheck();
		renameAndUpdateOracleKeyStore();
	}

	/**
	 * No config key guards this step, so it runs on every call of fixIssues; the UPDATE touches
	 * only rows whose BEHAVIOURAL_TYPE is still NULL, so repeating it changes nothing once those
	 * rows are set to 1.
	 */
	private void addColumnsForAdativeThreshold() {
		try {
			DBUtil.addColumn("AM_THRESHOLDCONFIG", "BEHAVIOURAL_TYPE", "SMALLINT",null, "NOT NULL DEFAULT '1'", true);
			if(DBQueryUtil.isMssql()){
				String query = "UPDATE AM_THRESHOLDCONFIG SET BEHAVIOURAL_TYPE = '1' WHERE BEHAVIOURAL_TYPE IS NULL";
				AMConnectionPool.executeUpdateStmt(query);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
  	/**
  	 * Widens the widget display name and page name columns to character types that can hold
  	 * non-ASCII text, keeping their lengths of 255 and 100. The
  	 * WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT key is checked first and written only after both ALTER
  	 * statements return, so a failing ALTER leaves the key unset and the step is attempted again
  	 * on the next call.
  	 */
  	public void changeWidgetDisplayNameType()
    {
      if(!DBUtil.getGlobalConfigValueasBoolean("WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT")){
        try{
            String updateWidgetTable = "";
            String updateMyPageTable = "";
            // The isMssql branch switches to NVARCHAR, while the isMysql branch keeps VARCHAR and
            // sets a utf8 character set and collation on the column itself.
            if(DBQueryUtil.isMssql()){
                updateWidgetTable = "ALTER TABLE AM_MYPAGE_WIDGETS ALTER COLUMN DISPLAYNAME NVARCHAR(255)";
                updateMyPageTable = "ALTER TABLE AM_MYPAGES ALTER COLUMN PAGENAME NVARCHAR(100)";
            } else if(DBQueryUtil.isMysql()){
                updateWidgetTable = "ALTER TABLE AM_MYPAGE_WIDGETS MODIFY DISPLAYNAME VARCHAR (255) CHARACTER SET utf8 COLLATE utf8_unicode_ci;";
                updateMyPageTable = "ALTER TABLE AM_MYPAGES MODIFY PAGENAME VARCHAR (100) CHARACTER SET utf8 COLLATE utf8_unicode_ci;";
            }
            AMConnectionPool.executeUpdateStmt(updateWidgetTable);
            AMConnectionPool.executeUpdateStmt(updateMyPageTable);
            DBUtil.insertIntoGlobalConfig("WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT", "true");
        }catch (Exception e) {
            e.printStackTrace();
        }
      }
    }
	
	  /**
	   * Creates three pattern-match threshold profiles for three group-replication attributes,
	   * registers them as predefined for resource type MYSQL-DB-server and attaches them to every
	   * existing resource of that type, updating the in-memory caches as it goes. The
	   * MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED key makes it run once; this method is not
	   * called from fixIssues.
	   */
	  public void predefinedDefaultThresholdsForMySQLGroupReplAttrs()
		{
		  java.sql.ResultSet rs = null;
		  try
		  {
			if(!DBUtil.getGlobalConfigValueasBoolean("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED"))
			{
	  		  // The three ids are filled from the current maximum AM_THRESHOLDCONFIG ID, one after
	  		  // another: with a maximum of 500 the server state profile gets 501, the connection
	  		  // service state profile 502 and the applier status profile 503.
	  		  int oneHourStatsThresholdId = -1;
			  int oneDayStatsThresholdId = -1;
			  int oneMonthStatsThresholdId = -1;
			  String ATTR_MySql_Replication_Group_Members_Server_State = "3165";
			  String ATTR_MySql_Replication_Group_Members_ConnectionServiceState = "3166";
			  String ATTR_MySql_Replication_Group_Members_ReplApplierStatus = "3170";
			  String mysqlServerState = "MySql Replication Server State";
			  String mysqlGroupReplConnServiceState = "MySql Replication Connection Service State";
			  String mysqlGroupReplApplierState = "MySql Replication Applier Status";
			  String resType = "MYSQL-DB-server";
			  // On an admin server nothing is inserted, but the key below is still written, so the
			  // inserts are never attempted later on that server.
			  if(!EnterpriseUtil.isAdminServer())
			  {
				// getSingleDataFromDB returns the maximum as text, which parseInt turns into the
				// base id; a NULL or non-numeric result throws and is caught below, leaving the
				// key unset.
				oneHourStatsThresholdId = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG"));
			  	oneDayStatsThresholdId = oneHourStatsThresholdId+1;
		        // These strings go into the three THRESHOLDCONDITION columns, while each numeric
		        // THRESHOLDVALUE column gets -1; the state strings to compare against are stored
		        // separately in AM_PATTERNMATCHERCONFIG under the same ID.
		        String mysqlServerStateCriticalThresholdValue="QL";
		        String mysqlServerStateWarningThresholdValue="QL";
		        String mysqlServerStateInfoThresholdValue="QL";
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+oneDayStatsThresholdId+",'"+mysqlServerState+"',3,'Preconfig Threshold for Group Replication server state', '"+mysqlServerStateCriticalThresholdValue+"', -1, 'Server State of Group Replication Member is critical.', '"+mysqlServerStateWarningThresholdValue+"', -1,'Server State of Group Replication Member is in warning state.','"+mysqlServerStateInfoThresholdValue+"',-1,'Server State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)");
				// The new profile is pushed into AMCacheHandler right after its row is inserted,
				// so the cache holds it without a reload from the database.
				AMCacheHandler.setThresholdProfileinCache(oneDayStatsThresholdId);
	
				// The pattern row shares its ID with the AM_THRESHOLDCONFIG row; each severity
				// holds a comma-separated list, so for example a state of ERROR or UNREACHABLE
				// matches the critical list.
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+oneDayStatsThresholdId+",'UNREACHABLE,ERROR','RECOVERING,OFFLINE','ONLINE')");
				
				// Links the attribute id to the new profile id for the resource type string,
				// separately from the per-resource mapping made further down.
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+ATTR_MySql_Replication_Group_Members_Server_State +","+oneDayStatsThresholdId+",'"+resType+"')");
	
				oneMonthStatsThresholdId = oneDayStatsThresholdId+1;
				
		        String mysqlGroupReplConnServiceStateCriticalThresholdValue="OFF";
		        String mysqlGroupReplConnServiceStateWarningThresholdValue="CONNECTING";
		        String mysqlGroupReplConnServiceStateInfoThresholdValue="ON";
		
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values("+oneMonthStatsThresholdId+",'"+mysqlGroupReplConnServiceState+"',3,'Preconfig Threshold for Group Replication Connection Service State', '"+mysqlGroupReplConnServiceStateCriticalThresholdValue+"', -1, 'Connection Service State of Group Replication Member is critical.', '"+mysqlGroupReplConnServiceStateWarningThresholdValue+"', -1,'Connection Service State of Group Replication Member is in warning state.','"+mysqlGroupReplConnServiceStateInfoThresholdValue+"',-1,'Connection Service State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(oneMonthStatsThresholdId);
	
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values("+oneMonthStatsThresholdId+",'OFF','CONNECTING','ON')");
				
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+ATTR_MySql_Replication_Group_Members_ConnectionServiceState+","+oneMonthStatsThresholdId+",'"+resType+"')");
				
				oneHourStatsThresholdId = oneMonthStatsThresholdId+1;
				
		        String mysqlGroupReplApplierStateCriticalThresholdValue="OFF";
		        // The warning list for the applier status profile holds only "-", while critical
		        // and clear use OFF and ON as in the connection service profile.
		        String mysqlGroupReplApplierStateWarningThresholdValue="-";
		        String mysqlGroupReplApplierStateInfoThresholdValue="ON";
	
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values("+oneHourStatsThresholdId+",'"+mysqlGroupReplApplierState+"',3,'Preconfig Threshold for Group Replication Replication Applier Status', '"+mysqlGroupReplApplierStateCriticalThresholdValue+"', -1, 'Replication Applier status of Group Replication Member is critical.', '"+mysqlGroupReplApplierStateWarningThresholdValue+"', -1,'Replication Applier status of Group Replication Member  is in warning state.','"+mysqlGroupReplApplierStateInfoThresholdValue+"',-1,'Replication Applier status of Group Replication Member  is clear.',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(oneHourStatsThresholdId);
	
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values("+oneHourStatsThresholdId+",'OFF','-','ON')");
				
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+ATTR_MySql_Replication_Group_Members_ReplApplierStatus+","+oneHourStatsThresholdId+",'"+resType+"')");
	
				// A single INSERT ... SELECT with UNION maps all three attributes to every
				// resource of type MYSQL-DB-server; UNION also drops duplicate rows, so each
				// resource gets at most one row per attribute from this statement.
				int count = AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTETHRESHOLDMAPPER select RESOURCEID, "+ATTR_MySql_Replication_Group_Members_ReplApplierStatus+", "+oneHourStatsThresholdId+" from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, "+ATTR_MySql_Replication_Group_Members_ConnectionServiceState+", "+oneMonthStatsThresholdId+" from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, "+ATTR_MySql_Replication_Group_Members_Server_State+", "+oneDayStatsThresholdId+" from AM_ManagedObject where TYPE='MYSQL-DB-server'");
			
				// The caches are updated only when the insert did not return -1, so they follow
				// the same resources the insert just mapped.
				if(count!=-1)
				{
					rs=AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MYSQL-DB-server'");
					while(rs.next())
					{
						int resid=rs.getInt("RESOURCEID");
						// Cache keys are the resource id and attribute id joined by an underscore;
						// with the ids above, resource 1001 maps "1001_3165" to "501".
						AMCacheHandler.setThresholdconfiguration(resid+"_"+ATTR_MySql_Replication_Group_Members_Server_State, String.valueOf(oneDayStatsThresholdId));
			    		AMCacheHandler.setThresholdconfiguration(resid+"_"+ATTR_MySql_Replication_Group_Members_ConnectionServiceState, String.valueOf(oneMonthStatsThresholdId));
			    		AMCacheHandler.setThresholdconfiguration(resid+"_"+ATTR_MySql_Replication_Group_Members_ReplApplierStatus, String.valueOf(oneHourStatsThresholdId));
			    		
						Constants.addThresholdEntry(String.valueOf(ATTR_MySql_Replication_Group_Members_Server_State), Integer.toString(resid));
						Constants.addThresholdEntry(String.valueOf(ATTR_MySql_Replication_Group_Members_ConnectionServiceState), Integer.toString(resid));
						Constants.addThresholdEntry(String.valueOf(ATTR_MySql_Replication_Group_Members_ReplApplierStatus), Integer.toString(resid));
						
					}
				}
			  }
			  // Written on both the admin and non-admin paths, but only when no exception was
			  // thrown before it.
			  DBUtil.insertIntoGlobalConfig("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED", "true");
			}
		  }
		  catch(Exception e)
		  {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr : Error occur in adding predefined thresholds for mssql monitor job & replication status attributes : "+e.getMessage());
		  }
		  finally
		  {
			AMConnectionPool.closeResultSet(rs);
		  }
		}

	
	
/**
 * Adds SUPPRESS_ALERTS with a boolean-like type chosen per database (SMALLINT, BIT or BOOL); NOT
 * NULL DEFAULT 0 gives every existing dependency row the value 0. No config key guards this step.
 */
private void addColumnSuppressAlert() {
	try {
		if(DBQueryUtil.isPgsql()){
			DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "SMALLINT",null, "NOT NULL DEFAULT 0", true);
		}
		else if(DBQueryUtil.isMssql()){
			DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "BIT",null, "NOT NULL DEFAULT 0", true);
		}
		else if(DBQueryUtil.isMysql()){
			DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "BOOL",null, "NOT NULL DEFAULT 0", true);
		}
	}
	catch(Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Widens the listed service-desk ticket columns to 1000 characters, guarded by the
 * am.sdpod.column.size.change key, which is written only after the loop finishes without an
 * exception.
 */
private void  alterAMSDeskTableForSDPOD(){
	java.sql.ResultSet rs = null;
	if (!DBUtil.getGlobalConfigValueasBoolean("am.sdpod.column.size.change")) {
		// Only columns still shorter than 1000 characters are returned, so a run after a partial
		// failure alters just the columns that were not widened yet.
		String query = "select COLUMN_NAME from INFORMATION_SCHEMA.columns where table_name = 'am_sdesk_ticket_details' "
				+ "and CHARACTER_MAXIMUM_LENGTH < 1000 and COLUMN_NAME in ('template','category','priority','technician','ticketgroup','item','subcategory','site')";
	String updateQuery = null;
	try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String columnName = rs.getString("COLUMN_NAME");
				// The ALTER syntax differs per database: isMssql uses ALTER COLUMN with NVARCHAR,
				// isPgsql needs ALTER COLUMN ... TYPE, and isMysql uses MODIFY; the column name
				// comes straight from the INFORMATION_SCHEMA result.
				if (DBQueryUtil.isMssql()) {
					updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS ALTER COLUMN " + columnName
							+ " NVARCHAR(1000)";
				} else if (DBQueryUtil.isPgsql()) {
					updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS ALTER COLUMN " + columnName
							+ " TYPE VARCHAR(1000)";
				} else if (DBQueryUtil.isMysql()) {
					updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS MODIFY " + columnName
							+ " VARCHAR(1000)";
				}
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
			DBUtil.insertOrUpdateGlobalConfigValue("am.sdpod.column.size.change", "true");
	} catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("AMServicePackFixes14 :: Error occured while Altering Table AM_SDESK_TICKET_DETAILS , Message ="+e.getMessage());
	} finally {
		AMConnectionPool.closeResultSet(rs);
		}
	}
}  

/**
 * Decides RuleAnalyser.dependentGrpValue. When the server config key is missing, the value becomes
 * true if AM_MG_DEPENDENTGROUPS has at least one row, otherwise it keeps its current value, and
 * that value is then stored as the key. When the key exists, its stored boolean is loaded instead.
 */
private void checkDependencyAlert(){
	try{
		if(!DBUtil.hasServerConfigValue("am.monitorGroupDependency.enabled")) {
			ResultSet rs = null;
			try{
				rs= AMConnectionPool.executeQueryStmt("SELECT * FROM AM_MG_DEPENDENTGROUPS");
				// One call to next is enough, since only whether the table has any row matters.
				if(rs.next()){
					RuleAnalyser.dependentGrpValue=true;	
				}	
			}
			catch(Exception ee){
				ee.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
			 // This sits outside the inner try, so even when the SELECT fails the current static
			 // value is still written as the key.
			 DBUtil.insertIntoServerConfig("am.monitorGroupDependency.enabled",String.valueOf(RuleAnalyser.dependentGrpValue),1);
		}
		else{
			 RuleAnalyser.dependentGrpValue =DBUtil.getServerConfigValueasBoolean("am.monitorGroupDependency.enabled");
		}
		String updateQuerry  = null;
		// On the isMysql branch the key is marked with SHOWKEYINUI and KEYREQUIRERESTART set to 1;
		// these UPDATEs run on every call, whichever branch above was taken.
		if(DBQueryUtil.isMysql()){
			updateQuerry="UPDATE AM_SERVERCONFIG SET SHOWKEYINUI='1' WHERE NAME='am.monitorGroupDependency.enabled'";
			AMConnectionPool.executeUpdateStmt(updateQuerry);
			updateQuerry="UPDATE AM_SERVERCONFIG SET KEYREQUIRERESTART='1' WHERE NAME='am.monitorGroupDependency.enabled'";
			AMConnectionPool.executeUpdateStmt(updateQuerry); 
		}
		}
	catch(Exception e){
		e.printStackTrace();
	}
}
/**
 * Two independent attribute fixes, each in its own try, so a failure in the first does not prevent
 * the second.
 */
private void updateMSSQLAttrs() {
	String query=null;
	ResultSet rs = null;
	try 
	{
		// LIKE '%1024' matches expressions ending in 1024; if any of the three attributes matches,
		// the UPDATE clears EXPRESSION for all three ids.
		query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (3128,3129,3130) AND EXPRESSION LIKE '%1024'";
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next())
		{
			AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set EXPRESSION='' where ATTRIBUTEID IN (3128,3129,3130)");
		}
	}
	catch (Exception e) 
	{
		e.printStackTrace();
		AMLog.debug("AMServicePackFixes14: updateMSSQLAttrs() : Exception " + e.getMessage());
	}
	finally
	{
		AMConnectionPool.closeResultSet(rs);
	}
	
	
	try
	{
		// If any of the four job attributes on AM_MSSQLJOBDETAILS still uses RESOURCEID as its
		// resource column, the UPDATE switches every row among those ids that has RESID_COL
		// RESOURCEID over to JOBID.
		query = "SELECT RESID_COL FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (3158,3159,3160,8040) and RESID_COL='RESOURCEID' and DATATABLE='AM_MSSQLJOBDETAILS'";
		rs = AMConnectionPool.executeQueryStmt(query);
		if(rs.next())
		{
			AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set RESID_COL='JOBID' WHERE ATTRIBUTEID IN (3158,3159,3160,8040) and RESID_COL='RESOURCEID'");
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
		AMLog.debug("AMServicePackFixes14: updateMSSQLAttrs() : Exception " + e.getMessage());
	}
	finally
	{
		AMConnectionPool.closeResultSet(rs);
	}
			
		
			
}
/**
 * Adds the ResponseTime attribute with id 14803 only when getAttributeId reports -1 for it. It
 * inserts, in order, the attribute, its data-table mapping, a dependency with parent 14802 and an
 * archiver entry. Each PreparedStatement is closed before ps is reassigned, and the finally block
 * closes the last one.
 */
private void addResponseTimeAttrforNginx()
{
	PreparedStatement ps=null;
	String query="";
	try{  
		int attrId=DBUtil.getAttributeId("Nginx","ResponseTime");
		if(attrId==-1)
		{
			AMLog.debug("AMServicePackFixes14 ::: addResponseTimeAttrforNginx :: Response Time Attribute is missing for Nginx monitor. Going to add it");
			query="insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (?,?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,14803);
			ps.setString(2,"Nginx");
			ps.setString(3,"ResponseTime");
			ps.setInt(4,0);
			ps.setString(5,"Response Time");
			ps.setString(6, "ms");
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
			
			query="insert into AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";	
			ps = AMConnectionPool.getPreparedStatement(query);
		    ps.setInt(1,14803);
			ps.setString(2,"AM_ManagedObjectData");
			ps.setString(3,"RESID");
			ps.setInt(4,-1);
			ps.setString(5,"RESPONSETIME");
			ps.setString(6,"COLLECTIONTIME");
			ps.setInt(7,1);
			ps.setString(8," ");
			ps.setInt(9,1);
			ps.setInt(10,1);
	        // The archived data table name set here is where archived values for this attribute
	        // are kept, separate from the live AM_ManagedObjectData table in the second parameter.
	        ps.setString(11,"AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData");
	        ps.setString(12,"ResponseTime");
	        ps.setString(13," ");
	        ps.executeUpdate();
	        AMConnectionPool.closePreparedStatement(ps);
	        
	        query="insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(?,?)";
	        ps = AMConnectionPool.getPreparedStatement(query);
	        ps.setInt(1,14802);
			ps.setInt(2,14803);
			ps.executeUpdate();
			AMConnectionPool.closePreparedStatement(ps);
				
			query="insert into AM_ArchiverConfig(TABLENAME,ATTRIBUTECOLUMNNAME,RESOURCECOLUMNNAME,ATTRIBUTEID) values (?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1,"AM_ManagedObjectData");
			ps.setString(2,"RESPONSETIME");
			ps.setString(3,"RESID");
			ps.setInt(4,14803);
			ps.executeUpdate();
	       }
	}
	catch(Exception e){
		// query still holds the statement that was being prepared when the exception was thrown,
		// so the log shows which of the inserts failed.
		AMLog.debug("Exception while Executing the query to insert response time attribute for Nginx Monitor : "+query);
		e.printStackTrace();
	}
	finally{
		AMConnectionPool.closePreparedStatement(ps);
	}	
}

/**
 * Runs only when the am.url.columns.updated.v13700 key exists with any value, CLIENTCERTPASSWORD
 * is absent and the database is MySQL; the column check keeps it from adding the column twice.
 */
public void fixingAM_URLCols(){
	try {
		if(DBUtil.hasGlobalConfigValue("am.url.columns.updated.v13700") && !DBUtil.isColumnExists("AM_URL","CLIENTCERTPASSWORD") && DBQueryUtil.isMysql()){
			ArrayList<String> queryList = new ArrayList<String>();
			queryList.add("ALTER TABLE AM_URL ADD COLUMN CLIENTCERTPASSWORD blob DEFAULT ''");
			// Every existing row gets the encoded form of an empty string; both statements go to
			// AMBatchStmtExecutor as one batch, with the ALTER first so the column exists before
			// the UPDATE.
			String query = "UPDATE AM_URL SET CLIENTCERTPASSWORD="+DBQueryUtil.encodetoBytes("");
			queryList.add(query);
			AMBatchStmtExecutor.executeBatch(queryList);
		}
	} catch (Exception e) {
		e.printStackTrace();
		AMLog.debug("Exception while adding CLIENTCERTPASSWORD column for AM_URL");
	}
	 
}



/**
 * For each SNMP v3 credential whose security level is AUTHPRIV, inserts a priv-protocol dropdown
 * row into its stored JSON array, then writes every SNMP v3 credential back. The
 * am.snmpv3.credentiallists.updated key is set only when all rows were processed without an
 * exception.
 */
private static void updateSNMPV3CredentialLists() {
	if(!DBUtil.hasGlobalConfigValue("am.snmpv3.credentiallists.updated"))
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			// One privProtocol object is built once and inserted into each matching credential;
			// only its serialized text is written, through toString below.
			JSONObject privProtocol = new JSONObject();
			JSONArray dropDownElementProperties = new JSONArray();
			
			JSONObject dropDownElement1 = new JSONObject();
			dropDownElement1.put("dropDownDisplayName", "DES");
			dropDownElement1.put("dropDownValue", "DES");
			dropDownElementProperties.put(dropDownElement1);
			
			JSONObject dropDownElement2 = new JSONObject();
			// The dropdown offers DES and AES_128, where AES_128 is shown but stored as the value
			// AES; DES is preselected and the row is hidden with display none.
			dropDownElement2.put("dropDownDisplayName", "AES_128");
			dropDownElement2.put("dropDownValue", "AES");
			dropDownElementProperties.put(dropDownElement2);
			
			privProtocol.put("dropDownValuesAndProperties", dropDownElementProperties);
			privProtocol.put("rowName", "snmpPrivProtocol");
			privProtocol.put("rowDisplayName", "SNMP Priv Protocol");
			privProtocol.put("rowID", "snmpPrivProtocol");
			privProtocol.put("dropDownName", "snmpPrivProtocol");
			privProtocol.put("width", "25%");
			privProtocol.put("rowType", "dropDown");
			privProtocol.put("onChangeMethod", "");
			privProtocol.put("dropDownSelected", "DES");
			privProtocol.put("display", "none");
			
			String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='SNMP v3'";
			rs = AMConnectionPool.executeQueryStmt(query);
			
			String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			while(rs.next()) {
				int credId = rs.getInt(1);
				String jsonString = rs.getString(2);
				
				JSONArray credential = new JSONArray(jsonString);
				for (int i=0; i<credential.length(); i++) {
					JSONObject obj = credential.getJSONObject(i);
					// JSONObject.get throws a JSONException when rowName or dropDownSelected is
					// absent, which ends the whole loop in the outer catch and leaves the key
					// unset.
					if("snmpSecurityLevel".equals(obj.get("rowName")) && "AUTHPRIV".equals(obj.get("dropDownSelected"))) {
						// The new row goes just before the current last row: the last element is
						// saved, overwritten with privProtocol and appended again, so [a, b, c]
						// becomes [a, b, privProtocol, c].
						Object temp = credential.get(credential.length()-1);
						credential.put(credential.length()-1, privProtocol);
						credential.put(credential.length(), temp);
						break;
					}
				}
				
				// Every SNMP v3 credential is written back, including those without AUTHPRIV,
				// whose JSON is only re-serialized.
				ps.setString(1, credential.toString());
				ps.setInt(2, credId);
				ps.executeUpdate();
			}
			DBUtil.insertIntoGlobalConfig("am.snmpv3.credentiallists.updated", "true");
		}
		catch (Exception ex)
		{
			AMLog.debug("AMServicePackFixes14: updateSNMPV3CredentialLists() : Exception " + ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

}

  /**
   * Constants.getTypeId returns the type id as text, which names the per-type table, so a type id
   * of 42 targets AM_ARGS_42; -1 skips the update, and a non-numeric id throws
   * NumberFormatException, which is caught. Only rows still holding the old method value change,
   * so repeating the step has no further effect.
   */
  public void updateRESTAPIMethod() {
	try {
	    int typeID = Integer.parseInt(Constants.getTypeId("RESTAPIMonitor"));
	    if(typeID != -1) {
			// Method is passed through escapeDBColumn because the column name is used inside
			// generated SQL for each supported database.
			String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("Method")+"='DELETE' WHERE "+DBQueryUtil.escapeDBColumn("Method")+"='am.webclient.hostdiscovery.restapi.delete'";
			AMConnectionPool.executeUpdateStmt(updateQuery);
	    }
	}
	catch (Exception e) {
	    AMLog.debug("updateRESTAPIMethod | Exception while updating the method value in AM_ARGS table");
	    e.printStackTrace();
	}
    }
  
  /**
   * Deletes custom_ mapping rows except those ending in MinMaxAvgData, so custom_cpu is removed
   * while custom_cpu_MinMaxAvgData stays. In a SQL LIKE pattern the underscore matches any single
   * character, so any name that starts with custom followed by at least one more character also
   * matches. The isArchivedMappingStrayDeleted key makes this run once.
   */
  public void deleteStrayEntries(){
	if(DBUtil.getGlobalConfigValueasBoolean("isArchivedMappingStrayDeleted")){
		//already done
		return;
	}
	String deleteQuery="DELETE FROM AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING WHERE NAME LIKE 'custom_%' and NAME not LIKE 'custom_%MinMaxAvgData'";
	try{
		AMConnectionPool.executeUpdateStmt(deleteQuery);
		DBUtil.insertOrUpdateGlobalConfigValue("isArchivedMappingStrayDeleted","true");
	}
	catch(Exception e){
		e.printStackTrace();
	}
}

	/**
	 * If the older keystore file exists under user.dir/Cert, it is backed up, re-saved with a
	 * newly generated password, renamed to apm.keystore and its key entries rewritten through
	 * APMKeystore. If neither file exists, an empty apm.keystore is created with a generated
	 * password. If only apm.keystore exists, nothing is done. In both changing paths the password
	 * is stored in DBPOLL and handed to AMSecurityUtil.
	 */
	public void renameAndUpdateOracleKeyStore(){
		FileOutputStream fileOutputStream = null;
		InputStream keyStoreStream = null;
		try {
		    File oldFileName = new File(System.getProperty("user.dir", ".") + File.separator + "Cert" + File.separator + "apmOracle.keystore");
		    File newFileName = new File(System.getProperty("user.dir", ".") + File.separator + "Cert" + File.separator + "apm.keystore");
		    if(oldFileName.exists()){
		    	// backup of old cert file.
				File backupFile = new File(System.getProperty("user.dir", ".") + File.separator + "Cert" + File.separator + "apmOracle_backup_" + System.currentTimeMillis() + ".keystore");
			    FileUtils.copyFile(oldFileName, backupFile);
		
			    // Updating password to reencrypted one
			    String oldPassword = "appmanager";	
				// The value returned by generateHash becomes both the new store password and the
				// value stored in DBPOLL below.
				String newPassword = AppManagerUtil.generateHash("SHA-256");
			
				keyStoreStream = new FileInputStream(oldFileName);
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// The keystore is opened with the fixed string assigned to oldPassword; if that
				// does not match the file, load throws and the catch below leaves the file, the
				// database and the rename untouched.
				keyStore.load(keyStoreStream, oldPassword.toCharArray());
			
				// Store away the keystore.
				fileOutputStream = new FileOutputStream(oldFileName);
				keyStore.store(fileOutputStream, newPassword.toCharArray());
				// The explicit closes release the file before renameTo; the finally block closes
				// both streams again, which has no effect on a stream that is already closed.
				keyStoreStream.close();
				fileOutputStream.close();
			
				AMConnectionPool.executeUpdateStmt("INSERT INTO DBPOLL (KEYSTRING,VALUESTRING) values ('apmKeystorePassword'," + DBQueryUtil.encode(newPassword)+")");
				AMSecurityUtil.setApmKeyStorePassword(newPassword);
			    // The return value of renameTo is not checked; the store is then reopened through
			    // APMKeystore at Constants.APM_KEYSTORE_PATH with the new password.
			    oldFileName.renameTo(newFileName);
	
			    // Update encrypted credentials password.
	    		APMKeystore keystore = APMKeystore.openKeystoreFile(Constants.APM_KEYSTORE_PATH, newPassword);
	    		// Each key entry is read with oldPassword and written back with setKeyEntry, which
	    		// takes no password argument, so its new protection is decided inside APMKeystore.
	    		// An entry whose key cannot be recovered is logged and skipped, and the loop goes
	    		// on with the next alias.
	    		for (Enumeration<String> aliases = keystore.getAliases(); aliases.hasMoreElements();) {
					String alias = aliases.nextElement();
					if (keystore.isKeyEntry(alias)) {
					    try{
							PrivateKey key = keystore.getKey(alias, oldPassword);
							Certificate chain[] = keystore.getCertificateChain(alias);
							keystore.setKeyEntry(alias, key, chain);
					    }catch(UnrecoverableKeyException uke){
						uke.printStackTrace();
						AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() | UnrecoverableKeyException when updating password for the key with alias:"+alias);
					    }
					}
	    		}
	    		// All rewritten entries are saved in one call after the loop, so an exception
	    		// inside the loop other than UnrecoverableKeyException leaves the saved file as
	    		// the earlier store call wrote it.
	    		keystore.saveKeystore();
		    }
		    else{
			if(!newFileName.exists()) // No keystores, new installation.
			    {
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				String password = AppManagerUtil.generateHash("SHA-256");
				// Loading with a null stream initializes an empty keystore, which is then written
				// out with the generated password.
				ks.load(null, password.toCharArray());
						File certFolder = new File(System.getProperty("user.dir", ".")+File.separator+"Cert");
						// FileOutputStream does not create missing directories, so the Cert folder
						// is created first.
						if(!certFolder.exists()){
						certFolder.mkdirs();
						}
				fileOutputStream = new FileOutputStream(newFileName);
				ks.store(fileOutputStream, password.toCharArray());
				AMConnectionPool.executeUpdateStmt("INSERT INTO DBPOLL (KEYSTRING,VALUESTRING) values ('apmKeystorePassword'," + DBQueryUtil.encode(password)+")");
				AMSecurityUtil.setApmKeyStorePassword(password);
			    }
		    } 
		}
		catch(Exception e){
		    e.printStackTrace();
		}
		finally {
			if(keyStoreStream != null) {
				try {
					keyStoreStream.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	    }
		
	    /**
	     * Sets am.eumagent.allowed.limit once: with fewer than 20 agents, for example 5, the limit
	     * is 20; otherwise it is the value MathUtil.roundOffNextNearestTen returns for the current
	     * agent count.
	     */
	    private void addMaximumLimit_EUMAgent(){
	    	if(DBUtil.hasGlobalConfigValue("am.eumagent.allowed.limit")){
	    		return;
	    	}
	    	try{
	    		int agentCount = DBUtil.getTotalEUMAgentCount();
				if(agentCount < 20){
					DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit","20");
				}
				else {
					DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit",Integer.toString(MathUtil.roundOffNextNearestTen(agentCount)));
				}
	    	}
			catch(Exception e){
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Changes COUNTRY to an unbounded text type for each supported database. The key is
	     * written even when no branch matched and query stayed null, so such a database is marked
	     * done without any change.
	     */
	    private void alterInProdAdCountryType() {
		if(DBUtil.hasGlobalConfigValue("am.inprodad.country.varcharToText")){
		    return;
		}
		ResultSet rs = null;
		String query = null;
		try{
		    if(DBQueryUtil.isMssql()){
		    	query = "ALTER TABLE AM_INPRODAD_DETAILS ALTER COLUMN COUNTRY VARCHAR(MAX)";
		    } else if(DBQueryUtil.isPgsql()){
		    	query = "ALTER TABLE AM_INPRODAD_DETAILS ALTER COLUMN COUNTRY TYPE TEXT";
		    } else if(DBQueryUtil.isMysql()){
		    	query = "ALTER TABLE AM_INPRODAD_DETAILS MODIFY COLUMN COUNTRY TEXT";
		    }
		    if(query != null){
		    	AMConnectionPool.executeUpdateStmt(query);
		    }
		    DBUtil.insertIntoGlobalConfig("am.inprodad.country.varcharToText", "true");
		}
		catch(Exception exp){
		    exp.printStackTrace();
		    AMLog.debug("AMServicePackFixes14 :: alterInProdAdCountryType() :: Error altering the column type of COUNTRY IN AM_INPRODAD_DETAILS table due to error: "+exp.getMessage());
		}
		finally{
		    AMConnectionPool.closeStatement(rs);
		}
	    }
	    
	    /**
	     * Writes the default false only when the key is missing, so a value already stored is
	     * kept.
	     */
	    private void insertKeyToRemoveAwsLoadBalancers() {
		if(!DBUtil.hasGlobalConfigValue("am.awsRemoveLoadBalancers")){
		    AMLog.debug("Inside insertKeyToRemoveAwsLoadBalancers()");
		    try{
			DBUtil.insertIntoGlobalConfig("am.awsRemoveLoadBalancers", "false");
	    	}catch(Exception e) {
			AMLog.debug("AMServicePackFixes14 :: insertKeyToRemoveAwsLoadBalancers() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		    }
		}
	    }
	    
	    private void updateAmazonServicesWithELBService() {
		// The two calls differ only in the value added (ALB, then NLB) and the key string passed
		// with it; no exception is caught in this method.
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "ALB", "am.aws.update.amazonservices.elb");
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "NLB", "am.aws.update.amazonservices.nlb");
	    }
	    /**
	     * One UPDATE rewrites both password columns of every AM_HOSTINFO row with the expressions
	     * built by encodetoBytes. The am.host.info.encode.pwds key is written only after the
	     * UPDATE, so if writing the key fails, the next call applies the UPDATE again to the
	     * converted values.
	     */
	    private static void encryptHostInfoPasswordColumns() {
	    	if(!DBUtil.getGlobalConfigValueasBoolean("am.host.info.encode.pwds")) {
	    		AMLog.debug("Inside : encryptHostInfoPasswordColumns()");
	    		try{
	    			AMConnectionPool.executeUpdateStmt("UPDATE AM_HOSTINFO SET AUTHPASSWORD ="+ DBQueryUtil.encodetoBytes("AUTHPASSWORD",true) + ", "
	    												+ "PRIVPASSWORD ="+ DBQueryUtil.encodetoBytes("PRIVPASSWORD",true));

	    			DBUtil.insertIntoGlobalConfig("am.host.info.encode.pwds", "true");
	    		}
	    		catch(Exception ex) {
	    			ex.printStackTrace();
	    			AMLog.debug("AMServicePackFixes14: encryptHostInfoPasswordColumns() : Exception " + ex.getMessage());
	    		}
	    	}
	    }
	    /**
	     * Three independent steps, each in its own try. The first two add a 'DB-DBCC CHECKDB' and
	     * a 'DB-DBCC INDEX' row with status 'false' for every MSSQL-TEMPLATE resource, but only
	     * when no template resource has such a row yet, so a single existing row skips the insert
	     * for all templates. The third raises the poll frequency of enabled DBCC components from 0
	     * or 60 to 1440.
	     */
	    private void updateMonitorDataCollectionForDBCCCHECKDBComponents() {
	    	ResultSet rs = null;
	    	try
	    	{
	    		rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME='DB-DBCC CHECKDB' AND RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE')");
	    		if(!rs.next())
	    		{
	    			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_MONITOR_DISABLECOLLECTION SELECT RESOURCEID,'DB-DBCC CHECKDB','false',-1,NULL from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE'");
	    		}
	    	}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception " + e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
	    	
	    	try
	    	{
	    		rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME='DB-DBCC INDEX' AND RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE')");
	    		if(!rs.next())
	    		{
	    			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_MONITOR_DISABLECOLLECTION SELECT RESOURCEID,'DB-DBCC INDEX','false',-1,NULL from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE'");
	    		}
	    	}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception " + e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
	    	
	    	try
	    	{
	    		Vector resList = new Vector();
	    		// Resource ids are collected first because the UPDATE restricts RESOURCEID through
	    		// the condition built by DataCollectionControllerUtil.getCondition from that list;
	    		// the UPDATE is skipped when the list is empty.
	    		String query = "SELECT AM_ManagedObject.RESOURCEID as RESOURCEID FROM AM_ManagedObject JOIN AM_MONITOR_DISABLECOLLECTION ON AM_ManagedObject.RESOURCEID=AM_MONITOR_DISABLECOLLECTION.RESOURCEID AND AM_MONITOR_DISABLECOLLECTION.COMPONENTNAME IN ('DB-DBCC CHECKDB','DB-DBCC INDEX') AND (AM_ManagedObject.TYPE='DataBase' OR AM_ManagedObject.TYPE='MSSQL-DB-server') AND STATUS='true' AND AM_MONITOR_DISABLECOLLECTION.POLL_FREQUENCY IN (0,60)";
	    		rs = AMConnectionPool.executeQueryStmt(query);
	    		while(rs.next())
	    		{
	    			resList.add(rs.getString("RESOURCEID"));
	    		}
	    		if(resList.size() > 0)
	    		{
	    			AMConnectionPool.executeUpdateStmt("UPDATE AM_MONITOR_DISABLECOLLECTION SET POLL_FREQUENCY=1440 WHERE COMPONENTNAME IN ('DB-DBCC CHECKDB','DB-DBCC INDEX') AND STATUS='true' AND POLL_FREQUENCY IN (0,60) AND " + DataCollectionControllerUtil.getCondition("RESOURCEID", resList));
	    		}
	    	}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception " + e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
	    	
	    }
	    
	    /**
	     * Adds AM_ATTRIBUTES_EXT rows for 3870 and 3871 when they are missing and moves 3833 and
	     * 3834 from attribute level 1 to level 2 with reports disabled. Each step has its own try,
	     * and the DBCCAGE column is added last, outside any try.
	     */
	    private void enableWidgetForMSSQLAttrs() {
	    	ResultSet rs =null;
	    	
	    	try
	    	{
	    		String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3870)";
	    		rs = AMConnectionPool.executeQueryStmt(query);
	    		if(!rs.next())
	    		{
	    			// The INSERT has no column list, so its fourteen values must follow the column
	    			// order of AM_ATTRIBUTES_EXT; both 3870 and 3871 read the DBCCAGE column of
	    			// AM_MSSQL_DBDETAILS, keyed by DATABASEID.
	    			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT VALUES(3870,'AM_MSSQL_DBDETAILS','DATABASEID','-1','DBCCAGE','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData' ,NULL,NULL,1)");
	    		}
	    	}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception " + e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
			
			try
	    	{
	    		String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3871)";
	    		rs = AMConnectionPool.executeQueryStmt(query);
	    		if(!rs.next())
	    		{
	    			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT VALUES(3871,'AM_MSSQL_DBDETAILS','DATABASEID','-1','DBCCAGE','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData' ,NULL,NULL,1)");
	    		}
	    	}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception " + e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
			
			try
	    	{
	    		String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3833,3834) and ATTRIBUTE_LEVEL=1";
	    		rs = AMConnectionPool.executeQueryStmt(query);
	    		// If either attribute is still at level 1, both are updated together.
	    		if(rs.next())
	    		{
	    			AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL=2,REPORTS_ENABLED=0 where ATTRIBUTEID in (3833,3834)");
	    		}
	    	}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception " + e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSet(rs);
			}
			
			DBUtil.addColumn("AM_MSSQL_DBDETAILS", "DBCCAGE", "INTEGER", null, null);
	    }
	    
	
	    /**
	     * Writes the default false only when dbAvailabilityCheck is missing, so a value already
	     * stored is kept.
	     */
	    private void addDbAvailabilityCheck() {
	    	try {
	    		if(!DBUtil.hasGlobalConfigValue("dbAvailabilityCheck")) {
	    			DBUtil.insertOrUpdateGlobalConfigValue("dbAvailabilityCheck", "false");
		    	}
	    	} catch(Exception e) {
	    		e.printStackTrace();
				AMLog.debug("AMServicePackFixes14: addDbAvailabilityCheck() : Exception " + e.getMessage());
	    	}
	    }
	    
	    /**
	     * Removes the two named threshold profiles. For each name, the predefined mapping and the
	     * pattern row go first, because their subqueries find the id through the
	     * AM_THRESHOLDCONFIG row, which is deleted last. The am.ee.kubernetesthresholds.delete key
	     * is written only after all six deletes, but this method does not check it; it is not
	     * called from fixIssues.
	     */
	    public static void deleteKubernetesThresholdForAdmin() {
	    	try {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status'");
				
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status'");
				DBUtil.insertIntoGlobalConfig("am.ee.kubernetesthresholds.delete","true");
	    	} catch (Exception e) {
	    		AMLog.debug("AMServicePackFixes14 :: deleteKubernetesThresholdForAdmin() :: Error occured while executing query. Error message : "+ e.getMessage() );
				e.printStackTrace();
			}
	    }

}
