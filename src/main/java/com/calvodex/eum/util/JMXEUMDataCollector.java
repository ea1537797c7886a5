/*
 * Connects to a JMX agent over RMI using the connection properties and copies the readable
 * attributes of the JVM platform beans, plus any product bean pattern, into one flat map of
 * strings. getMBeanServerConnection stores the connector in jmxcon, and startDatacollection's
 * finally block closes and clears it, so the two methods make up one call sequence. A failure is
 * not thrown but reported in the returned map.
 */
package com.calvodex.eum.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Base of the EUM collectors that read a server over JMX/RMI: HostName, Port, UserName, Password
 * and JNDIPath (default /jmxrmi) name the connector. startDatacollection connects, reads the JVM
 * platform beans and the beans of the product's pattern, and returns them with
 * script_availability ("0" up, "1" down) and response_time.
 */
public abstract class JMXEUMDataCollector {

    /**
     * Set on connect and reset to null by startDatacollection; a caller that uses
     * getMBeanServerConnection alone must close it.
     */
    public JMXConnector jmxcon = null;

    /** ObjectName pattern of the product's own beans, or null for the JVM beans only. */
    protected abstract String getProductBeans();

    /**
     * Used when JNDIPath/jndipath is missing or empty.
     */
    protected String getDefaultJNDIPath() {
        return "/jmxrmi";
    }

    public MBeanServerConnection getMBeanServerConnection(Properties props) throws Exception {
        String host = Util.getLiteralAddress(value(props, "HostName", "hostname"));
        // A missing port makes port.trim() throw below, and startDatacollection reports this as
        // script_availability 1.
        String port = value(props, "Port", "port");
        String jndi = value(props, "JNDIPath", "jndipath");
        if (jndi == null || jndi.length() == 0) {
            jndi = getDefaultJNDIPath();
        }
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port.trim() + jndi);
        Map<String, Object> env = new Hashtable<String, Object>();
        String user = value(props, "UserName", "username");
        if (user != null && user.length() > 0) {
            // Without a user name the env stays empty and no credentials are sent.
            env.put(JMXConnector.CREDENTIALS, new String[]{user, value(props, "Password", "password")});
        }
        jmxcon = JMXConnectorFactory.connect(url, env);
        return jmxcon.getMBeanServerConnection();
    }

    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        long start = System.currentTimeMillis();
        try {
            MBeanServerConnection con = getMBeanServerConnection(props);
            // Taken right after connecting, so response_time counts only the connect and not the
            // attribute reads.
            result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
            // A later read overwrites an earlier key of the same name, so product bean values win
            // on a clash.
            readBeans(con, "java.lang:type=Runtime", result);
            readBeans(con, "java.lang:type=Memory", result);
            readBeans(con, "java.lang:type=Threading", result);
            readBeans(con, "java.lang:type=OperatingSystem", result);
            if (getProductBeans() != null) {
                readBeans(con, getProductBeans(), result);
            }
            // Reached only when every read succeeds; on failure the map keeps the values read so
            // far plus the error keys.
            result.put("script_availability", "0");
        } catch (Exception e) {
            result.put("script_availability", "1");
            result.put("script_message", String.valueOf(e.getMessage()));
            result.put("custom_dc_error_message", String.valueOf(e.getMessage()));
            result.put("custom_dc_error_code", "error");
        } finally {
            if (jmxcon != null) {
                try {
                    // A close error is ignored so that it cannot replace the result.
                    jmxcon.close();
                } catch (Exception e) {
                    // already closed
                }
                jmxcon = null;
            }
        }
        return result;
    }

    /** Puts every readable number, string or boolean attribute of the matching beans into result. */
    protected static void readBeans(MBeanServerConnection con, String pattern, HashMap result) throws Exception {
        // A pattern that matches no bean adds nothing.
        Set<ObjectName> names = con.queryNames(new ObjectName(pattern), null);
        for (ObjectName name : names) {
            // The prefix is added only when several beans match and the bean has a name key: for
            // example, name=Young and name=Old give Young_CollectionCount and Old_CollectionCount.
            String prefix = names.size() > 1 && name.getKeyProperty("name") != null ? name.getKeyProperty("name") + "_" : "";
            for (MBeanAttributeInfo info : con.getMBeanInfo(name).getAttributes()) {
                if (!info.isReadable()) {
                    continue;
                }
                Object v;
                try {
                    v = con.getAttribute(name, info.getName());
                } catch (Exception e) {
                    // Skipping an unreadable attribute keeps the rest of the bean.
                    continue;
                }
                if (v instanceof Number || v instanceof String || v instanceof Boolean) {
                    result.put(prefix + info.getName(), String.valueOf(v));
                } else if (v instanceof CompositeData) {
                    CompositeData cd = (CompositeData) v;
                    for (String key : cd.getCompositeType().keySet()) {
                        Object cv = cd.get(key);
                        if (cv instanceof Number || cv instanceof String) {
                            result.put(prefix + info.getName() + "_" + key, String.valueOf(cv));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first key that is present, as text, or null if none is; Hashtable get does not
     * consult Properties defaults.
     */
    protected static String value(Properties p, String... keys) {
        for (String k : keys) {
            Object v = p.get(k);
            if (v != null) {
                return v.toString();
            }
        }
        return null;
    }
}
