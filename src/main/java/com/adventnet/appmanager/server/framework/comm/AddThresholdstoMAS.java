/*
 * Copies every threshold configuration with ID 10000 or above to a managed server by queuing one
 * POST to the threshold XML API per row. A single query takes the critical, warning and clear
 * values from the pattern-matcher table for type 3, from the float table for type 4, and from the
 * base table otherwise. PostgreSQL and SQL Server get variants that convert each CASE branch to
 * text. Each row becomes a string parameter map that is handed to MASSyncUtil.addTasktoSync. The
 * method reports true only if the query and the queuing of every row finish without an exception.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.ResultSet;
import java.util.HashMap;

public class AddThresholdstoMAS implements SynchScheduledTask {
	
	@Override
	public boolean addScheduledTask(String serverid, int tasktype) {
		
		boolean isThresholdsAdded = false;
		ResultSet rs=null;
		try {
			// This is the default query text, used when the database is neither PostgreSQL nor SQL
			// Server. Each CASE picks the value column by TYPE, and the left joins keep thresholds
			// that have no row in either side table.
			String query = "SELECT AM_THRESHOLDCONFIG.ID,NAME,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CASE " +
					"WHEN TYPE = 3  THEN AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE "+
					"WHEN TYPE = 4  THEN AM_FLOAT_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE "+
					"ELSE AM_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE END as CRITICALTHRESHOLDVALUE"+
					",CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,CASE WHEN TYPE = 3  "+
					"THEN AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE WHEN  TYPE = 4  "+
					"THEN AM_FLOAT_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE ELSE AM_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE END as WARNINGTHRESHOLDVALUE"+
					",WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
					"CASE\tWHEN TYPE = 3  THEN AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE "+
					" WHEN TYPE = 4  THEN AM_FLOAT_THRESHOLDCONFIG.INFOTHRESHOLDVALUE "+
					" ELSE AM_THRESHOLDCONFIG.INFOTHRESHOLDVALUE END as INFOTHRESHOLDVALUE, "+
					"INFOTHRESHOLDMESSAGE,TYPE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,"+
					"MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY  FROM  AM_THRESHOLDCONFIG LEFT OUTER JOIN "+
					"AM_PATTERNMATCHERCONFIG ON AM_THRESHOLDCONFIG.ID  = AM_PATTERNMATCHERCONFIG.ID   "+
					"LEFT OUTER JOIN AM_FLOAT_THRESHOLDCONFIG ON AM_THRESHOLDCONFIG.ID  = AM_FLOAT_THRESHOLDCONFIG.ID "+
					"WHERE AM_THRESHOLDCONFIG.ID  >=  10000";
					// The PostgreSQL variant casts every branch to varchar, which gives each CASE
					// a single text result type.
					if(DBQueryUtil.isPgsql()) {
						query = "SELECT AM_THRESHOLDCONFIG.ID,NAME,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CASE " +
								"WHEN TYPE = 3  THEN cast(AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE as varchar)  " +
								"WHEN TYPE = 4  THEN cast(AM_FLOAT_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE as varchar) " +
								"ELSE cast(AM_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE as varchar) END " +
								"as CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,"+
								"CASE WHEN TYPE = 3  THEN cast(AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE as varchar)  "+
								"WHEN TYPE = 4  THEN cast(AM_FLOAT_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE as varchar) "+
								"ELSE cast(AM_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE as varchar) END as WARNINGTHRESHOLDVALUE"+
								",WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
								"CASE        WHEN TYPE = 3  THEN cast(AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE as varchar) " +
								" WHEN TYPE = 4  THEN cast(AM_FLOAT_THRESHOLDCONFIG.INFOTHRESHOLDVALUE as varchar)  " +
								"ELSE cast(AM_THRESHOLDCONFIG.INFOTHRESHOLDVALUE as varchar) END " +
								"as INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE,TYPE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,"+
								"CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY  " +
								"FROM  AM_THRESHOLDCONFIG LEFT OUTER JOIN AM_PATTERNMATCHERCONFIG ON AM_THRESHOLDCONFIG.ID  " +
								"= AM_PATTERNMATCHERCONFIG.ID   LEFT OUTER JOIN AM_FLOAT_THRESHOLDCONFIG ON "+
								"AM_THRESHOLDCONFIG.ID  = AM_FLOAT_THRESHOLDCONFIG.ID  WHERE AM_THRESHOLDCONFIG.ID  >=  10000";
					}else if(DBQueryUtil.isMssql()){
						// The SQL Server variant does the same with Convert to varchar(1000), so
						// any text value longer than 1000 characters is cut to that length.
						query = "SELECT AM_THRESHOLDCONFIG.ID,NAME,DESCRIPTION,CRITICALTHRESHOLDCONDITION,"+
								"CASE WHEN TYPE = 3  THEN Convert(varchar(1000),AM_PATTERNMATCHERCONFIG.CRITICALTHRESHOLDVALUE) "+
								" WHEN TYPE = 4  THEN Convert(varchar(1000),AM_FLOAT_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE) " +
								"ELSE Convert(varchar(1000),AM_THRESHOLDCONFIG.CRITICALTHRESHOLDVALUE) END as CRITICALTHRESHOLDVALUE,"+
								"CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION "+
								",CASE WHEN TYPE = 3  THEN Convert(varchar(1000),AM_PATTERNMATCHERCONFIG.WARNINGTHRESHOLDVALUE) "+
								" WHEN TYPE = 4  THEN Convert(varchar(1000),AM_FLOAT_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE) "+
								"ELSE Convert(varchar(1000),AM_THRESHOLDCONFIG.WARNINGTHRESHOLDVALUE) END "+
								"as WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,"+
								"INFOTHRESHOLDCONDITION "+
								",CASE        WHEN TYPE = 3  THEN Convert(varchar(1000),AM_PATTERNMATCHERCONFIG.INFOTHRESHOLDVALUE) " +
								" WHEN TYPE = 4  THEN Convert(varchar(1000),AM_FLOAT_THRESHOLDCONFIG.INFOTHRESHOLDVALUE)  " +
								"ELSE Convert(varchar(1000),AM_THRESHOLDCONFIG.INFOTHRESHOLDVALUE) END "+
								"as INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE,TYPE,CRITICAL_POLLSTOTRY,"+
								"WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,"+
								"MIN_CLEAR_POLLSTOTRY  FROM  AM_THRESHOLDCONFIG LEFT OUTER JOIN AM_PATTERNMATCHERCONFIG "+
								"ON AM_THRESHOLDCONFIG.ID  = AM_PATTERNMATCHERCONFIG.ID   " +
								"LEFT OUTER JOIN AM_FLOAT_THRESHOLDCONFIG ON "+
								"AM_THRESHOLDCONFIG.ID  = AM_FLOAT_THRESHOLDCONFIG.ID  "+
								"WHERE AM_THRESHOLDCONFIG.ID  >=  10000";
					}
			// The exact query chosen for this database is logged before it runs.
			AMLog.logSyncDebug("AddThresholdstoMAS : addScheduledTask - "+query);
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next()){
				// A fresh map is built for each row, so no value carries over between thresholds.
				// SQL NULL columns are stored as null values in the map.
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("thresholdname", rs.getString("NAME"));
				parameters.put("description", rs.getString("DESCRIPTION"));
				parameters.put("thresholdid", rs.getString("ID"));
				parameters.put("adminAPIRequest", "true");
				String type = rs.getString("TYPE");
				parameters.put("type", type);
				parameters.put("criticalvalue", rs.getString("CRITICALTHRESHOLDVALUE"));
				parameters.put("criticalcondition", rs.getString("CRITICALTHRESHOLDCONDITION"));
				parameters.put("criticalpolls", rs.getString("CRITICAL_POLLSTOTRY"));
				parameters.put("min_criticalpolls", rs.getString("MIN_CRITICAL_POLLSTOTRY"));
				parameters.put("criticalmessage", rs.getString("CRITICALTHRESHOLDMESSAGE"));
				
				parameters.put("warningvalue", rs.getString("WARNINGTHRESHOLDVALUE"));
				parameters.put("warningcondition", rs.getString("WARNINGTHRESHOLDCONDITION"));
				parameters.put("warningpolls", rs.getString("WARNING_POLLSTOTRY"));
				parameters.put("min_warningpolls", rs.getString("MIN_WARNING_POLLSTOTRY"));
				parameters.put("warningmessage", rs.getString("WARNINGTHRESHOLDMESSAGE"));
				
				// The INFO columns supply the clear-level parameters.
				parameters.put("clearvalue", rs.getString("INFOTHRESHOLDVALUE"));
				parameters.put("clearcondition", rs.getString("INFOTHRESHOLDCONDITION"));
				parameters.put("clearpolls", rs.getString("CLEAR_POLLSTOTRY"));
				parameters.put("min_clearpolls", rs.getString("MIN_CLEAR_POLLSTOTRY"));
				parameters.put("clearmessage", rs.getString("INFOTHRESHOLDMESSAGE"));


				// For float thresholds (type 4) the three values are read again with getFloat and
				// replace the text forms, so they are sent in Java float notation. For example, a
				// stored 5 becomes "5.0", and a NULL becomes "0.0" because getFloat returns 0 for
				// SQL NULL.
				if("4".equalsIgnoreCase(type)){
					parameters.put("criticalvalue", rs.getFloat("CRITICALTHRESHOLDVALUE")+"");
					parameters.put("warningvalue", rs.getFloat("WARNINGTHRESHOLDVALUE")+"");
					parameters.put("clearvalue", rs.getFloat("INFOTHRESHOLDVALUE")+"");
				}
				// Queues a POST of this row's parameters to the threshold endpoint for the given
				// server. The 5 and 1 are passed unchanged to addTasktoSync.
				MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/threshold", serverid, "post", 5,1);
			}
			// This line is reached only after every row has been queued. An exception on any row
			// skips it, leaves the earlier rows queued and returns false.
			isThresholdsAdded = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The result set is closed in finally, so it is released on both success and failure.
			if (rs != null) {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return isThresholdsAdded;
	}
	
}
