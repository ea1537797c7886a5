package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CommDBUtil {

    public static boolean isMODataSynched = false;


    /**
     * Writes the quick synch data requested by the admin server to the given writer.
     */
    public static void fetchDataForQuickSynch(Writer sw, Map algoInfo) throws Exception{
    	
    	Map<String, Long> reSynchReportsTableDataMap = new HashMap<String, Long>();
    	
    	boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
        boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
        boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
        boolean fetchNow = Boolean.parseBoolean((String) algoInfo.get("fetchNow"));
        String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
        String alertsOnly = (String) algoInfo.get("alertsOnly");
        String monitorCheck = (String) algoInfo.get("monitorCheck");
        
        boolean isReportSyncEnabled = Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled"));
        AMLog.logSyncDebug("quick sync : isReportSyncEnabled "+isReportSyncEnabled);
        if(isReportSyncEnabled){
        	String reSynchTableNames = (String) algoInfo.get("resynch-tables");
        	if(reSynchTableNames!=null && !reSynchTableNames.toString().trim().equals("")){
        		StringTokenizer st = new StringTokenizer(reSynchTableNames, ", ");
        		while(st.hasMoreElements()){
        			String tname = (String)st.nextElement();
        			reSynchReportsTableDataMap.put(tname, Long.parseLong((String) algoInfo.get(tname)));
        		}
        	}
        }
        
        if(fetchNow){
        	doManagedServerAPIKeyCheck(sw, algoInfo);
        }
        
        if(!EnterpriseUtil.getDataArchiveInProgress()) {
            if(!(reSynchReportsTableDataMap.size()<=0) && isReportSyncEnabled){
                reSynchReportsTableData(sw, reSynchReportsTableDataMap);
            }
        }
        
        if((!newlyAdded) || (doNormalSync)) {
        	if(DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")){
            	synchAMARGS(sw);
            }
        	
            synchAMMO(sw, (String)algoInfo.get("AMMO_RESID"));
            isMODataSynched = true;
            synchAMHA(sw, (String)algoInfo.get("AMMO_RESID"));
            synchAMHA_EXT(sw, (String)algoInfo.get("AMMO_RESID"));
            
            synchExtProdIntegTables(sw, (String)algoInfo.get("ExtDeviceRID"), (String)algoInfo.get("ExtInterfaceRID"));
        }
        
        AMLog.logSyncDebug("calling synch start for AM_Attributes*****************");
        syncAMAttributes(sw, (String)algoInfo.get("AM_AttrID"), tempSynchReportsNow, alottedRangeForThisMAS);
        AMLog.logSyncDebug("calling synch end for AM_Attributes*****************");
        
        synchMO(sw, (String)algoInfo.get("AMMO_RESID"));
        synchExtDeviceAssociatedMonitorsTable(sw,(String)algoInfo.get("AssociatedModTime"));
        String maxResTypeId =(String)algoInfo.get("AMMO_RESTYPEID");
        syncAMManagedResourceTypeTable(sw, maxResTypeId);
        synchDiscoveryDetails(sw,(String)algoInfo.get("DISCOVERYID"));
        synchDiscoveryScanDetails(sw,(String)algoInfo.get("SCANDISCOVERYID"));
        synchADMDiscoveryInfoTable(sw,(String)algoInfo.get("INFOID"));
        synchDiscoveryToCredentialMapping(sw,(String)algoInfo.get("DISCOVERYTOCREDID"));
        synchDiscoveredDevicesInfoDetails(sw,(String)algoInfo.get("DISCOVEREDDEVICESINFO_MODTIME"));
        synchDiscoveredServicesInfoDetails(sw,(String)algoInfo.get("SERVICE_RESID"));
        synchGMapCountry(sw,(String)algoInfo.get("LOCATION_ID"));
        synchGMapLocation(sw,(String)algoInfo.get("NEWLOCATION_ID"));
        
        AMLog.logSyncInfo("QuickSynch : calling synchAMMOParentChildMapper");
        synchRCA(sw, (String)algoInfo.get("AMMO_RESID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        synchAMMOParentChildMapper(sw, (String)algoInfo.get("AMPARENTCHILD_RELID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        syncRBMAgentData(sw, (String)algoInfo.get("AMRBMAGENTDATA_AGENTID"));
        syncEUMAgentResourceData(sw, (String)algoInfo.get("AM_RESOURCE_AGENT_MAPPING_RELID"));
        syncEUMParentChildMappingData(sw, (String)algoInfo.get("AM_EUM_PARENTCHILD_MAPPING_RELID"));
        synchAnnotations(sw, (String)algoInfo.get("AnnotationModTime"));
        syncCAMData(sw,(String)algoInfo.get("Cam_AttrID"),(String)algoInfo.get("Cam_GroupID"),(String)algoInfo.get("Cam_ScreenID"));
        syncXenResourcePoolData(sw);
        AMEventBuffer eventBuffer = AMEventBuffer.getInstance();
        AMLog.logSyncDebug("QuickSynch invoked in Managed Server: Event Push Status:"+eventBuffer.isEventSynchedInAdminServer()+"  \t  fetchNow: "+fetchNow);
        if(!eventBuffer.isEventSynchedInAdminServer() || fetchNow){
            AMLog.logSyncDebug("QuickSynch: alertsOnly:"+alertsOnly+"  newlyAdded:"+newlyAdded+"   doNormalSync:"+doNormalSync+"   eventID:"+algoInfo.get("EventID"));
            if(alertsOnly.equals("true")){   // this is only to handle the event and alert information
                AMLog.logSyncDebug(" EE : QuickSynch : Overwriting alerts and events");
                synchAlerts(sw, "", true, (String)algoInfo.get("EventID"));
                synchEvents(sw, "", true, alottedRangeForThisMAS);
                AMLog.logSyncDebug(" EE : QuickSynch : Alerts and Events are overwritten completely");
            }else{
                if((!newlyAdded) || (doNormalSync)) {
                    synchEvents(sw, (String)algoInfo.get("EventID"), tempSynchReportsNow, alottedRangeForThisMAS);
                }
                synchAlerts(sw, (String)algoInfo.get("AlertModTime"), tempSynchReportsNow, (String)algoInfo.get("EventID"));
            }
        }
        synchDiagnosticsAlert(sw,(String)algoInfo.get("DIAGNOSTICSALERT_TIME"));
        synchDiagnosticsEvent(sw,(String)algoInfo.get("DIAGNOSTICSEVENT_TIME"));
        synchDiagnosticsAnnotation(sw,(String)algoInfo.get("DIAGNOSTICSANNOTATION_TIME"));
        if(com.adventnet.appmanager.util.Constants.isIt360)
        {
          	 boolean isCentralLicenseViolated = false;
          	 isCentralLicenseViolated = (algoInfo.get("CENTRAL_LICENSE_VIOLATED") == null)? isCentralLicenseViolated : Boolean.toString(true).equalsIgnoreCase((String)algoInfo.get("CENTRAL_LICENSE_VIOLATED"));
             Class cls = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
             Method meth = cls.getMethod("deleteCentralLicenseLock",null);
             if(isCentralLicenseViolated){
             	meth = cls.getMethod("createCentralLicenseViolationLock",null);
             }
             Constructor ct = cls.getConstructor(null);
             Object inst = ct.newInstance(null);
             meth.invoke(inst,null);
        }
        
        if (monitorCheck.equalsIgnoreCase("Yes") || fetchNow) {
            synchMonitor(sw, alottedRangeForThisMAS, fetchNow, monitorCheck, algoInfo);
        }
        
        synchMasSynchUpdates(sw);
        
        if(algoInfo.containsKey("syncKey")){
        	syncKey(sw,(String)algoInfo.get("syncKey"),(String)algoInfo.get("serverId"));
        }
        String adminServerName = (String) algoInfo.get("adminServerName");
        String adminSSLPort = (String) algoInfo.get("adminSSLPort");
        try {
			Properties props = EnterpriseUtil.getAMServerProperties();
			String adminHostNameInProb = (String) props.get("am.adminserver.host");
			String adminSSLPortInProb = (String) props.get("am.adminserver.port");
			String ssoHostInProb = (String) props.get("am.sso.host");
			String ssoPortInProb = (String) props.get("am.sso.port");
			String sssoEnabledInProb = (String) props.get("am.sso.enabled");
	         if(adminServerName != null && !adminServerName.equalsIgnoreCase("N.A") && !adminHostNameInProb.equalsIgnoreCase(adminServerName)){
	      		EnterpriseUtil.setAMServerProperties("am.adminserver.host", adminServerName);
	      		EnterpriseUtil.setAdminServerHost(adminServerName);
	        } 
		    if(adminSSLPort != null && !adminSSLPort.equalsIgnoreCase("N.A") && !adminSSLPortInProb.equalsIgnoreCase(adminSSLPort)){
	      		EnterpriseUtil.setAMServerProperties("am.adminserver.port", adminSSLPort);
	      		EnterpriseUtil.setAdminServerPort(adminSSLPort);
	        }
	    	if ("true".equalsIgnoreCase(sssoEnabledInProb)) {
	      		if(adminServerName != null && !adminServerName.equalsIgnoreCase("N.A") && !ssoHostInProb.equalsIgnoreCase(adminServerName)){
	      			EnterpriseUtil.setAMServerProperties("am.sso.host", adminServerName);
	      		}
				if(adminSSLPort != null && !adminSSLPort.equalsIgnoreCase("N.A") && !ssoPortInProb.equalsIgnoreCase(adminSSLPort)){
					EnterpriseUtil.setAMServerProperties("am.sso.port", adminSSLPort);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("Exception while updating admin server details in MAS (Quick Sync) || adminServerNameFromAdmin" + adminServerName + "|| adminSSLPortFromAdmin : " + adminSSLPort +" || Error Message : " + e.getMessage() );
		}
        
    }
    
    private static void syncKey(Writer sw, String keyString,String masId){
    	try {
			AMConnectionPool.executeUpdateStmt("delete from DBPOLL  where KEYSTRING='SYNC'");
			AMConnectionPool.executeUpdateStmt("insert into DBPOLL  values ('SYNC',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(keyString)+"'","'" + com.adventnet.appmanager.util.Constants.ENCODEKEY + "'")+")");
			com.adventnet.appmanager.util.Constants.setSyncKey(keyString);
			sw.write("insert into AM_GLOBALCONFIG  VALUES ('am.mas.keySync."+masId+"','true');");
			StartUtil.printStr("Sync Key : Key has been synced successfully to the Managed server");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private static void synchMonitor(Writer sw, String allocatedMinRange, Boolean fetchNow, String monitorCheck, final Map algoInfo){
    	try{
    		int allocatedMin=Integer.parseInt(allocatedMinRange);
    		int allocatedMaxRange=allocatedMin + Constants.RANGE;
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : fetchNow "+fetchNow+" monitorCheck "+monitorCheck);
    		String  resIDs = toNumericIdList((String)algoInfo.get("AMMO_ALL_RESID"));
    		ArrayList<String> finalResIdList= new ArrayList<String>();
    		
    		String resourceIdQuery = "select RESOURCEID from AM_ManagedObject m,AM_ManagedResourceType t  where (m.RESOURCEID >= "+allocatedMin+"  AND m.RESOURCEID < "+allocatedMaxRange+") and m.RESOURCEID in ("+ resIDs +") and m.TYPE=t.RESOURCETYPE";
    		ArrayList<String> resourceIdList = DBUtil.getAllValues(resourceIdQuery, "RESOURCEID");
    		
    		// resources the admin server lists in this range but which are not present here
    		if(resourceIdList != null && resourceIdList.size()>0){
    			List<String> resIdFromAdmin=EnterpriseUtil.convertStringToList(resIDs);
    			for (String obj:resIdFromAdmin){
    				if(!resourceIdList.contains(obj)){
    					finalResIdList.add(obj);
    				}
    			}
    			if(finalResIdList != null && finalResIdList.size()>0){
    				String[] resIdArr=new String[finalResIdList.size()];
    				resIdArr=finalResIdList.toArray(resIdArr);
    				EnterpriseUtil.deleteUnknowMonitorOrGroup(resIdArr);
    			}
    		}
    		synchMissingMonitor(sw,resIDs);
    	}catch(Exception ex){
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : Problem occurs while sync deleted monitor"+ex.getMessage());
    		ex.printStackTrace();
    	}
    }

    private static String toNumericIdList(String ids){
    	if(ids == null){
    		return null;
    	}
    	StringBuilder sb = new StringBuilder();
    	StringTokenizer st = new StringTokenizer(ids, ", ");
    	while(st.hasMoreTokens()){
    		if(sb.length() > 0){
    			sb.append(',');
    		}
    		sb.append(Long.parseLong(st.nextToken()));
    	}
    	return sb.toString();
    }

    /**
     * Writes the local monitors and groups that the admin server does not list, along with their
     * parent-child mappings.
     */
    private static void synchMissingMonitor(Writer sw, String resourceAvailInAdmin) throws Exception{
    	AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor : Resource Ids from admin = "+resourceAvailInAdmin);
    	String parentchildMapperEntryQuery=null;
    	List<String> monitorIdList = new ArrayList<String>();
    	List<String> groupIdList = new ArrayList<String>();
    	String managedObjectQuery = "select m.RESOURCEID,m.TYPE from AM_ManagedObject m,AM_ManagedResourceType t where m.RESOURCEID not in ("+resourceAvailInAdmin+") and m.TYPE=t.RESOURCETYPE";
    	ResultSet resultSet = null;
    	try {
    		resultSet = AMConnectionPool.executeQueryStmt(managedObjectQuery);
    		while(resultSet.next()){
    			if("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))){
    				groupIdList.add(resultSet.getString("RESOURCEID"));
    				continue;
    			}
    			monitorIdList.add(resultSet.getString("RESOURCEID"));	//for monitors
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(resultSet);
    	}

    	AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :MonitorList = "+monitorIdList.toString()+" GroupList "+groupIdList.toString());
    	String resId="";
    	if(monitorIdList.size()>0){
    		long t=System.currentTimeMillis();
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming started at "+System.currentTimeMillis()+" ms :: MonitorList = "+monitorIdList.toString());
    		resId=EnterpriseUtil.convertListToBuffer(monitorIdList);
    		String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in ("+resId+")";
    		writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
    		String idArr;
    		List<String> idList = new ArrayList<String>();
    		int count=0;
    		// walk down the parent-child hierarchy, at most six levels deep
    		while(monitorIdList.size()>0 && count <= 5) {
    			resId=EnterpriseUtil.convertListToBuffer(monitorIdList);
    			idList = DBUtil.getAllValues("select DISTINCT PARENTID from AM_PARENTCHILDMAPPER where PARENTID in ("+resId+") and PARENTID <> CHILDID","PARENTID");
    			if(idList.size()>0){
    				idArr=EnterpriseUtil.convertListToBuffer(idList);
    				parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+")";
    				writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
    				idList.clear();
    				idList = DBUtil.getAllValues("select DISTINCT CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+") and PARENTID <> CHILDID","CHILDID");
    				if(idList.size()>0){
    					idArr=EnterpriseUtil.convertListToBuffer(idList);
    					managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in ("+idArr+")";
    					writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
    				}
    			}
    			monitorIdList.clear();
    			monitorIdList=idList;
    			count++;
    		}
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming done after "+(System.currentTimeMillis()-t)+" ms");
    	}
    	if(groupIdList.size()>0){
    		long t=System.currentTimeMillis();
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming started at "+System.currentTimeMillis()+" ms :: groupIdList = "+groupIdList.toString());
    		String grpResId=EnterpriseUtil.convertListToBuffer(groupIdList);
    		String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in ("+grpResId+")";
    		writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
    		parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in ("+grpResId+")";
    		writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming done after "+(System.currentTimeMillis()-t)+" ms");
    	}
    }
    
    private static void synchMasSynchUpdates(Writer sw) throws SQLException, IOException{
    	StringBuilder msu = new StringBuilder("insert into MAS_SYNCH_UPDATES values(").append(EnterpriseUtil.getManagedServerIndex()).append(",'")
    					.append((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow()) || (EnterpriseUtil.getSynchDailyReport()))
    					.append("'").append(");");
        sw.write("delete from MAS_SYNCH_UPDATES where MAS_ID="+EnterpriseUtil.getManagedServerIndex()+";");
        sw.write("\n");
        sw.write(msu.toString());
        sw.write("\n");
    }
    
}
