package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

import org.htmlparser.util.Translate;

public class AMActionExecuter {

    private static AMConnectionPool pool = AMConnectionPool.getInstance();

    private static Hashtable sendSMS(int actionID, String message, Hashtable result) throws SQLException,Exception {
        
        String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, MESSAGE mess from AM_SMSACTION where ID="+actionID;
        ResultSet res2 = pool.executeQueryStmt(query);
        if (res2.next()) {

            String fromAddress = res2.getString("frmaddr");
            String toAddress = res2.getString("toaddr");
            String msg = res2.getString("mess");
            if (message != null) {
                msg = msg + "\n" + message;
            }
            AMLog.logActionInfo("FAULT -->Sending SMS");

            String smsMailServerId = DBUtil.getGlobalConfigValue("SMSMailServer");
            if("".equals(smsMailServerId)){
                smsMailServerId = "1";
            }
            SmtpMailer mailer = new SmtpMailer(fromAddress, toAddress, "", "", Integer.parseInt(smsMailServerId), false);
            if (result.get("replacevalues") != null) {
                msg = FaultUtil.replaceAllDollarTags(msg,((HashMap)result.get("replacevalues")));
            }
            try {
                String returnVal = mailer.sendSMSMessage(msg, null, null);
                if (returnVal == null) {
                    result.put("success", "true");
                }
                else{
                    result.put("success","false");
                    result.put("message", returnVal);
                }
            } catch (IOException ioex) {
                result.put("success", "false");
                result.put("message", ioex.getMessage());
            } catch (MessagingException mex) {
                result.put("success", "false");
                mex.printStackTrace();
                Exception ex = mex;
                do {
                    if (ex instanceof SendFailedException) {
                        SendFailedException sfex = (SendFailedException) ex;
                        Address[] invalid = sfex.getInvalidAddresses();
                        if (invalid != null) {
                            AMLog.logActionInfo("MAIL : Invalid Addresses ... ");
                            if (invalid != null) {
                                for (int i = 0; i < invalid.length; i++) {
                                    AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailinvalid") + invalid[i]);
                                }
                            }
                        }

                        Address[] validUnsent = sfex.getValidUnsentAddresses();
                        if (validUnsent != null) {
                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");
                            if (validUnsent != null) {
                                for (int i = 0; i < validUnsent.length; i++) {
                                    AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") + validUnsent[i]);
                                }
                            }
                        }
                        Address[] validSent = sfex.getValidSentAddresses();
                        if (validSent != null) {
                            AMLog.logActionInfo("MAIL : Valid Sent Addresses");
                            if (validSent != null) {
                                for (int i = 0; i < validSent.length; i++) {
                                    AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                    result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent") + validSent[i]);
                                }
                            }
                        }
                    }//end of if instance of
                    else if (ex instanceof AuthenticationFailedException) {
                        AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));
                    } else if (ex instanceof UnknownHostException) {
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));
                    } else if (ex instanceof ConnectException) {
                        AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));
                    }
                    else if(ex instanceof NoRouteToHostException || ex instanceof SocketException){
                        AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");
                        result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));
                    }
                } while ((ex = ((javax.mail.MessagingException) ex).getNextException()) != null);
            }//end of catch
            mailer.close();
        }//end of if
        
        AMConnectionPool.closeStatement(res2);
        return result;
    }

    private static Hashtable executeProgram(int actionID, Hashtable result) throws SQLException,Exception {

        String query = "select COMMAND cmd,APPENDERROR err,APPENDOUT appout, ABORTAFTER timeout,DIRTOEXECUTE dir from AM_SERVERCMDACTION where ID ="+actionID;
        ResultSet res3 = pool.executeQueryStmt(query);
        if(res3.next()){
            Properties hostProps = new Properties();
            String cmd = Translate.decode(res3.getString("cmd"));
            result.put("command", cmd);
            int timeout = Integer.parseInt(res3.getString("timeout"));
            if(cmd.equals("Restart The Service")){
                ApplnDataCollectionAPI api = (ApplnDataCollectionAPI )NmsUtil.getAPI("ApplnDataCollectionAPI");
                HashMap replacevalues = (HashMap)result.get("replacevalues");
                String serviceToRestart = (String)replacevalues.get("servicename");
                String resid = (String)replacevalues.get("resourceid");
                HostDetails host = null;
                Properties hostProps1 = null;
                WMIDataCollector datacol = new WMIDataCollector();
                String ostype = null;
                ResultSet modetails =null;
               try{
                    modetails = pool.executeQueryStmt("select AM_ManagedObject.RESOURCENAME,AM_ManagedObject.TYPE from AM_ManagedObject,AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resid+" and AM_RCAMAPPER.PARENTRESOURCEID=AM_ManagedObject.RESOURCEID");
                   if(modetails.next()){
                        String name = modetails.getString("RESOURCENAME");
                        host =  (HostDetails)api.getCollectData(name, "HOST");
                        ostype = modetails.getString("TYPE");
                        if("VirtualMachine".equals(ostype))
                        host.setResourceName(host.getDisplayName());
                        hostProps1 =host.getProperties();
                        hostProps1.setProperty("userName", "\""+hostProps1.getProperty("userName")+"\"");
                        hostProps1.setProperty("password", "\""+hostProps1.getProperty("password")+"\"");
                   }
                }catch(Exception ee){
                   ee.printStackTrace();
                }finally{
                    AMConnectionPool.closeStatement(modetails);
                }
               String sname = serviceToRestart;
               Hashtable commands = new Hashtable();
               Vector args = new Vector();
                                 args.add("Restart");
                                commands.put(sname,sname);

                Hashtable cmdresult = datacol.executeCommands(host.getResourceName(),hostProps1.getProperty("userName"), hostProps1.getProperty("password"), commands, args, "restart_service.vbs");
                String outputofcommand = (String)((Vector)cmdresult.get(sname)).get(2);
                if (!outputofcommand.equals("0")){
                    if(outputofcommand.equals("14"))
                        AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" as the service is Disabled");
                    else
                        AMLog.logActionInfo("Couldnt Restart the service ["+sname+"] of host "+host.getResourceName()+" due to unknown reason and Return Code is :"+outputofcommand);

                }
            }
            Properties remoteHostDetails = getRemoteHostPropsFromAction(actionID);
            if(result.get("replacevalues")!=null){
                cmd = FaultUtil.replaceAllDollarTags(cmd,((HashMap)result.get("replacevalues")));
                                                                   }

            if(result.get("escalationmessage") != null){
                 cmd = cmd + " \""+(String)result.get("escalationmessage")+"\"";
            }
            int size = AMAutomaticPortChanger.getExeActionSize();
            if(cmd.length()>size+1){
                 cmd = cmd.substring(0,size)+cmd.substring(cmd.length()-1);
                AMLog.logActionInfo("Execute Program : In execute program action, the command line arguements length is greater than "+size+" characters. This will not execute properly as the buffer size may be exceeded. Hence truncating the number of characters to "+size+".");
            }
            String dirToExec =System.getProperty("user.dir");
            if(!Translate.decode(res3.getString("dir")).trim().equals("")){
                dirToExec = Translate.decode(res3.getString("dir"));
            }

            String sc="sh ";
            if(System.getProperty ("os.name").toLowerCase().startsWith ("windows")){
                sc="cmd /c ";
            }
            if(remoteHostDetails !=null){
                sc="cmd /c ";
                if( (dirToExec!=null && dirToExec.indexOf("/")!=-1) || (cmd!=null && cmd.indexOf("/")!=-1)){
                    sc="sh ";
                }
                if(!shouldAppend(cmd)){
                    sc ="";
                }
            }
            if(remoteHostDetails !=null){//For remote host
                Hashtable output = executeRemoteAction(remoteHostDetails,sc,cmd,dirToExec,result,timeout);
                if(output.size()>0){
                if(output.get("echo $?")!=null && !String.valueOf(output.get("echo $?")).equals("0")){
                    AMLog.logActionInfo("Directory does not exist");
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
                    return result;
                }
                else if(output.get("echo $?1")!=null && !String.valueOf(output.get("echo $?1")).startsWith("0")){
                    result.put("success","false");
                    result.put("message",FormatUtil.getString("am.webclient.script.noscript"));
                }
                if(output.get("ErrorMsg")!=null){
                    result.put("success","false");
                    result.put("message",output.get("ErrorMsg"));
                }
                else{
                    result.put("success","true");
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode")+output.get("echo $?") );
                }
                result.put("execprogramoutput" ,"");
              }
                return result;
             }
            else{
                AMLog.logActionInfo("FAULT -->Executing command .."+sc+cmd+" from "+dirToExec);
                File directory = new File (dirToExec);
                if(!directory.exists()){
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
                    res3.close();
                    return result;
                }
                try{
                    Process p = null;
                    int exitCode = -1;
                     boolean timedout = true;
                    String arg = "";
                    String cmd1="";
                    String[] cmdArray = new String[3];
                    if(dirToExec.trim().equals(System.getProperty("user.dir").trim())){
                        // The cmd may come as a single token or with space separated arguments,
                        // so split off the script name to verify its path
                        if(cmd.indexOf(" ")!=-1){
                            cmd1 = cmd.substring(0,cmd.indexOf(" "));
                            arg = cmd.substring(cmd.indexOf(" "));
                            cmd=cmd1;
                        }
                        File f = new File(dirToExec+File.separator+cmd);
                        AMLog.logActionInfo("the script path:"+dirToExec+File.separator+cmd);
                        if(!f.exists()){
                            result.put("message",FormatUtil.getString("am.webclient.testaction.programdirectory",new String[]{dirToExec}));
                            return result;
                        }
                            cmd = dirToExec+File.separator+cmd+arg;

                   }

                    String command="";
                    if(System.getProperty ("os.name").toLowerCase().startsWith ("windows")){
                       if(cmd.indexOf(".bat")!=-1){
                          String cmdScr = cmd.substring(0,cmd.indexOf("bat")+3);
                          String cmdArgs = cmd.substring(cmd.indexOf("bat")+3);
                          cmd1 = "".equals(cmd1)?cmdScr:cmd1;
                          if(cmdScr.trim().indexOf(" ")!=-1){
                              cmd1 = cmd1.trim().indexOf("\\")!=-1?cmd1.replace("\"", "\\\""):cmd1;
                              cmdScr = cmd1;
                              cmd = cmdScr.trim().indexOf(" ")!=-1?"\""+cmdScr+"\""+cmdArgs:cmdScr+cmdArgs;
                          }else{
                              cmd = cmdScr+cmdArgs;
                          }
                        }
                        command = sc+cmd;
                        AMLog.logActionInfo("AMActionExecuter.executeProgram :: going to execute command:::"+command);
                        p= Runtime.getRuntime().exec(command,null,directory);
                    }else{
                        cmdArray[0] = "sh";
                        cmdArray[1] = "-c";
                        cmdArray[2] = sc+cmd;
                        p= Runtime.getRuntime().exec(cmdArray,null,directory);
                    }
                    ScriptOutputReader os = (new AMActionExecuter()).new ScriptOutputReader("ScriptOutputReader",p);//Reader to clear the buffer
                    os.start();
                    int n1 = (timeout*1000)/13;//Sleep time before checking if it is completed
                    int n = (n1 >= 100)?100 : n1;
                    Thread.sleep(n);//To wait for process completion
                    int total_time = 0;
                    exitCode = -1;
                    timedout = true;
                    while (total_time <= (timeout*1000)){
                           try{
                                    exitCode = p.exitValue();
                                    AMLog.logActionInfo("the exitCode:"+exitCode);
                                    timedout = false;
                                    break;
                            }catch(IllegalThreadStateException ite){
                                    ite.printStackTrace();
                                    Thread.sleep(n);
                                    total_time += n;
                                    if(os.isAlive())
                                        os.interrupt();
                            }catch(Exception exc2){
                                    exc2.printStackTrace();
                                    if(os.isAlive())
                                        os.interrupt();
                            }//end of exception
                    }

          try{
              if(!os.resultVal){
                    result.put("success","false");
                    result.put("message",FormatUtil.getString("am.webclient.pgmaction.notrecognized",new String[]{cmd}));
                    return result;
              }
              if(p!=null){
              p.destroy();

              }
              }catch(Exception e){
                  e.printStackTrace();
              }
              if(timedout){
                   result.put("message",FormatUtil.getString("am.webclient.testaction.programtimeout",new String[]{timeout+""}));
                   AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.testaction.programtimeout",new String[]{timeout+""}));
              }
              else{
                    result.put("success","true");
                    result.put("message",FormatUtil.getString("am.webclient.testaction.programexitcode")+exitCode);
                    AMLog.logActionInfo("FAULT --> Action executed successfully");
                    AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.testaction.programexitcode")+exitCode);
              }
                result.put("execprogramoutput","");
                  }//end of try :Local execution
                    catch(Exception exc){
                        result.put("success","false");
                        result.put("message",FormatUtil.getString("am.webclient.execaction.localexception.text"));
                        AMLog.logActionInfo("FAULT -->"+FormatUtil.getString("am.webclient.execaction.localexception.text"));
                        exc.printStackTrace();
                    }//end of catch
              }//end of Local action
            }
        res3.close();
        return result;
    }

    private static Properties getRemoteHostPropsFromAction(int actionID) throws SQLException{
         Properties hostProps = null;
         ResultSet rs = null;
         String hostdetailsquery = "SELECT HOSTNAME,USERNAME,"+DBQueryUtil.decode("PASSWORD")+" AS PASSWORD,MODE,PROMPT,PORT FROM AM_SCRIPTHOSTDETAILS INNER JOIN AM_ACTIONHOST_MAPPER ON AM_ACTIONHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID WHERE AM_ACTIONHOST_MAPPER.ACTIONID="+actionID;
         try{
             rs = pool.executeQueryStmt(hostdetailsquery);
             if(rs.next()){
                 hostProps = new Properties();
                 hostProps.setProperty("targetAddress",rs.getString("HOSTNAME"));
                 hostProps.setProperty("userName",rs.getString("USERNAME"));
                 hostProps.setProperty("password",FormatUtil.decodeSplCharacters(rs.getString("PASSWORD")));
                 hostProps.setProperty("prompt",Translate.decode(rs.getString("PROMPT")));
                 hostProps.setProperty("port",rs.getString("PORT"));
                 hostProps.setProperty("MODE",rs.getString("MODE"));
                 hostProps.setProperty("loginPrompt",":");
                 hostProps.setProperty("passwordPrompt",":");
                 hostProps.setProperty("debug","true");
                 hostProps.setProperty("actionId",String.valueOf(actionID));
             }
         }catch(SQLException e){
              throw e;
         }finally{
              AMConnectionPool.closeResultSet(rs);
         }
        return hostProps;
    }

    class ScriptOutputReader extends Thread{
        Process p = null;
        Boolean resultVal = true;
        public ScriptOutputReader(String name,Process p){
            super(name);
            this.p = p;
        }
        @Override
        public void run(){
            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s="";
                while((s = reader.readLine())!=null){
                    AMLog.info("Stream::"+s);
                }
                reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while((s = reader.readLine())!=null){
                    AMLog.info("ErrorStream::"+s+" for the process::"+p);
                    if(s.indexOf("recognized as an internal or external command")!=-1){
                        resultVal  = false;
                        break;
                    }
                    else{
                        resultVal = true;
                    }
                }
                reader.close();
             }
             catch(Exception e){
             }
        }
    }

    //Appending is o.k. only if the first token of cmd contains a path separator, eg: /opt/script.sh or "C:/Beans"
    private static boolean shouldAppend(String cmd){
        boolean toreturn = true;
        int temp = 1;
        if(cmd!=null){
            StringTokenizer token = new StringTokenizer(cmd," ");
            while(token.hasMoreTokens()){
                if(temp==1){
                   String first = token.nextToken();
                   if(first!=null){
                       if(first.indexOf("/")==-1 && first.indexOf("\\")==-1){//Neither a unix nor a windows path, eg: C:\Windows\Temp\Bean.bat
                           toreturn = false;
                       }
                       else{//A path is specified
                           toreturn = true;
                       }
                   }
                   break;
                }
            temp++;
            }
        }
    return toreturn;
    }

}
