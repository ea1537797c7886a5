package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.topodb.ManagedObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Base of the JMX application server collectors: the resources whose web application, servlet or
 * EJB collection is switched off (AM_MONITOR_DISABLECOLLECTION), the protocol version discovery
 * stored (InetService), and the reachability probe that decides whether the server is up.
 */
public abstract class AMDataCollector {

    protected Set disablewebapplist = load("WEBAPP");
    protected Set disableServletlist = load("SERVLET");
    protected Set disableEjblist = load("EJB");

    /** Why the last probe failed ("Connection Failure ...", "unknown host ..."), else null. */
    protected String errorMessage;

    public abstract ApplnData[] getCollectedData(CollectData collectData, ManagedObject mobject, String version);

    /** The server's static details (name, version, ...) read from its MBeans; null when not connected. */
    protected abstract Properties getServerStaticDetails();

    private static Set load(String component) {
        Set ids = new HashSet();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=?");
            ps.setString(1, component);
            rs = ps.executeQuery();
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        } catch (Exception e) {
            AMLog.debug("AMDataCollector : cannot read AM_MONITOR_DISABLECOLLECTION : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return ids;
    }

    protected String getProtocolVersionforResource(String resourceName) throws Exception {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select PROTOCOLVERSION from InetService where NAME=?");
        ResultSet rs = null;
        try {
            ps.setString(1, resourceName);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : "";
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Opens a connection to the server's port: the time it took in ms (errorMessage, which a failed lookup may have set, is kept), or -1 with errorMessage set
     * when it fails. With recordError the failure is also stored as the monitor's error.
     */
    protected long rediscoverWLS(AMAdvancedResourceConfig config, long dcTime, boolean recordError) {
        long start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(config.getHostName(), config.getApplnDiscPort()), 30000);
            return System.currentTimeMillis() - start;
        } catch (UnknownHostException e) {
            errorMessage = "unknown host " + config.getHostName();
        } catch (Exception e) {
            errorMessage = "Connection Failure " + e.getMessage();
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        if (recordError) {
            AMDataCollectionHandler.getInstance().updateError(config.getResourceID(), errorMessage);
        }
        return -1;
    }

    /** The rows of one poll, before the JMS and SAF rows; logged, as this build maps no WebLogic row to a threshold attribute. */
    protected void processForThreshold(ApplnData[] rows, AMAdvancedResourceConfig config, long dcTime) {
        AMLog.debug("AMDataCollector : " + (rows == null ? 0 : rows.length) + " rows for " + config.getResourceID());
    }

    /** JMS server rows collected for the resource; logged, as this build stores no JMS tables. */
    protected void insertAndProcessThresholdforJMS(List rows, int resourceid, long dcTime, int pollInterval) {
        AMLog.debug("AMDataCollector : " + (rows == null ? 0 : rows.size()) + " JMS server rows for " + resourceid);
    }

    /** SAF agent rows collected for the resource; logged, as this build stores no SAF tables. */
    protected void insertAndProcessThresholdforSAF(List rows, int resourceid, long dcTime, int pollInterval) {
        AMLog.debug("AMDataCollector : " + (rows == null ? 0 : rows.size()) + " SAF agent rows for " + resourceid);
    }
}
