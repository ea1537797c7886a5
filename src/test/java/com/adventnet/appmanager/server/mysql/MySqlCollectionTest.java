package com.adventnet.appmanager.server.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * A MySQL monitor added by host discovery is collected on its interval from the MariaDB on 127.0.0.1:3306 (user and
 * password amtest, database amtest): its performance, memory and database rows and its availability.
 */
class MySqlCollectionTest {

    @Test
    void addedMySqlMonitorCollectsPerformance() throws Exception {
        // The port is fixed at 3306, so the resource name discovery gives the monitor is fixed
        // too.
        String name = "IF-127.0.0.1_MYSQL-DB-server_3306";
        String key = Constants.ENCODEKEY;
        // Restored in the outer finally, so later tests see the original key.
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            Properties app = new Properties();
            app.setProperty("HOST_IP", "127.0.0.1");
            app.setProperty("SERVER_TYPE", "MYSQL");
            app.setProperty("PORT", "3306");
            Hashtable hostConfig = new Hashtable();
            hostConfig.put("127.0.0.1:3306", app);
            Hashtable disc = new Hashtable();
            disc.put("HOST_CONFIG", hostConfig);
            Properties dcprop = new Properties();
            // An interval of 1 lets several polls happen within the 10 s wait below. The instance
            // value names the amtest database.
            String[][] values = {{"pollinterval", "1"}, {"username", "amtest"}, {"password", "amtest"}, {"instance", "amtest"}};
            for (String[] v : values) {
                dcprop.setProperty(v[0], v[1]);
            }
            try {
                // There is no timeout wrapper, because the server here is expected to answer.
                assertTrue(new HostDiscoveryHandler().discoverHost(disc, dcprop));
                String id = dcprop.getProperty("id");
                // The query returns four counts for the new resource in one row: performance rows
                // with requests seen, memory rows, tuning rows, and availability rows marked up.
                String sql = "select (select count(*) from AM_MYSQLPERFORMANCE where RESOURCEID=" + id + " and TOTALREQUESTS>0),"
                        + " (select count(*) from AM_MYSQLMEMORY where RESOURCEID=" + id + "), (select count(*) from AM_MYSQLDBTUNING where RESOURCEID="
                        + id + "), (select count(*) from AM_ManagedObjectData where RESID=" + id + " and AVAILABILITY=1)";
                int polls = 0;
                for (int n = 0; n < 50 && polls < 2; n++) {
                    Thread.sleep(200);
                    ResultSet rs = st.executeQuery(sql);
                    rs.next();
                    // The smallest of the four counts decides progress, so the loop continues
                    // until every table has at least two rows. For example, counts 3, 2, 2, 1 give
                    // 1 and the wait goes on.
                    polls = Math.min(Math.min(rs.getInt(1), rs.getInt(2)), Math.min(rs.getInt(3), rs.getInt(4)));
                }
                assertTrue(polls >= 2, "two polls of the MySQL server stored");
            } finally {
                // Stops collection first, so polling no longer writes for this monitor while its
                // rows are being deleted.
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "MYSQL");
                // The id is looked up by name with a subquery instead of being read from dcprop.
                // For this to work, the AM_ManagedObject row must be deleted last, because each
                // earlier delete reads it.
                String id = "(select RESOURCEID from AM_ManagedObject where RESOURCENAME='" + name + "')";
                st.execute("delete from AM_MYSQLPERFORMANCE where RESOURCEID in " + id + ";delete from AM_MYSQLMEMORY where RESOURCEID in " + id
                        + ";delete from AM_MYSQLDBTUNING where RESOURCEID in " + id + ";delete from AM_ManagedObjectData where RESID in " + id
                        + ";delete from AM_RESOURCECONFIG where RESOURCEID in " + id + ";delete from AM_ManagedObject where RESOURCENAME='" + name
                        + "';delete from CollectData where RESOURCENAME='" + name + "';delete from InetService where NAME='" + name
                        + "';delete from ManagedObject where NAME='" + name + "'");
            }
        } finally {
            Constants.ENCODEKEY = key;
        }
    }

    /** Deleting a MySQL monitor removes its own database child and keeps another monitor's, whose name contains its name. */
    @Test
    void deletingMonitorKeepsDatabasesOfMonitorWithLongerName() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // 96200001 and 96200002 are the monitor to delete and its database. 96200003 and
            // 96200004 are the other monitor and its database.
            String ids = "(96200001,96200002,96200003,96200004)";
            try {
                // 'mysql-del-test2' and its '_db' child both start with 'mysql-del-test'. A delete
                // that matched on the name prefix would therefore take the other monitor's rows as
                // well.
                st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE) values (96200001,'mysql-del-test','MYSQL-DB-server'),"
                        + "(96200002,'mysql-del-test_db','DataBase'),(96200003,'mysql-del-test2','MYSQL-DB-server'),(96200004,'mysql-del-test2_db','DataBase');"
                        + "insert into AM_PARENTCHILDMAPPER (PARENTID,CHILDID) values (96200001,96200002),(96200003,96200004)");
                new ScheduleMySqlDataCollection().deleteDataCollection(96200001, new Properties());
                ResultSet rs = st.executeQuery("select count(*), sum(RESOURCEID) from AM_ManagedObject where RESOURCEID in " + ids);
                rs.next();
                // Only the other monitor and its database should remain: 2 rows summing to
                // 96200003 + 96200004 = 192400007.
                assertEquals("2 192400007", rs.getInt(1) + " " + rs.getLong(2), "only the other monitor and its database left");
            } finally {
                // Removes the seeded rows and mappings even when the assertion failed.
                st.execute("delete from AM_PARENTCHILDMAPPER where PARENTID in " + ids + ";delete from AM_ManagedObject where RESOURCEID in " + ids);
            }
        }
    }
}
