/*
 * Tests host monitoring: a live SNMP collection of the loopback host, storing a power supply
 * reading that has no value, reading scheduled task times written in 12-hour form, and deleting a
 * host whose name is a prefix of another's. Each test seeds rows with fixed ids, or creates them
 * through the server's own code, and removes them in a finally block so that later runs start
 * clean. The SNMP test polls the database until the collector has written enough rows, because
 * collection runs on its own schedule.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostHardwareInfoUpdate;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.scheduledtasks.util.ScheduledTasksUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * A Linux host monitor on 127.0.0.1, added as discovery adds it (its monitor and its topology node) and scheduled in
 * SNMP mode, is collected on its interval from snmpd (community "monitor" readable on 127.0.0.1): availability,
 * CPU and memory, and disks.
 */
class HostCollectionTest {

    @Test
    void linuxHostIsCollectedOverSnmp() throws Exception {
        String name = "127.0.0.1";
        String key = Constants.ENCODEKEY;
        // The encode key is static, so it is swapped for this test and restored in the outer
        // finally block.
        Constants.ENCODEKEY = "test-key"; // the start reads it from the database
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            AMManagedObject mo = new AMManagedObject();
            mo.setRESOURCENAME(name);
            mo.setType("Linux");
            mo.setDISPLAYNAME("loopback host");
            mo.setDESCRIPTION("loopback host");
            // create fills in RESOURCEID, which is read on the next line.
            AMManagedObjectDao.getAMManagedObjectDao().create(mo);
            int id = mo.getRESOURCEID();
            try {
                // The node is added to the topology as discovery would add it, alongside the
                // monitor row created above.
                Node node = new Node(name, "255.0.0.0");
                node.setType("Linux");
                node.setIpAddress(name);
                ((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(node, false, false);
                Properties p = new Properties();
                // pollinterval 1 keeps polls close together, so two can land within the wait below
                // of at most 50 × 300 ms = 15 seconds.
                String[][] values = {{"pollinterval", "1"}, {"os", "Linux"}, {"name", name}, {"id", String.valueOf(id)}, {"MODE", "SNMP"},
                        {"SNMPPORT", "161"}, {"SNMPCOMMUNITY", "monitor"}, {"DISPLAYNAME", "loopback host"}};
                for (String[] v : values) {
                    p.setProperty(v[0], v[1]);
                }
                assertTrue(new CredentialManagerUtil().scheduleDataCollectionAsPerType(ScheduleHostDataCollection.class.getName(), p, id));
                String sql = "select (select count(*) from AM_ManagedObjectData where RESID=" + id + " and AVAILABILITY=1),"
                        + " (select count(*) from HostCpuMemDataCollected where RESOURCEID=" + id + " and CPUUTIL>=0 and PHYMEMUTIL>0),"
                        + " (select count(*) from HostDiskUtilDataCollected d join AM_ManagedObject m on m.RESOURCEID=d.RESOURCEID"
                        + " where m.RESOURCENAME like '127.0.0.1:DiskUtilization-%' and d.DISKTOTALSIZE>0)";
                int polls = 0;
                for (int n = 0; n < 50 && polls < 2; n++) {
                    Thread.sleep(300);
                    ResultSet rs = st.executeQuery(sql);
                    rs.next();
                    // polls is the smallest of the three counts, so it reaches 2 only when every
                    // kind has two rows; counts 3, 2 and 1 give 1 and the loop goes on.
                    polls = Math.min(rs.getInt(1), Math.min(rs.getInt(2), rs.getInt(3)));
                }
                assertTrue(polls >= 2, "two polls of the host's availability, CPU, memory and disks");
            } finally {
                // The collection is stopped before its rows are deleted; the name patterns also
                // catch the child disk monitors created during collection.
                ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, "HOST");
                st.execute("delete from HostDiskUtilDataCollected where RESOURCEID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME like '127.0.0.1:%')"
                        + ";delete from HostCpuMemDataCollected where RESOURCEID=" + id + ";delete from AM_ManagedObjectData where RESID=" + id
                        + ";delete from AM_HOSTINFO where RESOURCEID=" + id + ";delete from AM_ManagedObject where RESOURCENAME like '127.0.0.1%'"
                        + ";delete from CollectData where RESOURCENAME='" + name + "';delete from Node where NAME='" + name
                        + "';delete from TopoObject where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
            }
        } finally {
            Constants.ENCODEKEY = key;
        }
    }

    @Test
    void aPowerSupplyWithoutAValueIsStoredAsMissing() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            try {
                // An empty JSON object carries no reading, and the row must still be written, with
                // -1 as its value.
                HostHardwareInfoUpdate.insertHwPowerSupplyData(new JSONObject(), 2, "WMI", 987654, 1000L);
                ResultSet rs = st.executeQuery("select VALUE from AM_HARDWARE_POWERSUPPLY where RESOURCEID=987654");
                assertTrue(rs.next());
                assertEquals(-1d, rs.getDouble(1));
            } finally {
                st.execute("delete from AM_HARDWARE_POWERSUPPLY where RESOURCEID=987654");
            }
        }
    }

    @Test
    void scheduledTaskDueAt12AmIsDueAtMidnight() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // The task's next run is given as 12:30:00 AM in 12-hour form, which must come back as
            // 00:30 on the same day, since 12 AM is hour 0.
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (987001,'taskhost','Windows 10','taskhost'),"
                    + " (987002,'taskhost_Nightly','ScheduledTask','Nightly');insert into AM_PARENTCHILDMAPPER values (987001,987001,987002)"
                    + ";insert into AM_SCHEDULEDTASKSMONITORDATA values (987002,'True','01/02/2024 12:30:00 AM','-1','0',0,'Ready',1)");
            try {
                // The result maps each task's display name to its fields, so Nightly is the task
                // seeded above.
                Object next = ScheduledTasksUtil.getConfiguredTasksForHost("987001", false, true).get("Nightly").get("NEXTRUNTIME");
                assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-02 00:30"), next);
            } finally {
                st.execute("delete from AM_SCHEDULEDTASKSMONITORDATA where TASKID=987002;delete from AM_PARENTCHILDMAPPER where PARENTID=987001"
                        + ";delete from AM_ManagedObject where RESOURCEID in (987001,987002)");
            }
        }
    }

    /** Deleting a host whose name is part of another host's name removes its own children and keeps the other host's. */
    @Test
    void deletingHostKeepsChildrenOfHostWithLongerName() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // The five seeded ids; their count and sum are checked after the delete.
            String ids = "(987011,987012,987013,987014,987015)";
            try {
                // delhost is a prefix of delhost2 and of its children's names, so matching
                // children by name prefix would also catch delhost2's disk and interface.
                st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE) values (987011,'delhost','Linux'),(987012,'delhost:Disk-/','Disk'),"
                        + "(987013,'delhost2','Linux'),(987014,'delhost2:Disk-/','Disk'),(987015,'delhost2:NetInterface-eth0','NetInterface');insert into"
                        + " AM_PARENTCHILDMAPPER values (987011,987011,987012),(987013,987013,987014),(987014,987013,987015)");
                new ScheduleHostDataCollection().deleteDataCollection(987011, new Properties());
                ResultSet rs = st.executeQuery("select count(*), sum(RESOURCEID) from AM_ManagedObject where RESOURCEID in " + ids);
                rs.next();
                // The rows left should be 987013, 987014 and 987015: a count of 3 and a sum of
                // 987013 + 987014 + 987015 = 2961042.
                assertEquals("3 2961042", rs.getInt(1) + " " + rs.getLong(2), "only the other host and its children left");
            } finally {
                st.execute("delete from AM_PARENTCHILDMAPPER where PARENTID in " + ids + ";delete from AM_ManagedObject where RESOURCEID in " + ids);
            }
        }
    }

    @Test
    void scheduledTaskWithNoNextRunKeepsTheHostsOtherTasks() throws Exception {
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            // The Never task is disabled and its next run is a bare time with no date; the host's
            // other task has a full 1:30 PM time, which must read as 13:30.
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (987021,'taskhost2','Windows 10','taskhost2'),"
                    + " (987022,'taskhost2_Never','ScheduledTask','Never'),(987023,'taskhost2_Nightly','ScheduledTask','Nightly')"
                    + ";insert into AM_PARENTCHILDMAPPER values (987021,987021,987022),(987021,987021,987023)"
                    + ";insert into AM_SCHEDULEDTASKSMONITORDATA values (987022,'False','12:00:00 AM','-1','0',0,'Disabled',1)"
                    + ",(987023,'True','01/02/2024 01:30:00 PM','-1','0',0,'Ready',2)");
            try {
                Map<String, HashMap<String, Object>> tasks = ScheduledTasksUtil.getConfiguredTasksForHost("987021", false, true);
                // Both tasks are still listed: the one without a next run gives a null NEXTRUNTIME
                // instead of being dropped or stopping the rest.
                assertEquals(Set.of("Never", "Nightly"), tasks.keySet());
                assertNull(tasks.get("Never").get("NEXTRUNTIME"));
                assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-02 13:30"), tasks.get("Nightly").get("NEXTRUNTIME"));
            } finally {
                st.execute("delete from AM_SCHEDULEDTASKSMONITORDATA where TASKID in (987022,987023);delete from AM_PARENTCHILDMAPPER where PARENTID=987021"
                        + ";delete from AM_ManagedObject where RESOURCEID in (987021,987022,987023)");
            }
        }
    }
}
