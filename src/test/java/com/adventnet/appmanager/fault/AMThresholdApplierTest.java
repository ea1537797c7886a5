/*
 * Tests the threshold applier against a profile seeded in the test database and loaded through
 * AMCacheHandler. Four polls of one attribute check the severity returned and the alert stored.
 * Critical comes only after its required consecutive polls, and warning and clear then follow the
 * value.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.dbcache.AMCacheHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The threshold job: a polled value is held against the attribute's profile and raises an alarm of the severity it matches. */
class AMThresholdApplierTest {
    private static final String CLEAN = "DELETE FROM AM_ManagedObject WHERE RESOURCEID=987201;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987202;"
            + "DELETE FROM AM_THRESHOLDCONFIG WHERE ID=987203;DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=987201;"
            + "DELETE FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID=987201;DELETE FROM Event WHERE ENTITY='987201_987202';DELETE FROM Alert WHERE ENTITY='987201_987202'";

    @Test
    void criticalNeedsItsConsecutivePollsThenWarningAndClearFollowTheValue() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987201,'testhost','Linux','testhost')");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) VALUES (987202,'Linux','CPUUtil',0,'CPU Utilization','%')");
            // The profile is critical above 90 after 2 polls, warning above 70 after 1 poll, and
            // clear at 70 or below after 1 poll; MIN_CRITICAL_POLLSTOTRY is also 2.
            st.executeUpdate("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,"
                    + "WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,"
                    + "CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY)"
                    + " VALUES (987203,'cpu',1,'GT',90,'cpu high','GT',70,'cpu rising','LE',70,'cpu fine',2,1,1,2)");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER VALUES (987201,987202,987203)");
            try {
                // Loads the just-inserted profile into the cache, so it must come after the
                // inserts.
                new AMCacheHandler().cacheAMSProps();
                AMThresholdApplier applier = new AMThresholdApplier();
                long t = System.currentTimeMillis();
                // The first poll at 95 is only one of the two critical polls needed, so -1 comes
                // back and no alert is stored.
                assertEquals(-1, applier.applyThreshold(987201, 987202, 95L, t));
                assertEquals("", alert(st));
                // The second poll at 95 meets the count, giving severity 1; the alert shows
                // previous severity 0.
                assertEquals(1, applier.applyThreshold(987201, 987202, 95L, t + 1));
                assertEquals("1 0", alert(st));
                // 80 is above 70 but not above 90, and one warning poll is enough, so severity 4
                // comes back at once.
                assertEquals(4, applier.applyThreshold(987201, 987202, 80L, t + 2));
                // 10 meets LE 70, giving clear (5); the alert then holds 5 with previous severity
                // 4.
                assertEquals(5, applier.applyThreshold(987201, 987202, 10L, t + 3));
                assertEquals("5 4", alert(st));
            } finally {
                st.execute(CLEAN);
                // Also removes this entity's cached profile and event entry, which the row deletes
                // leave in place.
                AMCacheHandler.removeThresholdConfiguration("987201_987202");
                AMCacheHandler.events.remove("987201_987202");
            }
        }
    }

    private static String alert(Statement st) throws Exception {
        // Returns the entity's alert as "severity previousseverity", or "" when there is none.
        try (ResultSet rs = st.executeQuery("SELECT SEVERITY,PREVIOUSSEVERITY FROM Alert WHERE ENTITY='987201_987202'")) {
            return rs.next() ? rs.getInt(1) + " " + rs.getInt(2) : "";
        }
    }
}
