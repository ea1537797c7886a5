/*
 * Delegates to MASSyncUtil.pushAllEmailActionToMAS for the given server and task type and returns
 * its result as the task's success flag.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

public class AddActionstoMAS implements SynchScheduledTask {

	public boolean addScheduledTask(String serverid, int tasktype){

		boolean isEmailActionAdded = false;
		isEmailActionAdded = MASSyncUtil.pushAllEmailActionToMAS(serverid, tasktype);
		return isEmailActionAdded;
	}
}
