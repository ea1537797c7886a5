/*
 * Implements the two collector entry points for an Azure virtual machine monitor:
 * CheckAuthentication validates credentials and callMain gathers data. Both first resolve a
 * handler from the properties through AzureVMCommonUtil and store it in the shared handler field,
 * overwriting whatever an earlier call left there. CheckAuthentication rejects a guest-OS request
 * on a non-Windows host before any lookup, then asks the handler to validate credentials and maps
 * the outcome or exception to authentication and error properties. callMain also builds an Azure
 * client and delegates to the handler's startDC, or writes key=value failure lines when either
 * object is missing.
 */
package com.me.apm.microsoftazure.virtualmachine.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMCommonUtil;
import com.microsoft.azure.CloudException;
import com.microsoft.azure.management.Azure;

import java.util.Properties;

public class AzureVMMainDataCollector implements CustomDCInf
{

    /**
     * Neither method relies on a value left here by the other, because each reassigns it before
     * use.
     */
    AzureVMHandlerInf handler = null;

	public Properties CheckAuthentication(Properties props)
	{

		// Result strings
		Properties authresult = new Properties();
		String errorMsg = "";

		// Parameters
		String subscriptionID = props.getProperty("SubscriptionID");
		String resid= props.getProperty("resourceid");

		// Host OS name from the JVM, used only for the guest-OS check below.
		String os = System.getProperty("os.name");

		if ("YES".equalsIgnoreCase(props.getProperty("EnableGuestOS")))
		{
			// Only a host name beginning with Windows or windows passes; any other host returns
			// failed at once, without building a handler or contacting Azure.
			if (!(os.startsWith("Windows") || os.startsWith("windows")))
			{
				authresult.setProperty("authentication", "failed");
				authresult.setProperty("error", FormatUtil.getString(""));
				AMLog.debug(new StringBuilder().append("AzureVMMainDataCollector.java : RESOURCEID : ").append(props.getProperty("resourceid")).append(" ").append("CheckAuthentication()").append(" : ").append("Enable Guest OS is given for LINUX platform. This is not supported").toString());
				return authresult;
			}
		}
		
		try {
			// If the lookup throws, handler is cleared; a null handler lands in the generic
			// Exception branch below.
			handler = AzureVMCommonUtil.getVMHandler(props);
		} catch (Exception e) {
			AMLog.debug(new StringBuilder().append("AzureVMMainDataCollector.java : RESOURCEID : ").append(props.getProperty("resourceid")).append(" ").append(" : ").append("CheckAuthentication()").append(" : ").append("Error in identifying the Handler..").append(" Error Message : ").append(e.getMessage()).append("\n").toString());
			handler = null;
			e.printStackTrace();
		}
		

		
		try {
			// A false result gives a plain failed result, while a CloudException thrown here gets
			// the cloud error text in the branch below.
			boolean isValid = handler.isCredentialsValid();
			if (isValid) {
			authresult.setProperty("authentication", "passed");
			authresult.setProperty("error", "Authentication Passed");
			return authresult;
			}
			else {
			authresult.setProperty("authentication", "failed");
			authresult.setProperty("error", "Authentication Failed");
			return authresult;
			}
			
		}

		catch (CloudException ce) {

			AMLog.debug(new StringBuilder().append("AzureVMMainDataCollector").append(" :: ").append("VM CheckAuthentication failed for").append(" SUBSCRIPTIONID :: ").append(subscriptionID).append("::ResourceID").append(resid).append( "Exception :: ").append(ce.toString()).toString());
			String cloudex = ce.toString();
			errorMsg = FormatUtil.getString(
					"am.webclient.azure.virtualmachine.isCredentialsValid.authfailed",
					new String[] {subscriptionID,
							cloudex.substring(Math.max(cloudex.lastIndexOf(":"), 0), cloudex.length()) });

			
			authresult.setProperty("authentication", "failed");
			authresult.setProperty("error", errorMsg);
			ce.printStackTrace();
			return authresult;
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = FormatUtil.getString(
					"am.webclient.azure.virtualmachine.isCredentialsValid.authfailed",
					new String[] {subscriptionID,
							"Please check the credentials provided." });

			
			authresult.setProperty("authentication", "failed");
			authresult.setProperty("error", errorMsg);
			e.printStackTrace();
			return authresult;
		}

	
		
		}

	public String callMain(Properties p)
	{

		Azure azure = null;
		// startDC's buffer replaces this one on the success path; otherwise the failure lines are
		// appended to this empty buffer.
		StringBuffer output = new StringBuffer();
		String availmessDown = null;
		String custom_dc_error_message_Failure = null;
		
			// Get Azure Authentication Object and start the DC
			try {
				handler = AzureVMCommonUtil.getVMHandler(p);
			} catch (Exception e) {
				AMLog.debug(new StringBuilder().append("AzureVMMainDataCollector.java : ").append("callMain()").append("  : RESOURCEID : ").append(p.getProperty("resourceid")).append(" .. ").append("Error in identifying the Handler..").append(" Error Message : ").append(e.getMessage()).append("\n").toString());
				handler = null;
				e.printStackTrace();
			}
			
			// The Azure client is built separately from the handler lookup, and only a non-null
			// client and handler let startDC run.
			azure = AzureResourcesUtil.getAzureAuthenticationObject(p);
			
				if (azure != null && handler != null) {
					output = handler.startDC(azure, p.getProperty("resourceid"));
				}
				else{
					availmessDown = FormatUtil
							.getString("am.webclient.azure.virtualmachine.availmessDown.authObjCreationError");
					custom_dc_error_message_Failure = FormatUtil
							.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.authObjCreationError");
				
					// Availability 1 is paired with the localized down message and an error code,
					// the same convention the Office 365 collectors use for failures.
					output.append("script_availability=1\n");
					output.append("script_message=" + availmessDown + "\n");
					output.append("custom_dc_error_code=error\n");
					output.append("custom_dc_error_message="
							+ custom_dc_error_message_Failure + "\n");
				}
				
				// The subscription is read only when the client exists, so a failed client build
				// still logs its failure output.
				AMLog.info(new StringBuilder().append("AzureVMMainDataCollector : ").append("callMain()").append(" : ").append("Final Output(String)-").append(" Azure Subscription :").append(azure != null ? azure.subscriptionId() : null).append("\n").append("Resource ID:").append(p.getProperty("resourceid")).append("\n*****************\n").append(output.toString()).toString());

		return output.toString();
	
	}
}
