/*
 * Tests port monitoring through host discovery and scheduling. First the production default rows
 * and the attribute cache are loaded. Then one open and one closed local port are discovered with
 * a one-unit interval. The test waits for two polls of each, and for both availability (9853) and
 * health (9854) alarms to reach the expected severity. It then closes the open listener and
 * expects its alarms to turn critical. A second test checks that scheduling without collect data
 * waits until its thread is interrupted, then returns false. The alarms helper is the shared wait,
 * and cleanup removes alarms, events, cached events and monitor rows by resource name.
 */
package com.adventnet.appmanager.server.portmonitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Port monitors added by host discovery are collected on their interval: the open port up and clear on its availability
 * (9853) and health (9854) alarms, the closed one down and critical on both; the open one turns critical once its listener closes.
 */
class PortMonitorCollectionTest {

    @Test
    void openPortIsUpAndClosedPortDown() throws Exception {
        ServerSocket closing = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        int closed = closing.getLocalPort();
        closing.close();
        // NmsUtil.AIM_ROOT is a shared static, so it is saved here and restored in the outer
        // finally.
        String root = NmsUtil.AIM_ROOT;
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement();
                ServerSocket open = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Points the root at home/working under the working directory, with a trailing
            // separator, for the default-data load that follows.
            NmsUtil.AIM_ROOT = new File("home/working").getAbsolutePath() + File.separator;
            // insertDefaultDataIntoDB is private, so it is called by reflection on a new framework
            // instance.
            Method insert = AMServerFramework.class.getDeclaredMethod("insertDefaultDataIntoDB"); // the Port-Test type and its attributes
            insert.setAccessible(true);
            insert.invoke(new AMServerFramework());
            AMAttributesCache.initialize(); // as AMServerFramework.callMain does after the default rows
            // Index 0 is the open port and index 1 the closed one. The loop below picks
            // availability 1 or 0 and severity 5 or 1 from that index.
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
                // Both ports are sent in one discovery call, and a one-unit interval keeps polls
                // frequent enough for the 10 s waits.
                assertTrue(new HostDiscoveryHandler().discoverHost(disc, dcprop));
                for (int i = 0; i < ports.length; i++) {
                    String sql = "select count(*) from AM_ManagedObjectData d join AM_ManagedObject m on m.RESOURCEID=d.RESID where m.RESOURCENAME='IF-127.0.0.1_Port-Test_"
                            + ports[i] + "' and d.AVAILABILITY=" + (i == 0 ? 1 : 0);
                    int polls = 0;
                    for (int n = 0; n < 50 && polls < 2; n++) {
                        Thread.sleep(200);
                        ResultSet rs = st.executeQuery(sql);
                        rs.next();
                        polls = rs.getInt(1);
                    }
                    assertTrue(polls >= 2, "two polls of port " + ports[i] + (i == 0 ? " up" : " down"));
                    // Severity 5 stands for clear and 1 for critical. Both alarms of the port must
                    // reach it.
                    assertTrue(alarms(st, ports[i], i == 0 ? 5 : 1), "availability and health of port " + ports[i] + (i == 0 ? " clear" : " critical"));
                }
                // Once the listener closes, connections to the port are refused. The open port's
                // alarms are then expected to move from 5 to 1.
                open.close();
                assertTrue(alarms(st, ports[0], 1), "availability and health of port " + ports[0] + " critical once it closes");
            } finally {
                for (int port : ports) {
                    String name = "IF-127.0.0.1_Port-Test_" + port;
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "PORT");
                    ResultSet rs = st.executeQuery("select RESOURCEID from AM_ManagedObject where RESOURCENAME='" + name + "'");
                    // If the monitor was never created, -1 is used, so the entity strings and
                    // deletes match nothing.
                    int id = rs.next() ? rs.getInt(1) : -1;
                    for (String entity : new String[] {id + "_9853", id + "_9854"}) {
                        // Clears the cached event for the entity as well as its rows, so the alarm
                        // does not persist between runs.
                        FaultUtil.deleteEventFromCache(entity); // the last event its alarm is kept by
                        st.execute("delete from Alert where ENTITY='" + entity + "';delete from Event where ENTITY='" + entity + "'");
                    }
                    st.execute("delete from AM_ManagedObjectData where RESID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME='" + name
                            + "');delete from AM_ManagedObject where RESOURCENAME='" + name + "';delete from CollectData where RESOURCENAME='" + name
                            + "';delete from InetService where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
                }
            }
        } finally {
            NmsUtil.AIM_ROOT = root;
        }
    }

    /** Scheduling a port monitor whose collect data never appears waits for it until its thread is interrupted, then fails. */
    @Test
    void schedulingWithoutCollectDataEndsWhenInterrupted() throws Exception {
        Properties p = new Properties();
        // No monitor with this name exists, so its collect data never appears.
        p.setProperty("name", "IF-127.0.0.1_Port-Test_never-added");
        p.setProperty("resourceType", "Port-Test");
        p.setProperty("pollinterval", "1");
        // The one-element array carries the result out of the lambda. It stays null if the thread
        // has not finished, and null also fails the check against FALSE.
        Boolean[] result = new Boolean[1];
        Thread t = new Thread(() -> result[0] = new SchedulePortMonitor().ScheduleDataCollection(p));
        // Daemon, so a wait that ignored the interrupt could not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // Gives the thread 1.5 s to reach its wait before it is interrupted.
        Thread.sleep(1500);
        t.interrupt();
        t.join(5000);
        assertEquals(Boolean.FALSE, result[0], "the wait ends and scheduling fails");
    }

    /** Whether both the availability (9853) and health (9854) alarms of the port's monitor reach the severity within 10 s. */
    private static boolean alarms(Statement st, int port, int severity) throws Exception {
        // ENTITY has the form <resource id>_9853 or _9854, built here with SQL string
        // concatenation.
        String sql = "select count(*) from Alert a join AM_ManagedObject m on a.ENTITY in (m.RESOURCEID || '_9853', m.RESOURCEID || '_9854')"
                + " where m.RESOURCENAME='IF-127.0.0.1_Port-Test_" + port + "' and a.SEVERITY=" + severity;
        // Polls up to 50 times, 200 ms apart, which gives the 10 s bound stated above.
        for (int n = 0; n < 50; n++) {
            Thread.sleep(200);
            ResultSet rs = st.executeQuery(sql);
            // Exactly 2 matching alerts means both alarms have reached the severity. One alone
            // keeps the loop waiting.
            if (rs.next() && rs.getInt(1) == 2) {
                return true;
            }
        }
        return false;
    }
}
