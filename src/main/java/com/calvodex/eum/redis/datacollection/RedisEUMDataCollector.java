/*
 * Speaks RESP over a plain socket to read a Redis server's INFO output as a key-value map, sending
 * AUTH first when a password is set. startDatacollection, discover and checkConnection each open a
 * fresh connection through info. They shape the same map as poll attributes, as role and
 * replication layout, or as a boolean. Each call closes its socket before returning. Any I/O or
 * protocol error, including an error reply from the server, surfaces as an exception that the
 * public methods turn into failure entries.
 */
package com.calvodex.eum.redis.datacollection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Talks to a Redis server over its own protocol (RESP) on a socket: AUTH when a password is set,
 * then INFO. Settings: hostname, port, password, timeout (seconds).
 */
public class RedisEUMDataCollector {

    /** INFO fields as entries, with script_availability ("0" up, "1" down) and response_time. */
    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        long start = System.currentTimeMillis();
        try {
            // Every INFO field is copied as is; response_time covers connect, AUTH and INFO.
            Map<String, String> info = info(props.getProperty("hostname"), props.getProperty("port"), props);
            result.putAll(info);
            result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
            result.put("script_availability", "0");
        } catch (Exception e) {
            result.put("script_availability", "1");
            result.put("script_message", String.valueOf(e.getMessage()));
            // The same message is also stored under the custom_dc_error keys, with a fixed code of
            // "error".
            result.put("custom_dc_error_message", String.valueOf(e.getMessage()));
            result.put("custom_dc_error_code", "error");
        }
        return result;
    }

    /**
     * authentication passed/failed with error (the server's error reply), role, and for a master
     * its replicas in Slaves (host list), for a replica its MasterHost and MasterPort.
     */
    public HashMap discover(Properties props) {
        HashMap result = new HashMap();
        try {
            // "passed" means AUTH and INFO both succeeded; a refused connection also counts as
            // failed, not only a bad password.
            Map<String, String> info = info(props.getProperty("hostname"), props.getProperty("port"), props);
            result.put("authentication", "passed");
            String role = info.get("role");
            result.put("role", role == null ? "" : role);
            ArrayList slaves = new ArrayList();
            for (Map.Entry<String, String> e : info.entrySet()) {
                if (e.getKey().matches("slave\\d+")) {
                    for (String part : e.getValue().split(",")) {
                        if (part.startsWith("ip=")) {
                            slaves.add(part.substring(3));
                        }
                    }
                }
            }
            result.put("Slaves", slaves);
            // master_host appears only in a replica's INFO, so a master gets no MasterHost or
            // MasterPort.
            if (info.get("master_host") != null) {
                result.put("MasterHost", info.get("master_host"));
                result.put("MasterPort", info.get("master_port"));
            }
        } catch (Exception e) {
            result.put("authentication", "failed");
            result.put("error", String.valueOf(e.getMessage()));
        }
        return result;
    }

    /** True when host:port answers INFO with the password in props. */
    public boolean checkConnection(String host, String port, Properties props) {
        try {
            info(host, port, props);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Map<String, String> info(String host, String port, Properties props) throws IOException {
        int timeout = 10;
        try {
            // A missing value uses "10" and a non-number keeps 10. The same seconds value, turned
            // into milliseconds, serves as both the connect and the read timeout.
            timeout = Integer.parseInt(props.getProperty("timeout", "10").trim());
        } catch (NumberFormatException e) {
            // default timeout
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), timeout * 1000);
            socket.setSoTimeout(timeout * 1000);
            OutputStream out = socket.getOutputStream();
            InputStream in = new BufferedInputStream(socket.getInputStream());
            // The lowercase key is tried first, then Password.
            String password = props.getProperty("password", props.getProperty("Password"));
            if (password != null && password.length() > 0) {
                command(out, "AUTH", password);
                // The AUTH reply is read so it does not mix with the INFO reply; an error reply,
                // such as a refused password, throws before INFO is sent.
                reply(in);
            }
            command(out, "INFO");
            String text = reply(in);
            Map<String, String> info = new LinkedHashMap<String, String>();
            // Section headers start with # and are skipped, as are blank lines. Only the first
            // colon splits a line, so a value may itself hold colons.
            for (String line : text.split("\r\n")) {
                int i = line.indexOf(':');
                if (i > 0 && !line.startsWith("#")) {
                    info.put(line.substring(0, i), line.substring(i + 1));
                }
            }
            return info;
        } finally {
            // Runs on success and on failure alike, so no socket outlives the call.
            socket.close();
        }
    }

    /**
     * Example: command(out, "AUTH", "pw") writes *2\r\n$4\r\nAUTH\r\n$2\r\npw\r\n. Lengths are
     * UTF-8 byte counts, so non-ASCII arguments stay framed.
     */
    private static void command(OutputStream out, String... args) throws IOException {
        StringBuilder sb = new StringBuilder("*").append(args.length).append("\r\n");
        for (String a : args) {
            byte[] b = a.getBytes("UTF-8");
            sb.append('$').append(b.length).append("\r\n").append(a).append("\r\n");
        }
        out.write(sb.toString().getBytes("UTF-8"));
        out.flush();
    }

    /** Reads one simple, error or bulk reply; an error reply is thrown with its text. */
    private static String reply(InputStream in) throws IOException {
        String line = line(in);
        // The text after the dash becomes the exception message, which discover reports as error.
        if (line.startsWith("-")) {
            throw new IOException(line.substring(1));
        }
        if (line.startsWith("$")) {
            // Example: $5 reads 7 bytes, the data plus CRLF, and returns the first 5. $-1 (a null
            // bulk) returns "".
            int len = Integer.parseInt(line.substring(1));
            if (len < 0) {
                return "";
            }
            byte[] b = in.readNBytes(len + 2);
            return new String(b, 0, len, "UTF-8");
        }
        // Simple (+) and integer (:) replies return their text after the type byte.
        return line.substring(1);
    }

    /**
     * Reads up to CR and drops the byte after it, the LF of CRLF.
     */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\r') {
                in.read();
                break;
            }
            buf.write(c);
        }
        // End of stream with nothing read means the server hung up; partial data before the end is
        // returned as is.
        if (c == -1 && buf.size() == 0) {
            throw new IOException("connection closed by server");
        }
        return buf.toString("UTF-8");
    }
}
