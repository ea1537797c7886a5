package com.calvodex.eum.geronimo.datacollection;

import java.util.Properties;

import com.calvodex.eum.util.JMXEUMDataCollector;

/** Reads a Geronimo server over its JMX connector (JNDI /JMXConnector): JVM beans and the geronimo beans. */
public class GeronimoEUMDataCollector extends JMXEUMDataCollector {

    protected String getProductBeans() {
        return "geronimo:j2eeType=J2EEServer,*";
    }

    protected String getDefaultJNDIPath() {
        return "/JMXConnector";
    }

    /** Connects once and sets authentication passed or failed (with error); closes the connection when asked. */
    public Properties CheckAuthentication(Properties props, boolean close) {
        try {
            getMBeanServerConnection(props);
            props.put("authentication", "passed");
        } catch (Exception e) {
            props.put("authentication", "failed");
            props.put("error", String.valueOf(e.getMessage()));
        } finally {
            if (close && jmxcon != null) {
                try {
                    jmxcon.close();
                } catch (Exception e) {
                    // already closed
                }
                jmxcon = null;
            }
        }
        return props;
    }
}
