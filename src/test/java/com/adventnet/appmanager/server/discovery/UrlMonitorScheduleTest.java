/*
 * Serves a fixed 15-byte page from a local HTTP server, adds a URL monitor for it through a bulk
 * import job with a one-second poll interval, and waits until the URL monitor scheduler has stored
 * two polls of it. The scheduler is created, started and handed to UrlMonitor before the job runs,
 * so the monitor the job adds is scheduled on it. ENCODEKEY is swapped for a test value while the
 * job runs. The inner finally removes the monitor's rows, and the outer one restores the key and
 * stops the scheduler and the server.
 */
package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Scheduled collection: a URL monitor added by bulk import is polled on its interval by the URL monitor scheduler, which stores its data rows. */
class UrlMonitorScheduleTest {

    @Test
    void addedUrlMonitorIsPolledOnItsIntervalAndItsDataStored() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so the "/status" URL reaches this handler. The body
        // "<html>up</html>" is 15 bytes, the CONTENTLENGTH the count query below looks for.
        server.createContext("/", ex -> {
            byte[] body = "<html>up</html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/status";
        File log = File.createTempFile("bulkimport", ".log");
        Scheduler scheduler = Scheduler.createScheduler("URLMonitor");
        scheduler.start();
        UrlMonitor.setSchedular(scheduler);
        // Stays -1 if the import fails before the lookup, and the cleanup then runs with that id.
        int id = -1;
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            try {
                BulkDiscoveryJob job = new BulkDiscoveryJob();
                job.dcprop = new Properties();
                job.additionalProps = new HashMap();
                String[][] values = {{"monitortype", "UrlMonitor"}, {"displayname", "status page"}, {"URLAddress", url}, {"Checkforcontent", ""},
                        {"Error_If_Match", ""}, {"Timeout", "5"}, {"username", ""}, {"password", ""}, {"pollinterval", "1"}, {"method", "G"},
                        {"wsbfrequestparams", ""}, {"logfile", log.getPath()}};
                for (String[] v : values) {
                    job.additionalProps.put(v[0], v[1]);
                }
                job.run();
                ResultSet rs = st.executeQuery("select URLID from AM_URL where URL='" + url + "'");
                assertTrue(rs.next(), "no URL monitor stored");
                id = rs.getInt(1);
                assertNotNull(UrlMonitor.getUrlmonitors().get(Integer.valueOf(id)));
                int polls = 0;
                // Up to 50 waits of 200 ms, ten seconds in all, ending as soon as two matching
                // polls are counted.
                for (int i = 0; i < 50 && polls < 2; i++) {
                    Thread.sleep(200);
                    // A poll counts only when its data row has an availability row of 1 with the
                    // same resource id and the same collection time.
                    rs = st.executeQuery("select count(*) from AM_URLData u join AM_ManagedObjectData d on d.RESID=u.URLID and d.COLLECTIONTIME=u.COLLECTIONTIME"
                            + " where u.URLID=" + id + " and u.CONTENTLENGTH=15 and d.AVAILABILITY=1");
                    rs.next();
                    polls = rs.getInt(1);
                }
                assertEquals(2, polls, "two polls within ten seconds of a one-second interval");
            } finally {
                UrlMonitor.stopMonitoring(id);
                // Deletes by name, so a managed object left by a failed import is removed even
                // when id is still -1.
                st.execute("delete from AM_ManagedObject where RESOURCENAME='" + url + "'");
                st.execute("delete from AM_URLData where URLID=" + id + ";delete from AM_ManagedObjectData where RESID=" + id
                        + ";delete from AM_RCAMAPPER where CHILDRESOURCEID=" + id + " or PARENTRESOURCEID=" + id
                        + ";delete from AM_RCARULESMAPPER where RESOURCEID=" + id + ";delete from AM_URL where URLID=" + id
                        + ";delete from AM_ManagedObject where RESOURCEID=" + id);
            }
        } finally {
            Constants.ENCODEKEY = key;
            scheduler.stopThis();
            server.stop(0);
            log.delete();
        }
    }
}
