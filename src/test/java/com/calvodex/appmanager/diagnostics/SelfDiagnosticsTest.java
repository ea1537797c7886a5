/*
 * Drives the self-diagnostics from database configuration: rows are written to AM_DIAGNOSTIC_CONF,
 * startAllDiagonistics schedules them on the shared executor, and the helper result runs each
 * scheduled diagnostic's tool once. The first test then updates one diagnostic through
 * DiagnosticsAPIUtil and checks that both the stored row and the running conf show the new poll
 * interval, and it stops all diagnostics in finally. Two smaller tests check that DiagnosticsConf
 * reads settings given as text and that scheduling the same name twice cancels the earlier future.
 */
package com.calvodex.appmanager.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.TestDatabase;
import com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager;
import com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsThreadPoolExecutor;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnable;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;
import com.calvodex.appmanager.diagnostics.util.DiagnosticsAPIUtil;
import com.calvodex.appmanager.diagnostics.util.SelfDiagnosticUtil;

/** The self-monitoring diagnostics as Nmsstarter starts them: from AM_DIAGNOSTIC_CONF, on the server's own database. */
class SelfDiagnosticsTest {
    /**
     * Package prefix from which the DIAGONISTICTOOL column values are built.
     */
    private static final String TOOLS = "com.calvodex.appmanager.diagnostics.tools.";

    @Test
    void configuredDiagnosticsAreScheduledRunAndStoreTheirSettings() throws Exception {
        File home = new File("home", "working").getAbsoluteFile();
        // the server runs in home/working, which is also webnms.rootdir
        System.setProperty("user.dir", home.getPath());
        System.setProperty("webnms.rootdir", home.getPath());
        // Static path set under the same home before startAllDiagonistics runs.
        SelfDiagnosticUtil.dbParamsfile = new File(home, "conf/database_params.conf").getPath();
        try (Connection con = TestDatabase.connect(); Statement stmt = con.createStatement()) {
            // Both tables are emptied, so only the three rows inserted below are configured.
            stmt.executeUpdate("DELETE FROM AM_DIAG_PROPS");
            stmt.executeUpdate("DELETE FROM AM_DIAGNOSTIC_CONF");
            // the memory check's poll interval is under the 5 minutes a diagnostic needs
            stmt.executeUpdate("INSERT INTO AM_DIAGNOSTIC_CONF (DIAGNOSTICID, DIAGONISTICNAME, DIAGONISTICTOOL, DBTYPES, POLLINTERVAL, CONSECUTIVEPOLLCOUNT,"
                    + " CRITICALVALUE, UNITS, EDITABLE, DESCRIPTION) VALUES (1, 'DBSTATUS', '" + TOOLS + "DiagnosticAPMDB', 'ALL', 5, 1, '0', '', 1, 'db'),"
                    + " (2, 'CPUUSAGE', '" + TOOLS + "DiagnosticAPMServer', 'ALL', 5, 1, '101', '%', 1, 'cpu'),"
                    + " (3, 'MEMORYUSAGE', '" + TOOLS + "DiagnosticAPMServer', 'ALL', 2, 1, '101', '%', 1, 'memory')");
        }
        DiagnosticsActivityManager.startAllDiagonistics();
        Map<String, DiagnosticsRunnableInterface> scheduled = DiagnosticsActivityManager.getThreadPoolExecutorObj().getAllScheduledDiagnostics();
        try {
            // MEMORYUSAGE, with a poll interval of 2, is left out; only the two diagnostics with
            // interval 5 are scheduled.
            assertEquals(Set.of("DBSTATUS", "CPUUSAGE"), scheduled.keySet());
            // the database is reached and the CPU figure read through selfmonitor.sh: both clear
            assertEquals("DBSTATUSDB_CONNECTION 5", result(scheduled.get("DBSTATUS")));
            // Each result is the data item's name and state joined by a space; the item name
            // differs from the configured name (DBSTATUS gives DBSTATUSDB_CONNECTION), and a
            // critical value of 101 % is higher than any percentage reading.
            assertEquals("CPUUSAGE_CPU 5", result(scheduled.get("CPUUSAGE")));

            // The new settings use lower-case keys and text values: interval 10, count 2, critical
            // value 90.
            HashMap<String, String> details = new HashMap<>(Map.of("diagnosticname", "CPUUSAGE", "pollinterval", "10", "pollcount", "2", "criticalvalue", "90"));
            DiagnosticsAPIUtil.updateDiagnosticDetails(details);
            // The stored POLLINTERVAL column is read back as text.
            assertEquals("10", DiagnosticsAPIUtil.getDiagnosticDetails("CPUUSAGE").get(0).get("POLLINTERVAL"));
            // The conf held by the runnable that is already scheduled also shows 10, so the update
            // reaches the running diagnostic as well as the table.
            assertEquals(10, ((DiagnosticsRunnable) scheduled.get("CPUUSAGE")).getDiagnosticsConf().getPollInterval());
        } finally {
            DiagnosticsActivityManager.stopAllDiagonistics();
        }
    }

    @Test
    void settingsReadAsTextAreStored() throws Exception {
        Properties props = new Properties();
        props.put("pollinterval", "10");
        props.put("ismanaged", "false");
        // Values given as strings are parsed: "10" becomes the int 10 and "false" turns isManaged
        // off.
        DiagnosticsConf conf = new DiagnosticsConf(props);
        assertEquals(10, conf.getPollInterval());
        assertFalse(conf.isManaged());
    }

    @Test
    void aDiagnosticScheduledAgainReplacesTheEarlierRun() throws Exception {
        DiagnosticsThreadPoolExecutor executor = new DiagnosticsThreadPoolExecutor(1);
        try {
            // A conf built from null Properties is enough here, since only scheduling is under
            // test.
            DiagnosticsRunnable run = new DiagnosticsRunnable(new DiagnosticsConf(null));
            ScheduledFuture<?> first = executor.scheduleAtFixedRate("CPUUSAGE", run, 1, 1, TimeUnit.HOURS);
            // Scheduling under the same name again returns a new future and cancels the first, so
            // a name keeps only its latest run.
            ScheduledFuture<?> second = executor.scheduleAtFixedRate("CPUUSAGE", run, 1, 1, TimeUnit.HOURS);
            assertNotNull(second);
            assertTrue(first.isCancelled());
        } finally {
            executor.shutDown();
        }
    }

    /**
     * Runs a scheduled diagnostic's tool once, outside its schedule, requires exactly one data
     * item, and returns that item's name and state separated by a space.
     */
    private static String result(DiagnosticsRunnableInterface scheduled) throws Exception {
        DiagnosticsConf conf = ((DiagnosticsRunnable) scheduled).getDiagnosticsConf();
        Vector<DiagnosticsData> data = DiagnosticsAPIUtil.getDiagnosticTool(conf).diagonise();
        assertEquals(1, data.size());
        return data.get(0).getDiagnosticName() + " " + data.get(0).getState();
    }
}
