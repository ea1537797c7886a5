/*
 * Collects one poll of Active Directory monitoring data for a single resource and returns it as
 * newline-separated key=value text mixed with tab-and-pipe tables framed by "<--table NAME
 * starts-->" and "<--table NAME ends-->" markers. callMain pings the host first, resolves and
 * persists the NTDS database path when it is unset, then gathers sections in a fixed order: WMI
 * conf data, NTFRS and DFSR process counters, database file size, replication status, port
 * connectivity, time sync and the selected diagnostic tests. Most helpers hand back a HashMap
 * whose "toappend" text is appended only when it has no "ErrorMsg". callMain writes ntdsDirectory
 * and monitorType into the shared props before the helpers read it.
 */
package com.me.apm.server.activedirectory.datacollection;

import com.adventnet.appmanager.datacollection.WmiConfDataCollector;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.ExpressionEvaluator;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.util.WMIconfUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.google.common.net.InetAddresses;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends WmiConfDataCollector and overrides its callMain entry point; both evaluator fields are
 * created once per instance and reused by every helper call.
 */
public class ADDataCollector extends WmiConfDataCollector{
	
	/**
	 * Evaluates an arithmetic expression over one property of a WMI class filtered by a condition;
	 * every caller here treats a result of -1.0 as no value and writes "-" instead.
	 */
	public ExpressionEvaluator ee = new ExpressionEvaluator();
	/**
	 * Used only by the NTFRS and DFSR helpers to read raw performance counters through the
	 * cookwmiget.vbs script.
	 */
	WMIDataCollector wmiCollector = new WMIDataCollector();
	
	@Override
	public String callMain(Properties props) {
		WMIconfUtil wmiUtil = new WMIconfUtil();
		StringBuffer toreturn = new StringBuffer();
		StringBuffer errorMsg = new StringBuffer();
		String errorCode = "";
		// resourceid and Timeout are parsed outside any try block, so a missing or non-numeric
		// value throws out of callMain before any output is built.
		long resourceId = Long.parseLong(props.getProperty("resourceid"));
		String availmess="Active Directory Monitoring Service is Running";
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		// Set before any helper runs, so every later call that receives props sees this monitor
		// type.
		props.setProperty("monitorType", "ActiveDirectory");
		AMLog.debug("Active Directory data collection started for resourceid : "+resourceId);
		long responseTime= -1;
		String host      = props.getProperty("HostName");
		
		// A result of -1 means the host did not answer the ping.
		responseTime     = WMIconfUtil.getResponseTimeforHost(host);

		// An unreachable host ends the poll at once with script_availability=1 and the error keys,
		// skipping every other collection step and the response-time key.
		if (responseTime == -1L) {
			errorMsg.append(FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{host}));
			toreturn.append("custom_dc_error_message=" + errorMsg + "\n");
			toreturn.append("custom_dc_error_code=error\n");
			toreturn.append("script_availability=1\n");
			toreturn.append("script_message=" + errorMsg + "\n");
			toreturn.append("script_code=error\n");
			return toreturn.toString();
		}
	
		// An absent value, an empty string or the literal text "null" all count as unset; the
		// looked-up path is written back into props so getSystemLogicalDisk reads it later in this
		// same poll.
		String ntdsdir = props.getProperty("ntdsDirectory");
		if(ntdsdir==null || "".equals(ntdsdir) || "null".equalsIgnoreCase(ntdsdir)){
			
			String directory = setNTDSDirectory(props,timeout,resourceId);
			props.setProperty("ntdsDirectory",directory);
		}
		// If the WMI JSON carries custom_dc_error_message, that message becomes part of the final
		// error and no conf data is appended, but the remaining sections are still collected.
		JSONObject wmiOutputinJson =getWMIDataAndOutputInJSON(props);
		try{
			if(wmiOutputinJson.has("custom_dc_error_message"))
			{
				errorMsg.append((String) wmiOutputinJson.get("custom_dc_error_message"));
				errorCode = "error";
			}
			else{
				String confOutput 	= wmiUtil.jsontoConfData(wmiOutputinJson, "ActiveDirectory",props);
				toreturn.append(confOutput);
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in WMI Conf Framework Data Collection");
		}
		try{
		    // Three outcomes: an ErrorMsg appends nothing, a DataError appends only IsNTFRS=False,
		    // and neither appends IsNTFRS=True followed by the counter lines.
		    HashMap SystemProcess_NTFRS = getSystemProcess_NTFRS(props);
			if(SystemProcess_NTFRS.get("ErrorMsg")==null)
			{
				if(SystemProcess_NTFRS.get("DataError")==null){
					toreturn.append("IsNTFRS=True \n");
					toreturn.append(SystemProcess_NTFRS.get("toappend"));
				}
				else
					toreturn.append("IsNTFRS=False \n");
			}
			
		}
		catch(Exception exc){
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in NTFRS Data Collection");
		}
		try{
			// Same three-way handling as the NTFRS block, with IsDFSR as the flag key.
			HashMap SystemProcess_DFSR = getSystemProcess_DFSR(props);
			if(SystemProcess_DFSR.get("ErrorMsg")==null)
			{
				if(SystemProcess_DFSR.get("DataError")==null){
					toreturn.append("IsDFSR=True \n");
					toreturn.append(SystemProcess_DFSR.get("toappend"));
				}
				else
					toreturn.append("IsDFSR=False \n");
			}
			
		}
		catch(Exception exc){
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in DFSR Data Collection");
		}
		try{
			// getSystemLogicalDisk never puts an ErrorMsg, so its FileSize_db line is appended
			// whenever no exception escapes.
			HashMap SystemLogicalDisk = getSystemLogicalDisk(props);
			if(SystemLogicalDisk.get("ErrorMsg")==null)
			{
				toreturn.append(SystemLogicalDisk.get("toappend"));
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in FileSize Data Collection");
		}
		
		// Not wrapped in try because getADReplicationStatus catches its own exceptions and at
		// worst returns partial or empty text.
		String reploutput = getADReplicationStatus(props);
		toreturn.append(reploutput);
		toreturn.append("\n");
		
		try{
			// An output containing the error marker, or an empty or null output, both mark the
			// poll as failed with the no-connectivity message; only a clean output is appended.
			// The logged detail is the text between the two markers, and the offset of 17 is the
			// length of "<--ErrorStarts-->".
			String networkportconnectivity =PowershellUtil.getPSOutput(props,"PortConnectivity.ps1",false,"ActiveDirectoryPorts.ps1","",timeout);
			if(networkportconnectivity!=null && !"".equals(networkportconnectivity)){
				if(networkportconnectivity.contains("Port Connectivity Error:")){
					errorMsg.append(FormatUtil.getString("am.webclient.ad.noconnectivity"));
					errorCode = "error";
					AMLog.debug("Active Directory :: Resourceid : "+resourceId+" :: Hostname="+props.getProperty("HostName")+" :: Port Connectivity check error :: "+networkportconnectivity.substring(networkportconnectivity.indexOf("<--ErrorStarts-->")+17,networkportconnectivity.indexOf("<--ErrorEnds-->")));	
				}
				else{
					toreturn.append(networkportconnectivity);
				}
			}
			else
			{
				errorMsg.append(FormatUtil.getString("am.webclient.ad.noconnectivity"));
				errorCode = "error";
				AMLog.debug("Active Directory ::  Resourceid : "+resourceId+" :: Hostname="+props.getProperty("HostName")+" :: Port Connectivity check error :: No data available ");	
			}
			
		}
		catch(Exception exc){
			exc.printStackTrace();
			// An exception here sets the error code without appending any message text, so the
			// final error message may hold only earlier messages.
			errorCode = "error";
		}
		try{
			
			HashMap TimeSyncData = getTimeSyncData(props);
			if(TimeSyncData.get("ErrorMsg")==null)
			{
				toreturn.append(TimeSyncData.get("toappend"));
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in TimeSync Data Collection");
		}
		try{		
			// DCComponents is a nested Properties object, read with get rather than getProperty.
			// Each flag is cast to boolean, so a missing key unboxes null and throws, which the
			// catch below turns into skipping all diagnostics for this poll.
			Properties dcComponents = (Properties) props.get("DCComponents");
			boolean basic    = false;
			boolean replic   = false;
			boolean crossref = false;
			boolean sdref    = false;
			HashMap<String, String> testResult = new HashMap<String, String>();
			StringBuilder testList=new StringBuilder();
			
			if(dcComponents!=null){
				basic    = (boolean) dcComponents.get("BasicTestTABLEDATA");
				replic   = (boolean) dcComponents.get("ReplicationTestTABLEDATA");
				crossref = (boolean) dcComponents.get("CrossRefTestTABLEDATA");
				sdref    = (boolean) dcComponents.get("SDRefTestTABLEDATA");
				
				// testList joins the enabled groups with commas, for example replic and sdref
				// alone give
				// "FrsEvent,DFSREvent,NetLogons,ObjectsReplicated,VerifyReferences,Intersite,CheckSDRefDom".
				if(basic || replic || crossref || sdref ){
					if(basic){
						
						testList.append("Connectivity,Advertising,SysVolCheck,KccEvent,RidManager,MachineAccount,LocatorCheck");
					}
					if(replic){
						if(testList.length()>0){
							testList.append(",");
						}
						testList.append("FrsEvent,DFSREvent,NetLogons,ObjectsReplicated,VerifyReferences,Intersite");
					}
					if(crossref){
						if(testList.length()>0){
							testList.append(",");
						}
						testList.append("CrossRefValidation");
					}
					if(sdref){
						if(testList.length()>0){
							testList.append(",");
						}
						testList.append("CheckSDRefDom");
					}
					
					// Captured once, before the script runs, and used as the RunTime column of
					// every diagnostic row in this poll.
					long collectionTime = System.currentTimeMillis();
					// One script run covers every enabled group; each group below then picks its
					// own tests out of the shared result map.
					testResult = getADDiagnosticResults(props,testList.toString());
					
					// getADDiagnosticResults returns a non-null map on every path that returns, so
					// in practice each group's flag alone decides between logging it as disabled
					// and formatting its rows.
					if(testResult!=null && !basic){
						AMLog.debug("ADMonitor::["+resourceId+"]: DataCollecion disabled for current poll - AD Diagnostics - BasicTests");
					}
					else if(testResult!=null && basic){
						HashMap BasicTestResult = getBasicTestData(testResult,resourceId,collectionTime);
						if(BasicTestResult.get("ErrorMsg")==null){
							toreturn.append(BasicTestResult.get("toappend"));
						}
					}
						
					if(testResult!=null && !replic){
						AMLog.debug("ADMonitor::["+resourceId+"]: DataCollecion disabled for current poll - AD Diagnostics - ReplicationTests");
					}
					else if(testResult!=null && replic){
						HashMap ReplicationTestResult = getReplicationTestData(testResult,resourceId,collectionTime);
						
						if(ReplicationTestResult.get("ErrorMsg")==null){
							toreturn.append(ReplicationTestResult.get("toappend"));
						}
					}
					
					if(testResult!=null && !crossref){
						AMLog.debug("ADMonitor::["+resourceId+"]: DataCollecion disabled for current poll - AD Diagnostics - CrossReferenceTests");
					}
					else if(testResult!=null && crossref){
						HashMap CrossRefTestResult = getCrossRefTestData(testResult,resourceId,collectionTime);
						if(CrossRefTestResult.get("ErrorMsg")==null){
							toreturn.append(CrossRefTestResult.get("toappend"));
						}
					}				
				
					if(testResult!=null && !sdref){
						AMLog.debug("ADMonitor::["+resourceId+"]: DataCollecion disabled for current poll - AD Diagnostics - SecurityDescriptorReferenceTests");
					}
					else if(testResult!=null && sdref){
						
						HashMap SDRefTestResult = getSDRefTestData(testResult,resourceId,collectionTime);
						if(SDRefTestResult.get("ErrorMsg")==null){
							toreturn.append(SDRefTestResult.get("toappend"));
						}
					}				
				}
			}
			
		}
		catch(Exception exc){
			exc.printStackTrace();
			AMLog.debug("ADDataCollector :: ResourceID:" + resourceId + " :: HostName:" + host + " :: Exception in ADDiagnosticTests Data Collection");
		}
		// errorMsg may hold several messages appended one after another, for example the WMI conf
		// message followed by the no-connectivity message.
		if(("error").equals(errorCode)){
			toreturn.append("custom_dc_error_message=" + errorMsg + "\n");
			toreturn.append("custom_dc_error_code=error\n");
			toreturn.append("script_message=" + errorMsg + "\n");
			toreturn.append("script_code=error\n");
			
		}
		else{
			toreturn.append("script_message=" + availmess +"\n");
		}
		// Availability 0 is written on both branches; only the early ping failure above reports 1.
		toreturn.append("script_availability=0\n");
		toreturn.append("script_responsetime=" + responseTime + "\n");
		return toreturn.toString();
	}

    /**
     * Runs GetRegistryValues.ps1 to find the NTDS database path, falling back to the default path,
     * and writes the chosen path into the monitor's argument table. The update runs whether or not
     * the script produced a value, so the default can be persisted too. Returns the path even when
     * an exception is caught.
     */
    public String setNTDSDirectory(Properties props, int timeout, long resourceid)
    {
		String directory = "C:\\WINDOWS\\NTDS\\ntds.dit";
    	try{
    		
			String scriptout = PowershellUtil.getPSOutput(props,"GetRegistryValues.ps1", false, null, "",timeout);
			if(scriptout!=null && !"".equals(scriptout)){
				if(scriptout.contains("Registry Values Exception :")){
					// The logged substring starts one character before the exception marker and
					// ends at the error-end marker.
					AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " +props.getProperty("HostName") + " :: Error in GetRegistryValues :: "+scriptout.substring(scriptout.indexOf("Registry Values Exception :")-1,scriptout.indexOf("<--ErrorEnds-->")));
				}
				else{
					// Lines are split on LF or CRLF; every "Registry Value=" line overwrites
					// directory, so the last one wins, and the value is the text after its first
					// '='.
					String[] outputArray=scriptout.split("\\r?\\n");
					for(String line:outputArray){
						if(line.contains("Registry Value=")){
							directory = line.substring(line.indexOf("=")+1).trim();
						}
					}
				}
				
			}
			else{
				AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Error in GetRegistryValues :: Unable to get values from Registry");
			}
				
				// The argument table name is built from the base id of the ActiveDirectory monitor
				// type, and the column name goes through DBQueryUtil's escaping before being put
				// into the SQL text.
				int baseId = NewMonitorUtil.getBaseId("ActiveDirectory");
				// Persist the resolved NTDS database path for this monitor
				String colntdsDirectory = DBQueryUtil.escapeDBColumn("ntdsDirectory");
				PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ARGS_" + baseId + " set " + colntdsDirectory + "= ? WHERE RESOURCEID=?");
				try
				{
					ps.setString(1,directory);
					ps.setLong(2,resourceid);
		            ps.executeUpdate();
				}
				catch(Exception e){
					e.printStackTrace();
					AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Exception in ntdsDirectory update query");
				} 
		        finally
		        {
		            // The prepared statement is closed in finally whether the update succeeds or
		            // throws.
		            AMConnectionPool.closePreparedStatement(ps);
		        }
				return directory;
    	}
    	catch(Exception exc){
    		exc.printStackTrace();
    		AMLog.debug("ADDataCollector :: ResourceID:" + resourceid + " :: HostName: " + props.getProperty("HostName") + " :: Exception in setNTDSDirectory");
    	}
    	return directory;
    	
    }
    
	/**
	 * Reads four raw counters of the NTFRS process into keys with an _ntfrs suffix, then adds the
	 * working set in KB. The map from getValuesForList is returned itself, so any ErrorMsg or
	 * DataError it holds reaches callMain, while its toappend entry is replaced by the combined
	 * text.
	 */
	public HashMap getSystemProcess_NTFRS(Properties props)
	{
		Hashtable attributes = new Hashtable();
		StringBuffer toappend = new StringBuffer();
		// Each entry maps a WMI property name to the output key written for it.
		attributes.put("PercentProcessorTime", "PercentProcessorTime_ntfrs");
		attributes.put("HandleCount", "HandleCount_ntfrs");
		attributes.put("IOReadBytesPersec", "IOReadBytesPersec_ntfrs");
		attributes.put("IOWriteBytesPersec", "IOWriteBytesPersec_ntfrs");
		String gatherer = "PercentProcessorTime,HandleCount,IOReadBytesPersec,IOWriteBytesPersec From Win32_PerfRawData_PerfProc_Process Where Name='NTFRS'";
		HashMap toAppendExpression = this.wmiCollector.getValuesForList(gatherer, props, attributes, "cookwmiget.vbs");
		toappend.append(toAppendExpression.get("toappend"));

		try
		{
			String wmiClass         = "Win32_Process";
			String wmiCond          = "Name='NTFRS.EXE'";
			String expression       = "(WorkingSetSize/1024)";
			// Example: a WorkingSetSize of 52428800 bytes evaluates to 51200.0 and is written as
			// WorkingSetSize_ntfrs=51200.0.
			double ExpValue         = this.ee.EvaluateExp(expression, wmiClass, wmiCond, props);
			String WorkingSetSize   = "WorkingSetSize_ntfrs="+(ExpValue != -1.0D ? Double.valueOf(ExpValue) : "-");
			toappend.append(WorkingSetSize);
			toappend.append("\n");
		}
		catch(Exception e)
		{
			AMLog.debug("ADDataCollector::ResourceID:" + props.getProperty("resourceid") +" :: HostName: " + props.getProperty("HostName") + "::exception in datacollection of process memory of NTFRS--->");
			e.printStackTrace();
		}
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
	}

	/**
	 * Same steps as the NTFRS helper, using the DFSRS performance instance, the DFSRS.EXE process
	 * and a _dfsr suffix.
	 */
	public HashMap getSystemProcess_DFSR(Properties props)
	{
		Hashtable attributes = new Hashtable();
		StringBuffer toappend = new StringBuffer();
		attributes.put("PercentProcessorTime", "PercentProcessorTime_dfsr");
		attributes.put("HandleCount", "HandleCount_dfsr");
		attributes.put("IOReadBytesPersec", "IOReadBytesPersec_dfsr");
		attributes.put("IOWriteBytesPersec", "IOWriteBytesPersec_dfsr");
		String gatherer = "PercentProcessorTime,HandleCount,IOReadBytesPersec,IOWriteBytesPersec From Win32_PerfRawData_PerfProc_Process Where Name='DFSRS'";
		HashMap toAppendExpression = this.wmiCollector.getValuesForList(gatherer, props, attributes, "cookwmiget.vbs");
		toappend.append(toAppendExpression.get("toappend"));

		try
		{
			String wmiClass       = "Win32_Process";
			String wmiCond        = "Name='DFSRS.EXE'";
			String expression     = "(WorkingSetSize/1024)";
			double ExpValue       = this.ee.EvaluateExp(expression, wmiClass, wmiCond, props);
			String WorkingSetSize = "WorkingSetSize_dfsr="+(ExpValue != -1.0D ? Double.valueOf(ExpValue) : "-");
			toappend.append(WorkingSetSize);
			toappend.append("\n");
		}
		catch(Exception e)
		{
			AMLog.debug("ADDataCollector::ResourceID:" + props.getProperty("resourceid") +" :: HostName: " + props.getProperty("HostName") + "::exception in datacollection of process memory of DFSR--->");
			e.printStackTrace();
		}
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
	}
	
	/**
	 * Reports the NTDS database file size in MB as FileSize_db. The getProperty default covers
	 * only a missing key; the check below also replaces an empty value or the literal "null".
	 */
	public HashMap getSystemLogicalDisk(Properties props)
	{
		StringBuffer toappend = new StringBuffer();
		HashMap toAppendExpression = new HashMap();
		String dbPath 		  = props.getProperty("ntdsDirectory", "C:\\WINDOWS\\NTDS\\ntds.dit");
		if(dbPath == null || "".equals(dbPath) || "null".equalsIgnoreCase(dbPath)){
			dbPath = "C:\\WINDOWS\\NTDS\\ntds.dit";
		}
		String FileSize = "";
		try
		{
			// Backslashes are doubled for the WQL string literal, so C:\WINDOWS\NTDS\ntds.dit is
			// queried as C:\\WINDOWS\\NTDS\\ntds.dit.
			dbPath           = dbPath.replace("\\", "\\\\");
			String wmiClass  = "CIM_DataFile";
			String wmiCond   = "Name='" + dbPath + "'";
			String expression = "(FileSize/(1024*1024))";
			// Example: a FileSize of 104857600 bytes evaluates to 100.0; a result of -1.0 is
			// written as "-".
			double ExpValue   = this.ee.EvaluateExp(expression, wmiClass, wmiCond, props);
			FileSize          = "FileSize_db="+(ExpValue != -1.0D ? Double.valueOf(ExpValue) : "-");
			toappend.append(FileSize);
			toappend.append("\n");
		}
		catch(Exception e)
		{
			AMLog.debug("ADDataCollector::ResourceID:" + props.getProperty("resourceid") +" :: HostName: " + props.getProperty("HostName") + ":: exception in datacollection of Filesize---");
			e.printStackTrace();
			// If the exception came before FileSize was built, FileSize is still empty, so only a
			// newline is appended.
			toappend.append(FileSize);
			toappend.append("\n");
		}
		
		toAppendExpression.put("toappend", toappend.toString());
		return toAppendExpression;
	}

	/**
	 * Runs ADReplicationData.vbs with the host credentials and turns its JSON, keyed by table
	 * name, into conf text. The presence of "Replication Partners" alone decides IsReplicationDC.
	 * "Domain Controller" becomes scalar key=value lines, and the other two tables become marked
	 * tables whose first column is that table's naming-context source DC key.
	 */
	public String getADReplicationStatus(Properties props)
	{
		WMIUtil wmiUtil          = new WMIUtil();
		StringBuffer confData	 = new StringBuffer();
		String host          = props.getProperty("HostName");
		String userName      = props.getProperty("UserName");
		String password      = props.getProperty("Password");
		long resId                 = Long.parseLong(props.getProperty("resourceid"));
		String file = "ADReplicationData.vbs";
		String[] tables = { "Domain Controller", "Replication Partners", "Pending Replications" };
		String pkey = "";
		try
		{
			JSONObject replJsonObj = wmiUtil.executeAndGetJSONData(host, userName, password, null, new Vector(), file);
			if(replJsonObj.has("Replication Partners"))
			{
				
				confData.append("IsReplicationDC=True\n");
				for (String tablename : tables)
				{
					// Tables missing from the JSON are skipped without output.
					if (!replJsonObj.has(tablename))
						continue;
					if (tablename.equals("Domain Controller"))
					{
						String dcData = getJsonToConfScalarData(replJsonObj, tablename);
						confData.append(dcData);
					}
					else
					{
						if (tablename.equals("Replication Partners"))
							pkey = "RPNamingContextSourceDC";
						else if (tablename.equals("Pending Replications"))
							pkey = "PRNamingContextSourceDC";
						String dcTableData = getJsonToConfTabularData(replJsonObj, tablename, pkey);
						// getJsonToConfTabularData returns "" rather than null when it has
						// nothing, so an empty table still gets its start and end markers.
						if (dcTableData == null)
							continue;
						confData.append("<--table " + tablename +" starts-->\n");
				confData.append(dcTableData);
				confData.append("<--table " + tablename +" ends-->\n");
					}
					
				}
				
			}
			else{
				if(replJsonObj.has("ErrorMsg")){
					AMLog.debug("ActiveDirectory :: Error occured during Active Directory datacollection for host :: " + host + " ResourceId :: "+resId+" :: " + replJsonObj.getString("ErrorMsg"));
				}
				confData.append("IsReplicationDC=False\n");
				AMLog.debug("ActiveDirectory :: ResourceId :: "+resId+" :: No Replication Partners for This DC");
			}
		}
		catch (Exception ex)
		{
			// On any exception, whatever was already appended to confData is still returned.
			AMLog.debug(new StringBuilder().append("ActiveDirectory : Exception while collecting Replication data from Domain Controller  ").append(host).append(" ResourceId :: ").append(resId).append(" :: ").toString(), ex);
		}
		return confData.toString();
	}
	
	/**
	 * Builds a header row and one data row per array element, with cells separated by "\t|" and
	 * the primarykey column moved to the front. A name is added to the header only if it does not
	 * already occur in the header text. Returns "" unless both the header and at least one row
	 * exist.
	 */
	public String getJsonToConfTabularData(JSONObject replJsonObj, String tablename, String primarykey)
	{
		String tabularStr ="";
		String tabularDatastr ="";
		String tabularHeaders ="";
		try
		{
			JSONArray dcArray = replJsonObj.getJSONArray(tablename);
			if (dcArray != null)
			{
				for (int i = 0; i < dcArray.length(); i++)
				{
					String tabularData ="";
					JSONObject objectInArray = dcArray.getJSONObject(i);
					// org.json returns null from getNames for an object with no keys, which makes
					// the loop throw; the catch only logs it.
					String[] elementNames = JSONObject.getNames(objectInArray);
					for (String elementName : elementNames)
					{
						String value = objectInArray.getString(elementName);
						if (primarykey.equals(elementName))
						{
							if (tabularHeaders.indexOf(elementName) == -1)
								tabularHeaders = elementName + "\t|" + tabularHeaders;
							// Prepending puts the primary key first whatever its position among
							// the names. Example: {RPNamingContextSourceDC:"DC1", Status:"OK"}
							// yields the row "DC1\t|OK\t".
							tabularData = value + "\t|" + tabularData;
						}
						else
						{
							if (tabularHeaders.indexOf(elementName) == -1)
								tabularHeaders += elementName + "\t|";
							tabularData += value + "\t|";
						}
					}
					// Cutting at the last '|' drops the final separator but keeps the trailing
					// tab.
					tabularDatastr += tabularData.substring(0, tabularData.lastIndexOf("|")) + "\n";
				}
				tabularHeaders = tabularHeaders.substring(0, tabularHeaders.lastIndexOf("|"));
			}
		}
		catch (Exception e)
		{
			AMLog.debug(new StringBuilder().append("ADDataCollector :: getJsonToConfTabularData :: AD Replication information for ").append(tablename).append("could not be obtained.Exception Occurred :: ").toString(), e);
		}
		if((!tabularHeaders.equals("")) && (!tabularDatastr.equals(""))){
			tabularStr = tabularHeaders + "\n" + tabularDatastr;
		}
		return tabularStr;
	}
	
	/**
	 * Only the first element of the array is read; each of its keys becomes one key=value line.
	 */
	public String getJsonToConfScalarData(JSONObject replJsonObj, String tablename)
	{
		StringBuffer scalarData = new StringBuffer();
		try
		{
			JSONArray dcArray = replJsonObj.getJSONArray(tablename);
			if (dcArray != null)
			{
				JSONObject objectInArray = dcArray.getJSONObject(0);
				String[] elementNames = JSONObject.getNames(objectInArray);
				for (String elementName : elementNames)
				{
					String value = objectInArray.getString(elementName);
					scalarData.append(elementName + "=" + value + "\n");
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("ADDataCollector :: getJsonToConfScalarData :: Domain Controller information could not be obtained.Exception Occurred :: ", e);
		}
		return scalarData.toString();
	}

	/**
	 * Runs ADTimeSyncTest.ps1, adding a "Credssp" argument when CredSSP is Yes, and parses its
	 * output into isPDC, isDC, PDC and offset keys. The error marker is checked before the output
	 * is lower-cased because the check is case-sensitive; every match after that uses lower-case
	 * text.
	 */
	public HashMap getTimeSyncData(Properties props){
		HashMap toAppendExpression = new HashMap();
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		StringBuffer toreturn = new StringBuffer();
		String isCredssp = props.getProperty("CredSSP");
		String credssp = null;
		if(isCredssp!=null && "Yes".equalsIgnoreCase(isCredssp)){
			credssp="Credssp";
		}
		String output = PowershellUtil.getPSOutput(props,"ADTimeSyncTest.ps1", false, credssp, "", timeout);
		if(output!=null && !"".equals(output)){
			if(output.contains("AD TimeSync :")){
				AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") +" :: HostName: " + props.getProperty("HostName") + " :: Error in Time Sync :: "+output.substring(output.indexOf("AD TimeSync :")-1,output.indexOf("<--ErrorEnds-->")));
				toAppendExpression.put("ErrorMsg", "Error in script execution");
				return toAppendExpression;
			}
			boolean setHostName 	= false;
			String  hostname 		= "";
			boolean isPDC    		= false;
			String pdc       		= "";
			boolean findPDC  		= false;
			boolean findDC  		= false;
			String offset 	 		= "";
			output = output.toLowerCase();
			// When the script prints this marker, the configured HostName is used instead of a
			// hostname= line, but only if it is not an IP literal.
			if(output.contains("ad hostname :")){
				hostname = props.getProperty("HostName");
				try{
					//check if host name is IP address
					InetAddresses.forString(hostname);
					AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") + " :: HostName: " + props.getProperty("HostName") +" :: Error in Time Sync :: HostName not available");
					toAppendExpression.put("ErrorMsg", "HostName not available");
					return toAppendExpression;
				}
				catch(Exception e){
					hostname = hostname.toLowerCase().split("\\.")[0].trim();
					setHostName = true;
				}
			}
			
			// Scan order: first the host name unless already set, then the line marked "*** pdc
			// ***", then a line containing the host name, then the first "ntp:" line after it.
			String[] outputArray=output.split("\\r?\\n");
			for(String line:outputArray){
				if(!setHostName){
					if(line.contains("hostname=")){
						if(line.contains(".")){
							hostname = line.substring(line.indexOf("=")+1,line.indexOf(".")).trim();
						}
						else{
							hostname = line.substring(line.indexOf("=")+1).trim();
						}
						setHostName = true;
					}
				}
				else{
					if(!findPDC){
						if(line.contains("*** pdc ***")){
							findPDC = true;
							// The PDC name is the text before the first dot, so a PDC line must
							// contain a dot. If it equals the host name, the scan stops with isPDC
							// true, isDC false and an empty offset.
							pdc 	= line.substring(0,line.indexOf(".")).trim();
							if(pdc.equals(hostname)){
								isPDC = true;
								break;
							}
						}
					}
					else{
						if(!findDC){
							if(line.contains(hostname)){
								findDC = true;
							}
						}
						else{
							if(line.contains("ntp:")){
								// The offset is the text between the first ':' and the first 's'.
								// Example: "ntp: +0.0123456s" gives "+0.0123456", and the leading
								// '+' is stripped below to give 0.0123456.
								offset = line.substring(line.indexOf(":")+1,line.indexOf("s")).trim();
								break;
							}
						}
					}
				}
			}
			toreturn.append("\n");
			toreturn.append("isPDC="+Boolean.toString(isPDC)+"\n");
			toreturn.append("isDC="+Boolean.toString(findDC)+"\n");
			toreturn.append("PDC="+pdc+"\n");
			if(offset.contains("+")){
				offset = offset.substring(1);
			}
			toreturn.append("offset="+offset+"\n");
			
			toAppendExpression.put("toappend", toreturn.toString());
			return toAppendExpression;
			
		}
		else{
			toAppendExpression.put("ErrorMsg", "Unable to run script");
			return toAppendExpression;
		}
		
	}
	
	/**
	 * Runs ADDiagnosticTests.ps1 once for the given comma-separated test names and maps each
	 * reported test to "Passed" or "Failed". Failures come back as a map holding only an ErrorMsg,
	 * which each group formatter passes on.
	 */
	public HashMap<String,String> getADDiagnosticResults(Properties props, String testsList) {
		HashMap<String,String> testresult = new HashMap<>();
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		String credssp=props.getProperty("CredSSP");
		if(testsList==null){
			testresult.put("ErrorMsg", "No test selected");
			return testresult;
		}
       	// The whole list is quoted as one script argument. Example: "Connectivity,Advertising"
       	// becomes "'Connectivity,Advertising' 'Credssp'" when CredSSP is Yes.
       	if(credssp!=null && "Yes".equalsIgnoreCase(credssp)){
			testsList = "'"+testsList+"' 'Credssp'";
		}
		else{
			testsList = "'"+testsList+"'";
		}
		String output = PowershellUtil.getPSOutput(props,"ADDiagnosticTests.ps1", false, testsList, "", timeout);
		
		// The null check comes first so the contains calls never run on null; a SessionFailed
		// marker or empty output also counts as a failed run.
		if(output==null || output.contains("SessionFailed") || "".equals(output)){
			testresult.put("ErrorMsg", "Unable to run script");
			return testresult;
		}
		else if(output.contains("AD Diagnostics :")){
				testresult.put("ErrorMsg", "Error in script execution");
				AMLog.debug("ADDataCollector :: ResourceID:" + props.getProperty("resourceid") +" :: HostName: " + props.getProperty("HostName") + " :: Error :: "+output.substring(output.indexOf("AD Diagnostics :")-1,output.indexOf("<--ErrorEnds-->")));
				return testresult;
		
		}
		String[] outputArray=output.split("\\r?\\n");
		String testname =null;
		String result =null;
		String partitiontest="";
		boolean setName = false;
		for(String line:outputArray){
			if(line.trim().length()>0){
				if(!setName){
					if(line.contains("Starting test")){
						// A test is tracked only if its name occurs in the quoted argument string;
						// until then, result lines are ignored.
						testname = line.substring(line.indexOf(":")+1,line.length()).trim();
						if(testsList.contains(testname))
						{
							setName = true;
						}
					}
				}
				else{
					if(line.contains("passed test")){
						result ="Passed";
						setName = false;
						if(testname.equalsIgnoreCase("CheckSDRefDom") || testname.equalsIgnoreCase("CrossRefValidation")){
							// For partition-level tests, the partition name lies between the first
							// ".. " and the result phrase. Example: "......... ForestDnsZones
							// passed test CrossRefValidation" stores "ForestDnsZones
							// CrossRefValidation" mapped to Passed.
							partitiontest = line.substring(line.indexOf(".. ")+2,line.indexOf("passed test")).trim();
							testresult.put(partitiontest+" "+testname, result);
						}
						else{
							// Other tests are keyed by their bare name, and a later result for the
							// same key overwrites an earlier one.
							testresult.put(testname, result);
						}
						
					}
					else if(line.contains("failed test")){
						result ="Failed";
						setName = false;
						if(testname.equalsIgnoreCase("CheckSDRefDom") || testname.equalsIgnoreCase("CrossRefValidation")){
							partitiontest = line.substring(line.indexOf(".. ")+2,line.indexOf("failed test")).trim();
							testresult.put(partitiontest+" "+testname, result);
						}
						else{
							testresult.put(testname, result);
						}
						
					}
				}
			}			
		}
		
		return testresult;
	}
	
	/**
	 * Maps the seven basic test names to localized labels and formats only those tests as the
	 * "Basic Tests" table; an ErrorMsg in the results is passed on instead and logged.
	 */
	public HashMap<String,String> getBasicTestData(HashMap<String,String> testResult,long resourceId,long collectionTime){
		
		HashMap toAppendExpression = new HashMap();
		String tablename = "Basic Tests";
		Hashtable<String,String> testDisplayNames = new Hashtable<>();
		testDisplayNames.put("Connectivity", FormatUtil.getString("am.webclient.ad.test.Connectivity")); 
		testDisplayNames.put("Advertising", FormatUtil.getString("am.webclient.ad.test.Advertising")); 
		testDisplayNames.put("SysVolCheck", FormatUtil.getString("am.webclient.ad.test.SysVolCheck")); 
		testDisplayNames.put("KccEvent", FormatUtil.getString("am.webclient.ad.test.KccEvent")); 
		testDisplayNames.put("RidManager", FormatUtil.getString("am.webclient.ad.test.RidManager")); 
		testDisplayNames.put("MachineAccount", FormatUtil.getString("am.webclient.ad.test.MachineAccount")); 
		testDisplayNames.put("LocatorCheck", FormatUtil.getString("am.webclient.ad.test.LocatorCheck")); 
			
		if(testResult.get("ErrorMsg")==null){
			String toreturn = getADDiagnosticFormattedResult(testResult,collectionTime,testDisplayNames,tablename);
			toAppendExpression.put("toappend", toreturn);
		}
		else{
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - BasicTest ::reourceid: "+resourceId+" ::: Error Msg : "+testResult.get("ErrorMsg"));
		}
			
		return toAppendExpression;
		
	}
	
	/**
	 * Same as the basic-test formatter, for the six replication tests and the "Replication Tests"
	 * table.
	 */
	public HashMap<String,String> getReplicationTestData(HashMap<String,String> testResult,long resourceId,long collectionTime){
		
		HashMap toAppendExpression = new HashMap();	
		String tablename = "Replication Tests";
		Hashtable<String,String> testDisplayNames = new Hashtable<>();
		testDisplayNames.put("FrsEvent", FormatUtil.getString("am.webclient.ad.test.FrsEvent")); 
		testDisplayNames.put("DFSREvent", FormatUtil.getString("am.webclient.ad.test.DFSREvent")); 
		testDisplayNames.put("NetLogons", FormatUtil.getString("am.webclient.ad.test.NetLogons")); 
		testDisplayNames.put("ObjectsReplicated", FormatUtil.getString("am.webclient.ad.test.ObjectsReplicated")); 
		testDisplayNames.put("VerifyReferences", FormatUtil.getString("am.webclient.ad.test.VerifyReferences")); 
		testDisplayNames.put("Intersite", FormatUtil.getString("am.webclient.ad.test.Intersite")); 
			
		if(testResult.get("ErrorMsg")==null){
			String toreturn = getADDiagnosticFormattedResult(testResult,collectionTime,testDisplayNames,tablename);
			toAppendExpression.put("toappend", toreturn);
		}
		else{
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - ReplicationTest ::reourceid: "+resourceId+" ::: Error Msg : "+testResult.get("ErrorMsg"));
		}
			
		return toAppendExpression;
		
	}
	
	/**
	 * Uses the String overload, so every result key containing CrossRefValidation, one per
	 * partition, becomes a row.
	 */
	public HashMap<String,String> getCrossRefTestData(HashMap<String,String> testResult,long resourceId,long collectionTime){
		
		HashMap toAppendExpression = new HashMap();
		String testList = "CrossRefValidation";
		String tablename = "CrossRef Tests";
			
		if(testResult.get("ErrorMsg")==null){
			String toreturn = getADDiagnosticFormattedResult(testResult,collectionTime,testList,tablename);
			toAppendExpression.put("toappend", toreturn);
		}
		else{
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - CrossRefTest ::reourceid: "+resourceId+" ::: Error Msg : "+testResult.get("ErrorMsg"));
		}
			
		return toAppendExpression;
		
	}
	
	/**
	 * Same as the cross-reference formatter, matching keys that contain CheckSDRefDom.
	 */
	public HashMap<String,String> getSDRefTestData(HashMap<String,String> testResult,long resourceId,long collectionTime){
		
		HashMap toAppendExpression = new HashMap();
		String testList = "CheckSDRefDom";
		String tablename = "SDRef Tests";
			
		if(testResult.get("ErrorMsg")==null){
			String toreturn = getADDiagnosticFormattedResult(testResult,collectionTime,testList,tablename);
			toAppendExpression.put("toappend", toreturn);
		}
		else{
			toAppendExpression.put("ErrorMsg", testResult.get("ErrorMsg"));
			AMLog.debug("ADDataCollector - Diagnostics - SDRefTest ::reourceid: "+resourceId+" ::: Error Msg : "+testResult.get("ErrorMsg"));
		}
		return toAppendExpression;
		
	}
	
	/**
	 * Emits one row per display-name key whose result is Passed or Failed. Tests that were not run
	 * or not parsed are left out. Row order follows Hashtable iteration, not the order the names
	 * were added. custom_row_availability is 1 for a pass and 0 for a failure.
	 */
	public String getADDiagnosticFormattedResult(HashMap<String,String> testResult,long collectionTime, Hashtable<String,String> testDisplayNames, String tablename){
		StringBuffer toreturn = new StringBuffer();
		// formatDT receives the collection time as a millisecond string, so every row shows the
		// same run time.
		String runTimeFormatted = FormatUtil.formatDT(Long.toString(collectionTime));	
		toreturn.append("<--table " + tablename +" starts-->\n");
		toreturn.append("Test\t|Result\t|RunTime\t|custom_row_availability\t|custom_row_message\n");
		Set<String> testNames = testDisplayNames.keySet();	
		for(String test : testNames){
			if("Passed".equalsIgnoreCase(testResult.get(test))){
				toreturn.append(testDisplayNames.get(test)+"\t|"+testResult.get(test)+"\t|"+runTimeFormatted+"\t|1\t|"+testDisplayNames.get(test)+" test passed\n");
			}
			else if("Failed".equalsIgnoreCase(testResult.get(test))){
				toreturn.append(testDisplayNames.get(test)+"\t|"+testResult.get(test)+"\t|"+runTimeFormatted+"\t|0\t|"+testDisplayNames.get(test)+" test failed\n");
			}
		}
		
		toreturn.append("<--table " + tablename +" ends-->\n");
		
		return toreturn.toString();
		
	}
	
	/**
	 * Emits a row for each result key that contains testName, using the key itself as the label,
	 * for example "ForestDnsZones CrossRefValidation\t|Passed\t|...\t|1\t|ForestDnsZones
	 * CrossRefValidation test passed".
	 */
	public String getADDiagnosticFormattedResult(HashMap<String,String> testResult,long collectionTime, String testName, String tablename){
			
		StringBuffer toreturn 	= new StringBuffer();
		
		String runTimeFormatted = FormatUtil.formatDT(Long.toString(collectionTime));
		toreturn.append("<--table " + tablename +" starts-->\n");
		toreturn.append("Test\t|Result\t|RunTime\t|custom_row_availability\t|custom_row_message\n");
		Set<String> testNames = testResult.keySet();	
		for(String test : testNames){
			if(test.contains(testName)){
				// The value is never null here because each key comes from the map's own key set,
				// and getADDiagnosticResults stores only Passed or Failed for test keys.
				if(testResult.get(test).equalsIgnoreCase("Passed")){
					toreturn.append(test+"\t|"+testResult.get(test)+"\t|"+runTimeFormatted+"\t|1\t|"+test+" test passed\n");
				}
				else if(testResult.get(test).equalsIgnoreCase("Failed")){
					toreturn.append(test+"\t|"+testResult.get(test)+"\t|"+runTimeFormatted+"\t|0\t|"+test+" test failed\n");
				}
			}
		}
		
		toreturn.append("<--table " + tablename +" ends-->\n");
		
		return toreturn.toString();
		
	}
}
