/*
 * Copies an event's properties into match properties. Severity and time are kept only when
 * positive, so their 0 defaults do not narrow the match. The two-argument form swaps the exact
 * time for startTime and endTime bounds.
 */
package com.adventnet.nms.eventdb;

import java.util.Properties;

/** Turns an InputEvent (or a start and end InputEvent) into the match properties of EventMgr.getObjectNamesWithProps. */
class EventFilter
{
    private final Properties props = new Properties();

    EventFilter(InputEvent event)
    {
        if (event != null)
        {
            props.putAll(event.getProperties());
            // getProperties always writes these two keys. With severity 0 the filter matches any
            // severity.
            props.remove("severity");
            props.remove("time");
            if (event.getSeverity() > 0) props.setProperty("severity", String.valueOf(event.getSeverity()));
            if (event.getTime() > 0) props.setProperty("time", String.valueOf(event.getTime()));
        }
    }

    EventFilter(InputEvent starttime, InputEvent endtime)
    {
        this(starttime);
        // The start event's exact time is dropped, so only the range bounds TTIME.
        props.remove("time");
        if (starttime != null) props.setProperty(EventMgr.START_TIME, String.valueOf(starttime.getTime()));
        if (endtime != null) props.setProperty(EventMgr.END_TIME, String.valueOf(endtime.getTime()));
    }

    Properties getFilterProperties()
    {
        return props;
    }
}
