/*
 * Runs the configured actions for one alert on its own thread, so the alert listener is not held
 * up by action work. It is built either from an Alert or from the separate values. run calls
 * AMActionExecuter.executeAction and then executePNSAction.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.alertdb.Alert;

import java.util.Date;

class ActionExecuterThread extends Thread {
	
	private int resID;
	private int attributeID;
	private int severity;
	/**
	 * Stays -1 when the value-based constructor is used, since only the Alert constructor sets it.
	 */
	private int previousSeverity=-1;
	private String message;
	private long alertModifiedTime;
	private int alertID=-1;
	
	public ActionExecuterThread(Alert alert) {
		this.severity = alert.getSeverity();
		this.previousSeverity = alert.getPreviousSeverity();
		// The alert's source and category must be numeric, otherwise construction throws
		// NumberFormatException.
		this.resID = Integer.parseInt(alert.getSource());
		this.attributeID = Integer.parseInt(alert.getCategory());
		this.alertModifiedTime = alert.getModTime();
		this.message = alert.getMessage();
		this.alertID = alert.getId();
	}
	
	public ActionExecuterThread(int resID, int attributeID, int severity, String message,long alertModifiedTime, int alertID)
	{
		this.resID = resID;
		this.attributeID = attributeID;
		this.severity = severity;
		this.message = message;
		this.alertModifiedTime = alertModifiedTime;
		this.alertID = alertID;
	}
	
	@Override
	public void run(){
		try{
			AMLog.logActionInfo("AMAlertListener : Triggering Action for severity: "+this.severity + ", entity: "+this.resID+ "_" + this.attributeID + ",  alert time: "+new Date(this.alertModifiedTime).toString() + ", message: "+this.message);
			AMActionExecuter.executeAction(resID, attributeID, severity, message, alertModifiedTime, null,alertID);
		}
		catch(Exception ex){
			ex.printStackTrace();
			AMLog.logActionInfo("AMAlertListener : Action execution failed for resource " + resID + " attribute " + attributeID, ex);
		}
		// Runs even when executeAction threw, because that failure is caught and logged above.
		AMActionExecuter.executePNSAction(resID, attributeID, previousSeverity, severity, message, alertModifiedTime);
	}
	
	
}
