/* Creates the time-split data tables of a conf monitor type (its scalar table and one per table of the type) for
 * the coming periods, and keeps the time of the next creation run (AM_GLOBALCONFIG CONFTABLES_CREATION_SCHEDULE). */
package com.adventnet.appmanager.server.confmonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.MonitorsAdder;
import com.adventnet.appmanager.util.DBUtil;

public class ConfTablesImpl {
    private static final String SCHEDULE_KEY = "CONFTABLES_CREATION_SCHEDULE";

    /**
     * Daily types get tables for the next seven days, weekly types for the next week; firstTime adds the current
     * period's tables.
     */
    public static void createTables(String monType, boolean firstTime) {
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        ArrayList daily = conf.getMonitorTypesDaily();
        boolean isDaily = daily != null && daily.contains(monType);
        int periodicity = isDaily ? 2 : 1;
        int dcTablePeriod = isDaily ? 7 : 1;
        ArrayList configIds = conf.getConfigidsList(monType);
        MonitorsAdder.createDataTables(monType, null, getScalarCreateQuery(monType, conf.getScalarAttributeMap(monType), configIds), dcTablePeriod, periodicity, firstTime);
        ArrayList tables = conf.getTablesList(monType);
        for (int i = 0; tables != null && i < tables.size(); i++) {
            HashMap table = (HashMap) tables.get(i);
            MonitorsAdder.createDataTables(monType, (String) table.get("NAME"), ConfMonitorUtil.getTabularCreateQuery(monType, table, configIds),
                    dcTablePeriod, periodicity, firstTime, table);
        }
        AMLog.debug("ConfTablesImpl : data tables created for " + monType);
    }

    private static StringBuffer getScalarCreateQuery(String monType, HashMap scalar, ArrayList configIds) {
        String quote = ConfMonitorUtil.getSpecialCharToAppend();
        StringBuffer query = new StringBuffer("CREATE TABLE $table (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT,COLLECTIONTIME BIGINT NOT NULL");
        String[] keys = {"SCALARNUMERICIDS", "SCALARSTRINGIDS"};
        for (int k = 0; k < keys.length; k++) {
            List ids = (List) scalar.get(keys[k]);
            for (int i = 0; ids != null && i < ids.size(); i++) {
                String id = (String) ids.get(i);
                if (configIds != null && configIds.contains(id)) {
                    continue;
                }
                String name = ConfMonitorConfiguration.getInstance().getAttributeName(monType, id);
                query.append(",").append(quote).append(name).append(quote).append(k == 0 ? " DECIMAL(30,4)" : " VARCHAR(500)");
            }
        }
        return query.append(")");
    }

    /** The time of the next creation run, -1 when none is set. */
    public long getNextConfTableCreationSchedule() {
        String value = DBUtil.getGlobalConfigValue(SCHEDULE_KEY);
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void updateNextConfTableCreationSchedule(long time) {
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(SCHEDULE_KEY, String.valueOf(time));
        } catch (Exception e) {
            AMLog.debug("ConfTablesImpl : could not store the next table creation time : " + e.getMessage());
        }
    }
}
