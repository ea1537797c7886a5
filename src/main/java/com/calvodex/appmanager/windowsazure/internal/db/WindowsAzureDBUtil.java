package com.calvodex.appmanager.windowsazure.internal.db;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * <p>
 * This class implements methods to get Windows Azure Log Monitor Data from Database.
 * <p>
 * <table>
 * <tr><td>Tables used :</td><td>AM_AZURE_EVENTLOG_MONITORDATA ,AM_AZURE_TRACELOG_MONITORDATA , AM_AZURE_DIAGNOSTICLOG_MONITORDATA ,  AM_GLOBALEVENTLOGRULES</td></tr>
 * <tr><td>Views or Type used :</td><td>None</td></tr>
 * </table>
 **/
public class WindowsAzureDBUtil {

	private static WindowsAzureDBUtil handler = null;

	/**
	 * Private so the only instance comes from getInstance().
	 */
	private WindowsAzureDBUtil() {
	}

	/**
	 * Returns an Instance of WindowsAzureDBUtil.
	 * @return WindowsAzureDBUtil
	 */
	public static WindowsAzureDBUtil getInstance() {
		// Created on the first call; every later call returns the same instance.
		if (handler == null) {
			handler = new WindowsAzureDBUtil();
		}
		return handler;
	}

	/**
	 * Reads the Windows Azure <b>Event Log</b> Monitor Data from the database. No of data obtained is based on the startIndex, noOfRows.
	 * <p><i> <b>Note</b> : AM_AZURE_EVENTLOG_MONITORDATA.EVENTGENERATEDTIME is used for data ordering.</i> </p>
	 * 
	 * @param resourceId <i>(int)</i> resource id of the Windows Azure resource.
	 * @param startIndex <i>(int)</i> Data is fetched from this startIndex. -1 fetches all rows.
	 * @param noOfRows <i>(int)</i> Based on the startIndex, no of rows to be fetched is specified.
	 * @param totalRows <i>(int)</i> Total number of data collected. Rows are limited only when this exceeds noOfRows.
	 * @return ArrayList containing Properties Object, each containing data of AM_AZURE_EVENTLOG_MONITORDATA Table for all the event logs of Windows Azure resource corresponding to the specified resourceId. Returns empty list, if there is no data.
	 */
	public ArrayList<Properties> getWindowsAzureEventLogMonitorData(int resourceId, int startIndex, int noOfRows, int totalRows){
		// Rows come newest first. The join with AM_GLOBALEVENTLOGRULES drops rows whose RULEID has
		// no rule, and getTotalCount uses the same join so the two agree.
		String getEventLogQuery = "SELECT AM_GLOBALEVENTLOGRULES.RULENAME, AM_AZURE_EVENTLOG_MONITORDATA.PROVIDERGUID, AM_AZURE_EVENTLOG_MONITORDATA.PROVIDERNAME, AM_AZURE_EVENTLOG_MONITORDATA.EVENTID, AM_AZURE_EVENTLOG_MONITORDATA.LEVEL, AM_AZURE_EVENTLOG_MONITORDATA.PID, AM_AZURE_EVENTLOG_MONITORDATA.TID, AM_AZURE_EVENTLOG_MONITORDATA.CHANNEL, AM_AZURE_EVENTLOG_MONITORDATA.DESCRIPTION, AM_AZURE_EVENTLOG_MONITORDATA.RAWXML, AM_AZURE_EVENTLOG_MONITORDATA.EVENTGENERATEDTIME, AM_AZURE_EVENTLOG_MONITORDATA.COLLECTIONTIME FROM AM_AZURE_EVENTLOG_MONITORDATA , AM_GLOBALEVENTLOGRULES WHERE AM_AZURE_EVENTLOG_MONITORDATA.RULEID=AM_GLOBALEVENTLOGRULES.RULEID AND RESOURCEID="+resourceId+" order by EVENTGENERATEDTIME DESC"	;
		// Paging applies only when startIndex is not -1, noOfRows is positive and totalRows
		// exceeds noOfRows; otherwise every row is returned. For example, totalRows 30 with
		// noOfRows 25 and startIndex 0 is limited to 25 rows, while totalRows 20 returns all 20.
		if(startIndex != -1 && noOfRows>0 && totalRows > noOfRows){
			// The ordering column is passed along with the offset and row count.
			getEventLogQuery = DBQueryUtil.addLimit(getEventLogQuery, startIndex, noOfRows, "AM_AZURE_EVENTLOG_MONITORDATA.EVENTGENERATEDTIME");
		}
		ArrayList<Properties> toRet = new ArrayList<Properties>();
		ResultSet rs = null;

		try{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt(getEventLogQuery);
			ResultSetMetaData rsm = rs.getMetaData();
			int columnCount = rsm.getColumnCount();
			// Each row becomes its own Properties, keyed by the column name from the metadata, so
			// RULENAME sits beside the log table's columns.
			while(rs.next()){
				Properties map = new Properties();
				for(int i = 1; i<= columnCount; i++){
					String colName = rsm.getColumnName(i);
					String colValue = rs.getString(i);
					// The first "T" becomes a space and everything from the last "." on is
					// dropped, so "yyyy-MM-ddTHH:mm:ss.fffffff" is shown as "yyyy-MM-dd HH:mm:ss".
					if(colName.equals("EVENTGENERATEDTIME")){
						colValue = colValue.replaceFirst("T", " ");
						int index = colValue.lastIndexOf(".");
						colValue = colValue.substring(0, index);
					}
					map.setProperty(colName, colValue);
				}
				toRet.add(map);
			}
		}catch (SQLException sqe) {
			// A SQL error is only logged, and the rows read before it are still returned, so the
			// caller may get a partial or empty list.
			AMLog.debug("Error while getting the Windows Azure Event Log Monitor Data. \nError Message:"+sqe.getMessage());
		} finally {
			// rs stays null when the query itself failed, so there is then nothing to close.
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}

	/**
	 * Reads the Windows Azure <b>Trace Log </b> Monitor Data from the database. No of data obtained is based on the startIndex, noOfRows.
	 * <p><i> <b>Note</b> : AM_AZURE_TRACELOG_MONITORDATA.EVENTGENERATEDTIME is used for data ordering.</i> </p>
	 * 
	 * @param resourceId <i>(int)</i> resource id of the Windows Azure resource.
	 * @param startIndex <i>(int)</i> Data is fetched from this startIndex. -1 fetches all rows.
	 * @param noOfRows <i>(int)</i> Based on the startIndex, no of rows to be fetched is specified.
	 * @param totalRows <i>(int)</i> Total number of data collected. Rows are limited only when this exceeds noOfRows.
	 * @return ArrayList containing Properties Object, each containing data of AM_AZURE_TRACELOG_MONITORDATA Table for all the trace logs of Windows Azure resource corresponding to the specified resourceId. Returns empty list, if there is no data.
	 */
	public ArrayList<Properties> getWindowsAzureTraceLogMonitorData(int resourceId, int startIndex, int noOfRows, int totalRows){
		ArrayList<Properties> toRet = new ArrayList<Properties>();
		// Same shape as the event log query but with trace columns. It is ordered newest first and
		// joined to the rules table as in getTotalCount.
		String getTraceLogQuery = "SELECT AM_GLOBALEVENTLOGRULES.RULENAME, AM_AZURE_TRACELOG_MONITORDATA.EVENTID, AM_AZURE_TRACELOG_MONITORDATA.LEVEL, AM_AZURE_TRACELOG_MONITORDATA.PID, AM_AZURE_TRACELOG_MONITORDATA.TID, AM_AZURE_TRACELOG_MONITORDATA.MESSAGE, AM_AZURE_TRACELOG_MONITORDATA.EVENTGENERATEDTIME, AM_AZURE_TRACELOG_MONITORDATA.COLLECTIONTIME FROM AM_AZURE_TRACELOG_MONITORDATA , AM_GLOBALEVENTLOGRULES WHERE AM_AZURE_TRACELOG_MONITORDATA.RULEID=AM_GLOBALEVENTLOGRULES.RULEID AND RESOURCEID="+resourceId+" order by EVENTGENERATEDTIME DESC"	;
		// Same paging rule as the event log method: all rows unless startIndex is not -1, noOfRows
		// is positive and totalRows exceeds noOfRows.
		if(startIndex != -1 && noOfRows>0 && totalRows > noOfRows){
			getTraceLogQuery = DBQueryUtil.addLimit(getTraceLogQuery, startIndex, noOfRows, "AM_AZURE_TRACELOG_MONITORDATA.EVENTGENERATEDTIME");
		}

		ResultSet rs = null;

		try{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt(getTraceLogQuery);
			ResultSetMetaData rsm = rs.getMetaData();
			int columnCount = rsm.getColumnCount();
			while(rs.next()){
				Properties map = new Properties();
				for(int i = 1; i<= columnCount; i++){
					String colName = rsm.getColumnName(i);
					String colValue = rs.getString(i);
					// Same timestamp trimming as the event log data: the first "T" becomes a space
					// and the fraction after the last "." is dropped.
					if(colName.equals("EVENTGENERATEDTIME")){
						colValue = colValue.replaceFirst("T", " ");
						int index = colValue.lastIndexOf(".");
						colValue = colValue.substring(0, index);
					}
					map.setProperty(colName, colValue);
				}
				toRet.add(map);
			}
		}catch (SQLException sqe) {
			AMLog.debug("Error while getting the Windows Azure Trace Log Monitor Data. \nError Message:"+sqe.getMessage());
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}

	/**
	 * Reads the Windows Azure <b>Diagnostics Infrastructure Log </b> Monitor Data from the database. No of data obtained is based on the startIndex, noOfRows.
	 * <p><i> <b>Note</b> : AM_AZURE_DIAGNOSTICLOG_MONITORDATA.EVENTGENERATEDTIME is used for data ordering.</i> </p>
	 * 
	 * @param resourceId <i>(int)</i> resource id of the Windows Azure resource.
	 * @param startIndex <i>(int)</i> Data is fetched from this startIndex. -1 fetches all rows.
	 * @param noOfRows <i>(int)</i> Based on the startIndex, no of rows to be fetched is specified.
	 * @param totalRows <i>(int)</i> Total number of data collected. Rows are limited only when this exceeds noOfRows.
	 * @return ArrayList containing Properties Object, each containing data of AM_AZURE_DIAGNOSTICLOG_MONITORDATA Table for all the diagnostic infrastructure logs of Windows Azure resource corresponding to the specified resourceId. Returns empty list, if there is no data.
	 */
	public ArrayList<Properties> getWindowsAzureDiagnosticInfrastructureLogMonitorData(int resourceId, int startIndex, int noOfRows, int totalRows){
		// RESOURCEID is qualified with the table name here, unlike the event and trace queries.
		// The join and ordering match getTotalCount.
		String getDiagnosticInfrastructureLogQuery = "SELECT AM_GLOBALEVENTLOGRULES.RULENAME, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.ERRORCODE, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.LEVEL, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.PID, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.TID, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.DIAGNOSTIC_FUNCTION, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.LINE, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.MDRESULT, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.ERRORMESSAGE, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.MESSAGE, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.EVENTGENERATEDTIME, AM_AZURE_DIAGNOSTICLOG_MONITORDATA.COLLECTIONTIME FROM AM_AZURE_DIAGNOSTICLOG_MONITORDATA, AM_GLOBALEVENTLOGRULES WHERE AM_AZURE_DIAGNOSTICLOG_MONITORDATA.RULEID=AM_GLOBALEVENTLOGRULES.RULEID AND AM_AZURE_DIAGNOSTICLOG_MONITORDATA.RESOURCEID="+resourceId+" order by EVENTGENERATEDTIME DESC"	;
		if(startIndex != -1 && noOfRows>0 && totalRows > noOfRows){
			getDiagnosticInfrastructureLogQuery = DBQueryUtil.addLimit(getDiagnosticInfrastructureLogQuery, startIndex, noOfRows, "AM_AZURE_DIAGNOSTICLOG_MONITORDATA.EVENTGENERATEDTIME");
		}
		ArrayList<Properties> toRet = new ArrayList<Properties>();
		ResultSet rs = null;

		try{
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt(getDiagnosticInfrastructureLogQuery);
			ResultSetMetaData rsm = rs.getMetaData();
			int columnCount = rsm.getColumnCount();
			while(rs.next()){
				Properties map = new Properties();
				for(int i = 1; i<= columnCount; i++){
					String colName = rsm.getColumnName(i);
					String colValue = rs.getString(i);
					// Same timestamp trimming as the other two log types.
					if(colName.equals("EVENTGENERATEDTIME")){
						colValue = colValue.replaceFirst("T", " ");
						int index = colValue.lastIndexOf(".");
						colValue = colValue.substring(0, index);
					}
					map.setProperty(colName, colValue);
				}
				toRet.add(map);
			}
		}catch (SQLException sqe) {
			AMLog.debug("Error while getting the Windows Azure Diagnostic Infrastructure Log Monitor Data. \nError Message:"+sqe.getMessage());
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}



	/**
	 *  Returns the total count in the respective table for specified log type & resource id. 
	 *  @param type <i>(String)</i> type of log <i>("WindowsAzureEventLogs" ==> AM_AZURE_EVENTLOG_MONITORDATA Table, "AzureTraceLogs" ==> AM_AZURE_TRACELOG_MONITORDATA Table, "AzureDiagnosticLogs" ==> AM_AZURE_DIAGNOSTICLOG_MONITORDATA Table)</i>
	 *  @param resourceId <i>(int)</i> resource id of the Windows Azure resource.
	 *  @return int Total count in the respective table for specified log type & resource id. 
	 *  @throws IllegalArgumentException if the specified type is invalid. Neither "WindowsAzureEventLogs" nor "AzureTraceLogs" nor "AzureDiagnosticLogs".
	 **/
	public int getTotalCount(String type, int resourceId){
		int toRet = 0;
		// Any other type string is rejected before a query is built, so query is set by one of the
		// branches below.
		if(!type.equals("WindowsAzureEventLogs") && !type.equals("AzureDiagnosticLogs") && !type.equals("AzureTraceLogs")){
			throw new IllegalArgumentException();
		}
		String query = null;
		if(type.equals("WindowsAzureEventLogs")){
			// Each count query repeats the join of its list query, so totalRows matches the rows
			// the paged methods can return.
			query = "SELECT COUNT(*) FROM AM_AZURE_EVENTLOG_MONITORDATA , AM_GLOBALEVENTLOGRULES WHERE AM_AZURE_EVENTLOG_MONITORDATA.RULEID=AM_GLOBALEVENTLOGRULES.RULEID AND RESOURCEID="+resourceId;
		}else if(type.equals("AzureTraceLogs")){ 
			query = "SELECT COUNT(*) FROM AM_AZURE_TRACELOG_MONITORDATA , AM_GLOBALEVENTLOGRULES WHERE AM_AZURE_TRACELOG_MONITORDATA.RULEID=AM_GLOBALEVENTLOGRULES.RULEID AND RESOURCEID="+resourceId;
		}else if(type.equals("AzureDiagnosticLogs")){
			query = "SELECT COUNT(*) FROM AM_AZURE_DIAGNOSTICLOG_MONITORDATA, AM_GLOBALEVENTLOGRULES WHERE AM_AZURE_DIAGNOSTICLOG_MONITORDATA.RULEID=AM_GLOBALEVENTLOGRULES.RULEID AND AM_AZURE_DIAGNOSTICLOG_MONITORDATA.RESOURCEID="+resourceId;
		}
		ResultSet rs = null;

		try{
			AMLog.debug("Total Count Query is :"+query);
			AMConnectionPool cp = AMConnectionPool.getInstance();
			rs = cp.executeQueryStmt(query);
			// COUNT(*) yields one row. toRet stays 0 only if no row is read or the query fails.
			if(rs.next()){
				toRet = rs.getInt(1);
			}
		}catch (SQLException sqe) {
			AMLog.debug("Error while getting the total count for log data type :"+type+". \nError Message:"+sqe.getMessage());
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toRet;
	}
}
