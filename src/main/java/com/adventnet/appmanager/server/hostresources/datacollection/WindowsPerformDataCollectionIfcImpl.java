/*
 * Runs Windows Script Host (cscript) VBScripts against a local or remote Windows host and turns
 * their text output into a Hashtable keyed by script name, mostly holding Vectors of output lines,
 * plus an "ErrorMsg" entry when all scripts failed. doAndGetResult with a Hashtable runs each
 * script as its own process through executeCommands. doAndGetResult with a comma-separated String
 * runs them together via windowsScripts.vbs, splits the output by start and end marker lines in
 * parseAndFeedResultIntoHashTable, and falls back to the per-script path when that fails. Both
 * launch processes through execute, which picks Runtime.exec or ProcessBuilder from a global
 * config flag, polls a reader thread every 100 ms and kills a process past its timeout. Scripts
 * with empty output may be re-run once, and the instance fields errorMessage and isTimedout carry
 * the last error and a timeout flag through these steps.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RuntimeProcessStreamReader;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public  class WindowsPerformDataCollectionIfcImpl implements PerformDataCollectionIfc {
	/**
	 * Holds the latest error text, which is a validation message, an "Error #" line from script
	 * output or an exception's toString; the result builders copy it into the "ErrorMsg" entry.
	 */
	public String errorMessage = null;
	/**
	 * Set to true by the combined-script execute when its reader reports the timeout exceeded;
	 * doAndGetResult with a String copies it into the "timedout" entry as text.
	 */
	private boolean isTimedout = false;	
	/**
	 * Static count of timeouts seen by the new streaming path of the combined execute, shared by
	 * all instances and only printed.
	 */
	private static int totalTimeOuts = 0;
	private static int totalMonitorsPolled = 0;
	/**
	 * Static counter bumped on each combined execute; its value is appended to the host as
	 * host_index in that run's log lines.
	 */
	public static int index = 0;

	/**
	 * Performs no setup; every call reads what it needs from its own Properties.
	 */
	public void initialize(Properties props)
	{
	}


	/**
	 * <code>doAndGetResult </code> performs the data collection part
	 * @param objProps the <code>java.util.Properties </code> holding the monitor properties
	 * like resourcename, ipaddress,hostname, thresholds etc
	 * @param listOfCmds the commands to be executed
	 * @return the <code>java.util.Hashtable</code> object containing all the data corresponding to the commands
	 * passed to the method
	 *
	 */

	public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds)
	{
		// These credentials are used only for a remote target; for the local machine empty strings
		// are passed instead.
		String host = objProps.getProperty("targetAddress");
		String userName = objProps.getProperty("userName");
		String password = objProps.getProperty("password");
		// -1 means no timeout was given; execute turns it, like any value below 300, into 300
		// seconds.
		int timeout = -1;
		//getting timeout properties
		String timeOutValue = objProps.getProperty("TIMEOUT");
		// A missing value or the literal text "null" (any case, spaces ignored) leaves -1;
		// parseInt does not trim, so " 600 " or "abc" also end at -1 through the catch.
		boolean isValid = (timeOutValue != null && !timeOutValue.trim().equalsIgnoreCase("null")) ? true:false;
		if(isValid)
		{
			try{
			timeout = Integer.parseInt(timeOutValue);
			}catch(Exception ex){
				timeout = -1;
			}
		}
		// For the local machine the scripts get empty user and password, so the process is
		// launched with credentials blank or left out.
		if (isResourceLocalHost(host)){
			return executeCommands(host,"","",listOfCmds,timeout);
		}
		else {
			return executeCommands(host,userName,password,listOfCmds,timeout);
		}
	}

	//this method checks wheher the resource selected to create monitor is same as localhost(wheather the server and resource runs on same machine.)
	public boolean isResourceLocalHost(String resourceName){
		boolean isLocal = false;
		try{
			// True when the name resolves to the same address as InetAddress.getLocalHost(), such
			// as this machine's own host name.
			isLocal = InetAddress.getLocalHost().equals(InetAddress.getByName(resourceName));
			if( ! isLocal) {
					isLocal = InetAddress.getByName(resourceName).isLoopbackAddress();
			}
		}catch(Exception e){
			// A name that cannot be resolved ends here and the method returns false, so such a
			// target is handled as remote.
			e.printStackTrace();
		}
		return isLocal;
	}


	private Hashtable executeCommands(String hostName,String userName,String passWord,Hashtable commands,int timeout)
	{

		// A fresh empty argument Vector; executeCommands fills and clears it for each command.
		Vector args = new Vector();
		return executeCommands( hostName, userName, passWord, commands, args, timeout);
	}

	/**
	 * <code>executeCommands </code> performs the data collection of vbscripts
	 * @param hostName the resource of monitor
	 * @param userName for vbscript execution
	 * @param passWord for vbscript execution
	 * @param commands for vbscript execution
	 * @param args the arguments-if any- passed to the vbscripts 
	 * @return the <code>java.util.Hashtable</code> object containing all the data corresponding to the commands
	 * passed to the method
	 *
	 */ 
	public Hashtable executeCommands(String hostName,String userName,String passWord,Hashtable commands,Vector args)
	{
		// -1 stands for no timeout, which execute raises to 300 seconds.
		return executeCommands( hostName, userName, passWord, commands, args, -1);
	}
	

	public Hashtable executeCommands(String hostName,String userName,String passWord,Hashtable commands,Vector args,int timeout)
	{
		// A null or empty command table returns a table holding only "ErrorMsg"; no process is
		// started.
		if(commands == null || commands.size() == 0)
		{
			errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("No Command to execute for host")) +" "+ hostName;
			ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("No Command to execute for host ")+hostName,null);
			Hashtable err = new Hashtable();
			err.put("ErrorMsg",errorMessage);
			return err;
		} 

		// cscript exists only on Windows, so any other os.name returns an error table; the message
		// names a probe or the server depending on NmsWrapperUtil.isDistributed().
		String osname = System.getProperty("os.name");
		
		// Check if the server is running in Windows platform
		if (!osname.startsWith("Windows"))
		{
			if(NmsWrapperUtil.isDistributed()) {
				ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
			} else {
				ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
			}
			 
			Hashtable err = new Hashtable();
			err.put("ErrorMsg",errorMessage);
			return err;
		}

		// errcount counts commands whose output held an "Error #" line; when it equals the number
		// of commands the result gets "ErrorMsg". anyError is per command and reset at the end of
		// each pass.
		int errcount = 0;
		boolean anyError=false;
		// Created only when some command returns empty output, and fed to the resend step.
		ArrayList emptyOutputCommands = null;
		
		Hashtable commandsHash = new Hashtable();
		try
		{
			// Hashtable key order is unspecified, so the commands run one after another, each as a
			// separate process, in no fixed order.
			for(Enumeration e=commands.keys();e.hasMoreElements();)
			{
				// args is shared across iterations: getArgs appends the disk.vbs drive type and it
				// is cleared after each command, so arguments never carry over to the next script;
				// the caller's Vector is emptied as well.
				String command = (String)e.nextElement();
				// get argument to be passed to the .vbs file, if any.
				getArgs(command, args);
				// Blocks until the script ends or the reader reports the timeout; a null result
				// means the process could not be run or no output was read.
				String outputOfCommand = execute(hostName,userName,passWord,command,args,timeout);
				if(outputOfCommand != null)
				{
					// Output is split on newlines, so each Vector element is one line;
					// StringTokenizer skips empty lines and keeps any carriage return at a line
					// end.
					StringTokenizer st = new StringTokenizer(outputOfCommand,"\n");
					Vector outputVector = new Vector();

					while(st.hasMoreTokens())
					{
						String lineFromOutput = st.nextToken();
						// The first line containing "Error #" discards the lines collected so far
						// and stops reading, so a failing command maps to an empty Vector and
						// errorMessage holds that line.
						if(lineFromOutput.indexOf("Error #") < 0)
						{
							outputVector.add(lineFromOutput);
						}else{
							anyError=true;
							errorMessage = lineFromOutput;
							outputVector = new Vector();
							errcount++;
							break;
						}
					}
					// Stored even when empty, so every input command has a key in the result.
					commandsHash.put(command,outputVector);

					// A command with no lines or exactly two lines is listed as empty output, e.g.
					// a 2-line output is resent while a 3-line one is not; commands that failed
					// with "Error #" are never resent.
					if((!anyError) && (outputVector == null || outputVector.size() == 0 || outputVector.size() == 2)){
						if(emptyOutputCommands == null){
							emptyOutputCommands = new ArrayList();
						}
						emptyOutputCommands.add(command);
					}
				}else{
					// A null output is stored as an empty Vector but counts neither as an error
					// nor as empty output, so it is not resent.
					commandsHash.put(command,new Vector());
				}
				args.clear();
				anyError = false;
			}

			// Example: 3 commands that all returned an "Error #" line give errcount 3 == 3, so the
			// table is returned at once with "ErrorMsg" and no resend is tried.
			if(errcount == commands.size())
			{
				commandsHash.put("ErrorMsg",errorMessage);
				return commandsHash;
			}

			if( (emptyOutputCommands != null) && (emptyOutputCommands.size() > 0)){
				// Resending happens only when this constant equals "true" ignoring case; otherwise
				// the empty Vectors stay in the result.
				String resend = Constants.resendVbScripts;
				AMLog.debug("HOSTRESOURCE:VBSCRIPT EXECUTION: resourcename=======>"+hostName+"       Empty Output Commands======>"+emptyOutputCommands+"       resend: "+resend);

				if( (resend != null) && resend.equalsIgnoreCase("true")){
					// The returned table replaces commandsHash; errcount is passed along so errors
					// found while resending still count toward the all-failed check.
					commandsHash = reSendEmptyOutputCommands(hostName, userName, passWord, emptyOutputCommands, commandsHash, errcount, commands.size());
				}
			}

		}catch(Exception e){
				// An exception stops the remaining commands; whatever was collected so far is
				// still returned.
				e.printStackTrace();
		}

		// Repeats the all-failed check so the error key is also set on the path through the catch
		// block.
		if(errcount == commands.size())
		{
			commandsHash.put("ErrorMsg",errorMessage);
		}
		return commandsHash;
	}

	// call execute method with default timeout. 
	public String execute(String host, String username, String password, String commandName, Vector args) {
		// 300 seconds is also the floor execute applies to any timeout.
		return execute( host,  username,  password,  commandName,  args, 300);
	}

	/**
	 * <code>execute </code> performs the execution of the vbscript
	 * @param host resource
	 * @param username of host
	 * @param password of host
	 * @param commandName vbscript name
	 * @param args arguments to vbscript
	 * @param timeout
	 * @return the <code>java.lang.String</code> object containing the output from the vbscript
	 *
	 */
	public String execute(String host,String username, String password,String commandName,Vector args,int timeout)
	{
		// A null script name returns null without starting a process.
		if(commandName == null){
			return null;
		}

		Process p = null;
		String commandOutput = null;
		String vbscript = commandName;
		// Absolute script path under the webnms.rootdir system property's conf/application/scripts
		// folder, wrapped in double quotes so a path with spaces stays one argument.
		String scriptDir = "\""+System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"application"+File.separator+"scripts"+File.separator+commandName+"\"";

		// scriptExecute is only a text form of the command line handed to the reader thread. The
		// timeout below is clamped: -1 or 120 become 300, 600 stays 600, and the result goes to
		// cscript as //T: seconds.
		String scriptExecute = "";
		//to ensure the timeout always >= 300
		timeout = (timeout == -1) ? 300 : ((timeout >= 300 ) ? timeout : 300);

		// Resolved once; a local target gets "localhost" as the host argument in both modes.
		boolean isResourceLocalHost = isResourceLocalHost(host);

		try
		{
			// The global flag selects Runtime.exec with an argument array; otherwise
			// ProcessBuilder is used with a cleared environment that carries the password.
			if(DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime")){
				// The process gets its arguments from buildRuntimeCommand, which escapes values
				// and drops blank ones; this string only goes to the reader thread.
				scriptExecute = "cscript //Logo //T:"+timeout+" "+commandName+" "+host+" "+username+" "+password;
				if(isResourceLocalHost){
					scriptExecute = "cscript //Logo //T:"+timeout+" "+commandName+" localhost";
				}
								
				for(int i = 0; i< args.size();i++){
					scriptExecute += (" "+args.elementAt(i));
				}

				// The extra arguments become strings; for disk.vbs this is the quoted drive type
				// added by getArgs.
				List<String> extraArgs = new ArrayList<String>();
				for(int i = 0; i< args.size();i++){
					extraArgs.add(String.valueOf(args.elementAt(i)));
				}
				p =  Runtime.getRuntime().exec(buildRuntimeCommand(commandName, host, username, password, isResourceLocalHost, timeout, extraArgs));
			}else{
				List<String> scriptArgs = new ArrayList<String>();
				// Local target: only "localhost" follows the script path, with no credentials.
				if(isResourceLocalHost){
					scriptArgs.add("cscript");
					scriptArgs.add("//Logo");
					scriptArgs.add("//T:" + timeout);
					scriptArgs.add(scriptDir);
					scriptArgs.add(WMIUtil.escapeCmdArgs("localhost"));
				}else{
					scriptArgs.add("cscript");
					scriptArgs.add("//Logo");
					scriptArgs.add("//T:" + timeout);
					scriptArgs.add(scriptDir);
					scriptArgs.add(WMIUtil.escapeCmdArgs(host));
					// With both credentials set, the user name goes on the command line and the
					// password slot gets the fixed mask "*****"; the real password travels in the
					// environment below.
					if(username != null && username.length() >0 && password != null && password.length() >0){
						scriptArgs.add(WMIUtil.escapeCmdArgs(username));
						scriptArgs.add(WMIUtil.escapeCmdArgs("*****"));
					}else if(("".equals(username))&&("".equals(password))){
						scriptArgs.add(WMIUtil.escapeCmdArgs(""));
						scriptArgs.add(WMIUtil.escapeCmdArgs(""));
					}
				}

				// Script arguments are escaped one by one with WMIUtil.escapeCmdArgs.
				for(int i = 0; i< args.size();i++){
					scriptArgs.add(WMIUtil.escapeCmdArgs(String.valueOf(args.elementAt(i))));
				}

				ProcessBuilder pb = new ProcessBuilder(scriptArgs);
				Map<String, String> env = pb.environment();
				// The environment is emptied, so the child sees only the password variable added
				// next, if any.
				env.clear();
				if(username != null && username.length() > 0 && password != null && password.length() > 0){
					// The key is host##user, each passed through WMIUtil.removeTrailingQuotes,
					// e.g. host server1 and user admin give the key "server1##admin".
					final String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
					env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
				}

				// The joined string, with the masked password, is only passed to the reader thread
				// as text.
				StringBuilder scriptToExecute = new StringBuilder();
				for(int i=0; i< scriptArgs.size(); i++){
						scriptToExecute.append(scriptArgs.get(i) + " ");
				}

				scriptExecute = scriptToExecute.toString();
				p = pb.start();
			}

			// The reader thread collects process output into outputBuff and errorBuff and tracks
			// the timeout; it starts right after the process so output is read while the script
			// runs.
			RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host,scriptExecute,p,timeout);
			readerThread.start();

			// Polls every 100 ms and leaves when the reader finishes or reports the timeout
			// exceeded; an exception during sleep is printed and polling goes on.
			while(!readerThread.finished){
				try{
					Thread.sleep(100);
					if(readerThread.isTimeoutExceeded()){
						break;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

			// Still running after the timeout: the state is printed, the process killed and the
			// reader interrupted, and partial output may still be returned below.
			if(!readerThread.finished)
			{
				StartUtil.printStr("host::::"+host+"   script::::"+vbscript+"        alive::::"+readerThread.isAlive()+"    outputBuff::::"+readerThread.outputBuff);
				readerThread.killProcess();
				readerThread.intr();
			}

			// Whatever was read, even partial, becomes the return value; stderr text is only
			// printed.
			if(readerThread.outputBuff != null ){
				commandOutput = readerThread.outputBuff.toString();
			}
			if(readerThread.errorBuff != null && readerThread.errorBuff.length() > 0)
			{
				StartUtil.printStr("HOSTRESOURCE:VBSCRIPT:RUNTIME-ERROR:host::::"+host+"     script::::"+vbscript+"      errorBuff::::"+readerThread.errorBuff);
			}
			readerThread.clear();
		}
		catch(Exception ex){
			ex.printStackTrace();
			// On failure the exception text becomes errorMessage and the method returns the output
			// read so far, usually null.
			errorMessage = ex.toString();
		}
		finally
		{
			//To ensure the process present
			if(p != null){
				try{	
					// exitValue throws IllegalThreadStateException while the process is still
					// alive, which leads to destroy; a finished process is left as is.
					p.exitValue();
				
				}catch(IllegalThreadStateException ex){
					p.destroy();
				}catch(Exception ex){
					ex.printStackTrace();
					p.destroy();
				}
				p = null;
			}
		}
		return commandOutput;
	}


	/**
	 * Re-runs each listed script once through the 300-second default execute and overwrites its
	 * entry in commandsHash, parsing output the same way as executeCommands.
	 */
	private Hashtable reSendEmptyOutputCommands(String hostName,String userName,String passWord,ArrayList emptyCommands,Hashtable commandsHash,int errcount,int totalCmds)
	{
		try{
			// One args Vector is reused; getArgs fills it for disk.vbs and it is cleared after
			// each script.
			Vector args = new Vector();
			for(int i =0; i< emptyCommands.size();i++)
			{
				String command = (String)emptyCommands.get(i);
				getArgs(command, args);
				String outputOfCommand = execute(hostName,userName,passWord,command,args);
				AMLog.debug("HOSTRESOURCE:VBSCRIPT EXECUTION: resourcename=======>"+hostName+"       command======>"+command+"       outputOfCommand (re-send) ====> "+outputOfCommand);
				if(outputOfCommand != null)
				{
					StringTokenizer st = new StringTokenizer(outputOfCommand,"\n");
					Vector outputVector = new Vector();

					while(st.hasMoreTokens())
					{
						String lineFromOutput = st.nextToken();
						if(lineFromOutput.indexOf("Error #") < 0)
						{
							outputVector.add(lineFromOutput);
						}else{

							outputVector = new Vector();
							errorMessage = lineFromOutput;
							// errcount continues from the caller's count, so e.g. 2 earlier errors
							// plus 1 here out of 3 scripts marks the whole run as failed.
							errcount++;
							break;
						}
					}
					commandsHash.put(command,outputVector);
				}else{
					// A null output again leaves an empty Vector for that script.
					commandsHash.put(command,new Vector());
				}
				args.clear();
			}
		}catch(Exception ex){
			// An exception stops the remaining resends; entries already updated are kept.
			ex.printStackTrace();
		}
		if(errcount == totalCmds)
		{
			commandsHash.put("ErrorMsg",errorMessage);
		}
		return commandsHash;
	}

	// builds the cscript command as separate arguments for the runtime invocation mode
	private String[] buildRuntimeCommand(String script, String host, String username, String password, boolean isLocal, int timeout, List<String> extraArgs) {
		// Builds cscript //Logo //T:<timeout> <script>, then either localhost or host, user and
		// password, then the extra arguments.
		List<String> cmd = new ArrayList<String>();
		cmd.add("cscript");
		cmd.add("//Logo");
		cmd.add("//T:" + timeout);
		cmd.add(script);
		// For a remote target each value goes through addRuntimeArg, which skips blank ones; with
		// an empty user and password only the host follows the script, e.g. [cscript, //Logo,
		// //T:300, s.vbs, <escaped host>].
		if(isLocal){
			cmd.add("localhost");
		}else{
			addRuntimeArg(cmd, host);
			addRuntimeArg(cmd, username);
			addRuntimeArg(cmd, password);
		}
		for(String extra : extraArgs){
			addRuntimeArg(cmd, extra);
		}
		return cmd.toArray(new String[cmd.size()]);
	}

	private void addRuntimeArg(List<String> cmd, String value) {
		// String.valueOf turns null into the text "null", which is not blank and is therefore
		// added.
		String v = String.valueOf(value);
		// Empty or whitespace-only values are left out entirely rather than passed as empty
		// arguments.
		if(v.trim().length() > 0){
			cmd.add(WMIUtil.escapeCmdArgs(v));
		}
	}

	// adds the configured drive type as argument for disk.vbs
	private void getArgs(String command, Vector args) {
		try{
			// Only disk.vbs takes an argument: the drive type from the global config, wrapped in
			// double quotes and appended to args, e.g. a configured value X becomes the argument
			// "X" with the quotes.
			if( command.equals("disk.vbs")) {
				String driveType = DBUtil.getGlobalConfigValue("am.server.windows.disk.monitoring.type");				
					
					args.add("\""+driveType+"\"");
			}
		}catch(Exception ex){
			// A config lookup failure is printed and the script runs without the argument.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Data collection function.
	 * Executes the given scripts together through "windowsScripts.vbs".
	 * 
	 * The output of each script starts with a line ending with "_OUTPUT_ST" and ends with a line ending with "_OUTPUT_END". (without double quotes)
	 * 
	 * If running the combined script fails, all the scripts are invoked individually.
	 * 
	 * @param objProps
	 * @param scriptsToBeExecuted : contains scripts to be executed
	 * @return the <code>java.util.Hashtable</code> object containing all the data corresponding to the commands
	 */
	public Hashtable doAndGetResult(Properties objProps, String scriptsToBeExecuted)
	{		
		// Same property keys as the Hashtable overload, but the timeout defaults to 300 instead of
		// -1.
		String host = objProps.getProperty("targetAddress");
		String userName = objProps.getProperty("userName");
		String password = objProps.getProperty("password");
		int timeout = 300;
		//getting timeout properties
		String timeOutValue = objProps.getProperty("TIMEOUT");
		boolean isValid = (timeOutValue != null && !timeOutValue.trim().equalsIgnoreCase("null")) ? true:false;
		if(isValid)
		{
			try{
			// A value that fails to parse, e.g. "abc", keeps 300.
			timeout = Integer.parseInt(timeOutValue);
			}catch(Exception ex){
				timeout = 300;
			}
		}
		// For a local target the credentials are blanked before the combined run.
		if (isResourceLocalHost(host)){
			userName = "";
			password = "";
		}
		
		Hashtable ht = new Hashtable();
		// A null or empty script list returns only "ErrorMsg" and starts no process.
		if(scriptsToBeExecuted == null || "".equals(scriptsToBeExecuted))
		{
			errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("No Command to execute for host")) +" "+ host;
			ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("No Command to execute for host ")+host,null);
			Hashtable err = new Hashtable();
			err.put("ErrorMsg",errorMessage);
			return err;
		} 
		
		// Same Windows check as executeCommands, with the same probe or server message.
		String osname = System.getProperty("os.name");
		
		// Check if the server is running in Windows platform
		if (!osname.startsWith("Windows"))
		{
			if(NmsWrapperUtil.isDistributed()) {
				ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("Probe is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Probe is not running in a Windows machine.Cannot enable Windows monitoring"));
			} else {
				ApplnLogManager.APPLNERR.fail( ApplnMonitorUtil.getString("Server is not running in a Windows machine. Cannot enable Windows monitoring"),null);
				errorMessage = ApplnMonitorUtil.getString(FormatUtil.getString("Server is not running in a Windows machine.Cannot enable Windows monitoring"));
			}
			 
			Hashtable err = new Hashtable();
			err.put("ErrorMsg",errorMessage);
			return err;
		}
		try
		{
			// The comma-separated list is wrapped in double quotes and passed as one argument to
			// windowsScripts.vbs.
			String combinedScriptResult = execute(host,userName,password,"\""+scriptsToBeExecuted+"\"",timeout);
			
			// feed the results to a hashTale and retrieving the data
			long currTime = System.currentTimeMillis();
			// The capture time is stored as scriptExecutionTime. A null combined output makes
			// StringTokenizer throw NullPointerException inside the parser, which lands in the
			// catch below and runs the scripts one by one.
			ht = parseAndFeedResultIntoHashTable(objProps, scriptsToBeExecuted, combinedScriptResult, currTime);
			
		} catch(Exception e){
			e.printStackTrace();
			// Any failure in the combined run or its parsing falls back to
			// doCallIndividualScripts; if that fails too, ht stays the empty table created above.
			AMLog.debug("(WindowsPerformDataCollectionIfcImpl):(doAndGetResult2):Problem in running combined script.. hence going to invoke the individual scripts");
			
			try {
				ht = doCallIndividualScripts(objProps, scriptsToBeExecuted);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if(ht!=null){
			// Adds "timedout" as "true" or "false" text to every non-null result, the fallback one
			// included.
			ht.put("timedout",String.valueOf(isTimedout));
		}
		
		return ht;
	}

	public String execute(String host, String username, String password, String scriptsToBeExecuted, int timeout) {       
		// startTime feeds the duration log at the end, which is written only when no exception
		// occurred.
		long startTime = System.currentTimeMillis();
        Process p = null;
        String commandOutput = null;
        // Always runs the fixed windowsScripts.vbs; the scripts it runs come from the
        // scriptsToBeExecuted argument.
        String vbscript = "windowsScripts.vbs";                
        // get timeout input
        timeout = (timeout == -1) ? 300
                : ((timeout >= 300) ? timeout : 300);
        String scriptDir = "\""
                + System.getProperty("webnms.rootdir") + File.separator + "conf"
                + File.separator + "application" + File.separator + "scripts"
                + File.separator + vbscript + "\"";
        List<String> scriptArgs = new ArrayList<String>();
        // Bumped once per call; the value tags this run's log lines as host_index.
        index++;
        boolean isResourceLocalhost = isResourceLocalHost(host);
        
        String scriptExecute = "";

        try {
            // Read once and used by both streaming paths to choose between Runtime.exec and
            // ProcessBuilder.
            Boolean isRuntimeInvocationMode = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime");
            
            // When DBUtil.hasGlobalConfigValue reports this key, output is read through
            // TimeOutThread; otherwise through the same RuntimeProcessStreamReader loop as the
            // single-script execute.
            if(DBUtil.hasGlobalConfigValue("am.new.stream.reading.enabled")){
            	StartUtil.printStr("WindowsPerformDataCollectionIfcImpl::execute:: datacollection started for host:"+host+"_"+index+" with NEW streaming logic");
                //run the vbscript and get its outputstream
            	if(isRuntimeInvocationMode){
            		scriptExecute = "cscript //Logo //T:" + timeout + " " + scriptDir + " "+ host + " " + username + " " +password+" "+scriptsToBeExecuted;
            		if (isResourceLocalHost(host)) {
            			scriptExecute = "cscript //Logo //T:" + timeout + " " + scriptDir + " localhost "+scriptsToBeExecuted;
            		}
            		// The whole quoted script list is one extra argument, escaped by
            		// addRuntimeArg.
            		p = Runtime.getRuntime().exec(buildRuntimeCommand(scriptDir, host, username, password, isResourceLocalhost, timeout, Arrays.asList(scriptsToBeExecuted)));
            	}else{
            		// A local target gets "localhost"; a remote one gets the host plus, when both
            		// credentials are set, the user and the "*****" mask. Unlike the single-script
            		// execute, blank credentials add no placeholders, so the script list directly
            		// follows the host.
            		if(isResourceLocalhost){
            			scriptArgs.add("cscript");
            			scriptArgs.add("//Logo");
            			scriptArgs.add("//T:" + timeout);
            			scriptArgs.add(scriptDir);
            			scriptArgs.add("localhost");
            		}else{
            			scriptArgs.add("cscript");
            			scriptArgs.add("//Logo");
            			scriptArgs.add("//T:" + timeout);
            			scriptArgs.add(scriptDir);
            			scriptArgs.add(WMIUtil.escapeCmdArgs(host));
            			if(username != null && username.length() >0 && password != null && password.length() >0){
            				scriptArgs.add(WMIUtil.escapeCmdArgs(username));
            				scriptArgs.add(WMIUtil.escapeCmdArgs("*****"));
            			}
            		}
            		// The script list is always the last argument.
            		scriptArgs.add(WMIUtil.escapeCmdArgs(scriptsToBeExecuted));
            		AMLog.debug("(WindowsPerformDataCollectionIfcImpl):(execute2): windowsScripts.vbs is going to be executed for host: "+host+"_"+index+", timout: "+timeout);
            		ProcessBuilder pb = new ProcessBuilder(scriptArgs);
            		Map<String,String> env = pb.environment();
            		// The cleared environment holds only the host##user password variable, and
            		// only when both credentials are non-empty.
            		env.clear();
            		if(username != null && username.length() > 0 && password != null && password.length() > 0){
            			final String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
            			env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
            		}
            		StringBuilder scriptToExecute = new StringBuilder();
            		for(int i=0; i< scriptArgs.size(); i++){
            			scriptToExecute.append(scriptArgs.get(i) + " ");
            		}
            		scriptExecute = scriptToExecute.toString();
            		p = pb.start();
            	}
            	TimeOutThread timeoutThread=null;

                // TimeOutThread gets the process, timeout, host and index and exposes finished,
                // isTimeoutExceeded and the output and error buffers read below.
                timeoutThread = new TimeOutThread(p,timeout,host,index);
                timeoutThread.start();
                
                while(!timeoutThread.finished){
                	try{
                		Thread.sleep(100);
                		// On timeout the static counter and the isTimedout flag are set before
                		// leaving the loop; the flag ends up in the "timedout" entry.
                		if(timeoutThread.isTimeoutExceeded()){
                			totalTimeOuts++;
                			isTimedout=true;
                			StartUtil.printStr("execute::Total Time outs occured: "+totalTimeOuts);
                			break;
                		}
            		}catch(Exception ex){
            			ex.printStackTrace();
            		}
            	}
                
                // Unfinished after the timeout: both buffers are printed, and the partial output
                // collected so far is still returned below.
                if(!timeoutThread.finished)
                {
                	StartUtil.printStr(
                			"host::" + host+"_"+index + " script::" + vbscript
                			+ " outputstream-alive:: "+timeoutThread.isAlive()
                			+ " errorstream::"+timeoutThread.errorBuffer.toString()
                			+ " outputstream:: " + timeoutThread.outputBuffer.toString()
            		);
                	// intr destroys a process that is still running and interrupts the reader.
                	timeoutThread.intr();
                }
                
                // stderr text is only logged, never returned.
                if (timeoutThread.outputBuffer != null) {
                	commandOutput = timeoutThread.outputBuffer.toString();
                }
                
                if (timeoutThread.errorBuffer != null && timeoutThread.errorBuffer.length() > 0) {
                	AMLog.debug("HOSTRESOURCE:VBSCRIPT:RUNTIME-ERROR:host::" + host+"_"+index
                			+ " script::" + vbscript
                			+ " errorBuff::" + timeoutThread.errorBuffer
            		);
                }
            }else{
            	// Old streaming path: same launch code, but read through
            	// RuntimeProcessStreamReader, and a timeout sets isTimedout without counting it in
            	// totalTimeOuts.
            	StartUtil.printStr("WindowsPerformDataCollectionIfcImpl::execute:: datacollection started for host:"+host+"_"+index+" with OLD streaming logic");
	            //run the vbscript and get its outputstream
	            if(isRuntimeInvocationMode){
	            		scriptExecute = "cscript //Logo //T:" + timeout + " " + scriptDir + " "+ host + " " + username + " " +password+" "+scriptsToBeExecuted;
		            	if(isResourceLocalhost){
		            		scriptExecute = "cscript //Logo //T:" + timeout + " " + scriptDir + " localhost "+scriptsToBeExecuted;
		            	}
	            	p = Runtime.getRuntime().exec(buildRuntimeCommand(scriptDir, host, username, password, isResourceLocalhost, timeout, Arrays.asList(scriptsToBeExecuted)));
	            }else{
	            	// The local target here gets the escaped "localhost".
	            	if(isResourceLocalhost){
	            		scriptArgs.add("cscript");
	            		scriptArgs.add("//Logo");
	            		scriptArgs.add("//T:" + timeout);
	            		scriptArgs.add(scriptDir);
	            		scriptArgs.add(WMIUtil.escapeCmdArgs("localhost"));
	            	}else{
	            		scriptArgs.add("cscript");
	            		scriptArgs.add("//Logo");
	            		scriptArgs.add("//T:" + timeout);
	            		scriptArgs.add(scriptDir);
	            		scriptArgs.add(WMIUtil.escapeCmdArgs(host));
	            		if(username != null && username.length() >0 && password != null && password.length() >0){
	            			scriptArgs.add(WMIUtil.escapeCmdArgs(username));
	            			scriptArgs.add(WMIUtil.escapeCmdArgs("*****"));
	            		}
	            	}
	            	scriptArgs.add(WMIUtil.escapeCmdArgs(scriptsToBeExecuted));
	            	
	            	AMLog.debug("(WindowsPerformDataCollectionIfcImpl):(execute2): windowsScripts.vbs is going to be executed for host: "+host+"_"+index+", timout: "+timeout);
	            	ProcessBuilder pb = new ProcessBuilder(scriptArgs);
	            	Map<String,String> env = pb.environment();
	            	env.clear();
	            	if(username != null && username.length() > 0 && password != null && password.length() > 0){
	            		final String envPasswordKey = WMIUtil.removeTrailingQuotes(host) + "##" + WMIUtil.removeTrailingQuotes(username);
	            		env.put(envPasswordKey, WMIUtil.removeTrailingQuotes(password));
	            	}
	            	StringBuilder scriptToExecute = new StringBuilder();
	            	for(int i=0; i< scriptArgs.size(); i++){
	            		scriptToExecute.append(scriptArgs.get(i) + " ");
	            	}
	            	scriptExecute = scriptToExecute.toString();
	            	p = pb.start();
	            }
	            
	            RuntimeProcessStreamReader readerThread = new RuntimeProcessStreamReader(host,scriptExecute,p,timeout);
	            readerThread.start();
	            
	            while(!readerThread.finished){
	            	try{
	        			Thread.sleep(100);
	        			if(readerThread.isTimeoutExceeded()){
	        				isTimedout = true;
	        				break;
	        			}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        	}
	            
	            // Same kill-and-interrupt handling as the single-script execute.
	            if(!readerThread.finished)
	            {
	            	AMLog.debug("host::::"+host+"_"+index+"   script::::"+vbscript+"        alive::::"+readerThread.isAlive()+"    outputBuff::::"+readerThread.outputBuff);
	            	readerThread.killProcess();
	            	readerThread.intr();
	            }
	            
	            if (readerThread.outputBuff != null) {
	            	commandOutput = readerThread.outputBuff.toString();
	            }
	            if (readerThread.errorBuff != null && readerThread.errorBuff.length() > 0) {
	            	AMLog.debug("HOSTRESOURCE:VBSCRIPT:RUNTIME-ERROR:host::::"+host+"_"+index+"     script::::"+vbscript+"      errorBuff::::"+readerThread.errorBuff);
	            }
	            
	            readerThread.clear();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	// The finally block still runs before this return; the result is whatever output was
        	// read, usually null, and no duration is logged.
        	return commandOutput;
        } finally {
            if (p != null) {
                try {
                    // Destroys the process only when exitValue shows it is still running or fails
                    // otherwise.
                    p.exitValue();
                }catch(IllegalThreadStateException ex){
                	ex.printStackTrace();
                	p.destroy();
                }catch (Exception ex) {
                    ex.printStackTrace();
                    p.destroy();
                }
                p= null;
            }
        }
        
        long endTime = System.currentTimeMillis();
        StartUtil.printStr("execute::Total Time taken for execute function for host:"+host+"_"+index+" is: "+(endTime - startTime)+"ms");
        
        return commandOutput;
    }
	
    /**
     * Splits combined output into per-script Vectors. Expected form: the cscript banner lines,
     * then for each script a line NAME_OUTPUT_ST, its data lines and NAME_OUTPUT_END. Each stored
     * Vector starts with the two banner lines (empty strings if absent) followed by the data
     * lines. A null resultStr makes StringTokenizer throw NullPointerException.
     */
    public Hashtable parseAndFeedResultIntoHashTable(Properties objProps, String scriptsToBeExecuted, String resultStr, long scriptTime) {
    	Hashtable ht = new Hashtable();
    	// The capture time goes in as a Long, so not every value in the table is a Vector.
    	ht.put("scriptExecutionTime", scriptTime);
    	
    	StringTokenizer st = new StringTokenizer(resultStr, "\n");
    	StringBuffer outputSb = new StringBuffer();
    	String singleScriptName = "";
    	Vector singleScriptResultVec = new Vector();
    	// addResultVector is set on the first start marker; isResultEmpty is true from each start
    	// marker until a data line arrives.
    	boolean addResultVector=false, isResultEmpty=false; 
    	// Banner lines are kept here and copied into the head of every script's Vector.
    	String firstLine="", secondLine="";
    	int scriptsCount=0, errcount=0;
    	ArrayList emptyOutputCommands = null;
    	
    	boolean isCommonErrorOccured = false;
    	boolean isCombineScriptErrorOccured = false;
    	
    	while (st.hasMoreTokens()) {
            String lineFromOutput = st.nextToken();
            // Lines are trimmed, so a trailing carriage return does not stop the marker checks
            // from matching.
            lineFromOutput = lineFromOutput.trim();
            
            // ignore if empty or copy right output
            if("".equals(lineFromOutput)){
            	continue;
            } else if (lineFromOutput.startsWith("Microsoft (R) Windows Script")) {
            	firstLine= lineFromOutput;
            	continue;
            } else if (lineFromOutput.startsWith("Copyright (C) Microsoft")) {
            	secondLine= lineFromOutput;
            	continue;
            }
            
            lineFromOutput = lineFromOutput.trim();
            
            // detecting combine script error.
            if(lineFromOutput.contains("Combined Script Error #")) {
            	isCombineScriptErrorOccured = true;
            	break;
            }
            // detecting common error of combine script.
            else if(lineFromOutput.contains("Error # Common:")) {
            	// if some common error occurs while starting the vbscript,then all keys should be empty arrays and resulted a common error message
            	isCommonErrorOccured = true;
            	break;
            }
            // if individual script throwing any error
            else if (lineFromOutput.indexOf("Error #") >= 0) {
            	// A per-script error: the current script gets an empty Vector and singleScriptName
            	// is cleared, so its remaining lines up to the next start marker are dropped and
            	// its end marker is ignored; before any start marker the entry goes under the key
            	// "".
            	errcount++;
            	errorMessage = lineFromOutput;
            	AMLog.debug("(WindowsPerformDataCollectionIfcImpl):(parseAndFeedResultIntoHashTable):NOTE: script - "+singleScriptName+" - execution failed due to the ERROR: "+errorMessage);
				
				singleScriptResultVec = new Vector();
        		ht.put(singleScriptName, singleScriptResultVec);
            	singleScriptName = "";
    		    continue;
            }
            
            // if new line starts with a script name
            if (lineFromOutput.endsWith("_OUTPUT_ST")) {
            	singleScriptName = lineFromOutput.substring(0, lineFromOutput.indexOf("_OUTPUT_ST"));
            	scriptsCount++;
            	addResultVector = true;
            	
            	singleScriptResultVec = new Vector();
            	singleScriptResultVec.add(firstLine);
            	singleScriptResultVec.add(secondLine);
                isResultEmpty = true;
                continue;
            }
            // if it is not start or end of a script, then assume the result and add into the vector. Start and end of scripts are essential to segregate the result of scripts because we are executing a batch file
            else if (!lineFromOutput.endsWith("_OUTPUT_END") && !"".equals(singleScriptName) && addResultVector) {
            	singleScriptResultVec.add(lineFromOutput);
            	isResultEmpty = false; 
                continue;
            }
            
            // if any script has not produced any output, then it should be fetched in case other scripts 
            if (lineFromOutput.endsWith("_OUTPUT_END") && !"".equals(singleScriptName)) {
            	if(isResultEmpty){
            		if(emptyOutputCommands == null){
            			emptyOutputCommands = new ArrayList();
            		}
            		emptyOutputCommands.add(singleScriptName);
            		ht.put(singleScriptName, new Vector());
            		continue;
            	}
            	
            	ht.put(singleScriptName, singleScriptResultVec);
            }
		}
		
    	// combine script throws empty outputs with Error # Common: which states some common error at starting the combine script,
    	//so fill up empty array list for each individual script 
		if(isCommonErrorOccured) {
			// Returns at once, skipping the all-failed check and the resend.
			return returnEmptyOutputsWithError(scriptsToBeExecuted, resultStr);
		}
		
		// invoke all individual script instead of combined script
		if(isCombineScriptErrorOccured) {
			try {
				// Runs each script separately; if that throws, processing continues below with the
				// entries gathered before the error line.
				return doCallIndividualScripts(objProps, scriptsToBeExecuted);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
		// No start marker at all, or every started script reporting an error (e.g. 2 started, 2
		// errors), returns with "ErrorMsg" when errorMessage is set; with errorMessage null the
		// resend check still runs.
		if((scriptsCount == 0 ) || (errcount == scriptsCount)){
			if(errorMessage != null){
				ht.put("ErrorMsg",errorMessage);
				return ht;
			}
		}
		
    	// verify empty outputs once again
    	if( (emptyOutputCommands != null) && (emptyOutputCommands.size() > 0) ){
			// Empty blocks are re-run one by one through resendScripts, with errcount and
			// scriptsCount so new errors join the all-failed check.
			AMLog.debug("(WindowsPerformDataCollectionIfcImpl):(parseAndFeedResultIntoHashTable):NOTE:::empty output scripts list: "+emptyOutputCommands);
			//resending scripts with empty outputs once again 
			ht = resendScripts(objProps, emptyOutputCommands, ht, errcount, scriptsCount);
		}
		
    	return ht;
	}
    
	/**
	 * Invokes each of the comma separated scripts individually.
	 * 
	 * @param objProps
	 * @param scriptsToBeExecuted
	 * @throws Exception
	 */
	public Hashtable doCallIndividualScripts(Properties objProps, String scriptsToBeExecuted) throws Exception {
		Hashtable listOfCmds = new Hashtable();
		// Entries are split on commas without trimming, so "a.vbs, b.vbs" yields the key " b.vbs".
		String[] scriptsToBeExecutedArr = scriptsToBeExecuted.split(",");
		int len = scriptsToBeExecutedArr.length;
        for(int i=0; i<len; i++){
        	String scriptName = scriptsToBeExecutedArr[i];
        	
        	// strip the arguments from the disk.vbs entry
        	if(scriptName.startsWith("disk.vbs")){
        		String[] sNameWithArgs = scriptName.split(":");
        		scriptName = sNameWithArgs[0];
			}
        	
        	// Only the keys are read; duplicate names collapse into one entry.
        	listOfCmds.put(scriptName, new Vector());
        }
        
        // Goes through the Hashtable overload, so TIMEOUT is parsed again there with -1 as default
        // and a local target gets blank credentials.
        return doAndGetResult(objProps, listOfCmds);
	}
	
	/**
	 * if total combine script throws error, then need to put empty arrays.
	 * this method is core to fill individual keys(derived from scripts to be executed) with empty arrays
	 * 
	 * @param scriptsToBeExecuted
	 * @param resultStr
	 */
	public Hashtable returnEmptyOutputsWithError(String scriptsToBeExecuted, String resultStr) {
		// Every raw entry of the list, disk.vbs arguments included, becomes a key with an empty
		// Vector.
		Hashtable h = new Hashtable();
		try {
			String[] scriptsToBeExecutedArr = scriptsToBeExecuted.split(",");
			int len = scriptsToBeExecutedArr.length;
			for(int i=0; i<len; i++){
				h.put(scriptsToBeExecutedArr[i], new Vector());
			}
			
			StringTokenizer st = new StringTokenizer(resultStr, "\n");
			String lineFromOutput = "";
			while (st.hasMoreTokens()) {
				lineFromOutput = st.nextToken();
				lineFromOutput = lineFromOutput.trim();
				// The first line starting with "Error # Common:" becomes ErrorMsg with that prefix
				// shortened to "Error # "; later lines are ignored, and without such a line no
				// ErrorMsg is added.
				if(lineFromOutput.startsWith("Error # Common:")){
					lineFromOutput = lineFromOutput.replaceAll("Error # Common: ", "Error # ");
					h.put("ErrorMsg", lineFromOutput);
					break;
				}
			}
		} catch (Exception ex) {
			// A failure here, e.g. a null resultStr, returns the keys filled so far.
			ex.printStackTrace();
		}
		return h;
	}
	
	/**
	 * Resends the scripts whose output was empty, if resending is enabled.
	 * 
	 * @param objProps
	 * @param emptyOutputCommands
	 * @param ht
	 * @param errcount
	 * @param scriptsCount
	 * @return the result table
	 */
	public Hashtable resendScripts(Properties objProps, ArrayList emptyOutputCommands, Hashtable ht, int errcount, int scriptsCount) {
		try {
			// Credentials come straight from objProps; execute itself checks whether the host is
			// local.
			String hostName = objProps.getProperty("targetAddress");
			String userName = objProps.getProperty("userName");
			String passWord = objProps.getProperty("password");
			
			String resend = Constants.resendVbScripts;
			AMLog.debug("HOSTRESOURCE:VBSCRIPT COMBINED_EXECUTION: resourcename::::"+hostName+"       Empty Output Commands::::::"+emptyOutputCommands+"    resend: "+resend);

			// Same "true" switch as executeCommands; when off, the empty Vectors from parsing are
			// returned unchanged.
			if( (resend != null) && resend.equalsIgnoreCase("true")){
				ht = reSendEmptyOutputCommands(hostName, userName, passWord, emptyOutputCommands, ht, errcount, scriptsCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ht;
	}
}
