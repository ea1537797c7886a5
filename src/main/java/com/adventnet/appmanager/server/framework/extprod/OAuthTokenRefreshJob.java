/*
 * Refreshes the OAuth access token for one provider and then schedules the next refresh. run loads
 * the provider's form values and posts a refresh_token grant to the token endpoint through
 * URLDatacollectorUtil, using the proxy when "useproxy" is set. A successful response is saved
 * through OAuthProviderUtil.UpdateOAuthToken, and a new job is scheduled ten seconds after the
 * token expires. A failed request or an exception reschedules the job for twenty minutes later.
 * The provider object is handed to each next job, carrying the newest refresh token.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import java.util.Base64;

public class OAuthTokenRefreshJob extends Thread implements Runnable {

	/**
	 * Holds ProviderID, GrantType and RefreshToken. run writes the newest refresh token into it
	 * and passes the same object on to the next scheduled job.
	 */
	JSONObject providerObj = new JSONObject();

	public OAuthTokenRefreshJob(JSONObject providerDetails) {
		providerObj = providerDetails;
	}
	@Override
	public void run() {
		try {
			long providerID = providerObj.getLong("ProviderID");
			AMLog.debug("OAuthTokenRefreshJob | Initiating process to refresh OAuth access token for provider with ID: "+providerID+". Current Time: "+System.currentTimeMillis());
			// A provider ID of zero or less does nothing and schedules nothing, so the refresh
			// chain stops.
			if(providerID > 0){
				JSONObject details = OAuthProviderUtil.getOAuthProviderFormValues(providerID,providerObj.getString("GrantType")); //$NON-NLS-1$ //$NON-NLS-2$
				Map<String, String> postparameters = new HashMap<>();
				Map<String, String> header = new HashMap<>();
				header.put("Content-Type", "application/x-www-form-urlencoded");//NO I18N
				header.put("Accept", "application/json");//NO I18N
				header.put("Connection", "Keep-Alive");//NO I18N
				// AccTokenReqMethod 1 sends the credentials as an HTTP Basic header, the base64 of
				// "ClientID:ClientSecret". Any other value sends them as client_id and
				// client_secret form fields.
				if(details.getInt("AccTokenReqMethod") == 1)//NO I18N
				{
					Base64.Encoder base64encoder = Base64.getEncoder();
					String encoding = details.getString("ClientID")+":"+details.getString("ClientSecret");//NO I18N
					String encodedVal = base64encoder.encodeToString(encoding.getBytes("UTF-8"));
					header.put("Authorization", "Basic "+encodedVal);//NO I18N
				}
				else
				{
					postparameters.put("client_id", details.getString("ClientID"));//NO I18N
					postparameters.put("client_secret", details.getString("ClientSecret"));//NO I18N
				}
				postparameters.put("grant_type", "refresh_token");//NO I18N
				postparameters.put("refresh_token", providerObj.getString("RefreshToken"));//NO I18N
				if(details.has("Scope") && details.getString("Scope")!=null) {//NO I18N
					postparameters.put("scope", details.getString("Scope"));//NO I18N
				}
				if(details.has("RedirectUri") && details.getString("RedirectUri")!=null){
					postparameters.put("redirect_uri", details.getString("RedirectUri"));//NO I18N
				}
				URLDatacollectorUtil UtilObj = new URLDatacollectorUtil(false);
				UtilObj.setHeaders(header);
				UtilObj.setFormSubmissionData("P", postparameters);
				UtilObj.setResponseType("J");//NO I18N
				String tokenURI = details.getString("TokenUri");//NO I18N
				// Only the host and path are taken from TokenUri; its port and query string are
				// not passed to getData.
				URI uri = new URI(tokenURI);
				String domain = uri.getHost();
				String path = uri.getPath();
				Map<String,Object> response = null;
				// If the proxy settings cannot be read or the port is not numeric, the request
				// falls back to a direct connection.
				if (DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
				    try {
				        Properties proxyProps = ProxyUtil.getProxyProps();
				        String host = proxyProps.getProperty("host");
				        int port = Integer.parseInt(proxyProps.getProperty("port"));
				        String username = proxyProps.getProperty("username");
				        String password = proxyProps.getProperty("password");
				        response = UtilObj.getData(domain,-1,true,"","",path,true,host,port,username,password,true);
				    } catch(Exception e) {
				        AMLog.debug("OAuthTokenRefreshJob | Exception occured while setting proxy configuration to get access token for provider with ID" +providerID+". Setting proxy to false for the connection. Exception= "+e.getMessage());
				        response = UtilObj.getData(domain,-1,true,"","",path,false,"",-1,"","",true);
				    }
				}
				else {
				    response = UtilObj.getData(domain, -1, true, "", "", path, false, "", -1, "", "", true);
				}
				// A missing responsecode makes parseInt throw, which ends in the outer catch and a
				// twenty-minute retry.
				int responseCode  = Integer.parseInt((String)response.get("responsecode"));//NO I18N
				String htmlResponse = (String)response.get("htmlresponse");//NO I18N
				JSONObject responseObj = new JSONObject();
				if(responseCode == 200 )
				{
					responseObj = new JSONObject(htmlResponse);
					// expires_in_sec is copied to expires_in so both forms share one expiry path.
					// For example, expires_in 3600 at time T gives expiry_time T + 3,600,000 ms.
					if(responseObj.has("expires_in_sec")){//NO I18N
						responseObj.put("expires_in", responseObj.get("expires_in_sec"));//NO I18N
					}
					if(responseObj.has("expires_in")){ //NO I18N
						long miliseconds = responseObj.getLong("expires_in") * 1000 + System.currentTimeMillis();//NO I18N
						Timestamp expTime = new Timestamp(miliseconds);
						responseObj.put("expiry_time", expTime);//NO I18N
					}
					else{
						responseObj.put("expiry_time", "never");//NO I18N
					}
					if(!responseObj.has("access_token"))//NO I18N
					{
						AMLog.debug("No Access Token returned from the OAuth Provider while refreshing for provider with ID: "+providerID);
						// 1,200,000 ms is twenty minutes.
						scheduleNextRefresh(System.currentTimeMillis()+1200000); // try again after 20 mins
					}
					else{
						// When the provider returns no new refresh token, the old one is kept. The
						// check below therefore always passes, and providerObj keeps a usable
						// token.
						if(!responseObj.has("refresh_token")){//NO I18N
							responseObj.put("refresh_token",providerObj.getString("RefreshToken"));//NO I18N
						}
						responseObj.put("providerID",providerID);	//$NON-NLS-1$					
						if(responseObj.has("refresh_token")){//$NON-NLS-1$
							providerObj.put("RefreshToken", responseObj.getString("refresh_token"));//NO I18N
						}
						AMLog.info("OAuthTokenRefreshJob | Response object for provider with ID: "+ providerID + " , responseObj: "+OAuthProviderUtil.removePIIfromObject(responseObj));//NO I18N
						OAuthProviderUtil.UpdateOAuthToken(responseObj);
						// For example, expires_in 3600 schedules the next run at now + 3,600,000 +
						// 10,000 ms. Without expires_in, no further refresh is scheduled.
						if(responseObj.has("expires_in")){ //NO I18N
							long currentTime = System.currentTimeMillis();
							long refreshtime = currentTime + (responseObj.getLong("expires_in") * 1000);	//NO I18N
							scheduleNextRefresh(refreshtime+10000);
						}
					}
				}
				else
				{
					AMLog.debug("OAuthTokenRefreshJob | Request to fetch access token for provider with ID: "+providerID+" received the response code "+responseCode);
					scheduleNextRefresh(System.currentTimeMillis()+1200000); // try again after 20 mins
				}
			}
		}catch (Exception e) {
			AMLog.debug("OAuthTokenRefreshJob | Exception while refreshing the access token");
			e.printStackTrace();
			scheduleNextRefresh(System.currentTimeMillis()+1200000);	// In case of exception, scheduling after 20 mins
		}
	}
	/**
	 * Creates and starts the "OAuthTokenRefresh" scheduler on first use, then queues a new job
	 * with the same providerObj at the absolute time scheduledTime, in ms. Scheduling failures are
	 * only logged, which ends the chain.
	 */
	private void scheduleNextRefresh(long scheduledTime) {	
		try {
			Scheduler oauthRefresh;
			if (Scheduler.getScheduler("OAuthTokenRefresh") == null) {
				oauthRefresh = Scheduler.createScheduler("OAuthTokenRefresh", 1);
				oauthRefresh.start();
			}
			else {
				oauthRefresh = Scheduler.getScheduler("OAuthTokenRefresh");
			}
			AMLog.debug("OAuthTokenRefreshJob | Next try to refresh access token for provider: "+providerObj.getLong("ProviderID")+" scheduled at : "+(new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z")).format(new Date(scheduledTime)));
			oauthRefresh.scheduleTask(new OAuthTokenRefreshJob(providerObj), scheduledTime);
		}catch(Exception e){
			AMLog.debug("OAuthTokenRefreshJob | Exception while scheduling refresh of the access token");
			e.printStackTrace();
		}
	}
}
