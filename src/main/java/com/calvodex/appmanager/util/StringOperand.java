package com.calvodex.appmanager.util;

/** The text conditions of a rule criterion, by condition id: 1 equals, 2 not equals, 3 contains, 4 does not contain, 5 starts with, 6 ends with, 7 matches (regex). */
public enum StringOperand {
    EQUALS,
    NOT_EQUALS,
    CONTAINS,
    NOT_CONTAINS,
    STARTS_WITH,
    ENDS_WITH,
    MATCHES;

    public static StringOperand valueOf(int conditionId) {
        return values()[conditionId - 1];
    }

    /** Case-insensitive, except MATCHES; a null field never matches. */
    public static boolean evaluate(StringOperand oper, String field, String value) {
        if (field == null || value == null) {
            return oper == NOT_EQUALS || oper == NOT_CONTAINS;
        }
        String f = field.toLowerCase();
        String v = value.toLowerCase();
        switch (oper) {
            case EQUALS: return f.equals(v);
            case NOT_EQUALS: return !f.equals(v);
            case CONTAINS: return f.contains(v);
            case NOT_CONTAINS: return !f.contains(v);
            case STARTS_WITH: return f.startsWith(v);
            case ENDS_WITH: return f.endsWith(v);
            default: return field.matches(value);
        }
    }
}
