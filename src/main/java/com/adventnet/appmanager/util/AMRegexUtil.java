package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Regular expression helpers, and the parts of a compound threshold condition such as "GT80ANDLT90". */
public class AMRegexUtil
{
    private static final Pattern THRESHOLD = Pattern.compile(
        "(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+");

    /** Whether the whole value matches the regular expression; false for a null value. */
    public static boolean matches(String regex, String value)
    {
        return value != null && Pattern.matches(regex, value);
    }

    /** The groups of a compound condition (see getThresholdGroups(String, boolean)), operators as written. */
    public static List<String> getThresholdGroups(String condition)
    {
        return getThresholdGroups(condition, false);
    }

    /**
     * The groups of a compound condition: 0 the first operator, 1 its value, 2 the value's
     * decimals, 3 the last "joiner+clause", 4 the joiner (OR / AND), 5 the second operator, 6 its
     * value, 7 its decimals. With asSymbols the operators are given as >, <, =, !=, <=, >=.
     * Null when the condition does not match.
     */
    public static List<String> getThresholdGroups(String condition, boolean asSymbols)
    {
        if (condition == null) return null;
        Matcher m = THRESHOLD.matcher(condition.trim());
        if (!m.matches()) return null;
        List<String> groups = new ArrayList<String>();
        for (int i = 1; i <= m.groupCount(); i++)
        {
            String g = m.group(i);
            if (asSymbols && (i == 1 || i == 6)) g = toSymbol(g);
            groups.add(g);
        }
        return groups;
    }

    private static String toSymbol(String op)
    {
        if ("GT".equals(op)) return ">";
        if ("LT".equals(op)) return "<";
        if ("EQ".equals(op)) return "=";
        if ("NE".equals(op)) return "!=";
        if ("LE".equals(op)) return "<=";
        if ("GE".equals(op)) return ">=";
        return op;
    }
}
