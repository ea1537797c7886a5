/*
 * Command-line check that logs in to a remote host once over Telnet or SSH and runs a single
 * command there. main collects flag/value pairs with getValues and requires -h, -mode, -u and -p.
 * It joins any leftover arguments into the command, which defaults to "uname -a". It then passes
 * the values array to testTelnetConnection or testSshConnection. Each of those fills protocol
 * options, opens a CLISession, prints the reply to one synchronous send and ends the JVM with exit
 * code 0 on success or 1 on failure.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class CheckServerConnection {

    public static void usage_error(){
        StartUtil.printStr("");
        StartUtil.printStr("Usage: CheckServerConnection [ -mode Mode ] [ -h HostName] [-u Username ] [ -p Password ] [ -port RemotePort] [ -prompt CommandPrompt] [-timeout Timeout] [ Command ]");
        StartUtil.printStr("");
        StartUtil.printStr("Options:");
        StartUtil.printStr("[-mode]\t\t\t- Mode of monitoring. Value can be either Telnet or SSH-Pass or SSH-Key.");
        StartUtil.printStr("[-h]\t\t\t- HostName or Ipaddress of Remote Host to connect.");
        StartUtil.printStr("[-u]\t\t\t- Username to connect to Remote Host.");
        StartUtil.printStr("[-p]\t\t\t- Password to connect to Remote Host.For SSH-Key give absolute path of private key file.");
        StartUtil.printStr("[-port]\t\t\t- Remote port. The default port for ssh is 22 and telnet is 23.");
        StartUtil.printStr("[-prompt]\t\t- This is the last character in the System command prompt. Default value is $ and possible values are >,# etc.Leave it as blank to use default");
		StartUtil.printStr("[-timeout]\t\t- Maximum time in seconds for waiting to connect the server. The default value is 30 seconds");
		StartUtil.printStr("[Command]\t\t- This represents the actual command to be sent to Host.Default is \"uname -a\".Leave it as blank to use default");
		StartUtil.printStr("");
		StartUtil.printStr("Example Usage:  CheckServerConnection -mode Telnet -h server1.example -u guest -p \"guest\"");
		StartUtil.printStr("Example Usage:  CheckServerConnection -mode SSH-Pass -h server1.example -u guest -p \"guest\"");
		StartUtil.printStr("Example Usage:  CheckServerConnection -mode SSH-Key -h server1.example -u guest -p \"C:/Users/key.txt\"");
		StartUtil.printStr("Example Usage:  CheckServerConnection -mode SSH-Pass -h server1.example -u guest -p \"guest\" -port 22 -prompt \">\" \"df\"");
	}

	public static void main(String[] args)
	{        
		// Position matters: values[i] receives the argument after options[i], and later code reads
		// values by index (0 host, 1 mode, 2 -s, 3 port, 4 prompt, 5 user, 6 password or key path,
		// 7 -d, 8 timeout).
		String[] options = {"-h","-mode","-s","-port","-prompt","-u","-p","-d","-timeout"};
		String[] values = {null,null,null,null,null,null,null,null,null};
		// Starts as every argument; getValues removes matched flags and their values, so whatever
		// is left becomes the command.
		Vector remainingopts = new Vector(Arrays.asList(args));		
		try
		{
			getValues(args,options,values,remainingopts);               
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		//If required options are not passed, then it will display the usage
		if((values[0] == null)||(values[1] == null)||(values[5] ==  null)||(values[6] == null)){
			usage_error();
			System.exit(1);
		}
		String cmdData = "uname -a";
		if(remainingopts.size() != 0)
		{
			// Vector.toString brackets and comma-separates elements; for example the leftovers ls
			// and -l give "[ls, -l]", then "ls, -l", then "ls -l".
			cmdData = remainingopts.toString();
			cmdData = cmdData.substring(1,cmdData.length()-1);
			cmdData = cmdData.replaceAll(", ", " ");
		}
        // Only "telnet", in any letter case, selects Telnet; every other mode, including unknown
        // ones, goes to the SSH path.
        if(values[1].equalsIgnoreCase("telnet")){
        	testTelnetConnection(values,cmdData);
        }else{
        	testSshConnection(values,cmdData);
        }                        		
	}
	
	/**
     * Fills Val with the argument following each matched option and removes
     * the matched options and their values from remainingopts.
     */
    public static void getValues(String[] args, String[] Options, String[] Val,
           Vector remainingopts)
	{
        Vector removeopts = new Vector();
        int j;
        for(int i=0;i<args.length;i++)
		{
			for(j=0;j<Options.length;j++)
			{
					// A flag given as the last argument has no value after it, so it is not
					// matched and stays in remainingopts as part of the command.
					if(args[i].equals(Options[j]) && ((i+1) < args.length))
                    {
                            // If a flag is repeated, the later value overwrites the earlier one.
                            Val[j] = args[i+1];
                            removeopts.add(args[i]);
                            removeopts.add(args[i+1]);
                            break;
					}
                }
        }                
        // removeAll drops every element equal to any collected string, not just the one at the
        // matched position.
        remainingopts.removeAll(removeopts);
	}
	
     /**
     * test for connection using telnet.
     * prints the details of reason for failure.
     * prints the command output if connection establishes successfully.
     */
    public static void testTelnetConnection(String[] values, String cmdData){
         boolean isDebug = false;
         boolean enablePooling = false;
        TelnetProtocolOptionsImpl tpoi = new TelnetProtocolOptionsImpl();
        // -s with value "nd", in any letter case, turns on the pooling flag passed to the
        // CLISession constructor.
        if(values[2]!= null && values[2].toLowerCase().equals("nd")){
			enablePooling = true;
		}
		if(values[3] != null){
			try{
				// A non-numeric port prints the parse error and exits with code 1; without -port,
				// 23 is used.
				tpoi.setRemotePort(Integer.parseInt(values[3]));
			}
			catch (Exception e){
				StartUtil.printStr("Invalid Port: "+e);
				System.exit(1);
			}
		}else {
			tpoi.setRemotePort(23);
		}
		if(values[4] != null){
			// The prompt set here is read back with getPrompt and set on the message before
			// sending.
			tpoi.setPrompt(values[4]);
		}else{
			tpoi.setPrompt("$");
		}
		if(values[5] != null){
			tpoi.setLoginName(values[5]);
		}
		if(values[6] != null){
			tpoi.setPassword(values[6]);
		}
		if(values[8] != null){
			// -timeout is given in seconds and stored in milliseconds, for example 45 becomes
			// 45000; without it the value is 30000.
			tpoi.setLoginTimeout(Integer.parseInt(values[8]) * 1000);
		}else{
			tpoi.setLoginTimeout(30*1000);
		}
		// Debug output is enabled only when -d is exactly "Set", case-sensitive.
		if(values[7] != null && values[7].equals("Set")){
			isDebug = true;
		}
		tpoi.setRemoteHost(values[0]);
		CLISession clisession = null;
		CLIMessage climsg = new CLIMessage("");
		climsg.setData(cmdData);
		try{
			clisession = new CLISession(tpoi, enablePooling);
			if(isDebug){
				CLISession.setDebug(true);
				clisession.setDebugLevel(2);
			}else{
				CLISession.setDebug(false);
			}
			// The transport is chosen by class name, which links this session to Telnet.
			clisession.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
			clisession.open();
			StartUtil.printStr("Initial log: "+clisession.getInitialMessage());
		}
		catch (Exception e) {
			// Login and connect failures get their own heading; every open failure ends the
			// process with exit code 1.
			if (e instanceof LoginException) {
				StartUtil.printStr("Login Failure: ");
				e.printStackTrace();
				System.exit(1);
			}
			else if (e instanceof ConnectException) {
				StartUtil.printStr("Connect Failure: ");
				e.printStackTrace();
				System.exit(1);
			}
			else {
				e.printStackTrace();
				System.exit(1);
			}
		}
		try{
			climsg.setCLIPrompt(tpoi.getPrompt());
			// syncSend sends the command and returns the reply message, whose data is printed; the
			// session is then closed and the process exits with code 0.
			StartUtil.printStr(clisession.syncSend(climsg).getData());
			clisession.close();
			System.exit(0);
		}
		catch (Exception e) {
			StartUtil.printStr("Exception : "+e.getMessage());
			// The session is closed on the failure path too; if closing throws, only that error is
			// printed, and the exit code is still 1.
			try {
				clisession.close();
			} 
			catch (Exception ce) {
				StartUtil.printStr(ce.toString());
			}
			System.exit(1);
		}
    }

    /**
     * this will test connection using SSH.
     */
    public static void testSshConnection(String[] values, String cmdData){
         boolean isDebug = false;
         boolean enablePooling = false;
        // "ssh-key", in any letter case, makes -p a private key file path instead of a password.
        boolean isSshKey = values[1].equalsIgnoreCase("ssh-key");
        SshProtocolOptionsImpl spoi = new SshProtocolOptionsImpl();
        if(values[2]!= null && values[2].toLowerCase().equals("nd")){
			enablePooling = true;
		}
		if(values[3] != null){
			try{
				spoi.setRemotePort(Integer.parseInt(values[3]));
			}
			catch (Exception e){
				StartUtil.printStr("Invalid Port: "+e);
				System.exit(1);
			}
		}else {
			// Same option handling as testTelnetConnection, except that the port defaults to 22.
			spoi.setRemotePort(22);
		}
		if(values[4] != null){
			spoi.setPrompt(values[4]);
		}else{
			spoi.setPrompt("$");
		}
		if(values[5] != null){
			spoi.setLoginName(values[5]);
		}
		if(values[6] != null){
			if (isSshKey) {
				// The path is only wrapped in a File here; whether the file exists is not checked
				// at this point.
				spoi.setPrivateKeyFile(new File(values[6]));
			}
			else {
				spoi.setPassword(values[6]);
			}
		}
		if(values[8] != null){
			spoi.setLoginTimeout(Integer.parseInt(values[8]) * 1000);
		}else{
			spoi.setLoginTimeout(30*1000);
		}
		if(values[7] != null && values[7].equals("Set")){
			isDebug = true;
		}
		spoi.setRemoteHost(values[0]);
		CLISession clisession = null;
		CLIMessage climsg = new CLIMessage("");
		climsg.setData(cmdData);
		try{
			clisession = new CLISession(spoi, enablePooling);                                    
			if(isDebug){
				CLISession.setDebug(true);
				clisession.setDebugLevel(2);
			}else{
				CLISession.setDebug(false);
			}
			// Selects the SSH transport by class name; opening, sending and exit codes then follow
			// the same steps as the Telnet path.
			clisession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
			clisession.open();                        
			StartUtil.printStr("Initial log: "+clisession.getInitialMessage());
		}
		catch (Exception e) {
			if (e instanceof LoginException) {
				StartUtil.printStr("Login Failure: ");
				e.printStackTrace();
				System.exit(1);
			}
			else if (e instanceof ConnectException) {
				StartUtil.printStr("Connect Failure: ");
				e.printStackTrace();
				System.exit(1);
			}
			else {
				e.printStackTrace();
				System.exit(1);
			}
		}
		try{
			climsg.setCLIPrompt(spoi.getPrompt());                        
			StartUtil.printStr(clisession.syncSend(climsg).getData());                       
			clisession.close();
			System.exit(0);
		}
		catch (Exception e) {
			StartUtil.printStr("Exception : "+e.getMessage());
			try {
				clisession.close();
			} 
			catch (Exception ce) {
				StartUtil.printStr(ce.toString());
			}
			System.exit(1);
		}
    }
}
