/*
 * Decides whether a host is reachable with InetAddress.isReachable and, only if that says no, by
 * running the system ping once. The host comes from the first non-empty of several keys. The
 * timeout, in seconds, comes from timeout or Timeout and defaults to 5. One up/down flag fills
 * availability, script_availability, dcstatus and response_time, so they always agree.
 */
package com.calvodex.eum.ping.datacollection;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Properties;

/** Checks that a host answers: ICMP/echo through InetAddress.isReachable, then the system ping command. */
public class PingDataCollector {

    /**
     * Reads the host from hostname/HostName/host/Target Address and timeout (seconds, default 5).
     * Returns availability ("1" up), script_availability ("0" up), response_time in ms ("-1" when
     * down), dcstatus and, when down, script_message.
     */
    public HashMap discover(Properties config) {
        HashMap result = new HashMap();
        String host = null;
        // The first non-empty key wins, in this order, and its value is trimmed.
        for (String k : new String[]{"hostname", "HostName", "host", "Target Address", "Target_Address"}) {
            if (config.get(k) != null && config.get(k).toString().length() > 0) {
                host = config.get(k).toString().trim();
                break;
            }
        }
        int timeout = 5;
        try {
            // The lowercase key is preferred when present; a missing or non-numeric value throws
            // and keeps 5.
            timeout = Integer.parseInt(String.valueOf(config.get(config.get("timeout") != null ? "timeout" : "Timeout")).trim());
        } catch (Exception e) {
            // default timeout
        }
        long start = System.currentTimeMillis();
        boolean up = false;
        try {
            // The || short-circuits, so ping runs only when isReachable returns false. An
            // exception, such as an unknown host, skips both checks, leaves the host down and
            // records the error.
            up = InetAddress.getByName(host).isReachable(timeout * 1000) || pingCommand(host, timeout);
        } catch (Exception e) {
            result.put("error", String.valueOf(e.getMessage()));
        }
        // The time spans both attempts. Example: isReachable gives up after 5000 ms and ping
        // answers in 20 ms, so about 5020 is reported.
        long time = System.currentTimeMillis() - start;
        result.put("availability", up ? "1" : "0");
        result.put("script_availability", up ? "0" : "1");
        result.put("dcstatus", up ? "0" : "1");
        // -1 stands for no measurement when the host is down.
        result.put("response_time", up ? String.valueOf(time) : "-1");
        if (!up) {
            result.put("script_message", "am.webclient.discovery.hostnotreachable.message");
        }
        return result;
    }

    private static boolean pingCommand(String host, int timeout) {
        try {
            boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
            // Windows gets the count as -n and the wait in milliseconds; other systems get -c and
            // the wait in seconds.
            ProcessBuilder pb = windows
                    ? new ProcessBuilder("ping", "-n", "1", "-w", String.valueOf(timeout * 1000), host)
                    : new ProcessBuilder("ping", "-c", "1", "-W", String.valueOf(timeout), host);
            // Output is merged and drained before waitFor, so the child cannot stall on a full
            // pipe.
            pb.redirectErrorStream(true);
            Process p = pb.start();
            p.getInputStream().readAllBytes();
            // Only exit code 0 counts as a reply; any launch or wait failure returns false.
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
