/*
 * Collects health data from a remote server by running PowerShell scripts, and shapes their output
 * into pipe-delimited tables framed by "<--table ... starts-->" and "<--table ... ends-->" marker
 * lines. A role-and-version string is chosen from per-version role properties. It is then mapped
 * either to a services key, whose service names come from configured monitor arguments or a
 * built-in list, or to the file name of a counters script. getExchangeServices checks those names
 * against a script's running-service output. getPSOutput launches a script file with the host,
 * user and password as quoted arguments, waits on a reader thread and reformats the CSV records it
 * returns. updateMonitorDetails writes one value back to the monitor's argument table; every
 * method is static and no state is shared between calls.
 */
package com.me.apm.server.exchange.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Holds no fields, so all per-monitor data reaches each method through the Properties or string
 * arguments passed in.
 */
public class ExchangeMonitorUtil {

    /**
     * Builds the services table from the comma-separated names stored in props under the key
     * serviceselected, writing one row per name: Running with availability 1 if the name shows up
     * in the script output, otherwise Stopped with 0. Returns an empty string when serviceselected
     * is empty or the script output is empty; after a caught exception it returns whatever had
     * been appended by then.
     */
    public static String getExchangeServices(Properties props, String serviceselected) {

        StringBuffer outputServices = new StringBuffer();

        try {
            String tempservices = props.getProperty(serviceselected);
            List<String> argsList = null;

            if (!serviceselected.isEmpty()) {
                // Names are split on commas only, so spaces around a name survive here; they are
                // trimmed just for the match below, while the row text gets the untrimmed name.
                argsList = Arrays.asList(tempservices.split(","));

                // The service-state script runs once per call, and its single output text is
                // reused for every name in the list.
                String servicesrunning = PowershellUtil.getPSOutput(props, "EX_GetServiceState.ps1", false, "", "", 600);

                if (!servicesrunning.equals("") && servicesrunning != null) {
                    outputServices.append("<--table Exchange Services starts-->\n");
                    outputServices.append("ServiceName\t|Status\t|custom_row_availability\t|custom_row_message\n");
                    for (String servicename : argsList) {

                        if (servicename.equalsIgnoreCase("False")) { // Service name will be 'False',if
                                                                     // the role is not present in the
                                                                     // server.
                            continue;
                        }

                        // The output is lowercased and split on every run of characters other than
                        // a-z, 0-9, underscore, dollar, dot and hyphen, so a name must equal a
                        // whole token. For output "MSExchangeIS Running" the tokens are
                        // "msexchangeis" and "running", which matches "MSExchangeIS" but not
                        // "MSExchange". A name counts as running when it appears anywhere as a
                        // token, whatever state text the script prints next to it.
                        if (Arrays.asList(servicesrunning.toLowerCase().split("[^a-z0-9_$.\\-]+")).contains(servicename.toLowerCase().trim())) {
                            outputServices.append(FormatUtil.getString(servicename));
                            outputServices.append("\t|Running\t|1\t|");
                            outputServices.append(FormatUtil.getString(servicename) + " Service is available as it is in Started state.");
                            outputServices.append("\n");
                        } else {
                            outputServices.append(FormatUtil.getString(servicename));
                            outputServices.append("\t|Stopped\t|0\t|");
                            outputServices.append(FormatUtil.getString(servicename) + " Service is not available as it is in Stopped state.");
                            outputServices.append("\n");

                        }

                    }
                    // The end marker is written only together with the start marker, so the table
                    // is either absent or closed.
                    outputServices.append("<--table Exchange Services ends-->\n");

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outputServices.toString();
    }

    /**
     * Runs the component-state script with connecuri as an extra argument and inserts its output
     * unchanged between the header row and the end marker. The script must therefore print rows
     * already in "name\t|state" form, each ending in a newline, so that the end marker starts on
     * its own line. The result is empty when the output is empty, contains "RemoteSessionFailed",
     * or an exception is caught.
     */
    public static String getExchangeComponentStates(Properties props, String connecuri) {

        String resid = props.getProperty("resourceid");
        StringBuffer componentStateOutput = new StringBuffer();

        try {

            String componentOutput = PowershellUtil.getPSOutput(props, "E2013_ComponentStates.ps1", false, connecuri, "", 600);
            if (!componentOutput.equals("") && componentOutput != null) {
                if (!componentOutput.contains("RemoteSessionFailed")) {

                    componentStateOutput.append("<--table Exchange Component State starts-->\n");
                    componentStateOutput.append("ComponentName\t|State\n");

                    componentStateOutput.append(componentOutput);
                    componentStateOutput.append("<--table Exchange Component State ends-->\n");
                }
            }
        } catch (Exception ex) {

            AMLog.debug("ExchangeMonitorUtil :: getExchangeComponentStates() :: Exception Occurred for ResourceId :: " + resid + " :: " + ex.getMessage());
            ex.printStackTrace();
        }

        return componentStateOutput.toString();
    }
    /**
     * Runs the named script from conf/application/scripts/powershell, resolved against the working
     * directory, and returns its records as text. A missing file gives "", and an exception caught
     * after the quoting step gives null. psArgs is appended without quoting, so the caller must
     * pass it already in PowerShell syntax. isScalar selects between table rows and first-column
     * values.
     */
    public static String getPSOutput(Properties props, String filename, Boolean isConnectivityTest, String psArgs, Boolean isScalar) {
    	String output = null;
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        // Quoting happens before the try block, so a missing HostName, UserName or Password
        // property makes quotePS throw a NullPointerException out to the caller instead of
        // yielding null.
        String quotedHost = quotePS(host);
        String quotedUser = quotePS(username);
        String quotedPassword = quotePS(password);
        StringBuffer toreturn = null;
        Runtime runtime = null;
        Process proc = null;
        try {
           
            toreturn = new StringBuffer();
            runtime = Runtime.getRuntime();
            // The poll interval in minutes is multiplied by 60, so pollintervalinmin=5 gives 300.
            // The two mailbox scripts get -1, which makes the wait loop below never check for a
            // timeout and wait only for the reader to finish. A missing or non-numeric
            // pollintervalinmin throws here and leads to a null return.
            int timeout = (!filename.equals("EX_InactiveUsers.ps1") && !filename.equals("EX_Mailboxes.ps1")) ? Integer.parseInt(props.getProperty("pollintervalinmin")) * 60 : -1;
            String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "powershell" + File.separator + filename;
            File psFile = new File(psFilePath);
            String scriptToExecute = null;
            if (psFile.exists()) {
                String psCommand;
                if(psArgs != null) {
                    // The command is a script block that invokes the quoted script path with the
                    // call operator, followed by host, user and password as literal arguments.
                    psCommand = "&{&" + quotePS(psFile.getAbsolutePath()) + " " + quotedHost + " " + quotedUser + " " + quotedPassword + " " + psArgs + "}";
                } else {
                    psCommand = "&{&" + quotePS(psFile.getAbsolutePath()) + " " + quotedHost + " " + quotedUser + " " + quotedPassword + "}";
                }
                // -EncodedCommand takes Base64 of UTF-16LE text. As a result, the command line
                // passed to Runtime.exec holds no spaces or quotes from the values, and exec's
                // whitespace tokenizing cannot split them.
                scriptToExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden -EncodedCommand " + Base64.getEncoder().encodeToString(psCommand.getBytes(StandardCharsets.UTF_16LE));
                proc = runtime.exec(scriptToExecute);
                // The reader thread consumes the process output; its finished flag and
                // outputfromCSV list are read below once it is done.
                RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host, scriptToExecute, proc, timeout, true, "inputstream", true);
                readerThread.start();
                // With a timeout, the loop checks every 100 ms. On expiry it kills the process
                // through the reader, interrupts the reader, destroys the process and stops
                // waiting; any output gathered so far is still formatted below. Exceptions inside
                // the loop are printed and the wait continues.
                while (true) {
                    try {
                        if (readerThread.finished) {
                            break;
                        }
                        if (timeout != -1) {
                            Thread.sleep(100);
                            if (readerThread.isTimeoutExceeded()) {
                                readerThread.killProcess();
                                readerThread.intr();
                                proc.destroy();
                                // The command line carries the password, so only the script file is logged
                                AMLog.debug("ExchangeDataCollector :: Powershell enabled :: Host :: " + host + " :: Script timed out :: Script :: " + filename);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // When the reader produced no records, toreturn stays empty and "" is returned.
                if (readerThread.outputfromCSV != null) {
                    List<String[]> Allrecords = readerThread.outputfromCSV;
                    if (isScalar == false) {
                    for (String[] line : Allrecords) {
                        if(line.length == 0){
                            continue;
                            }
                            List<String> linesList = Arrays.asList(line);
                    // The record's fields are joined with commas by stripping the list brackets.
                    // Brackets inside values are removed as well, and ", " inside a value
                    // collapses to ",".
                    String lineStr = linesList.toString().replace("[", "").replace("]", "").replaceAll(", ", ",");
                    // Fill empty columns with " - "
                    while(lineStr.indexOf("||")!=-1)
                    lineStr = lineStr.replaceAll("\\|\\|", "| - |");
                        // Only table markers and pipe-delimited rows are kept; any other text the
                        // script prints is dropped.
                        if (lineStr.contains("<--") || lineStr.contains("|")) {
                            toreturn.append(lineStr + "\n");
                        } else {
                            continue;
                        }

                    }
                    } else {
                        // Scalar mode keeps the first field of each record and skips records whose
                        // first field is empty. For a connectivity test, the values are
                        // concatenated with no newline, so one value reads as a plain string such
                        // as "true".
                        for (String[] line : Allrecords) {
                            if (!line[0].equals("")) {
                                if (isConnectivityTest) {
                                    toreturn.append(line[0]);
                                } else {
                                    toreturn.append(line[0] + "\n");
                                }
                            }
                        }
                    }
                }
                output = toreturn.toString();
                return output;
            }else{
            return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		// Reached only after the catch, so output is still null here.
		return output;
    }

    /**
     * Wraps the value in single quotes and doubles every single quote, including the typographic
     * variants U+2018, U+2019, U+201A and U+201B, which PowerShell also treats as single quotes.
     * For example, O'Neil becomes 'O''Neil', so the value cannot end the literal early.
     */
    private static String quotePS(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            if (c == '\'' || c == '\u2018' || c == '\u2019' || c == '\u201A' || c == '\u201B') {
                sb.append(c);
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }

    /**
     * Picks the role in a fixed order, newest version first, and the first match wins. With
     * ServerRole2016="False" and ServerRole2013="casserver2013", the result is "casserver2013".
     * ServerRole2016 is always dereferenced, while the other properties are read only when earlier
     * checks fail.
     */
    public static String getSelectedRoleAndVersion(Properties props) {
        String ServerRole2016 = props.getProperty("ServerRole2016");
        String ServerRole2013 = props.getProperty("ServerRole2013");
        String ServerRole2010 = props.getProperty("ServerRole2010");
        String ServerRole2007 = props.getProperty("ServerRole2007");
        String exVersion = props.getProperty("version");
        String selectedRoleVersion = null;

        if (ServerRole2016.equalsIgnoreCase("mbxserver2016")) {
            selectedRoleVersion = "mbxserver2016";
        } else if (ServerRole2016.equalsIgnoreCase("edgeserver2016")) {
            selectedRoleVersion = "edgeserver2016";
        } else if (ServerRole2013.equalsIgnoreCase("mbxserver2013")) {
            selectedRoleVersion = "mbxserver2013";
        } else if (ServerRole2013.equalsIgnoreCase("casserver2013")) {
            selectedRoleVersion = "casserver2013";
        } else if (ServerRole2013.equalsIgnoreCase("edgeserver2013")) {
            selectedRoleVersion = "edgeserver2013";
        } else if (ServerRole2010.equalsIgnoreCase("mbxserver2010")) {
            selectedRoleVersion = "mbxserver2010";
        } else if (ServerRole2010.equalsIgnoreCase("casserver2010")) {
            selectedRoleVersion = "casserver2010";
        } else if (ServerRole2010.equalsIgnoreCase("edgeserver2010")) {
            selectedRoleVersion = "edgeserver2010";
        } else if (ServerRole2010.equalsIgnoreCase("hubserver2010")) {
            selectedRoleVersion = "hubserver2010";
        } else if (ServerRole2010.equalsIgnoreCase("umserver2010")) {
            selectedRoleVersion = "umserver2010";
        } else if (ServerRole2007.equalsIgnoreCase("mbxserver2007")) {
            selectedRoleVersion = "mbxserver2007";
        } else if (ServerRole2007.equalsIgnoreCase("casserver2007")) {
            selectedRoleVersion = "casserver2007";
        } else if (ServerRole2007.equalsIgnoreCase("edgeserver2007")) {
            selectedRoleVersion = "edgeserver2007";
        } else if (ServerRole2007.equalsIgnoreCase("hubserver2007")) {
            selectedRoleVersion = "hubserver2007";
        } else if (ServerRole2007.equalsIgnoreCase("umserver2007")) {
            selectedRoleVersion = "umserver2007";
        } else if (exVersion.equalsIgnoreCase("2003")) {
            selectedRoleVersion = "2003server";
        } else if ((exVersion.equalsIgnoreCase("2016")) && (ServerRole2016.equalsIgnoreCase("False"))) {//This handles false for 2016
            selectedRoleVersion = "False";
        } else if ((exVersion.equalsIgnoreCase("2013")) && (ServerRole2013.equalsIgnoreCase("False"))) {
            selectedRoleVersion = "False";
        } else if ((exVersion.equalsIgnoreCase("2010")) && (ServerRole2010.equalsIgnoreCase("False"))) {
            selectedRoleVersion = "False";
        } else if ((exVersion.equalsIgnoreCase("2007")) && (ServerRole2007.equalsIgnoreCase("False"))) {
            selectedRoleVersion = "False";
        }

        return selectedRoleVersion;
    }

    /**
     * Maps a services key, compared case-insensitively, to its built-in comma-separated service
     * names. An unrecognised key returns "False", which getServicesList also uses to mean no
     * services.
     */
    public static String getServiceNamesList(String servicename) {// Default service names for a role services key.
        
        String servicelist = "False";
        
        if (servicename.equalsIgnoreCase("MBXServices2016")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeUM,MSExchangeMailboxReplication";
        } else if (servicename.equalsIgnoreCase("EDGEServices2016")) {
            servicelist = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
        } else if (servicename.equalsIgnoreCase("MBXServices2013")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeServiceHost,MSExchangeSubmission,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeUM";
        } else if (servicename.equalsIgnoreCase("CASServices2013")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailboxReplication,MSExchangeRPC,MSExchangeServiceHost,MSExchangeUM";
        } else if (servicename.equalsIgnoreCase("EDGEServices2013")) {
            servicelist = "MSExchangeADTopology,MSExchangeServiceHost,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch,MSExchangeEdgeSync";
        } else if (servicename.equalsIgnoreCase("MBXServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailSubmission,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeRPC,MSExchangeSearch,MSExchangeSA,MSExchangeThrottling,MSExchangeTransportLogSearch,MSExchangeMonitoring,MSExchangeServiceHost,msftesql-Exchange";
        } else if (servicename.equalsIgnoreCase("CASServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeAB,MSExchangeFDS,MSExchangeFBA,MSExchangeIMAP4,MSExchangePOP3,MSExchangeMailboxReplication,MSExchangeRPC,MSExchangeProtectedServiceHost,MSExchangeAntispamUpdate,MSExchangeEdgeSync,MSExchangeServiceHost,MSExchangeTransport,MSExchangeTransportLogSearch";
        } else if (servicename.equalsIgnoreCase("EDGEServices2010")) {
            servicelist = "ADAM_MSExchange,MSExchangeAntispamUpdate,MSExchangeEdgeCredential,MSExchangeTransport,MSExchangeTransportLogSearch";
        } else if (servicename.equalsIgnoreCase("HUBServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeAntispamUpdate,MSExchangeEdgeSync,MSExchangeProtectedServiceHost,MSExchangeTransport,MSExchangeTransportLogSearch";
        } else if (servicename.equalsIgnoreCase("UMServices2010")) {
            servicelist = "MSExchangeADTopology,MSExchangeFDS,MSSpeechService,MSExchangeUM";
        } else if (servicename.equalsIgnoreCase("MBXServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeIS,MSExchangeMailSubmission,MSExchangeMailboxAssistants,MSExchangeRepl,MSExchangeSearch,MSExchangeServiceHost,MSExchangeSA,MSExchangeTransportLogSearch";
        } else if (servicename.equalsIgnoreCase("CASServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeFDS,MSExchangeIMAP4,MSExchangePOP3,MSExchangeServiceHost";
        } else if (servicename.equalsIgnoreCase("EDGEServices2007")) {
            servicelist = "ADAM_MSExchange,MSExchangeAntispamUpdate,EdgeCredentialSvc,MSExchangeTransport,MSExchangeTransportLogSearch";
        } else if (servicename.equalsIgnoreCase("HUBServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeEdgeSync,MSExchangeAntispamUpdate,MSExchangeTransport,MSExchangeTransportLogSearch";
        } else if (servicename.equalsIgnoreCase("UMServices2007")) {
            servicelist = "MSExchangeADTopology,MSExchangeFDS,MSSpeechService,MSExchangeUM";
        } else if (servicename.equalsIgnoreCase("Services2003")) {
            servicelist = "MSExchangeInformationStore,MSExchangeSiteReplicationStore,MSExchangeMTAStacks,MSExchangeManagement,MSExchangeSMTP,MSExchangePOP3,MSExchangeIMAP4,MSExchangeSystemAttendant,MSExchangeRoutingEngine,MSExchangeEventService";
        }
        return servicelist;

    }

    /**
     * Maps a role-and-version string to the services key that getServiceNamesList and
     * getServicesList accept. Anything unrecognised, including "False", maps to "False"; a null
     * role throws.
     */
    public static String getRoleServices(String role) {

        String servicename = "False";
        
        if (role.equalsIgnoreCase("mbxserver2016")) {
            servicename = "MBXServices2016";
        } else if (role.equalsIgnoreCase("edgeserver2016")) {
            servicename = "EDGEServices2016";
        } else if (role.equalsIgnoreCase("mbxserver2013")) {
            servicename = "MBXServices2013";
        } else if (role.equalsIgnoreCase("casserver2013")) {
            servicename = "CASServices2013";
        } else if (role.equalsIgnoreCase("edgeserver2013")) {
            servicename = "EDGEServices2013";
        } else if (role.equalsIgnoreCase("mbxserver2010")) {
            servicename = "MBXServices2010";
        } else if (role.equalsIgnoreCase("casserver2010")) {
            servicename = "CASServices2010";
        } else if (role.equalsIgnoreCase("edgeserver2010")) {
            servicename = "EDGEServices2010";
        } else if (role.equalsIgnoreCase("hubserver2010")) {
            servicename = "HUBServices2010";
        } else if (role.equalsIgnoreCase("umserver2010")) {
            servicename = "UMServices2010";
        } else if (role.equalsIgnoreCase("mbxserver2007")) {
            servicename = "MBXServices2007";
        } else if (role.equalsIgnoreCase("casserver2007")) {
            servicename = "CASServices2007";
        } else if (role.equalsIgnoreCase("edgeserver2007")) {
            servicename = "EDGEServices2007";
        } else if (role.equalsIgnoreCase("hubserver2007")) {
            servicename = "HUBServices2007";
        } else if (role.equalsIgnoreCase("umserver2007")) {
            servicename = "UMServices2007";
        } else if (role.equalsIgnoreCase("2003server")) {
            servicename = "Services2003";
        }

        return servicename;

    }

    /**
     * For a key other than "False", finds the configured argument named exactly that key (compared
     * case-sensitively, unlike the mappings above) and joins the values of its ArgumentTypeList
     * map with a comma after each. For example, {a=X, b=Y} gives "X,Y,". The trailing comma is
     * harmless, because String.split drops trailing empty strings.
     */
    public static String getServicesList(String servicename) {

        if (!servicename.equalsIgnoreCase("False")) {

            StringBuffer servicelist = new StringBuffer();
            ArrayList argslist = ConfMonitorConfiguration.getInstance().getNewMonitorArguments("Exchange-server");

            if (argslist != null) {
                HashMap<String, String> defaults_list = new HashMap<>();
                String argname = null;

                for (int i = 0; i < argslist.size(); i++) {
                    Properties argmap = (Properties) argslist.get(i);
                    argname = (String) argmap.get("Name");

                    // If several arguments share the name, the last one wins; if none does,
                    // defaults_list stays empty and the result is "".
                    if (argname.equals(servicename)) {
                        defaults_list = (HashMap) argmap.get("ArgumentTypeList"); // Getting HashMap of Default Services List
                    }
                }
                
                // HashMap iteration order is unspecified, so the order of service names, and
                // therefore of the table rows, is not fixed.
                for (String key : defaults_list.keySet()) {
                    servicelist.append(defaults_list.get(key) + ",");
                }
                
                return servicelist.toString();
            } else { // No configured monitor arguments, so fall back to the default list.
                return getServiceNamesList(servicename); // Getting Default Service Names.
            }
        }
        return "False";
    }

    /**
     * Returns true only when the trimmed script output equals "true" ignoring case; null or any
     * other text counts as unavailable.
     */
    public static Boolean isExchangeAvailable(Properties props) {
       
        String availtest = PowershellUtil.getPSOutput(props, "TestAvailability.ps1", true, "", "", 600);
        
        if (availtest != null && availtest.trim().equalsIgnoreCase("true")) {
            return true;
        }
        
        return false;
    }

    /**
     * Maps a role-and-version string to a counters script file name. The 2010 hub and edge roles
     * share the transport script, and any other value returns null.
     */
    public static String getPSScripttoexecute(String selectedRoleandVersion) {

        String scriptToExecute = null;

        if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2016")) {
            scriptToExecute = "E2016_MBX_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("edgeserver2016")) {
            scriptToExecute = "E2016_EDGE_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2013")) {
            scriptToExecute = "E2013_MBX_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("casserver2013")) {
            scriptToExecute = "E2013_CAS_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("edgeserver2013")) {
            scriptToExecute = "E2013_EDGE_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2010")) {
            scriptToExecute = "E2010_MBX_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("casserver2010")) {
            scriptToExecute = "E2010_CAS_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("hubserver2010") || selectedRoleandVersion.equalsIgnoreCase("edgeserver2010")) {
            scriptToExecute = "E2010_TRANSPORT_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("umserver2010")) {
            scriptToExecute = "E2010_UM_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("mbxserver2007")) {
            scriptToExecute = "E2007_MBX_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("casserver2007")) {
            scriptToExecute = "E2007_CAS_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("edgeserver2007")) {
            scriptToExecute = "E2007_EDGE_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("hubserver2007")) {
            scriptToExecute = "E2007_HUB_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("umserver2007")) {
            scriptToExecute = "E2007_UM_Counters.ps1";
        } else if (selectedRoleandVersion.equalsIgnoreCase("2003server")) {
            scriptToExecute = "E2003_Counters.ps1";
        }

        return scriptToExecute;

    }
    
    /**
     * Looks up the type id for "Exchange-server", then sets one column of AM_ARGS_<typeid> for the
     * resource in props. columnname and resourceid are placed in the statement as given, so
     * columnname must name an existing column. Only SQLException is caught; other exceptions reach
     * the caller, and the result set is closed in every case.
     */
    public static void updateMonitorDetails(Properties props, String columnname, String columnvalue) {

        ResultSet rs = null;
        String resourceid = props.getProperty("resourceid");
        String qry = "select TYPEID from AM_MONITOR_TYPES where TYPENAME='Exchange-server'";
       
        String updateQuery = null;
        String typeid = null;
        // Escape single quotes so the value stays inside its SQL literal
        String safeValue = String.valueOf(columnvalue).replace("'", "''");
        try {
            rs = AMConnectionPool.executeQueryStmt(qry);

            // If several rows match, the last TYPEID read is the one used.
            while (rs.next()) {
                typeid = rs.getString("TYPEID");
            }
            updateQuery = "UPDATE AM_ARGS_" + typeid + " SET " + columnname + "='" + safeValue + "' where RESOURCEID='" + resourceid + "'";
			if (AppManagerUtil.isPGSQL()) {
                // PostgreSQL folds unquoted identifiers to lower case, so the column name is
                // double-quoted to keep its exact case there.
                updateQuery = "UPDATE AM_ARGS_" + typeid + " SET \"" + columnname + "\"='" + safeValue + "' where RESOURCEID='" + resourceid + "'";
			}
			
            AMConnectionPool.executeUpdateStmt(updateQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

}
