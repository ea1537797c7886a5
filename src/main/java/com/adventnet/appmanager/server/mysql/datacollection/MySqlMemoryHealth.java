/* One poll of a MySQL server's key buffer and query cache figures, as stored by RelationalMySqlMemoryHealth. */
package com.adventnet.appmanager.server.mysql.datacollection;

import java.util.Properties;

import com.adventnet.nms.store.DBInterface;

/**
 * The collector stores every value as a decimal string; each getter parses its key on every call,
 * so an absent key reads as 0 and is never an error.
 */
public class MySqlMemoryHealth implements DBInterface {
    private Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }

    /**
     * Keeps the caller's Properties object itself; later changes to that map show up through the
     * getters.
     */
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
        // The resource id is kept as a long string and narrowed to int here.
        return (int) number("resourceID");
    }

    public long getcollectionTime() {
        return number("collectionTime");
    }

    public long getKeyReads() {
        return number("KEYREADS");
    }

    public long getKeyReadRequests() {
        return number("KEYREADREQUESTS");
    }

    public long getKeyHitrate() {
        // Whole percent worked out by the collector: 100 when the server had no key read requests.
        return number("KEYHITRATE");
    }

    public long getKeyBlocksUsed() {
        return number("KEYBLOCKSUSED");
    }

    public long getKeyBufferUsed() {
        // Whole percent of key_buffer_size in use: 0 when the buffer size was 0 or missing.
        return number("KEYBUFFERUSED");
    }

    public long getQcacheHits() {
        return number("QCACHEHITS");
    }

    public long getQcacheInserts() {
        return number("QCACHEINSERTS");
    }

    public long getQcacheNotCached() {
        return number("QCACHENOTCACHED");
    }

    public long getQueryCacheHitrate() {
        // Whole percent of hits over hits, inserts and uncached queries, 0 when all three are 0.
        return number("QUERYCACHEHITRATE");
    }
}
