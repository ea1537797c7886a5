package com.calvodex.eum.port.datacollection;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Properties;

/** Checks that a TCP port answers: opens a socket to host:port and reports availability and connect time. */
public class PortDataCollector {

    /**
     * Reads the host from hostname/HostName/host and the port from port/Port; timeout (seconds,
     * default 10). Returns availability ("1" up), script_availability ("0" up), response_time in ms
     * ("-1" when down), dcstatus ("0" up, "1" down), port and, when down, script_message.
     */
    public HashMap discover(Properties config) {
        HashMap result = new HashMap();
        String host = first(config, "hostname", "HostName", "host");
        String port = first(config, "port", "Port");
        result.put("port", String.valueOf(port));
        int timeout = 10;
        try {
            timeout = Integer.parseInt(first(config, "timeout", "Timeout").trim());
        } catch (Exception e) {
            // default timeout
        }
        long start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), timeout * 1000);
            long time = System.currentTimeMillis() - start;
            result.put("availability", "1");
            result.put("script_availability", "0");
            result.put("dcstatus", "0");
            result.put("response_time", String.valueOf(time));
        } catch (Exception e) {
            result.put("availability", "0");
            result.put("script_availability", "1");
            result.put("dcstatus", "1");
            result.put("response_time", "-1");
            result.put("script_message", "am.webclient.discovery.porterror.message");
            result.put("script_message_args", String.valueOf(port));
            result.put("error", String.valueOf(e.getMessage()));
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // nothing to release
            }
        }
        return result;
    }

    static String first(Properties p, String... keys) {
        for (String k : keys) {
            Object v = p.get(k);
            if (v != null && v.toString().length() > 0) {
                return v.toString();
            }
        }
        return null;
    }
}
