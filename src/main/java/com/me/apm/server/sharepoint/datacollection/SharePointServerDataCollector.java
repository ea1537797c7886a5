/*
 * Checks SharePoint server settings and collects monitoring data for them, through either WMI
 * performance-counter queries or PowerShell scripts. CheckAuthentication checks the credentials
 * first, then requires the detected major version to match the configured Version. callMain pings
 * the host and assembles a newline-separated text of key=value lines and "<--table ...
 * starts-->/ends-->" blocks, one section per getter. checkVersion reads the installed version and
 * can rewrite the monitor's argument row in the database. addFarmMonitors turns farm discovery
 * output into a monitor group with child monitors. Most WMI getters build a query list and a
 * column-to-label map, then call getDataFromClasses, which tries the queries in order.
 */
package com.me.apm.server.sharepoint.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.adventnet.appmanager.util.WMIUtil;
import com.me.apm.server.sharepoint.constants.SPConstants;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The class has no fields, so each method works only from the Properties passed in, the database
 * and the remote host. Several table getters write "tablename" back into that same Properties
 * object, so later callers sharing it see the last value written.
 */
public class SharePointServerDataCollector implements CustomDCInf {

    /**
     * Returns a Properties holding "authentication" as "passed" or "failed", plus "error" only
     * when it failed. Stage one checks the credentials, over WMI or PowerShell depending on the
     * "Powershell" setting. Stage two runs only when stage one passed: it calls checkVersion in
     * read-only mode and requires the detected major version to pair with the configured Version.
     * For example, a "Version" of 2013 with a detected major of 15 passes, while 2013 with 14
     * fails with the version error.
     */
    public Properties CheckAuthentication(Properties props) {

        Properties authresult = new Properties();
        String availmess = null;
        boolean authentication = false;
        // Stays "-1" unless the credential stage succeeds, because checkVersion is only called
        // inside the final authentication block.
        String appVersion = "-1";
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        // Defaults to 300 when the property is absent. A non-numeric value throws
        // NumberFormatException out of this method, because this parse sits outside every try
        // block.
        int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
        boolean isPowershellEnabled = Boolean.parseBoolean(props.getProperty("Powershell", "FALSE"));
               // The comparison is case-sensitive and exact: only "Yes" yields "CredSSP". Any
               // other value, or no value, passes an empty string, which the scripts still receive
               // as a positional argument in the farm variant.
               String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";
        // Any "Powershell" value other than a case-insensitive "true" (including an absent one,
        // which defaults to "FALSE") takes the WMI probe path.
        if (!isPowershellEnabled) {
            WMIDataCollector wl = new WMIDataCollector();
            // The query on the processor's "_Total" instance only serves as a probe that the
            // credentials open a WMI session. The returned counter values are discarded; only
            // whether output carries "ErrorMsg" matters.
            String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            Vector colnames1 = new Vector();
            Properties output = wl.getData(host, username, password, wmiquery, colnames1, "wmiget.vbs");
            if (output.get("ErrorMsg") != null) {
                // Two known error texts are matched as substrings and replaced by localized
                // messages. Any other error text is passed to the caller unchanged.
                if (((String) output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1) {
                    availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                } else if (((String) output.get("ErrorMsg")).indexOf("Access is denied") != -1) {
                    availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                } else {
                    availmess = (String) output.get("ErrorMsg");
                }
            } else {

                // The WMI path sets no version fields here; success simply hands over to the
                // checkVersion stage below.
                authentication = true;                    
            }
        } else {

            ////Validating Host credentials using powershell connection to a remote host
            List<String[]> outputFromScript = null;
            // Only a case-insensitive "Farm" selects the farm variant of the connectivity script.
            // An absent SPType defaults to "SPServer".
            boolean farmtype = (props.getProperty("SPType", "SPServer")).equalsIgnoreCase("Farm");
            // The path is built from the JVM's user.dir. addFarmMonitors and getPSOutput instead
            // use a relative "conf/..." path, which resolves against the same working directory.
            String psFilePath = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "powershell" + File.separator + "TestConnectivity.ps1";
            File psFile = new File(psFilePath);
            String scriptToExecute = "";
            Process proc = null;
            try {

                ////Executing the PowerShell script
                if (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) {
                    // Doubling single quotes lets each value sit inside a PowerShell single-quoted
                    // literal, for example O'Brien becomes O''Brien. These reassignments also
                    // change the host string passed to RuntimeProcessStreamReader below.
                    host=host.replace("'","''");
            username=username.replace("'","''");
            password=password.replace("'","''");
                    // The script receives positional arguments 'host' 'user' 'password'. The farm
                    // variant on the next lines appends 'FarmType' and the auth mode, and replaces
                    // the whole string. escapeCommandLineQuotes keeps any double quote in a value
                    // from ending the outer quoted -Command text early.
                    scriptToExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psFile.getAbsolutePath() + "' '" + escapeCommandLineQuotes(host) + "' '" + escapeCommandLineQuotes(username) + "' '" + escapeCommandLineQuotes(password) +"'}\"";
                    if (farmtype) {
                        scriptToExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psFile.getAbsolutePath() + "' '" + escapeCommandLineQuotes(host) + "' '" + escapeCommandLineQuotes(username) + "' '" + escapeCommandLineQuotes(password) + "' 'FarmType' '" + authMode + "'}\"";
                    }
                    // Only the script path and timeout are logged, not scriptToExecute, so the
                    // inline password does not reach this log line.
                    AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::scriptToExecute:" + psFilePath + "::" + "Timeout:" + timeout);
                    proc = Runtime.getRuntime().exec(scriptToExecute);
                }
                else {
                    String scriptDir=psFile.getAbsolutePath();
                    List<String> scriptArgs = new ArrayList();
                   scriptArgs.add("powershell.exe");
                            scriptArgs.add("-ExecutionPolicy");
                            scriptArgs.add("Bypass");
                            scriptArgs.add("-NoLogo");
                            scriptArgs.add("-NonInteractive");
                            scriptArgs.add("-NoProfile");
                            scriptArgs.add("-WindowStyle");
                            scriptArgs.add("Hidden");
                            // The opening "&{&" and closing "}" wrappers are separate list
                            // elements, so ProcessBuilder passes them to PowerShell as their own
                            // arguments around the escaped script path and values.
                            scriptArgs.add("\"&{&");
                            scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
                            scriptArgs.add(WMIUtil.escapePSArgs(host));
                            // With both a user name and a password present, the user is passed and
                            // the password position holds the literal mask "*****". When both are
                            // empty strings, two empty arguments keep the later positions aligned.
                            // If only one of the two is empty, neither is added, so FarmType and
                            // the auth mode shift two positions left.
                            if(username != null && username.length() > 0 && password != null && password.length() > 0){//No I18N
                                scriptArgs.add(WMIUtil.escapePSArgs(username));
                                scriptArgs.add(WMIUtil.escapePSArgs("*****"));
                            }else if("".equals( username ) && "".equals( password )){//No I18N
                                scriptArgs.add(WMIUtil.escapePSArgs(""));
                                scriptArgs.add(WMIUtil.escapePSArgs(""));
                            }
                            if (farmtype) {
                            scriptArgs.add(WMIUtil.escapePSArgs("FarmType"));
                            scriptArgs.add(WMIUtil.escapePSArgs(authMode));
                            }
                            scriptArgs.add("}\"");
                            ProcessBuilder pb = new ProcessBuilder(scriptArgs);
                            Map<String, String> env = pb.environment();
                            // Clearing the inherited environment means the child process sees only
                            // the single entry added below, when credentials are present.
                            env.clear();
                            if(username != null && username.length() > 0 && password != null && password.length() > 0){
                               // The variable name is host + "##" + user, and its value is the
                               // password, each passed through removeTrailingQuotes. For host
                               // "web01" and user "admin" the key is "web01##admin".
                               String envPasswordKey = WMIUtil.removeTrailingQuotes(host)+"##"+WMIUtil.removeTrailingQuotes(username);//No I18N
                               env.put(envPasswordKey,WMIUtil.removeTrailingQuotes(password));
                            }
                            // This joined string is only handed to the reader thread; the process
                            // itself is started from the list. It contains the mask rather than
                            // the password.
                            StringBuilder scriptToExecuteTemp = new StringBuilder(); 
                                for(int i = 0;i < scriptArgs.size();i++){
				    scriptToExecuteTemp.append(scriptArgs.get(i)+" ");//No I18N
				}
                                scriptToExecute = scriptToExecuteTemp.toString();
                            proc=pb.start();
                }

                    // The reader thread consumes the process's input stream and exposes parsed
                    // rows as outputfromCSV. This method only polls its finished flag and its
                    // timeout state.
                    RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host, scriptToExecute, proc, timeout, true, "inputstream", true);
                    readerThread.start();

                    // The loop polls every 100 ms until the reader finishes or reports its timeout
                    // exceeded. On timeout, the reader's process is killed, the reader is
                    // interrupted and proc is destroyed. outputfromCSV may then be null or
                    // partial.
                    while (true) {
                        if (readerThread.finished) {
                            break;
                        } else {
                            try {
                                Thread.sleep(100);
                                if (readerThread.isTimeoutExceeded()) {
                                    readerThread.killProcess();
                                    readerThread.intr();
                                    proc.destroy();
                                    AMLog.debug("SharePointServerDataCollector ::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + "::: Thread has been broken and" + " SharePoint Test Connectivity is stopped due to timeout for powershell script:" + psFilePath+"::"+ "Timeout:" + timeout);
                                    break;
                                }
                            } catch (Exception ex) {
                                // An interrupted sleep or any other exception is printed and the
                                // loop keeps polling, so only finished or a timeout ends it.
                                ex.printStackTrace();
                            }
                        }

                    }
                    outputFromScript = readerThread.outputfromCSV;
          
                
            } catch (Exception e) {
                e.printStackTrace();
                availmess = e.getMessage();
            }

            ////Checking Output for Error Messages or doing some actions on basis of Output
            if (outputFromScript == null || outputFromScript.size() == 0) {
                AMLog.debug("SharePointServerDataCollector :: ::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + "::: No data is collected from the application server." + " Exiting data collector.");
                availmess = FormatUtil.getString("am.sharepoint.timeoutError");
                authresult.setProperty("authentication", "failed");
		authresult.setProperty("error", availmess);
                return authresult;
            }
            List<String[]> allRecords = outputFromScript;
            // Only the first cell of the first record is read. Any further rows or cells the
            // script prints are ignored.
            String msg = allRecords.get(0)[0].toString();
            AMLog.debug("Output of TestConnectivity:::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + ":::" + msg);
            if (msg.indexOf("Error: Test connection with remote server failed") != -1) {
                availmess = FormatUtil.getString("am.powershell.pserrormsg");
            } else {
                // The expected shape is "errcode version [serverCount]", separated by single
                // spaces. For example, "2 5.1 3" gives errcode 2, version 5.1 and serverCount 3,
                // which sets no message, so a farm with three servers passes. With fewer than two
                // tokens no branch runs, and authentication stays false.
                String[] output = msg.split(" ");

                if (output.length >= 2) {
                    // This parse is outside the NumberFormatException handler below, so a
                    // non-numeric first token propagates out of the method.
                    int errcode = Integer.parseInt(output[0]);
                    float version = -1;
                    int serverCount = -1;
                    try {
                        version = Float.parseFloat(output[1]);
                        // The server count is read only when there are exactly three tokens.
                        // Otherwise it stays -1 and the single-server farm check is skipped.
                        if (output.length == 3) {
                            serverCount = Integer.parseInt(output[2]);
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }

                    // Codes 0, 1 and 5 map to localized failure messages. Any other code leaves
                    // availmess null and counts as success.
                    if (errcode == 0) {
                        availmess = FormatUtil.getString("am.powershell.pserrormsg");
                    }
                    else if (errcode == 1) {
                        availmess = FormatUtil.getString("am.powershell.psErrorOne");
                    } 
                    else if (errcode == 5) {
                        availmess = FormatUtil.getString("am.powershell.psErrorFive");
                    } 
                    // A farm reporting one server or fewer is rejected even when errcode indicated
                    // success. A count of -1 means it was not reported and does not trigger this
                    // rule.
                    if (farmtype && (serverCount != -1) && (serverCount <= 1)) {
                        availmess = FormatUtil.getString("am.powershell.psSingleServerFarm");
                    }

                    // Success on the PowerShell path is decided only by the absence of any failure
                    // message set above.
                    if (availmess == null) {
                        authentication = true;
                    }
                    AMLog.debug("SharePointServerDataCollector::::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + ":::::PowerShell Version Installed on server:: " + version);
                }
            }
        }
       
        ////Checking Version of the Share Point Server
        if (authentication) {
            // Passing true keeps checkVersion read-only, so checking the settings never updates
            // the database row.
            appVersion = checkVersion(props, true);
            // The accepted pairs are 2016↔16, 2013↔15, 2010↔14 and 2007↔12. An absent "Version"
            // defaults to "null", which matches none of them and falls to one of the failure
            // branches below.
            if ((props.getProperty("Version", "null").equals("2016") && appVersion.equalsIgnoreCase("16")) || (props.getProperty("Version", "null").equals("2013") && appVersion.equalsIgnoreCase("15")) || (props.getProperty("Version", "null").equals("2010") && appVersion.equalsIgnoreCase("14")) || (props.getProperty("Version", "null").equals("2007") && appVersion.equalsIgnoreCase("12"))) {
                authentication = true;
            } 
            else if (appVersion.equals("-1")) {
                authentication = false;
                availmess=FormatUtil.getString("am.sharepoint.noSharePointError");
            } 
            else {
                authentication = false;
                availmess=FormatUtil.getString("am.sharepoint.versionError");
            }
        } 
        // "error" is written only on failure. The caller can therefore treat its presence as
        // equivalent to "failed".
        authresult.setProperty("authentication", authentication ? "passed" : "failed");
        if (!authentication) {
            authresult.setProperty("error", availmess);
        }
        return authresult;
    }

    ////Method where data collection takes place
    public String callMain(Properties props) {
        
        // Returns the whole poll as text. First comes "script_availability" (0 means reachable, 1
        // means down), then "script_message", then each collected section separated by blank
        // lines. A section whose getter returned "ErrorMsg" is left out silently, and exceptions
        // are printed, so a partly built text can still be returned.
        String version = props.getProperty("Version");
        int dcStarted = 1;
        String appVersion = "-1";
        // dcstarted defaults to 1. A value of 1 returns early below with the "credentials not
        // configured" message, so collection needs the caller to pass a different value.
        dcStarted = Integer.parseInt(props.getProperty("dcstarted", "1"));
        int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));        
        AMLog.debug("SharePointServerDataCollector:::Version from props : " +version + " for ::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell")+"; TimeOut="+timeout);
        StringBuffer toreturn = new StringBuffer();
        // This property has to be present: a null here makes equalsIgnoreCase throw outside the
        // try block, before any collection.
        String updatedVersion = props.getProperty("versionUpdated");
        if (updatedVersion.equalsIgnoreCase("false")) {
            // This may rewrite the database row for this monitor. The local Version in props is
            // not changed, so this poll still uses the previously configured version, and the new
            // one takes effect on a later poll.
            appVersion = checkVersion(props, false);
            if (!appVersion.equals("-1")) {
                AMLog.debug("SharePointServerDataCollector:::Version after update : " + appVersion + " for ::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("PowerShell") + " ::: Version checked and updated");
            }
        }
        // The version check above runs even for monitors that then return here without collecting.
        if (dcStarted == 1) {
            int availabilty = 0;
            StringBuffer toReturn = new StringBuffer();
            // The early reply reports availability 0 along with the error message text, using the
            // same key format as a normal poll.
            toReturn.append("custom_dc_error_message=" + FormatUtil.getString("am.sharepoint.credentialsNotConfigured.text") + "\n");
            toReturn.append("script_availability=" + availabilty + "\n");
            toreturn.append(toReturn.toString());
            return toreturn.toString();
        }
        try {
            String availability = "0";
            String availmess = FormatUtil.getString("am.datacollection.success");
            WMIDBUtil wmiutil = new WMIDBUtil();
            // pingTest returning true is encoded as "0", meaning available. This inverted encoding
            // is what script_availability carries.
            availability = wmiutil.pingTest(props.getProperty("HostName")) ? "0" : "1";
            toreturn.append("script_availability=" + availability + "\n");
            // When the host is down, only availability and the "down" message are returned, with
            // no trailing newline and no further queries.
            if (availability.equals("1")) {
                availmess = FormatUtil.getString("am.webclient.sharepoint.down.text");
                toreturn.append("script_message=" + availmess);
                return toreturn.toString();
            } else {
                
                toreturn.append("script_message=" + availmess);
                toreturn.append("\n");
               
                //PowerShell attributes
                if (!(props.getProperty("Powershell", "null").equalsIgnoreCase(String.valueOf(Boolean.FALSE)) || props.getProperty("Powershell", "null").equalsIgnoreCase("null") || props.getProperty("Powershell", "null") == null)) {
                    toreturn.append("\n");
                    HashMap<String, String> spenhancements = getSPEnhancements(props);
                    // The PowerShell map never carries "ErrorMsg", so its text is appended every
                    // time, even when it is empty.
                    if (spenhancements.get("ErrorMsg") == null) {
                        toreturn.append(spenhancements.get("toappend"));
                    }
                } else { //Non-Powershell attributes

                    // These four sections exist only for 2007. Their WMI classes are queried
                    // nowhere else.
                    if (props.getProperty("Version", "null").equals("2007")) {
                        //Getting properties for Search Indexer
                        HashMap<String, String> searchIndexerStats = getSearchIndexerStats(props);
                        if (searchIndexerStats.get("ErrorMsg") == null) {
                            toreturn.append(searchIndexerStats.get("toappend")).append("\n");
                        }
                        //Getting properties for Search Plugin Archival
                        HashMap<String, String> searchArchivalPluginStats = getSearchArchivalPluginStats(props);
                        if (searchArchivalPluginStats.get("ErrorMsg") == null) {
                            toreturn.append(searchArchivalPluginStats.get("toappend")).append("\n");
                        }
                        //Getting properties for Excel Web Access
                        HashMap<String, String> excelWebAccess = getExcelWebAccess(props);
                        if (excelWebAccess.get("ErrorMsg") == null) {
                            toreturn.append(excelWebAccess.get("toappend")).append("\n");
                        }
                        //Getting properties for Document Conversions
                        HashMap<String, String> documentconversions = getDocumentConversions(props);
                        if (documentconversions.get("ErrorMsg") == null) {
                            toreturn.append(documentconversions.get("toappend")).append("\n");
                        }
                    }
                    // Only the four known version strings reach the shared sections. Any other
                    // Version yields just the availability and message lines.
                    if (props.getProperty("Version", "null").equals("2007") || props.getProperty("Version", "null").equals("2010") || props.getProperty("Version", "null").equals("2013") || props.getProperty("Version", "null").equals("2016")) {
                        toreturn.append("\n");
                        // The services table is added without any error check: on a WMI failure it
                        // still contributes an empty table with header and end markers.
                        toreturn.append(getSharePointServerServices(props));

                        toreturn.append("\n");
                        //Getting properties for Office Search Gatherer
                        HashMap<String, String> officesearchGathererStats = getOfficeSearchGathererStas(props);
                        if (officesearchGathererStats.get("ErrorMsg") == null) {
                            toreturn.append(officesearchGathererStats.get("toappend"));
                        }
                        toreturn.append("\n");
                        //Getting query processor status 
                        if (props.getProperty("Version", "null").equals("2016")) {
                            HashMap<String, String> searchQueryProcessorStats = getSearchQueryProcessorStats(props);
                            if (searchQueryProcessorStats.get("ErrorMsg") == null) {
                                toreturn.append(searchQueryProcessorStats.get("toappend"));
                            }
                            toreturn.append("\n");
                        }
                        //Getting properties for Excel Calulation Services and Excel Services Web Front End (Only 2007-2013)
                        else {
                            //Getting properties for Excel Calulation Services
                            HashMap<String, String> excelCalculationServicesStas = getExcelCalculationServicesStas(props);
                            if (excelCalculationServicesStas.get("ErrorMsg") == null) {
                                toreturn.append(excelCalculationServicesStas.get("toappend"));
                            }
                            toreturn.append("\n");
                            //Getting properties for Excel Services Web Front End
                            HashMap<String, String> excelServicesWebFrontEndStas = getExcelServicesWebFrontEndStas(props);
                            if (excelServicesWebFrontEndStas.get("ErrorMsg") == null) {
                                toreturn.append(excelServicesWebFrontEndStas.get("toappend"));
                            }
                            toreturn.append("\n");
                        }
                        //Getting properties for Search Schema Plugin
                        HashMap<String, String> SearchSchemaPluginStats = getSearchSchemaPluginStats(props);
                        if (SearchSchemaPluginStats.get("ErrorMsg") == null) {
                            toreturn.append(SearchSchemaPluginStats.get("toappend")).append("\n");
                        }
                        //Getting properties for Memory
                        HashMap<String, String> memorystats = getMemoryStats(props);
                        if (memorystats.get("ErrorMsg") == null) {
                            toreturn.append(memorystats.get("toappend"));
                        }
                        toreturn.append("\n");
                        //Getting properties for Publishing Cahe

                        HashMap<String, String> publishingCaheStats = getPublishingCaheStats(props);
                        if (publishingCaheStats.get("ErrorMsg") == null) {
                            toreturn.append(publishingCaheStats.get("toappend"));
                        }

                        toreturn.append("\n");
                        //Getting properties for ASP Stats

                        HashMap<String, String> aspStats = getAspStats(props);
                        if (aspStats.get("ErrorMsg") == null) {
                            toreturn.append(aspStats.get("toappend"));
                        }
                        toreturn.append("\n");
                        //Getting properties for CPU Stats
                        HashMap<String, String> cpuStats = getCPUStats(props);
                        if (cpuStats.get("ErrorMsg") == null) {
                            toreturn.append(cpuStats.get("toappend"));
                        }
                        toreturn.append("\n");
                        //Getting properties for Access Data Services Application Server
                        HashMap<String, String> accessDataServicesApplicationServerStats = getAccessDataServicesApplicationServerStats(props);
                        if (accessDataServicesApplicationServerStats.get("ErrorMsg") == null) {
                            toreturn.append(accessDataServicesApplicationServerStats.get("toappend"));
                        }
                        toreturn.append("\n");
                        HashMap<String, String> accessServicesDataAccessLayerStats = getAccessServicesDataAccessLayerStats(props);
                        if (accessServicesDataAccessLayerStats.get("ErrorMsg") == null) {
                            toreturn.append(accessServicesDataAccessLayerStats.get("toappend"));
                        }
                        toreturn.append("\n");
                        HashMap<String, String> infoPathServicesStats = getInfoPathServicesStats(props);
                        if (infoPathServicesStats.get("ErrorMsg") == null) {
                            toreturn.append(infoPathServicesStats.get("toappend"));
                        }
                        toreturn.append("\n");
                        //Getting properties for Visio Web Access Services
                        HashMap<String, String> visioWebAccessServicesStats = getVisioWebAccessServicesStats(props);
                        if (visioWebAccessServicesStats.get("ErrorMsg") == null) {
                            toreturn.append(visioWebAccessServicesStats.get("toappend"));
                        }
                        toreturn.append("\n");
                    }
                }
            }
            toreturn.append("\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::The output from the Share point Server==>" + toreturn.toString());
        return toreturn.toString();
    }

    ////Gets Version of Share Point Server and updates version if needed
    public String checkVersion(Properties props, boolean isCheckVersionOnly) {
        
        // Returns "12", "14", "15" or "16", or "-1" when none is detected. When isCheckVersionOnly
        // is false and a major was found, it also writes that version's settings into this
        // monitor's AM_ARGS row and refreshes its UI elements.
        String version = "-1";
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        //To get the main version of Sharepoint(12,14,15,16)
        ArrayList<String> query = new ArrayList();
        query.add("select Version from Win32_Product where Name like '%Microsoft Sharepoint Server%'");
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Version", FormatUtil.getString("Version"));

        // The lookup uses getDataFromClasses in key/value mode, so "toappend" is a line such as
        // "Version=16.0.4351.1000", with the label possibly localized. If the query failed,
        // toappend may be null.
        HashMap<String, String> output = getDataFromClasses(query, props, attributes);
        String spVersion = output.get("toappend");
        try {
            // The major is the text between the first "=" and the first ".". For example,
            // "Version=16.0.4351.1000" yields "16". A null value, a value with no ".", or a "."
            // before the "=" throws, and the catch turns that into "0".
            spVersion = spVersion.substring(spVersion.indexOf("=") + 1, spVersion.indexOf("."));
        } catch (Exception exc) {
            spVersion = "0";
            AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("PowerShell") + " ::: " + exc.getMessage() + " ::SharePointServer not installed");
        }
        // Only these four majors are accepted. "0" from the catch, or any other number, leaves
        // version at "-1".
        if (spVersion.equalsIgnoreCase("12") || spVersion.equalsIgnoreCase("14") || spVersion.equalsIgnoreCase("15") || spVersion.equalsIgnoreCase("16")) {
            version = spVersion;
        }
        // Read-only callers, such as the credential check, stop here before any database work.
        if (isCheckVersionOnly) {
            return version;
        }
        // The initial query covers major 12: it sets Version to 2007 with the 2007 Service list
        // and clears the other two list columns. It runs even when the row already says 2007,
        // because only 14, 15 and 16 have a "same version" shortcut below.
        if (version != "-1") {
            // Argument rows live in a table named after the numeric base id of the
            // OfficeSharePointServer type, such as AM_ARGS_<baseId>.
            int baseId = NewMonitorUtil.getBaseId("OfficeSharePointServer");
            String resourceId = props.getProperty("resourceid");
            String colVersion = DBQueryUtil.escapeDBColumn("Version");
            String colService = DBQueryUtil.escapeDBColumn("Service");
            String colServices = DBQueryUtil.escapeDBColumn("Services");
            String colSP2016Services = DBQueryUtil.escapeDBColumn("SP2016Services");
            String colPowershell = DBQueryUtil.escapeDBColumn("Powershell");
            String colSPType = DBQueryUtil.escapeDBColumn("SPType");
            String colVersionUpdated = DBQueryUtil.escapeDBColumn("versionUpdated");
            String psEnabled = props.getProperty("Powershell");
            // props must hold "Powershell" here, otherwise equalsIgnoreCase throws. Any value
            // other than "True" (ignoring case) is stored as False.
            if (psEnabled.equalsIgnoreCase("True")) {
                psEnabled = SPConstants.escapeConstant("True");
            } else {
                psEnabled = SPConstants.escapeConstant("False");
            }
            String qry ="update AM_ARGS_" + baseId + " set " + colVersion + "=" + SPConstants.escapeConstant("2007") + ", " + colService + "=" + "'ExcelServices,DocumentConversions,OfficeSearchGatherer'" + ", " + colPowershell + "=" + psEnabled + ", " + colServices + "=" + SPConstants.escapeConstant("False") + ", " + colSP2016Services + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + "  WHERE RESOURCEID=" + resourceId;
            
            ////Version updation
            if (version.trim().equals("16")) {
                if (props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
                        qry = "UPDATE AM_ARGS_"+baseId+" SET "+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
                } else {
                        qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("2016") + ", " + colSP2016Services + "=" + "'SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,SearchServices'" + ", " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colServices + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                }
            }
            else if (version.trim().equals("14")) {
                if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
                        qry = "UPDATE AM_ARGS_"+baseId+" SET "+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
                } else {
                        qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("2010") + ", " + colServices + "=" + "'SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,ExcelServices,OfficeSearchGatherer'" + ", " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colSP2016Services + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                }
            } else if (version.trim().equals("15")) {
                if (props.getProperty("Version", "null").equalsIgnoreCase("2013")) {
                        qry = "UPDATE AM_ARGS_"+baseId+" SET "+colVersionUpdated+"="+SPConstants.escapeConstant("True")+" WHERE RESOURCEID="+resourceId;
                } else {
                        qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("2013") + ", " + colServices + "=" + "'SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,ExcelServices,OfficeSearchGatherer'" + ", " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colSP2016Services + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                }
            }
            try {
                AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::::checkVersion::Update query after applying PPM --> " + qry);
                // A failed update is printed and ignored. The UI refresh below still runs, and
                // versionUpdated stays as it was, so the next poll checks the version again.
                AMConnectionPool.executeUpdateStmt(qry);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // This runs whenever a major was found, whether or not the update succeeded.
            DifferentialPollingUtil.updateUIElementsStatusForId(resourceId, "OfficeSharePointServer", null, "ARGUMENT");
        } else {
            AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::: Version cannot be detected. Exiting checkVersion() function.");
        }
        return version;
    }

    ////API for getting attributes Collected using Powershell
    public HashMap<String, String> getSPEnhancements(Properties props) {
        // Builds the PowerShell part of the poll. It starts with the farm discovery line (only for
        // SPType "Farm"), adds the SPMaster.ps1 output in table mode (attrtype 0), then the
        // SPAttributes.ps1 output in key/value mode (attrtype 1). The returned map holds only
        // "toappend", overwritten with the accumulated buffer after each step, and never
        // "ErrorMsg".
        int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
        HashMap<String, String> getSPdata = new HashMap();
        StringBuffer spdata = new StringBuffer();
        String temp = "";

        //Add Farm Monitors
        if ((props.getProperty("SPType")).equalsIgnoreCase("Farm")) {
            temp = addFarmMonitors(props, "SharePointFarmDiscovery.ps1",timeout);
        }
        spdata.append(temp);

        //Get the SP Master details as output of powershell script
        temp = getPSOutput(props, "SPMaster.ps1", 0,timeout);
        spdata.append(temp);

        getSPdata.put("toappend", spdata.toString());

        //Get the SP Atributes details as output of powershell script
        temp = getPSOutput(props, "SPAttributes.ps1", 1,timeout);
        spdata.append(temp);

        getSPdata.put("toappend", spdata.toString());

        return getSPdata;
    }

    ////Executes the Farm Discovery Script
    public String addFarmMonitors(Properties props, String fileName,int timeout) {

        // Runs the farm discovery script and keeps the database in step with it. It finds or
        // creates the farm's monitor group, attaches this monitor, and for each discovered server
        // records its ServerId or creates a new monitor for it. It returns "SERVERID=<id>\n" only
        // when a discovered server Name equals this monitor's HostName ignoring case; otherwise it
        // returns "".
        String toReturn = "";
        boolean farmAlreadyExists = false;
        HashMap<String, Object> farmDetails = new HashMap();
        String resourceId = props.getProperty("resourceid");
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        // This path is relative, so it resolves against the process's working directory. The file
        // name comes from the caller.
        String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "powershell" + File.separator + fileName;
        File psFile = new File(psFilePath);
        String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";
        ////Executing the PowerShell script
        List<String[]> outputFromScript = null;
        String scriptToExecute = "";
        Process proc = null;
        AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::scriptToExecute:" + psFilePath + "::Timeout:" + timeout);
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) {
                host=host.replace("'","''");
            username=username.replace("'","''");
            password=password.replace("'","''");
                // Unlike the credential check, this command always passes the auth mode as the
                // fourth argument, even when it is empty.
                scriptToExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psFile.getAbsolutePath() + "' '" + escapeCommandLineQuotes(host) + "' '" + escapeCommandLineQuotes(username) + "' '" + escapeCommandLineQuotes(password) + "' '" + authMode + "'}\"";
                proc = Runtime.getRuntime().exec(scriptToExecute);
            } else {

                String  scriptDir=psFile.getAbsolutePath();
                    List<String> scriptArgs = new ArrayList();
                   scriptArgs.add("powershell.exe");
                            scriptArgs.add("-ExecutionPolicy");
                            scriptArgs.add("Bypass");
                            scriptArgs.add("-NoLogo");
                            scriptArgs.add("-NonInteractive");
                            scriptArgs.add("-NoProfile");
                            scriptArgs.add("-WindowStyle");
                            scriptArgs.add("Hidden");
                            scriptArgs.add("\"&{&");
                            scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
                            scriptArgs.add(WMIUtil.escapePSArgs(host));
                            // The same masking scheme as in CheckAuthentication applies: the real
                            // password goes into the environment variable named host##user, and
                            // the argument list carries "*****" instead.
                            if(username != null && username.length() > 0 && password != null && password.length() > 0){
                                scriptArgs.add(WMIUtil.escapePSArgs(username));
                                scriptArgs.add(WMIUtil.escapePSArgs("*****"));
                            }else if("".equals( username ) && "".equals( password )){
                                scriptArgs.add(WMIUtil.escapePSArgs(""));
                                scriptArgs.add(WMIUtil.escapePSArgs(""));
                            }
                            scriptArgs.add(WMIUtil.escapePSArgs(authMode));
                            scriptArgs.add("}\"");
                            ProcessBuilder pb = new ProcessBuilder(scriptArgs);
                            Map<String, String> env = pb.environment();
                            env.clear();
                            if(username != null && username.length() > 0 && password != null && password.length() > 0){
                               String envPasswordKey = WMIUtil.removeTrailingQuotes(host)+"##"+WMIUtil.removeTrailingQuotes(username);//No I18N
                               env.put(envPasswordKey,WMIUtil.removeTrailingQuotes(password));
                            }
                            StringBuilder scriptToExecuteTemp = new StringBuilder(); 
                                for(int i = 0;i < scriptArgs.size();i++){
				    scriptToExecuteTemp.append(scriptArgs.get(i)+" ");//No I18N
				}
                                scriptToExecute = scriptToExecuteTemp.toString();
                            proc=pb.start();

            }
            // The poll loop below matches the one in CheckAuthentication. A timeout leaves
            // outputfromCSV possibly null or incomplete.
            RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host, scriptToExecute, proc, timeout, true, "inputstream", true);
            readerThread.start();

            while (true) {
                if (readerThread.finished) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                        if (readerThread.isTimeoutExceeded()) {
                            readerThread.killProcess();
                            readerThread.intr();
                            proc.destroy();
                            AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::: Thread has been broken and" + " SharePoint Collection is stopped due to timeout for powershell script:" + psFilePath);
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
            outputFromScript = readerThread.outputfromCSV;

        } catch (Exception e) {
            // Any launch failure leaves outputFromScript null. The else branch at the end then
            // only logs and returns an empty string.
            e.printStackTrace();
       
        }
        ////Getting details of each server in a Farm
        if (outputFromScript != null) {

            ArrayList<HashMap<String, String>> s = new ArrayList();
            // Rows whose first cell has neither "FarmName" nor "FarmId" are either error-stream
            // markers, which are logged and skipped, or server rows read as Name, DisplayName and
            // ServerId in cells 0 to 2. A server row with fewer than three cells throws here,
            // outside the try blocks.
            for (String[] row : outputFromScript) {
                if (row.length >= 1) {
                    String farmData = null;
                    if (row[0].indexOf("FarmName") == -1 && row[0].indexOf("FarmId") == -1) {
                        if (row[0].indexOf("<--ErrorStream") != -1) {
                            String errorMessage = "";
                            for (String line : row) {
                                errorMessage = errorMessage + line;
                            }
                            // An error row holding only the bare marker text is treated as no
                            // error and not logged.
                            if (errorMessage.length() > "<--ErrorStream->".length()) {
                                AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::ErrorStream :: " + errorMessage + "\nFrom PowerShell Script ::" + psFilePath);
                            }
                            continue;
                        }
                        HashMap<String, String> serverDetails = new HashMap();
                        serverDetails.put("Name", row[0]);
                        serverDetails.put("DisplayName", row[1]);
                        serverDetails.put("ServerId", row[2]);
                        s.add(serverDetails);
                        continue;
                    }
                    try {
                        // The value is taken from two characters after the first "=" up to one
                        // character before the last "-". For example, "FarmId = abc -" gives
                        // "abc". When the bounds are invalid, the exception is swallowed and
                        // farmData stays null, so the row is ignored.
                        farmData = row[0].substring((row[0].indexOf("=") + 2), (row[0].lastIndexOf("-") - 1));
                    } catch (Exception e) {

                    }
                    if (row[0].indexOf("FarmName") != -1 && farmData != null) {

                        farmDetails.put("FarmName", farmData);
                        continue;
                    }
                    if (row[0].indexOf("FarmId") != -1 && farmData != null) {
                        farmDetails.put("FarmId", farmData);
                    }

                }

            }
            farmDetails.put("servers", s);

            // This holds every ServerId already stored under configuration attribute 15755 across
            // all resources. It is the same attribute this method writes below, so it prevents a
            // server from being added twice.
            ArrayList<String> serverIDFromDB = getSPServerListFromDB();
            // The existing group is looked up by treating the farm id as a resource name. When it
            // is found, its current children are loaded so this monitor is not associated twice.
            String farmId = DBUtil.getResourceIdForResourceName((String) farmDetails.get("FarmId"));
            Vector<String> monitorsInMG = new Vector();
            if (farmId != null) {
                farmAlreadyExists = true;

                ParentChildRelationalUtil.getAllChildMapper(monitorsInMG, farmId);

            }
            Vector<String> vec = new Vector();
            try {
                // A new group is created only when none exists and a FarmId was parsed. The group
                // is named after FarmName, and this monitor is associated with it right away.
                if (!farmAlreadyExists && (String) farmDetails.get("FarmId") != null) {
                    AMManagedObject ammo = MGUtil.createManagedApplication((String) farmDetails.get("FarmName"), (String) farmDetails.get("FarmId"), "Monitor Group for Sharepoint Farm", null, null, null, false, 1);
                    farmId = ammo.getRESOURCEID() + "";
                    vec.add(resourceId);
                    MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
                    AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::: New SharePoint Farm has been added with resourceid :" + farmId);
                } else if (!monitorsInMG.contains(resourceId)) {
                    vec.add(resourceId);
                    MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
                }
                // vec is reused to collect the ids of other servers' monitors, which are
                // associated with the group in one batch after the loop.
                vec.clear();

                ArrayList<HashMap<String, String>> allServers = (ArrayList) farmDetails.get("servers");

                // There are four cases per server. The monitored host itself gets its ServerId
                // recorded and produces the SERVERID line. A ServerId already known is skipped. A
                // server already monitored under its Name gets the ServerId recorded and is
                // queued. Otherwise a new monitor is created and queued.
                for (HashMap<String, String> currServer : allServers) {
                    int pollInterval = 300;
                    // The name comparison ignores case but is otherwise exact, so a short name
                    // will not match a fully qualified name.
                    if (host.equalsIgnoreCase(currServer.get("Name"))) {
                        if (!serverIDFromDB.contains(currServer.get("ServerId"))) {
                            HashMap<Integer, String> confDetails = new HashMap();
                            confDetails.put(15755, currServer.get("ServerId"));
                            long currentTime = System.currentTimeMillis();
                            NewMonitorUtil.insertConfigurationDetails(confDetails, Integer.parseInt(resourceId), currentTime, false);
                        }
                        toReturn = "SERVERID=" + currServer.get("ServerId") + "\n";
                        continue;
                    }
                    if (serverIDFromDB.contains(currServer.get("ServerId"))) {
                        continue;
                    }
                    // The meaning of the boolean flag on this lookup is not shown here. A non-null
                    // result is treated as an existing monitor for that host name.
                    String serverResourceId = DBUtil.getResourceIdForResourceName(currServer.get("Name"), true);
                    if (serverResourceId != null) {
                        HashMap<Integer, String> confDetails = new HashMap();
                        confDetails.put(15755, currServer.get("ServerId"));
                        long currentTime = System.currentTimeMillis();
                        NewMonitorUtil.insertConfigurationDetails(confDetails, Integer.parseInt(serverResourceId), currentTime, false);
                        vec.add(serverResourceId);
                        continue;
                    }

                    // When the class properties for the type are not found, the server is skipped
                    // without being created or recorded.
                    Properties resourceProps = NewMonitorUtil.getClass("OfficeSharePointServer");
                    if (resourceProps != null) {
                        String amCreated = resourceProps.getProperty("amcreated");
                        String dcClass = resourceProps.getProperty("dcclass");
                        String dcType = resourceProps.getProperty("dctype");
                        String baseType = resourceProps.getProperty("basetype");
                        int baseId = Integer.parseInt(Constants.getTypeId("OfficeSharePointServer"));
                        String displayName = currServer.get("DisplayName");
                        boolean dcSuccess = false;
                        // New farm members get empty credentials, editing allowed and SPType
                        // "SPServer". The authentication result is preset to "passed", so createMo
                        // receives a result marked passed without running CheckAuthentication.
                        Properties argsProps = new Properties();
                        argsProps.setProperty("HostName", currServer.get("Name"));
                        argsProps.setProperty("UserName", "");
                        argsProps.setProperty("Password", "");
                        argsProps.setProperty("allowEdit", "true");
                        argsProps.setProperty("SPType", "SPServer");
                        Properties authResult = new Properties();
                        authResult.put("authentication", "passed");
                        ArrayList args = NewMonitorUtil.getArgsforConfMon("OfficeSharePointServer");
                        CreateNewMo info = new CreateNewMo();
                        // The new monitor's display name comes from the script's DisplayName cell,
                        // and its poll interval is the fixed 300 set at the top of the loop.
                        int newSPServerID = info.createMo(displayName, "OfficeSharePointServer", pollInterval, baseId, baseType, amCreated, dcClass, dcType, dcSuccess, argsProps, authResult, null, (String[]) null, args, false, -1, -1, 1);
                        vec.add(Integer.toString(newSPServerID));
                        HashMap<Integer, String> confDetails = new HashMap();
                        confDetails.put(15755, currServer.get("ServerId"));
                        long currentTime = System.currentTimeMillis();
                        NewMonitorUtil.insertConfigurationDetails(confDetails, newSPServerID, currentTime, false);
                        try {
                            // A failure here is printed and does not stop the ServerId from being
                            // recorded or the loop from continuing.
                            DataCollectionControllerUtil.updateUnManageMonitors(new String[]{}, String.valueOf(newSPServerID));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::: New SharePoint Server is added in Farm" + farmId + " with resourceid :" + newSPServerID);
                    }

                }
                // Other servers' monitors are associated in one call. The current monitor was
                // associated earlier, before the loop.
                if (!vec.isEmpty()) {
                    MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return toReturn;
        } else {
            AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::: No Server is discovered in Farm as no data is collected.");
            return toReturn;
        }
    }

    ////Returns the SharePoint server IDs already stored in the configuration info
    private ArrayList<String> getSPServerListFromDB() {
        // Returns every CONFVALUE stored under attribute 15755, which addFarmMonitors writes as
        // discovered ServerIds. It returns an empty list on a query failure, since the
        // SQLException is only printed and the result set is closed in finally.
        ArrayList<String> toRet = new ArrayList<String>();
        ResultSet rs = null;
        String query = "SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID='15755'";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                toRet.add(rs.getString(1));
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }

    ////This method directly gets the data from PowerShell
    public String getPSOutput(Properties props, String filename, int attrtype,int timeout) {
// Runs one PowerShell collection script and converts its CSV rows into the collector's text
// format. attrtype 0 produces table rows separated by "\t|"; any other value produces key=value
// blocks. It returns "" when the script produced no rows or when anything throws.
AMLog.info("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::FILENAME::" + filename+"::Timeout:" + timeout);
        String output = "";
        
        // Timeouts below 300 are raised to 300, so the floor applies even when the caller passes a
        // smaller value.
        timeout=timeout<300?300:timeout;
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";

        try {
            StringBuffer toreturn = new StringBuffer();
            String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "powershell" + File.separator + filename;
            File psFile = new File(psFilePath);
            String scriptExecute = "";
            Process proc = null;
            if (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) {
                Runtime runtime = Runtime.getRuntime();
                host=host.replace("'","''");
                username=username.replace("'","''");
                password=password.replace("'","''");
                // 2016 reads its service list from SP2016Services, and other versions from
                // Services. These are the columns checkVersion writes. When the property is
                // absent, services stays null and becomes the literal text "null" in the command.
                String services = props.getProperty("Version", "null").equalsIgnoreCase("2016") ? props.getProperty("SP2016Services") : props.getProperty("Services");
                if (services != null) {
                    services = escapeCommandLineQuotes(services.replace("'", "''"));
                }
                if (props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
                    scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psFile.getAbsolutePath() + "' '" + escapeCommandLineQuotes(host) + "' '" + escapeCommandLineQuotes(username) + "' '" + escapeCommandLineQuotes(password) + "' '" + services + "' '" + authMode + "'}\"";
                } else {
                    scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psFile.getAbsolutePath() + "' '" + escapeCommandLineQuotes(host) + "' '" + escapeCommandLineQuotes(username) + "' '" + escapeCommandLineQuotes(password) + "' '" + services + "' '" + authMode + "'}\"";
                }
                AMLog.info("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::scriptToExecute:" + psFilePath+"::Timeout:" + timeout);
                proc = runtime.exec(scriptExecute);
            } else {
                String  scriptDir=psFile.getAbsolutePath();
                    List<String> scriptArgs = new ArrayList();
                   scriptArgs.add("powershell.exe");
                            scriptArgs.add("-ExecutionPolicy");
                            scriptArgs.add("Bypass");
                            scriptArgs.add("-NoLogo");
                            scriptArgs.add("-NonInteractive");
                            scriptArgs.add("-NoProfile");
                            scriptArgs.add("-WindowStyle");
                            scriptArgs.add("Hidden");
                            scriptArgs.add("\"&{&");
                            scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
                            scriptArgs.add(WMIUtil.escapePSArgs(host));
                            // The same masking scheme as the other launchers applies: the real
                            // password goes into the environment variable named host##user.
                            if(username != null && username.length() > 0 && password != null && password.length() > 0){
                                scriptArgs.add(WMIUtil.escapePSArgs(username));
                                scriptArgs.add(WMIUtil.escapePSArgs("*****"));
                            }else if("".equals( username ) && "".equals( password )){
                                scriptArgs.add(WMIUtil.escapePSArgs(""));
                                scriptArgs.add(WMIUtil.escapePSArgs(""));
                            }
                            if (props.getProperty("Version", "null").equalsIgnoreCase("2016")){
                                // A null service list here is passed straight to escapePSArgs.
                                // Whatever it returns for null becomes the argument.
                                scriptArgs.add(WMIUtil.escapePSArgs(props.getProperty("SP2016Services")));
                            }
                            else {
                                scriptArgs.add(WMIUtil.escapePSArgs(props.getProperty("Services")));
                            }
                            scriptArgs.add(WMIUtil.escapePSArgs(authMode));
                            scriptArgs.add("}\"");
                            ProcessBuilder pb = new ProcessBuilder(scriptArgs);
                            Map<String, String> env = pb.environment();
                            env.clear();
                            if(username != null && username.length() > 0 && password != null && password.length() > 0){
                               String envPasswordKey = WMIUtil.removeTrailingQuotes(host)+"##"+WMIUtil.removeTrailingQuotes(username);//No I18N
                               env.put(envPasswordKey,WMIUtil.removeTrailingQuotes(password));
                            }
                            StringBuilder scriptToExecute = new StringBuilder(); 
				for(int i = 0;i < scriptArgs.size();i++){
				    scriptToExecute.append(scriptArgs.get(i)+" ");   //No I18N
            			}
                                scriptExecute = scriptToExecute.toString();
                            proc=pb.start();

            }
            RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host, scriptExecute, proc, timeout, true, "inputstream", true);
            readerThread.start();

            while (true) {
                if (readerThread.finished) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                        if (readerThread.isTimeoutExceeded()) {
                            readerThread.killProcess();
                            readerThread.intr();
                            proc.destroy();
                            AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::: Thread has been broken and" + " SharePoint Collection is stopped due to timeout for powershell script:" + psFilePath+"::" + "Timeout:" + timeout);
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

            // A null result, for example after a timeout before any output, returns an empty
            // string. An empty list instead falls through and produces no rows.
            List<String[]> Allrecords = readerThread.outputfromCSV;
            if (Allrecords == null) {
                AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::: No data is collected through PowerShell script:" + psFilePath);
                toreturn.append("");
                return toreturn.toString();
            }
            ArrayList<String> primary_col_chk = new ArrayList();
            String tablename = "";
            String errorMessage = "";
            // Table mode reads rows as follows. A "*******" row resets the duplicate-key tracking.
            // A row with "<--table" is copied out as a header and remembered as the current table.
            // An error-stream row is logged. Any other row is formatted cell by cell.
            if (attrtype == 0) {

                for (String[] row : Allrecords) {
                    String toappend = "";
                    if (row.length >= 1) {
                        int row_value_cnt = 0;
                        // This is exact equality on the first cell, so a separator with extra text
                        // is treated as a data row.
                        if (row[0].equals("*******")) {
                            primary_col_chk.clear();
                        } else if (row[0].indexOf("<--table") != -1) {
                            toreturn.append(row[0] + "\n");
                            tablename = row[0];
                        } else if (row[0].indexOf("<--ErrorStream->") != -1) {
                            for (String line : row) {
                                errorMessage = errorMessage + line;
                            }
                            if (errorMessage.length() > "<--ErrorStream->".length()) {
                                AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::::ErrorStream :: " + errorMessage + "\nFrom PowerShell Script ::" + psFilePath);
                            }
                        } else {
                            int cellindex = 0;
                            for (String cellvalue : row) {
                                cellindex++;
                                cellvalue = cellvalue.replaceAll("\n", "").trim();
                                // The first cell works as the row key until the next separator. A
                                // key already seen, or an empty first cell, drops the whole row.
                                // For example, two consecutive rows starting "SPTimerV4" keep only
                                // the first.
                                if ((primary_col_chk.contains(cellvalue) || cellvalue.length() == 0) && row_value_cnt == 0) {
                                    break;
                                }

                                if (row_value_cnt == 0) {
                                    primary_col_chk.add(cellvalue);
                                    row_value_cnt++;
                                }
                                if (cellvalue.length() > 0) {
                                    // This strips "SP...=" prefixes: from the first "SP" through
                                    // the first "=" is cut and the rest kept. For example,
                                    // "SPServer=WFE01" becomes "WFE01". The loop ends once neither
                                    // marker remains or cnt passes the cell length.
                                    if (cellvalue.indexOf("SP") != -1 && cellvalue.indexOf("=") != -1) {
                                        for (int cnt = 0; cnt <= cellvalue.length(); cnt++) {
                                            int start = cellvalue.indexOf("SP");
                                            int end = cellvalue.indexOf("=");
                                            if (start != -1 && end != -1) {
                                                cellvalue = cellvalue.substring(0, start) + cellvalue.substring(end + 1);
                                                cnt = end;
                                            } else if (start == -1 && end == -1) {
                                                break;
                                            }
                                        }
                                    }
                                    // The first column of service tables becomes a localized
                                    // display name by substring tests, checked in order, so
                                    // earlier tests win. For example, any name containing "Timer"
                                    // maps to the Timer service before other checks run.
                                    // "OSearch14" falls into the Search branch and maps to Server
                                    // Search.
                                    if ((tablename.contains("Share Point Server Services") || tablename.contains("SharePoint System Services")) && cellindex == 1) {
                                        if (cellvalue.contains("Timer")) {
                                            toappend += FormatUtil.getString("Windows SharePoint Services Timer") + "\t|";
                                        } else if (cellvalue.contains("DCLauncher")) {
                                            toappend += FormatUtil.getString("Office Document Conversions Launcher service") + "\t|";
                                        } else if (cellvalue.contains("Trace")) {
                                            toappend += FormatUtil.getString("Windows SharePoint Services Tracing") + "\t|";
                                        } else if (cellvalue.contains("DCLoadBalancer")) {
                                            toappend += FormatUtil.getString("Office Document Conversions Load Balancer Service") + "\t|";
                                        } else if (cellvalue.contains("FIMService")) {
                                            toappend += FormatUtil.getString("Forefront Identify Manager Service") + "\t|";
                                        } else if (cellvalue.contains("FIMSynchronizationService")) {
                                            toappend += FormatUtil.getString("Forefront Identify Manager Synchronization Service") + "\t|";
                                        } else if (cellvalue.contains("IISADMIN")) {
                                            toappend += FormatUtil.getString("IIS Admin Service") + "\t|";
                                        } else if (cellvalue.contains("SPInsights")) {
                                            toappend += FormatUtil.getString("SharePoint Insights") + "\t|";
                                        } else if (cellvalue.contains("SPSearchHostController")) {
                                            toappend += FormatUtil.getString("SharePoint Search Host Controller") + "\t|";
                                        } else if (cellvalue.contains("W3SVC")) {
                                            toappend += FormatUtil.getString("World Wide Web Publishing Service") + "\t|";
                                        } else if (cellvalue.toLowerCase().contains("hostcontrollerservice")) {
                                            toappend += FormatUtil.getString("SharePoint Search Host Controller") + "\t|";
                                        } else if (cellvalue.contains("Search")) {
                                            if (cellvalue.contains("OSearch")) {
                                                toappend += FormatUtil.getString("Windows SharePoint Server Search") + "\t|";
                                            } else {
                                                toappend += FormatUtil.getString("Windows SharePoint Services Search") + "\t|";
                                            }
                                        } else if (cellvalue.contains("SPWriter")) {
                                            toappend += "Windows SharePoint Services Writer" + "\t|";
                                        } else if (cellvalue.contains("Admin")) {
                                            toappend += "Windows SharePoint Services Admin" + "\t|";
                                        } else if (cellvalue.contains("UserCode")) {
                                            toappend += "Windows SharePoint Services UserCode" + "\t|";
                                        } else {
                                            toappend += cellvalue + "\t|";
                                        }
                                    } else if (tablename.contains("Share Point Server Services") || tablename.contains("SP Server Services") || tablename.contains("SharePoint System Services") || tablename.contains("SharePoint Farm Server Services") || tablename.contains("SharePoint Web Applications") || tablename.contains("SharePoint Content Databases")) {
                                        if (cellindex == row.length && row.length >= 1 && cellindex != 1) {
                                            if (cellvalue.equalsIgnoreCase("Online")) {
                                                toappend += cellvalue + "\t|" + "1" + "\t|";
                                            } else if (cellvalue.equalsIgnoreCase("Running")) {
                                                toappend += cellvalue + "\t|" + "1" + "\t|";
                                            } else if (cellvalue.equalsIgnoreCase("Offline")) {
                                                toappend += cellvalue + "\t|" + "0" + "\t|";
                                            } else if (cellvalue.equalsIgnoreCase("Disabled")) {
                                                toappend += cellvalue + "\t|" + "-1" + "\t|";
                                            } else if (cellvalue.equalsIgnoreCase("Stopped")) {
                                                toappend += cellvalue + "\t|" + "0" + "\t|";
                                            }
                                        } else {
                                            toappend += cellvalue + "\t|";
                                        }
                                    } else if (cellindex == row.length && row.length >= 1 && cellindex != 1 && (cellvalue.equalsIgnoreCase("Online") || cellvalue.equalsIgnoreCase("Offline") || cellvalue.equalsIgnoreCase("Disabled") || cellvalue.equalsIgnoreCase("Stopped") || cellvalue.equalsIgnoreCase("Running"))) {
                                        if (cellvalue.equalsIgnoreCase("Online")) {
                                            toappend += "1" + "\t|";
                                        } else if (cellvalue.equalsIgnoreCase("Offline")) {
                                            toappend += "0" + "\t|";
                                        } else if (cellvalue.equalsIgnoreCase("Disabled")) {
                                            toappend += "0" + "\t|";
                                        } else if (cellvalue.equalsIgnoreCase("Running")) {
                                            toappend += "1" + "\t|";
                                        } else if (cellvalue.equalsIgnoreCase("Stopped")) {
                                            toappend += "0" + "\t|";
                                        }
                                    } else if (cellvalue.length() >= 1) {
                                        toappend += cellvalue + "\t|";
                                    }

                                } else {
                                    // An empty cell becomes "-|" without the tab used by other
                                    // cells.
                                    toappend += "-" + "|";
                                }
                            }
                            // Only the final "|" is removed, so "a\t|b\t|" becomes "a\t|b\t". A
                            // row that produced nothing is not written.
                            if (toappend.length() > 0) {
                                toappend = toappend.substring(0, toappend.lastIndexOf("|"));
                                toreturn.append(toappend + "\n");
                            }
                        }

                    }
                }
                // Only the most recent table header gets an end marker, written once after all
                // rows. A script that emits several tables has the earlier ones closed only if it
                // printed their ends itself.
                if (tablename.contains("starts-->")) {
                    toreturn.append(tablename.replace("starts-->", "ends-->") + "\n");
                }
            } else {
                // Key/value mode treats the first row after a separator as column names and every
                // later row's cells as values. At each "*******" it writes columns[i]=values[i]
                // lines, using "-" for null values, plus a blank line. For example, ["A","B"],
                // ["1","2"], ["*******"] gives "A=1\nB=2\n\n". Rows after the last separator are
                // never written.
                String toappend = "";
                int row_count = 0;
                ArrayList<String> columns = new ArrayList();
                ArrayList<String> values = new ArrayList();
                for (String[] row : Allrecords) {
                    // First cells are read without a length check here. An empty row would throw
                    // and return "" for the whole script.
                    if (row[0].indexOf("<--ErrorStream") != -1) {
                        for (String line : row) {
                            errorMessage = errorMessage + line;
                        }
                        if (errorMessage.length() > "<--ErrorStream->".length()) {
                            AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " :::ErrorStream :: " + errorMessage + "\nFrom PowerShell Script ::" + psFilePath);
                        }
                        continue;
                    }
                    if (row[0].equals("*******")) {
                        if (columns.isEmpty()) {
                            continue;
                        }
                        // values needs at least as many entries as columns. A shorter list throws,
                        // and the outer catch discards everything collected so far. Extra values
                        // are ignored.
                        for (int i = 0; i < columns.size(); i++) {
                            if (values.get(i) != null && columns.get(i) != null) {
                                toappend += columns.get(i) + "=" + values.get(i) + "\n";
                            } else if (columns.get(i) != null && values.get(i) == null) {
                                toappend += columns.get(i) + "=" + "-" + "\n";
                            }
                        }

                        toreturn.append(toappend + "\n");
                        columns.clear();
                        values.clear();
                        toappend = "";
                        row_count = 0;
                    } else if (row.length >= 1) {
                        if (row_count == 0) {
                            for (String cellvalue : row) {
                                columns.add(cellvalue.replaceAll("\n", ""));
                            }
                            row_count++;
                            continue;
                        }
                        for (String cellvalue : row) {
                            values.add(cellvalue.replaceAll("\n", ""));
                        }
                        row_count++;
                    }
                }
            }

            return toreturn.toString();
        } catch (Exception ex) {
            ex.printStackTrace();

            return output;
        }
    }

    ////API for getting Services status
    public String getSharePointServerServices(Properties props) {
        // Builds the "Share Point Server Services" table from one WMI query for running services.
        // Each expected service becomes a row marked "Running\t|1" or "Stopped\t|0". Rows follow
        // the Hashtable's key enumeration, not the order the services were put in. Exceptions are
        // printed and the text built so far is returned.
        StringBuffer serviceTable = new StringBuffer();
        try {

            serviceTable.append("<--table Share Point Server Services starts-->\n");
            serviceTable.append("Service Name\t|Status\t|custom_row_availability\n");

            String host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");

            // Keys are service-name prefixes matched against the host's running services, and
            // values are the display labels. The common set is extended by version below, and IIS
            // and the web publishing service are added for every version.
            Hashtable<String, String> serviceslist = new Hashtable();
            serviceslist.put("SPTimer", FormatUtil.getString("Windows SharePoint Services Timer"));
            serviceslist.put("SPTrace", FormatUtil.getString("Windows SharePoint Services Tracing"));
            serviceslist.put("DCLauncher", FormatUtil.getString("Office Document Conversions Launcher service"));
            serviceslist.put("DCLoadBalancer", FormatUtil.getString("Office Document Conversions Load Balancer Service"));
            serviceslist.put("OSearch", FormatUtil.getString("Windows SharePoint Server Search"));

            serviceslist.put("SPAdmin", FormatUtil.getString("Windows SharePoint Services Admin"));
            serviceslist.put("SPUserCode", FormatUtil.getString("Windows SharePoint Services UserCode"));
            serviceslist.put("SPWriter", FormatUtil.getString("Windows SharePoint Services Writer"));

            // 2016 adds two services. The 2007 to 2013 set below covers search and identity
            // services instead, and any other Version gets only the common entries.
            if (props.getProperty("Version", "null").equals("2016")) {

                serviceslist.put("SPSearchHostController", FormatUtil.getString("SharePoint Search Host Controller"));
                serviceslist.put("SPInsights", FormatUtil.getString("SharePoint Insights"));

            }

            if (props.getProperty("Version", "null").equals("2013") || props.getProperty("Version", "null").equals("2010") || props.getProperty("Version", "null").equals("2007")) {

                serviceslist.put("SPSearch", FormatUtil.getString("Windows SharePoint Services Search"));
                serviceslist.put("FIMService", FormatUtil.getString("Forefront Identity Manager Service"));
                serviceslist.put("FIMSynchronizationService", FormatUtil.getString("Forefront Identity Manager Synchronization Service"));
                serviceslist.put("hostcontrollerservice", FormatUtil.getString("SharePoint Search Host Controller"));
            }
            serviceslist.put("IISADMIN", FormatUtil.getString("IIS Admin Service"));
            serviceslist.put("W3SVC", FormatUtil.getString("World Wide Web Publishing Service"));

            WMIDataCollector wl = new WMIDataCollector();
            String service_query = "Select Name from Win32_Service WHERE State = 'Running'";
            Hashtable services = new Hashtable();
            services.put(service_query, new Vector());
            Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), "wmiget.vbs");
            int failedcount = 0;
            String error = (String) runningservices.get("ErrorMsg");
            // On a WMI error the table holds only its header line and end marker, with no rows, so
            // no service is reported as stopped.
            if (error != null) {
                Properties p = new Properties();
                p.setProperty("availability", "1");
                p.setProperty("error", error);
                AMLog.debug("SharePointServerDataCollector::resourcename: " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("Powershell") + " ::: Services query failed :: " + error);
                serviceTable.append("<--table Share Point Server Services ends-->\n");
                return serviceTable.toString();
            }

            Vector servicesvector = (Vector) runningservices.get(service_query);
            Enumeration enum1 = serviceslist.keys();
            while (enum1.hasMoreElements()) {
                String servicename = (String) enum1.nextElement();
                boolean sericerunning = false;

                // A key counts as running when a running service equals it ignoring case, or
                // starts with it (case-sensitive). For example, "SPTimerV4" matches "SPTimer". The
                // extra rule lets "hostcontrollerservice" match "SPSearchHostController".
                for (int i = 0; i < servicesvector.size(); i++) {
                    String servicename_fromhost = ((String) servicesvector.get(i)).trim();
                    if (servicename_fromhost.equalsIgnoreCase(servicename)) {
                        sericerunning = true;
                        break;
                    } else if (servicename_fromhost.startsWith(servicename)) {
                        sericerunning = true;
                        break;
                    } else if (servicename.equals("hostcontrollerservice") && servicename_fromhost.equalsIgnoreCase("SPSearchHostController")) {
                        sericerunning = true;
                        break;
                    }
                }
                if (sericerunning) {
                    serviceTable.append(serviceslist.get(servicename));
                    serviceTable.append("\t|Running\t|1");
                    serviceTable.append("\n");
                } else {
                    serviceTable.append(serviceslist.get(servicename));
                    serviceTable.append("\t|Stopped\t|0");
                    serviceTable.append("\n");
                }
            }
            serviceTable.append("<--table Share Point Server Services ends-->\n");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return serviceTable.toString();
    }

    ////API for getting Gather stats
    public HashMap<String, String> getOfficeSearchGathererStas(Properties props) {
        // Several counter names differ between versions, so both spellings map to one label:
        // DelayedDocuments and DocumentsDelayed, IdleThreads and ThreadsIdle. Whichever one the
        // chosen class returns is shown under the same name.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("DelayedDocuments", FormatUtil.getString("Delayed Documents"));
        attributes.put("DocumentsDelayed", FormatUtil.getString("Delayed Documents"));
        attributes.put("DocumentsDelayedRetry", FormatUtil.getString("Documents Delayed Retry"));
        attributes.put("Reasontobackoff", FormatUtil.getString("Reason To Back Off"));
        attributes.put("ActiveQueueLength", FormatUtil.getString("Active Queue Length"));
        attributes.put("ServerObjects", FormatUtil.getString("ServerObjects"));
        attributes.put("IdleThreads", FormatUtil.getString("Idle Threads"));
        attributes.put("ThreadsIdle", FormatUtil.getString("Idle Threads"));
        attributes.put("ThreadsAccessingNetwork", FormatUtil.getString("Threads Accessing Network"));
        attributes.put("ThreadsInPlugins", FormatUtil.getString("Threads In Plugins"));
        ArrayList<String> queries = new ArrayList();

        // For 2007 two classes are tried in order, and the first answering without error wins. Any
        // version outside the four known ones gets an empty query list, so getDataFromClasses
        // reports "No Queries Available" and callMain skips the section.
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {
            String gatherer = "select IdleThreads,DelayedDocuments,DocumentsDelayedRetry,Reasontobackoff,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchGatherer";
            queries.add(gatherer);

            gatherer = "select IdleThreads,DelayedDocuments,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchGatherer";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String gatherer = "select ThreadsIdle,DocumentsDelayed,ServerObjects,ThreadsAccessingNetwork,ThreadsInPlugins,DocumentsDelayedRetry from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchGathererProjects";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
            String gatherer = "select ThreadsIdle,DocumentsDelayed,ServerObjects,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SearchGathererSharePointServerSearch";
            queries.add(gatherer);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    ////API for getting Excel Calculation Services data for non enhanced
    public HashMap<String, String> getExcelCalculationServicesStas(Properties props) {
        // 2016 has no query here, which yields "No Queries Available". callMain only calls this
        // for the other versions. The 2013 query leaves out RenderedChartsRequestedPersec.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("ActiveRequests", FormatUtil.getString("Calc_Active Requests"));
        attributes.put("RequestsReceivedPerSecond", FormatUtil.getString("Requests Received Per Sec"));
        attributes.put("RequestsWithErrorsPerSecond", FormatUtil.getString("Requests With Errors Per Sec"));
        attributes.put("CachedChartsRequestedPersec", FormatUtil.getString("Cached Charts Requested Per Sec"));
        attributes.put("RenderedChartsRequestedPersec", FormatUtil.getString("Rendered Charts Requested Per Sec"));
        attributes.put("ActiveSessions", FormatUtil.getString("Active Sessions"));
        attributes.put("SessionsPerSecond", FormatUtil.getString("Sessions Per Second"));
        ArrayList<String> queries = new ArrayList();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {            
            String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelCalculationServices";
            queries.add(gatherer);            
            gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2013")) {
            String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices";
            queries.add(gatherer);
        }
      
        return getDataFromClasses(queries, props, attributes);
    }

    ////API for getting Excel Services Web Front End data for non enhanced
    public HashMap<String, String> getExcelServicesWebFrontEndStas(Properties props) {
        // The same "ActiveRequests" column as the calculation section gets a different label
        // prefix here, so the two sections stay distinct in the output.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("ActiveRequests", FormatUtil.getString("Web_Active Requests"));
        attributes.put("Requestspersecond", FormatUtil.getString("Requests Per Second"));
        ArrayList<String> queries = new ArrayList();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {            
            String gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelServicesWebFrontEnd";
            queries.add(gatherer);            
            gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelServicesApplicationWebFrontEnd";
            queries.add(gatherer);            
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010") || props.getProperty("Version", "null").equalsIgnoreCase("2013")) {                 
            String gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelServicesApplicationWebFrontEnd";
            queries.add(gatherer);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    ////Excel Web Access
    public HashMap<String, String> getExcelWebAccess(Properties props) {
        // A single class with no fallback. callMain calls this only for 2007.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("ExcelWebAccessRequestTime", FormatUtil.getString("Excel Web Access Request Time"));
        attributes.put("ChartImageRequestsperSecond", FormatUtil.getString("Chart Image Requests per Second"));
        attributes.put("AverageChartImageRequestTime", FormatUtil.getString("Average Chart Image Request Time"));
        ArrayList<String> queries = new ArrayList();           
        String gatherer = "select ExcelWebAccessRequestTime,ChartImageRequestsperSecond,AverageChartImageRequestTime from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelWebAccess";
        queries.add(gatherer);                   
        return getDataFromClasses(queries, props, attributes);
    }

   
     ////Document Conversions Stats
    public HashMap<String, String> getDocumentConversions(Properties props) {
        // A single class with no fallback. callMain calls this only for 2007.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("IncomingEMailMessagesProcessed", FormatUtil.getString("Incoming EMail Messages Processed"));
        attributes.put("PendingConversions", FormatUtil.getString("Pending Conversions"));
        ArrayList<String> queries = new ArrayList();            
        String gatherer = "select IncomingEMailMessagesProcessed,PendingConversions from Win32_PerfFormattedData_WindowsSharePointServicesPerformanceMonitoring_DocumentConversions";
        queries.add(gatherer);                   
        return getDataFromClasses(queries, props, attributes);
    }
    
    ////API for getting Memory Stats
    public HashMap<String, String> getMemoryStats(Properties props) {
        // getValuesForList is called directly with the one query, so there is no fallback class
        // and no "Exception" entry on failure. The local queries list is not passed on.
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("AvailableMBytes", FormatUtil.getString("Free Memory in MB"));
        attributes.put("PageFaultsPersec", FormatUtil.getString("Page Faults Per Sec"));
        attributes.put("PercentCommittedBytesInUse", FormatUtil.getString("% Committed Bytes In Use"));
        ArrayList<String> queries = new ArrayList();
        String gatherer = "select AvailableMBytes,PageFaultsPersec,PercentCommittedBytesInUse from Win32_PerfFormattedData_PerfOS_Memory";
        queries.add(gatherer);
        return wl.getValuesForList(gatherer, props, attributes);
    }

    ////API for getting ASP Stats
    public HashMap<String, String> getAspStats(Properties props) {
        // A single class that does not depend on the version, queried through the usual fallback
        // path with one entry.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("ErrorsPerSec", FormatUtil.getString("Errors/sec"));
        attributes.put("RequestsQueued", FormatUtil.getString("Requests Queued"));
        attributes.put("RequestsRejected", FormatUtil.getString("Requests Rejected"));
        attributes.put("RequestsPerSec", FormatUtil.getString("Requests/sec"));
        attributes.put("SessionsCurrent", FormatUtil.getString("Current Sessions"));
        attributes.put("TransactionsPerSec", FormatUtil.getString("Transactions/sec"));
        attributes.put("TransactionsPending", FormatUtil.getString("Pending Transactions"));
        ArrayList<String> queries = new ArrayList();
        String gatherer = "select ErrorsPerSec,RequestsQueued,RequestsRejected,RequestsPerSec,SessionsCurrent,TransactionsPerSec,TransactionsPending from Win32_PerfFormattedData_ASP_ActiveServerPages";
        queries.add(gatherer);
        return getDataFromClasses(queries, props, attributes);
    }

    ////API for getting CPU Stats
    public HashMap<String, String> getCPUStats(Properties props) {
        // Like the memory section, this calls getValuesForList directly with one query rather than
        // going through getDataFromClasses.
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("PercentProcessorTime", FormatUtil.getString("% Processor Time"));
        String gatherer = "select PercentProcessorTime from Win32_PerfFormattedData_PerfOS_Processor";
        return wl.getValuesForList(gatherer, props, attributes);
    }

    /**
     * Table mode: attrsInOrder fixes the column order, and "tablename" in props names the table.
     * The 2007 class is tried first, then the newer class name.
     */
    public HashMap<String, String> getSearchIndexerStats(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("QueriesFailed", FormatUtil.getString("Failed Queries"));
        attributes.put("QueriesSucceeded", FormatUtil.getString("Succeeded Queries"));
        attributes.put("Queries", FormatUtil.getString("Queries"));
        attributes.put("DocumentsFiltered", FormatUtil.getString("Documents Filtered"));
        attributes.put("IndexSize", FormatUtil.getString("Index Size"));
        ArrayList<String> attrsInOrder = new ArrayList();
        attrsInOrder.add("Name");
        attrsInOrder.add("Queries");
        attrsInOrder.add("QueriesFailed");
        attrsInOrder.add("QueriesSucceeded");
        attrsInOrder.add("DocumentsFiltered");
        attrsInOrder.add("IndexSize");
        // This write stays in the caller's Properties after the call returns. Each table getter
        // sets its own name just before querying, so the order of these calls in callMain matters
        // for which name is current.
        props.setProperty("tablename", "Office Server Search Indexer Catalogs");
        ArrayList<String> queries = new ArrayList();
        String wmiquery = "select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_OSSIndex_OfficeServerSearchIndexerCatalogs";
        queries.add(wmiquery); 
        wmiquery = "select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchIndexerPlugin";
        queries.add(wmiquery);
       
        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }

    /**
     * Four classes are tried in order until one returns without "ErrorMsg" or "DataError". The
     * last class selects queue columns that differ from the names listed in attrsInOrder.
     */
    public HashMap<String, String> getSearchArchivalPluginStats(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("Activedocsinfirstqueue", FormatUtil.getString("Active Docs in First Queue"));
        attributes.put("Totaldocsinfirstqueue", FormatUtil.getString("Total Docs in First Queue"));
        attributes.put("Activedocsinsecondqueue", FormatUtil.getString("Active Docs in Second Queue"));
        attributes.put("Totaldocsinsecondqueue", FormatUtil.getString("Total Docs in Second Queue"));
        attributes.put("TotalDocuments", FormatUtil.getString("Total Documents"));
        attributes.put("Errordocuments", FormatUtil.getString("Error Documents"));
        attributes.put("ActiveQueue", FormatUtil.getString("Active Queue"));
        attributes.put("BulkInsertSessions", FormatUtil.getString("Bulk Insert Sessions"));
        ArrayList<String> attrsInOrder = new ArrayList();
        attrsInOrder.add("Name");
        attrsInOrder.add("Activedocsinfirstqueue");
        attrsInOrder.add("Totaldocsinfirstqueue");
        attrsInOrder.add("Activedocsinsecondqueue");
        attrsInOrder.add("Totaldocsinsecondqueue");
        attrsInOrder.add("TotalDocuments");
        attrsInOrder.add("Errordocuments");
        attrsInOrder.add("ActiveQueue");
        attrsInOrder.add("BulkInsertSessions");
        props.setProperty("tablename", "Office Search Archival Plugin");
        ArrayList<String> queries = new ArrayList();
        String wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_WSSArpi_SharePointSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSArpi_OfficeServerSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,QueuesAvailable,QueuesCommitting,QueuesFiltering,QueuesWaiting,TotalDocuments,Retrieddocuments,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchArchivalPlugin";
        queries.add(wmiquery);        
        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }

    /**
     * Four classes are tried in order. The last one omits Errordocuments from its select list.
     */
    public HashMap<String, String> getSearchSchemaPluginStats(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("Aliasesloaded", FormatUtil.getString("Aliases Loaded"));
        attributes.put("AliasesMapped", FormatUtil.getString("Aliases Mapped"));
        attributes.put("Duplicatealiases", FormatUtil.getString("Duplicate Aliases"));
        attributes.put("Errordocuments", FormatUtil.getString("Error Documents"));
        attributes.put("Refreshcount", FormatUtil.getString("Refresh Count"));
        attributes.put("TotalDocuments", FormatUtil.getString("Total Documents"));
        attributes.put("Totalpropertiesprocessed", FormatUtil.getString("Total Properties Processed"));

        ArrayList<String> attrsInOrder = new ArrayList();
        attrsInOrder.add("Name");
        attrsInOrder.add("Aliasesloaded");
        attrsInOrder.add("AliasesMapped");
        attrsInOrder.add("Duplicatealiases");
        attrsInOrder.add("Errordocuments");
        attrsInOrder.add("Refreshcount");
        attrsInOrder.add("TotalDocuments");
        attrsInOrder.add("Totalpropertiesprocessed");
        props.setProperty("tablename", "Office Search Schema Plugin");
        ArrayList<String> queries = new ArrayList();
        String wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSMatrixpi_OfficeServerSearchSchemaPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_WSSMatrixpi_SharePointSearchSchemaPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchSchemaPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchSchemaPlugin";
        queries.add(wmiquery);
        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }

    /**
     * For 2007 the older class is tried before the newer one. Versions 2010 to 2016 query only the
     * newer class.
     */
    public HashMap<String, String> getPublishingCaheStats(Properties props) {
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("Publishingcachehitratio", FormatUtil.getString("Publishing Cache Hit Ratio"));
        attributes.put("Totalobjectdiscards", FormatUtil.getString("Total Object Discards"));
        attributes.put("PublishingcachehitsPersec", FormatUtil.getString("Publishing Cache Hits / sec"));
        attributes.put("PublishingcachemissesPersec", FormatUtil.getString("Publishing Cache Misses / sec"));
        attributes.put("PublishingcacheflushesPersecond", FormatUtil.getString("Publishing Cache Flushes / sec"));
        ArrayList<String> attrsInOrder = new ArrayList();
        attrsInOrder.add("Name");
        attrsInOrder.add("Publishingcachehitratio");
        attrsInOrder.add("Totalobjectdiscards");
        attrsInOrder.add("PublishingcachehitsPersec");
        attrsInOrder.add("PublishingcachemissesPersec");
        attrsInOrder.add("PublishingcacheflushesPersecond");

        props.setProperty("tablename", "Web Content Management-Publishing Cache");
        ArrayList<String> queries = new ArrayList();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {
            String wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_SharePointPublishingCache";
            queries.add(wmiquery);
            wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SharePointPublishingCache";
            queries.add(wmiquery);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
            String wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SharePointPublishingCache";
            queries.add(wmiquery);
        }
        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }

    ////Access Data Services Application Server Stats
    public HashMap<String, String> getAccessDataServicesApplicationServerStats(Properties props) {

        // Versions before 2010 get no query, so this section reports "No Queries Available" and is
        // skipped.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("ActiveRequests", FormatUtil.getString("AccessServicesAccessDataServices_ActiveRequests"));
        attributes.put("ActiveSessions", FormatUtil.getString("AccessServicesAccessDataServices_ActiveSessions"));
        attributes.put("AvgRequestProcessingTime", FormatUtil.getString("AccessServicesAccessDataServices_AvgRequestProcessingTime"));
        ArrayList<String> queries = new ArrayList();

        if (props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String wmiquery = "select ActiveRequests,ActiveSessions,AvgRequestProcessingTime from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServicesAccessDataServices";
            queries.add(wmiquery);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    ////Access Services Data Access Layer stats for 2010,2013 and 2016
    public HashMap<String, String> getAccessServicesDataAccessLayerStats(Properties props) {
        // 2013 and 2016 read one class while 2010 reads another. Any other version gets no query.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("AvgDataFetchDuration", FormatUtil.getString("AvgDataFetchDuration"));
        attributes.put("AvgDeleteDuration", FormatUtil.getString("AvgDeleteDuration"));
        attributes.put("AvgInsertDuration", FormatUtil.getString("AvgInsertDuration"));
        attributes.put("AvgUpdateDuration", FormatUtil.getString("AvgUpdateDuration"));
        attributes.put("FailedInsertRequestsPersec", FormatUtil.getString("FailedInsertRequestsPersec"));
        attributes.put("FailedDeleteRequestsPersec", FormatUtil.getString("FailedDeleteRequestsPersec"));
        attributes.put("GetDataRequestsPersec", FormatUtil.getString("GetDataRequestsPersec"));
        attributes.put("DeleteRequestsPersec", FormatUtil.getString("DeleteRequestsPersec"));
        attributes.put("InsertRequestsPersec", FormatUtil.getString("InsertRequestsPersec"));
        attributes.put("UpdateRequestsPersec", FormatUtil.getString("UpdateRequestsPersec"));

        ArrayList<String> queries = new ArrayList();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013")) {
            String wmiquery = "select AvgDataFetchDuration,AvgDeleteDuration,AvgInsertDuration,AvgUpdateDuration,FailedInsertRequestsPersec,FailedDeleteRequestsPersec,GetDataRequestsPersec,DeleteRequestsPersec,InsertRequestsPersec,UpdateRequestsPersec from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServices2010DataAccessLayer";
            queries.add(wmiquery);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {

            String wmiquery = "select AvgDataFetchDuration,AvgDeleteDuration,AvgInsertDuration,AvgUpdateDuration,FailedInsertRequestsPersec,FailedDeleteRequestsPersec,GetDataRequestsPersec,DeleteRequestsPersec,InsertRequestsPersec,UpdateRequestsPersec from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServicesDataAccessLayer";
            queries.add(wmiquery);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    ////Visio Web Access Services data for 2010, 2013 and 2016
    public HashMap<String, String> getVisioWebAccessServicesStats(Properties props) {

        // One class serves 2010, 2013 and 2016. Other versions get no query.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("RequestProcessingTime", FormatUtil.getString("RequestProcessingTime"));
        attributes.put("RequestsReceivedperSecond", FormatUtil.getString("RequestsReceivedperSecond"));
        attributes.put("RequestswithErrorsperSecond", FormatUtil.getString("RequestswithErrorsperSecond"));

        ArrayList<String> queries = new ArrayList();

        if (props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String wmiquery = "select RequestProcessingTime,RequestsReceivedperSecond,RequestswithErrorsperSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_VisioServerVisioWebAccess";
            queries.add(wmiquery);
        }

        return getDataFromClasses(queries, props, attributes);
    }

    ////InfoPath Services data for 2010,2013 and 2016
    public HashMap<String, String> getInfoPathServicesStats(Properties props) {

        // The class name ends with the version's major number (14, 15 or 16), which is why each
        // version has its own branch.
        Hashtable<String, String> attributes = new Hashtable();
        attributes.put("AvgSessionDuration", FormatUtil.getString("AvgSessionDuration"));
        attributes.put("DataConnectionSubmitFailureRate", FormatUtil.getString("DataConnectionSubmitFailureRate"));
        attributes.put("SessionCompletedRate", FormatUtil.getString("SessionCompletedRate"));
        attributes.put("TransactionsCompletedRate", FormatUtil.getString("TransactionsCompletedRate"));

        ArrayList<String> queries = new ArrayList();
        //Each version has its own InfoPath class name
        if (props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
            String wmiquery = "select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices16";
            queries.add(wmiquery);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2013")) {
            String wmiquery = "select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices15";
            queries.add(wmiquery);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String wmiquery = "select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices14";
            queries.add(wmiquery);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    ////Query Processor Status in case of 2016
    public HashMap<String, String> getSearchQueryProcessorStats(Properties props) {
        // Only 2016 has a query here, matching callMain, which calls this only for that version.
        Hashtable<String, String> attributes = new Hashtable();

        attributes.put("QueryClientFailures", FormatUtil.getString("QueryClientFailures"));
        attributes.put("QueryConsecutiveFailures", FormatUtil.getString("QueryConsecutiveFailures"));
        attributes.put("QueryDirectProbeFailures", FormatUtil.getString("QueryDirectProbeFailures"));
        attributes.put("QueryLoadBalancerErrors", FormatUtil.getString("QueryLoadBalancerErrors"));
        attributes.put("QueryLoadBalancerRetries", FormatUtil.getString("QueryLoadBalancerRetries"));
        attributes.put("QueryNetworkFailures", FormatUtil.getString("QueryNetworkFailures"));
        attributes.put("QueryServerFailures", FormatUtil.getString("QueryServerFailures"));
     
        ArrayList<String> queries = new ArrayList();

        if (props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
            String wmiquery = "select QueryClientFailures,QueryConsecutiveFailures,QueryDirectProbeFailures,QueryLoadBalancerErrors,QueryLoadBalancerRetries,QueryNetworkFailures,QueryServerFailures from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SearchQueryProcessorSharePointServerSearch";
            queries.add(wmiquery);
        }
        return getDataFromClasses(queries, props, attributes);
    }
    /**
     * Passing null for attrsInOrder selects key/value mode (getValuesForList) in the four-argument
     * overload.
     */
    private HashMap<String, String> getDataFromClasses(ArrayList<String> queries, Properties props, Hashtable<String, String> attributes) {
        return getDataFromClasses(queries, props, attributes, null);
    }

    ////Escapes double quotes (and the backslashes preceding them) so a value stays inside the quoted command line argument
    private static String escapeCommandLineQuotes(String value) {
        // Implements the usual Windows command-line rule: a run of n backslashes followed by a
        // double quote becomes 2n+1 backslashes then the quote. Backslashes elsewhere are left as
        // they are. For example, a\"b becomes a\\\"b, and C:\dir is unchanged. null returns null.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int backslashes = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Backslashes are copied straight through by the append below, and only counted here.
            // The extra ones are added only if a quote follows.
            if (c == '\\') {
                backslashes++;
            } else {
                if (c == '"') {
                    // The loop runs backslashes+1 times: one extra per pending backslash, doubling
                    // the run, plus one to escape the quote itself.
                    for (int j = 0; j <= backslashes; j++) {
                        sb.append('\\');
                    }
                }
                backslashes = 0;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    ////method where WMI queries get executed; the first query that returns data without errors wins
    private HashMap<String, String> getDataFromClasses(ArrayList<String> queries, Properties props, Hashtable<String, String> attributes, ArrayList<String> attrsInOrder) {
        // Mode depends on attrsInOrder: table mode uses getTableValuesForList, key/value mode uses
        // getValuesForList. If every query fails, the last query's map, with its error keys, is
        // returned. An empty list returns only "ErrorMsg" = "No Queries Available". An exception
        // adds "ErrorMsg" = "Exception" to whatever map was last assigned.
        HashMap<String, String> toReturn = new HashMap();
        try {
            WMIDataCollector wl = new WMIDataCollector();
            if (queries.size() > 0) {
                for (int i = 0; i < queries.size(); i++) {
                    if (attrsInOrder != null) {
                        toReturn = wl.getTableValuesForList(queries.get(i), props, attributes, attrsInOrder);
                        AMLog.info("### Query Executed : "+ queries.get(i) +" \n output of above query: "+toReturn.size() +" :"+ toReturn);
                    } else {
                        toReturn = wl.getValuesForList(queries.get(i), props, attributes);
                        AMLog.info("$$$ Query Executed : "+ queries.get(i) +" \n output of above query: "+toReturn.size() +" :"+ toReturn);
                    }
                    // Only a result with neither "ErrorMsg" nor "DataError" stops the search. A
                    // class that exists but returns no usable data therefore falls through to the
                    // next query.
                    if (toReturn.get("ErrorMsg") == null && toReturn.get("DataError") == null) {
                        AMLog.info("^^^Query Executed : "+ queries.get(i) +" \n output of above query: "+toReturn.size() +" :"+ toReturn);
                        break;
                    }
                }
            } else {
                toReturn.put("ErrorMsg", "No Queries Available");
            }
        } catch (Exception exc) {
            toReturn.put("ErrorMsg", "Exception");
            AMLog.debug("SharePointServerDataCollector::resourcename : " + props.getProperty("resourcename") + " ,reourceid: " + props.getProperty("resourceid") + " ,hostname: " + props.getProperty("HostName") + ",powershell: " + props.getProperty("PowerShell") + " ::: " + exc.getMessage() + " ::: Exception Occured");
        }
        return toReturn;
    }
}
