/*
 * Reads the latest one-minute metrics of an Azure SQL database from the diagnostics blobs that
 * Azure writes to a storage account. The calls run in order. getStorageAccountProps finds the
 * diagnostics storage account and its first key. createCloudBlobContainer turns that name and key
 * into a container reference. getPerformanceMetrics then builds the hourly folder path for the
 * current GMT hour, falling back to the previous hour. It reads PT1H.json through getJsonText and
 * keeps only the averages that share the newest timestamp, renamed through
 * AzureSQLDatabaseCommonUtil.mapping().
 */
package com.me.apm.microsoftazure.sqldatabase.util;

import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.azure.PagedList;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.sql.SqlDatabase;
import com.microsoft.azure.management.storage.StorageAccount;
import com.microsoft.azure.management.storage.StorageAccountKey;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlobDirectory;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class AzureSQLDatabasePerfMetricsUtil {

         /**
          * Returns "StorageAccount" and "StorageKey1" only when an account's name equals the
          * "DBDiagStorageAccount" property, otherwise an empty Properties. If that property is
          * absent, equals throws, the catch logs it and an empty Properties is returned.
          */
         public static Properties getStorageAccountProps(SqlDatabase sqlDB, Azure azure, Properties p) {
		int i=0;
                String storageAccName = null;
		String diagStorageAccName = p.getProperty("DBDiagStorageAccount");
		String storageAccId = null;
                Properties prop = new Properties();
                try {
                	PagedList<StorageAccount> dupstorageList = azure.storageAccounts().list();
              		// Every account is scanned, so if several share the name, the id of the last
              		// one listed is used.
              		for (StorageAccount stList : dupstorageList) {
                		storageAccName = stList.name();
                		if(diagStorageAccName.equals(storageAccName))
                			storageAccId = stList.id();
                	}                		
                        // Still null when no listed account name matched, so nothing is added.
                        if(storageAccId != null) { 
				prop.setProperty("StorageAccount", diagStorageAccName);
				String strkey = null;
				StorageAccount storageAcc = azure.storageAccounts().getById(storageAccId);	
	                        List<StorageAccountKey> storageAccKey = storageAcc.getKeys();
	                        for(StorageAccountKey accKey : storageAccKey) {
	                                // i counts the keys so that only the first key returned by
	                                // getKeys is stored.
	                                if(i==0) {
	                                        prop.setProperty("StorageKey1", accKey.value());
						strkey = accKey.value();
					}
					i++;
	                        }
			}	
							
                } catch (Exception e) {
                        e.printStackTrace();
			AMLog.debug("AzureSQLDatabasePerfMetricsUtil : getStorageAccountProps : SQLDB Name : "+ sqlDB.name() +"\nException : "+ e.toString()) ;
                }
                return prop;
        }

	/**
	 * Builds an HTTPS connection string from the account name and key. The returned reference
	 * always names the container insights-metrics-pt1m.
	 */
	public static CloudBlobContainer createCloudBlobContainer(String accName, String accKey, String container) {
		final String storageConnectionString = "DefaultEndpointsProtocol=https;AccountName=" + accName + ";AccountKey=" + accKey;
                CloudStorageAccount storageAccount = null;
                try {
                        storageAccount = CloudStorageAccount.parse(storageConnectionString);
                } catch (InvalidKeyException e) {
                        e.printStackTrace();
                } catch (URISyntaxException e) {
                        e.printStackTrace();
                }

		// Parsing fails on a malformed key or URI, and the caller then receives null.
		if (storageAccount == null) return null;
		CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
 		CloudBlobContainer containerObj = null;
		try {
			containerObj = blobClient.getContainerReference("insights-metrics-pt1m");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (StorageException e) {
			e.printStackTrace();
		}
		return containerObj;
	}
        
	/**
	 * Result maps display names from mapping() to Double averages, plus "DataCollectedTime" when
	 * any metric matched. It is empty when no blob is found or parsing fails.
	 */
	public static Hashtable getPerformanceMetrics(CloudBlobContainer container, SqlDatabase sqlDB, Properties p) {
	
		// GMT keeps the year, month, day and hour in step with the blob folder layout built below.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));		
		String year = Integer.toString(cal.get(Calendar.YEAR));
		Hashtable hm = new Hashtable();
		AzureSQLDatabaseCommonUtil cons = new AzureSQLDatabaseCommonUtil();
		Hashtable<String, String> map = cons.mapping();
		
		// Get String value for Month
		int monthI = cal.get(Calendar.MONTH) + 1;
		String month;
		// Zero-pads to two digits, so 3 becomes "03" as the folder names need.
		if (monthI <= 9) month = "0"+monthI;
		else month = Integer.toString(monthI);
		
		// Get String value for Day
		int dayI = cal.get(Calendar.DAY_OF_MONTH);
		String day;
		if (dayI <= 9) day = "0"+dayI;
	        else day = Integer.toString(dayI);
		
		// Get String value for Hour
		int hourI = cal.get(Calendar.HOUR_OF_DAY);
		int prevHourI = hourI - 1;
		// The clone steps back one hour with calendar rollover, so hour 0 on the first of a month
		// yields the last day of the previous month with h=23.
		Calendar prevCal = (Calendar) cal.clone();
		prevCal.add(Calendar.HOUR_OF_DAY, -1);
		String prevDatePath = "/y=" + prevCal.get(Calendar.YEAR) + "/m=" + String.format(Locale.ROOT, "%02d", prevCal.get(Calendar.MONTH) + 1) + "/d=" + String.format(Locale.ROOT, "%02d", prevCal.get(Calendar.DAY_OF_MONTH)) + "/h=" + String.format(Locale.ROOT, "%02d", prevCal.get(Calendar.HOUR_OF_DAY));
		String hour;
		String prevHour;
		// Hour 10 is split out so the previous hour, 9, still gets a leading zero.
		if (hourI == 10) {
			hour = Integer.toString(hourI);
			prevHour = "0" + prevHourI;
		}
		else if (hourI <= 9) {
			hour = "0" + hourI;
			prevHour = "0" + prevHourI;
		}
		else {
			hour = Integer.toString(hourI);
			prevHour = Integer.toString(prevHourI);
		}

	
		try {
			// Uppercased identifiers followed by y=/m=/d=/h= and a fixed m=00 folder. A missing
			// property throws here and the outer catch returns the empty table.
			String directoryName = "resourceId=/SUBSCRIPTIONS/"+p.getProperty("SubscriptionID").toUpperCase()+"/RESOURCEGROUPS/"+p.getProperty("ResourceGroupName").toUpperCase()+"/PROVIDERS/MICROSOFT.SQL/SERVERS/"+p.getProperty("DBServer").toUpperCase()+"/DATABASES/"+p.getProperty("DBName").toUpperCase()+"/y="+year+"/m="+month+"/d="+day+"/h="+hour+"/m=00/";		
			String jsonText = getJsonText(directoryName, container, p);
			// The current hour's blob may not exist yet or may be empty, so the previous hour's
			// folder is tried.
			if(jsonText == null || jsonText.isEmpty()) {
				directoryName = "resourceId=/SUBSCRIPTIONS/"+p.getProperty("SubscriptionID").toUpperCase()+"/RESOURCEGROUPS/"+p.getProperty("ResourceGroupName").toUpperCase()+"/PROVIDERS/MICROSOFT.SQL/SERVERS/"+p.getProperty("DBServer").toUpperCase()+"/DATABASES/"+p.getProperty("DBName").toUpperCase()+prevDatePath+"/m=00/";
				AMLog.debug("AzureSQLDatabasePerfMetricsUtil.java : getPerformanceMetrics() : Retrying to get the json file : Resourceid : "+ p.getProperty("resourceid") + "DirectoryName :"+ directoryName);
				jsonText = getJsonText(directoryName, container, p);
				// If the retry returns empty text rather than null, the isEmpty check below skips
				// parsing and the empty table is returned.
				if (jsonText == null) return hm;
			}
			if (!jsonText.isEmpty()) {
				// Split the line-separated json objects into individual objects
				String[] tempJsonLinesToArray = jsonText.split("\\r?\\n|\\r"); 
				AMLog.info("AzureSQLDatabasePerfMetricsUtil.java::getPerformanceMetrics()::Resourceid="+ p.getProperty("resourceid")+";;DirectoryName="+ directoryName);

			 	JsonArray metricArray = new JsonArray();
				for (String s : tempJsonLinesToArray) {
					// A line that is not valid JSON throws, and the outer catch abandons the whole
					// blob.
					metricArray.add(new JsonParser().parse(s));
				}

				JsonObject arrayObj = new JsonObject();
				String time = null;
				String metricName = null;
				Double metricValue =  null; 
				// The last line's time is taken as the newest. With records at 10:58 and 10:59
				// where the last line is 10:59, only the 10:59 records are kept.
				int maxArrayIndex = metricArray.size()-1;
				JsonObject maxArrayObj = metricArray.get(maxArrayIndex).getAsJsonObject();
				String maxTime = maxArrayObj.get("time").getAsString();
				AMLog.info("AzureSQLDatabasePerfMetricsUtil : getPerfMetrics() : directoryName : "+ directoryName +"\nMaxTime : "+ maxTime);
				for (int j=0; j< metricArray.size(); j++) {
					arrayObj = metricArray.get(j).getAsJsonObject();
					time = arrayObj.get("time").getAsString();
					if(time.equalsIgnoreCase(maxTime)) {
						metricName = arrayObj.get("metricName").getAsString();
						// A record without "average" fails outside the inner try, so the outer
						// catch stops the whole loop.
						metricValue = arrayObj.get("average").getAsDouble();
						try {
							if (metricName != null && metricValue != null) {
								if(map.containsKey(metricName)) {
									// Unmapped metric names are dropped. A metric repeated at the
									// same time overwrites the earlier value.
									hm.put(map.get(metricName), metricValue);
								}
							}
						} catch (Exception e) {
								AMLog.debug("AzureSQLDatabasePerfMetricsUtil.java : getPerformanceMetrics() : Error in parsing the json text : Resourceid : "+ p.getProperty("resourceid")+"\n Error in CounterName:"+metricName+"\nCounterValue:"+metricValue+" Error: " + e.getMessage());
								e.printStackTrace();
						}
					}

				}
				// To get collected time
				if( hm.isEmpty() == false) {
					// Parses the record time in UTC, then shows it in the JVM's default zone and
					// locale.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = null;
					try {
						date = format.parse(maxTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// If parsing failed, formatting the null date throws into the outer catch, and
					// the metrics already stored are returned without a time.
					hm.put("DataCollectedTime", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date).toString());
				}
				
			} 
		} catch(Exception e) {
			AMLog.debug("AzureSQLDatabasePerfMetricsUtil.java : getPerformanceMetrics() : Error in parsing the json text : Resourceid : "+ p.getProperty("resourceid")+"\nError: " + e.getMessage());

		}
		
  		return hm;
	}

	/**
	 * Returns the text of PT1H.json in the given folder, or null if the blob is absent or any
	 * storage, URI or I/O error occurs.
	 */
	public static String getJsonText(String directoryName, CloudBlobContainer container, Properties p) {
		String jsonText = null;
		CloudBlobDirectory blobDir = null;
		CloudBlockBlob diagBlobObj = null;	
		String text= null;
		String diagBlobName = "PT1H.json";
		try {
			blobDir = container.getDirectoryReference(directoryName);
			text = blobDir.getUri().toString();
			try {
				diagBlobObj = blobDir.getBlockBlobReference(diagBlobName);
				AMLog.info("Directory Name : " + directoryName + " Blob exists : " + diagBlobObj.exists());
				// No download is attempted for a missing blob, so jsonText stays null and the
				// caller can retry another hour.
				if (diagBlobObj.exists()) {
					try {
						// On an IOException jsonText stays null, and the caller treats this the
						// same as a missing blob.
						jsonText = diagBlobObj.downloadText();
					}  catch (IOException e) {
                                                e.printStackTrace();
					}
				}
			} catch (StorageException e) {
				e.printStackTrace();
				AMLog.debug("AzureSQLDatabasePerfMetricsUtil : getJsonText : Error in getting reference to Blob : Resourceid : "+ p.getProperty("resourceid")+"\nException : "+ e.toString());
			}

		} catch (URISyntaxException e) {	
			e.printStackTrace();
			AMLog.debug("AzureSQLDatabasePerfMetricsUtil : getJsonText : Error in getting reference to Directory : Resourceid : "+ p.getProperty("resourceid")+"\nException : "+ e.toString());
		}
		return jsonText;
	}

}
