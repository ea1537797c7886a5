/*
 * Checks a TCP port on each poll by connecting to the monitor's host and port within the socket
 * timeout. It can also write a command line and read the reply until a search text shows up, then
 * hands the outcome to ApacheDataCollector.store. TELNET monitors skip the AM_PORTCONFIG lookup,
 * so they are only connected and closed. The error stays null on success. A failed connect, write
 * or read, or a reply without the search text, becomes the stored message.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ApacheDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Collector of the PORT and TELNET monitors: connects to the port of the monitor's host. A port
 * monitor with a COMMAND in AM_PORTCONFIG sends it, and with a SEARCH text is up only when the
 * answer holds it. Stores the availability, health and response time of each poll.
 */
public class PortDataCollector implements ApplnDataCollectionInf {

    public ApplnData[] getCollectedData(CollectData data) {
        ResourceConfig res = (ResourceConfig) data;
        int resourceid = res.getresourceID();
        long collectionTime = System.currentTimeMillis();
        // A new String[2] holds two nulls, so a TELNET monitor sends nothing and searches for
        // nothing.
        String[] config = "TELNET".equals(data.getComponentName()) ? new String[2] : portConfig(resourceid);
        Socket socket = new Socket();
        String error = null;
        // The clock starts before connect, so the stored time covers connect, send and read, and
        // it is stored even when the check fails.
        long start = System.currentTimeMillis();
        try {
            socket.connect(new InetSocketAddress(res.getHostName(), res.getApplnDiscPort()), Constants.socketTimeOut * 1000);
            if (config[0] != null && config[0].length() > 0) {
                socket.setSoTimeout(Constants.socketTimeOut * 1000);
                OutputStream out = socket.getOutputStream();
                // The command is sent as a single line, UTF-8 encoded and ending with CRLF.
                out.write((config[0] + "\r\n").getBytes("UTF-8"));
                out.flush();
            }
            if (config[1] != null && config[1].length() > 0) {
                socket.setSoTimeout(Constants.socketTimeOut * 1000);
                InputStream in = socket.getInputStream();
                StringBuffer answer = new StringBuffer();
                byte[] b = new byte[4096];
                // Reading stops once the accumulated answer holds the text, when the stream ends
                // (read returns -1), or when the read timeout throws. The search runs on the whole
                // buffer, so a text split across two reads is still found.
                for (int n = in.read(b); n > 0 && answer.indexOf(config[1]) == -1; n = in.read(b)) {
                    answer.append(new String(b, 0, n, "UTF-8"));
                }
                if (answer.indexOf(config[1]) == -1) {
                    error = "The response does not contain " + config[1];
                }
            }
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        ApacheDataCollector.store(resourceid, data.getResourceType(), "Port : " + data.getResourceName(), error, System.currentTimeMillis() - start, collectionTime);
        return null;
    }

    /** COMMAND and SEARCH of the port monitor; nulls when it has none. */
    private static String[] portConfig(int resourceid) {
        // When there is no row, or the query fails, both entries stay null and the poll is a plain
        // connect check.
        String[] config = new String[2];
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select COMMAND, SEARCH from AM_PORTCONFIG where RESOURCEID=?");
            ps.setInt(1, resourceid);
            rs = ps.executeQuery();
            if (rs.next()) {
                config[0] = rs.getString(1);
                config[1] = rs.getString(2);
            }
        } catch (Exception e) {
            AMLog.debug("Port : cannot read the settings of " + resourceid + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return config;
    }
}
