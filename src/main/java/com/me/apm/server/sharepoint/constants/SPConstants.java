package com.me.apm.server.sharepoint.constants;

/**
 * Constants of the SharePoint monitor.
 */
public class SPConstants {

	/** The value as a quoted SQL string literal, with its quotes doubled. */
	public static String escapeConstant(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
}
