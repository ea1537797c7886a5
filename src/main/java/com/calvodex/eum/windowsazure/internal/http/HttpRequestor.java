/*
 * Builds certificate-authenticated GETs to the Azure classic management API. get joins the path to
 * the fixed base URL and picks a direct or proxied connection from the static proxy settings,
 * which every caller shares. It then installs a TLS context holding the management certificate and
 * wraps the connection in HttpWebResponse, whose constructor sends the request.
 */
package com.calvodex.eum.windowsazure.internal.http;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * GET requests to the Azure classic management API (https://management.core.windows.net),
 * authenticated with the management certificate of the key store named in KeyStoreFile /
 * KeyStorePassword. Goes through the system proxy or the configured one.
 */
public class HttpRequestor {

    public static final String MANAGEMENT_URL = "https://management.core.windows.net/";
    private static boolean systemProxy = false;
    private static Map<String, String> proxyConfig = null;

    public static void enableSystemProxy(boolean enable) {
        systemProxy = enable;
    }

    /** host, port, username, password of the proxy to use when the system proxy is off. */
    public static void setProxyConfig(Map<String, String> config) {
        proxyConfig = config;
    }

    public static HttpWebResponse get(String path, Properties props) throws Exception {
        URL url = new URL(MANAGEMENT_URL + path);
        HttpsURLConnection con;
        // The configured proxy is used only when the system proxy is off and a non-empty host is
        // set; a missing or non-numeric port then throws.
        if (!systemProxy && proxyConfig != null && proxyConfig.get("host") != null && proxyConfig.get("host").length() > 0) {
            con = (HttpsURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(proxyConfig.get("host"), Integer.parseInt(proxyConfig.get("port")))));
            String user = proxyConfig.get("username");
            if (user != null && user.length() > 0) {
                // Sends preemptive Basic credentials: the base64 of username:password in UTF-8.
                con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + proxyConfig.get("password")).getBytes("UTF-8")));
            }
        } else {
            con = (HttpsURLConnection) url.openConnection();
        }
        con.setSSLSocketFactory(sslContext(props).getSocketFactory());
        con.setRequestProperty("x-ms-version", "2014-05-01");
        // Connecting waits at most 30 s and each read 60 s, so an unreachable endpoint fails the
        // poll instead of hanging it.
        con.setConnectTimeout(30000);
        con.setReadTimeout(60000);
        return new HttpWebResponse(con);
    }

    static SSLContext sslContext(Properties props) throws Exception {
        // A file name ending in .pfx, in any letter case, is read as PKCS12; any other name is
        // read as JKS.
        KeyStore ks = KeyStore.getInstance(props.getProperty("KeyStoreFile", "").toLowerCase().endsWith(".pfx") ? "PKCS12" : "JKS");
        char[] pass = props.getProperty("KeyStorePassword", "").toCharArray();
        FileInputStream in = new FileInputStream(props.getProperty("KeyStoreFile"));
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The store password also unlocks the private key, so the two passwords must be the same.
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // No trust managers are given, so the server certificate is checked against the JVM's
        // default trust store; the key store is reloaded on every request.
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
