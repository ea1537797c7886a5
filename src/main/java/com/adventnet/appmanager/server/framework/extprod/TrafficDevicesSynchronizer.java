/*
 * Compares interface and router counts reported over HTTP by the remote traffic product with the
 * counts in the local NetflowInterfaces and NetflowRouters tables, and asks the local server for a
 * complete re-sync when they differ. run calls task once, then schedules the same instance on the
 * "main" scheduler to run again after pollingInterval minutes. task builds two maps of the same
 * shape: under NFA_INTERFACE, an interface state (0, 1 or 2) maps to its count; under NFA_ROUTER,
 * key 0 maps to the router count. The two maps are compared with Map.equals, and a null remote map
 * skips the comparison. getRequiredTagValue and getRouterID are static lookups outside this cycle.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *
 * This is a periodic task to synchronize the devices managed in NFA and device
 * monitors in APM. This uses native HTTP API exposed by
 * NFA to get the counts of Devices and Interfaces for all its interface-status
 *
 */
public class TrafficDevicesSynchronizer extends Thread {

    private static final String APM_URL = "APM_URL";
    /**
     * Outer keys of both count maps; the remote and local maps must use the same keys, or equals
     * reports a mismatch.
     */
    private static final String NFA_INTERFACE = "NFA_INTERFACE";
    private static final String NFA_ROUTER = "NFA_ROUTER";
    private static final String HTTP = "http:";
    private static final String HTTPS = "https:";

    /**
     * POST request built by resync and kept in a field across runs; resync releases its connection
     * after each send.
     */
    private PostMethod method = null;

    /**
     * Scheme, host and web server port of the local server, built on the first resync and reused
     * by later runs.
     */
    StringBuilder apmUrl = null;

    private static final String APM_SERVLET_URL = "/servlet/NFAComponentHandlerServlet?reqType=complete_re_sync";

    int countnfa_intf_Managed = 0;
    int countnfa_rout = 0;
    int countnfa_intf_New = 0;
    int countnfa_intf_Unmanaged = 0;
    /**
     * Minutes between runs; run turns 60 into 60 * 60 * 1000 = 3,600,000 ms.
     */
    int pollingInterval = 60;

    private static TrafficDevicesSynchronizer instance = null;

    private TrafficDevicesSynchronizer() {
    }

    /**
     * Creates the single instance lazily; the scheduler is given this same object each cycle.
     */
    public static TrafficDevicesSynchronizer getInstance() {
        if (instance == null) {
            instance = new TrafficDevicesSynchronizer();
        }
        return instance;
    }

    @Override
    public void run() {
        try {
            task();
        } finally {
            // Rescheduling sits in finally, so the next run is queued even when task throws.
            try {
                Date date = new Date();
                date = new Date(date.getTime() + pollingInterval * 60 * 1000);
                Scheduler.getScheduler("main").scheduleTask(this, date);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    public void task() {

        try {
            Map<String, Map<Integer, Integer>> nfaCountMap = getCountMapInNFA();
            Map<String, Map<Integer, Integer>> apmCountMap = getCountMapInAPM();
            // Any difference in keys or counts counts as a mismatch, e.g. local {0:5} against
            // remote {0:5, 2:3}.
            boolean mismatch = isMisMatch(nfaCountMap, apmCountMap);
            if (mismatch) {
                resync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMisMatch(Map<String, Map<Integer, Integer>> nfaCountMap, Map<String, Map<Integer, Integer>> apmCountMap) {
        boolean toReturn = false;
        // A null map means the remote counts could not be read, so no re-sync is triggered for
        // this cycle.
        if (nfaCountMap != null && apmCountMap != null && !nfaCountMap.equals(apmCountMap)) {
            toReturn = true;
        }
        return toReturn;
    }

    private Map<String, Map<Integer, Integer>> getCountMapInNFA() throws Exception {
        Map<String, Map<Integer, Integer>> toReturn = null;
        org.w3c.dom.Element element = null;
        // Looks up the remote product's record for this managed server index; URLTOCONTACT is its
        // base URL, to which the COUNT request type is appended.
        Properties productInfo = ExtProdUtil.getExtProductInfoUsingMasId(Integer.toString(EnterpriseUtil.getManagedServerIndex()),"NetflowAnalyzer");
        AMLog.debug("productInfo - " + productInfo);
        Integer.parseInt((String) productInfo.get("ID"));
        StringBuilder urlToContact = new StringBuilder((String) productInfo.get("URLTOCONTACT"));

        urlToContact.append("?reqType=COUNT");
        
        org.w3c.dom.Element rootElement;
        int responseCode = -1;
        boolean xmlcheck = false;
        URI uri = new URI(urlToContact.toString());
        HTTPConnection con = new HTTPConnection(uri);
        HTTPResponse rsp = null;
        try {

        rsp = con.Post(urlToContact.toString());
        responseCode = rsp.getStatusCode();
        AMLog.debug("TrafficDevicesSynchronizer responseCode  - "+responseCode);

        // A 404 becomes an exception with a localized "server not found" message; task catches and
        // prints it, so that cycle does no re-sync.
        if (responseCode == 404) {
            AMLog.debug("The requested URL is not found on the remote server. The URL is " + urlToContact);
            String tempStr = new String(rsp.getData());
            AMLog.debug("The response from the Remote product is ===>>> " + tempStr);
            throw new NullPointerException(FormatUtil.getString("am.webclient.addon.servernotfound.message", new String[]{urlToContact.toString(), "NetflowAnalyzer"}));
        }
        byte[] rawdata = rsp.getData();
        // An empty body is reported with the localized user/password message.
        if (rawdata == null) {
            throw new NullPointerException(FormatUtil.getString("am.webclient.addon.userpwd.message", new String[]{"NetflowAnalyzer"}));
        } else {
            String resp = new String(rsp.getData());
            // Only a body containing an XML declaration is parsed; otherwise the method returns
            // null.
            if (resp.indexOf("<?xml version=") != -1) {
                xmlcheck = true;
            }
        }
        if (xmlcheck) {
            ByteArrayInputStream bis = new ByteArrayInputStream(rawdata);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // External entities and external DTD loading are turned off, so parsing never fetches
            // outside resources.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // This parse only checks that the body has a root element; the counts come from a
            // second parse in getRootElement.
            element = docBuilder.parse(bis).getDocumentElement();
            bis.close();
            if (element != null) {
                InputStream ins = rsp.getInputStream();
                rootElement = getRootElement(ins);
                toReturn = getCountMap(rootElement);
            } else {
                AMLog.debug("The response from the Remote product is ::: " + new String(rsp.getData()));
            }
        }
        } finally {
            // Stops the connection whether parsing succeeds or throws.
            con.stop();
        }
        return toReturn;
    }

    /**
     * Reads each COUNTER element's attributes into the two maps; a later COUNTER overwrites values
     * put by an earlier one. Example: INTERFACECOUNT_0="5", INTERFACECOUNT_1="0",
     * INTERFACECOUNT_2="3", ROUTERCOUNT="2" gives {NFA_INTERFACE={0=5, 2=3}, NFA_ROUTER={0=2}}. A
     * missing or non-numeric attribute makes parseInt throw NumberFormatException, which reaches
     * task. With no COUNTER elements the result is an empty map.
     */
    private Map<String, Map<Integer, Integer>> getCountMap(org.w3c.dom.Element rootElement) {
        Map<String, Map<Integer, Integer>> toReturn = new HashMap<String, Map<Integer, Integer>>(2);
        NodeList counter = rootElement.getElementsByTagName("COUNTER");

        if (counter != null && counter.getLength() > 0) {
            Map<Integer, Integer> intfMap = new HashMap<Integer, Integer>(4);
            Map<Integer, Integer> routerMap = new HashMap<Integer, Integer>(1);
            toReturn.put(NFA_INTERFACE, intfMap);
            toReturn.put(NFA_ROUTER, routerMap);
            for (int i = 0; i < counter.getLength(); i++) {
                org.w3c.dom.Element counterElement = (org.w3c.dom.Element) counter.item(i);
                String countnfa_intf_Managed = counterElement.getAttribute("INTERFACECOUNT_0");
                int interfacemanaged = Integer.parseInt(countnfa_intf_Managed);
                // Zero counts are left out because the local GROUP BY query returns no row for a
                // state with no interfaces, so both maps omit it.
                if (interfacemanaged > 0) {
                    intfMap.put(0, interfacemanaged);
                }
                String countnfa_intf_New = counterElement.getAttribute("INTERFACECOUNT_1");
                int interfacenew = Integer.parseInt(countnfa_intf_New);
                if (interfacenew > 0) {
                    intfMap.put(1, interfacenew);
                }
                String countnfa_intf_Unmanaged = counterElement.getAttribute("INTERFACECOUNT_2");
                int interfaceunmanaged = Integer.parseInt(countnfa_intf_Unmanaged);
                if (interfaceunmanaged > 0) {
                    intfMap.put(2, interfaceunmanaged);
                }
                String router = counterElement.getAttribute("ROUTERCOUNT");
                int routercount = Integer.parseInt(router);
                // The router count is stored even when zero, since the local count(*) query always
                // returns a row.
                routerMap.put(0, routercount);
            }
        }

        return toReturn;
    }

    private Map<String, Map<Integer, Integer>> getCountMapInAPM() throws Exception {
        Map<String, Map<Integer, Integer>> toReturn = new HashMap<String, Map<Integer, Integer>>(2);
        ResultSet rs = null;
        try {
            // Each INTF_STATE value becomes a key, so the local states must use the same numbers
            // 0, 1 and 2 as the remote attribute suffixes.
            rs = AMConnectionPool.executeQueryStmt("select INTF_STATE,count(*) as COUNT from NetflowInterfaces group by INTF_STATE");
            while (rs.next()) {
                Map<Integer, Integer> intfCountMap = toReturn.get(NFA_INTERFACE);
                if (intfCountMap == null) {
                    intfCountMap = new HashMap<Integer, Integer>(4);
                    toReturn.put(NFA_INTERFACE, intfCountMap);
                }
                intfCountMap.put(rs.getInt("INTF_STATE"), rs.getInt("COUNT"));
            }
            // Closes the first result set before rs is reused; the finally block closes the
            // second.
            AMConnectionPool.closeStatement(rs);
            rs = AMConnectionPool.executeQueryStmt("select count(*) as COUNT from NetflowRouters");
            if (rs.next()) {
                Map<Integer, Integer> routerCountMap = toReturn.get(NFA_ROUTER);
                if (routerCountMap == null) {
                    routerCountMap = new HashMap<Integer, Integer>(1);
                    toReturn.put(NFA_ROUTER, routerCountMap);
                }
                routerCountMap.put(0, rs.getInt("COUNT"));
            }
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    /**
     * Parses the stream as UTF-8 and returns the document's root element, or null after printing
     * the stack trace when reading or parsing fails.
     */
    private Element getRootElement(InputStream inStream) {
        try {
            InputStreamReader isr = new InputStreamReader(inStream, "UTF-8");
            LineNumberReader lnr = new LineNumberReader(isr);
            InputSource isrc = new InputSource(lnr);
            Element root = null;
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(isrc);
            root = doc.getDocumentElement();
            return root;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void resync() {
        try {
            if (apmUrl == null) {
                apmUrl = new StringBuilder();
                // An SSL port of "0" is treated as SSL being off, so plain http is used; any other
                // value selects https.
                if (AMAutomaticPortChanger.getsslport().equalsIgnoreCase("0")) {
                    apmUrl.append(HTTP);
                } else {
                    apmUrl.append(HTTPS);
                }
                apmUrl.append("//").append(AMAutomaticPortChanger.getHostName()).append(":").append(AMAutomaticPortChanger.getwebserverport());
            }
            // The POST is built only when the cached base URL is not blank.
            if (apmUrl != null && !apmUrl.toString().trim().equals("")) {
                method = new PostMethod(new StringBuilder(apmUrl).append(APM_SERVLET_URL).toString());
            }
            // Sends the POST with reqType=complete_re_sync to the local servlet; failures are
            // printed and not retried until the next cycle.
            ConcurrentHttpClient.getHttpClient().executeMethod(method);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection held by the request, including when executeMethod throws.
            if (method != null) {
                method.releaseConnection();
            }
        }

    }

    /**
     * Returns the "value" attribute of the first element named tagName anywhere below ele, e.g.
     * "x" for <HOST value="x"/>, or null when there is no such element.
     */
    public static String getRequiredTagValue(Element ele, String tagName) {
        String returnVal = null;
        NodeList nl = ele.getElementsByTagName(tagName);
        if (nl != null && nl.getLength() > 0) {
            Element el = (Element) nl.item(0);
            if (el != null) {
                returnVal = el.getAttribute("value");
            }
        }
        return returnVal;
    }

    /**
     * Returns the ROUTERID of the first NetflowRouters row with this name, or -1 when no row
     * matches or the query fails.
     */
    public static int getRouterID(String routerName) {
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            // single quotes are doubled so the name stays inside the SQL literal
            String escapedName = routerName == null ? null : routerName.replace("'", "''");
            rs = AMConnectionPool.executeQueryStmt("select ROUTERID from NetflowRouters where ROUTERNAME='" + escapedName + "'");
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            // Closes the result set on every path, including the early returns.
            AMConnectionPool.closeStatement(rs);
        }
    }

}
