/*
 * Drives deletion through monitors made by the server's own code paths: a web service from a bulk
 * import that reads a minimal WSDL from a local HTTP server, and Apache, Tomcat and port monitors
 * from host discovery, all on that server's port. After one deleteMonitor call the test checks the
 * database tables, the web service collector map and the scheduled collection tasks. The static
 * encode key and root path are swapped for the test and restored in the outer finally block. The
 * second test seeds a WMI monitor with a collection group and checks that its deletion reaches the
 * group's rows.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.BulkDiscoveryJob;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.wsm.datacollection.WSMProcess;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * One deleteMonitor call with a web service added by bulk import, an Apache, then a Tomcat, and an id that does not
 * exist: each monitor is gone with its own rows and its collector stopped; a monitor left out stays scheduled.
 */
class DeleteMonitorTest {

    @Test
    void monitorsOfSeveralTypesAreDeletedAndUnscheduledInOneCall() throws Exception {
        // Port 0 lets the system pick a free port; the same port is reused for the Apache, Tomcat
        // and port monitors, so their collection names end in it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/svc";
        // Every path answers 200 with the same WSDL declaring one service, including the url?WSDL
        // address the import reads.
        server.createContext("/", ex -> {
            byte[] body = ("<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'><service name='S'/></definitions>").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        String key = Constants.ENCODEKEY, root = NmsUtil.AIM_ROOT;
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            NmsUtil.AIM_ROOT = new File("home/working").getAbsolutePath() + File.separator;
            Method insert = AMServerFramework.class.getDeclaredMethod("insertDefaultDataIntoDB"); // the monitor types
            insert.setAccessible(true);
            insert.invoke(new AMServerFramework());
            // WSMProcess keeps its collectors in the static datacollectorMap that is checked after
            // the delete.
            new WSMProcess().callMain(null);
            BulkDiscoveryJob job = new BulkDiscoveryJob();
            // additionalProps holds one bulk-import row as name and value pairs; the log file is a
            // fresh temporary file.
            job.additionalProps = new HashMap();
            String[][] values = {{"monitortype", "Web Service"}, {"displayname", "svc"}, {"URLAddress", url + "?WSDL"}, {"Timeout", "5"},
                    {"username", ""}, {"password", ""}, {"pollinterval", "300"}, {"logfile", File.createTempFile("bulkimport", ".log").getPath()}};
            for (String[] v : values) {
                job.additionalProps.put(v[0], v[1]);
            }
            job.run();
            // The import stores the WSDL address with its ?WSDL suffix, so the new monitor is
            // found by that text.
            ResultSet rs = st.executeQuery("select RESOURCEID from AM_WSM_Config where WSDLPATH='" + url + "?WSDL'");
            assertTrue(rs.next(), "no web service monitor added");
            // kept is the one monitor left out of the delete; add returns the id that discovery
            // assigns.
            String ws = rs.getString(1), apache = add("APACHE", port), tomcat = add("Tomcat-server", port), kept = add("Port-Test", port);
            try {
                // Making the Apache a parent of kept means the delete must drop that mapping row
                // while leaving kept itself.
                st.execute("insert into AM_PARENTCHILDMAPPER values (987654320," + apache + "," + kept + ")"); // the Apache as a parent
                // The id list mixes three types and includes 987654321, which matches no monitor;
                // the others must still be deleted.
                DataCollectionDBUtil.deleteMonitor(new String[] {ws, "987654321", apache, tomcat}, new Properties(), "All");
                // Over the four ids, a count of 1 whose kept-sum is also 1 means only kept
                // remains.
                rs = st.executeQuery("select count(*), sum(case when RESOURCEID=" + kept + " then 1 else 0 end) from AM_ManagedObject where RESOURCEID in ("
                        + ws + "," + apache + "," + tomcat + "," + kept + ")");
                rs.next();
                assertEquals("1 1", rs.getInt(1) + " " + rs.getInt(2), "the deleted monitors' rows are gone, the one left out stays");
                // Each branch selects a row the deleted monitors owned, so any row at all makes
                // next() true and fails the test; collection names follow IF-<host>_<type>_<port>.
                assertFalse(st.executeQuery("select RESOURCEID from AM_WSM_Config where RESOURCEID=" + ws + " union all select RESOURCEID from AM_TOMCATINFO where RESOURCEID="
                        + tomcat + " union all select RESOURCEID from AM_RESOURCECONFIG where RESOURCEID in (" + apache + "," + tomcat + ") union all select CHILDID from"
                        + " AM_PARENTCHILDMAPPER where PARENTID=" + apache + " union all select 0 from"
                        + " CollectData where RESOURCENAME in ('IF-127.0.0.1_Apache-server_" + port + "','IF-127.0.0.1_Tomcat-server_" + port + "')").next(), "their own rows");
                assertFalse(WSMProcess.datacollectorMap.containsKey(Integer.valueOf(ws)), "the web service collector stopped");
                // Task keys are matched as text, by the type and port fragment of each collection
                // name.
                String scheduled = PerformDataCollection.getScheduledTasks().keySet().toString();
                assertFalse(scheduled.contains("_Apache-server_" + port) || scheduled.contains("_Tomcat-server_" + port), scheduled);
                assertTrue(scheduled.contains("_Port-Test_" + port), scheduled);
            } finally {
                // kept was left out of the delete, so its collection and its rows are removed here
                // by hand, the collection first.
                String name = "IF-127.0.0.1_Port-Test_" + port;
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "PORT");
                st.execute("delete from AM_PARENTCHILDMAPPER where CHILDID=" + kept + ";delete from AM_ManagedObjectData where RESID=" + kept + ";delete from AM_RESOURCECONFIG where RESOURCEID=" + kept
                        + ";delete from AM_ManagedObject where RESOURCEID=" + kept + ";delete from InetService where NAME='" + name
                        + "';delete from ManagedObject where NAME='" + name + "'");
            }
        } finally {
            Constants.ENCODEKEY = key;
            NmsUtil.AIM_ROOT = root;
            server.stop(0);
        }
    }

    @Test
    void wmiMonitorDeletionRemovesItsGroupsMinMaxAvgRows() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            AMManagedObject m = new AMManagedObject();
            m.setRESOURCENAME("wmidelete");
            m.setDISPLAYNAME("wmidelete");
            m.setType("Generic WMI");
            int id = AMManagedObjectDao.getAMManagedObjectDao().create(m).getRESOURCEID();
            // The group id is the monitor id plus 900000000, so id 15 gives 900000015; the
            // min/max/avg row is keyed by the group and not the monitor, so deletion has to reach
            // it through AM_CAM_DC_GROUPS.
            long group = id + 900000000L;
            st.execute("insert into AM_CAM_DC_GROUPS values (" + group + ",'wmigroup'," + id + ");insert into AM_MINMAXAVGDATA (RESID,ATTRIBUTEID,MINVALUE) values (" + group + ",1,5)");
            new ScheduleScriptDataCollection().deleteDataCollection(id, new Properties());
            assertFalse(st.executeQuery("select RESID from AM_MINMAXAVGDATA where RESID=" + group).next(), "the group's min/max/avg rows");
        }
    }

    private static String add(String type, int port) {
        Properties app = new Properties();
        app.setProperty("HOST_IP", "127.0.0.1");
        app.setProperty("SERVER_TYPE", type);
        app.setProperty("PORT", String.valueOf(port));
        Hashtable hostConfig = new Hashtable();
        hostConfig.put("127.0.0.1:" + port, app);
        Hashtable disc = new Hashtable();
        disc.put("HOST_CONFIG", hostConfig);
        Properties dcprop = new Properties();
        dcprop.setProperty("pollinterval", "300");
        assertTrue(new HostDiscoveryHandler().discoverHost(disc, dcprop));
        return dcprop.getProperty("id");
    }
}
