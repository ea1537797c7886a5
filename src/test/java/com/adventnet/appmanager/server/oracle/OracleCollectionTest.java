/*
 * Adds an Oracle monitor through host discovery against a free local port with no listener. It
 * then polls the test database until the resource shows availability 0 with an error message set.
 * The add runs within a 60 second limit, and the wait allows about 20 seconds. The finally block
 * removes the data collection and the rows the add made, keyed by the id that discovery stored in
 * the properties.
 */
package com.adventnet.appmanager.server.oracle;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** An Oracle monitor added by host discovery on a closed port of 127.0.0.1: the poll leaves it down with the connection's error. */
class OracleCollectionTest {

    @Test
    void addedOracleMonitorOnClosedPortIsDown() throws Exception {
        int port;
        // Port 0 asks the system for a free port, which is closed again so nothing answers there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String name = "IF-127.0.0.1_ORACLE-DB-server_" + port;
        Properties dcprop = new Properties();
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            Properties app = new Properties();
            app.setProperty("HOST_IP", "127.0.0.1");
            // The server type here is the full monitor type name, which also forms the resource
            // name above.
            app.setProperty("SERVER_TYPE", "ORACLE-DB-server");
            app.setProperty("PORT", String.valueOf(port));
            Hashtable hostConfig = new Hashtable();
            hostConfig.put("127.0.0.1:" + port, app);
            Hashtable disc = new Hashtable();
            disc.put("HOST_CONFIG", hostConfig);
            String[][] values = {{"pollinterval", "300"}, {"username", "system"}, {"password", "secret"}, {"instance", "ORCL"}};
            for (String[] v : values) {
                dcprop.setProperty(v[0], v[1]);
            }
            try {
                assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new HostDiscoveryHandler().discoverHost(disc, dcprop)));
                String sql = "select count(*) from AM_ManagedObjectData d join AM_RESOURCECONFIG r on r.RESOURCEID=d.RESID where d.RESID="
                        + dcprop.getProperty("id") + " and d.AVAILABILITY=0 and r.ERRORMSG is not null";
                int down = 0;
                // Up to 100 checks 200 ms apart, about 20 seconds.
                for (int n = 0; n < 100 && down == 0; n++) {
                    Thread.sleep(200);
                    ResultSet rs = st.executeQuery(sql);
                    rs.next();
                    down = rs.getInt(1);
                }
                assertTrue(down > 0, "the monitor down with the connection's error");
            } finally {
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "ORACLE");
                // The -1 default keeps the id clauses well formed when discovery set no id.
                String id = dcprop.getProperty("id", "-1");
                st.execute("delete from AM_ManagedObjectData where RESID=" + id + ";delete from AM_RESOURCECONFIG where RESOURCEID=" + id
                        + ";delete from AM_ManagedObject where RESOURCENAME='" + name + "';delete from CollectData where RESOURCENAME='" + name
                        + "';delete from InetService where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
            }
        }
    }
}
