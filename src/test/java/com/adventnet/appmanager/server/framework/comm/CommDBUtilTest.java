/*
 * Runs fixed queries through CommDBUtil with the admin database type set to pgsql and checks the
 * insert text it writes: a doubled quote inside a value stays doubled, a number is written quoted,
 * and a null column becomes an empty quoted string.
 */
package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;

import java.io.StringWriter;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** The statements a managed server writes for the admin server's sync file. */
class CommDBUtilTest {

    @Test
    void writesTextWithAQuoteOrNoValueAsWholeInserts() throws Exception {
        // admindbtype is static and shared by every caller, so it is saved here and put back in
        // the finally block.
        String dbType = CommDBUtil.admindbtype;
        try (Connection c = TestDatabase.connect()) {
            CommDBUtil.admindbtype = "pgsql";
            StringWriter simple = new StringWriter();
            CommDBUtil.writeSimpleSQL("select 'O''Brien' as NAME, 7 as ID", simple, "AM_WSM_Instance");
            assertEquals("insert into AM_WSM_Instance values('O''Brien','7');\n", simple.toString());
            StringWriter checked = new StringWriter();
            // writeSQL writes a space before the values list and writeSimpleSQL does not; both
            // spellings are asserted exactly.
            CommDBUtil.writeSQL("select cast(null as varchar(10)) as NAME, 'x' as OWNERNAME", checked, false, true, false, 0, "SnmpInterface");
            assertEquals("insert into SnmpInterface values ('','x');\n", checked.toString());
        } finally {
            CommDBUtil.admindbtype = dbType;
        }
    }
}
