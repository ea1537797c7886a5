/*
 * Static helpers that query DynamoDB, DynamoDB Streams and CloudWatch in a given region. Each
 * public method builds a client from the caller's builder for that region, uses it, and shuts it
 * down in finally, so no client outlives a call. The metric methods fetch each datapoint through
 * CloudWatchRequests.getDynamoDBMetric and store it in a map under a composed name. Failures are
 * logged and swallowed at the level of a single metric or a whole call, so callers get partial
 * maps, empty maps or null instead of exceptions.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBStreams;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBStreamsClientBuilder;
import com.amazonaws.services.dynamodbv2.model.DescribeStreamRequest;
import com.amazonaws.services.dynamodbv2.model.DescribeStreamResult;
import com.amazonaws.services.dynamodbv2.model.DescribeTableResult;
import com.amazonaws.services.dynamodbv2.model.ListTablesResult;
import com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException;
import com.amazonaws.services.dynamodbv2.model.StreamDescription;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchRequestsConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DynamoDBRequests {

	/**
	 * Returns null when building fails, for example for an unusable region; callers check for null
	 * before use.
	 */
	private static AmazonCloudWatch getAmazonCloudWatchClient(AmazonCloudWatchClientBuilder cwClientBuilder,
			String region) {
		AmazonCloudWatch cwClient = null;
		try {
			cwClient = cwClientBuilder.withRegion(region).build();
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::getAmazonCloudWatchClient()::Exception=" + e.getMessage() + ";Region="
					+ region);
			e.printStackTrace();
		}
		return cwClient;
	}

	/**
	 * Same contract as the CloudWatch variant: null on failure, with the error logged.
	 */
	private static AmazonDynamoDB getAmazonDynamoDBClient(AmazonDynamoDBClientBuilder ddbClientBuilder, String region) {
		AmazonDynamoDB ddbClient = null;
		try {
			ddbClient = ddbClientBuilder.withRegion(region).build();
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::getAmazonDynamoDBClient::Exception=" + e.getMessage() + ";Region="
					+ region);
			e.printStackTrace();
		}
		return ddbClient;
	}

	public static HashMap<String, List<String>> getAllDynamoDBTables(AmazonDynamoDBClientBuilder clientBuilder,
			String[] regions) {
		HashMap<String, List<String>> finalMap = new HashMap<String, List<String>>();
		// Regions whose list comes back empty, including regions where listing failed, are left
		// out of the map rather than mapped to an empty list.
		for (int regionNo = 0; regionNo < regions.length; regionNo++) {
			try {
				List<String> listOfTables = getDynamoDBTablesInRegion(clientBuilder, regions[regionNo]);
				if (listOfTables != null && !listOfTables.isEmpty()) {
					finalMap.put(regions[regionNo], listOfTables);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return finalMap;
	}

	public static List<String> getDynamoDBTablesInRegion(AmazonDynamoDBClientBuilder ddbClientBuilder, String region) {
		List<String> regionWiseTableList = new ArrayList<>();
		AmazonDynamoDB ddbClient = getAmazonDynamoDBClient(ddbClientBuilder, region);
		try {
			if (ddbClient != null) {
				// listTables returns one page of names plus LastEvaluatedTableName, which is
				// non-null while more pages remain.
				ListTablesResult firstsetOfTablesResult = ddbClient.listTables();
				List<String> firstsetOfTables = firstsetOfTablesResult.getTableNames();
				// If the first page is empty, no further pages are requested and the list stays
				// empty.
				if (firstsetOfTables != null && !firstsetOfTables.isEmpty()) {
					regionWiseTableList.addAll(firstsetOfTables);
					if (firstsetOfTablesResult.getLastEvaluatedTableName() != null) {
						ListTablesResult nextsetOfTablesResult = firstsetOfTablesResult;
						do {
							// Each request resumes after the last name of the previous page, and
							// the loop ends when a page reports no LastEvaluatedTableName.
							nextsetOfTablesResult = ddbClient
									.listTables(nextsetOfTablesResult.getLastEvaluatedTableName());
							regionWiseTableList.addAll(nextsetOfTablesResult.getTableNames());
						} while (nextsetOfTablesResult.getLastEvaluatedTableName() != null);
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::Exception occurred on fetching DynamoDB tables.Region=" + region
					+ ";;Exception=" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (ddbClient != null) {
				// Shutdown happens in finally, so the client is released whether listing succeeds
				// or fails.
				ddbClient.shutdown();
			}
		}
		return regionWiseTableList;
	}

	public static TableDescription getTableDescription(AmazonDynamoDBClientBuilder ddbClientBuilder, String region,
			String tableName, int resourceID) {
		TableDescription table = null;
		AmazonDynamoDB ddbClient = null;
		try {
			// If the client cannot be built, describeTable throws on the null client; the generic
			// catch below logs it and null is returned.
			ddbClient = getAmazonDynamoDBClient(ddbClientBuilder, region);
			DescribeTableResult describeResult = ddbClient.describeTable(tableName);
			table = describeResult.getTable();
			AMLog.info("AmazonMonitor::DynamoDB::ResourceID=" + resourceID
					+ "::DynamoDBRequests.getTableDescription()::table=" + table.toString());
		} catch (ResourceNotFoundException re) {
			if ("ResourceNotFoundException".equalsIgnoreCase(re.getErrorCode())) {
				// A missing table yields a description whose status is "ResourceNotFoundException"
				// instead of null, so callers can tell a deleted table apart from a failed call.
				if (table == null) {
					table = new TableDescription();
					table.setTableStatus("ResourceNotFoundException");
				} else {
					if (table.getTableStatus() == null) {
						table.setTableStatus("ResourceNotFoundException");
					}
				}
			}
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID=" + resourceID
					+ "DynamoDBRequests.getTableDescription()::RnFException=" + re.getErrorCode() + ";TableDes="
					+ table);
			re.printStackTrace();
		} catch (Exception e) {
			// Any other failure returns whatever table holds at that point.
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID=" + resourceID
					+ "::DynamoDBRequests.getTableDescription()::Exception=" + e.getMessage() + ";TableDes=" + table);
			e.printStackTrace();
		} finally {
			if (ddbClient != null) {
				ddbClient.shutdown();
			}
		}
		return table;
	}

	public static StreamDescription getStreamDescription(AmazonDynamoDBStreamsClientBuilder streamBuilder,
			String streamARN, String region) {
		StreamDescription description = null;
		AmazonDynamoDBStreams client = null;
		try {
			// The builder is configured with the region here directly instead of through a helper,
			// so a build failure is caught below and null is returned.
			client = streamBuilder.withRegion(region).build();
			DescribeStreamRequest request = new DescribeStreamRequest().withStreamArn(streamARN);
			DescribeStreamResult response = client.describeStream(request);
			description = response.getStreamDescription();
		} catch (Exception e) {
			AMLog.debug(
					"AmazonMonitor::DynamoDB::getStreamDescription()::Exception occurred while fetching stream description::Exception="
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.shutdown();
			}
		}
		return description;
	}

	public static HashMap<String, Double> getTableMetrics(AmazonCloudWatchClientBuilder cwClientBuilder,
			String tableName, String region, int interval, boolean isMinMaxStatsEnabled) {
		// Keys join operation, metric and statistic names. For operation "Query" and a metric
		// named M with "Average", the key is "QueryMAverage"; Sum-based metrics carry no statistic
		// suffix.
		HashMap<String, Double> toReturnMap = new HashMap<>();
		AmazonCloudWatch cwClient = getAmazonCloudWatchClient(cwClientBuilder, region);
		try {
			if (cwClient != null) {
				/**
				 * Fetching the general table metrics to be requested with average statistics
				 */
				for (String metric : CloudWatchRequestsConstants.ddbTableMetricsWithAvgStats) {
					try {
						// With min/max enabled, one request is made per statistic in
						// ddbMetricsStatistics, each stored under metric plus statistic; otherwise
						// only the Average is fetched.
						if (isMinMaxStatsEnabled) {
							for (String stat : CloudWatchRequestsConstants.ddbMetricsStatistics) {
								toReturnMap.put(metric + stat, CloudWatchRequests.getDynamoDBMetric(cwClient, metric,
										tableName, null, null, null, interval, stat));
							}
						} else {
							toReturnMap.put(metric + "Average", CloudWatchRequests.getDynamoDBMetric(cwClient, metric,
									tableName, null, null, null, interval, "Average"));
						}
					} catch (Exception e) {
						AMLog.debug(
								"AmazonMonitor::DynamoDB::getTableMetrics()::ddbTableMetricsWithAvgStats::Exception="
										+ e.getMessage() + ";metric=" + metric + ";toReturnMap="
										+ toReturnMap.toString());
						e.printStackTrace();
					}
				}
				/**
				 * Fetching the operation specific metrics to be requested with 'Average'
				 * statistics
				 */
				for (String metric : CloudWatchRequestsConstants.ddbTableOperationMetricsWithAvgStats) {
					// The try wraps the whole operation loop, so a failure on one operation skips
					// the remaining operations for that metric, while later metrics still run.
					try {
						for (String operation : CloudWatchRequestsConstants.ddbOperationDimensions) {
							if (isMinMaxStatsEnabled) {
								for (String stat : CloudWatchRequestsConstants.ddbMetricsStatistics) {
									toReturnMap.put(operation + metric + stat, CloudWatchRequests.getDynamoDBMetric(
											cwClient, metric, tableName, null, operation, null, interval, stat));
								}
							} else {
								toReturnMap.put(operation + metric + "Average", CloudWatchRequests
										.getDynamoDBMetric(cwClient, metric, tableName, null, operation, null,
												interval, "Average"));
							}
						}
					} catch (Exception e) {
						AMLog.debug(
								"AmazonMonitor::DynamoDB::getTableMetrics()::ddbTableOperationMetricsWithAvgStats::Exception="
										+ e.getMessage() + ";metric=" + metric + ";toReturnMap="
										+ toReturnMap.toString());
						e.printStackTrace();
					}
				}
				/**
				 * Fetch table metrics with 'Sum' statistics
				 */
				for (String metric : CloudWatchRequestsConstants.ddbTableMetricsWithSumStats) {
					try {
						// ReturnedItemCount is fetched separately for the Scan and Query operations
						if ("ReturnedItemCount".equalsIgnoreCase(metric)) {
							toReturnMap.put("Scan" + metric, CloudWatchRequests.getDynamoDBMetric(cwClient, metric,
									tableName, null, "Scan", null, interval, "Sum"));
							toReturnMap.put("Query" + metric, CloudWatchRequests.getDynamoDBMetric(cwClient, metric,
									tableName, null, "Query", null, interval, "Sum"));
						} else {
							// Stored under the bare metric name, because all values in this group
							// are Sums.
							toReturnMap.put(metric, CloudWatchRequests.getDynamoDBMetric(cwClient, metric, tableName,
									null, null, null, interval, "Sum"));
						}
					} catch (Exception e) {
						AMLog.debug(
								"AmazonMonitor::DynamoDB::getTableMetrics()::ddbTableMetricsWithSumStats::Exception="
										+ e.getMessage() + ";metric=" + metric + ";toReturnMap="
										+ toReturnMap.toString());
						e.printStackTrace();
					}
				}
				/**
				 * Fetch table's operation specific metrics with 'Sum' statistics
				 */
				for (String metric : CloudWatchRequestsConstants.ddbTableOperationMetricsWithSumStats) {
					try {
						for (String operation : CloudWatchRequestsConstants.ddbOperationDimensions) {
							// One Sum per operation in ddbOperationDimensions, keyed operation
							// plus metric.
							toReturnMap.put(operation + metric, CloudWatchRequests.getDynamoDBMetric(cwClient, metric,
									tableName, null, operation, null, interval, "Sum"));
						}
					} catch (Exception e) {
						AMLog.debug(
								"AmazonMonitor::DynamoDB::getTableMetrics()::ddbTableOperationMetricsWithSumStats::Exception="
										+ e.getMessage() + ";metric=" + metric + ";toReturnMap="
										+ toReturnMap.toString());
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug(
					"AmazonMonitor::DynamoDB::getTableMetrics()::Exception while collecting table metrics::Table="
							+ tableName + ";Region=" + region + ";Exception=" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cwClient != null) {
				// The client is shut down even when the outer catch was reached, and the map holds
				// whatever was collected before the failure.
				cwClient.shutdown();
			}
		}
		return toReturnMap;
	}

	/**
	 * Returns index name mapped to a map of metric name and value, all for one table and one
	 * client.
	 */
	public static HashMap<String, HashMap<String, Double>> getGSIPerformanceMetrics(
			AmazonCloudWatchClientBuilder cwClientBuilder, String tableName, String region, Set<String> globalIndexes,
			int interval) {
		HashMap<String, HashMap<String, Double>> indexesCollectedMetrics = new HashMap<>();
		AmazonCloudWatch cwClient = getAmazonCloudWatchClient(cwClientBuilder, region);
		try {
			if (cwClient != null) {
				List<String> listOfIndexSumMetrics = Arrays.asList(CloudWatchRequestsConstants.ddbIndexSumMetrics);
				for (String index : AWSUtil.nullSafe(globalIndexes)) {
					try {
						HashMap<String, Double> toReturnMap = new HashMap<>();
						for (String metric : CloudWatchRequestsConstants.ddbIndexMetrics) {
							try {
								String stats = null;
								// Metrics listed in ddbIndexSumMetrics use Sum, and every other
								// index metric uses Average.
								if (listOfIndexSumMetrics.contains(metric)) {
									stats = "Sum";
								} else {
									stats = "Average";
								}
								toReturnMap.put(metric, CloudWatchRequests.getDynamoDBMetric(cwClient, metric,
										tableName, index, null, null, interval, stats));
							} catch (Exception e) {
								// A failing metric is only missing from that index's map; the
								// index is still added below.
								e.printStackTrace();
							}
						}
						indexesCollectedMetrics.put(index, toReturnMap);
					} catch (Exception e) {
						AMLog.debug(
								"AmazonMonitor::DynamoDB::getGSIPerformanceMetrics()::Exception=" + e.getMessage()
										+ ";Table=" + tableName + ";Region=" + region + ";globalIndexes="
										+ globalIndexes.toString() + ";Index=" + index);
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::getGSIPerformanceMetrics()::Exception=" + e.getMessage() + ";Table="
					+ tableName + ";Region=" + region + ";globalIndexes=" + globalIndexes.toString());
			e.printStackTrace();
		} finally {
			if (cwClient != null) {
				cwClient.shutdown();
			}
		}

		return indexesCollectedMetrics;
	}

	public static HashMap<String, Double> getStreamPerformanceMetrics(AmazonCloudWatchClientBuilder cwClientBuilder,
			String region, String tableName, String streamLabel, int interval) {
		HashMap<String, Double> responseMap = new HashMap<>();
		AmazonCloudWatch cwClient = getAmazonCloudWatchClient(cwClientBuilder, region);
		try {
			if (cwClient != null) {
				for (String metric : CloudWatchRequestsConstants.ddbStreamsMetrics) {
					try {
						// Each stream metric is a Sum for the GetRecords operation, filtered by
						// the stream label.
						responseMap.put(metric, CloudWatchRequests.getDynamoDBMetric(cwClient, metric, tableName, null,
								"GetRecords", streamLabel, interval, "Sum"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Get Records Latency
				responseMap.put("GetRecordsRequestLatency", CloudWatchRequests.getDynamoDBMetric(cwClient,
						"SuccessfulRequestLatency", tableName, null, "GetRecords", streamLabel, interval, "Average"));
			}
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::DynamoDB::getStreamPerformanceMetrics()::Exception=" + e.getMessage()
					+ ";tableName=" + tableName + ";region=" + region + ";streamLabel=" + streamLabel);
			e.printStackTrace();
		} finally {
			if (cwClient != null) {
				cwClient.shutdown();
			}
		}
		return responseMap;
	}
}
