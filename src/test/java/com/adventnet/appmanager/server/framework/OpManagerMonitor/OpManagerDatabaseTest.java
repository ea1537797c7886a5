/*
 * Starts a JMX connector on a free local port so that an OpManager monitor's JMX side has
 * something to answer. It then creates two OpManager monitors against that port with their
 * PostgreSQL part turned on and polls each one once through OpManagerDataCollector. The two
 * monitors differ only in the database password. The first output must begin with a
 * script_availability line and carry a numbackends value. The second must carry PostgreSQL's
 * password failure text. The connector is stopped in finally whether or not the assertions pass.
 */
package com.adventnet.appmanager.server.framework.OpManagerMonitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.MonitorsAdder;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

/** An OpManager monitor made with its database part on (MonitorPGSQLDB, dbtype pgsql) polls the test database once its JMX side answers. */
class OpManagerDatabaseTest {

    @Test
    void monitorWithItsDatabaseOnReadsPostgreSQLAndReportsAWrongPassword() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // same number can host the RMI registry and the JMX URL.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Set before the registry exists so the RMI stubs it hands out carry the loopback address
        // rather than the machine's resolved host name.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        LocateRegistry.createRegistry(port);
        // The URL names the registry at the chosen port under /jmxrmi, and that same port is given
        // to the monitors below as their port.
        JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), null, ManagementFactory.getPlatformMBeanServer());
        jmx.start();
        try (Connection c = TestDatabase.connect()) {
            new AMScriptProcess().callMain(null);
            // The path is relative to the working directory, so this expects the run to start from
            // the project root.
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(new File("home/working/conf/CustomMonitors/OpManager.xml"))));
            String[] outputs = new String[2];
            String[] passwords = {"amuser", "wrong"};
            for (int i = 0; i < 2; i++) {
                Properties p = new Properties();
                // The values are flat key/value pairs, and the loop below steps by two to set
                // them; the database name comes from the open test connection.
                String[] values = {"displayname", "opm" + i, "montype", "OpManager", "hostname", "127.0.0.1", "port", String.valueOf(port), "dcsuccess", "true",
                        "MonitorPGSQLDB", "true", "dbtype", "pgsql", "DBHost", "127.0.0.1", "DBPort", "5432", "DBName", c.getCatalog(),
                        "DBUserName", "amuser", "DBPassword", passwords[i]};
                for (int k = 0; k < values.length; k += 2) {
                    p.setProperty(values[k], values[k + 1]);
                }
                // The returned resource id is the key under which getArgsasProps finds this
                // monitor's stored arguments.
                int id = new CreateNewMo().createMo(p);
                // the monitor's arguments as the poll reads them
                outputs[i] = new OpManagerDataCollector().callMain(NewMonitorUtil.getArgsasProps("OpManager", String.valueOf(id)));
            }
            assertTrue(outputs[0].startsWith("script_availability=0\n") && outputs[0].contains("\nnumbackends="), outputs[0]);
            // The second monitor differs from the first only in its DBPassword, so this failure
            // can come only from the PostgreSQL login.
            assertTrue(outputs[1].contains("password authentication failed for user \"amuser\""), outputs[1]);
        } finally {
            jmx.stop();
        }
    }
}
