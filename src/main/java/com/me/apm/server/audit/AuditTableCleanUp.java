package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drops the oldest audit tables of each category beyond the number to keep, the server setting
 * am.audit.tables.maxcount, and their AM_AUDIT_CREATEDTABLES_INFO rows. The current table is
 * always kept; with the setting unset nothing is dropped.
 */
public class AuditTableCleanUp extends Thread {

	private static Logger logger = Logger.getLogger("AUDIT");
	public static final String TABLE_MAX_COUNT_KEY = "am.audit.tables.maxcount";

	public AuditTableCleanUp() {
		super("AuditTableCleanUp");
	}

	public void run() {
		String maxCount = DBUtil.getServerConfigValue(TABLE_MAX_COUNT_KEY);
		if (maxCount == null || maxCount.trim().length() == 0) {
			return;
		}
		int keep = Math.max(1, Integer.parseInt(maxCount.trim()));
		synchronized (AuditTableHandler.class) {
			for (String category : AuditUtil.categoryList) {
				String current = AuditUtil.getCurrentAuditTablename(category);
				// newest first
				List<String> tables = AuditUtil.getAuditTablenames(category, 0, true);
				for (int i = keep; i < tables.size(); i++) {
					if (!tables.get(i).equals(current)) {
						drop(tables.get(i));
					}
				}
			}
		}
	}

	private void drop(String tableName) {
		PreparedStatement ps = null;
		try {
			AMConnectionPool.executeUpdateStmt("drop table " + tableName);
			ps = AMConnectionPool.getPreparedStatement("delete from AM_AUDIT_CREATEDTABLES_INFO where TABLENAME=?");
			ps.setString(1, tableName);
			ps.executeUpdate();
			logger.log(Level.INFO, "Audit table {0} dropped", tableName);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Can't drop audit table " + tableName, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
