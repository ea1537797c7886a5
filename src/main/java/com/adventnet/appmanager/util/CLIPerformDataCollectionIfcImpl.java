/*
 * Runs a set of shell commands on a remote host through a CLI session and returns their output in
 * a Hashtable keyed by command string, together with an "authentication" verdict. The session
 * comes from the CLITelnetHandler singleton that initialize stores, so initialize must run before
 * doAndGetResult. When the sudoCmdCheck property is present, a probe of "sudo uname -s" decides
 * whether the sudo or the plain command list runs, and the uname output is matched against the
 * expected OS. Otherwise the commands run directly, in bulk or one by one. Any failure closes the
 * session and evicts it from the handler under the key host-user; a successful run hands it to the
 * handler's close.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cli.CLISession;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CLIPerformDataCollectionIfcImpl implements PerformDataCollectionIfc

{
    /**
     * Set only by initialize; doAndGetResult uses it without a null check.
     */
    private CLITelnetHandler telnetHandler = null;
    
    public void initialize(Properties props){
        telnetHandler = CLITelnetHandler.getInstance();
    }
    /**
     * Every failure path returns a table holding "ErrorMsg" and "authentication"="failed"; command
     * tables map each command string to an empty Vector.
     */
    public Hashtable doAndGetResult(Properties objProps, Hashtable listOfCmds)
    {
	boolean sudoCmdCheck=false;
	boolean sudoAllowed=false;
	String host = objProps.getProperty("targetAddress");
	String user = objProps.getProperty("userName");
	CLISession hostSession = null;
	long startTime = System.currentTimeMillis();
	try
	{
	    hostSession = telnetHandler.getCLISession(objProps);
	}
	catch(Exception ex)
	{
	    
	    AMLog.logDiscoveryInfo("Error in session creation for "+host);
	    Hashtable errorHash = new Hashtable();
            // Only with key-based auth (SNMPCOMMUNITY "keyBasedAuth") is a NullPointerException
            // reported as a missing private key file; all other cases pass the exception message
            // through.
            if( (objProps.get("SNMPCOMMUNITY")!=null && objProps.get("SNMPCOMMUNITY").equals("keyBasedAuth")) && (ex instanceof NullPointerException) ){
                errorHash.put("ErrorMsg", FormatUtil.getString("am.webclient.discovery.host.ssh.privatekey.file.not.found"));
            } else {
                errorHash.put("ErrorMsg", ex.getMessage());
            }
	    //return error.
	    errorHash.put("authentication","failed");
	    return errorHash;
	}
        if( ! Constants.isCliSessionToBeCached() ) {
            AMLog.debug( "HOSTRESOURCE:"+host+"  time to create cli session::::"+ (System.currentTimeMillis()-startTime)+" ms");
        }
	if(hostSession==null)
	{
	    //return error
	    Hashtable errorHash = new Hashtable();
            errorHash.put("ErrorMsg", ApplnMonitorUtil.getString("Host cannot reach at this moment."));
	    errorHash.put("authentication","failed");
	    return errorHash;
	}

	// A pooled session is shared, so limit how long it is kept alive.
	if( Constants.isCliSessionToBeCached() && hostSession.isSetPooling() ) {
	    AMLog.debug( "[CLI] hostSession is pooling enabled session. hence alivetimeout set below for the shared session : "
		    +hostSession );
	    hostSession.setKeepAliveTimeout( 30*60 ); //maximum 30 mins only for shared session to be alive
	}
        String commandPrompt = objProps.getProperty("prompt");
        String debugParam = objProps.getProperty("debug");
	boolean removeCmdPrompt = false;
        // Must be exactly lowercase "true", whereas the debug flag below ignores case.
        if(objProps.getProperty("removeCmdPrompt") != null && "true".equals(objProps.getProperty("removeCmdPrompt"))){
            removeCmdPrompt = true;
        }
        // Stays -1 when TIMEOUT is absent, the word "null" in any case, or not a plain integer:
        // "45" gives 45, but " 45" passes the trimmed check and then fails parseInt, leaving -1.
        int timeout = -1;
        String timeOutValue = objProps.getProperty("TIMEOUT");
        boolean isValid = ( timeOutValue != null && !timeOutValue.trim().equalsIgnoreCase("null")); 
        
        if(isValid)
	{
	    try
	    {
		timeout = Integer.parseInt(timeOutValue);
	    }catch(Exception ex){timeout = -1;}
        }
        boolean debug = false;
        if((debugParam != null) && debugParam.equalsIgnoreCase("true"))
            debug = true;
	Hashtable cmdOutput = null;
	try
	{
		
		// Any value of sudoCmdCheck, even empty, selects this path; sudoCmds and nonSudoCmds are
		// '#'-separated, so "a#b" becomes [a, b].
		if(objProps.getProperty("sudoCmdCheck")!=null){
			sudoCmdCheck=true;
			ArrayList<String> sudoCmds=   new ArrayList<String>(Arrays.asList(objProps.getProperty("sudoCmds").split("#")));
            ArrayList<String> nonSudoCmds= new ArrayList<String>(Arrays.asList(objProps.getProperty("nonSudoCmds").split("#")));
			AMLog.logDiscoveryInfo("Session created for "+host);
			String password="";
			password=objProps.getProperty("password");
			objProps.getProperty("prompt");
			Hashtable sudoCmdTest=null;
			// listOfCmds must contain "sudo uname -s", because its output alone decides whether
			// sudo is allowed.
			sudoCmdTest=telnetHandler.getCommandOutput(hostSession, listOfCmds);
			
			AMLog.logDiscoveryInfo(host+" output for sudoCmdTest1:"+sudoCmdTest);
			// A password prompt is answered by sending the password as a command; a reply
			// containing "not" in any case means sudo is refused.
			if(sudoCmdTest.get("sudo uname -s").toString().toLowerCase().contains("password"))
			{
				Hashtable sudoCmdTestOutput=null;
				AMLog.logDiscoveryInfo("password prompt.. for host:"+host);
				Hashtable paswd=new Hashtable();
				paswd.put(password,new Vector());
				sudoCmdTestOutput=telnetHandler.getCommandOutput(hostSession, paswd,null,false,null,10);
				AMLog.logDiscoveryInfo(host+" output for sudoCmdTest2:"+sudoCmdTestOutput.get(password));
				if(sudoCmdTestOutput.get(password).toString().toLowerCase().contains("not")){
					sudoAllowed=false;
				}else{
					sudoAllowed=true;
				}
			}
			else if((sudoCmdTest.get("sudo uname -s").toString().toLowerCase().contains("not")))
			{sudoAllowed=false;}
			else
			{sudoAllowed=true;}
			
			// Rebuilds the chosen list in the same shape as listOfCmds: each command maps to an
			// empty Vector.
			ArrayList<String> cmdsToexecute = sudoAllowed?sudoCmds:nonSudoCmds;
			Hashtable finalCmds = new Hashtable();
			for(String c:cmdsToexecute){
				finalCmds.put(c, new Vector());
			}
			cmdOutput = telnetHandler.getCommandOutput(hostSession, finalCmds);
			String outputError = (String)cmdOutput.get("ErrorMsg");
			if(outputError==null){
				Vector netstat = new Vector();
				Vector pscommand = new Vector();
				Vector uname = new Vector();
				String os=objProps.getProperty("os");
				String actualos="";
				if(sudoAllowed){
					// These keys must match the entries in sudoCmds or nonSudoCmds character for
					// character, or the lookups return null.
					netstat = (Vector)cmdOutput.get("echo NETSTAT_CMD_OP_ST;sudo netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END");
					pscommand = (Vector)cmdOutput.get("echo PS_CMD_OP_ST;sudo ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END");
					uname = (Vector)cmdOutput.get("echo UNAME_CMD_OP_ST;sudo uname -s;echo UNAME_CMD_OP_END");
				}
				else{
					netstat = (Vector)cmdOutput.get("echo NETSTAT_CMD_OP_ST;netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END");
					pscommand = (Vector)cmdOutput.get("echo PS_CMD_OP_ST;ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END");
					uname = (Vector)cmdOutput.get("echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END");
				}
				cmdOutput.put("netstat", netstat);
				cmdOutput.put("pscommand", pscommand);
				boolean isSelected = false;
				// Passes on the first uname line matching the expected OS: HP-TRU64 also accepts
				// OSF1, FreeBSD also accepts OpenBSD or NetBSD, otherwise a case-insensitive
				// substring test, so os "Linux" with line "Linux" passes. A failing line is caught
				// and the next is tried.
				for(int i =0 ;i<uname.size();i++){
					try
					{
						actualos = (String)uname.get(i);
						if(os.indexOf("HP-TRU64")!= -1 && actualos.toUpperCase().indexOf("OSF1")!=-1){
							isSelected = true;
							break;
						}
						if(os.indexOf("FreeBSD")!=-1 && (actualos.toUpperCase().indexOf("OPENBSD")!=-1 || actualos.toUpperCase().indexOf("NETBSD")!=-1)){
							isSelected = true;
							break;
						}
						else if(actualos.toUpperCase().indexOf(os.toUpperCase())!=-1){
							isSelected = true;
							break;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(isSelected){
					cmdOutput.put("authentication","passed");
				}else{
					cmdOutput.put("authentication","failed");
				}
				// actualos holds the last line examined, so it is reported even when the check
				// fails.
				if(!actualos.equals("")){
					cmdOutput.put("actualOS", actualos);
				}
			}else{
				cmdOutput.put("authentication","failed");
			}
		
		}else{
            // Bulk execution is skipped for hosts the handler has marked as failed.
            if( Constants.isCLICommandBulkExecEnabled() && ! CLITelnetHandler.isResourceExistsInFailedList(host)){
                cmdOutput = telnetHandler.getBulkCommandOutput(objProps, hostSession, listOfCmds,host, debug, commandPrompt, timeout, removeCmdPrompt);
            }else{
                    cmdOutput=telnetHandler.getCommandOutput(hostSession, listOfCmds,host,debug,commandPrompt,timeout,removeCmdPrompt);
            }
		}
	}catch(Exception e){
		e.printStackTrace();
		try
		{
		    hostSession.close();
		}catch(Exception ex){
		    ex.printStackTrace();
		}
		finally{
		    telnetHandler.removeCLISession(host+"-"+user);
		}
	    //return error
	    Hashtable errorHash = new Hashtable();
	    errorHash.put("ErrorMsg", e.getMessage());
	    errorHash.put("authentication","failed");
	    return errorHash;
	}
	// An ErrorMsg from either execution path also drops the cached session instead of keeping it.
	if((cmdOutput!=null) && cmdOutput.containsKey("ErrorMsg"))
	{
            AMLog.debug( "HOSTRESOURCE:"+host+" username : "+user+" hostSession: "+hostSession+" ErrorMsg : "+(String)cmdOutput.get("ErrorMsg"));
	    if(hostSession!=null)
	    {
		try
		{
		    hostSession.close();
		}catch(Exception e){
		    e.printStackTrace();
		}
		finally{
		    telnetHandler.removeCLISession(host+"-"+user);
		}
	    }
	    return cmdOutput;
	}
	//Close the session for each new data collection
	telnetHandler.close(hostSession);
	return cmdOutput;
    }
}
