/*
 * Tests the CMDB sync against a loopback HTTP server at /api/cmdb/ that plays the service desk.
 * The first test saves the desk's address and encoded key, enables CI sync, and creates a group
 * with two Linux monitors and one Node monitor. It then associates the monitors, fires an Updated
 * event for the group through CMDBMGListener, and checks the CIs and relationships received and
 * the ids kept in AM_CMDB_CI. record() parses each post and hands out CI ids. resetCaches() runs
 * after the database changes and again after cleanup.
 */
package com.me.apm.cmdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.helpdesk.object.ConfigurationItem;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** CI sync: monitors associated to a group, and the group itself, reach the desk's CMDB with their relationships. */
class CMDBSyncTest {
    /**
     * The four resource ids, written as an SQL list: the group, two Linux monitors and one Node
     * monitor.
     */
    private static final String IDS = "(987431,987432,987433,987434)";
    /**
     * This also deletes every row of AM_HD_SETTINGS and SERVICEDESK_RESTAPI, not only this test's
     * rows.
     */
    private static final String CLEAN = "DELETE FROM AM_ManagedObject WHERE RESOURCEID IN " + IDS + ";DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID=987431;"
            + "DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=987431;DELETE FROM AM_CMDB_CI WHERE RESOURCEID IN " + IDS + ";DELETE FROM AM_HD_SETTINGS;"
            + "DELETE FROM SERVICEDESK_RESTAPI";

    @Test
    void groupAndItsLinuxMonitorsAreSentAsCIsHostedOnTheGroup() throws Exception {
        List<String> cis = new ArrayList<>(), relations = new ArrayList<>();
        HttpServer desk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        desk.createContext("/api/cmdb/", ex -> {
            String reply;
            try {
                // JSONException is checked and the handler may throw only IOException, so it is
                // wrapped.
                reply = record(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), cis, relations);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            // The reply text is placed inside "response", after the status. For a CI post it adds
            // the ci object with its id and name; otherwise it is empty.
            byte[] out = ("{\"API\":{\"response\":{\"result\":{\"status\":\"Success\",\"message\":\"ok\"}" + reply + "}}}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        desk.start();
        // Saves both static fields so finally can restore them after the test changes them.
        String key = Constants.ENCODEKEY, root = NmsUtil.AIM_ROOT;
        // The key that DBQueryUtil.encode uses below to store the desk's API key.
        Constants.ENCODEKEY = "test-encode-key";
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            NmsUtil.AIM_ROOT = new File("home/working").getAbsolutePath() + File.separator;
            // A non-public method reached by reflection; it creates the Linux and group resource
            // types.
            Method defaults = AMServerFramework.class.getDeclaredMethod("insertDefaultDataIntoDB"); // the Linux and group resource types
            defaults.setAccessible(true);
            defaults.invoke(new AMServerFramework());
            st.execute(CLEAN);
            // the desk's address and key as the program saves them (SDPIntegConfig.UpdateSDPAPIKey)
            st.executeUpdate("INSERT INTO SERVICEDESK_RESTAPI (APIKEY,PROTOCOL,HOST,PORT) VALUES (" + DBQueryUtil.encode("desk'key", Constants.ENCODEKEY)
                    + ",'http','127.0.0.1','" + desk.getAddress().getPort() + "')");
            // Enables CI sync for the listener call below.
            st.executeUpdate("INSERT INTO AM_HD_SETTINGS VALUES (1,'CI_SYNC_ENABLED','true')");
            // 987434 has type Node. The expected CI list names only the two Linux monitors and the
            // group, so the Node monitor must not be sent.
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987431,'cmdb_group_1','HAI','Web tier'),"
                    + "(987432,'web1.cmdb.test','Linux','web1'),(987433,'web2.cmdb.test','Linux','web2'),(987434,'node.cmdb.test','Node','node')");
            st.executeUpdate("INSERT INTO AM_HOLISTICAPPLICATION (HAID,OWNER,TYPE,GROUPTYPE) VALUES (987431,'admin',0,1)");
            try {
                // Runs after the inserts, so any cached CI settings and desk address are dropped
                // before the sync runs.
                resetCaches();
                MGUtil.associateMonitor(987431, new Vector<>(Arrays.asList("987432", "987433", "987434")), false, false);
                Hashtable<String, String> updated = new Hashtable<>();
                updated.put("EventType", "Updated");
                updated.put("MGID", "987431");
                new CMDBMGListener().update(null, updated);

                // The monitors are sent first, in id order, and the group last.
                assertEquals(Arrays.asList("web1.cmdb.test", "web2.cmdb.test", "Web tier"), cis);
                // There is one relationship per monitor, then one that lists both monitors.
                assertEquals(Arrays.asList("Web tier Hosted on: web1.cmdb.test", "Web tier Hosted on: web2.cmdb.test",
                        "Web tier Hosted on: web1.cmdb.test web2.cmdb.test"), relations);
                ResultSet rs = st.executeQuery("SELECT RESOURCEID, CIID, CINAME FROM AM_CMDB_CI WHERE RESOURCEID IN " + IDS + " ORDER BY CIID");
                StringBuilder kept = new StringBuilder();
                while (rs.next()) {
                    kept.append(rs.getInt(1)).append('=').append(rs.getLong(2)).append(' ').append(rs.getString(3)).append(';');
                }
                // record() answers each CI with 700 plus the number of CIs so far. That gives web1
                // 701, web2 702 and the group 703, which is also the CIID order used here.
                assertEquals("987432=701 web1.cmdb.test;987433=702 web2.cmdb.test;987431=703 Web tier;", kept.toString());
            } finally {
                st.execute(CLEAN);
                // Reset again after cleanup so no settings from this test remain cached.
                resetCaches();
            }
        } finally {
            Constants.ENCODEKEY = key;
            NmsUtil.AIM_ROOT = root;
            desk.stop(0);
        }
    }

    /** A display name is escaped for the desk once, not twice, when CI attributes are synced. */
    @Test
    void displayNameIsEscapedOnce() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            // Enables attribute sync, under which the CI's fields include its display name.
            st.executeUpdate("INSERT INTO AM_HD_SETTINGS VALUES (1,'SYNC_CI_ATTRIBUTES','true')");
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987432,'rd.cmdb.test','Linux','R&D web')");
            try {
                resetCaches();
                ConfigurationItem ci = APMHelpDeskUtil.getCI(987432);
                // The field key is the localized display-name label. "R&D web" escaped once gives
                // "R&amp;D web"; escaping it twice would give "R&amp;amp;D web".
                assertEquals("R&amp;D web", ci.getFields().get(FormatUtil.getString("am.webclient.common.displayname.text")));
            } finally {
                st.execute(CLEAN);
                resetCaches();
            }
        }
    }

    /** The desk's side: a CI sent is named in cis and answered with its CI id, a relationship is kept as "CI relationship: related CIs". */
    private static String record(String form, List<String> cis, List<String> relations) throws JSONException, IOException {
        String reply = "";
        for (String pair : form.split("&")) {
            // The value is everything after the first "="; a pair without "=" has indexOf -1, so
            // the whole pair is decoded.
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
            // A wrong key is added to cis, so the list assertion fails and shows the key that was
            // actually sent.
            if (pair.startsWith("TECHNICIAN_KEY=") && !value.equals("desk'key")) {
                cis.add("wrong key " + value);
            } else if (pair.startsWith("INPUT_DATA=")) {
                JSONObject data = new JSONObject(value).getJSONObject("API").getJSONObject("data");
                if (data.has("citype") && data.getJSONObject("citype").has("records")) {
                    // The CI name is the value of the first parameter of the first record.
                    String name = data.getJSONObject("citype").getJSONObject("records").getJSONArray("record").getJSONObject(0)
                            .getJSONArray("parameter").getJSONObject(0).getString("value");
                    cis.add(name);
                    // The id is 700 plus the 1-based position of this CI in cis.
                    reply = ",\"ci\":{\"id\":\"" + (700 + cis.size()) + "\",\"name\":\"" + name + "\"}";
                } else if (data.has("cirelationships")) {
                    JSONObject forCI = data.getJSONObject("cirelationships").getJSONObject("forCI");
                    JSONArray related = forCI.getJSONObject("relationship").getJSONObject("relatedCIs").getJSONArray("ci");
                    // Builds "name type:" followed by each related CI name, for example "Web tier
                    // Hosted on: web1.cmdb.test".
                    StringBuilder rel = new StringBuilder(forCI.getString("name") + " " + forCI.getJSONObject("relationship").getString("type") + ":");
                    for (int i = 0; i < related.length(); i++) {
                        rel.append(" ").append(related.getJSONObject(i).getString("name"));
                    }
                    relations.add(rel.toString());
                }
            }
        }
        // Holds the reply for the last CI found in the form, or is empty if the form had none.
        return reply;
    }

    /** The CI settings and the desk's address are read once per start; this test changes both. */
    private static void resetCaches() throws Exception {
        // Sets the static ciSettings field to null through reflection.
        Field settings = APMHDSettingsUtil.class.getDeclaredField("ciSettings");
        settings.setAccessible(true);
        settings.set(null, null);
        APMHelpDeskUtil.hdChanged();
    }
}
