/*
 * Handlers implement a credential check and a text data fetch.
 */
package com.me.apm.microsoftazure.storageaccounts.datacollection;

import java.util.Properties;

public interface AzureStorageDCHandlerInf {
    
    public Properties checkCredentials() ;
    public String getData();

    }
