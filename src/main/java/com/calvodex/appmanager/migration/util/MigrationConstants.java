package com.calvodex.appmanager.migration.util;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.startup.StartServer;

/**
 * Shared state and helpers of the database migration tools: homes and task, the database
 * connection and its table lists, the tables to skip, limit or migrate in foreign-key order, the
 * columns holding encrypted values, and the tables that failed.
 */
public class MigrationConstants {

    public static String appHome = "";
    public static String nms_home = "";
    public static String migrationHome = "";
    public static String migrationDataHome = "";
    public static String utilityFileHome = "";
    public static String task = "";
    public static String dbServer = "mysql";
    public static String serverType = "";
    public static String masID = "";
    public static String sourceDatabase = "";
    public static String sourceDB = "MYSQL";
    public static String destinationDB = "PGSQL";
    public static String sourceDBHost = "localhost";
    public static String destinationDBHost = "localhost";
    public static String ENCODEKEY = null;
    public static boolean isWindows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    public static Connection con = null;
    public static DatabaseMetaData dbm = null;
    /** All tables, comma separated. */
    public static String tables = "";
    /** Tables not migrated, comma separated and comma framed (",a,b,"). */
    public static String excludeTables = ",";
    /** Table (lower case) to the number of newest rows migrated. */
    public static HashMap<String, Integer> limitTables = new HashMap<String, Integer>();
    public static Set<String> identityTables = new HashSet<String>();
    /** Tables with foreign keys, in the order they can be filled. */
    public static TreeMap<Integer, String> foreignKeyTables = new TreeMap<Integer, String>();
    /** Table to its encrypted columns (comma separated). */
    public static Hashtable<String, String> tableColumnKeys = new Hashtable<String, String>();
    public static ArrayList<String> nonEmptyTablesList = new ArrayList<String>();
    public static ArrayList<String> failedTables = new ArrayList<String>();
    public static ArrayList<String> crashedTables = new ArrayList<String>();
    /** Statements that move each sequence past the migrated values. */
    public static Set<String> autoIncrementColRange = new LinkedHashSet<String>();

    /** Takes the migration connection from the map's "connection" entry. */
    public MigrationConstants(HashMap details) {
        con = (Connection) details.get("connection");
    }

    /** Reads the database metadata and the table options (conf/Migration.properties: exclude.tables, limit.tables=table:rows,...). */
    public static void initializeConsts() {
        try {
            dbm = con.getMetaData();
            ENCODEKEY = getValueForReport("tuc334#$", "RESOURCES", con);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Properties p = new Properties();
        File f = new File(appHome + File.separator + "conf" + File.separator + "Migration.properties");
        if (f.exists()) {
            try {
                FileInputStream in = new FileInputStream(f);
                p.load(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        excludeTables = "," + p.getProperty("exclude.tables", "").trim().toLowerCase().replaceAll("\\s*,\\s*", ",") + ",";
        for (Object pair : splitString(p.getProperty("limit.tables", ""), ",")) {
            String[] tr = ((String) pair).split(":");
            if (tr.length == 2) {
                limitTables.put(tr[0].trim().toLowerCase(), Integer.valueOf(tr[1].trim()));
            }
        }
    }

    /** Lists every table, the tables with identity columns, and orders the tables with foreign keys after the tables they refer to. */
    public static void loadAllTables(Connection connection) {
        try {
            DatabaseMetaData md = connection.getMetaData();
            ArrayList<String> all = new ArrayList<String>();
            ResultSet rs = md.getTables(null, null, "%", new String[]{"TABLE"});
            while (rs.next()) {
                all.add(rs.getString("TABLE_NAME"));
            }
            rs.close();
            StringBuilder sb = new StringBuilder();
            HashMap<String, Set<String>> refs = new HashMap<String, Set<String>>();
            for (String t : all) {
                sb.append(sb.length() > 0 ? "," : "").append(t);
                Set<String> parents = new HashSet<String>();
                ResultSet fk = md.getImportedKeys(null, null, t);
                while (fk.next()) {
                    parents.add(fk.getString("PKTABLE_NAME").toLowerCase());
                }
                fk.close();
                if (!parents.isEmpty()) {
                    refs.put(t, parents);
                }
                ResultSet cols = md.getColumns(null, null, t, null);
                while (cols.next()) {
                    if ("YES".equalsIgnoreCase(cols.getString("IS_AUTOINCREMENT"))) {
                        identityTables.add(t.toLowerCase());
                    }
                }
                cols.close();
            }
            tables = sb.toString();
            Set<String> done = new HashSet<String>();
            int order = 0;
            while (!refs.isEmpty()) {
                boolean progress = false;
                for (String t : new ArrayList<String>(refs.keySet())) {
                    Set<String> pending = new HashSet<String>(refs.get(t));
                    pending.removeAll(done);
                    pending.remove(t.toLowerCase());
                    boolean ready = true;
                    for (String parent : pending) {
                        for (String other : refs.keySet()) {
                            if (other.equalsIgnoreCase(parent)) {
                                ready = false;
                            }
                        }
                    }
                    if (ready || !progress && refs.size() == 1) {
                        foreignKeyTables.put(order++, t);
                        done.add(t.toLowerCase());
                        refs.remove(t);
                        progress = true;
                    }
                }
                if (!progress) {
                    for (String t : refs.keySet()) {
                        foreignKeyTables.put(order++, t);
                    }
                    refs.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Encrypted columns per table from conf/MigrationEncryptedColumns.properties (table=col1,col2). */
    public static void loadTblClmnKeys() {
        File f = new File(appHome + File.separator + "conf" + File.separator + "MigrationEncryptedColumns.properties");
        if (!f.exists()) {
            return;
        }
        try {
            Properties p = new Properties();
            FileInputStream in = new FileInputStream(f);
            p.load(in);
            in.close();
            for (String table : p.stringPropertyNames()) {
                tableColumnKeys.put(table.toLowerCase(), p.getProperty(table));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The SQL expression that reads the encrypted column in clear, as the server's database layer does. */
    public static String decode(String column) {
        return DBQueryUtil.decode(column);
    }

    /** The query limited to its first rows, in the dialect of dbServer. */
    public static String getTopNValues(String query, int rows) {
        if ("mssql".equalsIgnoreCase(dbServer)) {
            return query.replaceFirst("(?i)^\\s*SELECT\\s", "SELECT TOP " + rows + " ");
        }
        return query + " LIMIT " + rows;
    }

    public static ArrayList splitString(String text, String delimiter) {
        ArrayList parts = new ArrayList();
        if (text == null) {
            return parts;
        }
        StringTokenizer st = new StringTokenizer(text, delimiter);
        while (st.hasMoreTokens()) {
            parts.add(st.nextToken().trim());
        }
        return parts;
    }

    public static void deleteMigrationFolder(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteMigrationFolder(c);
            }
        }
        dir.delete();
    }

    /** Creates the encryption key in the database of the connection, as the server does at first start. */
    public static void generateKey(HashMap sqldetails, boolean isPgsql) {
        StartServer.generateKey(sqldetails);
    }

    /** The value the server stores for the two keys, as the server reads it. */
    public static String getValueForReport(String key1, String key2, Connection connection) {
        return StartServer.getValueForReport(key1, key2, connection);
    }
}
