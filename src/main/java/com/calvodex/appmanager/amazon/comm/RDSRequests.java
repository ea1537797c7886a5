/*
 * Fetches Amazon RDS database instances and clusters through a builder supplied by the caller.
 * Each method sets the builder's region, builds a short-lived AmazonRDS client, makes its describe
 * call and shuts the client down in a finally block. The array overload runs the single-region
 * listing over many regions, gathers the results into one list and stops after repeated Amazon
 * errors. Because withRegion changes the builder itself, the caller's builder is left set to the
 * last region used.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.rds.model.DBCluster;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.rds.model.DescribeDBClustersRequest;
import com.amazonaws.services.rds.model.DescribeDBClustersResult;
import com.amazonaws.services.rds.model.DescribeDBInstancesRequest;
import com.amazonaws.services.rds.model.DescribeDBInstancesResult;

import java.util.ArrayList;
import java.util.List;

public class RDSRequests {

	/**
	 * Accepts AmazonRDSClientBuilder and region  values and returns instances information
	 * List<DBInstance>
	 * @param region
	 * @throws Exception 
	 * @throws AmazonClientException 
	 * @throws AmazonServiceException 
	 */
	public static List<DBInstance> getRdsInstances(AmazonRDSClientBuilder clientBuilder, String region) throws AmazonClientException, AmazonServiceException, Exception
	{
		// withRegion sets the region on the shared builder and returns it, so the client built
		// here talks to this region only.
		AmazonRDS service = clientBuilder.withRegion(region).build();
		List<DBInstance> dbInstancesList=new ArrayList<>();
		try {
			DescribeDBInstancesRequest describeDBInstancesRequest=new DescribeDBInstancesRequest();
			DescribeDBInstancesResult describeDBInstancesResult;
			// Results come back in pages. Each response's marker is copied into the request so the
			// next call resumes after it, and a null marker means the last page has been read.
			do {
				describeDBInstancesResult=service.describeDBInstances(describeDBInstancesRequest);
				dbInstancesList.addAll(describeDBInstancesResult.getDBInstances());
				describeDBInstancesRequest.setMarker(describeDBInstancesResult.getMarker());
			} while(describeDBInstancesResult.getMarker()!=null);
		} finally {
			// Runs even when a call throws, so the client is released before the exception reaches
			// the caller.
			service.shutdown();
		}
		return dbInstancesList;
	}
	/**
	 * Accepts AmazonRDSClientBuilder and an array of regions and returns all instances information
	 * List<DBInstance> 
	 */
	public static List<DBInstance> getRdsInstances(AmazonRDSClientBuilder clientBuilder, String[] regions)
	{
		List<DBInstance> dbInstancesList=new ArrayList<>();
		// Counts only AmazonServiceException and AmazonClientException failures; other exceptions
		// are logged but not counted.
		int amazonExceptionsCount=0;
		for(int regionNo=0; regionNo<regions.length;regionNo++)
		{
			// Checked before each region. With regions r0 to r5 where r0 to r3 all fail, the count
			// is 4 at r4, so the loop breaks without calling r4 or r5.
			if(amazonExceptionsCount>3)
			{
				AMLog.debug("AmazonMonitor::RDS::getRdsInstances::Amazon client/service exceptions occurred more than 3 times so stopped trying"
						+ " in other regions::Last tried Region="+regions[regionNo]);
				break;
			}
			try 
			{
				// A failing region adds nothing to the list, and the remaining regions are still
				// tried.
				dbInstancesList.addAll(getRdsInstances(clientBuilder, regions[regionNo]));
			} 
			catch (AmazonServiceException sexp) 
			{
				++amazonExceptionsCount;
				sexp.printStackTrace();
				AMLog.debug("AmazonMonitor::RDS::getRdsInstances()::AmazonServiceException Occurred::Region="+regions[regionNo]+";Exception="+sexp.getMessage());
			} 
			catch (AmazonClientException cexp) 
			{
				++amazonExceptionsCount;
				cexp.printStackTrace();
				AMLog.debug("AmazonMonitor::RDS::getRdsInstances()::AmazonClientException Occurred::Region="+regions[regionNo]+";Exception="+cexp.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::RDS::getRdsInstances()::Exception Occurred::Region="+regions[regionNo]+";Exception="+e.getMessage());
			}
		}
		return dbInstancesList;	
	}


	/**
	 * Accepts AmazonRDSClientBuilder, regionName and instance id values and returns DBInstance
	 * 
	 */
	public static DBInstance getDBInstance(AmazonRDSClientBuilder rdsClientBuilder, String region, String instanceId) {
		AmazonRDS service = rdsClientBuilder.withRegion(region).build();
		try {
		DescribeDBInstancesRequest describeDBInstancesRequest=new DescribeDBInstancesRequest();
		describeDBInstancesRequest.setDBInstanceIdentifier(instanceId);
		DescribeDBInstancesResult describeDBInstancesResult=service.describeDBInstances(describeDBInstancesRequest);
		List<DBInstance>dbInstancesList=describeDBInstancesResult.getDBInstances();
		// The request is filtered by identifier, so the first element is the match; an empty list
		// makes get(0) throw IndexOutOfBoundsException to the caller.
		return dbInstancesList.get(0);
		} finally {
			service.shutdown();
		}
	}

	public static DBCluster getDBClusterInstance(AmazonRDSClientBuilder rdsClientBuilder, String region, String dBClusterIdentifier) {

		DBCluster dbCluster = null;
		AmazonRDS service = null;
		// Building inside the try means any failure, including an empty list at get(0), is printed
		// and null is returned instead of an exception.
		try {
			service = rdsClientBuilder.withRegion(region).build();
			DescribeDBClustersRequest describeDBClustersRequest = new DescribeDBClustersRequest();
			describeDBClustersRequest.setDBClusterIdentifier(dBClusterIdentifier);
			DescribeDBClustersResult describeDBClusterResult = service.describeDBClusters(describeDBClustersRequest);
			dbCluster = describeDBClusterResult.getDBClusters().get(0);
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			// service stays null if build() threw, so shutdown is called only on a client that was
			// created.
			if(service != null) {
				service.shutdown();
			}
		}
		return dbCluster ;
	}
	


}
