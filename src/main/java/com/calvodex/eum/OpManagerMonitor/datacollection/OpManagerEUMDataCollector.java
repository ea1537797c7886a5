package com.calvodex.eum.OpManagerMonitor.datacollection;

import com.calvodex.eum.util.JMXEUMDataCollector;

/** Reads a network manager server's JVM over JMX. */
public class OpManagerEUMDataCollector extends JMXEUMDataCollector {

    protected String getProductBeans() {
        return null;
    }
}
