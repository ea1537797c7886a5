/*
 * Checks MS SQL monitoring against the test database through two paths. In the first, host
 * discovery adds a monitor aimed at a port where nothing listens. The test then polls the tables
 * until the availability row shows the monitor down with the driver's connection error. In the
 * second, cluster rows are seeded for two owners, one monitor is deleted, and the test checks that
 * only its own rows are gone. Each test writes its rows with SQL over a TestDatabase connection
 * and removes them in finally blocks, so the shared database returns to its starting state.
 */
package com.adventnet.appmanager.server.mssql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** An MS SQL monitor added by host discovery on a closed port of 127.0.0.1: the add returns and the poll leaves it down with the driver's error. */
class MsSqlCollectionTest {

    @Test
    void addedMsSqlMonitorOnClosedPortIsDown() throws Exception {
        // Binding port 0 makes the OS pick a free ephemeral port. Closing the socket straight away
        // leaves that port with no listener, so the monitor's connection is refused.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String name = "IF-127.0.0.1_MSSQL-DB-server_" + port;
        // ENCODEKEY is a shared static, so it is saved here and put back in the outer finally
        // whether the test passes or fails.
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            Properties app = new Properties();
            app.setProperty("HOST_IP", "127.0.0.1");
            app.setProperty("SERVER_TYPE", "MSSQL");
            app.setProperty("PORT", String.valueOf(port));
            // Discovery input maps each "host:port" key to the properties of the server found
            // there. It is then wrapped under HOST_CONFIG.
            Hashtable hostConfig = new Hashtable();
            hostConfig.put("127.0.0.1:" + port, app);
            Hashtable disc = new Hashtable();
            disc.put("HOST_CONFIG", hostConfig);
            Properties dcprop = new Properties();
            // Nothing answers on the port, so the connection fails before these credentials are
            // sent.
            String[][] values = {{"pollinterval", "300"}, {"username", "sa"}, {"password", "secret"}, {"instance", ""}};
            for (String[] v : values) {
                dcprop.setProperty(v[0], v[1]);
            }
            try {
                // The discovery call runs on another thread and fails the test after 60 seconds
                // instead of blocking the run. Its boolean result must be true.
                assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new HostDiscoveryHandler().discoverHost(disc, dcprop)));
                // discoverHost leaves the new resource's id in dcprop under "id", and both the
                // query and the cleanup key on it.
                String id = dcprop.getProperty("id");
                // The count is nonzero only once a poll has stored availability 0 and an error
                // message that names this port's failure.
                String sql = "select count(*) from AM_ManagedObjectData d join AM_RESOURCECONFIG r on r.RESOURCEID=d.RESID where d.RESID=" + id
                        + " and d.AVAILABILITY=0 and r.ERRORMSG like '%port " + port + " has failed%'";
                int down = 0;
                // The query is retried up to 50 times, 200 ms apart (about 10 s), and the loop
                // stops at the first matching row.
                for (int n = 0; n < 50 && down == 0; n++) {
                    Thread.sleep(200);
                    ResultSet rs = st.executeQuery(sql);
                    rs.next();
                    down = rs.getInt(1);
                }
                assertTrue(down > 0, "the monitor down with the driver's error");
            } finally {
                // The monitor's collection is stopped before its rows are removed.
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "MSSQL");
                // If discovery failed before assigning an id, -1 is used, so the deletes keyed on
                // it match no row.
                String id = dcprop.getProperty("id", "-1");
                // The history and session tables are created per monitor with the resource id as
                // suffix. They are dropped here along with the monitor's rows and their
                // cleanup-info entries.
                st.execute("delete from AM_ManagedObjectData where RESID=" + id + ";delete from AM_RESOURCECONFIG where RESOURCEID=" + id
                        + ";delete from AM_DataCleanupInfo where TABLENAME in ('AM_MSSQL_REPLAGENTHISTORY_" + id + "','AM_MSSQLJOBHISTORY_" + id + "');drop table if exists AM_MSSQL_REPLAGENTHISTORY_" + id
                        + ";drop table if exists AM_SESSIONDETAILS_" + id + ";drop table if exists AM_MSSQLJOBHISTORY_" + id
                        + ";delete from AM_ManagedObject where RESOURCENAME='" + name + "';delete from CollectData where RESOURCENAME='" + name
                        + "';delete from InetService where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
            }
        } finally {
            // Puts back the key saved before the test, so later tests see the original value.
            Constants.ENCODEKEY = key;
        }
    }

    /** Deleting a clustered MS SQL monitor removes its own cluster rows and keeps another monitor's. */
    @Test
    void deletingClusteredMonitorKeepsOtherMonitorsClusterRows() throws Exception {
        // 95600001 is the server, 95600002 its cluster child and 95600003 another of its children.
        // 95600099 stands for a monitor outside this tree whose cluster rows must survive.
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            String ids = "(95600001,95600002,95600003)";
            String[] tables = {"AM_MSSQLCLUSTER_NETWORKS", "AM_MSSQLCLUSTER_NODES", "AM_MSSQLCLUSTER_DISK", "AM_MSSQLCLUSTER_RESOURCEGROUP"};
            try {
                // The parent-child rows make 95600002 and 95600003 children of the server, and the
                // cluster config row registers 95600002 as the cluster.
                st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE) values (95600001,'mssql-cluster-test','MSSQL-DB-server'),"
                        + "(95600002,'mssql-cluster-test_cluster','MSSQL_Cluster');insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID) values "
                        + "(95600001,95600002),(95600001,95600003);insert into AM_MSSQLCLUSTER_CONFIG values (95600002)");
                // Each cluster table gets one row owned by the deleted monitor's child (95600003)
                // and one owned by the other monitor (95600099).
                for (String t : tables) {
                    st.execute("insert into " + t + " values (95600003),(95600099)");
                }
                new ScheduleMsSQLDataCollection().deleteDataCollection(95600001, new Properties());
                for (String t : tables) {
                    // The count and sum together show which row survived. If nothing was deleted
                    // this gives 2 and 191200102. If both rows went it gives 0. Only the expected
                    // result gives 1 and 95600099.
                    ResultSet rs = st.executeQuery("select count(*), sum(RESOURCEID) from " + t + " where RESOURCEID in (95600003,95600099)");
                    rs.next();
                    assertEquals(1, rs.getInt(1), t + ": only the other monitor's row left");
                    assertEquals(95600099, rs.getLong(2), t);
                }
            } finally {
                // Cleanup is repeated here so that a failed assertion still leaves no seeded rows
                // behind.
                for (String t : tables) {
                    st.execute("delete from " + t + " where RESOURCEID in (95600003,95600099)");
                }
                // The configuration-info rows of the cluster id are cleared along with the seeded
                // rows.
                st.execute("delete from AM_MSSQLCLUSTER_CONFIG where RESOURCEID=95600002;delete from AM_CONFIGURATION_INFO where RESOURCEID=95600002"
                        + ";delete from AM_PARENTCHILDMAPPER where PARENTID=95600001;delete from AM_ManagedObject where RESOURCEID in " + ids);
            }
        }
    }
}
