/*
 * Exercises helpers from the util package, most of them against the test database opened with
 * TestDatabase.connect: threshold-expression parsing, key-based encryption, SQL IN clauses,
 * managed-server ID ranges, stored credentials, proxy settings, daily collection throttling,
 * downtime sync queueing, password history and MSP child-group lookup. Tests that change shared
 * static state (Constants.ENCODEKEY, EnterpriseUtil.isIt360MSPEdition, the am.dbserver.type system
 * property) save the old value first and put it back in a finally block, so later tests see the
 * original. Tests that insert rows use fixed high IDs, delete those rows before inserting and
 * delete them again in finally. The backslash test connects straight to a MariaDB server on
 * localhost instead.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ThresholdAndSecretsTest {

    @Test
    void compoundThresholdConditionIsSplitIntoOperatorsValuesAndJoiner() {
        // With the flag set to true, a two-part condition comes back as one flat list: operators
        // are turned into symbols (GT to >, LE to <=), values stay as text with their sign and
        // decimals, and the joining word sits at index 4; indexes 2 and 3 are not checked here.
        List<String> g = AMRegexUtil.getThresholdGroups("GT80ANDLE-5.5", true);
        assertEquals(">", g.get(0));
        assertEquals("80", g.get(1));
        assertEquals("AND", g.get(4));
        assertEquals("<=", g.get(5));
        assertEquals("-5.5", g.get(6));
        // Without the flag, the operator comes back as written, GT.
        assertEquals("GT", AMRegexUtil.getThresholdGroups("GT80ORLT10").get(0));
        // A single condition with no joining word gives null when the compound form is asked for.
        assertNull(AMRegexUtil.getThresholdGroups("GT80", true));
    }

    @Test
    void storedSecretsDecryptOnlyWithTheirKey() {
        String enc = AMEncryption.encrypt("s3cret", "key-one");
        assertNotEquals("s3cret", enc);
        // Encrypting the same text twice with the same key gives two different ciphertexts, so two
        // ciphertexts can't be compared to tell whether their secrets match.
        assertNotEquals(enc, AMEncryption.encrypt("s3cret", "key-one"));
        assertEquals("s3cret", AMEncryption.decrypt(enc, "key-one"));
        // another key mostly fails on the padding; where the padding happens to fit, the text is not the secret
        String other;
        // Turning the exception into null lets one assertNotEquals cover both outcomes of
        // decrypting with the wrong key.
        try {
            other = AMEncryption.decrypt(enc, "key-two");
        } catch (IllegalArgumentException e) {
            other = null;
        }
        assertNotEquals("s3cret", other);
    }

    @Test
    void idConditionsNeverMatchAllOnEmptyLists() {
        Vector ids = new Vector();
        // An empty list gives IN (-1) rather than an empty or missing clause, so the query can
        // only match a row whose ID is -1.
        assertEquals("RESOURCEID IN (-1)", Constants.getCondition("RESOURCEID", ids));
        ids.add("7");
        ids.add("9");
        // IDs are joined with commas and no spaces, in the order they were added.
        assertEquals("RESOURCEID NOT IN (7,9)", Constants.getNotCondition("RESOURCEID", ids));
    }

    @Test
    void managedServerOwnsItsResourceIdRange() {
        // An ID of 2 * RANGE + 5 falls in the block that starts at 2 * RANGE and maps to index 2,
        // so each managed server owns one block of RANGE IDs.
        assertEquals(2, EnterpriseUtil.getManagedServerIndex(2 * EnterpriseUtil.RANGE + 5));
        // The map is keyed by server index as text: 10000001 and 10000002 are joined under "1",
        // while 5 goes under "0".
        assertEquals("10000001,10000002", EnterpriseUtil.maptoManagedServers("10000001,10000002,5").get("1"));
        assertEquals("5", EnterpriseUtil.maptoManagedServers("10000001,5").get("0"));
    }

    @Test
    void adminMonitorsAreRoutedWithoutTheSeedId() throws Exception {
        // Only the side effects of connecting are wanted here; the connection is closed straight
        // away.
        TestDatabase.connect().close();
        // With false as the second argument, both small IDs come back together in element 0 of the
        // returned array.
        assertEquals("7,987461", ManagedAPICallUtil.maptoManagedServers(new String[] {"7", "987461"}, false)[0]);
        assertEquals("7", ManagedAPICallUtil.maptoManagedServers(new String[] {"7"}, false)[0]);
    }

    @Test
    void integratedProductKeyIsReadDecrypted() throws Exception {
        // ENCODEKEY is a static field that every caller shares, so it is set to a known key for
        // the test and restored in finally.
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-encode-key";
        try (Connection c = TestDatabase.connect()) {
            // Rows are cleared by both ID and product name, so the insert can clash with neither
            // kind of leftover.
            c.createStatement().execute("DELETE FROM AM_INTEGRATEDPRODUCTS WHERE ID=1 OR PRODUCT_NAME='ServiceDeskPlus'");
            // DBQueryUtil.encode returns an SQL expression, which is joined into the VALUES list
            // without quotes rather than as a literal.
            c.createStatement().execute("INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, URL, APIKEY) VALUES (1, 'ServiceDeskPlus', 'https://127.0.0.1:1', "
                    + DBQueryUtil.encode("SDP-KEY-42") + ")");
            // getLoginCredentials must undo that encoding and return the plain key under APIKEY.
            assertEquals("SDP-KEY-42", Constants.getLoginCredentials("ServiceDeskPlus").getProperty("APIKEY"));
        } finally {
            Constants.ENCODEKEY = key;
        }
    }

    @Test
    void proxyUserWithoutDomainIsKept() throws Exception {
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-encode-key";
        try (Connection c = TestDatabase.connect()) {
            // The delete and the insert go in one execute call separated by a semicolon, so the
            // test database has to accept several statements in one string; here the password is
            // encoded with the explicit ENCODEKEY.
            c.createStatement().execute("DELETE FROM AM_ProxyServerConfig WHERE AMUSERNAME='proxy-test';"
                    + "INSERT INTO AM_ProxyServerConfig (AMUSERNAME, PROXYUSERNAME, PROXYPASSWORD, PROXYHOST, PROXYPORT, PROTOCOL) VALUES ('proxy-test', 'puser', "
                    + DBQueryUtil.encode("ppass", Constants.ENCODEKEY) + ", '127.0.0.1', '3128', 'HTTP')");
            try {
                Hashtable<String, String> p = DBUtil.getProxyProperties("proxy-test");
                assertEquals("puser", p.get("http.proxyUser"));
                // The stored user name has no domain part, so it is returned whole and
                // http.proxyDomain is an empty string rather than missing.
                assertEquals("", p.get("http.proxyDomain"));
            } finally {
                // The cleanup sits in the inner finally, so the row is removed even when an
                // assertion fails.
                c.createStatement().execute("DELETE FROM AM_ProxyServerConfig WHERE AMUSERNAME='proxy-test'");
            }
        } finally {
            Constants.ENCODEKEY = key;
        }
    }

    @Test
    void backslashInASecretSurvivesOnMySql() throws Exception {
        // The property picks the SQL dialect for encode and decode; it is set to mysql only while
        // the SQL is built, then restored or cleared.
        String type = System.getProperty("am.dbserver.type");
        System.setProperty("am.dbserver.type", "mysql");
        String sql;
        try {
            // The server itself evaluates the round trip: decode wraps what encode produced, and
            // selecting the result must give back a single backslash.
            sql = "SELECT " + DBQueryUtil.decode(DBQueryUtil.encode("a\\b"));
        } finally {
            if (type == null) System.clearProperty("am.dbserver.type"); else System.setProperty("am.dbserver.type", type);
        }
        // This uses a direct JDBC connection to the amtest database instead of TestDatabase, so a
        // MariaDB server must be listening on port 3306.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/amtest", "amtest", "amtest");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            // The Java literal "a\\b" is three characters (a, backslash, b), and the server must
            // return those same three.
            assertEquals("a\\b", rs.getString(1));
        }
    }

    @Test
    void dailyComponentWithoutAnEntryIsCollectedOncePerDay() throws Exception {
        long id = 987654321L;
        try (Connection c = TestDatabase.connect()) {
            // Deleting every disable-collection row for the resource leaves it with no entry at
            // all, which is the case under test.
            c.createStatement().execute("DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID=" + id);
            long now = System.currentTimeMillis();
            // The first call for a component with no entry allows collection; a second call one
            // minute later, on the same day, is refused.
            assertTrue(OptimizeDataCollectionUtil.getDCStatusforComponent(id, "SQLCPU", now));
            assertFalse(OptimizeDataCollectionUtil.getDCStatusforComponent(id, "SQLCPU", now + 60000));
        }
    }

    @Test
    void downtimeChangeOfSeveralTasksIsQueuedForEachTask() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            // One managed server of type PY is inserted, so each task has exactly one server to
            // queue a change for.
            c.createStatement().execute("DELETE FROM AM_MAS_SYNCHDETAILS WHERE TASKID IN (98761,98762);DELETE FROM AM_MAS_SERVER WHERE ID=98760;"
                    + "INSERT INTO AM_MAS_SERVER (ID, SERVERNAME, SERVERTYPE) VALUES (98760, 'ms-test', 'PY')");
            try {
                // The task IDs arrive as one comma-separated string, and each must get its own row
                // for the server, which gives the count of 2.
                DowntimeScheduleUtil.handleMASSYNCHDETAILS("98761,98762", "add", null);
                ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM AM_MAS_SYNCHDETAILS WHERE MASID=98760 AND TASKID IN (98761,98762)");
                rs.next();
                assertEquals(2, rs.getInt(1));
            } finally {
                c.createStatement().execute("DELETE FROM AM_MAS_SYNCHDETAILS WHERE MASID=98760;DELETE FROM AM_MAS_SERVER WHERE ID=98760");
            }
        }
    }

    @Test
    void aStoredPasswordIsFoundInTheHistory() throws Exception {
        String clean = "DELETE FROM AM_UserPasswordTable WHERE USERID=98770;DELETE FROM AM_UserPasswordHistory WHERE USERID=98770";
        try (Connection c = TestDatabase.connect()) {
            // Only the user row is needed; the history table starts empty for this user.
            c.createStatement().execute(clean + ";INSERT INTO AM_UserPasswordTable (USERID, USERNAME) VALUES (98770, 'history-test')");
            try {
                // checkForPwdHistory returns true while the password is not yet in the history and
                // false once it has been recorded.
                assertTrue(UserSessionHandler.getInstance().checkForPwdHistory("history-test", "Old#Pass1"));
                UserSessionHandler.getInstance().updatePwdHistoryTable(98770, "history-test", "Old#Pass1");
                assertFalse(UserSessionHandler.getInstance().checkForPwdHistory("history-test", "Old#Pass1"));
                // A different password still passes after the old one has been recorded.
                assertTrue(UserSessionHandler.getInstance().checkForPwdHistory("history-test", "New#Pass2"));
            } finally {
                c.createStatement().execute(clean);
            }
        }
    }

    /** In the MSP edition the downtime schedule's child lookup takes BSG0 and BSG1 groups at the first level, BSG0 ones beneath. */
    @Test
    void downtimeScheduleChildIdsTakeSubgroupsOfFirstLevel() throws Exception {
        boolean msp = EnterpriseUtil.isIt360MSPEdition;
        try (Connection c = TestDatabase.connect()) {
            // The tree is 96200031 → 96200032 (BSG1) → 96200033 (BSG0) and 96200034 (BSG1); the
            // top parent 96200031 has no AM_ManagedObject row.
            c.createStatement().execute("INSERT INTO AM_PARENTCHILDMAPPER (PARENTID,CHILDID) VALUES (96200031,96200032),(96200032,96200033),(96200032,96200034);"
                    + "INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE) VALUES (96200032,'bsg-test-1','HAI'),(96200033,'bsg-test-2','HAI'),(96200034,'bsg-test-3','HAI');"
                    + "INSERT INTO AM_HOLISTICAPPLICATION_EXT (RESOURCEID,APP_TYPE) VALUES (96200032,'BSG1'),(96200033,'BSG0'),(96200034,'BSG1')");
            try {
                EnterpriseUtil.isIt360MSPEdition = true;
                Vector ids = new Vector();
                ParentChildRelationalUtil.getChildIDs(ids, "96200031", true, true);
                // The first-level child 96200032 is kept even though it is BSG1; beneath it, only
                // the BSG0 child 96200033 is kept and the BSG1 child 96200034 is dropped.
                assertEquals("[96200032, 96200033]", ids.toString());
            } finally {
                EnterpriseUtil.isIt360MSPEdition = msp;
                // The MSP flag is restored before cleanup, and all three tables are cleared by the
                // same IDs that were inserted.
                c.createStatement().execute("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (96200031,96200032);DELETE FROM AM_ManagedObject WHERE RESOURCEID IN"
                        + " (96200032,96200033,96200034);DELETE FROM AM_HOLISTICAPPLICATION_EXT WHERE RESOURCEID IN (96200032,96200033,96200034)");
            }
        }
    }
}
