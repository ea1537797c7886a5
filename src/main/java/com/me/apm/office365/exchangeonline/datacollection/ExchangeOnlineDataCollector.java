/*
 * Connects an Exchange Online monitor to a PowerShell-backed helper for discovery, credential
 * checks and data collection. discover simply returns CheckAuthentication's result, which runs the
 * Office 365 auth script with a fixed 300-second limit and turns its text into authentication and
 * error properties. callMain selects optional metric groups from the DCComponents properties, runs
 * the Exchange Online data script with the configured timeout, and wraps its output in key=value
 * lines with availability and error fields. Both methods copy the tenant, user and password into
 * HostName, UserName and Password on the caller's own Properties before calling the helper.
 */
package com.me.apm.office365.exchangeonline.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.Properties;

public class ExchangeOnlineDataCollector implements CustomDCInf,DiscoveryInterface
{
	public Properties discover(Properties config)
	{
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	public Properties CheckAuthentication(Properties props)
	{

		// Result strings
		Properties authresult = new Properties();


		// Parameters
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");

		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);

		String availmess = FormatUtil.getString("Authentication Passed");
		String authentication = FormatUtil.getString("passed");

		String credtest = "";
		try
		{
			credtest = PowershellUtil.getPSOutput(props, Office365Constants.CHECKAUTH_OFFICE365, false, Office365Constants.EXCHANGEONLINE, "", 300);
			// Any output containing "Error :" counts as failure; the marker tags and that prefix
			// are stripped, and the remaining text becomes the message.
			if(credtest != null && credtest.indexOf("Error :") != -1)
			{
				authentication = FormatUtil.getString("failed");
				availmess = credtest.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error : ", "");
			}
			else
			{
				// A null or empty reply also fails, with the generic message; any other output
				// keeps the passed defaults set above.
				if(credtest == null || "".equals(credtest))
				{
					authentication = FormatUtil.getString("failed");
					availmess = FormatUtil.getString("am.webclient.office365.authfailed");
				}
			}
			authresult.setProperty("authentication", authentication);
			authresult.setProperty("error", availmess);
		}
		catch(Exception e)
		{
			// Exceptions from the PowerShell call fall back to the generic failed message, and the
			// result is still logged below.
			e.printStackTrace();
			authresult.setProperty("authentication", FormatUtil.getString("failed"));
			authresult.setProperty("error", FormatUtil.getString("am.webclient.office365.authfailed"));
			AMLog.debug(Office365Constants.EXCHANGEONLINE+" "+" :: "+"CheckAuthentication"+" :: "+"Exception Occured for"+" :: "+username+" :: "+e.getMessage());
		}

		AMLog.debug(Office365Constants.EXCHANGEONLINE+" :: "+"CheckAuthentication"+" :: "+"for"+" :: "+username+" :: "+authresult);
		return authresult;
	}


	public String callMain(Properties props)
	{

		StringBuilder output = new StringBuilder();
		String resourceid = props.getProperty("resourceid");
		// Timeout must be present and numeric; it is parsed before the try, so a bad value leaves
		// the method as a NumberFormatException instead of producing output.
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
			Properties dcComponents = (Properties) props.get("DCComponents");
			// With no DCComponents map, both flags are false and the script gets no metric names.
			Boolean collectMailboxData = dcComponents != null ? (Boolean) dcComponents.get("EXOTOPMAILBOXESBYSIZE"):false;
			Boolean collectInactiveUsersData = dcComponents != null ? (Boolean) dcComponents.get("EXOINACTIVEMAILBOXUSERS"):false;
			
			String metricsList = "";
			if(collectMailboxData)
			{
				metricsList = "TopMailboxes";
			}
			
			if(collectInactiveUsersData)
			{
				// Builds a comma list: with both flags set the argument is
				// "TopMailboxes,InactiveMailboxes", and with only the second set it is
				// "InactiveMailboxes".
				metricsList = "".equals(metricsList)?"InactiveMailboxes":metricsList+",InactiveMailboxes";
			}
			
			String exoPsOutput = "";
			if(!"".equals(metricsList)){
				exoPsOutput = PowershellUtil.getPSOutput(props, Office365Constants.GETDATA_EXCHANGEONLINE, false, metricsList, "", timeout);
			}
			else{
				exoPsOutput = PowershellUtil.getPSOutput(props, Office365Constants.GETDATA_EXCHANGEONLINE, false, "", "", timeout);
			}
			// The tenant line is written before the script result is examined, so it appears even
			// when collection fails.
			output.append("ExchangeOnlineTenant=").append(Office365Constants.servicesCommonNameMapping.get(Office365Constants.EXCHANGEONLINE)).append("-").append(tenantName).append("\n");

			if(exoPsOutput.indexOf("<--ErrorStarts-->") != -1)
			{
				// 17 is the length of "<--ErrorStarts-->", so the message is the text between the
				// two markers, with both markers excluded.
				errorMsg = exoPsOutput.substring(exoPsOutput.indexOf("<--ErrorStarts-->")+17, exoPsOutput.indexOf("<--ErrorEnds-->"));
			}
			if(exoPsOutput != null && !exoPsOutput.equals(""))
			{
				output.append(exoPsOutput).append("\n");
			}
			// Non-empty output counts as available only when it holds no error block.
			if(exoPsOutput != null && !exoPsOutput.equals("") && "".equals(errorMsg))
			{
				output.append("script_availability").append("=").append("0").append("\n");
				output.append("script_message").append("=").append(FormatUtil.getString("am.datacollection.success")).append("\n");
			}
			else
			{
				output.append("script_availability").append("=").append("1").append("\n");
				output.append("script_message").append("=").append(errorMsg).append("\n");
			}
			// Only an extracted error block adds the error code fields; empty output without a
			// block gets availability 1 and an empty message, but no error code.
			if(errorMsg != null && !errorMsg.equals(""))
			{
				output.append("script_code").append("=").append("error").append("\n");
				output.append("custom_dc_error_code").append("=").append("error").append("\n");
				output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.debug(Office365Constants.EXCHANGEONLINE+" :: "+"Data Collection"+" :: "+"Exception occured for"+" resourceid :: "+props.getProperty("resourceid")+
					" Office 365 account :: "+username+" :: "+e.getMessage());
		}

		return output.toString();
	}

}
