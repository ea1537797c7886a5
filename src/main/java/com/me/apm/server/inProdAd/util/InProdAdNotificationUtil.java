package com.me.apm.server.inProdAd.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Helpers of the in-product announcements: reading the announcement and query forms, and
 * evaluating an announcement's display conditions against this server's values.
 * readFormJSON is a plain stand-in: the forms live on the maker's announcement (ad) service,
 * which is not contacted, so it always answers that there is nothing to read.
 */
public class InProdAdNotificationUtil {

	private static InProdAdNotificationUtil util = null;

	public static synchronized InProdAdNotificationUtil getInstance() {
		if (util == null) {
			util = new InProdAdNotificationUtil();
		}
		return util;
	}

	/** Stand-in: the announcement service is not contacted; no form data (null). */
	public JSONObject readFormJSON(String apiUrl, String appName) {
		return null;
	}

	/** Stand-in: the announcement service is not contacted; no form data (null). */
	public JSONObject readFormJSON(String apiUrl, String appName, String conditionKey) {
		return null;
	}

	public boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
	}

	/** Announcement times come as "dd-MMM-yyyy HH:mm:ss"; 0 when empty or unreadable. */
	public long getTimeInMillis(String time) {
		if (isEmpty(time)) {
			return 0;
		}
		try {
			return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).parse(time.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** No condition key has a fixed type here, so the caller infers it from the value. */
	public String getConditionDataType(String conditionKey) {
		return "notDefined";
	}

	/**
	 * Compares the server's value with the condition's value: for "Long" as numbers, else as text
	 * (ignoring case). Comparators: equals, notequals, greaterthan, lessthan, contains.
	 */
	public boolean isConditionMatched(String comparator, String dataType, String conditionValue, String queriedValue) {
		if (conditionValue == null || queriedValue == null) {
			return false;
		}
		String op = comparator.replaceAll("[^A-Za-z]", "").toLowerCase();
		int cmp;
		if ("Long".equals(dataType)) {
			try {
				cmp = Long.valueOf(queriedValue.trim()).compareTo(Long.valueOf(conditionValue.trim()));
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			cmp = queriedValue.trim().compareToIgnoreCase(conditionValue.trim());
		}
		if (op.startsWith("notequal")) {
			return cmp != 0;
		} else if (op.startsWith("greater")) {
			return cmp > 0;
		} else if (op.startsWith("less")) {
			return cmp < 0;
		} else if (op.startsWith("contain")) {
			return queriedValue.toLowerCase().contains(conditionValue.trim().toLowerCase());
		}
		return cmp == 0;
	}

	/**
	 * A condition value joining several values with "||" matches when any of them matches; one
	 * joining them with "&&" when all match.
	 */
	public boolean checkBooleanCondition(String comparator, String dataType, String conditionValue, String queriedValue) {
		boolean any = conditionValue.contains("||");
		for (String value : conditionValue.split(any ? "\\|\\|" : "&&")) {
			boolean matched = isConditionMatched(comparator, dataType, value, queriedValue);
			if (any && matched) {
				return true;
			}
			if (!any && !matched) {
				return false;
			}
		}
		return !any;
	}
}
