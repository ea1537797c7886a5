/*
 * getAllExistingModifiedTime maps each stored announcement id to its last modified time for a
 * caller to compare against. addInProdAdDetailsInDB and updateInProdAdDetailsInDB build their SQL
 * from COLUMNS and bind values through execute. deleteOtherExistingAds removes rows and then has
 * InProdAdNotificationTask remove their images, and loadInProdAnnouncementProps replaces readyAds
 * with the rows to show now. Every database error is only written to the debug log, so callers get
 * an empty or partial result instead of an exception.
 */
package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps the in-product announcements in AM_INPRODAD_DETAILS, one row per announcement
 * (CREATOR_ID), and loads those to show now into readyAds.
 */
public class InProdAdNotificationDBUtil {

	/**
	 * This order fixes both the column list and the placeholder order; CREATOR_ID must stay first,
	 * because the update drops index 0 and binds the id last.
	 */
	private static final String[] COLUMNS = { "CREATOR_ID", "LAST_MODIFIED_TIME", "START_TIME", "END_TIME", "SHOW_CURRENT_AD", "AD_TYPE",
			"AD_TEXT", "TRANSLATED_TEXT", "AD_HYPERLINK", "TRANSLATED_HYPERLINK", "AD_BANNER_PATH", "AD_PROPERTY", "COUNTRY" };
	/**
	 * These columns are bound as longs, with a missing value bound as 0.
	 */
	private static final List<String> NUMBER_COLUMNS = Arrays.asList("CREATOR_ID", "LAST_MODIFIED_TIME", "START_TIME", "END_TIME");

	private static InProdAdNotificationDBUtil dbUtil = null;

	/** The announcements to show now: enabled, and within their start and end times. */
	public static List<Properties> readyAds = new ArrayList<Properties>();

	/**
	 * Created lazily and only once; synchronized so two first callers can't build two instances.
	 */
	public static synchronized InProdAdNotificationDBUtil getInstance() {
		if (dbUtil == null) {
			dbUtil = new InProdAdNotificationDBUtil();
		}
		return dbUtil;
	}

	public Map<Long, Long> getAllExistingModifiedTime() {
		Map<Long, Long> toReturn = new HashMap<Long, Long>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select CREATOR_ID, LAST_MODIFIED_TIME from AM_INPRODAD_DETAILS");
			while (rs.next()) {
				toReturn.put(rs.getLong("CREATOR_ID"), rs.getLong("LAST_MODIFIED_TIME"));
			}
		} catch (Exception e) {
			AMLog.debug("InProdAdNotificationDBUtil :: getAllExistingModifiedTime :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public void addInProdAdDetailsInDB(Properties props) {
		// With the 13 columns this yields 13 comma-separated placeholders, one per column, in
		// COLUMNS order.
		StringBuilder query = new StringBuilder("insert into AM_INPRODAD_DETAILS (").append(String.join(",", COLUMNS)).append(") values (");
		for (int i = 0; i < COLUMNS.length; i++) {
			query.append(i > 0 ? ",?" : "?");
		}
		execute(query.append(")").toString(), props, COLUMNS, null);
	}

	public void updateInProdAdDetailsInDB(Properties props) {
		// Every column but CREATOR_ID is set; the id goes to the WHERE clause at position 13. It
		// must be a Long object in props, or the cast throws before any query runs.
		String[] columns = Arrays.copyOfRange(COLUMNS, 1, COLUMNS.length);
		StringBuilder query = new StringBuilder("update AM_INPRODAD_DETAILS set ");
		for (int i = 0; i < columns.length; i++) {
			query.append(i > 0 ? "," : "").append(columns[i]).append("=?");
		}
		execute(query.append(" where CREATOR_ID=?").toString(), props, columns, (Long) props.get("CREATOR_ID"));
	}

	public void updateReadyToShowAds(Long creatorId, boolean show, Properties creatorProps) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("update AM_INPRODAD_DETAILS set SHOW_CURRENT_AD=? where CREATOR_ID=?");
			ps.setBoolean(1, show);
			ps.setLong(2, creatorId);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("InProdAdNotificationDBUtil :: updateReadyToShowAds :: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** Deletes the announcements no longer published, and their images. */
	public void deleteOtherExistingAds(ArrayList<Long> creatorIds) {
		// Each id gets its own delete, so one failure is logged and the rest still run; images are
		// removed for every id given, deleted or not.
		for (Long creatorId : creatorIds) {
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("delete from AM_INPRODAD_DETAILS where CREATOR_ID=?");
				ps.setLong(1, creatorId);
				ps.executeUpdate();
			} catch (Exception e) {
				AMLog.debug("InProdAdNotificationDBUtil :: deleteOtherExistingAds :: " + e.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
		InProdAdNotificationTask.getInstance().deleteOlderImages(creatorIds);
	}

	public void loadInProdAnnouncementProps() {
		List<Properties> ads = new ArrayList<Properties>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// One timestamp serves as both bounds, and both are inclusive: an ad whose END_TIME
			// equals now is still shown.
			long now = System.currentTimeMillis();
			ps = AMConnectionPool.getPreparedStatement("select * from AM_INPRODAD_DETAILS where SHOW_CURRENT_AD=? and START_TIME<=? and END_TIME>=?");
			ps.setBoolean(1, true);
			ps.setLong(2, now);
			ps.setLong(3, now);
			rs = ps.executeQuery();
			while (rs.next()) {
				Properties ad = new Properties();
				// Columns that are null are left out, so a missing property means NULL in the
				// table; every value is kept as a string.
				for (String column : COLUMNS) {
					if (rs.getString(column) != null) {
						ad.setProperty(column, rs.getString(column));
					}
				}
				ads.add(ad);
			}
		} catch (Exception e) {
			AMLog.debug("InProdAdNotificationDBUtil :: loadInProdAnnouncementProps :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		// The list is built fully and then swapped in, so readers never see it half filled; after
		// a query error, the rows read so far, possibly none, replace it.
		readyAds = ads;
	}

	private void execute(String query, Properties props, String[] columns, Long whereId) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < columns.length; i++) {
				Object value = props.get(columns[i]);
				// SHOW_CURRENT_AD binds true only for a Boolean TRUE value, so the string "true"
				// binds false. A number column holding a non-Number value throws, is logged, and
				// nothing is written.
				if ("SHOW_CURRENT_AD".equals(columns[i])) {
					ps.setBoolean(i + 1, Boolean.TRUE.equals(value));
				} else if (NUMBER_COLUMNS.contains(columns[i])) {
					ps.setLong(i + 1, value == null ? 0 : ((Number) value).longValue());
				} else if (value == null) {
					ps.setNull(i + 1, Types.VARCHAR);
				} else {
					ps.setString(i + 1, value.toString());
				}
			}
			// The WHERE id follows all column values, at index columns.length + 1.
			if (whereId != null) {
				ps.setLong(columns.length + 1, whereId);
			}
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("InProdAdNotificationDBUtil :: " + query + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
