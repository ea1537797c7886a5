/*
 * Builds and sends one HTTP(S) request for each getData call, using state stored on the instance
 * beforehand. The setters store the method code, an encoded body with its content type, extra
 * headers and the wanted response type. Every getData overload ends in request, which opens the
 * connection (directly or through an HTTP proxy), applies the headers in a fixed order, writes the
 * body for "P" and reads the answer. The stored state stays after a call, so one instance repeats
 * the same request. Exceptions raised while sending are not thrown; they come back as responsecode
 * -1.
 */
package com.calvodex.eum.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Sends one HTTP(S) request built from a host, an optional port and path, and the headers and
 * payload set beforehand. setFormSubmissionData("G") makes it a GET; "P" with a map posts form
 * fields, with a JSON object or text posts that body. getData returns responsecode, htmlresponse
 * and, when the request failed, error.
 */
public class URLDatacollectorUtil {

    /**
     * When true, a failed request is logged with its full URL before the failure result is
     * returned.
     */
    private final boolean debug;
    /**
     * Insertion-ordered and only ever added to, so headers from several setHeaders calls
     * accumulate. A later value for the same key replaces an earlier one, and keys are compared
     * case-sensitively.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Only "P" makes request send a POST; any other code, including the default "G", sends a GET
     * and ignores body.
     */
    private String method = "G";
    private String body = null;
    private String contentType = null;
    private String responseType = null;

    public URLDatacollectorUtil(boolean debug) {
        this.debug = debug;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void setFormSubmissionData(String method) {
        this.method = method;
    }

    /**
     * Encodes each entry as key=value, joined with '&', with both sides URL-encoded as UTF-8 in
     * the map's iteration order. For example {a=1, b=x y} gives a=1&b=x+y, and a null key or value
     * becomes the text null.
     */
    public void setFormSubmissionData(String method, Map params) {
        this.method = method;
        StringBuilder sb = new StringBuilder();
        try {
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
                  .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        this.body = sb.toString();
        this.contentType = "application/x-www-form-urlencoded";
    }

    public void setFormSubmissionData(String method, org.json.JSONObject json) {
        this.method = method;
        this.body = json.toString();
        this.contentType = "application/json";
    }

    /** An XML body. */
    public void setFormSubmissionData(String method, String xml) {
        this.method = method;
        this.body = xml;
        this.contentType = "application/xml";
    }

    public void setTextPayload(String method, String text) {
        this.method = method;
        this.body = text;
        this.contentType = "text/plain";
    }

    /** "J" asks for a JSON answer (Accept header). */
    public void setResponseType(String type) {
        this.responseType = type;
    }

    public HashMap getData(String host, int port, boolean ssl) {
        return getData(host, port, ssl, null, null, "");
    }

    /**
     * Goes without a proxy; a null or empty user sends no Authorization header.
     */
    public HashMap getData(String host, int port, boolean ssl, String user, String password, String path) {
        return request(host, port, ssl, user, password, path, null);
    }

    /**
     * The Properties need host and port keys, plus optional username and password. A missing or
     * non-numeric port ends in the responsecode -1 result rather than an exception.
     */
    public HashMap getData(String host, int port, boolean ssl, String user, String password, String path, boolean useProxy, Properties proxy) {
        return request(host, port, ssl, user, password, path, useProxy ? proxy : null);
    }

    public HashMap getData(String host, int port, boolean ssl, String user, String password, String path, boolean useProxy,
            String proxyHost, int proxyPort, String proxyUser, String proxyPassword, boolean followRedirects) {
        // A null proxy user or password becomes an empty string because Properties rejects null
        // values; an empty user then skips Proxy-Authorization.
        Properties proxy = null;
        if (useProxy) {
            proxy = new Properties();
            proxy.setProperty("host", proxyHost);
            proxy.setProperty("port", String.valueOf(proxyPort));
            proxy.setProperty("username", proxyUser == null ? "" : proxyUser);
            proxy.setProperty("password", proxyPassword == null ? "" : proxyPassword);
        }
        return request(host, port, ssl, user, password, path, proxy);
    }

    private HashMap request(String host, int port, boolean ssl, String user, String password, String path, Properties proxy) {
        HashMap result = new HashMap();
        // The path is appended verbatim with no separator added. A port of 0 or less is left out,
        // so the scheme's default port applies.
        String spec = (ssl ? "https://" : "http://") + host + (port > 0 ? ":" + port : "") + (path == null ? "" : path);
        try {
            URL url = new URL(spec);
            HttpURLConnection con;
            if (proxy != null) {
                con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxy.getProperty("host"), Integer.parseInt(proxy.getProperty("port")))));
                String pu = proxy.getProperty("username");
                if (pu != null && pu.length() > 0) {
                    con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString((pu + ":" + proxy.getProperty("password")).getBytes("UTF-8")));
                }
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            // Caller headers are applied first, so the Accept and Authorization values set below
            // replace any caller header of the same name.
            for (Map.Entry<String, String> h : headers.entrySet()) {
                con.setRequestProperty(h.getKey(), h.getValue());
            }
            if ("J".equals(responseType)) {
                con.setRequestProperty("Accept", "application/json");
            }
            if (user != null && user.length() > 0) {
                con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
            }
            if ("P".equals(method)) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                // The stored content type is used only when the caller did not pass a header
                // spelled exactly Content-Type; in that case the caller's header wins.
                if (contentType != null && !headers.containsKey("Content-Type")) {
                    con.setRequestProperty("Content-Type", contentType);
                }
                // Closing the stream here completes the body before getResponseCode reads the
                // answer.
                try (OutputStream out = con.getOutputStream()) {
                    out.write((body == null ? "" : body).getBytes("UTF-8"));
                }
            }
            int code = con.getResponseCode();
            String text;
            // Statuses of 400 and above are read from the error stream, which can be null when
            // there is no body; that case yields an empty htmlresponse.
            try (InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream()) {
                text = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            }
            result.put("responsecode", String.valueOf(code));
            result.put("htmlresponse", text);
            // error is added only for 4xx and 5xx answers. It takes the status line's message or,
            // if there is none, the numeric code.
            if (code >= 400) {
                result.put("error", con.getResponseMessage() == null ? String.valueOf(code) : con.getResponseMessage());
            }
        } catch (Exception e) {
            if (debug) {
                AMLog.info("URLDatacollectorUtil: request to " + spec + " failed: " + e);
            }
            // -1 marks a request that got no HTTP answer at all, such as a connect failure or a
            // timeout (30 s to connect, 60 s to read).
            result.put("responsecode", "-1");
            result.put("htmlresponse", "");
            result.put("error", String.valueOf(e.getMessage()));
        }
        return result;
    }
}
