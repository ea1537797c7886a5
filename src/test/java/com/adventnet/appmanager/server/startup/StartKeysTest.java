/*
 * Clears DBPOLL and related rows so the start looks like a first one, then runs generateKey on the
 * test connection. It reads the keys back through updateEncodeKey on a fresh connection and checks
 * that the encode keys match and that the file IV decodes to 16 bytes. Constants.ENCODEKEY is put
 * back afterwards.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.appmanager.TestDatabase;
import com.adventnet.appmanager.util.Constants;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The start's key steps: what generateKey stores in DBPOLL at the first start, updateEncodeKey reads back. */
class StartKeysTest {

    @Test
    void keysStoredAtTheFirstStartReadBack() throws Exception {
        String key = Constants.ENCODEKEY;
        try (Connection c = TestDatabase.connect(); Statement st = c.createStatement()) {
            st.execute("DELETE FROM DBPOLL;DELETE FROM AM_GLOBALCONFIG WHERE NAME IN ('AM_Agent','am.file.encrypt.key.created');"
                    + "DELETE FROM AM_UserGroupTable WHERE USERNAME='reportadmin';DELETE FROM AM_UserPasswordTable WHERE USERNAME='reportadmin'");
            // Cleared so the value checked later can only come from the read back.
            Constants.ENCODEKEY = null;
            HashMap<String, Object> sql = new HashMap<>();
            sql.put("connection", c);
            StartServer.generateKey(sql);
            sql.put("connection", TestDatabase.connect()); // updateEncodeKey closes it
            // Reached by reflection and invoked with a null target, as a static method.
            Method update = StartServer.class.getDeclaredMethod("updateEncodeKey", HashMap.class);
            update.setAccessible(true);
            update.invoke(null, sql);
            assertEquals(Constants.ENCODEKEY, Constants.EXTPRODENCODEKEY);
            assertEquals(16, Base64.getDecoder().decode(Constants.getFileIV()).length);
        } finally {
            Constants.ENCODEKEY = key;
        }
    }
}
