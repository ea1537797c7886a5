/*
 * Runs one migration pass chosen by the first command-line argument, either export or import. main
 * first sets migrationType, then fills the shared static property sets from configuration files,
 * then loads table column key details. Connection details built from expProps or impProps are
 * handed to this package's ExportData or ImportData classes, whose static methods do the work and
 * then log each entry of MigrationConstants.failedTables (and crashedTables on export). Import
 * ends by storing new key details through MigrationConstants.generateKey, and main finishes with
 * System.exit(0).
 */
package com.calvodex.appmanager.migration.tomssql;

import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class MigrationManager {

    /**
     * loadMigrationProperties fills expProps only when migrationType is export and impProps for
     * any other value. The matching set is later passed to ConnectionManager.getDBdetails.
     */
    public static Properties expProps = new Properties();
    public static Properties impProps = new Properties();
    /**
     * args[0] overwrites this at startup, and loadMigrationProperties reads it, so it must be set
     * before the properties are loaded.
     */
    public static String migrationType = "export";

    public static void main(String args[]) {

        // With no argument this throws ArrayIndexOutOfBoundsException. A value other than export
        // or import loads the import-style properties but then runs neither branch below.
        migrationType = args[0];
        loadMigrationProperties();
        // Used only in log text. It becomes PostgreSQL when exporting from a pgsql server; the
        // match ignores case, so a dbServer of PGSQL also counts.
        String DBType = "MySQL";

        // dbServer is read here only after loadMigrationProperties has set it from
        // am.dbserver.type. If that key is missing, dbServer is null and this call throws.
        if (migrationType.equalsIgnoreCase("export") && MigrationConstants.dbServer.equalsIgnoreCase("pgsql")) {
            DBType = "PostgreSQL";
        }

        MigrationConstants.loadTblClmnKeys();              /*method to load table column Key details*/
        /*to export data from source database*/
        if (migrationType.equalsIgnoreCase("export")) {

            ExportData.createExportLogger();
            ExportData.log(" Starting to export data from " + DBType + " Database ...", null);

            // On export the details come from expProps, which loadMigrationProperties copied from
            // AMServer.properties.
            HashMap exportData = ConnectionManager.getDBdetails(expProps);
            // The new instance is not kept. exportDB is then called statically, so the constructor
            // must run first.
            new ExportData(exportData);
            ExportData.exportDB();
            for (int i = 0; i < MigrationConstants.failedTables.size(); i++) {
                ExportData.log(" Failed Table" + i + " = " + MigrationConstants.failedTables.get(i), null);
            }
            for (int i = 0; i < MigrationConstants.crashedTables.size(); i++) {
                ExportData.log(" Crashed Table" + i + " = " + MigrationConstants.crashedTables.get(i), null);
            }
            ExportData.log(" Finished exporting the data from " + DBType + " database successfully !", null);

        }
        /*to import data into target database*/
        if (migrationType.equalsIgnoreCase("import")) {
            ImportData.createImportLogger();

            HashMap importData = ConnectionManager.getDBdetails(impProps);
            new ImportData(importData);
            ImportData.importDB();
            for (int i = 0; i < MigrationConstants.failedTables.size(); i++) {
                ImportData.log(" Failed Table" + i + " = " + MigrationConstants.failedTables.get(i), null);
            }
            /*to store new key details*/
            MigrationConstants.generateKey(importData, false);
            ImportData.log("Database Migrated successfully.. !!!", null);
        }
        // The exit status is 0 even when tables were listed as failed or crashed.
        System.exit(0);
    }

    /*
     * To load AMServer.properties and, for import, Migration.properties
     */
    private static void loadMigrationProperties() {

        FileInputStream fis = null;

        try {

            Properties serverProps = new Properties();//No I18N
            // A missing or unreadable AMServer.properties is only printed. serverProps then stays
            // empty and every getProperty below returns null.
            try {
                String filePath = MigrationConstants.appHome + File.separator + "conf" + File.separator + "AMServer.properties";//No I18N
                try (FileInputStream serverFis = new FileInputStream(new File(filePath))) {
                    serverProps.load(serverFis);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if ("export".equalsIgnoreCase(migrationType)) {
                MigrationConstants.dbServer = serverProps.getProperty("am.dbserver.type");
                MigrationConstants.serverType = serverProps.getProperty("am.server.type");
                // Properties.setProperty rejects null values, so a missing am.dbserver.type or
                // am.db.port throws here. The outer catch then ends the process.
                expProps.setProperty("am.database.type", serverProps.getProperty("am.dbserver.type"));
                expProps.setProperty("am.database.port", serverProps.getProperty("am.db.port"));
                // A value of true, in any case, gives local and any other value gives remote. A
                // missing am.dbport.check throws NullPointerException.
                String portCheck = (serverProps.getProperty("am.dbport.check").equalsIgnoreCase("true")) ? "local" : "remote";
                expProps.setProperty("am.database.location", portCheck);
            } else {
                // Import always targets mssql. The type read from AMServer.properties is kept as
                // the source database instead.
                MigrationConstants.dbServer = "mssql";
                MigrationConstants.sourceDatabase = serverProps.getProperty("am.dbserver.type");

                File file = new File(MigrationConstants.appHome + File.separator + "conf" + File.separator + "Migration.properties");
                // This stream is opened outside try-with-resources, so the finally block below is
                // what closes it.
                fis = new FileInputStream(file);
                Properties props = new Properties();
                props.load(fis);
                Enumeration e = props.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String val = props.getProperty(key);
                    // Each occurrence of importdb in a key is replaced by database, e.g.
                    // am.importdb.port becomes am.database.port, so impProps uses the same key
                    // names as expProps.
                    key = key.replaceAll("importdb", "database");
                    impProps.setProperty(key, val);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here ends the process with status 0 before main does any migration,
            // including a missing Migration.properties on import.
            System.exit(0);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
