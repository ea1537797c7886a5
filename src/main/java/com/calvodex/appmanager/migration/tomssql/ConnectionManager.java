/*
 * Opens the target database connection for the migration and returns it in a map under
 * "connection", with the URL under "mysqlurl" and, for SQL Server, the login name under
 * "mysqlusername". getDBdetails chooses the path from am.database.type. For mysql or pgsql the
 * connection parameters come from working/conf/database_params.conf under the application home.
 * Any other type builds a jTDS SQL Server URL from the am.database.* properties. Failures are
 * printed or logged rather than thrown, so callers must check the map for a usable connection.
 */
package com.calvodex.appmanager.migration.tomssql;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Properties;

public class ConnectionManager {

	/**
	 * am.database.type must be present, because a null value throws NullPointerException before
	 * any connection is tried.
	 */
	public static HashMap getDBdetails(Properties props){
		HashMap hashmap = new HashMap();
		String dbType = props.getProperty("am.database.type");
		if (dbType.equalsIgnoreCase("mysql") || dbType.equalsIgnoreCase("pgsql")) {
			hashmap = getMysqlDetails(props);
		} else {
			hashmap = getMssqlDetails(props);
			// This message is logged after the SQL Server path returns, whether or not that path
			// actually obtained a connection.
			ImportData.log("Connection Established ......", null);
		}

		return hashmap;
	}

	/**
	 * The URL, user, password and driver all come from the conf file. The passed properties are
	 * read only to log the target if something fails.
	 */
	private static HashMap getMysqlDetails(Properties props) {
		HashMap map = new HashMap();
		Connection conn = null;
		try {
			DBParamsParser dbpp = new DBParamsParser();
			dbpp = DBParamsParser.getInstance(new File(MigrationConstants.appHome  + File.separator +  "working" + File.separator + "conf" + File.separator + "database_params.conf"));

			String dbUrl =  dbpp.getURL();
			String dbUsername = dbpp.getUserName();
			String dbPassword = dbpp.getPassword();
			String dbDriver   = dbpp.getDriverName();

			Properties p =  new Properties();
			p.put("user", dbUsername);
			// Properties is a Hashtable and rejects null values, so a missing password is sent as
			// an empty string.
			if (dbPassword != null) {
				p.put("password", dbPassword);
			}
			else {
				p.put("password", "");
			}

			// The driver class is loaded by name and connected directly, without going through
			// DriverManager.
			Driver d = (Driver) Class.forName(dbDriver).newInstance();
			try {
				conn = d.connect(dbUrl, p);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}

			// Both keys are added only together with a live connection, so an empty map means no
			// connection was made.
			if(conn != null){
				map.put("connection",conn);
				map.put("mysqlurl",dbUrl);
			}
		} catch (Exception e) {

			ExportData.log("Server   : "+props.getProperty("am.database.host"),null);
			ExportData.log("Port   : "+props.getProperty("am.database.port"),null);
			ExportData.log("Database   : "+props.getProperty("am.database.name"),null);
			ExportData.log("User   : "+props.getProperty("am.database.user"),null);

			e.printStackTrace();
		}
		return map;
	}

	private static HashMap getMssqlDetails(Properties props) {

		HashMap map = new HashMap();
		Connection conn = null;
		String database = props.getProperty("am.database.name");
		String host     = props.getProperty("am.database.host");
		// "-" stands for no configured port; for example "-" becomes 1433 and "1500" stays "1500".
		String port     = props.getProperty("am.database.port").equals("-") ? "1433": props.getProperty("am.database.port");
		String instance = props.getProperty("am.database.instance");
		String userWithDomainName = props.getProperty("am.database.user");
		String password = props.getProperty("am.database.password");
		String conString = "";
		String userName  = "";
		try{

			// A null database name or "master" ends the whole process with System.exit(0).
			if(database != null && !database.equalsIgnoreCase("master")){

				if(userWithDomainName.indexOf("\\") != -1) {
					int beginIndex = userWithDomainName.indexOf("\\");
					userName = userWithDomainName.substring(beginIndex+1,userWithDomainName.length());
					String domainName = userWithDomainName.substring(0, beginIndex);
					// An instance value of "-" means host:port is used. Any other value makes jTDS
					// locate the named instance, so the port is left out of the URL.
					if(instance.equals("-")){
						conString = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + database + ";domain="+domainName;
					}
					else {
						conString = "jdbc:jtds:sqlserver://" + host + "/" + database + ";instance=" + instance+ ";domain="+domainName;
					}
				}
				else {
					userName = userWithDomainName;
					if(instance.equals("-")){
						conString = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + database;
					}
					else {
						conString = "jdbc:jtds:sqlserver://" + host + "/" + database + ";instance=" + instance;
					}
				}

			}
			else {
				ImportData.log("Database name in the target server is NULL", null);
				System.exit(0);
			}

			DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
			DBSocketConnection dbCon = new DBSocketConnection();
			try {
				Properties dbConProp = new Properties();
				dbConProp.setProperty("driverName", "net.sourceforge.jtds.jdbc.Driver");
				dbConProp.setProperty("url", conString);
				dbConProp.setProperty("userName", userName);
				dbConProp.put("passWord", password);
				dbConProp.put("migration","true");
				// The connect failure is logged below and conn stays null, but the map is still
				// filled afterwards.
				conn = dbCon.connect(dbConProp);
			}
			catch(Exception e){
				ImportData.log("Server   : "+props.getProperty("am.database.host"),null);
				ImportData.log("Port   : "+props.getProperty("am.database.port"),null);
				ImportData.log("Database   : "+props.getProperty("am.database.name"),null);
				ImportData.log("User   : "+props.getProperty("am.database.user"),null);
				ImportData.log(e.getMessage(),e);
			}


			map.put("connection",conn);
			map.put("mysqlurl",conString);
			map.put("mysqlusername",userName);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return map;
	}

}
