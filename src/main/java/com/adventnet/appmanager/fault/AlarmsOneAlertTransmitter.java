/*
 * Sends alerts from AlarmsOneBuffer to AlarmsOne, at most 500 per five-minute window, for as long
 * as AlarmsOne is enabled. The window start and sent count are static, so they are shared by every
 * instance, and each new instance restarts the window. When the limit is reached inside the
 * window, the thread sleeps until the window ends. After the window ends, the counters are reset.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;

import org.json.JSONObject;

public class AlarmsOneAlertTransmitter extends Thread {

	/**
	 * Counts only alerts posted without an exception in the current window.
	 */
	private static int forFiveMinutesAlertCount = 0;
	private static long alarmsOneThresholdTime;

	public AlarmsOneAlertTransmitter() {
		setName("AlarmsOne-Transmitter-Thread");
		alarmsOneThresholdTime = System.currentTimeMillis();
	}

	@Override
	public void run() {
		while (AlarmsOneUtil.isAlarmsOneEnabled()) {
			JSONObject json;
			boolean isCountLimitExceeded = forFiveMinutesAlertCount >= 500;
			boolean isTimeWithinThresholdLimit = alarmsOneThresholdTime > System.currentTimeMillis() - 5 * 60 * 1000;
			if (isCountLimitExceeded && isTimeWithinThresholdLimit) {
				// Despite its name, "minutes" holds milliseconds left in the window. For example,
				// a window started 2 minutes ago leaves 180000 ms, which is logged as "3 minutes".
				long minutes = alarmsOneThresholdTime - (System.currentTimeMillis() - 5 * 60 * 1000);
				AMLog.writeToAlarmsOne("Reader Thread is waiting for " + minutes / (60 * 1000)+" minutes");
				try {
					Thread.sleep(minutes);
				} catch (InterruptedException e) {
					AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter" + " : " + "run() | "
							+ " Error in Thread sleep : " + e.getMessage());
				}
			} else if (alarmsOneThresholdTime <= System.currentTimeMillis() - 5 * 60 * 1000) {
				AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter" + " : " + "run() | " + "Threshold time resetting : "
						+ alarmsOneThresholdTime);
				resetAllVariables();
			}
			if ((json = AlarmsOneBuffer.getAlertFromBuffer()) != null) {
				try {
					AlarmsOneHandler.postToAlarmsOne(json);
					forFiveMinutesAlertCount += 1;
				} catch (AlarmsOneException e) {
					AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter" + " : " + "run() | "
							+ "Error in sending Alert to AlarmsOne : " + e.getI18nMessage());
					e.printStackTrace();
				} catch (Exception e) {
					AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter" + " : " + "run() | "
							+ "Error in sending Alert to AlarmsOne : " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				try {
					// With nothing buffered, the thread polls once a second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					AMLog.writeToAlarmsOne("AlarmsOneAlertTransmitter" + " : " + "run() | "
							+ " Error in Thread sleep : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Starts a new window at the current time and also resets the buffer's bulk-alert count.
	 */
	private void resetAllVariables() {
		forFiveMinutesAlertCount = 0;
		alarmsOneThresholdTime = System.currentTimeMillis();
		AlarmsOneBuffer.setCountForBulkAlertsToZero();
	}
}
