/*
 * Points each archived attribute at its current data table. It reads the archive prefix and
 * resource type of every archived attribute whose type is not 5 or 6. It builds a table name from
 * the prefix and a daily or weekly suffix, batch-writes that name to AM_ATTRIBUTES_EXT.DATATABLE,
 * and patches the cached attribute details. updateArchivalTables starts the thread once, and each
 * run then reschedules the same instance on the "main" scheduler.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ConfTablesArchival extends Thread {
/**
 * Stays true until a run finishes without an exception; while true, every row is updated whatever
 * its period, and the prepared-statement cache refresh is skipped.
 */
private boolean firstTime = true;
    
    public void updateArchivalTables(){
            // Thread.start may be called only once per object; later runs come from the scheduler,
            // not from here.
            start();
    }
    
    @Override
    public void run() {

        PreparedStatement attr_arch = null;
        PreparedStatement attr_ext = null;
        ResultSet rs = null;
        HashMap attribVsTable = new HashMap ();
        try{
            attr_arch = AMConnectionPool.getConnection().prepareStatement(
                "SELECT ARCHIVETABLE_PREFIX,AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE FROM AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES " +
                                    "WHERE AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID AND TYPE <> 5 AND TYPE <> 6");
            rs = attr_arch.executeQuery();
            attr_ext = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ATTRIBUTES_EXT SET DATATABLE = ? WHERE ATTRIBUTEID = ? ");
            String tablePrefixOld = null;
            while(rs.next()){
                String resType = rs.getString(3);
                // Only the text before the first underscore is kept, so "A_B" becomes "A" before
                // the daily-types lookup.
                if(resType.indexOf("_") != -1){
                    StringTokenizer strToken = new StringTokenizer(resType, "_");
                    resType = strToken.nextToken();
                }
                // Period 1 is the weekly table and 2 the daily one.
                int period = 1;
                if(ConfMonitorConfiguration.getInstance().getMonitorTypesDaily().contains(resType)){
                    period = 2;
                }
                // daily tables roll every run, weekly tables only on the weekly switch (or the first run)
                if((firstTime || period == 2) || (ConfMonitorUtil.isWeeklyTableUpdate(System.currentTimeMillis())&& period == 1)){
                    String tablePrefix = rs.getString(1);
                    StringBuffer tName = new StringBuffer(tablePrefix);
                    tName.append("_").append(ConfMonitorUtil.getInstance().getTableSuffix(0L,period));
                    attr_ext.setString(1,tName.toString());
                    attr_ext.setInt(2,rs.getInt(2));
                    // Keys are attribute ids as strings; a repeated id keeps only the last table
                    // name.
                    attribVsTable.put(rs.getInt(2)+"",tName.toString());
                    attr_ext.addBatch();
                    // The refresh happens only when the prefix differs from the last refreshed
                    // one, so consecutive rows sharing a prefix trigger it once.
                    if(!firstTime && (tablePrefix == null ? tablePrefixOld != null : !tablePrefix.equals(tablePrefixOld))){
                        tablePrefixOld =tablePrefix;
                        ConfMonitorUtil.getInstance().updatePrepStmtCache(tablePrefix);
                     }
                }
            }
            // All queued updates go in one batch; if no row qualified, nothing is written.
            attr_ext.executeBatch();
            Iterator itr = attribVsTable.keySet().iterator();
            while(itr.hasNext()){
                String attributeid = (String)itr.next();
                ArrayList attEXTColDetails = ConfMonitorUtil.getCachedAttributeDetails(attributeid);
                if(attEXTColDetails != null) {
                    // Element 0 of the cached list is replaced in place with the new table name,
                    // so holders of that list see it.
                    attEXTColDetails.remove(0);
                    attEXTColDetails.add(0,(String)attribVsTable.get(attributeid));
                }
            }
            // This is reached only after the batch succeeded. An exception keeps firstTime true
            // and the task is rescheduled from the catch block.
            firstTime = false;
            Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getArchivalTableUpdateTime(System.currentTimeMillis()));
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("Issue with updating conf archival tables"+e.getMessage());
            try{
                // Rescheduling still happens after a failure, and firstTime stays unchanged, so a
                // failed first run is retried with all rows.
                Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getArchivalTableUpdateTime(System.currentTimeMillis()));
            }catch(Exception ex){
                AMLog.debug("Issue with rescheduling conf archival tables update"+ex.getMessage());
            }
        }finally{
            try{
                if(rs != null) rs.close();
                if(attr_arch != null) attr_arch.close();
                if(attr_ext != null) attr_ext.close();
            }catch(Exception e){
                AMLog.debug("Exception while closing prepared statement"+e.getMessage());
            }
        }
        
    }
}
