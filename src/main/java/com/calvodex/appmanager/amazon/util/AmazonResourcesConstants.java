/*
 * Holds the string keys, region lists and text-block markers shared by the AWS monitors. Several
 * members feed the helpers in AWSUtil. AMAZONTYPE and the credential, account ID, DCComponents and
 * authentication keys are read or written there, and the region arrays, defaults and code-to-name
 * map drive region choice. The rest are property keys, metric names, and the marker and header
 * lines of tabular text. There a block opens with a starts line, then a pipe-separated header,
 * rows and an ends line. The region arrays, defaults, name map and DynamoDB block are public
 * static but not final.
 */
package com.calvodex.appmanager.amazon.util;

import java.util.HashMap;

public class AmazonResourcesConstants {
	
	/**
	 * Short service codes. The names from AMAZONTYPE down are resource type names, and AMAZONTYPE
	 * is the type under which getAccountBasedRegions looks up stored arguments.
	 */
	public static final String AMAZONSERVICES = "AmazonServices";

    public static final String EC2SERVICE = "EC2"; 
    
    public static final String RDSSERVICE = "RDS";
    
    public static final String S3SERVICE = "S3";
    
    public static final String SNSSERVICE = "SNS";

	public static final String DYNAMODBSERVICE="DYNAMODB";
	
	public static final String ALBSERVICE = "ALB";
	
	public static final String NLBSERVICE = "NLB";

    public static final String AMAZONTYPE = "Amazon";
    
    public static final String EC2INSTANCE = "EC2Instance";
    
    public static final String RDSINTANCE = "RDSInstance";

    public static final String DYNAMODB="DynamoDB";
    
    public static final String APPLICATIONLOADBALANCER="ApplicationLoadBalancer";
    
    public static final String NETWORKLOADBALANCER="NetworkLoadBalancer";

	
    /**
     * The 16 global region codes. getAccountBasedRegions returns this array itself for any account
     * that is not AwsChina, so writes made through that return value show up here.
     */
    public static String[] globalRegions = {"us-east-1", "us-east-2", "us-west-1", "us-west-2",
        "ca-central-1", "eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1",
        "ap-south-1", "ap-northeast-1", "ap-northeast-2", "ap-southeast-1", "ap-southeast-2",
        "sa-east-1"};
    /**
     * The two China region codes, returned for AwsChina accounts.
     */
    public static String[] chinaRegions = {"cn-northwest-1", "cn-north-1"};
    public static String defaultChinaRegion = "cn-north-1";
    public static String defaultGlobalRegion = "us-east-1";

    /**
     * Filled once during class initialization; regionWiseNames reads no other static field, so its
     * place among the declarations does not change the result.
     */
    public static  HashMap<String, String> regionWiseCodeAndNames= regionWiseNames();
    
    /**
     * Maps all 18 codes, the 16 global and the 2 China ones, to display names. A region added to
     * either array needs an entry here too, or a lookup by its code returns null. The returned
     * HashMap is not synchronized and stays writable.
     */
    private static HashMap<String, String> regionWiseNames(){
    	HashMap<String, String> codeNames = new HashMap<String, String>();
			codeNames.put("us-east-1","US East (N.Virginia)");
			codeNames.put("us-east-2","US East (Ohio)");
			codeNames.put("us-west-1","US West (N.California)");
			codeNames.put("us-west-2","US West (Oregon)");
			codeNames.put("ca-central-1","Canada (Central)");
			codeNames.put("eu-west-1","EU (Ireland)");
			codeNames.put("eu-west-2","EU (London)");
			codeNames.put("eu-west-3","EU (Paris)");
			codeNames.put("eu-central-1","EU (Frankfurt)");
			codeNames.put("eu-north-1","EU (Stockholm)");
			codeNames.put("ap-south-1","Asia Pacific (Mumbai)");
			codeNames.put("ap-northeast-1","Asia Pacific (Tokyo)");
			codeNames.put("ap-northeast-2","Asia Pacific (Seoul)");
			codeNames.put("ap-southeast-1","Asia Pacific (Singapore)");
			codeNames.put("ap-southeast-2","Asia Pacific (Sydney)");
			codeNames.put("sa-east-1","South America (Sao Paulo)");
			codeNames.put("cn-north-1","China (Beijing)");
			codeNames.put("cn-northwest-1","China (Ningxia)");
    	return codeNames;
    }
    
    public static final String AWSREGIONPROP = "REGION";
    
    /**
     * Credential property names read by CheckAuthentication; the secret key is read from the
     * property called "Password".
     */
    public static final String AWSACCESSKEY = "accessKey";
    
    public static final String AWSSECRETACCESSKEY = "Password";

    /**
     * CheckAuthentication writes the account ID under this key into the caller's properties after
     * a successful identity call.
     */
    public static final String AWSACCOUNTID = "AwsAccountId";
    
    /**
     * Key of the nested Properties of per-component Boolean switches that isDcComponentEnabled
     * reads; a missing or non-Boolean switch makes that check return false.
     */
    public static final String DCCOMPONENT="DCComponents";

    public static final String RESOURCEIDPROP = "resourceid";
    
    public static final String POLLINTERVALPROP = "pollintervalinmin";
    
    /**
     * Result key that CheckAuthentication sets in every path, with the value passed or failed.
     */
    public static final String AUTHENTICATIONPROP = "authentication";
    
    public static final String AUTHPASSEDPROP = "passed";
    
    public static final String AUTHFAILEDPROP = "failed";
    
    /**
     * Upper-case status words. ACTIVE further down is the lower-case "active", so the two do not
     * match each other in a case-sensitive comparison.
     */
    public static final String STREAMENABLED = "ENABLED";
    public static final String STREAMDISABLED = "DISABLED";
    public static final String STREAMACTIVE = "ACTIVE";

    public static final String SERVICEINSTANCEID = "INSTANCEID";
    
    /**
     * DBInstanceIdentifier and DBClusterIdentifier are the field names the RDS API uses to
     * identify an instance and a cluster.
     */
    public static final String RDSINSTANCEIDENTIFIER = "DBInstanceIdentifier";
    
    public static final String RDSCLUSTERIDENTIFIER = "DBClusterIdentifier";
    

    
    
  //===================== DynamoDB Constants=========================================================================================== 
    
    public static String ddbMinMaxStatsDcc = "DynamoDBMinMaxStats";
    /**
     * The DynamoDB names from here on are public static but not final, so any code can reassign
     * them at run time and all readers then see the new value.
     */
    public static String ddbStreamsDcc = "DynamoDBStreams";
    public static String ddbTableNameProp = "TABLENAME";
    public static String ddbTableName = "TableName";
    public static String ddbTableRegion = "TableRegion";
    public static String ddbTableRegionName = "TableRegionName";
    public static String ddbTableStatus = "Status";
    public static String ddbTableARN = "AmazonResourceName";
    public static String ddbTableIndexCount = "Itemcount";
    public static String ddbStorageSize = "StorageSize";
    public static String ddbCreationDate = "Creationdate";
    /**
     * HASH and RANGE are the key-type words of a DynamoDB key schema; Partitionkey and Sortkey are
     * the labels kept alongside them.
     */
    public static String ddbHashKey = "HASH";
    public static String ddbRangeKey = "RANGE";
    public static String ddbPartitionkey = "Partitionkey";
    public static String ddbSortkey = "Sortkey";

    public static String ddbNumberOfDecreasesToday = "NumberOfDecreasesToday";
    public static String ddbLastincreasetime = "Lastincreasetime";
    public static String ddbLastdecreasetime = "Lastdecreasetime";
    public static String ddbTotalProvisionedRead = "TotalProvisionedRead";
    public static String ddbTotalProvisionedWrite = "TotalProvisionedWrite";
    public static String ddbIndexesCount = "IndexesCount";

    public static String ddbConsumedReadCapacityUnits = "ConsumedReadCapacityUnits";
    public static String ddbConsumedWriteCapacityUnits = "ConsumedWriteCapacityUnits";
    public static String ddbProvisionedReadCapacityUnits = "ProvisionedReadCapacityUnits";
    public static String ddbProvisionedWriteCapacityUnits = "ProvisionedWriteCapacityUnits";
    public static String ddbOnlineIndexConsumedWriteCapacity = "OnlineIndexConsumedWriteCapacity";
    public static String ddbOnlineIndexPercentageProgress = "OnlineIndexPercentageProgress";
    public static String ddbOnlineIndexThrottleEvents = "OnlineIndexThrottleEvents";
    public static String ddbReadThrottleEvents = "ReadThrottleEvents";
    public static String ddbWriteThrottleEvents = "WriteThrottleEvents";

    public static String ddbIndexName = "IndexName";
    public static String ddbIndexStatus = "IndexStatus";
    public static String ddbIndexItemCount = "IndexItemCount";
    public static String ddbIndexSizeBytes = "IndexSizeBytes";
    public static String ddbProjection = "Projection";

    public static String ddbStreamStatus = "StreamStatus";
    public static String ddbStream = "Stream";
    public static String ddbStreamsViewType = "StreamsViewType";
    public static String ddbStreamLabel = "StreamLabel";
    public static String ddbStreamsARN = "StreamsARN";
    public static String ddbReturnedBytes = "ReturnedBytes";
    public static String ddbAvgReturnedBytes = "AvgReturnedBytes";
    public static String ddbReturnedRecordsCount = "ReturnedRecordsCount";
    public static String ddbGetRecordsRequestLatency = "GetRecordsRequestLatency";

    /**
     * Each table has a starts line, a header and an ends line, each ending in a newline, so
     * appending starts, header, rows and ends yields one block. This header has 5 pipe-separated
     * columns, so each row needs 5 fields.
     */
    public static String ddbGSICapacityUnitTableStarts = "<--table GSI Capacity Units starts-->\n";
    public static String ddbGSICapacityUnitTableHeaders = "GSI Name|GSIProvisionedReadCU|GSIProvisionedWriteCU|GSIConsumedReadCU|GSIConsumedWriteCU\n";
    public static String ddbGSICapacityUnitTableEnds = "<--table GSI Capacity Units ends-->\n";

    public static String ddbGSICreationTableStarts = "<--table GSI Index Creation starts-->\n";
    /**
     * Four columns, keyed by GSI name like the other GSI tables.
     */
    public static String ddbGSICreationTableHeaders = "GSI Name|OnlineIndexConsumedWriteCapacity|OnlineIndexPercentageProgress|OnlineIndexThrottleEvents\n";
    public static String ddbGSICreationTableEnds = "<--table GSI Index Creation ends-->\n";

    public static String ddbGSIThrottledEventTableStarts = "<--table GSI Throttled Events starts-->\n";
    /**
     * Three columns: the GSI name and its read and write throttle counts.
     */
    public static String ddbGSIThrottledEventTableHeaders = "GSI Name|GSIReadThrottledEvents|GSIWriteThrottledEvents\n";
    public static String ddbGSIThrottledEventTableEnds = "<--table GSI Throttled Events ends-->\n";

    public static String ddbGSIConfigurationTableStarts = "<--table GSI Configuration starts-->\n";
    /**
     * Seven columns; unlike the other GSI headers, the first is IndexName rather than GSI Name.
     */
    public static String ddbGSIConfigurationTableHeaders = "IndexName|IndexStatus|IndexItemCount|IndexSizeBytes|IndexPartitionkey|IndexSortkey|IndexProjection\n";
    public static String ddbGSIConfigurationTableEnds = "<--table GSI Configuration ends-->\n";
    
    /**
     * Holds 52 names. The 12 capacity and 24 latency entries are a metric name followed by
     * Average, Minimum or Maximum. The remaining 16, such as the throttle, error and item counts,
     * carry no suffix.
     */
    public static String listOfDynamoDBCONFMatrics[] = {
        "ProvisionedReadCapacityUnitsAverage",
        "ProvisionedReadCapacityUnitsMinimum",
        "ProvisionedReadCapacityUnitsMaximum",
        "ProvisionedWriteCapacityUnitsAverage",
        "ProvisionedWriteCapacityUnitsMinimum",
        "ProvisionedWriteCapacityUnitsMaximum",
        "ConsumedReadCapacityUnitsAverage",
        "ConsumedReadCapacityUnitsMinimum",
        "ConsumedReadCapacityUnitsMaximum",
        "ConsumedWriteCapacityUnitsAverage",
        "ConsumedWriteCapacityUnitsMinimum",
        "ConsumedWriteCapacityUnitsMaximum",
        "GetItemSuccessfulRequestLatencyAverage",
        "GetItemSuccessfulRequestLatencyMinimum",
        "GetItemSuccessfulRequestLatencyMaximum",
        "BatchGetItemSuccessfulRequestLatencyAverage",
        "BatchGetItemSuccessfulRequestLatencyMinimum",
        "BatchGetItemSuccessfulRequestLatencyMaximum",
        "ScanSuccessfulRequestLatencyAverage",
        "ScanSuccessfulRequestLatencyMinimum",
        "ScanSuccessfulRequestLatencyMaximum",
        "QuerySuccessfulRequestLatencyAverage",
        "QuerySuccessfulRequestLatencyMinimum",
        "QuerySuccessfulRequestLatencyMaximum",
        "PutItemSuccessfulRequestLatencyAverage",
        "PutItemSuccessfulRequestLatencyMinimum",
        "PutItemSuccessfulRequestLatencyMaximum",
        "BatchWriteItemSuccessfulRequestLatencyAverage",
        "BatchWriteItemSuccessfulRequestLatencyMinimum",
        "BatchWriteItemSuccessfulRequestLatencyMaximum",
        "UpdateItemSuccessfulRequestLatencyAverage",
        "UpdateItemSuccessfulRequestLatencyMinimum",
        "UpdateItemSuccessfulRequestLatencyMaximum",
        "DeleteItemSuccessfulRequestLatencyAverage",
        "DeleteItemSuccessfulRequestLatencyMinimum",
        "DeleteItemSuccessfulRequestLatencyMaximum",
        "GetItemThrottledRequests",
        "ScanThrottledRequests",
        "QueryThrottledRequests",
        "BatchGetItemThrottledRequests",
        "PutItemThrottledRequests",
        "UpdateItemThrottledRequests",
        "DeleteItemThrottledRequests",
        "BatchWriteItemThrottledRequests",
        "ReadThrottleEvents",
        "WriteThrottleEvents",
        "ScanReturnedItemCount",
        "QueryReturnedItemCount",
        "SystemErrors",
        "UserErrors",
        "ConditionalCheckFailedRequests",
        "TimeToLiveDeletedItemCount"
    };

	//===================== S3 Constants=========================================================================================== 
	
	public static final String S3TABLESTARTS = "<--table S3 Buckets starts-->\n";
	/**
	 * Here each column name is followed by a tab before the pipe, six columns in all, so a split
	 * on the pipe alone leaves the tab on each name but the last.
	 */
	public static final String S3TABLEHEADERS = "BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\n";
	public static final String S3TABLEENDS = "<--table S3 Buckets ends-->\n";
	
	//===================== SNS Constants=========================================================================================== 
	
	public static final String SNSTOPICDATASTARTS = "<--table Topic wise metrics starts-->\n";
	/**
	 * Eight tab-and-pipe columns per topic row, the topic ARN first.
	 */
	public static final String SNSTOPICDATAHEADERS = "TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n";
	public static final String SNSTOPICDATAENDS = "<--table Topic wise metrics ends-->\n";
	public static final String SNSREGIONDATASTARTS = "<--table Region wise metrics starts-->\n";
	/**
	 * Seven columns per region row, in the same tab-and-pipe style as the topic table.
	 */
	public static final String SNSREGIONDATAHEADERS = "Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n";
	public static final String SNSREGIONDATAENDS = "<--table Region wise metrics ends-->\n";
	
	//===================== DynamoDB Account Level Constants=========================================================================================== 
	
	public static final String DDBACCOUNTTABLESTARTS = "<--table DynamoDB Account Limits starts-->\n";
	/**
	 * Eight columns with pipes only and no tabs, one row per region, the region code then its
	 * name.
	 */
	public static final String DDBACCOUNTTABLEHEADERS = "DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n";
	public static final String DDBACCOUNTTABLEENDS = "<--table DynamoDB Account Limits ends-->\n";
	
	//===================== AWS Billing Spend Constants=========================================================================================== 
	
	public static final String AWSBILLINGDCCOMPONENT = "AWSBilling";
	/**
	 * Two columns: the service and its month-to-date cost.
	 */
	public static final String MTDSERVICESTTABLESTARTS = "<--table Month-to-Date Spend by Service starts-->\n";
	public static final String MTDSERVICESTTABLEHEADERS = "AWSService\t|MTDCostByService\n";
	public static final String MTDSERVICESTTABLEENDS = "<--table Month-to-Date Spend by Service ends-->\n";
	/**
	 * Matches the fixed pattern that getNextMonthStartDate formats with, so its result is in this
	 * format.
	 */
	public static final String AWSBILLINGDATEFORMAT = "yyyy-MM-dd";

	
	
	//===================== Application LoadBalancer Constants=========================================================================================== 
	public static final String LOADBALANCERARN = "LOADBALANCERARN";
	public static final String ACTIVE = "active";
	/**
	 * Child-resource blocks use childresource markers rather than table markers; the type named in
	 * them equals APPLICATIONLOADBALANCER.
	 */
	public static final String ALBCHILDMONITORSTARTS = "<--childresource ApplicationLoadBalancer starts-->\n";
	public static final String ELBCHILDMONITORHEADERS = "Resource Name|Display Name|@Argument-LOADBALANCERARN|@Argument-REGION\n";
	public static final String ALBCHILDMONITORENDS = "<--childresource ApplicationLoadBalancer ends-->\n";

	//===================== Network LoadBalancer Constants=========================================================================================== 
	public static final String NLBCHILDMONITORSTARTS = "<--childresource NetworkLoadBalancer starts-->\n";
	public static final String NLBCHILDMONITORENDS = "<--childresource NetworkLoadBalancer ends-->\n";

	
}
