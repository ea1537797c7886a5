// Stand-in for the framework's alert filter: the set fields of a sample alert to match, or the
// modification-time range between two alerts ("MODTIME>=" and "MODTIME<=").
package com.adventnet.nms.alertdb;

import java.util.Properties;

public class AlertFilter
{
    private final Properties filter = new Properties();

    public AlertFilter(Alert sample)
    {
        if (sample != null)
        {
            filter.putAll(sample.getProperties());
        }
    }

    public AlertFilter(Alert start, Alert end)
    {
        if (start != null && start.getModTime() != -1)
        {
            filter.setProperty("MODTIME>=", String.valueOf(start.getModTime()));
        }
        if (end != null && end.getModTime() != -1)
        {
            filter.setProperty("MODTIME<=", String.valueOf(end.getModTime()));
        }
    }

    public Properties getFilterProperties()
    {
        return filter;
    }
}
