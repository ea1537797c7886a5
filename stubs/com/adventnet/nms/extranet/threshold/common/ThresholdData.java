// Stand-in for the framework's threshold: its type (0 raises above the limits, 1 below them)
// and the critical and warning limits.
package com.adventnet.nms.extranet.threshold.common;

public class ThresholdData
{
    private final String name;
    private final int type;
    private final int critical;
    private final int warning;

    public ThresholdData(String name, int type, int critical, int warning)
    {
        this.name = name;
        this.type = type;
        this.critical = critical;
        this.warning = warning;
    }

    public String getName() { return name; }
    public int getThresholdType() { return type; }

    /** The limit of the severity (1 critical, 4 warning); -1 for a severity without one. */
    public int getThresholdValue(int severity)
    {
        return severity == 1 ? critical : severity == 4 ? warning : -1;
    }
}
