package com.calvodex.eum.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Base of the EUM collectors that read a server's HTTP(S) interface. Host from HostName/hostname,
 * port from Port/port, SSL when SSLEnabled/ssl is true, credentials UserName/username and
 * Password/password (Basic).
 */
public abstract class HTTPEUMDataCollector {

    protected String baseUrl(Properties props) {
        String ssl = JMXEUMDataCollector.value(props, "SSLEnabled", "ssl", "isSSL");
        return ("true".equalsIgnoreCase(ssl) || "yes".equalsIgnoreCase(ssl) ? "https://" : "http://")
                + Util.getLiteralAddress(JMXEUMDataCollector.value(props, "HostName", "hostname")) + ":"
                + String.valueOf(JMXEUMDataCollector.value(props, "Port", "port")).trim();
    }

    /** GETs the path; returns the status code and fills body[0] with the answer text. */
    protected int get(Properties props, String path, String[] body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(baseUrl(props) + path).openConnection();
        con.setConnectTimeout(30000);
        con.setReadTimeout(60000);
        String user = JMXEUMDataCollector.value(props, "UserName", "username");
        if (user != null && user.length() > 0) {
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (user + ":" + JMXEUMDataCollector.value(props, "Password", "password")).getBytes("UTF-8")));
        }
        int code = con.getResponseCode();
        InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
        try {
            body[0] = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return code;
    }

    /** Puts every number, string or boolean of a JSON object into result, nested names joined with '_'. */
    protected static void flatten(String prefix, JSONObject json, HashMap result) throws Exception {
        for (Iterator it = json.keys(); it.hasNext();) {
            String key = (String) it.next();
            Object v = json.get(key);
            String name = prefix.length() == 0 ? key : prefix + "_" + key;
            if (v instanceof JSONObject) {
                flatten(name, (JSONObject) v, result);
            } else if (v instanceof Number || v instanceof String || v instanceof Boolean) {
                result.put(name, String.valueOf(v));
            }
        }
    }

    /** Sets authentication passed when the path answers 2xx, else failed with error. */
    protected Properties check(Properties props, String path) {
        try {
            String[] body = new String[1];
            int code = get(props, path, body);
            if (code >= 200 && code < 300) {
                props.put("authentication", "passed");
            } else {
                props.put("authentication", "failed");
                props.put("error", "HTTP " + code);
            }
        } catch (Exception e) {
            props.put("authentication", "failed");
            props.put("error", String.valueOf(e.getMessage()));
        }
        return props;
    }

    /** GETs each path and returns the JSON answers flattened, with script_availability and response_time. */
    protected HashMap collectJson(Properties props, String... paths) {
        HashMap result = new HashMap();
        long start = System.currentTimeMillis();
        try {
            for (String path : paths) {
                String[] body = new String[1];
                int code = get(props, path, body);
                if (code >= 400) {
                    throw new Exception("HTTP " + code + " for " + path);
                }
                flatten("", new JSONObject(body[0]), result);
            }
            result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
            result.put("script_availability", "0");
        } catch (Exception e) {
            result.put("script_availability", "1");
            result.put("script_message", String.valueOf(e.getMessage()));
            result.put("custom_dc_error_message", String.valueOf(e.getMessage()));
            result.put("custom_dc_error_code", "error");
        }
        return result;
    }
}
