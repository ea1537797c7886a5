package com.me.apm.cluster.windows.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.eum.windowscluster.datacollection.WindowsClusterConstants;
import com.me.apm.eventlog.util.EventLogUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;

/**
 * This class will add all the common operations performed from server and client for Windows Cluster module
 *
 */
public class WindowsClusterUtil {
    private static WindowsClusterUtil winClusUtil = null;
    //Class Variable
    //Attributes
    public static String attr_clusterVersion = "ClusterVersion";
    public static String attr_associatedServers = "AssociatedServers";
    //Arguments
    public static String arg_eventlog = "EventLog";
    //Attribute IDs
    public static String attrID_associatedServers = "60523";
    private SimpleDateFormat eventLogDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa");

    public static WindowsClusterUtil getInstance() {
        if (winClusUtil == null) {
            winClusUtil = new WindowsClusterUtil();
        }
        return winClusUtil;
    }

    /**
     * This method is used to get the Cluster Resource Id from Node Resource id
     * @param nodeResourceId - Resource ID of Node whose Cluster has to be found
     * @return - Cluster Resource ID if the node belongs to a cluster, else -1.
     */
    public int getClusterResourceIdForNode(int nodeResourceId) {
        int clusId = -1;

        try {
            Vector<String> clusIds = getAllClusterResourceIds();
            for (int i = 0; i < clusIds.size(); i++) {

                String id = clusIds.get(i);
                String assoServerIds = getAssociatedServerResourceIds(id);
                int indx = -1;
                if (!"".equals(assoServerIds)) {
                    indx = ("," + assoServerIds.replace(" ", "") + ",").indexOf("," + nodeResourceId + ",");

                    if (indx != -1) {
                        clusId = Integer.parseInt(id);
                        break;
                    }

                }
            }
        } catch (Exception ex) {
            AMLog.debug("Exception when getting Cluster resourceid for Node ID : " + nodeResourceId);
        }
        return clusId;
    }

    /**
     * This method is used to get all the available ids for Windows Cluster Resources
     * @return - Vector of Cluster Resource ids
     */
    public Vector<String> getAllClusterResourceIds() {
        ResultSet rs = null;
        Vector <String> clusResIds = new Vector<String>();
        try {
            String query = "select RESOURCEID from AM_ManagedObject where TYPE='" + getResourceTypeName() + "'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                clusResIds.add(String.valueOf(rs.getInt(1)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return clusResIds;

    }

    /**
     * This method is used to get the cluster node names from the JsonArray format returned by data
     * collector
     * @param nodeArray Cluster Nodes in JsonArray
     * @return Vector of cluster nodes
     */
    public Vector<String> getClusterNodeNames(JsonArray nodeArray) {
        Vector<String> nodes = new Vector<String>();
        try {
            for (int i = 0; i < nodeArray.size(); i++) {
                JsonElement rowInstance = nodeArray.get(i);
                JsonObject row = rowInstance.getAsJsonObject();

                Set<Map.Entry<String, JsonElement>> keyVal = row.entrySet();
                Iterator<Map.Entry<String, JsonElement>> iterator = keyVal.iterator();
                String key;
                String value = "";

                while (iterator.hasNext()) {
                    Map.Entry<String, JsonElement> entry = iterator.next();
                    key = entry.getKey();

                    if (key.equals(WindowsClusterConstants.nodeName)) {
                        value = entry.getValue().getAsString();
                        nodes.add(value);
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            AMLog.debug("Exception while extracting node names from Node details json : " + nodeArray);
            ex.printStackTrace();
        }
        return nodes;
    }

    /**
     * This util method is used to get the Event Log Monitoring Status for
     * the provided Node Resource id
     * @param resourceId Resource ID of the Node for which you want to check the Event log status
     * @return -1 if invalid resource id or exception occurs, else Event log status(0 - Disabled, 1 - Enabled)
     */
    public int getEventLogStatusForNode(int resourceId) {
        ResultSet rs = null;
        int status = -1;
        try {
            String eventLogQry = "select STATUS  from AM_HOSTEVENTLOGSTATUS where RESOURCEID="
                    + resourceId;
            rs = AMConnectionPool.executeQueryStmt(eventLogQry);
            while (rs.next()) {
                status = ((Number) rs.getObject(1)).intValue();
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return status;
    }

    /**
     * Util method for updating the Event statuses of child resources
     * @param clusterResId
     * @param oldStatus
     * @param newStatus
     */
    public void checkAndUpdateEventLog(int clusterResId, String oldStatus, String newStatus) {

        if (oldStatus.equalsIgnoreCase(WindowsClusterConstants.eventlog_yes)
                && newStatus.equalsIgnoreCase("False")) {

            updateEventLogForAllNodes(clusterResId, 0);
        } else if (oldStatus.equalsIgnoreCase("False")
                && newStatus.equalsIgnoreCase(WindowsClusterConstants.eventlog_yes)) {

            updateEventLogForAllNodes(clusterResId, 1);
        }
    }

    /**
     * This method is used to enables/disables Attribute dependency between Server and Cluster resources
     * for Event Log feature
     * When Event log is Enabled/Disabled on Cluster resource. Same changes should be reflected for Servers
     * @param clusterResId
     * @param enable
     */
    public void propagateNodeEventLogToCluster(int clusterResId, boolean enable) {

        String serverIds = getAssociatedServerResourceIds(String.valueOf(clusterResId));
        try {
            if (!"".equals(serverIds)) {
                AMAttributesDependencyAdder dep = new AMAttributesDependencyAdder();
                String[] nodes = serverIds.split(",");

                for (int i = 0; i < nodes.length; i++) {
                    int childResourceID = -1;
                    try {
                        // ids after the first carry a leading space from the CSV
                        childResourceID = Integer.parseInt(nodes[i].trim());
                    } catch (NumberFormatException ex) {
                        continue;
                    }
                    if (enable) {
                        dep.addDependentAttributes(clusterResId, childResourceID);
                    } else {
                        dep.deleteDependantAttributes(clusterResId, childResourceID);
                    }

                }
            }
        } catch (Exception ex) {
            AMLog.debug("Error while creating/deleting eventlog attribute dependency for Servers and Cluster " + clusterResId, ex);
        }
    }

    
    /**
     * This methods updates the event log status for all the Nodes under
     * a Cluster Resource
     * @param clusterResId - Resource id of the Cluster
     * @param enable - 1 to enable and 0 to disable Event log
     */
    public void updateEventLogForAllNodes(int clusterResId, int enable) {
        String serverIds = getAssociatedServerResourceIds(String.valueOf(clusterResId));
        if (!"".equals(serverIds)) {
            String query = "UPDATE AM_HOSTEVENTLOGSTATUS SET STATUS=" + enable + " WHERE RESOURCEID IN ("
                    + serverIds + ")";
            try {
                AMConnectionPool.executeUpdateStmt(query);
                AMLog.debug("WindowsClusterUtil : Eventlog status for " + serverIds + " set to " + enable);
                if (enable == 0) {
                    serverIds = serverIds + "," + clusterResId;
                    String[] servers = serverIds.split(",");
                    EventLogUtil.deleteEventLogAlertForResourceId(servers);
                }
            } catch (Exception ex) {
                AMLog.debug("Error while updating the event log status for Server ids " + serverIds + " to " + enable, ex);
            }
        }
    }

    
    /**
     * This method updates event log status for individual nodes
     * @param resourceID Resource Id of the node
     * @param enable 0 to disable and 1 to enable
     */
    public void updateEventLogForNode(int resourceID, int enable) {
        String query = "UPDATE AM_HOSTEVENTLOGSTATUS SET STATUS=? WHERE RESOURCEID=?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, enable);
            ps.setInt(2, resourceID);
            ps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception ex) {
                    //eat it
                }
            }
        }
    }

    /**
     * This method is used to remove the association of the node with the cluster.
     * @param clusterResrcId ResourceId of the cluster
     * @param serverResrcId ResourceId of the server whose association is to be cut off
     */
    public void removeAssociation(int clusterResrcId, int serverResrcId) {
        AMAttributesDependencyAdder depAdder = new AMAttributesDependencyAdder();
        try {
            depAdder.deleteDependantAttributes(clusterResrcId, serverResrcId);
        } catch (Exception ex) {
        }
    }

    /**
     * This method is used to get the current 'AssociatedServers' config from 
     * the config details cache
     * @param clusterResrcId Resourceid of the Cluster
     * @return JsonObject of the current 'AssociatedServers' config
     */
    public JsonObject getAssociatedServerDetails(String clusterResrcId) {
        JsonObject toRet = new JsonObject();

        try {
            String currConfig = DBUtil.configdetailsCache.get(clusterResrcId).get(attrID_associatedServers);
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(currConfig);
            toRet = el.getAsJsonObject();
        } catch (Exception e) {
        }

        return toRet;

    }

    /**
     * This method is used to get the Associated server's resource ids for
     * this cluster
     * @param clusterResrcId Cluster's Resource id
     * @return String of resource ids separated by comma
     */
    public String getAssociatedServerResourceIds(String clusterResrcId) {
        String toRet = "";
        try {
            JsonObject serDetails = getAssociatedServerDetails(clusterResrcId);
            toRet = getAssociatedServerResourceIds(serDetails).toString();
            toRet = toRet.substring(1, toRet.length() - 1);
        } catch (Exception ex) {
            AMLog.debug("Exception while returning AssociatedServerResourceIds as CSV", ex);
        }

        return toRet;
    }

    /**
     * This util method is used to extract resourceids from JsonObject
     * which holds associated server details
     * @param associatedServerDetails
     * @return  Vector of associated node's resourceids for the cluster
     */
    public Vector<String> getAssociatedServerResourceIds(JsonObject associatedServerDetails) {

        Vector<String> servResIds = new Vector<String>();

        try {
            Set<Map.Entry<String, JsonElement>> keyVal = associatedServerDetails.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterator = keyVal.iterator();
            String resrcId;

            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                JsonObject serDetail = (JsonObject) entry.getValue();
                resrcId = serDetail.get("ResourceId").getAsString();

                servResIds.add(resrcId);
            }

        } catch (Exception ex) {
            AMLog.debug("Exception while getting the server resourceids from AssociateServerDetails json obj " + associatedServerDetails, ex);
        }

        return servResIds;
    }

    /**
     * returns name of the event log column from the index
     * @param displayIndex
     * @return name of the column, or empty string for an invalid index
     */
    public String getEventLogColumnName(int displayIndex) {
        String columnName = "";
        if (displayIndex != -1 && displayIndex < WindowsClusterConstants.eventLogColumnNames.length) {
            columnName = WindowsClusterConstants.eventLogColumnNames[displayIndex];
        }
        return columnName;
    }

    private boolean isEventLogColumn(String name) {
        if (name == null) {
            return false;
        }
        for (String column : WindowsClusterConstants.eventLogColumnNames) {
            if (name.equals(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * returns number of columns in event log
     * @return Number of columns in event log
     */
    public int getEventLogColumnCount() {
        return WindowsClusterConstants.eventLogColumnNames.length;
    }

    /*
     * This method returns Event Log Count for the given cluster
     * 
     * @param clusResId Resource Id of the Cluster
     * @return Event Log Count
     */
    public int getEventLogCountForCluster(String clusResId) {
    	return getEventLogCountForCluster(clusResId, -1);
    }
    
    
    /*
     * This method returns Event Log Count for the given cluster with given DC time
     * 
     * @param clusResId Resource Id of the Cluster
     * @param dcTime last data collection time
     * @return Event Log Count
     */
    public int getEventLogCountForCluster(String clusResId, long dcTime) {
        int count = 0;
        ResultSet rs = null;
        try {
            int clusterId = Integer.parseInt(clusResId);
            String resrcIdCon = getAssociatedServerResourceIds(clusResId);
            String sql = "select count(*) from AM_EVENTLOGMONITORDATA where RESOURCEID in  ("
                    + resrcIdCon + ") and AM_EVENTLOGMONITORDATA.CLUSTERRESOURCEID=" + clusterId;
            if(dcTime > -1){
                sql = sql +" and AM_EVENTLOGMONITORDATA.COLLECTIONTIME <= " + String.valueOf(dcTime);
            }
            rs = AMConnectionPool.executeQueryStmt(sql);
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in getting Eventlog count for cluster id  " + clusResId, ex);
        }finally{
             AMConnectionPool.closeResultSet(rs);
         }
        return count;
    }

    
    /*
     * This method frames and returns the event log query for the given cluster
     * 
     * @param clusResId Resource Id of the Cluster
     * @param globalSearchStr value to search for
     * @param columnSearch have value to search column wise
     * @return Query to get Eventlog data
     */
    public String getEventLogQueryForCluster(String clusResId, String globalSearchStr, String columnSearch, long dcTime) {

        String finalQuery = "";
        try {
            String filterCondition = "";
            int clusterId = Integer.parseInt(clusResId);
            String resrcIdCon = getAssociatedServerResourceIds(clusResId);
            finalQuery = "select gelr.RULENAME,elm.RULETYPE,amo.RESOURCENAME,elm.SOURCE,elm.EVENTID,et.DESCRIPTION,elm.USERNAME,elm.DESCRIPTIONSTRING,elm.EVENTGENERATEDTIME from AM_EVENTLOGMONITORDATA elm inner join AM_ManagedObject amo on elm.RESOURCEID=amo.RESOURCEID inner join AM_EVENTTYPE as et on elm.EVENTTYPE=et.EVENTTYPE inner join AM_GLOBALEVENTLOGRULES as gelr on elm.RULEID=gelr.RULEID where elm.RESOURCEID in ("
                    + resrcIdCon + ") and elm.CLUSTERRESOURCEID=" + clusterId;
            String globalSearch = "";

            if (globalSearchStr != null && !"".equals(globalSearchStr)) {
                // escape quotes so the search text stays inside the string literal
                String escapedSearch = globalSearchStr.replace("'", "''");
                globalSearch = " and (gelr.RULENAME like '%" + escapedSearch
                        + "%' or elm.RULETYPE like '%"
                        + escapedSearch + "%' or amo.RESOURCENAME like '%"
                        + escapedSearch + "%' or elm.SOURCE like '%"
                        + escapedSearch + "%' or elm.EVENTID like '%"
                        + escapedSearch + "%' or et.DESCRIPTION like '%"
                        + escapedSearch + "%' or elm.USERNAME like '%"
                        + escapedSearch + "%' or elm.DESCRIPTIONSTRING like '%"
                        + escapedSearch + "%')";

                filterCondition = globalSearch;
            }


            if (globalSearchStr != "" && columnSearch.length() > 0) {
                filterCondition = globalSearch + " and " + columnSearch.toString();
            } else if (columnSearch.length() > 0) {
                filterCondition = " and " + columnSearch.toString();
            } else if (globalSearchStr != null && globalSearchStr != "") {
                filterCondition = globalSearch;
            }
            if(dcTime > -1){
                //data collected at this time or previous
                filterCondition += " and elm.COLLECTIONTIME <= " + String.valueOf(dcTime);
            }
            finalQuery = finalQuery + filterCondition;

        } catch (Exception e) {
            AMLog.debug("Exception while framing Eventlog query for cluster id " + clusResId, e);
            finalQuery = "";
        }
        return finalQuery;
    }

    /*
     * Method called with query and params. Queries DB and returns the Event log data as JSONArray
     * 
     * @param query Database statement to execute
     * @param startRow pagination start row number
     * @param noOfRows number of rows to fetch
     * @param sortDir sort order (asc/desc)
     * @param orderColumnName Column along which the pagination should be done
     * @return JSONArray having Event log data
     */
    public JSONArray getEventLogDataForClutser(String query, int startRow, int noOfRows, String sortDir, String orderColumnName) {

        JSONArray eventLogData = new JSONArray();
        ResultSet rs = null;
        try {
            if (startRow >= 0 && noOfRows > 0 && isEventLogColumn(orderColumnName)) {
                String direction = "asc".equalsIgnoreCase(sortDir) ? "asc" : "desc";
                String finalQuery = query;
                finalQuery = finalQuery + " order by " + orderColumnName + " " + direction;
                finalQuery = DBQueryUtil.addLimit(finalQuery, startRow, noOfRows, orderColumnName, direction.equals("asc"));
                rs = AMConnectionPool.executeQueryStmt(finalQuery);
                while (rs.next()) {
                    JSONArray eventLogRow = new JSONArray();
                    eventLogRow.put(rs.getString("RULENAME"));
                    eventLogRow.put(rs.getString("RULETYPE"));
                    eventLogRow.put(rs.getString("RESOURCENAME"));
                    eventLogRow.put(rs.getString("SOURCE"));
                    eventLogRow.put(rs.getString("EVENTID"));
                    eventLogRow.put(rs.getString("DESCRIPTION"));
                    eventLogRow.put(rs.getString("USERNAME"));
                    String descStr = rs.getString("DESCRIPTIONSTRING");
                    String descStrTrimmed = "";
                    try {
                        descStrTrimmed = descStr.substring(0, 35);
                        descStrTrimmed = descStrTrimmed + "....";
                    } catch (IndexOutOfBoundsException | NullPointerException ex) {
                        descStrTrimmed = descStr;
                    }
                    eventLogRow.put(descStrTrimmed);
                    
                    String dateTime = rs.getString("EVENTGENERATEDTIME");
                    try {
                        Date dateObj = new Date(Long.valueOf(dateTime));
                        String formatted= ((SimpleDateFormat) eventLogDateFormat.clone()).format(dateObj);
                        eventLogRow.put(formatted);
                    } catch (Exception ex) {                        
                        eventLogRow.put("-1");
                    }

                    eventLogRow.put(descStr);
                    eventLogData.put(eventLogRow);

                }
            }
        } catch (Exception ex) {
            AMLog.debug("Exception in getting Eventlog data for cluster ", ex);
        } finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return eventLogData;
    }

    
    /*
     * Get Event log data for the given cluster with params and convert it as JSONArray
     * 
     * @param clusResId Resource Id of the Cluster
     * @param startRow pagination start row number
     * @param noOfRows number of rows to fetch
     * @param sortDir sort order (asc/desc)
     * @param orderColumnName Column along which the pagination should be done
     * @param globalSearchStr value to search for
     * @param columnSearch have value to search column wise
     * @return JSONArray having Event log data
     */
    public JSONArray getEventLogDataForClutser(String clusResId, int startRow, int noOfRows, String sortDir, String orderColumnName, String globalSearchStr, String columnSearch, long dcTime) {

        JSONArray eventLogData = new JSONArray();
        if (startRow >= 0 && noOfRows > 0) {
            String finalQuery = getEventLogQueryForCluster(clusResId, globalSearchStr, columnSearch, dcTime);
            if (!"".equals(finalQuery)) {
                eventLogData = getEventLogDataForClutser(finalQuery, startRow, noOfRows, sortDir, orderColumnName);
            }
        }
        return eventLogData;
    }

    /**
     * gets Resource type name for Windows Cluster
     * @return String representing Windows Cluster resource type name
     */
    public static String getResourceTypeName() {
        return WindowsClusterConstants.resource_type;
    }
    
    /*
     * Util method to check whether Eventlog is enable for windows cluster resource
     * 
     * @param clusterResID resource id of windows cluster
     * @return boolean result
     */
    public boolean isEventLogEnabled(int clusterResID){
    	String value = ConfMonitorUtil.getInstance().getArgColumnValue(WindowsClusterConstants.resource_type, arg_eventlog, clusterResID);
    	if(value != null && value.equals(WindowsClusterConstants.eventlog_yes)){
    		return true;
    	}
    	return false;
    }
    
    /*
     * Check for Free Edition
     * 
     * */
    public boolean isFreeEditionSupported() {
		if (Constants.getUnSupportedAsList() != null
				&& Constants.getUnSupportedAsList().size() > 0 && Constants.getUnSupportedAsList().contains(getResourceTypeName())) {
			return false;
		}
		return true;
	}
    
    /*
     * Check whether the 'OS' name is Windows Cluster Os
     * 
     * @param OS name
     * @return True is it is windows cluster else False
     */
    public static boolean isClusterOS(String osName){
    	if(osName != null && !"".equals(osName)){
    		if(osName.equals("Windows 2008") || osName.equals("Windows 2012")){
    			return true;
    		}
    	}
    	return false;
    }
}
