package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * A range discovery of this machine: the device that answers is added and its DISCOVEREDDEVICESINFO row says so; with
 * snmpd's credential (community "monitor") the host becomes a monitor and MySQL (MariaDB, seen running in the host's
 * process table) is added on its open port, not on a closed one, and the discovery returns.
 */
class RangeDiscoveryTest {

    @Test
    void rangeDiscoveryOfLoopbackRecordsTheDeviceAsAdded() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            c.createStatement().executeUpdate("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=901");
            discover(c, 901, new JSONObject("{discoveryName:loopback,discoveryCateg:discovery,discoveryType:range,fromAddress:'127.0.0.1',"
                    + "toAddress:'127.0.0.1',netMask:'255.0.0.0',credentialsSelected:all,portDetails:{}}"));

            ResultSet rs = c.createStatement().executeQuery("select STATUS, DEVICENAME from DISCOVEREDDEVICESINFO where DISCOVERYID=901 and IPADDRESS='127.0.0.1'");
            assertTrue(rs.next(), "the range's address has no row");
            assertTrue(rs.getString(1).startsWith("Added"), "status " + rs.getString(1));
            assertNotEquals("none", rs.getString(2));
        }
    }

    @Test
    void snmpHostBecomesMonitorAndItsMySqlIsAddedOnTheOpenPort() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database; the host's SNMP settings are stored encoded
        try (Connection c = TestDatabase.connect()) {
            c.createStatement().executeUpdate("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=903"
                    + ";delete from CREDENTIALMANAGER where CREDENTIALID=903;delete from CREDENTIALDETAILS where CREDENTIALID=903");
            c.createStatement().executeUpdate("insert into CREDENTIALMANAGER values (903, 'snmp', 'SNMP v1v2', 'snmpd')");
            c.createStatement().executeUpdate("insert into CREDENTIALDETAILS values (903, '[{\"rowType\":\"text\",\"display\":\"Community\",\"rowName\":\"snmpCommunityString\",\"valueToShow\":\"monitor\"},"
                    + "{\"rowType\":\"text\",\"display\":\"Timeout\",\"rowName\":\"timeout\",\"valueToShow\":\"5\"}]')");
            JSONObject details = new JSONObject("{discoveryName:snmp,discoveryCateg:discovery,discoveryType:range,fromAddress:'127.0.0.1',"
                    + "toAddress:'127.0.0.1',netMask:'255.0.0.0',credentialsSelected:'903',portDetails:{MYSQLDB:'3306," + closed + "'}}");
            StartDiscovery discovery = discover(c, 903, details);
            assertFalse(discovery.isAlive(), "the discovery did not return");
            ResultSet rs = c.createStatement().executeQuery("select d.DEVICENAME, m.TYPE from DISCOVEREDDEVICESINFO d join AM_ManagedObject m"
                    + " on m.RESOURCEID=d.RESOURCEID where d.DISCOVERYID=903 and m.RESOURCENAME=d.DEVICENAME");
            assertTrue(rs.next(), "the host is no monitor");
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(rs.getString(1), "HOST");
            assertEquals("Linux", rs.getString(2));
            rs = c.createStatement().executeQuery("select RESOURCENAME from AM_ManagedObject where RESOURCENAME like 'IF-127.0.0.1_MYSQL-DB-server_%'");
            assertTrue(rs.next(), "no MySQL monitor");
            assertEquals("IF-127.0.0.1_MYSQL-DB-server_3306", rs.getString(1));
            assertFalse(rs.next(), "a monitor on the closed port");
        } finally {
            Constants.ENCODEKEY = key;
            String name = "IF-127.0.0.1_MYSQL-DB-server_3306"; // left for the MySQL collection test to add
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "MYSQL");
            try (Connection c = TestDatabase.connect()) {
                c.createStatement().execute("delete from ADMDISCOVERYINFO where DISCOVERYID=903;delete from AM_RESOURCECONFIG where RESOURCEID in (select RESOURCEID from"
                        + " AM_ManagedObject where RESOURCENAME='" + name + "');delete from AM_ManagedObject where RESOURCENAME='" + name + "';delete from CollectData"
                        + " where RESOURCENAME='" + name + "';delete from InetService where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
            }
        }
    }

    /** Stores the discovery's details as the program does and runs it as StartDiscovery runs it, for two minutes at most. */
    private static StartDiscovery discover(Connection c, long id, JSONObject details) throws Exception {
        c.createStatement().executeUpdate("delete from DISCOVERYINFO where DISCOVERYID=" + id);
        c.createStatement().executeUpdate("insert into DISCOVERYINFO (DISCOVERYID, DISCOVERYNAME, DISCOVERYDETAILS) values (" + id + ", '"
                + details.getString("discoveryName") + "', '" + details + "')");
        StartDiscovery discovery = new StartDiscovery();
        discovery.discoveryID = id;
        discovery.networkDetails = details;
        discovery.start();
        discovery.join(120000);
        return discovery;
    }
}
