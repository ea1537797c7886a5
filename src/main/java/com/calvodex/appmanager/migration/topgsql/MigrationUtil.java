package com.calvodex.appmanager.migration.topgsql;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.Constants;
import com.calvodex.appmanager.migration.util.MigrationConstants;

/**
 * SQL of the MySQL to PostgreSQL migration. Tables leave MySQL with SELECT ... INTO OUTFILE
 * (tab separated, \N for NULL) and enter PostgreSQL with COPY, whose text format reads the same
 * layout. Encrypted columns leave in clear (decoded) and are encoded again on the way in.
 */
public class MigrationUtil {

    /** Adds the upper-case names of the tables that hold encrypted columns. */
    public static void getAllPasswordTables(ArrayList tables) {
        if (MigrationConstants.tableColumnKeys.isEmpty()) {
            MigrationConstants.loadTblClmnKeys();
        }
        for (String table : MigrationConstants.tableColumnKeys.keySet()) {
            tables.add(table.toUpperCase());
        }
    }

    /** Reads the destination's metadata for the column lookups of the import. */
    public static void setDataBaseMetaData() throws Exception {
        MigrationConstants.dbm = ConnectionManager.destination_db.getMetaData();
    }

    /** Removes the export file, since MySQL writes INTO OUTFILE only to a new file. */
    public static void deleteFileContent(String fileName) {
        new File(fileName).delete();
    }

    public static String getSelectQuery(String table, String fileName, boolean isPasswordTable) throws Exception {
        String columns = "*";
        if (isPasswordTable) {
            StringBuilder sb = new StringBuilder();
            ArrayList encrypted = encryptedColumns(table);
            for (String col : columns(ConnectionManager.source_db.getMetaData(), table)) {
                sb.append(sb.length() > 0 ? "," : "").append(encrypted.contains(col.toLowerCase()) ? MigrationConstants.decode(col) : col);
            }
            columns = sb.toString();
        }
        return "SELECT " + columns + " INTO OUTFILE '" + fileName.replace("\\", "/").replace("'", "''") + "' FROM " + table;
    }

    public static String getCopyCommand(String table, String fileName) {
        return "COPY " + table + " FROM '" + fileName.replace("\\", "/").replace("'", "''") + "'";
    }

    public static void disableConstraints(String table) throws Exception {
        execute("ALTER TABLE " + table + " DISABLE TRIGGER ALL");
    }

    public static void enableConstraints(String table) throws Exception {
        execute("ALTER TABLE " + table + " ENABLE TRIGGER ALL");
    }

    /**
     * For a password table: "schema", every destination column as text for the temp table the
     * file is copied into, and "Select-Statement", the column list and SELECT that move the rows
     * into the table with the encrypted columns encoded.
     */
    public static void getTempTableSchema(String table, Properties details) throws Exception {
        ArrayList encrypted = encryptedColumns(table);
        StringBuilder schema = new StringBuilder();
        StringBuilder names = new StringBuilder();
        StringBuilder select = new StringBuilder();
        for (String col : columns(ConnectionManager.destination_db.getMetaData(), table.toLowerCase())) {
            String sep = schema.length() > 0 ? "," : "";
            schema.append(sep).append(col).append(" text");
            names.append(sep).append(col);
            select.append(sep).append(encrypted.contains(col.toLowerCase()) ? DBQueryUtil.encode(col, Constants.ENCODEKEY, null, true) : col);
        }
        details.setProperty("schema", schema.toString());
        details.setProperty("Select-Statement", "(" + names + ") SELECT " + select);
    }

    private static ArrayList encryptedColumns(String table) {
        ArrayList cols = new ArrayList();
        for (Object c : MigrationConstants.splitString(MigrationConstants.tableColumnKeys.get(table.toLowerCase()), ",")) {
            cols.add(((String) c).toLowerCase());
        }
        return cols;
    }

    private static ArrayList<String> columns(DatabaseMetaData md, String table) throws Exception {
        ArrayList<String> cols = new ArrayList<String>();
        ResultSet rs = md.getColumns(null, null, table, null);
        while (rs.next()) {
            cols.add(rs.getString("COLUMN_NAME"));
        }
        rs.close();
        return cols;
    }

    private static void execute(String sql) throws Exception {
        Statement st = ConnectionManager.destination_db.createStatement();
        try {
            st.execute(sql);
        } finally {
            st.close();
        }
    }
}
