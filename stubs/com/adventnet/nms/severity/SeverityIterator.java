// Stand-in for the framework's walk over the severities by criticality.
package com.adventnet.nms.severity;

public class SeverityIterator
{
    private int current = 1;

    public void moveToHighest()
    {
        current = 1;
    }

    public int getCurrent()
    {
        return current;
    }

    /** The severity one step less critical than the current one. */
    public int getPreviousCriticality()
    {
        return getPreviousCriticality(1);
    }

    /** The severity the given number of steps less critical than the current one. */
    public int getPreviousCriticality(int steps)
    {
        return Math.min(current + steps, SeverityInfo.NAMES.length);
    }
}
