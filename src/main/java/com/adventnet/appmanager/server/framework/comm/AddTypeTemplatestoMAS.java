/*
 * Pushes global threshold-and-action templates to a managed server by reading predefined rows from
 * the database and queuing one configurealarms POST per attribute. addScheduledTask runs two
 * queries in turn. The first reads predefined actions for attributes of type 1 or 2. The second
 * reads predefined thresholds with configuration ids of 10000 or more, left-joined to their
 * actions. getAttributesTemplatesDetails folds each result set into one parameter map per
 * attribute id. synchAPIToMAS then adds fixed request fields to each map before handing it to
 * MASSyncUtil.addTasktoSync.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class AddTypeTemplatestoMAS implements SynchScheduledTask {
	
	/**
	 * Returns true only when both passes finish. Any exception from either query or from queuing
	 * leaves it false, and nothing here withdraws tasks that were already queued before the
	 * failure.
	 */
	public boolean addScheduledTask(String serverid, int tasktype) {
		
		boolean templatesAdded = false;
		
		try {
			String queryPerformanceAttributess = "SELECT AM_PredefinedAction.ATTRIBUTEID, AM_PredefinedAction.RESOURCETYPE, AM_PredefinedAction.SEVERITY, AM_PredefinedAction.ACTIONID, AM_ManagedResourceType.RESOURCETYPE as SECONDARYTYPE FROM AM_PredefinedAction, AM_ATTRIBUTES LEFT OUTER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE WHERE AM_PredefinedAction.ID=0 AND AM_PredefinedAction.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND AM_ATTRIBUTES.TYPE in (1,2) ORDER BY AM_PredefinedAction.RESOURCETYPE, AM_PredefinedAction.ATTRIBUTEID, AM_PredefinedAction.SEVERITY, AM_PredefinedAction.ACTIONID";
			
			// The flag is false because this query selects no THRESHOLDCONFIGURATIONID column, so
			// passing true would make the lookup of that column fail.
			Map<Long, Map<String, String>> performanceAttributesTemplatesDetails = getAttributesTemplatesDetails(queryPerformanceAttributess, false);
			// Iteration follows HashMap key order, so the order of the per-attribute pushes does
			// not follow the query's ORDER BY.
			for (long attributeid : performanceAttributesTemplatesDetails.keySet()) {
				if (performanceAttributesTemplatesDetails.get(attributeid) != null) {
					// The cast holds because every value map is created as a HashMap in
					// getAttributesTemplatesDetails.
					synchAPIToMAS((HashMap) performanceAttributesTemplatesDetails.get(attributeid), serverid);
				}
			}
									
			String query = "SELECT AM_PredefinedThreshold.ATTRIBUTEID, THRESHOLDCONFIGURATIONID, AM_PredefinedThreshold.RESOURCETYPE, AM_PredefinedAction.SEVERITY, AM_PredefinedAction.ACTIONID, AM_ManagedResourceType.RESOURCETYPE as " + 
						"SECONDARYTYPE FROM AM_PredefinedThreshold LEFT OUTER JOIN AM_PredefinedAction ON " + 
						"AM_PredefinedThreshold.ATTRIBUTEID=AM_PredefinedAction.ATTRIBUTEID AND AM_PredefinedThreshold.RESOURCETYPE=AM_PredefinedAction.RESOURCETYPE and AM_PredefinedAction.ID=0 JOIN AM_ATTRIBUTES ON AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID LEFT OUTER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE " +
						"WHERE AM_PredefinedThreshold.ID=0 AND AM_PredefinedThreshold.RESOURCETYPE IS NOT NULL AND AM_PredefinedThreshold.RESOURCETYPE!=''"+ 
						" AND THRESHOLDCONFIGURATIONID >= 10000 ORDER BY AM_PredefinedThreshold.RESOURCETYPE, AM_PredefinedThreshold.ATTRIBUTEID, AM_PredefinedAction.SEVERITY, ACTIONID";
			
			// Query errors are logged inside getAttributesTemplatesDetails and rethrown, so this
			// method returns false instead of reporting a partial push as success.
			Map<Long, Map<String, String>> attributesTemplatesDetails = getAttributesTemplatesDetails(query, true);
			for (long attributeid : attributesTemplatesDetails.keySet()) {
				if (attributesTemplatesDetails.get(attributeid) != null) {
					synchAPIToMAS((HashMap) attributesTemplatesDetails.get(attributeid), serverid);
				}
			}
			
			templatesAdded = true;
			
		} catch (Exception e) {
			AMLog.debug("AddTypeTemplatestoMAS : addScheduledTask - Error occurred while adding scheduled task to Managed Server "+serverid+". Error Message : "+e.getMessage());
			e.printStackTrace();
		}

		return templatesAdded;
	}
	
	/**
	 * Groups rows by ATTRIBUTEID alone. The first row for an id fixes resourceType, attributeid,
	 * the optional thresholdid and thresholdactionparams. Every row then appends its ACTIONID to a
	 * comma-separated list keyed by severity. A failure is logged and rethrown as a
	 * RuntimeException after finally closes the result set.
	 */
	Map<Long, Map<String, String>> getAttributesTemplatesDetails(String query, boolean performanceMetrics) {
		
		Map<Long, Map<String, String>> attributesTemplatesDetails = new HashMap();
		ResultSet rs = null;
				
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Map<String, String> templatesDetails = new HashMap();
				if (attributesTemplatesDetails.containsKey(rs.getLong("ATTRIBUTEID"))) {
					templatesDetails = attributesTemplatesDetails.get(rs.getLong("ATTRIBUTEID"));
				} else {
					attributesTemplatesDetails.put(rs.getLong("ATTRIBUTEID"), templatesDetails);
					
					templatesDetails.put("resourceType", rs.getString("RESOURCETYPE"));
					templatesDetails.put("attributeid", rs.getString("ATTRIBUTEID"));
					
					String isSecondaryLevelAttr = "&isSecondaryLevelAttr=true";
					
					// Only the threshold query selects THRESHOLDCONFIGURATIONID, so true must be
					// passed only with that query.
					if(performanceMetrics) {
						templatesDetails.put("thresholdid", rs.getString("THRESHOLDCONFIGURATIONID"));
					}
					
					// SECONDARYTYPE is non-null only when the attribute's resource type matched
					// AM_ManagedResourceType in the outer join. A null or the literal text null
					// keeps the flag true.
					if (rs.getString("SECONDARYTYPE") != null && ! "null".equalsIgnoreCase(rs.getString("SECONDARYTYPE") )) {
						isSecondaryLevelAttr = "&isSecondaryLevelAttr=false";
					}
					
					templatesDetails.put("thresholdactionparams","resourceType="+ rs.getString("RESOURCETYPE") +"&attributeIDs="+ rs.getLong("ATTRIBUTEID") +"&attributeToSelect="+ rs.getLong("ATTRIBUTEID") +"&global=true"+ isSecondaryLevelAttr +"&redirectto=/showActionProfiles.do?method=getResourceProfiles&admin=true&monitor=true&resourceid=0&isThreshold=true");
				}																		
				
				// Severity 1 maps to critical, 4 to warning and 5 to clear, and any other value
				// adds nothing. A threshold row with no joined action has a null SEVERITY, which
				// getInt reads as 0, so that row sets only the base keys. Example: rows for one
				// attribute with severity and action (1,5), (1,8) and (5,9) yield criticalactionid
				// 5,8 and clearactionid 9.
				if(1 == rs.getInt("SEVERITY")) {				
					if (templatesDetails.containsKey("criticalactionid") ) {
						templatesDetails.put("criticalactionid", templatesDetails.get("criticalactionid") + "," + rs.getString("ACTIONID"));			
					} else {
						templatesDetails.put("criticalactionid", rs.getString("ACTIONID"));
					}					
				}
				
				else if(4 == rs.getInt("SEVERITY")) {				
					if (templatesDetails.containsKey("warningactionid") ) {
						templatesDetails.put("warningactionid", templatesDetails.get("warningactionid") + "," + rs.getString("ACTIONID"));			
					} else {
						templatesDetails.put("warningactionid", rs.getString("ACTIONID"));
					}
				} 
				
				else if(5 == rs.getInt("SEVERITY")) {								
					if (templatesDetails.containsKey("clearactionid") ) {
						templatesDetails.put("clearactionid", templatesDetails.get("clearactionid") + "," + rs.getString("ACTIONID"));			
					} else {
						templatesDetails.put("clearactionid", rs.getString("ACTIONID"));
					}
				}
					
			}
		} catch (Exception ex) {
			AMLog.debug("AddTypeTemplatestoMAS : getAttributesTemplatesDetails - Error occurred in Attributes templates while executing query : "+query+". Error Message : "+ex.getMessage());
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		return attributesTemplatesDetails;
	}
	
	/**
	 * Changes the given map in place, so the map held in the caller's details map also carries
	 * these fields afterwards, and any existing keys with the same names are overwritten.
	 */
	void synchAPIToMAS (HashMap<String, String> parameterValues, String serverid) {
	
		parameterValues.put("adminAPIRequest", "true");
		parameterValues.put("deleteConfigType", "false");
		parameterValues.put("groupTemplate", "");
		parameterValues.put("haid", "");
		parameterValues.put("removeRCA", "false");
		parameterValues.put("requesttype", "2");
		parameterValues.put("resourceid", "0");
														
		MASSyncUtil.addTasktoSync(parameterValues, "/AppManager/xml/configurealarms", serverid, "post", 9, 1);
	}
}
