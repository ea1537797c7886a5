/*
 * Queues creation requests so that custom log-file rule types and global event-log rules are
 * synchronised to the server identified by masid. addScheduledTask runs addRuleType and then
 * synchEventLogRules. Each one reads rows with ids above 9999, turns every row into a map of
 * request parameters and passes it to MASSyncUtil.addTasktoSync as a POST to a fixed API path.
 * getAssociatedServerTypes supplies the resource-type list for rules scoped to monitor types.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.HashMap;

public class AddEventLogTask implements SynchScheduledTask {
		
	/**
	 * Both passes always run, since each catches its own exceptions and returns a flag. Success is
	 * reported only when both flags are true.
	 */
	@Override
	public boolean addScheduledTask(String masid,int tasktype)
	{
		boolean isadded=false;
		try
		{
			boolean logfileadded=addRuleType(masid,tasktype);
			boolean eventlogadded=synchEventLogRules(masid,tasktype);
			if(logfileadded && eventlogadded)
			{
				isadded=true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isadded;
	}

	public boolean addRuleType(String masid,int tasktype)
	{
		ResultSet rs=null;
		boolean isruleadded=false;
		try
		{
			// Each rule type above 9999 becomes one add request carrying its id, its DESCRIPTION
			// as the log file name, and its category.
			String qry="select * from AM_RULETYPE where RULETYPE > 9999";
			rs=AMConnectionPool.executeQueryStmt(qry);
			String apiurl="";
			while(rs.next())
			{
				String ruletype=String.valueOf(rs.getInt("RULETYPE"));
				String logFileName=rs.getString("DESCRIPTION");
				String category=rs.getString("CATEGORY");
				HashMap<String,String> logprops=new HashMap<>();
				logprops.put("ruletype",ruletype);
				logprops.put("logFileName",logFileName);
				logprops.put("category",category);
				apiurl="/AppManager/xml/logfile/add";
				MASSyncUtil.addTasktoSync(logprops,apiurl,masid,"post",5,1);
			}
			// The flag is set after the loop, so an empty result still counts as success. An
			// exception mid-loop leaves it false even though earlier rows were already queued.
			isruleadded=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return isruleadded;
	}

	public boolean synchEventLogRules(String masid,int tasktype)
	{
		ResultSet rs=null;
		boolean eventlogsynched=false;
		try
		{
			// Only rules with scope 0 or 1 and ids above 9999 are read.
			String query="select RULEID,RULENAME,EVENTID,SOURCE,CATEGORY,USERNAME,EVENTTYPE,DESCRIPTIONSTRING,ALERTSEVERITY,RULETYPE,STATUS,LOGCATEGORY,RULESCOPE,MATCHCOUNT,THRESHOLDID,CLEAREVENT,CLEARTYPE,ISMESSAGEREGEX,MATCHRULES,LOGTIME,LOG_ENDTIME,CLEAREVENTSOURCE,CLEAREVENTCATEGORY,CLEAREVENTUSERNAME from AM_GLOBALEVENTLOGRULES where RULESCOPE in (0,1) and RULEID > 9999";
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				HashMap<String,String> logprops=new HashMap<>();
				String ruleid=String.valueOf(rs.getInt("RULEID"));
				logprops.put("ruleid",ruleid);
				String rulename=rs.getString("RULENAME");
				logprops.put("rulename",rulename);
				logprops.put("eventid",String.valueOf(rs.getInt("EVENTID")));
				logprops.put("source",rs.getString("SOURCE"));
				logprops.put("category",rs.getString("CATEGORY"));
				logprops.put("username",rs.getString("USERNAME"));
				logprops.put("eventtype",String.valueOf(rs.getInt("EVENTTYPE")));
				logprops.put("message",rs.getString("DESCRIPTIONSTRING"));
				logprops.put("severity",String.valueOf(rs.getInt("ALERTSEVERITY")));
				logprops.put("ruletype",String.valueOf(rs.getInt("RULETYPE")));
				logprops.put("status",String.valueOf(rs.getInt("STATUS")));
				logprops.put("logCategoryName",rs.getString("LOGCATEGORY"));
				logprops.put("displayname",rulename);
				int rulescope=rs.getInt("RULESCOPE");
				// Scope 1 rules target specific monitor types, so their resource types are sent as
				// a comma-separated list. Scope 0 is sent as applying to all monitors.
				String monitorchooser="allmonitor";
				if(rulescope == 1)
				{
					monitorchooser="monitortype";
					String servertypes=getAssociatedServerTypes(ruleid);
					logprops.put("servertypes",servertypes);
				}
				logprops.put("monitorchooser",monitorchooser);
				logprops.put("rulescope",String.valueOf(rulescope));
				logprops.put("matchcount",rs.getString("MATCHCOUNT"));
				logprops.put("thresholdid",rs.getString("THRESHOLDID"));
				logprops.put("clearevent",rs.getString("CLEAREVENT"));
				logprops.put("ismessageRegex",rs.getString("ISMESSAGEREGEX"));
				logprops.put("matchrules",rs.getString("MATCHRULES"));
				// The SQL time's text, such as 09:30:00, is cut at its last colon, so hours and
				// minutes (09:30) are sent.
				logprops.put("log_starttime",rs.getTime("LOGTIME").toString().substring(0,rs.getTime("LOGTIME").toString().lastIndexOf(":")));
				logprops.put("log_endtime",rs.getTime("LOG_ENDTIME").toString().substring(0,rs.getTime("LOG_ENDTIME").toString().lastIndexOf(":")));
				logprops.put("cleareventsource",rs.getString("CLEAREVENTSOURCE"));
				logprops.put("cleareventcategory",rs.getString("CLEAREVENTCATEGORY"));
				logprops.put("cleareventusername",rs.getString("CLEAREVENTUSERNAME"));
				logprops.put("savetype","new");
				String apiurl="/AppManager/xml/logrule";
				MASSyncUtil.addTasktoSync(logprops, apiurl, masid, "post", 5, 1);
			}
			eventlogsynched=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return eventlogsynched;
	}

	/**
	 * Joins the resource types of every attribute mapped to the rule; rows A and B give "A,B" once
	 * the trailing comma is cut. With no rows, substring(0,-1) throws, the exception is printed,
	 * and null is returned.
	 */
	public String getAssociatedServerTypes(String ruleid)
	{
		ResultSet rs=null;
		String associatedmontypes=null;
		try
		{
		    String query="select am.RESOURCETYPE from AM_EVENTLOGATTRIBUTEMAPPING ae inner join AM_ATTRIBUTES am on ae.ATTRIBUTEID=am.ATTRIBUTEID where ae.RULEID="+ruleid;
			rs=AMConnectionPool.executeQueryStmt(query);
			StringBuffer restypes=new StringBuffer();
			while(rs.next())
			{
				restypes.append(rs.getString("RESOURCETYPE")+",");
			}
			associatedmontypes=restypes.substring(0,restypes.length()-1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(rs!=null)
			{
				AMConnectionPool.closeStatement(rs);
			}
		}
		return associatedmontypes;
	}
}
