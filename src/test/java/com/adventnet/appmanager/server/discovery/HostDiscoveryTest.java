package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Host discovery: a bulk import of a host's application port adds the application as a monitor of the host. */
class HostDiscoveryTest {

    @Test
    void bulkImportAddsTheHostsApplicationAsMonitor() throws Exception {
        File log = File.createTempFile("bulkimport", ".log");
        try (Connection c = TestDatabase.connect(); ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String port = String.valueOf(server.getLocalPort());
            String name = "IF-127.0.0.1_IIS-server_" + port;
            try {
                Properties app = new Properties();
                app.setProperty("HOST_IP", "127.0.0.1");
                app.setProperty("SERVER_TYPE", "IIS-server");
                app.setProperty("PORT", port);
                Hashtable hostConfig = new Hashtable();
                hostConfig.put("127.0.0.1:" + port, app);
                Hashtable configured = new Hashtable();
                configured.put("HOST_CONFIG", hostConfig);
                BulkDiscoveryJob job = new BulkDiscoveryJob();
                job.dcprop = new Properties();
                job.dcprop.setProperty("HOST", "127.0.0.1");
                job.dcprop.setProperty("givenhost", "127.0.0.1");
                job.additionalProps = new HashMap();
                job.additionalProps.put("monitortype", "IIS-server");
                job.additionalProps.put("logfile", log.getPath());
                job.additionalProps.put("configuredList", configured);
                job.additionalProps.put("displayname", "web on loopback");
                job.run();

                PreparedStatement ps = c.prepareStatement("select RESOURCEID, TYPE, DISPLAYNAME from AM_ManagedObject where RESOURCENAME=?");
                ps.setString(1, name);
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next(), "no monitor row for " + name);
                assertEquals(job.dcprop.getProperty("id"), rs.getString(1));
                assertEquals("IIS-server", rs.getString(2));
                assertEquals("web on loopback", rs.getString(3));
                assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Resourceid=" + rs.getString(1)));
            } finally {
                c.createStatement().executeUpdate("delete from AM_ManagedObject where RESOURCENAME='" + name + "'");
            }
        } finally {
            log.delete();
        }
    }
}
