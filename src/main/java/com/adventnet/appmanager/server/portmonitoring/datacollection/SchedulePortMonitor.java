/*
 * Implements the data-collection controller contract for port and telnet monitors. A resource type
 * of "TELNET" selects the TELNET collect-data kind and TYPE 'TELNET'. Any other type selects PORT
 * and TYPE 'Port-Test'. Scheduling waits for the framework's collect data, updates its poll
 * interval, stores command and search text for non-telnet monitors, then schedules collection.
 * Deletion reads name and type from AM_ManagedObject, then removes the framework collection, the
 * topology object and the managed-object rows.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

public class SchedulePortMonitor implements AMDCInf {
	
	
	@Override
	public Properties CheckAuthentication(Properties p) {
		// No credentials are checked; whatever properties are passed in come back marked as
		// passed.
		p.setProperty("authentication", "passed");
		p.setProperty("error", "Monitoring Initiated Successfully.");
		return p;
	}
	@Override
	public boolean ScheduleDataCollection(Properties p) {
		// pollinterval must parse as an int later, or the outer catch makes the method return
		// false. resourceType must be set, since equals is called on it before the try block.
		String name = p.getProperty("name");
		String pollinterval = p.getProperty("pollinterval"); 
		String type = p.getProperty("resourceType"); 
		String command = null;
		String search = null;
		// command and search are read only for non-telnet types; for TELNET they stay null and are
		// never used.
		if(!type.equals("TELNET"))
		{
			command = p.getProperty("command");
			search = p.getProperty("search");
		}
		AMConnectionPool.getInstance();
		try {
			ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)com.adventnet.nms.util.NmsUtil.getAPI("ApplnDataCollectionAPI");
			CollectData data = null;
			// A failure of this first lookup is dropped without logging; the loop below keeps
			// retrying.
			try {
				if(type.equals("TELNET")){
					data = api.getCollectData(name, "TELNET");
				}
				else{
					data = api.getCollectData(name, "PORT");    	
				}
			} catch (Exception e) {
			}
			
			// Retries once a second until collect data exists for the name, a thrown lookup too. There
			// is no retry limit; an interrupt ends the wait and the method returns false.
			while(data == null) {
				try {
					if(type.equals("TELNET")){
						data = api.getCollectData(name, "TELNET");
					}
					else{
						data = api.getCollectData(name, "PORT");    	
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
			
			// res stays -1 when no AM_ManagedObject row matches, and the AM_PORTCONFIG update then
			// targets RESOURCEID '-1'.
			int res = -1;
			String resid = null;
			if(type.equals("TELNET"))
			{
				// A missing or non-numeric pollinterval throws here, after the collect data exists
				// but before any database change, and the method returns false.
				AMDataCollectionHandler.getInstance().updateCollectData(name, "TELNET", Integer.parseInt(pollinterval), true);
				resid = "select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+escapeQuotes(name)+"' and TYPE='TELNET'";
			}
			else
			{
				AMDataCollectionHandler.getInstance().updateCollectData(name, "PORT", Integer.parseInt(pollinterval), true);	
				resid = "select RESOURCEID from AM_ManagedObject where RESOURCENAME='"+escapeQuotes(name)+"' and TYPE='Port-Test'";
			}
			
			ResultSet rs  = AMConnectionPool.executeQueryStmt(resid);
			// Only the first matching row supplies the resource id.
			if(rs.next()){
				res = rs.getInt(1);
			}
			rs.close();
			String query=null;
			if(!type.equals("TELNET"))
			{
				// Quotes are doubled before the values are embedded, so a command of echo 'x' is
				// stored through the literal 'echo ''x'''.
				query = "update AM_PORTCONFIG set COMMAND='"+escapeQuotes(command)+"' , SEARCH='"+escapeQuotes(search)+"' where RESOURCEID='"+res+"'";
				AMConnectionPool.executeUpdateStmt(query); 
			}			
			
			// Collect data is looked up again after the interval update and handed to the
			// scheduler. A failure here is only printed, and the method still returns true.
			try {
				CollectData col1 = null;
				if(type.equals("TELNET")){
					col1 = api.getCollectData(name, "TELNET");
				}
				else{
					col1 = api.getCollectData(name, "PORT");
				}
				
				ApplnDataCollectionHandler.getInstance().scheduleDataCollection(col1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return true;
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return false;
	}

	// Doubles single quotes so the value stays inside its SQL string literal; null is passed through
	private static String escapeQuotes(String value) {
		if(value == null)
		{
			return null;
		}
		return value.replace("'", "''");
	}
	
	public boolean deleteDataCollection(int resourceid, Properties p){
		TopoAPI tapi = null;
		AMConnectionPool.getInstance();
		Vector v = new Vector();
		v.add(String.valueOf(resourceid));
		// The name and type from the properties are only defaults, overwritten from the
		// AM_ManagedObject row. If there is no row, the method returns false before anything is
		// deleted.
		String resourcename = p.getProperty("RESOURCENAME");
		String type = p.getProperty("resourceType");
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
		try {
			ResultSet rs = AMConnectionPool.executeQueryStmt(resourcedetails);
			if(rs.next()){
				resourcename = rs.getString("RESOURCENAME");
				type = rs.getString("TYPE");
			}
			else{
				AMConnectionPool.closeStatement(rs);
				return false;
			}
			if(rs !=null)
			{
				rs.close();
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}		
		try {
			tapi = (TopoAPI) com.adventnet.nms.util.NmsUtil.getAPI("TopoAPI");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}		
		try {					
			if(resourcename != null)
			{
				// type is the TYPE column, so any value other than TELNET, such as Port-Test,
				// removes the PORT collection. A failure here is printed and deletion continues.
				if(type.equals("TELNET"))
				{
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "TELNET");
				}
				else
				{
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "PORT");
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
        try {   
        	// The topology object is found by the resource name. The returned result comes from
        	// deleteMO, called with the id and a vector holding only that id.
        	InetService mo=(InetService)tapi.getByName(resourcename);
        	if(mo !=null)
        	{
        		tapi.deleteObject(mo,false, false);
        	}
        	return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
        }catch(Exception e) {e.printStackTrace();return false;}

	}

}
