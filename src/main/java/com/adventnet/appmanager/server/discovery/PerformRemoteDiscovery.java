/*
 * Checks one application type on one host across a set of candidate ports, and turns a running
 * service into a monitor with a scheduled data collection. The task reads all its inputs from the
 * Properties it was built with. It first asks isMonitorExistsInThisPort whether hostAppList
 * already holds a monitor on any listed port, and if so goes straight to updateAndStartDc.
 * Otherwise multiport types are checked once over the whole port collection, while other types are
 * tried port by port through checkForServiceRunning. That method calls
 * RemoteDiscovery.checkDiscovery, adds the monitor via DiscoveryUtil, records it in the Discovery
 * instance and calls updateAndStartDc. The shared props object is written throughout (PORT,
 * discovery results, monitorResourceId), so later steps read values set by earlier ones.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

public class PerformRemoteDiscovery implements Runnable{
	Properties props;
	RemoteDiscovery remDisc = null;
	DiscoveryUtil discUtil = null;
	Discovery disc = null;
	long discoveryID = -1, hostResourceID = -1;
	Scheduler performDataCollection;
	String credentialListAsString	=	"";
	ADMUtil admUtil = new ADMUtil();
	CredentialManagerUtil credUtil = new CredentialManagerUtil();
	AddToSynchronizedTable syntable	= AddToSynchronizedTable.getInstance();
	/**
	 * When true, the port loop keeps trying the remaining ports after a running service has been
	 * given a monitor; run overwrites this value from props.
	 */
	boolean continueAfterAppDiscovery = Boolean.TRUE; 
	
	//Added To handle the multiport monitors
	public static final List<String> MULTI_PORT_MONITORS = new ArrayList<String>(Arrays.asList("JBOSS-server","WebSphere-server"));
	
	/**
	 * The caller's Properties object is kept by reference, so every key that run and the helpers
	 * write into it is visible to the caller.
	 */
	public PerformRemoteDiscovery(Properties p){
		props = p;
	}
	public void run(){
		try{
			// A missing key yields false, so by default the loop stops at the first port that
			// produces a running, added monitor.
			continueAfterAppDiscovery	= props.get("continueAfterAppDiscovery") == null ? Boolean.FALSE : (Boolean)props.get("continueAfterAppDiscovery") ;
			discUtil = new DiscoveryUtil();
			disc = (Discovery)props.get("discInstance");
			// discoveryID and resourceID must be numeric strings; a missing or malformed value
			// throws here, and the outer catch ends the run with nothing done.
			discoveryID	= Long.parseLong(props.getProperty("discoveryID"));
			hostResourceID	= Long.parseLong(props.getProperty("resourceID"));
			credentialListAsString	= props.getProperty("credentialListAsString");
			performDataCollection	=	(Scheduler)props.get("performDataCollection");
			long resourceId	=	-1;
			boolean monitorAddedSuccessfully = false;
			remDisc = new RemoteDiscovery();
			JSONArray portCollection	= (JSONArray)props.get("PORTCOLLECTION");
			int noOfPorts	= portCollection.length();
			boolean canBeAdded	=	Boolean.TRUE;
			String type	=	props.getProperty("TYPE");
			
			// An existing monitor on any listed port has already had data collection started
			// inside isMonitorExistsInThisPort, so no probing happens.
			if(!isMonitorExistsInThisPort()){
				if(MULTI_PORT_MONITORS.contains(type)){
									
					// This flag makes RemoteDiscovery.checkDiscovery hand the full port collection
					// to the discovery class rather than a single PORT.
					props.setProperty("multiPortMonitorType", "true");
					props.put("PORTCOLLECTION", portCollection);
					
					Properties returnProps= new Properties();
					returnProps=checkForServiceRunning();
					
					
				}else{
					for(int i=0;i<noOfPorts;i++){
						try{
							Properties returnProps= new Properties();
							String port		= portCollection.getString(i);
							// PORT is written into the shared props before filtering and probing,
							// because checkDiscovery reads the current port from props.
							props.setProperty("PORT", port);
							canBeAdded	= admUtil.filterPorts(props, port);
							AMLog.logDiscoveryInfo("discoveryId :"+discoveryID + " ipAddress :"+ props.getProperty("IPADDRESS") +  " INSIDE PERFORMPORT" +continueAfterAppDiscovery+" ::"+props.get("PORTCOLLECTION")+"EACH PORT ::"+port+" ::"+props.getProperty("TYPE")+" :"+props.getProperty("addedTrough") +"   "+canBeAdded);
							if(canBeAdded){
								returnProps= checkForServiceRunning();
								resourceId= Long.parseLong(returnProps.getProperty("resourceId","-1"));
								boolean isServiceRunning = Boolean.parseBoolean(returnProps.getProperty("isServiceRunning","false"));
								// Stops at the first port that gave a resource id and a running
								// service unless continueAfterAppDiscovery is set; with ports [80,
								// 8080] and a monitor added on 80, port 8080 is never probed.
								if( resourceId != -1 && isServiceRunning && !continueAfterAppDiscovery ){
									AMLog.logDiscoveryInfo("discoveryId :"+discoveryID +  " BREAKING INSIDE PERFORMPORT" +continueAfterAppDiscovery+" ::"+props.get("PORTCOLLECTION")+"EACH PORT ::"+port+" ::"+props.getProperty("TYPE")+" :"+props.getProperty("addedTrough") +"   "+canBeAdded);
									break;
								}
								AMLog.logDiscoveryInfo("discoveryId :"+discoveryID +  " CONTINUE INSIDE PERFORMPORT" +continueAfterAppDiscovery+" ::"+props.get("PORTCOLLECTION")+"EACH PORT ::"+port+" ::"+props.getProperty("TYPE")+" :"+props.getProperty("addedTrough") +"   "+canBeAdded);
							}
						}catch(JSONException e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();			
		}
	}
	/**
	 * Returns resourceId (-1 when no monitor was obtained) and isServiceRunning as strings; run
	 * reads both to decide whether to stop.
	 */
	public Properties checkForServiceRunning()
	{
		long resourceId	=	-1;
		Properties toReturn	= new Properties();
		AMLog.debug("Here Inside performRD...");
		try{
			String sourceIP	=	props.getProperty("IPADDRESS");
			JSONArray portCollection	= (JSONArray)props.get("PORTCOLLECTION");
			Properties resultProps	= remDisc.checkDiscovery(props);
			String isServiceRunning	= resultProps.getProperty("isServiceRunning","false");
			// The discovery result may report a different port than the one probed; that port is
			// then used for the monitor, the log and the name-to-resource key.
			String sourcePort	= resultProps.getProperty("port",props.getProperty("PORT"));
			String type	=	props.getProperty("TYPE");
			props.setProperty("PORT", sourcePort);
			// All result keys are merged into the shared props so that updateAndStartDc and the
			// data-collection properties built from props can see them.
			props.putAll(resultProps);
			if(Boolean.parseBoolean(isServiceRunning)){
				resultProps.put("AddedVia", "RemoteDiscovery");
				Properties resProps	= discUtil.addMonitorToAPM(sourceIP, sourcePort, type, resultProps);
				boolean isAlreadyPresent = Boolean.parseBoolean(resProps.getProperty("isAlreadyPresent"));
				resourceId = Long.parseLong(resProps.getProperty("resourceID"));
				if(resourceId != -1){
					try{
						// Only a newly added monitor is recorded as a service and logged to the
						// discovery; an existing one still gets its discovery info updated and
						// data collection scheduled.
						if(!isAlreadyPresent){
							AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:"+props.getProperty("discoveryID")+" IPADDRESS:"+sourceIP+" TYPE:"+type+" PORT: "+sourcePort+ " ApplicationID:"+resourceId);
							Properties addServicesInfo = new Properties();
							addServicesInfo.setProperty("SERVICENAME",type);
							addServicesInfo.setProperty("SERVICE_RESID",resourceId+"");
							addServicesInfo.setProperty("ipAddress",props.getProperty("IPADDRESS"));
							addServicesInfo.setProperty("discoveryID",discoveryID+"");
							disc.addServiceDetailsInDB(addServicesInfo);
							disc.addToLogs(FormatUtil.getString("am.webclient.discovery.devadded.withname.msg",new String[]{type,sourceIP,sourcePort}));
							// The key is the IP and port joined by an underscore.
							String key	= sourceIP +"_"+ sourcePort+"";
							disc.addValuesTonameVsResID(key, resourceId);
						}else{
							AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:"+props.getProperty("discoveryID")+" IPADDRESS:"+sourceIP+" TYPE:"+type+" PORT: "+sourcePort+ " Existing ApplicationID:"+resourceId);
						}
						updateAndStartDc(resourceId, sourcePort);
								
					}catch(Exception exc){
						exc.printStackTrace();
					}
				}
			}
			toReturn.setProperty("resourceId", resourceId+"");
			toReturn.setProperty("isServiceRunning", isServiceRunning);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}
	/**
	 * Records the monitor in the synchronized ADM table, then schedules a PerformDataCollection
	 * task on the performDataCollection scheduler.
	 */
	public void updateAndStartDc(long resourceId,String sourcePort){
		String sourceIP	= "";
		String type= "";
		try{
			sourceIP	= props.getProperty("IPADDRESS");
			type	= props.getProperty("TYPE");
			// sourcePort must be an integer string; a parse failure is caught here, and data
			// collection is still scheduled below.
			syntable.updateADMDiscoveryInfo(sourceIP, Integer.parseInt(sourcePort), resourceId, type,props.get("PROCESSID")+"",(JSONArray)props.get("PORTCOLLECTION"), discoveryID);
			// Puts the Discovery instance back into props before they are turned into
			// data-collection properties.
			props.put("discInstance", disc);
					
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		props.setProperty("monitorResourceId", resourceId+"");
		Properties dcPropsForAppln	= discUtil.getDcPropsForApplications(props, credentialListAsString);
		AMLog.logDiscoveryInfo("discoveryId :"+discoveryID +" Calling PerformDataCollection:: IP:"+ sourceIP + " ResourceType:" + type + " ResourceId:" +resourceId);
		// The task is scheduled for the current time, so collection starts right away.
		performDataCollection.scheduleTask(new PerformDataCollection(dcPropsForAppln), System.currentTimeMillis());
	}
	
	/**
	 * Returns true at the first port in PORTCOLLECTION whose hostAppList entry is not -1, after
	 * setting PORT to that port and starting data collection for that resource; returns false when
	 * hostAppList is absent.
	 */
	private boolean isMonitorExistsInThisPort(){
		boolean toReturn = false;
		String resourceId = "";
		String port="";
		try{
			if(!props.containsKey("hostAppList")){
				return false;
			}
			JSONArray portArray	= (JSONArray)props.get("PORTCOLLECTION");
			Properties hostAppList	= (Properties)props.get("hostAppList");
			for(int i=0;i<portArray.length();i++){
				port =	portArray.getString(i);
				// Ports absent from hostAppList default to "-1", meaning no monitor exists on that
				// port.
				resourceId	= hostAppList.getProperty(port, "-1");
				if(!resourceId.equalsIgnoreCase("-1")){
					toReturn	= true;
					break;
				}
			}
			if(toReturn){
				AMLog.logDiscoveryInfo("PerformRemoteDiscovery:isMonitorExistsInThisPort true "+port+" "+props.getProperty("TYPE")+" "+props.getProperty("IPADDRESS") );
				props.setProperty("PORT", port);
				updateAndStartDc(Long.parseLong(resourceId), port);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return toReturn;
	}
}
