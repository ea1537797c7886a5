/*
 * Tests the data cleanup job against the test database. The first test seeds a scratch table, two
 * cleanup entries and a batch-size setting, runs cleanup(), then checks which rows survive and
 * which status each entry gets. The second sets the unsolicited-trap interval and reads the cutoff
 * at the end of the generated query. Each test puts back the rows it changed in a finally block.
 * ids joins a query's first column into one comma list so a whole result fits in one assertion.
 */
package com.adventnet.appmanager.server.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The cleanup job: rows older than a table's interval that meet its conditions go, in batches; each entry's outcome is recorded. */
class AMDataCleanupUtilTest {

    @Test
    void oldRowsAreDeletedInBatchesAndAFailingEntryIsMarkedFailed() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.executeUpdate("DROP TABLE IF EXISTS TEST_CLEANDATA");
            st.executeUpdate("CREATE TABLE TEST_CLEANDATA (RESID BIGINT, DURATION INT, COLLECTIONTIME BIGINT)");
            long now = System.currentTimeMillis();
            // Rows 1–5 and 7 are stamped two hours back and row 6 at now. Only rows 1–5 are both
            // old and match DURATION=1, so 6 (too new) and 7 (DURATION=2) are the expected
            // survivors.
            long old = now - 2 * 3600000L;
            st.executeUpdate("INSERT INTO TEST_CLEANDATA VALUES (1,1," + old + "),(2,1," + old + "),(3,1," + old + "),(4,1," + old + "),(5,1," + old + "),"
                    + "(6,1," + now + "),(7,2," + old + ")");
            // Clears leftovers of an aborted earlier run before seeding; the finally block clears
            // them again afterwards.
            st.executeUpdate("DELETE FROM AM_DataCleanupInfo WHERE ID IN (987101,987102)");
            // Entry 987101 cleans on COLLECTIONTIME under DURATION=1. Entry 987102 names a column
            // the table lacks, so its delete cannot succeed. Both start with STATUS 3 and message
            // NotExecuted, so a changed status shows the run touched them.
            st.executeUpdate("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME,COLUMNNAME,CONDITIONS,VALUE,SCHEDULE,SCHEDULE_INTERVAL,STATUS,MESSAGE) VALUES"
                    + " (987101,'TEST_CLEANDATA','COLLECTIONTIME','DURATION=1',0,1,1,3,'NotExecuted'),"
                    + " (987102,'TEST_CLEANDATA','NOSUCHCOLUMN','',0,1,1,3,'NotExecuted')");
            st.executeUpdate("DELETE FROM AM_GLOBALCONFIG WHERE NAME='am.data.cleanup.maxrowstobedeletedperquery'");
            // A batch size of 2 means the five matching rows need three delete rounds (2, 2, then
            // 1), so the batching loop runs more than once.
            st.executeUpdate("INSERT INTO AM_GLOBALCONFIG (NAME,VALUE) VALUES ('am.data.cleanup.maxrowstobedeletedperquery','2')");
            try {
                new AMDataCleanupUtil().cleanup();
                assertEquals("6,7", ids(st, "SELECT RESID FROM TEST_CLEANDATA ORDER BY RESID"));
                // Status 1 for the working entry and 2 for the one on the missing column.
                assertEquals("1,2", ids(st, "SELECT STATUS FROM AM_DataCleanupInfo WHERE ID IN (987101,987102) ORDER BY ID"));
            } finally {
                st.executeUpdate("DELETE FROM AM_DataCleanupInfo WHERE ID IN (987101,987102)");
                st.executeUpdate("DELETE FROM AM_GLOBALCONFIG WHERE NAME='am.data.cleanup.maxrowstobedeletedperquery'");
                st.executeUpdate("DROP TABLE TEST_CLEANDATA");
            }
        }
    }

    @Test
    void trapCleanupKeepsTheTrapsOfALongInterval() throws Exception {
        TestDatabase.connect().close();
        DBUtil.insertOrUpdateGlobalConfigValue("am.unsolicited.trap.cleanup.interval.hours", "600");
        try {
            String query = new AMDataCleanupUtil().getUnSoliTrapsCleanupQuery();
            long cutoff = Long.parseLong(query.substring(query.lastIndexOf(' ') + 1));
            // 600 * 3600000L is 2,160,000,000 ms, about 25 days; the L keeps it a long, since that
            // product exceeds Integer.MAX_VALUE and would overflow as an int.
            assertTrue(cutoff <= System.currentTimeMillis() - 600 * 3600000L, query);
        } finally {
            DBUtil.deleteGlobalConfigValue("am.unsolicited.trap.cleanup.interval.hours");
        }
    }

    /**
     * Joins the first column of every row with commas, placing a comma only before values after
     * the first; an empty result gives "".
     */
    private static String ids(Statement st, String query) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1));
            }
        }
        return sb.toString();
    }
}
