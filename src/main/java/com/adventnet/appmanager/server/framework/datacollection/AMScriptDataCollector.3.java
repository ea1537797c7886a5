package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.LoginException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import org.htmlparser.util.Translate;

public class AMScriptDataCollector implements AMMonitorInf {

	protected String message = "";
	protected double responseTime = 0.0;
	private String exit_command = "echo $?";
    private String exit_command1 = "echo $?1";

	protected long startTime = -1;
	private boolean isCommand = false;
	private boolean isFile = false;

	public Hashtable remoteexecute(HashMap serv, int resourceid, int timeout) {

		String type = (String) serv.get("type");

		boolean checkcontentstr = false;
		String lineno = "0";
		String content = null; 
		int fCheckType = 0;
		int RegexCheck = 0;
		int failure_alert_condn = 0;
		String failure_alert_ruletype = "";
		String failure_alert_content = "";
		int failure_alert_regex = 0;

		if(serv.get("content") != null){
			content = (String) serv.get("content");
			fCheckType = Integer.parseInt(String.valueOf(serv.get("fileCheckType")));
			RegexCheck = (Integer)serv.get("RegexCheck");
			try{
				failure_alert_condn = (Integer)serv.get("conchk_failure_alert_condn");
				if(failure_alert_condn == 1){
					failure_alert_ruletype = (String)serv.get("conchk_failure_alert_ruletype");
					failure_alert_content = (String)serv.get("conchk_failure_alert_content");
					failure_alert_regex = (Integer)serv.get("conchk_failure_alert_regex");
				}
			}catch(Exception ex){
				AMLog.debug("ERROR: invalid value for content check failure alert condition "+serv.get("conchk_failure_alert_condn"));
			}
		}
		String mtype = (String) serv.get("mtype");
		String commandprompt = null;
		String exec_dir = null;
		String mode = null;
		String args = null;
		ArrayList parsed_args = new ArrayList();
		String arguments = null;
		String lastModFileCmd = "";        
		Vector lastModFileCmdOp = new Vector();  
		boolean isPatternedFile = false;
		Hashtable output = new Hashtable();
		String ls_opt = "l";
		String serverpath = null;

		if (type.equals("file") || type.equals("directory")) {
			serverpath = (String) serv.get("filename_path");
		} else {
			serverpath = (String) serv.get("serverpath");
			exec_dir = (String) serv.get("exec_dir");
		}

		if (serverpath != null && serverpath.indexOf("\\") != -1) {
			exit_command = Constants.getExitCommand_Script("windows");
			exit_command1 = exit_command + "1";
		}

		String filename = null;
		String finalScript = null;

		if (!type.equals("file") && !type.equals("directory")) {
			filename = serverpath;
			if(!isCommand){ 
				mode = (String) serv.get("mode");
			}

			args = (String) serv.get("arguements");
			parsed_args = parseArg(args);
			arguments = "";
			if (parsed_args != null) {
				for (int i = 0; i < parsed_args.size(); i++) {
					arguments += " " + (String) parsed_args.get(i);
				}
			}
		}

		CLIPerformDataCollectionIfcImpl cli = new CLIPerformDataCollectionIfcImpl();
		Properties hostProps = new Properties();
		hostProps.setProperty("targetAddress", (String) serv.get("hostname"));
		hostProps.setProperty("userName", (String) serv.get("username"));
		hostProps.setProperty("password", (String) serv.get("password"));
		commandprompt = Translate.decode((String) serv.get("commandprompt"));
		hostProps.setProperty("prompt", commandprompt);
        hostProps.setProperty("port", (String) serv.get("port"));
		String monitoringmode = (String)serv.get("monitoringmode");
		hostProps.setProperty("MODE", monitoringmode);
		hostProps.setProperty("loginPrompt", ":");
		hostProps.setProperty("passwordPrompt", ":");
		if(monitoringmode != null && monitoringmode.equals("SSH_KEY"))
		{
			String sshPKAuthChecked = "checked";
			monitoringmode = "SSH";
			hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
			hostProps.setProperty("MODE", "SSH");
		}
		CLISession sess = null;

		try {
			try {
				ArrayList ht = new ArrayList();
				try {
					long startingTime = System.currentTimeMillis();
					sess = CLITelnetHandler.getInstance().getCLISession(hostProps);
                    AMLog.debug("[AMScrptDC-"+(String) serv.get("hostname")+"]sess:"+sess);
					long endTime = System.currentTimeMillis();
					responseTime = endTime - startingTime;
					String locale = System.getProperty("locale");
					if (locale != null && locale.equalsIgnoreCase("en_US")) {
						sess.setIgnoreSpecialCharacters(true);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					if (exc instanceof LoginException) {
						String message = exc.getMessage();
						if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
							output.put("failure", "Invalid Passphrase");
						} else {
							output.put("failure", "Login Exception");
						}
						return output;
					}
					output.put("failure", "ConnectException");
					return output;
				}
				
                    /* When the file path holds a name pattern, the most recently modified
                    * matching file is found first with 'ls -t serverPath | head -1'
                    * and used as the server path for the other commands
                    */
			    if(type.equals("file") && mtype.equals("file") && serverpath.indexOf("*") != -1) {  //check the FileName Pattern case 
                        lastModFileCmd = "ls -t "+serverpath+" | head -1";
                       	ht.add("echo LS_CMD_OP_ST;"+lastModFileCmd+";echo LS_CMD_OP_END");
					if (sess != null) {
						output = CLITelnetHandler.getInstance().getCommandOutputforFile(sess, ht, timeout);
					}
					if (output.size() == 0 || output == null || output.containsKey("ErrorMsg")) {
						if (sess != null) {
							try {
								sess.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								String host = hostProps.getProperty("targetAddress");
								String user = hostProps.getProperty("userName");
								CLITelnetHandler.getInstance().removeCLISession(host + "-" + user);
							}
							String errMsg = (String) output.get("ErrorMsg");
							output.put("failure", errMsg);
						}
						return output;
					}
                    if(output.get(lastModFileCmd) != null) {
                        isPatternedFile =  true; 
			  				lastModFileCmdOp = (Vector)output.get(lastModFileCmd);
                        String lastModFile = (String)((Vector)output.get(lastModFileCmd)).lastElement();
                        lastModFile = lastModFile.trim();
                        AMLog.debug("Last Modiefied File for pattern:Resource Id:"+resourceid+" is :"+lastModFile);
                        serverpath = lastModFile; // serverpath is replaced with the last modified file name
                    }   
                }  //check the FileName Pattern 
				
			  String fsize = "ls -"+ls_opt+" -d "+serverpath ;
				  String contentcount = null;
				  String contentline = null;
				  String ccontent = null;
				  String shell = "/sh";
				  String uname = "Linux";
				  String statCmdOp = "";
				String lang = "en_US";
                if (type.equals("file") && mtype.equals("file") || type.equals("directory") && mtype.equals("directory") || type.equals("Script Monitor")) {
					ht.add("echo SHL_CMD_OP_ST;echo $SHELL;echo SHL_CMD_OP_END");
					ht.add("echo UN_CMD_OP_ST;uname;echo UN_CMD_OP_END");
					ht.add("echo ST_CMD_OP_ST;stat "+serverpath+";echo ST_CMD_OP_END");   //To get the file modified Time in all Linux flavour
				   	
                    if (type.equals("file") && mtype.equals("file")) {
						ht.add("echo WC_CMD_OP_ST;wc -l " + serverpath + ";echo WC_CMD_OP_END");
						// LANG of the remote shell, used for grep on non-English content
						ht.add("echo LA_CMD_OP_ST;echo $LANG| awk -F '.' '{print $1}';echo LA_CMD_OP_END");						
					}                   
                    if(sess !=null) {
                        output = CLITelnetHandler.getInstance().getCommandOutputforFile(sess,ht,timeout);
                    }
                    if(output.size()==0 || output ==null || output.containsKey("ErrorMsg")) {		
                        if(sess != null)
                        {
                            try {
                                sess.close();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            finally{
                                String host = hostProps.getProperty("targetAddress");
                                String user = hostProps.getProperty("userName");
                                CLITelnetHandler.getInstance().removeCLISession(host+"-"+user);
                            }
                            String errMsg = (String)output.get("ErrorMsg");
                            output.put("failure", errMsg);
                        }
                        return output;
                    }
					if (output != null) {
						AMLog.debug("Initial Command output in Remote Execute:Id:"+resourceid+" type:"+type+"-->output:"+output);
						shell = String.valueOf(output.get("echo $SHELL"));
						uname = String.valueOf(output.get("uname"));
                        statCmdOp = String.valueOf(output.get("stat "+serverpath));    // a 'stat:' error here selects the ls based commands below
                        if (type.equals("file") && mtype.equals("file")) { 
							if (content != null && !content.equals("") && !content.equals("-NA-")) {
								Vector langVec = (Vector) output.get("echo $LANG| awk -F '.' '{print $1}'");
				    			AMLog.info("ResId:"+resourceid+" type"+type+"-->langVec::"+langVec+" langVec.size():::"+langVec.size());
				    			if(langVec!=null && langVec.size()>=1)
				    				lang = ((String)langVec.get(0)).trim();
								
								AMLog.info("ResId:"+resourceid+" type"+type+"-->output.get(lang cmd):"+lang+" using vector output(lang cmd)::"+String.valueOf(langVec));
								if (lang.indexOf("LANG:") != -1 || lang.trim().equals("C") || lang.trim().equals("") || lang.indexOf("error") != -1) {
									lang = "en_US";
								}
								Vector lines = (Vector) output.get("wc -l " + serverpath);
								String totallines = "0";
								AMConnectionPool connpool = AMConnectionPool.getInstance();
								String linecountq = "";
								ResultSet rslinecount = null;
								int prevlinecnt = 0;
								int incrlines = 0;
								int kj = 0;
								for (kj = 0; kj < lines.size(); kj++) {
									if (((String) lines.get(kj)).indexOf(serverpath) != -1) {
										totallines = (String) lines.get(kj);
										totallines = totallines.trim();
										break;
									}
								}
								if(totallines == null || totallines.equals("") || totallines.indexOf("wc:") != -1){
									totallines = "0";
								}else{
									totallines = totallines.substring(0, totallines.indexOf(" "));
									totallines = totallines.trim();
								}
								if (fCheckType == 0){
									try{
										linecountq = DBQueryUtil.getTopNValues("Select LINECOUNT from AM_FILE where RESOURCEID=" + resourceid + " order by COLLECTIONTIME desc", "1");
								        rslinecount = AMConnectionPool.executeQueryStmt(linecountq);
										if(rslinecount.next())
										{
											prevlinecnt = (Integer.parseInt(rslinecount.getString("LINECOUNT")));
										}
										if (Integer.parseInt(totallines) >= prevlinecnt) {
											incrlines = Integer.parseInt(totallines) - prevlinecnt;
										}
										AMLog.debug("FILE-->>totalline::"+totallines+"incrlines:"+incrlines);
										lineno = String.valueOf(incrlines);
										AMLog.debug("FILE-->>lineno:"+lineno);
									}catch(Exception ex){
										ex.printStackTrace();
									}finally{
										if(rslinecount !=null)
										{
											connpool.closeStatement(rslinecount);
										}
									}
								}
								else{
									lineno = totallines;
								}
							}
						}
                        if (type.equals("Script Monitor")) {
							ht.remove("echo SHL_CMD_OP_ST;echo $SHELL;echo SHL_CMD_OP_END");
							ht.remove("echo UN_CMD_OP_ST;uname;echo UN_CMD_OP_END");
                            ht.remove("echo ST_CMD_OP_ST;stat "+serverpath+";echo ST_CMD_OP_END");  
						}
					}				
				}

				// Commands for the last modified time, chosen by the remote OS (istat on AIX, ls on OS400 and SunOS or when stat fails)
				/* '<--print $6 " " $7 " " $8--> ' --> last modified time info formating */
				String fileDirModCmd = "stat "+serverpath+" --printf='%y';echo";
				String unixModCmd = "stat -l -t '%Y/%m/%d+%H:%M:%S' "+serverpath;  // -l for long format; -t sets the modification time format 
				if(uname.indexOf("AIX") != -1){
					fileDirModCmd = "export LANG=en_US;istat "+serverpath+" | awk -F '\t' '/Last modified/ { print $2}'";
					unixModCmd = "export LANG=en_US;istat "+serverpath+" | grep -i 'Last modified'";
				}else if(uname.indexOf("OS400") != -1){
					fileDirModCmd = "ls -e "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
					unixModCmd = "ls -lct "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
				}
				else if(uname.indexOf("SunOS") != -1 || statCmdOp.indexOf("stat:") != -1){
					fileDirModCmd = "ls -E -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
					unixModCmd = "ls -"+ls_opt+" -d "+serverpath+" | awk '{print $6 \" \" $7 \" \" $8}'";
				}
				AMLog.debug("ResourceId:"+resourceid+" uname==>>"+uname+" fileDirModCmd::"+fileDirModCmd+" unixModCmd::"+unixModCmd);
				if (type.equals("file") && mtype.equals("file")) {
					ht.add("echo LS_CMD_OP_ST;"+fsize+";echo LS_CMD_OP_END");
					//check for the csh or /bin/csh command switch
					if (shell != null && shell.indexOf("/csh") != -1) {
						ht.add("echo STS_CMD_OP_ST;echo $status;echo STS_CMD_OP_END");
					} else {
						ht.add("echo Ext_CMD_OP_ST;"+exit_command+";echo Ext_CMD_OP_END");
					}
					ht.add("echo STAT_CMD_OP_ST;"+fileDirModCmd+";echo STAT_CMD_OP_END");
					ht.add("echo STAT1_CMD_OP_ST;"+unixModCmd+";echo STAT1_CMD_OP_END");
					ht.add("echo DATE_CMD_OP_ST;date '+%Y/%m/%d %T';echo DATE_CMD_OP_END");           // to get current time from remote box in the format specified
					if (shell != null && shell.indexOf("/csh") == -1) {
						ht.add("echo 2_CMD_OP_ST;echo $?2;echo 2_CMD_OP_END");
					}

                    // Content check done with tail and grep on the new lines of the server path
					if (content != null && !content.equals("") && !content.equals("-NA-")) {
						if(content.indexOf(",")!=-1 && (RegexCheck == 0)){ 
							StringTokenizer st = new StringTokenizer(content,",");							
                            while(st.hasMoreTokens()) {
                                ccontent = st.nextToken();                                                                                                    
								if (lang.indexOf("en_US") != -1)
								{
									contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								else
								{
									contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
								ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");														
                            }
						}
						else{
							if (lang.indexOf("en_US") != -1)
							{
								contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\"";
								contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
							}
							else
							{
								contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\"";
								contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
							}
							ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");
							ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
						}
					}
					if (failure_alert_content != null && !failure_alert_content.equals("") && !failure_alert_content.equals("-NA-")) {
						if(failure_alert_content.indexOf(",")!=-1 && (failure_alert_regex == 0)){
							StringTokenizer st = new StringTokenizer(failure_alert_content,",");
							while(st.hasMoreTokens()) {
								ccontent = st.nextToken();
								if (lang.indexOf("en_US") != -1)
								{
									contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								else
								{
									contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\"";
									contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
								}
								ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
								ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");														
							}
						}
						else{
							if (lang.indexOf("en_US") != -1)
							{
								contentline = "tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\"";
								contentcount = "tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\" | wc -l|awk '{print $1}'";
							}
							else
							{
								contentline = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\"";
								contentcount = "export LANG="+lang+";tail -"+lineno+" "+serverpath+" |grep -in \""+failure_alert_content+"\" | wc -l|awk '{print $1}'";
							}
							ht.add("echo CC_CMD_OP_ST;"+contentcount+";echo CC_CMD_OP_END");
							ht.add("echo CL_CMD_OP_ST;"+contentline+";echo CL_CMD_OP_END");
						}
					}
				} else if (type.equals("directory") && mtype.equals("directory")) {
					int subDirCntChk = Integer.parseInt(String.valueOf(serv.get("subDirCntChk")));
					/* "du -sk <directory name>" gives the size of all the content, including sub-directories */
					ht.add("echo DU_CMD_OP_ST;du -sk "+serverpath+";echo DU_CMD_OP_END");                   
                    if (shell != null && shell.indexOf("/csh") != -1) {
                        ht.add("echo STS_CMD_OP_ST;echo $status;echo STS_CMD_OP_END");
                    } else {
                        ht.add("echo Ext_CMD_OP_ST;"+exit_command+";echo Ext_CMD_OP_END");
                    } 
					ht.add("echo FC_CMD_OP_ST;find "+serverpath+" -type f | wc -l;echo FC_CMD_OP_END");
					ht.add("echo STAT_CMD_OP_ST;"+fileDirModCmd+";echo STAT_CMD_OP_END"); 
					ht.add("echo STAT1_CMD_OP_ST;"+unixModCmd+";echo STAT1_CMD_OP_END"); 
					ht.add("echo DATE_CMD_OP_ST;date '+%Y/%m/%d %T';echo DATE_CMD_OP_END");
					if(subDirCntChk == 1){
					  	ht.add("echo DC_CMD_OP_ST;find "+serverpath+" -type d | wc -l;echo DC_CMD_OP_END");
				  	}
				  	
				} else {
					ht.add(Translate.decode((String) serv.get("commandprompt")));
                    ht.add("cd " + exec_dir);
					if (mode != null) {
						finalScript = mode + " " + filename + " " + arguments;
					} else {
						finalScript = filename + " " + arguments;
					}
					finalScript = finalScript.trim();
					ht.add(finalScript);
					if (shell != null && shell.indexOf("/csh") != -1) {
						ht.add("echo $status");
					} else {
						ht.add(exit_command);
					}
					String opFile = (String) serv.get("opfile");
					if(!isFile) {
						ht.add("echo test");
					} else {
						ht.add("cat " + opFile);
					}
					if (shell != null && shell.indexOf("/csh") != -1) {
						ht.add("echo $status");
					} else {
						ht.add(exit_command);
					}
				}

				AMLog.debug("Commands to be executed for Remote type:"+type+" Resid:"+resourceid+" is :"+ht); 
			
				startTime = System.currentTimeMillis();
				if (sess != null) {
					if (!type.equals("directory") && !type.equals("file")) {
						output = CLITelnetHandler.getInstance().getCommandOutputforScript(sess, ht, timeout, "script");
						AMLog.debug("Remote CLI Script output Resource id"+resourceid+" :"+output);
					} else {
						output = CLITelnetHandler.getInstance().getCommandOutputforFile(sess, ht, timeout);
						AMLog.debug("Remote CLI File/Directory output Resource id"+resourceid+" :"+output);
					}
					if (output.size() == 0 || output == null || output.containsKey("ErrorMsg")) {
						if (sess != null) {
							try {
								sess.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								String host = hostProps.getProperty("targetAddress");
								String user = hostProps.getProperty("userName");
								CLITelnetHandler.getInstance().removeCLISession(host + "-" + user);
							}
							String errMsg = (String) output.get("ErrorMsg");
							output.put("failure", errMsg);
						}
						return output;
					}
					if(type.equalsIgnoreCase("file")) {
						Vector v = new Vector();
						v.add(lineno);
						output.put("incrLines", v);
					}				
				} else {
					output.put("failure", "Unable to get Session");
				}

				output.put("serversite", "remote");
				if (!type.equals("file") && !type.equals("directory")) {
					if (!isFile) {
						output.put("command", "echo test");
					} else {
						output.put("command", "cat " + (String)serv.get("opfile"));
					}
				output.put("rawCommand", finalScript);
				}
				if(isPatternedFile) {
			 		output.remove(lastModFileCmd);
			 		output.put(lastModFileCmd, lastModFileCmdOp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (sess != null) {
					CLITelnetHandler.getInstance().close(sess);
				}
			} catch (Exception e) {
			}
		}
		return output;
	}

}
