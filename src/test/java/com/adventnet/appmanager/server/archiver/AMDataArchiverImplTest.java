/*
 * Checks AMDataArchiverImpl's hourly archiving against scratch tables. An AM_ATTRIBUTES_EXT row
 * points the archiver at TEST_POLLED for attribute 987001 and names TEST_ARCHIVED as the target.
 * The archiver's last-hour and last-day markers in AM_GLOBALCONFIG are cleared, so each run starts
 * with no history. Each test drops and recreates both tables first, then removes them and its
 * config rows afterwards.
 */
package com.adventnet.appmanager.server.archiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The archiving job: the polled values of the last complete hour are summed up per resource into the archive table. */
class AMDataArchiverImplTest {

    @Test
    void lastHourIsSummedUpPerResourceSkippingNegativeValues() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.executeUpdate("DROP TABLE IF EXISTS TEST_POLLED");
            st.executeUpdate("DROP TABLE IF EXISTS TEST_ARCHIVED");
            st.executeUpdate("CREATE TABLE TEST_POLLED (RESID BIGINT, ATTID BIGINT, VAL BIGINT, COLTIME BIGINT)");
            st.executeUpdate("CREATE TABLE TEST_ARCHIVED (ARCHIVEDTIME BIGINT, RESID BIGINT, DURATION INT, ATTRIBUTEID BIGINT,"
                    + " MINVALUE BIGINT, MAXVALUE BIGINT, TOTAL BIGINT, TOTALCOUNT BIGINT)");
            st.executeUpdate("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=987001");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ISARCHIVEING,ARCHIVEDDATA_TABLENAME)"
                    + " VALUES (987001,'TEST_POLLED','RESID','ATTID','VAL','COLTIME',1,'TEST_ARCHIVED')");
            st.executeUpdate("DELETE FROM AM_GLOBALCONFIG WHERE NAME IN ('am.archiver.lasthour','am.archiver.lastday')");
            // hour is the start of the previous complete hour. At 10:25 the current hour starts at
            // 10:00, so hour is 09:00 and the window ends at hour + 3600000.
            long hour = System.currentTimeMillis() / 3600000 * 3600000 - 3600000;
            // resource 1: two values in the last hour, one failed poll (-1), one value from the current hour
            st.executeUpdate("INSERT INTO TEST_POLLED VALUES (1,987001,10," + (hour + 1000) + "),(1,987001,30," + (hour + 2000) + "),"
                    + "(1,987001,-1," + (hour + 3000) + "),(1,987001,99," + (hour + 3600000) + "),(2,987001,7," + (hour + 5000) + "),(1,5,50," + (hour + 5000) + ")");
            try {
                // Resource 1 keeps 10 and 30: the -1 is skipped, and 99 lies at the start of the
                // current hour, outside the window. That gives min 10, max 30, total 40 and count
                // 2, and the row with attribute id 5 is ignored.
                new AMDataArchiverImpl().archiveData();
                try (ResultSet rs = st.executeQuery("SELECT RESID,DURATION,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT,ARCHIVEDTIME FROM TEST_ARCHIVED ORDER BY RESID")) {
                    assertTrue(rs.next());
                    // DURATION 1 is expected on an hourly row.
                    assertEquals("1 1 10 30 40 2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6));
                    // ARCHIVEDTIME is the end of the archived hour, not its start.
                    assertEquals(hour + 3600000, rs.getLong(7));
                    assertTrue(rs.next());
                    // Resource 2 gets its own row from its single value 7; only its id is checked.
                    assertEquals(2, rs.getInt(1));
                    // There are exactly two rows, one per resource; the attribute-5 value adds
                    // none.
                    assertFalse(rs.next());
                }
                try (ResultSet rs = st.executeQuery("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='am.archiver.lasthour'")) {
                    assertTrue(rs.next());
                    // The last-hour marker is set to the end of the archived hour.
                    assertEquals(String.valueOf(hour + 3600000), rs.getString(1));
                }
            } finally {
                st.executeUpdate("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=987001");
                st.executeUpdate("DROP TABLE TEST_POLLED");
                st.executeUpdate("DROP TABLE TEST_ARCHIVED");
            }
        }
    }

    /**
     * A monitor type marked AMCREATED YES that owns attribute 987001 lets both archiveCustomTypes
     * and archiveData reach the same hour. The expected single row with TOTALCOUNT 1 shows that
     * the second run does not archive that hour again.
     */
    @Test
    void customTypeRunThenRegularRunArchiveTheHourOnce() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.executeUpdate("DROP TABLE IF EXISTS TEST_POLLED");
            st.executeUpdate("DROP TABLE IF EXISTS TEST_ARCHIVED");
            st.executeUpdate("CREATE TABLE TEST_POLLED (RESID BIGINT, ATTID BIGINT, VAL BIGINT, COLTIME BIGINT)");
            st.executeUpdate("CREATE TABLE TEST_ARCHIVED (ARCHIVEDTIME BIGINT, RESID BIGINT, DURATION INT, ATTRIBUTEID BIGINT,"
                    + " MINVALUE BIGINT, MAXVALUE BIGINT, TOTAL BIGINT, TOTALCOUNT BIGINT)");
            st.execute("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=987001;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987001;DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=987001");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ISARCHIVEING,ARCHIVEDDATA_TABLENAME)"
                    + " VALUES (987001,'TEST_POLLED','RESID','ATTID','VAL','COLTIME',1,'TEST_ARCHIVED')");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE) VALUES (987001,'TestConfType','Val',0)");
            st.executeUpdate("INSERT INTO AM_MONITOR_TYPES (TYPEID,TYPENAME,AMCREATED) VALUES (987001,'TestConfType','YES')");
            DBUtil.deleteGlobalConfigValue("am.archiver.lasthour");
            DBUtil.deleteGlobalConfigValue("am.archiver.lastday");
            long hour = System.currentTimeMillis() / 3600000 * 3600000 - 3600000;
            // A single value in the previous hour, so any duplicate archiving would show as a
            // second row or a total count of 2.
            st.executeUpdate("INSERT INTO TEST_POLLED VALUES (1,987001,10," + (hour + 1000) + ")");
            try {
                AMDataArchiverImpl archiver = new AMDataArchiverImpl();
                // Custom types run first, then the regular run covers the same hour.
                archiver.archiveCustomTypes();
                archiver.archiveData();
                try (ResultSet rs = st.executeQuery("SELECT COUNT(*),SUM(TOTALCOUNT) FROM TEST_ARCHIVED")) {
                    assertTrue(rs.next());
                    assertEquals("1 1", rs.getString(1) + " " + rs.getString(2));
                }
            } finally {
                st.execute("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID=987001;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987001;DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=987001");
                DBUtil.deleteGlobalConfigValue("am.archiver.lasthour");
                DBUtil.deleteGlobalConfigValue("am.archiver.lastday");
                st.executeUpdate("DROP TABLE TEST_POLLED");
                st.executeUpdate("DROP TABLE TEST_ARCHIVED");
            }
        }
    }
}
