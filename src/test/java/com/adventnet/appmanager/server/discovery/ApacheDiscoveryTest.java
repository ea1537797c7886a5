/*
 * Runs a JDK HttpServer on a free loopback port that answers every path with a small page and the
 * Server header held in serverHeader. It asks ApacheDiscovery.checkResourceType about that port
 * twice, once with a header it should accept and once with one it should reject. The server is
 * stopped in finally.
 */
package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

/** Service discovery: a web server on a host's port is taken for Apache unless it answers as IIS. */
class ApacheDiscoveryTest {
    /**
     * Volatile because the server's handler thread reads it while the test thread changes it
     * between requests.
     */
    private static volatile String serverHeader;

    @Test
    void apacheIsFoundOnItsPortButAnIisAnswerIsNot() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
            // Same page and status, only the Server header differs, so the header alone decides
            // the result.
            serverHeader = "Microsoft-IIS/10.0";
            assertFalse(new ApacheDiscovery().checkResourceType(target(server), 5));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Target address and port are the only values set on the DiscoveryInfo.
     */
    private static DiscoveryInfo target(HttpServer server) {
        DiscoveryInfo info = new DiscoveryInfo();
        info.setTargetAddress("127.0.0.1");
        info.setPortNo(server.getAddress().getPort());
        return info;
    }
}
