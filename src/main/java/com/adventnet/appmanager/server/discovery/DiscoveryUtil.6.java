package com.adventnet.appmanager.server.discovery;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import org.json.JSONObject;

public class DiscoveryUtil {
	/**
	 * This map is static, so it is shared by every instance. It holds the schedulers started for
	 * each discovery id until they are stopped or cleared.
	 */
	static Map<Long,List<Scheduler>> schedulerMap=new HashMap<Long,List<Scheduler>>();

	public void stopSchedulers(long discoveryID){
		if(schedulerMap.containsKey(discoveryID)){
			List<Scheduler> schedulerList=schedulerMap.get(discoveryID);
			try{
				int schedulerListSize=schedulerList.size();
				AMLog.logDiscoveryInfo("Scheduler size:"+schedulerListSize+" DiscoveryId:"+discoveryID+" SchedulerMap is: "+schedulerMap);
				for(int ii=0;ii<schedulerListSize;ii++){
					Scheduler scheduler=(Scheduler)schedulerList.get(ii);
					AMLog.logDiscoveryInfo("Running Scheduler for this discoveryId "+discoveryID+" is: "+scheduler);
					try {
						// A failure stopping one scheduler is only printed, and the loop goes on
						// to stop the rest.
						scheduler.stopThis();
						AMLog.logDiscoveryInfo("Scheduler stopped for this discoveryId "+discoveryID+ " SchedulerMap is: "+schedulerMap );
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The entry is removed after every scheduler has been asked to stop, even if some
				// stops failed.
				schedulerMap.remove(discoveryID);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This only forgets the schedulers, without calling stopThis on them.
	 */
	public void clearSchedulersForDiscoveryId(long discoveryID){
		AMLog.logDiscoveryInfo("schedulerMap (in clearSchedulersForDiscoveryId) for this discoveryId "+discoveryID+"  is:"+schedulerMap);
		if(schedulerMap.containsKey(discoveryID)){
			schedulerMap.remove(discoveryID);
			AMLog.logDiscoveryInfo("Scheduler removed for this discoveryId "+discoveryID+" schedulerMap is:"+schedulerMap);
		}
	}

	/**
	 * Builds the table headers, rows and per-device display details for the discovered devices table view.
	 * */
	public Map getElementsForTableView(Map argMap){
		Map toReturn=new HashMap();
		Map<String,List<String>> discoveredDevicesMap=new HashMap();
		// Only "virtual" selects the host-and-VM layout. Any other value, including null, takes
		// the flat device layout.
		if(!"virtual".equalsIgnoreCase((String)argMap.get("discoveryType"))){
			List<String> servicesList=(List<String>)argMap.get("servicesList");
			// This is always returned as an empty string.
			String devsAdded = "";	
			// The comparator is built from the same source map, so ordering can depend on entry
			// values. Keys it judges equal collapse into one TreeMap entry, dropping a device.
			SortDiscoveredDevices sortedDevices=new SortDiscoveredDevices((Map<String,List<String>>)argMap.get("discoveredDevicesMap")); //No I18N
			TreeMap<String,List<String>> sorted_map = new TreeMap(sortedDevices);
			sorted_map.putAll((Map<String,List<String>>)argMap.get("discoveredDevicesMap")); //No I18N
			discoveredDevicesMap=sorted_map;
			LinkedHashMap masterMap=new LinkedHashMap<String,List<String>>();
			Map<String,Map<String,String>> devDetailsMap=new HashMap<String,Map<String,String>>();
			Map<String,String> detailsMap=new HashMap<String,String>();//No I18N
			List<String> innerKeytoAddress=new ArrayList<String>();
			List<String> tableHeaders=new ArrayList<String>();
			List<String> columnElements=new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			if(servicesList!=null && servicesList.size()>0){
				for(int j=0;j<servicesList.size();j++){
					String header=servicesList.get(j).length()>0?servicesList.get(j):FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}
			String key="";
			List<String> deviceServicesList=null;
			AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
			if(discoveredDevicesMap!=null && discoveredDevicesMap.size()>0){
				for (Map.Entry<String,List<String>> entry : discoveredDevicesMap.entrySet()) {
					columnElements=new ArrayList<String>();                                        
					String imgPath=null,devName=null,isNew=null;
					String servicesCount=null;
					detailsMap=new HashMap<String,String>();
					key=entry.getKey();
					deviceServicesList=entry.getValue();                                                
					int size=0;
					imgPath=deviceServicesList.get(0);
					devName=deviceServicesList.get(1);
					// Each device list holds the image path at 0 and the device name at 1, then an
					// optional isNew flag, then service names. For [img, name, "true", svcA,
					// svcB], the count is 5-2=3, and 2 after the flag is taken off.
					size=deviceServicesList.size()-2;
					detailsMap.put("isNew","none");
					// Both argMap entries must be non-null or toString() throws. The flag slot is
					// assumed present unless fromUIViewIcon is "true". It is read only outside the
					// "discovery" category.
					if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && !"discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){       //No I18N
						isNew=deviceServicesList.get(2);
						size = size-1;
						if("true".equalsIgnoreCase(isNew)){
							detailsMap.put("isNew","inline");                                                                        
						}
					}else if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && "discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){           //No I18N
						size = size-1;
					}
					// A negative count, from a list shorter than expected, is shown as "0".
					servicesCount=size>0?size+"":"0";
					if(servicesList!=null && servicesList.size()>0){
						for(int j=0;j<servicesList.size();j++){
							// The match runs against the whole list, image path and name included.
							// Service names are trimmed here, but the headers keep them untrimmed.
							if(deviceServicesList.contains(servicesList.get(j).trim())){
								columnElements.add("YES");                                                                
							}else{
								columnElements.add("--"); //No I18N
							}
						}
						// Rows are keyed by device name, not by the map key, so a repeated name
						// replaces the earlier row. LinkedHashMap keeps the sorted insertion
						// order.
						masterMap.put(devName, columnElements);
					}else{
						// With no services configured, a single "--" cell lines up with the single
						// "configured" header.
						columnElements.add("--");                                                        
						masterMap.put(devName, columnElements);
					}
					detailsMap.put("imgPath", imgPath);
					detailsMap.put("servicesCount",servicesCount+""); 
					detailsMap.put("colspan","0");
					devDetailsMap.put(devName, detailsMap);
				}
			}
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("tableElements",masterMap);
			toReturn.put("noOfAddedDevices", devsAdded);
			toReturn.put("imgMap", devDetailsMap);
		}else{
			Map<String,List> esxVMMap=new HashMap();
			esxVMMap=(Map<String,List>)argMap.get("discoveredDevicesMap");
			List<String> servicesList=(List<String>)argMap.get("servicesList");
			String devsAdded = "";
			List<String> tableHeaders=new ArrayList<String>();
			List<String> columnElements=new ArrayList<String>();
			tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.hostname"));
			if(servicesList!=null && servicesList.size()>0){
				for(int j=0;j<servicesList.size();j++){
					String header=servicesList.get(j).length()>0?servicesList.get(j):FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured");
					tableHeaders.add(header);
				}
			}else{
				tableHeaders.add(FormatUtil.getString("am.webclient.discovery.devices.tableview.service.configured"));
			}		    
			AMLog.logDiscoveryInfo("esxVMMap==>>"+esxVMMap);
			LinkedHashMap masterMap=new LinkedHashMap<String,List<String>>();		    
			List<String> innerKeytoAddress=new ArrayList<String>();
			Map<String,Map<String,String>> devDetailsMap=new HashMap<String,Map<String,String>>();			    
			for (Map.Entry<String,List> esxEntry:esxVMMap.entrySet()) {
				columnElements=new ArrayList<String>();
				String esxName=esxEntry.getKey();
				List esxDetails=esxEntry.getValue();
				String esxImgPath=(String)esxDetails.get(0);
				String deviceName=(String)esxDetails.get(1);
				String isNewEsxHost =(String)esxDetails.get(2);
				Map<String,String> detailsMap=new HashMap<String,String>();			
				detailsMap.put("isNew","none");//No I18N
				detailsMap.put("imgPath", esxImgPath);
				detailsMap.put("colspan","2");//No I18N
				detailsMap.put("type", "esx");//No I18N
				if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && !"discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){//No I18N
					if("true".equalsIgnoreCase(isNewEsxHost)){
						detailsMap.put("isNew","inline");//No I18N
					}
				}
				devDetailsMap.put(deviceName, detailsMap);
				// The host row goes in before its VMs, so the insertion order places each host's
				// VMs right after it. Host rows carry no service columns and span two columns.
				masterMap.put(deviceName, columnElements);
				
				// Index 3 must hold a non-null map of this host's VMs, laid out like the physical
				// device lists. putAll throws NullPointerException on null before the null test
				// below is reached.
				discoveredDevicesMap=(Map<String,List<String>>)esxDetails.get(3);
				SortDiscoveredDevices sortedDevices=new SortDiscoveredDevices(discoveredDevicesMap); //No I18N
				TreeMap<String,List<String>> sorted_map = new TreeMap(sortedDevices);
				sorted_map.putAll(discoveredDevicesMap); //No I18N
				discoveredDevicesMap=sorted_map;
				String key="";
				List<String> deviceServicesList=null;
				AMLog.logDiscoveryInfo("##DiscoveryUtil## Sorted discoveredDevicesMap::"+discoveredDevicesMap);
				if(discoveredDevicesMap!=null && discoveredDevicesMap.size()>0){
					for (Map.Entry<String,List<String>> entry : discoveredDevicesMap.entrySet()) {
						columnElements=new ArrayList<String>();                                        
						String imgPath=null,devName=null,isNew=null;
						String servicesCount=null;
						detailsMap=new HashMap<String,String>();
						key=entry.getKey();
						deviceServicesList=entry.getValue();                                                
						int size=0;
						imgPath=deviceServicesList.get(0);
						devName=deviceServicesList.get(1);
						detailsMap.put("isNew","none");                                                
						size=deviceServicesList.size()-2;
						if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && !"discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){
							isNew=deviceServicesList.get(2);
							size = size - 1;
							if("true".equalsIgnoreCase(isNew)){
								detailsMap.put("isNew","inline");                                                                        
							}
						}else if(!"true".equalsIgnoreCase(argMap.get("fromUIViewIcon").toString()) && "discovery".equalsIgnoreCase(argMap.get("discoveryCateg").toString())){//No I18N
							size = size - 1;
						}
						servicesCount=size>0?size+"":"0";
						if(servicesList!=null && servicesList.size()>0){
							for(int j=0;j<servicesList.size();j++){
								if(deviceServicesList.contains(servicesList.get(j).trim())){
									columnElements.add("YES");                                                                
								}else{
									columnElements.add("--");
								}
							}
							masterMap.put(devName, columnElements);
						}else{
							columnElements.add("--");                                                        
							masterMap.put(devName, columnElements);
						}
						detailsMap.put("imgPath", imgPath);
						detailsMap.put("colspan","0");//No I18N
						detailsMap.put("type", "vm");//No I18N
						detailsMap.put("servicesCount",servicesCount+""); 
						devDetailsMap.put(devName, detailsMap);
					}
				}                                        
			}
			toReturn.put("tableElements",masterMap);
			toReturn.put("imgMap", devDetailsMap);
			toReturn.put("tableHeaders", tableHeaders);
			toReturn.put("noOfAddedDevices", devsAdded);
		}
		return toReturn;
	}
	/**
	 * Used to get discovery details based on discoveryID.
	 * 
	 * @param discoveryID
	 * @return A Map<String,String> containing discoveryDetails based on the discoveryID
	 * */
	public Map<String,String> getDetailsForDiscID(long discoveryID){
		Map<String,String> discoveryDetailsMap=new HashMap<String,String>();
		try{
			String discoveryTableQuery="select DISCOVERYNAME, DISCOVERYDETAILS,TRIGGEREDFROM from DISCOVERYINFO where discoveryid="+discoveryID;
			ResultSet discoveryTableResultSet=null;
			try{
				discoveryTableResultSet=AMConnectionPool.executeQueryStmt(discoveryTableQuery);
				// Only the first matching row is used. No row or any error gives an empty map.
				if(discoveryTableResultSet.next()){
					String discoveryName=discoveryTableResultSet.getString("DISCOVERYNAME");
					String discoveryDetails=discoveryTableResultSet.getString("DISCOVERYDETAILS");
					// A null TRIGGEREDFROM throws before any put, so the result stays empty. The
					// comparison ignores case.
					boolean isTriggeredFromAdmin=discoveryTableResultSet.getString("TRIGGEREDFROM").equalsIgnoreCase("Admin Server");
					discoveryDetailsMap.put("discoveryName", discoveryName);
					discoveryDetailsMap.put("discoveryDetails", discoveryDetails);
					discoveryDetailsMap.put("isTriggeredFromAdmin", isTriggeredFromAdmin+"");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(discoveryTableResultSet);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return discoveryDetailsMap;
	}
	/**
        * Used to get discovered devices list based on discovery id.
        * 
        * @param discoveryID
        * @return A Map keyed by IP address, each value holding the Status, Resource ID, Device Name and Image Path.
        * */
	public Map<String,Map<String,String>> getDevicesListForDiscoveryId(long discoveryID){
		Map<String,Map<String,String>> devDetailsMap=new HashMap<String,Map<String,String>>();
		Map<String,String> devMap=null;
		ResultSet rs=null;
		try{
			String query="select IPADDRESS,RESOURCEID,STATUS,DEVICENAME,IMAGEPATH from DISCOVEREDDEVICESINFO where DISCOVERYID="+discoveryID;
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				devMap=new HashMap<String,String>();
				devMap.put("STATUS", rs.getString("STATUS"));
				devMap.put("RESOURCEID", rs.getString("RESOURCEID"));
				devMap.put("DEVICENAME", rs.getString("DEVICENAME"));
				devMap.put("IMAGEPATH", rs.getString("IMAGEPATH"));
				// Rows are keyed by IP address, so a later row with the same address replaces the
				// earlier one.
				devDetailsMap.put(rs.getString("IPADDRESS"), devMap);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return devDetailsMap;
	}
	/**
        * Used to insert the discovered devices info rows for the given list of devices during discovery.
        * 
        * @param discoveryID, devicesList
        * */
	public void populateDiscoveredDevicesInfo(long discoveryID,List devicesList){
		StringBuffer devInfoBuff=new StringBuffer();
		String startResId=EnterpriseUtil.getDistributedStartResourceId();
		devInfoBuff.append("insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME) values ");
		// An empty list yields a statement with no value rows.
		for(int i=0;i<devicesList.size();i++){
			String devName=(String)devicesList.get(i);
			if(i>0){
				devInfoBuff.append(",");
			}
			// Single quotes are doubled for SQL string literals, so a'b is stored from 'a''b'.
			// Every row starts with placeholder values, the distributed start resource id and
			// MODTIME '0' until updateDiscoveredDevicesInfo fills it in.
			devInfoBuff.append("("+discoveryID+",'"+String.valueOf(devName).replace("'","''")+"','none',"+startResId+",'none','none','0')");
		}
		try{
			String devicesInfoQuery=devInfoBuff.toString();
			AMLog.logDiscoveryInfo("insert query :: devicesInfoQuery::"+devicesInfoQuery);
			AMConnectionPool.executeUpdateStmt(devicesInfoQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**		
        * Used to update the discovered devices info with the status about addition of devices and status during discovery.		
        * 		
        * @param properties, passed to the method containing discoveryID, ipAddress, status, resourceID, devName and imgpath if status 		
        * is added.		
        * */		
	public void updateDiscoveredDevicesInfo(Properties props){
		try{
			String updateQuery="";
			String discoveryID=props.getProperty("discoveryID");
			String ipAddress=props.getProperty("ipAddress");
			String status=props.getProperty("status");
			// resourceID is parsed for every status, so a missing or non-numeric value aborts the
			// whole update, even one that only changes status.
			long resourceID=Long.parseLong(props.getProperty("resourceID"));
			if(status.equalsIgnoreCase("Added")){
				String devName=props.getProperty("devName");
				String imgPath=props.getProperty("imgPath");
				// A stored image path containing "unknown" turns the recorded status into "Added
				// as Unknown".
				if(imgPath.indexOf("unknown") != -1){
					status="Added as Unknown";
				}	
				updateQuery="update DISCOVEREDDEVICESINFO set DEVICENAME='"+String.valueOf(devName).replace("'","''")+"',RESOURCEID="+resourceID+",STATUS='"+status.replace("'","''")+"',IMAGEPATH='"+imgPath.replace("'","''")+"',MODTIME='"+System.currentTimeMillis()+"' where DISCOVERYID="+discoveryID+" and IPADDRESS='"+String.valueOf(ipAddress).replace("'","''")+"'";
			}else{
				updateQuery="update DISCOVEREDDEVICESINFO set STATUS='"+status.replace("'","''")+"' where DISCOVERYID="+discoveryID+" and IPADDRESS='"+String.valueOf(ipAddress).replace("'","''")+"'";
			}
			AMConnectionPool.executeUpdateStmt(updateQuery);
			AMLog.logDiscoveryInfo("Executed update query ::"+updateQuery);
			// The statement is recorded to file only after it ran without throwing.
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Used to populate information regarding discovered services on a device in the table DISCOVEREDSERVICESINFO.
	 * */
	public void populateDiscoveredServicesInfo(Properties props){
		try{
			String insertQuery="";
			String discoveryID=props.getProperty("discoveryID");
			String ipAddress=props.getProperty("ipAddress");
			// A missing or non-numeric resourceID skips the insert entirely.
			long resourceID=Long.parseLong(props.getProperty("resourceID"));
			String serviceName=props.getProperty("serviceName");

			insertQuery="insert into DISCOVEREDSERVICESINFO (DISCOVERYID,IPADDRESS,SERVICE_RESID,SERVICENAME) values("+discoveryID+",'"+String.valueOf(ipAddress).replace("'","''")+"',"+resourceID+",'"+String.valueOf(serviceName).replace("'","''")+"')";

			AMConnectionPool.executeUpdateStmt(insertQuery);			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public String getNetMaskFromDiscoveryID(long discoveryID){
		String netMask="";
		String query="select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid="+discoveryID;
		ResultSet rs=null;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			// With several rows, the last one wins. With none, "" is returned. A missing "netMask"
			// key throws and leaves the value read so far.
			while(rs.next())
				netMask=(new JSONObject(rs.getString("DISCOVERYDETAILS"))).getString("netMask");
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return netMask;
	}
}
