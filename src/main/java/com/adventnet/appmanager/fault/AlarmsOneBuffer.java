/*
 * Holds alerts, converted to JSON, that are waiting to be sent onward, in two queues of about 500
 * entries each. addAlertToBuffer keeps only health-attribute alerts and AppManager category 3200
 * events. When the primary buffer is full, it moves the oldest entry into the secondary queue.
 * When the secondary queue is full too, pushIntoTemporaryAlertQueue drains it as one bulk send if
 * the last sync reported Success and fewer than four bulk sends have happened since
 * setCountForBulkAlertsToZero; otherwise it drops the oldest entry. getAlertFromBuffer takes
 * entries from the primary buffer one at a time.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.alertdb.Alert;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmsOneBuffer {
	
	private static ConcurrentLinkedQueue<JSONObject> buffer = null;
	
	private static ConcurrentLinkedQueue<JSONObject> tempQ = null;
	
	/**
	 * Creating this instance when the class loads is what sets up the static queues; the
	 * constructor replaces both queues, so any further instance discards their contents.
	 */
	public static AlarmsOneBuffer alarmsOneBuffer = new AlarmsOneBuffer();
	
	/**
	 * Counts the bulk sends made since the last reset; after 4, overflow in the secondary queue
	 * falls back to dropping entries.
	 */
	private static int countForBulkAlerts = 0;
	
	public AlarmsOneBuffer(){
		buffer = new ConcurrentLinkedQueue<JSONObject>();
		tempQ = new ConcurrentLinkedQueue<JSONObject>();
	}
	
	public static void addAlertToBuffer(Alert alert){
		
		boolean isConfiguredTrapEvent = alert.getGroupName().equals("AppManager") && alert.getCategory().equals("3200");
		if (AMAttributesCache.isHealthAttribute(alert.getCategory()) || isConfiguredTrapEvent){
			// At 500 entries the oldest alert is moved to the secondary queue rather than lost,
			// which keeps the primary buffer at about 500.
			if(buffer.size() + 1 > 500){
				JSONObject jsonObject = buffer.poll();
				pushIntoTemporaryAlertQueue(jsonObject);
				try{
				AMLog.writeToAlarmsOne("AlarmsOneBuffer : addAlertToBuffer() | Alert is removed from primary buffer and added to secondary "
						+ "buffer. Alert Id is : "+jsonObject.getString("ID")+" Resource id is : "
								+ ""+jsonObject.getString("RESOURCEID")+" "
								+ "Modified time is : "+jsonObject.getString("MODTIME")+" "
										+ "Because of the new Alert is added to primary buffer. "
										+ "Alert id is : "+alert.getId()+" Resource Id is : "+alert.getSource()+" "
												+ "Modified time is : "+alert.getModTime());
				}catch(JSONException e) {
					AMLog.writeToAlarmsOne("AlarmsOneBuffer : addAlertToBuffer() | Error in json Object : "+e.getMessage());
					e.printStackTrace();
				}
			}
			// Truncate overly long messages, marking the cut with an ellipsis
			if(alert.getMessage().length() > 50000){
			// For example, a 60000-character message becomes its first 49996 characters plus the
			// three-character ellipsis, 49999 characters in all.
			String message = alert.getMessage().substring(0, 49996);
			message = message + "...";
			alert.setMessage(message);
			}
			buffer.add(AlarmsOneUtil.constructAPMAlertDetails(alert));
		} 
	}
	
	public static JSONObject getAlertFromBuffer(){
		if(buffer.size() > 0){
			return buffer.poll();
		} else {
			return null;
		}
	}
	
	public static synchronized void pushIntoTemporaryAlertQueue(JSONObject json){
		try {
			if((tempQ.size() + 1) > 500){
				Map<String,String> alarmsOneDetailsMap = AlarmsOneUtil.getAlarmsOneDetailsMap();
				boolean lastSyncStatus = "Success".equals(alarmsOneDetailsMap.get("errorMessage"));
				// Both conditions must hold; otherwise the oldest secondary entry is discarded to
				// make room for the new one.
				if(countForBulkAlerts < 4 && lastSyncStatus){
					countForBulkAlerts++;
					Vector<Long> bulkAlertIdDetails = new Vector<Long>();
					ConcurrentLinkedQueue<JSONObject> queue = getTempQForSendingBulkAlerts();
					JSONArray jsonArray = AlarmsOneUtil.constructJsonArrayForBulkAlerts(queue,bulkAlertIdDetails);
					AlarmsOneHandler.sendBulkAlerts(jsonArray,bulkAlertIdDetails);
				}else {
					JSONObject jsonObject = tempQ.poll();
					AMLog.writeToAlarmsOne("AlarmsOneBuffer : pushIntoTemporaryAlertQueue() | Alert is removed from TempQ. Because TempQ is Overflowed. "
							+ "Alert Id is : "+jsonObject.get("ID")+" Status is : "+jsonObject.getString("STATUS")+" "
									+ "Modtime is : "+jsonObject.getString("MODTIME")+" "
									+ "Bulk alert count is : "+countForBulkAlerts);
				}
			}
			tempQ.add(json);
		} catch (JSONException e) {
			AMLog.writeToAlarmsOne("AlarmsOneBuffer : pushIntoTemporaryAlertqueue() | Error in pushing alert into Temporary "
					+ "Alert Queue : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static void setCountForBulkAlertsToZero(){
		countForBulkAlerts = 0;
	}
	
	public static ConcurrentLinkedQueue<JSONObject> getTempQForSendingBulkAlerts(){
		// The copy is handed to the bulk send while the live queue starts empty again.
		ConcurrentLinkedQueue<JSONObject> queue = new ConcurrentLinkedQueue<JSONObject>(tempQ);
		tempQ.clear();
		return queue;
	}
	
	public static void clearBuffers(){
		buffer.clear();
		tempQ.clear();
	}
}
