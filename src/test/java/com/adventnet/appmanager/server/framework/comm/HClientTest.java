/*
 * Checks HClient in three ways: how it encodes a query string, that it refuses a command it cannot
 * handle, and a registration round trip over HTTPS. The round trip uses an in-process HttpsServer
 * whose self-signed key comes from keytool. The same key store is the client's only trust source.
 * The server handler records the request method and query and replies with key=value lines, which
 * must come back in the Communication's response map. Once the server has stopped, the same send
 * must fail with ConnectException.
 */
package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import HTTPClient.HTTPConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HClientTest {

    @Test
    void buildsAnEncodedQueryString() {
        Map params = new LinkedHashMap();
        // An empty map gives an empty string, with no leading "?".
        assertEquals("", HClient.getQueryString(params));
        params.put("command", "Register_Me_MAS");
        params.put("host", "a b&c");
        // LinkedHashMap keeps insertion order, so the parameters come out in that order; the space
        // becomes + and the & becomes %26, in form encoding.
        assertEquals("?command=Register_Me_MAS&host=a+b%26c", HClient.getQueryString(params));
    }

    @Test
    void refusesACommandWithoutRequestProcessor() {
        Communication comm = new Communication("NoSuchCommand", 0L, "127.0.0.1", 8443, "TOAAM");
        assertThrows(CommException.class, () -> HClient.sendRequest(comm));
    }

    @Test
    void registersWithAnAdminServerOverHttps(@TempDir File dir) throws Exception {
        File ks = new File(dir, "ks.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "secret", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        // The key store doubles as the trust store, so the client trusts this one self-signed
        // certificate.
        tmf.init(store);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        // This is a static default, so it applies to every HTTPConnection made later in the same
        // JVM.
        HTTPConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        StringBuilder seen = new StringBuilder();
        HttpsServer admin = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        admin.setHttpsConfigurator(new HttpsConfigurator(server));
        admin.createContext("/servlet/aam_servercmd", ex -> {
            // Runs on the server's thread; the assertions read it only after sendRequest has
            // returned.
            seen.append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI().getQuery());
            // Each line is a key=value pair that the client is expected to put into the
            // Communication's response map.
            byte[] body = "range=10000000\nstatus=success\nerrorcode=0\n".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        admin.start();
        int port = admin.getAddress().getPort();
        try {
            Communication comm = new Communication("Register_Me_MAS", 1L, "127.0.0.1", port, "TOAAM");
            comm.getQueryString().put("host", "127.0.0.1");
            HClient.sendRequest(comm);
            // indexOf > 0 because the query may not begin with the command parameter, but it must
            // contain it.
            assertTrue(seen.toString().startsWith("POST ") && seen.indexOf("command=Register_Me_MAS") > 0, seen.toString());
            assertEquals("10000000", comm.getResponseMap().get("range"));
            assertEquals("success", comm.getResponseMap().get("status"));
        } finally {
            admin.stop(0);
        }
        // The port is closed now, so the connection itself is refused.
        assertThrows(ConnectException.class, () -> HClient.sendRequest(new Communication("Register_Me_MAS", 1L, "127.0.0.1", port, "TOAAM")));
    }
}
