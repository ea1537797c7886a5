/*
 * Checks the table suffixes ConfMonitorUtil derives from a time: type 1 gives weekly W names and
 * type 2 daily D names. A week that contains a month's first day is split at that day.
 * isWeeklyTableUpdate is expected true on a Monday and on a month's first day, and false on
 * another weekday.
 */
package com.adventnet.appmanager.server.confmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class ConfMonitorUtilTest {
    /**
     * Month is one-based here and shifted to Calendar's zero-based month; clear drops the current
     * time, leaving 10:00 on that day.
     */
    private static long at(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, 10, 0);
        return cal.getTimeInMillis();
    }

    @Test
    void weeklyTablesStartOnMondaysAndSplitAtTheFirstOfAMonth() {
        ConfMonitorUtil util = ConfMonitorUtil.getInstance();
        assertEquals("W20261130", util.getTableSuffix(at(2026, 11, 30), 1));
        // A Wednesday in a week that began in the previous month is named for the month's first
        // day, not for that Monday.
        assertEquals("W20261201", util.getTableSuffix(at(2026, 12, 2), 1));
        assertEquals("W20261207", util.getTableSuffix(at(2026, 12, 9), 1));
        assertEquals("D20261202", util.getTableSuffix(at(2026, 12, 2), 2));
        assertTrue(ConfMonitorUtil.isWeeklyTableUpdate(at(2026, 12, 1)));
        assertFalse(ConfMonitorUtil.isWeeklyTableUpdate(at(2026, 12, 2)));
        assertTrue(ConfMonitorUtil.isWeeklyTableUpdate(at(2026, 12, 7)));
    }
}
