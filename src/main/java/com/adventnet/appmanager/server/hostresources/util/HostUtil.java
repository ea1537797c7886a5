/*
 * Static helpers for host-resource monitoring: they resolve, create and delete a host's child
 * managed objects (rows in AM_ManagedObject linked through AM_PARENTCHILDMAPPER), count repeated
 * data-collection errors per resource, mark a host's process and Windows service monitors down,
 * run Windows service actions and test a TCP port. Child names take the form
 * resourceName:moType-moName, and each name's id is kept in a shared in-memory map that getMOId
 * and getMODetails fill and the delete methods clear. getMODetails returns a flat list of
 * alternating id and name entries, and getMOId removes each pair it matches. The pairs left over
 * are those no getMOId call asked for, in the same layout that deleteMODetails reads. Error counts
 * live in two more shared maps keyed resourceId#errorType; applyErrorToServerHealth raises them
 * and the remove and reset methods clear them.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class HostUtil {

	/**
	 * Error-type codes passed as errorType; each value becomes part of the error-cache key
	 * resourceId#errorType, so two codes must never share a value.
	 */
	public static final int ERROR_SNMP_AGENT_NOT_RUNNING = 1;
	public static final int HOST_RESOURCE_MIB_NOT_IMPL = 2;
	public static final int ERROR_AUTHENTICATION_FAILED = 5;
	public static final int ERROR_PROMPT_IMPROPER = 6;
	public static final int ERROR_LOGIN_FAILED = 7;
	public static final int ERROR_CONNECTION_REFUSED = 8;
	public static final int ERROR_SSH_KEY_NOT_FOUND = 9;
	public static final int ERROR_EOF_RECEIVED = 10;
	public static final int ERROR_ALREADY_IN_USE = 11;
	public static final int ERROR_FAILED_TO_NEGOTIATE_ALG = 12;
	public static final int NO_DATA_AVAILABLE = 13;
	public static final int VBSCRIPT_TIMED_OUT = 14;
	public static final int WMI_CALL_REJECTED=15;
	public static final int ERROR_DURING_LOGGING_IN=100;
	public static final int KEX_NOT_SUPPORTED= 16;
	public static final int UNKNOWN_HOST = 17;
	/**
	 * Consecutive error count per key resourceId#errorType, raised by addErrorCount and dropped by
	 * removeErrorType, removeAllErrorType and resetErrorCache.
	 */
	private static ConcurrentHashMap<String, Integer> errorLogsMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Time in milliseconds of the latest addErrorCount call for the same resourceId#errorType key,
	 * removed together with the count.
	 */
	private static ConcurrentHashMap<String, Long> errorLogTimeMap = new ConcurrentHashMap<String, Long>();
	/**
	 * Maps a child's full name resourceName:moType-moName to its RESOURCEID; getMODetailsFromCache
	 * searches it by name prefix and deleteResourceId(int) searches it by value.
	 */
	private static ConcurrentHashMap<String, Integer> hostResourcesIdCache = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Same as the full overload with no display name and with dependencies added.
	 */
	public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails){
		int id = HostUtil.getMOId( resourceId, resourceName, moType, moName, existMoDetails, null, true);
		return id;
	}
	
	/**
	 * Same as the full overload with no display name.
	 */
	public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails, boolean addDependency){
		int id = HostUtil.getMOId( resourceId, resourceName, moType, moName, existMoDetails, null, addDependency);
		return id;
	}
	
	/**
	 * Same as the full overload with dependencies added.
	 */
	public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails, String moDispName){
		int id = HostUtil.getMOId( resourceId, resourceName, moType, moName, existMoDetails, moDispName, true);
		return id;
	} 
	
	/**
	 * existMoDetails holds alternating Integer id and String name entries, so a name at index k
	 * has its id at k-1. Example: for [41, "srv:Disk-C", 42, "srv:Disk-D"] and moName "D" with
	 * type "Disk", the name is found at 3 and the id 42 is read from 2. An unmatched name creates
	 * a new row instead and caches its id.
	 */
	public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails, String moDispName, boolean addDependency){
		int moId = -1;
		if( existMoDetails != null && existMoDetails.size() > 0 ){
			String entity = resourceName+":"+moType+"-"+moName;
			int idx = existMoDetails.indexOf(entity);
			if( idx != -1 ){
				moId = (Integer)existMoDetails.get( idx-1 );
			}
		}
		// Reached when the list is null or empty or has no such name; the new id, or -1 if
		// creation failed, is cached under the full name.
		if( moId == -1 ){
			moId = HostUtil.createMOEntry(resourceName, moType, moName, resourceId, moDispName, addDependency);
			// This will cache the data
			String nameOfMO = resourceName + ":" + moType + "-" + moName;
			HostUtil.setResourceId( nameOfMO, moId );
		}
		else{
			// Removes the matched pair so that only unrequested pairs remain. indexOf finds the
			// first equal Integer, and two removals at the same index drop the id and then the
			// name that shifts into its place; in the example the list ends as [41, "srv:Disk-C"].
			int idx = existMoDetails.indexOf( new Integer(moId) );
			if( idx != -1 ){
				existMoDetails.remove( idx );
				existMoDetails.remove( idx );
			}
		}
		return moId;
	}
	
	/**
	 * The parent id is parsed before the try block, so a non-numeric strResId throws
	 * NumberFormatException to the caller. Any failure after that is printed and gives -1, which
	 * can leave a created row without its parent mapping or dependencies.
	 */
	public static int createMOEntry(String resourceName, String moType, String moName, String strResId, String displayName, boolean addDependency){
		int resourceId = Integer.parseInt( strResId );
		int id_MO = -1;
		try{
			String nameOfMO = resourceName+":"+moType+"-"+moName;
			// With no display name the raw moName is used; with addDependency it gets the
			// full-name prefix, for example "srv1:Disk-C" for resource srv1, type Disk and name C.
			if( displayName == null ){
				displayName = moName;
			}
			if(addDependency) {
				displayName = resourceName+":"+moType+"-"+displayName;
			}
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(nameOfMO);
			ammo.setDISPLAYNAME(displayName);
			ammo.setType(moType);
			ammo.setDESCRIPTION( moType+" info is added" );
			dao.create( ammo );
			// The new id is read back from the object after create and is used for the parent
			// mapping and the dependency setup that follow.
			id_MO = ammo.getRESOURCEID();
			DBUtil.insertParentChildMapper( resourceId , id_MO );
			// Attribute dependencies are set up among the child's own attributes first, then
			// between the parent and the child.
			if(addDependency) {
				AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
				attributesAdder.addInterDependentAttributes(id_MO);
				attributesAdder.addDependentAttributes(resourceId, id_MO);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return id_MO;
	}
	
	/**
	 * Reads the cache first, falling back to the database.
	 */
	public static ArrayList getMODetails(String resName, String motype){
		return HostUtil.getMODetails(resName, motype, true);
	}
	
	/**
	 * Returns the same alternating id and name layout that getMOId expects. A cache hit with at
	 * least one entry returns at once; an empty cache result falls through to the query. When the
	 * query finds no rows the result is null, not an empty list.
	 */
	public static ArrayList getMODetails(String resName, String motype, boolean fromCache){
		
		if( fromCache ){				//Read from the cache
			ArrayList al = HostUtil.getMODetailsFromCache( resName, motype);
			if( al != null && al.size() > 0 ){
				return al;
			}
		}
		ResultSet rs=null;
		PreparedStatement ps = null;
		ArrayList resultList = null;
		try{
			// The search prefix becomes resName:motype, and LIKE with a trailing % matches every
			// child name that starts with it.
			resName = resName + ":" + motype;
			String qry = "select RESOURCEID,RESOURCENAME from AM_ManagedObject where TYPE=? and RESOURCENAME like ?";
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setString(1, motype);
			ps.setString(2, resName + "%");
			rs = ps.executeQuery();
			while(rs.next()){
				if( resultList == null ){
					resultList = new ArrayList();
				}
				int id = rs.getInt( "RESOURCEID" );
				String name = rs.getString( "RESOURCENAME" );
				resultList.add( Integer.valueOf( id ) );
				resultList.add( name );
				//This will cache the data
				HostUtil.setResourceId(name, id);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement( rs );
			try{
				if(ps != null){
					ps.close();
				}
			}
			catch(Exception psexc){
				psexc.printStackTrace();
			}
		}
		return resultList;
	}
	
	/**
	 * Always returns a list, empty when nothing matches or when an exception stops the scan part
	 * way. Entries come in map iteration order, which follows no fixed sequence.
	 */
	public static ArrayList getMODetailsFromCache(String resourceName,String moType){
		ArrayList resultList = null;
		try{
			resultList = new ArrayList();
			String findthis = resourceName+":"+moType;
			Iterator<String> itr = hostResourcesIdCache.keySet().iterator();
			while( itr.hasNext() ){
				String moName = itr.next();
				int moId = (int)hostResourcesIdCache.get( moName );
				if( moName.startsWith( findthis ) ){
					resultList.add( Integer.valueOf(moId) );
					resultList.add( moName );
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return resultList;
	}
	
	/**
	 * A non-numeric resourceId throws NumberFormatException before anything is deleted.
	 */
	public static void deleteMODetails( String resourceId, ArrayList aListMOId ){
		int id = Integer.parseInt(resourceId);
		deleteMODetails(id, aListMOId);
	}
	
	/**
	 * Reads the ids at even positions of the alternating id and name list, so names at odd
	 * positions are ignored. For each id it batches deletes from AM_ManagedObject, the parent
	 * mapping for this resourceId, both sides of AM_RCAMAPPER and AM_RCARULESMAPPER, then runs the
	 * four batches and passes all the ids to handleDeletionInAAM.
	 */
	public static void deleteMODetails( int resourceId, ArrayList aListMOId ){
		if( aListMOId == null || aListMOId.size() == 0){
			return;
		}
		PreparedStatement ps1 = null ;
		PreparedStatement ps2 = null ;
		PreparedStatement ps3 = null ;
		PreparedStatement ps4 = null ;

		try
		{
			int resId = 0;
			ArrayList<String> childIdsToDelInAdmin = new ArrayList<String>();
			String qry1 = "delete from AM_ManagedObject where RESOURCEID=?";
			// The parent id is placed in the query text, so this statement deletes only mappings
			// under this one resourceId.
			String qry2 = "delete from AM_PARENTCHILDMAPPER where PARENTID="+resourceId+" and CHILDID=?";
			String qry3 = "delete from AM_RCAMAPPER where PARENTRESOURCEID=? OR CHILDRESOURCEID=?";
			String qry4 = "delete from AM_RCARULESMAPPER where RESOURCEID=?";
			ps1 = AMConnectionPool.getPreparedStatement(qry1);
			ps2 = AMConnectionPool.getPreparedStatement(qry2);
			ps3 = AMConnectionPool.getPreparedStatement(qry3);
			ps4 = AMConnectionPool.getPreparedStatement(qry4);
			
			for( int i = 0; i < aListMOId.size(); i = i+2 ){
				// Each even-position element must be an Integer; any other type throws
				// ClassCastException, and the catch below ends the whole deletion before any batch
				// runs.
				resId = (int)aListMOId.get( i );
				ps1.setInt(1, resId );
				ps1.addBatch();
				ps2.setInt(1, resId );
				ps2.addBatch();
				ps3.setInt(1, resId );
				ps3.setInt(2, resId );
				ps3.addBatch();
				ps4.setInt(1, resId );
				ps4.addBatch();
				childIdsToDelInAdmin.add(String.valueOf(resId));
				//Remove the data from the cache
				deleteResourceId( resId );
				//Removing the alerts for the corresponding resource.				
				FaultUtil.deleteAlertsForResource(String.valueOf(resId));
			}
			ps1.executeBatch();
			ps2.executeBatch();
			ps3.executeBatch();
			ps4.executeBatch();
			AMLog.debug("HOSTUTIL : Resourceids deleted :: "+childIdsToDelInAdmin.toString());
			EnterpriseUtil.handleDeletionInAAM(childIdsToDelInAdmin.toArray(new String[0]));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(ps1!=null){
					ps1.close();
				}
				if(ps2!=null){
					ps2.close();
				}
				if(ps3!=null){
					ps3.close();
				}
				if(ps4!=null){
					ps4.close();
				}
			}
			catch(Exception ex){
				
			}
		}

	}
	
	/**
	 * Deletes the latest AM_HOST_CONFIG_INFO row with attribute 10008 for this resource only if
	 * the select first finds one. The return value tells whether such a row existed; a failed
	 * delete is only printed and still returns true.
	 */
	public static boolean removeUptimeValue(int resourceId){
		boolean delete = false;
		StringBuffer queryBuf = new StringBuffer();
		ResultSet rs = null;
		try{
			queryBuf.append("SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO where RESOURCEID=");
			queryBuf.append(resourceId);
			queryBuf.append(" and ATTRIBUTEID=10008");
			queryBuf.append(" and LATEST=1");
			rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
			if(rs.next()){
				delete=true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement( rs );
		}
		// The buffer is cleared so the delete text does not follow the select text.
		queryBuf.delete(0, queryBuf.length());
		if(delete){
			queryBuf.append("DELETE FROM AM_HOST_CONFIG_INFO where RESOURCEID=");
			queryBuf.append(resourceId);
			queryBuf.append(" and ATTRIBUTEID=10008");
			queryBuf.append(" and LATEST=1");
			try{
				AMConnectionPool.executeUpdateStmt(queryBuf.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return delete;
		
	}
	 /** Returns the resourceId of the Managed Object with the specified name and type, -1 if there is none.
	 * If exactly one entry exists without a parent mapping, the mapping to the given parent is added.
	 * If more than one Disk entry exists, all of them are deleted and -2 is returned.
	 */
	
	public static int checkMappingAndGetResourceId(int parentResId, String moName, String moType )
	{
		ResultSet rs = null;
		int id = -1;
		PreparedStatement ps = null;
		String qry = null;
		try
		{
			int i=0;
			int parentIdFromMapperTable = -1;
			// The default query compares names with plain equality. The MySQL form adds a BINARY
			// comparison and the SQL Server form a case-sensitive collation, so names that differ
			// only in letter case count as different objects.
			qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE=?";
			if(DBQueryUtil.getDBType().equals("mysql")){
				qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=? AND BINARY AM_ManagedObject.RESOURCENAME=? AND AM_ManagedObject.TYPE=?";
			}
			else if(DBQueryUtil.getDBType().equals("mssql")){
				qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME COLLATE SQL_Latin1_General_CP1_CS_AS LIKE ? AND AM_ManagedObject.TYPE=?";
			}
			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			ps.setString(1, moName);
			// Only the MySQL query has the name placeholder twice, so it binds three parameters
			// while the other forms bind two.
			if(DBQueryUtil.getDBType().equals("mysql")){				
				ps.setString(2, moName);
				ps.setString(3, moType);
			}
			else{
				ps.setString(2, moType);
			}
			rs = ps.executeQuery();
			Vector v = new Vector();
		    // With several rows, id and parentIdFromMapperTable keep the values from the last row.
		    // A LEFT JOIN miss reads PARENTID as 0 through getInt.
		    while(rs.next()){
		    	id = rs.getInt(1);
		    	parentIdFromMapperTable = rs.getInt(2);
				v.add(String.valueOf(id));
				i++;
			}
		    // The duplicate purge applies only to type Disk; for other types with several matches
		    // the method returns the last row's id without changing any mapping.
		    if(moType.equals("Disk") && i>1){
		    	try{
			    	// Deletes from AM_ManagedObject, AM_RCAMAPPER and AM_PARENTCHILDMAPPER in that
			    	// order and then clears the cache. A failure is only printed, and -2 is still
			    	// returned.
			    	AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v));
					AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where "+DataCollectionControllerUtil.getCondition("CHILDRESOURCEID",v));
					AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where "+DataCollectionControllerUtil.getCondition("CHILDID",v));
					//Remove the data from the hashmap
					deleteResourceIds(v);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return -2;
		    }else if( i==1 && (parentIdFromMapperTable <= 0)){
		    		AMLog.debug("HostUtil.getResourceId():  insert missed mapping entry for "+moType+"====>"+moName+"   child id====>"+id+"    parentId=====>"+parentResId);
		    		DBUtil.insertParentChildMapper(parentResId, id);
		    		return id;
	    	}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			try{
				AMConnectionPool.closeStatement(rs);
	    	    if(ps != null){
	    	    	ps.close();
	    	    	ps = null;
	    	    }
			}
			catch(Exception rsexc)
			{
			    rsexc.printStackTrace();
			}
		}
		return id;
	}
	
	/**
	 * Returns the RESOURCEIDs in AM_HOST_PROCESS_INFO under this parent. The list is created
	 * before the query runs, so a failed query gives an empty list.
	 */
	public static ArrayList<Integer> getAllProcessMonitorDetails(int parentId){
		ResultSet rs = null;
		ArrayList<Integer> processMonitorsInfo = null;
		try{
			processMonitorsInfo = new ArrayList<Integer>();
			String query = "select RESOURCEID from AM_HOST_PROCESS_INFO where PARENTID="+parentId;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				processMonitorsInfo.add( new Integer(rs.getInt(1)) );
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement( rs );
		}
		return processMonitorsInfo;
	}
	
	/**
	 * Returns the ids of children of type Service mapped under this parent, or an empty list when
	 * there are none or the query fails.
	 */
	public static ArrayList<Integer> getAllWinServiceMonitorDetails(int parentId){
		ResultSet rs = null;
		ArrayList<Integer> serviceMonitorsInfo = null;
		try{
			serviceMonitorsInfo = new ArrayList<Integer>();
			String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE RESOURCEID=CHILDID AND TYPE='Service' AND PARENTID="+parentId;
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				serviceMonitorsInfo.add( new Integer(rs.getInt(1)) );
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement( rs );
		}
		return serviceMonitorsInfo;
	}
	
	/**
	 * For each Windows service child of the host, applies threshold code 731 with value 0 at
	 * dcTime, with a localized message that names the server. It returns early when there are no
	 * services; any exception is printed and stops the remaining services.
	 */
	public static void markAllWinServiceMonitorsAsDown(int hostResId, String resourceName, long dcTime){
		try{
			AMLog.debug("HOST RESOURCE DATA COLLECTION: Make windows service monitors down for server "+hostResId+" start @ "+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
			AMRCAnalyser rca = new AMRCAnalyser();
			AMThresholdApplier apply = new AMThresholdApplier();
			ArrayList<Integer> serviceMonitosInfo = HostUtil.getAllWinServiceMonitorDetails(hostResId);
			AMLog.debug("HOST RESOURCE DATA COLLECTION: List of windows service monitors that need to be mark as down: "+serviceMonitosInfo);
			if( serviceMonitosInfo == null || serviceMonitosInfo.size() == 0 ){
				return;
			}
			for( int i=0; i<serviceMonitosInfo.size(); i++ ){
				int serviceId = serviceMonitosInfo.get( i ).intValue();
				apply.applyThreshold(serviceId, 731, 0L, dcTime, FormatUtil.getString("am.webclient.host.winservice.down.as.serevr.down.text",new String[]{resourceName}));
			}
			AMLog.debug("HOST RESOURCE DATA COLLECTION: Make windows serivce monitors down for server "+hostResId+" end @ "+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * For each process monitor of the host, applies threshold code 715 with value 0 and then runs
	 * RCA for code 716, both at dcTime. A failure on one process stops the ones after it.
	 */
	public static void markAllProcessMonitorsAsDown(int hostResId, String resourceName, long dcTime){
		try{
			AMLog.debug("HOST RESOURCE DATA COLLECTION: Make process monitors down for server "+hostResId+" start @ "+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
			AMRCAnalyser rca = new AMRCAnalyser();
			AMThresholdApplier apply = new AMThresholdApplier();
			ArrayList<Integer> procMonitosInfo = HostUtil.getAllProcessMonitorDetails(hostResId);
			AMLog.debug("HOST RESOURCE DATA COLLECTION: List of process monitors that need to be mark as down: "+procMonitosInfo);
			if( procMonitosInfo == null || procMonitosInfo.size() == 0 ){
				return;
			}
			for( int i=0; i<procMonitosInfo.size(); i++ ){
				int processId = procMonitosInfo.get( i ).intValue();
				apply.applyThreshold(processId, 715, 0L, dcTime, FormatUtil.getString("am.webclient.host.process.down.as.serevr.down.text",new String[]{resourceName}));
				rca.applyRCA(processId, 716, dcTime);
			}
			AMLog.debug("HOST RESOURCE DATA COLLECTION: Make process monitors down for server "+hostResId+" end @ "+new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Keeps only the lines between a NAME_CMD_OP_ST marker and a NAME_CMD_OP_END marker. Example:
	 * ["junk", "MEM_CMD_OP_ST", "a", "b", "MEM_CMD_OP_END"] gives fromIndex 2 and toIndex 4, so
	 * the result is ["a", "b"]. Null or empty input comes back as given; missing, misordered or
	 * differently named markers return null.
	 */
	public static Vector getProperOutputOfCommands(String osType,Vector output){
		if(output == null || output.size() == 0){
			return output;
		}
		int fromIndex = -1;
		int toIndex = -1;
		String categoryStart = "";
		String categoryEnd = "";
		Vector returnVec = null;
		try{
			// Each later marker overwrites the earlier one, so if markers repeat, the last start
			// and the last end are the ones used.
			for( int i=0; i<output.size(); i++ ){
				String line = (String )output.get(i);
				if( line.endsWith( "_CMD_OP_ST" ) ){
					categoryStart = line.substring( 0, line.indexOf( "_CMD_OP_ST" ) ).trim();
					fromIndex = i+1;
				}
				else if( line.endsWith( "_CMD_OP_END" ) ){
					categoryEnd = line.substring( 0, line.indexOf( "_CMD_OP_END" ) ).trim();
					toIndex = i;
				}
			}
			// Marker names are compared case-insensitively, and the markers themselves are
			// excluded because fromIndex points past the start line and subList excludes toIndex.
			if( fromIndex >= 0 && toIndex > 0 && fromIndex < toIndex && categoryStart.equalsIgnoreCase( categoryEnd ) ){
				returnVec = new Vector( output.subList( fromIndex, toIndex ) );
			}
			AMLog.debug("HOST RESOURCE DATACOLLECTION: checkCommandsOutput method -> fromIndex:\t\t"+fromIndex+"\t\ttoIndex: "+toIndex+"\t\tcategoryStart: "+categoryStart+"\t\tcategoryEnd: "+categoryEnd+"    output after checking: "+returnVec );
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return returnVec;
	}
	
	/**
	 * Returns the DRIVEIDs of this host with DRIVETYPE 2, or null rather than an empty list when
	 * no rows are found.
	 */
	public static ArrayList<Integer> getNetworkMappedDrivesId(int resourceId){
		ResultSet rs = null;
		ArrayList<Integer> driveTypesIds = null;
		try{
			String query = "SELECT DRIVEID FROM AM_HOST_DRIVETYPE WHERE HOSTID="+resourceId+" AND DRIVETYPE=2";
			rs = AMConnectionPool.executeQueryStmt(query);
			while( rs.next() ){
				if( driveTypesIds == null ){
					driveTypesIds = new ArrayList<Integer>();
				}
				driveTypesIds.add( rs.getInt( 1 ) );
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		return driveTypesIds;
	}
	
	/**
	 * Returns the DRIVEIDs of this host with DRIVETYPE 3, or null when no rows are found.
	 */
	public static ArrayList<Integer> getMountPointDrivesId(int resourceId){
		ResultSet rs = null;
		ArrayList<Integer> driveTypesIds = null;
		try{
			String query = "SELECT DRIVEID FROM AM_HOST_DRIVETYPE WHERE HOSTID="+resourceId+" AND DRIVETYPE=3";
			rs = AMConnectionPool.executeQueryStmt(query);
			while( rs.next() ){
				if( driveTypesIds == null ){
					driveTypesIds = new ArrayList<Integer>();
				}
				driveTypesIds.add( rs.getInt( 1 ) );
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		return driveTypesIds;
	}
	
	
	/**
	 * Defaults to 1; a blank or Windows resource type returns 1 without touching the list.
	 * Otherwise it finds the NUMBER_OF_PROCESSORS entry, reads the count from the next element and
	 * removes both from the caller's list. Example: type "Linux" with [...,
	 * "NUMBER_OF_PROCESSORS", "4"] returns 4 only if am.server.linux.process.cpu.usage.irixmodeoff
	 * is set to something other than false; otherwise it returns 1.
	 */
	public static int getNumberOfProcessor(String resourceType, Vector runningProcessList){
		int NumOfProc = 1;
		try{
			if( resourceType== null || resourceType.trim().length() == 0 ){
				return NumOfProc;
			}
			else if( resourceType.toLowerCase().startsWith( "windows" ) ){
				return NumOfProc;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		if( runningProcessList == null || runningProcessList.size() == 0 ){
			return NumOfProc;
		}
		int idx = runningProcessList.indexOf( "NUMBER_OF_PROCESSORS" );
		if( idx == -1 ){
			return NumOfProc;
		}
		try{
			String s1 = (String )runningProcessList.get( idx+1 );
			// Both entries are removed before the configuration is read, so they leave the list
			// even when the method returns 1.
			runningProcessList.remove( idx );
			runningProcessList.remove( idx );
			String key = "am.server."+resourceType.toLowerCase()+".process.cpu.usage.irixmodeoff";
			String value = DBUtil.getGlobalConfigValue( key );
			if( value == null || value.trim().length() == 0 || value.equalsIgnoreCase("false") ){
				return 1;
			}
			NumOfProc = Integer.parseInt( s1 );
		}
		catch(ArrayIndexOutOfBoundsException ex){
			NumOfProc = 1;
			runningProcessList.remove( idx );
		}
		catch(Exception ex){
			NumOfProc = 1;
		}
		return NumOfProc;
	}
	
	/**
	 * Returns 0 when no error of this type has been counted for the resource.
	 */
	public static int getErrorCount( int resourceId, int errorType ){
		int count = 0;
		String key = resourceId+"#"+errorType;
		Integer obj =errorLogsMap.get( key );
		if( obj == null ){
			return count;
		}
		count =  obj.intValue();
		return count;
	}
	
	/**
	 * Returns 0 when no error of this type has been recorded.
	 */
	public static Long getErrorLogTime(int resourceId, int errorType){
		Long errorTime = new Long(0L);
		String key = resourceId+"#"+errorType;
		Long time = errorLogTimeMap.get(key);
		if(time == null){
			return errorTime;	
		}
		return time;
	}
	
	/**
	 * Raises the count for resourceId#errorType by one and stamps the current time, returning the
	 * new count: 1 on the first call, 2 on the next, and so on until the key is removed.
	 */
	public static int addErrorCount(int resourceId, int errorType){
		int count = 1;
		Long currTime=System.currentTimeMillis();
		try{
			String key = resourceId+"#"+errorType;
			Integer obj = errorLogsMap.get( key );
			if( obj != null ){
				count = obj.intValue();
				count++;
			}
			errorLogsMap.put( key, count );
			errorLogTimeMap.put(key, currTime);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Keys are collected first and removed after the scan. The trailing # keeps resource 12 from
	 * matching keys of resource 123 such as "123#5".
	 */
	public static void removeAllErrorType(int resourceId){
		try{
			String check = resourceId+"#";
			ArrayList<String> removeKeys = null;
			Iterator itr = errorLogsMap.keySet().iterator();
			while( itr.hasNext() ){
				String key = (String)itr.next();
				if( !key.startsWith( check ) ){
					continue;
				}
				if( removeKeys == null ){
					removeKeys = new ArrayList<String>();
				}
				removeKeys.add( key );
			}
			if( removeKeys == null || removeKeys.size() == 0 ){
				return;
			}
			for( int i=0; i<removeKeys.size(); i++ ){
				String key = removeKeys.get( i );
				errorLogsMap.remove(key);
				if(errorLogTimeMap.containsKey(key)){
					errorLogTimeMap.remove(key);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void removeErrorType(int resourceId,int errorType){
		try{
			String key = resourceId+"#"+errorType;
			errorLogsMap.remove( key );
			if(errorLogTimeMap.containsKey(key)){
				errorLogTimeMap.remove(key);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Counts this error on every call and returns true once the count reaches the retry setting.
	 * SNMP errors use am.snmp.agent.error.timedout.retry, 3 if blank; the listed connection and
	 * collection errors use Constants.getErrorPollCount(); other types keep 3. A non-numeric
	 * setting leaves 3. With 3, calls return false, false, true, and true from then on until the
	 * count is reset.
	 */
	public static boolean applyErrorToServerHealth(String resourceName,int resourceId,int errorType,String erorrMessage){
		int count = HostUtil.addErrorCount(resourceId,errorType);
		String value = "";
		int configuredRetryVal  = 3;
		boolean applyError = false;
		try{
			if( errorType == HostUtil.ERROR_SNMP_AGENT_NOT_RUNNING || errorType == HostUtil.HOST_RESOURCE_MIB_NOT_IMPL){			//Error is SNMP Agent Related
				value = DBUtil.getGlobalConfigValue( "am.snmp.agent.error.timedout.retry" );
				value = ( value == null || value.trim().length() == 0 ) ?  "3" : value ;
				configuredRetryVal = Integer.parseInt( value );
			}
   		    else if( errorType == HostUtil.ERROR_CONNECTION_REFUSED || errorType == HostUtil.ERROR_AUTHENTICATION_FAILED || errorType == HostUtil.ERROR_DURING_LOGGING_IN || errorType == HostUtil.NO_DATA_AVAILABLE || errorType == HostUtil.VBSCRIPT_TIMED_OUT || errorType == HostUtil.WMI_CALL_REJECTED || errorType == HostUtil.KEX_NOT_SUPPORTED || errorType == HostUtil.UNKNOWN_HOST){
			         configuredRetryVal =Constants.getErrorPollCount();
		    }
			
			AMLog.audit("HOSTRESOURCE:DATACOLLECTION::RETRIES::Resource:"+resourceName+"\tError type: "+errorType+"\tcount: "+count+"\tretry setting:  "+configuredRetryVal+"\t ErrorMessage:"+erorrMessage);			
		}
		catch(Exception ex){
			AMLog.debug("HOSTRESOURCE:DATACOLLECTION::RETRIES::Resource:"+resourceName+"  Exception occurred while getting configured retry value");
		}
		if( count >= configuredRetryVal ){			//Apply the error if the count is greater than or equal to count specified 
			applyError = true;
		}
		return applyError;
	}
	
	/**
	 * Checks whether the alert's keyword appears as a substring of the
	 * am.server.error.alert.settings value. A blank setting or the text "null" enables every
	 * keyword, and an unknown alert name returns false.
	 */
	public static boolean showAlertInError(String alert){
		boolean flag = false;
		try{
			String settings = DBUtil.getGlobalConfigValue("am.server.error.alert.settings");
			AMLog.debug("HostUtil :: showAlertInError :: "+settings);
			if(settings == null || settings.trim().length() == 0 || settings.equalsIgnoreCase("null")){
				settings = "DISK|NETINTER|NETADAPTER|RESTART|SCHEDULEDTASK|SCHTASKALERTEVERYPOLL|PROCESSRESTART";
			}
			if(alert.equals("DISK_REMOVED_ALERT") && settings.indexOf("DISK") != -1){
				flag = true;
			}
			if(alert.equals("NETINTER_REMOVED_ALERT") && settings.indexOf("NETINTER") != -1){
				flag = true;
			}
			if(alert.equals("NETADAPTER_REMOVED_ALERT") && settings.indexOf("NETADAPTER") != -1){
				flag = true;
			}
			// PROCESSRESTART is removed before searching, so a setting of "DISK|PROCESSRESTART"
			// enables PROCESS_RESTART_ALERT but not RESTART_ALERT.
			if(alert.equals("RESTART_ALERT") && settings.replace("PROCESSRESTART", "").indexOf("RESTART") != -1){
				flag = true;
			}
			if(alert.equals("PROCESS_RESTART_ALERT") && settings.indexOf("PROCESSRESTART") != -1){
				flag = true;
			}
			if(alert.equals("SCHEDULEDTASK_REMOVED_ALERT") && settings.indexOf("SCHEDULEDTASK") != -1){
				flag = true;
			}
			if(alert.equals("SCHTASK_EVERYPOLL_ALERT") && settings.indexOf("SCHTASKALERTEVERYPOLL") != -1){
				flag = true;
			}
		}
		catch(Exception ex){
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Deletes Alert and Event rows whose SOURCE is one of the given ids, then removes the cached
	 * events for six entity keys of the form id_code for each id. The cache cleanup runs even when
	 * the database batch fails.
	 */
	public static void removeDiskAlerts(ArrayList<String> disksList){
		if(disksList == null || disksList.size() == 0){
			return;
		}
		Statement s = null;
		try{
			// Turns the list text into a comma list: ["11", "12"] prints as "[11, 12]", becomes
			// "[11,12]" and then "11,12". The ids go into the IN clause unquoted.
			String condn = disksList.toString().replaceAll(", ", ",");
			condn = condn.substring( 1, condn.length()-1 );
			s = AMConnectionPool.getConnection().createStatement();
			s.addBatch("delete from Alert where SOURCE IN ("+condn+")");
			s.addBatch("delete from Event where SOURCE IN ("+condn+")");
			s.executeBatch();
			s.clearBatch();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(s != null){
				try{
					s.close();
				}catch(SQLException se){}
			}
		}
		StartUtil.printStr("Modified HashMap before Deletion----->"+AMCacheHandler.events.size());
		for(int i=0;i<disksList.size();i++){
			String resourceId = disksList.get(i);
			String[] entities = new String[6];
			entities[0] = resourceId+"_710";
			entities[1] = resourceId+"_711";
			entities[2] = resourceId+"_712";
			entities[3] = resourceId+"_736";
			entities[4] = resourceId+"_737";
			entities[5] = resourceId+"_738";
			for(int j=0;j<entities.length;j++){
				FaultUtil.deleteEventFromCache(entities[j]);
			}
		}
		StartUtil.printStr("Modified HashMap after Deletion----->"+AMCacheHandler.events.size());
	}
	
	/**
	 * Returns the configured value as stored, or null if the lookup fails.
	 */
	public static String getDebugEnabledServers(){
		String severs = null;
		try{
			severs = DBUtil.getGlobalConfigValue("am.host.debug.resources.list");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return severs;
	}
	
	/**
	 * Appends the zone command's output to the memory command's output and drops the zone entry
	 * from outputs, but only when both outputs are non-empty; otherwise outputs is left unchanged.
	 * The memory Vector is changed in place.
	 */
	public static void appendZoneDataToMemoryCategory(Properties catIdVsCmd, Hashtable outputs){
		try{
			String zoneCmd = catIdVsCmd.getProperty("Zone Server Utilization");
			Vector zoneOutput = (Vector)outputs.get( zoneCmd );
			String memCmd = catIdVsCmd.getProperty( "Memory Utilization" );
			Vector memOutput = (Vector)outputs.get( memCmd );
			if( zoneOutput == null || zoneOutput.size() == 0 ){
				return;
			}
			if( memOutput == null || memOutput.size() == 0 ){
				return;
			}
			memOutput.addAll( zoneOutput );
			outputs.remove( zoneCmd );
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each rule is a list whose first element is a rule type id. The id is mapped through
	 * ruletypes to a name, which is lowercased, and the names are joined with commas. A name is
	 * skipped if it already occurs as a substring of the joined text. A rule type missing from
	 * ruletypes throws and is logged, returning what was gathered so far.
	 */
	public static String getConfiguredLogTypesForResource(String resourceName,ArrayList rules,HashMap<String, String> ruletypes){
		StringBuffer confLogFileTypes = new StringBuffer();
		try{
			for(int i=0;i<rules.size();i++){
				String ruletypeid = (String) ((ArrayList)rules.get(i)).get(0);
				String checkLogFile = ruletypes.get(ruletypeid).toLowerCase();
				if (confLogFileTypes.length() == 0) {
					confLogFileTypes.append(checkLogFile);
				} else if(confLogFileTypes.indexOf(checkLogFile) == -1){
					confLogFileTypes.append(",").append(checkLogFile);
				}
				
			}
		}catch (Exception ex) {
			AMLog.debug("HOSTRESOURCE: "+resourceName+" Exception in getting getAdditionalCondnToQueryEventLog rules "+rules);
		}
		AMLog.debug("HOSTRESOURCE: "+resourceName+": Additional Condition To Query Event Log:" + confLogFileTypes);
		return confLogFileTypes.toString();
	}
	
	/**
	 * Same as the full overload, treating the ids as Windows services rather than scheduled tasks.
	 */
	public static  Hashtable windowsServiceActions(String[] serviceids, Properties hostProps, String performaction,int attributeid,String resourceid,String montype,boolean isWMImonitor){
		return windowsServiceActions( serviceids, hostProps, performaction, attributeid, resourceid, montype, isWMImonitor , false);
	}
	
	/**
	 * With performaction "Delete" the ids are removed from the database and a message table is
	 * returned, and montype is parsed as the health attribute for RCA. With any other action the
	 * action is run against each service on the host and the table maps each service name to the
	 * description of its return code. Any failure in the action path returns null.
	 */
	public static  Hashtable windowsServiceActions(String[] serviceids, Properties hostProps, String performaction,int attributeid,String resourceid,String montype,boolean isWMImonitor,boolean isScheduledTask){																	
		ResultSet rs = null;
		AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
		Hashtable resultofaction = new Hashtable();
		ResultSet servicedetails = null;
		Statement stmt = null;
		ResultSet	descresult= null;
			try{
				boolean deleted=false;
				if(performaction.equalsIgnoreCase("Delete")){
					String healthid = montype;
					try{
						stmt = AMConnectionPool.getConnection().createStatement();
					}catch(Exception e){
						e.printStackTrace();
					}
			for(int i=0;i<serviceids.length;i++){
				String serviceid = serviceids[i];
				try{
					// the id is concatenated into the batch, so only numeric ids are accepted
					Integer.parseInt(serviceid);
					if(isScheduledTask){
						stmt.addBatch("delete from AM_SCHEDULEDTASKSMONITORDATA where TASKID="+serviceid);
					}
					stmt.addBatch("delete from AM_ManagedObject where RESOURCEID="+serviceid);
					stmt.addBatch("delete from Event where ENTITY='"+serviceid+"_"+attributeid+"'");
					stmt.addBatch("delete from Alert where ENTITY='"+serviceid+"_"+attributeid+"'");
					stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+serviceid);
					stmt.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID="+serviceid+" and CHILD_RESOURCEATTRIBUTEMAPPERID="+attributeid);
					ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(serviceid);
					if(list != null){
						for(String tableName : list){
							stmt.addBatch("delete from "+tableName+" where RESID="+serviceid);
						}
					}
				}
				catch(Exception e){
					deleted=false;
					e.printStackTrace();
				}
			}
			// The outcome depends only on the batch execution; a per-id failure above does not
			// stop the others from being deleted.
			try{
				stmt.executeBatch();
				stmt.clearBatch();
				stmt.close();
				deleted=true;
			}
			catch(Exception e){
				deleted=false;
				AMLog.debug("HOSTRESOURCE : PROBLEM IN DELETING THE DATA IN THE HOST TABLES FOR SERVICE");
				e.printStackTrace();
			}
			if(deleted){
			//Deleteing the Cache for the current Object
				for(int i = 0; i < serviceids.length; i++){
					String serviceid = serviceids[i];
					String entity = serviceid+"_"+attributeid;
					FaultUtil.deleteEventFromCache(entity);
				}
				// The parent's health is recalculated in both outcomes, after cached events are
				// cleared on success.
				rcaAnalyser.applyRCA(Integer.parseInt(resourceid), Integer.parseInt(healthid), System.currentTimeMillis());
				if(isScheduledTask){
					resultofaction.put("appmanager.message", "Scheduled Tasks deleted successfully.");	
				}else{
					resultofaction.put("appmanager.message", "Services deleted successfully .");
				}
			}else{
				rcaAnalyser.applyRCA(Integer.parseInt(resourceid), Integer.parseInt(healthid), System.currentTimeMillis());
				if(isScheduledTask){
					resultofaction.put("appmanager.message","Problem in deleting Scheduled Tasks.");	
				}else{
					resultofaction.put("appmanager.message","Problem in deleting Services.");
				}	
				}	
				return resultofaction;
				}
				
				String healthid = AMAttributesCache.getHealthId(montype);
				WMIDataCollector datacol = new WMIDataCollector();
				AMThresholdApplier apply = new AMThresholdApplier();
				String servicename ="";
				String stausofaction = "";
				long dctime = System.currentTimeMillis();
				Hashtable commands = null;
				String sname = "";
				boolean isdisabledpresent=false;
				// WMI monitors are addressed by display name and the others by resource name,
				// because that text is what is passed to the script.
				String servicenamequery= "select RESOURCENAME from AM_ManagedObject where RESOURCEID=";
				if(isWMImonitor){
					servicenamequery= "select DISPLAYNAME from AM_ManagedObject where RESOURCEID=";
				}
					try{
						for(int i=0; i<serviceids.length; i++){
							servicedetails = AMConnectionPool.executeQueryStmt(servicenamequery+Integer.parseInt(serviceids[i]));  
							if(servicedetails.next()){
								String outputofcommand ="";
								sname = FormatUtil.decodeSplCharacters(servicedetails.getString(1));
								// Single quotes are escaped with a backslash before the name is
								// passed to the script.
								if(sname.indexOf("'") != -1){
									sname = sname.replace("'", "\\'");
								}
								commands = new Hashtable();
								Vector args = new Vector();
								args.add( performaction );
								commands.put( sname, sname );
								// Runs restart_service.vbs on the host with the action as its
								// argument. The return code is element 2 of the result vector for
								// this service name, and a missing entry throws and makes the
								// whole call return null.
								Hashtable result = datacol.executeCommands(hostProps.getProperty("resourceName"),hostProps.getProperty("userName"), hostProps.getProperty("password"), commands, args, "restart_service.vbs");
								outputofcommand = (String) ((Vector)result.get( sname )).get( 2 );
								PreparedStatement descps = null;
								try{
									 descps = AMConnectionPool.getConnection().prepareStatement("select DESCRIPTION from AM_WMI_RETURNCODE where RETURNCODE=?");
									 descps.setString(1, outputofcommand.trim());
									 descresult = descps.executeQuery();
									if(descresult.next()){
										resultofaction.put( sname, descresult.getString("DESCRIPTION") );
									}else{
										resultofaction.put( sname, "Status Unknown" );
									}
									AMConnectionPool.closeStatement(descresult);
								}catch(Exception e){
									resultofaction.put( sname, "Unknown" );
									AMLog.debug("select DESCRIPTION from AM_WMI_RETURNCODE where RETURNCODE='"+outputofcommand+"'");
								}
								finally{
									try{
										if(descps != null){
											descps.close();
										}
									}catch(Exception psexc){}
								}
								// Return code "0" or "10" after Start or Restart records the
								// service as running (value 1); "0" after Stop records it as not
								// running (value 0). Any other combination is only logged, while
								// the table still holds its description.
								if( ( ( outputofcommand.equals("0")) || (outputofcommand.equals("10")) ) && ( (performaction.equals("Start")) || (performaction.equals("Restart")) ) ){ //RUNNING
									apply.applyThreshold(Integer.parseInt(serviceids[i]), attributeid, 1L, dctime, FormatUtil.getString("am.webclient.host.ServiceRunning.text") );
								}
								else if( (outputofcommand.equals("0")) && (performaction.equals("Stop")) ){ //NOT RUNNING
								     apply.applyThreshold(Integer.parseInt(serviceids[i]), attributeid, 0L, dctime, FormatUtil.getString("am.webclient.host.ServiceNotRunning.text") );
								}
								else{
									AMLog.debug("Couldnt Restart the service ["+sname+"] of host "+hostProps.getProperty("resourceType")+" due to unknown reason and Return Code is :"+outputofcommand);
						  		}
						
					        }
					  AMConnectionPool.closeStatement(servicedetails);
					  }
			
					  // After all services, the host's health is recalculated through RCA and the
					  // method waits three seconds before returning.
					  HostResourceMonitor hostresource = new HostResourceMonitor();
			  		  new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid),hostresource.getAttributeId("Health",montype),dctime);
			  		  //wait for 3 seconds
					  Thread.sleep(3000);
				}
				catch(Exception e){
					   e.printStackTrace();
					   return null;
				}
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		finally{
			if(rs != null)
			{
				AMConnectionPool.closeStatement(rs);
			}
			try{
				if(stmt != null){
					stmt.close();
				}
				if(servicedetails != null){
					servicedetails.close();
				}
				if(descresult != null){
					descresult.close();
				}
			}
			catch(Exception rsexc)
			{
			  }
		}
		return resultofaction;
	}
	

	/**
	 * Connects to host:port with a timeout of PORTTEST_TIMEOUT_SECONDS converted to milliseconds.
	 * On success the result holds "result"="true" and "responseTime" in milliseconds; on any
	 * failure it holds only "result"="false".
	 */
	public static Properties testPort(String host,int port) {
		Properties toReturn = new Properties(); 
		int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS*1000;
		AMLog.debug("Testing port" +port+ " for host "+ host+" with timeout as "+timeout+"ms");
		boolean result = false;
		try{
			long start = System.currentTimeMillis();
			Socket soc = new Socket();
			InetSocketAddress isa = new InetSocketAddress(host,port);
			soc.connect(isa,timeout);
			result = soc.isConnected();
			long end = System.currentTimeMillis();
			long responseTime = end - start;
			toReturn.setProperty("responseTime", String.valueOf(responseTime));
			soc.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		toReturn.setProperty("result", result+"");
		return toReturn;
	}
	
	
	/** Inserts the mapping to the given parent if the child has no parent entry
	 * in the mapper table yet.
	 */
	
	public static void checkParentIdInMapperTable(int parentResId, int childId )
	{
		ResultSet rs = null;
		int parentIdFromMapperTable = -1;	
		try
		{
			StringBuilder qryBuilder = new StringBuilder();
			qryBuilder.append("SELECT PARENTID FROM AM_PARENTCHILDMAPPER WHERE CHILDID=");
			qryBuilder.append(childId);
			rs = AMConnectionPool.executeQueryStmt(qryBuilder.toString());
		    // Only the first row is read. With no row the value stays -1, and the mapping to
		    // parentResId is inserted.
		    if(rs.next()){
		    	parentIdFromMapperTable = rs.getInt(1);
			}
		    if( parentIdFromMapperTable<=0 ){ // no valid parent mapped yet
		    		AMLog.debug("HostUtil.getResourceId():  insert missed mapping entry for    parentId=====>"+parentResId+"    childId=====>"+childId);
		    		DBUtil.insertParentChildMapper(parentResId, childId);
		    }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	
	
	/**
	 * ConcurrentHashMap rejects null keys, so a null name throws here and is only logged.
	 */
	public static void setResourceId(String resourceName, int resourceId){
		try{
			hostResourcesIdCache.put( resourceName, resourceId );
		}
		catch(Exception ex){
			AMLog.debug("HostUtil.setResourceId():Exception occurred while putting resourcename "+resourceName+" into the cache");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns -1 when the name is not cached.
	 */
	public static int getResourceId(String resourceName) {
		int id = -1;
		try {
			Integer obj = hostResourcesIdCache.get(resourceName);
			if (obj == null) {
				return id;
			}
			id = (int) obj;
		} catch (Exception ex) {
			AMLog.debug("HostUtil.setResourceId():Exception occurred while getting the resourceid for resourcename " + resourceName+ " from the cache");
			ex.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Returns true whenever the removal call does not throw, whether or not the name was cached; a
	 * null name gives false.
	 */
	public static boolean deleteResourceId(String resourceName){
		boolean removed = false;
		try{
			hostResourcesIdCache.remove( resourceName );
			removed = true;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return removed;
	}
	
	/**
	 * Finds the name by scanning every entry for the id and removes only the first name found, so
	 * other names holding the same id stay cached. Returns false when no entry has the id.
	 */
	public static boolean deleteResourceId(int resourceId){
		boolean removed = false;
		try{
			String resourceName = null;
			Iterator<String> itr = hostResourcesIdCache.keySet().iterator();
			while( itr.hasNext() ){
				String key = itr.next(); 
				int value = (int)(hostResourcesIdCache.get( key ));
				if( value == resourceId  ){
					resourceName = key;
					break;
				}
			}
			if( resourceName == null ){
				return removed;
			}
			hostResourcesIdCache.remove( resourceName );
			removed = true;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return removed;
	}
	
	/**
	 * Each entry must be a numeric string; a non-numeric one throws NumberFormatException and the
	 * ids after it stay cached.
	 */
	public static void deleteResourceIds(Vector<String> resourceIds){
		for(int i=0;i<resourceIds.size();i++){
			int resId = Integer.parseInt( resourceIds.get(i) );
			deleteResourceId( resId );
		}
	}
	
	/**
	 * Returns the shared map itself, so changes made by callers act on the cache used by every
	 * method here.
	 */
	public static ConcurrentHashMap<String, Integer> getHostResIdCacheObj(){
		return hostResourcesIdCache;
	}
	
	/**
	 * Returns the shared count map itself; the time map stays private.
	 */
	public static ConcurrentHashMap<String, Integer> getErrorCache(){
		return errorLogsMap;
	}
	
	/**
	 * Logs the current count and then removes both the count and the time for this error type. A
	 * non-numeric resourceId is caught and printed, and nothing is removed.
	 */
	public static void resetErrorCache(String resourceId, String resourceName, int errorType){
		try{
			int errorCount = HostUtil.getErrorCount(Integer.parseInt(resourceId),errorType);
			AMLog.debug("HOSTRESOURCE:"+resourceName+": Error count "+errorCount+" for type "+errorType+" before resetting");
			HostUtil.removeErrorType(Integer.parseInt(resourceId),errorType);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns ELAPSEDTIME from the row with the latest DCTIME for this resource. It gives 0 when
	 * there is no row, when the value is null or cannot be parsed as a long, or when it is
	 * negative. If several rows share the latest DCTIME, the first row returned is used.
	 */
	public static long getPreviousElapsedTimeforProcess(int resourceid)
	{	
		long elapsedTime=0L;
		String query ="SELECT ELAPSEDTIME FROM AM_HOST_PROCESS_INSTANCE WHERE RESOURCEID="+resourceid+ " AND DCTIME = (SELECT MAX(DCTIME) FROM AM_HOST_PROCESS_INSTANCE WHERE RESOURCEID="+ resourceid +")";
		
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
			elapsedTime = Long.valueOf(rs.getString("ELAPSEDTIME"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			elapsedTime=0L;
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		if(elapsedTime < 0L)
		{
			elapsedTime =0L;
		}
		return elapsedTime;
	}
}
