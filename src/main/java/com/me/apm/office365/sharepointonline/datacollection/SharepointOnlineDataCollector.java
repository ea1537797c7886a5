/*
 * Checks Office 365 credentials and collects SharePoint Online metrics through PowerShell scripts,
 * in the same way as the Skype for Business collector but with SharePoint-specific script and key
 * names. discover returns the credential check unchanged, and CheckAuthentication maps the
 * connectivity script's output to a passed or failed result. callMain runs the metrics script with
 * the Timeout property and builds newline-separated key=value text with a tenant line, the raw
 * output, availability and message keys, and error keys when an error block appears. Before each
 * script call, the tenant name, email and password are copied into HostName, UserName and Password
 * on the caller's Properties.
 */
package com.me.apm.office365.sharepointonline.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.Properties;

/**
 * Keeps no state; everything comes from the Properties argument.
 */
public class SharepointOnlineDataCollector implements CustomDCInf, DiscoveryInterface{

	@Override
	public Properties discover(Properties config) {
		// Discovery returns the authentication result as it is.
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	/**
	 * Returns "authentication" and "error". Output containing "Error :" marks a failure, and its
	 * text, with markers and prefix removed, becomes the message. If the script call throws, the
	 * check counts as failed.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		
		Properties authresult = new Properties();
		
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		
		// The script utility reads these generic keys, and the caller's object keeps them after
		// the call.
		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);
		
		// Start from passed; only an error in the output or an empty output changes it.
		String availmess = FormatUtil.getString("Authentication Passed");
		String authentication = FormatUtil.getString("passed");
		String credtest = "";
		
		try
		{
			// Fixed 300 timeout, unlike callMain, which reads Timeout from props.
			credtest = PowershellUtil.getPSOutput(props,"Office365CheckConnectivity.ps1",false, "SharepointOnline","", 300);
			
			if(credtest.indexOf("Error :")!=-1)
			{
				authentication = FormatUtil.getString("failed");
				// Example: "<--ErrorStarts-->Error : Access denied<--ErrorEnds-->" becomes "Access
				// denied".
				availmess = credtest.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error : ", "");
			}
			else if(credtest == null || "".equals(credtest))
			{
				// Output with no error text but nothing in it is treated as failed, with a
				// localized generic message.
				authentication = FormatUtil.getString("failed");
				availmess = FormatUtil.getString("am.webclient.office365.authfailed");
			}
			
			authresult.setProperty("authentication", authentication);
			authresult.setProperty("error", availmess);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Both keys are also set on exception, so the result always carries authentication and
			// error.
			authresult.setProperty("authentication", FormatUtil.getString("failed"));
			authresult.setProperty("error", FormatUtil.getString("am.webclient.office365.authfailed"));
			AMLog.debug("SharepointOnline :: CheckAuthentication :: Exception Occured for :: " + username + " :: "+e.getMessage());
		}
		AMLog.debug("SharepointOnline :: CheckAuthentication :: for :: " + username + " :: "+ authresult);
		return authresult;
	}

	@Override
	public String callMain(Properties props) {
		
		StringBuilder output = new StringBuilder();
		props.getProperty("resourceid");
		// Parsing happens outside the try, so a bad or missing Timeout is thrown to the caller.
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
			String spOutput = PowershellUtil.getPSOutput(props, "SharepointOnlineMetrics.ps1", false, "", "", timeout);
			
			// The tenant line is the mapped SharePoint common name, a hyphen and the tenant name.
			output.append("SharepointOnlineTenant").append("=").append(Office365Constants.servicesCommonNameMapping.get("SharepointOnline")).append("-").append(tenantName).append("\n");
			
			// the error text sits between the start and end markers; 17 is the length of the start marker
			if(spOutput.indexOf("<--ErrorStarts-->")!=-1)
			{
				// Example: for "x<--ErrorStarts-->Quota<--ErrorEnds-->", the start is 1, so the
				// substring runs from 18 to the end marker, giving "Quota".
				errorMsg = spOutput.substring((spOutput.indexOf("<--ErrorStarts-->") + 17), spOutput.indexOf("<--ErrorEnds-->")); 
			}

			if(spOutput!=null && !spOutput.equals(""))
			{
				// The whole output, markers included, is passed on below the tenant line.
				output.append(spOutput).append("\n");
			}
			// Non-empty output counts as available only when it holds no error block.
			if(spOutput!=null && !spOutput.equals("") && "".equals(errorMsg))
			{
				output.append("script_availability").append("=").append("0").append("\n");
				output.append("script_message").append("=").append(FormatUtil.getString("am.datacollection.success")).append("\n");
			}
			else
			{
				// Reached for an empty output or an error block; with empty output the message is
				// blank.
				output.append("script_availability").append("=").append("1").append("\n");
				output.append("script_message").append("=").append(errorMsg).append("\n");
			}


			if(errorMsg!=null && !errorMsg.equals("")){
				output.append("script_code").append("=").append("error").append("\n");
				output.append("custom_dc_error_code").append("=").append("error").append("\n");
				// The localized KB text follows the error message directly.
				output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
			}

		}
		catch(Exception e)
		{
			// Only the lines appended before the exception are returned.
			e.printStackTrace();
			AMLog.debug("SharepointOnline :: Data Collection :: Exception occured for resourceid :: " + props.getProperty("resourceid") + " Office 365 account :: " + username + " :: "+e.getMessage());
		}
		return output.toString();
	}

}
