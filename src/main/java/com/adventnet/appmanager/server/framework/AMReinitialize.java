/*
 * Reinitializes the monitoring database from the command line. MODE ALL drops the whole database,
 * and MODE DATA drops the collected-data tables while keeping configuration. main parses the
 * flags, loads connection settings into static fields and checks that the database exists and can
 * be reached. It then refuses to run while am.lock is present, and checks that the caller is an
 * admin before calling reInitializeDB. The other methods read the static fields set by
 * initializeParams, so it must run first.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import jdbc.DropSchema;

public class AMReinitialize {	
	/**
	 * Database type from the config file, such as pgsql, mysql or mssql; it is compared without
	 * regard to case to pick the SQL dialect and the default database.
	 */
	private static String dbType = null;
	/**
	 * Target database name parsed from the configured URL and cut at the first semicolon; getURL
	 * also uses it as the text to replace.
	 */
	private static String dbName = null;
	/**
	 * Parsed conf/database_params.conf, the source of the URL, driver and credentials for every
	 * connection.
	 */
	private static DBParamsParser dbpp = null;

	public static void main(String[] args) 
	{		
		// Fewer than six arguments cannot hold the three flag/value pairs; printUsage exits with
		// code 1, so nothing below runs.
		if(args.length < 6){
			printUsage();
		}
		Hashtable inputs = parseCmdParameters(args);
		
		if(inputs.get("USER") == null || 
				inputs.get("PASS")== null ||
				inputs.get("MODE") == null ){
			
			printUsage();			
		}

		// Only ALL and DATA pass, and the comparison is case-sensitive, so "data" exits with code
		// 1 before any database work.
		if(!(((String)inputs.get("MODE")).equals("ALL") || ((String)inputs.get("MODE")).equals("DATA"))){
			StartUtil.printStr("The options for MODE are  DATA or ALL");
			System.exit(1);
		}

		// Must come before the connection checks, because getURL, getConnection and
		// checkIfDatabaseExist read dbpp, dbType and dbName.
		initializeParams();

		String	dbConnectionStatus = checkDBConnection();		
		// Exit code 2 means no connection could be made; exit code 1 means the server answered but
		// the target database is absent.
		if(dbConnectionStatus.equals("Failed"))
		{
			System.exit(2);
		}
		else if(dbConnectionStatus.equals("NotExist"))
		{	
			System.exit(1);
		}
		
		if(dbConnectionStatus.equals("Success"))
		{
			
			//check with the server status
			boolean serverup = checkAMServerIsRunning();
			// An am.lock file in the working directory counts as a running server, and the run
			// stops with exit code 4 before anything is dropped.
			if(serverup)	
			{
				StartUtil.printStr("Applications Manager is running. Kindly shutdown the server and reinitialize.");
				System.exit(4);							
			}		
			
			boolean authcheck = checkUserInfo((String)inputs.get("USER"),(String)inputs.get("PASS"));	
			if(authcheck)
			{			
				DropSchema dropschema = new DropSchema();
				String[] modeArgs = new String[]{"MODE" , (String)inputs.get("MODE")};
				
				// Each mode goes straight to reInitializeDB under the same name, with no further
				// confirmation before tables or the database are dropped.
				if(((String)inputs.get("MODE")).equals("ALL")){   
					reInitializeDB("ALL");
				}

				else if(((String)inputs.get("MODE")).equals("DATA")){  
					reInitializeDB("DATA");
				}
				else if(((String)inputs.get("MODE")).equals("CONFIG")){
					
					try {
						dropschema.doreinitialize(modeArgs);
					} catch (Exception e) {
						
						e.printStackTrace();
					}

				}//config if()
				
			}//authcheck
			else
			{
				StartUtil.printStr("Authentication details are wrong." +
						"Kindly check the username , password and type of the user. " +
						"Only the Admin users can drop the data.");
				System.exit(4);								
			}	
		}//successful connection	    		    	
	}//main

	/**
	 * Waits three seconds, then reads conf/database_params.conf relative to the working directory.
	 * Any error, such as a missing file or a URL without DBNAME, prints the trace and exits with
	 * code 1.
	 */
	public static void initializeParams(){
		try {
			Thread.sleep(3000);
			dbpp = DBParamsParser.getInstance(new File("."+File.separator+"conf"+File.separator+"database_params.conf"));
			dbType =  dbpp.getDatabaseName();
			// Exposes the type as system property am.dbserver.type to code running in this
			// process.
			System.setProperty("am.dbserver.type",dbType);
			Properties dbProps=AMAutomaticPortChanger.parseURL(dbpp.getURL());
			dbName = dbProps.getProperty("DBNAME");
			// Example: a DBNAME of "amdb;x" becomes "amdb".
			if(dbName.indexOf(";")!=-1){
				dbName = dbName.substring(0,dbName.indexOf(";"));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	} 

	/**
	 * Returns true only when a row matches the user name, the password hashed with MD5 by the
	 * database, RESTRICTEDADMIN=1 and membership in group ADMIN. A null connection or any SQL
	 * error leaves the result false. The result set, statement and connection are closed in
	 * finally.
	 */
	public static boolean checkUserInfo(String user,String pass)
	{
		Connection con = AMReinitialize.getConnection(dbpp.getURL());
		boolean toreturn = false;
		PreparedStatement st =null;
		ResultSet rs = null;
		if(con!=null)
		{
			String query ="";
			// PostgreSQL and MySQL both provide MD5(), while SQL Server needs HashBytes, so only
			// MSSQL gets the second query.
			if(!dbType.trim().equalsIgnoreCase("MSSQL"))
			{	
			 query = "select * from AM_UserPasswordTable , AM_UserGroupTable where " +
			 		"AM_UserPasswordTable.USERNAME=? and " +
			 				"AM_UserPasswordTable.PASSWORD=MD5(?) and " +			 					  
			 					"AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and " +
			 					"AM_UserPasswordTable.RESTRICTEDADMIN=1 and " +
			 					  "AM_UserGroupTable.GROUPNAME='ADMIN'";
			}
			else
			{
				// the password is hashed as varchar, as a plain string literal would be
				query = "select * from AM_UserPasswordTable , AM_UserGroupTable where " +
				 		"AM_UserPasswordTable.USERNAME=? and " +
				 				"AM_UserPasswordTable.PASSWORD=HashBytes('MD5',CAST(? AS VARCHAR(8000)))  and " +				 				 
				 					"AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and " +
				 							"AM_UserPasswordTable.RESTRICTEDADMIN=1 and " +
				 							  "AM_UserGroupTable.GROUPNAME='ADMIN'";	 
			}
			try
			{
				// User name and password are bound as parameters rather than joined into the query
				// text.
				st = con.prepareStatement(query);
				st.setString(1, user);
				st.setString(2, pass);
				rs = st.executeQuery();				
				if ( rs.next() ) 
				{		
					toreturn = true;
				}				
				else
				{					
					StartUtil.printStr("Check whether the Username and Password is correct." +
							"Also check whether the User is an Admin user.");
					toreturn =false;					
				}
			}		
			catch (Exception io) 
			{
				io.printStackTrace();			
			}
			finally
			{
				try {		
						 if(rs!=null)
						 {
							 rs.close();
						 }
						 if(st!=null)
						 {
							 st.close();
						 }
						 closeConnection(con);
					}
				 catch (Exception e) 
					{
					}
			}
		}
		return toreturn;
	}

	/**
	 * Only the presence of ./am.lock decides the result; no process or port is probed.
	 */
	public static boolean checkAMServerIsRunning()
	{
		StartUtil.printStr("Checking for Server Status");
		if(new File("."+File.separator+"am.lock").exists())
		{
			return true;		
		}
		return false;
	}

	/**
	 * Turns "-KEY value" pairs into a map keyed without the dash. For example, -USER admin -PASS
	 * pw -MODE DATA gives USER=admin, PASS=pw and MODE=DATA, plus OTHERS mapped to an empty
	 * Vector. The first argument without a dash goes under OTHERS, and any later dash argument
	 * calls printUsage, which exits.
	 */
	public static Hashtable parseCmdParameters(String[] args) {
		Hashtable h = new Hashtable();
		Vector v = new Vector();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("-")) {
				if (arg.startsWith("-")) {
					// args[++i] takes the next argument as the value and skips it; a repeated key
					// keeps its last value.
					h.put(arg.substring(1, arg.length()), args[++i]);
				}
				else {
					h.put(arg.substring(1, arg.length()), "NOTGIVEN");
				}
			}
			else {
				v.add(arg);
				for (i++; i < args.length; i++) {
					String arg1 = args[i];
					if (arg1.startsWith("-")) {
						//special case
						printUsage();
					}
				}
			}
		}
		h.put("OTHERS", v);
		return h;
	}

	/**
	 * Connects to the server's default database to ask whether dbName exists, then connects to
	 * dbName itself. Returns "Success", "NotExist" or "Failed", which main maps to exit codes; an
	 * exception also gives "Failed".
	 */
	public static String checkDBConnection()	
	{
		String url = getURL(true);		
		Connection test = getConnection(url);
		try
		{
			if(test ==null)
			{
				return "Failed";
			}
			boolean dbExist = checkIfDatabaseExist(test);
			if(dbExist)
			{
				// The first connection is closed here because finally only closes whichever
				// connection test holds last.
				closeConnection(test);				
				url = getURL(false);
				test = getConnection(url);
				if (test != null) 
				{
					StartUtil.printStr("Database connection make succesfully");
					closeConnection(test);		
					return "Success";
				} 
				else 
				{
					StartUtil.printStr("Unable to make connection with database "+ dbName);
					return "Failed";
				}				
			}
			else
			{
				StartUtil.printStr("Database " + dbName + " not exist");			
				return "NotExist";
			}
		}
		catch(Exception ec){
			ec.printStackTrace();			
			return "Failed";
		}
		finally
		{			
			if (test != null) 
			{
				closeConnection(test);
			}
		}
	}

	public static String getURL(boolean isDefaultDB) 
	{		
		String url = dbpp.getURL();
		if(isDefaultDB)
		{
			if(dbType.equalsIgnoreCase("pgsql"))									
			{
				url = url.replace(dbName,"postgres");
			}
			else if(dbType.equalsIgnoreCase("mssql"))			
			{
				url = url.replace( dbName, "master");			
			}
			else	
				{
				url = url.replace(dbName,"mysql");
			}
		}
		return url;
	}


	/**
	 * Loads the configured driver class by reflection and connects with the configured user,
	 * adding the password only when it is non-null. Any failure prints a message and returns null,
	 * which callers treat as a failed connection.
	 */
	public static Connection getConnection(String driverurl) 
	{		
		Connection con = null;		
		try {
			Driver d = null;			
			d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();					
			Properties p = new Properties();
			p.put("user",dbpp.getUserName());
			if (dbpp.getPassword() != null) {
				p.put("password", dbpp.getPassword());
			}						
			con = d.connect(driverurl, p);
		} 
		catch (Exception e) 
		{
			StartUtil.printStr("Exception occur in making connection with database : " +e.getMessage());
		}
		return con;
	}

	/**
	 * Accepts null; an error on close is printed and swallowed.
	 */
	public static final void closeConnection(Connection con) 
	{
		try {
			if (con != null) {
				con.close();				
			}
		} catch (Exception e) 
		{
			StartUtil.printStr("Problem in Closing Connection");
		}
	}

	/**
	 * Always ends the process with code 1 after printing, so callers never continue past it.
	 */
	public static void printUsage()
	{
		StartUtil.printStr("Usage :  reinitialize.sh/bat -USER <username> -PASS <Password for user> -MODE <Options DATA , ALL>");
		StartUtil.printStr("Option : ALL\n\t means delete all the data stored by the Applications Manager");		
		StartUtil.printStr("Option : DATA\n\t means delete all the collected data and retain all the configuration details"); 	
		System.exit(1);
	}
	
	/**
	 * ALL connects to the default database and drops dbName as a whole, so the connection is not
	 * open on the database being dropped. DATA connects to dbName and drops its tables one by one.
	 * Errors are printed and not rethrown, so main ends normally.
	 */
	public static void reInitializeDB(String mode) 
	{
		Connection temp = null;		
		Statement st = null;		
		ResultSet result = null;
		try {
			if (mode.equals("ALL")) {		        
				temp = getConnection(getURL(true));		
			}
			else {
				temp = getConnection(getURL(false));
			}		
			if(temp!= null)
			{
				st  = temp.createStatement();	
				ArrayList tableList = new ArrayList();
				// The null check skips the drop when no name was parsed.
				if(mode.equalsIgnoreCase("ALL") && null != dbName)
				{
					StartUtil.printStr("Database Name is :"+dbName);
					st.execute("DROP DATABASE "+dbName);		                                                                  	
					StartUtil.printStr(dbName+" Deleted Successfully");
				}
				
				if(mode.equalsIgnoreCase("DATA"))
				{
					// Every table listed in AM_DataCleanupInfo, with each name returned once
					// because of GROUP BY.
					result = st.executeQuery("SELECT TABLENAME FROM AM_DataCleanupInfo group by TABLENAME"); 

					while(result.next()){
						String tabName = result.getString(1);                             
						tableList.add(tabName);                          

					}                  
					// QUERY FOR FINDING RAW DATA/CONF TABLES
					String confRawdataqry = ConfMonitorUtil.getInstance().getConfRawdataTablesQuery(dbName);
					result = st.executeQuery(confRawdataqry);
					while(result.next())
					{
						String tabName = result.getString(1);                             
						tableList.add(tabName);                                                  
					}
					
					
							// query for finding tables in sansscalarattributes	
						String monTypeqry = "select typename from AM_MONITOR_TYPES where " +
								"typename not in (select distinct(resourcetype) from " +
								          		  "AM_ATTRIBUTES_ARCHIVAL," +
								          		  "AM_ATTRIBUTES" +
								          		  " where " +
								          		   "AM_ATTRIBUTES.attributeid=AM_ATTRIBUTES_ARCHIVAL.attributeid" +
								          		   " and resourcetype not like '%_ROW')" +
								          		   " and  typename !='QueryMonitor' and AMCREATED='YES'";					
						// Picks monitor types with AMCREATED='YES', other than QueryMonitor, that
						// have no archived attribute outside the _ROW resource types; their
						// raw-data tables are looked up next.
						result =  st.executeQuery(monTypeqry);					
						ArrayList<String> monitorTypes = new ArrayList<String>();
						while(result.next()){
							String monitorType = result.getString("typename");
							monitorTypes.add(monitorType);
						}   
						String confRawdataqrysansscalaratts = ConfMonitorUtil.getInstance().getConfRawDataTablesSansScalarAttsQuery(monitorTypes);
						result = st.executeQuery(confRawdataqrysansscalaratts);
						ArrayList<String> tempList = new ArrayList<String>();
						while(result.next())
						{
							tempList.add(result.getString(1));
						}	
						// Keeps only names with exactly three underscore-separated tokens, and
						// StringTokenizer skips empty tokens: AM_X_Y is kept, AM_X_Y_Z has four
						// tokens and is skipped.
						for(String tabName : tempList)
						{
							StringTokenizer strTokens = new StringTokenizer(tabName,"_");
							String type = null;
							if(strTokens.countTokens()==3){
								tableList.add(tabName);
							}//only names made of three parts
						} //adding sans scalar atts raw data tables
						// These four event, alert, history and downtime tables are always dropped
						// in DATA mode.
						tableList.add("Event");
						tableList.add("Alert");
						tableList.add("AM_EventHistoryData");
						tableList.add("AM_MO_DowntimeData");
					result.close();
					// Each drop runs in its own try, so a missing table or a failed drop is
					// reported and the loop goes on; a name gathered twice is reported as failed
					// the second time.
					for(int i=0;i<tableList.size();i++)
					{
						try{
							st.execute("drop table "+tableList.get(i));     
							StartUtil.printStr("drop table "+tableList.get(i)+" Accomplished");
						}catch(Exception ee){                                              
							StartUtil.printStr("drop table "+tableList.get(i)+" Failed or No such Table");
						}                                                                 

					}
					try{
						// AM_CONF_SCHEDULE is emptied but kept, unlike the dropped tables.
						st.execute("truncate table AM_CONF_SCHEDULE");                                                                    
					}catch(Exception e){
						e.printStackTrace();
					}                                                                 

				}//Data MODE If
           		           
				}
			 
		}		  
		catch (Exception e) {
			e.printStackTrace();					
		}
		finally 
		{
			try {		
						if(st!=null)
						{
							st.close();
						}
						if(temp!=null)
						{
							temp.close();
						}
				 }
				 catch (Exception e){
					 e.printStackTrace();							
				}		
		}
	}
	
	/**
	 * Looks dbName up in the server catalog: pg_database by default, INFORMATION_SCHEMA.SCHEMATA
	 * for MySQL and sys.databases for SQL Server. Any query error returns false. The statement is
	 * closed here, but con stays open for the caller to close.
	 */
	public static boolean checkIfDatabaseExist(Connection con) 
	{
		String query = "SELECT DATNAME FROM PG_DATABASE WHERE DATNAME='"+dbName+"'";
		Statement st = null;
		ResultSet rs = null;
		boolean dbExist = false;
		if(dbType.equalsIgnoreCase("MYSQL"))
		{
			query = "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME='"+dbName+"'";			
		}
		else if(dbType.equalsIgnoreCase("MSSQL"))
		{
			query = "SELECT NAME FROM SYS.DATABASES WHERE NAME='"+dbName+"'";
		}
		try {
			st = con.createStatement();
			rs = st.executeQuery(query);
			if(rs.next())				
			{					
				dbExist=true;												
			}			
		} catch (Exception ex) {
			StartUtil.printStr("Error occur in finding database : " +ex .getMessage());							
		}
		finally
		{
			try {		
					 if(rs!=null)
					 {
						 rs.close();
					 }
					 if(st!=null)
					 {
						 st.close();
					 }
				}
			 catch (Exception e){
				 e.printStackTrace();							
			}
		}
		return dbExist;
	}	
}
