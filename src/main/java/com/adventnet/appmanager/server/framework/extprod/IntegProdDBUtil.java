/*
 * Reads links to external devices from the database, keyed by resource ID, and deletes external
 * devices together with the rows tied to them. Each link lookup joins AM_AssociatedExtDevices with
 * AM_ManagedObject, with or without an extra filter, and builds one link per row by appending the
 * EXTDEVICEMASID parameter. When TYPE contains "OpManager", that link is replaced by the network
 * snapshot page. The lookups return a HashMap from resource ID to link, and errors are logged
 * rather than thrown. Result sets and prepared statements are closed in finally blocks through the
 * pool and closePreparedStatement.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class IntegProdDBUtil
{
	/**
	 * Covers only devices that are children of the given parent through AM_PARENTCHILDMAPPER. For
	 * example, DEVICELINK "/x?a=1" with MASID "5" gives "/x?a=1&EXTDEVICEMASID=5". If the join
	 * returns a RESOURCEID twice, the later row overwrites the earlier one.
	 */
	public static HashMap getExtDevicesLink(String haid)
	{
		HashMap map= new HashMap();
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
		{
			String sql="select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_PARENTCHILDMAPPER,AM_AssociatedExtDevices,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_AssociatedExtDevices.RESID and AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID";
			AMConnectionPool.getInstance();
			ps=AMConnectionPool.getConnection().prepareStatement(sql);
			ps.setString(1,haid);
			rs=ps.executeQuery();
			while(rs.next())
			{
				String deviceLink = rs.getString("DEVICELINK");
				deviceLink = deviceLink + "&EXTDEVICEMASID=" +rs.getString("MASID");           // Adding MASID parameter to the link
				String deviceType= rs.getString("TYPE");
				// Any TYPE containing "OpManager", such as one starting "OpManager-Interface",
				// replaces the whole link, MASID suffix included. A null TYPE throws here, and the
				// catch returns only the rows read so far.
				if(deviceType.indexOf("OpManager") != -1 )
				{
					deviceLink="/showNetworkResource.do?method=showNWDSnapshot&resId="+rs.getString("RESOURCEID");
				}
				map.put(rs.getString("RESOURCEID"),deviceLink);
			}
			rs.close();
		}
		catch(Exception e)
		{
			// Errors are only printed, so callers get a partial or empty map and never an
			// exception.
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
			closePreparedStatement(ps);
		}
		return map;

	}

/**
 * Defaults to leaving out interface-type devices.
 */
public static HashMap getExtAllDevicesLink()	{
	return getExtAllDevicesLink(true);
	}

	/**
	 * When excludeInterface is true, types beginning with "OpManager-Interface" are filtered out
	 * in SQL; when false, every associated device is returned.
	 */
	public static HashMap getExtAllDevicesLink(boolean excludeInterface)
	{
		HashMap map= new HashMap();
		ResultSet rs=null;
		try
		{
			String sql="select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID, AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID";
			if(excludeInterface){
				sql+=" and AM_ManagedObject.TYPE not like 'OpManager-Interface%'";
			}
			rs=AMConnectionPool.executeQueryStmt(sql);
			while(rs.next())
			{
				String deviceLink = rs.getString("DEVICELINK");
				deviceLink = deviceLink + "&EXTDEVICEMASID=" +rs.getString("MASID");           // Adding MASID parameter to the link
				String deviceType= rs.getString("TYPE");
				if(deviceType.indexOf("OpManager") != -1 )
				{
					deviceLink="/showNetworkResource.do?method=showNWDSnapshot&resId="+rs.getString("RESOURCEID"); // For OpManager, set a different link
				}
				map.put(rs.getString("RESOURCEID"),deviceLink);
			}
			rs.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.debug("Returned getExtAllDevicesLink size "+map.size());
		return map;

	}


	/**
	 * Every row has the requested RESOURCEID as its key, so the map holds at most one entry, and
	 * the last row wins.
	 */
	public static HashMap getExtAllDevicesLink(String resourceid)
	{
		HashMap map= new HashMap();
		ResultSet rs=null;
		PreparedStatement ps=null;
		try
		{
			String sql="select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID=?";
			AMConnectionPool.getInstance();
			ps=AMConnectionPool.getConnection().prepareStatement(sql);
			ps.setString(1,resourceid);
			rs=ps.executeQuery();
			while(rs.next())
			{
				String deviceLink = rs.getString("DEVICELINK");
				deviceLink = deviceLink + "&EXTDEVICEMASID=" +rs.getString("MASID");           // Adding MASID parameter to the link
				String deviceType= rs.getString("TYPE");
				if(deviceType.indexOf("OpManager") != -1 )
				{
					deviceLink="/showNetworkResource.do?method=showNWDSnapshot&resId="+rs.getString("RESOURCEID"); // For OpManager, set a different link
				}
				map.put(rs.getString("RESOURCEID"),deviceLink);
			}
			rs.close();
		}
		catch(Exception e)
		{
			AMLog.warning("Exception in getExtAllDevicesLink(String)", e);
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
			closePreparedStatement(ps);
		}
		AMLog.debug("Returned getExtAllDevicesLink(String) size "+map.size());
		return map;

	}


	/**
	 * Runs the same query and builds the same map as getExtAllDevicesLink(String); only the log
	 * text differs.
	 */
	public static HashMap getExtDeviceLinkForResourceId(String resourceId)
	{
		HashMap map = new HashMap();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			String sql="select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCEID = ?";
			AMConnectionPool.getInstance();
			ps = AMConnectionPool.getConnection().prepareStatement(sql);
			ps.setString(1, resourceId);
			rs = ps.executeQuery();
			while (rs.next())
			{
				String deviceLink = rs.getString("DEVICELINK");
				deviceLink = deviceLink + "&EXTDEVICEMASID=" + rs.getString("MASID"); // Adding MASID parameter to the link
				String deviceType= rs.getString("TYPE");
				if(deviceType.indexOf("OpManager") != -1 )
				{
					deviceLink="/showNetworkResource.do?method=showNWDSnapshot&resId="+rs.getString("RESOURCEID"); // For OpManager, set a different link
				}
				map.put(rs.getString("RESOURCEID"),deviceLink);
			}
			rs.close();
		}
		catch (Exception e)
		{
			AMLog.warning("Error while get getExtDeviceLinkForResourceId",e);
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
			closePreparedStatement(ps);
		}
	
		AMLog.debug("Returned getExtDeviceLinkForResourceId size " + map.size());
		return map;
	
	}
	    
	/**
	 * The argument is appended verbatim after "and", so it must be a complete SQL predicate over
	 * these two tables, for example "AM_ManagedObject.RESOURCEID in (1,2)".
	 */
	public static HashMap getFilteredExtDevicesLink(String resrcIDCondition)//NO I18N
	{
		HashMap map= new HashMap();
		ResultSet rs=null;
		try
		{
			String sql="select AM_ManagedObject.RESOURCEID, AM_AssociatedExtDevices.DEVICELINK,AM_AssociatedExtDevices.MASID,AM_ManagedObject.TYPE from AM_AssociatedExtDevices,AM_ManagedObject where AM_AssociatedExtDevices.RESID=AM_ManagedObject.RESOURCEID and "+resrcIDCondition;//NO I18N
			rs=AMConnectionPool.executeQueryStmt(sql);
			while(rs.next())
			{
				String deviceLink = rs.getString("DEVICELINK");//NO I18N
				deviceLink = deviceLink + "&EXTDEVICEMASID=" +rs.getString("MASID");           // Adding MASID parameter to the link //NO I18N
				String deviceType= rs.getString("TYPE");//NO I18N
				if(deviceType.indexOf("OpManager") != -1 )//NO I18N
				{
					deviceLink="/showNetworkResource.do?method=showNWDSnapshot&resId="+rs.getString("RESOURCEID"); // For OpManager, set a different link //NO I18N
				}
				map.put(rs.getString("RESOURCEID"),deviceLink);//NO I18N
			}
			rs.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return map;

	}


	/**
	 * Pairs resources with external device details by matching RESOURCENAME to NAME. ALARMLINK is
	 * stored as it is, with no MASID suffix and no OpManager substitution.
	 */
	public static HashMap getExtDevicesAlarmLink()
	{
		HashMap map= new HashMap();
		ResultSet rs=null;
		try
		{
			String sql="select RESOURCEID,ALARMLINK from AM_ManagedObject,ExternalDeviceDetails where ExternalDeviceDetails.NAME=AM_ManagedObject.RESOURCENAME";
			rs=AMConnectionPool.executeQueryStmt(sql);
			while(rs.next())
			{
				String deviceLink = rs.getString("ALARMLINK");
				map.put(rs.getString("RESOURCEID"),deviceLink);	
			}
			rs.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return map;

	}




/**
 * Queues deletes for each ID across alert, event, threshold, RCA, data, history and mapping
 * tables, then runs them as one batch. Each ID must parse as a long. A non-numeric ID throws
 * before the batch runs, the outer catch ends the call, and nothing is deleted.
 */
public static void deleteExtDevice (String[] resIds)
{
    Statement stmt=null;
    try{
	AMConnectionPool.getInstance();
	try{
		// A failure here is only printed. With stmt still null, the first addBatch then throws,
		// and the outer catch ends the call.
		stmt = AMConnectionPool.getConnection().createStatement();
	}catch(Exception e){
		e.printStackTrace();
	}
	
	for(String resourceid:resIds){
		System.out.println("Integration DDDDDDDDDDDDDDDD : Going to delete ResourceId "+resourceid);
		// Parsing to long means only numeric text is concatenated into the delete statements
		// below.
		long resId = Long.parseLong(resourceid);
		stmt.addBatch("delete from AM_UnManagedNodes where resid="+resId);
		stmt.addBatch("delete from Alert where SOURCE="+resId);
		stmt.addBatch("delete from Event where SOURCE="+resId);
		stmt.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID="+resId);
		stmt.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+resId);
		// PARENTID is compared with a quoted value and CHILDID with a bare number.
		stmt.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID='"+resId+"' OR CHILDRESOURCEID="+resId);
		stmt.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="+resId);
		stmt.addBatch("delete from AM_ManagedObject where RESOURCEID="+resId);
		stmt.addBatch("delete from AM_ManagedObjectData where RESID="+resId);
		stmt.addBatch("delete from AM_ManagedObjectHistoryData where RESID="+resId);
		stmt.addBatch("delete from AM_MinMaxAvgData where RESID="+resId);
		stmt.addBatch("delete from AM_MO_DowntimeData where RESID="+resId);
		// Rows in both directions are removed so the resource no longer appears as a parent or as
		// a child.
		stmt.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID="+resId);
		stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+resId);
		stmt.addBatch("delete from AM_AssociatedExtDevices where RESID="+resId);
		String deviceQuery = "";
		deviceQuery="delete from AM_AssociatedExtDevices where RESID="+resId;
		
	}
			
    
	try{
		// If any queued statement fails, the exception skips the close and the loop below and
		// falls to the catch.
		stmt.executeBatch();
		stmt.clearBatch();
		stmt.close();
		// Only once the rows are gone: a failed batch leaves the cache and the BA entries as the database has them
		for(String resourceid:resIds){
			EnterpriseUtil.addBAsForDelete(resourceid); // Remove the BA Association Entry from DB
			AMCacheHandler.removeThresholdConfigurationForResourceId(resourceid);
		}
	}catch(Exception es){
		System.out.println("HOSTRESOURCE : PROBLEM IN INSERTING THE DATA IN THE HOST TABLES FOR SNMP MODE");
		es.printStackTrace();
	}finally{
		try{
			// Runs even after the close above; closing an already closed JDBC Statement has no
			// effect.
			if(stmt!=null){
				stmt.close();
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}

    }catch(Exception e){
	e.printStackTrace();
	try{
		if(stmt!=null){
			stmt.close();
		}
	}catch(Exception exp){
		exp.printStackTrace();
	}
    }    
}

	/**
	 * Prints close failures instead of throwing them, so cleanup in a finally block never raises.
	 */
	private static void closePreparedStatement(PreparedStatement ps)
	{
		try
		{
			if(ps!=null)
			{
				ps.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}




}
