/*
 * Shared helpers for Azure SQL Database monitoring: a factory that builds the data-collection
 * handler from a property set, and a table that maps metric names found in Azure diagnostic logs
 * to the result keys used elsewhere.
 */
package com.me.apm.microsoftazure.sqldatabase.util;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.microsoftazure.sqldatabase.datacollection.AzureSQLDatabaseHandlerInf;
import com.me.apm.microsoftazure.sqldatabase.datacollection.AzureSQLDatabaseJavaHandler;

import java.util.Hashtable;
import java.util.Properties;

public class AzureSQLDatabaseCommonUtil {

	/**
	 * Returns null instead of throwing when the handler constructor fails, so callers must check
	 * for null; the failure is logged with the "resourceid" property.
	 */
	public static AzureSQLDatabaseHandlerInf getSQLDBHandler(Properties properties) {
		AzureSQLDatabaseHandlerInf handler = null;
		try {
			handler = new AzureSQLDatabaseJavaHandler(properties);
			
		} catch (Exception e) {
			AMLog.debug("AzureSQLDatabase :: Error in getSQLDBHandler definition for RESOURCEID :: " + properties.getProperty("resourceid") + " Exception : "+ e.getMessage() + "\n" );
			e.printStackTrace();
		}

		return handler;
	}

	/**
	 * Builds a new table on each call; getPerformanceMetrics keeps only metrics whose names appear
	 * here as keys and stores them under the mapped value.
	 */
	public Hashtable mapping() {
		Hashtable<String, String> hm = new Hashtable<String, String>();
		hm.put("cpu_percent", "CPUPercent");
		hm.put("physical_data_read_percent", "PhysicalDataReadPercent");
		hm.put("storage", "StorageUsed");
		hm.put("dtu_limit", "DTULimit");
		hm.put("dtu_used", "DTUUsed");
		hm.put("dtu_consumption_percent", "DTUConsumptionPercent");
		hm.put("connection_successful", "ConnectionSuccessful");
		hm.put("connection_failed", "ConnectionFailed");
		hm.put("blocked_by_firewall", "BlockedByFirewall");
		hm.put("deadlock" ,"Deadlock");
		hm.put("log_write_percent", "LogWritePercent");
		hm.put("xtp_storage_percent", "XTPStoragePercent");
		hm.put("workers_percent", "WorkersPercent");
		hm.put("sessions_percent", "SessionsPercent");
		return hm;
	}
}
