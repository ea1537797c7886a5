package com.calvodex.appmanager.diagnostics.util;

/** Checks of diagnostic settings. */
public class ValidationUtil {

    /** Not null, not blank and not the text "null". */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }
}
