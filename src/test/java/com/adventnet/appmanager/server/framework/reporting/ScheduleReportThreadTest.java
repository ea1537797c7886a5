/*
 * Loads DBQueries.properties from home/conf into DBQueryUtil's static queries field by reflection.
 * It then inserts two enabled schedules, an attribute report and a capacity report, with their
 * report type, resource type and action rows. Each schedule is read back through
 * ScheduleReportThread.getDataToSchedule. Ids 987601 and 987602 are used in all five tables, and
 * CLEAN removes them before the inserts and again in finally.
 */
package com.adventnet.appmanager.server.framework.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The scheduled reports job: a due schedule's report rows are read through the home's DBQueries.properties queries. */
class ScheduleReportThreadTest {
    /**
     * One execute runs all five deletes, separated by semicolons.
     */
    private static final String CLEAN = "DELETE FROM AM_SCHEDULEDETAILS WHERE ID IN (987601,987602);DELETE FROM AM_SCHEDULER_REPORTTYPE WHERE ID IN (987601,987602);"
            + "DELETE FROM AM_SCHEDULER_REPORTTYPE_MAPPING WHERE SCHEDULEID IN (987601,987602);DELETE FROM AM_SCHEDULER_RESOURCETYPE_MAPPING WHERE SCHEDULEID IN (987601,987602);"
            + "DELETE FROM AM_SCHEDULE_ACTION_MAPPING WHERE SCHEDULEID IN (987601,987602)";

    @Test
    void scheduleRowsArePickedForAttributeAndCapacityReports() throws Exception {
        // the program reads ../conf/DBQueries.properties from home/working; a test runs from the project root
        Field queries = DBQueryUtil.class.getDeclaredField("queries");
        queries.setAccessible(true);
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("home/conf/DBQueries.properties")) {
            p.load(in);
        }
        // The null target sets the static field; the loaded queries stay in place for the rest of
        // the JVM.
        queries.set(null, p);
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            // Clears rows with these ids that an earlier, interrupted run may have left, which the
            // inserts would otherwise collide with.
            st.execute(CLEAN);
            st.execute("INSERT INTO AM_SCHEDULEDETAILS (ID,NAME,STATUS,REPORTPERIOD,BUSINESSRULE,SCHEDULEPERIOD,RESOURCEGROUP) VALUES"
                    + " (987601,'cpu daily','enable','0','oni','Daily','monitor'),(987602,'capacity','enable','1','oni','Daily','monitor');"
                    + "INSERT INTO AM_SCHEDULER_REPORTTYPE (ID,REPORTTYPE,REPORTMETHOD,ATTRIBUTE) VALUES (987601,'CPU','generateAttributeReport','cpuid'),"
                    + " (987602,'Capacity','generateCapacityPlanningReport','capacityplanning');"
                    + "INSERT INTO AM_SCHEDULER_REPORTTYPE_MAPPING (SCHEDULEID,REPORTID,ATTRIBUTE,RESOURCEID,ATTRIBUTEID,CPATTRIBUTE) VALUES"
                    + " (987601,987601,'cpuid','5','708',NULL),(987602,987602,'capacityplanning','5','708','mem');"
                    + "INSERT INTO AM_SCHEDULER_RESOURCETYPE_MAPPING (SCHEDULEID,RESOURCETYPE,RESOURCEID) VALUES (987601,'Linux','5'),(987602,'Linux','5');"
                    + "INSERT INTO AM_SCHEDULE_ACTION_MAPPING (SCHEDULEID,ACTIONID,REPORTGENERATION,REPORTDELIVERY) VALUES (987601,1,'attach','pdf'),(987602,1,'attach','pdf')");
            try {
                ArrayList rows = new ScheduleReportThread("987601").getDataToSchedule("987601");
                ArrayList row = (ArrayList) rows.get(0);
                // In a row, index 1 holds the schedule name, 4 the report method, 5 the attribute,
                // 6 the resource type and 7 the resource id.
                assertEquals("cpu daily generateAttributeReport cpuid Linux 5", row.get(1) + " " + row.get(4) + " " + row.get(5) + " " + row.get(6) + " " + row.get(7));
                row = (ArrayList) new ScheduleReportThread("987602").getDataToSchedule("987602").get(0);
                // For the capacity report, index 5 holds the mapping's CPATTRIBUTE, mem, rather
                // than the capacityplanning attribute.
                assertEquals("capacity mem", row.get(1) + " " + row.get(5));
            } finally {
                st.execute(CLEAN);
            }
        }
    }
}
