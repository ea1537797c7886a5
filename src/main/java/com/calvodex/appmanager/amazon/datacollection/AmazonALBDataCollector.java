/*
 * Collects configuration, target health and CloudWatch metrics for one AWS application or network
 * load balancer and returns them as newline-separated key=value text plus pipe-delimited tables
 * wrapped in "<--table ... starts-->" and "<--table ... ends-->" markers. callMain parses the
 * monitor properties, checks the credentials, describes the load balancer and then appends two
 * blocks in order: the configuration block, then the metrics block. The configuration step fills
 * the shared target-group list and the comma-joined target-group ID string. The metrics step reads
 * both of them, for the CloudWatch dimension and for the per-group rows, so that order must be
 * kept.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.elasticloadbalancingv2.model.AvailabilityZone;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancer;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetGroup;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetHealthDescription;
import com.calvodex.appmanager.amazon.comm.ELBRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchRequestsConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Keeps per-poll state in instance fields, so the helper methods below read values that callMain
 * and the configuration step set earlier in the same call.
 */
public class AmazonALBDataCollector implements CustomDCInf {

	private AWSCredentials awsCredential = null;
	private String awsRegion = null;
	private String loadBalancerARN = null;
	private String loadBalancerID = null;
	/**
	 * -1 marks "not yet parsed"; callMain treats any value at or below -1 as invalid input.
	 */
	private long monitorResourceID = -1;
	/**
	 * Poll interval in minutes, used as the divisor that turns period totals into per-minute
	 * rates.
	 */
	private int pollInterval = 10;

	/**
	 * Comma-joined target-group IDs in the "targetgroup/<name>/<id>" form, built while listing
	 * target groups and sent as the TargetGroup CloudWatch dimension.
	 */
	private String listOfTargetGroupsIDs = "";
	/**
	 * Cleared only when the described state is not "active"; it then makes the metrics step write
	 * empty tables instead of querying CloudWatch.
	 */
	private boolean isLoadBalancerRunning = true;

	/**
	 * Filled while listing target groups and read again by both conversion methods to emit one row
	 * per group.
	 */
	private List<TargetGroup> targetGroupsList = new ArrayList<TargetGroup>();

	/**
	 * Chooses between the ALB and NLB metric sets, table layouts and the SecurityGroups line.
	 */
	boolean isApplicationLoadBalancerMonitor = false;

	@Override
	public Properties CheckAuthentication(Properties props) {
		// Returns Properties whose "authentication" value callMain compares with "passed" and
		// whose "error" value feeds the failure message.
		return AWSUtil.getInstance().CheckAuthentication(props);
	}

	@Override
	public String callMain(Properties props) {
		// availability "0" is the success value; every failure branch below sets it to "1", while
		// an inactive load balancer keeps "0" and only adds an error message.
		StringBuffer toReturn = new StringBuffer();
		String availability = "0";
		String customDCErrorMsg = null;
		String monitorType = props.getProperty("RESOURCETYPE");
		// resourceid and pollintervalinmin are parsed before the null check below, so both must be
		// present as numeric strings when this method is called.
		monitorResourceID = Long.valueOf(props.getProperty("resourceid"));
		loadBalancerARN = props.getProperty("LOADBALANCERARN");
		awsRegion = props.getProperty("REGION");
		pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
		String accessKey = props.getProperty("accessKey");
		String secretAccessKey = props.getProperty("Password");
		if (monitorType == null || accessKey == null || secretAccessKey == null ||monitorResourceID <= -1 || loadBalancerARN == null || awsRegion == null) {
			availability = "1";
			customDCErrorMsg = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs"); 
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::callMain():: Invalid input monitor arguments.");
			
		}else {
			// Any resource type other than ApplicationLoadBalancer, compared case-insensitively,
			// is handled as a network load balancer.
			isApplicationLoadBalancerMonitor = "ApplicationLoadBalancer".equalsIgnoreCase(monitorType);
			awsCredential = new BasicAWSCredentials(accessKey, secretAccessKey);
			Properties checkAuth = CheckAuthentication(props);
			if (checkAuth.getProperty("authentication").equals("passed")) {
				// Keeps everything after the first "/", which gives the CloudWatch LoadBalancer
				// dimension; for example
				// "arn:aws:elasticloadbalancing:us-east-1:111122223333:loadbalancer/app/my-lb/50dc6c495c0c9188"
				// becomes "app/my-lb/50dc6c495c0c9188". With no "/", indexOf returns -1 and the
				// whole ARN is kept.
				loadBalancerID = loadBalancerARN.substring(loadBalancerARN.indexOf("/") + 1);
				LoadBalancer loadBalancerInfo = ELBRequests.describeLoadBalancer(awsCredential, awsRegion, loadBalancerARN, null, monitorResourceID);
				if(loadBalancerInfo != null) {
					// The describe call signals a missing load balancer through the scheme value
					// "LoadBalancerNotFound" on the returned object, not through a null result.
					if("LoadBalancerNotFound".equals(loadBalancerInfo.getScheme())) {
						availability = "1";
						customDCErrorMsg =  FormatUtil.getString("am.amazon.elb.notfound.dcmsg"); 
						AMLog.debug("AmazonMonitor::ELB::ResourceID["+monitorResourceID+"]::callMain()::LoadBalancerNotFoundException occurred for the load balancer="+loadBalancerID); 						
					}else {
						String loadBalancerState = loadBalancerInfo.getState() != null ? loadBalancerInfo.getState().getCode() : "";
						// A missing state gives "" here, which also counts as not active.
						if(!"active".equals(loadBalancerState)) {
							isLoadBalancerRunning = false;
							AMLog.debug("AmazonMonitor::ELB::ResourceID["+monitorResourceID+"]::callMain()::Load Balancer state is 'Inactive'::LoadBalancerARN="+loadBalancerARN+";;Region="+awsRegion);  						
							customDCErrorMsg = FormatUtil.getString("am.amazon.elb.status.inactive", new String[] {loadBalancerState});
						}					
						//Loadbalancer configuration info
						toReturn.append(getLoadBalancerConfigurationInfo(loadBalancerInfo));
						//Metrics data
						toReturn.append(getCloudWatchMetrics());
					}
				}else {
					availability = "1";
					customDCErrorMsg = FormatUtil.getString("am.amazon.elb.dcmsg.nulldetails");
					AMLog.debug("AmazonMonitor::ELB::ResourceID["+monitorResourceID+"]::callMain()::Issue in fetching ELB details via 'describeLoadBalancers' API");
				}
			}else {
				availability = "1";
				customDCErrorMsg = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[] { checkAuth.getProperty("error") });
				AMLog.debug("AmazonMonitor::ELB:ResourceID["+monitorResourceID+"]::"+" Check Authentication failed::"+checkAuth.getProperty("error"));
			}
		}
		// The error message line, when present, is written before the availability and
		// response-time lines.
		if(customDCErrorMsg != null) {
			toReturn.append("custom_dc_error_message").append("=").append(customDCErrorMsg).append("\n");
		}
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		// Response time is always reported as -1.
		toReturn.append("script_responsetime").append("=").append("-1").append("\n");

		return toReturn.toString();
	}

	/**
	 * Builds the CloudWatch dimension map from values set earlier in the poll, so it is only
	 * meaningful after the configuration step has filled listOfTargetGroupsIDs.
	 */
	private HashMap<String, String> getServiceDimensions() {
		HashMap<String, String> serviceDimensions = new HashMap<String, String>();
		serviceDimensions.put("LoadBalancer", loadBalancerID);
		serviceDimensions.put("TargetGroup", listOfTargetGroupsIDs);
		return serviceDimensions;
	}

	/**
	 * Configures the CloudWatch helper with credentials, region, interval, metric list and
	 * dimensions before fetchCloudWatchMetrics, then hands its scalar and tabular results to the
	 * converter that matches the load-balancer type. Any exception is logged and yields whatever
	 * text was built so far, possibly empty.
	 */
	private String getCloudWatchMetrics() {
		StringBuilder toReturn = new StringBuilder();
		try {
			if(isLoadBalancerRunning) {
				CloudWatchInstance cwInstance = CloudWatchInstance.getCloudWatchInstance();
				cwInstance.setServicePrimaryKey(String.valueOf(monitorResourceID));
				cwInstance.setAWSCredentials(awsCredential);
				cwInstance.setRegion(awsRegion);					
				cwInstance.setInterval(pollInterval);
				if (isApplicationLoadBalancerMonitor) {
					cwInstance.setawsServiceName("ALB");
					cwInstance.setListOfMetricsToBeCollected(Arrays.asList(CloudWatchRequestsConstants.applicationLoadBalancersMetrics));
					cwInstance.setMetricsListJSON(CloudWatchRequestsConstants.albMetricsListJSON);
				} else {
					cwInstance.setawsServiceName("NLB");
					cwInstance.setListOfMetricsToBeCollected(Arrays.asList(CloudWatchRequestsConstants.networkLoadBalancersMetrics));
					cwInstance.setMetricsListJSON(CloudWatchRequestsConstants.nlbMetricsListJSON);
				}
				cwInstance.setServiceIdentifiers(getServiceDimensions());
				// Passing false asks the helper for raw data maps; the conversion into key=value
				// text is done by the methods below.
				cwInstance.setConfFormat(false);											
				cwInstance.fetchCloudWatchMetrics();
				if (isApplicationLoadBalancerMonitor) {
					toReturn.append(convertALBMetricsToCONFFormat(cwInstance.getScalarMetricsData(), cwInstance.getTabularMetricsData()));
				} else {
					toReturn.append(convertNLBMetricsToCONFFormat(cwInstance.getScalarMetricsData(), cwInstance.getTabularMetricsData()));
				}
			}else {
				// With the load balancer not active, the converters still emit the Target Groups
				// table, with -1 for every metric cell of each known group.
				if (isApplicationLoadBalancerMonitor) {
					toReturn.append(convertALBMetricsToCONFFormat(null, null));
				} else {
					toReturn.append(convertNLBMetricsToCONFFormat(null, null));
				}
			}
		}catch(Exception e) {
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::getCloudWatchMetrics():: Exception while fetching cloudwatch metrics. Exception="+e.getMessage());
			e.printStackTrace();
		}
		return toReturn.toString();		
	}

	/**
	 * Every field starts as "" so that each key is still written when the SDK call or parsing
	 * throws part way; values the SDK returns as null are appended as "null". The target-group
	 * listing is appended last, which also fills the state that the metrics step needs.
	 */
	private StringBuilder getLoadBalancerConfigurationInfo(LoadBalancer loadBalancerInfo) {
		StringBuilder configData = new StringBuilder();
		String securityGroups = "";
		String type = "";
		String state = "";
		String vpcId = "";
		String dnsName = "";
		String availabilityZones = "";
		String createdTime = "";
		String scheme = "";
		String ipAddressType = "";
		try {
			type = loadBalancerInfo.getType();
			state = loadBalancerInfo.getState() != null ? loadBalancerInfo.getState().getCode() : "";
			vpcId = loadBalancerInfo.getVpcId();
			dnsName = loadBalancerInfo.getDNSName();
			if(loadBalancerInfo.getAvailabilityZones() != null && !loadBalancerInfo.getAvailabilityZones().isEmpty()) {
				List<AvailabilityZone> listOfAZs = loadBalancerInfo.getAvailabilityZones();
				for(AvailabilityZone az : listOfAZs) {
					String zoneName = az.getZoneName();
					if(zoneName != null && !"".equals(zoneName)) {
						// Joins zone names with commas and no spaces, skipping null or empty
						// names; for example zones a and b give "us-east-1a,us-east-1b".
						availabilityZones = availabilityZones.isEmpty() ? zoneName : availabilityZones+","+zoneName;
					}
				}
			}
			createdTime = loadBalancerInfo.getCreatedTime() != null ? loadBalancerInfo.getCreatedTime().toString() : "";
			scheme = loadBalancerInfo.getScheme();
			ipAddressType = loadBalancerInfo.getIpAddressType();
			if(isApplicationLoadBalancerMonitor && loadBalancerInfo.getSecurityGroups() != null && !loadBalancerInfo.getSecurityGroups().isEmpty()) {
				// Strips the brackets from the list's string form, so "[sg-1, sg-2]" becomes
				// "sg-1, sg-2".
				securityGroups = loadBalancerInfo.getSecurityGroups().toString().replace("[","").replace("]","");
			}			
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::getLoadBalancerConfigurationInfo():: Exception occurred while fetching LB config data. Error="+e.getMessage()+";;LBArn="+loadBalancerARN+";;output="+configData.toString());
		}
		// Only application load balancers get a SecurityGroups line.
		if(isApplicationLoadBalancerMonitor) {
			configData.append("SecurityGroups").append("=").append(securityGroups).append("\n");
		}
		configData.append("Type").append("=").append(type).append("\n");
		configData.append("State").append("=").append(state).append("\n");
		configData.append("VpcId").append("=").append(vpcId).append("\n");
		configData.append("DNSName").append("=").append(dnsName).append("\n");
		configData.append("AvailabilityZones").append("=").append(availabilityZones).append("\n");
		configData.append("CreatedTime").append("=").append(createdTime).append("\n");
		configData.append("Scheme").append("=").append(scheme).append("\n");
		configData.append("IPAddressType").append("=").append(ipAddressType).append("\n");
		configData.append("LoadBalancerId").append("=").append(loadBalancerID).append("\n");
		configData.append("Region").append("=").append(awsRegion).append("\n");
		configData.append(fetchListOfTargetGroupsAndTargetHealths());
		return configData;
	}

	/**
	 * Emits the Targets Details table: a header row, then the target rows of every target group
	 * returned for this load balancer. While looping it also appends each group's ID to
	 * listOfTargetGroupsIDs.
	 */
	private StringBuilder fetchListOfTargetGroupsAndTargetHealths() {
		StringBuilder targetconfigData = new StringBuilder();
		targetconfigData.append("<--table Targets Details starts-->\n");
		targetconfigData.append("TargetID\t|TargetGroupName\t|Port\t|Status\t|Reason\t|Display Name\n");
		targetGroupsList.addAll(ELBRequests.describeTargetGroupsInfo(awsCredential, loadBalancerARN, awsRegion));
		// A failure for one target group is caught inside the loop, so the remaining groups are
		// still processed.
		if(targetGroupsList != null && !targetGroupsList.isEmpty()) {
			for(TargetGroup tg : targetGroupsList) {
				try {
					if(tg.getTargetGroupArn() != null) {
						targetconfigData.append(getTargetsHealthConfigInfo(tg));
						// Keeps the ARN from "targetgroup/" onwards, so
						// "arn:aws:elasticloadbalancing:us-east-1:111122223333:targetgroup/my-tg/73e2d6bc24d8a067"
						// becomes "targetgroup/my-tg/73e2d6bc24d8a067", the same form used as the
						// key of the tabular metrics. An ARN without "targetgroup/" makes
						// substring(-1) throw, and the catch below handles it.
						String targetGroupID = tg.getTargetGroupArn().substring(tg.getTargetGroupArn().indexOf("targetgroup/"));
						// The first ID is stored alone; later ones are appended after a comma.
						listOfTargetGroupsIDs = "".equals(listOfTargetGroupsIDs) ? targetGroupID : listOfTargetGroupsIDs+","+targetGroupID;
					}
				}catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::fetchListOfTargetGroupsAndTargetHealths():: Exception while fetching list of TargetGroups and its targets health. Exception="+e.getMessage()+";;TargetGroupIDs="+listOfTargetGroupsIDs);
				}
			}
		}
		targetconfigData.append("<--table Targets Details ends-->\n");
		return targetconfigData;
	}

	/**
	 * Writes one pipe-separated row per registered target, matching the six-column Targets Details
	 * header. An error on one target is caught per row; an error in the describe call itself is
	 * caught by the outer handler and leaves the result empty.
	 */
	private StringBuilder getTargetsHealthConfigInfo(TargetGroup targetGroupInfo) {
		StringBuilder configData = new StringBuilder();
		try {
			List<TargetHealthDescription> targetHealths = ELBRequests.describeTargetHealthInfo(awsCredential, targetGroupInfo.getTargetGroupArn(), awsRegion);
			if(targetHealths != null && !targetHealths.isEmpty()) {
				for(TargetHealthDescription tg : targetHealths) {
					try {
						// The first column prefixes the target ID with the group name, as in
						// "web-tg_i-0abc", so a target registered in two groups gets distinct row
						// IDs.
						configData.append(targetGroupInfo.getTargetGroupName()+"_"+tg.getTarget().getId()).append("|");
						//TargetGroupName
						configData.append(targetGroupInfo.getTargetGroupName()).append("|");
						//Port
						configData.append(tg.getTarget() != null ? (Object) tg.getTarget().getPort() : "").append("|");
						//Status
						String state = (tg.getTargetHealth() != null && tg.getTargetHealth().getState() != "") ? tg.getTargetHealth().getState() : "";
						configData.append(state).append("|");
						//Reason
						String reason = (tg.getTargetHealth() != null && tg.getTargetHealth().getReason() != null) ? tg.getTargetHealth().getReason() : "";
						// A healthy target with no reason gets "Target.PassedHealthChecks"; any
						// other state keeps the SDK reason, or "" when none is given.
						configData.append(("healthy".equalsIgnoreCase(state) ? ("".equals(reason) ? "Target.PassedHealthChecks" : reason) : reason)).append("|");
						//DisplayName
						configData.append(tg.getTarget().getId()).append("\n");
					}catch(Exception e) {
						AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::getTargetsHealthConfigInfo():: Exception while fetching list of Targets and health details. Exception="+e.getMessage()+";;targetHealths="+targetHealths);
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return configData;
	}

	/**
	 * Writes the ALB scalar metrics, two derived per-minute rates, then one Target Groups row per
	 * entry in targetGroupsList. Rows come from the stored list, not from the metric data, so a
	 * group with no metrics still gets a row of -1 values.
	 */
	private StringBuilder convertALBMetricsToCONFFormat(HashMap<String,Double> scalarData, HashMap<String, HashMap<String, HashMap<String, Double>>> tabularData) {
		StringBuilder toReturn = new StringBuilder();
		try {
			if(scalarData != null && !scalarData.isEmpty()) {
				toReturn.append(AWSUtil.getInstance().parseAndConvertToConfFormat(scalarData));
				// -1 is written when a source metric is missing or negative.
				double requestsCountPerMin = -1;
				double bytesProcessedPerMin = -1;
				if(scalarData.get("RequestCount") != null && scalarData.get("RequestCount") > -1) {
					// The period total is divided by the poll interval in minutes; for example
					// RequestCount 600 with a 10-minute interval gives 60.0. The division is done
					// in floating point, so an interval of 0 gives Infinity or NaN rather than an
					// exception.
					requestsCountPerMin = scalarData.get("RequestCount") / pollInterval;
				}
				if(scalarData.get("ProcessedBytes") != null && scalarData.get("ProcessedBytes") > -1) {
					bytesProcessedPerMin = scalarData.get("ProcessedBytes") / pollInterval;
				}
				toReturn.append("RequestCountPerMin").append("=").append(requestsCountPerMin).append("\n");
				toReturn.append("ProcessedBytesPerMin").append("=").append(bytesProcessedPerMin).append("\n");
			}
		}catch(Exception e) {
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertALBMetricsToCONFFormat():: Exception while looping ALB scalar metrics. Exception="+e.getMessage()+";;toReturn="+toReturn);
			e.printStackTrace();
		}
		toReturn.append("<--table Target Groups starts-->\n");
		toReturn.append("GroupName\t|Type\t|Protocol\t|Port\t|HealthTimeout\t|HealthInterval\t|HealthyHostCount\t|UnHealthyHostCount\t|TargetResponseTime\t|RequestCountPerTarget\t|RequestCount\t|TargetConnectionErrorCount\t|TargetTLSNegotiationErrorCount\t|HTTPCode_Target_2XX_Count\t|HTTPCode_Target_3XX_Count\t|HTTPCode_Target_4XX_Count\t|HTTPCode_Target_5XX_Count\n");
		HashMap<String, HashMap<String, Double>> targetGroupsData = null;
		if(tabularData != null && !tabularData.isEmpty()) {
			// Only the "Target Groups" entry of the tabular data is used; it maps each
			// target-group ID to that group's metric values.
			targetGroupsData = tabularData.get("Target Groups");
		}
		for(TargetGroup tg : targetGroupsList) {
			try {
				String targetGroupID = tg.getTargetGroupArn().substring(tg.getTargetGroupArn().indexOf("targetgroup/"));
				String targetGroupName = tg.getTargetGroupName();
				String protocol = tg.getProtocol();
				int port = tg.getPort();
				String targetGroupType = tg.getTargetType();
				int timeout = tg.getHealthCheckTimeoutSeconds();
				int interval = tg.getHealthCheckIntervalSeconds();
				toReturn.append(targetGroupName).append("|").append(targetGroupType).append("|").append(protocol).append("|");
				toReturn.append(port).append("|").append(timeout).append("|").append(interval).append("|");
				// Looks up metrics by the same "targetgroup/..." ID that was sent as the
				// dimension; a metric absent from a group's map is appended as "null".
				HashMap<String,Double> targetGroupMetrics = ((targetGroupsData != null && !targetGroupsData.isEmpty()) ? targetGroupsData.get(targetGroupID) : null); 
				if(targetGroupMetrics != null) {
					toReturn.append(targetGroupMetrics.get("HealthyHostCount")).append("|");
					toReturn.append(targetGroupMetrics.get("UnHealthyHostCount")).append("|");
					toReturn.append(targetGroupMetrics.get("TargetResponseTime")).append("|");
					toReturn.append(targetGroupMetrics.get("RequestCountPerTarget")).append("|");
					toReturn.append(targetGroupMetrics.get("RequestCount")).append("|");
					toReturn.append(targetGroupMetrics.get("TargetConnectionErrorCount")).append("|");
					toReturn.append(targetGroupMetrics.get("TargetTLSNegotiationErrorCount")).append("|");
					toReturn.append(targetGroupMetrics.get("HTTPCode_Target_2XX_Count")).append("|");
					toReturn.append(targetGroupMetrics.get("HTTPCode_Target_3XX_Count")).append("|");
					toReturn.append(targetGroupMetrics.get("HTTPCode_Target_4XX_Count")).append("|");
					toReturn.append(targetGroupMetrics.get("HTTPCode_Target_5XX_Count")).append("\n");
				}else {
					// Eleven -1 values, one for each metric column in the header, so the row keeps
					// the same width as a row with data.
					toReturn.append("-1").append("|").append("-1").append("|").append("-1").append("|");
					toReturn.append("-1").append("|").append("-1").append("|").append("-1").append("|");
					toReturn.append("-1").append("|").append("-1").append("|").append("-1").append("|");
					toReturn.append("-1").append("|").append("-1").append("\n");
				}
			}catch(Exception e) {
				AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertALBMetricsToCONFFormat():: Exception while looping ALB CONF tabular metrics. Exception="+e.getMessage()+";;toReturn="+toReturn);
				e.printStackTrace();
			}
		}
		toReturn.append("<--table Target Groups ends-->\n");
		// At log level 4 the raw inputs are also dumped to the debug log.
		if(AMLog.getLogLevel() == 4) {
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertALBMetricsToCONFFormat()::targetGroupsList="+(targetGroupsList != null ? targetGroupsList.toString() : ""));
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertALBMetricsToCONFFormat()::scalarData="+(scalarData != null ? scalarData.toString() : ""));
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertALBMetricsToCONFFormat()::tabularData="+(tabularData != null ? tabularData.toString() : ""));
		}
		return toReturn;
	}

	
	/**
	 * Works the same way as the ALB converter but with the NLB metric set: two derived rates from
	 * ProcessedBytes and ProcessedBytes_TLS, and only healthy and unhealthy host counts per target
	 * group.
	 */
	private StringBuilder convertNLBMetricsToCONFFormat(HashMap<String,Double> scalarData, HashMap<String, HashMap<String, HashMap<String, Double>>> tabularData) {
		StringBuilder toReturn = new StringBuilder();
		try {
			if(scalarData != null && !scalarData.isEmpty()) {
				toReturn.append(AWSUtil.getInstance().parseAndConvertToConfFormat(scalarData));
				double tcpBytesProcessedPerMin = -1;
				double tlsBytesProcessedPerMin = -1;
				if(scalarData.get("ProcessedBytes") != null && scalarData.get("ProcessedBytes") > -1) {
					// For example ProcessedBytes 3000000 with a 10-minute interval gives 300000.0
					// bytes per minute; a missing or negative value leaves -1.
					tcpBytesProcessedPerMin = scalarData.get("ProcessedBytes") / pollInterval;
				}
				if(scalarData.get("ProcessedBytes_TLS") != null && scalarData.get("ProcessedBytes_TLS") > -1) {
					tlsBytesProcessedPerMin = scalarData.get("ProcessedBytes_TLS") / pollInterval;
				}
				toReturn.append("ProcessedBytesPerMin").append("=").append(tcpBytesProcessedPerMin).append("\n");
				toReturn.append("ProcessedBytesTLSPerMin").append("=").append(tlsBytesProcessedPerMin).append("\n");
			}
		}catch(Exception e) {
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertNLBMetricsToCONFFormat():: Exception while looping ALB scalar metrics. Exception="+e.getMessage()+";;toReturn="+toReturn);
			e.printStackTrace();
		}		
		toReturn.append("<--table Target Groups starts-->\n");
		toReturn.append("GroupName\t|Type\t|Protocol\t|Port\t|HealthTimeout\t|HealthInterval\t|HealthyHostCount\t|UnHealthyHostCount\n");
		HashMap<String, HashMap<String, Double>> targetGroupsData = null;
		if(tabularData != null && !tabularData.isEmpty()) {
			targetGroupsData = tabularData.get("Target Groups");
		}
		// Rows again come from targetGroupsList, so groups without metric data get -1 cells.
		for(TargetGroup tg : targetGroupsList) {
			try {
				String targetGroupID = tg.getTargetGroupArn().substring(tg.getTargetGroupArn().indexOf("targetgroup/"));
				String targetGroupName = tg.getTargetGroupName();
				String protocol = tg.getProtocol();
				int port = tg.getPort();
				String targetGroupType = tg.getTargetType();
				int timeout = tg.getHealthCheckTimeoutSeconds();
				int interval = tg.getHealthCheckIntervalSeconds();
				toReturn.append(targetGroupName).append("|").append(targetGroupType).append("|").append(protocol).append("|");
				toReturn.append(port).append("|").append(timeout).append("|").append(interval).append("|");
				HashMap<String,Double> targetGroupMetrics = ((targetGroupsData != null && !targetGroupsData.isEmpty()) ? targetGroupsData.get(targetGroupID) : null); 
				if(targetGroupMetrics != null) {
					toReturn.append(targetGroupMetrics.get("HealthyHostCount")).append("|");
					toReturn.append(targetGroupMetrics.get("UnHealthyHostCount")).append("\n");
				}else {
					// Two -1 values match the two metric columns in the NLB header.
					toReturn.append("-1").append("|").append("-1").append("\n");
				}
			}catch(Exception e) {
				AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertNLBMetricsToCONFFormat():: Exception while looping ALB CONF tabular metrics. Exception="+e.getMessage()+";;toReturn="+toReturn);
				e.printStackTrace();
			}
		}
		toReturn.append("<--table Target Groups ends-->\n");
		// At log level 4 the same raw inputs are dumped to the debug log as in the ALB converter.
		if(AMLog.getLogLevel() == 4) {
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertNLBMetricsToCONFFormat()::targetGroupsList="+(targetGroupsList != null ? targetGroupsList.toString() : ""));
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertNLBMetricsToCONFFormat()::scalarData="+(scalarData != null ? scalarData.toString() : ""));
			AMLog.debug("AmazonMonitor::ELB["+monitorResourceID+"]::convertNLBMetricsToCONFFormat()::tabularData="+(tabularData != null ? tabularData.toString() : ""));
		}		 
		return toReturn;
	}
}
