package com.calvodex.eum.resin.datacollection;

import com.calvodex.eum.util.JMXEUMDataCollector;

/** Reads a Resin application server over JMX: JVM beans and the resin server, thread pool and web-app beans. */
public class ResinASDataCollector extends JMXEUMDataCollector {

    protected String getProductBeans() {
        return "resin:*";
    }
}
