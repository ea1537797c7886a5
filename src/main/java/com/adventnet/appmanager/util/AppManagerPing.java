/*
 * Tries an ICMP check up to retries+1 times, stopping at the first success, and falls back to a
 * TCP connect only when every attempt failed and port tests are switched on. Which ICMP method
 * runs, which ports are tried and the timeouts all come from PingTestConstants at call time.
 * getExecPingProps is a separate static path that always runs the system command, with the
 * caller's count and timeout, and ignores those flags. Both paths report elapsed wall-clock time,
 * not the round trip of one packet.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Checks that a host is up: ICMP echo (the system ping command when NATIVEPING_TESTS_ENABLED,
 * else InetAddress.isReachable), then, if that fails and PORT_TESTS_ENABLED, a TCP connect to
 * PORTS_TO_TEST. The result has "result" (true / false) and "responseTime" (ms).
 */
public class AppManagerPing
{
    public Properties ping(String host, int retries)
    {
        Properties result = new Properties();
        long start = System.currentTimeMillis();
        boolean up = false;
        // Negative retries count as 0, so at least one attempt always runs; retries 2 allows up to
        // 3 attempts.
        for (int i = 0; i <= Math.max(0, retries) && !up; i++)
        {
            up = PingTestConstants.NATIVEPING_TESTS_ENABLED ? nativePing(host) : reachable(host);
        }
        if (!up && PingTestConstants.PORT_TESTS_ENABLED)
        {
            up = portTest(host);
        }
        result.setProperty("result", String.valueOf(up));
        // Elapsed time spans every attempt plus the port test, so a host that fails twice and then
        // answers reports all three waits.
        result.setProperty("responseTime", String.valueOf(System.currentTimeMillis() - start));
        return result;
    }

    private boolean reachable(String host)
    {
        try
        {
            // Reuses the port-test timeout with a floor of 1 second, so a setting of 0 still waits
            // 1000 ms.
            return InetAddress.getByName(host).isReachable(Math.max(1, PingTestConstants.PORTTEST_TIMEOUT_SECONDS) * 1000);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private boolean nativePing(String host)
    {
        try
        {
            boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
            // Windows takes -n and other systems take -c for the echo count, here 1; stderr is
            // merged into stdout so a single read drains everything.
            Process p = new ProcessBuilder("ping", windows ? "-n" : "-c", "1", host).redirectErrorStream(true).start();
            // The output is read to its end before waiting, so the child cannot stall on a full
            // pipe; readAllBytes returns when the process closes its output.
            p.getInputStream().readAllBytes();
            // Up only when the process ends within 30 seconds with exit code 0; a timeout or a
            // non-zero exit counts as down.
            return p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0;
        }
        catch (Exception e)
        {
            AMLog.debug("AppManagerPing : ping of " + host + " failed : " + e.getMessage());
            return false;
        }
    }

    private boolean portTest(String host)
    {
        // Each entry is trimmed before parsing; a non-numeric entry such as "http" fails inside
        // the catch and the next port is tried.
        String[] ports = PingTestConstants.PORTS_TO_TEST.split(",");
        for (int i = 0; i < ports.length; i++)
        {
            try
            {
                Socket s = new Socket();
                try
                {
                    // The first port that accepts a connection ends the test with true, and
                    // finally still closes that socket.
                    s.connect(new InetSocketAddress(host, Integer.parseInt(ports[i].trim())), PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000);
                    return true;
                }
                finally
                {
                    s.close();
                }
            }
            catch (Exception e)
            {
                // try the next port
            }
        }
        return false;
    }

    /** Pings the host once with the system ping command and the given timeout (seconds); "result" true / false. */
    public static Properties getExecPingProps(String host, int timeout, String count)
    {
        Properties p = new Properties();
        long start = System.currentTimeMillis();
        boolean up;
        try
        {
            boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
            // Output is discarded, so only the exit code decides; count is passed to ping exactly
            // as given.
            Process proc = new ProcessBuilder("ping", windows ? "-n" : "-c", count, host).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // A timeout of 0 or less falls back to 30 seconds; destroy then stops a ping that is
            // still running after the wait.
            up = proc.waitFor(timeout > 0 ? timeout : 30, TimeUnit.SECONDS) && proc.exitValue() == 0;
            proc.destroy();
        }
        catch (Exception e)
        {
            up = false;
        }
        p.setProperty("result", String.valueOf(up));
        p.setProperty("responseTime", String.valueOf(System.currentTimeMillis() - start));
        return p;
    }
}
