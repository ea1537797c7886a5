package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Tomcat monitors added by host discovery with version 7 and a user and password, polled on the manager's status page. */
class TomcatMonitorTest {

    @Test
    void managerUserIsClearAndWrongPasswordCritical() throws Exception {
        WebLogicHost.prepare(); // the encode key, default rows and attribute cache
        HttpServer right = manager(), wrong = manager();
        String rightId = add(right, "amtest"), wrongId = add(wrong, "wrong");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            assertEquals("5,5", alerts(st, rightId, "5,5"));
            assertEquals("1,1", alerts(st, wrongId, "1,1"));
            ResultSet rs = st.executeQuery("select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID=" + wrongId);
            rs.next();
            assertEquals("http://127.0.0.1:" + wrong.getAddress().getPort() + "/manager/status?XML=true answered 401", rs.getString(1));
        } finally {
            remove(rightId, right);
            remove(wrongId, wrong);
        }
    }

    /** A manager status page that answers 401 without Basic amtest:amtest. */
    private static HttpServer manager() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String accepted = "Basic " + Base64.getEncoder().encodeToString("amtest:amtest".getBytes("UTF-8"));
        server.createContext("/manager/status", x -> {
            x.sendResponseHeaders(accepted.equals(x.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, -1);
            x.close();
        });
        server.start();
        return server;
    }

    /** Adds a Tomcat version 7 monitor on the server's port with user amtest and the password, polled every second: its id. */
    private static String add(HttpServer server, String password) {
        Properties app = new Properties();
        app.setProperty("HOST_IP", "127.0.0.1");
        app.setProperty("SERVER_TYPE", "Tomcat-server");
        app.setProperty("PORT", String.valueOf(server.getAddress().getPort()));
        Hashtable hostConfig = new Hashtable();
        hostConfig.put("127.0.0.1:" + server.getAddress().getPort(), app);
        Hashtable disc = new Hashtable();
        disc.put("HOST_CONFIG", hostConfig);
        Properties dcprop = new Properties();
        dcprop.setProperty("pollinterval", "1");
        dcprop.setProperty("version", "7");
        dcprop.setProperty("username", "amtest");
        dcprop.setProperty("password", password);
        new HostDiscoveryHandler().discoverHost(disc, dcprop);
        return dcprop.getProperty("id");
    }

    /** The monitor's alert severities on availability and health (9862, 9863), as "a,h", once they are as wanted or after 10 s. */
    private static String alerts(Statement st, String id, String wanted) throws Exception {
        String got = "";
        for (int n = 0; n < 50 && !got.equals(wanted); n++) {
            Thread.sleep(200);
            ResultSet rs = st.executeQuery("select string_agg(SEVERITY::text, ',' order by ENTITY) from Alert where ENTITY in ('" + id + "_9862','" + id + "_9863')");
            rs.next();
            got = String.valueOf(rs.getString(1));
        }
        return got;
    }

    /** Stops the monitor's polls, deletes it with its rows and alarms, and stops its manager page. */
    private static void remove(String id, HttpServer server) throws Exception {
        String name = "IF-127.0.0.1_Tomcat-server_" + server.getAddress().getPort();
        ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "TOMCAT");
        DataCollectionDBUtil.deleteMonitor(new String[] {id}, new Properties(), "All");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            st.execute("delete from CollectData where RESOURCENAME='" + name + "';delete from InetService where NAME='" + name
                    + "';delete from ManagedObjectProps where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
        }
        server.stop(0);
    }
}
