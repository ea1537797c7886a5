package com.me.helpdesk.util;

/**
 * Checks shared by the service desk client and its callers.
 */
public class HelpDeskUtil {

	/** True when every value is set: not null, not blank and not the text "null". */
	public static boolean stringValidate(String... values) {
		for (String value : values) {
			if (value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim())) {
				return false;
			}
		}
		return true;
	}
}
