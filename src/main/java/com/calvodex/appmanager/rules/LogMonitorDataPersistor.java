/*
 * Pairs each constant with an integer ID and a log type name, and routes batches of collected
 * Windows and Azure log records into database tables. The static initializer prepares four INSERT
 * statements, each on a connection from AMConnectionPool, and maps every ID to its constant.
 * storeLogMonitorData chooses a private store method by constant; only the four SET_ constants
 * write anything, and the GET_ constants match no case. Each store method binds one row per
 * record, adds it to the statement's batch, then executes and clears the batch. The prepared
 * statements are static, so every caller reuses the same four.
 */
package com.calvodex.appmanager.rules;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public enum LogMonitorDataPersistor {

	SET_WINDOWS_AZURE_TRACE_LOG(1, "AzureTraceLogs"),
	SET_WINDOWS_AZURE_DIAGNOSTIC_LOG(2, "AzureDiagnosticLogs"),
	SET_WINDOWS_AZURE_EVENT_LOG(3, "WindowsAzureEventLogs"),
	SET_WINDOWS_EVENT_LOG(4, "WindowsEventLogs"),
	GET_WINDOWS_AZURE_TRACE_LOG(5, "AzureTraceLogs"),
	GET_WINDOWS_AZURE_DIAGNOSTIC_LOG(6, "AzureDiagnosticLogs"),
	GET_WINDOWS_AZURE_EVENT_LOG(7, "WindowsAzureEventLogs"),
	GET_WINDOWS_EVENT_LOG(8, "WindowsEventLogs");

	/**
	 * Values 1 to 8, each unique; used as the key in idvsTypeMapper.
	 */
	private final int persistanceID;
	/**
	 * Each SET_ constant shares its type name with the matching GET_ constant.
	 */
	private final String persistanceType;
	private static Map<Integer, LogMonitorDataPersistor> idvsTypeMapper = new Hashtable<Integer, LogMonitorDataPersistor>();
	
	/**
	 * Each field stays null if its prepare fails; the store methods check for null and log instead
	 * of inserting.
	 */
	private static PreparedStatement azureEventLogSetPS;
	private static PreparedStatement azureDiagnosticLogSetPS;
	private static PreparedStatement windowsEventLogSetPs;
	private static PreparedStatement azureTraceLogSetPS;
	static{
		
		// The placeholder counts are 13, 13, 12 and 9, matching the setter indexes in the store
		// methods. With no column list, values are bound in table column order.
		final String AZURE_EVENTLOG_INSERT_QUERY = "INSERT INTO AM_AZURE_EVENTLOG_MONITORDATA VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, ?, ?)";
		final String AZURE_DIAGNOSTIC_INSERT_QUERY = "INSERT INTO AM_AZURE_DIAGNOSTICLOG_MONITORDATA VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)";
		final String WINDOWS_EVENTLOG_INSERT_QUERY = "INSERT INTO AM_EVENTLOGMONITORDATA VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)";
		final String AZURE_TRACELOG_INSERT_QUERY = "INSERT INTO AM_AZURE_TRACELOG_MONITORDATA VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? )";
				
		// A failing prepare skips the ones after it. For example, if the third throws, the first
		// two statements exist while the Windows event log and trace statements stay null.
		try {
			azureEventLogSetPS = AMConnectionPool.getConnection().prepareStatement(AZURE_EVENTLOG_INSERT_QUERY);
			azureDiagnosticLogSetPS = AMConnectionPool.getConnection().prepareStatement(AZURE_DIAGNOSTIC_INSERT_QUERY);
			windowsEventLogSetPs = AMConnectionPool.getConnection().prepareStatement(WINDOWS_EVENTLOG_INSERT_QUERY);
			azureTraceLogSetPS = AMConnectionPool.getConnection().prepareStatement(AZURE_TRACELOG_INSERT_QUERY);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// In an enum the static initializer runs after all constants are constructed, so values()
		// returns all eight here.
		for(LogMonitorDataPersistor ct: LogMonitorDataPersistor.values()){
			idvsTypeMapper.put(ct.getPersistanceID(), ct);
		}
	}
	
	private LogMonitorDataPersistor(int persistanceID, String persistanceType){
		this.persistanceID = persistanceID;
		this.persistanceType = persistanceType;
	}
	
	/**
	 * Overloads the name-based Enum.valueOf with an ID lookup: valueOf(5) gives
	 * GET_WINDOWS_AZURE_TRACE_LOG, and an unknown ID such as 9 gives null.
	 */
	public static LogMonitorDataPersistor valueOf(int persistanceId){
		return idvsTypeMapper.get(persistanceId);
	}
	
	public int getPersistanceID(){
		return this.persistanceID;
	}
	
	public String getPersistanceType(){
		return this.persistanceType;
	}
	
	/**
	 * The casts are unchecked, so a wrong element type only shows as a ClassCastException when the
	 * store method reads an element. A null persistor throws NullPointerException from the switch.
	 */
	public static void storeLogMonitorData(LogMonitorDataPersistor persistor, Object data){
		switch (persistor) {
		case SET_WINDOWS_AZURE_TRACE_LOG:
			storeAzureTraceLogData((Vector<Properties>)data);
			break;

		case SET_WINDOWS_AZURE_DIAGNOSTIC_LOG:
			storeAzureDiagnosticLogData((Vector<Properties>)data);
			break;

		case SET_WINDOWS_AZURE_EVENT_LOG:
			storeAzureEventLogData((Vector<Vector<String>>)data);
			break;

		case SET_WINDOWS_EVENT_LOG:
			storeWindowsEventLogData((Vector<Vector<String>>)data);
			break;
		}
	}
	
	/**
	 * Each inner vector needs at least 16 elements, and indexes 2 to 4 are not read. A non-numeric
	 * value at index 5, 13, 14 or 15 throws NumberFormatException, which is not caught here and
	 * reaches the caller.
	 */
	private static void storeAzureEventLogData(Vector<Vector<String>> logData) {
		if(azureEventLogSetPS==null)
		{
			AMLog.debug("PreparedStatement is null for inserting WINDOWS AZURE Log Monitor Data.");
			return;
		}
		// A SQLException while binding ends the loop, but the rows already added are still
		// executed below.
		try{
			for (Vector<String> data : logData) {
				String logFileType = data.get(0);
				String eventId = data.get(1);
				int eventType = Integer.parseInt(data.get(5));
				String eventGeneratedTime = data.get(6);
				String description = data.get(7);
				String providerGuid = data.get(8);
				String providerName = data.get(9);
				String pid = data.get(10);
				String tid = data.get(11);
				String rawXML = data.get(12);
				int resourceId = Integer.parseInt(data.get(13));
				int ruleId = Integer.parseInt(data.get(14));
				long collectionTime = Long.parseLong(data.get(15));
				azureEventLogSetPS.setInt(1, resourceId);
				azureEventLogSetPS.setInt(2, ruleId);
				azureEventLogSetPS.setString(3, providerGuid);
				azureEventLogSetPS.setString(4, providerName);
				azureEventLogSetPS.setString(5, eventId);
				azureEventLogSetPS.setInt(6, eventType);
				azureEventLogSetPS.setString(7, pid);
				azureEventLogSetPS.setString(8, tid);
				azureEventLogSetPS.setString(9, logFileType);
				azureEventLogSetPS.setString(10, description);
				azureEventLogSetPS.setString(11, rawXML);
				azureEventLogSetPS.setString(12, eventGeneratedTime);
				azureEventLogSetPS.setLong(13, collectionTime);
				azureEventLogSetPS.addBatch();
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		try {
			azureEventLogSetPS.executeBatch();
			// If executeBatch throws, the batch is cleared in the handler below, so its rows are
			// not sent again with the next call.
			azureEventLogSetPS.clearBatch();
		} catch (SQLException e) {
			AMLog.debug("Error while inserting WINDOWS AZURE Event Log Monitor Data. Reason : " + e.getMessage());
			e.printStackTrace();
			try {
				azureEventLogSetPS.clearBatch();
			} catch (SQLException ce) {
				ce.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the other stores, this one has no early return; the null check and the insert sit in
	 * if/else branches.
	 */
	private static void storeAzureDiagnosticLogData(Vector<Properties> logData){
		if(azureDiagnosticLogSetPS==null)
		{
			AMLog.debug("Error while inserting the WINDOWS Azure Diagnostic Log Monitor Data. Reason : PreaparedStatement is null.");
		}
		else
		{
			try{
				for (Properties data : logData) {
					// resourceId and ruleId are required: if either is missing, parseInt(null)
					// throws NumberFormatException, which reaches the caller.
					int resourceId = Integer.parseInt(data.getProperty("resourceId"));
					int ruleId = Integer.parseInt(data.getProperty("ruleId"));
					String eventType = data.getProperty("EventType","-1");
					String pid = data.getProperty("Pid","-1");
					String tid = data.getProperty("Tid","-1");
					String function = data.getProperty("Function","-1");
					String line = data.getProperty("Line","-1");
					String mdResult = data.getProperty("MDResult","-1");
					// ErrorCode, ErrorMessage and Message have no default, so they are null when
					// absent; the other text fields default to "-1".
					String errorCode = data.getProperty("ErrorCode");
					String errorMessage = data.getProperty("ErrorMessage");
					String message = data.getProperty("Message");
					String eventGeneratedTime = data.getProperty("EventGeneratedTime", "-1");
					// A missing CollectionTime parses as -1.
					long collectionTime = Long.parseLong(data.getProperty("CollectionTime", "-1"));

					azureDiagnosticLogSetPS.setInt(1, resourceId);
					azureDiagnosticLogSetPS.setInt(2, ruleId);
					azureDiagnosticLogSetPS.setString(3, eventType);
					azureDiagnosticLogSetPS.setString(4, pid);
					azureDiagnosticLogSetPS.setString(5, tid);
					azureDiagnosticLogSetPS.setString(6, function);
					azureDiagnosticLogSetPS.setString(7, line);
					azureDiagnosticLogSetPS.setString(8, mdResult);
					azureDiagnosticLogSetPS.setString(9, errorCode);
					azureDiagnosticLogSetPS.setString(10, errorMessage);
					azureDiagnosticLogSetPS.setString(11, message);
					azureDiagnosticLogSetPS.setString(12, eventGeneratedTime);
					azureDiagnosticLogSetPS.setLong(13, collectionTime);
					azureDiagnosticLogSetPS.addBatch();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
			try {
				azureDiagnosticLogSetPS.executeBatch();
				azureDiagnosticLogSetPS.clearBatch();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each inner vector needs at least 11 elements. Source order differs from bind order: for
	 * example, index 8 (resourceId) goes to parameter 1, and index 0 (logFile) goes to parameter
	 * 9.
	 */
	private static void storeWindowsEventLogData(Vector<Vector<String>> logData) {
		if(windowsEventLogSetPs == null){
			AMLog.debug("Error while inserting into Windows Event Log Monitor Data. Reason : PreparedStatement is null.");
			return;
		}
		try {
			for (Vector<String> data : logData) {
				String logFile = data.get(0);
				String eventId = data.get(1);
				String source = data.get(2);
				String category = data.get(3);
				String user = data.get(4);
				int eventType = Integer.parseInt(data.get(5));
				String eventGeneratedTime = data.get(6);
				String message = data.get(7);
				int resourceId = Integer.parseInt(data.get(8));
				int ruleId = Integer.parseInt(data.get(9));
				long collectionTime = Long.parseLong(data.get(10));
				windowsEventLogSetPs.setInt(1, resourceId);
				windowsEventLogSetPs.setInt(2, ruleId);
				windowsEventLogSetPs.setString(3, eventId);
				windowsEventLogSetPs.setString(4, source);
				windowsEventLogSetPs.setString(5, category);
				windowsEventLogSetPs.setString(6, user);
				windowsEventLogSetPs.setInt(7, eventType);
				windowsEventLogSetPs.setString(8, message);
				windowsEventLogSetPs.setString(9, logFile);
				windowsEventLogSetPs.setLong(10, collectionTime);
				windowsEventLogSetPs.setString(11, eventGeneratedTime);
				// The twelfth column is always bound to -1.
				windowsEventLogSetPs.setInt(12, -1);
				windowsEventLogSetPs.addBatch();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			windowsEventLogSetPs.executeBatch();
			windowsEventLogSetPs.clearBatch();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same Properties keys and "-1" defaults as the diagnostic store, and binds nine
	 * parameters.
	 */
	private static void storeAzureTraceLogData(Vector<Properties> logData) {
		if(azureTraceLogSetPS==null)
		{
			AMLog.debug("Error while inserting Windows Azure Trace Log Monitor Data. Reason : PreparedStatement is null.");
		}
		else
		{
			try{
				for (Properties data : logData) {
					// Missing resourceId or ruleId throws NumberFormatException, which is not
					// caught here.
					int resourceId = Integer.parseInt(data.getProperty("resourceId"));
					int ruleId = Integer.parseInt(data.getProperty("ruleId"));
					String eventId = data.getProperty("EventId", "-1");
					String eventType = data.getProperty("EventType", "-1");
					String pid = data.getProperty("Pid", "-1");
					String tid = data.getProperty("Tid", "-1");
					String message = data.getProperty("Message", "-1");
					String eventGeneratedTime = data.getProperty("EventGeneratedTime", "-1");
					long collectionTime = Long.parseLong(data.getProperty("CollectionTime", "-1"));
					azureTraceLogSetPS.setInt(1, resourceId);
					azureTraceLogSetPS.setInt(2, ruleId);
					azureTraceLogSetPS.setString(3, eventId);
					azureTraceLogSetPS.setString(4, eventType);
					azureTraceLogSetPS.setString(5, pid);
					azureTraceLogSetPS.setString(6, tid);
					azureTraceLogSetPS.setString(7, message);
					azureTraceLogSetPS.setString(8, eventGeneratedTime);
					azureTraceLogSetPS.setLong(9, collectionTime);
					azureTraceLogSetPS.addBatch();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
			try {
				azureTraceLogSetPS.executeBatch();
				azureTraceLogSetPS.clearBatch();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
