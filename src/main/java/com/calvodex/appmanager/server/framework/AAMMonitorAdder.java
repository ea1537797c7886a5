/*
 * Adds one monitor by posting a form to the admin server's AddMonitor REST endpoint. The form
 * holds the server's admin API key followed by every monitor property. The reply's HTTP status and
 * body come back as "status" and "message". A failure at any step instead yields status "-1" with
 * the exception message.
 */
package com.calvodex.appmanager.server.framework;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.calvodex.appmanager.server.discovery.AAMRestRequestHandler;

/**
 * Adds a monitor on the admin server through its REST API (/AppManager/json/AddMonitor): the server, and its admin
 * API key, that the bulk discovery's handler is given. Returns the reply's status and message.
 */
public class AAMMonitorAdder {

    public static HashMap<String, String> addMonitor(Properties monitorProps, AAMRestRequestHandler server) {
        HashMap<String, String> status = new HashMap<String, String>();
        try {
            // The API key is always the first form field; String.valueOf turns a null key into the
            // text "null".
            StringBuilder form = new StringBuilder("apikey=").append(URLEncoder.encode(String.valueOf(server.getAdminAPIKey()), "UTF-8"));
            for (Map.Entry<Object, Object> e : monitorProps.entrySet()) {
                // Each property name and value is URL-encoded as UTF-8; the field order follows
                // the Properties iteration order.
                form.append('&').append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            URL url = new URL("https://" + server.getHost() + ":" + server.getPort() + "/AppManager/json/AddMonitor");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = con.getResponseCode();
            // For codes of 400 and above the error stream is read, so the server's error text
            // reaches "message"; a missing stream gives an empty message.
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            String body;
            try {
                body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
            } finally {
                if (in != null) {
                    in.close();
                }
                // Disconnecting in finally releases the connection even when reading the body
                // fails.
                con.disconnect();
            }
            status.put("status", String.valueOf(code));
            status.put("message", body);
        } catch (Exception e) {
            // "-1" can never be an HTTP code, so the caller can tell a failed call from an HTTP
            // error reply.
            status.put("status", "-1");
            status.put("message", String.valueOf(e.getMessage()));
        }
        return status;
    }
}
