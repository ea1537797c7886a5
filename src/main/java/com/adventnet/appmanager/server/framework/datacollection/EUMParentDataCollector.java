package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.server.framework.CustomDCInf;

import java.util.Properties;

/**
 * Collector named in DCCLASS for the parent of end-user monitors: the measurements come from the
 * EUM agents, one child monitor per agent, so the parent has nothing to connect to or parse. Its
 * poll only reports success, which the script collector records without parsing any output.
 */
public class EUMParentDataCollector implements CustomDCInf {

    public Properties CheckAuthentication(Properties props) {
        props.setProperty("authentication", "passed");
        return props;
    }

    public String callMain(Properties props) {
        return "script_availability=0\n";
    }
}
