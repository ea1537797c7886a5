/*
 * Builds a script monitor whose script prints a file named out. Each poll first writes
 * monitor-group XML between the group-info markers into that file, then runs the collector task
 * directly. state reads back each group's HA type and link count from AM_ManagedObject,
 * AM_HOLISTICAPPLICATION and AM_PARENTCHILDMAPPER. Names end with the temp directory's name, so
 * rows from other runs do not collide. The last test instead rewrites the script to append to a
 * file, and counts runs after switching the fixed-interval setting off.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The monitor groups a script monitor's output describes: made at a poll, a subgroup that leaves the output deleted at the next. */
class ScriptMonitorGroupsTest {

    /**
     * Creates the managed object through the DAO and returns the id that the DAO assigns.
     */
    private static int mo(String name, String type) throws Exception {
        AMManagedObject m = new AMManagedObject();
        m.setRESOURCENAME(name);
        m.setDISPLAYNAME(name);
        m.setType(type);
        return AMManagedObjectDao.getAMManagedObjectDao().create(m).getRESOURCEID();
    }

    /** A script monitor running sh cat out in dir, polled once (not rescheduled) each time the returned task runs. */
    private static AM_KeyValueDataCollector scriptMonitor(Connection c, File dir, String name) throws Exception {
        new AMScriptProcess().callMain(null);
        File script = new File(dir, "groups.sh");
        // The script only prints out, which poll rewrites before each run.
        Files.write(script.toPath(), "cat out\n".getBytes("UTF-8"));
        int id = mo(name, "Script Monitor");
        PreparedStatement ps = c.prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
        // Twelve values, bound in order to the twelve placeholders of the insert.
        Object[] v = {id, script.getPath(), "", "-1", "=", 30, "sh", name, 300, dir.getPath(), script.getPath(), "1"};
        for (int i = 0; i < v.length; i++) {
            ps.setObject(i + 1, v[i]);
        }
        ps.executeUpdate();
        AM_KeyValueDataCollector task = new AM_KeyValueDataCollector(String.valueOf(id), name, "Script Monitor");
        task.setActive(false);
        return task;
    }

    private static String group(String name, String type, String user, String monitors) {
        // isSubGroup is derived from the element name. The element is left open: poll closes the
        // top group, and callers append "</SubGroup>" to each subgroup.
        return "<" + type + " ResourceName='" + name + "' DisplayName='" + name + "' Type='0' Description=''" + user
                + " isSubGroup='" + type.equals("SubGroup") + "'><AssociateMonitor>" + monitors + "</AssociateMonitor>";
    }

    private static void poll(AM_KeyValueDataCollector task, File dir, String groups) throws Exception {
        // Appends the closing MonitorGroup tag, so groups must begin with an unclosed MonitorGroup
        // element.
        Files.write(new File(dir, "out").toPath(), ("<--Monitor Group Info starts-->\n<Groups>" + groups
                + "</MonitorGroup></Groups>\n<--Monitor Group Info ends-->\n").getBytes("UTF-8"));
        task.run();
    }

    private static int count(Connection c, String sql, Object... values) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        ResultSet rs = ps.executeQuery();
        // Gives -1 when there is no row, which state reads as "group not there".
        return rs.next() ? rs.getInt(1) : -1;
    }

    /** Each group's HA type and its count of links, "-" for a group that is not there. */
    private static String state(Connection c, String... names) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            // count is reused here to fetch the group's id, the first column of the first row.
            int id = count(c, "select RESOURCEID from AM_ManagedObject where TYPE='HAI' and RESOURCENAME=?", n);
            sb.append(id < 0 ? "-" : count(c, "select TYPE from AM_HOLISTICAPPLICATION where HAID=?", id) + "/"
                    + count(c, "select count(*) from AM_PARENTCHILDMAPPER where PARENTID=? or CHILDID=?", id, id)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void groupAndSubgroupsAreMadeAndALeftSubgroupIsDeleted(@TempDir File dir) throws Exception {
        try (Connection c = TestDatabase.connect()) {
            AM_KeyValueDataCollector task = scriptMonitor(c, dir, "groupscript");
            String s = dir.getName(), g = "shop" + s, a = "tierA" + s, b = "tierB" + s;
            mo("webA" + s, "Linux");
            mo("webB" + s, "Linux");
            // %s receives either subgroup B's link or nothing, so the same top group can be
            // written with or without it.
            String top = group(g, "MonitorGroup", " UserName='admin'", "<Monitor Name='" + a + "' Type='HAI'/>%s");
            String subA = group(a, "SubGroup", " UserName='admin'", "<Monitor Name='webA" + s + "' Type='Linux'/>") + "</SubGroup>";
            String subB = group(b, "SubGroup", " UserName='admin'", "<Monitor Name='webB" + s + "' Type='Linux'/>") + "</SubGroup>";
            poll(task, dir, String.format(top, "<Monitor Name='" + b + "' Type='HAI'/>") + subA + subB);
            // the group (HA type 0) linked to its two subgroups, each subgroup (type 1) to its group and its monitor
            assertEquals("0/2 1/2 1/2", state(c, g, a, b));
            // B's id is saved before the second poll deletes it.
            int bId = count(c, "select RESOURCEID from AM_ManagedObject where RESOURCENAME=?", b);
            // The second output drops subgroup B and the top group's link to it.
            poll(task, dir, String.format(top, "") + subA);
            assertEquals("0/1 1/2 -", state(c, g, a, b));
            // The three counts add up to zero only if B has no row left in any of the tables.
            assertEquals(0, count(c, "select (select count(*) from AM_ManagedObject where RESOURCEID=?) + (select count(*) from AM_HOLISTICAPPLICATION"
                    + " where HAID=?) + (select count(*) from AM_PARENTCHILDMAPPER where PARENTID=? or CHILDID=?)", bId, bId, bId, bId));
        }
    }

    @Test
    void groupWithoutUserNameIsRefused(@TempDir File dir) throws Exception {
        try (Connection c = TestDatabase.connect()) {
            AM_KeyValueDataCollector task = scriptMonitor(c, dir, "nousergroupscript");
            // The group is built with no UserName attribute.
            String g = "nouser" + dir.getName();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            PrintStream old = System.err;
            // Captures System.err with autoflush and restores it in finally, even when the poll
            // throws.
            System.setErr(new PrintStream(err, true));
            try {
                poll(task, dir, group(g, "MonitorGroup", "", ""));
            } finally {
                System.setErr(old);
            }
            assertTrue(err.toString().contains("IllegalArgumentException: Invalid monitor group entries."), err.toString());
            // The refused group must not have been created.
            assertEquals("-", state(c, g));
        }
    }

    @Test
    void pollAfterFixedIntervalIsSwitchedOffWaitsItsInterval(@TempDir File dir) throws Exception {
        String key = "am.datacollection.fixedTimeInterval";
        // The old setting is saved here and restored in finally.
        String old = DBUtil.getServerConfigValue(key);
        try (Connection c = TestDatabase.connect()) {
            AM_KeyValueDataCollector task = scriptMonitor(c, dir, "fixedscript");
            // Each run appends one line to runs, so the number of lines counts the polls.
            Files.write(new File(dir, "groups.sh").toPath(), "echo x >> runs\n".getBytes("UTF-8"));
            // Active this time, so each run schedules the next one.
            task.setActive(true);
            try {
                DBUtil.setServerConfigValue(key, "true");
                task.run();
                DBUtil.setServerConfigValue(key, "false");
                task.run();
                // Gives any immediate rerun 2 s to happen before the lines are counted.
                Thread.sleep(2000);
            } finally {
                // Disables and deactivates the task and removes it from its scheduler, so it does
                // not keep polling after the test.
                task.setEnabled(false);
                task.setActive(false);
                Scheduler.getScheduler("KeyValue_Monitor").removeTask(task);
                DBUtil.setServerConfigValue(key, old);
            }
            // the second poll's next run is 300 s away, not at once
            assertEquals(2, Files.readAllLines(new File(dir, "runs").toPath()).size());
        }
    }
}
