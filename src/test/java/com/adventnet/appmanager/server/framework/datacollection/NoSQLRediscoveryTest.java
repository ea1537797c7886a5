/*
 * Registers a throwaway script monitor type whose collector class is the nested Checker, creates
 * its AM_ARGS_<type id> argument table and one monitor with an empty cluster name, then runs a
 * rediscovery of that monitor. Checker keeps the properties it was handed for authentication, and
 * the test reads from them the cluster name the rediscovery chose.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.server.framework.CustomDCInf;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Rediscovery of a Cassandra monitor whose live nodes name no cluster: the cluster name falls back to its display name. */
class NoSQLRediscoveryTest {

    /** The type's collector: passes the check, without live nodes or hosts. */
    public static class Checker implements CustomDCInf {
        /**
         * Static so the test can read the properties whichever instance received them.
         */
        static Properties last;

        public Properties CheckAuthentication(Properties props) {
            props.put("authentication", "passed");
            last = props;
            return props;
        }

        public String callMain(Properties props) {
            return "";
        }
    }

    @Test
    void cassandraClusterNameFallsBackToTheDisplayName() throws Exception {
        try (Connection con = TestDatabase.connect(); Statement st = con.createStatement()) {
            clean(st);
            // getName of a nested class gives the binary name with '$', the form a class loader
            // accepts.
            st.executeUpdate("INSERT INTO AM_MONITOR_TYPES (TYPEID,TYPENAME,BASETYPE,AMCREATED,DCTYPE,DCCLASS) VALUES (987301,'Cassandra',"
                    + "'Script Monitor','YES','JAVACLASS','" + Checker.class.getName() + "')");
            st.executeUpdate("INSERT INTO AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE) VALUES (987301,'Cassandra')");
            st.executeUpdate("INSERT INTO AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) VALUES (987302,'cass1_9042','Cassandra','cass1')");
            // The table name is AM_ARGS_ followed by the type id 987301, and its columns are the
            // type's arguments.
            st.executeUpdate("CREATE TABLE AM_ARGS_987301 (RESOURCEID BIGINT, hostname VARCHAR(255), port VARCHAR(20), authreq VARCHAR(10),"
                    + " password BYTEA, username VARCHAR(255), discoverclusternodes VARCHAR(10), clustername VARCHAR(255))");
            st.executeUpdate("INSERT INTO AM_ARGS_987301 VALUES (987302,'cass1host','9042','No',NULL,'','No','')");
            try {
                new NoSQLRediscovery(987302, "Cassandra").schedule();
                // With clustername empty, the display name cass1 plus '_Cluster' gives
                // cass1_Cluster.
                assertEquals("cass1_Cluster", Checker.last.getProperty("clustername"));
            } finally {
                clean(st);
            }
        }
    }

    private static void clean(Statement st) throws Exception {
        st.executeUpdate("DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=987301");
        st.executeUpdate("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPEID=987301");
        st.executeUpdate("DELETE FROM AM_ManagedObject WHERE RESOURCEID=987302");
        // IF EXISTS lets clean run before the table has been created.
        st.executeUpdate("DROP TABLE IF EXISTS AM_ARGS_987301");
    }
}
