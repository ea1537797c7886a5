package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

/** Checks whether the IT360 license has expired and reschedules itself every 62 minutes.
 */
class IT360LicenseExpiryTracker implements Runnable{
	/**
	 * Reschedules from the finally block, so a failed check still runs again 3,720,000 ms (62
	 * minutes) later.
	 */
	public void run(){
	AMLog.debug("IT360LICENSEEXPIRY TRACKER RUN");
	
	try {
		RepairTablesPeriodically.licenseExpiryCheck();
	} catch (Exception e) {
		e.printStackTrace();
	}finally{
	
	
	if (AMServerFramework.schedular != null) {
		AMServerFramework.schedular.scheduleTask(this, (System.currentTimeMillis() + 62 * 60 * 1000));
	}
	}
	}
	
	
}
