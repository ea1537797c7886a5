/*
 * When Constants reports OPM as added in admin, queues a POST of isOPMAddedInAdmin=true to the
 * restrictOPMConnectorInMAS path for the given server through MASSyncUtil; otherwise it does
 * nothing, and true is returned in both cases.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.util.HashMap;

public class SynchOPMIntegrationStatusToMAS implements SynchScheduledTask {
	public boolean addScheduledTask(String serverid, int tasktype) {
		if (com.adventnet.appmanager.util.Constants.isOPMAddedInAdmin()) {
			HashMap<String, String> parameters = new HashMap();
			parameters.put("isOPMAddedInAdmin", "true");
			MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/restrictOPMConnectorInMAS", serverid, "POST", 20, 1);
		}
		return true;
	}
}
