/*
 * Checks that an action of profile type 6 raises a ticket over HTTP at the desk address read from
 * FEED_LOGIN_PARAMS, sending the key saved through UpdateSDPAPIKey as the authtoken header. A JDK
 * HttpServer on a free loopback port plays the desk, recording each authtoken it receives and
 * answering 201. The action is run once while the server listens and once after it stops,
 * expecting status true and then false. Fixture rows are cleared before and after, and the static
 * encode key is restored last.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The ticket action: an alarm's ticket reaches the desk kept through SDPIntegConfig (its address and the key UpdateSDPAPIKey saved). */
class SDPTicketActionTest {
    private static final String CLEAN = "DELETE FROM AM_ManagedObject WHERE RESOURCEID=987401;DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=987402;"
            + "DELETE FROM AM_ACTIONPROFILE WHERE ID=987403;DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID=987401;"
            + "DELETE FROM FEED_LOGIN_PARAMS WHERE PRODUCT_NAME='ServiceDeskPlus';DELETE FROM SERVICEDESK_RESTAPI";

    @Test
    void alarmRaisesATicketWithTheSavedKeyAndFailsWhenTheDeskIsDown() throws Exception {
        // Collects every authtoken header in arrival order, so after one request it holds exactly
        // the saved key.
        StringBuilder tokens = new StringBuilder();
        HttpServer desk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        desk.createContext("/api/v3/requests", ex -> {
            tokens.append(ex.getRequestHeaders().getFirst("authtoken"));
            // Status 201 with length -1 sends the reply without a body.
            ex.sendResponseHeaders(201, -1);
            ex.close();
        });
        desk.start();
        // The static key is swapped for the test and restored in the outer finally, after the
        // database work is done.
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-encode-key";
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            // Protocol, host and the server's port as a string; binding to port 0 above let the
            // system pick a free one.
            st.executeUpdate("INSERT INTO FEED_LOGIN_PARAMS VALUES ('ServiceDeskPlus','http','127.0.0.1','" + desk.getAddress().getPort() + "')");
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987401,'deskhost','Linux','deskhost')");
            st.executeUpdate("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) VALUES (987402,'Linux','MemUtil',0,'Memory','%')");
            st.executeUpdate("INSERT INTO AM_ACTIONPROFILE VALUES (987403,'ticket',6)");
            // Severity 1 of this resource and attribute runs ticket profile 987403, matching the
            // severity passed to executeAction below.
            st.executeUpdate("INSERT INTO AM_ATTRIBUTEACTIONMAPPER VALUES (987401,987402,1,987403)");
            try {
                // The key holds a single quote, and the header check below expects it back
                // unchanged.
                SDPIntegConfig.getInstance().UpdateSDPAPIKey("desk'key");
                assertEquals("true", AMActionExecuter.executeAction(987401, 987402, 1, "Memory is critical", System.currentTimeMillis(), null, -1, false).get("status"));
                assertEquals("desk'key", tokens.toString());
                // With the listener stopped, the same call must report status false.
                desk.stop(0);
                assertEquals("false", AMActionExecuter.executeAction(987401, 987402, 1, "Memory is critical", System.currentTimeMillis(), null, -1, false).get("status"));
            } finally {
                st.execute(CLEAN);
            }
        } finally {
            Constants.ENCODEKEY = key;
            desk.stop(0);
        }
    }
}
