/*
 * A thread that re-runs network discoveries in one-minute windows. Each run queues this same
 * thread object on the "addmdiscovery" scheduler for the end of the current window. It then loads
 * the discoveries whose SCHEDULETIME falls inside that window and starts a StartDiscovery thread
 * for each one. The field startTime moves forward by one minute on every run, so successive runs
 * cover back-to-back windows. On the first run of an instance built with isStartUp true, it also
 * computes new schedule times for discoveries whose time has already passed, then relaunches
 * discoveries left incomplete.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.StartDiscovery;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RediscoveryThread extends Thread{

    DiscoveryUtil discUtil = new DiscoveryUtil();
    ADDMVMDiscovery vmDisc = new ADDMVMDiscovery();
    /**
     * True only until the first run finishes its startup pass, so the catch-up work happens once
     * per instance.
     */
    boolean isStartUp = false;
    /**
     * Start of the current window in epoch milliseconds; it is set at construction and advanced by
     * run.
     */
    long startTime = -1L;

    public RediscoveryThread(boolean isStartUp){
        AMLog.logDiscoveryInfo("inside RediscoveryThread constructor");
        this.isStartUp = isStartUp;
        startTime = System.currentTimeMillis();
    }


    @Override
    public void run() {
        // Windows are one minute wide: a start of 1,000,000 ms gives an end of 1,060,000 ms.
        long endTime = startTime + (60 * 1000);
        // Scheduling this instance at endTime means the next run picks up the window that begins
        // where this one stops.
        Scheduler.getScheduler("addmdiscovery").scheduleTask(this, endTime);
        Map<String, String> discDetailsMapForRediscovery = getScheduledDiscoveryIds(startTime, endTime);
        // Moving the start to the old end leaves no gap or overlap between windows, because the
        // query treats the end as exclusive.
        startTime = endTime;
        if (!discDetailsMapForRediscovery.isEmpty()) {
            startDiscovery(discDetailsMapForRediscovery);
        }
        if(isStartUp){
            isStartUp = false;
            // endTime minus one minute is this run's original startTime, so this finds schedules
            // that fell before the first window.
            Map<String, String> discIDVsScheduleTimeMap = getUnScheduledDiscoveryIds(endTime - (60 * 1000));
            if(!discIDVsScheduleTimeMap.isEmpty()){
                updateScheduleTimeForUnscheduledDiscIds(discIDVsScheduleTimeMap);
            }
            AMLog.logDiscoveryInfo("Rediscover Incompleted discovery during startup");
            // The incomplete set is fetched after rescheduling, and its entries are launched even
            // if they were already started above.
            discDetailsMapForRediscovery = getIncompletedDiscoveryIds();
            if (!discDetailsMapForRediscovery.isEmpty()) {
                startDiscovery(discDetailsMapForRediscovery);
            }
        }
    }

    public void startDiscovery(Map<String, String> discDetailsMapForRediscovery)
    {
        AMLog.logDiscoveryInfo("RediscoveryThread-Start Discovery called");
        for (Map.Entry<String, String> entry : discDetailsMapForRediscovery.entrySet()) {
            String discId = entry.getKey();
            AMLog.logDiscoveryInfo("Rediscovery happens for :" + discId);
            String discDet = entry.getValue();
            try {
                JSONObject networkDetails = new JSONObject(discDet);
                // These two keys tag the details so the discovery code sees this run as a
                // scheduled rediscovery.
                networkDetails.put("discoveryCateg", "rediscovery");
                networkDetails.put("rediscoveryType", "scheduled");
                new Discovery(Long.parseLong(discId), vmDisc);
                StartDiscovery startDiscovery = new StartDiscovery();
                startDiscovery.networkDetails = networkDetails;
                startDiscovery.discoveryID = Long.parseLong(discId);
                // Each discovery runs on its own thread. A details string that fails to parse as
                // JSON skips only that entry.
                startDiscovery.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Map<String, String> getScheduledDiscoveryIds(long startTime, long endTime){
        Map<String, String> discDetailsMapForRediscovery = new HashMap<String, String>();
        // The range is half-open: a SCHEDULETIME of exactly endTime belongs to the next window.
        String query = "select DISCOVERYID,DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID in (select DISCOVERYID from DISCOVERYSCANDETAILS where SCHEDULETIME>="+startTime+" and SCHEDULETIME<"+endTime+")";
        AMLog.logDiscoveryInfo("Query to get Scheduled discoveryids for rediscover  :"+query);
        discDetailsMapForRediscovery = getDiscoveryIdsFromDB(query);        
        return discDetailsMapForRediscovery;
    }

    public Map<String, String> getIncompletedDiscoveryIds(){
        Map<String, String> discDetailsMapForRediscovery = new HashMap<String, String>();
        // A discovery counts as incomplete when a device row still has STATUS 'none' and its scan
        // ENDTIME is '-1'.
        String query = "select DISCOVERYID,DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID in (select s.DISCOVERYID from DISCOVEREDDEVICESINFO dev join DISCOVERYSCANDETAILS s on s.DISCOVERYID=dev.DISCOVERYID where dev.STATUS='none' and s.ENDTIME='-1')";
        AMLog.logDiscoveryInfo("Query to get incompleted discoveryids for rediscover [startup] :"+query);        
        discDetailsMapForRediscovery = getDiscoveryIdsFromDB(query);
        return discDetailsMapForRediscovery;
    }

    public Map<String, String> getDiscoveryIdsFromDB(String q){
        Map<String, String> discDetailsMapForRediscovery = new HashMap<String, String>();
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(q);
            while (rs.next()) {
                // The map is keyed by DISCOVERYID, so if an id repeats, the later row replaces the
                // earlier one.
                discDetailsMapForRediscovery.put(rs.getString("DISCOVERYID"), rs.getString("DISCOVERYDETAILS"));
            }
            AMLog.logDiscoveryInfo("Rediscovery:: DiscoveryIds ::" + discDetailsMapForRediscovery);
        }catch(Exception ex){
            ex.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return discDetailsMapForRediscovery;
    }

    public Map<String, String> getUnScheduledDiscoveryIds(long startTime){
        AMLog.logDiscoveryInfo("Getting UnScheduled DiscoveryIds");
        // A SCHEDULETIME of '-1' is excluded, so discoveries with that value are never
        // rescheduled.
        String criteria = "scan.SCHEDULETIME<"+startTime+" and scan.SCHEDULETIME!='-1'";
        String query = "select di.DISCOVERYID,di.DISCOVERYDETAILS from DISCOVERYINFO di join DISCOVERYSCANDETAILS scan on di.DISCOVERYID=scan.DISCOVERYID where " + criteria;
        AMLog.logDiscoveryInfo("getting unscheduled DiscoveryIds "+query);
        // Despite its name, the map holds each discovery's details JSON string, not a schedule
        // time.
        Map<String, String> discIDVsScheduleTimeMap = new HashMap<String, String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                discIDVsScheduleTimeMap.put(rs.getString("DISCOVERYID"), rs.getString("DISCOVERYDETAILS"));
            }
            AMLog.logDiscoveryInfo("UnScheduled Discovery:: DiscoveryIds ::" + discIDVsScheduleTimeMap);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return discIDVsScheduleTimeMap;
    }

    public void updateScheduleTimeForUnscheduledDiscIds(Map<String, String> discIdVsScheduleTimeMap) {
        String discoveryID = "";
        String discoveryDetails = "";
        AMLog.logDiscoveryInfo("discIDVsScheduleTimeMap::" + discIdVsScheduleTimeMap);
        for (Map.Entry<String, String> entry : discIdVsScheduleTimeMap.entrySet()) {
            discoveryID = entry.getKey();
            discoveryDetails = entry.getValue();
            try {
                JSONObject discoveryDetailsJson = new JSONObject(discoveryDetails);
                // If the details have no scheduleDetails object, this throws, and only that
                // discovery is skipped.
                JSONObject scheduleDetailsJSON = discoveryDetailsJson.getJSONObject("scheduleDetails");
                AMLog.logDiscoveryInfo("Update scheduleTime for discoveryId:" + discoveryID);
                scheduleDetailsJSON.put("discoveryID", discoveryID);
                AMLog.logDiscoveryInfo("Update scheduleTime for discoveryId:" + discoveryID);
                // The new time is written both into the stored schedule details and into the scan
                // record, so a later window query can match it.
                long nextScheduleTime = discUtil.scheduleTimeGeneration(scheduleDetailsJSON);
                scheduleDetailsJSON.put("scheduledTime",nextScheduleTime);
                discUtil.updateScheduleDetails(Long.parseLong(discoveryID), scheduleDetailsJSON);
                discUtil.updateScheduleDiscoveryTime(Long.parseLong(discoveryID), nextScheduleTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
