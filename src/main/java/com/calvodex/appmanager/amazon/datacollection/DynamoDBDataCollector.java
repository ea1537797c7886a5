/*
 * Gathers configuration and CloudWatch figures for one DynamoDB table and renders them as
 * newline-separated key=value text, with pipe-separated rows for the global secondary index
 * tables. Both discover and callMain first run the AWSUtil authentication check. On success,
 * callMain builds credentials, fetches the table description, checks that the table still exists,
 * and then appends four sections: configuration, table metrics, index tables and stream metrics.
 * Failures become custom_dc_error and script_health lines, followed by script_availability and
 * script_responsetime. Most helpers fill their own StringBuilder and catch their own exceptions,
 * so one failing section does not drop output already built by the others.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.model.GlobalSecondaryIndexDescription;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.Projection;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughputDescription;
import com.amazonaws.services.dynamodbv2.model.StreamSpecification;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.calvodex.appmanager.amazon.comm.DynamoDBRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DynamoDBDataCollector implements CustomDCInf, DiscoveryInterface {

/**
 * Names of the table-level metrics; their order sets the order of the key=value lines in
 * getCONFFormatedTableMetrics, and only these names are read from the CloudWatch result map.
 */
private static List<String> listOfDynamoDBTableAttributes= Arrays.asList(AmazonResourcesConstants.listOfDynamoDBCONFMatrics);
	
	/**
	 * Discovery does no probing of its own: it returns exactly the properties produced by the
	 * authentication check.
	 */
	@Override
	public Properties discover(Properties config) {
		Properties toreturn = CheckAuthentication(config);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		return AWSUtil.getInstance().CheckAuthentication(props);
	}

	/**
	 * Builds the whole data-collection reply for one poll; the returned string is the
	 * concatenation of every section appended below, in call order.
	 */
	@Override
	public String callMain(Properties props) {
		// Stays 0 on the success path and on the three exception branches; only a failed
		// authentication or an unavailable table sets it to 1.
		int availability=0;
		int resourceID=0;
		StringBuilder toReturn = new StringBuilder();
		Properties checkAuth = CheckAuthentication(props);
		if (checkAuth.getProperty("authentication").toString().equalsIgnoreCase("passed")) {
			String tableName = null;
			String region=null;
			TableDescription tableDescription =null;
			try {
				// A missing or non-numeric resourceid or pollintervalinmin throws
				// NumberFormatException here, which lands in the generic Exception branch and
				// reports script_health=1.
				resourceID = Integer.valueOf(props.getProperty("resourceid"));
				tableName = props.getProperty(AmazonResourcesConstants.ddbTableNameProp);
				region = props.getProperty("REGION");
				String accessKey = props.getProperty("accessKey");
				String secretAccessKey = props.getProperty("Password");
				int pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
				AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::AuthenticationPassed::callMain()::TableName="+tableName+";Region="+region+"Interval="+pollInterval);
				
				// The name, region and region-name lines are written before any AWS call, so they
				// appear even when the table turns out to be unavailable or the request throws.
				toReturn.append(AmazonResourcesConstants.ddbTableName).append("=").append(tableName).append("\n");
				toReturn.append(AmazonResourcesConstants.ddbTableRegion).append("=").append(region).append("\n");

				toReturn.append(AmazonResourcesConstants.ddbTableRegionName).append("=").append(AmazonResourcesConstants.regionWiseCodeAndNames.get(region)).append("\n");
				AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
				AmazonDynamoDBClientBuilder ddbClientBuilder = ServicesRequests.getDDBClientBuilder(credentials);
				// Everything after this point depends on the description; a null result fails
				// checkAvailability and takes the error branch instead of the collection steps.
				tableDescription = DynamoDBRequests.getTableDescription(ddbClientBuilder, region, tableName, resourceID);
				if(checkAvailability(tableDescription, resourceID)) {
					AmazonCloudWatchClientBuilder cwClientBuilder=ServicesRequests.getCloudWatchBuilder(credentials);
					// The DCComponents entry is cast straight to Properties and passed on so the
					// table-metrics and stream steps can check which optional components are
					// enabled.
					Properties dcComponents = (Properties)props.get("DCComponents");
			    // Section order here is the order of the reply: configuration, table metrics,
			    // index tables, then stream metrics.
			    toReturn.append(getCONFFormatedTableConfigurations(resourceID, tableDescription));
			    toReturn.append(getCONFFormatedTableMetrics(resourceID, cwClientBuilder, tableName, region, pollInterval, dcComponents));
			    toReturn.append(getCONFFormatedIndexMetrics(resourceID, cwClientBuilder, tableName, region, pollInterval,tableDescription));
			    toReturn.append(getCONFFormatedStreamMetrics(resourceID, cwClientBuilder, region, tableName, pollInterval, tableDescription,dcComponents));
			    AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::callMain()::Data collection is completed");
				}else {
					// A deleted or missing table is reported as unavailable (1) with a localized
					// message that names the table, rather than as a script health failure.
					availability =1;
					// table is deleted or not found: report as error
					toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
					toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.ddb.customdc.deletedtable", new String[]{tableName})).append("\n");
				}
			} catch(AmazonServiceException se) {
				// AmazonServiceException extends AmazonClientException, so this catch has to stay
				// ahead of the next one or service-side errors would get the client-error
				// messages.
				toReturn.append("script_health").append("=").append("1").append("\n");
				toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.ddb.service.exp.rca.msg")).append("\n");
				toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
				toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.ddb.serexp.customdc.exp")).append("\n");
				se.printStackTrace();
			} catch(AmazonClientException ce) {
				toReturn.append("script_health").append("=").append("1").append("\n");
				toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.ddb.client.exp.rca.msg")).append("\n");
				toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
				toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.ddb.cliexp.customdc.exp")).append("\n");
				ce.printStackTrace();
			} catch(Exception e) {
				toReturn.append("script_health").append("=").append("1").append("\n");
				// Only this generic branch puts the exception's own message into the health text;
				// the two AWS branches use fixed localized strings.
				toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.ddb.exp.rca.msg", new String[]{e.getMessage()})).append("\n");
				toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
				toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.ddb.exp.customdc.exp")).append("\n");
				e.printStackTrace();
			}
		} else {
			// Authentication failure skips all AWS calls, and the error text is copied from the
			// "error" property returned by the check.
			availability =1;
			toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
			toReturn.append("custom_dc_error_message").append("=").append(checkAuth.getProperty("error")).append("\n");
		}
		// These two trailing lines are appended after every path through the if/else and the
		// catches; response time is always reported as -1.
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		toReturn.append("script_responsetime").append("=").append("-1").append("\n");
		// The full reply and the input properties are dumped only when the log level equals 4,
		// which keeps large payloads out of normal logs.
		if (AMLog.getLogLevel() == 4) {
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::callMain()::toReturn="+toReturn.toString());
			ConfMonitorUtil.printConfprops(props);
		}
		return toReturn.toString();
	}

	/**
	 * Method to check whether table is deleted or not
	 * @param tableDescription
	 * @return
	 */
	public static boolean checkAvailability(TableDescription tableDescription, int resourceID) {
		boolean isAvailable=false;
		try {
			// True only for a non-null description whose status is non-null and is neither
			// DELETING nor ResourceNotFoundException, compared ignoring case; for example ACTIVE
			// or UPDATING pass, and a null status fails.
			if(tableDescription!=null && tableDescription.getTableStatus()!=null 
					&& !"DELETING".equalsIgnoreCase(tableDescription.getTableStatus()) 
					&& !"ResourceNotFoundException".equalsIgnoreCase(tableDescription.getTableStatus())) {
				isAvailable=true;
			}
		}catch(Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::checkAvailability()::Error="+e.getMessage());
			e.printStackTrace();
		}
		return isAvailable;
	}
	
	/**
	 * This method used to get formatted String of table configuration information
	 * @param tableDescription : holds table details
	 * return String which holds formatted lines
	 */
	private StringBuilder getCONFFormatedTableConfigurations(int resourceID, TableDescription tableDescription) {
		// Read and write totals start at 0 and accumulate the table's own provisioned units plus
		// each global secondary index's units.
		StringBuilder toReturn = new StringBuilder();
		int totalProvisionedReadCu=0;
		int totalProvisionedWriteCu=0;
		try {
        		if(tableDescription!=null) {
			// Absent or empty status and ARN become "-" through validateValue.
			toReturn.append(AmazonResourcesConstants.ddbTableStatus).append("=").append(validateValue(tableDescription.getTableStatus()!=null?tableDescription.getTableStatus():null)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbTableARN).append("=").append(validateValue(tableDescription.getTableArn()!=null?tableDescription.getTableArn():null)).append("\n");
			// The table's item count is written under the ddbTableIndexCount key; a missing count
			// becomes -1.
			toReturn.append(AmazonResourcesConstants.ddbTableIndexCount).append("=").append(validateLongValue(tableDescription.getItemCount()!=null?tableDescription.getItemCount():-1)).append("\n");
			// Integer division: 2,500,000,000 bytes gives 2 and 999,999,999 gives 0; a missing
			// size gives -1.
			toReturn.append(AmazonResourcesConstants.ddbStorageSize).append("=").append(validateLongValue(tableDescription.getTableSizeBytes()!=null?tableDescription.getTableSizeBytes()/1000000000:-1)).append("\n");
			// Appending the Date object directly writes its toString form, or the text "null" when
			// the creation time is absent.
			toReturn.append(AmazonResourcesConstants.ddbCreationDate).append("=").append(tableDescription.getCreationDateTime()).append("\n");
			// The key-schema loop has its own try, so a failure here does not skip the throughput
			// lines or the capacity totals below.
			try {
		    List<KeySchemaElement> keySchema = tableDescription.getKeySchema();
		    for(KeySchemaElement key : AWSUtil.nullSafe(keySchema)) {
		    	// Each key element of type HASH adds the partition-key line and each RANGE element
		    	// adds the sort-key line; a table with only a partition key gets no sort-key line
		    	// at all.
		    	if(AmazonResourcesConstants.ddbHashKey.equalsIgnoreCase(key.getKeyType())){
					 toReturn.append(AmazonResourcesConstants.ddbPartitionkey).append("=").append(validateValue(validateValue(key.withKeyType(AmazonResourcesConstants.ddbHashKey).getAttributeName()))).append("\n");
					 }else if(AmazonResourcesConstants.ddbRangeKey.equalsIgnoreCase(key.getKeyType())){
						 toReturn.append(AmazonResourcesConstants.ddbSortkey).append("=").append(validateValue(validateValue(key.withKeyType(AmazonResourcesConstants.ddbRangeKey).getAttributeName()))).append("\n");
		    	}
                   }
			}catch(Exception e) {
				e.printStackTrace();
			}
			ProvisionedThroughputDescription provisionedThroughput = tableDescription.getProvisionedThroughput() !=null ?tableDescription.getProvisionedThroughput():null;
				if (provisionedThroughput != null) {
                            // If any getter here throws, the lines not yet written are skipped but
                            // the totals already added are kept and still printed below.
                            try {
				totalProvisionedReadCu += validateCapacityUnitValue(provisionedThroughput.getReadCapacityUnits());
				totalProvisionedWriteCu+=validateCapacityUnitValue(provisionedThroughput.getWriteCapacityUnits());
				// A missing decrease count becomes -1, while missing increase or decrease times
				// print as "null".
				toReturn.append(AmazonResourcesConstants.ddbNumberOfDecreasesToday).append("=").append(validateLongValue(provisionedThroughput.getNumberOfDecreasesToday())).append("\n");
								
				toReturn.append(AmazonResourcesConstants.ddbLastincreasetime).append("=").append(provisionedThroughput.getLastIncreaseDateTime()).append("\n");
				toReturn.append(AmazonResourcesConstants.ddbLastdecreasetime).append("=").append(provisionedThroughput.getLastDecreaseDateTime()).append("\n");		
	    		}catch(Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getTableConfigurations()::Exception Occurred::tableDescription="+tableDescription.toString()+";Exception="+e.getMessage());
			e.printStackTrace();
		    }
                        }
			List<GlobalSecondaryIndexDescription> globalGSIList = tableDescription.getGlobalSecondaryIndexes() != null ? tableDescription.getGlobalSecondaryIndexes() : null;
			// Each index has its own try, so a bad index only loses its own units. Example: a
			// table with 5 read units and two indexes with 3 and 2 gives a read total of 10.
			for(GlobalSecondaryIndexDescription globalGSI : AWSUtil.nullSafe(globalGSIList)) {
				try {
					ProvisionedThroughputDescription globalGSIThroughput = globalGSI.getProvisionedThroughput() != null ? globalGSI.getProvisionedThroughput() : null;
					if(globalGSIThroughput!=null) {
						totalProvisionedReadCu+=validateCapacityUnitValue(globalGSIThroughput.getReadCapacityUnits());
						totalProvisionedWriteCu+=validateCapacityUnitValue(globalGSIThroughput.getWriteCapacityUnits());
					}
				}catch(Exception e) {
					AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getTableConfigurations()::Exception Occurred::globalGSI="+globalGSI.toString()+";Exception="+e.getMessage());
					e.printStackTrace();
				}
			}
			// The totals are written even when no throughput data exists, and then both read 0.
			toReturn.append(AmazonResourcesConstants.ddbTotalProvisionedRead).append("=").append(totalProvisionedReadCu).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbTotalProvisionedWrite).append("=").append(totalProvisionedWriteCu).append("\n");
		}
		}catch(Exception e) { 
			e.printStackTrace(); 
			// Any failure outside the inner catches ends the section early; lines already appended
			// are still returned.
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getTableConfigurations()::tableDescription="+tableDescription.toString()+";Exception="+e.getMessage());
		}
			return toReturn;
		}
	
	/**
	 * This method harvests metrics data for DynamoDB table
	 * @param cwClientBuilder : CloudWatch client builder
	 * @param tableName
	 * @param region
	 * @return : holds table metrics details
	 */
	private StringBuilder getCONFFormatedTableMetrics(int resourceID, AmazonCloudWatchClientBuilder cwClientBuilder,String tableName, String region, int pollInterval, Properties dcComponents) {
		// If getTableMetrics returns null, this section is empty and no metric lines appear at
		// all.
		StringBuilder toReturn = new StringBuilder();
		// The min/max-statistics component flag is looked up per resource and passed to the
		// CloudWatch request, which decides what it queries.
		boolean isMinMaxStatsEnabled=AWSUtil.isDcComponentEnabled(dcComponents, AmazonResourcesConstants.ddbMinMaxStatsDcc, resourceID);
		Map<String, Double> tableMetrics = DynamoDBRequests.getTableMetrics(cwClientBuilder, tableName, region, pollInterval, isMinMaxStatsEnabled);
		if(tableMetrics != null) {
		if (AMLog.getLogLevel() == 4) {
		AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getCONFFormatedTableMetrics()::tableMetrics="+tableMetrics.toString());
		}
		for (String metric : listOfDynamoDBTableAttributes) {
			try {
				// A metric name missing from the result map appends the text "null" as its value,
				// since the map lookup yields a null Double.
				toReturn.append(metric).append("=").append(tableMetrics.get(metric)).append("\n");
	    		}catch(Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getCONFFormatedTableMetrics::Exception occurred::tableMetrics="+tableMetrics.toString());
			e.printStackTrace();
		}
		}	
	}
		return toReturn;
	}

	
	/**
	 * Method to get Global Indexes data of table
	 * @param tableDescription : DynamoDB Table description
	 * @return : returns HashMap
	 */
	private HashMap<String, HashMap<String, String>> getGlobalIndexes(TableDescription tableDescription, int resourceID){
		// The outer map is keyed by index name and each inner map holds that index's display
		// strings; a repeated index name would overwrite the earlier entry.
		HashMap<String,HashMap<String, String>> globalIndexMetrics = new HashMap<String, HashMap<String, String>>();
		if(tableDescription!=null) {
		try {
		List<GlobalSecondaryIndexDescription> globalGSIList = tableDescription.getGlobalSecondaryIndexes();
		for(GlobalSecondaryIndexDescription globalGSI : AWSUtil.nullSafe(globalGSIList)) {
			try {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put(AmazonResourcesConstants.ddbIndexName, validateValue(globalGSI.getIndexName()));
				// Size is divided by 1,000,000 with integer division, so 2,500,000 bytes becomes
				// "2"; a missing size becomes "-1".
				temp.put(AmazonResourcesConstants.ddbIndexSizeBytes, (globalGSI.getIndexSizeBytes()!=null ?String.valueOf(globalGSI.getIndexSizeBytes()/1000000):"-1"));
				temp.put(AmazonResourcesConstants.ddbIndexItemCount, validateLongValue(globalGSI.getItemCount()));
				temp.put(AmazonResourcesConstants.ddbIndexStatus, validateValue(globalGSI.getIndexStatus()));
				List<KeySchemaElement> gsiKeySchema = globalGSI.getKeySchema()!=null? globalGSI.getKeySchema():null;
				for(KeySchemaElement key : AWSUtil.nullSafe(gsiKeySchema)) {
					// Partition-key, sort-key and projection entries are only added when present,
					// so a later get() for an absent one returns null and prints as "null".
					if(AmazonResourcesConstants.ddbHashKey.equalsIgnoreCase(key.getKeyType())) {
						temp.put(AmazonResourcesConstants.ddbPartitionkey, validateValue(key.withKeyType(AmazonResourcesConstants.ddbHashKey).getAttributeName()));
					}else if(AmazonResourcesConstants.ddbRangeKey.equalsIgnoreCase(key.getKeyType())) {
						temp.put(AmazonResourcesConstants.ddbSortkey, validateValue(key.withKeyType(AmazonResourcesConstants.ddbRangeKey).getAttributeName()));
					}
				}
				Projection projection = globalGSI.getProjection()!=null?globalGSI.getProjection():null;
				if(projection!=null) {
					temp.put(AmazonResourcesConstants.ddbProjection, validateValue(projection.getProjectionType()));
				}
				// The map entry is added only after all fields are read, so an index whose fields
				// throw is left out of the map entirely.
				globalIndexMetrics.put(globalGSI.getIndexName(), temp);
	    		}catch(Exception e) {
			    AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getGlobalIndexes()::globalGSI="+globalGSI.toString()+";Exception="+e.getMessage());
				e.printStackTrace();
			}
		}
		}catch(Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getGlobalIndexes()::tableDescription="+tableDescription.toString()+";Exception="+e.getMessage());
			e.printStackTrace();
		}
		// Only this debug line depends on the log level; the map is returned the same way either
		// way.
		if (AMLog.getLogLevel() == 4) {
		AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getGlobalIndexes()::tableDescription="+tableDescription.toString());
		}
		}
		return globalIndexMetrics;
	}
	
	/**
	 * Method to get DynamoDB Stream monitors data
	 * @param cwClientBuilder
	 * @param region
	 * @param tableName
	 * @param interval : polling interval in mins
	 * @param tableDescription
	 * @return
	 */
	private StringBuilder getCONFFormatedStreamMetrics(int resourceID, AmazonCloudWatchClientBuilder cwClientBuilder, String region,String tableName, int interval, TableDescription tableDescription, Properties dcComponents){
		// When the streams data-collection component is disabled, this returns an empty builder
		// and no stream lines are written.
		StringBuilder toReturn = new StringBuilder();
		if(AWSUtil.isDcComponentEnabled(dcComponents, AmazonResourcesConstants.ddbStreamsDcc, resourceID)) {
			String latestStreamARN=null,latestStreamLabel=null,streamStatus=null,streamViewType=null;
			boolean isStreamEnabled = false;
			// All four numbers start at -1, which is what gets reported whenever the stream is
			// disabled or a metric is missing.
			double returnedBytes=-1, avgReturnedBytes=-1,recordsCount=-1,requestLatency=-1;
			HashMap<String,Double> streamMetrics=null;
			if(tableDescription!=null) {
				try {
					latestStreamARN = tableDescription.getLatestStreamArn();
					latestStreamLabel = tableDescription.getLatestStreamLabel();
					StreamSpecification specification = tableDescription.getStreamSpecification();
					if(specification!=null) {
						// A null enabled flag counts as disabled, which leaves the status null and
						// skips the CloudWatch request.
						isStreamEnabled = specification.getStreamEnabled()!=null?specification.getStreamEnabled():false;
						streamViewType = specification.getStreamViewType();
					}
					if(isStreamEnabled) {
						// The status is set to ACTIVE from the enabled flag alone, without
						// querying the stream itself.
						streamStatus= "ACTIVE";
						streamMetrics = DynamoDBRequests.getStreamPerformanceMetrics(cwClientBuilder, region, tableName, latestStreamLabel, interval);
						// The byte figures are computed only when the returned-bytes metric is
						// present and greater than -1; otherwise both stay -1, but the record
						// count and latency below are still read.
						if(!streamMetrics.isEmpty()&&streamMetrics.get(AmazonResourcesConstants.ddbReturnedBytes)!=null&& streamMetrics.get(AmazonResourcesConstants.ddbReturnedBytes)>-1) {
							returnedBytes = streamMetrics.get(AmazonResourcesConstants.ddbReturnedBytes);
							long lastCollectedTime = DBUtil.getMonitorLastDataCollectionTime(resourceID);
							long pollingDifference = -1L;
							if(lastCollectedTime>-1L) {
							// Minutes since the last stored collection, by whole-minute division:
							// a collection 600,000 ms ago gives 10. With no earlier collection
							// recorded (-1), or less than a whole minute since it, the configured
							// poll interval is used instead.
							pollingDifference = (System.currentTimeMillis()-lastCollectedTime)/(1000*60L);
							}
							if(pollingDifference<1L) {
								pollingDifference=interval;
							}
							// Example: 30,000,000 returned bytes becomes 30.0, and over a
							// 10-minute gap the average is 3.0 per minute.
							returnedBytes = returnedBytes/1000000;
							avgReturnedBytes = returnedBytes/pollingDifference;
						}
						recordsCount = streamMetrics.get(AmazonResourcesConstants.ddbReturnedRecordsCount)!=null?streamMetrics.get(AmazonResourcesConstants.ddbReturnedRecordsCount):-1;
						requestLatency = streamMetrics.get(AmazonResourcesConstants.ddbGetRecordsRequestLatency)!=null?streamMetrics.get(AmazonResourcesConstants.ddbGetRecordsRequestLatency):-1;
	                                    }
					}catch(Exception e) {
					AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getStreamMetrics()::tableDescription="+tableDescription.toString()+";Exception="+e.getMessage());
					e.printStackTrace();
				}
		       }
			// A missing status, view type, label or ARN prints "-", and the enabled line is
			// derived from the status: DISABLED whenever it is not ACTIVE.
			toReturn.append(AmazonResourcesConstants.ddbStreamStatus).append("=").append(validateValue(streamStatus)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbStream).append("=").append("ACTIVE".equals(streamStatus) ? "ENABLED" : "DISABLED").append("\n");
			toReturn.append(AmazonResourcesConstants.ddbStreamsViewType).append("=").append(validateValue(streamViewType)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbStreamLabel).append("=").append(validateValue(latestStreamLabel)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbStreamsARN).append("=").append(validateValue(latestStreamARN)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbReturnedBytes).append("=").append(String.valueOf(returnedBytes)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbAvgReturnedBytes).append("=").append(String.valueOf(avgReturnedBytes)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbReturnedRecordsCount).append("=").append(String.valueOf(recordsCount)).append("\n");
			toReturn.append(AmazonResourcesConstants.ddbGetRecordsRequestLatency).append("=").append(String.valueOf(requestLatency)).append("\n");
		}
		return toReturn;
	}
	
	/**
	 * Method to validate String value
	 * @param value
	 * @return
	 */
	private String validateValue(String value) {
		// Treats null and the empty string alike, returning "-". Whitespace-only text is returned
		// unchanged.
		if(value!=null && !value.equalsIgnoreCase("")) {
			return value;
		}
		return "-";
	}
	
	/**
	 * Method to validate Long value
	 * @param value
	 * @return
	 */
	private String validateLongValue(Long value) {
		// Null maps to "-1"; any other value, including negatives, is printed as is.
		if(value==null) {
			return "-1";
		}
		return String.valueOf(value);
	}
	
	/**
	 * Method to validate provisioned read capacity unit value 
	 * @param value
	 * @return
	 */
	private int validateCapacityUnitValue(Long value) {
		// Null counts as 0 so it adds nothing to the provisioned totals; other values are narrowed
		// with Long.intValue.
		if(value==null) {
			return 0;
		}
		return value.intValue();
	}
	
	
	/**
	 * Method to query most recent data from cloudwatch
	 * @param cwClientBuilder : CloudWatch client builder
	 * @param tableName
	 * @param region
	 * @return
	 */
	private StringBuilder getCONFFormatedIndexMetrics(int resourceID, AmazonCloudWatchClientBuilder cwClientBuilder, String tableName, String region, int pollInterval, TableDescription tableDescription){
		// Builds four pipe-separated tables, for capacity units, index creation, throttle events
		// and index configuration. Each starts with its start and header constants and is closed
		// with its end constant after the try block.
		int gsiIndexCount=0;		
		StringBuilder gsiCapacityUnit=new StringBuilder(),gsiIndexCreation=new StringBuilder(),gsiThrottledEvent=new StringBuilder(),indexConfigurationTable=new StringBuilder();
		gsiCapacityUnit.append(AmazonResourcesConstants.ddbGSICapacityUnitTableStarts);
		gsiCapacityUnit.append(AmazonResourcesConstants.ddbGSICapacityUnitTableHeaders);
		gsiIndexCreation.append(AmazonResourcesConstants.ddbGSICreationTableStarts);
		gsiIndexCreation.append(AmazonResourcesConstants.ddbGSICreationTableHeaders);
		gsiThrottledEvent.append(AmazonResourcesConstants.ddbGSIThrottledEventTableStarts);
		gsiThrottledEvent.append(AmazonResourcesConstants.ddbGSIThrottledEventTableHeaders);
		indexConfigurationTable.append(AmazonResourcesConstants.ddbGSIConfigurationTableStarts);
		indexConfigurationTable.append(AmazonResourcesConstants.ddbGSIConfigurationTableHeaders);
		try {
		// The index names found in the table description decide which indexes CloudWatch is asked
		// about; with no indexes, an empty name set is passed.
		HashMap<String,HashMap<String, String>> globalIndexMetrics = getGlobalIndexes(tableDescription, resourceID);
		HashMap<String,HashMap<String,Double>> ddbGSIMetricsCollected = DynamoDBRequests.getGSIPerformanceMetrics(cwClientBuilder, tableName, region, globalIndexMetrics.keySet(), pollInterval);
		if (AMLog.getLogLevel() == 4) {
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getCONFFormatedIndexMetrics()::ddbGSIMetricsCollected="+ddbGSIMetricsCollected.toString()+";globalIndexMetrics="+globalIndexMetrics.toString());
		}
		if(ddbGSIMetricsCollected!=null && !ddbGSIMetricsCollected.isEmpty()){
		for(Map.Entry<String, HashMap<String, Double>> entry: ddbGSIMetricsCollected.entrySet()) {
			try {
				HashMap<String,Double> indexMetrics = entry.getValue();
                if(indexMetrics!=null && !indexMetrics.isEmpty()){	
		// Missing capacity metrics default to -1, while the creation and throttle columns below
		// have no default and print "null" when absent.
		double consumedReadCU = indexMetrics.get(AmazonResourcesConstants.ddbConsumedReadCapacityUnits)!=null?indexMetrics.get(AmazonResourcesConstants.ddbConsumedReadCapacityUnits):-1;
		double consumedWriteCU = indexMetrics.get(AmazonResourcesConstants.ddbConsumedWriteCapacityUnits)!=null?indexMetrics.get(AmazonResourcesConstants.ddbConsumedWriteCapacityUnits):-1;
		double provisionedReadCU = indexMetrics.get(AmazonResourcesConstants.ddbProvisionedReadCapacityUnits)!=null?indexMetrics.get(AmazonResourcesConstants.ddbProvisionedReadCapacityUnits):-1;
		double provisionedWriteCU = indexMetrics.get(AmazonResourcesConstants.ddbProvisionedWriteCapacityUnits)!=null?indexMetrics.get(AmazonResourcesConstants.ddbProvisionedWriteCapacityUnits):-1;
		// A capacity row is key|provisioned read|provisioned write|consumed read|consumed write;
		// the provisioned columns come from CloudWatch, not from the table description.
		gsiCapacityUnit.append(entry.getKey()).append("|");
		gsiCapacityUnit.append(provisionedReadCU).append("|");
		gsiCapacityUnit.append(provisionedWriteCU).append("|");
		gsiCapacityUnit.append(consumedReadCU).append("|");
		gsiCapacityUnit.append(consumedWriteCU).append("\n");
			
		gsiIndexCreation.append(entry.getKey()).append("|");
		gsiIndexCreation.append(indexMetrics.get(AmazonResourcesConstants.ddbOnlineIndexConsumedWriteCapacity)).append("|");
		gsiIndexCreation.append(indexMetrics.get(AmazonResourcesConstants.ddbOnlineIndexPercentageProgress)).append("|");
		gsiIndexCreation.append(indexMetrics.get(AmazonResourcesConstants.ddbOnlineIndexThrottleEvents)).append("\n");
		
		gsiThrottledEvent.append(entry.getKey()).append("|");
		gsiThrottledEvent.append(indexMetrics.get(AmazonResourcesConstants.ddbReadThrottleEvents)).append("|");
		gsiThrottledEvent.append(indexMetrics.get(AmazonResourcesConstants.ddbWriteThrottleEvents)).append("\n");
	}
                }catch(Exception e) {
	  e.printStackTrace();
	  AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getCONFFormatedIndexMetrics()::Exception::ddbGSIMetricsCollected::Entry"+entry.toString());
}
		}
		}
		// Configuration rows come from the description data, not from CloudWatch, so an index
		// appears here even when no metrics were returned for it.
		if(globalIndexMetrics!=null && !globalIndexMetrics.isEmpty()) {
			for(java.util.Map.Entry<String, HashMap<String, String>> entry : globalIndexMetrics.entrySet()) {
				try {
				HashMap<String, String> indexConfig = entry.getValue();
				indexConfigurationTable.append(indexConfig.get(AmazonResourcesConstants.ddbIndexName)).append("|");
				indexConfigurationTable.append(indexConfig.get(AmazonResourcesConstants.ddbIndexStatus)).append("|");
				indexConfigurationTable.append(indexConfig.get(AmazonResourcesConstants.ddbIndexItemCount)).append("|");
				indexConfigurationTable.append(indexConfig.get(AmazonResourcesConstants.ddbIndexSizeBytes)).append("|");
				indexConfigurationTable.append(indexConfig.get(AmazonResourcesConstants.ddbPartitionkey)).append("|");
				indexConfigurationTable.append(indexConfig.get(AmazonResourcesConstants.ddbSortkey)).append("|");
				indexConfigurationTable.append(indexConfig.get(AmazonResourcesConstants.ddbProjection)).append("\n");
				// Counts only rows appended without an exception, so a failed row is not counted.
				gsiIndexCount++;
				}catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getCONFFormatedIndexMetrics()::Exception::globalIndexMetrics::Entry"+entry.toString());
				}
			}
		}
		}catch(Exception e) {
		AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getCONFFormatedIndexMetrics()::Exception="+e.getMessage());
		e.printStackTrace();
		}
		// The closing constants are appended outside the try, so each table is ended even when
		// collection failed partway.
		gsiCapacityUnit.append(AmazonResourcesConstants.ddbGSICapacityUnitTableEnds);;
		gsiIndexCreation.append(AmazonResourcesConstants.ddbGSICreationTableEnds);
		gsiThrottledEvent.append(AmazonResourcesConstants.ddbGSIThrottledEventTableEnds);
		indexConfigurationTable.append(AmazonResourcesConstants.ddbGSIConfigurationTableEnds);
		// The index-count line follows the closing constant of the configuration table, and is 0
		// when there were no indexes or the lookup failed.
		indexConfigurationTable.append(AmazonResourcesConstants.ddbIndexesCount).append("=").append(gsiIndexCount).append("\n");
		// The output order is: capacity, creation, throttle events, then configuration and the
		// count.
		return gsiCapacityUnit.append(gsiIndexCreation).append(gsiThrottledEvent).append(indexConfigurationTable);
	}
	
}
