/*
 * Supplies the handler that collects data for an Azure virtual machine, built from the monitor's
 * properties.
 */
package com.me.apm.microsoftazure.virtualmachine.Utility;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.microsoftazure.virtualmachine.datacollection.AzureVMHandlerInf;
import com.me.apm.microsoftazure.virtualmachine.datacollection.AzureVMJavaHandler;

import java.util.Properties;

/**
 * Provides the data collection handler for Azure virtual machines.
 */
public class AzureVMCommonUtil {
	/**
	 * Construction failures are logged with the resourceid property and swallowed, so a null
	 * return means no handler could be built.
	 */
	public static AzureVMHandlerInf getVMHandler(Properties props)
    {
		AzureVMHandlerInf handler = null;
        try {
        		handler = new AzureVMJavaHandler(props);
        }catch(Exception e) {
        	AMLog.debug("AzureVM :: Error in GetVMHandler definition for RESOURCEID :: "+props.getProperty("resourceid")+" Exception : "+e.getMessage()+"\n");
        	e.printStackTrace();
        }
        return handler;
    }	
}
