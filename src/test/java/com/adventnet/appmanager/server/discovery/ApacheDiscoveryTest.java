/*
 * Runs discovery checks against an in-process HTTP server on a free loopback port. The first test
 * changes the Server header between two calls so that ApacheDiscovery accepts an Apache answer and
 * rejects an IIS one. The second stores a proxy without a user name, switches useproxy on, and
 * expects IISDiscovery to report no IIS. target builds the DiscoveryInfo that points both checks
 * at the server's port.
 */
package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Service discovery: a web server on a host's port is taken for Apache unless it answers as IIS, and for IIS only when the check completes. */
class ApacheDiscoveryTest {
    /**
     * volatile because the handler reads it on the server's thread while the test thread sets it
     * between checks.
     */
    private static volatile String serverHeader;

    @Test
    void apacheIsFoundOnItsPortButAnIisAnswerIsNot() throws Exception {
        // Port 0 picks a free port and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads serverHeader on every request, so one server serves both the Apache
        // and the IIS case.
        server.createContext("/", ex -> {
            ex.getResponseHeaders().add("Server", serverHeader);
            byte[] body = "<html>it works</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            serverHeader = "Apache/2.4.62 (Debian)";
            assertTrue(new ApacheDiscovery().checkResourceType(target(server), 5));
            serverHeader = "Microsoft-IIS/10.0";
            assertFalse(new ApacheDiscovery().checkResourceType(target(server), 5));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void iisCheckThatFailsOnAProxyWithoutUserNameFindsNoIis() throws Exception {
        // The server is created, and so bound, but never started; only its port is used, as the
        // target.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            AMConnectionPool.getInstance();
            // A proxy row for root with no PROXYUSERNAME, the case this test covers.
            st.executeUpdate("INSERT INTO AM_ProxyServerConfig (AMUSERNAME,PROXYHOST,PROXYPORT) VALUES ('root','127.0.0.1','3128')");
            DBUtil.insertOrUpdateGlobalConfigValue("useproxy", "true");
            try {
                assertFalse(new IISDiscovery().checkResourceType(target(server), 5));
            } finally {
                DBUtil.deleteGlobalConfigValue("useproxy");
                // The extra conditions limit the delete to the row inserted above, leaving any
                // other proxy settings for root in place.
                st.executeUpdate("DELETE FROM AM_ProxyServerConfig WHERE AMUSERNAME='root' AND PROXYPORT='3128' AND PROXYUSERNAME IS NULL");
            }
        }
    }

    private static DiscoveryInfo target(HttpServer server) {
        DiscoveryInfo info = new DiscoveryInfo();
        info.setTargetAddress("127.0.0.1");
        info.setPortNo(server.getAddress().getPort());
        return info;
    }
}
