/*
 * Tests application dependency mapping. The first test feeds netstat and ps text to
 * ADMUtil.getListeningPorts and checks the known-port, unknown-port and parent-child groups in the
 * JSON it returns. The second stores one connection through
 * AddToSynchronizedTable.addToADMDiscoveryInfo and reads back the destination host id written to
 * ADMDISCOVERYINFO, deleting that row afterwards.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.discovery.AddToSynchronizedTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ADMUtilTest {
    @Test
    void listeningPortsOfKnownProcessesAreTypedAndTheRestUnknown() throws Exception {
        // The netstat input is a Vector's toString form, one bracketed comma-separated string. It
        // has two LISTEN lines and one ESTABLISHED line whose local port 22 also appears among the
        // listeners.
        String netstat = new Vector(Arrays.asList("tcp 0 0 0.0.0.0:3306 0.0.0.0:* LISTEN 812/mysqld",
                "tcp 0 0 0.0.0.0:22 0.0.0.0:* LISTEN 501/sshd", "tcp 0 0 10.0.0.5:22 10.0.0.9:51000 ESTABLISHED 900/sshd")).toString();
        // The first ps row is a header; both processes have parent PID 1, which the last assertion
        // counts as two children.
        Vector ps = new Vector(Arrays.asList("PID PPID COMMAND", "812 1 /usr/sbin/mysqld --port=3306", "501 1 /usr/sbin/sshd -D"));

        JSONObject result = new ADMUtil().getListeningPorts(netstat, ADMUtil.PATTERN_UNIX, ps);

        // Known ports are keyed by process id, here mysqld's 812.
        JSONObject mysql = result.getJSONObject("knownPorts").getJSONObject("812");
        assertEquals("MYSQLDB", mysql.getString("type"));
        assertEquals("3306", mysql.getJSONArray("port").getString(0));
        // Port 22 is listed once, although sshd shows it on both a LISTEN and an ESTABLISHED line.
        assertEquals("[\"22\"]", result.getJSONArray("unknownPorts").toString());
        assertEquals(2, result.getJSONObject("parentChildProcessesMap").getJSONArray("1").length());
    }

    @Test
    void connectionsWithinTheHostGetItsIdAsDestinationHost() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            JSONArray connections = new JSONArray().put(new JSONObject().put("sourceIp", "10.0.0.5").put("sourcePort", "51000")
                    .put("destinationIp", "127.0.0.1").put("destinationPort", "3306").put("processString", "900/java"));
            try {
                AddToSynchronizedTable.getInstance().addToADMDiscoveryInfo(77, -5, connections, "10.0.0.5");
                ResultSet rs = st.executeQuery("select DESTINATIONHOSTID from ADMDISCOVERYINFO where DISCOVERYID=-5");
                assertTrue(rs.next());
                assertEquals(77, rs.getLong(1));
            } finally {
                st.execute("delete from ADMDISCOVERYINFO where DISCOVERYID=-5");
            }
        }
    }
}
