/*
 * Keeps one shared MibOperations object for MIB files in ./mibs, and offers helpers that configure
 * an SnmpTarget from Properties and read scalar or table values. The loading methods call
 * initializeMibOperation first, so mibOps is built on demand. destroyMibOps unloads every module
 * and clears the object, and the next call builds a new one. Table reads return rows of strings,
 * and the map overload turns each row into a column-name map keyed through getPrimaryKeyValue.
 * Failed or "null" reads are replaced by the noValue marker "-" or by a placeholder the caller
 * passes.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

//This class implements the SNMP related utility methods like loading mibs, snmp get operation etc.,
public class SNMPUtil {
	/**
	 * Null until first use and again after destroyMibOps; shared by every caller of the static MIB
	 * methods.
	 */
	private static MibOperations mibOps = null;
	/**
	 * Marker for missing values; getPrimaryKeyValue compares row values against it, so changing it
	 * changes which rows are dropped.
	 */
	public static String noValue = "-"; 
	
	private SNMPUtil() {
		
	}		
			
	//Initializes the MibOperation object
	public static void initializeMibOperation() {
		
		if(mibOps == null) {
			SnmpTarget snmptarget = new SnmpTarget();
			// Only the MibOperations of this temporary target is kept; the target itself is
			// discarded.
			mibOps = snmptarget.getMibOperations();
		}
	}
	
	public static MibOperations getMibOperation() {
		
		initializeMibOperation();
		return mibOps;
	}
	
	//Returns all the mib files in mibs directory
	public static String getMibsToLoad() {

		// Builds a space-separated path list, e.g. " ./mibs/A ./mibs/B" with a leading space. If
		// ./mibs is missing, listFiles returns null and the loop throws to the caller.
		String mibsToLoad ="";
		File dir = new File("./mibs");
		File[] files = dir.listFiles();
		
			for(int i=0;i<files.length;i++) {				
				mibsToLoad=mibsToLoad+" "+files[i];				
			}
		
		return mibsToLoad;
	}
	
	//Returns List of Mib file names
	public static List<String> getMibFileNameFromDirectory() {

		// Unlike getMibsToLoad, this returns bare names, and a missing directory is caught, so the
		// list comes back empty.
		List<String> mibs = new ArrayList<String>();
		try {

			File dir = new File("./mibs");
			File[] files = dir.listFiles();

			for (int i = 0; i < files.length; i++) {
				mibs.add(files[i].getName());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mibs;
	}
			
	//Loads all mibs in the mibs directory
	public static boolean loadAllMibs() {
		
		boolean success = true;
			try {				
				initializeMibOperation();
				String mibs = getMibsToLoad();
				// Splits on whitespace, so each token is one path from getMibsToLoad.
				StringTokenizer tokens = new StringTokenizer(mibs);
				while(tokens.hasMoreTokens()) {
					String mib = tokens.nextToken();
					// A file that fails to load is logged and skipped; the others still load and
					// success stays true.
					try {
						mibOps.loadMibModules(mib);
					}
					catch(Exception e) {
						AMLog.debug("SNMPUtil:EXCEPTION occurred while parsing mib "+mib+"   "+e.toString());
					}
				}				
			}
			catch(Exception e) {
				// Only a failure outside the per-file loop, such as a missing ./mibs directory,
				// returns false.
				AMLog.debug("SNMPUtil:loadAllMibs:EXCEPTION occurred while loading mibs : "+e.toString());
				success = false;
			}
				
		return success;
	}
		
	//Loads the mib passed as a parameter
	public static boolean loadMib(String mibName) {
		
		boolean success = true;
			try {
				initializeMibOperation();
				// Names not starting with "." are resolved inside ./mibs, e.g. "MY-MIB" becomes
				// "./mibs/MY-MIB" on Unix; names starting with "." are used as given.
				if(!mibName.startsWith(".")){
					mibName = "."+System.getProperty("file.separator")+"mibs"+System.getProperty("file.separator")+mibName;
				}
				mibOps.loadMibModules(mibName);
			}
			catch(Exception e) {
				AMLog.debug("SNMPUtil:loadMib:EXCEPTION occurred while loading mib "+mibName+"   "+e.toString());
				success = false;
			}
				
		return success;
	}
	
	//Checks if any new mib modules are present and loads them.
	public static boolean checkCacheModulesAndLoadMibs(){
		
		boolean success = true;
		try{
			initializeMibOperation();
			List<String> mibsFrmDir = getMibFileNameFromDirectory();
			// An empty or unreadable directory returns false without loading anything.
			if(mibsFrmDir == null || mibsFrmDir.size() == 0){
				return false;
			}
			ArrayList<String> aListLoadedMibs = new ArrayList<String>();
			
			// Each loaded module adds four spellings, so a file named "X-MIB", "X-MIB.mib",
			// "x-mib" or "x-mib.mib" counts as already loaded.
			Enumeration e = mibOps.getMibModules();
			while(e.hasMoreElements()){
				MibModule mod = (MibModule)e.nextElement();
				String mibName = mod.getName();
				aListLoadedMibs.add(mibName);
				aListLoadedMibs.add(mibName+".mib");
				aListLoadedMibs.add(mibName.toLowerCase());
				aListLoadedMibs.add(mibName.toLowerCase()+".mib");
			}
			
			// If no module is loaded yet, nothing is loaded and false is returned, so this only
			// tops up after an earlier load such as loadAllMibs.
			if(aListLoadedMibs == null || aListLoadedMibs.size() == 0){
				return false;
			}
			
			for(int i = 0; i < mibsFrmDir.size(); i++){
				String mibName = mibsFrmDir.get(i);
				if(!aListLoadedMibs.contains(mibName)){
					mibName = "."+System.getProperty("file.separator")+"mibs"+System.getProperty("file.separator")+mibName;
					// A failure here ends the loop, leaves the remaining files unloaded, and
					// returns false.
					mibOps.loadMibModules(mibName);
				}
			}
		}
		catch(Exception e) {
			AMLog.debug("SNMPUtil:checkCacheModulesAndLoadMib:EXCEPTION occurred while loading mib  "+e.toString());
			success = false;
		 }
		return success;
	}
	
	
	//Unloads all mib modules and releases the MibOperations object
	public static void destroyMibOps() {
		
		try {
			if(mibOps != null) {
				mibOps.unloadAllMibModules();
				// Clearing the reference makes the next initializeMibOperation call build a fresh
				// object.
				mibOps = null;
			}
		}
		catch(Exception e) {
			AMLog.debug("SNMPUtil:EXCEPTION occurred while unloading mib modules    "+e.toString());
		}
	}
	
	/**
	 * Reads HOST, SNMPPORT (default 161), SNMPVERSION, the v3 credential keys and a timeout from
	 * the properties.
	 */
	public static SnmpTarget initializeSnmpTargetAsPerSNMPVersion(Properties hostProperties) {
		
		
		SnmpTarget snmpTarget = new SnmpTarget();
		
		snmpTarget.setTargetHost(hostProperties.getProperty("HOST"));
		snmpTarget.setTargetPort(Integer.parseInt(hostProperties.getProperty("SNMPPORT","161")));
		
		String snmpVersion = hostProperties.getProperty("SNMPVERSION");
		// Only "v3" uses the per-host credentials; any other value takes the version from the
		// global Constants.snmpVersion, where "v2c" maps to 1 and anything else to 0, and uses the
		// community (default "public").
		if("v3".equalsIgnoreCase(snmpVersion))
		{
			snmpTarget.setSnmpVersion(3);
			snmpTarget.setPrincipal(hostProperties.getProperty("SNMPUserName"));
			
			if(hostProperties.getProperty("contextName") != null)
			{
				snmpTarget.setContextName(hostProperties.getProperty("contextName"));
			}
			
			snmpTarget.setV3DatabaseFlag(true);
			// The default level NOAUTHNOPRIV sets neither authentication nor privacy.
			String securityLevel = hostProperties.getProperty("securityLevel","NOAUTHNOPRIV");
			if(securityLevel.equalsIgnoreCase("AUTHPRIV")){
				String privPwd = hostProperties.getProperty("privPassword");
				if(privPwd != null)
				{
					snmpTarget.setPrivPassword(privPwd);
				}
			}
			
			if(securityLevel.equalsIgnoreCase("AUTHNOPRIV") || securityLevel.equalsIgnoreCase("AUTHPRIV"))
			{
				// Any authProtocol other than MD5 (case-insensitive) is treated as SHA; the key
				// must be present at the AUTH levels, or equalsIgnoreCase is called on null.
				String authProtocol = (hostProperties.getProperty("authProtocol").equalsIgnoreCase("MD5") ? "MD5" : "SHA") ;
				String authPwd = hostProperties.getProperty("authPassword");
				// 21 = MD5, 22 = SHA
				snmpTarget.setAuthProtocol(authProtocol.equalsIgnoreCase("MD5") ? 21 : 22);
				if(authPwd != null)
				{
					snmpTarget.setAuthPassword(authPwd);
				}
				// The security model is set only for the two AUTH levels.
				snmpTarget.setSecurityModel(3);
			}

		}
		else
		{
			
			snmpTarget.setSnmpVersion(Constants.snmpVersion.equalsIgnoreCase("v2c")? 1:0);
			snmpTarget.setCommunity(hostProperties.getProperty("SNMPCOMMUNITY","public"));
		}

		snmpTarget.setCharacterEncoding(Constants.getCharSet());
		String timeOutValue = hostProperties.getProperty("timeout");
		// Lowercase "timeout" wins over "TIMEOUT"; a missing or empty value gives 5, and a
		// non-numeric value throws.
		timeOutValue = timeOutValue == null ? hostProperties.getProperty("TIMEOUT") : timeOutValue;
		int timeOut = (timeOutValue == null || timeOutValue.equals("")) ? 5 : Integer.parseInt(timeOutValue);
		snmpTarget.setTimeout(timeOut);
		return snmpTarget;
	}
	

//Process the snmp table sent as the parameter . This tableOID specifies the rootOID of the snmp table 
//The method returns with the values in snmp table
	public static String[][] getTableValues(SnmpTarget snmpTarget, String tableOID,String[] oidList, String nodata) {

		String[][] result = null;
		try{				
			
			String oids[] = null;
			// Without an explicit column list, the columns come from the table's MIB node, so the
			// MIB that defines tableOID must be loaded in the target's MibOperations.
			if(oidList == null) {
				MibOperations mibops                    = snmpTarget.getMibOperations();
	            SnmpOID snmptableoid                    = mibops.getSnmpOID(tableOID);
	            MibNode tablenode                       = mibops.getMibNode(snmptableoid);
	            Vector columns                          = tablenode.getTableItems();
	            if(columns == null) {
	            	throw new Exception("Improper OID \"" + tableOID + "\" encountered when getting value for SNMP table");
	            }
	            
	            oids=new String[columns.size()];
	            for(int i = 0; i < oids.length; i++)
	            {
	            	oids[i] = (String)columns.elementAt(i);
	            }
			}
			else {
				oids = oidList;
			}
			snmpTarget.setObjectIDList(oids);
			result = snmpTarget.snmpGetAllList();            
			
			// On failure, return a single row filled with the no-data value.
			if(result == null){
				// The fill row has one entry per requested column, so callers indexing by column
				// still line up.
				result = new String[1][oids.length];
				for (int i = 0,size = oids.length; i < size; i++) {
					result[0][i] = nodata;
				} 
				AMLog.debug("CAM : OID " + tableOID + " error encountered when getting value for SNMP table. Error : " + snmpTarget.getErrorString());
			}
		}catch(Exception e){
			// A bad OID or a node that is not a table ends here, and the method returns null.
			e.printStackTrace();
		}
		return result;
	}
	

	//get table attributes..different from earlier attributes for.. each attributes is mapped to only one row..incontrast ealier mapping is by column
	public static HashMap getTableValues(SnmpTarget snmpTarget, String tableOID,String[] oids, String[] columnarNames, ArrayList primaryColumn) {
		// columnarNames is indexed by column position, so it needs at least as many entries as
		// each row. With primaryColumn null, every row is stored under "PrimaryKey", so three rows
		// leave one entry, the last row.
		HashMap toReturn = new HashMap();
		try{
			// Passing noValue as the fill means a failed fetch becomes one row of "-", whose
			// primary key resolves to "" and is dropped when primaryColumn is given.
			String[][] result = getTableValues(snmpTarget, tableOID, oids, noValue);
			if(result != null) {
				for(int j = 0; j < result.length; j++){				
					HashMap rows = new HashMap();
					for(int i = 0; i < result[j].length ; i++){
						String value = result[j][i];
						rows.put(columnarNames[i], value);
					}				
					String primaryKey = primaryColumn != null?getPrimaryKeyValue(primaryColumn, rows) : "PrimaryKey";
					if(!primaryKey.equals(""))
						toReturn.put(primaryKey, rows);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;
	}
	//Provides the snmp get result for a single oid..
	public static String getScalarVal(SnmpTarget snmpTarget, String snmpOID) 
	{
		String snmpValue = "";
		try 
		{ 
			// Normalises to a leading dot and a ".0" instance suffix, e.g. "1.2.3" becomes
			// ".1.2.3.0".
			if(! snmpOID.startsWith("."))
			{
					snmpOID = "."+snmpOID; 
			
			}
			String bupSnmpOID = snmpOID;
			if(! snmpOID.endsWith(".0"))
				snmpOID = snmpOID+".0";
			snmpTarget.setObjectID(snmpOID);
			snmpValue =  snmpTarget.snmpGet();
			AMLog.debug("The value for snmpOID ("+snmpOID+") in getScalarVal of SNMPUtil is "+snmpValue+".");
			// The unsuffixed OID is retried only when the agent answers with the string "null".
			if(snmpValue != null && snmpValue.equalsIgnoreCase("null"))
			{
				snmpTarget.setObjectID(bupSnmpOID);
				snmpValue =  snmpTarget.snmpGet();
				AMLog.debug("The value for snmpOID ("+bupSnmpOID+") in getScalarVal of SNMPUtil is "+snmpValue+".");
			}
		} catch (Exception ex) 
		{
			// On an exception the method returns whatever value it already has, "" if the get
			// never completed.
			ex.printStackTrace();
			AMLog.debug("The value for snmpOID ("+snmpOID+") not Obtained in SNMPUtil");
		}
		
		return snmpValue;
	}

	public static HashMap getScalarValList(SnmpTarget snmpTarget, SnmpOID[] snmpOIDs, Properties oidsVsAttName)
	{
		HashMap values = new HashMap();
		try
		{
			snmpTarget.setSnmpOIDList(snmpOIDs);
			// Partial attempts are enabled so that the list get can still return values when only
			// some OIDs answer.
			snmpTarget.setAttemptPartial(true);
			String[] snmpValueList = snmpTarget.snmpGetList();
			if(snmpValueList != null)
			{
				for(int i = 0; i < snmpValueList.length; i++)
				{
					String snmpValue = snmpValueList[i];
					// The string "null" becomes noValue; a real null value is stored as null.
					if((snmpValue != null) && (snmpValue.equalsIgnoreCase("null")))
					{
						snmpValue = noValue;
					}
					// Values are keyed by the attribute name mapped to the OID's string form; an
					// OID missing from oidsVsAttName is stored under a null key.
					values.put(oidsVsAttName.getProperty(snmpOIDs[i].toString()),snmpValue);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return values;
	}
	/**
	 * Function returns the PrimaryKey as of the primaryColumns..
	 * 
	 * The values of the primary columns are joined with "_"; an empty key is returned
	 * when a column is missing or all values are the no-value marker.
	 */
	public static String getPrimaryKeyValue(ArrayList primaryColumns, HashMap valueMap){
		
		String attValue = "";
		boolean nullify = true;
		try{
			Iterator columns = primaryColumns.iterator();
			while(columns.hasNext()){
				String attName = (String)columns.next();
				if(valueMap.containsKey(attName))
				{
					String tempValue = (String)valueMap.get(attName);
					// Values are joined in column order, e.g. "3" and "eth0" give "3_eth0".
					attValue = attValue.equals("") ? tempValue : attValue +"_"+ tempValue;
					// If every key part is "-" after trimming, nullify stays true and the key
					// becomes "", e.g. "-" and "-" give "".
					if(!tempValue.trim().equals(SNMPUtil.noValue)) nullify = false;
				}
				else {
					// Any primary column absent from the row makes the whole key "", and the
					// caller then skips the row.
					return "";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		attValue = nullify ? "" : attValue;
		return attValue;
	}
}
