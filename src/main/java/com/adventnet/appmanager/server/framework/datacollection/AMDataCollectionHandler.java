package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The server's data collection helper: schedules a resource's collection, keeps its CollectData
 * row, stores availability, health and the last error of a poll, runs plain queries, and holds
 * the application configurations (MBean lookup and components) read from AMDataCollection.xml.
 */
public class AMDataCollectionHandler {

    private static AMDataCollectionHandler handler = new AMDataCollectionHandler();

    private Hashtable applications = new Hashtable();

    public static AMDataCollectionHandler getInstance() {
        return handler;
    }

    /**
     * Reads AMDataCollection.xml: each Application element (attributes type, lookupclass and
     * deploymbeans) holds Version elements (ID, JAR-LOCATION) and MLet elements for its MBean
     * server lookup, and Component elements (name, objectname, invoketype, method) with Param
     * elements (name, value).
     */
    public boolean parse(String fileName) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
            NodeList apps = doc.getElementsByTagName("Application");
            for (int i = 0; i < apps.getLength(); i++) {
                Element app = (Element) apps.item(i);
                ApplicationConfig config = new ApplicationConfig(app.getAttribute("type"), app.getAttribute("lookupclass"));
                MBeanServerLookUp lookUp = config.getLookUpObject();
                lookUp.setDeployMBeans("true".equalsIgnoreCase(app.getAttribute("deploymbeans")));
                NodeList versions = app.getElementsByTagName("Version");
                for (int j = 0; j < versions.getLength(); j++) {
                    lookUp.setVersionProps(attributes((Element) versions.item(j)));
                }
                NodeList mlets = app.getElementsByTagName("MLet");
                for (int j = 0; j < mlets.getLength(); j++) {
                    lookUp.setMletProps(attributes((Element) mlets.item(j)));
                }
                NodeList comps = app.getElementsByTagName("Component");
                for (int j = 0; j < comps.getLength(); j++) {
                    Element comp = (Element) comps.item(j);
                    ComponentConfig cc = new ComponentConfig(comp.getAttribute("name"), comp.getAttribute("objectname"),
                            comp.getAttribute("invoketype"), comp.getAttribute("method"));
                    NodeList params = comp.getElementsByTagName("Param");
                    for (int k = 0; k < params.getLength(); k++) {
                        Element param = (Element) params.item(k);
                        cc.getMBeanParams().setProperty(param.getAttribute("name"), param.getAttribute("value"));
                    }
                    config.getComponentConfigs().put(cc.getComponentName(), cc);
                }
                applications.put(config.getType(), config);
            }
            return true;
        } catch (Exception e) {
            AMLog.fatal("AMDataCollectionHandler : unable to parse " + fileName, e);
            return false;
        }
    }

    private static java.util.Properties attributes(Element e) {
        java.util.Properties p = new java.util.Properties();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            p.setProperty(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
        }
        return p;
    }

    public ApplicationConfig getApplicationConfig(String resourceType) {
        return (ApplicationConfig) applications.get(resourceType);
    }

    /**
     * Starts the periodic collection of the resource; with performImmediate the first poll runs now.
     */
    public static void scheduleDataCollection(CollectData data, boolean performImmediate) {
        new PerformDataCollection(data.getResourceName(), data.getComponentName(), data.getPollInterval(), performImmediate);
    }

    /** Sets the poll interval (seconds) and state of the collect data and of its CollectData row. */
    public void updateCollectData(String resourceName, String componentName, int pollInterval, boolean active) {
        CollectData data = ApplnDataCollectionHandler.getInstance().getCollectData(resourceName, componentName);
        if (data != null) {
            data.setPollInterval(pollInterval);
            data.setActive(active);
        }
        update("update CollectData set POLLINTERVAL=?, ACTIVE=? where RESOURCENAME=? and COMPONENTNAME=?",
                new Object[] {new Integer(pollInterval), String.valueOf(active), resourceName, componentName});
    }

    public void insertAvailandHealth(int resourceID, int availability, int health, long responseTime, long collectionTime) {
        update("insert into AM_ManagedObjectData values(?,?,?,?,?)", new Object[] {new Integer(resourceID),
            new Integer(availability), new Integer(health), new Long(responseTime), new Long(collectionTime)});
    }

    /**
     * Stores a poll of a monitor the framework polls, as the collectors of IIS and Sybase do: applies its type's
     * availability threshold (1 up, 0 down with the error) and, when up, its response time threshold, takes its health
     * from the RCA of its type's health attribute, and stores availability, health, response time and the error.
     */
    public void insertAvailandHealth(int resourceID, String resourceType, String error, long responseTime, long collectionTime) {
        AMThresholdApplier applier = new AMThresholdApplier();
        String availabilityId = AMAttributesCache.getAvailabilityId(resourceType);
        String responseTimeId = AMAttributesCache.getResponseTimeId(resourceType);
        String healthId = AMAttributesCache.getHealthId(resourceType);
        if (availabilityId != null) {
            applier.applyThreshold(resourceID, Integer.parseInt(availabilityId), error == null ? 1L : 0L, collectionTime, error == null ? "" : error);
        }
        if (error == null && responseTimeId != null) {
            applier.applyThreshold(resourceID, Integer.parseInt(responseTimeId), responseTime, collectionTime);
        }
        // a type without a health attribute (TELNET) keeps the plain up / down health
        int health = healthId == null ? (error == null ? 5 : 1) : new AMRCAnalyser().applyRCA(resourceID, Integer.parseInt(healthId), collectionTime);
        insertAvailandHealth(resourceID, error == null ? 1 : 0, health, error == null ? responseTime : -1, collectionTime);
        updateError(resourceID, error == null ? "Data Collection Sucessful" : error);
    }

    public void updateError(int resourceID, String message) {
        update("update AM_RESOURCECONFIG set ERRORMSG=? where RESOURCEID=?", new Object[] {message, new Integer(resourceID)});
    }

    /**
     * Runs the query and returns its rows, each an ArrayList of the column values as strings.
     */
    public ArrayList getRows(String query) {
        ArrayList rows = new ArrayList();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                ArrayList row = new ArrayList();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            AMLog.debug("AMDataCollectionHandler : query failed " + query + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return rows;
    }

    public int executeUpdateStmt(String query) {
        try {
            return AMConnectionPool.executeUpdateStmt(query);
        } catch (SQLException e) {
            AMLog.debug("AMDataCollectionHandler : update failed " + query + " : " + e.getMessage());
            return -1;
        }
    }

    private static void update(String sql, Object[] values) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            AMLog.debug("AMDataCollectionHandler : " + sql + " failed : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
