/*
 * Opens the one JDBC connection a migration run needs, chosen by MigrationConstants.task; a task
 * other than EXPORT or IMPORT opens nothing. Connection errors are logged, not thrown, so a failed
 * or skipped connect leaves the field null for its callers.
 */
package com.calvodex.appmanager.migration.topgsql;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.migration.util.MigrationConstants;

/**
 * The connections of the MySQL to PostgreSQL migration: on export the source database named in
 * conf/MySQL/database_params.conf, on import the destination in conf/PGSQL/database_params.conf.
 */
public class ConnectionManager {

    /**
     * Read by MigrationUtil for the source's column metadata during export; null until
     * createConnections runs with task EXPORT.
     */
    public static Connection source_db = null;
    /**
     * Used by MigrationUtil for destination metadata and its ALTER TABLE statements; null until
     * createConnections runs with task IMPORT.
     */
    public static Connection destination_db = null;

    public static void createConnections() {
        try {
            if ("EXPORT".equalsIgnoreCase(MigrationConstants.task)) {
                source_db = connect("MySQL");
            } else if ("IMPORT".equalsIgnoreCase(MigrationConstants.task)) {
                destination_db = connect("PGSQL");
            }
        } catch (Exception e) {
            MigrationLogs.logException(e);
        }
    }

    private static Connection connect(String dbDir) throws Exception {
        File params = new File(MigrationConstants.nms_home + File.separator + "conf" + File.separator + dbDir + File.separator + "database_params.conf");
        // Without a per-database file, the shared conf/database_params.conf is used instead.
        if (!params.exists()) {
            params = new File(MigrationConstants.nms_home + File.separator + "conf" + File.separator + "database_params.conf");
        }
        DBParamsParser p = DBParamsParser.getInstance(params);
        Class.forName(p.getDriverName());
        // A missing user name or the text "null" becomes an empty string, and the password below
        // is treated the same way.
        String user = p.getUserName() == null || "null".equalsIgnoreCase(p.getUserName()) ? "" : p.getUserName();
        String password = p.getPassword() == null || "null".equalsIgnoreCase(p.getPassword()) ? "" : p.getPassword();
        return DriverManager.getConnection(p.getURL(), user, password);
    }
}
