package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CommDBUtil {

    private static Integer noOfReportTablesDataQueriesWritten = 0;

    /**
     * Writes yesterday's duration=2 rows from every archiving or reports-enabled table to the
     * writer, preceded by create-table and index statements for tables the admin side lacks.
     * AM_MinMaxAvgData and tables listed in reSynchReportTableNamesList are left out. The
     * history-data sync at the end and the clearing of the daily flag run on every call, even when
     * the table part is skipped.
     */
    private static void sychDailyReportsTableData(Writer sw, String lastTime, List admintableList, List<String> reSynchReportTableNamesList){
          Properties oneDayTimeInterval = getOneDayTimeInterval();
          String startTime = oneDayTimeInterval.getProperty("startTime");
          String endTime = oneDayTimeInterval.getProperty("endTime");
          long lastArchivedTime = 0l;
          long startTtime = 0l;
          if (lastTime != null && !lastTime.trim().equals("")) {
              try{
                  lastArchivedTime = Long.parseLong(lastTime);
                  startTtime = Long.parseLong(startTime);
              }catch (Exception e) {
                  e.printStackTrace();
              }
          }
          // When lastTime is null or blank, both values stay 0, so the daily sync runs. If
          // startTime fails to parse after lastTime did, startTtime stays 0 and the sync also
          // runs.
          if (lastArchivedTime < startTtime) {
              AMLog.logSyncDebug("CommDBUtil:::sychDailyReportsTableData Is skipped as the last archivedTime is less than the oneDayTimeInterval start time .Details:  lastArchivedTime : "+new Date(lastArchivedTime)+" ;oneDayTimeInterval start time: "+new Date(startTtime)+" . Hence synchReportsTableData will take care of this task.");
          } else {
              AMLog.logSyncDebug("Inside Synch Daily Report=======>StartTime====>" + new Date(Long.parseLong(startTime)) + "EndTime====>" + new Date(Long.parseLong(endTime)));
              Hashtable table = new Hashtable();
              ArrayList<String> tableList = new ArrayList();
              String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
              ResultSet rs = null;
              try{
                  rs = AMConnectionPool.executeQueryStmt(sql);
                  while (rs.next()) {
                      String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
                      // AM_MinMaxAvgData is skipped here because syncAMMinMaxAvgData covers it.
                      // Tables queued for resynch are skipped so their rows are not written twice
                      // in one cycle.
                      if (!tableName.equals("AM_MinMaxAvgData") && !reSynchReportTableNamesList.contains(tableName)) {
                          ResultSet rs1 = null;
                          try {
                              String selectQuery = "select count(*) as COUNT from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              int totalCount = 0;
                              rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
                              // With no count row, the table is still listed with a count of 0, so
                              // its create statements can be written but no data queries.
                              if (rs1.next()) {
                                  totalCount = rs1.getInt(("COUNT"));
                                  table.put(tableName, totalCount);
                              }
                              tableList.add(tableName);
                          } catch (Exception e){
                              // A failed count, such as for a missing table, also skips the add to
                              // tableList. No create or select statement is then written for that
                              // table.
                              AMLog.logSyncErr("Enterprise :  Table " + tableName + " doen't Exist", e);
                          } finally {
                              AMConnectionPool.closeStatement(rs1);
                          }
                      }
                  }

              }catch(SQLException e){
                  AMLog.logSyncErr("Exception in Report synching module",e);
              }finally{
                  AMConnectionPool.closeStatement(rs);
              }
              for (String tableName : tableList){
                  int totalCount = 0;
                  if (table.get(tableName) != null) {
                      totalCount = (Integer) table.get(tableName);
                  }
                  try {
                      String query = null;
                      // admintableList is matched against the lowercased name, so it must hold
                      // lowercase table names.
                      if (!admintableList.contains(tableName.toLowerCase())) {
                          query = "create table " + tableName + " (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
                          sw.write(query);
                          //write the create index query for the new table
                          query = new StringBuilder("CREATE INDEX ").append(tableName).append("_ndx").append(" ON ").append(tableName).append(" (RESID)").toString();
                          sw.write(query);
                          AMLog.logSyncDebug("CREATING NEW TABLE Query : " + query);
                          AMLog.debug(new StringBuilder("Creating Index for newly created archivedtables in admin server..").append(tableName).toString());
                      }
                  } catch (Exception exc) {
                      AMLog.logSyncErr("Table creation failed for table " + tableName, exc);
                  }
                  int previousCount = 0;
                  // The page size must stay equal to the "200000" literal passed to getTopNValues
                  // below.
                  int limitCount = 200000;
                  int temp = 0;
                  // This loop pages through totalCount rows in blocks of limitCount. The first
                  // block uses getTopNValues and later blocks use getInBetweenValues ordered by
                  // ARCHIVEDTIME. For example, 450000 rows give three queries at offsets 0, 200000
                  // and 400000. A count of 0 writes nothing.
                  while (previousCount < totalCount) {
                      String selectSql = null;
                      if (temp == 0) {
                          if (totalCount < limitCount) {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
                          } else {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
                          }
                          temp = 1;
                          previousCount = previousCount + limitCount;
                      } else {
                          if (totalCount - previousCount < limitCount) {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount, "ARCHIVEDTIME");
                          } else {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount, "ARCHIVEDTIME");
                          }
                          previousCount = previousCount + limitCount;
                      }
                      if (selectSql != null) {
                          try {
                              AMLog.logSyncDebug("Daily Report Synch Query========>" + selectSql);
                              writeSQL(selectSql, sw, tableName);
                          } catch (Exception e) {
                              AMLog.logSyncErr("Exception in synching daily reports", e);
                          }
                      }
                  }
              }
          }
          // This runs even when the report tables were skipped above.
          synchAMManagedObjectHistoryDataDaily(sw);
          //Daily report synch is done
          EnterpriseUtil.setSynchDailyReport(false);
      }

    /**
     * reSynchTablesMap maps a report table name to the last ARCHIVEDTIME already synced. Tables
     * with no newer rows get a delete of their AM_RESYNCH_REPORTS_TABLES entry queued. The rest
     * are written as one-day windows from that time up to now, stopping once the shared counter
     * reaches 500000. Failures are printed, not rethrown.
     */
    public static void reSynchReportsTableData(Writer writer, Map<String, Long> reSynchTablesMap) throws Exception {
        AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData START");
        //Note : reSynchTablesMap contains the --> RepTableName and maxArchivedtime
        //At most 500000 report data queries are written in a cycle
            synchronized (noOfReportTablesDataQueriesWritten) {
                noOfReportTablesDataQueriesWritten = 0;
                int totalReportsTableDatatobeWritten = 0;
                ResultSet rs1 = null;
                String selectSql = null;
                Map<String, Integer> repTableMap = new HashMap<String, Integer>(5);
                try {
                    if (reSynchTablesMap.size() > 0) {
                        int count = 0;
                        //select count(*) from <TABLENAME> where ARCHIVEDTIME > '<time in milliseconds>'
                        for (Map.Entry<String, Long> entry : reSynchTablesMap.entrySet()) {
                            String tableName = entry.getKey();
                            Long maxArchiveTime = entry.getValue();
                            String selectQuery = new StringBuilder("select count(*) as COUNT from ").append(tableName).append(" where ARCHIVEDTIME >").append(maxArchiveTime).toString();
                            rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
                            if (rs1.next()) {
                                count = rs1.getInt("COUNT");
                                if (count > 0) {
                                    repTableMap.put(tableName, count);
                                } else {
                                    //Delete the entry from the resynch reports table
                                    String delQuery = new StringBuilder("delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME='").append(tableName).append("' and MAS_ID=").append(EnterpriseUtil.getManagedServerIndex()).toString();
                                    EnterpriseUtil.addUpdateQueryToFile(delQuery);
                                }
                                totalReportsTableDatatobeWritten += count;
                            }
                        }
                        //At this point of time we have the total no of records(rows) under each repTable.
                        //Now read the data of each table until the no of reportTablesDataQueriesWritten reaches its max limit(500000) or the corresponding repTable is done
                        //If totRepTablesDataCount > 0 continue with the below else skip it.
                        if (totalReportsTableDatatobeWritten > 0) {
                            String repTableName = null;
                            Long lastArchivedTime = null;
                            Long endTime = null;
                            for (Map.Entry<String, Integer> entry : repTableMap.entrySet()) {
                                repTableName = entry.getKey();
                                lastArchivedTime = reSynchTablesMap.get(repTableName);
                                long startTime = lastArchivedTime;
                                // LOWEST_TIME marks a table with no sync point. The start moves to
                                // one below its smallest ARCHIVEDTIME so the first row still
                                // passes the strict ">" test. For example, a min of 1000 gives a
                                // first window of (999, 86400999]. If the table's min is 0 or
                                // less, the start stays at LOWEST_TIME.
                                if (Constants.LOWEST_TIME.equals(Long.toString(startTime))) {
                                    ResultSet rs2 = null;
                                    try {
                                        rs2 = AMConnectionPool.executeQueryStmt(new StringBuilder("select min(ARCHIVEDTIME) as ARCHIVEDTIME from ").append(repTableName).toString());
                                        if (rs2.next()) {
                                            long temp = rs2.getLong("ARCHIVEDTIME");
                                            if (temp > 0) {
                                                startTime = temp - 1;
                                            }
                                        }
                                    } finally {
                                        AMConnectionPool.closeStatement(rs2);
                                    }
                                }
                                // The current time is taken once per table, so rows archived later
                                // in this cycle wait for the next call.
                                long currentTime = System.currentTimeMillis();
                                boolean currentTimeReached = false;
                                // Windows are (startTime, endTime], and each end becomes the next
                                // start, so no row is read twice or skipped. 86400000 ms is one
                                // day, and the last window is clipped to currentTime.
                                while (noOfReportTablesDataQueriesWritten < 500000 && !currentTimeReached) {
                                    //one day per query
                                    endTime = startTime + 86400000L;
                                    if (endTime > currentTime) {
                                        currentTimeReached = true;
                                        endTime = currentTime;
                                    }
                                    selectSql = new StringBuilder("select * from ").append(repTableName).append(" where ARCHIVEDTIME >").append(startTime).append(" and ARCHIVEDTIME <= ").append(endTime).toString();
                                    writeReportsDataSQL(selectSql, writer, repTableName);
                                    startTime = endTime;
                                    AMLog.logSyncDebug(repTableName + "CommDBUtil:::reSynchReportsTableData -> start time : " + new Date(Long.parseLong(lastArchivedTime.toString())) + " ; end time: " + new Date(currentTime) + " no of quereis written : " + noOfReportTablesDataQueriesWritten);
                                }
                                // Once the cap is hit, the remaining tables are not written in
                                // this call. Their resynch entries are not deleted, so they come
                                // back next time. HashMap order decides which tables wait.
                                if (noOfReportTablesDataQueriesWritten >= 500000) {
                                    break;
                                }
                            }
                        } else {
                            AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData totRepTablesDataCount is 0");
                        }

                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs1);
                    // Resetting here as well as on entry means a failed run never leaves a stale
                    // count for the next call.
                    noOfReportTablesDataQueriesWritten = 0;
                }
        }
    }

    /**
     * Writes yesterday's duration=2 rows of AM_ManagedObjectHistoryData in 200000-row pages. If
     * the count fails, totalCount stays 0 and nothing is written.
     */
    private static void synchAMManagedObjectHistoryDataDaily(Writer sw) {
      Properties oneDayTimeInterval = getOneDayTimeInterval();
      String startTime = oneDayTimeInterval.getProperty("startTime");
      String endTime = oneDayTimeInterval.getProperty("endTime");
      AMLog.logSyncDebug("Inside Synch Daily AMManagedObjectHistoryDat=======>StartTime====>"+new Date(Long.parseLong(startTime))+"EndTime====>"+new Date(Long.parseLong(endTime)));
      int totalCount = 0;
      ResultSet rs1 = null;
      try{
        String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
        rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
        if(rs1.next()){
            totalCount = rs1.getInt(("COUNT"));
        }
      }catch(Exception e){
          AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
      }finally{
            AMConnectionPool.closeStatement(rs1);
      }
      int previousCount = 0;
      int limitCount = 200000;
      int temp = 0;
      while(previousCount<totalCount){
           String selectSql = null;
            if(temp ==0){
              if(totalCount<limitCount){
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
              }
              else{
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
              }
              temp =1;
              previousCount = previousCount + limitCount;

            }
            else{
                if((totalCount-     previousCount)<limitCount){
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount, "ARCHIVEDTIME");
              }
              else{
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2" ;
                selectSql =  DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount, "ARCHIVEDTIME");
              }
              previousCount = previousCount+limitCount;
            }
            if(selectSql != null){
                try{
                  AMLog.logSyncDebug("Daily AM_ManagedObjectHistoryData Synch Query========>"+selectSql);
                  writeSimpleSQL(selectSql, sw, "AM_ManagedObjectHistoryData");
                }catch (Exception e) {
                    AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
                }
          }
        }
    }

    /**
     * endTime is the most recent local midnight and startTime the midnight before it, both in
     * epoch milliseconds as strings. Calendar.add steps back one calendar day, so across a
     * daylight-saving change the span is 23 or 25 hours rather than 86400000 ms.
     */
    private static Properties getOneDayTimeInterval() {
        Properties toReturn = new Properties();

        Date currentTimeAsDate = new Date(System.currentTimeMillis());
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);

        cldr.set(Calendar.HOUR_OF_DAY, 0);
        cldr.set(Calendar.MINUTE, 0);
        cldr.set(Calendar.SECOND, 0);
        cldr.set(Calendar.MILLISECOND, 0);

        toReturn.setProperty("endTime", (cldr.getTimeInMillis() + ""));
        //go back one day
        cldr.add(Calendar.DATE, -1);

        toReturn.setProperty("startTime", (cldr.getTimeInMillis() + ""));

        return toReturn;
    }




    /**
     * For each monitor type that has a "<TYPEID>_LastArchivedTime" entry in algoInfoMap, this
     * writes the rows of AM_<TYPEID>_MinMaxAvgData newer than that time in 200000-row pages. Types
     * without the entry are skipped. Any exception ends the whole loop and is logged, not thrown.
     */
    public static void syncScriptReportsArchivedData(Writer writer,Map algoInfoMap)throws Exception{
        String selectQry= "select TYPEID from AM_MONITOR_TYPES";
        try{
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQry);
            while(rs.next()){
                String resId = rs.getString("TYPEID");
                if(algoInfoMap.get(resId+"_LastArchivedTime") != null){
            			// Parsing and reformatting puts only a plain long into the SQL text.
            			// Surrounding spaces are trimmed, and a non-numeric value throws before
            			// any query is built.
            			String lastArchTime = String.valueOf(Long.parseLong(((String)algoInfoMap.get(resId+"_LastArchivedTime")).trim()));
            			String tableName ="AM_"+resId+"_MinMaxAvgData";
            			String tempQuery = "select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                  int totalCount = 0;
                  ResultSet rs1 = AMConnectionPool.executeQueryStmt(tempQuery);
                  if(rs1.next()){
                      totalCount = rs1.getInt(("COUNT"));
                  }
                  AMConnectionPool.closeStatement(rs1);
                  int previousCount = 0;
                  int limitCount = 200000;
                  int temp = 0;
                  while(previousCount<totalCount){
                      if(temp ==0){
                          String sql = null;
                          if(totalCount<limitCount){
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql = DBQueryUtil.getTopNValues(sql, totalCount);
                          }
                          else{
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql = DBQueryUtil.getTopNValues(sql, "200000");

                          }
                          writeSimpleSQL(sql, writer, tableName);
                          temp =1;
                          previousCount = previousCount + limitCount;

                      }
                      else{
                          String sql =null;
                          if((totalCount-previousCount)<limitCount){
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                          }
                          else{
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql =  DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                          }
                          writeSimpleSQL(sql, writer, tableName);
                          previousCount = previousCount+limitCount;
                      }
                  }
              }
          }
          AMConnectionPool.closeStatement(rs);
      }catch(Exception ex){
          AMLog.logSyncErr("Exception in synching ScriptReportsArchivedData daily data ",ex);
      }
    }
  /**
   * On a non-admin server, only rows with RESID at or above the distributed start id are sent. The
   * admin server sends all rows.
   */
  public static void syncAMMinMaxAvgData(Writer writer,String lastArchTime)throws Exception {
      int startResId=0;
      String startResIdCondn = "";
      if(!EnterpriseUtil.isAdminServer()){
        // This parse is outside the try, so a non-numeric start id is thrown to the caller instead
        // of being logged.
        startResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
        startResIdCondn = " AND RESID >="+startResId;
      }
      int totalCount = 0;
      try {
          // The round trip through long keeps only digits in the query. A null or non-numeric
          // lastArchTime is caught below and nothing is written.
          lastArchTime = String.valueOf(Long.parseLong(lastArchTime.trim()));
          String selectQuery = "select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >" + lastArchTime +startResIdCondn;
          ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
          if(rs.next()){
              totalCount = rs.getInt(("COUNT"));
          }
          AMConnectionPool.closeStatement(rs);
          int previousCount = 0;
          int limitCount = 200000;
          int temp = 0;
          while(previousCount<totalCount){
              if(temp ==0){
                  String sql = null;
                  if(totalCount<limitCount){
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql = DBQueryUtil.getTopNValues(sql, totalCount);
                  }
                  else{
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql = DBQueryUtil.getTopNValues(sql, "200000");
                  }
                  writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
                  temp =1;
                  previousCount = previousCount + limitCount;
              }
              else{
                  String sql = null;
                  if((totalCount-previousCount)<limitCount){
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                  }
                  else{
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql =  DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                  }
                  writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
                  previousCount = previousCount+limitCount;
              }
          }
      }catch(Exception ex){
          AMLog.logSyncErr("Exception in synching AM_MinMaxAvgData daily data ",ex);
      }
  }

  public static void synchMO_DowntimeData(Writer writer,String downTime)throws Exception {
      // Parsing downTime keeps only a long in the query. A non-numeric or null value is thrown to
      // the caller.
      String sql = "select * from AM_MO_DowntimeData where DOWNTIME >" + Long.parseLong(downTime.trim()) + " and RESID > " + Constants.RANGE;
      writeSimpleSQL(sql, writer, "AM_MO_DowntimeData");
  }

  public static void syncHealthAlertData(Writer writer,String downTime)throws Exception {
      String sql = "select * from AM_HEALTH_ALERTDATA where DOWNTIME >" + Long.parseLong(downTime.trim()) + " and RESID > " + Constants.RANGE;
      writeSQL(sql, writer, "AM_HEALTH_ALERTDATA");
  }

}
