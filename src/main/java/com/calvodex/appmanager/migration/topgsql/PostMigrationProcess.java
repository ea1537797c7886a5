/*
 * Existing properties are loaded first so that their other keys survive the rewrite; errors are
 * logged, not thrown.
 */
package com.calvodex.appmanager.migration.topgsql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import com.calvodex.appmanager.migration.util.MigrationConstants;

/** After the import, points the server at PostgreSQL: am.dbserver.type=pgsql in conf/AMServer.properties. */
public class PostMigrationProcess {

    public PostMigrationProcess() {
        File f = new File(MigrationConstants.appHome + File.separator + "conf" + File.separator + "AMServer.properties");
        try {
            Properties p = new Properties();
            // If the file is absent, it is created holding only this key.
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                p.load(in);
                in.close();
            }
            p.setProperty("am.dbserver.type", "pgsql");
            FileOutputStream out = new FileOutputStream(f);
            // Properties.store writes a date comment line and escaped values, so comments in the
            // file's former contents are lost.
            p.store(out, null);
            out.close();
            MigrationLogs.log("PostMigrationProcess: database type set to pgsql in " + f);
        } catch (Exception e) {
            MigrationLogs.logException(e);
        }
    }
}
