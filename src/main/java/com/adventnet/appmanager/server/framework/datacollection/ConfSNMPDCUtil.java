/*
 * Static helpers that fetch SNMP scalar and table values through SNMPUtil and render them into a
 * text buffer. Scalar values become name=value lines, while tables become a block between start
 * and end marker lines with a header row and one delimited row per primary key. Missing values are
 * filled with 0 for the Single return type and - otherwise, then optionally mapped through
 * per-attribute replacement tables. Table rows can also carry a computed availability flag and
 * message derived from down conditions in the table details map.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ConfSNMPDCUtil 
{
	
	
    /**
     * Cached on the first call from whichever target is passed; later calls return the same
     * instance whatever target they give.
     */
    private static MibOperations mibOps = null;
	/**
	 * Column separator for table output: a tab followed by a pipe.
	 */
	private static String tableDelimiter = "\t|";
	private static String scalarDelimiter = "=";
	private static String newLine = "\n";
	/**
	 * Placeholder for a missing table cell or a missing availability attribute; the Single return
	 * type uses dummyValue instead.
	 */
	public static String noValue = "-";
	public static String dummyValue = "0";
	/**
	 * Flags written to the custom_row_availability column of a table row.
	 */
	public static String availabilityUp = "1";
	public static String availabilityDown = "0";
	
	public static MibOperations getMibOperations(SnmpTarget snmpTarget)
	{
		if(mibOps == null){
			mibOps = snmpTarget.getMibOperations();
		}
		return mibOps;
	}
	public static HashMap getTableValues(SnmpTarget snmpTarget,String tableOID,String[] oids,String[] columnarNames,ArrayList primaryColumn ){
		return SNMPUtil.getTableValues(snmpTarget,tableOID,oids,columnarNames,primaryColumn);
	}
	/**
	 * Get the table values for the given oids from the remote device.
	 * @param snmpTarget
	 * @param tableDetails contains the table oid, the oids, the attribute names and optionally the primary columns which identify the data as a row.
	 * @return
	 */
	public static HashMap getTableData(SnmpTarget snmpTarget,HashMap tableDetails){
		
		// Keys read: TABLE-OID, AttributeNames and OIDs, plus PrimaryColumns when present, which
		// is otherwise passed as null.
		String tableOid = (String)tableDetails.get("TABLE-OID");
		String[] attNames = (String[]) tableDetails.get("AttributeNames");
		String[] oids = (String[]) tableDetails.get("OIDs");
		ArrayList primaryColumns = tableDetails.containsKey("PrimaryColumns") ? (ArrayList)tableDetails.get("PrimaryColumns"):null;
		HashMap toReturn = getTableValues(snmpTarget, tableOid, oids, attNames, primaryColumns);
		return toReturn;
	}
	public static String getScalarVal(SnmpTarget snmpTarget,String snmpOID){
		return SNMPUtil.getScalarVal(snmpTarget,snmpOID);
	}
	public static HashMap getScalarValList(SnmpTarget snmpTarget,SnmpOID[] snmpOIDs,Properties oidsVsAttName){
		return SNMPUtil.getScalarValList(snmpTarget,snmpOIDs,oidsVsAttName);
	}
	
	/**
	 * Adds the header list to the final data.
	 * @param headerList
	 * @param toReturnData
	 */
	public static void appendHeaders(ArrayList headerList, StringBuffer toReturnData)
	{
		// Headers are joined with the table delimiter without a trailing separator or newline,
		// e.g. [Index, Name] gives Index\t|Name.
		for(int i=0;i<headerList.size();i++)
		{
			if(i>0)
			{
				toReturnData.append(tableDelimiter);
			}
			toReturnData.append((String)headerList.get(i));
		}
	}
	
	/**
	 * Adds the key(=)value (\n) to the final data.
	 * @param toReturnData
	 * @param attName
	 * @param attValue
	 */
	public static void appendValues(StringBuffer toReturnData,String attName,String attValue)
	{
		// For example (CPU, 12) appends CPU=12 followed by a newline.
		toReturnData.append(attName+scalarDelimiter+attValue+newLine);
	}
	
	/**
	 * Adds the key(=)value (\n) to the final data for attribtes key of the given map.
	 * @param toReturnData
	 * @param values
	 * @param replaceProps
	 */
	public static void appendValues(StringBuffer toReturnData,HashMap values,HashMap replaceProps)
	{
		// Lines follow HashMap iteration order; a key mapped to null is written as 0 because the
		// Single return type is passed.
		Iterator attributes = values.keySet().iterator();
		while(attributes.hasNext())
		{
			String attName = (String)attributes.next();
			String attValue =getActualValue(attName, values, replaceProps, "Single");
			
			appendValues(toReturnData, attName, attValue);
	}
	}
	public static void appendValues(HashMap toReturn,StringBuffer toReturnData,String tablename,HashMap tableDetails)
	{
		// Single writes one name=value line per header from the PrimaryKey entry of toReturn; any
		// other return type writes a table block keyed by primary key.
		String returnType = (String)tableDetails.get("Return-Type");
		ArrayList headerList = (ArrayList)tableDetails.get("HeaderList");
		HashMap replaceValues = tableDetails.containsKey("ReplaceValues")?(HashMap)tableDetails.get("ReplaceValues"):null;  	    	
		if("Single".equalsIgnoreCase(returnType))
			{
			HashMap rowValues = (HashMap)toReturn.get("PrimaryKey");
			Iterator headers = headerList.iterator();
			while(headers.hasNext())
			   {
			   	String attName = (String)headers.next();
			   	String attValue = getActualValue(attName, rowValues, replaceValues,returnType);
			   	appendValues(toReturnData, attName, attValue);
			   }
		}
		else	
		{
			// Output shape: start marker line, header row, then for each primary key a newline and
			// one row, then a newline and the end marker line.
			toReturnData.append("<--table "+tablename+" starts-->"+newLine);
			   appendHeaders(headerList, toReturnData);
			   Iterator it = toReturn.keySet().iterator();
			   while(it.hasNext())
			   {
			   	String primaryKey = (String)it.next();
			   	HashMap valueMap = (HashMap)toReturn.get(primaryKey);
			   	toReturnData.append(newLine);
			   	Iterator headers = headerList.iterator();
			   	boolean isfirst = true;
			   	// Availability is computed once per row and shared by the availability and message
			   	// columns.
			   	Properties availaProps= getAvailabilityValue(valueMap,tableDetails);
			   	while(headers.hasNext())
			   	{
			   		String attName = (String)headers.next();
			   		String attValue =getActualValue(attName, valueMap, replaceValues,returnType);
			   		// Four header names are synthetic columns filled from the row key or
			   		// availability rather than valueMap; e.g. key eth0 on an up row gives
			   		// custom_row_message eth0 - Row is up.
			   		if("PrimaryColumn".equals(attName)){//No I18N
				    	attValue=primaryKey;
				    }else if("custom_row_availability".equals(attName)){//No I18N
				    	attValue=availaProps.getProperty("Availability");//No I18N
				    }else if("custom_row_message".equals(attName))//No I18N
				    {
				    	attValue = primaryKey+" - "+availaProps.getProperty("Message");
				    }else if("display name".equals(attName)){//No I18N
				    	String displayName = getDisplayName(valueMap, tableDetails);
				    	// Falls back to the primary key when no DisplayNameList is configured or
				    	// the built name is null or blank.
				    	attValue = displayName != null && !displayName.trim().equals("") ? displayName : primaryKey;
				    }
			   		toReturnData.append(isfirst ? "":tableDelimiter).append(attValue);//No I18N
			   		isfirst = false;
			   	}
			   }
			   toReturnData.append(newLine+"<--table "+tablename+" ends-->"+newLine);
		}
	}
	public static String getReplacedValue(String attName,String curValue,HashMap replaceValues ){
		String attValue = curValue;
			// Replacement applies only when the attribute has a Properties entry holding the exact
			// current value, e.g. {ifStatus: {1: up}} turns 1 into up and leaves 2 unchanged.
			if(replaceValues!= null && replaceValues.containsKey(attName))
			   {
			  	   Properties replaceProps = (Properties)replaceValues.get(attName);
			  	   attValue = replaceProps.containsKey(attValue)?replaceProps.getProperty(attValue):attValue;
			   }
		return attValue;
	}
	private static String getDisplayName(HashMap valueMap,HashMap tableDetails)
	{
		if(tableDetails.containsKey("DisplayNameList"))
		    return SNMPUtil.getPrimaryKeyValue((ArrayList)tableDetails.get("DisplayNameList"), valueMap);
		return "";
	}
	
	private static String getActualValue(String attName, HashMap valueMap,HashMap replaceValues,String returnType) {
		// A key mapped to null counts as missing, so the default is used before any replacement is
		// applied.
		String attValue = (valueMap.containsKey(attName) && (String)valueMap.get(attName)!=null)?(String)valueMap.get(attName):("Single".equals(returnType)?dummyValue:noValue);
	   	return getReplacedValue(attName, attValue, replaceValues);
	}
	private static String getPrimaryKeyValue(ArrayList primaryColumns,HashMap valueMap){
		return SNMPUtil.getPrimaryKeyValue(primaryColumns,valueMap);
	}
	private static Properties getAvailabilityValue(HashMap valueMap,HashMap tableDetails){
		// AVAILABILITY-PROPS maps each attribute name to the list of values that mark the row
		// down.
		Properties availabilityProps = tableDetails.containsKey("AVAILABILITY-PROPS")?(Properties)tableDetails.get("AVAILABILITY-PROPS"):null;//No I18N
		Properties toReturn = new Properties();
		String availability = availabilityUp;
		String availabilityMsg = "Row is up";//No I18N
		try{
			if(availabilityProps != null && !availabilityProps.isEmpty())
			{
				Iterator attNameList = availabilityProps.keySet().iterator();
				while(attNameList.hasNext())
				{
				 String attName = (String)attNameList.next();
				 ArrayList downConditionList = (ArrayList)availabilityProps.get(attName);
				 String attValue = valueMap.containsKey(attName)?(String)valueMap.get(attName):noValue;
				 // The row is down when any attribute matches one of its down conditions;
				 // a missing attribute is compared as "-".
				 availability =  (downConditionList.contains(attValue))?availabilityDown:availability;
				}
			}
			// The configured AVAILABILITY-MESSAGE replaces the default only for a down row; a down
			// row with no configured message still reports Row is up.
			availabilityMsg =tableDetails.containsKey("AVAILABILITY-MESSAGE")?(availability.equals(availabilityDown)?(String)tableDetails.get("AVAILABILITY-MESSAGE"):availabilityMsg):availabilityMsg;//No I18N
		}catch(Exception e){
			AMLog.debug("ConfSNMPDCUtil getAvailabilityValue  error "+e.getMessage());//No I18N
			e.printStackTrace();
		}
		toReturn.setProperty("Availability", availability);//No I18N
		toReturn.setProperty("Message", availabilityMsg);//No I18N
		return toReturn;
	    
	}
}
