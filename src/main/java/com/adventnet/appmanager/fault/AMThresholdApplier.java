package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMRegexUtil;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.nms.eventdb.Event;

import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * An instance holds the pool used for every query and counter update, plus a per-call text suffix.
 * The no-argument constructor binds to the shared AMConnectionPool instance, and main builds a
 * separate pool instead.
 */
public class AMThresholdApplier {
    /**
     * Extra text added to the event message of the next evaluation. The overloads taking
     * textToAppendArg set it, the six-argument applyThreshold clears it at its end and in its
     * direct-severity branch, and applyThresholdForAnomaly and applyPatternMatcher only read it.
     */
    private String textToAppend = "";
	/**
	 * Set once by the constructor and used for all SQL in this class, including the
	 * consecutive-poll rows that persist between calls.
	 */
	private AMConnectionPool pool = null;

	public AMThresholdApplier(AMConnectionPool poolArg){
		pool = poolArg;
	}
	public AMThresholdApplier(){
		this(AMConnectionPool.getInstance());
	}
	/**
	 * The cast truncates toward zero, so 7.9 is evaluated as 7 and -2.5 as -2. A fraction survives
	 * only on applyPatternMatcher's float path.
	 */
	public int applyThreshold( int resourceID, int attributeID, double valueForValidation, long dataCollectionTime )
	{return applyThreshold( resourceID, attributeID, (long)valueForValidation, dataCollectionTime );//return defaults to long based convenience method
	}
    /**
     * The suffix is stored in the shared field before delegating, so it reaches whichever event
     * the evaluation raises and applies only to that next evaluation.
     */
    public int applyThreshold( int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg )
    {
        textToAppend = textToAppendArg;
        return applyThreshold( resourceID, attributeID, valueForValidation, dataCollectionTime );
    }
    /**
     * Same as the suffix overload, but the caller already supplies display name and type, so the
     * managed object lookup of the four-argument form is skipped.
     */
    public int applyThreshold( int resourceID, int attributeID, long valueForValidation, long dataCollectionTime, String textToAppendArg,String sourceString,String resourceType )
    {
        textToAppend = textToAppendArg;
        return applyThreshold( resourceID, attributeID, valueForValidation, dataCollectionTime,sourceString,resourceType);
    }

    /**
     * Runs a cache pre-check, then reads DISPLAYNAME and TYPE from AM_ManagedObject and hands both
     * to the six-argument evaluation. Returns -1 when attribute details are missing, when a type 0
     * attribute has no cached threshold, or when no managed object row exists. Otherwise it
     * returns whatever severity the six-argument method chose.
     */
    public int applyThreshold( int resourceID, int attributeID, long valueForValidation, long dataCollectionTime )
    {
		int valToReturn = -1;
		try{
			String [] attributeDetails = DBUtil.getAttributeDetails(attributeID);
			if(attributeDetails == null){
				AMLog.info("applyThreshold failed since attributeDetails cannot be obtained for resourceID : "+resourceID+" attributeID : "+attributeID);
				return valToReturn;
			}
			// Index 0 is parsed as the attribute type that later selects the evaluation path.
			// Indexes 1, 2 and 3 are kept as the attribute string, units and name.
			int attributeType = Integer.parseInt(attributeDetails[0]);
			String attributeString = attributeDetails[1];
			String unitsString = attributeDetails[2];
			String attributeName = attributeDetails[3];
			// Key for the cached threshold configuration. For example, resource 10001 and
			// attribute 702 give 10001_702, the same form used as the event entity.
			String entity = resourceID+ "_" + attributeID ;
			
			// Every name listed here, and attribute 6050, also appears in the six-argument
			// method's direct-severity list. There they are reported without a threshold lookup,
			// so a missing cache entry must not stop them.
			if(attributeName.equalsIgnoreCase("SAPSystemErrors") || attributeName.equalsIgnoreCase("thresholdAttribWDM") || attributeName.equalsIgnoreCase("EventLogRuleMatched")||attributeName.equalsIgnoreCase("ReplicationStatus") || attributeName.equalsIgnoreCase("Job Skip") || attributeName.equalsIgnoreCase("Error") || attributeID == 6050){
			    AMLog.info("attribute "+attributeString+" is not cached, hence it is eliminated from checking cache thresholds.");
			}else if((0 == attributeType) && AMCacheHandler.getThresholdConfiguration(entity) == null  ){
				AMLog.info("attribute "+attributeString+" Threshold not found in cache");
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        try
        {
            // The result set stays open during the delegated evaluation and is closed only after
            // it returns.
            ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
            // No row means the resource is unknown, so valToReturn stays -1 and nothing is
            // evaluated.
            if(moDispResult.next())
            {
                String sourceStringArg = moDispResult.getString("RESOURCEDISP");
                String resourceTypeArg = moDispResult.getString("RESTYPE");
                valToReturn = applyThreshold( resourceID, attributeID, valueForValidation, dataCollectionTime, sourceStringArg, resourceTypeArg );
            }
            pool.closeStatement(moDispResult);
        }
        catch(Exception e)
        {
            AMLog.fatal("FAULT : Exception in Threshold Applier",e );
            e.printStackTrace();
        }
        return valToReturn;
    }
    /**
     * Treats valueForValidation as the severity itself, not as a measurement. It raises an event
     * with that severity and the text sourceString plus textToAppend, then returns the value as an
     * int. The event is skipped when the last event for the entity already has that severity. -1
     * comes back only when an exception occurs, for example a NullPointerException when attribute
     * details are null. textToAppend is not cleared here.
     */
    public int applyThresholdForAnomaly( int resourceID, int attributeID,  long valueForValidation, long dataCollectionTime, String sourceString )
    {
        int valToReturn = -1;
        try
        {
            // Stays empty when the resource row is missing and is passed on as is to the group
            // lookup and to FaultUtil.addEvent.
            String resourceType="";
            ResultSet moDispResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE from  AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceID);
            if(moDispResult.next())
            {
                resourceType = moDispResult.getString("RESTYPE");
            }
            pool.closeStatement(moDispResult);
            int constant = 0;
            String attributeString = "";
            String unitsString = "";
            String attributeName = ""; 
            String matchedThresholdDetails = ""; 
            String [] attributeDetails = DBUtil.getAttributeDetails(attributeID);
            constant = Integer.parseInt(attributeDetails[0]);
            attributeString = attributeDetails[1];
            unitsString = attributeDetails[2];
            attributeName = attributeDetails[3];
            String ATYPE = attributeDetails[4];
            // With no earlier event the severity slot holds "-1", which is not parsed, so
            // previousSeverity stays 0. A first value of 0 then raises no event, while any other
            // value does.
            String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
	    int previousSeverity=0;
	    if( !prevStatusDetails[0].equals("-1"))
                previousSeverity = Integer.parseInt(prevStatusDetails[0]);	    

	    Properties eventProp = new Properties();
	    Event event = new Event();
            eventProp.put("node","");
	    eventProp.put("source",""+resourceID);
	    eventProp.put("category",""+attributeID);
	    eventProp.put("groupName",FaultUtil.getEventGroup(resourceType,constant));
	    eventProp.put("entity",resourceID+"_"+attributeID);
	    eventProp.put("time",String.valueOf(dataCollectionTime));
	    eventProp.put("severity",String.valueOf(valueForValidation));
	    eventProp.put("text",sourceString+textToAppend);
	    event.setProperties(eventProp);
	    	    System.out.println("**************the text is ============>"+sourceString+textToAppend);
            // The int severity widens to long for the comparison. A previous severity of 4 and a
            // value of 4 suppress the duplicate event, while 4 then 1 raises one.
            if( previousSeverity != valueForValidation)
                FaultUtil.addEvent(event,constant,resourceType);
        }
        catch(Exception ex){
            ex.printStackTrace();
            return valToReturn;
        }
        // Returned whether or not an event was raised, because the value already is the severity.
        return (int)valueForValidation;
    }
    
    /**
     * Core evaluation, with three paths chosen by attribute. Listed status-style attributes pass
     * their value straight through as the severity. Type 1 uses fixed equality rules. Types 0, 8
     * and 6 use the cached threshold profile, optionally adaptive. On the threshold paths, the
     * first level that matches is checked against the poll rules, and an event is raised only when
     * the severity differs from the last event. Returns 1, 4 or 5 for a matched level, 1 directly
     * when the gateway status is 1, and -1 when nothing applies or an exception is caught.
     */
    public int applyThreshold( int resourceID, int attributeID, long valueForValidation,
        long dataCollectionTime, String sourceString, String resourceType )
    {
    	int valToReturn = -1;
        	try
        	{
            		int constant = 0;
            		String attributeString = "";
            		String unitsString = "";
            		String attributeName = "";
            		String matchedThresholdDetails = ""; 
            	    
                    String [] attributeDetails = DBUtil.getAttributeDetails(attributeID);
                    // Returns before any state change. textToAppend is not cleared on this path.
                    if(attributeDetails == null){
                AMLog.info("applyThreshold failed since attributeDetails cannot be obtained for resourceID : "+resourceID + "attributeID:" +attributeID);
                        return valToReturn;
                    } 
            		constant = Integer.parseInt(attributeDetails[0]);
            		attributeString = attributeDetails[1];
            		unitsString = attributeDetails[2];
            		attributeName = attributeDetails[3];
			String entity = resourceID+ "_" + attributeID ;
            	    
			// && binds tighter than ||, so STATUS belongs to this list only together with
			// attribute 2842. For every attribute matched here, the incoming value is reported
			// directly as the severity, with no conditions or poll counting.
			if(attributeID == 6050 || attributeID == 79600 || attributeName.equalsIgnoreCase("SAPSystemErrors") || attributeName.equalsIgnoreCase("TRFCSTATE") || attributeName.equalsIgnoreCase("EventLogRuleMatched") || attributeName.equalsIgnoreCase("ReplicationStatus") || attributeName.equalsIgnoreCase("Job Skip") || attributeName.equalsIgnoreCase("Error") || attributeName.equalsIgnoreCase("Hw_Fan_Status") || attributeName.equalsIgnoreCase("Hw_PowerSupply_Status") || attributeName.equalsIgnoreCase("Hw_Temperature_Status")|| attributeName.equalsIgnoreCase("Hw_Cpu_Status")|| attributeName.equalsIgnoreCase("Hw_Disk_Status")|| attributeName.equalsIgnoreCase("Hw_Array_Status") || attributeName.equalsIgnoreCase("Hw_Chassis_Status") || attributeName.equalsIgnoreCase("UPTIME") || attributeName.equalsIgnoreCase("STATUS") && attributeID==2842 || attributeName.equalsIgnoreCase("Hw_Memorydevice_Status") || attributeName.equalsIgnoreCase("Hw_Voltage_Status") || attributeName.equalsIgnoreCase("Hw_Battery_Status")|| attributeName.equalsIgnoreCase("thresholdAttribWDM")){

				String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
				// A missing previous event yields "-1", which parses to -1. Any incoming value
				// other than -1 therefore counts as a change and raises an event.
				int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
				    
				Properties eventProp = new Properties();
				Event event = new Event();
				    
				eventProp.put("node","");
				eventProp.put("source",""+resourceID);
				eventProp.put("category",""+attributeID);
				eventProp.put("groupName",FaultUtil.getEventGroup(resourceType,constant));
				eventProp.put("entity",resourceID+"_"+attributeID);
				eventProp.put("time",String.valueOf(dataCollectionTime));
				eventProp.put("severity",String.valueOf(valueForValidation));
				// Unlike the threshold paths, the event text is only the caller's appended text,
				// with no generated message around it.
				eventProp.put("text",textToAppend);
				event.setProperties(eventProp);
				String prevStatusMessage = prevStatusDetails[1];

				ArrayList<Integer> aListAttrbIds = FaultUtil.getAttrbIdsToCallAddEventWhenSameState(); 
				// Attributes on FaultUtil's list get a fresh event at an unchanged severity when
				// the text has changed. A null list turns this off for all attributes.
				boolean addEventWhenSameSeverity = (aListAttrbIds != null && aListAttrbIds.contains(attributeID));

				if(previousSeverity != valueForValidation)
				{
					FaultUtil.addEvent(event,constant,resourceType);
				} else if (addEventWhenSameSeverity && (previousSeverity == valueForValidation) && (valueForValidation != 5) && prevStatusMessage != null && textToAppend != null && !prevStatusMessage.trim().toLowerCase().equals(textToAppend.trim().toLowerCase())) {
					FaultUtil.addEvent(event,constant,resourceType);
				}	
				// Re-runs configured actions on each poll while the state before this poll is
				// warning (4) or critical (1). This applies only to type 0 attributes and only
				// when FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES is set.
				if( (4 == previousSeverity || 1 == previousSeverity) && constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES  )
				{
					  try{
					   AMActionExecuter.executeAction(resourceID,attributeID,previousSeverity,textToAppend);
				  	  }catch(Exception ee)
				  	  {
					     AMLog.debug("FAULT : Exception when executing repetitive actions for SAP");
					     ee.printStackTrace();
				  	  }	
				}
				// Cleared here because this branch returns before the common reset at the end of
				// the method.
				textToAppend = "";				
				return (int)valueForValidation;
			}

			String message = "";
			String criticalCondition = null;
			Integer thresholdID = 0;
			boolean isAdaptive = false;
			boolean isCustomAdaptive = false;
			boolean criticalAdaptivePasses = false;
			boolean warningAdaptivePasses = false;
			boolean clearAdaptivePasses = false;
			String archivedDataString = null;
			long criticalThreshold = 0;
			String warningCondition = null;
			long warningThreshold = 0;
			String clearCondition = null;
			long clearThreshold = 0;
			String clearmessage = null;
			String warningmessage = null;
			String criticalmessage = null;	    
	    
			// Filled from the cache only for adaptive profiles. PERCENTAGE, critical, warning and
			// info are read from it later, so those keys must be present when isAdaptive is true.
			HashMap<String,String> adaptiveDetailsList = new HashMap<String,String>();
			int adaptivePercentage = 0;      
	    
  			// Global poll counts per severity, used unless the attribute's own configuration
  			// overrides them. The min_ counts start equal to these and are replaced only in the
  			// cached-profile branch.
  			int criticalRetriesVal   = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int warningRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int clearRetriesVal      = FaultUtil.getConsecutivePollsAllowedForSeverity(5);

			int mincriticalRetriesVal   = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int minwarningRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int minclearRetriesVal      = FaultUtil.getConsecutivePollsAllowedForSeverity(5);


			// When Constants.isIt360 is set, attributes 6008 and 6009 use a count of 1, so
			// updateAndCheckIfPollsMatched confirms on the first matching poll.
			if(Constants.isIt360 && (attributeID == 6008 || attributeID == 6009)){
				criticalRetriesVal = 1;
				warningRetriesVal = 1;
				clearRetriesVal = 1;
			}

			// Type 1 has no stored profile. A value of 0 matches critical, 3 matches warning and 1
			// matches clear, all with EQ. thresholdID stays 0, which is what the adaptive lookup
			// then receives.
			if(constant == 1)
			{
			    message = "";
				criticalCondition = "EQ";
				criticalThreshold = 0;
				warningCondition = "EQ";
				warningThreshold = 3;
				clearCondition   = "EQ";
				clearThreshold   = 1;

				criticalmessage = "";
				warningmessage = "";
				clearmessage = "";

				// Per-resource overrides from AM_RETRIES_CONFIG replace the critical and clear
				// counts unless stored as -1. The warning count is not read here, and attribute
				// 3151 keeps the global counts.
				if(attributeID != 3151){
					ResultSet rres = pool.executeQueryStmt("select CRITICAL_RETRIES,CLEAR_RETRIES from AM_RETRIES_CONFIG where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
					if(rres.next()){
						if(rres.getInt(1)!=-1)
							criticalRetriesVal = rres.getInt(1);
						if(rres.getInt(2)!=-1)
							clearRetriesVal = rres.getInt(2);
					}
					pool.closeStatement(rres);
				}

				// Only a reading of 0, the critical case, gets the gateway, host and
				// dependent-device checks that can reword or suppress the alert.
				if(valueForValidation == 0){

				    // -1 means no gateway check ran. Only a result of 1 short-circuits below.
				    int gatewayPingStatus = -1;
				    if(FaultUtil.GATEWAY_CHECK_ENABLED){
				        if(FaultUtil.isMonitorLevelResource(resourceType)){
				            gatewayPingStatus = FaultUtil.updateAndProvideGatewayStatus(false);
				        }
				    }
				    
					// Returns 1 without raising an event, touching the poll counters or clearing
					// textToAppend.
					if(gatewayPingStatus == 1){	
						return 1;
					}else{

						// For these service types, a host that fails the ping in isSystemUp (1)
						// swaps the empty critical text for the host-down message. A reachable
						// host (5) or a failed lookup (-1) keeps the empty text.
						if(resourceType.equals("Tomcat-server") || resourceType.equals("MYSQL-DB-server") || resourceType.equals("WEBLOGIC-server") ||  resourceType.equals("JBOSS-server") || resourceType.equals("WEB-server") || resourceType.equals("Apache-server") || resourceType.equals("PHP") || resourceType.equals("IIS-server") || resourceType.equals("SMTP-server") || resourceType.equals("POP-server") || resourceType.equals("MAIL-server") || resourceType.equals("ORACLE-DB-server") || resourceType.equals("SNMP") || resourceType.equals("RMI") || resourceType.equals("MSSQL-DB-server") || resourceType.equals("SYBASE-DB-server") || resourceType.equals("DB2-server") || resourceType.equals("WEBLOGIC-Integration")){

							int systemStatus = isSystemUp(resourceID);
							if(systemStatus != -1)
							{
								if(systemStatus == 1)
								{
									criticalmessage = FaultUtil.getString("am.fault.threshold.monitordownduetohostdown.message");
								}
							}
						}

						// A dependent-device entry can either suppress this alert or append its
						// own message to the critical text.
						HashMap<String,String> dependentDeviceInfo = DependentDeviceUtil.getInstance().getDependentDeviceInfo(String.valueOf(resourceID), String.valueOf(attributeID));

						if(dependentDeviceInfo != null){
							boolean isSuppressAlert = Boolean.parseBoolean(dependentDeviceInfo.get("isSuppressAlert"));
							String eventMsg =  dependentDeviceInfo.get("message");
							if(isSuppressAlert){
								// Suppression re-runs the evaluation with value 1, which the fixed
								// rules map to clear, and passes the clear-alert text as the
								// suffix. That call goes through the suffix overload and the
								// four-argument path, so the resource row is read again, and its
								// result is returned as this call's result.
								return applyThreshold(resourceID, attributeID, 1L, dataCollectionTime, FormatUtil.getString("am.webclient.dependentDeviceo.clear.alert"));                                               
							}else if(eventMsg!=null){
							    // textToAppend is emptied so the dependent device's message is not
							    // followed by the caller's suffix in the event text.
							    criticalmessage=criticalmessage+eventMsg;
							    textToAppend=""; 
							}
						}
					}	
				}
			}else if(constant == 0 || constant == 8 || constant == 6){

				// Types 0, 8 and 6 take every level, message and poll count from the cached map
				// for resourceID_attributeID. A missing entry ends evaluation with -1.
				HashMap<String,String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);
				if(thresholdInfo == null){
					return -1;
				}

				message = "";
				// A missing or non-numeric cached value makes these parse calls throw. The outer
				// catch then logs it, and the method returns -1.
				thresholdID = Integer.parseInt(thresholdInfo.get("ID"));
				criticalCondition = thresholdInfo.get("CRITICALTHRESHOLDCONDITION");
				criticalThreshold = Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE"));
				criticalmessage = thresholdInfo.get("CRITICALTHRESHOLDMESSAGE");
				warningCondition = thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
				warningThreshold = Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE"));
				warningmessage = thresholdInfo.get("WARNINGTHRESHOLDMESSAGE");
				clearCondition   = thresholdInfo.get("INFOTHRESHOLDCONDITION");
				clearThreshold   = Long.parseLong(thresholdInfo.get("INFOTHRESHOLDVALUE"));
				clearmessage   = thresholdInfo.get("INFOTHRESHOLDMESSAGE");
				criticalRetriesVal = Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
				warningRetriesVal  = Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
				clearRetriesVal    = Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));

				// The MIN_ keys are optional in the cached map. A value other than -1 enables the
				// minimum-count mode of updateAndCheckIfPollsMatched when it is below the matching
				// poll count.
				if(thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY") != null)
				    mincriticalRetriesVal = Integer.parseInt(thresholdInfo.get("MIN_CRITICAL_POLLSTOTRY"));
				if(thresholdInfo.get("MIN_WARNING_POLLSTOTRY") != null)
				    minwarningRetriesVal  = Integer.parseInt(thresholdInfo.get("MIN_WARNING_POLLSTOTRY"));
				if(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY") != null)
				    minclearRetriesVal    = Integer.parseInt(thresholdInfo.get("MIN_CLEAR_POLLSTOTRY"));

				// -1 in the profile means the global setting applies. The min_ fallbacks are
				// looked up by string keys such as "min_1".
				if(criticalRetriesVal == -1){ criticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity(1); }
				if(warningRetriesVal  == -1){ warningRetriesVal =  FaultUtil.getConsecutivePollsAllowedForSeverity(4); }
				if(clearRetriesVal ==    -1){ clearRetriesVal  =  FaultUtil.getConsecutivePollsAllowedForSeverity(5); }

				if(mincriticalRetriesVal == -1){ mincriticalRetriesVal = FaultUtil.getConsecutivePollsAllowedForSeverity("min_1"); }
				if(minwarningRetriesVal  == -1){ minwarningRetriesVal =  FaultUtil.getConsecutivePollsAllowedForSeverity("min_4"); }
				if(minclearRetriesVal == -1){ minclearRetriesVal  =  FaultUtil.getConsecutivePollsAllowedForSeverity("min_5"); }
					
				// Each level is rendered for the event details. A simple condition maps through
				// conditionNumericRepHash and shows its number. A compound one such as GT80ORLT10
				// becomes the full text from getConditionMessage, with the separate number blanked
				// so it is not shown twice.
				String criticalconvert =FaultUtil.conditionNumericRepHash.get(criticalCondition);
				String criticalthvalue =criticalThreshold+"";
				if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
				     criticalconvert =getConditionMessage(criticalCondition);
				     criticalthvalue ="";
				}
				String warningconvert = FaultUtil.conditionNumericRepHash.get(warningCondition);
				String warningthvalue =warningThreshold+"";
				if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition)){
				     warningconvert =getConditionMessage(warningCondition);
				     warningthvalue ="";
				}
				String clearconvert =FaultUtil.conditionNumericRepHash.get(clearCondition);
				String clearthvalue =clearThreshold+"";
				if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",clearCondition)){
				     clearconvert =getConditionMessage(clearCondition);
				     clearthvalue ="";
				}

				// Lists all three configured levels. The text is embedded in whichever critical,
				// warning or clear message is raised below.
				matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object[] {FaultUtil.eventTextSplitterEnd,criticalconvert, criticalthvalue,warningconvert,warningthvalue,clearconvert,clearthvalue});
			}
			// Adaptive threshold evaluation
			isAdaptive = AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID);
			isCustomAdaptive = AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID);
			// For adaptive profiles each level is checked only if the higher one failed, so at
			// most one of the three pass flags ends true. Custom profiles test their stored
			// per-level expression. Baseline profiles pass the configured condition and threshold
			// to checkForBaselineThresholdMatches.
			if(isAdaptive){
					adaptiveDetailsList = AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
				if(isCustomAdaptive){
					String criticalThresholdDetails = adaptiveDetailsList.get("critical");
					String warningThresholdDetails  = adaptiveDetailsList.get("warning");
					String infoThresholdDetails     = adaptiveDetailsList.get("info");
					criticalAdaptivePasses = AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,criticalThresholdDetails);
					if(!criticalAdaptivePasses){
						warningAdaptivePasses = AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,warningThresholdDetails);
							if(!warningAdaptivePasses){
								clearAdaptivePasses = AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,infoThresholdDetails);
							}
					}
					// For custom profiles the details text carries the stored expressions instead
					// of the cached conditions.
					matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object[] {FaultUtil.eventTextSplitterEnd,"", criticalThresholdDetails,"",warningThresholdDetails,infoThresholdDetails,""});
				}else{
					HashMap<String,Integer> applyThresholdDetails = new HashMap<String,Integer>();
					applyThresholdDetails.put("thresholdID", thresholdID);
					applyThresholdDetails.put("resourceID", resourceID);
					applyThresholdDetails.put("attributeID", attributeID);
					criticalAdaptivePasses = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,criticalCondition,criticalThreshold);
					if(!criticalAdaptivePasses){
						warningAdaptivePasses = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,warningCondition,warningThreshold);
						if(!warningAdaptivePasses){
							clearAdaptivePasses = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,clearCondition,clearThreshold);
						}
					} 
				} 
				// archivedData is a static field of AMAdaptiveThresholdApplier, read here after
				// the adaptive checks above have run.
				archivedDataString = FormatUtil.getString("am.webclient.adaptive.archived.data")+AMAdaptiveThresholdApplier.archivedData;
				AMLog.debug("Adaptive threshold matched and its criticalAdaptivePasses :"+criticalAdaptivePasses +" ,  warningAdaptivePasses: "+warningAdaptivePasses+
						" , clearAdaptivePasses: "+clearAdaptivePasses);
			}
			/**
			 * Ends Here checking for the adaptive threshold
			 */
			if(criticalCondition != null)
			{

				// The pattern has no required integer digit and at most two decimals, so 12.3456
				// prints as 12.35 and 0.5 as .5.
				DecimalFormat df = new DecimalFormat(".##");
				// Non-adaptive profiles use doesThresholdMatch. Adaptive ones use the pass flags
				// computed above, so the two methods never both decide a level.
				if( (isAdaptive && criticalAdaptivePasses) || (!isAdaptive && doesThresholdMatch( valueForValidation, criticalCondition, criticalThreshold ) ) )
				{
					// Fetched inside each level branch, so the lookup happens only when some level
					// matched.
					String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];

					// updateAndCheckIfPollsMatched is evaluated first and runs on every matching
					// poll, even when the state is already critical, because its counter updates
					// must happen each poll. The message is built only when it confirms and the
					// last event is not already critical.
					if(updateAndCheckIfPollsMatched(resourceID,attributeID,1,criticalRetriesVal,resourceType,mincriticalRetriesVal,criticalCondition,String.valueOf(criticalThreshold),constant,dataCollectionTime,thresholdID) && 1 != previousSeverity)
					{
						AMLog.debug("FAULT : Critical severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );
						// Type 1 events use the short availability text with the resource name and
						// critical message. Other types build the full message with value,
						// condition, threshold, units and details.
						if(constant == 1)
						{
							message = FaultUtil.getString("am.fault.threshold.availability.critical.message",new Object[] {sourceString,criticalmessage});
						}
						else
						{
							criticalmessage = FormatUtil.getString(criticalmessage);
							if(!criticalmessage.trim().equals("")){
								criticalmessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[] {criticalmessage});
							}
							if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
								String conditionMsg=getConditionMessage(criticalCondition);
								// Compound conditions show their full text and a blank threshold
								// slot. For adaptive profiles,
								// checkAndUpdateArchivedValueforMessage recomputes that text from
								// the archived value.
								message =FaultUtil.getString("am.fault.threshold.critical.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation, conditionMsg.toString(), " ", unitsString ,matchedThresholdDetails,criticalmessage});
								if(isAdaptive){
									// PERCENTAGE 1 makes the thresholds percentages of the
									// archived value. parseInt throws on a missing key, which ends
									// evaluation through the outer catch with -1.
									int percentageEnabled= Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
									String conditionMsgAdaptive =checkAndUpdateArchivedValueforMessage(criticalCondition,AMAdaptiveThresholdApplier.archivedData,percentageEnabled);
									message =FaultUtil.getString("am.fault.threshold.critical.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation, conditionMsgAdaptive, " ", unitsString,archivedDataString,matchedThresholdDetails,criticalmessage});
								}
							}else{
								message =FaultUtil.getString("am.fault.threshold.critical.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,FaultUtil.conditionNumericRepHash.get(criticalCondition),""+criticalThreshold, unitsString,matchedThresholdDetails,criticalmessage});
									if(isAdaptive){
										if(isCustomAdaptive){
											String criticalThresholdDetails = adaptiveDetailsList.get("critical");
											// dataUsedForViolation is another static field of
											// AMAdaptiveThresholdApplier, read after the checks
											// and formatted into the custom expression's
											// description.
											String conditionMsgCustom = constructRCAForCustom(criticalThresholdDetails,AMAdaptiveThresholdApplier.dataUsedForViolation);
											message = FaultUtil.getString("am.fault.threshold.critical.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,conditionMsgCustom, " ", unitsString, archivedDataString,matchedThresholdDetails ,criticalmessage});
										}else{
											message = FaultUtil.getString("am.fault.threshold.critical.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,FaultUtil.conditionNumericRepHash.get(criticalCondition),""+df.format(AMAdaptiveThresholdApplier.dataUsedForViolation), unitsString,archivedDataString,matchedThresholdDetails,criticalmessage});
										}  
									}  
							}
						}
						// addEvent catches its own failures, so valToReturn becomes 1 even if
						// storing the event failed.
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",message + textToAppend);
						valToReturn = 1;
					}
					// Already critical, so normally no new event is raised, but the severity is
					// still reported and actions may repeat.
					if(1 == previousSeverity)
					{
						// For type 1, a changed cause still yields a new event. The part before
						// the first <span></span> marker of the last message is compared with the
						// new one, so a host-down text replacing the plain critical text is
						// raised, while an unchanged prefix is not.
						if(constant == 1){
							String newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message",new Object[]{sourceString,criticalmessage});
							newMessage = newMessage + textToAppend;
							HashMap<String,String> lastEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
							String oldMsg=lastEvent.get("MESSAGE");
							String node1[]=oldMsg.split("<span></span>");
							String node2[]=newMessage.split("<span></span>");
							boolean check=true;
							if((node1[0].equals(node2[0])))
								check =false;
							else
								check=true;
							if((!lastEvent.get("MESSAGE").equals(newMessage) && check))
							{
								// Rebuilt from the same inputs as newMessage but without the
								// suffix, which is then appended once when sending.
								newMessage = FaultUtil.getString("am.fault.threshold.availability.critical.message",new Object[]{sourceString,criticalmessage});
								addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",newMessage + textToAppend);
								valToReturn = 1;
							}

						}
						valToReturn = 1;
						// && binds tighter than ||. Repeats run for type 1 under
						// REPEAT_ACTIONS_FOR_AVAILABILITY and for types 0 and 3 under
						// REPEAT_ACTIONS_FOR_ATTRIBUTES, and the action receives the previous
						// event's message.
						if( constant == 1 && FaultUtil.REPEAT_ACTIONS_FOR_AVAILABILITY  || constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES  || constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES  )
						{
							try{
								AMActionExecuter.executeAction(resourceID,attributeID,1,messageForAction);
							}catch(Exception ee)
							{
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				}
				else if( (isAdaptive && warningAdaptivePasses) || (!isAdaptive && doesThresholdMatch( valueForValidation, warningCondition, warningThreshold ) ) )
				{
					// Same steps as critical with severity 4 and the warning counts. There is no
					// short type 1 text here, so all types get the full message form.
					String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];

					if(updateAndCheckIfPollsMatched(resourceID,attributeID,4,warningRetriesVal,resourceType,minwarningRetriesVal,warningCondition,String.valueOf(warningThreshold),constant,dataCollectionTime,thresholdID) && 4 != previousSeverity)
					{
						AMLog.debug("FAULT : Warning severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );
						warningmessage = FormatUtil.getString(warningmessage);
						if(!warningmessage.trim().equals("")){
							warningmessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[] {warningmessage});
						}
						if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",warningCondition)){
							String conditionMsg=getConditionMessage(warningCondition);
							message = FaultUtil.getString("am.fault.threshold.warning.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,conditionMsg.toString(), " ", unitsString,matchedThresholdDetails ,warningmessage});
							if(isAdaptive){
								int percentageEnabled= Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
								String conditionMsgAdaptive =checkAndUpdateArchivedValueforMessage(warningCondition,AMAdaptiveThresholdApplier.archivedData,percentageEnabled);
								message = FaultUtil.getString("am.fault.threshold.warning.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,conditionMsgAdaptive, " ", unitsString,archivedDataString,matchedThresholdDetails ,warningmessage});
							}
						}else{
							message = FaultUtil.getString("am.fault.threshold.warning.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,FaultUtil.conditionNumericRepHash.get(warningCondition), ""+warningThreshold, unitsString,matchedThresholdDetails ,warningmessage});
							if(isAdaptive){
								if(isCustomAdaptive){
									String warningThresholdDetails = adaptiveDetailsList.get("warning");
									String conditionMsgCustom = constructRCAForCustom(warningThresholdDetails,AMAdaptiveThresholdApplier.dataUsedForViolation);
									message = FaultUtil.getString("am.fault.threshold.warning.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,conditionMsgCustom, " ", unitsString, archivedDataString,matchedThresholdDetails,warningmessage});
								}else {
									message = FaultUtil.getString("am.fault.threshold.warning.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,FaultUtil.conditionNumericRepHash.get(warningCondition), ""+df.format(AMAdaptiveThresholdApplier.dataUsedForViolation), unitsString, archivedDataString,matchedThresholdDetails,warningmessage});
								}
							} 
						}
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"4",message + textToAppend);
						valToReturn = 4;
					}
					// Already warning: 4 is reported, and actions repeat only for type 0 when
					// FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES is set.
					if(4 == previousSeverity)
					{
						valToReturn = 4;
						if( constant == 0 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES  )
						{
							try{
								AMActionExecuter.executeAction(resourceID,attributeID,4,messageForAction);
							}catch(Exception ee)
							{
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				}
				else if( (isAdaptive && clearAdaptivePasses) || (!isAdaptive && doesThresholdMatch( valueForValidation, clearCondition, clearThreshold ) ) )
				{
					// Same steps as the other levels with severity 5 and the clear counts.
					String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
					String messageForAction = prevStatusDetails[1];

					if(updateAndCheckIfPollsMatched(resourceID,attributeID,5,clearRetriesVal,resourceType,minclearRetriesVal,clearCondition,String.valueOf(clearThreshold),constant,dataCollectionTime,thresholdID) && 5 != previousSeverity)
					{
						AMLog.debug("Fault : Clear severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );
						// Type 1 clears, for example a reading of 1 after a critical 0, use the
						// short availability clear text.
						if(constant == 1)
						{
							message = FaultUtil.getString("am.fault.threshold.availability.clear.message",new Object[] {sourceString,clearmessage});
						}
						else
						{
							clearmessage = FormatUtil.getString(clearmessage);
							if(!clearmessage.trim().equals("")){
								// A message that reads as the word null is replaced by a fixed
								// default before it is wrapped.
								if(clearmessage.trim().equals("null"))
									clearmessage = "Clear Alert Message";
								clearmessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[] {clearmessage});
							}
							if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",clearCondition)){
								String conditionMsg=getConditionMessage(clearCondition);
								message = FaultUtil.getString("am.fault.threshold.clear.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,conditionMsg.toString(), " ", unitsString,matchedThresholdDetails,clearmessage});
								if(isAdaptive){
									int percentageEnabled= Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
									String conditionMsgAdaptive =checkAndUpdateArchivedValueforMessage(clearCondition,AMAdaptiveThresholdApplier.archivedData,percentageEnabled);
									message = FaultUtil.getString("am.fault.threshold.clear.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,conditionMsgAdaptive, " ", unitsString,archivedDataString,matchedThresholdDetails,clearmessage});
								}
							}else{
								message = FaultUtil.getString("am.fault.threshold.clear.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,FaultUtil.conditionNumericRepHash.get(clearCondition), ""+clearThreshold, unitsString,matchedThresholdDetails,clearmessage});
								if(isAdaptive){
									if(isCustomAdaptive){
										String infoThresholdDetails = adaptiveDetailsList.get("info");
										String conditionMsgCustom = constructRCAForCustom(infoThresholdDetails, AMAdaptiveThresholdApplier.dataUsedForViolation);
										message = FaultUtil.getString("am.fault.threshold.clear.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,conditionMsgCustom, " ", unitsString, archivedDataString,matchedThresholdDetails,clearmessage});
									}else{
										message = FaultUtil.getString("am.fault.threshold.clear.message.adap",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, ""+valueForValidation,FaultUtil.conditionNumericRepHash.get(clearCondition), ""+df.format(AMAdaptiveThresholdApplier.dataUsedForViolation), unitsString, archivedDataString,matchedThresholdDetails,clearmessage});
									}
								}
							}
						}
						addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"5",message + textToAppend);
						valToReturn = 5;
					}
					// An already-clear state reports 5 with no new event and no repeated actions.
					if(5 == previousSeverity)
					{
						valToReturn = 5;
					}
				}
			}
			else
			{
				// criticalCondition is null when the attribute type matched none of the branches
				// above, so nothing is evaluated.
				valToReturn = -1;
			}

		}
		catch(Exception e)
		{
			AMLog.fatal("FAULT : Exception in Threshold Applier -->  ",e );
			e.printStackTrace();
		}
		// Paths that returned earlier, such as the gateway, missing-cache or missing-details
		// returns, leave textToAppend in place for the next call.
		textToAppend = ""; // reset the appended text after each evaluation
		return valToReturn;
	}
	/**
	 * Describes a violated custom adaptive expression using the measured comparison value. The
	 * operators come from the parsed expression, and the same value appears in both halves when a
	 * joiner exists, giving the form "op1 value joiner op2 value".
	 */
	private static String constructRCAForCustom(String thresholdDetails,double dataUsedForViolation){
		StringBuilder toReturn=new StringBuilder();
		String joiner=null;
		DecimalFormat df = new DecimalFormat(".##");
		// Rounds to two decimals through the format and back, so 12.3456 becomes 12.35.
		dataUsedForViolation= Double.valueOf(df.format(dataUsedForViolation));
		HashMap<String, ArrayList<String>> expmap=AMAdaptiveThresholdApplier.getExpressions(thresholdDetails);
		// The first operator is always read and the second only when a joiner exists, so a joined
		// expression needs two operators in the list.
		ArrayList<String> expOperator = expmap.get("operators");	
		if(expmap.get("joiner")!=null)
			joiner=expmap.get("joiner").get(0);
		if(joiner!=null){
			toReturn.append(AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0))+" "+ dataUsedForViolation+joiner+AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(1))+" "+dataUsedForViolation);
		}else{
			toReturn.append(AMAdaptiveThresholdApplier.getConditionOperator(expOperator.get(0))+" "+ dataUsedForViolation);
		}
		return toReturn.toString();

	}
	/**
	 * Rebuilds a compound condition for an adaptive message, moving each threshold relative to the
	 * archived value. Returns null when the condition yields fewer than seven groups. Groups 0, 1,
	 * 4, 5 and 6 are read as the first operator, first threshold, joiner, second operator and
	 * second threshold.
	 */
	private static String checkAndUpdateArchivedValueforMessage(String condition,double archivedData,int percentageEnabled){
		String toreturn=null;
	    List<String> conditionlist=AMRegexUtil.getThresholdGroups(condition,true);
	    	if(conditionlist!=null && conditionlist.size()>6)
	    	{
     		String  primaryCondition=conditionlist.get(0);
		    String	primaryThValue=conditionlist.get(1);
		    // Long.valueOf accepts only whole numbers here; 80 becomes 80.0 before the adjustment.
		    double primaryvalue=Long.valueOf(primaryThValue); 
		    primaryvalue=getCalculatedArchivedData(primaryCondition, primaryvalue, archivedData,percentageEnabled);
		   
		    String conditionjoiner=conditionlist.get(4);
		
		    String	secCondition=conditionlist.get(5);
		    String	secThValue=conditionlist.get(6);
		    double  secvalue=Long.valueOf(secThValue); 
		    secvalue=getCalculatedArchivedData(secCondition, secvalue, archivedData,percentageEnabled);
		    // Joins the parts with spaces, keeping the joiner in its original case, unlike
		    // getConditionMessage.
		    toreturn=primaryCondition+" "+primaryvalue+" "+conditionjoiner+" "+secCondition+" "+secvalue;
	    	}  
	    
	    return toreturn;
	}

	/**
	 * Turns a threshold into an absolute value around archivedData. With percentageEnabled 1, the
	 * threshold is first taken as a percentage, rounded to two decimals. Example: archived 200 and
	 * threshold 10 at 10% give 20, so > yields 220, < yields 180, and = or != yields 200. Without
	 * percentage, > yields 210. Any other operator text returns 0.0.
	 */
	private static double getCalculatedArchivedData(String condition,double thValue, double archivedData,int percentageEnabled) {
		double calculatedValue=0.0;
		DecimalFormat df = new DecimalFormat(".##");
		if(percentageEnabled == 1){
			thValue= (archivedData * thValue)/100;
			thValue= Double.valueOf(df.format(thValue));
		} 
		if(condition.equals(">") || condition.equals(">=")){
			calculatedValue= archivedData + thValue;  
		}
		if(condition.equals("<") || condition.equals("<=")){
			calculatedValue= archivedData - thValue;  
		}
		if(condition.equals("=") || condition.equals("!=")){
			calculatedValue= archivedData ;  
		}
		return calculatedValue;
	}

	/**
	 * Formats a compound condition for display as first operator, first value, lowercased joiner,
	 * second operator, second value, separated by spaces. Fewer than seven groups yield an empty
	 * string. The parameter is used for every level, not only clear.
	 */
	private static String getConditionMessage(String clearCondition){
		List<String> conditionlist=AMRegexUtil.getThresholdGroups(clearCondition,true);
		StringBuilder conditionMsg=new StringBuilder();
		if(conditionlist!=null && conditionlist.size()>6)
		{
		String	primaryCondition=conditionlist.get(0);
		String	primaryThValue=conditionlist.get(1);
		String conditionjoiner=conditionlist.get(4);
		
		String	secCondition=conditionlist.get(5);
		String	secThValue=conditionlist.get(6);
		conditionMsg.append(primaryCondition).append(" ").append(primaryThValue).append(" ").append(conditionjoiner.toLowerCase()).append(" ").append(secCondition).append(" ").append(secThValue);
		}
		return conditionMsg.toString();
	}	
	
    /**
     * Builds a fault event whose entity is resourceID_attributeID and whose group comes from the
     * resource type and attribute type, then passes it to FaultUtil.addEvent. Failures are printed
     * and swallowed, so callers go on to report the severity.
     */
    public void addEvent(String resourceID,String attributeID,String resourceType,int constant,String dataCollectionTime,String severity,String text)
    {
        Properties eventProp = new Properties();
        Event event = new Event();

        eventProp.put("node","");
        eventProp.put("source",""+resourceID);
        eventProp.put("category",""+attributeID);
        eventProp.put("groupName",FaultUtil.getEventGroup(resourceType,constant));
        eventProp.put("entity",""+resourceID+"_"+attributeID);
        eventProp.put("time",String.valueOf(dataCollectionTime));
        eventProp.put("severity",severity);
        eventProp.put("text",text);
        event.setProperties(eventProp);
        try{            
            FaultUtil.addEvent(event,constant,resourceType);                 
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Widens both numbers to double and delegates, so long and double inputs share one set of
	 * rules.
	 */
	public boolean doesThresholdMatch(long valueForValidation, String criticalCondition, long criticalThreshold){
		return doesThresholdMatch((double)valueForValidation, criticalCondition, (double)criticalThreshold);
	}
    /**
     * Simple conditions compare directly: EQ, NE, GT, LT, LE and GE. A compound condition such as
     * GT80ORLT10 is split and evaluated recursively: 95 gives true through GT 80, while 50 fails
     * both parts. An unknown or non-matching condition returns false.
     */
    public boolean doesThresholdMatch(double valueForValidation, String criticalCondition, double criticalThreshold){
	if( criticalCondition.equals("EQ") ){
	    if( valueForValidation == criticalThreshold ){
		return true;
	    }
	}
	else if( criticalCondition.equals("NE") ){
	    if( valueForValidation != criticalThreshold ){
		return true;
	    }
	}
	else if( criticalCondition.equals("GT") ){
	    if( valueForValidation > criticalThreshold ){
		return true;
	    }
	}
	else if( criticalCondition.equals("LT") ){
	    if( valueForValidation < criticalThreshold ){
		return true;
	    }
	}
	else if( criticalCondition.equals("LE") ){
	    if( valueForValidation <= criticalThreshold ){
		return true;
	    }
	}
	else if( criticalCondition.equals("GE") ){
	    if( valueForValidation >= criticalThreshold ){
		return true;
	    }
	} else if(AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",criticalCondition)){
	    // Only the first two comparisons and their joiner are used, even when the pattern accepted
	    // more. The thresholds are parsed as long values.
	    List<String> matchingGroups = AMRegexUtil.getThresholdGroups(criticalCondition);
	    if(matchingGroups.size() >6){
	        String condition1 = matchingGroups.get(0);
	        long threshold1 = Long.parseLong(matchingGroups.get(1));
	        String conditionmatcher = matchingGroups.get(4);
	        String condition2 = matchingGroups.get(5);
	        long threshold2 = Long.parseLong(matchingGroups.get(6));
	        
	        if("OR".equalsIgnoreCase(conditionmatcher)){
	            // OR stops at the first true part, and AND stops at the first false part.
	            return  doesThresholdMatch(valueForValidation, condition1, threshold1)? true : doesThresholdMatch(valueForValidation, condition2, threshold2);
	        }else if("AND".equalsIgnoreCase(conditionmatcher)){
	            return  doesThresholdMatch(valueForValidation, condition1, threshold1)? doesThresholdMatch(valueForValidation, condition2, threshold2):false;
	        }
	    }
	}
	return false;
    }

    /**
     * Passes minPollsAllowed -1, so the minimum-count mode is skipped, leaving plain consecutive
     * counting or the special cases.
     */
    public boolean updateAndCheckIfPollsMatched(int resourceID,int attributeID,int latestSeverity,int pollsAllowed,String resourceType,long dcTime) throws Exception
    {
    	return updateAndCheckIfPollsMatched(resourceID,attributeID,latestSeverity,pollsAllowed,resourceType,-1,null,null,0,dcTime,0);
    }

    /**
     * Decides whether latestSeverity has held long enough to report. It returns true for OpManager
     * types, for a count of 1 and for five listed attributes. Otherwise it uses either
     * minimum-count mode over recent history or a consecutive counter row per entity. Counter rows
     * are inserted, updated or deleted as side effects, so each matching poll should call it
     * exactly once.
     */
    public boolean updateAndCheckIfPollsMatched(int resourceID, int attributeID, int latestSeverity, int pollsAllowed, String resourceType, int minPollsAllowed, String thresholdCondition, String thresholdValue, int attributeType, long dcTime, Integer thresholdID)  throws Exception
    {
    	// Resource types containing OpManager confirm immediately and keep no counter.
    	if(resourceType.indexOf("OpManager") != -1){
    		return true;
    	}else{
    		// A count of 1 confirms on this poll. Any leftover counter row for the entity is
    		// deleted when a global count is at least 1, so a later multi-poll setting starts from
    		// zero.
    		if(pollsAllowed == 1){
    			int criticalRetriesVal   = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
    			int warningRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
    			int clearRetriesVal      = FaultUtil.getConsecutivePollsAllowedForSeverity(5);
    			if(criticalRetriesVal >= 1 || warningRetriesVal >= 1 || clearRetriesVal >= 1){
    				String delQuery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
    				pool.executeUpdateStmt(delQuery);
    			}
    			return true;
    		}else{
    			// These attribute IDs confirm at once regardless of the configured counts.
    			if(attributeID == 3158 || attributeID == 3159 || attributeID == 3160 || attributeID == 8040|| attributeID == 8037)
    			{
    				return true;
    			}
    			// Minimum-count mode applies outside type 1 when a minimum is set and is below the
    			// allowed count. The current poll counts as the first breach, so a minimum of 1
    			// confirms at once. Example: 5 allowed and minimum 3 read the newest rows, skip
    			// the current sample, and confirm once two of the earlier four values also match.
    			if(attributeType != 1 && minPollsAllowed != -1 && pollsAllowed > minPollsAllowed){
    				
    					int thresholdBreached = 1;
    					if(thresholdBreached == minPollsAllowed){
                              AMLog.info("AMThresholdApplier : updateAndCheckIfPollsMatched :: thresholdBreached "+thresholdBreached+" equals minPollsAllowed "+minPollsAllowed+" returning here ");
                              return true;
                        }
					
    				
    				// Index 0 is read as the data table, 1 as the resource ID column, 3 as the
    				// value column and 4 as the collection time column. Without details the
    				// severity is not confirmed.
    				ArrayList<String> details = ConfMonitorUtil.getCachedAttributeDetails(String.valueOf(attributeID));
    				if(details == null){
    					return false;
    				}
    				String datatable = details.get(0);
    				String resid_column = details.get(1);
    				String value_column = details.get(3);
    				String coltime = details.get(4);
    				ResultSet rs = null;
    				ArrayList valueList = new ArrayList();
    				boolean isLatestData = false;
					try {
						String query = "";
						// Generic attribute tables use a separate query builder, configuration
						// values their own table, and every other table is read through the cached
						// column names, all newest first.
						if("AM_CAM_DC_ATTRIBUTES".equals(datatable.toUpperCase())){
							query = getQueryForCAMAttributes(resourceID,attributeID,resourceType);
						}else if("AM_CONFIGURATION_INFO".equals(datatable.toUpperCase())){
						    query = "SELECT CONFVALUE,COLLECTIONTIME FROM AM_CONFIGURATION_INFO WHERE RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID+" order by COLLECTIONTIME desc";
						}else{
						    query = "select "+DBQueryUtil.escapeColumn(value_column,attributeID+"") +","+coltime+" from "+datatable+" where "+resid_column+"="+resourceID+" order by "+coltime+" desc";
						}
													
						// pollsAllowed is passed to DBQueryUtil.getTopNValues, and the loop below
						// treats the rows as the newest samples in descending time order.
						query = DBQueryUtil.getTopNValues(query,pollsAllowed);
						AMLog.info("Query to Get threshold Values: "+query);
						rs = pool.executeQueryStmt(query);
						
						// The row whose collection time equals dcTime is the current sample. It is
						// already counted as the first breach, so it is not added again.
						while(rs.next()){
							long collectTime = rs.getLong(2);
							if(dcTime == collectTime){
								isLatestData = true;
							}else{
								valueList.add(rs.getString(1));
							}
						}
    				}catch(Exception ex){
    					ex.printStackTrace();
    				}finally{
    					if(rs != null){
    						pool.closeResultSet(rs);
    					}
    				}
    				
    				// If the current sample was not among the rows, the oldest row is dropped, so
    				// both cases check at most pollsAllowed-1 earlier values. An empty list then
    				// gives -1 and the loop does nothing.
    				int size = valueList.size();
    				if(!isLatestData){
    					size--;
    				}
    				for(int i = 0; i < size;i++){
    					String value = (String)valueList.get(i);
    					// Blank or null history values count neither as a match nor as a miss.
    					if(value == null || "".equals(value.trim())){
    						continue;
    					}else{
    						boolean thresholdMatched = false;
    						if( (attributeType == 0) || (attributeType == 8 )|| (attributeType == 6)){
    							// Values are parsed as long, falling back to double and
    							// truncating, so "12.7" is compared as 12.
    							Long longValue   = 1L;
    							try{
    								longValue = Long.valueOf(thresholdValue);
    							}catch (NumberFormatException num){
    								longValue = (long)Double.parseDouble(thresholdValue);
    							}

    							Long valueForValidation = 1l;
    							try{
    								valueForValidation = Long.valueOf(value);
    							}catch (NumberFormatException num){
    								valueForValidation = (long)Double.parseDouble(value);
    							}

    							if(AMAdaptiveThresholdApplier.isAdaptiveProfile(thresholdID)){
        					
    								// For custom profiles, value is reused to hold the stored
    								// expression of the severity being confirmed, because
    								// valueForValidation already holds the parsed number.
    								if(AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(thresholdID)){
    									HashMap adaptiveCustomDetails= AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);    
    									if(1 == latestSeverity){
    										value=(String)adaptiveCustomDetails.get("critical");
    									}else if(4 == latestSeverity){
    										value=(String)adaptiveCustomDetails.get("warning");
    									}else if(5 == latestSeverity){
    										value=(String)adaptiveCustomDetails.get("info");
    									}
    									thresholdMatched = AMAdaptiveThresholdApplier.doesThresholdMatchforCustomAdap(valueForValidation,resourceID,attributeID,value);
    								}else{
    									HashMap<String,Integer> applyThresholdDetails = new HashMap<String,Integer>();
										applyThresholdDetails.put("thresholdID", thresholdID);
										applyThresholdDetails.put("resourceID", resourceID);
										applyThresholdDetails.put("attributeID", attributeID);
    									thresholdMatched = AMAdaptiveThresholdApplier.checkForBaselineThresholdMatches(applyThresholdDetails,valueForValidation,thresholdCondition,longValue);
    								}
    							}else{
    								thresholdMatched = doesThresholdMatch(valueForValidation.longValue(),thresholdCondition,longValue.longValue());
    							}
    							AMLog.info("AMThresholdApplier.updateAndCheckIfPolls: valueForValidation::::"+valueForValidation+"  thresholdCondition::::"+thresholdCondition+"   longValue::::"+longValue+"  thresholdMatched::::"+thresholdMatched);
    						}else if(attributeType ==3)
    						{
    							// Type 3 history values are rechecked against the same
    							// comma-separated patterns through checkForMatch.
    							HashMap matchHash=checkForMatch(value, thresholdCondition, thresholdValue);
    							thresholdMatched = ((Boolean)matchHash.get("isMatched")).booleanValue();
    						}else if(attributeType ==7)
    						{
    							thresholdMatched =  doesThresholdMatch(new Double(value).doubleValue(), thresholdCondition,new Double(thresholdValue).doubleValue());
    						}

    						if(thresholdMatched){
    							thresholdBreached++;
    						}

    						// Returns as soon as the count reaches the minimum. Running out of
    						// history falls through to false.
    						if(thresholdBreached == minPollsAllowed){
    							return true;
    						}
    					}
    				}		
        		}
        		else
        		{
        			// Consecutive mode keeps one row per entity, holding the severity being
        			// counted and how many polls in a row matched it.
        			ResultSet pollsSet = pool.executeQueryStmt("select SEVERITY,POLLSCOMPLETED from AM_CONSECUTIVE_POLLSDATA where RESOURCEID="+resourceID+" AND ATTRIBUTEID="+attributeID);

        			if(pollsSet.next())
        			{
        				int severityInDB = pollsSet.getInt("SEVERITY");
        				int pollsCompleted = pollsSet.getInt("POLLSCOMPLETED");
        				pool.closeStatement(pollsSet);
        				if(severityInDB == latestSeverity)
        				{
        					// A count already at or above the limit confirms each further poll
        					// while the severity holds.
        					if(pollsCompleted >= pollsAllowed)
        					{
        						return true;
        					}
        					else
        					{
        						int currentPollNumber = pollsCompleted+1;
        						String qq = "update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED="+currentPollNumber+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID;
        						// The incremented count is stored before returning, so the next
        						// poll sees the updated value.
        						if(currentPollNumber == pollsAllowed)
        						{
        							pool.executeUpdateStmt( qq );
        							return true;				
        						}
        						pool.executeUpdateStmt( qq );
        					}
        				}
        				else
        				{
        					// A different severity restarts the count at 1 for the new severity
        					// and does not confirm, so with 3 allowed a switch needs two more
        					// matching polls.
        					pool.executeUpdateStmt("update AM_CONSECUTIVE_POLLSDATA set POLLSCOMPLETED=1,SEVERITY="+latestSeverity+" where RESOURCEID="+resourceID+" and ATTRIBUTEID="+attributeID);
        				}
        			}
        			else
        			{
        				pool.closeStatement( pollsSet );
        				// The first match inserts a count of 1. With 3 allowed, successive polls
        				// return false, false, then true, and true again while the severity holds.
        				pool.executeUpdateStmt("insert into AM_CONSECUTIVE_POLLSDATA (RESOURCEID,ATTRIBUTEID,SEVERITY,POLLSCOMPLETED) values("+resourceID+","+attributeID+","+latestSeverity+",1)");
        			}
        		}
    		}
    		return false;
    	}
    }

	/**
	 * Builds the history query for generic attributes as VALUE and COLLECTIONTIME, newest first,
	 * matching the column order the caller reads. The default columnar table is filtered by ROWID
	 * equal to the resource ID. For the two listed resource types, an attribute without a column
	 * mapping uses the numeric table for TYPE 0 or the string table for TYPE 1. A lookup failure
	 * keeps the columnar table.
	 */
	private String getQueryForCAMAttributes(int resourceID, int attributeID, String resourcetype){
		StringBuilder query = new StringBuilder();
		try{
			String dataTable = "AM_CAM_COLUMNAR_DATA";
			if(resourcetype.equals("JMX1.2-MX4J-RMI") || resourcetype.equals("SNMP")){
				String attrDetailsQuery="select TYPE ,AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID from AM_CAM_DC_ATTRIBUTES left outer join AM_CAM_TABLE_COLUMN_MAPPER on AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID =AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID="+attributeID;
				ResultSet rs1 = null;
				try{
					rs1 = pool.executeQueryStmt(attrDetailsQuery);
					if(rs1.next()){
						
						if(rs1.getString("COLUMNATTRIBUTEID") == null){

							int attribType =rs1.getInt("TYPE");
							if (attribType == 0){
								dataTable = "AM_CAM_NUMERIC_DATA";
							}else if (attribType == 1){
								dataTable = "AM_CAM_STRING_DATA";
							}
						}

					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					pool.closeResultSet(rs1);
				}
			}

			query = query.append("select VALUE,COLLECTIONTIME from ").append(dataTable).append(" where ATTRIBUTEID=").append(attributeID);
			// Only the columnar table is keyed per row by resource ID; the numeric and string
			// tables are filtered by attribute alone.
			if("AM_CAM_COLUMNAR_DATA".equals(dataTable)){
				query = query.append(" and ROWID=").append(resourceID);
			}
			query = query.append(" order by COLLECTIONTIME desc ");

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return query.toString();
	}

	/**
	 * Finds the host behind a service resource through InetService and pings it. Returns 5 when
	 * the ping result property parses as true, 1 when it does not, and -1 when no row exists or an
	 * exception occurs.
	 */
	private int isSystemUp(int resourceIDOfService) {
        int toReturn=-1;
        try
        {
            ResultSet ifResult = pool.executeQueryStmt("select InetService.TARGETNAME from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCEID="+resourceIDOfService+" and AM_ManagedObject.RESOURCENAME=InetService.NAME");
            if (ifResult.next()) {
                String hostToPing = ifResult.getString(1);
                AppManagerPing pinger = new AppManagerPing();
                Properties result = pinger.ping(hostToPing, PingTestConstants.PING_RETRIES);
                boolean up = new Boolean(result.getProperty("result")).booleanValue();
                if(up){
                    toReturn=5;       
                }else{
                    toReturn=1;
                }
                
            }
            pool.closeStatement(ifResult);
        }catch(Exception e){
            e.printStackTrace();
        }
        return toReturn;
    }

	/**
	 * Splits thresholdValue on commas and returns isMatched true when any piece satisfies
	 * doesPatternMatch, plus matchedString with each matching piece preceded by a comma. Quoted
	 * pieces keep their commas. For "a,b",c the tokens "a and b" are joined into "a,b", then c is
	 * tested alone, giving ",a,b,c" when both match.
	 */
	public HashMap checkForMatch(String valueForValidation, String condition , String thresholdValue)
	{
		StringTokenizer st = new StringTokenizer(thresholdValue,",");
		boolean matched =false;
		String matchedString = "";
		String tokenValueWithComma = "";
		String tokenValue;
		HashMap result = new HashMap();
		int i=0;
		while(st.hasMoreTokens())
		{
			tokenValue = st.nextToken();
			// A token containing a quote opens or closes a quoted piece. The counter reaching 2
			// marks the closing token, and until then the loop keeps collecting.
			if(tokenValue.indexOf("\"") != -1)
			{
				tokenValueWithComma += tokenValue + ",";
				i++;
				if(i!=2)
					continue;
			}
			i=0;
			if(!tokenValueWithComma.trim().equals(""))
			{
				// Strips the leading quote and the trailing quote-comma. For the six-character
				// text "a,b", with its appended comma, substring(1, 4) yields a,b.
				tokenValue =tokenValueWithComma.substring(1,tokenValueWithComma.length()-2);
			}
			if(doesPatternMatch(valueForValidation, condition , tokenValue))
			{
				matchedString+=","+tokenValue;
				matched = true;
			}	
			tokenValueWithComma ="";
		}
		result.put("isMatched",matched);
		result.put("matchedString",matchedString);
		return result;
	}

	/**
	 * Keeps the raw value in the event text by passing appendOutput true.
	 */
	public int applyPatternMatcher( int resourceID,int attributeID, String valueForValidation,long dataCollectionTime, String textToAppend  )
	{
		return applyPatternMatcher( resourceID, attributeID, valueForValidation, dataCollectionTime, textToAppend, true );
	}

	/**
	 * Evaluates a string or float value against levels stored in the database rather than the
	 * cache. Types 3 and 5 match comma-separated patterns, and type 7 compares numbers. Unlike the
	 * numeric path, an event is raised both on a severity change and when the message text differs
	 * from the last event. Returns 1, 4 or 5, or -1 when no configuration row exists or an
	 * exception is caught.
	 */
	public int applyPatternMatcher( int resourceID,int attributeID, String valueForValidation,long dataCollectionTime, String textToAppend, boolean appendOutput	)
	{
		int valToReturn = -1;
		ResultSet consResult=null;
		try
		{
			// Type defaults to 3 when the join finds no row. In that case the display name, type
			// and units stay empty.
			int constant  = 3;
			String attributeString = "";
			String unitsString = " ";
			String matchedThresholdDetails = ""; 
			String sourceString = "";
			String resourceType ="";

			consResult = pool.executeQueryStmt("select AM_ManagedObject.DISPLAYNAME RESOURCEDISP,AM_ManagedObject.TYPE RESTYPE,AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE  ATTRIBTYPE  from  AM_ManagedObject,AM_ATTRIBUTES  where AM_ManagedObject.RESOURCEID="+resourceID+" and AM_ATTRIBUTES.ATTRIBUTEID="+attributeID+" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
			if(consResult.next())
			{
				constant = consResult.getInt("ATTRIBTYPE");
				attributeString = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
			    String unit=consResult.getString("unit");
			    if(unit!=null)
			        unitsString =" "+unit;
				sourceString =  consResult.getString("RESOURCEDISP");
				resourceType = consResult.getString("RESTYPE");
			}

			String message = "";
			String criticalCondition = null;
			String criticalThreshold = "";
			String warningCondition = null;
			String warningThreshold = "";
			String clearCondition = null;
			String clearThreshold = "";
			String clearmessage = null;
			String warningmessage = null;
			String criticalmessage = null;

			int criticalRetriesVal   = FaultUtil.getConsecutivePollsAllowedForSeverity(1);
			int warningRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity(4);
			int clearRetriesVal      = FaultUtil.getConsecutivePollsAllowedForSeverity(5);

			int min_criticalRetriesVal   = FaultUtil.getConsecutivePollsAllowedForSeverity("min_1");
			int min_warningRetriesVal    = FaultUtil.getConsecutivePollsAllowedForSeverity("min_4");
			int min_clearRetriesVal      = FaultUtil.getConsecutivePollsAllowedForSeverity("min_5");

			if(constant == 3 || constant == 7 || constant == 5)
			{
				// Type 7 reads float settings, while types 3 and 5 share the pattern table.
				String tableName= constant == 7 ? "AM_FLOAT_THRESHOLDCONFIG" : "AM_PATTERNMATCHERCONFIG";
				// The SQL CASE expressions replace -1 stored poll counts with the global counts
				// computed above, so the Java side reads final counts from columns 10 to 15.
				String patternMatcherQuery = "select CRITICALTHRESHOLDCONDITION,"+tableName+".CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,"+tableName+".WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+tableName+".INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,case when CRITICAL_POLLSTOTRY <>-1 then CRITICAL_POLLSTOTRY else " + criticalRetriesVal + " end,case when  WARNING_POLLSTOTRY <>-1 then WARNING_POLLSTOTRY else "+warningRetriesVal+" end, case when CLEAR_POLLSTOTRY <>-1 then CLEAR_POLLSTOTRY else "+clearRetriesVal+" end,CASE WHEN MIN_CRITICAL_POLLSTOTRY = NULL then " + min_criticalRetriesVal + " when MIN_CRITICAL_POLLSTOTRY != -1 THEN MIN_CRITICAL_POLLSTOTRY ELSE " + min_criticalRetriesVal + " END,CASE WHEN MIN_WARNING_POLLSTOTRY = NULL then " + min_warningRetriesVal + " when MIN_WARNING_POLLSTOTRY != -1 THEN MIN_WARNING_POLLSTOTRY ELSE " + min_warningRetriesVal + " END,CASE WHEN MIN_CLEAR_POLLSTOTRY = NULL then " + min_clearRetriesVal + " when MIN_CLEAR_POLLSTOTRY != -1 THEN MIN_CLEAR_POLLSTOTRY ELSE " + min_clearRetriesVal + " END  from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER,"+tableName+" where AM_THRESHOLDCONFIG.ID="+tableName+".ID and "+tableName+".ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceID+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE="+attributeID;

				if(constant == 7){
					int numberOfDecimalPoints = 2;
					try{
						// Rounds float thresholds to match the value's precision. "12.345" has
						// length 6 with the point at index 2, giving 4 places. A null value raises
						// an exception that is caught, keeping 2.
						numberOfDecimalPoints = valueForValidation.length() - valueForValidation.indexOf(".");
						if(numberOfDecimalPoints < 1){
							numberOfDecimalPoints = 1;
						}
					}catch(Exception e){
						e.printStackTrace();
					}

					// PostgreSQL's two-argument ROUND takes numeric, hence the cast to decimal on
					// that database.
					if(DBQueryUtil.isPgsql()) {
						patternMatcherQuery = "select CRITICALTHRESHOLDCONDITION, Round(Cast(" + tableName + ".CRITICALTHRESHOLDVALUE as decimal),"+numberOfDecimalPoints+"),CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,Round(Cast(" + tableName + ".WARNINGTHRESHOLDVALUE as decimal),"+numberOfDecimalPoints+"),WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,Round(Cast(" + tableName + ".INFOTHRESHOLDVALUE as decimal),"+numberOfDecimalPoints+"),INFOTHRESHOLDMESSAGE,case when CRITICAL_POLLSTOTRY <>-1 then CRITICAL_POLLSTOTRY else "+criticalRetriesVal+" end,case when  WARNING_POLLSTOTRY <>-1 then WARNING_POLLSTOTRY else "+warningRetriesVal+" end, case when CLEAR_POLLSTOTRY <>-1 then CLEAR_POLLSTOTRY else "+clearRetriesVal+" end,CASE WHEN MIN_CRITICAL_POLLSTOTRY = NULL then " + min_criticalRetriesVal + " when MIN_CRITICAL_POLLSTOTRY != -1 THEN MIN_CRITICAL_POLLSTOTRY ELSE " + min_criticalRetriesVal + " END,CASE WHEN MIN_WARNING_POLLSTOTRY = NULL then " + min_warningRetriesVal + " when MIN_WARNING_POLLSTOTRY != -1 THEN MIN_WARNING_POLLSTOTRY ELSE " + min_warningRetriesVal + " END,CASE WHEN MIN_CLEAR_POLLSTOTRY = NULL then " + min_clearRetriesVal + " when MIN_CLEAR_POLLSTOTRY != -1 THEN MIN_CLEAR_POLLSTOTRY ELSE " + min_clearRetriesVal + " END  from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER," + tableName + " where AM_THRESHOLDCONFIG.ID=" + tableName + ".ID and " + tableName + ".ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID=" + resourceID + " and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE=" + attributeID;
					}else {
						patternMatcherQuery = "select CRITICALTHRESHOLDCONDITION, Round(" + tableName + ".CRITICALTHRESHOLDVALUE,"+numberOfDecimalPoints+"),CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,Round(" + tableName + ".WARNINGTHRESHOLDVALUE,"+numberOfDecimalPoints+"),WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,Round(" + tableName + ".INFOTHRESHOLDVALUE,"+numberOfDecimalPoints+"),INFOTHRESHOLDMESSAGE,case when CRITICAL_POLLSTOTRY <>-1 then CRITICAL_POLLSTOTRY else "+criticalRetriesVal+" end,case when  WARNING_POLLSTOTRY <>-1 then WARNING_POLLSTOTRY else "+warningRetriesVal+" end, case when CLEAR_POLLSTOTRY <>-1 then CLEAR_POLLSTOTRY else "+clearRetriesVal+" end,CASE WHEN MIN_CRITICAL_POLLSTOTRY = NULL then " + min_criticalRetriesVal + " when MIN_CRITICAL_POLLSTOTRY != -1 THEN MIN_CRITICAL_POLLSTOTRY ELSE " + min_criticalRetriesVal + " END,CASE WHEN MIN_WARNING_POLLSTOTRY = NULL then " + min_warningRetriesVal + " when MIN_WARNING_POLLSTOTRY != -1 THEN MIN_WARNING_POLLSTOTRY ELSE " + min_warningRetriesVal + " END,CASE WHEN MIN_CLEAR_POLLSTOTRY = NULL then " + min_clearRetriesVal + " when MIN_CLEAR_POLLSTOTRY != -1 THEN MIN_CLEAR_POLLSTOTRY ELSE " + min_clearRetriesVal + " END  from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER,"+tableName+" where AM_THRESHOLDCONFIG.ID="+tableName+".ID and "+tableName+".ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+resourceID+" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE="+attributeID;
					}

				}

				ResultSet result = pool.executeQueryStmt(patternMatcherQuery);
				// No configuration row leaves criticalCondition null, which ends in -1 below.
				if(result.next())
				{
					message = "";
					criticalCondition = result.getString(1);
					criticalThreshold = result.getString(2);
					criticalmessage = result.getString(3);
					warningCondition = result.getString(4);
					warningThreshold = result.getString(5);
					warningmessage = result.getString(6);
					clearCondition   = result.getString(7);
					clearThreshold   = result.getString(8);
					clearmessage   = result.getString(9);
					criticalRetriesVal = result.getInt(10);
					warningRetriesVal  = result.getInt(11);
					clearRetriesVal    = result.getInt(12);
					min_criticalRetriesVal = result.getInt(13);
					min_warningRetriesVal  = result.getInt(14);
					min_clearRetriesVal = result.getInt(15);

					matchedThresholdDetails = FaultUtil.getString("am.fault.threshold.details.text", new Object[] {FaultUtil.eventTextSplitterEnd,FaultUtil.conditionNumericRepHash.get(criticalCondition), ""+criticalThreshold,FaultUtil.conditionNumericRepHash.get(warningCondition), ""+warningThreshold,FaultUtil.conditionNumericRepHash.get(clearCondition), ""+clearThreshold});
				}
				pool.closeStatement( result );
			}
			if(criticalCondition != null)
			{
				StringTokenizer st = new StringTokenizer(criticalThreshold,",");

				boolean criticalMatched =false;
				String matchedCriticalString = "";
				String matchedWarningString = "";
				String tokenValueWithComma = "";
				String matchedClearString = "";
				boolean warningMatched =false;
				boolean clearMatched =false;
				HashMap criticalHash = null;
				HashMap warningHash = null;
				HashMap clearHash = null;
				// Types 3 and 5 test all three levels independently, and the else-if order below
				// lets critical win over warning over clear. Type 7 stops at the first numeric
				// match.
				if(constant == 3 || constant == 5 )
				{
					criticalHash = checkForMatch(valueForValidation, criticalCondition , criticalThreshold);
					warningHash = checkForMatch(valueForValidation, warningCondition , warningThreshold);
					clearHash = checkForMatch(valueForValidation, clearCondition , clearThreshold);
				}
				else if(constant == 7)
				{
					// A value or threshold that is not a number makes new Double throw, which ends
					// in the outer catch with -1.
					if(doesThresholdMatch( new Double(valueForValidation).doubleValue(), criticalCondition, new Double(criticalThreshold).doubleValue() ) )
					{
						criticalHash = new HashMap();
						criticalHash.put("isMatched",true);
						criticalHash.put("matchedString","  ");
					}
					else if(doesThresholdMatch( new Double(valueForValidation).doubleValue(), warningCondition, new Double(warningThreshold).doubleValue() ) )
					{
						warningHash = new HashMap();
						warningHash.put("isMatched",true);
						warningHash.put("matchedString","  ");
					}
					else if(doesThresholdMatch( new Double(valueForValidation).doubleValue(), clearCondition, new Double(clearThreshold).doubleValue() ) )
					{
						clearHash = new HashMap();
						clearHash.put("isMatched",true);
						clearHash.put("matchedString","  ");
					}
				}


				if(criticalHash != null && ((Boolean)criticalHash.get("isMatched")).booleanValue())
				{
					criticalMatched =  ((Boolean)criticalHash.get("isMatched")).booleanValue();
					matchedCriticalString = (String)criticalHash.get("matchedString");
				}
				if(warningHash != null && ((Boolean)warningHash.get("isMatched")).booleanValue())
				{
					warningMatched =  ((Boolean)warningHash.get("isMatched")).booleanValue();
					matchedWarningString = (String)warningHash.get("matchedString");
				}
				if(clearHash != null && ((Boolean)clearHash.get("isMatched")).booleanValue())
				{
					clearMatched =  ((Boolean)clearHash.get("isMatched")).booleanValue();
					matchedClearString = (String)clearHash.get("matchedString");
				}

				// Without output, attribute 3507 gets a generated link appended when critical or
				// warning matched. The raw value is then blanked, so messages show an empty value.
				if( !appendOutput ){
					if( (criticalMatched || warningMatched ) && attributeID == 3507 )
						textToAppend = textToAppend + GenURLForHTML.getURLWebService(valueForValidation,String.valueOf(resourceID));					
					valueForValidation = "";
				}

				if(criticalMatched)
				{

					boolean addEventWhenDiffSeverity = false;
					boolean addEventWhenSameSeverityButDiffRCA = false;
					String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String prevStatusMessage = prevStatusDetails[1];

					// Types 3 and 5 are counted as type 3, and float as 7. thresholdID -1 here and
					// 0 in the other branches are not used for these types, since adaptive checks
					// run only for types 0, 8 and 6.
					if(updateAndCheckIfPollsMatched(resourceID,attributeID,1,criticalRetriesVal,resourceType,min_criticalRetriesVal,criticalCondition,criticalThreshold,constant == 7 ? 7 : 3,dataCollectionTime,-1))
					{

						AMLog.debug("FAULT : Critical severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );

						criticalmessage = FormatUtil.getString(criticalmessage);
						if(!criticalmessage.trim().equals("")){
							criticalmessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[] {criticalmessage});
						}
						// Attribute 3200 leaves the value out of its message.
						if( attributeID == 3200 ){
							message = FaultUtil.getString("am.fault.threshold.critical.message",new Object[] { attributeString, sourceString, FaultUtil.eventTextSplitterString, "", FaultUtil.conditionNumericRepHash.get(criticalCondition), criticalThreshold, unitsString ,matchedThresholdDetails,criticalmessage});
						}else{
							message = FaultUtil.getString("am.fault.threshold.critical.message",new Object[] { attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation, FaultUtil.conditionNumericRepHash.get(criticalCondition), criticalThreshold, unitsString ,matchedThresholdDetails,criticalmessage});
						}
						
						
						// The suffix is joined with a period and space, and this combined text is
						// what gets compared with the last event's message.
						String currentStatusMessage = message+". "+textToAppend;

						if( attributeID != 3200 ){
						    addEventWhenDiffSeverity = ( 1 != previousSeverity);
						    // Comparison ignores case and surrounding spaces. Example: "Log has
						    // ERROR. x" against "log has error. x " counts as unchanged.
						    addEventWhenSameSeverityButDiffRCA = ( prevStatusMessage != null && currentStatusMessage != null && !prevStatusMessage.trim().toLowerCase().equals(currentStatusMessage.trim().toLowerCase()) );
						}

						// Attribute 3200 raises an event on every confirmed poll, even at an
						// unchanged severity and text.
						if(  attributeID == 3200 || addEventWhenDiffSeverity || addEventWhenSameSeverityButDiffRCA )
						{
							AMLog.debug("FAULT : Critical severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );
							addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"1",currentStatusMessage);
							valToReturn = 1;
						}
					}

					// Also entered when the polls have not yet confirmed, because both flags then
					// stay false. Critical is reported and configured actions may repeat with the
					// previous message.
					if( attributeID != 3200 && !addEventWhenDiffSeverity && !addEventWhenSameSeverityButDiffRCA )
					{
						valToReturn = 1;
						if( constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES  || constant == 7 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES  )
						{
							try{
								AMActionExecuter.executeAction(resourceID,attributeID,1,prevStatusMessage);
							}catch(Exception ee)
							{
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				}
				else if(warningMatched)
				{
				    boolean addEventWhenDiffSeverity = false;
					boolean addEventWhenSameSeverityButDiffRCA = false;
					String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String prevStatusMessage = prevStatusDetails[1];

					if(updateAndCheckIfPollsMatched(resourceID,attributeID,4,warningRetriesVal,resourceType,min_warningRetriesVal,warningCondition,warningThreshold,constant == 7 ? 7 : 3,dataCollectionTime,0))
					{
						AMLog.debug("FAULT : Warning severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );

						warningmessage = FormatUtil.getString(warningmessage);
						if(!warningmessage.trim().equals("")){
							warningmessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[] {warningmessage});
						}

						if( attributeID == 3200 ){
							message = FaultUtil.getString("am.fault.threshold.warning.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, "", FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold, unitsString,matchedThresholdDetails,warningmessage });
						}else{
							message = FaultUtil.getString("am.fault.threshold.warning.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString, valueForValidation, FaultUtil.conditionNumericRepHash.get(warningCondition), warningThreshold, unitsString,matchedThresholdDetails,warningmessage });
						}

						String currentStatusMessage = message+". "+textToAppend;
						if( attributeID != 3200 ){
							addEventWhenDiffSeverity = ( 4 != previousSeverity );
							addEventWhenSameSeverityButDiffRCA = ( prevStatusMessage != null && currentStatusMessage != null && !prevStatusMessage.trim().toLowerCase().equals(currentStatusMessage.trim().toLowerCase()) );
						}


						if(  attributeID == 3200 || addEventWhenDiffSeverity || addEventWhenSameSeverityButDiffRCA  )
						{
							AMLog.debug("FAULT : Warning severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );
							addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"4",currentStatusMessage);
							valToReturn = 4;
						}
					}
					if( attributeID != 3200 && !addEventWhenDiffSeverity && !addEventWhenSameSeverityButDiffRCA )
					{
						valToReturn = 4;
						// Repeated warning actions apply to type 3 only, while the critical branch
						// also covers type 7.
						if( constant == 3 && FaultUtil.REPEAT_ACTIONS_FOR_ATTRIBUTES  )
						{
							try{
								AMActionExecuter.executeAction(resourceID,attributeID,4,prevStatusMessage);
							}catch(Exception ee)
							{
								AMLog.debug("FAULT : Exception when executing repetitive actions");
								ee.printStackTrace();
							}
						}
					}
				}
				else if(clearMatched)
				{
				    boolean addEventWhenDiffSeverity = false;
					boolean addEventWhenSameSeverityButDiffRCA = false;
					String [] prevStatusDetails = getPreviousSeverityAndMessage(resourceID , attributeID );
					int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                    String prevStatusMessage = prevStatusDetails[1];

					if(updateAndCheckIfPollsMatched(resourceID,attributeID,5,clearRetriesVal,resourceType,min_clearRetriesVal,clearCondition,clearThreshold,constant == 7 ? 7 : 3,dataCollectionTime,0))
					{
						AMLog.debug("Fault : Clear severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );

						clearmessage = FormatUtil.getString(clearmessage);
						if(!clearmessage.trim().equals("")){
							clearmessage = FaultUtil.getString("am.fault.threshold.usermessage",new Object[] {clearmessage});
						}

						if( attributeID == 3200 ){
							message = FaultUtil.getString("am.fault.threshold.clear.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString , "", FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold, unitsString,matchedThresholdDetails,clearmessage });
						}else{
							message = FaultUtil.getString("am.fault.threshold.clear.message",new Object[] {attributeString, sourceString, FaultUtil.eventTextSplitterString , valueForValidation, FaultUtil.conditionNumericRepHash.get(clearCondition), clearThreshold, unitsString,matchedThresholdDetails,clearmessage });
						}

						String currentStatusMessage = message+". "+textToAppend;
						if( attributeID != 3200 ){
							addEventWhenDiffSeverity = ( 5 != previousSeverity );
							addEventWhenSameSeverityButDiffRCA = ( prevStatusMessage != null && currentStatusMessage != null && !prevStatusMessage.trim().toLowerCase().equals(currentStatusMessage.trim().toLowerCase()) );
						}
						if(  attributeID == 3200 || addEventWhenDiffSeverity || addEventWhenSameSeverityButDiffRCA )
						{
							AMLog.debug("Fault : Clear severity matched for "+sourceString+" --> "+attributeString+"("+resourceID+"_"+attributeID+")" );
							addEvent(resourceID+"",attributeID+"",resourceType,constant,String.valueOf(dataCollectionTime),"5",currentStatusMessage);
							valToReturn = 5;
						}
					}
					// Unlike critical and warning, an unconfirmed clear reports 5 only when the
					// last event was already clear.
					if(5 == previousSeverity)
					{
						valToReturn = 5;
					}
				}
			}
			else
			{
				valToReturn = -1;
			}

		}
		catch(Exception e)
		{
			AMLog.fatal("FAULT : Exception in Threshold Applier -->  ",e );
			e.printStackTrace();
		}
		finally{
			if(consResult != null){
			pool.closeStatement(consResult);
			}
		}
		return valToReturn;
	}

	/**
	 * Compares the untrimmed value with the trimmed pattern, case-sensitively. CT is contains, DC
	 * does not contain, QL equals, NQ not equal, SW starts with and EW ends with. Any other
	 * condition returns false. Example: value "disk full", CT " full " matches, while QL "Disk
	 * full" does not.
	 */
	public boolean doesPatternMatch(String valueForValidation, String condition , String patternToCheck){
		boolean toReturn=false;
		if(condition.equals("CT")){
			if(valueForValidation.indexOf(patternToCheck.trim()) != -1 ){
				toReturn =   true;
			}
		}else if(condition.equals("DC")){
			if(valueForValidation.indexOf(patternToCheck.trim()) == -1 ){
				toReturn =   true;
			}
		}
		else if(condition.equals("QL")){
			if(valueForValidation.equals(patternToCheck.trim()))
			{
				toReturn =  true;
			}
		}else if(condition.equals("NQ")){
			if(!valueForValidation.equals(patternToCheck.trim()))
			{
				toReturn =  true;
			}
		}else if(condition.equals("SW")){
			if(valueForValidation.startsWith(patternToCheck.trim()))
			{
				toReturn =  true;
			}
		}else if(condition.equals("EW")){
			if(valueForValidation.endsWith(patternToCheck.trim()))
			{
				toReturn =  true;
			}
		}
		return toReturn;
	}


	/**
	 * Returns the same pair as getPreviousSeverityAndMessage: severity text at index 0 and message
	 * at index 1.
	 */
	public String[] getStatusForFileMonitor(int resourceID,int attributeID)
	{
		String [] status = getPreviousSeverityAndMessage(resourceID , attributeID );
		return status;
	}
	/**
	 * Reads the latest event for resourceID_attributeID. Without one it returns "-1" and an empty
	 * message, which callers parse as severity -1 and treat as a change from any real severity.
	 */
	public String [] getPreviousSeverityAndMessage(int resourceID , int attributeID )
	{
		String [] forReturn = {"-1",""};
		HashMap<String,String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+attributeID);
		if((latestEvent != null) && (!latestEvent.isEmpty()))
		{
			forReturn[0] = latestEvent.get("SEVERITY");
			forReturn[1] = latestEvent.get("MESSAGE");
		}

		return forReturn;
	}

	/**
	 * Runs one evaluation from the command line with three integers: resource ID, attribute ID and
	 * value. It uses a separate MySQL pool and the current time as the collection time, then
	 * prints the returned severity and the elapsed milliseconds.
	 */
	public static void main( String [] args ) throws Exception {
    	if( args.length != 3 ){
    	    System.out.println("Usage : java <classname> <resourceID> <attributeID>");
    	    System.exit(0);
        }
        int resourceID = Integer.parseInt( args[0] );
        int attributeID = Integer.parseInt( args[1] );
        int value = Integer.parseInt( args[2] );

		
		AMConnectionPool pool = AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13306/AMDB","root","","org.gjt.mm.mysql.Driver");
		long start = System.currentTimeMillis();
		AMThresholdApplier thresholdapplier = new AMThresholdApplier(pool);
		System.out.println(" Return value..."+ thresholdapplier.applyThreshold( resourceID, attributeID, value, System.currentTimeMillis()  ));
        long end = System.currentTimeMillis();
        System.out.println(" Time to apply Threshold "+(end-start));
	}
}
