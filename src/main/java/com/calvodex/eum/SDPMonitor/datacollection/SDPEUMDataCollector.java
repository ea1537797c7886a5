/*
 * Checks a service desk server over HTTP. discover uses the inherited check on "/";
 * startDatacollection times a GET of "/" and reports availability, response time in milliseconds
 * and the response code.
 */
package com.calvodex.eum.SDPMonitor.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.HTTPEUMDataCollector;

/** Checks a service desk web server: the login page must answer; reports availability and response time. */
public class SDPEUMDataCollector extends HTTPEUMDataCollector {

    public Properties discover(Properties props) {
        return check(props, "/");
    }

    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        // The time is wall-clock milliseconds around the whole request, connection included.
        long start = System.currentTimeMillis();
        try {
            int code = get(props, "/", new String[1]);
            // "0" means available: 200 or 302 give "0", while 404 or 500 give "1".
            result.put("script_availability", code < 400 ? "0" : "1");
            result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
            result.put("responsecode", String.valueOf(code));
        } catch (Exception e) {
            // After an exception only availability "1" and the message are set; response_time and
            // responsecode are absent.
            result.put("script_availability", "1");
            result.put("script_message", String.valueOf(e.getMessage()));
        }
        return result;
    }
}
