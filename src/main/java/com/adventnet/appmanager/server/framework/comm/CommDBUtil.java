/*
 * Keeps managed servers and an admin server in step by turning local table rows into SQL text and
 * replaying that text on the other side. On the managed side, fetchDataForSynch (or
 * fetchDataForQuickSynch for a quick sync) calls many sync helpers; each builds a select bounded
 * by the last id or time the admin reported, and writeSQL, writeSimpleSQL or writeReportsDataSQL
 * turn each row into insert, replace or delete statements on a Writer. On the admin side, addMAS
 * registers a server and its id range, doSynchingJob sends the sync request and records the
 * outcome, execQueries loads a file of such statements, and deleteAllData removes a server's data
 * by id range. Static fields carry state between calls: fetchDataForSynch sets the admin database
 * type and the direct-MSSQL flags that the writers read, and a shared report counter is guarded by
 * REPORT_TABLES_SYNCH_LOCK.
 */
package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ManageScheduledTask;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.nms.util.DBParamsParser;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import java.util.StringTokenizer;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.DBUtil;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.sql.Connection;
import java.util.Date;
import java.util.Calendar;
import java.util.Hashtable;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.calvodex.appmanager.comm.HTTPResponse;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.util.HotFixMgmtUtil;
import com.adventnet.appmanager.util.IPV6Util;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;

public class CommDBUtil {
	private static boolean firstTimeSync = true;
	private static final String AM_RCAMAPPER = "AM_RCAMAPPER";
	
	/**
	 * Looks up an active (SERVERSTATUS=1) AM_MAS_SERVER row for this host and port. The host is
	 * bound as a parameter and the int port is spliced in as a number. When a row exists and
	 * updateMap is given, its range and server name are copied into the map under "range" and
	 * "mas_servername". That is how addMAS returns them for an already registered server.
	 */
	private static boolean doesMASExist(String host, int port,Map updateMap) throws Exception 
	{
		String existsQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME from AM_MAS_SERVER where HOST=? and PORT=" + port + " and SERVERSTATUS=1";
		PreparedStatement ps = AMConnectionPool.getPreparedStatement(existsQuery);
		ps.setString(1, host);
		ResultSet rs = AMConnectionPool.executeQuery(ps);
		// Only the first matching row is read. If several active rows share a host and port, the
		// first one the database returns supplies the range and name.
		boolean exists = rs.next();
		if(exists && updateMap != null)
		{
			updateMap.put("range",rs.getString("ALLOTED_GLOBAL_RANGE"));
			updateMap.put("mas_servername",rs.getString("SERVERNAME"));	
		}
		AMConnectionPool.closeResultSet(rs);
		AMConnectionPool.closePreparedStatement(ps);
		return exists;
	}
	//Maps each alloted global range to its host.
	public static Map<String,String> getHostNamForAllotedRange()
	{
		Map<String,String> map=new HashMap<String,String>();
		String query="select HOST,ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER";
		ResultSet rs=null;
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				// Keys are ranges, so a second row with the same range overwrites the first and
				// the last host read wins. A null range becomes a null key, which HashMap accepts.
				map.put(rs.getString("ALLOTED_GLOBAL_RANGE"),rs.getString("HOST"));
			}
		}
		catch(Exception e)
		{
			// On a query error the exception is printed, and the map is returned with whatever
			// rows were read before it, possibly none.
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return map;
	}
	/**
	 * Picks the start of the next id range: the largest allotted range plus Constants.RANGE. With
	 * stored ranges R and 2R it returns 3R. Gaps left by deleted servers are not reused, because
	 * only the maximum is read.
	 */
	public static int generateMASGlobalRange() throws Exception 
	{
		String existsQuery = "select max(ALLOTED_GLOBAL_RANGE) AS ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER";
		ResultSet rs = AMConnectionPool.executeQueryStmt(existsQuery);
		// max() over an empty table still yields one row whose value is NULL. getInt turns that
		// into 0, so the result is Constants.RANGE, the same as the default.
		boolean exists = rs.next();
		int range = Constants.RANGE;
		if(exists)
		{
			range = rs.getInt("ALLOTED_GLOBAL_RANGE");
			range = range + Constants.RANGE;
		}
		AMConnectionPool.closeStatement(rs);
		return range;
	}
	/**
	 * Registers a managed server on this side and returns the same map, filled in with "range",
	 * "mas_servername" and "resourceId", or with "serverIDExists" set to "true". The map must
	 * carry "host" and "port" as strings. A map that already has "globalrange" only refreshes the
	 * stored SSL port. An active server at the same host and port, or a taken registerOnly range,
	 * ends the call early. A standby (SY) row for the same host and port is returned as it is.
	 * Only a new server gets a managed object, an AM_MAS_SERVER row and the follow-up task, alarm
	 * and software updates.
	 */
	public static Map addMAS(Map map) throws Exception 
	{

		String host = (String)map.get("host");
		String port = (String)map.get("port");
		String globalrange = (String)map.get("globalrange");
		
		// The server name joins host and port with an underscore; e.g. host "mon1" and port "9090"
		// give "mon1_9090". The SSL port update below finds its row by this name, so it must be
		// built the same way as on first registration.
		String serverName = host + "_" +port;
		// A non-null "globalrange" marks a server that already has a range. Only SSLPORT is
		// changed, on the row matching both that range and the server name, and the map is
		// returned unchanged.
		if(globalrange != null){
			String sslport     = (String)map.get("sslport");
			String updateSslPortQry= "update AM_MAS_SERVER set SSLPORT =? where ALLOTED_GLOBAL_RANGE=?"+
			                         " and SERVERNAME=?";

			PreparedStatement updatePs = AMConnectionPool.getPreparedStatement(updateSslPortQry);
			try {
				updatePs.setString(1, sslport);
				// The range is trimmed and parsed first. A non-numeric value throws
				// NumberFormatException to the caller, and the finally block still closes the
				// statement.
				updatePs.setInt(2, Integer.parseInt(globalrange.trim()));
				updatePs.setString(3, serverName);
				updatePs.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(updatePs);
			}
			return map;	

		}

		// The port is parsed here, so a non-numeric port throws before any lookup. doesMASExist
		// also writes the stored range and name into map when it finds a row.
		boolean exists = doesMASExist(host, Integer.parseInt(port),map);
		if (exists) 
		{
			map.put("serverIDExists", "true");
			return map;
		}

		// A standby server (SERVERTYPE 'SY') at the same host and port is looked up whether or not
		// it is active. Its range, name and id are read only when the row exists; otherwise the
		// 10000000 start value of syRange is not used.
		String syServerQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME, ID from AM_MAS_SERVER where HOST=? and PORT=? and SERVERTYPE='SY'";
		PreparedStatement syServerPs = AMConnectionPool.getPreparedStatement(syServerQuery);
		syServerPs.setString(1, host);
		syServerPs.setInt(2, Integer.parseInt(port));
		ResultSet rs1=AMConnectionPool.executeQuery(syServerPs);
		int syRange=10000000;
		String syServerName="";
		String syID="";
		boolean syServerExists = rs1.next();
		if(syServerExists)
		{
			syRange = rs1.getInt("ALLOTED_GLOBAL_RANGE");
			syServerName = rs1.getString("SERVERNAME");
			syID = rs1.getString("ID");
		}
		AMConnectionPool.closeResultSet(rs1);
		AMConnectionPool.closePreparedStatement(syServerPs);
		
		int range=0;
		ResultSet rs = null;
		String registerOnly = (String)map.get("registerOnly");
		// Outside the registerOnly path, a missing "sslport" defaults to "8443". The registerOnly
		// path below takes the map value as it is, so there it can stay null.
		String sslport     = map.get("sslport") !=null ? (String)map.get("sslport") : "8443";		
		// With "registerOnly" the server gets the fixed EnterpriseUtil.RANGE instead of a
		// generated one. The call ends with serverIDExists if any server already owns that range.
		if (registerOnly != null) 
		{
			range = EnterpriseUtil.RANGE;
			sslport = (String)map.get("sslport");
			String selectQuery = "select ID as SERVERID from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+range;
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if (rs.next()) 
			{
				map.put("serverIDExists", "true");
				AMConnectionPool.closeStatement(rs);
				return map; 
			}
			AMConnectionPool.closeStatement(rs);
		}
		else
		{
			// A standby row supplies its own range; otherwise a fresh range is generated. The
			// standby case returns at the next check, so a generated range is used only for a new
			// server.
			if(syServerExists)
			{
				range=syRange;
			}
			else{
				range = generateMASGlobalRange();
			}
		}
		// For a standby the existing row is reported back and nothing is created. Note that
		// "range" is stored here as an Integer, not a string.
		if(syServerExists)
		{
			map.put("range", new Integer(syRange));
			map.put("mas_servername",syServerName);	
			map.put("resourceId",syID);
			return map;
		}
		// Creating the managed object is what assigns the new server its RESOURCEID. That id
		// becomes the AM_MAS_SERVER ID and the "resourceId" returned.
		AMManagedObjectDao dao=AMManagedObjectDao.getAMManagedObjectDao();
		AMManagedObject ammo=new AMManagedObject();
		ammo.setRESOURCENAME(serverName);
		ammo.setType("MAS-APPMANAGER");
		ammo.setDISPLAYNAME(serverName);
		ammo.setDESCRIPTION(serverName+" Range "+range);
		dao.create(ammo);
		int caID=ammo.getRESOURCEID();

		//If the new id is above the range, move the managed object to the next free id below the range.
		int constantRange=Constants.RANGE;
		if(caID>constantRange)
		{
			// The new id is one above the largest id below the range. With ids up to 57 there, a
			// managed object created at an id above the range is moved to 58. If no id is below
			// the range, max() gives NULL, getInt gives 0, and the id becomes 1.
			String getManagerIdQuery="select MAX(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID < "+constantRange;
			rs=AMConnectionPool.executeQueryStmt(getManagerIdQuery);
			int resId=0;
			if(rs.next())
			{
				resId=rs.getInt("RESOURCEID");
				resId++;//get the next id to be inserted in am_manageobject
			}
			AMConnectionPool.closeStatement(rs);
			// Only the AM_ManagedObject row is renumbered. caID follows it, so the AM_MAS_SERVER
			// row and the returned "resourceId" use the moved id.
			String updateQuery="update AM_ManagedObject set RESOURCEID='"+resId+"' where RESOURCEID ="+caID;
			AMConnectionPool.executeUpdateStmt(updateQuery);
			caID=resId;
		}
		String managerId=caID+"";
		map.put("range", new Integer(range));
		map.put("mas_servername",serverName);	
		map.put("resourceId",managerId);
		// Starting values for a new row: STATE 1000, poll setting 300, LASTDC and LASTMAILSENT -1,
		// ENABLE and CHECKBOX 'TRUE', LOADFACTOR 'NA', MONITORSCOUNT 0, LICENSESTATUS 'TRUE',
		// EMAILID -1, SERVERSTATUS 1 and ACTIONID -1.
		int state=1000;
		int lastDc=-1;
		int actionid=-1;
		String enable="TRUE";
		String passWord="admin";
		String licenseStatus="TRUE";
		
		// Numeric values are spliced into the text. The five string or port values are bound in
		// this order: server name, host, port, display name (the host again) and SSL port. The
		// password goes in through DBQueryUtil.encode.
		String insertQry="insert into AM_MAS_SERVER (ID, SERVERNAME, HOST, PORT, ALLOTED_GLOBAL_RANGE, STATE, POLLTOTRY, DISPLAYNAME, LASTDC, ENABLE, SSLPORT, CHECKBOX, LASTMAILSENT, LOADFACTOR, MONITORSCOUNT, LICENSESTATUS,PASSWORD,EMAILID,SERVERSTATUS,ACTIONID) values (" +
				caID+",?,?,?,"+range+","+state+","+300+",?,"+lastDc+",'"+enable+"',?,'"+enable+"',"+lastDc+",'"+"NA',"+0+",'"+licenseStatus+"',"+DBQueryUtil.encode(passWord)+",-1,1,"+actionid+")";
		PreparedStatement insertPs = AMConnectionPool.getPreparedStatement(insertQry);
		try {
			insertPs.setString(1, serverName);
			insertPs.setString(2, host);
			insertPs.setInt(3, Integer.parseInt(port));
			insertPs.setString(4, host);
			insertPs.setString(5, sslport);
			insertPs.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(insertPs);
		}
		// The server id passed to the task and alarm helpers is the range divided by 10000000;
		// e.g. range 20000000 gives "2".
		String serverId=String.valueOf(range/10000000);
		// These calls run only after the row is inserted, since they act on the new server id and
		// managed object id. They have no try around them, so a failure propagates to the caller
		// with the row already stored.
		ManageScheduledTask.synchAllTasktoManagedServer(serverId,caID+"");
		AlarmsOneUtil.updateAlarmsOneInAllManagedServers(1,serverId);
		SWMgmtUtil.populateMASSWDetails();
		// The display-name cache is keyed by the range as a string and holds the host;
		// deleteAllData removes this key. Errors here are printed and do not stop registration.
		try{
			EnterpriseUtil.masIdsVsDispNames.put(String.valueOf(range), host);
		}catch(Exception eex){
			eex.printStackTrace();
		}
		try{
			// On a MySQL database the new host also gets login rows through
			// insertIntoMySQLUserTable. Any failure, including an unresolvable host, is printed,
			// and the filled map is still returned.
			if (DBQueryUtil.isMysql()) {
				insertIntoMySQLUserTable(host); 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Gives the configured database user a mysql.user row and full privileges for three forms of
	 * the host: the name InetAddress reports, its canonical name and its IP address. A form is
	 * skipped if mysql.user already has a row for that exact host and user. Each insert and grant
	 * is tried separately and logged on failure. Privileges are flushed once if any form was
	 * attempted.
	 */
	public static void insertIntoMySQLUserTable (String tempmasHostNameToInsert) throws Exception {
		String mysqlurl = "jdbc:mysql://localhost:13326/AMDB";
		String mysqlusername = "root";
		String mysqlpassword = "appmanager";
		DBParamsParser dbpp = new DBParamsParser();
		// The URL, user and password come from conf/database_params.conf under the working
		// directory and replace the literals above. A null user or password becomes "", and the
		// URL is used only in error messages.
		String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
		dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
		mysqlurl = dbpp.getURL();
		mysqlusername = dbpp.getUserName();
		mysqlpassword = dbpp.getPassword();
		if (mysqlusername == null) {
			mysqlusername = "";		
		}
		if (mysqlpassword == null) {
			mysqlpassword = "";
		}
		boolean insertintodb_mashostcanonicalname = false;
		boolean insertintodb_mashostname = false; 
		boolean insertintodb_mashostip = false; 
		// Resolution happens before any query. An unknown host throws UnknownHostException to the
		// caller with nothing written.
		InetAddress address = InetAddress.getByName(tempmasHostNameToInsert);
		String masHostNameToInsert = address.getHostName(); 
		String masHostIpToInsert = address.getHostAddress();
		String masHostCanonicalHostNameToInsert = address.getCanonicalHostName();
		// Every row of mysql.user is scanned. Host and User are compared with equals, so a row
		// that differs only in case does not count as existing.
		ResultSet rs = AMConnectionPool.executeQueryStmt("select * from mysql.user");
		// With an empty table all three forms are inserted. Otherwise each flag starts true and is
		// cleared when a row matches that form and the user. When two forms are the same string,
		// such as name and canonical name, their flags move together, and both inserts are
		// attempted.
		if(rs.next()) {
			insertintodb_mashostcanonicalname = true;
			insertintodb_mashostname = true;
			insertintodb_mashostip = true;
			do {
				if (rs.getString("Host").equals(masHostCanonicalHostNameToInsert) && rs.getString("User").equals(mysqlusername)) {
					insertintodb_mashostcanonicalname = false; 
				}
				if (rs.getString("Host").equals(masHostNameToInsert) && rs.getString("User").equals(mysqlusername)) {
					insertintodb_mashostname = false;
				}   
				if (rs.getString("Host").equals(masHostIpToInsert) && rs.getString("User").equals(mysqlusername)) {
					insertintodb_mashostip = false;
				}  
			} while (rs.next()); 
		}else {
			insertintodb_mashostcanonicalname = true;
			insertintodb_mashostname = true;
			insertintodb_mashostip = true;
		}
		AMConnectionPool.closeStatement(rs);	
		// Insert and grant for one form share a try, so a failed insert skips that form's grant
		// but not the other forms.
		if (insertintodb_mashostcanonicalname) {
			try {
				AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('"+masHostCanonicalHostNameToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
				AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+masHostCanonicalHostNameToInsert+"'");
				AMLog.logSyncDebug("Server Starting : Privileges for Canonical Host Name "+masHostCanonicalHostNameToInsert+" inserted into the MySQL DB");
			} catch (Exception exp) {
				AMLog.logSyncErr("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + masHostCanonicalHostNameToInsert, exp);
			}
		} 
		if (insertintodb_mashostname) {
			try {
				AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('"+masHostNameToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
				AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+masHostNameToInsert+"'");
				AMLog.logSyncDebug("Server Starting : Privileges for Host Name "+masHostNameToInsert+" inserted into the MySQL DB");
			} catch (Exception exp) {
				AMLog.logSyncErr("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + masHostNameToInsert, exp);
			}
		} 
		if (insertintodb_mashostip) {
			try {
				AMConnectionPool.executeUpdateStmt("INSERT INTO mysql.user (Host,User,Password) VALUES('"+masHostIpToInsert+"','"+mysqlusername+"',PASSWORD('"+mysqlpassword+"'))");
				AMConnectionPool.executeUpdateStmt("GRANT ALL PRIVILEGES ON *.* TO '"+mysqlusername+"'@'"+masHostIpToInsert+"'");
				AMLog.logSyncDebug("Server Starting : Privileges for Host Ip "+masHostIpToInsert+" inserted into the MySQL DB");
			} catch (Exception exp) {
				AMLog.logSyncErr("Server Starting : Error while inserting values from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername + " for the HostName : " + masHostIpToInsert, exp);
			}
		} 
		// The flush runs when at least one form was attempted, even if every attempt failed.
		if (insertintodb_mashostcanonicalname || insertintodb_mashostname || insertintodb_mashostip) {
			try {
				AMConnectionPool.executeUpdateStmt("FLUSH PRIVILEGES");
			} catch (Exception exp) {
				AMLog.logSyncErr("Server Starting : Error while executing flush privileges from mysql.user in MySQL server while using the url: " + mysqlurl + " and user name : " + mysqlusername, exp);
			}
		}
	}
	
	/**
	 * Read from the am.dbserver.type system property when the class loads. writeSimpleSQL,
	 * writeSQL and escapeLiteral call methods on it to decide backslash handling and the
	 * delete-or-replace style, so the property must be set before they run.
	 */
	public static String admindbtype=System.getProperty("am.dbserver.type");
	/**
	 * Admin database name, set when direct MSSQL sync is detected. The queries below address admin
	 * tables as "<adminDbName>..<table>", so it must be set before they run.
	 */
	private static String adminDbName = null;
	/**
	 * Turns true once fetchDataForSynch finds this server and the admin on the same MSSQL host and
	 * port with different database names. Nothing here sets it back, so detection runs at most
	 * once per process.
	 */
	private static boolean checkbothMssql = false;
	
	/**
	 * When direct MSSQL sync is active, runs "insert into <adminDb>..<table> <select>" on this
	 * server's connection, so the rows go straight into the admin database instead of being
	 * written as text. Returns true only when that insert ran; on false the caller writes the rows
	 * as SQL text as usual. Tables in getMssqlTableList and any AM_ARGS_ table always take the
	 * text path.
	 */
	private static boolean executeDirectMssqlToMssqlQuery(String query, String tableName) {
		String sql = null;
		boolean result = false;
		if (checkbothMssql && isDirectMssqlSyncEnabled && ( !getMssqlTableList().contains(tableName)) && ( !tableName.startsWith("AM_ARGS_") ) ) {
			try {
				// The select text is appended as it is, so its columns must match the admin
				// table's column order, as they must for the text writers.
				sql = "insert into "+adminDbName +".." +tableName+" "+query;				
				AMConnectionPool.executeUpdateStmt(sql);
				AMLog.logSyncInfo("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery:: success Qry "+sql);
				result = true;
			}
			catch (Exception e) {
				// A failed insert is logged and false is returned, so the caller writes the same
				// rows as text instead.
				e.printStackTrace();
				AMLog.logSyncDebug("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery :: exception " + e.getMessage() +" table name : "+tableName + " sqlQuery : "+sql);
			}
		}
		return result;
	}
	
	/**
	 * Set when the admin's am.enable.direct.mssql.sync value is "true" at detection time. Like
	 * checkbothMssql it is not cleared here, and executeDirectMssqlToMssqlQuery acts only when
	 * both are true.
	 */
	private static boolean isDirectMssqlSyncEnabled = false;
	// Quick Synch time Map
	public static Map<String,String> quickSynchTimeDetailMap = new HashMap<String,String>();
	// Normal Synch time Map
	public static Map<String,String> normalSynchTimeDetailMap = new HashMap<String,String>();
	
	/**
	 * A new list is built on each call, so the AM_ManagedObject entry follows
	 * isGroupRuleConfigured as it stands at that moment. Membership is tested by exact,
	 * case-sensitive name.
	 */
	private static List getMssqlTableList(){
		List<String> list = new ArrayList<String>();
		list.add("Alert");
		list.add("AM_AssociatedExtDevices");
		list.add("ExternalDeviceDetails");
		list.add("ExternalDeviceInterfaceDetails");
		list.add(AM_RCAMAPPER);
		list.add("AM_ManagedResourceType");
		list.add("AM_Script_Resource_Attributes_Mapper");
		list.add("AM_ATTRIBUTES_EXT");
		
		list.add("Node");
		list.add("ManagedObject");
		list.add("IpAddress");
		list.add("InetService");
		
		list.add("SnmpNode");
		list.add("SnmpInterface");
		list.add("AM_INTEGRATEDPRODUCTS");
		list.add("AM_ATTRIBUTESDEPENDENCY");
		list.add("DIAGNOSTICSEVENT");
		list.add("AM_PROBE_MODULES");
		list.add("AM_INTEGRATEDPRODUCTS");
		list.add("AM_ATTRIBUTESDEPENDENCY");
		list.add("AM_HOSTINFO");
		// AM_ManagedObject is kept out of direct copy only when the admin has monitor group rules;
		// otherwise it may be copied directly.
		if(isGroupRuleConfigured){
			list.add("AM_ManagedObject");
		}
		return list;
	}
	/**
	 * Set by fetchDataForSynch for a newly added server. synchAMARGS resends the argument tables
	 * when this and isMODataSynched are both true, then clears it.
	 */
	public static boolean syncArgsData = false;
	
	
	//For MO data
	public static boolean isMODataSynched=false;
	/**
	 * Set once the database client exits nonzero while the error reader flags the command. From
	 * then on, Windows runs pass the whole command string to Runtime.exec instead of the "cmd /C"
	 * array. Nothing here resets it.
	 */
	public static boolean isProcessCmdFailed = false;
	
	/**
	 * Whether the admin database has any AM_MG_RULEMANAGER rows. It is read during direct-sync
	 * detection and used by getMssqlTableList.
	 */
	public static boolean isGroupRuleConfigured = false;
	/**
	 * Counts AM_MG_RULEMANAGER rows in the admin database and returns true when there is at least
	 * one. adminDbName must already be set. Any error gives false.
	 */
	public static boolean isMonitorGroupRulesConfigured(){
		boolean isConfigured = false;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("select count(*) from "+ adminDbName + "..AM_MG_RULEMANAGER");
			if(rs.next()){
				if(rs.getInt(1) > 0){
					isConfigured = true;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return isConfigured;
	}
	private static String adminServerDbType = null;
	/**
	 * Reads one AM_GLOBALCONFIG value from the admin database by name. A missing row or an error
	 * gives "", and a stored NULL comes back as null.
	 */
	public static String getAAMGlobalConfigValue(String key){
		PreparedStatement psSel = null;		
		ResultSet rs =null;
		String retVal = "";
		try{	
			psSel = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM "+adminDbName+"..AM_GLOBALCONFIG WHERE NAME=?"); 										
			psSel.setString(1,key);
			rs = AMConnectionPool.executeQuery(psSel);
			if (rs.next()){
				retVal = rs.getString("VALUE");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psSel);
		}
		return retVal;
	}
	/**
	 * Writes one AM_GLOBALCONFIG value to the admin database: an update when the current value is
	 * non-blank, an insert otherwise. A read error also returns "", so it leads to an insert too.
	 * Errors are printed, not thrown.
	 */
	public static void insertOrUpdateAAMGlobalConfigValue(String key,String value){
		PreparedStatement psAdd = null;
		try{
			String retVal = getAAMGlobalConfigValue(key);
			if(!"".equals(retVal.trim())){
				psAdd =	AMConnectionPool.getPreparedStatement("UPDATE "+adminDbName+"..AM_GLOBALCONFIG SET VALUE =? WHERE NAME=?");	
			}else{
				psAdd =	AMConnectionPool.getPreparedStatement("INSERT INTO "+adminDbName+"..AM_GLOBALCONFIG (VALUE,NAME) VALUES (?,?)");
			}
			// Both statements list VALUE before NAME, so the same two setString calls fit either
			// one.
			psAdd.setString(1,value);
			psAdd.setString(2,key);
			psAdd.executeUpdate();				
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{				
			AMConnectionPool.closePreparedStatement(psAdd);			
		}
	}
	/**
	 *  This API is used to write any single table data.
	 *  Dont use for set of tables like multiple mapper tables.
	 */
	public static void writeSimpleSQL(String sqlQuery,Writer writer,String tableName){
		// Under direct MSSQL sync the rows are copied straight into the admin database, and
		// nothing is written to writer.
		if (executeDirectMssqlToMssqlQuery(sqlQuery,tableName)){
			return;
		}
		ResultSetMetaData rsmd = null;
		ResultSet rs =null;
		try{
			AMLog.logSyncDebug("Enterprise :SIMPLE SQL ======>>>> "+sqlQuery);
			long startTime = System.currentTimeMillis();
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
			long totalTimeTaken = System.currentTimeMillis() - startTime;
			// Slow queries are logged at two thresholds from Constants. The critical one is
			// checked first, so each query logs at most one line.
			if (totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
				AMLog.logSyncDebug("Critical : Query execution time : "+ TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sqlQuery);
			} else if (totalTimeTaken > Constants.indQueryExecutionWarningTime) {
				AMLog.logSyncDebug("Warning : Query execution time : "+ TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+sqlQuery);				
			} 
			StringBuilder insertQuery = null;
			String temp = null;
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			// Column types are read once from the metadata, so each row needs only array lookups.
			int[] colType = new int[columnCount];
			for(int i=1; i<= columnCount; i++){
				colType[i-1] = rsmd.getColumnType(i); 
			}
			while(rs.next()){
				// No column list is written, so the target table must have the same columns in the
				// same order as the select. Every value is quoted.
				insertQuery = new StringBuilder("insert into ").append(tableName).append(" values(");
				for(int i=1;i<=columnCount;i++){
					temp = rs.getString(i);
					// Text-like columns (CHAR, VARCHAR, LONGVARCHAR, CLOB, OTHER): backslashes are
					// doubled unless the admin type is exactly "mssql", single quotes are doubled,
					// and NULL becomes ''. E.g. it's becomes 'it''s'.
					if(colType[i-1] == Types.CHAR || colType[i-1] == Types.VARCHAR || colType[i-1] == Types.LONGVARCHAR || colType[i-1] == Types.CLOB || colType[i-1] == Types.OTHER){
						if(temp != null && temp.indexOf("\\") != -1 && !admindbtype.equals("mssql")){
							temp = FormatUtil.findReplace(temp, "\\", "\\\\");
						}
						temp=(temp==null)?"":escapeQuotes(temp);
					}else{
						// Any other type: NULL or a blank value is sent as '-1', so a missing
						// number or time arrives as -1 rather than NULL.
						temp = (temp==null || temp.trim().equals(""))?"-1":temp;
					}
                    insertQuery.append("'").append(temp).append("'");
					if(i<columnCount){
						insertQuery.append(",");
					}
				}
				insertQuery.append(");").toString();
				writer.write(insertQuery.toString());
				writer.write("\n");
			}
		}catch(Exception ex){
			// Errors, including writer failures, are printed and swallowed. Rows already written
			// stay in the writer, and the caller carries on with its next table.
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}
    
    /**
     * This overload and the ones below only fill in defaults for the full writeSQL: no replace, no
     * null-character filtering, no column list, replaceString 0 and, when not given, table name
     * "".
     */
    public static void writeSQL(String sqlQuery,Writer writer) throws SQLException,IOException{
        writeSQL(sqlQuery,writer,"");
    }
    
    public static void writeSQL(String sqlQuery,Writer writer,String tableName) throws SQLException,IOException{
       writeSQL(sqlQuery,writer,false,false,false,0,tableName);
    }

    public static void writeSQL(String sqlQuery,Writer writer,boolean useReplace,boolean checkForNullCharacters) throws SQLException,IOException{
        writeSQL(sqlQuery,writer,useReplace,checkForNullCharacters,false);
    }
    public static void writeSQL(String sqlQuery,Writer writer,boolean useReplace,boolean checkForNullCharacters, boolean includeColumnNamesInInsert) throws SQLException,IOException{
    	writeSQL(sqlQuery,writer,useReplace,checkForNullCharacters,includeColumnNamesInInsert,0);
    }

	public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters,
							    boolean includeColumnNamesInInsert, int replaceString) throws SQLException, IOException {
		writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, includeColumnNamesInInsert, 0, "");
	}
	
	/**
	 * Turns each row of sqlQuery into a statement for tableName. With useReplace, each row first
	 * removes its old copy. On mssql or pgsql admin types a delete with a per-table key condition
	 * precedes a plain insert; elsewhere the insert becomes "replace", and AM_PROBE_MODULES still
	 * gets a delete. checkForNullCharacters switches text columns to a filter that drops ignorable
	 * characters. includeColumnNamesInInsert adds a column list. replaceString 7, 8 or 9 replaces
	 * the first AM_RCAMAPPER value. Errors are printed, not thrown.
	 */
	public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters,boolean includeColumnNamesInInsert, int replaceString, String tableName) throws SQLException, IOException {
		// Under direct MSSQL sync the select is copied straight into the admin database, and
		// nothing is written.
		if(executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) return;
		ResultSetMetaData rsmd = null;
                        ResultSet rs = null;
		boolean isArgsTable=false;
                        // Keeps the caller's choice so it can be restored if the argument names
                        // for an AM_ARGS_ table cannot be read.
                        boolean columnInsertValueFromArgs = includeColumnNamesInInsert;
		// AM_ARGS_<typeid> tables always get an explicit column list. It is built below from
		// resourceid followed by the argument names configured for that type id, escaped for the
		// admin database type.
		if(tableName!=null && tableName.startsWith("AM_ARGS_")){
			isArgsTable=true;
			includeColumnNamesInInsert=true;
		}
		boolean removeResTypeIdColumn = false;
		boolean checkToRemoveSingleQuote = false;
		try {
			// If the query fails, the error is printed and rsmd stays null. The getColumnCount
			// call below then throws, and the outer catch ends the method with nothing written.
			try {
				AMLog.logSyncInfo("Enterprise : SQL ======>>>> "+sqlQuery);
				long startTime = System.currentTimeMillis();
				rs = AMConnectionPool.executeQueryStmt(sqlQuery);
				long totalTimeTaken = System.currentTimeMillis() - startTime;
				if (totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
					AMLog.logSyncDebug("Critical : Query execution time : " + TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken) + " secs : Query : " + sqlQuery);
				} else if (totalTimeTaken > Constants.indQueryExecutionWarningTime) {
					AMLog.logSyncDebug("Warning : Query execution time : " + TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken) + " secs : Query : " + sqlQuery);
				}

				rsmd = rs.getMetaData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			List cols = new ArrayList();
			// On a mysql admin type, the first selected column of AM_ManagedResourceType is left
			// out of both the column list and each row's values.
			if (admindbtype.equalsIgnoreCase("mysql") && tableName.equals("AM_ManagedResourceType")) {
				removeResTypeIdColumn=true;
			}		           
			// For AM_INTEGRATEDPRODUCTS, columns 9 and 16 are written without quotes and column 9
			// is trimmed. In synchExtProductTable's select these are PASSWORD and APIKEY, so that
			// column order must be kept.
			if (tableName.equals("AM_INTEGRATEDPRODUCTS")){
			    checkToRemoveSingleQuote=true; 
			}
			String colNames = "(";
			try {
				
				if(isArgsTable) {
					
					// The type id is the third underscore-separated part of the name; e.g.
					// AM_ARGS_9101 gives 9101. A non-numeric part or a failed lookup lands in the
					// catch below, which falls back to the plain metadata column list.
					int typeId = Integer.parseInt(tableName.split("_")[2]);
					colNames+=DBQueryUtil.escapeDBColumnByAdminDBType("resourceid", adminServerDbType)+",";
					cols.add("resourceid");
					for(String columnName: ConfMonitorConfiguration.getInstance().getArgumentNames(typeId)) {
						cols.add(columnName);	
						colNames+=DBQueryUtil.escapeDBColumnByAdminDBType(columnName, adminServerDbType)+",";
					}
				}
				else {
					cols.clear();
				}
			} 
			catch(Exception e) {
				// The fallback undoes every change made for AM_ARGS_, so the loop below builds
				// names and types from the result metadata as for any other table.
				e.printStackTrace();
				AMLog.debug("Class : writeSQL : Exception while reading arguments ConfMonitorConfiguration : "+e.getMessage()+" Query : "+sqlQuery+" tableName : "+tableName);
				colNames ="(";
				isArgsTable=false;
				includeColumnNamesInInsert=columnInsertValueFromArgs;
				cols.clear();
			}

			int size = rsmd.getColumnCount();
			int[] colType = new int[size];
			
			for (int i = 1; i <= size; i++) {
				if ((removeResTypeIdColumn) && (i == 1)){
					continue;
				}
				// For ordinary tables the names come from the metadata in select order, so the
				// list always lines up with the values. For AM_ARGS_ tables only the types are
				// taken here, so the configured names must match the select's column count and
				// order.
				if(!isArgsTable) {
					String colName = rsmd.getColumnName(i);
					cols.add(colName);
					colNames += (colName + ",");
				}
				colType[i - 1] = rsmd.getColumnType(i);
			}			
			
			// The trailing comma is swapped for a closing parenthesis; e.g. "(A,B," becomes
			// "(A,B)".
			if(!colNames.equals("(")) {
				colNames = colNames.substring(0, colNames.length() - 1) + ")";
			}

			String prefixForQuery = "insert";
			String condition = "";
			String colsForInsert = (includeColumnNamesInInsert ? (" " + colNames) : "");

			while (rs.next()) {
				// Each result row becomes one statement, or a delete plus one statement.
				// AM_MAS_SERVER_EXT rows whose first column is blank are skipped.
				if ("AM_MAS_SERVER_EXT".equals(tableName) && "".equals((rs.getString(1)).trim())) {
					AMLog.logSyncDebug("CommDBUtil : Warning : Managed Server systemadmin_enterprise user API Key not synced with Admin as it is empty. We will try again in next normal sync");
					continue;
				}

				// mssql and pgsql admin types get no replace statement here. With useReplace they
				// receive an explicit delete keyed on the columns that identify the row, followed
				// by a plain insert.
				if (admindbtype.equalsIgnoreCase("mssql") || admindbtype.equalsIgnoreCase("pgsql")) {
					
					if (useReplace) {
						writer.write("delete from "+ tableName + " where ");
						// Key values are read by position, so each position must match that
						// table's select. E.g. Event uses column 1 as ID and column 14 as
						// OWNERNAME, and ManagedObject uses columns 1 and 16, as synchMO selects
						// them.
						if (tableName.equals("Event")) {
							condition = "ID=" + rs.getString(1) + " and OWNERNAME='" + escapeLiteral(rs.getString(14)) + "'";
						} else if (tableName.equals("Alert")) {
							condition = "ENTITY='" + escapeLiteral(rs.getString(6)) + "' and OWNERNAME='" + escapeLiteral(rs.getString(15)) + "'";
						} else if (tableName.equals("AM_AssociatedExtDevices")) {
							condition = "RESID='" + escapeLiteral(rs.getString(1)) + "' and MASID='" + escapeLiteral(rs.getString(4)) + "'";
						} else if (tableName.equals("ExternalDeviceDetails")) {
							condition = "PRODUCTID='" + escapeLiteral(rs.getString(1)) + "' and NAME='" + escapeLiteral(rs.getString(2)) + "'";
						} else if (tableName.equals("ExternalDeviceInterfaceDetails")) {
							condition = "PRODUCTID='" + escapeLiteral(rs.getString(1)) + "' and NAME='" + escapeLiteral(rs.getString(2))+ "' and IFINDEX='" + escapeLiteral(rs.getString(4)) + "'";
						} else if(tableName.equals("AM_RCAMAPPER")){
							// With replaceString 7, 8 or 9, the parent id in the delete becomes
							// that number. Column 1 below is written with the same value, so the
							// delete matches the row being inserted.
							String parentResID = rs.getString(1);
							if(replaceString == 8) {
									parentResID = "8";
							} else if (replaceString == 7) {
									parentResID = "7";
							} else if(replaceString == 9) {
									parentResID = "9";
							}
							condition = "PARENTRESOURCEID=" + parentResID
									    + " and PARENT_RESOURCEATTRIBUTEMAPPERID="
									    + rs.getString(2) + " and CHILDRESOURCEID=" + rs.getString(3)
									    + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" + rs.getString(4);
						}else if(tableName.equals("AM_PARENTCHILDMAPPER")){
							condition = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						}else if(tableName.equals("AM_ManagedResourceType")){
							condition = "RESOURCETYPEID=" + rs.getString(1);
						}
						else if(tableName.equals("AM_Script_Resource_Attributes_Mapper")){
							condition = "RESOURCEID="+rs.getString(1)+" and ATTRIBUTEID="+rs.getString(2);
						}
						else if(tableName.equals("AM_ATTRIBUTES_EXT")){
							condition = "ATTRIBUTEID="+rs.getString(1);
						} else if (tableName.equals("Node")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(3)) + "'";
						} else if (tableName.equals("ManagedObject")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(16)) + "'";
						} else if (tableName.equals("IpAddress") || tableName.equals("Network")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(4)) + "'";
						} else if (tableName.equals("InetService") || tableName.equals("CollectData")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(2)) + "'";
						} else if (tableName.equals("SnmpNode")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(6)) + "'";
						} else if (tableName.equals("SnmpInterface") || tableName.equals("TopoObject")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1))+ "' and OWNERNAME='" + escapeLiteral(rs.getString(9)) + "'";
						} else if (tableName.equals("AM_INTEGRATEDPRODUCTS")) {
							condition = "ID="+ rs.getString(1) + " and PRODUCT_NAME='"+ escapeLiteral(rs.getString(2)) + "' and MASID="+ rs.getString(13);
						}else if(tableName.equals("AM_ATTRIBUTESDEPENDENCY")){
							condition = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						}else if(tableName.equalsIgnoreCase("DIAGNOSTICSEVENT") || tableName.equalsIgnoreCase("DIAGNOSTICSALERT") || tableName.equalsIgnoreCase("DIAGNOSTICSANNOTATION")){
							condition = " ID="+rs.getString("ID");
						}else if(tableName.equals("AM_PROBE_MODULES")){
							condition = "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
						}
						writer.write(condition);
						writer.write(";\n");
					}
					if (tableName.equals("AM_ManagedResourceType")) {
						writer.write(prefixForQuery+" into "+tableName+colsForInsert+" values (");
					} else {
						writer.write(prefixForQuery+" into "+tableName+colsForInsert+" values (");
					}
				}else{
					
					// Other admin types use "replace into", which itself drops a row with the same
					// key. prefixForQuery is set once and stays "replace" for the remaining rows.
					if (useReplace) {
							if (!tableName.equals("AM_PROBE_MODULES")) {
								prefixForQuery = "replace";
							} else {
								writer.write("delete from "+ tableName + " where ");
								condition = "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
								writer.write(condition);
								writer.write(";\n");
							}
					}

					writer.write(prefixForQuery + " into " + tableName+ colsForInsert + " values (");
				}

				// AM_MAS_SERVER_EXT rows get this server's index as their first value, ahead of
				// the selected columns; e.g. syncManagedAPIKey's two columns become (index, key,
				// '').
				if (tableName.equals("AM_MAS_SERVER_EXT")) {
					writer.write(EnterpriseUtil.getManagedServerIndex() + ",");
				}

				// AM_ARGS_ tables count values from the metadata, other tables from the collected
				// names. When the first column is dropped, size grows by one so the loop, which
				// skips index 1, still reaches the last column. E.g. 8 selected columns give 7
				// names and a size of 8.
				size = isArgsTable ? colType.length : cols.size();

				if (removeResTypeIdColumn) {
					size += 1;
				}

				for (int i = 1; i <= size; i++) {
					if ((removeResTypeIdColumn) && (i == 1)) {
						continue;
					}

					// This check also covers NVARCHAR, which writeSimpleSQL treats as a non-text
					// type.
					if (colType[i - 1] == Types.NVARCHAR || colType[i-1] == Types.CHAR ||colType[i - 1] == Types.VARCHAR || colType[i - 1] == Types.LONGVARCHAR
							|| colType[i - 1] == Types.CLOB || colType[i - 1] == Types.OTHER) {
					    
						// quotedColumn is false only for AM_INTEGRATEDPRODUCTS columns 9 and 16
						// and for the AM_MAS_SERVER_EXT APIKEY column. The same test decides the
						// closing quote after the value.
						boolean quotedColumn = !((checkToRemoveSingleQuote && (i == 9 || i == 16))
								|| ("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i - 1).equals("APIKEY")));
						if(!quotedColumn){
						    // these columns are written without surrounding quotes
						}else {
						    writer.write("'");
						}
						
						// Default text path: backslashes are doubled except on an mssql admin type
						// (case ignored here), then a per-table rule picks the escaping. With
						// checkForNullCharacters, the else branch below runs instead.
						if (!checkForNullCharacters) {
							String tempString = rs.getString(i);
							if (tempString != null) {
								if ((tempString.indexOf("\\") != -1) && !admindbtype.equalsIgnoreCase("mssql")) {
									tempString = FormatUtil.findReplace(tempString, "\\", "\\\\");
								}
							}

							// ExternalDeviceDetails: NULL becomes a space, newlines are removed
							// and quotes are doubled here. The generic path below skips quote
							// escaping for this table, so quotes are doubled only once.
							if (tableName.equalsIgnoreCase("ExternalDeviceDetails")) {
								if (tempString == null) {
									tempString = " ";
								}
								tempString = tempString.replaceAll("\\n", "");
								if (tempString.indexOf("'") != -1) {
									tempString = FormatUtil.findReplace(tempString, "'","''");
								}
							}
							
							try {
								// API keys are passed through DBQueryUtil.encode with the admin
								// database type, and both tables write the result without
								// surrounding quotes. An encoding failure for
								// AM_INTEGRATEDPRODUCTS is printed, and the plain value is
								// written.
								if("AM_INTEGRATEDPRODUCTS".equals(tableName) &&  cols.get(i-1).equals("APIKEY") && tempString != null) {
									 tempString = DBQueryUtil.encode(tempString,"ADMIN_SYNC_DELIMITER",adminServerDbType, false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if("AM_MAS_SERVER_EXT".equals(tableName) &&  cols.get(i-1).equals("APIKEY")) {
								tempString = DBQueryUtil.encode(tempString,"ADMIN_SYNC_DELIMITER",adminServerDbType, false);
							}

							// Listed free-text columns, such as Alert column 9 and Event column 2,
							// are flattened. NULL becomes a space. If the text has line breaks,
							// each line is trimmed and prefixed with a space, so "a\n  b" becomes
							// " a b". Text without a line break is kept as it is.
							if ((tableName.equals("Alert") && i == 9)|| (tableName.equals("Event") && i == 2)|| 
								(tableName.equals("AM_ManagedObject") && i == 5)|| (tableName.equals("AM_ManagedObject") && i == 2)|| (tableName.equals("AM_ManagedObject") && i == 4)
									|| (tableName.equals("AM_AssociatedExtDevices") && i == 3) || (tableName.equals("AM_HEALTH_ALERTDATA") && i == 6) ||
									(tableName.equalsIgnoreCase("ANNOTATION")&&i==5)) {
							   
							    if(tempString == null){
							        tempString = " ";
                                }
                                // single quotes are doubled for AM_ManagedObject and replaced by a space elsewhere
                                if (tableName.equals("AM_ManagedObject")) {
                                    tempString = FormatUtil.findReplace(tempString, "'","''");
                                }
                                else if(tempString.indexOf("'")!=-1){
                                    tempString = FormatUtil.findReplace(tempString, "'"," ");
                                }
                                if (tempString.indexOf("\n") != -1) {
                                    String tokenString = "";
                                    StringTokenizer token = new StringTokenizer(tempString, "\n");
                                    
                                    while (token.hasMoreTokens()) {
                                        String tempToketString = token.nextToken();
                                        tempToketString = tempToketString.trim();
                                        tokenString = tokenString + " " + tempToketString;
                                    }
                                    tempString = tokenString;
                                }
                                writer.write(tempString);
							} else if (tableName.equals("AM_ATTRIBUTES")) {
								if (tempString == null) {
								    String emptyString = "";
									writer.write(emptyString);
								}
								else {
									writer.write(escapeQuotes(tempString));
								}
							} else if (tableName.equals("SnmpNode") && i == 3) {
								if (tempString == null) {
									tempString = " ";
								}
								String tokenString = "";
								StringTokenizer token = new StringTokenizer(tempString, "\n");
								while (token.hasMoreTokens()) {
									String tempToketString = token
											.nextToken();
									tempToketString = tempToketString.trim();
									tokenString = tokenString + " "
											+ tempToketString;
								}
								writer.write(escapeQuotes(tokenString));
							}else if(checkToRemoveSingleQuote && (i==9)){
								if (tempString == null) {
									tempString = " ";
								}								
								tempString = tempString.trim();
								writer.write(tempString);								
							}else if (tableName.equals("CollectData") ){
								if (i == 10){
									tempString = "false";
									writer.write(tempString);
								}
								else
									writer.write(escapeQuotes(tempString));
							} else {
								if (tempString == null) {
									String emptyString = "";
									writer.write(emptyString);
								}
								else {
									// On an mssql database, CLOB columns of AM_ARGS_ tables that
									// NewMonitorUtil marks as password columns are sent empty.
									if(tableName.toUpperCase().startsWith("AM_ARGS_") && DBQueryUtil.getDBType().equals("mssql") && colType[i-1] == Types.CLOB && NewMonitorUtil.isPasswordColumn(tableName, (String)cols.get(i-1))) {
										tempString = "";										
									}
									if (quotedColumn && !tableName.equalsIgnoreCase("ExternalDeviceDetails")) {
										tempString = escapeQuotes(tempString);
									}
									writer.write(tempString);
								}
							}
						} else {
							String tmp = rs.getString(i);
							if (tmp == null) {
								tmp = "";
							}
							
							if (tableName.equals("SnmpInterface") && i == 7) {
								if (tmp.indexOf("'") != -1) {
									tmp = FormatUtil.findReplace(tmp, "'", " ");
								}
								if (tmp.indexOf("\n") != -1) {
									String tokenString = "";
									StringTokenizer token = new StringTokenizer(tmp, "\n");
									
									while (token.hasMoreTokens()) {
										String tempToketString = token.nextToken();
										tempToketString = tempToketString.trim();
										tokenString = tokenString + " " + tempToketString;
									}
									tmp = tokenString;
								}
							}

							StringBuffer sb = new StringBuffer();
							for(int k=0; k < tmp.length(); k++){
								if (!Character.isIdentifierIgnorable(tmp.charAt(k))) {
									sb.append(tmp.charAt(k));
								}
							}
							writer.write(quotedColumn ? escapeLiteral(sb.toString()) : sb.toString());
							
						}
						if((checkToRemoveSingleQuote && (i==9 || i == 16))
								|| ("AM_MAS_SERVER_EXT".equals(tableName) &&  cols.get(i-1).equals("APIKEY"))){
							 // these columns are written without surrounding quotes
                        }else{
                            writer.write("'");
                        }
					
					} 
					else 
					{
						// Non-text columns are written unquoted. NULL becomes -1, except in
						// AM_HOLISTICAPPLICATION, where the previous column's value is written in
						// its place.
						if(rs.getString(i) == null){
							if (tableName.equals("AM_HOLISTICAPPLICATION")){
							  writer.write(rs.getString(i-1));
							}
							else{
							  writer.write("-1");
							}
						} else if (tableName.equals("AM_RCAMAPPER")  && i == 1) {
							if(replaceString == 8) {
								writer.write("8");
							} else if (replaceString == 7) {
								writer.write("7");
							}else if (replaceString == 9) {
								writer.write("9");
							}else{
								writer.write(rs.getString(i));
					   		}
						} else if( ((tableName.toUpperCase().startsWith("AM_ARGS_")) || (tableName.toUpperCase().startsWith("AM_HOSTINFO"))) && (colType[i - 1] == Types.LONGVARBINARY || colType[i - 1] == Types.BINARY)) {							
							writer.write("''");
						}// binary values of these tables are not synced; an empty value is written instead
						else {
							writer.write(rs.getString(i));
						}
					}
					// Values are comma-separated with none after the last, and each statement ends
					// with ");" and a newline.
					if (i < size) {
						writer.write(",");
					}
				}
				writer.write(");\n");
			}
		} catch (Exception ex) {
			// Any error, including one from the writer, is printed. Statements already written
			// stay in the writer, and the result set is closed below.
			ex.printStackTrace();
		} finally {			        
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Doubles every single quote; e.g. O'Neil becomes O''Neil. A null stays null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Escapes a value for a quoted literal on the admin side. Backslashes are doubled unless the
	 * admin type is mssql (case ignored), then quotes are doubled. E.g. a\b'c becomes a\\b''c on
	 * MySQL and a\b''c on MSSQL. A null stays null.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		if (!admindbtype.equalsIgnoreCase("mssql")) {
			value = value.replace("\\", "\\\\");
		}
		return value.replace("'", "''");
	}

	/**
	 * Stores the anomaly and RBM counts in this server's AM_GLOBALCONFIG, updating each name if a
	 * row exists and inserting it otherwise. Both lookups run before either write. Errors are
	 * printed, not thrown.
	 */
	public static void insertAnomalyRBMCount(int acount,int rcount) {
		ResultSet rs = null;
		String sqlQuery = null;
		ResultSet rs1 = null;
		String sqlQuery1 = null;
		ResultSet rs2 = null;
		String updateQuery = null;
		String updateQuery1 = null;
		try {
			sqlQuery = "select * from AM_GLOBALCONFIG where Name='ANOMALYCOUNT'";
			sqlQuery1 = "select * from AM_GLOBALCONFIG where Name='RBMCOUNT'";
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
			rs1 = AMConnectionPool.executeQueryStmt(sqlQuery1);
			if (rs.next()){
				updateQuery = "update AM_GLOBALCONFIG set value="+acount+" where NAME='ANOMALYCOUNT'";
			}
			else{
				updateQuery = "INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT',"+acount+")";
			}
			AMConnectionPool.executeUpdateStmt(updateQuery);
			if (rs1.next()){
				updateQuery1 = "update AM_GLOBALCONFIG set value="+rcount+" where NAME='RBMCOUNT'";
			}
			else{
				updateQuery1 = "INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT',"+rcount+")";
			}
			AMConnectionPool.executeUpdateStmt(updateQuery1);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(rs1);
			try { rs2.close(); } catch (Exception e) {}
		}
	}


    /**
     * Writes the quick synch data requested by the admin server to the given writer.
     */
    public static void fetchDataForQuickSynch(Writer sw, Map algoInfo) throws Exception{
    	
    	Map<String, Long> reSynchReportsTableDataMap = new HashMap<String, Long>();
    	
    	// Flags arrive as strings. Boolean.parseBoolean gives false for a missing key or for any
    	// text other than "true" in any case.
    	boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
        boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
        boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
        boolean fetchNow = Boolean.parseBoolean((String) algoInfo.get("fetchNow"));
        String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
        String alertsOnly = (String) algoInfo.get("alertsOnly");
        String monitorCheck = (String) algoInfo.get("monitorCheck");
        
        boolean isReportSyncEnabled = Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled"));
        AMLog.logSyncDebug("quick sync : isReportSyncEnabled "+isReportSyncEnabled);
        // Each name in "resynch-tables" must also appear as a key holding a number, the last time
        // already synced for that table. A missing or non-numeric value makes parseLong throw and
        // ends the quick sync.
        if(isReportSyncEnabled){
        	String reSynchTableNames = (String) algoInfo.get("resynch-tables");
        	if(reSynchTableNames!=null && !reSynchTableNames.toString().trim().equals("")){
        		StringTokenizer st = new StringTokenizer(reSynchTableNames, ", ");
        		while(st.hasMoreElements()){
        			String tname = (String)st.nextElement();
        			reSynchReportsTableDataMap.put(tname, Long.parseLong((String) algoInfo.get(tname)));
        		}
        	}
        }
        
        // With fetchNow, the API key check runs first, before any table rows.
        if(fetchNow){
        	doManagedServerAPIKeyCheck(sw, algoInfo);
        }
        
        if(!EnterpriseUtil.getDataArchiveInProgress()) {
            if(!(reSynchReportsTableDataMap.size()<=0) && isReportSyncEnabled){
                reSynchReportsTableData(sw, reSynchReportsTableDataMap);
            }
        }
        
        // Core managed-object tables are sent for existing servers, and for a new server only when
        // a normal sync is also requested.
        if((!newlyAdded) || (doNormalSync)) {
        	// The args tables wait until the template ids are synched. synchAMMO sets that flag
        	// the first time it runs, so on a fresh server args are sent from the next quick sync
        	// onward.
        	if(DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")){
            	synchAMARGS(sw);
            }
        	
            synchAMMO(sw, (String)algoInfo.get("AMMO_RESID"));
            // Set right after the managed objects are written, so a newly added server can resend
            // its args tables on a later call.
            isMODataSynched = true;
            synchAMHA(sw, (String)algoInfo.get("AMMO_RESID"));
            synchAMHA_EXT(sw, (String)algoInfo.get("AMMO_RESID"));
            
            synchExtProdIntegTables(sw, (String)algoInfo.get("ExtDeviceRID"), (String)algoInfo.get("ExtInterfaceRID"));
        }
        
        AMLog.logSyncDebug("calling synch start for AM_Attributes*****************");
        // Attributes are sent on every quick sync, unlike the core tables above.
        syncAMAttributes(sw, (String)algoInfo.get("AM_AttrID"), tempSynchReportsNow, alottedRangeForThisMAS);
        AMLog.logSyncDebug("calling synch end for AM_Attributes*****************");
        
        // The rest of these tables are sent on every quick sync. Each helper takes its own lower
        // bound from algoInfo, such as the last resource id or modification time the admin holds.
        synchMO(sw, (String)algoInfo.get("AMMO_RESID"));
        synchExtDeviceAssociatedMonitorsTable(sw,(String)algoInfo.get("AssociatedModTime"));
        String maxResTypeId =(String)algoInfo.get("AMMO_RESTYPEID");
        syncAMManagedResourceTypeTable(sw, maxResTypeId);
        synchDiscoveryDetails(sw,(String)algoInfo.get("DISCOVERYID"));
        synchDiscoveryScanDetails(sw,(String)algoInfo.get("SCANDISCOVERYID"));
        synchADMDiscoveryInfoTable(sw,(String)algoInfo.get("INFOID"));
        synchDiscoveryToCredentialMapping(sw,(String)algoInfo.get("DISCOVERYTOCREDID"));
        synchDiscoveredDevicesInfoDetails(sw,(String)algoInfo.get("DISCOVEREDDEVICESINFO_MODTIME"));
        synchDiscoveredServicesInfoDetails(sw,(String)algoInfo.get("SERVICE_RESID"));
        synchGMapCountry(sw,(String)algoInfo.get("LOCATION_ID"));
        synchGMapLocation(sw,(String)algoInfo.get("NEWLOCATION_ID"));
        
        AMLog.logSyncInfo("QuickSynch : calling synchAMMOParentChildMapper");
        // For a report sync or a new server, these two send all rows above the allotted range with
        // replace; otherwise only rows above the given id.
        synchRCA(sw, (String)algoInfo.get("AMMO_RESID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        synchAMMOParentChildMapper(sw, (String)algoInfo.get("AMPARENTCHILD_RELID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        syncRBMAgentData(sw, (String)algoInfo.get("AMRBMAGENTDATA_AGENTID"));
        syncEUMAgentResourceData(sw, (String)algoInfo.get("AM_RESOURCE_AGENT_MAPPING_RELID"));
        syncEUMParentChildMappingData(sw, (String)algoInfo.get("AM_EUM_PARENTCHILD_MAPPING_RELID"));
        synchAnnotations(sw, (String)algoInfo.get("AnnotationModTime"));
        syncCAMData(sw,(String)algoInfo.get("Cam_AttrID"),(String)algoInfo.get("Cam_GroupID"),(String)algoInfo.get("Cam_ScreenID"));
        syncXenResourcePoolData(sw);
        AMEventBuffer eventBuffer = AMEventBuffer.getInstance();
        AMLog.logSyncDebug("QuickSynch invoked in Managed Server: Event Push Status:"+eventBuffer.isEventSynchedInAdminServer()+"  \t  fetchNow: "+fetchNow);
        // Events and alerts are skipped while the event buffer reports them synched, unless
        // fetchNow forces them.
        if(!eventBuffer.isEventSynchedInAdminServer() || fetchNow){
            AMLog.logSyncDebug("QuickSynch: alertsOnly:"+alertsOnly+"  newlyAdded:"+newlyAdded+"   doNormalSync:"+doNormalSync+"   eventID:"+algoInfo.get("EventID"));
            // Passing true as the report flag makes synchAlerts send every alert and makes
            // synchEvents start from the allotted range, so the empty strings are never parsed.
            // alertsOnly must be present, since equals is called on it.
            if(alertsOnly.equals("true")){   // this is only to handle the event and alert information
                AMLog.logSyncDebug(" EE : QuickSynch : Overwriting alerts and events");
                synchAlerts(sw, "", true, (String)algoInfo.get("EventID"));
                synchEvents(sw, "", true, alottedRangeForThisMAS);
                AMLog.logSyncDebug(" EE : QuickSynch : Alerts and Events are overwritten completely");
            }else{
                if((!newlyAdded) || (doNormalSync)) {
                    synchEvents(sw, (String)algoInfo.get("EventID"), tempSynchReportsNow, alottedRangeForThisMAS);
                }
                synchAlerts(sw, (String)algoInfo.get("AlertModTime"), tempSynchReportsNow, (String)algoInfo.get("EventID"));
            }
        }
        // Diagnostics tables are sent on every quick sync, each bounded by the time the admin
        // holds for it.
        synchDiagnosticsAlert(sw,(String)algoInfo.get("DIAGNOSTICSALERT_TIME"));
        synchDiagnosticsEvent(sw,(String)algoInfo.get("DIAGNOSTICSEVENT_TIME"));
        synchDiagnosticsAnnotation(sw,(String)algoInfo.get("DIAGNOSTICSANNOTATION_TIME"));
        // When Constants.isIt360 is set, a licensing class is loaded by name and one no-argument
        // method is called on a fresh instance. It is createCentralLicenseViolationLock when
        // "CENTRAL_LICENSE_VIOLATED" is "true" (any case), and deleteCentralLicenseLock otherwise.
        // Any reflection failure ends the quick sync with an exception.
        if(com.adventnet.appmanager.util.Constants.isIt360)
        {
          	 boolean isCentralLicenseViolated = false;
          	 isCentralLicenseViolated = (algoInfo.get("CENTRAL_LICENSE_VIOLATED") == null)? isCentralLicenseViolated : Boolean.toString(true).equalsIgnoreCase((String)algoInfo.get("CENTRAL_LICENSE_VIOLATED"));
             Class cls = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
             Method meth = cls.getMethod("deleteCentralLicenseLock",null);
             if(isCentralLicenseViolated){
             	meth = cls.getMethod("createCentralLicenseViolationLock",null);
             }
             Constructor ct = cls.getConstructor(null);
             Object inst = ct.newInstance(null);
             meth.invoke(inst,null);
        }
        
        // monitorCheck must be present. Only "Yes" in any case, or fetchNow, triggers the monitor
        // comparison.
        if (monitorCheck.equalsIgnoreCase("Yes") || fetchNow) {
            synchMonitor(sw, alottedRangeForThisMAS, fetchNow, monitorCheck, algoInfo);
        }
        
        // The MAS_SYNCH_UPDATES row is rewritten on every quick sync.
        synchMasSynchUpdates(sw);
        
        // A "syncKey" entry makes this server store the key and acknowledge it under "serverId".
        if(algoInfo.containsKey("syncKey")){
        	syncKey(sw,(String)algoInfo.get("syncKey"),(String)algoInfo.get("serverId"));
        }
        // The admin sends its own host and SSL port; a null or "N.A" value means no change. Stored
        // properties are rewritten only when they differ, ignoring case. The SSO host and port
        // follow only while am.sso.enabled is "true".
        String adminServerName = (String) algoInfo.get("adminServerName");
        String adminSSLPort = (String) algoInfo.get("adminSSLPort");
        try {
			Properties props = EnterpriseUtil.getAMServerProperties();
			String adminHostNameInProb = (String) props.get("am.adminserver.host");
			String adminSSLPortInProb = (String) props.get("am.adminserver.port");
			String ssoHostInProb = (String) props.get("am.sso.host");
			String ssoPortInProb = (String) props.get("am.sso.port");
			String sssoEnabledInProb = (String) props.get("am.sso.enabled");
	         if(adminServerName != null && !adminServerName.equalsIgnoreCase("N.A") && !adminHostNameInProb.equalsIgnoreCase(adminServerName)){
	      		EnterpriseUtil.setAMServerProperties("am.adminserver.host", adminServerName);
	      		EnterpriseUtil.setAdminServerHost(adminServerName);
	        } 
		    if(adminSSLPort != null && !adminSSLPort.equalsIgnoreCase("N.A") && !adminSSLPortInProb.equalsIgnoreCase(adminSSLPort)){
	      		EnterpriseUtil.setAMServerProperties("am.adminserver.port", adminSSLPort);
	      		EnterpriseUtil.setAdminServerPort(adminSSLPort);
	        }
	    	if ("true".equalsIgnoreCase(sssoEnabledInProb)) {
	      		if(adminServerName != null && !adminServerName.equalsIgnoreCase("N.A") && !ssoHostInProb.equalsIgnoreCase(adminServerName)){
	      			EnterpriseUtil.setAMServerProperties("am.sso.host", adminServerName);
	      		}
				if(adminSSLPort != null && !adminSSLPort.equalsIgnoreCase("N.A") && !ssoPortInProb.equalsIgnoreCase(adminSSLPort)){
					EnterpriseUtil.setAMServerProperties("am.sso.port", adminSSLPort);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("Exception while updating admin server details in MAS (Quick Sync) || adminServerNameFromAdmin" + adminServerName + "|| adminSSLPortFromAdmin : " + adminSSLPort +" || Error Message : " + e.getMessage() );
		}
        
    }
    
    /**
     * Replaces the local SYNC row in DBPOLL with the new key, encrypted and then wrapped in
     * DBQueryUtil.AES_ENCRYPT, and sets the key in Constants. It then writes an insert telling the
     * admin that am.mas.keySync.<masId> is "true"; deleteAllData later removes that key. Errors
     * are printed only.
     */
    private static void syncKey(Writer sw, String keyString,String masId){
    	try {
			// The old row is deleted first, so only one SYNC row remains.
			AMConnectionPool.executeUpdateStmt("delete from DBPOLL  where KEYSTRING='SYNC'");
			AMConnectionPool.executeUpdateStmt("insert into DBPOLL  values ('SYNC',"+DBQueryUtil.AES_ENCRYPT("'"+AMEncryption.encrypt(keyString)+"'","'" + com.adventnet.appmanager.util.Constants.ENCODEKEY + "'")+")");
			com.adventnet.appmanager.util.Constants.setSyncKey(keyString);
			sw.write("insert into AM_GLOBALCONFIG  VALUES ('am.mas.keySync."+masId+"','true');");
			StartUtil.printStr("Sync Key : Key has been synced successfully to the Managed server");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reconciles monitors with the admin's list "AMMO_ALL_RESID". Admin ids that are not local
     * resources of a known type inside this server's range are passed to
     * deleteUnknowMonitorOrGroup, but only when at least one admin id did match. Then
     * synchMissingMonitor sends the local resources the admin lacks. Errors are logged, not
     * thrown.
     */
    private static void synchMonitor(Writer sw, String allocatedMinRange, Boolean fetchNow, String monitorCheck, final Map algoInfo){
    	try{
    		int allocatedMin=Integer.parseInt(allocatedMinRange);
    		// The range is [start, start + RANGE); e.g. from 20000000 up to but not including
    		// 20000000 + RANGE.
    		int allocatedMaxRange=allocatedMin + Constants.RANGE;
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : fetchNow "+fetchNow+" monitorCheck "+monitorCheck);
    		String  resIDs = toNumericIdList((String)algoInfo.get("AMMO_ALL_RESID"));
    		ArrayList<String> finalResIdList= new ArrayList<String>();
    		
    		// Matches are limited to this range and to resources whose type exists in
    		// AM_ManagedResourceType.
    		String resourceIdQuery = "select RESOURCEID from AM_ManagedObject m,AM_ManagedResourceType t  where (m.RESOURCEID >= "+allocatedMin+"  AND m.RESOURCEID < "+allocatedMaxRange+") and m.RESOURCEID in ("+ resIDs +") and m.TYPE=t.RESOURCETYPE";
    		ArrayList<String> resourceIdList = DBUtil.getAllValues(resourceIdQuery, "RESOURCEID");
    		
    		// resources the admin server lists in this range but which are not present here
    		if(resourceIdList != null && resourceIdList.size()>0){
    			// Every admin id is checked, including ids outside this range. The comparison is
    			// on the normalised strings from toNumericIdList.
    			List<String> resIdFromAdmin=EnterpriseUtil.convertStringToList(resIDs);
    			for (String obj:resIdFromAdmin){
    				if(!resourceIdList.contains(obj)){
    					finalResIdList.add(obj);
    				}
    			}
    			if(finalResIdList != null && finalResIdList.size()>0){
    				String[] resIdArr=new String[finalResIdList.size()];
    				resIdArr=finalResIdList.toArray(resIdArr);
    				EnterpriseUtil.deleteUnknowMonitorOrGroup(resIdArr);
    			}
    		}
    		// Runs whether or not anything was deleted.
    		synchMissingMonitor(sw,resIDs);
    	}catch(Exception ex){
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : Problem occurs while sync deleted monitor"+ex.getMessage());
    		ex.printStackTrace();
    	}
    }

    /**
     * Normalises an id list for an SQL IN clause. It splits on commas and spaces, parses each
     * token as a long and joins them with commas; e.g. " 12, 007,3" gives "12,7,3". A non-numeric
     * token throws NumberFormatException, null returns null, and an empty or separator-only string
     * gives "".
     */
    public static String toNumericIdList(String ids){
    	if(ids == null){
    		return null;
    	}
    	StringBuilder sb = new StringBuilder();
    	StringTokenizer st = new StringTokenizer(ids, ", ");
    	while(st.hasMoreTokens()){
    		if(sb.length() > 0){
    			sb.append(',');
    		}
    		sb.append(Long.parseLong(st.nextToken()));
    	}
    	return sb.toString();
    }

    /**
     * Writes the local monitors and groups that the admin server does not list, along with their
     * parent-child mappings.
     */
    private static void synchMissingMonitor(Writer sw, String resourceAvailInAdmin) throws Exception{
    	AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor : Resource Ids from admin = "+resourceAvailInAdmin);
    	String parentchildMapperEntryQuery=null;
    	List<String> monitorIdList = new ArrayList<String>();
    	List<String> groupIdList = new ArrayList<String>();
    	// Selects local resources of a known type whose ids the admin did not list. Type HAI goes
    	// to the group list; everything else is treated as a monitor.
    	String managedObjectQuery = "select m.RESOURCEID,m.TYPE from AM_ManagedObject m,AM_ManagedResourceType t where m.RESOURCEID not in ("+resourceAvailInAdmin+") and m.TYPE=t.RESOURCETYPE";
    	ResultSet resultSet = null;
    	try {
    		resultSet = AMConnectionPool.executeQueryStmt(managedObjectQuery);
    		while(resultSet.next()){
    			if("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))){
    				groupIdList.add(resultSet.getString("RESOURCEID"));
    				continue;
    			}
    			monitorIdList.add(resultSet.getString("RESOURCEID"));	//for monitors
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeStatement(resultSet);
    	}

    	AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :MonitorList = "+monitorIdList.toString()+" GroupList "+groupIdList.toString());
    	String resId="";
    	if(monitorIdList.size()>0){
    		long t=System.currentTimeMillis();
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming started at "+System.currentTimeMillis()+" ms :: MonitorList = "+monitorIdList.toString());
    		resId=EnterpriseUtil.convertListToBuffer(monitorIdList);
    		String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in ("+resId+")";
    		writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
    		String idArr;
    		List<String> idList = new ArrayList<String>();
    		int count=0;
    		// walk down the parent-child hierarchy, at most six levels deep
    		while(monitorIdList.size()>0 && count <= 5) {
    			resId=EnterpriseUtil.convertListToBuffer(monitorIdList);
    			// Each level finds which current ids have children. It writes all mapping rows for
    			// those parents and the managed objects of their children, then repeats with those
    			// children. Rows that map an id to itself are ignored, so a self-reference does
    			// not keep the walk going.
    			idList = DBUtil.getAllValues("select DISTINCT PARENTID from AM_PARENTCHILDMAPPER where PARENTID in ("+resId+") and PARENTID <> CHILDID","PARENTID");
    			if(idList.size()>0){
    				idArr=EnterpriseUtil.convertListToBuffer(idList);
    				parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+")";
    				writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
    				idList.clear();
    				idList = DBUtil.getAllValues("select DISTINCT CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+idArr+") and PARENTID <> CHILDID","CHILDID");
    				if(idList.size()>0){
    					idArr=EnterpriseUtil.convertListToBuffer(idList);
    					managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in ("+idArr+")";
    					writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
    				}
    			}
    			// The children found on this level become the next level's ids. An empty list, or
    			// the level count, ends the walk.
    			monitorIdList.clear();
    			monitorIdList=idList;
    			count++;
    		}
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming done after "+(System.currentTimeMillis()-t)+" ms");
    	}
    	// Groups send their own rows and their direct mapping rows only; children of a group are
    	// not written here.
    	if(groupIdList.size()>0){
    		long t=System.currentTimeMillis();
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming started at "+System.currentTimeMillis()+" ms :: groupIdList = "+groupIdList.toString());
    		String grpResId=EnterpriseUtil.convertListToBuffer(groupIdList);
    		String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in ("+grpResId+")";
    		writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
    		parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in ("+grpResId+")";
    		writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
    		AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming done after "+(System.currentTimeMillis()-t)+" ms");
    	}
    }
    
    /**
     * Writes a delete and re-insert of this server's MAS_SYNCH_UPDATES row. The second value is
     * "true" when reports are due now and no archive is running, or when a daily report is due,
     * and "false" otherwise.
     */
    private static void synchMasSynchUpdates(Writer sw) throws SQLException, IOException{
    	StringBuilder msu = new StringBuilder("insert into MAS_SYNCH_UPDATES values(").append(EnterpriseUtil.getManagedServerIndex()).append(",'")
    					.append((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow()) || (EnterpriseUtil.getSynchDailyReport()))
    					.append("'").append(");");
        // The delete comes first, so the admin holds one row per server.
        sw.write("delete from MAS_SYNCH_UPDATES where MAS_ID="+EnterpriseUtil.getManagedServerIndex()+";");
        sw.write("\n");
        sw.write(msu.toString());
        sw.write("\n");
    }
	    /**
	     * Entry point of a sync on this server. It first records the admin database type and, once
	     * per process, checks whether both sides share one MSSQL instance so rows can be copied
	     * directly. A quick sync then hands off to fetchDataForQuickSynch. Otherwise the normal
	     * sync writes host info, default monitors, downtime, history and reports, the API key,
	     * configuration, mapping and probe tables to sw in a fixed order. Values in algoInfo are
	     * strings, mostly the last id or time the admin already holds for each table.
	     */
	    public static void fetchDataForSynch(Writer sw, Map algoInfo) throws Exception
    {
	    
	    try {
	    		String adminDatabaseType = (String)algoInfo.get("dbtype");
	    		// Set on every call before any writer runs, since writeSQL uses it to escape
	    		// AM_ARGS_ column names and encode API keys.
	    		adminServerDbType = adminDatabaseType; 			// No I18n
	    		String managedDatabaseType=System.getProperty("am.dbserver.type"); // No I18n
	    		// Direct sync is considered only when both this server's and the admin's database
	    		// type are mssql, case ignored.
	    		if("mssql".equalsIgnoreCase(managedDatabaseType)){ 				// No I18n
	    			if(adminDatabaseType.equalsIgnoreCase(managedDatabaseType)){ // direct synch	    				    			    				    			
	    					String adminDatabaseName = (String)algoInfo.get("adminDatabaseName");
						String adminDatabasePort = (String)algoInfo.get("adminDatabasePort");	
						String adminDatabaseHostName = (String)algoInfo.get("adminDatabaseHostName"); 
						String adminHostName = (String)algoInfo.get("admin_host"); // No I18n
						String managedServerHostName = EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname");
						String managedDatabaseName = AMAutomaticPortChanger.getDatabaseName();
						String managedDatabasePort = AMAutomaticPortChanger.getDBPort();
						String managedDatabaseHostName = AMAutomaticPortChanger.getHostName(); 
						
						AMLog.logSyncInfo("Enterprise : CommDBUtil :: fetchDataForSynch ::  isDirectMssqlSyncEnabled : "+isDirectMssqlSyncEnabled+" managedDatabasePort : "+managedDatabasePort+"managedDatabaseHostName : "+managedDatabaseHostName+" adminDatabaseHostName :"+adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort+" adminHostName "+adminHostName+" managedServerHostName "+managedServerHostName);
						// Direct sync needs both servers on the same MSSQL host and port but in
						// different databases. When that host is "localhost", the admin and
						// managed application hosts must also match, since "localhost" alone does
						// not prove it is the same machine.
						if(((!"localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) // host name not localhost // host name and port same
							&&(!adminDatabaseName.equalsIgnoreCase(managedDatabaseName)) && (checkbothMssql == false)) // db name different and global varible checkbothMssql should be false
							   || (("localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) // host name is localhost // host name and port same
							&&(!adminDatabaseName.equalsIgnoreCase(managedDatabaseName)) && adminHostName.equalsIgnoreCase(managedServerHostName) && (checkbothMssql == false))){ // db name different and global varialbe checkbothMssql should be false 
							// Once set, the condition above is never true again in this process,
							// so detection and registration run at most once per process.
							checkbothMssql = true;
							adminDbName = adminDatabaseName;
							//check direct mssql sync if enabled -- proceed direct synch	
							String value = null;
							value = DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync");
							if((value != null) && (value.equalsIgnoreCase("true"))){						  							  
								isDirectMssqlSyncEnabled = true; // if am.enable.direct.mssql.sync value exists and value is true
								// Read now that adminDbName is set, so getMssqlTableList decides
								// on AM_ManagedObject using the admin's current rules.
								isGroupRuleConfigured = isMonitorGroupRulesConfigured();
								String masStartResId = EnterpriseUtil.getDistributedStartResourceId();
								// The admin keeps one comma-separated list of start ids for
								// servers using direct sync; e.g. "10000000" becomes
								// "10000000,20000000" for a server starting at 20000000.
								StringBuilder directSyncId = new StringBuilder(getAAMGlobalConfigValue("am.direct.mssql.sync.resid"));
								String[] directSyncArr = directSyncId.toString().split(",");
								// add this server's start resource id only once, if no entry holds it yet
								boolean alreadyListed = false;
								// Entries are matched with contains, not equals, so an entry that
								// holds this server's start resource id as a substring counts as
								// already listed.
								for(int i =0;i<directSyncArr.length;i++){
									if(directSyncArr[i].contains(masStartResId)){
										alreadyListed = true;
										break;
									}
								}
								if(!alreadyListed){
									// The comma goes in only when something is already stored, so
									// the value stays a plain comma-separated list.
									if(directSyncId.length() > 0)
										directSyncId.append(",");
									directSyncId.append(masStartResId);
									insertOrUpdateAAMGlobalConfigValue("am.direct.mssql.sync.resid",directSyncId.toString());	
								}
							}	
							AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: checkbothMssql : "+checkbothMssql+" isDirectMssqlSyncEnabled : "+isDirectMssqlSyncEnabled+" managedDatabasePort : "+managedDatabasePort+"managedDatabaseHostName : "+managedDatabaseHostName+" adminDatabaseHostName :"+adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort);
					  	}	    			
	    			}
	    		}

	    } catch(Exception e) {
	    	// A failure during detection is only logged. The sync continues, with direct copy
	    	// active only if it was switched on before the failure.
	    	e.printStackTrace();
	    	AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: Exception : "+e.getMessage());
	    }
	    // A missing "quickSynch" key means a normal sync.
	    boolean quickSynch = Boolean.parseBoolean((String)algoInfo.get("quickSynch"));
	    // Quick sync replaces everything below. On that path firstTimeSync is not cleared.
	    if(quickSynch)
		{
		fetchDataForQuickSynch(sw, algoInfo);
			return;
		}
	
		AMLog.logSyncDebug("Normal Sync started");
		// These two flags depend only on whether the key is present, not on its value.
		boolean firstTime = (algoInfo.get("firstTime") != null); // No i18n
		boolean upgradeLicenseFromAdmin = algoInfo.get("ugLe")!= null; // No i18n
		boolean newlyAdded = Boolean.parseBoolean((String)algoInfo.get("newlyAdded")); // No i18n
		boolean tempSynchReportsNow = Boolean.parseBoolean((String)algoInfo.get("SynchReportsTableNow"));
		boolean doNormalSync = Boolean.parseBoolean((String)algoInfo.get("doNormalSync"));
		boolean isReportSyncEnabled = Boolean.parseBoolean((String)algoInfo.get("isReportSyncEnabled"));
		String alottedRangeForThisMAS = (String)algoInfo.get("alottedRangeForMas"); // No I18n
		AMLog.logSyncDebug("the alottedRangeForThisMAS:"+alottedRangeForThisMAS+" isReportSyncEnabled "+isReportSyncEnabled);
		// "archiving-tables" lists, comma-separated, the table names already on the admin;
		// getTableList gives an empty list when it is missing. These names are compared against
		// lower-cased table names, so the admin must send them in lower case.
		String archivingtables = (String)algoInfo.get("archiving-tables");
		String acount = null;
		String rcount = null;
		if(algoInfo.get("ANOMALYCOUNT")!= null)
		{
				acount = (String)algoInfo.get("ANOMALYCOUNT");	
		}
		if(algoInfo.get("RBMCOUNT")!= null)
		{
				rcount = (String)algoInfo.get("RBMCOUNT");	
		}

		if(newlyAdded)
			{
				// A newly added server marks argument data for resync and managed-object data as
				// not yet synched.
				syncArgsData = true;
				isMODataSynched = false;
			}
		
	
		List admintableList = getTableList(archivingtables);
		String reSynchReportsTableNames = (String) algoInfo.get("resynch-tables");
		List<String> reSynchReportTableNamesList = new ArrayList<String>();	
		if(isReportSyncEnabled && reSynchReportsTableNames != null && !reSynchReportsTableNames.trim().equals("")){
			// Both comma and space separate table names, and empty tokens are dropped.
			StringTokenizer st = new StringTokenizer(reSynchReportsTableNames, ", ");
			while(st.hasMoreElements()){
				reSynchReportTableNamesList.add((String)st.nextElement());
			}
		}
		String alertsOnly = (String)algoInfo.get("alertsOnly");
		// The license refresh runs when the admin flags a license upgrade or asks for reports now.
		if(upgradeLicenseFromAdmin || tempSynchReportsNow){
			// License upgrade runs on its own thread, so this sync is not held up by it. Failures
			// there are only logged.
			Thread th = new Thread(){
				public void run(){
					try{
						EnterpriseUtil.upgradeLicenseFromAdminServer();
						EnterpriseUtil.getMasterLicenseFromAdminServer();
						// The admin-side status change is handed to
						// EnterpriseUtil.addUpdateQueryToFile rather than run against this
						// database.
						String updateQuery="update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE="+EnterpriseUtil.getDistributedStartResourceId()+" and SERVERSTATUS=1";
						EnterpriseUtil.addUpdateQueryToFile(updateQuery);
						EnterpriseUtil.setUriCollectorAccess(true);
						FreeEditionDetails.getFreeEditionDetails().update();
						AMServerFramework.toXtraMonitorsPage=true;
						if((com.adventnet.appmanager.util.Constants.isIt360) && EnterpriseUtil.isManagedServer()){
							try
							{
						             AMLog.logSyncDebug("[IT360-LICENSING]UPDATING ADDONS");// No I18N
									 Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
									 Method meth = c.getMethod("addonActions");//No I18N
									 meth.invoke(new Object[]{});
							}
							catch (Exception e){
								AMLog.logSyncDebug("[IT360-MSP-LICENSING]Problem occurs while updating and executing addons"+e);// No I18N
							}
						}
					}
					catch (Exception ee){
						AMLog.logSyncErr("Enterprise : Unable to upgrade license from Admin server during datacollection",ee); // No Logs
					}
				}
			};
			th.start();
		}
		
		try{
			// Counts are stored only when the admin sent at least one of them. A missing anomaly
			// count becomes -1, a missing RBM count becomes 0, and "unlimited" RBM becomes -1.
			if(acount != null || rcount != null)
			{
				if(acount == null)
					acount = "-1";
				if(rcount == null)
					rcount = "0";
				if("unlimited".equalsIgnoreCase(rcount))
					rcount = "-1";
				// A non-numeric count throws NumberFormatException, which is logged, and the sync
				// continues.
				insertAnomalyRBMCount(Integer.parseInt(acount),Integer.parseInt(rcount));
			}
		}catch(Exception ex)
		{
			AMLog.logSyncErr(ex.getMessage(),ex);
		}
		try
		{
			int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
			// If "adC" is missing or not a number, parseInt throws, the error is logged, and the
			// stored total stays unchanged.
			int totalFromAdmin = Integer.parseInt((String)algoInfo.get("adC"));
			// URI collector access is re-enabled only when the admin's total has changed.
			if(currentTotal != totalFromAdmin)
			{
				EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
				EnterpriseUtil.setUriCollectorAccess(true);
			}
		}
		catch(Exception eee)
		{
			AMLog.logSyncErr("Enterprise : Admin Server total not passed properly to Managed Server",eee); // No Logs
		}
		// A new server with report sync pushes its report tables in one bulk step through
		// EnterpriseUtil instead of writing them below, unless a normal sync was requested.
		if(newlyAdded && (!doNormalSync) && isReportSyncEnabled)
		{
			try{
			EnterpriseUtil.synchReportsTablesToAdminServer((String)algoInfo.get("timeToAppendWithTable"),admintableList);
			} catch(Exception e)
			{
					// When the bulk push fails, this falls back to a normal history sync. The
					// check below allows that only when reports are also requested now.
					doNormalSync = true;
					e.printStackTrace();
			}
		} 
		
		// From here the tables are written in a fixed order. Most helpers bound their select by
		// the value the admin sent under the named key.
		SynchHostInfo(sw,(String) algoInfo.get("AM_HOSTINFO"));
		// Writes an insert or update for this server's native monitor count, keyed by "serverID",
		// only when the admin's value is missing or differs.
		syncMASDefaultMonitors(sw, (String) algoInfo.get("DefaultMonitorCount"), (String) algoInfo.get("serverID"));
		synchMO_DowntimeData(sw, (String) algoInfo.get("DowntimeData_DownTime"));
		syncHealthAlertData(sw, (String) algoInfo.get("DowntimeData_HealthAlertData"));
		
		// syncing CAM Reports Configuration
		AMLog.logSyncDebug("calling synch cam*****************");
		// CAM report settings above the admin's highest attribute id are sent on every normal
		// sync.
		syncCAMReportsConfig(sw,(String) algoInfo.get("Cam_archiverID"));

		AMLog.logSyncDebug("EnterpriseUtil.getDataArchiveInProgress() ==>>> "+EnterpriseUtil.getDataArchiveInProgress()+" EnterpriseUtil.getSynchReportsDataNow() ===>>> "+EnterpriseUtil.getSynchReportsDataNow()+" tempSynchReportsNow ==>>> "+tempSynchReportsNow+" NewlyAdded ===>>> "+newlyAdded);
		// History and report data are sent when one of two cases holds. Either an existing server
		// is due for report sync, has a last archived time, and no archive is in progress. Or
		// reports are requested now. Both cases need report sync enabled.
		if(((!EnterpriseUtil.getDataArchiveInProgress()) && ((EnterpriseUtil.getSynchReportsDataNow()) && (algoInfo.get("LastArchivedTime")!= null)) && !newlyAdded && (isReportSyncEnabled)) || (tempSynchReportsNow && isReportSyncEnabled))
		{
			// A newly added server gets this data here only if the bulk push was skipped or
			// failed.
			if(!newlyAdded || doNormalSync)
			{
				syncAMMinMaxAvgData(sw,(String) algoInfo.get("LastArchivedTime"));
				AMLog.logSyncDebug("history archivaltime:"+(String) algoInfo.get("HistoryData_ArchTime"));
				synchAMManagedObjectHistoryData(sw,(String) algoInfo.get("HistoryData_ArchTime"));
				syncEventHistoryData(sw,(String) algoInfo.get("EventHistoryData_ArchTime"));
				synchReportsTableData(sw,(String) algoInfo.get("ReportsLastArchivedTime"),admintableList,reSynchReportTableNamesList);
			}
		}
		
		// Configuration tables are sent only when report sync is enabled.
		if(isReportSyncEnabled)
		{
			syncConfigurationData(sw,(String) algoInfo.get("AM_CONFIGURATION_INFO"));
			syncMySQLConfigurationData(sw,(String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
		}
		try
		{
			// A new server sends its API key, and an existing server checks its key against the
			// admin's.
			if(newlyAdded)
			{
				syncManagedAPIKey(sw);
			}
			else
			{
				doManagedServerAPIKeyCheck(sw,algoInfo);
			}			
		}
		catch(Exception e){
			AMLog.logSyncErr(e.getMessage(),e); // No Logs
		}		
		syncHostConfigurationData(sw,(String)algoInfo.get("AM_HOST_CONFIG_INFO")); // Sync Host Configuration Data
			
			// Daily report tables are sent only for servers that are already added.
			if(EnterpriseUtil.getSynchDailyReport() && (algoInfo.get("ReportsLastArchivedTime")!= null) && !newlyAdded && isReportSyncEnabled)
			{
				sychDailyReportsTableData(sw,(String)(algoInfo.get("ReportsLastArchivedTime")),admintableList,reSynchReportTableNamesList);
			}
		
		synchUnManagedTable(sw, (String) algoInfo.get("unManagedNodeCount"));
		synchMonitorTypesTable(sw, (String) algoInfo.get("RESTYPEID")); 
		// The script attribute mapper is sent in full only for a report sync now or for a new
		// server.
		if(tempSynchReportsNow || newlyAdded)
		{
			syncAMScriptResourceAttributesMapper(sw);
		}
		syncAMArchiverConfigTable(sw,(String) algoInfo.get("ARCHIVERATTRID"));
		syncArchiverConfigExtnTable(sw,(String) algoInfo.get("ARCHIVERRESID"));
		syncRBMData(sw,(String) algoInfo.get("AMRBMDATA_RESID"));
		syncEUMAgentDowntimeData(sw,(String) algoInfo.get("AM_EUMAGENT_DOWNTIMEDATA_RELID"));
		syncCustomFieldsResMapping(sw,(String) algoInfo.get("AM_MYFIELDS_ENTITYDATA_RELID"),(String) algoInfo.get("AM_MYFIELDS_LABELDATA_RELID"));
		syncVMGuestOsMapppingTable(sw,(String) algoInfo.get("GUESTOSMAP_RESID"));
		syncEC2InstanceOsMapppingTable(sw,(String) algoInfo.get("EC2INSTANCEOSMAP_RESID"));
		synchExtProductTable(sw);
		// Probe service details are refreshed first, so the AM_PROBE_MODULES rows written below
		// carry them.
		if(System.getProperty("useConsoleFilter", "false").equals("true") || com.adventnet.appmanager.util.Constants.isIt360)
		{
			com.adventnet.appmanager.util.Constants.updateServiceDetailsOfProbes();
		}
		String sql =null;
		// Probe modules are sent in full with useReplace on every normal sync, so each row
		// replaces its admin copy by MAS_ID and PROBE_MODULE.
		sql = "select * from AM_PROBE_MODULES";
		writeSQL(sql, sw, true, false, false, 0,"AM_PROBE_MODULES");

		AMLog.logSyncDebug("*************Synching updatequeries****************");
		AMLog.logSyncDebug("\t***************Completed synching**************");
		// For a StringWriter this logs every statement written in this sync.
		AMLog.logSyncInfo(sw.toString());
		// Only a completed full sync clears the first-time flag.
		firstTimeSync = false;
    }

	// Removes all data of the managed server owning the id range starting at minId; returns 1 on success, -404 on failure.
	public static int deleteAllData(int minId, int id) throws Exception {
		// Deletes are only collected here and run together at executeBatch. Statements outside
		// this list take effect as soon as they run.
		ArrayList<String> ps = new ArrayList<String>();
		Connection con = null;
		AMLog.logSyncDebug("Deleting data");
		int range = Constants.RANGE;
		// The server owns ids from minId up to, but not including, minId + RANGE. With minId = 3 *
		// RANGE, ownerID is "3" and ids 3 * RANGE to 4 * RANGE - 1 are affected.
		int maxId = minId + range;
		// masId, the server index for this range, keys the tables that store a server id rather
		// than resource ids, such as AM_MAS_SERVER_EXT, AM_INTEGRATEDPRODUCTS and
		// AM_PROBE_MODULES.
		int masId = EnterpriseUtil.getManagedServerIndex(minId);
		String ownerID = minId / Constants.RANGE + "";

		try {
			con = AMConnectionPool.getConnection();
			String sql = "delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + minId;
			ps.add(sql);
			sql = "delete from " + "AM_MAS_SERVER_EXT" + " where SERVERID=" + masId;
			ps.add(sql);
			sql = "delete from DIAGNOSTICSALERT where PROD_ID=" + masId;
			ps.add(sql);
			// This runs at once rather than in the batch, so the key is gone even if the batch
			// later fails.
			DBUtil.deleteGlobalConfigValue("am.mas.keySync." + id);
			// These topology tables are matched by owner text instead of an id range; CollectData
			// keeps the same value in WEBNMS.
			sql = "delete from " + "Node" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "IpAddress" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "InetService" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "SnmpNode" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "SnmpInterface" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "TopoObject" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "CollectData" + " where WEBNMS='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "Network" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			sql = "delete from " + "ManagedObject" + " where OWNERNAME='" + ownerID + "'";
			ps.add(sql);
			// From here most tables are matched on an id column within [minId, maxId).
			sql = "delete from " + "AM_HOLISTICAPPLICATION" + " where HAID >=" + minId + "  AND HAID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_HOLISTICAPPLICATION_EXT" + " where RESOURCEID >=" + minId + "  AND RESOURCEID <" + maxId;
			ps.add(sql);
			// Mappings are removed when either end lies in the range, which takes two deletes.
			sql = "delete from " + "AM_PARENTCHILDMAPPER" + " where PARENTID>=" + minId + "  AND PARENTID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_PARENTCHILDMAPPER" + " where CHILDID>=" + minId + "  AND CHILDID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_ManagedObject" + " where RESOURCEID>= " + minId + "  AND  RESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_MinMaxAvgData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_MO_DowntimeData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_ManagedObjectHistoryData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);

			// These tables are only cleared in the IT360 edition.
			if (com.adventnet.appmanager.util.Constants.isIt360) {
				sql = "delete from " + "AM_ManagedObjectData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
				ps.add(sql);				
			    sql = "delete from " + "DIAGNOSTICSALERT" + " where ID>= " + minId + "  AND  ID <" + maxId;
				ps.add(sql);
				
				sql = "delete from " + "DIAGNOSTICSEVENT" + " where ID>= " + minId + "  AND  ID <" + maxId;
				ps.add(sql);
				
				sql = "delete from " + "DIAGNOSTICSANNOTATION" + " where ALERT_ID>= " + minId + "  AND  ALERT_ID <" + maxId;
				ps.add(sql);
				
				AMLog.logSyncDebug(new StringBuffer("Deleting all the map related data in the range ").append(minId).append(" - ").append(maxId).toString());
				sql = "delete from " + "MAPVIEWDEVICE" + " where DEVICEID>= " + minId + " AND  DEVICEID <" + maxId;
				ps.add(sql);
				
				// AND binds tighter than OR, so a link is removed when either its source or its
				// destination lies in the range.
				sql = "delete from " + "MAPVIEWLINK" + " where SOURCE>=" + minId + " AND  SOURCE <" + maxId + " OR DESTINATION>=" + minId
						+ " AND  DESTINATION <" + maxId;
				ps.add(sql);
			}
			
			// Alerts are matched on SOURCE and events on ID within the range.
			sql = "delete from " + "AM_EventHistoryData" + " where RESID>= " + minId + "  AND  RESID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "Alert" + " where SOURCE>=" + minId + "  AND  SOURCE<" + maxId;
			ps.add(sql);
			sql = "delete from " + "Event" + " where ID>=" + minId + "  AND  ID <" + maxId;
			ps.add(sql);
			// As with the parent-child mapper, RCA rows go when either the parent or the child id
			// is in the range.
			sql = "delete from " + "AM_RCAMAPPER" + " where PARENTRESOURCEID >=" + minId + "  AND PARENTRESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_RCAMAPPER" + " where CHILDRESOURCEID >=" + minId + "  AND CHILDRESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_RCARULESMAPPER" + " where RESOURCEID>=" + minId + "  AND RESOURCEID <" + maxId;
			ps.add(sql);
			sql = "delete from " + "AM_ATTRIBUTEACTIONMAPPER" + " where ID>=" + minId + "  AND  ID <" + maxId;
			ps.add(sql);

			sql = "delete from " + "AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE =" + minId;
			ps.add(sql);
			
			sql = "delete from " + "AM_HOLISTICAPPLICATION_OWNERS where HAID>=" + minId + "  AND HAID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ATTRIBUTES where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_CAM_DC_GROUPS where GROUPID >=" + minId + "  AND GROUPID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_CAM_SCREEN where SCREENID >=" + minId + "  AND SCREENID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >=" + minId + "  AND TABLEATTRIBUTEID<" + maxId;
			ps.add(sql);

			sql = "delete from AM_ArchiverCAMConfig where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_GMapCountryResourceRel where ID >="+ minId + "  AND ID <" + maxId;
			ps.add(sql);

			sql = "delete from AM_GMapCountryCoord where ID>="+minId+" AND ID<"+maxId;
			ps.add(sql);
			
			// MySQL-style multi-table delete; PostgreSQL needs the USING form below. It joins on
			// AM_MONITOR_TYPES, so it must be queued before that table's own delete at the next
			// statement. Subgroups NWD, EMO and SAN are kept, and only types with AMCREATED='NO'
			// are removed.
			sql = "delete AM_ManagedResourceType from AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >=" + minId + " AND AM_MONITOR_TYPES.TYPEID <" + maxId+" and AMCREATED='NO'";
			if(DBQueryUtil.isPgsql()){
				sql = "delete from AM_ManagedResourceType using AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') and AM_MONITOR_TYPES.TYPEID >=" + minId + " AND AM_MONITOR_TYPES.TYPEID <" + maxId+" and AMCREATED='NO'";
			}
			ps.add(sql);
			
			// Monitor types are matched by server index, not by id range; types marked
			// AMCREATED='YES' are kept.
			sql = "delete from AM_MONITOR_TYPES where MASID ="+masId+" and AMCREATED='NO'";
			ps.add(sql);
			
			sql = "delete from AM_AssociatedExtDevices where RESID >=" + minId + "  AND RESID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_INTEGRATEDPRODUCTS where MASID=" + masId;
			ps.add(sql);
	
			sql = "delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >=" + minId + "  AND RESOURCEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ArchiverConfig where ATTRIBUTEID >=" + minId + "  AND ATTRIBUTEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >=" + minId + " AND PARENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_WSM_Instance where ID >=" + minId + " AND ID <" + maxId;
			ps.add(sql);
			
			// MAS_ID is compared as quoted text here and in MAS_SYNCH_UPDATES.
			sql = "delete from AM_PROBE_MODULES where MAS_ID='" + masId+"'";
			ps.add(sql);
			
			sql = "delete from MAS_SYNCH_UPDATES where MAS_ID='" + masId+"'";
			ps.add(sql);
			
			sql = "delete from AM_MAS_COMM_SYNCHDETAILS where SERVERID=" + masId;
			ps.add(sql);
			sql = "delete from AM_RBMAGENTDATA where AGENTID >=" + minId + " AND AGENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID >=" + minId + " AND AGENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID >=" + minId + " AND PARENTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from  AM_HEALTH_ALERTDATA where RESID  >=" + minId + " AND RESID  <" + maxId;
			ps.add(sql);
			
			sql = "delete from  AM_CONFIGURATION_INFO where RESOURCEID   >=" + minId + " AND RESOURCEID   <" + maxId;
			ps.add(sql);
			
			sql = "delete from  AM_HOST_CONFIG_INFO where RESOURCEID   >=" + minId + " AND RESOURCEID   <" + maxId;
			ps.add(sql);
			
			sql = "delete from ExternalDeviceDetails where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
			ps.add(sql);
			
			sql = "delete from ExternalDeviceInterfaceDetails where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
			ps.add(sql);
			
			// Traffic tables are only cleared when this OEM setting is reported as removable.
			if (OEMUtil.isRemove("enable.it360.synchTrafficData")) {
				sql = "delete from NetflowRouters where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
				ps.add(sql);

				sql = "delete from NetflowInterfaces where PRODUCTID >=" + minId + " AND PRODUCTID <" + maxId;
				ps.add(sql);
			}
			// An id of 0 skips this key.
			if (id != 0) {
				DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.nativemonitors." + id);
			}
	
			// Remove the alerts of this range from the event cache
			ResultSet alertRS = null;
			try {
				// Entities are read before the batch runs, because the batch deletes these Alert
				// rows and this query would then find nothing to clear from the cache.
				alertRS = AMConnectionPool.executeQueryStmt("SELECT ENTITY FROM Alert WHERE SOURCE>=" + minId + " AND  SOURCE<" + maxId);
				while (alertRS.next()) {
					String entity = alertRS.getString(1);
					FaultUtil.deleteEventFromCache(entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(alertRS);
			}
			
			try {
				// Archive tables are only known at run time. They are appended to the batch, so
				// this must happen before executeBatch. If this query fails, the batch runs
				// without them.
				String sql1 = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
				ResultSet rs = AMConnectionPool.executeQueryStmt(sql1);
				while (rs.next()) {
					String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					sql = "delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId;
					ps.add(sql);
				}
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				AMLog.logSyncErr("Exception while querying Attributes_ext table", e);
			}
			
			try {
				// A null list adds nothing. Monitor types with no args table, or a blank one, are
				// skipped.
				List<String> confMonitorsList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
				if (confMonitorsList != null) {
					for (String monitorType : confMonitorsList) {
						String argsTableName = NewMonitorUtil.getArgsTableName(monitorType);
						if (argsTableName != null && !argsTableName.trim().equals("")) {
							sql = "delete from " + argsTableName + " where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId;
							ps.add(sql);
						}
					}
				}
			} catch (Exception e) {
				AMLog.logSyncErr("Exception while deleteing AM_ARGS table", e);
			}

			try {
				// A batch failure is only printed, and the method still goes on to return 1.
				AMBatchStmtExecutor.executeBatch(ps);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// The map is keyed by minId, boxed or as a string, not by masId.
				EnterpriseUtil.masIdsVsDispNames.remove(Integer.valueOf(minId));
				// Both key types are tried; addMAS stores the String form.
				EnterpriseUtil.masIdsVsDispNames.remove(String.valueOf(minId));
			} catch (Exception eex) {
				eex.printStackTrace();
			}
			
			try {
				// Each per-type table is deleted on its own, outside the batch, so a failing
				// statement is logged and the loop moves on to the next type.
				String sql1 = "select TYPEID from AM_MONITOR_TYPES where MASID=" + ownerID;
				ResultSet rs = AMConnectionPool.executeQueryStmt(sql1);
				while (rs.next()) {
					String typeId = rs.getString("TYPEID");
					String tableName = "AM_" + typeId + "_MinMaxAvgData";
					String deleteQuery = null;
					try {
						deleteQuery = "delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId;
						AMConnectionPool.executeUpdateStmt(deleteQuery);
					} catch (Exception e) {
						AMLog.logSyncDebug("Query Failed : "  + deleteQuery + " :  with message :" +  e.getMessage());
					}
				}
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			
			// Runs last, after all rows of the range have been removed.
			FaultUtil.applyRCAForMonitorsSnapshot();
			return 1;
			
		} catch (Exception e) {
			AMLog.logSyncErr("Deletion Failed", e);
			// Reached when an exception escapes the inner handlers, for example from getting the
			// connection or from the config delete.
			return -404;
		}

	}

	
	/**
	 * Removes the site mapping, synch details and comm details of one probe in a single batch.
	 * Errors are logged, not thrown.
	 */
	public static void deleteMappingData(int masResId) {
		// The three deletes are collected and run together through AMBatchStmtExecutor.
		ArrayList<String> ps = new ArrayList<String>();
		try {
			AMLog.logSyncDebug("[ARWEN] Deleting SITETOMANAGEDSERVERMAPPING, DTSCHEDULE and COMM DETAILS for deleted probe: "
					+ masResId);
			String sql1 = "delete from SITETOMANAGEDSERVERMAPPING where PROBEID=" + masResId;
			ps.add(sql1);
			sql1 = "delete from AM_MAS_SYNCHDETAILS where MASID=" + masResId;
			ps.add(sql1);
			sql1 ="delete from AM_MAS_COMM_DETAILS where MASID="+masResId;
			ps.add(sql1);
			AMBatchStmtExecutor.executeBatch(ps);
			
		} catch (Exception e) {
			AMLog.logSyncErr(e.getMessage(), e);
		}

	}

	// Writes the managed object rows above resID, with this server's index as owner, for synchronisation
	public static void synchMO(Writer writer, String resID) throws Exception {
		// Only a parsed number goes into the SQL text, so " 0042 " becomes "42" and non-numeric
		// input throws before any query runs.
		resID = numericId(resID);
		// Every row is sent with this server's index in OWNERNAME (WEBNMS for CollectData). These
		// are the columns deleteAllData matches on.
		String ownerName = EnterpriseUtil.getManagedServerIndex() + "";
		String sql;
		String mo_cols = " NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED,STATUS,FAILURETHRESHOLD,FAILURECOUNT,POLLINTERVAL,STATUSCHANGETIME,STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'" + ownerName + "' as OWNERNAME,STATUSPOLLENABLED,ISCONTAINER,ISGROUP";
		// Only resources with RESOURCEID strictly above resID are sent, so passing the last id
		// already sent gives only the newer rows.
		sql = "select " + mo_cols + " from ManagedObject,AM_ManagedObject"
				+ " where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=ManagedObject.TYPE"
				+ " AND AM_ManagedObject.RESOURCEID>" + resID + " AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes  ;
				// Each table here is written with useReplace, so the admin removes its old copy
				// first. On mssql or pgsql, writeSQL builds that delete from positions in this
				// select: here NAME is column 1 and OWNERNAME is column 16.
				writeSQL(sql, writer, true, false, false, 0, "ManagedObject");
			sql = "select Node.NAME,ISROUTER,'" + ownerName + "' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME AND AM_ManagedObject.RESOURCEID>" + resID;
				// Node: OWNERNAME is column 3, the position writeSQL's delete condition reads.
				writeSQL(sql, writer, true, false, false, 0, "Node");
			sql = "select  NAME,PARENTNODE,PARENTNET,'" + ownerName + "' as OWNERNAME from IpAddress, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=IpAddress.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				// IpAddress: OWNERNAME is column 4, as the delete condition expects.
				writeSQL(sql, writer, true, false, false, 0, "IpAddress");
			sql = "select NAME,'" + ownerName + "' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				// InetService: OWNERNAME is column 2, as the delete condition expects.
				writeSQL(sql, writer, true, false, false, 0, "InetService");
			sql = "select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'" + ownerName + "' as OWNERNAME from SnmpNode, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes  + " AND AM_ManagedObject.RESOURCEID>" + resID;
				// SnmpNode: OWNERNAME is column 6, and SYSDESCR is column 3, which writeSQL
				// flattens to one line.
				writeSQL(sql, writer, true, false, false, 0, "SnmpNode");
			sql = "select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'" + ownerName + "' as OWNERNAME from SnmpInterface, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				// SnmpInterface is the only table here written with checkForNullCharacters, which
				// strips ignorable characters and flattens IFDESCR (column 7). OWNERNAME is column
				// 9.
				writeSQL(sql, writer, true, true, false, 0, "SnmpInterface");
			sql = "select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'" + ownerName + "' as OWNERNAME,VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME AND ManagedObject.NAME=TopoObject.NAME " + " AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>" + resID;
				// TopoObject: OWNERNAME is column 9, as the delete condition expects.
				writeSQL(sql, writer, true, false, false, 0, "TopoObject");
			// The XML and DTD names are always sent as 'conf/application/' and CONFIGURED as
			// 'false', whatever is stored locally.
			sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf/application/' AS DCXMLNAME, 'conf/application/' AS DCDTDNAME, CollectData.ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'" + ownerName + "' as WEBNMS  from CollectData, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME AND AM_ManagedObject.RESOURCEID>" + resID;
				writeSQL(sql, writer, true, false, false, 0, "CollectData");
			sql = "select NAME,DISCOVER,DISCOVERYSTATUS,'" + ownerName + "' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=Network.NAME " + " AND AM_ManagedObject.RESOURCEID>" + resID;
				// Network: OWNERNAME is column 4, as the delete condition expects.
				writeSQL(sql, writer, true, false, false, 0, "Network");

	}
	
	// Synchronisation of discovery details: each method writes the rows above the given id
	
	public static void synchDiscoveryDetails(Writer writer, String discID) throws Exception {

		// numericId throws on a missing value, so the admin must always send "DISCOVERYID".
		// DISCOVERYINFO rows go out as plain inserts with every value quoted.
		String sql = "select * from DISCOVERYINFO where DISCOVERYID >" + numericId(discID);
		writeSimpleSQL(sql, writer, "DISCOVERYINFO");
	}
	
	
	public static void synchDiscoveryScanDetails(Writer writer, String discID) throws Exception {

		// Scan details use the same DISCOVERYID column but take their bound from a separate key,
		// "SCANDISCOVERYID".
		String sql = "select * from DISCOVERYSCANDETAILS where DISCOVERYID >" + numericId(discID);
		writeSimpleSQL(sql, writer, "DISCOVERYSCANDETAILS");
	}
	
	
	public static void synchADMDiscoveryInfoTable(Writer writer, String infoID) throws Exception {

		String sql = "select * from ADMDISCOVERYINFO where INFOID >" + numericId(infoID);
		writeSimpleSQL(sql, writer, "ADMDISCOVERYINFO");
	}
	
	public static void synchDiscoveryToCredentialMapping(Writer writer, String connId) throws Exception {

		String sql = "select * from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >" + numericId(connId);
		writeSimpleSQL(sql, writer, "DISCOVERYTOCREDENTIALMAPPING");
	}
	
	public static void synchDiscoveredDevicesInfoDetails(Writer writer, String connId) throws Exception {

		// This table is filtered by MODTIME, not by an id, so the value passed in must be a time
		// in the same units as that column.
		String sql = "select * from DISCOVEREDDEVICESINFO where MODTIME >" + numericId(connId);
		writeSimpleSQL(sql, writer, "DISCOVEREDDEVICESINFO");
	}

	/**
	 * Parsing as long rejects anything but an optional sign and digits, and drops leading zeros. A
	 * null value throws NullPointerException. A blank or non-numeric value, or one outside the
	 * long range, throws NumberFormatException.
	 */
	private static String numericId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Same parse as numericId, except that null returns null instead of throwing. E.g. " 0042 "
	 * gives "42", and "12a" throws NumberFormatException.
	 */
	private static String numericValue(String value)
	{
		if(value == null)
		{
			return null;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

	public static void synchDiscoveredServicesInfoDetails(Writer writer, String connId) throws Exception
	{
		// Bounded by the service resource id the admin sent as "SERVICE_RESID".
		String sql = "select * from DISCOVEREDSERVICESINFO where SERVICE_RESID >"+numericValue(connId);
		writeSimpleSQL(sql, writer,"DISCOVEREDSERVICESINFO");
	}
	
	//GoogleMap Integration
	public static void synchGMapCountry(Writer writer,String mgID) throws Exception{
		// The country and location tables take separate bounds, "LOCATION_ID" and
		// "NEWLOCATION_ID".
		String sql = "select * from AM_GMapCountryResourceRel where ID >"+numericValue(mgID);
		writeSimpleSQL(sql, writer, "AM_GMapCountryResourceRel");
	}
	public static void synchGMapLocation(Writer writer,String mgID) throws Exception{
		String sql1 = "select * from AM_GMapCountryCoord where ID >"+numericValue(mgID) ;
		writeSimpleSQL(sql1,writer,"AM_GMapCountryCoord");
	}

	//Updating the AM_ManagedObject table with new entries--
	public static void synchAMMO (Writer writer,String resID) throws Exception
	{
		// The first select is the usual incremental one. The second, used until the template flag
		// is set, also adds every resource whose id is a template TYPEID (AMCREATED='YES'),
		// whatever its id.
		String sql = "select * from AM_ManagedObject where RESOURCEID >"+numericValue(resID);

		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")) {//The AMCREATED column entries are not synced till now
			sql = "select * from AM_ManagedObject where (RESOURCEID >"+numericValue(resID)+" or RESOURCEID in (select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES'))";
			// The flag is stored before the rows are written, so the next call goes back to the
			// plain incremental select.
			DBUtil.insertIntoGlobalConfig("am.managed.server.template.Id.Synched", "true");
		}

		writeSQL (sql, writer, "AM_ManagedObject");

	}

	/**
	 * Syncs the new additions to AM_HOLISTICAPPLICATION
	 */
	public static void synchAMHA(Writer writer, String resID) throws Exception{
		// Sent through writeSQL without replace, so rows become plain inserts.
		String sql = "select * from AM_HOLISTICAPPLICATION where HAID >"+numericValue(resID);
		writeSQL(sql, writer, "AM_HOLISTICAPPLICATION");
	}
	
	/**
	 * Syncs the new additions to AM_HOLISTICAPPLICATION_EXT
	 */
	public static void synchAMHA_EXT(Writer writer, String resID) throws Exception{
		String sql = "select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >"+numericValue(resID);
		writeSimpleSQL(sql, writer, "AM_HOLISTICAPPLICATION_EXT");
	}
	
	/*
	 * This method is to sync out the user annotations based on the modtime
	 * To remove duplicate annotations only the annotations which are available in the table
	 * ANNOTATION will be synced using the lastmodtime
	 */
	public static void synchAnnotations(Writer writer, String lastModTime) throws Exception{
		// Every annotation of an entity touched since lastModTime is sent again, not just the new
		// ones.
		String sql = "select * from ANNOTATION where ENTITY in (select distinct(ENTITY) from ANNOTATION where MODTIME >"+numericValue(lastModTime)+")";
		writeSQL(sql, writer, false, false, false, 0, "ANNOTATION");
	}

	public static void synchExtProdIntegTables(Writer writer, String extDeviceRID, String extInterfaceRID) throws Exception{
		String query = "select * from ExternalDeviceDetails where RID >"+numericValue(extDeviceRID);
		// ExternalDeviceDetails is written with a column list and useReplace. On mssql or pgsql
		// the delete reads PRODUCTID and NAME from columns 1 and 2, so those must stay the table's
		// first two columns, since select * is used.
		writeSQL(query, writer, true, false, true, 0, "ExternalDeviceDetails");

		query = "select * from ExternalDeviceInterfaceDetails where RID >"+numericValue(extInterfaceRID);
		// The interface table's delete reads PRODUCTID, NAME and IFINDEX from columns 1, 2 and 4.
		writeSQL(query, writer, true, false, false, 0, "ExternalDeviceInterfaceDetails");
	}

	/*Syncing tables required for Traffic data & device-interface mapping
	 */
	public static void synchTrafficInfo(Writer writer) throws Exception{
		// Both tables are sent in full on each call, as plain inserts.
		String query = "select * from NetflowRouters";
		writeSQL(query, writer, "NetflowRouters");

		query = "select * from NetflowInterfaces";
		writeSQL(query, writer, "NetflowInterfaces");
	}
	/**
	 * Compares the admin's stored count for this server with the local native monitor count. It
	 * writes an update only when they differ, or an insert when the admin has no value; equal
	 * counts write nothing. A non-numeric monitorCount throws NumberFormatException.
	 */
	public static void syncMASDefaultMonitors(Writer writer, String monitorCount,String serverId) throws Exception {
		int count = com.adventnet.appmanager.util.Constants.getCurrentNativeMonitors();
		if (monitorCount != null) {
			if (Integer.valueOf(monitorCount).intValue() != count) {
	            writer.write("update AM_GLOBALCONFIG set VALUE='" + count
									+ "' where name='am.diagnostics.mas.nativemonitors."+serverId.replace("'", "''")+"';\n");
			}
		} else {
			writer.write("insert into AM_GLOBALCONFIG values ('am.diagnostics.mas.nativemonitors."
							+serverId.replace("'", "''")+"','" + count + "');\n");
		}
	}
	/**
	 * Syncs the attribute dependencies whose parent or child lies above the range allotted to this MAS.
	 */
	public static void synchAttributesDependency(Writer writer,String alottedRangeForThisMAS)throws Exception{
		// Sends dependencies where either end is above the range start, with useReplace. The
		// delete reads PARENTID and CHILDID from columns 1 and 2, the order of this select.
		String rangeStart = numericValue(alottedRangeForThisMAS);
		String sql = "select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >"+rangeStart +" or CHILDID >"+rangeStart;
		writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTESDEPENDENCY");
	}
	/**
	 * Syncs the wsminstances from AM_WSM_INSTANCE to the Admin.
	 */
	public static void synchWSMInstance(Writer writer, String maxID) throws Exception{
		String sql;
		sql = "select * from AM_WSM_Instance where ID > " + numericValue(maxID);
		writeSimpleSQL(sql, writer, "AM_WSM_Instance");
	}
	public static void synchAMMOParentChildMapper (Writer writer,String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception
	{
		AMLog.logSyncDebug("Synching parentchild mapper : the resid:"+resID);
		String sql = null;
		// For a report sync or a new server, every mapping above the range start is sent in pages
		// of 200000; otherwise only rows above resID, in one query.
		if(tempSynchReportsNow || newlyAdded){
			try{
				String rangeStart = numericValue(alottedRangeForThisMAS);
				String selectQuery = "select count(*) as COUNT from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+numericValue(resID);
				AMLog.logSyncDebug("the selectQuery:"+selectQuery);
				int totalCount = 0;
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next()){
					totalCount = rs.getInt ("COUNT");
				}
				AMConnectionPool.closeStatement(rs);
				int previousCount = 0;
				int limitCount = 200000;
				int temp = 0;
				AMLog.logSyncDebug("the previousCount:"+previousCount);
				AMLog.logSyncDebug("the totalCount:"+totalCount);
				// The first page goes through getTopNValues and later pages through
				// getInBetweenValues ordered by RELATIONSHIPID; 450000 rows give pages starting at
				// 0, 200000 and 400000. A count of 0 writes nothing, and errors are logged and end
				// the paging.
				while(previousCount<totalCount){
					if(temp ==0){
						String sql1 = null;
						if(totalCount < limitCount){
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart;
						}else{
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart;
							sql1 = DBQueryUtil.getTopNValues(sql1, "200000");
						}
						writeSQL (sql1, writer,true, false, true, 0, "AM_PARENTCHILDMAPPER");
						temp=1;
						previousCount = previousCount + limitCount;
						continue;
					}
					String sql2 = null;
					if(totalCount-previousCount < limitCount){
						sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart ;
						sql2 = DBQueryUtil.getInBetweenValues(sql2, previousCount, totalCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
					}else{
						sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ rangeStart ;
						sql2 = DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
					}
					writeSQL (sql2, writer,true, false, true, 0, "AM_PARENTCHILDMAPPER");
					previousCount = previousCount + limitCount;
					DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
				}

			}catch(Exception e){
				AMLog.logSyncErr("Exception while synching parentchild mapper",e);
			}

		}
		else{
			// The incremental path writes plain inserts with a column list, without replace.
			sql = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+numericValue(resID);
			AMLog.logSyncDebug("the am_parentchildmapper query:"+sql);
			writeSQL (sql, writer,false, false, true, 0, "AM_PARENTCHILDMAPPER");
		}
	}
	/**
	 * Only RCA rows whose parent id is 10 or below are sent. A report sync or new server sends
	 * every such row with a child above the range start, with replace. Otherwise only rows with a
	 * child above resID are sent, as plain inserts.
	 */
	public static void synchRCA(Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception {
		String sql = null;
		if(tempSynchReportsNow || newlyAdded){
			sql = "select * FROM AM_RCAMAPPER where "+"PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+numericValue(alottedRangeForThisMAS);
			writeSQL (sql, writer,true, false, false, 0, "AM_RCAMAPPER");
		}else{
			sql = "select * FROM AM_RCAMAPPER where "+"PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+numericValue(resID);
			writeSQL(sql, writer, "AM_RCAMAPPER");
		}
	}
	/**
	 * Sends AM_ManagedObjectData rows newer than latestCollectionTime in pages of 200000. The
	 * first page uses getTopNValues, with the exact count when it is smaller; later pages use
	 * getInBetweenValues ordered by COLLECTIONTIME.
	 */
	public static void synchAMMOData(Writer writer,String latestCollectionTime)throws Exception{
		latestCollectionTime = numericValue(latestCollectionTime);

		String selectQuery = "select count(*) as COUNT from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
		int totalCount = 0;
		ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
		if (rs.next()){
			totalCount = rs.getInt ("COUNT");
		}
		AMConnectionPool.closeStatement(rs);
		int previousCount = 0;
		int limitCount = 200000;
		int temp = 0;
		while(previousCount<totalCount){
			if(temp ==0){
				String sql = null;
				if(totalCount < limitCount){
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
					sql = DBQueryUtil.getTopNValues(sql, totalCount);
				}else{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
					sql = DBQueryUtil.getTopNValues(sql, "200000");
				}
				writeSimpleSQL (sql, writer, "AM_ManagedObjectData");
				temp=1;
				previousCount = previousCount + limitCount;
				continue;
			}
			String sql = null;
			if(totalCount-previousCount < limitCount){
				sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "COLLECTIONTIME");
			}else{
				sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime ;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "COLLECTIONTIME");
			}
			writeSimpleSQL (sql, writer, "AM_ManagedObjectData");
			previousCount = previousCount + limitCount;
		}

	}

	private static void synchDiagnosticsAnnotation (Writer sw, String time) throws Exception
	{
		// Only rows with ID at or above Constants.RANGE and TIME above the given value are sent,
		// with replace, and writeSQL's delete matches them by ID. The two methods below work the
		// same way.
		String sql = "select * from DIAGNOSTICSANNOTATION where TIME >"+numericValue(time)+
			            " and ID >= "+Constants.RANGE;
			writeSQL(sql, sw,  true, false, false, 0, "DIAGNOSTICSANNOTATION");

	}
	private static void synchDiagnosticsEvent( Writer sw, String time) throws Exception
	{
		String sql = "select * from DIAGNOSTICSEVENT where TIME >"+numericValue(time)+
			            " and ID >= "+Constants.RANGE;
		
		writeSQL(sql, sw,  true, false, false, 0, "DIAGNOSTICSEVENT");
	}
	private static void synchDiagnosticsAlert( Writer sw, String time) throws Exception
	{
		String sql = "select * from DIAGNOSTICSALERT where TIME >"+numericValue(time)+
			            " and ID >= "+Constants.RANGE;
		
		writeSQL(sql, sw,  true, false, false, 0, "DIAGNOSTICSALERT");
	}

	
	// Reports Table Archived data Synching
	
	private static Integer noOfReportTablesDataQueriesWritten = 0;
	
	/**
	 * Held by synchReportsTableData and reSynchReportsTableData while they reset and count
	 * noOfReportTablesDataQueriesWritten, so two report syncs do not share one count.
	 */
	private static final Object REPORT_TABLES_SYNCH_LOCK = new Object();
	
	private static final int MAX_REPORT_TABLES_DATA_SYNCH_COUNT = 500000; // Number of report data queries after which the day-by-day synching stops
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), the window length used when report data is
	 * split.
	 */
	private static final long REPORT_TABLES_CUSTOM_PERIOD = 86400000L;
	
	/**
	 * Writes each row as an insert with every value quoted, and any NULL or blank value, text or
	 * not, sent as '-1'. Each row written raises the shared counter that caps report syncs. Under
	 * direct MSSQL sync the rows are copied instead and are not counted. Errors are printed.
	 */
	private static void writeReportsDataSQL(String sqlQuery, Writer writer, String tableName) throws SQLException, IOException {
		
		if (executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) {
			return;
		}

	    ResultSetMetaData rsmd=null;
		ResultSet rs = null;
		try {
			AMLog.logSyncDebug("CommDBUtil.writeReportsDataSQL(): Reports Data SQL ======>>>> "+sqlQuery);
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
	        rsmd = rs.getMetaData();
	        
	        int columnCount = rsmd.getColumnCount();
	        
	        while(rs.next()) {
	        	StringBuilder insertQuery = new StringBuilder("insert into ").append(tableName).append(" values(");
	            for (int i = 1; i <= columnCount; i++) {
	            	String temp = rs.getString(i);
	    			if(temp == null || (temp.trim()).equals("")){
	    				temp = "-1";
	    			}
	    			insertQuery.append("'").append(temp).append("'");
	    			if(i<columnCount){
	    				insertQuery.append(",");
	    			}
	            }
	            insertQuery.append(");").toString();
	    		writer.write(insertQuery.toString());
				writer.write("\n");
	    		// Counted per row, so the 500000 cap applies to rows across all tables of one
	    		// call. Callers hold REPORT_TABLES_SYNCH_LOCK while this runs.
	    		noOfReportTablesDataQueriesWritten++;
	        }
	        
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * 
	 * This method is used to sync out all the Reports Table Archived Data from lastArchivedTime up to the current time, in intervals of 1 day if the data count is more than 
	 * MAX_REPORT_TABLES_DATA_SYNCH_COUNT(500000), or else as a whole.
	 * 
	 * Report tables missing in the admin server are created before their data is written.
	 * 
	 * If there are more than 500000 records in total, the select queries are split up in multiples of 1 day until the current time is reached
	 * or the number of written queries reaches MAX_REPORT_TABLES_DATA_SYNCH_COUNT.
	 * 
	 */
	public static void synchReportsTableData(Writer writer, String lastArchivedTime, List admintableList, List<String> reSynchReportTableNamesList) {
		
		// Parsed before the lock is taken, so a non-numeric value throws to the caller.
		long startTime = Long.parseLong(lastArchivedTime);
		
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): START: lastArchivedTime="+lastArchivedTime+"   "+new Date(startTime));
		synchronized(REPORT_TABLES_SYNCH_LOCK){
			
			//Reintializing the number of report tables data synch queries added
			CommDBUtil.noOfReportTablesDataQueriesWritten = 0;
			
			Map<String, Integer> repTableMap = new HashMap<String, Integer>(); 
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				// LOWEST_TIME means nothing has been sent yet. The start then moves just below the
				// earliest ARCHIVEDTIME in AM_RESPONSETIME_MinMaxAvgData (e.g. 5000 gives 4999),
				// so that row passes the strict ">". The same start is used for every table.
				if(Constants.LOWEST_TIME.equals(lastArchivedTime)){
					ResultSet rs1 = null;
					try{
						rs1 = AMConnectionPool.executeQueryStmt("select min(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData");
						if (rs1.next()) {
							long temp = rs1.getLong("ARCHIVEDTIME");
							if (temp > 0l) {
								lastArchivedTime = Long.toString(temp - 1);
								startTime = temp - 1;
							}
						}
					} finally {
						AMConnectionPool.closeStatement(rs1);
					}
				}
				int totRepTablesDataCount = 0;
				while (rs.next()) {
					String repTableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					// AM_MinMaxAvgData is handled by syncAMMinMaxAvgData and tables queued for
					// resync by reSynchReportsTableData, so both are left out here.
					if (! (repTableName.equals("AM_MinMaxAvgData")) && !reSynchReportTableNamesList.contains(repTableName)) {
						try {
							
							String selectQuery = "select count(*) as COUNT from " + repTableName + " where ARCHIVEDTIME >" + startTime;
							int count = 0;
							ResultSet rs1 = null;
							try{
								rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
								if (rs1.next()) {
									
									count = rs1.getInt("COUNT");
									repTableMap.put(repTableName, count);
									totRepTablesDataCount += count;
									
									
									String query=null;
									
									 try{
										// Tables the admin does not list get a create table and an
										// index statement ahead of their data. admintableList
										// holds lower-case names.
										if(!admintableList.contains(repTableName.toLowerCase())){
											 query="create table "+repTableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
											 writer.write(query);
											 
											 query="CREATE INDEX "+repTableName+"_ndx"+" ON "+repTableName+" (RESID)"+";\n";
											 writer.write(query);
									     	 
											 AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CREATING NEW TABLE "+repTableName);
									     	 AMLog.debug("CommDBUtil : "+"Creating Index for newly created archivedtables in admin server.."+repTableName);
										 }
									 }catch (Exception exc) {
										 AMLog.fatal("Table creation failed for table "+repTableName+" with msg "+exc.getMessage());
										 exc.printStackTrace();
									
									}
								}
							}finally {
								AMConnectionPool.closeStatement(rs1);
							}
						} catch (Exception e) {
							AMLog.fatal("Enterprise :  Table " + repTableName + " doen't Exist");
						}
					}
				}
				AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount="+totRepTablesDataCount+"   noOfReportTablesDataQueriesWritten="+CommDBUtil.noOfReportTablesDataQueriesWritten);
				
				// Synching the whole Reports data at once, or in multiples of 1 day while under the synch count(500000) 
				String selectSql = null;
				
				// Above 500000 rows in total the data goes out in one-day windows; otherwise each
				// table is sent up to now in one query.
				boolean customPeriodSynchUp = totRepTablesDataCount > MAX_REPORT_TABLES_DATA_SYNCH_COUNT;
				
				if (totRepTablesDataCount > 0) {
					if(!customPeriodSynchUp){
						
						// One current time caps every table, so all of them end at the same point.
						long currentTime = System.currentTimeMillis();
						
						for(String repTableName : repTableMap.keySet()){
							
							int repTableDataCount = repTableMap.get(repTableName);
							if(!repTableName.trim().equals("") && repTableDataCount > 0){
								selectSql = new StringBuilder("select * from ").append(repTableName).append(" where ARCHIVEDTIME >").append(startTime).append(" and ARCHIVEDTIME <= ").append(currentTime).toString();
								writeReportsDataSQL(selectSql, writer, repTableName);
							}
						}
						
						// Everything up to now was written, so the reports-now flag is cleared.
						EnterpriseUtil.setSynchReportsDataNow(false);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): starttime="+ new Date(Long.parseLong(lastArchivedTime))+"     endtime="+new Date(currentTime)+"   No. of quereis written="+CommDBUtil.noOfReportTablesDataQueriesWritten);
					
					}else{
						
						long endTime = 0;
						boolean currentTimeReached = false;
						
						// Windows are (start, end], and each end becomes the next start, so rows
						// are neither repeated nor skipped. The loop stops when the row count
						// reaches 500000 or a window reaches the current time.
						while (CommDBUtil.noOfReportTablesDataQueriesWritten < MAX_REPORT_TABLES_DATA_SYNCH_COUNT && !currentTimeReached) {
							
							endTime = startTime + REPORT_TABLES_CUSTOM_PERIOD;
		
							long currentTime = System.currentTimeMillis();
							
							if (endTime > currentTime) {
								endTime = currentTime;
								currentTimeReached = true;
							}
								
							for(String repTableName : repTableMap.keySet()){
								int repTableDataCount = repTableMap.get(repTableName);
								
								if (!repTableName.trim().equals("") && repTableDataCount > 0) {
									selectSql = new StringBuilder("select * from ").append(repTableName).append(" where ARCHIVEDTIME >").append(startTime).append(" and ARCHIVEDTIME <= ").append(endTime).toString();
									writeReportsDataSQL(selectSql, writer, repTableName);
								}
							}
							
							// Next period starts where this one ended
							startTime = endTime;
						}
	
						// The flag is set to true whether the loop stopped at the cap or at the
						// current time.
						EnterpriseUtil.setSynchReportsDataNow(true);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CUSTOM PERIOD-> starttime="
								+ new Date(Long.parseLong(lastArchivedTime)) + "   endtime: "
								+ new Date(endTime) + "  NO. of quereis written="
								+ CommDBUtil.noOfReportTablesDataQueriesWritten);
					}
					
				}else{
					// No table has newer rows, so the flag is cleared.
					EnterpriseUtil.setSynchReportsDataNow(false);
					AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount is 0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			
			//Reintializing the number of report tables data synch queries added
			CommDBUtil.noOfReportTablesDataQueriesWritten = 0;
		}
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): END");
	}

    /**
     * Writes yesterday's duration=2 rows from every archiving or reports-enabled table to the
     * writer, preceded by create-table and index statements for tables the admin side lacks.
     * AM_MinMaxAvgData and tables listed in reSynchReportTableNamesList are left out. The
     * history-data sync at the end and the clearing of the daily flag run on every call, even when
     * the table part is skipped.
     */
    private static void sychDailyReportsTableData(Writer sw, String lastTime, List admintableList, List<String> reSynchReportTableNamesList){
          // Yesterday's window, from the previous local midnight to the latest one, as
          // epoch-millisecond strings.
          Properties oneDayTimeInterval = getOneDayTimeInterval();
          String startTime = oneDayTimeInterval.getProperty("startTime");
          String endTime = oneDayTimeInterval.getProperty("endTime");
          long lastArchivedTime = 0l;
          long startTtime = 0l;
          if (lastTime != null && !lastTime.trim().equals("")) {
              try{
                  lastArchivedTime = Long.parseLong(lastTime);
                  startTtime = Long.parseLong(startTime);
              }catch (Exception e) {
                  e.printStackTrace();
              }
          }
          // When lastTime is null or blank, both values stay 0, so the daily sync runs. If
          // startTime fails to parse after lastTime did, startTtime stays 0 and the sync also
          // runs.
          if (lastArchivedTime < startTtime) {
              AMLog.logSyncDebug("CommDBUtil:::sychDailyReportsTableData Is skipped as the last archivedTime is less than the oneDayTimeInterval start time .Details:  lastArchivedTime : "+new Date(lastArchivedTime)+" ;oneDayTimeInterval start time: "+new Date(startTtime)+" . Hence synchReportsTableData will take care of this task.");
          } else {
              AMLog.logSyncDebug("Inside Synch Daily Report=======>StartTime====>" + new Date(Long.parseLong(startTime)) + "EndTime====>" + new Date(Long.parseLong(endTime)));
              Hashtable table = new Hashtable();
              ArrayList<String> tableList = new ArrayList();
              String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
              ResultSet rs = null;
              try{
                  rs = AMConnectionPool.executeQueryStmt(sql);
                  while (rs.next()) {
                      String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
                      // AM_MinMaxAvgData is skipped here because syncAMMinMaxAvgData covers it.
                      // Tables queued for resynch are skipped so their rows are not written twice
                      // in one cycle.
                      if (!tableName.equals("AM_MinMaxAvgData") && !reSynchReportTableNamesList.contains(tableName)) {
                          ResultSet rs1 = null;
                          try {
                              // Counts only rows in yesterday's window with duration=2. The page
                              // queries below use the same filter, so the count matches what they
                              // return.
                              String selectQuery = "select count(*) as COUNT from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              int totalCount = 0;
                              rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
                              // With no count row, the table is still listed with a count of 0, so
                              // its create statements can be written but no data queries.
                              if (rs1.next()) {
                                  totalCount = rs1.getInt(("COUNT"));
                                  table.put(tableName, totalCount);
                              }
                              tableList.add(tableName);
                          } catch (Exception e){
                              // A failed count, such as for a missing table, also skips the add to
                              // tableList. No create or select statement is then written for that
                              // table.
                              AMLog.logSyncErr("Enterprise :  Table " + tableName + " doen't Exist", e);
                          } finally {
                              AMConnectionPool.closeStatement(rs1);
                          }
                      }
                  }

              }catch(SQLException e){
                  AMLog.logSyncErr("Exception in Report synching module",e);
              }finally{
                  AMConnectionPool.closeStatement(rs);
              }
              for (String tableName : tableList){
                  int totalCount = 0;
                  if (table.get(tableName) != null) {
                      totalCount = (Integer) table.get(tableName);
                  }
                  try {
                      String query = null;
                      // admintableList is matched against the lowercased name, so it must hold
                      // lowercase table names.
                      if (!admintableList.contains(tableName.toLowerCase())) {
                          query = "create table " + tableName + " (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
                          sw.write(query);
                          //write the create index query for the new table
                          query = new StringBuilder("CREATE INDEX ").append(tableName).append("_ndx").append(" ON ").append(tableName).append(" (RESID)").append(";\n").toString();
                          sw.write(query);
                          AMLog.logSyncDebug("CREATING NEW TABLE Query : " + query);
                          AMLog.debug(new StringBuilder("Creating Index for newly created archivedtables in admin server..").append(tableName).toString());
                      }
                  } catch (Exception exc) {
                      AMLog.logSyncErr("Table creation failed for table " + tableName, exc);
                  }
                  int previousCount = 0;
                  // The page size must stay equal to the "200000" literal passed to getTopNValues
                  // below.
                  int limitCount = 200000;
                  int temp = 0;
                  // This loop pages through totalCount rows in blocks of limitCount. The first
                  // block uses getTopNValues and later blocks use getInBetweenValues ordered by
                  // ARCHIVEDTIME. For example, 450000 rows give three queries at offsets 0, 200000
                  // and 400000. A count of 0 writes nothing.
                  while (previousCount < totalCount) {
                      String selectSql = null;
                      if (temp == 0) {
                          if (totalCount < limitCount) {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
                          } else {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
                          }
                          temp = 1;
                          previousCount = previousCount + limitCount;
                      } else {
                          if (totalCount - previousCount < limitCount) {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount, "ARCHIVEDTIME");
                          } else {
                              selectSql = "select * from " + tableName + " where ARCHIVEDTIME >" + startTime + " and ARCHIVEDTIME <" + endTime + " and duration=2";
                              selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount, "ARCHIVEDTIME");
                          }
                          previousCount = previousCount + limitCount;
                      }
                      if (selectSql != null) {
                          try {
                              AMLog.logSyncDebug("Daily Report Synch Query========>" + selectSql);
                              // writeSQL is used here rather than writeReportsDataSQL, so these
                              // rows do not add to the shared report counter.
                              writeSQL(selectSql, sw, tableName);
                          } catch (Exception e) {
                              AMLog.logSyncErr("Exception in synching daily reports", e);
                          }
                      }
                  }
              }
          }
          // This runs even when the report tables were skipped above.
          synchAMManagedObjectHistoryDataDaily(sw);
          //Daily report synch is done
          EnterpriseUtil.setSynchDailyReport(false);
      }

    /**
     * reSynchTablesMap maps a report table name to the last ARCHIVEDTIME already synced. Tables
     * with no newer rows get a delete of their AM_RESYNCH_REPORTS_TABLES entry queued. The rest
     * are written as one-day windows from that time up to now, stopping once the shared counter
     * reaches 500000. Failures are printed, not rethrown.
     */
    public static void reSynchReportsTableData(Writer writer, Map<String, Long> reSynchTablesMap) throws Exception {
        AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData START");
        //Note : reSynchTablesMap contains the --> RepTableName and maxArchivedtime
        //At most 500000 report data queries are written in a cycle
            synchronized (REPORT_TABLES_SYNCH_LOCK) {
                // The counter restarts on entry, so the 500000 cap covers this call only.
                noOfReportTablesDataQueriesWritten = 0;
                int totalReportsTableDatatobeWritten = 0;
                ResultSet rs1 = null;
                String selectSql = null;
                Map<String, Integer> repTableMap = new HashMap<String, Integer>(5);
                try {
                    if (reSynchTablesMap.size() > 0) {
                        int count = 0;
                        //select count(*) from <TABLENAME> where ARCHIVEDTIME > '<time in milliseconds>'
                        for (Map.Entry<String, Long> entry : reSynchTablesMap.entrySet()) {
                            String tableName = entry.getKey();
                            Long maxArchiveTime = entry.getValue();
                            String selectQuery = new StringBuilder("select count(*) as COUNT from ").append(tableName).append(" where ARCHIVEDTIME >").append(maxArchiveTime).toString();
                            // Closes the previous table's result set before the next query, so
                            // only one cursor is open at a time.
                            AMConnectionPool.closeStatement(rs1);
                            rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
                            if (rs1.next()) {
                                count = rs1.getInt("COUNT");
                                if (count > 0) {
                                    repTableMap.put(tableName, count);
                                } else {
                                    //Delete the entry from the resynch reports table
                                    String delQuery = new StringBuilder("delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME='").append(tableName).append("' and MAS_ID=").append(EnterpriseUtil.getManagedServerIndex()).toString();
                                    // Handed to EnterpriseUtil.addUpdateQueryToFile rather than
                                    // written to writer.
                                    EnterpriseUtil.addUpdateQueryToFile(delQuery);
                                }
                                totalReportsTableDatatobeWritten += count;
                            }
                        }
                        //At this point of time we have the total no of records(rows) under each repTable.
                        //Now read the data of each table until the no of reportTablesDataQueriesWritten reaches its max limit(500000) or the corresponding repTable is done
                        //If totRepTablesDataCount > 0 continue with the below else skip it.
                        if (totalReportsTableDatatobeWritten > 0) {
                            String repTableName = null;
                            Long lastArchivedTime = null;
                            Long endTime = null;
                            for (Map.Entry<String, Integer> entry : repTableMap.entrySet()) {
                                repTableName = entry.getKey();
                                lastArchivedTime = reSynchTablesMap.get(repTableName);
                                long startTime = lastArchivedTime;
                                // LOWEST_TIME marks a table with no sync point. The start moves to
                                // one below its smallest ARCHIVEDTIME so the first row still
                                // passes the strict ">" test. For example, a min of 1000 gives a
                                // first window of (999, 86400999]. If the table's min is 0 or
                                // less, the start stays at LOWEST_TIME.
                                if (Constants.LOWEST_TIME.equals(Long.toString(startTime))) {
                                    ResultSet rs2 = null;
                                    try {
                                        rs2 = AMConnectionPool.executeQueryStmt(new StringBuilder("select min(ARCHIVEDTIME) as ARCHIVEDTIME from ").append(repTableName).toString());
                                        if (rs2.next()) {
                                            long temp = rs2.getLong("ARCHIVEDTIME");
                                            if (temp > 0) {
                                                startTime = temp - 1;
                                            }
                                        }
                                    } finally {
                                        AMConnectionPool.closeStatement(rs2);
                                    }
                                }
                                // The current time is taken once per table, so rows archived later
                                // in this cycle wait for the next call.
                                long currentTime = System.currentTimeMillis();
                                boolean currentTimeReached = false;
                                // Windows are (startTime, endTime], and each end becomes the next
                                // start, so no row is read twice or skipped. 86400000 ms is one
                                // day, and the last window is clipped to currentTime.
                                while (noOfReportTablesDataQueriesWritten < MAX_REPORT_TABLES_DATA_SYNCH_COUNT && !currentTimeReached) {
                                    //one day per query
                                    endTime = startTime + REPORT_TABLES_CUSTOM_PERIOD;
                                    if (endTime > currentTime) {
                                        currentTimeReached = true;
                                        endTime = currentTime;
                                    }
                                    selectSql = new StringBuilder("select * from ").append(repTableName).append(" where ARCHIVEDTIME >").append(startTime).append(" and ARCHIVEDTIME <= ").append(endTime).toString();
                                    writeReportsDataSQL(selectSql, writer, repTableName);
                                    startTime = endTime;
                                    AMLog.logSyncDebug(repTableName + "CommDBUtil:::reSynchReportsTableData -> start time : " + new Date(Long.parseLong(lastArchivedTime.toString())) + " ; end time: " + new Date(currentTime) + " no of quereis written : " + noOfReportTablesDataQueriesWritten);
                                }
                                // Once the cap is hit, the remaining tables are not written in
                                // this call. Their resynch entries are not deleted, so they come
                                // back next time. HashMap order decides which tables wait.
                                if (noOfReportTablesDataQueriesWritten >= MAX_REPORT_TABLES_DATA_SYNCH_COUNT) {
                                    break;
                                }
                            }
                        } else {
                            AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData totRepTablesDataCount is 0");
                        }

                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs1);
                    // Resetting here as well as on entry means a failed run never leaves a stale
                    // count for the next call.
                    noOfReportTablesDataQueriesWritten = 0;
                }
        }
    }

    /**
     * Writes yesterday's duration=2 rows of AM_ManagedObjectHistoryData in 200000-row pages. If
     * the count fails, totalCount stays 0 and nothing is written.
     */
    private static void synchAMManagedObjectHistoryDataDaily(Writer sw) {
      Properties oneDayTimeInterval = getOneDayTimeInterval();
      String startTime = oneDayTimeInterval.getProperty("startTime");
      String endTime = oneDayTimeInterval.getProperty("endTime");
      AMLog.logSyncDebug("Inside Synch Daily AMManagedObjectHistoryDat=======>StartTime====>"+new Date(Long.parseLong(startTime))+"EndTime====>"+new Date(Long.parseLong(endTime)));
      int totalCount = 0;
      ResultSet rs1 = null;
      try{
        String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
        rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
        if(rs1.next()){
            totalCount = rs1.getInt(("COUNT"));
        }
      }catch(Exception e){
          AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
      }finally{
            AMConnectionPool.closeStatement(rs1);
      }
      int previousCount = 0;
      int limitCount = 200000;
      int temp = 0;
      while(previousCount<totalCount){
           String selectSql = null;
            if(temp ==0){
              if(totalCount<limitCount){
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
              }
              else{
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
              }
              temp =1;
              previousCount = previousCount + limitCount;

            }
            else{
                if((totalCount-     previousCount)<limitCount){
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount, "ARCHIVEDTIME");
              }
              else{
                selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2" ;
                selectSql =  DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount, "ARCHIVEDTIME");
              }
              previousCount = previousCount+limitCount;
            }
            if(selectSql != null){
                try{
                  AMLog.logSyncDebug("Daily AM_ManagedObjectHistoryData Synch Query========>"+selectSql);
                  writeSimpleSQL(selectSql, sw, "AM_ManagedObjectHistoryData");
                }catch (Exception e) {
                    AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
                }
          }
        }
    }

    /**
     * endTime is the most recent local midnight and startTime the midnight before it, both in
     * epoch milliseconds as strings. Calendar.add steps back one calendar day, so across a
     * daylight-saving change the span is 23 or 25 hours rather than 86400000 ms.
     */
    private static Properties getOneDayTimeInterval() {
        Properties toReturn = new Properties();

        Date currentTimeAsDate = new Date(System.currentTimeMillis());
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);

        cldr.set(Calendar.HOUR_OF_DAY, 0);
        cldr.set(Calendar.MINUTE, 0);
        cldr.set(Calendar.SECOND, 0);
        cldr.set(Calendar.MILLISECOND, 0);

        toReturn.setProperty("endTime", (cldr.getTimeInMillis() + ""));
        //go back one day
        cldr.add(Calendar.DATE, -1);

        toReturn.setProperty("startTime", (cldr.getTimeInMillis() + ""));

        return toReturn;
    }




    /**
     * For each monitor type that has a "<TYPEID>_LastArchivedTime" entry in algoInfoMap, this
     * writes the rows of AM_<TYPEID>_MinMaxAvgData newer than that time in 200000-row pages. Types
     * without the entry are skipped. Any exception ends the whole loop and is logged, not thrown.
     */
    public static void syncScriptReportsArchivedData(Writer writer,Map algoInfoMap)throws Exception{
        String selectQry= "select TYPEID from AM_MONITOR_TYPES";
        try{
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQry);
            while(rs.next()){
                String resId = rs.getString("TYPEID");
                if(algoInfoMap.get(resId+"_LastArchivedTime") != null){
            			// Parsing and reformatting puts only a plain long into the SQL text.
            			// Surrounding spaces are trimmed, and a non-numeric value throws before
            			// any query is built.
            			String lastArchTime = String.valueOf(Long.parseLong(((String)algoInfoMap.get(resId+"_LastArchivedTime")).trim()));
            			// E.g. type id 9101 reads AM_9101_MinMaxAvgData. The table must exist, or
            			// the error ends the loop for all remaining types.
            			String tableName ="AM_"+resId+"_MinMaxAvgData";
            			String tempQuery = "select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                  int totalCount = 0;
                  ResultSet rs1 = AMConnectionPool.executeQueryStmt(tempQuery);
                  if(rs1.next()){
                      totalCount = rs1.getInt(("COUNT"));
                  }
                  AMConnectionPool.closeStatement(rs1);
                  int previousCount = 0;
                  int limitCount = 200000;
                  int temp = 0;
                  while(previousCount<totalCount){
                      if(temp ==0){
                          String sql = null;
                          if(totalCount<limitCount){
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql = DBQueryUtil.getTopNValues(sql, totalCount);
                          }
                          else{
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql = DBQueryUtil.getTopNValues(sql, "200000");

                          }
                          writeSimpleSQL(sql, writer, tableName);
                          temp =1;
                          previousCount = previousCount + limitCount;

                      }
                      else{
                          String sql =null;
                          if((totalCount-previousCount)<limitCount){
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                          }
                          else{
                              sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
                              sql =  DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                          }
                          writeSimpleSQL(sql, writer, tableName);
                          previousCount = previousCount+limitCount;
                      }
                  }
              }
          }
          AMConnectionPool.closeStatement(rs);
      }catch(Exception ex){
          AMLog.logSyncErr("Exception in synching ScriptReportsArchivedData daily data ",ex);
      }
    }
  /**
   * On a non-admin server, only rows with RESID at or above the distributed start id are sent. The
   * admin server sends all rows.
   */
  public static void syncAMMinMaxAvgData(Writer writer,String lastArchTime)throws Exception {
      int startResId=0;
      String startResIdCondn = "";
      if(!EnterpriseUtil.isAdminServer()){
        // This parse is outside the try, so a non-numeric start id is thrown to the caller instead
        // of being logged.
        startResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
        startResIdCondn = " AND RESID >="+startResId;
      }
      int totalCount = 0;
      try {
          // The round trip through long keeps only digits in the query. A null or non-numeric
          // lastArchTime is caught below and nothing is written.
          lastArchTime = String.valueOf(Long.parseLong(lastArchTime.trim()));
          String selectQuery = "select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >" + lastArchTime +startResIdCondn;
          ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
          if(rs.next()){
              totalCount = rs.getInt(("COUNT"));
          }
          AMConnectionPool.closeStatement(rs);
          int previousCount = 0;
          int limitCount = 200000;
          int temp = 0;
          while(previousCount<totalCount){
              if(temp ==0){
                  String sql = null;
                  if(totalCount<limitCount){
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql = DBQueryUtil.getTopNValues(sql, totalCount);
                  }
                  else{
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql = DBQueryUtil.getTopNValues(sql, "200000");
                  }
                  writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
                  temp =1;
                  previousCount = previousCount + limitCount;
              }
              else{
                  String sql = null;
                  if((totalCount-previousCount)<limitCount){
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                  }
                  else{
                      sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTime+startResIdCondn;
                      sql =  DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                  }
                  writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
                  previousCount = previousCount+limitCount;
              }
          }
      }catch(Exception ex){
          AMLog.logSyncErr("Exception in synching AM_MinMaxAvgData daily data ",ex);
      }
  }

  public static void synchMO_DowntimeData(Writer writer,String downTime)throws Exception {
      // Parsing downTime keeps only a long in the query. A non-numeric or null value is thrown to
      // the caller.
      String sql = "select * from AM_MO_DowntimeData where DOWNTIME >" + Long.parseLong(downTime.trim()) + " and RESID > " + Constants.RANGE;
      // Only resources above Constants.RANGE are sent.
      writeSimpleSQL(sql, writer, "AM_MO_DowntimeData");
  }

  public static void syncHealthAlertData(Writer writer,String downTime)throws Exception {
      // Sent through writeSQL, so column 6 of AM_HEALTH_ALERTDATA is flattened to one line and
      // quotes in it become spaces.
      String sql = "select * from AM_HEALTH_ALERTDATA where DOWNTIME >" + Long.parseLong(downTime.trim()) + " and RESID > " + Constants.RANGE;
      writeSQL(sql, writer, "AM_HEALTH_ALERTDATA");
  }
    public static void synchAMManagedObjectHistoryData(Writer writer, String archivedTimeHistory) throws Exception {
        try {
            String selectQuery = null;
            // A bad timestamp throws here, and the catch below only logs it, so the caller never
            // sees the failure and nothing is written.
            archivedTimeHistory = numericValue(archivedTimeHistory);

            AMLog.logSyncDebug("the archived time:"+archivedTimeHistory);
            selectQuery =  "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+archivedTimeHistory;
            int totalCount = 0;
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
            AMConnectionPool.closeStatement(rs);
            int previousCount = 0;
            int limitCount = 200000;  // maximum number of rows executed at a time.
            int temp = 0;
            // Advances 200000 rows per pass. With totalCount 450000 the passes start at 0, 200000
            // and 400000, giving three batches. A count of 0 writes nothing.
            while (previousCount < totalCount) {
                if (temp == 0) {
                    String sql = null;
                    if (totalCount < limitCount) {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    } else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getTopNValues(sql, "200000");
                    }
                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    temp = 1;
                    previousCount =  previousCount + limitCount;
                } else {
                    String sql = null;
                    if (totalCount - previousCount < limitCount) {                   
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        // Later pages here are ordered by RESID, not by ARCHIVEDTIME as in the
                        // daily variant.
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "RESID");
                    } else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistory;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "RESID");
                    }
                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    previousCount =  previousCount + limitCount;
                }
            }

        } catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryData", ex);
        }
    }
    public static void syncEventHistoryData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_EventHistoryData where ARCHIVEDTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_EventHistoryData");
    }
    public static void syncConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_CONFIGURATION_INFO");
    }

    public static void syncHostConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        // Rows with attribute 10008 are never sent.
        String sql = "select * from AM_HOST_CONFIG_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory) + " AND ATTRIBUTEID!=10008";
        writeSimpleSQL(sql, writer, "AM_HOST_CONFIG_INFO");
    }

    public static void syncMySQLConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MYSQL_CONFIGURATION_INFO");
    }

    public static void syncManagedAPIKey(Writer writer) throws Exception {
        // Sends only that user's decoded APIKEY plus an empty second column, written under the
        // AM_MAS_SERVER_EXT table name rather than the source table.
        String sql = "select "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY,'' from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
        writeSQL(sql, writer, "AM_MAS_SERVER_EXT");
    }


    public static void syncDebugInfoData(Writer writer, String archivedTimeHistory) throws Exception {
        String sql = "select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"+numericValue(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MONITOR_DEBUG_INFO");
    }

    public static void synchAlerts(Writer writer, String lastModTime, boolean tempSynchReportsNow, String eventIDFromAdmin) throws Exception {
        // the event ID is used to also pick alerts of entities that have newer events
        String sql = null;
        ResultSet rs = null;
        try {
            // Incremental sync runs only outside a report sync and once the admin's event ID
            // differs from the distributed start resource ID. Otherwise every alert since
            // Constants.LOWEST_TIME is sent.
            if (!tempSynchReportsNow && !EnterpriseUtil.getDistributedStartResourceId().equals(eventIDFromAdmin)) {
                String alertentitysql = "select distinct entity from Event where ID"+" >"+numericValue(eventIDFromAdmin)+" and CATEGORY NOT IN ('7000','7001','7010','7080','7081','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
                // Uses >= on MODTIME, so alerts stamped exactly at lastModTime are sent again.
                // Alerts of entities with events newer than eventIDFromAdmin are included even
                // when their own MODTIME is older.
                sql = "select * from Alert where ( MODTIME"+" >="+numericValue(lastModTime) +" OR ENTITY in ("+alertentitysql+"))"+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
                // Written with replace. On mssql or pgsql the delete reads ENTITY from column 6
                // and OWNERNAME from column 15 of Alert, and column 9 is flattened to one line.
                writeSQL(sql, writer, true, false, false,0, "Alert");
            } else {
                sql = "select * from Alert where MODTIME"+" >="+Constants.LOWEST_TIME+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
                writeSQL(sql, writer, true, false, false, 0, "Alert");
            } 
        } catch (Exception ex) {throw ex;} finally { if (rs != null) {rs.close();}}
    }

    public static void synchEvents(Writer writer, String eventIDFromAdmin, boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): START: eventIDFromAdmin="+eventIDFromAdmin+"   tempSynchReportsNow="+tempSynchReportsNow);
        int totalCount = 0;
        ResultSet rs = null;
        // For a report sync the allotted range replaces the admin's event ID as the lower bound.
        if (tempSynchReportsNow) {
            eventIDFromAdmin = alottedRangeForThisMAS;
        }
        // If the count query or the ID parse fails, the trace is printed and totalCount stays 0,
        // so the loop below writes no events.
        try {
            eventIDFromAdmin = numericValue(eventIDFromAdmin);
            String selectQuery = "select count(*) as COUNT from Event"+" where ID > "+eventIDFromAdmin + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','3701','9500','9501','9630','9631')";
            
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
              
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): Event totalCount="+totalCount);
        int previousCount = 0;
        int limitCount = 200000;  // the limit of executing events at a time.
        // With totalCount 450000 the first batch is top 200000. The second passes (200000, 200000)
        // because 250000 rows remain. The third passes (400000, 450000) because only 50000 remain.
        int temp = 0; // marks the first batch, which is fetched with a top-N query.
        while (previousCount < totalCount) {
            if (temp == 0) {
                String sql = null;
                if (totalCount < limitCount) {
                    sql = "select * from Event where ID >"+eventIDFromAdmin +" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getTopNValues(sql, totalCount);
                } else {
                    sql = "select * from Event where ID >"+eventIDFromAdmin +" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getTopNValues(sql, 200000);
                }
                // Written with replace. On mssql or pgsql the delete reads ID from column 1 and
                // OWNERNAME from column 14, and column 2 is flattened to one line.
                writeSQL(sql, writer, true, false, false, 0, "Event");
                temp = 1;
                previousCount =  previousCount + limitCount;
            } else{
                String sql = null;
                // Only the final partial batch passes totalCount as the third argument. Full
                // batches pass limitCount.
                if (totalCount - previousCount < limitCount) {
                    sql = "select * from Event where ID >"+eventIDFromAdmin + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ID");
                } else {
                    sql = "select * from Event where ID >"+eventIDFromAdmin + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ID");
                }
                writeSQL(sql, writer, true, false, false, 0, "Event");
                previousCount =  previousCount + limitCount;
            }

        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): END");
    }


    public static void syncAMAttributes(Writer writer, String attributeID, boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
        String sql = "select * from AM_ATTRIBUTES where ATTRIBUTEID >"+numericValue(attributeID);
        writeSQL(sql, writer, "AM_ATTRIBUTES");
        // AM_ATTRIBUTES always uses attributeID as its lower bound. Only the extension table
        // switches to the allotted range during a report sync.
        if (tempSynchReportsNow) {
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"+numericValue(alottedRangeForThisMAS);
            writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
        } else {
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >"+numericValue(attributeID);
            writeSQL(sql, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT");
        }
    }

    public static void syncCAMData(Writer writer, String attributeID, String groupID,String screenID) throws Exception {
        // All three IDs are parsed before any table is written, so one bad value aborts the method
        // with nothing written.
        attributeID = numericValue(attributeID);
        groupID = numericValue(groupID);
        screenID = numericValue(screenID);
        String sql = "select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_DC_ATTRIBUTES");
        sql = "select * from AM_CAM_DC_GROUPS where GROUPID >"+groupID;
        writeSimpleSQL(sql, writer, "AM_CAM_DC_GROUPS");
        sql = "select * from AM_CAM_SCREEN where SCREENID >"+screenID;
        writeSimpleSQL(sql, writer, "AM_CAM_SCREEN");
        // The attribute-ID bound is reused for the mapping tables, including TABLEATTRIBUTEID in
        // the column mapper.
        sql = "select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_SCREEN_ATTRIBUTE_MAPPING");
        sql = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");
        sql = "select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >"+attributeID;
        writeSimpleSQL(sql, writer, "AM_CAM_TABLE_COLUMN_MAPPER");
    }

    public static void synchUnManagedTable(Writer writer, String unManagedNodeCount) throws Exception {
        String sql = null;
        // A null or non-numeric count is ignored and leaves 0, so the whole table is sent. Any
        // nonzero count sends nothing.
        int unManageCount = 0;
        try {
            unManageCount = Integer.parseInt(unManagedNodeCount);
        } catch (Exception e) {
            // ignore
        }
        // Nonzero means the remote side already holds unmanaged nodes, so the table is not sent
        // again.
        if (unManageCount == 0) {
            sql = "select * from AM_UnManagedNodes";
            writeSimpleSQL(sql, writer, "AM_UnManagedNodes");
        }
    }

    public static void synchExtDeviceAssociatedMonitorsTable(Writer writer, String associatedExtModTime) throws Exception {
        String sql = null;
        // numericValue would throw on null, so a missing time means every row with MODTIME above
        // 0.
        if (associatedExtModTime == null) {
            associatedExtModTime = "0";
        }
        sql = "select * from AM_AssociatedExtDevices where MODTIME >"+numericValue(associatedExtModTime);
        // Written as plain inserts; column 3 of AM_AssociatedExtDevices is flattened to one line.
        writeSQL(sql, writer, "AM_AssociatedExtDevices");
    }

    public static void synchMonitorTypesTable(Writer writer, String resTypeId) throws Exception{
        // Only types with AMCREATED='NO' are sent, the same set deleteAllData removes for a
        // server.
        String sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >"+numericValue(resTypeId);
        writeSimpleSQL(sql, writer, "AM_MONITOR_TYPES");
    }

    public static void synchExtProductTable(Writer writer) throws Exception {
    	// PASSWORD and APIKEY are decoded in the query so the rows carry readable values. The two
    	// named products are never sent.
    	String sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY, "PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE,IS_REMOTE,"+DBQueryUtil.decodeToString("APIKEY")+"as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME not in ('ServiceNow','SDPOD')";
        // Written with replace. On mssql or pgsql the delete uses ID, PRODUCT_NAME and MASID from
        // columns 1, 2 and 13 of this select.
        writeSQL(sql, writer,true,false,false,0, "AM_INTEGRATEDPRODUCTS");
    }

    public static void syncAMManagedResourceTypeTable(Writer writer, String maxResTypeId)throws Exception {
         // custom types and NWD/SAN resource types
            String sql  = null;
            // custom_types is spliced as-is into the IN list, so it must already be a
            // comma-separated list of quoted type names.
            if(com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals("")) {
                // AND binds tighter than OR, so RESOURCETYPEID > maxResTypeId limits only the
                // NWD/SAN rows. Custom types are sent whatever the bound. The GROUP BY over every
                // column collapses the duplicates the join with AM_MONITOR_TYPES produces.
                sql ="select AM_ManagedResourceType.* from AM_ManagedResourceType,AM_MONITOR_TYPES where (RESOURCETYPE in ("+com.adventnet.appmanager.util.Constants.custom_types+") AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP in ('NWD','SAN') AND RESOURCETYPEID > "+numericValue(maxResTypeId)+" group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";
                // Written with replace. On mssql or pgsql the delete is keyed on RESOURCETYPEID
                // from column 1, while on mysql that first column is dropped from the insert.
                writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
            } else {
                // Without custom types, all NWD/SAN types are sent and maxResTypeId is not used.
                sql = "select * from AM_ManagedResourceType where RESOURCEGROUP in ('NWD','SAN')";
                writeSQL(sql, writer, true, false, false, 0, "AM_ManagedResourceType");
            }
    }

    public static void syncAMArchiverConfigTable(Writer writer, String attId) throws Exception {
        String sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >"+numericValue(attId);
        writeSimpleSQL(sql, writer, "AM_ArchiverConfig");
    }

    public static void syncArchiverConfigExtnTable(Writer writer, String resid) throws Exception {
        String sql  = "select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"+numericValue(resid);
        writeSimpleSQL(sql, writer, "AM_ARCHIVERCONFIG_EXTN");
    }

    public static void syncAMScriptResourceAttributesMapper(Writer writer)throws Exception {
        String sql = "select * from AM_Script_Resource_Attributes_Mapper";
        writeSQL(sql, writer, true, false, false, 0, "AM_Script_Resource_Attributes_Mapper");
    }

    public static void syncCAMReportsConfig(Writer writer, String attributeID) throws Exception {
	String sql = "select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"+numericValue(attributeID);
        writeSimpleSQL(sql, writer, "AM_ArchiverCAMConfig");
    }

    public static void syncRBMData(Writer writer, String resid) throws Exception {
	String sql = "select * from AM_RBMDATA where RESOURCEID >"+numericValue(resid);
        writeSimpleSQL(sql, writer, "AM_RBMDATA");
    }

    public static void SynchHostInfo(Writer writer, String resid)throws Exception {
        // The explicit column list limits which AM_HOSTINFO columns are sent. Columns not listed
        // never leave this server.
        String sql = "select RESOURCEID,MODE,TELNETPORT,SNMPPORT,SNMPVERSION,USERNAME,CONTEXTNAME,SECURITYLEVEL,AUTHPROTOCOL,PRIVPROTOCOL,TIMEOUT from AM_HOSTINFO where RESOURCEID >"+numericValue(resid);
        // Written with a column list and without replace, so only the listed columns are set on
        // the admin side.
        writeSQL(sql, writer, false, false, true, 0, "AM_HOSTINFO");
    }

    public static void syncXenResourcePoolData(Writer writer) throws Exception {
	// The whole table is sent on every quick sync, with useReplace.
	String sql = "SELECT * FROM AM_RESOURCEPOOL_ARGS";
        writeSQL(sql, writer, true, false, false, 0, "AM_RESOURCEPOOL_ARGS");
    }

    public static void syncRBMAgentData(Writer writer, String agentid) throws Exception {
	String sql = "select * from AM_RBMAGENTDATA where AGENTID >"+numericValue(agentid);
        writeSimpleSQL(sql, writer, "AM_RBMAGENTDATA");
    }

	/**
	 * Exceptions are printed and swallowed, so a failure here does not stop the caller from
	 * syncing later tables. The same holds for the two EUM methods below.
	 */
	public static void syncEUMAgentResourceData(Writer writer, String rid){
		try {
			String sql = "select * from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >"+numericValue(rid);
	        writeSimpleSQL(sql, writer, "AM_RESOURCE_AGENT_MAPPING");
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

	public static void syncEUMParentChildMappingData(Writer writer, String rid){
		try {
			String sql = "select * from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >"+numericValue(rid);
	        writeSimpleSQL(sql, writer, "AM_EUM_PARENTCHILD_MAPPING");
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public static void syncEUMAgentDowntimeData(Writer writer, String rid){
		try {
			String sql = "select * from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >"+numericValue(rid);
	        writeSimpleSQL(sql, writer, "AM_EUMAGENT_DOWNTIMEDATA");
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    public static void syncCustomFieldsResMapping(Writer writer, String maxresIdForEntity, String maxresIdForLabel)throws Exception {
        // Entity data is limited to the location table, and label data is sent above its own id.
        String sql = "select * from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION' and RELATIONID > "+numericValue(maxresIdForEntity);
        writeSimpleSQL(sql, writer, "AM_MYFIELDS_ENTITYDATA");
        sql = "select * from AM_MYFIELDS_LABELDATA where RELATIONID > "+numericValue(maxresIdForLabel);
        writeSimpleSQL(sql, writer, "AM_MYFIELDS_LABELDATA");                    
    }
    
    public static void syncVMGuestOsMapppingTable(Writer writer, String resId) throws Exception {
    	String sql = "select * from AM_VM_GUESTOSMAPPING where RESID > "+numericValue(resId);
    	writeSimpleSQL(sql, writer, "AM_VM_GUESTOSMAPPING");
    }

    public static void syncEC2InstanceOsMapppingTable(Writer writer, String resId) throws Exception {
    	String sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > "+numericValue(resId);
    	writeSimpleSQL(sql, writer, "AM_Amazon_EC2InstanceOSMAPPING");
    }

	/**
	 * Reads the delete-details properties file, keeps only the ids inside this server's range
	 * under each of three keys, and writes "key=list" lines to mywriter. The file is then deleted
	 * unless an error occurred, so a failed run leaves it for the next sync.
	 */
	public static void synchDeletes(Writer mywriter) throws Exception {
		String id = "";
		String act = "";
		File commands = null;
		FileInputStream fis = null;
		boolean error = false;
		try {
			// This server owns [start, start + EnterpriseUtil.RANGE). A non-numeric start id goes
			// to the catch and keeps the file.
			int masStartResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			int idRange = EnterpriseUtil.RANGE;
			int masEndResId = masStartResId + idRange;
			commands = new File(EnterpriseUtil.deleteDetailsFilePath);
			if (commands.exists()) {
				Properties prop = new Properties();
				fis = new FileInputStream(commands);
				prop.load(fis);
				StringBuilder tempId = new StringBuilder();
				if (prop.containsKey(EnterpriseUtil.deleteMonitorsKey)) {
					id = prop.getProperty(EnterpriseUtil.deleteMonitorsKey);
					StringTokenizer tokenizeId = new StringTokenizer(id, ",");
					while (tokenizeId.hasMoreTokens()) {
						String idToDelete = tokenizeId.nextToken();
						// Ids outside the range are dropped; with start 20000000, 20000005 is kept
						// and 30000001 is dropped. A non-numeric id ends the whole method through
						// the catch.
						if((Integer.parseInt(idToDelete) >= masStartResId) && (Integer.parseInt(idToDelete) < masEndResId)) {
							if (tempId.length() == 0) {
								tempId.append(idToDelete);
							} else {
								tempId.append(",");
								tempId.append(idToDelete);							
							}
						}
					}
					AMLog.logSyncDebug("Monitors to be deleted in Admin : "+ tempId);
				}
				StringBuilder tempAct = new StringBuilder();
				if (prop.containsKey(EnterpriseUtil.deleteBAKey)) {
					act = prop.getProperty(EnterpriseUtil.deleteBAKey);
					StringTokenizer tokenizeAct = new StringTokenizer(act, ",");
					while (tokenizeAct.hasMoreTokens()) {
						String MGidToDelete = tokenizeAct.nextToken();
						if((Integer.parseInt(MGidToDelete) >= masStartResId) && (Integer.parseInt(MGidToDelete) < masEndResId)) {
							if (tempAct.length() == 0) {
								tempAct.append(MGidToDelete);
							} else {
								tempAct.append(",");
								tempAct.append(MGidToDelete);							
							}
						}
					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin : "+ tempAct);
				}
				String resId = "";
				StringBuilder resourceId = new StringBuilder();
				if (prop.containsKey(EnterpriseUtil.deleteUnknowMonitorOrGroup)) {
					resId = prop.getProperty(EnterpriseUtil.deleteUnknowMonitorOrGroup);
					StringTokenizer tokenizeAct = new StringTokenizer(resId, ",");
					while (tokenizeAct.hasMoreTokens()) {
						String resIdToDelete = tokenizeAct.nextToken();
						if((Integer.parseInt(resIdToDelete) >= masStartResId) && (Integer.parseInt(resIdToDelete) < masEndResId)) {
							if (resourceId.length() == 0) {
								resourceId.append(resIdToDelete);
							} else {
								resourceId.append(",");
								resourceId.append(resIdToDelete);							
							}
						}
					}
					AMLog.logSyncDebug("Monitor Groups to be deleted in Admin (special delete): "+ resourceId);
				}
				// All three lines are written whenever the file exists, even with an empty list
				// after "=".
				mywriter.write(EnterpriseUtil.deleteMonitorsKey + "=" + tempId.toString() + "\n");
				mywriter.write(EnterpriseUtil.deleteBAKey + "=" + tempAct.toString()+ "\n");
				mywriter.write(EnterpriseUtil.deleteUnknowMonitorOrGroup + "=" + resourceId.toString()+ "\n");
			}
		} catch (Exception e) {
			error = true;
			AMLog.logSyncErr("Exception in synching deletes", e);
		}finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// With no file there is nothing to delete, and commands.delete() simply returns false.
			if (!error) {
				try {
					commands.delete();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Active servers only (SERVERSTATUS=1).
	 */
	public static List getDistributedServers() throws Exception {
		return getDistributedServers(-1, false);
	}

	/**
	 * Returns the display name of the server whose range holds resourceId, or "Admin Server" for
	 * ids below Constants.RANGE. If no server covers the id, the lookup error is logged and "Admin
	 * Server" is returned.
	 */
	public static String getManagedServerNameWithPort(String resourceId) {
		String hostName = "Admin Server";
		String displayName = "Admin Server";
		String port = "";
		try {
			if (Integer.parseInt(resourceId) >= Constants.RANGE) {
				Map jobInfo = getDistributedServer(Integer.parseInt(resourceId));
				displayName = (String) jobInfo.get("DISPLAYNAME");
			}
		} catch (Exception e) {
			AMLog.logSyncErr("Exception while querying Manager Server Info", e);
		}
		return displayName;
	}
	
	public static List getDistributedServers(int masID) throws Exception {
		return getDistributedServers(masID, false);
	}

	/**
	 * masID -1 lists the active servers. Otherwise one server is selected by ID, or by
	 * ALLOTED_GLOBAL_RANGE when useAllottedRangeColumn is true. Each row becomes a map of strings,
	 * plus a SERVERID computed from the range and its decoded API key.
	 */
	public static List getDistributedServers(int masID, boolean useAllottedRangeColumn) throws Exception {
		ResultSet rs = null;
		String sql = "select * from AM_MAS_SERVER";
		if (masID != -1 && useAllottedRangeColumn) {
			sql = sql + " where ALLOTED_GLOBAL_RANGE=" + masID;
		} else if (masID != -1) {
			sql = sql + " where ID=" + masID;
		} else if (masID == -1) {
			sql = sql + " where SERVERSTATUS=1";
		}
		// API keys are read first, decoded in SQL and keyed by server index. If this query fails,
		// every APIKEY is "".
		String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		HashMap<Integer,String> idApiKeyMap = new HashMap<Integer, String>();
		try {
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while(rs.next()){
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		List list = new ArrayList();
		try {
			rs = AMConnectionPool.executeQueryStmt(sql);
			Map ammon = null;
			while (rs.next()) {
				ammon = new HashMap();
				ammon.put("ID", rs.getString("ID"));
				ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
				ammon.put("HOST", rs.getString("HOST"));
				ammon.put("PORT", rs.getString("PORT"));
				ammon.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				ammon.put("SSLPORT", rs.getString("SSLPORT"));
				ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
				ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
				// The server index is computed from the range and joins the row to its API key; a
				// server with no key gets "".
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				ammon.put("SERVERID", String.valueOf(masId));
				String apiKey= idApiKeyMap.get(masId);
				ammon.put("APIKEY", apiKey !=null?apiKey:"");
				ammon.put("MONITORSCOUNT", rs.getString("MONITORSCOUNT"));
				ammon.put("LOADFACTOR", rs.getString("LOADFACTOR"));
				ammon.put("ENABLE", rs.getString("ENABLE"));
				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("SERVERSTATUS", rs.getString("SERVERSTATUS"));
				ammon.put("LASTDC", rs.getString("LASTDC"));
				list.add(ammon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return list;
	}
	
	/**
	 * Looks a server up by ID. An empty result or any error gives null.
	 */
	public static Map getManagedServerDetails(int serverID){
		Map mapToReturn = null;
		try{
			mapToReturn = (Map)getDistributedServers(serverID).get(0);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return mapToReturn;
	}
	
	/**
	 * Finds the server whose range holds resourceID, from EnterpriseUtil's cached list or, when
	 * that is empty, from the database. Returns null when none matches.
	 */
	public static Map getDistributedServer(int resourceID) throws Exception {
		List list = EnterpriseUtil.getListOfManagedServerInfo();
		if (list == null || list.isEmpty()) {
			list = getDistributedServers();
		}
		Map map = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			map = (Map) list.get(i);
			int range = Integer.parseInt((String) map.get("ALLOTED_GLOBAL_RANGE"));
			// E.g. a server at range 20000000 owns ids from 20000000 up to 20000000 + RANGE - 1.
			if (resourceID >= range && resourceID < (range + Constants.RANGE)) {
				return map;
			}
		}
		return null;
	}
	
	/**
	 * Returns the AM_MAS_SERVER ID that owns resid, or -1 when no server covers it, since the null
	 * map throws and the error is caught.
	 */
	public static int getMasIDfromResourceid(int resid){
		int masid = -1;
		try{
			Map serverDetails = CommDBUtil.getDistributedServer(resid);
			masid = Integer.valueOf((String) serverDetails.get("ID"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return masid;
	}
	
	/**
	 * Changes every server's license status from TRUE to FALSE.
	 */
	public static void setLicenseStatusInMASServer() {
		try {
			AMConnectionPool.getInstance();
			String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='FALSE' where LICENSESTATUS='TRUE'";
			AMConnectionPool.executeUpdateStmt(updateQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doSynchingJob(Map masInfo, long startTime) throws Exception {
		doSynchingJob(masInfo, startTime, false, false);
	}

	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded) throws Exception {
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded, "false");
	}

	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly) throws Exception {
		doSynchingJob(masInfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly, false);
	}

	/**
	 * One sync round against a managed server, run from this side. It first sends dependency group
	 * data, then a SYNCH_AAM request carrying the sync parameters, software and hotfix details.
	 * Success updates LASTDC and SERVERSTATUS for the server and its paired server. Each failure
	 * type sets its own error code and returns. The finally block stores that code in STATE, may
	 * send a mail or run an action, and marks the host's probes down when a reason is set.
	 */
	public static void doSynchingJob(Map masInfo, long startTime, boolean synchReportsTableNow, boolean newlyAdded, String alertsOnly, boolean quickSynch) throws Exception {
		int checkId = -10;
		String host = (String) masInfo.get("HOST");
		String port = (String) masInfo.get("PORT");
		String sslport = (String) masInfo.get("SSLPORT");
		String serverId = (String) masInfo.get("ID");
		// masInfo must hold CHECKBOX, STATE and LASTMAILSENT as strings; STATE and LASTMAILSENT
		// are parsed here.
		boolean isMailToBeSent = ((String) masInfo.get("CHECKBOX")).equals("TRUE");
		String actionId = String.valueOf(masInfo.get("ACTIONID"));
		int previousErrorCode = Integer.parseInt((String) masInfo.get("STATE"));
		String errorCode = "1000";
		String reason = null;
		String rootCause =null;

		long lastMailSent = Long.parseLong((String) masInfo.get("LASTMAILSENT"));
		long lastSent = 0;
		// One hour in milliseconds, the minimum gap between repeated down mails.
		long timeInterval = 3600 * 1000; 
		String serverName = host + "_" + port;

		if(quickSynch){
			AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
		}

		String serverType = (String) masInfo.get("SERVERTYPE");
		String throwException = (String) masInfo.get("throwException");
		int syServerId = 0;// paired server id of the same range
		// Paired servers differ by 10000 in ID: a PY server with ID 5 pairs with SY 10005, and the
		// reverse. Any other type leaves 0.
		if (serverType != null && serverType.equals("PY")) {
			syServerId = Integer.parseInt(serverId) + 10000;
		} else if (serverType != null && serverType.equals("SY")) {
			syServerId = Integer.parseInt(serverId) - 10000;
		}

		try {
			// An exception here skips the sync request and falls to the handlers below.
			send_AdminMG_Associcated_MASMonitors_ForDependency(masInfo);
			Map<String, String> synchAlgoInfo = (new SynchAlgoInfoProvider(masInfo, newlyAdded, synchReportsTableNow,quickSynch, alertsOnly)).getSynchAlgInfo();
			if (quickSynch) {
				AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
			}
			// The request goes to the server's SSL port. A non-numeric port ends in the generic
			// handler.
			Communication comm = new Communication("SYNCH_AAM", startTime, host, Integer.parseInt(sslport), "TOMAS");
			Map qryStr = comm.getQueryString();
			qryStr.putAll(synchAlgoInfo);
			Map<String, String> swProps = getSWSynchProps(serverId);
			qryStr.putAll(swProps);
			qryStr.put("alottedRangeForMas", masInfo.get("alottedRangeForMas"));
			qryStr.put("quickSynch", Boolean.toString(quickSynch));
			Map<String, String> hotfixProps = getHotfixProps(serverId);
			qryStr.putAll(hotfixProps);
			AMLog.logSyncDebug("Enterprise : Before sending request to MAS");
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob():Synching job info : for server " + serverName + " is " + qryStr);
			HClient.sendRequest(comm);
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): Enterprise : After making request to MAS and going to update AM_MAS_SERVER table");
			// Update Time in MAP 
			if (quickSynch) {
				quickSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
			} else {
				normalSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
			}
			// LASTDC is stamped on both servers of the pair. Then this server is marked active
			// (SERVERSTATUS 1) and its pair inactive (0).
			String insertTime = "update AM_MAS_SERVER SET LASTDC='" + startTime + "'where ID=" + serverId;
			AMConnectionPool.executeUpdateStmt(insertTime);
			
			insertTime = "update AM_MAS_SERVER SET LASTDC='" + startTime + "'where ID=" + syServerId;
			AMConnectionPool.executeUpdateStmt(insertTime);
			
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID=" + serverId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			
			updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='0' where ID=" + syServerId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			// Setting -1 lets the mail rule below send one "up" mail when the previous STATE was a
			// failure code.
			lastMailSent = -1;
		} catch (ConnectException ce) {
			AMLog.logSyncErr("Enterprise : Could not connect to Host " + host + " Port " + sslport, ce);
			errorCode = "1002";
			reason = "Connection refused";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether server " + host + ":" + sslport + " is running or not.)";
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID=" + serverId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			String selectQuery = "select * from AM_MAS_SERVER where ID=" + syServerId;
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			boolean hasFailOver = rs.next();
			AMConnectionPool.closeStatement(rs);
			if(hasFailOver && throwException == null){
				throw ce;
			}
			return;
		} catch (NoRouteToHostException ne) {
			errorCode = "1003";
			reason = "No Route to host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether server " + host + ":" + sslport + " is Reachable.)";
			AMLog.logSyncErr("ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.", ne);
			return;
		} catch (UnknownHostException ue) {
			errorCode = "1004";
			reason = "Unknown Host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName }) + " (Please check whether Host Name " + host + " is correct or not.)";
			AMLog.logSyncErr("ENTERPRISE : Invalid Host Name.", ue);
			return;
		} catch (Exception e) {
			// A broken pipe is logged but keeps code 1000, so it is recorded as a success.
			if ("Broken pipe".equals(e.getMessage())) {
				AMLog.logSyncErr("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.", e);
			} else {
				errorCode = "1005";
				reason = "Connection refused";
				rootCause = FormatUtil.getString(errorCode, new String[] { serverName });
				AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down", e);
			}
			return;
		} finally {
			// With no error, a stored STATE of 1001 is kept rather than overwritten with 1000.
			// LASTMAILSENT is then treated as 0, so the time test below passes.
			if (errorCode.equals("1000")) {
				String getErrorCodeQuery = "select STATE AS state from AM_MAS_SERVER where ID =" + serverId;
				ResultSet rs = AMConnectionPool.executeQueryStmt(getErrorCodeQuery);
				if (rs.next() && "1001".equals(rs.getString("state"))) {
					errorCode = rs.getString("state");
				}
				AMConnectionPool.closeStatement(rs);
				if (errorCode.equals("1001")) {
					// Its a Configuration Problem which means Build Numbers Mismatch
					reason = "Incompatible Build";
					rootCause = FormatUtil.getString(errorCode) + " (Please check whether Admin Server and Managed Server Build number is same.)";
					lastMailSent = 0;
				}
			}

			/*No mail when mail sending is off and no action is configured*/
			if (!isMailToBeSent && (("-1").equals(actionId))) {

			} else {
				int currentErrorCode = Integer.parseInt(errorCode);
				long currentTime = System.currentTimeMillis();
				// A mail is sent once when the code changes after a success, and again each hour
				// while the code is not 1000. E.g. a server still at 1002 one hour and one minute
				// after the last mail gets another one. Nothing is sent when CHECKBOX is not TRUE
				// and ACTIONID is -1.
				if ((lastMailSent == -1 && previousErrorCode != currentErrorCode) || (currentTime - lastMailSent > timeInterval && currentErrorCode != 1000)) {

					// The up case uses checkId -11 and stores LASTMAILSENT as -1, so the next
					// change is again caught by the first rule.
					if (reason == null && currentErrorCode == 1000) {
						reason = "The ManagedServer " + serverName + " is up.";
						rootCause = FormatUtil.getString(errorCode, new String[] { serverName });
						checkId = -11;
						currentTime = -1;
					}
					try {
						boolean isMasDownEmailEnabled = DBUtil.getGlobalConfigValueasBoolean("enableMasDownMailNotification");
						// && binds tighter than ||, so down mails need
						// enableMasDownMailNotification, while up mails are always sent.
						if (checkId == -10 && isMasDownEmailEnabled || checkId != -10) {
							//checkId is -11 when the managed server is back up and -10 for the error codes
							com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, checkId, null, null, rootCause, actionId, serverId);
							String updateMailTimeQuery = "UPDATE AM_MAS_SERVER SET LASTMAILSENT='" + currentTime + "' WHERE ID=" + serverId;
							AMConnectionPool.executeUpdateStmt(updateMailTimeQuery);
						}
					} catch (Exception e) {
						AMLog.logSyncErr("Exception while sending managed server down notification", e);
					}
				}
			}

			// Any failure, including the 1001 build case, marks every probe module on this host as
			// down.
			if (reason != null) { //mark the child probes down when the managed server is down
				String probesUpdateQuery = "update AM_PROBE_MODULES set IS_UP='false' where HOSTNAME='" + host + "'";
				AMConnectionPool.executeUpdateStmt(probesUpdateQuery);
			}
			// STATE is written on every run, 1000 included, so it holds the latest outcome.
			String errorCodeUpdateQuery = "update AM_MAS_SERVER set STATE ='" + errorCode + "' where ID =" + serverId;
			AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);
		}
	}

	private static void synchAttributeExtTable(Writer mywriter) {

		try {
			String str = "select * from AM_ATTRIBUTES_EXT where ISARCHIVEING=1";
			CommDBUtil.writeSQL(str, mywriter, true, false, false, 0, "AM_ATTRIBUTES_EXT");

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			String resID = "5";
			System.out.println("java.sql.Types.OTHER 1111");
			System.out.println("java.sql.Types.LONGVARCHAR -1");
			System.out.println("java.sql.Types.CLOB 2005");
			System.out.println("java.sql.Types.BLOB 2004");
			System.out.println("java.sql.Types.STRUCT 2002");
			AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13327/AMDB", "root", "<db-password>", "org.gjt.mm.mysql.Driver");
			StringWriter sw = new StringWriter(1000);
			Map info = new HashMap();
			info.put("AMMO_RESID", "20000");

			String sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME," + " CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS," + " 'conf\\\\application\\\\' AS DCXMLNAME, 'conf\\\\application\\\\' AS DCDTDNAME, CollectData.ACTIVE," + " CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT," + " CollectData.WEBNMS " + " from CollectData, AM_ManagedObject where" + " AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME " + " AND AM_ManagedObject.RESOURCEID>10";
			CommDBUtil.syncCAMData(sw, "10001", "10001", "10001");
			System.out.println(sw);
		} catch (Exception eee) {
			eee.printStackTrace();
		}

	}

	public static boolean execQueries(String fileName, Properties additionalCriteria) throws Exception {
		return execQueries(fileName, additionalCriteria, admindbtype);
	}
	
/**
 * Loads a file of SQL statements into this database. On mssql the file is read and run through
 * JDBC in batches of up to 50 lines; other types run a database client or a bundled script on the
 * file. Afterwards additionalCriteria can trigger a refresh of the event cache and unmanaged-node
 * list. After a quick sync with the push model on, it also sends the latest event id to the server
 * at mas_url. Returns true unless an exception escapes.
 */
public static boolean execQueries(String fileName, Properties additionalCriteria, String dbType) throws Exception
	{
		String mysqlCmd="";
		String adminHost="localhost";
		String adminUser="root";
		String adminPassword="-p<db-password>";
		String adminDatabase="AMDB";
		String[] psqlCmd=null;
		boolean sendStatusToManagedServer = false;
		// A null dbType falls back to the am.dbserver.type value.
		if(dbType == null)
		{
			dbType = admindbtype;
		}
		if(dbType.equalsIgnoreCase("mssql"))
		{
			// MSSQL: read the file and run its queries in batches of up to 50 through JDBC
			long l=System.currentTimeMillis();
			BufferedReader bf=new BufferedReader(new FileReader(fileName));
			try {
			String query=bf.readLine();
			while(true)//File loop
			{
				ArrayList queries=new ArrayList();
				int i=0;
				while(true)//Batch loop
				{
					// A batch ends after 50 lines or at end of file. Lines starting with status=
					// or --status= count toward the 50 but are not run.
					if(i>=50||query==null)
					{
						break;
					}
					if(query!=null && !query.trim().startsWith("status=") && !query.trim().startsWith("--status=")){
				// Skip update queries on am_managedobject that have no where criteria
					if(query.trim().toLowerCase().startsWith("update am_managedobject") && query.trim().toLowerCase().indexOf("where")<0)
					{
						Thread.dumpStack();
						AMLog.logSyncDebug("CommDBUtil.execQueries(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :"+query);
					}
					else{queries.add(query);}
					}
					query=bf.readLine();
					i++;
				}
				// The last batch, possibly partial or empty, runs before the end-of-file check
				// ends the loop.
				AMBatchStmtExecutor.executeBatch(queries);
				if(query==null){
					break;
				}
			}
			} finally {
				bf.close();
			}
			// sendStatusToManagedServer becomes true once every batch has run without an
			// exception.
			sendStatusToManagedServer = true;
			AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Data from SQL file : "+fileName+" processed after "+(System.currentTimeMillis()-l) +" ms");	
		}
		else
		{
			// Other databases: spawn the database command line client to load the file
			if(AMAutomaticPortChanger.getHostName() != null)
			{
				// Values from AMAutomaticPortChanger replace the literal defaults when present.
				// For MySQL the password carries its -p flag, for PostgreSQL it is passed bare,
				// and a missing password leaves an empty argument.
				adminHost = AMAutomaticPortChanger.getHostName();
			}

			if(AMAutomaticPortChanger.getUserName() != null)
			{
				adminUser = AMAutomaticPortChanger.getUserName();
			}

			if(AMAutomaticPortChanger.getPassword() != null)
			{
				if(DBQueryUtil.isPgsql())
				{
					adminPassword = AMAutomaticPortChanger.getPassword();
				}
				else
				{	
					adminPassword = "-p"+AMAutomaticPortChanger.getPassword();				
				}
			}
			else
			{
				adminPassword = "";
			}

			if(AMAutomaticPortChanger.getDatabaseName() != null)
			{
				adminDatabase = AMAutomaticPortChanger.getDatabaseName();
			}

			String mysqlPort=AMAutomaticPortChanger.getDBPort();
			boolean isAPMPlugin = false;
			String opmPgsql	= "";	
			String path = System.getProperty("webnms.rootdir");
			// A plugin install runs the bundled client under webnms.rootdir/../../pgsql or
			// ../../mysql instead of the bin scripts.
			if (PluginUtil.isPlugin()) {
				isAPMPlugin = true;
			}

			if (AMAutomaticPortChanger.isWindows())
			{
				if (DBQueryUtil.isPgsql()) {
					if (isAPMPlugin) {
						adminHost = "127.0.0.1";
						path = "\"" + path + File.separator + ".." + File.separator + ".." + File.separator + "pgsql";
						opmPgsql = path.replace("/", "\\");
						mysqlCmd = "cmd /C " + opmPgsql + "\\bin\\psql\"" + " -h " + adminHost + " -U " + adminUser + " -p " + mysqlPort + " -d " + adminDatabase + " < " + "\""+fileName+"\"";
					} else {
						// The PostgreSQL script takes host, user, password, port, database and
						// file, while the MySQL script takes host, port, user, password, database
						// and file. The order must match each script.
						mysqlCmd = "cmd /C bin\\insertbulkqueries.bat "+adminHost+" "+adminUser+" "+adminPassword+" "+mysqlPort+" "+adminDatabase+" \""+fileName+"\"";
					}
				}
				else {
					if (isAPMPlugin) {
						path = "\"" + path + File.separator + ".." + File.separator + ".." + File.separator + "mysql";
						opmPgsql = path.replace("/", "\\");
						adminPassword = "";
						mysqlCmd = "cmd /C  " + opmPgsql + "\\bin\\mysql\"" + " -h " + adminHost + " -P " + mysqlPort + " -u " + adminUser + " " + adminPassword + " " + adminDatabase + " < " + "\""+ fileName  + "\"" + " --default-character-set=utf8 --force";
					} else {
						mysqlCmd = "cmd /C bin\\insertbulkqueries.bat "+adminHost+" "+mysqlPort+" "+adminUser+" "+adminPassword+" "+adminDatabase+" \""+fileName+"\"";
					}
				}
			}
			else
			{
				if(DBQueryUtil.isPgsql())
				{
					if (isAPMPlugin) {
						adminHost = "127.0.0.1";
						opmPgsql = path + File.separator + ".." + File.separator + ".." + File.separator + "pgsql";
						mysqlCmd = opmPgsql + "/bin/psql" + " -h " + adminHost + " -U " + adminUser + " -p " + mysqlPort + " -d " + adminDatabase + " -f " + fileName;
						// The array form passes each argument whole, so spaces in paths do not
						// split them. It is used whenever it is set outside the Windows cmd
						// branch.
						psqlCmd = new String[] {opmPgsql + "/bin/psql",  "-h",  adminHost,  "-U",  adminUser,  "-p",  mysqlPort,  "-d",  adminDatabase,  "-f",  fileName};
					} else {
						mysqlCmd="sh bin/insertbulkqueries.sh "+adminHost+" "+adminUser+" "+adminPassword+" "+mysqlPort+" "+adminDatabase+" " + fileName;
					}
				}
				else
				{
					if (isAPMPlugin) {
						opmPgsql = path + File.separator + ".." + File.separator + ".." + File.separator + "mysql";
						mysqlCmd= opmPgsql + "/bin/mysql" + " --socket=" + opmPgsql + "/mysql.sock" + " -h " + adminHost + " -P " + mysqlPort + " -u " + adminUser + " " + adminPassword + " " + adminDatabase + " < " + "\""+ fileName + "\"" + " --default-character-set=utf8 --force";
					} else {
						mysqlCmd="sh bin/insertbulkqueries.sh "+adminHost+" "+mysqlPort+" "+adminUser+" "+adminPassword+" "+adminDatabase+" " + fileName;
					}
				}
			}
			// The command line may hold the database password, so it is masked before logging
			String maskedCmd = adminPassword.length() > 0 ? mysqlCmd.replace(adminPassword, "******") : mysqlCmd;
			AMLog.logSyncInfo("CommDBUtil.execQueries(): mysqlCmd is " + maskedCmd +" \n Condnd:::"+(psqlCmd != null && psqlCmd.length > 0)+" isProcessCmdFailed : "+isProcessCmdFailed);
			Process process = null;
			if (AMAutomaticPortChanger.isWindows() && !isProcessCmdFailed) {
				process = Runtime.getRuntime().exec(new String[] {"cmd", "/C", mysqlCmd});
			} else {
				if (psqlCmd != null && psqlCmd.length > 0) {
					process = Runtime.getRuntime().exec(psqlCmd);
				} else {
					process = Runtime.getRuntime().exec(mysqlCmd);
				}
			}
			int noOfWaits = 20;
			int sleepTime = 1000;
			// One second passes before the streams are attached.
			Thread.sleep(sleepTime);
			int exitVal = -11;
			boolean success = false;
			InputStream is = null;
			InputStream es = null;
			try {
				AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Waiting for the process to terminate ... Executing SQL file : "+fileName);
		
				is = process.getInputStream();
				es = process.getErrorStream();
				// Both output streams are handed to ReaderThread instances started before waitFor,
				// so they are read while the client runs.
				ReaderThread inpThread = new ReaderThread(is, fileName);
				ReaderThread errThread = new ReaderThread(es, fileName);
				inpThread.start();
				errThread.start();
				process.waitFor();
				AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Process terminated. Exit Value is "+process.exitValue());
				// Give the error stream reader one more wait if it has not finished yet
				while(!errThread.isStreamReadFullyWithoutErrors()){
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
					}
					if(!errThread.isStreamReadFullyWithoutErrors()){
						break;
					}
				}
				// Status is reported only when the error reader saw no event or alert failure.
				if(!errThread.isEventAndAlertSynchFailed()){
					sendStatusToManagedServer = true;
				}
				// A flagged command with a nonzero exit switches later Windows runs to the
				// single-string exec.
				if (errThread.isCMDFailed && process.exitValue() != 0)
				{
					isProcessCmdFailed = true;
					AMLog.logSyncDebug("Enterprise Admin: isProcessCmdFailed :"+isProcessCmdFailed +" || File Name "+fileName+" process.exitValue() "+process.exitValue());
				}
			}
			catch (Exception exc) {
				AMLog.logSyncDebug("CommDBUtil.execQueries():Enterprise : Could not execute the command : "+maskedCmd + ". Error : "+exc.getMessage());
				exc.printStackTrace();
			}
		}
		// Without criteria the method returns true at once, skipping the cache refresh and push
		// status.
		if(additionalCriteria==null)
		{
			return true;
		}
		AMLog.logSyncDebug("CommDBUtil.execQueries():additionalCriteria: "+additionalCriteria);
		if(additionalCriteria != null)
		{
			// updateEventCacheInQuickSynch and updateUnManagedNodes are read from their string
			// form; a missing key means false.
			boolean updateEventCacheInQuickSynch = Boolean.valueOf(additionalCriteria.getProperty("updateEventCacheInQuickSynch")).booleanValue();
			if(updateEventCacheInQuickSynch)
			{
				updateEventCache(additionalCriteria);
			}

			boolean updateUnManagedNodes = Boolean.valueOf(additionalCriteria.getProperty("updateUnManagedNodes")).booleanValue();
			if(updateUnManagedNodes)
			{
				DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes());
			}
		}
		boolean pushStatus=Boolean.valueOf(additionalCriteria.getProperty("pushStatus")).booleanValue();
		boolean quickSynch=Boolean.valueOf(additionalCriteria.getProperty("quickSynch")).booleanValue();
		boolean fetchNow=Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
		boolean isPushModelEnabledInMAS=Boolean.valueOf(additionalCriteria.getProperty("isPushModelEnabledInMAS")).booleanValue();
		AMLog.logSyncDebug("CommDBUtil.execQueries():pushStatus="+pushStatus+"\tquickSynch="+quickSynch+"\tisPushModelEnabledInMAS="+isPushModelEnabledInMAS+"    "+additionalCriteria.getProperty("mas_url")+"\tsendStatusToManagedServer:"+sendStatusToManagedServer);
		// The push status goes out only when the file loaded, this is a quick sync, the push model
		// is on in the managed server, and the status was not already pushed.
		if(sendStatusToManagedServer && pushStatus==false && quickSynch==true && isPushModelEnabledInMAS==true){

			ResultSet rs = null;
			int latestEventID = -1;
			String masStartID = additionalCriteria.getProperty("masStartResId");
			String masEndID = additionalCriteria.getProperty("masEndResId");

			try {			
				// Takes the largest event id strictly inside the server's range. With no such
				// event, MAX gives NULL and getInt gives 0.
				String latestEventQuery = "SELECT MAX(ID) FROM Event WHERE ID > " + numericValue(masStartID) + " AND ID < " + numericValue(masEndID);
				
				rs = AMConnectionPool.executeQueryStmt(latestEventQuery);
				if(rs.next()) {
					
					latestEventID = rs.getInt(1);
				}
				
			} 
			catch (Exception e) {
				
				e.printStackTrace();
			} 
			finally {
				
				AMConnectionPool.closeStatement(rs);
			}
			try
			{
				String httpString = additionalCriteria.getProperty("mas_url");
				// The event id goes both in the URL and in the posted "EventID" property. Only a
				// 200 response is logged.
				String servletUrl = httpString+"/servlet/SyncEventServlet?"+"info="+latestEventID;
				HTTPResponse responseFromMAS=null;
				Properties props = new Properties();
				props.setProperty("operation", "setPushModelStatus");
				props.setProperty("status", "true");
				props.setProperty("EventID", latestEventID+"");

				responseFromMAS = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl, "Post", props, null,0);
				int respCode = responseFromMAS.getStatusCode();
				
				if(respCode == 200)
					AMLog.logSyncDebug("CommDBUtil.execQueries():Push Model enabled successfully............");			
			}
			catch(Exception e){
				AMLog.logSyncErr("Exception in enabling push notification",e);
			}
		}
		return true;
	}

	/**
	 * Refreshes the admin's alarm cache and entity list for one managed server's range. Without
	 * fetchNow and with an "eventID", alerts are limited to those modified after "alertModTime" or
	 * whose entity has events newer than that id, and entities are limited to events newer than
	 * it. Otherwise the whole range is reloaded.
	 */
	public static void updateEventCache(Properties additionalCriteria){
		StringBuffer alertQuery = new StringBuffer();
		StringBuffer entityQuery = new StringBuffer();

				String masStartResId = numericValue(additionalCriteria.getProperty("masStartResId"));
				String masEndResId = numericValue(additionalCriteria.getProperty("masEndResId"));
				boolean fetchNow=Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
				alertQuery.append("SELECT ID, GROUPNAME, CREATETIME, SOURCE AS RESOURCE,MMESSAGE AS MESSAGE,SEVERITY,PREVIOUSSEVERITY,CATEGORY,ENTITY,MODTIME AS TIME FROM Alert WHERE SOURCE BETWEEN '");
				alertQuery.append(masStartResId).append("' AND '").append(masEndResId).append("'");

				entityQuery.append("SELECT DISTINCT Entity FROM Event WHERE SOURCE BETWEEN '").append(masStartResId).append("' AND '").append(masEndResId).append("'");

				// fetchNow reloads everything in the range.
				if(!fetchNow){
						String alertModTime = numericValue(additionalCriteria.getProperty("alertModTime"));
						String eventIDFromAdmin = numericValue(additionalCriteria.getProperty("eventID"));
						if(eventIDFromAdmin!=null){
		        					ResultSet rs = null;
				StringBuilder entitybuffer = new StringBuilder("");
 		      	try
 		      	{
						// Entities are collected here to decide whether to filter by entity at
						// all.
						String alertentitysql = "SELECT DISTINCT ENTITY FROM Event where ID > "+eventIDFromAdmin + " AND SOURCE > " + masStartResId + " AND SOURCE <= "+masEndResId
								+ " AND CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')";
 		       
	               		 		rs = AMConnectionPool.executeQueryStmt(alertentitysql);
								 while (rs.next()) 
								 {
									if(entitybuffer.length() == 0)
		           					{
		           							entitybuffer.append("'").append(rs.getString(1)).append("'");
		           					}
		           					else
		           					{
		           							entitybuffer.append(",").append("'").append(rs.getString(1)).append("'");
		           					}
		           				}
		           				AMLog.logSyncDebug("Alert Mod Time::::"+new Date(Long.parseLong(alertModTime))+"    additionalCriteria::::"+additionalCriteria);
  		       	 	} catch (Exception ex)
  		       	 	{
  		       			ex.printStackTrace();
    	   			}finally {
            				AMConnectionPool.closeStatement(rs);
        			}
        			if (entitybuffer.length() > 0) 
        			{
						// Both branches select the same entities: MySQL gets them as a literal
						// list, other types as the subquery text.
						if (DBQueryUtil.isMysql()) {
		            			alertQuery.append(" AND (MODTIME > '").append(alertModTime).append("'").append(" OR ENTITY IN (").append(entitybuffer)
		            					.append(")) and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')");
						} else {
		            			alertQuery.append(" AND (MODTIME > '").append(alertModTime).append("'").append(" OR ENTITY IN (")
		            					.append("SELECT DISTINCT ENTITY FROM Event where ID > "+eventIDFromAdmin + " AND SOURCE > " + masStartResId + " AND SOURCE <= "+masEndResId
		            							+ " AND CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')")
		            					.append(")) and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051')");
						}
             			} else {
 		       			// With no such entities, only the modification time filters the alerts.
 		       			alertQuery.append(" AND MODTIME > '").append(alertModTime).append("'");
        			}

						entityQuery.append(" AND ID > ").append(eventIDFromAdmin);
				}
		}
		// The two refreshes run in separate try blocks, so a failure in one does not stop the
		// other.
		AMCacheHandler cacheEvents = new AMCacheHandler();
		try
		{
			cacheEvents.refreshAlarmCacheInAdminServer(alertQuery.toString());			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		

		try 
		{
			cacheEvents.refreshEntityList(entityQuery.toString());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private static void execute(ArrayList queries)
	{
		Connection con = null;
		Statement ps = null;
		try
		{
			con=AMConnectionPool.getConnection();
			ps=con.createStatement();
			for(int i=0;i<queries.size();i++)
			{
				ps.addBatch((String)queries.get(i));
			}
			ps.executeBatch();
		}
		catch(BatchUpdateException ex)
		{
			AMLog.logSyncErr("Exception while executing queries",ex);
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			AMLog.logSyncErr("Exception while execute",ex);
		}
		finally
		{
			if(ps!=null)
			{
				try
				{
					ps.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}


	public static HashMap getHostandURI(String url){

		HashMap<String, String> map = new HashMap<String, String>();

		try{

			Pattern pat = Pattern.compile("([https|http]+\\:\\/\\/+[^\\/]*)(.*)" );		

			Matcher match = pat.matcher(url);

			if(match.matches()){

				map.put("hostport", match.group(1));

				map.put("uri", match.group(2));
			}
		}
		catch(Exception ex){ex.printStackTrace();	}

		return map;
	}
	
	/**
	 * Deletes the given applications and their related records from the administrator server.
	 * @param applications
	 * @return 1 on success, the SQL error code or -404 on failure
	 * @throws Exception
	 */
	public static int deleteApplications(String[] applications) throws Exception{
		
		Connection con = null;
		Statement ps = null;
		
		try
		{
			con = AMConnectionPool.getConnection();
			ps = con.createStatement();
			
			// A null array queues nothing, and the empty batch still runs.
			for(int i=0;applications != null && i<applications.length;i++){

				ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID ="+applications[i]);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID="+applications[i]);
				ps.addBatch("delete from AM_ManagedObject where RESOURCEID="+applications[i]);
				ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID="+applications[i]);
				ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="+applications[i]);
				ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+applications[i]);
				ps.addBatch("delete from Alert where  SOURCE="+applications[i]);
            		ps.addBatch("delete from Event where SOURCE="+applications[i]);
				
				ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID="+applications[i]);
				if(com.adventnet.appmanager.util.Constants.isIt360)
				{
					ps.addBatch("delete from AM_ManagedObjectData where RESID="+applications[i]);
				}
				ps.addBatch("delete from AM_MO_DowntimeData where RESID="+applications[i]);
				ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID="+applications[i]);

				// Each application's archive tables come from
				// DBUtil.getArchiveingTableNamesForResource and are cleared for that RESID in the
				// same batch.
				ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
				if(list != null)
				{
					for(String tableName : list)
					{
						ps.addBatch("delete from "+tableName+" where RESID="+applications[i]);
					}
				}
				// The cache entry goes as soon as the deletes are queued, before the batch runs,
				// so it is gone even if the batch fails.
				FaultUtil.deleteEventFromCache(applications[i]);
			}
			ps.executeBatch();
		}
		catch(SQLException se)
		{
			AMLog.logSyncErr("Exception while delete application",se);
			// A database error returns the driver's error code, which may be 0.
			return se.getErrorCode();
		}
		catch(Exception e)
		{
			AMLog.logSyncErr("Exception while delete application",e);
			return -404;
		}
		finally
		{
			try
			{
				if(ps != null)
				{
					ps.close();
					ps = null;
				}
	
			}
			catch(Exception ee)
			{
				AMLog.logSyncErr("Deletion failed due to below exception",ee);
			}
		}
		
		return 1;
	}
	/**
	 * Only user type "R" gets a total; other types get -1. The total is the sum of MONITORSCOUNT
	 * over active servers, and COALESCE turns an empty sum into -1.
	 */
	public static int getTotalMonitorCountInAdminServer()throws Exception{
		int total =-1;
		FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
		String usrtype=free.getUserType();
		
		if(usrtype.equals("R")){
		String query="select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERSTATUS=1";
		ResultSet rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next())
					total = rs.getInt("TOTALMONITORS");
				AMConnectionPool.closeStatement(rs);
		}
		
		return total;
	}
	/**
	 * Splits a comma list into names without trimming. A null list makes the tokenizer throw,
	 * which is printed, and an empty list is returned.
	 */
	private static ArrayList getTableList(String tablenames){
		ArrayList tableList = new ArrayList();
			try {
				StringTokenizer tableTokenizer = new StringTokenizer(tablenames,",");
				while (tableTokenizer.hasMoreTokens()) {
					tableList.add(tableTokenizer.nextToken());
				}
			} catch (Exception exc) {
				exc.printStackTrace();
		}
		return tableList;
	} 

	/**
	 * Updates the specific MAS with the monitors associated to the Admin MGs configured for dependent devices.
	 * @param masInfo
	 */
	private static void send_AdminMG_Associcated_MASMonitors_ForDependency(Map masInfo) throws Exception {

		// Only the presence of the key counts for firstTime, not its value.
		boolean firstTime = (masInfo.get("firstTime") != null) ? true : false;
		String masHost = (String) masInfo.get("HOST");
		String serverName = (String) masInfo.get("SERVERNAME");
		/**
		 * Needed this check as if server is an IPV6 server address, the Host address will not be of the form [...]. This is needed for sending HTTPS
		 * request.
		 */
		if (IPV6Util.isIPV6Address(masHost)){
			masHost = "[" + masHost + "]";
		}
		String masSSL_Port = (String) masInfo.get("SSLPORT");
		String state = (String) masInfo.get("STATE");
		String allotedRange = (String) masInfo.get("alottedRangeForMas");
		String masID = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(allotedRange)) + "";

		// Runs on the first sync, or when the server's stored STATE is a failure code
		// doSynchingJob writes (1002 to 1005), so monitors are resent after an outage.
		if (firstTime || state.equals("1002") || state.equals("1003") || state.equals("1004") || state.equals("1005"))
		{
			JSONObject jsObj = new JSONObject();

			ArrayList<String> list = DependentDeviceUtil.getInstance().getListOfDependentDeviceConfiguredAdminMG();
			int size = list.size();
			try {
				
				for(int i=0; i<size; i++){
					String monitorGroupID = list.get(i);
					Hashtable<String, JSONArray> mgTable = DBUtil.getMonitorsInAdminMG(monitorGroupID, allotedRange);
					// The lookup returns monitors per server index. This server's list, possibly
					// null, is stored under the group id.
					JSONArray resourceList =  mgTable.get(masID);
					jsObj.put(monitorGroupID, resourceList);
				}

			} catch (JSONException jse) {
				jse.printStackTrace();
				// A JSON error ends the method quietly, and the sync goes on without sending.
				return;
			}
			ObjectInputStream in = null;
			HTTPResponse ress = null;
			String servletUrl = "https" + "://" + masHost + ":" + masSSL_Port + "/" + "servlet/SyncMonitorInAdminMG";
			try {
				Properties formProps = new Properties();
				formProps.setProperty("operation", "3");
				formProps.setProperty("resourceList", jsObj.toString());
				ress = EnterpriseUtil.sendAsynchRequestToProbe(servletUrl, "Post", formProps, null, 0);
				ress.getStatusCode();
				in = new ObjectInputStream(ress.getInputStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// The reply must be one serialized String. Any other class or proxy is
						// rejected before it is built.
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in response");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in response");
					}
				};
				String resultStr = (String) in.readObject();
				// Only "true", in any case, counts as success; anything else is logged.
				boolean result = Boolean.parseBoolean(resultStr);
				if (!result) {
					AMLog.logSyncDebug("Error while adding Monitors associated to MonitorGroup in managedServer with serverName:" + serverName + " host:" + masHost + " sslPort=" + masSSL_Port);
				}
			} catch (Exception e) {
				AMLog.logSyncDebug("CommDBUtil : " +"send_AdminMG_Associcated_MASMonitors_ForDependency - Error while connecting to " + servletUrl + ". Error message : " + e.getMessage());
				// Rethrown after logging, so doSynchingJob skips the sync request and records the
				// failure.
				throw e;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					AMLog.logSyncErr(e.getMessage(), e);
				}
				if (ress != null) {
					ress.releaseConnection();
				}
			}
		}
	}
	/**
	 * Collects the hotfixes to send to a server. It reads the server's last UPGRADE_TIMESTAMP, or
	 * "0" when it has none, then all completed hotfixes newer than that as three parallel comma
	 * lists. Two hotfixes give e.g. "p1,p2", with checksums and timestamps in the same order.
	 */
	static Map<String,String> getHotfixProps(String masId){
		
		Map<String,String> toRet = new HashMap<String, String>(20); 
		//getting hotfix details timestamp
		String timestampMax = "";
		String hotfixQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXTIMESTAMPDETAILS where masid = "+masId;
		String packageNameComma = "";
		String checksumComma = "";
		String timestampComma = "";
		try
		{
			timestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixQry);
			// A missing row becomes "0", so every completed hotfix is sent.
			timestampMax = timestampMax == null ? "0":timestampMax;
			toRet.put("hotfix_maxTimestamp", timestampMax);
			/** If synch table contains no entry, initializing the timestamp as 0 to get entire hotfix details.
			 * Adding entry for current MAS newly added in AM_HOTFIXTIMESTAMPDETAILS while synching hotfix details
			 * 
			 */
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		//getting hotfix details
		String hotfixQry1 = "select * from AM_HOTFIXDETAILS where UPGRADE_TIMESTAMP > "+timestampMax+" and DOWNLOADSTATUS = '"+"COMPLETED"+"' and UPGRADESTATUS = '"+"COMPLETED"+"'";
		ResultSet rs1 = null;
		String packageName= "";
		String checksum= "";
		String timeStampfromDB = "";
		boolean firstInsert = true;
		try
		{
			rs1 = AMConnectionPool.executeQueryStmt(hotfixQry1);
			while(rs1.next())
			{
				// Read by position, so AM_HOTFIXDETAILS must keep PACKAGENAME, CHECKSUM and
				// UPGRADE_TIMESTAMP as columns 2, 5 and 6.
				packageName = rs1.getString(2);
				checksum = rs1.getString(5);
				timeStampfromDB = rs1.getString(6);
				if(firstInsert)
				{
					packageNameComma = packageName;
					checksumComma = checksum;
					timestampComma = timeStampfromDB;
					firstInsert = false;
				}
				else
				{
					 packageNameComma = packageNameComma + "," +packageName ;
					 checksumComma = checksumComma + "," + checksum;
					 timestampComma = timestampComma + "," + timeStampfromDB;
				}	
			}
			toRet.put("hotfix_packageName", packageNameComma);
			toRet.put("hotfix_checksum", checksumComma);
			toRet.put("hotfix_timestamp", timestampComma);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs1);
		}
		return toRet;
	}
	
	
	/**
	 * Receiving side of getHotfixProps. Each listed package this server does not have yet is
	 * recorded as STARTED and NONE. Then a statement is written that stores the newest local
	 * timestamp for this server on the admin. The three lists are read by the same index, so they
	 * must have equal lengths.
	 */
	public static void synchHotfixDetails(Writer sw, Map algoInfo)
	{
		String serverID = (String) algoInfo.get("serverID");
		String serverType = (String) algoInfo.get("serverType");
		String packageNameComma = (String) algoInfo.get("hotfix_packageName");
		String checksumComma = (String) algoInfo.get("hotfix_checksum");
		String timestampComma = (String) algoInfo.get("hotfix_timestamp");
		String timestampMax = (String) algoInfo.get("hotfix_maxTimestamp");
		String[] packageName = null;
		// An empty list leaves the array null, and the package loop is skipped.
		if(! packageNameComma.equalsIgnoreCase(""))
		{
			packageName = packageNameComma.split(",");
		}
		String[] checksum = null;
		if(! checksumComma.equalsIgnoreCase(""))
		{
			checksum = checksumComma.split(",");
		}
		String[] timestamp = null;
		if(! timestampComma.equalsIgnoreCase(""))
		{
			timestamp = timestampComma.split(",");
		}
		SWMgmtUtil.getRunningBuildNumber();
		if(packageName != null)
		{
			int id = 0;
			try
			{
				// A non-numeric serverID is printed and 0 is used for insertServeridIP, while the
				// text is still used in the queries.
				id = Integer.parseInt(serverID);
			}
			catch(NumberFormatException num)
			{
				num.printStackTrace();
			}
			for (int i = 0; i < packageName.length; i++) 
			{
				// single quotes are doubled so that the values stay inside their SQL literals
				String hotfixDetailsQuery2 = "select count(*) as COUNT from AM_HOTFIXDETAILS"+
					" where serverID=" + serverID+ " and PACKAGENAME='"+packageName[i].replace("'", "''")+"'";	
				int totalCount = 0;
				ResultSet rs = null;
				try
				{
					rs = AMConnectionPool.executeQueryStmt(hotfixDetailsQuery2);
					if(rs.next())
					{
						totalCount = rs.getInt("COUNT");
					}
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeStatement(rs);
				}
				// Only packages with no row for this server are inserted; existing rows are left
				// as they are.
				if(totalCount == 0)
				{
					String hotfixDetailsQuery = "";
					String currentPackageName = packageName[i].replace("'", "''");
					String currentChecksum = checksum[i].replace("'", "''");
					String currentTimestamp = timestamp[i];
					hotfixDetailsQuery = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP" +
							") values ('"+serverID+"','"+currentPackageName+"','"+"STARTED"+"','"+"NONE"+"','"+currentChecksum+"',"+currentTimestamp+")";
					HotFixMgmtUtil.updateHotfixDetails(hotfixDetailsQuery);
					SWMgmtUtil.insertServeridIP(id, serverType, null);
				}
			}
		}
		//getting timestamp of last inserted hotfix in admin
		String hotfixlatestTimestampDetailsQuery = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS order by UPGRADE_TIMESTAMP desc";
		// The newest timestamp across all local hotfix rows, taken from the first row of the
		// descending order.
		String newTimestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixlatestTimestampDetailsQuery);
		
		//updating timstamp details
		if(newTimestampMax != null)
		{
			String hotfixTimestampDetailsQuery = "";
			// "0" means the admin had no row for this server, so it gets an insert; otherwise an
			// update.
			if(timestampMax.equalsIgnoreCase("0"))
			{
				hotfixTimestampDetailsQuery = "insert into AM_HOTFIXTIMESTAMPDETAILS (MASID, UPGRADE_TIMESTAMP)" +
						" values ('"+serverID+"',"+newTimestampMax+")";
			}
			else
			{
				hotfixTimestampDetailsQuery = "update AM_HOTFIXTIMESTAMPDETAILS set UPGRADE_TIMESTAMP="+newTimestampMax+
						" where MASID = "+serverID;	
			}
			try
			{
				sw.write(hotfixTimestampDetailsQuery+";\n");
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Gathers software details to send to a server. The central version, checksum and package come
	 * from SWDetails row SERVERID=1, or from this build with checksum UNKNOWN when that row is
	 * missing. The server's own download, upgrade and backup status are added, plus the primary's
	 * port and protocol from BEFailOver.
	 */
	static Map<String,String> getSWSynchProps(String masId){
		Map<String,String> toRet = new HashMap<String, String>(20); 
		//getting central propertiies
		String swSynchPropsQry1 = "Select RUNNINGVERSION, CHECKSUM, PACKAGENAME from SWDetails where SERVERID=1";
		// Both server rows are read by position, in the order the columns are listed in these
		// selects.
		String swSynchPropsQry2 = "Select DOWNLOADSTATUS,UPGRADESTATUS,SYNCHSTATUS,RUNNINGVERSION,BACKUPREQUIRED from SWDetails where SERVERID=" +masId;
		String currentActiveQry = "select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'";
		
		String version = SWMgmtUtil.getRunningBuildNumber();
		String synchStatus = SWMgmtUtil.getSynchStatus(version) ;
		String centralRunningVerison = "";
		String masRunningVersion = "";
		
		
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		try
		{
			rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
			 if(rs1.next())
			 {
				centralRunningVerison = rs1.getString(1);
				toRet.put( "central_version", centralRunningVerison);
				toRet.put( "central_chksum", rs1.getString(2));
				toRet.put( "central_pkgname", rs1.getString(3));
			 }
			 else
			 {
				 AMLog.logSyncDebug("CommDBUtil.getSWSynchProps : No entry in SWDetails for Admin. Hence sending default admin version : "+version+" to Mas Server ID : "+masId);
				 centralRunningVerison =version;
				 toRet.put( "central_version", version);
				 toRet.put( "central_chksum", "UNKNOWN");
				 toRet.put( "central_pkgname", "");
			 }
			 rs2 = AMConnectionPool.executeQueryStmt(swSynchPropsQry2);
			 if(rs2.next())
			 {
				toRet.put( "downloadStatus", rs2.getString(1));
				toRet.put( "upgradeStatus", rs2.getString(2));
				toRet.put( "synchStatus",  synchStatus);
				toRet.put( "backupRequired", rs2.getString(5));
				masRunningVersion = rs2.getString(4);
				// synchStatus is ENABLED whenever the server already runs the central version,
				// whatever getSynchStatus returned.
				if(centralRunningVerison.equals(masRunningVersion))
				{
					toRet.put( "synchStatus", "ENABLED");
				}
			 }
			 rs3 = AMConnectionPool.executeQueryStmt(currentActiveQry);
			 if(rs3.next())
			{
				// The host is this server's application host name, not the HOSTADDRESS column;
				// only the port and protocol come from the row.
				toRet.put( "admin_host", com.adventnet.appmanager.util.Constants.getAppHostName());
				toRet.put( "admin_port", rs3.getString(2));
				toRet.put( "admin_protocol", rs3.getString(3));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closeStatement(rs2);
				AMConnectionPool.closeStatement(rs3);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return toRet;
	}

	public static void synchSWDetails(Writer sw, Map algoInfo)
	{
		ResultSet rs1 = null, rs2 = null;
		
		try
		{
			String downloadStatus = (String) algoInfo.get("downloadStatus");
			String upgradeStatus =  (String) algoInfo.get("upgradeStatus");
	    	String centralVersion = (String) algoInfo.get("central_version");
	    	String centralChkSum = (String) algoInfo.get("central_chksum");
	    	String centralPkgName = (String) algoInfo.get("central_pkgname");
			String synchStatus = (String) algoInfo.get("synchStatus");
			String serverID = (String) algoInfo.get("serverID");

			//For ARF 
			String serverType=(String)algoInfo.get("serverType");
                        
                        // For backup status
                        boolean backupRequired = Boolean.parseBoolean((String) algoInfo.get("backupRequired"));
	    	
	    	//Setting the AdminServer properties
			Properties adminConnProps = new Properties();
			try
			{
				adminConnProps.setProperty("admin_host",(String) algoInfo.get("admin_host"));
				adminConnProps.setProperty("admin_port",(String) algoInfo.get("admin_port"));
				adminConnProps.setProperty("admin_protocol",(String) algoInfo.get("admin_protocol"));
				EnterpriseUtil.setCurrentAdminServerProps(adminConnProps);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}

			if(serverID != null)
			{
				Integer.parseInt(serverID);
			}
						
			//For MSP checking if the running version is same as the one in DB for the ServerId if not delete from db and insert new row
			String runningVerInDB = DBUtil.getSingleDataFromDB("select RUNNINGVERSION from SWDetails where SERVERID="+serverID);
			String runningVersion = SWMgmtUtil.masRunningVersion;
			if(runningVerInDB != null && !runningVerInDB.equals(runningVersion))
			{
				String cleanupSWDetails = "delete from SWDetails where SERVERID="+serverID;
				SWMgmtUtil.updateSWDetails(cleanupSWDetails);
			}
	    	
			
			// For ARF contains functionality for updating swdetails table and cleaning the swdetails of irrelavant serverid's
			if(serverID != null)
			{
				int sID = Integer.parseInt(serverID);
				SWMgmtUtil.insertServeridIP(sID, serverType, null);
			
				//Get data from swdetails table for peer server i.e primary to standby and vice versa
				String peerServerType = "";
				int peerId = 0;
	      
				if(serverType != null && serverType.equals("PY"))
				{
					peerId =  Integer.parseInt(serverID)+10000;
					peerServerType = "SY";
				}
				else if(serverType != null && serverType.equals("SY"))
				{
					peerId =  Integer.parseInt(serverID) -10000;
					peerServerType = "PY";
				}

				//get the standby server ip address for central DB storage
				String standbyIPAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1");
				if(standbyIPAddress != null)
				{
					SWMgmtUtil.insertServeridIP(peerId, peerServerType,standbyIPAddress);
				}

				//For clear the non required rows in swdetails table
	      
				String deleteIrrelavantRows = "delete from SWDetails where SERVERID not in ("+sID+","+peerId+")";
				SWMgmtUtil.updateSWDetails(deleteIrrelavantRows);
				

			}

			
			//=======================================================================
	    	/*
	    	 * For Managed probe server : If the managed probe server setup is performed using the LOCAL setup 
	    	 * no entry would have been made in the swdetails table and hence first we have to insert the data 
	    	 * if not present 
	    	 */
	    	
	    	String newSWVersion = DBUtil.getSingleDataFromDB("select NEWVERSION from SWDetails where SERVERID="+serverID);
	    	if(newSWVersion == null)
	    	{
	    		String dStatus = downloadStatus; 
	    		String uStatus = upgradeStatus; 
              
	    		if(runningVersion.equals(centralVersion))
	    		{
	    			dStatus = "COMPLETED";
	    			uStatus = "COMPLETED";
	    		}
	    		if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(upgradeStatus)) dStatus = "NONE";
	    		if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(downloadStatus)) uStatus = "NONE";
              	    		

	    		String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values ('"+serverID+"','"+SWMgmtUtil.masRunningVersion+"','"+escapeQuotes(centralVersion)+"','UNKNOWN','"+escapeQuotes(dStatus)+"','"+escapeQuotes(uStatus)+"','"+escapeQuotes(centralPkgName)+"','"+escapeQuotes(synchStatus)+"','" +backupRequired + "')";
	    		SWMgmtUtil.updateSWDetails(swDetailsQry);
	    	}


			if(!"NONE".equals(downloadStatus))
			{
				AMLog.logUpgradeDebug("Initiate Download in Thread");
				new Thread()
        		{
        				public void run(){
        				try{
        				SWMgmtUtil.doSWDownloadCheck(downloadStatus,centralVersion, centralChkSum, centralPkgName, "", synchStatus, serverID);
        				}catch(Exception e){
        					int chkId =  -10;
        					String rsn = FormatUtil.getString("am.download.failed.globalconfig.messages");
        					com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(rsn, chkId, null, null, rsn);
        					e.printStackTrace();
        				}
        			}
        		
        		}.start();
				if("STARTED".equals(upgradeStatus) || "IN_PROGRESS".equals(upgradeStatus))
				{
					AMLog.logUpgradeDebug("Initiate Upgrade in Thread");
					// If the running version is latest all tasks related to swmgmt should cease
					if(runningVersion.equals(newSWVersion))
					{
						String updateQry = "update SWDetails set UPGRADESTATUS='COMPLETED', RUNNINGVERSION=NEWVERSION where SERVERID="+serverID;
						SWMgmtUtil.updateSWDetails(updateQry);
					}
					else
					{
						new Thread(){
	              			public void run (){
	    						SWMgmtUtil.doSWUpgradeCheck(upgradeStatus, centralVersion, centralChkSum, centralPkgName,synchStatus,serverID,backupRequired);
	              			}
	              		}.start();
					}
				}
			}
			if(!"COMPLETED".equals(upgradeStatus))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				//update primary server bundle properties into central database
				String swSynchPropsQry1 = "Select SERVERID,RUNNINGVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID="+serverID;
				String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+serverID;;
	       	
	       		String dStatus = downloadStatus; 
	    		String uStatus = upgradeStatus; 
              
	    		if("STARTED".equals(upgradeStatus)) uStatus = "IN_PROGRESS";
	    		if(runningVersion.equals(centralVersion)) uStatus = "COMPLETED";	    		


				String serverid  = serverID, chksum = "";
	    		try
	    		{
					rs1=AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
	    			if(rs1.next())
	    			{
	    				serverid = rs1.getString(1);
						runningVersion = rs1.getString(2);
	    				dStatus = rs1.getString(3);
	    				chksum = rs1.getString(5);
	    			}
	    		}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
	    		
	    		String updateSql = "update SWDetails SET RUNNINGVERSION='"+runningVersion+"',DOWNLOADSTATUS='"+dStatus+"',UPGRADESTATUS='"+uStatus+"',CHECKSUM='"+chksum+"',NEWVERSION='"+centralVersion+"' where SERVERID="+serverid;				
	    		sw.write(updateSql+";\n");
	       
	    		//update secondary serverinformation into central DB if update is invoked from primary
	    		try
	    		{
					rs2=AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
					if(rs2.next())
		        	{
						String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"',UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"',NEWVERSION='"+rs2.getString("NEWVERSION")+"' where SERVERID="+rs2.getString("SERVERID")+"";
						sw.write(updatePeerSWDetails+";\n");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if("COMPLETED".equals(upgradeStatus))
			{
				String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+serverID;;
				rs2=AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
				if(rs2.next())
		    	{
					String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+rs2.getString("RUNNINGVERSION")+"',DOWNLOADSTATUS='"+rs2.getString("DOWNLOADSTATUS")+"',UPGRADESTATUS='"+rs2.getString("UPGRADESTATUS")+"',CHECKSUM='"+rs2.getString("CHECKSUM")+"',NEWVERSION='"+rs2.getString("NEWVERSION")+"' where SERVERID="+rs2.getString("SERVERID")+" and UPGRADESTATUS <> 'COMPLETED'";	    		
					sw.write(updatePeerSWDetails+";\n");
				}
			}
       
			/*
			 * For 'Managed Probe servers'
			 * Central server might sometimes send a compltetd status to probe 
			 * for upgrade although the VERSION is not the same between the both the servers. 
			 * In the above scenario the updateSql if covered in the next two lines 
			 * 
			 */
	
	 		String getRunningVersion = "select RUNNINGVERSION from SWDetails where SERVERID="+serverID;
 			String probeRunningVersion = DBUtil.getSingleDataFromDB(getRunningVersion);
 			
 			if("COMPLETED".equals(upgradeStatus) && !probeRunningVersion.equals(centralVersion))
 			{
				String updateSql = "update SWDetails SET RUNNINGVERSION="+probeRunningVersion+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+centralVersion+"' where SERVERID="+serverID;				
	    		sw.write(updateSql+";\n");
				AMLog.logUpgradeDebug("Central is showing upgrade status as COMPLETED, But Probe running Version and Central's are different. Hence resetting the Probe values using query "+updateSql);
 			}

     }	
	 catch (Exception ex)
	 {
	    	ex.printStackTrace();
	 }
	 finally
	 {
			AMConnectionPool.closeResultSet(rs1);
	 		AMConnectionPool.closeResultSet(rs2);
	 }
 }
	
	
	public static void doManagedServerAPIKeyCheck(Writer sw, Map algoInfo) throws Exception{

		String managedServerAPIKeyFromAdmin = (String) algoInfo.get("MSAPIkeys");
		int managedServerID = EnterpriseUtil.getManagedServerIndex();

		if(managedServerAPIKeyFromAdmin.equalsIgnoreCase("firstTime")){
			syncManagedAPIKey(sw);
		}else{

			String APIKey = null;
			ResultSet rs = null;
			try{	

				String query = "select "+DBQueryUtil.decodeToString("APIKEY")+ " as APIKEY from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
				rs = AMConnectionPool.executeQueryStmt(query);

				while(rs.next()){
					APIKey =  rs.getString("APIKEY");
				}
				AMConnectionPool.closeStatement(rs);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
	            AMConnectionPool.closeStatement(rs);
			}


			if(APIKey!=null && !APIKey.equalsIgnoreCase("") && !managedServerAPIKeyFromAdmin.equalsIgnoreCase(APIKey)){
				String updateQuery="UPDATE AM_MAS_SERVER_EXT SET APIKEY="+DBQueryUtil.encode(APIKey,"ADMIN_SYNC_DELIMITER")+" WHERE SERVERID="+managedServerID;
				sw.write(updateQuery + ";\n");
			}
		}
	}
	
	public static void synchAMARGS(Writer writer) throws Exception{

		if( !DBUtil.getGlobalConfigValueasBoolean("am.managed.server.am.args.synched") || (syncArgsData && isMODataSynched )){	

			List<String> monList=ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
			for(String monType:monList){
				String colNames=DBQueryUtil.escapeDBColumn("resourceid")+",";
				ArrayList al = NewMonitorUtil.getArgsforConfMon(monType);
				if(al != null){
					ArrayList args_names = (ArrayList)al.get(0);
					if( args_names.size() > 0){
						String typeid=com.adventnet.appmanager.util.Constants.getTypeId(monType);
						if(typeid!=null && !typeid.equals("-1")){
							String qry = "select * from AM_ARGS_"+typeid;
							try{
								List<String> columnList = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
								int len=columnList.size();
								for(int i=0;i<columnList.size();i++){
									if(i<len-1){
										colNames+=(DBQueryUtil.escapeDBColumn(columnList.get(i))+",");
									}else{
										colNames+=DBQueryUtil.escapeDBColumn(columnList.get(i));
									}
								}
								qry = "select "+colNames+" from AM_ARGS_"+typeid;
							}catch(Exception e){
								e.printStackTrace();
							}
							writeSQL(qry, writer, "AM_ARGS_"+typeid);
						}
					}
				}
			}
			writeSQL("select * from AM_MX4J_EXT_INFO", writer, "AM_MX4J_EXT_INFO");
			DBUtil.insertIntoGlobalConfig("am.managed.server.am.args.synched","true");
			syncArgsData = false;
		}
	}

	public static void syncSecServerStatus(Writer out,int secServerID) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select "
					+ "SERVERROLE from  BEFailOver where SERVERROLE = 'STANDBY' AND LASTCOUNT != '-1'");
			if (rs.next()) {
				out.write("update AM_MAS_SERVER set STATE ='1008' where ID ='"
						+ secServerID + "';\n");
			} else {
				out.write("update AM_MAS_SERVER set STATE='1002' where ID ='"
						+ secServerID + "';\n");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
            AMConnectionPool.closeStatement(rs);
		}
	}
	
	
	public static HashMap<String, String> getHealthAvailabilityDetails(String resID, String resType) throws Exception {
		HashMap<String, String> heAvMap = new HashMap<String, String>();
		String healthid = resID+"_"+AMAttributesCache.getHealthId(resType); 
		String availid = resID+"_"+AMAttributesCache.getAvailabilityId(resType); 
		HashMap healthEntitys = FaultUtil.getLatestEvent(healthid);
		HashMap availEntitys = FaultUtil.getLatestEvent(availid);
		String healthstatus="";
		String availstatus="";
		String healthstatusStr = "";
		String availstatusStr = "";
		String healthMsg = ""; 
		String availMsg = "";
		String availModTime = null;
		String healthModTime = null;

		if(healthEntitys!=null){
			healthstatus =(String)healthEntitys.get("SEVERITY")!=null?(String)healthEntitys.get("SEVERITY"):"-";
			if(healthstatus.equals("5")){
				healthstatusStr = "clear";
			}else if(healthstatus.equals("4")){
				healthstatusStr = "warning";
			}else if(healthstatus.equals("1")){
				healthstatusStr = "critical";
			}else{
				healthstatusStr = "UnKnown";
			}
			healthMsg =(String)healthEntitys.get("MESSAGE")!=null?(String)healthEntitys.get("MESSAGE"):"-";
			if(healthEntitys.containsKey("TIME")){
				healthModTime = (String)healthEntitys.get("TIME");
			}
		}else{
			healthstatus="-";
			healthstatusStr = "UnKnown";
			healthMsg = "-";
			healthModTime = "-";
		}

		if(availEntitys!=null){
			availstatus =(String)availEntitys.get("SEVERITY")!=null?(String)availEntitys.get("SEVERITY"):"-";
			if(availstatus.equals("5")){
				availstatusStr = "up";
			}else if(availstatus.equals("1")){
				availstatusStr = "down";
			}else {
				availstatusStr = "UnKnown";
			}
			availMsg =(String)availEntitys.get("MESSAGE")!=null?(String)availEntitys.get("MESSAGE"):"-";
			if(availEntitys.containsKey("TIME")){
				availModTime = (String)availEntitys.get("TIME");
			}

		}else{
			availstatus="-";
			availstatusStr = "UnKnown";
			availMsg = "-";
			availModTime = "-";
		}
		heAvMap.put("HEALTHSEVERITY", healthstatus);
		heAvMap.put("HEALTHSTATUS", healthstatusStr);
		heAvMap.put("HEALTHMESSAGE", healthMsg);
		heAvMap.put("AVAILABILITYSEVERITY", availstatus);
		heAvMap.put("AVAILABILITYSTATUS", availstatusStr);
		heAvMap.put("AVAILABILITYMESSAGE", availMsg);
		heAvMap.put("AVAILABILITYMODTIME", availModTime);
		heAvMap.put("HEALTHMODTIME", healthModTime);
		return heAvMap;
	}
}
