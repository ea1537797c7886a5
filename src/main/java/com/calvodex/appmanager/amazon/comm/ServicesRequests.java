/*
 * Hands out AWS SDK clients and client builders for EC2, RDS, S3, DynamoDB, CloudWatch, STS, Cost
 * Explorer and load balancing, each set up with static credentials and a shared
 * ClientConfiguration. Every public getter first calls setProxyConfig, which reads the proxy
 * settings from the product database and replaces the static clientConfiguration, and then reads
 * that field, so the settings are reloaded on each request. Builders come back without a region so
 * callers choose one. The class also keeps a timestamp for each partition that limits region-list
 * refreshes to once a day.
 */
package com.calvodex.appmanager.amazon.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.costexplorer.AWSCostExplorerClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClientBuilder;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * 
 * ServicesRequests class returns client and clientBuilder objects for all Aws Services
 * and returns ClientConfiguration
 * 
 *
 */
public class ServicesRequests {

	
	/**
	 * Replaced as a whole by setProxyConfig on every getter call; volatile makes the newly
	 * assigned object visible to other threads that read the field.
	 */
	private static volatile ClientConfiguration clientConfiguration=null;
	
	/**
	 * Time of the last approved refresh for the non-China partition; null until
	 * isRegionUpdateRequired first runs with false.
	 */
	private static Date lastGlobalRegionUpdate = null;
	
	/**
	 * Kept apart from the global timestamp, so the two refresh schedules do not affect each other.
	 */
	private static Date lastChinaRegionUpdate = null;
	
	/**
	 * Accepts AWSCredentials and returns AmazonEC2 object
	 */
	public static AmazonEC2 getClientForAuthentication(AWSCredentials creds,String regionName)
	{
		setProxyConfig();
		// Unlike the other getters, this builds the client at once, so the caller gets a ready
		// client bound to regionName.
		AmazonEC2 ec2= AmazonEC2ClientBuilder.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds))
				.withRegion(regionName)
				.build(); 
		return ec2;
	}

	/**
	 * Accepts AWSCredentials and returns AmazonEC2ClientBuilder object
	 */
	public static AmazonEC2ClientBuilder getEC2ClientBuilder(AWSCredentials creds)
	{
		setProxyConfig();
		AmazonEC2ClientBuilder ec2= AmazonEC2ClientBuilder.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds));
		return ec2;
	}

	/**
	 * Accepts AWSCredentials and returns AmazonRDSClientBuilder object
	 */
	public static AmazonRDSClientBuilder getRDSClientBuilder(AWSCredentials creds)
	{
		setProxyConfig();
		AmazonRDSClientBuilder rds= AmazonRDSClientBuilder.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds));
		return rds;
	}

	/**
	 * Accepts AWSCredentials and returns AmazonS3ClientBuilder object
	 */
	public static AmazonS3ClientBuilder getS3ClientBuilder(AWSCredentials creds)
	{
		setProxyConfig();
		AmazonS3ClientBuilder s3= AmazonS3ClientBuilder.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds));
		return s3;
	}

	/**
	 * Accepts AWSCredentials and returns AmazonDynamoDBClientBuilder object
	 */
	public static AmazonDynamoDBClientBuilder getDDBClientBuilder(AWSCredentials creds)
	{
		// Stays null only if both attempts below fail, and in that case null is returned to the
		// caller.
		AmazonDynamoDBClientBuilder ddb = null;
		try
		{
			setProxyConfig();
			ddb=AmazonDynamoDBClientBuilder.standard()
					.withClientConfiguration(clientConfiguration)
					.withCredentials(new AWSStaticCredentialsProvider(creds));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception here came before the assignment above, so ddb is null and the build is
			// retried with whatever clientConfiguration now holds.
			if(ddb==null)
			{
				try {
					ddb=AmazonDynamoDBClientBuilder.standard()
							.withClientConfiguration(clientConfiguration)
							.withCredentials(new AWSStaticCredentialsProvider(creds));
				} catch (Exception exe) {
					exe.printStackTrace();
				}
			}
		}
		
		return ddb;
	}
	
	/**
	 * Accepts AWSCredentials and returns AmazonCloudWatchClientBuilder object
	 */
	public static AmazonCloudWatchClientBuilder getCloudWatchBuilder(AWSCredentials creds)
	{
		setProxyConfig();
		AmazonCloudWatchClientBuilder cloudWatch= AmazonCloudWatchClientBuilder.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds));
		return cloudWatch;
	}

	/**
	 * Accepts AWSCredentials and returns AWSSecurityTokenServiceClientBuilder object
	 */
	public static AWSSecurityTokenServiceClientBuilder getSTSBuilder(AWSCredentials creds)
	{
		setProxyConfig();
		AWSSecurityTokenServiceClientBuilder stsBuilder= AWSSecurityTokenServiceClientBuilder.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds));
		return stsBuilder;
	}
	/**
	 * Accepts AWSCredentials and returns CostExplorerClientBuilder object
	 */
	public static AWSCostExplorerClientBuilder getCostExplorerBuilder(AWSCredentials creds)
	{
		setProxyConfig();
		AWSCostExplorerClientBuilder clientBuilder= AWSCostExplorerClientBuilder.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds));
		return clientBuilder;
	}

	/**
	 * Accepts AWSCredentials and returns Amazon ELB Builder Object
	 */
	public static AmazonElasticLoadBalancingClientBuilder getAmazonELBBuilder(AWSCredentials creds)
	{
		setProxyConfig();
		AmazonElasticLoadBalancingClientBuilder clientBuilder=AmazonElasticLoadBalancingClientBuilder
				.standard()
				.withClientConfiguration(clientConfiguration)
				.withCredentials(new AWSStaticCredentialsProvider(creds));

		return clientBuilder;
	}



	/**
	 * Returns ClientConfiguration object
	 */
	public static ClientConfiguration getClientConfiguration()
	{
		setProxyConfig();
		return clientConfiguration;
	}


	/**
	 * Private method which rebuilds the shared ClientConfiguration, applying the proxy settings when a proxy is enabled
	 */
	private static void setProxyConfig()
	{
		ResultSet rs = null;
		// Proxy use stays off unless the useproxy row exists and its value equals "true" ignoring
		// case; a SQL error also leaves it off.
		boolean isProxyConfigured=false;
		try {
			rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='useproxy'");
			if (rs.next()) {
				String useProxy = rs.getString(1);
				if(useProxy.equalsIgnoreCase("true"))
				{
					isProxyConfigured=true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}


		// A fresh configuration is built on each call, so turning the proxy off in the database
		// clears earlier proxy settings at the next call.
		ClientConfiguration config = new ClientConfiguration();
		if(isProxyConfigured)
		{
			// Reads the proxy row for the root user, with PROXYPASSWORD decoded by the database
			// into a column named password.
			String proxyQuery="select *,"+DBQueryUtil.decode("PROXYPASSWORD")+" as password from AM_ProxyServerConfig where amusername = 'root'";
			ResultSet rsForPassword=null;
			try {
				rsForPassword= AMConnectionPool.executeQueryStmt(proxyQuery);
				// Each returned row overwrites the same settings, so with several rows the last
				// one wins; with none, config keeps its defaults and HTTPS is not forced.
				while (rsForPassword.next()) {
					String proxyHost=rsForPassword.getString("PROXYHOST");
					int proxyPort=rsForPassword.getInt("PROXYPORT");
					String proxyUsername=rsForPassword.getString("PROXYUSERNAME");
					String proxyPassword=rsForPassword.getString("password");
					config.setProxyHost(proxyHost);
					config.setProxyPort(proxyPort);
					config.setProxyUsername(proxyUsername);
					config.setProxyPassword(proxyPassword);
					config.setProtocol(Protocol.HTTPS);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rsForPassword);
			}
		}
		// Assigned only after config is filled in, so a reader sees either the previous object or
		// this finished one, not one still being set up.
		clientConfiguration = config;

	}
	
	/**
	 * Returns true at most once per 24 hours for the partition chosen by isAwsChina and stamps the
	 * time when it does. A null isAwsChina throws NullPointerException on unboxing.
	 */
	public static boolean isRegionUpdateRequired(Boolean isAwsChina) {

		boolean updateRequired = false;
		if (!isAwsChina) {
			if (lastGlobalRegionUpdate == null) {
				lastGlobalRegionUpdate = new Date();
				updateRequired = true;
			}
			else {
				Date localDate = new Date();
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. The test is strict, so a call
				// exactly 86,400,000 ms after the stamp returns false and one a millisecond later
				// returns true.
				if ((localDate.getTime() - lastGlobalRegionUpdate.getTime()) > 24 * 60 * 60 * 1000) {
					lastGlobalRegionUpdate = localDate;				
					updateRequired = true;
				}
			}
		}
		else {
			if (lastChinaRegionUpdate == null) {
				lastChinaRegionUpdate = new Date();
				updateRequired = true;
			}
			else {
				Date localDate = new Date();
				// Same daily rule as above, applied to the China timestamp.
				if ((localDate.getTime() - lastChinaRegionUpdate.getTime()) > 24 * 60 * 60 * 1000) {
					lastChinaRegionUpdate = localDate;				
					updateRequired = true;
				}
			}
		}
		return updateRequired;
	    }
	
	
}
