/* Collector of the MySQL monitors: connects over JDBC with the monitor's settings and stores each poll's server
 * performance (AM_MYSQLPERFORMANCE), key and query cache health (AM_MYSQLMEMORY) and database sizes
 * (AM_MYSQLDBTUNING) through their relational store classes, with the availability, health and connection time.
 * Per-server caches, keyed by resource name: the server's configuration values and its key cache block size; a
 * deleted monitor's entries are dropped from both. */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.store.relational.RelationalMySqlDBTuning;
import com.adventnet.nms.store.relational.RelationalMySqlMemoryHealth;
import com.adventnet.nms.store.relational.RelationalMySqlServerPerformance;
import com.adventnet.nms.store.relational.RelationalObject;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Each poll opens a new JDBC connection, reads the global status and variables, and writes one
 * performance row, one memory row and one row per schema. Any exception, including a failed
 * insert, is caught once and stored as the poll's error with a connection time of -1.
 */
public class MySqlDataCollector implements ApplnDataCollectionInf {
    /**
     * The latest "show variables" result for each resource name, replaced on every successful
     * poll.
     */
    public static Hashtable conftable = new Hashtable();
    /**
     * key_cache_block_size as a string per resource name; it is "0" when the variable is missing
     * or not a number.
     */
    public static Hashtable cacheblocksize = new Hashtable();
    /** The status values of each server's last poll, for the rates. */
    private static Hashtable lastStatus = new Hashtable();

    public ApplnData[] getCollectedData(CollectData data) {
        ResourceConfig res = (ResourceConfig) data;
        int resourceid = res.getresourceID();
        String name = data.getResourceName();
        long collectionTime = System.currentTimeMillis();
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        Connection con = null;
        try {
            Driver d = (Driver) Class.forName("org.gjt.mm.mysql.Driver").newInstance();
            Properties p = new Properties();
            p.put("user", res.getUserName() == null ? "" : res.getUserName());
            p.put("password", res.getPassword() == null ? "" : res.getPassword());
            // Constants.socketTimeOut is taken as seconds and turned into milliseconds for both
            // timeouts, so 30 gives 30000.
            p.put("connectTimeout", String.valueOf(Constants.socketTimeOut * 1000));
            p.put("socketTimeout", String.valueOf(Constants.socketTimeOut * 1000));
            String db = res.getDatabaseName() == null ? "" : res.getDatabaseName();
            long start = System.currentTimeMillis();
            // An empty database name leaves the URL ending in "/" before the query string, which
            // reaches the server without selecting a schema; SSL is switched off.
            con = d.connect("jdbc:mysql://" + res.getHostName() + ":" + res.getApplnDiscPort() + "/" + db + "?characterEncoding=UTF-8&useSSL=false", p);
            // Only the connect call is timed, not the queries that follow.
            long connectionTime = System.currentTimeMillis() - start;
            Properties status = rows(con, "show global status");
            Properties variables = rows(con, "show variables");
            conftable.put(name, variables);
            long blockSize = number(variables, "key_cache_block_size");
            cacheblocksize.put(name, String.valueOf(blockSize));

            // The previous status is taken and replaced in one step, so the next poll compares
            // against this one even if a later step of this poll fails.
            Properties last = (Properties) lastStatus.put(name, status);
            // On the first poll the rates run over the server's whole uptime. After that they run
            // over the uptime gained since the last poll. For example, Uptime 1000 then 1300 gives
            // 300 seconds, and Questions going from 5000 to 8000 gives a REQUESTRATE of 10.
            long seconds = last == null ? number(status, "Uptime") : number(status, "Uptime") - number(last, "Uptime");
            Properties perf = base(resourceid, collectionTime);
            perf.setProperty("CONNECTIONTIME", String.valueOf(connectionTime));
            perf.setProperty("TOTALREQUESTS", String.valueOf(number(status, "Questions")));
            perf.setProperty("REQUESTRATE", String.valueOf(rate(status, last, "Questions", seconds)));
            perf.setProperty("TOTALBYTESRECEIVED", String.valueOf(number(status, "Bytes_received")));
            perf.setProperty("BYTESRECEIVEDRATE", String.valueOf(rate(status, last, "Bytes_received", seconds)));
            perf.setProperty("TOTALBYTESSEND", String.valueOf(number(status, "Bytes_sent")));
            perf.setProperty("BYTESSENDRATE", String.valueOf(rate(status, last, "Bytes_sent", seconds)));
            // The same statement is reused for the replication query and the schema size query.
            Statement st = con.createStatement();
            ResultSet rs;
            // A failure here, for example a missing privilege, is only logged. A server that
            // returns no row gets no replication properties at all.
            try {
                rs = st.executeQuery("show slave status");
                if (rs.next()) {
                    // JDBC getLong returns 0 for SQL NULL, so a NULL lag is stored as 0.
                    perf.setProperty("SECONDS_BEHIND_MASTER", String.valueOf(rs.getLong("Seconds_Behind_Master")));
                    // Replication counts as Up only when both the IO and the SQL threads report
                    // Yes.
                    boolean up = "Yes".equalsIgnoreCase(rs.getString("Slave_IO_Running")) && "Yes".equalsIgnoreCase(rs.getString("Slave_SQL_Running"));
                    perf.setProperty("REPLICATION_STATUS", up ? "Up" : "Down");
                }
                rs.close();
            } catch (Exception e) {
                AMLog.debug("MySQL : no replication status of " + name + " : " + e.getMessage());
            }
            MySqlServerPerformance performance = new MySqlServerPerformance();
            performance.setProperties(perf);
            // The insert runs at once. If it throws, the outer catch marks the poll as failed and
            // skips the memory and schema rows.
            add(new RelationalMySqlServerPerformance(), performance);

            Properties mem = base(resourceid, collectionTime);
            long keyReads = number(status, "Key_reads");
            long keyRequests = number(status, "Key_read_requests");
            long blocksUsed = number(status, "Key_blocks_used");
            long hits = number(status, "Qcache_hits");
            long inserts = number(status, "Qcache_inserts");
            long notCached = number(status, "Qcache_not_cached");
            long keyBuffer = number(variables, "key_buffer_size");
            mem.setProperty("KEYREADS", String.valueOf(keyReads));
            mem.setProperty("KEYREADREQUESTS", String.valueOf(keyRequests));
            // This hit rate is cumulative since the server started and uses integer arithmetic.
            // For example, 50 reads out of 1000 requests gives 100 - 5 = 95. With no requests the
            // rate is 100.
            mem.setProperty("KEYHITRATE", String.valueOf(keyRequests == 0 ? 100 : 100 - keyReads * 100 / keyRequests));
            mem.setProperty("KEYBLOCKSUSED", String.valueOf(blocksUsed));
            // This is the percentage of the key buffer filled by used blocks. For example, 1000
            // blocks of 1024 bytes in an 8388608-byte buffer gives 102400000 / 8388608 = 12. A
            // zero buffer size gives 0 instead of dividing by zero.
            mem.setProperty("KEYBUFFERUSED", String.valueOf(keyBuffer == 0 ? 0 : blocksUsed * blockSize * 100 / keyBuffer));
            mem.setProperty("QCACHEHITS", String.valueOf(hits));
            mem.setProperty("QCACHEINSERTS", String.valueOf(inserts));
            mem.setProperty("QCACHENOTCACHED", String.valueOf(notCached));
            // For example, 300 hits, 100 inserts and 100 not cached gives 300 * 100 / 500 = 60.
            // When all three counters are 0 or missing, the rate is 0.
            mem.setProperty("QUERYCACHEHITRATE", String.valueOf(hits + inserts + notCached == 0 ? 0 : hits * 100 / (hits + inserts + notCached)));
            MySqlMemoryHealth memory = new MySqlMemoryHealth();
            memory.setProperties(mem);
            add(new RelationalMySqlMemoryHealth(), memory);

            // The query returns one row per schema. A NULL sum is read by getLong as 0.
            rs = st.executeQuery("select TABLE_SCHEMA, count(*), sum(DATA_LENGTH), sum(INDEX_LENGTH) from information_schema.TABLES group by TABLE_SCHEMA");
            while (rs.next()) {
                Properties t = base(resourceid, collectionTime);
                t.setProperty("DBNAME", rs.getString(1));
                t.setProperty("NOOFTABLES", String.valueOf(rs.getLong(2)));
                t.setProperty("DBSIZE", String.valueOf(rs.getLong(3)));
                t.setProperty("INDEXSIZE", String.valueOf(rs.getLong(4)));
                MySqlDBTuning tuning = new MySqlDBTuning();
                tuning.setProperties(t);
                add(new RelationalMySqlDBTuning(), tuning);
            }
            rs.close();
            st.close();
            // Availability is recorded only after every insert has succeeded.
            handler.insertAvailandHealth(resourceid, data.getResourceType(), null, connectionTime, collectionTime);
        } catch (Exception e) {
            AMLog.debug("MySQL : data collection of " + name + " failed : " + e.getMessage());
            // String.valueOf turns an exception without a message into the text "null".
            handler.insertAvailandHealth(resourceid, data.getResourceType(), String.valueOf(e.getMessage()), -1, collectionTime);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /** The rows of a "show" statement as name to value. */
    private static Properties rows(Connection con, String sql) throws Exception {
        // Properties cannot hold null values, so a NULL value is stored as "". If a name appears
        // twice, the later row wins.
        Properties p = new Properties();
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery(sql);
        while (rs.next()) {
            p.setProperty(rs.getString(1), rs.getString(2) == null ? "" : rs.getString(2));
        }
        rs.close();
        st.close();
        return p;
    }

    private static long number(Properties p, String key) {
        try {
            // A missing key (getProperty returns null) or a value that does not parse as a long,
            // such as "ON" or a decimal, yields 0.
            return Long.parseLong(p.getProperty(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Per second since the last poll; since the server's start on the first. */
    private static long rate(Properties now, Properties last, String key, long seconds) {
        // On the first poll last is null, so the whole counter counts as the delta.
        long delta = number(now, key) - (last == null ? 0 : number(last, key));
        // Integer division truncates the result. A non-positive interval, such as one caused by
        // Uptime dropping after a restart, gives 0.
        return seconds <= 0 ? 0 : delta / seconds;
    }

    /**
     * Every row of one poll carries the same resourceID and collectionTime.
     */
    private static Properties base(int resourceid, long collectionTime) {
        Properties p = new Properties();
        p.setProperty("resourceID", String.valueOf(resourceid));
        p.setProperty("collectionTime", String.valueOf(collectionTime));
        return p;
    }

    /** Inserts the object through its relational store class. */
    private static void add(RelationalObject store, DBInterface obj) throws Exception {
        // The store is initialised with the shared relational API on every call. Each prepared
        // statement is returned in the finally block even when its update throws, and the
        // exception then propagates to the caller.
        store.init(NmsUtil.relapi);
        Vector v = store.getStatementsForAdd(obj);
        for (int i = 0; i < v.size(); i++) {
            PreparedStatementWrapper w = (PreparedStatementWrapper) v.get(i);
            try {
                w.getPreparedStatement().executeUpdate();
            } finally {
                NmsUtil.relapi.returnPreparedStatement(w);
            }
        }
    }
}
