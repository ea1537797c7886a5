package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** A JBoss monitor added by host discovery on a closed port: its polls raise critical alarms on its own type's availability and health. */
class JBossMonitorAlarmTest {

    @Test
    void closedPortIsCriticalOnItsTypesAvailabilityAndHealth() throws Exception {
        ServerSocket closing = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        int port = closing.getLocalPort();
        closing.close();
        WebLogicHost.start(); // the monitor types, read into the attribute cache as at the start
        String id = WebLogicHost.discover("JBOSS-server", port, new Properties());
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            String critical = WebLogicMonitorTest.await(st, "select string_agg(ENTITY, ',' order by ENTITY) from Alert where SEVERITY=1 and ENTITY like '"
                    + id + "\\_%'", id + "_9706," + id + "_9707");
            assertEquals(id + "_9706," + id + "_9707", critical, "critical on JBoss's availability and health, not WebLogic's");
        } finally {
            if (id != null) {
                WebLogicHost.remove(id, "JBOSS-server", port, "JBOSS");
            }
        }
    }
}
