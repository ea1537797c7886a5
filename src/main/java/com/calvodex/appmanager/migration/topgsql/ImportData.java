/*
 * Moves table data between a source database and PostgreSQL through one text file per table, with
 * MigrationConstants.task choosing the direction. The constructor performs the whole run: it
 * creates statements on ConnectionManager's connections, builds the table list, reads or generates
 * the encryption key, then walks the tables and finally resets auto-increment values. On EXPORT
 * each table is written to a file by a query from MigrationUtil, after which the files are
 * escaped. On IMPORT the names come from TablesList.txt and each file is loaded by a copy command,
 * with password tables going through a temporary table. The static keys and MigrationConstants'
 * shared lists carry state between these steps.
 */
package com.calvodex.appmanager.migration.topgsql;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ImportData {

    /**
     * Both statements are created at the start of the constructor, or left null when their
     * connection is null, and closed at its end. Every other method runs inside the constructor
     * while they are still open.
     */
    private Statement source_db_stmt = null;
    private Statement destination_db_stmt = null;

    /**
     * Lower-case names of tables that iterateAndExportData skips in both directions. They are
     * compared against tableName.toLowerCase().
     */
    private ArrayList excludetables = new ArrayList() {
        {
            add("dbpoll");
            add("userpasswordtable");
            add("am_was_deployment");
            add("am_was_info");
            add("am_was_nd_node2cell");
            add("am_was_jdbc");
            add("am_was_nd_node2server");
        }
    };
    /**
     * generateKey sets MYSQLKEY on EXPORT and PGSQLKEY on IMPORT. Both the Java null and the text
     * null mean no usable key.
     */
    protected static String MYSQLKEY = null;
    protected static String PGSQLKEY = null;

    /**
     * Constructor.
     */
    public ImportData() {

        Date currentTime = new Date();
        MigrationLogs.log("AppHome : " + MigrationConstants.appHome);
        MigrationLogs.log("Import data :: starts at : " + currentTime.toString());

        ArrayList tablesList = new ArrayList();

        try {

            source_db_stmt = ConnectionManager.source_db != null ? ConnectionManager.source_db.createStatement() : null;
            destination_db_stmt = ConnectionManager.destination_db != null ? ConnectionManager.destination_db.createStatement() : null;
            // On EXPORT this fills tablesList from the source. On IMPORT it leaves tablesList
            // empty and fills MigrationConstants.nonEmptyTablesList from TablesList.txt instead.
            populateTablesList(tablesList);
            ArrayList pwdTablesList = new ArrayList();
            MigrationUtil.getAllPasswordTables(pwdTablesList);

            // Must run after the statements exist and before any table is walked, because export
            // is skipped entirely when no source key is found.
            generateKey();

            if (MigrationConstants.task.equalsIgnoreCase("EXPORT")) {
                // Export runs only when MYSQLKEY is non-null and is not exactly the string null.
                // This check is case-sensitive.
                if ((MYSQLKEY != null) && (!MYSQLKEY.equals("null"))) {
                    iterateAndExportData(tablesList, pwdTablesList, "EXPORT");
                    // Escaping runs once over the whole Migration working directory, after every
                    // table file has been written.
                    removeAllSpecialChars(MigrationConstants.appHome + File.separator + "working" + File.separator + "Migration" + File.separator);
                } else {
                    MigrationLogs.log("Could not generate keys to handle encrypted data.");
                }
            }

            if (MigrationConstants.task.equalsIgnoreCase("IMPORT")) {
                MigrationUtil.setDataBaseMetaData();
                // Import walks the names read from TablesList.txt rather than tablesList, and only
                // after setDataBaseMetaData has been called.
                iterateAndExportData(MigrationConstants.nonEmptyTablesList, pwdTablesList, "IMPORT");
            }

            // Runs in both directions and only executes the queries already collected in
            // MigrationConstants.autoIncrementColRange.
            setAutoIncrementColumnValues();

        } catch (Exception e) {
            MigrationLogs.logException(e);
        } finally {
            if (source_db_stmt != null) {
                try {
                    source_db_stmt.close();
                } catch (SQLException e) {
                    MigrationLogs.logException(e);
                }
            }
            if (destination_db_stmt != null) {
                try {
                    destination_db_stmt.close();
                } catch (SQLException e) {
                    MigrationLogs.logException(e);
                }
            }
        }

        MigrationLogs.log("ImportData :: ends at : " + new Date());
        // The elapsed time is measured from the Date taken at the start, e.g. a start at 1000 ms
        // and an end at 4500 ms logs 3500ms.
        MigrationLogs.log("ImportData :: Time taken to complete export/import Data : " + (System.currentTimeMillis() - currentTime.getTime()) + "ms");

    }

    /**
     * On export, this method populates the list of non-empty tables from the
     * source DB; on import, it reads the list of tables from TablesList.txt
     *
     * @param tablesList
     */
    public void populateTablesList(ArrayList tablesList) {

        ResultSet rs = null;

        try {
            if (MigrationConstants.task.equalsIgnoreCase("EXPORT")) {
                // Only tables in schema amdb with a non-zero table_rows are listed, so tables
                // reported as empty are never exported.
                String query = "select table_name from information_schema.tables where table_schema = 'amdb' and table_rows!=0";
                rs = source_db_stmt.executeQuery(query);

                while (rs.next()) {
                    String tableName = rs.getString("table_name");
                    tablesList.add(tableName);
                }
            }
        } catch (Exception e) {
            MigrationLogs.logException(e);
        } finally {

            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileWriter fileWritter = null;
        BufferedWriter bufferWritter = null;
        BufferedReader br = null;

        // migrationHome is joined to the file name without a separator, so it must already end
        // with one.
        String filepath = MigrationConstants.migrationHome + "TablesList.txt";

        File file = new File(filepath);

        try {
            if (MigrationConstants.task.equalsIgnoreCase("IMPORT")) {
                br = new BufferedReader(new FileReader(file));
                String tableName = null;

                while ((tableName = br.readLine()) != null) {
                    try {
                        // Blank lines are skipped, but names are added untrimmed, so surrounding
                        // spaces stay part of the name. A name that repeats is added again.
                        if (!tableName.trim().equals("")) {
                            MigrationConstants.nonEmptyTablesList.add(tableName);
                        }
                    } catch (Exception e) {
                        MigrationLogs.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            MigrationLogs.logException(e);
        } finally {
            try {
                if (bufferWritter != null) {
                    bufferWritter.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method generates key to handle the encrypted data for both MySQL and
     * PostgreSQL DB.
     */
    public static void generateKey() {

        if (MigrationConstants.task.equalsIgnoreCase("EXPORT")) {

            // Sets the shared dbServer to mysql before the key is looked up through the source
            // connection.
            MigrationConstants.dbServer = "mysql";

            MYSQLKEY = MigrationConstants.getValueForReport("<ENCRYPTION_KEY>", "RESOURCES", ConnectionManager.source_db);
            if ((MYSQLKEY == null) || (MYSQLKEY.equalsIgnoreCase("NULL"))) {
                MigrationLogs.log("MYSQLKEY is NULL");
            } else {
                MigrationLogs.log("MYSQLKEY Key obtained successfully");
            }

        }

        if (MigrationConstants.task.equalsIgnoreCase("IMPORT")) {

            HashMap sqldetails = new HashMap();
            // dbServer is switched to pgsql before MigrationConstants.generateKey receives the
            // destination connection together with fixed connection details.
            MigrationConstants.dbServer = "pgsql";

            sqldetails.put("connection", ConnectionManager.destination_db);

            sqldetails.put("mysqlurl", "jdbc:postgresql://localhost:15443/amdb?dontTrackOpenResources=true&useUnicode=true&characterEncoding=UTF-8");
            sqldetails.put("mysqlusername", "postgres");

            MigrationLogs.log("Generating keys for postgres..............");

            MigrationConstants.generateKey(sqldetails, true);

            // The key is read back from the destination after generation instead of being returned
            // by generateKey. A null result here is only logged.
            PGSQLKEY = MigrationConstants.getValueForReport("<ENCRYPTION_KEY>", "RESOURCES", ConnectionManager.destination_db);
            if ((PGSQLKEY == null) || (PGSQLKEY.equalsIgnoreCase("NULL"))) {
                MigrationLogs.log("PGSQLKEY is NULL and not generated");
            } else {
                MigrationLogs.log("PGSQL Key generated successfully");
            }
        }

    }

    /**
     * This method loops through each table in the list and migrates its data
     * to or from the individual text files.
     *
     * @param tablesList <code>ArrayList</code> List of tables
     * @param pwdTablesList <code>ArrayList</code> List of password table
     */
    public void iterateAndExportData(ArrayList tablesList, ArrayList pwdTablesList, String task) {

        Date currentTime = new Date();
        MigrationLogs.log("Exporting data starts at : " + currentTime.toString());
        Iterator tables = tablesList.iterator();

        String fileSeparator = "/";
        // migrationDataHome is joined directly to the table name, e.g. a home of /data/ and table
        // AM_X give /data/AM_X.txt.
        String filepath = MigrationConstants.migrationDataHome;

        boolean isPasswordTable = false;

        int i = 0;
        try {

            while (tables.hasNext()) {
                isPasswordTable = false;
                String tableName = (String) tables.next();
                String fileName;
                fileName = filepath + tableName + ".txt";
                i++;
                // Exclusion compares lower-case names and password detection compares upper-case
                // names, so each list must hold names in that case.
                if (excludetables.contains(tableName.toLowerCase())) {
                    continue;
                }
                if (pwdTablesList.contains(tableName.toUpperCase())) {
                    isPasswordTable = true;
                }
                MigrationLogs.log("File Name::" + fileName);

                migrateDataForTable(tableName, fileName, isPasswordTable, task);

                // am_resourceconfig is migrated a second time with a file name ending in 1, e.g.
                // am_resourceconfig1.txt. That second pass always treats it as a non-password
                // table.
                if (tableName.toLowerCase().equals("am_resourceconfig")) {
                    fileName = filepath + tableName + "1.txt";
                    migrateDataForTable(tableName, fileName, false, task);
                }

            }
        } catch (Exception e) {
            MigrationLogs.logException(e);
        }
        MigrationLogs.log("Exporting Data :: ends at : " + new Date());
        MigrationLogs.log("Exporting Data :: Time taken to iterate and export data into text files : " + (System.currentTimeMillis() - currentTime.getTime()) + "ms");
    }

    /**
     * EXPORT empties the file, writes the table through the source statement and records the name
     * in nonEmptyTablesList. Any other task loads the file into the destination. A false result
     * from either path is reported through appendTableNameInFailureList.
     */
    public void migrateDataForTable(String tableName, String fileName, boolean isPasswordTable, String task) {
        boolean backUpSuccess = true;
        if (task.equals("EXPORT")) {
            MigrationUtil.deleteFileContent(fileName);
            backUpSuccess = getDataFromSourceDBType(tableName, fileName, isPasswordTable);
            if (!backUpSuccess) {
                appendTableNameInFailureList(tableName);
            }
            // The contains check stops the second am_resourceconfig pass from adding the same name
            // twice.
            if (!MigrationConstants.nonEmptyTablesList.contains(tableName)) {
                MigrationConstants.nonEmptyTablesList.add(tableName);
            }
        } else {
            boolean isDumpSuccess = dumpDataIntoTargetDBType(tableName, fileName, isPasswordTable);
            if (!isDumpSuccess) {
                MigrationLogs.log("tableName in dump::" + tableName + " failed");
                appendTableNameInFailureList(tableName);
            }
        }
    }

    /**
     * This method queries the source DB for the records of a table and writes
     * them to the respective text file.
     *
     * @param tableName <code>String</code> SourceDB Table name
     * @param fileName <code>String</code> Name of the text file to write the
     * records
     * @param isPasswordTable <code>boolean</code>
     */
    public boolean getDataFromSourceDBType(String tableName, String fileName, boolean isPasswordTable) {
        try {

            boolean isbackUpOver = false;
            // The file name is handed to getSelectQuery and the result of execute is not read, so
            // the query itself must write the rows to the file. Password-table queries are kept
            // out of the log.
            String select = MigrationUtil.getSelectQuery(tableName, fileName, isPasswordTable);
            if (!isPasswordTable) {
                MigrationLogs.log("getDataFromSourceDBType::" + select);
            }
            source_db_stmt.execute(select);
            return true;
        } catch (Exception e) {
            MigrationLogs.logException(e);
            MigrationLogs.log("Could not take backup of " + tableName);
        }
        return false;
    }

    public void removeAllSpecialChars(String file) {
        Process runtimeProcess = null;
        try {
            MigrationLogs.log("Handling Escape Characters started");
            // The Windows branch starts the script and waits for it. The other branch
            // doubles single quotes and strips carriage returns in every file, e.g. O'Neil becomes
            // O''Neil.
            if (AMAutomaticPortChanger.isWindows()) {
                String utilFile = MigrationConstants.utilityFileHome;
                // cscript receives the utility script path and the working directory as its two
                // quoted arguments.
                String executeCmd = "cscript  \"" + utilFile + "\" \"" + file + "\"";
                MigrationLogs.log(executeCmd);

                runtimeProcess = Runtime.getRuntime().exec(executeCmd);
                // The script's output is read to the end so that a full pipe cannot stall it.
                BufferedReader out = new BufferedReader(new InputStreamReader(runtimeProcess.getInputStream()));
                for (String line; (line = out.readLine()) != null; ) {
                    MigrationLogs.log(line);
                }
                out.close();
                runtimeProcess.waitFor();
            } else {

                // The trailing * is expanded by bash, so sed edits every entry directly inside the
                // directory in place.
                String fileHome = file + "*";
                String[] command = {"bash", "-c", "sed -i  -e  \"s/'/''/g\" -e \"s/\r//g\" " + fileHome};

                try {
                    // If exec throws, the error is only printed, runtimeProcess stays null, and
                    // the next use of it throws into the outer catch.
                    runtimeProcess = Runtime.getRuntime().exec(command);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                InputStream stdin = null;
                try {
                    // The error stream is read to the end and logged between OUTPUT markers before
                    // waitFor is called.
                    stdin = runtimeProcess.getErrorStream();
                    InputStreamReader isr = new InputStreamReader(stdin);
                    BufferedReader br = new BufferedReader(isr);
                    String line = null;
                    MigrationLogs.log("<OUTPUT>");
                    while ((line = br.readLine()) != null) {
                        MigrationLogs.log(line);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (stdin != null) {
                        try {
                            stdin.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                runtimeProcess.waitFor();
                MigrationLogs.log("</OUTPUT>");

            }

            MigrationLogs.log("Handling Escape Characters ended");

        } catch (Exception e) {
            MigrationLogs.logException(e);
        }
    }

    /**
     * This method takes the data in text files and inserts it into respective
     * tables of PostgreSQL DB.
     *
     * @param tableName <code>String</code> SourceDB Table name
     * @param fileName <code>String</code> Corresponding table backup text file
     * name
     * @param isPasswordTable <code>boolean</code>
     */
    public boolean dumpDataIntoTargetDBType(String tableName, String fileName, boolean isPasswordTable) {
        // A plain table is loaded by a single copy statement. A password table goes through a
        // temporary table so that its rows can be inserted with the select list from
        // getTempTableSchema.
        if (!isPasswordTable) {
            try {
                String copyStatement = MigrationUtil.getCopyCommand(tableName, fileName);

                // Constraints are switched off for the copy and switched back on afterwards, even
                // when the copy fails, because that failure is caught inside.
                MigrationUtil.disableConstraints(tableName);

                MigrationLogs.log("copy command::" + copyStatement);
                try {
                    destination_db_stmt.execute(copyStatement);
                } catch (Exception e) {
                    MigrationLogs.logException(e);
                    appendTableNameInFailureList(tableName);

                }

                MigrationUtil.enableConstraints(tableName);
                // Returns true once constraints are re-enabled, even if the copy failed. Such a
                // failure has already been logged and reported by the inner catch.
                return true;
            } catch (Exception e) {
                MigrationLogs.logException(e);
            }
        } else {
            Properties passwordTableDetails = new Properties();
            String temTable = "tmp_password_table";
            boolean tempTableCreated = createTempTable(tableName, fileName, temTable, passwordTableDetails);
			boolean pwdDumpDone = false;
            if (tempTableCreated) {
                pwdDumpDone = dumpDataIntoPasswordTable(tableName, temTable, passwordTableDetails);
            }
            // This is false when the temporary table could not be created or loaded, or when the
            // insert from it failed.
            return pwdDumpDone;
        }
        return false;
    }

    public void appendTableNameInFailureList(String tableName) {
        MigrationLogs.logFailure("Data Migration Failed for table ::" + tableName);
    }

    /**
     * Drops any previous temporary table, then creates it from the schema that getTempTableSchema
     * stores under key schema, then copies the file into it. The same Properties object is read
     * afterwards by dumpDataIntoPasswordTable, so this must run first.
     */
    public boolean createTempTable(String tableName, String fileName, String temTable, Properties passwordTableDetails) {
        try {
            // Dropping first lets one temporary table name serve every password table within the
            // same session.
            destination_db_stmt.execute("DROP TABLE IF EXISTS " + temTable);

            MigrationUtil.getTempTableSchema(tableName, passwordTableDetails);
            MigrationLogs.log("CREATE TEMP TABLE " + temTable + "(" + passwordTableDetails.getProperty("schema") + ")");
            destination_db_stmt.execute("CREATE TEMP TABLE " + temTable + "(" + passwordTableDetails.getProperty("schema") + ")");

            destination_db_stmt.execute(MigrationUtil.getCopyCommand(temTable, fileName));

            return true;
        } catch (Exception e) {
            MigrationLogs.logException(e);
        }
        return false;
    }

    /**
     * Inserts rows from the temporary table using the Select-Statement property set during
     * createTempTable, e.g. a Select-Statement of select a, b gives INSERT INTO T select a, b from
     * tmp_password_table.
     */
    public boolean dumpDataIntoPasswordTable(String tableName, String tempTable, Properties passwordTableDetails) {

        Statement stmt = null;
        try {

            MigrationLogs.log("INSERT INTO " + tableName + " " + passwordTableDetails.getProperty("Select-Statement") + " from " + tempTable);
            destination_db_stmt.executeUpdate("INSERT INTO " + tableName + " " + passwordTableDetails.getProperty("Select-Statement") + " from " + tempTable);

            return true;
        } catch (Exception e) {
            MigrationLogs.logException(e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * This method set the proper values to AutoIncrement Columns
     *
     * @return void
     */
    public void setAutoIncrementColumnValues() {
        MigrationLogs.log("AutoIncrement Range" + MigrationConstants.autoIncrementColRange);
        if (MigrationConstants.autoIncrementColRange.size() > 0) {
            Iterator it = MigrationConstants.autoIncrementColRange.iterator();
            while (it.hasNext()) {
                String setValQuery = (String) it.next();
                // Doubled single quotes are collapsed back to single ones before execution, e.g.
                // ''a'' becomes 'a'.
                setValQuery = setValQuery.replaceAll("''", "'");
                try {
                    // A failing query is only logged, and the loop continues with the next one.
                    destination_db_stmt.execute(setValQuery);
                } catch (Exception e) {
                    MigrationLogs.logException(e);
                }
            }
        }
    }

}
