/*
 * Handles alert notifications and, when fault actions are enabled, passes each alert from a batch
 * or single notice to takeAction together with the notice's operation code. takeAction acts only
 * for operation 43 and for categories other than the trap and JMX notification IDs. For those
 * alerts it may escalate to the plugin, start an ActionExecuterThread, or delete the entity's
 * Alert and Event rows, depending on whether the severity changed and on the alert's group.
 * Exceptions inside takeAction are printed and not rethrown.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.util.XMLNode;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * This class is an implementation class from Alert Listener Interface
 *
 */
public class AMAlertListener implements AlertListener{
     AMConnectionPool pool=AMConnectionPool.getInstance(); 
     /**
      * Category IDs that takeAction skips entirely.
      */
     public static final int TRAP_ATTRIBUTE              = 3200;
     public static final int JMX_NOTIFICATION_ATTRIBUTE  = 3300;

      public AMAlertListener(){
        super();
    }

    /**
     * This is a method from the alert listener interface
     * @param ad AlertActionInformer
     */
    @Override
    public void listenAlert(AlertActionInformer ad) {

        int operation  = ad.getOperation();
        if(FaultUtil.ACTIONS_ENABLED)    {
            if (ad.isBatchUpdate()) {
                // Every alert in the batch is handled with the same operation code read above.
                Vector alertVectors = ad.getAlertList();
                Alert alert = null;
                for (Object alertObj: alertVectors) {
                    alert = (Alert)alertObj;
                    takeAction(alert, operation);
                }
            } else {
                Alert alert = ad.getAlert();
                takeAction(alert,operation);
            }
        } else {
            AMLog.debug("FAULT : Actions are disabled");
        }
    }

    /**
     * This method takes action for the received alert object by either starting an action executer thread or deleting the alert and its events
     * @param alert Alert object
     * @param operation alert operation
     */
    private void takeAction(Alert alert, int operation) {
        AMLog.logActionInfo("AMAlertListener::takeAction called for alert ID : "+alert.getId()+", entity : "+alert.getEntity()+", severity : "+alert.getSeverity()+", Category : "+alert.getCategory()+" and time : "+(new java.util.Date(alert.getModTime())).toString()+" ("+alert.getModTime()+")" );
		try {
			// The category must parse as an int; if it does not, the NumberFormatException reaches
			// the outer catch and no action is taken.
			int attributeId                = Integer.parseInt(alert.getCategory());
			int severity                   = alert.getSeverity();
			boolean isHealthID             = AMAttributesCache.isHealthAttribute(attributeId) || AMAttributesCache.isSecondaryLevelHealthAttribute(attributeId);
			
			if (operation == 43) {
				if (attributeId != TRAP_ATTRIBUTE && attributeId != JMX_NOTIFICATION_ATTRIBUTE) {
					// removeUserProperty reads and clears the flag in one step, so a newly created
					// alert is skipped once and later updates to it are processed.
					String isAlertNewlyCreated = alert.removeUserProperty("isAlertNewlyCreated");
					if (isAlertNewlyCreated != null) {
						boolean isNewlyCreated = Boolean.parseBoolean(isAlertNewlyCreated);
						if (isNewlyCreated) {
							return;
						}
					}
					if (alert.getPreviousSeverity() != alert.getSeverity()) {
						try {
							// Escalation failures are caught here so the local handling below
							// still runs.
							if (PluginUtil.isPlugin() && FaultUtil.pluginActionsEnabled && FaultUtil.isHealthId(alert.getCategory())) {
								AMActionExecuter.escalateAlarmToOpm(alert);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						if (isHealthID && attributeId != 18) {
							// Never true on an admin server; otherwise true if either
							// repeat-actions setting is on.
							boolean isRepeat = (!EnterpriseUtil.isAdminServer()) && (FaultUtil.REPEAT_ACTIONS_FOR_HEALTH || FaultUtil.repeat_ACTIONS_FOR_HEALTH_UNTIL_PICKED);
							// Attribute 18 is excluded from this early return by the check above.
							if (isRepeat && (severity == 4 || severity == 1)) {
								AMLog.logActionInfo("AMAlertListener : Action not executed for Repeat actions for entity:"+alert.getEntity());
								return;
							}
						}

						String groupName = alert.getGroupName();
						if (groupName != null) {
							// Only these two groups start an action thread; AppManager_Trap alerts
							// are left alone, and every other group has its rows deleted.
							if (groupName.equals("AppManager") || groupName.equals("AppManager_Component")) {
								ActionExecuterThread actionThread = new ActionExecuterThread(alert);
								actionThread.start();
							} else if (!groupName.equals("AppManager_Trap")) {
								// escape quotes so the entity cannot break out of the SQL literal
								String entity = String.valueOf(alert.getEntity()).replace("'", "''");
								// Alert rows are deleted before Event rows for the same entity;
								// for example, an entity a'b is matched as 'a''b', and a null
								// entity becomes the text null.
								String query = "delete from Alert where ENTITY='"+entity+"'";
								AMConnectionPool.executeUpdateStmt(query);
								query = "delete from Event where ENTITY='"+entity+"'";
								AMConnectionPool.executeUpdateStmt(query);
							}
						} else {
							// escape quotes so the entity cannot break out of the SQL literal
							String entity = String.valueOf(alert.getEntity()).replace("'", "''");
							String query = "delete from Alert where ENTITY='"+entity+"'";
							AMConnectionPool.executeUpdateStmt(query);
							query = "delete from Event where ENTITY='"+entity+"'";
							AMConnectionPool.executeUpdateStmt(query);
						}
					} else {
						// With an unchanged severity, severity 5 does nothing; any other value may
						// still start the action thread and escalate.
						if(alert.getSeverity() != 5) {
						ArrayList<Integer> aListAttrbIds = FaultUtil.getAttrbIdsToCallAddEventWhenSameState();
						// A null list from FaultUtil counts as no match.
						boolean repeatActionWhenSameSeverity = (aListAttrbIds != null && aListAttrbIds.contains(attributeId));
						// Availability IDs, attributes 17 and 18, IDs in the configured list, or
						// running on an admin server each start an action thread.
						if( FaultUtil.isAvailabilityId( String.valueOf(attributeId) ) || attributeId == 17 || attributeId == 18 || repeatActionWhenSameSeverity || EnterpriseUtil.isAdminServer) {
							ActionExecuterThread actionThread = new ActionExecuterThread(alert);
							actionThread.start();
						}
						try {
							// This escalation runs whether or not the action thread was started.
							if (PluginUtil.isPlugin() && FaultUtil.pluginActionsEnabled && FaultUtil.isHealthId(alert.getCategory())) {
								AMActionExecuter.escalateAlarmToOpm(alert);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						}
					}
				} else {
					return;
				}
			}
        }catch (Exception e) {
              e.printStackTrace();
        }
    }

    /**
     * Required by AlertListener; XML updates are ignored.
     */
    public void update(XMLNode xmlnode) {

    }
}
