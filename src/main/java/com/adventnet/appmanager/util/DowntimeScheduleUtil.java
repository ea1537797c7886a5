/*
 * Records maintenance (downtime) schedules in the database. Each task gets one configuration row
 * in AM_MAINTENANCECONFIG, timing rows in the daily, weekly or custom table chosen by its type,
 * and rows in AM_TASKIDRESOURCEIDMAPPER for each chosen resource and that resource's child
 * monitors. An edit upserts the configuration row, clears every timing and mapping row of the task
 * with deleteDownTimeScheduler(ids, false), and then re-creates them under the same id. Further
 * methods queue tasks for synchronisation to managed servers in AM_MAS_SYNCHDETAILS, close open
 * rows in AM_MO_DowntimeData, and filter or localise task lists for display. The class keeps no
 * state of its own; all shared state is in the database tables.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class DowntimeScheduleUtil {

	/**
	 * Insert the Task in to AM_XXXContainertable
	 * 
	 * @param taskName Name of the task
	 * @param taskDescription Description of the task
	 * @param taskStatus 0 means no executing state, 1 means execting state
	 * @param taskType 1 means daily, 2 means weekly, 3 means custom state
	 * @param taskStartTime Start time of the task
	 * @param taskEndTime Endtime of the task
	 * @param taskEffectFrom Start Date of the task
	 * @param taskWeekDetails weekly task details in an ArrayList type each row has a hash of startday, starttime, endday, endtime
	 * @param taskResIDs Arrays of Task ResourceIDs  Default is null
	 * @param taskIDForEdit Task id that need to considered while editing database, if not provided default is null or "".
	 * @throws SQLException
	 */
	public static String createDownTimeScheduler(String taskName,String taskDescription,int taskStatus,int taskType,String taskStartTime,String taskEndTime,String taskEffectFrom, ArrayList taskWeekDetails, String[] taskResIDs, String taskIDForEdit, String taskIDForCreation, String timezone) throws SQLException {
		
		// The timing inserts and the mapping batch all run on this Statement's connection; the
		// Statement is closed in the final finally block whatever happens.
		AMConnectionPool.getInstance();
		Statement stmt = AMConnectionPool.getConnection().createStatement();
		stmt.setQueryTimeout(600);   //10 mins
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
		int incrementedID =0;
		try
		{	
			// The edit id wins and no configuration row is inserted, because editDownTimeScheduler
			// has already updated or inserted it. A creation id inserts the configuration row
			// under the caller's id. Otherwise the id is max(TASKID)+1, e.g. existing ids 3 and 7
			// give 8. An empty edit id ("") falls through to the other branches.
			if (taskIDForEdit != null && taskIDForEdit.length() > 0)
			{
				// A non-numeric id throws NumberFormatException here, which the outer catch
				// rethrows wrapped in an SQLException before anything is written.
				incrementedID = Integer.parseInt(taskIDForEdit);
			} 
			else if (taskIDForCreation != null)
			{
				incrementedID = Integer.parseInt(taskIDForCreation);
				insertMaintenanceConfig(incrementedID, taskName, taskDescription, taskStatus, taskType, timezone);
			} 	
			else 
			{
				incrementedID = getIncrementedID("TASKID", "AM_MAINTENANCECONFIG");
				insertMaintenanceConfig(incrementedID, taskName, taskDescription, taskStatus, taskType, timezone);
			}
			// Type 1 is daily and 2 is weekly; any other value, not only 3, is stored as a custom
			// schedule.
			String insertquery_type = "";
			if(taskType == 1)
			{	
				// On SQL Server the effect-from string is converted with style 120, the ODBC
				// canonical yyyy-mm-dd hh:mi:ss form, so it must arrive in that shape.
				if(DBQueryUtil.isMssql())
				{
					insertquery_type="insert into AM_DAILYMAINTENANCE values (?,?,?,convert(Datetime,?,120))";
				}
				else
				{
					insertquery_type = "insert into AM_DAILYMAINTENANCE values (?,?,?,?)";
				}
				// Parameters are bound by position (id, start, end, effect-from), so the column
				// order of AM_DAILYMAINTENANCE must match.
				executeTaskInsert(stmt, insertquery_type, incrementedID, new String[]{taskStartTime, taskEndTime, taskEffectFrom});
			}
			else if(taskType == 2)
			{
				// One row is written per entry of taskWeekDetails. A missing key binds null, and a
				// null list throws, which ends up as an SQLException.
				insertquery_type = "insert into AM_WEEKLYMAINTENANCE values (?,?,?,?,?)";
				PreparedStatement weeklyPs = stmt.getConnection().prepareStatement(insertquery_type);
				try
				{
					weeklyPs.setQueryTimeout(600);
					for(int i=0; i< taskWeekDetails.size(); i++)
					{
						Hashtable weekDayHash = (Hashtable) taskWeekDetails.get(i);
						String startDay = (String) weekDayHash.get("STARTDAY");
						String startTime = (String) weekDayHash.get("STARTTIME");
						String endDay = (String) weekDayHash.get("ENDDAY");
						String endTime = (String) weekDayHash.get("ENDTIME");

						weeklyPs.setInt(1, incrementedID);
						weeklyPs.setString(2, startDay);
						weeklyPs.setString(3, startTime);
						weeklyPs.setString(4, endDay);
						weeklyPs.setString(5, endTime);
						weeklyPs.addBatch();
					}
					try
					{
						// All weekly rows go out in a single batch. A failure is rethrown so the
						// outer catch converts it, and the finally block still closes weeklyPs.
						weeklyPs.executeBatch();
						weeklyPs.clearBatch();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						throw e;
					}
				}
				finally
				{
					weeklyPs.close();
				}
			}
			else
			{
				// Custom schedules store only start and end; taskEffectFrom is not written for
				// this type.
				if(DBQueryUtil.isMssql())
				{
					insertquery_type = "insert into AM_CUSTOMMAINTENANCE values (?,convert(Datetime,?,120),convert(Datetime,?,120))";
				}
				else
				{
					insertquery_type = "insert into AM_CUSTOMMAINTENANCE values (?,?,?)";
				}
				executeTaskInsert(stmt, insertquery_type, incrementedID, new String[]{taskStartTime, taskEndTime});
			}

			if ((taskResIDs != null) && (!taskResIDs.equals("null"))) {
				String insertquery_associated = "";
				// Dedup set for the whole call. Example: {"5","5","x"} maps 5 once, because the
				// second "5" is already present, and "x" fails the numeric check.
				ArrayList addedList = new ArrayList();//holds parent,its childs added list

				for (int i = 0; i < taskResIDs.length; i++) {

					try {
						// The parse only validates. A non-numeric entry, including one with
						// spaces, is skipped without any message.
						Integer.parseInt(taskResIDs[i]);
					} catch (Exception e) {
						continue;
					}

					if (!addedList.contains(taskResIDs[i])) {
						addedList.add(taskResIDs[i]);

						// The parent's own row is built here but added to the batch only after its
						// children (further down), so children come first in batch order.
						insertquery_associated = "insert into AM_TASKIDRESOURCEIDMAPPER values ('" + incrementedID + "','" + taskResIDs[i] + "')";

						String parentsList = conf.parentMonitorTypes;
						String eumTypes = Constants.resourceTypesEUM;
						// The parent-type list is placed inside parentheses here, while the second
						// query below places the EUM string bare, so that constant must carry its
						// own parentheses.
						String checkesxquery = "select CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER where CHILDID=RESOURCEID and TYPE in(" + parentsList + ") and PARENTID=" + taskResIDs[i];

						ResultSet esxset = null;
						try {
							esxset = AMConnectionPool.executeQueryStmt(checkesxquery);
							while (esxset.next()) {
								// Children are recorded in addedList too, so a child under two
								// chosen parents is mapped once. A child that also appears later
								// in taskResIDs is then skipped entirely, including its own child
								// lookup.
								if (!addedList.contains(esxset.getString("CHILDID"))) {
									stmt.addBatch("insert into AM_TASKIDRESOURCEIDMAPPER values (" + incrementedID + "," + esxset.getString("CHILDID") + ")");
									addedList.add(esxset.getString("CHILDID"));
								}
							}
						} catch (Exception exc) {
							AMLog.fatal(" Error occured while getting child monitor in DowntimeScheduler " + checkesxquery + ". Msg " + exc.getMessage());
							exc.printStackTrace();
						}
						finally{AMConnectionPool.closeResultSet(esxset);}
						checkesxquery = "select CHILDID from AM_ManagedObject,AM_PARENTCHILDMAPPER where CHILDID=RESOURCEID and TYPE in " + eumTypes + " and PARENTID=" + taskResIDs[i];
						esxset = null;
						try {
							esxset = AMConnectionPool.executeQueryStmt(checkesxquery);
							while (esxset.next()) {
								if (!addedList.contains(esxset.getString(("CHILDID")))) {
									stmt.addBatch("insert into AM_TASKIDRESOURCEIDMAPPER values (" + incrementedID + "," + esxset.getString("CHILDID") + ")");
									addedList.add(esxset.getString("CHILDID"));
								}
							}
						} catch (Exception exc) {
							AMLog.fatal(" Error occured while getting EUM child monitor in DowntimeScheduler " + checkesxquery + ". Msg " + exc.getMessage());
							exc.printStackTrace();
						}finally{AMConnectionPool.closeResultSet(esxset);}
						stmt.addBatch(insertquery_associated);
					}
				}
				try {
					// Every mapping row of every resource is written in this one batch. A failure
					// is rethrown and becomes an SQLException below.
					stmt.executeBatch();
					stmt.clearBatch();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			// Callers see only SQLException: one is rethrown as is, and any other exception is
			// wrapped with its message and cause.
			if (exc instanceof SQLException) {
				throw (SQLException) exc;
			}
			throw new SQLException(exc.getMessage(), exc);
		}
		finally{try{if(stmt!=null)stmt.close();}catch(Exception ee){ee.printStackTrace();}}
		// For an edit this is the edit id unchanged, so the caller can use the result the same way
		// in both cases.
		return String.valueOf(incrementedID);
	}

	// Runs a task schedule insert on the statement's connection, binding the task id first and then the given values
	private static void executeTaskInsert(Statement stmt, String query, int taskID, String[] values) throws SQLException {
		PreparedStatement ps = stmt.getConnection().prepareStatement(query);
		try {
			ps.setQueryTimeout(600);
			ps.setInt(1, taskID);
			// Values go to positions 2 onward after the id. Example: three values bind parameters
			// 2, 3 and 4 as strings.
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 2, values[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	// Inserts the task configuration row with bound parameters
	private static void insertMaintenanceConfig(int taskID, String taskName, String taskDescription, int taskStatus, int taskType, String timezone) throws Exception {
		PreparedStatement ps = null;
		try {
			// This statement comes from the pool rather than from the caller's Statement, and it
			// is released through the pool in the finally block.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME, TASKDESCRIPTION, STATUS, TYPE,TIMEZONE) values (?,?,?,?,?,?)");
			ps.setInt(1, taskID);
			ps.setString(2, taskName);
			ps.setString(3, taskDescription);
			ps.setInt(4, taskStatus);
			ps.setInt(5, taskType);
			ps.setString(6, timezone);
			ps.execute();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Insert the Task in to AM_XXXContainertable
	 * 
	 * @param taskName Name of the task
	 * @param taskDescription Description of the task
	 * @param taskStatus 0 means no executing state, 1 means execting state
	 * @param taskType 1 means daily, 2 means weekly, 3 means custom state
	 * @param taskStartTime Start time of the task
	 * @param taskEndTime Endtime of the task
	 * @param taskEffectFrom Start Date of the task
	 * @param taskWeekDetails weekly task details in an ArrayList type each row has a hash of startday, starttime, endday, endtime
	 * @param taskResIDs Arrays of Task ResourceIDs  Default is null
	 * @param taskIDForEdit Task id that need to considered while editing database, if not provided default is null or "".
	 * @throws SQLException
	 */
	public static String createDownTimeScheduler(String taskName,String taskDescription,int taskStatus,int taskType,String taskStartTime,String taskEndTime,String taskEffectFrom, ArrayList taskWeekDetails, String[] taskResIDs, String taskIDForEdit, String timezone) throws SQLException {
		// Passing null as the creation id means a brand-new task (no edit id) takes its id from
		// max(TASKID)+1.
		return createDownTimeScheduler(taskName, taskDescription, taskStatus, taskType, taskStartTime, taskEndTime, taskEffectFrom, taskWeekDetails, taskResIDs, taskIDForEdit, null, timezone);
	}

	/**
	 * Delete the Task in to AM_XXXContainertable
	 * 
	 * @param taskIDs Arrays of taskids
	 * @throws SQLException
	 */
	public static void deleteDownTimeScheduler(String[] taskIDs, boolean isNotEdit) throws SQLException {
		
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		AMConnectionPool.getInstance();
		Statement todelete = AMConnectionPool.getConnection().createStatement();
		todelete.setQueryTimeout(600);   //10 mins
		String type = "";
		String mgType = "";
		int taskid=-1;
		String query = "";
		String resid = "";
		ArrayList resourceid = new ArrayList();
		PreparedStatement ps = null;
		
		try {
			// One prepared lookup is reused for every task. If preparing fails, ps stays null, the
			// per-task lookup then fails inside its own try, and the deletes are still queued.
			ps = AMConnectionPool.getPreparedStatement("select (case when AM_MAINTENANCECONFIG.TYPE='1' then 'daily' when AM_MAINTENANCECONFIG.TYPE='2' then 'weekly' else 'custom' end) as TYPE,AM_TASKIDRESOURCEIDMAPPER.RESOURCEID,AM_ManagedObject.TYPE  from AM_MAINTENANCECONFIG,AM_TASKIDRESOURCEIDMAPPER,AM_ManagedObject where AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=?");
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(int i = 0; i < taskIDs.length; i++) {	
			
			// A non-numeric id throws out of the method here, before any queued delete has run.
			taskid = Integer.parseInt(taskIDs[i]);
			// True means a full delete: open downtime rows of the mapped resources are closed and
			// the configuration row is removed. False, the edit path, keeps the configuration row.
			if(isNotEdit) {
				try {
					ps.setInt(1, taskid);
					rs = ps.executeQuery();
					while(rs.next()){
						type = rs.getString("TYPE");
						resid = rs.getString(2);
						mgType = rs.getString(3);
						// For a resource of type hai, the resource's own open row and those of
						// every child in AM_PARENTCHILDMAPPER are closed, and the children share
						// one timestamp.
						if (mgType.equalsIgnoreCase("hai") && (!resourceid.contains(resid))) { //for an HA server all uptime and downtime report for the HA server name until the deleted date
							long current_time = System.currentTimeMillis();
							updateAM_MO_DowntimeData(resid, System.currentTimeMillis());
							String selectQuery = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID = "+resid;
							ResultSet rsSelect = AMConnectionPool.executeQueryStmt(selectQuery);
							while (rsSelect.next()) {
								updateAM_MO_DowntimeData(rsSelect.getString(1), current_time);
							}
							AMConnectionPool.closeResultSet(rsSelect);
						} else {
							// Resources of any other type close only their own open row.
							updateAM_MO_DowntimeData(resid, System.currentTimeMillis());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{AMConnectionPool.closeResultSet(rs);}
				query = "delete from AM_MAINTENANCECONFIG where TASKID=" + taskid;
				todelete.addBatch(query);
			}
			// generic delete query to delete a Downtime Task from all the 4 tables
			query = "delete from AM_DAILYMAINTENANCE where TASKID="+taskid;
			todelete.addBatch(query);

			query = "delete from AM_WEEKLYMAINTENANCE where TASKID="+taskid;
			todelete.addBatch(query);

			query = "delete from AM_CUSTOMMAINTENANCE where TASKID=" + taskid;
			todelete.addBatch(query);

			query = "delete from AM_TASKIDRESOURCEIDMAPPER where TASKID="+taskid;
			todelete.addBatch(query);

		}
		AMConnectionPool.closePreparedStatement(ps);

		try {
			// Every delete of every task runs in one batch. A failure is only printed, not thrown,
			// so editDownTimeScheduler goes on to re-create the task.
			todelete.executeBatch();
			todelete.clearBatch();
		}
		catch(Exception e) {
			e.printStackTrace();
		}finally{try{if(todelete!=null)todelete.close();}catch(Exception ee){ee.printStackTrace();}}   
	}
	/**
	 * Edit the Task in to AM_XXXContainertable
	 * 
	 * @param taskID
	 * @param taskName
	 * @param taskDescription
	 * @param taskStatus
	 * @param taskType
	 * @param taskStartTime
	 * @param taskEndTime
	 * @param taskEffectFrom
	 * @param taskWeekDetails
	 * @param taskResIDs
	 * @param timezone
	 * @throws SQLException
	 */
	public static void editDownTimeScheduler(String taskID, String taskName,String taskDescription,int taskStatus,int taskType,String taskStartTime,String taskEndTime,String taskEffectFrom, ArrayList taskWeekDetails, String[] taskResIDs, String timezone) throws SQLException {
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		boolean isUpdate = false;
		PreparedStatement ps = null;
		// A non-numeric id throws NumberFormatException before any query runs.
		int taskid = Integer.parseInt(taskID);
		try {		
			String selectQuery = "select * from AM_MAINTENANCECONFIG where TASKID=" + taskid;
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			// Any returned row marks the task as existing, which picks the update branch below
			// instead of the insert.
			while(rs.next()) {
				isUpdate = true;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}finally{AMConnectionPool.closeStatement(rs);}
		try {
			if(isUpdate) {
				ps = AMConnectionPool.getPreparedStatement("update AM_MAINTENANCECONFIG set TASKNAME = ?, TASKDESCRIPTION = ?, STATUS = ?, TYPE = ?, TIMEZONE = ? where TASKID=?");
				ps.setString(1, taskName);
				ps.setString(2, taskDescription);
				ps.setInt(3, taskStatus);
				ps.setInt(4, taskType);
				ps.setString(5, timezone);
				ps.setInt(6, taskid);
			} else {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME, TASKDESCRIPTION, STATUS, TYPE,TIMEZONE) values (?,?,?,?,?,?)");
				ps.setInt(1, taskid);
				ps.setString(2, taskName);
				ps.setString(3, taskDescription);
				ps.setInt(4, taskStatus);
				ps.setInt(5, taskType);
				ps.setString(6, timezone);
			}
			// Errors from the upsert are only printed; the delete and re-create below still run.
			ps.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{AMConnectionPool.closePreparedStatement(ps);}
		// The order matters. The delete clears the old timing and mapping rows but keeps the
		// configuration row, and the create then receives taskID as the edit id, so it neither
		// inserts a second configuration row nor has its new rows deleted.
		deleteDownTimeScheduler(new String[]{taskID}, false);
		createDownTimeScheduler(taskName,taskDescription,taskStatus,taskType,taskStartTime,taskEndTime,taskEffectFrom,taskWeekDetails,taskResIDs,taskID,timezone);

	}
	/**
	 * syId is a comma-separated id list placed inside IN (...), e.g. "2,5". Rows come back ordered
	 * by ID, one map each. The key ugLe is set to "true" only when a licence upgrade is required
	 * for managed servers or LICENSESTATUS is "FALSE". Errors are printed and the rows read so far
	 * are returned.
	 */
	public static ArrayList getMASInfo(String syId)
	{
		ArrayList retList=new ArrayList();
		ResultSet rs = null;
		try
		{
			String query = "select * from AM_MAS_SERVER where ID in ("+syId+") order by ID";
			rs= AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				Map syJobinfo=new HashMap();
				syJobinfo.put("ID",rs.getString("ID"));
				syJobinfo.put("SERVERNAME",rs.getString("SERVERNAME"));
				syJobinfo.put("HOST",rs.getString("HOST"));
				syJobinfo.put("PORT",rs.getString("PORT"));
				syJobinfo.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
				syJobinfo.put("STATE",rs.getString("STATE"));
				syJobinfo.put("SSLPORT",rs.getString("SSLPORT"));
				syJobinfo.put("SERVERTYPE",rs.getString("SERVERTYPE"));
				if(EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || rs.getString("LICENSESTATUS").equals("FALSE"))
				{
					syJobinfo.put("ugLe","true");		
				}
				retList.add(syJobinfo);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		AMConnectionPool.closeResultSet(rs);
		return retList;
	}
	/**
	 * Joins the elements with commas and no spaces, e.g. {"1","2","3"} gives "1,2,3". A null or
	 * empty array gives "", and a null element appears as "null".
	 */
	public static String getCommaSeperated(String[] array)
	{
		StringBuffer condition=new StringBuffer();
		if(array==null)
			return "";
		if(array==null || array.length==0)
			return "";
		for(int i=0;i<array.length;i++)
		{
			if(i+1==array.length)
				condition.append(array[i]);
			else
				condition.append(array[i]+",");
		}
		return condition.toString();
	}
	/**
	 * Same join for a Vector, using each element's string form, e.g. [4, 9] gives "4,9".
	 */
	public static String getCommaSeperated(Vector array)
	{
		StringBuffer condition=new StringBuffer();
		if(array==null)
			return "";
		if(array==null || array.size()==0)
			return "";
		for(int i=0;i<array.size();i++)
		{
			if(i+1==array.size())
				condition.append(array.get(i));
			else
				condition.append(array.get(i)+",");
		}
		return condition.toString();
	}

	public static void handleMASSYNCHDETAILS(String taskID, String taskAction, String masID) throws SQLException
	{
		try
		{
			// Each comma-separated part must parse as an int, or the method logs and returns
			// without writing anything. "4,9" passes, while "4, 9" fails on " 9".
			String[] taskids = taskID.split(",");
			for(int i=0; i<taskids.length; i++)
			{
				Integer.parseInt(taskids[i]);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("[DowntimeScheduleUtil][handleMASSYNCHDETAILS] Improper taskid : "+taskID);
			e.printStackTrace();
			return;
		}
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		Statement stmt = AMConnectionPool.getConnection().createStatement();
		String selectQuery = "select LASTTASKACTION from AM_MAS_SYNCHDETAILS where TASKID IN ("+taskID+")";
		boolean isEntry = false;
		boolean isDelete = false;
		// Action codes: 2 for "edit", 3 for "delete", and 1 for anything else, including null.
		int action = 1;
		if(masID!=null)
		{
			selectQuery+=" and MASID="+masID;
		}
		if("edit".equals(taskAction))
		{
			action = 2;
		}
		else if("delete".equals(taskAction))
		{
			action = 3;
		}
		try
		{
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			// Only the last row returned decides the outcome. If its LASTTASKACTION is 3, the
			// entry counts as deleted.
			if(rs.last())
			{
				if(rs.getInt(1)==3)
				{
					isDelete = true;
				}
				isEntry = true;
			}
			if(isEntry)
			{
				if(!isDelete)
				{
					// For an existing entry that is not deleted, the row is updated at once rather
					// than batched, so the batch below is skipped.
					String updateQuery = "update AM_MAS_SYNCHDETAILS set STATUS='TOSYNCH', LASTTASKACTION="+action+" where TASKTYPE=1 and TASKID in ("+taskID+")";
					if(masID!=null)
					{
						updateQuery+=" and MASID="+masID;
					}
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
				else
				{
					// After a delete, fresh rows are queued for every server of type 'PY' and
					// every given task id, using the current action code.
					Vector masIDs = getMASIDs();
					for(int i=0; i<masIDs.size(); i++)
					{
						String[] ids = taskID.split(",");
						for(int j=0; j<ids.length; j++)
						{
							String insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values ("+masIDs.get(i).toString()+",1,"+ids[j]+","+action+",'TOSYNCH')";
							stmt.addBatch(insertQuery);
						}
					}
				}
			}
			else
			{
				if(masID!=null)
				{
					// With a specific server, the given task ids are ignored: every task in
					// AM_MAINTENANCECONFIG is queued for that server with action 1.
					Vector taskIDs = getTaskIDs();
					for(int i=0; i<taskIDs.size(); i++)
					{
						String insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values ("+masID+",1,"+taskIDs.get(i).toString()+",1,'TOSYNCH')";
						stmt.addBatch(insertQuery);
					}
				}
				else
				{
					// With no server given, every 'PY' server gets a row for each given task id
					// with the current action code.
					Vector masIDs = getMASIDs();
					for(int i=0; i<masIDs.size(); i++)
					{
						String[] ids = taskID.split(",");
						for(int j=0; j<ids.length; j++)
						{
							String insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values ("+masIDs.get(i).toString()+",1,"+ids[j]+","+action+",'TOSYNCH')";
							stmt.addBatch(insertQuery);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				// The batch runs only in the insert cases; in the update case nothing was queued.
				if(!isEntry || (isEntry && isDelete))
				{
					stmt.executeBatch();
					stmt.clearBatch();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}finally{try{AMConnectionPool.closeResultSet(rs);if(stmt!=null)stmt.close();}catch(Exception ee){ee.printStackTrace();}}
		}
	}
	/**
	 * Returns the IDs of servers with SERVERTYPE 'PY' as strings, in ascending order, or an empty
	 * Vector if the query fails.
	 */
	public static Vector getMASIDs()
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String query = "select ID from AM_MAS_SERVER where SERVERTYPE='PY' order by ID";
		Vector retList = new Vector();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				retList.add(rs.getString("ID"));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		AMConnectionPool.closeResultSet(rs);
		return retList;
	}
	/**
	 * Returns every task id in ascending order, as strings; used to queue all tasks for one
	 * server.
	 */
	private static Vector getTaskIDs()
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String query = "select TASKID from AM_MAINTENANCECONFIG order by TASKID";
		Vector retList = new Vector();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				retList.add(rs.getString("TASKID"));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		AMConnectionPool.closeResultSet(rs);
		return retList;
	}
	/**
	 * Returns max(column)+1: a maximum of 7 gives 8. An empty table yields SQL NULL and therefore
	 * 1, and a failed query leaves -1.
	 */
	private static int getIncrementedID(String columnName,String tablename) 
	{
		int tableid = -1;
		ResultSet rs = null;
		try
		{
			String qry = "select max("+columnName+")+1 as tableid from "+tablename;
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next())
			{
				String val = rs.getString(1);
				if(val==null || val.equals("NULL")) {
					tableid = 1;
				} else {
					tableid = Integer.parseInt(val);
				}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally{AMConnectionPool.closeResultSet(rs);}
		return tableid;
	}

	/**
	 * haid must parse as an int, or the exception is printed and nothing changes. Each task mapped
	 * to that resource is then passed on to handleMASSYNCHDETAILS with no server id, one task at a
	 * time.
	 */
	public static void updateMASSYNCHDETAILS(String haid,String taskAction) throws SQLException
	{
		ResultSet rs = null;
		String selectQuery = "select TASKID from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID="+haid;
		Vector taskIDs = new Vector();
		boolean isEntry = false;
		try
		{
			Integer.parseInt(haid);
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			while(rs.next())
			{
				handleMASSYNCHDETAILS(rs.getString("TASKID"),taskAction, null);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}finally{AMConnectionPool.closeResultSet(rs);}

	}
	/**
	 * Sets UPTIME only on rows of TYPE 3 for this resource that are still open (UPTIME 0), so rows
	 * already closed keep their time. The same statement text is also handed to
	 * EnterpriseUtil.addUpdateQueryToFile. Errors are only printed.
	 */
	public static void updateAM_MO_DowntimeData(String resid, long up) {        			
		String updateQuery="update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+ resid +" and TYPE = 3 and UPTIME = 0";
		try{
			com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(updateQuery);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}        	
	}        
	/**
	 * Same as the method above, but for TYPE 1 rows. The resource id is parsed as a long first, so
	 * a non-numeric id fails before any update and is only printed.
	 */
	public static void updateAM_MO_DowntimeData_MonitorDown(String resid, long up) {
		try{
			String updateQuery="update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+ Long.parseLong(resid) +" and TYPE = 1 and UPTIME = 0";
			com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(updateQuery);
			com.adventnet.appmanager.util.EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}        	
	}

	/**
	 * This method will return a list of downtime tasks corresponding to the user specified
	 * @param remoteUser
	 * @param list
	 * @return
	 */
	public static ArrayList<Properties> getTaskListofUser(String remoteUser, ArrayList<Properties> list) {
		// An empty search string gives the pattern "%%", which matches any task name that is not
		// null.
		return getTaskListofUser(remoteUser, list, "");
	}
	
	/**
	 * This method will return a list of downtime tasks corresponding to the user specified
	 * @param remoteUser
	 * @param list
	 * @param searchQ upto now this method is using only the task name matching the search entered
	 * @return
	 */
	public static ArrayList<Properties> getTaskListofUser(String remoteUser, ArrayList<Properties> list, String searchQ) {
		ResultSet rs=null;
		PreparedStatement ps=null;
		ArrayList<String> taskList= new ArrayList<String>();
		ArrayList<Properties> toRemove= new ArrayList<Properties>();
		try {
			ps = AMConnectionPool.getPreparedStatement("select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable " +
					"where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID " +
					"AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_DAILYMAINTENANCE.TASKID " +
					"and AM_UserPasswordTable.USERNAME=?  and TASKNAME like ? " +
					"union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable " +
					"where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID " +
					"AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_WEEKLYMAINTENANCE.TASKID " +
					"and AM_UserPasswordTable.USERNAME=?  and TASKNAME like ? ) " +
					"union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable " +
					"where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID " +
					"AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_CUSTOMMAINTENANCE.TASKID " +
					"and AM_UserPasswordTable.USERNAME=?  and TASKNAME like ?)");
			// The same user and pattern are bound into each of the three union parts: i=0 fills
			// positions 1 and 2, i=1 fills 3 and 4, and i=2 fills 5 and 6.
			String likePattern = "%"+searchQ+"%";
			for(int i=0; i<3; i++){
				ps.setString(2*i+1, remoteUser);
				ps.setString(2*i+2, likePattern);
			}
			rs = ps.executeQuery();
			
			while(rs.next()){
				taskList.add(rs.getString("TASKID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);AMConnectionPool.closePreparedStatement(ps);}
		// Returns null, not an empty list, when the user has no matching tasks or the query
		// failed, so callers must check for null.
		if(taskList.isEmpty()){
			return null;
		}

		// Filters the caller's own list in place, keeping only entries whose TASKID belongs to the
		// user. Removal happens in a second pass so the list is not changed while being iterated.
		for(Properties taskInfo:list){
			String taskId=taskInfo.getProperty("TASKID");
			if(!taskList.contains(taskId)){
				toRemove.add(taskInfo);
			}
		}
		
		for(Properties taskInfo:toRemove){
			list.remove(taskInfo);
		}

		return list;
	}
	/**
	 * This method will convert the date to full representaion of 18N format
	 * @param list List where maintenance tasks stored
	 * @return
	 */
	public static ArrayList<Properties> convertTo18N(ArrayList<Properties> list){
		// Changes each Properties entry in place; types other than Weekly and Only Once are left
		// unchanged.
		for(Properties schedule:list){
			try{ 
				if("Weekly".equalsIgnoreCase((String)schedule.get("TYPE"))){
					String starttime=(String)schedule.get("STARTTIME");
					// The value is split at the first space only: "Monday 10:00" gives the
					// localised form of "Monday" followed by " 10:00". A value with no space
					// throws, and both times are stored only after both succeed, so that entry
					// stays unchanged.
					String splitup[]= starttime.split(" ",2);
					String startday = com.adventnet.appmanager.util.FormatUtil.getString(splitup[0]);
					startday+=" "+splitup[1];

					String endtime=(String)schedule.get("ENDTIME");
					splitup= endtime.split(" ",2);
					String endday = com.adventnet.appmanager.util.FormatUtil.getString(splitup[0]);
					endday+=" "+splitup[1];

					schedule.put("STARTTIME", startday);
					schedule.put("ENDTIME", endday);
				}else if("Only Once".equalsIgnoreCase((String)schedule.get("TYPE"))){
					// Parses with the legacy Date(String) constructor and reformats as a full date
					// and time in the default locale. If only the end time fails to parse, the
					// start time has already been replaced.
					Date d = new java.util.Date((String)schedule.get("STARTTIME"));
		    	    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, java.util.Locale.getDefault());
		    	    String formattedDate =df.format(d);
		    	    schedule.put("STARTTIME", formattedDate);
		    	    d = new java.util.Date((String)schedule.get("ENDTIME"));
		    	    formattedDate =df.format(d);
		    	    schedule.put("ENDTIME", formattedDate);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}	
}
