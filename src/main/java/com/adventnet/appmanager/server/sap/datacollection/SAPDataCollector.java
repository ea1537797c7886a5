/* Collector of the SAP monitors: gives SAP JCo the monitor's logon settings (AM_SAP_Config, as ScheduleSAPDataCollection
 * stores them) through SapDestinationDataProvider, under the destination name its deletion removes, and pings the SAP
 * system; the availability, health and response time are stored as the MySQL collector stores them, a failure leaves
 * the monitor down with JCo's message. */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.ext.Environment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class SAPDataCollector implements ApplnDataCollectionInf {
    /**
     * A single provider serves every SAP monitor; each poll adds its own destination to it.
     */
    private static final SapDestinationDataProvider provider = new SapDestinationDataProvider();

    public ApplnData[] getCollectedData(CollectData data) {
        int resourceid = ((ResourceConfig) data).getresourceID();
        long collectionTime = System.currentTimeMillis();
        AMDataCollectionHandler handler = AMDataCollectionHandler.getInstance();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The password is decoded in SQL through DBQueryUtil.decode.
            ps = AMConnectionPool.getConnection().prepareStatement("select HOST, SYSTEMNUMBER, CLIENT, USERNAME, " + DBQueryUtil.decode("PASSWORD")
                    + " as PASSWORD, LANGUAGE, ROUTERSTRING from AM_SAP_Config where RESOURCEID=?");
            ps.setInt(1, resourceid);
            rs = ps.executeQuery();
            // A monitor without a stored row fails the poll, and that message is stored.
            if (!rs.next()) {
                throw new Exception("no SAP settings stored for " + data.getResourceName());
            }
            // The key order matches the selected columns 1 to 7. A NULL column is stored as "".
            String[] keys = {"jco.client.ashost", "jco.client.sysnr", "jco.client.client", "jco.client.user", "jco.client.passwd", "jco.client.lang", "jco.client.saprouter"};
            Properties p = new Properties();
            for (int i = 0; i < keys.length; i++) {
                p.setProperty(keys[i], rs.getString(i + 1) == null ? "" : rs.getString(i + 1));
            }
            // Monitors with the same host, system number, client and user share one destination
            // name.
            String destinationName = "APM_SAPDestination_" + rs.getString("HOST") + "_" + rs.getString("SYSTEMNUMBER") + "_" + rs.getString("CLIENT") + "_" + rs.getString("USERNAME");
            // The settings are added before any registration, so the first lookup of this name can
            // find them.
            provider.addDestination(destinationName, p);
            // The check and the registration happen under one lock, so two concurrent polls cannot
            // both see the provider unregistered and both register it.
            synchronized (provider) {
                if (!Environment.isDestinationDataProviderRegistered()) {
                    Environment.registerDestinationDataProvider(provider);
                }
            }
            // The timing covers the destination lookup and the ping, not the database read.
            long start = System.currentTimeMillis();
            JCoDestinationManager.getDestination(destinationName).ping();
            handler.insertAvailandHealth(resourceid, data.getResourceType(), null, System.currentTimeMillis() - start, collectionTime);
        } catch (Exception e) {
            AMLog.debug("SAP : data collection of " + data.getResourceName() + " failed : " + e.getMessage());
            // A failed ping stores -1 with JCo's message, or "null" when the message is missing.
            handler.insertAvailandHealth(resourceid, data.getResourceType(), String.valueOf(e.getMessage()), -1, collectionTime);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }
}
