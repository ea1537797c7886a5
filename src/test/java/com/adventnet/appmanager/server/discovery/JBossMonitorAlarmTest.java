package com.adventnet.appmanager.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** A JBoss monitor added by host discovery on a closed port: its polls raise critical alarms on its own type's availability and health. */
class JBossMonitorAlarmTest {

    @Test
    void closedPortIsCriticalOnItsTypesAvailabilityAndHealth() throws Exception {
        ServerSocket closing = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        int port = closing.getLocalPort();
        closing.close();
        String root = NmsUtil.AIM_ROOT, id = null, name = "IF-127.0.0.1_JBOSS-server_" + port;
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            NmsUtil.AIM_ROOT = new File("home/working").getAbsolutePath() + File.separator;
            Method insert = AMServerFramework.class.getDeclaredMethod("insertDefaultDataIntoDB"); // the monitor types
            insert.setAccessible(true);
            insert.invoke(new AMServerFramework());
            AMAttributesCache.initialize(); // read after the types load, as at the start
            Properties app = new Properties();
            app.setProperty("HOST_IP", "127.0.0.1");
            app.setProperty("SERVER_TYPE", "JBOSS-server");
            app.setProperty("PORT", String.valueOf(port));
            Hashtable hostConfig = new Hashtable();
            hostConfig.put("127.0.0.1:" + port, app);
            Hashtable disc = new Hashtable();
            disc.put("HOST_CONFIG", hostConfig);
            Properties dcprop = new Properties();
            dcprop.setProperty("pollinterval", "1");
            assertTrue(new HostDiscoveryHandler().discoverHost(disc, dcprop));
            id = dcprop.getProperty("id");
            String critical = "";
            for (int n = 0; n < 50 && !critical.equals(id + "_9706," + id + "_9707"); n++) {
                Thread.sleep(200);
                ResultSet rs = st.executeQuery("select string_agg(ENTITY, ',' order by ENTITY) from Alert where SEVERITY=1 and ENTITY like '" + id + "\\_%'");
                rs.next();
                critical = String.valueOf(rs.getString(1));
            }
            assertEquals(id + "_9706," + id + "_9707", critical, "critical on JBoss's availability and health, not WebLogic's");
        } finally {
            NmsUtil.AIM_ROOT = root;
            if (id != null) {
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "JBOSS");
                DataCollectionDBUtil.deleteMonitor(new String[] {id}, new Properties(), "All"); // its rows and alarms
                try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
                    st.execute("delete from CollectData where RESOURCENAME='" + name + "';delete from InetService where NAME='" + name
                            + "';delete from ManagedObjectProps where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
                }
            }
        }
    }
}
