/*
 * Runs InterfaceGroupHandler against a local HttpServer on a port chosen by the system, which
 * records each posted body, URL-decoded, in a StringBuilder. The addition test inserts a group,
 * its one interface child, and device and interface detail rows, then expects the router's display
 * name, IP address and ifindex in the posted interface value. The deletion test inserts two
 * AM_BSINTEG_INFO rows, one with a blank view name, and expects the second group's own ID and
 * name. Rows are deleted before and after each test, and the server is stopped in the outer
 * finally.
 */
package com.adventnet.itms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** An interface group goes to the traffic analyzer with each interface's router name, address and ifindex. */
class InterfaceGroupHandlerTest {
    /**
     * Covers every row the addition test writes, matched by the test IDs and the router name; it
     * runs before the inserts to clear leftovers and again afterwards.
     */
    private static final String CLEAN = "DELETE FROM AM_ManagedObject WHERE RESOURCEID IN (987451,987452);DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=987451;"
            + "DELETE FROM ExternalDeviceDetails WHERE NAME='rtr.itms.test';DELETE FROM ExternalDeviceInterfaceDetails WHERE ROUTERNAME='rtr.itms.test'";

    @Test
    void groupOfOneRouterInterfaceListsTheRouter() throws Exception {
        StringBuilder posted = new StringBuilder();
        // Port 0 lets the system pick a free port, and the URL given to the handler is built from
        // the port actually bound.
        HttpServer nfa = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nfa.createContext("/", ex -> {
            // The body is decoded so the assertion can match plain text with spaces and commas.
            posted.append(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        nfa.start();
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            // the group, its interface monitor and the rows the network product's sync leaves
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987451,'Uplinks','HAI','Uplinks'),"
                    + "(987452,'IF-rtr.itms.test-3','OpManager-Interface','Gi0/3')");
            st.executeUpdate("INSERT INTO AM_PARENTCHILDMAPPER (PARENTID,CHILDID) VALUES (987451,987452)");
            // The device's DISPLAYNAME, Core Router, rather than its NAME, is what the expected
            // post contains.
            st.executeUpdate("INSERT INTO ExternalDeviceDetails (NAME,RID,PRODUCTID,CATEGORY,DISPLAYNAME) VALUES ('rtr.itms.test',0,1,'Router','Core Router')");
            // This row's NAME equals the child monitor's RESOURCENAME and its ROUTERNAME equals
            // the device's NAME; the expected post combines fields from both rows.
            st.executeUpdate("INSERT INTO ExternalDeviceInterfaceDetails (NAME,RID,PRODUCTID,ROUTERNAME,ROUTERIPADDRESS,IFINDEX) VALUES ('IF-rtr.itms.test-3',0,1,'rtr.itms.test','10.0.0.1',3)");
            try {
                Hashtable<String, String> group = new Hashtable<>();
                group.put("MGID", "987451");
                group.put("MGNAME", "Uplinks");
                new InterfaceGroupHandler().handleIFGroupAdditionAndModification(group, new StringBuffer("http://127.0.0.1:" + nfa.getAddress().getPort() + "/netflow"));
                // The value is DISPLAYNAME, ROUTERIPADDRESS and IFINDEX joined by commas, with &
                // on both sides as its own parameter.
                assertTrue(posted.toString().contains("&interface=Core Router,10.0.0.1,3&"), posted.toString());
            } finally {
                st.execute(CLEAN);
            }
        } finally {
            nfa.stop(0);
        }
    }

    @Test
    void deletingAGroupAfterOneWithoutViewNameSendsItsOwnInterfaceGroupId() throws Exception {
        StringBuilder posted = new StringBuilder();
        HttpServer nfa = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nfa.createContext("/", ex -> {
            posted.append(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        nfa.start();
        String clean = "DELETE FROM AM_BSINTEG_INFO WHERE MG_ID IN ('987461','987462')";
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(clean);
            // Group 987461 has a view name of a single space; 987462 has the view name Edge and
            // IG_ID 22.
            st.executeUpdate("INSERT INTO AM_BSINTEG_INFO (MG_ID,BV_NAME,IG_ID,TYPE) VALUES ('987461',' ','11','Traffic'),('987462','Edge','22','Traffic')");
            try {
                Hashtable<String, Object> evt = new Hashtable<>();
                evt.put("MGIDs", new String[] {"987461", "987462"});
                new InterfaceGroupHandler().handleIFGroupDeletion(evt, new StringBuffer("http://127.0.0.1:" + nfa.getAddress().getPort() + "/netflow"));
                // The second group's post must carry its own IG_ID, 22, and its name Edge.
                assertTrue(posted.toString().contains("grpId=22&grpName=Edge"), posted.toString());
            } finally {
                st.execute(clean);
            }
        } finally {
            nfa.stop(0);
        }
    }
}
