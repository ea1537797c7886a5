/*
 * Checks collected log entries (Windows event logs and the Azure trace, diagnostic and event logs)
 * against enabled rules stored in the database, stores the entries that match and applies a
 * threshold for every rule. getRulesConfigured loads the rule types and rules into a table keyed
 * "ruletypes" and "rules". The two match methods read rows from that table by column position, so
 * the SELECT column order and the indices used while matching must be changed together. For each
 * rule a match method builds an RCA message, keeps at most NUMBER_OF_LOG_DATA_TO_PERSIST matching
 * entries and hands them to LogMonitorDataPersistor. It then calls
 * applyThresholdAndGenerateEventForRule, which resolves the rule's attribute and passes the
 * outcome to AMThresholdApplier.
 */
package com.calvodex.appmanager.rules;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import com.me.apm.eventlog.util.EventLogUtil;

public class LogRuleHandler 
{	
	
/**
 * The single shared instance, returned by getInstance. The private constructor and the throwing
 * clone keep it the only one; the class has no mutable fields.
 */
private static final LogRuleHandler HANDLER_OBJECT = new LogRuleHandler();

	/**
	 * Value a rule field holds when it is unset; an unset field matches any entry, and
	 * EventLogUtil.anyIfUnset shows it as "any" in rule details.
	 */
	public static final String NOT_CONFIGURED 				="-1";
	
	public static final String WINDOWS_AZURE_TRACE_LOGS  	= "AzureTraceLogs";
	public static final String WINDOWS_AZURE_DIAGNOSTIC_LOGS  	= "AzureDiagnosticLogs";
	public static final String WINDOWS_EVENT_LOGS 			= "WindowsEventLogs";
	
	public static final String EVENT_LOGS 						= "EventLogs";
	/**
	 * getRulesConfigured reads the rows for this category under WINDOWS_EVENT_LOGS, so Azure
	 * event-log rules share the Windows event-log rows.
	 */
	public static final String WINDOWS_AZURE_EVENT_LOGS 		= "WindowsAzureEventLogs";
	
	/**
	 * Per rule, only the first this-many matches are added to the RCA text and persisted. Later
	 * matches still raise matchCount but are not used.
	 */
	public static final int NUMBER_OF_LOG_DATA_TO_PERSIST = 10;
	
	private LogRuleHandler()
	{
	}
	
	public static LogRuleHandler getInstance()
	{
		return HANDLER_OBJECT;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	
	/**
	 * Returns a table with "ruletypes" (RULETYPE, DESCRIPTION rows for the category) and "rules"
	 * (enabled rules of those types). The rules query depends on logCategory, so each rule row has
	 * a layout specific to its category.
	 */
	public Hashtable<String, ArrayList<ArrayList<String>>> getRulesConfigured(String logCategory) 
	{
		DataCollectionDBUtil dbutil = new DataCollectionDBUtil();
		Hashtable<String, ArrayList<ArrayList<String>>> toRet = new Hashtable<String, ArrayList<ArrayList<String>>>();
		
		String logType = "";
		
		// Both event-log categories take their rule types from the EventLogs category and their
		// rules from the WindowsEventLogs category.
		if (logCategory.equals(WINDOWS_AZURE_EVENT_LOGS) || logCategory.equals(WINDOWS_EVENT_LOGS)) {
			logType = EVENT_LOGS;
			logCategory = WINDOWS_EVENT_LOGS;
		} else {
			logType = logCategory;
		}
		
		String query1 	= "SELECT RULETYPE, DESCRIPTION FROM AM_RULETYPE WHERE CATEGORY='"+logType+"'";
		String allRuleType 	= "";

		ArrayList<ArrayList<String>> ruletypes = dbutil.getRows(query1);
		int ruleTypeSize = ruletypes.size();
		
		// Builds a quoted list for the IN clause; for example, rule types 1 and 2 give "'1','2'".
		for (int i=0; i < ruleTypeSize; i++) {
			String ruleType = ruletypes.get(i).get(0);
			if(!allRuleType.equals("")) {
				allRuleType = allRuleType+",'"+ruleType+"'";
			} else {
				allRuleType = "'"+ruleType+"'";
			}
		}		
		
		toRet.put("ruletypes", ruletypes);
		
		// Default layout: 0 RULETYPE, 1 EVENTID, 2 SOURCE, 3 CATEGORY, 4 USERNAME, 5 EVENTTYPE, 6
		// DESCRIPTIONSTRING, 7 RULEID, 8 RULENAME, 9 ALERTSEVERITY, as read by
		// matchRulesEventLogRules.
		String query2 	= "SELECT AM_GLOBALEVENTLOGRULES.RULETYPE,AM_GLOBALEVENTLOGRULES.EVENTID,AM_GLOBALEVENTLOGRULES.SOURCE,AM_GLOBALEVENTLOGRULES.CATEGORY,AM_GLOBALEVENTLOGRULES.USERNAME,AM_GLOBALEVENTLOGRULES.EVENTTYPE,AM_GLOBALEVENTLOGRULES.DESCRIPTIONSTRING,AM_GLOBALEVENTLOGRULES.RULEID,AM_GLOBALEVENTLOGRULES.RULENAME,AM_GLOBALEVENTLOGRULES.ALERTSEVERITY from AM_GLOBALEVENTLOGRULES where STATUS=1 AND AM_GLOBALEVENTLOGRULES.RULETYPE IN ("+allRuleType+") AND LOGCATEGORY='"+logCategory+"'";
		
		// Diagnostic layout joins AM_AZURELOGRULES: 0 RULETYPE, 1 ERRORCODE, 2 EVENTTYPE, 3
		// DESCRIPTIONSTRING, 4 RULEID, 5 RULENAME, 6 ALERTSEVERITY, 7 ERRORMESSAGE. It filters
		// only by rule type, not by LOGCATEGORY.
		if (logCategory.equals(WINDOWS_AZURE_DIAGNOSTIC_LOGS)) {
			query2 	= "SELECT AM_GLOBALEVENTLOGRULES.RULETYPE, AM_AZURELOGRULES.ERRORCODE, AM_GLOBALEVENTLOGRULES.EVENTTYPE,AM_GLOBALEVENTLOGRULES.DESCRIPTIONSTRING,AM_GLOBALEVENTLOGRULES.RULEID,AM_GLOBALEVENTLOGRULES.RULENAME,AM_GLOBALEVENTLOGRULES.ALERTSEVERITY, AM_AZURELOGRULES.ERRORMESSAGE FROM AM_GLOBALEVENTLOGRULES, AM_AZURELOGRULES WHERE AM_AZURELOGRULES.RULEID=AM_GLOBALEVENTLOGRULES.RULEID AND STATUS=1 AND AM_GLOBALEVENTLOGRULES.RULETYPE IN ("+allRuleType+")";
		} else if (logCategory.equals(WINDOWS_AZURE_TRACE_LOGS)) {
			// Trace layout: 0 RULETYPE, 1 EVENTID, 2 EVENTTYPE, 3 DESCRIPTIONSTRING, 4 RULEID, 5
			// RULENAME, 6 ALERTSEVERITY.
			query2 	= "SELECT AM_GLOBALEVENTLOGRULES.RULETYPE, AM_GLOBALEVENTLOGRULES.EVENTID, AM_GLOBALEVENTLOGRULES.EVENTTYPE, AM_GLOBALEVENTLOGRULES.DESCRIPTIONSTRING,AM_GLOBALEVENTLOGRULES.RULEID,AM_GLOBALEVENTLOGRULES.RULENAME,AM_GLOBALEVENTLOGRULES.ALERTSEVERITY from AM_GLOBALEVENTLOGRULES where STATUS=1 AND AM_GLOBALEVENTLOGRULES.RULETYPE IN ("+allRuleType+")";
		}
		
		AMLog.debug("Query for getting the rules configuration :" + query2);
		
		ArrayList<ArrayList<String>> list = dbutil.getRows(query2);
		toRet.put("rules", list);
		return toRet;
	}
	
			
	/**
	 * Matches Azure trace or diagnostic entries, given as Properties, against each rule from
	 * getRulesConfigured for the same category. It persists up to NUMBER_OF_LOG_DATA_TO_PERSIST
	 * matches per rule and then applies the rule's threshold. Matching is case-sensitive here.
	 */
	public void matchWindowsAzureLogsBasedOnCategory(String logCategoryName, Hashtable<String, ArrayList<ArrayList<String>>> ruleInfo ,Vector<Properties> eventData, int resourceId, long collectionTime)
	{
		AMLog.debug("Checking rules associated to log with eventData :" + eventData + " for category :" + logCategoryName + " and resourceId=" + resourceId );
		ArrayList<ArrayList<String>> rules 		= ruleInfo.get("rules");
		
		AMLog.debug("rules :" + rules);
		
		int ruleSize 							= rules.size();
		Vector<Properties> matchedLogData		= new Vector<Properties>();
		
		for (int i=0 ; i < ruleSize ; i++) {
			String ruleDetails					= "";
			// Fields that do not apply to the category stay NOT_CONFIGURED, so their part of the
			// match test below passes.
			String checkEventId					= LogRuleHandler.NOT_CONFIGURED;
			String checkErrorCode					= LogRuleHandler.NOT_CONFIGURED;
			String checkErrorMessage				= LogRuleHandler.NOT_CONFIGURED;
			
			// Column 1 holds EVENTID for trace rules and ERRORCODE for diagnostic rules, matching
			// the two query layouts.
			if(logCategoryName.equals(WINDOWS_AZURE_TRACE_LOGS)) {
				checkEventId					= rules.get(i).get(1);
			} else if(logCategoryName.equals(WINDOWS_AZURE_DIAGNOSTIC_LOGS)) {
				checkErrorCode					= rules.get(i).get(1);
				checkErrorMessage				= rules.get(i).get(7);
				
			}
			// The stored value is an Azure log level. Its label is taken before conversion; for
			// example, level 2 gives the "error" label, and the value used for matching becomes
			// "3".
			String checkEventType				= rules.get(i).get(2);
			String eventTypeStr					= getEventTypeString(checkEventType, true);
			checkEventType 						= getEventTypesBasedOnWindowsAzureLogLevel(checkEventType);
			String checkMessage					= rules.get(i).get(3);
			int ruleId							= Integer.parseInt(rules.get(i).get(4));
			String ruleName						= rules.get(i).get(5);

			// Column 6 is ALERTSEVERITY. It is passed on as the status applied when the rule
			// matches.
			int ruleStatus						= Integer.parseInt(rules.get(i).get(6));
			boolean compareStatus				= false;
			String RCAMessage					= FormatUtil.getString("am.eventlog.rca.matched.txt", new String[] {FormatUtil.getString(ruleName) });
			
			if(logCategoryName.equals(WINDOWS_AZURE_TRACE_LOGS)) {
				ruleDetails 						= FormatUtil.getString("am.windowsazure.tracelog.rca.ruledetails.txt", new String[] { EventLogUtil.anyIfUnset(eventTypeStr), EventLogUtil.anyIfUnset(checkEventId), EventLogUtil.anyIfUnset(checkMessage) });
			} else if (logCategoryName.equals(WINDOWS_AZURE_DIAGNOSTIC_LOGS)) {
				ruleDetails 						= FormatUtil.getString("am.windowsazure.diagnostic.rca.ruledetails.txt", new String[] { EventLogUtil.anyIfUnset(eventTypeStr), EventLogUtil.anyIfUnset(checkErrorCode), EventLogUtil.anyIfUnset(checkErrorMessage), EventLogUtil.anyIfUnset(checkMessage) });
			}
			
			// Fields left as "-1" are shown in the details as the localized "any" text.
			RCAMessage							= FormatUtil.getString("am.eventlog.rca.message.txt", new String[] {FormatUtil.getString(ruleName), ruleDetails});
			int matchCount						= 0;
			
			int eventDataSize					= eventData.size();				
			AMLog.debug("Log Data size=" + eventDataSize);
			
			for (int j=0 ; j < eventDataSize ; j++) {
					
					// Missing EventId, ErrorCode or ErrorMessage properties default to "-1".
					String hostEventId			=  eventData.get(j).getProperty("EventId",LogRuleHandler.NOT_CONFIGURED);
					
					String hostEventType 		=  eventData.get(j).getProperty("EventType");
					String hostMessage			=  eventData.get(j).getProperty("Message");
					String hostEventGeneratedTime		=  eventData.get(j).getProperty("EventGeneratedTime");
					String hostErrorCode		=  eventData.get(j).getProperty("ErrorCode",LogRuleHandler.NOT_CONFIGURED);
					String hostErrorMessage		=  eventData.get(j).getProperty("ErrorMessage",LogRuleHandler.NOT_CONFIGURED);
					
					// An entry matches when every configured field agrees. Event id and error code
					// must be equal; error message and message must be contained in the entry's
					// text. The rule's event type must contain the entry's type unless it is "-1"
					// or "0".
					AMLog.debug("EventId=" + hostEventId + "\tEventType=" + hostEventType + "\tMessage=" + hostMessage + "\tEventGeneratedTime=" + hostEventGeneratedTime + "\tErrorCode=" + hostErrorCode + "\tErrorMessage=" + hostErrorMessage );
					
					// Compare the rules with actual event data
					if(		(logCategoryName.equals(WINDOWS_AZURE_TRACE_LOGS) ? ( checkEventId.equals(LogRuleHandler.NOT_CONFIGURED) || checkEventId.equals( hostEventId) ) : true)
						&&  (logCategoryName.equals(WINDOWS_AZURE_DIAGNOSTIC_LOGS) ? ((checkErrorCode.equals(LogRuleHandler.NOT_CONFIGURED) || checkErrorCode.equals(hostErrorCode))&&
							(checkErrorMessage.equals(LogRuleHandler.NOT_CONFIGURED) || hostErrorMessage.indexOf(checkErrorMessage) != -1)) : true)
						
						&&	(checkEventType.equals(LogRuleHandler.NOT_CONFIGURED) || checkEventType.equals("0") || checkEventType.indexOf(hostEventType)!=-1) 
						&&	(checkMessage.equals(LogRuleHandler.NOT_CONFIGURED) || hostMessage.indexOf(checkMessage)!=-1)
					   )
					{
								matchCount++;
								AMLog.debug("Data matched with rule with ruleId="+ruleId+" for resource :" + resourceId);
							// Only the first NUMBER_OF_LOG_DATA_TO_PERSIST matches set
							// compareStatus, extend the RCA text and are stored.
							if(matchCount <= LogRuleHandler.NUMBER_OF_LOG_DATA_TO_PERSIST )
							{
								compareStatus 	= true;
								// A missing entry type is shown as "Error"; otherwise it is read
								// as an Azure level number and shown as its label.
								String rcaEventType 	= hostEventType != null ? getEventTypeString(hostEventType, false) : "Error";
								long timeInLong = System.currentTimeMillis();
								// If the time does not parse, parse returns null and the exception
								// from getTime is caught, so the current time is kept.
								try {
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
									Date tempTime = format.parse( hostEventGeneratedTime,new ParsePosition(0));											
									timeInLong = tempTime.getTime();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(logCategoryName.equals(WINDOWS_AZURE_TRACE_LOGS)) {
									RCAMessage 	+=	FormatUtil.getString("am.windowsazure.tracelog.rca.details.txt",new String[] { rcaEventType, hostEventId, hostMessage, FormatUtil.formatDT(String.valueOf(timeInLong)) });
								} else if (logCategoryName.equals(WINDOWS_AZURE_DIAGNOSTIC_LOGS)) {
									RCAMessage 	+=	FormatUtil.getString("am.windowsazure.diagnostic.rca.details.txt",new String[] { rcaEventType, hostErrorCode, hostErrorMessage, hostMessage, FormatUtil.formatDT(String.valueOf(timeInLong)) });
								}
								
								// The same Properties object from eventData is updated in place
								// with the collection time, resource and rule, and then queued for
								// storage.
								Properties data = eventData.get(j);
								data.setProperty("CollectionTime", timeInLong+"");
								data.setProperty("resourceId", resourceId+"");
								data.setProperty("ruleId", ruleId+"");
								
								matchedLogData.add(data);

								AMLog.debug("Log data matching the rules =" + matchedLogData + "\tRCAMessage :" + RCAMessage);
							}
					}
			}
			
			// Matches are stored per rule, and the vector is replaced afterwards so the next rule
			// starts empty.
			if(matchedLogData.size()>0)
			{
				if(logCategoryName.equals(WINDOWS_AZURE_TRACE_LOGS)) {
					LogMonitorDataPersistor.storeLogMonitorData(LogMonitorDataPersistor.SET_WINDOWS_AZURE_TRACE_LOG,matchedLogData);
				} else if (logCategoryName.equals(WINDOWS_AZURE_DIAGNOSTIC_LOGS)) {
					LogMonitorDataPersistor.storeLogMonitorData(LogMonitorDataPersistor.SET_WINDOWS_AZURE_DIAGNOSTIC_LOG,matchedLogData);
				}
				matchedLogData = new Vector<Properties>();
			}
			// Runs for every rule, matched or not, so a rule with no match also gets a threshold
			// update.
			applyThresholdAndGenerateEventForRule(resourceId, ruleId, ruleStatus, collectionTime, RCAMessage, compareStatus, ruleDetails, ruleName);		
		}
		
	}
	
	/**
	 * Converts an Azure level to the value compared with entries: 1 becomes "2", 2 becomes "3" and
	 * 3 becomes "4". Every other level, including 0, is returned unchanged. A non-numeric value
	 * throws NumberFormatException.
	 */
	private String getEventTypesBasedOnWindowsAzureLogLevel(String checkEventType) {
		//Azure Log Levels
		int UNDEFINED=0;
		int CRITICAL=1;
		int ERROR=2;
		int WARNING=3;
		int INFORMATION=4;	
		int VERBOSE= 5;			
		
		int eventType = Integer.parseInt(checkEventType);
		
		if (eventType == CRITICAL) {
			return "2";
		} else if (eventType == ERROR) {
			return "3";
		} else if (eventType == WARNING) {
			return "4";
		} else {
			return checkEventType;
		}
	}
	
	/**
	 * Returns the localized label for Azure levels 0 to 5. Any other number is returned as given,
	 * and non-numeric input throws NumberFormatException.
	 */
	private String getEventTypeString(String eventType, boolean isEventTypeForRuleDetails) {
		//Azure Log Levels
		int UNDEFINED=0;
		int CRITICAL=1;
		int ERROR=2;
		int WARNING=3;
		int INFORMATION=4;
		int VERBOSE=5;
		
		int eventTypeId = Integer.parseInt(eventType);
		
		String toRet = eventType;
		switch (eventTypeId) {
		case 0:
			toRet = FormatUtil.getString("am.webclient.windowsazure.logLevel.undefined");
			// In rule details, level 0 means no level was set, so it is shown as "Any" instead of
			// "undefined".
			if(isEventTypeForRuleDetails) {
				toRet = FormatUtil.getString("Any");
			}
			break;

		case 1:
			toRet = FormatUtil.getString("am.webclient.windowsazure.logLevel.critical");
			break;

		case 2:
			toRet = FormatUtil.getString("am.webclient.windowsazure.logLevel.error");
			break;

		case 3:
			toRet = FormatUtil.getString("am.webclient.windowsazure.logLevel.warning");
			break;

		case 4:
			toRet = FormatUtil.getString("am.webclient.windowsazure.logLevel.information");
			break;

		case 5:
			toRet = FormatUtil.getString("am.webclient.windowsazure.logLevel.verbose");
			break;		
			
		default:
			break;
		}
		return toRet;
	}

	/**
	 * Matches Windows or Azure event-log entries, each a Vector of log file, event id, source,
	 * category, user, event type, generated time and message. It checks them against rules in the
	 * default layout, stores up to NUMBER_OF_LOG_DATA_TO_PERSIST matches per rule and applies each
	 * rule's threshold.
	 */
	public void matchRulesEventLogRules(String logCategoryName,Hashtable<String, ArrayList<ArrayList<String>>> ruleInfo ,
			Vector<Vector<String>> eventData, int resourceId, long collectionTime)
	{
		AMLog.debug("Checking rules associated to log with eventData :" + eventData + " for category :" + logCategoryName + " and resourceId=" + resourceId );
		String tempEventType=null;
		String rcaEventType=null;
		ResultSet rs = null;
		HashMap<String,String> eventTypeMap = new HashMap<String,String>();
		Vector<Vector<String>> matchedEventDataList = new Vector<Vector<String>>();
		try {
			// Maps event type codes to descriptions for labels on non-Azure entries. If the query
			// fails, the map stays empty and labels fall back to "Error".
			String query = "SELECT EVENTTYPE,DESCRIPTION FROM AM_EVENTTYPE";
			rs = AMConnectionPool.getInstance().executeQueryStmt(query);
			while(rs.next()) {
				eventTypeMap.put(rs.getString("EVENTTYPE"), rs.getString("DESCRIPTION"));
			}
			
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
		ArrayList<ArrayList<String>> ruleTypes = ruleInfo.get("ruletypes");
		ArrayList<ArrayList<String>> rules = ruleInfo.get("rules");
		
		// Rule type to all configured event ids of that type. It is used below to keep catch-all
		// rules away from events that a specific rule covers.
		HashMap<Integer, ArrayList<Integer>> allEventIdsGrpByLogType = groupEventsByLogType(rules);
		
		AMLog.debug("rules :" + rules);
		AMLog.debug("ruleTypes : " + ruleTypes);
		int ruleSize = rules.size();
		int ruleTypeSize = ruleTypes.size();
		
		for(int j=0;j<ruleSize;j++)
		{
			int index = Integer.parseInt(rules.get(j).get(0));
			// Relies on the ruletypes rows being ordered so that rule type n is at position n-1.
			String checkLogFile	= ruleTypes.get(index-1).get(0).toLowerCase();
			String checkEventId = rules.get(j).get(1);
			String checkSource	= rules.get(j).get(2);
			String checkCategory= rules.get(j).get(3);
			String checkUser	= rules.get(j).get(4);
			// Collapses a doubled backslash in the stored user name to a single one before
			// comparison.
			checkUser		= checkUser.replace("\\\\", "\\");
			String checkEventType = rules.get(j).get(5);
			String checkLogFileStr = checkLogFile;
			
			// For Azure, the rule's level is converted as in the trace path, and the rule type's
			// DESCRIPTION is used as the log name shown in the rule details.
			if(logCategoryName.equals(WINDOWS_AZURE_EVENT_LOGS)) {
				tempEventType = getEventTypeString(checkEventType, true);
				checkEventType = getEventTypesBasedOnWindowsAzureLogLevel(checkEventType);
				for(int x=0; x < ruleTypeSize; x++) {
					ArrayList<String> typeList = ruleTypes.get(x);
					String id = typeList.get(0);
					String typename = typeList.get(1);
					if(id.equalsIgnoreCase(checkLogFile)) {
						checkLogFileStr = typename;
						break;
					}
				}
			} else {
				// Unknown event type codes are labelled "Error".
				tempEventType = eventTypeMap.get(checkEventType);
				if(tempEventType == null) {
					tempEventType = "Error";
				}
			}
			
			{
				String checkMessage	= rules.get(j).get(6);
				int ruleid			= Integer.parseInt(rules.get(j).get(7));
				String rulename		= rules.get(j).get(8);
				int rulestatus		= Integer.parseInt(rules.get(j).get(9));
				boolean compareStatus		= false;
				String RCAMessage = FormatUtil.getString("am.eventlog.rca.matched.txt",new String [] {FormatUtil.getString(rulename)});
				String RuleDetails = FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String [] {FormatUtil.getString(checkLogFileStr),EventLogUtil.anyIfUnset(FormatUtil.getString(tempEventType)),
								EventLogUtil.anyIfUnset(checkEventId),EventLogUtil.anyIfUnset(checkSource),EventLogUtil.anyIfUnset(checkCategory),EventLogUtil.anyIfUnset(checkUser),EventLogUtil.anyIfUnset(checkMessage)});
				RCAMessage = FormatUtil.getString("am.eventlog.rca.message.txt", new String [] {FormatUtil.getString(rulename),RuleDetails});
				
				ArrayList<Integer> eventsForSpecificLogType = null;
				if (allEventIdsGrpByLogType != null && allEventIdsGrpByLogType.size()>0) {
					eventsForSpecificLogType = allEventIdsGrpByLogType.get(index);
				} 
				
				int matchCount		= 0;
				// Size of the shared list before this rule, so that only this rule's additions are
				// persisted later.
				int matchedBefore	= matchedEventDataList.size();
				
				int eventDataSize	= eventData.size();				
				AMLog.debug("Log Data size=" + eventDataSize);
				
				for(int i=0;i<eventDataSize;i++)
				{
					try {
						String hostLogFile	= (eventData.get(i).get(0)).toLowerCase();
						
						// Azure entries name their log by DESCRIPTION. This maps that name back to
						// the rule type id, so it can be compared with checkLogFile.
						if(logCategoryName.equals(WINDOWS_AZURE_EVENT_LOGS)) {
							for(int x=0; x < ruleTypeSize; x++) {
								ArrayList<String> typeList = ruleTypes.get(x);
								String id = typeList.get(0);
								String typename = typeList.get(1);
								if(typename.equalsIgnoreCase(hostLogFile)) {
									hostLogFile = id;
									break;
								}
							}
						}
						
						// All entry fields are lowercased. Id, source, category and user are
						// compared ignoring case, but the event type and message are searched as
						// lowercase text.
						String hostEventId 	= (eventData.get(i).get(1)).toLowerCase();
						String hostSource	= (eventData.get(i).get(2)).toLowerCase();
						String hostCategory	= (eventData.get(i).get(3)).toLowerCase();
						String hostUser		= (eventData.get(i).get(4)).toLowerCase();
						String hostEventType= (eventData.get(i).get(5)).toLowerCase();
						
						String hosteventgeneratedtime = (eventData.get(i).get(6)).toLowerCase();
						String hostMessage	= (eventData.get(i).get(7)).toLowerCase();
						
						AMLog.debug("EventId=" + hostEventId + "\tEventType=" + hostEventType + "\tMessage=" + hostMessage + "\tEventGeneratedTime=" + hosteventgeneratedtime + 
								"\thostLogFile="+hostLogFile + "\thostSource="+hostSource +"\thostCategory="+hostCategory + "\thostUser=" + hostUser);
						AMLog.debug("checkLogFile :: "+checkLogFile+"\thostLogFile ::"+hostLogFile);
						//Compare the rules with actual event data
						if(checkLogFile.equalsIgnoreCase(hostLogFile))
						{
							// A catch-all event id rule skips entries whose id appears among the
							// rules of the same log type. For example, with rules 100 and -1 on
							// type 1, an event with id 100 is left to rule 100. A non-numeric id
							// is logged and still matched.
							if (checkEventId.equals("-1")) {
								try {
									if (eventsForSpecificLogType != null && eventsForSpecificLogType.contains(Integer.parseInt(hostEventId))) {
										continue;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}  
							
							if((checkEventId.equals("-1") || hostEventId.equalsIgnoreCase(checkEventId)) &&
									(checkSource.equals("-1") || hostSource.equalsIgnoreCase(checkSource)) &&
									(checkCategory.equals("-1") || hostCategory.equalsIgnoreCase(checkCategory)) &&
									(checkUser.equals("-1") || hostUser.equalsIgnoreCase(checkUser)))
							{
								// "-1" or "0" accepts any type. A comma-separated list passes when
								// any element is contained in the entry's type, and a single value
								// must be contained in it.
								if(!(checkEventType.equals("-1") || checkEventType.equals("0"))) {
									if(checkEventType.contains(",")) {
										String [] eventType = checkEventType.split(",");
										int size = eventType.length;
										int k=0;
										for(k=0;k<size;k++){
											if(hostEventType.indexOf(eventType[k])!=-1) {
												break;
											}
										}
										if(k==size) {
											continue;
										}
									} else if(hostEventType.indexOf(checkEventType)==-1) {
										continue;
									}
								}
								if((checkMessage.equals("-1") || hostMessage.indexOf(checkMessage)!=-1))
								{
									// The exclusion check comes before matchCount is
									// incremented, so an excluded event does not use one of the
									// NUMBER_OF_LOG_DATA_TO_PERSIST slots.
									if(DBUtil.ExcludeEvents){
										boolean toexclude = DBUtil.checkandExclude(eventData.get(i));
										if(toexclude)
											continue;
									}
									matchCount++;
									AMLog.debug("Data matched with rule with ruleId="+ruleid+" for resource :" + resourceId);
									if(matchCount <= LogRuleHandler.NUMBER_OF_LOG_DATA_TO_PERSIST )
									{
										compareStatus 	= true;
										
										// Azure times use the ISO-like pattern and keep the
										// current time if parsing fails. Other entries use the
										// month/day/year pattern.
										long timeInLong = System.currentTimeMillis();
										if(logCategoryName.equals(WINDOWS_AZURE_EVENT_LOGS)) {
											rcaEventType = hostEventType != null ? getEventTypeString(hostEventType, false) : "Error";											
											SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
											Date tempTime = format.parse( hosteventgeneratedtime,new ParsePosition(0));											
											if (tempTime != null) {
												timeInLong = tempTime.getTime();
											}
										} else {
											rcaEventType = eventTypeMap.get(hostEventType) != null ? eventTypeMap.get(hostEventType) : "Error";											
											SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
											Date tempTime = format.parse( hosteventgeneratedtime,new ParsePosition(0));
											timeInLong = tempTime.getTime();
										}
										
										RCAMessage 	+=	FormatUtil.getString("am.eventlog.rca.details.txt",new String [] {
												hostSource,rcaEventType,hostEventId,hostMessage,FormatUtil.formatDT(String.valueOf(timeInLong))});
										
										// Resource id, rule id and time are appended to the
										// entry's own vector in eventData, after its eight fields.
										Vector<String> matchedData = eventData.get(i);
										matchedData.add(String.valueOf(resourceId));
										matchedData.add(String.valueOf(ruleid));
										matchedData.add(String.valueOf(timeInLong));
										
										matchedEventDataList.add(eventData.get(i));
										
										AMLog.debug("Log data matching the rules =" + matchedEventDataList + "\tRCAMessage :" + RCAMessage);
									}
										
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
					
				// matchedEventDataList is not cleared between rules; only the entries added for
				// this rule are stored.
				if(matchedEventDataList.size()>0)
				{
					// Only the entries this rule added, from matchedBefore onward, are persisted.
					Vector<Vector<String>> ruleMatchedData = new Vector<Vector<String>>(matchedEventDataList.subList(matchedBefore, matchedEventDataList.size()));
					if(ruleMatchedData.size()>0 && logCategoryName.equals(WINDOWS_AZURE_EVENT_LOGS)) {
						//store the event log data
						LogMonitorDataPersistor.storeLogMonitorData(LogMonitorDataPersistor.SET_WINDOWS_AZURE_EVENT_LOG,ruleMatchedData);
					} else if(ruleMatchedData.size()>0 && logCategoryName.equals(WINDOWS_EVENT_LOGS)) {
						//store the event log data
						LogMonitorDataPersistor.storeLogMonitorData(LogMonitorDataPersistor.SET_WINDOWS_EVENT_LOG,ruleMatchedData);
					}
				}	
				// The threshold is applied per rule whether or not any entry matched.
				applyThresholdAndGenerateEventForRule(resourceId, ruleid, rulestatus, collectionTime, RCAMessage, compareStatus, RuleDetails, rulename);		
			}
		}
		
	}	
	
	/**
	 * Finds the attribute mapped to the rule for the resource's type, then applies a threshold to
	 * it. A matched rule sends its severity and the RCA text; an unmatched rule sends 5 and a "no
	 * event" message. If no mapping is found, attributeid stays -1.
	 */
	private void applyThresholdAndGenerateEventForRule(int resourceId, int ruleId, int rulestatus, long collectionTime, String rcaMessage, boolean compareStatus,
			String ruleDetails, String ruleName) {
		
		AMLog.debug("ResourceId=" + resourceId + "\tRuleId=" + ruleId + "\tRuleStatus=" + rulestatus + "\tCompareStatus=" + compareStatus + "\tRCAMessage=" + rcaMessage + "\tRuleName=" + ruleName);
		
		ResultSet rs = null;
		String resourcetype = null;
		int attributeid = -1;
		AMThresholdApplier app = new AMThresholdApplier();
		
		try {
			
			// The resource type is needed to choose among attributes mapped to the same rule for
			// different resource types.
			rs=AMConnectionPool.getInstance().executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject where RESOURCEID="+resourceId);
			if(rs.next())
				resourcetype=rs.getString("TYPE");
			AMConnectionPool.closeStatement(rs);
			
			rs=AMConnectionPool.getInstance().executeQueryStmt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE='"+resourcetype+"' and AM_EVENTLOGATTRIBUTEMAPPING.ruleid="+ruleId+" and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID");
			if(rs.next())
				attributeid=rs.getInt("ATTRIBUTEID");
			
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception e){e.printStackTrace();}
		finally
		{
			if (rs != null) {
				AMConnectionPool.closeStatement(rs);
			}
		}
	
	// compareStatus is true only if at least one entry was kept for this rule.
	if(compareStatus)
		app.applyThreshold(resourceId,attributeid,(long)(rulestatus),collectionTime,rcaMessage) ;
	else
	{
		app.applyThreshold(resourceId,attributeid,5L,collectionTime,FormatUtil.getString("am.eventlog.rca.noevent.txt", new String[] {FormatUtil.getString(ruleName),ruleDetails}));
	}
		
	}
	
	/**
	 * Groups column 1 (event id) of each rule row by column 0 (rule type). For example, rows
	 * [1,"100"], [1,"-1"] and [2,"7"] give {1:[100,-1], 2:[7]}. Null or empty input returns null,
	 * and a parse error stops the loop but keeps what was grouped so far.
	 */
	public HashMap<Integer, ArrayList<Integer>> groupEventsByLogType(ArrayList allConfiguredRules) {
		HashMap<Integer, ArrayList<Integer>> events = null;
		if(allConfiguredRules == null || allConfiguredRules.size() == 0) {
			return events;
		}
		try {
			events = new HashMap<Integer, ArrayList<Integer>>();
			for(int i=0; i<allConfiguredRules.size(); i++) {
				ArrayList al = (ArrayList) allConfiguredRules.get(i);
				if (al != null && al.size() != 0) {
					int logFileType = Integer.parseInt((String) al.get(0));
					ArrayList<Integer> alist = events.get(logFileType);
					if (alist == null) {
						alist = new ArrayList<Integer>();
						events.put(logFileType, alist);
					}
					alist.add(Integer.parseInt((String) al.get(1)));
				}
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return events;		
	}
	
}
