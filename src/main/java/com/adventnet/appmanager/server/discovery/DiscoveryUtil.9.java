package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONArray;

public class DiscoveryUtil 
{
	CredentialManagerUtil credUtil = new CredentialManagerUtil();
	ADMUtil admUtil = new ADMUtil();
	AddToSynchronizedTable synctable = AddToSynchronizedTable.getInstance();
    
	public Hashtable handleParentElementTypes(int vchaid,String displayname,Hashtable parentIDs,Hashtable inventoryElement,boolean isADDMDiscovery)
    {
		String elementName = (String)inventoryElement.get("NAME");
		String elementType = (String)inventoryElement.get("TYPE");
		String elementParent = (String)inventoryElement.get("PARENT");
		String elementParentType = (String)inventoryElement.get("PARENTTYPE");
		String uuid = (String)inventoryElement.get("UUID");
		int parentID = vchaid;
		String gType = "1009";
		String desc = "Datacenter in Virtual Infrastructure "+displayname;//No I18N
		int chID;
		// A parent Datacenter must already be in parentIDs, so datacenters have to be handled
		// before their children. Otherwise the element is attached to vchaid. A null PARENTTYPE
		// throws here.
		if(elementParentType.equals("Datacenter") && parentIDs.get(elementParent) != null){//No I18N
			parentID = (Integer)parentIDs.get(elementParent);
		}
		if(elementType.equals("ClusterComputeResource")){//No I18N
			gType = "1010";
			desc = "Cluster in Datacenter "+elementParent;//No I18N
		}else{
			if(elementType.equals("ResourcePool")){//No I18N
				gType = "1012";
				desc = "Resource Pool in Cluster "+elementParent;//No I18N
			}
		}
		HashMap hashmap1 = new HashMap<>();
		hashmap1.put("name",elementName);//No I18N
		hashmap1.put("description",desc);//No I18N
		hashmap1.put("locationid","-1");//No I18N
		hashmap1.put("haid",String.valueOf(parentID));//No I18N
		hashmap1.put("selectedowners_list",new String[0]);//No I18N
		hashmap1.put("subGroupType",gType);//No I18N
		hashmap1.put("resourcename",uuid);//No I18N
		chID = createSubGroup(hashmap1,isADDMDiscovery);
		// The new ID is recorded under the element name, so later children can find it as their
		// parent. The same map is returned.
		parentIDs.put(elementName,chID);
		if(isADDMDiscovery){
			setParentIDSForADDM(uuid,chID);
		}
		// Clusters and resource pools both get inter-dependent attributes, but only clusters get a
		// dashboard. A dashboard failure does not stop the method.
		if("1010".equals(gType)){
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addInterDependentAttributes(chID);
			try {
            	DashboardUtil.createVMWareClusterDashboard(chID,elementName);
            }
            catch(Exception ee) {
            	ee.printStackTrace();
            }
		}else{
			if("1012".equals(gType)) {
				AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
				adder.addInterDependentAttributes(chID);
			}
		}
		return parentIDs;
    }
	
	public int createSubGroup(HashMap hashmap) { 
	// This overload is the non-ADDM case.
	int subhaid = createSubGroup(hashmap,false);
	return subhaid;
	}
	
	
	
	public int createSubGroup(HashMap hashmap, boolean isADDMDiscovery) 
	{
		return admUtil.createSubGroup(hashmap,isADDMDiscovery);
	}


	public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException
	{
		String[] tempArray = {applicationname};
		int[] result = updateManagedApplicationResources(tempArray, displayname, resourcesArg, pollinterval, vect);
		return result[0];
	}

	public int[] updateManagedApplicationResources(String[] applicationname, String displayname, String[] resourcesArg, String pollinterval, Vector vect) throws SQLException
	{
		// Null or empty input yields a single -1, so the single-name overload still finds
		// result[0].
		if(applicationname == null || applicationname.length == 0)
		{
			int[] results = {-1};
			return results;
		}
		int[] results = new int[applicationname.length];
		for(int i=0;i<results.length;i++){
			results[i] = -1;
		}
		
		try
		{
			CreateNewMo newMo = new CreateNewMo();
			for(int j=0;j<applicationname.length;j++){
				// Null, empty or "-" names are skipped and keep -1. An exception stops the loop,
				// so the remaining entries also stay -1.
				if(applicationname[j] != null && applicationname[j].length() != 0 && !applicationname[j].equals("-")){
					results[j] = newMo.updateManagedApplicationResources(applicationname[j], displayname, resourcesArg, pollinterval, vect);
				}
			}

		}
                catch (Exception e)
                {
			e.printStackTrace();
                }
		return results;
	}
	
	public String createGroup(String haid, String applicationName, String resourcename, String description,
			String mgtype, String locationID, String[] owner) throws Exception
	{
		return createGroup(haid, applicationName, resourcename, description, mgtype, locationID, owner,false);
	}
        
	public String createGroup(String haid, String applicationName, String resourcename, String description,
			String mgtype, String locationID, String[] owner, boolean isADDMDiscovery) throws Exception
	{
		return admUtil.createGroup(haid,applicationName,resourcename,description,mgtype,locationID,owner, isADDMDiscovery);
	}
	
	public void insertDiscoveredDevicesInfo(Properties props)
 	{
 		String ipAddress = props.getProperty("ipAddress");
 		String deviceName = props.getProperty("deviceName");
 		String status = props.getProperty("status");
 		String imgPath = props.getProperty("imgPath");
 		// Both IDs must be present and numeric; a failure here happens outside the try and reaches
 		// the caller.
 		long discoveryID = Long.parseLong(props.get("discoveryID").toString());
 		long resourceID = Long.parseLong(props.get("resourceID").toString());
 		// quotes are doubled so the values stay literals inside the query
 		String sqlIpAddress = ipAddress == null ? null : ipAddress.replace("'", "''");
 		String sqlDeviceName = deviceName == null ? null : deviceName.replace("'", "''");
 		String sqlStatus = status == null ? null : status.replace("'", "''");
 		String sqlImgPath = imgPath == null ? null : imgPath.replace("'", "''");
 		
 		try
 		{
 			// MODTIME is the current time in milliseconds, written as a quoted string.
 			String query = "insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values("+discoveryID+",'"+sqlIpAddress+"','"+sqlDeviceName+"',"+resourceID+",'"+sqlStatus+"','"+sqlImgPath+"','"+System.currentTimeMillis()+"')";
 			AMConnectionPool.executeUpdateStmt(query);
 			AMLog.logDiscoveryInfo("VMDiscovery:: "+deviceName+" Added in DISCOVEREDDEVICESINFO table");//no i18n
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
 	}
	
	/**
	 * For vmWare Discovery - ESX vs VMs Mapping
	 */
	public Map<String, List> getEsxVmServicesMap(Map<String, String> vmIPVsEsxName,Map<String, List> esxVmServicesMap ,Map<String, List<String>> vmVsServiceMap){
		for (Map.Entry<String, String> entry : vmIPVsEsxName.entrySet()) {
			String vmIpAdd = entry.getKey();
			String esxName = entry.getValue();
			List esxDetails = esxVmServicesMap.get(esxName);
			List<String> vmServiceList = vmVsServiceMap.get(vmIpAdd);
			// Index 3 of each ESX details list holds the VM-IP to services map and is filled in
			// place. Every ESX name in vmIPVsEsxName must be a key of esxVmServicesMap, or this
			// throws.
			Map<String, List<String>> vmVsServicesMap =(Map)esxDetails.get(3);
			vmVsServicesMap.put(vmIpAdd, vmServiceList);
		}
		// This is the same map object that was passed in, now updated.
		return esxVmServicesMap;
	}
	
	/**
	 * For vmWare Discovery 
	 * Getting EsxHost vs VM Mapping.
	 * @param discoveryId
	 * @return  Map<String,List> - {"IPAddress",[ResourceId1,ResourceId2,...]} 
	 */

	public Map<String, List<Integer>> getESXHostVMMapping(String discoveryId)
	{
		Map<String, List<Integer>> esxHostVsVmMap = new HashMap<String, List<Integer>>();
		List<Integer> vmList = null;
		ResultSet rs = null;
		String esx_ip = null;
		
		try {
			// A null or non-numeric ID is caught below, and an empty map is returned.
			long discId = Long.parseLong(discoveryId.trim());
			String query = "select IPADDRESS,SERVICE_RESID from DISCOVEREDSERVICESINFO where SERVICENAME='VirtualMachine' and DISCOVERYID="+ discId;// No I18N
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				esx_ip = rs.getString("IPADDRESS");
				vmList = esxHostVsVmMap.get(esx_ip);
				if(vmList == null){
					vmList = new ArrayList<Integer>();
					esxHostVsVmMap.put(esx_ip, vmList);
				}
				vmList.add(rs.getInt("SERVICE_RESID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.logDiscoveryInfo("EsxHost VMs Mapping ==>>"+esxHostVsVmMap);
		return esxHostVsVmMap;
	}
		
	public  Properties compareConnectionDetails(long discoveryId,long endTime,String discoveryName) {
		Properties toRet = new Properties();
		ResultSet rs = null;
		ResultSet ipResultSet = null;
		Set<String> IPSetFromNewNetStat = new HashSet<String>();
		Set<Set<Long>> oldConnectionsSet = new HashSet<Set<Long>>();
		Set<Set<Long>> newConnectionsSet = new HashSet<Set<Long>>();  //No I18N
		Set<Set<Long>> newConnections = new HashSet<Set<Long>>();
		Set<Set<Long>> removedConnections = new HashSet<Set<Long>>();
		Set<Long> conDetails = null;
		Map<String,Set<Set<Long>>> connMap = new HashMap<String,Set<Set<Long>>>();
		String sourceIP = "";
		long discoveryStartTime = synctable.getDiscoveryStartTimeForDiscId(discoveryId);
			try {
				long connStartTime = System.currentTimeMillis();
				AMLog.logDiscoveryInfo("Inside compare API Called START "+discoveryId); //No I18N
				String ipQuery = "select SOURCEIP from ADMDiscoveryInfo where DISCOVERYID="+discoveryId+" and DISCOVERYSTARTTIME="+discoveryStartTime+" and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'";
				ipResultSet = AMConnectionPool.executeQueryStmt(ipQuery);
				while(ipResultSet.next()) {
					IPSetFromNewNetStat.add(ipResultSet.getString("SOURCEIP"));
				}
				// Rows of other discovery IDs count only when they share this run's start time.
				// Rows of this discovery ID from any run are read, so its earlier runs supply the
				// old side.
				String query = "select SOURCEIP,SOURCEAPPID,DESTINATIONAPPID,DISCOVERYSTARTTIME from ADMDiscoveryInfo where ((DISCOVERYID!="+discoveryId+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID="+discoveryId+") and SOURCEAPPID!='-1' and DESTINATIONAPPID!='-1'"; //No I18N
				AMLog.logDiscoveryInfo("Getting connections info to find new & removed connections:==>"+query); 
				
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					// A HashSet makes each connection an unordered pair, so A-to-B and B-to-A
					// compare equal, and a row whose source and destination are the same app holds
					// one ID.
					conDetails = new HashSet<Long>();
					long discoveryStartTimeFromDB = rs.getLong("DISCOVERYSTARTTIME"); //No I18N
					sourceIP = rs.getString("SOURCEIP"); //No I18N
					conDetails.add(rs.getLong("SOURCEAPPID")); //No I18N
					conDetails.add(rs.getLong("DESTINATIONAPPID")); //No I18N
					if(discoveryStartTimeFromDB == discoveryStartTime) {
						newConnectionsSet.add(conDetails);
					}
					else if(IPSetFromNewNetStat.contains(sourceIP)) {
						/* Only old connections whose source is part of the new netstat info are compared,
						   so connections of sources missing from the new netstat info are not reported as removed. */
						oldConnectionsSet.add(conDetails);
					}
				}
				AMLog.logDiscoveryInfo("Comparison of sets Values newConnSet==>"+newConnectionsSet+" oldConnSet==>"+oldConnectionsSet);
				// New means present now but not before, and removed means present before but not
				// now. For example, new {1,2},{2,3} against old {1,2},{4,5} gives new {2,3} and
				// removed {4,5}.
				newConnections.addAll(newConnectionsSet);
				removedConnections.addAll(oldConnectionsSet);
				newConnections.removeAll(oldConnectionsSet);
				removedConnections.removeAll(newConnectionsSet);
				AMLog.logDiscoveryInfo("newConnections"+newConnections);
				AMLog.logDiscoveryInfo("removedConnections"+removedConnections);   
				AMLog.logDiscoveryInfo("Inside compare API Called END "+discoveryId); //No I18N
				connMap.put("NewConnections",newConnections);  //No I18N
				connMap.put("RemovedConnections",removedConnections);   //No I18N
				AMLog.logDiscoveryInfo("Connections Map==>"+connMap);
				long connEndTime = System.currentTimeMillis();
				AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for finding new & removed connections::"+(connEndTime-connStartTime)+"msec i.e :"+((connEndTime-connStartTime)/1000)+" sec");
				try {
					// This must run after the comparison, because it deletes the earlier runs'
					// rows that the query above relies on.
					moveOldNetstatInfoToHistoryTable(discoveryId,discoveryStartTime);
					long mgStartTime = System.currentTimeMillis();
					if(FreeEditionDetails.getFreeEditionDetails().isADDMAllowed()) {
						admUtil.manageApplicationsBasedOnConnections(connMap, discoveryStartTime, endTime, discoveryName, discoveryId+"");//No I18N
					}
					long mgEndTime = System.currentTimeMillis();
					AMLog.logDiscoveryInfo("discoveryId::"+discoveryId+" Time taken for Managing Applications Based on Connections::"+(mgEndTime-mgStartTime)+"msec i.e :"+((mgEndTime-mgStartTime)/1000)+" sec");
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				// This is reached only if everything above succeeded. On an exception the start
				// time stays registered and the returned Properties is empty.
				synctable.removeDiscoveryStartTimeForDiscID(discoveryId);
				// The key is discovery ID and the value is start time, both as Long.
				toRet.put(discoveryId,discoveryStartTime);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closeResultSet(ipResultSet);
			}
		return toRet;
	}
	public void moveOldNetstatInfoToHistoryTable(long discoveryID,long discoveryStartTime) {
		long cleanupStartTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("Cleanup of History table starting for "+discoveryID);
		String queryToCheck = "select distinct(DISCOVERYSTARTTIME) from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID;
		ResultSet rs = null;
		int count = 0;
		TreeSet discoveryTimeOrder = new TreeSet();
		long disStartTime = -1;
		try {
			rs = AMConnectionPool.executeQueryStmt(queryToCheck);
			while(rs.next()) {
				count++;
				disStartTime = rs.getLong("DISCOVERYSTARTTIME");
				discoveryTimeOrder.add(disStartTime);
			}
			// History keeps a bounded number of runs per discovery. When more than four distinct
			// start times exist, only the oldest is deleted (TreeSet orders the Longs ascending).
			// With five runs t1 to t5, t1 goes, and the insert below can bring the count back to
			// five.
			if(count > 4) {
				String queryToClean = "delete from ADMDISCOVERYINFOHISTORY where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME="+discoveryTimeOrder.first();
				AMConnectionPool.executeUpdateStmt(queryToClean);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		AMLog.logDiscoveryInfo("Cleanup of History table completed for "+discoveryID);
		long cleanupEndTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for cleanup::"+(cleanupEndTime-cleanupStartTime)+"msec i.e :"+((cleanupEndTime-cleanupStartTime)/1000)+" sec");
		long moveNetStatInfoStartTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("Removing old netstat info from ADMDiscoveryInfo to History table started for "+discoveryID);
		String query = "insert into ADMDISCOVERYINFOHISTORY select * from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
		String delQuery = "delete from ADMDISCOVERYINFO where DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME!="+discoveryStartTime;
		try {
			// The insert runs before the delete, so rows are copied before they leave
			// ADMDISCOVERYINFO. If the insert throws, the delete in the same try is skipped.
			AMConnectionPool.executeUpdateStmt(query);
			AMLog.logDiscoveryInfo("History table insertion done==>"+query);
			AMConnectionPool.executeUpdateStmt(delQuery);
			AMLog.logDiscoveryInfo("Old info from discoveryinfo table deletion done==>"+delQuery);
		}catch(Exception e) {
			e.printStackTrace();
		}
		long moveNetStatInfoEndTime = System.currentTimeMillis();
		AMLog.logDiscoveryInfo("discoveryId::"+discoveryID+" Time taken for removing old netstat info from ADMDiscoveryInfo table::"+(moveNetStatInfoEndTime-moveNetStatInfoStartTime)+"msec i.e :"+((moveNetStatInfoEndTime-moveNetStatInfoStartTime)/1000)+" sec");
	}
	
	
	public boolean checkWhetherMoreDevicesCanBeAdded()
	{
	 
		FreeEditionDetails freeEditionDetails = FreeEditionDetails.getFreeEditionDetails(); 
		try
		{
	        int maxallowed = freeEditionDetails.getNumberOfMonitorsPermitted();
			String loginusertype = freeEditionDetails.getUserType();
			// Only user type "R" is limited; every other type may always add devices.
			if (!loginusertype.equalsIgnoreCase("R")){
 			    return true;
			}
			int noOfMonitors = 0;
			if (EnterpriseUtil.isManagedServer())
			{
         	    noOfMonitors = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
			    // -1 from the admin server means its count is unavailable, so the local count is
			    // checked against the permitted number instead. Any other value allows adding.
			    if(noOfMonitors==-1)
			    {
			    	int totalLocalMonitors = Constants.getNoofMonitors_withoutnatives(); 
			    	int allowedMonitors = freeEditionDetails.getNumberOfMonitorsPermitted();
			    	if ( allowedMonitors != -1 && totalLocalMonitors > allowedMonitors )
			    	{
				        return false;
			    	}
			     } 
			     return  true;
			}
	  	  	noOfMonitors = DBUtil.getNumberOfMonitors();
	  	  	// -1 permits any number. Being exactly at the limit still returns true.
	  	  	if ( maxallowed == -1 || maxallowed >= noOfMonitors) 
	  	  	{
	    			return true;         				        
	        }
    		return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Any exception while checking allows adding.
		return true;
		
		
	}
	
		public JSONArray givePriorityToUserConfiguredPorts(String portsGivenByUser, JSONArray portsFoundFromNetstat)
	{
		
		JSONArray listOFPorts = new JSONArray();
		List<String> toReturn = new ArrayList<String>();
		List<String> portsNotGivenByUsers = new ArrayList<String>();
		try{
			// Entries are compared exactly as split, with no trimming. A null portsGivenByUser is
			// caught, and an empty array is returned.
			List<String> myList = new ArrayList<String>(Arrays.asList(portsGivenByUser.split(",")));
			for(int i=0;i<portsFoundFromNetstat.length();i++){
				String eachPort = (String)portsFoundFromNetstat.getString(i);
				if(myList.contains(eachPort))
				{
					toReturn.add(eachPort);
				}else
				{
					portsNotGivenByUsers.add(eachPort);
				}
			}
			// User-configured ports come first and the remaining ports follow, each group in
			// netstat order. User ports not found by netstat are not added.
			toReturn.addAll(portsNotGivenByUsers);
			listOFPorts =  new JSONArray(toReturn);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	return listOFPorts;
	}
		
		public Map<String,Map<String, String>> getAlreadyAddedMonitorDetails() {
			
			ResultSet rs = null;
			Map<String,Map<String, String>> monitorDetailsMap = new HashMap<String,Map<String, String>>();
			Map<String, String> monDetails = null;
			try {
				String query = "select topo.IPADDRESS,mo.DISPLAYNAME,mo.RESOURCEID,mo.TYPE,mo.RESOURCENAME from TopoObject topo join AM_ManagedObject mo on topo.NAME=mo.RESOURCENAME join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=mo.TYPE where topo.ISNODE='true' and mrt.RESOURCEGROUP='SYS'";//NO I18N
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					monDetails = new HashMap<>();
					monDetails.put("RESOURCEID", rs.getString("RESOURCEID"));
					monDetails.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
					monDetails.put("TYPE", rs.getString("TYPE"));
					monDetails.put("RESOURCENAME", rs.getString("RESOURCENAME"));
					// Monitors sharing an IP overwrite each other, so the last row read wins.
					monitorDetailsMap.put(rs.getString("IPADDRESS"), monDetails);
				}
				AMLog.logDiscoveryInfo("Already Added Monitors Details ==>"+monitorDetailsMap);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
			return monitorDetailsMap;
		}   
	
		public Properties getCredentialForResourceID(String resourceID){
			Properties resultProps = new Properties();
			long credentialID = -1;
			try{
				credentialID = credUtil.getCredentialIDForResourceID(resourceID);
				// -1 means no credential is stored for the resource, so host properties are
				// fetched. Otherwise only the credential ID is returned.
				if(credentialID == -1){
					resultProps =  credUtil.getHostProperties(resourceID, credentialID);
				}else{
					resultProps.setProperty("credentialID",String.valueOf(credentialID));
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return resultProps;
		}
}
