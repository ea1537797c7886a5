/*
 * Runs the database schema and data migrations for a service pack upgrade; fixIssues calls each
 * private step once, in a fixed order. Many steps check a global config key first and set it with
 * DBUtil.insertIntoGlobalConfig once their work is done, so a later run skips them. Other steps
 * read the column type, size or count from the metadata of a one-row query and change the schema
 * only when it still has the old shape. DDL is chosen per backend with DBQueryUtil.isMssql,
 * isPgsql and isMysql. cleanErroneousDBEntries also starts a daemon timer that runs the inner
 * CleanUp task once.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Declares no fields, so every step keeps its state in the database, in global config keys or in
 * local variables.
 */
public class AMServicePackFixes12 
{

	/**
	 * Entry point for the migration. Exceptions are generally caught and printed inside the steps,
	 * so a failure in one step does not stop the later calls. Steps that touch the same table run
	 * in this order: addColumnsTo_AM_URL adds AM_URL columns before
	 * alterAM_SCHEDULER_RESOURCETYPE_MAPPINGtable may change the URL column type.
	 */
	public void fixIssues(){
		allowApplyToSimilarMonitors();
		migratePredefinedThresholdandActionTables();
		alterDisableMonitorComponentTable();
		addRCAforHardwareMigration();
		updateHardwareEnabledAttributes();
		insertADDMDiscoveryScheulerSize();
		alterAttributesTableTypeColumnSize();
		updateSyncTaskDetails();
		alterAMServerConfigTable();
		handleDCStartedConfMonitors();
		alterDiscoveredDevicesInfoTable();
		alterAS400Tables();
		addBRuleColumnToWidget();
		createDisplayNameForProcessTemplate();
		alterAM_FileDirTable();
		alterSDPWorkorderidTable();
		addColumnTo_AM_MAS_SERVER_Table();
		alterAM_CAM_STRING_DATATable_VALUEField();
		addColumnsTo_AM_URL();
		alterHostProcessInstanceTable();
		oracleSqlidAddition();
		cleanErroneousDBEntries();
		alterMSSQLLatchesTable();
		handleSapHanaRCAMigartion();
		handleCreatedViews();
		createReplTablesForExistingMonitors();
		isOpManagerPluginAdded();
		alterAM_SCHEDULER_RESOURCETYPE_MAPPINGtable();
		createSESSIONDETAILSTable();
		updateDefaultZoomLevelAsZero();
	}
	
	/**
	 * Adds PAGESIZE to AM_MSSQLDETAILS, then creates one AM_SESSIONDETAILS_<RESOURCEID> table for
	 * each existing MSSQL-DB-server monitor. The session.tables.migrated key is written only after
	 * the loop ends. An exception anywhere skips that write, so the next run tries the whole
	 * sequence again, including the column add.
	 */
	private void createSESSIONDETAILSTable()
	{
		ResultSet rs=null;
		try
		{	
			AMLog.debug("Checking if key exists : session.tables.migrated");
			if (!DBUtil.hasGlobalConfigValue("session.tables.migrated"))
			{
				AMLog.debug("Since MSSQLDetails table hasn't been migrated, adding column PAGESIZE starting");
				// The NOT NULL DEFAULT 8 clause fills PAGESIZE with 8 in rows that already exist,
				// so the NOT NULL rule holds at once.
				DBUtil.addColumn("AM_MSSQLDETAILS", "PAGESIZE", "INTEGER",null, "NOT NULL DEFAULT 8");
				AMLog.debug("Since MSSQLDetails table hasn't been migrated, adding column PAGESIZE successful");
				// The table suffix comes from each row's RESOURCEID. For example, resource
				// 10000123 produces AM_SESSIONDETAILS_10000123.
				rs=AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-DB-server'");
				while(rs.next())
				{
					// The backend is checked again on each row. MSSQL gets NCHAR/NVARCHAR and
					// NVARCHAR(max). PostgreSQL gets VARCHAR and TEXT with a '-' default. Any
					// other backend gets TEXT with no NOT NULL or default on QUERYTEXT.
					if(DBQueryUtil.isMssql())
					{
						AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getString("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					}
					else if(DBQueryUtil.isPgsql())
					{
						AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getString("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					}
					else
					{
						// Every variant has the primary key (RESOURCEID, PID, COLLECTIONTIME), so
						// one process can have a row for each collection time.
						AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getString("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					}
				}
				// Reached only when every CREATE TABLE succeeded. If a table already exists, the
				// exception leaves this key unset.
				DBUtil.insertIntoGlobalConfig("session.tables.migrated", "true");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the monitor list even when a CREATE TABLE throws in the middle of the loop.
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * For MSSQL backends, converts CLOB typed columns of AM_SCHEDULER_RESOURCETYPE_MAPPING,
	 * AM_QUERY_EXETIME_MAPPER and AM_URL to MAX sized types.
	 */
	private void alterAM_SCHEDULER_RESOURCETYPE_MAPPINGtable()
	{
		// This step does nothing on PostgreSQL or MySQL.
		if(DBQueryUtil.isMssql())
		{
			ResultSet rs = null;
			int columnType;
			String query = null;
			try 
			{
				// Each of the three inner blocks catches its own exception, so one failed check
				// still lets the next table be examined.
				if(!DBUtil.getGlobalConfigValueasBoolean("am.amschedularrestypemapping.updateresidcol"))//No I18N
				{	
					try {

						AMLog.debug("AMServicePackFixes12 :: Altering AM_SCHEDULER_RESOURCETYPE_MAPPING Table for existing MSSQL backend users..");//No I18N
						// A one-row query is enough, because only the column metadata is needed.
						// JDBC still gives metadata when the table is empty.
						query= DBQueryUtil.getTopNValues("SELECT RESOURCEID FROM AM_SCHEDULER_RESOURCETYPE_MAPPING", 1);
						rs = AMConnectionPool.executeQueryStmt(query);
						// The column is widened only when the driver reports it as CLOB. If it
						// already has another type, nothing changes, so running this again has no
						// effect.
						columnType = rs.getMetaData().getColumnType(1);
						if (columnType == Types.CLOB) 
						{
							AMConnectionPool
							.executeUpdateStmt("alter table AM_SCHEDULER_RESOURCETYPE_MAPPING ALTER COLUMN RESOURCEID VARCHAR(MAX)");//No I18N
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSet(rs);
					}
					try {

						query = DBQueryUtil.getTopNValues("SELECT QUERY FROM AM_QUERY_EXETIME_MAPPER",1);//No I18N
						rs = AMConnectionPool.executeQueryStmt(query);
						columnType = rs.getMetaData().getColumnType(1);
						if (columnType == Types.CLOB) 
						{
							AMConnectionPool
							.executeUpdateStmt("ALTER TABLE AM_QUERY_EXETIME_MAPPER ALTER COLUMN QUERY NVARCHAR(MAX)");//No I18N
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
					} finally 
					{
						AMConnectionPool.closeResultSet(rs);
					}

					try {

						query = DBQueryUtil.getTopNValues("SELECT URL FROM AM_URL", 1);//No I18N
						rs = AMConnectionPool.executeQueryStmt(query);
						columnType = rs.getMetaData().getColumnType(1);
						if (columnType == Types.CLOB) 
						{
							AMConnectionPool
							.executeUpdateStmt("ALTER TABLE AM_URL ALTER COLUMN URL NVARCHAR(MAX)");//No I18N
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
					} finally 
					{
						AMConnectionPool.closeResultSet(rs);
					}
				}
				// This write sits outside the if, so it runs on every MSSQL start, whether or not
				// the three checks ran in this call.
				DBUtil.insertIntoGlobalConfig("am.amschedularrestypemapping.updateresidcol", "true");
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Records am.opmanager.addon=true when an OpManager row exists in AM_INTEGRATEDPRODUCTS and
	 * the key's stored value is empty.
	 */
	private void isOpManagerPluginAdded(){
		try{
			// Only an empty stored value triggers the lookup. An existing value of any kind,
			// including "false", is left unchanged.
			if(DBUtil.getGlobalConfigValue("am.opmanager.addon").equals("")){//No I18N
				int pluginBool = 0;
				try{
					// If the count query fails or returns something that is not a number,
					// pluginBool stays 0 and no key is written.
					pluginBool=Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME='OpManager'"));//No I18N
				}catch(Exception e){
					AMLog.debug("AMServicePackFixes12 :: Error While Getting the PRODUCT_NAME Value as OpManager From AM_INTEGRATEDPRODUCTS");//No I18N
				}
				if(pluginBool>0){
					try{
						DBUtil.insertIntoGlobalConfig("am.opmanager.addon", "true");//No I18N
					}catch(SQLException e){
						AMLog.debug("AMServicePackFixes12 :: Error While Inserting the OpManager Pluging Value as True");//No I18N
					}
				}
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: Error While Getting the am.opmanager.addon Value");//No I18N
		}
	}
	
	private void updateDefaultZoomLevelAsZero(){
    	// Sets ZOOMLEVEL to 0 on every flash view row once, guarded by
    	// am.updated.default.zoomlevel.
    	if(!DBUtil.hasGlobalConfigValue("am.updated.default.zoomlevel")){
	    	try{
	    		// The update has no WHERE clause, so views saved with another zoom level are also
	    		// reset.
	    		String query="update AM_MONITORGROUP_FLASHVIEWCONFIG set ZOOMLEVEL=0";//No I18N
	    		AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(query);
				// Written only after the update succeeds. A failed update leaves the key unset,
				// and the next run tries again.
				DBUtil.insertIntoGlobalConfig("am.updated.default.zoomlevel", "true");//No I18N
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
    	}
    }
	
	private void handleCreatedViews(){
		AMLog.debug("Inside handleCreatedViews..");//No I18N
		// Runs the two view fixes once. Both helpers catch their own exceptions, so the key is
		// written even when one of them fails.
		if(!DBUtil.hasGlobalConfigValue("am.handled.old.views")){//No I18N
			try{
				// The canvas reset runs before the widget cleanup. The two steps are independent,
				// because the reset changes only coordinates, not which VIEWIDs exist.
				resetCanvasPositionsForNodes();
				removeWidgetToViewMapping();
				DBUtil.insertIntoGlobalConfig("am.handled.old.views", "true");//No I18N
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void resetCanvasPositionsForNodes(){
		try{
			// Moves every view with VIEWID below 10000000 to the fixed canvas position given here.
			// Views with larger IDs keep their coordinates.
			String query1="update AM_MONITORGROUP_FLASHVIEWCONFIG set XCANVAS=-47.551020408163261,YCANVAS=0 where VIEWID<10000000";//No I18N
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void removeWidgetToViewMapping(){
		try{
			// Deletes widget-to-view links whose VIEWID no longer exists in
			// AM_MONITORGROUP_FLASHVIEWCONFIG, so no widget refers to a missing view.
			String query1="delete from AM_MYPAGE_WIDGET_FLASHVIEWS where VIEWID not in (select VIEWID from AM_MONITORGROUP_FLASHVIEWCONFIG)";//No I18N
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void createReplTablesForExistingMonitors()
	{
		AMLog.debug("AMServicePackFixes12 :: Creating Repl Tables for Existing MSSQL Servers");//No I18N
		// Creates the replication agent history table for each MSSQL-DB-server monitor that does
		// not have one yet. It also registers that table for data cleanup.
		if(!DBUtil.getGlobalConfigValueasBoolean("am.replicationtables.migration")){	//No I18N	
			Long[] listOfResIds = null;
			try {
				// An empty array makes the loop do nothing, and the key is still written.
				listOfResIds = DBUtil.getResourceIdForType(new String[] { "MSSQL-DB-server" });

				for (Long resID : listOfResIds) 
				{
					// The existence check lets a half-finished earlier run resume. Monitors whose
					// table was already created are skipped, and their cleanup row is not inserted
					// a second time.
					if (!(DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resID))) {
						if (DBQueryUtil.isMssql()) {
							// MSSQL uses DATETIME and NVARCHAR. Other backends use TIMESTAMP and
							// VARCHAR. The columns and primary key are otherwise identical.
							AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"	+ resID+ "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");//No I18N
						} else {
							AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"+ resID+ "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");//No I18N
						}
						// The cleanup row's ID comes from DBQueryUtil.getIncrementedID, and it
						// targets the LASTSTARTTIMEINMILLIS column of the new table, with
						// SCHEDULE_INTERVAL 2160.
						AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"
										+ DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")	+ "','AM_MSSQL_REPLAGENTHISTORY_"+ resID+ "','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','2160',null)");//No I18N
					}
				}
				// An exception in the loop jumps past this write. The next run then retries from
				// the first monitor whose table is still missing.
				DBUtil.insertIntoGlobalConfig("am.replicationtables.migration", "true");//No I18N
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleSapHanaRCAMigartion(){
		try{
			// Adds RCA mappings from parent mapper 67001 to the SAP HANA attributes listed in
			// newAttr, once, guarded by am.saphana.migration.rcaadded.
			if(!DBUtil.getGlobalConfigValueasBoolean("am.saphana.migration.rcaadded")){	//No I18N
				boolean attrExists = false;
				// The same comma-separated list is placed into both the check query and the insert
				// query, so the two always cover the same attribute IDs.
				String newAttr = "67209,67210,67205,67216,67217,67218,67220,67255,67256,67257,67258,67235,67236,67237,67238,67239,67240,67241,67242,67243,67244,67245,67246";//No I18N

				String queryToCheckMigration = "select PARENTRESOURCEID from AM_RCAMAPPER where  PARENT_RESOURCEATTRIBUTEMAPPERID = 67001 and CHILD_RESOURCEATTRIBUTEMAPPERID in ("+newAttr+")";//No I18N
				ResultSet rs = null;
				try{
					rs = AMConnectionPool.executeQueryStmt(queryToCheckMigration);
					// One matching row is enough to treat the mappings as present. This avoids
					// inserting duplicates when the key was lost but the rows remain.
					if(rs.next()){
						attrExists = true;
					}
				} catch(Exception ex){
					ex.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
				if(!attrExists){
					try{
						// Joins every SapHana monitor with each listed attribute of its type. Each
						// pair becomes a row that maps the monitor to itself, with 67001 as the
						// parent mapper ID and the attribute as the child. For example, two
						// SapHana monitors and 23 attributes give 46 rows.
						String insertQuery = "INSERT INTO AM_RCAMAPPER select RESOURCEID, 67001, RESOURCEID, ATTRIBUTEID from AM_ManagedObject, AM_ATTRIBUTES where AM_ManagedObject.TYPE = 'SapHana' and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and ATTRIBUTEID in ("+newAttr+")";//No I18N
						AMConnectionPool.executeUpdateStmt(insertQuery);
					} catch (Exception ex){
						ex.printStackTrace();
						AMLog.debug("AMServicePackFixes12 :: handleSapHanaRCAMigartion() :: Exception :: "+ex.getMessage());//No I18N
					}
				}
				// Written even when the insert failed, because the insert's exception is caught
				// just above.
				DBUtil.insertIntoGlobalConfig("am.saphana.migration.rcaadded", "true");//No I18N
			}
		} catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	/**
	 * Adds two preconfigured SAP HANA thresholds with consecutive IDs after the current maximum in
	 * AM_THRESHOLDCONFIG. It links them to attributes 67070 and 67049. fixIssues does not call it.
	 */
	public void insertPredefinedThresholdForSAPHANA() {
		try{
			String resourceType="SapHana";//No I18N
			String qry = "";
			if(!DBUtil.getGlobalConfigValueasBoolean("SAPHANA.HEALTH.THRESHOLDADDED")){//No I18N
				// max(ID) gives null when AM_THRESHOLDCONFIG is empty. In that case nothing is
				// inserted and the key stays unset.
				String thresId = DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG");//No I18N
				if(thresId != null){
					// For example, a maximum ID of 1500 gives 1501 for the service status
					// threshold and 1502 for disk health.
					int thresholdId = Integer.parseInt(thresId)+1;
					String thresholdinsert="insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Service Status',3,'This is a preconfigured Threshold for SAP HANA Service Status','QL',-1,'SAP HANA health is Down','QL',-1,'SAP HANA health is in warning state','QL',-1,'SAP HANA health is Up')";//No I18N
					AMConnectionPool.executeUpdateStmt(thresholdinsert);
					// The cache is updated right after each threshold row is inserted, so it holds
					// the new profile before the mapping rows refer to it.
					AMCacheHandler.setThresholdProfileinCache(thresholdId);
					// The pattern matcher row uses the same ID as the 'QL' threshold. It supplies
					// the string values NO, STOPPING and YES that go with its critical, warning
					// and info levels.
					String patternconfig="insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'NO','STOPPING','YES')";//No I18N
					AMConnectionPool.executeUpdateStmt(patternconfig);
					String predefinedthresh="insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (67070,"+thresholdId+",'"+resourceType+"')";//No I18N
					AMConnectionPool.executeUpdateStmt(predefinedthresh);
					// The disk health threshold is numeric. Below 5 is critical, exactly 5 is
					// warning, and above 5 is normal.
					thresholdId = thresholdId + 1;
					thresholdinsert="insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Disk Health',1,'This is a preconfigured Threshold for SAP HANA Disk Health','LT',5,'SAP HANA Disk Health is critical','EQ',5,'SAP HANA Disk Health is warning','GT',5,'SAP HANA Disk Health is normal')";//No I18N
					
					AMConnectionPool.executeUpdateStmt(thresholdinsert);
					AMCacheHandler.setThresholdProfileinCache(thresholdId);
					predefinedthresh="insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (67049,"+thresholdId+",'"+resourceType+"')";//No I18N
					AMConnectionPool.executeUpdateStmt(predefinedthresh);
					// Written only when every insert succeeded. A failure part of the way through
					// leaves the key unset, and the rows already inserted stay.
					DBUtil.insertIntoGlobalConfig("SAPHANA.HEALTH.THRESHOLDADDED", "true");//No I18N
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Adds ELAPSEDTIME column to AM_HOST_PROCESS_INSTANCE table.
	 */
	private void alterHostProcessInstanceTable() {
		try {
			// Existing rows get ELAPSEDTIME 0 through the NOT NULL DEFAULT clause. No key guards
			// this step, so it runs on every start.
			DBUtil.addColumn("AM_HOST_PROCESS_INSTANCE", "ELAPSEDTIME", "BIGINT",null, "NOT NULL DEFAULT 0"); //No I18N
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: alterHostProcessInstanceTable() :: Exception occured :: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}

	/**
	 * Turns AM_CAM_STRING_DATA.VALUE from a 200-character VARCHAR into an unbounded text type. The
	 * column's current shape is the only guard.
	 */
	private void alterAM_CAM_STRING_DATATable_VALUEField() {
		ResultSet rs = null;
		int columnType;
		int columnSize;
		String query = null;
		try {
			query = "SELECT VALUE FROM AM_CAM_STRING_DATA";//No I18N
			// Limits the query to one row, because only the column metadata is read.
			query = DBQueryUtil.getTopNValues(query, 1);
			rs = AMConnectionPool.executeQueryStmt(query);
			columnType = rs.getMetaData().getColumnType(1);
			columnSize = rs.getMetaData().getColumnDisplaySize(1);
			// Both the type and the size must match. For example, a VARCHAR(200) column is
			// altered, while a column that is already TEXT or VARCHAR(MAX) reports a different
			// type or size and is left alone.
			if (columnType == Types.VARCHAR && columnSize == 200) {
				if (DBQueryUtil.isMssql())
					query = "ALTER TABLE AM_CAM_STRING_DATA ALTER COLUMN VALUE VARCHAR(MAX)";//No I18N
				else if (DBQueryUtil.isPgsql())
					query = "ALTER TABLE AM_CAM_STRING_DATA ALTER COLUMN VALUE TYPE TEXT";//No I18N
				else if (DBQueryUtil.isMysql())
					query = "ALTER TABLE AM_CAM_STRING_DATA MODIFY COLUMN VALUE TEXT";//No I18N

				AMConnectionPool.executeUpdateStmt(query);
			}
		} catch (Exception exc) {
			AMLog.debug("AMServicePackFixes12 :: Exception while altering column VALUE size on table AM_CAM_STRING_DATA ::" + exc.getMessage());//No I18N
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Adds CASESENSITIVE, REGEX and USERAGENT columns to AM_URL table.
	 */
	private void addColumnsTo_AM_URL() {
		// Adds case-sensitivity, regex and user-agent columns to AM_URL once, guarded by
		// am.url.columns.updated.v12710.
		if(!DBUtil.hasGlobalConfigValue("am.url.columns.updated.v12710")) {			//No I18N
			try {
				// PostgreSQL and MySQL use BOOL with TRUE/FALSE defaults. MSSQL uses BIT with
				// '1'/'0' defaults.
				if(!DBQueryUtil.isMssql()){
					DBUtil.addColumn("AM_URL", "CASESENSITIVE", "BOOL",null, "DEFAULT TRUE");//No I18N
					DBUtil.addColumn("AM_URL", "REGEX", "BOOL",null, "DEFAULT FALSE");//No I18N
					DBUtil.addColumn("AM_URL", "USERAGENT", "VARCHAR","1000", "DEFAULT ''");//No I18N
				}else{
					// On MSSQL the existing rows are then set explicitly, so CASESENSITIVE becomes
					// 1, REGEX 0 and USERAGENT an empty string wherever they are NULL after the
					// add.
					DBUtil.addColumn("AM_URL", "CASESENSITIVE", "BIT",null, "DEFAULT '1'");//No I18N
					DBUtil.addColumn("AM_URL", "REGEX", "BIT",null, "DEFAULT '0'");//No I18N
					DBUtil.addColumn("AM_URL", "USERAGENT", "VARCHAR","1000", "DEFAULT ''");//No I18N
					
					try {
						// Errors in these updates are caught here, so they do not stop the key
						// from being written below.
						String updateQuery = "update AM_URL set CASESENSITIVE=1 where CASESENSITIVE IS NULL";//No I18N
						AMConnectionPool.executeUpdateStmt(updateQuery);
						
						updateQuery = "update AM_URL set REGEX=0 where REGEX IS NULL";//No I18N
						AMConnectionPool.executeUpdateStmt(updateQuery);
						
						updateQuery = "update AM_URL set USERAGENT='' where USERAGENT IS NULL";//No I18N
						AMConnectionPool.executeUpdateStmt(updateQuery);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// Reached only if all three column adds return without throwing. Otherwise the key
				// stays unset and the next run retries.
				DBUtil.insertIntoGlobalConfig("am.url.columns.updated.v12710", "true");//No I18N
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes12 :: Adding CASESENSITIVE and REGEX columns in AM_URL table. Exception occured :: " + e.getMessage()); //No I18N
				e.printStackTrace();
			}
		}
		
	}
	
	private void addColumnTo_AM_MAS_SERVER_Table() {
		try {
			// ACTIONID defaults to -1 for existing servers. No key guards this step.
			DBUtil.addColumn("AM_MAS_SERVER", "ACTIONID", "BIGINT",null, "DEFAULT -1"); //No I18N
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: Adding ACTIONID Col in AM_MAS_SERVER table.. Exception occured :: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}
	/**
	 * Added one more column to SDP_WORKORDERID table
	 */
	
	private void alterSDPWorkorderidTable() {
		try {
			AMLog.debug("[alterSDPWorkorderidTable] before column is added");
			// SYSID is added as a nullable VARCHAR(1024). No key guards this step.
			DBUtil.addColumn("SDP_WORKORDERID", "SYSID", "VARCHAR", "1024",
					"DEFAULT NULL");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Added one more column to DISCOVEREDDEVICESINFO table
	 */
	private void alterDiscoveredDevicesInfoTable() {
		try {
			// The key is written only after the column add returns, so a failure leaves the step
			// to run again.
			if(!DBUtil.hasGlobalConfigValue("am.addm.discovereddevicesinfo.modtimecol.added")){ //No I18N
				// MODTIME is Numeric with precision 19 and scale 0, so it holds whole numbers of
				// up to 19 digits.
				DBUtil.addColumn("DISCOVEREDDEVICESINFO", "MODTIME", "Numeric","19,0", null); //No I18N
				DBUtil.insertIntoGlobalConfig("am.addm.discovereddevicesinfo.modtimecol.added", "true"); //No I18N
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: Adding MODTIME Col in DISCOVEREDDEVICESINFO table.. Exception occured :: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}

	}


	/**
	 * Updating DCSTARTED value
	 * DCSTARTED flag will be updated as 2 for all the monitors if the value is 1 before service pack installation.
	 */
	private void handleDCStartedConfMonitors() {
		String timeInString = null;
		String queryToExecute = null;
		long timeInLong = -1;
		try {
			// Both keys are needed. The step runs only when it has not run before and the service
			// pack install time is recorded.
			if ( !DBUtil.hasGlobalConfigValue("DCStartedValueUpdated") && DBUtil.hasGlobalConfigValue("servicepack12400.installtime")) { // No I18N
				timeInString = DBUtil.getGlobalConfigValue("servicepack12400.installtime"); // No I18N
				timeInLong = Long.parseLong(timeInString);			
				// Only monitors created before the install time and still at DCSTARTED=1 move to
				// 2. Types listed in NOT IN, and types absent from AM_MONITOR_TYPES, keep their
				// value.
				queryToExecute = "UPDATE AM_ManagedObject SET DCSTARTED=2 WHERE TYPE IN (SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE TYPENAME NOT IN ('VMWare ESX/ESXi','XenServerHost','OfficeSharePointServer')) "

						+ "AND DCSTARTED=1 and CREATIONTIME < " + timeInLong; // No I18N
				AMConnectionPool.executeUpdateStmt(queryToExecute);
				// If the stored install time is not a number, Long.parseLong throws before the
				// update, and the key stays unset.
				DBUtil.insertIntoGlobalConfig("DCStartedValueUpdated", "true"); // No I18N
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes12 :: handleDCStartedConfMonitors() :: GLOBAL CONFIG :: Exception occured :: " + ex.getMessage()); // No I18N
			ex.printStackTrace();
		}
	}

	/**
	 * Adds four UI and server-type columns to AM_SERVERCONFIG when the table still has its three
	 * original columns. The key is written either way.
	 */
	private void alterAMServerConfigTable(){
		ResultSet rs = null;
		String query = null;
		int col_count =0;
		try{
			if(!DBUtil.hasGlobalConfigValue("am.serversettings.table.altered")){
				query ="select * from AM_SERVERCONFIG";
				query = DBQueryUtil.getTopNValues(query, 1);
				rs = AMConnectionPool.executeQueryStmt(query);
				// SELECT * metadata gives the current column count without reading any data.
				col_count = rs.getMetaData().getColumnCount();
				AMLog.debug("The number of columns in AM_SERVERCONFIG table is:"+col_count);
				// A count other than 3 means the columns are treated as present, or the layout is
				// unknown. Nothing is altered, but the key is still written.
				if(col_count == 3 ){
					if(DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()){
						query = "ALTER TABLE AM_SERVERCONFIG ADD COLUMN SHOWKEYINUI BOOL,ADD COLUMN KEYORDERINUI INTEGER,ADD COLUMN KEYREQUIRERESTART BOOL,ADD COLUMN SERVERTYPE varchar(50) DEFAULT 'ALL' NOT NULL";//No I18N
					}else{
						// The MSSQL ALTER syntax lists several columns after one ADD, with no
						// COLUMN keyword.
						query ="ALTER TABLE AM_SERVERCONFIG ADD SHOWKEYINUI BIT,KEYORDERINUI INTEGER,KEYREQUIRERESTART BIT,SERVERTYPE varchar(50) DEFAULT 'ALL' NOT NULL";//No I18N
					}
					AMConnectionPool.executeUpdateStmt(query);
				}
				// The debug line after this write reads the key back to confirm that it was
				// stored.
				DBUtil.insertIntoGlobalConfig("am.serversettings.table.altered", "true"); //No I18N
				AMLog.debug("am.serversettings.table.altered :: "+DBUtil.hasGlobalConfigValue("am.serversettings.table.altered"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Adds SUBSYSTEM, CPU_USED and UPTIME to AM_AS400_JOBS, depending on how many columns the
	 * table already has. Guarded by am.as400.jobs.uptime.col.added.
	 */
	protected void alterAS400JobsTable(){
		ResultSet rs =null;
		try{
			if(!DBUtil.hasGlobalConfigValue("am.as400.jobs.uptime.col.added")){
					String query= DBQueryUtil.getTopNValues("select * from AM_AS400_JOBS", 1);
					rs=AMConnectionPool.executeQueryStmt(query);
					ResultSetMetaData metadata=rs.getMetaData();
					int columnCount=metadata.getColumnCount();
					AMLog.debug("AS400 JOBS columnCount::"+columnCount);
					// With 13 or fewer columns all three are added. With exactly 15, only UPTIME
					// is added. With 14, or 16 and more, nothing changes and only a log line is
					// written. MySQL also widens QUEUE to varchar(25) in both altering branches.
					if(columnCount<=13){
						//check dbtype
						if(DBQueryUtil.isMssql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add SUBSYSTEM varchar(25), CPU_USED INTEGER,UPTIME INTEGER");	
						}else{
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add column SUBSYSTEM varchar(25), add column CPU_USED INTEGER,add column UPTIME INTEGER");	
						}
						if(DBQueryUtil.isMysql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS modify QUEUE varchar(25)");
						}
						AMLog.debug("Column SUBSYSTEM,CPU_USED,UPTIME are added to AM_AS400_JOBS table");
					}else if(columnCount == 15){
						if(DBQueryUtil.isMssql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add UPTIME integer");
						}else{
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS add column UPTIME integer");
						}
						if(DBQueryUtil.isMysql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_JOBS modify QUEUE varchar(25)");
						}
						AMLog.debug("Column UPTIME is added to AM_AS400_JOBS table");
					}else{
						AMLog.debug("Column SUBSYSTEM,CPU_USED,UPTIME are already added to AM_AS400_JOBS table");
					}
				// Written whichever branch ran. Any DDL failure jumps to the catch and leaves the
				// key unset.
				DBUtil.insertIntoGlobalConfig("am.as400.jobs.uptime.col.added", "true"); //No I18N
				
			}	
		}catch(Exception exp){
			exp.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Runs three AS400 migrations in turn: the jobs table, the spool table and the message table
	 * together with its RCA mappings. Each has its own key.
	 */
	private void alterAS400Tables(){
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		try{
			ResultSetMetaData metadata = null;
			String query = "";
			/*AS400 JOBS table changes*/
			try{
				// alterAS400JobsTable catches its own exceptions, so this outer catch is only a
				// second guard.
				alterAS400JobsTable();
			}catch(Exception exp){
				exp.printStackTrace();
			}
			
			/*AS400 Spool Files table changes*/
			try{
				// DATE_CREATED is added as VARCHAR(25), and the key is written right after it.
				if(!DBUtil.hasGlobalConfigValue("am.as400.spool.date.col.added")){
					DBUtil.addColumn("AM_AS400_SPOOL", "DATE_CREATED", "VARCHAR", "25", null);
					AMLog.debug("Column DATE_CREATED is added to AM_AS400_SPOOL table");
					DBUtil.insertIntoGlobalConfig("am.as400.spool.date.col.added", "true");
				}
			}catch(Exception exp){
				exp.printStackTrace();
			}
			/*AS400 Message queue table changes*/
			if(!DBUtil.hasGlobalConfigValue("am.as400.message.table.updated")){// No I18N
				try{
					query= DBQueryUtil.getTopNValues("select * from AM_AS400_MESSAGES", 1);
					rs1= AMConnectionPool.executeQueryStmt(query);
					metadata = rs1.getMetaData();
					// Reads the precision of the 13th column of AM_AS400_MESSAGES, which the
					// ALTERs below treat as MSGKEY. Any size other than 50 makes it varchar(50).
					int columnSize=metadata.getPrecision(13);
					int columnCount=metadata.getColumnCount();
					if(columnSize!=50){
						if(DBQueryUtil.isPgsql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES alter column MSGKEY type varchar(50)");
						}else if(DBQueryUtil.isMysql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES modify MSGKEY varchar(50)");
						}else if(DBQueryUtil.isMssql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES alter column MSGKEY varchar(50)");
						}
						AMLog.debug("Column MSGKEY varchar size changed in AM_AS400_MESSAGES table");
					}
					
					// Exactly 17 columns means the three status columns are missing. Any other
					// count adds nothing.
					if(columnCount==17){
						//check dbtype
						if(DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES add column MSG_ID_STATUS BIGINT, add column SEVSTATUS BIGINT, add column MSGSTATUS BIGINT");	
						}
						else if(DBQueryUtil.isMssql()){
							AMConnectionPool.executeUpdateStmt("Alter table AM_AS400_MESSAGES add MSG_ID_STATUS BIGINT, SEVSTATUS BIGINT, MSGSTATUS BIGINT");	
						}
					}
					// Closed here so rs1 can be reused for the RCA check below. The finally block
					// closes it again after that reuse.
					AMConnectionPool.closeStatement(rs1);
				}catch(Exception exp){
					exp.printStackTrace();
				}
				// If any 2840→2869 mapping exists, the dependent mappings are taken as already
				// added, and the insert is skipped.
				rs1 = AMConnectionPool.executeQueryStmt("select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(2840) and CHILD_RESOURCEATTRIBUTEMAPPERID in (2869)");
				if (! rs1.next()){
					/*adding dependent attribute mappings for monitored jobs to AM_RCAMAPPER*/
					try{
						// Every distinct parent with mapper 2840 gets one self-referencing row
						// with child mapper 2869. For example, parent 301 gives
						// (301,2840,301,2869).
						rs2= AMConnectionPool.executeQueryStmt("select distinct(PARENTRESOURCEID) from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=2840");
						while(rs2.next()){
							AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER values ("+rs2.getString(1)+",2840,"+rs2.getString(1)+",2869)");
						}
						AMConnectionPool.closeStatement(rs2);
						AMLog.debug("Dependend attributes added for as400 monitored jobs");
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
				// Written even when the message table ALTERs or the mapping inserts failed,
				// because those errors are caught inside.
				DBUtil.insertIntoGlobalConfig("am.as400.message.table.updated", "true");// No I18N
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Both result sets are closed here as well, in case an exception skipped the earlier
			// closes.
			AMConnectionPool.closeStatement(rs1);
			AMConnectionPool.closeStatement(rs2);
		}
	}
	
	/**
	 * BUSINESSRULE is BIGINT on MSSQL and PostgreSQL and INTEGER on MySQL. Any other backend gets
	 * no column. Failures are logged at fatal level.
	 */
	private void addBRuleColumnToWidget(){
		try{
			if(DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()){
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "BUSINESSRULE", "BIGINT", "", null);//No I18N
			}else if(DBQueryUtil.isMysql()){
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "BUSINESSRULE", "INTEGER", "", null);//No I18N
			}
		}catch(Exception exc){
			AMLog.fatal("Unable to add BUSINESSRULES column to AM_MYPAGE_WIDGETS", exc);//No I18N
		}
	}
	
	/**
	 * SQLID is added to both Oracle query tables as VARCHAR(26). No key guards this step.
	 */
	private void oracleSqlidAddition(){
		try{
			DBUtil.addColumn("OracleDiskReads", "SQLID", "VARCHAR", "26", null);//No I18N
			DBUtil.addColumn("OracleBufferGets", "SQLID", "VARCHAR", "26", null);//No I18N
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void updateSyncTaskDetails(){
		try{
			// Matches the task by its class name string. Running this again only sets the same
			// TASKTYPE again.
			AMConnectionPool.executeUpdateStmt("update SYNCHTASKDETAILS set TASKTYPE=10 where CCLASS = 'com.adventnet.appmanager.server.framework.comm.SynchCommonPropsToMAS'");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Widens AM_ATTRIBUTES.TYPE from one digit to two. When the widening happens, it also makes
	 * sure attribute 7503 exists.
	 */
	private void alterAttributesTableTypeColumnSize(){
		ResultSet rs = null;
		int columnType;
		int columnSize;
		String query = null;
		try 
		{
			query= "SELECT TYPE FROM AM_ATTRIBUTES";//No I18N
			query= DBQueryUtil.getTopNValues(query, 1);
			rs= AMConnectionPool.executeQueryStmt(query);
			columnType = rs.getMetaData().getColumnType(1);
			// Precision is used here because the column is numeric, and what matters is its digit
			// count.
			columnSize= rs.getMetaData().getPrecision(1);
			// For example, NUMERIC(1) or an INTEGER reported with precision 1 is altered, and a
			// column already at precision 2 is skipped. The widening must come first, because the
			// 7503 insert stores TYPE 19, which does not fit in one digit.
			if ((columnType == Types.NUMERIC || columnType == Types.INTEGER) && columnSize == 1)
			{
				if (DBQueryUtil.isMssql())
					query= "ALTER TABLE AM_ATTRIBUTES ALTER COLUMN TYPE NUMERIC(2)";//No I18N
				else if (DBQueryUtil.isPgsql())
					query= "ALTER TABLE AM_ATTRIBUTES ALTER COLUMN TYPE TYPE NUMERIC(2)";//No I18N
				else if (DBQueryUtil.isMysql())
					query= "ALTER TABLE AM_ATTRIBUTES MODIFY COLUMN TYPE INTEGER(2)";//No I18N

				AMConnectionPool.executeUpdateStmt(query);

				try
				{
					// A null or empty result means the attribute is absent, so it is inserted
					// once.
					String attributeId = DBUtil.getSingleDataFromDB("select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID=7503");
					if(attributeId==null || attributeId.equals("")){
						AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values(7503,'VMWare ESX/ESXi','VMwareEvents',19,'am.webclient.esx.events')");
					}
				}catch(Exception exc){
					AMLog.debug("AMServicePackFixes12 :: Exception while inserting VMWare Event attribute ::" + exc.getMessage());//No I18N
					exc.printStackTrace();
				}
			}
		} 
		catch (Exception exc)
		{
			AMLog.debug("AMServicePackFixes12 :: Exception while altering column TYPE size on table AM_ATTRIBUTES ::" + exc.getMessage());//No I18N
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return;
	}
	
	private void insertADDMDiscoveryScheulerSize(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.addmdiscovery.scheduler.size.inserted")){

				String rootDirPath = System.getProperty("webnms.rootdir");//NO I18N
				// Builds <webnms.rootdir>/conf/threads.conf.
				String confFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "threads.conf";//NO I18N
				String delimiter = " ";
				try {
					// Sets the addmdiscovery entry in threads.conf to 4, using a space as the
					// delimiter. The key below is written only if the file update does not throw.
					AMCacheHandler.updateOrInsertPropinConfFile(confFilePath, "addmdiscovery", "4", delimiter, false);
					DBUtil.insertIntoGlobalConfig("am.addmdiscovery.scheduler.size.inserted", "true"); //No I18N
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: insertADDMDiscoveryScheulerSize() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds Memorydevice, Voltage and Battery to the globally enabled hardware components
	 * and to the individually configured hardware components of monitors.
	 */

	private void updateHardwareEnabledAttributes(){
		// Adds Memorydevice, Voltage and Battery to the global hardware list and to per-monitor
		// lists. Each half has its own key and its own try block, so one half can complete while
		// the other fails.
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("am.hardware.globalEnabledAttrs.migrated")) { //No I18N
				if(DBUtil.hasGlobalConfigValue("am.server.enable.hardware")){
					String hwGlobalValue = DBUtil.getGlobalConfigValue("am.server.enable.hardware");
					// For example, "Temperature|Fan" becomes
					// "Temperature|Fan|Memorydevice|Voltage|Battery", and an empty value becomes
					// just the three new names.
					hwGlobalValue = (hwGlobalValue.equals("")) || (hwGlobalValue==null) ? "Memorydevice|Voltage|Battery" : hwGlobalValue+"|Memorydevice|Voltage|Battery";
					DBUtil.updateGlobalConfigValue("am.server.enable.hardware",hwGlobalValue);
				}
				else{
					// With no key stored, the full default list, which already includes the three
					// new names, is inserted.
					DBUtil.insertIntoGlobalConfig("am.server.enable.hardware","Temperature|Fan|Cpu|Disk|Array|Chassis|PowerSupply|Memorydevice|Voltage|Battery"); //NO I18N
				}
				DBUtil.insertIntoGlobalConfig("am.hardware.globalEnabledAttrs.migrated", "true"); //No I18N
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}

		try {
			// Each row of AM_MONITOR_DISABLECOLLECTION whose pipe-separated COMPONENTNAME contains
			// any hardware attribute gets the three new names appended. All other rows are left
			// alone.
			if (!DBUtil.getGlobalConfigValueasBoolean("am.hardware.individualEnabledAttrs.migrated")) { //No I18N

				ResultSet rs = null;
				String query = null;
				String resourceID = null;
				String componentName = null;
				String newComponentName = null;
				String[] Components;
				@SuppressWarnings("unused")
				Map<String,String> resIDToCompMap = new HashMap<String,String>();
				boolean notHardwareComponent;
				ArrayList<String> hwUpdateQueries = new ArrayList<String>();
				@SuppressWarnings("unused")
				StringBuffer resourceIdArray = new StringBuffer();
				try {
					query = "SELECT RESOURCEID,COMPONENTNAME FROM AM_MONITOR_DISABLECOLLECTION";// No I18N
					rs = AMConnectionPool.executeQueryStmt(query);
					while (rs.next()) {
						resourceID = rs.getString("RESOURCEID"); //No I18N
						componentName = rs.getString("COMPONENTNAME"); //No I18N
						Components = componentName.indexOf("|") != -1 ? componentName.split("\\|") : new String[]{componentName};
						// disjoint is true when none of the listed components appear in
						// Constants.HARDWARE_ATTRIBUTES. For example, "Disk|Fan" overlaps if Fan
						// is in that list and is extended, while a row with none of those names is
						// skipped.
						notHardwareComponent = Collections.disjoint(Arrays.asList(Constants.HARDWARE_ATTRIBUTES),Arrays.asList(Components));
						if(notHardwareComponent){
							continue;
						}
						else{
							newComponentName = componentName+"|Memorydevice|Voltage|Battery";
						}
						// The update matches on both RESOURCEID and the old COMPONENTNAME value,
						// so only the row that was read changes. escapeDBColumn quotes the column
						// name for the backend.
						hwUpdateQueries.add("UPDATE AM_MONITOR_DISABLECOLLECTION SET " + DBQueryUtil.escapeDBColumn("COMPONENTNAME") + "='" + newComponentName + "' WHERE RESOURCEID =" + resourceID + " AND " + DBQueryUtil.escapeDBColumn("COMPONENTNAME") + "='" + componentName + "'");
					}
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage()); //No I18N
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(rs);
				}

				try {
					// The updates are collected first and run as one batch after the result set is
					// closed. An empty list means no rows needed changing.
					AMBatchStmtExecutor.executeBatch(hwUpdateQueries);
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured while executing update queries :: " + e.getMessage()); //No I18N
					e.printStackTrace();
				}
				// Written even if the read or the batch failed, because both have their own catch
				// blocks.
				DBUtil.insertIntoGlobalConfig("am.hardware.individualEnabledAttrs.migrated", "true"); // NO I18N
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes12 :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}

	/**
	 * For each of the four parent mapper IDs, every parent resource that uses it gets a
	 * self-referencing row pointing to the child mapper, which is the parent ID plus 2. For
	 * example, resource 501 with 40520 gets (501,40520,501,40522).
	 */
	private void addRCAforHardwareMigration(){
		ArrayList<String> rcaQueries = new ArrayList<String>();
		if(!DBUtil.getGlobalConfigValueasBoolean("am.hardware.migration.rcaadded")){ //No I18N
			try{
				ResultSet rs = null;
				try{
					// GROUP BY PARENTRESOURCEID returns each parent once, so each gets one insert
					// per mapper pair.
					String query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40520 GROUP BY PARENTRESOURCEID"; //No I18N
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES(" + rs.getInt(1) + ",40520," + rs.getInt(1) + ",40522)"); //No I18N
					}
					AMConnectionPool.closeResultSet(rs);
					query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40500 GROUP BY PARENTRESOURCEID"; //No I18N
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES(" + rs.getInt(1) + ",40500," + rs.getInt(1) + ",40502)"); //No I18N
					}
					AMConnectionPool.closeResultSet(rs);
					query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40510 GROUP BY PARENTRESOURCEID"; //No I18N
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES(" + rs.getInt(1) + ",40510," + rs.getInt(1) + ",40512)"); //No I18N
					}
					AMConnectionPool.closeResultSet(rs);
					query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40550 GROUP BY PARENTRESOURCEID"; //No I18N
					rs = AMConnectionPool.executeQueryStmt(query);
					while(rs.next()){
						rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES(" + rs.getInt(1) + ",40550," + rs.getInt(1) + ",40552)"); //No I18N
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs);
				}
				try{
					// The inserts run as one batch after all four reads. If a read fails, the
					// inserts already collected are still run.
					AMBatchStmtExecutor.executeBatch(rcaQueries);
				}catch(Exception e){
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes12 :: addRCAforHardwareMigration() :: Exception :: "+e.getMessage()); //No I18N
				}
				// Written even when the batch failed, because its exception is caught above.
				DBUtil.insertIntoGlobalConfig("am.hardware.migration.rcaadded", "true"); //No I18N
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes12 :: addRCAforHardwareMigration() :: Exception :: "+e.getMessage()); //No I18N
			}
		}
	}

	/**
	 * Widens AM_MONITOR_DISABLECOLLECTION.COMPONENTNAME from VARCHAR(50) to VARCHAR(255), so it
	 * can hold the longer pipe-joined hardware lists.
	 */
	private void alterDisableMonitorComponentTable(){
		ResultSet rs = null;
		int columnType;
		int columnSize;
		String query = null;
		try 
		{
			query= "SELECT COMPONENTNAME FROM AM_MONITOR_DISABLECOLLECTION";//No I18N
			query= DBQueryUtil.getTopNValues(query, 1);
			rs= AMConnectionPool.executeQueryStmt(query);
			columnType = rs.getMetaData().getColumnType(1);
			columnSize= rs.getMetaData().getColumnDisplaySize(1);
			// Only a VARCHAR column of display size 50 is altered. For example, a column already
			// at 255 is skipped, so no key is needed.
			if (columnType == Types.VARCHAR && columnSize == 50)
			{
				if (DBQueryUtil.isMssql())
					query= "ALTER TABLE AM_MONITOR_DISABLECOLLECTION ALTER COLUMN COMPONENTNAME VARCHAR(255)";//No I18N
				else if (DBQueryUtil.isPgsql())
					query= "ALTER TABLE AM_MONITOR_DISABLECOLLECTION ALTER COLUMN COMPONENTNAME TYPE VARCHAR(255)";//No I18N
				else if (DBQueryUtil.isMysql())
					query= "ALTER TABLE AM_MONITOR_DISABLECOLLECTION MODIFY COLUMN COMPONENTNAME VARCHAR(255)";//No I18N

				// COMPONENTNAME is part of the primary key, so the key is dropped before the ALTER
				// and rebuilt on RESOURCEID and COMPONENTNAME after it.
				DBQueryUtil.dropPrimayKeyConstraint("AM_MONITOR_DISABLECOLLECTION");
				AMConnectionPool.executeUpdateStmt(query);
				DBQueryUtil.addPrimaryKeyConstraint("AM_MONITOR_DISABLECOLLECTION", "RESOURCEID,COMPONENTNAME");
			}
		} 
		catch (Exception exc)
		{
			AMLog.debug("AMServicePackFixes11 :: Exception while altering column COMPONENTNAME size on table AM_MONITOR_DISABLECOLLECTION ::" + exc.getMessage());//No I18N
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return;
	}
	
	/**
	 * This method is for alter the managed predefined template tables and add new column RESOURCETYPE
	 * This will migrate the exisiting predefined template to new format
	 */
	private void migratePredefinedThresholdandActionTables(){
		// Adds a RESOURCETYPE column to the predefined threshold and action tables, rebuilds their
		// primary keys to include it, and fills it from AM_ATTRIBUTES. Each of these three stages
		// has its own try block and key.
		try{
			// Column existence is checked directly, so this stage can run safely on every start.
			boolean isColumnExistsThreshold = DBUtil.isColumnExists("AM_PredefinedThreshold", "RESOURCETYPE");
			boolean isColumnExistsAction = DBUtil.isColumnExists("AM_PredefinedAction", "RESOURCETYPE");
			if(!isColumnExistsThreshold){
				DBUtil.addColumn("AM_PredefinedThreshold","RESOURCETYPE","varchar","115","DEFAULT '' NOT NULL");
			}
			if(!isColumnExistsAction){
				DBUtil.addColumn("AM_PredefinedAction","RESOURCETYPE","varchar","115","DEFAULT '' NOT NULL");
			}
			// This case applies when the keys were rebuilt earlier but RESOURCETYPE was not yet
			// tidied. changeResourceTypeInThresholdActionTables then fills NULLs and enforces NOT
			// NULL.
			if(DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.modifiedconstraint") && !DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.resourceTypeModified")){
				// for migrated data scenario only
				changeResourceTypeInThresholdActionTables();
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: alterPredefinedThresholdandActionTables :: Exception occured :: "+e.getMessage());
			e.printStackTrace();
		}
		try{
			// The column must exist before it can join the primary key, which is why this stage
			// follows the column add. Both keys are written here, so a fresh migration never
			// triggers the tidy-up path above.
			if(!DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.modifiedconstraint")){
				DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedThreshold");
				DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedThreshold","ATTRIBUTEID,THRESHOLDCONFIGURATIONID,ID,RESOURCETYPE");

				DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedAction");
				DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedAction","ATTRIBUTEID,SEVERITY,ACTIONID,ID,RESOURCETYPE");
				DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.modifiedconstraint", "true"); //No I18N
				DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.resourceTypeModified", "true"); //No I18N
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes12 :: alterPredefinedThresholdandActionTables :: Exception occured :: "+e.getMessage());
		}
		try{
			// Fills RESOURCETYPE for every predefined row once, guarded by
			// am.predefinedtemplatetables.migrated.
			if(!DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.migrated")){
				// RESOURCETYPE is normally copied from the attribute's own resource type. The CASE
				// replaces it with a fixed type name for the attribute IDs listed here.
				String migrateThresholdQuery = "UPDATE AM_PredefinedThreshold SET RESOURCETYPE = (SELECT CASE WHEN AM_ATTRIBUTES.ATTRIBUTEID = 6272 THEN 'ActiveDirectory' WHEN (AM_ATTRIBUTES.ATTRIBUTEID = 60527 OR AM_ATTRIBUTES.ATTRIBUTEID = 60532 OR AM_ATTRIBUTES.ATTRIBUTEID = 60549) THEN 'Windows Cluster' WHEN AM_ATTRIBUTES.ATTRIBUTEID = 410 THEN 'UrlSeq' WHEN AM_ATTRIBUTES.ATTRIBUTEID = 8008 THEN 'WTA' ELSE AM_ATTRIBUTES.RESOURCETYPE END FROM AM_ATTRIBUTES WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedThreshold.ATTRIBUTEID)";//No I18N
				AMConnectionPool.executeUpdateStmt(migrateThresholdQuery);
				// Actions always take the attribute's resource type, with no overrides.
				String migrateActionQuery = "UPDATE AM_PredefinedAction SET RESOURCETYPE = (SELECT AM_ATTRIBUTES.RESOURCETYPE FROM AM_ATTRIBUTES WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedAction.ATTRIBUTEID)";//No I18N
				AMConnectionPool.executeUpdateStmt(migrateActionQuery);
				DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.migrated", "true"); //No I18N
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: migratePredefinedThresholdandActionTables :: Exception occured :: "+e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * This method is for changing the newly added RESOURCETYPE in Table AM_PredefinedThreshold and AM_PredefinedAction
	 */
	private void changeResourceTypeInThresholdActionTables(){
		// Replaces NULL RESOURCETYPE values in both predefined tables with an empty string and
		// makes the column NOT NULL, so it can be part of the primary key again.
		try {
			int count = 0;
			ResultSet rs = null;
			try {
				// Only the threshold table's NULL count decides whether both tables are processed.
				rs = AMConnectionPool.executeQueryStmt("SELECT count(*) FROM AM_PredefinedThreshold where RESOURCETYPE IS NULL");//No I18N
				if (rs.next()) {
					count = rs.getInt(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			if (count > 0) {
				ArrayList<String> queries = new ArrayList<String>();
				// Both primary keys are dropped before RESOURCETYPE changes, because the column
				// belongs to each key.
				DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedThreshold");// No I18N
				DBQueryUtil.dropPrimayKeyConstraint("AM_PredefinedAction");// No I18N
				// The empty-string default makes rows inserted later get '' instead of NULL.
				DBQueryUtil.addDefaultConstraint("AM_PredefinedThreshold", "RESOURCETYPE", "");// No I18N
				DBQueryUtil.addDefaultConstraint("AM_PredefinedAction", "RESOURCETYPE", "");// No I18N
				queries.add("UPDATE AM_PredefinedThreshold set RESOURCETYPE = '' where RESOURCETYPE IS NULL");// No I18N
				queries.add("UPDATE AM_PredefinedAction set RESOURCETYPE = '' where RESOURCETYPE IS NULL");// No I18N
				// MSSQL restates the full type to set NOT NULL, and PostgreSQL uses SET NOT NULL.
				// No NOT NULL statement is added for other backends.
				if (DBQueryUtil.isMssql()) {
					queries.add("ALTER TABLE AM_PredefinedThreshold ALTER COLUMN RESOURCETYPE varchar(115) NOT NULL");// No I18N
					queries.add("ALTER TABLE AM_PredefinedAction ALTER COLUMN RESOURCETYPE varchar(115) NOT NULL");// No I18N
				} else if (DBQueryUtil.isPgsql()){
					queries.add("ALTER TABLE AM_PredefinedThreshold ALTER COLUMN RESOURCETYPE SET NOT NULL");// No I18N
					queries.add("ALTER TABLE AM_PredefinedAction ALTER COLUMN RESOURCETYPE SET NOT NULL");// No I18N
				}
				// Each statement runs in its own try block, so a failing UPDATE or ALTER does not
				// stop the rest, or the key rebuild below.
				for (String query : queries) {
					try {
						AMConnectionPool.executeUpdateStmt(query);
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes12 :: Exception While executing query: " + query); //No I18N
						e.printStackTrace();
					}
				}
				// Rebuilds the same key columns that migratePredefinedThresholdandActionTables
				// uses.
				DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedThreshold","ATTRIBUTEID,THRESHOLDCONFIGURATIONID,ID,RESOURCETYPE");// No I18N
				DBQueryUtil.addPrimaryKeyConstraint("AM_PredefinedAction","ATTRIBUTEID,SEVERITY,ACTIONID,ID,RESOURCETYPE");// No I18N
			}
			// Written even when the NULL count is 0, so this check runs only once.
			DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.resourceTypeModified", "true");// No I18N
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This method is to add a new column displayname for process macro
	 * To show the process name and its arguments separately on the UI
	 */
	private void createDisplayNameForProcessTemplate() {
		try{
			boolean isColumnAdded = DBUtil.getGlobalConfigValueasBoolean("am.server.process.dispname.column.added");//No I18N
			if(!isColumnAdded){
				// DISPLAYNAME is added as VARCHAR(250), and it starts as a copy of PROCESSNAME for
				// each existing template row.
				DBUtil.addColumn("AM_TEMPLATE_PROCESS_DEFINITION", "DISPLAYNAME", "VARCHAR", "250", null);//No I18N
				
				String query = "UPDATE AM_TEMPLATE_PROCESS_DEFINITION SET DISPLAYNAME=PROCESSNAME";//No I18N
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("am.server.process.dispname.column.added", "true");//No I18N
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Adds the content check failure alert columns and the CHECKEMPTY column
	 * to AM_FILEDIR table if they are not present.
	 */
	private void alterAM_FileDirTable() {
		try
		{
			// The alert columns are added only when CONCHECK_FAILURE_ALERT_CONDN is missing. That
			// one column stands for all four.
			boolean isColumnExists = DBUtil.isColumnExists("AM_FILEDIR","CONCHECK_FAILURE_ALERT_CONDN");
			if (isColumnExists) 
			{
				AMLog.debug("AMServicePackFixes12.alterAM_FileDirTable(): isColumnExists ==> " + isColumnExists);
			}
			else
			{
				// MSSQL and MySQL use TINYINT. Other backends use SMALLINT, and there the CONDN
				// column has no NOT NULL.
				if (DBQueryUtil.isMssql() || DBQueryUtil.isMysql()) {
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONDN", "TINYINT",null, "NOT NULL DEFAULT 0", false);
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_RULETYPE", "VARCHAR", "15", "DEFAULT ''", false);
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONTENT", "VARCHAR", "255", "DEFAULT ''", false);
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_REGEX", "TINYINT",null, "DEFAULT 0", false);
				} else {
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONDN", "SMALLINT",null, "DEFAULT 0", false);
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_RULETYPE", "VARCHAR", "15", "DEFAULT ''", false);
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_CONTENT", "VARCHAR", "255", "DEFAULT ''", false);
						DBUtil.addColumn("AM_FILEDIR", "CONCHECK_FAILURE_ALERT_REGEX", "SMALLINT",null, "DEFAULT 0", false);
				}
			}
			
			// CHECKEMPTY is checked separately, so it is added even when the alert columns already
			// existed.
			boolean isCheckEmptyAdded = DBUtil.isColumnExists("AM_FILEDIR", "CHECKEMPTY");
			AMLog.debug("AMServicePackFixes12.alterAM_FileDirTable(): isColumn CheckEmpty exists ==>" + isCheckEmptyAdded);
			if(!isCheckEmptyAdded){
				if (DBQueryUtil.isMssql() || DBQueryUtil.isMysql()) {
					DBUtil.addColumn("AM_FILEDIR", "CHECKEMPTY", "TINYINT",null, "DEFAULT 0 NOT NULL", false);
				} else {
					DBUtil.addColumn("AM_FILEDIR", "CHECKEMPTY", "SMALLINT",null, "DEFAULT 0 NOT NULL", false);
				}
			}
					
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void alterMSSQLLatchesTable() {
		// Adds TOTALAVGLATCHWAITS as FLOAT with precision 53. This call is not inside a try block
		// here.
		DBUtil.addColumn("AM_MSSQLLATCHES", "TOTALAVGLATCHWAITS", "FLOAT", "53", null, true);// No I18N
	}
	
	/**
	 * Sets showApplyToSimilarMonitors once on builds 12410 and later: false on new installations
	 * and true on upgraded ones.
	 */
	private void allowApplyToSimilarMonitors()
	{
		try
		{
			// If product.build.number is not an integer, parseInt throws and nothing is written.
			int buildNumber = Integer.parseInt(AppManagerUtil.getString("product.build.number"));
			if(buildNumber >= 12410)
			{
				boolean isNewInstallation;
				// The Patch folder one level above webnms.rootdir is taken as the sign of an
				// upgrade. If it is absent, the installation is treated as new.
				String dirPath = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"Patch";
				File dir = new File(dirPath);
				isNewInstallation = !dir.exists();
				
				// An existing value is never overwritten, so a choice made in the UI survives
				// later runs.
				if(!DBUtil.hasGlobalConfigValue("showApplyToSimilarMonitors"))
				{
					if(isNewInstallation)
					{
						DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "false");
					}
					else
					{
						DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "true");
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes12 :: allowApplyToSimilarMonitors() :: Exception occured :: " + e.getMessage()); //No I18N
		}
	}
	
	private void cleanErroneousDBEntries(){
		try{
			// This first cleanup runs at once during fixIssues. The heavier CleanUp queries are
			// left to the scheduled run.
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");	//No I18N
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: cleanErroneousDBEntries() :: Error occured while executing AM_HOLISTICAPPLICATION cleanup query. Error message : "+e.getMessage()); //No I18N
			e.printStackTrace();
		}
		// The daemon flag lets the JVM exit without waiting for this timer.
		final Timer timer = new Timer("AMServicePackFixes12_cleanErroneousDBEntries", true); //No I18N
		Calendar date = Calendar.getInstance();
		// Example: on Saturday at 04:45 the date moves 7 days ahead and is then set to 03:30:00,
		// so CleanUp runs the next Saturday at 03:30. The date moves ahead only when the time is
		// 03:30 or later.
		if(date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && (date.get(Calendar.HOUR_OF_DAY)>3 || (date.get(Calendar.HOUR_OF_DAY)==3 && date.get(Calendar.MINUTE)>=30))){ 
	        date.add(Calendar.DATE, 7); 
	    } 
	    // On days other than the Saturday case above, the date is set to Saturday of the current
	    // Calendar week, at 03:30:00. If that time is already past, Timer.schedule runs the task
	    // at once.
	    date.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY); 
	    date.set(Calendar.HOUR_OF_DAY, 3); 
	    date.set(Calendar.MINUTE, 30); 
	    date.set(Calendar.SECOND, 0);
	    AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() scheduled at "+date.getTime().toString()); //No I18N
	    // Scheduled once. The anonymous task calls CleanUp.run directly on the timer thread
	    // instead of scheduling CleanUp itself.
	    timer.schedule(new TimerTask(){
	    	@Override
	    	public void run() {
	    		try {
	    			new CleanUp().run();
	    		} finally {
	    			// Cancelling in finally stops the timer thread after this single run, even if
	    			// CleanUp throws.
	    			timer.cancel();
	    		}
	    	}
	    }, date.getTime());
	}
	
	/**
	 * When the admin server has am.ee.defaultthresholds.delete set, it removes threshold configs
	 * below ID 1000 and their predefined mappings. fixIssues does not call it.
	 */
	public void deleteDefaultEEAdminThresholds(){
		try{
			if(EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.ee.defaultthresholds.delete")){//No I18N
				// Configs are deleted before the mappings. Both use the same cut-off of 1000.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_THRESHOLDCONFIG WHERE ID < 1000");//No I18N
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID < 1000");//No I18N
				// Setting the key to false makes this deletion happen only once until the key is
				// set to true again.
				DBUtil.updateGlobalConfigValue("am.ee.defaultthresholds.delete", "false");//No I18N
				AMLog.debug("AMServicePackFixes12 :: deleteDefaultAdminThresholds() :: Default Thresholds deleted ");//No I18N
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes12 :: deleteDefaultAdminThresholds() :: Error occured while executing query. Error message : "+e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts, then deletes, orphaned rows in several mapping tables, and logs each count and time
	 * taken. Each check only deletes when its count passes the threshold.
	 */
	class CleanUp extends TimerTask{
		@Override
		public void run() {
			AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() started"); //No I18N
			long t = System.currentTimeMillis();
			try{
				// The COUNT result is parsed with parseInt. An exception at any step skips the
				// rest and goes to the catch, which logs the elapsed time.
				int erroneousEntries = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE THRESHOLDCONFIGURATIONID NOT IN (SELECT ID FROM AM_THRESHOLDCONFIG)"));	//No I18N
				if(erroneousEntries > 0){
					long t1 = System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE THRESHOLDCONFIGURATIONID NOT IN (SELECT ID FROM AM_THRESHOLDCONFIG)");	//No I18N
					AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() :: "+erroneousEntries+" wrong entries in AM_ATTRIBUTETHRESHOLDMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms"); //No I18N
				}
				erroneousEntries = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)"));	//No I18N
				if(erroneousEntries > 0){
					long t1 = System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");	//No I18N
					AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() :: "+erroneousEntries+" wrong entries in AM_ATTRIBUTEACTIONMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms"); //No I18N
				}
				// Rows where both PARENTID and CHILDID are -1 are excluded here. Such rows are
				// kept, because -1 is never a managed object ID.
				erroneousEntries = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_PARENTCHILDMAPPER WHERE (PARENTID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject) OR CHILDID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)) AND PARENTID <> -1 AND CHILDID <> -1"));	//No I18N
				if(erroneousEntries > 0){
					long t1 = System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE (PARENTID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject) OR CHILDID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)) AND PARENTID <> -1 AND CHILDID <> -1");	//No I18N
					AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() :: "+erroneousEntries+" wrong entries in AM_PARENTCHILDMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms"); //No I18N
				}
				// This deletes rows where exactly one of PARENTID and CHILDID is -1. For example,
				// (-1, 205) and (205, -1) are removed, while (-1, -1) stays.
				erroneousEntries = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_PARENTCHILDMAPPER WHERE (PARENTID = -1 AND CHILDID <> -1) OR (PARENTID <> -1 AND CHILDID = -1)"));	//No I18N
				if(erroneousEntries > 0){
					long t1 = System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE (PARENTID = -1 AND CHILDID <> -1) OR (PARENTID <> -1 AND CHILDID = -1)");	//No I18N
					AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() :: "+erroneousEntries+" wrong entries in AM_PARENTCHILDMAPPER having PARENTID or CHILDID as -1 deleted after "+(System.currentTimeMillis()-t1)+" ms"); //No I18N
				}
				erroneousEntries = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_CONFIGURATION_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID)"));	//No I18N
				// Orphaned configuration rows are deleted only when there are more than 1000 of
				// them. For example, 800 orphans are left in place.
				if(erroneousEntries > 1000){
					long t1 = System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CONFIGURATION_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID)");	//No I18N
					AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() :: "+erroneousEntries+" wrong entries in AM_CONFIGURATION_INFO deleted after "+(System.currentTimeMillis()-t1)+" ms"); //No I18N
				}
				// A mapping is removed when either its parent or its child resource no longer
				// exists.
				erroneousEntries = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT COUNT(*) FROM AM_RCAMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID) OR NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID)"));	//No I18N
				if(erroneousEntries > 0){
					long t1 = System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID) OR NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID)");	//No I18N
					AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() :: "+erroneousEntries+" wrong entries in AM_RCAMAPPER deleted after "+(System.currentTimeMillis()-t1)+" ms"); //No I18N
				}
				AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() completed after "+(System.currentTimeMillis()-t)+" ms"); //No I18N
			}catch(Exception e){
				AMLog.logCleanupInfo("AMServicePackFixes12 :: cleanErroneousDBEntries() :: Exception after  "+(System.currentTimeMillis()-t)+" ms. Error message : "+e.getMessage()); //No I18N
				e.printStackTrace();
			}
		}
	}
}
