/*
 * Loads Site24x7 integration accounts from AM_INTEGRATEDPRODUCTS into the shared
 * DBUtil.site24x7Accounts map, then walks every entry of that map and syncs each enabled account.
 * Enabled accounts with an auth token run a Site24x7IntegrationThread inline, and other enabled
 * accounts go through startDataCollection, which runs a Site24x7IntegThread inline. After each
 * pass, even a failed one, the same runnable reschedules itself twelve hours ahead on the
 * "site24x7Integration" scheduler, creating that scheduler on first use.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Site24x7IntegUpdate {

    /**
     * True only during this instance's first pass, and only forwarded to startDataCollection, so
     * token-based accounts never see it.
     */
    private boolean firstTime = true;

    public void fullUpdate() {
        // Runs the first pass on the caller's thread; later passes come from the scheduler.
        new ProdUpdate().run();
    }

    class ProdUpdate implements Runnable {

        public void run() {

            long startTime = System.currentTimeMillis();
            try {
                getProdList();
                Iterator itr = DBUtil.site24x7Accounts.keySet().iterator();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    HashMap jobInfo = DBUtil.site24x7Accounts.get(key);
                    String enableStatus = (String) jobInfo.get("STATUS");
                    String authToken = (String) jobInfo.get("AUTHTOKEN");
                    // getProdList appends "" to APIKEY, so a NULL column arrives as the text
                    // "null", which must count as absent here.
                    boolean authTokenPresent = authToken != null && !authToken.equals("") && !authToken.equals("null");
                    boolean fullUpdate;
                    // Per-account try, so one failing account does not stop the rest of the loop.
                    try {
                        // Case-sensitive match: "TRUE", "false" or null all skip the account.
                        if (enableStatus != null && enableStatus.equals("true")) {
                            AMLog.debug("Integration : Twice in a day ProdIntegThread thread started for the Product with enableStatus:" + enableStatus);
                            // Accounts with an auth token are synced through the integration thread
                            if (authTokenPresent) {
                                Site24x7IntegrationThread site24x7Thread = new Site24x7IntegrationThread(Integer.parseInt(key), true);
                                site24x7Thread.run();
                                continue;
                            }
                            fullUpdate = true;
                            Site24x7IntegUpdate.startDataCollection(key, fullUpdate, firstTime, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                long endTime = System.currentTimeMillis();
                AMLog.debug("Integration : Twice in a day Fetching Process Initializing EndTime :" + new Date(endTime) + " Time taken " + (endTime - startTime) + " ms.");

                // next run in 12 hours
                Date date = new Date();
                // 1000 * 60 * 60 * 12 = 43,200,000 ms, which still fits in an int before the
                // addition.
                date = new Date(date.getTime() + (1000 * 60 * 60 * 12));
                AMLog.debug("Integration : Twice in a day Fetching Process next Schedule at ... " + date);
                // Cleared before rescheduling, so every later pass runs with firstTime false.
                firstTime = false;
                if(Scheduler.getScheduler("site24x7Integration")==null)
                {
                    Scheduler site24x7Sche=Scheduler.createScheduler("site24x7Integration", 2);
                    site24x7Sche.start();
                }
                // Schedules this same ProdUpdate object, keeping its firstTime state across
                // passes.
                Scheduler.getScheduler("site24x7Integration").scheduleTask(this, date);
            }
        }
    }

    public static void startDataCollection(String prodID, boolean fullUpdate, boolean firstTime , boolean importMonitors) {

        Site24x7IntegThread thread = null;
        try {
            thread = new Site24x7IntegThread(prodID, fullUpdate, firstTime, importMonitors);
            // Runs inline, and exceptions are only printed, so callers get no failure signal.
            thread.run();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the Site24x7 integration accounts into DBUtil.site24x7Accounts.
     *
     */
    public static void getProdList() {
        ResultSet rs = null;
        try {
            // APIKEY is decoded in SQL and aliased back to APIKEY for the getString call below.
            String sql = "select ID,URL,USERNAME,POLLINGINTERVAL,STATUS,BYPASSAUTH," + DBQueryUtil.decodeToString("APIKEY")
                    + " as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='Site24x7'";
            HashMap<String, String> prodList = null;
            rs = AMConnectionPool.executeQueryStmt(sql);
            while (rs.next()) {
                // Fresh map per row, with columns renamed: URL to URLTOCONTACT, POLLINGINTERVAL to
                // POLLINTERVAL, BYPASSAUTH to AUTOSYNC.
                prodList = new HashMap<String, String>();
                prodList.put("URLTOCONTACT", rs.getString("URL") + "");
                prodList.put("USERNAME", rs.getString("USERNAME"));
                prodList.put("STATUS", rs.getString("STATUS"));
                prodList.put("POLLINTERVAL", rs.getString("POLLINGINTERVAL"));
                prodList.put("AUTOSYNC", rs.getString("BYPASSAUTH"));
                prodList.put("AUTHTOKEN", rs.getString("APIKEY") + "");
                // Keyed by ID, so a reload replaces an existing entry, while IDs no longer in the
                // table stay in the map.
                DBUtil.site24x7Accounts.put(rs.getString("ID"), prodList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }


}
