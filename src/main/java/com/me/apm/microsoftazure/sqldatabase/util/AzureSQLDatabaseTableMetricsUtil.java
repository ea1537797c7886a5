/*
 * Builds pipe-delimited text tables of SQL Server query and wait statistics. Each public method
 * runs one dynamic-management-view query on a Statement the caller supplies and writes up to ten
 * result rows between a start marker line and an end marker line. Five methods fill a query
 * template through MessageFormat, passing the database name through escapeLiteral first. The wait
 * and slow-query methods run fixed SQL and use the name only in their log line. The methods keep
 * no shared state, so they can be called in any order on the same open Statement.
 */
package com.me.apm.microsoftazure.sqldatabase.util;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

public class AzureSQLDatabaseTableMetricsUtil {

	// Doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeLiteral(String value) {
		// A null input stays null, and MessageFormat then writes the text null into the template.
		// MessageFormat inserts the doubled value as-is, so an input of a'b ends up in the SQL as
		// 'a''b*'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Lists statements ranked by average CPU time per execution. Each row holds the average and
	 * total CPU in milliseconds, the average elapsed time, the statement text and the last run
	 * time.
	 */
	public static StringBuffer getTopQueriesByCPU(Statement stmt, String database) {

		StringBuffer topCPUQueries = new StringBuffer();
		// Worker time is kept in microseconds, so dividing by count*1000 gives milliseconds:
		// 5,000,000 over 10 executions gives 500. The offsets count bytes of nvarchar text, so
		// /2+1 turns them into a 1-based character position, and -1 means the end of the batch.
		// For example, start 20 and end 60 give SUBSTRING(text, 11, 21).
		String query = "SELECT TOP 10 * from (select ''AverageCPUused'' = total_worker_time / (qs.execution_count*1000), ''TotalCPUused'' = total_worker_time/1000, (total_elapsed_time/execution_count)/1000 AS ''AvgExeTime'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1),qs.last_execution_time,''DatabaseName'' =COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [AverageCPUused] DESC";
		// In a MessageFormat pattern a doubled quote becomes a single quote, so ''AverageCPUused''
		// reaches the server as 'AverageCPUused' while {0} is replaced. T-SQL LIKE treats * as a
		// plain character, so the filter keeps names followed by an asterisk, which is the form
		// the COALESCE produces for names taken from the plan's dbid attribute.
		query = MessageFormat.format(query, escapeLiteral(database));
		// Logs the complete SQL at info level, including the inserted database name.
		AMLog.info("Database : " + database + "\nCPU Query Used : " + query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		// The header names the column order, and every data row below must follow it. Adding or
		// moving a field means changing both the header and the row appends.
		topCPUQueries.append("<--table TopQueriesbyCPU starts-->\n");
		topCPUQueries.append("cpuID" + tab);
		topCPUQueries.append("avgCPUTime" + tab);
		topCPUQueries.append("totCPUTime" + tab);
		topCPUQueries.append("cpuAvgExecTime" + tab);
		topCPUQueries.append("cpuQuery" + tab);
		topCPUQueries.append("cpuLastExecTime");
		topCPUQueries.append("\n");
		try {
			// If executeQuery throws, rs stays null and the table holds only its header before the
			// end marker.
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				// The row id is the row's position in the ranked result, starting at 1, not an
				// identifier from the server.
				queryNo++;
				topCPUQueries.append(queryNo);
				topCPUQueries.append(tab);
				// A SQL NULL comes back from getString as null, and StringBuffer writes it as the
				// text null.
				topCPUQueries.append(rs.getString(1)); // Average CPU Time
				topCPUQueries.append(tab);
				topCPUQueries.append(rs.getString(2)); // Total CPU Time
				topCPUQueries.append(tab);
				topCPUQueries.append(rs.getString(3)); // Average Execution
														// Time
				topCPUQueries.append(tab);
				// Only the statement-text column gets the "-" placeholder; the other columns print
				// null as described above.
				if (rs.getString(4) != null) {
					// Collapsing every run of whitespace, including newlines and tabs, keeps a
					// multi-line statement on its single output line.
					processedQuery = rs.getString(4).replaceAll("\\s+", " "); // Individual
																				// Query
					processedQuery = processedQuery.replaceAll("','", "', '");
					topCPUQueries.append(processedQuery);
				} else {
					topCPUQueries.append("-"); // Individual Query
				}

				topCPUQueries.append(tab);
				topCPUQueries.append(rs.getString(5)); // Last Execution Time
				topCPUQueries.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AzureSQLDatabaseTableMetricsUtil.java : getTopQueriesByCPU() : Error in getting Top Queries by CPU.. Error Message : "
							+ e.getMessage() + "\n");
		} finally {
			try {
				// The ResultSet is the only resource closed here; the Statement stays open and
				// remains the caller's to close.
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The end marker is appended after the try block, so it follows a partial or empty table
		// as well as a full one.
		topCPUQueries.append("<--table TopQueriesbyCPU ends-->\n");
		return topCPUQueries;
	}

	/**
	 * Lists statements ranked by average logical reads plus writes per execution, which are page
	 * counts, so no millisecond conversion applies to the first two columns.
	 */
	public static StringBuffer getTopQueriesByIO(Statement stmt, String database) {
		StringBuffer topIOQueries = new StringBuffer();
		// Example: 900 reads and 100 writes over 4 executions give TotalIO 1000 and AverageIO 250,
		// with integer division truncating any remainder.
		String query = "SELECT TOP 10 * from (select ''AverageIO'' = (total_logical_reads + total_logical_writes) / qs.execution_count,''TotalIO'' = (total_logical_reads + total_logical_writes), (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [AverageIO] DESC";
		// The escaped name fills the same literal-asterisk LIKE filter used by the CPU query.
		query = MessageFormat.format(query, escapeLiteral(database));
		AMLog.info("Database : " + database + "\nIO Query used : " + query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topIOQueries.append("<--table TopQueriesbyIO starts-->\n");
		topIOQueries.append("ioID" + tab);
		topIOQueries.append("avgIO" + tab);
		topIOQueries.append("totIO" + tab);
		topIOQueries.append("ioAvgExecTime" + tab);
		topIOQueries.append("ioQuery" + tab);
		topIOQueries.append("ioLastExecTime");
		topIOQueries.append("\n");
		try {
			// Runs the formatted SQL; any exception is handled by the catch below, which keeps
			// whatever rows were already written.
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				queryNo++;
				topIOQueries.append(queryNo);
				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(1)); // Average IO
				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(2)); // Total IO
				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(3)); // Average Execution Time
				topIOQueries.append(tab);
				// Statement text is fetched twice: once for the null test and again for the
				// cleanup.
				if (rs.getString(4) != null) {
					processedQuery = rs.getString(4).replaceAll("\\s+", " "); // Individual
																				// Query
					processedQuery = processedQuery.replaceAll("','", "', '");
					topIOQueries.append(processedQuery);
				} else {
					topIOQueries.append("-"); // Individual Query
				}

				topIOQueries.append(tab);
				topIOQueries.append(rs.getString(5)); // Last Execution Time
				topIOQueries.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AzureSQLDatabaseTableMetricsUtil.java : getTopQueriesByIO() : Error in getting Top Queries by IO.. Error Message : "
							+ e.getMessage() + "\n");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Closing marker for the IO table, written whether or not the query succeeded.
		topIOQueries.append("<--table TopQueriesbyIO ends-->\n");
		return topIOQueries;
	}

	/**
	 * Lists statements that spent time in CLR code, ranked by average CLR time per execution in
	 * milliseconds.
	 */
	public static StringBuffer getTopQueriesByCLR(Statement stmt, String database) {
		StringBuffer topCLRQueries = new StringBuffer();
		// Unlike the other templates, this one takes the name only from the text's dbid and
		// matches it without an asterisk. It keeps only statements whose total_clr_time is
		// nonzero, and rows with a NULL name never satisfy the LIKE.
		String query = "SELECT TOP 10 * from (select ''AverageCLRTime'' = total_clr_time / (execution_count*1000) ,''TotalCLRTime'' = total_clr_time/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery''= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = DB_NAME(qt.dbid) FROM sys.dm_exec_query_stats as qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt WHERE total_clr_time <> 0)ss where ss.DatabaseName like ''{0}'' ORDER BY [AverageCLRTime] DESC";
		// escapeLiteral runs before formatting, so a quote in the name stays inside the SQL
		// literal.
		query = MessageFormat.format(query, escapeLiteral(database));
		AMLog.info("Database : " + database + "\nCLR Query used : " + query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topCLRQueries.append("<--table TopQueriesbyCLR starts-->\n");
		topCLRQueries.append("clrID" + tab);
		topCLRQueries.append("avgCLRTime" + tab);
		topCLRQueries.append("totCLRTime" + tab);
		topCLRQueries.append("clrAvgExecTime" + tab);
		topCLRQueries.append("clrQuery" + tab);
		topCLRQueries.append("clrLastExecTime");
		topCLRQueries.append("\n");
		try {
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				queryNo++;
				topCLRQueries.append(queryNo);
				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(1)); // Average CLR Time
				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(2)); // Total CLR Time
				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(3)); // Average Execution Time
				topCLRQueries.append(tab);
				// Column 4 is the extracted statement text; columns 1 to 3 are the CLR and
				// elapsed-time figures in the order the header lists them.
				if (rs.getString(4) != null) {
					processedQuery = rs.getString(4).replaceAll("\\s+", " "); // Individual
																				// Query
					processedQuery = processedQuery.replaceAll("','", "', '");
					topCLRQueries.append(processedQuery);
				} else {
					topCLRQueries.append("-"); // Individual Query
				}

				topCLRQueries.append(tab);
				topCLRQueries.append(rs.getString(5)); // Last Execution Time
				topCLRQueries.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AzureSQLDatabaseTableMetricsUtil.java : getTopQueriesByCLR() : Error in getting Top Queries by CLR.. Error Message : "
							+ e.getMessage() + "\n");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		topCLRQueries.append("<--table TopQueriesbyCLR ends-->\n");
		return topCLRQueries;
	}

	/**
	 * Lists the ten wait types with the largest total wait time, each with its task count, total,
	 * average and signal wait.
	 */
	public static StringBuffer getTopWaitsByWaitingTasks(Statement stmt, String database) {
		StringBuffer topWaits = new StringBuffer();
		// The waiting_tasks_count > 0 condition keeps the divisor of AvgWait nonzero. The NOT IN
		// list drops a fixed set of wait types before ranking. This SQL is not passed through
		// MessageFormat, so its quotes are written singly.
		String query = "SELECT top 10  [wait_type], [wait_time_ms] AS [Wait], [waiting_tasks_count] AS [WaitCount],[wait_time_ms] / [waiting_tasks_count] AS [AvgWait],[signal_wait_time_ms] AS [SignalWait] FROM sys.dm_os_wait_stats WHERE [wait_type] NOT IN ('BROKER_EVENTHANDLER','BROKER_RECEIVE_WAITFOR','BROKER_TASK_STOP','BROKER_TO_FLUSH','BROKER_TRANSMITTER','CHECKPOINT_QUEUE','CHKPT','CLR_AUTO_EVENT','CLR_MANUAL_EVENT','CLR_SEMAPHORE','DBMIRROR_DBM_EVENT','DBMIRROR_EVENTS_QUEUE','DBMIRROR_WORKER_QUEUE','DBMIRRORING_CMD','DIRTY_PAGE_POLL','DISPATCHER_QUEUE_SEMAPHORE','EXECSYNC','FSAGENT','FT_IFTS_SCHEDULER_IDLE_WAIT','FT_IFTSHC_MUTEX','HADR_CLUSAPI_CALL','HADR_FILESTREAM_IOMGR_IOCOMPLETION','HADR_LOGCAPTURE_WAIT','HADR_NOTIFICATION_DEQUEUE','HADR_TIMER_TASK','HADR_WORK_QUEUE','KSOURCE_WAKEUP','LAZYWRITER_SLEEP','LOGMGR_QUEUE','ONDEMAND_TASK_QUEUE','PWAIT_ALL_COMPONENTS_INITIALIZED','QDS_PERSIST_TASK_MAIN_LOOP_SLEEP','SLEEP_MASTERDBREADY','QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP','REQUEST_FOR_DEADLOCK_SEARCH','RESOURCE_QUEUE','SERVER_IDLE_CHECK','SLEEP_BPOOL_FLUSH','SLEEP_DBSTARTUP','SLEEP_DCOMSTARTUP','SLEEP_MASTERMDREADY','SLEEP_MASTERUPGRADED','SLEEP_MSDBSTARTUP','SLEEP_SYSTEMTASK','SLEEP_TASK','SLEEP_TEMPDBSTARTUP','SNI_HTTP_ACCEPT','SP_SERVER_DIAGNOSTICS_SLEEP','SQLTRACE_BUFFER_FLUSH','SQLTRACE_INCREMENTAL_FLUSH_SLEEP','SQLTRACE_WAIT_ENTRIES','WAIT_FOR_RESULTS','WAITFOR','WAITFOR_TASKSHUTDOWN','WAIT_XTP_HOST_WAIT','WAIT_XTP_OFFLINE_CKPT_NEW_LOG','WAIT_XTP_CKPT_CLOSE','XE_DISPATCHER_JOIN','XE_DISPATCHER_WAIT','XE_TIMER_EVENT') AND [waiting_tasks_count] > 0 ORDER BY [wait_time_ms] DESC";
		// The database argument appears only in this log line; the query itself has no database
		// filter.
		AMLog.info("Database : " + database + "\nWait Query used : " + query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		topWaits.append("<--table TopWaitsByWaitingTasks starts-->\n");
		topWaits.append("waitID" + tab);
		topWaits.append("waitingTaskCount" + tab);
		topWaits.append("waitTime" + tab);
		topWaits.append("avgWaitTime" + tab);
		topWaits.append("signalTime" + tab);
		topWaits.append("waitType");
		topWaits.append("\n");
		try {
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				queryNo++;
				// Output order differs from SELECT order: count (column 3), total (2), average
				// (4), signal (5), then type (1), matching the header.
				topWaits.append(queryNo);
				topWaits.append(tab);
				topWaits.append(rs.getString(3)); // Wait Count
				topWaits.append(tab);
				topWaits.append(rs.getString(2)); // Wait Time
				topWaits.append(tab);
				topWaits.append(rs.getString(4)); // Avg Wait Time
				topWaits.append(tab);
				topWaits.append(rs.getString(5)); // Signal Time
				topWaits.append(tab);
				// The wait type name comes last on the row.
				topWaits.append(rs.getString(1)); // Wait Type
				topWaits.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AzureSQLDatabaseTableMetricsUtil.java : getTopWaitsByWaitingTasks() : Error in getting Top Queries by CLR.. Error Message : "
							+ e.getMessage() + "\n");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		topWaits.append("<--table TopWaitsByWaitingTasks ends-->\n");
		return topWaits;
	}

	/**
	 * Lists the ten statements with the highest average elapsed time, adding the maximum, minimum
	 * and execution count from sys.dm_exec_query_stats.
	 */
	public static StringBuffer getTopSlowRunningQueries(Statement stmt, String database) {

		StringBuffer topSlowQueries = new StringBuffer();
		// This fixed SQL uses single-quoted aliases directly because it skips MessageFormat. It
		// has no database filter. A correlated subquery extracts each statement's text with the
		// same byte-to-character offset arithmetic as the other queries.
		String query = "SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms',max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms',qs.execution_count AS 'NumberOfExecs', (SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 then LEN(CONVERT(nvarchar(max), text)) * 2 ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM sys.dm_exec_sql_text(sql_handle) ) AS 'query_text', qs.last_execution_time FROM sys.dm_exec_query_stats qs ORDER BY [Avg Exec Time in ms] DESC";
		// The database name is logged but not used in the SQL.
		AMLog.info("Database : " + database + "\nSlow Query used : " + query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topSlowQueries.append("<--table TopSlowRunningQueries starts-->\n");
		topSlowQueries.append("slowQueryID" + tab);
		topSlowQueries.append("slowQueryAvgExecTime" + tab);
		topSlowQueries.append("slowQueryMaxExecTime" + tab);
		topSlowQueries.append("slowQueryMinExecTime" + tab);
		topSlowQueries.append("slowQueryNoOfExecs" + tab);
		topSlowQueries.append("slowQuery" + tab);
		topSlowQueries.append("slowQueryLastExecTime");
		topSlowQueries.append("\n");
		try {
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				queryNo++;
				topSlowQueries.append(queryNo);
				topSlowQueries.append(tab);
				topSlowQueries.append(rs.getString(1)); // Average Execution
														// Time
				topSlowQueries.append(tab);
				topSlowQueries.append(rs.getString(2)); // Max Execution Time
				topSlowQueries.append(tab);
				topSlowQueries.append(rs.getString(3)); // Min Execution Time
				topSlowQueries.append(tab);
				topSlowQueries.append(rs.getString(4)); // Number of Executions
				topSlowQueries.append(tab);
				// The query text is column 5 here because this result has four numeric columns
				// before it.
				if (rs.getString(5) != null) {
					processedQuery = rs.getString(5).replaceAll("\\s+", " "); // Individual
																				// Query
					processedQuery = processedQuery.replaceAll("','", "', '");
					topSlowQueries.append(processedQuery);
				} else {
					topSlowQueries.append("-"); // Individual Query
				}

				topSlowQueries.append(tab);
				// Column 6 is last_execution_time, which closes the seven-field row.
				topSlowQueries.append(rs.getString(6)); // Last Execution Time
				topSlowQueries.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AzureSQLDatabaseTableMetricsUtil.java : getTopSlowRunningQueries() : Error in getting Top Slow Running Queries.. Error Message : "
							+ e.getMessage() + "\n");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		topSlowQueries.append("<--table TopSlowRunningQueries ends-->\n");
		return topSlowQueries;
	}

	/**
	 * Lists statements ranked by how many times they have run, along with their average elapsed
	 * time in milliseconds.
	 */
	public static StringBuffer getTopFreqExecQueries(Statement stmt, String database) {

		StringBuffer topFreqQueries = new StringBuffer();
		// Integer math: 12,000,000 microseconds over 3 executions gives AVGEXETIME 4000. The LIKE
		// filter uses the same name-plus-asterisk form as the CPU template.
		String query = "SELECT TOP 10 * from (select ''Executioncount'' = execution_count , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [Executioncount] DESC";
		query = MessageFormat.format(query, escapeLiteral(database));
		AMLog.info("Database : " + database + "\nFreq Query used : " + query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		topFreqQueries.append("<--table FrequentlyExecutedQueries starts-->\n");
		topFreqQueries.append("freqQueryID" + tab);
		topFreqQueries.append("freqQueryExecCount" + tab);
		topFreqQueries.append("freqQueryAvgExecTime" + tab);
		topFreqQueries.append("freqQuery" + tab);
		topFreqQueries.append("freqQueryLastExecTime");
		topFreqQueries.append("\n");
		try {
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				queryNo++;
				topFreqQueries.append(queryNo);
				topFreqQueries.append(tab);
				// This table has only five fields, so the text is column 3 and the last run time
				// is column 4.
				topFreqQueries.append(rs.getString(1)); // Execution Count
				topFreqQueries.append(tab);
				topFreqQueries.append(rs.getString(2)); // Average Execution
														// Time
				topFreqQueries.append(tab);
				// A NULL statement text becomes "-" so the row still has five fields.
				if (rs.getString(3) != null) {
					processedQuery = rs.getString(3).replaceAll("\\s+", " "); // Individual
																				// Query
					processedQuery = processedQuery.replaceAll("','", "', '");
					topFreqQueries.append(processedQuery);
				} else {
					topFreqQueries.append("-"); // Individual Query
				}

				topFreqQueries.append(tab);
				topFreqQueries.append(rs.getString(4)); // Last Execution Time
				topFreqQueries.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AzureSQLDatabaseTableMetricsUtil.java : getTopFreqExecQueries() : Error in getting Top Frequently Executing Queries.. Error Message : "
							+ e.getMessage() + "\n");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		topFreqQueries.append("<--table FrequentlyExecutedQueries ends-->\n");
		return topFreqQueries;
	}

	/**
	 * Ranks statements by elapsed time not spent on CPU, computed as elapsed minus worker time,
	 * per execution, in milliseconds.
	 */
	public static StringBuffer getMostBlockedQueries(Statement stmt, String database) {

		StringBuffer mostBlockedQueries = new StringBuffer();
		// Example: elapsed 8,000,000 and worker 3,000,000 microseconds over 5 executions give
		// TotalTimeBlocked 5000 and AverageTimeBlocked 1000.
		String query = "SELECT TOP 10 * from (select ''AverageTimeBlocked'' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ,''TotalTimeBlocked'' = (total_elapsed_time - total_worker_time)/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [AverageTimeBlocked] DESC";
		query = MessageFormat.format(query, escapeLiteral(database));
		AMLog.info("Database : " + database + "\nBlock Query used : " + query);
		ResultSet rs = null;
		int queryNo = 0;
		String tab = "\t|";
		String processedQuery = null;
		mostBlockedQueries.append("<--table MostBlockedQueries starts-->\n");
		mostBlockedQueries.append("blockQueryID" + tab);
		mostBlockedQueries.append("AvgTimeBlocked" + tab);
		mostBlockedQueries.append("totTimeBlocked" + tab);
		mostBlockedQueries.append("blockQueryAvgExecTime" + tab);
		mostBlockedQueries.append("blockQuery" + tab);
		mostBlockedQueries.append("blockQueryLastExecTime");
		mostBlockedQueries.append("\n");
		try {
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				queryNo++;
				mostBlockedQueries.append(queryNo);
				mostBlockedQueries.append(tab);
				// Fields follow the header: average, then total, then average execution time.
				mostBlockedQueries.append(rs.getString(1)); // Average Time
															// Blocked
				mostBlockedQueries.append(tab);
				mostBlockedQueries.append(rs.getString(2)); // Total Time
															// Blocked
				mostBlockedQueries.append(tab);
				mostBlockedQueries.append(rs.getString(3)); // Average Execution
															// Time
				mostBlockedQueries.append(tab);
				if (rs.getString(4) != null) {
					processedQuery = rs.getString(4).replaceAll("\\s+", " "); // Individual
																				// Query
					processedQuery = processedQuery.replaceAll("','", "', '");
					mostBlockedQueries.append(processedQuery);
				} else {
					mostBlockedQueries.append("-"); // Individual Query
				}
				// The separator is written before the last execution time whether the text or the
				// "-" placeholder was appended.
				mostBlockedQueries.append(tab);
				mostBlockedQueries.append(rs.getString(5)); // Last Execution
															// Time
				mostBlockedQueries.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AzureSQLDatabaseTableMetricsUtil.java : getMostBlockedQueries() : Error in getting Most Blocked Queries.. Error Message : "
							+ e.getMessage() + "\n");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// End marker for the blocked-queries table, added even when the query failed.
		mostBlockedQueries.append("<--table MostBlockedQueries ends-->\n");
		return mostBlockedQueries;
	}
}
