/*
 * Copies every locally stored OAuth provider to a managed server. It fetches the provider details,
 * renames their fields to the keys the sync expects, merges in each provider's stored form values,
 * and adds fields that depend on the grant type. Each provider is then sent with
 * OAuthProviderUtil.syncOAuth as "ADD". Any exception stops the remaining providers, and the
 * method returns false.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncOAuthProviderToNewMAS implements SynchScheduledTask 
{
	@Override
	public boolean addScheduledTask(String serverid, int tasktype) 
	{
		boolean OAuthSyncSuccess = false;
		JSONObject params = new JSONObject();
		try
		{
			AMLog.info("SyncOAuthProviderToNewMAS | Retrieving OAuth Providers present in AAM");
			JSONArray values = OAuthProviderUtil.getOAuthProviderDetails(-1L);
			
			for(int i=0;i<values.length();i++){
				JSONObject temp = values.getJSONObject(i);
				// A fresh object for each provider keeps optional keys from the previous provider
				// from carrying over.
				params = new JSONObject();
				params.put("providerID", temp.getLong("ProviderID"));
				params.put("Provider_Name", temp.getString("ProviderName"));
				params.put("Grant_Type", temp.getString("GrantType"));
				params.put("access_token", temp.getString("AccessToken"));
				// Optional fields are copied only when present and non-null; required ones use
				// getString, which throws when the key is absent.
				if(temp.has("RefreshToken") &&(temp.get("RefreshToken")!=null)){
					params.put("refresh_token", temp.getString("RefreshToken"));
				}
				if(temp.has("AccessTokenExp") &&(temp.get("AccessTokenExp")!=null)){
					params.put("expiry_time", (Timestamp)temp.get("AccessTokenExp"));
				}
				if(temp.has("Status") &&(temp.get("Status")!=null)){
					params.put("Status", temp.getString("Status"));
				}
				params.put("AuthorizedReq_Method", temp.getString("AuthorizedReq_Method"));
				String authParam = temp.getString("AuthorizedReq_Param");
				// The stored parameter is split at its first space. For example, "access_token
				// abc" gives name "access_token" and value "abc"; a value with no space throws and
				// aborts the whole sync.
				params.put("AuthorizedReq_Param_Name",authParam.split(" ",2)[0]);
				params.put("AuthorizedReq_Param_Value",authParam.split(" ",2)[1]);

				JSONObject formValues = OAuthProviderUtil.getOAuthProviderFormValues(params.getLong("providerID"),params.getString("Grant_Type"));
				params.put("Client_ID",formValues.getString("ClientID"));
				params.put("Client_Secret",formValues.getString("ClientSecret"));
				params.put("AccessToken_Uri",formValues.getString("TokenUri"));
				if(formValues.has("AccTokenReqMethod") &&(formValues.get("AccTokenReqMethod")!=null)){
					params.put("AccessToken_Req_Method",formValues.getString("AccTokenReqMethod"));
				}
				if(formValues.has("AccTokenReqParams") &&(formValues.get("AccTokenReqParams")!=null)){
					params.put("AccessToken_Req_Params",formValues.getString("AccTokenReqParams"));
				}
				// The grant type is matched case-insensitively. authCode adds authorization and
				// redirect fields, resOwnerGrant adds owner credentials, and any other type sends
				// only the common fields.
				if("authCode".equalsIgnoreCase(params.getString("Grant_Type"))){
					params.put("Authorization_Url",formValues.getString("AuthUrl"));
					params.put("Redirect_Uri",formValues.getString("RedirectUri"));
					if(formValues.has("AuthCodeReqParams") &&(formValues.get("AuthCodeReqParams")!=null)){
						params.put("AuthCode_Req_Params",formValues.getString("AuthCodeReqParams"));
					}
					if(formValues.has("Scope") &&(formValues.get("Scope")!=null)){
						params.put("Scope",formValues.getString("Scope"));
					}
				}
				else if("resOwnerGrant".equalsIgnoreCase(params.getString("Grant_Type"))){
					params.put("ResourceOwner_Username", formValues.getString("ResOwnerUsername"));
					params.put("ResourceOwner_Password", formValues.getString("ResOwnerPassword"));
				}
				OAuthProviderUtil.syncOAuth(params, "ADD", 1, serverid);
			}
			// Reached only after every provider has been sent; an empty provider list also gives
			// true.
			OAuthSyncSuccess = true;
		}
		catch(Exception e)
		{
			AMLog.debug("SyncOAuthProviderToNewMAS | Exception occured while syncing the existing OAuth Providers with new Managed Servers. Exception= "+e.getMessage());
			e.printStackTrace();
		}
		return OAuthSyncSuccess;
	}

}
