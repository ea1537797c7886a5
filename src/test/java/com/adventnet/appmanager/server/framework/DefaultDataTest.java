/*
 * Invokes AMServerFramework's private insertDefaultDataIntoDB by reflection, with the static
 * AIM_ROOT pointed at home/working. It then reads attribute details back through DBUtil to confirm
 * that rows the insert supplies exist. AIM_ROOT is shared static state, so its old value is saved
 * first and restored in finally.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

/**
 * The start's default rows (conf/AM_PGSQL_InsertQueries.conf, run by insertDefaultDataIntoDB
 * after the licence check): they run, and the ids the collectors apply thresholds to are there.
 */
class DefaultDataTest {

    @Test
    void defaultRowsRunAndHoldTheCollectorsAttributes() throws Exception {
        String root = NmsUtil.AIM_ROOT;
        try (Connection c = TestDatabase.connect()) {
            NmsUtil.AIM_ROOT = new File("home/working").getAbsolutePath() + File.separator; // the start's webnms.rootdir
            Method insert = AMServerFramework.class.getDeclaredMethod("insertDefaultDataIntoDB");
            // The method is private, so it must be made accessible before invoke.
            insert.setAccessible(true);
            // invoke boxes the method's boolean result, hence the comparison with Boolean.TRUE.
            assertEquals(Boolean.TRUE, insert.invoke(new AMServerFramework()));
            // Compares entries 0 and 5 of the details array for attribute 700; each call queries
            // anew.
            assertArrayEquals(new String[] {"1", "Linux"}, new String[] {DBUtil.getAttributeDetails(700)[0], DBUtil.getAttributeDetails(700)[5]});
            assertEquals("UrlMonitor", DBUtil.getAttributeDetails(53008)[5]);
            assertArrayEquals(new String[] {"2", "SYBASE-DB-server"}, new String[] {DBUtil.getAttributeDetails(8501)[0], DBUtil.getAttributeDetails(8501)[5]});
            assertEquals("AM_URLData", DBUtil.getAttributeExtDetails("412")[0]);
        } finally {
            NmsUtil.AIM_ROOT = root;
        }
    }
}
