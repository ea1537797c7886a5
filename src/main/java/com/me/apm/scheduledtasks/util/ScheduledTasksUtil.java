/*
 * Collects Windows scheduled-task data for a host monitor, stores it and raises alerts from it.
 * getScheduledTasks first loads the task monitors already configured under the host, each with its
 * last stored next-run time. It then runs a script on the host and matches the pipe-separated
 * output rows to those monitors by task name. Matched rows are queued into one batch insert and
 * passed to the threshold methods, while a CurrentTime row from the same output supplies the host
 * clock that decides whether a task's next run is due. getScheduledTasksForAdding reuses the same
 * script output to list tasks as rows of seven strings, and getParsedDate finds a date pattern by
 * trying the shared date and time pattern lists in order.
 */
package com.me.apm.scheduledtasks.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public class ScheduledTasksUtil {

	/**
	 * Candidate date patterns, each combined with every entry of timeFormat by getParsedDate;
	 * their order decides which pattern is tried first, and the first one that parses without an
	 * exception wins.
	 */
	private static ArrayList<String> dateFormat = new ArrayList<String>();
	/**
	 * Time patterns; getParsedDate tries every date pattern with the first entry before moving to
	 * the second, and gives up once both are used.
	 */
	private static ArrayList<String> timeFormat = new ArrayList<String>();
	/**
	 * Handle of the pooled eight-parameter insert, set once in the static block; the insert names
	 * no columns, so the parameter order bound in addTasksToBatch must match the table's column
	 * order.
	 */
	private static int psId = -1;

	static{
		dateFormat.add("MM/dd/yyyy");
		dateFormat.add("M/dd/yyyy");
		dateFormat.add("M/dd/yy");
		dateFormat.add("MM/dd/yy");
		dateFormat.add("yy/MM/dd");
		dateFormat.add("dd-MM-yyyy");
		dateFormat.add("dd-MMM-yy");
		dateFormat.add("yyyy-MM-dd");
		dateFormat.add("yyyy/MM/dd");

		timeFormat.add("HH:mm:ss");
		timeFormat.add("h:mm:ss");

		psId = AMPreparedStatementHandler.getInstance().getPSId("insert into AM_SCHEDULEDTASKSMONITORDATA values (?, ?, ?, ?, ?, ?, ?, ?)");

	}

	/**
	 * Polls one host. Entries are removed from the configured-task map as rows are matched, so
	 * whatever remains after the loop is the set of configured tasks the host did not report.
	 * Nothing is collected or stored when the host has no configured task monitors.
	 */
	public static void getScheduledTasks(Properties hostProps, String resourceid, long collectionTime, StringBuffer hostErrorMsg){

		HashMap<String, HashMap<String, Object>> configuredTasks = getConfiguredTasksForHost(resourceid, false, true);
		if(configuredTasks.size()>0){
			AMLog.debug("ScheduledTasksUtil:getScheduledTasks:tasks added for host: "+hostProps.getProperty("resourceName")+" and resourceid:"+resourceid+" are: "+configuredTasks);
			PreparedStatement ps=null;
			long currentMillis = -1;

			ArrayList<String> nonConfiguredTaskList = getNonConfiguredScheduledTasks(hostProps);
			AMLog.info("ScheduledTasksUtil:getScheduledTasks:tasks collected for host: "+hostProps.getProperty("resourceName")+" are: "+nonConfiguredTaskList);
			if(nonConfiguredTaskList.size()>0){
				ps = AMPreparedStatementHandler.getInstance().getPreparedStatement(psId);
				for(String task : nonConfiguredTaskList){
					String[] taskArrInfo = task.split("\\|");
					String firstColumn = taskArrInfo[0];

					// CurrentTime: is twelve characters, so substring(13) also skips the one
					// character after it. The parsed host time applies only to task rows that come
					// after this row; earlier rows see currentMillis as -1.
					int currentTimeIndex=firstColumn.indexOf("CurrentTime:");
					if(currentTimeIndex!=-1){
						String currentServerDateTime = firstColumn.substring(13);
						// No pattern is passed here, so getParsedDate searches all of them; a null
						// result or a null date leaves currentMillis at -1.
						Object[] dateInfoObj = getParsedDate(currentServerDateTime, resourceid, 0, 0, null);
						Date currentServerDate = dateInfoObj != null ? (Date) dateInfoObj[0] : null;
						if(currentServerDate != null){
							currentMillis = currentServerDate.getTime();
						}
						continue;
					}

					// Header rows carrying TaskName are skipped, and rows whose name has no
					// configured monitor are neither stored nor checked.
					if(configuredTasks.containsKey(firstColumn) && firstColumn.indexOf("TaskName")==-1){
						HashMap<String, Object> configuredTaskList = configuredTasks.get(firstColumn);
						String taskResID = (String) configuredTaskList.get("RESOURCEID");
						Date expectedDateInDB = (Date) configuredTaskList.get("NEXTRUNTIME");
						long expectedMillis=-1;
						addTasksToBatch(taskResID, taskArrInfo, ps, collectionTime);
						// Removing the entry marks the task as reported; if the host lists the
						// same name twice, only the first row is stored and checked.
						configuredTasks.remove(firstColumn);

						if(!taskArrInfo[3].equals("1") && !taskArrInfo[3].equals("0")){//don't convert the lastresult column when it returns 0 or 1
							taskArrInfo[3]="-1";
						}

						// The stored next run time is used only when the host clock was read;
						// otherwise expectedMillis stays -1 and the first branch below depends
						// only on the every-poll setting.
						if(expectedDateInDB != null && currentMillis!=-1){
							expectedMillis = expectedDateInDB.getTime();
						}
						String lastRunTime = taskArrInfo[2];
						boolean schtaskAlertInEveryPoll = HostUtil.showAlertInError("SCHTASK_EVERYPOLL_ALERT");

						AMLog.debug("ScheduledTasksUtil:getScheduledTasks :: Alert in every polling for Scheduled Task Status ::"+schtaskAlertInEveryPoll+ "  resourceid :: "+resourceid+" : currentMillis: "+currentMillis+", expectedMillis: "+expectedMillis+" for the task: "+firstColumn);
						// isTimeReached is true when alerts are wanted on every poll or the host
						// clock has reached the stored next run time, e.g. current 1000 ms against
						// expected 900 ms. Otherwise it is false when there is no last run time or
						// column 4 holds a real time, and true when a last run exists and column 4
						// starts with 12:00:00, the value getParsedDate also reads as no date.
						if(schtaskAlertInEveryPoll || (expectedMillis!=-1 && currentMillis>=expectedMillis)){
							applyThreshold(taskResID, collectionTime, taskArrInfo, true);
						}else if(lastRunTime==null || "".equals(lastRunTime) || "-1".equals(lastRunTime) || !taskArrInfo[4].startsWith("12:00:00")){
							applyThreshold(taskResID, collectionTime, taskArrInfo, false);
						}else{
							applyThreshold(taskResID, collectionTime, taskArrInfo, true);
						}
					}
				}
				boolean showScheduledTaskRemovedAlert = HostUtil.showAlertInError("SCHEDULEDTASK_REMOVED_ALERT");
				if(showScheduledTaskRemovedAlert){
					if(!configuredTasks.isEmpty()){
						// Names still left in configuredTasks were not reported by the host; they
						// are joined with commas into one deletion message.
						String aListTasks = "";
						for(String task:configuredTasks.keySet()){
							aListTasks= aListTasks == "" ? task : aListTasks+","+task;
						}
						applyThreshold(aListTasks, hostErrorMsg);
					}
				}
				// The batch is sent once after all rows; an SQL failure here is only printed, and
				// thresholds already applied above stay applied.
				if(ps!=null){
					try {
						ps.executeBatch();
						ps.clearBatch();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Lists every task the host currently reports, configured or not, dropping header and
	 * CurrentTime rows. Each remaining row must have at least seven pipe-separated columns, or
	 * getTaskAsVector throws.
	 */
	public static Vector<Vector<String>> getScheduledTasksForAdding(HostDetails host, String resourceid) {

		Properties hostProps = host.getProperties();
		ArrayList<String> scheduledTasks = getNonConfiguredScheduledTasks(hostProps);
		Vector<Vector<String>> allTasks = new Vector<Vector<String>>();
		for (String row1 : scheduledTasks) {
			if(row1.contains("CurrentTime:")){
				continue;
			}
			String[] row = row1.split("\\|");
			if (row.length > 0 && !row[0].contains("TaskName")) {
				Vector<String> v = new Vector<>();
				v = getTaskAsVector(row);
				allTasks.add(v);
			}
		}
		return allTasks;
	}

	/**
	 * Copies columns 0 to 6 in order. Column 3 is trimmed only for the comparison, so a padded 0
	 * or 1 is kept as it is, and any other value is written back into the caller's array as -1.
	 */
	private static Vector<String> getTaskAsVector(String[] currTask){
		Vector<String> toReturn = new Vector<String>();
		toReturn.add(currTask[0]);
		toReturn.add(currTask[1]);
		toReturn.add(currTask[2]);
		if(!currTask[3].trim().equals("0") && !currTask[3].trim().equals("1")){//don't convert the lastresult column when it returns 0 or 1
			currTask[3] = "-1";
		}
		toReturn.add(currTask[3]);
		toReturn.add(currTask[4]);
		toReturn.add(currTask[5]);
		toReturn.add(currTask[6]);
		return toReturn;
	}

	/**
	 * Binds one reported row to the insert: columns 1 to 4 as strings, column 5 as the int
	 * missed-run count, column 6 as a string and the poll time last. Only SQLException is caught,
	 * so a non-numeric taskId or column 5 throws NumberFormatException to the caller; column 3 is
	 * rewritten in the caller's array.
	 */
	private static void addTasksToBatch(String taskId,String[] taskdetail, PreparedStatement ps, long collectionTime){
		try {
			if(ps != null){
				ps.setInt(1, Integer.parseInt(taskId));
				ps.setString(2,taskdetail[1]);
				ps.setString(3,taskdetail[2]);
				if(!taskdetail[3].equals("1") && !taskdetail[3].equals("0")){//don't convert the lastresult column when it returns 0 or 1
					taskdetail[3] = "-1";
				}
				ps.setString(4,taskdetail[3]);
				ps.setString(5,taskdetail[4]);
				ps.setInt(6,Integer.parseInt(taskdetail[5]));
				ps.setString(7,taskdetail[6]);
				ps.setLong(8, collectionTime);
				ps.addBatch();
			}
		} catch (SQLException ex){
			AMLog.debug("ScheduledTasksUtil::addTasksToBatch:Exception while adding event to SQL batch for task: "+taskdetail,ex);
		}
	}

	/**
	 * Returns the host's child ScheduledTask monitors keyed by DISPLAYNAME, each joined to its
	 * newest monitor-data row; a monitor with no stored data still appears, with null data
	 * columns. In the polling branch NEXTRUNTIME becomes a Date, in the details branch the six
	 * stored columns stay strings. Any exception is printed and the entries built so far are
	 * returned.
	 */
	public static HashMap<String, HashMap<String, Object>> getConfiguredTasksForHost(String resourceid, boolean getAdditionalColumnsForDetails, boolean getAdditionalColumnsForPolling ){
		ResultSet rs = null;
		HashMap<String, HashMap<String, Object>> toreturn = new HashMap<String, HashMap<String, Object>>();
		String additionalColumns = "";
		Date expectedDate = null;
		String formatForParsing = null;
		Object[] dateInfoObj ;
		try{

			if(getAdditionalColumnsForDetails){
				additionalColumns = "ENABLED,NEXTRUNTIME,LASTRUNTIME,LASTRESULT,MISSEDRUNS,STATUS";
			}else if(getAdditionalColumnsForPolling){
				additionalColumns = "NEXTRUNTIME";
			}

			// Parsing to a long puts only a number into the query text; a non-numeric resourceid
			// throws here and yields an empty map.
			long parentId = Long.parseLong(resourceid.trim());
			String taskQuery = "select RESOURCEID,DISPLAYNAME,"+additionalColumns+" FROM (SELECT RESOURCEID,DISPLAYNAME from AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_PARENTCHILDMAPPER.PARENTID="+parentId+" AND AM_ManagedObject.TYPE='ScheduledTask') T1 LEFT OUTER JOIN AM_SCHEDULEDTASKSMONITORDATA ON AM_SCHEDULEDTASKSMONITORDATA.TASKID=T1.RESOURCEID and COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM AM_SCHEDULEDTASKSMONITORDATA where TASKID = T1.RESOURCEID) order by COLLECTIONTIME";
			rs = AMConnectionPool.executeQueryStmt(taskQuery);

			while(rs.next()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				String final_datetime = null;

				map.put("RESOURCEID", rs.getString(1));
				map.put("DISPLAYNAME", rs.getString(2));

				if(getAdditionalColumnsForPolling){
					String expectedNextRunTime = rs.getString(3);
					final_datetime = checkAMorPM(expectedNextRunTime);
					expectedDate = null;

					if(final_datetime !=null){
						// After the first successful parse its pattern is reused for every later
						// row without a search, so a later row written in another pattern gets a
						// null date.
						dateInfoObj = getParsedDate(final_datetime, resourceid, 0, 0,formatForParsing);
						expectedDate = dateInfoObj != null ? (Date) dateInfoObj[0] : null;
						if(expectedDate != null){
							formatForParsing = (String) dateInfoObj[1];
						}
					}

					map.put("NEXTRUNTIME", expectedDate);
				} else if(getAdditionalColumnsForDetails){
					map.put("ENABLED", rs.getString(3));
					map.put("NEXTRUNTIME", rs.getString(4));
					map.put("LASTRUNTIME", rs.getString(5));
					map.put("LASTRESULT",rs.getString(6));
					map.put("MISSEDRUNS",rs.getString(7));
					map.put("STATUS",rs.getString(8));
				}

				// A later row with the same display name replaces the earlier one.
				toreturn.put(rs.getString("DISPLAYNAME"), map);
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				AMConnectionPool.closeStatement(rs);
			} catch (Exception rsexc) {
				rsexc.printStackTrace();
			}
		}
		return toreturn;
	}

	//converts a nextruntime given in 12 hr format (PM) to 24 hr format
	private static String checkAMorPM(String expectedNextRunTime) {

		String final_datetime = null;
		String updated_hour = null;
		int hours;
		if(expectedNextRunTime != null){
			// Expects a date, one space, then the time; only the first two space-separated parts
			// are kept, so the AM or PM word is dropped. A time part of 1:30:00 becomes 13:30:00,
			// while 12:05:00 keeps hour 12.
			if(expectedNextRunTime.indexOf("PM")!=-1){
				String[] date_time = expectedNextRunTime.split(" ");
				hours = Integer.parseInt(date_time[1].substring(0, date_time[1].indexOf(":")));
				if(hours != 12){
					hours = hours + 12;
				}
				updated_hour = hours + "" + date_time[1].substring(date_time[1].indexOf(":"));
				final_datetime = String.format("%s %s", date_time[0], updated_hour);

			} else if(expectedNextRunTime.indexOf("AM")!=-1 && !expectedNextRunTime.startsWith("12:00:00")) {//"12:00:00 AM" holds no run time and goes to getParsedDate as it is
				String[] date_time = expectedNextRunTime.split(" ");
				hours = Integer.parseInt(date_time[1].substring(0, date_time[1].indexOf(":")));
				// Midnight hour: a time part of 12:10:00 becomes 0:10:00.
				if(hours == 12){
					hours = 0;
				}
				updated_hour = hours + "" + date_time[1].substring(date_time[1].indexOf(":"));
				final_datetime = String.format("%s %s", date_time[0], updated_hour);
			}else{
				// Values with no AM or PM marker, and 12:00:00 AM values, pass through unchanged;
				// a null input returns null.
				final_datetime=  expectedNextRunTime;
			}
		}

		return final_datetime;
	}

	private static void applyThreshold(String deleteTasks, StringBuffer hostErrorMsg) {
		String message = null;
		// Counts names by commas, so two or more names get the plural wording; the message is
		// appended after whatever hostErrorMsg already holds.
		if(deleteTasks.split(",").length>1){
			message = FormatUtil.getString(deleteTasks+" are deleted.")+"<br>";
		}else{
			message = FormatUtil.getString(deleteTasks+" is deleted.")+"<br>";
		}
		hostErrorMsg.append(message);
	}

	/**
	 * Reads task name, enabled flag, last result, missed runs and status from columns 0, 1, 3, 5
	 * and 6 and passes each to AMThresholdApplier under resourceid, the task monitor's id. The
	 * enabled state is checked on every call; the other three only when isTimeReached is true.
	 */
	private static void applyThreshold(String resourceid, long dcTime, String[] currTask, boolean isTimeReached) {
		AMLog.debug("ScheduledTasksUtil:applyThreshold:details of task for server resourceid: "+resourceid+" is: "+currTask+" :: isTimeReached :: "+isTimeReached);
		AMThresholdApplier apply = new AMThresholdApplier();

		String taskEnabled = null, lastRunResult = null, status = null;
		int missedRuns = -1;
		String taskName = currTask[0];
		taskEnabled = currTask[1];
		lastRunResult= currTask[3];
		status= currTask[6];
		// Parsed before any check, so a non-numeric value throws NumberFormatException even when
		// isTimeReached is false.
		missedRuns= Integer.parseInt(currTask[5]);//missedRuns

		if(taskEnabled!=null){
			AMLog.debug("ScheduledTasksUtil :: Apply Threshold for taskEnabled :: "+taskEnabled);
			// Any value other than exactly True is described as Disabled.
			apply.applyPatternMatcher(Integer.parseInt(resourceid), 740, taskEnabled, dcTime,
					FormatUtil.getString(taskName+" is in "+(taskEnabled.equals("True")?"Enabled":"Disabled")+" state"));
		}
		if(lastRunResult!=null && isTimeReached){
			// Column 3 arrives already normalised, so -1 means failed and both 0 and 1 count as
			// passed.
			if(lastRunResult.equals("-1")){
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Last Run Result :: "+"-1"+" :: failed.");
				apply.applyPatternMatcher(Integer.parseInt(resourceid), 743, "Failed", dcTime,
						FormatUtil.getString("Scheduled Task failed."));
			}else{
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Last Run Result :: "+lastRunResult+" :: passed.");
				apply.applyPatternMatcher(Integer.parseInt(resourceid), 743, "Passed", dcTime,
						FormatUtil.getString("Scheduled Task passed."));
			}
		}
		if(missedRuns!=-1 && isTimeReached){
			// Zero, or a negative count other than -1, is applied without a message; a positive
			// count adds a message with the number of runs.
			if(missedRuns<=0){
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Missed Runs :: "+missedRuns);
				apply.applyThreshold(Integer.parseInt(resourceid), 744, missedRuns, dcTime);
			}else{
				AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Missed Runs (Failed) :: "+missedRuns);
				apply.applyThreshold(Integer.parseInt(resourceid), 744, missedRuns, dcTime,
						FormatUtil.getString(taskName+" failed + "+missedRuns+" times"));
			}
		}
		if(status!=null && isTimeReached){
			AMLog.debug("ScheduledTasksUtil :: Apply Threshold for Status :: "+status);
			apply.applyPatternMatcher(Integer.parseInt(resourceid), 745, status, dcTime,
					FormatUtil.getString("Status of "+taskName+ " is "+status));
		}
	}

	/**
	 * Runs ScheduledTasks.vbs on the host through the Windows collection helper and returns its
	 * output lines, dropping lines of one character or less and the script host banner lines. Any
	 * exception inside the try is printed and an empty list is returned.
	 */
	private static ArrayList<String> getNonConfiguredScheduledTasks(Properties hostProps) {
		String toReturn = null;
		WindowsPerformDataCollectionIfcImpl wpdcimp = new WindowsPerformDataCollectionIfcImpl();
		ArrayList<String> scheduledTasks = new ArrayList<>();

		String host = hostProps.getProperty("resourceName");
		// Quotes are stripped before the domain split; a missing userName property throws here,
		// outside the try, so that exception reaches the caller.
		String userName = hostProps.getProperty("userName").replaceAll("\"", "");
		String password = hostProps.getProperty("password");

		String domain = "";

		String vbscript = "ScheduledTasks.vbs";

		try{

			int index = userName.indexOf("\\");

			if(userName.contains("\\")){
				domain = userName.substring(0, index);
				userName = userName.substring(index+1, userName.length());
			}

			Vector<String> args = new Vector<String>();
			// The domain is passed as a script argument only for remote hosts.
			if(!wpdcimp.isResourceLocalHost(host)){
				if(domain!=""){
					args.add(domain);
				}
			}

			toReturn = wpdcimp.execute(host, userName, password, vbscript, args, 300);
			scheduledTasks = new ArrayList<>();
			if(toReturn!=null){
				for(String row1:toReturn.split("\n")){
					if(row1 != ""  && row1.length()>1 && row1.indexOf("Microsoft (R) Windows Script")==-1 && row1.indexOf("(C) Microsoft Corporation")==-1){
						scheduledTasks.add(row1);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return scheduledTasks;
	}

	/**
	 * Returns the parsed Date with the pattern that matched, null when the search runs out of
	 * patterns, or a null date with pattern -1 when sDate is null or starts with 12:00:00. With
	 * dateTimeFormat given, only that pattern is tried, and a failure gives a null date and null
	 * pattern. Otherwise each call tries one pairing and recurses: all nine date patterns with
	 * HH:mm:ss, then all nine with h:mm:ss, for at most eighteen tries.
	 */
	public static Object[] getParsedDate(String sDate, String resourceid, int date_index, int time_index, String dateTimeFormat) {
		Object[] toReturn = new Object[2];
		SimpleDateFormat format = new SimpleDateFormat();
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		if((sDate != null) && !(sDate.startsWith("12:00:00"))) {
			if (dateTimeFormat != null) {
				format = new SimpleDateFormat(dateTimeFormat);
				try {
					toReturn[0] = format.parse(sDate);
					toReturn[1] = dateTimeFormat;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return toReturn;
			}
			if(time_index==timeFormat.size()){ // when we hit last time in timeformat list, we are done with the search to parse date
				AMLog.debug("ScheduledTasksUtil::getScheduledTasks:: Date time format is not parsable: "+sDate+" for resourceid: "+resourceid);
				return null; //no known format matched
			}
			String dateTime = String.format("%s %s", dateFormat.get(date_index), timeFormat.get(time_index));
			try{
				format = new SimpleDateFormat(dateTime);
				toReturn[0] = format.parse(sDate);
				toReturn[1] = dateTime;
			} catch(ParseException e) {
				// A failed pairing moves to the next date pattern with the same time pattern;
				// after the ninth, time_index advances and date_index restarts at 0, so the check
				// above ends the search after the second time pattern.
				if(date_index == (dateFormat.size()-1)){
					//last date also failed, go to next time format
					toReturn =  getParsedDate(sDate, resourceid, 0, time_index+1, dateTimeFormat);
				} else{
					toReturn =  getParsedDate(sDate, resourceid, date_index+1, time_index, dateTimeFormat);
				}
			}
		} else{
			toReturn[0] = null;
			toReturn[1] ="-1";
		}
		return toReturn;
	}
}
