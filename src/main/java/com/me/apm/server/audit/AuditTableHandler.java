/*
 * Runs as a thread that keeps each audit category's current table present and within its row
 * limit. Every run holds the AuditTableHandler class lock, so startup checks and rollovers from
 * different instances never overlap. The table number for each category lives in a global config
 * value, and the live row count in static AuditUtil counters. createNextTable advances both only
 * after creating and recording the table, and the startup pass reloads the counters from the
 * tables themselves.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the audit tables (AM_AUDIT_CHANGES_n, AM_AUDIT_MG_n). Started without a category at
 * server start, it makes sure each category has its current table and loads that table's row
 * count. Started for a category whose current table is full, it rolls over to table n+1: creates
 * it, records it in AM_AUDIT_CREATEDTABLES_INFO, and moves the category's table count on.
 */
public class AuditTableHandler extends Thread {

	private static Logger logger = Logger.getLogger("AUDIT");
	private String category;

	public AuditTableHandler() {
		this(null);
	}

	public AuditTableHandler(String category) {
		// The thread is named after its category, or ALL for the startup pass.
		super("AuditTableHandler-" + (category == null ? "ALL" : category));
		this.category = category;
	}

	public void run() {
		synchronized (AuditTableHandler.class) {
			try {
				if (category == null) {
					for (String cat : AuditUtil.categoryList) {
						String countValue = DBUtil.getGlobalConfigValue(countKey(cat));
						// A missing count means the category never had a table. A count whose
						// current table is absent from AM_AUDIT_CREATEDTABLES_INFO is handled the
						// same way, and a table numbered one past the count is created.
						if (countValue == null || countValue.trim().length() == 0 || !isRecorded(AuditUtil.getCurrentAuditTablename(cat))) {
							createNextTable(cat);
						} else {
							// Otherwise the in-memory counter is reloaded from the table's actual
							// row count.
							setRowCount(cat, countRows(AuditUtil.getCurrentAuditTablename(cat)));
						}
					}
				} else if (getRowCount(category) >= Long.parseLong(DBUtil.getServerConfigValue(AuditUtil.TABLE_ROW_COUNT_KEY).trim())) {
					// several inserts may start a handler; only the first one past the limit rolls over
					createNextTable(category);
				}
			} catch (Exception e) {
				// Failures, including an unparsable row limit, are logged and the thread ends;
				// nothing is retried.
				logger.log(Level.WARNING, "Audit table handling failed for " + category, e);
			}
		}
	}

	/**
	 * The monitor group category has its own counter key; every other category shares the changes
	 * key.
	 */
	static String countKey(String category) {
		return AuditUtil.CATEGORY_MONITORGROUP.equals(category) ? AuditUtil.MONITORGROUP_GLOBAL_COUNT_KEY : AuditUtil.AUDITCHANGES_GLOBAL_COUNT_KEY;
	}

	private static long getRowCount(String category) {
		return AuditUtil.CATEGORY_MONITORGROUP.equals(category) ? AuditUtil.row_Count_MonitorGroup : AuditUtil.row_Count_Changes;
	}

	private static void setRowCount(String category, long count) {
		synchronized (AuditUtil.class) {
			if (AuditUtil.CATEGORY_MONITORGROUP.equals(category)) {
				AuditUtil.row_Count_MonitorGroup = count;
			} else {
				AuditUtil.row_Count_Changes = count;
			}
		}
	}

	/**
	 * For a stored count of 3, the previous table is the current one and table prefix+4 is
	 * created. With no count, the first table is prefix+1 and no earlier row is stamped. The info
	 * row records the category, name, creation time and the category's current audit id plus one,
	 * and the previous table's row is updated with the same time. Only after that are the count
	 * key and the in-memory row count moved on.
	 */
	private static void createNextTable(String category) throws Exception {
		String countValue = DBUtil.getGlobalConfigValue(countKey(category));
		String previousTable = null;
		int next = 1;
		if (countValue != null && countValue.trim().length() > 0) {
			previousTable = AuditUtil.getCurrentAuditTablename(category);
			next = Integer.parseInt(countValue.trim()) + 1;
		}
		boolean mg = AuditUtil.CATEGORY_MONITORGROUP.equals(category);
		String tableName = (mg ? AuditUtil.MONITORGROUP_TABLE_PREFIX : AuditUtil.AUDITCHANGES_TABLE_PREFIX) + next;
		if (mg) {
			AMConnectionPool.executeUpdateStmt("create table " + tableName + " (AUDITID BIGINT NOT NULL PRIMARY KEY, USERNAME VARCHAR(100), HOSTNAME VARCHAR(255), OPERATIONDONEFROM VARCHAR(100), OPERATION INTEGER, RESOURCEID BIGINT, DESCRIPTION VARCHAR(4000), COLLECTIONTIME BIGINT)");
		} else {
			AMConnectionPool.executeUpdateStmt("create table " + tableName + " (AUDITID BIGINT NOT NULL PRIMARY KEY, USERNAME VARCHAR(100), ACCESSSEDHOST VARCHAR(255), OPERATIONID INTEGER, ID BIGINT, MESSAGE VARCHAR(4000), PARAMS VARCHAR(4000), MODIFIEDTIME BIGINT)");
		}
		long now = System.currentTimeMillis();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(AuditUtil.TABLESINFO_PS);
			ps.setString(1, category);
			ps.setString(2, tableName);
			ps.setLong(3, now);
			ps.setLong(4, (mg ? AuditUtil.audit_monitorgroup_id : AuditUtil.audit_changes_id) + 1);
			ps.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		if (previousTable != null) {
			try {
				ps = AMConnectionPool.getPreparedStatement(AuditUtil.UPDATE_INFO_TABLE_QRY);
				ps.setLong(1, now);
				ps.setString(2, previousTable);
				ps.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		DBUtil.insertOrUpdateGlobalConfigValue(countKey(category), String.valueOf(next));
		// The reset to 0 makes the next rollover check wait until the new table fills.
		setRowCount(category, 0);
		logger.log(Level.INFO, "Audit table {0} created", tableName);
	}

	private static boolean isRecorded(String tableName) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO where TABLENAME=?");
			ps.setString(1, tableName);
			rs = ps.executeQuery();
			return rs.next();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private static long countRows(String tableName) throws Exception {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select count(*) as ROWSCOUNT from " + tableName);
			// An empty result gives 0 rather than an error.
			return rs.next() ? rs.getLong("ROWSCOUNT") : 0;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
}
