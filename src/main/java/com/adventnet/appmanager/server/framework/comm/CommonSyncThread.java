/*
 * Runs MASSyncUtil.executeTask once and then, even after a failure, schedules the same instance on
 * the "main" scheduler to run again 30 seconds later, so it keeps repeating.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;

public class CommonSyncThread extends Thread {

	public CommonSyncThread() {
	}

	boolean runNow = false;

	public CommonSyncThread(boolean runNow) {
		this.runNow = runNow;
	}

	public void run() {
		try {
			long currentTime = System.currentTimeMillis();
			MASSyncUtil masSync = new MASSyncUtil();
			masSync.executeTask();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			long currentTime = System.currentTimeMillis();
			Date nextScheduleTime  = new Date(currentTime +(30*1000L));
			Scheduler.getScheduler("main").scheduleTask(this, nextScheduleTime);
		}
	}

}
