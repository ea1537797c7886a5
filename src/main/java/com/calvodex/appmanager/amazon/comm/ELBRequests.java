/*
 * Static helpers around the Elastic Load Balancing v2 SDK client. They page through a load
 * balancer's target groups, read a target group's health, list load balancers per region and
 * describe one load balancer by ARN. Each method builds a region-specific client from
 * ServicesRequests.getAmazonELBBuilder with the given credentials and shuts it down in a finally
 * block. Exceptions are caught rather than propagated: each method prints or logs them and returns
 * whatever result it has, which may be empty or null.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancing;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeLoadBalancersRequest;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeLoadBalancersResult;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetGroupsRequest;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetGroupsResult;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetHealthRequest;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetHealthResult;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancer;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancerNotFoundException;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetGroup;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetHealthDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * This is a wrapper class for all ELB calls
 * 
 */
public class ELBRequests {

	/**
	 * Requests page after page until the service returns a null or empty NextMarker, adding each
	 * page's target groups to the list. On an error, the groups fetched so far are returned.
	 */
	public static List<TargetGroup> describeTargetGroupsInfo(AWSCredentials awsCredential, String loadBalancerARN, String region) {
		List<TargetGroup> targetGroupsList = new ArrayList();
		AmazonElasticLoadBalancing elbService = null;
		try {
			elbService = ServicesRequests.getAmazonELBBuilder(awsCredential).withRegion(region).build();
			DescribeTargetGroupsRequest req = new DescribeTargetGroupsRequest();
			req.withLoadBalancerArn(loadBalancerARN);
			// Starting with an empty marker means the first request goes out without a marker,
			// which asks for the first page.
			String nextMarker = "";

			do {
				DescribeTargetGroupsResult res = new DescribeTargetGroupsResult();
				if (nextMarker != null && !nextMarker.isEmpty()) {
					// The same request object is reused across pages, so setting its marker is
					// what moves the next call forward.
					req.setMarker(nextMarker);
				}
				res = elbService.describeTargetGroups(req);
				nextMarker = res.getNextMarker();
				targetGroupsList.addAll(res.getTargetGroups());
			} while (nextMarker != null && !nextMarker.isEmpty());
			return targetGroupsList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (elbService != null) {
				elbService.shutdown();
			}
		}
		return targetGroupsList;
	}
	
	/**
	 * Returns the health descriptions of the targets in one target group. It returns null when the
	 * call throws or the response is null.
	 */
	public static List<TargetHealthDescription> describeTargetHealthInfo(AWSCredentials awsCredential, String targetGroupARN, String region) {
		List<TargetHealthDescription> targetHealths = null;
		AmazonElasticLoadBalancing elbClient = null;
		try {
			elbClient = ServicesRequests.getAmazonELBBuilder(awsCredential).withRegion(region).build();
			DescribeTargetHealthRequest req = new DescribeTargetHealthRequest();
			req.setTargetGroupArn(targetGroupARN);
			DescribeTargetHealthResult res = elbClient.describeTargetHealth(req);
			if(res != null) {
				targetHealths = new ArrayList();
				targetHealths = res.getTargetHealthDescriptions();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (elbClient != null) {
				elbClient.shutdown();
			}
		}
		return targetHealths;
	}

	/**
	 * Maps each region to its load balancers. A region with none, or whose call fails, gets no
	 * entry, so the map may be empty. awsResID only tags the log message.
	 */
	public static Map<String, List<LoadBalancer>> getListOfLoadBalancers(AWSCredentials awsCredential, String[] awsRegions, int awsResID) {
		Map<String, List<LoadBalancer>> listOfLoadBalancers = new HashMap();

		for (String region : awsRegions) {
			// A fresh client per region is shut down before the next region is tried, so a failure
			// in one region leaves the others unaffected.
			AmazonElasticLoadBalancing elbService = null;
			try {
				elbService = ServicesRequests.getAmazonELBBuilder(awsCredential).withRegion(region).build();
				DescribeLoadBalancersRequest request = new DescribeLoadBalancersRequest();
				DescribeLoadBalancersResult describeResult = elbService.describeLoadBalancers(request);
				List<LoadBalancer> temp = new ArrayList();
				temp = describeResult.getLoadBalancers();
				
				if (temp != null && !temp.isEmpty()) {
					listOfLoadBalancers.put(region, temp);
				}

			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::ResourceID=" + awsResID
						+ "::ELBRequests.getListOfLoadBalancers()::Exception Occurred in region="
						+ region + ";" + "; Error=" + e.getMessage());
				e.printStackTrace();
			} finally {
				if (elbService != null) {
					elbService.shutdown();
				}
			}

		}

		return listOfLoadBalancers;
	}

	/**
	 * Returns the first load balancer matching the ARN, or null when none matches or a general
	 * error occurs. When the service reports LoadBalancerNotFound, the method instead returns a
	 * new LoadBalancer whose scheme field holds that error code. This lets a caller tell a missing
	 * load balancer apart from the null returned for other failures.
	 */
	@SuppressWarnings("null")
	public static LoadBalancer describeLoadBalancer(AWSCredentials awsCredential, String awsRegion,
			String loadBalancerARN, String awsResId, long elbresourceID) {
		LoadBalancer loadBalancerInfo = null;
		AmazonElasticLoadBalancing elbService = null;
		try {
			elbService = ServicesRequests.getAmazonELBBuilder(awsCredential)
					.withRegion(awsRegion).build();

			DescribeLoadBalancersRequest request = new DescribeLoadBalancersRequest()
					.withLoadBalancerArns(new String[] { loadBalancerARN });

			DescribeLoadBalancersResult describeResult = elbService.describeLoadBalancers(request);
			List<LoadBalancer> listOfLBs = describeResult.getLoadBalancers();

			if (listOfLBs != null && !listOfLBs.isEmpty()) {
				loadBalancerInfo = new LoadBalancer();
				loadBalancerInfo = listOfLBs.get(0);
			}
			
			AMLog.info("AmazonMonitor::ELB::ResourceID=" + elbresourceID + "::describeLoadBalancer()::Load Balancer ARN=" + loadBalancerARN + "amazonresourceId="+awsResId);

		} catch (LoadBalancerNotFoundException lbNotFoundExp) {
			if("LoadBalancerNotFound".equalsIgnoreCase(lbNotFoundExp.getErrorCode())) {
				if(loadBalancerInfo == null) {
					loadBalancerInfo = new LoadBalancer();
				}
				loadBalancerInfo.setScheme(lbNotFoundExp.getErrorCode());
			}
			AMLog.debug("AmazonMonitor::ELB::ResourceID=" + elbresourceID + "::describeLoadBalancer()::" + 
					"LoadBalancerNotFoundException; Error=" + lbNotFoundExp.getErrorCode() + "::Load Balancer ARN=" + loadBalancerARN + "amazonresourceId="+awsResId);
			lbNotFoundExp.printStackTrace();
		} catch (Exception e) {
			AMLog.debug("AmazonMonitor::ELB::ResourceID=" + elbresourceID + "::describeLoadBalancer()::Exception Occurred; " + "Error=" + e.getMessage() + "::Load Balancer ARN=" + loadBalancerARN + "amazonresourceId="+awsResId);
			e.printStackTrace();
		} finally {
			if (elbService != null) {
				elbService.shutdown();
			}
		}
		return loadBalancerInfo;
	}
}
