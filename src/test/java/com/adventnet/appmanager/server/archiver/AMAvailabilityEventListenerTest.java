/*
 * Registers AMAvailabilityEventListener with the EventAPI and feeds two availability events for
 * one entity through FaultUtil.addEvent: a severity 1 event, then a severity 5 event a minute
 * later. It expects one AM_MO_DowntimeData row whose DOWNTIME and UPTIME equal the two event
 * times. The listener is deregistered and the fixture rows removed in finally, so it receives no
 * events from later tests.
 */
package com.adventnet.appmanager.server.archiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The downtime job: a monitor going down opens a downtime row, coming up again closes it. */
class AMAvailabilityEventListenerTest {
    private static final String CLEAN = "DELETE FROM AM_MO_DowntimeData WHERE RESID=987501;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987502;"
            + "DELETE FROM Event WHERE ENTITY='987501_987502';DELETE FROM Alert WHERE ENTITY='987501_987502'";

    @Test
    void downThenUpWritesTheDowntimeRow() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            // ON CONFLICT turns this into an upsert, so the flag is 'true' whether or not the row
            // already existed.
            st.executeUpdate("INSERT INTO AM_GLOBALCONFIG VALUES ('DEFAULTQUERIESEXECUTED','true') ON CONFLICT (NAME) DO UPDATE SET VALUE='true'");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) VALUES (987502,'Linux','Availability',0,'Availability','')");
            EventAPI api = (EventAPI) NmsUtil.getAPI("EventAPI");
            AMAvailabilityEventListener listener = new AMAvailabilityEventListener();
            api.registerForEvents(listener);
            try {
                long t = System.currentTimeMillis();
                FaultUtil.addEvent(event("1", t), 0, "Linux");
                // 60000 ms after the first event, so the expected row spans exactly one minute.
                FaultUtil.addEvent(event("5", t + 60000), 0, "Linux");
                // Read without waiting, so the test relies on the row existing once addEvent has
                // returned.
                try (ResultSet rs = st.executeQuery("SELECT DOWNTIME,UPTIME FROM AM_MO_DowntimeData WHERE RESID=987501")) {
                    assertTrue(rs.next());
                    assertEquals(t + " " + (t + 60000), rs.getLong(1) + " " + rs.getLong(2));
                }
            } finally {
                api.deregisterForEvents(listener);
                st.execute(CLEAN);
            }
        }
    }

    /**
     * Same shape as the alarm test's events, keyed to this test's ids 987501 and 987502.
     */
    private static Event event(String severity, long time) {
        Properties p = new Properties();
        p.put("node", "");
        p.put("source", "987501");
        p.put("category", "987502");
        p.put("entity", "987501_987502");
        p.put("time", String.valueOf(time));
        p.put("severity", severity);
        p.put("text", "Availability " + severity);
        Event e = new Event();
        e.setProperties(p);
        return e;
    }
}
