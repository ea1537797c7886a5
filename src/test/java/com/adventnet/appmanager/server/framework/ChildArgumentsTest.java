/*
 * Writes two custom monitor types whose collector is Account and loads them with MonitorsAdder. It
 * then creates a parent monitor of the account type with credentials and a 60-second Timeout, and
 * hands ConfDataCollector a child resource block for the table type, as the parent's poll output
 * would carry it. The child's collector, found in AMScriptProcess.resid_instance, must hold
 * accessKey and Password from the parent, its own TABLENAME and a Timeout of 30 from the block,
 * and its resourceid. One AM_PARENTCHILDMAPPER row must link the child to the parent.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.confmonitor.ConfDataCollector;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A child that its parent's poll adds polls with the parent's arguments it lacks, its own handed values first. */
class ChildArgumentsTest {

    /** The types' collector: its polls give nothing. */
    public static class Account implements CustomDCInf {
        public Properties CheckAuthentication(Properties props) {
            return props;
        }

        public String callMain(Properties props) {
            return "";
        }
    }

    /**
     * Every type gets the accessKey, Password and Timeout arguments. Extra arguments in args go
     * inside ARGUMENTS, and ids is placed after them; here it is a BASEATTRIBUTES element with
     * separate attribute ids for each type.
     */
    private static File type(File dir, String name, String ids, String args) throws Exception {
        File f = new File(dir, name + ".xml");
        Files.write(f.toPath(), ("<MONITOR><TYPEDESCRIPTION MonitorName='" + name + "' Version='1' Category='CLD' Type='" + name + "' DisplayName='" + name
                + "' DCType='JAVACLASS' DCClass='" + Account.class.getName() + "'/><ARGUMENTS><ARGUMENT Name='accessKey' Type='1'/><ARGUMENT Name='Password' Type='7'/>"
                + "<ARGUMENT Name='Timeout' Type='1'/>" + args + "</ARGUMENTS>" + ids + "</MONITOR>").getBytes("UTF-8"));
        return f;
    }

    @Test
    void childPollGetsTheParentsCredentials(@TempDir File dir) throws Exception {
        try (Connection c = TestDatabase.connect()) {
            new AMScriptProcess().callMain(null);
            MonitorsAdder.loadCustomMonitorFiles(new Vector<File>(Arrays.asList(
                    type(dir, "ChildArgsAccount", "<BASEATTRIBUTES Availability='9846' Health='9847' ResponseTime='9848'/>", ""),
                    type(dir, "ChildArgsTable", "<BASEATTRIBUTES Availability='9842' Health='9843' ResponseTime='9844'/>", "<ARGUMENT Name='TABLENAME' Type='1'/>"))));
            Properties p = new Properties();
            String[][] values = {{"displayname", "account"}, {"montype", "ChildArgsAccount"}, {"accessKey", "AK1"}, {"Password", "secret"}, {"Timeout", "60"}, {"dcsuccess", "true"}};
            for (String[] v : values) {
                p.setProperty(v[0], v[1]);
            }
            int parent = new CreateNewMo().createMo(p);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("parentid", Integer.valueOf(parent));
            map.put("parenttype", "ChildArgsAccount");
            // Newline-separated lines: a header naming the columns, a data row whose resource name
            // carries the parent id so it is unique, and the end marker. The start marker is
            // passed on its own.
            new ConfDataCollector().parseAndAddChildResource(new StringTokenizer("Resource Name|@Argument-TABLENAME|@Argument-Timeout\norders-" + parent
                    + "|orders|30\n<--childresource ChildArgsTable ends-->\n", "\n"), "<--childresource ChildArgsTable starts-->", map);
            String child = String.valueOf(NewMonitorUtil.getResourceIdforResourceName("ChildArgsTable", "orders-" + parent));
            // The key is spelled "arguements", as the collector's script input stores it.
            Properties args = (Properties) ((AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(child)).getScriptInput().get("arguements");
            // A Timeout of 30 rather than the parent's 60 shows that the child's own value wins
            // where both have one.
            assertEquals("AK1 secret orders 30 " + child, args.getProperty("accessKey") + " " + args.getProperty("Password") + " "
                    + args.getProperty("TABLENAME") + " " + args.getProperty("Timeout") + " " + args.getProperty("resourceid"));
            PreparedStatement count = c.prepareStatement("select count(*) from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?");
            count.setInt(1, parent);
            count.setInt(2, Integer.parseInt(child));
            ResultSet links = count.executeQuery();
            links.next();
            assertEquals(1, links.getInt(1), "one link to its parent");
        }
    }
}
