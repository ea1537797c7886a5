/*
 * Moves a monitor type onto the configuration-file model. It checks a per-type global config flag,
 * deletes the type's resource-type row and stops its old data collection. It then re-links the
 * type's scalar and tabular attributes, and renames and retypes the child managed objects found
 * under its monitors. Tabular child objects get the type "<monitorType>_<table>_ROW" and a name
 * built from the table, the display name and the parent id, or from a pattern the XML parser
 * supplies. A separate global flag guards the one-time table migration in
 * initConfMonitorMigration. Most database errors are printed and logged; migrateAttributesAndMOs
 * and updateChildMOs rethrow them to the caller.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMDataArchiverImpl;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorXMLParser;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfMonitorMigration {
	
	/**
	 * Global config key whose true value marks the shared conf-table migration in
	 * initConfMonitorMigration as done.
	 */
	public static final String CONFTABLES_MIGRATION_KEY = "CONFTABLEMIGRATION";
	/**
	 * Appended to the upper-cased type name to form each per-type flag key, as
	 * getMigrationGlobalConfigKey does.
	 */
	public static final String MIGRATION_KEY_SUFFIX = "-MIGRATION";

	/**
	 * Runs only while the per-type flag is unset: first the resource-type delete, then the
	 * attribute and child-object updates. It does not write the flag itself. Any exception,
	 * including one rethrown from migrateAttributesAndMOs, is printed and logged here and does not
	 * reach the caller.
	 */
	public void migrateMonitorType(ConfMonitorParserAPI parser,String monType) {
		
		try{
			if(ConfMonitorMigration.isMonitorTypeMigrated(monType)) {
				AMLog.debug("ConfMonitorMigration:: migrateMonitorType :: "+ monType+" already migrated..!");
				return;
			}
			
			// 1. deleting already existing monitor within AppManager..
			deleteExistingMonitorType(monType);
			
			// 2. migrating the attibutes archival relationship & health attributes for the tabular mo.
			migrateAttributesAndMOs(parser, monType);
			
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("There is some problem in migrating the monitor., check logs for more details..!");
		}
	}

	/**
	 * Deletes the type's AM_ManagedResourceType row, then marks its CollectData rows inactive. If
	 * the delete throws, the second statement is skipped and the error is only printed.
	 */
	public void deleteExistingMonitorType(String monType) {
		try{
			AMConnectionPool.executeUpdateStmt("Delete from AM_ManagedResourceType where RESOURCETYPE='"+monType+"'");
			AMLog.info("ConfMonitorMigration :: deleteExistingMonitorType: Successfully deleted the monitor typeid for type:"+monType);
			AMConnectionPool.executeUpdateStmt("UPDATE CollectData set ACTIVE='false' WHERE RESOURCETYPE='"+monType+"'");
			AMLog.info("ConfMonitorMigration :: deleteExistingMonitorType: Disabled datacollection scheduling using NMS for type:"+monType);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only "Exchange-server" and "RBM" have extra configuration to move; any other type, including
	 * null, does nothing.
	 */
	public void migrateResourceConfiguration(ConfMonitorParserAPI parser, String monType) {
		try{
			ConfMigrationUtil confMignUtil = new ConfMigrationUtil();
			if("Exchange-server".equals(monType)) {
				confMignUtil.migrateXchangeConfig();	
			}else if("RBM".equals(monType)) {
				confMignUtil.migrateRBMScriptArguments();	
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("ConfMonitorMigration :: migrateResourceConfiguration :: Issue in migrating the monitor configuration. check the logs for more details..,");
		}
	}

	/**
	 * A missing key or any exception yields false, so a type counts as migrated only when its flag
	 * is stored as true.
	 */
	public static boolean isMonitorTypeMigrated(String monType) {
		
		boolean isMonitorTypeMigrated = Boolean.FALSE;
		try{
			String globalConfigKey = getMigrationGlobalConfigKey(monType);
			isMonitorTypeMigrated = DBUtil.hasGlobalConfigValue(globalConfigKey)? 
					DBUtil.getGlobalConfigValueasBoolean(globalConfigKey) : Boolean.FALSE;
					
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return isMonitorTypeMigrated;
	}
	
	/**
	 * For example, "rbm" and "RBM" both give "RBM-MIGRATION"; a null type gives null.
	 */
	public static String getMigrationGlobalConfigKey(String monType) {
		if(monType != null)
			return (monType.toUpperCase()+MIGRATION_KEY_SUFFIX);
		return null;
	}
	
	/**
	 * The steps run in the order shown. The flag is written only when no step throws. After a
	 * failure, the whole sequence runs again on the next call. Once the flag is set, each call writes
	 * the archival rows of the attributes added since (types added or upgraded at a later start).
	 */
	public void initConfMonitorMigration() {
		try{
			// An absent key reads as false, so the first start takes the full branch.
			boolean isConfTablesMigrated = DBUtil.hasGlobalConfigValue(CONFTABLES_MIGRATION_KEY)? 
					DBUtil.getGlobalConfigValueasBoolean(CONFTABLES_MIGRATION_KEY): Boolean.FALSE;
			if(!isConfTablesMigrated) {
				new AMDataArchiverImpl().archiveCustomTypes();
				ConfMigrationUtil confMigrnUtil = new ConfMigrationUtil();
				confMigrnUtil.insertAttributesArchivalEntries();
				confMigrnUtil.updateUUIDinConfTable();
				confMigrnUtil.removeOldCleanupEntries();
				confMigrnUtil.updateRawtypes();
			} else {
				new ConfMigrationUtil().insertAttributesArchivalEntries();
			}

	        // Reached after either branch, so each successful call stores the flag again, even
	        // when it was already true.
	        DBUtil.insertIntoGlobalConfig(CONFTABLES_MIGRATION_KEY, Boolean.toString(Boolean.TRUE));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A type needs migration only when it has an AM_ManagedResourceType row with no matching
	 * AM_MONITOR_TYPES entry and its per-type flag is not true. A null name, no row, or any query
	 * error gives false. Only the first row is read.
	 */
	public static boolean isMigrationNeededForType(String monitorname){
		
		boolean needMigration = Boolean.FALSE;
		ResultSet rs = null;
		try {
			if(monitorname != null){
				rs = AMConnectionPool.executeQueryStmt("Select RESOURCETYPE,TYPEID from AM_ManagedResourceType left outer join AM_MONITOR_TYPES on RESOURCETYPE=TYPENAME where RESOURCETYPE='"+monitorname+"'");
				if(rs.next()){
					String typeid = rs.getString("TYPEID");
					// The left outer join leaves TYPEID null when no AM_MONITOR_TYPES row has this
					// type name.
					needMigration = (typeid == null);
				}
				if(needMigration){
					needMigration = !DBUtil.getGlobalConfigValueasBoolean(getMigrationGlobalConfigKey(monitorname));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
		if(needMigration){
			AMLog.debug("MonitorsAdder :: MonitorType :"+monitorname+" need CONF migration..!");
		}
		else {
			AMLog.debug("MonitorsAdder :: MonitorType :"+monitorname+" is already..!");
		}
		return needMigration;
	}
	
	/**
	 * Expects the parser's base attributes to hold the health attribute id at index 1. That
	 * attribute's dependent child ids are intersected with the parser's scalar numeric and string
	 * ids, so only ids present in both reach updateExistingAttributes. The same is done for each
	 * table using its HEALTHID. Every table name, with or without a health id, is then passed on
	 * for the child-object update.
	 */
	public void migrateAttributesAndMOs(ConfMonitorParserAPI parser, String monitorType) throws Exception {

		ArrayList<String> baseAttributes = parser.getBaseAttributes();
		String healthId = baseAttributes.get(1);
		ConfMigrationUtil confMigrnUtil = new ConfMigrationUtil();
		
		// Migrating the _HEALTH & _AVAILABILTY attributes.
		try{
			ArrayList<String> existingAttributes = DBUtil.getRowsForSingleColumn("select DISTINCT CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthId);
			
			// updating the _HEALTH & _AVAILABILTY attributes.
			Map<String, Object> scalarAttributesMap = parser.getScalarAttributes();

			ArrayList<String> num_list =(ArrayList<String>)scalarAttributesMap.get("SCALARNUMERICNAMES");
			ArrayList<String> num_id_list = (ArrayList<String>)scalarAttributesMap.get("SCALARNUMERICIDS");
			// Copying before retainAll keeps existingAttributes whole for the string pass. For
			// example, existing children [11, 12, 13] and parser ids [12, 13, 14] leave [12, 13].
			ArrayList<String> existingScalarNumIdList = new ArrayList<String>(existingAttributes); 
			existingScalarNumIdList.retainAll(num_id_list);
			
			confMigrnUtil.updateExistingAttributes(monitorType, null, num_list, num_id_list, existingScalarNumIdList);

			ArrayList<String> str_list = (ArrayList<String>)scalarAttributesMap.get("SCALARSTRINGNAMES");
			ArrayList<String> str_id_list = (ArrayList<String>)scalarAttributesMap.get("SCALARSTRINGIDS");
			ArrayList<String> existingScalarStrIdList = new ArrayList<String>(existingAttributes); 
			existingScalarStrIdList.retainAll(str_id_list);

			confMigrnUtil.updateExistingAttributes(monitorType, null, str_list, str_id_list, existingScalarStrIdList);
			
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}

		ArrayList<String> childTypes = new ArrayList<String>();
		// updating the tabular attributes.
		try{
			ArrayList tableslist = parser.getTableAttributes();

			for (int i=0; i<tableslist.size(); i++) {
				HashMap<String,Object> tabledesc = (HashMap<String,Object>)tableslist.get(i);
				String tableName = (String)tabledesc.get("NAME");
				childTypes.add(tableName);
				
				// A missing or blank HEALTHID becomes "-1". That skips the attribute update for
				// this table, but its name stays in childTypes.
				healthId = tabledesc.get("HEALTHID") != null ? (String) tabledesc.get("HEALTHID"): "-1";
				healthId = healthId.trim().equals("") ? "-1": healthId;

				if(!healthId.equals("-1")) {
					
					ArrayList<String> existingTableAttrs = DBUtil.getRowsForSingleColumn("select DISTINCT CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthId);
					
					ArrayList<String> tnum_id_list = (ArrayList<String>)tabledesc.get("NUMERICIDS");
					ArrayList<String> tnum_list =(ArrayList<String>)tabledesc.get("NUMERICNAMES");
					ArrayList<String> existingTabularNumIdList = new ArrayList<String>(existingTableAttrs); 
					existingTabularNumIdList.retainAll(tnum_id_list);
					
					confMigrnUtil.updateExistingAttributes(monitorType, tableName, tnum_list, tnum_id_list, existingTabularNumIdList);
					
					ArrayList<String> tstr_id_list = (ArrayList<String>)tabledesc.get("STRINGIDS");
					ArrayList<String> tstr_list = (ArrayList<String>)tabledesc.get("STRINGNAMES");
					ArrayList<String> existingTabularStrIdList = new ArrayList<String>(existingTableAttrs); 
					existingTabularStrIdList.retainAll(tstr_id_list);
					
					confMigrnUtil.updateExistingAttributes(monitorType, tableName, tstr_list,tstr_id_list, existingTabularStrIdList);
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		// Updating the Child MO's parent relationship & name.
		confMigrnUtil.updateChildMOs(parser, monitorType, childTypes);
	}

	/**
	 * Collects the name of each table the parser describes and delegates to the three-argument
	 * overload.
	 */
	public void updateChildMOs(ConfMonitorParserAPI parser, String monitorType)
			throws Exception {
		try{
			ArrayList<String> childTypes = new ArrayList<String>();
			ArrayList tableslist = parser.getTableAttributes();
			for (int i=0; i<tableslist.size(); i++) {
				HashMap<String,Object> tabledesc = (HashMap<String,Object>)tableslist.get(i);
				String tableName = (String)tabledesc.get("NAME");
				childTypes.add(tableName);
			}
			new ConfMonitorXMLParser();
			updateChildMOs(parser, monitorType, childTypes);
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
}

	/**
	 * parentMos maps each monitor's resource id to its name. Child objects of the given table
	 * types under those monitors are retyped and renamed in one batch. When the monitor type has a
	 * name pattern, the monitors themselves are then renamed in a second batch. With no monitors
	 * of the type, nothing is queried or changed.
	 */
	public void updateChildMOs(ConfMonitorParserAPI parser, String monitorType,
			ArrayList<String> childTypes) throws Exception {
		Properties parentMos = DBUtil.getResourceNameAndIdForType(monitorType);
		ArrayList<String[]> childMoUpdates = new ArrayList<String[]>();
		ArrayList<String[]> parentMoUpdates = new ArrayList<String[]>();
		if(!parentMos.isEmpty()) {
			
			ConfMonitorXMLParser xmlparser = new ConfMonitorXMLParser();
			String resourceIDs = DBUtil.getCondition("PARENTID", new Vector(parentMos.keySet()));
			String query = "select RESOURCEID,TYPE,RESOURCENAME,DISPLAYNAME,PARENTID from AM_ManagedObject,AM_PARENTCHILDMAPPER where "
								+DBQueryUtil.getConditionWithQuotes("TYPE", childTypes) + " and CHILDID=RESOURCEID and "+resourceIDs
								+" order by type";
			
			AMLog.info("ConfMonitorMigration :: updateChildMOs : Query for Original MO's : \n"+query+"\n");
			ResultSet rs = null;
			PreparedStatement childStmt = null;
			PreparedStatement parentStmt = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()) {
					// Each row is handled in its own try, so a failing row is printed and skipped
					// while the rest are still collected.
					try {
						String parentId = rs.getString("PARENTID");
						if (parentMos.containsKey(parentId)) {
							
							String tableName = rs.getString("TYPE");
							// For example, monitor type "X", table "Disk", display name "C" and
							// parent 10001 give type "X_Disk_ROW" and the default name
							// "Disk_C_10001".
							String type = monitorType + "_" + tableName + "_ROW";
							String resourceid = rs.getString("RESOURCEID");
							String displayName = rs.getString("DISPLAYNAME");
							String resourceName = tableName + "_" + displayName + "_" + parentId;

							try {
								// When the XML parser has a pattern for this table, the pattern
								// replaces the default name entirely; a lookup failure keeps the
								// default.
								String patternStr = xmlparser.getMOPatternForTable(monitorType, tableName);
								if(patternStr != null) {
									// literal placeholder substitution
									resourceName = patternStr.replace("$PARENTID",parentId);
									AMLog.debug("Pattern String: "+resourceid+ " : " + patternStr+ " : "+resourceName);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							childMoUpdates.add(new String[]{resourceName, type, resourceid});
							// Only logs the statement text; the update itself runs in the batch
							// below.
							AMLog.info("ConfMonitorMigration :: updateChildMOs : updateQuery : UPDATE AM_ManagedObject set RESOURCENAME='"+resourceName+"',TYPE='"+type+"' WHERE RESOURCEID="+resourceid);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				// The loop below removes each entry from parentMos, so it must come after the row
				// loop, which looks up parent ids there.
				String patternStringForMonitor = xmlparser.getMOPatternForMonitor(monitorType);
				if(patternStringForMonitor != null) {
					Iterator it = parentMos.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry pairs = (Map.Entry)it.next();
						String resourceId = pairs.getKey().toString();
						String resourceName = pairs.getValue().toString();
						parentMoUpdates.add(new String[]{getResourceNameForType(patternStringForMonitor, resourceName), resourceId});
						it.remove();
					}
				}
				if(!childMoUpdates.isEmpty()) {
					childStmt = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject set RESOURCENAME=?,TYPE=? WHERE RESOURCEID=?");
					for(String[] update : childMoUpdates) {
						childStmt.setString(1, update[0]);
						childStmt.setString(2, update[1]);
						// Ids are trimmed and parsed as longs. A non-numeric id throws, which
						// reaches the outer catch and then the caller.
						childStmt.setLong(3, Long.parseLong(update[2].trim()));
						childStmt.addBatch();
					}
					childStmt.executeBatch();
				}
				if(!parentMoUpdates.isEmpty()) {
					parentStmt = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject set RESOURCENAME=? WHERE RESOURCEID=?");
					for(String[] update : parentMoUpdates) {
						parentStmt.setString(1, update[0]);
						parentStmt.setLong(2, Long.parseLong(update[1].trim()));
						parentStmt.addBatch();
					}
					parentStmt.executeBatch();
				}
			}catch(Exception e) {
				e.printStackTrace();
				throw e;
			}finally{
				AMConnectionPool.closeResultSet(rs);
				try {
					if(childStmt != null) {
						childStmt.close();
					}
					if(parentStmt != null) {
						parentStmt.close();
					}
				} catch(Exception e) {
					AMLog.debug("Exception while closing prepared statement"+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns the first capture group of the first match of patternStr in resourceName, or the
	 * name unchanged when nothing matches; the pattern must contain at least one group. For
	 * example, "^(\\w+)-.*" applied to "web-01" gives "web".
	 */
	public String getResourceNameForType(String patternStr, String resourceName) {
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(resourceName);
			if(matcher.find()) {
				return matcher.group(1);
			} else {
				return resourceName;
			}
	}
}
