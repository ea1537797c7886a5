/*
 * Helpers for AWS monitoring: a sliding time window for metric queries, region choice by account
 * type, data-collection component flags, map-to-text output, a credential check through the STS
 * caller-identity call, and date arithmetic. The window is per instance: getTime keeps the stored
 * end time until a start time equal to end minus offset has been handed out, and then renews it on
 * the next call. Callers should ask for getEndTime before getStartTime so both describe the same
 * window. If getStartTime is called first, the following getEndTime renews the end, and the pair
 * no longer matches.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.securitytoken.AWSSecurityTokenService;
import com.amazonaws.services.securitytoken.model.GetCallerIdentityRequest;
import com.amazonaws.services.securitytoken.model.GetCallerIdentityResult;
import com.calvodex.appmanager.amazon.comm.ServicesRequests;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public class AWSUtil {

    private Date startTime = null;
    private Date endTime = null;
    /**
     * Window length in milliseconds; the default of 10 * 60 * 1000 is 600000 ms, ten minutes.
     */
    private long offsetInMilliseconds = 10 * 60 * 1000;

    public Date getEndTime() {
        getTime();
        return endTime;
    }

    public Date getStartTime() {
        getTime();
        // Derived, not stored independently: with an end of 12:10:00 and the default offset, start
        // becomes 12:00:00. Its stored value is what getTime later compares against to decide on a
        // renewal.
        startTime = new Date(endTime.getTime() - offsetInMilliseconds);
        return startTime;
    }

    /**
     * If the offset changes after a start was handed out, the comparison in getTime no longer
     * matches. The end time then stays fixed until a start is taken with the new offset.
     */
    public void setOffSet(long offset) {
        this.offsetInMilliseconds = offset;
    }

    // Refreshes the end time on first use or once the current window's start time has been handed out
    private void getTime() {
        if (endTime == null) {
            endTime = new Date();
        } else {
            Date tTime = new Date(endTime.getTime() - offsetInMilliseconds);
            // Date.equals compares millisecond values. So this is true only when the last start
            // was computed from this exact end with the current offset, meaning the window was
            // consumed.
            if (tTime.equals(startTime)) {
                endTime = new Date();
            }
        }
    }

    /**
     * Loads the monitor's stored arguments for this resource id as properties, then applies the
     * same account-type rule.
     */
    public String[] getAccountBasedRegions(String amazonResourceId){
        Properties props = NewMonitorUtil.getArgsasProps(AmazonResourcesConstants.AMAZONTYPE, amazonResourceId);
        return getAccountBasedRegions(props);
    }
    public String[] getAccountBasedRegions(Properties props) {
        
        try {
            String accountType = props.getProperty("AccountType");
           
            // A case-insensitive match on "AwsChina" selects the China region list. A missing
            // AccountType is null, fails the match and falls through to the global list. Any
            // exception, such as null props, also ends in the global list.
            if ("AwsChina".equalsIgnoreCase(accountType)) {
                return AmazonResourcesConstants.chinaRegions; //return China Regions
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception occurs while getting account based AWS regions", e);
        }
        return AmazonResourcesConstants.globalRegions;//return global regions
    }
    /**
     * Same account-type rule as above but yields one region. CheckAuthentication uses it as the
     * region for the STS client.
     */
    public static String getDefaultRegion(Properties props) {
        try {
            String accountType = props.getProperty("AccountType");
            if ("AwsChina".equalsIgnoreCase(accountType)) {
                return AmazonResourcesConstants.defaultChinaRegion;
            }
        } catch(Exception e) {
            AMLog.debug("AmazonMonitor::EC2: Exception occurs while getting account based AWS regions", e);
            e.printStackTrace();
        }
        return AmazonResourcesConstants.defaultGlobalRegion;
    }
    /**
     * Each call builds a new object, so callers never share a time window.
     */
    public static  AWSUtil getInstance(){
          return new AWSUtil();
    }
    
    public static boolean isDcComponentEnabled(Properties props,String dcComponent,int resourceId) {
        boolean isDccEnabled = false;
        try{ 
        	Properties dcComponents=(Properties) props.get(AmazonResourcesConstants.DCCOMPONENT);
            // The flag is cast to Boolean and unboxed. A missing key gives null and a non-Boolean
            // value fails the cast; either exception is caught below, leaving the result false.
            if(dcComponents!=null && (Boolean)dcComponents.get(dcComponent)){
            	 AMLog.info("AmazonMonitor::"+dcComponent+"["+resourceId+"]: DataCollecion initiated for "+dcComponent);
                isDccEnabled = true;
            }
            
        }catch(Exception e){
        	 e.printStackTrace();
             AMLog.debug("AmazonMonitor::"+dcComponent+"["+resourceId+"]::Exception occurred in DCC validation. ErrMsg="+e.getMessage());
        }
        return isDccEnabled;
	}
    
    public static <T> Collection<T>  nullSafe(Collection<T> c){
    	// Substitutes an immutable empty list for null so callers can iterate without a null
    	// check.
    	return c == null ? Collections.<T>emptyList() : c;
    }
    /**
     * Writes one "key=value" line per entry, in the map's own iteration order, using Double's text
     * form; for example {cpu=12.5} becomes "cpu=12.5\n". A null or empty map gives an empty
     * builder.
     */
    public StringBuilder parseAndConvertToConfFormat(Map<String, Double> outputMap) {
        
        StringBuilder toReturn = new StringBuilder();
        if (outputMap==null || outputMap.isEmpty()) {
            return toReturn;
        }
        for (Map.Entry<String, Double> entry : outputMap.entrySet()) {
            toReturn.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        return toReturn;
    }
    
    
    /**
     * The returned properties always carry the authentication flag, which defaults to failed, and
     * carry an "error" message on each failure path. On success the account id is written back
     * into the caller's props, not into the result.
     */
    public Properties CheckAuthentication(Properties props){
    	
    	 Properties authresult=new Properties();
    	 String authentication = AmazonResourcesConstants.AUTHFAILEDPROP;
         try {
        	 String accessKey = props.getProperty(AmazonResourcesConstants.AWSACCESSKEY);
        	 String secretAccessKey = props.getProperty(AmazonResourcesConstants.AWSSECRETACCESSKEY);
        	 String accountId = null;
        	 // Both keys must be present and non-empty before any network call is made.
        	 if(accessKey!=null && secretAccessKey!=null && !"".equals(accessKey) && !"".equals(secretAccessKey)){
        			 AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretAccessKey);
        			 AWSSecurityTokenService stsService = ServicesRequests.getSTSBuilder(credentials).withRegion(AWSUtil.getDefaultRegion(props)).build();
        			 GetCallerIdentityResult stsCallerResult;
        			 try {
        				 stsCallerResult = stsService.getCallerIdentity(new GetCallerIdentityRequest());
        			 } finally {
        				 stsService.shutdown();
        			 }
        			 accountId = stsCallerResult.getAccount();
        			 if(accountId!=null && !"".equals(accountId)){
        				 authentication = AmazonResourcesConstants.AUTHPASSEDPROP;
        				 props.setProperty(AmazonResourcesConstants.AWSACCOUNTID, accountId);
        			 }else{
        				 authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.customdcmsg")); 
        				 AMLog.debug("AmazonMainDataCollector::CheckAuthentication():: Unable to retrieve Account ID. AccessKey="+accessKey);
        			 }
        	 }else{
        		 authresult.setProperty("error", FormatUtil.getString("am.webclient.ddb.customdc.args"));
        		 AMLog.debug("AmazonMainDataCollector::CheckAuthentication()::Invalid Input arguments. AccessKey=" +accessKey);
        	 }
         }catch (AmazonServiceException  e) {
        	 authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.msg"));
        	 AMLog.debug("AmazonMainDataCollector::CheckAuthentication()::AmazonServiceException while retrieving AWS Account ID. Exception=" +e.getMessage());
        	 e.printStackTrace();
        } catch (AmazonClientException e) {
        	authresult.setProperty("error", FormatUtil.getString("am.amazon.authfailed.proxymsg"));
       	 	AMLog.debug("AmazonMainDataCollector::CheckAuthentication()::AmazonClientException while retrieving AWS Account ID. Exception=" +e.getMessage());
       	 e.printStackTrace();
         } catch (Exception e) {
        	 authresult.setProperty("error", FormatUtil.getString("am.webclient.ddb.check.auth"));
        	 AMLog.debug("AmazonMainDataCollector::CheckAuthentication():: Error while retrieving AWS Account ID. Exception=" +e.getMessage());
        	 e.printStackTrace();
         }
    	// Set outside the try so the flag is present on every path, including every exception
    	// branch.
    	authresult.setProperty(AmazonResourcesConstants.AUTHENTICATIONPROP, authentication);
    	return authresult;
    }
    
    
    /**
     * The string is parsed with the given pattern, and one day is added through Calendar, which
     * carries overflow into the month and year. A parse failure is logged and returns an empty
     * string.
     */
    public static String getNextDayDate(String date,String dateFormat){
        
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String nextDate="";
        try{
            Date dateObj = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            nextDate = format.format(calendar.getTime());
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("AmazonMonitor::AWS::getNextDate() :: Exception in retriving the next day date  :: InputDate="+date+";;dateFormat="+dateFormat+";;Exception:"+e.getMessage());
        }
        return nextDate;
    }

    public static String getNextMonthStartDate(){
        
        String nextMonthFirstDay="";
        try{
            Calendar calendar = Calendar.getInstance();
            // The month is added before the day is set. Adding a month to a 31st first clamps to
            // the next month's last day, and setting the day to 1 then keeps the next month.
            // Formatting uses the default time zone.
            calendar.add(Calendar.MONTH, +1);
            calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            nextMonthFirstDay = dateFormat.format(calendar.getTime());
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("AmazonMonitor::AWS::getNextMonthStartDate() :: Exception in retriving the next month start date. Exceptin:"+e.getMessage());
        }
        return nextMonthFirstDay;
    }
    
}
