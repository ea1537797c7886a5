/*
 * Serves one monitor from the connection properties given at construction. isCredentialsValid
 * classifies those settings into a status token or exception message under the key Error, and
 * opens a JDBC connection only to test the login. startDC takes an authenticated Azure client,
 * looks up the server and database, and decides availability from the database status. It then
 * gathers configuration and storage-account-based performance metrics, runs seven top-query
 * reports over JDBC when real credentials are set, and ends with script_* and custom_dc_* status
 * lines. createAuthObject wraps the shared client factory.
 */
package com.me.apm.microsoftazure.sqldatabase.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.sqldatabase.util.AzureSQLDatabaseConfMetricsUtil;
import com.me.apm.microsoftazure.sqldatabase.util.AzureSQLDatabasePerfMetricsUtil;
import com.me.apm.microsoftazure.sqldatabase.util.AzureSQLDatabaseTableMetricsUtil;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.sql.SqlDatabase;
import com.microsoft.azure.management.sql.SqlServer;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

public class AzureSQLDatabaseJavaHandler implements AzureSQLDatabaseHandlerInf{
    
    /**
     * Held by reference and read by every method. Its keys include DBServer, DBServerID, DBName,
     * DBUserName, DBPassword and DBDiagStorageAccount.
     */
    Properties connectionProps = null;
    
    /**
     * Stores the given object itself, so later changes to it are seen by each method.
     */
    public AzureSQLDatabaseJavaHandler(Properties p){
        connectionProps = p;
    }
    
    /**
     * Returns a Properties whose single Error entry is a status token or an exception message. The
     * checks run in order: storage account, absent credentials, placeholder credentials, partial
     * credentials, then a live login.
     */
    @Override
    public Properties isCredentialsValid() {
        Properties dbAuthProp = new Properties();
        Properties info = new Properties();
        // A storage account of "-" or no entry at all fails first, before any credential is
        // examined.
        if("-".equalsIgnoreCase(connectionProps.getProperty("DBDiagStorageAccount"))|| connectionProps.getProperty("DBDiagStorageAccount")==null){
            dbAuthProp.setProperty("Error", "DBDiagStorageAccountMissing");
            return dbAuthProp;
        }
        Connection con = null;
        // && binds tighter than ||, so this accepts both values null or both empty, meaning no
        // database login is configured. If exactly one is null, isEmpty throws
        // NullPointerException out of this method, because the try block starts later.
        if (connectionProps.getProperty("DBUserName")==null && connectionProps.getProperty("DBPassword")==null ||connectionProps.getProperty("DBUserName").isEmpty() && connectionProps.getProperty("DBPassword").isEmpty()) {
                dbAuthProp.setProperty("Error", "ValidDetails");
                return dbAuthProp;
        }
        else if("-".equalsIgnoreCase(connectionProps.getProperty("DBUserName")) && "-".equalsIgnoreCase(connectionProps.getProperty("DBPassword"))){
                // Valid Details
                dbAuthProp.setProperty("Error", "ValidDetails");
                return dbAuthProp;
        }
        try{
            String serverName = connectionProps.getProperty("DBServer");
            String dbName = connectionProps.getProperty("DBName");
            String dbUserName = connectionProps.getProperty("DBUserName");
            String dbPassword = connectionProps.getProperty("DBPassword");
            
            // Reached when at least one of the two is a real value. For example, user "admin" with
            // password "-" or empty gives InvalidCredentials.
            if(dbUserName.isEmpty() || "-".equalsIgnoreCase(dbUserName) || dbPassword.isEmpty() || "-".equalsIgnoreCase(dbPassword)){
                dbAuthProp.setProperty("Error", "InvalidCredentials");
                return dbAuthProp;
            }
            
            String url = "jdbc:sqlserver://"+serverName+".database.windows.net:1433;database="+dbName+";";
            info.put( "user", dbUserName+"@"+serverName );
            info.put( "password", dbPassword );
            // Encryption is required, with the certificate validated against the Azure SQL
            // wildcard host name, over TLS 1.2.
            info.put( "encrypt", "true" );
            info.put( "trustServerCertificate", "false" );
            info.put( "hostNameInCertificate", "*.database.windows.net" );
            // In the Microsoft JDBC driver loginTimeout and queryTimeout are seconds and
            // socketTimeout is milliseconds, so a stalled socket is dropped after 150 seconds.
            info.put( "loginTimeout", "60" );
            info.put("applicationName", "Applications Manager");
            info.put("sslProtocol", "TLSv1.2");
            info.put("socketTimeout", "150000");
            info.put("queryTimeout", "60");
            
            try {
                // Loading the class by name registers the driver with DriverManager. A missing
                // driver jar shows up as ClassNotFoundException, whose message becomes the Error
                // value.
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                try {
                    // The connection only proves that the login works. No statement is run, and
                    // the finally block closes it on whichever path returns.
                    con = DriverManager.getConnection(url,info);
                }catch(Exception e) {
                    AMLog.debug("AzureSQL : CheckAuthentication : Error in creating connection to database "+connectionProps.getProperty("DBName")+"with Error : "+e.getMessage());
                    e.printStackTrace();
                    // The raw driver message becomes the Error value, which the collector shows
                    // inside its wrong-username/password text.
                    dbAuthProp.setProperty("Error", e.getMessage());
                    return dbAuthProp;
                }
                
            }catch (Exception e) {
                e.printStackTrace();
                dbAuthProp.setProperty("Error", e.getMessage());
                return dbAuthProp; 
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            dbAuthProp.setProperty("Error", e.getMessage());
            return dbAuthProp;
        }
        finally{
            if (con != null)
            {
                try {
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only reached after a connection was opened without an exception.
        dbAuthProp.setProperty("Error", "ValidDetails");
        return dbAuthProp;
        
    }
    
    /**
     * A failure is logged at debug level and null is returned, so callers must check the result.
     */
    @Override
    public Azure createAuthObject(Properties p) {
        Azure azure = null;
        try
        {
            azure = AzureResourcesUtil.getAzureAuthenticationObject(p);
        }
        catch (Exception e)
        {
            AMLog.debug("AzureSQLDatabaseJavaHandler : createAuthObject() :RESOURCEID "+p.getProperty("resourceid")+" : Error Message : "+e.getMessage()+"\n");
        }
        return azure;
    }
    
    /**
     * Builds the key=value output for one collection run. Any Exception thrown inside is turned
     * into a failure block by the outer catch, so every path ends with script_availability and
     * custom_dc_error lines.
     */
    @Override
    public StringBuffer startDC(Azure azure,String resid) {
        StringBuffer output = new StringBuffer();
        Hashtable confMetrics = null;
        Hashtable perfMetrics = null;
        StringBuffer cpuQueries = new StringBuffer();
        StringBuffer ioQueries = new StringBuffer();
        StringBuffer clrQueries = new StringBuffer();
        StringBuffer waitQueries = new StringBuffer();
        StringBuffer slowQueries = new StringBuffer();
        StringBuffer freqQueries = new StringBuffer();
        StringBuffer blockQueries = new StringBuffer();
        String availmessDown = null;
        String custom_dc_error_message_Success= null;
        String custom_dc_error_message_Failure= null;
        String custom_dc_error_code = null;
        CloudBlobContainer cloudBlob = null;
        Statement stmt = null;
        String driverNotFound= null;
        String dbConnectionError= null;
        try
        {
            // Both lookups use DBServerID and DBName from the construction properties; resid is
            // used only in log messages. Errors here, including authentication or network
            // failures, land in the outer catch.
            SqlServer server = azure.sqlServers().getById(connectionProps.getProperty("DBServerID"));
            SqlDatabase sqlDB = server.databases().get(connectionProps.getProperty("DBName"));
            //Storage Account Check
           
            if(!connectionProps.getProperty("DBDiagStorageAccount").equalsIgnoreCase("-"))
            {
                String dbStatus = sqlDB.status(); 
                // Any status other than Online or Emergency, such as Paused, writes
                // script_availability=1 with that status in both messages.
                if(!"Online".equalsIgnoreCase(dbStatus) && !"Emergency".equalsIgnoreCase(dbStatus))
                {
                    // Failure Set Error Message
                    availmessDown = FormatUtil.getString("am.webclient.azure.sqldatabase.availmessDown.dbNotAvailable",new String[]{dbStatus});
                    custom_dc_error_message_Failure =  FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.dbNotAvailable",new String[]{dbStatus});
                    confMetrics=AzureSQLDatabaseConfMetricsUtil.getConfTabMetrics(sqlDB,azure);
                    output.append("script_availability=1\n");
                    output.append("script_message="+availmessDown+"\n");
                    output.append("custom_dc_error_code=error\n");
                    output.append("custom_dc_error_message="+custom_dc_error_message_Failure+"\n");
                   
                }
                else
                {
                    //Success Set Error Message 
                    
                    if("Emergency".equalsIgnoreCase(dbStatus)) //Emergency so we can't proceed forward
                    {
                        confMetrics = AzureSQLDatabaseConfMetricsUtil.getConfTabMetrics(sqlDB,azure);
                        output = output.append(AzureResourcesUtil.hashToString(confMetrics));        
                        custom_dc_error_message_Success = FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageSuccess.dbStateEmergency");
                        
                        custom_dc_error_code = "information";
                        
                    }
                    else
                    {
                        // Failures in the storage and metric steps are logged and swallowed so the
                        // JDBC reports can still run; the output then lacks the metric lines.
                        try {
                        Properties storageAccProps = AzureSQLDatabasePerfMetricsUtil.getStorageAccountProps(sqlDB,azure,connectionProps);
                        AMLog.info("AzureSQLDatabaseJavaHandler :startDC() : SQLDatabase ResourceID : "+resid+"\n"+"StorageAccountInfo : "+storageAccProps.getProperty("StorageAccount"));
                        confMetrics = AzureSQLDatabaseConfMetricsUtil.getConfTabMetrics(sqlDB,azure);
                        // An empty result means no storage account was resolved, which is reported
                        // as InvalidStorageAccount=Yes together with IsStartOfHour=No.
                        if(!storageAccProps.isEmpty())
                        {
                            cloudBlob = AzureSQLDatabasePerfMetricsUtil.createCloudBlobContainer(storageAccProps.getProperty("StorageAccount"), storageAccProps.getProperty("StorageKey1"), "insights-metrics-pt1m");
                            // A null container writes only InvalidStorageAccount=Yes, with neither
                            // configuration metrics nor an IsStartOfHour line.
                            if(cloudBlob!=null)
                            {
                                perfMetrics = AzureSQLDatabasePerfMetricsUtil.getPerformanceMetrics(cloudBlob,sqlDB,connectionProps);
                                // With no performance data, only configuration metrics are
                                // written, with IsStartOfHour=Yes. Otherwise performance entries
                                // are merged over the configuration ones, replacing any value
                                // under the same key.
                                if(perfMetrics.isEmpty())
                                {
                                    output.append(AzureResourcesUtil.hashToString(confMetrics));
                                    output.append("IsStartOfHour=Yes\n");
                                }
                                else
                                {
                                    confMetrics.putAll(perfMetrics);
                                    output.append(AzureResourcesUtil.hashToString(confMetrics));
                                    output.append("IsStartOfHour=No\n");
                                }
                                output.append("InvalidStorageAccount=No\n");
                            }
                            else
                            {
                                output.append("InvalidStorageAccount=Yes\n");
                            }
                        }
                        else
                        {
                            output.append("InvalidStorageAccount=Yes\n");
                            output.append("IsStartOfHour=No\n");
                        }
                        }catch(Exception e) {
                            e.printStackTrace();
                            AMLog.debug("AzureSQLDatabaseJavaHandler : startDC : Exception in conf metrics and Perf metrics : ResourceID : "+resid+"\nException : "+e.toString());
                        }
                        // The query reports run only when user name and password are both present,
                        // non-empty and not "-". Otherwise the run is a plain success.
                        if(connectionProps.getProperty("DBUserName")!=null && connectionProps.getProperty("DBPassword")!=null && !connectionProps.getProperty("DBUserName").isEmpty() && !connectionProps.getProperty("DBPassword").isEmpty() && !"-".equalsIgnoreCase(connectionProps.getProperty("DBUserName")) && !"-".equalsIgnoreCase(connectionProps.getProperty("DBPassword"))){
                            // Java code for JDBC Connection
                            Connection con = null;
                            String serverName = connectionProps.getProperty("DBServer");
                            String dbName = connectionProps.getProperty("DBName");
                            String dbUserName = connectionProps.getProperty("DBUserName");
                            String dbPassword = connectionProps.getProperty("DBPassword");
                            Properties info = new Properties();
                            String url = "jdbc:sqlserver://"+serverName+".database.windows.net:1433;database="+dbName+";";
                            info.put( "user", dbUserName+"@"+serverName );
                            info.put( "password", dbPassword );
                            info.put( "encrypt", "true" );
                            info.put( "trustServerCertificate", "false" );
                            info.put( "hostNameInCertificate", "*.database.windows.net" );
                            info.put( "loginTimeout", "60" );
                            info.put("applicationName", "Applications Manager");
                            info.put("sslProtocol", "TLSv1.2");
                            info.put("socketTimeout", "150000");
                            info.put("queryTimeout", "60");
                            try {
                                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                                try {
                                    con = DriverManager.getConnection(url,info);
                                    // One Statement serves all seven report calls in sequence.
                                    // Their text is appended in this fixed order after the metric
                                    // lines.
                                    stmt = con.createStatement();
                                    cpuQueries = AzureSQLDatabaseTableMetricsUtil.getTopQueriesByCPU(stmt, sqlDB.name());
                                    ioQueries = AzureSQLDatabaseTableMetricsUtil.getTopQueriesByIO(stmt, sqlDB.name());
                                    clrQueries = AzureSQLDatabaseTableMetricsUtil.getTopQueriesByCLR(stmt, sqlDB.name());
                                    waitQueries = AzureSQLDatabaseTableMetricsUtil.getTopWaitsByWaitingTasks(stmt, sqlDB.name());
                                    slowQueries = AzureSQLDatabaseTableMetricsUtil.getTopSlowRunningQueries(stmt, sqlDB.name());
                                    freqQueries = AzureSQLDatabaseTableMetricsUtil.getTopFreqExecQueries(stmt, sqlDB.name());
                                    blockQueries = AzureSQLDatabaseTableMetricsUtil.getMostBlockedQueries(stmt, sqlDB.name());
                                    output.append(cpuQueries);
                                    output.append(ioQueries);
                                    output.append(clrQueries);
                                    output.append(waitQueries);
                                    output.append(slowQueries);
                                    output.append(freqQueries);
                                    output.append(blockQueries);
                                    // Set only after all seven calls returned. If any call throws,
                                    // this is skipped and none of the report buffers are appended,
                                    // since appending follows the last call.
                                    custom_dc_error_message_Success = "am.datacollection.success";
                                    custom_dc_error_code = "information";
                                }
                                catch(Exception e) {
                                    AMLog.debug("AzureSQLDatabaseJavaHandler : Resourceid : "+resid+"Error in creating connection to database "+sqlDB.name()+"with Error : "+e.getMessage());
                                    e.printStackTrace();
                                    // Keeping the message lets the code below turn it into an
                                    // error code while the availability line still reports the
                                    // monitor up.
                                    dbConnectionError = e.getMessage();
                                }
                                finally {
                                    // The statement and connection are closed even on failure. A
                                    // SQLException from close is not covered by the
                                    // ClassNotFoundException catch and reaches the outer catch.
                                    if(stmt!=null) {
                                        stmt.close();
                                    }
                                    if(con!=null) {
                                        con.close();
                                    }
                                }
                            }
                            catch (ClassNotFoundException e1) {
                                e1.printStackTrace();
                                driverNotFound = e1.getMessage();
                            }
                            // A connection error is checked before a missing driver. A non-empty
                            // message from either sets code error with that message embedded.
                            if(dbConnectionError!=null){
                                if(dbConnectionError.length()>0) {
                                    custom_dc_error_message_Success = FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageSuccess.DBConnectionIssue",new String[]{dbConnectionError});
                                    custom_dc_error_code="error";
                                }
                            }
                            else {
                                if(driverNotFound!=null) {
                                    if(driverNotFound.length()>0) {
                                        custom_dc_error_message_Success = FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageSuccess.driverNotFoundIssue",new String[]{driverNotFound});
                                        custom_dc_error_code="error";
                                    }
                                }
                            }
                        }
                        else {
                            custom_dc_error_message_Success = "am.datacollection.success";
                            custom_dc_error_code = "information";
                        }
                    }
                    // Success Response
                    output.append("script_availability=0\n");
                    output.append("script_code="+"information"+"\n");
                    output.append("script_message="+FormatUtil.getString("am.datacollection.success")+"\n");
                    output.append("custom_dc_error_code="+custom_dc_error_code+"\n");
                    output.append("custom_dc_error_message="+custom_dc_error_message_Success+"\n");
                   
                }
            }
            else // If storage account is not found
            {
                // Failure Set Error Message
                availmessDown = FormatUtil.getString("am.webclient.azure.sqldatabase.availmessDown.editDetails");
                custom_dc_error_message_Failure =  FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.editDetails");
                confMetrics=AzureSQLDatabaseConfMetricsUtil.getConfTabMetrics(sqlDB,azure);
                output.append("script_availability=1\n");
                output.append("script_message="+availmessDown+"\n");
                output.append("custom_dc_error_code=error\n");
                output.append("custom_dc_error_message="+custom_dc_error_message_Failure+"\n");
                
            }
        }
        catch (Exception e)
        {
            // The failure lines are appended to whatever was already written, so output from an
            // earlier step can come before this block.
            e.printStackTrace();
            AMLog.debug("Authentication failure or Network Issue\n : RESOURCEID :"+connectionProps.getProperty("resourceid")+"SUBSCRIPTIONID : "+connectionProps.getProperty("SubscriptionID")+" SQLDB : "+connectionProps.getProperty("DBName")+" Exception : "+e.getMessage());
            // Failure Set Error Message
            availmessDown = FormatUtil.getString("am.webclient.azure.sqldatabase.availmessDown.authFailorNetIIssue");
            custom_dc_error_message_Failure =  FormatUtil.getString("am.webclient.azure.sqldatabase.customDCErrorMessageFailure.authFailorNetIssue");
            output.append("script_availability=1\n");
            output.append("script_message="+availmessDown+"\n");
            output.append("custom_dc_error_code=error\n");
            output.append("custom_dc_error_message="+custom_dc_error_message_Failure+"\n");
        }
        return output;
    }

}
