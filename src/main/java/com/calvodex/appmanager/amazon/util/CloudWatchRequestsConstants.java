/*
 * Fixed lists of CloudWatch metric names per service, plus JSON strings that map metric names to
 * the statistic to request. The JSON strings have the shape CloudWatchInstance.setMetricsListJSON
 * takes, where a metric missing from the map falls back to Average. Only constants are declared;
 * nothing is computed here.
 */
package com.calvodex.appmanager.amazon.util;

/**
 * CloudWatch metric names collected per AWS service, and for the services read through
 * CloudWatchInstance a JSON map of metric name to the statistic requested (Average when absent).
 */
public class CloudWatchRequestsConstants {

    /**
     * The three statistics requested for DynamoDB reads.
     */
    public static final String[] ddbMetricsStatistics = {"Minimum", "Maximum", "Average"};
    /**
     * DynamoDB table metrics read with only the TableName dimension.
     */
    public static final String[] ddbTableMetricsWithAvgStats = {"ConsumedReadCapacityUnits", "ConsumedWriteCapacityUnits", "ProvisionedReadCapacityUnits", "ProvisionedWriteCapacityUnits"};
    /**
     * Operation-level metrics, read once per value in ddbOperationDimensions through the operation
     * argument of getDynamoDBMetric.
     */
    public static final String[] ddbTableOperationMetricsWithAvgStats = {"SuccessfulRequestLatency"};
    /**
     * Values of the DynamoDB Operation dimension.
     */
    public static final String[] ddbOperationDimensions = {"GetItem", "PutItem", "UpdateItem", "DeleteItem", "Query", "Scan", "BatchGetItem", "BatchWriteItem"};
    public static final String[] ddbTableMetricsWithSumStats = {"ReadThrottleEvents", "WriteThrottleEvents", "ConditionalCheckFailedRequests", "UserErrors", "SystemErrors"};
    public static final String[] ddbTableOperationMetricsWithSumStats = {"ReturnedItemCount", "ThrottledRequests", "SystemErrors"};
    public static final String[] ddbIndexMetrics = {"ConsumedReadCapacityUnits", "ConsumedWriteCapacityUnits", "ProvisionedReadCapacityUnits", "ProvisionedWriteCapacityUnits", "ReadThrottleEvents", "WriteThrottleEvents"};
    /**
     * A subset of ddbIndexMetrics: the index metrics that are throttle counts.
     */
    public static final String[] ddbIndexSumMetrics = {"ReadThrottleEvents", "WriteThrottleEvents"};
    /**
     * Metrics read with the StreamLabel dimension.
     */
    public static final String[] ddbStreamsMetrics = {"ReturnedBytes", "ReturnedRecordsCount"};

    public static final String[] applicationLoadBalancersMetrics = {"RequestCount", "ProcessedBytes", "ActiveConnectionCount", "NewConnectionCount", "RejectedConnectionCount",
        "TargetResponseTime", "HTTPCode_ELB_4XX_Count", "HTTPCode_ELB_5XX_Count", "HTTPCode_Target_2XX_Count", "HTTPCode_Target_4XX_Count", "HTTPCode_Target_5XX_Count",
        "HealthyHostCount", "UnHealthyHostCount"};
    /**
     * Has one entry for each of the 13 names in applicationLoadBalancersMetrics: counts and bytes
     * are summed, while response time and host counts are averaged.
     */
    public static final String albMetricsListJSON = "{\"RequestCount\":\"Sum\",\"ProcessedBytes\":\"Sum\",\"ActiveConnectionCount\":\"Sum\",\"NewConnectionCount\":\"Sum\","
        + "\"RejectedConnectionCount\":\"Sum\",\"TargetResponseTime\":\"Average\",\"HTTPCode_ELB_4XX_Count\":\"Sum\",\"HTTPCode_ELB_5XX_Count\":\"Sum\","
        + "\"HTTPCode_Target_2XX_Count\":\"Sum\",\"HTTPCode_Target_4XX_Count\":\"Sum\",\"HTTPCode_Target_5XX_Count\":\"Sum\",\"HealthyHostCount\":\"Average\",\"UnHealthyHostCount\":\"Average\"}";
    public static final String[] networkLoadBalancersMetrics = {"ActiveFlowCount", "NewFlowCount", "ProcessedBytes", "TCP_Client_Reset_Count", "TCP_ELB_Reset_Count",
        "TCP_Target_Reset_Count", "HealthyHostCount", "UnHealthyHostCount"};
    /**
     * Covers all 8 names in networkLoadBalancersMetrics; ActiveFlowCount and the host counts are
     * averaged because they are levels, not counts per period.
     */
    public static final String nlbMetricsListJSON = "{\"ActiveFlowCount\":\"Average\",\"NewFlowCount\":\"Sum\",\"ProcessedBytes\":\"Sum\",\"TCP_Client_Reset_Count\":\"Sum\","
        + "\"TCP_ELB_Reset_Count\":\"Sum\",\"TCP_Target_Reset_Count\":\"Sum\",\"HealthyHostCount\":\"Average\",\"UnHealthyHostCount\":\"Average\"}";

    public static final String[] rdsStatList = {"CPUUtilization", "DatabaseConnections", "FreeableMemory", "FreeStorageSpace", "ReadIOPS", "WriteIOPS",
        "ReadLatency", "WriteLatency", "ReadThroughput", "WriteThroughput", "NetworkReceiveThroughput", "NetworkTransmitThroughput", "SwapUsage", "DiskQueueDepth"};
    public static final String[] auroraMySQLMetrics = {"Queries", "SelectThroughput", "DMLThroughput", "CommitThroughput", "Deadlocks", "BufferCacheHitRatio", "AuroraReplicaLag"};
    public static final String[] auroraPgSQLMetrics = {"Deadlocks", "BufferCacheHitRatio", "CommitThroughput", "AuroraReplicaLag", "MaximumUsedTransactionIDs"};
    /**
     * Names only Queries and Deadlocks, both as Average, which is also the fallback, so every RDS
     * and Aurora metric is read as Average.
     */
    public static final String rdsMetricsListJson = "{\"Queries\":\"Average\",\"Deadlocks\":\"Average\"}";
}
