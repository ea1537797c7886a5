package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adaptive thresholds: a threshold profile that has a row in AM_ADAPTIVE_THRESHOLD
 * (THRESHOLDID, ISCUSTOM, PERCENTAGE) is compared with the attribute's baseline, the average
 * of its archived hourly averages of the last seven days (AM_MinMaxAvgData: RESID, ATTRIBUTEID,
 * AVGVALUE, ARCHIVEDTIME). A baseline threshold value is a deviation from the baseline (in per
 * cent when PERCENTAGE is 1); a custom expression such as "GT20ORLT10" gives per cent
 * deviations above (GT, GE) or below (LT, LE) the baseline.
 */
public class AMAdaptiveThresholdApplier
{
    /** The baseline of the last check. */
    public static double archivedData = 0;
    /** The bound the value was compared with in the last custom check. */
    public static double dataUsedForViolation = 0;

    private static HashMap<String, String> settings(int thresholdId)
    {
        HashMap<String, String> s = new HashMap<String, String>();
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select ISCUSTOM, PERCENTAGE from AM_ADAPTIVE_THRESHOLD where THRESHOLDID=?");
            try
            {
                ps.setInt(1, thresholdId);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    s.put("ISCUSTOM", rs.getString(1));
                    s.put("PERCENTAGE", rs.getString(2));
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMAdaptiveThresholdApplier : " + e.getMessage());
        }
        return s;
    }

    public static boolean isAdaptiveProfile(int thresholdId)
    {
        return !settings(thresholdId).isEmpty();
    }

    public static boolean isCustomExpAdaptiveProfile(int thresholdId)
    {
        return "1".equals(settings(thresholdId).get("ISCUSTOM"));
    }

    /** The average of the attribute's archived averages of the last seven days; 0 when none, NaN when it cannot be read. */
    static double baseline(int resourceId, int attributeId)
    {
        try
        {
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select AVG(AVGVALUE) from AM_MinMaxAvgData where RESID=? and ATTRIBUTEID=? and ARCHIVEDTIME>?");
            try
            {
                ps.setInt(1, resourceId);
                ps.setInt(2, attributeId);
                ps.setLong(3, System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
                ResultSet rs = ps.executeQuery();
                double b = rs.next() ? rs.getDouble(1) : 0;
                rs.close();
                return b;
            }
            finally
            {
                ps.close();
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMAdaptiveThresholdApplier.baseline : " + e.getMessage());
            return Double.NaN;
        }
    }

    /** The operator as written in messages ("GT" gives ">"). */
    public static String getConditionOperator(String op)
    {
        return FaultUtil.getRealCondition(op);
    }

    static boolean compare(String op, double value, double bound)
    {
        if ("GT".equals(op) || ">".equals(op)) return value > bound;
        if ("GE".equals(op) || ">=".equals(op)) return value >= bound;
        if ("LT".equals(op) || "<".equals(op)) return value < bound;
        if ("LE".equals(op) || "<=".equals(op)) return value <= bound;
        if ("EQ".equals(op) || "=".equals(op)) return value == bound;
        if ("NE".equals(op) || "!=".equals(op)) return value != bound;
        return false;
    }

    /** The operators, per cent values and joiner of a custom expression such as "GT20ORLT10". */
    public static HashMap<String, ArrayList<String>> getExpressions(String details)
    {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        ArrayList<String> ops = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        List<String> g = com.adventnet.appmanager.util.AMRegexUtil.getThresholdGroups(details);
        if (g != null)
        {
            ops.add(g.get(0));
            values.add(g.get(1));
            ops.add(g.get(5));
            values.add(g.get(6));
            ArrayList<String> joiner = new ArrayList<String>();
            joiner.add(" " + g.get(4).toLowerCase() + " ");
            map.put("joiner", joiner);
        }
        else if (details != null && details.matches("(GT|LT|EQ|NE|LE|GE)[\\-\\+]?[0-9]+(\\.[0-9]+)?"))
        {
            ops.add(details.substring(0, 2));
            values.add(details.substring(2));
        }
        map.put("operators", ops);
        map.put("values", values);
        return map;
    }

    /** Whether the value passes the custom expression, each bound being baseline +/- its per cent. */
    public static boolean doesThresholdMatchforCustomAdap(long value, int resourceId, int attributeId, String details)
    {
        archivedData = baseline(resourceId, attributeId);
        if (Double.isNaN(archivedData)) return false;
        HashMap<String, ArrayList<String>> exp = getExpressions(details);
        ArrayList<String> ops = exp.get("operators");
        ArrayList<String> values = exp.get("values");
        if (ops.isEmpty()) return false;
        boolean and = exp.get("joiner") != null && exp.get("joiner").get(0).trim().equalsIgnoreCase("and");
        boolean result = and;
        for (int i = 0; i < ops.size(); i++)
        {
            String op = ops.get(i);
            double pct = Double.parseDouble(values.get(i));
            double bound = op.startsWith("L") ? archivedData * (1 - pct / 100) : archivedData * (1 + pct / 100);
            dataUsedForViolation = bound;
            boolean r = compare(op, value, bound);
            result = i == 0 ? r : (and ? result && r : result || r);
        }
        return result;
    }

    /**
     * Whether the value passes the condition against the baseline moved by the threshold (a per
     * cent of the baseline when the profile's PERCENTAGE is 1): above it for GT / GE, below it for
     * LT / LE, the baseline itself for EQ / NE.
     */
    public static boolean checkForBaselineThresholdMatches(HashMap<String, Integer> details, long value, String condition, long threshold)
    {
        archivedData = baseline(details.get("resourceID").intValue(), details.get("attributeID").intValue());
        if (Double.isNaN(archivedData)) return false;
        double th = "1".equals(settings(details.get("thresholdID").intValue()).get("PERCENTAGE")) ? archivedData * threshold / 100 : threshold;
        double bound = archivedData;
        if (condition != null && (condition.startsWith("G") || condition.startsWith(">"))) bound = archivedData + th;
        else if (condition != null && (condition.startsWith("L") || condition.startsWith("<"))) bound = archivedData - th;
        dataUsedForViolation = bound;
        return compare(condition, value, bound);
    }
}
