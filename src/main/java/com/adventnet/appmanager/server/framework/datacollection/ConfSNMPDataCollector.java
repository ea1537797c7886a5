/*
 * Collects SNMP data for one resource type and returns it as newline-separated key=value text.
 * callMain first runs CheckAuthentication, which parses port and timeout, probes the device and
 * writes availability, error and authentication back into the same Properties. On failure only
 * error lines are returned. Otherwise it builds an SnmpTarget, appends scalar values and then
 * table values to one shared buffer, and releases the target. Tables flagged Add-To-Return-List
 * are also kept in a map read through getReturnList.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.dbcache.ConfSNMPConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ConfSNMPDataCollector implements CustomDCInf
{
	/**
	 * Shared output for callMain and both collection helpers; nothing here resets it, so a second
	 * callMain on the same instance appends to the earlier text.
	 */
	private StringBuffer toReturnData = new StringBuffer();
	private HashMap returnList = new HashMap();
	public SnmpTarget snmpTarget;

	public String callMain(Properties props)
	{
		// CheckAuthentication mutates props, so the "authentication", "availability" and "error"
		// keys read below exist only after this call.
		this.CheckAuthentication(props);
		
		//if the credentials are failing
		if("failed".equals(props.getProperty("authentication")))
		{
			toReturnData.append("script_availability="+props.getProperty("availability")+"\n");
			toReturnData.append("script_message="+props.getProperty("error")+"\n");
			toReturnData.append("script_code=error"+"\n");			// script_code to be used along with script_message
			toReturnData.append("custom_dc_error_message="+props.getProperty("error")+"\n");
			toReturnData.append("custom_dc_error_code=error"+"\n");		// custom_dc_error_code to be used along with custom_dc_error_message
			AMLog.debug("ConfSNMPDataCollector datacolletion failed as ::"+props.getProperty("error"));
			return toReturnData.toString();
		}
		toReturnData.append("script_availability="+props.getProperty("availability")+"\n");
		toReturnData.append("script_message=am.datacollection.success\n");
		toReturnData.append("script_code=information\n");		// script_code to be used along with script_message

		try{
			// If initialization throws, the field stays null, so neither the catch nor the finally
			// block tries to release a target.
			snmpTarget = null;
			snmpTarget = SNMPUtil.initializeSnmpTargetAsPerSNMPVersion(props);
			String resourceType =props.getProperty("RESOURCETYPE");
			// Scalar lines are appended before table lines, which fixes their order in the
			// returned text.
			getValuesForScalarAttributes(resourceType);
			getValuesForTabularAttributes(resourceType);
		}
		catch(Exception ex)
		{
			if(snmpTarget != null)
			{
				snmpTarget.releaseResources();
				// Nulling after release keeps the finally block from releasing the same target a
				// second time.
				snmpTarget = null;
			}
			ex.printStackTrace();
		}
		finally
		{
			if(snmpTarget != null)
			{
				snmpTarget.releaseResources();
			}
		}

		AMLog.info("Tuxedo Return Data "+ toReturnData.toString());
		return  toReturnData.toString();
	}

	/**
	 * 
	 * @param resourceType
	 * 
	 * 
	 * 		values for scalar attributes are captured
	 */
	private void getValuesForScalarAttributes(String resourceType) 
	{
		try {
			Properties scalarProps = ConfSNMPConfiguration.getInstance().getScalarAttributes(resourceType);
			HashMap replaceProps = ConfSNMPConfiguration.getInstance().getScalarAttributesReplaceProps(resourceType);
			SnmpOID[] oidsList = ConfSNMPConfiguration.getInstance().getScalarOidsList(resourceType);

			// When no scalar OIDs are configured for the type, nothing is appended and no SNMP
			// request is made.
			if (oidsList != null) {
				HashMap values = ConfSNMPDCUtil.getScalarValList(snmpTarget,oidsList, scalarProps);
				AMLog.info("getValuesForScalarAttributes::" + values);
				if (values != null && !values.isEmpty()) {
					ConfSNMPDCUtil.appendValues(toReturnData, values,replaceProps);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("ConfSNMPDataCollector getValuesForScalarAttributes failed for  ::" + resourceType + "::Error :"+e.getMessage());
		}
	}

	/**
	 * 
	 * @param resourceType
	 * 
	 * 		Values for table Attributes are got
	 */
	private void getValuesForTabularAttributes(String resourceType) {
		try {

			HashMap tablesListMap = ConfSNMPConfiguration.getInstance().getTabularAttributes(resourceType);
			if(tablesListMap != null && !tablesListMap.isEmpty())
			{
				Iterator tablesList = tablesListMap.keySet().iterator();
				// Declared outside the loop so the per-table catch can log which table failed.
				String tableName ="";
				while (tablesList.hasNext()) {
					// Each table has its own try, so one failing table is logged and the remaining
					// tables are still collected.
					try {
						tableName = (String) tablesList.next();
						HashMap tableDetails = (HashMap) tablesListMap.get(tableName);
						String isExtTable = (String)tableDetails.get("IsExtensionTable");
						ArrayList extensionTablesList = ConfSNMPConfiguration.getInstance().getExtensionTableMapping(resourceType, tableName);
						// Extension tables are skipped as top-level entries; they are fetched only
						// through the base table's mapping below.
						if("YES".equals(isExtTable)){
							continue;
						}
						HashMap toReturn = ConfSNMPDCUtil.getTableData(snmpTarget, tableDetails);
						addToReturnList(tableName,tableDetails,toReturn);
						if (extensionTablesList == null) {
							ConfSNMPDCUtil.appendValues(toReturn,toReturnData, tableName, tableDetails);
							continue;
						}
						Iterator extTables = extensionTablesList.iterator();
						while (extTables.hasNext()) {
							String extTableName = (String) extTables.next();
							HashMap extTableDetails = (HashMap) tablesListMap
							.get(extTableName);

							HashMap extTableData = ConfSNMPDCUtil.getTableData(snmpTarget, extTableDetails);
							addToReturnList(extTableName,extTableDetails,extTableData);
							Iterator dataMap = extTableData.keySet().iterator();
							while (dataMap.hasNext()) {
								String primaryCol = (String) dataMap.next();
								HashMap extTableValues = (HashMap) extTableData.get(primaryCol);

								// Rows are merged by primary column key. For example, base
								// "1"→{A=x} plus extension "1"→{B=y} gives "1"→{A=x,B=y}, and an
								// extension-only key "2" becomes its own row. On a shared column,
								// the extension value overwrites the base value.
								if (toReturn.containsKey(primaryCol))
								{
									HashMap tableData = (HashMap) toReturn.get(primaryCol);
									tableData.putAll(extTableValues);
								}
								else {
									toReturn.put(primaryCol, extTableValues);
								}
							}
						}
						ConfSNMPDCUtil.appendValues(toReturn,toReturnData,tableName, tableDetails);
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("ConfSNMPDataCollector getValuesForTabularAttributes failed for  ::" + resourceType + "tableName::"+tableName+"::Error :"+e.getMessage());
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("ConfSNMPDataCollector getValuesForTabularAttributes failed for  ::" + resourceType + "::Error :"+e.getMessage());
		}
	}

	public Properties CheckAuthentication(Properties dcProps)
	{
		dcProps.getProperty("HOST");
		String community = dcProps.getProperty("snmpCommunityString");
		dcProps.setProperty("SNMPCOMMUNITY", community);
		int port = 161;
		int timeout=30;
		String result = "passed";
		String error = "";
		String availability = "0";
		try{
			// A missing or non-numeric SNMPPORT throws NumberFormatException and marks the check
			// failed. In that case error stays empty and availability stays "0".
			port = Integer.parseInt(dcProps.getProperty("SNMPPORT"));
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			result="failed";
		}

		try
		{
			timeout=Integer.parseInt(dcProps.getProperty("timeout"));
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			result="failed";
		}
		// Defaults to V1V2 when absent and is written back, so later readers of props see the same
		// version.
		String snmpVersion = dcProps.getProperty("SNMPVERSION","V1V2");
		dcProps.setProperty("SNMPVERSION", snmpVersion);
		// The device is probed only when both port and timeout parsed.
		if(result.trim().equals("passed"))
		{
			HashMap hMap = DiagnosticsUtil.isSNMPDeviceRunning(dcProps);
			boolean isSnmpRunning = Boolean.parseBoolean((String)hMap.get("isRunning"));
			if(isSnmpRunning == false){
				result = "failed";
				String errorMessage = DiagnosticsUtil.getReadableSNMPErrorMessage((String)hMap.get("errorString"),snmpVersion);
				error = errorMessage;
				// "1" is set only when the probe reports the device not running; every other
				// outcome leaves "0".
				availability = "1";
			}
		}
		dcProps.setProperty("availability", availability);
		dcProps.setProperty("error", error);
		dcProps.put("authentication", result);
		return dcProps;
	}
	
	/**
	 * Stores the table's row map under its name, overwriting any earlier entry with that name. The
	 * stored map is the same object callMain later merges extension rows into, so it also holds
	 * the merged columns.
	 */
	public void addToReturnList(String key,HashMap tableDetails,HashMap toReturn){
		String addToReturnList = (String)tableDetails.get("Add-To-Return-List");
		if("YES".equals(addToReturnList)){
			returnList.put(key,toReturn);
		}
	}
	
	public HashMap getReturnList(){
		return returnList;
	}
}
