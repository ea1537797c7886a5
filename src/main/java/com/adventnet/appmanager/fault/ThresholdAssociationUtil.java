/*
 * Decides which monitors an alarm template for one attribute should reach, and writes or deletes
 * the per-monitor mappings it produces. A template is a row in AM_PredefinedThreshold or
 * AM_PredefinedAction keyed by attribute, group ID and resource type, and a monitor's row in
 * AM_ATTRIBUTETHRESHOLDMAPPER or AM_ATTRIBUTEACTIONMAPPER matches it by configuration or action
 * ID. applyTemplateConfiguration drives the flow: it deletes the template, or it gathers targets
 * through getResourceIDsToApplyForTemplate and its exclusion helpers and then either deletes their
 * mappings through removeThresholdsforMonitor or calls updateThreshold for each. Attributes of
 * TYPE 1 or 2 are looked up in the action tables rather than the threshold tables, and ID sets
 * travel as caller-supplied Vectors turned into SQL IN lists.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * All members are static and keep no state between calls, and each ResultSet opened here is closed
 * in a finally block.
 */
public class ThresholdAssociationUtil
{
	/**
	 * Drops from tempresourceIDs each monitor in resourceidList that has its own mapping for the
	 * attribute, one whose configuration or action ID matches no template row for this attribute
	 * and resource type. resourceidList must be a non-empty comma-separated list because it is
	 * pasted into an IN clause. On the admin server each removed ID is also added to
	 * resIDsToNotApplyTemplate; a query failure is only logged.
	 */
	public static void removeResourceIdsToNotApply(int attributeID,String resourceidList,Vector<Integer> tempresourceIDs,String resourceType, int attribType, Vector<Integer> resIDsToNotApplyTemplate)
	{
	    
	    //Get RESOURCEIDs having individual configuration (not from a template) for the attribute
		String resTypeLiteral = escapeSqlLiteral(resourceType);
		// The join with AM_PredefinedThreshold means no rows come back unless at least one
		// template row exists for this attribute and resource type.
		String checkQuery="SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID IN ("+resourceidList+") AND ATM.ATTRIBUTE = "+attributeID+" AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = '"+resTypeLiteral+"' AND ATM.THRESHOLDCONFIGURATIONID NOT IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID ="+attributeID+" AND RESOURCETYPE = '"+resTypeLiteral+"')"; 
		// Types 1 and 2 keep their configuration as actions, so the action mapper and
		// AM_PredefinedAction replace the threshold tables with the same NOT IN test.
		if(attribType == 2 || attribType == 1)
		{
		    checkQuery="SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID IN ("+resourceidList+") AND AAM.ATTRIBUTE = "+attributeID+" AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = '"+resTypeLiteral+"' AND AAM.ACTIONID NOT IN (SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID ="+attributeID+" AND RESOURCETYPE = '"+resTypeLiteral+"')";
		}
		ResultSet rs=null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(checkQuery);
			while (rs.next()) 
			{
				int resourceIDtoRemove = rs.getInt("ID");
				// getInt returns 0 for SQL NULL, and a zero is never treated as a monitor to
				// remove.
				if(resourceIDtoRemove != 0)  
				{ 
			       // Integer.valueOf makes this call Vector.remove(Object), so the value is
			       // removed rather than the element at that index.
			       tempresourceIDs.remove(Integer.valueOf(resourceIDtoRemove));
			       // Skipped IDs are collected only when this server is the admin server.
			       if(EnterpriseUtil.isAdminServer())
		            {
		                resIDsToNotApplyTemplate.add(resourceIDtoRemove);
		            }
				}    //end if
			}	//end while 			
		} //end try
		catch(Exception e)
		{
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeResourceIdsToNotApply() :: Exception occured while executing query :: "+checkQuery);
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}		
	}	
			
	/**
	 * Builds the monitor IDs a group or type template should be applied to, in stages: gather
	 * candidates, swap in secondary-level children if asked, set aside monitors whose other groups
	 * carry a template for the attribute, then run the database exclusions. Monitors set aside for
	 * other groups are added to resIdsinMultipleGroups, and the database exclusions may add to
	 * resIDsToNotApplyTemplate on the admin server. The returned Vector is the same object the
	 * exclusion helpers edit in place.
	 */
	public static Vector<Integer> getResourceIDsToApplyForTemplate(int groupID, String attrResourceType, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig, String resourceType, String isSecondaryLevelAttr, int attributeID, int attribType, Vector<Integer> resIdsinMultipleGroups, String deleteConfigType, Vector<Integer> resIDsToNotApplyTemplate) 
	{
		Vector<Integer> monitorResIDs = new Vector<Integer>();
		Vector<Integer> tempresourceIDs = new Vector<Integer>();
		Vector<Integer> toremove=new Vector<Integer>();
		// A group template takes every monitor in the group's tree; otherwise every monitor of
		// resourceType is a candidate. IDs returned for the type must be numeric, since parseInt
		// errors are not caught in this method.
		if(isMGTemplate)
		{
			DBUtil.getAllChildsinTree(monitorResIDs,groupID,resourceType);
		}
		else
		{	
            Vector<String> tempresidsOfGivenResType = DBUtil.getResIdsOfGivenResTypes(resourceType);
            for(String tempResID : tempresidsOfGivenResType)
            {
                monitorResIDs.add(Integer.parseInt(tempResID));
            }		
		}
		// When isSecondaryLevelAttr is exactly "true", each monitor is replaced by its children of
		// attrResourceType, so a parent with children 41 and 42 contributes 41 and 42 but not
		// itself; any other value, null included, keeps the monitor itself.
		for(int resID:monitorResIDs)
	    {
	        //Applying the threshold configuration for AttributeResourceType(secondary level monitors) of the resourceType that has to be applied
            if(isSecondaryLevelAttr != null && isSecondaryLevelAttr.equals("true"))
            {
                Vector<String> secondaryLevelResIDs = new Vector<String>();
                secondaryLevelResIDs =  DBUtil.getChildMonitorsMatchingType(String.valueOf(resID), attrResourceType);
                for(String secResID : secondaryLevelResIDs)
                {
                    tempresourceIDs.add(Integer.parseInt(secResID));
                }
            }
            else
            {
                tempresourceIDs.add(resID);
            }          							
		}
		
		for(int resourceID : tempresourceIDs)
		{	    
			// Monitors that sit in another group with a template for this attribute are set aside,
			// but only when a group is given and deleteConfigType is not deleteMonConfig, so a
			// deleteMonConfig run keeps them as candidates.
			if(groupID != 0 && isMultipleGroupTemplateApplicable(resourceID, attributeID, attribType, groupID) && !"deleteMonConfig".equals(deleteConfigType))
			{
			    resIdsinMultipleGroups.add(resourceID);
			    toremove.add(resourceID);
			}
		}
		
		// Removal happens in a second loop because removing from tempresourceIDs while the
		// for-each above iterates it would throw ConcurrentModificationException.
		for(int tempidtoremove:toremove)
		{
		    tempresourceIDs.remove(Integer.valueOf(tempidtoremove));
		}
		
		// Vector.toString gives "[3, 8]", which becomes "3, 8" for the IN clauses below; an empty
		// Vector gives an empty string, and the guard below then skips both database checks, which
		// need a non-empty list.
		String resourceIDList = tempresourceIDs.toString().replace("[","").replace("]","");
		AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: "+isMGTemplate+" isMonitorTypeTemplate :: "+isMonTypeTemplate+" :: List of RESOURCEIDs in MG/Type :: "+resourceIDList.toString());
		
		if(!resourceIDList.isEmpty())
		{
	        //Removing the RESOURCEIDs if it has MonitorGroup Template Associated when MonitorType Template is applied
	        if(isMonTypeTemplate)
	        {
	            // Runs before the individual-configuration check. Both edit tempresourceIDs in
	            // place, while removeResourceIdsToNotApply still queries with the list string
	            // taken above, so removing an ID already dropped here changes nothing.
	            removeResIDswithMonitorGroupTemplates(tempresourceIDs, attributeID, attribType, resourceType, resIDsToNotApplyTemplate);
	        }
	        //Removing the RESOURCEIDs if overriding configuration is disabled , will get individual configurations associated to respective RESOURCEID(s)
	        if(!overrideConfig)
	        {
	            // With overrideConfig true, monitors that have their own settings are still given
	            // the template; with it false they are skipped.
	            removeResourceIdsToNotApply(attributeID, resourceIDList, tempresourceIDs, resourceType, attribType,resIDsToNotApplyTemplate);
	            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: after removeResourceIdsToNotApply : attributeID:"+attributeID+" tempresourceIDs:"+tempresourceIDs);
	        }
		}
	    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDsToApplyForTemplate() :: isMonitorGroupTemplate :: "+isMGTemplate+" isMonitorTypeTemplate :: "+isMonTypeTemplate+" :: List of RESOURCEIDs to Apply MG/Type Template :: "+resourceIDList.toString());
	    
		return tempresourceIDs;
	}

	/**
	 * Used when a monitor type template is applied: removes each monitor whose mapping for the
	 * attribute matches a template row with a non-zero ID, the column the other queries here
	 * compare with group IDs. tempresourceIDs must be non-empty so the IN clause is valid; its
	 * caller checks this first. Matches are recorded in resIDsToNotApplyTemplate on the admin
	 * server, and a query failure is only logged.
	 */
	public static void removeResIDswithMonitorGroupTemplates(Vector<Integer> tempresourceIDs, int attributeID, int attribType, String resourceType, Vector<Integer> resIDsToNotApplyTemplate) 
	{
	    //Removing resourceIDs List with MonitorGroup Template Associated when Applying MonitorType Template
	    
	    //Get Actual Duplicate MG Templates from DB for a Particular ResourceID
	    String monitorResIDList = tempresourceIDs.toString().replace("[","").replace("]","");
	    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Monitor Type Template :: RESOURCEIDS For Monitor Type :: "+resourceType+" :: "+monitorResIDList);
	    String resTypeLiteral = escapeSqlLiteral(resourceType);
	    // IN instead of NOT IN, limited to template rows with ID != 0: the reverse of the test in
	    // removeResourceIdsToNotApply.
	    String query="SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID IN ("+monitorResIDList+") AND ATM.ATTRIBUTE = "+attributeID+" AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = '"+resTypeLiteral+"' AND ATM.THRESHOLDCONFIGURATIONID IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID ="+attributeID+" AND RESOURCETYPE = '"+resTypeLiteral+"' AND ID != 0)";
	    if(attribType == 2 || attribType == 1)
	    {
            query="SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID IN ("+monitorResIDList+") AND AAM.ATTRIBUTE = "+attributeID+" AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = '"+resTypeLiteral+"' AND AAM.ACTIONID IN (SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID ="+attributeID+" AND RESOURCETYPE = '"+resTypeLiteral+"' AND ID != 0)";
	    }
	    ResultSet rs=null;
	    try
	    {
	        rs = AMConnectionPool.executeQueryStmt(query);
	        while (rs.next()) 
	        {
	            int resourceIDtoRemove = rs.getInt("ID");
	            if(resourceIDtoRemove != 0)  
	            { 
	                tempresourceIDs.remove(Integer.valueOf(resourceIDtoRemove));
	                if(EnterpriseUtil.isAdminServer())
	                {
	                    resIDsToNotApplyTemplate.add(resourceIDtoRemove);
	                }
	            }    //end if
	        } //end while   
	        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Monitor Type Template ::"+resourceType+" :: After removing resourceIDs with Monitor Group Templates associated :: "+monitorResIDList);
	    } //end try
	    catch(Exception e)
	    {
	        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeResIDswithMonitorGroupTemplates() :: Exception occured while executing query :: "+query);
	        e.printStackTrace();
	    }
	    finally
	    {
	        AMConnectionPool.closeResultSet(rs);
	    }      
	}
	
	/**
	 * Reports whether the monitor belongs to some group other than groupID that has a template row
	 * for this attribute, whatever that row's resource type.
	 */
	public static boolean isMultipleGroupTemplateApplicable(int resID, int attributeID, int attribType, Integer groupID)
	{
	    // An attribType of -1 makes the method read the type from AM_ATTRIBUTES itself.
	    if(attribType == -1)
	    {
	        attribType = getAttributeType(attributeID);
	    }
	    boolean isMultipleGroupTemplate=false;
        int templateCount=0;
        Vector<Integer> groups=new Vector<Integer>();
        ResultSet rs=null;
        // Collects the HAIDs of all groups that list resID as a child; the join keeps only parent
        // IDs present in AM_HOLISTICAPPLICATION.
        String checkquery="select HAID from AM_PARENTCHILDMAPPER, AM_HOLISTICAPPLICATION where AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_PARENTCHILDMAPPER.CHILDID="+resID;
        try
        {
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil:isMultipleGroupTemplateApplicable: checkquery:"+checkquery);
            rs=AMConnectionPool.executeQueryStmt(checkquery);
            while(rs.next())
            {
                groups.add(rs.getInt("HAID"));
            }                   
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        String groupsList ="";
        // groupID is declared Integer, so this calls Vector.remove(Object) and drops the group
        // being applied instead of removing by index. Example: a monitor in groups 10 and 20,
        // applied from group 10, leaves [20].
        groups.remove(groupID);        	        	       
        if(groups.size()>0)
        {     
            groupsList = groups.toString().replace("[","").replace("]","");
            // Counts template rows for the attribute owned by any remaining group; in the example
            // one row with ID 20 gives a count of 1. Types 1 and 2 count rows in
            // AM_PredefinedAction instead.
            String templateCheckqry = "SELECT COUNT(*) FROM AM_PredefinedThreshold WHERE ATTRIBUTEID="+attributeID+" AND ID IN ("+groupsList+")";
            if(attribType == 2 || attribType == 1)
            {    
                templateCheckqry = "SELECT COUNT(*) FROM AM_PredefinedAction WHERE ATTRIBUTEID="+attributeID+" AND ID IN ("+groupsList+")";
            }
            try
            {
                rs=AMConnectionPool.executeQueryStmt(templateCheckqry);
                if(rs.next()){
                templateCount = rs.getInt(1);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closeResultSet(rs);
            }                              	        	        
        }
        
        // A count of zero, no other groups, or a failed query all give false, so the monitor stays
        // a candidate.
        isMultipleGroupTemplate= !(templateCount==0);
        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: isMultipleGroupTemplate :: "+isMultipleGroupTemplate+" Duplicate Template MG Groups :: "+groupsList);
        return isMultipleGroupTemplate;
	}
	
	/**
	 * Deletes the template rows for the attribute, group and resource type from both tables,
	 * whatever the attribute type; monitors' existing mappings are not touched. If the first
	 * delete throws, the second is not attempted and the error is only logged.
	 */
	public static void deletePredefinedTemplate(int attributeID, int groupID, String resourceType)
    {
        try
        {
            String resTypeLiteral = escapeSqlLiteral(resourceType);
            // ATTRIBUTEID is compared with a quoted literal while ID is not; only the resource
            // type goes through escapeSqlLiteral.
            String query=new StringBuilder("DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID='").append(attributeID).append("' AND ID=").append(groupID).append(" AND RESOURCETYPE = '").append(resTypeLiteral).append("'").toString();
            AMConnectionPool.executeUpdateStmt(query);
            query=new StringBuilder("DELETE FROM AM_PredefinedAction WHERE ATTRIBUTEID='").append(attributeID).append("' AND ID=").append(groupID).append(" AND RESOURCETYPE = '").append(resTypeLiteral).append("'").toString();
            AMConnectionPool.executeUpdateStmt(query);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: deleteTemplate :: Exception occured while deleting template for ATTRIBUTE :: "+attributeID+" GROUPID :: "+groupID+" RESOURCETYPE ::" +resourceType+" Exception :: "+e.getMessage());
        }
    }
		
	/**
	 * Entry point for a template change on one attribute. deleteConfigType picks the path:
	 * "deleteTemplate" only removes the template rows; "deleteMonConfig" removes the members'
	 * template-derived mappings, then the template, then runs the final loop on the IDs that
	 * removal returned; any other value runs the final updateThreshold loop on the computed
	 * targets. It must not be null, since equals is called on it; any exception reaching the outer
	 * handler is logged. The comma-separated admin strings are read only on a managed server.
	 */
	public static void applyTemplateConfiguration(int groupID, String attrResourceType, boolean isMGTemplate, boolean isMonTypeTemplate, boolean overrideConfig, String resourceType, String isSecondaryLevelAttr, String deleteConfigType, int attributeID, int attribType, Vector<Integer> resIdsinMultipleGroups, Vector<Integer> resIDsToNotApplyTemplate, String resIDsToNotApplyfromAdminStr, Vector<Integer> resourceIDsToSynch, String resIDsToSynchfromAdminStr)
	{
		try
		{
		    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Inside attributeID:"+attributeID+" attribType:"+attribType+" groupID:"+groupID+" attrResourceType:"+attrResourceType+" isMGTemplate:"+isMGTemplate+" isMonTypeTemplate:"+isMonTypeTemplate+" overrideConfig:"+overrideConfig+" isSecondaryLevelAttr:"+isSecondaryLevelAttr+" deleteConfigType:"+deleteConfigType);
		    if(deleteConfigType.equals("deleteTemplate"))
		    {
		        ThresholdAssociationUtil.deletePredefinedTemplate(attributeID, groupID, resourceType);
		    }
		    else
		    {
		        Vector<Integer> resourceIDsToApply = new Vector<Integer>();		    
		    	// The caller's exclusion Vectors are filled as a side effect of this call.
		    	resourceIDsToApply = ThresholdAssociationUtil.getResourceIDsToApplyForTemplate(groupID, attrResourceType, isMGTemplate, isMonTypeTemplate, overrideConfig, resourceType, isSecondaryLevelAttr, attributeID, attribType, resIdsinMultipleGroups,deleteConfigType, resIDsToNotApplyTemplate);
			    
			    try
			    {
			        if(EnterpriseUtil.isManagedServer())
			        {
			            // The admin server's skip list arrives as a comma-separated string such as
			            // "12, 15", and each trimmed entry is removed by value. A non-numeric
			            // entry throws inside the loop, so entries after it are not removed and
			            // the error is logged.
			            if(resIDsToNotApplyfromAdminStr!=null && !"".equals(resIDsToNotApplyfromAdminStr))
	                    {
			                List<String> resIDsToNotApplyfromAdmin = Arrays.asList(resIDsToNotApplyfromAdminStr.split(","));
			                for(String resIDToNotApply : resIDsToNotApplyfromAdmin)
			                {
			                    resourceIDsToApply.remove(Integer.valueOf(resIDToNotApply.trim()));
			                }
	                    }
			        }
			    }
	            catch(Exception e)
	            {
	                e.printStackTrace();
	                AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: resIDsToNotApplyfromAdmin :: Exception from Configure Alarms template changes :: GROUPID :: "+groupID+" ATTRIBUTEID :: "+attributeID+" EXCEPTION :: "+e.getMessage());
	            }
			    
			    // Mappings are deleted before the template because
			    // getResourceIDswithTemplateApplied finds them by joining on the template rows
			    // whose ID equals groupID; once those rows are gone nothing would match.
			    if(deleteConfigType.equals("deleteMonConfig"))
			    {	
    			    if(!resourceIDsToApply.isEmpty())
    			    {
    			        HashMap<Integer, Vector> thresholdMap = new HashMap<Integer, Vector>();
    				    thresholdMap.put(attributeID, resourceIDsToApply);
    				    // The returned Vector holds only IDs whose mapping came from this group's
    				    // template, and it replaces resourceIDsToApply, so the loop at the end
    				    // runs over those IDs.
    				    resourceIDsToApply = removeThresholdsforMonitor(resourceIDsToApply, thresholdMap,attribType,groupID,resourceType);				        
    			    }				    
                    
                    // On a managed server the IDs in resIDsToSynchfromAdminStr get the same
                    // removal. Every entry must parse, because a parseInt failure here reaches the
                    // outer handler and skips both the template delete and the final loop.
                    if(EnterpriseUtil.isManagedServer())
                    {
                        if(resIDsToSynchfromAdminStr!=null && !"".equals(resIDsToSynchfromAdminStr))
                        {
                            Vector<Integer> resourceIDsToSynchfromAdmin = new Vector<Integer>();
                            String tempresIDsToSynchfromAdmin[]=resIDsToSynchfromAdminStr.split(",");
                            for(String tempid:tempresIDsToSynchfromAdmin)
                            {
                                resourceIDsToSynchfromAdmin.add(Integer.parseInt(tempid.trim()));
                            }
                            HashMap<Integer, Vector> thresholdMap = new HashMap<Integer, Vector>();
                            thresholdMap.put(attributeID, resourceIDsToSynchfromAdmin);
                            resourceIDsToSynchfromAdmin = removeThresholdsforMonitor(resourceIDsToSynchfromAdmin, thresholdMap,attribType,groupID,resourceType);
                        }
                    }
    				ThresholdAssociationUtil.deletePredefinedTemplate(attributeID, groupID, resourceType);
			    }    

			    // Each ID is added to resourceIDsToSynch before updateThreshold runs, so it is
			    // recorded even if that call fails; the per-ID try keeps one failure from stopping
			    // the rest.
			    for(int resIDToApply : resourceIDsToApply)
			    {
                        try
                        {
                            resourceIDsToSynch.add(resIDToApply);
                            AMPredefinedThresholdConfiguration.updateThreshold(resIDToApply, groupID, attrResourceType, attributeID, overrideConfig);                        
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Exception from Configure Alarms template changes :: GROUPID :: "+groupID+" ATTRIBUTEID :: "+attributeID+" EXCEPTION :: "+e.getMessage());
                        }
			    		
			    }		
		    }
		} 
		catch(Exception e)
	    {
	        e.printStackTrace();
	        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: applyTemplateConfiguration :: Exception from Configure Alarms template changes :: GROUPID :: "+groupID+" ATTRIBUTEID :: "+attributeID+" EXCEPTION :: "+e.getMessage());
	    }	
		
	}
	
	
	/**
	 * Clears this group's template-derived threshold and action mappings from a monitor and its
	 * child monitors, for every attribute found. Returns true unless an exception escapes the
	 * inner handlers.
	 */
	public static boolean removeThresholdsforDisAssociatedMonitor(int resourceID,int groupID) 
	{
	    
	    try
        {    
    	    Vector<Integer> resourceIdsToApply = new Vector<Integer>();
    	    String resourceType = DBUtil.getResourceType(String.valueOf(resourceID));
    	    ArrayList<String> resIDs = new ArrayList<String>();
    	    try
    	    {    
    	        // If the child lookup fails, resIDs stays the empty list created above and only
    	        // the monitor itself is handled.
    	        resIDs = DBUtil.getChildIdsFromParentChildMapper(resourceID);        
    	    }
    	    catch(Exception e1)
    	    {
    	        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured while getting child monitors for MONITOR :: "+resourceID+" from MONITOR-GROUP :: "+groupID+" Exception :: "+e1.getMessage());
    	        e1.printStackTrace();
    	    }    	    
    	    // The monitor is appended after its children, so the IN list is never empty; an
    	    // ArrayList holding "41" and "7" becomes "41, 7".
    	    resIDs.add(String.valueOf(resourceID));
    	    String resIDsToQuery = resIDs.toString().replace("[","").replace("]","");
    	    ArrayList<String> queriesList = new ArrayList<String>();
    	    String resTypeLiteral = escapeSqlLiteral(resourceType);
    	    // Both queries match mappings whose configuration or action ID equals a row of this
    	    // group's template; children are matched against the parent's resource type read
    	    // above.
    	    queriesList.add("SELECT DISTINCT ATM.ID,ATM.ATTRIBUTE FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM,AM_PredefinedThreshold AS PT WHERE PT.ID="+groupID+" AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND ATM.THRESHOLDCONFIGURATIONID =PT.THRESHOLDCONFIGURATIONID AND PT.RESOURCETYPE='"+resTypeLiteral+"' AND ATM.ID IN ("+resIDsToQuery+")");
    	    queriesList.add("SELECT DISTINCT AAM.ID,AAM.ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER AS AAM,AM_PredefinedAction AS PA WHERE PA.ID="+groupID+" AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND AAM.ACTIONID =PA.ACTIONID AND PA.RESOURCETYPE='"+resTypeLiteral+"' AND AAM.ID IN ("+resIDsToQuery+")");
    	    HashMap<Integer,Vector> thresholdActionMap = new HashMap<Integer,Vector>();
    	    ResultSet rs=null;
    	    for(String query:queriesList)
    	    {
        	    try 
        	    {
        	        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: QUERIES TO CHECK MGTEMPLATE ASSOCIATION :: "+query);    	            
        	        rs = AMConnectionPool.executeQueryStmt(query);
        	        while(rs.next())
        	        {
        	            int attributeID = rs.getInt("ATTRIBUTE");  
        	            int thisID = rs.getInt("ID");
        	            // Rows from both queries merge into one map of attribute ID to monitor
        	            // IDs, creating the Vector the first time an attribute is seen. An ID with
        	            // both kinds of mapping appears twice for that attribute, which only
        	            // repeats a value in the later IN list.
        	            Vector<Integer> resIdsTodelete = ((thresholdActionMap.get(attributeID)) != null) ? thresholdActionMap.get(attributeID) :new Vector<Integer>() ;
                        resIdsTodelete.add(thisID);
                        thresholdActionMap.put(attributeID, resIdsTodelete);
        	        }
        	    }
        	    catch(Exception ex)
        	    {
        	        ex.printStackTrace();
        	        AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: Exception occured while removing thresholds when de-associating MONITOR :: "+resourceID+" from MONITOR-GROUP :: "+groupID+" Exception :: "+ex.getMessage());
        	    }
        	    finally
        	    {
        	        AMConnectionPool.closeResultSet(rs);
        	    }
            }
    	    // removeThresholdsforMonitor reads the type and narrows the ID list per attribute
    	    // itself, so the empty Vector and -1 passed here do not change what is deleted.
    	    resourceIdsToApply = removeThresholdsforMonitor(resourceIdsToApply, thresholdActionMap, -1, groupID,resourceType);	    
    	    return true; //no i18n
        }
        catch(Exception ex1)
        {
            return false; //no i18n
        }
	                   
	}
	/**
	 * For each attribute key, narrows the given IDs to those whose mapping came from this group's
	 * template, queues deletes for their mappings and status rows, and clears the matching
	 * in-memory threshold entries, cached configuration and alerts. All queued deletes run in one
	 * batch after the loop. The attribType argument is overwritten per key from AM_ATTRIBUTES. The
	 * return value is the narrowed list of the last key handled in HashMap order, or the input
	 * Vector if the map is empty; a single-key map returns that key's list.
	 */
	public static Vector<Integer> removeThresholdsforMonitor(Vector<Integer> resourceIDsToApply, HashMap<Integer, Vector> thresholdMaptoDelete, int attribType,int groupID,String resourceType)
	{
		ArrayList<String> deleteQueriesList = new ArrayList<String>();	
		AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :" +resourceType+" resourceIDsToApply:"+resourceIDsToApply.toString()+" attribType:"+attribType+" thresholdMaptoDelete:"+thresholdMaptoDelete);
		for(Integer key:thresholdMaptoDelete.keySet())
		{
		    try
    		{
    			int attributeID = key;
    			attribType=ThresholdAssociationUtil.getAttributeType(attributeID);				
    			Vector<Integer> resourceIDsList = thresholdMaptoDelete.get(key);	
    			//Skipping the ResourcesIDs having the individual Monitor configuration when deleting monitor group Template config
    			resourceIDsToApply = getResourceIDswithTemplateApplied(resourceIDsList, attributeID,resourceType,attribType, groupID);
    			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: removeThresholdsforMonitor :: getResourceIDswithTemplateApplied :: "+resourceIDsToApply.toString());
    			// An empty result means none of these monitors uses this group's template for the
    			// attribute, so nothing is queued for it.
    			if(!resourceIDsToApply.isEmpty())
    			{
    				String resourceIDList = resourceIDsToApply.toString().replace("[","").replace("]","");
    				// Threshold and action mappings are both deleted whatever the type, together
    				// with the AM_ATTRIBUTEACTIONSTATUS rows for the same resources and attribute.
    				String thresholddelquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID in ("+resourceIDList+") and ATTRIBUTE ="+attributeID;
    				deleteQueriesList.add(thresholddelquery);
                    String actiondelquery = "delete from AM_ATTRIBUTEACTIONMAPPER where ID in ("+resourceIDList+") and ATTRIBUTE ="+attributeID;
                    deleteQueriesList.add(actiondelquery);
                    String actionStatusdelquery = "delete from AM_ATTRIBUTEACTIONSTATUS where RESOURCEID in ("+resourceIDList+") and ATTRIBUTEID ="+attributeID;
                    deleteQueriesList.add(actionStatusdelquery);
                    
                    // On a managed server the two mapper deletes are also passed to
                    // EnterpriseUtil.addUpdateQueryToFile; the status delete and the type 1/2
                    // deletes below are not.
                    if(EnterpriseUtil.isManagedServer())
                    {
                        EnterpriseUtil.addUpdateQueryToFile(thresholddelquery);
                        EnterpriseUtil.addUpdateQueryToFile(actiondelquery);
                    }
    				
    				// In-memory entries are cleared here, before the batch at the end of the
    				// method runs. The entity key joins resource and attribute with an underscore,
    				// so resource 101 and attribute 7 give "101_7".
    				for(int resIDToremove:resourceIDsToApply)
    		    	{		    		
    		    		Constants.removeThresholdEntry(String.valueOf(attributeID),String.valueOf(resIDToremove));
    		    		
    		    		String entity = resIDToremove+"_"+attributeID;
    		    		AMCacheHandler.removeThresholdConfiguration(entity);
    		    		FaultUtil.deleteAlertsForEntity(entity);
    		    	}

    				// For types 1 and 2, the matching rows in AM_RETRIES_CONFIG and
    				// AM_CONSECUTIVE_POLLSDATA are queued for deletion too.
    				if(attribType == 2 || attribType == 1)
    				{
                        String delquery = "delete from AM_RETRIES_CONFIG where RESOURCEID in ("+resourceIDList+") and ATTRIBUTEID ="+attributeID;
                        deleteQueriesList.add(delquery);
                        String updateQuery = "delete from AM_CONSECUTIVE_POLLSDATA where RESOURCEID in ("+resourceIDList+") and ATTRIBUTEID ="+attributeID;
                        deleteQueriesList.add(updateQuery);
    				}
    				AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Removed ThresholdConfiguration for RESOURCEIDS :: "+resourceIDList);
    			}
    		}
    		catch(Exception e)
    		{
    		    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Exception occurred for removeThresholdsforMonitor key :: "+key+" :: "+thresholdMaptoDelete+ " Exception ::"+e.getMessage());
    			e.printStackTrace();
    		}
		}
		try
		{
			if(!deleteQueriesList.isEmpty())
			{
				// One batch covers the deletes of every attribute; a failure is logged and the
				// in-memory removals above are not undone.
				AMBatchStmtExecutor.executeBatch(deleteQueriesList);
			}
		}
		catch(Exception e)
		{
		    AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: Failed to delete threshold entries for :: "+thresholdMaptoDelete+ " Exception ::"+e.getMessage());
			e.printStackTrace();
		}
		return resourceIDsToApply;
	}

	/**
	 * Returns those of the given IDs whose mapping for the attribute uses a configuration or
	 * action ID from this group's template row of the given resource type; nothing is removed
	 * despite the local name. Attribute ID 721 is sent to the action tables whatever its type. A
	 * query failure is logged and yields the IDs read before it.
	 */
	public static Vector<Integer> getResourceIDswithTemplateApplied(Vector<Integer> resourceIDsList, int attributeID, String resourceType, int attribType,int groupID)
	{
		Vector<Integer> resourceIDstoRemove= new Vector<Integer>();
		// The extra replace drops the spaces, so [3, 8] becomes "3,8".
		String resourceIDList = resourceIDsList.toString().replace("[","").replace("]","").replace(", ",",");
		String resTypeLiteral = escapeSqlLiteral(resourceType);
		String query = "SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM,AM_PredefinedThreshold AS PT where ATM.ID IN ("+resourceIDList+") AND ATM.ATTRIBUTE = "+attributeID+" AND PT.ATTRIBUTEID = "+attributeID+" AND ATM.THRESHOLDCONFIGURATIONID = PT.THRESHOLDCONFIGURATIONID AND PT.ID ="+groupID+" AND PT.RESOURCETYPE ='"+resTypeLiteral+"'";
		if((attribType == 2 || attribType == 1)||(attributeID==721))
		{
			query = "SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM,AM_PredefinedAction AS PA where AAM.ID IN ("+resourceIDList+") AND AAM.ATTRIBUTE = "+attributeID+" AND PA.ATTRIBUTEID = "+attributeID+" AND AAM.ACTIONID = PA.ACTIONID AND PA.ID ="+groupID+" AND PA.RESOURCETYPE ='"+resTypeLiteral+"'";
		}
		ResultSet rs=null;
		try
		{
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied Query for attributeid :: "+attributeID+" :: attribType "+attribType +" :: "+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) 
			{
				int id=rs.getInt("ID");
				resourceIDstoRemove.add(id);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: getResourceIDswithTemplateApplied :: Exception ::"+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return resourceIDstoRemove;
	}

	/**
	 * Reads TYPE from AM_ATTRIBUTES; 0 comes back when the attribute has no row or the query
	 * fails, which callers treat like any type other than 1 or 2.
	 */
	public static int getAttributeType(int attributeid)
	{
		int attribType=0;
		String getAttrTypeqry="SELECT TYPE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID ="+attributeid;
		ResultSet rs=null;
		try
		{
			rs=AMConnectionPool.executeQueryStmt(getAttrTypeqry);
			if(rs.next())
			{
				attribType=rs.getInt("TYPE");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally
		{
			AMConnectionPool.closeResultSet(rs);	    	
		}
		return attribType;			
	}
     
    /**
     * Single-monitor form of the test in removeResourceIdsToNotApply: true when the monitor has a
     * mapping for the attribute whose configuration or action ID matches no template row for this
     * attribute and resource type. The type is looked up here, and isaction forces the action
     * tables; it is unboxed only when the type is neither 1 nor 2, so it must be non-null then. A
     * query failure is logged and gives false.
     */
    public  static boolean hasIndividualMonitorThresholdConfiguration(int resourceid,String resourceType,int attributeID,Boolean isaction)
    {
       Boolean hasConfig=false;
       String resTypeLiteral = escapeSqlLiteral(resourceType);
       String checkQuery="SELECT DISTINCT (ATM.ID) FROM AM_ATTRIBUTETHRESHOLDMAPPER AS ATM, AM_PredefinedThreshold AS PT WHERE ATM.ID="+resourceid+" AND ATM.ATTRIBUTE = "+attributeID+" AND ATM.ATTRIBUTE=PT.ATTRIBUTEID AND PT.RESOURCETYPE = '"+resTypeLiteral+"' AND ATM.THRESHOLDCONFIGURATIONID NOT IN (SELECT THRESHOLDCONFIGURATIONID FROM AM_PredefinedThreshold WHERE ATTRIBUTEID ="+attributeID+" AND RESOURCETYPE = '"+resTypeLiteral+"')";
       int attribType = ThresholdAssociationUtil.getAttributeType(attributeID);
       if(attribType == 2 || attribType == 1 || isaction)
       {
           checkQuery="SELECT DISTINCT (AAM.ID) FROM AM_ATTRIBUTEACTIONMAPPER AS AAM, AM_PredefinedAction AS PA WHERE AAM.ID="+resourceid+" AND AAM.ATTRIBUTE = "+attributeID+" AND AAM.ATTRIBUTE=PA.ATTRIBUTEID AND PA.RESOURCETYPE = '"+resTypeLiteral+"' AND AAM.ACTIONID NOT IN (SELECT ACTIONID FROM AM_PredefinedAction WHERE ATTRIBUTEID ="+attributeID+" AND RESOURCETYPE = '"+resTypeLiteral+"')";
       }
       ResultSet rs=null;
       try
       {
           AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() :checkQuery:"+checkQuery);
           rs = AMConnectionPool.executeQueryStmt(checkQuery);
           if (rs.next()) 
           {
               hasConfig=true; //config applied by monitor           
           }
           else
           {
               hasConfig=false; //no config applied
           }   
       } //end try
       catch(Exception e)
       {
           AMLog.logAlarmTemplateInfo("ThresholdAssociationUtil :: hasIndividualMonitorThresholdConfiguration() :: Exception occured while executing query :: "+checkQuery);
           e.printStackTrace();
       }
       finally
       {
           AMConnectionPool.closeResultSet(rs);
       }   
       return hasConfig;
    }

    /**
     * Doubles backslashes and single quotes so the resource type can sit inside a quoted SQL
     * literal: it's becomes it''s and a\b becomes a\\b. Null comes back as null, which string
     * concatenation in the callers turns into the text null.
     */
    private static String escapeSqlLiteral(String value)
    {
        if(value == null)
        {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
