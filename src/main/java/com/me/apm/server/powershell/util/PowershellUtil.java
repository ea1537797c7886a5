/*
 * Runs a PowerShell script from conf/application/scripts/powershell against a remote host and
 * reshapes its output into text for data collection. getPSOutput launches powershell.exe either
 * from one command string or from an argument list, depending on a global config flag. It then
 * polls a RuntimeProcessStreamReader thread until it finishes or times out, and rebuilds the
 * parsed records according to the scalar or tabular mode. Error lines go through
 * PowershellErrorHandler and are gathered into one marked block at the end.
 * checkAuthenticationPowershell runs the connectivity script through getPSOutput and reads an
 * error code from its output to decide pass or fail.
 */
package com.me.apm.server.powershell.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.adventnet.appmanager.util.WMIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PowershellUtil {
    
 /**
  * Reads HostName, UserName, Password and resourceid from props, and returns "authentication" (the
  * passed or failed text) and "error" (the message, or the pass text when nothing failed).
  */
 public Properties checkAuthenticationPowershell(Properties props){
       
        String resId = props.getProperty("resourceid");
        Properties authresult = new Properties();
        String availmess = FormatUtil.getString("Authentication Passed");
        String authentication = FormatUtil.getString("passed");

       String fileName = "TestConnectivity.ps1";
       // In connectivity mode, getPSOutput joins the first cells with no separator, so the
       // script's answer arrives as a single line.
       String credtest = getPSOutput(props, fileName, true,null, null, 300);
       
       if (credtest.indexOf("Error: Test connection with remote server failed.") != -1) { //To check if authentication failed.
           String errorMsg = "Error: Test connection with remote server failed.";
            // Keeps only the text before the first "(", and that text is then used as the
            // FormatUtil key.
            if (credtest.indexOf("(") != -1) {//To get Error-info from first bracket
                errorMsg = credtest.substring(0, credtest.indexOf("("));
            }
           AMLog.debug("PowershellUtil :: checkAuthenticationPowershell Failed for Hostname :: " + props.getProperty("HostName") + " ResourceID :: " + resId + " :: Exception ::" + credtest);
           authentication = FormatUtil.getString("failed");
           availmess = FormatUtil.getString(errorMsg);//Assigned error for datacollection.
             } else {
                String version = null;
                //Output is "<error code> <PowerShell version>".
                 try {
                        // Example: "2 5.1" gives code 2 and version "5.1" and passes. Codes 0, 1
                        // and 5 fail with their own messages, and any other number passes. Output
                        // that is empty, has no space, or starts with a non-number throws and is
                        // caught as a failure.
                        int errcode = Integer.parseInt(credtest.split(" ")[0]);
                        version = credtest.split(" ")[1];
                         if (errcode == 0) {
                            authentication = FormatUtil.getString("failed");
                            availmess = FormatUtil.getString("am.powershell.pserrormsg");
                        } else if (errcode == 1) {
                            authentication = FormatUtil.getString("failed");
                            availmess = FormatUtil.getString("am.powershell.psErrorOne");
                        } else if (errcode == 5) {
                                authentication = FormatUtil.getString("failed");
                                availmess = FormatUtil.getString("am.powershell.psErrorFive");
                        }
                        AMLog.debug("PowershellUtil :: Hostname :: " + props.getProperty("HostName") + " ResourceId :: " + resId + " :: PowerShell Version Installed on server :: " + version);
                } catch (Exception e) {
                    authentication = FormatUtil.getString("failed");
                    availmess = FormatUtil.getString("am.powershell.pserrormsg");
                    e.printStackTrace();
               }
        }
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        AMLog.debug("PowershellUtil :: ResourceId :: " + resId + " :: checkAuthenticationPowershell :: " + authresult);
        return authresult;
    }
    
    /**
     * For input stream data.
     *
     * @param props
     * @param filename
     * @param isConnectivityTest
     * @param psArgs
     * @param scalarOrTabular
     * @param timeout
     * @return String
     */
    public static String getPSOutput(Properties props, String filename, Boolean isConnectivityTest, String psArgs, String scalarOrTabular, int timeout) {
        // This is set either from the collected text or to "" in the catch, so an Exception while
        // building or running the process yields an empty string.
        String output = null;
        String host = props.getProperty("HostName");
        String username = props.getProperty("UserName");
        String password = props.getProperty("Password");
        try {
            StringBuilder toreturn = new StringBuilder();
            String scriptExecute = "";
            String scriptToExecuteLogging = "";

            Process proc = null;
            // The path is relative and is resolved against the working directory by
            // getAbsolutePath; the file's existence is not checked.
            String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "powershell" + File.separator + filename;
            File psFile = new File(psFilePath);
            // The flag picks the launch path: one command string with the password inline, or an
            // argument list with a placeholder password and the real one in the child's
            // environment.
            if (DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")) {  
                Runtime runtime = Runtime.getRuntime();
                // Values sit inside single quotes, so embedded quotes are doubled: a user ab'c
                // becomes 'ab''c'.
                String psPath = quotePSLiteral(psFile.getAbsolutePath());
                String psHost = quotePSLiteral(host);
                String psUser = quotePSLiteral(username);
                String psPassword = quotePSLiteral(password);
                
                if (psArgs != null) {
                    // psArgs is appended as given after the quoted values, so it must already be
                    // valid PowerShell syntax. The logging copy differs only in showing XXXXX for
                    // the password.
                    scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psPath + "' '" + psHost + "' '" + psUser + "' '" + psPassword + "' " + psArgs + "}\"";
                    scriptToExecuteLogging = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psPath + "' '" + psHost + "' '" + psUser + "' 'XXXXX' " + psArgs + "}\"";
                } else {
                    scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psPath + "' '" + psHost + "' '" + psUser + "' '" + psPassword + "'}\"";
                    scriptToExecuteLogging = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'" + psPath + "' '" + psHost + "' '" + psUser + "' 'XXXXX'}\"";
                }
                proc = runtime.exec(scriptExecute);
                
            } else {
                String scriptDir = psFile.getAbsolutePath();
                List<String> scriptArgs = new ArrayList<>();
                scriptArgs.add("powershell.exe");
                scriptArgs.add("-ExecutionPolicy");
                scriptArgs.add("Bypass");
                scriptArgs.add("-NoLogo");
                scriptArgs.add("-NonInteractive");
                scriptArgs.add("-NoProfile");
                scriptArgs.add("-WindowStyle");
                scriptArgs.add("Hidden");
                // The script block spans several entries: this opening token, the escaped path and
                // values, optional psArgs, and the closing token added last.
                scriptArgs.add("\"&{&");

                scriptArgs.add(WMIUtil.escapePSArgs(scriptDir));
                scriptArgs.add(WMIUtil.escapePSArgs(host));
                
                // Credentials are passed only when both are non-empty, and the password slot then
                // holds "*****"; the real password goes into the environment below.
                if (username != null && username.length() > 0 && password != null && password.length() > 0) {
                    scriptArgs.add(WMIUtil.escapePSArgs(username));
                    scriptArgs.add(WMIUtil.escapePSArgs("*****"));
                } else {
                    // When both are empty, two empty arguments are added. Any other mix (one null,
                    // or only one empty) adds neither, so psArgs follow the host directly.
                    if (("").equals(username) && ("").equals(password)) {
                        scriptArgs.add(WMIUtil.escapePSArgs(""));
                        scriptArgs.add(WMIUtil.escapePSArgs(""));
                    }
                }
                
                if (psArgs != null) {
                    scriptArgs.add(psArgs);
                }
                scriptArgs.add("}\"");

                ProcessBuilder pb = new ProcessBuilder(scriptArgs);

                Map<String, String> env = pb.environment();
                // The child gets an empty environment, so it sees only the entries put below and
                // nothing inherited from this JVM.
                env.clear();

                // The real password is handed to the script through the environment, keyed by host##user
                if (username != null && username.length() > 0 && password != null && password.length() > 0) {
                    // The key is host##user after removeTrailingQuotes, e.g. srv1##admin, and its
                    // value is the password.
                    String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
                    env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));

                    // An optional second secret is added under its own name, only when both its
                    // key and value are non-empty and the main credentials were set.
                    String additionalPwdKey = props.getProperty("AdditionalPwdKey");
                    String additionalPwdValue = props.getProperty("AdditionalPwdValue");
                    if (additionalPwdKey != null && additionalPwdKey.length() > 0 && additionalPwdValue != null && additionalPwdValue.length() > 0) {
                        env.put(additionalPwdKey, additionalPwdValue);
                    }
                }

                StringBuilder scriptToExecute = new StringBuilder();
                // Each entry is followed by a space, the last one included; the string is used for
                // logging and handed to the reader.
                for (int i = 0; i < scriptArgs.size(); i++) {
                    scriptToExecute.append(scriptArgs.get(i) + " ");
                }
                scriptExecute = scriptToExecute.toString();
                scriptToExecuteLogging = scriptExecute; // No masking needed, the command line holds only a placeholder password
                
                proc = pb.start();
            }

            AMLog.info("PowershellUtil :: going to execute :: " + filename + " :: Host :: " + host + " :: ScriptExecutionCmd :: " + scriptToExecuteLogging);
            
            // The reader receives the process and the timeout. This method polls its finished flag
            // and reads outputfromCSV afterwards.
            RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host, scriptExecute, proc, timeout, true, "inputstream", true);
            readerThread.start();

            // Polls every 100 ms. With timeout -1 the body does nothing, so the loop repeats
            // without pausing until the reader sets finished.
            while (!readerThread.finished) {
                try {
                    if(timeout != -1) {
                        Thread.sleep(100);
                        if (readerThread.isTimeoutExceeded()) {
                            // On timeout the reader kills and interrupts, the process is
                            // destroyed, and the loop exits; outputfromCSV is still read below.
                            readerThread.killProcess();
                            readerThread.intr();
                            proc.destroy();

                            AMLog.debug("PowershellUtil :: Powershell Script Execution Timed Out :: " + filename + " :: Host :: " + host + " :: ScriptExecutionCmd :: " + scriptToExecuteLogging);
                            break;
                        }
                    }

                } catch (Exception ex1) {
                    AMLog.debug("PowershellUtil :: getPSOutput() :: Exception occurred during Powershell DataCollection -> Timeout Checking :: RESOURCEID :: " + props.getProperty("resourceid") + " :: Exception :: " + ex1.getMessage() + " :: ScriptExecutionCmd :: " + scriptToExecuteLogging);
                    ex1.printStackTrace();
                }
            }

            StringBuilder errorFromOutput = new StringBuilder();
            // With no records, the result is "".
            if(readerThread.outputfromCSV != null) {
                List<String[]> Allrecords = readerThread.outputfromCSV;

                // Scalar and connectivity modes keep only the first cell of each record whose
                // first cell is non-empty: scalar gives one value per line, and connectivity gives
                // no separator.
                if ("scalar".equalsIgnoreCase(scalarOrTabular) || isConnectivityTest) {
                    for (String[] line : Allrecords) {
                        if (!line[0].equals("")) {
                            if (isConnectivityTest) {
                                toreturn.append(line[0]);
                            } else {
                                toreturn.append(line[0] + "\n");
                            }
                        }
                    }
                } else if ("tabular".equalsIgnoreCase(scalarOrTabular)) {
                    String matchTableStartEnd = "";
                    for (String[] line : Allrecords) {
                        if (line.length != 0) {
                            List<String> linesList = Arrays.asList(line);
                            // Cells are rejoined with commas: ["a", "b|c"] becomes "a,b|c".
                            String lineStr = linesList.toString().replace("[", "").replace("]", "").replaceAll(", ", ",");
                            // Empty cells between pipes become " - ". One pass over "x|||y" leaves
                            // "x| - ||y", so the loop repeats until no "||" remains.
                            while (lineStr.indexOf("||") != -1) {
                                lineStr = lineStr.replaceAll("\\|\\|", "| - |");
                            }
                            // Tracks the open section. "<--Tbl starts-->" stores "<--Tbl ", and
                            // the matching "<--Tbl ends-->" clears it.
                            if (lineStr.contains("starts-->")) {
                                matchTableStartEnd = lineStr.replace("starts-->", "");
                            }
                            if (lineStr.contains("ends-->") && lineStr.replace("ends-->", "").equals(matchTableStartEnd)) {
                                matchTableStartEnd = "";
                            }
                            // Error lines are translated and kept apart from the data. Tabular
                            // mode keeps only lines containing "<--" or "|", so other plain text
                            // is dropped.
                            if (lineStr.contains("<--ErrorStarts-->")) {
                                errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution(lineStr)).append("\n");
                            } else if (lineStr.contains("<--") || lineStr.contains("|")) {
                                toreturn.append(lineStr + "\n");
                            }
                        }
                    }
                    // If the output stopped inside a section, its end marker is appended, e.g.
                    // "<--Tbl ends-->", here with no trailing newline.
                    if (!"".equals(matchTableStartEnd)) {
                        toreturn.append(matchTableStartEnd + "ends-->");
                    }
                } else {
                    // Any other mode, null included, keeps every non-empty record and joins
                    // translated errors with "." instead of newlines.
                    String matchTableStartEnd = "";
                    for (String[] line : Allrecords) {
                        if (line.length != 0) {
                            List<String> linesList = Arrays.asList(line);
                            String lineStr = linesList.toString().replace("[", "").replace("]", "").replaceAll(", ", ",");
                            while (lineStr.indexOf("||") != -1) {
                                lineStr = lineStr.replaceAll("\\|\\|", "| - |");
                            }
                            if (lineStr.contains("starts-->")) {
                                matchTableStartEnd = lineStr.replace("starts-->", "");
                            }
                            if (lineStr.contains("ends-->") && lineStr.replace("ends-->", "").equals(matchTableStartEnd)) {
                                matchTableStartEnd = "";
                            }
                            if (lineStr.contains("<--ErrorStarts-->")) {
                                errorFromOutput.append(PowershellErrorHandler.getErrorDescriptionSolution(lineStr)).append(".");
                            } else {
                                toreturn.append(lineStr + "\n");
                            }
                        }
                    }
                    if (!"".equals(matchTableStartEnd)) {
                        // Same closing step as the tabular branch, but followed by a newline.
                        toreturn.append(matchTableStartEnd + "ends-->\n");
                    }
                }
            }
            // All errors go last in one marked block; one tabular error gives
            // "<--ErrorStarts-->Error :text\n<--ErrorEnds-->".
            if (errorFromOutput.length() > 0) {
                toreturn.append("<--ErrorStarts-->").append(errorFromOutput).append("<--ErrorEnds-->");
            }

            output = toreturn.toString();
        } catch (Exception ex) {
            AMLog.debug("PowershellUtil :: getPSOutput() :: Exception occurred during Powershell DataCollection :: RESOURCEID :: " + props.getProperty("resourceid") + " for :: " + props.getProperty("HostName") + "SCRIPT :: " + filename + " :: Exception :: " + ex.getMessage());
            ex.printStackTrace();
            output = "";
        }
        return output;
    }

    /**
     * Escapes a value for use inside a PowerShell single-quoted string by
     * doubling every single-quote character PowerShell recognises.
     */
    private static String quotePSLiteral(String value) {
        // A null value passes through, and the concatenation in the command string then shows it
        // as null.
        if (value == null) {
            return null;
        }
        // The $1$1 back-reference repeats the matched character itself, so a curly quote is
        // doubled as the same curly quote: it's becomes it''s.
        return value.replaceAll("(['\u2018\u2019\u201A\u201B])", "$1$1");
    }
}
