/*
 * Records availability downtime and health-alert intervals in AM_MO_DowntimeData and
 * AM_HEALTH_ALERTDATA from fault events. Each event's category is matched against two static
 * attribute-ID lists that load_attributes fills, and the cached previous severity together with
 * the new severity decide whether to open a row (UPTIME 0) or close the open row by setting UPTIME
 * to the event time. Per event the four prepared statements are fetched by their registered IDs
 * and either executed at once or added to a batch, with batchWatcher marking which batches the
 * Vector overload must run and then clear. Each SQL update is also passed as text to
 * EnterpriseUtil.addUpdateQueryToFile.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventObserver;
import com.adventnet.nms.severity.SeverityInfo;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class AMAvailabilityEventListener implements EventObserver {

	/**
	 * Statement IDs registered once in the constructor; the statements themselves are looked up by
	 * these IDs on every event.
	 */
	public int addDowntimePSID, updateDowntimePSID;
	public int addHealthAlertPSID, updateHealthAlertPSID;

	/**
	 * Reassigned at the start of every update(Event, boolean) call, so batch execution in
	 * update(Vector) uses the statements fetched for the last event.
	 */
	private PreparedStatement addDowntimePs = null;
	private PreparedStatement updateDowntimePs = null;
	private PreparedStatement addHealthAlertPs = null;
	private PreparedStatement updateHealthAlertPs = null;
	/**
	 * Static and shared by all instances; entries are appended by load_attributes and
	 * updateAttributesList and never removed, so an ID can appear more than once without changing
	 * contains().
	 */
	private static ArrayList<String> availabilityAttributesList = new ArrayList<String>();
	private static ArrayList<String> healthAttributesList = new ArrayList<String>();
	/**
	 * Keys are ADD_DOWNTIME, UPDATE_DOWNTIME, ADD_HEALTHALERT and UPDATE_HEALTHALERT, set only
	 * when a statement of that kind was added to a batch.
	 */
	private HashMap<String, Boolean> batchWatcher = new HashMap<String, Boolean>();

	public AMAvailabilityEventListener() {

		AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();

		// An open downtime row is marked by UPTIME 0; the update below closes every open row of
		// the resource, not just one.
		this.addDowntimePSID = statementHandler.getPSId("INSERT INTO AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values(?,?,?,?)");
		this.updateDowntimePSID = statementHandler.getPSId("UPDATE AM_MO_DowntimeData SET UPTIME=? WHERE UPTIME=0 AND RESID=?");
		this.addHealthAlertPSID = statementHandler.getPSId("INSERT INTO AM_HEALTH_ALERTDATA (RESID,ATTRIBUTEID, DOWNTIME, UPTIME,SEVERITY,MESSAGE) values(?,?,?,?,?,?)");
		// Unlike the downtime update, this close also matches SEVERITY, so only the open row of
		// the previous severity is ended.
		this.updateHealthAlertPSID = statementHandler.getPSId("UPDATE AM_HEALTH_ALERTDATA SET UPTIME=? WHERE UPTIME=0 AND SEVERITY=? AND RESID=?");

		load_attributes();
	}

	/**
	 * Blocks the caller, polling every 500 ms, until the DEFAULTQUERIESEXECUTED config value is
	 * true; the sleep runs even on the pass that sees true, so it waits at least 500 ms. Any
	 * exception, such as an interrupt, ends the wait and loading proceeds.
	 */
	public static synchronized void load_attributes() {
		boolean defaultqueriesexecuted = false;
		try {
			while (!defaultqueriesexecuted) {
				if (DBUtil.getGlobalConfigValueasBoolean("DEFAULTQUERIESEXECUTED")) {
					defaultqueriesexecuted = true;
				}
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ResultSet rs = null;
		try {
			String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE Attribute='Availability'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				availabilityAttributesList.add(rs.getString(1));
			}
			// Closed here because rs is reassigned next; the finally block only closes the last
			// result set.
			rs.close();

			// Health attributes are limited to resource types that have a row in
			// AM_ManagedResourceType.
			query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE AND Attribute='Health'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				healthAttributesList.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		if (!ReportUtil.isAttribsForResTypeSet()) {
			ReportUtil.loadAllAttributeDetails();
		}
	}

	/**
	 * The ID goes into both lists, but update() checks the availability list first, so it is
	 * handled as an availability attribute.
	 */
	public static void updateAttributesList(String attributeId) {
		availabilityAttributesList.add(attributeId);
		healthAttributesList.add(attributeId);
	}

	public void update(Event event, boolean isBatch) throws java.rmi.RemoteException {

		AMLog.debug("inside update :ID:" + event.getId() + "\tENTITY:" + event.getEntity() + "\tTIME:" + event.getTime() + "\tSEVERITY:" + event.getSeverity());

		boolean updateDowntimeFlag = false;
		boolean updateHealthFlag = false;
		boolean addDowntimeFlag = false;
		boolean addHealthFlag = false;

		// The event source must be a numeric resource ID; otherwise parseInt throws an unchecked
		// exception out of this method.
		int resourceId = Integer.parseInt(event.getSource());
		String attributeId = event.getCategory();
		String entity = event.getEntity();

		HashMap<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(entity);
		// -1 means no cached alert for the entity, which the branches below treat like a clear (5)
		// as a starting state.
		int previousSeverity = alertInfo != null ? alertInfo.get("SEVERITY") : -1;
		int currentSeverity = event.getSeverity();
		// On an admin server, events for a resource owned by another managed server are ignored
		// here.
		if(EnterpriseUtil.getManagedServerIndex(resourceId) != 0 && EnterpriseUtil.isAdminServer()) { //If master and managed server is different,read only from managed
			return;	  
		}
		addDowntimePs = AMPreparedStatementHandler.getInstance().getPreparedStatement(addDowntimePSID);
		updateDowntimePs = AMPreparedStatementHandler.getInstance().getPreparedStatement(updateDowntimePSID);
		addHealthAlertPs = AMPreparedStatementHandler.getInstance().getPreparedStatement(addHealthAlertPSID);
		updateHealthAlertPs = AMPreparedStatementHandler.getInstance().getPreparedStatement(updateHealthAlertPSID);

		try {
			if (availabilityAttributesList.contains(attributeId)) { 
				// Downtime Calculation
				if (currentSeverity == 1 && (previousSeverity == -1 || previousSeverity == 5)) {

					// Severity 1 after none or 5 opens a downtime row: e.g. previous 5, event at
					// time T gives (resid, T, 0, 1), with UPTIME 0 marking it open and TYPE fixed
					// at 1.
					addDowntimePs.setLong(1, resourceId);
					addDowntimePs.setLong(2, event.getTime());
					addDowntimePs.setLong(3, 0);
					addDowntimePs.setInt(4, 1);
					addDowntimeFlag = true;

				} else if (currentSeverity == 5 && previousSeverity == 1) {

					// 1 to 5 closes the open downtime row with the event time; other transitions,
					// such as 4 to 1, set no flag and write nothing.
					updateDowntimePs.setLong(1, event.getTime());
					updateDowntimePs.setLong(2, resourceId);
					EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MO_DowntimeData SET UPTIME='" + event.getTime() + "' WHERE UPTIME=0 AND RESID='" + resourceId + "'");
					updateDowntimeFlag = true;

				} else if (currentSeverity == previousSeverity) {

					// Repeated severity for an availability attribute leaves without touching the
					// database.
					return;

				}
			} else if (healthAttributesList.contains(attributeId)) {
				// Severity 1 or 4 after none or 5 opens a health-alert row carrying the current
				// severity and the event text.
				if ((currentSeverity == 1 || currentSeverity == 4) && (previousSeverity == -1 || previousSeverity == 5)) {

					addHealthAlertPs.setLong(1, resourceId);
					addHealthAlertPs.setLong(2, Long.parseLong(attributeId));
					addHealthAlertPs.setLong(3, event.getTime());
					addHealthAlertPs.setLong(4, 0);
					addHealthAlertPs.setLong(5, currentSeverity);
					addHealthAlertPs.setString(6, event.getText());
					addHealthFlag = true;

				} else if (((currentSeverity == 1 && previousSeverity == 4) || (currentSeverity == 4 && previousSeverity == 1)) || (currentSeverity == 5 && (previousSeverity == 1 || previousSeverity == 4))) {

					// Closes the open row of the previous severity; for a switch between 1 and 4 a
					// new row is also opened. E.g. previous 4, current 1 at T sets UPTIME=T where
					// SEVERITY 4, then inserts (resid, attr, T, 0, 1, text).
					updateHealthAlertPs.setLong(1, event.getTime());
					updateHealthAlertPs.setLong(2, previousSeverity);
					updateHealthAlertPs.setLong(3, resourceId);
					EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_HEALTH_ALERTDATA SET UPTIME='" + event.getTime() + "' WHERE UPTIME=0 AND SEVERITY='" + previousSeverity + "' AND RESID='" + resourceId + "'");
					updateHealthFlag = true;

					if ((currentSeverity == 1 && previousSeverity == 4) || (currentSeverity == 4 && previousSeverity == 1)) {

						addHealthAlertPs.setLong(1, resourceId);
						addHealthAlertPs.setLong(2, Long.parseLong(attributeId));
						addHealthAlertPs.setLong(3, event.getTime());
						addHealthAlertPs.setLong(4, 0);
						addHealthAlertPs.setLong(5, currentSeverity);
						addHealthAlertPs.setString(6, event.getText());
						addHealthFlag = true;
					}

				} else if ((currentSeverity == 1 || currentSeverity == 4) && currentSeverity == previousSeverity) {

					// A repeated 1 or 4 closes the open row and opens a fresh one with the same
					// severity, splitting one interval into two rows at the event time.
					updateHealthAlertPs.setLong(1, event.getTime());
					updateHealthAlertPs.setLong(2, previousSeverity);
					updateHealthAlertPs.setLong(3, resourceId);
					EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_HEALTH_ALERTDATA SET UPTIME='" + event.getTime() + "' WHERE UPTIME=0 AND SEVERITY='" + previousSeverity + "' AND RESID='" + resourceId + "'");
					updateHealthFlag = true;

					addHealthAlertPs.setLong(1, resourceId);
					addHealthAlertPs.setLong(2, Long.parseLong(attributeId));
					addHealthAlertPs.setLong(3, event.getTime());
					addHealthAlertPs.setLong(4, 0);
					addHealthAlertPs.setLong(5, currentSeverity);
					addHealthAlertPs.setString(6, event.getText());
					addHealthFlag = true;
				}
			} else {
				// Events for attributes in neither list are only logged.
				AMLog.debug("AMAvailabilityEventListener: Update Availability status failed for enitity " + entity + " for Severity " + event.getSeverity());
			}

			Date dd = new Date(event.getTime());
			String logStr = null;
			
			// Updates run before inserts, so when the same severity repeats the close hits the
			// earlier open row and not the row inserted for this event.
			if (updateDowntimeFlag) {
				// In batch mode the statement is queued and the key recorded; update(Vector) runs
				// it later.
				if (isBatch) {
					updateDowntimePs.addBatch();
					logStr = new String("Downtime update added to batch : " + dd + " TIME:" + event.getTime());
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
					batchWatcher.put("UPDATE_DOWNTIME", true);
				} else {
					updateDowntimePs.execute();
					logStr = new String("Downtime updated : " + dd + " MODTIME:" + event.getTime());
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
				}
			}
			if (addDowntimeFlag) {
				if (isBatch) {
					addDowntimePs.addBatch();
					logStr = new String("New Downtime added to batch : " + dd);
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
					batchWatcher.put("ADD_DOWNTIME", true);
				} else {
					addDowntimePs.execute();
					logStr = new String("New Downtime added : " + dd);
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
				}
			}
			if (updateHealthFlag) {
				if (isBatch) {
					updateHealthAlertPs.addBatch();
					logStr = new String("HealthAlert update added to batch : " + dd + " MODTIME:" + event.getTime());
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
					batchWatcher.put("UPDATE_HEALTHALERT", true);
				} else {
					updateHealthAlertPs.execute();
					logStr = new String("HealthAlert updated : " + dd + " MODTIME:" + event.getTime());
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
				}
			}
			if (addHealthFlag) {
				if (isBatch) {
					addHealthAlertPs.addBatch();
					logStr = new String("New HealthAlert added to batch : " + dd + " MODTIME:" + event.getTime());
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
					batchWatcher.put("ADD_HEALTHALERT", true);
				} else {
					addHealthAlertPs.execute();
					logStr = new String("New HealthAlert added : " + dd + " MODTIME:" + event.getTime());
					AMLog.info(logStr + " " + severityStr(event.getSeverity()) + ". Alert: " + event);
				}
			}
		} catch (SQLException sqe) {
			// A failed statement is only printed; the event is not retried and the following
			// statements for it are skipped.
			sqe.printStackTrace();
		}
	}

	public void update(Vector eventVector) throws RemoteException {
		// With isBatch false, every event's statements are executed immediately inside
		// update(Event, boolean).
		boolean isBatch = false;
		for (Object eventObj : eventVector) {
			Event event = (Event) eventObj;
			update(event, isBatch);
		}// end for
		if (isBatch) {
			boolean executeAddBatchDowntime = batchWatcher.get("ADD_DOWNTIME") != null;
			boolean executeupdateBatchDowntime = batchWatcher.get("UPDATE_DOWNTIME") != null;
			boolean executeAddBatchHealthAlert = batchWatcher.get("ADD_HEALTHALERT") != null;
			boolean executeUpdateBatchHealthAlert = batchWatcher.get("UPDATE_HEALTHALERT") != null;

			AMLog.debug("AMAvailabilityEventListener : batchWatcher:" + batchWatcher);
			int totalSize = 0;
			try {
				// Batches run in the same close-then-open order as the immediate path, and
				// totalSize sums the update counts returned by each executeBatch.
				if (executeupdateBatchDowntime) {
					totalSize += updateDowntimePs.executeBatch().length;
					AMLog.info("AMAvailabilityEventListener:updateDowntimePs totalSize:" + totalSize);
				}
				if (executeAddBatchDowntime) {
					totalSize += addDowntimePs.executeBatch().length;
					AMLog.info("AMAvailabilityEventListener:addDowntimePs totalSize:" + totalSize);
				}
				if (executeUpdateBatchHealthAlert) {
					totalSize += updateHealthAlertPs.executeBatch().length;
					AMLog.info("AMAvailabilityEventListener:updateHealthAlertPs totalSize:" + totalSize);
				}
				if (executeAddBatchHealthAlert) {
					totalSize += addHealthAlertPs.executeBatch().length;
					AMLog.info("AMAvailabilityEventListener:addHealthAlertPs totalSize:" + totalSize);
				}
			} catch (SQLException sqe) {
				sqe.printStackTrace();
			} finally {
				// Cleared even after a failure so the next vector starts with no pending batch
				// kinds.
				batchWatcher.clear();
			}
		}
	}

	/**
	 * Falls back to "All" when SeverityInfo has no name for the value, and is used only in log
	 * text.
	 */
	private String severityStr(int sev) {
		String name = com.adventnet.nms.severity.SeverityInfo.getInstance().getName(sev);
		if (name == null) {
			name = "All";
		}
		return name;
	}

	/**
	 * Single events are always processed without batching.
	 */
	public void update(Event event) throws java.rmi.RemoteException {
		update(event, false);
	}
}
