/*
 * Collects Azure storage-account metrics and account properties into one key=value text block.
 * getData authenticates through AzureResourcesUtil with the properties passed to the constructor
 * and looks up the account by its resource ID. It then reads the blob, table, queue and file
 * analytics tables through AzureStorageJavaDCUtil and appends each result as formatted by
 * AzureResourcesUtil. Account status, location, provisioning state and replication type follow,
 * closed by availability and status keys. checkCredentials makes no remote call.
 */
package com.me.apm.microsoftazure.storageaccounts.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.storageaccounts.util.AzureStorageJavaDCUtil;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.storage.StorageAccount;
import com.microsoft.azure.storage.analytics.StorageService;
import com.microsoft.azure.storage.table.CloudTable;

import java.util.Hashtable;
import java.util.Properties;

public class AzureStorageJavaHandler implements AzureStorageDCHandlerInf{
    /**
     * Settings read by getData: resourceid, SubscriptionID, StorageAccName, StorageAccKey and
     * StorageResourceID, plus whatever AzureResourcesUtil reads to authenticate; held as the
     * constructor received them.
     */
    Properties storageProps = null;
    public AzureStorageJavaHandler(Properties props) {
        storageProps = props;
    }

    /**
     * @see com.me.apm.microsoftazure.storageaccounts.datacollection.AzureStorageDCHandlerInf#checkCredentials()
     */
    @Override
    public Properties checkCredentials() {
        // Reports passed unconditionally, with the localized success message stored under error;
        // the credentials are first used when getData authenticates.
        Properties  authresult = new Properties();
        authresult.setProperty("authentication","passed");
        authresult.setProperty("error",FormatUtil.getString("am.webclient.azure.storage.authpassed"));
        return authresult;
    }

    /**
     * @see com.me.apm.microsoftazure.storageaccounts.datacollection.AzureStorageDCHandlerInf#getData()
     */
    @Override
    public String getData() {
        // Output accumulates here across every branch, and nothing appended before a failure is
        // removed, so a late exception can leave metric lines ahead of the failure keys.
        StringBuilder storageData = new StringBuilder();
        String resourceid =storageProps.getProperty("resourceid");
        String subid = storageProps.getProperty("SubscriptionID");
        String storageAccName = storageProps.getProperty("StorageAccName");
        String storageAccKey = storageProps.getProperty("StorageAccKey");
        String storageResID=storageProps.getProperty("StorageResourceID");
        try {
            // A null result means authentication failed and selects the else branch, which reports
            // availability 1 and the authentication-failed message with the account name filled
            // in.
            Azure azureobj = AzureResourcesUtil.getAzureAuthenticationObject(storageProps);  
            if(azureobj != null){
                // Fetched before the metric sections but read only after them, so a failing
                // section does not stop the account properties from being written; an exception
                // here skips all metrics and goes to the outer catch.
                StorageAccount sa=azureobj.storageAccounts().getById(storageResID);
                //BLOB PERFORMANCE
                try{
                    // Each service section sits in its own try, so an exception in one is logged
                    // with the resource, subscription and account and the next section still runs;
                    // the client is built from the account name and key, and a null client or an
                    // empty result adds nothing.
                    CloudTable blobMetricsClient = AzureStorageJavaDCUtil.getStorageAnalyticsTableClient(storageAccName, storageAccKey, StorageService.BLOB, "Performance");
                    if(blobMetricsClient!=null){
                        // The blob, table, queue and file performance sections all pass 1 and
                        // user;All, differing only in the service name and the client.
                        Hashtable blobmetrics = AzureStorageJavaDCUtil.getAzureStoragePerformanceMetrics(1, "user;All", "Blob",blobMetricsClient);
                        if (blobmetrics != null && blobmetrics.size() > 0) {
                            storageData.append(AzureResourcesUtil.getConfFormattedOutput(blobmetrics));               
                        }
                    }
                }catch(Exception e){
                  e.printStackTrace();
                  AMLog.debug("AzureStorage :: getData : BLOB : Exception Occurred for RESOURCEID : "+ resourceid + " : SUBSCRIPTIONID : " + subid + " : Storage Account : " + storageAccName +" : Exception :"+e.getMessage());
                }
                //BLOB CAPACITY
                try{
                    CloudTable blobCapacityMetricsClient = AzureStorageJavaDCUtil.getStorageAnalyticsTableClient(storageAccName, storageAccKey, StorageService.BLOB, "Capacity");
                    if(blobCapacityMetricsClient!=null){
                        // Capacity uses getAzureStorageCapacityMetrics with 24 and data instead of
                        // the performance call, and only the blob service is queried for capacity.
                        Hashtable blobcapacitymetrics = AzureStorageJavaDCUtil.getAzureStorageCapacityMetrics(24, "data", "Blob",blobCapacityMetricsClient);
                        if (blobcapacitymetrics != null && blobcapacitymetrics.size() > 0) {
                              storageData.append(AzureResourcesUtil.getConfFormattedOutput(blobcapacitymetrics));                          
                        }
                    }
                }catch(Exception e){
                  e.printStackTrace();
                  AMLog.debug("AzureStorage :: getData : BLOB CAPACITY : Exception Occurred for RESOURCEID : "+ resourceid + " : SUBSCRIPTIONID : " + subid + " : Storage Account : " + storageAccName +" : Exception :"+e.getMessage());
                }
                //TABLE PERFORMANCE
                try{
                    CloudTable tableMetricsClient = AzureStorageJavaDCUtil.getStorageAnalyticsTableClient(storageAccName, storageAccKey, StorageService.TABLE, "Performance");
                    if(tableMetricsClient!=null){
                        Hashtable tablemetrics = AzureStorageJavaDCUtil.getAzureStoragePerformanceMetrics(1, "user;All", "Table",tableMetricsClient);
                        if (tablemetrics != null && tablemetrics.size() > 0) {
                            storageData.append(AzureResourcesUtil.getConfFormattedOutput(tablemetrics));              
                        }
                    }
                }catch(Exception e){
                  e.printStackTrace();
                  AMLog.debug("AzureStorage :: getData : TABLE : Exception Occurred for RESOURCEID : "+ resourceid + " : SUBSCRIPTIONID : " + subid + " : Storage Account : " + storageAccName +" : Exception :"+e.getMessage());
                }
                //QUEUE PERFORMANCE
                try{
                    CloudTable queueMetricsClient = AzureStorageJavaDCUtil.getStorageAnalyticsTableClient(storageAccName, storageAccKey, StorageService.QUEUE, "Performance");
                    if(queueMetricsClient!=null){
                        
                       Hashtable queuemetrics = AzureStorageJavaDCUtil.getAzureStoragePerformanceMetrics(1, "user;All", "Queue",queueMetricsClient);
                       if (queuemetrics != null && queuemetrics.size() > 0) {
                             storageData.append(AzureResourcesUtil.getConfFormattedOutput(queuemetrics));              
                       }
                    }    
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("AzureStorage :: getData : QUEUE : Exception Occurred for RESOURCEID : "+ resourceid + " : SUBSCRIPTIONID : " + subid + " : Storage Account : " + storageAccName +" : Exception :"+e.getMessage());
                }
                //FILE PERFORMANCE
                try{
                    CloudTable fileMetricsClient = AzureStorageJavaDCUtil.getStorageAnalyticsTableClient(storageAccName, storageAccKey, StorageService.FILE, "Performance");
                    if(fileMetricsClient!=null){
                       Hashtable filemetrics = AzureStorageJavaDCUtil.getAzureStoragePerformanceMetrics(1, "user;All", "File",fileMetricsClient);
                       if (filemetrics != null && filemetrics.size() > 0) {
                            storageData.append(AzureResourcesUtil.getConfFormattedOutput(filemetrics));                  
                       }
                    }
                   
                }catch(Exception e){
                   e.printStackTrace();
                   AMLog.debug("AzureStorage :: getData : FILE : Exception Occurred for RESOURCEID : "+ resourceid + " : SUBSCRIPTIONID : " + subid + " : Storage Account : " + storageAccName +" : Exception :"+e.getMessage());
                }  
                
                // The leading newline separates this key from whatever the formatted metric text
                // ended with; an exception from here through the replication lines reaches the
                // outer catch after the metric text is already appended.
                storageData.append("\nStorageAccStatus="+sa.accountStatuses().primary().toString()+"\n");
                storageData.append("AzureStorageAccName="+ storageAccName+"\n");
                storageData.append("StorageAccResourceGroupName="+ sa.resourceGroupName()+"\n");
                storageData.append("StorageAccLocation="+ sa.regionName()+"\n");
                storageData.append("StorageProvisioningState="+ sa.provisioningState()+"\n");
                // The SKU name decides whether a secondary status is written: for example
                // standard_grs matches Standard_GRS case-insensitively and adds
                // StorageAccStatusSecondary before StorageReplicationType, while any other SKU,
                // such as Standard_LRS, writes only the primary status.
                String replType = sa.sku().name().toString();
                if(replType.equalsIgnoreCase("Standard_RAGRS") || replType.equalsIgnoreCase("Standard_GRS"))
                    {
                storageData.append("StorageAccStatusSecondary="+sa.accountStatuses().secondary().toString()+"\n");
                    }
                storageData.append("StorageReplicationType="+ replType +"\n");
                                         
                // Availability 0 with information codes marks success; both failure paths below
                // write availability 1 with error codes, using the same five keys.
                storageData.append("script_availability=0\n");
                storageData.append("script_message="+FormatUtil.getString("am.webclient.azure.storage.dc.success")+"\n");
                storageData.append("script_code=information\n");
                storageData.append("custom_dc_error_code=information\n");
                storageData.append("custom_dc_error_message=am.datacollection.success\n");
            }else{
                storageData.append("script_availability=1\n");
                storageData.append("script_message="+FormatUtil.getString("am.webclient.azure.storage.dc.failed")+"\n");
                storageData.append("script_code=error\n");
                storageData.append("custom_dc_error_code=error\n");
                storageData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.azure.storage.authfailed", new String[]{storageAccName, "Unable to authenticate to Azure Storage Account."})+"\n");
            }
        } catch (Exception e) {
            // Catches failures outside the per-service sections: authentication, account lookup or
            // the property lines. Unlike the else branch, it puts the generic failed message in
            // custom_dc_error_message instead of the authentication message.
            e.printStackTrace();
            storageData.append("script_availability=1\n");
            storageData.append("script_message="+FormatUtil.getString("am.webclient.azure.storage.dc.failed")+"\n");
            storageData.append("script_code=error\n");
            storageData.append("custom_dc_error_code=error\n");
            storageData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.azure.storage.dc.failed")+"\n");
        }


    return storageData.toString();
    }
    
   

}
