/*
 * Runs RemoteDiscovery.checkDiscovery for the WEBLOGIC-server type against loopback ports and
 * reads its isServiceRunning answer. The listener helper serves each port from a daemon thread
 * that reads a greeting up to a blank line and then answers it, giving the HELO reply only after a
 * first line starting with "t3 ". The second case also bounds how long a silent listener and a
 * port with nothing listening take to be rejected.
 */
package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Port discovery of WEBLOGIC-server, as PerformRemoteDiscovery asks RemoteDiscovery: a port that answers WebLogic's
 * T3 greeting with HELO is found; one that answers otherwise, never answers or is closed is not.
 */
class WebLogicPortDiscoveryTest {

    @Test
    void weblogicIsFoundOnItsT3PortButAnHttpListenerIsNot() throws Exception {
        try (Connection c = TestDatabase.connect();
                ServerSocket t3 = listener("HELO:12.2.1.4.0.false\nAS:2048\nHL:19\n\n");
                ServerSocket http = listener("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n")) {
            assertEquals("true", discover(t3.getLocalPort()));
            assertEquals("false", discover(http.getLocalPort()));
        }
    }

    @Test
    void silentListenerAndClosedPortAreNotFoundWithinTheTimeout() throws Exception {
        // The socket is bound only to get a free port and is closed when the block ends, leaving
        // nothing listening on that port.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        // Nothing ever accepts on this socket, so a connection to it gets no reply.
        try (Connection c = TestDatabase.connect(); ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            long start = System.currentTimeMillis();
            assertEquals("false", discover(silent.getLocalPort()));
            assertEquals("false", discover(closed));
            assertTrue(System.currentTimeMillis() - start < 7000, "the checks outlived RemoteDiscovery's 5 s timeout");
        }
    }

    private static String discover(int port) {
        Properties props = new Properties();
        props.setProperty("IPADDRESS", "127.0.0.1");
        props.setProperty("PORT", String.valueOf(port));
        props.setProperty("TYPE", "WEBLOGIC-server");
        return new RemoteDiscovery().checkDiscovery(props).getProperty("isServiceRunning");
    }

    /** Answers a greeting of lines ended by a blank line with the reply, a T3 one ("t3 VERSION" first) only. */
    private static ServerSocket listener(String reply) throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            // Closing the socket through try-with-resources makes accept throw; the exception is
            // swallowed below and the loop then ends.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                    String first = in.readLine();
                    // The empty body just consumes lines until a blank line or the end of the
                    // stream.
                    for (String l = first; l != null && !l.isEmpty(); l = in.readLine()) {
                    }
                    // A reply not starting with HELO goes to any greeting, so the HTTP listener
                    // also answers WebLogic's probe and must still be reported as not running.
                    if (first != null && (first.startsWith("t3 ") || !reply.startsWith("HELO"))) {
                        s.getOutputStream().write(reply.getBytes("US-ASCII"));
                        s.getOutputStream().flush();
                    }
                } catch (Exception e) {
                }
            }
        });
        // A daemon thread never keeps the JVM running after the tests end.
        t.setDaemon(true);
        t.start();
        return server;
    }
}
