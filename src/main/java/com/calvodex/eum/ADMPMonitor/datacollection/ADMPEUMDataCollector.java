package com.calvodex.eum.ADMPMonitor.datacollection;

import com.calvodex.eum.util.JMXEUMDataCollector;

/** Reads an AD management server's JVM over JMX. */
public class ADMPEUMDataCollector extends JMXEUMDataCollector {

    protected String getProductBeans() {
        return null;
    }
}
