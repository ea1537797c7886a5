/*
 * Runs one poll of a configuration-driven monitor and stores what it returns. getData loads the
 * per-type settings from ConfMonitorConfiguration into inherited fields. It then either hands the
 * poll to an agent and returns at once, or creates the class named by dcclass by reflection and
 * takes its text output. That text goes through parseInsertOutput: outputParser splits it into
 * key/value lines, marked table blocks (read by parseTable) and child-resource, monitor-group and
 * event blocks, while tablesEntry writes the scalar values and thresholds are applied.
 * updateResponse then records availability, health and response time and removes child rows
 * reported as absent; collectiontime, thresholdobj, dataMap, configidList and periodicity are set
 * in getData and read by every later step, so getData must run first in each poll.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;

import java.io.File;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.dom4j.Document;

/**
 * Collector for configuration monitors; most of the state it works on (availability, responseTime,
 * collectiontime, thresholdobj, dataMap and others) is inherited from AMScriptDataCollector and
 * set during getData.
 */
public class ConfDataCollector extends AMScriptDataCollector {
	/**
	 * Monitor types returned by getMonitorTypesDaily; when the polled type is listed, getData sets
	 * periodicity to 2.
	 */
	ArrayList monTypesDaily;
	/**
	 * Passed to getCurrentScalarTableName and getCurrentTabularTableName to pick the table rows
	 * are written to; 1 unless getData raises it to 2.
	 */
	int periodicity = 1;
	/**
	 * Per attribute id, the combined STATUS, VALUE and MESSAGE that setSeverity builds over all
	 * rows of tables that do not create a managed object per row; outputParser applies each entry
	 * once, after every line is read.
	 */
	private HashMap<String, Properties> attIdVsSeverity = null;
	/**
	 * Row types seen in this poll's output, each stored as monType_table_ROW, so type Foo with
	 * table Disks gives Foo_Disks_ROW. updateResponse only deletes or keeps old rows whose type is
	 * listed here, so a table missing from the output leaves its rows alone.
	 */
	private ArrayList tablesReturnedFromDC = new ArrayList();
	/**
	 * Ids of pooled statements registered once in the static block;
	 * persistDataStoreDiskRelationship fetches the datastore and disk lookups by these ids.
	 */
	private static int psIdSelectVMDataStores;
	private static int psIdSelectVMDataStore ;
	private static int psIdSelectVMDisks ;
	static{
		
		// If registration fails the exception is only printed and the ids keep their default of 0.
		try {
			psIdSelectVMDataStore = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' and am.DISPLAYNAME=?");
			psIdSelectVMDataStores = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join  (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			psIdSelectVMDisks = AMConnectionPool.getPreparedStatementID("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Entry point for one poll. data carries poll settings as strings (baseid, resourceid,
	 * pollinterval, type, opfile) plus attids_prop, arguements and an Integer dcstarted. Returns
	 * an empty map when the poll is sent to an agent or is an EUM parent poll, otherwise the input
	 * map after parsing and updateResponse.
	 */
	@Override
	public HashMap getData(HashMap data) {
		int baseid = -1, resourceid = -1;
		String resourcetype = null, opfile = null;
		char delimiter = 0;
		boolean isScriptexecutionfailed = false;
		Hashtable output = null;
		Properties oldmos = new Properties(), oldmos_resid = null;
		HashMap hm = new HashMap();

		ResultSet rs = null;
		oldmos_resid = new Properties();
		Properties oldmos_type = new Properties();

		// Registers this collector under the resource id and clears error text left over from an
		// earlier poll.
		resid_instance.put(String.valueOf(data.get("resourceid")), this);
		error_message = "";

		// At the most verbose log level the inputs are printed; they are copied into Properties
		// because printConfprops takes that type.
		if (AMLog.getLogLevel() == 4) {
			Properties localProps = new Properties();
			localProps.putAll(data);
			ConfMonitorUtil.printConfprops(localProps);
		}

		resourcetype = (String) data.get("type");
		// Poll interval in seconds, since nextpoll multiplies it by 1000; 5 is used when the value
		// is missing or empty, and non-numeric text throws NumberFormatException out of getData.
		long pollinterval = 5;
		if ((String) data.get("pollinterval") != null && (!"".equals((String) data.get("pollinterval")))) {
			pollinterval = Long.parseLong((String) data.get("pollinterval"));
		}
		baseid = -1;
		baseid = Integer.parseInt((String) data.get("baseid"));
		amcreated = (String) data.get("amcreated");
		dcclass = (String) data.get("dcclass");
		dctype = (String) data.get("dctype");
		thresholdobj = new AMThresholdApplier();
		if (((String) data.get("pollinterval") != null) && (!"".equals((String) data.get("pollinterval")))) {
		// Minutes by integer division: "300" gives 5, "90" gives 1 and "30" gives 0.
		pollintervalinmin = Integer.parseInt((String)data.get("pollinterval"))/60;
		}

		resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
		// Per-type settings: derived-value and raw-attribute lists (dataMap), row retention rules
		// (rowMap), attributes kept as configuration (configidList) and the daily type list.
		dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
		rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
		configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
		monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		// startTime is taken before the collector class runs, so responseTime also covers the
		// setup that follows.
		startTime = System.currentTimeMillis();

		if (monTypesDaily != null && monTypesDaily.contains(resourcetype)) {
			periodicity = 2;
		}
		// Row types with retention settings; updateResponse checks each old row's type against
		// this set.
		if (rowMap != null && rowMap.size() > 0) {
			retainRowtables = rowMap.keySet();
		}
		if (dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")) {
			scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
		}
		if (dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST")) {
			tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
		}
		if (dataMap != null && dataMap.containsKey("EVENTRAWATTRIBUTELIST")) {
			eventrawattlist = (ArrayList) dataMap.get("EVENTRAWATTRIBUTELIST");
		}
		// Emptied before the raw-value loaders below fill it, so values from an earlier poll are
		// not reused.
		previousRawValues = new HashMap();
		Properties p = (Properties) data.get("attids_prop");
		// attids_prop must hold numeric Availability, Health and ResponseTime ids; a missing key
		// makes parseInt throw.
		availabilityid = Integer.parseInt(p.getProperty("Availability"));
		healthid = Integer.parseInt(p.getProperty("Health"));
		responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));
		opfile = (String) data.get("opfile");
		AMConnectionPool.getInstance();
		
		// Existing child rows of this resource; oldmos_resid and oldmos_type are filled under the
		// same keys as oldmos and read together in updateResponse.
		oldmos = getExistingResources(String.valueOf(resourceid), oldmos_resid, oldmos_type);

		output = new Hashtable();
		// The first character of opdelimiter separates key and value in each output line; the
		// value "s" selects the space default below.
		if ((String.valueOf(data.get("opdelimiter")) != null) && (!String.valueOf(data.get("opdelimiter")).equals(""))
				&& (!String.valueOf(data.get("opdelimiter")).equals("s"))) {
			delimiter = (String.valueOf(data.get("opdelimiter"))).charAt(0);
		} else {
			// The first character of " just" is a space, which becomes the default delimiter.
			delimiter = " just".charAt(0);
		}

		if ((scalarrawattlist != null) && (!scalarrawattlist.isEmpty())) {
			getScalarRawValues(resourcetype, resourceid);
		}
		if ((tabularrawattlist != null) && (!tabularrawattlist.isEmpty())) {
			getTabularRawValues(resourcetype, resourceid);
		}
		HashMap toreturn = new HashMap();
		StringBuffer sbf = new StringBuffer();
		String outputforcommand = "";
		// The arguments handed to the collector class are extended with resource details, the
		// configuration id list and the interval in minutes.
		Properties arguments = (Properties) data.get("arguements");
		arguments.setProperty("resourceid",String.valueOf(resourceid));
		arguments.setProperty("resourcename", (String) data.get("scriptname"));
		arguments.setProperty("displayname", (String) data.get("displayname"));
		arguments.setProperty("RESOURCETYPE", resourcetype);
		int dcStarted = ((Integer)data.get("dcstarted")).intValue();
		arguments.setProperty("dcstarted",String.valueOf(dcStarted));
		if((configidList != null) && (!configidList.isEmpty()))
        {
        	arguments.put("configidList",configidList);
        }
		arguments.setProperty("pollintervalinmin",String.valueOf(pollintervalinmin));
		// URL-type monitors fetch their output through getDatafromURL.
		if ((null != dctype) && dctype.equals("URL")) {
			outputforcommand = this.getDatafromURL(arguments);
		}
		collectiontime = System.currentTimeMillis();
		
		 // Called with arguments before the collector class runs, so anything it puts there
		 // reaches the collector.
		 DifferentialPollingUtil.getDCComponentsStatus(resourcetype, resourceid, collectiontime, arguments);
		   
		 // An EUM parent swaps dcclass for eumParentDc, which is what later sends the poll through
		 // the EUM check that skips output parsing.
		 if(AMScriptProcess.resid_instance.get(String.valueOf(resourceid))!=null && ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent)
		 {
			 AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)); 
			 dcclass = AM_KeyValueDataCollector.eumParentDc;
		 }
		// Agent path: outside SQL-manager mode, when no collector is registered for the id or the
		// registered one is an agent monitor, the poll is scheduled on an agent and getData
		// returns the empty map without parsing or updateResponse.
		if (!Constants.sqlManager && (AMScriptProcess.resid_instance.get(String.valueOf(resourceid)) == null || (((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isAgentMonitor()))) {

			AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] "
					+ "[ DC Class : " + dcclass + " ] Going to schedule for Agent ");

			// The agent id comes from the mapping table when the caller did not pass one; only the
			// first row is used and a failed lookup leaves it unset.
			if (!arguments.containsKey("agentid")) {
				String qry = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resourceid;
				try {
					rs = AMConnectionPool.executeQueryStmt(qry);
					if (rs.next()) {
						arguments.put("agentid", "" + rs.getInt(1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
				}
			}

			// These puts replace the string values set above with Integer and Long objects, which
			// Properties accepts through put.
			arguments.put("resourceid", resourceid);
			arguments.put("type", resourcetype);
			arguments.put("pollinterval", pollinterval);
			arguments.put("timeout", data.get("timeout"));

			// The parse context that parseInsertOutput would receive is kept in argumentsMap
			// alongside the agent schedule.
			argumentsMap.put("baseid", baseid);
			argumentsMap.put("delimiter", delimiter);
			argumentsMap.put("resourceid", resourceid);
			argumentsMap.put("oldmos", oldmos);
			argumentsMap.put("resourcetype", resourcetype);
			argumentsMap.put("toreturn", toreturn);
			argumentsMap.put("sbf", sbf);
			argumentsMap.put("opfile", opfile);
			argumentsMap.put("amcreated", amcreated);
			argumentsMap.put("oldmos_resid", oldmos_resid);
			argumentsMap.put("oldmos_type", oldmos_type);
			collectiontime = System.currentTimeMillis();
			int browserType = 1;
			if (arguments.get("browserType") != null) {
				browserType = Integer.parseInt((String) arguments.get("browserType"));
			}

			// For RBM with browserType 3 the scheduler's stored input is sent instead, with these
			// arguments copied over it so they win on shared keys; browserType is 1 when absent.
			if (resourcetype.equalsIgnoreCase("RBM") && browserType == 3) {
				RBMMonitor rbm = (RBMMonitor) RBMMonitor.rIdVsScheduler.get(resourceid + "");
				Properties args = rbm.getInputData();
				args.putAll(arguments);
				AgentUtil.getInstance().scheduleAgentMonitor(args);
			} else {
				AgentUtil.getInstance().scheduleAgentMonitor(arguments);
			}
			AMLog.debug(
					"[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] " + "schedule done for Agent ");

			return hm;
		}
		try {
			// discovery is false unless the argument reads true in any case. Discovery calls
			// discover and turns its Properties into output text; a normal poll calls callMain,
			// whose returned string is the output parsed below.
			boolean discovery = Boolean.valueOf(arguments.getProperty("discovery"));
			if (discovery){
				AMLog.debug("[ConfMonitors] Calling discover method for resource "+resourceid+"  discovery:"+discovery);
				DiscoveryInterface obj = (DiscoveryInterface) Class.forName(dcclass).newInstance();
				Properties result = obj.discover(arguments);
				outputforcommand = AppManagerUtil.getResultAsStringForAvailability(result);
			}else{
				CustomDCInf obj = (CustomDCInf) Class.forName(dcclass).newInstance();
				outputforcommand = obj.callMain(arguments);
	
			}
			// responseTime covers setup plus the collector call, in milliseconds.
			long endTime = System.currentTimeMillis();
			responseTime = endTime - startTime;
			AMLog.debug("[ConfMonitors] Time taken for data collection for resourceid " + resourceid + " of type " + resourcetype
					+ " is " + responseTime);

			// EUM parent polls are marked successful and return here, so neither parsing nor
			// updateResponse runs.
			if(dcclass.indexOf("EUMParentDataCollector")>0){
				AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]  [ rid : " + resourceid + " ] "+"[ So Skipping the Parsing of OutPut ]");
				Constants.updateErrors(resourceid, "information",
						"am.datacollection.success", startTime,
						nextpoll, -1, collectiontime);
				return hm;
			}
			parseInsertOutput(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
		} catch (Throwable t) {
			// Catch Throwable instead of Exception to also catch errors like
			// NoClassDefFoundError
			t.printStackTrace();
		} finally {
			// The next poll is one interval after the start, or one interval from now if that
			// moment has passed: interval 300 with a 400 s run gives now plus 300000 ms.
			nextpoll = startTime + (pollinterval * 1000);
			if (System.currentTimeMillis() >= nextpoll) {
				nextpoll = System.currentTimeMillis() + (pollinterval * 1000);
			}
		}
		// Runs after a failed collector call too; output is still the empty table created above.
		updateResponse(opfile, delimiter, resourceid, output, resourcetype, baseid, oldmos, amcreated, oldmos_resid,
				isScriptexecutionfailed, oldmos_type);
		return data;
	}

	/**
	 * Parses the collector's text, then stores scalar values: with a base id on any type except
	 * QueryMonitor the configuration-driven insertAttributes below is used, otherwise the
	 * inherited three-argument form. Exceptions are printed and not passed on.
	 */
	@Override
	public void parseInsertOutput(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid,
			int resourceid, Properties oldmos, String resourcetype) {
		try {
			AMLog.info("[ConfMonitors] [ConfDataCollector] [ parseInsertOutput]" + outputforcommand);
			outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
			if (toreturn != null) {
				if ((baseid != -1) && (!resourcetype.equals("QueryMonitor"))) {
					insertAttributes(resourceid, delimiter, toreturn, baseid, resourcetype);
				} else {
					insertAttributes(resourceid, delimiter, toreturn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the scalar attribute values of the resource in DB
	 */
	public void insertAttributes(int resourceid, char delimiter, HashMap ht, int baseid, String resourcetype) {
		// Builds the scalar column list from the type's configuration and writes one row; ht holds
		// the key/value pairs parsed from the output.
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(baseid, attributes, p, resourcetype);
		tablesEntry(op_exp, ht, attributes, resourceid, p, baseid, resourcetype);
	}

	/**
	 * Collects the type's numeric scalar ids followed by its string ids. For each,
	 * getAttributeDetails supplies the type code in slot 0 and the column name in slot 3; codes 0,
	 * 8 and 6 count as numeric, all others as string. Fills p with column name to attribute id and
	 * attributes with the names in order, and returns column name to "numeric" or "string".
	 */
	public static HashMap parseAttributes(int resourceid, ArrayList attributes, Properties p, String resType) {

		HashMap toreturn = new HashMap();
		HashMap<String, ArrayList> scalarMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(resType);
		ArrayList scalarArrayList = new ArrayList();
		
		if(scalarMap != null && scalarMap.get("SCALARNUMERICIDS") != null){
			scalarArrayList.addAll(scalarMap.get("SCALARNUMERICIDS"));
		}
		if(scalarMap != null && scalarMap.get("SCALARSTRINGIDS") != null){
			scalarArrayList.addAll(scalarMap.get("SCALARSTRINGIDS"));
		}
		
		
		 for(Object attid : scalarArrayList){
	    	   String[] attDetails=DBUtil.getAttributeDetails(attid+"");
	    	   String type = "string";
	    	   try{
	    		   // A failure reading the type code is logged and the attribute stays a string.
	    		   if(attDetails[0].equals("0") || attDetails[0].equals("8") || attDetails[0].equals("6")){
	    			   type = "numeric";
	    		   }
	    	   }catch(Exception exe){
	    		   AMLog.debug("[ConfMonitors] Error while getting type value for the attribute ="+attid+", Message ="+exe.getMessage());
	    	   }
	    	   toreturn.put(attDetails[3], type);
	    	   p.setProperty(attDetails[3],attid+"");
	    	   attributes.add(attDetails[3]);
	       }
		return toreturn;
	}

	/**
	 * Writes one row of scalar values into the current scalar table and applies thresholds. op_exp
	 * gives each column's kind, ht the parsed values and att_mapper the column name to attribute
	 * id mapping.
	 */
	public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes, int resourceid, Properties att_mapper, int baseid, String resourcetype) {
		AMConnectionPool.getInstance();
		double scriptresponsetime = 0;
		// Availability is settled from the exit code before the row is built, because the insert
		// at the end depends on it.
		updateErrorMessage(op_exp, ht, resourceid);
		setAvailabilty();
		// Raw values keyed by attribute id, handed to getProcessedValue for derived attributes.
		Hashtable scalarRawvalues = new Hashtable();
		
		HashMap configMap = new HashMap();
		PreparedStatement ps = null;
		boolean isValuePresent = false;
		ConfMonitorUtil.getInstance().getScalarTablePrefix(resourcetype);
		// Attributes listed here are kept out of the scalar table, like configuration attributes.
		Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(resourcetype);
		try {
			StringBuffer columnQuery = null;
			StringBuffer valueQuery = null;
			// Builds INSERT INTO table(RESOURCEID,RESPONSETIME,COLLECTIONTIME,col...) VALUES
			// (?,?,?,...). For attributes A and B where B is a configuration id, only A gets a
			// column: three fixed placeholders plus one, each name wrapped in
			// getSpecialCharToAppend.
			columnQuery = new StringBuffer("INSERT INTO ");
			columnQuery.append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(resourcetype, periodicity));
			valueQuery = new StringBuffer("(");
			columnQuery.append("(");
			columnQuery.append("RESOURCEID,");
			columnQuery.append("RESPONSETIME,");
			columnQuery.append("COLLECTIONTIME,");
			valueQuery.append("?,?,?,");
			for (int i = 0; i < attributes.size(); i++) {
					String columnName = (String)attributes.get(i);
					String props_val = att_mapper.getProperty(columnName);
					if((configidList != null && configidList.contains(props_val)) || (attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(props_val+""))){
						continue;
					}	
					valueQuery.append("?,");
					columnQuery.append(ConfMonitorUtil.getSpecialCharToAppend());
					columnQuery.append(columnName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
				}
				// A trailing comma always exists here because the three fixed columns were
				// appended.
				columnQuery.deleteCharAt(columnQuery.length() - 1);
				valueQuery.deleteCharAt(valueQuery.length() - 1);
				columnQuery.append(")");
				valueQuery.append(")");
				columnQuery.append(" VALUES ");
				columnQuery.append(valueQuery);
				ps = AMConnectionPool.getConnection().prepareStatement(columnQuery.toString());
		ps.setLong(1, resourceid);
			ps.setLong(2, (long) responseTime);
			ps.setLong(3, collectiontime);
		
			// Bind positions start at 4. The loop below binds a value only when the attribute
			// passes the same two checks as the column loop above, so each placeholder receives
			// its own attribute.
			int counter = 4;
			// With no attributes at all, the row of fixed columns still counts as data and is
			// written.
			if(attributes.isEmpty())
			{
				isValuePresent = true;
			}
			for (int i = 0; i < attributes.size(); i++) {
				int temp = -1;
				try {
					String columnName = (String)attributes.get(i);
					String props_val = att_mapper.getProperty(columnName);
					boolean configAtt = false;
					
					boolean attSupportUnlimitedData = attWithNoUnlimitedDataVsDTable == null || !attWithNoUnlimitedDataVsDTable.containsKey(props_val+"");
					
					if(props_val != null){
						try{
							// temp stays -1 when the id is missing or not a number, and the
							// threshold checks then use -1.
							temp = Integer.parseInt(props_val);
						}catch(Exception exc){
							AMLog.debug("There is no required attributeid");
						}
					}else{
						AMLog.debug("There is no required attributeid");
					}
					if(configidList != null && configidList.contains(props_val)){
						configAtt = true;
					}
					// Numeric attributes: null, "", "-", "null" and "-1" count as missing, except
					// for derived attributes, which are computed from raw values whether or not
					// the output has them.
					if (String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric")) {
						String temporary = null;
						double value = -1; 
						boolean isDerivedAtt = ( (dataMap != null) && dataMap.containsKey(props_val));
			
						if (ht.get(attributes.get(i)) != null && !ht.get(attributes.get(i)).equals("") && !ht.get(attributes.get(i)).equals("-") && !ht.get(attributes.get(i)).equals("null") && !ht.get(attributes.get(i)).equals("-1") ||isDerivedAtt) {
							try {
								if ((dataMap != null) && dataMap.containsKey(props_val)) {
									HashMap attrdatamap = (HashMap) dataMap.get(props_val);
									if(ht.get(attributes.get(i))!= null){ 
										// The raw output text is stored before getProcessedValue
										// runs, so the derived value can use this poll's raw
										// value.
										scalarRawvalues.put(props_val,(String) ht.get(attributes.get(i)));
									}
									value = getProcessedValue(attrdatamap, scalarRawvalues, -1, resourceid, true);
								} else {
									value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
		
								}
								// Attributes whose raw values are kept get the processed number
								// here, replacing the text stored above.
								if ((scalarrawattlist != null) && (scalarrawattlist.contains(props_val))) {
									scalarRawvalues.put(props_val, value);
								}
								// Values of columns ending in .response_time are summed into the
								// script response time used at the end.
								if(((String)attributes.get(i)).endsWith(".response_time")) {
									scriptresponsetime += value;
								}
								if(!configAtt && attSupportUnlimitedData)
								{
									// Only non-derived values count as data, so a row holding
									// nothing but derived values is not inserted.
									if(!isDerivedAtt){isValuePresent = true;}
									// -1 is written as SQL NULL instead of a number.
									if(value == -1){
										ps.setNull(counter++, Types.DOUBLE);
									}else{
										ps.setDouble(counter++, value);
									}
								}else{
									// Configuration attributes and attributes kept out of the
									// table go to configMap instead of a column.
									configMap.put(props_val, value);
								}
								// Thresholds run only for real values of attributes that have a
								// column, and only when one is configured for this attribute and
								// resource.
								if(value != -1){
									if(!configAtt && attSupportUnlimitedData){
										if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
											thresholdobj.applyThreshold(resourceid, temp, value, collectiontime);
										}
									}
								}
							} catch (Exception nfe) {
								// A failed parse still binds NULL so later placeholders keep their
								// positions.
								if(!configAtt && attSupportUnlimitedData){
									ps.setNull(counter++, Types.DOUBLE);
								}
							}
						} 
						else if(!configAtt && attSupportUnlimitedData){
							// A missing value for a stored attribute binds NULL.
							ps.setNull(counter++, Types.DOUBLE);
						}
						else if (configAtt && ht.get(attributes.get(i)) != null && ht.get(attributes.get(i)).equals("-1") ){
							// A configuration attribute reported as -1 is recorded as -1 in
							// configMap.
							configMap.put(props_val,value);
						}
					} else{
						// String attributes: stored ones are bound as text and checked by the
						// pattern matcher when a threshold exists; others go to configMap when a
						// value exists.
						if(!configAtt && attSupportUnlimitedData)
						{
							if(ht.get(attributes.get(i))!= null)
							{
								isValuePresent = true;
								String message = "";
								if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid)))
								{
									thresholdobj.applyPatternMatcher(resourceid, temp,(String) ht.get(attributes.get(i)), collectiontime, message);
								}
							}
							ps.setString(counter++, ht.get(attributes.get(i))+"");
						}
						else {
							String val = (String)ht.get(attributes.get(i));
							if(val != null)
							{
								configMap.put(props_val, val);
							}
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			// Configuration values are saved separately with the same collection time.
			if(!configMap.isEmpty()){
				NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false, thresholdobj,resourcetype);
			}
			// The row is written only when some non-derived value was seen and either the monitor
			// is up or a response time exists.
			if(isValuePresent && (availability == 1 || responseTime != -1))
			{
				ps.executeUpdate();
			}
		}		
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally{
			if(ps != null){
				try{
					ps.close();
				}catch(Exception ee){ee.printStackTrace();}
			}
		}
		// QEngine script monitors take the summed script response times
		if (healthid == 4301) {
			responseTime = scriptresponsetime;
		}
	}

	/**
	 * Walks the output line by line. A line with <--table and starts--> opens a block that
	 * parseTable consumes up to its end marker; child-resource and Monitor Group Info blocks go to
	 * their own parsers; any other line is split at the first delimiter into a key and value in
	 * toreturn. Each configured table's state is tracked in tableerror and reported at the end.
	 */
	@Override
	protected void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid,
			int resourceid, Properties oldmos, String monType) {
		AMConnectionPool.getInstance();
		// Splitting on newlines never yields empty tokens; the tokenizer's position is shared with
		// parseTable and the block parsers, which advance it.
		StringTokenizer newliner = new StringTokenizer(outputforcommand, "\n");
		String line = null;
		String tablename = null;
		int count = 0;
		
		// Configured tables start as TOVALIDATE, become STARTED when their block is found and
		// COMPLETED when parseTable reaches the end marker; updateTableErrors gets the final
		// state.
		ArrayList tablenames = getTables(baseid);
		HashMap eventAttributesMap = ConfMonitorConfiguration.getInstance().getEventAttributesMap(monType);
		Properties tableerror = new Properties();
		for (int i = 0; i < tablenames.size(); i++) {
			tableerror.setProperty((String) tablenames.get(i), "TOVALIDATE");
		}
		Document monitorGrpDoc =null;
		boolean hackForDataStoreDisk = false;
		Hashtable<String, ArrayList<String>> newDSvsDiskMap = new Hashtable<String, ArrayList<String>>();
		while (newliner.hasMoreTokens()) {
			line = newliner.nextToken();
			boolean table_present = false;
			// A table is accepted when its trimmed name equals a configured one; the match is also
			// recorded in tablesReturnedFromDC.
			if ((line.indexOf("<--table") != -1) && (line.indexOf("starts-->") != -1)) {
				count++;
				String tname = getTablename(line);
				for (int i = 0; i < tablenames.size(); i++) {
					if (tname.trim().equals(((String) tablenames.get(i)).trim())) {
						tablename = ((String) tablenames.get(i)).trim();
						table_present = true;
						if(tablesReturnedFromDC != null)
						{
							tablesReturnedFromDC.add(monType+"_"+tablename+"_ROW");
						}
						tableerror.setProperty(tname, "STARTED");
						break;
					} else {
						// hack for Esxi_VmWare monitor Datastore vs Disk
						// relation addition
						if (tname.indexOf("DataStoreVsDisk:") != -1) {
							// A DataStoreVsDisk: table is accepted without configuration and flags
							// the datastore-disk sync after parsing. It is checked only against
							// non-matching entries, so with no configured tables it is not
							// reached.
							hackForDataStoreDisk = true;
							table_present = true;
							tablename = tname;
							tableerror.setProperty(tname, "STARTED");
							break;
						}
						if (i == (tablenames.size() - 1)) {
							AMLog.debug("No such table described to be monitored by the user");
							table_present = false;
						}
					}
				}
				if (table_present) {
					int tableid = -1;
					ResultSet atname_rs = null;
					ResultSet table_rs = null;
					PreparedStatement table_ps = null;
					try {
						// Table metadata is looked up by resource id or base id; for
						// non-QueryMonitor types with a base id only the base id is used. With no
						// row, tableid stays -1, the primary column is empty and the delimiter is
						// a space.
						String qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in (" + resourceid + "," + baseid
								+ ") AND TABLENAME=?";
						if ((baseid != -1) && (!(monType.equals("QueryMonitor")))) {
							qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID=" + baseid + " AND TABLENAME=?";
						}
						table_ps = AMConnectionPool.getConnection().prepareStatement(qry);
						table_ps.setString(1, tablename);
						table_rs = table_ps.executeQuery();
						String primary_column = "";
						String coldelimiter = " ";
						if (table_rs.next()) {
							tableid = table_rs.getInt("TABLEID");
							primary_column = table_rs.getString("PRIMARY_COLUMN");
							coldelimiter = table_rs.getString("COL_DELIMITER");
						}
						atname_rs = AMConnectionPool.executeQueryStmt(
								"SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);

						ArrayList string_headers = new ArrayList();
						ArrayList numeric_headers = new ArrayList();
						ArrayList monitoredattributes = new ArrayList();
						monitoredattributes.add(primary_column);
						int healthid = -1;
						String availid = "-1";
						HashMap atnameidmap = new HashMap();
						// Attribute TYPE codes sort the columns: 0, 7 and 6 are numeric; 3 and 5
						// are string; 2 gives the table's health id and 1 its availability id.
						// Every attribute, whatever its code, goes into the name-to-id map.
						while (atname_rs.next()) {
							if ((!atname_rs.getString("TYPE").equals("0")) && (!atname_rs.getString("TYPE").equals("7"))
									&& (!atname_rs.getString("TYPE").equals("6"))) {

								if ((atname_rs.getString("TYPE").equals("3") || (atname_rs.getString("TYPE").equals("5")))) {
									string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
								} else if (atname_rs.getString("TYPE").equals("2")) {
									healthid = atname_rs.getInt("ATTRIBUTEID");
								}

								else if (atname_rs.getString("TYPE").equals("1")) {
									availid = atname_rs.getString("ATTRIBUTEID");
								}

							} else {
								numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
							}
							atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"), atname_rs.getString("ATTRIBUTEID"));
						}
						// parseTable reads this list by position: primary column, string names,
						// numeric names.
						monitoredattributes.add(string_headers);
						monitoredattributes.add(numeric_headers);
						parseTable(newliner, monitoredattributes, tablename, resourceid, atnameidmap, healthid, tableid, availid, coldelimiter, tableerror, oldmos, monType,
								baseid,hackForDataStoreDisk,newDSvsDiskMap);
						// parseTable has consumed the block, so the start line needs no key/value
						// handling.
						continue;
					} catch (Exception exc) {
						// on failure the table start line is parsed like a normal line below
						exc.printStackTrace();
					} finally {
						try {
							AMConnectionPool.closeResultSet(table_rs);
							if (table_ps != null) {
								table_ps.close();
							}
							AMConnectionPool.closeStatement(atname_rs);

						} catch (Exception exc) {
							AMLog.debug("Problem with closing result set");
						}
					}
				} else {
					// An unrecognised table is skipped up to the next table end marker and none of
					// its lines are stored.
					while (newliner.hasMoreTokens()) {
						line = newliner.nextToken();
						if (line.indexOf("<--table") != -1 && line.indexOf("ends-->") != -1)
							break;
					}
					continue;
				}
			}
			// Child Resource Auto Add
			else if ((line.indexOf("<--childresource") != -1) && (line.indexOf("starts-->") != -1)) {	
				// The child block parser gets the parent's base id, type and id.
				HashMap mondescmap	= new HashMap();
				mondescmap.put("parentbaseid", baseid);
				mondescmap.put("parenttype", monType);
				mondescmap.put("parentid", resourceid);
				parseAndAddChildResource(newliner, line, mondescmap);
				continue;
			}
			//<--Monitor Group Info starts-->
			else if ((line.indexOf("<--Monitor Group Info starts-->") != -1) ) {	
				monitorGrpDoc = parseAndGetMonitorGrpAndSubgroupInfo(newliner);
				continue;
			}
			
			else if ((line.indexOf("<--event") != -1) && (line.indexOf("starts-->") != -1)) {
				// Event blocks go to parseEventAttribute only when the type has event attributes;
				// there is no continue, so the start line still goes through the key/value split
				// below.
				getEventName(line);
				HashMap mondescmap	= new HashMap();
				mondescmap.put("BASEID",baseid);
				mondescmap.put("RESOURCETYPE",monType);
				mondescmap.put("RESOURCEID",resourceid);
				if(eventAttributesMap != null && !eventAttributesMap.isEmpty()) {
					parseEventAttribute(newliner, line, mondescmap, eventAttributesMap);
				}
			}
			// sbf keeps the raw output text; blank lines are added without a newline.
			sbf.append(line);
			if (line.trim().equals("")) {
				continue;
			}
			String org_line = line;

			// The key is the text before the first delimiter and the value everything after it,
			// trimmed: with '=' the line cpu=45 gives cpu and 45, and a=b=c gives a and b=c. A
			// later line with the same key replaces the earlier value.
			StringTokenizer st = new StringTokenizer(line, String.valueOf(delimiter));
			try {
				if (st.hasMoreTokens()) {
					String att = st.nextToken().trim();
					if (org_line.length() > att.length()) {
						String val = ((org_line.substring(line.indexOf(delimiter) + 1)).trim());
						// For Oracle monitors an error key applies attribute 3084 with value 1 and
						// the error text, or value 5 with the success message when the text is
						// empty.
						if (("ORACLE-DB-server".equals(monType)) && "error".equals(att)) {
							if ((val != null) && !(val.equals(""))) {
								thresholdobj.applyThreshold(resourceid, 3084, 1L, collectiontime, val);
							} else {
								thresholdobj.applyThreshold(resourceid, 3084, 5L, collectiontime,
										FormatUtil.getString("am.datacollection.success") + "<br>");
							}
						}
						toreturn.put(att, val);
					}
				}
			} catch (NoSuchElementException nse) {
				AMLog.debug(nse.getMessage());
			} catch (NullPointerException exc) {
				exc.printStackTrace();
			} catch (Exception exc) {
				AMLog.fatal(" Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
				exc.printStackTrace();
			}
			sbf.append('\n');
		}
		// Datastore-disk tables were only collected during parsing; the stored relation is synced
		// once all of them are read.
		if(hackForDataStoreDisk){
			handleDataStoreVsDiskRelation(resourceid,newDSvsDiskMap);
		}

		if(monitorGrpDoc!=null)
		{
			addMonitorGroupAndSubGroupsInDB(monitorGrpDoc,resourceid);
		}
		// Combined severities from setSeverity are applied once per attribute on the resource:
		// type 0 through applyThreshold with VALUE read as a long, other types through the pattern
		// matcher.
		if(attIdVsSeverity!= null) {
			for (String attId : attIdVsSeverity.keySet()) {
				Properties severityProps = attIdVsSeverity.get(attId);
				String attType = DBUtil.getAttributeDetails(Integer.parseInt(attId))[0];
				if(severityProps != null ) {
					if(attType.equals("0")){
						thresholdobj.applyThreshold(resourceid, Integer.parseInt(attId), Long.parseLong((String)severityProps.get("VALUE")), collectiontime, (String)severityProps.get("MESSAGE"));
					}else{
						thresholdobj.applyPatternMatcher(resourceid, Integer.parseInt(attId), (String)severityProps.get("VALUE"), collectiontime, (String)severityProps.get("MESSAGE"));
					}
				}
			}
		}
		updateTableErrors(tableerror, resourceid, tablenames);
	}

	/**
	 * Reads one table block from newliner: the first non-blank line is the header, each later line
	 * a row, until the end marker naming this table. Builds one INSERT for the current tabular
	 * table from the header, binds each row into a batch executed at the end, and applies row
	 * availability, thresholds and VMware status events along the way; scriptid is the monitored
	 * resource.
	 */
	private void parseTable(StringTokenizer newliner, ArrayList monitoredattributes, String tablename, int scriptid,
			HashMap atnameid, int healthid, int tableid, String availabilityid, String coldelimiter, Properties tableerror,
			Properties oldmos, String monType, int baseid, boolean hackForDataStoreDisk, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
		String line = null;
		try {
			// Delimiter: blank or null means space, the letter t means tab, anything else is used
			// as given.
			if ((coldelimiter != null) && (coldelimiter.trim().equals(""))) {
				coldelimiter = " ";
			} else if ((coldelimiter != null) && (coldelimiter.equals("t"))) {
				coldelimiter = "\t";
			} else if (coldelimiter == null) {
				coldelimiter = " ";
			}
			Hashtable column_count_mapper = new Hashtable();
			Hashtable currentRawValues = new Hashtable();
			int counter = 0;
			int colCount = 0;
			int rowValCount = 0, rowCount = 0;

			String primary = (String) monitoredattributes.get(0);
			boolean isResIdAsPrimaryKey = primary != null && primary.equals("$RESOURCEID$"); 
			ArrayList string_headers = (ArrayList) monitoredattributes.get(1);
			ArrayList numeric_headers = (ArrayList) monitoredattributes.get(2);
			ArrayList numericHeaderClone = (ArrayList) numeric_headers.clone();
			ArrayList string_container = new ArrayList();
			ArrayList numeric_container = new ArrayList();
			ArrayList primary_container = new ArrayList();
			ArrayList primary_counter_container = new ArrayList();
			int avail_counter = 0, msg_counter = 0, config_counter = 0;
			boolean isHealthStatus = false;
			int healthStatus_counter = 0, healthStatusID = 0, healthStatus_value = 5;
			
			int displayname_counter = 0;
			String displayName = null;
			line = newliner.nextToken();
			while ("".equals(line.trim())) {
				line = newliner.nextToken();
			}
			// An end marker right after the start marks the table COMPLETED with nothing stored.
			if ((line.indexOf("<--table") != -1) && (line.indexOf("ends-->") != -1) && (line.indexOf(tablename) != -1)) {
				tableerror.setProperty(tablename, "COMPLETED");
				return;
			}
			try {
				// On VMware ESX/ESXi, once a datastore-disk table has been seen, the block is read
				// by findNewDataStoreVsDiskRelation instead.
				if (hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")) {
					findNewDataStoreVsDiskRelation(line, tablename, newliner, tableerror,newDSvsDiskMap);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The primary column setting may name several columns joined with #, such as
			// Name#Drive.
			StringTokenizer primary_parser = new StringTokenizer(primary, "#");
			while (primary_parser.hasMoreTokens()) {
				String token = primary_parser.nextToken();
				primary_container.add(token);
			}
			StringBuffer query = null;
			StringBuffer valueQuery = null;
			PreparedStatement prepStmt = null;
			ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tablename);
			query = new StringBuffer("INSERT INTO ");
			query.append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, periodicity));
			query.append("(").append("RESOURCEID,");
			query.append("COLLECTIONTIME,");
			valueQuery = new StringBuffer("?,?,");

			StringTokenizer st_header = null;
			// With one managed object per row, rows get their own resource ids; otherwise rows are
			// stored under scriptid and the header's attribute ids are kept for clearing alerts
			// when no rows arrive.
			boolean createNewMosForRows = ConfMonitorConfiguration.getInstance().createNewMOForRows(monType,tablename);
			// Tab and space are used as they are; any other delimiter is trimmed first.
			if ((coldelimiter != null) && (coldelimiter.equals("\t") || coldelimiter.equals(" "))) {
				st_header = new StringTokenizer(line, coldelimiter);
			} else {
				st_header = new StringTokenizer(line, coldelimiter.trim());
			}
			String primaryAttributeDisName = "";
			ArrayList<Integer> attrIDNOMOTables = null;
			if(!createNewMosForRows) {
				attrIDNOMOTables = new ArrayList<Integer>();
			}
			// counter is the 1-based header position. custom_row_availability, custom_row_message
			// and display name only record their positions and get no column. A name that is
			// neither a known attribute nor a primary column throws SQLException, which the outer
			// catch prints, leaving the whole table STARTED with nothing stored.
			while (st_header.hasMoreTokens()) {
				counter++;
				String column_name = st_header.nextToken().trim();
				int attributeid = 0;
				try{
					if (!column_name.equalsIgnoreCase("display name") && !column_name.equals("custom_row_availability") && !column_name.equals("custom_row_message")) {
						// A name missing from the map makes parseInt throw, which is printed, and
						// attributeid stays 0.
						attributeid = Integer.parseInt((String) atnameid.get(column_name));
						if (!createNewMosForRows) {
							attrIDNOMOTables.add(attributeid);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				if (column_name.equals("custom_row_availability")) {
					avail_counter = counter;
				} else if (column_name.equals("custom_row_message")) {
					msg_counter = counter;
				} else if (column_name.equalsIgnoreCase("display name")) {
					displayname_counter = counter;
				} else {
					if (primary_container.contains(column_name)) {
						primary_counter_container.add(new Integer(counter));
						primaryAttributeDisName = atnameid.get(column_name)!=null?DBUtil.getAttributeDetails(Integer.parseInt((String)atnameid.get(column_name)))[1]:"";
					}
					if (string_headers.contains(column_name)) {
						string_container.add(new Integer(counter));
					} else if (numeric_headers.contains(column_name)) {
						numericHeaderClone.remove(column_name);
						numeric_container.add(new Integer(counter));
					}
					column_count_mapper.put(new Integer(counter), column_name);
					// Configuration attributes get no column; their values go to configMap per
					// row.
					if (configidList != null && configidList.contains(attributeid+"")) {
						config_counter++;
					} else {
						if (!atnameid.containsKey(column_name) && !primary_container.contains(column_name)) {
							throw new SQLException("Unknown column " + column_name + " in table " + tablename);
						}
						query.append(ConfMonitorUtil.getSpecialCharToAppend());
						query.append(column_name).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
						valueQuery.append("?,");
					}
				}
				// On VMware types a Status column carries a row health severity, handled after
				// each row.
				if(("VMWare ESX/ESXi".equals(monType)||"VirtualMachine".equals(monType)) && column_name.equals("Status")) {
					isHealthStatus = true;
					healthStatus_counter = counter; 
				}
			}
			// Numeric attributes missing from the header remain in numericHeaderClone; those that
			// are derived and not configuration get columns after the output columns, filled per
			// row from getProcessedValue.
			if (!numericHeaderClone.isEmpty()) {
				Iterator derivedColumns = numericHeaderClone.iterator();
				while (derivedColumns.hasNext()) {
					String col_Name = (String) derivedColumns.next();
					String attributeid = (String) atnameid.get(col_Name);
					boolean isConfAttribute = ((configidList != null) && (configidList.contains(attributeid)));
					boolean isDerivedAtt = ((dataMap != null) && dataMap.containsKey(attributeid));
					if (!isConfAttribute && isDerivedAtt) {
						query.append(ConfMonitorUtil.getSpecialCharToAppend());
						query.append(col_Name).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
						valueQuery.append("?,");
					}
				}
			}
			// For header Name Size the statement becomes INSERT INTO
			// table(RESOURCEID,COLLECTIONTIME,Name,Size) VALUES (?,?,?,?), each name wrapped in
			// getSpecialCharToAppend.
			query.deleteCharAt(query.length() - 1);
			valueQuery.deleteCharAt(valueQuery.length() - 1);
			query.append(") VALUES (");
			query.append(valueQuery).append(")");
			prepStmt = AMConnectionPool.getConnection().prepareStatement(query.toString());
			// colCount is the header's column count; a row with a different count keeps the
			// default availability and its values are not bound.
			colCount = counter;		
			
			while (newliner.hasMoreTokens()) {
				try {
					line = newliner.nextToken();
					// Blank rows are skipped; running out of lines throws NoSuchElementException,
					// caught below, after which the loop ends.
					while ("".equals(line.trim())) {
						line = newliner.nextToken();
					}
					if ((line.indexOf("<--table") != -1) && (line.indexOf("ends-->") != -1) && (line.indexOf(tablename) != -1)) {
						tableerror.setProperty(tablename, "COMPLETED");
						break;
					}
					StringTokenizer st_values = new StringTokenizer(line, coldelimiter);
					int primary_counter = 0;
					counter = 0;
					StringBuffer mocontainer = new StringBuffer();
					// First pass: the values in primary columns are joined with _ into the row
					// key, so disk1 and C: give disk1_C:_, and a display name column's value is
					// kept.
					while (st_values.hasMoreTokens()) {
						counter++;
						String column_value = st_values.nextToken().trim();
						if (primary_counter_container.contains(counter)) {
							mocontainer.append(column_value);
							mocontainer.append("_");
							if (primary_container.contains(column_value)) {
								primary_counter++;
							}
						}else if(counter == displayname_counter){
							displayName = column_value;
						}
					}
					rowValCount = counter;
					if((mocontainer != null) && (!(mocontainer.equals("")))){
						// The trailing _ is removed, so disk1_C:_ becomes disk1_C:; a row with no
						// primary value is skipped.
						if((mocontainer.indexOf("_")!=-1) && ( mocontainer.charAt(mocontainer.length() -1)=='_')){
							String mocontainer_temp = mocontainer.substring(0, mocontainer.length()-1);
							mocontainer = new StringBuffer(mocontainer_temp);
						}
						if(mocontainer.length()==0) continue;
						counter = 0;
						int actualCounter = 0;
						int derivedCounter = 0;
						String mocontainer_string = mocontainer.toString().substring(0, mocontainer.toString().length()-1);
						Collection attributeValues = atnameid.values();
						int row_resid = -2;
						// Row resource id: with $RESOURCEID$ as primary the key itself is the id;
						// with per-row objects getRowResid supplies it; otherwise scriptid. -2
						// means no id and skips the row.
						if(isResIdAsPrimaryKey){
							row_resid = Integer.parseInt(mocontainer.toString());
						}else if(createNewMosForRows){
							row_resid = getRowResid(mocontainer.toString(), displayName, tablename, scriptid, attributeValues, healthid, tableid, oldmos, monType);
						}
						else{
							row_resid = scriptid;
						}
						if(row_resid==-2){continue;}

						HashMap configMap = new HashMap();
						mocontainer_string = tablename +"_" + mocontainer_string +"_"+scriptid;
						// Second pass binds values. Parameters 1 and 2 are RESOURCEID and
						// COLLECTIONTIME, so a column binds at actualCounter+2. Special columns
						// skip without counting, configuration columns count then step back: for
						// header Name Cfg Size with Cfg a configuration id, Name binds at 3 and
						// Size at 4.
						st_values = new StringTokenizer(line, coldelimiter);
						String row_up = "1",row_msg = "";	
						while (st_values.hasMoreTokens()) {
							prepStmt.setLong(1, row_resid);
							prepStmt.setLong(2, collectiontime);
							String column_value = st_values.nextToken().trim();
	
							boolean isPresent = false;
							boolean isString = false;
							double value = 0;
							counter++;
							
							String column_name = (String) column_count_mapper.get(new Integer(counter));
							// Row availability is taken only from 1 or 0 on a complete row and
							// only when the table has an availability attribute; otherwise it
							// stays 1.
							if (counter == avail_counter) {
								try {
									if (!(availabilityid.equals("-1")) && (column_value != null)) {
										if ((column_value.equals("1") || column_value.equals("0")) && (colCount == rowValCount)) {
											row_up = column_value;
										}
									}
								} catch (Exception exc) {
									exc.printStackTrace();
								}
								continue;
							
							} else if (counter == msg_counter) {
								row_msg = column_value;
								continue;
							} else if (counter == displayname_counter) {
								continue;
							} else if(isHealthStatus && counter == healthStatus_counter){
								// The Status value is read as the severity, and its attribute id
								// is kept for the event raised after the row.
								healthStatusID = Integer.parseInt((String) atnameid.get(column_name)); //attributeid
								healthStatus_value = Integer.parseInt(column_value); // severity
								actualCounter++;
							} else {
								actualCounter++;
							}
						
							if (string_container.contains(new Integer(counter))) {
								isPresent = true;
								isString = true;
							} 
							else if (numeric_container.contains(new Integer(counter))) {
								double diff_value = 0;
								try {
									// Numbers parse with the default locale's format, so 1,234.5
									// reads as 1234.5 in an English locale; the text is then
									// replaced by the parsed double.
									NumberFormat nf = NumberFormat.getInstance();
									Number n1 = nf.parse(column_value);
									value = n1.doubleValue();
									column_value = String.valueOf(value);
									isPresent = true;
								} catch (ParseException pe) {
									AMLog.debug(pe.getMessage());
								} catch (NumberFormatException nfe) {
									AMLog.debug(nfe.getMessage());
								}
							}
						
							if (isString && (colCount == rowValCount)) {
								int attributeid = Integer.parseInt((String) atnameid.get(column_name));
								if(configidList != null && configidList.contains(attributeid+"")){
									actualCounter--;
									configMap.put(attributeid+"", column_value);
								}else{
									if (column_value != null && !column_value.trim().equals("")) {
										prepStmt.setString(actualCounter+2, column_value);
									} else {
										prepStmt.setNull(actualCounter+2, Types.VARCHAR);
									}
								}
								String message = "";
								// Configured thresholds on string columns: per-row objects get the
								// pattern matcher directly; otherwise setSeverity folds the row
								// into the resource's combined status, labelled by the display
								// name or by the primary attribute's display name, a colon and the
								// row key.
								if (Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid))) {
									
									if(createNewMosForRows) {
										thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, collectiontime, message);
									}
									else{
										// adding severity and messaging to be applied for the main resource
										if(displayName != null) {
											setSeverity(row_resid, attributeid, column_value, displayName, tablename);
										}
										else {
											setSeverity(row_resid, attributeid, column_value, primaryAttributeDisName+":"+mocontainer.toString(), tablename);
										}
									}
								}
							} else if (colCount == rowValCount) { // only rows having all the columns are stored
								// Numeric and other non-string columns of a complete row.
								int attributeid = Integer.parseInt((String) atnameid.get(column_name));
								double val = 0;
								// Derived attribute: the raw text is stored under
								// attributeid_rowresid, such as 301_1200, before getProcessedValue
								// computes the value.
								if ((dataMap != null) && dataMap.containsKey( atnameid.get(column_name)))
								{	
									HashMap attrdatamap = (HashMap) dataMap.get( atnameid.get(column_name));
									if (column_value != null && !column_value.trim().equals("") && !column_value.trim().equals("-") && !column_value.trim().equals("null")) { currentRawValues.put(atnameid.get(column_name)+"_"+row_resid,column_value); }
									val = getProcessedValue(attrdatamap,currentRawValues, baseid, row_resid, false);
								}
								else {
									// Blank, - and null become -1, which is bound as NULL.
									if ( column_value != null && ! column_value.trim().equals("") && ! column_value.trim().equals("-") && ! column_value.trim().equals("null") ) {
										val = Double.parseDouble(column_value);
									} else {
										val = -1;
									}
								}
								// For attributes whose raw values are kept, the processed value
								// replaces the entry under the same key.
								if((tabularrawattlist != null) && (tabularrawattlist.contains( atnameid.get(column_name)))){
									
									StringBuffer key = new StringBuffer();
									key.append( atnameid.get(column_name));
									key.append("_");
									key.append(row_resid);
									currentRawValues.put(key.toString(), val);
								}
								if (configidList != null && configidList.contains(attributeid+"")) {
									actualCounter--;
									configMap.put(attributeid+"",val);
								}else if (val != -1 ) {
									prepStmt.setDouble(actualCounter+2,val);
								} else {
									prepStmt.setNull(actualCounter+2, Types.DOUBLE);
								}
								try {
									// Thresholds use the value truncated to int, so 97.8 is
									// compared as 97; a value of -1 skips them.
									int int_value = (int) val;
									
									if (Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) && (val != -1)) {
										
										if(createNewMosForRows) {
											thresholdobj.applyThreshold(row_resid, attributeid, int_value, collectiontime);
										}else{
											if(displayName != null) {
												setSeverity(row_resid, attributeid, int_value+"", displayName, tablename);
											}
											else {
												setSeverity(row_resid, attributeid, int_value+"",primaryAttributeDisName+":"+mocontainer.toString(), tablename);
											}
										}
									}
								} catch (Exception exc) {
									exc.printStackTrace();
								}
							}
							// Counts every value past the special columns in the binding pass, so
							// it stays 0 only when no row reached that pass with data.
							rowCount++ ;
						}
						// Derived columns absent from the output are bound after the output's
						// columns, in the order they were added to the statement.
						if (!numericHeaderClone.isEmpty()) 
						{
							Iterator derivedColumns = numericHeaderClone.iterator();
							while (derivedColumns.hasNext()) {
								String col_Name = (String) derivedColumns.next();
								String attributeid = (String) atnameid.get(col_Name);
								boolean isConfAttribute = ((configidList != null) && (configidList.contains(attributeid)));
								boolean isDerivedAtt = ((dataMap != null) && dataMap.containsKey(attributeid));
								if (!isConfAttribute && isDerivedAtt) {
									actualCounter++;
									HashMap attrdatamap = (HashMap) dataMap.get( atnameid.get(col_Name));
									if (col_Name != null && !col_Name.trim().equals("") && !col_Name.trim().equals("-") && !col_Name.trim().equals("null")) { currentRawValues.put(atnameid.get(col_Name)+"_"+row_resid,col_Name);
									}
									double val = getProcessedValue(attrdatamap,currentRawValues, baseid, row_resid, false);
									if (val != -1 ) {
										prepStmt.setDouble(actualCounter+2, val);
									} else {
										prepStmt.setNull(actualCounter+2, Types.DOUBLE);
									}
									try {
										int int_value = (int) val;
										if (Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) && (val != -1)) {
											
											if(createNewMosForRows) {
												thresholdobj.applyThreshold(row_resid, Integer.parseInt(attributeid), int_value, collectiontime);
											}else{
												if(displayName != null) {
													setSeverity(row_resid, Integer.parseInt(attributeid), int_value+"", displayName, tablename);
												}
												else {
													setSeverity(row_resid, Integer.parseInt(attributeid), int_value+"", primaryAttributeDisName+":"+mocontainer.toString(), tablename);
												}
											}
										}
									} catch (Exception exc) {
										exc.printStackTrace();
									}
								}
							}
						}
						if(!configMap.isEmpty()){
							NewMonitorUtil.insertConfigurationDetails(configMap, row_resid, collectiontime, false, thresholdobj);
						}
						// The row joins the batch, which runs once after the table ends.
						prepStmt.addBatch();
						try {
							// Row availability is applied with the row's message whenever the
							// table has an availability attribute.
							if (!(availabilityid.equals("-1"))) {
								thresholdobj.applyThreshold(row_resid, Integer.parseInt(availabilityid), Integer.parseInt(row_up), collectiontime ,row_msg);
							}
							// A VMware status event is raised only when the severity differs from
							// the last event's, where no earlier event counts as 0; RCA then runs
							// for the row with the table's health id, the parameter that hides the
							// field of the same name.
							if(isHealthStatus){
								String[] attributeDetails = DBUtil.getAttributeDetails(healthStatusID);
								int constant = Integer.parseInt(attributeDetails[0]);
								String[] prevStatusDetails = getPreviousSeverityAndMessage(row_resid, healthStatusID);
								int previousSeverity = 0;
								if(!prevStatusDetails[0].equals("-1")) {
									previousSeverity = Integer.parseInt(prevStatusDetails[0]);
								}

								Properties eventProp=new Properties();
								Event event=new Event();
								eventProp.put("node","");
								eventProp.put("source",""+row_resid);
								eventProp.put("category",""+healthStatusID);
								eventProp.put("groupName","AppManager_Component");
								eventProp.put("entity",row_resid+"_"+healthStatusID);
								eventProp.put("time",String.valueOf(collectiontime));
								eventProp.put("severity",String.valueOf(healthStatus_value));
								eventProp.put("text",row_msg);
								event.setProperties(eventProp);	
								if(previousSeverity != healthStatus_value){
									FaultUtil.addEvent(event, constant, "VMWare ESX/ESXi_"+tablename+"_ROW");
								}
								new AMRCAnalyser().applyRCA(row_resid, healthid, collectiontime);
							}
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			// A table stored under the main resource that produced no data clears alerts of its
			// attributes.
			if (!createNewMosForRows && rowCount == 0) {
				clearAlertforNOMOTable(attrIDNOMOTables, scriptid, tablename, monType);
			}
			// Batch failures are logged with their chained cause and the statement is closed
			// either way.
			try {
				prepStmt.executeBatch();
			} catch (SQLDataException sqle) {
				AMLog.debug("Conf monitor problem with prepared statment batch execute ::"+sqle.getNextException().getMessage());
			}catch (BatchUpdateException bue) {
				AMLog.debug("Conf monitor problem with prepared statment batch execute ::"+bue.getNextException().getMessage());
			}
			catch (Exception e) {
				AMLog.debug("Conf monitor problem with prepared statment batch execute"+e.getMessage());
			}
			finally{
				if(prepStmt != null){
					try{
						prepStmt.close();
					}catch(Exception ee){ee.printStackTrace();}
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Finishes the poll: reads an output file when one is named, raises availability and health
	 * alerts, records the poll status with its next poll time, and removes stored rows that the
	 * output reported as absent.
	 */
	@Override
	public void updateResponse(String opfile, char delimiter, int resourceid, Hashtable output, String resourcetype,
			int baseid, Properties oldmos, String amcreated, Properties oldmos_resid, boolean isScriptexecutionfailed,
			Properties oldmos_type) {
		try {
			AMLog.debug("[ ConfDataCollector] [ UpdateResponse Function ]");
			File opfilename = new File(opfile);
			String filecontent = null;
			HashMap ht = new HashMap();
			// Only a non-empty output file name is parsed; a null result is logged and skipped.
			if (!opfile.equals("")) {
				AMLog.debug("opfile is empty for resource " + resourceid);
				ht = properties_fileparser(opfilename, delimiter, filecontent, resourceid, output, resourcetype, baseid, oldmos);
				if (ht != null) {
					if (baseid != -1) {
						insertAttributes(resourceid, delimiter, ht, baseid);
					} else {
						insertAttributes(resourceid, delimiter, ht);
					}
				} else {
					AMLog.debug("Parsing the output file returns null for resource " + resourceid);
				}
			}
			// alertGeneration writes the availability, health and response time row for this
			// collection time, which the health update at the end later changes.
			alertGeneration(resourceid);
			if (error_message != null && !error_message.trim().equals("") && !isScriptexecutionfailed) {
				custom_error_message = error_message;
				custom_error_code = "error";
			}
			if (isScriptexecutionfailed) {
				isScriptexecutionfailed = false;
			}
			try {
				// For AM-created monitors, entries of custom_errors override the message (index 0)
				// and the code (index 1).
				if ((amcreated.equals("YES"))) {
					if(custom_errors.size()>0)
					{
						custom_error_message = (String) custom_errors.get(0);
					}
					if(custom_errors.size()>1)
					{
						custom_error_code = (String) custom_errors.get(1);
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			// A down monitor is reported with the code error.
			if (availability == 1) {
				AMLog.info("going to call Constants.updateErrors for resourceid : "+resourceid+" and resourcetype : "+resourcetype+ " availability : "+availability);
				Constants.updateErrors(resourceid, custom_error_code, custom_error_message, startTime, nextpoll, -1, collectiontime);
			} else {
				Constants.updateErrors(resourceid, "error", custom_error_message, startTime, nextpoll, -1, collectiontime);
			}
			try {
				int i = 0, prevCount = 0, delCount = 0, presCount = 0;
				String todel = "";
				// Each old row has a state in oldmos, ABSENT or PRESENT; rows whose type was not
				// among the tables returned this poll are neither deleted nor counted as present.
				if ((oldmos != null) && (oldmos.size() > 0)) {
					Enumeration en = oldmos.propertyNames();
					while (en.hasMoreElements()) {
						try {
							String ele = (String) en.nextElement();
							String resid = oldmos_resid.getProperty(ele);
							boolean retainMos = false;
							boolean retainOnlyAlarmConfiguredRows = false;
							boolean retainAllRows = false;
							Properties retainRowProps = null;
							String resType = oldmos_type.getProperty(ele);
							// rowMap settings for the row type: retainAllRows,
							// retainOnlyAlarmConfiguredRows, avail and rcamsg.
							if (retainRowtables != null) {
								retainMos = retainRowtables.contains(resType);
								retainRowProps = (Properties) rowMap.get(resType);
								retainAllRows = (retainRowProps != null && retainRowProps.containsKey("retainAllRows")) ? Boolean.valueOf(retainRowProps.getProperty("retainAllRows")) : false;
								retainOnlyAlarmConfiguredRows = (retainRowProps != null && retainRowProps.containsKey("retainOnlyAlarmConfiguredRows")) ? Boolean
										.valueOf(retainRowProps.getProperty("retainOnlyAlarmConfiguredRows")) : false;
							}
							// With retainOnlyAlarmConfiguredRows and without retainAllRows, an
							// absent row is kept only if thresholds are configured for it.
							if (retainMos && retainOnlyAlarmConfiguredRows && !retainAllRows) {
								boolean isAlarmsConfigured = Constants.isThresholdConfiguredForGivenResId(resid);
								retainMos = isAlarmsConfigured;
							}

							if (oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("ABSENT") && tablesReturnedFromDC.contains(resType)) {

								if (retainMos) {
									thresholdobj = new AMThresholdApplier();
									// A kept absent row gets its availability set to avail,
									// default 1, with the rcamsg text as message.
									int avail = (retainRowProps != null && retainRowProps.containsKey("avail")) ? Integer.parseInt(retainRowProps.getProperty("avail")) : 1;
									String rcaMessage = (retainRowProps != null && retainRowProps.containsKey("rcamsg")) ? retainRowProps.getProperty("rcamsg") : "";
									thresholdobj.applyThreshold(Integer.parseInt(resid), Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))), avail,
											System.currentTimeMillis(), FormatUtil.getString(rcaMessage));

								} else {
									// Ids are joined with ',' between them: 11, 12 and 13 give
									// 11','12','13.
									if (i == 0) {
										todel = resid;
										i++;
									} else {
										todel += "','" + resid;
									}
									delCount++;
								}
							} else if (oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("PRESENT") && tablesReturnedFromDC.contains(resType)) {
								presCount++;
							}
						} catch (Exception exc) {
							exc.printStackTrace();
						}
						prevCount++;
					}
				}
				if (todel != null && !(todel.trim().equals(""))) {
					boolean delete = true;
					// WebsphereMQ keeps its rows when mqdelrow is false.
					if (resourcetype.equals("WebsphereMQ") && Constants.mqdelrow.equals("false")) {
						delete = false;
					}
					// Read as (prevCount == delCount and presCount == 0) or availability == 0:
					// with three old entries all absent and none present nothing is deleted, nor
					// when the monitor is down. prevCount counts every oldmos entry, whatever its
					// type.
					if (prevCount == delCount && presCount == 0 || availability == 0) {
						delete = false;
					}

					if (delete) {
						ScheduleScriptDataCollection.deleteScriptRow(todel, true, String.valueOf(baseid), resourcetype, "");
					}

					// Whenever absent rows were found, health is recalculated and written into the
					// row alertGeneration stored for this collection time.
					int healthVal = -1;
					if (scripthealth) {
						healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime, healthmessage, health);
					} else {
						healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
					}
					String qry = "update AM_ManagedObjectData set health=" + healthVal + " where resid=" + resourceid + " and collectiontime="
							+ collectiontime;
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(qry);
				}
			} catch (Exception exc) {
				AMLog.debug(exc.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exit code 0 means up with no error text; any other code means down, keeping an existing
	 * message or using the localised exit-code message.
	 */
	public void setAvailabilty() {
		if (exit_code == 0) {
			availability = 1;
			error_message = "";
		} else {
			availability = 0;
			if (error_message.trim().equals("")) {
				error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text", new String[] { String.valueOf(exit_code) });
			}
		}
	}

	/**
	 * Applies availability and response time thresholds, computes health by RCA and stores the
	 * poll's summary rows.
	 */
	@Override
	public void alertGeneration(int resourceid) {
		AMConnectionPool.getInstance();

		// Health id 4301 pairs with response time id 4303.
		if (healthid == 4301) {
			responsetimeid = 4303;
		}
		// A script-provided message replaces the error text.
		if (scriptmessage) {
			error_message = message;
		}
		try {
			// When up, the message is cleared and response time is checked too; when down only
			// availability is applied, with availaiblityRCAmessage if it is not blank.
			if (availability == 1) {
				error_message = "";
				thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime, error_message);
				thresholdobj.applyThreshold(resourceid, responsetimeid, responseTime, collectiontime);
			} else {
				if(!availaiblityRCAmessage.trim().equals(""))
				{
					thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime, availaiblityRCAmessage);	
				}
				else
				{
					thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime, error_message);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A health of -1 from RCA is stored as 5.
		int healthVal = -1;
		if (scripthealth) {
			healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime, healthmessage, health);
		} else {
			healthVal = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
		}

		if (healthVal == -1) {
			healthVal = 5;
		}

		// Both summary inserts list values in table column order; response time appears twice in
		// the second one.
		String query = "insert into AM_ManagedObjectData values(" + resourceid + "," + availability + "," + healthVal + "," + responseTime + ","
				+ collectiontime + ")";
		String query2 = "insert into " + scalar_numeric + " values(" + resourceid + "," + responsetimeid + "," + responseTime + "," + responseTime + ","
				+ collectiontime + ")";
		// Health id 4301 also gets a row in AM_QEngineScript_Responsetime.
		if (healthid == 4301) {
			String query1 = "insert into AM_QEngineScript_Responsetime values (" + resourceid + "," + responseTime + "," + collectiontime
					+ ")";
			try {
				AMConnectionPool.executeUpdateStmt(query1);
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
			}
		}
		try {
			AMConnectionPool.executeUpdateStmt(query);
			AMConnectionPool.executeUpdateStmt(query2);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Return String[] - [0] = Severity, [1] = Message
	 */
	private String[] getPreviousSeverityAndMessage(int resourceID, int attributeID) {
		// The defaults stay when no event is found, since the lookup failure is caught; the caller
		// treats -1 as no earlier severity.
		String[] forReturn = { "-1", "" };
		HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceID + "_" + attributeID);
		try {
			forReturn[0] = latestEvent.get("SEVERITY");
			forReturn[1] = latestEvent.get("MESSAGE");
		} catch (Exception ee) {
			AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message" + ee);
		}
		return forReturn;
	}

	/**
	 * Called for VMware monitors when a table named DataStoreVsDisk:[datastoreName]
	 * is parsed. Collects the disk names listed for the datastore into newDSvsDiskMap.
	 */
	private void findNewDataStoreVsDiskRelation(String line, String tablename, StringTokenizer newliner, Properties tableerror,Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
		try {
			// The datastore is the text after the first colon, so DataStoreVsDisk:ds1 gives ds1; a
			// later block for the same datastore replaces its list.
			String dataStore = tablename.substring(tablename.indexOf(":")+1, tablename.length());
		
			ArrayList<String> diskList = new ArrayList<String>();
			newDSvsDiskMap.put(dataStore,diskList);
			while (newliner.hasMoreTokens()) {
				String diskName;
				String rowLine = newliner.nextToken();
				if ((rowLine.indexOf("<--table") != -1) && (rowLine.indexOf("ends-->") != -1) && (rowLine.indexOf(tablename) != -1)) {
					tableerror.setProperty(tablename, "COMPLETED");
					break;
				}
				// Each row lists disk names split on |, so diskA | diskB adds two names.
				StringTokenizer diskTokenizer = new StringTokenizer(rowLine, "|");
				while (diskTokenizer.hasMoreTokens()) {
					diskName = diskTokenizer.nextToken().trim();
					diskList.add(diskName);
				}
			}
			AMLog.info("ConfDataCollector-findNewDataStoreVsDiskRelation diskList for datastore "+dataStore+" is: "+diskList);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Syncs the stored datastore vs disk relation with the relation parsed in
	 * the current poll. If nothing is stored yet, the new relation is persisted.
	 * Otherwise datastores missing in the new map lose their mappings, new disks
	 * are mapped to their datastore and disks no longer listed are unmapped.
	 */
	private void handleDataStoreVsDiskRelation(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
		AMLog.info("ConfDataCollector Scriptid inside handleDataStoreVsDiskRelation is:" + scriptid);
		ResultSet rsDisk = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps4 = null;
		try {
			Hashtable<String, Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);
			// When both maps are empty the else branch runs but finds nothing to do.
			if (oldMap.isEmpty() && !newDSvsDiskMap.isEmpty()) {
				AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");
				persistDataStoreDiskRelationship(scriptid, newDSvsDiskMap);
			} else {
				String dataStoreName = null;
				ArrayList<String> newDiskList = null;
				ArrayList<String> oldDiskList = null;
				Hashtable oldEntry = null;
				Integer dataStoreId = null;
				Integer newDiskId = -1;
				// ps1 removes every child of a datastore, ps2 looks up a disk row by display name,
				// ps4 removes one named disk from a datastore.
				ps1 = AMConnectionPool.getConnection().prepareStatement("delete from AM_PARENTCHILDMAPPER where PARENTID=?");
				ps2 = AMConnectionPool.getConnection().prepareStatement(
						"select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
				ps4 = AMConnectionPool.getConnection()
						.prepareStatement(
								"delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID in (select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");
				// The loop walks stored datastores only; datastores that appear only in the new
				// map are not visited here.
				for (Iterator it = oldMap.keySet().iterator(); it.hasNext();) {
					dataStoreName = (String) it.next();
					oldEntry = oldMap.get(dataStoreName);
					dataStoreId = (Integer) oldEntry.get("DATASTOREID");
					// the stored datastore is missing in the new map, so its mappings get deleted
					if ((newDiskList = newDSvsDiskMap.get(dataStoreName)) == null) {
						AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation This dataStore " + dataStoreName
								+ " is missing from new map..so going to delete.." + dataStoreId);
						ps1.setInt(1, dataStoreId);
						ps1.addBatch();
						continue;
					}
					// datastore present in the new map
					oldDiskList = (ArrayList) oldEntry.get("DISKLIST");
					for (String newDisk : newDiskList) {
						// disk not mapped yet, so add the parent child relation
						if (!oldDiskList.contains(newDisk)) {
							// Only the first disk row with the name is used; -1 means none was
							// found.
							newDiskId = -1;
							try {
								ps2.setString(1, newDisk);
								rsDisk = ps2.executeQuery();
								if (rsDisk.next()) {
									newDiskId = rsDisk.getInt("RESOURCEID");
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							} finally {
								AMConnectionPool.closeResultSet(rsDisk);
							}
							// disks that could not be found in DB are skipped
							if ((newDiskId != -1) && !ParentChildRelationalUtil.checkParentVsChildExists(dataStoreId, newDiskId)) {
								DBUtil.insertParentChildMapper(dataStoreId, newDiskId);
								AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: " + dataStoreId + " diskId:"
										+ newDiskId);
							}
						}
						else {
							// disk still present, so it is kept
							oldDiskList.remove(newDisk);
						}
					}				
					// After still-listed disks were removed, oldDiskList holds only disks missing
					// from this poll, each queued for deletion.
					for (String oldDiskToCleanse : oldDiskList) {
						ps4.setInt(1, dataStoreId);
						ps4.setString(2,oldDiskToCleanse);
						AMLog.info("handleDataStoreVsDiskRelation ConfDataCollector deleteing mnissing disks.. dataStoreId: " + dataStoreId
								+ "oldDiskToCleanse: " + oldDiskToCleanse);
						ps4.addBatch();	
					}
				}

				// Inserts happen immediately, while deletions run as two batches after the loop.
				ps1.executeBatch();
				ps1.clearBatch();
				ps4.executeBatch();
				ps4.clearBatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps1 != null) {
					ps1.close();
				}
				if (ps2 != null) {
					ps2.close();
				}
				if (ps4 != null) {
					ps4.close();
				}

			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

	}

	/**
	 * Inserts the ds vs disk relation for the scriptid
	 */
	private void persistDataStoreDiskRelationship(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
			
		 // Maps every datastore row with a listed name under scriptid to every disk row whose
		 // display name is listed for it.
		 ResultSet dsRs = null;
		 ResultSet diskRs = null;

		 // Pooled statements are borrowed by the ids from the static block and returned in
		 // finally.
		 PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
		 PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
		 Iterator it  = newDSvsDiskMap.keySet().iterator();
		try{  
			
			PreparedStatement ps1 = psw1.getPreparedStatement();
			PreparedStatement ps2 = psw2.getPreparedStatement();
			
			while (it.hasNext()) {	
				String dataStoreName = (String) it.next();
				ps1.setInt(1, scriptid);
				ps1.setString(2, dataStoreName);
				dsRs = ps1.executeQuery();
				// All matching datastore rows and all matching disk rows are used, and each pair
				// is inserted without checking for an existing mapping.
				while(dsRs.next()){
					Integer dsId = dsRs.getInt("RESOURCEID");
					ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);
					for (String disk : diskList) {
						ps2.setString(1, disk);
						diskRs = ps2.executeQuery();
						while(diskRs.next()){
						DBUtil.insertParentChildMapper(dsId, diskRs.getInt("RESOURCEID"));
						AMLog.info("ConfDataCollector persistDataStoreDiskRelationship dsId: "+dsId+ " diskId: "+diskRs.getInt("RESOURCEID"));
						}
					}			
				}			
			}		
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (dsRs != null) {
					dsRs.close();
				}
				if (diskRs != null) {
					diskRs.close();
				}
		}catch(Exception e){
			e.printStackTrace();
		}
			AMConnectionPool.returnPreparedStatement(psw1);
			AMConnectionPool.returnPreparedStatement(psw2);
		
	}
		}

	/**
	 * Setting severity after comparing the threshold configuration for Configuration monitors
	 */
	private void setSeverity(int resourceid,int attId,String value,String primaryKeyValue,String tablename) {
		
		// Only attributes with a cached threshold configuration for this resource are handled.
		HashMap<String, String> thresholdInfo = AMCacheHandler
				.getThresholdConfiguration(resourceid + "_" + attId);
		
		if(thresholdInfo != null) {
			try {
				if(attIdVsSeverity == null) {
					attIdVsSeverity = new HashMap<String, Properties>();
				}
				// The entry built from earlier rows in this poll; its STATUS decides which levels
				// this row may still set.
				Properties severityProps = attIdVsSeverity.containsKey(String.valueOf(attId)) ? attIdVsSeverity.get(String.valueOf(attId)) : null;
				String attType = DBUtil.getAttributeDetails(attId)[0];
				String attDisplayName = DBUtil.getAttributeDetails(attId)[1];
				String status = "";
				String statusAsPerPervRowValue = severityProps != null && severityProps.get("STATUS") != null ? (String)severityProps.get("STATUS") : "";
			// Type 0 compares as long integers, so value must be whole-number text; other types
			// use pattern matching. CRITICAL is always checked, WARNING only if no earlier row was
			// critical, CLEAR only if none was critical or warning. With critical above 90 and
			// warning above 80, rows 85 then 95 end CRITICAL, and rows 95 then 85 stay CRITICAL.
			if(attType.equals("0")) {
				if(thresholdobj.doesThresholdMatch(Long.parseLong(value), thresholdInfo.get("CRITICALTHRESHOLDCONDITION"),Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE")))){
					status = "CRITICAL";
				}else if(!statusAsPerPervRowValue.equals("CRITICAL") && thresholdobj.doesThresholdMatch(Long.parseLong(value), thresholdInfo.get("WARNINGTHRESHOLDCONDITION"),Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE")))){
					status = "WARNING";
				}else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals("")){
					status = "CLEAR";
				}
			}else {
				if(thresholdobj.doesPatternMatch(value, thresholdInfo.get("CRITICALTHRESHOLDCONDITION"),thresholdInfo.get("CRITICALTHRESHOLDVALUE"))){
					status = "CRITICAL";
				}else if(!statusAsPerPervRowValue.equals("CRITICAL") && thresholdobj.doesPatternMatch(value, thresholdInfo.get("WARNINGTHRESHOLDCONDITION"),thresholdInfo.get("WARNINGTHRESHOLDVALUE"))){
					status = "WARNING";
				}else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals("")){
					status = "CLEAR";
				}
			}
				// Warning or critical: the message grows from the stored one, but a stored CLEAR
				// text is dropped.
				if(! status.trim().equals("") && !status.equals("CLEAR")) {
					StringBuffer msg = new StringBuffer(severityProps != null && severityProps.getProperty("MESSAGE") != null ?severityProps.getProperty("MESSAGE") :"");
					if(severityProps != null && severityProps.getProperty("STATUS") != null && severityProps.getProperty("STATUS").equals("CLEAR")) {
						msg = new StringBuffer();
					}
					String thresholdValue = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDVALUE") : thresholdInfo.get("WARNINGTHRESHOLDVALUE");
					String condition = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDCONDITION") : thresholdInfo.get("WARNINGTHRESHOLDCONDITION");
					String conditionInMsg = FaultUtil.getRealCondition(condition); 
					// The first entry starts with <br> and the table name and stores this row's
					// status and value.
					if(severityProps == null) {
						severityProps = new Properties();
						attIdVsSeverity.put(String.valueOf(attId),severityProps);
						msg.append("<br>"+tablename);
						severityProps.setProperty("STATUS", status);
						severityProps.setProperty("VALUE", value);
					}
					else if(condition.equals("EQ")|| condition.equals("NE") || attType.equals("3")|| severityProps.get("VALUE") != null &&  thresholdobj.doesThresholdMatch(Long.parseLong(value), condition,Long.parseLong((String)severityProps.get("VALUE")))) {
						// Later rows replace STATUS and VALUE when the condition is EQ or NE, the
						// type is 3, or the new value meets the condition against the stored one;
						// for a greater-than condition 95 replaces 90.
						severityProps.setProperty("STATUS", status);
						severityProps.setProperty("VALUE", value);
					}
					// Going from WARNING to CRITICAL restarts the message with the table name, so
					// it lists only critical rows from then on.
					if(statusAsPerPervRowValue.equals("WARNING") && status.equals("CRITICAL")){
						msg = new StringBuffer();
						msg.append("<br>"+tablename);
					}
					msg.append("<br>");
					// Each row adds <br>key-->attribute value condition threshold, such as
					// disk1-->Usage 95 followed by the condition text and 90.
					msg.append(primaryKeyValue +"-->"+ attDisplayName + " " + value + " " + conditionInMsg + " " + thresholdValue);
					severityProps.setProperty("MESSAGE", msg.toString());
				}
				else if(status.equals("CLEAR")) {
					// CLEAR is recorded only for a new entry or one not already warning or
					// critical; its line shows the info condition and value.
					StringBuffer msg = new StringBuffer();
					boolean appendMsg = false;
					if(severityProps == null) {
						severityProps = new Properties();
						attIdVsSeverity.put(String.valueOf(attId), severityProps);
						msg = msg.append("<br>").append(tablename).append("<br>");
						appendMsg = true;
					}else if(severityProps != null && severityProps.containsKey("STATUS") && !severityProps.getProperty("STATUS").equals("CRITICAL") && !severityProps.getProperty("STATUS").equals("WARNING") ) {
						if(severityProps.containsKey("MESSAGE")) {
							msg = new StringBuffer(severityProps.getProperty("MESSAGE")).append("<br>");
						}else {
							msg = msg.append("<br>").append(tablename).append("<br>");
						}
						appendMsg = true;
					}
					if(appendMsg) {
						msg = msg.append(primaryKeyValue + "-->" + attDisplayName + " " + value + " " + FaultUtil.getRealCondition(thresholdInfo.get("INFOTHRESHOLDCONDITION")) + " " + thresholdInfo.get("INFOTHRESHOLDVALUE"));
						severityProps.setProperty("STATUS", "CLEAR");
						severityProps.setProperty("VALUE", value);
						if(msg != null) {
							severityProps.setProperty("MESSAGE", msg.toString());
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * cleaning alert for the non mo table when row count is zero
	 */
	private void clearAlertforNOMOTable(ArrayList<Integer> attrIds, int scriptid, String tablename, String monType){

		// For each attribute of the table, sends a severity 5 event with the localised no-rows
		// message when the cached alert is at severity 4 or 1, and only when both the attribute
		// and monitor names are known.
		AMThresholdApplier attrThreshold = new AMThresholdApplier();
		for(int i =0; i < attrIds.size(); i++){
			int attrId = attrIds.get(i);
			HashMap<String, Integer> event = AMEventRelationHandler.getAlertCacheInfo(scriptid+"_"+attrId);
			if(event != null && (event.get("SEVERITY") == 4 || event.get("SEVERITY") == 1) ){ // clearing the alerts only if the attribute severity is critical or warning

				String[] attributeDetails = DBUtil.getAttributeDetails(attrId);
				if(attributeDetails != null){
					int constant = Integer.parseInt(attributeDetails[0]);
					String attrName = DBUtil.getAttributeDetails(attrId)[1];
					String monName = DBUtil.getDisplaynameforResourceID(String.valueOf(scriptid));
					if(attrName != null && !attrName.equals("") && monName != null && !monName.equals("")){
						String rcaMsg  = FaultUtil.getString("am.fault.rca.healthmessage.nomotable.clearmessage" , new Object[]{attrName,monName,tablename,attrName});
						attrThreshold.addEvent(String.valueOf(scriptid),String.valueOf(attrId),monType,constant,String.valueOf(collectiontime),String.valueOf(5),rcaMsg);
					}
				}
			}
		}
	}
	
	/** Fetches the stored datastore vs disk mapping of the script. */
	private Hashtable<String, Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid) {
		// Builds datastore name to DATASTOREID and DISKLIST from the stored parent-child rows
		// under scriptid.
		AMLog.info("ConfDataCollector fetchExistingDataStoreVsDiskRelation:scriptid " + scriptid);
		ResultSet rsDS = null;
		Hashtable<String, Hashtable> oldMap = new Hashtable<String, Hashtable>();
		Hashtable datastoreProps = null;
		ArrayList<String> diskList = null;
		PreparedStatement ps = null;

		try {
			// Selects disk rows whose parent is a datastore row that is itself a child of
			// scriptid, giving each disk's id and name with its datastore's id and name.
			ps = AMConnectionPool.getConnection().prepareStatement("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join  (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			ps.setInt(1,scriptid);
			rsDS = ps.executeQuery();
			
			while (rsDS.next()) {
				Integer diskId = rsDS.getInt("DISKID");
				String disk = rsDS.getString("DISK");
				Integer datastoreId = rsDS.getInt("DATASTOREID");
				String datastore = rsDS.getString("DATASTORE");
				AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: " + diskId + " disk: " + disk + "datastoreId: " + datastoreId
						+ " datastore: " + datastore);
				// One entry per datastore name keeps DATASTOREID from its first row and lists each
				// disk name once; a failure leaves a partly filled or empty map.
				if ((datastoreProps = oldMap.get(datastore)) == null) {
					oldMap.put(datastore, (datastoreProps = new Hashtable<String, Object>()));
					datastoreProps.put("DATASTOREID", datastoreId);
					datastoreProps.put("DISKLIST", (diskList = new ArrayList<String>()));
				} else {
					diskList = (ArrayList<String>) datastoreProps.get("DISKLIST");
				}
				if (!diskList.contains(disk)) {
					diskList.add(disk);
				}
			}
			AMLog.info("ConfDataCollector Existing dsVsDiskLMapping: " + oldMap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				AMConnectionPool.closeResultSet(rsDS);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			try {
				if (ps != null) {
					ps.close();
				}

			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return oldMap;

	}
}
