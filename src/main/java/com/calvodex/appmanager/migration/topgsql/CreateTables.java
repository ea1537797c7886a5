package com.calvodex.appmanager.migration.topgsql;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Creates the PostgreSQL schema before the data is imported: runs the statements (separated by
 * ';') of <home>/conf/PGSQL/database_schema.sql on the destination. A statement that fails
 * (e.g. the table exists) is logged and the rest still run.
 */
public class CreateTables {

    public CreateTables(String home, Connection destination) {
        File schema = new File(home + File.separator + "conf" + File.separator + "PGSQL" + File.separator + "database_schema.sql");
        try {
            String sql = new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8);
            Statement st = destination.createStatement();
            try {
                for (String stmt : sql.split(";")) {
                    if (stmt.trim().length() == 0) {
                        continue;
                    }
                    try {
                        st.execute(stmt);
                    } catch (Exception e) {
                        MigrationLogs.log("CreateTables: " + e.getMessage());
                    }
                }
            } finally {
                st.close();
            }
            MigrationLogs.log("CreateTables: schema created from " + schema);
        } catch (Exception e) {
            MigrationLogs.logException(e);
        }
    }
}
