package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/**
 * A WebLogic host for the tests: a t3 port that takes "user:password" and answers OK or DENIED, or closes every
 * connection at once; the version's client jar (JAR-LOCATION of WLS_12_0 in AMDataCollection.xml, under the working
 * folder) with the test's ClientProvider in wljmxclient.jar; and monitors added as host discovery adds them.
 */
final class WebLogicHost {
    static final File CLIENT = new File("classes" + File.separator + "weblogic" + File.separator + "version12", "wljmxclient.jar");

    private WebLogicHost() {
    }

    /** A t3 port on 127.0.0.1 that lets accepted ("user:password") in; with null it closes each connection unanswered. */
    static ServerSocket open(String accepted) throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    if (accepted != null) {
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                        s.getOutputStream().write(((accepted.equals(line) ? "OK" : "DENIED") + "\n").getBytes("UTF-8"));
                    }
                } catch (Exception e) {
                    // closed, or the client left
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** The start's steps behind the licence check that a poll needs: the encode key, default rows, attribute cache, AMDataCollection.xml. */
    static void start() throws Exception {
        TestDatabase.connect().close();
        if (Constants.ENCODEKEY == null) {
            Constants.ENCODEKEY = "test-key"; // the start reads it from the database
        }
        NmsUtil.AIM_ROOT = new File("home/working").getAbsolutePath() + File.separator;
        Method insert = AMServerFramework.class.getDeclaredMethod("insertDefaultDataIntoDB");
        insert.setAccessible(true);
        insert.invoke(new AMServerFramework());
        AMAttributesCache.initialize();
        AMDataCollectionHandler.getInstance().parse(NmsUtil.AIM_ROOT + "conf/AMDataCollection.xml");
    }

    /** start(), and the version's client jar. */
    static void prepare() throws Exception {
        start();
        File out = Files.createTempDirectory("t3").toFile();
        File src = new File(out, "ClientProvider.java");
        try (InputStream in = WebLogicHost.class.getResourceAsStream("/weblogic/ClientProvider.java")) {
            Files.copy(in, src.toPath());
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-d", out.getPath(), src.getPath()) != 0) {
            throw new IllegalStateException("t3 client not compiled");
        }
        CLIENT.getParentFile().mkdirs();
        new JarOutputStream(new FileOutputStream(new File(CLIENT.getParentFile(), "wlclient.jar"))).close(); // the other jar of the version
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(CLIENT))) {
            for (File f : new File(out, "weblogic/management/remote/t3").listFiles()) {
                jar.putNextEntry(new JarEntry("weblogic/management/remote/t3/" + f.getName()));
                jar.write(Files.readAllBytes(f.toPath()));
            }
        }
    }

    /** Adds the application of the type on the port as host discovery adds it, with the settings, polled every second: its id. */
    static String discover(String serverType, int port, Properties dcprop) {
        Properties app = new Properties();
        app.setProperty("HOST_IP", "127.0.0.1");
        app.setProperty("SERVER_TYPE", serverType);
        app.setProperty("PORT", String.valueOf(port));
        Hashtable hostConfig = new Hashtable();
        hostConfig.put("127.0.0.1:" + port, app);
        Hashtable disc = new Hashtable();
        disc.put("HOST_CONFIG", hostConfig);
        dcprop.setProperty("pollinterval", "1");
        new HostDiscoveryHandler().discoverHost(disc, dcprop);
        return dcprop.getProperty("id");
    }

    /** Adds a WebLogic WLS_12_0 monitor on the port with the user and password: its id. */
    static String add(int port, String user, String password) {
        Properties dcprop = new Properties();
        dcprop.setProperty("version", "WLS_12_0");
        dcprop.setProperty("username", user);
        dcprop.setProperty("password", password);
        return discover("WEBLOGIC-server", port, dcprop);
    }

    /** Stops the polls of the monitor discover() added (component: its CollectData's) and deletes it with its rows and alarms. */
    static void remove(String id, String serverType, int port, String component) throws Exception {
        String name = "IF-127.0.0.1_" + serverType + "_" + port;
        ApplnDataCollectionHandler.getInstance().deleteDataCollection(name, component);
        DataCollectionDBUtil.deleteMonitor(new String[] {id}, new Properties(), "All");
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            st.execute("delete from CollectData where RESOURCENAME='" + name + "';delete from InetService where NAME='" + name
                    + "';delete from ManagedObjectProps where NAME='" + name + "';delete from ManagedObject where NAME='" + name + "'");
        }
    }

    static void remove(String id, int port) throws Exception {
        remove(id, "WEBLOGIC-server", port, "WLS");
    }
}
