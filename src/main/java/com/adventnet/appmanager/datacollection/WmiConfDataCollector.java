/*
 * Collects Windows configuration data over WMI for a monitor. callMain reports it as
 * newline-separated key=value lines, and getWMIDataAndOutputInJSON reports it as a JSON object.
 * Both first call CheckAuthentication, which runs one fixed processor query through a VBScript and
 * maps known error texts to localized messages. Only after authentication passes is the full data
 * collected through WMIconfUtil. Known collection errors are turned into custom_dc_error_message,
 * script_availability and script_message entries; otherwise the Output JSON is parsed. Discovery
 * is delegated to the ping collector. The two helper objects are per-instance fields shared by all
 * calls.
 */
package com.adventnet.appmanager.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.WMIDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class WmiConfDataCollector implements CustomDCInf, DiscoveryInterface
{

	WMIDataCollector wl = new WMIDataCollector();
	WMIconfUtil wmiutil = new WMIconfUtil();
	
@Override
	public Properties discover(Properties config) {
		// Discovery sends no WMI query; it reuses the ping discovery result converted to
		// Properties.
		HashMap discoveryResult = new PingDataCollector().discover(config);
		Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		return toreturn;
	}

	@Override
	public String callMain(Properties props) {

		StringBuffer toReturn = new StringBuffer();
		
		String monType = props.getProperty("monitorType");
		
		// Starts at 1 and becomes 0 only after the Output JSON is parsed and converted. It stays 1
		// when Output is missing or fails to parse.
		int availability = 1;
		
		// The resource type is looked up by resourceid and written back into props, so WMIconfUtil
		// sees a monitorType.
		if(monType == null)
		{
			monType = DBUtil.getResourceType((String)props.get("resourceid"));
		}
		
		props.setProperty("monitorType",monType);
		
		Properties authprops = this.CheckAuthentication(props);

		// CheckAuthentication sets "authentication" on every path, so getProperty never returns
		// null here.
		if(authprops.getProperty("authentication").equals("passed"))
		{
			HashMap<String, String> wmiOutputData = wmiutil.collectWMIData(props);

			AMLog.info("WMIConfDataCollector:: WMI Data Output for resourceid :"+props.getProperty("resourceid")+ "is \n "+wmiOutputData);
			
			// When collectWMIData returns null, nothing is appended for the data.
			if(wmiOutputData !=null){

				// An ErrorMsg that matches neither known text appends no lines.
				if(wmiOutputData.containsKey("ErrorMsg"))
				{
					String errmsg = wmiOutputData.get("ErrorMsg");
					if(errmsg.indexOf("The RPC server is unavailable") !=-1)
					{
						WMIDBUtil wmidb = new WMIDBUtil();
						toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text")+"\n");
						// A true result from pingTest gives script_availability "0", and false
						// gives "1".
						toReturn.append("script_availability="+(wmidb.pingTest(props.getProperty("HostName"))?"0":"1")+"\n");
						toReturn.append("script_message="+errmsg+"\n");
					}
					else if(errmsg.indexOf("Access is denied") != -1)
					{
						toReturn.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text")+"\n");
						toReturn.append("script_availability=0\n");
						toReturn.append("script_message="+errmsg+"\n");
					}
				}
				else
				{
					String wmiData = wmiOutputData.get("Output");
					org.json.JSONObject jsObj =null;
					String confOutput=null;
					try {
						if(wmiData!=null)
						{
							jsObj = new org.json.JSONObject(wmiData);
							// jsontoConfData converts the parsed object into key=value text for
							// the monitor type, which is appended after the availability line.
							confOutput = wmiutil.jsontoConfData(jsObj, monType,props);
							availability=0;
						}
					} 
					catch(org.json.JSONException jse)
					{
						jse.printStackTrace();
					}
					toReturn.append("script_availability="+availability+"\n");
					toReturn.append(confOutput);
				}
			}
		}
		else
		{
			// Authentication failure reports the mapped error and availability 0, and skips
			// collection.
			toReturn.append("custom_dc_error_message="+authprops.getProperty("error")+"\n");
			toReturn.append("script_availability=0\n");
		}
		
		// Event logs are fetched when EventLog is "Yes" or "True" in any case, even after an
		// authentication failure. Their result is not added to the returned text.
		if(props.containsKey("EventLog")
				&& (props.getProperty("EventLog").equalsIgnoreCase("Yes") || props.getProperty("EventLog").equalsIgnoreCase("True"))){
			wmiutil.getEventLogs(props,0);
		}
		AMLog.debug("WmiConfDataCollector::CONF DATA OUTPUT for resourceid :"+props.getProperty("resourceid")+" is : \n"+toReturn.toString());
		return toReturn.toString();
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		
		String availmess = "Authentication Passed";
		String authentication = "passed";
		
		try {
			String host = props.getProperty("HostName");
			String username =  props.getProperty("UserName");
			String password	= props.getProperty("Password");	
			String wmiquery = "select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
			Properties output = wl.getData(host, username, password, wmiquery,new Vector(),"wmicheckauthentication.vbs");

			if(output.get("ErrorMsg") != null)
			{
				AMLog.debug("WmiConfDataCollector CheckAuthentication Error :: "+"Hostname : "+host+" :: "+"ErrorMsg : "+output.get("ErrorMsg"));

				authentication = "failed";
				if(((String)output.get("ErrorMsg")).indexOf("Need .NET Framework 3.5")!= -1)
				{
					availmess=FormatUtil.getString("am.webclient.wmi.framework.errormsg");
				}
				else if(((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable") != -1)
				{
					availmess = FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");	
					authresult.setProperty("availability","1");
				}
				else if(((String)output.get("ErrorMsg")).indexOf("Access is denied") != -1)
				{
					availmess = FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text");
					authresult.setProperty("availability","0");
				}
				else
				{
					availmess = (String) output.get("ErrorMsg");
				}

			}
			authresult.setProperty("authentication",authentication);
			authresult.setProperty("error",availmess);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			authresult.setProperty("authentication","failed");
			authresult.setProperty("error",String.valueOf(ex.getMessage()));
		}
		AMLog.debug("WmiConfDataCollector::CheckAuthentication: "+authresult);
		return authresult;
	}
	
	/**
	 * Unlike callMain, this returns the parsed Output object as-is, with no jsontoConfData
	 * conversion and no script_availability key. It also maps the .NET framework error. It returns
	 * null when the collection output is null, when an error matches no known text or when parsing
	 * fails.
	 */
	public org.json.JSONObject getWMIDataAndOutputInJSON(Properties props){
		org.json.JSONObject jsObj = null;
		Properties authprops = this.CheckAuthentication(props);
		if(authprops.getProperty("authentication").equals("passed")){
		HashMap<String, String> wmiOutputData = wmiutil.collectWMIData(props);
			if(wmiOutputData != null){
				if(wmiOutputData.containsKey("ErrorMsg")){
					try {
						String errmsg = wmiOutputData.get("ErrorMsg");
						if(errmsg.indexOf("The RPC server is unavailable") !=-1){
							WMIDBUtil wmidb = new WMIDBUtil();
							jsObj = new org.json.JSONObject();
							jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text"));
							jsObj.put("script_availability", (wmidb.pingTest(props.getProperty("HostName"))?"0":"1"));
							jsObj.put("script_message", errmsg);
						}else if(errmsg.indexOf("Access is denied") != -1){
							jsObj = new org.json.JSONObject();
							jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.ActiveDirectory.accessdenied.text"));
							jsObj.put("script_availability", "0");
							jsObj.put("script_message", errmsg);
						}else if(errmsg.indexOf("Need .NET Framework 3.5")!= -1){
							jsObj = new org.json.JSONObject();
							jsObj.put("custom_dc_error_message", FormatUtil.getString("am.webclient.wmi.framework.errormsg"));
							jsObj.put("script_availability", "0");
							jsObj.put("script_message", errmsg);
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}else{
					String wmiData = wmiOutputData.get("Output");
					try {
						if(wmiData!=null){
							jsObj = new org.json.JSONObject(wmiData);
						}
					} catch(org.json.JSONException jse) {
						jse.printStackTrace();
					}
				}
			}
		}else{
			// Authentication failures are reported in the same three-key shape as the collection
			// errors.
			jsObj = sendErrormsg(authprops);
		}
		AMLog.info("JSON Output of WmiConfDataCollector::getWMIDataAndOutputInJSON method for resourceid :"+props.getProperty("resourceid")+ "is \n "+(jsObj != null ? jsObj.toString() : ""));
		return jsObj;
	}
	
	/**
	 * The authentication error text fills both the error message and script_message, and
	 * availability is always "0".
	 */
	public org.json.JSONObject sendErrormsg(Properties authprops){
		org.json.JSONObject toReturn = new org.json.JSONObject();
		try {
			toReturn.put("custom_dc_error_message",authprops.getProperty("error"));
			toReturn.put("script_availability","0");
			toReturn.put("script_message", authprops.getProperty("error"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
}
