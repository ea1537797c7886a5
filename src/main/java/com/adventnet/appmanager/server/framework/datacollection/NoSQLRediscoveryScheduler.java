/*
 * Starts a repeating background timer that rediscovers NoSQL monitors. run schedules
 * rediscoverNoSQLMonitors and returns at once. Each tick queries monitors by type for MongoDB,
 * Cassandra and Redis in turn, and hands a resource id to NoSQLRediscovery.schedule. Each type has
 * its own try block, so a failure in one type does not stop the others.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;

public class NoSQLRediscoveryScheduler implements Runnable{
	
	public void run(){
		try{
			// The first run always waits one hour. Only the repeat period can be changed, in
			// minutes, through the system property. For example, "30" gives 30*60*1000 = 1,800,000
			// ms. A value that does not parse keeps the one-hour period.
			long delay = 3600000l;      //60 minutes  
			long timeperiod = 3600000;  // 1 hour
			String redisInterval = System.getProperty("am.nosql.rediscover.interval");
			AMLog.debug("rediscover interval = "+redisInterval);
			if(redisInterval != null){
				try{
					int redisint = Integer.parseInt(redisInterval);
					timeperiod = redisint*60*1000L;
				}
				catch(Exception ee){
					ee.printStackTrace();
				}
			}
			AMLog.debug("timeperiod final = "+timeperiod);
			// The Timer uses a non-daemon thread. Fixed-rate scheduling means a late run is
			// followed by catch-up runs.
			Timer time = new Timer();
			time.scheduleAtFixedRate(new TimerTask() {  
				@Override  
				public void run() { 
					rediscoverNoSQLMonitors();
				}  
			}, delay, timeperiod);
		  AMLog.debug("The NoSQLRediscoveryScheduler is initialized at >>>>>"+System.currentTimeMillis());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	private void rediscoverNoSQLMonitors(){
		
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		AMConnectionPool.getInstance();
		
		//for mongo
		try{
			String type = "MongoDB";
			String qry1 = "select RESOURCEID from AM_ManagedObject where TYPE='"+type+"'";
			AMLog.debug("Query1 is rediscovery = "+qry1);
			rs1 = AMConnectionPool.executeQueryStmt(qry1);
			// The first RESOURCEID row returned for the type is passed on; if the type has no
			// monitors, nothing is rediscovered.
			if(rs1.next()){
				int resID = rs1.getInt(1);
				NoSQLRediscovery redisc = new NoSQLRediscovery(resID,type);
				redisc.schedule();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(rs1 != null){
					rs1.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		//for cassandra
		try{
			String type = "Cassandra";
			String qry1 = "select RESOURCEID from AM_ManagedObject where TYPE='"+type+"'";
			AMLog.debug("Query2 is rediscovery = "+qry1);
			rs2 = AMConnectionPool.executeQueryStmt(qry1);
			if(rs2.next()){
				int resID = rs2.getInt(1);
				NoSQLRediscovery redisc = new NoSQLRediscovery(resID,type);
				redisc.schedule();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(rs2 != null){
					rs2.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		//for redis
		try{
			String type = "Redis";
			String qry1 = "select RESOURCEID from AM_ManagedObject where TYPE='"+type+"'";
			AMLog.debug("Query3 is rediscovery = "+qry1);
			rs3 = AMConnectionPool.executeQueryStmt(qry1);
			if(rs3.next()){
				int resID = rs3.getInt(1);
				NoSQLRediscovery redisc = new NoSQLRediscovery(resID,type);
				redisc.schedule();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				if(rs3 != null){
					rs3.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
}
