/*
 * Writes the availability and health status of externally managed devices into
 * AM_ManagedObjectData. run collects once and then reschedules itself an hour later on the "main"
 * scheduler. collectAndSynchData passes a resource-ID subquery to
 * getExtResourceHealthAndAvaValues, which returns a map from ID to "avail,health". It then queues
 * one insert per non-interface resource on a single statement, executes them together and closes
 * the statement.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class ExtDevicesPerformanceHandler extends Thread {

	/**
	 * The next run is scheduled only after this collection finishes. If scheduling throws, the
	 * error is printed and the hourly cycle stops.
	 */
	public void run() {
		collectAndSynchData();
		try {
			// run again in an hour
			Date date = new Date();
			date = new Date(date.getTime() + 60 * 60 * 1000);
			Scheduler.getScheduler("main").scheduleTask(this, date);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * subQuery goes verbatim inside IN (...), so it must be a SELECT that returns resource IDs.
	 * Each row maps RESOURCEID to "AVASTATUS,HEALTHSTATUS", for example "1,5", and a repeated ID
	 * keeps the last value. On error, the entries read so far are returned.
	 */
	public static Properties getExtResourceHealthAndAvaValues(String subQuery) {
		Properties props = new Properties();
		ResultSet rs = null;
		try {
			String query = "select AM_ManagedObject.RESOURCEID, ExternalDeviceDetails.AVASTATUS, ExternalDeviceDetails.HEALTHSTATUS from ExternalDeviceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME = ExternalDeviceDetails.NAME where AM_ManagedObject.RESOURCEID in ("+subQuery+")";
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs!= null) {
				while(rs.next()) {
					props.setProperty(rs.getString("RESOURCEID"), rs.getString("AVASTATUS")+","+rs.getString("HEALTHSTATUS"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();  
		}finally {
			try {
				if(rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return props;
	}

	public static void collectAndSynchData() {

		AMLog.debug("ExtDevicesPerformanceHandler started...");
		List resID = new ArrayList();
		List entityValues = new ArrayList();
		Statement stmt = null;
		Properties resIdsVsHealthAvailValues = new Properties();
		try {
			AMConnectionPool.getInstance();
			// One statement carries the whole batch. If it cannot be created, the error is printed
			// and stmt stays null.
			stmt = AMConnectionPool.getConnection().createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String selectQuery = "select RESOURCENAME,RESOURCEID,ATTRIBUTEID from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_AssociatedExtDevices.PRODUCTID=1";
			// The map is filled only in this case. Otherwise it stays empty, the loop adds nothing
			// and no rows are inserted.
			if(Constants.isIt360 && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.NORMAL_SERVER) || EnterpriseUtil.isManagedServer)) {
				selectQuery = "select RESOURCEID from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES,AM_IntegratedProducts where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_IntegratedProducts.PRODUCT_NAME='OpManager'";
				resIdsVsHealthAvailValues = getExtResourceHealthAndAvaValues(selectQuery);
			}
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		try {
			Enumeration em = resIdsVsHealthAvailValues.keys();
			
			while (em.hasMoreElements()) {
				String resId = (String) em.nextElement();

				String healtAndAvailValues = resIdsVsHealthAvailValues.getProperty(resId);
				String availStatus = "";
				String healthStatus = "";
				if(healtAndAvailValues != null) {
					// Reads single characters at positions 0 and 2, so "1,5" gives avail "1" and
					// health "5". This works only while each status is one character long.
					availStatus = Character.toString(healtAndAvailValues.charAt(0));
					healthStatus = Character.toString(healtAndAvailValues.charAt(2));
				}
				
				try{
					// A failure for one resource is printed and the loop goes on to the next.
					if(ExtProdUtil.getResType(resId+"").indexOf("OpManager-Interface") == -1) {
						stmt.addBatch("insert into AM_ManagedObjectData values('"+resId+"','"+availStatus+"','"+healthStatus+"','-1','"+System.currentTimeMillis()+"')");
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				

			}
			try {
				if(stmt != null) {
					// The queued inserts run in one call after the loop. When nothing was queued,
					// the batch is empty.
					stmt.executeBatch();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}finally {
			try {
				if(stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
