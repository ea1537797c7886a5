/*
 * Creates monitors through a reflectively loaded ConfCreateMoInf. The constructor reads the
 * caller's settings and adds type settings from NewMonitorUtil. createEUMParent creates a parent
 * monitor and createEUMMOForAgent a per-agent child under it, and insertEUMParentChildTable
 * records the pair. Callers set argsprops, args and resourceNameWithAgent through the setters
 * before the create calls, because these fields go straight to createMo.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class CreateEUMMonitor{
	
	
	String  monType,displayName,resourceNameWithAgent,resourceName;
	Properties confProps;
	/**
	 * pollingInterval defaults to 300 and parentId to -1 when the properties omit them.
	 */
	int pollingInterval=300,baseId,parentId =-1 ,  agentId;
	String basetype = "Script Monitor",amcreated, dcclass, dctype ;
	boolean   dcSuccess  ;
	ArrayList args ;
	Properties argsprops = null,authresult = null;
	private String addtoapplication;
	private String[] haid;
	ConfCreateMoInf inf=null;
	
	public CreateEUMMonitor(Properties confProps){
	monType = confProps.getProperty("monType");
	 displayName =confProps.getProperty("displayName");
	 resourceName = confProps.getProperty("resourceName");
	 // A missing displayName falls back to resourceName.
	 if(displayName==null){
		 displayName =  resourceName;
	 }if(confProps.getProperty("pollingInterval")!=null){
	 pollingInterval = Integer.parseInt(confProps.getProperty("pollingInterval"));
	 }
	 if(confProps.getProperty("parentId")!=null){
		 parentId =Integer.parseInt( confProps.getProperty("parentId")) ;
	  }
	 if(confProps.getProperty("agentId")!=null){
		 agentId = Integer.parseInt(confProps.getProperty("agentId"));
	 } if(confProps.getProperty("haid")!=null){
		 String temp = confProps.getProperty("haid");
		 // A value such as "3,7" becomes {"3","7"}, and any haid also sets addtoapplication to
		 // "true"; otherwise addtoapplication stays null when passed to createMo.
		 haid=temp.split(",");
			addtoapplication="true";
	 }
		baseId=NewMonitorUtil.getBaseId(monType);
		// From here the local confProps holds the settings for monType, not the caller's
		// properties.
		confProps = NewMonitorUtil.getClass(monType);
		amcreated=confProps.getProperty("amcreated");
		dcclass=confProps.getProperty("dcclass");
		dctype=confProps.getProperty("dctype");
		dcSuccess = Boolean.valueOf(confProps.getProperty("dcSuccess"));
		
	 
		// If loading fails, the exception is only printed and inf stays null.
		try {
			inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} 
	}
	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}
	
	
	public ArrayList getArgs() {
		return args;
	}
	public void setArgs(ArrayList args) {
		this.args = args;
	}
	
	
	public Properties getAuthresult() {
		return authresult;
	}
	public void setAuthresult(Properties authresult) {
		this.authresult = authresult;
	}
	public Properties getArgsprops() {
		return argsprops;
	}
	public void setArgsprops(Properties argsprops) {
		this.argsprops = argsprops;
	}
	public String getResourceNameWithAgent() {
		return resourceNameWithAgent;
	}
	public void setResourceNameWithAgent(String resourceNameWithAgent) {
		this.resourceNameWithAgent = resourceNameWithAgent;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int createEUMParent(){
		AMLog.debug("Creating Parent Monitor");
			// The authentication check runs only when a class is configured; otherwise dcSuccess
			// keeps the constructor's value. An exception is printed and leaves dcSuccess
			// unchanged.
			if ((dcclass != null) && !(dcclass.equals(""))) {

				try {
					CustomDCInf amdc = (CustomDCInf) Class.forName(dcclass).newInstance();

					authresult = amdc.CheckAuthentication(argsprops);
					if (authresult.getProperty("authentication").equals("passed")) {
						dcSuccess = true;
					} else {
						dcSuccess = false;
					}

				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			// true with -1, -1 marks the parent call with no parent or agent; the id is kept for
			// createEUMMOForAgent.
			parentId = (inf.createMo(displayName, monType, pollingInterval, baseId, basetype, amcreated, dcclass, dctype,dcSuccess, argsprops, authresult,addtoapplication,haid, args,true, -1, -1));
			
			AMLog.debug("Created Parent Monitor Id :"+parentId);
			// Predefined actions are applied only to a positive id, and a failure there still
			// returns the id.
			if ( parentId > 0) {
				try {
					AMPredefinedActionConfiguration.applyPredefinedActions(parentId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			return parentId;
	}
	public int createEUMMOForAgent(){
		int resid = -1;
		AMLog.debug("Creating Parent Monitor");
	// Reuses the parent's settings and authentication result but passes false with the stored
	// parentId and agentId, so createEUMParent or setParentId must run first.
	resid = (inf.createMo(resourceNameWithAgent, monType, pollingInterval, baseId, basetype, amcreated, dcclass, dctype,dcSuccess, argsprops, authresult,addtoapplication,haid, args,false, parentId, agentId));
	
		
		AMLog.debug("Created Parent Monitor Id :"+resid);
		return resid;
	}
	public void insertEUMParentChildTable(int parentId,int childId)throws SQLException{
		// RELATIONSHIPID for the new row comes from DBQueryUtil before the insert.
		long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID");
		String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")";
		AMConnectionPool.executeUpdateStmt(insertQry);
		
	}
}
