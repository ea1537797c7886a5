/*
 * Drives AMActionExecuter against the shared test database. Each test inserts rows under fixed
 * ids, runs an action and checks its visible effect: a file written by a shell script, or a header
 * received by a local HTTP server. Rows are deleted before and after each run, so data left by an
 * earlier failed run does not affect the result.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.appmanager.TestDatabase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The action job: an alarm of a severity runs the program actions mapped to that severity, with the alarm's values in its command. */
class AMActionExecuterTest {
    /**
     * Deletes every row the first test inserts, by the same ids, as separate statements in one
     * execute call.
     */
    private static final String CLEAN = "DELETE FROM AM_ManagedObject WHERE RESOURCEID=987301;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987302;"
            + "DELETE FROM AM_ACTIONPROFILE WHERE ID=987303;DELETE FROM AM_SERVERCMDACTION WHERE ID=987303;DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=987301";

    @Test
    void alarmRunsTheProgramMappedToItsSeverityOnly(@TempDir Path dir) throws Exception {
        // The script appends its first two arguments to fired.txt in its working directory, so the
        // file exists only if the action ran.
        Files.writeString(dir.resolve("act.sh"), "echo \"$1 $2\" >> fired.txt\n");
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987301,'acthost','Linux','acthost')");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) VALUES (987302,'Linux','MemUtil',0,'Memory','%')");
            st.executeUpdate("INSERT INTO AM_ACTIONPROFILE VALUES (987303,'record',3)");
            // The command passes the severity number and the entity as arguments. The last column
            // is the directory the command runs in, here the temporary one holding act.sh.
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO AM_SERVERCMDACTION VALUES (987303,'act.sh $SEVERITYASNUMBER $ENTITY','false','false','10',?)")) {
                ps.setString(1, dir.toString());
                ps.executeUpdate();
            }
            // Maps resource 987301 and attribute 987302 at severity 1 to action profile 987303.
            st.executeUpdate("INSERT INTO AM_ATTRIBUTEACTIONMAPPER VALUES (987301,987302,1,987303)");
            try {
                AMActionExecuter.executeAction(987301, 987302, 4, "Memory is high", System.currentTimeMillis(), null, -1, false);
                // Severity 4 has no mapping, so nothing runs and no file appears.
                assertFalse(Files.exists(dir.resolve("fired.txt")));
                AMActionExecuter.executeAction(987301, 987302, 1, "Memory is critical", System.currentTimeMillis(), null, -1, false);
                // Severity 1 runs the script once with the arguments 1 and 987301_987302. This
                // shows that $ENTITY expands to the resource id and attribute id joined by an
                // underscore.
                assertEquals("1 987301_987302\n", Files.readString(dir.resolve("fired.txt")));
            } finally {
                st.execute(CLEAN);
            }
        }
    }

    @Test
    void gatewaySmsSendsItsHeaderWithUnderscoresAndCapitals() throws Exception {
        StringBuilder key = new StringBuilder();
        // Port 0 lets the system choose a free port, which is read back below to build the gateway
        // URL.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/sms", ex -> {
            key.append(ex.getRequestHeaders().getFirst("X-Api-Key"));
            // A length of -1 sends the 200 with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        gateway.start();
        // All gateway rows are removed, so only this test's gateway is configured.
        String clean = "DELETE FROM AM_SMSGATEWAY;DELETE FROM AM_ACTIONPROFILE WHERE ID=987304;DELETE FROM AM_SMSGATEWAYACTION WHERE ID=987304";
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(clean);
            // The gateway row carries a header in name:value form; the test expects its value to
            // arrive with underscores and capitals unchanged.
            st.executeUpdate("INSERT INTO AM_SMSGATEWAY VALUES ('GET','127.0.0.1:" + gateway.getAddress().getPort() + "/sms','to=~mobileno~','X-Api-Key:LIVE_KEY_1','false','F')");
            st.executeUpdate("INSERT INTO AM_ACTIONPROFILE VALUES (987304,'gateway',20)");
            st.executeUpdate("INSERT INTO AM_SMSGATEWAYACTION VALUES (987304,'5550100','Down')");
            try {
                AMActionExecuter.executeAction(987304);
                assertEquals("LIVE_KEY_1", key.toString());
            } finally {
                st.execute(clean);
            }
        } finally {
            gateway.stop(0);
        }
    }
}
