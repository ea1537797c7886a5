/*
 * Authenticates against an Azure subscription and then lists its virtual machines, storage
 * accounts and SQL databases as text rows for the monitoring framework. discover hands the
 * Properties to CheckAuthentication. In AzureOrgAccount mode on Windows, CheckAuthentication can
 * run DiscoverAzure.ps1 to get tenant and client ids, and it writes them back into the caller's
 * props. It then confirms the credentials by building an Azure object and requesting the current
 * subscription. callMain builds its own Azure object from props and writes child-resource
 * sections, counts and a script_availability flag. Before it writes VM rows it calls
 * checkAndRemoveDeletedAzureVMs, which deletes monitors whose VMs are gone.
 */
package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.server.powershell.util.PowershellUtil;
import com.microsoft.azure.PagedList;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.sql.SqlDatabase;
import com.microsoft.azure.management.sql.SqlServer;
import com.microsoft.azure.management.storage.StorageAccount;
import com.microsoft.azure.management.storage.StorageAccountKey;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Holds no fields, so each call depends only on the Properties passed in and on the global config,
 * database and Azure calls it makes.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface{


	/**
	 * Returns exactly what CheckAuthentication returns: "authentication" is "passed" or "failed",
	 * and "error" holds a localized message.
	 */
	@Override
	public Properties discover(Properties props) {
		Properties toreturn	 = CheckAuthentication(props);
		return toreturn;
	}


	/**
	 * Every path returns a Properties with both keys set, and "passed" is set at only one point,
	 * after getCurrentSubscription succeeds. Timeout is parsed before any try block, so it must
	 * hold a decimal integer or a NumberFormatException escapes to the caller.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {

		Properties authresult=new Properties();
		// Stays "failed" on every early return; errorMsg stays "" until a return path sets it.
		String authenticated="failed";
		String errorMsg = "";

		String discoveryMode = props.getProperty("DiscoveryMode");
		int timeout = Integer.parseInt(props.getProperty("Timeout"));

		String subscriptionID = props.getProperty("SubscriptionID");


		String subIDfromscript="";
		String azureOrgUseremail = "";
		String azureOrgPassword = "";
		String clientID = "";
		String tenantID = "";
		String appkey="<APP_KEY>";
		try
		{
			// When the global config value is null or empty, or reading it throws, appkey keeps
			// the literal "<APP_KEY>".
			appkey = DBUtil.getGlobalConfigValue("am.msazure.adapplication.appkey");
			appkey=(appkey!=null && !"".equals(appkey))?(""+appkey+""):"<APP_KEY>";
		}catch(Exception e)
		{
			appkey="<APP_KEY>";
			e.printStackTrace();
		}



		// The null and empty checks run before equalsIgnoreCase, so a missing DiscoveryMode means
		// manual mode rather than a NullPointerException.
		Boolean isPowershellMode = (discoveryMode!=null && !"".equals(discoveryMode)) &&  discoveryMode.equalsIgnoreCase("AzureOrgAccount");

		String os=System.getProperty("os.name");

		// PowerShell mode is refused on any os.name that does not start with "Windows" or
		// "windows", before any credential is looked at.
		if(isPowershellMode && !os.startsWith("Windows") && !os.startsWith("windows")){
			errorMsg=FormatUtil.getString("am.webclient.newresourcetypes.msazure.psmode.text");
			authresult.setProperty("authentication", authenticated);
			authresult.setProperty("error", errorMsg);
			return authresult;   
		}

		try
		{

			// The script runs only in PowerShell mode when at least one of TenantID, ClientID or
			// AppKey is null or empty. If all three are supplied, even PowerShell mode skips the
			// script and goes straight to the direct check below.
			if(isPowershellMode && ((props.getProperty("TenantID") == null) || (props.getProperty("ClientID") == null) ||   (props.getProperty("AppKey") == null) ||  ("".equals(props.getProperty("TenantID"))) ||  ("".equals(props.getProperty("ClientID"))) ||   ("".equals(props.getProperty("AppKey")))))
			{

				azureOrgUseremail = props.getProperty("AzureOrgUserName");
				azureOrgPassword = props.getProperty("AzureOrgPassword");

				// Both the organization user name and password must be non-empty; otherwise the
				// method fails with the authfailed message and no script runs.
				if(azureOrgUseremail==null || azureOrgPassword==null || "".equals(azureOrgUseremail) || "".equals(azureOrgPassword))
				{
					errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}


				String psScriptToExecute = "DiscoverAzure.ps1";


				// props is handed to PowershellUtil.getPSOutput, so the subscription id and org
				// credentials go in as HostName, UserName and Password. The caller's object keeps
				// these keys after the method returns.
				props.setProperty("HostName", subscriptionID);
				props.setProperty("UserName", azureOrgUseremail);
				props.setProperty("Password", azureOrgPassword);


				// The app key is passed wrapped in single quotes, and timeout is the integer
				// parsed from Timeout.
				String psOutput=PowershellUtil.getPSOutput(props,psScriptToExecute, false, "'"+appkey+"'", "", timeout);

				AMLog.debug("AzureResourcesDataCollector :: checkAuthentication :: Powershell Mode :: Output for subscriptionID :: "+subscriptionID+" :: "+psOutput);

				HashMap<String,String> azureAppDetails = AzureResourcesUtil.getAzureSubscriptionDetails(psOutput,subscriptionID,azureOrgUseremail);

				// A null or empty map means no subscription details came out of the script output,
				// so the raw output is searched for known failure texts.
				if((azureAppDetails==null || azureAppDetails.isEmpty()))
				{

					// The checks run in a fixed order and the first match wins. For example,
					// output holding both "Invalid username or password" and "RoleAssigned =
					// False" gets the authfailed message, not doprereq6.
					if(psOutput.contains("The term 'Login-AzureRmAccount' is not recognized"))
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq1");

						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("Invalid username or password"))
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");

						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Application Failed"))
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq2");

						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Application Failed"))
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq3");

						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Service Principal Failed"))
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq4");

						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}		

					if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Service Principal Failed"))
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq5");

						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}


					if(psOutput.contains("RoleAssigned = False"))
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq6");

						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}

					// Output that matches none of the known texts falls back to the generic
					// authfailed message.
					errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
				else
				{
					tenantID = azureAppDetails.get("TenantID");
					clientID = azureAppDetails.get("ClientID");
					subIDfromscript = azureAppDetails.get("SubscriptionID");
					// The subscription id returned by the script must match the requested one
					// after trimming. For example, " abc " and "abc" pass, but a different
					// subscription fails with invalidsubscription.
					if( !subscriptionID.trim().equals(subIDfromscript.trim())){
						authenticated="failed";
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.invalidsubscription",new String[]{subscriptionID});
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					if(tenantID==null || clientID==null)
					{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");				
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					// Writing the ids and app key into props lets the three-key check below pass,
					// and the caller's props carry them afterwards.
					props.setProperty("TenantID", tenantID);
					props.setProperty("ClientID", clientID);
					props.setProperty("AppKey", appkey);

				}
			}

			// Reached directly in manual mode or after the script filled the keys; all three must
			// be non-empty strings.
			if(props.getProperty("TenantID") != null && props.getProperty("ClientID") != null && props.getProperty("AppKey") != null && !"".equals(props.getProperty("TenantID")) && !"".equals(props.getProperty("ClientID")) && !"".equals(props.getProperty("AppKey")))
			{
				Azure azureAuthObject = AzureResourcesUtil.getAzureAuthenticationObject(props);

				if(azureAuthObject != null)
				{
					try {
						// Forces a call to Azure so that invalid credentials surface here
						azureAuthObject.getCurrentSubscription().toString();
					}

					catch (Exception e) {
						e.printStackTrace();
						String exp = e.toString();
						AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery failed for SUBSCRIPTIONID :: "+subscriptionID+"Exception :: "+e.getMessage());
						authenticated = "failed";
						// Exception text is matched in this order: NullPointerException,
						// unauthorized_client, Tenant, Invalid client secret. When none matches,
						// errorMsg is still "", so "error" is returned empty.
						if(exp.contains("NullPointerException"))
						{
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed",new String[]{subscriptionID});
						}
						else if(exp.contains("unauthorized_client"))
						{
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.clientID",new String[]{subscriptionID});
						}
						else if(exp.contains("Tenant"))
						{
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.tenantID",new String[]{subscriptionID});
						}
						else if(exp.contains("Invalid client secret"))
						{
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.Appkey",new String[]{subscriptionID});
						}
						authresult.setProperty("authentication", authenticated);
						authresult.setProperty("error", errorMsg);
						return authresult;
					}
					// This is the only place "passed" is set, so success requires both a non-null
					// Azure object and a working subscription call.
					authenticated = "passed";
					errorMsg = FormatUtil.getString("am.webclient.azure.discovery.passed");
					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
				else{
					// A null Azure object is reported with a message chosen by mode, org-account
					// or manual.
					if(isPowershellMode){
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");				
					}
					else{
						errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
					}

					authresult.setProperty("authentication", authenticated);
					authresult.setProperty("error", errorMsg);
					return authresult;
				}
			}
			else
			{
				if(isPowershellMode){
					errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");				
				}
				else{
					errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
				}

				authresult.setProperty("authentication", authenticated);
				authresult.setProperty("error", errorMsg);
				return authresult;
			}

		} catch (Exception e) {
			// Any other exception, from the script run, parsing or building the Azure object,
			// becomes the generic authfailed message naming the subscription.
			e.printStackTrace();
			AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery failed for SUBSCRIPTIONID :: "+subscriptionID+"Exception :: "+e.getMessage());
			authenticated = "failed";
			errorMsg =  FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed",new String[]{subscriptionID});
			authresult.setProperty("authentication", authenticated);
			authresult.setProperty("error", errorMsg);
			return authresult;
		}
	}

	/**
	 * Returns a text report. It holds child-resource sections between "<--childresource X
	 * starts-->" and "ends" markers, then counts, then script_availability (0 when the sections
	 * were processed, 1 on failure) and script_message. resourceid must parse as an integer or the
	 * call throws before any output.
	 */
	@Override
	public String callMain(Properties props) {

		StringBuilder output = new StringBuilder();


		String azureOrgUseremail = "";
		String azureOrgPassword = "";
		int resourceid = Integer.parseInt(props.getProperty("resourceid"));
		String subscriptionID = props.getProperty("SubscriptionID");
		AMLog.debug("AzureResourcesDataCollector :: Azure Resources Discovery started for RESOURCEID :: "+resourceid+" :: SUBSCRIPTIONID :: "+subscriptionID);
		// Fails at once only when all three keys are absent. If any one is present, it goes on to
		// build the Azure object, and empty strings are not treated as absent here.
		if(props.getProperty("TenantID") == null && props.getProperty("ClientID") == null && props.getProperty("AppKey") == null)
		{
			output.append("script_availability=1\n"); 
			output.append("script_message="+FormatUtil.getString("am.webclient.azure.discovery.dcfailed"));
		}
		else{
			
			Azure azure = null;
			azure = AzureResourcesUtil.getAzureAuthenticationObject(props);

			if(azure != null)
			{
				try
				{
					
					String subid = props.getProperty("SubscriptionID");
					String timeout = props.getProperty("Timeout");
					azureOrgUseremail = props.getProperty("AzureOrgUserName");
					azureOrgPassword = props.getProperty("AzureOrgPassword");
					// The same "true" goes into the allowEdit column of every VM, storage and SQL
					// row.
					String allowedit = "true";

					// AzureServices is matched by substring, and each of VirtualMachines,
					// StorageAccounts and SQLDatabases enables one section. If the property is
					// missing, contains throws inside this try and the result is
					// script_availability=1.
					if(props.getProperty("AzureServices").contains("VirtualMachines"))
					{
						try {

								PagedList<VirtualMachine> vmList = azure.virtualMachines().list();
								// An empty VM list writes no section and no counts, and the
								// stale-monitor cleanup runs only when at least one VM is listed.
								if(!vmList.isEmpty())
								{
									int vmsProvisioned = 0;
									int vmsRunning = 0;
									String vmusername = "";

									// Cleanup runs before rows are written, and it compares
									// monitors against this same vmList.
									checkAndRemoveDeletedAzureVMs(resourceid,vmList,azure);

									output.append("<--childresource AzureVirtualMachine starts-->\n");
									// The header names 12 columns separated by "|". Each data row
									// below must supply the same 12 values in this order,
									// separated by "\t|".
									output.append ("Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-EnableGuestOS|@Argument-UserName|@Argument-Password|@Argument-allowEdit|@Argument-IsDiagnosticsEnabled\n");


									for(VirtualMachine vm : vmList)
									{
										try {
	
											if(vm.osProfile() != null && vm.osProfile().adminUsername() != null)
											{
												vmusername = vm.osProfile().adminUsername();
											}
											else {
												vmusername = " - ";
											}
											
											// vmsProvisioned counts each VM whose powerState call
											// succeeds, whatever its state. vmsRunning adds only
											// starting or running states, ignoring case. For
											// example, one running, one starting and one
											// deallocated VM give 3 provisioned and 2 running.
											String vmStatus = vm.powerState().toString();
											vmsProvisioned ++;
	
											
											if(vmStatus.equalsIgnoreCase("Powerstate/starting") || vmStatus.equalsIgnoreCase("PowerState/running"))
												{
													vmsRunning++;
												}
											
												// The row holds, in order: the name three times
												// (resource, display, VMName), the subscription id
												// and the Azure id, the resource group and timeout,
												// then "False" for EnableGuestOS, the admin user, "
												// - " for Password, allowedit and "false" for
												// diagnostics.
												output.append(vm.name()).append("\t|").append(vm.name()).append("\t|").append(subid).append("\t|")
												.append(vm.name()).append("\t|").append(vm.id())
												.append("\t|").append(vm.resourceGroupName()).append("\t|").append(timeout).append("\t|").append("False")
												.append("\t|").append(vmusername).append("\t|").append(" - ").append("\t|").append(allowedit).append("\t|").append("false").append("\n");

										}catch (Exception e) {
											// A failure on one VM is logged and the loop moves on
											// to the next.
											e.printStackTrace();
											AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+" :: Virtual Machine :: "+vm.name()+" ::Exception Occurred :: "+e.getMessage());
										}
										
									}

									output.append("<--childresource AzureVirtualMachine ends-->\n");
									output.append("NumOfAzureVMsProvisioned="+vmsProvisioned+"\n");
									output.append("NumofAzureVMsRunning="+vmsRunning+"\n");
								
								}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
							AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+" Azure Storage Accounts Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());

							// A section-level failure adds an information-level error code and
							// message. script_availability is still written as 0 further down.
							output.append("custom_dc_error_code=information"+"\n");
							output.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.azure.discovery.vmdiscovery")+"\n");
						} 
					}
					
					if(props.getProperty("AzureServices").contains("StorageAccounts"))
					{
						try
						{
							
							PagedList<StorageAccount> storageList = azure.storageAccounts().list();
							if(!storageList.isEmpty())
							{
								int premiumstorage = 0;
								int standardstorage = 0;
								StringBuilder premiumStorageDetails = new StringBuilder();

									output.append("<--childresource AzureStorageAccount starts-->\n");
									output.append ("Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageAccKey|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n");

									for(StorageAccount sa: storageList)
									{
										try {
											// The SKU name decides the kind. Any name containing
											// "Premium" is counted and listed only in the separate
											// premium table, never as a child row.
											String accounttype = sa.sku().name().toString();
											if(accounttype.contains("Premium"))
											{
												premiumstorage++;
												premiumStorageDetails.append(sa.name()+"\t|"+sa.provisioningState().toString()+"\t|"+sa.resourceGroupName()+"\t|"+sa.regionName()+"\t|"+sa.accountStatuses().primary().toString()+"\n");

											}
											else
											{
												standardstorage++;
											
											
												// Standard_ZRS accounts are counted as standard but
												// get no child row. Every other standard account
												// gets a 9-column row holding the value of its first
												// key from getKeys.
												if(!("Standard_ZRS".equalsIgnoreCase(accounttype)))
												{

													output.append(sa.name()).append("\t|").append(sa.name()).append("\t|").append(subid).append("\t|")
													.append(sa.name()).append("\t|").append(sa.getKeys().get(0).value())
													.append("\t|").append(sa.id()).append("\t|").append(sa.resourceGroupName()).append("\t|").append(timeout).append("\t|").append(allowedit)
													.append("\n");
												}
											}
											
										} catch (Exception e) {
											e.printStackTrace();
											AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+"Exception while getting Storage Account Details : SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
										}
									}

									output.append("<--childresource AzureStorageAccount ends-->\n");
									output.append("NumofAzurePremiumStorageAccounts="+premiumstorage+"\n");
									output.append("NumofAzureStandardStorageAccounts="+standardstorage+"\n");
									
									// The premium table, with five tab-and-pipe columns, is
									// written only when at least one premium account was found.
									if(premiumstorage>0)
									{
										output.append("<--table AzurePremiumStorageAccounts starts-->\n");
										output.append("PremiumStorageName\t|ProvisioningState\t|ResourceGroup\t|Location\t|Status\n");

										output.append(premiumStorageDetails);
										output.append("<--table AzurePremiumStorageAccounts ends-->\n");
									}
								
							}					
						}
						catch (Exception e) 
						{
							e.printStackTrace();
							AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+" Azure Storage Accounts Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());

							output.append("custom_dc_error_code=information"+"\n");
							output.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.azure.discovery.storagediscovery")+"\n");
						} 
					}
					

					if(props.getProperty("AzureServices").contains("SQLDatabases"))
					{
						try {
								
								PagedList<SqlServer> serverList = azure.sqlServers().list();
							
								if(!serverList.isEmpty())
								{
									int sqlDBs = 0;

										output.append("<--childresource AzureSQLDatabase starts-->\n");
										output.append ("Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-DBDiagStorageAccount|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit\n");

										for(SqlServer sqlServ : serverList)
										{
											try {
		
												// Databases are listed per server, and any database
												// named "master" in any case is skipped and not
												// counted.
												List<SqlDatabase> sqlDatabaseList = sqlServ.databases().list();
		
												for (SqlDatabase sqlDB : sqlDatabaseList)
												{
	
													if(!(sqlDB.name().equalsIgnoreCase("master")))
												{
													sqlDBs++;
													
												
													// The row has 12 fields matching the header.
													// DBUserName, DBPassword and DBDiagStorageAccount
													// are written as "-", and DBServerID is the server's
													// id, not the database's.
													output.append(sqlDB.name())
													.append("\t|")
													.append(sqlDB.name())
													.append("\t|")
													.append(subid).append("\t|")
													.append(sqlDB.name()).append("\t|")
													.append("-").append("\t|")
													.append("-").append("\t|")
													.append(sqlDB.sqlServerName()).append("\t|")
													.append(sqlServ.id()).append("\t|")
													.append("-").append("\t|")
													.append(sqlDB.resourceGroupName()).append("\t|")
													.append(timeout).append("\t|")
													.append(allowedit).append("\n");
		
												}
											 }
											} catch (Exception e) {
												// A failure while listing or writing one server's
												// databases skips the rest of that server and
												// carries on with the next server.
												e.printStackTrace();
												AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+" Azure SQL Databases Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
											}
									
									}

									output.append("<--childresource AzureSQLDatabase ends-->\n");
									output.append("NumofAzureSQLDatabases="+sqlDBs+"\n");
								}
							}
						catch (Exception e) 
						{
							e.printStackTrace();
							AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+" Azure SQL Databases Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
							
							output.append("custom_dc_error_code=information"+"\n");
							output.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.azure.discovery.sqldbdiscovery")+"\n");
						}
					}
					
					
					// Written whenever the sections ran, even if some of them added
					// custom_dc_error entries.
					output.append("script_availability=0\n");
					output.append("script_message="+FormatUtil.getString("am.webclient.azure.discovery.dcsuccess"));
				}
				catch (Exception e) 
				{
					AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+" Azure Authentication Discovery Failed for SUBSCRIPTIONID :: "+subscriptionID+" :: Exception :: "+e.getMessage());
					// Reached by exceptions not caught inside a section, such as a missing
					// AzureServices property.
					output.append("script_availability=1\n"); 
					output.append("script_message="+FormatUtil.getString("am.webclient.azure.discovery.dcfailed"));
				}
			}
			else 
			{
				AMLog.debug("AzureResourcesDataCollector :: RESOURCEID :: "+resourceid+" Azure Authentication Object creation Failed for SUBSCRIPTIONID :: "+subscriptionID);
				output.append("script_availability=1\n");
				output.append("script_message="+FormatUtil.getString("am.webclient.azure.discovery.dcfailed"));
			}
		}
		AMLog.info("AzureResourcesDataCollector :: Azure Services Discovery Output for ResourceID :: "+resourceid+" :: SubscriptionID :: "+subscriptionID);
		return output.toString();
	}

	/**
	 * Removes the monitors of VMs that no longer exist in Azure
	 * @param azureResourceId
	 * @param vmList
	 * @param azureObj
	 */
	private void checkAndRemoveDeletedAzureVMs(int azureResourceId, PagedList<VirtualMachine> vmList,Azure azureObj) {
		// Deletes the monitors under one Azure parent whose VMs cannot be found by id. A VM counts
		// as gone only when it is absent from vmList and a direct lookup by id finds nothing.
		ResultSet rset = null;
		String argsTableName = null;
		List<String> listOfDeletedVMs = new ArrayList<>();
		try
		{
			argsTableName = NewMonitorUtil.getArgsTableName("AzureVirtualMachine");
			// The join keeps only AzureVirtualMachine monitors that are children of
			// azureResourceId, and reads their stored VMResourceID argument from the type's args
			// table.
			String instancesQuery = "SELECT AM_ManagedObject.RESOURCEID,"+DBQueryUtil.escapeDBColumn("VMResourceID")+" FROM "+argsTableName+" JOIN AM_PARENTCHILDMAPPER ON "+argsTableName+".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID JOIN AM_ManagedObject ON AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID="+azureResourceId+" and AM_ManagedObject.TYPE='AzureVirtualMachine'";

			rset = AMConnectionPool.executeQueryStmt(instancesQuery);
			while (rset.next())
			{
				boolean isVMAvailable = false;
				String monitorResourceID = rset.getString("RESOURCEID");
				String vmResourceID = rset.getString("VMResourceID");


				// Rows with a null or empty VMResourceID are never considered for deletion.
				if(vmResourceID != null && !"".equals(vmResourceID))
				{
					// The stored id is compared with each listed VM's id, ignoring case, so the
					// cost grows with the number of rows times the number of VMs.
					for(VirtualMachine vm : vmList)
					{
						String vmId = vm.id();
						if(vmResourceID.equalsIgnoreCase(vmId))
						{
							isVMAvailable = true;
							break;
						}
					}
					if(!isVMAvailable)
					{
						// isDeleted starts true, so if getById throws the monitor is still marked
						// for deletion. It is cleared only when getById returns a non-null VM.
						boolean isDeleted = true;
						try{
							VirtualMachine vmtest = azureObj.virtualMachines().getById(vmResourceID);
							isDeleted = vmtest==null;
						}catch (Exception e) {
							e.printStackTrace();
						}
						if(isDeleted)
						{
							listOfDeletedVMs.add(monitorResourceID);
						}
					}
				}
			}
			// All marked monitors are removed in one deleteMonitor call, and only when at least
			// one was found.
			if(listOfDeletedVMs !=null && !listOfDeletedVMs.isEmpty()){
				AMLog.debug("AzureResourcesDataCollector::["+azureResourceId+"]::checkAndRemoveDeletedAzureVMs() :: List of deleted VMs : "+listOfDeletedVMs);
				DataCollectionDBUtil.deleteMonitor(listOfDeletedVMs.toArray(new String[0]), new Properties(), "AzureVirtualMachine");
			}
		}catch(Exception e) {
			// Errors are only printed, so callMain goes on writing VM rows even if the cleanup
			// fails.
			e.printStackTrace();
		}finally{
			// Runs on every path, including when the query or the deletion throws.
			AMConnectionPool.closeStatement(rset);
		}

	}
}
