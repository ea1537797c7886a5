/*
 * Performs one timed HTTP request built from a monitor's settings map and reports the outcome as a
 * map of strings. startDatacollection picks the method, resolves the host, and opens a direct or
 * proxied connection. It then times the DNS lookup, connect, first byte and last byte phases
 * separately, each from its own restarted t0, while responsetime covers the whole call. Failures
 * become numeric error codes, and the final fields, including the XML summary, are built from
 * whatever values were reached.
 */
package com.calvodex.eum.url.datacollection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.calvodex.eum.util.Util;

/**
 * One HTTP(S) poll of a URL monitor. Settings (all strings): a = URL, m = method (G get, P post,
 * H head, X/J post of an XML/JSON body), PD = query string or body, t = timeout in seconds,
 * ua = user agent, un/ps = basic credentials, isProxyRequired/proxyHost/proxyPort/
 * proxyUsername/proxyPassword, regex = text or pattern the page must hold, webContent = yes to
 * keep the body. The result holds responsecode, responsetime, error_code/errorCode (0 when the
 * request completed), exErrMsg, httpMessage, responseHeaders, htmlresponse and xmlResponse, a
 * URL element with responseCode, responseTime, availability, dnstime, connectiontime,
 * firstbytetime, lastbytetime and regex_check ("true" when the regex did not match).
 */
public class URLDataCollector {

    private HashMap dynamicProps = null;

    public HashMap startDatacollection(Map config) {
        HashMap result = new HashMap();
        String address = str(config, "a");
        String method = str(config, "m");
        String data = str(config, "PD");
        // A missing "t" makes str return null, so trim throws and the 30 second default stays; a
        // non-numeric value does the same.
        int timeout = 30;
        try {
            timeout = Integer.parseInt(str(config, "t").trim());
        } catch (Exception e) {
            // default timeout
        }
        int code = 0;
        long dns = 0, connect = 0, firstByte = 0, lastByte = 0;
        String errorCode = "0";
        String httpMessage = "";
        String body = "";
        StringBuilder headers = new StringBuilder();
        long start = System.currentTimeMillis();
        try {
            String httpMethod = "GET";
            if ("P".equalsIgnoreCase(method) || "X".equalsIgnoreCase(method) || "J".equalsIgnoreCase(method)) {
                httpMethod = "POST";
            } else if ("H".equalsIgnoreCase(method)) {
                httpMethod = "HEAD";
            } else if (data != null && data.length() > 0) {
                address = address + (address.indexOf('?') == -1 ? "?" : "&") + data;
            }
            URL url = new URL(address);
            long t0 = System.currentTimeMillis();
            // The lookup is timed to give dnstime; an unknown host fails here and is reported as
            // 612.
            InetAddress.getByName(url.getHost());
            dns = System.currentTimeMillis() - t0;
            HttpURLConnection con;
            // A proxy is used only when isProxyRequired is "true" and proxyHost is set. A
            // proxyPort that does not parse as a number ends in the general 614 case.
            if ("true".equalsIgnoreCase(str(config, "isProxyRequired")) && str(config, "proxyHost") != null) {
                con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(str(config, "proxyHost"), Integer.parseInt(str(config, "proxyPort")))));
                if (str(config, "proxyUsername") != null && str(config, "proxyUsername").length() > 0) {
                    con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
                            (str(config, "proxyUsername") + ":" + str(config, "proxyPassword")).getBytes("UTF-8")));
                }
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            // The timeout is in seconds: t = 10 gives 10000 ms for both connecting and reading.
            con.setConnectTimeout(timeout * 1000);
            con.setReadTimeout(timeout * 1000);
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod(httpMethod);
            if (str(config, "ua") != null) {
                con.setRequestProperty("User-Agent", str(config, "ua"));
            }
            if (str(config, "un") != null && str(config, "un").length() > 0) {
                con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((str(config, "un") + ":" + str(config, "ps")).getBytes("UTF-8")));
            }
            // connectiontime covers only connect(); for POST the body is written afterwards, so
            // its upload counts toward firstbytetime.
            t0 = System.currentTimeMillis();
            if ("POST".equals(httpMethod)) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "X".equalsIgnoreCase(method) ? "application/xml"
                        : ("J".equalsIgnoreCase(method) ? "application/json" : "application/x-www-form-urlencoded"));
                con.connect();
                connect = System.currentTimeMillis() - t0;
                OutputStream out = con.getOutputStream();
                // A missing PD sends an empty body.
                out.write((data == null ? "" : data).getBytes("UTF-8"));
                out.close();
            } else {
                con.connect();
                connect = System.currentTimeMillis() - t0;
            }
            t0 = System.currentTimeMillis();
            // getResponseCode blocks until the status line arrives, so firstByte runs from after
            // the connect, or the POST body write, to the status.
            code = con.getResponseCode();
            firstByte = System.currentTimeMillis() - t0;
            httpMessage = String.valueOf(con.getResponseMessage());
            for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    // The key-less status line entry is skipped. Values are joined with "," and
                    // each header ends with an escaped <br/> text.
                    headers.append(h.getKey()).append(" : ").append(String.join(",", h.getValue())).append("&lt;br/&gt;");
                }
            }
            t0 = System.currentTimeMillis();
            // Error pages (400 and above) are read from the error stream, so their body is kept
            // and regex-checked too.
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try {
                    in.transferTo(buf);
                } catch (java.io.IOException e) {
                    // The connection and stream are released before the exception is rethrown to
                    // the error-code mapping below.
                    con.disconnect();
                    in.close();
                    throw e;
                }
                in.close();
                String charset = "UTF-8";
                String type = con.getContentType();
                if (type != null && type.toLowerCase().indexOf("charset=") != -1) {
                    // Everything after "charset=" is taken with quotes removed. "text/html;
                    // charset=\"ISO-8859-1\"" gives ISO-8859-1, while a trailing parameter leaves
                    // an unknown name and decoding falls back to UTF-8.
                    charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
                }
                try {
                    body = buf.toString(charset);
                } catch (Exception e) {
                    body = buf.toString("UTF-8");
                }
            }
            lastByte = System.currentTimeMillis() - t0;
            con.disconnect();
        } catch (java.net.UnknownHostException e) {
            // The catch order matters: the more specific timeout and SSL exceptions must come
            // before the final catch. Only the SSL and general cases also put the exception text
            // into httpMessage.
            errorCode = "612";
            result.put("exErrMsg", String.valueOf(e.getMessage()));
        } catch (java.net.SocketTimeoutException e) {
            errorCode = "613";
            result.put("exErrMsg", String.valueOf(e.getMessage()));
        } catch (javax.net.ssl.SSLException e) {
            errorCode = "615";
            httpMessage = String.valueOf(e.getMessage());
            result.put("exErrMsg", httpMessage);
        } catch (Exception e) {
            errorCode = "614";
            httpMessage = String.valueOf(e.getMessage());
            result.put("exErrMsg", httpMessage);
        }
        // The total is measured from before URL building, so it includes DNS time and time spent
        // on failed attempts.
        long time = System.currentTimeMillis() - start;
        // No HTTP code came back: the reader then takes the availability attribute (0). An SSL
        // failure keeps 615, which the reader checks for an untrusted peer.
        int responseCode = code != 0 ? code : ("615".equals(errorCode) ? 615 : 0);
        boolean regexFailed = false;
        String regex = str(config, "regex");
        // The check runs only when a status came back. A literal substring match counts first and
        // a regex find second; a pattern that does not compile falls back to the substring test
        // alone. regexFailed is true when neither matched.
        if (regex != null && regex.length() > 0 && code != 0) {
            try {
                regexFailed = !(body.contains(regex) || Pattern.compile(regex).matcher(body).find());
            } catch (Exception e) {
                regexFailed = !body.contains(regex);
            }
        }
        result.put("responsecode", String.valueOf(responseCode));
        result.put("responsetime", String.valueOf(time));
        result.put("error_code", errorCode);
        result.put("errorCode", errorCode);
        result.put("httpMessage", httpMessage);
        result.put("responseHeaders", headers.toString());
        // Only the exact value "false" drops the body; any other value, or none, keeps it.
        result.put("htmlresponse", "false".equalsIgnoreCase(str(config, "webContent")) ? "" : body);
        // availability is 1 only for a status from 1 to 399, so a 404 or a failed request gives 0.
        // The message is XML-escaped because it may hold exception text.
        result.put("xmlResponse", "<URL responseCode=\"" + responseCode + "\" responseTime=\"" + time
                + "\" availability=\"" + (code != 0 && code < 400 ? 1 : 0) + "\" dnstime=\"" + dns
                + "\" connectiontime=\"" + connect + "\" firstbytetime=\"" + firstByte + "\" lastbytetime=\"" + lastByte
                + "\" regex_check=\"" + regexFailed + "\" message=\"" + Util.escapeXML(httpMessage) + "\"/>");
        return result;
    }

    /** Values a URL sequence step hands on to the next step; none are extracted by this collector. */
    public HashMap getDynamicProps() {
        return dynamicProps;
    }

    /**
     * A missing key gives null, and any other value gives its toString, so non-string settings are
     * also accepted.
     */
    private static String str(Map config, String key) {
        Object v = config.get(key);
        return v == null ? null : v.toString();
    }
}
