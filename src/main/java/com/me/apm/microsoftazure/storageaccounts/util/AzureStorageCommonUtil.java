/*
 * Creates the Azure storage data collection handler and builds GMT time strings that identify
 * analytics table rows by hour or day.
 */
package com.me.apm.microsoftazure.storageaccounts.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.microsoftazure.storageaccounts.datacollection.AzureStorageDCHandlerInf;
import com.me.apm.microsoftazure.storageaccounts.datacollection.AzureStorageJavaHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class AzureStorageCommonUtil {

    /**
     * Construction failures are logged with the resourceid property and swallowed, so callers
     * receive null and must check for it.
     */
    public static AzureStorageDCHandlerInf getAzureStorageDCHandler(Properties props)
    {
    	AzureStorageDCHandlerInf handler = null;
		
        try {
    		handler = new AzureStorageJavaHandler(props);
        }catch(Exception e) {
        	AMLog.debug("AzureStorage :: Exception occured while getting handler for RESOURCEID :: "+props.getProperty("resourceid")+" Exception : "+e.getMessage()+"\n");
        	e.printStackTrace();
        }
        
        return handler;
    }
 
    public static String getPartitionKeyGMT(String dateformat, int intervalInHours)
    {
    	// Current GMT time moved back by the given number of hours, formatted with dateformat
		DateFormat datetime = new SimpleDateFormat(dateformat, Locale.US);
		datetime.setTimeZone(TimeZone.getTimeZone("GMT"));				
		// The calendar starts at the current instant; shifting it by hours moves the instant
		// itself, so GMT formatting picks the right hour, e.g. at 14:37 GMT with intervalInHours 1
		// the hour formats as 13.
		GregorianCalendar calendar = new GregorianCalendar();              
	    calendar.add(Calendar.HOUR, -intervalInHours);
	    String prevTime = datetime.format(calendar.getTime()) ;
	    return prevTime;
    }
}
