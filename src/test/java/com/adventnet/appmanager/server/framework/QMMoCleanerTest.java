/*
 * Seeds a QueryMonitor type if none exists, an argument row for resource 971000 with query 'select
 * 1', and three managed objects sharing one child name. It then runs QMMoCleaner and checks that
 * only the lowest id, 971001, remains. Each insert is preceded by a delete, so the test can run
 * again on a database kept between runs.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The start's clean-up of a Query Monitor's duplicated "Execution Time" children. */
class QMMoCleanerTest {

    @Test
    void duplicatesGoAndTheFirstChildStays() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement s = c.createStatement()) {
            ResultSet type = s.executeQuery("select TYPEID from AM_MONITOR_TYPES where TYPENAME='QueryMonitor'");
            if (!type.next()) {
                s.executeUpdate("insert into AM_MONITOR_TYPES (TYPEID, TYPENAME, AMCREATED) values (9971, 'QueryMonitor', 'YES')");
            }
            // The arguments table is named after type id 9971 and is created only if absent.
            s.executeUpdate("create table if not exists AM_ARGS_9971 (RESOURCEID BIGINT, Queries TEXT)");
            s.executeUpdate("delete from AM_ARGS_9971 where RESOURCEID=971000");
            s.executeUpdate("insert into AM_ARGS_9971 values (971000, 'select 1')");
            s.executeUpdate("delete from AM_ManagedObject where RESOURCEID between 971001 and 971003");
            for (int id = 971001; id <= 971003; id++) {
                // The name joins "Execution Time", the query text and the parent id 971000 with
                // underscores; all three rows share it.
                s.executeUpdate("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE) values (" + id + ", 'Execution Time_select 1_971000', 'Query')");
            }
            new QMMoCleaner().run();
            ResultSet left = s.executeQuery("select RESOURCEID from AM_ManagedObject where RESOURCENAME='Execution Time_select 1_971000'");
            StringBuilder ids = new StringBuilder();
            while (left.next()) {
                ids.append(left.getLong(1)).append(' ');
            }
            // The trailing space comes from appending one after each id; any other survivor would
            // change the text.
            assertEquals("971001 ", ids.toString());
        }
    }
}
