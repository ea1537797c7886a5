/* One poll of a MySQL server's connection, request, traffic and replication figures, as stored by RelationalMySqlServerPerformance. */
package com.adventnet.appmanager.server.mysql.datacollection;

import java.util.Properties;

import com.adventnet.nms.store.DBInterface;

/**
 * The collector writes every figure as a decimal string; the getters parse on each call, and every
 * getter but getReplicationStatus reads an absent or non-numeric value as 0.
 */
public class MySqlServerPerformance implements DBInterface {
    private Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties p) {
        properties = p;
    }

    /** A missing or non-numeric value reads as 0. */
    private long number(String key) {
        try {
            return Long.parseLong(properties.getProperty(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getresourceID() {
        return (int) number("resourceID");
    }

    public long getcollectionTime() {
        return number("collectionTime");
    }

    public long getConnectionTime() {
        // Milliseconds spent in the JDBC connect call alone.
        return number("CONNECTIONTIME");
    }

    public long getRequestRate() {
        // Questions per second since the previous poll, or since the server started on the first
        // poll; 0 after a restart.
        return number("REQUESTRATE");
    }

    public long getTotalRequests() {
        return number("TOTALREQUESTS");
    }

    public long getBytesReceivedRate() {
        // Bytes per second, worked out the same way as the request rate.
        return number("BYTESRECEIVEDRATE");
    }

    public long getTotalBytesReceived() {
        return number("TOTALBYTESRECEIVED");
    }

    public long getBytesSendRate() {
        return number("BYTESSENDRATE");
    }

    public long getTotalBytesSend() {
        return number("TOTALBYTESSEND");
    }

    public long getTimeBehindMaster() {
        // Reads the SECONDS_BEHIND_MASTER key; this is 0 both for a server with no replication row
        // and for an SQL NULL lag.
        return number("SECONDS_BEHIND_MASTER");
    }

    public String getReplicationStatus() {
        // "Up" when both replication threads report Yes, otherwise "Down"; null when the server
        // returned no replication row or the query failed.
        return properties.getProperty("REPLICATION_STATUS");
    }
}
