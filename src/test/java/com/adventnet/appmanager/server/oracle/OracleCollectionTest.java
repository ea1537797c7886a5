/*
 * Checks Oracle monitoring against the test database through four paths. Host discovery adds a
 * monitor on an unused port, and the test waits for it to be marked down with an error. A Horizon
 * View events database of type ORACLE is added as an Oracle monitor. Deleting a monitor whose name
 * holds an apostrophe spares a monitor whose name extends it. A collectData call sets the
 * static-data flag that polls read. The tests seed or discover rows, call the production code,
 * query the tables, and remove their rows in finally blocks.
 */
package com.adventnet.appmanager.server.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.oracle.datacollection.OracleMonitoring;
import com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.calvodex.appmanager.vdesktops.vmware.VMwareHorizonViewUtil;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** An Oracle monitor added by host discovery on a closed port of 127.0.0.1: the poll leaves it down with the connection's error. */
class OracleCollectionTest {

    @Test
    void addedOracleMonitorOnClosedPortIsDown() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port with no listener, so the Oracle
        // connection fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String name = "IF-127.0.0.1_ORACLE-DB-server_" + port;
        Properties dcprop = new Properties();
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            Properties app = new Properties();
            app.setProperty("HOST_IP", "127.0.0.1");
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
                // Discovery runs on a separate thread and fails after 60 seconds instead of
                // hanging the run.
                assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new HostDiscoveryHandler().discoverHost(disc, dcprop)));
                // Any non-null error message is accepted with availability 0, unlike the MS SQL
                // test, which also matches the message text.
                String sql = "select count(*) from AM_ManagedObjectData d join AM_RESOURCECONFIG r on r.RESOURCEID=d.RESID where d.RESID="
                        + dcprop.getProperty("id") + " and d.AVAILABILITY=0 and r.ERRORMSG is not null";
                int down = 0;
                // Waits up to 100 × 200 ms (about 20 s) for the first poll to record the failure.
                for (int n = 0; n < 100 && down == 0; n++) {
                    Thread.sleep(200);
                    ResultSet rs = st.executeQuery(sql);
                    rs.next();
                    down = rs.getInt(1);
                }
                assertTrue(down > 0, "the monitor down with the connection's error");
            } finally {
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "ORACLE");
                // Falls back to -1 when discovery never set an id, so the id-keyed deletes match
                // nothing.
                String id = dcprop.getProperty("id", "-1");
                st.execute("delete from AM_ManagedObjectData where RESID=" + id + ";delete from AM_RESOURCECONFIG where RESOURCEID=" + id
                        + ";delete from AM_ManagedObject where RESOURCENAME='" + name + "';delete from CollectData where RESOURCENAME='" + name
                        + "';delete from InetService where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
            }
        }
    }

    /** A Horizon View whose events database is Oracle gets that database added as an Oracle monitor. */
    @Test
    void horizonViewOracleEventsDatabaseIsAddedAsOracle() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String name = "IF-127.0.0.1_ORACLE-DB-server_" + port;
        // The MS SQL name is included so that a database added under the wrong type is both
        // detected by the query and removed by the cleanup.
        String names = "('" + name + "','IF-127.0.0.1_MSSQL-DB-server_" + port + "')";
        ArrayList<String> attribs = new ArrayList<String>(Arrays.asList("Server", "Port", "ServerType", "DbName", "TablePrefix"));
        ArrayList<String> values = new ArrayList<String>(Arrays.asList("127.0.0.1", String.valueOf(port), "ORACLE", "VIEWEVENTS", "VE_"));
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            try {
                // 96200031 is passed as the Horizon View's resource id, so the cleanup clears the
                // parent-child rows under that id. The call is bounded at 60 seconds because
                // nothing listens on the port.
                assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new VMwareHorizonViewUtil().addEventsDBMonitor("96200031", attribs, values, 300));
                ResultSet rs = st.executeQuery("select RESOURCENAME, TYPE from AM_ManagedObject where RESOURCENAME in " + names);
                assertTrue(rs.next(), "the events database added");
                // The first returned row must be the Oracle name with the Oracle type. An MS SQL
                // row, or no row at all, fails the test.
                assertEquals(name + " ORACLE-DB-server", rs.getString(1) + " " + rs.getString(2));
            } finally {
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "ORACLE");
                // Stops both possible collections, since either type may have been added.
                ApplnDataCollectionHandler.getInstance().deleteDataCollection("IF-127.0.0.1_MSSQL-DB-server_" + port, "MSSQL");
                String ids = "(select RESOURCEID from AM_ManagedObject where RESOURCENAME in " + names + ")";
                // Rows are matched through a subquery on the names, so AM_ManagedObject is deleted
                // only after the tables that read from it.
                st.execute("delete from AM_ManagedObjectData where RESID in " + ids + ";delete from AM_RESOURCECONFIG where RESOURCEID in " + ids
                        + ";delete from AM_UnManagedNodes where RESID in " + ids + ";delete from AM_PARENTCHILDMAPPER where PARENTID=96200031"
                        + ";delete from AM_ManagedObject where RESOURCENAME in " + names + ";delete from CollectData where RESOURCENAME in " + names
                        + ";delete from InetService where NAME in " + names + ";delete from ManagedObject where NAME in " + names);
            }
        }
    }

    /** Deleting an Oracle monitor whose name has an apostrophe removes its own children and keeps another monitor's, whose name contains its name. */
    @Test
    void deletingMonitorKeepsChildrenOfMonitorWithLongerName() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // 96200011 is the monitor to delete and 96200012 and 96200016 its children. 96200013
            // is the other monitor and 96200014 and 96200015 its children.
            String ids = "(96200011,96200012,96200013,96200014,96200015,96200016)";
            try {
                // Each doubled quote is an escaped apostrophe in SQL, so the stored names are
                // ora'del-test, ora'del-test2 and their suffixed children. Every name of the
                // second monitor starts with the first monitor's name.
                st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE) values (96200011,'ora''del-test','ORACLE-DB-server'),"
                        + "(96200012,'ora''del-test_ts','TableSpace'),(96200016,'ora''del-test_proc','OracleProcess'),(96200013,'ora''del-test2','ORACLE-DB-server'),"
                        + "(96200014,'ora''del-test2_ts','TableSpace'),(96200015,'ora''del-test2_df','DataFiles');insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID) values "
                        + "(96200011,96200012),(96200011,96200016),(96200013,96200014),(96200013,96200015)");
                new ScheduleOracleDataCollection().deleteDataCollection(96200011, new Properties());
                ResultSet rs = st.executeQuery("select count(*), sum(RESOURCEID) from AM_ManagedObject where RESOURCEID in " + ids);
                rs.next();
                // Expects the other monitor and its two children to remain: 3 rows summing to
                // 96200013 + 96200014 + 96200015 = 288600042.
                assertEquals("3 288600042", rs.getInt(1) + " " + rs.getLong(2), "only the other monitor and its children left");
            } finally {
                st.execute("delete from AM_PARENTCHILDMAPPER where PARENTID in " + ids + ";delete from AM_ManagedObject where RESOURCEID in " + ids);
            }
        }
    }

    /** Asking for static data again marks the resource, by the id a poll keys it with, to collect its static groups on the next poll. */
    @Test
    void collectDataMarksResourceForStaticGroups() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            try {
                st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE) values (96200021,'ora-static-test','ORACLE-DB-server')");
                // collectstaticdata is a private static map, so it is opened by reflection and
                // read with a null instance.
                Field f = OracleMonitoring.class.getDeclaredField("collectstaticdata");
                f.setAccessible(true);
                Map staticData = (Map) f.get(null);
                staticData.put(Integer.valueOf(96200021), "false"); // as a finished poll leaves it
                // collectData takes the resource name, while the map is keyed by the Integer id
                // found for that name. A String key would not match.
                new OracleMonitoring().collectData("ora-static-test");
                // "true" here means the next poll will collect the static groups again.
                assertEquals("true", staticData.get(Integer.valueOf(96200021)));
            } finally {
                st.execute("delete from AM_ManagedObject where RESOURCEID=96200021");
            }
        }
    }
}
