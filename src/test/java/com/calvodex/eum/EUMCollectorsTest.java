/*
 * Checks three end-user collectors against servers started in the test. The port check runs
 * against a listening socket and then against the same port after it is released. Redis discovery
 * and data collection run against a small socket server that writes Redis replies. The URL poll
 * runs against an HTTP server with a fixed page. The port and Redis collectors take host, port and
 * timeout from hostPort's Properties; the URL poll takes a Hashtable.
 */
package com.calvodex.eum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.calvodex.eum.port.datacollection.PortDataCollector;
import com.calvodex.eum.redis.datacollection.RedisEUMDataCollector;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.sun.net.httpserver.HttpServer;

class EUMCollectorsTest {

    /**
     * Host, port and timeout settings shared by the port and Redis collectors.
     */
    private static Properties hostPort(int port) {
        Properties p = new Properties();
        p.setProperty("hostname", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("timeout", "2");
        return p;
    }

    @Test
    void portCheckReportsOpenAndClosedPorts() throws Exception {
        int closedPort;
        // While this socket is open the port accepts connections, so the first discover reports it
        // available.
        try (ServerSocket server = new ServerSocket(0)) {
            HashMap up = new PortDataCollector().discover(hostPort(server.getLocalPort()));
            assertEquals("1", up.get("availability"));
            assertEquals("0", up.get("dcstatus"));
            // The number is kept because, once the try block closes the socket, nothing listens on
            // that port.
            closedPort = server.getLocalPort();
        }
        HashMap down = new PortDataCollector().discover(hostPort(closedPort));
        assertEquals("1", down.get("dcstatus"));
        // The closed port reports dcstatus 1 and a response_time of -1 instead of a measured time.
        assertEquals("-1", down.get("response_time"));
    }

    /** A one-connection Redis stand-in: answers AUTH with the given reply and INFO with the given text. */
    private static ServerSocket fakeRedis(final String authReply, final String info) throws Exception {
        // Port 0 takes a free port; callers read it from the returned socket and close it with
        // try-with-resources.
        final ServerSocket server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            // Serves two connections one after the other, which is how many the first Redis check
            // opens with discover and startDatacollection.
            for (int n = 0; n < 2; n++) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    OutputStream out = s.getOutputStream();
                    String line;
                    // Redis sends each command argument on its own line, so the command name
                    // arrives as a whole line, and the length and password lines match neither
                    // branch.
                    while ((line = in.readLine()) != null) {
                        if (line.equalsIgnoreCase("AUTH")) {
                            out.write(authReply.getBytes("UTF-8"));
                        } else if (line.equalsIgnoreCase("INFO")) {
                            // A bulk reply: "$", the payload's length in UTF-8 bytes, CRLF, the
                            // payload and CRLF; the count is in bytes, not characters, because
                            // that is what the client reads.
                            out.write(("$" + info.getBytes("UTF-8").length + "\r\n" + info + "\r\n").getBytes("UTF-8"));
                            // After INFO this connection is done, so the loop ends and the socket
                            // closes.
                            break;
                        }
                    }
                    out.flush();
                } catch (Exception e) {
                    // Ends the thread when accept or a read fails, for example once the test has
                    // closed the server socket.
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive while it still waits in accept.
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    void redisDiscoveryReadsRoleAndReplicasAndReportsRefusedPassword() throws Exception {
        // One replica, listed as slave0, whose ip field is what the Slaves list carries;
        // used_memory is read by data collection.
        String info = "# Replication\r\nrole:master\r\nconnected_slaves:1\r\nslave0:ip=10.0.0.7,port=6380,state=online\r\nused_memory:1024";
        try (ServerSocket server = fakeRedis("+OK\r\n", info)) {
            Properties p = hostPort(server.getLocalPort());
            p.setProperty("password", "secret");
            HashMap found = new RedisEUMDataCollector().discover(p);
            assertEquals("passed", found.get("authentication"));
            assertEquals("master", found.get("role"));
            assertEquals("10.0.0.7", ((ArrayList) found.get("Slaves")).get(0));
            HashMap data = new RedisEUMDataCollector().startDatacollection(p);
            // Data collection opens the second connection and takes used_memory straight from the
            // INFO text.
            assertEquals("0", data.get("script_availability"));
            assertEquals("1024", data.get("used_memory"));
        }
        // The leading "-" marks a Redis error reply; the collector reports the text without that
        // sign under "error".
        try (ServerSocket server = fakeRedis("-ERR invalid password\r\n", "")) {
            Properties p = hostPort(server.getLocalPort());
            p.setProperty("password", "wrong");
            HashMap refused = new RedisEUMDataCollector().discover(p);
            assertEquals("failed", refused.get("authentication"));
            assertEquals("ERR invalid password", refused.get("error"));
        }
    }

    @Test
    void urlPollReportsCodeBodyAndRegexCheck() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "<html>service is running</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Hashtable config = new Hashtable();
            // The keys "a", "m" and "t" carry the URL, "G" and "5"; the /status path is served by
            // the "/" context.
            config.put("a", "http://127.0.0.1:" + server.getAddress().getPort() + "/status");
            config.put("m", "G");
            config.put("t", "5");
            config.put("regex", "running");
            HashMap hm = new URLDataCollector().startDatacollection(config);
            assertEquals("200", hm.get("responsecode"));
            assertTrue(((String) hm.get("htmlresponse")).contains("service is running"));
            // As asserted, the body contains "running" yet regex_check reads "false"; below,
            // "stopped" is absent from the body and it reads "true".
            assertTrue(((String) hm.get("xmlResponse")).contains("regex_check=\"false\""));
            config.put("regex", "stopped");
            assertTrue(((String) new URLDataCollector().startDatacollection(config).get("xmlResponse")).contains("regex_check=\"true\""));
        } finally {
            server.stop(0);
        }
    }
}
