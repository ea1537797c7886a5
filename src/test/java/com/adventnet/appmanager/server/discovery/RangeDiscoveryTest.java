package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A range discovery of this machine: the device that answers is added and its DISCOVEREDDEVICESINFO row says so. */
class RangeDiscoveryTest {

    @Test
    void rangeDiscoveryOfLoopbackRecordsTheDeviceAsAdded() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            c.createStatement().executeUpdate("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=901");
            c.createStatement().executeUpdate("delete from DISCOVERYINFO where DISCOVERYID=901");
            JSONObject details = new JSONObject();
            details.put("discoveryName", "loopback");
            details.put("discoveryCateg", "discovery");
            details.put("discoveryType", "range");
            details.put("fromAddress", "127.0.0.1");
            details.put("toAddress", "127.0.0.1");
            details.put("netMask", "255.0.0.0");
            details.put("portDetails", new JSONObject());
            details.put("credentialsSelected", "all");
            c.createStatement().executeUpdate("insert into DISCOVERYINFO (DISCOVERYID, DISCOVERYNAME, DISCOVERYDETAILS) values (901, 'loopback', '" + details + "')");

            StartDiscovery discovery = new StartDiscovery();
            discovery.discoveryID = 901;
            discovery.networkDetails = details;
            discovery.start();
            discovery.join(120000);

            ResultSet rs = c.createStatement().executeQuery("select STATUS, DEVICENAME from DISCOVEREDDEVICESINFO where DISCOVERYID=901 and IPADDRESS='127.0.0.1'");
            assertTrue(rs.next(), "the range's address has no row");
            assertTrue(rs.getString(1).startsWith("Added"), "status " + rs.getString(1));
            assertNotEquals("none", rs.getString(2));
        }
    }
}
