/*
 * Adapts the framework's two custom data-collection calls to an Azure SQL Database handler found
 * from the request properties. CheckAuthentication turns the handler's Error token into an
 * authentication=passed or failed result with a localized message. callMain also builds an
 * authenticated Azure client itself and passes it, with the resource id, to the handler's startDC.
 * It returns that handler's newline-separated key=value lines, or a failure block of the same form
 * when either object is missing.
 */
package com.me.apm.microsoftazure.sqldatabase.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.sqldatabase.util.AzureSQLDatabaseCommonUtil;
import com.microsoft.azure.CloudException;
import com.microsoft.azure.management.Azure;

import java.util.Properties;

/**
 * Collector entry point for Azure SQL Database monitors. Every call replaces the handler field
 * using the request properties; if the lookup throws, the field is cleared.
 */
public class AzureSQLDatabaseDataCollector implements CustomDCInf
{
    /**
     * Shared by both entry points of one instance, and each of them assigns it before use.
     */
    AzureSQLDatabaseHandlerInf handler=null;
    
    /**
     * Every branch returns a result. Any exception becomes authentication=failed, including the
     * one thrown by calling a null handler after the lookup above failed.
     */
    @Override
    public Properties CheckAuthentication(Properties p)
    {
        Properties dbAuthProp = new Properties();
        Properties authresult = new Properties();
        String errorMsg = "";
        String subscriptionID = p.getProperty("subscriptionId");
        
        try {
            handler = AzureSQLDatabaseCommonUtil.getSQLDBHandler(p);    
        }catch(Exception e) {
            AMLog.debug("AzureSQLDatabaseDataCollector.java : RESOURCEID : "+p.getProperty("resourceid")+"  : CheckAuthentication() : Error in identifying the Handler.. Error Message : "+e.getMessage()+"\n");
            handler = null;
            e.printStackTrace();
        }
        
        try{
            dbAuthProp = handler.isCredentialsValid();
            // The token comparisons ignore case. A token matching none of the three named values
            // is taken as a driver or connection message and embedded in the
            // wrong-username/password text.
            if("DBDiagStorageAccountMissing".equalsIgnoreCase(dbAuthProp.getProperty("Error"))){
                    errorMsg = FormatUtil.getString("am.webclient.azure.sqlDatabase.editMonitor.StorageAccountMissing");
                    authresult.setProperty("authentication", "failed");
                    authresult.setProperty("error", errorMsg);
                    return authresult;
            }
            else if("ValidDetails".equalsIgnoreCase(dbAuthProp.getProperty("Error"))){
                    errorMsg = dbAuthProp.getProperty("Error");
                    authresult.setProperty("authentication", "passed");
                    authresult.setProperty("error", "Authentication Passed");
                    return authresult;
            }
            else if("InvalidCredentials".equalsIgnoreCase(dbAuthProp.getProperty("Error"))) {
                errorMsg = dbAuthProp.getProperty("Error");
                authresult.setProperty("authentication", "failed");
                authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqldatabase.editMonitor.fillInUsernamePwd"));
                return authresult;
            }
            else{
                errorMsg = dbAuthProp.getProperty("Error");
                authresult.setProperty("authentication", "failed");
                authresult.setProperty("error", FormatUtil.getString("am.webclient.azure.sqlDatabase.isCredentialsValid.wrongUsernamePassword",new String[]{errorMsg}));
                return authresult;
            }   
        }
        catch (CloudException ce) 
        {
            ce.printStackTrace();
            AMLog.debug("AzureSQLDatabaseDataCollector :: SQLDatabase CheckAuthentication failed for ResourceID : "+p.getProperty("resourceid")+
                        "SUBSCRIPTIONID :: "+subscriptionID+"::DBName"+p.getProperty("DBName")+"CloudException :: "+ce.toString());
            String cloudex = ce.toString();
            // The suffix starts at the last colon, inclusive; with no colon, lastIndexOf gives -1
            // and Math.max turns it into 0, so the whole text is used. For example
            // "CloudException: 401: Unauthorized" becomes ": Unauthorized".
            errorMsg = FormatUtil.getString("am.webclient.azure.sqlDatabase.isCredentialsValid.authfailed",new String[]{subscriptionID,cloudex.substring(Math.max(cloudex.lastIndexOf(":"), 0),cloudex.length())});
            authresult.setProperty("authentication", "failed");
            authresult.setProperty("error",errorMsg);
            ce.printStackTrace();
            return authresult;
            
        } 
        catch (Exception e) {
            //Authentication Failure
            e.printStackTrace();
            AMLog.debug("AzureSQLDatabaseDataCollector :: SQLDatabase CheckAuthentication failed for ResourceID : "+p.getProperty("resourceid")+
                    "SUBSCRIPTIONID :: "+subscriptionID+"::DBName"+p.getProperty("DBName")+"Exception :: "+e.toString());
            // Other failures get a fixed hint in place of the exception text, which goes only to
            // the debug log.
            errorMsg = FormatUtil.getString("am.webclient.azure.sqlDatabase.isCredentialsValid.authfailed",new String[]{subscriptionID,"Please check the credentials provided."});
            authresult.setProperty("authentication", "failed");
            authresult.setProperty("error",errorMsg);
            e.printStackTrace();
            return authresult;
        }
    }
    
    
    @Override
    public String callMain(Properties p)
    {
        Azure azure = null;
        StringBuffer output = new StringBuffer();
        String availmessDown = null;
        String custom_dc_error_message_Failure = null;
        
        try{
            // The handler and the Azure client are obtained independently. A failure of either is
            // logged and leaves it null, and both are checked together below.
            handler = AzureSQLDatabaseCommonUtil.getSQLDBHandler(p);
        }catch(Exception e) {
            AMLog.debug("AzureSQLDatabaseDataCollector.java : callMain()  : RESOURCEID : "+p.getProperty("resourceid")+" .. Error in identifying the Handler.. Error Message : "+e.getMessage()+"\n");
            handler = null;
            e.printStackTrace();
        }
        
        try
        {
            azure = AzureResourcesUtil.getAzureAuthenticationObject(p);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.debug("AzureSQLDatabaseDataCollector.java : callMain()  : RESOURCEID : "+p.getProperty("resourceid")+" .. Error in getting Azure Authentication Object.. Error Message : "+e.getMessage()+"\n");
        }
        // script_availability=1 is the down marking, and the handler's success path writes 0
        // instead.
        if(azure==null || handler==null)
        {
           // Failure Set Error Message
            availmessDown = FormatUtil.getString("am.webclient.azure.sqlDatabase.availmessDown.authObjCreationError");
            custom_dc_error_message_Failure =  FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.authObjCreationError");
            output.append("script_availability=1\n"); 
            output.append("script_message="+availmessDown+"\n");
            output.append("custom_dc_error_code=error\n");
            output.append("custom_dc_error_message="+custom_dc_error_message_Failure+"\n");
        }
        else
        {
            // The handler's buffer replaces the local one, so the framework receives exactly what
            // startDC built.
            output = handler.startDC(azure,p.getProperty("resourceid")); 
        }
        // The complete output is written to the info log only at log level 4, with the
        // subscription id when a client exists.
        if(AMLog.getLogLevel()==4) {
            AMLog.info("AzureSQLDatabaseDataCollector : callMain() : Final Output(String)- Azure Subscription :"+(azure!=null ? azure.subscriptionId() : null)+"\nResource ID:"+p.getProperty("resourceid")+"\n*****************\n"+output.toString());
        }
        return output.toString();
    }
}
