package com.calvodex.eum.url.httpclient;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Base64;

/**
 * HTTP client bound to one base URL (scheme://host:port). Get sends a GET to a path with an
 * optional query string and headers; with target credentials set it answers Basic and, through
 * the JDK's authenticator, NTLM/Digest challenges.
 */
public class HttpConnection {

    private final String baseUrl;
    private String context = "default";
    private int connectTimeout = 30000;
    private int readTimeout = 0;
    private String user;
    private String password;
    private HttpURLConnection last;

    public HttpConnection(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setTargetAuthDetails(String host, int port, String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Read timeout in seconds. */
    public void setSOTimeOut(int seconds) {
        this.readTimeout = seconds * 1000;
    }

    /** Connect timeout in milliseconds. */
    public void setTimeout(int millis) {
        this.connectTimeout = millis;
    }

    public Response Get(String path, String query, NVPair[] headers) throws Exception {
        String spec = baseUrl + (path.startsWith("/") ? path : "/" + path) + (query != null && query.length() > 0 ? "?" + query : "");
        HttpURLConnection con = (HttpURLConnection) new URL(spec).openConnection();
        last = con;
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        if (headers != null) {
            for (NVPair h : headers) {
                con.setRequestProperty(h.getName(), h.getValue());
            }
        }
        if (user != null) {
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
            final String u = user;
            final char[] p = password == null ? new char[0] : password.toCharArray();
            con.setAuthenticator(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(u, p);
                }
            });
        }
        int code = con.getResponseCode();
        InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
        byte[] data;
        try {
            data = in == null ? new byte[0] : in.readAllBytes();
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return new Response(code, data);
    }

    /** Ends the connections of the context; later requests open new ones. */
    public void shutdown(String context) {
        if (context == null || context.equals(this.context)) {
            // the credentials stay for later requests
            if (last != null) {
                last.disconnect();
                last = null;
            }
        }
    }
}
