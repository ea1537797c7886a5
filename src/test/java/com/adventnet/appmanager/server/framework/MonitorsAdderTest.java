/*
 * Drives the monitor-type pipeline against the test database. An XML type description is written,
 * MonitorsAdder.loadCustomMonitorFiles registers it, and CreateNewMo.createMo adds a monitor of
 * that type. The test then waits for the collector's poll to leave rows in the tables that
 * ConfMonitorUtil names for the type. Keyspaces and Upgraded are the collectors named by DCClass
 * in the XML; each returns a fixed reply, so stored values can be checked exactly. Every test
 * calls AMScriptProcess.callMain(null) before loading types or creating monitors. add, rows and
 * strings are shared helpers for making a DNS monitor and reading results.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorMigration;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.confmonitor.ConfTablesArchival;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.util.ReportCustomAttributeUtil;
import com.calvodex.appmanager.server.discovery.AAMRestRequestHandler;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shipped DNS monitor type, loaded by MonitorsAdder, and a monitor of it added by createMo
 * that polls unbound on 127.0.0.1 (src/test/resources/unbound.conf, which .ci/run starts); a type
 * with a table; a type new at a later start; a type whose version is raised at the next load;
 * unmanaging and managing a monitor.
 */
class MonitorsAdderTest {

    @Test
    void shippedDnsTypeLoadsAndItsMonitorCollectsARow() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // Runs before the types are loaded, as in every test here.
            new AMScriptProcess().callMain(null);
            // callMain's own list of conf/CustomMonitors, taken from home (the test runs from the project root)
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(new File("home/working/conf/CustomMonitors").listFiles())));
            ResultSet rs = st.executeQuery("select DCCLASS from AM_MONITOR_TYPES where TYPENAME='DNSMonitor'");
            assertTrue(rs.next());
            assertEquals("com.adventnet.appmanager.server.framework.dns.DNSMonitorDataCollector", rs.getString(1));

            int found = add("monitor.test"), missing = add("absent.monitor.test");
            // The version 1 scalar table name can only be resolved after the type has been loaded.
            String table = ConfMonitorUtil.getInstance().getCurrentScalarTableName("DNSMonitor", 1);
            // Waits up to 40 × 250 ms = 10 s. The polls count as done once the error table holds
            // at least two rows for the two monitors.
            for (int i = 0; i < 40 && !rows(st, "select * from AM_MONITOR_ERRORS where RESOURCEID in (" + found + "," + missing + ")", 2); i++) {
                Thread.sleep(250);
            }
            // The column names are quoted because PostgreSQL folds unquoted identifiers to lower
            // case, and these were created in mixed case.
            rs = st.executeQuery("select \"RecordAvailable\",\"Records\" from " + table + " where RESOURCEID=" + found);
            assertTrue(rs.next(), "no row collected");
            assertEquals(1, rs.getInt(1));
            assertEquals("127.0.0.10", rs.getString(2));
            rs = st.executeQuery("select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=" + missing);
            assertTrue(rs.next());
            assertEquals("The DNS server did not answer the lookup.", rs.getString(1));
        }
    }

    /** The table type's collector: two rows of its table. */
    public static class Keyspaces implements CustomDCInf {
        /**
         * Returns the properties unchanged, so any authentication check passes.
         */
        public Properties CheckAuthentication(Properties props) {
            return props;
        }

        public String callMain(Properties props) {
            // One scalar line, load=42, then a table block between markers: a db,keys header and
            // two rows split on the ',' delimiter that the type declares.
            return "load=42\n<--table Keyspace starts-->\ndb,keys\ndb0,5\ndb1,7\n<--table Keyspace ends-->\n";
        }
    }

    @Test
    void typeWithATableStoresThePolledRowsInItsTable(@TempDir File dir) throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            new AMScriptProcess().callMain(null);
            File type = new File(dir, "Keyspaces.xml");
            // Declares the Keyspace table with db as its primary column and ',' as its delimiter,
            // matching the collector's reply; the base attribute ids are used only by this type.
            Files.write(type.toPath(), ("<MONITOR><TYPEDESCRIPTION MonitorName='Keyspaces' Version='1' Category='APP' Type='Keyspaces' DisplayName='Keyspaces'"
                    + " DCType='JAVACLASS' DCClass='" + Keyspaces.class.getName() + "'/><ARGUMENTS><ARGUMENT Name='HostName' Type='1'/></ARGUMENTS>"
                    + "<BASEATTRIBUTES Availability='9836' Health='9837' ResponseTime='9838'/><TABLES><TABLE Name='Keyspace' PrimaryColumn='db' Delimiter=','>"
                    + "<ATTRIBUTE Name='db' Type='string'/><ATTRIBUTE Name='keys'/></TABLE></TABLES></MONITOR>").getBytes("UTF-8"));
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(type)));
            Properties p = new Properties();
            p.setProperty("displayname", "keyspaces");
            p.setProperty("montype", "Keyspaces");
            p.setProperty("HostName", "127.0.0.1");
            p.setProperty("dcsuccess", "true");
            int id = new CreateNewMo().createMo(p);
            // This is the tabular table for Keyspace at version 1, where the two rows should land.
            String table = ConfMonitorUtil.getInstance().getCurrentTabularTableName("Keyspaces", "Keyspace", 1);
            // the poll writes its response time row to the type's scalar table (fixed columns alone) after the table rows
            PreparedStatement responseTime = c.prepareStatement("select * from " + ConfMonitorUtil.getInstance().getCurrentScalarTableName("Keyspaces", 1)
                    + " where RESPONSETIME is not null and RESOURCEID=?");
            responseTime.setInt(1, id);
            // Up to 40 tries of 250 ms; the loop ends on the first non-empty result.
            for (int i = 0; i < 40 && !rows(responseTime.executeQuery(), 1); i++) {
                Thread.sleep(250);
            }
            // Queries once more, so that a timeout fails with a message instead of passing
            // silently.
            assertTrue(rows(responseTime.executeQuery(), 1), "no response time row");
            ResultSet rs = st.executeQuery("select \"db\",\"keys\" from " + table + " where RESOURCEID=" + id + " order by \"db\"");
            assertTrue(rs.next(), "no row collected");
            // "db0 5" and "db1 7" come straight from the collector's reply, ordered by db.
            assertEquals("db0 5", rs.getString(1) + " " + rs.getInt(2));
            assertTrue(rs.next());
            assertEquals("db1 7", rs.getString(1) + " " + rs.getInt(2));
        }
    }

    @Test
    void monitorOfATypeWithoutADescriptionGetsItsCollector() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            new AMScriptProcess().callMain(null);
            Properties p = new Properties();
            // Undescribed is never loaded from a type file, so the collector class and its type
            // come only from these properties.
            String[][] values = {{"displayname", "undescribed"}, {"montype", "Undescribed"}, {"amcreated", "YES"}, {"dcclass", Keyspaces.class.getName()},
                    {"dctype", "JAVACLASS"}, {"dcsuccess", "true"}};
            for (String[] v : values) {
                p.setProperty(v[0], v[1]);
            }
            // An empty argument list, since the type declares no arguments.
            p.put("argumentslist", new ArrayList());
            int id = new CreateNewMo().createMo(p);
            // createMo must register a collector under the monitor id in text form, even without a
            // type description.
            assertTrue(AMScriptProcess.resid_instance.get(String.valueOf(id)) != null, "no collector for monitor " + id);
        }
    }

    /** The upgraded type's collector: the values of both its versions. */
    public static class Upgraded implements CustomDCInf {
        public Properties CheckAuthentication(Properties props) {
            return props;
        }

        public String callMain(Properties props) {
            // Covers both versions: version 1 declares gone and note (note as a string), version 2
            // declares added, and kept is in both.
            return "kept=1\ngone=2\nnote=n\nadded=4\n";
        }
    }

    @Test
    void raisedVersionUpgradesTheTypeAtTheNextLoadAndKeepsItsResponseTimeReports(@TempDir File dir) throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            new AMScriptProcess().callMain(null);
            File type = new File(dir, "Upgraded.xml");
            // Version 1 gives gone and note fixed ids 9043 and 9044.
            load(type, "1", "Kept", "<ATTRIBUTE Name='gone' Id='9043'/><ATTRIBUTE Name='note' Type='string' Id='9044'/>");
            Properties p = new Properties();
            p.setProperty("displayname", "upgraded");
            p.setProperty("montype", "Upgraded");
            p.setProperty("HostName", "127.0.0.1");
            p.setProperty("dcsuccess", "true");
            int id = new CreateNewMo().createMo(p);
            String table = ConfMonitorUtil.getInstance().getCurrentScalarTableName("Upgraded", 1);
            // Waits up to 10 s for the first poll to store kept=1.
            for (int i = 0; i < 40 && !rows(st, "select * from " + table + " where \"kept\"=1 and RESOURCEID=" + id, 1); i++) {
                Thread.sleep(250);
            }
            // Enabled before the upgrade, so that the check on AM_ATTRIBUTES_EXT shows the flag
            // survives it.
            ReportCustomAttributeUtil.enableReportsInAttributesExt("9041"); // the type's response time
            // Excluding types 1 and 2 and the response time id leaves only the declared
            // attributes, each as "name displayname", sorted.
            String attributes = "select ATTRIBUTE||' '||DISPLAYNAME from AM_ATTRIBUTES where RESOURCETYPE='Upgraded' and TYPE<>1 and TYPE<>2 and ATTRIBUTEID<>9041 order by 1";
            load(type, "1", "Kept now", ""); // the same version: nothing changes
            // kept still shows "Kept" even though the file now says "Kept now", because the
            // version was not raised.
            assertEquals("[gone gone, kept Kept, note note]", strings(st, attributes).toString());
            Field conf = ConfMonitorConfiguration.class.getDeclaredField("instance"); // a restart reads the types' configuration anew
            conf.setAccessible(true);
            // Clearing the static singleton makes the next getInstance build the configuration
            // again.
            conf.set(null, null);
            // Version 2 drops gone and note, adds added, and keeps the new display name for kept.
            load(type, "2", "Kept now", "<ATTRIBUTE Name='added'/>");
            // After the upgrade, gone and note are removed and kept's display name is updated.
            assertEquals("[added added, kept Kept now]", strings(st, attributes).toString());
            assertEquals("[2]", strings(st, "select VERSION from AM_MONITOR_TYPES where TYPENAME='Upgraded'").toString());
            assertEquals("[1]", strings(st, "select REPORTS_ENABLED from AM_ATTRIBUTES_EXT where ATTRIBUTEID=9041").toString());
            // Exactly one extension row must exist for the new attribute.
            assertEquals("[1]", strings(st, "select count(*) from AM_ATTRIBUTES a, AM_ATTRIBUTES_EXT e where a.ATTRIBUTEID=e.ATTRIBUTEID and ATTRIBUTE='added'").toString());
            ((Runnable) AMScriptProcess.resid_instance.get(String.valueOf(id))).run(); // its next poll, as its scheduler runs it
            // The upgraded scalar table now has the column added, holding the reply's 4.
            assertEquals("[1]", strings(st, "select count(*) from " + table + " where \"added\"=4 and RESOURCEID=" + id).toString());
        }
    }

    /**
     * Writes the Upgraded type file with the given version, kept display name and extra
     * attributes, then loads that file alone.
     */
    private static void load(File type, String version, String kept, String attributes) throws Exception {
        Files.write(type.toPath(), ("<MONITOR><TYPEDESCRIPTION MonitorName='Upgraded' Version='" + version + "' Category='APP' Type='Upgraded' DisplayName='Upgraded'"
                + " DCType='JAVACLASS' DCClass='" + Upgraded.class.getName() + "'/><ARGUMENTS><ARGUMENT Name='HostName' Type='1'/></ARGUMENTS>"
                + "<BASEATTRIBUTES Availability='9046' Health='9047' ResponseTime='9041'/><SCALAR Delimiter='='>"
                + "<ATTRIBUTE Name='kept' DisplayName='" + kept + "'/>" + attributes + "</SCALAR></MONITOR>").getBytes("UTF-8"));
        MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(type)));
    }

    /**
     * Collects the first column of each row in query order; a query with no rows gives an empty
     * list.
     */
    private static ArrayList<String> strings(Statement st, String sql) throws Exception {
        ArrayList<String> values = new ArrayList<String>();
        ResultSet rs = st.executeQuery(sql);
        while (rs.next()) {
            values.add(rs.getString(1));
        }
        return values;
    }

    @Test
    void typeNewAtALaterStartIsPolledWhereItsAttributesSayTheirValuesLive(@TempDir File dir) throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            new AMScriptProcess().callMain(null);
            // the first start: the shipped types, then the tables' migration
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(new File("home/working/conf/CustomMonitors").listFiles())));
            new ConfMonitorMigration().initConfMonitorMigration();
            File type = new File(dir, "Later.xml");
            Files.write(type.toPath(), ("<MONITOR><TYPEDESCRIPTION MonitorName='Later' Version='1' Category='APP' Type='Later' DisplayName='Later'"
                    + " DCType='JAVACLASS' DCClass='" + Keyspaces.class.getName() + "'/><ARGUMENTS><ARGUMENT Name='HostName' Type='1'/></ARGUMENTS>"
                    + "<BASEATTRIBUTES Availability='9839' Health='9840' ResponseTime='9841'/><SCALAR Delimiter='='><ATTRIBUTE Name='load'/></SCALAR>"
                    + "<TABLES><TABLE Name='Keyspace' PrimaryColumn='db' Delimiter=','><ATTRIBUTE Name='db' Type='string'/><ATTRIBUTE Name='keys'/></TABLE></TABLES></MONITOR>").getBytes("UTF-8"));
            // a later start with a new type, as callMain runs it; callMain reloads the types while ConfTablesArchival reads them
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(type)));
            AMAttributesCache.initialize(); // as AMServerFramework.callMain does once MonitorsAdder has loaded the types
            new ConfMonitorMigration().initConfMonitorMigration();
            for (String t : ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes()) {
                ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes(true);
            }
            // Archival runs only after the new type is loaded and the configuration has been
            // re-read.
            new ConfTablesArchival().run();
            Properties p = new Properties();
            p.setProperty("displayname", "later");
            p.setProperty("montype", "Later");
            p.setProperty("HostName", "127.0.0.1");
            p.setProperty("dcsuccess", "true");
            int id = new CreateNewMo().createMo(p);
            // Waits up to 10 s for the poll's response time row in the Later scalar table.
            for (int i = 0; i < 40 && !rows(st, "select * from " + ConfMonitorUtil.getInstance().getCurrentScalarTableName("Later", 1)
                    + " where RESPONSETIME is not null and RESOURCEID=" + id, 1); i++) {
                Thread.sleep(250);
            }
            // For keys and load, this reads where AM_ATTRIBUTES_EXT says their values are stored
            // (DATATABLE and VALUE_COL). Ordering by attribute name puts keys before load.
            ResultSet rs = st.executeQuery("select e.DATATABLE,e.VALUE_COL from AM_ATTRIBUTES a, AM_ATTRIBUTES_EXT e where a.ATTRIBUTEID=e.ATTRIBUTEID"
                    + " and a.RESOURCETYPE in ('Later','Later_Keyspace_ROW') and a.ATTRIBUTE in ('keys','load') order by a.ATTRIBUTE");
            ArrayList<String> lives = new ArrayList<String>();
            while (rs.next()) {
                // Builds one select per attribute, quoting the column as it was created.
                lives.add("select \"" + rs.getString(2) + "\" from " + rs.getString(1) + " where RESOURCEID=" + id + " order by 1");
            }
            String read = "";
            for (String select : lives) {
                // keys yields 5 and 7 in value order, then load yields 42, giving "5 7 42 ".
                for (rs = st.executeQuery(select); rs.next(); ) {
                    read += rs.getInt(1) + " ";
                }
            }
            assertEquals("5 7 42 ", read);
        }
    }

    @Test
    void unmanagingThenManagingAMonitorAddsAndRemovesItsUnmanagedRow() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            new AMScriptProcess().callMain(null);
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(new File("home/working/conf/CustomMonitors").listFiles())));
            int id = add("manage.monitor.test");
            // a Maintenance.csv row as the discovery process hands it on
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("ResourceId", String.valueOf(id));
            row.put("Manage", "false");
            // Manage "false" must add one AM_UnManagedNodes row for the monitor.
            new AAMRestRequestHandler("127.0.0.1", 9090, null).manageUnmanageMonitor(row);
            assertTrue(rows(st, "select * from AM_UnManagedNodes where RESID=" + id, 1));
            row.put("Manage", "true");
            new AAMRestRequestHandler("127.0.0.1", 9090, null).manageUnmanageMonitor(row);
            // assertFalse on "at least one row" means no row remains after managing.
            assertFalse(rows(st, "select * from AM_UnManagedNodes where RESID=" + id, 1));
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

    /**
     * Runs the query and defers to the ResultSet overload.
     */
    private static boolean rows(Statement st, String sql, int n) throws Exception {
        return rows(st.executeQuery(sql), n);
    }

    /**
     * Reads the whole result set and is true when there are at least n rows; with n = 1 it means
     * "any row".
     */
    private static boolean rows(ResultSet rs, int n) throws Exception {
        int count = 0;
        while (rs.next()) {
            count++;
        }
        return count >= n;
    }
}
