/*
 * Runs a BulkDiscoveryJob over one IIS entry on a listening loopback socket, then checks the
 * monitor row, the log line and the threshold mapping it creates. Beforehand it seeds a resource
 * type, an attribute and a predefined threshold under fixed ids. The same template script removes
 * them again in finally, together with the mapper and monitor rows. The job's inputs mirror a bulk
 * import: dcprop names the host, and additionalProps carries the monitor type, log file,
 * configured list and display name.
 */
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

/** Host discovery: a bulk import of a host's application port adds the application as a monitor of the host, with its type's template thresholds. */
class HostDiscoveryTest {

    @Test
    void bulkImportAddsTheHostsApplicationAsMonitor() throws Exception {
        // A semicolon-separated delete script, run before seeding to clear leftovers and again in
        // cleanup.
        String template = "delete from AM_ManagedResourceType where RESOURCETYPEID=987503;delete from AM_ATTRIBUTES where ATTRIBUTEID=987501;delete from AM_PredefinedThreshold where ATTRIBUTEID=987501";
        File log = File.createTempFile("bulkimport", ".log");
        // A real listening socket, so the application's port is open while discovery probes it.
        try (Connection c = TestDatabase.connect(); ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String port = String.valueOf(server.getLocalPort());
            String name = "IF-127.0.0.1_IIS-server_" + port;
            try {
                // a template threshold as the program's writers store it, without ID; the type unless the default rows hold it
                c.createStatement().execute(template + ";insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE) select 987503,'IIS-server' where not exists (select 1 from AM_ManagedResourceType where RESOURCETYPE='IIS-server');insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE) values (987501,'IIS-server','Status',3);"
                        + "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (987501,987502,'IIS-server')");
                Properties app = new Properties();
                app.setProperty("HOST_IP", "127.0.0.1");
                app.setProperty("SERVER_TYPE", "IIS-server");
                app.setProperty("PORT", port);
                // HOST_CONFIG maps "host:port" to the application's properties, and configuredList
                // carries that map to the job.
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
                // run() is called directly, so the job finishes on this thread before the queries
                // below.
                job.run();

                PreparedStatement ps = c.prepareStatement("select RESOURCEID, TYPE, DISPLAYNAME, DCSTARTED from AM_ManagedObject where RESOURCENAME=?");
                ps.setString(1, name);
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next(), "no monitor row for " + name);
                // The job writes the new resource id back into dcprop under "id".
                assertEquals(job.dcprop.getProperty("id"), rs.getString(1));
                assertEquals("IIS-server", rs.getString(2));
                assertEquals("web on loopback", rs.getString(3));
                // DCSTARTED 2 is what this test takes as scheduled data collection.
                assertEquals(2, rs.getInt(4), "IIS data collection not scheduled");
                assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Resourceid=" + rs.getString(1)));
                // The monitor's mapping for attribute 987501 must carry configuration 987502,
                // copied from the seeded template threshold.
                rs = c.createStatement().executeQuery("select THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE=987501 and ID=" + rs.getString(1));
                assertTrue(rs.next() && rs.getInt(1) == 987502, "template threshold not applied");
            } finally {
                c.createStatement().execute(template + ";delete from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE=987501;delete from AM_ManagedObject where RESOURCENAME='" + name + "'");
            }
        } finally {
            // The temporary log is deleted only after the connection and socket have been closed.
            log.delete();
        }
    }
}
