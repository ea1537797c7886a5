package com.me.apm.eventlog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventLogUtil {

	public void matchEventLogs(List eventLogs, ArrayList matchedruleprops, int resourceid, long dcStartTime, String osType) {
		PreparedStatement ps1 = null;
		Hashtable<String, Integer> rulecount = new Hashtable<String, Integer>();
		Hashtable<String, StringBuffer> rcaMessages = new Hashtable<String, StringBuffer>(); 
		Object checkMatchedRule = new ArrayList();
		Hashtable rcaRulesAlert = new Hashtable();
		// Layout of matchedruleprops: 0 maps log file to rules, 1 holds configured counts per
		// rule, 2 is the last collection time and 3 the current one.
		HashMap<String, ArrayList> mappedRules = (HashMap)matchedruleprops.get(0);
		HashMap<String, Integer> configuredrulecounts = (HashMap<String, Integer>)matchedruleprops.get(1);
		HashMap checkForEvents = new HashMap();
		checkForEvents.put("lastDCTime", matchedruleprops.get(2));						//lastDCTime
		checkForEvents.put("currentDCTime", matchedruleprops.get(3));					//currentDCTime
		
		insertLogResourceStatusAndTriggerAlarmFor24Hrs(resourceid, mappedRules, dcStartTime, checkForEvents);
		
		try {
			// This list starts with every mapped log file and loses each file seen in this
			// collection. The leftovers go to getLogRulestoAlert.
			ArrayList logFiles = new ArrayList();
			Iterator iterator = mappedRules.keySet().iterator();
			while(iterator.hasNext()){
				logFiles.add(iterator.next());
			}
			if (eventLogs != null && eventLogs.size() > 0) { //no i18n
				ps1=AMConnectionPool.getConnection().prepareStatement("insert into AM_EVENTLOGMONITORDATA values ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?)"); 
				if(ps1==null){
					AMLog.debug("Prepared Statement is null"); //No I18N
				}
				Iterator eventsitr = eventLogs.iterator();
				while (eventsitr.hasNext()) {
					String eventdetail[] = (String[])eventsitr.next();

					// File names are lower-cased and trimmed before lookup, so the keys of
					// mappedRules must be in that form.
					String logfilename = (eventdetail[0].toLowerCase().trim());
					
					if(logFiles.contains(logfilename)){
						logFiles.remove(logfilename);
					}
					if(mappedRules.containsKey(logfilename)){
						ArrayList rules = mappedRules.get(logfilename);
						if(DBUtil.ExcludeEvents){
							boolean toexclude = DBUtil.checkandExclude(eventdetail);
							if(!toexclude){
								compareEventwithLogrules(eventdetail, rules, rulecount,ps1,resourceid,dcStartTime,rcaMessages,configuredrulecounts,checkForEvents);
							}
						}else{
							compareEventwithLogrules(eventdetail, rules, rulecount,ps1,resourceid,dcStartTime,rcaMessages,configuredrulecounts,checkForEvents);
						}
					}
				}
				// rulecount gains an entry for every rule compared, so the batch runs whenever any
				// event reached a rule. Batch errors are only printed, so thresholds are still
				// applied.
				if (rulecount.size() > 0) {
					try {
						if(ps1!=null){
							ps1.executeBatch();
							ps1.clearBatch();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(logFiles.size() > 0){
				getLogRulestoAlert(resourceid,logFiles,mappedRules,checkForEvents);
			}
			
			// Each rule left in rca_rules gets count 1 and a "does not match" message that
			// replaces any RCA text for its id. The From/To range is added when eventTime is
			// known.
			if(checkForEvents.containsKey("rca_rules")){
				HashMap ruleDetails = (HashMap)checkForEvents.get("rca_rules");
				Iterator it = ruleDetails.keySet().iterator();
				while (it.hasNext()) {
					String ruleid = (String)it.next();
					ArrayList eachruleDetail = (ArrayList)ruleDetails.get(ruleid);
					rulecount.put(ruleid,1);
					StringBuffer rcaMessage = new StringBuffer(); 
					String logRuleId =(String)eachruleDetail.get(7);
					String rulename =(String)eachruleDetail.get(8);
					if(checkForEvents.containsKey("eventTime")){
						long updatedTime = (Long)checkForEvents.get("eventTime");
						SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
						Date updatedtimeinDate = new Date(updatedTime);
						Date dcTimeinDate = new Date(dcStartTime);
						rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[] {FormatUtil.getString(rulename)})+" From ==>"+updatedtimeinDate +" To ==>"+dcTimeinDate);
					}else{
						rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[] {FormatUtil.getString(rulename)}));
					}
					rcaMessages.put(logRuleId, rcaMessage);
				}
			}
			
			applyThresholdForEventLogs(rcaMessages, rulecount, resourceid, matchedruleprops, dcStartTime);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(ps1!=null){
				try{
					ps1.close();
				}catch (Exception e) {
				}
						
			}
		}
	}

	public void compareEventwithLogrules(String eventdetail[], ArrayList logRules,
			Hashtable<String, Integer> rulecount,PreparedStatement ps,int resourceid,long collectiontime,Hashtable<String, StringBuffer> ruleRCAMessages,HashMap<String, Integer> configuredrulecounts,HashMap checkForEvents) {
		boolean ismatched = false;
		ResultSet rs=null;
		try{
		Iterator rulesitr = logRules.iterator();
		int ruleididx = 0;
		// Compiled patterns are cached per rule id only for this one event. Each new event
		// compiles them again.
		HashMap<String,Pattern> ruleIdPatternMap = new HashMap<String,Pattern>();
		
		while (rulesitr.hasNext()) {
			ruleididx++;
			ArrayList eachruleDetail = (ArrayList) rulesitr.next();
			String ruleid = (String) eachruleDetail.get(7);
			Integer.parseInt((String) eachruleDetail.get(10));
			String matchRules = String.valueOf(eachruleDetail.get(16));
			int timeFrame =  Integer.parseInt((String)eachruleDetail.get(22));
			Integer matchrulecount = 0;
			if(rulecount.containsKey(ruleid))
			{				
				matchrulecount = (Integer)rulecount.get(ruleid);
			}
			else
			{
				rulecount.put(ruleid,matchrulecount);
			}
			boolean isClusterRule = isClusterRule(eachruleDetail);
			int clusterResId = -1;
			ismatched = false;
			Time log_StartTime=(Time)eachruleDetail.get(17);
			Time log_EndTime=(Time)eachruleDetail.get(18);
			// The window times are overwritten for every rule, so matchEventsTime always sees the
			// current rule's window.
			checkForEvents.put("log_StartTime",log_StartTime);
			checkForEvents.put("log_EndTime",log_EndTime);
			long currentTime=(Long)checkForEvents.get("currentDCTime");
			// checkForEvents also serves as per-run state. Rule-id keys hold "true" once the rule
			// is satisfied, next to lastDCTime, currentDCTime, eventTime, rca_rules and the window
			// times.
			String matchStatus=(String)checkForEvents.get(ruleid);
			// Rules with matchRules "0" count when an event arrives, not per event. With timeFrame
			// 24 every hit is recorded. Otherwise a rule already marked "true" or already matched
			// is skipped. A rule still unmatched after its window ends is put in rca_rules.
			if("0".equals(matchRules))
			{
				if(24 == timeFrame) {
					ismatched = checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
					if(ismatched){
						insertRuleMatched(resourceid,timeFrame,Integer.valueOf(ruleid),currentTime);
					}
				} else if(!"true".equals(matchStatus) && matchEventsTime(checkForEvents, false) && !isRuleAlreadyMatched(resourceid, Integer.valueOf(ruleid))) {
					ismatched = checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
					// end of the rule's time window on the current day
					Calendar rule_EndTime=Calendar.getInstance();
					rule_EndTime.set(Calendar.HOUR_OF_DAY, log_EndTime.getHours());
					rule_EndTime.set(Calendar.MINUTE, log_EndTime.getMinutes());
					rule_EndTime.set(Calendar.SECOND, log_EndTime.getSeconds());
					Calendar presentTime=Calendar.getInstance();
					presentTime.setTimeInMillis(currentTime);
					if(ismatched){
						checkForEvents.put(ruleid, "true"); 
						if(presentTime.getTime().before(rule_EndTime.getTime())){
							insertRuleMatched(resourceid,timeFrame,Integer.valueOf(ruleid),currentTime);
						}
						// A match removes the rule from rca_rules, so a miss on an earlier event
						// in this run is not reported.
						if(checkForEvents.containsKey("rca_rules")){
							HashMap criticalRules = (HashMap)checkForEvents.get("rca_rules");
							criticalRules.remove(ruleid);
						}
					} else {
						boolean eventGenerated = hasEventGenerated(resourceid, Integer.valueOf(ruleid));
						if(eventGenerated){
							checkForEvents.put(ruleid, "true");
						}
						if(presentTime.getTime().after(rule_EndTime.getTime())){
							if(eventGenerated){
								try {
									AMConnectionPool.executeUpdateStmt("delete from AM_EVENTLOGRESOURCESTATUS where RESOURCEID = "+resourceid+ " and RULEID ="+ruleid);
								} catch (Exception ex) {
										ex.printStackTrace();
								}
							}
							if(checkForEvents.containsKey("rca_rules")){
								HashMap criticalRules = (HashMap)checkForEvents.get("rca_rules");
								if(!criticalRules.containsKey(ruleid))
									criticalRules.put(ruleid, eachruleDetail);
							}
							else {
								HashMap doesNotMatchRules = new HashMap();
								doesNotMatchRules.put(ruleid, eachruleDetail);
								checkForEvents.put("rca_rules", doesNotMatchRules);
							}
						}
					}
				}
			} else {
			// Non-cluster rules count the match, extend the RCA text and queue a row. A cluster
			// rule counts only on the cluster's own resource. On any other resource it queues a
			// row for the cluster id without counting.
			ismatched = checkEventWithRule(eventdetail, eachruleDetail, ruleIdPatternMap);
			
			
			if(ismatched) {
				if(!isClusterRule) {
					matchrulecount = matchrulecount +1;
					rulecount.put(ruleid,matchrulecount);	
					formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
					addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
				} else {
					clusterResId = getClusterResourceId(eachruleDetail);
					if(clusterResId == resourceid) {
						matchrulecount = matchrulecount +1;
						rulecount.put(ruleid,matchrulecount);	
						formAndAddRCAMessage(eventdetail, ruleRCAMessages, eachruleDetail);
					} else {
						addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
					}
				}	
			}
		    }
			
			// The clear-event check runs only when this rule did not match the event.
			if(!ismatched){
				String hostEventId=eventdetail[1];
				String checkclearid=(String)eachruleDetail.get(11);				
				String checkcleareventsource=eachruleDetail.get(19)!=null?(String)(eachruleDetail.get(19)):"";
				String checkcleareventcategory=eachruleDetail.get(20)!=null?(String)(eachruleDetail.get(20)):"";
				String checkcleareventusername=eachruleDetail.get(21)!=null?(String)(eachruleDetail.get(21)):"";				
				boolean isclearEvent=checkClearEventRuleMatched(eventdetail,checkcleareventsource,checkcleareventcategory,checkcleareventusername,checkclearid);
				if(isclearEvent) {
					// For a cluster rule the clear event is queued as a row for the cluster
					// resource, and the threshold work below is skipped.
					if(isClusterRule && clusterResId!=resourceid)
					{
						clusterResId = getClusterResourceId(eachruleDetail);
						addEventToBatch(eventdetail, resourceid, ruleid, collectiontime, clusterResId, ps);
						continue;
					}
					int attributeid = -1;
					String resourcetype = DBUtil.getResourceType(String.valueOf(resourceid));
					// attributeid stays -1 when no mapping row exists for this resource type.
					rs=AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES,AM_EVENTLOGATTRIBUTEMAPPING  where AM_ATTRIBUTES.RESOURCETYPE='"+resourcetype+ "' and AM_EVENTLOGATTRIBUTEMAPPING.ruleid="+ruleid+" and  AM_ATTRIBUTES.ATTRIBUTEID=AM_EVENTLOGATTRIBUTEMAPPING.ATTRIBUTEID");  
					if(rs.next()){
						attributeid = rs.getInt("ATTRIBUTEID");
					}
					AMThresholdApplier app = new AMThresholdApplier();
					// Before clearing, matches collected in this run that exceed the configured
					// count are raised with the rule's severity. The rule's state is then dropped
					// so applyThresholdForEventLogs does not raise it again. A rule with no
					// configured count throws here, and the outer catch ends the loop for this
					// event.
					if(ruleRCAMessages.containsKey(ruleid)){
						if(matchrulecount > configuredrulecounts.get(ruleid) )
						{						
							StringBuffer rcamessage = (StringBuffer)ruleRCAMessages.get(ruleid);
							int rulestatus =  Integer.parseInt((String) eachruleDetail.get(9));
							app.applyThreshold(resourceid, attributeid, rulestatus, collectiontime, rcamessage.toString());	
						}
						ruleRCAMessages.remove(ruleid);
						rulecount.remove(ruleid);
					}
					String cleareventmsg=getClearEventIDMessage(checkclearid,checkcleareventsource,checkcleareventcategory,checkcleareventusername);
					app.applyThreshold(resourceid, attributeid, 5L, collectiontime, FormatUtil.getString("am.eventlog.clearevent.matched",new String[]{cleareventmsg,(String)eachruleDetail.get(8)}));										
					
				}
			}
			ismatched=false;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	finally
	{	
		AMConnectionPool.closeStatement(rs);
	}
}

	private  String getClearEventIDMessage(String checkclearid,String checkcleareventsource,String checkcleareventcategory,String checkcleareventusername)
	{
		String 	cleareventmsg="";
		StringBuffer clearEventMsg = new StringBuffer();
		// Parts are joined with " , ", and an empty or "-1" id is left out.
		if(!"".equals(checkclearid)&& !"-1".equals(checkclearid) )
		{
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.id.matched",new String[]{checkclearid}));
		}
		if(!"".equals(checkcleareventsource))
		{
			if(clearEventMsg.length() > 0) {
				clearEventMsg.append(" , ");
			}
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.source.matched",new String[]{checkcleareventsource}));
		}
		if(!"".equals(checkcleareventcategory))
		{
			if(clearEventMsg.length() > 0) {
				clearEventMsg.append(" , ");
			}
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.category.matched",new String[]{checkcleareventcategory}));
		}
		if(!"".equals(checkcleareventusername))
		{
			if(clearEventMsg.length() > 0) {
				clearEventMsg.append(" , ");
			}
			clearEventMsg.append(FormatUtil.getString("am.eventlog.clearevent.username.matched",new String[]{checkcleareventusername}));
		}
		cleareventmsg=clearEventMsg.toString();
		if(clearEventMsg.length() > 0) {
			cleareventmsg = FormatUtil.getString("am.eventlog.clearevent.matched.with") +clearEventMsg;
		}
		return clearEventMsg.toString();
	}
	private boolean checkClearEventRuleMatched(String eventdetail[],String checkcleareventsource,String checkcleareventcategory,String checkcleareventusername,String checkhostEventId)
	{		
		try
		{
			String hostEventId=eventdetail[1];
			String hostEventSource=eventdetail[2];
			String hostEventCategory=eventdetail[3];	
			String hostEventUsername=eventdetail[4];
			// A clear event needs a clear id. Empty or "-1" means the rule has none. Unlike
			// matching, empty source, category or user here means any. Any exception yields false.
			if("".equals(checkhostEventId) || "-1".equals(checkhostEventId))
			{
				return false;
			}
			if(!hostEventId.equalsIgnoreCase(checkhostEventId)){
				return false;
			}
			if(!"".equals(checkcleareventsource) && !hostEventSource.equalsIgnoreCase(checkcleareventsource)){
				return false;
			}
			if(!"".equals(checkcleareventcategory) && !hostEventCategory.equalsIgnoreCase(checkcleareventcategory)){
				return false;
			}
			if("".equals(checkcleareventusername))
			{
				return true;
			}
			// Quotes are replaced exactly as in checkEventWithRule so both comparisons agree.
			hostEventUsername=hostEventUsername.replace("'", "\\");
			if(hostEventUsername.equalsIgnoreCase(checkcleareventusername))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			
		return false;
	}

	public void formAndAddRCAMessage(String eventdetail[],Hashtable<String, StringBuffer> ruleRCAMessages,ArrayList eachruleDetail) {
		try {
			long timeinLong = 0;
		 	String ruleid = (String) eachruleDetail.get(7);
			String rulename =(String) eachruleDetail.get(8);
			String matchRules = (String)eachruleDetail.get(16);
		 	String hosteventgeneratedtime = eventdetail[6];
		 	timeinLong = getHostEventGeneratedTimeInLong (hosteventgeneratedtime);
			StringBuffer rcaMessage = null;
			// The first match for a rule builds the header and rule-details tables. Later matches
			// append one escaped table per event.
			if(ruleRCAMessages.containsKey(ruleid)) {
				rcaMessage = (StringBuffer)ruleRCAMessages.get(ruleid);
			}
			else {				
				rcaMessage = new StringBuffer(); 
				if("0".equals(matchRules)){
				rcaMessage.append(FormatUtil.getString("am.eventlog.rca.doesnotmatch.message.txt",new String[] {FormatUtil.getString(rulename)}));
				}else{
				String RuleDetails = "<table class=\"eventrule\"><tbody><tr><td>"+ FormatUtil.getString("am.eventlog.rca.ruledetails.txt",new String[]{escapeHtml(FormatUtil.getString(eventdetail[0])),escapeHtml(FormatUtil.getString(eventdetail[0])),(String)eachruleDetail.get(1),(String)eachruleDetail.get(2),(String)eachruleDetail.get(3),(String)eachruleDetail.get(4),(String)eachruleDetail.get(6)}) + "</td></tr></tbody></table><br>";
				// This replaces every "-1" in the built HTML with the "any" text, not only the
				// rule fields.
				RuleDetails = RuleDetails.replaceAll("-1", FormatUtil.getString("am.eventlog.rca.any.txt"));
				rcaMessage.append("<table class=\"eventsheader\"" + "><tbody><tr><td>")
				.append(FormatUtil.getString("am.eventlog.rca.message.txthtml",new String[] {FormatUtil.getString(rulename)})).append("</td></tr></tbody></table>");
				rcaMessage.append(RuleDetails) ;
				}
				ruleRCAMessages.put(ruleid,rcaMessage);
			}			
			rcaMessage.append("<table class=\"eventcontent\"" + "><tbody><tr><td>")
			.append( FormatUtil.getString("am.eventlog.rca.details.txt",new String[]{escapeHtml(eventdetail[2]), escapeHtml(eventdetail[0]),escapeHtml(eventdetail[1]) , escapeHtml(eventdetail[7]), FormatUtil.formatDT(String.valueOf(timeinLong))}))
			.append("</td></tr></tbody></table>").append("<br>");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * null is returned as null. Only these five characters change, e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public boolean checkEventWithRule(String eventdetail[],ArrayList eachruleDetail,HashMap<String,Pattern> ruleidPatternMap) {
		try {
			// Fewer than 8 fields cannot be matched, since fields 0 to 7 are read below. The
			// fields are audited comma-joined and the event is rejected.
			if(eventdetail!=null && eventdetail.length<8){
				StringBuffer sbf = new StringBuffer();
				for(int i =0; i<eventdetail.length; i++){
					sbf.append(eventdetail[i]+",");
				}
				if(sbf!=null && sbf.length() > 0){
					AMLog.audit(sbf.substring(0, sbf.length() - 1));
				}
				return false;
			}
			final String hostLogFile=eventdetail[0];
			 final String hostEventId=eventdetail[1];
			 final String hostSource=eventdetail[2];
			 final String hostCategory=eventdetail[3];
			 String hostUser=eventdetail[4];
			 final String hostEventType=eventdetail[5];
		 	 final String hosteventgeneratedtime=eventdetail[6];
			 final String hostMessage=eventdetail[7];
			 final String checkEventId=(String)eachruleDetail.get(1);
			 final String checkSource=(String)eachruleDetail.get(2);
			 final String checkCategory=(String)eachruleDetail.get(3);
			 String checkUser=(String)eachruleDetail.get(4);
			 final String checkEventType=(String)eachruleDetail.get(5);
			 final String checkMessage=(String)eachruleDetail.get(6);
			 final String ruleid=(String)eachruleDetail.get(7);
			 final String rulename=(String)eachruleDetail.get(8);
			 final String rulestatus=(String)eachruleDetail.get(9);
			 final String isMsgRegex = (String) eachruleDetail.get(15);

		 	// A rule value of "-1" means any. Each field is compared case-insensitively, and the
		 	// first mismatch rejects the event.
		 	if(!checkEventId.equals("-1") && !hostEventId.equalsIgnoreCase(checkEventId)){
				return false;
			}
			if(!checkSource.equals("-1") && !hostSource.equalsIgnoreCase(checkSource)){
				return false;
			}
			if(!checkCategory.equals("-1") && !hostCategory.equalsIgnoreCase(checkCategory)){
				return false;
			}
			if(!checkUser.equals("-1")){
				// Single quotes in the host user become backslashes before comparing, so the
				// rule's user must be stored in that form.
				hostUser=hostUser.replace("'", "\\");
				if(!hostUser.equalsIgnoreCase(checkUser)){
					return false;
				}
			}
			if(!checkMessage.equals("-1")){
				// "0" means a case-insensitive substring test and "1" means a regex. The regex
				// runs on the lower-cased message but is compiled as written, so its letters
				// should be lower case.
				if("0".equalsIgnoreCase(isMsgRegex)){
					if(hostMessage.toLowerCase().indexOf(checkMessage.toLowerCase())==-1){
						return false;
					}
				}	
				if (hostMessage != null  && "1".equalsIgnoreCase(isMsgRegex)) {
					
					Pattern p=null;
					if(ruleidPatternMap.containsKey(ruleid)){
						p = ruleidPatternMap.get(ruleid);
					}else{
						 p = Pattern.compile(checkMessage);
						ruleidPatternMap.put(ruleid, p);
					}
					Matcher m = p.matcher(hostMessage.toLowerCase());
					if (!m.find()) {
						return false;
					}
				}
			}
			// Event-type values "-1" and "0" accept any type. A comma list accepts on the first
			// entry found inside the host type and rejects only when none is found, e.g. rule
			// "Error,Warning" with host "Warning" gives true. A single value is a substring test,
			// so "Err" accepts "Error".
			if(checkEventType.equals("-1") || checkEventType.equals("0")){
				return true;
			}else if(checkEventType.contains(",")){
				String[] eventType = checkEventType.split(",");
				int size = eventType.length;
				for(int i=0;i<size;i++){
					if(hostEventType.indexOf(eventType[i])== -1){
						if(i==size-1)
						return false;
					}
					else
						return true;
				}
				return true;
			}else{
				if(hostEventType.indexOf(checkEventType)!=-1){
					return true;
				}
			}
			return false;
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}	
}
