/*
 * Drives the fault pipeline end to end against the test database. Each test seeds a monitor, an
 * attribute and an action mapping under fixed ids, starts AMFaultProcess, and feeds two events for
 * one entity through FaultUtil.addEvent. It then checks the Alert row, the output of the script
 * the action runs, or the ALERT_MARKER rows. The event helper builds both events, and alarm reads
 * the Alert row back as text. Both tests run the CLEAN script before seeding and again in finally,
 * so a failed run leaves nothing for the next.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.eventdb.Event;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The alarm job: a monitor's events keep one alarm per entity, and a change of its severity starts the actions mapped to the new one; an admin server with export on marks each alarm. */
class AlarmTest {
    /**
     * Several statements joined by semicolons are sent in one execute call; each is keyed to the
     * fixture ids, so other tests' rows stay untouched.
     */
    private static final String CLEAN = "DELETE FROM AM_ManagedObject WHERE RESOURCEID=987401;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987402;"
            + "DELETE FROM AM_ACTIONPROFILE WHERE ID=987403;DELETE FROM AM_SERVERCMDACTION WHERE ID=987403;DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=987401;"
            + "DELETE FROM Event WHERE ENTITY='987401_987402';DELETE FROM Alert WHERE ENTITY='987401_987402'";

    @Test
    void severityChangeUpdatesTheAlarmAndRunsItsAction(@TempDir Path dir) throws Exception {
        // The script appends its first argument to fired.txt, a relative path; the test expects
        // that file in dir, which the action row below stores as its last value.
        Files.writeString(dir.resolve("act.sh"), "echo \"$1\" >> fired.txt\n");
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987401,'alarmhost','Linux','alarmhost')");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) VALUES (987402,'Linux','DiskUtil',0,'Disk','%')");
            st.executeUpdate("INSERT INTO AM_ACTIONPROFILE VALUES (987403,'record',3)");
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO AM_SERVERCMDACTION VALUES (987403,'act.sh $SEVERITYASNUMBER','false','false','10',?)")) {
                ps.setString(1, dir.toString());
                ps.executeUpdate();
            }
            // Maps severity 4 of this resource and attribute to action 987403. No mapping exists
            // for severity 1, so the first event must not run the script, which is why the file is
            // expected to hold exactly one line.
            st.executeUpdate("INSERT INTO AM_ATTRIBUTEACTIONMAPPER VALUES (987401,987402,4,987403)");
            try {
                new AMFaultProcess().callMain(new String[0]);
                long t = System.currentTimeMillis();
                FaultUtil.addEvent(event("1", t), 0, "Linux");
                assertEquals("1", alarm(st));
                // One millisecond later than the first event, so it is the newer one; the alarm
                // then reads "4 1", new severity 4 and previous 1.
                FaultUtil.addEvent(event("4", t + 1), 0, "Linux");
                assertEquals("4 1", alarm(st));
                Path fired = dir.resolve("fired.txt");
                // The action runs apart from addEvent, so this polls up to 100 times at 100 ms,
                // about ten seconds, for the file to appear.
                for (int i = 0; i < 100 && !Files.exists(fired); i++) {
                    Thread.sleep(100);
                }
                assertTrue(Files.exists(fired));
                assertEquals("4\n", Files.readString(fired));
            } finally {
                st.execute(CLEAN);
            }
        }
    }

    @Test
    void adminServerWithExportOnMarksEachAlarm() throws Exception {
        // The admin flag is read only after this call; it is a static field other tests see, so
        // finally puts it back.
        EnterpriseUtil.getAMServerProperties();
        boolean admin = EnterpriseUtil.isAdminServer;
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN + ";DELETE FROM ALERT_MARKER WHERE ENTITY='987401_987402'");
            EnterpriseUtil.isAdminServer = true;
            DBUtil.setServerConfigValue("am.admin.exportalert", "true");
            try {
                new AMFaultProcess().callMain(new String[0]);
                long t = System.currentTimeMillis();
                FaultUtil.addEvent(event("1", t), 0, "Linux");
                FaultUtil.addEvent(event("4", t + 1), 0, "Linux");
                String marked = "";
                // Polls until two severities are aggregated. With no marker row string_agg yields
                // SQL null, which String.valueOf turns into "null", one token, so the loop keeps
                // waiting.
                for (int i = 0; i < 100 && marked.split(" ").length < 2; i++) {
                    Thread.sleep(100);
                    try (ResultSet rs = st.executeQuery("SELECT string_agg(CAST(SEVERITY AS VARCHAR), ' ' ORDER BY MODTIME) FROM ALERT_MARKER WHERE ENTITY='987401_987402'")) {
                        rs.next();
                        marked = String.valueOf(rs.getString(1));
                    }
                }
                // Ordered by MODTIME, the severity 1 event's marker comes first, so the names are
                // expected as Critical then Warning.
                assertEquals("Critical Warning", marked);
            } finally {
                EnterpriseUtil.isAdminServer = admin;
                DBUtil.setServerConfigValue("am.admin.exportalert", "false");
                st.execute(CLEAN + ";DELETE FROM ALERT_MARKER WHERE ENTITY='987401_987402'");
            }
        }
    }

    /**
     * Builds an event for entity 987401_987402, the source and category ids joined by an
     * underscore; time is milliseconds as a string, and the text repeats the severity.
     */
    private static Event event(String severity, long time) {
        Properties p = new Properties();
        p.put("node", "");
        p.put("source", "987401");
        p.put("category", "987402");
        p.put("entity", "987401_987402");
        p.put("time", String.valueOf(time));
        p.put("severity", severity);
        p.put("text", "Disk is at " + severity);
        Event e = new Event();
        e.setProperties(p);
        return e;
    }

    /**
     * Returns the severity, followed by a space and the previous severity only when that is above
     * zero, or an empty string when no Alert row exists. A null previous severity reads as 0, so 4
     * and 1 give "4 1", while 1 and null give "1".
     */
    private static String alarm(Statement st) throws Exception {
        try (ResultSet rs = st.executeQuery("SELECT SEVERITY,PREVIOUSSEVERITY FROM Alert WHERE ENTITY='987401_987402'")) {
            return rs.next() ? (rs.getInt(1) + (rs.getInt(2) > 0 ? " " + rs.getInt(2) : "")) : "";
        }
    }
}
