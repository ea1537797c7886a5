package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.costexplorer.model.AWSCostExplorerException;
import com.amazonaws.services.costexplorer.model.DateInterval;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageRequest;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageResult;
import com.amazonaws.services.costexplorer.model.GetCostForecastRequest;
import com.amazonaws.services.costexplorer.model.GetCostForecastResult;
import com.amazonaws.services.costexplorer.model.Group;
import com.amazonaws.services.costexplorer.model.GroupDefinition;
import com.amazonaws.services.costexplorer.model.MetricValue;
import com.amazonaws.services.costexplorer.model.ResultByTime;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.model.DescribeLimitsRequest;
import com.amazonaws.services.dynamodbv2.model.DescribeLimitsResult;
import com.amazonaws.services.dynamodbv2.model.GlobalSecondaryIndexDescription;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughputDescription;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.AmazonEC2ClientBuilder;
import com.amazonaws.services.ec2.model.AmazonEC2Exception;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancer;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.rds.model.DBInstance;
import com.amazonaws.services.rds.model.DBInstanceNotFoundException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.calvodex.appmanager.amazon.comm.DynamoDBRequests;
import com.calvodex.appmanager.amazon.comm.EC2Requests;
import com.calvodex.appmanager.amazon.comm.ELBRequests;
import com.calvodex.appmanager.amazon.comm.RDSRequests;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implements both the discovery entry point and the periodic collector for the parent AWS monitor.
 * Both entry points go through CheckAuthentication first and read the same props keys, such as
 * accessKey, Password, resourceid, pollintervalinmin, AmazonServices and AccountType.
 */
public class AmazonMainDataCollector implements CustomDCInf, DiscoveryInterface {
	/**
	 * Holds the last S3 bucket count per parent resource id. It is written after each enabled
	 * bucket collection and read back when the S3 bucket-table component is disabled, so
	 * NumOfS3Buckets still reports the latest known value instead of -1. Because the map is
	 * static, it is shared by every instance of this class; entries are never removed here.
	 */
	private static Map<Long, Long> s3BucketsCount = new HashMap<Long, Long>();
	/**
	 * Discovery only validates the credentials; the returned props carry the outcome under the
	 * authentication and error keys that callMain also reads.
	 */
	@Override
	public Properties discover(Properties props) {
		Properties toreturn = CheckAuthentication(props);

		return toreturn;
	}

	/**
	 * Runs one full poll. Authentication is checked first; only when it reports "passed" are the
	 * arguments parsed and the collectors run, in a fixed order, each appending its own section.
	 * On every path the result ends with script_availability: 0 when collection ran, and 1 on bad
	 * arguments, failed authentication or an escaped exception. It is followed by
	 * script_responsetime=-1.
	 */
	@Override
	public String callMain(Properties props) {
		StringBuffer toReturn = new StringBuffer();
		int availability = 0;

		// -1 means not parsed yet; the argument check below accepts only values above -1, so a
		// pollintervalinmin of 0 still passes.
		int resourceID = -1, pollInterval = -1;
		String awsServicesSelected = null;
		Properties checkAuthProps = CheckAuthentication(props);
		if ("passed".equals(checkAuthProps.getProperty("authentication"))) {
			try{
				String accessKey = null;
				String secretAccessKey = null;
	
				accessKey = props.getProperty("accessKey");
				secretAccessKey = props.getProperty("Password");
				// A missing or non-numeric resourceid or pollintervalinmin throws
				// NumberFormatException here. That exception lands in the catch below and is
				// reported as a connection failure with availability 1.
				resourceID = Integer.parseInt(props.getProperty("resourceid"));
				pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
				awsServicesSelected = props.getProperty("AmazonServices");
				if(accessKey != null && secretAccessKey != null && resourceID > -1 && pollInterval > -1 && awsServicesSelected != null) {
					AMLog.debug("AmazonMonitor::AWS["+resourceID+"]: Authenticated and data collection is initiated"+";;Chosen aws services="+awsServicesSelected);
					AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
					// Both refresh steps run before getAccountBasedRegions, so the region array
					// handed to every collector can reflect a region list that
					// checkAndUpdateRegions has just replaced.
					checkAndUpdateRegions(credentials, props);
					checkAndUpdateAccountId(credentials, props);
					String[] regions = AWSUtil.getInstance().getAccountBasedRegions(props);	
					
					// Section order is fixed: billing, EC2, RDS, DynamoDB, S3, SNS, load
					// balancers. Every collector gets the same region array and returns its own
					// builder, so a collector that writes nothing just adds an empty string.
					toReturn.append(fetchAWSBillingStatistics(props, credentials, resourceID));
					toReturn.append(discoverEC2Instances(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(discoverRDSInstances(awsServicesSelected, credentials, regions, resourceID));
					toReturn.append(getAllDynamoDBTables(props, resourceID, credentials, regions));
					toReturn.append(discoverS3Buckets(props, credentials, regions, resourceID));
					toReturn.append(snsDataCollector(props, resourceID, credentials, regions, pollInterval));
					toReturn.append(discoverLoadBalancers(awsServicesSelected,credentials,regions,resourceID));
					
					AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Data collection is completed");
				}else {
					AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Invalid input monitor arguments.");
					availability=1;
					toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")+"\n");
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Exception occurred in Amazon DC. Exp="+e.getMessage());
				e.printStackTrace();
				// The exception message is placed into the localized error text. Availability 1
				// marks the poll as failed, although any sections appended before the exception
				// are still returned.
				toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.amazon.connection.failed.msg", new String[]{e.getMessage()})+ "\n");
				availability=1;
			}
		}else {
			AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::callMain():: Authentication failed.");
			availability=1;
			// The error text comes from the props CheckAuthentication returned; nothing is
			// collected and no child monitors are touched on this path.
			toReturn.append("custom_dc_error_message="+checkAuthProps.getProperty("error")+"\n");
		}
		
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		toReturn.append("script_responsetime=-1\n");
		return toReturn.toString();
	}

	/**
	 * Writes MTDServicesCosts, MTDTax, TotalExpenditure and Forecast plus a per-service
	 * month-to-date table, but only for AwsGlobal accounts with the AWSBilling component enabled;
	 * otherwise it returns an empty builder. Cost Explorer is queried twice: getCostAndUsage for
	 * this month up to today, grouped by service, and then getCostForecast from tomorrow to the
	 * date getNextMonthStartDate gives. An AccessDeniedException from either call clears
	 * isBillingAPIsAccessible. That stops paging, skips the forecast when the usage call was
	 * denied, and adds an information-level error message.
	 */
	private StringBuilder fetchAWSBillingStatistics(Properties props, AWSCredentials credentials, int resourceId)
	{
		StringBuilder toReturn = new StringBuilder();
		if("AwsGlobal".equals(props.getProperty("AccountType")) && AWSUtil.isDcComponentEnabled(props, "AWSBilling", resourceId)) {	//AWS Billing information will not be provided for AWSChina account
			StringBuilder awsServicesAndCost = new StringBuilder();
			String forecastAmount = null;
			
			// -1.00 is the no-data sentinel for all three totals and is written out as-is when
			// nothing could be summed.
			Double totalCostByServices = -1.00, totalTaxAccured = -1.00, totalExpenditure = -1.00;
			
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String  currentDate = "", nextDate = "", monthStartDate = "", monthEndDate = "";
			
			boolean isBillingAPIsAccessible = true;
			
			awsServicesAndCost.append("<--table Month-to-Date Spend by Service starts-->\n");
			awsServicesAndCost.append("AWSService\t|MTDCostByService\n");
			
			
			try {
				currentDate = dateFormat.format(new Date());
				nextDate = AWSUtil.getNextDayDate(currentDate, "yyyy-MM-dd");		//will be used in getCostForecast() API
				// The month start is built from nextDate, not currentDate: its first eight
				// characters (yyyy-MM-) followed by 01. On the first day of a month this equals
				// currentDate, so the month-to-date query is skipped and the totals stay -1.0.
				monthStartDate = nextDate.substring(0, 8) + "01";					//will be used in getCostAndUsage() API
				monthEndDate = AWSUtil.getNextMonthStartDate();
				
				if(!currentDate.equals(monthStartDate)) {
					//To get MTD cost from monthStartDate to currentDate
					List<String> metrics = Collections.singletonList("UnblendedCost");
					
					GroupDefinition groupDefn = new GroupDefinition();
					groupDefn.setType("DIMENSION");
					groupDefn.setKey("SERVICE");	//To get cost by every AWS Service
					
					List<GroupDefinition> groupDefinitionList = new ArrayList<GroupDefinition>();
					groupDefinitionList.add(groupDefn);			
					
					DateInterval dateInterval = new DateInterval();
					dateInterval.setStart(monthStartDate);
					// The interval starts on the first of the month and ends today; Cost Explorer
					// treats the end date as exclusive, so today's spend is not part of the
					// figure.
					dateInterval.setEnd(currentDate);
					
					String pageToken = null;
					List<ResultByTime> result = new ArrayList<ResultByTime>();

					// Pages are gathered until Cost Explorer returns no NextPageToken or access is
					// denied. Each page builds a fresh Cost Explorer client from ServicesRequests
					// in the account's default region.
					do{
						try {
							GetCostAndUsageRequest getCostRequest = new GetCostAndUsageRequest();
							GetCostAndUsageResult getCostResult = new GetCostAndUsageResult();
							
							getCostRequest.setGranularity("MONTHLY");
							getCostRequest.setMetrics(metrics);
							getCostRequest.setGroupBy(groupDefinitionList);
							getCostRequest.setTimePeriod(dateInterval);
							
							if(pageToken != null) {
								getCostRequest.setNextPageToken(pageToken);			
							}
							
							getCostResult = ServicesRequests.getCostExplorerBuilder(credentials).withRegion(AWSUtil.getDefaultRegion(props)).build().getCostAndUsage(getCostRequest);
							result.addAll(getCostResult.getResultsByTime());
							pageToken = getCostResult.getNextPageToken();	
							
						}catch(AWSCostExplorerException ceexp) {
							ceexp.printStackTrace();
							AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: AccessDeniedException while accessing 'getCostAndUsage' API :: ResourceId ="+resourceId+";;Billing List="+result);
							// Only AccessDeniedException is treated as a permissions problem that
							// ends paging; other Cost Explorer errors are just logged.
							if("AccessDeniedException".equals(ceexp.getErrorCode())) {
								isBillingAPIsAccessible = false;
							}
						}catch(Exception e) {
							e.printStackTrace();
							AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the output of getCostAndUsage API :: ResourceId ="+resourceId+";;Billing List="+result);
						}
					}while(pageToken != null && isBillingAPIsAccessible);
						
					// Only the groups of the first ResultByTime are read; with MONTHLY granularity
					// each group is one service's cost for the period. An empty result leaves
					// groups null and every total at -1.0.
					List<Group> groups = result.iterator().hasNext() ? result.iterator().next().getGroups() : null;
					
					if(groups != null && !groups.isEmpty())
					{
						Iterator<Group> iterator = groups.iterator();
						
						while(iterator.hasNext())
						{
							Double amount = -1.00;
							String key = null;
							String tempValue = null;
							
							try {
								Group serviceGroup = iterator.next();
								// Grouping is by the single SERVICE dimension, so the first key of
								// a group is the service name.
								key = serviceGroup.getKeys().get(0);
								Map<String, MetricValue> costMap = serviceGroup.getMetrics();
								
								if(costMap.containsKey("UnblendedCost")) {
									tempValue = costMap.get("UnblendedCost").getAmount();
									if(tempValue != null && !"".equals(tempValue)) {
										amount = Double.valueOf(tempValue);
									}
								}
							}catch(Exception e) {
								e.printStackTrace();
								AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while looping the services cost from getCostAndUsage result :: ResourceId ="+resourceId+";;Key="+key+";;TempValue="+tempValue);
							}

							// A Tax group with a real amount is held apart from the service rows
							// and only feeds the expenditure. Every other key gets a row, even
							// when its amount stayed -1.0, but only real amounts are summed.
							// Example: services at 2.5 and 1.0 plus Tax 0.3 give MTDServicesCosts
							// 3.5, MTDTax 0.3 and TotalExpenditure 3.8.
							if(key != null && !"".equals(key)) {
								if("Tax".equals(key) && amount != -1.00) {
									totalTaxAccured = amount;
								}else {
									awsServicesAndCost.append(key).append("|").append(amount).append("\n");
									if(amount != -1.00) {
										totalCostByServices = (totalCostByServices == -1.00) ? 0.00 : totalCostByServices;		//Nothing added yet, so start from zero
										totalCostByServices += amount;
									}
								}
							}					
						}
						
						//Expenditure will be calculated only if successfully added any to 'totalCostByServices'
						if(totalCostByServices != -1.00) {
							// With no tax figure, the expenditure equals the service total.
							totalExpenditure = (totalTaxAccured == -1.00) ? totalCostByServices : (totalCostByServices + totalTaxAccured);
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching Month-to-Date Spend by Service list :: ResourceId ="+resourceId);
			}
			
			toReturn.append("MTDServicesCosts").append("=").append(totalCostByServices).append("\n");
			toReturn.append("MTDTax").append("=").append(totalTaxAccured).append("\n");
			toReturn.append("TotalExpenditure").append("=").append(totalExpenditure).append("\n");
	
			awsServicesAndCost.append("<--table Month-to-Date Spend by Service ends-->\n");
			
			
			//To get forecasted amount from nextDate to monthEndDate
			GetCostForecastRequest getForecastRequest = new GetCostForecastRequest();
			GetCostForecastResult getForecastResult = new GetCostForecastResult();
			
			try {

				// The forecast spans tomorrow up to the next-month-start date. It is skipped when
				// those two dates are equal or when the usage query was denied; forecastAmount
				// then stays null and is written as the text null.
				if(!nextDate.equals(monthEndDate) && isBillingAPIsAccessible) {
					DateInterval dateInterval = new DateInterval();
					dateInterval.setStart(nextDate);
					dateInterval.setEnd(monthEndDate);
					
					getForecastRequest.setGranularity("MONTHLY");
					getForecastRequest.setMetric("UNBLENDED_COST");
					getForecastRequest.setTimePeriod(dateInterval);

					getForecastResult = ServicesRequests.getCostExplorerBuilder(credentials).withRegion(AWSUtil.getDefaultRegion(props)).build().getCostForecast(getForecastRequest);
					// Only the total forecast amount is kept, as the string Cost Explorer returns.
					forecastAmount = getForecastResult.getTotal().getAmount();
				}
				
			}catch(AWSCostExplorerException ceexp) {
				ceexp.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: AccessDeniedException while accessing 'getCostForecast' API :: ResourceId ="+resourceId+";;forecastAmount="+forecastAmount);
				if("AccessDeniedException".equals(ceexp.getErrorCode())) {
					isBillingAPIsAccessible = false;
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::Billing::fetchAWSBillingStatistics() :: Exception while fetching current month forecast data :: ResourceId ="+resourceId+";;forecastAmount="+forecastAmount);
			}
			
			toReturn.append("Forecast=").append(forecastAmount).append("\n");

			//If the billing APIs are not accessible, user will get a message
			if(!isBillingAPIsAccessible) {
				toReturn.append("custom_dc_error_code").append("=").append("information").append("\n");
				toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.aws.billing.api.access")).append("\n");
			}
			
			// The service table goes last, after the scalar values and any error message; its
			// start and end markers are present even when it has no rows.
			toReturn.append(awsServicesAndCost);
		}
		
		return toReturn;
	}
	
	/**
	 * Emits the EC2Instance child-resource block, with one row per instance across all regions,
	 * plus NumOfEc2Instances and NumOfEBSVolumes. Stored EC2 children are reconciled against the
	 * fresh reservation listing before rows are written. When EC2 is not selected, nothing is
	 * written and the existing children go to deleteExistingAwsServices.
	 */
	private StringBuilder discoverEC2Instances(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		if(awsServicesSelected.contains("EC2")) {
			// An instance count of 0 is written as -1 below. The volume count starts at -1 and is
			// set only for a non-empty volume list, so both report -1 when none are found.
			int numOfEc2Instances = 0, numOfEc2Volumes = -1;

			toReturn.append("<--childresource EC2Instance starts-->\n");
			toReturn.append("Resource Name|Display Name|@Argument-REGION|@Argument-INSTANCEID\n");
			try {
				AmazonEC2ClientBuilder ec2ClientBuilder = ServicesRequests.getEC2ClientBuilder(credentials);
				List<Reservation> reservationsInstanceList = EC2Requests.getAllInstances(ec2ClientBuilder, regions);
				if (!reservationsInstanceList.isEmpty()) { // List has Reservations
					
					// Reconciliation runs only when at least one reservation came back, so an
					// empty listing never leads to stored instances being removed here.
					checkEC2MOList(ec2ClientBuilder, reservationsInstanceList, resourceID, false);
					String instanceId, ZoneOfInstance, regionOfInstance;
					// The configured key decides the Resource Name: the instance id when it is
					// "instanceId", otherwise the name from EC2Requests.getInstanceName. The
					// display name and the INSTANCEID argument are the same in both cases.
					String currentPK =  AppManagerUtil.getec2InstancePK();
					for (Reservation reservation : reservationsInstanceList) {
						try {
							List<Instance> instancesList = reservation.getInstances();
							for (Instance instance : instancesList) {
									numOfEc2Instances++;
									ZoneOfInstance = instance.getPlacement().getAvailabilityZone();
									// The region is the availability zone without its trailing
									// letter; for example, us-east-1a gives us-east-1.
									regionOfInstance = ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);
									if(currentPK.equals("instanceId")){
										instanceId = instance.getInstanceId();
										toReturn.append(instanceId + "|" + EC2Requests.getInstanceName(instance) + "|" + regionOfInstance
											+ "|" + instance.getInstanceId() + "\n");
									}else{
										instanceId = EC2Requests.getInstanceName(instance);
										toReturn.append(instanceId + "|" + EC2Requests.getInstanceName(instance) + "|" + regionOfInstance
											+ "|" + instance.getInstanceId() + "\n");
									}
							
							}
						}catch(Exception e) {
							// A failing reservation is skipped; instances counted before the
							// failure stay in the count and their rows stay in the block.
							e.printStackTrace();
							}
					}
					
					AMLog.info("AmazonMonitor::EC2["+resourceID+"]::List of ec2Instances are " + reservationsInstanceList.toString());
				}
				// Volumes are listed even when no instances were found; only their count is
				// reported.
				List<Volume> volumesList = EC2Requests.getAllVolumes(ec2ClientBuilder, regions);
				if(!volumesList.isEmpty()) {
					numOfEc2Volumes = volumesList.size();
					AMLog.info("AmazonMonitor::EC2["+resourceID+"]::List of volumes are " + volumesList.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2["+resourceID+"]::Exception occurred in EC2 discovery::ErrMsg="+e.getMessage());
			}
			toReturn.append("<--childresource EC2Instance ends-->\n");
			toReturn.append("NumOfEc2Instances=").append(numOfEc2Instances > 0 ? numOfEc2Instances : -1).append("\n");
			toReturn.append("NumOfEBSVolumes=" + numOfEc2Volumes).append("\n");
			
		}else{
			//deleting EC2 instances
			deleteExistingAwsServices(resourceID, credentials, "EC2Instance");
		}
		
		return toReturn;
	}
	
	/**
	 * Handles child monitors of a service the user has deselected. The global setting
	 * am.awsEditAndUpdateAmazonServices picks the action. "delete" removes every child of
	 * monitorType under the parent and records an audit entry with the type, parent id and count.
	 * "stopdiscovering" removes only children that AWS reports as gone. Any other value leaves
	 * them alone. Exceptions are printed and swallowed.
	 */
	private  void deleteExistingAwsServices(int resourceId, AWSCredentials credentials,  String monitorType){
		try{
			String operationToBePerformed = DBUtil
					.getGlobalConfigValue("am.awsEditAndUpdateAmazonServices");
			if ("delete".equals(operationToBePerformed)) {
				ArrayList<String> listOfExistingMonitors = ParentChildRelationalUtil
						.getListOfChildMonitors(resourceId, monitorType);
				if (!listOfExistingMonitors.isEmpty()) {
					AMLog.debug("AmazonMonitor::AWS[" + resourceId + "]::deleteExistingAwsServices()::List of monitors to be deleted="+listOfExistingMonitors.toString()+";;For monitor type=" +monitorType);
					deleteMonitors(listOfExistingMonitors, monitorType);
					AuditUtil auditUtil = new AuditUtil();
					auditUtil.addChangestoAudit(
							10, resourceId,
							"am.webclient.awsservices.audit.ondeletion", new String[]{monitorType,String.valueOf(resourceId),String.valueOf(listOfExistingMonitors.size())}, System.currentTimeMillis());
				}
			} else if ("stopdiscovering".equals(operationToBePerformed)) {
				checkAndRemoveChildMOs(resourceId, credentials, monitorType); //check and remove the child monitors
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a re-check of all existing children of one service type, passing a null listing and
	 * checkOnlyExistingMOs true, so each stored child is looked up in AWS on its own. Types other
	 * than RDSInstance, DynamoDB, EC2Instance, ApplicationLoadBalancer and NetworkLoadBalancer
	 * fall through with no action.
	 */
	private void checkAndRemoveChildMOs(int resourceId,	AWSCredentials credentials, String monitorType) {
		if ("RDSInstance".equals(monitorType)) {
			try {
				AmazonRDSClientBuilder rdsBuilder = ServicesRequests.getRDSClientBuilder(credentials);
				checkRDSMOList(rdsBuilder, null, resourceId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("DynamoDB".equals(monitorType)) {
			try {
				AmazonDynamoDBClientBuilder ddbBuilder = ServicesRequests.getDDBClientBuilder(credentials);
				checkDynamoDBMOList(ddbBuilder, null, resourceId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("EC2Instance".equals(monitorType)) {
			try {
				AmazonEC2ClientBuilder ec2Builder = ServicesRequests.getEC2ClientBuilder(credentials);
				checkEC2MOList(ec2Builder, null, resourceId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if ("ApplicationLoadBalancer".equals(monitorType)) {
			checkELBMOList(null, credentials, "ApplicationLoadBalancer", resourceId, true);
		} else if ("NetworkLoadBalancer".equals(monitorType)) {
			checkELBMOList(null, credentials, "NetworkLoadBalancer", resourceId, true);
		}
	}

	/**
	 * Emits the RDSInstance child block, with one row per DB instance whose identifier is both the
	 * name and the INSTANCEID argument, plus NumOfRDSInstances. Unlike EC2, reconciliation runs
	 * before the emptiness check, so an empty listing still leads to a direct lookup of every
	 * stored RDS child.
	 */
	private StringBuilder discoverRDSInstances(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		if(awsServicesSelected.contains("RDS")){
			// Stays -1 when no instance is returned or the listing throws.
			int numOfRDSInstances = -1;

			toReturn.append("<--childresource RDSInstance starts-->\n");
			toReturn.append("Resource Name|@Argument-REGION|@Argument-INSTANCEID\n");
			try {
				AmazonRDSClientBuilder rdsClientBuilder = ServicesRequests.getRDSClientBuilder(credentials);
				
				List<DBInstance> rdsInstancesList = RDSRequests.getRdsInstances(rdsClientBuilder, regions);
				checkRDSMOList(rdsClientBuilder, rdsInstancesList, resourceId, false);
				if (!rdsInstancesList.isEmpty()) { // List has RDS instances
					String instanceID, ZoneOfInstance, regionOfInstance;
					for (DBInstance dbInstance : rdsInstancesList) {
						instanceID = dbInstance.getDBInstanceIdentifier();
						ZoneOfInstance = dbInstance.getAvailabilityZone();
						// The region is derived from the availability zone by dropping its last
						// character, as for EC2.
						regionOfInstance = ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);
						toReturn.append(instanceID + "|" + regionOfInstance + "|" + instanceID + "\n");
					}
					AMLog.info("AmazonMonitor::RDS[" + resourceId + "]::List of rdsInstances are " + rdsInstancesList.toString());
					numOfRDSInstances = rdsInstancesList.size();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::RDS["+resourceId+"]::Exception occurred in RDS discovery::ErrMsg="+e.getMessage());
			}
			toReturn.append("<--childresource RDSInstance ends-->\n");
			toReturn.append("NumOfRDSInstances=" + numOfRDSInstances).append("\n");
			
		} else {
			//deleting RDS instances
			deleteExistingAwsServices(resourceId, credentials, "RDSInstance");
		}
		return toReturn;
	
	}

	/**
	 * SNS metrics come from AmazonSNSDataCollection only when SNS is selected and the SNSMetrics
	 * component is enabled. With SNS selected but the component disabled, nothing is written. With
	 * SNS not selected, the topic and region tables are written with headers and no rows.
	 */
	private StringBuilder snsDataCollector(Properties props, int resourceId, AWSCredentials credentials, String[] regions, int pollInterval) {
		StringBuilder toReturn = new StringBuilder();
		if(props.getProperty("AmazonServices").contains("SNS")) {
			if(AWSUtil.isDcComponentEnabled(props, "SNSMetrics", resourceId)){
				AmazonSNSDataCollection snsDc = new AmazonSNSDataCollection();
				toReturn.append(snsDc.collectSNSData(credentials, resourceId, pollInterval, regions));
			}
		} else {
				toReturn.append("<--table Topic wise metrics starts-->\n").append("TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n").append("<--table Topic wise metrics ends-->\n");
				toReturn.append("<--table Region wise metrics starts-->\n").append("Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n").append("<--table Region wise metrics ends-->\n");			
		}
		return toReturn;
	}
	
	/**
	 * Writes the S3 Buckets table and NumOfS3Buckets. With the S3BucketTABLEDATA component
	 * enabled, it lists the buckets, reconciles stored bucket rows and collects per-bucket size
	 * and object counts. With the component disabled, only the remembered count from
	 * s3BucketsCount is reported, or -1 if there is none. With S3 not selected, only the empty
	 * table is written.
	 */
	private StringBuilder discoverS3Buckets(Properties props, AWSCredentials credentials, String[] regions, int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		if(props.getProperty("AmazonServices").contains("S3")) {
			if(AWSUtil.isDcComponentEnabled(props, "S3BucketTABLEDATA", resourceId)){		//Bucket data is collected only when its DC component is enabled
				int numOfS3Buckets = 0;
				
				toReturn.append("<--table S3 Buckets starts-->\n");
				toReturn.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\n");
				try {
					// This system property is set for the whole JVM, so every later SAX
					// XMLReaderFactory lookup uses this driver, not only the one made for S3.
					System.setProperty("org.xml.sax.driver", "com.sun.org.apache.xerces.internal.parsers.SAXParser");  
					AmazonS3ClientBuilder s3ClientBuilder = ServicesRequests.getS3ClientBuilder(credentials);
					// Bucket listing covers the whole account, so a client for the first region
					// suffices. An empty regions array throws here, and the generic catch then
					// leaves NumOfS3Buckets at 0. The client is shut down in finally even when
					// listBuckets throws.
					AmazonS3 s3Service = s3ClientBuilder.withRegion(regions[0]).build();
					List<Bucket> s3BucketList;
					try {
						s3BucketList = s3Service.listBuckets();
					} finally {
						s3Service.shutdown();
					}
					// Reconciliation and per-bucket collection run only when at least one bucket
					// exists, so stored bucket rows are not deleted on an empty listing.
					if (!s3BucketList.isEmpty()) {
						numOfS3Buckets = s3BucketList.size();
						checkS3MOList(s3BucketList, resourceId);
						toReturn.append(collectBucketsData(s3BucketList, s3ClientBuilder, regions));
					}
				}catch (AmazonClientException clientExp) {
					AMLog.debug("AmazonMonitor::S3["+resourceId+"]: S3 error : "+ clientExp.getMessage());
				} catch (Exception e) {
					AMLog.debug("AmazonMonitor::S3["+resourceId+"]: Exception occurred while collecting S3 buckets data : "+e.getMessage());
				}
				toReturn.append("<--table S3 Buckets ends-->\n");
				toReturn.append("NumOfS3Buckets=").append(numOfS3Buckets).append("\n");
				// Recorded even after a failure, so a failure before the bucket list arrives
				// stores 0, and later polls with the component disabled report 0.
				s3BucketsCount.put(new Long(resourceId), new Long(numOfS3Buckets));
			}else {
				toReturn.append("NumOfS3Buckets=").append(s3BucketsCount.containsKey(new Long(resourceId)) ? ""+s3BucketsCount.get(new Long(resourceId)) : "-1").append("\n");
			}
			AMLog.info("AmazonMonitor::S3["+resourceId+"]::S3 Buckets data:"+toReturn.toString()+ "::s3BucketsCount Mapdata="+ (s3BucketsCount != null ? s3BucketsCount.toString() : "no data" ));
		}else {
			//S3 is not chosen, so only the empty table is written
			toReturn.append("<--table S3 Buckets starts-->\n");
			toReturn.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\n");
			toReturn.append("<--table S3 Buckets ends-->\n");
		}
		return toReturn;
	}
	
	/**
	 * Refreshes the static region list for the account's partition (AwsChina or global) when
	 * ServicesRequests says an update is due. describeRegions runs on an authentication client in
	 * the default region, and its region names replace AmazonResourcesConstants.chinaRegions or
	 * globalRegions. If the call fails, the old array is kept; the client is shut down either way.
	 */
	private void checkAndUpdateRegions(AWSCredentials credentials,
			Properties props){
		Boolean isChinaAccount = "AwsChina".equalsIgnoreCase(props.getProperty("AccountType"));
		if(ServicesRequests.isRegionUpdateRequired(isChinaAccount)){
			AMLog.debug("AmazonMonitor::EC2 AmazonMainDC.callMain() before EC2 region update : "+(isChinaAccount?Arrays.asList(AmazonResourcesConstants.chinaRegions):Arrays.asList(AmazonResourcesConstants.globalRegions)));
			
			try{
				AmazonEC2 service = ServicesRequests.getClientForAuthentication(credentials, AWSUtil.getDefaultRegion(props));
				DescribeRegionsResult drr;
				try {
					drr = service.describeRegions();
				} finally {
					service.shutdown();
				}
				List<Region> regionList = drr.getRegions();
				ArrayList<String> allRegionList = new ArrayList<>();
				for (Region r : regionList) {
					String regionName = r.getRegionName();
					allRegionList.add(regionName);
				}
				String[] newSetOfRegions = new String[allRegionList.size()];
				newSetOfRegions = allRegionList.toArray(newSetOfRegions);
				
				if(isChinaAccount){
					AmazonResourcesConstants.chinaRegions = newSetOfRegions;
				}else{
					AmazonResourcesConstants.globalRegions = newSetOfRegions;				
				}
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::EC2 Exception occurred while updating the regions. ChinaAccount="+isChinaAccount);
			}
			AMLog.debug("AmazonMonitor::EC2 AmazonMainDC.callMain() AFTER EC2 region update : "+(isChinaAccount?Arrays.asList(AmazonResourcesConstants.chinaRegions):Arrays.asList(AmazonResourcesConstants.globalRegions)));
		}
	}
	
	/**
	 * Delegates to the shared AWSUtil instance; callMain reads the authentication and error keys
	 * from the props it returns.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		return AWSUtil.getInstance().CheckAuthentication(props);
	}
		
	/**
	 * Fills the AwsAccountId column of the Amazon args table from props. This happens only when
	 * props has a non-empty id and the stored value is null or empty, so an id already saved is
	 * never overwritten. The update uses bound parameters, the statement is closed in finally, and
	 * any exception is printed and ignored.
	 */
	private void checkAndUpdateAccountId(AWSCredentials credentials,
			Properties props) {
		try{
			String awsUniqueAccountId = props.getProperty("AwsAccountId");
			if(awsUniqueAccountId != null && !"".equals(awsUniqueAccountId)){
				String resourceID = props.getProperty("resourceid");
				String currentUpdatedAccountID = ConfMonitorUtil.getInstance().getArgColumnValue("Amazon", "AwsAccountId", Integer.parseInt(resourceID));
				if(currentUpdatedAccountID == null || "".equals(currentUpdatedAccountID)){
					String argsTable = NewMonitorUtil.getArgsTableName("Amazon");
					if(argsTable != null){
						String updateQuery = "UPDATE "+argsTable+" SET "+DBQueryUtil.escapeDBColumn("AwsAccountId")+"=? where resourceid=?";
						PreparedStatement updateStmt = null;
						try{
							updateStmt = AMConnectionPool.getPreparedStatement(updateQuery);
							updateStmt.setString(1, awsUniqueAccountId);
							updateStmt.setInt(2, Integer.parseInt(resourceID));
							updateStmt.executeUpdate();
						}finally{
							AMConnectionPool.closePreparedStatement(updateStmt);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Final check before EC2 children are deleted. Each candidate, a stored resource name, is
	 * looked up in AM_ARGS for its region and monitor resource id, and EC2 is then asked for that
	 * instance. The monitor is deleted when EC2 answers InvalidInstanceID.NotFound or when no
	 * instance details come back, which includes any other exception from that lookup. Runs only
	 * when terminated-instance removal is enabled and the list is non-empty.
	 */
	private static void checkAndDeleteEC2TerminatedInstance(AmazonEC2ClientBuilder ec2ClientBuilder, List<String> terminatedEC2Instances) {
		if(AppManagerUtil.isRemoveEc2TerminatedInstanceEnabled() && terminatedEC2Instances != null && !terminatedEC2Instances.isEmpty()){
			AMLog.debug("AmazonMonitor::AWS:checkAndDeleteEC2TerminatedInstance() :: terminatedEC2Instances list="+ terminatedEC2Instances.toString());	
			try{
				String regionQuery = null;
				ResultSet rset = null;	
				if(Constants.getTypeId("EC2Instance") != null){
					ArrayList<String> terminatedInstanceToBeRemoved = new ArrayList<>();
					int typeId = Integer.parseInt(Constants.getTypeId("EC2Instance"));
					Iterator<String> terminatedInstance = terminatedEC2Instances.iterator();
					while(terminatedInstance.hasNext()){
						String instanceId, region, resourceId;
						// Reset per candidate, so a failed lookup cannot carry over the previous
						// row's region or resource id.
						instanceId = resourceId = region = null;
						rset = null;
						Instance instanceDetails = null;
						try{
							instanceId = terminatedInstance.next();
							regionQuery = "SELECT * FROM AM_ARGS_" + typeId + " WHERE " + DBQueryUtil.escapeDBColumn("INSTANCEID") + "='" + instanceId + "'";
							rset = AMConnectionPool.executeQueryStmt(regionQuery);
							if (rset.next()) {
								region = rset.getString("REGION");
								resourceId = rset.getString("RESOURCEID");
							}
							
							try{
								instanceDetails = EC2Requests.getInstanceDetailsOfInstance(ec2ClientBuilder, region, instanceId);
							}catch (AmazonEC2Exception exc) {
								exc.printStackTrace();
								AMLog.debug("AmazonMonitor::AWS::checkAndDeleteEC2TerminatedInstance() :: Exception occurred :: ErrorCode="+exc.getErrorMessage()+";InstanceId="+instanceId+";Region="+region+";ResourceId="+resourceId);
								if("InvalidInstanceID.NotFound".equalsIgnoreCase(exc.getErrorCode())) {		//The instance ID does not exist
									terminatedInstanceToBeRemoved.add(resourceId);
									// continue still runs the finally below, so this candidate's
									// result set is closed.
									continue;
								}
							} catch(Exception e){
								e.printStackTrace();
							}	
							
							if (instanceDetails == null) {
								terminatedInstanceToBeRemoved.add(resourceId);
							} 
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							AMConnectionPool.closeStatement(rset);
						}
					}
					if(!terminatedInstanceToBeRemoved.isEmpty()){
						AMLog.debug("AmazonMonitor::AWS::checkAndDeleteEC2TerminatedInstance() :: list of terminated ec2 instances to be deleted:"+ terminatedInstanceToBeRemoved.toString());
						deleteMonitors(terminatedInstanceToBeRemoved, "EC2Instance");
					}
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * Reconciles the stored EC2Instance children of the parent with a fresh reservation listing.
	 * With checkOnlyExistingMOs true (listing null), every stored child becomes a candidate.
	 * Otherwise a child is a candidate only when no listed instance matches it and instance merge
	 * is off. Under the nameTag key with merge on, a matching name whose stored instance id
	 * differs has its INSTANCEID argument rewritten in a batch. Candidates go to
	 * checkAndDeleteEC2TerminatedInstance after the batch runs.
	 */
	private static void checkEC2MOList(AmazonEC2ClientBuilder ec2ClientBuilder, List<Reservation> reservationsInstanceList, int resourceID,
			boolean checkOnlyExistingMOs) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		List<String> terminatedEC2Instances = new ArrayList<>();
		try{
			// checkAndDeleteEC2TerminatedInstance ignores candidates when removal is disabled, so
			// a re-check of existing children would have no effect.
			if(checkOnlyExistingMOs && !AppManagerUtil.isRemoveEc2TerminatedInstanceEnabled()){
				return;
			}
			
			Statement toUpdate = (AMConnectionPool.getConnection()).createStatement(ResultSet.TYPE_SCROLL_SENSITIVE , ResultSet.CONCUR_UPDATABLE );
			// The base type id serves both AppManagerUtil.getInstanceId and the AM_ARGS_<typeId>
			// table name in the merge update.
			String typeId = DBUtil.getBaseId("EC2Instance");
			String instancesQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE='EC2Instance'";
			prdStmt = AMConnectionPool.getPreparedStatement(instancesQuery);
			prdStmt.setInt(1, resourceID);
			rs = prdStmt.executeQuery();
			
			boolean ec2InstancePresent;
			String instanceId;
			String resourceId;
			String currentPK =  AppManagerUtil.getec2InstancePK();

			boolean isMergeEnabled = AppManagerUtil.isMergeInstanceEnabled();
			
			
			while (rs.next()) {
				instanceId = rs.getString("RESOURCENAME");
				resourceId = rs.getString("RESOURCEID");
				ec2InstancePresent = false;
				
				if (!checkOnlyExistingMOs) {
					try {
						outerloop: for (Reservation reservation : reservationsInstanceList) {
							List<Instance> instancesList = reservation.getInstances();
							for (Instance instance : instancesList) {
								// A child matches by instance id when that is the key, or by name
								// tag otherwise; both compare case-insensitively, and outerloop
								// stops at the first match.
								if(currentPK.equals("instanceId") && instance.getInstanceId().equalsIgnoreCase(instanceId)){
									ec2InstancePresent = true;
									break outerloop;
								}else if(currentPK.equals("nameTag") && EC2Requests.getInstanceName(instance).equalsIgnoreCase(instanceId)){
									// Merge case: the stored name matches, but the recorded
									// instance id differs, so the name is now carried by a
									// different instance id. The args row for that resource in the
									// instance's region is pointed at the new id.
									if(isMergeEnabled && !AppManagerUtil.getInstanceId(typeId,resourceId).equals(instance.getInstanceId())){
										try {
											String ZoneOfInstance = instance.getPlacement().getAvailabilityZone();
											String regionOfInstance = ZoneOfInstance.substring(0, ZoneOfInstance.length() - 1);

											String instanceState = instance.getState().getName().toString();
											String updateQuery ="";
											// A terminated instance is passed over, and the search
											// continues with the next instance.
											if("Terminated".equalsIgnoreCase(instanceState) && !"Shutting-down".equalsIgnoreCase(instanceState) && null!=instanceState){
												continue;
											}
											updateQuery = "update AM_ARGS_"+typeId+" set INSTANCEID='"+instance.getInstanceId()+"' where RESOURCEID="+resourceId+" and REGION='"+regionOfInstance+"'";
											// On PostgreSQL the column names are quoted so their
											// upper-case spelling is kept.
											if(AppManagerUtil.isPGSQL()){
												updateQuery = "update AM_ARGS_"+typeId+" set \"INSTANCEID\"='"+instance.getInstanceId()+"' where RESOURCEID="+resourceId+" and \"REGION\"='"+regionOfInstance+"'";
											}
											toUpdate.addBatch(updateQuery);
											AMLog.debug("AmazonMonitor::EC2["+resourceID+"] checkEC2MOList: Merge instance's updateQuery for running instance : "+updateQuery);
											break outerloop;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else{
										ec2InstancePresent = true;
										break outerloop;
									}
								}
							}
						}
					}catch(Exception e) {
							AMLog.debug("AmazonMonitor::EC2["+resourceID+"] checkEC2MOList(): Exception occurred while iterating the current list of Ec2 instances. InstanceId="+instanceId+"::ResourceId::"+resourceId);
							e.printStackTrace();
					}
				}
				
				// With merge enabled, a stored instance missing from the listing is not made a
				// candidate here.
				if(checkOnlyExistingMOs || (!ec2InstancePresent && !isMergeEnabled)){
					terminatedEC2Instances.add(instanceId);
				}
				
			}
			try {
				// The merge updates run before any deletion; a batch failure is printed, and the
				// deletion check still runs.
				toUpdate.executeBatch();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(toUpdate!=null){
					try{
						toUpdate.clearBatch();
						toUpdate.close();
					}catch(Exception e){
					}
				}
			}
			checkAndDeleteEC2TerminatedInstance(ec2ClientBuilder, terminatedEC2Instances);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::EC2["+resourceID+"] checkEC2MOList(): Exception occurred while checking EC2 MO list.");
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(prdStmt);
		}
	}

	
	/**
	 * Emits the DynamoDB child block, with one row per table per region whose resource name is
	 * <table>_<region> (for example orders_us-west-2) and allowEdit true. NumOfDdbTables and the
	 * account-limits table follow. Stored tables are reconciled with the listing first. When
	 * DYNAMODB is not selected, existing children go through deleteExistingAwsServices and an
	 * empty limits table is written.
	 */
	private StringBuilder getAllDynamoDBTables(Properties props, int resourceID, AWSCredentials credentials, String[] regions) {
		StringBuilder toReturn = new StringBuilder();
		if(props.getProperty("AmazonServices").contains("DYNAMODB")){
			StringBuilder accountMetrics = new StringBuilder();
			int numOfDynamoDBTables = 0;
			Map<String, List<String>> dynamoDBTableMap = null;
	
			toReturn.append("<--childresource DynamoDB starts-->\n");
			toReturn.append("Resource Name|Display Name|@Argument-REGION|@Argument-TABLENAME|@Argument-allowEdit\n");
			try {
				AmazonDynamoDBClientBuilder ddbClientBuilder = ServicesRequests.getDDBClientBuilder(credentials);
				// Per-component switches; getDynamoDBAccountLimits treats a missing DCComponents
				// entry as enabled.
				Properties dcComponents =(Properties)props.get("DCComponents");
				if(ddbClientBuilder!=null && regions.length>0){
					dynamoDBTableMap = DynamoDBRequests.getAllDynamoDBTables(ddbClientBuilder, regions);
					checkDynamoDBMOList(ddbClientBuilder, dynamoDBTableMap, resourceID, false);
					if ((dynamoDBTableMap != null) && (!dynamoDBTableMap.isEmpty())) {
						for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
							try{
								String regionOfTable = entry.getKey();
								List<String> list = entry.getValue();
								if (regionOfTable != null && list != null) {
									for (String tableName : list) {
										numOfDynamoDBTables++;
										toReturn.append(tableName).append("_").append(regionOfTable).append("|").append(tableName).append("|").append(regionOfTable).append("|").append(tableName).append("|true\n");
									}
								}
							}catch(Exception e){
								AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getAllDynamoDBTables()::Exception in region wise tables");
								e.printStackTrace();
							}
						}
						AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::DynamoDB data collection is completed");
					}
					// Limits are gathered for every region in the array, including regions without
					// tables, and only when the table listing did not throw.
					accountMetrics.append(getDynamoDBAccountLimits(resourceID, ddbClientBuilder, dynamoDBTableMap, regions, dcComponents));
					
					if(AMLog.getLogLevel() == 4)
					{
						AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::getAllDynamoDBTables()::List of DynamoDB tables are " + dynamoDBTableMap.toString());
					}
				}else{
					AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::getAllDynamoDBTables()::Invalid input params::Regions="+regions);
				}
			} catch (Exception e) {
				AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::getAllDynamoDBTables::Exception occurred="+e.getMessage()+"::toReturn="+toReturn.toString());
				e.printStackTrace();
			}
		
			toReturn.append("<--childresource DynamoDB ends-->\n");
			toReturn.append("NumOfDdbTables=" + numOfDynamoDBTables).append("\n");
			toReturn.append(accountMetrics);
		}else{
			//Check and remove the dynamo db instances;
			deleteExistingAwsServices(resourceID, credentials, "DynamoDB");
			toReturn.append("<--table DynamoDB Account Limits starts-->\n");
			toReturn.append("DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n");
			toReturn.append("<--table DynamoDB Account Limits ends-->\n");

		}
		return toReturn;

	}


	/**
	 * Builds the DynamoDB Account Limits table with one row per region in the array. Each row
	 * holds the region code, its name from regionWiseCodeAndNames, the account max read and write
	 * capacity units, the region's provisioned read and write totals, and the per-table max read
	 * and write. Values that could not be fetched stay -1, and a region whose DescribeLimits call
	 * fails still gets a row. Returns an empty builder when the DynamoDBAccountLimitsDcc component
	 * is off.
	 */
	private static StringBuilder getDynamoDBAccountLimits(int resourceID, AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap,
			String[] regions, Properties dcComponents) {
		StringBuilder toReturn = new StringBuilder();
		
		if(dcComponents!=null && !(Boolean)dcComponents.get("DynamoDBAccountLimitsDcc")){
			AMLog.debug("AmazonMonitor::DynamoDB["+resourceID+"]: DataCollecion disabled for DynamoDB Account limits");
			return toReturn;
		}
		toReturn.append("<--table DynamoDB Account Limits starts-->\n");
		toReturn.append("DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n");
		try {
			Map<String, HashMap<String, Integer>> currentProvisionedUnits = getDynamoDBCurrentProvisionedUnits(resourceID, ddbClientBuilder, dynamoDBTableMap);

			for (String region : regions) {		//Getting account limits for each region
				long accountMaxReadCU = -1, accountWriteCU = -1, tableMaxReadCU = -1, tableMaxWriteCU = -1;
				long regionWiseUsedReadCU=-1, regionWiseUsedWrite =-1;
				DescribeLimitsRequest request = null;
				DescribeLimitsResult result = null;
				try {

					// A client is built per region and shut down right after the call, even when
					// the call throws.
					AmazonDynamoDB client = ddbClientBuilder.withRegion(region).build();
					request = new DescribeLimitsRequest();
					try {
						result = client.describeLimits(request);
					} finally {
						client.shutdown();
					}
					if (result != null) {
						accountMaxReadCU = result.getAccountMaxReadCapacityUnits();
						accountWriteCU = result.getAccountMaxWriteCapacityUnits();
						tableMaxReadCU = result.getTableMaxReadCapacityUnits();
						tableMaxWriteCU = result.getTableMaxWriteCapacityUnits();
					}
					
					//Getting RegionWiseUsedReadCU and RegionWiseUsedWrite for each region
					
					if(currentProvisionedUnits!=null && !currentProvisionedUnits.isEmpty()){
						// Regions with no listed tables have no entry and keep -1 for provisioned
						// units; regions whose table descriptions all failed report 0.
						HashMap<String, Integer> tableWiseThroughputs = currentProvisionedUnits.get(region);
						if(tableWiseThroughputs!=null && !tableWiseThroughputs.isEmpty()){
							regionWiseUsedReadCU = tableWiseThroughputs.get("TOTALPROVISIONEDREAD");
							regionWiseUsedWrite = tableWiseThroughputs.get("TOTALPROVISIONEDWRITE");
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
					AMLog.debug("AmazonMonitor::AWS::getDynamoDBAccountLimits()::"+"Exception Occurred. ResourceID="+resourceID+";Region="+region+"");
				}
				toReturn.append(region).append("|").append(AmazonResourcesConstants.regionWiseCodeAndNames.get(region)).append("|").append(accountMaxReadCU).append("|").append(accountWriteCU).append("|").append(regionWiseUsedReadCU).append("|").append(regionWiseUsedWrite).append("|").append(tableMaxReadCU).append("|").append(tableMaxWriteCU).append("\n");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getDynamoDBAccountLimits()::Exception="+e.getMessage()+";ResourceId="+resourceID+";dcComponents="+dcComponents+";toReturn="+toReturn.toString());
		}
		toReturn.append("<--table DynamoDB Account Limits ends-->\n");
		return toReturn;
	}


	/**
	 * Sums provisioned read and write capacity per region over each table's own throughput plus
	 * that of each of its global secondary indexes. Example: a table at 5 read and 5 write with
	 * one index at 2 read and 1 write gives 7 and 6. Returns null for a null or empty table map. A
	 * table whose description fails adds nothing, and the sums are narrowed to int when stored.
	 */
	private static Map<String, HashMap<String, Integer>> getDynamoDBCurrentProvisionedUnits(int resourceID, AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap) {
		Map<String, HashMap<String, Integer>> regionWiseProvisionedUnits = null;
		
		if ((dynamoDBTableMap != null) && (!dynamoDBTableMap.isEmpty())) {
			
			regionWiseProvisionedUnits = new HashMap<>();
			HashMap<String, Integer> tempMap;
			
			GlobalSecondaryIndexDescription globalGSI;
			List <GlobalSecondaryIndexDescription> globalGSIList;
			ProvisionedThroughputDescription provisionedThroughput, globalGSIThroughput;
			TableDescription tableDescription;
			
			for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
				try {
					long totalProvisionedRead = 0, totalProvisionedWrite = 0;
					String regionOfTable = entry.getKey();
					List<String> tablesPerRegion = entry.getValue(); //List of tables belongs to 'regionOfTable' region
					
					if ((regionOfTable != null) && (tablesPerRegion != null)) {
						for (String tableName : tablesPerRegion) {		//Getting the individual table metrices of a region 
							try{
								
								tableDescription = DynamoDBRequests.getTableDescription(ddbClientBuilder, regionOfTable, tableName, resourceID);
								
								if (tableDescription != null) {
									globalGSIList = tableDescription.getGlobalSecondaryIndexes() != null ? tableDescription.getGlobalSecondaryIndexes() : null;
									
									for(GlobalSecondaryIndexDescription globalGSI1 : AWSUtil.nullSafe(globalGSIList)){		//For tables contain Global Secondary Index
										globalGSI = globalGSI1;
										globalGSIThroughput = globalGSI.getProvisionedThroughput() != null ? globalGSI.getProvisionedThroughput() : null;
										if (globalGSIThroughput != null) {
											totalProvisionedRead += globalGSIThroughput.getReadCapacityUnits();
											totalProvisionedWrite += globalGSIThroughput.getWriteCapacityUnits();
										}
									}
									provisionedThroughput = tableDescription.getProvisionedThroughput() != null ? tableDescription.getProvisionedThroughput() : null;  
									
									if (provisionedThroughput != null) {
										totalProvisionedRead += provisionedThroughput.getReadCapacityUnits();
										totalProvisionedWrite += provisionedThroughput.getWriteCapacityUnits();
									}
								}
							}catch(Exception e) {
								e.printStackTrace();
								AMLog.debug("AmazonMonitor::AWS["+resourceID+"]::getDynamoDBCurrentProvisionedUnits()::Exception occurred="+e.getMessage()+";TableName="+tableName+";Region="+regionOfTable);
							}
						}
					}
					tempMap = new HashMap<>();		//Total throughputs of the region
					tempMap.put("TOTALPROVISIONEDREAD",(int)totalProvisionedRead);
					tempMap.put("TOTALPROVISIONEDWRITE",(int)totalProvisionedWrite);
					regionWiseProvisionedUnits.put(regionOfTable, tempMap);		//Region wise throughputs
				} catch (Exception e) {
					AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+resourceID+"::getDynamoDBCurrentProvisionedUnits()::Exception="+e.getMessage()+" in region wise tables;dynamoDBTableMap="+dynamoDBTableMap.toString());
					e.printStackTrace();
				}
			}
		}	
		return regionWiseProvisionedUnits;
	}
	
	
	/**
	 * Deletes stored DynamoDB children whose tables no longer exist, but only when the global
	 * option am.ddbRemoveDeletedTables is on. With checkOnlyExistingMOs false, a child whose
	 * <table>_<region> name is in the fresh listing is kept without a lookup. Every other child,
	 * or every child when checkOnlyExistingMOs is true, is described in its region and deleted
	 * when DynamoDBDataCollector.checkAvailability reports it unavailable.
	 */
	private static void checkDynamoDBMOList(AmazonDynamoDBClientBuilder ddbClientBuilder, Map<String, List<String>> dynamoDBTableMap, int parentResourceID, boolean checkOnlyExistingMOs) {
		ResultSet rs = null;
		
		ArrayList<String> deleteDynamoDBTables = new ArrayList<>();
		
		if (DBUtil.getGlobalConfigValueasBoolean("am.ddbRemoveDeletedTables"))   //If 'Remove deleted DynamoDB tables' option is enabled  
		{
			if(AMLog.getLogLevel() == 4)
			{
				AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::'Remove deleted DynamoDB tables' option is enabled");
			}

			try 
			{
				String tableName_region;
				
				List<String> listOfTables = new ArrayList<>();
				
				// With checkOnlyExistingMOs true the map may be null, so it is not read and the
				// name list stays empty.
				if(!checkOnlyExistingMOs){
					for (Map.Entry<String, List<String>> entry : dynamoDBTableMap.entrySet()) {
						try{
							String region = entry.getKey();
							List<String> tables = entry.getValue();
							if (region != null && tables != null) {
								for (String table : tables) {
									listOfTables.add(table+"_"+region);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}					
				}
				
				String instancesQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
						+ "where AM_PARENTCHILDMAPPER.PARENTID="+parentResourceID+" and TYPE='DynamoDB'";
				
				rs = AMConnectionPool.executeQueryStmt(instancesQuery);
				
				while (rs.next()) {
					try{
						tableName_region = rs.getString("RESOURCENAME");
						int resourceId = Integer.parseInt(rs.getString("RESOURCEID"));					
						if(checkOnlyExistingMOs || !listOfTables.contains(tableName_region)) //table is not available in dynamoDBTableMap
						{		
								try {
									// The name is split at the last underscore because table names
									// may contain underscores while region codes use hyphens:
									// my_table_us-east-1 gives table my_table and region
									// us-east-1.
									int splitIndex = tableName_region.lastIndexOf("_");  //last index of '_'
									String region = tableName_region.substring(splitIndex + 1);//Region
									String tableName = tableName_region.substring(0, splitIndex);//TableName
									
									if (!DynamoDBDataCollector.checkAvailability(DynamoDBRequests.getTableDescription(ddbClientBuilder, region,tableName, resourceId), resourceId)) {
										
										deleteDynamoDBTables.add(String.valueOf(resourceId));
										AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::Removed the following table::DynamoDBResId="+resourceId+";;ResourceName="+tableName_region);
									}
								}catch(Exception e) {
									AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::Exception="+e.getMessage() + ";;DynamoDBResourceId="+resourceId+";;TableName="+tableName_region);
									e.printStackTrace();
								}
						}					
					}catch(Exception e){
						e.printStackTrace();
					}
				}	

				if(!deleteDynamoDBTables.isEmpty()){
					deleteMonitors(deleteDynamoDBTables, "DynamoDB");
				}
			}catch(Exception e){
				AMLog.debug("AmazonMonitor::AWS::ResourceID="+parentResourceID+";dynamoDBTableMap="+dynamoDBTableMap.toString()+";deleteDynamoDBTables="+deleteDynamoDBTables.toString());
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
		else
		{
			if(AMLog.getLogLevel() == 4){
				AMLog.debug("AmazonMonitor::DynamoDB::ResourceID="+parentResourceID+"::checkDynamoDBMOList()::'Remove deleted DynamoDB tables' option is disabled");
			}
		}
	}
	
	/**
	 * Deletes stored RDSInstance children that RDS no longer knows. A child is checked when
	 * checkOnlyExistingMOs is true or its name matches no identifier in the listing, compared
	 * case-insensitively. Its region comes from the AM_ARGS row of the RDSInstance type, and a
	 * direct lookup is made there. Only DBInstanceNotFoundException marks it for deletion; other
	 * errors or a missing region keep it.
	 */
	private static void checkRDSMOList(AmazonRDSClientBuilder rdsClientBuilder, List<DBInstance> rdsInstancesList, int resourceID, boolean checkOnlyExistingMOs) {
		ResultSet rs = null;
		ResultSet rset = null;
		try {			
			int typeId = 0;
			boolean rdsInstancePresent;
			String instanceId, resourceId;
			ArrayList<String> deleteRDSInstances = new ArrayList<>();
			
			String instancesQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "+
							"where AM_PARENTCHILDMAPPER.PARENTID="+resourceID+" and TYPE='RDSInstance'";
						
			rs = AMConnectionPool.executeQueryStmt(instancesQuery);
			int count = 0;

			while (rs.next()) {
				String region = null;
				instanceId = rs.getString("RESOURCENAME");
				resourceId = rs.getString("RESOURCEID");
				rdsInstancePresent = false;
				
				for (DBInstance instance : AWSUtil.nullSafe(rdsInstancesList)) {
						if (instance.getDBInstanceIdentifier().equalsIgnoreCase(instanceId)) {
							rdsInstancePresent = true;
							break;
						}
				}
				if (checkOnlyExistingMOs || rdsInstancePresent == false) {
						
					if(Constants.getTypeId("RDSInstance")!=null){
						// typeId stays 0 when the RDSInstance type id is unknown.
						typeId = Integer.parseInt(Constants.getTypeId("RDSInstance"));
					}
					String regionQuery = "SELECT * FROM AM_ARGS_" + typeId + " WHERE " + DBQueryUtil.escapeDBColumn("resourceid") + "='" + resourceId + "'";
					rset = AMConnectionPool.executeQueryStmt(regionQuery);
					if(rset.next()){
						region = rset.getString("REGION");
					}
					if(region!=null && !"".equals(region)){
						boolean isRDSInstanceRemoved = false;
						try{
							RDSRequests.getDBInstance(rdsClientBuilder, region, instanceId);
						}catch(DBInstanceNotFoundException dbexp){
							isRDSInstanceRemoved = true;
							dbexp.printStackTrace();
							AMLog.debug("AmazonMonitor::RDS["+resourceID+"]::checkRDSMOList():: RDS Instance not present in AWS as we get DBInstanceNotFoundException for instance="+instanceId+" in region="+region);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if(isRDSInstanceRemoved){
							deleteRDSInstances.add(resourceId);
							count++;
						}
					}					
				}
			}
			AMLog.debug("AmazonMonitor::RDS["+resourceID+"]::checkRDSMOList() deleteRDSInstances list : " + deleteRDSInstances.toString());
			if (count > 0) {
				deleteMonitors(deleteRDSInstances, "RDSInstance");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AmazonMonitor::RDS["+resourceID+"] checkRDSMOList(): Exception occurred while checking RDS MO list.");
		}finally{
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rset);
		}
	}
	
	/**
	 * Deletes stored S3 bucket rows whose bucket is no longer listed. Stored names take the form
	 * S3 Buckets_<bucket>_<parent id>, so for parent 42 the bucket logs matches S3
	 * Buckets_logs_42; the comparison ignores case. Each missing row's resource id goes to the
	 * front of the list. deleteMonitors is called even for an empty list, where it does nothing.
	 */
	private static void checkS3MOList(List<Bucket> s3BucketList, int resourceID) {
		String moQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER "
				+ "on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
				+ "where AM_PARENTCHILDMAPPER.PARENTID=" + resourceID + " and TYPE='Amazon_S3 Buckets_ROW'";
		ResultSet queryForBuckets = null;
		try {
			String bucketName;
			boolean bucketExist;
			String resId;
			ArrayList deleteBuckets = new ArrayList();
			queryForBuckets = AMConnectionPool.executeQueryStmt(moQuery);
			while (queryForBuckets.next()) {
				bucketName = queryForBuckets.getString("RESOURCENAME");
				resId = queryForBuckets.getString("RESOURCEID");
				bucketExist = false;
				for (Bucket bucket : s3BucketList) {
					String resourceNameOfBucket = "S3 Buckets_" + bucket.getName() + "_" + resourceID;
					if (bucketName.equalsIgnoreCase(resourceNameOfBucket)) {
						bucketExist = true;
						break;
					}
				}
				AMLog.debug("AmazonMonitor::S3[" + resourceID + "]: AmazonMainDC.checkS3MOList() deleteBuckets list : " + deleteBuckets.toString());
				if (bucketExist == false) {
					deleteBuckets.add(0, resId);
				}
			}
			deleteMonitors(deleteBuckets, "Amazon_S3 Buckets_ROW");
		} catch (Exception erst) {
			erst.printStackTrace();
			AMLog.debug("AmazonMonitor::S3[" + resourceID + "] checkS3MOList(): Exception occurred while checking S3 MO list.");
		}finally{
			AMConnectionPool.closeStatement(queryForBuckets);
		}
	}
	
	/**
	 * Returns the latest COLLECTIONTIME, as a string, for the resource from the first table
	 * getCurrentTable lists for EC2Instance. Returns null when there is no row or the query throws
	 * SQLException.
	 */
	public static String getMaxCollectionTimedata(String attributeID, String resourceID, String typeId) {
		ResultSet rsForQuery = null;
		String collTime = null;
		ArrayList<String> tables = ConfMonitorUtil.getInstance().getCurrentTable("EC2Instance",null);
		String collTimeQuery = "SELECT max(COLLECTIONTIME) as COLLECTIONTIME FROM " + tables.get(0)
				+ " where RESOURCEID='" + resourceID + "'";

		try {
			rsForQuery = AMConnectionPool.executeQueryStmt(collTimeQuery);
			if (rsForQuery.next()) {
				collTime = rsForQuery.getString("COLLECTIONTIME");
				AMLog.debug("colltime for EC2Instance : " + collTime);
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}finally{
			AMConnectionPool.closeStatement(rsForQuery);
		}
		return collTime;
	}
	
	/**
	 * Copies the list into a String array and passes it to DataCollectionDBUtil.deleteMonitor with
	 * empty Properties. Every element must be a String, or the cast throws ClassCastException. An
	 * empty list makes no delete call.
	 */
	public static void deleteMonitors(ArrayList deleteMonitors, String resourceType) {
		int numberOfMonitors = deleteMonitors.size();
		Iterator it = deleteMonitors.iterator();
		Properties p = new Properties();
		String[] resId = new String[numberOfMonitors];
		int i = 0;
		while (it.hasNext()) {
			resId[i] = (String) it.next();
			i++;
		}
		AMLog.debug("AmazonMonitor::deleteMonitors()::ResourceType="+resourceType+";;List of monitors to be deleted="+resId);
		if (i > 0) {
			DataCollectionDBUtil.deleteMonitor(resId, p, resourceType);
		}
	}
	
	/**
	 * For each bucket, tries the regions in order until getBucketLocation answers. It then lists
	 * all objects in the bucket's own region to count the objects, sum their sizes and count keys
	 * ending in _$folder$. One tab-and-pipe row is returned per located bucket; a bucket that no
	 * region can locate gets no row. An AmazonS3Exception or other error in one region just moves
	 * on to the next region.
	 */
	public static StringBuffer collectBucketsData(List<Bucket> s3BucketList, AmazonS3ClientBuilder s3ClientBuilder, String[] regions) {
		StringBuffer s3Data = new StringBuffer();
		for (Bucket bucket : s3BucketList) {		
			String bucketLocation = null;
			for(String region : regions) {
				AmazonS3 s3Service = null;
				try {
						s3Service = s3ClientBuilder.withRegion(region).build();			
						bucketLocation = s3Service.getBucketLocation(bucket.getName());
						if(bucketLocation!=null){
							s3Service.shutdown();
							// A location of US is mapped to us-east-1 for both the client and the
							// reported location.
							if("US".equalsIgnoreCase(bucketLocation)) {
								s3Service = s3ClientBuilder.withRegion(Regions.US_EAST_1).build();
								bucketLocation = "us-east-1";
							} else {
								s3Service = s3ClientBuilder.withRegion(bucketLocation).build();
							}
							
							long l = System.currentTimeMillis();
							
							ListObjectsRequest listreqiest = new ListObjectsRequest();
							ObjectListing objList = new ObjectListing();						
							objList = s3Service.listObjects(listreqiest.withBucketName(bucket.getName()));
							List<S3ObjectSummary> list = objList.getObjectSummaries();
							// virtualFolder starts at 1 and adds one per key ending in _$folder$,
							// so a bucket with two such keys reports 3.
							long totalObjects = 0, size = 0, virtualFolder = 1;
							for (S3ObjectSummary s3ob : list) {
								totalObjects++;
								size = size + s3ob.getSize();
								if (s3ob.getKey().endsWith("_$folder$")) {
									virtualFolder = virtualFolder + 1;
								}
							}
		
							//Check whether the truncated flag is available or not
							//While returning the response, if there are more than list size, then respective list will be truncated using 'Truncated' argument in the response
							while (objList.isTruncated()) {
								objList = s3Service.listNextBatchOfObjects(objList);
								List<S3ObjectSummary> listAddtional = objList.getObjectSummaries();
								for (S3ObjectSummary s3truncatedob : listAddtional) {
									totalObjects++;
									size = size + s3truncatedob.getSize();
									if (s3truncatedob.getKey().endsWith("_$folder$")) {
										virtualFolder = virtualFolder + 1;
									}
								}
							}
								
							AMLog.debug("AmazonMonitor::S3 Bucket Name : " + bucket.getName() 
							+ ", Size : " + size + " (bytes), Total number of Objects : "
							+ totalObjects + " and Number of Virtual Folder : "+ virtualFolder
							+ ". Details collected after " + (System.currentTimeMillis() - l) + " ms");
				
							//Size has to be converted into MB
							size = size / 1048576;
							s3Data.append(bucket.getName() + "\t|" + bucket.getCreationDate() + "\t|" + size + "\t|"
								+ bucketLocation + "\t|" + virtualFolder + "\t|" + totalObjects + "\n"); 
							// break ends the region search for this bucket; the finally block
							// still shuts down the client for the bucket's region.
							break;
						}
					
						} catch (AmazonS3Exception e) {
							AMLog.debug("AmazonMonitor::S3 The authorization header is malformed");
						} catch (Exception e) {
							AMLog.debug("AmazonMonitor::S3 collectBucketsData() Exception occurred while getting S3 bucket data. Bucket :"+ bucket + "and Error Message : "+e.getMessage());
							e.printStackTrace();
					} finally {
						// Shuts down whichever client was built last: the probe client when no
						// location came back, otherwise the bucket-region client, since the probe
						// client was already shut down above.
						if (s3Service != null) {
							s3Service.shutdown();
						}
					}
			}
		}
		return s3Data;
	}
	
	/**
	 * Returns the day of the month (1 to 31) of the date, from a Calendar in the JVM's default
	 * time zone and locale.
	 */
	public int day ( Date date) {
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public static String getStateQuery(){
		StringBuffer stateQuery = new StringBuffer();
		
		return stateQuery.toString();
	}
	
	/**
	 * Emits the ApplicationLoadBalancer and NetworkLoadBalancer child blocks, each keyed by ARN
	 * with the name as display name, plus their counts. One listing serves both types: a load
	 * balancer is routed by its type field (application or network), and only when that type is
	 * selected. Entries with no ARN or no name are skipped. A type that is not selected gets no
	 * block, and its existing children go through deleteExistingAwsServices.
	 */
	private StringBuilder discoverLoadBalancers(String awsServicesSelected, AWSCredentials credentials, String[] regions, int resourceId) {
		StringBuilder toReturn = new StringBuilder();
		
		boolean isALBServiceSelected = awsServicesSelected.contains("ALB");
		boolean isNLBServiceSelected = awsServicesSelected.contains("NLB");
		
		if(!isALBServiceSelected && !isNLBServiceSelected) {
			//deleting Application Load Balancers
			deleteExistingAwsServices(resourceId, credentials, "ApplicationLoadBalancer");
			//deleting Network Load Balancers
			deleteExistingAwsServices(resourceId, credentials, "NetworkLoadBalancer");
		} else {
			
			StringBuilder awsALBChildMonitors = new StringBuilder();
			StringBuilder awsNLBChildMonitors = new StringBuilder();
			
			awsALBChildMonitors.append("<--childresource ApplicationLoadBalancer starts-->\n")
									.append("Resource Name|Display Name|@Argument-LOADBALANCERARN|@Argument-REGION\n");
			awsNLBChildMonitors.append("<--childresource NetworkLoadBalancer starts-->\n")
									.append("Resource Name|Display Name|@Argument-LOADBALANCERARN|@Argument-REGION\n");
			
			List<String> albList = new ArrayList<String>();
			List<String> nlbList = new ArrayList<String>();
			
			try {
				
				Map<String, List<LoadBalancer>> listOfLoadBalancers = ELBRequests.getListOfLoadBalancers(credentials,regions,resourceId);
				String region;
				String loadBalancerARN, loadBalancerName, loadBalancerType;
				
				for(Map.Entry<String, List<LoadBalancer>> loadBalancerInfo : AWSUtil.nullSafe(listOfLoadBalancers.entrySet())) {
					region = loadBalancerInfo.getKey();
					List<LoadBalancer> loadBalancers = loadBalancerInfo.getValue();
					for(LoadBalancer lb : AWSUtil.nullSafe(loadBalancers)) {
						try {
							loadBalancerARN = lb.getLoadBalancerArn();
							loadBalancerName = lb.getLoadBalancerName();
							loadBalancerType = lb.getType();
							if(loadBalancerARN == null || loadBalancerARN.isEmpty() || loadBalancerName == null || loadBalancerName.isEmpty()) {
								continue;
							}
							if(isALBServiceSelected && "application".equals(loadBalancerType)) {
								awsALBChildMonitors.append(loadBalancerARN).append("|").append(loadBalancerName).append("|")
															.append(loadBalancerARN).append("|")
															.append(region).append("\n");
								albList.add(loadBalancerARN);
							} else if(isNLBServiceSelected && "network".equals(loadBalancerType)){
								awsNLBChildMonitors.append(loadBalancerARN).append("|").append(loadBalancerName).append("|")
															.append(loadBalancerARN).append("|")
															.append(region).append("\n");
								nlbList.add(loadBalancerARN);
							}
						}catch(Exception e) {
							AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceId+"::Exception while looping region-wise Load Balancers::ErrMsg="+e.getMessage());
							e.printStackTrace();
						}
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceId+"::Exception occurred in Load Balancers discovery::ErrMsg="+e.getMessage());
			}
			awsALBChildMonitors.append("<--childresource ApplicationLoadBalancer ends-->\n");
			awsNLBChildMonitors.append("<--childresource NetworkLoadBalancer ends-->\n");

			// Reconciliation runs after the listing loop, so albList holds every ARN seen. If the
			// listing threw, the list is empty, and with removal enabled each stored child is then
			// looked up on its own.
			if(isALBServiceSelected) {
				//Load Balancers existence check
				checkELBMOList(albList, credentials, "ApplicationLoadBalancer", resourceId, false);
				toReturn.append(awsALBChildMonitors);
				toReturn.append("NumOfApplnLoadBalancer=").append(albList.size()).append("\n");
			} else {
				//deleting Application Load Balancers
				deleteExistingAwsServices(resourceId, credentials, "ApplicationLoadBalancer");
			}
			if(isNLBServiceSelected) {
				//Load Balancers existence check
				checkELBMOList(nlbList, credentials, "NetworkLoadBalancer", resourceId, false);
				toReturn.append(awsNLBChildMonitors);
				toReturn.append("NumOfNetworkLoadBalancer=").append(nlbList.size()).append("\n");
			} else {
				//deleting Network Load Balancers
				deleteExistingAwsServices(resourceId, credentials, "NetworkLoadBalancer");
			}
		}
		return toReturn;
	}
	
	/**
	 * Deletes stored load-balancer children of monitorType that AWS no longer has. Children whose
	 * ARN is in the fresh list are kept without a lookup. The rest, or all of them with
	 * checkOnlyExistingMOs, are described in the region taken from their ARN and deleted when the
	 * returned LoadBalancer carries the scheme value LoadBalancerNotFound.
	 */
	private void checkELBMOList(List<String> loadBalancersList, AWSCredentials credentials, String monitorType, int resourceID, boolean checkOnlyExistingMOs) {
		ResultSet rs = null;
		PreparedStatement prdStmt = null;
		
		if(checkOnlyExistingMOs || DBUtil.getGlobalConfigValueasBoolean("am.awsRemoveLoadBalancers")){			//If 'checkOnlyExistingMOs' is true, the check runs regardless of the 'am.awsRemoveLoadBalancers' option
			ArrayList <String> deletedLoadBalancersList =  new ArrayList<String>();
			StringBuilder deletedLoadBalancersARN = new StringBuilder();
			try{
				String loadBalancerARN, region, elbResourceID;
				String elbMOsQuery = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";
				prdStmt = AMConnectionPool.getPreparedStatement(elbMOsQuery);
				prdStmt.setInt(1, resourceID);
				prdStmt.setString(2, monitorType);
				rs = prdStmt.executeQuery();
							
				while (rs.next()) {
					try{
						loadBalancerARN = rs.getString("RESOURCENAME");
						elbResourceID = rs.getString("RESOURCEID");
						if(checkOnlyExistingMOs || !loadBalancersList.contains(loadBalancerARN)){
							// 'loadBalancerARN' format : "arn:<partition>:elasticloadbalancing:<region>:<account-id>:loadbalancer/<type>/<name>/<id>"
							region = loadBalancerARN.split(":")[3];
							// The region is the fourth colon-separated ARN field, so
							// arn:aws:elasticloadbalancing:eu-west-1:... gives eu-west-1.
							LoadBalancer loadBalancerInfo = ELBRequests.describeLoadBalancer(credentials, region, loadBalancerARN, String.valueOf(resourceID), Long.parseLong(elbResourceID));
							if(loadBalancerInfo != null && "LoadBalancerNotFound".equals(loadBalancerInfo.getScheme())) {		//Load balancer has been deleted from AWS console, and now it is present only our DB.
								deletedLoadBalancersList.add(elbResourceID);
								deletedLoadBalancersARN.append(loadBalancerARN).append("\n");
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(!deletedLoadBalancersList.isEmpty()) {
					deleteMonitors(deletedLoadBalancersList, monitorType);
					AMLog.debug("AmazonMonitor::AWS::ResourceID="+resourceID+"::checkELBMOList():: Removing the deleted Load Balancers in AWS console. LB Arns="+deletedLoadBalancersARN.toString());
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
				AMConnectionPool.closePreparedStatement(prdStmt);
			}
		}
	}

}
