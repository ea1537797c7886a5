/*
 * Runs a task on the "main" scheduler that, about every five minutes, records the availability and
 * health of HAI-type managed objects in AM_ManagedObjectData and then refreshes their maintenance
 * status. getHADataCollector creates one instance lazily, and its constructor schedules the first
 * run one poll interval ahead. Each collectStatistics call reschedules itself in its finally
 * block, so runs continue after errors. After destroy, run skips collectStatistics, and because
 * rescheduling happens only there, no further run is scheduled. Admin servers build the rows in
 * Java, while other servers insert them with one INSERT ... SELECT.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HADataCollector implements Runnable
{
    private long datacollectiontime = 0;
    /**
     * 1000*60*5 = 300000 ms, five minutes between runs.
     */
    private long pollinterval = 1000*60*5 ;  
    private boolean isEnabled = true;
    private Scheduler schedular = null;
    private static Hashtable urlmonitors = new Hashtable();
    private static HADataCollector dc = null; 
    
    private HADataCollector()
    {
        datacollectiontime = System.currentTimeMillis() + pollinterval;
        schedular = Scheduler.getScheduler("main");
        schedular.scheduleTask(this,datacollectiontime);
    }
    
    public static HADataCollector getHADataCollector()
	{
		if(dc==null)
		{
			// Creating the instance also schedules its first run through the constructor.
			dc = new HADataCollector();
		}
		
		return dc;
	}
    
    public void run()
    {
        if(isEnabled)
        {
            System.currentTimeMillis();
            collectStatistics();
        }
    }
    
    private void collectStatistics() 
    {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try
		{
			Map data = new HashMap();
			con = AMConnectionPool.getInstance().getConnection();
			stmt = con.createStatement();
			long collectiontime = System.currentTimeMillis();
            String rid = "";
            String aid = "";
            String hid = "";
            List row = null;
            long ctime = 0;
            int availid = 17;
            int healthid = 18;
            String type = "HAI";
            if (EnterpriseUtil.isAdminServer) {
                // Availability is 1 when the category-17 alert severity is 5 or there is no alert,
                // and 0 otherwise; if a resourceid repeats, only its first row is kept.
                String availquery = "select  resourceid,case COALESCE(severity,5) when 5 then 1 ELSE 0 END as availability," + collectiontime + "  from AM_ManagedObject left outer join Alert on category='" + availid + "' and source = resourceid where type=\'" + type + "\' order by resourceid";
                rs = stmt.executeQuery(availquery);
                while (rs.next()) {
                    rid = rs.getString("resourceid");
                    aid = rs.getString("availability");
                    // Row layout is [resourceid, availability, collection time, health], and the
                    // health value is appended by the second query.
                    row = new ArrayList();
                    row.add(rid);
                    row.add(aid);
                    row.add(collectiontime + "");
                    if (!data.containsKey(rid)) {
                        data.put(rid, row);
                    }
                }
                String healthquery = "select  resourceid,COALESCE(severity,5) as health ," + collectiontime + "  from AM_ManagedObject left outer join Alert on category='" + healthid + "' and source = resourceid where type=\'" + type + "\' order by resourceid";
                rs = stmt.executeQuery(healthquery);
                while (rs.next()) {
                    rid = rs.getString("resourceid");
                    hid = rs.getString("health");
                    // Health is appended to every matching row, so if a resourceid appears twice
                    // here, index 3 keeps the first value.
                    if (data.containsKey(rid)) {
                        row = (List) data.get(rid);
                        row.add(hid);
                        data.put(rid, row);
                    }
                }
                Collection keys = data.keySet();
                Iterator itr = keys.iterator();
                while (itr.hasNext()) {
                    String resid = itr.next().toString();
                    List dataRow = (List) data.get(resid);
                    String avail = dataRow.get(1).toString();
                    ctime = Long.parseLong(dataRow.get(2).toString());
                    // Response time is always written as -1 for HAI rows.
                    int restime = -1;
                    // Per-row try, so a failed insert is logged and the remaining rows are still
                    // written.
                    try {
                        String heal = dataRow.get(3).toString();
                        stmt.executeUpdate("insert into AM_ManagedObjectData values(" + resid + "," + avail + "," + heal + "," + restime + "," + ctime + ")");
                    } catch (Exception e) {
                        AMLog.info("HADataCollector.collectStatistics() error occured for resid : " + resid + "and data is :" + dataRow);
                        e.printStackTrace();
                    }
                }
            } else {
                // Writes the same five columns in a single statement, with health and availability
                // defaulting to severity 5 when no alert is joined.
                String healthinsert = "insert into AM_ManagedObjectData select resourceid,case COALESCE(Alert_Availability.severity,5) when 5 then 1 ELSE 0 END,COALESCE(Alert_Health.severity,5) as HEALTH,-1," + collectiontime + " from AM_ManagedObject left outer join Alert Alert_Health on Alert_Health.source=resourceid and Alert_Health.category='18' left outer join Alert Alert_Availability on Alert_Availability.source=resourceid and Alert_Availability.category='17' where type='HAI'";
                stmt.executeUpdate(healthinsert);
            }
            // Reached only when collection did not throw.
            invokeMGMaintenanceUpdater();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch(Exception e)
			{
                //Inner try/catch as we are doing in finally, and we don't need to catch the exceptions at that time.
			}	
			// Rescheduled from the end of the run, so the five minutes are measured between runs
			// rather than between their starts.
			schedular.scheduleTask(this,(System.currentTimeMillis()+pollinterval));
		}
    }
    
    public void destroy()
    {
        isEnabled = false;
    }
    
	/**
	* Method to update maintenance status of the HA monitors
	*/
        public void invokeMGMaintenanceUpdater()
        {
            // Admin servers select resource ids below EnterpriseUtil.RANGE, and other servers
            // select ids above it.
            String rangeCondition = " > "+EnterpriseUtil.RANGE;
            if(EnterpriseUtil.isAdminServer){
                rangeCondition = " < "+EnterpriseUtil.RANGE;
            }
            String selMGQuery = "select RESOURCEID from AM_ManagedObject where TYPE='HAI' and RESOURCEID "+rangeCondition;
            ResultSet rs = null;
            AMConnectionPool.getInstance();
            try{
                rs = AMConnectionPool.executeQueryStmt(selMGQuery);
                while(rs.next()){
                    DataCollectionControllerUtil.underMaintenance(rs.getString(1));
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }finally{
                // The result set is closed through the pool helper in every case, including after
                // an exception.
                AMConnectionPool.closeStatement(rs);
            }
        }
}
