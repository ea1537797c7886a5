/*
 * Keeps the product-assist messages in the database and answers the display queries about them.
 * Every read goes through query, which binds all parameters as strings and turns each row into a
 * map of the requested columns. Every write goes through update. Both only log SQL failures, so a
 * failing read looks like an empty result and a failing write has no effect the caller can see. A
 * message's status is the text Enabled or Disabled, and per-user closings are rows tagged with a
 * TYPE.
 */
package com.me.apm.server.messages.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the product-assist messages: their contents (AM_MSG_CONTENTS) and links
 * (AM_MSG_CONTENT_URLS) per message group, which messages are disabled (MSG_STATUS), and which
 * messages each user has closed (AM_MSG_USER_STATUS, by TYPE).
 */
public class MessageFrameworkDBUtil {

	public static final String ENABLED = "Enabled";
	public static final String DISABLED = "Disabled";
	private static final String MESSAGE_GROUP = "MESSAGE-GROUP";
	/**
	 * This column order fixes both the insert's column list and where each value sits in
	 * saveMessage; MSG_STATUS is the seventh entry.
	 */
	private static final String[] CONTENT_COLUMNS = { "MSG_CONTENT_ID", "MSG_NAME", "MSG_TITLE", "MSG_CONTENT_DESC", "MSG_TYPE", "MSG_ORDER",
			"MSG_STATUS", "ENABLE_USER_CLOSE", "MSG_TO_USERGROUP" };
	private static final String[] URL_COLUMNS = { "MSG_CONTENT_ID", "MSG_URL_KEY", "MSG_URL", "URL_TARGET", "URL_ORDER" };

	private static MessageFrameworkDBUtil dbUtil = new MessageFrameworkDBUtil();

	public static MessageFrameworkDBUtil getInstance() {
		return dbUtil;
	}

	/** The group's messages in MSG_ORDER, each as its column values. */
	public List<HashMap<String, String>> getMsgContentsInfoByGroup(String msgGroup) {
		return query("select * from AM_MSG_CONTENTS where MSG_GROUP=? order by MSG_ORDER", CONTENT_COLUMNS, msgGroup);
	}

	/** The links of the group's messages, by MSG_CONTENT_ID, each list in URL_ORDER. */
	public Map<String, ArrayList<HashMap<String, String>>> getMsgContentUrlsInfoByGroup(String msgGroup) {
		HashMap<String, ArrayList<HashMap<String, String>>> toReturn = new HashMap<String, ArrayList<HashMap<String, String>>>();
		// Rows arrive sorted by URL_ORDER, so each message's list keeps that order as it is
		// filled.
		for (HashMap<String, String> url : query("select u.* from AM_MSG_CONTENT_URLS u join AM_MSG_CONTENTS c on c.MSG_CONTENT_ID=u.MSG_CONTENT_ID where c.MSG_GROUP=? order by u.URL_ORDER", URL_COLUMNS, msgGroup)) {
			ArrayList<HashMap<String, String>> urls = toReturn.get(url.get("MSG_CONTENT_ID"));
			if (urls == null) {
				urls = new ArrayList<HashMap<String, String>>();
				toReturn.put(url.get("MSG_CONTENT_ID"), urls);
			}
			urls.add(url);
		}
		return toReturn;
	}

	public List<String> getAllDisabledMsgs() {
		return names(query("select MSG_NAME from AM_MSG_CONTENTS where MSG_STATUS=?", new String[] { "MSG_NAME" }, DISABLED));
	}

	/** The names of the messages (or quick links) of the given type the user closed. */
	public List<String> getClosedMsgQlinksByUser(String userId, String type) {
		// Unlike the other user-status methods, the type comes from the caller, so this can read
		// rows of types other than MESSAGE-GROUP.
		return names(query("select MSG_NAME from AM_MSG_USER_STATUS where USERID=? and TYPE=?", new String[] { "MSG_NAME" }, userId, type));
	}

	public void toggleMessageStatus(String msgName, boolean enable) {
		update("update AM_MSG_CONTENTS set MSG_STATUS=? where MSG_NAME=?", enable ? ENABLED : DISABLED, msgName);
	}

	public void hideMessageForUser(String msgName, String userId) {
		update("insert into AM_MSG_USER_STATUS (USERID, MSG_NAME, TYPE) values (?,?,?)", userId, msgName, MESSAGE_GROUP);
	}

	/**
	 * Clears the closings of every user, but only those of the MESSAGE-GROUP type.
	 */
	public void deleteAllMessageStatus() {
		update("delete from AM_MSG_USER_STATUS where TYPE=?", MESSAGE_GROUP);
	}

	public boolean isClosedMessagesExist() {
		// A failed query also gives false here, because query then returns an empty list.
		return !query("select MSG_NAME from AM_MSG_USER_STATUS where TYPE=?", new String[] { "MSG_NAME" }, MESSAGE_GROUP).isEmpty();
	}

	/**
	 * Stores one message of a group with its links, replacing its earlier copy. A message that
	 * was disabled stays disabled.
	 */
	public void saveMessage(String msgGroup, Map<String, String> content, List<Map<String, String>> urls) {
		String msgName = content.get("MSG_NAME");
		// Read before the delete below, because that delete removes the row holding the old
		// status.
		List<String> disabled = getAllDisabledMsgs();
		update("delete from AM_MSG_CONTENT_URLS where MSG_CONTENT_ID=?", content.get("MSG_CONTENT_ID"));
		update("delete from AM_MSG_CONTENTS where MSG_NAME=?", msgName);
		// One slot more than the columns, because slot 0 holds the group. For example, 9 columns
		// give 10 values, matching the 10 placeholders of the insert.
		String[] values = new String[CONTENT_COLUMNS.length + 1];
		values[0] = msgGroup;
		for (int i = 0; i < CONTENT_COLUMNS.length; i++) {
			values[i + 1] = content.get(CONTENT_COLUMNS[i]);
		}
		// Slot 7 holds CONTENT_COLUMNS[6], MSG_STATUS. The XML gives no status, so it is set here
		// from the list read before the delete.
		values[7] = disabled.contains(msgName) ? DISABLED : ENABLED;
		update("insert into AM_MSG_CONTENTS (MSG_GROUP," + String.join(",", CONTENT_COLUMNS) + ") values (?,?,?,?,?,?,?,?,?,?)", values);
		for (Map<String, String> url : urls) {
			String[] urlValues = new String[URL_COLUMNS.length];
			for (int i = 0; i < URL_COLUMNS.length; i++) {
				urlValues[i] = url.get(URL_COLUMNS[i]);
			}
			update("insert into AM_MSG_CONTENT_URLS (" + String.join(",", URL_COLUMNS) + ") values (?,?,?,?,?)", urlValues);
		}
	}

	private static ArrayList<String> names(List<HashMap<String, String>> rows) {
		ArrayList<String> toReturn = new ArrayList<String>();
		for (HashMap<String, String> row : rows) {
			toReturn.add(row.get("MSG_NAME"));
		}
		return toReturn;
	}

	/**
	 * Each column is read by name, so the columns must be ones the select returns. On an
	 * exception, the rows read so far are returned.
	 */
	private static ArrayList<HashMap<String, String>> query(String sql, String[] columns, String... params) {
		ArrayList<HashMap<String, String>> toReturn = new ArrayList<HashMap<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (String column : columns) {
					row.put(column, rs.getString(column));
				}
				toReturn.add(row);
			}
		} catch (Exception e) {
			AMLog.debug("MessageFrameworkDBUtil :: " + sql + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return toReturn;
	}

	/**
	 * Errors are only logged, so callers such as saveMessage carry on with their next statement.
	 */
	private static void update(String sql, String... params) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("MessageFrameworkDBUtil :: " + sql + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
