package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventLogUtil {

	private int ruleDetailSize=23;
	
	
	
	public boolean isClusterRule(ArrayList matchedRuleDetails) {
		int size = matchedRuleDetails.size();
		boolean isClusterRule= false;
		// Index 23 holds the optional extra Properties; lists of 23 items or fewer have none, and
		// a missing flag reads as false.
		if(size > ruleDetailSize){
			Properties additionalProps = (Properties)matchedRuleDetails.get(ruleDetailSize);
			isClusterRule = Boolean.valueOf(additionalProps.getProperty("isClusterRule"));
		}
		return isClusterRule;
	}
	public int getClusterResourceId(ArrayList eachruleDetail) {
		int size = eachruleDetail.size();
		int clusterResId = -1;
		try{
			// Stays -1 when the extra Properties, or a parsable clusterResourceId in them, is
			// absent.
			if(size > ruleDetailSize){
				Properties additionalProps = (Properties)eachruleDetail.get(ruleDetailSize);
				clusterResId = Integer.parseInt(additionalProps.getProperty("clusterResourceId"));
			}
		}catch(Exception e){
		}
		return clusterResId;
	}
	public void addEventToBatch(String []eventdetail, int resourceid, String ruleid ,long collectiontime, int clusterResId,PreparedStatement ps){
		try{
			long timeinLong =  0; 
			// Index 6 is the host-side generation time; it is stored as epoch millis rather than
			// bound as text.
			String hosteventgeneratedtime=eventdetail[6];
			timeinLong = getHostEventGeneratedTimeInLong(hosteventgeneratedtime);
			// The ps values follow the column order of the caller's INSERT. A parse failure skips
			// addBatch, so that event is logged and left out of the batch.
			if(ps != null)
			{
				ps.setInt(1,resourceid);
				ps.setInt(2,Integer.parseInt(ruleid));
				ps.setString(3,eventdetail[1]);
				ps.setString(4, eventdetail[2]);
				ps.setString(5, eventdetail[3]);
				ps.setString(6, eventdetail[4]);
				ps.setInt(7, Integer.parseInt(eventdetail[5]));
				ps.setString(8, eventdetail[7]);
				ps.setString(9, eventdetail[0]);
				ps.setLong(10, collectiontime);
				ps.setLong(11, timeinLong);
				ps.setInt(12, clusterResId);
				ps.addBatch();
			}
		}catch(Exception ex){
			AMLog.info("EventlogUtil : Exception while adding event to SQL batch",ex);
		}
	}
	public long getHostEventGeneratedTimeInLong(String eventGenTime){
		long timeinLong=0;
		String hosteventgeneratedtime = eventGenTime;
		try{
			SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);  
			// On an unparsable or null string, parse returns null and getTime throws, so the
			// current time is used instead.
			Date tempTime = (Date)formatter.parse(hosteventgeneratedtime, pos);
			timeinLong = tempTime.getTime();
		}
		catch(Exception ex){
			AMLog.audit("hosteventgeneratedtime error while parsing"+hosteventgeneratedtime);
			timeinLong=System.currentTimeMillis();
		}
		return timeinLong;
	}
	public void applyThresholdForEventLogs(Hashtable<String,StringBuffer> rcaMessages,Hashtable<String,Integer> rulecount,int resourceid,ArrayList matchedruleprops, long dcStarttime){
		ResultSet rs = null;
		try{
			// Element 0 maps log file name to its rule lists; element 1 maps rule id to the event
			// count that triggers it.
			HashMap<String,ArrayList> mappedRules =(HashMap) matchedruleprops.get(0);
			HashMap<String,Integer> configuredrulecounts =(HashMap) matchedruleprops.get(1);
			Set<String> logfiletpyes=mappedRules.keySet();
			Iterator<String> logfileitr=logfiletpyes.iterator();
			while(logfileitr.hasNext()){
				String logfilename=logfileitr.next();
				ArrayList logrules=mappedRules.get(logfilename);
				if((logrules!=null) && (logrules.size()>0)){
					for(int i=0;i<logrules.size();i++){

						ArrayList eventlogdetials= (ArrayList)logrules.get(i);
						String ruleid=(String)eventlogdetials.get(7);
						String rulename= (String)eventlogdetials.get(8);

						String resourcetype=DBUtil.getResourceType(String.valueOf(resourceid));

						rs = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING"+//NO I18N 
								"  where AM_ATTRIBUTES.RESOURCETYPE='"+resourcetype+"' and AM_EVENTLOGATTRIBUTEMAPPING.ruleid="+ruleid+//No I18N
								" and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID");//No I18N


						if(rs.next()){
							int attributeid=rs.getInt("ATTRIBUTEID");//No I18N
							int rulestatus=Integer.parseInt((String)eventlogdetials.get(9));
							AMThresholdApplier app=new AMThresholdApplier();
							// The rule fires once its matched count reaches the configured count.
							// The rule status at index 9 is then applied, but only after the
							// polls-to-try count for that status is reached.
							if(rulecount.containsKey(ruleid) && (((Integer)rulecount.get(ruleid)).intValue()>=configuredrulecounts.get(ruleid).intValue()) ){// action has to be done because of event is found
								if(rcaMessages.get(ruleid)==null){
									AMLog.debug("EventLog :logRule id matched but the RCAMessages is null"+ruleid);//No I18N
								}else{
									String rcaMessage= rcaMessages.get(ruleid).toString();
									String resourceidEventLogRule=resourceid+"_"+ruleid;//No I18N

									rcaMessage=FormatUtil.getString("am.eventlog.rca.matched.txt.msg",new String[]{rulename}) +" "+GenURLForHTML.genURLforEventLog(new StringBuilder(rcaMessage),resourceidEventLogRule,"EventLogs",resourceidEventLogRule+"_","eventlog");//no I18N
									int currentStatus=Integer.parseInt((String)eventlogdetials.get(9));

									int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials,currentStatus);
									boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, rulestatus, pollsAllowed,resourcetype,dcStarttime);
									if(applythrshold){

										app.applyThreshold(resourceid, attributeid, rulestatus,dcStarttime, rcaMessage);
									}
								}
							}else{ // no event generated 
								//Clear alarm needs to apply only if loganywhere is selected
								if(!"1".equals((String)eventlogdetials.get(14))){
									String RuleDetails=FormatUtil.getString("am.eventlog.rca.ruledetails.txt", new String[]{
											FormatUtil.getString(logfilename),FormatUtil.getString(logfilename),(String)eventlogdetials.get(1),
											(String)eventlogdetials.get(2),(String)eventlogdetials.get(3),(String)eventlogdetials.get(4),(String)eventlogdetials.get(6)
									});

									int pollsAllowed=getPollsRetryConfigured(attributeid,eventlogdetials,5);
									boolean applythrshold=app.updateAndCheckIfPollsMatched(resourceid, attributeid, 5, pollsAllowed,resourcetype,dcStarttime);
									// A -1 in the rule fields stands for an unrestricted field and
									// is shown as the "any" text.
									RuleDetails=RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
									if(applythrshold){
										app.applyThreshold(resourceid, attributeid, 5L,dcStarttime, FormatUtil.getString("am.eventlog.rca.noevent.txt",new String[]{FormatUtil.getString(rulename),RuleDetails}));//NO I18N	           	      
									}
								}
							}

						}else{
							AMLog.debug("EventLog :EventID for the matched event is missing for resourcetype  "+resourcetype+ " and ruleid  "+ruleid +"   resourceid    "+resourceid);//NO I18N 
						}
						// The result set is reopened for every rule; this closes each one, and the
						// finally block closes the last.
						rs.close();
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();


		}finally{

			AMConnectionPool.closeStatement(rs);


		}
	}


	public int getPollsRetryConfigured(int attributeID,ArrayList ruledetails,int currentStatus){
          int retries=1;
          try{
          //get threshold ID from rulelist
          String thresholdid=(String)ruledetails.get(12);
          // A threshold id of -1 or less means no profile, so one poll is used.
          if(Integer.parseInt(thresholdid)>-1)
          {

        	  HashMap<String,String> thresholdInfo=AMCacheHandler.getThresholdProfile(thresholdid);
        	  
        	  if(thresholdInfo!=null){
        		  // Status 1 reads the critical count, 4 the warning count and 5 the clear count;
        		  // any other status, or a missing key, keeps the default of 1.
        		  if((currentStatus==1) && (thresholdInfo.get("CRITICAL_POLLSTOTRY")!=null )){
        			  retries=Integer.parseInt(thresholdInfo.get("CRITICAL_POLLSTOTRY"));
        			  
        		  }else if((currentStatus==5) && (thresholdInfo.get("CLEAR_POLLSTOTRY")!=null) ){
        			  retries=Integer.parseInt(thresholdInfo.get("CLEAR_POLLSTOTRY"));
        		  }else if((currentStatus==4) && (thresholdInfo.get("WARNING_POLLSTOTRY")!=null) ){
        			  retries=Integer.parseInt(thresholdInfo.get("WARNING_POLLSTOTRY"));
        		  }
        	  }else{
        		  AMLog.debug("EventLog:Threshold profile for EventLog is not cached properly:");
        	  }
          }
              }catch(Exception e){
            	  e.printStackTrace();
              }
                                   
          return retries;
          
	}
	private static void getLogRulestoAlert(int resourceid,ArrayList logFiles,HashMap<String,ArrayList> mappedRules,HashMap checkForEvents) {
		try{
			for(int i =0;i<logFiles.size();i++){
				String fileName =(String)logFiles.get(i);
				ArrayList rules = mappedRules.get(fileName);
				for(int j=0;j<rules.size();j++){
					ArrayList eachruleDetail = (ArrayList)rules.get(j);
					String ruleid = (String)eachruleDetail.get(7);
					String matchRules =String.valueOf(eachruleDetail.get(16));
					// Only rules with flag 0 at index 16 are checked against the time window in
					// indexes 17 and 18.
					if("0".equals(matchRules)){
						Time log_StartTime = (Time) eachruleDetail.get(17);
						Time log_EndTime = (Time) eachruleDetail.get(18);
						// These keys are overwritten for every rule, so the map only ever holds
						// the current rule's window.
						checkForEvents.put("log_StartTime", log_StartTime);
						checkForEvents.put("log_EndTime", log_EndTime);
						// A status row means the event was seen inside the window, so the row is
						// deleted to reset the rule for the next day and no alert is queued. Rules
						// without a row are gathered into "rca_rules" by rule id, creating the map
						// on first use.
						if(matchEventsTime(checkForEvents,true)){
							if(hasEventGenerated(resourceid,Integer.valueOf(ruleid))){
								try {
									AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+" and RULEID ="+ruleid);
								}catch(Exception ex){
									ex.printStackTrace();
								}
							} else if(checkForEvents.containsKey("rca_rules")){
								HashMap criticalRules = (HashMap)checkForEvents.get("rca_rules");
								criticalRules.put(ruleid, eachruleDetail);
							}else{
								HashMap doesNotMatchRules = new HashMap();
								doesNotMatchRules.put(ruleid, eachruleDetail);
								checkForEvents.put("rca_rules", doesNotMatchRules);
							}	
						}	
					}			
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private static void insertRuleMatched(int resourceId,int timeFrame,int ruleId,Long currentTime) {
		try{
			long ifEntryExisted= getLogResourceStatus(resourceId,ruleId);
			// An existing row is refreshed only for 24-hour rules; every other case inserts a new
			// row.
			if(ifEntryExisted != 0 && 24 == timeFrame){
				updateLogResourceStatus(resourceId, ruleId, currentTime.longValue());
			}else{
				insertLogResourceStatus(resourceId, ruleId, currentTime.longValue());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("Exception occurred in insertRuleMatched API for ruleId ==> "+ruleId+" and resourceid =>"+resourceId);
		}
	}
	private static boolean isRuleAlreadyMatched(int resourceid,int ruleid){
		boolean status = false;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RULESTATUS from AM_EVENTLOGRESOURCESTATUS where RESOURCEID="+resourceid+" and RULEID = "+ruleid);
			if (rs.next()) {
				int value = rs.getInt("RULESTATUS");
				// True only when a row exists and its RULESTATUS is 0; no row gives false.
				if(value == 0){
					status = true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(rs !=null){
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return status;
	}
	private static boolean matchEventsTime(HashMap<String,String>checkForEvents,boolean generateAlert){
		boolean matchTime=false;
		try{
			// Both times must read as hh:mm:ss; a missing or malformed value throws and the method
			// returns false.
			Time log_StartTime = Time.valueOf(String.valueOf(checkForEvents.get("log_StartTime")));
			Time log_EndTime = Time.valueOf(String.valueOf(checkForEvents.get("log_EndTime")));
	
			Long DCTime = Long.valueOf(String.valueOf(checkForEvents.get("lastDCTime")));
			Long currentTime = Long.valueOf(String.valueOf(checkForEvents.get("currentDCTime")));
			
			Calendar presentTime = Calendar.getInstance();
			presentTime.setTimeInMillis(currentTime);
			
			Calendar lastDCTime = Calendar.getInstance();
			lastDCTime.setTimeInMillis(DCTime);
			
			Calendar rule_StartTime = Calendar.getInstance();
			rule_StartTime.set(Calendar.HOUR_OF_DAY, log_StartTime.getHours());
			rule_StartTime.set(Calendar.MINUTE, log_StartTime.getMinutes());
			rule_StartTime.set(Calendar.SECOND, log_StartTime.getSeconds());

			Calendar rule_EndTime = Calendar.getInstance();
			rule_EndTime.set(Calendar.HOUR_OF_DAY, log_EndTime.getHours());
			rule_EndTime.set(Calendar.MINUTE, log_EndTime.getMinutes());
			rule_EndTime.set(Calendar.SECOND, log_EndTime.getSeconds());
			// Rule times are placed on today's date from the system clock. In alert mode the rule
			// end must fall between the last and the current poll. Example: end 18:00, last poll
			// 17:55, now 18:05 gives true; the next poll (last 18:05) gives false, so this fires
			// once per day.
			if(generateAlert){
				if(presentTime.getTime().after(rule_EndTime.getTime()) && (lastDCTime.getTime().before(rule_EndTime.getTime()))){
					matchTime = true;
				}
			}else{
				if(presentTime.getTime().after(rule_StartTime.getTime()) && (lastDCTime.getTime().before(rule_EndTime.getTime()))){
					matchTime = true;
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return matchTime;
	}
	private static boolean hasEventGenerated(int resourceid,int ruleid){
		boolean status = false;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+" and RULEID ="+ruleid);
			if (rs.next()) {
				status = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(rs != null){
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return status;
	}
	private static boolean isValid(String eventAttr){
		if(eventAttr !=null && !"".equals(eventAttr.trim())){
			return true;
		}
		return false;
	}
	private static Hashtable getEventLogRuleDetails(Node dbNode) throws Exception
	{
		Hashtable<String,String> conn = new Hashtable<String,String>();
		NodeList db=dbNode.getChildNodes();
		int len=db.getLength();
		for (int i=0;i<len;i++) {
			Node params = db.item(i);
			// Text nodes are whitespace between elements. Elements without content are skipped,
			// and a repeated element name keeps the last value.
			if(params != null && ! "#text".equals(params.getNodeName())){
				String name = params.getNodeName();
				// the value node is missing for an element without content
				Node tempNode = params.getFirstChild();
				if(tempNode != null){

				    String value = tempNode.getNodeValue();
				    conn.put(name,value);

				}
			}
		}
		return conn;
	}

	public static boolean isRuleNameExists(String ruleName) {
		return isRuleNameExists(ruleName,null);
	}

	public static boolean isRuleNameExists(String ruleName, String ruleId){
		ResultSet rs = null;
		boolean exists = false;
		try{
			// quotes are doubled so the name stays inside the SQL literal
			String safeRuleName = (ruleName == null) ? null : ruleName.replace("'", "''");
			String query = "select RULENAME from AM_GLOBALEVENTLOGRULES where RULENAME='"+safeRuleName+"'";//No I18N
			// Excluding the rule's own id lets an edited rule keep its name. A non-numeric id
			// throws, and the method then reports false.
			if(ruleId != null)
				query +=" AND RULEID!="+Integer.parseInt(ruleId.trim());
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				exists = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			exists = false;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return exists;
	}
	
	private List<ArrayList> get24HrsRuleList(HashMap<String,ArrayList> mappedRules){
		List<ArrayList> toRet = new ArrayList<>();
		Set<String> logfileSet = mappedRules.keySet();
		for(String logFile : logfileSet){
			ArrayList ruleList = mappedRules.get(logFile);
			for(Object ruleDetailsObj : ruleList){
				 ArrayList ruleDetails = (ArrayList)ruleDetailsObj;
				 // Index 22 holds the time frame in hours; only daily (24) rules are returned.
				 int timeFrame = Integer.parseInt((String) ruleDetails.get(22));
				 if(timeFrame == 24){
					 toRet.add(ruleDetails);
				 }
			}
		}
		return toRet;
	}
	
	private void insertLogResourceStatusAndTriggerAlarmFor24Hrs(int resourceId,HashMap<String,ArrayList> mappedRules,long dcStartTime,HashMap checkForEvents) {
		Integer ruleId = null;
		try {
			List<ArrayList> rulesList = get24HrsRuleList(mappedRules);
			for(ArrayList rules : rulesList){
				String ruleIdStr = (String) rules.get(7);
				ruleId = Integer.parseInt(ruleIdStr);
				long generatedTime = getLogResourceStatus(resourceId, ruleId);
				// 0 means no status row yet (or the lookup failed), so tracking for this 24-hour
				// rule starts at the current poll instead of alerting.
				if(generatedTime == 0){
					insertLogResourceStatus(resourceId,ruleId,dcStartTime);
				}else{
					long diffInTimeinMillis = dcStartTime - generatedTime;
					// Strictly more than 86,400,000 ms (24 h) must pass: a row generated at 0
					// fires at 86,400,001 but not at exactly 86,400,000. Firing replaces
					// "rca_rules" with a map holding only this rule and resets the row to
					// dcStartTime, so the next alert needs another full day.
					if(diffInTimeinMillis > (24*60*60*1000)){
						HashMap doesNotMatchRules = new HashMap();
						doesNotMatchRules.put(ruleIdStr, rules);
						checkForEvents.put("rca_rules", doesNotMatchRules);
						checkForEvents.put("eventTime",generatedTime);
						updateLogResourceStatus(resourceId,ruleId,dcStartTime);
					}
				}
			}
		} catch (SQLException sq) {
			sq.printStackTrace();
			AMLog.debug("Error While inserting default entries for following rule and resourceId for resourceId : "+resourceId+" and ruleId :"+ruleId, sq);
		}
	}

	private static void insertLogResourceStatus(int resourceId, Integer ruleId,
			long dcStartTime) throws SQLException {
		AMConnectionPool.executeUpdateStmt("INSERT INTO " + 
				"AM_EVENTLOGRESOURCESTATUS (RESOURCEID,RULEID,GENERATEDTIME) VALUES  (" + 
				resourceId + "," + ruleId + "," + dcStartTime + ")");
	}

	/**
	 * Removes the status rows of every resource for this rule.
	 */
	private static void ruleDeleteWhileEdit(int ruleId) throws  SQLException {
		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_EVENTLOGRESOURCESTATUS WHERE RULEID=" + ruleId);
	}
	
	private static void updateLogResourceStatus(int resourceId, Integer ruleId,long dcStartTime) throws SQLException{
		AMConnectionPool.executeUpdateStmt("UPDATE AM_EVENTLOGRESOURCESTATUS SET GENERATEDTIME =" + dcStartTime +
				" WHERE RULEID=" + ruleId  + " AND RESOURCEID = " + resourceId);
	}
	
	/**
	 * Returns 0 both when no row exists and when the query fails; callers read 0 as "no row".
	 */
	private static long getLogResourceStatus(int resourceId, Integer ruleId) {
		long updatedTime = 0;
		ResultSet getResult = null;
		try{
			getResult = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_EVENTLOGRESOURCESTATUS WHERE RULEID="+ruleId+" AND RESOURCEID="+resourceId);
			if(getResult.next()){
				updatedTime = getResult.getLong("GENERATEDTIME");
			}
		} catch (SQLException sq) {
			sq.printStackTrace();
			AMLog.debug("Error While getting data from Resource Status Table for resourceId : "+resourceId+" and ruleId :"+ruleId, sq);
		}	
		finally{
			AMConnectionPool.closeResultSet(getResult);
		}

		return updatedTime;
	}
}
