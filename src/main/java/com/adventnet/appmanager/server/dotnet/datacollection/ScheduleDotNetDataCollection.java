/*
 * Schedules, authenticates and removes data collection for DOTNET resources through the AMDCInf
 * methods. ScheduleDataCollection either only rewrites the stored credentials or goes the full
 * way: it waits for the resource's collect data, checks the topology object, stores credentials,
 * updates the poll interval, sets DCSTARTED to 2 and schedules collection. CheckAuthentication
 * calls DotNetDataCollector.checkExchange and turns its ErrorMsg into an authentication result.
 * deleteDataCollection reads the resource from AM_ManagedObject, stops collection and deletes the
 * child EAR, performance and app-stats rows before removing the topology and managed objects.
 * updateCredentials uses escapeLiteral to build its SQL UPDATE.
 */
package com.adventnet.appmanager.server.dotnet.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Here we have the methods which deals with Data Collection of DOTNET
 *
 */
public class ScheduleDotNetDataCollection implements AMDCInf {

	/**
	 * Assigned from the incoming properties in CheckAuthentication and read only there.
	 */
	private String UserName = null;
	private String PassWord = null;
	
	@Override
	public boolean ScheduleDataCollection(Properties properties) {
		// pollinterval must be present and numeric, or parseInt throws before anything is changed.
		int poll = Integer.parseInt(properties.getProperty("pollinterval"));
		String name = properties.getProperty("name");
		// Defaults to false when absent; when true, only the AM_RESOURCECONFIG credentials are
		// rewritten, using the "id" the caller already put in properties.
		boolean updateOnlyCredentials = Boolean.parseBoolean(properties.getProperty("updateOnlyCredentials", "false"));
		if(updateOnlyCredentials){
                    return updateCredentials(properties);
		}
                else{
                    ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
                    ResourceConfig col=null;
                    // A null result sleeps 300 ms and tries again; an exception is logged and
                    // retried at once without the pause, so the loop ends only once a
                    // ResourceConfig is returned.
                    while(col==null)
                    {
                        try
                        {
                            col = (ResourceConfig) api.getCollectData(name,"DOTNET");
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {
                            AMLog.fatal("DotNet : Collect Data is not added for this resource:" + name, e);
                        }
                    }              
		TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		InetService tomcatobject = null;
		// A failed topology lookup returns false before any credentials or schedule are changed.
		try {
			tomcatobject = (InetService) (tapi.getByName(col.getResourceName()));
		} catch (Exception e) {
			AMLog.fatal("DotNet : Datacollection scheduling failed for " + name, e);

			e.printStackTrace();
			return false;
		}
		// updateCredentials picks its AM_RESOURCECONFIG row by "id", so that property must be set
		// from the collect data first.
		properties.setProperty("id", String.valueOf(col.getresourceID()));
		if (!updateCredentials(properties)) {
			return false;
		}
		AMConnectionPool.getInstance();
		// The poll interval is stored before the collect data is fetched again below and handed to
		// the scheduler.
		AMDataCollectionHandler.getInstance().updateCollectData(name, "DOTNET", poll,true);
		try {
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
			// Fetched again after updateCollectData instead of reusing col.
			CollectData col1 = api.getCollectData(name,"DOTNET");
			AMDataCollectionHandler.getInstance();
			AMDataCollectionHandler.scheduleDataCollection(col1,true);

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.fatal("DotNet : Datacollection scheduling failed for " + name, e);
			return false;
		}
		AMLog.debug("DotNet : Datacollection scheduling completed for " + name);

		return true;
                }
          }

	@Override
	public Properties CheckAuthentication(Properties properties) {

            Properties toreturn = new Properties();
            String host = properties.getProperty("HOST");
            String port = properties.getProperty("PORT");
            UserName = properties.getProperty("username");
            PassWord = properties.getProperty("password");
            Properties output = null;
            String error = null;
            // A missing ErrorMsg in the returned properties means the check passed.
            output = DotNetDataCollector.checkExchange(host,UserName,PassWord);
            error = output.getProperty("ErrorMsg");
            System.out.println("Inside CheckAuthntication is "+output);
            
            if (error == null) {
			toreturn.setProperty("authentication", "passed");
                        toreturn.setProperty("error", "Monitoring Initiated Successfully.");
		} else {
			toreturn.setProperty("authentication", "failed");
                        // Any message containing "Access is denied" is replaced by the localized
                        // authentication-failed text; every other error is passed through as it
                        // is.
                        if(error.indexOf("Access is denied")!=-1)
                        toreturn.setProperty("error", FormatUtil.getString("am.webclient.dotnet.authenticationFailed.text"));
                        else{
                        toreturn.setProperty("error", error);
                        }
		}
		AMLog.debug("Exchange : Authentication check "
				+ toreturn.getProperty("authentication") + " as "
				+ toreturn.getProperty("error"));
		return toreturn;
	}

	@Override
	public boolean deleteDataCollection(int resourceid,Properties properties) {
		DotNetDataCollector d = null;
		TopoAPI tapi = null;
		ApplnDataCollectionHandler ap = null;
		AMConnectionPool.getInstance();
		String resourcename = properties.getProperty("RESOURCENAME");
		String type = properties.getProperty("RESOURCETYPE");
		// The database row overrides the RESOURCENAME and RESOURCETYPE passed in; if there is no
		// row, false is returned before anything is deleted.
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
		Vector v = new Vector();
		// v starts with the resource id and later gets every child EARID, so app stats and managed
		// objects for the parent and its EARs are deleted together.
		v.add(String.valueOf(resourceid));
		try {
		    ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);
		    try {
		    if (rs.next()) {
		        resourcename = rs.getString("RESOURCENAME");
			type = rs.getString("TYPE");
		    }
		    else{
			return false;
		    }
		    } finally {
			AMConnectionPool.closeResultSet(rs);
		    }
		}catch (Exception e) {
		    e.printStackTrace();
                    return false;
		}
		try {
			tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			d = new DotNetDataCollector();
			// Clears this resource's entry from the collector's conftable; the handler deletion
			// runs only when a name was found.
			d.conftable.remove(resourcename);			
			if(resourcename != null){
			    ap = ApplnDataCollectionHandler.getInstance();
			    ap.deleteDataCollection(resourcename, "DOTNET");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failures in the EAR lookup or in the row deletes are only printed, and removal of the
		// topology and managed objects still goes ahead.
		try {
			ResultSet rs = AMConnectionPool.executeQueryStmt("select EARID  from AM_EAR where PARENTID="+resourceid);
			try {
			while(rs.next()){
				v.add(rs.getString("EARID"));
			}
			} finally {
			AMConnectionPool.closeResultSet(rs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_EAR where PARENTID="+resourceid+"");
			AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_PERFORMANCE where RESOURCEID="+resourceid+"");
			// getCondition covers every id in v, for example the resource and EARs 12 and 13.
			AMConnectionPool.executeUpdateStmt("delete from AM_DOTNET_APPSTATS where "+DataCollectionControllerUtil.getCondition("RESOURCEID",v)+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			InetService mo = (InetService) tapi.getByName(resourcename);
			if(mo != null){
				tapi.deleteObject(mo, false, false);
			}
			// The result depends only on deleteMO; failures in the earlier cleanup steps do not
			// change it.
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), v, true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
    //Stores the given credentials of the resource in AM_RESOURCECONFIG
	public boolean updateCredentials(Properties columnValueProp){
    	 String username = columnValueProp.getProperty("username");
		 String password = columnValueProp.getProperty("password");
    	 String resourceid = columnValueProp.getProperty("id");
		 // The username and id are escaped and wrapped in quotes, while the password goes through
		 // DBQueryUtil.encode and is placed without quotes. Only an exception returns false; an
		 // update that matches no row still returns true.
		 username = escapeLiteral(username);
		 resourceid = escapeLiteral(resourceid);
		String updatequery="update AM_RESOURCECONFIG set USERNAME='"+username+"' , PASSWORD="+DBQueryUtil.encode(password)+" where RESOURCEID='"+resourceid+"'";
		try{
			AMConnectionPool.executeUpdateStmt(updatequery);				
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	
	}

	/**
	 * Null comes back as null. On MySQL, backslashes are doubled first because MySQL string
	 * literals treat them as escapes; single quotes are doubled on every database, so a\'b becomes
	 * a\\''b on MySQL and a\''b elsewhere.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		if (DBQueryUtil.getDBType().equals("mysql")) {
			value = value.replace("\\", "\\\\");
		}
		return value.replace("'", "''");
	}
}
