/*
 * Runs Windows scripts through cscript or PowerShell against a local or remote host and turns
 * their text output into line vectors, header-keyed tables, JSON or CSV rows. executeCommands
 * loops over command names, calling execute for each and splitting the output into lines;
 * returnHash and executeWinServiceAction build on it. Every launcher first maps a host that
 * resolves to this machine or to loopback onto "localhost" with empty credentials. A global config
 * flag then picks one of two launch modes: Runtime.exec with the real password as an argument, or
 * ProcessBuilder with a masked password argument and the real password in a cleared environment
 * under the key host##user. The errorMessage field holds the last failure text recorded on this
 * instance and is read by later calls.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WMIUtil {

    /**
     * Written by executeCommands and both execute methods on failure; executeAndGetJSONData reads
     * it when execute returns null, so it reflects the most recent failing call on this instance.
     */
    public String errorMessage = null;

    /**
     * True when the name resolves to the same address as InetAddress.getLocalHost() or to a
     * loopback address. A lookup failure, such as an unknown host, prints the trace and yields
     * false, so the host is then treated as remote.
     */
    public boolean isResourceLocalHost(String resourceName) {
	boolean isLocal = false;
	try {
	    isLocal = InetAddress.getLocalHost().equals(InetAddress.getByName(resourceName));
	    if (!isLocal) {
		isLocal = InetAddress.getByName(resourceName).isLoopbackAddress();
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	return isLocal;
    }

    /**
     * Runs the single command held under "command" and parses its output as a table. The third
     * output line (index 2) is the whitespace-separated header, and each later line is a
     * tab-separated row stored under key i - 2. For example, with output lines [a, b, "Name
     * State", "x\ty"], key 1 maps to {Name=x, State=y}. If executeCommands reports ErrorMsg, the
     * map holds only "Error". An empty output vector throws at get(2), which is caught and leaves
     * the map empty.
     */
    public HashMap returnHash(Properties props) {
	String hostname = props.getProperty("HostName");
	String username = props.getProperty("UserName");
	String password = props.getProperty("Password");
	String command = props.getProperty("command");
	Hashtable services = new Hashtable();
	// executeCommands reads only the keys of this table, so the value has no effect.
	services.put(command, "1");
	Hashtable runningservices = executeCommands(hostname, username, password, services, new Vector(), props.getProperty("scriptfile"));
	System.out.println("RUNNINGSERVICES==" + runningservices);
	HashMap tabledetails = new HashMap();
	Vector OutputVector = null;
	String errorMessage = "";
	if (runningservices.get("ErrorMsg") != null) {
	    System.out.println("err11" + runningservices.get("ErrorMsg"));
	    String errorMessage1 = (String) runningservices.get("ErrorMsg");
	    tabledetails.put("Error", errorMessage1);
	}
	else {
	    try {
		OutputVector = (Vector) runningservices.get(command);
		StringTokenizer st = new StringTokenizer((String) OutputVector.get(2));
		ArrayList Header = new ArrayList();
		while (st.hasMoreTokens()) {
		    Header.add(st.nextToken());
		}
		// The raw header line is passed on because convertToPropsWithTab does its own tokenizing
		// and may strip columns from it.
		String HeaderString = (String) OutputVector.get(2);
		for (int i = 3; i < OutputVector.size(); i++) {
		    String element1 = (String) OutputVector.get(i);
		    Properties prop1 = convertToPropsWithTab(HeaderString, element1);
		    tabledetails.put(i - 2, prop1);
		}
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return tabledetails;
    }

    /**
     * Returns a table mapping each command name to a Vector of its output lines. A null or empty
     * command table, or a JVM not running on Windows, returns a table holding only ErrorMsg. A
     * command whose execute call returns null gets an empty Vector and is not counted as an error.
     * A line containing "Error #" stops reading that command, discards its lines, stores an empty
     * Vector and counts one error. ErrorMsg is added only when every command errored: with 3
     * commands and 2 errors, callers see two empty vectors and no ErrorMsg.
     */
    public Hashtable executeCommands(String hostName, String userName, String passWord, Hashtable commands, Vector args, String filename) {
	if (commands == null || commands.size() == 0) {
	    errorMessage = FormatUtil.getString("No Command to execute for host") + " " + hostName;
	    Hashtable err = new Hashtable();
	    err.put("ErrorMsg", errorMessage);
	    return err;
	}
	String osname = System.getProperty("os.name");
	// Resetting here means execute receives "localhost" and empty credentials, so its own local
	// check gives the same result.
	if (isResourceLocalHost(hostName)) {
	    userName = "";
	    passWord = "";
	    hostName = "localhost";
	}
	// The scripts run through cscript, which exists only on Windows. The message depends on
	// whether this process is a distributed probe or the server.
	if (!osname.startsWith("Windows")) {
	    if (NmsWrapperUtil.isDistributed()) {
		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"), null);
		errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
	    }
	    else {
		ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"), null);
		errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
	    }
	    Hashtable err = new Hashtable();
	    err.put("ErrorMsg", errorMessage);
	    return err;
	}

	String command = null;
	Vector outputVector = null;
	Hashtable commandsHash = new Hashtable();
	int errcount = 0;
	String outputOfCommand = null;
	try {
	    // Hashtable key order is not insertion order, so commands run in an unspecified order.
	    Enumeration e = commands.keys();
	    while (e.hasMoreElements()) {
		command = (String) e.nextElement();
		outputOfCommand = execute(hostName, userName, passWord, command, args, filename);
		if (outputOfCommand == null) {
		    commandsHash.put(command, new Vector());
		    continue;
		}
		StringTokenizer st = new StringTokenizer(outputOfCommand, "\n");
		outputVector = new Vector();
		while (st.hasMoreTokens()) {
		    String lineFromOutput = st.nextToken();
		    if (lineFromOutput.indexOf("Error #") >= 0) {
			// Only the last erroring command's line survives in errorMessage.
			errorMessage = lineFromOutput;
			outputVector = new Vector();
			errcount++;
			break;
		    }
		    outputVector.add(lineFromOutput);
		}
		commandsHash.put(command, outputVector);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	if (errcount == commands.size()) {
	    commandsHash.put("ErrorMsg", errorMessage);
	    return commandsHash;
	}
	return commandsHash;
    }

    /**
     * Passes flag false, so negative numeric values are kept as they are.
     */
    public Properties convertToPropsWithTab(String header, String row) {
	return convertToPropsWithTab(header, row, false);
    }

    /**
     * True only for text Integer.parseInt accepts: an optional sign and decimal digits within int
     * range. "4294967295" is out of range and returns false, and null also throws
     * NumberFormatException and returns false.
     */
    public boolean isNumber(String num) {
	try {
	    Integer.parseInt(num);
	    return true;
	}
	catch (NumberFormatException nfe) {
	    return false;
	}
    }

    /**
     * Pairs whitespace-separated header names with tab-separated row values by position. Row
     * values may therefore contain spaces, while header names cannot. A duplicate header name
     * keeps only the later value. When the counts match and flag is true, a negative int value has
     * 2^32 added so it reads as unsigned 32-bit: "-1" becomes "4294967295". If the counts never
     * match, Properties is returned empty unless the header contains "FileSize".
     */
    public Properties convertToPropsWithTab(String header, String row, boolean flag) {
	StringTokenizer outTok = new StringTokenizer(header);
	int headers = outTok.countTokens();
	StringTokenizer outTok1 = new StringTokenizer(row, "\t");
	int values = outTok1.countTokens();
	Properties p = new Properties();
	String temp = null, temp1 = null;
	// On a count mismatch, each occurrence of "Caption" and "Description" is removed from the
	// header text as a substring, so "CaptionName" becomes "Name". The count only drops when a
	// whole token disappears.
	if (headers != values) {

	    if (header.indexOf("Caption") != -1) {
		header = header.replaceAll("Caption", "");
	    }
	    if (header.indexOf("Description") != -1) {
		header = header.replaceAll("Description", "");
		AMLog.debug("headers replaced");
	    }

	    outTok = new StringTokenizer(header);
	    outTok1 = new StringTokenizer(row, "\t");
	    headers = outTok.countTokens();
	    values = outTok1.countTokens();

	}
	if (headers == values) {
	    for (int i = 0; i < headers; i++) {
		temp = outTok.nextToken();
		temp1 = outTok1.nextToken();
		if (flag && isNumber(temp1)) {
		    long val = Integer.parseInt(temp1);
		    if (val < 0) {
			// Math.pow(2, 32) is exactly 4294967296 as a double, so the long result is exact.
			val += (long) Math.pow(2, 32);
			temp1 = val + "";
		    }
		}
		p.setProperty(temp, temp1);
	    }
	}
	else if (header.indexOf("FileSize") != -1) {
	    try {
		for (int i = 0; i < headers; i++) {
		    temp = outTok.nextToken();
		    temp1 = outTok1.nextToken();
		    if (flag && isNumber(temp1)) {
			long val = Integer.parseInt(temp1);
			if (val < 0) {
			    val += (long) Math.pow(2, 32);
			    temp1 = val + "";
			}
		    }
		    p.setProperty(temp, temp1);
		}
	    }
	    catch (Exception e) {
		e.printStackTrace();
		return p;
	    }
	}
	return p;
    }

    /**
     * Runs execute and parses its output from the first "{" onward as a JSON object. A null output
     * gives {"ErrorMsg":[errorMessage]}, because append wraps the value in an array. Output with
     * no "{" but with "Error #" gives ErrorMsg holding the text from that marker to the end.
     * Output with neither gives an empty object.
     */
    public JSONObject executeAndGetJSONData(String host, String username, String password, String commandName, Vector args, String filename) throws JSONException {
	String jsonScriptData = execute(host, username, password, commandName, args, filename);
	JSONObject jsonObj = new JSONObject();
	if (jsonScriptData == null) {
	    jsonObj.append("ErrorMsg", String.valueOf(errorMessage));
	    return jsonObj;
	}
	// When both markers are present, "{" wins even if the error text comes first.
	int index = jsonScriptData.indexOf("{");
	int errIndex = jsonScriptData.indexOf("Error #");
	try {
	    if (index != -1) {
		jsonScriptData = jsonScriptData.substring(index);
		// If parsing throws, the assignment never happens, so the empty object created above is
		// returned after logging.
		jsonObj = new JSONObject(jsonScriptData);
	    }
	    else if (errIndex != -1) {
		jsonObj.append("ErrorMsg", jsonScriptData.substring(errIndex));
	    }
	}
	catch (Exception e) {
	    AMLog.debug("Exception occured while forming JSON Object from script output ::  ", e);
	}
	return jsonObj;
    }

    /**
     * Runs a script from conf/application/scripts under webnms.rootdir (wmiget.vbs when filename
     * is null) via cscript and returns every stdout line, each followed by "\n". A null
     * commandName passes only host and credentials. A commandName containing "namespace" adds
     * "virtual" and the name with "namespace" removed. Any other command is passed as the last
     * fixed argument. Any exception sets errorMessage and returns null.
     */
    public String execute(String host, String username, String password, String commandName, Vector args, String filename) {

	if(isResourceLocalHost(host)) {
		    username = "";
		    password = "";
		    host = "localhost";
	}

	Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
	StringBuilder commandOutput = new StringBuilder();
	Process p = null;
	String file = null;
	if (filename == null) {
	    // The path is wrapped in double quotes so spaces in the install directory stay in one
	    // argument. escapeCmdArgs is not applied to it.
	    file = "\"" + System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "wmiget.vbs\"";
	    filename = "wmiget.vbs";
	}
	else {
	    file = "\"" + System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + filename + "\"";
	}

	try {

	    String scriptExecute = null;
	    List<String> scriptArgs = new ArrayList<String>();

	    if (commandName == null) {
		if (isRuntimeInvocationMode) {
		    scriptExecute = "cscript //logo //T:300 " + file + " " + host + " \"" + username + "\" \"" + password + "\"";
		    scriptArgs.add("cscript");
		    scriptArgs.add("//logo");
		    scriptArgs.add("//T:300");
		    scriptArgs.add(file);
		    // addRuntimeArg skips a blank host. Username and password are always added, and a null
		    // value becomes the quoted text "null" via String.valueOf.
		    addRuntimeArg(scriptArgs, host);
		    scriptArgs.add(escapeCmdArgs(String.valueOf(username)));
		    scriptArgs.add(escapeCmdArgs(String.valueOf(password)));
		} else {

		    scriptArgs.add("cscript");
		    scriptArgs.add("//Logo");
		    scriptArgs.add("//T:300");
		    scriptArgs.add(file);
		    scriptArgs.add(escapeCmdArgs(host));
		    // In ProcessBuilder mode the command line carries only the "*****" placeholder, and
		    // the real password goes into the environment under host##user. If just one credential
		    // is empty, or either is null, no credential arguments are added and later arguments
		    // shift up two places.
		    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			scriptArgs.add(escapeCmdArgs(username));
			scriptArgs.add(escapeCmdArgs("*****"));
		    } 
		    else if ("".equals(username) && "".equals(password)) {
			scriptArgs.add(escapeCmdArgs(""));
			scriptArgs.add(escapeCmdArgs(""));
		    }
		}
	    } 
	    else if (commandName.indexOf("namespace") != -1) {
		if (isRuntimeInvocationMode) {
		    String arg4 = "virtual";
		    scriptExecute = "cscript //logo //T:300 " + file + " " + host + " \"" + username + "\" \"" + password + "\" \"" + arg4 + "\" \"" + commandName.replace("namespace", "") + "\"";
		    scriptArgs.add("cscript");
		    scriptArgs.add("//logo");
		    scriptArgs.add("//T:300");
		    scriptArgs.add(file);
		    addRuntimeArg(scriptArgs, host);
		    scriptArgs.add(escapeCmdArgs(String.valueOf(username)));
		    scriptArgs.add(escapeCmdArgs(String.valueOf(password)));
		    scriptArgs.add(escapeCmdArgs(arg4));
		    scriptArgs.add(escapeCmdArgs(commandName.replace("namespace", "")));
		} else {
		    scriptArgs.add("cscript");
		    scriptArgs.add("//Logo");
		    scriptArgs.add("//T:300");
		    scriptArgs.add(file);
		    scriptArgs.add(escapeCmdArgs(host));
		    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			scriptArgs.add(escapeCmdArgs(username));
			scriptArgs.add(escapeCmdArgs("*****"));
		    } 
		    else if ("".equals(username) && "".equals(password)) {
			scriptArgs.add(escapeCmdArgs(""));
			scriptArgs.add(escapeCmdArgs(""));
		    }
		    scriptArgs.add(escapeCmdArgs("virtual"));
		    commandName = commandName.replace("namespace", "");
		    scriptArgs.add(escapeCmdArgs(commandName));
		}
	    } 
	    else {

		int timeout = 300;
		Properties pr = new Properties();
		// For directorysize.vbs and localfolder.vbs with at least two args, element 0 must be a
		// Properties whose "timeout" sets the timeout, and element 1 must be an Integer. The
		// caller's Vector is rewritten in place to hold only that Integer. A missing "timeout"
		// makes parseInt throw, so the method returns null.
		if (args != null && args.size() > 1 && (filename.equals("directorysize.vbs") || filename.equals("localfolder.vbs"))) {
		    pr = (Properties) args.elementAt(0);
		    timeout = Integer.parseInt(pr.getProperty("timeout"));
		    int subDirCntChk = (Integer) args.elementAt(1);
		    args.removeAllElements();
		    args.add(subDirCntChk);
		} 
		else if (args != null && args.size() > 1 && filename.equals("filestatistics.vbs")) {
		    pr = (Properties) args.elementAt(0);
		    timeout = Integer.parseInt(pr.getProperty("timeout"));
		    String content = (String) args.elementAt(1);
		    String RuleType = (String) args.elementAt(2);
		    String lineCnt = (String) args.elementAt(3);
		    String prevMOD = (String) args.elementAt(4);
		    String displayName = (String) args.elementAt(5);
		    String rootdir = (String) args.elementAt(6);
		    int RegexCheck = (Integer) args.elementAt(7);
		    String failure_ruleType = (String) args.elementAt(8);
		    String failure_content = (String) args.elementAt(9);
		    int failure_regex = (Integer) args.elementAt(10);
		    AMLog.debug("content :" + content + "RuleType:" + RuleType + " lineCnt:" + lineCnt + " prevMOD:" + prevMOD + " displayName:" + displayName + " rootdir:" + rootdir + " RegexCheck:" + RegexCheck);
		    args.removeAllElements();
		    args.add(content);
		    args.add(RuleType);
		    args.add(lineCnt);
		    args.add(prevMOD);
		    args.add(displayName);
		    args.add(rootdir);
		    args.add(RegexCheck);
		    args.add(failure_content);
		    args.add(failure_ruleType);
		    args.add(failure_regex);
		}
		// Raises the timeout to at least 300 seconds: 120 becomes 300, and 600 stays 600. Only the
		// ProcessBuilder branch passes it to //T; runtime mode always uses //T:300.
		timeout = timeout <= 300 ? 300 : timeout;
		if (isRuntimeInvocationMode) {
		    scriptExecute = "cscript //logo //T:300 " + file + " " + host + " \"" + username + "\" \"" + password + "\" \"" + commandName + "\"";
		    scriptArgs.add("cscript");
		    scriptArgs.add("//logo");
		    scriptArgs.add("//T:300");
		    scriptArgs.add(file);
		    addRuntimeArg(scriptArgs, host);
		    scriptArgs.add(escapeCmdArgs(String.valueOf(username)));
		    scriptArgs.add(escapeCmdArgs(String.valueOf(password)));
		    scriptArgs.add(escapeCmdArgs(commandName));
		} else {
		    scriptArgs.add("cscript");
		    scriptArgs.add("//Logo");
		    scriptArgs.add("//T:" + timeout);
		    scriptArgs.add(file);
		    scriptArgs.add(escapeCmdArgs(host));
		    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			scriptArgs.add(escapeCmdArgs(username));
			scriptArgs.add(escapeCmdArgs("*****"));
		    } 
		    else if ("".equals(username) && "".equals(password)) {
			scriptArgs.add(escapeCmdArgs(""));
			scriptArgs.add(escapeCmdArgs(""));
		    }
		    scriptArgs.add(escapeCmdArgs(commandName));
		}
	    }
	    // For attributes.vbs and wmiget.vbs, runtime mode drops blank args through addRuntimeArg.
	    // For other scripts, every arg is quoted and kept, even when empty.
	    if (args != null && (filename.equals("attributes.vbs") || filename.equals("wmiget.vbs"))) {
		for (int i = 0; i < args.size(); i++) {
		    if (isRuntimeInvocationMode) {
			scriptExecute += " " + args.elementAt(i);
			addRuntimeArg(scriptArgs, args.elementAt(i));
		    } else {
			scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
		    }
		}
	    } 
	    else if (args != null) {
		for (int i = 0; i < args.size(); i++) {
		    if (isRuntimeInvocationMode) {
			scriptExecute += " \"" + args.elementAt(i) + "\"";
			scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
		    } else {
			scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
		    }
		}
	    }

	    if (isRuntimeInvocationMode) {
		p = Runtime.getRuntime().exec(scriptArgs.toArray(new String[scriptArgs.size()]));
	    } else {

		ProcessBuilder pb = new ProcessBuilder(scriptArgs);

		Map<String, String> env = pb.environment();
		// Clearing the environment means the child sees only the password variable, if one is set,
		// and no inherited variables.
		env.clear();

		if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			// removeTrailingQuotes strips one surrounding double quote from each part so the key
			// is unquoted. For example, host hostA and user admin give the key hostA##admin.
			String envPasswordKey =  removeTrailingQuotes(host) + "##" + removeTrailingQuotes(username);
			env.put(envPasswordKey,removeTrailingQuotes(password));
		}

		StringBuilder scriptToExecute = new StringBuilder();
		for (int i = 0; i < scriptArgs.size(); i++) {
			scriptToExecute.append(scriptArgs.get(i)+" "); 
		}
		scriptExecute = scriptToExecute.toString();
		p = pb.start();
	    }

	    // stderr is discarded on a daemon thread so a full stderr pipe cannot block the script
	    // while stdout is read here.
	    drainStream(p.getErrorStream());
	    BufferedReader br = null;
	    // Constants decides whether stdout is decoded with the configured WMI charset or the
	    // platform default.
	    if (Constants.isWMIEncoding) {
		br = new BufferedReader(new InputStreamReader(p.getInputStream(), Constants.getWmiEncoding()));
	    } 
	    else {
		br = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    }
	    String str = null;
	    while ((str = br.readLine()) != null) {
		// cscript prints this text when //T expires. The lines read so far plus a localized
		// message are returned, without waiting for the process.
		if (str.indexOf("Script execution time was exceeded") != -1) {
		    String errmsg = FormatUtil.getString("am.webclient.script.ExecTimeExceeded.text", new Object[] { host });
		    commandOutput.append(errmsg).append("\n");
		    br.close();
		    return commandOutput.toString();
		}
		commandOutput.append(str).append("\n");
	    }
	    // Reached after stdout hits end of stream. The exit code is not checked.
	    p.waitFor();
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	    errorMessage = ioe.toString();
	    return null;
	}
	catch (Exception ex) {
	    errorMessage = ex.toString();
	    ex.printStackTrace();
	    return null;
	}
	finally {
	    // Runs on every return path, including early ones. The child's stdout and stdin are
	    // closed, and close failures are ignored.
	    if (p != null) {
		try {
		    p.getInputStream().close();
		    p.getOutputStream().close();
		}
		catch (IOException e) {
		}
	    }
	}
	AMLog.debug("commandOutput :" + commandOutput);
	return commandOutput.toString();
    }

    /**
     * Runs the script named by commandName with host, credentials and every element of args, and
     * returns stdout as collected by a RuntimeProcessStreamReader. It returns null when
     * commandName is null. args must be non-null, or args.size() throws; the catch then returns
     * the still-null output. A timeout of -1 or below 300 becomes 300.
     */
    public String execute(String host, String username, String password, String commandName, Vector args, int timeout) {
	if (commandName == null) {
	    return null;
	}

	if (isResourceLocalHost(host)) {
	    username = "";
	    password = "";
	    host = "localhost";
	}

	Process p = null;
	String commandOutput = null;
	String vbscript = commandName;
	Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
	timeout = timeout != -1 && timeout >= 300 ? timeout : 300;
	String scriptDir = "\"" + System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + vbscript + "\"";
	String scriptExecute = "";
	try {
	    RuntimeProcessStreamReader readerThread = null;
	    if (isRuntimeInvocationMode) {
	        // In runtime mode cscript always gets //T:300. The timeout value only reaches the
	        // reader thread.
	        scriptExecute = "cscript //Logo //T:300 " + commandName + " " + host + " " + username + " " + password;
		List<String> runtimeArgs = new ArrayList<String>();
		runtimeArgs.add("cscript");
		runtimeArgs.add("//Logo");
		runtimeArgs.add("//T:300");
		addRuntimeArg(runtimeArgs, scriptDir);
		addRuntimeArg(runtimeArgs, host);
		// addRuntimeArg skips blank values, so for localhost the empty username and password are
		// left out entirely. The ProcessBuilder branch instead passes two empty quoted arguments.
		addRuntimeArg(runtimeArgs, username);
		addRuntimeArg(runtimeArgs, password);
		for (int i = 0; i < args.size(); i++) {
		    scriptExecute += " " + args.elementAt(i);
		    addRuntimeArg(runtimeArgs, args.elementAt(i));
		}
		p = Runtime.getRuntime().exec(runtimeArgs.toArray(new String[runtimeArgs.size()]));
	    } else {

		List<String> scriptArgs = new ArrayList<String>();
		scriptArgs.add("cscript");
		scriptArgs.add("//Logo");
		scriptArgs.add("//T:" + timeout);

		scriptArgs.add(scriptDir);
		scriptArgs.add(escapeCmdArgs(host));
		if (username != null && username.length() > 0 && password != null && password.length() > 0) {
		    scriptArgs.add(escapeCmdArgs(username));
		    scriptArgs.add(escapeCmdArgs("*****"));
		} 
		else if ("".equals(username) && "".equals(password)) {
		    scriptArgs.add(escapeCmdArgs(""));
		    scriptArgs.add(escapeCmdArgs(""));
		}

		for (int i = 0; i < args.size(); i++) {
		    scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
		}


		ProcessBuilder pb = new ProcessBuilder(scriptArgs);

		Map<String, String> env = pb.environment();
		env.clear();
			
		if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			String envPasswordKey = removeTrailingQuotes(host) + "##" + removeTrailingQuotes(username);
		       	env.put(envPasswordKey,removeTrailingQuotes(password));
		}
		StringBuilder scriptToExecute = new StringBuilder();
			for (int i = 0; i < scriptArgs.size(); i++) {
			scriptToExecute.append(scriptArgs.get(i)+" "); 
		}
		scriptExecute = scriptToExecute.toString();
		p = pb.start();
	    }
	    readerThread = new RuntimeProcessStreamReader(host, scriptExecute, p, timeout);
	    readerThread.start();
	    // waitFor blocks until the process exits. The loop then polls every 100 ms until the
	    // reader finishes or reports that its timeout was exceeded.
	    p.waitFor();
	    while (!readerThread.finished) {
		try {
		    Thread.sleep(100L);
		    if (readerThread.isTimeoutExceeded()) {
			break;
		    }
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	    // If the reader did not finish, its state is printed and killProcess and intr are called
	    // on it before the partial output is read.
	    if (!readerThread.finished) {
		StartUtil.printStr("host::::" + host + "   script::::" + vbscript + "        alive::::" + readerThread.isAlive() + "    outputBuff::::" + readerThread.outputBuff);
		readerThread.killProcess();
		readerThread.intr();
	    }
	    if (readerThread.outputBuff != null) {
		commandOutput = readerThread.outputBuff.toString();
	    }
	    if (readerThread.errorBuff != null && readerThread.errorBuff.length() > 0) {
		StartUtil.printStr("HOSTRESOURCE:VBSCRIPT:RUNTIME-ERROR:host::::" + host + "     script::::" + vbscript + "      errorBuff::::" + readerThread.errorBuff);
	    }
	    // clear is called only after outputBuff and errorBuff have been read.
	    readerThread.clear();
	    return commandOutput;
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	    errorMessage = ex.toString();
	    return commandOutput;
	}
	finally {
	    if (p != null) {
		try {
		    // exitValue throws IllegalThreadStateException while the process is still running, so
		    // only an unfinished process is destroyed.
		    p.exitValue();
		}
		catch (IllegalThreadStateException ex) {
		    p.destroy();
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		    p.destroy();
		}

		p = null;
	    }
	}
    }

    /**
     * For every resource and every service, runs restart_service.vbs through executeCommands,
     * passing the service name as the command and performAction as the extra argument. Resource
     * arrays supply name, user and password at indexes 0, 2 and 3, and service arrays supply the
     * name at index 0. It returns null if either map is null or empty. Otherwise it maps resId to
     * serviceId, then to either "#ERROR#" plus the message or the third output line. An exception
     * stops both loops and returns what was gathered.
     */
    public Map<String, Map<String, String>> executeWinServiceAction(int actionId, String performAction, Map<String, String[]> selectedResources, Map<String, String[]> selectedServices) {

	Map<String, Map<String, String>> servActionStatus = null;

	Iterator<String> itr_resource = null;
	Iterator<String> itr_services = null;

	try {
	    if (selectedResources == null || selectedResources.size() == 0) {
		return null;
	    }
	    if (selectedServices == null || selectedServices.size() == 0) {
		return null;
	    }
	    servActionStatus = new LinkedHashMap<String, Map<String, String>>();

	    Map<String, String> inner = null;

	    String resId = null;
	    String resourceName = null;
	    String userName = null;
	    String password = null;
	    String serviceId = null;

	    String[] arr = null;
	    String[] serviceInfo = null;

	    String servName = null;

	    Hashtable commands = null;
	    Vector args = null;

	    Hashtable result = null;

	    String errorMsg = null;

	    Vector servMsg = null;
	    String statusCode = null;

	    itr_resource = selectedResources.keySet().iterator();

	    while (itr_resource.hasNext()) {

		resId = itr_resource.next();

		arr = selectedResources.get(resId);

		resourceName = arr[0];
		userName = arr[2];
		password = arr[3];

		itr_services = selectedServices.keySet().iterator();

		while (itr_services.hasNext()) {

		    serviceId = itr_services.next();

		    serviceInfo = selectedServices.get(serviceId);

		    servName = serviceInfo[0];

		    commands = new Hashtable();
		    args = new Vector();

		    args.add(performAction);

		    commands.put(servName, servName);
		    // The service name is the only key, so ErrorMsg appears exactly when this one command
		    // hit "Error #" or executeCommands rejected the run, for example off Windows.
		    result = executeCommands(resourceName, userName, password, commands, args, "restart_service.vbs");

		    AMLog.debug("Windows Service Action: Action Id: " + actionId + "   Resource Name: " + resourceName + "     Service Name: " + servName + "    Action Results: " + result);

		    if (result != null && result.size() > 0) {

			inner = servActionStatus.get(resId);
			if (inner == null) {
			    inner = new LinkedHashMap<String, String>();
			    servActionStatus.put(resId, inner);
			}

			// ERROR MESSAGE
			errorMsg = (String)result.get("ErrorMsg");
			if (errorMsg != null && errorMsg.length() > 0) {
			    errorMsg = "#ERROR#" + errorMsg;
			    inner.put(serviceId, errorMsg);
			    continue;
			}

			servMsg = (Vector)result.get(servName);
			// A status is recorded only when the output has exactly three lines. Any other count
			// leaves no entry for that service.
			if (servMsg != null && servMsg.size() == 3) {
			    statusCode = (String)servMsg.get(2); // Status Code
			    inner.put(serviceId, statusCode);
			}
		    }

		}
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}

	return servActionStatus;
    }

    /**
     * Runs a .ps1 script from scripts/ps through PowerShell or a .vbs script through cscript, and
     * returns the rows that RuntimeProcessStreamReader collects in outputfromCSV. Any other
     * extension returns null. Any exception is logged, and the method returns the rows set so far,
     * which is null unless the reader had finished.
     */
    public List getOutputAsCSV(String host, String username, String password, Vector args, int timeout, String scriptname) {

	String commandName = "";
	Process p = null;
	List rows = null;
	Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
	try {
	    timeout = timeout != -1 && timeout >= 300 ? timeout : 300; //timeout needs to set as 300 as default

	    String scriptExecute ="";
	    List<String> scriptArgs = new ArrayList<String>();

	    if (scriptname.endsWith("ps1")) {
		if (isRuntimeInvocationMode) {
		    // Doubling single quotes keeps each value inside the single-quoted PowerShell literal
		    // built below: a'b becomes 'a''b'. A null host or credential throws here, and the
		    // method returns null.
		    host = host.replace("'", "''");
		    username = username.replace("'", "''");
		    password = password.replace("'", "''");

		    // The path is relative, so getAbsolutePath resolves it against the JVM working
		    // directory rather than webnms.rootdir.
		    String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "ps" + File.separator + scriptname;
		    File psFile = new File(psFilePath);

		    scriptExecute = "powershell.exe -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden " + "-File \"" + psFile.getAbsolutePath() + "\" '" + host + "' '" + username + "' '" + password + "'";
		    scriptArgs.add("powershell.exe");
		    scriptArgs.add("-ExecutionPolicy");
		    scriptArgs.add("Bypass");
		    scriptArgs.add("-NoLogo");
		    scriptArgs.add("-NonInteractive");
		    scriptArgs.add("-NoProfile");
		    scriptArgs.add("-WindowStyle");
		    scriptArgs.add("Hidden");
		    scriptArgs.add("-File");
		    scriptArgs.add("\"" + psFile.getAbsolutePath() + "\"");
		    scriptArgs.add("'" + host.replace("\"", "") + "'");
		    scriptArgs.add("'" + username.replace("\"", "") + "'");
		    scriptArgs.add("'" + password.replace("\"", "") + "'");
		} else {
		    String scriptDir = "\"" + System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "ps" + File.separator + scriptname + "\"";

		    scriptArgs.add("powershell.exe");
		    scriptArgs.add("-ExecutionPolicy");
		    scriptArgs.add("Bypass");
		    scriptArgs.add("-NoLogo");
		    scriptArgs.add("-NonInteractive");
		    scriptArgs.add("-NoProfile");
		    scriptArgs.add("-WindowStyle");
		    scriptArgs.add("Hidden");
		    scriptArgs.add("-File");
		    // escapePSArgs wraps the already double-quoted path in single quotes, so the double
		    // quotes stay inside it.
		    scriptArgs.add(escapePSArgs(scriptDir));
		    scriptArgs.add(escapePSArgs(host));
		    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			scriptArgs.add(escapeCmdArgs(username));
			scriptArgs.add(escapeCmdArgs("*****"));
		    } else if ("".equals(username) && "".equals(password)) { //checked for empty string
			scriptArgs.add(escapeCmdArgs(""));
			scriptArgs.add(escapeCmdArgs(""));
		    }
		}
	    } else if (scriptname.endsWith("vbs")) {
		if (isRuntimeInvocationMode) {
		    // Runtime-mode .vbs scripts are located under NmsUtil.AIM_ROOT, which is quoted on its
		    // own before the relative path is appended.
		    commandName = "\"" + NmsUtil.AIM_ROOT + "\"" + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + scriptname;
		    scriptExecute = "cscript //NoLogo //T:300 " + commandName + " " + host + " " + username + " " + password;
		    scriptArgs.add("cscript");
		    scriptArgs.add("//NoLogo");
		    scriptArgs.add("//T:300");
		    scriptArgs.add(commandName);
		    addRuntimeArg(scriptArgs, host);
		    addRuntimeArg(scriptArgs, username);
		    addRuntimeArg(scriptArgs, password);
		} else {
		    String scriptDir = "\"" + System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + scriptname + "\"";
		    scriptArgs.add("cscript");
		    scriptArgs.add("//Logo");
		    scriptArgs.add("//T:" + timeout);
		    scriptArgs.add(scriptDir);
		    scriptArgs.add(escapeCmdArgs(host));
		    if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			scriptArgs.add(escapeCmdArgs(username));
			scriptArgs.add(escapeCmdArgs("*****"));
		    } else if ("".equals(username) && "".equals(password)) {
			scriptArgs.add(escapeCmdArgs(""));
			scriptArgs.add(escapeCmdArgs(""));
		    }
		}
	    } else {
		AMLog.audit("null is returned here   ");
		return null;
	    }
	    if (args != null) {
		for (int i = 0; i < args.size(); i++) {
		    if (isRuntimeInvocationMode) {
			scriptExecute += " " + args.elementAt(i);
			addRuntimeArg(scriptArgs, args.elementAt(i));
		    } else {
			scriptArgs.add(escapeCmdArgs(String.valueOf(args.elementAt(i))));
		    }
		}
	    }

	    if (isRuntimeInvocationMode) {
		p = Runtime.getRuntime().exec(scriptArgs.toArray(new String[scriptArgs.size()]));
	    } else {

		ProcessBuilder pb = new ProcessBuilder(scriptArgs);
		Map<String, String> env = pb.environment();
		env.clear();

		if (username != null && username.length() > 0 && password != null && password.length() > 0) {
			String envPasswordKey = removeTrailingQuotes(host) + "##" + removeTrailingQuotes(username);
		       	env.put(envPasswordKey,removeTrailingQuotes(password));
		}
		StringBuilder scriptToExecute = new StringBuilder();
		for (int i = 0; i < scriptArgs.size(); i++) {
			scriptToExecute.append(scriptArgs.get(i)+" "); 
		}
		scriptExecute = scriptToExecute.toString();
		p = pb.start();
	    }
	    RuntimeProcessStreamReader readerThread = null;
	    // The two reader constructions differ only in the final boolean, which is true for
	    // PowerShell scripts.
	    if (scriptname.endsWith("ps1")) {
		readerThread = new RuntimeProcessStreamReader(host, scriptExecute, p, timeout, true, "", true);
	    } else {
		readerThread = new RuntimeProcessStreamReader(host, scriptExecute, p, timeout, true, "", false);
	    }
	    readerThread.start();
	    // Unlike execute with a timeout, there is no waitFor here. This loop alone waits, until
	    // the reader finishes or reports that its timeout was exceeded.
	    while (!readerThread.finished) {
		try {
		    Thread.sleep(100L);
		    if (readerThread.isTimeoutExceeded()) {
			break;
		    }
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	    if (!readerThread.finished) {
		AMLog.audit("runtime process is not completed    ");
		StartUtil.printStr("host::::" + host + "   script::::" + scriptname + "        alive::::" + readerThread.isAlive() + "    outputBuff::::" + readerThread.outputBuff);
		readerThread.killProcess();
		readerThread.intr();
	    }
	    if (readerThread.outputfromCSV != null) {
		rows = readerThread.outputfromCSV;
	    }
	    if (readerThread.errorBuff != null && readerThread.errorBuff.length() > 0) {
		StartUtil.printStr("HOSTRESOURCE:SCRIPTERROR:RUNTIME-ERROR:host::::" + host + "     script::::" + scriptname + "      errorBuff::::" + readerThread.errorBuff);
	    }
	    readerThread.clear();
	    return rows;
	} catch (Exception e) {
	    AMLog.debug("Excetpion while executing the Script " + e.getMessage());
	    e.printStackTrace();
	} finally {
	    if (p != null) {
		try {
		    p.exitValue();
		}
		catch (IllegalThreadStateException ex) {
		    ex.printStackTrace();
		    p.destroy();
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		    p.destroy();
		}
		p = null;
	    }
	}
	return rows;
    }
    
    /**
     * Reads and discards bytes until end of stream or an IOException, then closes the stream. The
     * thread is a daemon so it never keeps the JVM alive.
     */
    private static void drainStream(final InputStream in) {
	Thread drainer = new Thread() {
	    public void run() {
		try {
		    byte[] buf = new byte[1024];
		    while (in.read(buf) != -1) {
		    }
		}
		catch (IOException e) {
		}
		finally {
		    try {
			in.close();
		    }
		    catch (IOException e) {
		    }
		}
	    }
	};
	drainer.setDaemon(true);
	drainer.start();
    }

    /**
     * Blank or whitespace-only values are skipped entirely. A null value becomes the non-blank
     * text "null" and is added quoted.
     */
    private static void addRuntimeArg(List<String> command, Object value) {
	String arg = String.valueOf(value);
	if (arg.trim().length() > 0) {
	    command.add(escapeCmdArgs(arg));
	}
    }

    /**
     * Removes every double quote and then wraps the whole value in double quotes: ab"c becomes
     * "abc", and an empty string becomes "". Null is returned unchanged.
     */
    public static String escapeCmdArgs(String input) {
	String toreturn = input;
	if(input !=null){
	   input = input.replace("\"", "");
	   toreturn = "\"" + input + "\"";
	}
	return toreturn;
    }

    /**
     * Doubles single quotes, puts a backtick before each &, removes one leading and one trailing
     * single quote, then wraps the result in single quotes. For example, a&b becomes 'a`&b', and
     * 'x' becomes ''x'' then 'x' then ''x''. Null is returned unchanged.
     */
    public static String escapePSArgs(String input) {
	String toreturn = input;
	if(input !=null){
	   input = input.replace("'", "''");
	   input = input.replace("&", "`&");
	   input = input.replaceAll("^'|'$", "");
	   toreturn = "'" + input + "'";
	}
	return toreturn;
    }
    
    /**
     * Removes at most one double quote at the start and one at the end: "abc" becomes abc. Null
     * and empty input are returned unchanged.
     */
    public static String removeTrailingQuotes (String input){
		String toreturn = input;
		if (input != null && input.length() > 0)
		{
		   toreturn = input.replaceAll("^\"|\"$", "");
		}
		return toreturn;
	}
}
