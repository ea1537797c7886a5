/*
 * Checks how a monitor added by WebLogicHost behaves against a local listening socket: accepted
 * credentials, a wrong password, a host opened with null, and a missing client jar. Each test
 * opens the socket, adds a monitor for its port with a user and password, then polls the database
 * until an expected value appears. await is the shared retry loop, and alerts and error wrap it
 * with their queries. Every test removes the monitor and closes the socket in finally, so a
 * failing assertion does not leave a monitor polling later tests' ports.
 */
package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WebLogic monitors added by host discovery with a version, user and password, polled through the version's t3 client. */
class WebLogicMonitorTest {

    /**
     * Runs once for the class, before any test calls WebLogicHost.open or add.
     */
    @BeforeAll
    static void prepare() throws Exception {
        WebLogicHost.prepare();
    }

    /** The first value of the query (ending in the monitor's id) that the test waits for, once it is as wanted or after 10 s. */
    static String await(Statement st, String query, String wanted) throws Exception {
        String got = "";
        // At most 50 rounds of 200 ms, about 10 s; a match ends it early. On timeout the last
        // value read is returned, so the caller's assertion message shows what the database held.
        for (int n = 0; n < 50 && !got.contains(wanted); n++) {
            Thread.sleep(200);
            ResultSet rs = st.executeQuery(query);
            // String.valueOf turns a SQL NULL into the text "null", so contains never meets a
            // null; a query with no row yields "".
            got = rs.next() ? String.valueOf(rs.getString(1)) : "";
        }
        return got;
    }

    /** The monitor's alert severities on availability and health (217, 218), as "a,h". */
    static String alerts(Statement st, String id, String wanted) throws Exception {
        // Ordering by ENTITY puts id_217 before id_218, so the text reads availability then
        // health, for example "5,5". If only one alert row exists, there is a single value.
        return await(st, "select string_agg(SEVERITY::text, ',' order by ENTITY) from Alert where ENTITY in ('" + id + "_217','" + id + "_218')", wanted);
    }

    /** The monitor's error, as the program shows it. */
    static String error(Statement st, String id, String wanted) throws Exception {
        // The query has no order, so if the monitor has several error rows, the first one returned
        // is used.
        return await(st, "select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=" + id, wanted);
    }

    @Test
    void acceptedUserIsUpAndClear() throws Exception {
        // The host is opened with the same credential pair that the monitor is added with below.
        ServerSocket host = WebLogicHost.open("weblogic:welcome1");
        String id = WebLogicHost.add(host.getLocalPort(), "weblogic", "welcome1");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // Both attributes must reach severity 5, which this test's name treats as up and
            // clear.
            assertEquals("5,5", alerts(st, id, "5,5"));
            // Joins the managed object to its InetService row by name and to its resource config
            // by id, to read the version and user that were stored.
            ResultSet rs = st.executeQuery("select i.PROTOCOLVERSION, r.USERNAME from AM_ManagedObject m, InetService i, AM_RESOURCECONFIG r"
                    + " where i.NAME=m.RESOURCENAME and r.RESOURCEID=m.RESOURCEID and m.RESOURCEID=" + id);
            rs.next();
            assertEquals("WLS_12_0 weblogic", rs.getString(1) + " " + rs.getString(2));
        } finally {
            WebLogicHost.remove(id, host.getLocalPort());
            host.close();
        }
    }

    @Test
    void wrongPasswordErrorSaysAuthenticationFailure() throws Exception {
        ServerSocket host = WebLogicHost.open("weblogic:welcome1");
        // The host accepts the same pair as in the first test, so only the password differs.
        String id = WebLogicHost.add(host.getLocalPort(), "weblogic", "wrong");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            String error = error(st, id, "Authentication Failure");
            assertTrue(error.contains("Authentication Failure"), error);
        } finally {
            WebLogicHost.remove(id, host.getLocalPort());
            host.close();
        }
    }

    @Test
    void clientThatCannotConnectIsDownAndCritical() throws Exception {
        // Opened with null instead of a credential pair; the test expects the monitor to end down
        // and critical.
        ServerSocket host = WebLogicHost.open(null);
        String id = WebLogicHost.add(host.getLocalPort(), "weblogic", "welcome1");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            assertEquals("1,1", alerts(st, id, "1,1"));
            // The newest collection row comes first, and await compares its "AVAILABILITY/HEALTH"
            // text to "0/1".
            assertEquals("0/1", await(st, "select AVAILABILITY||'/'||HEALTH from AM_ManagedObjectData where RESID=" + id + " order by COLLECTIONTIME desc", "0/1"));
        } finally {
            WebLogicHost.remove(id, host.getLocalPort());
            host.close();
        }
    }

    @Test
    void missingClientJarIsNamedWithItsFolder() throws Exception {
        File off = new File(WebLogicHost.CLIENT.getPath() + ".off");
        // The assertion ensures the jar really moved; without it, the test would not cover the
        // missing-jar case.
        assertTrue(WebLogicHost.CLIENT.renameTo(off));
        ServerSocket host = WebLogicHost.open("weblogic:welcome1");
        String id = WebLogicHost.add(host.getLocalPort(), "weblogic", "welcome1");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // Resolved against the working directory, so the expected message carries the absolute
            // folder path.
            String folder = new File("home/working/classes/weblogic/version12").getAbsolutePath();
            // The wait only needs "jar" to appear; the full ending is checked next.
            String error = error(st, id, "jar");
            assertTrue(error.endsWith(" A WebLogic client jar, wlclient.jar or wljmxclient.jar, is missing. Put both in " + folder + "."), error);
        } finally {
            WebLogicHost.remove(id, host.getLocalPort());
            host.close();
            // Puts the jar back even after a failure, so later tests find it; the result of
            // renameTo is not checked.
            off.renameTo(WebLogicHost.CLIENT);
        }
    }
}
