/*
 * Static entry point for running the APM insight SQL against the adapters of one QueryEnvironment.
 * initialize stores the environment that callers fetch with getQueryEnvironment, and loadSQLFiles
 * fills TemplateAPI's shared name-to-SQL map. After that, getSQLString can look statements up by
 * name. Text queries run on a plain Statement. Named updates run on a PreparedStatement. The read
 * helpers walk the ResultSet into lists or maps, and each closes only its statement, never the
 * adapter's connection.
 */
package com.calvodex.apminsight.framework.db;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the APM insight SQL. Named statements come from the loaded query files (TemplateAPI);
 * getSQLString fills a template's {0}, {1}... placeholders, executeUpdate(name, params, adapter)
 * binds params to the statement's ? markers.
 */
public class SQLQueryAPI {

    /**
     * Shared by every caller; it stays null until initialize runs, so getQueryEnvironment returns
     * null before that.
     */
    private static QueryEnvironment queryEnv = null;

    public static void initialize(QueryEnvironment env) {
        queryEnv = env;
    }

    public static QueryEnvironment getQueryEnvironment() {
        return queryEnv;
    }

    /**
     * Files load in array order into one shared map, so a name defined again in a later file
     * replaces the earlier statement.
     */
    public static void loadSQLFiles(String[] files) throws Exception {
        for (String f : files) {
            TemplateAPI.load(new File(f));
        }
    }

    public static String getSQLString(String name) {
        String sql = TemplateAPI.configMap.get(name);
        if (sql == null) {
            throw new IllegalArgumentException("No query named " + name);
        }
        return sql;
    }

    /**
     * Each argument is turned into a String first so MessageFormat inserts it verbatim instead of
     * number-formatting it; a Long 1500 would otherwise come out with grouping, such as "1,500". A
     * null argument becomes the bare text NULL.
     */
    public static String getSQLString(String name, Object[] args) {
        Object[] text = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            text[i] = args[i] == null ? "NULL" : String.valueOf(args[i]);
        }
        // MessageFormat treats a single quote as a quoting mark, so the template's quotes are
        // doubled first to keep them literal. A template WHERE a='x' AND t={0} with argument 5
        // gives WHERE a='x' AND t=5.
        return MessageFormat.format(getSQLString(name).replace("'", "''"), text);
    }

    /**
     * Runs ready-made SQL text, for example a filled template or a DROP TABLE, and returns the
     * affected row count.
     */
    public static int executeUpdate(String sql, Adapter adapter) throws Exception {
        Statement st = adapter.getConnection().createStatement();
        try {
            return st.executeUpdate(sql);
        } finally {
            st.close();
        }
    }

    /**
     * The params bind in order to the ? markers, 1-based, so params[0] fills the first marker; the
     * array length must match the statement's marker count.
     */
    public static int executeUpdate(String name, Object[] params, Adapter adapter) throws Exception {
        PreparedStatement ps = adapter.getConnection().prepareStatement(getSQLString(name));
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** The values of one column (1-based) of all rows. */
    public static List getAsList(String sql, int column, Adapter adapter) throws Exception {
        return getResultAsListFromColumn(sql, column, null, Object.class, adapter);
    }

    /** Values of a column, chosen by index (1-based) or, when the name is given, by name, converted to type. */
    public static List getResultAsListFromColumn(String sql, int column, String columnName, Class type, Adapter adapter) throws Exception {
        List result = new ArrayList();
        Statement st = adapter.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                // When a column name is given it wins over the index; each value then passes
                // through convert for the requested type.
                result.add(convert(columnName != null ? rs.getObject(columnName) : rs.getObject(column), type));
            }
            rs.close();
        } finally {
            st.close();
        }
        return result;
    }

    /** The column's value in the first row, or -1 (as a long) when there is no row. */
    public static Object getResultFromColumn(String sql, int column, String columnName, Class type, Adapter adapter) throws Exception {
        List values = getResultAsListFromColumn(sql, column, columnName, type, adapter);
        if (values.isEmpty()) {
            // The -1 sentinel is only for long or Long; any other type gets null for an empty
            // result, while a first-row SQL NULL also yields null.
            return (type == long.class || type == Long.class) ? Long.valueOf(-1) : null;
        }
        return values.get(0);
    }

    public static ArrayList<Object[]> getAsListOfArray(String sql, Adapter adapter) throws Exception {
        ArrayList<Object[]> result = new ArrayList<Object[]>();
        Statement st = adapter.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            // The column count is read once and sizes every row array, so the arrays index from 0
            // while the JDBC columns start at 1.
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                result.add(row);
            }
            rs.close();
        } finally {
            st.close();
        }
        return result;
    }

    /** Rows keyed by the value of a column; the value is the row's column-to-value map, or (valueAsKeyOnly) true. */
    public static Map getAsMapForColumnKey(String sql, int keyColumn, boolean keyOnly, Adapter adapter) throws Exception {
        Map result = new LinkedHashMap();
        Statement st = adapter.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                // A key seen again overwrites the earlier row's value, but the LinkedHashMap keeps
                // the key in its first-seen position.
                if (keyOnly) {
                    result.put(rs.getObject(keyColumn), Boolean.TRUE);
                } else {
                    Map row = new LinkedHashMap();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnName(i), rs.getObject(i));
                    }
                    result.put(rs.getObject(keyColumn), row);
                }
            }
            rs.close();
        } finally {
            st.close();
        }
        return result;
    }

    /**
     * A value that is not a Number throws ClassCastException for the long and int targets.
     * Decimals truncate, so BigDecimal 12.7 gives 12. Unlisted target types return the value
     * unchanged.
     */
    private static Object convert(Object v, Class type) {
        if (v == null || type == Object.class) {
            return v;
        }
        if (type == long.class || type == Long.class) {
            return ((Number) v).longValue();
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) v).intValue();
        }
        if (type == String.class) {
            return String.valueOf(v);
        }
        return v;
    }
}
