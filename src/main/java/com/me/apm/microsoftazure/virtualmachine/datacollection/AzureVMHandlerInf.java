/*
 * Defines the contract for Azure VM monitoring: check the credentials, build an authenticated
 * Azure client from properties, and run one data-collection pass that returns text.
 */
package com.me.apm.microsoftazure.virtualmachine.datacollection;

import com.microsoft.azure.management.Azure;

import java.util.Properties;

public interface AzureVMHandlerInf
{
    public boolean isCredentialsValid() throws Exception;
    public com.microsoft.azure.management.Azure createAuthObject(Properties p) throws Exception;
    public StringBuffer startDC(Azure azureAuthObj,String resid);
}
