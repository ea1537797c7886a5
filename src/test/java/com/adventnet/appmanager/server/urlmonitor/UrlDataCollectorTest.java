/*
 * Covers the URL collector through three cases. A poll that gets no HTTP answer is checked on a
 * refused port and on a silent listener, and must come back with availability 0 and response code
 * 0. Custom headers and payload type are stored through UrlConfigurationDao and loaded back by id.
 * A TEXT dynamic value whose left boundary opens the page is captured into UrlDataCollector's
 * shared dynamicvalues map. Negative URL ids are used, and the page and row each test writes are
 * removed afterwards.
 */
package com.adventnet.appmanager.server.urlmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.util.Constants;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** A poll that gets no HTTP answer (connection refused, or no reply within the timeout) counts as down. */
class UrlDataCollectorTest {

    @Test
    void refusedAndTimedOutPollsAreDown() throws Exception {
        // Connects once and closes, so the test database is set up before the collector runs.
        TestDatabase.connect().close();
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            // Closing the socket leaves a port that refuses connections.
            closed = s.getLocalPort();
        }
        // connections wait in the backlog and are never answered
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            for (int port : new int[] {closed, silent.getLocalPort()}) {
                UrlConfiguration conf = new UrlConfiguration(-7, "http://127.0.0.1:" + port + "/", "", "", "", "G", "", 300000);
                // Bounds the wait on the silent port, which accepts connections but never replies.
                conf.setTimeout(1000);
                UrlData data = UrlDataCollector.getUrlData(conf);
                assertEquals(0, data.getAvailable(), "port " + port);
                // No reply was received, so there is no HTTP status code to record.
                assertEquals(0, data.getResponseCode(), "port " + port);
            }
        } finally {
            new File("Debug-Info/URL/-7_0.html").delete(); // the response page the poll writes
        }
    }

    @Test
    void storedHeadersAndPayloadTypeAreLoadedBack() throws Exception {
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database
        try (Connection c = TestDatabase.connect()) {
            UrlConfiguration conf = new UrlConfiguration(-8, "http://127.0.0.1/", "", "", "", "P", "", 300000);
            conf.setCustomHeaders("X-Test=1");
            conf.setPayloadType("J");
            // Stores the configuration, then reads it back into a fresh object that has only the
            // URL id set.
            UrlConfigurationDao.getUrlConfigurationDao().create(conf);
            try {
                UrlConfiguration read = new UrlConfiguration();
                read.setURLID(-8);
                UrlConfigurationDao.getUrlConfigurationDao().load(read);
                assertEquals("X-Test=1 J", read.getCustomHeaders() + " " + read.getPayloadType());
            } finally {
                // Removes the stored row even when the assertion failed.
                c.createStatement().execute("delete from AM_URL where URLID=-8");
            }
        } finally {
            Constants.ENCODEKEY = key;
        }
    }

    @Test
    void textValueAtTheStartOfThePageIsCaptured() {
        Properties keys = new Properties();
        // Fields are separated by ":-:": the type TEXT, the left boundary "token=", then the right
        // boundary ";".
        keys.setProperty("token", "TEXT:-:token=:-:;");
        // The page begins with the left boundary, so a match at offset 0 must still be captured.
        UrlDataCollector.updateDynamicValues(-9, keys, "token=abc;", "http://127.0.0.1/");
        // The captured properties are stored in the static map under the id as a string. Removing
        // them here also leaves the map empty for other tests.
        Properties captured = (Properties) UrlDataCollector.dynamicvalues.remove("-9");
        // "abc", found between "token=" and ";", is appended as a fourth field. The null check
        // turns a missing capture into an assertion failure instead of a NullPointerException.
        assertEquals("TEXT:-:token=:-:;:-:abc", captured == null ? null : captured.getProperty("token"));
    }
}
