/*
 * Runs one discovery job on its own thread. The caller must set the public networkDetails JSON and
 * discoveryID before start(). A job whose category is not "discovery" and whose rediscoveryType is
 * "scheduled" first sleeps until scheduleDetails.scheduledTime. After that the thread creates a
 * Discovery, registers it with its category, name and type in DiscoveryUtil's instance map under
 * the ID, and runs performDiscoveryForDevices. A missing required key throws before registration;
 * the exception is caught and printed.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StartDiscovery extends Thread{
	
	public JSONObject networkDetails = new JSONObject();
	public long discoveryID = (long) -1;
	Discovery disc = null;
	DiscoveryUtil discUtil = new DiscoveryUtil();
	ADDMVMDiscovery vmDisc = new ADDMVMDiscovery();
	
	@Override
	public void run(){
		try{
			AMLog.debug("discoveryID in StartDiscovery::"+discoveryID);
			AMLog.debug("networkDetails in StartDiscovery::"+networkDetails);
			String discoveryCateg = networkDetails.getString("discoveryCateg");
			String discoveryName = networkDetails.getString("discoveryName");
			String discoveryType = networkDetails.getString("discoveryType");
			long scheduledTime = (long) -1;
			// A first-time discovery runs at once; only a scheduled rediscovery can wait.
			if("discovery".equalsIgnoreCase(discoveryCateg)){
			}else{
				if(networkDetails.has("rediscoveryType")){
					String rediscoveryType = networkDetails.getString("rediscoveryType");
					if("scheduled".equalsIgnoreCase(rediscoveryType)){
						JSONObject scheduleDetails = (JSONObject) networkDetails.get("scheduleDetails");
						if(scheduleDetails.has("scheduledTime")){
							scheduledTime = Long.parseLong(scheduleDetails.get("scheduledTime").toString());
							long currentTime=System.currentTimeMillis();
							// If scheduledTime is already past, the job starts without sleeping;
							// for example, a time 30000 ms ahead sleeps 30000 ms.
							if(currentTime < scheduledTime){
								Thread.sleep(scheduledTime - currentTime);
							}
						}
					}
				}
			}
			
			disc = new Discovery(discoveryID,vmDisc);
			Map discDetails = new HashMap();
			discDetails.put("discInstance", disc);
			discDetails.put("discoveryCateg", discoveryCateg);
			discDetails.put("discoveryName", discoveryName);
			discDetails.put("discoveryType", discoveryType);
			// The entry goes into the map before the discovery starts, so the map holds it for as
			// long as the discovery runs.
			discUtil.setInstanceMap(discoveryID, discDetails);
			disc.performDiscoveryForDevices(discoveryID,networkDetails);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
