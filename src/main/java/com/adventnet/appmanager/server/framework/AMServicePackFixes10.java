/*
 * Applies one-off schema and data upgrades to the monitoring database: it widens or retypes
 * columns, adds missing columns, rebuilds keys and indexes, and corrects stored rows. fixIssues is
 * the entry point and runs a fixed sequence of these steps. Most steps detect whether they already
 * ran, either from a flag row in AM_GLOBALCONFIG read and written through DBUtil, or by inspecting
 * the live schema through column counts, column names or data types. The static dbServerType, set
 * at the start of fixIssues, picks the SQL dialect in several steps; others ask
 * DBQueryUtil.getDBType instead. The steps wrap their database work in try blocks that log
 * exceptions, so a failed statement in one step does not abort the later ones.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class AMServicePackFixes10 
{
	/**
	 * Overwritten by fixIssues from the am.dbserver.type system property before any step runs, so
	 * the mysql default applies only when a step is called without going through fixIssues.
	 * Readers compare it case-insensitively against mysql, mssql, pgsql or oracle.
	 */
	private static String dbServerType = "mysql";

	public void fixIssues() 
	{
		// Must be read first, because alterAMNetworkInterfaceTableColumnType,
		// alterMyPageforMgSubgroup and alterMOColumnLengths choose their SQL syntax from
		// dbServerType.
		dbServerType = System.getProperty("am.dbserver.type");
		alterAMNetworkInterfaceTableColumnType();
		updateSearchDocLinksforWorldMap();
		alterAttributesExtTableForFileMonitor();
		alterHostDiskUtilDataCollected();

		alterMyPageforMgSubgroup();
		
		// The ESX UUID copy is skipped entirely when Constants.sqlManager is true; in that case
		// its flag is never written.
		if(!Constants.sqlManager)
		{
			updateUUIDinConfTable();
		}
		// From here on, alterMOColumnLengths, alterAvblServWidgetFilterCondition,
		// deleteEmptyAttrib and updateAMPredefinedActionAttributeCol are flag-guarded.
		// alterAMIntegratedProdcuts decides from the schema, while updateAttributeUnitToMB and
		// alterMapViewLinkTable run on every call.
		alterMOColumnLengths();
		alterAvblServWidgetFilterCondition();
		alterAMIntegratedProdcuts();
		deleteEmptyAttrib();
		updateAttributeUnitToMB();
		updateAMPredefinedActionAttributeCol();
		alterMapViewLinkTable();
	}
	
	
	/**
	 * Acts only on SQL Server, widening AM_CAM_COLUMNAR_DATA.VALUE to VARCHAR(MAX); on any other
	 * database type it does nothing. No flag guards it, so each call reissues the same ALTER.
	 */
	public void alteramCAMColumnarTable()
	{
		try
		{
			if(DBQueryUtil.getDBType().equals("mssql"))
			{
				String query="alter table AM_CAM_COLUMNAR_DATA alter column VALUE VARCHAR(MAX)";
				AMConnectionPool.executeUpdateStmt(query);
			}
			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();

		}
	}
	

	/**
	 * Drops change triggers on five tables and then the trigger_log table. The dialect decides the
	 * trigger names: one trigger named table_trigger per table on PostgreSQL, and three
	 * (table_insert, table_update, table_delete) on the other branches. For topoobject under mysql
	 * it sends drop trigger if exists topoobject_insert, then _update and _delete.
	 */
	private void dropSearch360Triggers(){
		List<String> triggersToDrop = new ArrayList<String>();
		triggersToDrop.add("am_managedobject");
		triggersToDrop.add("am_holisticapplication");
		triggersToDrop.add("am_parentchildmapper");
		triggersToDrop.add("externaldevicedetails");
		triggersToDrop.add("topoobject");
		// The whole loop shares one try, so an exception on any table skips the remaining tables
		// and the trigger_log drop.
		try{
			for(int i = 0; i < triggersToDrop.size(); i++){
				String tableName = triggersToDrop.get(i);
				if(dbServerType.equalsIgnoreCase("pgsql")){
					// The table name is double-quoted, so PostgreSQL matches it exactly as
					// written, in lower case.
					String dropTrigger = "drop trigger if exists "+tableName+"_trigger on \""+tableName+"\" cascade ;";
					AMConnectionPool.executeUpdateStmt(dropTrigger);
				}else if(dbServerType.equalsIgnoreCase("mysql")){
					String dropTrigger_insert = "drop trigger if exists "+tableName+"_insert";
					String dropTrigger_update = "drop trigger if exists "+tableName+"_update";
					String dropTrigger_delete = "drop trigger if exists "+tableName+"_delete";
					AMConnectionPool.executeUpdateStmt(dropTrigger_insert);
					AMConnectionPool.executeUpdateStmt(dropTrigger_update);
					AMConnectionPool.executeUpdateStmt(dropTrigger_delete);
				}else if(dbServerType.equalsIgnoreCase("oracle")){
					// This branch sends a conditional batch that looks up the trigger by name and
					// type TR in sysobjects and drops it only if found, so a missing trigger is
					// not an error.
					String dropTrigger_insert = "IF EXISTS (SELECT name FROM sysobjects WHERE name = '" +tableName +"_insert' AND type = 'TR')"+ 
												" BEGIN "+
												" DROP TRIGGER "+tableName+"_insert "+
												" END ";
					
					String dropTrigger_update = "IF EXISTS (SELECT name FROM sysobjects WHERE name = '" +tableName +"_update' AND type = 'TR')"+ 
												" BEGIN "+
												" DROP TRIGGER "+tableName+"_update "+
												" END ";
					
					String dropTrigger_delete = "IF EXISTS (SELECT name FROM sysobjects WHERE name = '" +tableName +"_delete' AND type = 'TR')"+ 
												" BEGIN "+
												" DROP TRIGGER "+tableName+"_delete "+
												" END ";

					AMConnectionPool.executeUpdateStmt(dropTrigger_insert);
					AMConnectionPool.executeUpdateStmt(dropTrigger_update);
					AMConnectionPool.executeUpdateStmt(dropTrigger_delete);
				}
			}
			// Runs once after the loop whatever the database type. It has no IF EXISTS, so a
			// missing table raises an exception that the catch prints.
			String dropTriggerLog = "drop table trigger_log";
			AMConnectionPool.executeUpdateStmt(dropTriggerLog);
		}catch(Exception exx){
			exx.printStackTrace();
		}
	}

	private void alterMapViewLinkTable()
	{
		ResultSet rs = null;
		try
		{
			// Every step of this method is skipped for database types other than mssql and mysql.
			if(DBQueryUtil.getDBType().equals("mssql"))
			{
				String constraint = "";
				// Reads only the first row, because a table carries at most one primary key
				// constraint.
				rs  = AMConnectionPool.executeQueryStmt("select CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='MAPVIEWLINK' and CONSTRAINT_TYPE='PRIMARY KEY'");
				if(rs.next())
				{
					constraint = rs.getString("CONSTRAINT_NAME");
				}
				if(constraint != "" && constraint != null) //Drop only if the primary key exists
				{
					// The key is dropped before IFNAME is altered because SQL Server refuses to
					// alter a column that belongs to a primary key. IFNAME is part of the key that
					// is added back below.
					AMConnectionPool.executeUpdateStmt("ALTER TABLE MAPVIEWLINK DROP CONSTRAINT "+constraint+"");
				}
				AMConnectionPool.executeUpdateStmt("ALTER TABLE MAPVIEWLINK ALTER COLUMN IFNAME VARCHAR(200) NOT NULL");
				// The key is recreated under the fixed name MAPVIEWLINK_PK, so on a later call the
				// lookup above finds and drops this name.
				AMConnectionPool.executeUpdateStmt("ALTER TABLE MAPVIEWLINK ADD CONSTRAINT MAPVIEWLINK_PK PRIMARY KEY (SOURCE,DESTINATION,IFNAME,MAPVIEWID)");
			}
			else if(DBQueryUtil.getDBType().equals("mysql"))
			{
				// MySQL can change IFNAME in place, so no key handling is needed on this branch.
				AMConnectionPool.executeUpdateStmt("ALTER TABLE MAPVIEWLINK Modify IFNAME varchar(200) NOT NULL");
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}

	}
	/*
	 * This is used to delete the existing index from the report tables
	 */
	private void dropReportTableIndex()
	{
		ResultSet rs = null;
		try
		{
			// Acts as a run-once guard. Any AM_GLOBALCONFIG row named is.reporttable.indexed
			// counts as done, because only rs.next() is checked and the VALUE is never read.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+"is.reporttable.indexed"+"'";
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				AMConnectionPool.closeStatement(rs);
				AMLog.debug("Report tables are indexed properly.");
				return;
			}

			//Getting report table archived tables
			ResultSet rs1 = null;
			ArrayList<String> tableList = new ArrayList<String>();
			try
			{
				// Collects the archive tables of attributes that are archived or have reports
				// enabled. DISTINCT keeps each name once, so one remove call below is enough.
				rs1 =AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1");
				while(rs1.next())
				{
					String tablename = rs1.getString("ARCHIVEDDATA_TABLENAME");
					tableList.add(tablename);
				}
				//Remove AM_MinMaxAvgData table from list
				tableList.remove("AM_MinMaxAvgData");
				AMLog.debug("dropReportTableIndex tableList is :"+tableList);
				AMLog.debug("dropReportTableIndex tableList size :"+tableList.size());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeStatement(rs1);
			}

			if(!tableList.isEmpty())//deleting index for the report table
			{
				Statement todelete = null;
				String tableName = null;
				try
				{
					// All drops go into one batch. The index name follows the pattern table_ndx1,
					// so a table named T1 yields drop index T1_ndx1 on T1.
					todelete=AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
					for(int i=0; i< tableList.size(); i++){
						tableName = tableList.get(i);
						todelete.addBatch("drop index "+tableName+"_ndx1 on "+tableName);
					}
					// A failing drop surfaces as BatchUpdateException and is only printed. The
					// flag below is still written, so the drops are not retried on a later run.
					todelete.executeBatch();
				}
				catch(BatchUpdateException bue)
				{
					bue.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(todelete!=null)
					{
						try
						{
							todelete.clearBatch();
							todelete.close();
						}
						catch(Exception e){e.printStackTrace();}
					}
				}
				//update the value to indicate as done
				try
				{
					// The flag is written only when the table list was non-empty. With no report
					// tables, no flag is stored and the check repeats on every call.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES ('is.reporttable.indexed','true')");
				}
				catch(Exception ee){ee.printStackTrace();}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			try
			{
				// Removing the flag on an unexpected failure lets a later call retry the whole
				// index cleanup.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='is.reporttable.indexed'");
			} 
			catch (SQLException e1) 
			{
				e1.printStackTrace();			}
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}		
	private void dropAlertEventTableIndex() {
		ResultSet rs = null;
		try
		{
			// Uses the same run-once pattern as dropReportTableIndex, keyed on
			// is.alertevent.indexed.
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+"is.alertevent.indexed"+"'";
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				AMConnectionPool.closeStatement(rs);
				AMLog.debug("Alert & Event tables are indexed properly.");
				return;
			}   	

			//drop the old Alert and Event indexes and recreate the Event indexes
			Statement dropIndexStmt = null;
			try
			{
				// A single batch drops eight old Alert and Event indexes, recreates Event_ndx1 on
				// ENTITY and Event_ndx on SOURCE,CATEGORY, and then makes Event.SOURCE
				// varchar(255) not null. The drops come first, so the recreated names do not
				// collide with the old indexes of the same names.
				dropIndexStmt = AMConnectionPool.getConnection().createStatement();
				dropIndexStmt.addBatch("drop index Event_ndx on Event");
				dropIndexStmt.addBatch("drop index Event0_ndx on Event");
				dropIndexStmt.addBatch("drop index Event1_ndx on Event");
				dropIndexStmt.addBatch("drop index Event_ndx1 on Event");
				dropIndexStmt.addBatch("drop index Event_ndx2 on Event");
				dropIndexStmt.addBatch("drop index Alert0_ndx on Alert");
				dropIndexStmt.addBatch("drop index Alert1_ndx on Alert");
				dropIndexStmt.addBatch("drop index Alert_ndx2 on Alert");
				dropIndexStmt.addBatch("CREATE INDEX Event_ndx1 ON Event(ENTITY)");
				dropIndexStmt.addBatch("CREATE INDEX Event_ndx ON Event(SOURCE,CATEGORY)");
				// Takes the dialect from DBQueryUtil rather than dbServerType. SQL Server needs
				// ALTER COLUMN, while the other branch uses the MODIFY form.
				if(com.adventnet.appmanager.db.DBQueryUtil.getDBType().equals("mssql"))
					dropIndexStmt.addBatch("ALTER TABLE Event alter column SOURCE varchar(255) not null");
				else
					dropIndexStmt.addBatch("ALTER TABLE Event Modify SOURCE varchar(255) not null");
				dropIndexStmt.executeBatch();
				dropIndexStmt.clearBatch();
			}catch(Exception e)
			{
				e.printStackTrace();
			}finally{
				try{
					if(dropIndexStmt!=null){
						dropIndexStmt.close();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// update the value to indicate as done
			try
			{
				// Sits outside the batch try, so the flag is stored even when the batch failed and
				// the rebuild is not attempted again.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES ('is.alertevent.indexed','true')");
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}catch(Exception ex)
		{
			try
			{
				// Reached only when the guard query or a similar step throws. Deleting the flag
				// makes the next call try again.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='is.alertevent.indexed'");
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}


	public void alterAMNetworkInterfaceTableColumnType(){
		ResultSet rs = null;
		Statement st = null;
		ArrayList<String> aListConstraName = null;
		boolean columnTypeChanged = false;
		try{
			// The flag key holds the migration state. A missing, blank or literal "null" value
			// means not yet done. Any other value except "false", such as "true" or "yes", counts
			// as done and skips the method.
			String value = DBUtil.getGlobalConfigValue("am.host.netinter.col.type.changed.10310");
			if(value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null"))
			{
				value = "false";
			}
			if(value.equalsIgnoreCase("false")){
				try{
					// With the flag unset, the live column type is checked so that a database that
					// already has BIGINT is only flagged and never altered. The comparison ignores
					// case, so BIGINT and bigint both match. If no row comes back, the alter goes
					// ahead.
					rs = AMConnectionPool.executeQueryStmt("SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME='AM_NETWORKINTERFACE' AND COLUMN_NAME='DISCARDEDRAW_RX'");
					if(rs.next()){
						String type = rs.getString(1);
						if("bigint".equalsIgnoreCase(type)){
							columnTypeChanged = true;
						}
					}

				} catch(Exception ex){ex.printStackTrace();} finally {AMConnectionPool.closeStatement(rs);} 
				if(columnTypeChanged){
					DBUtil.insertIntoGlobalConfig("am.host.netinter.col.type.changed.10310", "true");
				}
			} else {
				columnTypeChanged = true;
			}
		}catch(Exception ex){ex.printStackTrace();}
		if(columnTypeChanged) return;

		AMLog.debug("SERVER NETWORK INTERFACE COLUMN DATA TYPE CHANGE:START TIME===============================>"+(new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S")).format(new Date()));
		// On MySQL the eight counters are widened in one batch. The flag is stored inside the same
		// try, so it is written only if executeBatch succeeds; otherwise the next call retries.
		if(dbServerType.equalsIgnoreCase("mysql")){
			try{

				st = AMConnectionPool.getConnection().createStatement();
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDEDRAW_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDED_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERRORRAW_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERROR_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDEDRAW_TX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN DISCARDED_TX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERRORRAW_TX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE MODIFY COLUMN ERROR_TX BIGINT");
				st.executeBatch();

				DBUtil.insertIntoGlobalConfig("am.host.netinter.col.type.changed.10310", "true");
			}catch(Exception ex){ 
				ex.printStackTrace();
			}finally {
				try{
					if(st!=null){
						st.close();
					}
					st = null;
				}catch(Exception ex){ex.printStackTrace();}
			}
			AMLog.debug("SERVER NETWORK INTERFACE COLUMN DATA TYPE CHANGE:END TIME===============================>"+(new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S")).format(new Date()));
			return;
		}else{
			// Every type other than mysql takes this SQL Server path. Default constraints on the
			// eight columns are collected first, because SQL Server will not change a column's
			// type while a default is bound to it.
			String query = "SELECT NAME FROM SYS.DEFAULT_CONSTRAINTS where OBJECT_NAME(PARENT_OBJECT_ID)='AM_NETWORKINTERFACE' AND COL_NAME(PARENT_OBJECT_ID,PARENT_COLUMN_ID) IN ('DISCARDEDRAW_RX','DISCARDED_RX','ERRORRAW_RX','ERROR_RX','DISCARDEDRAW_TX','DISCARDED_TX','ERRORRAW_TX','ERROR_TX')";
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					if(aListConstraName == null){
						aListConstraName = new ArrayList<String>();
					}
					aListConstraName.add(rs.getString("NAME"));

				}
				// Finding no default constraints is treated as already migrated: the flag is set
				// and the method returns without altering any column type.
				if(aListConstraName == null || aListConstraName.size() == 0){
					DBUtil.insertIntoGlobalConfig("am.host.netinter.col.type.changed.10310", "true");
					return;
				}

			}catch(Exception ex){ex.printStackTrace();} finally{
				AMConnectionPool.closeStatement(rs);
			}

			try{
				StringBuffer queryBuff = new StringBuffer();
				st = AMConnectionPool.getConnection().createStatement();
				// The buffer is cleared after each statement so it can be reused. A constraint
				// named DF_X yields ALTER TABLE AM_NETWORKINTERFACE DROP CONSTRAINT DF_X.
				for(int i = 0;i<aListConstraName.size();i++){
					queryBuff.append("ALTER TABLE AM_NETWORKINTERFACE DROP CONSTRAINT").append(" ").append(aListConstraName.get(i));
					st.addBatch(queryBuff.toString());
					queryBuff.delete(0, queryBuff.length());
				}
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDEDRAW_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDED_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERRORRAW_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERROR_RX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDEDRAW_TX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN DISCARDED_TX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERRORRAW_TX BIGINT");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ALTER COLUMN ERROR_TX BIGINT");
				// The defaults are re-added under fixed names with value -1, so the columns keep
				// their -1 default after the type change.
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_RX_RAW DEFAULT -1 FOR DISCARDEDRAW_RX");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_RX DEFAULT -1 FOR DISCARDED_RX");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_RX_RAW DEFAULT -1 FOR ERRORRAW_RX");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_RX DEFAULT -1 FOR ERROR_RX");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_TX_RAW DEFAULT -1 FOR DISCARDEDRAW_TX");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_DISCA_TX DEFAULT -1 FOR DISCARDED_TX");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_TX_RAW DEFAULT -1 FOR ERRORRAW_TX");
				st.addBatch("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT DF_AM_NETWORK_INTER_ERROR_TX DEFAULT -1 FOR ERROR_TX");
				st.executeBatch();
			}catch(Exception ex){
				ex.printStackTrace();
			}finally {
				try{
					if(st!=null){
						st.close();
					}
					st = null;
				}catch(Exception ex){ex.printStackTrace();}
			}
			try{
				// On this branch the flag is written after the finally, whether or not the batch
				// succeeded, so the SQL Server migration runs at most once.
				DBUtil.insertIntoGlobalConfig("am.host.netinter.col.type.changed.10310", "true");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			AMLog.debug("SERVER NETWORK INTERFACE COLUMN DATA TYPE CHANGE:END TIME===============================>"+(new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S")).format(new Date()));
		}
	}
	public void updateSearchDocLinksforWorldMap()
	{
		ResultSet rs = null;
		try
		{
			// Row 95 is rewritten only when its LINK contains the lower-case substring google. Any
			// other existing link is left untouched.
			rs = AMConnectionPool.executeQueryStmt("select LINK from AM_SearchDocLinks where LINKID=95");
			if(rs.next())
			{
				String maplink = rs.getString("LINK");
				if( maplink.indexOf("google") != -1)
					AMConnectionPool.executeUpdateStmt("update AM_SearchDocLinks set LINK='/help/administrative-operation/world-map.html' where LINKID=95");
			}
			else
			{
				// The insert lists no columns, so the four values must match the table's column
				// order.
				AMConnectionPool.executeUpdateStmt("insert into AM_SearchDocLinks values (95,'Google Map','Google Map', '/help/administrative-operation/world-map.html')");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(rs!=null){AMConnectionPool.closeStatement(rs);}
		}
	}

	public void alterAttributesExtTableForFileMonitor()
	{
		ResultSet rs = null;
		try
		{			
			String expression = null;
			rs = AMConnectionPool.executeQueryStmt("Select EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID=6011");
			// Only a non-empty EXPRESSION on attribute 6011 is blanked. An empty value or a
			// missing row leaves the table as it is, so a second call changes nothing.
			if( rs.next() && !rs.getString("EXPRESSION").equals("") )
			{
				expression=rs.getString("EXPRESSION");
			}
			if( expression != null )
			{	
				AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set EXPRESSION='' where ATTRIBUTEID=6011");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(rs!=null){AMConnectionPool.closeStatement(rs);}
		}
	}
	private void alterAMIntegratedProdcuts()
	{
		ResultSet rs = null;
		boolean isRemoteAvail = false;
		try
		{
			// The rows are never read; the query only supplies metadata. The loop checks whether
			// any column is named IS_REMOTE, ignoring case.
			rs = AMConnectionPool.executeQueryStmt("select * from AM_INTEGRATEDPRODUCTS");
			ResultSetMetaData meta = rs.getMetaData();
			int numCol = meta.getColumnCount();
			for(int i = 1 ; i <= numCol ; i++)
			{
				if(meta.getColumnName(i).equalsIgnoreCase("IS_REMOTE"))
				{
					isRemoteAvail = true;
				}
			}
			if(!isRemoteAvail)
			{
				if(DBQueryUtil.getDBType().equals("mssql"))
				{
					// On SQL Server, adding a NOT NULL column with a default fills existing rows
					// with 'false'. The other branch uses the add column form and leaves the
					// column nullable.
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INTEGRATEDPRODUCTS ADD IS_REMOTE VARCHAR(10) NOT NULL DEFAULT 'false'");					
				}
				else
				{
					AMConnectionPool.executeUpdateStmt("alter table AM_INTEGRATEDPRODUCTS add column IS_REMOTE varchar(10) default 'false'");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
	public void alterMOColumnLengths()
	{
		ResultSet rs = null;
		Statement st = null;
		try
		{
			// The flag is stored at the end of the same try, so any failure in the batch leaves it
			// unset and the next call retries the whole batch.
			String value = DBUtil.getGlobalConfigValue("am.db.alter.mo.column.length");
			AMLog.debug("alterMOColumnLengths : value of am.db.alter.mo.column.length is : "+value);
			if(value == null || value.trim().equals("") || value.equalsIgnoreCase("null"))
			{
				AMLog.debug("alterMOColumnLengths : About to modify the column lenghts");
				st = AMConnectionPool.getConnection().createStatement();
				// A dbServerType that is neither mysql nor mssql queues nothing. The empty batch
				// then runs and the flag is still set, so such databases are marked done without
				// changes.
				if(dbServerType.equalsIgnoreCase("mysql"))
				{
					st.addBatch("alter table ExternalDeviceDetails MODIFY COLUMN TYPE VARCHAR(115)");
					st.addBatch("alter table ExternalDeviceDetails MODIFY COLUMN DISPLAYNAME VARCHAR(515)");
					st.addBatch("alter table ExternalDeviceDetails MODIFY COLUMN CATEGORY VARCHAR(65)");
					st.addBatch("alter table ExternalDeviceInterfaceDetails MODIFY COLUMN NAME VARCHAR(100) NOT NULL");
					st.addBatch("alter table ExternalDeviceInterfaceDetails MODIFY COLUMN ROUTERNAME VARCHAR(100)");
					st.addBatch("alter table AM_ManagedObject MODIFY COLUMN TYPE VARCHAR(115) NOT NULL");
					st.addBatch("alter table AM_ManagedObject MODIFY COLUMN DISPLAYNAME VARCHAR(515) NOT NULL");
					st.addBatch("alter table AM_ManagedResourceType MODIFY COLUMN RESOURCETYPE VARCHAR(115) NOT NULL");
					st.addBatch("alter table AM_ManagedResourceType MODIFY COLUMN SUBGROUP VARCHAR(65)");
					st.addBatch("alter table AM_ManagedResourceType MODIFY COLUMN DISPLAYNAME VARCHAR(115)");
					st.addBatch("alter table AM_ManagedResourceType MODIFY COLUMN DESCRIPTION VARCHAR(115)");
					st.addBatch("alter table AM_ManagedResourceType MODIFY COLUMN SHORTNAME VARCHAR(115)");					
				}
				else if(dbServerType.equalsIgnoreCase("mssql"))
				{
					String constraint1 = "";
					// Takes the first constraint row returned for ExternalDeviceInterfaceDetails,
					// whatever its type. If none is found, NAME and ROUTERNAME are not altered on
					// SQL Server.
					rs=AMConnectionPool.executeQueryStmt("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS where table_name='ExternalDeviceInterfaceDetails'");
					if(rs.next()){
						constraint1 = rs.getString("CONSTRAINT_NAME");
					}
					st.addBatch("alter table ExternalDeviceDetails ALTER COLUMN TYPE VARCHAR(115)");
					st.addBatch("alter table ExternalDeviceDetails ALTER COLUMN DISPLAYNAME VARCHAR(515)");
					st.addBatch("alter table ExternalDeviceDetails ALTER COLUMN CATEGORY VARCHAR(65)");
					if(constraint1 != null && !constraint1.trim().equals(""))
					{
						// The constraint is dropped before NAME changes and a primary key over
						// PRODUCTID, NAME and IFINDEX is added afterwards, because SQL Server will
						// not alter a key column in place.
						st.addBatch("alter table ExternalDeviceInterfaceDetails drop CONSTRAINT "+constraint1);
						st.addBatch("alter table ExternalDeviceInterfaceDetails ALTER COLUMN NAME VARCHAR(100) NOT NULL");
						st.addBatch("alter table ExternalDeviceInterfaceDetails ADD CONSTRAINT PK_EXTDEVICEDETAILS PRIMARY KEY(PRODUCTID,NAME,IFINDEX)");
						st.addBatch("alter table ExternalDeviceInterfaceDetails ALTER COLUMN ROUTERNAME VARCHAR(100)");
					}
					st.addBatch("alter table AM_ManagedObject ALTER COLUMN TYPE VARCHAR(115) NOT NULL");
					st.addBatch("alter table AM_ManagedObject ALTER COLUMN DISPLAYNAME VARCHAR(515) NOT NULL");
					st.addBatch("alter table AM_ManagedResourceType ALTER COLUMN RESOURCETYPE VARCHAR(115) NOT NULL");
					st.addBatch("alter table AM_ManagedResourceType ALTER COLUMN SUBGROUP VARCHAR(65)");
					st.addBatch("alter table AM_ManagedResourceType ALTER COLUMN DISPLAYNAME VARCHAR(115)");
					st.addBatch("alter table AM_ManagedResourceType ALTER COLUMN DESCRIPTION VARCHAR(115)");
					st.addBatch("alter table AM_ManagedResourceType ALTER COLUMN SHORTNAME VARCHAR(115)");
				}						
				st.executeBatch();
				AMLog.debug("alterMOColumnLengths : Successfully modified the column lenghts");
				DBUtil.insertIntoGlobalConfig("am.db.alter.mo.column.length", "true");
			}
		}
		catch(Exception e)
		{
			AMLog.warning("alterMOColumnLengths : Problem in modifying column lenghts. ",e);
		}
		finally
		{

			try
			{
				if(rs!=null)
				{
					rs.close();

				}
				if(st!=null)
				{
					st.close();
				}
			}
			catch(Exception ex)
			{
				AMLog.warning("");
			}
		}
	}

	public void alterAvblServWidgetFilterCondition()
	{
		ResultSet rs = null;
		try
		{
			// Run-once guard. Only widgets whose DISPLAYNAME is Availability-Servers and whose
			// current RESOURCETYPE is $ComplexType_Servers are switched to $ComplexType_AllSers.
			String value = DBUtil.getGlobalConfigValue("am.db.alter.widget.avbl.server.condition");
			AMLog.debug("alterAvblServWidgetFilterCondition : value of am.db.alter.widget.avbl.server.condition is : "+value);
			if(value == null || value.trim().equals("") || value.equalsIgnoreCase("null"))
			{
				AMLog.debug("alterAvblServWidgetFilterCondition : About to modify Availability-Server widget filter condition ");
				AMConnectionPool.executeUpdateStmt("update AM_MYPAGE_WIDGETS set RESOURCETYPE='$ComplexType_AllSers' where DISPLAYNAME='Availability-Servers' and RESOURCETYPE='$ComplexType_Servers'");
				AMLog.debug("alterAvblServWidgetFilterCondition : Successfully modified the Availability-Server widget condition");
				DBUtil.insertIntoGlobalConfig("am.db.alter.widget.avbl.server.condition", "true");
				AMConnectionPool.closeStatement(rs);
			}
		}
		catch(Exception e)
		{
			AMLog.warning("alterAvblServWidgetFilterCondition : Problem in modifying Availability-Server widget condition. ",e);
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					rs.close();
				}
			}
			catch(Exception ex)
			{
				AMLog.warning("");
			}
		}
	}

	public void alterAmv1trapconfig()
	{
		try
		{
			// The flag is written only after the ALTER succeeds, so a failed ALTER repeats on the
			// next call. The statement uses the MODIFY COLUMN form whatever the database type.
			String value = DBUtil.getGlobalConfigValue("am_v1trapconfig.specifictype.modify.column");
			AMLog.debug("alterAmv1trapconfig: am_v1trapconfig.specifictype.modify.column  : "+value);
			if(value == null || value.trim().equals("") || value.equalsIgnoreCase("null"))
			{
				AMLog.debug("alterAmv1trapconfig : About to modify column SPECIFICTYPE in am_v1trapconfig");
				AMConnectionPool.executeUpdateStmt("Alter table AM_V1TRAPCONFIG MODIFY COLUMN SPECIFICTYPE VARCHAR(255)");
				AMLog.debug("alterRebrandInfoTable : Successfully modified the column SPECIFICTYPE in AM_V1TRAPCONFIG");
				DBUtil.insertIntoGlobalConfig("am_v1trapconfig.specifictype.modify.column", "true");

			}
		}
		catch(Exception e)
		{
			AMLog.warning("alterAmv1trapconfig : Problem in modifying SPECIFICTYPE in AM_V1TRAPCONFIG",e);
		}

	}

	public void alterRebrandInfoTable()
	{

		try
		{
			// The flag guards both the column add and the text fill, so the DESCRIPTION text is
			// written once and later edits to it are not overwritten.
			String value = DBUtil.getGlobalConfigValue("it360.rebrandinfo.add.column");
			AMLog.debug("alterRebrandInfoTable : value of it360.rebrandinfo.add.column is : "+value);
			if(value == null || value.trim().equals("") || value.equalsIgnoreCase("null"))
			{

				AMLog.debug("alterRebrandInfoTable : About to add new column in rebrandinfo ");
				DBUtil.addColumn("REBRANDINFO", "DESCRIPTION", "varchar","500","NULL");
				// No WHERE clause is used, so every REBRANDINFO row gets the same DESCRIPTION
				// text.
				AMConnectionPool.executeUpdateStmt("update REBRANDINFO set DESCRIPTION='<h1> Do away with siloed operations with Integrated IT Management</h1> <h2><br>Manage IT Operations and Service </br> Management from a single console</h2>'");
				AMLog.debug("alterRebrandInfoTable : Successfully add new column description in rebrandinfo ");
				DBUtil.insertIntoGlobalConfig("it360.rebrandinfo.add.column", "true");

			}
		}
		catch(Exception e)
		{
			AMLog.warning("alterRebrandInfoTable : Problem in adding new column-description  in rebrandinfo. ",e);
		}

	}

	public void alterMyPageforMgSubgroup()
	{
		ResultSet rs = null;
		try
		{
			// At most one row is fetched, and only the column count is used. Seventeen or fewer
			// columns are taken to mean SUBGROUP is absent: with 17 columns it is added, with 18
			// nothing happens.
			rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("SELECT * FROM AM_MYPAGE_WIDGETS",1));
			ResultSetMetaData metadata = rs.getMetaData();
			int columnCount =    metadata.getColumnCount() ; 

			if(columnCount <= 17)
			{
				// The null check keeps an unset dbServerType on the non-MySQL add syntax instead
				// of throwing.
				if(dbServerType !=null && dbServerType.equalsIgnoreCase("mysql"))
				{
					AMConnectionPool.executeUpdateStmt("alter table AM_MYPAGE_WIDGETS add column SUBGROUP integer");
				}
				else
				{
					AMConnectionPool.executeUpdateStmt("alter table AM_MYPAGE_WIDGETS add SUBGROUP integer");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
	private void alterHostDiskUtilDataCollected()
	{
		ResultSet rs = null;
		String dispquery =  "select * from HostDiskUtilDataCollected";
		dispquery = DBQueryUtil.getTopNValues(dispquery,1);
		try{
			rs = AMConnectionPool.executeQueryStmt(dispquery);
			// The column count decides the action. Exactly 6 columns means DISKTOTALSIZE is
			// missing and gets added. Any other count, such as 7 after a previous run, leaves the
			// table alone.
			int columnCount =    rs.getMetaData().getColumnCount();
			if(columnCount == 6){
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostDiskUtilDataCollected ADD DISKTOTALSIZE BIGINT");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}

	private void updateTotalMonitorCount() {
		ResultSet rs = null;
		ResultSet emailset = null;
		FileOutputStream fw = null;
		StringBuilder customerinfo = new StringBuilder();
		try{
			String dir =System.getProperty("webnms.rootdir");
			Properties prop =new Properties();

			// Existing keys are read from the customerInfo.txt file under the blog folder of
			// webnms.rootdir. If the file is absent, the properties start empty and the file is
			// created when written below.
			File customerFile=new File(dir+File.separator+"blog"+File.separator+"customerInfo.txt");
			if(customerFile.exists()){
				try (FileInputStream in = new FileInputStream(customerFile)) { prop.load(in); }
			}
			// Counts monitors whose type appears in AM_ManagedResourceType, excluding the HAI and
			// Network types and any resource listed as a child in AM_EUM_PARENTCHILD_MAPPING.
			rs =AMConnectionPool.executeQueryStmt("select count(*) as TotalMonitorCount from AM_ManagedObject,AM_ManagedResourceType where " +
					"AM_ManagedObject.type=AM_ManagedResourceType.resourcetype and AM_ManagedObject.TYPE not in ('HAI','Network') and AM_ManagedObject.RESOURCEID not in " +
					"(select CHILDID from AM_EUM_PARENTCHILD_MAPPING) ");
			if(rs.next()){
				prop.setProperty("TotalMonitors",rs.getString("TotalMonitorCount"));
			}
			boolean isEmptyEmail = false;
			String email = prop.getProperty("Email");
			if(email != null){
				int strlength = email.length();
				if(strlength <=4 )
				{
					isEmptyEmail = true;
				}
			}
			if(isEmptyEmail || email == null)
			{
				emailset =AMConnectionPool.executeQueryStmt("select EMAILID from AM_UserPasswordTable where USERNAME='admin'");
				// The admin user's address fills the gap; a null EMAILID becomes an empty string.
				// With no admin row, Email keeps whatever value it had.
				if(emailset.next())
				{
					String adminemail = emailset.getString("EMAILID");
					if(adminemail !=null)
					{
						prop.setProperty("Email",adminemail); 
					}
					else {
						prop.setProperty("Email","");
					}
				}
			}
			// The file is rewritten as plain key=value lines. A key missing from the properties is
			// written as the text null, so an absent Phone produces Phone=null.
			customerinfo.append("Name="+prop.getProperty("Name")+"\n");
			customerinfo.append("Email="+prop.getProperty("Email")+"\n");
			customerinfo.append("Phone="+prop.getProperty("Phone")+"\n");
			customerinfo.append("Company="+prop.getProperty("Company")+"\n");
			customerinfo.append("Country="+prop.getProperty("Country")+"\n");
			customerinfo.append("TotalMonitors="+prop.getProperty("TotalMonitors")+"\n");

			// The output stream replaces the whole file. getBytes uses the platform default
			// charset.
			fw = new FileOutputStream(customerFile);
			fw.write(customerinfo.toString().getBytes());
		}catch(Exception ex ){
			ex.printStackTrace();
		}finally{
			if(rs!= null){AMConnectionPool.closeStatement(rs);}
			if(emailset!= null){AMConnectionPool.closeStatement(emailset);}
			try{
				if(fw != null){fw.close();}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}


	}

	public void updateUUIDinConfTable(){

		try{

			// Guards the one-time copy of ESX UUIDs; once esx.uuid.Migrated reads true the whole
			// method is skipped.
			if(!DBUtil.getGlobalConfigValueasBoolean("esx.uuid.Migrated")) { //only when the ESX UUIDs are not migrated yet

				String typpidQuery = "SELECT TYPEID from AM_MONITOR_TYPES where TYPENAME = 'VMWare ESX/ESXi'";

				String dataTable = "AM_Script_String_Data_";

				ResultSet rs = null;

				String query = "insert into AM_CONFIGURATION_INFO " +
						"(RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) " +
						"values(?,?,?,?,?)";
				String uuidQuery = null;

				PreparedStatement ps = null;

				try {
					ps = AMConnectionPool.getConnection().prepareStatement(query);

					rs = AMConnectionPool.executeQueryStmt(typpidQuery);

					if(rs.next()){
						// The data table name ends in the type id. A TYPEID of 12 gives
						// AM_Script_String_Data_12. Without a matching row the name stays bare,
						// the next query fails and the catch prints the error.
						dataTable += rs.getString(1);
					}

					AMConnectionPool.closeStatement(rs);
					rs = null;

					uuidQuery = "select DISTINCT RESOURCEID,VALUE  from "+dataTable+" where ATTRIBUTEID=7535";

					rs = AMConnectionPool.executeQueryStmt(uuidQuery);

					while(rs.next()){

						// Each distinct pair of RESOURCEID and VALUE for attribute 7535 becomes
						// one row marked LATEST=1. The time is taken per row, so rows in one batch
						// can differ by a few milliseconds.
						ps.setLong(1, rs.getLong(1));   //resourceid
						ps.setInt(2, 7535);             //attributeid
						ps.setString(3, rs.getString(2)); //confvalue
						ps.setInt(4, 1);                //latest
						ps.setLong(5, System.currentTimeMillis());                //collectiontime

						ps.addBatch();
					}

					ps.executeBatch();
				} catch(Exception e){
					e.printStackTrace();
				}finally{
					try{
						if(ps!=null){ps.close();}
						if(rs!=null){AMConnectionPool.closeStatement(rs);}
					}catch(Exception ex){
						AMLog.debug("Exception while closing preparedstatement or resultset :"+ex.getMessage());
					}
				}
				// Sits outside the inner try, so the flag is set even when the copy failed and the
				// copy is never retried.
				DBUtil.insertIntoGlobalConfig("esx.uuid.Migrated", "true");
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	public void deleteEmptyAttrib(){
		Statement st = null;
		try{
			String value = DBUtil.getGlobalConfigValue("am.db.delete.empty.attriutes");
			AMLog.debug("am.db.delete.empty.attriutes : value of am.db.delete.empty.attriutes is : "+value);
			if(value == null || value.trim().equals("") || value.equalsIgnoreCase("null")){
				// Attributes whose ATTRIBUTE is the empty string are the targets; their ids are
				// found through this subquery, which is re-run inside each delete.
				String selEmpty = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTE=''";
				st = AMConnectionPool.getConnection().createStatement();
				st.addBatch("delete from Event where CATEGORY in ("+selEmpty+")");
				st.addBatch("delete from Alert where CATEGORY in ("+selEmpty+")");
				st.addBatch("delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in ("+selEmpty+")");
				// The attribute rows must be deleted last. If they went first, the subquery in the
				// Event, Alert and AM_RCAMAPPER deletes would find no ids and leave those rows
				// behind.
				st.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTE=''");
				st.executeBatch();
				AMLog.debug("Empty attributes deleted.");
				// The flag is set only after the whole batch succeeds. A failure is logged as
				// fatal and the deletes run again on the next call.
				DBUtil.insertIntoGlobalConfig("am.db.delete.empty.attriutes", "true");
			}
		}catch(Exception e){
			AMLog.fatal("Exception while deleting empty attribute: "+e);
		}finally{
			if(st!=null){
				try{
					st.close();
				}catch(SQLException e){
					AMLog.fatal("Exception while closing statement object inside deleteEmptyAttrib: "+e);
				}
			}
		}
	}

	private void updateAMPredefinedActionAttributeCol() {
		try {
			String val = DBUtil.getGlobalConfigValue("am.managedobjects.attribute.col.update");
			if(val == null || val == ""){
				try{
					// The update is a named query run through DBQueryUtil and applies only when
					// AM_PredefinedAction still has an ATTRIBUTE column.
					if(DBUtil.isColumnExists("AM_PredefinedAction", "ATTRIBUTE")){  /* updating the column attribute's value in AM_PredefinedAction table to attributeid column */
						DBQueryUtil.executeUpdateStmt("am.ampredefinedAction.attributeidCol.update");
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}finally{
					// Writing the flag in finally marks the step done even when the update threw,
					// so it runs at most once.
					DBUtil.insertIntoGlobalConfig("am.managedobjects.attribute.col.update", "true");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void updateAttributeUnitToMB(){
		try{
			// No guard is used. Setting the constant MB on the same three attribute ids gives the
			// same result on every call.
			AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES set UNITS='MB' where ATTRIBUTEID in (3130,3129,3128)");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
