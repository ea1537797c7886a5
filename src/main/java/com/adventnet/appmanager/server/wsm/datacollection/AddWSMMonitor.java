/* Adds a web service monitor from its settings (wsdlurl, pollinterval in minutes, timeout in seconds, username,
 * password, displayname): checkURL reads the WSDL and finds its service and endpoint, addMO creates the monitor
 * (AM_ManagedObject of type "Web Service") and its AM_WSM_Config row. */
package com.adventnet.appmanager.server.wsm.datacollection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;

public class AddWSMMonitor {
    private Properties props;
    /**
     * serviceName and endPoint are filled in only by a successful checkURL and read by addMO, so
     * checkURL must pass before addMO or both columns get null.
     */
    private String serviceName;
    private String endPoint;

    public AddWSMMonitor(Properties props) {
        this.props = props;
    }

    /** errorcode 0 when the URL gives a WSDL with a service; otherwise errorcode 1 and the reason in error. */
    public Properties checkURL() {
        Properties result = new Properties();
        String wsdlUrl = props.getProperty("wsdlurl");
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(wsdlUrl).openConnection();
            // The timeout setting is in seconds and is turned into milliseconds for both the
            // connect and the read limit, e.g. the default "120" becomes 120000; a value that is
            // not a number throws and ends up as errorcode 1.
            int timeout = Integer.parseInt(props.getProperty("timeout", "120").trim()) * 1000;
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            String user = props.getProperty("username");
            // Basic authentication is sent only for a non-empty username; user "a" with no
            // password sends Base64 of the UTF-8 bytes of "a:".
            if (user != null && user.length() > 0) {
                String auth = user + ":" + props.getProperty("password", "");
                con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for getElementsByTagNameNS and getLocalName below;
            // without it the root's local name would be null and every WSDL would fail the check.
            factory.setNamespaceAware(true);
            // reject DOCTYPE declarations so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // HttpURLConnection throws here for an error status such as 401 or 404, so that case
            // reaches the catch with its message.
            InputStream in = con.getInputStream();
            Document doc;
            try {
                doc = factory.newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
            // The "*" namespace matches service elements under any prefix; the root element must
            // also have the local name "definitions".
            NodeList services = doc.getElementsByTagNameNS("*", "service");
            if (!"definitions".equals(doc.getDocumentElement().getLocalName()) || services.getLength() == 0) {
                result.setProperty("errorcode", "1");
                result.setProperty("error", wsdlUrl + " is not a WSDL with a service");
                return result;
            }
            // Only the first service is used; its first address element of any namespace, such as
            // soap:address, gives the endpoint, and without one the WSDL URL itself is kept.
            Element service = (Element) services.item(0);
            serviceName = service.getAttribute("name");
            NodeList addresses = service.getElementsByTagNameNS("*", "address");
            endPoint = addresses.getLength() > 0 ? ((Element) addresses.item(0)).getAttribute("location") : wsdlUrl;
            result.setProperty("errorcode", "0");
        } catch (Exception e) {
            result.setProperty("errorcode", "1");
            // String.valueOf turns a null message into the text "null", because Properties does
            // not accept a null value.
            result.setProperty("error", String.valueOf(e.getMessage()));
        } finally {
            // Runs on every path, including the early return for a document that is not a WSDL.
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /** Creates the monitor once checkURL passed; resourceid holds the new monitor's id. */
    public Properties addMO() throws Exception {
        AMManagedObject ammo = new AMManagedObject();
        ammo.setRESOURCENAME(props.getProperty("wsdlurl"));
        ammo.setType("Web Service");
        ammo.setDISPLAYNAME(props.getProperty("displayname"));
        ammo.setDESCRIPTION("Web Service Monitor for " + props.getProperty("wsdlurl"));
        // The config row below takes RESOURCEID from ammo after create, so this call must come
        // first.
        AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
        // Only the password placeholder goes through DBQueryUtil.encode; the other values are
        // bound as they are.
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_WSM_Config (RESOURCEID,WSDLPATH,SERVICENAME,USERNAME,PASSWORD,"
                + "ENDPOINT,POLLINTERVAL,TIMEOUT) values (?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?)");
        try {
            ps.setInt(1, ammo.getRESOURCEID());
            ps.setString(2, props.getProperty("wsdlurl"));
            ps.setString(3, serviceName);
            ps.setString(4, props.getProperty("username", ""));
            ps.setString(5, props.getProperty("password", ""));
            ps.setString(6, endPoint);
            // The poll interval is stored in minutes (default 5) and the timeout in seconds, not
            // in the milliseconds used by checkURL.
            ps.setInt(7, Integer.parseInt(props.getProperty("pollinterval", "5").trim()));
            ps.setInt(8, Integer.parseInt(props.getProperty("timeout", "120").trim()));
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        Properties result = new Properties();
        result.setProperty("resourceid", String.valueOf(ammo.getRESOURCEID()));
        return result;
    }
}
