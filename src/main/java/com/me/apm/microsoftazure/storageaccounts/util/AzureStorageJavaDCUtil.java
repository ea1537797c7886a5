/*
 * Reads one row of Azure Storage Analytics metrics and flattens its properties into a Hashtable
 * keyed by storage type plus property name. getStorageAnalyticsTableClient opens either the hourly
 * metrics table for a service or the capacity table. The two getters then look up a row by the
 * caller's row key and a GMT partition key from AzureStorageCommonUtil. A missing row yields an
 * empty table rather than an error.
 */
package com.me.apm.microsoftazure.storageaccounts.util;

import com.me.apm.microsoftazure.storageaccounts.datacollection.AzureStorageCapacityMetricsEntity;
import com.me.apm.microsoftazure.storageaccounts.datacollection.AzureStorageMetricsEntity;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.analytics.StorageService;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.EntityProperty;
import com.microsoft.azure.storage.table.TableOperation;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.text.DateFormat;
import java.util.Hashtable;
import java.util.Map;

public class AzureStorageJavaDCUtil {


	/**
	 * Looks up the hourly row whose partition key is the GMT hour intervalInHours ago, e.g.
	 * interval 1 at 14:37 GMT gives a key ending T1300; retrieval failures propagate to the
	 * caller.
	 */
	public static Hashtable getAzureStoragePerformanceMetrics(int intervalInHours, String rowkey, String storageType, CloudTable cloudTableObject) throws Exception
	{
		Hashtable storageData = new Hashtable();
		String partitionKey = AzureStorageCommonUtil.getPartitionKeyGMT("yyyyMMdd'T'HH'00'", intervalInHours); 
	    TableOperation retrieveMetricsOperation = TableOperation.retrieve(partitionKey, rowkey, AzureStorageMetricsEntity.class); 
	    AzureStorageMetricsEntity specificEntity = cloudTableObject.execute(retrieveMetricsOperation).getResultAsType(); 
	    OperationContext opContext = new OperationContext();
	    if(specificEntity!=null){
		    Map<String, EntityProperty> entityprops = specificEntity.writeEntity(opContext); 

	    	// Each property is stored under storageType+name, e.g. storageType Blob and property X
	    	// give BlobX; a value that fails to convert, or converts to null (which Hashtable
	    	// rejects), is skipped without stopping the loop.
	    	for(String entitykey : entityprops.keySet()){
	    		try {
	    			storageData.put(storageType+entitykey, entityprops.get(entitykey).getValueAsString());
	    		}catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	    	
	    	try {
				// The row timestamp is formatted in the default locale with a medium date and
				// short time.
				storageData.put(storageType+"TimeStamp", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(specificEntity.getTimeStamp()));
			}catch(Exception e) {
				e.printStackTrace();
			}
	    }
	    return storageData;
	}



	public static Hashtable getAzureStorageCapacityMetrics(int intervalInHours, String rowkey, String storageType, CloudTable cloudTableObject) throws Exception
	{
		Hashtable storageCapacityData = new Hashtable();
		// Capacity rows are daily, so the key is the current GMT date followed by the literal
		// T0000, with no hour offset.
		String partitionKey = AzureStorageCommonUtil.getPartitionKeyGMT("yyyyMMdd'T0000'", 0); 
	    TableOperation retrieveMetricsOperation = TableOperation.retrieve(partitionKey, rowkey, AzureStorageCapacityMetricsEntity.class); 
	    AzureStorageCapacityMetricsEntity specificEntity = cloudTableObject.execute(retrieveMetricsOperation).getResultAsType(); 
	    OperationContext opContext = new OperationContext();
	    
	    if(specificEntity != null)
	    {
		    Map<String, EntityProperty> entityprops = specificEntity.writeEntity(opContext); 
		    for(String entitykey : entityprops.keySet()){
		    	try{
		    		storageCapacityData.put(storageType+entitykey, entityprops.get(entitykey).getValueAsString());
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    	}
		    }   
			    
		    try {
		  	    // Only when a BlobTimeStamp entry is present is it removed and replaced by
		  	    // storageType+CapacityTimeStamp; otherwise the result carries no timestamp key.
		  	    if(storageCapacityData != null && storageCapacityData.get("BlobTimeStamp") != null) {
		  	      storageCapacityData.remove("BlobTimeStamp");
		  	      storageCapacityData.put(storageType+"CapacityTimeStamp", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(specificEntity.getTimeStamp()));
		  	    }
		    }catch(Exception e) {
		    	e.printStackTrace();
		    }
	    }
	    
	    return storageCapacityData;
	    
	}
  
   
 public static CloudTable getStorageAnalyticsTableClient(String storageAccName, String storageAccKey, StorageService service, String metricType) 
		 																										throws InvalidKeyException, URISyntaxException, StorageException {
	 
    // Builds an HTTPS connection string from the account name and key; parse failures, such as a
    // malformed key, throw to the caller.
    String storageConnectionString = "DefaultEndpointsProtocol=https;AccountName="+storageAccName+";AccountKey="+ storageAccKey;
    CloudTable tableClient = null;
    CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
    // Exactly Performance selects the hourly metrics table for the given service; any other value,
    // including null, selects the capacity table and ignores service.
    if("Performance".equals(metricType)) {    	
    	tableClient = storageAccount.createCloudAnalyticsClient().getHourMetricsTable(service);    	
    }else {
    	tableClient = storageAccount.createCloudAnalyticsClient().getCapacityTable();
    }
	return tableClient;
} 
 
}
