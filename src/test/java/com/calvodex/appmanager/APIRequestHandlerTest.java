/*
 * Checks that getRequestData sends the API request with the key of the user named in its second
 * argument, not the key of the logged-in user. A local HttpServer echoes the query string of each
 * request it receives, webserver.port is set to that server's port, and a dynamic proxy answers
 * the few HttpServletRequest calls needed. Two keys are added to the static apiKeys map, and in
 * finally they are removed and the port property is restored.
 */
package com.calvodex.appmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class APIRequestHandlerTest {

    @Test
    void theRequestCarriesTheKeyOfTheNamedUser() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", ex -> {
            // The response body is the request's own query string, so the returned value shows
            // exactly which parameters were sent.
            byte[] body = ex.getRequestURI().getQuery().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String oldPort = System.getProperty("webserver.port");
        try {
            System.setProperty("webserver.port", String.valueOf(server.getAddress().getPort()));
            APIRequestHandler.apiKeys.put("alice", "alicekey");
            APIRequestHandler.apiKeys.put("bob", "bobkey");
            // The remote user is alice, yet bob's key is expected; any method not listed in the
            // switch returns null.
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
                    (proxy, method, args) -> switch (method.getName()) {
                        case "getScheme" -> "http";
                        case "isSecure" -> false;
                        case "getRemoteUser" -> "alice";
                        // getAttribute returns this path whatever name is asked for, and its
                        // apikey placeholder comes back as apikey=bobkey.
                        case "getAttribute" -> "/AppManager/json/ListMonitor?apikey=api_key";
                        default -> null;
                    });
            assertEquals("apikey=bobkey", APIRequestHandler.getInstance().getRequestData(request, "bob"));
        } finally {
            server.stop(0);
            APIRequestHandler.apiKeys.remove("alice");
            APIRequestHandler.apiKeys.remove("bob");
            if (oldPort == null) {
                System.clearProperty("webserver.port");
            } else {
                System.setProperty("webserver.port", oldPort);
            }
        }
    }
}
