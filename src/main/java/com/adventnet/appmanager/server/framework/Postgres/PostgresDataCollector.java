package com.adventnet.appmanager.server.framework.Postgres;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import com.calvodex.eum.port.datacollection.PortDataCollector;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;

/**
 * Discovers by port check, then authenticates and polls over a PostgreSQL connection that
 * PgSQLUtil sets up from dbprops. dbprops is reused across calls, so keys not set again keep their
 * old values.
 */
public class PostgresDataCollector implements CustomDCInf,DiscoveryInterface{

	Properties dbprops = new Properties();
	public Connection connection = null;
	public boolean ispolling = false;
	PgSQLUtil pgSQLUtil = new PgSQLUtil();
	String postgresData = "";
	long resourceid = -1;

	/**
	 * This method will discover the server through a port check
	 * and return the discovery result.
	 * 
	 * @param props - the discovery configuration
	 * @return A Properties object containing the data for the corresponding key
	 */
	public Properties discover(Properties props){
		final HashMap discoveryResult = new PortDataCollector().discover(props);
		final Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
		// Only dcstatus "1" with response time "-1" gets the configuration hint. Any other result
		// is returned as the port check produced it.
		if(("1").equals(toreturn.getProperty("dcstatus"))){
			if(("-1").equals(toreturn.getProperty("script_responsetime"))){
				toreturn.setProperty("script_message", FormatUtil.getString("am.webclient.postgres.errmsg.checkIpInCongifuration"));
			}
		}
		return toreturn;
	}
	/**
	 * This method will have the logic to get the data
	 * and returns the data as a String.
	 * @param props
	 * @return The data obtained as a String.
	 */
	public String callMain(Properties props){
		// A missing resourceid makes Long.valueOf throw NumberFormatException before the try, so
		// it reaches the caller.
		resourceid = Long.valueOf(props.getProperty("resourceid"));
		Connection con=null;
		String availability = "0";
		Properties postProp = new Properties();
		long connectiontime = -1;

		try{
			ispolling = true;
			
			postProp = CheckAuthentication(props);
			String authentication = postProp.getProperty("authentication");
			// A failed check returns that check's error data. No data is collected then.
			if ("failed".equalsIgnoreCase(authentication)){
				return postProp.getProperty("postgresData");
			}
			
		setProperties(props);
		postgresData = pgSQLUtil.getPGSQLData(resourceid, dbprops);
				
		}catch(Exception e){
			postgresData = "";
			AMLog.debug("Not able to make connection to the Postgres Server as connection is null for Postgres ResourceID :"+resourceid);
			e.printStackTrace();
		}				
		return postgresData;
	}
	
	public void setProperties(Properties props) {
		
		if(props.containsKey("DCComponents")){
			Properties DCComponents = (Properties) props.get("DCComponents");	
			dbprops.put("DCComponents", DCComponents);
		}
		// Properties.setProperty throws NullPointerException on a null value, so HostName, DBname,
		// Port, UserName and Password must all be present.
		dbprops.setProperty("HostName", props.getProperty("HostName"));
		// Only the exact string "true" enables SSL. Null, "TRUE" or anything else becomes "false".
		String isSSLEnabled = "true".equals(props.getProperty("SSLEnabled")) ? "true":"false";
		dbprops.setProperty("SSLEnabled", isSSLEnabled);
		dbprops.setProperty("DBHost", props.getProperty("HostName"));
		dbprops.setProperty("DBname", props.getProperty("DBname"));
		dbprops.setProperty("Port", props.getProperty("Port"));
		dbprops.setProperty("UserName", props.getProperty("UserName"));
		dbprops.setProperty("Password", props.getProperty("Password"));
		
	}
	/**
	 * This method is to check the authentication.
	 * 
	 * @param props
	 * @return A Properties object having authentication status
	 */
	public Properties CheckAuthentication(Properties props) {
		setProperties(props);
		String hostStr = dbprops.getProperty("DBHost");
		// Hosts with a colon are bracketed so the key stays readable, e.g. "::1", 5432, "db" gives
		// "[::1]_5432_db".
		String host = hostStr.indexOf(":") != -1 ? "["+hostStr+"]":hostStr;
		String host_port_dbname = host+"_"+dbprops.getProperty("Port")+"_"+dbprops.getProperty("DBname");
		pgSQLUtil.getPGSQLConnection(resourceid, dbprops);
		Properties p = pgSQLUtil.getPGSQLDataAsStringBuilder(host_port_dbname);
		return p;
	}
}
