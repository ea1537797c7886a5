/*
 * Keeps one live JMX connection per WebLogic resource name in a lazily created shared instance,
 * together with the connector and the jar class loader behind it. lookUp builds the service URL
 * and credentials from the given properties and connects. Only after a successful connect does it
 * replace what the resource held before; getMBeanServerForResource then serves the cached
 * connection. removeMBeanReference and a later successful lookUp both close the connector and
 * loader they drop. A failed lookUp leaves any earlier entry in place and writes the failure
 * reason into the caller's properties.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * The MBean server connections of the WebLogic resources, kept by resource name: lookUp connects
 * over JMX (t3, or t3s when SSL is enabled) with the client jars of the version's jar folder, and
 * reports a failed lookup in the "exception" property that the collector reads.
 */
public class AMMBeanServerCacheHandler {
    private static AMMBeanServerCacheHandler instance;
    /**
     * The three tables are kept in step by resource name: servers holds what callers use, while
     * connectors and loaders hold what must be closed when that entry goes.
     */
    private final Hashtable servers = new Hashtable();
    private final Hashtable connectors = new Hashtable();
    private final Hashtable loaders = new Hashtable();

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized AMMBeanServerCacheHandler getInstance() {
        if (instance == null) {
            instance = new AMMBeanServerCacheHandler();
        }
        return instance;
    }

    public MBeanServerConnection getMBeanServerForResource(String resourceName) {
        return (MBeanServerConnection) servers.get(resourceName);
    }

    public void removeMBeanReference(String resourceName) {
        servers.remove(resourceName);
        // After this, getMBeanServerForResource returns null for the name until a new lookUp
        // succeeds.
        release(resourceName);
    }

    private void release(String resourceName) {
        close((JMXConnector) connectors.remove(resourceName), (URLClassLoader) loaders.remove(resourceName));
    }

    /**
     * Closes each non-null resource in its own try, so a connector that fails to close still lets
     * the loader close; failures are only logged.
     */
    private static void close(JMXConnector connector, URLClassLoader loader) {
        try {
            if (connector != null) {
                connector.close();
            }
        } catch (Exception e) {
            AMLog.debug("AMMBeanServerCacheHandler : closing connector failed : " + e);
        }
        try {
            if (loader != null) {
                loader.close();
            }
        } catch (Exception e) {
            AMLog.debug("AMMBeanServerCacheHandler : closing class loader failed : " + e);
        }
    }

    /**
     * Connects to the resource (props resourceName, targetAddress, port, userName, password,
     * sslenabled, jarLocation) and keeps the connection; on failure sets props "exception" to
     * "authentication failure", "unknown host", "connection failure" or the protocol's message.
     */
    public void lookUp(String type, Properties props) {
        String resourceName = props.getProperty("resourceName");
        try {
            // Only the string true, in any case, selects t3s; a missing or other value gives t3.
            String protocol = "true".equalsIgnoreCase(props.getProperty("sslenabled")) ? "t3s" : "t3";
            // A missing or non-numeric port makes parseInt throw here, which ends as connection
            // failure in the exception property.
            JMXServiceURL url = new JMXServiceURL(protocol, props.getProperty("targetAddress"), Integer.parseInt(props.getProperty("port")), "/jndi/weblogic.management.mbeanservers.runtime");
            Hashtable env = new Hashtable();
            env.put(Context.SECURITY_PRINCIPAL, props.getProperty("userName", ""));
            env.put(Context.SECURITY_CREDENTIALS, props.getProperty("password", ""));
            env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
            ArrayList jars = new ArrayList();
            // A missing jarLocation, or one that lists no files, leaves the loader below with only
            // the parent's classes; only names ending in .jar are added.
            File[] files = props.getProperty("jarLocation") == null ? null : new File(props.getProperty("jarLocation")).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().endsWith(".jar")) {
                    jars.add(files[i].toURI().toURL());
                }
            }
            URLClassLoader loader = new URLClassLoader((URL[]) jars.toArray(new URL[jars.size()]), getClass().getClassLoader());
            // The connector factory looks up the t3 or t3s provider through this loader, which is
            // why the version's client jars go into it.
            env.put("jmx.remote.protocol.provider.class.loader", loader);
            JMXConnector connector = null;
            try {
                connector = JMXConnectorFactory.connect(url, env);
                MBeanServerConnection server = connector.getMBeanServerConnection();
                // The old entry is released only once the new connection is in hand, so a failed
                // reconnect keeps the previous connection.
                release(resourceName);
                servers.put(resourceName, server);
                connectors.put(resourceName, connector);
                loaders.put(resourceName, loader);
            } catch (Exception e) {
                // On failure nothing was stored, so the new loader, and the connector if connect
                // returned one, are closed here before the outer catch reports the error.
                close(connector, loader);
                throw e;
            }
        } catch (Exception e) {
            props.setProperty("exception", describe(e));
            AMLog.debug("AMMBeanServerCacheHandler : " + type + " lookup of " + resourceName + " failed : " + e);
        }
    }

    private static String describe(Throwable e) {
        // Walks the cause chain from the outermost exception, and the first level that matches
        // decides. For example, an IOException caused by UnknownHostException yields unknown host,
        // and a message containing Unsupported protocol is returned as is.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SecurityException || t instanceof javax.naming.AuthenticationException) {
                return "authentication failure";
            }
            if (t instanceof UnknownHostException) {
                return "unknown host";
            }
            if (t.getMessage() != null && t.getMessage().indexOf("Unsupported protocol") != -1) {
                return t.getMessage();
            }
        }
        return "connection failure";
    }
}
