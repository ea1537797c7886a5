/*
 * Decides, for each SQL Server monitor or database and each named data-collection component,
 * whether a poll should collect that component's data, and stores the per-resource settings behind
 * that decision in AM_MONITOR_DISABLECOLLECTION. Rows with STATUS 'true' are cached in
 * enableCollection with a poll frequency in minutes, and rows with STATUS 'false' in
 * disableCollection. getCurrentPollingLevelforComponent reads these caches and falls back to
 * defaultPollingLevelVsComponent for server-level components. getDCStatusforComponent combines
 * that level with the last collection time, read from the table or from memory, and records a new
 * time when it allows collection. updateDBForComponentName and updateDBComponentNameForAll write
 * new settings, fold per-database rows into one server row when all databases agree, and finish by
 * reloading the component's cache entries so later decisions see the change.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class OptimizeDataCollectionUtil {
	/**
	 * Poll frequencies are minutes between collections; 0 and -1 are markers that
	 * getCurrentPollingLevelforComponent and getDCStatusforComponent handle before any time
	 * comparison.
	 */
	public static final int EVERY_POLLING = 0;
	public static final int DONT_COLLECT_DATA = -1;
	public static final int ONCE_IN_A_DAY = 1440;
	public static final int ONCE_IN_AN_HOUR = 60;
	
	/**
	 * Component name to resource ID to poll frequency, for STATUS 'true' rows; filled by
	 * updateEnableCollectionMap and replaced one component at a time after each settings change.
	 */
	public static Map<String,Map<Long, Integer>>  enableCollection = new HashMap<String,Map<Long, Integer>> ();
	/**
	 * Component name to the resource IDs whose row has STATUS 'false';
	 * getCurrentPollingLevelforComponent checks it before enableCollection, so a disabled entry
	 * wins over an enabled one.
	 */
	private static Map<String,HashSet<Long>>  disableCollection  = new HashMap<String,HashSet<Long>>();
        public static Map<String,Map<String, String>> disabledDBIds = new HashMap<String, Map<String, String>>();
	/**
	 * Resource ID and component name to the last collection time, kept for resources without an entry.
	 */
	private static Map<String, Long> lastCollectionTimes = new ConcurrentHashMap<String, Long>();
	/**
	 * Components configured per database rather than per server; getLevelOfComponent reports these
	 * as "DataBase", and because no default is applied to them, a database without a row counts as
	 * not collected.
	 */
	public static List<String> dbLevelComponents = new ArrayList<String>();
	static{
		dbLevelComponents.add("DB-DBCC CHECKDB");
		dbLevelComponents.add("DB-DBCC INDEX");
	}
        /**
         * Default poll frequency in minutes for server-level components that have no row of their
         * own; updateDBForComponentName deletes a server-level row whose new frequency equals this
         * default. The DB-level entries are not used by getCurrentPollingLevelforComponent, which
         * skips the default for those names.
         */
        public static Map<String,Integer> defaultPollingLevelVsComponent = new HashMap<String,Integer>();
        static{
        	defaultPollingLevelVsComponent.put("SQLCPU",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLSRQ",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLLPR",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLIO",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLMFE",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLCMI",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLCLR",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLMFB",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLMEMU",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLWAITSTATS",ONCE_IN_A_DAY);
        	defaultPollingLevelVsComponent.put("SQLBACKUP",ONCE_IN_AN_HOUR);
        	defaultPollingLevelVsComponent.put("SQLRESTORE",ONCE_IN_AN_HOUR);
        	defaultPollingLevelVsComponent.put("SQLLOGSHIPPING",EVERY_POLLING);
        	defaultPollingLevelVsComponent.put("SQLSESSION",DONT_COLLECT_DATA);
        	defaultPollingLevelVsComponent.put("SQLSESSIONLCK",DONT_COLLECT_DATA);
        	defaultPollingLevelVsComponent.put("SQLDCD",EVERY_POLLING);
        	defaultPollingLevelVsComponent.put("DB-DBCC CHECKDB",DONT_COLLECT_DATA);
        	defaultPollingLevelVsComponent.put("DB-DBCC INDEX",DONT_COLLECT_DATA);
        	defaultPollingLevelVsComponent.put("SHOWSQLUSERS",ONCE_IN_AN_HOUR);
        	defaultPollingLevelVsComponent.put("SHOWMIRRORINGDETAILS",DONT_COLLECT_DATA);
        }

        /**
         * Component to the data tables whose cleanup schedule follows the component's frequency;
         * SHOWMIRRORINGDETAILS maps to two comma-joined tables, which updateDBForComponentName
         * turns into an IN list. SQLSESSION has no entry, so its frequency changes leave
         * AM_DataCleanupInfo untouched.
         */
        public static Map<String,String> componentVsDataTable = new HashMap<String,String>();
        static{
        	componentVsDataTable.put("SQLCPU","AM_MSSQL_QRYBYCPU");
        	componentVsDataTable.put("SQLSRQ","AM_MSSQL_QRYBYSRQ");
        	componentVsDataTable.put("SQLLPR","AM_MSSQL_QRYBYLPR");
        	componentVsDataTable.put("SQLIO","AM_MSSQL_QRYBYIO");
        	componentVsDataTable.put("SQLMFE","AM_MSSQL_QRYBYMOE");
        	componentVsDataTable.put("SQLCMI","AM_MSSQL_QRYBYCMI");
        	componentVsDataTable.put("SQLCLR","AM_MSSQL_QRYBYCLR");
        	componentVsDataTable.put("SQLMFB","AM_MSSQL_QRYBYMOB");
        	componentVsDataTable.put("SQLMEMU","AM_MSSQL_MEMORYUSEDBYCOMP");
        	componentVsDataTable.put("SQLWAITSTATS","AM_MSSQL_WAITSTATS");
        	componentVsDataTable.put("SQLBACKUP","AM_MSSQL_BACKUP");
        	componentVsDataTable.put("SQLRESTORE","AM_MSSQL_RESTOREBACKUP");
        	componentVsDataTable.put("SQLLOGSHIPPING","AM_MSSQL_LOGSHIPPING");
        	componentVsDataTable.put("SQLSESSIONLCK","AM_MSSQL_LOCKS");
        	componentVsDataTable.put("SQLDCD","AM_MSSQL_DBCONNECTION");
        	componentVsDataTable.put("SHOWSQLUSERS","AM_MSSQL_USERSLIST");
        	componentVsDataTable.put("SHOWMIRRORINGDETAILS","AM_MSSQL_MIRRORINGMONITOR_DETAILS,AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS");
        	componentVsDataTable.put("DB-DBCC CHECKDB","AM_MSSQL_DBDETAILS");
        	componentVsDataTable.put("DB-DBCC INDEX","AM_MSSQL_DBDETAILS");        	
        }
        /**
         * Component name to its localized label; the LinkedHashMap keeps insertion order when
         * iterated.
         */
        public static LinkedHashMap<String, String> listOfSQLComponents = new LinkedHashMap<String, String>();

        static {
        	listOfSQLComponents.put("SQLCPU", FormatUtil.getString("am.webclient.mssql.costlyquerybycpu.tableheading"));
        	listOfSQLComponents.put("SQLSRQ", FormatUtil.getString("am.webclient.mssql.costlyquerybysrq.tableheading"));
        	listOfSQLComponents.put("SQLLPR", FormatUtil.getString("am.webclient.mssql.costlyquerybylpr.tableheading"));
        	listOfSQLComponents.put("SQLIO", FormatUtil.getString("am.webclient.mssql.costlyquerybyio.tableheading"));
        	listOfSQLComponents.put("SQLMFE", FormatUtil.getString("am.webclient.mssql.costlyquerybymoe.tableheading"));
        	listOfSQLComponents.put("SQLCMI", FormatUtil.getString("am.webclient.mssql.costlyquerybycmi.tableheading"));
        	listOfSQLComponents.put("SQLCLR", FormatUtil.getString("am.webclient.mssql.costlyquerybyclr.tableheading"));
        	listOfSQLComponents.put("SQLMFB", FormatUtil.getString("am.webclient.mssql.costlyquerybymob.tableheading"));
        	listOfSQLComponents.put("SQLMEMU", FormatUtil.getString("am.webclient.mssql.memoryusage.tableheading"));
        	listOfSQLComponents.put("SQLWAITSTATS", FormatUtil.getString("am.webclient.mssql.performance.waitstats.topwaits"));
        	listOfSQLComponents.put("SQLBACKUP", FormatUtil.getString("BACKUP"));
        	listOfSQLComponents.put("SQLRESTORE", FormatUtil.getString("RESTORE"));
        	listOfSQLComponents.put("SQLLOGSHIPPING", FormatUtil.getString("Log Shipping Details"));
        	listOfSQLComponents.put("SQLSESSION", FormatUtil.getString("am.webclient.mssql.sessionDetail.select.session"));
        	listOfSQLComponents.put("SQLSESSIONLCK", FormatUtil.getString("am.webclient.mssql.sessionDetail.select.lock"));
        	listOfSQLComponents.put("SQLDCD", FormatUtil.getString("Database Connection Details"));
        	listOfSQLComponents.put("DB-DBCC CHECKDB", FormatUtil.getString("DB-DBCC CHECKDB"));
        	listOfSQLComponents.put("DB-DBCC INDEX", FormatUtil.getString("DB-DBCC INDEX"));
        	listOfSQLComponents.put("SHOWSQLUSERS", FormatUtil.getString("SQL Users"));
        	listOfSQLComponents.put("SHOWMIRRORINGDETAILS", FormatUtil.getString("am.webclient.mssqldetails.mirrordetails"));
        }
        
    /**
     * Classifies a component from dbLevelComponents alone: any name not in that list, including an
     * unknown one, is "Server".
     */
    public static String getLevelOfComponent(String dcComponentName) {
        String levelofComponent = "Server";
        if (!dbLevelComponents.contains(dcComponentName)) {
            levelofComponent = "Server";
        } else {
            levelofComponent = "DataBase";
        }
        return levelofComponent;
    }
        /**
         * Reloads one component's enabled rows. On an empty cache it runs the full load instead;
         * otherwise it drops the component's old map and rebuilds it from every STATUS 'true' row
         * for that name, without the resource filter the full load applies. If the query fails,
         * the map holds whatever rows were read before the failure, possibly none.
         */
        private static void updateEnableCollectionMapForComponent(String dcComponentName) {
		if (enableCollection.isEmpty()) {
			updateEnableCollectionMap();
		}else {
			if (enableCollection.containsKey(dcComponentName)) {
				enableCollection.remove(dcComponentName);
			}
			Map<Long, Integer> enableMap = new HashMap<Long, Integer>();
			StringBuilder enableQuery = new StringBuilder("select RESOURCEID,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? AND STATUS='true'");
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(enableQuery.toString());
				ps.setString(1, dcComponentName);
				rs = ps.executeQuery();
				while (rs.next()) {
					enableMap.put(rs.getLong("RESOURCEID"),
							rs.getInt("POLL_FREQUENCY"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
			// The new map is installed even when empty, so lookups for this component then fall
			// through to the defaults.
			enableCollection.put(dcComponentName, enableMap);
		}
	}

	/**
	 * Full load of enabled rows, limited to SQL Server monitors, the MSSQL-TEMPLATE resource and
	 * databases. Rows are merged into the existing maps and nothing is cleared first, so entries
	 * for rows deleted since stay until a per-component reload replaces them.
	 */
	public static void updateEnableCollectionMap() {
		Map<Long, Integer> enableMap = new HashMap<Long, Integer>();
		StringBuilder enableQuery = new StringBuilder("select RESOURCEID,COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where STATUS='true' and (RESOURCEID in (select RESOURCEID from AM_MSSQLDETAILS) or RESOURCEID="+DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE")+ " or RESOURCEID IN (select DATABASEID from AM_DATABASES))");
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(enableQuery.toString());
			while (rs.next()) {
				if (enableCollection.containsKey(rs
						.getString("COMPONENTNAME"))) {
					enableCollection.get(rs.getString("COMPONENTNAME")).put(
							rs.getLong("RESOURCEID"),
							rs.getInt("POLL_FREQUENCY"));
				} else {
					// A fresh map for each newly seen component; reusing enableMap would make
					// components share one map.
					enableMap = new HashMap<Long, Integer>();
					enableMap.put(rs.getLong("RESOURCEID"),
							rs.getInt("POLL_FREQUENCY"));
					enableCollection.put(rs.getString("COMPONENTNAME"),
							enableMap);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}             
	
	
	/**
	 * Full load of STATUS 'false' rows into disableCollection, with the same resource filter and
	 * the same merge-without-clearing behavior as updateEnableCollectionMap.
	 */
	public static void updateDisableCollectionSet() {
		HashSet<Long> disableset = new HashSet<Long>();
		StringBuilder disabledQuery = new StringBuilder(
				"select RESOURCEID,COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where STATUS='false' and (RESOURCEID in (select RESOURCEID from AM_MSSQLDETAILS) or RESOURCEID="+DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE")+ " or RESOURCEID IN (select DATABASEID from AM_DATABASES))");
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(disabledQuery.toString());
			while (rs.next()) {
				if (disableCollection.containsKey(rs
						.getString("COMPONENTNAME"))) {
					disableCollection.get(rs.getString("COMPONENTNAME")).add(
							rs.getLong("RESOURCEID"));
				} else {
					disableset = new HashSet<Long>();
					disableset.add(rs.getLong("RESOURCEID"));
					disableCollection.put(rs.getString("COMPONENTNAME"),
							disableset);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Same per-component reload as updateEnableCollectionMapForComponent, applied to the disabled
	 * set, including the full load when the cache is empty.
	 */
	private static void updateDisableCollectionMapForComponent(String dcComponentName) {
		if (disableCollection.isEmpty()) {
			updateDisableCollectionSet();
		}else {
			if (disableCollection.containsKey(dcComponentName)) {
				disableCollection.remove(dcComponentName);
			}
			HashSet<Long> disableSet = new HashSet<Long>(); 
			StringBuilder enableQuery = new StringBuilder("select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? AND STATUS='false'");
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(enableQuery.toString());
				ps.setString(1, dcComponentName);
				rs = ps.executeQuery();
				while (rs.next()) {
					disableSet.add(rs.getLong("RESOURCEID"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
			disableCollection.put(dcComponentName, disableSet);
		}
	}
	
	/**
	 * Resolves the effective frequency by precedence: a disabled row gives -1, an enabled row
	 * gives its stored frequency, a server-level component otherwise gets its default, and a
	 * DB-level component with no row gets -1. Example: SQLBACKUP for a monitor with no row returns
	 * 60; once an enabled row with 1440 is cached it returns 1440. A server-level name must be a
	 * key of defaultPollingLevelVsComponent, since its value is unboxed to int.
	 */
	public static int getCurrentPollingLevelforComponent(long id,String dcComponentName){
		int poll_freq = DONT_COLLECT_DATA;
		if (disableCollection.containsKey(dcComponentName)
				&& disableCollection.get(dcComponentName).contains(id)) {
			return poll_freq;
		}
		if (enableCollection.containsKey(dcComponentName)
				&& enableCollection.get(dcComponentName).containsKey(id)) {
			poll_freq = enableCollection.get(dcComponentName).get(id);
			return poll_freq;
		}
		if (!dbLevelComponents.contains(dcComponentName)) {
			poll_freq = defaultPollingLevelVsComponent.get(dcComponentName);
		}
		return poll_freq;
	}
	
	/**
	 * True only when the resource ID is in the component's cached disabled set; a component with
	 * no cache entry reads as not disabled.
	 */
	public static boolean isDBLevelComponentParentDisabled(long id,String dcComponentName) {
		if (disableCollection.containsKey(dcComponentName)
				&& disableCollection.get(dcComponentName).contains(id)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the component's cached enabled map holds the resource ID, whatever frequency
	 * it stores.
	 */
	public static boolean isDBLevelComponentParentEnabled(long id,String dcComponentName) {
		if (enableCollection.containsKey(dcComponentName)
				&& enableCollection.get(dcComponentName).containsKey(id)) {
			return true;
		}
		return false;
	}
        
        /**
         * Answers whether this poll should collect the component for the resource; when it does,
         * collectionTime is recorded both in the table row and in lastCollectionTimes. The -1 and
         * 0 levels return before any time lookup, and every other level compares elapsed whole
         * minutes with the interval. Example: interval 60 with the last collection at time T
         * allows a poll at T plus 60 minutes and refuses one at T plus 59.98 minutes, which
         * truncates to 59.
         */
        public static boolean getDCStatusforComponent(long resourceId,String dcComponentName,Long collectionTime){
        	boolean allowDataCollectionForThispoll = false;
		int pollingInterval = getCurrentPollingLevelforComponent(resourceId,
				dcComponentName);
		if (pollingInterval == DONT_COLLECT_DATA) {
			return false;
		}
		if (pollingInterval == EVERY_POLLING) {
			// The time is stored even though this level never consults it.
			updateDCComponentCollectionTime(resourceId,dcComponentName,collectionTime);
			return true;
		}
		long lastCollectedTime = getLastCollectedTime(resourceId,dcComponentName);
		// Key format is resourceId_componentName, for example 42_SQLCPU.
		String collectionKey = resourceId + "_" + dcComponentName;
		// No row or a NULL time falls back to the time kept in memory.
		if (lastCollectedTime == 0 && lastCollectionTimes.containsKey(collectionKey)) {
			lastCollectedTime = lastCollectionTimes.get(collectionKey);
		}
		// 0 means no known time, so the first collection is always allowed.
		if(lastCollectedTime==0){
			allowDataCollectionForThispoll = true;
		} else{
			allowDataCollectionForThispoll = CheckIfDataCollectionIsAllowed(pollingInterval,lastCollectedTime);
		}
		if (allowDataCollectionForThispoll){
			// The table update changes nothing when the resource has no row, so the in-memory copy
			// is what later polls of such a resource see; rows written by updateDBForComponentName
			// start at 0 and so allow the first poll after a change.
			updateDCComponentCollectionTime(resourceId,dcComponentName,collectionTime);	
			lastCollectionTimes.put(collectionKey, collectionTime);
		}
		return allowDataCollectionForThispoll;	
	}
	
	/**
	 * Reads LAST_COLLECTION_TIME of the first matching row. No row, a NULL value (checked through
	 * getString, since JDBC getLong returns 0 for NULL) or a query failure all give 0.
	 */
	public static long getLastCollectedTime(Long resourceId, String dcComponentName) {
		long lastCollectionTime = 0;
		ResultSet rs=null;
		PreparedStatement ps = null;
		String query = "select LAST_COLLECTION_TIME as time from AM_MONITOR_DISABLECOLLECTION"
				+ " where RESOURCEID=?"
				+ " AND COMPONENTNAME=?";
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);
			ps.setString(2, dcComponentName);
			rs = ps.executeQuery();
			if (rs.next()) {
				lastCollectionTime = rs.getString(1) == null ? 0 : rs.getLong(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return lastCollectionTime;
	}
	
	/**
	 * The whole minutes since lastCollectedTime, truncated by integer division, must reach
	 * pollingInterval. Example: interval 1440 with a last time 23 h 59 min ago gives 1439, so
	 * false; 24 h ago gives 1440, so true. A last time in the future gives a negative difference
	 * and false for any positive interval.
	 */
	public static boolean CheckIfDataCollectionIsAllowed(int pollingInterval,long lastCollectedTime){
		boolean pollStatus = false;
		try {
			long currentTime = System.currentTimeMillis();
			long timedifference = (currentTime - lastCollectedTime) / (60 * 1000);
			if (timedifference >= pollingInterval) {
				pollStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollStatus;
	}
	
	
	/**
	 * Writes the time into an existing row only; with no row for the resource and component the
	 * UPDATE affects nothing and no row is created.
	 */
	public static void updateDCComponentCollectionTime(Long resourceId,String dcComponentName,long collectionTime){
		PreparedStatement updatedcComponent = null;
		try {
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_MONITOR_DISABLECOLLECTION " +
					"set LAST_COLLECTION_TIME=? WHERE RESOURCEID=? and COMPONENTNAME=?");
			updatedcComponent.setLong(1, collectionTime);
			updatedcComponent.setLong(2, resourceId);
			updatedcComponent.setString(3, dcComponentName);
			updatedcComponent.executeUpdate();		
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(updatedcComponent);
		}
	}
		
		
	/**
	 * Saves a new status and frequency for one component, either for a whole server (resourceIDs
	 * "-1" with a parentResourceID) or for a comma-separated list of its databases. It then sets
	 * the cleanup interval of the component's data tables and reloads the component's caches. Rows
	 * are kept minimal: a server-level setting equal to the default is removed, and per-database
	 * rows are folded into one parent row when every database ends up with the same setting. With
	 * parentResourceID -1 and resourceIDs "-1" neither branch runs, and only the cleanup update
	 * and cache reload happen.
	 */
	public static void updateDBForComponentName(String resourceIDs,String dcComponentName,boolean status,int pollFrequency,long parentResourceID ){
		ArrayList<String> listofids = null;
		StringBuilder deleteQueryForParent = new StringBuilder("delete from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? and RESOURCEID=?");
		StringBuilder deleteQueryAll = new StringBuilder("delete from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? and (RESOURCEID=? or RESOURCEID IN (select DATABASEID from AM_DATABASES,AM_ManagedObject where AM_DATABASES.DATABASEID=AM_ManagedObject.RESOURCEID and PARENTID=? and TYPE='DataBase'))");
		StringBuilder deleteQueryForResID = new StringBuilder("delete from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME=? and RESOURCEID=?");
		PreparedStatement psInsertExisting = null;
		PreparedStatement psInsert = null;
		PreparedStatement psUpdate = null;
		PreparedStatement psDeleteQueryForParent = null;
		PreparedStatement psDeleteQueryAll = null;
		PreparedStatement psDeleteQueryForResID = null;
		ResultSet rsCheck=null;
		ResultSet rsIfAllDBsSame=null;
		PreparedStatement psCheck = null;
		PreparedStatement psIfAllDBsSame = null;
		// Whole-server case: the parent's own ID is the only target.
		if (parentResourceID != -1 && "-1".equals(resourceIDs)) {
			listofids = new ArrayList<String>();
			listofids.add(String.valueOf(parentResourceID));
		}
		// Explicit database IDs, for example "101,102" gives ["101","102"]; with "-1", listofids
		// stays null unless the branch above set it.
		if (!"-1".equals(resourceIDs)) {
			listofids = new ArrayList<String>(Arrays.asList(resourceIDs.split(",")));
		}
		// All databases of the parent, used to rewrite per-database rows when the parent row is
		// split.
		Vector<String> alldbids = DBUtil.getChildMonitorsMatchingType(String.valueOf(parentResourceID), "DataBase");
		// New rows start with LAST_COLLECTION_TIME 0, which getDCStatusforComponent reads as no
		// known time.
		StringBuilder insertQuery = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values(?,?,?,?,0)");
		StringBuilder updateQuery = new StringBuilder("update AM_MONITOR_DISABLECOLLECTION set STATUS=?, POLL_FREQUENCY=? WHERE COMPONENTNAME=? and RESOURCEID=?");
		String tableName = componentVsDataTable.get(dcComponentName);
		try {
			// One insert batch is shared by several paths below; paths add rows to it and each
			// branch executes it at its end.
			psInsert = AMConnectionPool.getPreparedStatement(insertQuery.toString());
			if (parentResourceID != -1 && "-1".equals(resourceIDs)) {
				if (getLevelOfComponent(dcComponentName).equals("Server")) {
					// A frequency other than the default needs a row. A current level other than
					// the default, as read from the caches, comes from an existing row, so that
					// row is updated rather than inserted.
					if (pollFrequency != defaultPollingLevelVsComponent.get(dcComponentName)) {
						if(getCurrentPollingLevelforComponent(parentResourceID, dcComponentName) != defaultPollingLevelVsComponent.get(dcComponentName)){
							psUpdate = AMConnectionPool.getPreparedStatement(updateQuery.toString());
							psUpdate.setString(1, String.valueOf(status));
							psUpdate.setInt(2, pollFrequency);
							psUpdate.setString(3, dcComponentName);
							psUpdate.setLong(4, parentResourceID);
							psUpdate.addBatch();
							psUpdate.executeBatch();
							psUpdate.clearBatch();
						} else {
							psInsert.setLong(1, parentResourceID);
							psInsert.setString(2, dcComponentName);
							psInsert.setString(3, String.valueOf(status));
							psInsert.setInt(4, pollFrequency);
							psInsert.addBatch();
						}
					} else {
						// Back to the default: the row is deleted, so
						// getCurrentPollingLevelforComponent falls through to
						// defaultPollingLevelVsComponent.
						psDeleteQueryForResID = AMConnectionPool.getPreparedStatement(deleteQueryForResID.toString());
						psDeleteQueryForResID.setString(1, dcComponentName);
						psDeleteQueryForResID.setLong(2, parentResourceID);
						psDeleteQueryForResID.addBatch();
						psDeleteQueryForResID.executeBatch();
						psDeleteQueryForResID.clearBatch();
						// SQLSESSION defaults to DONT_COLLECT_DATA, so this runs when session
						// collection is set back to off; the alerts and events of four entities of
						// this monitor are removed from the tables and from the fault cache.
						if (dcComponentName.equals("SQLSESSION")) {
							List<String> entities = new ArrayList<String>();
							entities.add(parentResourceID + "_3831");
							entities.add(parentResourceID + "_3832");
							entities.add(parentResourceID + "_3872");
							entities.add(parentResourceID + "_3873");
							StartUtil.printStr("Deleting alerts associated with Sessions for MSSQL resource ID : " + parentResourceID);
							AMConnectionPool.executeUpdateStmt("DELETE FROM Alert WHERE ENTITY IN " + DBUtil.getInConditonQueryfromList(entities));
							AMConnectionPool.executeUpdateStmt("DELETE FROM Event WHERE ENTITY IN " + DBUtil.getInConditonQueryfromList(entities));
							for (Object entityObj : entities) {
								try {
									String entity = (String)entityObj;
									EnterpriseUtil.addUpdateQueryToFile("DELETE FROM Alert WHERE ENTITY='" + entity + "'");
									EnterpriseUtil.addUpdateQueryToFile("DELETE FROM Event WHERE ENTITY='" + entity + "'");
									// FaultUtil is reached by reflection; a failure for one entity
									// is printed and the loop moves on to the next.
									Class faultUtil = Class.forName("com.adventnet.appmanager.fault.FaultUtil");
									Method method = faultUtil.getDeclaredMethod("deleteEventFromCache", String.class);
									method.invoke(null, entity);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					// A database-level component applied to the whole server: all rows for the
					// parent and its databases are deleted and replaced by one parent row carrying
					// the setting.
					psDeleteQueryAll = AMConnectionPool.getPreparedStatement(deleteQueryAll.toString());
					psDeleteQueryAll.setString(1, dcComponentName);
					psDeleteQueryAll.setLong(2, parentResourceID);
					psDeleteQueryAll.setLong(3, parentResourceID);
					psDeleteQueryAll.addBatch();
					psDeleteQueryAll.executeBatch();
					psDeleteQueryAll.clearBatch();
					psInsert.setLong(1, parentResourceID);
					psInsert.setString(2, dcComponentName);
					psInsert.setString(3, String.valueOf(status));
					psInsert.setInt(4, pollFrequency);
					psInsert.addBatch();
				}
				// Runs the batch filled by the insert paths above; after the update or delete path
				// it is empty.
				psInsert.executeBatch();
				psInsert.clearBatch();
			} else if (!"-1".equals(resourceIDs)) {
				// Database list case: the parent row, if any, holds the setting that databases
				// without their own row inherit in the listing.
				psCheck = AMConnectionPool.getPreparedStatement("select STATUS, POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
				psCheck.setLong(1, parentResourceID);
				psCheck.setString(2, dcComponentName);
				rsCheck = psCheck.executeQuery();
				if (rsCheck.next()) {
					boolean existingStatus = rsCheck.getBoolean("STATUS");
					int existingPollFrequency = rsCheck.getInt("POLL_FREQUENCY");
					
					// Parent entry differs from the new frequency: replace it with one entry per database
					if (existingPollFrequency != pollFrequency) {
						psDeleteQueryForParent = AMConnectionPool.getPreparedStatement(deleteQueryForParent.toString());
						psDeleteQueryForParent.setString(1, dcComponentName);
						psDeleteQueryForParent.setLong(2, parentResourceID);
						psDeleteQueryForParent.addBatch();
						psDeleteQueryForParent.executeBatch();
						psDeleteQueryForParent.clearBatch();
						
						StringBuilder insertQueryExisting = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values (?,?,?,?,0)");
						psInsertExisting = AMConnectionPool.getPreparedStatement(insertQueryExisting.toString());
						// Selected databases get a row with the new setting only when it is
						// enabled; unselected ones keep the old parent setting only if that was
						// enabled. A database left with no row counts as not collected, since
						// DB-level names have no default.
						for (String dbid : alldbids) {
							if (listofids.contains(dbid)) {
								if (status) {
									psInsert.setLong(1, Long.parseLong(dbid));
									psInsert.setString(2, dcComponentName);
									psInsert.setString(3, String.valueOf(status));
									psInsert.setInt(4, pollFrequency);
									psInsert.addBatch();
								}
							} else {
								if (existingStatus) {
									psInsertExisting.setLong(1, Long.parseLong(dbid));
									psInsertExisting.setString(2, dcComponentName);
									psInsertExisting.setString(3, String.valueOf(existingStatus));
									psInsertExisting.setInt(4, existingPollFrequency);
									psInsertExisting.addBatch();
								}
							}
						}
						psInsertExisting.executeBatch();
						psInsertExisting.clearBatch();
					}
				} else {
					// No parent entry: update, insert or delete the entry of each selected database
					psUpdate = AMConnectionPool.getPreparedStatement(updateQuery.toString());
					psDeleteQueryForResID = AMConnectionPool.getPreparedStatement(deleteQueryForResID.toString());
					// Databases with no row for this component: a selected one of these needs an
					// insert, any other selected one an update.
					ArrayList<Long> listofdisableddbs = getListOfDisabledDBs(parentResourceID, dcComponentName);
					for (String dbidtoupdate : listofids) {
						if (status) {
							if (!listofdisableddbs.contains(Long.valueOf(dbidtoupdate))) {
								psUpdate.setString(1, String.valueOf(status));
								psUpdate.setInt(2, pollFrequency);
								psUpdate.setString(3, dcComponentName);
								psUpdate.setLong(4, Long.parseLong(dbidtoupdate));
								psUpdate.addBatch();
							} else {
								psInsert.setLong(1, Long.parseLong(dbidtoupdate));
								psInsert.setString(2, dcComponentName);
								psInsert.setString(3, String.valueOf(status));
								psInsert.setInt(4, pollFrequency);
								psInsert.addBatch();
							}
						} else {
							// Disabling a database removes its row, which for a DB-level component
							// means no collection.
							psDeleteQueryForResID.setString(1, dcComponentName);
							psDeleteQueryForResID.setLong(2, Long.parseLong(dbidtoupdate));
							psDeleteQueryForResID.addBatch();
						}
					}
					psUpdate.executeBatch();
					psUpdate.clearBatch();
					psDeleteQueryForResID.executeBatch();
					psDeleteQueryForResID.clearBatch();
				}
				// Executes the inserts queued in either branch above.
				psInsert.executeBatch();
				psInsert.clearBatch();
				
				// CHECK IF ALL DBs HAVE SAME POLL FREQUENCY, THEN ADD PARENT TOO AND DELETE INDIVIDUAL ENTRIES.
				short count = 0;
				// count ends as the number of groups whose database count equals the parent's
				// total; 1 means every database shares one status and frequency.
				String alldbstatus = null;
				String alldbpoll_frequency = null;
				int dbCntFromMontior = getDataBaseCountOfResource(parentResourceID);
				// Groups the parent's databases by their row values, a database without a row
				// counting as 'false' and -1. Example: three databases all with ('true', 60) give
				// a single group with COUNT 3.
				psIfAllDBsSame = AMConnectionPool.getPreparedStatement(new StringBuilder("select distinct COALESCE(STATUS,'false') STATUS,COALESCE(POLL_FREQUENCY,'-1') POLL_FREQUENCY,count(Mo.resourceid) COUNT from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC").append(" on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME =?").append(" where Mo.TYPE='DataBase' and Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID=?").append(") GROUP BY STATUS, POLL_FREQUENCY").toString());
				psIfAllDBsSame.setString(1, dcComponentName);
				psIfAllDBsSame.setLong(2, parentResourceID);
				rsIfAllDBsSame = psIfAllDBsSame.executeQuery();
				while(rsIfAllDBsSame.next()){
					if(dbCntFromMontior == rsIfAllDBsSame.getInt("COUNT")){
						alldbstatus = rsIfAllDBsSame.getString("STATUS");
						alldbpoll_frequency = rsIfAllDBsSame.getString("POLL_FREQUENCY");
						count++;
					}
					// This second next() moves past the following group, so only the first group
					// is compared, and the loop ends as soon as a second group exists.
					if(rsIfAllDBsSame.next()){
						break;
					}
				}
				// All databases agree, so their rows are replaced by one parent row. Example: the
				// single group ('false', -1) yields a parent row with STATUS 'false' and
				// POLL_FREQUENCY -1.
				if(count == 1 ){
				psDeleteQueryAll = AMConnectionPool.getPreparedStatement(deleteQueryAll.toString());
				psDeleteQueryAll.setString(1, dcComponentName);
				psDeleteQueryAll.setLong(2, parentResourceID);
				psDeleteQueryAll.setLong(3, parentResourceID);
				psDeleteQueryAll.addBatch();
				psDeleteQueryAll.executeBatch();
				psDeleteQueryAll.clearBatch();
				psInsert.setLong(1, parentResourceID);
				psInsert.setString(2, dcComponentName);
				psInsert.setString(3, alldbstatus);
				// The frequency is read as text from the COALESCE with '-1', so it is trimmed and
				// parsed.
				psInsert.setInt(4, Integer.parseInt(alldbpoll_frequency.trim()));
				psInsert.addBatch();
				psInsert.executeBatch();
				psInsert.clearBatch();
				}
			}
			//Updating clean up interval when polling interval changes for these components
			if (tableName != null) {
				// Every table of a comma-joined value gets the interval for the new frequency.
				AMConnectionPool.executeUpdateStmt(new StringBuilder("update AM_DataCleanupInfo set SCHEDULE_INTERVAL=").append(getCleanUpInterval(pollFrequency)).append(" where TABLENAME IN ('").append(tableName.replace(",", "','")).append("')").toString());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rsCheck);
			AMConnectionPool.closeResultSet(rsIfAllDBsSame);
			AMConnectionPool.closePreparedStatement(psCheck);
			AMConnectionPool.closePreparedStatement(psIfAllDBsSame);
			AMConnectionPool.closePreparedStatement(psInsertExisting);
			AMConnectionPool.closePreparedStatement(psInsert);
			AMConnectionPool.closePreparedStatement(psUpdate);
			AMConnectionPool.closePreparedStatement(psDeleteQueryForParent);
			AMConnectionPool.closePreparedStatement(psDeleteQueryAll);
			AMConnectionPool.closePreparedStatement(psDeleteQueryForResID);
		}
		// Caches are reloaded after the writes even when they failed, so they reflect whatever the
		// table now holds for this component.
		updateEnableCollectionMapForComponent(dcComponentName);
		updateDisableCollectionMapForComponent(dcComponentName);
	}

/**
 * Returns 5 for per-poll or hourly collection and 48 for anything else, including daily and -1;
 * the value becomes SCHEDULE_INTERVAL in AM_DataCleanupInfo.
 */
private static int getCleanUpInterval(int pollFrequency) {
	int cleanUpInterval=48;
	if(pollFrequency==EVERY_POLLING || pollFrequency==ONCE_IN_AN_HOUR){
		cleanUpInterval=5;
	}
	return cleanUpInterval;
}

/**
 * Returns the IDs of the parent's databases that have no row for the component: the left join
 * leaves STATUS NULL for those, and also for a row whose STATUS is NULL.
 */
private static ArrayList<Long> getListOfDisabledDBs(long parentResourceID,	String dcComponentName) {
	ArrayList<Long> listOfDisabledDBs = new ArrayList<Long>();
	ResultSet rs = null;
	PreparedStatement ps = null;
	try {
		ps = AMConnectionPool.getPreparedStatement("select Mo.RESOURCEID from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME=? where Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID=?)) and STATUS IS NULL");
		ps.setString(1, dcComponentName);
		ps.setLong(2, parentResourceID);
		rs = ps.executeQuery();
		while (rs.next()) {
			listOfDisabledDBs.add(rs.getLong("RESOURCEID"));
		}
	} catch (Exception e) {
		e.printStackTrace();
	}finally {
		AMConnectionPool.closeResultSet(rs);
		AMConnectionPool.closePreparedStatement(ps);
	}
	return listOfDisabledDBs;
}
				
	/**
	 * Returns one page of a server's databases with each one's status and frequency for the
	 * component, filtered by frequency or, when isSearch is "true", by a name search. Databases
	 * without their own row show the parent row's values when one exists, otherwise 'false' and
	 * -1. It may overwrite TotalNumberOfDatabases in monitorDetails with the filtered count for
	 * paging.
	 */
	public static ArrayList<Properties> getDatabasesVsDCComponentStatus(String resourceID,String dcComponentName,String selectedPage,String noOfRows,String filterBy ,Properties monitorDetails){
		String isSearch = (String) monitorDetails.get("isSearch");
		String parentPollFreq = "";
		String parentStatus = "";
		ResultSet rsCheck=null;
		PreparedStatement psCheck = null;
		String query=null;
		try {
			// Parsing and printing the ID again leaves a plain number to concatenate into the SQL
			// below; a non-numeric ID returns null.
			resourceID = String.valueOf(Long.parseLong(resourceID.trim()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Single quotes are doubled because the name is placed inside quoted SQL literals below.
		String componentName = String.valueOf(dcComponentName).replace("'", "''");
		try {
			psCheck = AMConnectionPool.getPreparedStatement("select STATUS, POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
			psCheck.setLong(1, Long.parseLong(resourceID));
			psCheck.setString(2, dcComponentName);
			rsCheck = psCheck.executeQuery();
			if (rsCheck.next()) {
				parentStatus = rsCheck.getString("STATUS");
				parentPollFreq = rsCheck.getString("POLL_FREQUENCY");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rsCheck);
			AMConnectionPool.closePreparedStatement(psCheck);
		}
		// No filter condition is built when the filter equals the parent's frequency.
		String filterByCondition = !filterBy.equals(parentPollFreq) ? getFilterByCondition(filterBy, isSearch) : "";
		// No parent row: missing database rows appear as 'false' and -1.
		if("".equals(parentStatus)){
			query ="select Mo.RESOURCEID,DISPLAYNAME,COALESCE(STATUS,'false') STATUS ,COALESCE(POLL_FREQUENCY,-1) POLL_FREQUENCY from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME ='"+componentName+"' where Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID="+resourceID+"))";
		}else if (!"All".equalsIgnoreCase(filterBy) && !filterBy.equals(parentPollFreq) && !"true".equals(isSearch)) {
			// A specific frequency filter that differs from the parent's: the inner query defaults
			// missing rows to 'true' and 0, the outer one keeps rows whose frequency equals the
			// parent's, and the filter condition is appended after that.
			query = new StringBuilder("select RESOURCEID,DISPLAYNAME,COALESCE(STATUS,'").append(parentStatus).append("') STATUS ,COALESCE(POLL_FREQUENCY,").append(parentPollFreq).append(") POLL_FREQUENCY from (")
				.append("select Mo.RESOURCEID,Mo.DISPLAYNAME,COALESCE(STATUS,'true') STATUS ,COALESCE(POLL_FREQUENCY,0) POLL_FREQUENCY from AM_ManagedObject Mo join AM_DATABASES db on Mo.RESOURCEID=db.DATABASEID and db.PARENTID=")
				.append(resourceID).append(" left join AM_MONITOR_DISABLECOLLECTION adc on adc.RESOURCEID=db.DATABASEID and adc.COMPONENTNAME='").append(componentName).append("')aa where aa.POLL_FREQUENCY=").append(parentPollFreq).toString();
		}else{
			// Otherwise missing database rows take the parent row's status and frequency.
			query = new StringBuilder("select Mo.RESOURCEID,DISPLAYNAME,COALESCE(STATUS,'").append(parentStatus).append("') STATUS ,COALESCE(POLL_FREQUENCY,").append(parentPollFreq).append(") POLL_FREQUENCY from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME ='")
				.append(componentName).append("' where Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID=").append(resourceID).append("))").toString();
		}			
		// A search always appends its condition; a filter other than All appends its frequency
		// condition.
		if(!"All".equalsIgnoreCase(filterBy) || "true".equals(isSearch)){
			query += filterByCondition;
		}
		ArrayList<Properties> monitorsList = null;
		try {
		int limit = Integer.parseInt(noOfRows);
		// Pages are 1-based: page 3 with 25 rows starts at offset 50.
		int startIndex =  (Integer.parseInt(selectedPage)-1) * limit;
		query = DBQueryUtil.addLimit(query, startIndex, limit, "DISPLAYNAME");
		monitorsList = getPropertiesList(query);
			int selectedNoOfRows = Integer.parseInt(noOfRows);
			int totalMonitorsInResource = Integer.parseInt((String) monitorDetails.get("TotalNumberOfDatabases"));
			// The total is recounted with the same condition only when the databases exceed one
			// page.
			if((totalMonitorsInResource > selectedNoOfRows) && !filterBy.equals("ALL")){
				String countQuery = "select count(Mo.RESOURCEID) from AM_ManagedObject Mo left join AM_MONITOR_DISABLECOLLECTION MDC on Mo.RESOURCEID=MDC.RESOURCEID and COMPONENTNAME='"+componentName+"' where Mo.TYPE='DataBase' and (Mo.RESOURCEID in (select DATABASEID from AM_DATABASES where PARENTID="+resourceID+"))" + filterByCondition;
				if (isSearch.equals("true")) {
					// A search counts from AM_DATABASES without the disable-collection join, since
					// its condition is on DISPLAYNAME alone.
					countQuery = "select count(Mo.RESOURCEID) from AM_ManagedObject Mo, AM_DATABASES where Mo.TYPE='DataBase' and AM_DATABASES.DATABASEID=Mo.RESOURCEID and AM_DATABASES.PARENTID=" + resourceID + filterByCondition;
				}
				int count = DBUtil.getCount(countQuery);
				monitorDetails.put("TotalNumberOfDatabases",String.valueOf(count));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monitorsList;
	}

	/**
	 * Builds the UI properties for one monitor, or for the MSSQL-TEMPLATE settings when resourceID
	 * is "0". isEnabled is true for any level of 0 or more, so only -1 reads as off. A non-numeric
	 * ID is printed and leaves the properties empty.
	 */
	public static Properties getDCComponentPropsForUI(String resourceID,String dcComponentName){
		Properties props = new Properties();
		ResultSet rs = null;
		int poll_freq =-2;
		try {
			if (Integer.parseInt(resourceID) != 0) {
				poll_freq = getCurrentPollingLevelforComponent(Long.parseLong(resourceID), dcComponentName);
				props.put("Display", DBUtil.getDisplaynameforResourceID(resourceID));
				props.put("isEnabled", (poll_freq >= 0));
				props.put("PollingInterval", poll_freq);
			} else {
				new HashSet<>();
				props.put("Display", "All");
				poll_freq = getCurrentPollingLevelforComponent(DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE"), dcComponentName);
				props.put("isEnabled", (poll_freq >= 0));
				props.put("PollingInterval", poll_freq);
			}		
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	return props;
	}
			
	/**
	 * Server-level components always answer "MonitorType"; a DB-level one answers "MonitorType"
	 * only when the resource itself has a row for the component, and "Monitor" otherwise or on
	 * error.
	 */
	public static String getConfigureType(long resourceID,String dcComponentName){
		if (getLevelOfComponent(dcComponentName).equals("Server")) {
			return "MonitorType";
		}
		String configureType = "Monitor";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
				ps.setLong(1, resourceID);
				ps.setString(2, dcComponentName);
				rs = ps.executeQuery();
				if (rs.next()) {
					configureType = "MonitorType";
				}	
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return configureType;
	}
	/**
	 * Converts each result row into Properties keyed by column name, reading every column but the
	 * last, which is neither named nor copied. Properties, as a Hashtable, rejects null values,
	 * which the listing queries avoid by coalescing STATUS and POLL_FREQUENCY.
	 */
	public static ArrayList<Properties> getPropertiesList(String query) {
		ResultSet rs = null;
		ArrayList<Properties> list = new ArrayList<Properties>();
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metadata = rs.getMetaData();
			int columncount = metadata.getColumnCount();
			String[] columnNames = new String[columncount - 1];
			for (int i = 1; i <= columnNames.length; i++) {
				columnNames[i - 1] = metadata.getColumnName(i);
			}
			while (rs != null && rs.next()) {
				Properties row = new Properties();
				for (int i = 1; i <= columncount - 1; i++) {
					String name = rs.getString(i);
					row.setProperty(columnNames[i - 1], name);
				}
				list.add(row);
			}
		} catch (SQLException e) {
            e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return list;
	}
	
	/**
	 * Builds a SQL suffix: a DISPLAYNAME LIKE match with quotes doubled for a search, IS NULL for
	 * "-1", an equality for a plain digit string, and nothing for "ALL" or any other text.
	 * Example: "60" gives " AND POLL_FREQUENCY=60 ", while "All" or "abc" give "". isSearch must
	 * be non-null, since equals is called on it.
	 */
	public static String getFilterByCondition(String filterBy,String isSearch){
		String condition = "";
		if(isSearch.equals("true")){
			condition = " AND DISPLAYNAME like '%"+String.valueOf(filterBy).replace("'", "''")+"%'";
		}else if(!filterBy.equals("ALL")){
			if(!filterBy.equals("-1")){
				if (filterBy.trim().matches("\\d+")) {
					condition = " AND POLL_FREQUENCY=" + filterBy.trim() + " ";
				}
			} else {
				condition = " AND POLL_FREQUENCY IS NULL ";
			}
		}
		return condition;
	}

	/**
	 * Counts the parent's databases that are managed objects of type DataBase;
	 * updateDBForComponentName compares this total with each group's count.
	 */
	public static int getDataBaseCountOfResource(long resourceID){
		String countofdbquery = new StringBuilder("select count(DATABASEID) from AM_DATABASES,AM_ManagedObject where AM_DATABASES.DATABASEID=AM_ManagedObject.RESOURCEID and PARENTID=").append(resourceID).append(" and TYPE='DataBase'").toString();
		return DBUtil.getCount(countofdbquery);
	}

	/**
	 * Component to frequency for the enabled rows of MSSQL-TEMPLATE resources; disabled template
	 * rows are left out, and when several rows share a component the last one read wins.
	 */
	public static Map getAllSQLMonitorStatus() {
		ResultSet rs = null;
		Map<String, Integer> componentVsPollFrequency = new HashMap<String, Integer>();
		try {
			rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where STATUS='true' and RESOURCEID in (select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-TEMPLATE')");
			while (rs.next()) {
				componentVsPollFrequency.put(rs.getString("COMPONENTNAME"),rs.getInt("POLL_FREQUENCY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return componentVsPollFrequency;
	}

	/**
	 * Applies a setting to every SQL Server monitor. For server-level components and DB-DBCC
	 * CHECKDB it first stores the setting on the MSSQL-TEMPLATE resource, then it runs the
	 * whole-server path of updateDBForComponentName for each MSSQL-DB-server resource, which also
	 * reloads the caches on each call.
	 */
	public static void updateDBComponentNameForAll(String dcComponentName,boolean status,int pollFrequency) {
		if (getLevelOfComponent(dcComponentName).equals("Server") || "DB-DBCC CHECKDB".equals(dcComponentName)) {
			int baseId = DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE");
			ResultSet rs = null;
			PreparedStatement psUpdate = null;
			PreparedStatement psSelect = null;
			PreparedStatement psInsert = null;
			try {					
					psSelect = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
					psSelect.setInt(1, baseId);
					psSelect.setString(2, dcComponentName);
					rs = psSelect.executeQuery();
					if (!rs.next()) {
						// This column-less insert relies on the table's column order for its five
						// values; LAST_COLLECTION_TIME starts NULL, which getLastCollectedTime
						// reads as 0.
						psInsert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DISABLECOLLECTION VALUES(?,?,?,?,NULL)");
						psInsert.setInt(1, baseId);
						psInsert.setString(2, dcComponentName);
						psInsert.setString(3, String.valueOf(status));
						psInsert.setInt(4, pollFrequency);
						psInsert.executeUpdate();
					} else {
						StringBuilder updateQuery = new StringBuilder("update AM_MONITOR_DISABLECOLLECTION set STATUS=?, POLL_FREQUENCY=?")
								.append(" WHERE COMPONENTNAME=? and RESOURCEID=").append("?");
						psUpdate = AMConnectionPool.getPreparedStatement(updateQuery.toString());
						psUpdate.setString(1, String.valueOf(status));
						psUpdate.setInt(2, pollFrequency);
						psUpdate.setString(3, dcComponentName);
						psUpdate.setInt(4, baseId);
						psUpdate.addBatch();
						psUpdate.executeBatch();
						psUpdate.clearBatch();
					}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(psSelect);
				AMConnectionPool.closePreparedStatement(psInsert);
				if (psUpdate != null) {
					try {
						psUpdate.close();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
		Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes("MSSQL-DB-server");
		for (Iterator<String> it = resIDs.iterator(); it.hasNext();) {
			 // Each call deletes, updates or inserts that monitor's rows as in the whole-server
			 // case.
			 updateDBForComponentName("-1", dcComponentName, status, pollFrequency, Long.parseLong(it.next()));
		}
		/*
		 * if pushed the save/apply for All, and no MS SQL Monitor is available. this inner method CALL will not happen.
		 */
		if(resIDs.size() == 0){
            updateEnableCollectionMapForComponent(dcComponentName);
            updateDisableCollectionMapForComponent(dcComponentName);
        }
	}
}
