/*
 * Collects BizTalk data from a Windows host in one of two modes chosen by the PowerShell property:
 * WMI through the inherited WmiConfDataCollector logic, or PowerShell by running the
 * BiztalkAttributes.ps1 script through PowershellUtil. CheckAuthentication only picks the mode and
 * delegates. callMain checks connectivity first in both modes and, on failure, returns status
 * lines without collecting data. Every result is text of key=value lines with script_availability,
 * script_message, script_code and custom_dc_error_code and message, which either follow the
 * collected data or stand alone as an error.
 */
package com.me.apm.server.biztalk.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.util.Properties;

import org.json.JSONObject;

public class BizTalkDataCollector extends WmiConfDataCollector{
	
	WMIDataCollector wl = new WMIDataCollector();
	/**
	 * Used by both CheckAuthentication and callMain in PowerShell mode.
	 */
	PowershellUtil ps = new PowershellUtil();
	/**
	 * A separate instance for the WMI check in callMain, so the plain parent check runs regardless
	 * of this class's override.
	 */
	WmiConfDataCollector wmiDC = new WmiConfDataCollector();
	
	  // Within a PowerShell single-quoted string, a quote character is written as two of them
	  private static String escapePSSingleQuoted(String value) {
		  // Doubles the ASCII apostrophe and the four Unicode single quote marks, which PowerShell
		  // also treats as quotes, so O'Brien becomes O''Brien.
		  return value.replaceAll("(['\u2018\u2019\u201A\u201B])", "$1$1");
	  }
	
	  @Override
	    public Properties CheckAuthentication(Properties props) {
	        String psMode = props.getProperty("PowerShell");
	        // Only the value True, in any case, selects PowerShell; a missing or other value falls
	        // back to the parent's WMI check.
	        Boolean  usePsMode = (psMode != null && psMode.equalsIgnoreCase("True")) ? true : false;
	        if (!usePsMode) {
	        	 return super.CheckAuthentication(props);
	        }
	        return ps.checkAuthenticationPowershell(props);
	    }
	  
	  
	  
	  @Override
	  public String callMain(Properties props) {
		  String psMode = props.getProperty("PowerShell");
	      Boolean usePsMode = (psMode != null && psMode.equalsIgnoreCase("True")) ? true : false;
	      String resourceid = props.getProperty("resourceid");
	      String resourceName = props.getProperty("resourcename");
	      String hostName = props.getProperty("HostName");
	      String userName = props.getProperty("UserName");
	      String password = props.getProperty("Password");
	      String finalOutput = null;
	      Properties authProps = null;
	      StringBuffer biztalkData = new StringBuffer();
	      if(!usePsMode){
	    	  WMIconfUtil wmicutil = new WMIconfUtil();
	    	  authProps = wmiDC.CheckAuthentication(props);
	    	  // A failed WMI check ends here: the reply repeats the check's availability and error
	    	  // as both status and health lines, with script_health=1.
	    	  if (authProps.getProperty("authentication") != null && authProps.getProperty("authentication").equalsIgnoreCase("failed")) {
	    		  
	    		  biztalkData.append("script_availability="+authProps.getProperty("availability")+"\n");
		            biztalkData.append("script_message="+authProps.getProperty("error")+"\n");
		            biztalkData.append("script_code="+"error"+"\n");
		            biztalkData.append("custom_dc_error_message="+authProps.getProperty("error")+"\n");
		            biztalkData.append("custom_dc_error_code=error\n");
		            biztalkData.append("script_health=1").append("\n");
		            biztalkData.append("script_health_message=").append(authProps.getProperty("error")).append("\n");
	    	  return biztalkData.toString();
	    	  }
	    	  
	    	  // Inherited helper; its JSON is converted to the collector's text format below
	    	  // unless it carries custom_dc_error_message.
	    	  JSONObject confOutput = getWMIDataAndOutputInJSON(props);
	            AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+resourceName+" :: RESOURCEID :: "+resourceid+" :: HOSTNAME: "+hostName+" :: WMI Mode :: confOutput :: "+confOutput);
	            try{
	                 boolean isError = confOutput.has("custom_dc_error_message");
	                if (!isError) {
	                	String monType = props.getProperty("monitorType");
	        			 // Without monitorType in props, the type is looked up by resourceid.
	        			 if(monType == null){
	        				 monType = DBUtil.getResourceType((String) props.get("resourceid")) ;
	        			 }
	                    finalOutput = wmicutil.jsontoConfData(confOutput,monType,props);
	                } else {
	                	// The WMI error is reported with availability 0 and no data.
	                	StringBuffer errorMsgToAppend = new StringBuffer();
	                	String errorMsg = (String)confOutput.get("custom_dc_error_message");
	                	errorMsgToAppend.append("custom_dc_error_message="+errorMsg+"\n");
	                	errorMsgToAppend.append("script_availability=0\n");
	                	errorMsgToAppend.append("script_message="+errorMsg+"\n");
	                	errorMsgToAppend.append("script_code=error\n");
	                	errorMsgToAppend.append("custom_dc_error_code=error\n");
	                	finalOutput = errorMsgToAppend.toString();
	                }
	            }catch(Exception e){
	                // If conversion throws, the exception is printed and a data collection
	                // failure is reported with availability 0.
	                e.printStackTrace();
	                StringBuffer errorMsgToAppend = new StringBuffer();
	                String errorMsg = FormatUtil.getString("am.datacollection.failure");
	                errorMsgToAppend.append("custom_dc_error_message="+errorMsg+"\n");
	                errorMsgToAppend.append("script_availability=0\n");
	                errorMsgToAppend.append("script_message="+errorMsg+"\n");
	                errorMsgToAppend.append("script_code=error\n");
	                errorMsgToAppend.append("custom_dc_error_code=error\n");
	                finalOutput = errorMsgToAppend.toString();
	            }
	            AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+resourceName+" :: RESOURCEID :: "+resourceid+" :: HOSTNAME: "+hostName+" :: WMI Mode :: FINALOUTPUT :: "+finalOutput);
	            return finalOutput;
	      } else {
	    	  AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+resourceName+" :: RESOURCEID :: "+resourceid+" :: HOSTNAME: "+hostName+" :: Powershell Mode starts..");
	    	  // PowerShell mode tests connectivity again on every poll before running the script.
	    	  Properties checkPSConnectivity = ps.checkAuthenticationPowershell(props);
	          Boolean testPS = "passed".equalsIgnoreCase(checkPSConnectivity.getProperty("authentication"));
	          StringBuffer dcScriptMessage = new StringBuffer();
	          if (testPS) {
	              String OS_COMMAND = "BiztalkAttributes.ps1";
	              String dbname = props.getProperty("DBName")!=null ? props.getProperty("DBName") : "";
	              String dbserver = props.getProperty("DBServer")!=null ? props.getProperty("DBServer") : "";
	              // CredSSP is used only when the CredSSP property is exactly Yes; otherwise an
	              // empty mode is passed.
	              String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";
	              // Each argument is wrapped in single quotes; dbname and dbserver are escaped,
	              // while authMode needs none as it is only CredSSP or empty. E.g. DBName O'Hare,
	              // DBServer db1 and CredSSP Yes give 'O''Hare' 'db1' 'CredSSP'.
	              String psargs = "'"+escapePSSingleQuoted(dbname)+"' '"+escapePSSingleQuoted(dbserver)+"' '"+authMode+"'";
	                  int timeout = 300;
	                  String psOutput = PowershellUtil.getPSOutput(props, OS_COMMAND,false,psargs,"",timeout);
	                  
	                  // Output counts as data only if it is non-empty and has no SessionFailed
	                  // marker; anything else, including null, is a collection failure.
	                  if(psOutput != null && psOutput.length() > 0 && psOutput.indexOf("SessionFailed") == -1) {
	                      StringBuffer toReturn = new StringBuffer(psOutput);
	                      // Status lines are appended after the script's own output, with
	                      // availability 0 and an information code.
	                      dcScriptMessage.append("script_availability="+"0"+"\n");
	                      dcScriptMessage.append("script_code="+"information"+"\n");
	                      dcScriptMessage.append("script_message="+ FormatUtil.getString("am.datacollection.success")  +"\n");
	                      dcScriptMessage.append("custom_dc_error_code=information\n");
	                      dcScriptMessage.append("custom_dc_error_message=am.datacollection.success\n");
	                      toReturn.append(dcScriptMessage);
	                      finalOutput = toReturn.toString();
	                  } else {
	        			dcScriptMessage.append("script_availability="+"0"+"\n");
	        			dcScriptMessage.append("script_message="+FormatUtil.getString("am.datacollection.failure") +"\n");
	        			dcScriptMessage.append("script_code="+"error"+"\n");
	        			dcScriptMessage.append("custom_dc_error_code=error\n");
	        			// The failure message also carries PowerShell remoting help built with the
	        			// product's help link.
	        			dcScriptMessage.append("custom_dc_error_message="+FormatUtil.getString("am.datacollection.failure") +". "+FormatUtil.getString("am.webclient.powershellremotinghelp", new String[] { com.adventnet.appmanager.util.DBUtil.getHelpLink() })  +"\n");
	        			finalOutput = dcScriptMessage.toString();
	        		}
	          }else {
	        	  final String errorMsg = checkPSConnectivity.getProperty("error");
	              // After a failed connectivity check, availability is 0 when the host still
	              // answers a ping and 1 otherwise, so an unreachable host is told apart from a
	              // failed session.
	              final String availability = new WMIDBUtil().pingTest(hostName) ? "0" : "1";
	              dcScriptMessage.append("script_availability=" + availability + "\n");
	              dcScriptMessage.append("script_message=" + errorMsg + "\n");
	              dcScriptMessage.append("script_code=" + "error" + "\n");
	              dcScriptMessage.append("custom_dc_error_message=" + errorMsg+"\n");
	              dcScriptMessage.append("custom_dc_error_code=error\n");
	              dcScriptMessage.append("script_health="+1).append("\n");
	              dcScriptMessage.append("script_health_message="+errorMsg+"\n");
	              finalOutput = dcScriptMessage.toString();
	          }
	          AMLog.info("BizTalkDataCollector:: RESOURCENAME :: "+resourceName+" :: RESOURCEID :: "+resourceid+" :: HOSTNAME: "+hostName+" :: Powershell Mode :: FINALOUTPUT :: "+finalOutput);
	          return finalOutput;
	      }
		  
	  }
	
}
