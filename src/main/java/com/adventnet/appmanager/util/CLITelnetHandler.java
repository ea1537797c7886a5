/*
 * Opens Telnet or SSH command-line sessions to monitored hosts and returns each command's output
 * as a Vector of lines keyed by command. One instance, made by getInstance, registers itself as a
 * data-collection observer. It shares a static cache of open sessions keyed "host-user", used only
 * when Constants.isCliSessionToBeCached() is on. getCLISession and getNewSession build protocol
 * options from a Properties map, open the session, learn its prompt from the login banner and send
 * an optional initial command. The getCommandOutput family then sends commands one request each,
 * while getBulkCommandOutput sends them as one marker-wrapped line and falls back to single
 * requests when blocks are missing. update, removeResource and close evict or close sessions, and
 * a static queue records hosts whose bulk run failed.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.CollectDataObserver;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements CollectDataObserver so that update receives an event code and CollectData for a
 * target; codes 3, 4 and 5, and 2 when caching is off, evict that target's cached sessions.
 */
public class CLITelnetHandler implements CollectDataObserver
{
	
	/**
	 * The one instance, created lazily by the synchronized getInstance; the constructor is
	 * private, so no other instance is made.
	 */
	private static CLITelnetHandler telnetHandler = null;
	
	/**
	 * Cache of open sessions keyed targetAddress + "-" + userName, for example "hostA-admin". The
	 * constructor creates it, so it is null until getInstance has run. Only getCLISession adds
	 * entries, and only while caching is on; update, removeResource, removeCLISession and the bulk
	 * recovery path remove them.
	 */
	public static Hashtable<String,CLISession> cliSessions = null;
	
	// SERVERS WHERE BULK COMMAND EXECUTION FAILED ARE ADDED TO THIS LIST
	private static ConcurrentLinkedQueue<String> bulkcmdExecFailedServers = null;
	
	/**
	 * Creates the shared collections only when absent, then looks up ApplnDataCollectionAPI and
	 * registers this object as an observer. A failed registration is only logged, and any
	 * exception, including an interrupt during the sleep, is printed while construction still
	 * completes.
	 */
	private CLITelnetHandler()
    {
		if(cliSessions == null)
		{
			cliSessions = new Hashtable<String,CLISession>();
		}
		
		if(bulkcmdExecFailedServers == null)
		{
			bulkcmdExecFailedServers = new ConcurrentLinkedQueue<String>();
		}
		
		ApplnDataCollectionAPI dcApi=null;
		try {
			// Retries without limit until the lookup returns non-null. The 500 ms sleep follows
			// every lookup, including the successful one, so the first getInstance call blocks for
			// at least that long and for as long as the service stays unavailable.
			while(dcApi == null)
			{
				dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		        Thread.sleep(500); //No I18N
			}
	        boolean registered = dcApi.registerCollectDataObserver(this);
	        if (registered==false) {
	            //error condition  
	            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem in registering CLITelentHandler."),null);
	        }
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
	    }
		
	}
	
	
	/**
	 * Returns the cached session for this host and user when caching is on, and otherwise opens a
	 * new one on each call. The first lookup runs outside the lock, so two threads may both open a
	 * session. The synchronized re-check stores only the first one, and the other thread closes
	 * its own session and returns the stored one. A null from getSession, which happens when
	 * prompt detection fails, is returned as is and nothing is cached.
	 */
	public CLISession getCLISession(Properties hostProps) throws Exception
	{
		CLISession session = null;
		
		if(Constants.isCliSessionToBeCached())
		{
			String host = hostProps.getProperty("targetAddress");
			String user = hostProps.getProperty("userName");
			
			// The key is built by string concatenation, so a missing host or user appears as
			// "null" in the key.
			session = cliSessions.get(host+"-"+user);		//No I18N
			AMLog.debug("CLITelnetHandler.getCLISession():getting session from the cache for host "+host);//No I18N
			
			if(session != null)
			{
				return session;
			}
			
			session = getSession(hostProps);
			
			if(session != null)
			{
				CLISession cached = null;
				synchronized(cliSessions)
				{
					cached = cliSessions.get(host+"-"+user);		//No I18N
					if(cached == null)
					{
						cliSessions.put(host+"-"+user, session); 	//No I18N
					}
				}
				if(cached != null)
				{
					// isException true makes close() really close the extra session even though
					// caching is on.
					close(session,true);
					return cached;
				}
				
				// Only pooled sessions, those opened with dedicated set to "nd", get a keep-alive
				// timeout of 30 * 60 = 1800, and only on the path that newly cached them.
				if(session.isSetPooling())
				{
					session.setKeepAliveTimeout(30 * 60); //No I18N
				}
			}
		}
		else
		{
			session = getSession(hostProps);
		}
		
		return session;
	}
	
	
	/**
	 * Sets both CLIResourceManager connection limits to 0 on every call, before the null check,
	 * and then creates the instance on first use. Because the method is static synchronized,
	 * concurrent first calls build only one instance, but the blocking constructor holds the class
	 * lock for every caller until it finishes.
	 */
	public static synchronized CLITelnetHandler getInstance()
    {
		CLIResourceManager.getInstance().setSystemWideMaxConnections(0);
		CLIResourceManager.getInstance().setMaxConnections(0);
		
		if (telnetHandler == null) 
		{
            telnetHandler = new CLITelnetHandler();
        }
		
        return telnetHandler;
    }
	
	/**accepts Properties and returns CLISession object
	 *
	 * @param hostProps Properties
	 * @return  CLISession
	 * @throws Exception
	 */
	private CLISession getSession(Properties hostProps) throws Exception
	{
		// A missing MODE means Telnet. Any other value, including a lowercase "telnet", takes the
		// SSH branch because equals is case-sensitive.
		TelnetProtocolOptionsImpl telnetOptions=null;
		SshProtocolOptionsImpl sshOptions=null;
		String mode  = hostProps.getProperty("MODE"); //No I18N
		String promptGivenByUser = hostProps.getProperty("prompt"); //No I18N
		if(mode == null){mode  = "TELNET";} //No I18N
		if (mode.equals("TELNET")) //No I18N
		{
			telnetOptions = getTelnetProtocolImpl(hostProps);
		}
		else
		{
			sshOptions = getSshProtocolOptionsImpl(hostProps);
		}	

		// Pooling is on only when dedicated equals "nd" ignoring case; any other value, or none,
		// leaves it off.
		boolean enablePooling = false;
		String dedicated = hostProps.getProperty("dedicated");	
		if(dedicated != null && dedicated.toLowerCase().equals("nd")) //No I18N
		{
			enablePooling = true;
		}	
		
		boolean isDebug = false;
		String debugStr = hostProps.getProperty("debug");
		if(debugStr != null && debugStr.equals("true"))
		{
			isDebug = true;
		}
		
		CLISession cliSession = null;
		
		try{
			if(mode.equals("TELNET")) //No I18N
			{
				cliSession = new CLISession(telnetOptions,enablePooling); 
			}
			else 
			{
				cliSession = new CLISession(sshOptions,enablePooling);   
				cliSession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");	//No I18N			
			}
			// setDebug is static, so each new session resets the class-wide debug flag and the
			// latest caller's debug property applies to all sessions.
			if(isDebug) 
			{
				CLISession.setDebug(true);		
				cliSession.setDebugLevel(2);
			}
			else
			{
				CLISession.setDebug(false);		
			}
			cliSession.open();
		}catch(Exception e)
		{
			// Every open failure is logged, the session is closed with isException true so it
			// closes even while caching is on, and the original exception is rethrown to the
			// caller.
			if(e instanceof LoginException)
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Login Failure: "), null);
				close(cliSession,true);
				throw e;
			}
			else if(e instanceof ConnectException)
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Connect Failure: "), null);
				close(cliSession,true);
				throw e;
			}
			else
			{
				ApplnLogManager.APPLNERR.fail(e.getMessage(), null);
				close(cliSession,true);
				throw e;
			}
		}
		
		// The prompt is the last line of the login banner, refined by the user's prompt property.
		// If reading it fails, the session is closed and null is returned instead of an exception,
		// so callers must handle null.
		String exactPrompt = "";
		try 
		{
			exactPrompt = getExactPrompt(cliSession.getInitialMessage(),promptGivenByUser);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			close(cliSession,true);
			return null;
		}
		
		// The optional initialCommand runs once for each new session, with
		// Constants.cliResponseTimeout seconds converted to milliseconds. Its output is discarded,
		// and a failure is only logged while the session stays open.
		String initialCmd = hostProps.getProperty("initialCommand"); // No I18N		
		if(initialCmd != null && !initialCmd.equals(""))
		{			
			CLIMessage initialCommand = new CLIMessage("");
			initialCommand.setCLIPrompt(exactPrompt);
			initialCommand.setData(initialCmd);
			initialCommand.setPromptEcho(false);
			initialCommand.setCommandEcho(false);
			initialCommand.setRequestTimeout(Constants.cliResponseTimeout*1000);
			try 
			{
				cliSession.syncSend(initialCommand);
			} 
			catch (Exception e) 
			{
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while executing the initial command "), e);
			}
		}
		
		return cliSession;
	}
	
	/**
	 * Always opens a fresh session and never reads or fills the cache, even when caching is on;
	 * exceptions from getSession pass through unchanged.
	 */
	public CLISession getNewSession(Properties hProps) throws Exception{
		CLISession cliSession = null;
		try{
			cliSession = getSession(hProps);	
			return cliSession;
		}catch(Exception e){
			throw e;
		}
	}
	

	/**accepts Properties and returns TelnetProtocolOptionsImpl object
	 *
	 * @param infoHt Properties
	 * @return  TelnetProtocolOptionsImpl
	 */
	private TelnetProtocolOptionsImpl getTelnetProtocolImpl(Properties infoHt)
	{
		// Maps the host Properties onto Telnet options, giving each absent value a default: port
		// 23, command prompt "$" (also used for an empty prompt), and ": " for both the login and
		// password prompts.
		String port          = infoHt.getProperty("port"); //No I18N
		String userName      = infoHt.getProperty("userName"); //No I18N
	    String password      = infoHt.getProperty("password"); //No I18N
		String host          = infoHt.getProperty("targetAddress"); //No I18N
		String loginPrompt   = infoHt.getProperty("loginPrompt"); //No I18N
		String passwordPrompt= infoHt.getProperty("passwordPrompt"); //No I18N
		String commandPrompt = infoHt.getProperty("prompt"); //No I18N
		TelnetProtocolOptionsImpl telnetOptions = new TelnetProtocolOptionsImpl();
		int timeout = -1;
		String timeOutValue = infoHt.getProperty("TIMEOUT"); //No I18N
    	// TIMEOUT is in seconds. A missing value, the text "null", a non-numeric value or an
    	// explicit -1 all leave timeout at -1, which selects
    	// EnterpriseUtil.gettelnetLoginTimeout(). For example, "30" gives setLoginTimeout(30000).
    	boolean isValid = timeOutValue!=null && !timeOutValue.trim().equalsIgnoreCase("null") ? true : false;
    	if(isValid)
    	{
    		try{
    			timeout = Integer.parseInt(timeOutValue);
    		}catch(Exception ex)
    		{
    			timeout = -1;
    		}
    	}
    	if(timeout == -1)
		{
			telnetOptions.setLoginTimeout(EnterpriseUtil.gettelnetLoginTimeout());      //forLoginTimeout
		}
		else
		{
			telnetOptions.setLoginTimeout(timeout*1000);
		}
		// A non-numeric port is logged and makes the method return null; it does not fall back to
		// 23.
		if(port != null)
		{
			try
			{
			   telnetOptions.setRemotePort(Integer.parseInt(port)); //No I18N
			}
			catch(Exception e)
			{
			   ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ") +e, null);
			   return null;
			}
		}
		else
		{
			telnetOptions.setRemotePort(23);
		}
		telnetOptions.setRemoteHost(host);	
		if(commandPrompt!=null && !commandPrompt.equals(""))
		{
			telnetOptions.setPrompt(commandPrompt); 
		}
		else
		{
			telnetOptions.setPrompt("$"); //No I18N
		}
		if(loginPrompt!=null) 
			telnetOptions.setLoginPrompt(loginPrompt);
		else
			telnetOptions.setLoginPrompt(": "); //No I18N
			
		if(passwordPrompt!=null) 
			telnetOptions.setPasswdPrompt(passwordPrompt);
		else
			telnetOptions.setPasswdPrompt(": "); //No I18N
		
		// Login name and password are set only when present; otherwise the options object keeps
		// its own values.
		if (userName!=null) 
			telnetOptions.setLoginName(userName); //No I18N
		if (password!=null)
			telnetOptions.setPassword(password);	
		
		return telnetOptions;	
	}
	
	/**accepts Properties and returns SshProtocolOptionsImpl object
	 *
	 * @param properties Properties
	 * @return  SshProtocolOptionsImpl
	 */
	private SshProtocolOptionsImpl getSshProtocolOptionsImpl(Properties properties)
	{
		// Builds SSH options by the same rules as the Telnet builder, with port 22 by default. It
		// adds key-exchange preferences from server configuration and picks either password or
		// private-key authentication.
		String port               =  properties.getProperty("port"); //No I18N
		String userName           =  properties.getProperty("userName"); //No I18N
	    String password           =  properties.getProperty("password"); //No I18N
		String targetAddress     =  properties.getProperty("targetAddress"); //No I18N
		String loginPrompt        =  properties.getProperty("loginPrompt"); //No I18N
		String passwordPrompt     =  properties.getProperty("passwordPrompt"); //No I18N
		String commandPrompt      =  properties.getProperty("prompt"); //No I18N		
		String sshPKAuthChecked	  = properties.getProperty("sshPKAuthChecked"); // No I18N
		String snmpCommunity	  = properties.getProperty("SNMPCOMMUNITY"); // No I18N
		String useCanonicalHostname = properties.getProperty("useCanonicalHostname"); //No I18N
		String sshPKFileName = properties.getProperty("sshPKFileName"); // No i18n

		SshProtocolOptionsImpl sshOptions = new SshProtocolOptionsImpl();
		String preferredSSHKex = null;
		String prioritizeSSHkexEnabled = null;
		// Both key-exchange settings are read from the server configuration store. A lookup
		// failure is only logged, and the options keep their own values, so the connection attempt
		// goes ahead.
		try 
		{
			preferredSSHKex = DBUtil.getServerConfigValue("preferredSSHKex");
			prioritizeSSHkexEnabled = DBUtil.getServerConfigValue("prioritizeSSHkexEnabled");
			sshOptions.setPreferredSshKex(preferredSSHKex);
			sshOptions.setIsKexPrioritizeEnabled(prioritizeSSHkexEnabled);
		} 
		catch(Exception e1) 
		{
			AMLog.debug("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : Error while settig the preferred kex : HOSTRESOURCE:"+targetAddress+" preferredSSHKex : "+preferredSSHKex+" prioritizeSSHkexEnabled "+prioritizeSSHkexEnabled+" Error Message "+e1.getMessage());
			e1.printStackTrace();
		}
		
		AMLog.info("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : HOSTRESOURCE:"+targetAddress+" userName : "+userName+" FromAddMonitor : "+sshPKAuthChecked);
		
		// Same TIMEOUT rule as the Telnet builder: seconds are multiplied by 1000, and -1, "null"
		// or a non-numeric value fall back to the shared default.
		int timeout = -1;
		String timeOutValue = properties.getProperty("TIMEOUT"); 	//No I18N
    	boolean isValid = timeOutValue!=null && !timeOutValue.trim().equalsIgnoreCase("null") ? true : false;
    	if(isValid)
    	{
    		try{
    			timeout = Integer.parseInt(timeOutValue);
    		}catch(Exception ex)
    		{
    			timeout = -1;
    		}
    	}
    	if(timeout == -1)
		{
			sshOptions.setLoginTimeout(EnterpriseUtil.gettelnetLoginTimeout());   	//forLoginTimeout
		}
		else
		{
			sshOptions.setLoginTimeout(timeout*1000);
		}
		// An invalid port returns null here as well. No login or password prompt is set on the SSH
		// options.
		if(port != null)
		{
			try
			{
				sshOptions.setRemotePort(Integer.parseInt(port)); //No I18N
			}
			catch(Exception exception)
			{
			    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Invalid Port for CLITelnetHandler : ") +exception, null);
				 return null;
			}
		}
		else
		{
			sshOptions.setRemotePort(22);
		}
		sshOptions.setRemoteHost(targetAddress);	
		if(commandPrompt!=null && !commandPrompt.equals(""))
		{
			sshOptions.setPrompt(commandPrompt); 
		}
		else
		{
			sshOptions.setPrompt("$"); //No I18N
		}
		if (userName!=null) 
			sshOptions.setLoginName(userName); //No I18N
		
		// key based authentication
	  	if(sshPKAuthChecked != null || (snmpCommunity !=null && snmpCommunity.equals("keyBasedAuth"))) // No I18N
	  	{
	  		File f = null; 
    		String hostName = ""; // No i18n
    		String nmshome = System.getProperty("webnms.rootdir");
    		if(targetAddress != null)
    		{
    		   hostName = targetAddress;    			
    		}
    		// Without an explicit key file, the key is stored in an encrypted file named per host
    		// and user under the webnms.rootdir directory, and is then read back from that file.
    		if(sshPKFileName==null)
			{
    			String canonicalHostName = hostName;
    		    try
    		    {
    	  	    	// The canonical DNS name goes into the file name unless useCanonicalHostname
    	  	    	// is "false". If the lookup throws, canonicalHostName keeps the raw target
    	  	    	// address it started with, so the path can still be built.
    	  	    	boolean useHost = useCanonicalHostname != null && useCanonicalHostname.equalsIgnoreCase("false"); //No I18N
    	  	    	if(useHost)
    	  	    	{
    	  	    		canonicalHostName = hostName;
    	  	    	}else
    	  	    	{
    	    		  InetAddress adr = InetAddress.getByName(hostName);
    	    		  canonicalHostName = adr.getCanonicalHostName();
    	  	    	}
    		    }
    		    catch(Exception exc)
    	  	    {
    	  	    	exc.printStackTrace();
    	  	    }
    		    String privateKey = properties.getProperty("privateKey"); //No i18n
    		    // Example: root dir /opt/app, host hostA and user admin give
    		    // /opt/app/adventnet_ssh_privateKey_file.txt_hostA$$admin with a "/" separator.
    		    String filePath = nmshome+File.separator+"adventnet_ssh_privateKey_file.txt_"+canonicalHostName+"$$"+userName; //No I18N
    		    try {
	    			 f = new File(filePath);
	    			 // An existing file is rewritten from the privateKey property only when
	    			 // sshPKAuthChecked is "checked" ignoring case; otherwise the stored key is
	    			 // reused and privateKey is ignored. A missing file is always written. Write
	    			 // errors are logged, and the file is still decrypted below.
	    			 if(f.exists())
	    			 {
	    				 boolean fromAddMonitor = sshPKAuthChecked!=null && sshPKAuthChecked.equalsIgnoreCase("checked");
	    				 if(fromAddMonitor)
						 {
    						AMLog.debug("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : Inside fromAddMonitor : HOSTRESOURCE:"+targetAddress+" userName : "+userName+" FromAddMonitor : "+fromAddMonitor);
		    				 f.delete();
		    			     FileEncryptUtil.encryptFile(privateKey, filePath);
						 }
	    			 }
	    			 else
	    			 {
	    				 FileEncryptUtil.encryptFile(privateKey, filePath);
	    			 }
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : Inside fromAddMonitor : HOSTRESOURCE:"+targetAddress+" userName : "+userName+" FromAddMonitor : "+sshPKAuthChecked+" Error : "+e.getMessage());
				}

				// In key mode the password property becomes the key passphrase, not a login
				// password. The decrypted text is turned into bytes with the platform default
				// charset.
				sshOptions.setPassphrase(password);
    		    String privateKeyFromFile = FileEncryptUtil.decryptFile(filePath); // No i18n
        		sshOptions.setPrivateKeyData(privateKeyFromFile.getBytes());
			}else{
				// An explicit sshPKFileName is decrypted directly, and the privateKey property is
				// not written anywhere.
				AMLog.debug("SshProtocolOptionsImpl : method : getSshProtocolOptionsImpl : Inside fromAddMonitor : HOSTRESOURCE:"+targetAddress+" userName : "+userName+" sshPKFileName : "+sshPKFileName);
				sshOptions.setPassphrase(password);
				String privateKeyFromFile = FileEncryptUtil.decryptFile(sshPKFileName); // No i18n
        		sshOptions.setPrivateKeyData(privateKeyFromFile.getBytes());
			}
		}		 
  		else
		 {
			if (password!=null)
				sshOptions.setPassword(password);
		 }
		 
	 // Sends an extra \r character as the login prefix when configured
	 String loginPrefix = Constants.getCLILoginPrefix();
	 if (loginPrefix != null && loginPrefix.equalsIgnoreCase("true") ) 
	 {
	 	sshOptions.setLoginPrefix("\r");
	 }	
		
		return sshOptions;	
	}
	
	/**
	 * To fetch the corresponding results for given list of commands using the given CLISession
	 * it returns result as Hashtable object where key will be the command and value will be the corresponding result
	 * @param cliSession
	 * @param commandsList
	 * @return
	 */
	public Hashtable getCommandOutput(CLISession cliSession, Hashtable commandsList)
	{
		// Defaults: no target address for logging, no debug timing, no user prompt, and a
		// 15-second timeout for each command.
		return getCommandOutput(cliSession,commandsList,null,false,null,15);
	}
	public Hashtable getCommandOutput(CLISession cliSession, Hashtable commandsList,String targetAddress, boolean debug,int timeout)
	{
		// Same as the full form, with no user-supplied prompt.
		return getCommandOutput(cliSession,commandsList,targetAddress,debug,null,timeout);
	}
	/**
	 * To fetch the corresponding results for given list of commands using the given CLISession
	 * it returns result as Hashtable object where key will be the command and value will be the corresponding result
	 * @param cliSession
	 * @param commandsList
	 * @param promptGivenByUser
	 * @return
	 */
	public Hashtable getCommandOutput(CLISession cliSession, Hashtable commandsList,String targetAddress, boolean debug,String promptGivenByUser,int timeout)
	{
		// Keeps a trailing prompt line in each result, because removeCmdPrompt is false.
		return getCommandOutput(cliSession, commandsList, targetAddress, debug, promptGivenByUser, timeout, false);
	}
	
	/**
	 * Sends each key of commandsList as its own synchronous request, in Hashtable key order (not
	 * insertion order), and stores the output lines under that key. Map values are ignored except
	 * for SET_PATH, and the caller's table loses its SET_PATH entry. A failed command is counted
	 * and skipped, so the result can hold fewer entries than there were commands.
	 */
	public Hashtable getCommandOutput(CLISession cliSession, Hashtable commandsList,String targetAddress, boolean debug,String promptGivenByUser,int timeout,boolean removeCmdPrompt)
	{
		int size = 0;
		int errCount = 0;
		String errorMsg = null;
		Hashtable outputHash = new Hashtable();
		try
		{
			String exactPrompt = getExactPrompt(cliSession.getInitialMessage(),promptGivenByUser);	
			AMLog.debug("HOSTRESOURCE:"+targetAddress+"  exactPrompt::::"+exactPrompt);		
			Enumeration en;
			String command;
			CLIMessage climsg; 
			String output;
			
			// SET_PATH must be a Vector holding exactly one command. That command is sent first
			// with a fixed 10-second timeout and its output is discarded; any other shape is
			// removed without being sent.
			final String pathKey = "SET_PATH"; // no i18n
			if(commandsList != null && commandsList.containsKey(pathKey))
			{
				Vector v = (Vector)commandsList.get(pathKey);
				if(v != null && v.size() ==1)
				{
					String pathcmd = (String)v.get(0);
					climsg = new CLIMessage("");
					climsg.setCLIPrompt(exactPrompt);
					climsg.setData(pathcmd);
					climsg.setPromptEcho(false);
					climsg.setCommandEcho(false);
					climsg.setRequestTimeout(10*1000);
					cliSession.syncSend(climsg);
				}
				commandsList.remove(pathKey);
			}
			// size is read after SET_PATH is removed, so the all-failed test at the end counts
			// only real commands.
			size = commandsList.size();
			en = commandsList.keys();
			while(en.hasMoreElements())
			{
				command = (String)en.nextElement();
				try
				{
					climsg = new CLIMessage("");
					climsg.setCLIPrompt(exactPrompt);
					climsg.setData(command);
					climsg.setPromptEcho(false);
					climsg.setCommandEcho(false);
					// timeout is in seconds; -1 selects Constants.cliResponseTimeout.
					if(timeout==-1)
					{
						climsg.setRequestTimeout(Constants.cliResponseTimeout*1000);  
					}
					else
					{
						climsg.setRequestTimeout(timeout*1000);  
					}
					if(debug)
					{
						StartUtil.printStr("HOSTRESOURCE:"+targetAddress+"  command::::"+command+" starttime::::"+
						   (new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S")).format(new Date()));	
					}
					CLIMessage outMsg = cliSession.syncSend(climsg);
					output = outMsg.getData();
					if(debug)
					{
						StartUtil.printStr("HOSTRESOURCE:"+targetAddress+"  command::::"+command+" endtime::::"+
							   (new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S")).format(new Date()));	 	
					}
					output = removeNewLine(output);
					Vector vec = convertToVector(output);
					// Marker-wrapped commands, for example "echo DISK_CMD_OP_ST;df -k;echo
					// DISK_CMD_OP_END", take characters 5 up to "_CMD" as the name ("DISK"). Only
					// the lines between the matching marker lines are kept, and when no block
					// matches the result is an empty Vector, not null.
					if(command.indexOf("_CMD_OP_ST") != -1 && command.indexOf("_CMD_OP_END")!=-1) 
					{
						String keyCommand = command.substring(5, command.indexOf("_CMD"));
						vec = getProperOutputOfCommand(vec,keyCommand);
						if(vec == null)
						{
							vec = new Vector();
						}
						// With an "echo '...: ';" style prefix, the stored key becomes the text
						// between the first and last semicolons. This matches how
						// getBulkCommandOutput keys its results.
						if(command.indexOf("echo '")!=-1 && command.indexOf(": ';")!=-1)
						{
							command = command.substring(command.indexOf(";") + 1,command.lastIndexOf(";"));// No I18N
						}
					}
					// Only the last line is checked: it is dropped when it contains the prompt.
					if(removeCmdPrompt && vec.size()>0)
					{
						String lastelement = (String) vec.get(vec.size()-1);
						if(lastelement.indexOf(exactPrompt)!=-1)
						{
							vec.remove(vec.size()-1);
						}
					}
					outputHash.put(command,vec);
				}
				catch(Exception e)
				{
					errCount++;
					errorMsg = "Exception in getting the command output: " + e.getMessage();//No I18N
					ApplnLogManager.APPLNERR.fail("Exception in getting the command output: " ,e);//No I18N	
					AMLog.debug("HOSTRESOURCE:"+targetAddress+" time out "+timeout+"isCliSessionToBeCached :"+Constants.isCliSessionToBeCached()+" Exception in getting output for command::::"+command);
				}
			}
		}
		catch(Exception e)
		{
			ApplnLogManager.APPLNERR.fail("Exception in getting the command output: " ,e);//No I18N
			e.printStackTrace();
		}
		// ErrorMsg is added only when every command failed. An empty list leaves errorMsg null,
		// and an exception before the loop, such as in prompt lookup, is logged without adding
		// ErrorMsg.
		if(errorMsg!= null && errCount == size)
		{
			outputHash.put("ErrorMsg", errorMsg);	
		}
		return outputHash;
	}
	
	public Hashtable getBulkCommandOutput(Properties hostProps,CLISession cliSession, Hashtable commandsList,String targetAddress, boolean debug,
			String promptGivenByUser,int timeout)
	{
		// Bulk form that keeps the prompt line in the results of any one-by-one fallback.
		return getBulkCommandOutput(hostProps, cliSession, commandsList, targetAddress, debug, promptGivenByUser, timeout, false);
	}
	
	/**
	 * Runs all commands in one request and splits the reply by marker lines. Every key must start
	 * "echo NAME_CMD_OP_ST", because NAME is read from character 5 up to the first "_CMD". If the
	 * number of parsed blocks differs from the number of distinct names, or the request throws,
	 * the commands run one by one through getCommandOutput with the given timeout. The bulk
	 * request itself uses Constants.getCliBulkResponseTimeout().
	 */
	public Hashtable getBulkCommandOutput(Properties hostProps,CLISession cliSession, Hashtable commandsList,String targetAddress, boolean debug,
			                              String promptGivenByUser,int timeout,boolean removeCmdPrompt)	
	{
		/* 
		 * The bulk command execution for N commands will look like this.
		 * echo BULK_CMD_OP_ST;echo RESOURCE_CMD_OP_ST;<CMD1>;echo RESOURCE_CMD_OP_END;
		 * echo RESOURCE_CMD_OP_ST;<CMD2>;echo RESOURCE_CMD_OP_END;
		 * .....
		 * .....
		 * echo RESOURCE_CMD_OP_ST;<CMDN>;echo RESOURCE_CMD_OP_END;echo BULK_CMD_OP_END 
		 * And the CLIMessage.setData() will be called only once with the above string.
		 */
		Hashtable combinedOutputHash = new Hashtable();
		
		// A null or empty list returns only an ErrorMsg and sends nothing.
		if(commandsList == null || commandsList.size() == 0)
		{
			combinedOutputHash.put("ErrorMsg", ApplnMonitorUtil.getString("Empty command list.")); // No I18N
			return combinedOutputHash;
		}
		
		final String pathKey = "SET_PATH"; // no i18n
		Enumeration en;
		StringBuilder bulkCmd = new StringBuilder();
		String command;
		String keyCommand;
		String valCommand;
		Vector pathCmd = null;
		HashMap cmdMap = new HashMap();
		try
		{
			String exactPrompt = getExactPrompt(cliSession.getInitialMessage(),promptGivenByUser);
			AMLog.debug("HOSTRESOURCE:"+targetAddress+"  exactPrompt::::"+exactPrompt);
			CLIMessage climsg;
			String output;
			
			// Sent first, as in getCommandOutput, and kept in pathCmd so the catch block can
			// restore it for the fallback run.
			if(commandsList != null && commandsList.containsKey(pathKey))
			{
				pathCmd = (Vector)commandsList.get(pathKey);
				if(pathCmd != null && pathCmd.size() ==1)
				{
					String pathcmd = (String)pathCmd.get(0);
					climsg = new CLIMessage("");
					climsg.setCLIPrompt(exactPrompt);
					climsg.setData(pathcmd);
					climsg.setPromptEcho(false);
					climsg.setCommandEcho(false);
					climsg.setRequestTimeout(10*1000);
					cliSession.syncSend(climsg);
				}
				commandsList.remove(pathKey);
			}
			
			// Commands are joined with ";", and cmdMap maps each NAME to the key its output will
			// be stored under. Two commands with the same NAME collapse into one map entry.
			en = commandsList.keys();
			while(en.hasMoreElements())
			{
				command = (String)en.nextElement();
				bulkCmd.append(command).append(";");
				keyCommand = command.substring(5, command.indexOf("_CMD"));
				valCommand = command;
				if(command.indexOf("echo '")!=-1 && command.indexOf(": ';")!=-1)
				{
					valCommand = command.substring(command.indexOf(";") + 1,command.lastIndexOf(";"));// No I18N
				}
				cmdMap.put(keyCommand, valCommand);
			}
			
			// Removes the ";" after the last command, then wraps the whole line between the BULK
			// start and end echoes.
			bulkCmd = bulkCmd.deleteCharAt(bulkCmd.length()-1);
			if(!"".equals(bulkCmd))
			{
				bulkCmd = new StringBuilder().append(" ").append("echo BULK_CMD_OP_ST;").append(bulkCmd).append(";echo BULK_CMD_OP_END"); // No I18N
				AMLog.debug("HOSTRESOURCE:"+targetAddress+"  Executing the bulkCmd:::::"+bulkCmd);
				climsg = new CLIMessage("");
				climsg.setCLIPrompt(exactPrompt);
				climsg.setData(bulkCmd.toString());
				climsg.setPromptEcho(false);
				climsg.setCommandEcho(false);				
				climsg.setRequestTimeout(Constants.getCliBulkResponseTimeout()*1000);
				if(debug)
				{
					StartUtil.printStr("HOSTRESOURCE:"+targetAddress+"  bulkCmd starttime::::"+
						   (new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S")).format(new Date()));
				}
				CLIMessage outMsg = cliSession.syncSend(climsg);
				output = outMsg.getData();
				output = removeNewLine(output);
				if(debug)
				{
					StartUtil.printStr("HOSTRESOURCE:"+targetAddress+"  bulkCmd endtime::::"+
						   (new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S")).format(new Date()));
				}
				
				// Lines are split on "\n" and lose one trailing "\r". Any line containing "echo "
				// is skipped, so echoed commands are not read as markers. A NAME_CMD_OP_ST line
				// starts a block, the lines after it are collected, and a _CMD_OP_END line stores
				// the block. Example: DISK_CMD_OP_ST, "/dev/sda1 40%", DISK_CMD_OP_END give one
				// entry holding one line.
				StringTokenizer st = new StringTokenizer(output,"\n");
				String tempCmd = "";//No I18N
				String lineFromOutput;
				String cd;
				Vector indCmdVec = new Vector();
				boolean addVec = false;
				while(st.hasMoreTokens())
				{
					lineFromOutput = st.nextToken();
					if(lineFromOutput.charAt(lineFromOutput.length()-1) == '\r')
					{
						lineFromOutput = lineFromOutput.substring(0,lineFromOutput.length()-1);
					}
					if(lineFromOutput.indexOf("echo ") != -1 || lineFromOutput.startsWith("BULK_CMD_OP_"))//No I18N
					{
						//Ignore
					}
					else if(lineFromOutput.indexOf("_CMD_OP_ST") != -1)
					{
						cd = lineFromOutput.substring(0,lineFromOutput.indexOf("_CMD_OP_ST"));
						// A NAME missing from cmdMap gives a null tempCmd. The Hashtable put at
						// the end marker then throws, which sends control to the catch block.
						tempCmd = (String)cmdMap.get(cd);
						indCmdVec = new Vector();
						addVec = true;
					}
					else if(addVec && lineFromOutput.indexOf("_CMD_OP_ST") == -1 && lineFromOutput.indexOf("_CMD_OP_END")== -1)
					{
						indCmdVec.add(lineFromOutput);
					}else if(lineFromOutput.indexOf("_CMD_OP_END") != -1)
					{
						combinedOutputHash.put(tempCmd,indCmdVec);
						indCmdVec = new Vector();
						addVec = false;
					}
				}
				AMLog.debug("HOSTRESOURCE:"+targetAddress+"  got output for bulk command");
			}
			else
			{
				AMLog.debug("HOSTRESOURCE:"+targetAddress+"  bulk command is empty");
			}
			
			/**
			 * When the no:of commands executed are not equal to the no:of results received
			 * then there is a chance that some command is hanging.. So always try for individual command execution
			 * in this case.
			 */
			if(cmdMap.size() == combinedOutputHash.size())
			{
				return combinedOutputHash;
			}
			// Adding resource to list...
			addResourceInBulkExecFailedList(targetAddress);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ApplnLogManager.APPLNERR.fail("Exception in getting the bulk-command output for host"+targetAddress, e);
			// SET_PATH is put back so the fallback run sends it again, possibly on a new session.
			if(pathCmd != null && pathCmd.size() ==1)
			{
				commandsList.put(pathKey, pathCmd);
			}
			
			// Failures whose message mentions "timed out" are not recorded; any other failure is,
			// including one with no message.
			if(e.getMessage() == null || e.getMessage().toLowerCase().indexOf("timed out") == -1) {
				addResourceInBulkExecFailedList(targetAddress);
			}
			
			// With caching on, the session is closed and evicted, then getCLISession opens and
			// caches a new one for the fallback; if that fails, only an ErrorMsg is returned. With
			// caching off, the same session object is reused.
			if(Constants.isCliSessionToBeCached())
			{
				try {
					cliSession.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					removeCLISession(targetAddress+"-"+hostProps.getProperty("userName"));
				}
	        
				try {
					cliSession=getCLISession(hostProps);
				} catch (Exception ex) {
					ex.printStackTrace();
					combinedOutputHash.put("ErrorMsg", ex.getMessage());
					return combinedOutputHash;
				}
			}
		}
		/*
		 * The bulk execution did not return a result for every command,
		 * so the commands are executed individually.
		 */
		AMLog.audit("HOSTRESOURCE:"+targetAddress+"  problem in executing bulk command::::"+cmdMap); // No i18n
		AMLog.audit("HOSTRESOURCE:"+targetAddress+"  received output::::"+combinedOutputHash); // No i18n
		// Reached after a count mismatch or a recovered exception. On the mismatch path
		// commandsList no longer holds SET_PATH, which was already sent on this same session.
		return getCommandOutput(cliSession, commandsList, targetAddress, debug, promptGivenByUser, timeout, removeCmdPrompt);
	}
	/**
	 * Returns the lines between the _CMD_OP_ST and _CMD_OP_END marker lines of the output.
	 * @param output
	 * @return
	 */
	public static Vector getProperOutputOfCommands(Vector output)
	{
		// Markers are found with endsWith, and the last start line and the last end line found are
		// used. The lines between them are returned only when start comes before end and the two
		// NAMEs are equal ignoring case or one contains the other; otherwise the result is an
		// empty Vector. Example: [banner, DISK_CMD_OP_ST, a, b, DISK_CMD_OP_END] gives fromIndex
		// 2, toIndex 4 and [a, b]. Null or empty input is returned as is.
		if(output != null && output.size() != 0)
		{
			int fromIndex = -1;
			int toIndex = -1;
			String categoryStart="";
			String categoryEnd="";
			Vector returnVec = new Vector();
			try
			{
			for(int i=0; i<output.size();i++)
			{
				String line =(String) output.get(i);
				if(line.endsWith("_CMD_OP_ST"))// No i18n
				{
					categoryStart = line.substring(0,line.indexOf("_CMD_OP_ST")).trim();// No i18n
					fromIndex = i+1;
				}
				else if(line.endsWith("_CMD_OP_END")) // No i18n
				{
					categoryEnd = line.substring(0,line.indexOf("_CMD_OP_END")).trim();// No i18n
					toIndex = i;
				}
			}
			if(fromIndex >= 0 && toIndex >0 && fromIndex < toIndex && 
			  (categoryStart.equalsIgnoreCase(categoryEnd) || categoryStart.toLowerCase().contains(categoryEnd.toLowerCase()) || categoryEnd.toLowerCase().contains(categoryStart.toLowerCase())))
			{
			   returnVec = new Vector(output.subList(fromIndex, toIndex));
			}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return returnVec;
		}
		else
		{
			return output;
		}
	}
	
	/**
	 * Runs the commands in list order, one request each. A bare "cat" ends the run: it, and the
	 * next command with "1" appended, get empty outputs without being sent. Commands containing
	 * ";" are treated as marker-wrapped: the output is cut to the marked lines and the key becomes
	 * the text between the first and last semicolon.
	 */
	public Hashtable getCommandOutputforFile(CLISession cliSession, ArrayList commandsList,int timeout)
	{
		
		 String errorMsg = null;
		 Hashtable outputHash = new Hashtable();	
		 int size = 0;
		 int errorCount = 0;
		 boolean executionFailure = false;
	
		 try { 
		 
		        // With no user prompt, the untrimmed last banner line is the prompt.
		        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
		        System.out.println("Exact Prompt is :"+exactPrompt);
		        String command="";
		        String output = "";
		        Vector vec= new Vector(); 
		        	    
		        
		        size = commandsList.size();
		        for(int i=0;i<commandsList.size(); i++)
		        {
			        try
			        {
			        command =(String) commandsList.get(i);
			        
			    
			        if(command.trim().equals("cat"))
			        {
			        	command =(String) commandsList.get(i);
			        	output="";
				        vec = convertToVector(output);
				        outputHash.put(command,vec);
				        command =(String)commandsList.get(i+1);
				        command=command+"1";
				        vec = convertToVector(output);
				        outputHash.put(command,vec);
				        break;
			        }
			        	
			        
			        
					CLIMessage climsg = new CLIMessage("");
					climsg.setCLIPrompt(exactPrompt);
					climsg.setData(command);
					climsg.setPromptEcho(false);
					climsg.setCommandEcho(false);
					climsg.setRequestTimeout((timeout==-1 ? Constants.cliResponseTimeout : timeout)*1000);  
					CLIMessage outMsg = cliSession.syncSend(climsg);
					output = outMsg.getData();
					output = removeNewLine(output);
					vec = convertToVector(output);
					if(command.indexOf(";")!=-1) // No I18N
					{
						vec = getProperOutputOfCommands(vec);
						command = getOriginalCommand(command);		
					}
					outputHash.put(command,vec);
			    }
			     
			    catch(Exception exc)
			    {
					 errorCount++;
					 errorMsg = "Exception in getting the command output: " + exc.getMessage();
					 exc.printStackTrace();
			    }
        }
		        
	        
	      }
	      catch(Exception e)
	      {
	    	  executionFailure = true;
	    	  errorMsg = "Exception in getting the command output: " + e.getMessage();
	    	  ApplnLogManager.APPLNERR.fail("Exception in getting the command output: " ,e);
	      }
	
		  // ErrorMsg is set when every command failed, or when the prompt lookup or loop threw
		  // outside the per-command catch.
		  if(errorMsg!= null && (size == errorCount || executionFailure))
		  {
			
			 outputHash.put("ErrorMsg", errorMsg);	
		  }
		
		 return outputHash;
	
	}
	
	/**
	 * Runs a fixed sequence read from fixed list positions: index 0 is a prompt and indexes 1 to 5
	 * are commands, so the list needs at least 5 entries, or 6 for "script". type "action" or
	 * "script" decides which prompt each step waits for. getOutput reports failures as "Error:"
	 * text, and only the first step's error becomes ErrorMsg unless an exception replaces it.
	 */
	public Hashtable getCommandOutputforScript(CLISession cliSession, ArrayList commandsList,int timeout,String type)
	{
		
	 String errorMsg = null;
	 Hashtable outputHash = new Hashtable();	
	
	 try { 
	        
	        // The computed prompt is not used; the first step waits for the prompt at index 0.
	        getExactPrompt(cliSession.getInitialMessage());
	      
	        String command="";
	        String output = "";
	        
	         /*********First Command (Executing user Command)**************************/
	        
	        String prompt = (String)commandsList.get(0);
	        command =(String) commandsList.get(1);
	        output = getOutput(prompt, command, timeout,cliSession);
	        if(output!=null && !"".equals(output) && output.indexOf("Error:")!=-1) //No I18N
	        {
	        	// Example: the output "Error:timeout" gives errorMsg "timeout".
	        	errorMsg = output.substring(output.indexOf("Error:")+"Error:".length(),output.length()); //No I18N
	        }
	        outputHash.put(command,output.trim());
	        
	         /************second Command (File/script for give input)*********************************/	         		  
	      
	        command =(String) commandsList.get(2);
	        /*for action command exact promt for next command will be the result of first command*/
	        if(type!=null && type.equals("action"))
	        {
	        	// For "action", the second step waits for the last line of the first step's
	        	// output, used as the new prompt.
	        	prompt = getExactPrompt(output);
	        	
	        }
	        output = getOutput(prompt, command, timeout,cliSession);
	        outputHash.put(command,output.trim());
	        
	         /***********third command (make directory)**********************************/
	        
	        if(type!=null && type.equals("script"))
	        {
	        	// For "script", the third step waits for the last line of the second output;
	        	// otherwise it returns to the prompt at index 0.
	        	prompt = getExactPrompt(output);
	        }
	        else
	        {
	        	prompt= (String)commandsList.get(0);	
	        }
	        command =(String) commandsList.get(3);
	        
	        output = getOutput(prompt, command, timeout,cliSession);
	        
	        // Only the first non-empty line of the third step is kept and stored.
	        output = getFirstLine(output);
	        if(type!=null && type.equals("action"))
	        {
	        	// For "action", the next prompt is that single trimmed line itself, since
	        	// getExactPrompt on one line returns that line.
	        	prompt = getExactPrompt(output);
	        }
	        
	         outputHash.put(command,output.trim());
	        
	         /********* fourt command (make file if not == 0)***************************/
	        
	        command =(String) commandsList.get(4);
	        if(type!=null && type.equals("script"))
	        {
	        	// A "cat" fourth command is not sent: it is stored as empty, and the fifth is
	        	// stored as "0" under its text plus "1". Otherwise both run, and the fifth's first
	        	// line is stored under its text plus "1".
	        	if(!command.trim().equals("cat"))
	        	{
		        	output = getOutput(prompt, command, timeout,cliSession);
		        	 outputHash.put(command,output.trim());
		        	 command =(String) commandsList.get(5);
		        	 output = getOutput(prompt, command, timeout,cliSession);	        	
		        	 output = getFirstLine(output);
		        	 outputHash.put(command+"1",output.trim());
	        	}
	        	else
	        	{
	        		 output = "";
	        		 outputHash.put(command,output.trim());
		        	 command =(String) commandsList.get(5);	        		 	        		
		        	 command=command+"1";
		        	 outputHash.put(command,"0");
	        	}
	        }
	        else
	        {
	        	 // For any other type, only the fourth command runs; its first line is stored
	        	 // under its text plus "1", and index 5 is not read.
	        	 output = getOutput(prompt, command, timeout,cliSession);
	        	 output = getFirstLine(output);
	        	 outputHash.put(command+"1",output.trim());
	        }
	        
  }
  catch(Exception e)
  {
	  
	  errorMsg = "Exception in getting the command output: " + e.getMessage();
	  ApplnLogManager.APPLNERR.fail("Exception in getting the command output: " ,e);
  }
 
 
  if(errorMsg!= null )
  {
	 outputHash.put("ErrorMsg", errorMsg);	
  }
 
 return outputHash;

}

/**
 * Returns the first non-empty line, trimmed. StringTokenizer skips empty tokens, so leading
 * newlines are ignored; null, or text made only of newlines, gives "".
 */
private String getFirstLine(String alllines)
{
	//fetch first line from output
	String firstLine = "";
	if(alllines!=null)
	{
	 StringTokenizer st = new StringTokenizer(alllines,"\n"); // No I18N
	 if(st.hasMoreTokens())
	 {
		 firstLine = st.nextToken().trim();
	 }
	}
	return firstLine;

}

/**
 * Sends one command and waits for the given prompt, with timeout seconds multiplied by 1000. It
 * does not throw: a failure is returned as "Error:" plus the exception message, which callers test
 * for. The raw reply is logged before its leading "\r\n" is removed.
 */
public String getOutput(String prompt,String command,int timeout,CLISession cliSession)
{
	String output = "";
	
	try
	{
	CLIMessage climsg = new CLIMessage("");
	climsg.setCLIPrompt(prompt);
	climsg.setData(command);
	climsg.setPromptEcho(false);
	climsg.setCommandEcho(false);
	climsg.setRequestTimeout(timeout*1000);
	CLIMessage outMsg = cliSession.syncSend(climsg);
	output = outMsg.getData();
	AMLog.debug("RAW :"+command+"-->"+output);
	output = removeNewLine(output); 	 
	}
	catch(Exception exc)
	{
		exc.printStackTrace();
		output = "Error:"+exc.getMessage();
	}

  
 return output;
}

/**
 * Index 0 is a prompt, index 1 a type, and indexes 2 and 3 are commands. For type "file", both
 * commands wait for the session's own prompt and index 0 is unused. Otherwise the first waits for
 * the index 0 prompt and the second for the last line of the first output. An exception, such as a
 * list shorter than 4, adds ErrorMsg and keeps the results gathered so far.
 */
public Hashtable getCommandforFileCreation(CLISession cliSession, ArrayList commandsList,int timeout)
{	
	String errorMsg = null;
	Hashtable outputHash = new Hashtable();	

	try { 
	 
	        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
	      
	        String command="";
	        String output = "";
	       	        
	     /******** first command ( whoami)*********************************/
	      
	        String prompt = (String)commandsList.get(0);        
	        String type = (String)commandsList.get(1);	        
	        command =(String) commandsList.get(2);
	      
	        if(type!=null && type.equals("file"))
	        {
	        	prompt = exactPrompt;
		        output = getOutput(prompt, command, timeout,cliSession);
		        outputHash.put(command.trim(),output.trim());
		        command =(String)commandsList.get(3);
		        output = getOutput(prompt, command, timeout,cliSession);
		        outputHash.put(command.trim(),output.trim());
	        }
	        else
	        {
		        output = getOutput(prompt, command, timeout,cliSession);
		        outputHash.put(command.trim(),output.trim());
		        
		        prompt = getExactPrompt(output);	
		        command =(String) commandsList.get(3);
		        output = getOutput(prompt, command, timeout,cliSession);
		     	outputHash.put(command.trim(),output.trim());
	        }
          }
          catch(Exception e)
          {
          	  errorMsg = "Exception in getting the command output: " + e.getMessage();
          	  ApplnLogManager.APPLNERR.fail("Exception in getting the command output: " ,e);
          }
    	
        
          if(errorMsg!= null )
          {
        	 outputHash.put("ErrorMsg", errorMsg);	
          }
        
         return outputHash;
  
}

/**
 * Index 0 is a prompt used only by the third step. Indexes 1 and 2 run under the session prompt, 3
 * under index 0, and 4 under the last line of step 3's output. Step 3 stores only its first line,
 * and step 4 is stored under its text plus "1".
 */
public Hashtable getCommandforScriptCreation(CLISession cliSession, ArrayList commandsList,int timeout)
{
String errorMsg = null;
Hashtable outputHash = new Hashtable();	

try { 

        String exactPrompt = getExactPrompt(cliSession.getInitialMessage());
      
        String command="";
        String output = "";
       
       
      
      /******** second command ( whoami)*********************************/
      
        String prompt = exactPrompt;        
       
        command =(String) commandsList.get(1);
        output = getOutput(prompt, command, timeout,cliSession);
        outputHash.put(command,output.trim());
       
       
     /********** third command (make dir)*******************************/
             
        command =(String) commandsList.get(2);
        output = getOutput(prompt, command, timeout,cliSession);
        outputHash.put(command,output.trim());
       
    
    /************ fourth command (make file)*******************************/
        
        
        command =(String) commandsList.get(3);
        prompt= (String)commandsList.get(0);        
        output = getOutput(prompt, command, timeout,cliSession);
       
        prompt= exactPrompt = getExactPrompt(output); 
        output = getFirstLine(output);
        outputHash.put(command,output.trim());
     

    /*********fifth command (user specified commnad)**********************/
        
        command =(String) commandsList.get(4);
        output = getOutput(prompt, command, timeout,cliSession);
       
        outputHash.put(command+"1",output.trim());
        }
        catch(Exception e)
        {
             	  errorMsg = "Exception in getting the command output: " + e.getMessage();
             	  ApplnLogManager.APPLNERR.fail("Exception in getting the command output: " ,e);
        }
       	
           
             if(errorMsg!= null )
             {
           	 outputHash.put("ErrorMsg", errorMsg);	
             }
           
            return outputHash;

}

    /**
     *to close a given CLISession
     * @param session
     */
    public void close(CLISession session){
		// Closes only when caching is off; with caching on, the session stays open in the cache
		// for reuse.
		close(session,false);
	}
    /**
     *to close a given CLISession for a host resource if it is an exception case
     * @param session
     * @param isException
     */
	public void close(CLISession session,boolean isException){
		// isException true always attempts session.close(), even while caching is on. false
		// returns early when caching is on or the session is null. Errors while closing are
		// logged, never thrown.
		try
		{
			if((Constants.isCliSessionToBeCached() || session == null) && (!isException))
			{
				return;
			}
			session.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			AMLog.debug("Error While closing session : session :"+session+" isException :"+isException+"isCliSessionToBeCached :"+Constants.isCliSessionToBeCached()+" Exception :"+e.getMessage());
		}
	}
	/**
	 * This method is used to get the exact prompt for the telnet/ssh session created
	 * @param initialMsg
	 * @return
	 */
	private String getExactPrompt(String initialMsg)
	{
		return getExactPrompt(initialMsg,null);
	}
	/**
	 * This method is used to get the exact prompt for the telnet/ssh session created
	 * @param initialMsg
	 * @param promptGivenByUser
	 * @return
	 */
	private String getExactPrompt(String initialMsg,String promptGivenByUser)
	{
		// Takes the last "\n"-separated token of the banner and returns it untouched when there is
		// no user prompt. Otherwise it is trimmed and stripped of control bytes; it is returned if
		// it ends with the user prompt, and the user prompt is returned if not. Example:
		// "Welcome\r\nuser@hostA:~$ " with prompt "$" gives "user@hostA:~$". A null banner gives
		// "".
		String lastToken= "";
		if(initialMsg != null)
		{
			StringTokenizer st = new StringTokenizer(initialMsg,"\n");//No I18N
			while (st.hasMoreTokens()) 
			{
				lastToken = st.nextToken();
			}
			StartUtil.printStr("promptGivenByUser::::"+promptGivenByUser+"      lastToken from cli login message:"+lastToken+" EEE");
			if(promptGivenByUser==null)
			{
				return lastToken;
			}
			else
			{
				lastToken = stripSpecialCharacters(lastToken);
				if(lastToken.endsWith(promptGivenByUser))
				{
					return lastToken;
				}
				else
				{
					return promptGivenByUser;
				}
			}
		}
		return lastToken;
	}
	/**
	 * stripSpecialCharacters
	 * @param output
	 * @return
	 */
	private String stripSpecialCharacters(String output)
	{
		// Trims, then keeps only bytes 32 to 126 plus 9, 10 and 11. Carriage returns, other
		// control bytes and every non-ASCII byte, which is negative as a Java byte, are dropped.
		// Both conversions use the platform default charset.
		try
		{
			output = output.trim();
			byte []data = output.getBytes();
			int dataLength = data.length;
			  byte strippedData[] = new byte[dataLength];
				  int dataCount = 0;
			  for(int i=0; i<dataLength; i++)
				 {
				   if((data[i] < 127 && data[i] >= 32) || data[i] == 9 || data[i] == 10
				         || data[i] == 11)
				   {
					  strippedData[dataCount] = data[i];
					 dataCount++;
				   }
				 }
			   byte resultData[] = new byte[dataCount];
			   System.arraycopy(strippedData,0,resultData,0,dataCount);
			   String toreturn = new String(resultData);
			   return toreturn;
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return output;
		}
	}
	
	/**
	 * removeNewLine()
	 * @param str
	 * @return
	 */
	private String removeNewLine(String str)
	{
		// Removes a single leading "\r\n" only; the input must not be null.
		if(str.startsWith("\r\n"))
		{
			str = str.substring(2);			
		}
		return str;
	}
	
	
	/**
	 * getOriginalCommand
	 * @param command
	 * @return
	 */
	private String getOriginalCommand(String command)
	{
		// Returns the text between the first and last semicolon. Example: "echo DISK_CMD_OP_ST;df
		// -k;echo DISK_CMD_OP_END" gives "df -k". The command needs at least two semicolons, or
		// substring throws.
		command = command.substring(command.indexOf(";") + 1,command.lastIndexOf(";"));// No I18N
		return command;
	}
	
	
	/**convertToVector()
	 * @param str
	 * @return
	 */
	 public Vector convertToVector(String str)
	 {
		// Splits on "\n" and drops one trailing "\r" from each line. StringTokenizer skips empty
		// tokens, so "\n\n" adds nothing, but a line holding only "\r" stays as "". Example:
		// "a\r\n\r\nb" gives [a, "", b]. Null input throws.
		StringTokenizer st = new StringTokenizer(str,"\n");
		Vector outputVector = new Vector();
		while (st.hasMoreTokens())
		{
			String lineFromOutput = st.nextToken();
			if(lineFromOutput.charAt(lineFromOutput.length()-1) == '\r')
			{
				lineFromOutput = lineFromOutput.substring(0,lineFromOutput.length()-1);
			}
			outputVector.add(lineFromOutput);
		}
		return outputVector;
	}
	
	/**
	 * update()
	 * 
	 * @param type int
	 * @param collectData CollectData
	 */
	 public void update(int type, CollectData collectData)
	 {
		// Cached sessions whose key begins with the target address and "-" are removed and
		// closed. Type 2 acts only when caching is off.
		if(type == 5 
				|| type == 3
				|| type == 4
				||(type == 2 && !Constants.isCliSessionToBeCached())
		  )
		{
			// The prefix is targetAddress + "-", so "hostA" does not match keys of "hostAB". close
			// with isException true forces each close, even while caching is on.
			String targetAddress = collectData.getTargetAddress();
			Enumeration en = cliSessions.keys();
			while (en.hasMoreElements())
			{
				String key = (String)en.nextElement();
				if(key.startsWith(targetAddress+"-"))
				{
					CLISession session = cliSessions.remove(key);
					close(session,true);
				}
			}
		}
	}	
	 
	public void removeCLISession(String key)
	{
		// Only removes the cache entry and does not close the session, so callers close it first,
		// as the bulk recovery path does. Does nothing when caching is off.
		try{
			if(!Constants.isCliSessionToBeCached())
			{
				return;
			}
			cliSessions.remove(key);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Like getProperOutputOfCommands, but each marker's NAME is cut from where keyCommand starts,
	 * must match exactly ignoring case, and null, not an empty Vector, is returned when no block
	 * is found. A marker line without keyCommand makes substring start at -1 and throw; that is
	 * caught and null is returned. Null or empty input is returned unchanged.
	 */
	public static Vector getProperOutputOfCommand(Vector output,String keyCommand)
	{
		if(output != null && output.size() != 0)
		{
			int fromIndex = -1;
			int toIndex = -1;
			String categoryStart="";
			String categoryEnd="";
			Vector returnVec = null;
			try
			{
				for(int i=0; i<output.size();i++)
				{
					String line =(String) output.get(i);
					if(line.endsWith("_CMD_OP_ST"))// No i18n
					{
						categoryStart = line.substring(line.indexOf(keyCommand),line.indexOf("_CMD_OP_ST")).trim();// No i18n
						fromIndex = i+1;
					}
					else if(line.endsWith("_CMD_OP_END")) // No i18n
					{
						categoryEnd = line.substring(line.indexOf(keyCommand),line.indexOf("_CMD_OP_END")).trim();// No i18n
						toIndex = i;
					}
				}
				if(fromIndex >= 0 && toIndex >0 && fromIndex < toIndex && categoryStart.equalsIgnoreCase(categoryEnd))
				{
					returnVec = new Vector(output.subList(fromIndex, toIndex));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return returnVec;
		}
		else
		{
			return output;
		}
	}
	
	private static void addResourceInBulkExecFailedList(String resourceName) {
		// Duplicates are kept. Each failure appends another entry, and
		// removeResource drops every copy.
		bulkcmdExecFailedServers.add(resourceName);		
	}
	
	protected static boolean isResourceExistsInFailedList(String resourceName) {
		// The queue is created by the constructor, so getInstance must have run before this is
		// called. Matching uses equals on each entry.
		boolean exists = bulkcmdExecFailedServers.contains(resourceName);
		return exists;
	}
	
	/**
	 * Removes the server from the bulk-command failed list and closes its cached sessions.
	 * @param resourceName
	 */
	public static void removeResource(String resourceName)
	{
		if(bulkcmdExecFailedServers != null) {
			while(bulkcmdExecFailedServers.remove(resourceName));	
		}
		
		// Sessions are evicted only when caching is on. They are closed directly, not through
		// close(), and a failure on one key ends the rest of the scan.
		if(!Constants.isCliSessionToBeCached())
		{
			return;
		}
		
		try
		{
			Enumeration e = cliSessions.keys();
			while (e.hasMoreElements()) 
			{
				String key = (String)e.nextElement();
				if(key.startsWith(resourceName+"-"))
				{
					CLISession session = cliSessions.remove(key);
					session.close();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
