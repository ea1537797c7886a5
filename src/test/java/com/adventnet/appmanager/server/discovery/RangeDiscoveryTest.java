package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.security.authorization.Coding;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.net.InetAddress;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * A range discovery of this machine: the device that answers is added and its DISCOVEREDDEVICESINFO row says so; with
 * snmpd's credential (community "monitor") the host becomes a monitor and MySQL (MariaDB, seen running in the host's
 * process table) is added on its open port, not on a closed one, and the discovery returns; with an SSH credential (an
 * in-process SSH server whose shell is this machine's sh) the host becomes a monitor whose polls over SSH store its CPU,
 * memory and disks.
 */
class RangeDiscoveryTest {

    @Test
    void rangeDiscoveryOfLoopbackRecordsTheDeviceAsAdded() throws Exception {
        try (Connection c = TestDatabase.connect()) {
            // Clears rows of earlier runs of discovery 901 so the query below sees only this run.
            c.createStatement().executeUpdate("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=901");
            // Every credential is selected and portDetails is empty, so no application ports are
            // asked for.
            discover(c, 901, new JSONObject("{discoveryName:loopback,discoveryCateg:discovery,discoveryType:range,fromAddress:'127.0.0.1',"
                    + "toAddress:'127.0.0.1',netMask:'255.0.0.0',credentialsSelected:all,portDetails:{}}"));

            ResultSet rs = c.createStatement().executeQuery("select STATUS, DEVICENAME from DISCOVEREDDEVICESINFO where DISCOVERYID=901 and IPADDRESS='127.0.0.1'");
            assertTrue(rs.next(), "the range's address has no row");
            assertTrue(rs.getString(1).startsWith("Added"), "status " + rs.getString(1));
            assertNotEquals("none", rs.getString(2));
        }
    }

    @Test
    void rangeAcrossTheFirstOctetListsItsAddresses() {
        assertEquals(Arrays.asList("9.255.255.254", "10.0.0.1"), new CIDRCalculator("9.255.255.254", "10.0.0.1", "255.255.255.0").getDevicesList());
    }

    @Test
    void rediscoveryScheduledInTheAfternoonKeepsItsHour() throws Exception {
        Calendar at = Calendar.getInstance();
        // Only the hour is set; the rest comes from now. The expected "15" rather than "3" means
        // the hour stays in 24-hour form.
        at.set(Calendar.HOUR_OF_DAY, 15);
        JSONObject details = new JSONObject().put("scheduleType", "daily").put("scheduledTime", at.getTimeInMillis());
        assertEquals("15", new DiscoveryUtil().getScheduleTimeDetailsFromScheduledTime(details).getString("hours"));
    }

    @Test
    void snmpHostBecomesMonitorAndItsMySqlIsAddedOnTheOpenPort() throws Exception {
        int closed;
        // Takes a free port and closes it, so nothing listens there during discovery.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database; the host's SNMP settings are stored encoded
        try (Connection c = TestDatabase.connect()) {
            c.createStatement().executeUpdate("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=903"
                    + ";delete from CREDENTIALMANAGER where CREDENTIALID=903;delete from CREDENTIALDETAILS where CREDENTIALID=903");
            // SNMP credential 903 with community "monitor" and timeout 5, in the JSON row form the
            // details table holds.
            c.createStatement().executeUpdate("insert into CREDENTIALMANAGER values (903, 'snmp', 'SNMP v1v2', 'snmpd')");
            c.createStatement().executeUpdate("insert into CREDENTIALDETAILS values (903, '[{\"rowType\":\"text\",\"display\":\"Community\",\"rowName\":\"snmpCommunityString\",\"valueToShow\":\"monitor\"},"
                    + "{\"rowType\":\"text\",\"display\":\"Timeout\",\"rowName\":\"timeout\",\"valueToShow\":\"5\"}]')");
            JSONObject details = new JSONObject("{discoveryName:snmp,discoveryCateg:discovery,discoveryType:range,fromAddress:'127.0.0.1',"
                    + "toAddress:'127.0.0.1',netMask:'255.0.0.0',credentialsSelected:'903',portDetails:{MYSQLDB:'3306," + closed + "'}}");
            StartDiscovery discovery = discover(c, 903, details);
            // Still alive means join timed out after two minutes.
            assertFalse(discovery.isAlive(), "the discovery did not return");
            ResultSet rs = c.createStatement().executeQuery("select d.DEVICENAME, m.TYPE from DISCOVEREDDEVICESINFO d join AM_ManagedObject m"
                    + " on m.RESOURCEID=d.RESOURCEID where d.DISCOVERYID=903 and m.RESOURCENAME=d.DEVICENAME");
            assertTrue(rs.next(), "the host is no monitor");
            // Stops the host's collection before the type assertion, so a failing assertion leaves
            // no host polling running.
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(rs.getString(1), "HOST");
            assertEquals("Linux", rs.getString(2));
            rs = c.createStatement().executeQuery("select RESOURCENAME from AM_ManagedObject where RESOURCENAME like 'IF-127.0.0.1_MYSQL-DB-server_%'");
            assertTrue(rs.next(), "no MySQL monitor");
            assertEquals("IF-127.0.0.1_MYSQL-DB-server_3306", rs.getString(1));
            // A second row would be a monitor on the closed port.
            assertFalse(rs.next(), "a monitor on the closed port");
        } finally {
            Constants.ENCODEKEY = key;
            String name = "IF-127.0.0.1_MYSQL-DB-server_3306"; // left for the MySQL collection test to add
            // Stops the MySQL monitor's collection before its rows are deleted by name below.
            ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "MYSQL");
            try (Connection c = TestDatabase.connect()) {
                c.createStatement().execute("delete from ADMDISCOVERYINFO where DISCOVERYID=903;delete from AM_RESOURCECONFIG where RESOURCEID in (select RESOURCEID from"
                        + " AM_ManagedObject where RESOURCENAME='" + name + "');delete from AM_ManagedObject where RESOURCENAME='" + name + "';delete from CollectData"
                        + " where RESOURCENAME='" + name + "';delete from InetService where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
            }
        }
    }

    @Test
    void snmpV3CredentialWithoutAnswerGoesOnToTheNextOrEndsAsNonSnmp() throws Exception {
        // Opens and closes a connection only so the test database is ready before the ping runs.
        TestDatabase.connect().close();
        int closed;
        // A freshly closed UDP port, so the v3 credential's requests go unanswered within its
        // one-second timeout.
        try (DatagramSocket s = new DatagramSocket(0)) {
            closed = s.getLocalPort();
        }
        Properties v3 = new Properties();
        v3.setProperty("CREDENTIALTYPE", "SNMP V3");
        v3.setProperty("snmpUserName", "nobody");
        v3.setProperty("timeout", "1");
        v3.setProperty("PORT", String.valueOf(closed));
        Properties v2 = new Properties();
        v2.setProperty("CREDENTIALTYPE", "SNMP v2c");
        v2.setProperty("snmpCommunityString", "monitor");
        v2.setProperty("timeout", "5");
        Vector<String> snmp = new Vector<>(), nonSnmp = new Vector<>();
        // Overrides the two callbacks to record the address, so outcomes are read from the two
        // vectors and nothing else.
        Discovery disc = new Discovery(0, new ADDMVMDiscovery()) {
            public void processSnmp(String ipAddress, SnmpPDU pdu, Properties credProps) {
                snmp.add(ipAddress);
            }

            public void addNonSnmpTempList(String deviceName) {
                nonSnmp.add(deviceName);
            }
        };
        SnmpAsyncPing ping = new SnmpAsyncPing(disc);
        // The v3 credential comes first and gets no answer; the v2c one, which has no PORT entry,
        // is then expected to reach the machine's snmpd.
        ping.getSystemDetails("127.0.0.1", new ArrayList<>(Arrays.asList(v3, v2)), 0);
        // Waits at most 100 × 100 ms, 10 s, for either callback.
        for (int i = 0; i < 100 && snmp.isEmpty() && nonSnmp.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("127.0.0.1"), snmp, "the v2c credential after the v3 one was not asked");
        // With v3 alone no credential is left after the timeout, so the host should be reported as
        // non-SNMP.
        ping.getSystemDetails("127.0.0.1", new ArrayList<>(Arrays.asList(v3)), 0);
        for (int i = 0; i < 100 && nonSnmp.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("127.0.0.1"), nonSnmp, "the host was not handed on as non-SNMP");
    }

    @Test
    void sshHostBecomesMonitorCollectedOverSsh() throws Exception {
        // Keeps the SSH server from registering the Bouncy Castle security provider.
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only user am with password secret gets in, matching credential 905.
        sshd.setPasswordAuthenticator((user, password, session) -> "am".equals(user) && "secret".equals(password));
        // Each shell is an interactive sh with prompt "$ " and stderr merged into stdout; the "$"
        // matches the prompt stored in the credential.
        sshd.setShellFactory(new ProcessShellFactory("PS1='$ ' exec sh -i 2>&1", "sh"));
        sshd.start();
        String name = InetAddress.getByName("127.0.0.1").getHostName(); // the host's name as the discovery finds it
        String key = Constants.ENCODEKEY;
        Constants.ENCODEKEY = "test-key";
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            try {
                // Removes what an earlier run left under the host's name before discovering it
                // again.
                forget(st, name);
                st.executeUpdate("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=905;delete from CREDENTIALMANAGER where CREDENTIALID=905"
                        + ";delete from CREDENTIALDETAILS where CREDENTIALID=905");
                st.executeUpdate("insert into CREDENTIALMANAGER values (905, 'ssh', 'SSH', 'sshd')");
                // The password is stored in the encoded form Coding.convertToNewBase gives, as
                // credential rows hold it.
                st.executeUpdate("insert into CREDENTIALDETAILS values (905, '[{\"rowType\":\"text\",\"rowName\":\"username\",\"valueToShow\":\"am\"},"
                        + "{\"rowType\":\"password\",\"rowName\":\"password\",\"valueToShow\":\"" + Coding.convertToNewBase("secret") + "\"},"
                        + "{\"rowType\":\"text\",\"rowName\":\"prompt\",\"valueToShow\":\"$\"}]')");
                // SSH is probed on the in-process server's free port.
                discover(c, 905, new JSONObject("{discoveryName:ssh,discoveryCateg:discovery,discoveryType:range,fromAddress:'127.0.0.1',toAddress:'127.0.0.1',"
                        + "netMask:'255.0.0.0',credentialsSelected:'905',portDetails:{SSH:'" + sshd.getPort() + "'}}"));
                // Reads the host's MODE, its count of CPU and memory rows with CPUUTIL>=0 and
                // PHYMEMUTIL>0, and its count of disk rows with DISKTOTALSIZE>0 from child
                // monitors named "<host>:DiskUtilization-…".
                String sql = "select h.MODE, (select count(*) from HostCpuMemDataCollected x where x.RESOURCEID=m.RESOURCEID and CPUUTIL>=0 and PHYMEMUTIL>0),"
                        + " (select count(*) from HostDiskUtilDataCollected y join AM_ManagedObject z on z.RESOURCEID=y.RESOURCEID where z.RESOURCENAME like"
                        + " m.RESOURCENAME||':DiskUtilization-%' and y.DISKTOTALSIZE>0) from DISCOVEREDDEVICESINFO d join AM_ManagedObject m on m.RESOURCEID=d.RESOURCEID"
                        + " and m.RESOURCENAME=d.DEVICENAME and m.TYPE='Linux' left join AM_HOSTINFO h on h.RESOURCEID=m.RESOURCEID where d.DISCOVERYID=905";
                ResultSet rs = st.executeQuery(sql);
                assertTrue(rs.next(), "the host is no monitor");
                // Polls every 500 ms, at most 60 times (30 s), until both counts are nonzero.
                for (int n = 0; n < 60 && (rs.getInt(2) == 0 || rs.getInt(3) == 0); n++) {
                    Thread.sleep(500);
                    rs = st.executeQuery(sql);
                    rs.next();
                }
                // MODE SSH shows the host is collected over SSH.
                assertEquals("SSH", rs.getString(1));
                assertTrue(rs.getInt(2) > 0 && rs.getInt(3) > 0, "no CPU, memory and disks polled over SSH");
            } finally {
                forget(st, name);
                st.executeUpdate("delete from CREDENTIALMANAGER where CREDENTIALID=905;delete from CREDENTIALDETAILS where CREDENTIALID=905");
            }
        } finally {
            Constants.ENCODEKEY = key;
            // Stops the server only after the host's collection and rows are gone.
            sshd.stop(true);
        }
    }

    /** Stops the host's collection and removes it, its monitors and their data. */
    private static void forget(Statement st, String name) throws Exception {
        // Stops collection first, then deletes. Where the delete uses LIKE name%, it also reaches
        // the child monitors named with the host's name as prefix, such as its disk ones.
        ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "HOST");
        st.execute("delete from HostDiskUtilDataCollected where RESOURCEID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME like '" + name + "%')"
                + ";delete from HostCpuMemDataCollected where RESOURCEID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME='" + name + "')"
                + ";delete from AM_HOSTINFO where RESOURCEID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME='" + name + "')"
                + ";delete from AM_ManagedObject where RESOURCENAME like '" + name + "%';delete from CollectData where RESOURCENAME='" + name
                + "';delete from Node where NAME='" + name + "';delete from TopoObject where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
    }

    /** Stores the discovery's details as the program does and runs it as StartDiscovery runs it, for two minutes at most. */
    private static StartDiscovery discover(Connection c, long id, JSONObject details) throws Exception {
        // Replaces any stored row for the id; the name and details JSON are placed inside single
        // quotes in the SQL.
        c.createStatement().executeUpdate("delete from DISCOVERYINFO where DISCOVERYID=" + id);
        c.createStatement().executeUpdate("insert into DISCOVERYINFO (DISCOVERYID, DISCOVERYNAME, DISCOVERYDETAILS) values (" + id + ", '"
                + details.getString("discoveryName") + "', '" + details + "')");
        StartDiscovery discovery = new StartDiscovery();
        discovery.discoveryID = id;
        discovery.networkDetails = details;
        discovery.start();
        // Waits up to 120000 ms; the caller can check isAlive() to tell a finished run from a
        // timed-out one.
        discovery.join(120000);
        return discovery;
    }
}
