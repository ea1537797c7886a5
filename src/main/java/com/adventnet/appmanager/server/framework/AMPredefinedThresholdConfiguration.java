/*
 * Finds the predefined threshold and action templates that apply to a monitor and writes the
 * chosen thresholds into AM_ATTRIBUTETHRESHOLDMAPPER and the threshold cache. A monitor group's
 * templates are stored under that group's ID, and monitor-type defaults are stored under ID 0. The
 * main path runs from updateThreshold(resourceId, haid, ...) to
 * predefinedMonitorGroupConfigurations, which resolves the group. That method calls
 * predefinedMonitorTypeConfigurations, which builds a map with the keys "thresholdlist",
 * "actionlist" and "multipleGroupApplicable". Threshold entries then go through
 * updateThresholdMapper and actions go to AMPredefinedActionConfiguration. On an admin server,
 * group results for a managed-server monitor are also queued to that server by
 * synchConfigureAlarms. Most methods print and swallow exceptions, so callers get partial or empty
 * results rather than errors.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static methods and no fields, so all state lives in the database, AMCacheHandler,
 * Constants and the sync queues these methods call.
 */
public class AMPredefinedThresholdConfiguration {
    
    /**
     * Inserts one mapper row for resourceId per predefined threshold row whose attribute id lies
     * between the lowest and highest ATTRIBUTEID of the given type. Mappings that already exist
     * are left unchanged.
     */
    public static void updateThreshold(String type,int resourceId){
        ResultSet rs=null;
        ResultSet rsThreshold=null;
        try{
            AMConnectionPool.getInstance();
            int minattId=-1;
            int maxattId=-1;
            // The aggregate always returns one row; with no attributes of this type both values
            // are SQL NULL, getInt reads them as 0, and the range becomes 0..0. The type text
            // passes through quoteLiteral before being placed inside the quotes.
            String query1="select min(ATTRIBUTEID) as min, max(ATTRIBUTEID) as max from AM_ATTRIBUTES where RESOURCETYPE='"+quoteLiteral(type)+"'";
            rs=AMConnectionPool.executeQueryStmt(query1);
            if(rs.next()){
               minattId=rs.getInt(1);
               maxattId=rs.getInt(2);
            }
            AMConnectionPool.closeResultSet(rs);
            rs=null;
            // Any attribute id inside the range matches, and rows under every template ID are
            // read, because no group or type filter is applied. For example, attributes 100..120
            // select all predefined rows with ATTRIBUTEID between 100 and 120.
            String query2="select * from AM_PredefinedThreshold where ATTRIBUTEID between "+minattId+" and "+maxattId;
            rsThreshold=AMConnectionPool.executeQueryStmt(query2);
            while(rsThreshold.next()){
                // Relies on the first two columns of AM_PredefinedThreshold being the attribute id
                // and the threshold configuration id.
                int attId=rsThreshold.getInt(1);
                int thresholdId=rsThreshold.getInt(2);
                // Closes the previous iteration's mapper lookup before rs is reassigned. The last
                // one is closed in the finally block.
                AMConnectionPool.closeResultSet(rs);
                rs=AMConnectionPool.executeQueryStmt("select * from AM_ATTRIBUTETHRESHOLDMAPPER where ID="+resourceId+" and ATTRIBUTE="+attId);
                // A row is inserted only when none exists, unlike updateThresholdMapper, which
                // replaces existing rows.
                if(!rs.next()){
                    String query3 ="insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attId+","+thresholdId+")";
                    AMConnectionPool.executeUpdateStmt(query3);
                    // The cache key is resource and attribute joined by an underscore, e.g.
                    // resource 12 and attribute 705 give "12_705".
                    AMCacheHandler.setThresholdconfiguration(resourceId+"_"+attId,String.valueOf(thresholdId));
                }
            }

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        finally{
            try{
                if(rs != null){
                  rs.close();
                }
                if(rsThreshold != null){
                  rsThreshold.close();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Passing haid 0 means no group is given, so the group is found through parent-child mappings.
     */
    public static void updateThreshold(int resourceID){
    	updateThreshold(resourceID,0);
    }
    public static void updateThreshold(int resourceId, int haid){
        updateThreshold(resourceId, haid, null);
    }
    /**
     * Applies every attribute (-1) and keeps attributes that have their own individual
     * configuration untouched (override false).
     */
    public static void updateThreshold(int resourceId, int haid, String resourceType){
    	Boolean overrideIndividualConfig=false;
    	updateThreshold(resourceId, haid, resourceType,-1, overrideIndividualConfig);
    }
    /**
     * Resolves the applicable templates, writes thresholds for every attribute (attributeID -1) or
     * only for the matching one, and then inserts the actions. When overrideIndividualConfig is
     * true, attributes with individual settings are overwritten as well.
     */
    public static void updateThreshold(int resourceId, int haid, String resourceType, int attributeID,Boolean overrideIndividualConfig){
    	ResultSet rsThreshold=null;
        try{
            AMConnectionPool.getInstance();
            HashMap<String,ArrayList<HashMap<String,Integer>> > predefinedConfig=new HashMap<String,ArrayList<HashMap<String,Integer>> >();
            ArrayList<HashMap<String,Integer>> thresholdList=new ArrayList<HashMap<String,Integer>>();
            ArrayList<HashMap<String,Integer>> actionList=new ArrayList<HashMap<String,Integer>>();
            AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: updateThreshold: resourceId:"+resourceId+" haid:"+haid+" resourceType:"+resourceType+" attributeID:"+attributeID+" overrideIndividualConfig:"+overrideIndividualConfig);
            predefinedConfig = predefinedMonitorGroupConfigurations(resourceId, haid, resourceType, overrideIndividualConfig);
            thresholdList = predefinedConfig.get("thresholdlist");

            // Syncing happens only on the admin server, when the resource id is above
            // EnterpriseUtil.RANGE, the group id is non-zero and below it, and some configuration
            // was found.
            if(EnterpriseUtil.isAdminServer() && resourceId > EnterpriseUtil.RANGE && haid != 0 && haid < EnterpriseUtil.RANGE & predefinedConfig.size() > 0){
            	// synchConfigureAlarms appends health and availability entries with threshold id
            	// -1 to this same thresholdList object, so those entries also reach
            	// updateThresholdMapper in the loop below.
            	synchConfigureAlarms(predefinedConfig,resourceId);
            }
            
            actionList = predefinedConfig.get("actionlist");
            
            // Each entry carries "attributeid" and "thresholdid" as built by
            // predefinedMonitorTypeConfigurations.
            for(int i = 0 ; i< thresholdList.size(); i++){
                HashMap<String,Integer> attrDetails=thresholdList.get(i);
                int attId=attrDetails.get("attributeid");
                if(attributeID == -1 || attId == attributeID){
                	int thresholdId=attrDetails.get("thresholdid");
                    updateThresholdMapper(resourceId, thresholdId, attId);
                }
            }
            // The same attributeID filter is passed on, so the action step applies to all
            // attributes for -1 or only to the selected one otherwise.
            AMPredefinedActionConfiguration.insertPredefinedConfigurations(actionList, attributeID);
            try {
				
				// Runs in its own try, so a failure here is printed alone, after the thresholds
				// and actions are already written.
				APMHelpDeskUtil.addAsCI(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
            }catch(Exception ex){
            ex.printStackTrace();
        }
        finally{
            try{
                if(rsThreshold != null){
                  rsThreshold.close();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
	/**
	 * Replaces any mapping for this resource and attribute with the given threshold. The delete
	 * must run first so the insert leaves exactly one row for the pair.
	 */
	public static void updateThresholdMapper(int resourceid,int thresholdid,int attributeid)
	{
		try
                        {
		
                        String deleteattributemapperquery = new StringBuilder().append("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ")
                                                                               .append(" ID=").append(resourceid).append(" and ATTRIBUTE=")
                                                                               .append(attributeid).toString();
                        AMConnectionPool.executeUpdateStmt(deleteattributemapperquery);
                        
                        String query3 = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceid+","+attributeid+","+thresholdid+")";
                        AMConnectionPool.executeUpdateStmt(query3);
                        // Updates the cache with the same key format as the database row, so
                        // lookups see the new threshold without a reload.
                        AMCacheHandler.setThresholdconfiguration(resourceid+"_"+attributeid,String.valueOf(thresholdid));
                        Constants.addThresholdEntry(String.valueOf(attributeid), Integer.toString(resourceid));
                        // On a managed server, only threshold ids from 10000 up to but not
                        // including 10000000 have their insert written to file. For example, 10005
                        // is written, while 5 or -1 is not.
                        if(EnterpriseUtil.isManagedServer() && thresholdid>=10000 && thresholdid< 10000000){
                        	EnterpriseUtil.addUpdateQueryToFile(query3);
                        }

			}
			catch(Exception ex){
				ex.printStackTrace();
			}
	}
    
		/**
		 * Passes no resourceType, so attributes are matched through the monitor's own type in
		 * AM_ManagedObject.
		 */
		public static HashMap<String,ArrayList<HashMap<String,Integer>> > predefinedMonitorTypeConfigurations(int resourceid,int groupid, Boolean overrideIndividualConfig){
			return predefinedMonitorTypeConfigurations(resourceid, groupid, null,overrideIndividualConfig);
		}
		/**
		 * Builds the threshold and action lists for one monitor from group groupid's templates.
		 * For a non-zero group it fills in monitor-type defaults (ID 0) for attributes the group
		 * does not cover. Entries that must be decided across several groups are collected under
		 * "multipleGroupApplicable".
		 */
		public static HashMap<String,ArrayList<HashMap<String,Integer>>> predefinedMonitorTypeConfigurations(int resourceid,int groupid, String resourceType,Boolean overrideIndividualConfig){
			AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorTypeConfigurations: resourceid:"+resourceid+" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig);
		    HashMap<String,ArrayList<HashMap<String,Integer>>> predefinedConfig= new HashMap<String,ArrayList<HashMap<String,Integer>>>();
		    String monitorType = null;
			try{
				monitorType = DBUtil.getMonitorTypeforResourceID(resourceid);
				// With no known monitor type, all three keys are returned with empty lists, so
				// callers can read them without null checks.
				if(monitorType == null){
					 predefinedConfig.put("thresholdlist",new ArrayList<HashMap<String,Integer>>());
					 predefinedConfig.put("actionlist",new ArrayList<HashMap<String,Integer>>());
					 predefinedConfig.put("multipleGroupApplicable",new ArrayList<HashMap<String,Integer>>());
					 return predefinedConfig;
				}
				String thresholdtemplatequery="select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES,AM_ManagedObject where AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.resourceid="+resourceid +" and AM_PredefinedThreshold.ID="+groupid+" AND AM_PredefinedThreshold.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
				String monitorTypeThresholdquery="select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES,AM_ManagedObject where AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.resourceid="+resourceid +" and AM_PredefinedThreshold.ID=0 AND AM_PredefinedThreshold.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
				// For attribute 721 the join compares AM_ATTRIBUTES.RESOURCETYPE with 'Error'
				// instead of the monitor's TYPE, so that attribute's actions match a monitor of
				// any type.
				String actiontemplateQuery="select AM_ManagedObject.RESOURCEID,AM_PredefinedAction.ATTRIBUTEID,AM_PredefinedAction.SEVERITY,AM_PredefinedAction.ACTIONID from AM_PredefinedAction join AM_ATTRIBUTES on AM_PredefinedAction.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID join AM_ManagedObject on AM_ATTRIBUTES.RESOURCETYPE= (CASE WHEN AM_ATTRIBUTES.ATTRIBUTEID=721 THEN 'Error' ELSE AM_ManagedObject.TYPE END) where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_PredefinedAction.ID="+groupid+" AND AM_PredefinedAction.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
				String monitorTypeActionQuery="select AM_ManagedObject.RESOURCEID,AM_PredefinedAction.ATTRIBUTEID,AM_PredefinedAction.SEVERITY,AM_PredefinedAction.ACTIONID from AM_PredefinedAction join AM_ATTRIBUTES on AM_PredefinedAction.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID join AM_ManagedObject on AM_ATTRIBUTES.RESOURCETYPE= (CASE WHEN AM_ATTRIBUTES.ATTRIBUTEID=721 THEN 'Error' ELSE AM_ManagedObject.TYPE END) where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_PredefinedAction.ID=0 AND AM_PredefinedAction.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
				// A given resourceType replaces the managed-object join for thresholds, so
				// attributes are chosen by that type. The action queries are rebuilt only so they
				// pick up a changed monitorType.
				if(resourceType!=null){
					
					// On the admin server, a monitor whose type is "HAI" is looked up under the
					// supplied resourceType as its template type.
					if(EnterpriseUtil.isAdminServer && monitorType.equals("HAI")){
						monitorType=resourceType;
					}
					thresholdtemplatequery ="select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES where AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE='"+quoteLiteral(resourceType)+"' and AM_PredefinedThreshold.ID="+groupid+" AND AM_PredefinedThreshold.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
					monitorTypeThresholdquery="select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES where AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE='"+quoteLiteral(resourceType)+"' and AM_PredefinedThreshold.ID=0 AND AM_PredefinedThreshold.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
					actiontemplateQuery="select AM_ManagedObject.RESOURCEID,AM_PredefinedAction.ATTRIBUTEID,AM_PredefinedAction.SEVERITY,AM_PredefinedAction.ACTIONID from AM_PredefinedAction join AM_ATTRIBUTES on AM_PredefinedAction.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID join AM_ManagedObject on AM_ATTRIBUTES.RESOURCETYPE= (CASE WHEN AM_ATTRIBUTES.ATTRIBUTEID=721 THEN 'Error' ELSE AM_ManagedObject.TYPE END) where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_PredefinedAction.ID="+groupid+" AND AM_PredefinedAction.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
					monitorTypeActionQuery="select AM_ManagedObject.RESOURCEID,AM_PredefinedAction.ATTRIBUTEID,AM_PredefinedAction.SEVERITY,AM_PredefinedAction.ACTIONID from AM_PredefinedAction join AM_ATTRIBUTES on AM_PredefinedAction.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID join AM_ManagedObject on AM_ATTRIBUTES.RESOURCETYPE= (CASE WHEN AM_ATTRIBUTES.ATTRIBUTEID=721 THEN 'Error' ELSE AM_ManagedObject.TYPE END) where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_PredefinedAction.ID=0 AND AM_PredefinedAction.RESOURCETYPE ='"+quoteLiteral(monitorType)+"'";
				}
				int attributeID;
				ArrayList<HashMap<String,Integer>> multipleGroupApplicable = new ArrayList<HashMap<String,Integer>>();
				
				ArrayList<HashMap<String,Integer> > thresholdList=new ArrayList<HashMap<String,Integer>>();
				// Records attributes the group template already put into thresholdList, so the
				// type-default pass below does not add them a second time.
				ArrayList<Integer> alreadyAddedAttrthresholds=new ArrayList<Integer>();
				ResultSet rs=null;
				try{
				rs=AMConnectionPool.executeQueryStmt(thresholdtemplatequery);
				while(rs.next())
				{
					HashMap<String,Integer> attr=new HashMap<String,Integer>();
					attributeID = rs.getInt("ATTRIBUTEID");
					attr.put("attributeid",attributeID);
					attr.put("thresholdid",rs.getInt("THRESHOLDCONFIGURATIONID"));
					attr.put("groupid", groupid);
					// The condition reduces to skipping the row when override is false and the
					// monitor already has an individual threshold for this attribute; with
					// override true nothing is skipped. The last argument false asks about
					// thresholds, and true is used for actions.
					if(!overrideIndividualConfig && ( overrideIndividualConfig || ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid, monitorType, attributeID,false) ) ) {
						continue;
					}
					// For group 0 the entry always goes to thresholdList. It also goes to
					// multipleGroupApplicable whenever the check below is true.
					if(groupid == 0){
						thresholdList.add(attr);
						alreadyAddedAttrthresholds.add(attributeID);
					}
					else if(!ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid, attributeID, -1, groupid)){
						thresholdList.add(attr);
						alreadyAddedAttrthresholds.add(attributeID);
					}
					if(ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid, attributeID, -1, groupid)){
						multipleGroupApplicable.add(attr);
					}
				}
				}catch(Exception e){
					e.printStackTrace();
					AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting template thresholds to apply: predefinedMonitorTypeConfigurations: resourceid:"+resourceid+" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+e.getMessage());
				}finally{
					AMConnectionPool.closeResultSet(rs);
				}
				ResultSet rs1=null;
				// Only a group lookup merges type defaults, because for group 0 the first query
				// already read the ID 0 rows. Example: group 5 sets 705→12 and defaults hold 705→3
				// and 706→4, so the result is 705→12 and 706→4.
				if(groupid != 0){
					try{
					rs1=AMConnectionPool.executeQueryStmt(monitorTypeThresholdquery);
					while(rs1.next()){
						int attributeIDfromTypeTemplate=rs1.getInt("ATTRIBUTEID");
						// contains compares Integers by value, so a newly boxed value matches the
						// ids added earlier.
						if(!alreadyAddedAttrthresholds.contains(new Integer(attributeIDfromTypeTemplate))){
							HashMap<String,Integer> attr=new HashMap<String,Integer>();
							attr.put("attributeid",attributeIDfromTypeTemplate);
							attr.put("thresholdid",rs1.getInt("THRESHOLDCONFIGURATIONID"));
							attr.put("groupid", groupid);
							// Applies the same individual-configuration skip as the group pass, so
							// an attribute skipped there is not brought back by its default.
							if(!overrideIndividualConfig && ( overrideIndividualConfig || ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid, monitorType, attributeIDfromTypeTemplate, false)) ) {
								continue;
							}
							else if(!ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid, attributeIDfromTypeTemplate, -1, groupid)){
								thresholdList.add(attr);
							}
							else{
								multipleGroupApplicable.add(attr);
							}
						}
					}
					}catch(Exception ex){
						ex.printStackTrace();
						AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting Monitor Type thresholds to add to thresholdList : predefinedMonitorTypeConfigurations: resourceid:"+resourceid+" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+ex.getMessage());
					}
					finally{
						AMConnectionPool.closeResultSet(rs1);
					}
				}
				// The threshold list is stored before actions are read, so a failed action query
				// still leaves the thresholds in the result.
				predefinedConfig.put("thresholdlist",thresholdList);
				ArrayList<HashMap<String,Integer> > actionList=new ArrayList<HashMap<String,Integer>>();
				// Tracks attributes, not severities. Once the group template has any action for an
				// attribute, all type-default actions for that attribute are left out.
				ArrayList<Integer> alreadyAddedAttrActions=new ArrayList<Integer>();
				ResultSet rs2=null;
				try{
					rs2=AMConnectionPool.executeQueryStmt(actiontemplateQuery);
					
					while(rs2.next())
					{
						// The group query can return several rows for one attribute, one per
						// severity and action, and each row becomes its own entry.
						HashMap<String,Integer> actions=new HashMap<String,Integer>();
						actions.put("resourceid",resourceid);
						 attributeID = rs2.getInt("ATTRIBUTEID");
						actions.put("attributeid",attributeID);
						actions.put("severity",rs2.getInt("SEVERITY"));
						actions.put("actionid",rs2.getInt("ACTIONID"));
						if(!overrideIndividualConfig && ( overrideIndividualConfig ||  ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid, monitorType, attributeID,true))) {
							continue;
						}
						if(groupid == 0){
							actionList.add(actions);
							alreadyAddedAttrActions.add(attributeID);
						}
						else if(!ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid, attributeID, -1, groupid)){
							actionList.add(actions);
							alreadyAddedAttrActions.add(attributeID);
						}
						if(ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid, attributeID, -1, groupid)){
							multipleGroupApplicable.add(actions);
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting template actions to apply: predefinedMonitorTypeConfigurations: resourceid:"+resourceid+" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+ex.getMessage());
				}finally{
					AMConnectionPool.closeResultSet(rs2);
				}
				ResultSet rs3=null;
				// Mirrors the threshold default pass: type-default actions fill only the
				// attributes the group template did not cover.
				if(groupid != 0){
					try{
						rs3=AMConnectionPool.executeQueryStmt(monitorTypeActionQuery);
						while(rs3.next()){
							int attributeIDfromTypeTemplate=rs3.getInt("ATTRIBUTEID");
							if(!alreadyAddedAttrActions.contains(new Integer(attributeIDfromTypeTemplate))){
								HashMap<String,Integer> actions=new HashMap<String,Integer>();
								actions.put("resourceid",resourceid);
								attributeID = rs3.getInt("ATTRIBUTEID");
								actions.put("attributeid",attributeID);
								actions.put("severity",rs3.getInt("SEVERITY"));
								actions.put("actionid",rs3.getInt("ACTIONID"));
								if(!overrideIndividualConfig && ( overrideIndividualConfig ||  ThresholdAssociationUtil.hasIndividualMonitorThresholdConfiguration(resourceid, monitorType, attributeID,true))) {
									continue;
								}
								if(!ThresholdAssociationUtil.isMultipleGroupTemplateApplicable(resourceid, attributeID, -1, groupid)){
									actionList.add(actions);
								}
								else{
									multipleGroupApplicable.add(actions);
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
						AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured while getting Monitor Type actions to add to actionsList : predefinedMonitorTypeConfigurations: resourceid:"+resourceid+" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+ex.getMessage());
					}
					finally{
						AMConnectionPool.closeResultSet(rs3);
					}
				}
				predefinedConfig.put("actionlist",actionList);
				predefinedConfig.put("multipleGroupApplicable",multipleGroupApplicable);
			}
			catch(Exception e){
				e.printStackTrace();
				AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: Exception Occured : predefinedMonitorTypeConfigurations: resourceid:"+resourceid+" groupid:"+groupid+" resourceType:"+resourceType+" overrideIndividualConfig:"+overrideIndividualConfig+" Exception :: "+e.getMessage());
			}
			return predefinedConfig;
		}
		
		/**
		 * Queues the group template thresholds & actions of the given resource
		 * for sync to its managed server.
		 * @param predefinedDetails
		 * @param resourceid
		 */
		public static void synchConfigureAlarms(HashMap<String,ArrayList<HashMap<String,Integer>> > predefinedDetails, int resourceid) {
			// Turns the resolved template into one sync task per threshold entry for the managed
			// server that owns the resource. Action ids are attached to the task of the matching
			// attribute.
			try{
				AMLog.logAlarmTemplateInfo("AMProcessMOUtil.associateThresholdToProcessMO(): resourceid:"+resourceid +"   alarm details:"+ predefinedDetails);
				ArrayList<HashMap<String,Integer>> thresholdList=predefinedDetails.get("thresholdlist");
				// Every entry built for one lookup carries the same groupid, so checking the first
				// entry decides for all. Type-default results (group 0) are not synced. An empty
				// threshold list skips this check.
				if(thresholdList.size()>0){
					HashMap<String,Integer> attrDetails=thresholdList.get(0);
					if(attrDetails.get("groupid") != null){
						int groupid=attrDetails.get("groupid");
						if(groupid == 0) {
							return;
						}
					}
				}
				ArrayList<HashMap<String,Integer>> actionList=predefinedDetails.get("actionlist");
				HashMap<String, HashMap<String,String>> attributeActionMap = new HashMap<String, HashMap<String,String>>();
				// Groups action ids per attribute into comma-joined strings by severity: 1 to
				// critical, 5 to clear, 4 to warning; other severities are ignored. Example:
				// (1,10), (1,11), (5,12) for attribute 705 give critical "10,11" and clear "12".
				for(int i = 0 ; i< actionList.size(); i++){
					HashMap<String,Integer> action = actionList.get(i);
					int severity=action.get("severity");
					int attributeid = action.get("attributeid");
					int actionid = action.get("actionid");
					if(attributeActionMap.containsKey(attributeid+"")){
						HashMap<String,String> severityActions=attributeActionMap.get(attributeid+"");
						if(severity == 1){
							if(severityActions.get("criticalactionid") != null){
								StringBuilder critical=new StringBuilder(severityActions.get("criticalactionid"));
								critical.append(",").append(actionid+"");
								severityActions.put("criticalactionid",critical.toString());
							}else{
								severityActions.put("criticalactionid",actionid+"");
							}
						}
						else if(severity == 5){
							if(severityActions.get("clearactionid") != null){
								StringBuilder clear=new StringBuilder(severityActions.get("clearactionid"));
								clear.append(",").append(actionid+"");
								severityActions.put("clearactionid",clear.toString());
							}else{
								severityActions.put("clearactionid",actionid+"");
							}
						}
						else if(severity == 4){
							if(severityActions.get("warningactionid") != null){
								StringBuilder warning=new StringBuilder(severityActions.get("warningactionid"));
								warning.append(",").append(actionid+"");
								severityActions.put("warningactionid",warning.toString());
							}else{
								severityActions.put("warningactionid",actionid+"");
							}
						}
					}
					else{
						HashMap<String,String> severityActions=new HashMap<String,String>();
						if(severity == 1){
							severityActions.put("criticalactionid",actionid+"");
						}
						else if(severity == 5){
							severityActions.put("clearactionid",actionid+"");
						}
						else if(severity == 4){
							severityActions.put("warningactionid",actionid+"");
						}
						attributeActionMap.put(attributeid+"",severityActions);
						// Only on an attribute's first action, a health or availability attribute
						// gets a threshold entry with id -1, so its actions travel in a task even
						// without a threshold. The entry is added to the caller's list.
						if(AMAttributesCache.isHealthAttribute(attributeid) || AMAttributesCache.isAvailabilityAttribute(attributeid) ||
								AMAttributesCache.isSecondaryLevelHealthAttribute(attributeid) || AMAttributesCache.isSecondaryLevelAvailAttribute(attributeid)){
							//Add health/availability attributes to thresholdList for configuring alarm
							HashMap<String,Integer> threshold = new HashMap<String,Integer>();
							threshold.put("thresholdid", -1);
							threshold.put("attributeid", attributeid);
							thresholdList.add(threshold);
						}
					}
				}

				AMLog.logAlarmTemplateInfo("AMProcessMOUtil.associateThresholdToProcessMO(): resourceid:"+resourceid +"   threshold details:"+ thresholdList);
				// Actions reach the managed server only through these threshold entries. An
				// attribute with actions but no threshold entry, and not health or availability,
				// gets no task. Severities without actions are sent as null values.
				for(int i = 0 ; i< thresholdList.size(); i++){
					HashMap<String,Integer> attrDetails=thresholdList.get(i);
					int attId=attrDetails.get("attributeid");
					int thresholdId=attrDetails.get("thresholdid");
					HashMap<String,String> actions = attributeActionMap.get(attId+"");
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("resourceid", resourceid+"");
					parameters.put("attributeid", attId+"");
					parameters.put("thresholdid", thresholdId+"");
					if(actions != null){
						parameters.put("criticalactionid", actions.get("criticalactionid"));
						parameters.put("warningactionid", actions.get("warningactionid"));
						parameters.put("clearactionid", actions.get("clearactionid"));
					}
					int masId = EnterpriseUtil.getManagedServerIndex(resourceid);
					MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/associatethresholdactions", String.valueOf(masId),"post",10,1);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}



		/**
	     * Inserts the predefined thresholds & actions of the given attributes into DB 
	     * @param resourceId
	     * @param attributeids
	     */
	    public static void updateScriptThreshold(int resourceId,String attributeids){
	        // Unlike updateThresholdMapper, rows are inserted without deleting existing ones.
	        // Because the query has no ID filter, every predefined row for these attributes, under
	        // any group, produces an insert.
	        ResultSet rsAction=null;
	        ResultSet rsThreshold=null;
	        System.out.println("Inside the method updateScriptthreshold");
			try{
	            AMConnectionPool.getInstance();
	            // Rebuilds the comma-separated ids as parsed numbers, e.g. " 701, 702" becomes
	            // "701,702". A non-numeric piece throws, and the outer catch then skips all
	            // inserts.
	            String idList = toIdList(attributeids);
	            String query2="select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES where AM_PredefinedThreshold.ATTRIBUTEID in ("+idList +") "+" and AM_ATTRIBUTES.attributeid=AM_PredefinedThreshold.ATTRIBUTEID";
                    System.out.println("the query2:"+query2);
	            rsThreshold=AMConnectionPool.executeQueryStmt(query2);
	            while(rsThreshold.next()){
	                // A per-row try lets one failed insert or action lookup leave the remaining
	                // attributes to be processed.
	                try{
	                int attId=rsThreshold.getInt(1);
	                int thresholdId=rsThreshold.getInt(2);
	                
	                String query3 ="insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attId+","+thresholdId+")";
	                AMConnectionPool.executeUpdateStmt(query3);
	                Constants.addThresholdEntry(String.valueOf(attId), String.valueOf(resourceId));
	                AMCacheHandler.setThresholdconfiguration(resourceId+"_"+attId,String.valueOf(thresholdId));
                    System.out.println("the query3:"+query3);
                    // Every distinct SEVERITY and ACTIONID pair of the current row's attribute is
                    // attached to that attribute.
                    String sltqry="select SEVERITY,ACTIONID from AM_PredefinedAction WHERE ATTRIBUTEID="+attId+" group by SEVERITY,ACTIONID";
                    System.out.println("the sltqry:"+sltqry);
                    try{
                    rsAction=AMConnectionPool.executeQueryStmt(sltqry);
                    while(rsAction.next()){
                        int actionid=rsAction.getInt("ACTIONID");
                        int severity=rsAction.getInt("SEVERITY");
                        String instqry="insert into AM_ATTRIBUTEACTIONMAPPER values("+resourceId+","+attId+","+severity+","+actionid+")";
                        System.out.println("the instqry:"+instqry);
                        AMConnectionPool.executeUpdateStmt(instqry);
                    }
                    
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }finally{
                        // Closed per threshold row, because rsAction is reassigned on the next
                        // pass.
                        AMConnectionPool.closeResultSet(rsAction);
                    }
	                
	                }catch(Exception ex){
	                    ex.printStackTrace();
	                }
	            }

	            }
	            catch(Exception ex){
	                ex.printStackTrace();
	            }
	        finally{
	            try{
	                if(rsThreshold != null){
	                  rsThreshold.close();
	                }
	            }
	            catch(Exception e){
	                e.printStackTrace();
	            }
	        }
	    }

		/**
	     * This method will fetch configured custom thresholds & actions which need to be associated to a newly added MO 	 
	     * @param resourceid
	     * @return
	     */
    	public static HashMap<String, ArrayList<HashMap<String, Integer>>> predefinedMonitorGroupConfigurations(int resourceid) {
    		// Uses haid 0, so the group is found only through the resource's parent-child
    		// mappings.
    		Boolean overrideIndividualConfig=false;
			return predefinedMonitorGroupConfigurations(resourceid, 0,overrideIndividualConfig);
		}
    	public static HashMap<String, ArrayList<HashMap<String, Integer>>> predefinedMonitorGroupConfigurations(int resourceid, int haid, Boolean overrideIndividualConfig) {
			return predefinedMonitorGroupConfigurations(resourceid,haid, null,overrideIndividualConfig);
		}
	/**
	 * To get MonitorGroup Id which have associated threshold and action 
	 * @param resourceid
	 * @return
	 */
	public static HashMap<String, ArrayList<HashMap<String, Integer>>> predefinedMonitorGroupConfigurations(int resourceid,int haidOrParentid, String resourceType, Boolean overrideIndividualConfig) {
		// Resolves the group whose templates apply and returns its configuration, falling back to
		// monitor-type defaults. The order is: the given haid if it exists; otherwise the
		// lowest-numbered parent group of the resource or of that id; on a managed server,
		// admin-associated groups; otherwise group 0.
		ResultSet rs=null;
		ResultSet rs1=null;
		int parentID=0;
		int type=0;
		HashMap<String,ArrayList<HashMap<String,Integer>> > predefinedConfiguration= new HashMap<String,ArrayList<HashMap<String,Integer>> >();
		try{
			boolean isHaidPresent=false;
			AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorGroupConfigurations:resourceid:"+resourceid+" resourceType:"+resourceType+" haid:"+haidOrParentid+" overrideIndividualConfig"+overrideIndividualConfig);
			// The id is used directly only when a row with that HAID exists; otherwise it is
			// treated as a child id in the parent lookup.
			if(haidOrParentid != 0){
				String query = "select HAID, TYPE from  AM_HOLISTICAPPLICATION where HAID="+haidOrParentid;
				rs=AMConnectionPool.executeQueryStmt(query);
				if(rs.next()){
					parentID=rs.getInt("HAID");
					type=rs.getInt("TYPE");
					isHaidPresent=true;
				}
			}
	        if(!isHaidPresent || haidOrParentid == 0){
	        	// Including haidOrParentid as a child lets a non-group id resolve through its own
	        	// parent. The ascending order makes the first row the lowest HAID.
	        	String query = "select HAID, TYPE from AM_PARENTCHILDMAPPER, AM_HOLISTICAPPLICATION where AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID in ("+resourceid+","+haidOrParentid+") ORDER BY AM_HOLISTICAPPLICATION.HAID ASC";
				rs1=AMConnectionPool.executeQueryStmt(query);
				if(rs1.next()){
					parentID=rs1.getInt("HAID");
					type=rs1.getInt("TYPE");
				}
	        }
	        if(EnterpriseUtil.isManagedServer && parentID == 0){
				  // On a managed server with no local group, admin-associated groups of the
				  // resource are tried first, then those of haidOrParentid. The lowest numeric key
				  // wins, e.g. keys "12" and "7" give 7.
				  Hashtable<String, String> adminMGs = FaultUtil.getAdminAssociatedMG(String.valueOf(resourceid));
				  if(adminMGs.isEmpty()) {
					  if(haidOrParentid != 0){
						  adminMGs = FaultUtil.getAdminAssociatedMG(String.valueOf(haidOrParentid)); 
					  }
				  }
				 if(!adminMGs.isEmpty()){
					 List <Integer> adminHaidList = new ArrayList<Integer>();
					 for(String adminMG : adminMGs.keySet()) {
						 adminHaidList.add(Integer.parseInt(adminMG));
					 }
					 if(adminHaidList.size() > 1){
						 Collections.sort(adminHaidList);  
					 }
					 parentID = adminHaidList.get(0);
					 
				 }
				 
				 AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorGroupConfigurations:resourceid:"+resourceid+" resourceType:"+resourceType+" haid:"+haidOrParentid+" overrideIndividualConfig"+overrideIndividualConfig+"CHECKING ADMIN-ASSOCIATED MONITOR GROUPS :"+adminMGs);
			}
	        if(parentID==0){
	        	// This path passes no resourceType, so the monitor's own type drives the attribute
	        	// join. The finally block still closes both result sets.
	        	return predefinedMonitorTypeConfigurations(resourceid,0,overrideIndividualConfig);
	        }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSet(rs1);
		}
		try{
		predefinedConfiguration = predefinedMonitorTypeConfigurations(resourceid, parentID,resourceType,overrideIndividualConfig);
		AMLog.logAlarmTemplateInfo("AMPredefinedThreshold: predefinedMonitorGroupConfigurations:resourceid:"+resourceid+" predefinedConfiguration:"+predefinedConfiguration);
		ArrayList<HashMap<String,Integer>> attrDetails = predefinedConfiguration.get("thresholdlist");
		ArrayList<HashMap<String,Integer>> attrActionDetails = predefinedConfiguration.get("actionlist");
		ArrayList<HashMap<String,Integer>> multipleGroupApplicable = predefinedConfiguration.get("multipleGroupApplicable");
		// When the resolved group row has TYPE 1 and gives neither thresholds nor actions, the
		// search moves to that group's lowest-numbered parent. Its multipleGroupApplicable entries
		// are not considered and are replaced by the parent's result.
		if(attrDetails.size()==0 && attrActionDetails.size()==0 && type==1 ){
			ResultSet haidSet=null;
			int groupHAID=-1;
			try{
			haidSet=AMConnectionPool.executeQueryStmt("select HAID,TYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER WHERE AM_HOLISTICAPPLICATION.HAID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID="+parentID+" ORDER BY AM_HOLISTICAPPLICATION.HAID ASC");
			if(haidSet.next()){
				groupHAID=haidSet.getInt("HAID");
			}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				if(haidSet != null) {
					AMConnectionPool.closeResultSet(haidSet);
				}
			}
			// No parent group remains, so the monitor-type defaults are used.
			if(groupHAID==-1){
				return predefinedMonitorTypeConfigurations(resourceid,0,overrideIndividualConfig);
			}
			// Recurses with the parent as the haid, so that parent is found directly in
			// AM_HOLISTICAPPLICATION on the next step. This overload drops resourceType.
			return predefinedMonitorGroupConfigurations(resourceid,groupHAID,overrideIndividualConfig);
		}
		else if(attrDetails.size()==0 && attrActionDetails.size()==0 && multipleGroupApplicable.size()==0) return predefinedMonitorTypeConfigurations(resourceid,0,overrideIndividualConfig);
		else return predefinedConfiguration;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return predefinedConfiguration;
	}
	/**
	 * Asks the managed server that owns the resource to remove alarm configuration for the listed
	 * attributes, using executeRESTAPI rather than the addTasktoSync queue used above. A null or
	 * empty list sends nothing.
	 */
	public static void callRemoveAlarmsRestApi(int resourceid, ArrayList<String> attrbIdsList){
			try{
				if(attrbIdsList == null || attrbIdsList.size()==0){
					return;
				}
				// Converts the list text into a plain id list, e.g. ["705","706"] prints as "[705,
				// 706]", becomes "[705,706]", and the substring strips the brackets to "705,706".
				String attrbIds = attrbIdsList.toString().replaceAll(", ", ",");
				attrbIds=attrbIds.substring(1, attrbIds.length()-1);
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("resourceid",String.valueOf(resourceid));
				parameters.put("attributeid",attrbIds);
				parameters.put("removeAlarms","true");
				parameters.put("apicallfrom","admin");
				int masId = EnterpriseUtil.getManagedServerIndex(resourceid);
				MASSyncUtil.executeRESTAPI(parameters, "/AppManager/xml/associatethresholdactions", String.valueOf(masId),"post",10,1);
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}

	/**
	 * Doubles each single quote so the value stays one SQL string literal, e.g. a'b becomes a''b.
	 * A null input stays null, and concatenating it writes the text null inside the quotes.
	 */
	private static String quoteLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Trims and parses each piece as a long before appending, so the result holds only digits,
	 * minus signs and commas. An empty piece such as in "1,,2", or a null input, throws.
	 */
	private static String toIdList(String ids){
		StringBuilder list = new StringBuilder();
		for(String id : ids.split(",")){
			if(list.length() > 0){
				list.append(",");
			}
			list.append(Long.parseLong(id.trim()));
		}
		return list.toString();
	}

}
