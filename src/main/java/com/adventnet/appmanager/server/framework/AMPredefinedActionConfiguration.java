/*
 * Copies the predefined action settings of a monitor type onto individual resources.
 * applyPredefinedActions looks up each resource's monitor type and reads that type's
 * AM_PredefinedAction rows with ID 0. It turns each row into a map of resourceid, attributeid,
 * severity and actionid. insertPredefinedConfigurations turns these maps into delete-then-insert
 * statements on AM_ATTRIBUTEACTIONMAPPER, and on AM_ATTRIBUTEACTIONSTATUS for health attributes,
 * and runs them as one batch. On a managed server, statements for action ids from 10000 up to but
 * excluding 10000000 are also passed to EnterpriseUtil.addUpdateQueryToFile. Exceptions are
 * printed, not thrown.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AMPredefinedActionConfiguration {

    /**
     * A null or empty vector does nothing. Ids whose monitor type is null are skipped. A
     * non-numeric id throws outside the inner try, which abandons the remaining ids and the insert
     * step as well.
     */
    public static void applyPredefinedActions(Vector<String> resourceIds) {

        if ((resourceIds == null) || resourceIds.isEmpty()) {
            return;
        }
        ResultSet rs = null;
        ArrayList<HashMap<String, Integer>> actionConfg = new ArrayList<HashMap<String, Integer>>();
        String monitorType = null;
        String resID = null, query = null;

        try {
            Iterator<String> hashIterator = resourceIds.iterator();

            while ( hashIterator.hasNext() ) {
                resID = hashIterator.next();
                monitorType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resID));
                if (monitorType == null) {
                    continue;
                }

                // Every row yields one map tagged with the current resource id, so three resources
                // of a type with four predefined rows give twelve entries.
                query = new StringBuilder("select AM_PredefinedAction.ATTRIBUTEID,AM_PredefinedAction.SEVERITY,AM_PredefinedAction.ACTIONID from AM_PredefinedAction WHERE AM_PredefinedAction.ID = 0 and AM_PredefinedAction.RESOURCETYPE='" + monitorType + "'").toString();
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        HashMap<String, Integer> actions = new HashMap<String, Integer>();
                        actions.put("resourceid", Integer.parseInt(resID));
                        actions.put("attributeid", rs.getInt("ATTRIBUTEID"));
                        actions.put("severity", rs.getInt("SEVERITY"));
                        actions.put("actionid", rs.getInt("ACTIONID"));
                        actionConfg.add(actions);
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // The result set is closed after each resource, so a failed query loses only
                    // that resource's rows.
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            insertPredefinedConfigurations(actionConfg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertPredefinedConfigurations(ArrayList<HashMap<String, Integer>> actionsList){
        insertPredefinedConfigurations(actionsList, -1);
    }

    /**
     * An attributeID of -1 means no filter; any other value keeps only entries for that attribute.
     */
    public static void insertPredefinedConfigurations(ArrayList<HashMap<String, Integer>> actionsList, int attributeID){
        try{
            Vector<Integer> actionResids = new Vector<Integer>();
            Vector<String> resIDActionIDs = new Vector<String>();
            ArrayList<String> aListQueries = new ArrayList<String>();


            for(int i = 0; i < actionsList.size(); i++){
                HashMap<String, Integer> actions = actionsList.get(i);
                int resId = actions.get("resourceid");
                int attrbId = actions.get("attributeid");
                int severity = actions.get("severity");
                int actionID = actions.get("actionid");
                if(attributeID != -1 && attrbId != attributeID){
                    continue;
                }
                // Health and secondary-level health attributes also get their
                // AM_ATTRIBUTEACTIONSTATUS rows reset.
                boolean isHealthID = ((AMAttributesCache.isHealthAttribute(attrbId) || (AMAttributesCache.isSecondaryLevelHealthAttribute(attrbId))));
                // Old rows for a resource and attribute pair are deleted only the first time the
                // pair appears. For example, two entries for resource 5 and attribute 12 produce
                // one delete followed by two inserts.
                String residactionidpair = String.valueOf(resId) + "#" + String.valueOf(attrbId);

                if (resIDActionIDs.contains(residactionidpair) == false) {
                    String delQuery = "delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + resId + " AND ATTRIBUTE=" + attrbId;
                    resIDActionIDs.add(residactionidpair);
                    aListQueries.add(delQuery);
                    actionResids.add(resId);
                    // This range check uses the action id of the entry that first brought in the
                    // pair, so whether the delete is also written to file depends on that entry
                    // alone.
                    if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                        EnterpriseUtil.addUpdateQueryToFile(delQuery);
                    }
                    if (isHealthID) {
                        String queryToDeleteActionStatus = "delete from AM_ATTRIBUTEACTIONSTATUS where RESOURCEID=" + resId + " AND ATTRIBUTEID=" + attrbId;
                        aListQueries.add(queryToDeleteActionStatus);
                        if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                            EnterpriseUtil.addUpdateQueryToFile(queryToDeleteActionStatus);
                        }
                    }
                }

                String insertQuery = new StringBuilder("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (").append(resId).append(",").append(attrbId).append(",").append(actions.get("severity")).append(",").append(actions.get("actionid")).append(")").toString();
                aListQueries.add(insertQuery);
                if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                    EnterpriseUtil.addUpdateQueryToFile(insertQuery);
                }

                // A status row with a triggered count of 0 is added only for health attributes at
                // severity 1 or 4.
                if (isHealthID && (severity == 1 || severity == 4)) {
                    String insertActionStatusQuery = new StringBuilder("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (").append(resId).append(",").append(attrbId).append(",").append(actions.get("severity")).append(",0)").toString();
                    aListQueries.add(insertActionStatusQuery);
                    if (EnterpriseUtil.isManagedServer() && actionID >= 10000 && actionID < 10000000) {
                        EnterpriseUtil.addUpdateQueryToFile(insertActionStatusQuery);
                    }
                }
            }
            // Nothing runs when the list is empty or when every entry was filtered out by
            // attributeID.
            if(aListQueries.size() == 0){
                return;
            }

            // Statements run in the order they were built, so each pair's deletes come before its
            // inserts.
            AMBatchStmtExecutor.executeBatch(aListQueries);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Ids of zero or below are ignored; a positive id is wrapped in a one-element vector for the
     * batch form.
     */
    public static void applyPredefinedActions(int resourceId) {
        if (resourceId > 0) {
            Vector<String> resIdsVec = new Vector<String>();
            resIdsVec.add(Integer.toString(resourceId));

            applyPredefinedActions(resIdsVec);
        }
    }

}
