/*
 * Checks that a database connection can be opened and reports availability and connect time as
 * script output lines. discover and callMain both go through CheckAuthentication, which fills a
 * new Properties with availability, ConnectionTime, authentication and any error, and callMain
 * turns two of those into script_availability and script_responsetime lines.
 */
package com.adventnet.appmanager.server.framework.Ingres;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.querymonitor.QueryUtil;

import java.sql.Connection;
import java.util.Properties;

public class IngresDataCollector implements CustomDCInf,DiscoveryInterface
{
	
	@Override
	public Properties discover(final Properties config) 
    {
        final Properties toreturn=CheckAuthentication(config);
        return toreturn;
    }
    
	
	@Override
	public String callMain(final Properties props) 
	{
		StringBuffer ingresData = new StringBuffer();
		String availabilty ="0";
		long connectionTime = -1;
		String resourceid = props.getProperty("resourceid");//No I18N	
		Properties authProps = new Properties();
		try{	
			authProps = CheckAuthentication(props);
		}catch(Exception ea){
			AMLog.debug("IngresDataCollector : Authentication failed for ResourceID: " + resourceid);//No I18N
		}
		try{
			availabilty = authProps.getProperty("availability");//No I18N
			// When ConnectionTime is absent, as after an exception inside CheckAuthentication, the
			// caught exception leaves connectionTime at -1.
			connectionTime = Long.parseLong(authProps.getProperty("ConnectionTime").toString());//No I18N
		}catch(Exception c){
			c.printStackTrace();			
			AMLog.debug("IngresDataCollector : Connectiontime null for ResourceID "+resourceid);//No I18N		
		}
		ingresData.append("script_availability=" + availabilty + "\n");//No I18N
		ingresData.append("script_responsetime=" + connectionTime + "\n");//No I18N
		return ingresData.toString();

    }

    @Override
    public Properties CheckAuthentication(Properties props)
    {
		long connectiontime = -1;
		Properties propsAt = new Properties();
		
		String url=null;
		Connection con = null;
		String result = "passed";//No I18N
		try
		{
			long starttime= System.currentTimeMillis();
			// Writes the type, name, user and host under the key names passed to
			// QueryUtil.getConnection, changing the caller's Properties; a missing UserName or
			// HostName throws on trim and returns an empty propsAt.
			props.setProperty("Database","Ingres");//No I18N
			props.setProperty("Database Name",props.getProperty("DBname"));//No I18N
			props.setProperty("Username",props.getProperty("UserName").trim());//No I18N
			props.setProperty("Host Name",props.getProperty("HostName").trim());//No I18N
			Properties status = QueryUtil.getConnection(props);
			// Availability is 0 when the connection passed and 1 when it failed, with
			// ConnectionTime left at -1 on failure.
			if (status.getProperty("authentication").equals("passed")) {//No I18N
				con = (Connection)status.get("connection");//No I18N
				long endtime= System.currentTimeMillis();
				// Start at 5000 ms and success at 5120 ms gives 120.
				connectiontime = endtime - starttime;
				propsAt.setProperty("ConnectionTime",Long.toString(connectiontime));//No I18N
				propsAt.setProperty("availability","0");//No I18N
			} else {
				
				propsAt.setProperty("ConnectionTime",Long.toString(connectiontime));//No I18N
				propsAt.setProperty("availability","1");//No I18N
				propsAt.put("error", status.getProperty("error"));//No I18N
				result = "failed";//No I18N
			}
			
			propsAt.put("authentication" , result);//No I18N

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The connection only serves the timing check, so it is closed whatever the outcome.
			try { if (con != null) { con.close(); } } catch (Exception ce) { ce.printStackTrace(); }
		}
		return propsAt ;
    }	
}
