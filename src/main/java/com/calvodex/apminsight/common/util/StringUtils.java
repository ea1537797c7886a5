/*
 * Turns arrays into text and reads optional numbers, treating null or blank text as absent.
 */
package com.calvodex.apminsight.common.util;

/** String conversions of the APM insight code. */
public class StringUtils {

    /** Comma separated values, each in single quotes when quote is set. */
    public static String getAsCSV(Object[] values, boolean quote) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Single quotes inside a quoted value are doubled, e.g. {"a", "it's"} gives
            // 'a','it''s'; a null element becomes the text null.
            sb.append(quote ? "'" + String.valueOf(v).replace("'", "''") + "'" : String.valueOf(v));
        }
        return sb.toString();
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static Long getAsLong(String s) {
        // Null or blank gives null instead of an exception, and " 42 " gives 42; other non-numeric
        // text still throws NumberFormatException.
        return isEmptyString(s) ? null : Long.valueOf(s.trim());
    }

    public static String[] convertToStringArray(Object[] values) {
        if (values == null) {
            return null;
        }
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }
}
