package com.adventnet.appmanager.server.framework.datacollection;

import java.util.HashMap;

/**
 * A key-value collector (file, directory, script, WMI counters): getData polls once with the
 * monitor's arguments.
 */
public interface AMMonitorInf {
    public HashMap getData(HashMap data);
}
