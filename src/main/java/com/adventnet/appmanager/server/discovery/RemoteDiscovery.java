/*
 * Decides whether an application of a given type is running at an IP and port by delegating to a
 * type-specific discovery class that is loaded by name. Types in the static preConfMonitordcClass
 * table are checked through ResourceTypeIfc.checkResourceType with a 5-second timeout. All other
 * types are mapped via ADMUtil.getBaseTypeID to a class read from AM_MONITOR_TYPES into the shared
 * static dcClassMapForConfMonitors, and are checked through DiscoveryInterface.discover.
 * checkDiscovery returns a Properties holding isServiceRunning, the port and whatever the
 * discovery class reported.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

public class RemoteDiscovery {
	DiscoveryInterface discIntf ;
	/**
	 * Maps each TYPEID, as a string, to its DCCLASS; the map is shared by all instances and filled
	 * by the first constructor that finds it empty.
	 */
	public static Map<String , String> dcClassMapForConfMonitors	=	new HashMap<String, String>();
	
	public	RemoteDiscovery(){
		// If the query returns no rows, the map stays empty and the load is repeated on the next
		// construction.
		if(dcClassMapForConfMonitors == null || dcClassMapForConfMonitors.isEmpty()) { // load only while the map is still empty
			
			getDCClassForConfMonitors();
		}
	}
	
	
	/**
	 * Types listed here are probed through ResourceTypeIfc; any type missing from this table goes
	 * through the database-driven map instead.
	 */
	public static Map<String , String> preConfMonitordcClass	=	new HashMap<String, String>();
			static
			{ 
				preConfMonitordcClass.put("Apache-server", "com.adventnet.appmanager.server.discovery.ApacheDiscovery");
				preConfMonitordcClass.put("WEB-server", "com.adventnet.appmanager.server.discovery.WebserverDiscovery");
				preConfMonitordcClass.put("IIS-server", "com.adventnet.appmanager.server.discovery.IISDiscovery");
				preConfMonitordcClass.put("PHP", "com.adventnet.appmanager.server.discovery.PhpDiscovery");
				preConfMonitordcClass.put("SMTP-server", "com.adventnet.nms.appln.smtp.discovery.server.SmtpDiscovery");
				preConfMonitordcClass.put("POP-server", "com.adventnet.nms.appln.pop3.discovery.server.Pop3Discovery");
				preConfMonitordcClass.put("WEBLOGIC-server", "com.adventnet.appmanager.server.discovery.wlogic.WebLogicDiscovery");
				preConfMonitordcClass.put("MSSQL-DB-server","com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery");
				preConfMonitordcClass.put("MYSQL-DB-server","com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery");
				preConfMonitordcClass.put("DB2-server","com.adventnet.appmanager.server.db2.discovery.DB2Discovery");								
			}
	/**
	 * Returns isPreConfMon, ipAddress, host and any ExtraProcessDetails, plus isServiceRunning and
	 * port when a discovery class was found; exceptions are caught, so a failed class load returns
	 * only what was set before the failure.
	 */
	public	Properties checkDiscovery(Properties props){
		Properties resultProperties	=	new Properties();
		resultProperties.put("isPreConfMon", "false");
		Properties extraProcessDetails	= new Properties();
		try{
			
			if(props.containsKey("ExtraProcessDetails")) {
				extraProcessDetails	= (Properties)props.get("ExtraProcessDetails");
			}
			String ipAddress	= props.getProperty("IPADDRESS");
			String port	= props.getProperty("PORT", "-1");
			String type	= props.getProperty("TYPE");
			boolean isPreConfMon	= isPreConfMonitor(type);
			boolean isServiceRunning	= false;
			resultProperties.put("ipAddress", ipAddress);
			resultProperties.put("host", ipAddress);
			resultProperties.putAll(extraProcessDetails);
			// The extra process details are also merged into the caller's props, so the caller
			// sees them after this returns.
			props.putAll(extraProcessDetails);
			String dcClassName	= "";
			if(isPreConfMon){
				dcClassName	= getdcClassForPreConfMonitor(type);
				if( !"".equals(dcClassName) ){
					DiscoveryInfo discInfo = new DiscoveryInfo();
					discInfo.setTargetAddress(ipAddress);
					// PORT defaults to "-1" when absent, so parseInt always gets a value here.
					discInfo.setPortNo(Integer.parseInt(port));
					ResourceTypeIfc checkRunning	= (ResourceTypeIfc)Class.forName(dcClassName).newInstance(); 
					// The timeout of 5 is in seconds; PhpDiscovery, for one, multiplies it by
					// 1000.
					isServiceRunning	= checkRunning.checkResourceType(discInfo,5);
					resultProperties.put("isPreConfMon", "true");
					resultProperties.put("isServiceRunning",String.valueOf( isServiceRunning));
					resultProperties.put("port", port);
				}
			}else if( !isPreConfMon ){
				ADMUtil admUtil = new ADMUtil();
				int baseResourceID = admUtil.getBaseTypeID(type);
				// The lookup key is the base type id as a string, matching the TYPEID strings
				// loaded from the database; with no entry, neither isServiceRunning nor port is
				// added.
				dcClassName	= dcClassMapForConfMonitors.get(String.valueOf(baseResourceID));
				if(dcClassName != null){
					AMLog.logDiscoveryInfo("type is:: "+type+" dcClass:: "+dcClassName);
				}
				
				if( dcClassName != null ){
				
					DiscoveryInterface obj = (DiscoveryInterface)Class.forName(dcClassName).newInstance(); 
					Properties confProperties	= new Properties();
					confProperties.setProperty("port",port);
					Properties tempProps= ConfMonitorConfiguration.getInstance().getHostDetails(type);
					// The host column name comes from the type's configuration; when no host
					// details exist, the IP is stored under an empty-string key.
					String hostNameColName= tempProps != null ? tempProps.getProperty("Name"):"";
					confProperties.setProperty(hostNameColName, ipAddress);
					confProperties.setProperty("host", ipAddress);
					confProperties.setProperty("a", ipAddress);
					confProperties.setProperty("type", type);
					confProperties.setProperty("t", "5");
					confProperties.setProperty("timeout", "5");
					confProperties.setProperty("addedThrough",props.getProperty("addedTrough"));
					
					boolean ismultiPortMonitorType	= Boolean.valueOf(props.getProperty("multiPortMonitorType","false"));
					
					if(ismultiPortMonitorType){
						
						confProperties.setProperty("multiPortMonitorType", "true");
						confProperties.put("PORTCOLLECTION", (JSONArray)props.get("PORTCOLLECTION"));
					}
						
					Properties resProps	= obj.discover(confProperties);
					
					if(resProps!=null)
					{
						String availability	= resProps.getProperty("availability");
					
						// Only an availability value of exactly "1" counts as running; a missing
						// value or a null result means not running.
						isServiceRunning = availability != null ? availability.equals("1") : false;
					
						resultProperties.putAll(resProps);
						// A discovery class may report a port different from the one probed, and
						// that port replaces port in the result.
						port	= resProps.getProperty("port",port);
					}
					
					resultProperties.put("isServiceRunning",String.valueOf( isServiceRunning));
					resultProperties.put("port", port);
				}
			}
			if(!isServiceRunning){
				AMLog.logDiscoveryInfo("##DISCOVERY## DISCOVERYID:"+props.getProperty("discoveryID")+" IPADDRESS:"+ipAddress+" TYPE:"+type+" PORT: "+port+ " isServiceRunning ::"+isServiceRunning);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return resultProperties;
	}
	
	/**
	 * Reads every TYPEID/DCCLASS row into the shared map, with a later row overwriting an earlier
	 * one that has the same id; on an error it prints the trace and keeps whatever rows were
	 * already loaded.
	 */
	public static void getDCClassForConfMonitors(){
		String query	= "select TYPEID,DCCLASS from AM_MONITOR_TYPES";
		ResultSet rs	= null;
		try{
			rs	= AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String typeId	= rs.getString(1);
				String dcClass	= rs.getString(2);
				dcClassMapForConfMonitors.put(typeId, dcClass);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(rs != null)
			{
				try 
				{
					rs.close();
				} catch (SQLException e) 
				{
					
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Checks membership in the static table only; a type not listed there returns false.
	 */
	public boolean isPreConfMonitor(String type){
		if(preConfMonitordcClass.containsKey(type)){
			return true;
		}
		return false;
	}
	
	public String getdcClassForPreConfMonitor(String type){
		String dcClass = "";
		dcClass	= preConfMonitordcClass.get(type);
		return dcClass;
	}
}
