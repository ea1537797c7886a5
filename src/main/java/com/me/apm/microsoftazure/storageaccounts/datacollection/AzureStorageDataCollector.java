/*
 * Entry point for discovery and data collection that builds a storage handler from the given
 * properties through AzureStorageCommonUtil and hands the work to it. discover and
 * CheckAuthentication return the handler's credential result, and callMain returns the handler's
 * data text. When no handler comes back, authentication reports failed with a formatted error and
 * callMain returns an empty string.
 */
package com.me.apm.microsoftazure.storageaccounts.datacollection;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.storageaccounts.util.AzureStorageCommonUtil;

import java.util.Properties;

public class AzureStorageDataCollector implements CustomDCInf ,DiscoveryInterface {
    
    /**
     * Replaced on every CheckAuthentication or callMain call with a handler built from that call's
     * properties, and null when none is returned.
     */
    AzureStorageDCHandlerInf handler = null;
    
    public Properties discover(Properties props) {
        Properties toreturn = CheckAuthentication(props);
        return toreturn;
    }
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        String authenticated = "failed";
        String storageAccName = props.getProperty("StorageAccName");
        String errorMsg = FormatUtil.getString("am.webclient.azure.storage.authfailed", new String[]{storageAccName, "Unable to authenticate to Azure Storage Account."});
        handler = AzureStorageCommonUtil.getAzureStorageDCHandler(props);
        if(handler != null){
            return handler.checkCredentials();
        }
        authresult.setProperty("authentication", authenticated);
        authresult.setProperty("error", errorMsg);
        return authresult;
    }
    
    public String callMain(Properties props) {
        String output = "";
        handler = AzureStorageCommonUtil.getAzureStorageDCHandler(props);
        if(handler != null){
            return handler.getData();
        }
        return output;
    }
  
}
