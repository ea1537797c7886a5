/*
 * Tests event storage in two cases on the shared test database. The first applies RCA to a seeded
 * monitor and reads back the severity and group of the event for entity 987701_987702. The second
 * runs eight threads that each add five events for their own entity, then checks that all forty
 * rows are stored. CLEAN runs before and after each case.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.nms.eventdb.Event;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Events as the collectors add them: a monitor's health from the RCA carries its event group (AMAlertListener drops the alarms of others), and events of concurrent polls are all stored. */
class AMRCAnalyserTest {
    /**
     * Every id starts with 98770, so the LIKE patterns here and in the count query catch both the
     * test monitor and each thread's entity, 987700_1 to 987707_1.
     */
    private static final String CLEAN = "DELETE FROM AM_ManagedObject WHERE RESOURCEID=987701;DELETE FROM Event WHERE ENTITY LIKE '98770%';DELETE FROM Alert WHERE ENTITY LIKE '98770%'";

    @Test
    void healthOfAMonitorIsInItsEventGroup() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987701,'rcahost','Linux','rcahost')");
            try {
                new AMRCAnalyser().applyRCA(987701, 987702, System.currentTimeMillis(), "down", 1);
                // The || concatenation yields text such as "1 AppManager". first returns "" when
                // no event row exists, which fails the assert.
                assertEquals("1 AppManager", first(st, "SELECT SEVERITY||' '||GROUPNAME FROM Event WHERE ENTITY='987701_987702'"));
            } finally {
                st.execute(CLEAN);
            }
        }
    }

    @Test
    void eventsOfConcurrentPollsAreAllStored() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            Thread[] polls = new Thread[8];
            for (int i = 0; i < polls.length; i++) {
                // Built fresh on each loop pass, so each lambda captures its own effectively final
                // entity.
                String entity = "98770" + i + "_1";
                polls[i] = new Thread(() -> {
                    for (int j = 0; j < 5; j++) {
                        // Severities alternate per event, since an even j gives "1": three of
                        // severity 1 and two of severity 5 for each entity.
                        FaultUtil.addEvent(event(entity, j % 2 == 0 ? "1" : "5"), 0, "Linux");
                    }
                });
                polls[i].start();
            }
            try {
                for (Thread poll : polls) {
                    poll.join();
                }
                // 8 threads times 5 events gives 40; any fewer means events from concurrent adds
                // were not stored.
                assertEquals("40", first(st, "SELECT COUNT(*) FROM Event WHERE ENTITY LIKE '98770%'"));
            } finally {
                st.execute(CLEAN);
            }
        }
    }

    private static Event event(String entity, String severity) {
        Properties p = new Properties();
        p.put("node", "");
        // The source is the part before the underscore, e.g. 987703 from 987703_1.
        p.put("source", entity.substring(0, entity.indexOf('_')));
        p.put("category", "1");
        p.put("entity", entity);
        p.put("time", String.valueOf(System.currentTimeMillis()));
        p.put("severity", severity);
        p.put("text", "poll " + severity);
        Event e = new Event();
        e.setProperties(p);
        return e;
    }

    private static String first(Statement st, String sql) throws Exception {
        try (ResultSet rs = st.executeQuery(sql)) {
            // Returns "" when the query yields no row.
            return rs.next() ? rs.getString(1) : "";
        }
    }
}
