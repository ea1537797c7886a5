/*
 * Builds the application's MBean server lookup on first use and keeps it for later calls. Callers
 * add components straight into the table that getComponentConfigs returns.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Hashtable;

/**
 * One Application of AMDataCollection.xml: its resource type, the class that looks up its MBean
 * server, and its components by name.
 */
public class ApplicationConfig {
    private String type;
    private String lookupClass;
    private Hashtable componentConfigs = new Hashtable();
    private MBeanServerLookUp lookUp;

    public ApplicationConfig(String type, String lookupClass) {
        this.type = type;
        this.lookupClass = lookupClass;
    }

    public String getType() {
        return type;
    }

    public Hashtable getComponentConfigs() {
        return componentConfigs;
    }

    /**
     * Synchronized so concurrent first calls create one lookup object. A null or empty class name,
     * or a class that fails to load, instantiate or cast, yields a plain MBeanServerLookUp. A
     * failure is logged, and the fallback is cached, so the class is not tried again.
     */
    public synchronized MBeanServerLookUp getLookUpObject() {
        if (lookUp == null) {
            try {
                lookUp = (lookupClass == null || lookupClass.length() == 0) ? new MBeanServerLookUp()
                        : (MBeanServerLookUp) Class.forName(lookupClass).newInstance();
            } catch (Exception e) {
                AMLog.debug("ApplicationConfig : cannot load " + lookupClass + " : " + e.getMessage());
                lookUp = new MBeanServerLookUp();
            }
        }
        return lookUp;
    }
}
