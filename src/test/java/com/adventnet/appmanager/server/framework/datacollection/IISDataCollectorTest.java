/*
 * Seeds an IIS monitor with its collection row, a proxy entry for the user root with no proxy user
 * name, and the useproxy setting, then runs one collection and checks that no availability-up row
 * was stored. The same clean-up runs before and after, so rows left by an earlier failed run do
 * not skew the count.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** A poll of an IIS server that fails on an unexpected error (a proxy without a user name) records no availability. */
class IISDataCollectorTest {

    @Test
    void anUnexpectedFailureIsNotRecordedAsAvailable() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            clean(st);
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987311,'IISTEST_987311','IIS-server','iis')");
            st.executeUpdate("INSERT INTO CollectData (RESOURCENAME,COMPONENTNAME,TARGETADDRESS,APPLNDISCPORT) VALUES ('IISTEST_987311','IIS','127.0.0.1',1)");
            st.executeUpdate("INSERT INTO AM_ProxyServerConfig (AMUSERNAME,PROXYHOST,PROXYPORT) VALUES ('root','127.0.0.1','3128')");
            // useproxy is a global setting kept in the database, so clean removes it as well.
            DBUtil.insertOrUpdateGlobalConfigValue("useproxy", "true");
            try {
                ResourceConfig cd = new ResourceConfig();
                cd.setResourceName("IISTEST_987311");
                new IISDataCollector().getCollectedData(cd);
                // Only rows with AVAILABILITY=1 for this resource count, so an absent row and a
                // down row both give 0.
                try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM AM_ManagedObjectData WHERE RESID=987311 AND AVAILABILITY=1")) {
                    rs.next();
                    assertEquals(0, rs.getInt(1));
                }
            } finally {
                clean(st);
            }
        }
    }

    private static void clean(Statement st) throws Exception {
        DBUtil.deleteGlobalConfigValue("useproxy");
        // The conditions match only the proxy row this test inserts, so other proxy entries for
        // root stay.
        st.executeUpdate("DELETE FROM AM_ProxyServerConfig WHERE AMUSERNAME='root' AND PROXYPORT='3128' AND PROXYUSERNAME IS NULL");
        st.executeUpdate("DELETE FROM CollectData WHERE RESOURCENAME='IISTEST_987311'");
        st.executeUpdate("DELETE FROM AM_ManagedObject WHERE RESOURCEID=987311");
        st.executeUpdate("DELETE FROM AM_ManagedObjectData WHERE RESID=987311");
    }
}
