package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The shipped DNS monitor type, loaded by MonitorsAdder, and a monitor of it added by createMo
 * that polls unbound on 127.0.0.1 (src/test/resources/unbound.conf, which .ci/run starts).
 */
class MonitorsAdderTest {

    @Test
    void shippedDnsTypeLoadsAndItsMonitorCollectsARow() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            new AMScriptProcess().callMain(null);
            // callMain's own list of conf/CustomMonitors, taken from home (the test runs from the project root)
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(new File("home/working/conf/CustomMonitors").listFiles())));
            ResultSet rs = st.executeQuery("select DCCLASS from AM_MONITOR_TYPES where TYPENAME='DNSMonitor'");
            assertTrue(rs.next());
            assertEquals("com.adventnet.appmanager.server.framework.dns.DNSMonitorDataCollector", rs.getString(1));

            int found = add("monitor.test"), missing = add("absent.monitor.test");
            String table = ConfMonitorUtil.getInstance().getCurrentScalarTableName("DNSMonitor", 1);
            for (int i = 0; i < 40 && !rows(st, "select * from AM_MONITOR_ERRORS where RESOURCEID in (" + found + "," + missing + ")", 2); i++) {
                Thread.sleep(250);
            }
            rs = st.executeQuery("select \"RecordAvailable\",\"Records\" from " + table + " where RESOURCEID=" + found);
            assertTrue(rs.next(), "no row collected");
            assertEquals(1, rs.getInt(1));
            assertEquals("127.0.0.10", rs.getString(2));
            rs = st.executeQuery("select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=" + missing);
            assertTrue(rs.next());
            assertEquals("The DNS server did not answer the lookup.", rs.getString(1));
        }
    }

    private static int add(String lookup) {
        Properties p = new Properties();
        String[][] values = {{"displayname", lookup}, {"montype", "DNSMonitor"}, {"Target Address", "127.0.0.1"}, {"Lookup Address", lookup},
                {"Record Type", "A"}, {"Search Field", "-None-"}, {"Search Value", "-"}, {"Timeout", "3"}, {"dcsuccess", "true"}};
        for (String[] v : values) {
            p.setProperty(v[0], v[1]);
        }
        return new CreateNewMo().createMo(p);
    }

    private static boolean rows(Statement st, String sql, int n) throws Exception {
        ResultSet rs = st.executeQuery(sql);
        int count = 0;
        while (rs.next()) {
            count++;
        }
        return count >= n;
    }
}
