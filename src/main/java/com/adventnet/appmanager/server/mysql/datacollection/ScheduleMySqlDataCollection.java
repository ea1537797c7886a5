/*
 * Schedules, checks and removes MySQL monitors for the data collection framework through the
 * AMDCInf methods. ScheduleDataCollection waits until the framework holds a MYSQL CollectData for
 * the monitor. It then records the poll interval, writes the credentials through
 * updateCredentials, marks the managed object with DCSTARTED=2 and hands the collect data to
 * AMDataCollectionHandler for scheduling. CheckAuthentication checks the host, port and database
 * name, opens a JDBC connection with timeouts, runs "show variables" and turns any failure into a
 * message for the user. deleteDataCollection stops collection, clears the monitor's MySQL tables,
 * caches and process files, and removes its topology and managed objects. main is a command-line
 * check that tries discovery and connection with both the resolved host name and the IP address.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class ScheduleMySqlDataCollection implements AMDCInf {
	@Override
	public boolean ScheduleDataCollection(Properties p){
		// This parse runs before the try, so a missing or non-numeric pollinterval throws
		// NumberFormatException to the caller instead of returning false.
		int poll = Integer.parseInt(p.getProperty("pollinterval"));//get from properties
		String name = p.getProperty("name");//get from properties
		String displayname = p.getProperty("displayname");//get from properties

		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		CollectData col = null;
		try
		{
			// Any value other than "true", or no value at all, parses to false. On the
			// credentials-only path the caller must supply "id", because updateCredentials reads
			// RESOURCEID from it.
			boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials","false"));
			if(updateOnlyCredentials)
			{
				return updateCredentials(p);
			}
			// wait until the collect data object is available
			while(col==null){
				try{
					col  = api.getCollectData(name,"MYSQL");
				}
				catch(Exception e){
				}
				// The sleep also runs after a successful lookup, so this step always takes at
				// least 200 ms.
				Thread.sleep(200);
			}

			AMDataCollectionHandler.getInstance().updateCollectData(name,"MYSQL",poll,true);

			// The returned instance is not kept; the later calls go through the static
			// AMConnectionPool methods.
			AMConnectionPool.getInstance();

			// Fetches the same collect data again and casts it to ResourceConfig to get the
			// resource id, while col is kept for scheduling.
			ResourceConfig res = (ResourceConfig)api.getCollectData(name,"MYSQL");
			String updatequery = "";
			// This must be set before updateCredentials, which takes RESOURCEID from "id".
			p.setProperty("id",String.valueOf(res.getresourceID()));
			// If the credential write fails, the method returns before the display name or
			// DCSTARTED is written and before anything is scheduled.
			if(!updateCredentials(p)){
				return false;
			}
			// Only the query that also renames the monitor is passed to
			// EnterpriseUtil.addUpdateQueryToFile; the query that sets only DCSTARTED is not.
			if(displayname == null){
				updatequery = "update AM_ManagedObject set DCSTARTED=2 where RESOURCEID='"+ res.getresourceID() +"'";
			}
			else{
				updatequery = "update AM_ManagedObject set DISPLAYNAME='"+escapeQuotes(displayname)+"',  DCSTARTED=2 where RESOURCEID='"+ res.getresourceID() +"'";
				EnterpriseUtil.addUpdateQueryToFile(updatequery);
			}
			AMConnectionPool.executeUpdateStmt(updatequery);
		}
		catch(Exception e){
			// Failures in the wait, the framework update or the SQL updates all end here, so
			// collection is never scheduled for them.
			AMLog.fatal("MySQL\t: Datacollection scheduling failed for MySQL server @ "+name+" due to "+e.getMessage());
			e.printStackTrace();
			return false;
		}
		AMDataCollectionHandler.getInstance();
		// This call is outside the try, so an exception from scheduling reaches the caller instead
		// of producing false.
		AMDataCollectionHandler.scheduleDataCollection(col,true);
		return true;
	}

	// doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeQuotes(String value) {
		// For example, it's becomes it''s; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	// host and database name must not carry JDBC URL delimiters or connection properties
	private static boolean isPlainUrlPart(String value) {
		// A null value counts as plain, so only the characters of a non-null value are checked.
		if (value == null) {
			return true;
		}
		for (int i = 0; i < value.length(); i++) {
			// Rejects the value if it contains any of the eight characters / ? & # = , ( ). For
			// example, "sales?user=x" fails at the '?'.
			if ("/?&#=,()".indexOf(value.charAt(i)) != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts a value that parses as an int and whose trimmed form starts with a digit. "3306" and
	 * " 3306 " pass; "-1" and "+3306" fail at the first-character test; null fails through the
	 * caught NullPointerException.
	 */
	private static boolean isPortNumber(String value) {
		try {
			Integer.parseInt(value.trim());
			return value.trim().length() > 0 && Character.isDigit(value.trim().charAt(0));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the user name, the "instance" value as DATABASENAME, the encoded password and a
	 * waiting message in one UPDATE keyed by the "id" property. Any exception is printed and
	 * reported as false.
	 */
	private boolean updateCredentials(Properties p) {
		String username = null;
		String password = null;
		username = p.getProperty("username");
		password = p.getProperty("password");
		String resourceid = p.getProperty("id");
		String instance = p.getProperty("instance");


		try
		{

			// The result of encodetoBytes goes into the query as it is returned, with no quotes or
			// escaping, unlike the quoted and escaped text columns.
			String updatequery = "update AM_RESOURCECONFIG set USERNAME='"+escapeQuotes(username)+"', DATABASENAME='"+escapeQuotes(instance)+"', PASSWORD="+DBQueryUtil.encodetoBytes(password)+", ERRORMSG='Data Collection configured. Kindly wait till the next polling interval' where RESOURCEID='"+escapeQuotes(resourceid)+"'";
			AMConnectionPool.executeUpdateStmt(updatequery);

			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns Properties with "authentication" set to passed or failed and an "error" text.
	 * "exception" is added only on failure and holds the raw driver message.
	 */
	@Override
	public Properties CheckAuthentication(Properties p) {

		Properties toreturn = new Properties();
		String host     = p.getProperty("HOST");
		String port     = p.getProperty("PORT");  
		String user     = p.getProperty("username");
		String pass     = p.getProperty("password");
		String instance = p.getProperty("instance");

		Connection con = null;
		java.sql.Driver d = null;
		Statement stmt = null;
		ResultSet rs = null;
		String error = null;
		String exception =null;
		String helpLink= null;


		try
		{
			// The driver is loaded by class name through reflection; if that fails, the method
			// returns a classpath error before the input is checked.
			d = (java.sql.Driver)Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		}
		catch (Exception e) {
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("am.webclient.hostdiscovery.mysql.classpath.error"));
			AMLog.debug("MySQL : Authentication check "+toreturn.getProperty("authentication") + " as "+toreturn.getProperty("error") + " for mysql in "+host+" : "+port);
			return toreturn ;
		}

		// These checks run before the URL is built, so host and instance cannot carry extra path
		// or connection parameters into it, and the port must be numeric.
		if(!isPlainUrlPart(host) || !isPlainUrlPart(instance) || !isPortNumber(port)){
			toreturn.setProperty("authentication", "failed");
			toreturn.setProperty("error", FormatUtil.getString("Unable to connect to Mysql."));
			AMLog.debug("MySQL : Authentication check "+toreturn.getProperty("authentication") + " as "+toreturn.getProperty("error") + " for mysql in "+host+" : "+port);
			return toreturn ;
		}

		String url = "jdbc:mysql://" + host + ":" + port + "/" + instance+"?characterEncoding=UTF-8";


		Properties p1 = new Properties();
		// Properties extends Hashtable and rejects null values, so a null username throws here,
		// outside any try, and the exception reaches the caller.
		p1.put("user", user);

		if(pass!=null){
			p1.put("password", pass);
		}

		else{
			p1.put("password", "");
		}

		// The socketTimeOut constant is multiplied by 1000 for the driver's connectTimeout and
		// socketTimeout properties, which take milliseconds.
		p1.put("connectTimeout",String.valueOf(Constants.socketTimeOut*1000));
		p1.put("socketTimeout",String.valueOf(Constants.socketTimeOut*1000));	

		try
		{
			// By the JDBC Driver contract, connect returns null when the driver does not accept
			// the URL.
			con= d.connect(url, p1);

			if(con!=null){
				try{
					Statement s=con.createStatement();
					// A trivial query shows that the account can run statements. A SQLException
					// here sets error, which makes the result fail, but leaves exception null.
					ResultSet rs1=s.executeQuery("show variables");
					if(rs1.next()){
						rs1.close();
						s.close();
					}
				} catch (SQLException e) {
					error = e.getMessage();
					AMLog.fatal("MySQL : Unable to execute query in MySQL server " + host + " running at port: " + port + " for the user: " + user + " due to the error message:" + e.getMessage());
				} 
			}
			con.close();
		}	
		catch(Exception e){
			error = e.getMessage();
			// The text shown to the user is cut at the first '*'. For example, "Access
			// denied*detail" becomes "Access denied", while error keeps the full text for the
			// matching below.
			int i1=e.getMessage().indexOf('*');
			if(i1!=-1){
				exception=error.substring(0,error.indexOf("*"));
			}
			else{
				exception=e.getMessage();	
			}
			// The matches are substring tests and the first one wins. A message containing both
			// "ConnectException" and "Unknown database" is reported as the server being down.
			if(error.indexOf("NoRouteToHostException")!=-1){
				error="The Machine is down.";
			}
			else if(error.indexOf("ConnectException")!=-1){
				error="MySql Server is down.";
			}
			else if(error.indexOf("Unknown database")!=-1){
				error=FormatUtil.getString("am.mysql.databasename.wrong");
			}
			else if(error.indexOf("Host") != -1 && error.indexOf("not allowed to") != -1){
				error="The MySQL Server is not accessible from the Applications Manager Server host.";
			}				
			else if(error.indexOf("Client does not support authentication protocol requested by server; consider upgrading MySQL client") != -1){
				helpLink = FormatUtil.getString("am.webclient.mysql.upgrade.client.error.message");
				error = "";
			}
			else{
				error="Unable to connect to Mysql.";
			}
			e.printStackTrace();
			try
			{ 
				con.close();
			}
			catch (Exception ex) 
			{
				con = null;
			}

		}


		// error stays null only when the connection and the probe query both succeed.
		if(error == null) {
			toreturn.setProperty("authentication","passed");
			toreturn.setProperty("error","Authentication Details are correct");
		}
		else{
			toreturn.setProperty("authentication","failed");
			if(helpLink ==null){
				toreturn.setProperty("error", FormatUtil.getString(error)+ " <br>" + FormatUtil.getString("Error Message") + ":<br> " + exception);
			}else{
				toreturn.setProperty("error", FormatUtil.getString(error)+ " <br>" + FormatUtil.getString("Error Message") + ":<br> " + exception + "<br>"+helpLink);
			}			
			toreturn.setProperty("exception", exception);
		}                                                                   
		// Logged at fatal level for every outcome, whether the check passed or failed.
		AMLog.fatal("MySQL : Authentication check "+toreturn.getProperty("authentication") + " for the MySQL server in  "+host+" at port : "+port+" with user name : "+user+" (Database Name : "+instance+" ) gave the message :" + toreturn.getProperty("error") );
		return toreturn;
	}

	@Override
	public boolean deleteDataCollection(int resourceid,Properties p){
		TopoAPI tapi = null;		
		ResultSet rs = null; 

		AMConnectionPool.getInstance();

		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("RESOURCETYPE");
		String resourcedetails="select * from AM_ManagedObject where RESOURCEID="+resourceid+"";
		// The name and type are read from AM_ManagedObject only when either one is missing. If no
		// row exists, the method returns false before anything is deleted.
		if(resourcename==null || type == null){
			try
			{
				rs = AMConnectionPool.executeQueryStmt(resourcedetails);
				if(rs.next()){
					resourcename = rs.getString("RESOURCENAME");
					type=rs.getString("TYPE");
				}
				else
				{
					AMConnectionPool.closeStatement(rs);
					return false;
				}
				if(rs!=null){AMConnectionPool.closeStatement(rs);}
			}
			catch(Exception e){
				e.printStackTrace();
				try{
					if(rs!=null){AMConnectionPool.closeStatement(rs);}
				}
				catch(Exception ex){
				}
				return false;
			}
		}
		try
		{
			tapi=(TopoAPI)NmsUtil.getAPI("TopoAPI");
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		// This collects the DataBase-type children of this monitor. Together with the monitor id
		// already in v, they are used for the DB tuning delete and deleteMO.
		String dbquery="select  AM_ManagedObject.RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='DataBase'";
		Vector v = new Vector();
		// The monitor's own id goes first, so the DB tuning delete and deleteMO cover the monitor
		// together with its DataBase children.
		v.add(String.valueOf(resourceid));
		try
		{
			rs = AMConnectionPool.executeQueryStmt(dbquery);
			while(rs.next()){
				v.add(String.valueOf(rs.getInt(1)));
			}
			if(rs!=null){AMConnectionPool.closeStatement(rs);}

		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		try
		{
			if(resourcename!=null){
				// A failure to stop the framework collection is printed, and the deletion goes on.
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,"MYSQL");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		try
		{
			// All these deletes share one try, so a failing statement skips the remaining deletes
			// and the cache removals, but the method still continues to the file cleanup.
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLDETAILS where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLPERFORMANCE where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLSERVERTUNING where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLTABLELOCKS where RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLMEMORY where RESOURCEID="+resourceid+"");

			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLDBTUNING where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v));
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQL_GROUPREPL_MEMBER_INFO where "+"RESOURCEID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_MYSQL_GROUPREPL_MEMBER_STATS where "+"RESOURCEID="+resourceid+"");

			// The new object is discarded; the static conftable and cacheblocksize maps, both
			// keyed by resource name, are cleared of this monitor.
			new MySqlDataCollector();
			MySqlDataCollector.conftable.remove(resourcename);
			MySqlDataCollector.cacheblocksize.remove(resourcename);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		try
		{
			boolean delurl = false;
			String temp = new File(".").getAbsolutePath();
			// Drops the final character of the absolute path of ".", so "/opt/app/." becomes
			// "/opt/app/".
			String nmshome = temp.substring(0, temp.length() - 1);

			File contentFile=new File(nmshome+"html/Data/MySQLMonitor/MySqlProcess/"+resourceid);
			File content[] = contentFile.listFiles();
			// listFiles returns null when the directory does not exist. Only plain files are
			// deleted, so any subdirectory makes the directory delete fail, and the debug info
			// rows are then kept.
			if(content != null){
				for(int i=0;i<content.length;i++){
					if(content[i].isFile()){
						content[i].delete();
					}
				}
				delurl = true;
			}
			if(delurl){
				delurl = contentFile.delete();
			}
			if(delurl){
				AMConnectionPool.executeUpdateStmt("delete from AM_MONITOR_DEBUG_INFO where RESOURCEID="+resourceid+"");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{

			// The topology object is looked up by the resource name; the monitor is removed from
			// there only if it is found.
			InetService mo =(InetService) tapi.getByName(resourcename);
			if(mo!=null)
				tapi.deleteObject(mo,false,false);

			// The result of deleteMO decides the return value. If this block throws, the method
			// returns false.
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Command-line check: host, port, database and user are required, and the password is
	 * optional. Fewer than four arguments print the usage and exit with status 0.
	 */
	public static void main(String args[]){

		try{

			if(args.length<4) {
				System.out.println("\n The correct usage is <Script Name>"+ "  Database_Host_Name  Port_Number  Database_Name  Username  Password \n");
				System.exit(0);
			}

			String hostname = args[0];
			String ip = args[0];
			String portno = args[1];
			String databasename = args[2];			
			String username = args[3];
			String password = "";

			// The password is read only when exactly five arguments are given, so with six or more
			// it stays empty.
			if(args.length==5){
				password=args[4];
			}

			Properties p = new Properties();
			p.put("user", username);

			p.put("password", password);



			Connection con = null;
			java.sql.Driver d = null;
			ResultSet rs = null;
			Statement stmt = null;
			boolean method_hostname = false;
			boolean method_hostip = false;


			try
			{
				// If resolution fails, hostname keeps the raw argument; the IP lookup below then
				// resolves whatever hostname holds.
				hostname = java.net.InetAddress.getByName(args[0]).getCanonicalHostName();
			}
			catch (Exception e) { 

				System.out.println("\n Problem in getting the fully qualified hostname name for host " + hostname + " \n");
				e.printStackTrace();
			}

			try
			{
				ip = java.net.InetAddress.getByName(hostname).getHostAddress();
			}
			catch (Exception e) { 

				System.out.println("\n Problem in getting ip address for the host " + ip + " \n");
				e.printStackTrace();
			}


			try
			{
				d = (java.sql.Driver)Class.forName("org.gjt.mm.mysql.Driver").newInstance();
			}
			catch (Exception e) {
				System.out.println("\n The class path for MySQL jars are not properly set \n");
				System.exit(0);
			}

			// These URLs have no characterEncoding parameter and do not go through the host and
			// database checks that CheckAuthentication uses.
			String url_hostname = "jdbc:mysql://" + hostname + ":" + portno + "/" + databasename;
			String url_ip = "jdbc:mysql://" + ip + ":" + portno + "/" + databasename;

			p.put("connectTimeout",String.valueOf(Constants.socketTimeOut*1000));
			p.put("socketTimeout",String.valueOf(Constants.socketTimeOut*1000));

			DiscoveryInfo discInfo = new DiscoveryInfo();
			discInfo.setTargetAddress(hostname);
			// A non-numeric port throws NumberFormatException here, which the outer catch reports
			// as a generic connection error.
			discInfo.setPortNo(Integer.parseInt(portno));
			long start = System.currentTimeMillis();
			MysqlDiscovery mysql = new MysqlDiscovery();
			// Discovery runs twice, first by host name and then by IP address, and each run is
			// timed on its own.
			if(mysql.checkResourceType(discInfo,Constants.socketTimeOut))
			{				
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno + " successfull after " + (System.currentTimeMillis()-start)+" ms \n");				
			}
			else
				System.out.println("\n Discovery for database using hostname " + hostname + " and port number " + portno + " failed after " + (System.currentTimeMillis()-start)+" ms \n");

			discInfo.setTargetAddress(ip);
			start = System.currentTimeMillis();
			if(mysql.checkResourceType(discInfo,Constants.socketTimeOut))
			{				
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno + " successfull after " + (System.currentTimeMillis()-start)+" ms \n");		
			}
			else
				System.out.println("\n Discovery for database using ip address " + ip + " and port number " + portno + " failed after "  + (System.currentTimeMillis()-start)+" ms \n");



			try
			{
				long t1 = System.currentTimeMillis();
				// Both connection attempts always run. con keeps the second connection when it
				// succeeds, otherwise the first.
				con = d.connect(url_hostname,p);
				long t2 = System.currentTimeMillis();
				method_hostname = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_hostname + " and user "+ username + " after " + (t2-t1) + " ms \n");
			}
			catch (Exception e) {

				System.out.println("\n Unable to connect to MySQL server while using the url-> " + url_hostname + " and user "+ username + " \n");
				e.printStackTrace();
			}

			try
			{
				long t1 = System.currentTimeMillis();
				con = d.connect(url_ip, p);
				long t2 = System.currentTimeMillis();

				method_hostip = true;
				System.out.println("\n Connection successfully established while using the url-> " + url_ip + " and user "+ username + " after " + (t2-t1) + " ms \n");
			}
			catch (Exception e) {

				System.out.println("\n Unable to connect to MySQL server while using the url-> " + url_ip + " and user "+ username + " \n");
				e.printStackTrace();
			}

			// The probe query runs only if at least one attempt connected.
			if(method_hostname || method_hostip)
			{
				try
				{
					stmt=con.createStatement();
					long t1 = System.currentTimeMillis();
					rs=stmt.executeQuery("show variables");
					long t2 = System.currentTimeMillis();					
					if(rs.next())
					{
						System.out.println("\n Query successfully executed after " + (t2-t1) + " ms \n");
					}
					rs.close();
					stmt.close();
					con.close();
				}
				catch(Exception e)
				{
					rs=null;
					stmt=null;
					// If this close throws, the exception is caught and reported by the outer
					// catch.
					con.close();
					System.out.println("\n Unable to execute query \n");
					e.printStackTrace();
				}
			}
		}
		catch(Exception exp)
		{
			System.out.println("\n Error occured while connecting to the database \n");
			exp.printStackTrace();
		} 
	}
}
