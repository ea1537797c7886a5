/*
 * Deletes rows older than a per-table retention window, using AM_DataCleanupInfo as the driver
 * table: each row names a table, its time column, a retention interval in hours and an optional
 * extra SQL condition. cleanup first registers archive tables that have no entry yet, then deletes
 * each selected entry's old rows in size-limited batches, records a success or failure STATUS per
 * entry ID, purges old trap events and, on Sunday evenings when configured, removes rows that
 * reference no managed object. checkDataCleanUp removes or clamps rows whose timestamps lie in the
 * future and trims configuration data tables. deleteUnwantedPatches prunes the patches directory,
 * keeping the running build and the entry sorted just before it. All database work goes through
 * static AMConnectionPool calls, so the class holds no state besides the default batch size.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.ReportDataUtilities;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class AMDataCleanupUtil{
	 
	/**
	 * Default number of rows one delete statement may remove; getMaxRowsToBeDeletedPerQuery uses
	 * it when the global config value is missing, blank or not a number.
	 */
	private final int maxRowsToBeDELTEDPerQuery = 100000;

    /**
     * Stamps the current time in milliseconds into VALUE for every entry with SCHEDULE 1. Failures
     * are logged and printed but not rethrown, so callers never see the declared exception from
     * this method.
     */
    public void setTimeStamp() throws AMDataCleanupException {
        long time = System.currentTimeMillis();
        ResultSet set= null;
        try {
        	String updateQuery = "update AM_DataCleanupInfo set VALUE="+time+" where AM_DataCleanupInfo.SCHEDULE ="+1;
        	AMConnectionPool.executeUpdateStmt(updateQuery);
             
        }
        catch(Exception ex) {
            AMLog.logCleanupInfo("DataCleanup : Exception Thrown : setTimeStamp : "+ex.getMessage());
            ex.printStackTrace();
        	
        }finally {
        	closeResultSet(set);
        }
    }

    /**
     * A null argument returns without writing anything. Every column is built into the statement
     * through string concatenation, so a null field is stored as the text null and numeric fields
     * are also sent quoted. A database failure is wrapped in AMDataCleanupException that carries
     * the full query text.
     */
    public void insertToDB(AMDataCleanupInfo data) throws AMDataCleanupException {
        if(data == null) {
            return;
        }
        String tableName = data.getTableName();
        String columnName = data.getColumnName();
        String value = data.getValue();
        String message = data.getMessage();
        int status = data.getStatus();
        int schedule = data.getSchedule();
        int interval = data.getInterval();
        
        // The ID is reserved before the insert is built. If the insert then fails, that ID is not
        // used.
        int id = DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo");
       
        String conditions = data.getConditions();
        
        AMConnectionPool.getInstance();
        String query = "insert into AM_DataCleanupInfo (ID,TABLENAME,COLUMNNAME,VALUE,MESSAGE,STATUS,SCHEDULE,SCHEDULE_INTERVAL,CONDITIONS) values('"+ id+ "','"+ tableName+ "','"+ columnName+ "','"+ value+ "','"+ message+ "','"+ status+ "','"+ schedule+ "','"+ interval+ "','"+ conditions+ "')";

        try {
            AMConnectionPool.executeUpdateStmt(query);           
        }catch(Exception ex) {
            String mesg = "Problem in inserting the datas into AM_DataCleanupInfo table. Query formed : "+query;
            throw new AMDataCleanupException(mesg,ex);
        }
    }
    /**
     * Removes entries that statusUpdate marked successful (STATUS 1) whose SCHEDULE is 2. An error
     * is printed and rethrown as AMDataCleanupException.
     */
    public void selfCleanup() throws AMDataCleanupException{

    String query = "delete from AM_DataCleanupInfo where AM_DataCleanupInfo.STATUS='1' and AM_DataCleanupInfo.SCHEDULE='2'";

    try{
    	AMConnectionPool.getInstance();
        AMConnectionPool.executeUpdateStmt(query);	
    }
    catch(Exception ex){
    	ex.printStackTrace();
        throw new AMDataCleanupException(ex.getMessage(),ex);
    }

    }

    /**
     * The cutoff time is taken once, before the entries are read, so every table in one run is cut
     * at the same instant. The entries selected are those with STATUS 3 or SCHEDULE 1. After
     * statusUpdate sets STATUS to 1 or 2, only SCHEDULE 1 entries are picked up again in later
     * runs.
     */
    public void cleanup() throws AMDataCleanupException{
    	
    	AMLog.logCleanupInfo("AMDataCleanupUtil :::  Inside :::cleanup");
    	
        // Table names from the schema are matched against each entry's trimmed, lower-cased
        // TABLENAME. When the list is empty the match is skipped and every entry is processed.
        List<String> allTableList = DBUtil.getAPMTablesFromSchema();
        if(allTableList == null) {
            allTableList = new ArrayList<String>();
        }
        // Registration errors are only printed, so cleanup still runs with the entries already
        // present.
        try {
            // This is to find and insert all tables which is cleaned up by Cleanup Thread.
            findAndInsertMissingTables(allTableList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int rowCount = 0;    
        long time = System.currentTimeMillis(); 
        // Uses the same filter as the main selection. If this query fails, rowCount stays 0 and
        // the method returns without doing any deletes.
        String countQuery = "select count(*) as rowcounts from AM_DataCleanupInfo where STATUS='3' or AM_DataCleanupInfo.SCHEDULE='1'";
        ResultSet tempSet = null;
        try{
            tempSet = AMConnectionPool.executeQueryStmt(countQuery);// Execute the query("select...")	
            if (tempSet.next()) {
                rowCount = tempSet.getInt("rowcounts");
            }	    
        }
        catch (Exception ex){
            ex.printStackTrace();        
        }finally{
            AMConnectionPool.closeStatement(tempSet);
        }    	
        if(rowCount == 0 ) {
            //Proceed only if there is atleast one entry
            return;
        }
        ResultSet set= null;        
        String query = "select AM_DataCleanupInfo.ID, AM_DataCleanupInfo.TABLENAME, AM_DataCleanupInfo.COLUMNNAME, AM_DataCleanupInfo.VALUE, AM_DataCleanupInfo.SCHEDULE_INTERVAL, AM_DataCleanupInfo.CONDITIONS from AM_DataCleanupInfo where STATUS='3' or AM_DataCleanupInfo.SCHEDULE='1'";
        try{                
            set = AMConnectionPool.executeQueryStmt(query);// Execute the query("select...")
            // Maps a table name to a list of long[2] {start, end} time ranges whose rows must be
            // kept.
            Map vals=ReportDataUtilities.returnDataForCleanUp();            
            ArrayList<String> strArr = new ArrayList<String>();            
            int[] updateCounts = null;
	      List<String> ids = new ArrayList<String>();
            List<Integer> updateCountsList = new ArrayList<Integer>();
            int count = 0;
           
            int size = allTableList.size();            
            boolean minMaxCleanUp = false;
            // The batch size is read once per run and is also the value that ends the delete loop
            // below.
            int maxRowsToBeDeletedPerQuery = getMaxRowsToBeDeletedPerQuery();
            
            long start=System.currentTimeMillis();
            Date curDate = new Date(start);
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(curDate);
            // Calendar.DAY_OF_WEEK gives 1 for Sunday and 7 for Saturday. The weekend checks below
            // rely on this.
            int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
            int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
            
            while(set.next()) {
            	
                String tableName = set.getString("TABLENAME"); 
                // Entries whose table is not in a non-empty schema list are skipped without any
                // status update.
                if (size>0 && !allTableList.contains(tableName.trim().toLowerCase())) {
                    continue;
                }
                // Any table whose name contains minmaxavgdata is cleaned only on Saturday or
                // Sunday at hour 20 or later, unless am.data.cleanup.archiveTables.everytime is
                // true. Outside that window the entry is skipped entirely.
                if(tableName.toLowerCase().indexOf("minmaxavgdata") != -1 && !"true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.data.cleanup.archiveTables.everytime"))) {                   
                	if((currentDay==1 || currentDay==7) && (currenthour>=20)) { // cleanup happens only on Saturday and Sunday from 20:00
                		minMaxCleanUp = true;
                	}
                	else {				
                		continue;
   				} 
                }
                String id = set.getString("ID");
                String columnName = set.getString("COLUMNNAME");
                int intervalVal = set.getInt("SCHEDULE_INTERVAL");
                String condition = set.getString("CONDITIONS");
                // A SCHEDULE_INTERVAL of zero or less is replaced with a 12 hour retention for
                // this run only. The stored value is not changed.
                if(intervalVal <= 0) {
                    intervalVal = 12; // If schedule interval is not greater than zero hours then data will be retained only for 12 hours.
                    AMLog.logCleanupInfo("AMDataCleanup : SCHEDULE INTERVAL value is not greater than zero for TABLENAME="+tableName+", so proceeding with default value of 12 hours.");
                }
                String anomalycondition="";
                boolean isAnomaly=false;
                // One exclusion is added per kept range. For example, the range {1000000, 2000000}
                // on column ARCHIVEDTIME adds " and ARCHIVEDTIME Not Between 992000 and 2000000",
                // so the kept window starts 8000 ms before the range.
                if(vals.get(tableName)!=null) {
                    isAnomaly=true;
                    List anomalyRanges = (List)vals.get(tableName);
                    for(int j=0;j<anomalyRanges.size();j++) {
                        long timestamps[] = (long[])anomalyRanges.get(j);
                        long starttime = timestamps[0];
                        long endtime = timestamps[1];
                        // keep the anomaly range, starting 8 seconds early
                        anomalycondition += " and "+ columnName+" Not Between " + (starttime-8000) + " and "+endtime; 
                    }
                }
                // The interval is in hours and is turned into milliseconds. For example, 12 hours
                // gives 12*60*60*1000 = 43,200,000, so rows whose time column is at or before time
                // minus 43,200,000 are deleted.
                long timeinterval1 = Long.parseLong(String.valueOf(intervalVal));
                StringBuilder criteria=new StringBuilder(" ")
                    .append(" where ").append(columnName).append("<=").append((time-timeinterval1*60*60*1000)).append(" ");                                  
                
                // The stored condition is appended as raw SQL, for example DURATION=1 for the 90
                // day rows that findAndInsertMissingTables creates.
                if(null != condition && !condition.trim().equals("")) {                    
                    criteria.append(" and ").append(condition).append(" ");
                }                
                if(isAnomaly) {
                    criteria.append(anomalycondition).append(" ");
                }
                int noOfRowsAffected=0;
                int total=0;
                try {                    
                    // The loop repeats only while a full batch was removed. With a limit of 100000
                    // and 250000 matching rows, the passes delete 100000, 100000 and 50000, then
                    // stop with total 250000. With exactly 200000 rows, a third pass deletes 0 and
                    // ends the loop.
                    do {
                    	  AMLog.logCleanupInfo("AMDAtaCleanupUtil: cleanup query "+getDeleteQueryWithLimit(tableName, criteria.toString(), maxRowsToBeDeletedPerQuery));
                        noOfRowsAffected=AMConnectionPool.executeUpdateStmt(getDeleteQueryWithLimit(tableName, criteria.toString(), maxRowsToBeDeletedPerQuery));
                        AMLog.logCleanupInfo("AMDAtaCleanupUtil: No of rows affected is-----"+noOfRowsAffected);
// The ID is recorded with the success marker -2 only once, and only if at least one row was
// deleted. Entries that deleted nothing get no status update and stay selected.
if(noOfRowsAffected>0 && !ids.contains(id)) {
  ids.add(id);
  updateCountsList.add(-2);
}
                                       
                        total=noOfRowsAffected+total;   
                     } while(noOfRowsAffected == maxRowsToBeDeletedPerQuery);
                    AMLog.logCleanupInfo("AMDAtaCleanupUtil: Totally deleted data-------"+total);                    
                 }
                 catch(Exception e) {
// On failure the ID is appended with -3 even if it was already recorded as -2. statusUpdate treats
// any -3 for an ID as a failure.
ids.add(id);
updateCountsList.add(-3);                    
                    AMLog.logCleanupInfo("AMDAtaCleanupUtil: Clean up of the table failed for the table with id "+id);
                    e.printStackTrace();
                 }

               } 
            if(minMaxCleanUp) {
				AMLog.logCleanupInfo("AMDataCleanup : Cleanup will happen for Reporting Data");
            }
            try {
// ids and updateCountsList are parallel lists: position k of one belongs to position k of the
// other.
statusUpdate(ids.toArray(new String[0]), updateCountsList);
            } catch(Exception se) {
                se.printStackTrace();
            }

            // Trap cleanup runs after the status update, and its failure is only printed, so it
            // cannot undo or block the recorded statuses.
            query = getUnSoliTrapsCleanupQuery();
            AMLog.logCleanupInfo("Deleting UnSoliTraps query:"+query);
            if (query != null) {
                try{
                    AMConnectionPool.executeUpdateStmt(query);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            // Stray-entry removal needs the am.remove.stray.entries flag and also Sunday (day 1)
            // at hour 20 or later.
            if(DBUtil.getGlobalConfigValueasBoolean("am.remove.stray.entries")) {
                if((currentDay==1) && (currenthour>=20)) { // stray entries are removed only on Sunday from 20:00
                    try{
                        removeStrayEntries();
                        }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            
        } catch(Exception ex) {
        	ex.printStackTrace();
            // Reached mainly when the main selection or its iteration fails. Errors inside each
            // entry, the status update, trap cleanup and stray removal are caught where they
            // occur.
            throw new AMDataCleanupException(ex.getMessage(),ex);
        }
        finally{
            closeResultSet(set);
            closeResultSet(tempSet);
        }
        AMLog.logCleanupInfo("AMDataCleanupUtil :::  END :::cleanup");
    }    
    /**
     * Removes/deletes the stray entries from the DB.
     * This will delete all the rows from some tables where the value is not present in the referenced tables.
     */
    public static void removeStrayEntries(){
        Statement st=null;
        try{
            AMLog.debug("About to remove stray entries in DB.");
            // All deletes go into one statement batch and are sent together by executeBatch. Only
            // the statement is closed in the finally block.
            Connection con1=AMConnectionPool.getConnection();
            st=con1.createStatement();
            String strayQuery1="delete from AM_AssociatedExtDevices where RESID NOT IN (select RESOURCEID from AM_ManagedObject)";
            st.addBatch(strayQuery1);
            // Rows whose SOURCE is -1 are kept even though no managed object has that ID.
            String delAlertQry="delete from Alert where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1";
            st.addBatch(delAlertQry);
            String delTrapQry="delete from Event where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1";
            st.addBatch(delTrapQry);
            // External device rows are matched by RESOURCENAME and are removed only when
            // opmConnector.addDeviceMO.default is true.
            if(DBUtil.getGlobalConfigValueasBoolean("opmConnector.addDeviceMO.default")) {
                String delDeviceDetails="delete from ExternalDeviceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)";
                st.addBatch(delDeviceDetails);
                String delDeviceInterfaceDetails="delete from ExternalDeviceInterfaceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)";
                st.addBatch(delDeviceInterfaceDetails);
            }
            // Parent and child columns are checked separately, so a mapping row is deleted if
            // either side no longer exists. An ID of -1 is exempt on both sides.
            String strayQuery3="delete from AM_ParentChildMapper where CHILDID NOT IN (select RESOURCEID from AM_ManagedObject) and CHILDID <> -1";
            st.addBatch(strayQuery3);
            String strayQuery4="delete from AM_ParentChildMapper where PARENTID NOT IN (select RESOURCEID from AM_ManagedObject) and PARENTID <> -1";
            st.addBatch(strayQuery4);
            // Rows with PRODUCTID -1 are removed whether or not the device config flag is set.
            String strayQuery5="delete from ExternalDeviceDetails where PRODUCTID=-1";
            st.addBatch(strayQuery5);
            String strayQuery6="delete from ExternalDeviceInterfaceDetails where PRODUCTID=-1";
            st.addBatch(strayQuery6);
            st.executeBatch();    
            AMLog.debug("Successfully removed stray entries in DB");
        }catch(Exception e){
            // A failure is logged as a warning and not rethrown. How much of the batch was applied
            // depends on the JDBC driver.
            AMLog.warning("Error while removing stray entries",e);
        }finally {
            try {
                if(st != null)
                    st.close();
            }catch(Exception ex) {
                AMLog.warning("");
            }
        }
    }
    /**
     * method to get the delete query that has the limit specific to db vendor, like with top and limit
     * @param tableName the table from which rows are to be deleted
     * @param criteria the where clause selecting the rows to be deleted
     * @param limit the maximum number of rows to be deleted as single statement
     * @return delete query with limit as string
     */
    private String getDeleteQueryWithLimit(String tableName, String criteria, int limit) {
    	// A null or empty table name, or a limit of 0, returns an empty string instead of a
    	// statement.
    	StringBuilder toReturn = new StringBuilder("");    	
    	if(tableName == null || tableName.isEmpty() || limit == 0) {
    		return toReturn.toString();
    	}
    	// criteria already starts with " where ...", so this gives " from TABLE where ... ".
    	String commonQuery = new StringBuilder(" ").append(" from ").append(tableName).append(criteria).append(" ").toString();    	
    	// SQL Server deletes through a CTE limited by TOP. For table T with limit 100, the query
    	// is "With CTE as ( select top 100 * from T where ... ) DELETE FROM CTE;".
    	if(DBQueryUtil.isMssql()) {
    		toReturn.append("With CTE as ( select top ").append(limit).append(" * ").append(commonQuery).append(" ) DELETE FROM CTE;");    		
        }
        else if(DBQueryUtil.isPgsql()) {
        	// PostgreSQL has no DELETE ... LIMIT, so the rows are chosen by their physical ctid in
        	// a limited subselect and then deleted by ctid.
        	toReturn.append("DELETE FROM ").append(tableName).append(" where ctid in (SELECT ctid ").append(commonQuery).append(" LIMIT ").append(limit).append(");");
        }
        else {
        	// Other databases get DELETE ... LIMIT n, which works in MySQL-style dialects.
        	toReturn.append("DELETE ").append(commonQuery).append(" LIMIT ").append(limit).append(";");
        }        
       return toReturn.toString();
    }
    /**
     * A config value that is not a number prints a stack trace and falls back to the default. Zero
     * or negative numbers are returned as they are, and 0 makes getDeleteQueryWithLimit return an
     * empty query.
     */
    private int getMaxRowsToBeDeletedPerQuery() {
		int toReturn = maxRowsToBeDELTEDPerQuery;
		try {
			String maxRowsToBeDeleted = DBUtil.getGlobalConfigValue("am.data.cleanup.maxrowstobedeletedperquery");
			if(maxRowsToBeDeleted != null && !maxRowsToBeDeleted.trim().equals("")) {
				toReturn = Integer.parseInt(maxRowsToBeDeleted);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
    /**
     * Retrieves missing tables and inserts the records into the AM_DataCleanupInfo Table. This is called when cleanup is in Progress.
     * @throws AMDataCleanupException
     * @param allTableList
     */
    private void findAndInsertMissingTables(List<String> allTableList) throws AMDataCleanupException {
        // Finds archive tables of attributes that are archiving or have reports enabled, and that
        // have no AM_DataCleanupInfo row yet, using a left join with an IS NULL check.
        String msngTablesQuery = "SELECT DISTINCT AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME  "
            + " WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND (AM_ATTRIBUTES_EXT.ISARCHIVEING=1 OR AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1)";
        // On PostgreSQL both sides are trimmed before matching, so padded names do not look
        // missing.
        if(DBQueryUtil.isPgsql()) {
        	msngTablesQuery = "SELECT DISTINCT(TRIM(AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME)) FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON TRIM(AM_DataCleanupInfo.TABLENAME)=TRIM(AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME)"
            + " WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND (AM_ATTRIBUTES_EXT.ISARCHIVEING=1 OR AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1)";	
        }
        
        AMConnectionPool.getInstance();
        ResultSet set = null;
        // One AMDataCleanupInfo object is reused for every insert and its fields are overwritten
        // each time. STATUS 3 and SCHEDULE 1 make the new rows eligible in the cleanup run that
        // follows.
        AMDataCleanupInfo CleanupData = new AMDataCleanupInfo();
        try {
            //Entry for the tables which are we going to use for Historical Reports Data's
            CleanupData.setColumnName("ARCHIVEDTIME") ;
            CleanupData.setValue(Long.toString(System.currentTimeMillis()));
            CleanupData.setMessage("NotExecuted");
            CleanupData.setStatus(3);
            CleanupData.setSchedule(1);
            set = AMConnectionPool.executeQueryStmt(msngTablesQuery);
            while(set.next()) {
                // Tables absent from a non-empty schema list are logged and not registered.
                if(allTableList.size()>0 && !allTableList.contains(set.getString(1).trim().toLowerCase())) {
                    AMLog.logCleanupInfo("AMDataCleanup : Entry for the table "+set.getString(1)+" is not inserted into AM_DataCleanupInfo Table as it was not present in Information Schema");
                    continue;
                }
                // Each table gets two entries: 12*60*3 = 2160 hours (90 days) for DURATION=1 rows
                // and 24*365 = 8760 hours (365 days) for DURATION=2 rows.
                CleanupData.setInterval(12*60*3); //90 days
                CleanupData.setTableName(set.getString(1).trim())  ;
                CleanupData.setConditions("DURATION="+1);
                // If an insert fails, the exception ends the loop and is rethrown. Rows inserted
                // before it remain.
                insertToDB(CleanupData);    	
			    CleanupData.setInterval(24*365);//365 days                                
			    CleanupData.setTableName(set.getString(1).trim())  ;
				CleanupData.setConditions("DURATION="+2);
				insertToDB(CleanupData); 
				AMLog.logCleanupInfo("the entry for the table "+set.getString(1)+" is inserted into AM_DataCleanupInfo Table");                
            } 
        } catch(Exception ee) {
        	ee.printStackTrace();
            throw new AMDataCleanupException(ee.getMessage(),ee);
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        
        //At log level 4, logs the data tables that have no entry in AM_DataCleanupInfo,
        //excluding the blocked tables, attribute types 5 and 6 and archival attributes.
        
        if(AMLog.getLogLevel() == 4) { 
            // The trailing 'Dummy value' closes the quoted list, so every real name can be
            // followed by a comma and the IN list stays valid.
            String tablesNotNeeded= "'AM_JB_WebAppData'," +
                "'AM_MYSQLDETAILS'," +
                "'AM_MYSQLREPLICATION'," +
                "'AM_MSSQLJOBDETAILS'," +
                "'AM_AS400_MESSAGES'," +
                "'AM_AS400_ALERTSTATUS'," +
                "'AM_AS400_SPOOL'," +
                "'AM_AS400_SUBSYSTEM'," +
                "'AM_AS400_PRINTER'," +
                "'AM_AS400_JOBS'," +
                "'AM_AS400_PROBLEM'," +
                "'AM_AS400_SUBSYSTEMMONITORING'," +
                "'AM_AS400_HISTORYLOGS'," +
                "'AM_CONFIGURATION_INFO'," +
                "'AM_MYSQL_CONFIGURATION_INFO'," +
                "'AM_HOST_CONFIG_INFO'," +
                "'AM_CAM_DC_ATTRIBUTES',"+
            "'Dummy value'";
            
            // Lists data tables with no cleanup entry whose attribute type is not 5 or 6, that are
            // not excluded above, and that have no archival attribute. This is used only for
            // logging.
            String tablesQuery="SELECT DISTINCT AM_ATTRIBUTES_EXT.DATATABLE FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN " +
                "AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.DATATABLE JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID LEFT OUTER JOIN AM_ATTRIBUTES_ARCHIVAL " +
                "ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID WHERE  AM_DataCleanupInfo.TABLENAME IS NULL  AND AM_ATTRIBUTES.TYPE NOT IN(5,6) AND AM_ATTRIBUTES_EXT.DATATABLE NOT IN  ("+tablesNotNeeded+")"+                
                " AND AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID IS NULL";
            
            try {
                // The result set variable is reused here. The one from the first query was already
                // closed in the finally block above.
                set = AMConnectionPool.executeQueryStmt(tablesQuery);
                AMLog.logCleanupInfo("RepairFatalErrors "+ new Date()+" DATATABLES MISSING IN THE TABLE AM_DataCleanupInfo ARE : ===> ");
                while(set.next()) {
                    AMLog.logCleanupInfo("========> :" +set.getString("DATATABLE"));
                }
            } catch(Exception ex) {
                AMLog.logCleanupInfo("DataCleanup : Exception caught while Logging the DATATABLE in LOGS for Missing Tables in the AM_DataCleanupInfo.");
            }
	    AMConnectionPool.closeStatement(set);
        }
        // Caps the DURATION=1 retention at 720 hours (30 days) for the tables in
        // AMDataCleanupInfo.problematicTables. Entries already at 720 or below are not changed.
        // Failure is only logged.
        String chngIntervalQuery="Update AM_DataCleanupInfo set SCHEDULE_INTERVAL='720' where TABLENAME in ("+AMDataCleanupInfo.problematicTables+") and SCHEDULE_INTERVAL>720 and CONDITIONS='DURATION=1'";
        try {
            AMConnectionPool.executeUpdateStmt(chngIntervalQuery);
        } catch(Exception ex) {
            AMLog.logCleanupInfo("DataCleanup : Exception caught while updating the Schedule_Interval in AM_DataCleanupInfo table for Problematic Tables.");
            AMLog.logCleanupInfo("the updating query====>"+chngIntervalQuery);
        }
    }

    /**
	updation of STATUS alone   
    */
    private void statusUpdate(String[] ids,List<Integer> updateCountsList) 
    {        
        // Null or empty input is logged and ignored, so a run that deleted nothing writes no
        // status.
        if (ids==null || ids.length == 0 || updateCountsList==null || updateCountsList.isEmpty()) {
            AMLog.logCleanupInfo("DataCleanup : Ids / updateCounts is null/empty in statusUpdate method !!!");
            return;
        }
        AMLog.logCleanupInfo("[CLEAN UP BATCH STATUS] ids: "+ids+" status:"+updateCountsList);
        long time = System.currentTimeMillis();
   
        AMConnectionPool cp = null;
        try{
            cp = AMConnectionPool.getInstance();
            Set<Integer> successIds=new HashSet();
            Set<Integer> failedIds=new HashSet();
            int i=0;
            // Walks the parallel lists by position. Once an ID sees -3 it moves to failedIds and
            // stays there. For example, ID 7 with -2 then -3 ends up failed, and the reverse order
            // also ends up failed. A length mismatch throws and is caught by the outer handler.
            for(Integer obj:updateCountsList) {
                int id=Integer.parseInt(ids[i].trim());
                if(!obj.equals(-3) && !failedIds.contains(id)) {
                    successIds.add(id);
                } else if(!failedIds.contains(id)) {
                    successIds.remove(id);
                    failedIds.add(id);
                }
                i++;
            }
            try{
                if(!failedIds.isEmpty()) {
                    // Set.toString gives text like "[4, 9]". The substring strips the brackets to
                    // give "4, 9" for the IN list. Failed entries get STATUS 2 and successful ones
                    // STATUS 1, both with VALUE set to the same time.
                    AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set STATUS='"+2+"',MESSAGE='Schedule completed',VALUE='"+time+"' where ID in ("+failedIds.toString().substring(1,failedIds.toString().length()-1)+")");
                    AMLog.logCleanupInfo("Failed for id "+failedIds.toString().substring(1,failedIds.toString().length()-1));
                }
                // update all entries with ID and STATUS 1
                if(!successIds.isEmpty()) {
                    AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set STATUS='"+1+"',MESSAGE='Schedule completed',VALUE='"+time+"' where ID in ("+successIds.toString().substring(1,successIds.toString().length()-1)+")");
                    AMLog.logCleanupInfo("Success for id "+successIds.toString().substring(1,successIds.toString().length()-1));
                }
                
            }catch(Exception ex){
                AMLog.logCleanupInfo("DataCleanup : Exception caught while updating the status in AM_DataCleanupInfo table");
            }    
            
        }catch(Exception excep){
            AMLog.logCleanupInfo("DataCleanup : Exception caught in statusUpdate method"+excep.getMessage());
        }
        
    }

    private void closeStatement(Statement stmt) {
        try{
            if(stmt != null){
                stmt.close();
            }
        }catch(Exception ex){
            AMLog.logCleanupInfo("Exception in closing the Statement in AMDataCleanupUtil.");
        }
    }
    /**
     * Closing goes through AMConnectionPool.closeStatement with the result set. Any error is only
     * logged.
     */
    private void closeResultSet(ResultSet set) {
        try{
            if(set != null){
                AMConnectionPool.closeStatement(set);
            }
        }catch(Exception ex){
            AMLog.logCleanupInfo("Exception in closing the ResultSet in AMDataCleanupUtil.");
        }
    }

	
    /** Checks the data in the data cleanup table which are having the date as future date. 
     * Works with these related tables
			1. AM_MO_DowntimeData -- DOWNTIME,UPTIME
			2. AM_EventHistoryData -- ARCHIVEDTIME
			3. AM_DataCleanupInfo -- VALUE
			4. AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING -- LASTARCHIVEDTIME
			5. ALERT -- CREATETIME
			6. EVENT ---TTIME
     * 
     * @throws Exception
     */
    public void checkDataCleanUp() throws Exception {
    	
    	AMLog.logCleanupInfo("AMDataCleanupUtil :::  Inside :::checkDataCleanUp for future date");
		// One instant is used for every comparison, so all the statements below agree on what
		// counts as the future.
		long time = System.currentTimeMillis();//current time
	
		AMConnectionPool.getInstance();

		List batchquerylist= new ArrayList();
		// Future creation times on managed objects and holistic applications are reset to now
		// rather than deleted. Each update fails on its own without stopping the rest.
		String query="update AM_ManagedObject set CREATIONTIME="+time+" where CREATIONTIME > "+time; //Creationtime
		try {
			AMConnectionPool.executeUpdateStmt(query);
		}catch (Exception exp1) {
			exp1.printStackTrace();
		}
		
		query="update AM_HOLISTICAPPLICATION set CREATIONDATE="+time+",MODIFIEDDATE="+time+" where CREATIONDATE > "+time+" or MODIFIEDDATE > "+time; //Creationtime
		try {
			AMConnectionPool.executeUpdateStmt(query);
		}catch (Exception exp2) {
			exp2.printStackTrace();
		}
		
		// Deletes are collected and run as one batch at the end. A failing lookup below only drops
		// its own group of statements.
		batchquerylist.add("delete from Alert where CREATETIME > "+time);
		batchquerylist.add("delete from Event where TTIME > "+time);
		batchquerylist.add("delete from AM_MO_DowntimeData where DOWNTIME > "+time+" or UPTIME > "+time);
		batchquerylist.add("delete from AM_EventHistoryData where ARCHIVEDTIME > "+time);
		batchquerylist.add("delete from AM_DataCleanupInfo where VALUE > "+time);
		batchquerylist.add("delete from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where LASTARCHIVEDTIME > "+time);
		query ="select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
		ResultSet rs1 = null;
		String archiveTableDeleteQuery="";
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			while(rs1.next()) {
				// Archive tables use ARCHIVEDTIME, so rows archived after the current time are
				// deleted.
				archiveTableDeleteQuery ="delete from "+ rs1.getString("ARCHIVEDDATA_TABLENAME")+" where ARCHIVEDTIME > "+time;
				batchquerylist.add(archiveTableDeleteQuery);
			}
		}catch (Exception exp3) {
				exp3.printStackTrace();
		}finally {
			closeResultSet(rs1);
		}
		query ="select DISTINCT(DATATABLE), COLTIME_VAL  from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";		
		ResultSet rs2 = null;
		String rawDeleteTableQuery = "";
		try {
			rs2 = AMConnectionPool.executeQueryStmt(query);
			while(rs2.next()) {
				// Raw data tables name their own time column in COLTIME_VAL, and that column is
				// used in the condition.
				rawDeleteTableQuery ="delete from "+ rs2.getString("DATATABLE")+" where "+rs2.getString("COLTIME_VAL")+" > "+time;
				batchquerylist.add(rawDeleteTableQuery);
			}
		}catch (Exception exp4) {
			exp4.printStackTrace();
		}finally {
			closeResultSet(rs2);
		}
		

		Vector confTables=new Vector();
		ResultSet rs3 = null;		
		query="select distinct(AM_ATTRIBUTES_EXT.DATATABLE) as DATATABLE  from  AM_ATTRIBUTES_EXT,AM_ATTRIBUTES_ARCHIVAL where AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID";
		
		try {
			// The retention is in days, with a default of 30. 30*24*60*60*1000 = 2,592,000,000 ms,
			// and the long literal keeps the product from overflowing int.
			String confCleanup = DBUtil.hasServerConfigValue("am.confdata.cleanupinterval")?DBUtil.getServerConfigValue("am.confdata.cleanupinterval"):"30";
			long diffTime=Long.parseLong(confCleanup)*24*60*60*1000l;
			rs3 = AMConnectionPool.executeQueryStmt(query);
			while(rs3.next()) {
				confTables.add(rs3.getString("DATATABLE"));
				// For configuration tables the old rows are removed here, not future ones, and the
				// table names are kept to exclude them from the next query.
				rawDeleteTableQuery ="delete from "+ rs3.getString("DATATABLE")+" where COLLECTIONTIME < "+(time-diffTime);
				batchquerylist.add(rawDeleteTableQuery);
			}
		}catch (Exception exp5) {
				exp5.printStackTrace();
		}finally {
			closeResultSet(rs3);
		}
		
		// Builds a quoted list such as 'A','B'. An empty vector gives '' so the NOT IN clause
		// below stays valid SQL.
		String confStrTables=confTables.isEmpty()?"''":"'"+confTables.get(0)+"'";
		for(int i=1;i<confTables.size();i++){
				confStrTables+=",'"+confTables.get(i)+"'";	
		}
		ResultSet rs4 = null;
		query = "select distinct(AM_ATTRIBUTES_EXT.DATATABLE), AM_ATTRIBUTES_EXT.COLTIME_VAL, AM_DataCleanUpInfo.SCHEDULE_INTERVAL " + " from AM_ATTRIBUTES_EXT,AM_DataCleanUpInfo where AM_ATTRIBUTES_EXT.DATATABLE=AM_DataCleanUpInfo.TABLENAME and AM_ATTRIBUTES_EXT.DATATABLE not in ("+confStrTables+")";
		try {
			rs4 = AMConnectionPool.executeQueryStmt(query);
			while(rs4.next()) {
				// SCHEDULE_INTERVAL is in hours. For example, 720 hours becomes 720*60*60*1000 =
				// 2,592,000,000 ms before time.
				long diffTiem=Long.parseLong(rs4.getString("SCHEDULE_INTERVAL"));
				rawDeleteTableQuery ="delete from "+ rs4.getString("DATATABLE")+" where "+rs4.getString("COLTIME_VAL")+" < "+(time-diffTiem*60l*60l*1000l);
				batchquerylist.add(rawDeleteTableQuery);
			}
		}catch (Exception exp6) {
				exp6.printStackTrace();
		}finally {
			closeResultSet(rs4);
		}

		AMBatchStmtExecutor.executeBatch(batchquerylist);
		try {
			// The am.datacleanup.process.check global config key is removed after the batch is
			// executed. A failure here is only printed.
			DBUtil.deleteGlobalConfigValue("am.datacleanup.process.check");
		} catch (Exception exp7) {
			exp7.printStackTrace();
		}
		AMLog.logCleanupInfo("AMDataCleanupUtil :::  End of  :::checkDataCleanUp for future date");
}

    
	/**
	 * Reads ../conf/AMServer.properties relative to the working directory, with the separator
	 * chosen for the OS. Any failure returns the Properties loaded so far, which may be empty.
	 */
	private Properties getAMServerProperties()
	{
		Properties newprops=new Properties();
		try
		{
			if(!isWindows())
				{
					try (FileInputStream in = new FileInputStream(new File("../conf/AMServer.properties"))) { newprops.load(in); }
				}
				else
				{
					try (FileInputStream in = new FileInputStream(new File("..\\conf\\AMServer.properties"))) { newprops.load(in); }
				}
				return newprops;
				}
		catch(Exception e)
			{
				return newprops;
		}
	}
	
	public boolean isWindows() 
	{
		// A null os.name counts as not Windows. Only names starting with Windows or windows match.
		String osName = System.getProperty("os.name");
		
		if (osName == null) {
			return false;
		}
		
		boolean isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
		
		return isWindows;
	}
	
	/**
	 * The retention in hours comes from global config. A missing value, an unparsable value, or a
	 * value of zero or less falls back to 5 hours.
	 */
	public String getUnSoliTrapsCleanupQuery() {
		int clenanUpHrs = 5;
		try {
			String hoursValue = DBUtil.getGlobalConfigValue("am.unsolicited.trap.cleanup.interval.hours");
			clenanUpHrs = Integer.parseInt(hoursValue);
		}catch(Exception ex) {
			clenanUpHrs = 5;
		}
		if(clenanUpHrs<=0) {
			clenanUpHrs = 5;
		}
		StringBuffer buff = new StringBuffer();
		long currTime = System.currentTimeMillis();
		// The 60L keeps the arithmetic in long. For example, 5 hours gives 5*60*60*1000 =
		// 18,000,000 ms before now.
		long interval = currTime - ((clenanUpHrs*60L*60)*1000);		
		// Only the two trap group names are deleted, and only when TTIME is at or before the
		// computed cutoff.
		buff.append("DELETE FROM Event WHERE GROUPNAME in ('AppManager_Trap','AppManager_OPM_Trap')").append(" AND TTIME <= ").append(interval);
		return buff.toString();
	}

public void deleteUnwantedPatches()
{
    // Patch entries are looked up under the working directory, and each one is compared by its
    // name with the running build number.
    String ppmDirectory = System.getProperty("user.dir")+File.separator+"patches";
    File directory = new File(ppmDirectory);
    String currentVersion=SWMgmtUtil.getRunningBuildNumber();
    String olderVersion="";
    try
        {
        File[] files = directory.listFiles();
        Comparator comp = new Comparator()
            {
            @Override
            public int compare(Object o1, Object o2)
                {
                File f1 = (File) o1;
                File f2 = (File) o2;
                // Sorts by plain, case-sensitive name order, while the deletion test below
                // compares names ignoring case.
                return f1.getName().compareTo(f2.getName());
            }
        };
        if(files != null)
            {
            Arrays.sort(files, comp);
            int j = files.length;
            // Nothing is deleted unless there are more than two entries.
            if(j>2)
            {
                int i;
                // olderVersion ends as the entry just before the current build. If the build is
                // not found, it is the second-to-last entry.
                for(i=0;i<j-1;i++)
                {
                    olderVersion = files[i].getName();
                    if(files[i+1].getName().equalsIgnoreCase(currentVersion))
                    {
                        break;
                    }
                }
                i=0;
                // Deletes from the start of the sorted list until it reaches olderVersion or a
                // name that is not below the current build. For example, with entries A, B, C, D
                // and current build C, only A is deleted and B, C and D are kept.
                while(i<j && (currentVersion.compareToIgnoreCase(files[i].getName()))>0 && !files[i].getName().equalsIgnoreCase(olderVersion)) 
                {
                    FileDirUtil.deleteRecursive(files[i]);
                    i++;
                }
            }
        }
        }
    catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
