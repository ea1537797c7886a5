/*
 * Builds the schema with CreateSchema for the working folder under the home and connects with the
 * URL and user from its database_params.conf. It then runs the queries the start makes before
 * Nmsstarter. Each query only has to succeed; the one value checked is that DEFAULTQUERIESEXECUTED
 * is true in AM_GLOBALCONFIG.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import jdbc.CreateSchema;

import org.junit.jupiter.api.Test;

/** The home's schema, created as StartServer creates it, holds what the start and the processes read. */
class StartSchemaTest {

    /**
     * Relative to the test's working folder, with a trailing separator so file names can be
     * appended.
     */
    private static final String HOME = "home" + File.separator + "working" + File.separator;

    @Test
    void schemaGivesTheStartItsTablesAndSeedRows() throws Exception {
        CreateSchema.main(new String[] {"NMS_HOME", HOME});
        DBParamsParser params = DBParamsParser.getInstance(new File(HOME + "conf" + File.separator + "database_params.conf"));
        try (Connection con = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
             Statement stmt = con.createStatement()) {
            // StartServer's own reads before Nmsstarter
            stmt.executeQuery("select * from AM_GLOBAL_DISABLECOLLECTION").close();
            stmt.executeQuery("select KEYSTRING, VALUESTRING from DBPOLL").close();
            stmt.executeQuery("Select * from AM_UserGroupTable WHERE USERNAME='admin'").close();
            stmt.executeQuery("select max(userid) from AM_UserPasswordTable").close();
            assertEquals("true", value(stmt, "select VALUE from AM_GLOBALCONFIG where NAME='DEFAULTQUERIESEXECUTED'"));
        }
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows.
     */
    private static String value(Statement stmt, String query) throws Exception {
        try (ResultSet rs = stmt.executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
