/*
 * Serves as the parent Office 365 monitor: it checks credentials for the tenant plus the chosen
 * services and, during collection, emits one child-resource block for each configured service.
 * discover returns CheckAuthentication's result, which runs the auth script with a quoted service
 * list and, on failure, builds a message from the script's errors plus prerequisite and KB text.
 * callMain runs the Office 365 data script with the configured timeout, then appends the child
 * blocks and the availability and error lines. Both methods first copy tenant, user and password
 * into HostName, UserName and Password on the caller's Properties.
 */
package com.me.apm.office365.main.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.Properties;

public class Office365MainDataCollector implements CustomDCInf,DiscoveryInterface
{
	public Properties discover(Properties config)
	{
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	public Properties CheckAuthentication(Properties props)
	{
		// Parameters
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		// Office365 always heads the list; for Office365Services "ExchangeOnline" the list is
		// "Office365,ExchangeOnline".
		String services = "Office365,"+props.getProperty("Office365Services");

		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);

		// Result strings
		Properties authresult = new Properties();
		String availmess = "";
		String authentication = "";

		String credtest = "";
		try
		{
			// The list is passed wrapped in single quotes, e.g. 'Office365,ExchangeOnline', and
			// the auth check uses a fixed 300-second limit rather than the Timeout property.
			credtest = PowershellUtil.getPSOutput(props, Office365Constants.CHECKAUTH_OFFICE365, false, "\'"+services+"\'","", 300);
			if(credtest.indexOf("Error :") != -1)
			{
				authentication = FormatUtil.getString("failed");
				// Marker tags and the "Error : " prefix are removed, leaving the script text,
				// which may still hold per-service success lines.
				availmess = credtest.replace("<--ErrorStarts-->", "").replace("<--ErrorEnds-->", "").replace("Error : ", "");
			}

			if(credtest == null || "".equals(credtest))
			{
				authentication = FormatUtil.getString("failed");
				// Appended rather than assigned, so any text gathered above is kept.
				availmess = availmess+ FormatUtil.getString("am.webclient.office365.authfailed");
			}

			// On failure, the per-service "Connection Successful." lines are removed so the
			// message keeps the errors, prerequisite and KB text. Any non-empty output without
			// "Error :" is a pass, and the script text is discarded.
			if("failed".equalsIgnoreCase(authentication)){
				availmess = availmess + FormatUtil.getString("am.webclient.office365.prerequisites") + FormatUtil.getString("am.webclient.office365.kb");
				availmess = availmess.replace("Office365 : Connection Successful.", "");
				availmess = availmess.replace("ExchangeOnline : Connection Successful.", "");
				availmess = availmess.replace("SharepointOnline : Connection Successful.", "");
				availmess = availmess.replace("SkypeForBusinessOnline : Connection Successful.", "");

			}else{
				availmess =  FormatUtil.getString("Authentication Passed");
				authentication = FormatUtil.getString("passed");
			}
			authresult.setProperty("authentication", authentication);
			authresult.setProperty("error", availmess);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			authresult.setProperty("authentication", FormatUtil.getString("failed"));
			authresult.setProperty("error", FormatUtil.getString("am.webclient.office365.authfailed"));
			AMLog.debug(Office365Constants.OFFICE365+" :: "+"CheckAuthentication"+" :: "+"Exception Occured for"+" :: "+username+" :: "+e.getMessage());
		}

		AMLog.debug(Office365Constants.OFFICE365+" :: "+"CheckAuthentication"+" :: "+"for"+" :: "+username+" :: "+authresult);
		return authresult;
	}

	public String callMain(Properties props)
	{
		StringBuilder output = new StringBuilder();
		// Timeout must be numeric; it is parsed outside the try and is also written into each
		// child row.
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		String tenantName = props.getProperty("Office365TenantName");
		String username = props.getProperty("Office365Useremail");
		String password = props.getProperty("Office365Password");
		String services = props.getProperty("Office365Services");

		String errorMsg = "";

		props.setProperty("HostName", tenantName);
		props.setProperty("UserName", username);
		props.setProperty("Password", password);

		try
		{
        	String officePsOutput = PowershellUtil.getPSOutput(props, Office365Constants.GETDATA_OFFICE365, false, "", "", timeout);
        	if(officePsOutput.indexOf("<--ErrorStarts-->") != -1)
			{
				// The offset of 17 skips the whole opening marker, so the message holds only the
				// text up to the closing marker.
				errorMsg = officePsOutput.substring(officePsOutput.indexOf("<--ErrorStarts-->")+17, officePsOutput.indexOf("<--ErrorEnds-->"));
			}
			if(officePsOutput != null && !officePsOutput.equals("") )
			{
				output.append(officePsOutput);

				// Matching is by substring of Office365Services, so each service whose name
				// appears in that string gets a block; child blocks are added whenever the output
				// is non-empty, even if it carries an error block.
				for(String service : Office365Constants.SERVICES)
				{
					if(services.contains(service))
					{
						output.append("<--childresource ").append(service).append(" starts-->").append("\n");
						output.append("Resource Name|Display Name|@Argument-TenantName|@Argument-Timeout|@Argument-allowEdit").append("\n");
						// One pipe-separated row matching the header, each value but the last
						// followed by a tab; for tenant tenant1, timeout 300 and mapped name N it
						// reads "N-tenant1\t|N-tenant1\t|tenant1\t|300\t|true".
						output.append(Office365Constants.servicesCommonNameMapping.get(service)).append("-").append(tenantName).append("\t|").append(Office365Constants.servicesCommonNameMapping.get(service)).append("-").append(tenantName).append("\t|").append(tenantName).append("\t|").append(String.valueOf(timeout)).append("\t|").append("true").append("\n");
						output.append("<--childresource ").append(service).append(" ends-->").append("\n");
					}
				}
			}
			// Non-empty output counts as available only when it holds no error block.
			if(officePsOutput != null && !officePsOutput.equals("") && "".equals(errorMsg))
			{
				output.append("script_availability").append("=").append("0").append("\n");
				output.append("script_message").append("=").append(FormatUtil.getString("am.datacollection.success")).append("\n");
			}
			else
			{
				output.append("script_availability").append("=").append("1").append("\n");
				output.append("script_message").append("=").append(errorMsg).append("\n");
			}
			// The error code fields follow only an extracted error block, with the KB text
			// appended to the message.
			if(errorMsg != null && !errorMsg.equals(""))
			{
				output.append("script_code").append("=").append("error").append("\n");
				output.append("custom_dc_error_code").append("=").append("error").append("\n");
				output.append("custom_dc_error_message").append("=").append(errorMsg).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
			}

		}
		catch (Exception e)
		{
			// An exception keeps whatever was already appended, and that partial output is
			// returned.
			e.printStackTrace();
			AMLog.debug(Office365Constants.OFFICE365+" :: "+"Data Collection"+" :: "+"Exception occured for"+" resourceid :: "+props.getProperty("resourceid")+
					" Office 365 account :: "+username+" :: "+e.getMessage());
		}

		return output.toString();
	}

}
