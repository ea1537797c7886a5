/*
 * Static helpers that wrap Amazon EC2 SDK calls. They list instances and volumes across regions,
 * look up one instance or its volumes, switch detailed monitoring on or off, start, stop or reboot
 * instances, and fetch console output. Each method that calls EC2 directly builds a client for one
 * region from the caller's builder and shuts it down in a finally block. The multi-region methods
 * loop over the region array and delegate to the per-region methods. They skip a region that fails
 * and stop after more than three SDK client or service failures. Some methods log failures and
 * return empty or null results; the others let exceptions reach the caller.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeVolumesRequest;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.GetConsoleOutputRequest;
import com.amazonaws.services.ec2.model.GetConsoleOutputResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.InstanceMonitoring;
import com.amazonaws.services.ec2.model.InstanceStateChange;
import com.amazonaws.services.ec2.model.MonitorInstancesRequest;
import com.amazonaws.services.ec2.model.MonitorInstancesResult;
import com.amazonaws.services.ec2.model.RebootInstancesRequest;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.StartInstancesRequest;
import com.amazonaws.services.ec2.model.StartInstancesResult;
import com.amazonaws.services.ec2.model.StopInstancesRequest;
import com.amazonaws.services.ec2.model.StopInstancesResult;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.ec2.model.UnmonitorInstancesRequest;
import com.amazonaws.services.ec2.model.UnmonitorInstancesResult;
import com.amazonaws.services.ec2.model.Volume;

import java.util.ArrayList;
import java.util.List;

public class EC2Requests {

	 /**
	  * Collects reservations from each region in array order by calling getInstancesInRegion. A
	  * failing region is logged and skipped, so the other regions still add their results.
	  */
	 public static List<Reservation> getAllInstances(AmazonEC2ClientBuilder clientBuilder, String[] regions) {

		List<Reservation> finalList = new ArrayList();

		// Only AmazonServiceException and AmazonClientException raise this counter.
		int amazonExceptionsCount = 0;
		for (int regionNo = 0; regionNo < regions.length; regionNo++) {

			// The check runs before each region, so the loop stops only after the fourth SDK
			// failure. With regions A to F and failures in A, B, C and D, the test at E sees 4 > 3
			// and breaks. The logged region is E, which is never queried, and F is also skipped.
			if (amazonExceptionsCount > 3) {
				AMLog.debug("AmazonMonitor::EC2::getAllInstances::" + "Amazon client/service exceptions occurred more than 3 times "
						+ "so stopped trying in other regions::Last tried Region=" + regions[regionNo]);
				break;
			}

			try {
				finalList.addAll(getInstancesInRegion(clientBuilder, regions[regionNo]));
			} catch (AmazonServiceException sexp) {
				// AmazonServiceException is a subclass of AmazonClientException, so it must be
				// caught first or the broader catch would take it. Both branches raise the same
				// counter.
				amazonExceptionsCount++;
				sexp.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2::getAllInstances::" + "AmazonServiceException Occurred::Region="
						+ regions[regionNo] + ";" + "Exception=" + sexp.getMessage());
			} catch (AmazonClientException cexp) {
				amazonExceptionsCount++;
				cexp.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2::getAllInstances::" + "AmazonClientException Occurred::Region="
						+ regions[regionNo] + ";" + "Exception=" + cexp.getMessage());
			} catch (Exception e) {
				// Any other exception is logged and the loop moves to the next region without
				// counting toward the cutoff.
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2::" + "getAllInstances::Exception Occurred::Region=" + regions[regionNo]
						+ ";" + "Exception=" + e.getMessage());
			}
		}
		return finalList;
	}

	/**
	 * Makes one DescribeInstances call with no filter for the region. Exceptions propagate, which
	 * lets getAllInstances count them, and the client is shut down either way.
	 */
	public static List<Reservation> getInstancesInRegion(AmazonEC2ClientBuilder ec2ClientBuilder, String region)
			throws AmazonClientException, AmazonServiceException, Exception {

		List<Reservation> reservationList = new ArrayList();

		// withRegion sets the region on the caller's builder object itself and returns it, so the
		// shared builder keeps this region after the call.
		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();

		try {
			DescribeInstancesRequest request = new DescribeInstancesRequest();
			DescribeInstancesResult describeInstancesResult = service.describeInstances(request);
			reservationList = describeInstancesResult.getReservations();
		} finally {
			service.shutdown();
		}

		return reservationList;
	}

	/**
	 * Describes one instance by id and returns it, or null when no reservation holds an instance.
	 * The client is built before the try, so a failed build throws without needing a shutdown, and
	 * SDK exceptions reach the caller.
	 */
	public static Instance getInstanceDetailsOfInstance(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			String instanceId) {

		Instance instance = null;

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		DescribeInstancesRequest request = new DescribeInstancesRequest();
		request.withInstanceIds(new String[] { instanceId });

		DescribeInstancesResult describeInstancesResult = service.describeInstances(request);

		List<Reservation> reservationList = describeInstancesResult.getReservations();

		for (Reservation reservation : reservationList) {
			List<Instance> runningInstanceList = reservation.getInstances();

			// Each pass overwrites instance, so if several instances came back, the last one found
			// is returned.
			for (Instance runningInstance : runningInstanceList) {
				instance = runningInstance;
			}

		}
		return instance;
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Returns the block-device mappings of the given instance, flattened across every returned
	 * reservation and instance. On a failure, including a failed client build, it logs the error
	 * and returns whatever was gathered, possibly an empty list.
	 */
	public static List<InstanceBlockDeviceMapping> getVolumeDetailsForInstance(AmazonEC2ClientBuilder ec2ClientBuilder,
			String region, String instanceSelected) {

		List<InstanceBlockDeviceMapping> InsVolumesList = new ArrayList();

		// Stays null until the build succeeds, so the finally block shuts down only a client that
		// exists.
		AmazonEC2 service = null;
		try {
			service = ec2ClientBuilder.withRegion(region).build();

			DescribeInstancesRequest request = new DescribeInstancesRequest();
			request.withInstanceIds(new String[] { instanceSelected });

			DescribeInstancesResult describeInstancesResult = service.describeInstances(request);

			List<Reservation> reservationList = describeInstancesResult.getReservations();

			for (Reservation reservation : reservationList) {
				// This inner catch keeps a failure in one reservation from discarding mappings
				// already collected from the others.
				try {
					List<Instance> instanceList = reservation.getInstances();

					for (Instance runningInstance : instanceList) {

						List<InstanceBlockDeviceMapping> blockDevicesList = runningInstance.getBlockDeviceMappings();
						InsVolumesList.addAll(blockDevicesList);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::EC2::getVolumeDetailsForInstance()::" + "Exception occurred::Instance="
					+ instanceSelected + ";" + "Region=" + region + ";" + "Exception=" + e.getMessage());
		} finally {
			if (service != null) {
				service.shutdown();
			}
		}
		return InsVolumesList;
	}

	/**
	 * Describes one volume by id. When volumeSelected is null or empty, the request carries no id
	 * filter and so asks for every volume in the region. Errors are logged and the method returns
	 * an empty list.
	 */
	public static List<Volume> getVolumeDetailsOfVolume(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			String volumeSelected) {

		List<Volume> volumeList = new ArrayList<Volume>();

		AmazonEC2 service = null;
		try {
			service = ec2ClientBuilder.withRegion(region).build();

			DescribeVolumesRequest request = new DescribeVolumesRequest();

			// Only a non-null, non-empty id narrows the request. For example, passing "" leaves
			// the request unfiltered.
			if ((volumeSelected != null)
					&& (!volumeSelected.equalsIgnoreCase(null)) && (!volumeSelected.equalsIgnoreCase(""))) {
				request.withVolumeIds(new String[] { volumeSelected });
			}

			DescribeVolumesResult describeVolumesResult = service.describeVolumes(request);

			volumeList = describeVolumesResult.getVolumes();

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::EC2::getVolumeDetailsOfVolume()::" + "Exception occurred::Volume="
					+ volumeSelected + ";" + "Region=" + region + ";" + "Exception=" + e.getMessage());
		} finally {
			if (service != null) {
				service.shutdown();
			}
		}
		return volumeList;
	}

	/**
	 * Makes one unfiltered DescribeVolumes call for the region. SDK exceptions propagate so
	 * getAllVolumes can count them against its cutoff.
	 */
	public static List<Volume> getVolumesInRegion(AmazonEC2ClientBuilder ec2ClientBuilder, String region)
			throws AmazonClientException, AmazonServiceException, Exception {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		DescribeVolumesRequest request = new DescribeVolumesRequest();
		DescribeVolumesResult describeVolumesResult = service.describeVolumes(request);
		List<Volume> volumeList = describeVolumesResult.getVolumes();

		return volumeList;
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Uses the same region loop, skip-on-failure rule and more-than-three SDK failure cutoff as
	 * getAllInstances, but gathers volumes through getVolumesInRegion.
	 */
	public static List<Volume> getAllVolumes(AmazonEC2ClientBuilder ec2ClientBuilder, String[] regions) {
		List<Volume> volumesList = new ArrayList();

		int amazonExceptionsCount = 0;
		for (int regionNo = 0; regionNo < regions.length; regionNo++) {

			if (amazonExceptionsCount > 3) {
				AMLog.debug("AmazonMonitor::EC2::" + "getAllVolumes()::" + "Amazon client/service exceptions occurred "
						+ "more than 3 times so stopped trying in other regions" + "::Last tried Region="
						+ regions[regionNo]);
				break;
			}

			try {
				volumesList.addAll(getVolumesInRegion(ec2ClientBuilder, regions[regionNo]));
			} catch (AmazonServiceException sexp) {
				amazonExceptionsCount++;
				sexp.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2::" + "getAllVolumes()::" + "AmazonServiceException Occurred::Region="
						+ regions[regionNo] + "" + ";Exception=" + sexp.getMessage());
			} catch (AmazonClientException cexp) {
				amazonExceptionsCount++;
				cexp.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2::" + "getAllVolumes()::" + "AmazonClientException Occurred::Region="
						+ regions[regionNo] + "" + ";Exception=" + cexp.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2::" + "getAllVolumes()::" + "Exception Occurred::Region="
						+ regions[regionNo] + "" + ";Exception=" + e.getMessage());
			}
		}

		return volumesList;
	}

	/**
	 * Turns on detailed monitoring for one instance and returns the monitoring list from the last
	 * response. The request is re-sent while the first entry's state is not "enabled".
	 */
	public static List<InstanceMonitoring> enableMonitoring(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			String instanceId) throws AmazonClientException, AmazonServiceException, Throwable,
			IllegalArgumentException, Exception {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		MonitorInstancesRequest request = new MonitorInstancesRequest();
		request.withInstanceIds(new String[] { instanceId });

		MonitorInstancesResult monitorInstancesResult = service.monitorInstances(request);

		int count = 0;
		// The count starts at 0. If the state never reads "enabled", the loop re-sends at counts
		// 0, 1 and 2 and the test fails at count 3, which makes four calls in all. An empty
		// monitoring list makes get(0) throw.
		for (; ((!monitorInstancesResult.getInstanceMonitorings().get(0).getMonitoring()
				.getState().toString().equalsIgnoreCase("enabled")) && (count < 3)); ++count) {

			monitorInstancesResult = service.monitorInstances(request);
		}

		return monitorInstancesResult.getInstanceMonitorings();
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Sends one MonitorInstances request covering all ids and returns the per-instance monitoring
	 * states as the service reports them, with no retry.
	 */
	public static List<InstanceMonitoring> enableMonitoring(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			List<String> instanceIds) throws AmazonClientException, AmazonServiceException, Throwable,
			IllegalArgumentException, Exception {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		MonitorInstancesRequest request = new MonitorInstancesRequest();
		request.withInstanceIds(instanceIds);

		MonitorInstancesResult monitorInstancesResult = service.monitorInstances(request);

		List<InstanceMonitoring> instanceMonitoringList = monitorInstancesResult.getInstanceMonitorings();

		int count = 0;
		for (InstanceMonitoring instanceMonitoring : instanceMonitoringList) {

			if (instanceMonitoring.getMonitoring().getState().equalsIgnoreCase("enabled")) {
				++count;
			}
		}

		return instanceMonitoringList;
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Mirrors the single-instance enableMonitoring: it re-sends UnmonitorInstances up to three
	 * more times while the first entry's state is not "disabled".
	 */
	public static List<InstanceMonitoring> disableMonitoring(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			String instanceId) throws IllegalArgumentException, Exception, AmazonClientException,
			AmazonServiceException, Throwable {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		UnmonitorInstancesRequest request = new UnmonitorInstancesRequest();
		request.withInstanceIds(new String[] { instanceId });

		UnmonitorInstancesResult unMonitorInstancesResult = service.unmonitorInstances(request);

		int count = 0;
		// The loop makes four calls at most, and get(0) throws on an empty monitoring list.
		for (; ((!unMonitorInstancesResult.getInstanceMonitorings().get(0).getMonitoring()
				.getState().toString().equalsIgnoreCase("disabled")) && (count < 3)); ++count) {
			unMonitorInstancesResult = service.unmonitorInstances(request);
		}

		return unMonitorInstancesResult.getInstanceMonitorings();
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Sends one UnmonitorInstances request covering all ids and returns the reported monitoring
	 * states without retrying.
	 */
	public static List<InstanceMonitoring> disableMonitoring(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			List<String> instanceIds) throws AmazonClientException, AmazonServiceException, Throwable,
			IllegalArgumentException, Exception {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		UnmonitorInstancesRequest request = new UnmonitorInstancesRequest();
		request.withInstanceIds(instanceIds);

		UnmonitorInstancesResult unMonitorInstancesResult = service.unmonitorInstances(request);

		List<InstanceMonitoring> instanceMonitoringList = unMonitorInstancesResult.getInstanceMonitorings();

		int count = 0;
		for (InstanceMonitoring instanceMonitoring : instanceMonitoringList) {

			if (instanceMonitoring.getMonitoring().getState().equalsIgnoreCase("disabled")) {
				++count;
			}
		}

		return instanceMonitoringList;
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Starts the listed instances in one request and returns the state changes the service reports
	 * for them. SDK exceptions propagate.
	 */
	public static List<InstanceStateChange> startInstances(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			List<String> instanceIds) throws IllegalArgumentException, Exception, AmazonClientException,
			AmazonServiceException, Throwable {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		StartInstancesRequest startInstancesRequest = new StartInstancesRequest();
		startInstancesRequest.setInstanceIds(instanceIds);

		StartInstancesResult startInstancesResult = service.startInstances(startInstancesRequest);

		List<InstanceStateChange> instanceStateChangeList = startInstancesResult.getStartingInstances();

		for (InstanceStateChange instanceStateChange : instanceStateChangeList) {
			instanceStateChange.getCurrentState().equals("starting");
		}

		return instanceStateChangeList;
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Stops the listed instances in one request and returns the reported state changes for them.
	 * SDK exceptions propagate.
	 */
	public static List<InstanceStateChange> stopInstances(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			List<String> instanceIds) throws IllegalArgumentException, Exception, AmazonClientException,
			AmazonServiceException, Throwable {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		StopInstancesRequest stopInstancesRequest = new StopInstancesRequest();
		stopInstancesRequest.setInstanceIds(instanceIds);

		StopInstancesResult stopInstancesResult = service.stopInstances(stopInstancesRequest);

		List<InstanceStateChange> instanceStateChangeList = stopInstancesResult.getStoppingInstances();

		for (InstanceStateChange instanceStateChange : instanceStateChangeList) {
			instanceStateChange.getCurrentState().equals("stopping");
		}

		return instanceStateChangeList;
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Sends one reboot request and returns nothing, so only a thrown exception tells the caller
	 * that the reboot failed.
	 */
	public static void rebootInstances(AmazonEC2ClientBuilder ec2ClientBuilder, String region, List<String> instanceIds)
			throws IllegalArgumentException, Exception, AmazonClientException, AmazonServiceException, Throwable {

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		RebootInstancesRequest rebootInstancesRequest = new RebootInstancesRequest();
		rebootInstancesRequest.setInstanceIds(instanceIds);

		service.rebootInstances(rebootInstancesRequest);
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Fetches the console output result for one instance. SDK exceptions propagate, and the client
	 * is shut down even when the call throws.
	 */
	public static GetConsoleOutputResult getConsoleOutput(AmazonEC2ClientBuilder ec2ClientBuilder, String region,
			String instanceId) throws IllegalArgumentException, Exception, AmazonClientException,
			AmazonServiceException, Throwable {

		GetConsoleOutputResult getConsoleOutputResult;

		AmazonEC2 service = ec2ClientBuilder.withRegion(region).build();
		try {

		GetConsoleOutputRequest getConsoleOutputRequest = new GetConsoleOutputRequest();
		getConsoleOutputRequest.withInstanceId(instanceId);

		getConsoleOutputResult = service.getConsoleOutput(getConsoleOutputRequest);

		return getConsoleOutputResult;
		} finally {
			service.shutdown();
		}
	}

	/**
	 * Returns the value of the first tag whose key equals "Name" ignoring case. It falls back to
	 * the instance id when there is no such tag or its value is null or empty. For example, tags
	 * {Env=prod, name=web1} give "web1", while {Name=""} gives the instance id.
	 */
	public static String getInstanceName(Instance instanceDetails) {
		String nameForInstance = null;

		List<Tag> tagList = instanceDetails.getTags();

		for (Tag tag : tagList) {

			if (tag.getKey().equalsIgnoreCase("Name")) {
				nameForInstance = tag.getValue();
				// Stopping at the first match means a later tag with the same key is ignored.
				break;
			}
		}

		if ((nameForInstance == null) || nameForInstance.equalsIgnoreCase("")) {
			nameForInstance = instanceDetails.getInstanceId();
		}
		return nameForInstance;
	}

}
