/*
 * Collects monitoring data for one Amazon RDS database instance and returns it as
 * newline-separated key=value text. callMain checks authentication, reads the instance description
 * through RDSRequests, writes its configuration (plus Aurora cluster and read-replica details) via
 * getServiceConfigData, and then fetches CloudWatch metrics and converts their units in
 * parseRDSOutputData, but only when the instance state counts as available. Instance fields carry
 * state between these steps: getServiceConfigData fills listOfMetricsToBeCollected,
 * clusterIdentifier and isReplication, which getCloudWatchMetrics and getServiceDimensions read
 * afterwards, so configuration must be gathered before metrics. callMain always finishes with
 * script_availability (0 up, 1 down) and script_responsetime=-1.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.rds.model.DBCluster;
import com.amazonaws.services.rds.model.DBClusterMember;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.rds.model.DBInstanceNotFoundException;
import com.amazonaws.services.rds.model.DBInstanceStatusInfo;
import com.calvodex.appmanager.amazon.comm.RDSRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.calvodex.appmanager.amazon.util.CloudWatchRequestsConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class RDSInstanceDataCollector implements CustomDCInf {

	/**
	 * Set to true by getRDSReadReplicaMetrics when the instance has a read-replica source;
	 * getServiceConfigData then adds ReplicationLag to the default metric list and the replication
	 * keys are written.
	 */
	boolean isReplication = false;
	boolean isAuroraClusterType = false;

	/**
	 * Built in callMain from the request properties and reused for the Aurora cluster lookup and
	 * the CloudWatch fetch, so it must be set before either runs.
	 */
	private AWSCredentials awsCredential = null;

	/**
	 * Names of the CloudWatch metrics to request, also the order in which parseRDSOutputData
	 * writes them. getServiceConfigData fills it with an Aurora-specific list for the two
	 * recognised Aurora engines, or otherwise with the general rdsStatList.
	 */
	private List<String> listOfMetricsToBeCollected = new ArrayList<String>();

	private long monitorResourceID = 0;
	private String instanceId = null;
	/**
	 * Set from the instance's cluster identifier in getDBClusterMembers; it stays null for engines
	 * without "aurora" and is still passed as the DBClusterIdentifier dimension.
	 */
	private String clusterIdentifier = null;
	private String region = null;

	/**
	 * Returns the whole collection result as text. Any failure after authentication is turned into
	 * a custom_dc_error_message line with availability 1 instead of being thrown to the caller.
	 */
	@Override
	public String callMain(Properties props) {
		StringBuffer toReturn = new StringBuffer();
		String availability = "0";

		// Authentication runs before any property is parsed; its "error" property supplies the
		// text of the failure message in the else branch.
		Properties checkAuth = CheckAuthentication(props);

		if (checkAuth.getProperty("authentication").toString().equalsIgnoreCase("passed")) {
			try {
				// A missing or non-numeric resourceid makes Long.valueOf throw, which lands in the
				// generic catch below and reports a data-collection failure.
				monitorResourceID = Long.valueOf(props.getProperty("resourceid"));

				instanceId = props.getProperty("INSTANCEID");
				region =  props.getProperty("REGION");

				String accessKey = props.getProperty("accessKey");
				String secretAccessKey = props.getProperty("Password");

				awsCredential = new BasicAWSCredentials(accessKey, secretAccessKey);

				AmazonRDSClientBuilder rdsClientBuilder = ServicesRequests.getRDSClientBuilder(awsCredential);

				// Returns null when no matching instance is found, handled by the else branch as a
				// down instance.
				DBInstance instanceDetails = RDSRequests.getDBInstance(rdsClientBuilder, region, instanceId);

				if (instanceDetails != null) {
					// A null status becomes "-", which checkAvailability treats as available
					// because it matches none of the down states.
					String instanceState = instanceDetails.getDBInstanceStatus() != null ? instanceDetails.getDBInstanceStatus() : "-";
					Integer instanceAllocatedSize =  instanceDetails.getAllocatedStorage() != null ? instanceDetails.getAllocatedStorage() : null;
					availability = checkAvailability(instanceState);

					// Configuration must be built before metrics: getServiceConfigData fills the
					// metric list, the cluster identifier and the replication flag that
					// getCloudWatchMetrics and parseRDSOutputData rely on.
					toReturn.append(getServiceConfigData(instanceDetails));

					// Metrics are fetched only for available states; for example a "stopped"
					// instance gives availability 1 and a message naming that state, with no
					// metric lines.
					if ("0".equals(availability)) {
						toReturn.append(parseRDSOutputData(getCloudWatchMetrics(), instanceAllocatedSize));
					} else {
						toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.amazon.rds.instancestate.down.dcmsg", new String[]{instanceState})).append("\n");
					}
				} else {
					// A null description is reported as down, with no configuration or metric
					// lines.
					availability = "1";
					toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.amazon.rds.dcmsg.nulldetails")).append("\n");
					AMLog.debug("AmazonMonitor::RDS:ResourceID[" + monitorResourceID + "]::callMain()::Issue in instance identifier. Instanceid from API = " + instanceId + ":: Instanceid from Props=" + monitorResourceID);
				}
			} catch (DBInstanceNotFoundException dbexp) {
				availability = "1";
				toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.amazon.rds.instance.removed.dcmsg")).append("\n");
				AMLog.debug("AmazonMonitor::RDS:ResourceID[" + monitorResourceID + "]::callMain()::DBInstanceNotFoundException occurred for instanceResorceID=" + monitorResourceID);
				dbexp.printStackTrace();
			} catch (Exception ee) {
				availability = "1";
				toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.datacollection.failure")).append("\n");
				AMLog.debug("AmazonMonitor::RDS:ResourceID[" + monitorResourceID + "]:: Error occurred while traversing RDS data collector for ResourceID:" + monitorResourceID);
				ee.printStackTrace();
			}
		} else {
			AMLog.debug("AmazonMonitor::RDS:ResourceID[" + monitorResourceID + "]:: Check Authentication failed::" + checkAuth.getProperty("error").toString());
			availability = "1";
			toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[]{checkAuth.getProperty("error")})).append("\n");
		}
		// Written on every path that reaches here, after whichever data or error lines were
		// appended above.
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		toReturn.append("script_responsetime").append("=").append("-1").append("\n");

		return toReturn.toString();
	}

	/**
	 * Fills in the CloudWatchInstance request (service, key, credentials, region, metric names,
	 * metric JSON, dimensions) and fetches it. On any exception the empty map is returned, and
	 * parseRDSOutputData then writes no metric lines.
	 */
	public HashMap<String, Double> getCloudWatchMetrics() {

		HashMap<String, Double> rdsCloudWatchOutput = new HashMap<String, Double>();

		try {
			CloudWatchInstance cwInstance = CloudWatchInstance.getCloudWatchInstance();

			cwInstance.setawsServiceName("RDS");
			cwInstance.setServicePrimaryKey(String.valueOf(monitorResourceID));
			cwInstance.setAWSCredentials(awsCredential);
			cwInstance.setRegion(region);
			cwInstance.setListOfMetricsToBeCollected(listOfMetricsToBeCollected);
			cwInstance.setConfFormat(false);
			cwInstance.setMetricsListJSON(CloudWatchRequestsConstants.rdsMetricsListJson);
			// Dimensions are read from fields set during getServiceConfigData, so this must run
			// after it.
			cwInstance.setServiceIdentifiers(getServiceDimensions());
			cwInstance.fetchCloudWatchMetrics();

			rdsCloudWatchOutput = cwInstance.getScalarMetricsData();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rdsCloudWatchOutput;
	}

	/**
	 * Both dimensions are always put, even when clusterIdentifier is null for an instance outside
	 * a cluster.
	 */
	public HashMap<String, String> getServiceDimensions() {
		HashMap<String, String> serviceDimensions = new HashMap<String, String>();
		serviceDimensions.put("DBInstanceIdentifier",instanceId);
		serviceDimensions.put("DBClusterIdentifier", clusterIdentifier);
		return serviceDimensions;
	}

	/**
	 * Writes one line per name in listOfMetricsToBeCollected, in list order, converting byte-based
	 * values for display; nothing is written when the map is null or empty. Values that are null,
	 * -1 or not positive are written unchanged.
	 */
	public StringBuilder parseRDSOutputData(HashMap<String, Double> tempMap, Integer size) {
		StringBuilder toReturn = new StringBuilder();

		if (tempMap != null && !tempMap.isEmpty()) {

			for (String rdsMetric : listOfMetricsToBeCollected) {
				// The -1.0 start is overwritten by the lookup at once, so a metric absent from the
				// map is written as "null".
				Double value = -1.0;
				try {
					value = tempMap.get(rdsMetric);
					// Example of the conversions below: FreeStorageSpace 50,000,000,000 bytes with
					// 100 GB allocated gives (50 / 100) * 100 = 50.0 percent; FreeableMemory
					// 2,000,000,000 gives 2.0; SwapUsage 5,000,000 gives 5.0;
					// NetworkReceiveThroughput 2048 gives 2.048; VolumeReadIOPs 600 gives 2.0 per
					// second.
					if (value != null && value != -1) {
						// FreeStorageSpace metric is in Bytes so converting to GB and showing it as a percentage of the allocated storage
						if ("FreeStorageSpace".equals(rdsMetric)) {
							// Without an allocated size the raw byte value is written instead of a
							// percentage.
							if (size != null) {
								value = value > 0 ? (((value / 1000000000) / (size)) * 100) : value;
							}
						} else {
							// FreeableMemory, VolumeBytesUsed, FreeLocalStorage metric is in Bytes so converting to GB for showing
							if ("FreeableMemory".equals(rdsMetric) || "VolumeBytesUsed".equals(rdsMetric) || "FreeLocalStorage".equals(rdsMetric)) {
								value = value > 0 ? (value / 1000000000) : value;
							} else {
								//SwapUsage, BinLogDiskUsage, TransactionLogsDiskUsage metric is in Bytes so converting to MB for showing
								if ("SwapUsage".equals(rdsMetric) || "BinLogDiskUsage".equals(rdsMetric) || "TransactionLogsDiskUsage".equals(rdsMetric)) {
									value = value > 0 ? (value / 1000000) : value;
								} else {
									//NetworkReceiveThroughput, NetworkTransmitThroughput metric is in Bytes/Second so converting to KB/Second for showing
									if ("NetworkReceiveThroughput".equals(rdsMetric) || "NetworkTransmitThroughput".equals(rdsMetric)) {
										value = value > 0 ? (value / 1000) : value;
									} else {
										// VolumeReadIOPs, VolumeWriteIOPs metric period is 5 minute. so converting to per second for showing
										if ("VolumeReadIOPs".equals(rdsMetric) || "VolumeWriteIOPs".equals(rdsMetric)) {
											value = value > 0 ? (value / (5 * 60)) : value;
										}
									}
								}
							}
						}
					}	
				} catch(Exception e) {
					e.printStackTrace();
				}

				// The line is written even when a conversion threw, carrying whatever value held
				// at that moment.
				toReturn.append(rdsMetric).append("=").append(value).append("\n");
			}
		}

		return toReturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		return AWSUtil.getInstance().CheckAuthentication(props);
	}

	/**
	 * Returns "1" (down) only for the exact, case-sensitive states stopping, stopped, deleting and
	 * failed, and "0" for any other state.
	 */
	private String checkAvailability(String instanceState) {

		return !("stopping".equals(instanceState)) && !("stopped".equals(instanceState)) && !("deleting".equals(instanceState)) && !("failed".equals(instanceState)) ? "0" : "1";
	}

	/**
	 * Builds the configuration lines and, as a side effect, sets the metric list,
	 * clusterIdentifier and isReplication for the later CloudWatch step. Cluster and replica
	 * lines, when present, come before the fixed key list.
	 */
	public StringBuilder getServiceConfigData (DBInstance instanceDetails) {
		StringBuilder toReturn = new StringBuilder();

		// Every value starts empty so a key is still written with an empty value when the instance
		// lacks that attribute or when an exception stops the reads part way.
		String availbilityZone = "", backupRetentionPeriod = "", dbClusterName = "", dbEngineName = "", dBInstanceArn = "", dBInstanceCreatedTime = "", dBInstanceType = "", dBName = "", endpointAddress = "", endpointPort = "", engineVersion = "", instanceState = "", latestRestorableTime = "", licenseModel = "", masterUserName = "", multiDeployment = "", preferredBackupWindow = "", preferredMaintenanceWindow = "", publiclyAccessible = "", regionFullName = "", storageEncrypted = "", storageType = "";
		Integer allocatedSize = null;
		String rdsEngineName = "NonAurora";
		if (instanceDetails != null) {

			// The full instance description is logged only at log level 4.
			if (AMLog.getLogLevel() == 4) {
				AMLog.debug("AmazonMonitor::RDS:ResourceID[" + monitorResourceID + "]::RDS Data collection started. instanceDetails=" + instanceDetails.toString());
			}

			try {

				if(instanceDetails.getEngine() != null) {

					dbEngineName = instanceDetails.getEngine();

					// Any engine name containing "aurora" gets the cluster lines, but only
					// "aurora-postgresql" (any case) and exactly "aurora" pick Aurora metric
					// lists; "aurora" is also shown as "aurora-mysql". Other Aurora names keep
					// NonAurora and fall back to rdsStatList.
					if(instanceDetails.getEngine().contains("aurora")) {
						dbClusterName = instanceDetails.getDBClusterIdentifier() != null ? instanceDetails.getDBClusterIdentifier() : "";

						toReturn.append(getDBClusterMembers(awsCredential, region, instanceDetails, instanceId));						

						if("aurora-postgresql".equalsIgnoreCase(dbEngineName)) {
							rdsEngineName = "AuroraPgSQL";
							listOfMetricsToBeCollected.addAll(Arrays.asList(CloudWatchRequestsConstants.auroraPgSQLMetrics));
						} else if ("aurora".equals(dbEngineName)) {
							rdsEngineName = "AuroraMySQL";
							dbEngineName = "aurora-mysql";
							listOfMetricsToBeCollected.addAll(Arrays.asList(CloudWatchRequestsConstants.auroraMySQLMetrics));
						}
					}
				}

				// Runs for every engine and must run before the default metric list is built
				// below, because it sets isReplication.
				toReturn.append(getRDSReadReplicaMetrics(awsCredential, region, instanceId, instanceDetails));

				instanceState = instanceDetails.getDBInstanceStatus() != null ? instanceDetails.getDBInstanceStatus() : "";
				// A region missing from the lookup table yields null, written as
				// "RegionFullName=null".
				regionFullName = AmazonResourcesConstants.regionWiseCodeAndNames.get(region);
				dBInstanceType = instanceDetails.getDBInstanceClass() == null ? "" : instanceDetails.getDBInstanceClass();
				dBInstanceCreatedTime = instanceDetails.getInstanceCreateTime() != null ? instanceDetails.getInstanceCreateTime().toString() : "";
				availbilityZone = instanceDetails.getAvailabilityZone() == null ? "" : instanceDetails.getAvailabilityZone();
				masterUserName =  instanceDetails.getMasterUsername() == null ? "" : instanceDetails.getMasterUsername();

				dBName = instanceDetails.getDBName() == null ? "" : instanceDetails.getDBName();
				if(instanceDetails.getEndpoint() != null) {
					endpointAddress =  instanceDetails.getEndpoint().getAddress() == null ? "" : instanceDetails.getEndpoint().getAddress();
					endpointPort =  instanceDetails.getEndpoint().getPort() == null ? "" : instanceDetails.getEndpoint().getPort().toString();
				}
				allocatedSize = instanceDetails.getAllocatedStorage() != null ? instanceDetails.getAllocatedStorage() : null;
				multiDeployment = instanceDetails.getMultiAZ() == null ? "" : instanceDetails.getMultiAZ().toString();
				preferredBackupWindow = instanceDetails.getPreferredBackupWindow() != null ? instanceDetails.getPreferredBackupWindow() : "";
				latestRestorableTime = instanceDetails.getLatestRestorableTime() == null ? "" : instanceDetails.getLatestRestorableTime().toString();
				backupRetentionPeriod = instanceDetails.getBackupRetentionPeriod() == null ? "" : instanceDetails.getBackupRetentionPeriod().toString();
				preferredMaintenanceWindow = instanceDetails.getPreferredMaintenanceWindow() != null ? instanceDetails.getPreferredMaintenanceWindow() : "";
				engineVersion = instanceDetails.getEngineVersion() != null ? instanceDetails.getEngineVersion() : "";
				licenseModel = instanceDetails.getLicenseModel() != null ? instanceDetails.getLicenseModel() : "";
				publiclyAccessible = instanceDetails.isPubliclyAccessible() != null ? instanceDetails.isPubliclyAccessible().toString() : "";
				storageEncrypted = instanceDetails.getStorageEncrypted() != null ? instanceDetails.getStorageEncrypted().toString() : "";
				dBInstanceArn = instanceDetails.getDBInstanceArn() != null ? instanceDetails.getDBInstanceArn() : ""; 
				storageType = instanceDetails.getStorageType() != null ? instanceDetails.getStorageType() : "";

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		toReturn.append("Region=").append(region).append("\n");
		toReturn.append("RegionFullName=").append(regionFullName).append("\n");
		toReturn.append("RdsDBEngine=").append(rdsEngineName).append("\n");
		toReturn.append("DBInstanceId=").append(instanceId).append("\n");
		toReturn.append("DBInstanceType=").append(dBInstanceType).append("\n");
		toReturn.append("DBInstanceCreatedTime=").append(dBInstanceCreatedTime).append("\n");
		toReturn.append("DBInstanceState=").append(instanceState).append("\n");
		toReturn.append("AvailbilityZone=").append(availbilityZone).append("\n");
		toReturn.append("DBEngineName=").append(dbEngineName).append("\n");
		toReturn.append("MasterUserName=").append(masterUserName).append("\n");
		toReturn.append("DBName=").append(dBName).append("\n");
		toReturn.append("EndpointAddress=").append(endpointAddress).append("\n");
		toReturn.append("EndpointPort=").append(endpointPort).append("\n");
		toReturn.append("AllocatedStorage=").append(allocatedSize==null ? "" : allocatedSize).append("\n");
		toReturn.append("Multi(A-Z)Deployment=").append(multiDeployment).append("\n");
		toReturn.append("PreferredBackupWindow=").append(preferredBackupWindow).append("\n");
		toReturn.append("LatestRestorableTime=").append(latestRestorableTime).append("\n");
		toReturn.append("BackupRetentionPeriod=").append(backupRetentionPeriod).append("\n");
		toReturn.append("PreferredMaintenanceWindow=").append(preferredMaintenanceWindow).append("\n");
		toReturn.append("EngineVersion=").append(engineVersion).append("\n");
		toReturn.append("LicenseModel=").append(licenseModel).append("\n");
		toReturn.append("PubliclyAccessible=").append(publiclyAccessible).append("\n");
		toReturn.append("StorageEncrypted=").append(storageEncrypted).append("\n");
		toReturn.append("DBInstanceArn=").append(dBInstanceArn).append("\n");
		toReturn.append("StorageType=").append(storageType).append("\n");
		toReturn.append("ClusterName=").append(dbClusterName).append("\n");

		// The default list is used only when no Aurora list was added, so an Aurora replica gets
		// no ReplicationLag entry.
		if (listOfMetricsToBeCollected.isEmpty()) {
			listOfMetricsToBeCollected.addAll(Arrays.asList(CloudWatchRequestsConstants.rdsStatList));
			if (isReplication) {
				listOfMetricsToBeCollected.add("ReplicationLag");
			}
		}

		return toReturn;
	}

	/**
	 * this method identifies DB instance is a member of an aurora cluster 
	 * and collects cluster related configuration
	 * 
	 */
	private String getDBClusterMembers (AWSCredentials awsCredential, String region, DBInstance instanceDetails, String rdsInstanceIdendifier) {
		// Defaults report the instance as a non-writer READER unless its member entry in the
		// cluster says it is the writer.
		StringBuilder clusterConfiguration = new StringBuilder();
		String clusterEndpoint = "", readerEndpoint = "", clusterARN = "";
		Date clusterCreatedTime = null;
		String isDBInstanceAClusterWriter = "false";
		String clusterInstanceRole = "READER";
		String clusterGroupStatus = "";
		// Stored in the shared field so getServiceDimensions can send it as the
		// DBClusterIdentifier dimension.
		clusterIdentifier = instanceDetails.getDBClusterIdentifier();

		// An instance with no cluster identifier gets an empty string and no cluster keys.
		if (clusterIdentifier != null && !"".equals(clusterIdentifier)) {
			isAuroraClusterType = true;
			try {
				AmazonRDSClientBuilder rdsClientBuilder = ServicesRequests.getRDSClientBuilder(awsCredential);

				DBCluster dbClusterDetails = RDSRequests.getDBClusterInstance(rdsClientBuilder, region, clusterIdentifier);
				if (dbClusterDetails != null) {

					List<DBClusterMember> clusterMembers = dbClusterDetails.getDBClusterMembers();
					// The member is matched by instance identifier ignoring case. Each member has
					// its own try, so if one entry throws (for example a null writer flag being
					// unboxed) the remaining members are still checked.
					for (DBClusterMember dbInstance : clusterMembers) {
						try {
							if (rdsInstanceIdendifier.equalsIgnoreCase(dbInstance.getDBInstanceIdentifier())) {
								if (dbInstance.getIsClusterWriter()) {
									isDBInstanceAClusterWriter = "true";
									clusterInstanceRole = "WRITER";
								}
								clusterGroupStatus = dbInstance.getDBClusterParameterGroupStatus();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}

					clusterEndpoint = dbClusterDetails.getEndpoint() != null ? dbClusterDetails.getEndpoint() : "";
					readerEndpoint = dbClusterDetails.getReaderEndpoint() != null ? dbClusterDetails.getReaderEndpoint() : "";
					clusterARN = dbClusterDetails.getDBClusterArn() != null ? dbClusterDetails.getDBClusterArn() : "";
					if (dbClusterDetails.getClusterCreateTime() != null) {
						clusterCreatedTime = dbClusterDetails.getClusterCreateTime();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cluster keys are written even when the lookup failed or returned null, carrying the
			// default values.
			clusterConfiguration.append("ClusterARN=").append(clusterARN).append("\n");
			clusterConfiguration.append("ClusterEndpoint=").append(clusterEndpoint).append("\n");
			clusterConfiguration.append("ClusterReaderEndpoint=").append(readerEndpoint).append("\n");
			clusterConfiguration.append("ClusterCreatedTime=").append(clusterCreatedTime==null ? "" : clusterCreatedTime).append("\n");
			clusterConfiguration.append("ClusterIsWriter=").append(isDBInstanceAClusterWriter).append("\n");
			clusterConfiguration.append("ClusterRole=").append(clusterInstanceRole).append("\n");
			clusterConfiguration.append("ClusterGroupStatus=").append(clusterGroupStatus).append("\n");
		}
		return clusterConfiguration.toString();
	}

	/**
	 * Detects whether the instance is a read replica and, if so, returns its source ARN, source
	 * id, source region and the first status entry. Non-replicas return an empty string.
	 */
	private String getRDSReadReplicaMetrics(AWSCredentials credentials, String region, String instanceId, DBInstance instanceDetails) {
		StringBuilder toReturn = new StringBuilder();
		String replicationSourceARN = "", replicationSourceId = "", replicationSourceRegion = "";
		String replicationStatusType = "", replicationStatus = ""; 
		try {
			String replicationSourceIdentifier = instanceDetails.getReadReplicaSourceDBInstanceIdentifier();

			if (replicationSourceIdentifier != null && !"".equals(replicationSourceIdentifier)) {
				isReplication = true;

				// An identifier containing ":" is treated as a full ARN: the region is its fourth
				// colon-separated field, so "arn:aws:rds:eu-west-1:acct:db:src" gives region
				// "eu-west-1", and the source id is cut from the ARN's end.
				if (replicationSourceIdentifier.contains(":")) {
					replicationSourceARN = replicationSourceIdentifier;
					replicationSourceId = replicationSourceARN.substring(replicationSourceARN.lastIndexOf(58)+1);
					replicationSourceRegion = replicationSourceARN.split(":", 5)[3];
				} else {
					// A plain identifier means a source in the same region, so its ARN is made by
					// replacing this instance's id in the instance's own ARN, for example
					// ".../db:replica1" with source "src1" becomes ".../db:src1"; String.replace
					// changes every occurrence of the id.
					String instanceARN = instanceDetails.getDBInstanceArn() != null ? instanceDetails.getDBInstanceArn() : "";
					replicationSourceARN = instanceARN.replace(instanceId, replicationSourceIdentifier);
					replicationSourceId = replicationSourceIdentifier;
					replicationSourceRegion = region;
				}

				// Only the first status entry is used; the loop breaks after reading it.
				if (instanceDetails.getStatusInfos() != null) {
					List<DBInstanceStatusInfo> DBInstanceStatusInfoList = instanceDetails.getStatusInfos();
					for (Iterator iterator = DBInstanceStatusInfoList.iterator(); iterator.hasNext();) {
						DBInstanceStatusInfo dbInfo = (DBInstanceStatusInfo) iterator.next();
						replicationStatusType = dbInfo.getStatusType() != null ? dbInfo.getStatusType() : "";
						replicationStatus = dbInfo.getStatus() != null ? dbInfo.getStatus() : "";
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::RDS:InstanceID[" + instanceId + "]::getRDSReadReplicaMetrics()::Exception occurred. Exception=" + e.getMessage());
		}

		// Replication keys are written only for replicas, even if an exception above left some of
		// their values empty.
		if (isReplication) {
			toReturn.append("IsReplication=").append(isReplication).append("\n");
			toReturn.append("ReplicationSourceARN=").append(replicationSourceARN).append("\n");
			toReturn.append("ReplicationSourceRegion=").append(replicationSourceRegion).append("\n");
			toReturn.append("ReplicationSource=").append(replicationSourceId).append("\n");
			toReturn.append("ReplicationStatusType=").append(replicationStatusType).append("\n");
			toReturn.append("ReplicationStatus=").append(replicationStatus).append("\n");
		}
		return toReturn.toString();
	}
}
