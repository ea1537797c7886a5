/*
 * Unit checks for several rule and parsing helpers: string operands that ignore case, a threshold
 * applier that needs consecutive breaches, JDBC URL parsing, and event-log rule matching for Azure
 * trace logs and for resources of a given OS type. The database tests use negative resource IDs
 * and fixed rule IDs, deleting their rows before and after. The alert test also drops its event
 * from FaultUtil's cache. DiagnosticThresholdApplier is a singleton whose answer depends on
 * earlier calls for the same name, so the order of calls in that test matters.
 */
package com.calvodex.appmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.FaultUtil;
import com.calvodex.appmanager.rules.LogRuleHandler;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticThresholdApplier;
import com.calvodex.appmanager.util.StringOperand;
import com.calvodex.eum.adm.util.JDBCUrl;

class RulesAndParsersTest {

    @Test
    void ruleConditionsCompareIgnoringCase() {
        // Each numbered operand is tried with the case differing between the two sides, so each
        // comparison has to ignore case.
        assertTrue(StringOperand.evaluate(StringOperand.valueOf(1), "WebServer", "webserver"));
        assertTrue(StringOperand.evaluate(StringOperand.valueOf(3), "prod-db-01", "DB"));
        assertFalse(StringOperand.evaluate(StringOperand.valueOf(4), "prod-db-01", "db"));
        assertTrue(StringOperand.evaluate(StringOperand.valueOf(6), "report.pdf", ".PDF"));
        // A null value gives false for EQUALS rather than an exception.
        assertFalse(StringOperand.evaluate(StringOperand.EQUALS, null, "x"));
    }

    @Test
    void thresholdTurnsCriticalOnlyAfterConsecutiveBreaches() {
        DiagnosticThresholdApplier t = DiagnosticThresholdApplier.getInstance();
        // With a poll count of 2, the first reading above 90 returns 0 and the second in a row
        // returns 1, critical; a reading of 40 returns 5 and ends the run, so the next breach, 97,
        // counts as the first again and returns 0.
        assertEquals(0, t.applyThreshold("cpuTest", 95, "NUMERIC", 90, 2));
        assertEquals(1, t.applyThreshold("cpuTest", 96, "NUMERIC", 90, 2));
        assertEquals(5, t.applyThreshold("cpuTest", 40, "NUMERIC", 90, 2));
        assertEquals(0, t.applyThreshold("cpuTest", 97, "NUMERIC", 90, 2));
        // The six-argument form takes an explicit operator: EQ with threshold 0 and count 1
        // breaches on a reading of exactly 0 and returns 1 at once.
        assertEquals(1, t.applyThreshold("dbTest", 0, "NUMERIC", 0, "EQ", 1));
    }

    @Test
    void jdbcUrlsGiveHostPortDatabaseAndAttributes() throws Exception {
        // The host, port 3307, database path and query attributes are each read from their own
        // part of the URL.
        JDBCUrl mysql = new JDBCUrl("jdbc:mysql://db.example.com:3307/inventory?useSSL=true");
        assertEquals("mysql", mysql.getDatabaseType());
        assertEquals("db.example.com", mysql.getHostName());
        assertEquals(3307, mysql.getPortNumber());
        assertEquals("inventory", mysql.getDatabase());
        assertEquals("true", mysql.getAttributes().get("useSSL"));
        // In a SQL Server URL the host ends at the semicolon; with no port given, 1433 is
        // returned, and the database appears only as the databaseName attribute, so getDatabase
        // stays null.
        JDBCUrl mssql = new JDBCUrl("jdbc:sqlserver://127.0.0.1;databaseName=sales");
        assertEquals("mssql", mssql.getDatabaseType());
        assertEquals(1433, mssql.getPortNumber());
        assertNull(mssql.getDatabase());
        assertEquals("sales", mssql.getAttributes().get("databaseName"));
        assertEquals("127.0.0.1", mssql.getHostIp());
    }

    @Test
    void azureTraceRuleStoresEachMatchingEventOnceAtItsTime() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            // Clears earlier rows for the resource, because the test counts every row stored for
            // it.
            c.createStatement().executeUpdate("DELETE FROM AM_AZURE_TRACELOG_MONITORDATA WHERE RESOURCEID=-958");
            Hashtable<String, ArrayList<ArrayList<String>>> rules = new Hashtable<>();
            // One rule given as a row of seven strings, with rule ID 9058 in the fifth place; both
            // messages contain "disk".
            rules.put("rules", new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList("1", "-1", "0", "disk", "9058", "Disk rule", "1")))));
            Vector<Properties> events = new Vector<>();
            for (String message : new String[] {"disk full on C:", "disk full on D:"}) {
                Properties event = new Properties();
                event.setProperty("EventType", "2");
                event.setProperty("Message", message);
                // The timestamp has a fraction of a second, but the stored COLLECTIONTIME must be
                // the whole second, parsed in the JVM's default time zone as below.
                event.setProperty("EventGeneratedTime", "2026-12-01T08:00:00.5000000");
                events.add(event);
            }
            LogRuleHandler.getInstance().matchWindowsAzureLogsBasedOnCategory(LogRuleHandler.WINDOWS_AZURE_TRACE_LOGS, rules, events, -958, 0L);
            ResultSet rs = c.createStatement().executeQuery("SELECT COLLECTIONTIME FROM AM_AZURE_TRACELOG_MONITORDATA WHERE RESOURCEID=-958");
            long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 08:00:00").getTime();
            int rows = 0;
            while (rs.next()) {
                assertEquals(at, rs.getLong(1));
                rows++;
            }
            // The two matching events give two rows at the same time; they are not merged into
            // one.
            assertEquals(2, rows);
        }
    }

    @Test
    void azureTraceRuleClearsItsAlertWhenALaterCollectionMatchesNoEvent() throws Exception {
        String clean = "DELETE FROM AM_ManagedObject WHERE RESOURCEID=-957;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987957;DELETE FROM AM_EVENTLOGATTRIBUTEMAPPING"
                + " WHERE RULEID=9057;DELETE FROM AM_AZURE_TRACELOG_MONITORDATA WHERE RESOURCEID=-957;DELETE FROM Event WHERE ENTITY='-957_987957'";
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            st.execute(clean);
            // The monitor, its EventLogRuleMatched attribute and the mapping of that attribute to
            // rule 9057 give the event entity "-957_987957", which is the resource ID and the
            // attribute ID joined by an underscore.
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (-957,'role-957','WindowsAzureRoleInstance','role')");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) VALUES (987957,'WindowsAzureRoleInstance','EventLogRuleMatched',0,'Rule','')");
            st.executeUpdate("INSERT INTO AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) VALUES (987957,9057)");
            try {
                Hashtable<String, ArrayList<ArrayList<String>>> rules = new Hashtable<>();
                rules.put("rules", new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList("1", "-1", "0", "disk", "9057", "Disk rule", "1")))));
                // Each message is processed as a separate collection: the disk message matches and
                // sets severity 1, then "backup done" matches nothing and sets severity 5, the
                // clearing named in the test.
                for (String message : new String[] {"disk full on C:", "backup done"}) {
                    Properties event = new Properties();
                    event.setProperty("EventType", "2");
                    event.setProperty("Message", message);
                    event.setProperty("EventGeneratedTime", "2026-12-01T08:00:00");
                    LogRuleHandler.getInstance().matchWindowsAzureLogsBasedOnCategory(LogRuleHandler.WINDOWS_AZURE_TRACE_LOGS, rules, new Vector<>(Arrays.asList(event)), -957, 0L);
                    assertEquals(message.startsWith("disk") ? "1" : "5", FaultUtil.getLatestEvent("-957_987957").get("SEVERITY"), message);
                }
            } finally {
                st.execute(clean);
                // As well as deleting the Event row, the event is dropped from FaultUtil's cache.
                FaultUtil.deleteEventFromCache("-957_987957");
            }
        }
    }

    @Test
    void eventLogRulesOfTheResourceIncludeThoseForItsOsType() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            String clean = "DELETE FROM AM_GLOBALEVENTLOGRULES WHERE RULEID IN (958401,958402,958403);DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (958411,958413);"
                    + "DELETE FROM AM_EVENTLOGATTRIBUTEMAPPING WHERE RULEID IN (958401,958403);DELETE FROM AM_EVENTLOGRESOURCEIDMAPPER WHERE RULEID IN (958402,958403)";
            c.createStatement().execute(clean);
            // Rule 958401 has scope 0 and is mapped through attribute 958411 of resource type
            // Windows 2012; 958402 has scope 2 and is mapped to resource -958; 958403 has scope 2
            // but is mapped to resource -959.
            c.createStatement().execute("INSERT INTO AM_GLOBALEVENTLOGRULES (RULEID,RULENAME,STATUS,LOGCATEGORY,RULESCOPE) VALUES (958401,'all',1,'System',0),(958402,'own',1,'Application',2),(958403,'other',1,'System',2);"
                    + "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE) VALUES (958411,'Windows 2012','EventLogRuleMatched',0),(958413,'Windows 2012','EventLogRuleMatched',0);"
                    + "INSERT INTO AM_EVENTLOGATTRIBUTEMAPPING (ATTRIBUTEID,RULEID) VALUES (958411,958401),(958413,958403);INSERT INTO AM_EVENTLOGRESOURCEIDMAPPER (RULEID,RESOURCEID) VALUES (958402,-958),(958403,-959)");
            try {
                HashMap<String, Integer> counts = (HashMap<String, Integer>) AMAttributesCache.getMatchedRulesNew(-958, "Windows 2012").get(1);
                // Element 1 of the result maps rule IDs to counts; only 958401 and 958402 apply to
                // -958, and TreeSets make the comparison ignore order.
                assertEquals(new TreeSet<>(Arrays.asList("958401", "958402")), new TreeSet<>(counts.keySet()));
            } finally {
                c.createStatement().execute(clean);
            }
        }
    }
}
