/*
 * Collects monitoring data for one EC2 instance and returns it as newline-separated key=value
 * text, followed by a tab-and-pipe delimited volume table. callMain checks the credentials first.
 * It then maps the resource id to an instance id, fetches the instance through EC2Requests, and
 * sets availability from the instance state. Depending on the outcome, it adds instance
 * attributes, OS-level memory and disk metrics from CloudWatch, one row per EBS volume when the
 * root device is EBS, and CPU, network and disk counters for running instances. A static OS-name
 * map in DBUtil supplies a fallback platform and is kept in step with the
 * AM_Amazon_EC2InstanceOSMAPPING table.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.EbsInstanceBlockDevice;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.Volume;
import com.calvodex.appmanager.amazon.comm.CloudWatchRequests;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class EC2InstanceDataCollector implements CustomDCInf,DiscoveryInterface{
	
	@Override
	public Properties discover(Properties props) {
		// Discovery adds no step of its own: it returns exactly the authentication result, so a
		// resource is discovered whenever its credentials pass.
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		// Both discovery and each collection cycle go through this one check, so its
		// "authentication" and "error" properties decide everything callMain emits.
		return AWSUtil.getInstance().CheckAuthentication(props);
	}
    
	@Override
	public String callMain(Properties props) {
		// Availability follows the script convention used below: 0 means the instance is up and 1
		// means it is down or unreachable. The output is assembled in fixed order: attributes or
		// error text, then availability, response time, instance metrics, volume table and OS
		// metrics.
		StringBuffer toReturn = new StringBuffer();
		String volumeDetails = "";
		String performanceValues = "";
		String osLevelMetrics ="";
		ResultSet rsForOS = null;
		int availability = 0;
		Properties checkAuthProps = this.CheckAuthentication(props);
		if ("passed".equals(checkAuthProps.getProperty("authentication"))) {
			String instanceResorceID = props.getProperty("resourceid");
			String instanceId = "CENTOS1";
			// The EC2 instance id is resolved from the monitor's resource id. The literal assigned
			// above never reaches any request.
			instanceId = AppManagerUtil.getInstanceId(DBUtil.getBaseId("EC2Instance"), instanceResorceID);
			try {
				String accessKey = props.getProperty("accessKey");
				String secretAccessKey = props.getProperty("Password");
				AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
				AmazonEC2ClientBuilder ec2ClientBuilder = ServicesRequests.getEC2ClientBuilder(credentials);
				String region = props.getProperty("REGION");
				String platform = null;
				AMLog.debug("AmazonMonitor::EC2 DC: callMain instanceResorceID : "+ instanceResorceID +" & instanceId : "+instanceId+"region : "+region);
				// A null REGION makes this throw, which lands in the outer catch and reports the
				// monitor as down with a connection-failed message.
				toReturn.append("Region=" + region.toString() + "\n");
				Instance instanceDetails = null;
				try{
					instanceDetails = EC2Requests.getInstanceDetailsOfInstance(ec2ClientBuilder, region, instanceId);
				}catch(Exception e){
					e.printStackTrace();
				}
				availability = checkAvailability(instanceDetails);
				if(instanceDetails != null){
					// Attributes are written, and the OS mapping is updated, only when the
					// returned instance matches the requested id, ignoring case. OS metrics and
					// volumes below are still collected on a mismatch; in that case platform stays
					// null and the Linux path is taken.
					if(instanceDetails.getInstanceId().toString().equalsIgnoreCase(instanceId)){
						toReturn.append("InstanceId="+ validateValue(instanceDetails.getInstanceId()).toString() + "\n");
						toReturn.append("InstanceType="+ validateValue(instanceDetails.getInstanceType()).toString() + "\n");
						toReturn.append("InstanceLaunchTime="+validateToString(instanceDetails.getLaunchTime()).toString() + "\n");
						toReturn.append("InstanceState="+ FormatUtil.getString(validateValue(instanceDetails.getState().getName()).toString()) + "\n");
						toReturn.append("ImageId="+ validateValue(instanceDetails.getImageId()).toString() + "\n");
						toReturn.append("AMILaunchIndex="+validateToString(instanceDetails.getAmiLaunchIndex()).toString() + "\n");
						toReturn.append("PublicDNSName="+ validateValue(instanceDetails.getPublicDnsName()).toString() + "\n");
						toReturn.append("PrivateDNSName="+ validateValue(instanceDetails.getPrivateDnsName()).toString() + "\n");
						toReturn.append("PublicIPAddress="+ validateValue(instanceDetails.getPublicIpAddress()).toString() + "\n");
						toReturn.append("PrivateIPAddress="+ validateValue(instanceDetails.getPrivateIpAddress()).toString() + "\n");
						toReturn.append("KeyPairName="+ validateValue(instanceDetails.getKeyName()).toString() + "\n");
						platform = validateValue(instanceDetails.getPlatform());
						// When the API reports no platform, validateValue yields "-". The OS name
						// cached for this resource is then used instead, so a value recorded
						// earlier survives later cycles.
						if("-".equals(platform) && DBUtil.ec2InstanceOSMapping.containsKey(instanceResorceID)){
							platform = (String) DBUtil.ec2InstanceOSMapping.get(instanceResorceID);
						}
						toReturn.append("Platform="+ FormatUtil.getString(platform) + "\n");
						toReturn.append("AvailabilityZone="+ validateValue(instanceDetails.getPlacement().getAvailabilityZone()).toString() + "\n");
						toReturn.append("Architecture="+ validateValue(instanceDetails.getArchitecture()).toString() + "\n");
						toReturn.append("RamDiskId="+ validateValue(instanceDetails.getRamdiskId()).toString() + "\n");
						toReturn.append("KernalId="+ validateValue(instanceDetails.getKernelId()).toString() + "\n");
						toReturn.append("RootDeviceType="+ validateValue(instanceDetails.getRootDeviceType()).toString() + "\n");
						toReturn.append("RootDeviceName="+ validateValue(instanceDetails.getRootDeviceName()).toString() + "\n");
						toReturn.append("MonitoringState="+ FormatUtil.getString(validateValue(instanceDetails.getMonitoring().getState()).toString()) + "\n");
						toReturn.append("NameTag="+ validateValue(EC2Requests.getInstanceName(instanceDetails)).toString() + "\n");
						//ec2 instance os mapper
						ec2InstanceOSMapper(instanceResorceID,platform);
					}
					// OS metrics are gathered whatever the instance state, because they only need
					// instanceDetails to be non-null.
					osLevelMetrics = this.getOSLevelMetricsOfEc2Instance(credentials, instanceDetails, region, instanceId, platform);
					// Only EBS-rooted instances have their block device mappings queried. An empty
					// mapping list leaves volumeDetails as "", so no table markers appear in the
					// output.
					if(validateValue(instanceDetails.getRootDeviceType()).toString().equalsIgnoreCase("ebs")){
					    List<InstanceBlockDeviceMapping> blockDeviceMappingList = EC2Requests.getVolumeDetailsForInstance(ec2ClientBuilder, region, instanceId);
					    AmazonCloudWatchClientBuilder cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);
					    if(!blockDeviceMappingList.isEmpty())
					    {
					    	volumeDetails = getTotalVolumesData(blockDeviceMappingList, cloudwatchBuilder,ec2ClientBuilder, region);
					    }
					}
				}
				if(availability == 1){
					// With this global flag set, a terminated instance is reported as up (0) with
					// no error message. Its performance values are still skipped, because that
					// branch is not entered.
					if(DBUtil.getGlobalConfigValueasBoolean("am.amazonEC2.state.terminated.dontalert") && instanceDetails != null && "terminated".equalsIgnoreCase(instanceDetails.getState().getName())){
						availability = 0;
					}else{
						// This message is also used when instanceDetails is null, for example
						// after the swallowed lookup failure above.
						toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.amazon.ec2instance.stopped")+"\n");
					}
				}
				else{
					// CloudWatch instance metrics are fetched only when checkAvailability returned
					// 0, that is, for a running instance.
					performanceValues = getPerformanceValuesOfInstance(credentials, instanceDetails, region, instanceId);
				}
			} 
			catch (Exception e) {
				AMLog.debug("AmazonMonitor::EC2 DC: Error occurred while traversing EC2 data collector for ResourceID:"+instanceResorceID);
				e.printStackTrace();
				// Any unexpected failure marks the monitor down and carries the exception message
				// into the localized connection-failed text.
				availability = 1;
				toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.amazon.connection.failed.msg", new String[]{e.getMessage()})+"\n");
			}
			finally{
				AMConnectionPool.closeStatement(rsForOS);
			}
		}
		else{
			availability = 1;
			toReturn.append("custom_dc_error_message="+checkAuthProps.getProperty("error")+"\n");
		}
		toReturn.append("script_availability="+availability+"\n");
		// Response time is always reported as -1.
		toReturn.append("script_responsetime=-1"+"\n");
		// Each section is "" when it was not collected, so appending all three unconditionally
		// leaves out skipped sections.
		toReturn.append(performanceValues).append(volumeDetails).append(osLevelMetrics);
		return toReturn.toString();
	}
	
	private String getTotalVolumesData(List<InstanceBlockDeviceMapping> blockDeviceMappingList, AmazonCloudWatchClientBuilder cloudwatchBuilder, AmazonEC2ClientBuilder ec2ClientBuilder, String region) {
		StringBuffer volumeDetails = new StringBuffer();
		// The start and end markers frame a table. Its header row names 15 pipe-separated columns:
		// seven come from the EC2 volume data and eight from getPerformanceValuesOfVolume.
		volumeDetails.append("<--table Volume Details starts-->\n");
		volumeDetails.append("VolumeId\t|Size\t|SnapShotId\t|CreatedTime\t|Status\t|AttachedTime\t|DeleteOnTermination\t|VolumeIdleTime\t|VolumeQueueLength\t|VolumeWriteLatency\t|VolumeReadLatency"
				+ "\t|VolumeReadBandwidth\t|VolumeWriteBandwidth\t|VolumeReadThroughput\t|VolumeWriteThroughput"+"\n");
		try {			
		    // Any exception stops the loop, so later volumes are left out. The end marker is still
		    // appended after the catch blocks, so the table is always closed.
		    for(InstanceBlockDeviceMapping blockDevice : blockDeviceMappingList){
		    	EbsInstanceBlockDevice ebs = blockDevice.getEbs();
		    	String volumeId = ebs.getVolumeId();
		    	String status = ebs.getStatus();
				String attachedTime = ebs.getAttachTime().toString();
				String deleteOnTermination = ebs.getDeleteOnTermination().toString();
		    	// The volume query may return several entries. Each entry gets a performance
		    	// segment, but the seven leading columns are written only for entries whose id
		    	// matches the mapping's volume id.
		    	List<Volume> volumeList = EC2Requests.getVolumeDetailsOfVolume(ec2ClientBuilder, region,volumeId);
				for (Volume volume : volumeList) 
				{
						if(volume.getVolumeId().toString().equalsIgnoreCase(volumeId)){
							// volumeId is reassigned from the matched volume, so the performance
							// lookup below uses the id exactly as the API returned it.
							volumeId = volume.getVolumeId().toString();
							String size = volume.getSize().toString();
							String createdTime = volume.getCreateTime().toString();
							String snapShotId = volume.getSnapshotId().toString();
							volumeDetails.append(volumeId+"\t|"+size+"\t|"+snapShotId+"\t|"+createdTime+"\t|"+status+"\t|"+attachedTime+"\t|"+deleteOnTermination+"\t|");
						}
						String performanceValues = getPerformanceValuesOfVolume(cloudwatchBuilder, region, volumeId);
						volumeDetails.append(performanceValues);
				}
		    }
		}
		catch (AmazonServiceException ase) {
		    ase.printStackTrace();
		} catch (AmazonClientException ace) {
			ace.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		volumeDetails.append("<--table Volume Details ends-->"+"\n");
		return volumeDetails.toString();
	}
	
	private String getOSLevelMetricsOfEc2Instance(AWSCredentials credentials,Instance instanceDetails,String region,String instanceId,String platform){
		StringBuilder osLevelMetrics = new StringBuilder();
		// The OS branch is chosen by case-insensitive "windows". Every other platform, including
		// null and "-", is read with the Linux metric names.
		if("windows".equalsIgnoreCase(platform)){
			osLevelMetrics.append(getWindowsMemoryAndDisk(credentials,instanceDetails,region,instanceId));
		}
		else{
			osLevelMetrics.append(getLinuxMemoryAndDisk(credentials, instanceDetails, region, instanceId));
		}
		if(AMLog.getLogLevel() == 4){
			AMLog.info("AmazonMonitor::EC2 MD::"+"getOSLevelMetricsOfEc2Instance(); InstanceId="+instanceId+";Region="+region+";Platform="+platform+";Metrics Collected="+osLevelMetrics.toString());
		}
		return osLevelMetrics.toString();
	}
	private StringBuilder getWindowsMemoryAndDisk(AWSCredentials credentials, Instance instanceDetails, String region,
			String instanceId) {
		boolean isCloudwatchAgentEnabled = false;
		StringBuilder toReturn = new StringBuilder();
		StringBuilder cloudMetricsVolume = new StringBuilder();
		AmazonCloudWatchClientBuilder cloudwatchBuilder = null;
		Map<String,Double> cloudMetricsMemory=new HashMap<String, Double>();
		try{
			cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);
			// The false flag selects the Windows lookup and the Linux method passes true. An empty
			// memory map is taken to mean no CloudWatch agent data exists, so volume metrics are
			// fetched only when memory data is present.
			cloudMetricsMemory = CloudWatchRequests.getCloudMetricsForMemory(cloudwatchBuilder, region, instanceId,instanceDetails,false);
			if(!cloudMetricsMemory.isEmpty()){
				AMLog.info("AmazonMonitor::EC2 MD::Windows; Memory datapoints are available in cloudwatch for InstanceID="+instanceId+";Region="+region+";Metrics collected="+cloudMetricsMemory);
				isCloudwatchAgentEnabled = true;
				cloudMetricsVolume = CloudWatchRequests.getCloudMetricsForVolume(cloudwatchBuilder, region, instanceId,instanceDetails,false);				
			}
			if(isCloudwatchAgentEnabled){
				Double MemoryAvailable = -1D;
				Double committedBytesInPercentage = -1D;
				// Missing keys fall back to -1. The division below turns MBytes into GBytes; for
				// example, 2048 becomes 2.0, while a missing value prints as -1/1024, which is
				// -0.0009765625.
				MemoryAvailable = cloudMetricsMemory.containsKey("Memory Available MBytes") ? cloudMetricsMemory.get("Memory Available MBytes") : Double.valueOf(-1.0);
				committedBytesInPercentage = cloudMetricsMemory.containsKey("Memory % Committed Bytes In Use") ? cloudMetricsMemory.get("Memory % Committed Bytes In Use") : Double.valueOf(-1.0);
				toReturn.append("MemoryAvailable=" + MemoryAvailable/1024 + "\n");
				toReturn.append("WinCommittedBytesPercentage=" + committedBytesInPercentage + "\n");
				toReturn.append("Ec2InstanceOSType=windows\n");
				toReturn.append("Ec2OsMetrics=enabled\n");
				toReturn.append(cloudMetricsVolume.toString());
			}
			else{
				toReturn.append("Ec2OsMetrics=disabled\n");
			}
		}
		catch (Exception e) {
			AMLog.debug("AmazonMonitor::EC2 MD::Windows; Exception["+e.getMessage() + "] thrown while collecting OS level metrics for InstanceID=" + instanceId + " in Region=" + region);
			e.printStackTrace();
		}
		return toReturn;
	}
	
	private StringBuilder getLinuxMemoryAndDisk(AWSCredentials credentials, Instance instanceDetails, String region,
			String instanceId) {
		boolean isCloudwatchAgentEnabled = false;
		StringBuilder toReturn = new StringBuilder();
		StringBuilder cloudMetricsVolume = new StringBuilder();
		AmazonCloudWatchClientBuilder cloudwatchBuilder = null;
		HashMap<String,Double> cloudMetricsMemory=new HashMap<String, Double>();
		try{
			cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);
			cloudMetricsMemory = CloudWatchRequests.getCloudMetricsForMemory(cloudwatchBuilder, region, instanceId,instanceDetails,true);
			if(!cloudMetricsMemory.isEmpty()){
				AMLog.debug("AmazonMonitor::EC2 MD::Linux; Memory datapoints are available in cloudwatch for InstanceID="+instanceId+" in Region="+region);
				isCloudwatchAgentEnabled = true;
				cloudMetricsVolume = CloudWatchRequests.getCloudMetricsForVolume(cloudwatchBuilder, region, instanceId,instanceDetails,true);
			}
			if(isCloudwatchAgentEnabled){
				// Each value starts at -1 so that a metric missing from CloudWatch is still
				// emitted with -1 as its value.
				Double MemoryUsed=-1D,MemoryTotal=-1D,MemoryAvailable=-1D,MemoryUtilization=-1D;
				Double SwapUtil = -1D;
				SwapUtil = cloudMetricsMemory.containsKey("swap_used_percent") ? cloudMetricsMemory.get("swap_used_percent") : Double.valueOf(-1.0);
				MemoryTotal = cloudMetricsMemory.containsKey("mem_total") ? cloudMetricsMemory.get("mem_total") : Double.valueOf(-1.0);
				MemoryUsed = cloudMetricsMemory.containsKey("mem_used") ? cloudMetricsMemory.get("mem_used") : Double.valueOf(-1.0);
				// Available memory and utilization are derived only when both inputs are positive;
				// otherwise they stay -1. For example, mem_total 8000 and mem_used 2000 give
				// MemoryAvailable 6000.0 and MemoryUtilization 25.0.
				if(MemoryTotal > 0 && MemoryUsed > 0){
					MemoryAvailable = MemoryTotal-MemoryUsed;
					MemoryUtilization = MemoryUsed*100/MemoryTotal;
				}
				toReturn.append("SwapUtilization=" + SwapUtil + "\n");
				toReturn.append("MemoryAvailable=" + MemoryAvailable + "\n");
				toReturn.append("MemoryUsed=" + MemoryUsed + "\n");
				toReturn.append("MemoryUtilization=" + (MemoryUtilization) + "\n");
				toReturn.append("Ec2InstanceOSType=linux\n");
				toReturn.append("Ec2OsMetrics=enabled\n");
				toReturn.append(cloudMetricsVolume.toString());
			}
			else{
				toReturn.append("Ec2OsMetrics=disabled\n");
			}
		}
		catch (Exception e) {
			AMLog.debug("AmazonMonitor::EC2 MD::Linux; Exception["+e.getMessage() + "] thrown while collecting OS level metrics for InstanceID=" + instanceId + " in Region=" + region);
			e.printStackTrace();
		}
		return toReturn;
	}

	private String getPerformanceValuesOfInstance(AWSCredentials credentials, Instance instanceDetails, String region,String instanceId){
		StringBuilder performanceValues = new StringBuilder();
		try{
			AmazonCloudWatchClientBuilder cloudwatchBuilder = ServicesRequests.getCloudWatchBuilder(credentials);
			// The five keys read below are the only instance metrics reported. The same five lines
			// are emitted even when the map is null or empty.
			HashMap<String, Double> performanceMetrics = CloudWatchRequests.getAllInstanceMetrics(cloudwatchBuilder,region,instanceId);
			Double cpuUtilization = null;
			Double networkIn = null;
			Double networkOut = null;
			Double diskReadOps = null;
			Double diskWriteOps = null;
			if(performanceMetrics != null && performanceMetrics.isEmpty() == false){
				cpuUtilization = performanceMetrics.get("CPUUtilization");
				networkIn = performanceMetrics.get("NetworkIn");
				networkOut = performanceMetrics.get("NetworkOut");
				diskReadOps = performanceMetrics.get("DiskReadOps");
				diskWriteOps = performanceMetrics.get("DiskWriteOps");
			}
			
			// A metric that is absent stays null, and string concatenation writes it as the text
			// "null", for example "CPUUtilization=null".
			performanceValues.append("CPUUtilization="+cpuUtilization+"\n");
			performanceValues.append("NetworkIn="+networkIn+"\n");
			performanceValues.append("NetworkOut="+networkOut+"\n");
			performanceValues.append("DiskReadOps="+diskReadOps+"\n");
			performanceValues.append("DiskWriteOps="+diskWriteOps+"\n");
		} 
		catch (AmazonServiceException ase) {
			ase.printStackTrace();
		} 
		catch (AmazonClientException ace) {
			ace.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return performanceValues.toString();
	}
	
	private String getPerformanceValuesOfVolume(AmazonCloudWatchClientBuilder cloudwatchBuilder, String region, String volumeId) {
		StringBuffer performanceValues = new StringBuffer();
		try{
			// The result maps each metric name to its datapoints keyed by timestamp.
			HashMap<String, HashMap<Date,Double>> performanceMetrics = CloudWatchRequests.getAllVolumeMetrics(cloudwatchBuilder,region,volumeId);
			// Timestamps come only from VolumeIdleTime. The other metrics are looked up at those
			// same dates. If VolumeIdleTime is absent, the exception is caught below and each
			// column of this volume prints "-".
			Set<Date>dateStamp = performanceMetrics.get("VolumeIdleTime").keySet();
			List<Date> timeStamp = new ArrayList<>();
			timeStamp.addAll(dateStamp);
			// Timestamps are sorted ascending and every loop pass overwrites the eight values, so
			// only the latest datapoint is reported.
			Collections.sort(timeStamp);
			Double volumeIdleTime = null;
			Double volumeQueueLength = null;
			Double volumeWriteLatency = null;
			Double volumeReadLatency = null;
			Double volumeReadBandwidth = null;
			Double volumeWriteBandwidth = null;
			Double volumeWriteThroughput = null;
			Double	volumeReadThroughput = null;
			for (Date date : timeStamp) {
				// A datapoint missing at this date becomes -1 through validateValue. For example,
				// VolumeIdleTime 150 gives 150*100/300 = 50.0. A missing value gives -1*100/300,
				// truncated to -0.33, which validateToString later prints as "-". The latency
				// lines multiply by 1000 and the bytes and ops lines divide by 300; for example,
				// VolumeReadBytes 6000 gives 20.0.
				volumeIdleTime = truncate((validateValue(performanceMetrics.get("VolumeIdleTime").get(date))*100)/300);
				volumeQueueLength = truncate(validateValue(performanceMetrics.get("VolumeQueueLength").get(date)));
				volumeWriteLatency = truncate(validateValue(performanceMetrics.get("VolumeTotalWriteTime").get(date))*1000); 
				volumeReadLatency = truncate(validateValue(performanceMetrics.get("VolumeTotalReadTime").get(date))*1000); 
				volumeReadBandwidth = truncate(validateValue(performanceMetrics.get("VolumeReadBytes").get(date))/300);
				volumeWriteBandwidth = truncate(validateValue(performanceMetrics.get("VolumeWriteBytes").get(date))/300);
				volumeReadThroughput = truncate(validateValue(performanceMetrics.get("VolumeReadOps").get(date))/300); 
				volumeWriteThroughput = truncate(validateValue(performanceMetrics.get("VolumeWriteOps").get(date))/300);
			}
			// If timeStamp is empty, every value is still null and each of the eight columns
			// prints "-". The last column ends the row with a newline instead of a separator.
			performanceValues.append(validateToString(volumeIdleTime)+"\t|");
			performanceValues.append(validateToString(volumeQueueLength)+"\t|");
			performanceValues.append(validateToString(volumeWriteLatency)+"\t|");
			performanceValues.append(validateToString(volumeReadLatency)+"\t|");
			performanceValues.append(validateToString(volumeReadBandwidth)+"\t|");
			performanceValues.append(validateToString(volumeWriteBandwidth)+"\t|");
			performanceValues.append(validateToString(volumeReadThroughput)+"\t|");
			performanceValues.append(validateToString(volumeWriteThroughput)+"\n");
		} 
		catch (AmazonServiceException ase) {
			ase.printStackTrace();
		} 
		catch (AmazonClientException ace) {
			ace.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// A failed lookup still ends the volume's row, with "-" in each column.
		if (performanceValues.length() == 0) {
			performanceValues.append("-\t|-\t|-\t|-\t|-\t|-\t|-\t|-\n");
		}
		return performanceValues.toString();
	}
	
	/**
	 * Any state other than "running", compared ignoring case, counts as down (1), as does a null
	 * instance. Only a running instance yields 0.
	 */
	private static int checkAvailability(Instance instanceDetails){
		if(instanceDetails == null) {
			return 1;
		}
		String instanceState = instanceDetails.getState().getName();
		if(!"running".equalsIgnoreCase(instanceState)){
			return 1;
		}
		return 0;
	}
	/**
	 * Maps a missing CloudWatch datapoint to -1, so the arithmetic in the volume metrics never
	 * unboxes a null.
	 */
	private static Double validateValue(Double value){
		if(value == null){
			return -1D;
		}
		return value;
	}
	
	/**
	 * Null, an empty string, and a negative Double all print "-". The class-name check means only
	 * Double negatives are hidden, so a negative Integer is printed as is.
	 */
	private static String validateToString(Object value){
		if(value == null){
			return "-";
		}else if(value.toString().equalsIgnoreCase("")){
			return "-";
		}else if(value.getClass().getName().equalsIgnoreCase("java.lang.Double") && (Double)value < 0){
			return "-";
		}
		return value.toString();
	}
	
	/**
	 * A null or whitespace-only attribute prints "-". This "-" is the marker callMain and
	 * ec2InstanceOSMapper compare against for an unknown platform.
	 */
	private String validateValue(String value){
		if(value == null || "".equals(value.trim())){
			return "-";
		}
		return value;
	}
	
	/**
	 * Keeps DBUtil.ec2InstanceOSMapping and the AM_Amazon_EC2InstanceOSMAPPING table in step for
	 * one resource id. An id that is already cached is updated only when the new name differs, is
	 * not "-", and is not "NA". An id that is not cached is inserted with whatever name is passed,
	 * "-" included.
	 */
	private void ec2InstanceOSMapper(String resourceID, String osname){
		try{
			if(DBUtil.ec2InstanceOSMapping.containsKey(resourceID)){
				String storedOS = DBUtil.ec2InstanceOSMapping.get(resourceID).toString();
				if("-".equals(osname)){
					return;
				}
				if(!osname.equals(storedOS) && !osname.equalsIgnoreCase("NA")){
					// quotes are doubled so the OS name cannot break out of the SQL literal
					String updateQuery = "update AM_Amazon_EC2InstanceOSMAPPING set InstanceOS='"+osname.replace("'", "''")+"' where RESOURCEID="+resourceID;
					// The table is written before the cache, so if the statement throws, the
					// cached name is left unchanged and the catch below leaves them consistent.
					AMConnectionPool.executeUpdateStmt(updateQuery);
					DBUtil.ec2InstanceOSMapping.put(resourceID, osname);
				}
			}
			else{
				AMConnectionPool.executeUpdateStmt("insert into AM_Amazon_EC2InstanceOSMAPPING values ("+resourceID+",'"+osname.replace("'", "''")+"')");
				DBUtil.ec2InstanceOSMapping.put(resourceID, osname);
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	/**
	 * Truncates toward zero at two decimals: floor for positive values and ceil otherwise. For
	 * example, 12.3456 becomes floor(1234.56)/100 = 12.34, and -1.239 becomes ceil(-123.9)/100 =
	 * -1.23.
	 */
	private double truncate(double value){
		if(value > 0){
			return (Math.floor(value*100))/100;
		}
		return (Math.ceil(value*100))/100;
	}
	
}
