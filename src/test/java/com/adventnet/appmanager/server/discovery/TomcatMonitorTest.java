package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Tomcat monitors added by host discovery with version 7 and a user and password, polled on the manager's status page. */
class TomcatMonitorTest {

    @Test
    void managerUserIsClearAndWrongPasswordCritical() throws Exception {
        WebLogicHost.start();
        HttpServer right = manager("/manager"), wrong = manager("/mgr"); // the second at a manager URL of its own
        String rightId = add(right, "amtest", null), wrongId = add(wrong, "wrong", "/mgr");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            assertEquals("5,5", alerts(st, rightId, "5,5"));
            assertEquals("1,1", alerts(st, wrongId, "1,1"));
            ResultSet rs = st.executeQuery("select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID=" + wrongId);
            rs.next();
            assertEquals("http://127.0.0.1:" + wrong.getAddress().getPort() + "/mgr/status?XML=true answered 401", rs.getString(1));
        } finally {
            remove(rightId, right);
            remove(wrongId, wrong);
        }
    }

    /** A manager status page under the manager URL that answers 401 without Basic amtest:amtest. */
    private static HttpServer manager(String managerUrl) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String accepted = "Basic " + Base64.getEncoder().encodeToString("amtest:amtest".getBytes("UTF-8"));
        server.createContext(managerUrl + "/status", x -> {
            x.sendResponseHeaders(accepted.equals(x.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, -1);
            x.close();
        });
        server.start();
        return server;
    }

    /** Adds a Tomcat version 7 monitor on the server's port with user amtest, the password and manager URL (null: the default): its id. */
    private static String add(HttpServer server, String password, String managerUrl) {
        Properties dcprop = new Properties();
        dcprop.setProperty("version", "7");
        dcprop.setProperty("username", "amtest");
        dcprop.setProperty("password", password);
        if (managerUrl != null) {
            dcprop.setProperty("tomcatmanagerurl", managerUrl);
        }
        return WebLogicHost.discover("Tomcat-server", server.getAddress().getPort(), dcprop);
    }

    /** The monitor's alert severities on availability and health (9862, 9863), as "a,h". */
    private static String alerts(Statement st, String id, String wanted) throws Exception {
        return WebLogicMonitorTest.await(st, "select string_agg(SEVERITY::text, ',' order by ENTITY) from Alert where ENTITY in ('" + id + "_9862','" + id + "_9863')", wanted);
    }

    /** Stops the monitor's polls, deletes it with its rows and alarms, and stops its manager page. */
    private static void remove(String id, HttpServer server) throws Exception {
        WebLogicHost.remove(id, "Tomcat-server", server.getAddress().getPort(), "TOMCAT");
        server.stop(0);
    }
}
