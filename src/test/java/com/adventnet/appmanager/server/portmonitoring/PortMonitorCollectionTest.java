/*
 * Adds two port monitors in one discovery call, with an interval of 1 and no credentials. One is
 * on a listening local socket and the other on a port closed just before. For each port the test
 * waits until two availability rows exist, 1 for the open port and 0 for the closed one. Finally
 * it removes both data collections and their rows by resource name.
 */
package com.adventnet.appmanager.server.portmonitoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Port monitors added by host discovery are collected on their interval: the open port up, the closed one down. */
class PortMonitorCollectionTest {

    @Test
    void openPortIsUpAndClosedPortDown() throws Exception {
        // Bound and closed at once, so the port is free and refuses connections.
        ServerSocket closing = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        int closed = closing.getLocalPort();
        closing.close();
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement();
                ServerSocket open = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Index 0 is the open port and index 1 the closed one, and the expected availability
            // below follows that order.
            int[] ports = {open.getLocalPort(), closed};
            Hashtable hostConfig = new Hashtable();
            for (int port : ports) {
                Properties app = new Properties();
                app.setProperty("HOST_IP", "127.0.0.1");
                app.setProperty("SERVER_TYPE", "Port-Test");
                app.setProperty("PORT", String.valueOf(port));
                hostConfig.put("127.0.0.1:" + port, app);
            }
            Hashtable disc = new Hashtable();
            disc.put("HOST_CONFIG", hostConfig);
            Properties dcprop = new Properties();
            dcprop.setProperty("pollinterval", "1");
            try {
                assertTrue(new HostDiscoveryHandler().discoverHost(disc, dcprop));
                for (int i = 0; i < ports.length; i++) {
                    String sql = "select count(*) from AM_ManagedObjectData d join AM_ManagedObject m on m.RESOURCEID=d.RESID where m.RESOURCENAME='IF-127.0.0.1_Port-Test_"
                            + ports[i] + "' and d.AVAILABILITY=" + (i == 0 ? 1 : 0);
                    int polls = 0;
                    // Up to 50 checks 200 ms apart for each port, ending once two polls are
                    // stored.
                    for (int n = 0; n < 50 && polls < 2; n++) {
                        Thread.sleep(200);
                        ResultSet rs = st.executeQuery(sql);
                        rs.next();
                        polls = rs.getInt(1);
                    }
                    assertTrue(polls >= 2, "two polls of port " + ports[i] + (i == 0 ? " up" : " down"));
                }
            } finally {
                for (int port : ports) {
                    String name = "IF-127.0.0.1_Port-Test_" + port;
                    // The deletes match by resource name, so they need no id from discovery.
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "PORT");
                    st.execute("delete from AM_ManagedObjectData where RESID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME='" + name
                            + "');delete from AM_ManagedObject where RESOURCENAME='" + name + "';delete from CollectData where RESOURCENAME='" + name
                            + "';delete from InetService where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
                }
            }
        }
    }
}
