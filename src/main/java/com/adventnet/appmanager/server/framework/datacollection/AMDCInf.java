package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

/**
 * The scheduling side of a monitor type: checks the settings, schedules the collection of a new
 * monitor, and removes it again.
 */
public interface AMDCInf {
    public Properties CheckAuthentication(Properties p);
    public boolean ScheduleDataCollection(Properties p);
    public boolean deleteDataCollection(int resourceid, Properties p);
}
