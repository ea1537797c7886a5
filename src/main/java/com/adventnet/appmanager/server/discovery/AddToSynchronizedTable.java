/*
 * Records network connections found during application discovery in the ADMDISCOVERYINFO table,
 * then fills in the application resource IDs on those rows. Connection lists, either netstat JSON
 * or per-source maps, are batch-inserted with -1 IDs and "toFind" types where nothing is known
 * yet. When an application's resource becomes known, the updateADMDiscoveryInfo overloads set the
 * source fields on rows where that app listens and the destination fields on rows that point at
 * it. Each query is scoped by discovery ID and start time, which come from a per-instance cache.
 * Rows of the current discovery match only when their start time equals the cached one, while rows
 * of other discoveries match regardless.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class adds all the connection details to the
 * ADMDISCOVERYINFO Table.
 * 
 * To get the Instance of this class call AddToSynchronizedTable.getInstance()
 */

public class AddToSynchronizedTable {
	
	/**
	 * Created on the first getInstance call; the start-time cache below belongs to it, so callers
	 * using getInstance share cached times.
	 */
	private static AddToSynchronizedTable insertToSyncTables;
	
	/**
	 * Maps discovery ID to its start time. getDiscoveryStartTimeForDiscId fills an entry on first
	 * lookup and removeDiscoveryStartTimeForDiscID drops it; until then a rerun under the same ID
	 * keeps seeing the old time.
	 */
	Map<Long, Long> discIdVsStartTimeMap = new HashMap<Long, Long>();
	
	public static AddToSynchronizedTable getInstance(){
		if(insertToSyncTables == null){
			insertToSyncTables = new AddToSynchronizedTable();
		}
		return insertToSyncTables;
	}
	
	/**
	 * For an app listening on several ports, sets the source fields on rows from this host whose
	 * process name is in processDetails or whose source port is in multiplePorts. processDetails
	 * is pasted into IN (...), so it must already be a SQL value list such as quoted names.
	 * Returns true only when the multi-port branch finishes without an exception; the null or
	 * empty list path returns false even though it runs the destination update.
	 */
	public boolean updateADMDiscoveryInfo(String ip, int port, long appResourceID, String type, String processDetails, JSONArray multiplePorts, long discoveryID){
		ADMUtil admUtil = new ADMUtil();
		long discoveryStartTime = getDiscoveryStartTimeForDiscId(discoveryID);
		boolean isUpdated = Boolean.FALSE;
		// With no port list, the source update is skipped and only destination rows for the single
		// port are updated.
		if(multiplePorts != null && multiplePorts.length() > 0)
		{
			String updateSourceAppIdQuery = "update ADMDISCOVERYINFO set SOURCEAPPID="+appResourceID+", SOURCEPORT="+port+", SOURCETYPE='"+type+"' where "+
					"((PROCESSNAME in ("+processDetails+") or SOURCEPORT in (" + admUtil.getQueryString(multiplePorts) + ")) and SOURCEIP='"+ip+"' and "
							+ "((DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!="+discoveryID+"))"; 
			// An empty process list would leave IN () in the query, so the condition falls back to
			// the port list alone.
			if(processDetails.isEmpty()){
				updateSourceAppIdQuery = "update ADMDISCOVERYINFO set SOURCEAPPID="+appResourceID+", SOURCEPORT="+port+", SOURCETYPE='"+type+"' where "
						+ "SOURCEIP='"+ip+"' and SOURCEPORT in (" + admUtil.getQueryString(multiplePorts) + ") and "
								+ "((DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!="+discoveryID+")";
			}
			AMLog.debug("Updating ADM DISCOVERY INFO : ==<>" + updateSourceAppIdQuery);
			try
			{
				AMConnectionPool.executeUpdateStmt(updateSourceAppIdQuery);
				EnterpriseUtil.addUpdateQueryToFile(updateSourceAppIdQuery);
				// With more than one port, destination rows aimed at any listed port are rewritten
				// to the given port; with exactly one, the six-argument overload handles it.
				if(multiplePorts.length() > 1)
				{
					// DESTINATIONAPPID != appResourceID skips rows already linked to this app, and
					// the start time is overwritten so matched rows join the current run. Example:
					// ports [8080, 8443] and port 8080 turn a row with DESTINATIONPORT 8443 into
					// 8080.
					String updateSourceAppIdQueryForMultiple = "update ADMDISCOVERYINFO set DESTINATIONAPPID="+appResourceID+", DESTINATIONPORT="+port+", DESTINATIONTYPE='"+type+"',DISCOVERYSTARTTIME='"+discoveryStartTime+"' where ("+
							" DESTINATIONPORT in ("+ admUtil.getQueryString(multiplePorts) +") and DESTINATIONAPPID!="+appResourceID+" and "
									+ "DESTINATIONIP='"+ip+"' and ((DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!="+discoveryID+"))";
					AMLog.debug("Updating ADM DISCOVERY INFO : ==<>11" + updateSourceAppIdQueryForMultiple);
					AMConnectionPool.executeUpdateStmt(updateSourceAppIdQueryForMultiple);
					EnterpriseUtil.addUpdateQueryToFile(updateSourceAppIdQueryForMultiple);
				}
				else
					updateADMDiscoveryInfo(ip, port, appResourceID, type, discoveryID, discoveryStartTime);	
				// Reached only after both statements; any exception leaves the result false.
				isUpdated = true;	
			}catch(SQLException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else{
			updateADMDiscoveryInfo(ip, port, appResourceID, type, discoveryID, discoveryStartTime);
		}		
		return isUpdated;
	}
	
	/**
	 * Single-port form of the overload above: the port is compared by equality, and the
	 * destination update always follows. Returns true once the source update succeeded, since the
	 * destination overload catches its own errors.
	 */
	public boolean updateADMDiscoveryInfo(String ip, int port, long appResourceID, String type, String processDetails, long discoveryID)
	{
		boolean isUpdated = Boolean.FALSE;
		long discoveryStartTime = getDiscoveryStartTimeForDiscId(discoveryID);
		String updateSourceAppIdQuery = "update ADMDISCOVERYINFO set SOURCEAPPID="+appResourceID+", SOURCEPORT="+port+", SOURCETYPE='"+type+"' where "+
				"((PROCESSNAME in ("+processDetails+") or SOURCEPORT="+port+")) and SOURCEIP='"+ip+"' and "
						+ "((DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!="+discoveryID+")"; 
		// Same fallback as the multi-port form, so an empty process list never produces IN ().
		if(processDetails.isEmpty()){
			updateSourceAppIdQuery = "update ADMDISCOVERYINFO set SOURCEAPPID="+appResourceID+", SOURCEPORT="+port+", SOURCETYPE='"+type+"' where "
					+ "SOURCEIP='"+ip+"' and SOURCEPORT="+port+" and "
							+ "((DISCOVERYID="+discoveryID+" and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!="+discoveryID+")";
		}
		AMLog.debug("Updating ADM DISCOVERY INFO : ==<>" + updateSourceAppIdQuery);
		try
		{
			AMConnectionPool.executeUpdateStmt(updateSourceAppIdQuery);
			EnterpriseUtil.addUpdateQueryToFile(updateSourceAppIdQuery);
			isUpdated = true;
			// Runs only after the source update succeeded; its result is ignored.
			updateADMDiscoveryInfo(ip, port, appResourceID, type, discoveryID, discoveryStartTime);	
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isUpdated;
	}
	
	
	/**
	 * Links every row whose destination is ip:port to the app and stamps the given start time on
	 * it. Returns true in every case because all exceptions are caught and printed, so callers
	 * cannot detect a failure from the return value.
	 */
	public boolean updateADMDiscoveryInfo(String ip, int port, long appResourceID, String type,long discoveryID, long discoveryStartTime){

		try{
			String updateDiscoveryInfo = "update ADMDISCOVERYINFO set DESTINATIONAPPID="+appResourceID+", "
					+ "DESTINATIONTYPE='"+type+"',DISCOVERYSTARTTIME='"+discoveryStartTime+"' where DESTINATIONIP='"+ip+"' and DESTINATIONPORT="+port+" and "
							+ "DESTINATIONAPPID!="+appResourceID+" and ((DISCOVERYID="+discoveryID+" and "
									+ "DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!="+discoveryID+")";
			AMLog.debug("UPDATE ADMDISCOVERY INFO ---<>"+updateDiscoveryInfo);
			try
			{
				AMConnectionPool.executeUpdateStmt(updateDiscoveryInfo);
				EnterpriseUtil.addUpdateQueryToFile(updateDiscoveryInfo);
			}catch(SQLException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return true;
	}
	/**
	 * This method is used to add the connection details collected for a source application to the ADMDISCOVERYINFO table.
	 * @param conDetails : Map holding the source details, the discovery ID and the connection details.
	 */
	
	@SuppressWarnings({ "rawtypes", "resource" })
	public Properties addToADMDiscoveryInfo(Map conDetails) {
		ADMUtil admUtil = new ADMUtil();
		AMLog.debug("Adding connections in ADMDiscoveryInfo table::"+conDetails);
		Properties resultProps = new Properties();
		long sourceHostResId = -1,discoveryId = -1,sourceAppId = -1,destinationsHostId = -1;
		long destinationAppId = -1;
		String destinationType="toFind",processName = "-1",sourceIp="",destinationIp="";
		int destinationPort=-1,sourcePort = -1;
		String sourceType ="",otherDetails = "";
		long discoveryStartTime = -1;
		String insertQuery = "";
		int masId = 0;
		long infoID = -1;
		
		// Reads "connections" with its "CONNECTION_DETAILS" map and "discoveryID" outside any try,
		// so a missing key throws out of this method instead of being logged.
		Map<String, Map<String, List<Map<String, String>>>> connections = (Map)conDetails.get("connections");
		discoveryId = Long.parseLong(conDetails.get("discoveryID").toString());
		discoveryStartTime = getDiscoveryStartTimeForDiscId(discoveryId);
		Map<String, List<Map<String, String>>> connMap = connections.get("CONNECTION_DETAILS");
		//### --> Iterating through all connection details..
		for (Map.Entry<String, List<Map<String, String>>> entry : connMap.entrySet()) {
			List<Map<String, String>> jdbcList = entry.getValue();
			String keyForList = entry.getKey();
			if(!jdbcList.isEmpty())
			{
				if (EnterpriseUtil.isManagedServer()) 
				{
					masId = EnterpriseUtil.getManagedServerIndex();
				}
				// A fresh ID is fetched per list and then incremented once per row, so a list's
				// rows get consecutive INFOIDs.
				infoID = admUtil.getNextID("ADMDISCOVERYINFO", "INFOID");
				// These source values are read per list but are the same for all lists; a missing
				// key throws here, outside the try.
				sourceHostResId = Long.parseLong(conDetails.get("sourceHostResourceId").toString());
				sourceAppId = Long.parseLong(conDetails.get("sourceAppId").toString());
				sourceIp = (String) conDetails.get("sourceIp");
				sourcePort = Integer.parseInt(conDetails.get("sourcePort").toString());
				sourceType = (String) conDetails.get("sourceType");
				//Adding connection Details to the batch..
				PreparedStatement statementToADMInsert = null;
				try {
					String insertIntoADMDiscoveryInfo = "insert into ADMDISCOVERYINFO values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					statementToADMInsert = AMConnectionPool.getConnection().prepareStatement(insertIntoADMDiscoveryInfo);
					long startTime = System.currentTimeMillis();
					for (Map<String,String> map : jdbcList) {
						destinationIp = map.get("destinationIp");
						destinationPort = Integer.parseInt(map.get("destinationPort"));
						otherDetails = map.toString();
						// each destination starts out unknown
						destinationsHostId = -1;
						destinationAppId = -1;
						destinationType = "toFind";
						
						// The destination is looked up as a source: if an existing row records
						// ip:port as its source side, that row's host ID, app ID and type are
						// copied.
						Properties destinationProps = getDestinationDetails(destinationIp, destinationPort);
						if(!destinationProps.isEmpty()){
							destinationsHostId = Long.parseLong(destinationProps.getProperty("destHostResourceId"));
							destinationAppId = Long.parseLong(destinationProps.getProperty("destAppResourceId"));
							destinationType = destinationProps.getProperty("destType");
						}
						// For a JDBC connection whose destination is still unknown, DB_TYPE
						// becomes the type and a monitor is added through DiscoveryUtil. Its
						// "resourceID" becomes the destination app ID, while the destination host
						// ID stays -1. If parsing it fails, the catch below skips the whole list's
						// batch.
						if(destinationType.equalsIgnoreCase("toFind") && keyForList.equalsIgnoreCase("JDBC")){
							destinationType = map.get("DB_TYPE");
							DiscoveryUtil discUtil = new DiscoveryUtil();
							Properties resProps = discUtil.addMonitorToAPM(destinationIp, String.valueOf(destinationPort), destinationType, new Properties());
							destinationAppId = Long.parseLong(resProps.getProperty("resourceID"));
							AMLog.logDiscoveryInfo("New Monitor added via Deep Discovery..."+destinationAppId);
						}
						// The insert names no columns, so these 15 parameters must follow the
						// table's column order exactly.
						statementToADMInsert.setLong(1,infoID++); 
						statementToADMInsert.setLong(2,discoveryId);
						statementToADMInsert.setLong(3, sourceHostResId);
						statementToADMInsert.setString(4, sourceIp);
						statementToADMInsert.setLong(5, sourcePort);
						statementToADMInsert.setLong(6, sourceAppId);
						statementToADMInsert.setString(7, sourceType);
						statementToADMInsert.setLong(8, destinationsHostId);
						statementToADMInsert.setString(9, destinationIp);
						statementToADMInsert.setLong(10, destinationPort);
						statementToADMInsert.setLong(11, destinationAppId);
						statementToADMInsert.setString(12, destinationType);
						// processName is never reassigned, so every row from this method stores
						// "-1" here.
						statementToADMInsert.setString(13, processName);
						// The whole connection map is kept as text, including keys not stored in
						// their own columns.
						statementToADMInsert.setString(14, otherDetails);
						statementToADMInsert.setLong(15, discoveryStartTime);
						AMLog.debug("ADDING Connection Details TO BATCH ====<>");
						statementToADMInsert.addBatch();
					}
					long endTime = System.currentTimeMillis();
					AMLog.debug("Time taken for the adding insert queries for "+conDetails.get("sourceIp")+"_"+conDetails.get("sourceType")+"_"+conDetails.get("sourcePort")+" in batch is  ::" +(endTime-startTime)
					+ "msec i.e :" + ((endTime-startTime)/1000) +" sec");
					// One executeBatch per list; an exception while building any row skips it, so
					// none of that list's rows are inserted.
					statementToADMInsert.executeBatch();
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					if(statementToADMInsert != null){
						try{
							statementToADMInsert.close();
						}catch(SQLException e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		AMLog.debug("resultProps from adding connections in ADMDiscoveryInfo table::"+resultProps);
		return resultProps;
	}

	/**
	 * Finds a row where the given ip:port appears on the source side. It returns empty properties
	 * when no row matches or the query fails, and callers test isEmpty to tell the two apart from
	 * a hit.
	 */
	public Properties getDestinationDetails(String destIp, int destPort){
		Properties props = new Properties();
		String query = "";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			// MSSQL takes TOP 1 while other databases take LIMIT 1; with no ORDER BY, the row
			// picked among several matches is not defined.
			if(DBQueryUtil.isMssql()){
				query = "select top 1 SOURCEHOSTID,SOURCEAPPID,SOURCETYPE from ADMDISCOVERYINFO where SOURCEIP=? and SOURCEPORT=?";
			}else{
				query = "select SOURCEHOSTID,SOURCEAPPID,SOURCETYPE from ADMDISCOVERYINFO where SOURCEIP=? and SOURCEPORT=? limit 1";
			}
			AMLog.debug("query for getting destination details:"+query+" ip:"+destIp+" port:"+destPort);
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, destIp);
			ps.setInt(2, destPort);
			rs = ps.executeQuery();
			if(rs.next()){
				props.setProperty("destHostResourceId", rs.getString("SOURCEHOSTID"));
				props.setProperty("destAppResourceId", rs.getString("SOURCEAPPID"));
				props.setProperty("destType", rs.getString("SOURCETYPE"));
			}
			AMLog.debug("destination details Props:"+props);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			if(ps != null){
				try{
					ps.close();
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
		}
		return props;
	}
	
	/**
	 * Loads the start time through ADMUtil on the first call for an ID and caches it. Example: the
	 * first call for ID 5 queries the database and stores the result, and every later call for ID
	 * 5 returns that stored value even if the database changes.
	 */
	public long getDiscoveryStartTimeForDiscId(long discoveryId)
	{
		AMLog.logDiscoveryInfo("###Rediscovery##getDiscoveryStartTimeForDiscId API Called"+discoveryId);
		long discoveryStartTime = -1;
		if(discIdVsStartTimeMap.get(discoveryId)==null){
			ADMUtil admUtil = new ADMUtil();
			discoveryStartTime = admUtil.getDiscoveryStartTime(discoveryId);
			discIdVsStartTimeMap.put(discoveryId, discoveryStartTime);
			AMLog.logDiscoveryInfo("###Rediscovery##Getting DiscoveryStartTime for discoveryID:"+discoveryId+" from DB.."+discoveryStartTime);
		}
		// Read back from the map so both the cached and freshly loaded paths return the same
		// value.
		discoveryStartTime = discIdVsStartTimeMap.get(discoveryId);
		return discoveryStartTime;
	}
	
	/**
	 * Returns true only if an entry existed; the next lookup for that ID reloads from the
	 * database.
	 */
	public boolean removeDiscoveryStartTimeForDiscID(long discoveryId){
		boolean isRemoved = false;
		if(discIdVsStartTimeMap.get(discoveryId)!=null){
			AMLog.logDiscoveryInfo("Removing discoveryStartTime for discoveryId"+discoveryId+" startTime:"+discIdVsStartTimeMap.get(discoveryId));
			discIdVsStartTimeMap.remove(discoveryId);
			return true;
		}
		return isRemoved;
	}
	/**
	 * This method is used to add the details of the connections to the ADMDISCOVERYINFO table.
	 * @param resourceID : This is the resource id of the host from which mcnetstat command is ran.
	 * @param discoveryID  : This is the ID allotted for the discovery
	 * @param netStatOutput : This is JSONArray object containing the info about the connections.
	 * @param sourceIPAdd : Source IP from which the command is ran.
	 */
	
	public Properties addToADMDiscoveryInfo(long resourceID, long discoveryID, JSONArray netStatOutput, String sourceIPAdd) {
		ADMUtil admUtil = new ADMUtil();
		Properties resultProps = new Properties();
		Statement batchStatment = null;
		PreparedStatement statementToADMInsert = null;
		int masId = 0;
		long infoID = -1;
		AMLog.logDiscoveryInfo("###Rediscovery##Source IPAddress==>"+sourceIPAdd);
		long discoveryStartTime = getDiscoveryStartTimeForDiscId(discoveryID);
		// Destination addresses matching a pattern ADMUtil builds from the source IP are replaced
		// with the source IP itself.
		String localHostPattern = admUtil.getLocalHostPattern(sourceIPAdd);
		Pattern patternLocalHost = Pattern.compile(localHostPattern);
	
		AMLog.debug("NETSTAT JSON ====<>" + netStatOutput);
		// Fetched once before the loop and incremented per connection, so the batch gets
		// consecutive INFOIDs.
		infoID = admUtil.getNextID("ADMDISCOVERYINFO", "INFOID");
		try {
			if (EnterpriseUtil.isManagedServer()) {
				masId = EnterpriseUtil.getManagedServerIndex((int)resourceID);
			}
			String insertIntoADMDiscoveryInfo = "insert into ADMDISCOVERYINFO values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			statementToADMInsert = AMConnectionPool.getInstance()
					.getConnection().prepareStatement(
							insertIntoADMDiscoveryInfo);
			batchStatment = AMConnectionPool.getConnection().createStatement();
			for (int i = 0; i < netStatOutput.length(); i++) {
				JSONObject getSingleConn = netStatOutput.getJSONObject(i);
				// The value is discarded and rows use sourceIPAdd, but getString still throws
				// JSONException if the key is absent.
				getSingleConn.getString("sourceIp");
				int sourcePort = Integer.parseInt(getSingleConn
						.getString("sourcePort"));
				String destinationIp = getSingleConn
						.getString("destinationIp");
				int destinationPort = Integer.parseInt(getSingleConn
						.getString("destinationPort"));
				String processString = getSingleConn.getString("processString");
				// "toFind" goes into both the source and destination type, and the app and host
				// IDs are -1 until the update overloads fill them.
				String sourceType = "toFind";
				Matcher matchLocalHost = patternLocalHost
							.matcher(destinationIp);
				if (matchLocalHost.find()) {
					AMLog.debug("PATTERN MATCHED ::: ADMDISCOVERYINFO"+matchLocalHost.toString());
					destinationIp = sourceIPAdd;
				}
				statementToADMInsert.setLong(1,infoID++); 
				statementToADMInsert.setLong(2,discoveryID);
				statementToADMInsert.setLong(3, resourceID);
				statementToADMInsert.setString(4, sourceIPAdd);
				statementToADMInsert.setLong(5, sourcePort);
				statementToADMInsert.setLong(6, -1);
				statementToADMInsert.setString(7, sourceType);
				statementToADMInsert.setLong(8, -1);
				statementToADMInsert.setString(9, destinationIp);
				statementToADMInsert.setLong(10, destinationPort);
				statementToADMInsert.setLong(11, -1);
				statementToADMInsert.setString(12,sourceType);
				statementToADMInsert.setString(13, processString);
				statementToADMInsert.setString(14, "OtherDetails");
				statementToADMInsert.setLong(15, discoveryStartTime);
				AMLog.debug("ADDED TO BATCH ====<>");
				statementToADMInsert.addBatch();
			}
			statementToADMInsert.executeBatch();
			AMLog.debug("Excecuted BATCH ====<>");
			// Runs after the batch and links every row aimed at this host's IP to its resource ID,
			// across all discoveries. This includes the rows just inserted whose localhost
			// destination was replaced.
			String hostIDUpdateQuery = "update ADMDISCOVERYINFO set"
					+ " DESTINATIONHOSTID=" + resourceID
					+ " where DESTINATIONIP='"+sourceIPAdd+"'";
			batchStatment.executeUpdate(hostIDUpdateQuery);
			AMLog.debug("Executed UUUUpdate ===<>");
			// Set only when both the batch and the update succeed; on failure the returned
			// properties are empty.
			resultProps.setProperty("isAdded", "true");

		} catch (SQLException e) {
			e.printStackTrace();
			// A failed batch can chain further SQLExceptions; only the first chained one is
			// printed.
			if (e.getNextException() != null) {
				e.getNextException().printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (statementToADMInsert != null) {
					statementToADMInsert.close();
				}
				// Releases the plain statement used for the host ID update; errors here are only
				// printed.
				batchStatment.clearBatch();
				batchStatment.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	
		return resultProps;
	}
}
