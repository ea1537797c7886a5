/*
 * Holds the string constants an Azure monitoring module shares. These are keys for credential, VM,
 * storage and SQL settings, JSON diagnostics templates for Linux and Windows guests, table-storage
 * date patterns and row keys, a resource ID template, SQL statistics queries, and a lookup from
 * Windows counter paths to short metric names. Most values are literals; the two diagnostics
 * strings are assembled once by StringBuilder chains during class initialization, and mapping()
 * builds its table anew on every call. Several templates carry placeholders
 * (%VirtualMachineResourceId%, {0} to {2}) that callers must fill before use.
 */
package com.me.apm.microsoftazure.resources.constants;

import java.util.Hashtable;

/**
 * Every field is static final. mapping() is an instance method, so a caller needs an object of
 * this class to get the counter table.
 */
public class AzureResourcesConstants {

	/**
	 * Setting keys. The string value, not the field name, is what callers use as the key;
	 * ORGUSEREMAIL, for example, stands for the key AzureOrgUserName.
	 */
	public static final String SUBSCRIPTIONID = "SubscriptionID";
	public static final String CLIENTID = "ClientID";
	public static final String TENANTID = "TenantID";
	public static final String APPKEY = "AppKey";
	public static final String TIMEOUT = "Timeout";
	public static final String VMRESOURCEID = "VMResourceID";
	public static final String VMNAME = "VMName";
	public static final String ENABLEGUESTOS = "EnableGuestOS";
	public static final String IP = "IP";
	public static final String ORGUSEREMAIL = "AzureOrgUserName";
	public static final String ORGPASS = "AzureOrgPassword";
	public static final String RESOURCEGRPNAME = "ResourceGroupName";
	public static final String AZURESERVICES = "AzureServices";
	public static final String STORAGEACCNAME = "StorageAccName";
	public static final String STORAGEACCKEY = "StorageAccKey";
	/**
	 * A time zone ID. TimeZone.getTimeZone accepts "GMT" directly, and GMT has no daylight-saving
	 * shifts.
	 */
	public static final String TIMEZONE = "GMT";
	public static final String ISDIAGNOSTICSENABLED = "IsDiagnosticsEnabled";
	/**
	 * JSON diagnostics configuration for Linux guests. %VirtualMachineResourceId% is a plain text
	 * marker that must be replaced with the VM's resource ID; it is not a MessageFormat
	 * placeholder. The two metricAggregation entries use the ISO 8601 durations PT1H and PT1M, one
	 * hour and one minute. Each performance counter names a class, a counterSpecifier and a table.
	 * The closing "}}}" ends performanceCounters, diagnosticMonitorConfiguration and the root
	 * object in that order.
	 */
	public static final String DIAGSETTINGS_LINUX = 
			(new StringBuilder()
							.append("{\"diagnosticMonitorConfiguration\":{\"metrics\":")
							.append("{\"resourceId\":\"%VirtualMachineResourceId%\",\"metricAggregation\":")
					.append("[{\"scheduledTransferPeriod\":\"PT1H\"},{\"scheduledTransferPeriod\":\"PT1M\"}]}")
					.append(",\"performanceCounters\":{\"performanceCounterConfiguration\":[{\"class\":\"Memory\",")
					.append("\"counterSpecifier\":\"PercentAvailableMemory\",\"table\":\"LinuxMemoryVer2v0\"},{\"class\":")
					.append("\"Memory\",\"counterSpecifier\":\"AvailableMemory\",\"table\":")
					.append("\"LinuxMemoryVer2v0\"},{\"class\":\"Memory\",\"counterSpecifier\":\"UsedMemory\",")
					.append("\"table\":\"LinuxMemoryVer2v0\"},{\"class\":\"Memory\",")
					.append("\"counterSpecifier\":\"PercentUsedSwap\",\"table\":\"LinuxMemoryVer2v0\"},{\"class\":")
					.append("\"Processor\",\"counterSpecifier\":\"PercentProcessorTime\",\"table\":")
					.append("\"LinuxCpuVer2v0\"},{\"class\":\"Processor\",\"counterSpecifier\":")
					.append("\"PercentIOWaitTime\",\"table\":\"LinuxCpuVer2v0\"},{\"class\":\"Processor\",")
					.append("\"counterSpecifier\":\"PercentIdleTime\",\"table\":\"LinuxCpuVer2v0\"},")
					.append("{\"class\":\"PhysicalDisk\",")
					.append("\"counterSpecifier\":\"AverageWriteTime\",\"table\":\"LinuxDiskVer2v0\"},{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"AverageReadTime\",\"table\":\"LinuxDiskVer2v0\"},")
					.append("{\"class\":\"PhysicalDisk\",")
					.append("\"counterSpecifier\":\"ReadBytesPerSecond\",\"table\":\"LinuxDiskVer2v0\"},")
					.append("{\"class\":\"PhysicalDisk\",")
					.append("\"counterSpecifier\":\"WriteBytesPerSecond\",\"table\":\"LinuxDiskVer2v0\"}]")
					.append("}}}").toString());
	/**
	 * Windows counterpart with the same %VirtualMachineResourceId% marker and the same PT1H and
	 * PT1M aggregation. It adds overallQuotaInMB 5120, Error-level infrastructure logs, and
	 * counters sampled every PT60S and transferred every PT1M. Each Java "\\" puts one backslash
	 * into the string ahead of a counter path segment. WindowsEventLog keeps Application and
	 * System events of Level 1, 2 or 3 and filters Security events by a Keywords bitmask.
	 */
	public static final String DIAGSETTINGS_WINDOWS = (new StringBuilder()
			.append("{\"DiagnosticMonitorConfiguration\":{\"overallQuotaInMB\":5120,")
			.append("\"Metrics\":{\"resourceId\":\"%VirtualMachineResourceId%\",\"MetricAggregation\":")
			.append("[{\"scheduledTransferPeriod\":\"PT1H\"},{\"scheduledTransferPeriod\":\"PT1M\"}]},")
			.append("\"DiagnosticInfrastructureLogs\":{\"scheduledTransferLogLevelFilter\":\"Error\"},")
			.append("\"PerformanceCounters\":{\"scheduledTransferPeriod\":\"PT1M\",\"PerformanceCounterConfiguration\":")
			.append("[{\"counterSpecifier\":\"\\Processor Information(_Total)\\% Processor Time\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Processor Information(_Total)\\% Privileged Time\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Processor Information(_Total)\\% User Time\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Processor Information(_Total)\\Processor Frequency\",\"sampleRate\":")
			.append("\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\System\\Processes\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Process(_Total)\\Thread Count\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Process(_Total)\\Handle Count\",\"sampleRate\":")
			.append("\"PT60S\"},{\"counterSpecifier\":\"\\System\\System Up Time\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\System\\Context Switches/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\System\\Processor Queue Length\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\Memory\\Available Bytes\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Memory\\Committed Bytes\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Memory\\Cache Bytes\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Memory\\Pool Paged Bytes\",")
			.append("\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":")
			.append("\"\\Memory\\Pool Nonpaged Bytes\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\Memory\\Pages/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Memory\\Page Faults/sec\",\"sampleRate\":")
			.append("\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Process(_Total)\\Working Set\",\"sampleRate\":")
			.append("\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Process(_Total)\\Working Set - Private\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\% Disk Time\",")
			.append("\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\% Disk Read Time\",")
			.append("\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\% Disk Write Time\",")
			.append("\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\% Idle Time\",\"sampleRate\":")
			.append("\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\Disk Bytes/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\Disk Read Bytes/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\Disk Write Bytes/sec\",\"sampleRate\":")
			.append("\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\Disk Transfers/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\Disk Reads/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\Disk Writes/sec\",")
			.append("\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. ")
			.append("Disk sec/Transfer\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. ")
			.append("Disk sec/Read\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. ")
			.append("Disk sec/Write\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. ")
			.append("Disk Queue Length\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. ")
			.append("Disk Read Queue Length\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. ")
			.append("Disk Write Queue Length\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\% Free ")
			.append("Space\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\LogicalDisk(_Total)\\Free Megabytes\",")
			.append("\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\Network Interface(*)\\Bytes")
			.append(" Total/sec\",")
			.append("\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\Network Interface(*)\\Bytes Sent/sec\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\Network Interface(*)\\Bytes Received/sec\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\Network Interface(*)\\Packets/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Network Interface(*)\\Packets Sent/sec\",")
			.append("\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Network Interface(*)\\Packets Received/sec\",\"sampleRate\":")
			.append("\"PT60S\"},{\"counterSpecifier\":")
			.append("\"\\Network Interface(*)\\Packets ")
			.append("Outbound Errors\",\"sampleRate\":\"PT60S\"},")
			.append("{\"counterSpecifier\":\"\\Network Interface(*)\\Packets Received ")
			.append("Errors\",\"sampleRate\":\"PT60S\"}]},")
			.append("\"WindowsEventLog\":{\"scheduledTransferPeriod\":\"PT1M\",")
			.append("\"DataSource\":[{\"name\":\"Application!*[System[(Level = 1 ")
			.append("or Level = 2 or Level = 3)]]\"},{\"name\":\"Security!*[System[band(Keywords,4503599627370496)]")
			.append("]\"},{\"name\":\"System!*[System[(Level = 1 or Level ")
			.append("= 2 or Level ")
			.append("= 3)]]\"}]}")
			.append("}}")
					.toString());
	
	/**
	 * Entity property names for storage tables: PartitionKey and RowKey together address one
	 * entity, and Timestamp is its last-modified time.
	 */
	public static final String TIMESTAMP = "Timestamp";
	public static final String PARTITION_KEY = "PartitionKey";
	public static final String ROW_KEY = "RowKey";
	/**
	 * RowKey values to match; the semicolon is part of the key text.
	 */
	public static final String ROWKEY_USER_ALL = "user;All";
	public static final String ROWKEY_DATA = "data";
	/**
	 * SimpleDateFormat pattern in which 'T' and '00' are quoted literals. An instant at hour 14
	 * formats as the eight date digits followed by T1400, so minutes always come out as 00.
	 */
	public static final String HOUR_METRICS_DATEFORMAT = "yyyyMMdd'T'HH'00'";
	/**
	 * The whole 'T0000' is quoted here, so every instant within one day formats to the same string
	 * ending in T0000.
	 */
	public static final String CAPACITY_METRICS_DATEFORMAT = "yyyyMMdd'T0000'";
	/**
	 * Names of the four storage services, followed by the two metric kinds, Performance and
	 * Capacity.
	 */
	public static final String BLOB = "Blob";
	public static final String TABLE = "Table";
	public static final String QUEUE = "Queue";
	public static final String FILE = "File";
	public static final String METRICTYPE_PERFORMANCE = "Performance";
	public static final String METRICTYPE_CAPACITY = "Capacity";
	/**
	 * Further setting keys. STORAGE_ACC and STORAGE_KEY are different strings from STORAGEACCNAME
	 * and STORAGEACCKEY above, so the two pairs are not interchangeable as keys.
	 */
	public static final String USERNAME = "UserName";
	public static final String PASSWORD = "Password";
	public static final String AUTHENTICATION = "authentication";
	public static final String ERROR = "error";
	public static final String STORAGE_ACC = "StorageAccount";
	public static final String STORAGE_KEY = "StorageKey1";
	/**
	 * Resource ID pattern in MessageFormat syntax, where {0} is the subscription ID, {1} the
	 * resource group and {2} the storage account name. The arguments ("s1","rg1","acct1") give
	 * /subscriptions/s1/resourceGroups/rg1/providers/Microsoft.Storage/storageAccounts/acct1. The
	 * text has no apostrophes, so MessageFormat quoting does not apply.
	 */
	public static final String STORAGEACC_ID = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Storage/storageAccounts/{2}";
	/**
	 * Keys for the SQL server ID, server name, database name, login and diagnostics storage
	 * account settings.
	 */
	public static final String SQLDBSERVERID = "DBServerID";
	public static final String SQLSERVERNAME = "DBServer";
	public static final String SQLDBNAME = "DBName";
	public static final String SQLDBDUSERNAME = "DBUserName";
	public static final String SQLDBPASSWORD = "DBPassword";
	public static final String SQLDBDIAGSTORAGEACC = "DBDiagStorageAccount";
	
	/**
	 * Top ten statements by average CPU per run, from sys.dm_exec_query_stats joined to each
	 * statement's text and its plan's dbid attribute. The doubled apostrophes and {0} follow
	 * MessageFormat rules: MessageFormat.format turns each '' into one ' and puts the database
	 * name at {0}. Worker time is in microseconds, so total_worker_time 5000000 over
	 * execution_count 50 gives 5000000/(50*1000) = 100 ms. DatabaseName comes from the text's
	 * dbid, else from the plan's dbid with '*' appended, else 'Resource'.
	 */
	public static final String FINDTOPCPU = "SELECT TOP 10 * from (select ''AverageCPUused'' = total_worker_time / (qs.execution_count*1000), ''TotalCPUused'' = total_worker_time/1000, (total_elapsed_time/execution_count)/1000 AS ''AvgExeTime'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1),qs.last_execution_time,''DatabaseName'' =COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [AverageCPUused] DESC";
	/**
	 * Same frame ranked by logical I/O per run, so 1200 reads plus 300 writes over 5 runs gives
	 * AverageIO 300. SUBSTRING cuts one statement out of its batch. Offsets count bytes of
	 * two-byte text, hence the /2, and the +1 suits SQL's 1-based index. An end offset of -1 means
	 * the batch end and is replaced by LEN*2. Start 20 and end 59 give SUBSTRING(text, 11,
	 * (39/2)+1), which is 20 characters.
	 */
	public static final String FINDTOPIO ="SELECT TOP 10 * from (select ''AverageIO'' = (total_logical_reads + total_logical_writes) / qs.execution_count,''TotalIO'' = (total_logical_reads + total_logical_writes), (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [AverageIO] DESC";
	/**
	 * Ranks statements by CLR time per run, and total_clr_time <> 0 drops statements that ran no
	 * CLR code. Unlike its neighbours, it takes DatabaseName straight from DB_NAME(qt.dbid)
	 * without the plan attribute join. Its pattern is ''{0}'' with no '*' after the name.
	 */
	public static final String FINDTOPCLR = "SELECT TOP 10 * from (select ''AverageCLRTime'' = total_clr_time / (execution_count*1000) ,''TotalCLRTime'' = total_clr_time/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery''= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = DB_NAME(qt.dbid) FROM sys.dm_exec_query_stats as qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt WHERE total_clr_time <> 0)ss where ss.DatabaseName like ''{0}'' ORDER BY [AverageCLRTime] DESC";
	/**
	 * Ranks statements by how often they ran. AVGEXETIME, as in the other queries, turns elapsed
	 * microseconds per run into ms: 9000000 over 30 runs gives 300.
	 */
	public static final String FINDFREQ = "SELECT TOP 10 * from (select ''Executioncount'' = execution_count , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [Executioncount] DESC";
	/**
	 * Elapsed time minus worker time is reported as blocked time. Elapsed 8000000 and worker
	 * 3000000 over 10 runs give 5000000/(10*1000) = 500 ms on average, and TotalTimeBlocked is
	 * 5000 ms.
	 */
	public static final String FINDBLOCK = "SELECT TOP 10 * from (select ''AverageTimeBlocked'' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ,''TotalTimeBlocked'' = (total_elapsed_time - total_worker_time)/1000 , (total_elapsed_time/execution_count)/1000 AS ''AVGEXETIME'', ''IndividualQuery'' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,qs.last_execution_time, ''DatabaseName'' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+''*'',''Resource'') FROM sys.dm_exec_query_stats qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = ''dbid'')ss where ss.DatabaseName like ''{0}*'' ORDER BY [AverageTimeBlocked] DESC";
    /**
     * Server-wide wait statistics with no database filter and no {0}. The NOT IN list drops the
     * listed wait types, and rows with a waiting_tasks_count of zero are filtered out, which the
     * AvgWait division relies on. Its apostrophes are single, so a MessageFormat pass would strip
     * them.
     */
    public static final String FINDTOPWAITS = "SELECT top 10  [wait_type], [wait_time_ms] AS [Wait], [waiting_tasks_count] AS [WaitCount],[wait_time_ms] / [waiting_tasks_count] AS [AvgWait],[signal_wait_time_ms] AS [SignalWait] FROM sys.dm_os_wait_stats WHERE [wait_type] NOT IN ('BROKER_EVENTHANDLER','BROKER_RECEIVE_WAITFOR','BROKER_TASK_STOP','BROKER_TO_FLUSH','BROKER_TRANSMITTER','CHECKPOINT_QUEUE','CHKPT','CLR_AUTO_EVENT','CLR_MANUAL_EVENT','CLR_SEMAPHORE','DBMIRROR_DBM_EVENT','DBMIRROR_EVENTS_QUEUE','DBMIRROR_WORKER_QUEUE','DBMIRRORING_CMD','DIRTY_PAGE_POLL','DISPATCHER_QUEUE_SEMAPHORE','EXECSYNC','FSAGENT','FT_IFTS_SCHEDULER_IDLE_WAIT','FT_IFTSHC_MUTEX','HADR_CLUSAPI_CALL','HADR_FILESTREAM_IOMGR_IOCOMPLETION','HADR_LOGCAPTURE_WAIT','HADR_NOTIFICATION_DEQUEUE','HADR_TIMER_TASK','HADR_WORK_QUEUE','KSOURCE_WAKEUP','LAZYWRITER_SLEEP','LOGMGR_QUEUE','ONDEMAND_TASK_QUEUE','PWAIT_ALL_COMPONENTS_INITIALIZED','QDS_PERSIST_TASK_MAIN_LOOP_SLEEP','SLEEP_MASTERDBREADY','QDS_CLEANUP_STALE_QUERIES_TASK_MAIN_LOOP_SLEEP','REQUEST_FOR_DEADLOCK_SEARCH','RESOURCE_QUEUE','SERVER_IDLE_CHECK','SLEEP_BPOOL_FLUSH','SLEEP_DBSTARTUP','SLEEP_DCOMSTARTUP','SLEEP_MASTERMDREADY','SLEEP_MASTERUPGRADED','SLEEP_MSDBSTARTUP','SLEEP_SYSTEMTASK','SLEEP_TASK','SLEEP_TEMPDBSTARTUP','SNI_HTTP_ACCEPT','SP_SERVER_DIAGNOSTICS_SLEEP','SQLTRACE_BUFFER_FLUSH','SQLTRACE_INCREMENTAL_FLUSH_SLEEP','SQLTRACE_WAIT_ENTRIES','WAIT_FOR_RESULTS','WAITFOR','WAITFOR_TASKSHUTDOWN','WAIT_XTP_HOST_WAIT','WAIT_XTP_OFFLINE_CKPT_NEW_LOG','WAIT_XTP_CKPT_CLOSE','XE_DISPATCHER_JOIN','XE_DISPATCHER_WAIT','XE_TIMER_EVENT') AND [waiting_tasks_count] > 0 ORDER BY [wait_time_ms] DESC";
    /**
     * The ten statements with the highest average elapsed time across all databases, with max and
     * min per-run time in ms and the run count. A scalar subquery per row fetches the statement
     * text using the same offset arithmetic as above. Like FINDTOPWAITS, it has single apostrophes
     * and no placeholder.
     */
    public static final String FINDSLOWRUNNINGQUERIES = "SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms',max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms',qs.execution_count AS 'NumberOfExecs', (SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 then LEN(CONVERT(nvarchar(max), text)) * 2 ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM sys.dm_exec_sql_text(sql_handle) ) AS 'query_text', qs.last_execution_time FROM sys.dm_exec_query_stats qs ORDER BY [Avg Exec Time in ms] DESC";
    
    /**
     * Blob container and blob name strings. The container name carries pt1m and the blob name
     * PT1H, the two periods used in the diagnostics templates above.
     */
    public static final String CONTAINER = "insights-metrics-pt1m";
    public static final String DIAGBLOBNAME = "PT1H.json";
    
	
	 /**
	  * Builds a new Hashtable on each call that maps Windows counter paths, in the same backslash
	  * form as the counterSpecifier values in DIAGSETTINGS_WINDOWS, to short metric names. Each
	  * call returns its own table, so a caller can change it without affecting others, but every
	  * entry is rebuilt each time. The raw return type drops the String generics, so callers must
	  * cast the values they read. A get for a path not listed returns null.
	  */
	 public Hashtable mapping(){
	            Hashtable<String,String> hm = new Hashtable<String,String>();
	            // Processor keys. Only the Processor Information counters % Processor Time, %
	            // Privileged Time, % User Time and Processor Frequency match counters requested in
	            // DIAGSETTINGS_WINDOWS; Interrupt Time, Parking Status and % Processor Performance
	            // do not.
	            hm.put("\\Processor Information(_Total)\\% Processor Time","CPUUtilization");
	            hm.put("\\Processor(_Total)\\% Interrupt Time","TotalProcessorInterruptTime");
	            hm.put("\\Processor Information(_Total)\\% Privileged Time","TotalProcessorPriviledgedTime");
	            hm.put("\\Processor Information(_Total)\\Parking Status","ParkingStatusofCores");
	            hm.put("\\Processor Information(_Total)\\% User Time","TotalProcessorUserTime");
	            hm.put("\\Processor Information(_Total)\\Processor Frequency","TotalProcessorFrequency");
	            hm.put("\\Processor Information(_Total)\\% Processor Performance","TotalProcessorPerformance");
	            hm.put("\\System\\Processes","SystemProcessCount");
	            hm.put("\\System\\Context Switches/sec","NumOfContextSwitchesPerSec");
	            // Thread Count, Handle Count, Working Set and Working Set - Private appear in the
	            // Windows template. % Processor Time, Page Faults/sec and Private Bytes under
	            // Process(_Total) do not.
	            hm.put("\\Process(_Total)\\% Processor Time","TotProcessorTimeofProcesses");
	            hm.put("\\Process(_Total)\\Page Faults/sec","TotPageFaultsofProcessesPerSec");
	            hm.put("\\Process(_Total)\\Thread Count","TotThreadCountofProcesses");
	            hm.put("\\Process(_Total)\\Handle Count","TotObjHandleCountofProcesses");
	            hm.put("\\Process(_Total)\\Private Bytes","TotPrivateBytesofProcesses");
	            hm.put("\\Process(_Total)\\Working Set","TotWorkingSetofProcesses");
	            hm.put("\\Process(_Total)\\Working Set - Private","TotPrivateWorkingSetofProcesses");
	            // Committed Bytes, Available Bytes, Page Faults/sec, Pages/sec and both pool sizes
	            // match the template. % Committed Bytes In Use, Cache Faults/sec, Page Reads/sec
	            // and Transition Faults/sec do not, and the template's Cache Bytes has no entry
	            // here.
	            hm.put("\\Memory\\Committed Bytes","CommittedBytes");
	            hm.put("\\Memory\\Available Bytes","AvailableBytes");
	            hm.put("\\Memory\\% Committed Bytes In Use","CommittedBytesInUsePercent");
	            hm.put("\\Memory\\Cache Faults/sec","CacheFaultsPerSec");
	            hm.put("\\Memory\\Page Faults/sec","PageFaultsPerSec");
	            hm.put("\\Memory\\Page Reads/sec","PageReadsPerSec");
	            hm.put("\\Memory\\Pages/sec","PagesPerSec");
	            hm.put("\\Memory\\Transition Faults/sec","TransitionFaultsPerSec");
	            hm.put("\\Memory\\Pool Paged Bytes","PoolPagedBytes");
	            hm.put("\\Memory\\Pool Nonpaged Bytes","PoolNonpagedBytes");
	            // Only these two of the template's many LogicalDisk counters have names here. The
	            // rest, and every Network Interface counter, get null from a lookup.
	            hm.put("\\LogicalDisk(_Total)\\Disk Read Bytes/sec","DiskReadBytesPerSec");
	            hm.put("\\LogicalDisk(_Total)\\Disk Write Bytes/sec","DiskWriteBytesPerSec");
	            // None of the TCPv4, .NET CLR and ASP.NET entries from here on has a matching
	            // counterSpecifier in DIAGSETTINGS_WINDOWS.
	            hm.put("\\TCPv4\\Connections Established","ConnectionsEstablished");
	            hm.put("\\TCPv4\\Connection Failures","ConnectionFailures");
	            hm.put("\\TCPv4\\Connections Reset","ConnectionsReset");
	            hm.put("\\TCPv4\\Segments Sent/sec","SegmentsSentPerSec");
	            hm.put("\\TCPv4\\Segments Received/sec","SegmentsReceivedPerSec");
	            hm.put("\\TCPv4\\Segments Retransmitted/sec","SegmentsRetransmittedPerSec");
	            hm.put("\\.NET CLR Jit(_Global_)\\% Time in Jit","PercentTimeInJit");
	            hm.put("\\.NET CLR Loading(_Global_)\\% Time Loading","PercentTimeLoading");
	            hm.put("\\.NET CLR LocksAndThreads(_Global_)\\Current Queue Length","CurrentQueueLength");
	            hm.put("\\.NET CLR LocksAndThreads(_Global_)\\Contention Rate / sec","ContentionRatePerSec");
	            hm.put("\\.NET CLR LocksAndThreads(_Global_)\\# of current logical Threads","NumOfCurrentLogicalThreads");
	            hm.put("\\.NET CLR LocksAndThreads(_Global_)\\# of current physical Threads","NumOfCurrentPhysicalThreads");
	            hm.put("\\.NET CLR Memory(_Global_)\\% Time in GC","PercentTimeInGC");
	            hm.put("\\.NET CLR Memory(_Global_)\\Allocated Bytes/sec","AllocatedBytesPerSec");
	            hm.put("\\.NET CLR Memory(_Global_)\\Gen 0 heap size","Gen0HeapSize");
	            hm.put("\\.NET CLR Memory(_Global_)\\Gen 1 heap size","Gen1HeapSize");
	            hm.put("\\.NET CLR Memory(_Global_)\\Gen 2 heap size","Gen2HeapSize");
	            hm.put("\\.NET CLR Memory(_Global_)\\Large Object Heap size","LargeObjectHeapSize");
	            hm.put("\\.NET CLR Memory(_Global_)\\# Bytes in all Heaps","BytesInAllHeaps");
	            hm.put("\\.NET CLR Remoting(_Global_)\\Remote Calls/sec","RemoteCallsPerSec");
	            hm.put("\\.NET CLR Exceptions(_Global_)\\# of Exceps Thrown / sec","ExcepThrownPerSec");
	            hm.put("\\.NET CLR Interop(_Global_)\\# of marshalling","MarshallingCount");
	            hm.put("\\ASP.NET Applications(__Total__)\\Errors Total/Sec","ErrorsTotalPerSec");
	            hm.put("\\ASP.NET Applications(__Total__)\\Pipeline Instance Count","PipelineInstanceCount");
	            hm.put("\\ASP.NET Applications(__Total__)\\Requests Executing","RequestsExecuting");
	            hm.put("\\ASP.NET Applications(__Total__)\\Requests In Application Queue","RequestsInApplicationQueue");
	            hm.put("\\ASP.NET Applications(__Total__)\\Requests/Sec","RequestsPerSec");
	            hm.put("\\ASP.NET\\Applications Running","ApplicationsRunning");
	            hm.put("\\ASP.NET\\Request Execution time","RequestExecutionTime");
	            hm.put("\\ASP.NET\\Request Wait Time","RequestWaitTime");
	            hm.put("\\ASP.NET\\Requests Queued","RequestsQueued");
	            hm.put("\\ASP.NET\\Requests Rejected","RequestsRejected");
	            // Hashtable methods are synchronized, although each caller already holds its own
	            // instance.
	            return hm;
	    }
	
}
