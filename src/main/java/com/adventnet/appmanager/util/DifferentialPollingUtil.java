package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.json.JSONArray;

/**
 * Stateless apart from the three static maps, so every method is static and they all share the
 * same caches.
 */
public class DifferentialPollingUtil {

	/**
	 * Interval 0 has no row in AM_MONITOR_DISABLECOLLECTION; getPollingIntervalForId returns it
	 * when a resource has no cache entry.
	 */
	public static final int EVERY_POLLING = 0;
	/**
	 * Negative intervals are stored with STATUS "false"; zero and positive intervals get "true".
	 */
	public static final int DONT_COLLECT_DATA = -1;
	/**
	 * Marks a resource whose component condition evaluated false; bulk and per-type updates skip
	 * resources in this state so the marker is kept.
	 */
	public static final int CONDITION_FAILED = -2;
	public static final int ONCE_IN_A_DAY = 24*60;

	/**
	 * Monitor type to Properties of component name to Boolean enabled flag; a plain HashMap filled
	 * at cache load and by the update methods.
	 */
	public static HashMap dcComponentStatusVsType = new HashMap();
	/**
	 * Resource id string (type ids are used as keys too, for type-level intervals) to a HashMap of
	 * component name to Properties holding Integer "PollingInterval" and Long "CollectionTime".
	 */
	public static ConcurrentHashMap dcComponentVsId = new ConcurrentHashMap();
	/**
	 * Resource id to the names of UI elements whose conditions failed; the lists are changed in
	 * place by updateUIElementRemovalList.
	 */
	public static ConcurrentHashMap<String,ArrayList> listOfUIElementsToRemove = new ConcurrentHashMap<String, ArrayList>();

	/**
	 * Same as the full form with no argument values and no version change.
	 */
	public static void handlePerformanceDataCollection(String monitorType, int typeid,boolean forMonitorType){
		handlePerformanceDataCollection(monitorType, typeid, forMonitorType, null);
	}

	/**
	 * Same as the full form with onVersionChange false, so new components take the else branch
	 * below.
	 */
	public static void handlePerformanceDataCollection(String monitorType, int typeid,boolean forMonitorType,Properties values){
		handlePerformanceDataCollection(monitorType, typeid, forMonitorType, values,false);
	}
	/**
	 * This method collects the DataCollection->Enable/Disable conf related to each type;
	 * If it is newly added then an entry is made into the AM_GLOBAL_DISABLECOLLECTION table and the AM_MONITOR_DISABLECOLLECTION table
	 */
	public static void handlePerformanceDataCollection(String monitorType, int typeid,boolean forMonitorType,Properties values, boolean onVersionChange){
		// Component name to its configured Properties ("Default", "Default-Polling-Interval",
		// "MappedAttributes", "MappedTables", ...); null means the type has no components, and
		// nothing is done.
		LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
		if (performanceDataCollectionMap != null) {
			Iterator dcComponents = performanceDataCollectionMap.keySet().iterator();
			// database related objects

			PreparedStatement dcGlobal = null,dcMonitorLevel = null, dcGlobalUpdate = null, dcMonitorLevelUpdate = null, dcMonitorLeveldelete=null;
			// All five statements only queue batches inside the loop; nothing reaches the database
			// until the batches run after it.
			try {
				dcGlobal = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert", "GLOBAL"));
				dcMonitorLevel = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert", "MONITOR"));
				dcGlobalUpdate = AMConnectionPool.getConnection().prepareStatement(getStatement("Update", "GLOBAL"));
				dcMonitorLevelUpdate = AMConnectionPool.getConnection().prepareStatement(getStatement("Update", "MONITOR"));
				dcMonitorLeveldelete = AMConnectionPool.getConnection().prepareStatement(getStatement("Delete", "MONITOR"));
				// The type's own id; when typeid equals it, the rows written here are the
				// type-level defaults that resources fall back on.
				String baseId = Constants.getTypeId(monitorType);


				while (dcComponents.hasNext()) {
					try {
						String dcComponentName = (String) dcComponents.next();
						Properties dcComponentProps = (Properties) performanceDataCollectionMap.get(dcComponentName);
						String defaultValue = dcComponentProps.getProperty("Default");
						// Any Default other than "DISABLE" enables the component; a component with
						// no Default throws here and is skipped by the per-component catch.
						boolean status = !defaultValue.equals("DISABLE");
						boolean presentInGlobalTable = isDCComponentAvailableForType(monitorType,dcComponentName);
						boolean addExistingMos = false;
						// Presence is read from the status cache, not the table, so
						// cacheDCComponentStatusVsType must have run first or rows already in the
						// table are inserted again.
						if(forMonitorType && !presentInGlobalTable) {
							dcGlobal.setString(1, monitorType);
							dcGlobal.setString(2, dcComponentName);
							dcGlobal.setString(3, (defaultValue.equals("DISABLE")) ? "false" : "true");
							// The cache is updated before the batch runs, so later components in
							// this loop already see this one as present.
							updateDCComponentStatusToCache(monitorType, dcComponentName, status);

							ArrayList mappedAttributes = (ArrayList) dcComponentProps.get("MappedAttributes");
							ArrayList mappedTables = (ArrayList) dcComponentProps.get("MappedTables");
							// Builds e.g. 'Tables:["T1","T2"] AttributeIds:[101,102]' from both
							// lists; with only attributes it starts with a space, and with neither
							// the column is set to null.
							String mappedList = "";
							if(mappedTables != null && !mappedTables.isEmpty()) {
								JSONArray jsonArrayOfTables = new JSONArray(mappedTables);
								mappedList = "Tables:"+jsonArrayOfTables.toString();
							}
							if(mappedAttributes != null && !mappedAttributes.isEmpty()) { 
								JSONArray jsonArrayOfAttributes = new JSONArray(mappedAttributes);
								mappedList = mappedList + " AttributeIds:"+jsonArrayOfAttributes.toString();
							}
							if(!(mappedList.trim().equals(""))) {
								dcGlobal.setString(4, mappedList);
							} else {
								dcGlobal.setString(4, null);
							}
							dcGlobal.addBatch();
						}
						// Looked up under the given id, which for the base type is the type id
						// itself.
						boolean presentInMonintorTable = isDCComponentAvailableForId(typeid+"", dcComponentName);
						// False both when the component is disabled for the type and when it is
						// absent from the cache.
						boolean existingStatus = isDCComponentEnabledForType(monitorType, dcComponentName);
						// Entered when onVersionChange is true and the component was already known
						// for the type; components seen for the first time go to the else branch.
						if(onVersionChange && (!onVersionChange || presentInGlobalTable)) {
							if(onVersionChange && presentInGlobalTable) { 
								// Previously enabled, but the new configuration disables it or
								// gives it a default interval: a monitor row is added if none
								// exists yet, with the interval worked out for this id.
								if(existingStatus && (!status || dcComponentProps.getProperty("Default-Polling-Interval") != null)) {
									int pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, typeid+"", monitorType, "ADD");
									String monitorStatus = (pollingInterval < 0) ? "false" : "true";
									if(!presentInMonintorTable) {
										dcMonitorLevel.setInt(1, typeid);//res id
										dcMonitorLevel.setString(2,dcComponentName);//component name
										dcMonitorLevel.setString(3, monitorStatus);
										dcMonitorLevel.setInt(4,pollingInterval);            //pollfrequency
										dcMonitorLevel.setNull(5, Types.INTEGER);
										dcMonitorLevel.addBatch();
										addDCComponentToCache(typeid,dcComponentName, 0, pollingInterval);
									}
								} else if(!existingStatus && status && dcComponentProps.getProperty("Default-Polling-Interval") == null) { 
									HashMap cachedComponents = (HashMap) dcComponentVsId.get(""+typeid);
									if(cachedComponents != null) {
										cachedComponents.remove(dcComponentName);
									}
									dcMonitorLeveldelete.setInt(1, typeid);
									dcMonitorLeveldelete.setString(2, dcComponentName);
									dcMonitorLeveldelete.addBatch();
									dcGlobalUpdate.setString(1, String.valueOf(status));
									dcGlobalUpdate.setString(2, monitorType);
									dcGlobalUpdate.setString(3, dcComponentName);
									dcGlobalUpdate.addBatch();
									updateDCComponentStatusToCache(monitorType, dcComponentName, status);
								} else if(!existingStatus && (!status || dcComponentProps.getProperty("Default-Polling-Interval") != null)){
									int pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, typeid+"", monitorType, "ADD");
									String monitorStatus = (pollingInterval < 0) ? "false" : "true";
									dcMonitorLevelUpdate.setInt(1, pollingInterval);
									dcMonitorLevelUpdate.setString(2, monitorStatus);
									dcMonitorLevelUpdate.setInt(3, typeid);
									dcMonitorLevelUpdate.setString(4, dcComponentName);
									dcMonitorLevelUpdate.addBatch();
									updatePollingIntervalInCache(typeid, dcComponentName, pollingInterval);
								}
							} 
						} else {
							
							// With "ADD", the type id gets the interval from the configuration XML
							// and any other id gets the type's cached interval when its condition
							// passes.
							int pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, typeid+"", monitorType, "ADD");
							String monitorStatus = (pollingInterval < 0) ? "false" : "true";

							if(!presentInMonintorTable) {
								// Interval 0 is represented by having no row, so nothing is
								// inserted for every-poll components.
								boolean toproceed = (pollingInterval != EVERY_POLLING) ? true : false;
								if(toproceed) {
									dcMonitorLevel.setInt(1, typeid);//res id
									dcMonitorLevel.setString(2,dcComponentName);//component name
									dcMonitorLevel.setString(3, monitorStatus);
									dcMonitorLevel.setInt(4,pollingInterval);            //pollfrequency
									dcMonitorLevel.setNull(5, Types.INTEGER);
									dcMonitorLevel.addBatch();
									addDCComponentToCache(typeid,dcComponentName, 0, pollingInterval);
									// Only a row written for the base type itself also fans out to
									// the monitors already created for that type.
									addExistingMos = (baseId.equals(typeid+""));
								}
							}
							// for the base type, add the entry for all the existing monitors of the type as well
							if(addExistingMos && pollingInterval != EVERY_POLLING) {
								addExistingMonitorsVsDCComponents(monitorType, dcComponentName, pollingInterval, monitorStatus);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Runs global inserts, global updates, monitor inserts, monitor updates and
				// monitor deletes in that order inside one try, so an exception from one batch
				// stops the ones after it.
				try {
					dcGlobal.executeBatch();
					dcGlobalUpdate.executeBatch();
					dcMonitorLevel.executeBatch();
					dcMonitorLevelUpdate.executeBatch();
					dcMonitorLeveldelete.executeBatch();
				}catch(Exception ex){
					ex.printStackTrace();
				}

			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// Closes all five statements in a single try.
				try {
					dcGlobal.close();
					dcMonitorLevel.close();
					dcGlobalUpdate.close();
					dcMonitorLevelUpdate.close();
					dcMonitorLeveldelete.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the per-type Properties on first use and then stores the flag as a Boolean under the
	 * component name, replacing any earlier value.
	 */
	public static void updateDCComponentStatusToCache(String monitorType,String dcComponentName,boolean status){
		try {
			Properties dcComponentDetails = null ;
			if (dcComponentStatusVsType.get(monitorType) != null ) {
				dcComponentDetails = (Properties) dcComponentStatusVsType.get(monitorType);
			} else {
				dcComponentDetails = new Properties();
				dcComponentStatusVsType.put(monitorType, dcComponentDetails);
			}
			dcComponentDetails.put(dcComponentName, status);
		} catch (Exception e) {

			AMLog.debug("Caching of DC Component ::"+dcComponentName+" of Monitor Type::'"+monitorType+" with status ::"+status+" failed");
			e.printStackTrace();
		}
	}


	/*
	 * This method returns the polling interval of the dccomponent for the given resource after evaluating its condition.
	 * If the condition passed and the resource has CONDITION_FAILED as polling interval, the polling interval of the type is used.
	 */
	public static int getDifferentialPollingIntervalForID(String dcComponentName, Properties values,String resId, String monType,String addOrUpdate){
		//get properties from confmonitor
		Properties dcComponentProps = ConfMonitorConfiguration.getInstance().getDCComponentDetails(monType, dcComponentName);
		String condition  =  dcComponentProps.getProperty("Condition");
		ArrayList variableList = (ArrayList) dcComponentProps.get("Variables");
		// Stays true when the component has no condition or when resId is the type id, so
		// type-level intervals are never condition checked.
		boolean isConditionPassed = true;
		String baseId = Constants.getTypeId(monType);
		if(condition != null && !condition.trim().equals("") &&  !baseId.equals(resId)) {
			// Configuration attribute values for the resource come from DBUtil.configdetailsCache;
			// argument values come from the passed values or are read from the database.
			Properties valProps = getPropertiesToCheckConditions(monType, resId, values);
			Properties objValues = getValuesForVariables(variableList, valProps, "DCC");
			// With no variables, or no values object, the condition is treated as passed.
			if(variableList != null && !variableList.isEmpty() && objValues != null) {
				isConditionPassed = evaluateCondition(objValues, variableList, condition);
			}
		}
		//If the condition is passed then just fetch the polling interval from configuration
		if(isConditionPassed && addOrUpdate.equals("ADD")){
			// Type id: the XML default; any other resource: the type's cached interval (0 when the
			// type has no row).
			int pollingInterval = (resId.equals(baseId)) ? getPollingIntervalConfiguredInXML(dcComponentProps) : getPollingIntervalForId(baseId, dcComponentName);
			return pollingInterval;
		}
		// Current interval for the resource, resolved through the cache and the type fallback in
		// getPollingIntervalForId.
		int pollingInterval = getPollingIntervalForId(resId, dcComponentName);
		//if the condition passes for a resource marked as condition failed, take the polling interval of the type; if it fails, mark it unless data collection is disabled
		if(isConditionPassed && pollingInterval == CONDITION_FAILED) {
			pollingInterval = getPollingIntervalForId(baseId, dcComponentName);
		}else if( !isConditionPassed &&  pollingInterval != DONT_COLLECT_DATA) {
			pollingInterval = CONDITION_FAILED;
		}
		return pollingInterval;
	}

	/**
	 * Example: Show-Polling-Options "YES" with Default-Polling-Interval "60" gives 60; without
	 * those, Default "ENABLE" gives 0 and any other Default gives -1.
	 */
	public static int getPollingIntervalConfiguredInXML(Properties dcComponentProps) {
		int pollingInterval = 0;
		String showPollingOption = dcComponentProps.getProperty("Show-Polling-Options");
		String defaultStatus = dcComponentProps.getProperty("Default");
		if((showPollingOption != null) && (showPollingOption.equalsIgnoreCase("YES"))
				&& (dcComponentProps.getProperty("Default-Polling-Interval") != null)){
			// Throws NumberFormatException to the caller when the configured value is not an
			// integer.
			pollingInterval = Integer.parseInt(dcComponentProps.getProperty("Default-Polling-Interval"));
		} else {
			if(defaultStatus.equals("ENABLE")) {
				pollingInterval = EVERY_POLLING;
			} else {
				pollingInterval = DONT_COLLECT_DATA;
			}
		}
		return pollingInterval;
	}


	/**
	 * Called per poll; writes into propsSendToDCClass under "DCComponents" a Properties of
	 * component name to Boolean telling the data collection class whether to collect that
	 * component now.
	 */
	public static void getDCComponentsStatus(String monitorType,int resourceId, long collectionTime,Properties propsSendToDCClass){
		LinkedHashMap dcComponentsMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
		if (dcComponentsMap != null && !dcComponentsMap.isEmpty()) {
			Properties dcComponentVsStatus = new Properties();
			Iterator dcComponents = dcComponentsMap.keySet().iterator();
			while(dcComponents.hasNext()){
				String dcComponentName = (String) dcComponents.next();

				//fetch the component entry from cache
				//check whether the component is added for monitor or not
				if(isDCComponentEnabledForId(resourceId,dcComponentName)) {
					//fetch polling interval for the given id if not present use the type
					int pollingInterval = getPollingIntervalForId(resourceId+"", dcComponentName);
					//check whether the time elapsed since lastCollectiontime has reached the pollinterval
					//if so then send status as true and update the lastCollectionTime with the collection time in cache and AM_MONITOR_DISABLECOLLECTION table
					long lastCollectedTime = getLastCollectedTime(resourceId+"", dcComponentName);
					// Example: interval 60 and last collection 45 minutes ago gives false; 61
					// minutes gives true and the new collection time is saved.
					boolean allowDataCollectionForThispoll = CheckIfDataCollectionIsAllowed(pollingInterval, lastCollectedTime);
					// Every-poll components have no row to update, so their collection time is not
					// written.
					if(allowDataCollectionForThispoll && pollingInterval != 0) {
						updateDCComponentCollectionTime(resourceId, dcComponentName, collectionTime);
					}
					//return status to post data collectionclass as properties
					dcComponentVsStatus.put(dcComponentName, allowDataCollectionForThispoll);
				} else {
					//return status to post data collectionclass as properties
					dcComponentVsStatus.put(dcComponentName, false);
				}
			}
			// Only put when the type has at least one component, which the check above already
			// ensures.
			if(!dcComponentVsStatus.isEmpty()){
				propsSendToDCClass.put("DCComponents", dcComponentVsStatus);
			}
		}
	}

	/**
	 * True for every interval except -1, including -2, so components marked condition-failed are
	 * evaluated again when their variables change.
	 */
	public static boolean checkDCComponentStatusToUpdate(String monitorType,int resourceId,String dcComponentName){
		boolean dcComponentStatus = false;
		try{
			int pollingInterval = getPollingIntervalForId(resourceId+"", dcComponentName);
			if(pollingInterval != DONT_COLLECT_DATA){
				dcComponentStatus = true;
			}
		} catch (Exception e){
			e.printStackTrace();			
		}
		return dcComponentStatus;
	}

	/**
	 * Delegates with the id converted to a string.
	 */
	public static boolean isDCComponentEnabledForId(int resourceId,String dcComponentName){
		return isDCComponentEnabledForId(resourceId+"",dcComponentName);
	}

	/**
	 * Enabled means the resolved interval is 0 or positive; -1 and -2 both count as disabled.
	 */
	public static boolean isDCComponentEnabledForId(String resourceId,String dcComponentName){
		boolean status = false;
		try{
			int pollingInterval = getPollingIntervalForId(resourceId+"", dcComponentName);
			if(pollingInterval != DONT_COLLECT_DATA && pollingInterval != CONDITION_FAILED){
				status = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Resolution: no cache entry or no "PollingInterval" gives 0 (every poll); a stored Integer is
	 * returned; -3 marks "no monitor-level value" and resolves through the monitor's type.
	 */
	public static int getPollingIntervalForId(String resourceId,String dcComponentName){
		int pollingInterval = -3;
		Properties dcComponentProps = getDCComponentProps(resourceId,dcComponentName);
		if(dcComponentProps != null && dcComponentProps.get("PollingInterval") != null){
			try {
				// A value that is not an Integer fails the cast, leaves -3 and so also falls back
				// to the type.
				pollingInterval = (Integer) dcComponentProps.get("PollingInterval");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//no monitor level polling interval is available, hence fetch it from the type
			if(pollingInterval == -3){
				// Looks up the resource's type name, then its type id, and reads the type-level
				// entry for the same component.
				String monType = DBUtil.getTypeName(Integer.parseInt(resourceId));
				String typeid = Constants.getTypeId(monType);
				pollingInterval = getPollingIntervalForId(typeid, dcComponentName);
			}
		} else {
			// No entry means no row in AM_MONITOR_DISABLECOLLECTION, which the tables use for
			// every poll.
			pollingInterval = 0;
		}
		return pollingInterval;
	}

	/**
	 * Returns the Properties object held in the cache itself, so callers that put into it change
	 * the cache directly.
	 */
	public static Properties getDCComponentProps(String resourceId,String dcComponentName){
		Properties dcComponentProps = null;
		if(dcComponentVsId.get(resourceId) != null){
			try {
				HashMap dcComponentsMap = (HashMap) dcComponentVsId.get(resourceId);
				if(dcComponentsMap != null && dcComponentsMap.get(dcComponentName) != null){
					dcComponentProps = (Properties) dcComponentsMap.get(dcComponentName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dcComponentProps;
	}

	/**
	 * Drops every component entry and the UI removal list of one resource; used when a resource's
	 * state should be reloaded or forgotten.
	 */
	public static void removeDCComponentFromCache(String resourceId){
		if(dcComponentVsId.get(resourceId) != null){
			try {
				dcComponentVsId.remove(resourceId);
				// Only reached when the resource had component entries; a resource with just a UI
				// list keeps it.
				listOfUIElementsToRemove.remove(resourceId);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * -1 when the component has no recorded collection time; with any positive interval that makes
	 * the elapsed time huge, so collection is allowed.
	 */
	public static long getLastCollectedTime(String resourceId, String dcComponentName){
		long collectionTime = -1;
		try {
			Properties dcComponentProps = getDCComponentProps(resourceId, dcComponentName);
			if(dcComponentProps != null && dcComponentProps.get("CollectionTime") != null){
				collectionTime = (Long) dcComponentProps.get("CollectionTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectionTime;
	}

	/**
	 * Reads the Boolean stored by updateDCComponentStatusToCache; a type or component missing from
	 * the cache counts as disabled.
	 */
	public static boolean isDCComponentEnabledForType(String monitorType, String dcComponentName){
		boolean status = false;
		try {
			Properties dcComponentVsStatus = (Properties) dcComponentStatusVsType.get(monitorType);
			if(dcComponentVsStatus != null && dcComponentVsStatus.get(dcComponentName) != null){
				status = (Boolean) dcComponentVsStatus.get(dcComponentName);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * Checks presence only, whatever the stored flag; handlePerformanceDataCollection uses it to
	 * decide whether the global row must be inserted.
	 */
	public static boolean isDCComponentAvailableForType(String monitorType, String dcComponentName){
		boolean status = false;
		try {
			Properties dcComponentVsStatus = (Properties) dcComponentStatusVsType.get(monitorType);
			if(dcComponentVsStatus != null && dcComponentVsStatus.get(dcComponentName) != null){
				status = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * True when the id has a cache entry for the component, which matches having a row in
	 * AM_MONITOR_DISABLECOLLECTION once the caches are loaded.
	 */
	public static boolean isDCComponentAvailableForId(String resourceId, String dcComponentName){
		boolean status = false;
		try{
			Properties dcComponentProps = getDCComponentProps(resourceId,dcComponentName);
			if(dcComponentProps != null){
				status = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * This method checks whether data collection is allowed for the monitor based on polling interval and last polled time
	 * @param pollingInteval - polling interval in minutes
	 * @param lastCollectedTime - time in ms
	 */
	public static boolean CheckIfDataCollectionIsAllowed(int pollingInteval, long lastCollectedTime){
		// Elapsed time is counted in whole minutes by integer division, so interval 15 with 14
		// minutes 59 seconds elapsed gives 14 and returns false.
		boolean pollStatus = false;
		if(pollingInteval == EVERY_POLLING){
			pollStatus = true;
		}else if(pollingInteval == DONT_COLLECT_DATA || pollingInteval == CONDITION_FAILED){
			pollStatus = false;
		}else {
			try {
				long currentTime = System.currentTimeMillis();
				// lastCollectedTime of -1 or 0 gives an elapsed time of decades, so such
				// components are collected on the next poll.
				long timedifference = (currentTime - lastCollectedTime)/(60*1000);
				if(timedifference >= pollingInteval){
					pollStatus = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return pollStatus;
	}

	/**
	 * Each variable is bound in a JavaScript engine as "$" plus its name with its String value,
	 * then the condition is evaluated and its result cast to Boolean. Every variable must have a
	 * value, or the condition counts as failed without being evaluated. Example: variables
	 * ["ARG_x"] with value "1" bind $ARG_x = "1" before evaluation. Empty values, an empty
	 * variable list, a non-Boolean result or any script error all give false.
	 */
	public static boolean evaluateCondition(Properties values, ArrayList variableList, String condition){
		boolean isConditionPassed = false;
		if(values.isEmpty()) {
			return isConditionPassed;
		} 
		if(!variableList.isEmpty()){
			//only if the values of all the variables are present, then only evaluate
			boolean toProceed = false;
			//evaluate the condition 
			Iterator variables = variableList.iterator();
			// A new engine per call, so bindings from one condition never leak into another.
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName("js");
			while(variables.hasNext()){
				String variable = null;
				try{
					variable = (String) variables.next();
					String value = values.getProperty(variable);
					if(value != null){
						toProceed = true;
						// Values are bound as strings, so conditions comparing numbers see string
						// operands.
						engine.put("$"+variable, value);
					} else {
						toProceed = false;
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(toProceed){
				try{
					Object result = engine.eval(condition);
					isConditionPassed = (Boolean)result;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return isConditionPassed;
	}

	/**
	 * Adds the variable to listToAdd only when type is "ATTRIBUTE" and the attribute controls some
	 * data collection component; the list is later passed to updateDCComponentForResID.
	 */
	public static void checkToUpdateDCComponent(String variable,ArrayList listToAdd,String type){
		if(type.equals("ATTRIBUTE")){
			HashMap variableVsDCComponentMap = ConfMonitorConfiguration.getInstance().attributesCtrlingDC;
			if(variableVsDCComponentMap != null && variableVsDCComponentMap.containsKey(variable)){
				listToAdd.add(variable);
			}
		}
	}

	/**
	 * Same as the full form with no argument values, which are then read from the database when a
	 * condition needs them.
	 */
	public static void updateDCComponentForResID(String resid, ArrayList attListToChangeDCComponent,  String type ){
		updateDCComponentForResID(resid, attListToChangeDCComponent, type, null);
	}
	/**
	 * For each changed variable, every component it controls is re-evaluated for this resource
	 * with "UPDATE", skipping components set to -1, and the new intervals are applied in one call.
	 * type picks the variable-to-components map: configured attributes or the arguments of the
	 * resource's type.
	 */
	public static void updateDCComponentForResID(String resid, ArrayList attListToChangeDCComponent,  String type, Properties values){
		try {
			String monType = DBUtil.getResourceType(resid);
			HashMap dcComponentVsPollingInterval = new HashMap();
			 if(!attListToChangeDCComponent.isEmpty()){
				Iterator attListThatAreChanged = attListToChangeDCComponent.iterator();
				HashMap variableVsDCComponentMap = null;
				try{
					if("ATTRIBUTE".equals(type)){
						variableVsDCComponentMap = ConfMonitorConfiguration.getInstance().attributesCtrlingDC;
					}else if("ARGUMENT".equals(type)){
						variableVsDCComponentMap = ConfMonitorConfiguration.getInstance().getArgumentsCtrlingDCForType(monType); 
					}
					while(attListThatAreChanged.hasNext()){
						String variable = (String) attListThatAreChanged.next();
						// A variable missing from the map, or a type that matches neither map,
						// throws here and the inner catch ends the loop; intervals gathered so far
						// are still applied.
						ArrayList dcComponentsList = (ArrayList) variableVsDCComponentMap.get(variable);
						Iterator dcComponents = dcComponentsList.iterator();
						while(dcComponents.hasNext()){
							String dcComponentName = (String) dcComponents.next();
							if(checkDCComponentStatusToUpdate(monType, Integer.parseInt(resid), dcComponentName)){
								int pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, resid, monType, "UPDATE");
								dcComponentVsPollingInterval.put(dcComponentName,new Integer(pollingInterval));
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} 
			// Nothing is written when no component needed re-evaluation.
			if(dcComponentVsPollingInterval != null && !dcComponentVsPollingInterval.isEmpty()){
			 updateDCComponentPollingInterval(resid,dcComponentVsPollingInterval);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cache is updated only after the database update succeeds, so the two agree on the
	 * collection time used by CheckIfDataCollectionIsAllowed.
	 */
	public static void updateDCComponentCollectionTime(int resourceId,String dcComponentName,long collectionTime){
		PreparedStatement updatedcComponent = null;
		try{
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_MONITOR_DISABLECOLLECTION set LAST_COLLECTION_TIME=? WHERE RESOURCEID=? and COMPONENTNAME=?");
			updatedcComponent.setLong(1, collectionTime);
			updatedcComponent.setInt(2, resourceId);
			updatedcComponent.setString(3, dcComponentName);
			updatedcComponent.executeUpdate();
			updateCollectionTimeInCache(resourceId, dcComponentName, collectionTime);
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			try {
				updatedcComponent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Passing -3 to addDCComponentToCache keeps a cached interval untouched; a collection time of
	 * 0 or less is not stored by that path.
	 */
	public static void updateCollectionTimeInCache(int resourceId, String dcComponentName,long collectionTime){
		Properties dcComponentProps = getDCComponentProps(resourceId+"", dcComponentName);
		try {
			if(dcComponentProps != null && dcComponentProps.get("CollectionTime") != null){
				dcComponentProps.put("CollectionTime",new Long(collectionTime));
			} else{
			addDCComponentToCache(resourceId, dcComponentName, collectionTime, -3);
		   }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Passing collection time 0 to addDCComponentToCache leaves the collection time unset;
	 * intervals -1 and -2 are stored because only -3 and below are ignored.
	 */
	public static void updatePollingIntervalInCache(int resourceId, String dcComponentName,int pollingInterval){
		Properties dcComponentProps = getDCComponentProps(resourceId+"", dcComponentName);
		try{
		if(dcComponentProps != null && dcComponentProps.get("PollingInterval") != null){
			dcComponentProps.put("PollingInterval",new Integer(pollingInterval));
		}
		else{
			addDCComponentToCache(resourceId, dcComponentName, 0, pollingInterval);
		   }
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Get-or-create of the resource map and the component Properties; collectionTime is stored
	 * only when positive and pollingInterval only when above -3, so those values act as "leave
	 * unchanged". Example: (101, "X", 0, -2) stores PollingInterval -2 and no CollectionTime.
	 */
	public static void addDCComponentToCache(int resourceId,String dcComponentName,long collectionTime, int pollingInterval){
		HashMap dcComponentsMap = null;
		if(dcComponentVsId.get(resourceId+"") != null) {
			dcComponentsMap = (HashMap) dcComponentVsId.get(resourceId+"");
		}else{
			dcComponentsMap = new HashMap();
			dcComponentVsId.put(resourceId+"", dcComponentsMap);
		}
		Properties dcComponentProps = null;
		if(dcComponentsMap.get(dcComponentName) != null){
			dcComponentProps = (Properties) dcComponentsMap.get(dcComponentName);
		}else{
			dcComponentProps = new Properties();
			dcComponentsMap.put(dcComponentName,dcComponentProps);
		}
		try {
			if(collectionTime > 0){
			dcComponentProps.put("CollectionTime",new Long(collectionTime));
		}
			if(pollingInterval > -3){
				dcComponentProps.put("PollingInterval",new Integer(pollingInterval));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each entry is sorted into a batch by comparing old and new interval: old 0 (no row) and new
	 * non-zero inserts; new 0 deletes; anything else updates. Example: 0 to 30 inserts, 30 to 0
	 * deletes, 30 to -1 updates. The cache is updated per component and UI elements are refreshed
	 * for all of them at the end.
	 */
	public static void updateDCComponentPollingInterval(String resourceId, HashMap dcComponentVsPollingInterval){
		PreparedStatement updatedcComponent = null;
		PreparedStatement deletedcComponent = null;
		PreparedStatement insertdcComponent = null;
		try{
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Update", "MONITOR"));
			deletedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Delete", "MONITOR"));
			insertdcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert", "MONITOR"));
			Iterator dcComponents = dcComponentVsPollingInterval.keySet().iterator();
			while(dcComponents.hasNext()){
				Properties values =null;
				String dcComponentName = (String) dcComponents.next();
				// Read before the cache is updated below, so it is still the old value that
				// decides insert, delete or update.
				int currentPollingInterval = getPollingIntervalForId(resourceId, dcComponentName);
				int pollingIntervalToUpdate = (Integer) dcComponentVsPollingInterval.get(dcComponentName);
				values = new Properties();
				values.put("RESID", Integer.valueOf(resourceId));
				values.put("NAME", dcComponentName);
				values.put("STATUS", (pollingIntervalToUpdate < 0) ? "false" : "true");
				values.put("POLLINTERVAL", new Integer(pollingIntervalToUpdate));
				if(currentPollingInterval == EVERY_POLLING && pollingIntervalToUpdate != EVERY_POLLING){
					// A new non-negative interval starts from the monitor's last data collection
					// time, so the first skip is counted from the last poll rather than from epoch
					// zero.
					if(pollingIntervalToUpdate >= 0)
					{	
						long lastCollectionTime = DBUtil.getMonitorLastDataCollectionTime(Integer.parseInt(resourceId));
						values.put("LAST_COLLECTION_TIME", lastCollectionTime);
						updateCollectionTimeInCache(Integer.parseInt(resourceId), dcComponentName, lastCollectionTime);
					}
					setValues(insertdcComponent, "Insert", values);
				}
				else if(pollingIntervalToUpdate == EVERY_POLLING){
					setValues(deletedcComponent, "Delete", values);
				} else{
					setValues(updatedcComponent, "Update", values);
				}
				// Runs for every component whatever batch it went into.
				updatePollingIntervalInCache(Integer.parseInt(resourceId), dcComponentName, pollingIntervalToUpdate);
			}
			// Batches run as update, delete, insert inside one try, so an exception from one skips
			// those after it.
			try {
				updatedcComponent.executeBatch();
				deletedcComponent.executeBatch();
				insertdcComponent.executeBatch();
				
				updatedcComponent.clearBatch();
				deletedcComponent.clearBatch();
				insertdcComponent.clearBatch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			
				try {
					updatedcComponent.close();
					deletedcComponent.close();
					insertdcComponent.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
		// A null resource type makes updateUIElementsReliedOnDCComponents look it up from the
		// resource id.
		updateUIElementsReliedOnDCComponents(resourceId, new Vector(dcComponentVsPollingInterval.keySet()), null);
	}
	
	/**
	 * Type statuses are loaded before per-resource details; both loads add to the existing maps
	 * and do not clear them first.
	 */
	public static void cacheDCComponents(){
		try{
			cacheDCComponentStatusVsType();
			cacheDCComponentDetailsVsId();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void cacheDCComponentStatusVsType(){
		String query = "select MONITORTYPE,COMPONENTNAME,STATUS from AM_GLOBAL_DISABLECOLLECTION order by MONITORTYPE";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				boolean status = false;
				String monType = rs.getString("MONITORTYPE");
				String dcComponentName = rs.getString("COMPONENTNAME");
				String dcStatus = rs.getString("STATUS");
				// "false" and "never" in any case disable the component; every other stored value
				// enables it.
				status = !(dcStatus.equals("false") || dcStatus.equalsIgnoreCase("never"));
				updateDCComponentStatusToCache(monType,dcComponentName,status);
			}
		} catch (Exception e){
			e.printStackTrace();
		}finally {
			try {
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		AMLog.debug("Cached Details DC Component Status Vs Type::"+dcComponentStatusVsType);
	}

	public static void cacheDCComponentDetailsVsId(){
		String query = "select RESOURCEID,COMPONENTNAME,POLL_FREQUENCY,LAST_COLLECTION_TIME from AM_MONITOR_DISABLECOLLECTION order by RESOURCEID";
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				int resourceId = rs.getInt("RESOURCEID");
				String dcComponentName = rs.getString("COMPONENTNAME");
				// A NULL POLL_FREQUENCY reads as 0 and is cached as every poll; a NULL
				// LAST_COLLECTION_TIME reads as 0 and is not cached.
				int pollingInterval = rs.getInt("POLL_FREQUENCY");
				long collectionTime = rs.getLong("LAST_COLLECTION_TIME");
				addDCComponentToCache(resourceId, dcComponentName, collectionTime, pollingInterval);
			}
		} catch (Exception e){
			e.printStackTrace();
		}finally {
			try {
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}


	/**
	 * Returns one page of the type's monitors with each one's interval and status for a component,
	 * or null when the component is not configured for the type. filterBy is "ALL", "0" (monitors
	 * without a row), an interval, or search text when monitorDetails "isSearch" is "true".
	 * monitorDetails must hold "isSearch" and "TotalNumberOfMonitors" as strings, and the latter
	 * is overwritten with the filtered count.
	 */
	public static ArrayList getMonitorsVsDCComponentStatus(String monitorType, String dcComponentName, String selectedPage, String noOfRows, String filterBy, Properties monitorDetails){
		// only data collection components configured for the monitor type are listed
		LinkedHashMap configuredDCComponents = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
		if(configuredDCComponents == null || dcComponentName == null || !configuredDCComponents.containsKey(dcComponentName)) {
			return null;
		}
		String isSearch = (String)monitorDetails.get("isSearch");
		String filterByCondition = getFilterByCondition(filterBy, isSearch);
		// The left outer join with COALESCE reports monitors without a row as interval 0 and
		// status "true", matching how the caches treat a missing row.
		String query ="select AM_ManagedObject.RESOURCEID,DISPLAYNAME,COALESCE(POLL_FREQUENCY, 0 ) POLL_FREQUENCY,COALESCE(STATUS, 'true' ) STATUS from AM_ManagedObject "+
				"left outer join AM_MONITOR_DISABLECOLLECTION on AM_ManagedObject.RESOURCEID=AM_MONITOR_DISABLECOLLECTION.RESOURCEID and componentname='"+dcComponentName+"' where type='"+monitorType+"'"+filterByCondition;
		// For the every-poll filter without search, only monitors with no row for this component
		// are selected.
		if(filterBy.equals("0") && isSearch.equals("false")) {
			query = "select AM_ManagedObject.RESOURCEID,DISPLAYNAME,'0' POLL_FREQUENCY,'true' STATUS from AM_ManagedObject where  type='"+monitorType+"' and resourceid not in (select AM_MONITOR_DISABLECOLLECTION.RESOURCEID from AM_MONITOR_DISABLECOLLECTION where componentname='"+dcComponentName+"')";
		}
		ArrayList<Properties> monitorsList = null;
		
		try {
			// Example: page 3 with 25 rows gives start index 50 and a limit of 26, one more row
			// than the page size.
			int limit = Integer.parseInt(noOfRows)+1;
			int startIndex = (Integer.parseInt(selectedPage)-1)*Integer.parseInt(noOfRows);
			query = DBQueryUtil.addLimit(query, startIndex, limit,"AM_ManagedObject.DISPLAYNAME");
			monitorsList =  DBUtil.getPropertiesList(query);
			int selectedNoOfRows = Integer.parseInt(noOfRows);
			int totalMonitorsInType  = Integer.parseInt((String) monitorDetails.get("TotalNumberOfMonitors"));
			// The count is redone only when the type has more monitors than one page and a filter
			// or search narrows the list.
			if(totalMonitorsInType > selectedNoOfRows && !filterBy.equals("ALL")) {
				String countQuery = "select count(AM_MONITOR_DISABLECOLLECTION.RESOURCEID) from AM_MONITOR_DISABLECOLLECTION,AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_MONITOR_DISABLECOLLECTION.RESOURCEID "
						+ "and type='"+monitorType+"' and componentname='"+dcComponentName+"'"+filterByCondition;
				if(isSearch.equals("true")) {
					countQuery = "select count(AM_ManagedObject.RESOURCEID) from AM_ManagedObject where type='"+monitorType+"'"+filterByCondition;
				}
				int count = DBUtil.getCount(countQuery);
				// For filter "0" the rows counted are the monitors that have a row, so the
				// every-poll count is the type total minus that number.
				if(filterBy.equals("0")) {
					count = (totalMonitorsInType-count);
				}
				monitorDetails.put("TotalNumberOfMonitors", String.valueOf(count));
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return monitorsList;
	}

	/**
	 * Search text becomes a LIKE on DISPLAYNAME or RESOURCENAME (ILIKE on PostgreSQL, for
	 * case-insensitive matching); a numeric filter other than "0" becomes an equality on
	 * POLL_FREQUENCY; "ALL", "0" and non-numeric filters add nothing. Example: "-1" gives " AND
	 * POLL_FREQUENCY=-1 ".
	 */
	public static String getFilterByCondition(String filterBy, String isSearch) {
		String condition = "";
		if(isSearch.equals("true")) {
			String likeString = "like";
			if(DBQueryUtil.isPgsql()) {
				likeString = "ilike";
			}
			// escape quotes so the search text stays inside the SQL literal
			String searchText = filterBy.replace("'", "''");
			condition = " AND (DISPLAYNAME "+likeString+" '%"+searchText+"%' OR RESOURCENAME "+likeString+" '%"+searchText+"%')";
		}  else if(!filterBy.equals("ALL") && !filterBy.equals("0") && filterBy.matches("-?\\d+")) {
			condition = " AND POLL_FREQUENCY="+filterBy+" ";
		}
		return condition;
	}

	/**
	 * dcComponentVsStatus maps component name to a status String written as is to
	 * AM_GLOBAL_DISABLECOLLECTION; the cache gets Boolean.valueOf of it, so only "true" in any
	 * case counts as enabled. The per-monitor intervals in dcComponentPropsVsIds are applied
	 * afterwards.
	 */
	public static void updateDCComponentForType(String monitorType, Properties dcComponentVsStatus, Properties dcComponentPropsVsIds){
		PreparedStatement updatedcComponent = null;
		try{
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Update", "GLOBAL"));
			Iterator dcComponents = dcComponentVsStatus.keySet().iterator();
			while(dcComponents.hasNext()){
				try {
					String dcComponentName = (String) dcComponents.next();
					String status = (String) dcComponentVsStatus.get(dcComponentName);
					updatedcComponent.setString(1, status);
					updatedcComponent.setString(2, monitorType);
					updatedcComponent.setString(3, dcComponentName);
					updatedcComponent.addBatch();
					updateDCComponentStatusToCache(monitorType, dcComponentName, Boolean.valueOf(status));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				updatedcComponent.executeBatch();
				updatedcComponent.clearBatch();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs after the global batch even if that batch threw, since its exception is caught
			// just above.
			updatedcComponentInMonitorsTable(dcComponentPropsVsIds,monitorType);			
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			try {
				updatedcComponent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}


	/**
	 * dcComponentPropsVsIds maps component name to Properties of resource id string to Properties
	 * holding an Integer "PollingInterval". Each resource goes into an insert, delete or update
	 * batch by the same old/new interval rule as updateDCComponentPollingInterval, and the batches
	 * run once per component.
	 */
	public static void updatedcComponentInMonitorsTable(Properties dcComponentPropsVsIds, String monitorType){
		PreparedStatement updatedcComponent = null;
		PreparedStatement deletedcComponent = null;
		PreparedStatement insertdcComponent = null;
		try{
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Update", "MONITOR"));
			deletedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Delete", "MONITOR"));
			insertdcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert", "MONITOR"));
			Iterator dcComponents = dcComponentPropsVsIds.keySet().iterator();
			while(dcComponents.hasNext()){
				String dcComponentName = (String) dcComponents.next();
				Properties resIdProps =  (Properties) dcComponentPropsVsIds.get(dcComponentName);
				Iterator resIds = resIdProps.keySet().iterator();
				while(resIds.hasNext()){
					try {
						int resourceId = Integer.parseInt((String)resIds.next());
						Properties dcComponentPropsVsresId = (Properties) resIdProps.get(resourceId+"");
						Properties values =null;
						int currentPollingInterval = getPollingIntervalForId(resourceId+"", dcComponentName);
						// An entry with no "PollingInterval" throws when unboxed below and only
						// that resource is skipped by the per-resource catch.
						Integer pollingIntervalToUpdate = (Integer) dcComponentPropsVsresId.get("PollingInterval");
						values = new Properties();
						values.put("RESID", new Integer(resourceId));
						values.put("NAME", dcComponentName);
						values.put("STATUS", (pollingIntervalToUpdate < 0) ? "false" : "true");
						values.put("POLLINTERVAL", new Integer(pollingIntervalToUpdate));
						// Resources marked condition-failed keep their marker; a type-wide change
						// does not override a failed condition.
						if(currentPollingInterval == CONDITION_FAILED) {
							continue;
						} else if(currentPollingInterval == EVERY_POLLING && pollingIntervalToUpdate != EVERY_POLLING){
							if(pollingIntervalToUpdate >= 0) {
								long lastCollectionTime = DBUtil.getMonitorLastDataCollectionTime(resourceId);
								values.put("LAST_COLLECTION_TIME", lastCollectionTime);
								updateCollectionTimeInCache(resourceId, dcComponentName, lastCollectionTime);
							}
							setValues(insertdcComponent, "Insert", values);
						}
						else if(pollingIntervalToUpdate == EVERY_POLLING){
							setValues(deletedcComponent, "Delete", values);
						}else {
							setValues(updatedcComponent, "Update", values);
						}
						// The UI refresh runs per resource, right after its cache update, so
						// conditions on "DCC_" variables see the new interval.
						updatePollingIntervalInCache(resourceId, dcComponentName, pollingIntervalToUpdate);
						Vector<String> dcComponentList = new Vector<String>();
						dcComponentList.add(dcComponentName);
						updateUIElementsReliedOnDCComponents(resourceId+"", dcComponentList, monitorType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					updatedcComponent.executeBatch();
					deletedcComponent.executeBatch();
					insertdcComponent.executeBatch();
					
					updatedcComponent.clearBatch();
					deletedcComponent.clearBatch();
					insertdcComponent.clearBatch();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				updatedcComponent.close();
				insertdcComponent.close();
				deletedcComponent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * A null list does nothing; a null resourceType is looked up from the resource id.
	 */
	public static void updateUIElementsReliedOnDCComponents(String resourceId,Vector dcComponentsList, String resourceType){
		if(dcComponentsList != null) {
			if(resourceType == null) {
				resourceType = DBUtil.getResourceType(resourceId);
			}
			updateUIElementsStatusForId(resourceId, resourceType, dcComponentsList, "DCCOMPONENT");
		}
	}
	
	/**
	 * Inserts one row per managed object of the type with a single INSERT ... SELECT, then mirrors
	 * the same interval into the cache for each resource id of the type.
	 */
	public static void addExistingMonitorsVsDCComponents(String monitorType, String dcComponentName, int pollingInterval, String status) {
		String insertQuery = "insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY) "
				+ "(select RESOURCEID,'"+dcComponentName+"','"+status+"',"+pollingInterval+" from AM_ManagedObject where TYPE='"+monitorType+"')";
		try {
			AMConnectionPool.executeUpdateStmt(insertQuery);
			//AM_MONITOR_DISABLECOLLECTION has been updated hence update the cache
			Vector<String> moList = DBUtil.getResIdsOfGivenResTypes(monitorType);
			for(String resourceId : moList) {
				updatePollingIntervalInCache(Integer.parseInt(resourceId), dcComponentName, pollingInterval);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Joins the ids with commas and delegates; a null or empty list does nothing.
	 */
	public static void bulkUpdatePollingStatus(String dcComponentName, ArrayList resourceIds, int pollingInterval, String monitorType) {
		StringBuffer resIdsWithComma = new StringBuffer();
		if(resourceIds != null && !resourceIds.isEmpty()) {
			Iterator resIDs = resourceIds.iterator();
			while(resIDs.hasNext()) {
				String resourceid = (String)resIDs.next();
				if(resIdsWithComma.length() != 0) { resIdsWithComma.append(","); }
				resIdsWithComma.append(resourceid);
			}
			bulkUpdatePollingStatus(dcComponentName, resIdsWithComma.toString(), pollingInterval, monitorType);
		}
	}
	
	/**
	 * First updates the rows of all listed resources in one statement (or deletes them for
	 * interval 0), leaving rows at -2 alone. A second pass then inserts rows for resources that
	 * had none, since the UPDATE could not touch them, updates the cache and refreshes UI elements
	 * for each resource.
	 */
	public static void bulkUpdatePollingStatus(String dcComponentName, String resourceIds, int pollingInterval, String monitorType) {
		PreparedStatement bulkStmt = null;
		try {
			String status = (pollingInterval < 0) ? "false" : "true";
			StringBuffer resIdList = new StringBuffer();
			StringTokenizer idTokens = new StringTokenizer(resourceIds,",");
			while(idTokens.hasMoreTokens()) {
				if(resIdList.length() != 0) { resIdList.append(","); }
				// Each id is parsed as an int before it is placed in the IN list, so the list
				// holds only integers.
				resIdList.append(Integer.parseInt(idTokens.nextToken().trim()));
			}
			String query = "UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY="+pollingInterval+", STATUS='"+status+"' WHERE RESOURCEID in ("+resIdList+") and COMPONENTNAME=? and POLL_FREQUENCY != -2";
			if(pollingInterval == EVERY_POLLING) {
				query = "DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID in ("+resIdList+") and COMPONENTNAME=? and POLL_FREQUENCY != -2";
			}
			bulkStmt = AMConnectionPool.getConnection().prepareStatement(query);
			bulkStmt.setString(1, dcComponentName);
			bulkStmt.executeUpdate();
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			try {
				if(bulkStmt != null) {
					bulkStmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		PreparedStatement insertdcComponent = null;
		
		try {
			StringTokenizer resIds = new StringTokenizer(resourceIds,",");
			boolean insertRow = false;
			while(resIds.hasMoreTokens()) {
				int resourceId = Integer.parseInt(resIds.nextToken());
				// Still the old value here, because the cache is updated only after this check;
				// that is how resources without a row are found.
				int currentPollingInterval = getPollingIntervalForId(resourceId+"", dcComponentName);
				if(currentPollingInterval == CONDITION_FAILED) {
					continue;
				}else if(currentPollingInterval == EVERY_POLLING && pollingInterval != EVERY_POLLING){
					// Prepared lazily, so no insert statement is opened when every resource
					// already had a row.
					if(insertdcComponent == null) {
						insertdcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert", "MONITOR"));
					}
					Properties values = new Properties();
					values.put("RESID", resourceId);
					values.put("NAME", dcComponentName);
					values.put("STATUS", (pollingInterval < 0) ? "false" : "true");
					values.put("POLLINTERVAL", pollingInterval);
					if(pollingInterval >= 0) {
						long lastCollectionTime = DBUtil.getMonitorLastDataCollectionTime(resourceId);
						values.put("LAST_COLLECTION_TIME", lastCollectionTime);
						updateCollectionTimeInCache(resourceId, dcComponentName, lastCollectionTime);
					}
					setValues(insertdcComponent, "Insert", values);
					insertRow = true;
				}
				// Applied to every listed resource not marked -2, whether it was inserted or
				// updated above.
				updatePollingIntervalInCache(resourceId, dcComponentName, pollingInterval);
				Vector<String> dcComponentList = new Vector<String>();
				dcComponentList.add(dcComponentName);
				updateUIElementsReliedOnDCComponents(resourceId+"", dcComponentList, monitorType);
			}
			if(insertRow) {
				try {
					insertdcComponent.executeBatch();
					insertdcComponent.clearBatch();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			try {
				if(insertdcComponent != null) { 
					insertdcComponent.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Compares against the cached type flag, where a missing entry counts as disabled.
	 */
	public static boolean isStatusChanged(String monitorType, String dcComponentName, boolean status){
		boolean existingStatus = isDCComponentEnabledForType(monitorType, dcComponentName);
		return (existingStatus != status);
	}

	/**
	 * Compares against the resolved interval, where a missing entry counts as 0.
	 */
	public static boolean isPollingIntervalChanged(String resourceId ,String dcComponentName, int pollingInterval){
		int existingPollingInterval = getPollingIntervalForId(resourceId, dcComponentName);
		return (existingPollingInterval != pollingInterval);
	}

	/**
	 * Returns null when the resource type has no UI conditions; otherwise returns the cached list,
	 * rebuilding it when it is missing or empty, and for type "HBase" on every call.
	 */
	public static ArrayList getListOfUIElementsToRemove(String resourceId, String resourceType) {
		ArrayList listToRemove = null;
		try {
			if(ConfMonitorConfiguration.getInstance().isUIConditionsAvailableForResourceType(resourceType)) {
				listToRemove = getUIElementsListToRemove(resourceId);
				if(listToRemove == null || listToRemove.isEmpty() || "HBase".equals(resourceType)){
					listToRemove = getUIElementsToRemove(resourceId, resourceType);
					setUIElementsListToRemove(resourceId,listToRemove);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listToRemove;
	}

	/**
	 * taskToDo "ADD" hides the element and "REMOVE" shows it again; nothing happens when the
	 * resource has no cached list yet.
	 */
	public static void updateUIElementRemovalList(String resourceType, String resourceId, String uiElementName, String taskToDo) {
			if(ConfMonitorConfiguration.getInstance().isUIConditionsAvailableForResourceType(resourceType)) {
				ArrayList listToRemove = getUIElementsListToRemove(resourceId);
				if(listToRemove != null) {
					if(taskToDo.equals("ADD") && !listToRemove.contains(uiElementName)) {
						listToRemove.add(uiElementName);
					} else if (taskToDo.equals("REMOVE") && listToRemove.contains(uiElementName)) {
						listToRemove.remove(uiElementName);
					}
				}
		}
	}
	/**
	 * Evaluates each conditional UI element of the type against the resource's current values;
	 * elements whose condition fails, including ones with a variable missing a value, are listed
	 * for removal.
	 */
	public static ArrayList getUIElementsToRemove(String resourceId, String resourceType) {
		ArrayList listToRemove = new ArrayList();
		try {
			HashMap uiElementVsConditions = ConfMonitorConfiguration.getInstance().getUIElementsWithCondition(resourceType);
			if(!uiElementVsConditions.isEmpty()) {
				Iterator uiElements = uiElementVsConditions.keySet().iterator();
				Properties conditionProps = null;
				Properties valProps = getPropertiesToCheckConditions(resourceType, resourceId, null);
				while(uiElements.hasNext()) {
					String uiElement = (String) uiElements.next();
					conditionProps = (Properties) uiElementVsConditions.get(uiElement);
					boolean showUIElement = getUIElementStatus(conditionProps, valProps);
					if(!showUIElement){
						listToRemove.add(uiElement);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listToRemove;
	}
	
	/**
	 * Re-evaluates only the UI elements that depend on the given objects (all objects of objType
	 * controlling UI elements when null) and adds or removes each in the cached hide list. When
	 * the resource has no cached list yet, the full list is built instead.
	 */
	public static void updateUIElementsStatusForId(String resourceId, String resourceType, Vector objCtrlingUIElements, String objType) { //it may be attribute or dccomponent
		try {
			boolean isConditionsAvaliableInType = ConfMonitorConfiguration.getInstance().isUIConditionsAvailableForResourceType(resourceType);
			ArrayList objList = ConfMonitorConfiguration.getInstance().getObjectsCtrlingUIElements(resourceType, objType);
			if(isConditionsAvaliableInType && objList != null && !objList.isEmpty()) { //if it is null then there is no ui elements to be controlled;
				objCtrlingUIElements = (objCtrlingUIElements != null) ? objCtrlingUIElements : new Vector(objList);
				ArrayList listToRemove = getUIElementsListToRemove(resourceId);
				if(listToRemove != null) {
					Iterator objectsList = objCtrlingUIElements.iterator();
					Properties valProps = getPropertiesToCheckConditions(resourceType, resourceId, null);
					HashMap uiElementVsConditions = ConfMonitorConfiguration.getInstance().getUIElementsWithCondition(resourceType);
					ArrayList uiElementList = null;
					while(objectsList.hasNext()) {
						String objName = (String)objectsList.next();
						uiElementList = ConfMonitorConfiguration.getInstance().getUIElementsReliedOnObjects(resourceType, objType, objName);
						if(uiElementList != null) {
							Iterator uiElements = uiElementList.iterator();
							while(uiElements.hasNext()) {
								String uiElementName = (String)uiElements.next();
								Properties conditionProps = (Properties) uiElementVsConditions.get(uiElementName);
								boolean isConditionPassed = getUIElementStatus(conditionProps, valProps);
								// A passed condition means the element is shown, so it is taken
								// off the hide list.
								String taskToDo = (isConditionPassed ? "REMOVE" : "ADD");
								updateUIElementRemovalList(resourceType, resourceId, uiElementName, taskToDo);
							}
						}
					}
				}else{
					getListOfUIElementsToRemove(resourceId, resourceType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * returns false if the UI element is not supposed to be shown in details page
	 */
	public static boolean getUIElementStatus(Properties conditionProps, Properties valProps) {
		String resourceType = (String) valProps.get("RESOURCETYPE");
		String resourceId = (String)valProps.get("RESOURCEID");
		String condition =  (String) conditionProps.get("Condition");
		ArrayList variableList = (ArrayList) conditionProps.get("Variables");
		Properties values = getValuesForVariables(variableList, valProps, "UI");
		return evaluateCondition(values, variableList, condition);
	}
	
	/**
	 * Every prefix is four characters long, which getValuesForVariables relies on to strip it;
	 * e.g. "ARG_x" gives "ARGUMENT". Unknown prefixes give "".
	 */
	public static String getVariableType(String variable) {
		String type = "";
		if(variable.startsWith("ARG_")){
			type = "ARGUMENT";
		} else if(variable.startsWith("ATT_")){
			type = "ATTRIBUTE";
		} else if(variable.startsWith("DCC_")) {
			type = "DCCOMPONENT";
		}
		return type;
	}
	
	/**
	 * this values are the values of the variable at the time calling updateUIElements
	 */
	public static Properties getValuesForVariables(ArrayList variableList, Properties valProps, String elementType){
		Properties values = new Properties();
		String resourceType = (String) valProps.get("RESOURCETYPE");
		String resourceId = (String)valProps.get("RESOURCEID");
		Iterator variables = variableList.iterator();
		// The key is spelled "CONFIG-ATTIRBUTES" to match what getPropertiesToCheckConditions
		// stores.
		HashMap confAttributeValues = (HashMap) valProps.get("CONFIG-ATTIRBUTES");
		ArrayList argsList = null;
		Properties argsValues = null;
		while(variables.hasNext()){
			try{
				String variable = (String) variables.next();
				String type = getVariableType(variable);
				// A variable shorter than four characters throws here and is skipped by the
				// per-variable catch.
				String variableName = variable.substring(4,variable.length());
				if(type.equals("ATTRIBUTE") && confAttributeValues != null && confAttributeValues.get(variableName) != null){
					values.setProperty(variable, (String)confAttributeValues.get(variableName));
				} else if(type.equals("ARGUMENT")){
					argsValues = (Properties) valProps.get("ARGUMENT");
					if(argsValues == null || argsValues.isEmpty()){
						//argument values are not passed, hence fetch them for the resource
						argsList = null;
						// "UI" fetches the arguments that control UI elements; any other element
						// type fetches the arguments that control data collection components for
						// the type.
						if(elementType.equals("UI")){
							argsList = ConfMonitorConfiguration.getInstance().getObjectsCtrlingUIElements(resourceType, "ARGUMENT");
						} else{
							HashMap argsVsDCComponentList = ConfMonitorConfiguration.getInstance().getArgumentsCtrlingDCForType(resourceType);
							argsList = new ArrayList(argsVsDCComponentList.keySet());
						}
						argsValues = DBUtil.getConfArgumentsValuesForID(resourceType, resourceId, argsList);
					    // Stored back into valProps so later variables, and later calls sharing
					    // the same valProps, do not query the database again.
					    if(argsValues != null) {
					    	//put it in the common properties combo so that this call can be made for rest of the variables
					    	valProps.put("ARGUMENT", argsValues);
					    }
					}
					if( argsValues != null && argsValues.getProperty(variableName) != null){
						values.setProperty(variable, argsValues.getProperty(variableName));
					}
				} else if(type.equals("DCCOMPONENT")){
					values.setProperty(variable, String.valueOf(isDCComponentEnabledForId(resourceId, variableName)));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return values;
	}
	
	/**
	 * Bundles the resource type, id, cached configuration attributes (when present) and optional
	 * argument values into the Properties read by getValuesForVariables.
	 */
	public static Properties getPropertiesToCheckConditions(String resourceType,String resourceId,Properties argsValProps){
		Properties valProps = new Properties();
		valProps.put("RESOURCETYPE", resourceType);
		valProps.put("RESOURCEID", resourceId);
		HashMap confValues = (HashMap) DBUtil.configdetailsCache.get(resourceId);
		if(confValues != null){
			valProps.put("CONFIG-ATTIRBUTES", confValues);
		}
		if(argsValProps != null) {
			valProps.put("ARGUMENT", argsValProps);
		}
		return valProps;
	}
	
	/**
	 * Parameter order: global insert (type, component, status, mapped list); monitor insert
	 * (resource id, component, status, interval, last collection time); global update (status,
	 * type, component); monitor update (interval, status, resource id, component); delete
	 * (resource id, component). An unknown transaction type returns "".
	 */
	public static String getStatement(String transactionType, String tableName)
	{
		String stmt = "";
		if(transactionType.equals("Insert")){
			stmt = (tableName.equals("GLOBAL")) ? "Insert into AM_GLOBAL_DISABLECOLLECTION values (?,?,?,?)" :"INSERT INTO AM_MONITOR_DISABLECOLLECTION values (?,?,?,?,?)";
		} else if(transactionType.equals("Delete")){
			stmt = "DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID=? and COMPONENTNAME=?";
		} else if(transactionType.equals("Update")){
			stmt = (tableName.equals("GLOBAL")) ? "UPDATE AM_GLOBAL_DISABLECOLLECTION set STATUS=? WHERE MONITORTYPE=? and COMPONENTNAME=?" : "UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY=?,STATUS=? WHERE RESOURCEID=? and COMPONENTNAME=?";
		}
		return stmt;
	}
	
	/**
	 * Fills the statement from "RESID" and "POLLINTERVAL" as Integer, "NAME" and "STATUS" as
	 * String and optional "LAST_COLLECTION_TIME" as Long, then queues it; casts that fail are
	 * printed and nothing is queued for that entry.
	 */
	public static void setValues(PreparedStatement pStatement,String transactionType,Properties values)
	{
		try {
			if(transactionType.equals("Insert")){
				pStatement.setInt(1, (Integer) values.get("RESID"));
				pStatement.setString(2, (String) values.get("NAME"));
				pStatement.setString(3, (String) values.get("STATUS"));
				pStatement.setInt(4, (Integer) values.get("POLLINTERVAL"));
				// Without a collection time the row starts at 0, which lets the next poll collect
				// the component.
				if(values.get("LAST_COLLECTION_TIME") != null && values.get("LAST_COLLECTION_TIME") != "") {
					pStatement.setLong(5, (Long) values.get("LAST_COLLECTION_TIME"));
				} else {
					pStatement.setLong(5, 0);
				}
			} else if(transactionType.equals("Delete")){
				pStatement.setInt(1, (Integer) values.get("RESID"));
				pStatement.setString(2, (String) values.get("NAME"));
				pStatement.addBatch();
			} else if(transactionType.equals("Update")){
				pStatement.setInt(1, (Integer) values.get("POLLINTERVAL"));
				pStatement.setString(2, (String) values.get("STATUS"));
				pStatement.setInt(3, (Integer) values.get("RESID"));
				pStatement.setString(4, (String) values.get("NAME"));
			}
			pStatement.addBatch();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "isEnabled" from the type cache, "Display" from the component's configured Display
	 * passed through FormatUtil.getString, and the type-level "PollingInterval" (0 when the type
	 * has no row).
	 */
	public static Properties getDCComponentPropsForUI(String monitorType,String dcComponentName){
		Properties props = new  Properties();
		try{
			String typeId = Constants.getTypeId(monitorType);
			LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
			Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(dcComponentName);
			props.put("isEnabled", isDCComponentEnabledForType(monitorType, dcComponentName));
			props.put("Display", FormatUtil.getString(dcComponentProps.getProperty("Display")));
			props.put("PollingInterval", getPollingIntervalForId(typeId, dcComponentName));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Returns the list held in the map itself, so changes to it change the cached state; null when
	 * none has been built.
	 */
	public static ArrayList getUIElementsListToRemove(String resourceId){
		return listOfUIElementsToRemove.get(resourceId);
	}
	
	/**
	 * Replaces any earlier list for the resource.
	 */
	public static void setUIElementsListToRemove(String resourceId,ArrayList listToRemoveFromDetailsPage){
		listOfUIElementsToRemove.put(resourceId,listToRemoveFromDetailsPage);
	}
}
