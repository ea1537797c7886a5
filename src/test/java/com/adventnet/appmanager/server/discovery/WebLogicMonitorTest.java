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

    @BeforeAll
    static void prepare() throws Exception {
        WebLogicHost.prepare();
    }

    /** The monitor's alert severities on availability and health (217, 218), as "a,h", once they are as wanted or after 10 s. */
    static String alerts(Statement st, String id, String wanted) throws Exception {
        String got = "";
        for (int n = 0; n < 50 && !got.equals(wanted); n++) {
            Thread.sleep(200);
            ResultSet rs = st.executeQuery("select string_agg(SEVERITY::text, ',' order by ENTITY) from Alert where ENTITY in ('" + id + "_217','" + id + "_218')");
            rs.next();
            got = String.valueOf(rs.getString(1));
        }
        return got;
    }

    @Test
    void acceptedUserIsUpAndClear() throws Exception {
        ServerSocket host = WebLogicHost.open("weblogic:welcome1");
        String id = WebLogicHost.add(host.getLocalPort(), "weblogic", "welcome1");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            assertEquals("5,5", alerts(st, id, "5,5"));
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
    void missingClientJarIsNamedWithItsFolder() throws Exception {
        File off = new File(WebLogicHost.CLIENT.getPath() + ".off");
        assertTrue(WebLogicHost.CLIENT.renameTo(off));
        ServerSocket host = WebLogicHost.open("weblogic:welcome1");
        String id = WebLogicHost.add(host.getLocalPort(), "weblogic", "welcome1");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            String error = "";
            for (int n = 0; n < 50 && !error.contains("jar"); n++) {
                Thread.sleep(200);
                ResultSet rs = st.executeQuery("select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=" + id);
                error = rs.next() ? String.valueOf(rs.getString(1)) : "";
            }
            String folder = new File("home/working/classes/weblogic/version12").getAbsolutePath();
            assertTrue(error.endsWith(" A WebLogic client jar, wlclient.jar or wljmxclient.jar, is missing. Put both in " + folder + "."), error);
        } finally {
            WebLogicHost.remove(id, host.getLocalPort());
            host.close();
            off.renameTo(WebLogicHost.CLIENT);
        }
    }
}
