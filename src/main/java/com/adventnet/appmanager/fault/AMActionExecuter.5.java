package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import com.me.apm.server.powershell.util.PowershellUtil;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.htmlparser.util.Translate;

/**
 * Runs remote actions over WMI, SSH and CLI sessions, builds trap argument arrays,
 * and sends SNMP v1 traps for fault actions.
 */
public class AMActionExecuter {



	private static AMConnectionPool pool = AMConnectionPool.getInstance();

	/**
	 * Runs one action on a remote host and returns its output table. WMI goes through a PowerShell
	 * script, and every other mode goes through a CLI session. Login and connect failures are
	 * written to result under "message", and the output returned is empty.
	 */
	private static Hashtable executeRemoteAction(Properties hostProps, String sc, String cmd, String dirToExec, Hashtable result, int timeout){
		Hashtable output = new Hashtable();
		String cmdPrompt = "$";
		// Translate.decode turns HTML character references back into characters, so a stored
		// prompt of &#36; becomes $.
		cmdPrompt = Translate.decode(hostProps.getProperty("prompt"));
		String monitoringmode = hostProps.getProperty("MODE");
		if(monitoringmode != null && monitoringmode.equals("WMI")){
			// The WMI path passes the same target and credentials again under the HostName,
			// UserName and Password keys.
			hostProps.setProperty("HostName",hostProps.getProperty("targetAddress"));
			hostProps.setProperty("UserName",hostProps.getProperty("userName"));
			hostProps.setProperty("Password",hostProps.getProperty("password"));
			// Backslashes are doubled before escaping, so C:\scripts is sent as C:\\scripts.
			dirToExec = dirToExec.replace("\\", "\\\\");
            
            StringBuffer psArgs = new StringBuffer();
            psArgs=gettingPowershellArguments(psArgs, cmd.trim(),dirToExec.trim(),timeout);
            
         	String response = PowershellUtil.getPSOutput(hostProps, "RemoteFileExecution.ps1",false, psArgs.toString(), null, timeout);
         	
         	// The reply has the form code-text. Only the token before the first "-" decides the
         	// outcome, so "200-done" counts as success.
         	StringTokenizer stringTokenizer = new StringTokenizer(response, "-");
        	String errorCode = stringTokenizer.nextToken();
        	if(errorCode.equals("200")) {
        		output.put("Success", "Success");
        	} else if(errorCode.equals("400") || errorCode.equals("401") || errorCode.equals("402") || errorCode.equals("403")) {
        		String errorMessage = FormatUtil.getString("am.remotefile.execute.errorcode."+errorCode);
        		if(errorCode.equals("400") ) {
        			output.put("ErrorMsg", errorMessage +" "+ FormatUtil.getString("am.remotefile.troubleshooting.link"));
        		} else {
        			output.put("ErrorMsg", errorMessage);
        		}
        	} else {
        		// Any other code is shown as it stands, followed by the troubleshooting link.
        		output.put("ErrorMsg", errorCode +" "+ FormatUtil.getString("am.remotefile.troubleshooting.link"));
        	}
			AMLog.logActionInfo("Response from PowershellUtil for ActionId  "+hostProps.getProperty("actionId")+" is : "+response);
			return output;
		}
		// Key-based SSH runs as plain SSH mode, with the community property set to keyBasedAuth.
		if(monitoringmode != null && monitoringmode.equals("SSH_KEY")){
			String sshPKAuthChecked = "checked";
			monitoringmode = "SSH";
			hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
			hostProps.setProperty("useCanonicalHostname", "false");
			hostProps.setProperty("MODE", "SSH");
		}
		try{
			CLISession sess = null;
			ArrayList ht = new ArrayList();
			// The prompt goes first, then the commands in order. The first "echo $?" reports the
			// exit status of cd, and the second reports the exit status of the script command.
			ht.add(cmdPrompt);
			ht.add("cd "+dirToExec);
			ht.add("echo $?");
			ht.add(sc+" "+cmd);
			ht.add("echo $?");
			try {
                sess = CLITelnetHandler.getInstance().getCLISession(hostProps);
			}catch(Exception exc){
				exc.printStackTrace();
				if (exc instanceof LoginException){
					String message = exc.getMessage();

					// Both texts mean the key passphrase was rejected, which gets its own message
					// instead of the generic authentication one.
					if ((message != null) && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
						result.put("message", FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"));
						return output;
					}
					result.put("message", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
					return output;
				}
				else if((exc.getMessage() != null) && (exc.getMessage().indexOf("Unable to connect:") != -1)){
					result.put("message", FormatUtil.getString("am.webclient.exeprogram.hostname.text"));
					return output;
				}
			}
			// The output of the second "echo $?" is read under the key "echo $?1".
			output =  CLITelnetHandler.getInstance().getCommandOutputforScript(sess, ht, timeout, "action");
			if(output.get("echo $?") != null){
				// Only the first line is kept, trimmed, which is the exit status itself.
				StringTokenizer st = new StringTokenizer((String)output.get("echo $?"), "\n");
				if(st.hasMoreTokens()){
					String token = st.nextToken().trim();
					output.put("echo $?", token);
				}
			}
			if(output.get("echo $?1") != null){
				StringTokenizer st = new StringTokenizer((String)output.get("echo $?1"), "\n");
				if(st.hasMoreTokens()){
					String token = st.nextToken().trim();
					output.put("echo $?1", token);
				}
			}
			output.put("serversite","remote");
			if(sess!=null){
				CLITelnetHandler.getInstance().close(sess);
			}
		}catch(Exception e){e.printStackTrace();}
		return output;
	}
        
    /**
     * Splits cmd into PowerShell arguments joined by char 160, so that spaces inside quoted parts
     * survive. The directory and timeout are put right after the first token. Example: run.bat "a
     * b" c with dir D and timeout 30 gives run.bat,D,30,a b,c, joined by char 160, each part
     * escaped.
     */
    private static StringBuffer gettingPowershellArguments(StringBuffer psArgs, String cmd,String dirToExec,int timeout){
        StringBuffer forArgs=new StringBuffer();
        int count=0;
        boolean isDirectoryAndTimeoutAdded=false;
        for(int i=0;i<cmd.length();i++){
            // A space ends a token only outside double quotes. The quote characters are counted
            // and dropped, never copied.
            if(cmd.charAt(i)==' ' && (count%2==0 || count==0)){
                psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
                forArgs=new StringBuffer();
                // The directory and timeout are added only once, after the first token.
                if(!isDirectoryAndTimeoutAdded){
                psArgs.append((char)160);
                psArgs.append(WMIUtil.escapePSArgs(dirToExec));
                psArgs.append((char)160);
                psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
                isDirectoryAndTimeoutAdded=true;
                }
                psArgs.append((char)160);
            }            
            else if(cmd.charAt(i)=='"'){count++;}
            else{
                forArgs.append(cmd.charAt(i));
            }
        }
          // This flushes the last token. When cmd has no unquoted space, the directory and timeout
          // follow the whole command.
          psArgs.append(WMIUtil.escapePSArgs(forArgs.toString()));
          if(!isDirectoryAndTimeoutAdded){
              psArgs.append((char)160);
              psArgs.append(WMIUtil.escapePSArgs(dirToExec));
              psArgs.append((char)160);
              psArgs.append(WMIUtil.escapePSArgs(String.valueOf(timeout)));
          }
        return psArgs;
    }
	/**
	 * Maps the positional tags $1 to $7 onto the varbind OIDs ending .2.2 to .2.8 and their
	 * values. Values are appended to trapArry in tag order, and unknown tags are skipped. oidStr
	 * starts with a comma so it can be appended to another OID list. When trapBool is false, or a
	 * value is absent, "-" is used.
	 */
	private static HashMap createTrapArray(String[] tagM, ArrayList trapArry, HashMap resultValues, boolean trapBool){

		HashMap trapMap= new HashMap();
		String oidStr = "";
		if(trapBool){
		for(int i = 0; i < tagM.length; i++){
			if(tagM[i].equals("$1")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
				trapArry.add((String)resultValues.get("MONITORNAME")!=null?(String)resultValues.get("MONITORNAME"):"-");
			}
			if(tagM[i].equals("$2")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";
				trapArry.add((String)resultValues.get("MONITORTYPE")!=null?(String)resultValues.get("MONITORTYPE"):"-");
			}
			if(tagM[i].equals("$3")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";
				trapArry.add((String)resultValues.get("HOSTNAME")!=null?(String)resultValues.get("HOSTNAME"):"-");
			}
			if(tagM[i].equals("$4")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";
				trapArry.add((String)resultValues.get("ATTRIBUTE")!=null?(String)resultValues.get("ATTRIBUTE"):"-");
			}	
			if(tagM[i].equals("$5")){	
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";
				trapArry.add((String)resultValues.get("SEVERITY")!=null?(String)resultValues.get("SEVERITY"):"-");
			}
			if(tagM[i].equals("$6")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
				trapArry.add((String)resultValues.get("DATE")!=null?(String)resultValues.get("DATE"):"-");
			}
			if(tagM[i].equals("$7")){
				oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
				trapArry.add((String)resultValues.get("RCAMESSAGE")!=null?(String)resultValues.get("RCAMESSAGE"):"-");
			}
		}
		}
		else{
			for(int i = 0; i < tagM.length; i++){
				if(tagM[i].equals("$1")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.2";
					trapArry.add("-");
				}
				if(tagM[i].equals("$2")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.3";					
					trapArry.add("-");
				}
				if(tagM[i].equals("$3")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.4";					
					trapArry.add("-");
				}
				if(tagM[i].equals("$4")){
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.5";					
					trapArry.add("-");
				}	
				if(tagM[i].equals("$5")){	
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.6";					
					trapArry.add("-");
				}
				if(tagM[i].equals("$6")){		
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.7";
					trapArry.add("-");
				}
				if(tagM[i].equals("$7")){		
					oidStr = oidStr + ",.1.3.6.1.4.1.2162.1.1.2.8";
					trapArry.add("-");
				}
			}
		}
		trapMap.put("trapArry",trapArry);
		trapMap.put("oidStr",oidStr);
		return trapMap;
	}


	/**
	 * Sends the v1 trap configured under actionID and stores "true" or "false" in result under
	 * "success". If no row matches, or an exception is caught, "success" is not set.
	 */
	private static Hashtable sendV1Trap(int actionID,Hashtable result) throws SQLException ,Exception{
		String agentHost=InetAddress.getLocalHost().getHostName();
		long agentuptime = 0 ;
		try{
			Class AMServerFramework = Class.forName("com.adventnet.appmanager.server.framework.AMServerFramework");
			agentuptime = AMServerFramework.getField("serverStartupTime").getLong(AMServerFramework);
		}catch(Exception e){
			AMLog.logActionInfo("Error is getting system start up time");
			e.printStackTrace();
		}
		// SNMP TimeTicks count hundredths of a second, so milliseconds are divided by 10. If the
		// startup time can't be read, this counts from the epoch.
		long upTime = (System.currentTimeMillis() - agentuptime)/10;
		// The column order fixes the indexes used below: 1 host, 2 port, 3 community, 4 generic, 5
		// specific, 6 enterprise, 7 MIB, 8 varbinds, 9 OID, 10 message format.
		String query = "select DESTINATIONHOST,DESTINATIONPORT,"+DBQueryUtil.decodeToString("COMMUNITY")+",GENERICTYPE,SPECIFICTYPE,ENTERPRISE,MIBNAME,VARBINDS,OBJECTID,MESSAGEFORMAT from AM_V1_TRAPACTION where AM_V1_TRAPACTION.ID="+actionID;
		ResultSet res4 = AMConnectionPool.executeQueryStmt(query);
		try{
			if(res4.next()){
				TrapSender trapSender = new TrapSender();
				AMLog.logActionInfo("FAULT --> v1Trap action");
				int messageFormat = res4.getInt(10);
				String arr[]=null;
				ArrayList<String> trapArry= new ArrayList<String>();
				HashMap resultValues = (HashMap)result.get("replacevalues");
				// The tokens from the stored varbinds always come first. Monitor values are
				// appended after them.
				trapArry.addAll(Arrays.asList(getArray(res4.getString(8))));
				String tagString = (res4.getString(8));
				String oidStr = "";
				String[] tagM = tagString.split(" ");
				int count = 7;
				boolean tagBoolean = false;

				// The monitor's host name, when known, is reported as the agent address.
				if(resultValues != null && resultValues.get("HOSTNAME") != null){
					agentHost = (String)resultValues.get("HOSTNAME");
				}
				// Varbinds that start with "$" but with none of the named tags are positional tags
				// such as "$1 $3". The "$SEVERITY" check also covers "$SEVERITYASNUMBER".
				if(tagString != null && tagString.startsWith("$") && !tagString.startsWith("$MONITORNAME") && !tagString.startsWith("$ATTRIBUTE") && !tagString.startsWith("$SEVERITYASNUMBER") && !tagString.startsWith("$SEVERITY") && !tagString.startsWith("$HOSTIP") && !tagString.startsWith("$MONITORTYPE") && !tagString.startsWith("$OBJECTNAME") && !tagString.startsWith("$HOSTNAME") && !tagString.startsWith("$PORT") && !tagString.startsWith("$DATE") && !tagString.startsWith("$OID") && !tagString.startsWith("$RCAMESSAGE")){
					tagBoolean = true;
					count = tagM.length;
				}

				if(result != null && result.get("replacevalues") != null){				
					if(tagBoolean){
						HashMap trapMap = new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, true);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");
					}
					else{
						// These are the seven OIDs, in the same order as the seven values added
						// below.
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2"+","+".1.3.6.1.4.1.2162.1.1.2.3"+","+".1.3.6.1.4.1.2162.1.1.2.4"+","+".1.3.6.1.4.1.2162.1.1.2.5"+","+".1.3.6.1.4.1.2162.1.1.2.6"+","+".1.3.6.1.4.1.2162.1.1.2.7"+","+".1.3.6.1.4.1.2162.1.1.2.8";						
						trapArry.add((String)resultValues.get("MONITORNAME")!=null?(String)resultValues.get("MONITORNAME"):"-");
						trapArry.add((String)resultValues.get("MONITORTYPE")!=null?(String)resultValues.get("MONITORTYPE"):"-");
						trapArry.add((String)resultValues.get("HOSTNAME")!=null?(String)resultValues.get("HOSTNAME"):"-");
						trapArry.add((String)resultValues.get("ATTRIBUTE")!=null?(String)resultValues.get("ATTRIBUTE"):"-");
						trapArry.add((String)resultValues.get("SEVERITY")!=null?(String)resultValues.get("SEVERITY"):"-");
						trapArry.add((String)resultValues.get("DATE")!=null?(String)resultValues.get("DATE"):"-");
						trapArry.add((String)resultValues.get("RCAMESSAGE")!=null?(String)resultValues.get("RCAMESSAGE"):"-");
					}
					arr = (String[])trapArry.toArray(new String[0]);
					for(int i=0; i < arr.length ; i++){
						// Dollar tags are filled in first. Message format 1 then turns <br> into
						// newlines and handles the remaining HTML tags.
						arr[i]=FaultUtil.replaceAllDollarTags(arr[i],(HashMap)result.get("replacevalues"));
						if(messageFormat==1) {
							arr[i] = FormatUtil.findAndReplaceAll(arr[i], "<br>", "\n");
							arr[i] = FormatUtil.findAndReplaceHTMLTags(arr[i]);
						}
					}
				}
				else{
					if(tagBoolean){	
						HashMap trapMap = new HashMap();
						trapMap = createTrapArray(tagM, trapArry, resultValues, false);
						trapArry = (ArrayList) trapMap.get("trapArry");
						oidStr = (String) trapMap.get("oidStr");
					}
					else{
						// Without replacement values, every monitor value is "-", and no dollar
						// tags are replaced.
						oidStr = ",.1.3.6.1.4.1.2162.1.1.2.2"+","+".1.3.6.1.4.1.2162.1.1.2.3"+","+".1.3.6.1.4.1.2162.1.1.2.4"+","+".1.3.6.1.4.1.2162.1.1.2.5"+","+".1.3.6.1.4.1.2162.1.1.2.6"+","+".1.3.6.1.4.1.2162.1.1.2.7"+","+".1.3.6.1.4.1.2162.1.1.2.8";						
						for(int i=0 ; i< 7 ; i++){
							trapArry.add("-");	
						}
					}
					arr = (String[])trapArry.toArray(new String[0]);
				}
				// An actionID of -1 is the global trap. It uses the values stored under the *GTrap
				// keys instead of the configured varbinds.
				if(actionID == -1){
					try
					{
						String temp =(String)result.get("messageGTrap");
						String monitorType = (String)result.get("typeGTrap");
						String hostName	=	(String)result.get("HOSTNAME");
						if(monitorType != null && monitorType.equalsIgnoreCase("UrlMonitor")){
							hostName = (String)result.get("hostGTrap");
						}
						// The text "null" counts as a missing host.
						if(hostName == null || hostName.equalsIgnoreCase("null")) {
								hostName = "-";
						} 
						ArrayList<String> globalArry = new ArrayList<String>();
						if(OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")){
							globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[]{OEMUtil.getOEMString("rebrand.product.name")}));
						}
						else{
							globalArry.add(FormatUtil.getString("am.webclient.mail.trap.default.text",new String[]{OEMUtil.getOEMString("product.name")}));
						}
						String s1=(String)result.get("MONITORNAME");
						if(s1!=null)
						globalArry.add(s1);
						else
							globalArry.add((String)result.get("monNameGTrap"));//no i18n
						globalArry.add((String)result.get("typeGTrap"));//no i18n
						globalArry.add(hostName);
						globalArry.add((String)result.get("attributedispGTrap"));//no i18n
						globalArry.add((String)result.get("severityGTrap"));//no i18n
						globalArry.add((String)result.get("alertTimeGTrap"));//no i18n
						globalArry.add((String)result.get("messageGTrap"));//no i18n
						String[] globalStArr= (String[])globalArry.toArray(new String[0]);
						// The global trap is sent only when a message is present. Its eight OIDs,
						// .2.1 to .2.8, line up with the eight entries of globalArry.
						if(temp!=null){
							boolean status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),getArray(".1.3.6.1.4.1.2162.1.1.2.1"+","+".1.3.6.1.4.1.2162.1.1.2.2"+","+".1.3.6.1.4.1.2162.1.1.2.3"+","+".1.3.6.1.4.1.2162.1.1.2.4"+","+".1.3.6.1.4.1.2162.1.1.2.5"+","+".1.3.6.1.4.1.2162.1.1.2.6"+","+".1.3.6.1.4.1.2162.1.1.2.7"+","+".1.3.6.1.4.1.2162.1.1.2.8"),res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,globalStArr);
							AMLog.logActionInfo("GlobalV1Trap-->success"+globalArry);
							result.put("success", ""+status);
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				else if(actionID != -1) {
					// The row's OBJECTID comes first, and oidStr adds its own leading comma.
					boolean status=trapSender.sendV1Trap(res4.getString(1),res4.getInt(2),res4.getString(3),"./mibs/APPLICATION-MANAGER-MIB "+res4.getString(7),getArray(res4.getString(9)+oidStr),res4.getString(6),agentHost,res4.getString(4),res4.getString(5),upTime,arr);
					AMLog.logActionInfo("SNMPV1Trap-->success"+ trapArry);
					result.put("success", ""+status);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Exceptions inside the try are caught, so this close is reached for every row result.
		AMConnectionPool.closeStatement(res4);
		return result;
	}
}
