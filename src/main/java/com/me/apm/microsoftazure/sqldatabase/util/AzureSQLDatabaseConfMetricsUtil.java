/*
 * Copies configuration details of one Azure SQL database from the management SDK object into a
 * string table keyed by display name, leaving out attributes the SDK reports as null.
 */
package com.me.apm.microsoftazure.sqldatabase.util;

import com.adventnet.appmanager.logging.AMLog;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.sql.SqlDatabase;

import java.util.Hashtable;

public class AzureSQLDatabaseConfMetricsUtil {
	
	/**
	 * An exception stops the filling midway and is only logged, so the caller gets whatever keys
	 * were added before it, possibly none.
	 */
	public static Hashtable getConfTabMetrics(SqlDatabase sqlDB, Azure azure) {
		Hashtable<String, String> hm = new Hashtable<String, String>();
		try {
			if(sqlDB.name() != null)
				hm.put("DBName", sqlDB.name());
			if(sqlDB.status() != null)
				hm.put("DBStatus", sqlDB.status());
			if(sqlDB.regionName() != null)
				hm.put("Location", sqlDB.regionName());
			if(sqlDB.sqlServerName() != null)
				hm.put("DBServer", sqlDB.sqlServerName());
			if(sqlDB.resourceGroupName() != null)
				hm.put("ResourceGroupName", sqlDB.resourceGroupName());
			if(sqlDB.edition() != null)
				hm.put("Edition", sqlDB.edition().toString());
			if(sqlDB.creationDate() != null)
				hm.put("DBCreationDate", sqlDB.creationDate().toString());
			if(sqlDB.earliestRestoreDate() != null)
				hm.put("DBEarliestRestoreDate", sqlDB.earliestRestoreDate().toString());
			// ElasticPoolName is always present, with "-" marking a database that is not in a
			// pool.
			if(sqlDB.elasticPoolName() != null)
				hm.put("ElasticPoolName", sqlDB.elasticPoolName());
			else
				hm.put("ElasticPoolName", "-");
			// Converts bytes to whole gibibytes by integer division, so 5368709120 bytes gives "5"
			// and any remainder is dropped.
			hm.put("DBMaxSize", Long.toString(sqlDB.maxSizeBytes() / 1073741824));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureSQLDatabaseConfMetricsUtil : getConfTabMetrics() : Error while getting a Configuration metric for Database : " + sqlDB.name() + " : " + e.getMessage());
		}

		return hm;
	}

}
