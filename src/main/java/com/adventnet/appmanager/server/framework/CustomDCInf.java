package com.adventnet.appmanager.server.framework;

import java.util.Properties;

/**
 * A monitor type's own collector, loaded by the class name in DCCLASS: CheckAuthentication tests the
 * given settings before the monitor is added, callMain runs one poll and returns its outcome.
 */
public interface CustomDCInf {
    public Properties CheckAuthentication(Properties props);
    public String callMain(Properties props);
}
