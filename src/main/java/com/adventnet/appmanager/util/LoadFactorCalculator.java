/*
 * Computes a load score for this server as a float. The integer part comes from local pressure,
 * and the tenth part is a 0–9 database load score. On an admin server the integer part is the sum
 * of the heap, sync-delay and CPU bands, capped at 9; on other servers it is the value last stored
 * through setLoadFactorByPollInt. The database score is read from monitored MySQL, MSSQL or
 * PostgreSQL data, chosen by the am.dbserver.type system property. Static state (the MySQL
 * resource ID and the polling factor) must be set before getLoadFactor for those paths to take
 * effect.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.Date;

/**
 * This class will find the Load factor on this server by using the various public methods provided here.
 * The database part is based on DB Queries only and may not always be accurate.
 */
public class LoadFactorCalculator {
	/**
	 * Only getLoadOnMysql goes through this reference; the other queries call AMConnectionPool
	 * directly.
	 */
	static AMConnectionPool pool = AMConnectionPool.getInstance();
	/**
	 * -1 means unset, and getLoadOnDB skips the MySQL path until setMysqlResourceID supplies an
	 * ID.
	 */
	private static int mysqlResourceID = -1;
	/**
	 * Integer part used on non-admin servers; it stays 0 until the setter is called.
	 */
	private static int loadFactorByPollingInt = 0;

    /**
     * Private constructor, since every member is static.
     */
    private LoadFactorCalculator()
    {
	}

    /**
    * Calculates the 'load' on a server.
    * @return float representing the utilization / load Factor.
    */
    public static float getLoadFactor()
    {
		// Returned unchanged when any step throws before an assignment, for example when
		// getLoadOnDB fails.
		double loadFactor = 0.1;
		try{
			// Fetched before the branch, so an exception here skips both branches and the result
			// stays 0.1.
			int loadFactorByMySql = getLoadOnDB();
			if (EnterpriseUtil.isAdminServer())
			{
				// The bands can sum to 6+4+4=14. For example, 6+4+1=11 is cut to 9, and with a
				// database score of 5 the result is 9.5.
				int load = getHeapMemoryLoadFactor() + getSyncDelayLoadFactor() + getServerCPULoadFactor() ;

				if (load>9)	{
					load=9;	// Load Giver won't give more than 9
				}
				loadFactor = load + (loadFactorByMySql * 0.1);
			}
			else
			{
				// For example, a polling factor of 3 and a database score of 7 give 3.7.
				loadFactor = getLoadFactorByPollingInt() + (loadFactorByMySql * 0.1);
			}
		}
		catch(Exception ee){
			System.out.println(" Caught Exception when finding the Load Factor ..");
			}

		return (float) loadFactor;
    }

	public static void setLoadFactorByPollInt(int loadFactorArg)
	{
		loadFactorByPollingInt = loadFactorArg;
	}

	public static int getLoadFactorByPollingInt()
	{
		return loadFactorByPollingInt;
	}

	private static int getHeapMemoryLoadFactor()
	{
		int loadFactor = 0;
		// For example, a ratio of 0.963 rounds to 96, which falls in the band above 95 and gives
		// 5.
		int utilization = (int)Math.round(getHeapMemoryLoad()*100);
		// The thresholds are strict, so exactly 50 % gives 0.
		if(utilization>98) {
			loadFactor = 6;
		}
		else if(utilization>95) {
			loadFactor = 5;
		}
	    else if(utilization>90) {
			loadFactor = 4;
		}
		else if(utilization>80) {
			loadFactor = 3;
		}
		else if(utilization>70) {
			loadFactor = 2;
		}
		else if(utilization>50) {
			loadFactor = 1;
		}
		AMLog.debug("Load Factor : Java memory utilization % is "+ utilization + " and Load Factor is "+ loadFactor );
		return loadFactor;
	}

	private static double getHeapMemoryLoad(){

		double loadForHeap=0;
		try
		{
			Runtime currentRuntime = Runtime.getRuntime();
			// totalMemory is the heap currently committed, not the maximum heap. Dividing both
			// values by the same MB scale leaves the ratio unchanged.
			double total = currentRuntime.totalMemory();
			total = total / (1024*1024);
			double free = currentRuntime.freeMemory();
			free = free / (1024*1024);
			double used = total - free;
			loadForHeap = used / total;
			System.out.println(" Load for Heap "+ loadForHeap );

		}catch(Exception e) {e.printStackTrace();}
		return loadForHeap;
	}

	private static int getSyncDelayLoadFactor()
	{
		int loadFactor = 0;
		// Holds seconds despite its name. For example, 500 seconds exceeds 480 and gives 3.
		long delayMin = getAverageSyncDelaySec();
		if(delayMin>960) {	// 16 min * 60
			loadFactor = 4;
		}
		else if(delayMin>480) { // 8 min *60
			loadFactor = 3;
		}
		else if(delayMin>240) { // 4 min * 60
			loadFactor = 2;
		}
		else if(delayMin>120) { // 2 min * 60
			loadFactor = 1;
		}

		AMLog.debug("Load Factor : Average Sync delay (in seconds) is  "+ delayMin + " and Load Factor is "+ loadFactor );
		return loadFactor;
	}

	private static long getAverageSyncDelaySec(){

		long syncDelay = 0;
		ResultSet rs = null;
		try{
			// The current time in milliseconds is embedded in the SQL, so subtracting LASTDC and
			// dividing by 1000 gives the average lag in seconds over the matching servers.
			rs = AMConnectionPool.executeQueryStmt("select (AVG("+System.currentTimeMillis()
			+"-LASTDC))/1000 as avgDelay from AM_MAS_SERVER where STATE=1000 and SERVERSTATUS=1 and SERVERTYPE='PY'");
			if(rs.next())
			{
				syncDelay = rs.getLong(1);
			}
		}catch(Exception e){e.printStackTrace();}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}

		return syncDelay;
	}

	private static int getServerCPULoadFactor()
	{
		int loadFactor = 0;
		int cpu = 0;
		ResultSet rs = null;
		try{
			long dcTime = 0;
			// Rows come newest first, and only the first row is read.
			rs = AMConnectionPool.executeQueryStmt("select CPUUTIL, COLLECTIONTIME from HostCpuMemDataCollected where RESOURCEID = " + DBUtil.getGlobalConfigValue("am.diagnostics.localhost") + " order by COLLECTIONTIME desc");
			if(rs.next())
			{
				cpu = rs.getInt("CPUUTIL");
				dcTime = rs.getLong("COLLECTIONTIME");
			}

			//consider 0% if data was never collected or data is older than one hour
			if(dcTime != 0 && ((System.currentTimeMillis()-dcTime) > 60*60*1000))
			{
				AMLog.debug("Load Factor : CPU utilization % data seems to be stale as it was last collected more than an hour ago (last DC time : "+ new java.util.Date(dcTime).toString() + "). Old CPU utilization % is "+ cpu);
				cpu = 0;
			}
		}catch(Exception e) {e.printStackTrace();}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		// For example, a CPU of 92 exceeds 90 and gives 3.
		if(cpu>95) {
			loadFactor = 4;
		}
		else if(cpu>90) {
			loadFactor = 3;
		}
		else if(cpu>80) {
			loadFactor = 2;
		}
		else if(cpu>70) {
			loadFactor = 1;
		}

		AMLog.debug("Load Factor : CPU utilization % is "+ cpu + " and Load Factor is "+ loadFactor );
		return loadFactor;
	}

	private static int getLoadOnDB() throws Exception
	{
		int load = 0;
		String loadFactorQuery = null;

		// If the type is mysql but no ID is set, neither later branch matches, so the method
		// returns 0.
		if("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && mysqlResourceID !=-1)
		{
			return getLoadOnMysql();
		}

		// Integer.parseInt throws on a non-numeric config value, and the exception propagates to
		// getLoadFactor, which then returns 0.1.
		if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && (Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.mssql")) != -1))
		{
			// Transactions per minute that count as one load point, widened below by server
			// memory. For example, 40 GB gives 600+800=1400, and 7000 transactions per minute over
			// 1400 gives 5.
			int factor = 600;
			ResultSet rs = null;
			try
			{
				rs = AMConnectionPool
				.executeQueryStmt("select VERSION from AM_MSSQLDETAILS where RESOURCEID="
						+ DBUtil.getGlobalConfigValue("am.diagnostics.mssql"));
				boolean supportedVersion = false;
				// With no row this default matches none of the version markers, so the memory
				// query is skipped and the factor stays 600.
				String version = "2005"; //NO I18N
				if (rs.next())
				{
					version = rs.getString(1);
				}
				AMConnectionPool.closeResultSet(rs);
				if(version != null)
				{
					// Only versions containing one of these markers query sys.dm_os_sys_memory.
					supportedVersion = (version.indexOf("Server 2017") != -1) || (version.indexOf("Server 2016") != -1) //NO I18N
					|| (version.indexOf("Server 2014") != -1) || (version.indexOf("Server 2012") != -1) || (version.indexOf("Server 2008") !=-1); //NO I18N
				}
				if(supportedVersion)
				{
					rs = AMConnectionPool.executeQueryStmt("SELECT total_physical_memory_kb/(1024*1024) total_gb, (100*available_physical_memory_kb/total_physical_memory_kb) memory, (100*available_page_file_kb/total_page_file_kb) swap, system_memory_state_desc FROM sys.dm_os_sys_memory WITH (NOLOCK) OPTION (RECOMPILE)");
					if(rs.next())
					{
						int totalMemory = rs.getInt("total_gb");
						int utilizedMemory = rs.getInt("memory");
						int utilizedSwap = rs.getInt("swap");
						String msg = rs.getString("system_memory_state_desc");
						// Bands on total_gb, strictly greater than each bound, so exactly 4 GB
						// adds nothing.
						if(totalMemory>128) {
							factor = factor + 3200;
						}
						else if(totalMemory>64) {
							factor = factor + 1600;
						}
						else if(totalMemory>32) {
							factor = factor + 800;
						}
						else if(totalMemory>16) {
							factor = factor + 400;
						}
						else if(totalMemory>8) {
							factor = factor + 200;
						}
						else if(totalMemory>4) {
							factor = factor + 100;
						}
						// Each deduction lowers the divisor, so the same transaction rate yields a
						// higher score.
						if( utilizedMemory>90 || "available physical memory is low".equalsIgnoreCase(msg)) //NO I18N
						{
							factor = factor - 100;
						}
						if(utilizedSwap>90)
						{
							factor = factor - 100;
						}
						AMLog.debug("Load Factor : SQL total memory (GB) "+ totalMemory + ", memory utilization % is "+ utilizedMemory + ", swap utilization % is "+ utilizedSwap + ", system memory state desc is " + msg + "  and Factor is "+ factor );
					}
				}
			}
			catch(Exception e) {e.printStackTrace();}
			finally{
				AMConnectionPool.closeStatement(rs);
			}

			// Reads the newest row for the database named by DBUtil.getDatabaseName under the
			// configured MSSQL monitor, and the CASE caps the result at 9.
			loadFactorQuery = "select Top 1 case when(CEILING(TRANSACTIONSPERMIN/"+factor+")>9) then 9 else "
					+ "CEILING(TRANSACTIONSPERMIN/"+factor+") "
					+ "end as LoadFactor from AM_MSSQL_DATABASEDETAILS "
					+ "where RESOURCEID in "
					+ "(select RESOURCEID from AM_ManagedObject, AM_PARENTCHILDMAPPER "
					+ "where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
					+ "and DISPLAYNAME='"+DBUtil.getDatabaseName()+"' "
					+ "and PARENTID="+DBUtil.getGlobalConfigValue("am.diagnostics.mssql")+") "
					+ "order by COLLECTIONTIME desc";
		}
		else if("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) && (Integer.parseInt(DBUtil.getGlobalConfigValue("am.diagnostics.pgsql")) != -1))
		{
			// Looks up the current PostgreSQL scalar table through reflection on the
			// ConfMonitorUtil singleton. Any lookup failure propagates out of this method.
			String tableName = (String) Class.forName("com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil")
					.getMethod("getCurrentScalarTableName", String.class)
					.invoke(Class.forName("com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil")
							.getMethod("getInstance")
							.invoke(null),
							"PostgreSQL");
			// Commits plus rollbacks per minute over 600, rounded up and capped at 9. For example,
			// 2500 gives ceiling(4.17)=5.
			loadFactorQuery = "select case when ceiling(("
					+ "\"commitsPerMin\"+"
					+ "\"rollbacksPerMin\")/600)"
					+ ">9 then 9 else ceiling(("
					+ "\"commitsPerMin\"+"
					+ "\"rollbacksPerMin\")/600) end as LoadFactor from "
					+ tableName + " where "
					+ "RESOURCEID="+DBUtil.getGlobalConfigValue("am.diagnostics.pgsql")+" order by COLLECTIONTIME desc limit 1";
		}
		// Still null when no branch matched, and the load then stays 0.
		if(loadFactorQuery != null)
		{
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(loadFactorQuery);
	            if(rs.next()){
	                load = rs.getInt(1);
	            }
			}catch(Exception e) {e.printStackTrace();}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}

		}
		AMLog.debug("Load Factor : Database Load Factor is "+ load );
		return load;
	}

	private static int getLoadOnMysql() throws Exception
	{
		int mysqlLoad = 0;
		if(mysqlResourceID !=-1)
		{
			// Orders the rows newest first with limit 1, so only the latest request rate for the
			// resource is read.
			String query = "select RESOURCEID,REQUESTRATE,COLLECTIONTIME from AM_MYSQLPERFORMANCE where RESOURCEID="+mysqlResourceID+" ORDER BY RESOURCEID,COLLECTIONTIME DESC limit 1";
			ResultSet rs = pool.executeQueryStmt(query);
			// With no row the load stays 0.
			if(rs.first())
			{
				int mysqlReqPerSec = rs.getInt("REQUESTRATE");
				// Band 3 is never produced: 30 gives 1, 31–70 gives 2, and 71–150 jumps to 4. For
				// example, 120 requests per second give 4.
				if(mysqlReqPerSec < 10) { mysqlLoad = 0;}
				else if(mysqlReqPerSec >= 10 && mysqlReqPerSec <= 30) { mysqlLoad = 1; }
				else if(mysqlReqPerSec > 30 && mysqlReqPerSec <= 70) { mysqlLoad = 2; }
				else if(mysqlReqPerSec > 70 && mysqlReqPerSec <= 150) { mysqlLoad = 4; }
				else if(mysqlReqPerSec > 150 && mysqlReqPerSec <= 200) { mysqlLoad = 5; }
				else if(mysqlReqPerSec > 200 && mysqlReqPerSec <= 250) { mysqlLoad = 6; }
				else if(mysqlReqPerSec > 250 &&  mysqlReqPerSec <= 300) { mysqlLoad = 7; }
				else if(mysqlReqPerSec > 300 && mysqlReqPerSec <= 400) { mysqlLoad = 8; }
				else if(mysqlReqPerSec > 400) { mysqlLoad = 9; }
			}
			rs.close();
		}
		return mysqlLoad;
	}
	public static void setMysqlResourceID(int mysqlResourceIDArg) {
		mysqlResourceID = mysqlResourceIDArg;
	}

	/**
	 * Command-line check that opens a pool to a local MySQL database, sets the monitor ID from the
	 * argument and prints the combined score.
	 */
	public static void main (String args[])
	{
		try{
			// Exits unless exactly one argument, the monitor resource ID, is given.
			if(args.length!=1){
				System.out.println(" Usage : java LoadFactorCalculator <Resource ID of default MySQL monitor from AM_GLOBALCONFIG table>");
				System.exit(0);
			}

			AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13326/AMDB", "root", "DB_PASSWORD", "org.gjt.mm.mysql.Driver");
			setMysqlResourceID(Integer.parseInt(args[0]));
			System.out.println(" Total Load Factor output is "+getLoadFactor());
			System.exit(0);
		}catch(Exception e){}
	}
}
