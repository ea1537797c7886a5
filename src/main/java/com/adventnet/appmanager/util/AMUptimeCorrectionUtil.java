/*
 * Records a host's downtime window after the host reports that it restarted. checkAndCorrectUptime
 * reads the host's latest collection time through getLastDCTimeForHost and its newest type-1
 * downtime row through getLastDownAndUptimeVals. From these it derives a downtime start and a boot
 * instant, then either updates the open row or inserts a new row plus a reason row. Each executed
 * statement is also passed to EnterpriseUtil.addUpdateQueryToFile. The caller gets
 * "downtime#uptime" in epoch milliseconds, or null when no window was derived.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

public class AMUptimeCorrectionUtil
{
	/**
	 * All times are epoch milliseconds, and currUptimeVal is the host's reported uptime, so
	 * scriptExecutionTime - currUptimeVal is the boot instant. Returns null when there was no
	 * restart or no prior collection, when the last collection predates this server's start, or
	 * when the derived downtime is not earlier than boot.
	 */
	public static String checkAndCorrectUptime(int resorceID,long dcTime,long currUptimeVal,boolean isServerRestarted,int pollingInterval,long scriptExecutionTime,String dispName)
	{
		// A value of -1 means no script timestamp was given, so the collection time becomes the
		// reference instant.
		if(scriptExecutionTime == -1){
			scriptExecutionTime = dcTime;
		}
		StringBuffer message = null;
		AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "  isServerRestarted: " + isServerRestarted);
		if (!isServerRestarted)
		{
			return null;
		}
		boolean update = false;
		long downtime = -1;
		long exact_uptime = -1;
		long updated_lastDCTime = -1;
		long lastDCTime = getLastDCTimeForHost(resorceID);
		AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "  currDCTime: " + (new Date(dcTime))+ "			lastDCTime: " + (new Date(lastDCTime))+"	scriptExecutionTime: " + new Date(scriptExecutionTime) + "	currUptimeVal: " + currUptimeVal);
		if (lastDCTime == -1)
		{
			return null;
		}
		//Calculate previous polling cycle time
		long incre = (pollingInterval + 900) * 1000;
		long expectedPrevPolling = dcTime - incre;
		AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "  expectedPrevPolling: " + (new Date(expectedPrevPolling)));
		if(lastDCTime < expectedPrevPolling)
		{
			// When cycles were missed, the last-seen time is re-estimated as one interval before
			// boot. For example, dcTime 10,000,000 with uptime 600,000 and interval 300 s gives
			// 10,000,000 - 600,000 - 300,000 = 9,100,000.
			updated_lastDCTime = dcTime - currUptimeVal - (pollingInterval*1000);
		}
		// The estimate replaces the stored time only when it is not earlier, so lastDCTime never
		// moves back.
		if(updated_lastDCTime != -1 && updated_lastDCTime >= lastDCTime){
			lastDCTime = updated_lastDCTime;
		}
		AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "  lastDCTime-Final: " + (new Date(lastDCTime)));
		// A last collection before this server started means the gap may be the server's own
		// outage, so nothing is recorded.
		if(lastDCTime < AMDiagnoseUtil.getServerStartTime()){
			AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "		Appmanager got restarted after the lastDCtime and before next polling so alarm is not generated... and serverStartTime: " + AMDiagnoseUtil.getServerStartTime());
			return null;
		}
		ArrayList<Long> lastDownAndUptimeVals = getLastDownAndUptimeVals(resorceID);
		AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "   Last Downtime and Uptime Values: " + lastDownAndUptimeVals);
		// With no earlier downtime row, a new window runs from the last collection to boot.
		if(lastDownAndUptimeVals == null || lastDownAndUptimeVals.size() == 0){
			downtime = lastDCTime;
			exact_uptime = scriptExecutionTime - currUptimeVal;
		}
		else{
			long downtime_db = lastDownAndUptimeVals.get(0);
			long uptime_db = lastDownAndUptimeVals.get(1);
			// UPTIME 0 marks a row that is still open, so that row is closed with an update
			// instead of an insert.
			if(uptime_db == 0){
				downtime = downtime_db;
				exact_uptime = scriptExecutionTime - currUptimeVal;
				update = true;
			}else{
				long diff = scriptExecutionTime - uptime_db;
				AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "Diff value: "+diff+"	scriptExecutionTime:"+scriptExecutionTime);
				// A stored uptime equal to the reference instant means the same row is rewritten
				// with the recomputed boot instant.
				if (diff == 0)
				{
					downtime = downtime_db;
					exact_uptime = scriptExecutionTime - currUptimeVal;
					update = true;
				}
				else if(diff > currUptimeVal)
				{
					// The previous window ended further back than the current uptime reaches, so a
					// new window from the last collection is inserted. A positive diff not above
					// currUptimeVal, or a negative one, leaves downtime at -1, and nothing is
					// written.
					downtime = lastDCTime;
					exact_uptime = scriptExecutionTime - currUptimeVal;
				}
			}
		}
		AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "   Final Downtime : " + (new Date(downtime)));
		AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "   Final Exact Uptime : " + (new Date(exact_uptime)));

		// Both values must be set and the window must have positive length; downtime 9,100,000 and
		// uptime 9,400,000 pass.
		if(downtime != -1 && exact_uptime != -1 && downtime < exact_uptime){
			StringBuffer query = new StringBuffer();
			if (update)
			{

				query.append("update AM_MO_DowntimeData set UPTIME=");
				query.append(exact_uptime);
				query.append(" where DOWNTIME=");
				query.append(downtime);
				query.append(" and RESID=");
				query.append(resorceID);
			}
			else
			{
				// The reason row is inserted first so the downtime row can reference its id; if
				// that insert fails, the id becomes -1.
				int reasonID = DBQueryUtil.getIncrementedID("REASONID", "AM_DOWNTIMEREASON");
				try{
				// Escape single quotes so the display name cannot break out of the SQL literal
				String reason = String.valueOf(FormatUtil.getString("am.webclient.historydata.resource.downtime.reason",new String[] {dispName})).replace("'", "''");
				AMConnectionPool.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION) values (" + reasonID + ",'"+reason + "','"+reason+"')");
				}catch(Exception ex){
					ex.printStackTrace();
					reasonID = -1;
				}
				query.append("insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) values (");
				query.append(resorceID).append(",");
				query.append(downtime).append(",");
				query.append(exact_uptime).append(",");
				// TYPE 1 is the row kind that getLastDownAndUptimeVals reads back.
				query.append(1).append(",");
				query.append(reasonID).append(")");
			}
			AMLog.debug("HOST UPTIME CORRECTION: resourceId: " + resorceID + "   Uptime Correction Query : " + query);
			try
			{
				AMConnectionPool.executeUpdateStmt(query.toString());
				// For inserts, the copy handed to addUpdateQueryToFile has its last value, the
				// local reason id, replaced by -1.
				int reasonIdIndex=query.lastIndexOf(",");
				String query1=query.toString();
				if(!update){
				query1=query.substring(0,reasonIdIndex);
				query1=query1+",-1)";
				}
				EnterpriseUtil.addUpdateQueryToFile(query1);
			}
			catch(Exception ex)
			{
				if(update){
					AMLog.fatal("HOST UPTIME CORRECTION : Exception while updating the down time for Availability ",ex);
				}else{
					AMLog.fatal("HOST UPTIME CORRECTION : Exception while inserting the down time for Availability ",ex);
				}
			}
			// The result is built even when the write above threw, because that exception is only
			// logged.
			message = new StringBuffer();
			message.append(downtime);
			message.append("#");
			message.append(exact_uptime);
		}
		if (message != null)
		{
			return message.toString();
		}
		return null;
	}

	/**
	 * Returns [DOWNTIME, UPTIME] from the resource's row at the latest TYPE=1 downtime. Returns
	 * null when no such row exists or the query fails.
	 */
	private static ArrayList<Long> getLastDownAndUptimeVals(int resorceID)
	{
		ResultSet rs = null;
		StringBuffer queryBuf = new StringBuffer();
		queryBuf.append("select DOWNTIME,UPTIME from AM_MO_DowntimeData where RESID=");
		queryBuf.append(resorceID);
		queryBuf.append(" and DOWNTIME=(select MAX(DOWNTIME) from AM_MO_DowntimeData");
		queryBuf.append( " where RESID=");
		queryBuf.append(resorceID);
		queryBuf.append(" AND TYPE=1)");
		ArrayList<Long> values = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
			if (rs.next())
			{
				values = new ArrayList<>();
				long down = rs.getLong("DOWNTIME");
				long up = rs.getLong("UPTIME");
				values.add(down);
				values.add(up);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return values;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return values;
	}

	/**
	 * MAX over no rows yields SQL NULL, which getLong reads as 0. The final check therefore maps
	 * that, a failed query or any non-positive value to -1.
	 */
	public static long getLastDCTimeForHost(int resorceID)
	{
		long last_dc_time = -1l;
		ResultSet rs = null;
		String query = "SELECT MAX(COLLECTIONTIME) FROM AM_ManagedObjectData WHERE RESID=" + resorceID;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next())
			{
				last_dc_time = rs.getLong(1);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			last_dc_time = -1l;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		if (last_dc_time <= 0)
		{
			return -1l;
		}
		return last_dc_time;
	}
}
