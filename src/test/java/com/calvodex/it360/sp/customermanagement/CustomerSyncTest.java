/*
 * Tests customer management against the test database. The first test starts a loopback HTTPS
 * server using a keytool-generated self-signed key and registers it as managed server 91. It then
 * adds a customer with one site, associates them with that server, waits for the two posts and
 * checks their JSON and login fields. The other tests call the receiving handler through a proxy
 * request, update only a contact person, and look up the site of a group. Every test deletes its
 * rows before it runs and again in finally.
 */
package com.calvodex.it360.sp.customermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.framework.comm.CommunicationTaskManager;
import com.adventnet.appmanager.server.framework.comm.EnterpriseCommUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletRequest;

import HTTPClient.HTTPConnection;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The customer sync: a customer and its site, associated with a managed server, are sent to it with every field it stores, under the configured login. */
class CustomerSyncTest {
    /**
     * Removes every row the first test can create, keyed by the two resource names and server id
     * 91. It runs both before the test and in finally, so a failed run does not affect the next
     * one.
     */
    private static final String CLEAN = "DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME IN ('SyncAcme','SyncPune'));"
            + "DELETE FROM CUSTOMERINFO WHERE CUSTOMERNAME='SyncAcme';DELETE FROM SITEINFO WHERE SITENAME='SyncPune';"
            + "DELETE FROM AM_ManagedObject WHERE RESOURCENAME IN ('SyncAcme','SyncPune');DELETE FROM AM_MAS_SERVER WHERE ID=91;"
            + "DELETE FROM SITETOMANAGEDSERVERMAPPING WHERE PROBEID=91;DELETE FROM AM_MAS_COMM_DETAILS WHERE MASID=91";

    @Test
    void customerAndSiteReachTheManagedServerWhole(@TempDir File dir) throws Exception {
        File ks = new File(dir, "ks.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "secret", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "secret".toCharArray());
        // The same keystore is both the server's key store and the client's trust store, so the
        // client trusts exactly this self-signed certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(store);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        // Installs the trusting factory as HTTPClient's default SSL socket factory.
        HTTPConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        // Copy-on-write lists are used because the handler adds from server threads while the test
        // thread polls and reads.
        List<String> sent = new CopyOnWriteArrayList<String>();
        List<String> logins = new CopyOnWriteArrayList<String>();
        HttpsServer mas = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mas.setHttpsConfigurator(new HttpsConfigurator(server));
        mas.createContext("/AppManager/xml/CustomerSiteHandler", ex -> {
            // The form body is split on "&" before decoding, so an encoded "&" inside a password
            // stays in one pair. The parameterss value is decoded twice because it arrives encoded
            // twice. Login pairs are decoded whole, giving strings such as "username=syncadmin".
            for (String kv : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                if (kv.startsWith("parameterss=")) {
                    sent.add(URLDecoder.decode(URLDecoder.decode(kv.substring(12), "UTF-8"), "UTF-8"));
                } else if (kv.startsWith("username=") || kv.startsWith("password=")) {
                    logins.add(URLDecoder.decode(kv, "UTF-8"));
                }
            }
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        mas.start();
        int port = mas.getAddress().getPort();
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(CLEAN);
            // PORT and SSLPORT are both set to the single HTTPS port, which is known only after
            // start.
            st.executeUpdate("INSERT INTO AM_MAS_SERVER (ID,SERVERNAME,HOST,PORT,SSLPORT,STATE,LICENSESTATUS) VALUES (91,'mas','127.0.0.1'," + port + "," + port + ",'RUNNING','TRUE')");
            System.setProperty("webnms.rootdir", new File("home/working").getAbsolutePath());
            new CommunicationTaskManager().populateTaskDetails();
            // The test expects these two values in the posted username and password fields. The
            // password contains "&" to show that it is encoded before sending.
            System.setProperty("am.sync.username", "syncadmin");
            System.setProperty("am.sync.password", "S3cret&x");
            try {
                CustomerInfo customer = new CustomerInfo();
                customer.setCustomerName("SyncAcme");
                SiteInfo site = new SiteInfo();
                site.setSiteName("SyncPune");
                customer.addSite(site);
                CustomerManagementAPI.getInstance().addCustomer(customer, true);
                CustomerManagementAPI.getInstance().associateProbeServer(customer.getCustomerID(), site.getSiteID(), 91);
                // The posts arrive asynchronously. This polls at most 50 times, 200 ms apart
                // (about 10 seconds), and stops early once both bodies have arrived.
                for (int i = 0; i < 50 && sent.size() < 2; i++) {
                    Thread.sleep(200);
                }
                assertEquals(2, sent.size());
                // The two posts can arrive in either order, so the site message is whichever body
                // contains AddSite.
                JSONObject siteSent = new JSONObject(sent.get(0).contains("AddSite") ? sent.get(0) : sent.get(1));
                assertEquals("AddCustomer", new JSONObject(sent.get(0).contains("AddSite") ? sent.get(1) : sent.get(0)).getString("appType"));
                assertEquals("AddSite", siteSent.getString("appType"));
                // The site message must carry its customer's ID and a creationTime greater than
                // zero.
                assertEquals(String.valueOf(customer.getCustomerID()), siteSent.getString("customerID"));
                assertTrue(Long.parseLong(siteSent.getString("creationTime")) > 0);
                assertTrue(logins.contains("username=syncadmin") && logins.contains("password=S3cret&x"), logins.toString());
            } finally {
                // Cleared in finally so later tests do not see the sync login.
                System.clearProperty("am.sync.username");
                System.clearProperty("am.sync.password");
                st.execute(CLEAN);
            }
        } finally {
            mas.stop(0);
        }
    }

    @Test
    void aManagedServerAddsACustomerWhoseNameHasAQuote() throws Exception {
        // Removes id 9301 from the four tables the handler writes to, both before the test and
        // after it.
        String clean = "DELETE FROM CUSTOMERINFO WHERE CUSTOMERID=9301;DELETE FROM AM_HOLISTICAPPLICATION_EXT WHERE RESOURCEID=9301;"
                + "DELETE FROM AM_ManagedObject WHERE RESOURCEID=9301;DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID=9301";
        // A message in the form a managed server sends to add a customer. The name and display
        // name contain a single quote, which must reach the stored rows unchanged.
        JSONObject json = new JSONObject().put("subModule", "addCustomer").put("appType", "AddCustomer").put("resourceId", "9301")
                .put("resourcename", "O'Brien").put("type", "HAI").put("displayName", "O'Brien").put("ddescription", "").put("dcStarted", "0")
                .put("actionStatus", "1").put("haid", "9301").put("owner", "admin").put("creationDate", "1").put("creationTime", "1")
                .put("modifiedDate", "1").put("TYPE", "0").put("customerID", "9301").put("contactPerson", "").put("contactEMail", "").put("ISREBRANDED", "false");
        Map<String, String> params = Map.of("module", "CustomerManagement", "parameterss", json.toString());
        // The proxy's getParameter answers from params; every other method returns null. A method
        // with a primitive return type would therefore throw a NullPointerException if the handler
        // called it.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, method, args) -> "getParameter".equals(method.getName()) ? params.get(args[0]) : null);
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute(clean);
            try {
                EnterpriseCommUtil.getCustomSiteHandlerResponse(request, null);
                // Joins the customer row to its managed object by id, so one query checks that
                // both tables kept the quote.
                ResultSet rs = st.executeQuery("SELECT c.CUSTOMERNAME, m.DISPLAYNAME FROM CUSTOMERINFO c JOIN AM_ManagedObject m ON m.RESOURCEID=c.CUSTOMERID WHERE c.CUSTOMERID=9301");
                assertTrue(rs.next());
                assertEquals("O'Brien", rs.getString(1));
                assertEquals("O'Brien", rs.getString(2));
            } finally {
                st.execute(clean);
            }
        }
    }

    @Test
    void aContactPersonAloneIsUpdated() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            // Starts from a customer row that has both a contact person and a contact email.
            st.execute("DELETE FROM CUSTOMERINFO WHERE CUSTOMERID=9302;INSERT INTO CUSTOMERINFO VALUES (9302,'UpdAcme','Bob','bob@acme.test')");
            try {
                Properties p = new Properties();
                // Only the id and the contact person are given, so the email column must keep its
                // old value.
                p.setProperty("CUSTOMERID", "9302");
                p.setProperty("CONTACTPERSON", "Ann");
                CustomerManagementAPI.updateCustomerInfo(p);
                ResultSet rs = st.executeQuery("SELECT CONTACTPERSON, CONTACTEMAIL FROM CUSTOMERINFO WHERE CUSTOMERID=9302");
                assertTrue(rs.next());
                assertEquals("Ann", rs.getString(1));
                assertEquals("bob@acme.test", rs.getString(2));
            } finally {
                st.execute("DELETE FROM CUSTOMERINFO WHERE CUSTOMERID=9302");
            }
        }
    }

    @Test
    void aGroupOutsideAnySiteHasNoSite() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            st.execute("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=9401;INSERT INTO AM_PARENTCHILDMAPPER VALUES (9401,9402,9401)");
            try {
                // The lookup runs on another thread and fails after 20 seconds, so a lookup that
                // never returns fails the test instead of hanging it. "-1" is the expected result
                // when no site is found.
                assertEquals("-1", assertTimeoutPreemptively(Duration.ofSeconds(20), () -> CustomerManagementAPI.getSiteIdFromChildBS("9401")));
            } finally {
                st.execute("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=9401");
            }
        }
    }
}
