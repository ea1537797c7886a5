// Stand-in for the framework's severity table: Critical 1, Major 2, Minor 3, Warning 4,
// Clear 5, Info 6 (a smaller number is more critical), and 0 as the special-purpose severity
// of an alert with no earlier state.
package com.adventnet.nms.severity;

import java.util.Vector;

public class SeverityInfo
{
    static final String[] NAMES = {"Critical", "Major", "Minor", "Warning", "Clear", "Info"};
    private static final SeverityInfo instance = new SeverityInfo();

    public static SeverityInfo getInstance()
    {
        return instance;
    }

    public int getClear()
    {
        return 5;
    }

    public boolean isClear(int severity)
    {
        return severity == getClear();
    }

    public int getInfo()
    {
        return 6;
    }

    public int getSpecialPurposeSeverity()
    {
        return 0;
    }

    /** The name of the severity value; null for a value that has none. */
    public String getName(int severity)
    {
        return severity >= 1 && severity <= NAMES.length ? NAMES[severity - 1] : null;
    }

    /** The value of the severity name; the special-purpose severity for an unknown name. */
    public int getValue(String name)
    {
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i].equalsIgnoreCase(name))
            {
                return i + 1;
            }
        }
        return getSpecialPurposeSeverity();
    }

    /** The severity names, most critical first; every listing kind holds all of them here. */
    public Vector getNames(int kind)
    {
        Vector names = new Vector();
        for (int i = 0; i < NAMES.length; i++)
        {
            names.addElement(NAMES[i]);
        }
        return names;
    }

    /** Positive when the first severity is more critical than the second, 0 when equal. */
    public int compare(int first, int second)
    {
        return Integer.compare(second, first);
    }

    public SeverityIterator getIterator()
    {
        return new SeverityIterator();
    }
}
