/*
 * Maintains parent-child monitor links in AM_PARENTCHILDMAPPER and the attribute dependencies that
 * root cause analysis uses. associateMonitor and deAssociateMonitor insert or delete one link per
 * child and record each statement through EnterpriseUtil.addUpdateQueryToFile. They also add or
 * remove the default dependent attributes, then optionally rerun RCA on the parent's availability
 * and health attributes. On an admin server, they also mark the parent for sync.
 * updateParentChildMapper moves a child from an old parent to a new one, or falls back to
 * associateMonitor when there is no old parent. Every method logs and swallows exceptions, so a
 * failure partway leaves earlier changes in place.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.Vector;

public class AMResourceDependencyAdder {

	public static void associateMonitor(int parentId, Vector<String> childIdList, boolean callApplyRCA,int parentAvailabilityAttributeID,int parentHealthAttributeID, boolean synchRCAMapper) {
		AMLog.debug("[AMResourceDependencyAdder]::[PARENTID:"+parentId+"] inside associateMonitor() childIdList:"+childIdList + " callApplyRCA:"+callApplyRCA + " synchRCAMapper:"+synchRCAMapper+" parentHealthAttributeID="+parentHealthAttributeID + " parentAvailabilityAttributeID:"+parentAvailabilityAttributeID);
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		try {
			if (childIdList != null) {	
				for (String childIdStr : childIdList) {
					// A non-numeric id throws; the catch below then skips the remaining children,
					// the RCA and the sync update.
					int childId = Integer.parseInt(childIdStr);
					
					// The id returned by the insert is reused in the recorded statement, so the
					// replayed INSERT carries the same RELATIONSHIPID.
					long relationShipID = DBUtil.insertParentChildMapper(parentId, childId);

					EnterpriseUtil.addUpdateQueryToFile("INSERT INTO AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) VALUES("+relationShipID+ ","+ parentId + ","+ childId + ")");
					
					//Adding Default Attributes to enable Root Cause Analysis between parent and child 
					adder.addDependentAttributes(parentId, childId, synchRCAMapper);
				}
				// RCA runs once for the parent after all children are linked, not once per child;
				// -1 skips that attribute.
				if(callApplyRCA) {
					AMRCAnalyser rcaAnalyser = new AMRCAnalyser();	
					
					if(parentAvailabilityAttributeID != -1) {
						rcaAnalyser.applyRCA(parentId,parentAvailabilityAttributeID,System.currentTimeMillis(),true,true,1); //Applying Root Cause Analysis After MonitorDependency done for Availability
					}
					
					if(parentHealthAttributeID != -1) {
						rcaAnalyser.applyRCA(parentId,parentHealthAttributeID,System.currentTimeMillis(),true,false,2);	//Applying Root Cause Analysis After MonitorDependency done for Health
					}
				}
				
			}

			// Runs even when childIdList is null, so the parent is still marked edited.
			if (EnterpriseUtil.isAdminServer()) {
				DowntimeScheduleUtil.updateMASSYNCHDETAILS(String.valueOf(parentId), "edit");
			}

		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

	}

	public static void deAssociateMonitor(int parentId, Vector<String> childIdList, boolean callApplyRCA, int parentAvailabilityAttributeID, int parentHealthAttributeID, boolean synchRCAMapper) {
		AMLog.debug("[AMResourceDependencyAdder]::[PARENTID:"+parentId+"] inside deAssociateMonitor() childIdList:"+childIdList + " callApplyRCA:"+callApplyRCA + " synchRCAMapper:"+synchRCAMapper+" parentAvailabilityAttributeID:"+parentAvailabilityAttributeID + " parentHealthAttributeID:"+parentHealthAttributeID);
		AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
		try {
			if (childIdList != null) {
				for (String childIdStr : childIdList) {
					int childId = Integer.parseInt(childIdStr);
					
					// The ids come from parsed ints, so only integer text reaches the quoted SQL
					// values.
					String query = "DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID='"+ parentId	+ "' AND CHILDID='" + childId + "'";
					
					AMConnectionPool.executeUpdateStmt(query);

					EnterpriseUtil.addUpdateQueryToFile(query);
					
					//Deleting the Default Attributes that would have got added earlier when parent and child are associated
					adder.deleteDependantAttributes(parentId, childId, synchRCAMapper);
				}
				// Reruns RCA on the parent after all links are removed, so root causes tied to the
				// removed children are recomputed.
				if(callApplyRCA) {
					AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
					
					if(parentAvailabilityAttributeID != -1 ){
						rcaAnalyser.applyRCA(parentId,parentAvailabilityAttributeID,System.currentTimeMillis(),true,true,1); //Applying Root Cause Analysis After MonitorDependency done for Availability
					}
					
					if(parentHealthAttributeID != -1 ){
						rcaAnalyser.applyRCA(parentId,parentHealthAttributeID,System.currentTimeMillis(),true,false,2); //Applying Root Cause Analysis After MonitorDependency done for Health
					}
				}
				
				
			}

			if (EnterpriseUtil.isAdminServer()) {
				DowntimeScheduleUtil.updateMASSYNCHDETAILS(String.valueOf(parentId), "edit");
			}

		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

	}
	
	
	public static void  updateParentChildMapper( String parentId,String childId,String oldParentId, boolean callApplyRCA, boolean synchRCAMapper,int oldParentAvailabilityAttributeID,int oldParentHealthAttributeID,int parentAvailabilityAttributeID,int parentHealthAttributeID ){
		AMLog.debug("[AMResourceDependencyAdder]::[PARENTID:"+parentId+"] inside updateParentChildMapper() childId:"+childId + " oldParentId:"+oldParentId + " callApplyRCA:"+callApplyRCA + " synchRCAMapper:"+synchRCAMapper+" oldParentAvailabilityAttributeID:"+oldParentAvailabilityAttributeID + " oldParentHealthAttributeID:"+oldParentHealthAttributeID + " parentAvailabilityAttributeID:"+parentAvailabilityAttributeID +" parentHealthAttributeID:"+parentHealthAttributeID);
		try{
			if(oldParentId != null){
				// Parsing all three ids before building any SQL means one bad id aborts the method
				// before any table is touched.
				int parentIdValue = Integer.parseInt(parentId.trim());
				int oldParentIdValue = Integer.parseInt(oldParentId.trim());
				int childIdValue = Integer.parseInt(childId.trim());
				String pcmQuery = "UPDATE AM_PARENTCHILDMAPPER SET PARENTID='"+parentIdValue+"' WHERE PARENTID='"+oldParentIdValue+"' AND CHILDID='"+childIdValue+"'";
				String rcaQuery = "UPDATE AM_RCAMAPPER SET PARENTRESOURCEID='"+parentIdValue+"' WHERE PARENTRESOURCEID='"+oldParentIdValue+"' AND CHILDRESOURCEID='"+childIdValue+"'";
				
				// Both tables are updated locally, but the AM_RCAMAPPER change is recorded for
				// replay only when synchRCAMapper is set.
				AMConnectionPool.executeUpdateStmt(pcmQuery);
				AMConnectionPool.executeUpdateStmt(rcaQuery);
				
				EnterpriseUtil.addUpdateQueryToFile(pcmQuery);
				
				
				if (synchRCAMapper) {
					EnterpriseUtil.addUpdateQueryToFile(rcaQuery);
				}
				
				// The old parent is reanalysed first to drop its stale root causes, then the new
				// parent to add its own; each -1 id skips its call.
				if(callApplyRCA) {
					
					AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
 
					if(oldParentAvailabilityAttributeID != -1 ){
						//For deletion of old rootcause added for old parent.
						rcaAnalyser.applyRCA(oldParentIdValue,oldParentAvailabilityAttributeID,System.currentTimeMillis(),true,true,1); //Applying Root Cause Analysis After MonitorDependency done for Availability
					}
					
					if(oldParentHealthAttributeID != -1) {
						rcaAnalyser.applyRCA(oldParentIdValue,oldParentHealthAttributeID,System.currentTimeMillis(),true,false,2); //Applying Root Cause Analysis After MonitorDependency done for Health
					}
					
					if(parentAvailabilityAttributeID != -1 ){
						//For addition of new rootcause for new parent resource.
						rcaAnalyser.applyRCA(parentIdValue,parentAvailabilityAttributeID,System.currentTimeMillis(),true,true,1); //Applying Root Cause Analysis After MonitorDependency done for Availability
					}
					
					if(parentHealthAttributeID != -1 ){
						rcaAnalyser.applyRCA(parentIdValue,parentHealthAttributeID,System.currentTimeMillis(),true,false,2); //Applying Root Cause Analysis After MonitorDependency done for Health
					}
				}
					
			}else{
				// A null oldParentId means a fresh link. parentId is not trimmed on this path, so
				// " 5" throws NumberFormatException and is only logged.
				Vector childIdList = new Vector();
				childIdList.add(childId);
				associateMonitor(Integer.parseInt(parentId),childIdList,callApplyRCA,parentAvailabilityAttributeID,parentHealthAttributeID,synchRCAMapper);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
