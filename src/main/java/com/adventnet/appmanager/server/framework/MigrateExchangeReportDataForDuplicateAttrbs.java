/*
 * Remaps attribute IDs in AM_EXCHANGESTATS_MinMaxAvgData from one set of values to another, once
 * migration is reported as needed for the Exchange-server type. run first asks
 * ConfMonitorMigration whether migration applies. It then probes the table for any row, and only
 * then issues a fixed series of update statements, one per old-to-new ID pair.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorMigration;

import java.sql.ResultSet;

/**
 * This thread will update Attribute IDs<br>
 * present in AM_EXCHANGESTATS_MinMaxAvgData<br>
 * table from old to new one<br>
 * corresponding to Exchange's monitor server<br>
 * version upgradation.
 *
 */

class MigrateExchangeReportDataForDuplicateAttrbs implements Runnable {

    @Override
    public void run() {
        ResultSet rs = null;
        try {
            // When this check returns false, nothing is queried or changed, so the whole remapping
            // depends on this flag.
            boolean isMigrationNeeded = ConfMonitorMigration.isMigrationNeededForType("Exchange-server");
            if(isMigrationNeeded) { 
                // The top-1 select serves only as an emptiness probe, so an empty table skips
                // every update.
                rs = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select * from AM_EXCHANGESTATS_MinMaxAvgData", 1));
                if(rs.next()) {
                    // Each pair rewrites every row holding the old ID to the new one in its own
                    // statement. If one statement throws, the remaining pairs are skipped and the
                    // stack trace is printed, leaving the table partly remapped.
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7333 where ATTRIBUTEID=3261");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7332 where ATTRIBUTEID=3262");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7302 where ATTRIBUTEID=3263");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7305 where ATTRIBUTEID=3264");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7307 where ATTRIBUTEID=3265");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7327 where ATTRIBUTEID=3266");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7325 where ATTRIBUTEID=3267");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7328 where ATTRIBUTEID=3268");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7253 where ATTRIBUTEID=3269");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7252 where ATTRIBUTEID=3270");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7250 where ATTRIBUTEID=3271");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7407 where ATTRIBUTEID=3276");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7204 where ATTRIBUTEID=3280");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7205 where ATTRIBUTEID=3281");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7206 where ATTRIBUTEID=3282");
                    AMConnectionPool.executeUpdateStmt("Update AM_EXCHANGESTATS_MinMaxAvgData set ATTRIBUTEID=7207 where ATTRIBUTEID=3283");
                }           
            }
        } catch (Exception e) {
            // Failures are printed and not rethrown, so run returns normally after any of them.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
