/*
 * Checks Office 365 credentials and collects Skype for Business Online metrics by running
 * PowerShell scripts, and turns their output into results for the monitoring framework. discover
 * hands its input straight to CheckAuthentication, which runs a connectivity script and maps its
 * output to a passed or failed result. callMain runs the metrics script and builds
 * newline-separated key=value text: a tenant line, the raw script output, availability and message
 * keys, and error keys when the output holds an error block. Both methods first copy the tenant
 * name, user email and password into the HostName, UserName and Password keys of the caller's
 * Properties before calling the script utility.
 */
package com.me.apm.office365.sfbonline.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.Properties;

/**
 * Holds no fields, so each call works only on the Properties passed to it.
 */
public class SkypeForBusinessOnlineDataCollector implements CustomDCInf, DiscoveryInterface
{
	@Override
	public Properties discover(Properties config) {
		// Discovery succeeds or fails exactly as the credential check does, since its result is
		// returned unchanged.
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Returns "authentication" (passed or failed) and "error" (the message). Any output containing
	 * "Error :" counts as a failure, and the message is that output with the markers and the
	 * "Error : " prefix stripped. If the script call throws, the check counts as failed.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		
		// These keys are written into the caller's own Properties object, so the change is still
		// there after the method returns.
		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);
		
		String errorMsg = "";
		// The defaults assume success; only the two branches below switch them to failed.
		String availmess = FormatUtil.getString("Authentication Passed");
		String authentication = FormatUtil.getString("passed");
		String credtest = "";
		
		try
		{
			// The timeout is fixed at 300 here, while callMain reads it from the Timeout property.
			credtest = PowershellUtil.getPSOutput(props,"Office365CheckConnectivity.ps1",false, "SkypeForBusinessOnline","", 300);
			
			if(credtest.indexOf("Error :")!=-1)
			{
				authentication = FormatUtil.getString("failed");
				// Example: output "<--ErrorStarts-->Error : Bad password<--ErrorEnds-->" gives the
				// message "Bad password".
				availmess = credtest.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error : ", "");
			}
			else if(credtest == null || "".equals(credtest))
			{
				// Empty output with no error text also counts as a failure, with a localized
				// generic message.
				authentication = FormatUtil.getString("failed");
				availmess = FormatUtil.getString("am.webclient.office365.authfailed");
			}
			
			authresult.setProperty("authentication", authentication);
			authresult.setProperty("error", availmess);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The catch sets both result keys as well, so a caller always finds authentication and
			// error.
			authresult.setProperty("authentication", FormatUtil.getString("failed"));
			authresult.setProperty("error", FormatUtil.getString("am.webclient.office365.authfailed"));
			AMLog.debug("SkypeForBusinessOnline :: CheckAuthentication :: Exception Occured for :: " + username + " :: "+e.getMessage());
		}
		AMLog.debug("SkypeForBusinessOnline :: CheckAuthentication :: for :: " + username + " :: "+ authresult);
		return authresult;
	}
	
	@Override
	public String callMain(Properties props) {
		StringBuilder output = new StringBuilder();
		props.getProperty("resourceid");
		// Parsed before the try, so a missing or non-numeric Timeout reaches the caller as a
		// NumberFormatException.
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		
		String errorMsg = "";
		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);
		
		try
		{
			String sfbOutput = PowershellUtil.getPSOutput(props, "SkypeForBusinessOnlineMetrics.ps1", false, "", "", timeout);
			
			// The first line is the service's common name from Office365Constants, a hyphen and
			// the tenant name.
			output.append("SkypeForBusinessOnlineTenant" + "=" + Office365Constants.servicesCommonNameMapping.get("SkypeForBusinessOnline") + "-" + tenantName + "\n");
			
			// the error text sits between the start and end markers; 17 is the length of the start marker
			if(sfbOutput.indexOf("<--ErrorStarts-->")!=-1)
			{
				// Example: for "a=1<--ErrorStarts-->Bad login<--ErrorEnds-->", the start marker is
				// at 3, so the text runs from 20 up to the end marker and errorMsg is "Bad login".
				errorMsg = sfbOutput.substring((sfbOutput.indexOf("<--ErrorStarts-->") + 17), sfbOutput.indexOf("<--ErrorEnds-->")); 
			}
			
			if(sfbOutput!=null && !sfbOutput.equals(""))
			{
				// The raw output is appended with any marker block left in it.
				output.append(sfbOutput).append("\n");
			}
			// Non-empty output counts as available only when it holds no error block.
			if(sfbOutput!=null && !sfbOutput.equals("") && "".equals(errorMsg))
			{
				output.append("script_availability").append("=").append("0").append("\n");
				output.append("script_message").append("=").append(FormatUtil.getString("am.datacollection.success")).append("\n");
			}
			else
			{
				// Empty output with no markers lands here too, giving availability 1 with an empty
				// message.
				output.append("script_availability").append("=").append("1").append("\n");
				output.append("script_message").append("=").append(errorMsg).append("\n");
			}
			
			
			if(errorMsg!=null && !errorMsg.equals("")){
				// The KB text is appended directly after the error message, with no separator.
				output.append("script_code").append("=").append("error").append("\n");
				output.append("custom_dc_error_code").append("=").append("error").append("\n");
				output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Whatever was appended before the exception is still returned, so the text may lack
			// the availability keys.
			AMLog.debug("SkypeForBusinessOnline :: Data Collection :: Exception occured for resourceid :: "+ props.getProperty("resourceid") +" Office 365 account :: "+username + " :: "+e.getMessage());
		}
		return output.toString();
	}
}
