/*
 * Runs one data collection for a single product account and then schedules itself again. Each run
 * looks up the account by prodID in the shared DBUtil.site24x7Accounts map and collects data
 * through Site24x7Integration when its STATUS is "true". It then queues this same object on the
 * named scheduler for POLLINTERVAL minutes later. Removing the account from the map ends the
 * cycle, because nothing is rescheduled when the key is missing.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;
import java.util.HashMap;

public class Site24x7IntegrationThread implements Runnable {
    
    int prodID;
    
    /**
     * True only until the first collection; run sets it to false afterwards, so later runs pass
     * false.
     */
    boolean importAll = false;
    
    /**
     * Result of the latest startDataCollection call; unchanged when the account is disabled or
     * collection throws.
     */
    public boolean fetchStatus = false;
    
    public Site24x7IntegrationThread(int prodID, boolean importAll) {
        this.prodID = prodID;
        this.importAll = importAll;
    }
    
    @Override
    public void run() {
        final long startTime = System.currentTimeMillis();
        try {
            if(DBUtil.site24x7Accounts.containsKey(Integer.toString(prodID))) {
                HashMap jobInfo = DBUtil.site24x7Accounts.get(Integer.toString(prodID));
                int pollInt = Integer.parseInt((String)jobInfo.get("POLLINTERVAL"));
                String authToken = (String)jobInfo.get("AUTHTOKEN");
                String enableStatus = (String) jobInfo.get("STATUS");
                try{
                    // A disabled account skips collection but is still rescheduled below.
                    if("true".equals(enableStatus) && enableStatus != null){
                        Site24x7Integration siteInteg = new Site24x7Integration();
                        fetchStatus = siteInteg.startDataCollection(authToken,prodID,importAll);
                        importAll = false;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                final long endTime = System.currentTimeMillis();
                Date date = new Date();
                // POLLINTERVAL is in minutes: 5 gives 5*60*1000 = 300000 ms after now.
                date = new Date(date.getTime()+(pollInt*60*1000));
                final String dcMessage = "Next data collection at "+date;
                AMLog.debug("Site24x7IntegrationThread : Site24x7Integration of ProdID(" + prodID + ") taken " + (endTime - startTime) + " ms. DC Message : " + dcMessage);
                try{
                    // Creates and starts the scheduler on first use, so rescheduling works even
                    // when no other code has registered it.
                    if(Scheduler.getScheduler("site24x7Integration") == null) {
                        Scheduler site24x7Sche = Scheduler.createScheduler("site24x7Integration");
                        site24x7Sche.start();
                    }
                    Scheduler.getScheduler("site24x7Integration").scheduleTask(this, date);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
