package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants
{
	/**
	 * Read from the IgnoreDisks system property when the instance is built. Entries are prefixes,
	 * matched case-insensitively against removed disk names.
	 */
	ArrayList ignoreDisks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreDisks"));
	//Number of consecutive polls in which each disk (by disk id) was found missing
	private static Hashtable missingDisksPollCount = new Hashtable();

	/**
	 * Adds the child processes of the given resource to the maintenance cache.
	 */
	private void addChildResourcesToMaintenanceCache (int resourceid)	{


		ResultSet rs = null;

		try
		{
			// Only children of type 'Process' are added.
			rs = AMConnectionPool.executeQueryStmt ( "SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_PARENTCHILDMAPPER.PARENTID="+ resourceid+" AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE='Process' " );

			while ( rs.next() )
			{
				String resID = rs.getString("RESOURCEID");			
				// Null or empty ids are skipped.
				if ( resID!=null && !resID.equals("") ) {
					AMAttributesCache.resourcesGoneIntoMaintenance.add(resID);
				}
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( rs != null ) AMConnectionPool.closeResultSet(rs);
		}


}


	//This method looks up the disks of the host resource to find out if any of them are missing from the collected disks.
	public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long timeAtDataStarted) {
		checkForDisk(resourceid,disks,resourceName,timeAtDataStarted,new StringBuffer());
	}

	//This method looks up the disks of the host resource to find out if any of them are missing from the collected disks.
	//Missing disks are deleted or reported as removed.
	public void checkForDisk(int resourceid,ArrayList disks,String resourceName,long timeAtDataStarted,StringBuffer hostErrorMsg) {
		try {
			ResultSet rs = null ;
			boolean isNetMapDriveMonDisabled = false;
			boolean isMountPointMonDisabled = false;
			String delDisk = AMAutomaticPortChanger.getHostDiskDel();
			String s1 = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");
			if(s1 != null){
				// A null setting leaves both flags false, so network mapped drives and mount
				// points are then handled like any other disk.
				if(s1.indexOf("NETWORK") == -1){				//Network mapped drive monitoring is disabled
					isNetMapDriveMonDisabled = true;
				}
				if(s1.indexOf("MOUNT") == -1){					//Mount point monitoring is disabled
					isMountPointMonDisabled = true;
				}
			}
			ArrayList<String> removeAlerts = new ArrayList<String>();
			HashMap<Integer,String> missedDisks = new HashMap<Integer,String>();
			ArrayList<Integer> netMapDriveIds = HostUtil.getNetworkMappedDrivesId(resourceid);
			ArrayList<Integer> mountPointDriveIds = HostUtil.getMountPointDrivesId(resourceid);
			try {
				AMConnectionPool.getInstance();
				String diskQry = "select PARENTID,CHILDID,RESOURCENAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+
				" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='Disk'";
				rs=AMConnectionPool.executeQueryStmt(diskQry);

				String configuredPollCount = DBUtil.getServerConfigValue("am.host.disk.delete.consecutivePollingCount");
				configuredPollCount = ((configuredPollCount != null) && (configuredPollCount.trim().length() != 0)) ? configuredPollCount : "0";
				while(rs.next()){
					String resName = rs.getString("RESOURCENAME");
					int diskID = rs.getInt("CHILDID");
					String diskName = "";
					// The disk name is the part of RESOURCENAME after the first colon. A name
					// without a colon is compared as the empty string.
					if(resName.indexOf(":") != -1){
						diskName = resName.substring(resName.indexOf(":")+1);
					}
					// With a configured count of 0, a disk missing from this poll is treated as
					// removed at once. Otherwise the first miss stores 1, and later misses count
					// up until the configured value is reached. With 3, the third consecutive miss
					// reaches 3 and the disk is removed.
					if(!disks.contains(diskName.trim()) && (Integer.parseInt(configuredPollCount) == 0)) { //No-I18N
						missedDisks.put(diskID,resName);
					}
					else if(!disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
						int pollCount = (Integer)missingDisksPollCount.get(diskID);
						pollCount++;
						if(pollCount >= Integer.parseInt(configuredPollCount)){
							AMLog.debug("("+resourceid+") :: Configured Poll count reached for the Disk("+diskName+")");
							missedDisks.put(diskID,resName);
						}
						else{
							AMLog.debug("("+resourceid+") :: Poll count for the missed disk("+diskName+") is "+pollCount);
							missingDisksPollCount.put(diskID, pollCount);
						}
					}
					else if(!disks.contains(diskName.trim()) && !missingDisksPollCount.containsKey(diskID)){
						AMLog.debug("("+resourceid+") :: Disk("+diskName+") is missed.");
						missingDisksPollCount.put(diskID, 1);
					}
					else if(disks.contains(diskName.trim()) && missingDisksPollCount.containsKey(diskID)){
						AMLog.debug("("+resourceid+") :: Disk("+diskName+") has come back.");
						missingDisksPollCount.remove(diskID);
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			// The caller's disk list is always emptied here, even when the query above failed.
			disks.clear();
			// if none of the exisitng disk's are missing return control to the caller
			if(missedDisks.size() ==0){
				return;
			}
             AMLog.debug("HOSTRESOURCE: DATACOLLECTION: Missed disk for server "+resourceName+" is "+missedDisks);
			// A separator is added only when earlier text is already in the message.
			if(hostErrorMsg.length() > 1){
				hostErrorMsg.append(" , ");
        	}
			boolean showDiskRemovedAlert = HostUtil.showAlertInError("DISK_REMOVED_ALERT");
			String diskNames = "";
			Iterator<Integer> itr = missedDisks.keySet().iterator();
			while (itr.hasNext()) {
				int diskId = itr.next();
				String strDiskId = String.valueOf(diskId);
				String diskName = missedDisks.get(diskId);
				// Network mapped drives and mount points whose monitoring type is turned off are
				// always deleted, whatever the host disk delete setting is. No removal alert is
				// raised for them.
				if(netMapDriveIds != null && netMapDriveIds.contains(diskId) && isNetMapDriveMonDisabled){
					DataCollectionControllerUtil.deleteChild(strDiskId);
					HostUtil.deleteResourceId(diskName);
				}
				else if(mountPointDriveIds != null && mountPointDriveIds.contains(diskId) && isMountPointMonDisabled){
					DataCollectionControllerUtil.deleteChild(strDiskId);
					HostUtil.deleteResourceId(diskName);
				}
				else {

			    	// Other missing disks are deleted only when the host disk delete setting is
			    	// "true". On a managed server the id is also recorded in the delete details
			    	// file first.
			    	if (delDisk.equals("true")) {
						writeIntoFile(strDiskId);
						DataCollectionControllerUtil.deleteChild(String.valueOf(diskId));
				    	HostUtil.deleteResourceId(diskName);
			   		}
					if(showDiskRemovedAlert)
					{
						boolean ignore_disk = false;
						// For the alert text the name is cut after the first colon and then after
						// the first hyphen.
						diskName = diskName.substring(diskName.indexOf(":")+1);
						int idx = diskName.indexOf("-");
						if(idx != -1){
							diskName = diskName.substring(idx+1);
						}
						for(int i=0; i<this.ignoreDisks.size(); i++){
							String disk = (String)this.ignoreDisks.get(i);
							if(diskName.toUpperCase().startsWith(disk.toUpperCase())){
								ignore_disk = true;
								AMLog.debug("HostResourceMonitor ::  RESOURCENAME :: "+resourceName+ "  RESOURCEID :: "+resourceid+" :: Ignoring Disk from ShowDiskRemovedAlert :: " + diskName + " because it starts with disk : " + disk);
								break;
							}
						}
						// Ignored disks still have their alerts cleared; they are only left out of
						// the removed text.
						removeAlerts.add(strDiskId);
						if(!ignore_disk){
							if(diskNames != null && (!"".equals(diskNames))) {
								diskNames += (" , "+diskName);
							}else {
								diskNames = diskName;
							}
						}
				    }
				}
			}
			if(showDiskRemovedAlert && (!"".equals(diskNames))){
				hostErrorMsg.append(FormatUtil.getString("am.webclient.server.disk.removed.text",new String[]{diskNames}));
			}
			StartUtil.printStr("remove Alerts For Disk::::" +removeAlerts);
			HostUtil.removeDiskAlerts(removeAlerts);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//Method to write the diskid into the configuration file to delete it.
	private void writeIntoFile(String resourceid) {
		// Only a managed server records deleted disk ids.
		if(EnterpriseUtil.isManagedServer())
		{
		try{
			File commands=new File(EnterpriseUtil.deleteDetailsFilePath);
			// Creating the file first means the load below finds a file on first use.
			commands.createNewFile();
			Properties prop = new Properties();
			try{
				prop.load(new FileInputStream(commands));
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			String id = "";
			//If the deleteMonitorsKey has been entered in configuration file before, then get the id details.
			if(prop.containsKey(EnterpriseUtil.deleteMonitorsKey))
			{
				id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey)+",";		//Get all the resources which are already entered.
			}
			//Form the resource ids string.
			id=id+resourceid+",";
			prop.setProperty(EnterpriseUtil.deleteMonitorsKey,id.substring(0,id.length()-1));

			//Put the updated properties in the file now.
			prop.store(new FileOutputStream(commands),"");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		}
	}

	public Vector getNetworkInterfaceWMI(Hashtable output){
		  Vector networkinterfaceVector=new Vector();
		  try
		  {
				// The script output is read as a bracketed, comma-separated list. The first two
				// entries are skipped, and each remaining entry holds tab-separated fields.
				Object netinterfaceObject=output.get("NetworkInterface.vbs");
				String netinterfaceString=netinterfaceObject.toString();

				netinterfaceString=netinterfaceString.replace("[","");
				netinterfaceString=netinterfaceString.replace("]","");
				String[] NetInterface=netinterfaceString.split(",");
				for(int i=2;i<NetInterface.length;i++)
				{
					ArrayList temp=new ArrayList();
					String[]netinterfaceSplit=NetInterface[i].split("\t");
					for(int j=0;j<netinterfaceSplit.length;j++)
					 {
						 if(netinterfaceSplit[j]!= null &&!netinterfaceSplit[j].equals("")){
							 temp.add(removeSpecialChar(netinterfaceSplit[j]));
						 }
						 else{
							 // Empty fields become "-1", so each row keeps its column positions.
							 temp.add("-1");
						 }

					 }
					// Every interface row gets "1" as its last field.
					temp.add("1");
					String interfaceName = (String) temp.get(0);
					// Interfaces whose name contains "Loopback" or "loopback" are left out.
					if(!interfaceName.contains("Loopback") && !interfaceName.contains("loopback")){
						networkinterfaceVector.add(temp);
					}
				}
		  }
		  catch(Exception e)
		  {
				e.printStackTrace();
		  }
		  return networkinterfaceVector;
	}

	public List<List<String>> getNetworkAdapterWMI(Hashtable output){
		List<List<String>> networkAdapterList= new ArrayList<List<String>>();
		  try
		  {
				Object netAdapterObject = output.get("NetworkAdapter.vbs");
				String netAdapterString = netAdapterObject.toString();

				netAdapterString = netAdapterString.replace("[","");
				netAdapterString = netAdapterString.replace("]","");
				String[] NetAdapter=netAdapterString.split(",");
				// Parsed like the network interface output, but fields are trimmed and nothing is
				// appended or filtered.
				for(int i=2;i<NetAdapter.length;i++)
				{
					List<String> temp=new ArrayList<String>();
					String[]netinterfaceSplit=NetAdapter[i].split("\t");
					for(int j=0;j<netinterfaceSplit.length;j++)
					 {
						 if(netinterfaceSplit[j]!= null &&!netinterfaceSplit[j].equals("")){
							 temp.add(removeSpecialChar(netinterfaceSplit[j]).trim());
						 }
						 else{
							 temp.add("-1");
						 }

					 }
					String adapterName = temp.get(0);
					networkAdapterList.add(temp);
				}
		  }
		  catch(Exception e)
		  {
				e.printStackTrace();
		  }
		  return networkAdapterList;
	}

	 //Replaces single quotes with spaces and cuts the string at the first control or high Latin-1 character.
	 private static String removeSpecialChar(String tempStr) {
			StringBuffer sbf=new StringBuffer();
			try
			{
				for (int j = 0; j < tempStr.length(); j++)
				{
				if(tempStr.charAt(j)=='\'')
				{
					sbf.append(" ");
				}
				else if(tempStr.charAt(j) >= 0x00 && tempStr.charAt(j) <= 0x1F || tempStr.charAt(j) >= 0xA1 && tempStr.charAt(j) <= 0xFF)
				{
					break;
				}
				else{
					sbf.append(tempStr.charAt(j));
				}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sbf.toString();
		}

	/**
	 * Each row is [resource id, process name, command, match criteria]. On any error an empty
	 * Vector is returned.
	 */
	public Vector getConfiguredProcessForHost(String resourceid){
		String processquery=null;
		Vector toreturn = null;
		ResultSet rs=null;
		try{
		AMConnectionPool.getInstance();
		processquery="select RESOURCEID,PROCESSNAME,COMMAND,MATCHCRITERIA from AM_HOST_PROCESS_INFO where PARENTID="+resourceid;
		toreturn = new Vector();
		rs=AMConnectionPool.executeQueryStmt(processquery);
		String matchCriteria = null;
		while(rs.next()){
		Vector v= new Vector();
		v.add(rs.getString("RESOURCEID"));
		v.add(rs.getString("PROCESSNAME"));
		// Backslashes in the command are doubled.
		v.add(findReplace(rs.getString("COMMAND"),"\\","\\\\"));
		matchCriteria = rs.getString("MATCHCRITERIA");
		// "contains" in any letter case is stored as "-". Other criteria are kept as they are.
		if(matchCriteria.equalsIgnoreCase("contains")){
			v.add("-");
		}else{
		v.add(matchCriteria);
		}
		toreturn.add(v);
		}
		}
		catch(Exception e){
		e.printStackTrace();
		return new Vector();
		}
		finally{
			try{
				AMConnectionPool.closeStatement(rs);
			}catch(Exception rsexc){
				rsexc.printStackTrace();
			}
		}
		return toreturn;
	}


	public Vector getConfiguredServicesForHost(String resourceid){
			String processquery=null;
			Vector toreturn = null;
			ResultSet rs=null;
			try{
			AMConnectionPool.getInstance();
			// Each row is [resource id, decoded resource name, decoded display name]. On any error
			// an empty Vector is returned.
			processquery="select AM_ManagedObject.RESOURCEID,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,AM_PARENTCHILDMAPPER where "
			+"AM_PARENTCHILDMAPPER.PARENTID="+resourceid
			+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE='Service'";
			toreturn = new Vector();
			rs=AMConnectionPool.executeQueryStmt(processquery);
			while(rs.next()){
				Vector v= new Vector();
				v.add(rs.getString("RESOURCEID"));
				v.add(FormatUtil.decodeSplCharacters(rs.getString("RESOURCENAME")));
				v.add(FormatUtil.decodeSplCharacters(rs.getString("DISPLAYNAME")));
				toreturn.add(v);
			}
			}
			catch(Exception e){
			e.printStackTrace();
			return new Vector();
			}
			finally{
				try{
					AMConnectionPool.closeStatement(rs);
				}catch(Exception rsexc){
					rsexc.printStackTrace();
				}
			}
			return toreturn;
	}

	public void checkServicesIsRunning(int hostid,Vector listofservicestocheck, Vector listofservicesrunning,long pollTime){

		 AMLog.info("HOSTRESOURCE : checkServicesIsRunning METHOD : listofservicestocheck vector===>for the resource id ====>"+hostid +" ====>"+listofservicestocheck);
			// If either list is empty, nothing is applied for any service.
			if ((listofservicestocheck.size() != 0) && (listofservicesrunning.size() != 0)) {
				AMThresholdApplier apply = new AMThresholdApplier();
				for (int i = 0; i < listofservicestocheck.size(); i++) {
					Vector servicetocheck = (Vector) listofservicestocheck.get(i);
					String resourceid = (String) servicetocheck.get(0);
					boolean isServiceUnderMaintenance = DataCollectionControllerUtil.underMaintenance(resourceid);
					// Services under maintenance or unmanaged get no value this poll.
					if (!isServiceUnderMaintenance && !DataCollectionControllerUtil.isUnManaged(resourceid)) {
						String sname = (String) servicetocheck.get(1);
						String displayname = (String) servicetocheck.get(2);
						boolean running = false;
						String insertquery = null;
						String insert1 = null;
						String insert2 = null;
						for (int j = 0; j < listofservicesrunning.size(); j++) {
							Vector servicerunning = (Vector) listofservicesrunning.get(j);
							String runsname = ((String) servicerunning.get(0)).trim();
							String runstatus = ((String) servicerunning.get(2)).trim();
							// A service counts as running only if its name matches
							// case-insensitively and the third field of the running entry is
							// "true".
							if (sname.equalsIgnoreCase(runsname) && runstatus.equalsIgnoreCase("true")) {
								running = true;
								break;
							}
						}
						// Running applies 1, otherwise 0, along with the matching status text.
						if (running){
							apply.applyThreshold(Integer.parseInt(resourceid),
								731, 1L, pollTime, FormatUtil
										.getString("am.webclient.host.ServiceRunning.text"));
						} else {
							apply.applyThreshold(Integer.parseInt(resourceid),
								731, 0L, pollTime, FormatUtil
									.getString("am.webclient.host.ServiceNotRunning.text"));
						}
					}
				}
			}
	}

	public void checkProcessIsRunning(Vector listofprocesstocheck, Vector listofprocessrunning, long dcTime, int hostid,
			int pollint, long scriptExecutionTime){
		checkProcessIsRunning(listofprocesstocheck, listofprocessrunning, dcTime, "", 0.0, hostid, 1, "", null, pollint,
				dcTime);
	}
}
