package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommDBUtil {

	private static String numericValue(String value)
	{
		return Long.toString(Long.parseLong(value.trim()));
	}

	public static void synchDiscoveredServicesInfoDetails(Writer writer, String connId) throws Exception
	{
		String sql = "select * from DISCOVEREDSERVICESINFO where SERVICE_RESID >"+numericValue(connId);
		writeSimpleSQL(sql, writer,"DISCOVEREDSERVICESINFO");
	}
	
	//GoogleMap Integration
	public static void synchGMapCountry(Writer writer,String mgID) throws Exception{
		String sql = "select * from AM_GMapCountryResourceRel where ID >"+numericValue(mgID);
		writeSimpleSQL(sql, writer, "AM_GMapCountryResourceRel");
	}
	public static void synchGMapLocation(Writer writer,String mgID) throws Exception{
		String sql1 = "select * from AM_GMapCountryCoord where ID >"+numericValue(mgID) ;
		writeSimpleSQL(sql1,writer,"AM_GMapCountryCoord");
	}

	//Updating the AM_ManagedObject table with new entries--
	public static void synchAMMO (Writer writer,String resID) throws Exception
	{
		String sql = "select * from AM_ManagedObject where RESOURCEID >"+numericValue(resID);

		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")) {//The AMCREATED column entries are not synced till now
			sql = "select * from AM_ManagedObject where (RESOURCEID >"+numericValue(resID)+" or RESOURCEID in (select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES'))";
			DBUtil.insertIntoGlobalConfig("am.managed.server.template.Id.Synched", "true");
		}

		writeSQL (sql, writer, "AM_ManagedObject");

	}

	/**
	 * Syncs the new additions to AM_HOLISTICAPPLICATION
	 */
	public static void synchAMHA(Writer writer, String resID) throws Exception{
		String sql = "select * from AM_HOLISTICAPPLICATION where HAID >"+numericValue(resID);
		writeSQL(sql, writer, "AM_HOLISTICAPPLICATION");
	}
	
	/**
	 * Syncs the new additions to AM_HOLISTICAPPLICATION_EXT
	 */
	public static void synchAMHA_EXT(Writer writer, String resID) throws Exception{
		String sql = "select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >"+numericValue(resID);
		writeSimpleSQL(sql, writer, "AM_HOLISTICAPPLICATION_EXT");
	}
	
	/*
	 * This method is to sync out the user annotations based on the modtime
	 * To remove duplicate annotations only the annotations which are available in the table
	 * ANNOTATION will be synced using the lastmodtime
	 */
	public static void synchAnnotations(Writer writer, String lastModTime) throws Exception{
		String sql = "select * from ANNOTATION where ENTITY in (select distinct(ENTITY) from ANNOTATION where MODTIME >"+numericValue(lastModTime)+")";
		writeSQL(sql, writer, false, false, false, 0, "ANNOTATION");
	}

	public static void synchExtProdIntegTables(Writer writer, String extDeviceRID, String extInterfaceRID) throws Exception{
		String query = "select * from ExternalDeviceDetails where RID >"+numericValue(extDeviceRID);
		writeSQL(query, writer, true, false, true, 0, "ExternalDeviceDetails");

		query = "select * from ExternalDeviceInterfaceDetails where RID >"+numericValue(extInterfaceRID);
		writeSQL(query, writer, true, false, false, 0, "ExternalDeviceInterfaceDetails");
	}

	/*Syncing tables required for Traffic data & device-interface mapping
	 */
	public static void synchTrafficInfo(Writer writer) throws Exception{
		String query = "select * from NetflowRouters";
		writeSQL(query, writer, "NetflowRouters");

		query = "select * from NetflowInterfaces";
		writeSQL(query, writer, "NetflowInterfaces");
	}
	public static void syncMASDefaultMonitors(Writer writer, String monitorCount,String serverId) throws Exception {
		int count = com.adventnet.appmanager.util.Constants.getCurrentNativeMonitors();
		if (monitorCount != null) {
			if (Integer.valueOf(monitorCount).intValue() != count) {
	            writer.write("update AM_GLOBALCONFIG set VALUE='" + count
									+ "' where name='am.diagnostics.mas.nativemonitors."+serverId.replace("'", "''")+"';\n");
			}
		} else {
			writer.write("insert into AM_GLOBALCONFIG values ('am.diagnostics.mas.nativemonitors."
							+serverId.replace("'", "''")+"','" + count + "');\n");
		}
	}
	/**
	 * Syncs the attribute dependencies whose parent or child lies above the range allotted to this MAS.
	 */
	public static void synchAttributesDependency(Writer writer,String alottedRangeForThisMAS)throws Exception{
		String rangeStart = numericValue(alottedRangeForThisMAS);
		String sql = "select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >"+rangeStart +" or CHILDID >"+rangeStart;
		writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTESDEPENDENCY");
	}
	/**
	 * Syncs the wsminstances from AM_WSM_INSTANCE to the Admin.
	 */
	public static void synchWSMInstance(Writer writer, String maxID) throws Exception{
		String sql;
		sql = "select * from AM_WSM_Instance where ID > " + numericValue(maxID);
		writeSimpleSQL(sql, writer, "AM_WSM_Instance");
	}
	public static void synchAMMOParentChildMapper (Writer writer,String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception
	{
		AMLog.logSyncDebug("Synching parentchild mapper : the resid:"+resID);
		String sql = null;
		if(tempSynchReportsNow || newlyAdded){
			try{
				String rangeStart = numericValue(alottedRangeForThisMAS);
				String selectQuery = "select count(*) as COUNT from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+numericValue(resID);
				AMLog.logSyncDebug("the selectQuery:"+selectQuery);
				int totalCount = 0;
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next()){
					totalCount = rs.getInt ("COUNT");
				}
				AMConnectionPool.closeStatement(rs);
				int previousCount = 0;
				int limitCount = 200000;
				int temp = 0;
				AMLog.logSyncDebug("the previousCount:"+previousCount);
				AMLog.logSyncDebug("the totalCount:"+totalCount);
				while(previousCount<totalCount){
					if(temp ==0){
						String sql1 = null;
						if(totalCount < limitCount){
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart;
						}else{
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart;
							sql1 = DBQueryUtil.getTopNValues(sql1, "200000");
						}
						writeSQL (sql1, writer,true, false, true, 0, "AM_PARENTCHILDMAPPER");
						temp=1;
						previousCount = previousCount + limitCount;
						continue;
					}
					String sql2 = null;
					if(totalCount-previousCount < limitCount){
						sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart ;
						DBQueryUtil.getInBetweenValues(sql2, previousCount, totalCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
					}else{
						sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart ;
					}
					writeSQL (sql2, writer,true, false, true, 0, "AM_PARENTCHILDMAPPER");
					previousCount = previousCount + limitCount;
					DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
				}

			}catch(Exception e){
				AMLog.logSyncErr("Exception while synching parentchild mapper",e);
			}

		}
		else{
			sql = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+numericValue(resID);
			AMLog.logSyncDebug("the am_parentchildmapper query:"+sql);
			writeSQL (sql, writer,false, false, true, 0, "AM_PARENTCHILDMAPPER");
		}
	}
	public static void synchRCA(Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception {
		String sql = null;
		if(tempSynchReportsNow || newlyAdded){
			sql = "select * FROM AM_RCAMAPPER where "+"PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+numericValue(alottedRangeForThisMAS);
			writeSQL (sql, writer,true, false, false, 0, "AM_RCAMAPPER");
		}else{
			sql = "select * FROM AM_RCAMAPPER where "+"PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+numericValue(resID);
			writeSQL(sql, writer, "AM_RCAMAPPER");
		}
	}
	public static void synchAMMOData(Writer writer,String latestCollectionTime)throws Exception{
		latestCollectionTime = numericValue(latestCollectionTime);

		String selectQuery = "select count(*) as COUNT from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
		int totalCount = 0;
		ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
		if (rs.next()){
			totalCount = rs.getInt ("COUNT");
		}
		AMConnectionPool.closeStatement(rs);
		int previousCount = 0;
		int limitCount = 200000;
		int temp = 0;
		while(previousCount<totalCount){
			if(temp ==0){
				String sql = null;
				if(totalCount < limitCount){
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
					sql = DBQueryUtil.getTopNValues(sql, totalCount);
				}else{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
					sql = DBQueryUtil.getTopNValues(sql, "200000");
				}
				writeSimpleSQL (sql, writer, "AM_ManagedObjectData");
				temp=1;
				previousCount = previousCount + limitCount;
				continue;
			}
			String sql = null;
			if(totalCount-previousCount < limitCount){
				sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "COLLECTIONTIME");
			}else{
				sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "COLLECTIONTIME");
			}
			writeSimpleSQL (sql, writer, "AM_ManagedObjectData");
			previousCount = previousCount + limitCount;
		}

	}

	private static void synchDiagnosticsAnnotation (Writer sw, String time) throws Exception
	{
		String sql = "select * from DIAGNOSTICSANNOTATION where TIME >"+numericValue(time)+
			            " and ID >= "+Constants.RANGE;
			writeSQL(sql, sw,  true, false, false, 0, "DIAGNOSTICSANNOTATION");

	}
	private static void synchDiagnosticsEvent( Writer sw, String time) throws Exception
	{
		String sql = "select * from DIAGNOSTICSEVENT where TIME >"+numericValue(time)+
			            " and ID >= "+Constants.RANGE;
		
		writeSQL(sql, sw,  true, false, false, 0, "DIAGNOSTICSEVENT");
	}
	private static void synchDiagnosticsAlert( Writer sw, String time) throws Exception
	{
		String sql = "select * from DIAGNOSTICSALERT where TIME >"+numericValue(time)+
			            " and ID >= "+Constants.RANGE;
		
		writeSQL(sql, sw,  true, false, false, 0, "DIAGNOSTICSALERT");
	}

	
	// Reports Table Archived data Synching
	
	private static Integer noOfReportTablesDataQueriesWritten = 0;
	
	private static final int MAX_REPORT_TABLES_DATA_SYNCH_COUNT = 500000; // Number of report data queries after which the day-by-day synching stops
	private static final long REPORT_TABLES_CUSTOM_PERIOD = 86400000L;
	
	private static void writeReportsDataSQL(String sqlQuery, Writer writer, String tableName) throws SQLException, IOException {
		
		if (executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) {
			return;
		}

	    ResultSetMetaData rsmd=null;
		ResultSet rs = null;
		try {
			AMLog.logSyncDebug("CommDBUtil.writeReportsDataSQL(): Reports Data SQL ======>>>> "+sqlQuery);
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
	        rsmd = rs.getMetaData();
	        
	        int columnCount = rsmd.getColumnCount();
	        
	        while(rs.next()) {
	        	StringBuilder insertQuery = new StringBuilder("insert into ").append(tableName).append(" values(");
	            for (int i = 1; i <= columnCount; i++) {
	            	String temp = rs.getString(i);
	    			if(temp == null || (temp.trim()).equals("")){
	    				temp = "-1";
	    			}
	    			insertQuery.append("'").append(temp).append("'");
	    			if(i<columnCount){
	    				insertQuery.append(",");
	    			}
	            }
	            insertQuery.append(");").toString();
	    		writer.write(insertQuery.toString());
				writer.write("\n");
	    		noOfReportTablesDataQueriesWritten++;
	        }
	        
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * 
	 * This method is used to sync out all the Reports Table Archived Data from lastArchivedTime up to the current time, in intervals of 1 day if the data count is more than 
	 * MAX_REPORT_TABLES_DATA_SYNCH_COUNT(500000), or else as a whole.
	 * 
	 * Report tables missing in the admin server are created before their data is written.
	 * 
	 * If there are more than 500000 records in total, the select queries are split up in multiples of 1 day until the current time is reached
	 * or the number of written queries reaches MAX_REPORT_TABLES_DATA_SYNCH_COUNT.
	 * 
	 */
	public static void synchReportsTableData(Writer writer, String lastArchivedTime, List admintableList, List<String> reSynchReportTableNamesList) {
		
		long startTime = Long.parseLong(lastArchivedTime);
		
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): START: lastArchivedTime="+lastArchivedTime+"   "+new Date(startTime));
		synchronized(CommDBUtil.noOfReportTablesDataQueriesWritten){
			
			//Reintializing the number of report tables data synch queries added
			CommDBUtil.noOfReportTablesDataQueriesWritten = 0;
			
			Map<String, Integer> repTableMap = new HashMap<String, Integer>(); 
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				if(Constants.LOWEST_TIME.equals(lastArchivedTime)){
					ResultSet rs1 = null;
					try{
						rs1 = AMConnectionPool.executeQueryStmt("select min(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData");
						if (rs1.next()) {
							long temp = rs1.getLong("ARCHIVEDTIME");
							if (temp > 0l) {
								lastArchivedTime = Long.toString(temp - 1);
								startTime = temp - 1;
							}
						}
					} finally {
						AMConnectionPool.closeStatement(rs1);
					}
				}
				int totRepTablesDataCount = 0;
				while (rs.next()) {
					String repTableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					if (! (repTableName.equals("AM_MinMaxAvgData")) && !reSynchReportTableNamesList.contains(repTableName)) {
						try {
							
							String selectQuery = "select count(*) as COUNT from " + repTableName + " where ARCHIVEDTIME >" + startTime;
							int count = 0;
							ResultSet rs1 = null;
							try{
								rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
								if (rs1.next()) {
									
									count = rs1.getInt("COUNT");
									repTableMap.put(repTableName, count);
									totRepTablesDataCount += count;
									
									
									String query=null;
									
									 try{
										if(!admintableList.contains(repTableName.toLowerCase())){
											 query="create table "+repTableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
											 writer.write(query);
											 
											 query="CREATE INDEX "+repTableName+"_ndx"+" ON "+repTableName+" (RESID)"+";\n";
											 writer.write(query);
									     	 
											 AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CREATING NEW TABLE "+repTableName);
									     	 AMLog.debug("CommDBUtil : "+"Creating Index for newly created archivedtables in admin server.."+repTableName);
										 }
									 }catch (Exception exc) {
										 AMLog.fatal("Table creation failed for table "+repTableName+" with msg "+exc.getMessage());
										 exc.printStackTrace();
									
									}
								}
							}finally {
								AMConnectionPool.closeStatement(rs1);
							}
						} catch (Exception e) {
							AMLog.fatal("Enterprise :  Table " + repTableName + " doen't Exist");
						}
					}
				}
				AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount="+totRepTablesDataCount+"   noOfReportTablesDataQueriesWritten="+CommDBUtil.noOfReportTablesDataQueriesWritten);
				
				// Synching the whole Reports data at once, or in multiples of 1 day while under the synch count(500000) 
				String selectSql = null;
				
				boolean customPeriodSynchUp = totRepTablesDataCount > MAX_REPORT_TABLES_DATA_SYNCH_COUNT;
				
				if (totRepTablesDataCount > 0) {
					if(!customPeriodSynchUp){
						
						long currentTime = System.currentTimeMillis();
						
						for(String repTableName : repTableMap.keySet()){
							
							int repTableDataCount = repTableMap.get(repTableName);
							if(!repTableName.trim().equals("") && repTableDataCount > 0){
								selectSql = new StringBuilder("select * from ").append(repTableName).append(" where ARCHIVEDTIME >").append(startTime).append(" and ARCHIVEDTIME <= ").append(currentTime).toString();
								writeReportsDataSQL(selectSql, writer, repTableName);
							}
						}
						
						EnterpriseUtil.setSynchReportsDataNow(false);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): starttime="+ new Date(Long.parseLong(lastArchivedTime))+"     endtime="+new Date(currentTime)+"   No. of quereis written="+CommDBUtil.noOfReportTablesDataQueriesWritten);
					
					}else{
						
						long endTime = 0;
						boolean currentTimeReached = false;
						
						while (CommDBUtil.noOfReportTablesDataQueriesWritten < MAX_REPORT_TABLES_DATA_SYNCH_COUNT && !currentTimeReached) {
							
							endTime = startTime + REPORT_TABLES_CUSTOM_PERIOD;
		
							long currentTime = System.currentTimeMillis();
							
							if (endTime > currentTime) {
								endTime = currentTime;
								currentTimeReached = true;
							}
								
							for(String repTableName : repTableMap.keySet()){
								int repTableDataCount = repTableMap.get(repTableName);
								
								if (!repTableName.trim().equals("") && repTableDataCount > 0) {
									selectSql = new StringBuilder("select * from ").append(repTableName).append(" where ARCHIVEDTIME >").append(startTime).append(" and ARCHIVEDTIME <= ").append(endTime).toString();
									writeReportsDataSQL(selectSql, writer, repTableName);
								}
							}
							
							// Next period starts where this one ended
							startTime = endTime;
						}
	
						EnterpriseUtil.setSynchReportsDataNow(true);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CUSTOM PERIOD-> starttime="
								+ new Date(Long.parseLong(lastArchivedTime)) + "   endtime: "
								+ new Date(endTime) + "  NO. of quereis written="
								+ CommDBUtil.noOfReportTablesDataQueriesWritten);
					}
					
				}else{
					EnterpriseUtil.setSynchReportsDataNow(false);
					AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount is 0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			
			//Reintializing the number of report tables data synch queries added
			CommDBUtil.noOfReportTablesDataQueriesWritten = 0;
		}
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): END");
	}
}
