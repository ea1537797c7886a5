/*
 * Starts fault handling by scheduling alert escalation tasks and registering an alert listener
 * with the alert API. It then stores the API in FaultUtil and loads the fault settings.
 * alertEscalation runs first, then a registration loop that polls every 500 ms until the API is
 * available. If registration did not succeed, the server is shut down, and isInitialized reports
 * the registration result.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * This class is used to activate alert listener.
 */

public class AMFaultProcess implements RunProcessInterface {

	private boolean initialized = false;

	private AlertAPI api = null;
	/**
	 * Shared across instances: maps each rule id to the AMAlertMailer scheduled for it.
	 */
	public static HashMap instances= new HashMap();

	public void callMain(String[] args) {
		alertEscalation();
		AMAlertListener alertListener = new AMAlertListener();
		boolean isListenerRegistered = false;
		try{
			// api starts null, so on a first call registration actually happens inside the loop.
			isListenerRegistered = api != null ? api.addAlertListener(alertListener) : false;
			// Exits as soon as api is non-null, even when addAlertListener returned false; it only
			// repeats while the API itself is unavailable.
			while ((api == null) && (!(isListenerRegistered))) {

				api = (AlertAPI)NmsUtil.getAPI("AlertAPI");
				isListenerRegistered = api != null ? api.addAlertListener(alertListener) : false;	 
				if ((api == null) && (!(isListenerRegistered))) {
					Thread.sleep(500); 
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
		// A refused registration or an exception in the loop leaves isListenerRegistered false,
		// and the server is shut down below.
		if (isListenerRegistered) {
			AMLog.debug("Fault : Alert Listener successfully registered");
		}
		FaultUtil.api = api;
		// Only a successful registration counts as initialized; the FaultUtil refreshes below run
		// either way.
		initialized = isListenerRegistered;
		//Initialize all the parameters needed by fault modules
		FaultUtil.refreshAllowedConsecutivePollsCount();
		FaultUtil.refreshActionsEnabledStatus();
		FaultUtil.refreshRCAEnabledStatus();
		FaultUtil.refreshAppendFullInfoToSMSStatus();
		FaultUtil.refreshGatewayCheckParameters(null, null);
		FaultUtil.refreshRepeatActionsStatus();
		FaultUtil.refreshAdvancedUserStatus();

		if(FaultUtil.GATEWAY_CHECK_ENABLED){
			FaultUtil.updateAndProvideGatewayStatus(true);
		}
		//Shutting down AppsManager server if Alert Listener is not initialised
		if(!initialized) {
			try {
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			}
			catch (Exception ex) {
				AMLog.fatal("Fault : Error occured when trying to shut down Applications Manager. " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}


	@Override
	public boolean isInitialized() {
		return this.initialized;
	}


	public void shutDown() {

	}
	
	public void alertEscalation(){
		Scheduler alertSchedular = null;
		String alertquery = "Select RULEID,TIMEINTERVAL from AM_ALERTRULE";
		ResultSet rs;
		AMConnectionPool conpool = AMConnectionPool.getInstance();
		try{
			rs = conpool.executeQueryStmt(alertquery);
			int i=0;
			while(rs.next()){
				String ruleid = rs.getString("RULEID");
				long timeint = rs.getLong("TIMEINTERVAL");
				// TIMEINTERVAL is taken as minutes and turned into an absolute time, e.g. 5
				// becomes now + 300000 ms.
				timeint =(timeint*60*1000)+System.currentTimeMillis();	
				AMAlertMailer aam = new AMAlertMailer(ruleid,"false");
				alertSchedular = Scheduler.getScheduler("main");
				alertSchedular.scheduleTask(aam, timeint);
				// A duplicate RULEID replaces the earlier map entry, although both tasks stay
				// scheduled.
				instances.put(ruleid, aam);			
			}
			rs.close();
		}catch(Exception ex){ex.printStackTrace();}
	}


}
