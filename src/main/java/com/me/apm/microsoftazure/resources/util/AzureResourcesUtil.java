package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.microsoft.azure.AzureEnvironment;
import com.microsoft.azure.credentials.ApplicationTokenCredentials;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.CloudTableClient;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class AzureResourcesUtil {
	/**
	* Retrieves Tenant ID, Subscription ID and Application ID from Azure CLI output
	* @param output - Azure CLI output
	* @param subscriptionID - Subscription ID used when the output is in the newer format
	* @param azureOrgUseremail - e-mail used to find the matching line in the newer format
	* @return HashMap<String, String>
	*		HashMap with azure details like Tenant ID, Client ID (or Application ID) and Subscription ID
	*/
	public static HashMap<String,String> getAzureSubscriptionDetails(String output, String subscriptionID, String azureOrgUseremail) {
		HashMap<String,String> azureDetails = new HashMap();
		try {
			// Any exception, including a null output, ends parsing and returns whatever keys were
			// found so far. Missing values are simply absent from the map.
			String[] outputArray = output.split("\\r?\\n");
			Boolean clientIDFound = false, tenantIDFound = false, subIDfound = false;
			boolean newVersionFormat = false;
			for (String line : outputArray) {
				// The check runs at the start of each line, so the return happens on the line
				// after the last value is found, or the loop just ends.
				if (tenantIDFound && clientIDFound && subIDfound) {
					return azureDetails; //return if all details retrieved
				}
				if(!newVersionFormat	&&	(!subIDfound) ){//older output format only
					if(line.toLowerCase().indexOf("subscriptionid") != -1) {
						// The value is the trimmed text after the first colon. For "SubscriptionId
						// : abc" this gives "abc".
						String subID = line.substring(line.indexOf(":") + 1,line.length()).trim();
						azureDetails.put("SubscriptionID",subID);
						subIDfound = true;
					}
				}
				if (!newVersionFormat	&&	(!tenantIDFound)) {//older output format only
					if (line.toLowerCase().indexOf("tenantid") != -1) {
						// A line holding tenantid, subscriptionname and environment together is
						// the table header. From then on the colon-based tenant and subscription
						// parsing is skipped.
						if(line.toLowerCase().indexOf("subscriptionname") != -1 && line.toLowerCase().indexOf("environment") != -1) {
							//table header of the newer output format
							newVersionFormat = true;
						} else {
							String tenantID = line.substring(line.indexOf(":") + 1,line.length()).trim();
							azureDetails.put("TenantID",tenantID);
							tenantIDFound = true;
						}
					}
				}
				if(!clientIDFound) {
					// Application ID is read the same colon-based way in both formats.
					if (line.toLowerCase().indexOf("applicationid") != -1) {//older & newer format
						String clientID = line.substring(line.indexOf(":") + 1,line.length()).trim();
						azureDetails.put("ClientID",clientID);
						clientIDFound = true;
					}
				}

				/*
				*  Newer output format is a table; the tenant ID is the first UUID
				*  on the line that contains the user e-mail
				*/
				if (newVersionFormat && (line.toLowerCase().indexOf(azureOrgUseremail.toLowerCase() ) != -1)) {
					// Columns are whitespace separated. The first token that parses as a UUID
					// becomes the tenant ID, and the subscription ID comes from the argument, not
					// the output.
					String [] inLinevalues = line.split("\\s+");
					for(String inLine: inLinevalues) {

						//Check whether the string is UUID
						String tenantID="";
						try {
							UUID uuid = UUID.fromString(inLine);
							tenantID = uuid.toString();
						} catch (IllegalArgumentException ie) {
							ie.printStackTrace();
							continue;
						} catch (Exception e) {
							e.printStackTrace();
						}
						azureDetails.put("TenantID",tenantID);
						azureDetails.put("SubscriptionID",subscriptionID);
						tenantIDFound = true;
						subIDfound = true;
						break;
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		return azureDetails;
	}

	/**
	 * Authenticates and creates an Azure object with given properties
	 *
	 * @param props - Properties with fields TenantID, SubscriptionID, ClientID and
	 *             AppKey
	 * @return Azure - Authenticated azure object can be null if not authenticated
	 */
	public static Azure getAzureAuthenticationObject(Properties props) {

		// SubscriptionID is not checked here. Null is returned when any of the three required
		// properties is absent or authentication throws.
		if(props.getProperty("TenantID")	!=	null	&&	props.getProperty("ClientID")	!=	null	&&	props.getProperty("AppKey")	!=	null)
		{
			Azure azureObj = null;
			try {
				ApplicationTokenCredentials credentials = new ApplicationTokenCredentials(props.getProperty("ClientID"),
						props.getProperty("TenantID"), props.getProperty("AppKey"), AzureEnvironment.AZURE);

				azureObj = Azure.authenticate(credentials).withSubscription(props.getProperty("SubscriptionID"));

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AzureAuthentication :: getAzureAuthenticationObject :: Exception Occurred for RESOURCEID :: "
						+ props.getProperty("resourceid") + " :: SUBSCRIPTIONID :: "
						+ props.getProperty("SubscriptionID") + " :: " + e.getMessage());
			}

			return azureObj;
		}

		return null;
	}
	
	/**
	 * Returns null when the connection string cannot be parsed or the table reference cannot be
	 * built.
	 */
	public static CloudTable createTableAuthObject(String accName,String accKey,String tableName) {
	       // Parse the connection string and create a table client to interact with Table storage
	       final String storageConnectionString =
	           "DefaultEndpointsProtocol=https;" +
	           "AccountName="+accName+";" +
	           "AccountKey="+accKey;
	       
	       CloudStorageAccount storageAccount = null;
	       CloudTable cloudTable = null;
	       try {
	           storageAccount = CloudStorageAccount.parse(storageConnectionString);
	       } catch (InvalidKeyException e) {
	           e.printStackTrace();
	       } catch (URISyntaxException e) {
	           e.printStackTrace();
	       }
	       // A parse failure leaves storageAccount null, so no client is created.
	       if (storageAccount == null) {
	           return null;
	       }
	       
	       CloudTableClient tableClient = storageAccount.createCloudTableClient();
	       
	       try {
	    	   cloudTable = tableClient.getTableReference(tableName);
	       } catch (URISyntaxException e) {
	           e.printStackTrace();
	       } catch (StorageException e) {
	           e.printStackTrace();
	       }
	       return cloudTable;
	}
	
	/**
	* Formats Hashtable attrs and values to acceptable format (attr=value)
	* @param data - Hashtable input
	* @return StringBuilder
	*		Formatted string
	*/
	public static StringBuilder getConfFormattedOutput(Hashtable data){
	   		// Key order follows Hashtable iteration, which is unspecified. A null table throws
	   		// here, unlike hashToString.
	   		StringBuilder toreturn = new StringBuilder();
	   		Set<String> keys = data.keySet();
	   		for(String key : keys) {
	   			// Each entry becomes one line, for example key "a" with value 1 gives "a=1\n".
	   			toreturn.append(key+"="+data.get(key)+"\n");
	   		}
	   		return toreturn;
	}

    /**
    * Formats Hashtable attrs and values to acceptable string format (attr=value)
    * @param metrics - Hashtable input
    * @return StringBuffer
    *        Formatted string
    */
    public static StringBuffer hashToString(Hashtable metrics) {
	   		StringBuffer output = new StringBuffer();
		   	try {
	   			// A null table yields an empty buffer instead of an exception.
	   			if (metrics != null) {
					Set<String> confKeys = metrics.keySet();    // Hashtable keys
					for (String key : confKeys) {
						output.append(key);
						output.append("=");
						output.append(metrics.get(key));
						output.append("\n");
					}
	   			}
		   	} catch(Exception e) {
	   			e.printStackTrace();
		   	}
		   	return output;
	}
}
