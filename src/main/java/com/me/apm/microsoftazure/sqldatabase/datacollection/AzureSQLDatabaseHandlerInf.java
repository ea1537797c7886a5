/*
 * Contract for an Azure SQL Database handler: credential checking, Azure client creation, and data
 * collection for one resource into key=value text.
 */
package com.me.apm.microsoftazure.sqldatabase.datacollection;

import com.microsoft.azure.management.Azure;

import java.util.Properties;

public interface AzureSQLDatabaseHandlerInf {
    
    public Properties isCredentialsValid();
    
    public Azure createAuthObject(Properties p);
    
    public StringBuffer startDC(Azure azure,String resid);

}
