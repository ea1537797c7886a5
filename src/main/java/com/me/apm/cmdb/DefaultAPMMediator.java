/*
 * Adapts the monitoring data model to the help-desk handler framework by supplying CI types,
 * connection settings and cached CI and ticket settings, deciding which monitors may become CIs,
 * and building CIRelationShip objects from AM_PARENTCHILDMAPPER rows. getRelationShips merges the
 * child relationship, one relationship per parent, a dependent-device relationship and, for SYS
 * resources, the monitors running on them. Business service groups (resource group HAI) use the
 * "Hosted on" relationship type and everything else uses "Uses". While the help desk is down,
 * hdDown snapshots alerts and CI details into static maps, and hdUp replays and clears them; the
 * constructor reloads both maps from persisted data.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.me.helpdesk.conf.HandlerConf;
import com.me.helpdesk.conf.HelpDeskConnectionSettings;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.factory.handler.defaults.AbstractHelpDeskHandler;
import com.me.helpdesk.factory.handler.interfaces.Mediator;
import com.me.helpdesk.object.CISettings;
import com.me.helpdesk.object.ConfigurationItem;
import com.me.helpdesk.object.ConfigurationItemComposite;
import com.me.helpdesk.object.ConfigurationItemType;
import com.me.helpdesk.object.TicketSettings;
import com.me.helpdesk.object.relationship.CIRelationShip;
import com.me.helpdesk.object.relationship.RelatedCIs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultAPMMediator extends AbstractHelpDeskHandler implements
        Mediator, HelpDeskConstants {

	/**
	 * Set to true by hdSettingsChanged and read by isHDSettingsChanged; nothing here sets it back
	 * to false.
	 */
	private boolean hdSettingsChanged=false;
    private static final String DEFAULTRELATIONSHIP = "Uses";

    private static final String BSGRELATIONSHIP = "Hosted on";

    private static Logger logger = Logger.getLogger("CMDB");

    /**
     * Static, so every mediator instance shares these maps, and each new instance's constructor
     * overwrites them with freshly loaded data.
     */
    private static Map<Integer, List<String>> alertDetails = null;
    private static Map<Integer, List<String>> ciDetails = null;

    public DefaultAPMMediator(HandlerConf handlerConf) {
        super(handlerConf, null);
        alertDetails = APMHDSettingsUtil.getAlertDetailsDuringHDDown();
        ciDetails = APMHDSettingsUtil.getCIDetailsDuringHDDown();
    }

    public ConfigurationItemType getConfigurationItemType(ConfigurationItemComposite ciComposite) {
        return CITypeUtil.getConfigurationItemType(ciComposite);
    }

    public ConfigurationItemType getParentConfigurationItemType(ConfigurationItemType ciType) {
        // The parent type is looked up by the PARENTMONITORTYPE attribute of the given type, which
        // must be a String or null for the cast to succeed.
        return CITypeUtil.getConfigurationItemType((String) ciType.getAttribute("PARENTMONITORTYPE"));
    }

    /**
     * Order of the result is child relationship, then parent relationships, dependent-device
     * relationship, then monitors running for SYS; a null CI or a resource ID of 0 or less gives
     * an empty list. RESOURCEID must be an Integer attribute for the unboxing cast.
     */
    public List<CIRelationShip> getRelationShips( ConfigurationItem ci){
        List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        if (ci != null) {

            int resourceId = (Integer) ci.getAttribute("RESOURCEID");
            if (resourceId > 0) {
                CIRelationShip ciRel = getChildRelationShips(ci);
                if (ciRel != null) {
                    toReturn.add(ciRel);
                }
                toReturn.addAll(getParentRelationShips(ci));

                CIRelationShip depCiRel = APMHelpDeskUtil.getDependentDeviceCIRelationShipObject(resourceId);
                if (depCiRel != null) {
                    toReturn.add(depCiRel);
                }

                // Only system resources, with group SYS, get the relationship to the monitors
                // running on them.
                if ("SYS".equalsIgnoreCase((String) ci.getAttribute("RESOURCEGROUP"))) {
                    CIRelationShip temp = getMonitorsRunning(ci);
                    if (temp != null) {
                        toReturn.add(temp);
                    }

                }

            }

        }

        return toReturn;
    }

    /*Returns the relationship of a SYS CI to the CIs of the monitors running on it*/
    private CIRelationShip getMonitorsRunning(ConfigurationItem ci) {

        CIRelationShip toReturn = null;
        // The SYS CI is the named side and each monitor found becomes a related CI grouped under
        // its own CI type.
        if (ci.getAttribute("RESOURCEGROUP").toString().equals("SYS")) {
            try {
                List<Map<String, String>> list1 = RelationShipUtil.getAllMonitors(ci.getCiName(), Integer.toString((Integer) ci.getAttribute("RESOURCEID")), "admin");
                for (Map<String, String> temp : list1) {
                    // Failures are caught per monitor, so one monitor whose fields cannot be read
                    // is logged and skipped while the rest are still added.
                    try {
                        String resourceId = temp.get("RESOURCEID");
                        Map<String, String> fieldsMap = APMHelpDeskUtil.getCIMandatoryFields(Integer.parseInt(resourceId));
                        String childCIType = fieldsMap.get("CI Type");
                        String childCIName = fieldsMap.get("Name");
                        // Created lazily, so the method returns null when no monitor was found or
                        // every one failed.
                        if (toReturn == null) {
                            toReturn = new CIRelationShip(ci.getCiName(), DEFAULTRELATIONSHIP, HelpDeskConstants.Operation.add);
                        }
                        // Monitors of the same CI type share one RelatedCIs entry; two monitors of
                        // type X give one X group with two names.
                        RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);
                        if (relCIs == null) {
                            relCIs = new RelatedCIs(childCIType);
                            toReturn.setRelatedCIs(childCIType, relCIs);
                        }
                        relCIs.addRelatedCI(childCIName, null);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception occured {0}", e);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            }
        }
        return toReturn;
    }

    /**
     * Produces one relationship per parent row, each named after the parent and listing this CI
     * under this CI's type.
     */
    private List<CIRelationShip> getParentRelationShips(ConfigurationItem ci) {
        List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        int resourceId = (Integer) ci.getAttribute("RESOURCEID");
        if (resourceId > 0) {
            // For HAI parents the type comes from AM_HOLISTICAPPLICATION: ha.TYPE 0 with GROUPTYPE
            // 1 stays HAI, other top-level groups use mgt.TYPE, and sub-groups whose mgt.TYPE is
            // HAI become HAI_SUB; display names fall back to the raw TYPE through COALESCE.
            String query = new StringBuilder("select parent.RESOURCEID,parent.RESOURCENAME,parent.DISPLAYNAME,case parent.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else (case mgt.TYPE when 'HAI' then '").append("HAI_SUB").append("' else mgt.TYPE end) END) ELSE parent.TYPE END as PARENTRESTYPE,case parent.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(parentType.DISPLAYNAME,parent.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(parentType.DISPLAYNAME,parent.TYPE) END PARENTCITYPE,parentType.RESOURCEGROUP,parentType.SUBGROUP from AM_ManagedObject parent join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID left join AM_ManagedResourceType parentType  on parent.TYPE=parentType.RESOURCETYPE left join AM_HOLISTICAPPLICATION ha on ha.HAID=parent.RESOURCEID left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE where child.RESOURCEID=").append(resourceId).toString();
            
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);

                while (rs.next()) {
                    String parentResId = rs.getString("RESOURCEID");
                    // JDBC column labels are matched case-insensitively, so this reads the
                    // DISPLAYNAME column.
                    String parentDisplayName = rs.getString("DISPLAYNAMe");
                    String parentCiName = rs.getString("RESOURCENAME");
                    String parentCIType = rs.getString("PARENTCITYPE");
                    String parentResGrp = rs.getString("RESOURCEGROUP");
                    String parentResType = rs.getString("PARENTRESTYPE");
                    String parentSubGrp = rs.getString("SUBGROUP");

                    CIManagedObject parCiMo = new CIManagedObject(parentCiName, parentDisplayName, Integer.parseInt(parentResId), parentResType);
                    parCiMo.setResGrp(parentResGrp);
                    parCiMo.setResSubGrp(parentSubGrp);
                    parCiMo.setResTypeDisplayName(parentCIType);
                    // The relationship type follows the parent's group: an HAI parent gives
                    // "Hosted on", any other gives "Uses".
                    String relationshiptype = "HAI".equalsIgnoreCase(parentResGrp) ? BSGRELATIONSHIP : DEFAULTRELATIONSHIP;
                    // The relationship is keyed by the name CIManagedObject derives, not the raw
                    // RESOURCENAME column.
                    CIRelationShip rel = new CIRelationShip(parCiMo.getCIResName(), relationshiptype, HelpDeskConstants.Operation.add);
                    toReturn.add(rel);
                    RelatedCIs relCIs = rel.getRelatedCIs(ci.getCiType());
                    if (relCIs == null) {
                        relCIs = new RelatedCIs(ci.getCiType());
                        rel.setRelatedCIs(ci.getCiType(), relCIs);
                    }
                    relCIs.addRelatedCI(ci.getCiName(), null);

                }
            } catch (SQLException e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            } finally {
                // Closes the statement behind the result set whether or not the query failed.
                AMConnectionPool.closeStatement(rs);
            }

        }
        return toReturn;

    }

    /**
     * Returns one relationship named after this CI that groups all its children by CI type, or
     * null when it has no children.
     */
    private CIRelationShip getChildRelationShips(ConfigurationItem ci) {
        CIRelationShip toReturn = null;
        int resourceId = (Integer) ci.getAttribute("RESOURCEID");
        if (resourceId > 0) {
            StringBuilder query = new StringBuilder("select child.RESOURCEID,child.RESOURCENAME,child.DISPLAYNAME,case child.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then 'HAI' else mgt.TYPE END)else (case mgt.TYPE when 'HAI' then '").append("HAI_SUB").append("' else mgt.TYPE end) END) ELSE child.TYPE END as CHILDRESTYPE,case child.TYPE when 'HAI' THEN (CASE ha.TYPE when 0 then ( CASE ha.GROUPTYPE when 1 then COALESCE(childType.DISPLAYNAME,child.TYPE) else mgt.DISPLAYNAME END)else mgt.DISPLAYNAME END) ELSE COALESCE(childType.DISPLAYNAME,child.TYPE) END CHILDCITYPE,childType.RESOURCEGROUP,childType.SUBGROUP from AM_ManagedObject parent join AM_PARENTCHILDMAPPER pc on pc.PARENTID=parent.RESOURCEID join AM_ManagedObject child on child.RESOURCEID=pc.CHILDID ");
          // Matches the join used by the resync query: with second-level types configured,
          // children without a resource-type row are kept.
          if(APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes() != null && !APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes().isEmpty()) {
            query.append(" left ");
          }
            // The query is filtered on parent.RESOURCEID, so it returns this CI's direct children
            // from AM_PARENTCHILDMAPPER.
            query.append(" join AM_ManagedResourceType childType on child.TYPE=childType.RESOURCETYPE left join AM_HOLISTICAPPLICATION ha on ha.HAID=child.RESOURCEID left join AM_MONITORGROUP_TYPES mgt on mgt.TYPEID=ha.GROUPTYPE where parent.RESOURCEID=").append(resourceId);

            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query.toString());

                while (rs.next()) {
                    String childResId = rs.getString("RESOURCEID");
                    String childCiName = rs.getString("RESOURCENAME");
                    String childDispName = rs.getString("DISPLAYNAME");
                    String childCIType = rs.getString("CHILDCITYPE");
                    String childResType = rs.getString("CHILDRESTYPE");
                    String childResGrp = rs.getString("RESOURCEGROUP");
                    String childSubGrp = rs.getString("SUBGROUP");

                    CIManagedObject childCiMo = new CIManagedObject(childCiName, childDispName, Integer.parseInt(childResId), childResType);
                    childCiMo.setResGrp(childResGrp);
                    childCiMo.setResSubGrp(childSubGrp);
                    childCiMo.setResTypeDisplayName(childCIType);

                    // Type and name are re-read from CIManagedObject so related entries use its
                    // derived values instead of the raw columns.
                    childCIType = childCiMo.getCItype();
                    childCiName = childCiMo.getCIResName();

                    if (toReturn == null) {
                        // The relationship type depends on this CI's own group, so an HAI group
                        // holding monitors uses "Hosted on".
                        String relationshiptype = "HAI".equalsIgnoreCase((String) ci.getAttribute("RESOURCEGROUP")) ? BSGRELATIONSHIP : DEFAULTRELATIONSHIP;
                        toReturn = new CIRelationShip(ci.getCiName(), relationshiptype, HelpDeskConstants.Operation.add);
                    }
                    RelatedCIs relCIs = toReturn.getRelatedCIs(childCIType);
                    if (relCIs == null) {
                        relCIs = new RelatedCIs(childCIType);
                        toReturn.setRelatedCIs(childCIType, relCIs);
                    }
                    relCIs.addRelatedCI(childCiName, null);

                }
            } catch (SQLException e) {
                logger.log(Level.WARNING, "Exception occured {0}", e);
            } finally {
                AMConnectionPool.closeStatement(rs);
            }

        }
        return toReturn;

    }

    /**
     * Only HAI composites get delete relationships, one "Hosted on" delete per member CI; any
     * other composite yields an empty list.
     */
    public List<CIRelationShip> getDeleteRelationShips(ConfigurationItemComposite ciComposite) {
        List<CIRelationShip> toReturn = new ArrayList<CIRelationShip>();
        if ("HAI".equalsIgnoreCase((String) ciComposite.getAttribute("RESOURCEGROUP"))) {
            toReturn = new ArrayList<CIRelationShip>();
            for (ConfigurationItem ci : ciComposite.getCis()) {
                CIRelationShip rel = new CIRelationShip(ci.getCiName(), BSGRELATIONSHIP, HelpDeskConstants.Operation.delete);
                toReturn.add(rel);
            }
        }
        return toReturn;
    }

    public HelpDeskConnectionSettings getHelpDeskConnectionSettings() {
        return APMHelpDeskUtil.getHelpDeskConnectionSettings();
    }

    public boolean isAllowed(ConfigurationItemComposite ciComposite) {

        boolean toReturn = true;
        // Checked before the try, so a missing MONITORTYPE or LEVEL reaches the caller as a
        // RuntimeException rather than being logged.
        if ((ciComposite.getAttribute("MONITORTYPE") == null) || ciComposite.getAttribute("LEVEL") == null) {
            throw new RuntimeException(" Manadatory Attributes MONITORTYPE/LEVEL  missing in ciComposite");
        }
        String monitorType = (String) ciComposite.getAttribute("MONITORTYPE");
        try {
            // Node resources are never allowed, whatever their level.
            if ("Node".equalsIgnoreCase(monitorType)) { //filter out node resources
                toReturn = false;
            }
            else {
                String level = (String) ciComposite.getAttribute("LEVEL");
                CISettings ciSettings = getCISettings();
                // Level "1" is allowed unless its type is excluded, and a null exclude list allows
                // it; level "2" is allowed only if its type is in the include list, so a null list
                // rejects it. For example, level "2" type X is allowed only when X is included.
                if ("1".equals(level)) {
                    List<String> excludeFirstLevelMonitorTypes = ciSettings.getExcludeFirstLevelMonitorTypes();
                    if (excludeFirstLevelMonitorTypes != null) {
                        toReturn = !excludeFirstLevelMonitorTypes.contains(monitorType);
                    }
                }
                else if ("2".equals(level)) {
                    List<String> includeSecondLevelMonitorTypes = ciSettings.getIncludeSecondLevelMonitorTypes();
                    toReturn = includeSecondLevelMonitorTypes != null && includeSecondLevelMonitorTypes.contains(monitorType);
                }
                else { //Ignore Third and Higher levels
                    toReturn = false;
                }
            }
        } catch (Exception e) {
            // An exception leaves the value set so far, which is true if it was thrown before any
            // assignment.
            logger.log(Level.WARNING, "Exception occured {0}", e);
        }

        return toReturn;
    }

    public CISettings getCISettings() {
        return APMHDSettingsUtil.getCiSettingsCache();
    }

    public TicketSettings getTicketSettings() {
        return APMHDSettingsUtil.getTicketSettingsCache();
    }

    public void hdDown() {
        //Store Alarm information
        if(getTicketSettings().isTicketingEnabled()) {
            alertDetails = APMHDSettingsUtil.persistAlertDetails();
            logger.log(Level.INFO,"CMDB NOTIFICATION:SDP IS DOWN: alertDetails:"+alertDetails);
        }
//Store CI information
        if(getCISettings().iscISyncEnabled()) {
            ciDetails = APMHDSettingsUtil.persistCIDetails();
            logger.log(Level.INFO,"CMDB NOTIFICATION:SDP IS DOWN: ciDetails: "+ciDetails);
        }
    }

    /**
     * Runs both replays unconditionally: alerts are turned into tickets before CIs are synced, and
     * each map is cleared after its stored settings are deleted, so a later hdUp without an hdDown
     * passes null maps.
     */
    public void hdUp() {
        //add all Alarms in alertDetails and then delete the Settings
        logger.log(Level.INFO,"CMDB NOTIFICATION:SDP IS RUNNING:alertDetails: "+alertDetails);
        APMHelpDeskUtil.raiseTicketsForAlertsRaisedDuringHDDown(alertDetails);
        APMHDSettingsUtil.deleteSettings(3);
        alertDetails=null;
        logger.log(Level.INFO,"CMDB NOTIFICATION:SDP IS RUNNING:ciDetails: "+ciDetails);
        APMHelpDeskUtil.syncCIsDuringHDDown(ciDetails);
        APMHDSettingsUtil.deleteSettings(4);
        ciDetails=null;

    }
    public void hdSettingsChanged() {
    	hdSettingsChanged=true;
    }
    public boolean isHDSettingsChanged(){
    	return hdSettingsChanged;
    }

}
