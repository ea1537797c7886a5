/*
 * Registers APM Insight applications and their instances as monitored resources, and handles
 * requests to manage, unmanage or delete agents. Creating either kind first adds a managed object
 * through addMO to get a resource id, inserts the type-specific row under that id, and then writes
 * threshold mappings and root-cause (RCA) mapper rows through SQLQueryAPI. An instance copies its
 * thresholds from its application's mappings, so the application's default mappings written by
 * createApplication are what an instance created later can copy. The agent methods gate on
 * operator permission through getIdsToProcess before calling the data collection utilities and
 * updateApmInsightMOState.
 */
package com.calvodex.apminsight.apm.mo;

import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.calvodex.apminsight.apm.attribute.APMAttrAndThresholdManager;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheKeys;
import com.calvodex.apminsight.server.DataConstants;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.attributes.ScheduledAttributeUpdater;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.mo.BasicAPMInsightMOManager;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Adds application and instance creation, and operator-gated agent handling for servlet requests,
 * on top of BasicAPMInsightMOManager.
 */
public class ApmInsightMOManager extends BasicAPMInsightMOManager implements APMInsightCacheKeys, DataConstants {

    public <K, V> Long isInstanceExist(long applicationId, Map<K, V> connectInfo) {

        // -1 is both the starting value and the value handed to the column lookup alongside
        // RESOURCEID.
        long instanceId = -1;
        try {
            String sql = SQLQueryAPI.getSQLString("get.instance.bycriteria", new Object[]{applicationId, connectInfo.get("hostname"), connectInfo.get("port"), connectInfo.get("application.type")});
            APMInsightLogger.getLogger().log(Level.INFO, "SQL to check the instance presence is = " + sql);
            // If the lookup yields null, unboxing the cast Long into the primitive throws a
            // NullPointerException, which the catch below rethrows as a RuntimeException.
            instanceId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Could not retreive the instance with the values " + connectInfo, e);
            throw new RuntimeException("Could not retreive the instance with the values " + connectInfo, e);
        }
        return instanceId;
    }

    public <K, V> Long createInstance(long applicationId, Map<K, V> connectionInfo) throws Exception {

        // The port is parsed as a long, so a missing or non-numeric port throws
        // NumberFormatException before any managed object exists; hostname "web1" with port
        // "08080" gives the name "web1:8080".
        String instanceName = String.valueOf(connectionInfo.get("hostname")) + ":" + Long.parseLong(String.valueOf(connectionInfo.get("port")));
        // Order must match addMO: resource name, type, display name, then an empty description.
        String[] moProps = new String[]{instanceName, ResourceType.INSTANCE.getName(), instanceName, ""};

        // The new resource id is used as the primary value of the add.instance row, so the managed
        // object must exist first.
        long instanceId = addMO(moProps);
        Object[] testValues = {instanceId, instanceName, applicationId, connectionInfo.get("hostname"),
                connectionInfo.get("port"), connectionInfo.get("application.type"), connectionInfo.get("agent.version")};

        String addInstanceQuery = SQLQueryAPI.getSQLString("add.instance", testValues);
        APMInsightLogger.getLogger().info("Add new instance query :: " + addInstanceQuery);
        SQLQueryAPI.executeUpdate(addInstanceQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        // Failures from here on are only logged: the instance id is still returned and its managed
        // object and instance row stay in place, possibly without some thresholds, RCA rows or
        // trace directory.
        try {
            InsightUtilApi.insertParentChildMapper(applicationId, instanceId);
            // Copies only attributes that already have a threshold on the application, so the
            // application's defaults must have been written before.
            copyAppMappingsToInstances(applicationId, instanceId);
            addInstanceRCAValues(instanceId);
            updateApplicationRCAValues(instanceId, applicationId);
            addInstanceRCARulesMapperValues(instanceId);
            FileUtil.getInstance().createDirectory(INS_TRACE_HOME_PREFIX + instanceId);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to add threshold mappings & RCA rules to the instance", e);
        }
        return instanceId;
    }


    public Long isApplicationExist(String applicationName) {

        long applicationId = -1;
        try {
            String sql = SQLQueryAPI.getSQLString("get.application.byname", new Object[]{applicationName});
            applicationId = (Long) SQLQueryAPI.getResultFromColumn(sql, -1, "RESOURCEID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while adding new application.", e);
            throw new RuntimeException(e);
        }
        return applicationId;
    }

    public <K, V> Long createApplication(Map<K, V> connectionInfo) throws Exception {
        // The name must be a String; any other value type throws ClassCastException before
        // anything is created.
        String applicationName = (String) connectionInfo.get("application.name");
        String[] moProps = new String[]{applicationName, ResourceType.APPLICATION.getName(), applicationName, ""};
        long applicationId = addMO(moProps);
        Object[] params = {applicationId, applicationName};
        String query = SQLQueryAPI.getSQLString("add.application", params);
        APMInsightLogger.getLogger().info("Add new application query :: " + query);
        // Unlike createInstance, failures in the mapping steps below are not caught, so they
        // propagate after the managed object and application row already exist.
        SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        addDefaultAppAttrThresholdMappings(applicationId);
        addApplicationRCARulesMapperValues(applicationId);
        // Starts the scheduled attribute updater once an application exists, if it is not already
        // running.
        if (!ScheduledAttributeUpdater.isRunning) {
            ScheduledAttributeUpdater.init();
        }
        return applicationId;
    }


    public boolean manageAgents(HttpServletRequest request) throws Exception {
        // Ids come back null when the caller lacks operator permission; the checks below then
        // leave everything unchanged and return false.
        String[] resourceIds = StringUtils.convertToStringArray(getIdsToProcess(request, ResponseCode.MANAGE_AGENT));
        if (resourceIds != null && resourceIds.length > 0) {
            // Data collection is started before the stored managed-object state is changed.
            DataCollectionControllerUtil.updateManageMonitors(resourceIds, null);            //called to start the data acquisition
            updateApmInsightMOState(resourceIds, ResponseCode.MANAGE_AGENT);
            return true;
        }
        return false;
    }

    public boolean unManageAgents(HttpServletRequest request) throws Exception {
        String[] resourceIds = StringUtils.convertToStringArray(getIdsToProcess(request, ResponseCode.UNMANAGE_AGENT));
        if (resourceIds != null && resourceIds.length > 0) {
            DataCollectionControllerUtil.updateUnManageMonitors(resourceIds, null);
            updateApmInsightMOState(resourceIds, ResponseCode.UNMANAGE_AGENT);
            return true;
        }
        return false;
    }

    public boolean deleteAgents(HttpServletRequest request) throws Exception {
        String[] resourceIds = StringUtils.convertToStringArray(getIdsToProcess(request, ResponseCode.DELETE_AGENT));
        if (resourceIds != null && resourceIds.length > 0) {
            // Only the ids returned by the state update, not the requested ones, are passed on for
            // deletion.
            String[] updatedresIds = (String[]) updateApmInsightMOState(resourceIds, ResponseCode.DELETE_AGENT);
            DataCollectionDBUtil.deleteMonitor(updatedresIds, new Properties(), "APM-Insight-Instance");
            return true;
        }
        return false;
    }

    /**
     * Adds an operator-permission check in front of the inherited id extraction; without
     * permission no ids are returned.
     */
    protected Long[] getIdsToProcess(HttpServletRequest request, ResponseCode requestOpn) throws Exception {
        if (!UserUtil.checkOperatorPermission(request)) {
            return null;
        }
        return super.getIdsToProcess(request, requestOpn);
    }

    /**
     * Creates the managed object and returns its resource id, read from the object after
     * dao.create and widened to long.
     */
    private static Long addMO(String... moProps) throws SQLException, UserTransactionException {
        // Fewer than four values are rejected; entries past the fourth are ignored.
        if (moProps.length < 4) {
            throw new IllegalArgumentException("Number of parameters to passed to create managed object must be 4 in the strict " +
                    "order - ResourceName, ResourceType, DisplayName & Description.");
        }
        String resourceName = moProps[0];
        String resourceType = moProps[1];
        String displayName = moProps[2];
        String description = moProps[3];

        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
        AMManagedObject ammo = new AMManagedObject();
        ammo.setRESOURCENAME(resourceName);
        ammo.setType(resourceType);
        ammo.setDISPLAYNAME(displayName);
        ammo.setDESCRIPTION(description);
        dao.create(ammo);
        return Integer.valueOf(ammo.getRESOURCEID()).longValue();
    }

    /**
     * For each application attribute, looks up that attribute's resource id under both resource
     * types and copies the application's threshold across to the instance.
     */
    private static void copyAppMappingsToInstances(long applicationId, long instanceId) throws Exception {
        for (Attribute attr : ResourceType.APPLICATION.getAttributes()) {
            long appAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.APPLICATION);
            long insAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.INSTANCE);
            copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
        }
        // Base attributes are copied only when both the application and instance types carry them.
        if (ResourceType.APPLICATION.hasBaseAttributes() && ResourceType.INSTANCE.hasBaseAttributes()) {
            Attribute[] baseAttr = Attribute.getBaseAttributes();
            for (Attribute attr : baseAttr) {
                long appAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.APPLICATION);
                long insAttrId = AttributeAndThresholdAPI.getAttributeResId(attr, ResourceType.INSTANCE);
                copyAppThresholdMappingsToInstances(applicationId, appAttrId, instanceId, insAttrId);
            }
        }
    }

    private static void addDefaultAppAttrThresholdMappings(Long applicationId) throws Exception {
        //mapping the default response time threshold (id 3) to the application
        Long appRespTimeAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.RESPONSE_TIME, ResourceType.APPLICATION);
        // Each threshold is written as a database row and then registered under the entity key
        // "applicationId_attributeId", e.g. application 10001 with attribute 42 gives "10001_42".
        SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{applicationId, appRespTimeAttrId, 3}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        String entity = applicationId.toString() + "_" + appRespTimeAttrId.toString();
        AttributeAndThresholdAPI.setThresholdconfiguration(entity, (long) 3);
        //mapping the default apdex threshold (id 8) to the application
        Long appApdexAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.APDEX, ResourceType.APPLICATION);
        SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{applicationId, appApdexAttrId, 8}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        entity = applicationId.toString() + "_" + appApdexAttrId.toString();
        AttributeAndThresholdAPI.setThresholdconfiguration(entity, (long) 8);
    }

    /**
     * The helper fills the list with dependent attribute ids and returns the health attribute id;
     * each dependent gets one row whose parent and child resource are both the instance, and an
     * empty list writes nothing.
     */
    private static void addInstanceRCAValues(long instanceId) throws Exception {
        List<Long> healthDependentAttrIds = new ArrayList<Long>();
        long healthAttrId = APMAttrAndThresholdManager.getHealthDependentDefaultAttrIds(ResourceType.INSTANCE, healthDependentAttrIds);
        for (Long healthDependentAttrId : healthDependentAttrIds) {
            SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[]{instanceId, healthAttrId, instanceId, healthDependentAttrId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }
    }

    /**
     * Links the new instance into its application's root-cause data: one row from instance health
     * to application health, then one row per availability-dependent attribute.
     */
    private static void updateApplicationRCAValues(long instanceId, long applicationId) throws Exception {

        //adding  instance to health mapping for application rootcause
        long applicationHealthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, ResourceType.APPLICATION);
        long instanceHealthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
        SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[]{applicationId, applicationHealthAttrId, instanceId, instanceHealthAttrId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        //adding instance to availability mapping for application rootcause
        List<Long> appAvailDependentAttrIds = new ArrayList<Long>();
        // The returned id is the application availability attribute; the list receives the
        // instance attributes it depends on.
        long appAvailAttrId = APMAttrAndThresholdManager.getAppAvailDependentDefaultAttrIds(appAvailDependentAttrIds);
        for (Long availAttrId : appAvailDependentAttrIds) {
            SQLQueryAPI.executeUpdate("insert.rca.mapper", new Object[]{applicationId, appAvailAttrId, instanceId, availAttrId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }
    }

    /**
     * Writes a single rules row for the instance's health attribute with the condition value 1.
     */
    private static void addInstanceRCARulesMapperValues(long instanceId) throws Exception {
        long healthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, ResourceType.INSTANCE);
        int anyConditionValue = 1;
        SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[]{instanceId, healthAttrId, anyConditionValue}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    /**
     * Writes two rules rows for the application, health and availability, both with the condition
     * value 1.
     */
    private static void addApplicationRCARulesMapperValues(long applicationId) throws Exception {
        long healthAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.HEALTH, ResourceType.APPLICATION);
        int anyConditionValue = 1;
        SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[]{applicationId, healthAttrId, anyConditionValue}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        long availAttrId = AttributeAndThresholdAPI.getAttributeResId(Attribute.AVAILABILITY, ResourceType.APPLICATION);
        SQLQueryAPI.executeUpdate("insert.rca.rules.mapper", new Object[]{applicationId, availAttrId, anyConditionValue}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    private static void copyAppThresholdMappingsToInstances(Long applicationId, Long appAttrId, Long instanceId, Long insAttrId) throws Exception {
        // No threshold on the application attribute means nothing is copied.
        Long appAttrThresholdId = AttributeAndThresholdAPI.getThresholdId(applicationId.toString(), appAttrId.toString());
        if (appAttrThresholdId != null) {
            // For example, application 10001 attribute 42 with threshold 3 and instance 10005
            // attribute 57 inserts (10005, 57, 3) and registers key "10005_57".
            SQLQueryAPI.executeUpdate("insert.attr.threshold", new Object[]{instanceId, insAttrId, appAttrThresholdId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            String entity = instanceId.toString() + "_" + insAttrId.toString();
            AttributeAndThresholdAPI.setThresholdconfiguration(entity, appAttrThresholdId);
        }
    }

    /**
     * The RequestInfo overloads take no action and report false; only the servlet-request versions
     * above act on agents.
     */
    @Override
    public boolean manageAgents(RequestInfo requestInfo) throws Exception {
        return false;
    }

    @Override
    public boolean unManageAgents(RequestInfo requestInfo) throws Exception {
        return false;
    }

    @Override
    public boolean deleteAgents(RequestInfo requestInfo) throws Exception {
        return false;
    }
}
