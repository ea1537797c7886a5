/*
 * Delegates to AMCacheHandler.synchAllConfFilePropsToMAS for the given managed server and returns
 * its success flag unchanged.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.SynchScheduledTask;

public class SynchCommonPropsToMAS implements SynchScheduledTask
{
	@Override
	public boolean addScheduledTask(String serverid, int tasktype) 
	{
		boolean isCommonPropsAdded = false;
		isCommonPropsAdded = AMCacheHandler.synchAllConfFilePropsToMAS(serverid);
		return isCommonPropsAdded;
	}	 
}
