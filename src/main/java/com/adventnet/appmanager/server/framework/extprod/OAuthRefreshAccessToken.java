/*
 * Runs once as a startup process and arranges an OAuth access-token refresh for each stored
 * provider that has a refresh token. A token already past expiry is refreshed at once on its own
 * named thread. Any other token gets an OAuthTokenRefreshJob queued on the shared
 * "OAuthTokenRefresh" scheduler. That scheduler is created and started the first time it is
 * needed. initialized turns true only when the whole loop ends without an outer exception.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthRefreshAccessToken extends Thread implements RunProcessInterface {

	/**
	 * Read through isInitialized by the process framework; set true only at the end of run.
	 */
	private boolean initialized = false;
	
	@Override
	public void run() {
		try {
			AMLog.debug("OAuthRefreshAccessToken | Starting task to check for OAuth provider access token expiry. Current Time: "+ System.currentTimeMillis());
			JSONArray providerDetails = OAuthProviderUtil.getOAuthProviderDetails(-1L);
			if (providerDetails != null && providerDetails.length() > 0) {
				for (int i=0; i<providerDetails.length(); i++) {
					try {
						JSONObject obj = providerDetails.getJSONObject(i);
						int providerID = obj.getInt("ProviderID");
						// Skips providers below the utility's start id and those with a missing or
						// empty refresh token. A failure for one provider is caught inside the
						// loop, so the others are still handled.
						if (providerID >= OAuthProviderUtil.getStartResID() && obj.has("RefreshToken") && obj.getString("RefreshToken") != null && !"".equalsIgnoreCase(obj.getString("RefreshToken"))) {
							Timestamp expiryDate = (Timestamp) obj.get("AccessTokenExp");
							long millis = expiryDate.getTime();
							long currentTime = System.currentTimeMillis();
							OAuthTokenRefreshJob refreshObj = new  OAuthTokenRefreshJob(obj);
							// An already expired token is refreshed at once, without waiting for
							// the scheduler.
							if (millis <= currentTime) {
								Thread t = new Thread(refreshObj);
								Date date = new Date();
								String threadName = "OAuthTokenRefresh#" + providerID + "#" + date.toString();
								t.setName(threadName);
								t.start();
							}
							else {
								Scheduler oauthRefresh;
								if (Scheduler.getScheduler("OAuthTokenRefresh") == null) {
									oauthRefresh = Scheduler.createScheduler("OAuthTokenRefresh", 1);
									oauthRefresh.start();
								}
								else {
									oauthRefresh = Scheduler.getScheduler("OAuthTokenRefresh");
								}
								// Scheduled ten seconds after expiry; for example, expiry at T
								// gives a run at T+10000 ms.
								oauthRefresh.scheduleTask(refreshObj, millis+10000L);
							}
						}
					}catch(Exception e){
						AMLog.debug("OAuthRefreshAccessToken | Exception occured while parsing through list of providers to schedule refresh task for access token");
						e.printStackTrace();
					}
				}
			}
			initialized = true;
		}catch(Exception e){
			AMLog.debug("OAuthRefreshAccessToken | Exception while scheduling refresh task for access token");
			e.printStackTrace();
		}
	}
	
	/**
	 * start() runs run() on this thread object's new thread.
	 */
	public void callMain(String[] args) {
		start();
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	public void shutDown() {
	}
}
